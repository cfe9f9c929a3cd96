// Stand-in for the game server's side of the client's own monsters (CommandHandler's kind 18), part of
// the stand-in server GameServer (the real one is not ours and is not rebuilt). At the first poll after
// the client's loc (the client places the player after sending loc, and the monsters spawn around the
// player) it sends the room's local monsters; kill_monster is worth the experience of the monster killed
// (Combat adds it), and RESPAWN_MS later, at a poll, the killed one is brought back. A poll's report
// (the HP the local monsters took, PollConnection.appendTail) comes off the role's HP record.
package gameserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class Monsters {
	/**
	 * Per room: sprite id (map/<id>.bin)|home x|home y|name|way (0 wanders, 1 flies off and home,
	 * 2 fights)|hp|attack|reach|cool-down ms|speed|sight|effect|effect sprite|experience, joined by '#'.
	 */
	static final String[][] LOCAL = {
		{"3", "202|0|0|\u91ce\u5154|0|20|0|0|0|2|0|0|0|0"
				+ "#203|242|290|\u98de\u9e1f|1|1|0|0|300|8|150|0|0|0"
				+ "#204|0|0|\u5c71\u8d3c|2|18|10|20|1500|3|200|2|205|25"},
	};
	static final long RESPAWN_MS = 5000;
	/** Per role: the index of each monster killed, and when; null until the room's monsters go out. */
	private static final Map<GameServer.Role, Map<Integer, Long>> killed = new WeakHashMap<>();

	private Monsters() {
	}

	private static Map<Integer, Long> dead(GameServer.Role role) {
		return killed.computeIfAbsent(role, r -> new HashMap<>());
	}

	private static String[] of(GameServer.Role role) {
		for (String[] room : LOCAL) {
			if (room[0].equals(role.room)) {
				return room[1].split("#");
			}
		}
		return new String[0];
	}

	/** After loc: the room's monsters are to go out at the next poll. */
	static synchronized void enter(GameServer.Role role) {
		killed.remove(role);
	}

	/** kill_monster <pid> <sprite id> <index>: that monster's experience, 0 if the index holds another. */
	static synchronized int kill(GameServer.Role role, String[] t) {
		String[] list = of(role);
		int index = Integer.parseInt(t[3]);
		if (index >= list.length || !list[index].startsWith(t[2] + "|") || dead(role).containsKey(index)) {
			return 0;
		}
		dead(role).put(index, System.currentTimeMillis());
		return Integer.parseInt(list[index].split("\\|")[13]);
	}

	/**
	 * poll <key> [<sessionA> <sessionB> <HP taken> 0]: the report; kind 18, the room's monsters (L=) once
	 * after loc, and I=<index|sprite id> for each one dead long enough.
	 */
	static synchronized void poll(GameServer.Role role, String[] t, List<String> replies) {
		if (t.length > 5) {
			Combat.Fighter f = Combat.of(role);
			f.hp = Math.max(0, f.hp - Integer.parseInt(t[4]));
		}
		if (!killed.containsKey(role) && of(role).length > 0) {
			replies.add("C=18=L=" + String.join("=L=", of(role)));
		}
		Map<Integer, Long> dead = dead(role);
		for (Integer index : dead.keySet().toArray(new Integer[0])) {
			if (System.currentTimeMillis() - dead.get(index) >= RESPAWN_MS) {
				dead.remove(index);
				replies.add("C=18=I=" + index + "|" + of(role)[index].split("\\|")[0]);
			}
		}
	}
}
