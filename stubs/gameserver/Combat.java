// Stand-in for the game server's combat, part of the stand-in server GameServer (the real one is not
// ours and is not rebuilt). It answers locked, attack, cast, use, kill_monster, dead and relive with
// CommandHandler's kind 10, computed from the request and its own record of each role's HP, MP and
// experience and of the HP of the room's monsters (GameServer.ROOMS). A monster struck strikes back at
// each poll until one of the two falls, locked or not, closing in beside the player first; one that a
// cast with no target hit names itself in its first blow (E), and a player struck by another is told who.
package gameserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

final class Combat {
	/**
	 * Added to kind 3: skill 5 (cost 10 MP, cool-down 5000 ms, cast 800 ms, range 100, bonus damage
	 * 20, flags: id 5 << 9 | type 1 << 2 | unlocked 2 | aimed 1, pose 2) on slot 0 (key 1) and the
	 * plain attack (item 98) on slot 1 (key 2). The other values are kind 3's own: HP 100, MP 50,
	 * attack 12, defence 6, 0 of 100 experience.
	 */
	static final String SKILLS = "=S=5|10|5000|800|100|20|2567|-2=K=0_0_5_1_2_98";
	static final int SKILL = 5, SKILL_COST = 10, SKILL_BONUS = 20, RANGE = 100;
	static final int HP = 100, MP = 50, ATTACK = 12, DEFENCE = 6, TO_NEXT = 100;
	/** Monsters: attack, defence, experience for a kill, and how long one stays dead. */
	static final int MONSTER_ATTACK = 30, MONSTER_DEFENCE = 2, MONSTER_EXP = 120, RESPAWN_MS = 3000;
	/** Experience for a monster that the client itself simulated (kill_monster). */
	static final int LOCAL_MONSTER_EXP = 20;

	static final class Fighter {
		int hp = HP, mp = MP, maxHp = HP, maxMp = MP, level = 1, exp, toNext = TO_NEXT;
		String target = "0";
		/** The monster that strikes back, or null; forced: it names itself in its next blow. */
		String engaged;
		boolean forced;
		/** Where the player struck from (x|y), and where each monster moved to (id → x|y). */
		String from = "0|0";
		final Map<String, String> at = new HashMap<>();
		final Map<String, Integer> monsterHp = new HashMap<>();
		final Map<String, Long> diedAt = new HashMap<>();
		final Random random = new Random(7);
	}

	private static final Map<GameServer.Role, Fighter> fighters = new WeakHashMap<>();

	private Combat() {
	}

	static synchronized Fighter of(GameServer.Role role) {
		return fighters.computeIfAbsent(role, r -> new Fighter());
	}

	/** t: the command's words, t[0] the command, t[1] the player id. */
	static void answer(GameServer.Role role, String[] t, List<String> replies) {
		Fighter f = of(role);
		switch (t[0]) {
			case "locked":
				f.target = t[2];
				String[] monster = monster(role, f.target);
				if (monster != null) {
					replies.add("C=10=T=" + monster[0] + "|0|0|" + bar(f, monster) + "|0|0|100");
				}
				break;
			case "attack":
			case "cast":
				strike(role, f, t, replies);
				break;
			case "use":
				// The shortcut items the stand-in knows are potions: 30 HP to the user.
				f.hp = Math.min(f.maxHp, f.hp + 30);
				replies.add(self(f));
				break;
			case "kill_monster":
				gain(f, LOCAL_MONSTER_EXP, replies);
				break;
			case "dead":
				// Normal death: back on a tenth of the HP, a tenth of the experience lost.
				f.hp = Math.max(1, f.maxHp / 10);
				f.exp -= f.exp / 10;
				replies.add(self(f) + "=X=" + f.exp + "_" + (f.toNext - f.exp));
				break;
			case "relive":
				// 1: in place on half the HP; 2: full HP and MP.
				f.hp = t[2].equals("2") ? f.maxHp : Math.max(1, f.maxHp / 2);
				if (t[2].equals("2")) {
					f.mp = f.maxMp;
				}
				replies.add(self(f));
				break;
			default:
				break;
		}
	}

	/** attack <pid> <target> 0 <x> <y>, cast <pid> <target or 0> <skill id> <x> <y>. */
	private static void strike(GameServer.Role role, Fighter f, String[] t, List<String> replies) {
		String[] monster = monster(role, t[0].equals("cast") && t[2].equals("0") ? nearest(role, t) : t[2]);
		if (monster == null) {
			strikePlayer(role, f, t, replies);
		}
		if (monster == null || f.hp <= 0 || bar(f, monster) == 0) {
			return;
		}
		f.from = t[4] + "|" + t[5];
		int attack = ATTACK;
		if (t[0].equals("cast")) {
			if (!t[3].equals(String.valueOf(SKILL)) || f.mp < SKILL_COST) {
				return;
			}
			f.mp -= SKILL_COST;
			attack += SKILL_BONUS;
		}
		int damage = roll(f.random, attack, MONSTER_DEFENCE);
		int hp = Math.max(0, f.monsterHp.get(monster[0]) - damage);
		f.monsterHp.put(monster[0], hp);
		// A miss is a 0, drawn as the miss mark; the client draws a first value of 0 as nothing.
		replies.add("C=10=T=" + monster[0] + "|0|" + (damage == 0 ? "-1_0" : damage) + "|" + bar(f, monster) + "|0|0|100");
		f.forced = !monster[0].equals(f.engaged) ? !t[2].equals(monster[0]) : f.forced;
		f.engaged = monster[0];
		if (hp == 0) {
			f.engaged = null;
			f.diedAt.put(monster[0], System.currentTimeMillis());
			gain(f, MONSTER_EXP, replies);
		}
	}

	/**
	 * At each poll the monster engaged strikes: its caster line (action 1), and the blow over the player,
	 * or, when it kills, through D with R=1 (the client's own rule keeps a living player on 1 HP otherwise).
	 */
	static void poll(GameServer.Role role, List<String> replies) {
		Fighter f = of(role);
		String[] monster = f.engaged == null ? null : monster(role, f.engaged);
		if (monster == null || f.hp <= 0 || bar(f, monster) == 0) {
			f.engaged = null;
			return;
		}
		String[] to = f.from.split("\\|"), now = placed(role, String.join("|", monster)).split("\\|");
		int x = Integer.parseInt(to[0]);
		f.at.put(monster[0], (Integer.parseInt(now[1]) < x ? x - 24 : x + 24) + "|" + to[1]);
		String named = f.forced ? "=E=" + monster[0] + "|0" : "";
		f.forced = false;
		int blow = roll(f.random, MONSTER_ATTACK, DEFENCE);
		if (blow >= f.hp) {
			f.hp = 0;
			f.engaged = null;
			replies.add("C=10=A=" + monster[0] + "|0|1|0=D=" + blow + "=R=1" + named);
		} else {
			f.hp -= blow;
			replies.add("C=10=A=" + monster[0] + "|0|1|0=T=" + role.pid + "|0|" + blow + "|0|0|0|0" + named);
		}
	}

	/** "attack|cast <pid> <player id> ..": a blow over a player of the room (never below 1 HP), who is told who struck (E). */
	private static void strikePlayer(GameServer.Role role, Fighter f, String[] t, List<String> replies) {
		for (GameServer.Role foe : fighters.keySet().toArray(new GameServer.Role[0])) {
			if (foe != role && foe.inWorld && foe.pid.equals(t[2]) && foe.room.equals(role.room) && f.hp > 0) {
				Fighter g = of(foe);
				int blow = roll(f.random, ATTACK, DEFENCE);
				g.hp = Math.max(1, g.hp - blow);
				replies.add("C=10=T=" + foe.pid + "|1|" + blow + "|" + g.hp * 100 / g.maxHp + "|0|0|100");
				foe.outbox.add("C=10=A=" + role.pid + "|1|1|0=T=" + foe.pid + "|0|" + blow + "|0|0|0|0=E=" + role.pid + "|1");
			}
		}
	}

	/** A cast with no target ("cast <pid> 0 <skill> <x> <y>"): the id of the nearest monster of the room in the skill's reach, or "0". */
	private static String nearest(GameServer.Role role, String[] t) {
		String id = "0";
		int best = RANGE;
		for (String m : GameServer.findRoom(role.room)[5].split("#")) {
			String[] field = m.isEmpty() ? null : placed(role, m).split("\\|");
			int d = field == null ? RANGE : Math.abs(Integer.parseInt(field[1]) - Integer.parseInt(t[4])) + Math.abs(Integer.parseInt(field[2]) - Integer.parseInt(t[5]));
			if (d < best) {
				best = d;
				id = field[0];
			}
		}
		return id;
	}

	/** The room's monster as kind 17 sends it (id|x|y|name|hp): where it moved to, home again once back from death. */
	static String placed(GameServer.Role role, String m) {
		String[] field = m.split("\\|");
		monster(role, field[0]);
		String to = of(role).at.get(field[0]);
		return to == null ? m : field[0] + "|" + to + "|" + field[3] + "|" + field[4];
	}

	/**
	 * As the client's own roll (GameLogic.performAttackRoll): 90-109 percent of the attack less the
	 * defence; an attack not above the defence does 0 below 100 and a little above. One in ten misses.
	 */
	static int roll(Random random, int attack, int defence) {
		int roll = random.nextInt(20) + 90;
		if (random.nextInt(10) == 0) {
			return 0;
		}
		if (attack - defence < 1) {
			return roll < 100 ? 0 : (roll - 90 >> 2) + 1;
		}
		return Math.max(1, roll * attack / 100 - defence);
	}

	/** Experience, and a level for each TO_NEXT * level passed: 20 more HP and 10 more MP, all refilled. */
	private static void gain(Fighter f, int exp, List<String> replies) {
		f.exp += exp;
		boolean level = false;
		while (f.exp >= f.toNext) {
			f.exp -= f.toNext;
			f.level++;
			f.toNext = TO_NEXT * f.level;
			f.maxHp += 20;
			f.maxMp += 10;
			f.hp = f.maxHp;
			f.mp = f.maxMp;
			level = true;
		}
		replies.add("C=10=X=" + f.exp + "_" + (f.toNext - f.exp) + (level ? self(f).substring(4) : ""));
	}

	/** Kind 10 with the player's own HP, MP, maxima and level. */
	private static String self(Fighter f) {
		return "C=10=H=" + f.hp + "=M=" + f.mp + "=U=" + f.maxHp + "=V=" + f.maxMp + "=L=" + f.level;
	}

	/** The room's monster of that id (id|x|y|name|hp), its HP recorded, back to full once RESPAWN_MS has passed. */
	private static String[] monster(GameServer.Role role, String id) {
		Fighter f = of(role);
		for (String m : GameServer.findRoom(role.room)[5].split("#")) {
			String[] field = m.split("\\|");
			if (field.length > 4 && field[0].equals(id)) {
				Long died = f.diedAt.get(id);
				if (!f.monsterHp.containsKey(id) || died != null && System.currentTimeMillis() - died >= RESPAWN_MS) {
					f.monsterHp.put(id, Integer.parseInt(field[4]));
					f.diedAt.remove(id);
					f.at.remove(id);
				}
				return field;
			}
		}
		return null;
	}

	/** The monster's HP as the target bar reads it: 0-100, halved by the client to its 50 pixels. */
	private static int bar(Fighter f, String[] monster) {
		return f.monsterHp.get(monster[0]) * 100 / Integer.parseInt(monster[4]);
	}
}
