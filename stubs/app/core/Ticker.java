// The ad plumbing's per-frame hook (the ad service itself is not rebuilt): each frame asks the
// screen manager for the ad slot, which it fills once five minutes have passed (scheduleAd).
package app.core;

public class Ticker {
	public void tick() {
		if (AppContext.host.screenManager != null)
			AppContext.host.screenManager.scheduleAd();
	}
}
