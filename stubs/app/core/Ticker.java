// Stand-in for the ad service, which is not rebuilt here: the per-frame hook of the ad plumbing does nothing.
package app.core;

public class Ticker {
	public void tick() {
	}
}
