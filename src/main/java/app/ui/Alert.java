/*
 * Shows a message form with one OK command and returns to the previous screen when it is
 * dismissed. The form registers itself as its own command listener, so pressing OK calls onEvent,
 * which cancels any timer and calls goBack on the ScreenManager saved in onShow. When a timeout
 * was set, onShow starts a Timer and schedules an IdleTask built around this alert. run does the
 * same cancel-and-go-back, so onShow must come before either path.
 */
package app.ui;

import android.widget.TextView;
import app.core.AppContext;

import java.util.Timer;

public class Alert extends ItemForm implements Listener, Runnable {
	TextView messageView;
	ScreenManager manager;
	Timer timer;
	public Alert(String s) {
		super(s);
		addCommand(new CommandButton("OK", 4, 0));
		setCommandListener(this);
	}
	
	/**
	 * -2 means no timeout, so no Timer is started in onShow.
	 */
	int timeout = -2;
	
	public void setTimeout(int millis) {
		timeout = millis;
	}
	
	@Override
	protected final void onShow(ScreenManager screenManager) {
		super.onShow(screenManager);
		manager = screenManager;
		// Any value other than -2 arms the timer, including 0.
		if(timeout != -2) {
			timer = new Timer();
			timer.schedule(new IdleTask(this), timeout);
		}
	}

	@Override
	public void onEvent(CommandButton cmd, Form from) {
		if(timer != null) timer.cancel();
		manager.goBack(true);
	}

	public void setMessage(String message) {
		// The TextView is created and added to the layout only on the first call; later calls only
		// replace its text.
		if(messageView == null) {
			messageView = new TextView(AppContext.activity);
			messageView.setText(message);
			itemLayout.addView(messageView);
		}
		else
			messageView.setText(message);
	}

	@Override
	public void run() {
		timer.cancel();
		manager.goBack(true);
	}
}
