/*
 * A horizontal bar fixed at 70 pixels high and as wide as the width its parent offers.
 */
package app.ui;

import android.widget.LinearLayout;
import app.core.AppContext;

public class ToolbarLayout extends LinearLayout {
	
	public ToolbarLayout() {
		super(AppContext.activity);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		int width = MeasureSpec.getSize(widthMeasureSpec);  
		int height = MeasureSpec.getSize(heightMeasureSpec);  
		setMeasuredDimension(width, 70);  
	}
}
