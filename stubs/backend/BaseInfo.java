// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/BaseInfo.asmx: master data (dealers).
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class BaseInfo {
	public BaseInfo(StandInServer server) {
	}

	/** Param serviceToken. OK: [1] the list's time, then every dealer as "id,code,name,type,isclosed,isentitydealer". */
	public Reply GetDealerlistForCache(Call call) {
		return dealerList(call, true);
	}

	/** As GetDealerlistForCache, without the dealers that are stores. */
	public Reply GetDealerlistNoContainIsStoreForCache(Call call) {
		return dealerList(call, false);
	}

	private static Reply dealerList(Call call, boolean withStores) {
		call.userId();
		Reply reply = Reply.ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		synchronized (call.data()) {
			for (Map<String, String> d : call.data().rows("dealer")) {
				if (!withStores && "1".equals(d.get("isstore")))
					continue;
				reply.add(d.get("id") + "," + d.get("code") + "," + d.get("name") + "," + d.get("type") + ","
						+ d.get("isclosed") + "," + d.get("isentitydealer"));
			}
		}
		return reply;
	}

	/** Params serviceToken, dealerid. OK: [1..] "id,name" of the dealer's warehouses (table warehouse). */
	public Reply GetWarehouseinfoByDealerid(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> w : call.data().rows("warehouse")) {
				if (w.get("dealerid").equals(call.param("dealerid")))
					reply.add(w.get("id") + "," + w.get("name"));
			}
		}
		return reply;
	}
}
