/*
 * Base for a screen that lays its content view into a vertical container, optionally with a title
 * bar above and a bar of command buttons below. Full-screen mode shows the content alone;
 * otherwise the title bar appears only while soft keys are shown. Changing either flag relayouts
 * at once only while the screen is shown, and showing it always relayouts. Clicks on command
 * buttons are matched back to their command and passed to the listener.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import app.core.AppContext;

import java.util.Vector;

public abstract class Form implements View.OnClickListener {
    boolean shown = false;

    private boolean fullScreen = true, softKeysShown = true;

    protected Listener commandListener;
    protected Vector commands = new Vector();
    protected VerticalLayout container = new VerticalLayout();
    protected LabelView titleBar = new LabelView();
    protected ToolbarLayout commandBar = new ToolbarLayout();

    protected View content;

	public Form() {
		titleBar.setBackgroundColor(0xff808080);
		commandBar.setBackgroundColor(0xff202020);
	}

	protected void onShow(ScreenManager manager) {
        shown = true;
        layoutContent(fullScreen);
        if (this instanceof GameCanvas) {
            ((GameCanvas) this).showNotify();
        }
    }

    protected void onHide(ScreenManager manager) {
        shown = false;

        if (this instanceof GameCanvas) {
            ((GameCanvas) this).hideNotify();
        }
    }

    public void setCommandListener(Listener listener) {
        commandListener = listener;
    }

    public final void setFullScreen(boolean full) {
        fullScreen = full;
        if (shown) {
            layoutContent(fullScreen);
        }
    }

    public final void setSoftKeysShown(boolean shown) {
        // The parameter shadows the shown field, hence the explicit this.
        this.softKeysShown = shown;
        if (this.shown) {
            layoutContent(fullScreen);
        }
    }

    public final boolean isFullScreen() { return fullScreen; }

    public void addCommand(CommandButton cmd) {
        Button cmdButton = cmd.getButton(commandBar);
        cmdButton.setOnClickListener(this);
        commands.add(cmd);
        // Commands and buttons are appended in step, so the bar shows commands in the order they
        // were added.
        commandBar.addView(cmdButton);
    }

    public int getWidth() {
        int width = this.content.getWidth();
        // A zero width means the content is not laid out yet. Scaled screens always use
        // AppContext's screen width.
        if (!AppContext.isScaled() && width != 0)
        	return width;
        return AppContext.getScreenWidth();
    }
    
	
	public int getHeight() {
        int height = this.content.getHeight();
        boolean isScaled = AppContext.isScaled();
        if (isScaled || height == 0)
        	height = AppContext.getScreenHeight();
        
        // Space taken by bars outside full screen is 100 with soft keys and 70 without. When
        // scaled with a y scale of 1.5, 100 becomes 150.
        int titleBarHeight = fullScreen ? 0 :
            softKeysShown ? 100 : 70 ;
        
        if (isScaled)
        	titleBarHeight = (int)(titleBarHeight*AppContext.getScaleY());
        
        return height - titleBarHeight;
    }

    public void setTitle(String title) {
        titleBar.setText(title);
    }

    public final void layoutContent(boolean full) {
        container.removeAllViews();

        if (this.content != null) {
            ViewParent oldParent = this.content.getParent();
            // An Android view can have only one parent, so the content is detached from wherever
            // it sits before being added again.
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(this.content);
            }
        }

        if (full) {
            container.addView(this.content);
        } else {
            if (softKeysShown == true) {
                container.addView(titleBar);
            }

            container.addView(this.content);
            container.addView(commandBar);
        }
    }

    public void onClick(View v) {
        if (commandListener != null) {
            for (int i = 0; i < commands.size(); i++) {
                CommandButton cmd = (CommandButton) commands.elementAt(i);
                // The first command whose button is the clicked view wins. Clicks with no listener
                // or no match are ignored.
                if (cmd.hasButton(v)) {
                    commandListener.onEvent(cmd, this);
                    return;
                }
            }
        }
    }
}
