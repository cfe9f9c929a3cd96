// Stand-in for the ad service, which is not rebuilt here: one SupportItemView a row.
package com.support.lib.core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class SupportAdapter extends ArrayAdapter {
	public SupportAdapter(SupportListView list, Context context, List rows) {
		super(context, 0, rows);
	}

	public View getView(int position, View old, ViewGroup parent) {
		SupportItemView row = new SupportItemView(getContext());
		row.setText(String.valueOf(getItem(position)));
		return row;
	}
}
