// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/OA.asmx: cost applications and their approval, the user's WeChat QR code and the IMEI
// of the phone bound to each user.
package backend;

import java.util.Map;

public final class OA {
	public OA(StandInServer server) {
	}

	/** Param serviceToken. OK: [1..] "id,date item amount status" of the user's cost applications (table costapply). */
	public Reply GetCostApplyForList(Call call) {
		String user = call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> a : call.data().rows("costapply")) {
				if (a.get("user").equals(user))
					reply.add(a.get("id") + "," + a.get("date") + " " + a.get("item") + " " + a.get("amount") + " " + a.get("status"));
			}
		}
		return reply;
	}

	/**
	 * Param serviceToken. OK: [1..] "approvalid,applyforid,applicant date item amount" of the
	 * approval steps waiting for the user (table costapproval, state "pending").
	 */
	public Reply GetApprovalCostApplyForList(Call call) {
		String user = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> s : data.rows("costapproval")) {
				if (!s.get("approver").equals(user) || !s.get("state").equals("pending"))
					continue;
				Map<String, String> a = data.find("costapply", "id", s.get("applyfor"));
				Map<String, String> applicant = data.find("user", "id", a.get("user"));
				reply.add(s.get("id") + "," + a.get("id") + "," + applicant.get("name") + " " + a.get("date") + " "
						+ a.get("item") + " " + a.get("amount"));
			}
		}
		return reply;
	}

	/**
	 * Param serviceToken. OK: [1] the path (under the server, without the leading "/") of the
	 * user's QR code picture (table wechatqr, the picture in table file); "003" when there is none.
	 */
	public Reply GetMyWechatQR(Call call) {
		String user = call.userId();
		Map<String, String> qr = call.data().find("wechatqr", "user", user);
		if (qr == null)
			throw Reply.failure("003", "No WeChat QR code for " + user + ".");
		return Reply.ok(qr.get("path").substring(1));
	}

	/**
	 * Param username: text found in a user's id or name, any case ("" finds all). OK: [1..]
	 * "userid,name,imei" (imei of table userphone, "" when no phone is bound).
	 */
	public Reply GetUserIMEIInfo(Call call) {
		call.userId();
		Data data = call.data();
		String text = call.param("username", "").toLowerCase();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> u : data.rows("user")) {
				if (!u.get("id").toLowerCase().contains(text) && !u.get("name").toLowerCase().contains(text))
					continue;
				Map<String, String> phone = data.find("userphone", "user", u.get("id"));
				reply.add(u.get("id") + "," + u.get("name") + "," + (phone == null ? "" : phone.get("imei")));
			}
		}
		return reply;
	}

	/** Param userid: unbinds the user's phone. OK: [1] "1" when an IMEI was cleared, "0" when none was bound. */
	public Reply ResetUserIMEIInfo(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> phone = data.find("userphone", "user", call.param("userid"));
			if (phone == null || phone.get("imei").isEmpty())
				return Reply.ok("0");
			phone.put("imei", "");
			return Reply.ok("1");
		}
	}
}
