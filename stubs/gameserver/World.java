// Stand-in for the game's server (see GameServer.java): the places of the client's world map (its menu 99,
// GameLogic.openMenu) that the stand-in's rooms stand for. A world-map teleport sends "changeroom 0 <place id>";
// each room's kind 4 message tells the client its row on the world map (W, 99 = no world teleport there).
package gameserver;

final class World {
	/** Room name, the world map's place id, its row on the world map (10 建康城 is a main city). */
	static final String[][] PLACES = {
		{"1", "world_lu_jkc", "10"},
		{"2", "world_lu_jknj", "3"},
	};

	private World() {
	}

	/** The room a place id stands for; a room name stays as it is. */
	static String room(String name) {
		for (String[] place : PLACES) {
			if (place[1].equals(name)) {
				return place[0];
			}
		}
		return name;
	}

	/** The room's row on the world map, 99 when it has none. */
	static String row(String room) {
		for (String[] place : PLACES) {
			if (place[0].equals(room)) {
				return place[2];
			}
		}
		return "99";
	}
}
