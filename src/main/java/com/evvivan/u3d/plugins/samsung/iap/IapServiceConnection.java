/*
 * Bridges the service binding to the agent. A connection stores the connector, marks the agent
 * bound and reports RESULT_OK to the callback. A disconnection clears both and resets readiness.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sec.android.iap.IAPConnector;

/**
 * Keeps the agent's connector and bound flag in step with the IAP service.
 */
final class IapServiceConnection implements ServiceConnection {
	final SamsungIapAgent agent;
	private final ServiceCallback callback;
	
	IapServiceConnection(SamsungIapAgent agent, ServiceCallback callback) {
		this.agent = agent;
		this.callback = callback;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		agent.iapConnector = IAPConnector.Stub.asInterface(service);
		agent.bound = true;
		
		// With a null callback, a connection only updates the agent's state.
		if(callback != null) {
			callback.onResult(SamsungIapAgent.RESULT_OK);
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		agent.iapConnector = null;
		agent.bound = false;
		agent.resetReadyAndNotify();
	}
}
