// Stand-in for the game server's settings, notices, recharge and leaving (part of the GameServer
// stand-in, not the real server). Billing is not rebuilt: every payment is answered as unpaid.
// Answers are computed from what the client sent, with CommandHandler's message kinds only.
package gameserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Notices {
	/** Per player id: allow team, allow friends (1 on, 0 off), ai mode, refused payments. */
	private static final Map<String, int[]> STATE = new HashMap<>();
	/** paymoney's row: 0 and 3 ingots (元宝), 1 gold (金币); the amounts offered. */
	static final int[] AMOUNTS = {10, 30, 50};

	private Notices() {
	}

	/**
	 * ai, switchTeam, switchFriends, paymoney, pay_cz, ack and quit, each "<word> <pid> <args>".
	 * ai gets a queued notice (kind 8, Y=3, timed: state 18); the switches a scrolling line with
	 * the server's new setting; paymoney the amounts as a dialog whose options open form 5
	 * ("pay_sz..."), or for row 2 the payment record; pay_cz the refusal in a text box; ack a
	 * warning box with what was sent; quit takes the role out of the world and lists the account's
	 * roles again (a guest, who has none, is sent back with a notice).
	 */
	static void answer(GameServer server, GameServer.Role role, String[] t, List<String> replies) {
		int[] s = STATE.computeIfAbsent(role.pid, k -> new int[]{1, 1, 0, 0});
		switch (t[0]) {
			case "ai":
				s[2] = Integer.parseInt(t[2]);
				replies.add(GameServer.notice(3, "\u8bbe\u7f6e\u5df2\u751f\u6548\uff1aai " + s[2]) + "=A=0");
				break;
			case "switchTeam":
			case "switchFriends":
				int k = t[0].equals("switchTeam") ? 0 : 1;
				s[k] = 1 - s[k];
				replies.add(GameServer.notice(0, (k == 0 ? "\u5141\u8bb8\u7ec4\u961f\uff1a" : "\u5141\u8bb8\u6dfb\u52a0\u597d\u53cb\uff1a")
						+ (s[k] == 1 ? "\u5f00" : "\u5173")));
				break;
			case "paymoney":
				int row = Integer.parseInt(t[2]);
				if (row == 2) {
					replies.add(GameServer.notice(4, "\u5145\u503c\u67e5\u8be2\uff1a\u5df2\u5230\u8d26 0 \u7b14\uff0c\u672a\u652f\u4ed8 " + s[3] + " \u7b14"));
					break;
				}
				String what = row == 1 ? "\u91d1\u5e01" : "\u5143\u5b9d";
				StringBuilder sb = new StringBuilder("C=5=T=\u5145\u503c" + what + "=G=\u8bf7\u9009\u62e9\u5145\u503c\u91d1\u989d");
				for (int amount : AMOUNTS) {
					sb.append("=O=\uffe5").append(amount).append("\u5143|pay_sz_").append(row).append('_').append(amount);
				}
				replies.add(sb.toString());
				break;
			case "pay_cz":
				// "pay_cz <pid> 0 <pay_sz_row_amount> <card number> <card password>": never paid.
				s[3]++;
				String[] key = t[3].split("_");
				replies.add(GameServer.notice(4, "\u5145\u503c\u672a\u6210\u529f\uff1a\u5361\u53f7" + GameServer.clean(t.length > 4 ? t[4] : "")
						+ "\u7684" + GameServer.clean(key[key.length - 1]) + "\u5143\u672a\u652f\u4ed8\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5"));
				break;
			case "ack":
				replies.add(GameServer.notice(2, "\u5df2\u6536\u5230\uff1a" + GameServer.clean(String.join(" ", java.util.Arrays.copyOfRange(t, 4, t.length)))));
				break;
			case "quit":
				role.inWorld = false;
				replies.add(role.account.equals("*") ? "C=1=E=\u5df2\u9000\u51fa\u6e38\u620f" : server.roleList(role.account));
				break;
			default:
				break;
		}
	}
}
