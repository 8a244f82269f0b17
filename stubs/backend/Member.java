// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/Member.asmx: store members and their card points (tables member, memberorder, membersale;
// sold serial numbers from table sale). A sale earns one point per 10 of its money.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Member {
	public Member(StandInServer server) {
	}

	/**
	 * Param phone. OK: [1] the member code of the phone number, "nophone" when no member has it, ""
	 * when it is no phone number (11 digits).
	 */
	public Reply GetMembercodeByPhone(Call call) {
		call.userId();
		String phone = call.param("phone", "").trim();
		if (!phone.matches("\\d{11}"))
			return Reply.ok("");
		synchronized (call.data()) {
			Map<String, String> member = call.data().find("member", "phone", phone);
			return Reply.ok(member == null ? "nophone" : member.get("code"));
		}
	}

	/**
	 * Points for a sale known to the system. Params membercode, code, type ("sn": a sold serial
	 * number, table sale; "order": an order number, table memberorder). OK: [1] "finish", [2..] the
	 * lines of the result; or [1] "money", [2] the ware of the serial number ("" if unknown), [3] why
	 * the sale's money has to be entered.
	 */
	public Reply IntegralForSale(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> member = member(data, call.param("membercode"));
			String code = call.param("code", "").trim();
			if (code.isEmpty())
				throw Reply.failure("003", "Enter the serial number or the order number.");
			credited(data, code);
			String ware;
			String money;
			if ("order".equals(call.param("type"))) {
				Map<String, String> order = data.find("memberorder", "code", code);
				if (order == null)
					throw Reply.failure("003", "Unknown order " + code + ".");
				ware = order.get("ware");
				money = order.get("money");
			} else {
				Map<String, String> sale = data.find("sale", "sn", code);
				if (sale == null) {
					Map<String, String> stock = data.find("stock", "sn", code);
					return Reply.ok("money", stock == null ? "" : stock.get("wares"), "Serial number " + code + " is not recorded as sold.");
				}
				ware = sale.get("wares");
				money = data.find("wares", "name", ware).get("price");
			}
			Reply reply = Reply.ok("finish");
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			for (String line : credit(data, member, code, call.param("type"), ware, money, "", today))
				reply.add(line);
			return reply;
		}
	}

	/**
	 * Points for a sale whose money the staff enter. Params membercode, sn, dealercode, warename,
	 * money, retailDate. OK: [1..] the lines of the result.
	 */
	public Reply IntegralForSaleSn(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> member = member(data, call.param("membercode"));
			String sn = call.param("sn", "").trim();
			credited(data, sn);
			if (data.find("wares", "name", call.param("warename")) == null)
				throw Reply.failure("003", "Unknown ware " + call.param("warename") + ".");
			if (!call.param("money", "").matches("\\d{1,9}(\\.\\d{1,2})?"))
				throw Reply.failure("003", "Enter the money of the sale.");
			if (!call.param("retailDate", "").matches("\\d{4}-\\d{2}-\\d{2}"))
				throw Reply.failure("003", "Choose the day of the sale.");
			return Reply.ok(credit(data, member, sn, "sn", call.param("warename"), call.param("money"),
					call.param("dealercode", ""), call.param("retailDate")));
		}
	}

	private static Map<String, String> member(Data data, String code) {
		Map<String, String> member = data.find("member", "code", code);
		if (member == null)
			throw Reply.failure("003", "Unknown member " + code + ".");
		return member;
	}

	/** "003" when the code already earned points. */
	private static void credited(Data data, String code) {
		if (data.find("membersale", "code", code) != null)
			throw Reply.failure("003", "Points for " + code + " were already credited.");
	}

	/** Records the sale (table membersale), adds its points to the member and gives the result's lines. */
	private static String[] credit(Data data, Map<String, String> member, String code, String type, String ware,
			String money, String dealerCode, String date) {
		int points = (int) (Double.parseDouble(money) / 10);
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("membercode", member.get("code"));
		row.put("code", code);
		row.put("type", type);
		row.put("ware", ware);
		row.put("money", money);
		row.put("points", String.valueOf(points));
		row.put("date", date);
		row.put("dealercode", dealerCode);
		data.rows("membersale").add(row);
		member.put("points", String.valueOf(Integer.parseInt(member.get("points")) + points));
		return new String[] { "Member: " + member.get("name") + " (" + member.get("code") + ")",
				"Sale: " + code + " " + ware + " " + money, "Points added: " + points,
				"Total points: " + member.get("points") };
	}
}
