/*
 * Base for a UI element that hands out one label and one view per owning layout. Each is cached by
 * owner, so repeated calls for the same owner return the same object.
 */
package app.ui;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppContext;

import java.util.Hashtable;

public abstract class Widget {
    Hashtable labels = new Hashtable();
    Hashtable views = new Hashtable();

    protected View view;
    private String title;

    public Widget() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
	
	protected View getView(){
		return this.view;
	}
	
    public TextView getLabel(ViewGroup owner) {
        TextView lbl;
        if (labels.containsKey(owner)) {
            lbl = (TextView) labels.get(owner);
        } else {
            // The title is copied in only when the label is created; a later setTitle leaves
            // cached labels unchanged.
            lbl = new TextView(AppContext.activity);
            lbl.setText(this.title);
            labels.put(owner, lbl);
        }
        return lbl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View getViewFor(ViewGroup owner) {
        View view;
        if (this.views.containsKey(owner)) {
            view = (View) this.views.get(owner);
        } else {
            // The first owner takes over an existing view not yet handed out. Otherwise getView
            // supplies one, which also becomes the current view.
            if (this.view != null && !this.views.containsValue(this.view)) {
                view = this.view;
            } else {
               view = this.getView();
                this.view = view;
            }
            this.views.put(owner, view);
        }

        return view;
    }
}
