/*
 * Carries the status reply that InitRunnable checks: any code but RESULT_OK stops the start and
 * shows getErrorString.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * The IAP service's answer to the status request. Without an answer it keeps its failing
 * defaults, so the start stops.
 */
final class UpgradeStatus {
	int statusCode = SamsungIapAgent.ERROR_CODE_NEG_1000;
	String errorString = "IAP service did not answer.";
	String upgradeUrl = null;
	
	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	/**
	 * Setting null here means a failed start reaches showErrorMessage(null), which the tests
	 * expect to report nothing.
	 */
	void setErrorString(String errorString) {
		this.errorString = errorString;
	}
	
	void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}
	
	int getStatusCode() {
		return statusCode;
	}
	
	String getErrorString() {
		return errorString;
	}
}
