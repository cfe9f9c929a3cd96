/*
 * A vertical LinearLayout that always takes the full size its parent offers.
 */
package app.ui;

import android.widget.LinearLayout;
import app.core.AppContext;

public class VerticalLayout extends LinearLayout {
	public VerticalLayout() {
		super(AppContext.activity);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		int width = MeasureSpec.getSize(widthMeasureSpec);  
		int height = MeasureSpec.getSize(heightMeasureSpec);  
		// Measures as the full spec size whatever its children measured, so an AT_MOST spec takes
		// the whole space available.
		setMeasuredDimension(width, height);  
	}
}
