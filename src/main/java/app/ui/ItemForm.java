package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import app.core.AppContext;

import java.util.Vector;

public class ItemForm extends BaseLayer {
	public ItemForm(String title) {
		setFullScreen(false);
		// Items go into itemLayout, a vertical layout inside a ScrollContainer built from container.
		content = new ScrollContainer(container);
		setTitle(title);
		itemLayout = new LinearLayout(AppContext.activity);
		itemLayout.setLayoutParams(new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.FILL_PARENT));
		
		((LinearLayout) itemLayout).setOrientation(LinearLayout.VERTICAL);
		((ViewGroup) content).addView(itemLayout);
	}

	Vector items = new Vector(20);
	ViewGroup itemLayout;

	public int addItem(Widget widget) {
		items.add(widget);
		// Each widget adds two views, label then view. The return value counts all of itemLayout's
		// children, not items.
		itemLayout.addView(widget.getLabel(itemLayout));    
		itemLayout.addView(widget.getViewFor(itemLayout));    
		
		return itemLayout.getChildCount();
	}

	public int addTextItem(String s) {
		return addItem(new StringItem("", s));
	}
	
	
}
