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
}
