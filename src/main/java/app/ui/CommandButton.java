package app.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import app.core.AppContext;

import java.util.Hashtable;

/**
 * Describes a command. A Button is created lazily for each parent view that shows it.
 */
public class CommandButton {
	String label;
	int commandType;
	int priority;
	
	/**
	 * Keys are parent views, so every parent this command has been shown in stays referenced.
	 */
	Hashtable buttonCache = new Hashtable();  // Button created for each parent view

	public CommandButton(String label, int commandType, int priority) {
		this.label = label;
		this.commandType = commandType;
		this.priority = priority;
	}
	
	public boolean hasButton(View button) {
		return buttonCache.containsValue(button);
	}
	
	public Button getButton(View parent) {
		Button b = null;
		// Tricky business here ... one button can be added to several forms; remember which parent we made which button for
		if(buttonCache.containsKey(parent))
			b = (Button)buttonCache.get(parent);
		else {
		// Need to create new button!
    		DisplayMetrics outMetrics = new DisplayMetrics();
    		AppContext.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    		int width = outMetrics.widthPixels;
    		
    		b = new Button(AppContext.activity);
    		
    		b.setText(label);
    		// A quarter of the display width, for example 120 on a 480-pixel screen.
    		b.setWidth(width / 4);
    		buttonCache.put(parent, b);
		}
		return b;
	}
}
