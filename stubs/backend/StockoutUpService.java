// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/StockoutUpService.asmx: the staff's out-of-stock reports on dealers (table stockout).
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class StockoutUpService {
	public StockoutUpService(StandInServer server) {
	}

	/** Param serviceToken. OK: [1..] "name,code" of the wares (table wares). */
	public Reply GetWaresinfoList(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> w : call.data().rows("wares"))
				reply.add(w.get("name") + "," + w.get("id"));
		}
		return reply;
	}

	/**
	 * The wares out of stock at a dealer today. Params dealerCode, waresoutInfo ("code|count||" per
	 * ware). OK: [1] the number of wares reported.
	 */
	public Reply StockoutInfoUp(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> dealer = data.find("dealer", "code", call.param("dealerCode"));
			if (dealer == null)
				throw Reply.failure("003", "Unknown dealer " + call.param("dealerCode") + ".");
			String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			int count = 0;
			for (String entry : call.param("waresoutInfo", "").split("\\|\\|")) {
				if (entry.isEmpty())
					continue;
				String[] f = entry.split("\\|", -1);
				Map<String, String> ware = data.find("wares", "id", f[0]);
				if (ware == null || f.length != 2 || !f[1].matches("\\d{1,9}"))
					throw Reply.failure("003", "Wrong out-of-stock line " + entry + ".");
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("dealercode", dealer.get("code"));
				row.put("date", date);
				row.put("user", user);
				row.put("ware", ware.get("name"));
				row.put("count", f[1]);
				data.rows("stockout").add(row);
				count++;
			}
			if (count == 0)
				throw Reply.failure("003", "Add the wares that are out of stock.");
			return Reply.ok(String.valueOf(count));
		}
	}

	/**
	 * A dealer's out-of-stock reports. Params dealercode, querytime (the start of the date: a day, a
	 * month, a year; "" = all). OK: [1..] "date ware: count", or no rows.
	 */
	public Reply GetStockoutList(Call call) {
		call.userId();
		String time = call.param("querytime", "").trim();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> s : call.data().rows("stockout")) {
				if (s.get("dealercode").equals(call.param("dealercode")) && s.get("date").startsWith(time))
					reply.add(s.get("date") + " " + s.get("ware") + ": " + s.get("count"));
			}
		}
		return reply;
	}
}
