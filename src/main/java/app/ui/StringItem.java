/*
 * Shows a label and read-only text. text is assigned before getView builds the TextView, and later
 * changes to the field do not update the view.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;
import app.core.AppContext;

public class StringItem extends Widget {
	String text = "";
	
	public StringItem(String label, String text) {
		setTitle(label);
		this.text = text;
		view = getView();
	}
	
	@Override
	protected View getView() {
		TextView textView = new TextView(AppContext.activity);
		textView.setText(text);
		return textView;
	}
}
