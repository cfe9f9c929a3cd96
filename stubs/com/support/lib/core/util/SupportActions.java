// Stand-in for the ad service, which is not rebuilt here: it dials, opens and sends nothing.
package com.support.lib.core.util;

import android.content.Context;

import com.support.lib.core.view.SupportListView;

public class SupportActions {
	public SupportActions(Context context, SupportListView list) {
	}

	public void dial(Context context, String number) {
	}

	public void openWebsite(Context context, String url) {
	}

	public void sendSms(Context context, String number, String text) {
	}
}
