package app.ui;

import java.util.TimerTask;

/**
 * A TimerTask tied to an Alert; running it dismisses the Alert on the UI thread.
 */
class IdleTask extends TimerTask {
    final Alert owner;
    IdleTask(Alert o) {owner = o;}
    public void run() {
        owner.container.post(owner);
    }
}
