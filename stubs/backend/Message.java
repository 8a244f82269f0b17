// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/Message.asmx: messages and the figures pushed to the staff.
package backend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class Message {
	public Message(StandInServer server) {
	}

	// ---- sales volume and sales point scores ----

	/**
	 * Param serviceToken. OK: [1] the sales volume of the user's latest daily store reports (table
	 * storedaily): the day, then a line per dealer with its sales total and wares.
	 */
	public Reply GetCustomSalesVolumeInfo(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			String day = "";
			for (Map<String, String> r : data.rows("storedaily")) {
				if (r.get("user").equals(user) && r.get("date").compareTo(day) > 0)
					day = r.get("date");
			}
			if (day.isEmpty())
				return Reply.ok("No sales volume reported yet.");
			StringBuilder text = new StringBuilder("Sales volume of ").append(day).append(':');
			for (Map<String, String> r : data.rows("storedaily")) {
				if (!r.get("user").equals(user) || !r.get("date").equals(day))
					continue;
				Map<String, String> dealer = data.find("dealer", "code", r.get("dealercode"));
				text.append('\n').append(dealer == null ? r.get("dealercode") : dealer.get("name")).append(": ")
						.append(r.get("total").isEmpty() ? "-" : r.get("total"));
				if (!r.get("waressales").isEmpty())
					text.append(" (").append(r.get("waressales").replaceAll(";$", "").replace(",", " ").replace(";", ", ")).append(')');
			}
			return Reply.ok(text.toString());
		}
	}

	/** Param serviceToken. OK: [1..] the system scores of the sales points on their latest day (table agentpointscore), a line each. */
	public Reply GetCustomAgenterSalespointInfo(Call call) {
		return pointScores(call, "system");
	}

	/** As GetCustomAgenterSalespointInfo, with the scores from electronic warranty cards. */
	public Reply GetCustomElectricPointInfo(Call call) {
		return pointScores(call, "electric");
	}

	/**
	 * Params dealerassessgroupid and agenterpointmobiles (the group's id and code, table
	 * assessgroup). OK: [1] the wares of the group's sales points (table agentpoint), each followed by ",".
	 */
	public Reply GetAgenterpointWaresName(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> group = group(data, call.param("dealerassessgroupid"));
			if (!group.get("code").equals(call.param("agenterpointmobiles")))
				throw Reply.failure("003", "Unknown assessment group " + call.param("agenterpointmobiles") + ".");
			List<String> wares = new ArrayList<String>();
			for (Map<String, String> p : data.rows("agentpoint")) {
				if (p.get("groupid").equals(group.get("id")) && !wares.contains(p.get("ware")))
					wares.add(p.get("ware"));
			}
			StringBuilder names = new StringBuilder();
			for (String w : wares)
				names.append(w).append(',');
			return Reply.ok(names.toString());
		}
	}

	/**
	 * Scores of a group's sales points for a ware (tables agentpoint, agentpointscore). Params
	 * reportDate ("yyyy-MM-dd"), scoreDatasource ("system" or "electric"), scoreKind ("sales" or
	 * "money"), dealerassessgroupid, waresname. OK: [1] the table's title, [2..] "point||day||month
	 * to the day||month target||completion".
	 */
	public Reply GetCustomAgentpointInfo(Call call) {
		call.userId();
		String date = call.param("reportDate", "");
		String source = call.param("scoreDatasource", "");
		String kind = call.param("scoreKind", "");
		String ware = call.param("waresname", "");
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || !(source.equals("system") || source.equals("electric"))
				|| !(kind.equals("sales") || kind.equals("money")))
			throw Reply.failure("003", "Choose the date, the data source and the kind.");
		Data data = call.data();
		synchronized (data) {
			Map<String, String> group = group(data, call.param("dealerassessgroupid"));
			Reply reply = Reply.ok(group.get("name") + " - " + ware + " - " + date + " (" + source + ", " + kind + ")");
			for (Map<String, String> p : data.rows("agentpoint")) {
				if (!p.get("groupid").equals(group.get("id")) || !p.get("ware").equals(ware))
					continue;
				long day = 0;
				long month = 0;
				for (Map<String, String> s : data.rows("agentpointscore")) {
					if (!s.get("point").equals(p.get("point")) || !s.get("ware").equals(ware) || !s.get("source").equals(source)
							|| s.get("date").compareTo(date) > 0 || !s.get("date").startsWith(date.substring(0, 7)))
						continue;
					long value = Long.parseLong(s.get(kind));
					month += value;
					if (s.get("date").equals(date))
						day += value;
				}
				long target = Long.parseLong(p.get(kind + "target"));
				reply.add(p.get("point") + "||" + day + "||" + month + "||" + target + "||"
						+ (target == 0 ? "-" : month * 100 / target + "%"));
			}
			return reply;
		}
	}

	private static Map<String, String> group(Data data, String id) {
		Map<String, String> group = data.find("assessgroup", "id", id);
		if (group == null)
			throw Reply.failure("003", "Unknown assessment group " + id + ".");
		return group;
	}

	private static Reply pointScores(Call call, String source) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String day = "";
			for (Map<String, String> s : data.rows("agentpointscore")) {
				if (s.get("source").equals(source) && s.get("date").compareTo(day) > 0)
					day = s.get("date");
			}
			Reply reply = Reply.ok();
			if (day.isEmpty())
				return reply.add("No scores yet.");
			reply.add("Scores of " + day + ":");
			for (Map<String, String> s : data.rows("agentpointscore")) {
				if (s.get("source").equals(source) && s.get("date").equals(day))
					reply.add(s.get("point") + " - " + s.get("ware") + ": " + s.get("sales") + " sold, " + s.get("money"));
			}
			return reply;
		}
	}

	// ---- chat messages pushed to the phone (the message service) ----

	/**
	 * Param serviceToken. OK: [1..] the user's chat messages not yet confirmed (table chatmsg), in
	 * order, each "msgid|yxt|content|yxt|sendtime|yxt|senderid|yxt|ordernumber|yxt|sendername|yxt|senderavatar"
	 * encrypted as the app's DesCrypto decrypts it.
	 */
	public Reply GetNewMsgList(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Reply reply = Reply.ok();
			for (Map<String, String> m : chatMessages(data, user, Long.MAX_VALUE)) {
				if (m.get("confirmed").equals("0"))
					reply.add(encrypt(m.get("id") + "|yxt|" + m.get("content") + "|yxt|" + m.get("sendtime") + "|yxt|"
							+ m.get("senderid") + "|yxt|" + m.get("ordernumber") + "|yxt|" + m.get("sendername") + "|yxt|"
							+ m.get("senderavatar")));
			}
			return reply;
		}
	}

	/** Params serviceToken, msgId: the user has received that message and the ones before it. */
	public Reply ConfirmGetMessage(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> last = data.find("chatmsg", "id", call.param("msgId"));
			if (last == null || !last.get("to").equals(user))
				throw Reply.failure("003", "Unknown message " + call.param("msgId") + ".");
			for (Map<String, String> m : chatMessages(data, user, Long.parseLong(last.get("ordernumber"))))
				m.put("confirmed", "1");
			return Reply.ok();
		}
	}

	/** The user's chat messages up to the order number, in order. */
	private static List<Map<String, String>> chatMessages(Data data, String user, long upTo) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : data.rows("chatmsg")) {
			if (m.get("to").equals(user) && Long.parseLong(m.get("ordernumber")) <= upTo)
				list.add(m);
		}
		Collections.sort(list, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Long.compare(Long.parseLong(a.get("ordernumber")), Long.parseLong(b.get("ordernumber")));
			}
		});
		return list;
	}

	/**
	 * The protocol's encoding of a chat message: DES/CBC/PKCS5 with the app's key (read from its
	 * DesCrypto class) as key and IV, written as hex.
	 */
	private static String encrypt(String text) {
		try {
			Field field = Class.forName("com.zalterix.managesystem2.client.util.DesCrypto").getDeclaredField("key");
			field.setAccessible(true);
			byte[] key = ((String) field.get(null)).getBytes("UTF-8");
			Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
			des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(key));
			StringBuilder hex = new StringBuilder();
			for (byte b : des.doFinal(text.getBytes("UTF-8")))
				hex.append(String.format("%02X", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException("cannot encrypt as the app's DesCrypto does", e);
		}
	}

	// ---- group messages ----

	/** Param serviceToken. OK: [1..] "id,title" of the group messages the user has not opened yet (table groupmsg). */
	public Reply GetUnreadMessageList(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Reply reply = Reply.ok();
			for (Map<String, String> m : data.rows("groupmsg")) {
				if (m.get("to").equals(user) && m.get("read").equals("0"))
					reply.add(m.get("id") + "," + m.get("title"));
			}
			return reply;
		}
	}

	/** Params serviceToken, messageid. Marks the message read. OK: [1] title, [2] content, [3] the sender's name. */
	public Reply GetMessage(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> m = data.find("groupmsg", "id", call.param("messageid"));
			if (m == null || !m.get("to").equals(user))
				throw Reply.failure("003", "Unknown message " + call.param("messageid") + ".");
			m.put("read", "1");
			Map<String, String> sender = data.find("user", "id", m.get("from"));
			return Reply.ok(m.get("title"), m.get("content"), sender == null ? m.get("from") : sender.get("name"));
		}
	}

	/** Param serviceToken. OK: [1..] "id,name" of the message groups (table msggroup). */
	public Reply GetMessageGroup(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Reply reply = Reply.ok();
			for (Map<String, String> g : data.rows("msggroup"))
				reply.add(g.get("id") + "," + g.get("name"));
			return reply;
		}
	}

	/**
	 * Params serviceToken, groupMessageList (group ids, comma-separated), title, content. Sends the
	 * message to every member of the groups (a row each in groupmsg). OK: [1] what was sent.
	 */
	public Reply SendMessage(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			List<String> to = new ArrayList<String>();
			for (String id : call.param("groupMessageList", "").split(",")) {
				Map<String, String> group = data.find("msggroup", "id", id);
				if (group == null)
					throw Reply.failure("003", "Unknown message group " + id + ".");
				for (String member : group.get("members").split(",")) {
					if (!to.contains(member))
						to.add(member);
				}
			}
			List<Map<String, String>> rows = data.rows("groupmsg");
			for (String member : to) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("id", String.valueOf(rows.size() + 1));
				m.put("to", member);
				m.put("from", user);
				m.put("title", call.param("title", ""));
				m.put("content", call.param("content", ""));
				m.put("read", "0");
				rows.add(m);
			}
			return Reply.ok("Message sent to " + to.size() + " people.");
		}
	}

	// ---- notices ----

	/** Param serviceToken. OK: [1..] "id,title" of the notices the user has not confirmed, newest first (table notice). */
	public Reply getNoticeList(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Reply reply = Reply.ok();
			for (int i = data.rows("notice").size() - 1; i >= 0; i--) {
				Map<String, String> n = data.rows("notice").get(i);
				Map<String, String> read = noticeRead(data, n.get("id"), user);
				if (read == null || !read.get("confirmed").equals("1"))
					reply.add(n.get("id") + "," + n.get("title"));
			}
			return reply;
		}
	}

	/** Param serviceToken. OK: [1..] "id,title" of the notices the user has opened, newest first. */
	public Reply getHistoryNoticeList(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Reply reply = Reply.ok();
			for (int i = data.rows("notice").size() - 1; i >= 0; i--) {
				Map<String, String> n = data.rows("notice").get(i);
				if (noticeRead(data, n.get("id"), user) != null)
					reply.add(n.get("id") + "," + n.get("title"));
			}
			return reply;
		}
	}

	/**
	 * Params serviceToken, noticeid, forhistory (optional). Notes that the user has opened it. OK:
	 * [1] title, [2] content (HTML), [3] "1" when the notice asks for a receipt the user has not given.
	 */
	public Reply getNotice(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> n = notice(data, call.param("noticeid"));
			Map<String, String> read = noticeRead(data, n.get("id"), user);
			if (read == null) {
				read = new LinkedHashMap<String, String>();
				read.put("notice", n.get("id"));
				read.put("user", user);
				read.put("confirmed", "0");
				data.rows("noticeread").add(read);
			}
			return Reply.ok(n.get("title"), n.get("content"),
					n.get("needreceipt").equals("1") && read.get("confirmed").equals("0") ? "1" : "0");
		}
	}

	/** Params serviceToken, noticeid: the user's receipt of the notice. OK: [1] the confirmation. */
	public Reply confirmNotice(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> n = notice(data, call.param("noticeid"));
			Map<String, String> read = noticeRead(data, n.get("id"), user);
			if (read == null)
				throw Reply.failure("003", "Open the notice before confirming it.");
			read.put("confirmed", "1");
			return Reply.ok("Receipt of \"" + n.get("title") + "\" confirmed.");
		}
	}

	private static Map<String, String> notice(Data data, String id) {
		Map<String, String> n = data.find("notice", "id", id);
		if (n == null)
			throw Reply.failure("003", "Unknown notice " + id + ".");
		return n;
	}

	private static Map<String, String> noticeRead(Data data, String notice, String user) {
		for (Map<String, String> r : data.rows("noticeread")) {
			if (r.get("notice").equals(notice) && r.get("user").equals(user))
				return r;
		}
		return null;
	}

	// ---- counts for the reminders (the app's NotificationService) ----

	/** Param userid. OK: [1] the number of lines GetCustomSalesVolumeInfo shows the user (store reports of the latest day). */
	public Reply GetCustomSalesVolumeInfoCount(Call call) {
		String user = reminderUser(call);
		Data data = call.data();
		synchronized (data) {
			String day = "";
			int count = 0;
			for (Map<String, String> r : data.rows("storedaily")) {
				if (!r.get("user").equals(user))
					continue;
				if (r.get("date").compareTo(day) > 0) {
					day = r.get("date");
					count = 0;
				}
				if (r.get("date").equals(day))
					count++;
			}
			return Reply.ok(String.valueOf(count));
		}
	}

	/** Param userid. OK: [1] the number of score lines GetCustomAgenterSalespointInfo shows (system scores of the latest day). */
	public Reply GetCustomAgenterSalespointInfoCount(Call call) {
		reminderUser(call);
		Data data = call.data();
		synchronized (data) {
			String day = "";
			int count = 0;
			for (Map<String, String> s : data.rows("agentpointscore")) {
				if (!s.get("source").equals("system"))
					continue;
				if (s.get("date").compareTo(day) > 0) {
					day = s.get("date");
					count = 0;
				}
				if (s.get("date").equals(day))
					count++;
			}
			return Reply.ok(String.valueOf(count));
		}
	}

	/** The reminders ask with the user's id (param userid), not a token. */
	private static String reminderUser(Call call) {
		if (call.data().find("user", "id", call.param("userid")) == null)
			throw Reply.failure("003", "Unknown user " + call.param("userid") + ".");
		return call.param("userid");
	}

	/** Param serviceToken. OK: [1..] "id,title" of the online tests (table survey) the user has not taken (table surveytaken). */
	public Reply getUnSurveyList(Call call) {
		String user = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> s : data.rows("survey")) {
				boolean taken = false;
				for (Map<String, String> t : data.rows("surveytaken"))
					taken |= t.get("survey").equals(s.get("id")) && t.get("user").equals(user);
				if (!taken)
					reply.add(s.get("id") + "," + s.get("title"));
			}
		}
		return reply;
	}
}
