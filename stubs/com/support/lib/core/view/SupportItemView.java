// Stand-in for the ad service, which is not rebuilt here: a row of the support list.
package com.support.lib.core.view;

import android.content.Context;
import android.widget.TextView;

public class SupportItemView extends TextView {
	public SupportItemView(Context context) {
		super(context);
	}

	public String getText() {
		return super.getText().toString();
	}
}
