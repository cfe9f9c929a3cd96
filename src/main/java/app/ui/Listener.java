package app.ui;

/**
 * The listener interface for receiving command events from a screen.
 */
public interface Listener {
  
    /**
     * Called when a command is activated.
     * 
     * @param command
     *            the command activated
     * @param displayable
     *            the Screen on which the command was activated
     */
	public void onEvent(CommandButton command, Form displayable);
}
