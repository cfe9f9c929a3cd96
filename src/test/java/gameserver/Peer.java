package gameserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A second player for the tests and scripts: a guest session on the stand-in server, driven by the
 * client's own request text ("C<word> <pid> ...~"), which polls on so that it stays in the room.
 */
public final class Peer {
  final GameServer server;
  public final String pid;
  /** Every reply it got, in order. */
  public final List<String> heard = java.util.Collections.synchronizedList(new ArrayList<>());
  volatile boolean gone;

  public Peer(GameServer server, String name, int x, int y) {
    this.server = server;
    pid = server.answer("Clogin * * " + name + " \u7537\u6027_3 0~").split("=")[3]; // C=2=K=<pid>
    send("loc 0 " + x + " " + y);
    Thread poll = new Thread(() -> {
      while (!gone) {
        send("poll");
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    poll.setDaemon(true);
    poll.start();
  }

  /** One command with this player's id put second, as the client sends it; returns the reply. */
  public synchronized String send(String command) {
    String[] w = command.split(" ", 2);
    String reply = server.answer("C" + w[0] + " " + pid + (w.length > 1 ? " " + w[1] : "") + "~");
    heard.add(reply);
    return reply;
  }

  public void leave() {
    gone = true;
  }
}
