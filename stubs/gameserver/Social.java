// Stand-in for the game server's chat channels, social lists, teams, gifts, tasks, achievements and
// ranking, guilds, apprentices and enemies (part of the GameServer stand-in, not the real server). Every answer is computed from what
// the clients sent and from the server's own record of the roles in the world, with
// CommandHandler's message kinds only: 6 (rows, tag 6 "N/I/E/W/O"), 7 (chat), 8 (notices),
// 5 (a paged text) and 11 (the team).
package gameserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class Social {
	/** The world's tasks: id, name, what to do, where (room|x|y, "" nowhere to go). */
	static final String[][] TASKS = {
		{"1", "\u62dc\u8bbf\u6751\u957f", "\u53bb\u57ce\u9547\u627e\u6751\u957f\u8c08\u8c08", "1|300|130"},
		{"2", "\u90ca\u5916\u6253\u72fc", "\u5728\u90ca\u5916\u6253\u8d25\u4e00\u53ea\u91ce\u72fc", "2|280|200"},
		{"3", "\u7ed3\u4ea4\u597d\u53cb", "\u4e0e\u4e00\u4f4d\u73a9\u5bb6\u7ed3\u4ea4", ""},
	};
	/** A guild member's posts (授职 steps through them; the leader is 帮主), and the copper of a bounty, a share, a merit step. */
	static final String[] POSTS = {"\u5e2e\u4f17", "\u957f\u8001", "\u526f\u5e2e\u4e3b"};
	static final int BOUNTY = 100, SHARE = 100, MERIT = 10;
	static final String[] CLASSES = {"\u6218\u58eb", "\u4fa0\u5ba2", "\u8c0b\u58eb"};

	/** What the server keeps of a role beyond GameServer.Role. */
	static final class Record {
		final List<String> friends = new ArrayList<>(), blacklist = new ArrayList<>(), tasks = new ArrayList<>();
		/** Players who struck this role or were struck by it; the players who joined its team at its invitation. */
		final List<GameServer.Role> enemies = new ArrayList<>(), prentices = new ArrayList<>();
		/** team and guild: shared by their members, the first leads. */
		List<GameServer.Role> team, guild;
		int channelsOff, said, teamed, given, post, merit, bounty;
	}

	private static final Map<GameServer.Role, Record> RECORDS = new WeakHashMap<>();

	private Social() {
	}

	static synchronized Record of(GameServer.Role role) {
		return RECORDS.computeIfAbsent(role, r -> {
			Record rec = new Record();
			rec.tasks.add(TASKS[0][0]);
			return rec;
		});
	}

	/** On entering the world: the current tasks, filled in without opening a menu (U=40). */
	static void enter(GameServer.Role role, List<String> replies) {
		replies.add(tasks(of(role), "U"));
	}

	/** Whether the role gets a message of that channel code from that speaker. */
	static boolean hears(GameServer.Role listener, GameServer.Role speaker, String channel) {
		Record rec = of(listener);
		return (rec.channelsOff >> Integer.parseInt(channel) & 1) == 0 && !rec.blacklist.contains(speaker.name);
	}

	/**
	 * The social commands, each "<word> <pid> <args>"; true when answered here. Others are the
	 * roles in the world.
	 */
	static boolean answer(GameServer.Role role, String[] t, Collection<GameServer.Role> others, List<String> replies) {
		Record rec = of(role);
		GameServer.Role target;
		switch (t[0]) {
			case "chat":
				rec.said++;
				return false; // GameServer relays it
			case "chat1":
				// "chat1 <pid> 0 <target or -1> <channel> <text>@0[展示:<name>@0]|<item key>|"
				String[] shown = String.join(" ", Arrays.copyOfRange(t, 5, t.length)).split("\\|");
				boolean open = t[3].equals("-1");
				String message = "C=7=S=" + role.pid + "=T=" + role.name + "\uff1a" + GameServer.clean(shown[0])
						+ "=H=" + (open ? 0 : 1) + "=G=" + GameServer.clean(shown.length > 1 ? shown[1] : "0");
				replies.add(message);
				for (GameServer.Role other : others) {
					if (other != role && other.inWorld && (open || other.name.equals(t[3])) && hears(other, role, t[4])) {
						other.outbox.add(message);
					}
				}
				rec.said++;
				return true;
			case "channel":
				// "channel <pid> 0 <channel code> <0 on, 1 off>"
				int bit = 1 << Integer.parseInt(t[3]);
				rec.channelsOff = t[4].equals("1") ? rec.channelsOff | bit : rec.channelsOff & ~bit;
				replies.add(GameServer.notice(0, "\u9891\u9053" + t[3] + (t[4].equals("1") ? "\u5df2\u5173\u95ed" : "\u5df2\u6253\u5f00")));
				return true;
			case "who":
				// "who <pid> 0 1": the players here (menu 7); "who <pid> 0 2": the friends (menu 60)
				if (t[3].equals("2")) {
					replies.add(friends(rec));
					return true;
				}
				StringBuilder sb = new StringBuilder("C=6");
				for (GameServer.Role other : others) {
					if (other.inWorld && other.room.equals(role.room)) {
						sb.append("=N=").append(other.name).append("/1/").append(other.pid).append('/').append(other.profession)
								.append("=I=").append(other.pid);
					}
				}
				replies.add(sb.append("=O=7").toString());
				return true;
			case "personalenemylist":
				replies.add(enemies(rec));
				return true;
			case "labourunionlist":
				replies.add(guild(rec));
				return true;
			case "prenticelist":
				replies.add(prentices(rec));
				return true;
			case "attack":
			case "cast":
				// "attack|cast <pid> <target> ...": a player struck and the striker become each other's enemies; Combat answers the blow
				target = find(others, t[2]);
				if (target != null && target != role) {
					enemy(rec, target);
					enemy(of(target), role);
				}
				return false;
			case "mouse":
			case "offer":
			case "hunter":
			case "delenemy":
				// "<word> <pid> 0 <enemy id>" from the enemy list: 探寻, 悬赏, 猎人, 删除
				foe(role, rec, t[0], member(rec.enemies, t[3]), others, replies);
				return true;
			case "delprentice":
				// "delprentice <pid> <apprentice id>"
				rec.prentices.remove(member(rec.prentices, t[2]));
				replies.add(prentices(rec));
				return true;
			case "recruit":
				// "recruit <pid> <id>" (player menu) or "recruit <pid> 0 <id>" (message list): into the guild, the stand-in player agreeing at once
				target = find(others, t[2].equals("0") && t.length > 3 ? t[3] : t[2]);
				if (target == null || target == role || of(target).guild != null || rec.guild != null && rec.guild.get(0) != role) {
					replies.add(GameServer.notice(2, "\u4e0d\u80fd\u62db\u52df")); // 不能招募
				} else {
					if (rec.guild == null) {
						rec.guild = new ArrayList<>(Arrays.asList(role));
					}
					rec.guild.add(target);
					of(target).guild = rec.guild;
					replies.add(GameServer.notice(0, target.name + "\u52a0\u5165\u4e86\u4f60\u7684\u5e2e\u6d3e")); // …加入了你的帮派
					target.outbox.add(GameServer.notice(0, "\u4f60\u52a0\u5165\u4e86" + role.name + "\u7684\u5e2e\u6d3e"));
				}
				return true;
			case "appoint":
			case "bpfq":
			case "bped":
			case "bpcf":
			case "expel":
				// "<word> <pid> <member id>" from the guild list, by its leader: 授职, 分钱, 恩典, 惩罚, 驱逐
				guild(role, rec, t[0], rec.guild == null || rec.guild.get(0) != role ? null : member(rec.guild, t[2]), replies);
				return true;
			case "show":
				// "show <pid> <tag>": a chat line's tag, the key of the item that chat1 showed
				String[] item = Shop.item(t[2]);
				replies.add(item == null ? GameServer.notice(2, "\u6b64\u5bf9\u8bdd\u6ca1\u6709\u53ef\u67e5\u770b\u7684\u7269\u54c1") : GameServer.notice(4, item[0] + "\uff1a" + item[4]));
				return true;
			case "equipinfo":
				// "equipinfo <pid> <player id>": what that player wears, from the server's record
				target = find(others, t[2]);
				StringBuilder worn = new StringBuilder();
				for (String each : target == null ? new String[0] : Shop.purse(target).worn) {
					worn.append(each == null ? "" : " " + each);
				}
				replies.add(target == null ? GameServer.notice(2, "\u5bf9\u65b9\u4e0d\u5728\u7ebf") : GameServer.notice(4, target.name
						+ (worn.length() == 0 ? "\u6ca1\u6709\u4f69\u6234\u88c5\u5907" : "\u4f69\u6234\uff1a" + worn))); // 没有佩戴装备 / 佩戴：
				return true;
			case "addfriend":
			case "addFrd":
				// "addfriend <pid> <target id>" (player menu), "addfriend <pid> 0 <id>" (message list),
				// "addFrd <pid> <id>"
				target = find(others, t[2].equals("0") && t.length > 3 ? t[3] : t[2]);
				if (target == null || target == role) {
					replies.add(GameServer.notice(0, "\u4e0d\u80fd\u7ed3\u4ea4"));
				} else {
					if (!rec.friends.contains(target.name)) {
						rec.friends.add(target.name);
					}
					replies.add(GameServer.notice(0, "\u4f60\u4e0e" + target.name + "\u7ed3\u4ea4\u4e3a\u597d\u53cb"));
					target.outbox.add(GameServer.notice(0, role.name + "\u4e0e\u4f60\u7ed3\u4ea4\u4e3a\u597d\u53cb"));
				}
				return true;
			case "delFrd":
			case "remfriend":
				// "delFrd <pid> <name>", "remfriend <pid> 0 <name>"
				rec.friends.remove(t[0].equals("delFrd") ? t[2] : t[3]);
				replies.add(friends(rec));
				return true;
			case "delAllFrd":
				rec.friends.clear();
				replies.add(friends(rec));
				return true;
			case "lookFrd":
			case "look":
				// "lookFrd <pid> <name>", "look <pid> <id>" or "look <pid> <name> <name>"
				target = find(others, t[2]);
				replies.add(GameServer.notice(4, target == null ? t[2] + "\u4e0d\u5728\u7ebf" : target.name + " \u7b49\u7ea71 "
						+ CLASSES[target.profession] + " \u5728\u7ebf\uff0c\u623f\u95f4" + target.room
						+ (rec.friends.contains(target.name) ? "\uff0c\u4f60\u7684\u597d\u53cb" : "")));
				return true;
			case "getBlk":
			case "delBlk":
				if (t[0].equals("delBlk")) {
					rec.blacklist.remove(t[2]);
				}
				replies.add(rows(rec.blacklist, "\u9ed1\u540d\u5355\u4e3a\u7a7a", "\u9ed1\u540d\u5355", 61));
				return true;
			case "ack":
				// form 11 for the blacklist: "ack <pid> 0 addBlk <lucky number = player id>"
				if (t.length < 5 || !t[3].equals("addBlk")) {
					return false;
				}
				target = find(others, t[4]);
				if (target == null || target == role) {
					replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4e2a\u5e78\u8fd0\u53f7"));
				} else if (!rec.blacklist.contains(target.name)) {
					rec.blacklist.add(target.name);
					rec.friends.remove(target.name);
				}
				replies.add(rows(rec.blacklist, "\u9ed1\u540d\u5355\u4e3a\u7a7a", "\u9ed1\u540d\u5355", 61));
				return true;
			case "team":
				team(role, rec, t, others, replies);
				return true;
			case "follow":
				// "follow <pid> <member id>": a member of the team in the same room is followed (kind 11's F); "follow <pid> 0" ends it.
				target = find(others, t[2]);
				boolean member = target != null && target != role && rec.team != null && rec.team.contains(target) && target.room.equals(role.room);
				replies.add(team(rec.team) + "=F=" + (member ? target.pid : "0"));
				replies.add(GameServer.notice(0, target == null ? "\u505c\u6b62\u8ddf\u968f" : member ? "\u4f60\u5f00\u59cb\u8ddf\u968f" + target.name : "\u53ea\u80fd\u8ddf\u968f\u540c\u5728\u6b64\u5730\u7684\u961f\u53cb"));
				return true;
			case "givemoney":
				// "givemoney <pid> <target id> <name>|0 <amount>" or "givemoney <pid> 0 <name or id> <amount>"
				target = find(others, t[2].equals("0") ? t[3] : t[2]);
				int amount = Integer.parseInt(t[4].trim());
				if (target == null || target == role || !pay(role, target, amount, replies)) {
					replies.add(GameServer.notice(2, "\u8d60\u9001\u5931\u8d25"));
				} else {
					rec.given++;
					replies.add(GameServer.notice(0, "\u4f60\u8d60\u9001\u7ed9" + target.name + amount + "\u94dc\u94b1\uff0c\u8fd8\u5269" + Shop.purse(role).money));
					target.outbox.add(GameServer.notice(0, role.name + "\u8d60\u9001\u7ed9\u4f60" + amount + "\u94dc\u94b1"));
				}
				return true;
			case "give":
				// "give <pid> <item key> <target id> <name> <count>" or "... <item key> <id or name> 0 <count>"
				// or "... <item key> 0 <id or name> <count>"
				// The items leave the giver's bag for the receiver's; each gets its bag list.
				target = find(others, t[3].equals("0") ? t[4] : t[3]);
				String[] gift = Shop.item(t[2]);
				int n = target == null || target == role || gift == null ? 0 : Shop.take(Shop.purse(role).bag, gift[0], Math.max(0, Shop.number(t, 5, 1)));
				if (n == 0) {
					replies.add(GameServer.notice(2, "\u8d60\u9001\u5931\u8d25"));
				} else {
					Shop.add(Shop.purse(target).bag, gift[0], n);
					rec.given++;
					replies.add(Shop.bag(Shop.purse(role), null));
					target.outbox.add(Shop.bag(Shop.purse(target), null));
					replies.add(GameServer.notice(0, "\u4f60\u628a" + gift[0] + "x" + n + "\u8d60\u9001\u7ed9" + target.name));
					target.outbox.add(GameServer.notice(0, role.name + "\u8d60\u9001\u7ed9\u4f60" + gift[0] + "x" + n));
				}
				return true;
			case "taskrec":
				// "taskrec <pid> 0|1|2 <task id>": view, navigate, give up
				String[] task = task(t[3]);
				if (task == null) {
					replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4e2a\u4efb\u52a1"));
				} else if (t[2].equals("2")) {
					rec.tasks.remove(task[0]);
					replies.add(GameServer.notice(0, "\u4f60\u653e\u5f03\u4e86\u4efb\u52a1" + task[1]));
					replies.add(tasks(rec, "O"));
				} else {
					replies.add(GameServer.notice(4, task[1] + "\uff1a" + task[2]));
				}
				return true;
			case "taskHelp":
				// "taskHelp <pid> 1": the tasks not taken (menu 50)
				List<String> names = new ArrayList<>(), ids = new ArrayList<>();
				StringBuilder lines = new StringBuilder();
				for (String[] each : TASKS) {
					if (!rec.tasks.contains(each[0])) {
						names.add(each[1]);
						ids.add(each[0]);
						lines.append("=E=").append(each[0]).append('|').append(each[2]);
					}
				}
				replies.add(rows(names, ids, "\u65e0\u53ef\u63a5\u4efb\u52a1", null, 50) + lines);
				return true;
			case "transmission":
				// "transmission <pid> 0 2 <task id>" from the tasks to take: it is taken; "... 0 1 <task id>", a current
				// one: to its place (kind 4, as changeroom)
				task = task(t[4]);
				if (task != null && t[3].equals("1") && rec.tasks.contains(t[4]) && !task[3].isEmpty()) {
					String[] place = task[3].split("\\|");
					role.room = place[0];
					role.x = Integer.parseInt(place[1]);
					role.y = Integer.parseInt(place[2]);
					replies.add(GameServer.room(role));
				} else if (task != null && t[3].equals("2") && !rec.tasks.contains(t[4])) {
					rec.tasks.add(t[4]);
					replies.add(GameServer.notice(0, "\u4f60\u63a5\u53d7\u4e86\u4efb\u52a1" + task[1]));
					replies.add(tasks(rec, "U"));
				} else {
					replies.add(GameServer.notice(2, task == null ? "\u6ca1\u6709\u8fd9\u4e2a\u4efb\u52a1" : task[1] + "\uff1a\u6ca1\u6709\u53ef\u4f20\u9001\u7684\u5730\u70b9")); // …：没有可传送的地点
				}
				return true;
			case "achievements":
				replies.add(achievements(role, rec, Integer.parseInt(t[2]), t.length > 3 ? t[3] : null));
				return true;
			case "rangelist":
				List<GameServer.Role> ranked = new ArrayList<>();
				for (GameServer.Role other : others) {
					if (other.inWorld) {
						ranked.add(other);
					}
				}
				ranked.sort((a, b) -> of(b).said != of(a).said ? of(b).said - of(a).said : a.name.compareTo(b.name));
				StringBuilder page = new StringBuilder("C=5=T=\u6392\u884c\u699c=G=\u53d1\u8a00\u6392\u884c");
				for (int i = 0; i < ranked.size(); i++) {
					page.append('*').append(i + 1).append(". ").append(ranked.get(i).name).append(' ').append(of(ranked.get(i)).said);
				}
				replies.add(page.toString());
				return true;
			default:
				return false;
		}
	}

	/**
	 * "team <pid> <id> with" (player menu) or "team <pid> 0 with <id>" (message list), the stand-in
	 * player agreeing at once; "team <pid> 0 dismiss" leaves; "team <pid> <id> out" puts a member out;
	 * "team <pid> <id> demise" hands the lead on (the first member leads).
	 */
	private static void team(GameServer.Role role, Record rec, String[] t, Collection<GameServer.Role> others, List<String> replies) {
		List<GameServer.Role> before = rec.team;
		GameServer.Role target = find(others, t[2].equals("0") && t.length > 4 ? t[4] : t[2]);
		if (t[t.length > 4 ? 3 : t.length - 1].equals("with")) {
			if (target == null || target == role || of(target).team != null && of(target).team == rec.team) {
				replies.add(GameServer.notice(0, "\u4e0d\u80fd\u7ec4\u961f"));
				return;
			}
			if (rec.team == null) {
				rec.team = new ArrayList<>(Arrays.asList(role));
			}
			leave(target);
			rec.team.add(target);
			of(target).team = rec.team;
			rec.teamed++;
			if (!rec.prentices.contains(target)) {
				rec.prentices.add(target); // the one who takes a player into his team is his master
			}
		} else if (t[3].equals("dismiss")) {
			leave(role);
		} else if (t[3].equals("out") && target != null && rec.team != null && rec.team.get(0) == role) {
			leave(target);
			target.outbox.add(team(null));
		} else if (t[3].equals("demise") && target != null && rec.team != null && rec.team.contains(target)) {
			rec.team.remove(target);
			rec.team.add(0, target);
		}
		List<GameServer.Role> now = rec.team != null ? rec.team : before;
		replies.add(team(rec.team));
		for (GameServer.Role member : now == null ? new ArrayList<GameServer.Role>() : now) {
			if (member != role) {
				member.outbox.add(team(now));
			}
		}
	}

	private static void leave(GameServer.Role role) {
		Record rec = of(role);
		if (rec.team != null) {
			rec.team.remove(role);
			rec.team = null;
		}
	}

	/** Kind 11: name/level/leader/portrait|id|hp bar|mp bar for each member; none without a team. */
	private static String team(List<GameServer.Role> team) {
		StringBuilder sb = new StringBuilder("C=11");
		for (int i = 0; team != null && team.size() > 1 && i < team.size(); i++) {
			GameServer.Role m = team.get(i);
			sb.append("=P=").append(m.name).append("/1/").append(i == 0 ? 1 : 0).append('/').append(m.profession)
					.append('|').append(m.pid).append("|50|50");
		}
		// Without members: a text, as a reply of 8 characters or fewer is not read
		return sb.length() > 4 ? sb.toString() : "C=11=T=\u6ca1\u6709\u961f\u4f0d";
	}

	private static void enemy(Record rec, GameServer.Role foe) {
		if (!rec.enemies.contains(foe)) {
			rec.enemies.add(foe);
		}
	}

	/** Copper from one purse to another, each told its copper (kind 10 C); false when the giver has too little. */
	static boolean pay(GameServer.Role from, GameServer.Role to, int amount, List<String> replies) {
		Shop.Purse p = Shop.purse(from), q = Shop.purse(to);
		if (amount <= 0 || amount > p.money) {
			return false;
		}
		p.money -= amount;
		q.money += amount;
		replies.add(Shop.stats(p));
		to.outbox.add(Shop.stats(q));
		return true;
	}

	/** The enemy list's 探寻 (where he is), 悬赏 (a bounty from the purse), 猎人 (his bounty, the players near him), 删除. */
	private static void foe(GameServer.Role role, Record rec, String word, GameServer.Role foe, Collection<GameServer.Role> others, List<String> replies) {
		if (foe == null) {
			replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4e2a\u4ec7\u5bb6")); // 没有这个仇家
		} else if (word.equals("mouse")) {
			replies.add(GameServer.notice(4, foe.name + (foe.inWorld ? "\u5728\u623f\u95f4" + foe.room + "\uff08" + foe.x + "," + foe.y + "\uff09" : "\u4e0d\u5728\u7ebf")));
		} else if (word.equals("offer")) {
			Shop.Purse p = Shop.purse(role);
			if (p.money < BOUNTY) {
				replies.add(GameServer.notice(2, "\u94f6\u4e24\u4e0d\u8db3\uff0c\u9700\u8981" + BOUNTY));
			} else {
				p.money -= BOUNTY;
				of(foe).bounty += BOUNTY;
				replies.add(Shop.stats(p));
				replies.add(GameServer.notice(0, "\u4f60\u60ac\u8d4f" + BOUNTY + "\u94dc\u94b1\u6349\u62ff" + foe.name)); // 你悬赏…铜钱捉拿…
				foe.outbox.add(GameServer.notice(0, role.name + "\u60ac\u8d4f" + BOUNTY + "\u94dc\u94b1\u6349\u62ff\u4f60"));
				replies.add(enemies(rec));
			}
		} else if (word.equals("hunter")) {
			StringBuilder near = new StringBuilder();
			for (GameServer.Role other : others) {
				near.append(other.inWorld && other != foe && other != role && other.room.equals(foe.room) ? " " + other.name : "");
			}
			replies.add(GameServer.notice(4, foe.name + "\u7684\u8d4f\u91d1\uff1a" + of(foe).bounty + "\u94dc\u94b1\uff0c\u8eab\u8fb9\u7684\u730e\u4eba\uff1a"
					+ (near.length() == 0 ? "\u65e0" : near.toString()))); // …的赏金：…铜钱，身边的猎人：…
		} else {
			rec.enemies.remove(foe);
			replies.add(enemies(rec));
		}
	}

	/** The guild leader's 授职 (the next post), 分钱 (a share from his purse), 恩典 / 惩罚 (merit), 驱逐 on a member. */
	private static void guild(GameServer.Role role, Record rec, String word, GameServer.Role m, List<String> replies) {
		if (m == null || m == role) {
			replies.add(GameServer.notice(2, "\u53ea\u6709\u5e2e\u4e3b\u80fd\u5bf9\u5e2e\u4f17\u8fd9\u6837\u505a")); // 只有帮主能对帮众这样做
			return;
		}
		Record r = of(m);
		String done;
		if (word.equals("appoint")) {
			r.post = (r.post + 1) % POSTS.length;
			done = "\u6388\u4e88" + m.name + POSTS[r.post]; // 授予…
		} else if (word.equals("bpfq")) {
			done = pay(role, m, SHARE, replies) ? "\u5206\u7ed9" + m.name + SHARE + "\u94dc\u94b1" : "\u94f6\u4e24\u4e0d\u8db3"; // 分给…铜钱 / 银两不足
		} else if (word.equals("expel")) {
			rec.guild.remove(m);
			r.guild = null;
			done = "\u9a71\u9010\u4e86" + m.name;
		} else {
			r.merit += word.equals("bped") ? MERIT : -MERIT;
			done = (word.equals("bped") ? "\u6069\u5178" : "\u60e9\u7f5a") + m.name + "\uff0c\u8d21\u732e" + r.merit;
		}
		replies.add(GameServer.notice(0, done));
		m.outbox.add(GameServer.notice(0, role.name + "\uff1a" + done));
		replies.add(guild(rec));
	}

	/** Kind 6 rows of the guild (menu 13): name/post/merit, the leader first. */
	private static String guild(Record rec) {
		List<String> names = new ArrayList<>(), ids = new ArrayList<>();
		for (GameServer.Role m : rec.guild == null ? new ArrayList<GameServer.Role>() : rec.guild) {
			names.add(m.name + "/" + (m == rec.guild.get(0) ? "\u5e2e\u4e3b" : POSTS[of(m).post]) + "/\u8d21\u732e" + of(m).merit);
			ids.add(m.pid);
		}
		return rows(names, ids, "\u6ca1\u6709\u5e2e\u6d3e", rec.guild == null ? null : rec.guild.get(0).name + "\u7684\u5e2e\u6d3e", 13);
	}

	/** Kind 6 rows of the enemies (menu 14), each with the bounty on him. */
	private static String enemies(Record rec) {
		List<String> names = new ArrayList<>(), ids = new ArrayList<>();
		for (GameServer.Role foe : rec.enemies) {
			names.add(foe.name + (of(foe).bounty > 0 ? "/\u8d4f\u91d1" + of(foe).bounty : ""));
			ids.add(foe.pid);
		}
		return rows(names, ids, "\u6ca1\u6709\u4ec7\u5bb6", null, 14);
	}

	private static String prentices(Record rec) {
		List<String> names = new ArrayList<>(), ids = new ArrayList<>();
		for (GameServer.Role p : rec.prentices) {
			names.add(p.name);
			ids.add(p.pid);
		}
		return rows(names, ids, "\u6ca1\u6709\u5f92\u5f1f", null, 11);
	}

	/** The listed role of that id. */
	private static GameServer.Role member(List<GameServer.Role> roles, String id) {
		for (GameServer.Role r : roles) {
			if (r.pid.equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static String friends(Record rec) {
		return rows(rec.friends, "\u6ca1\u6709\u597d\u53cb", "\u597d\u53cb", 60);
	}

	private static String tasks(Record rec, String key) {
		List<String> names = new ArrayList<>(), ids = new ArrayList<>();
		StringBuilder lines = new StringBuilder();
		for (String id : rec.tasks) {
			names.add(task(id)[1]);
			ids.add(id);
			lines.append("=E=").append(id).append('|').append(task(id)[2]);
		}
		return rows(names, ids, "\u6ca1\u6709\u4efb\u52a1", null, 0).replace("=O=0", "") + lines + "=" + key + "=40";
	}

	/**
	 * Achievements of a category, computed from the record: 0 overall, 1 tasks, 2 exploring, 3 deeds;
	 * with an id, that one's text.
	 */
	private static String achievements(GameServer.Role role, Record rec, int category, String id) {
		String[][] all = {
			{"\u7ed3\u4ea4\u597d\u53cb " + Math.min(rec.friends.size(), 1) + "/1", "\u7ec4\u961f " + Math.min(rec.teamed, 1) + "/1"},
			{"\u63a5\u53d7\u4efb\u52a1 " + rec.tasks.size() + "/" + TASKS.length},
			{"\u5230\u8fbe\u623f\u95f4" + role.room},
			{"\u53d1\u8a00 " + rec.said + " \u6b21", "\u8d60\u9001 " + rec.given + " \u6b21"},
		};
		String[] rows = all[category];
		if (id != null) {
			return GameServer.notice(4, rows[Integer.parseInt(id)]);
		}
		StringBuilder sb = new StringBuilder("C=6");
		for (int i = 0; i < rows.length; i++) {
			sb.append("=N=").append(rows[i]).append("=I=").append(i).append("=E=").append(i).append('|').append(rows[i]);
		}
		return sb.append("=O=").append(51 + category).toString();
	}

	private static String rows(List<String> names, String none, String title, int menu) {
		return rows(names, names, none, title, menu);
	}

	/** Kind 6 rows (label, value); an empty list shows one row "none" of value -1. */
	private static String rows(List<String> names, List<String> ids, String none, String title, int menu) {
		StringBuilder sb = new StringBuilder("C=6");
		if (names.isEmpty()) {
			sb.append("=N=").append(none).append("=I=-1");
		}
		for (int i = 0; i < names.size(); i++) {
			sb.append("=N=").append(names.get(i)).append("=I=").append(ids.get(i));
		}
		if (title != null) {
			sb.append("=W=").append(title);
		}
		return sb.append("=O=").append(menu).toString();
	}

	private static String[] task(String id) {
		for (String[] task : TASKS) {
			if (task[0].equals(id)) {
				return task;
			}
		}
		return null;
	}

	/** A role in the world by id or name. */
	private static GameServer.Role find(Collection<GameServer.Role> roles, String key) {
		for (GameServer.Role r : roles) {
			if (r.inWorld && (r.pid.equals(key) || r.name.equals(key))) {
				return r;
			}
		}
		return null;
	}
}
