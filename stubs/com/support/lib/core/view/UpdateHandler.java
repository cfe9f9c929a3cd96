// Stand-in for the ad service, which is not rebuilt here: updates are ignored.
package com.support.lib.core.view;

import android.os.Handler;
import android.os.Looper;

public class UpdateHandler extends Handler {
	public UpdateHandler(SupportListView list) {
		super(Looper.getMainLooper());
	}
}
