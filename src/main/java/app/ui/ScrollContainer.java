/*
 * A ScrollView whose height is fixed from the display size rather than from its parent.
 */
package app.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ScrollView;
import app.core.AppContext;

public class ScrollContainer extends ScrollView {
	View content;
	public ScrollContainer(View content) {
		super(AppContext.activity);
		this.content = content;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		int width = MeasureSpec.getSize(widthMeasureSpec);  
		int height = MeasureSpec.getSize(heightMeasureSpec);  
		DisplayMetrics outMetrics = new DisplayMetrics();
		AppContext.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Subtracts 30 and 70, the same values as the fixed heights of LabelView and
		// ToolbarLayout; an 800-pixel display gives 700.
		setMeasuredDimension(width, outMetrics.heightPixels - 30 - 70);  
	}
}
