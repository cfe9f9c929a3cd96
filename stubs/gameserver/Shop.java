// Stand-in for the game server's NPC, shop and item side (part of the stand-in GameServer, not the
// game's own server): NPC dialogs, the shop, the bag, the warehouse, stalls, equipment, stat and
// skill points, the shortcut slots. It answers each request from what the client sent, with
// CommandHandler's kinds 5 (dialog), 6 (item lists), 8 (notices), 10 (the player's money and
// points) and 16 (the 强化 and 镶嵌 panels), and keeps every player's money, items, their enhancement
// and inlay, and slots in memory while it runs.
package gameserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class Shop {
	/**
	 * Items: name, tile type (above 35 a consumable that can go on a shortcut slot), price in copper,
	 * equipment slot (-1 none), description ("@2" marks a rare one), id (the bag's key).
	 */
	static final String[][] ITEMS = {
		{"\u7ea2\u836f", "41", "10", "-1", "\u6062\u590d30\u70b9\u751f\u547d", "501"},
		{"\u84dd\u836f", "42", "15", "-1", "\u6062\u590d30\u70b9\u6cd5\u529b", "502"},
		{"\u94c1\u5251", "13", "100", "0", "\u53f3\u624b\u6b66\u5668 \u653b\u51fb+5", "503"},
		{"\u5e03\u8863", "14", "60", "3", "\u4e0a\u8eab \u9632\u5fa1+3", "504"},
		{"\u53e4\u7389", "15", "80", "-1", "@2\u6781\u54c1\u53e4\u7389", "505"},
		{"\u9a8f\u9a6c", "16", "300", "6", "\u5750\u9a91 \u4e58\u9a91\u5feb\u6377\u952e\u9a91\u4e0a", "506"},
	};
	/** What the shopkeeper (NPC 102) sells. */
	static final String[] GOODS = {"\u7ea2\u836f", "\u84dd\u836f", "\u94c1\u5251", "\u5e03\u8863", "\u9a8f\u9a6c"};
	static final String KEEPER = "102";
	static final int START_MONEY = 1000, START_POTENTIAL = 5, START_SKILL_POINTS = 2;
	/** Gold at first (ingots come only by recharge, which stays unpaid); the mall's and the market's goods a page. */
	static final int START_GOLD = 10, PAGE = 2;
	/** The mall's exchanges (change 0-2): ingots to gold, ingots to copper, gold to copper, one at a time. */
	static final int[] RATE = {10, 1000, 100};
	/** A gem's inlay in copper, a new inlay slot in gold. */
	static final int INLAY = 50, SLOT_GOLD = 10;
	static final String SKILL_TEXT = "\u5bf9\u9501\u5b9a\u7684\u76ee\u6807\u4e00\u51fb\uff0c\u9644\u52a0\u4f24\u5bb3"; // 对锁定的目标一击，附加伤害
	static int lots;

	static class Purse {
		int money = START_MONEY, banked, potential = START_POTENTIAL, skillPoints = START_SKILL_POINTS;
		int gold = START_GOLD, ingots, page, kind;
		int[] stats = {5, 5, 5};
		int skillLevel = 1;
		String lastNpc = "0", keys, shelf = "83";
		Purse seller;
		Map<String, Integer> stall = new LinkedHashMap<>();
		Map<String, Integer> bag = new LinkedHashMap<>(), store = new LinkedHashMap<>(), pack = new LinkedHashMap<>();
		/** On consignment: "<item>_<number>" to {price, count}. */
		Map<String, int[]> lots = new LinkedHashMap<>();
		String[] worn = new String[10];
		/** By item name (every one of that name): its enhancement, slots and gems inlaid. */
		Map<String, Forge> forged = new LinkedHashMap<>();
	}

	static class Forge {
		int level, slots = 1;
		List<String> gems = new ArrayList<>();
	}

	/** Per role (so per server that runs); a role's purse lives as long as the role. */
	static final Map<GameServer.Role, Purse> PURSES = Collections.synchronizedMap(new WeakHashMap<>());

	static Purse purse(GameServer.Role role) {
		return PURSES.computeIfAbsent(role, k -> {
			Purse p = new Purse();
			p.bag.put("\u7ea2\u836f", 2);
			p.bag.put("\u53e4\u7389", 1);
			return p;
		});
	}

	static String[] item(String name) {
		for (String[] item : ITEMS) {
			if (name.startsWith(item[0]) || name.equals(item[5])) {
				return item;
			}
		}
		return null;
	}

	static int number(String[] t, int i, int none) {
		try {
			return Integer.parseInt(t[i]);
		} catch (RuntimeException e) {
			return none;
		}
	}

	/** True when the command was answered here ("use" of a potion is then also healed by Combat). */
	static boolean answer(GameServer.Role role, String[] t, Collection<GameServer.Role> players, List<String> replies) {
		Purse p = purse(role);
		if (t.length > 2 && !t[0].equals("talk") && item(t[2]) != null) {
			t[2] = item(t[2])[0]; // an item's id (the bag's key) to its name
		}
		String arg = t.length > 2 ? t[2] : "";
		switch (t[0]) {
			case "loc":
				// Entering a room: the money and points for the role's screens; the room's answer follows.
				replies.add(stats(p));
				replies.add(bag(p, null));
				return false;
			case "talk":
				return talk(role, p, t, replies);
			case "downitemlist": {
				// 16 (and 92) the bag, 17 task items, 18 the pack, 20 the stall: lists 0, 1, 2, 4 (the stall lays its
				// tab out again: it was drawn before the list came).
				String which = t.length > 3 ? t[3] : "16";
				Map<String, Integer> stall = new LinkedHashMap<>();
				for (String key : p.stall.keySet()) {
					stall.put(key, p.bag.get(key));
				}
				replies.add(which.equals("17") ? "C=6=L=1" : which.equals("18") ? list(2, p.pack) : which.equals("20") ? list(4, stall) + "=O=20" : bag(p, null));
				replies.add(stats(p));
				return true;
			}
			case "buy":
				stallBuy(p, arg, replies);
				return true;
			case "value":
				if (p.bag.containsKey(arg) && number(t, 3, 0) > 0) {
					p.stall.put(arg, number(t, 3, 0));
				} else {
					p.stall.remove(arg);
				}
				replies.add(GameServer.notice(2, p.stall.containsKey(arg) ? "\u6446\u644a\uff1a" + arg + " " + t[3] : "\u6536\u56de" + arg));
				return true;
			case "sell":
				if (t.length > 6 && t[3].equals("3")) {
					consign(p, arg, number(t, 5, 0), number(t, 6, 0), replies);
					return true;
				}
				sell(p, arg, t.length > 3 ? t[3] : "0", number(t, 5, 1), replies);
				return true;
			case "use": {
				String[] it = item(arg);
				if (it == null || !p.bag.containsKey(it[0])) {
					replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4ef6\u7269\u54c1")); // 没有这件物品: nothing used
					return true;
				}
				boolean fromBag = t.length > 3 && t[3].equals(role.pid);
				int slot = Integer.parseInt(it[3]);
				take(p.bag, it[0], 1);
				if (slot >= 0) {
					if (p.worn[slot] != null) {
						add(p.bag, p.worn[slot], 1);
					}
					p.worn[slot] = it[0];
					replies.add(worn(p));
					replies.add("C=10" + Combat.figures(role)); // the attack and defence with it
				}
				replies.add(bag(p, fromBag ? "16" : null));
				replies.add(GameServer.notice(2, "\u4f7f\u7528\u4e86" + it[0]));
				return slot >= 0;
			}
			case "delitem":
				take(p.bag, arg, Integer.MAX_VALUE);
				replies.add(bag(p, "16"));
				return true;
			case "unwield":
				for (int i = 0; i < p.worn.length; i++) {
					if (arg.equals(p.worn[i])) {
						add(p.bag, p.worn[i], 1);
						p.worn[i] = null;
					}
				}
				replies.add(bag(p, null));
				replies.add(worn(p) + "=O=12");
				replies.add("C=10" + Combat.figures(role));
				return true;
			case "downloadobject": {
				String[] it = item(arg);
				replies.add(it == null ? GameServer.notice(2, "\u6ca1\u6709\u8bf4\u660e") : GameServer.notice(4, it[0] + "\uff1a" + it[4] + mark(p.forged.get(it[0])) + " \u4ef7\u683c" + it[2]));
				return true;
			}
			case "setpoint": {
				int[] add = {number(t, 3, 0), number(t, 4, 0), number(t, 5, 0)};
				int sum = add[0] + add[1] + add[2];
				if (sum < 0 || sum > p.potential || add[0] < 0 || add[1] < 0 || add[2] < 0) {
					replies.add(GameServer.notice(2, "\u6f5c\u80fd\u4e0d\u8db3"));
				} else {
					for (int i = 0; i < 3; i++) {
						p.stats[i] += add[i];
					}
					p.potential -= sum;
				}
				replies.add(stats(p));
				return true;
			}
			case "ugr_sk":
			case "del": {
				// "ugr_sk <skill id>" a level for a skill point; "del 0 <skill id>" the skill unlearned (level 0).
				boolean up = t[0].equals("ugr_sk");
				if (!(up ? arg : t.length > 3 ? t[3] : "").equals(String.valueOf(Combat.SKILL))) {
					replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4e2a\u6280\u80fd")); // 没有这个技能
				} else if (up && p.skillPoints <= 0) {
					replies.add(GameServer.notice(2, "\u6280\u80fd\u70b9\u4e0d\u8db3"));
				} else {
					p.skillPoints -= up ? 1 : 0;
					p.skillLevel = up ? p.skillLevel + 1 : 0;
					replies.add(GameServer.notice(2, up ? "\u6280\u80fd\u5347\u5230" + p.skillLevel + "\u7ea7" : "\u5220\u9664\u4e86\u6280\u80fd")); // 删除了技能
				}
				replies.add(stats(p) + skills(p, false));
				return true;
			}
			case "downloadskill":
				replies.add(GameServer.notice(4, (arg.equals("1") ? "\u4e0b\u7ea7" : "\u5f53\u524d") + "\u6280\u80fd\u7b49\u7ea7 "
						+ (p.skillLevel + (arg.equals("1") ? 1 : 0)) + "\uff0c\u5269\u4f59\u6280\u80fd\u70b9 " + p.skillPoints));
				return true;
			case "riding":
				// "riding <pid> 0" mounts the mount worn (slot 6; the horse is kind 2 of Actor.roleType), "riding <pid> 1" dismounts.
				role.mount = arg.equals("0") && p.worn[6] != null ? 2 : 0;
				replies.add("C=10=Y=" + role.mount);
				replies.add(GameServer.notice(0, p.worn[6] == null ? "\u6ca1\u6709\u5750\u9a91" : (role.mount > 0 ? "\u9a91\u4e0a" : "\u8df3\u4e0b") + p.worn[6]));
				return true;
			case "savekey":
				p.keys = t.length > 3 ? t[3] : "";
				replies.add(GameServer.notice(2, "\u5feb\u6377\u952e\u5df2\u4fdd\u5b58\uff1a" + p.keys.split("\\|").length / 3 + "\u4e2a")); // 快捷键已保存：n个
				return true;
			case "listgoods": {
				Purse seller = null;
				for (GameServer.Role r : players) {
					seller = r.pid.equals(arg) ? purse(r) : seller;
				}
				p.seller = seller;
				if (seller == null || seller.stall.isEmpty()) {
					replies.add(GameServer.notice(2, "\u5bf9\u65b9\u6ca1\u6709\u6446\u644a"));
					return true;
				}
				StringBuilder sb = new StringBuilder(bag(p, null));
				StringBuilder types = new StringBuilder();
				for (Map.Entry<String, Integer> e : seller.stall.entrySet()) {
					sb.append("=H=").append(e.getKey()).append("=D=").append(e.getKey()).append(" \u4ef7\u683c").append(e.getValue());
					types.append(types.length() > 0 ? "_" : "").append(item(e.getKey())[1]);
				}
				replies.add(sb.append("=G=").append(types).append("=O=5").toString()); // G: the goods' types, as the panel reads them
				return true;
			}
			case "shop":
				// "shop <menu> buy <goods> <count>", else "shop <0|1> <kind>": the mall's goods (menu 83), first page.
				if (t.length > 5 && t[3].equals("buy")) {
					return arg.equals("82") ? buyLot(p, t[4], number(t, 5, 1), players, replies) : buy(p, t[4], number(t, 5, 1), replies, arg);
				}
				p.shelf = "83";
				p.page = 0;
				replies.add(goods(p, "83"));
				replies.add(stats(p));
				return true;
			case "agent":
				// "agent 0 <kind>": the consignment market (menu 82), the lots of that kind of every role, first page.
				p.shelf = "82";
				p.kind = number(t, 3, 0);
				p.page = 0;
				replies.add(market(p, players));
				replies.add(stats(p));
				return true;
			case "page_up":
			case "page_down":
				p.page += t[0].equals("page_up") ? -1 : 1;
				replies.add(p.shelf.equals("82") ? market(p, players) : goods(p, p.shelf));
				return true;
			case "change": {
				// 元宝兑金币, 元宝兑铜钱, 金币兑铜钱: one ingot or gold coin at RATE.
				int how = Math.max(0, Math.min(2, number(t, 2, 0)));
				if ((how < 2 ? p.ingots : p.gold) <= 0) {
					replies.add(GameServer.notice(2, how < 2 ? "\u5143\u5b9d\u4e0d\u8db3" : "\u91d1\u5e01\u4e0d\u8db3")); // 元宝不足, 金币不足
				} else {
					p.ingots -= how < 2 ? 1 : 0;
					p.gold += how == 0 ? RATE[0] : how == 2 ? -1 : 0;
					p.money += how == 0 ? 0 : RATE[how];
					replies.add(GameServer.notice(2, "\u5151\u6362\uff1a1" + (how < 2 ? "\u5143\u5b9d" : "\u91d1\u5e01") + " \u6362 " + RATE[how] + (how == 0 ? "\u91d1\u5e01" : "\u94dc\u94b1"))); // 兑换：1元宝 换 10金币
				}
				replies.add(stats(p));
				return true;
			}
			case "intensify":
			case "inlay":
			case "upgrade": {
				// A piece of equipment in the bag: "intensify|inlay <key>" its panel (kind 16), "intensify <key> <level>" its
				// enhancement, "inlay <key> <gem> <gem level> <slots> OK" a slot opened and the gem inlaid (the client sends
				// "upgrade" in the same form for a panel other than 16, which it does not open). Anything else: left as it was.
				String[] it = item(arg);
				if (it == null || Integer.parseInt(it[3]) < 0 || !p.bag.containsKey(it[0])) {
					replies.add(GameServer.notice(2, arg + (t[0].equals("intensify") ? "\uff1a\u6682\u4e0d\u80fd\u5f3a\u5316" : "\uff1a\u6682\u4e0d\u80fd\u9576\u5d4c"))); // ：暂不能强化 / 镶嵌
				} else if (t.length > 6 || t.length > 3 && t[0].equals("intensify")) {
					forge(p, it, t, replies);
				} else {
					replies.add(t[0].equals("intensify") ? enhancePanel(p, it) : inlayPanel(p, it));
				}
				return true;
			}
			case "exchange": {
				// 换包: the item between the bag and the pack (行囊), all of it; the tab it left shown again.
				boolean out = p.bag.containsKey(arg);
				add(out ? p.pack : p.bag, arg, take(out ? p.bag : p.pack, arg, Integer.MAX_VALUE));
				p.stall.keySet().retainAll(p.bag.keySet());
				replies.add(bag(p, null));
				replies.add(list(2, p.pack) + "=O=" + (out ? "16" : "18"));
				return true;
			}
			case "decompose": {
				// 拆解 n of the item (a single one after its confirmation): they leave the bag.
				int n = take(p.bag, arg, Math.max(1, number(t, 3, 1)));
				p.stall.keySet().retainAll(p.bag.keySet());
				replies.add(bag(p, "16"));
				replies.add(GameServer.notice(2, n == 0 ? "\u6ca1\u6709\u8fd9\u4ef6\u7269\u54c1" : "\u62c6\u89e3\u4e86" + arg + "x" + n)); // 拆解了
				return true;
			}
			case "assessed":
				// 全收: everything on the stall back (the stall empty, the items stay in the bag).
				p.stall.clear();
				replies.add(list(4, p.stall) + "=O=20");
				replies.add(GameServer.notice(2, "\u644a\u4f4d\u5168\u90e8\u6536\u56de")); // 摊位全部收回
				return true;
			default:
				return false;
		}
	}

	/** The shopkeeper's "talk <npc> ask|news|guide|shop|store|deposit n|withdraw n|buy label n|take_item key 0|1". */
	static boolean talk(GameServer.Role role, Purse p, String[] t, List<String> replies) {
		String npc = t.length > 2 && !t[2].equals("0") ? t[2] : p.lastNpc;
		String what = t.length > 3 ? t[3] : "";
		p.lastNpc = npc;
		switch (what) {
			case "ask":
				// The village head's greeting is GameServer's; the shopkeeper's "交谈" line pages and offers choices.
				if (!npc.equals(KEEPER)) {
					return false;
				}
				replies.add("C=5=T=\u638c\u67dc=T=\u638c\u67dc=G=" + role.name + "\uff0c\u5ba2\u5b98\u91cc\u9762\u8bf7\u3002"
						+ "=G=\u5c0f\u5e97\u5356\u836f\u548c\u5175\u5668\uff0c*\u4e5f\u66ff\u4eba\u4fdd\u7ba1\u4e1c\u897f\u3002"
						+ "=O=\u6253\u542c\u6d88\u606f|news=O=\u8bf7\u5e26\u8def|guide=O=\u544a\u8f9e|none");
				return true;
			case "news":
				replies.add("C=5=T=\u638c\u67dc=G=\u90ca\u5916\u6709\u91ce\u72fc\u51fa\u6ca1\uff0c\u5c0f\u5fc3\u3002");
				return true;
			case "guide":
				replies.add("C=5=T=\u638c\u67dc=O=\u6751\u957f|300_130=O=\u90ca\u5916\u51fa\u53e3|560_200=Q=1");
				return true;
			case "shop":
				replies.add(goods(p, "1"));
				replies.add(stats(p));
				return true;
			case "store":
				replies.add(store(p));
				replies.add(stats(p));
				return true;
			case "deposit":
			case "withdraw": {
				int n = number(t, 4, 0);
				boolean in = what.equals("deposit");
				if (n <= 0 || n > (in ? p.money : p.banked)) {
					replies.add(GameServer.notice(2, in ? "\u94f6\u4e24\u4e0d\u8db3" : "\u5b58\u6b3e\u4e0d\u8db3"));
				} else {
					p.money += in ? -n : n;
					p.banked += in ? n : -n;
					replies.add(GameServer.notice(2, "\u94b1\u5e84\u5b58\u6b3e" + p.banked));
				}
				replies.add(stats(p));
				return true;
			}
			case "agent":
				replies.add(counter(p));
				replies.add(stats(p));
				return true;
			case "buy": {
				// 购买 in the shop (menu 1), or 回收 of the role's own lot at the consignment counter (menu 88).
				int[] lot = p.lots.get(t.length > 4 ? t[4] : "");
				if (lot == null) {
					return buy(p, t.length > 4 ? t[4] : "", number(t, 5, 1), replies, "1");
				}
				int n = Math.max(0, Math.min(lot[1], number(t, 5, 1)));
				lot[1] -= n;
				p.lots.values().removeIf(l -> l[1] <= 0);
				add(p.bag, item(t[4])[0], n);
				replies.add(counter(p));
				replies.add(GameServer.notice(2, "\u6536\u56de" + item(t[4])[0] + "x" + n));
				return true;
			}
			case "take_item": {
				String key = t.length > 4 ? t[4] : "";
				int n = take(p.store, key, t.length > 5 && t[5].equals("1") ? 1 : Integer.MAX_VALUE);
				add(p.bag, key, n);
				replies.add(store(p));
				return true;
			}
			default:
				return false;
		}
	}

	/** The 强化 panel (menu 17 over the bag): the item, its next level, the base stats' gain and the chance, from its record. */
	static String enhancePanel(Purse p, String[] it) {
		Forge f = p.forged.computeIfAbsent(it[0], k -> new Forge());
		return "C=16=B=" + it[0] + "|" + it[5] + "|" + (f.level + 1) + "|" + (f.level + 1) * 10 + "|" + Math.max(10, 100 - f.level * 20);
	}

	/**
	 * The 镶嵌 panel (menu 16): a row per gem in the bag (其他, kind 6; "无" with none) with its level, the gain from the
	 * gems inlaid and after one more (10 a gem level, 5 more an enhancement level), the copper; the slots and a new one's gold.
	 */
	static String inlayPanel(Purse p, String[] it) {
		Forge f = p.forged.computeIfAbsent(it[0], k -> new Forge());
		int now = f.gems.size() * 10, level = 0;
		StringBuilder rows = new StringBuilder();
		for (String gem : p.bag.keySet()) {
			if (kind(item(gem)) == 6) {
				level = 1;
				rows.append("=R=" + gem + "|1|" + gem + "|" + now + "|" + (now + 10) + "_" + (now + 10 + f.level * 5) + "|" + INLAY);
			}
		}
		int after = now + level * 10;
		return "C=16=I=" + it[5] + "|" + it[0] + "|\u5b9d\u77f3:|\u9576\u5d4c" + (level == 0 ? "=R=\u65e0|0|\u65e0|" + now + "|" + now + "_" + now + "|0" : rows) // 宝石: 镶嵌, 无
				+ "=N=" + level + "_" + now + "_" + after + "_0_" + f.slots + "_" + f.slots + "_" + SLOT_GOLD + "_" + level * INLAY + "_1_0_" + (after + level * f.level * 5);
	}

	/** The panels' confirms: an enhancement at its chance, or a slot opened (gold) and the gem inlaid (copper, a free slot). */
	static void forge(Purse p, String[] it, String[] t, List<String> replies) {
		Forge f = p.forged.computeIfAbsent(it[0], k -> new Forge());
		String said;
		if (t[0].equals("intensify")) {
			boolean ok = Math.random() * 100 < Math.max(10, 100 - f.level * 20);
			f.level += ok ? 1 : 0;
			said = ok ? "\u5f3a\u5316\u5230" + f.level + "\u7ea7" : "\u5f3a\u5316\u5931\u8d25"; // 强化到n级, 强化失败
		} else {
			said = "";
			if (number(t, 5, 0) > f.slots) {
				said = p.gold < SLOT_GOLD ? "\u91d1\u5e01\u4e0d\u8db3 " : "\u5f00\u69fd" + ++f.slots + " "; // 金币不足, 开槽n
				p.gold -= p.gold < SLOT_GOLD ? 0 : SLOT_GOLD;
			}
			if (item(t[3]) != null && p.bag.containsKey(t[3]) && number(t, 4, 0) > 0) {
				if (f.gems.size() >= f.slots || p.money < INLAY) {
					said += f.gems.size() >= f.slots ? "\u9576\u5d4c\u69fd\u5df2\u6ee1" : "\u94dc\u94b1\u4e0d\u8db3"; // 镶嵌槽已满, 铜钱不足
				} else {
					take(p.bag, t[3], 1);
					f.gems.add(t[3]);
					p.money -= INLAY;
					said += "\u9576\u5d4c" + t[3] + " "; // 镶嵌
				}
			}
			said += "\u9576\u5d4c\u69fd" + f.slots; // 镶嵌槽n
		}
		replies.add(bag(p, "16"));
		replies.add(stats(p));
		replies.add(GameServer.notice(2, it[0] + "\uff1a" + said));
	}

	/** A purchase the money covers puts the goods in the bag; one it does not cover changes nothing. */
	static boolean buy(Purse p, String label, int count, List<String> replies, String menu) {
		String[] it = item(label);
		if (it == null || count <= 0) {
			replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4ef6\u5546\u54c1"));
			return true;
		}
		int cost = Integer.parseInt(it[2]) * count;
		if (cost > p.money) {
			replies.add(GameServer.notice(2, "\u94f6\u4e24\u4e0d\u8db3\uff0c\u9700\u8981" + cost));
		} else {
			p.money -= cost;
			add(p.bag, it[0], count);
			replies.add(goods(p, menu));
			replies.add(GameServer.notice(2, "\u4e70\u5165" + it[0] + "x" + count));
		}
		replies.add(stats(p));
		return true;
	}

	/** "sell <key> 0 <npc> <count>" sells for half the price; "sell <key> 2|4 .." stores in the warehouse. */
	static void sell(Purse p, String key, String how, int count, List<String> replies) {
		String[] it = item(key);
		int n = take(p.bag, key, how.equals("0") ? count : Integer.MAX_VALUE);
		if (it == null || n == 0) {
			replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4ef6\u7269\u54c1"));
		} else if (how.equals("0")) {
			p.money += Integer.parseInt(it[2]) / 2 * n;
			replies.add(goods(p, "1"));
			replies.add(GameServer.notice(2, "\u5356\u51fa" + it[0] + "x" + n));
		} else {
			add(p.store, key, n);
			replies.add(store(p));
		}
		replies.add(stats(p));
	}

	/** "sell <key> 3 <npc> <price> <count>" at the consignment counter (menu 88): a new lot of the role's. */
	static void consign(Purse p, String key, int price, int count, List<String> replies) {
		int n = price > 0 && count > 0 ? take(p.bag, key, count) : 0;
		if (n == 0) {
			replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4ef6\u7269\u54c1"));
		} else {
			p.stall.keySet().retainAll(p.bag.keySet());
			p.lots.put(key + "_" + ++lots, new int[]{price, n});
			replies.add(counter(p));
			replies.add(GameServer.notice(2, "\u5bc4\u5356" + key + "x" + n + " \u5355\u4ef7" + price)); // 寄卖 .. 单价
		}
	}

	/** "shop 82 buy <lot> <count>" in the consignment market: the price goes to the lot's seller. */
	static boolean buyLot(Purse p, String label, int count, Collection<GameServer.Role> players, List<String> replies) {
		Purse seller = null;
		for (GameServer.Role r : players) {
			seller = purse(r).lots.containsKey(label) ? purse(r) : seller;
		}
		int[] lot = seller == null ? null : seller.lots.get(label);
		int n = lot == null ? 0 : Math.max(0, Math.min(count, lot[1]));
		if (n == 0) {
			replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4ef6\u5546\u54c1"));
		} else if (lot[0] * n > p.money) {
			replies.add(GameServer.notice(2, "\u94f6\u4e24\u4e0d\u8db3\uff0c\u9700\u8981" + lot[0] * n));
		} else {
			p.money -= lot[0] * n;
			seller.money += lot[0] * n;
			lot[1] -= n;
			seller.lots.values().removeIf(l -> l[1] <= 0);
			add(p.bag, item(label)[0], n);
			replies.add(market(p, players));
			replies.add(GameServer.notice(2, "\u4e70\u5165" + item(label)[0] + "x" + n));
		}
		replies.add(stats(p));
		return true;
	}

	/** "buy <key>" from the stall of the player whose goods were listed last: the price goes to the seller. */
	static void stallBuy(Purse p, String key, List<String> replies) {
		Purse seller = p.seller;
		Integer price = seller == null ? null : seller.stall.get(key);
		if (price == null || !seller.bag.containsKey(key)) {
			replies.add(GameServer.notice(2, "\u6ca1\u6709\u8fd9\u4ef6\u5546\u54c1"));
		} else if (price > p.money) {
			replies.add(GameServer.notice(2, "\u94f6\u4e24\u4e0d\u8db3\uff0c\u9700\u8981" + price));
		} else {
			p.money -= price;
			seller.money += price;
			add(p.bag, key, take(seller.bag, key, 1));
			if (!seller.bag.containsKey(key)) {
				seller.stall.remove(key);
			}
			replies.add(bag(p, null));
			replies.add(GameServer.notice(2, "\u4e70\u5165" + key));
		}
		replies.add(stats(p));
	}

	static int take(Map<String, Integer> items, String key, int n) {
		Integer have = items.get(key);
		if (have == null) {
			return 0;
		}
		n = Math.min(n, have);
		if (have - n > 0) {
			items.put(key, have - n);
		} else {
			items.remove(key);
		}
		return n;
	}

	static void add(Map<String, Integer> items, String key, int n) {
		if (n > 0) {
			items.merge(key, n, Integer::sum);
		}
	}

	/** Kind 6 list L: each item's key, its tile type with the count above bit 7, its text. */
	static String list(int l, Map<String, Integer> items) {
		return list(l, items, Collections.emptyMap());
	}

	/** The same, each item's text with its record (强化+n, 镶嵌 the gems). */
	static String list(int l, Map<String, Integer> items, Map<String, Forge> forged) {
		StringBuilder sb = new StringBuilder("C=6=L=").append(l);
		for (Map.Entry<String, Integer> e : items.entrySet()) {
			String[] it = item(e.getKey());
			sb.append("=K=").append(it[5]).append("=V=").append(Integer.parseInt(it[1]) | Math.min(e.getValue(), 127) << 7)
					.append("=T=").append(it[4]).append(mark(forged.get(e.getKey())));
		}
		return sb.toString();
	}

	/** An item's record as its text shows it: " 强化+n 镶嵌<the gems>", "" none. */
	static String mark(Forge f) {
		return f == null ? "" : " \u5f3a\u5316+" + f.level + (f.gems.isEmpty() ? "" : " \u9576\u5d4c" + String.join("", f.gems));
	}

	/** The bag (list 0); menu opens that menu (16 the bag), "" none, null none. */
	static String bag(Purse p, String menu) {
		return list(0, p.bag, p.forged) + (menu == null || menu.isEmpty() ? "" : "=O=" + menu);
	}

	/** The bag with the goods as the shop's panel titles (H) and their tooltips (D), opening menu code m (the mall's 80-84: a page). */
	static String goods(Purse p, String m) {
		List<String[]> rows = new ArrayList<>();
		for (String g : GOODS) {
			String[] it = item(g);
			rows.add(new String[]{g, it[4] + " \u4ef7\u683c" + it[2], it[1]});
		}
		return shelf(p, m.equals("1") ? rows : page(p, rows), m);
	}

	/** The consignment market (menu 82): a page of every role's lots of the kind asked for. */
	static String market(Purse p, Collection<GameServer.Role> players) {
		List<String[]> rows = new ArrayList<>();
		for (GameServer.Role r : players) {
			for (Map.Entry<String, int[]> e : purse(r).lots.entrySet()) {
				String[] it = item(e.getKey());
				if (kind(it) == p.kind) {
					rows.add(new String[]{e.getKey(), it[0] + " \u4ef7\u683c" + e.getValue()[0] + " x" + e.getValue()[1] + " " + r.name, it[1]});
				}
			}
		}
		return shelf(p, page(p, rows), "82");
	}

	/** The consignment counter (menu 88): the role's own lots, to take back (回收), above the bag (寄卖). */
	static String counter(Purse p) {
		List<String[]> rows = new ArrayList<>();
		for (Map.Entry<String, int[]> e : p.lots.entrySet()) {
			rows.add(new String[]{e.getKey(), item(e.getKey())[0] + " \u5355\u4ef7" + e.getValue()[0] + " x" + e.getValue()[1],
					String.valueOf(Integer.parseInt(item(e.getKey())[1]) | Math.min(e.getValue()[1], 127) << 7)});
		}
		return shelf(p, rows, "88");
	}

	/** The page p.page (kept within the pages there are) of PAGE rows. */
	static List<String[]> page(Purse p, List<String[]> rows) {
		p.page = Math.max(0, Math.min(p.page, (rows.size() - 1) / PAGE));
		return rows.subList(Math.min(rows.size(), p.page * PAGE), Math.min(rows.size(), p.page * PAGE + PAGE));
	}

	/** The bag with rows (title, tooltip, type) as the panel's titles (H), tooltips (D) and types (G), opening menu m. */
	static String shelf(Purse p, List<String[]> rows, String m) {
		StringBuilder sb = new StringBuilder(bag(p, null));
		StringBuilder types = new StringBuilder();
		for (String[] r : rows) {
			sb.append("=H=").append(r[0]).append("=D=").append(r[1]);
			types.append(types.length() > 0 ? "_" : "").append(r[2]);
		}
		return sb.append(rows.isEmpty() ? "=H=\u7a7a=G=0" : "=G=" + types).append("=O=").append(m).toString();
	}

	/** The system menu's shops (agent 0-7): 武器 0 (slot 0), 防具 1 (slots 1-5), 饰品 2 (7-8), 药品 3 (consumables), 其他 6; 道具, 材料 and 元宝 none here. */
	static int kind(String[] it) {
		int slot = Integer.parseInt(it[3]);
		return slot == 0 ? 0 : slot > 0 && slot < 6 ? 1 : slot == 7 || slot == 8 ? 2 : Integer.parseInt(it[1]) > 35 ? 3 : 6;
	}

	/** The bag with the warehouse's items as the panel titles of menu 2 (take out). */
	static String store(Purse p) {
		StringBuilder sb = new StringBuilder(bag(p, null));
		StringBuilder types = new StringBuilder();
		for (Map.Entry<String, Integer> e : p.store.entrySet()) {
			sb.append("=H=").append(e.getKey()).append("=D=").append(item(e.getKey())[4]).append(" x").append(e.getValue());
			types.append(types.length() > 0 ? "_" : "").append(Integer.parseInt(item(e.getKey())[1]) | Math.min(e.getValue(), 127) << 7);
		}
		if (p.store.isEmpty()) {
			sb.append("=H=\u7a7a=G=0");
		}
		return sb.append(types.length() > 0 ? "=G=" + types : "").append("=O=2").toString();
	}

	/** Kind 6 list 3: the worn items by slot (I their keys). */
	static String worn(Purse p) {
		StringBuilder sb = new StringBuilder("C=6=L=3");
		for (int i = 0; i < p.worn.length; i++) {
			if (p.worn[i] != null) {
				String[] it = item(p.worn[i]);
				sb.append("=K=").append(i).append("=V=").append(it[1]).append("=T=").append(it[4]).append("=I=").append(it[5]);
			}
		}
		return sb.toString();
	}

	/** Kind 10 with the money and points only: C copper, O gold, B ingots, E the bank's, P skill points, Q strength_agility_wisdom_potential. */
	static String stats(Purse p) {
		return "C=10=C=" + p.money + "=O=" + p.gold + "=B=" + p.ingots + "=W=" + p.banked + "=P=" + p.skillPoints + "=Q=" + p.stats[0] + "_" + p.stats[1] + "_" + p.stats[2] + "_" + p.potential;
	}

	/** Kinds 3's and 10's S: Combat's skill with the role's level of it (0: not learned) and its text; with keys kind 3's K, the saved slots. */
	static String skills(Purse p, boolean keys) {
		return Combat.SKILLS + "|" + p.skillLevel + "|" + SKILL_TEXT + (keys ? "=K=" + (p.keys == null ? Combat.KEYS : p.keys.replace('|', '_')) : "");
	}
}
