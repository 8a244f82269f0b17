// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/UserManage.asmx: users and sessions.
package backend;

import java.util.Map;

public final class UserManage {
	private final StandInServer server;

	public UserManage(StandInServer server) {
		this.server = server;
	}

	/**
	 * Params userName, password, version and optionally imei and msgerrinfo. A wrong user or
	 * password gives "001". OK: [1] the session token (JSON with "userid"), [2]
	 * customsalesRecevieTime, [3] agentersalespointRecevieTime, [4] showcontractphone, [5]
	 * usertype, [6] hystring, [7] the menu privileges, [8] enablebacknoexistssn, [9]
	 * QueryIsWithClosedDealer, [10] lastServicePushPort, [11] passwordexpired ("1" = expired), [12]
	 * agent mode, [13] attendanceNeedImage, [14] region.
	 */
	public Reply Login(Call call) {
		Data data = call.data();
		Map<String, String> user = data.find("user", "id", call.param("userName"));
		if (user == null || !user.get("password").equals(call.param("password")))
			throw Reply.failure("001", "Wrong user name or password.");
		return Reply.ok(server.issueToken(user.get("id")),
				data.setting("customsalesRecevieTime"),
				data.setting("agentersalespointRecevieTime"),
				data.setting("showcontractphone"),
				user.get("usertype"),
				data.setting("hystring"),
				user.get("privileges"),
				data.setting("enablebacknoexistssn"),
				data.setting("QueryIsWithClosedDealer"),
				data.setting("lastServicePushPort"),
				user.get("passwordexpired"),
				user.get("agent"),
				data.setting("attendanceNeedImage"),
				data.setting("region"));
	}

	/**
	 * Params serviceToken, oldPassword, password. A wrong old password gives "003". OK: [1] the
	 * confirmation; the new password holds from the next Login, and an expired one is renewed.
	 */
	public Reply ChangePassword(Call call) {
		String userId = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> user = data.find("user", "id", userId);
			if (!user.get("password").equals(call.param("oldPassword")))
				throw Reply.failure("003", "The old password of " + userId + " is wrong.");
			user.put("password", call.param("password"));
			user.put("passwordexpired", "0");
			return Reply.ok("Password of " + user.get("name") + " changed.");
		}
	}

	/**
	 * Params serviceToken, phoneNum: the user's own phone number (table userphone). Not a number
	 * gives "003". OK: [1] the confirmation, or that the number is already the one on record.
	 */
	public Reply modifyEmploeePhoneNumber(Call call) {
		String userId = call.userId();
		String number = call.param("phoneNum", "");
		if (!number.matches("\\+?[0-9]{5,20}"))
			throw Reply.failure("003", "Not a phone number: " + number);
		Data data = call.data();
		synchronized (data) {
			Map<String, String> phone = data.find("userphone", "user", userId);
			if (phone == null) {
				phone = new java.util.LinkedHashMap<String, String>();
				phone.put("user", userId);
				phone.put("phone", "");
				phone.put("imei", "");
				data.rows("userphone").add(phone);
			}
			if (phone.get("phone").equals(number))
				return Reply.ok("Phone number of " + data.find("user", "id", userId).get("name") + " is already " + number + ".");
			phone.put("phone", number);
			return Reply.ok("Phone number of " + data.find("user", "id", userId).get("name") + " set to " + number + ".");
		}
	}
}
