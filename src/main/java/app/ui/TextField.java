/*
 * Wraps an EditText whose input rules come from a constraints mask. The low 16 bits pick the kind
 * of input and bit 0x10000 masks the input as a password. getString and setString read and write
 * the widget, and insertText builds on both.
 */
package app.ui;

import android.text.InputFilter;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import app.core.AppContext;

public class TextField extends Widget {
	String value = "";
	int maxSize = 140;
	int flags;
	
	public TextField(String label, String text, int maxSize, int constraints) {
		setTitle(label);
		value = text;
		this.maxSize = maxSize;
		flags = constraints;
		view = getView();
	}

	
	@Override
	protected View getView() {
		EditText edit = new EditText(AppContext.activity);
		edit.setText(value);

        applyFilters(edit);
 		return edit;    
	}
	
	void applyFilters(EditText et) {
		if((flags & 0x10000) != 0) // password
			et.setTransformationMethod(new PasswordTransformationMethod());
		// Every field has the length limit first. The second slot repeats it for kinds 0, 1 and 4,
		// and holds a key listener used as a digit or dialer filter for kinds 2, 3 and 5.
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(maxSize), null };
		switch(flags & 0xffff) {
			case 0: // any
				filters[1] = filters[0];
				break;
			case 1: // e-mail address
				filters[1] = filters[0];
				break;
			case 2: // numeric
				// DigitsKeyListener(true, true) allows a sign and a decimal point besides digits.
				filters[1] = new DigitsKeyListener(true,true);
				break;
			case 3: // phone number
				filters[1] = new DialerKeyListener();
				break;
			case 4: // URL
				filters[1] = filters[0];
				break;
			case 5: // decimal
				filters[1] = new DigitsKeyListener(true,true);
				break;
		}
		et.setFilters(filters);		
	}

	public void insertText(String text, int pos) {
		String str = getString();
		StringBuffer buf = new StringBuffer();
		// pos must be from 0 to the text length. Example: "abc" with "X" at 1 gives "aXbc".
		String head = str.substring(0,pos);
		String tail = str.substring(pos);
		buf.append(head).append(text).append(tail);
		setString(buf.toString());
	}

	public String getString() {
		// Reads the widget, so text the user typed is returned even though value is not updated.
		return ((EditText)view).getText().toString();
	}
	
	public void setString(String s) {
		value = s;
		((EditText)view).setText(s);
	}

	public int getCaret() {
		return ((EditText)view).getSelectionStart();
	}

}
