// Stand-in for the ad service, which is not rebuilt here: it refreshes nothing.
package com.support.lib.core.view;

public class RefreshTask implements Runnable {
	public RefreshTask(SupportListView list, int flags) {
	}

	public void run() {
	}
}
