// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/DealerMaintenanceService.asmx: the staff's maintenance reports on dealers (table maintenance).
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class DealerMaintenanceService {
	public DealerMaintenanceService(StandInServer server) {
	}

	/** A maintenance report on a dealer, dated today. Params dealerCode, upcontent. OK. */
	public Reply MaintenanceUp(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> dealer = data.find("dealer", "code", call.param("dealerCode"));
			if (dealer == null)
				throw Reply.failure("003", "Unknown dealer " + call.param("dealerCode") + ".");
			if (call.param("upcontent", "").trim().isEmpty())
				throw Reply.failure("003", "Write what was maintained.");
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("dealercode", dealer.get("code"));
			row.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
			row.put("user", user);
			row.put("content", call.param("upcontent").trim());
			data.rows("maintenance").add(row);
			return Reply.ok();
		}
	}

	/**
	 * A dealer's maintenance reports. Params dealercode, querytime (the start of the date: a day
	 * "yyyy-MM-dd", a month "yyyy-MM", a year; "" = all). OK: [1..] "date user: content", or no rows.
	 */
	public Reply GetDealerMaintenance(Call call) {
		call.userId();
		String time = call.param("querytime", "").trim();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> m : call.data().rows("maintenance")) {
				if (m.get("dealercode").equals(call.param("dealercode")) && m.get("date").startsWith(time)) {
					Map<String, String> user = call.data().find("user", "id", m.get("user"));
					reply.add(m.get("date") + " " + (user == null ? m.get("user") : user.get("name")) + ": " + m.get("content"));
				}
			}
		}
		return reply;
	}
}
