/*
 * Presents a labelled set of choices as either checkboxes or radio buttons, chosen by mode. Mode 2
 * is multiple choice: CheckBoxes in a vertical LinearLayout. Modes 1 and 4 are exclusive:
 * RadioButtons in a RadioGroup. The choices Vector holds the buttons in insertion order, so its
 * indexes match the layout's child indexes. The accessors read and write those buttons by index.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import app.core.AppContext;

import java.util.Vector;

public class ChoiceGroup extends Widget {
	Vector choices = new Vector();     // List of CompoundButton instances
	int mode;

	public ChoiceGroup(String label, int mode) {
		setTitle(label);
		// mode must be set before getView, because getView picks the layout type from it. choices
		// is still empty here, so the new layout has no children.
		this.mode = mode;
		view = getView();
	}

	/**
	 * Adds nothing for modes other than 1, 2 and 4. image is not used.
	 */
	public int addChoice(String label, BitmapImage image) {
		if(mode == 2) {
            CheckBox box = new CheckBox(AppContext.activity);
            box.setText(label);
		    ((ViewGroup) view).addView(box);
		    choices.add(box);
		}
		else if(mode == 4 || mode == 1) {
			RadioButton button = new RadioButton(AppContext.activity);
		    button.setText(label);
		    ((ViewGroup) view).addView(button);
		    choices.add(button);
		}
		// Returns the new choice's index. If nothing was added, it returns the last existing
		// index, or -1 when the group is empty.
		return choices.size() - 1;
	}

	@Override
	protected View getView() {
		ViewGroup layout = null;
		if(mode == 4 || mode == 1) {
			layout = new RadioGroup(AppContext.activity);
			for(int i=0; i<choices.size(); i++) {
			    RadioButton button = (RadioButton) choices.elementAt(i);
			    layout.addView(button);
		    }
		}
		else if(mode == 2) {
			layout = new LinearLayout(AppContext.activity);
			((LinearLayout)layout).setOrientation(LinearLayout.VERTICAL);
			for(int i=0; i<choices.size(); i++)
                layout.addView( (CheckBox) choices.elementAt(i));
		}
		// Returns null for any mode other than 1, 2 and 4.
		return layout;
	}
	
	public void setChoiceText(int i, String text, BitmapImage img) {
		ViewGroup layout = (ViewGroup) view;
		// An out-of-range index is silently ignored here, while isSelected, setSelected and
		// getChoiceText throw IndexOutOfBoundsException.
		if(layout.getChildCount() <= i) return;
		View v = layout.getChildAt(i);
		if(mode == 4 || mode == 1) 
			((RadioButton)v).setText(text);
		else if(mode == 2) 
			((CheckBox)v).setText(text);
	}

	public void setSelected(int i, boolean selected) {
		if(i < 0 || i >= choices.size())
			throw new IndexOutOfBoundsException();
		
		// Deselecting is ignored for exclusive groups
		if(mode == 4 || mode == 1)
			if(!selected) return;
		((CompoundButton) choices.elementAt(i)).setChecked(selected);
	}

	public boolean isSelected(int i) {
		if(i < 0 || i >= choices.size())
			throw new IndexOutOfBoundsException();
		return ((CompoundButton) choices.elementAt(i)).isChecked();
	}

	/**
	 * Returns the first checked index in an exclusive group. It returns -1 when none is checked
	 * and always -1 in mode 2.
	 */
	public int getSelectedIndex() {
		if(mode == 2) 
			return -1;
		else if(mode == 4 || mode == 1) {
			for(int i=0; i<choices.size(); i++)
				if(((CompoundButton) choices.elementAt(i)).isChecked()) 
					return i;
		}
		return -1;
	}

	public String getChoiceText(int i) {
		if(i < 0 || i >= choices.size())
			throw new IndexOutOfBoundsException();
		return ((CompoundButton) choices.elementAt(i)).getText().toString();
	}
}
