// Stand-in for the Vungle ad SDK's ad settings, which the real SDK supplies; not the SDK's code.
package com.vungle.publisher;

public class AdConfig {
	Orientation orientation;
	boolean backButtonImmediatelyEnabled;
	boolean soundEnabled = true;
	boolean incentivized;
	String incentivizedUserId;
	
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
	
	public void setBackButtonImmediatelyEnabled(boolean enabled) {
		backButtonImmediatelyEnabled = enabled;
	}
	
	public boolean isBackButtonImmediatelyEnabled() {
		return backButtonImmediatelyEnabled;
	}
	
	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}
	
	public boolean isSoundEnabled() {
		return soundEnabled;
	}
	
	public void setIncentivized(boolean incentivized) {
		this.incentivized = incentivized;
	}
	
	public void setIncentivizedUserId(String userId) {
		incentivizedUserId = userId;
	}
	
	@Override
	public String toString() {
		return "orientation=" + orientation + " backButton=" + backButtonImmediatelyEnabled + " sound=" + soundEnabled + " incentivized=" + incentivized + " userId=" + incentivizedUserId;
	}
}
