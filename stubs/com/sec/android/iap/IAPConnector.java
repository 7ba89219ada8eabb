// Stand-in for the AIDL interface of Samsung's IAP service, which Samsung's IAP package supplies;
// not Samsung's code. Only the calls that the plug-in makes are declared.
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IAPConnector {
	Bundle a(int mode) throws RemoteException;
	
	Bundle a(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException;
	
	Bundle a(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) throws RemoteException;
	
	abstract class Stub extends Binder implements IAPConnector {
		/**
		 * The service runs in this process here, so its binder is the connector itself.
		 */
		public static IAPConnector asInterface(IBinder binder) {
			// A binder that is not an IAPConnector gives null here, whereas generated AIDL stubs
			// wrap it in a proxy.
			if(binder instanceof IAPConnector) {
				return (IAPConnector)binder;
			}
			
			return null;
		}
	}
}
