// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/Report.asmx: reports.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Report {
	public Report(StandInServer server) {
	}

	/** Param serviceToken. OK: [1..] "id,name,code" of the dealer assessment groups (table assessgroup). */
	public Reply GetCustomDealerAssessGroupName(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> g : call.data().rows("assessgroup"))
				reply.add(g.get("id") + "," + g.get("name") + "," + g.get("code"));
		}
		return reply;
	}

	/**
	 * Retail sales of an assessment group's dealers by ware (table retailsale). Params
	 * dealerassessgroupid, reportDate ("yyyy-MM-dd"). OK: [1..] "ware||day||month||year": sold on the
	 * day, in its month and in its year up to the day, for each ware sold that year.
	 */
	public Reply GetWaresRetailReport(Call call) {
		call.userId();
		String date = call.param("reportDate", "");
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}"))
			throw Reply.failure("003", "Choose a date.");
		Data data = call.data();
		synchronized (data) {
			if (data.find("assessgroup", "id", call.param("dealerassessgroupid")) == null)
				throw Reply.failure("003", "Unknown assessment group " + call.param("dealerassessgroupid") + ".");
			Map<String, int[]> sums = new LinkedHashMap<String, int[]>();
			for (Map<String, String> w : data.rows("wares"))
				sums.put(w.get("name"), new int[3]);
			for (Map<String, String> s : data.rows("retailsale")) {
				String day = s.get("date");
				int[] sum = sums.get(s.get("ware"));
				if (!s.get("groupid").equals(call.param("dealerassessgroupid")) || sum == null || day.compareTo(date) > 0)
					continue;
				int qty = Integer.parseInt(s.get("qty"));
				if (day.equals(date))
					sum[0] += qty;
				if (day.startsWith(date.substring(0, 7)))
					sum[1] += qty;
				if (day.startsWith(date.substring(0, 4)))
					sum[2] += qty;
			}
			Reply reply = Reply.ok();
			for (Map.Entry<String, int[]> e : sums.entrySet()) {
				if (e.getValue()[2] > 0)
					reply.add(e.getKey() + "||" + e.getValue()[0] + "||" + e.getValue()[1] + "||" + e.getValue()[2]);
			}
			return reply;
		}
	}

	// ---- invoicing reports, counted from the serial numbers in stock (table stock, with the day each
	// came in) and sold (table sale, with the day of the sale); a serial's colour is in table
	// sncolor, a ware's property (its type) is named in table waresproperty, and the dealers'
	// hierarchy is table dealerparent. Tables: "name||opening stock||stock in||sales||closing
	// stock" rows. ----

	/** Rows per page of the paged report when the app asks for "0" (its first page). */
	private static final int DEFAULT_PAGE_SIZE = 2;

	/**
	 * Params type ("1"/"2" agents of that level, "3" dealers), begindate, enddate, waresFilter (a
	 * ware's name or ""), warespropertyFilter (a property id or ""), dealerid (a dealer's id or code,
	 * or "" for every dealer of the type), distinctColor ("1": a row per dealer and colour). OK: [1..]
	 * a row per dealer with any figure.
	 */
	public Reply GetAgentInvoicingReport(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String begin = invDay(call.param("begindate")), end = invDay(call.param("enddate"));
			String ware = call.param("waresFilter", ""), property = call.param("warespropertyFilter", "");
			boolean byColor = "1".equals(call.param("distinctColor"));
			List<Map<String, String>> dealers = invDealers(data, call.param("dealerid", ""), call.param("type", ""));
			List<Serial> serials = serials(data);
			Map<String, long[]> rows = new LinkedHashMap<String, long[]>();
			for (Map<String, String> d : dealers) {
				for (Serial s : serials) {
					if (s.dealer.equals(d.get("id")) && (ware.isEmpty() || ware.equals(s.ware))
							&& (property.isEmpty() || property.equals(s.property)))
						s.count(invFigures(rows, d.get("name") + (byColor && !s.color.isEmpty() ? " (" + s.color + ")" : "")), begin, end);
				}
			}
			return invTable(rows);
		}
	}

	/** Params begindate, enddate. OK: [1..] a row per ware with any figure, over every dealer. */
	public Reply GetWaresInvoicingReport(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String begin = invDay(call.param("begindate")), end = invDay(call.param("enddate"));
			List<Serial> serials = serials(data);
			Map<String, long[]> rows = new LinkedHashMap<String, long[]>();
			for (Map<String, String> w : data.rows("wares")) {
				for (Serial s : serials) {
					if (s.ware.equals(w.get("name")))
						s.count(invFigures(rows, w.get("name")), begin, end);
				}
			}
			return invTable(rows);
		}
	}

	/**
	 * Params begindate, enddate, dealerid (an agent's id or code, "" = every agent), waresFilter (a
	 * ware's name or ""). OK: [1..] a row per agent (dealer level 1 or 2) with any figure, counting
	 * the agent and every dealer under it.
	 */
	public Reply GetByAgentInvoicingReport(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String begin = invDay(call.param("begindate")), end = invDay(call.param("enddate"));
			String ware = call.param("waresFilter", "");
			List<Serial> serials = serials(data);
			Map<String, long[]> rows = new LinkedHashMap<String, long[]>();
			for (Map<String, String> agent : invDealers(data, call.param("dealerid", ""), "12")) {
				List<String> subtree = invSubtree(data, agent.get("id"));
				for (Serial s : serials) {
					if (subtree.contains(s.dealer) && (ware.isEmpty() || ware.equals(s.ware)))
						s.count(invFigures(rows, agent.get("name")), begin, end);
				}
			}
			return invTable(rows);
		}
	}

	/**
	 * Params begindate, enddate, dealerid (an agent), waresFilter, currentPage, rowsCount ("0" =
	 * the default page size), sortby ("" dealer order, "stock" most closing stock first, "retail"
	 * most sales first). OK: [1] "page,pages,pageSize", [2..] the page's rows "dealer||opening||in||
	 * retail||stock", one per dealer under the agent.
	 */
	public Reply GetByAgentDealerDetailInvoicingReport(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String begin = invDay(call.param("begindate")), end = invDay(call.param("enddate"));
			String ware = call.param("waresFilter", "");
			Map<String, String> agent = invDealer(data, call.param("dealerid", ""));
			List<Serial> serials = serials(data);
			final Map<String, long[]> rows = new LinkedHashMap<String, long[]>();
			for (String id : invSubtree(data, agent.get("id"))) {
				if (id.equals(agent.get("id")))
					continue;
				long[] f = invFigures(rows, data.find("dealer", "id", id).get("name"));
				for (Serial s : serials) {
					if (s.dealer.equals(id) && (ware.isEmpty() || ware.equals(s.ware)))
						s.count(f, begin, end);
				}
			}
			List<String> names = new ArrayList<String>(rows.keySet());
			final int column = "stock".equals(call.param("sortby")) ? 3 : "retail".equals(call.param("sortby")) ? 2 : -1;
			if (column >= 0) {
				Collections.sort(names, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						return Long.compare(rows.get(b)[column], rows.get(a)[column]);
					}
				});
			}
			int size = invNumber(call.param("rowsCount", "0"));
			if (size <= 0)
				size = DEFAULT_PAGE_SIZE;
			int pages = (names.size() + size - 1) / size;
			int page = Math.max(1, Math.min(invNumber(call.param("currentPage", "1")), pages));
			Reply reply = Reply.ok(page + "," + pages + "," + size);
			for (String name : names.subList(Math.min((page - 1) * size, names.size()), Math.min(page * size, names.size())))
				reply.add(invRow(name, rows.get(name)));
			return reply;
		}
	}

	// ---- hierarchical and daily reports: "key||...||text||detail" lines ----

	/**
	 * Params beginDate, endDate, dealerId (absent or "" = the top dealers, else that dealer's
	 * children), filterWaresIds (ids from GetWaresListMixWithColor, comma-separated, or ""). OK:
	 * [1..] "dealerId||kind||name||detail" per open dealer, kind "2" when dealers are under it (it
	 * opens a level down) else "1"; the figures count the dealer and everything under it.
	 */
	public Reply GetHierarchialChildSaleAndStockSummary(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String begin = invDay(call.param("beginDate")), end = invDay(call.param("endDate"));
			String parent = call.param("dealerId", "");
			List<Serial> serials = serials(data);
			Reply reply = Reply.ok();
			for (Map<String, String> d : data.rows("dealer")) {
				Map<String, String> link = data.find("dealerparent", "dealerid", d.get("id"));
				if ("1".equals(d.get("isclosed")) || !parent.equals(link == null ? "" : link.get("parentid")))
					continue;
				List<String> subtree = invSubtree(data, d.get("id"));
				long[] f = new long[4];
				for (Serial s : serials) {
					if (subtree.contains(s.dealer) && s.matches(call.param("filterWaresIds", "")))
						s.count(f, begin, end);
				}
				reply.add(d.get("id") + "||" + (subtree.size() > 1 ? "2" : "1") + "||" + d.get("name") + "||" + invDetail(f));
			}
			return reply;
		}
	}

	/**
	 * Params beginDate, endDate, dealerId, filterWaresIds. OK: [1..] "ware||detail" per ware (and
	 * colour) with any figure, over the dealer and everything under it.
	 */
	public Reply GetHierarchialSaleAndStockDetail(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String begin = invDay(call.param("beginDate")), end = invDay(call.param("endDate"));
			List<String> subtree = invSubtree(data, invDealer(data, call.param("dealerId", "")).get("id"));
			Map<String, long[]> rows = new TreeMap<String, long[]>();
			for (Serial s : serials(data)) {
				if (subtree.contains(s.dealer) && s.matches(call.param("filterWaresIds", "")))
					s.count(invFigures(rows, s.ware + (s.color.isEmpty() ? "" : " " + s.color)), begin, end);
			}
			Reply reply = Reply.ok();
			for (Map.Entry<String, long[]> e : rows.entrySet()) {
				if (invAny(e.getValue()))
					reply.add(e.getKey() + "||" + invDetail(e.getValue()));
			}
			return reply;
		}
	}

	/**
	 * Params beginDate, endDate. OK: [1..] "day||day||detail" per day with stock in or sales, in
	 * day order; the stock is that at the day's end.
	 */
	public Reply GetDailySalesAndStockReport(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String begin = invDay(call.param("beginDate")), end = invDay(call.param("endDate"));
			List<Serial> serials = serials(data);
			TreeSet<String> days = new TreeSet<String>();
			for (Serial s : serials) {
				for (String d : new String[] { s.in, s.out }) {
					if (d != null && d.compareTo(begin) >= 0 && d.compareTo(end) <= 0)
						days.add(d);
				}
			}
			Reply reply = Reply.ok();
			for (String d : days) {
				long[] f = new long[4];
				for (Serial s : serials)
					s.count(f, d, d);
				reply.add(d + "||" + d + "||" + invDetail(f));
			}
			return reply;
		}
	}

	/**
	 * Params beginDate (one day), waresProperty ("" = a row per ware property, else a row per ware
	 * of that property). OK: [1..] "propertyId or wareId||name||detail" per group with any figure.
	 */
	public Reply GetDailySalesAndStockReportDetail(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String d = invDay(call.param("beginDate"));
			String property = call.param("waresProperty", "");
			Map<String, long[]> rows = new LinkedHashMap<String, long[]>();
			Map<String, String> names = new LinkedHashMap<String, String>();
			if (property.isEmpty()) {
				for (Map<String, String> p : data.rows("waresproperty"))
					names.put(p.get("id"), p.get("name"));
			} else {
				for (Map<String, String> w : data.rows("wares")) {
					if (property.equals(w.get("type")))
						names.put(w.get("id"), w.get("name"));
				}
			}
			List<Serial> serials = serials(data);
			for (Map.Entry<String, String> n : names.entrySet()) {
				for (Serial s : serials) {
					if (n.getKey().equals(property.isEmpty() ? s.property : s.wareId))
						s.count(invFigures(rows, n.getKey()), d, d);
				}
			}
			Reply reply = Reply.ok();
			for (Map.Entry<String, long[]> e : rows.entrySet()) {
				if (invAny(e.getValue()))
					reply.add(e.getKey() + "||" + names.get(e.getKey()) + "||" + invDetail(e.getValue()));
			}
			return reply;
		}
	}

	// ---- serial numbers and their figures ----

	/**
	 * A serial number: its ware, dealer and colour, the day it came in and the day it was sold (null
	 * = still in stock). Table sale keeps no day a sold serial came in: it counts as coming in on the
	 * day of its sale.
	 */
	static final class Serial {
		String ware, wareId = "", property = "", dealer, color = "", in, out;

		/** Adds this serial to {opening stock, stock in, sales, closing stock} of the days begin..end. */
		void count(long[] f, String begin, String end) {
			if (in.compareTo(begin) < 0 && (out == null || out.compareTo(begin) >= 0))
				f[0]++;
			if (in.compareTo(begin) >= 0 && in.compareTo(end) <= 0)
				f[1]++;
			if (out != null && out.compareTo(begin) >= 0 && out.compareTo(end) <= 0)
				f[2]++;
			if (in.compareTo(end) <= 0 && (out == null || out.compareTo(end) > 0))
				f[3]++;
		}

		/** True for "" or when one of the comma-separated ids is this ware's id or "wareId.colour". */
		boolean matches(String wareIds) {
			for (String id : wareIds.split(",")) {
				if (id.equals(wareId) || id.equals(wareId + "." + color))
					return true;
			}
			return wareIds.isEmpty();
		}
	}

	/** Every serial in stock or sold, with its ware's id and property and its colour. */
	static List<Serial> serials(Data data) {
		List<Serial> list = new ArrayList<Serial>();
		for (Map<String, String> r : data.rows("stock"))
			list.add(serial(data, r.get("sn"), r.get("wares"), r.get("dealerid"), r.get("indate"), null));
		for (Map<String, String> r : data.rows("sale"))
			list.add(serial(data, r.get("sn"), r.get("wares"), r.get("dealerid"), r.get("saledate"), r.get("saledate")));
		return list;
	}

	private static Serial serial(Data data, String sn, String ware, String dealer, String in, String out) {
		Serial s = new Serial();
		s.ware = ware;
		s.dealer = dealer;
		s.in = in.substring(0, 10);
		s.out = out == null ? null : out.substring(0, 10);
		Map<String, String> w = data.find("wares", "name", ware);
		if (w != null) {
			s.wareId = w.get("id");
			s.property = w.get("type");
		}
		Map<String, String> c = data.find("sncolor", "sn", sn);
		if (c != null)
			s.color = c.get("color");
		return s;
	}

	/** The colours that serials of the ware have, in table order. */
	static List<String> colors(Data data, String ware) {
		List<String> colors = new ArrayList<String>();
		for (Serial s : serials(data)) {
			if (s.ware.equals(ware) && !s.color.isEmpty() && !colors.contains(s.color))
				colors.add(s.color);
		}
		return colors;
	}

	private static long[] invFigures(Map<String, long[]> rows, String key) {
		long[] f = rows.get(key);
		if (f == null)
			rows.put(key, f = new long[4]);
		return f;
	}

	private static boolean invAny(long[] f) {
		return f[0] != 0 || f[1] != 0 || f[2] != 0 || f[3] != 0;
	}

	private static String invRow(String name, long[] f) {
		return name + "||" + f[0] + "||" + f[1] + "||" + f[2] + "||" + f[3];
	}

	/** The table rows that have any figure. */
	private static Reply invTable(Map<String, long[]> rows) {
		Reply reply = Reply.ok();
		for (Map.Entry<String, long[]> e : rows.entrySet()) {
			if (invAny(e.getValue()))
				reply.add(invRow(e.getKey(), e.getValue()));
		}
		return reply;
	}

	private static String invDetail(long[] f) {
		return "Stock in " + f[1] + ", sales " + f[2] + ", stock " + f[3];
	}

	// ---- dealers and parameters ----

	/** The dealer with this id or code; else "003". */
	private static Map<String, String> invDealer(Data data, String idOrCode) {
		Map<String, String> d = data.find("dealer", "id", idOrCode);
		if (d == null)
			d = data.find("dealer", "code", idOrCode);
		if (d == null)
			throw Reply.failure("003", "No dealer " + idOrCode + ".");
		return d;
	}

	/** The dealer with this id or code, or for "" every dealer whose level is one of the levels' characters. */
	private static List<Map<String, String>> invDealers(Data data, String idOrCode, String levels) {
		if (!idOrCode.isEmpty())
			return Collections.singletonList(invDealer(data, idOrCode));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : data.rows("dealer")) {
			if (levels.contains(d.get("type")))
				list.add(d);
		}
		return list;
	}

	/** The dealer's id and those of every dealer under it (table dealerparent). */
	private static List<String> invSubtree(Data data, String dealerId) {
		List<String> ids = new ArrayList<String>();
		ids.add(dealerId);
		for (int i = 0; i < ids.size(); i++) {
			for (Map<String, String> p : data.rows("dealerparent")) {
				if (ids.get(i).equals(p.get("parentid")) && !ids.contains(p.get("dealerid")))
					ids.add(p.get("dealerid"));
			}
		}
		return ids;
	}

	/** A day "yyyy-MM-dd" from "yyyy-M-d" or "yyyy-MM-dd"; "003" when it is missing or no date. */
	private static String invDay(String text) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.US);
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(text == null ? "" : text.trim()));
		} catch (ParseException e) {
			throw Reply.failure("003", "Not a date: " + text);
		}
	}

	private static int invNumber(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw Reply.failure("003", "Not a number: " + text);
		}
	}
}
