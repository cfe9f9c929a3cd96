package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that repaints the GameCanvas and runs its queued work once the surface is ready.
 */
class RefreshHandler extends Handler
{
   final GameCanvas owner;

   /** Constructs a RefreshHandler for the given canvas on the given looper. */
   public RefreshHandler (GameCanvas owner, Looper thread) {
      super(thread);     
      this.owner = owner;
   }

   /** Replaces any pending tick with one delivered after the given delay. */
   public void scheduleTick(long millis) {
	   
	      // Message 0 is the tick. Removing it first keeps at most one pending, so repeated calls
	      // merge and the latest delay wins.
	      removeMessages(0);
	      sendMessageDelayed(obtainMessage(0), millis);
   }

   /** Paints if needed and runs the queued work when the surface is ready;
    *  otherwise tries again after 10 ms. */
   @Override
   public void handleMessage(Message msg)

   {

      // This assumes owner.content is a GameView.
      if (((GameView) owner.content).surfaceReady) {
	   if(owner.needsPaint)
		   owner.repaint();
	   // Queued work runs even when no paint was needed.
	   owner.runQueuedTask();
       } else
       	scheduleTick(10);
   } // handleMessage

} // RefreshHandler
