/*
 * Shows one line of text at a fixed 30-pixel height, as wide as the width its parent offers.
 */
package app.ui;

import android.widget.TextView;
import app.core.AppContext;

public class LabelView extends TextView {
	public LabelView() {
		super(AppContext.activity);
		setText("");
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);  
		// The height the parent offers is ignored; only its width is kept.
		setMeasuredDimension(width, 30);  
	}

}
