package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import app.core.AppContext;

import java.util.Vector;

public class Form2 extends BaseLayer {
	public Form2(String title) {
		setFullScreen(false);
		// Items go into content2, a vertical layout inside a ScrollContainer built from container.
		content = new ScrollContainer(container);
		setTitle(title);
		content2 = new LinearLayout(AppContext.activity);
		content2.setLayoutParams(new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.FILL_PARENT));
		
		((LinearLayout) content2).setOrientation(LinearLayout.VERTICAL);
		((ViewGroup) content).addView(content2);
	}

	Vector items = new Vector(20);
	ViewGroup content2;

	public int addItem(Widget widget) {
		items.add(widget);
		// Each widget adds two views, label then view. The return value counts all of content2's
		// children, not items.
		content2.addView(widget.getLabel(content2));    
		content2.addView(widget.getViewFor(content2));    
		
		return content2.getChildCount();
	}

	public int addTextItem(String s) {
		return addItem(new StringItem("", s));
	}
	
	
}
