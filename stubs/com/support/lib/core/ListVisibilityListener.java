// Stand-in for the ad service, which is not rebuilt here.
package com.support.lib.core;

public interface ListVisibilityListener {
	void onListShown(ListHost host);

	void onListHidden(ListHost host);
}
