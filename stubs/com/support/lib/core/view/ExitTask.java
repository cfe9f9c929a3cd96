// Stand-in for the ad service, which is not rebuilt here: it leaves the support list on the UI thread.
package com.support.lib.core.view;

public class ExitTask implements Runnable {
	final SupportListView list;

	public ExitTask(SupportListView list) {
		this.list = list;
	}

	public void run() {
		list.post(new Runnable() {
			public void run() {
				list.restoreActivity();
			}
		});
	}
}
