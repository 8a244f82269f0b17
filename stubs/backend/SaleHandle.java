// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/SaleHandle.asmx: the user's dealers for sales handling.
// Sales, returns and stock serial numbers and the reports on them: tables wares, warehouse, stock,
// sale, salereturn, stockreport, employee and dealerparent (data.tsv).
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SaleHandle {
	public SaleHandle(StandInServer server) {
	}

	/** Param serviceToken, optionally useid ("true"). OK: [1..] "code,name" (with useid "id,name") of the open dealers. */
	public Reply GetDealerlistWithoutAgentByUser(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> d : call.data().rows("dealer")) {
				if (!"1".equals(d.get("isclosed")))
					reply.add(("true".equals(call.param("useid")) ? d.get("id") : d.get("code")) + "," + d.get("name"));
			}
		}
		return reply;
	}

	/** Param useid ("true"). OK: [1..] "id,name" of the open dealers the user works with. */
	public Reply GetDealerlistByUser(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> d : call.data().rows("dealer")) {
				if (!"1".equals(d.get("isclosed")))
					reply.add(d.get("id") + "," + d.get("name"));
			}
		}
		return reply;
	}

	// ---- lists for the query menus ----

	/** Param serviceToken. OK: [1] every ware's name, each followed by a comma ("A,B,"). */
	public Reply GetWaresNameList(Call call) {
		call.userId();
		StringBuilder sb = new StringBuilder();
		synchronized (call.data()) {
			for (Map<String, String> w : call.data().rows("wares"))
				sb.append(w.get("name")).append(',');
		}
		return Reply.ok(sb.toString());
	}

	// ---- sales reports (table sale) ----

	/**
	 * Params dealerid ("" = all), begindate, enddate (yyyy-MM-dd), waresType ("0" all, else the
	 * wares' type). OK: [1..] "dealer||sales||amount", one row per dealer that sold.
	 */
	public Reply QuerySalesVolume(Call call) {
		call.userId();
		Data data = call.data();
		String type = call.param("waresType", "0");
		Map<String, long[]> byDealer = new LinkedHashMap<String, long[]>();
		synchronized (data) {
			for (Map<String, String> s : salesWithin(call, call.param("dealerid"), null)) {
				Map<String, String> w = data.find("wares", "name", s.get("wares"));
				if (!"0".equals(type) && (w == null || !type.equals(w.get("type"))))
					continue;
				long[] sum = tally(byDealer, dealerName(data, s.get("dealerid")));
				sum[0]++;
				sum[1] += w == null ? 0 : Long.parseLong(w.get("price"));
			}
		}
		Reply reply = Reply.ok();
		for (Map.Entry<String, long[]> e : byDealer.entrySet())
			reply.add(e.getKey() + "||" + e.getValue()[0] + "||" + e.getValue()[1]);
		return reply;
	}

	/** Params dealerid, waresName ("" = all), begindate, enddate. OK: [1..] "dealer||ware||sales". */
	public Reply QuerySalesVolumeWithDealer(Call call) {
		call.userId();
		Data data = call.data();
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		synchronized (data) {
			for (Map<String, String> s : salesWithin(call, call.param("dealerid"), null))
				tally(counts, dealerName(data, s.get("dealerid")) + "||" + s.get("wares"))[0]++;
		}
		return countRows(counts);
	}

	/**
	 * Params dealerid, waresName, begindate, enddate. The caller's staff (table employee, managerid)
	 * with what each sold. OK: [1..] "employeeId||name||sales", then "||Total||sales".
	 */
	public Reply QuerySubEmployeeSalesVolume(Call call) {
		String userId = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		long total = 0;
		synchronized (data) {
			List<Map<String, String>> sales = salesWithin(call, call.param("dealerid"), null);
			for (Map<String, String> e : data.rows("employee")) {
				if (!userId.equals(e.get("managerid")))
					continue;
				long count = 0;
				for (Map<String, String> s : sales) {
					if (e.get("id").equals(s.get("userid")))
						count++;
				}
				total += count;
				reply.add(e.get("id") + "||" + e.get("name") + "||" + count);
			}
		}
		return reply.add("||Total||" + total);
	}

	/** Params employeeId, waresName, begindate, enddate. OK: [1..] "dealer||ware||sales" of what the employee sold. */
	public Reply QueryEmployeeSalesVolume(Call call) {
		call.userId();
		Data data = call.data();
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		synchronized (data) {
			for (Map<String, String> s : salesWithin(call, null, call.param("employeeId")))
				tally(counts, dealerName(data, s.get("dealerid")) + "||" + s.get("wares"))[0]++;
		}
		return countRows(counts);
	}

	/** Params dealerid, begindate, enddate. OK: [1..] "dealer||sales||registered||rate" (rate in %, one decimal). */
	public Reply QueryEcardRegRate(Call call) {
		call.userId();
		Data data = call.data();
		Map<String, long[]> byDealer = new LinkedHashMap<String, long[]>();
		synchronized (data) {
			for (Map<String, String> s : salesWithin(call, call.param("dealerid"), null)) {
				long[] sum = tally(byDealer, dealerName(data, s.get("dealerid")));
				sum[0]++;
				if ("1".equals(s.get("ecardreg")))
					sum[1]++;
			}
		}
		Reply reply = Reply.ok();
		for (Map.Entry<String, long[]> e : byDealer.entrySet()) {
			long[] v = e.getValue();
			reply.add(e.getKey() + "||" + v[0] + "||" + v[1] + "||"
					+ String.format(Locale.US, "%.1f%%", v[1] * 100.0 / v[0]));
		}
		return reply;
	}

	/**
	 * Params dealerid, begindate, enddate. OK: [1..] "sn||ware||date" for one dealer, or
	 * "sn||dealer||ware||date" when dealerid is "".
	 */
	public Reply QuerySalesSn2(Call call) {
		call.userId();
		Data data = call.data();
		boolean allDealers = call.param("dealerid", "").length() == 0;
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> s : salesWithin(call, call.param("dealerid"), null))
				reply.add(s.get("sn") + "||" + (allDealers ? dealerName(data, s.get("dealerid")) + "||" : "")
						+ s.get("wares") + "||" + s.get("saledate"));
		}
		return reply;
	}

	/** Params dealerid, begindate, enddate. OK: [1..] "sn||ware||return date" (table salereturn). */
	public Reply QueryReturnSN2(Call call) {
		call.userId();
		Data data = call.data();
		String begin = reportDay(call.param("begindate")), end = reportDay(call.param("enddate"));
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> r : data.rows("salereturn")) {
				if (matches(call.param("dealerid"), r.get("dealerid")) && withinDays(r.get("returndate"), begin, end))
					reply.add(r.get("sn") + "||" + r.get("wares") + "||" + r.get("returndate"));
			}
		}
		return reply;
	}

	// ---- stock reports (tables stock, stockreport) ----

	/** Params dealerid, waresName, warehouseid ("" = all). OK: [1..] "ware||warehouse||quantity". */
	public Reply QueryStockCount2(Call call) {
		call.userId();
		Data data = call.data();
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		synchronized (data) {
			for (Map<String, String> s : data.rows("stock")) {
				if (matches(call.param("dealerid"), s.get("dealerid")) && matches(call.param("waresName"), s.get("wares"))
						&& matches(call.param("warehouseid"), s.get("warehouseid")))
					tally(counts, s.get("wares") + "||" + warehouseName(data, s.get("warehouseid")))[0]++;
			}
		}
		return countRows(counts);
	}

	/** Params dealerid, waresName ("" = all). OK: [1..] "sn||ware||warehouse". */
	public Reply QueryStockSN2(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> s : data.rows("stock")) {
				if (matches(call.param("dealerid"), s.get("dealerid")) && matches(call.param("waresName"), s.get("wares")))
					reply.add(s.get("sn") + "||" + s.get("wares") + "||" + warehouseName(data, s.get("warehouseid")));
			}
		}
		return reply;
	}

	/**
	 * Params dealerid, waresName ("" = all), begindate, enddate: the stock that came in within the
	 * dates. OK: [1..] "dealer||ware||in house".
	 */
	public Reply QueryDealerInhouseCount(Call call) {
		call.userId();
		Data data = call.data();
		String begin = reportDay(call.param("begindate")), end = reportDay(call.param("enddate"));
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		synchronized (data) {
			for (Map<String, String> s : data.rows("stock")) {
				if (matches(call.param("dealerid"), s.get("dealerid")) && matches(call.param("waresName"), s.get("wares"))
						&& withinDays(s.get("indate"), begin, end))
					tally(counts, dealerName(data, s.get("dealerid")) + "||" + s.get("wares"))[0]++;
			}
		}
		return countRows(counts);
	}

	/** Params dealerId, date (yyyy-MM-dd). OK: [1..] "sn||ware||reported at" of the stock SNs reported that day. */
	public Reply QueryReportedStockSn(Call call) {
		call.userId();
		Data data = call.data();
		String date = reportDay(call.param("date"));
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> r : data.rows("stockreport")) {
				if (matches(call.param("dealerId"), r.get("dealerid")) && withinDays(r.get("reporttime"), date, date))
					reply.add(r.get("sn") + "||" + r.get("wares") + "||" + r.get("reporttime"));
			}
		}
		return reply;
	}

	/**
	 * Param sn: serial numbers joined with commas. OK: [1..] "sn||ware||dealer||status||date" per
	 * serial number; status Returned, Sold, In stock or Unknown (then the other cells are empty).
	 */
	public Reply QuerySnInfo(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (String sn : call.param("sn", "").split(",")) {
				if (sn.length() == 0)
					continue;
				Map<String, String> r;
				if ((r = data.find("salereturn", "sn", sn)) != null)
					reply.add(sn + "||" + r.get("wares") + "||" + dealerName(data, r.get("dealerid")) + "||Returned||" + r.get("returndate"));
				else if ((r = data.find("sale", "sn", sn)) != null)
					reply.add(sn + "||" + r.get("wares") + "||" + dealerName(data, r.get("dealerid")) + "||Sold||" + r.get("saledate"));
				else if ((r = data.find("stock", "sn", sn)) != null)
					reply.add(sn + "||" + r.get("wares") + "||" + dealerName(data, r.get("dealerid")) + "||In stock||" + r.get("indate"));
				else
					reply.add(sn + "||||||Unknown||");
			}
		}
		return reply;
	}

	// ---- store capacity: sales over the dealers' hierarchy (table dealerparent) ----

	/**
	 * Params mBeginTimeStr, mEndTimeStr (yyyy-M-d), dealerId (absent = the top). The dealers right
	 * under dealerId. OK: [1..] "id||level||name||Sales: n", level "2" for a dealer with dealers
	 * under it (n counts them too), else "1".
	 */
	public Reply GetStoreCapacity(Call call) {
		call.userId();
		Data data = call.data();
		String begin = reportDay(call.param("mBeginTimeStr")), end = reportDay(call.param("mEndTimeStr"));
		String parent = call.param("dealerId", "");
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> d : data.rows("dealer")) {
				Map<String, String> p = data.find("dealerparent", "dealerid", d.get("id"));
				if (!parent.equals(p == null ? "" : p.get("parentid")))
					continue;
				long count = 0;
				for (String id : dealerSubtree(data, d.get("id"))) {
					for (Map<String, String> s : data.rows("sale")) {
						if (id.equals(s.get("dealerid")) && withinDays(s.get("saledate"), begin, end))
							count++;
					}
				}
				String level = data.find("dealerparent", "parentid", d.get("id")) != null ? "2" : "1";
				reply.add(d.get("id") + "||" + level + "||" + d.get("name") + "||Sales: " + count);
			}
		}
		return reply;
	}

	/** Params as GetStoreCapacity. OK: [1..] "dealer||ware||sales" for the dealer and every dealer under it. */
	public Reply GetStoreCapacityDetail(Call call) {
		call.userId();
		Data data = call.data();
		String begin = reportDay(call.param("mBeginTimeStr")), end = reportDay(call.param("mEndTimeStr"));
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		synchronized (data) {
			for (String id : dealerSubtree(data, call.param("dealerId", ""))) {
				for (Map<String, String> s : data.rows("sale")) {
					if (id.equals(s.get("dealerid")) && withinDays(s.get("saledate"), begin, end))
						tally(counts, dealerName(data, id) + "||" + s.get("wares"))[0]++;
				}
			}
		}
		return countRows(counts);
	}

	// ---- the old per-dealer text queries (param dealerCode, a dealer's code) ----

	/** Params dealerCode, waresName (part of the ware's name, "" = all). OK: [1..] "sn ware date" lines. */
	public Reply QuerySalesSn(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		for (Map<String, String> s : dealerWareRows(call, "sale"))
			reply.add(s.get("sn") + " " + s.get("wares") + " " + s.get("saledate"));
		return reply;
	}

	/** Params dealerCode, waresName. OK: [1..] "sn ware date" lines of the returns. */
	public Reply QueryReturnSN(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		for (Map<String, String> r : dealerWareRows(call, "salereturn"))
			reply.add(r.get("sn") + " " + r.get("wares") + " " + r.get("returndate"));
		return reply;
	}

	/** Params dealerCode, waresName. OK: [1..] "ware: quantity" lines of the dealer's stock. */
	public Reply QueryStockCount(Call call) {
		call.userId();
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		for (Map<String, String> s : dealerWareRows(call, "stock"))
			tally(counts, s.get("wares"))[0]++;
		return countLines(counts);
	}

	/** Params dealerCode, waresName. OK: [1..] "sn ware warehouse" lines of the dealer's stock. */
	public Reply QueryStockSN(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		for (Map<String, String> s : dealerWareRows(call, "stock"))
			reply.add(s.get("sn") + " " + s.get("wares") + " " + warehouseName(call.data(), s.get("warehouseid")));
		return reply;
	}

	/** Param dealerCode. OK: [1..] "ware: sales" lines of the dealer's sales this month, then "Total: n". */
	public Reply QueryMonthSalesVolume(Call call) {
		return monthSales(call, false);
	}

	/** Param dealerCode. OK: [1..] "employee: sales" lines of the dealer's sales this month, then "Total: n". */
	public Reply QueryMonthSalesVolumeOfEmployee(Call call) {
		return monthSales(call, true);
	}

	private static Reply monthSales(Call call, boolean byEmployee) {
		call.userId();
		Data data = call.data();
		String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		long total = 0;
		synchronized (data) {
			String dealerId = dealerIdOfCode(data, call.param("dealerCode"));
			for (Map<String, String> s : data.rows("sale")) {
				if (dealerId.equals(s.get("dealerid")) && s.get("saledate").startsWith(month)) {
					tally(counts, byEmployee ? staffName(data, s.get("userid")) : s.get("wares"))[0]++;
					total++;
				}
			}
		}
		return countLines(counts).add("Total: " + total);
	}

	// ---- helpers ----

	/** The sales within the call's begindate/enddate and waresName (if given), of the dealer and the user (if given). */
	private static List<Map<String, String>> salesWithin(Call call, String dealerId, String userId) {
		String begin = reportDay(call.param("begindate")), end = reportDay(call.param("enddate"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : call.data().rows("sale")) {
			if (matches(dealerId, s.get("dealerid")) && matches(userId, s.get("userid"))
					&& matches(call.param("waresName"), s.get("wares")) && withinDays(s.get("saledate"), begin, end))
				list.add(s);
		}
		return list;
	}

	/** True when the filter is absent or empty, or equals the value. */
	private static boolean matches(String filter, String value) {
		return filter == null || filter.length() == 0 || filter.equals(value);
	}

	/** True when the filter is absent or empty, or is part of the value, ignoring case. */
	/** The rows of the table held by the dealer of param dealerCode whose ware contains param waresName. */
	private static List<Map<String, String>> dealerWareRows(Call call, String table) {
		Data data = call.data();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (data) {
			String dealerId = dealerIdOfCode(data, call.param("dealerCode"));
			for (Map<String, String> r : data.rows(table)) {
				if (dealerId.equals(r.get("dealerid")) && containsText(call.param("waresName"), r.get("wares")))
					rows.add(r);
			}
		}
		return rows;
	}

	private static boolean containsText(String filter, String value) {
		return filter == null || value.toLowerCase(Locale.US).contains(filter.trim().toLowerCase(Locale.US));
	}

	/** A date as "yyyy-MM-dd" from "yyyy-M-d" or "yyyy-MM-dd"; null for none; "003" for one that is no date. */
	private static String reportDay(String text) {
		if (text == null || text.length() == 0)
			return null;
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.US);
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(text.trim()));
		} catch (ParseException e) {
			throw Reply.failure("003", "Not a date: " + text);
		}
	}

	/** True when the day of a "yyyy-MM-dd[ time]" value is within the bounds (null = open). */
	private static boolean withinDays(String date, String begin, String end) {
		String d = date.length() > 10 ? date.substring(0, 10) : date;
		return (begin == null || d.compareTo(begin) >= 0) && (end == null || d.compareTo(end) <= 0);
	}

	/** The dealer and every dealer under it (table dealerparent); for "" every dealer. */
	private static List<String> dealerSubtree(Data data, String dealerId) {
		List<String> ids = new ArrayList<String>();
		if (dealerId.length() == 0) {
			for (Map<String, String> d : data.rows("dealer"))
				ids.add(d.get("id"));
			return ids;
		}
		ids.add(dealerId);
		for (int i = 0; i < ids.size(); i++) {
			for (Map<String, String> p : data.rows("dealerparent")) {
				if (ids.get(i).equals(p.get("parentid")) && !ids.contains(p.get("dealerid")))
					ids.add(p.get("dealerid"));
			}
		}
		return ids;
	}

	private static String dealerIdOfCode(Data data, String code) {
		Map<String, String> d = data.find("dealer", "code", code);
		if (d == null)
			throw Reply.failure("003", "No dealer with code " + code + ".");
		return d.get("id");
	}

	private static String dealerName(Data data, String id) {
		Map<String, String> d = data.find("dealer", "id", id);
		return d == null ? id : d.get("name");
	}

	private static String warehouseName(Data data, String id) {
		Map<String, String> w = data.find("warehouse", "id", id);
		return w == null ? id : w.get("name");
	}

	/** The name of a staff member (table employee) or user. */
	private static String staffName(Data data, String id) {
		Map<String, String> e = data.find("employee", "id", id);
		if (e == null)
			e = data.find("user", "id", id);
		return e == null ? id : e.get("name");
	}

	private static long[] tally(Map<String, long[]> sums, String key) {
		long[] sum = sums.get(key);
		if (sum == null)
			sums.put(key, sum = new long[2]);
		return sum;
	}

	/** "key||count" rows. */
	private static Reply countRows(Map<String, long[]> counts) {
		Reply reply = Reply.ok();
		for (Map.Entry<String, long[]> e : counts.entrySet())
			reply.add(e.getKey() + "||" + e.getValue()[0]);
		return reply;
	}

	/** "key: count" lines. */
	private static Reply countLines(Map<String, long[]> counts) {
		Reply reply = Reply.ok();
		for (Map.Entry<String, long[]> e : counts.entrySet())
			reply.add(e.getKey() + ": " + e.getValue()[0]);
		return reply;
	}

	// ---- serial-number uploads: sales (table sale), returns (salereturn) and stock reports
	// (stockreport) of the serials in stock (table stock); the dealer comes as its code ----

	/** Param dealercode. OK: [1] "1" when the dealer's retail sales need a voucher (table retailvoucher), else "0". */
	public Reply IsNeedRetailVoucher(Call call) {
		call.userId();
		return Reply.ok(call.data().find("retailvoucher", "dealercode", call.param("dealercode")) != null ? "1" : "0");
	}

	/** Params voucherpicfilename, voucherpic (Base64 JPEG), kept in table voucherpic. OK: [1] the picture's path on the server. */
	public Reply uploadRetailVoucherPicture(Call call) {
		call.userId();
		return Reply.ok(keepVoucherPicture(call));
	}

	/**
	 * Params saleContent "[hyType]V{dealercode}:sn,sn...", hyType (sent with a contract type),
	 * voucherinfo, voucherpicfilename, voucherpic (or ""), consumerName, consumerTelephone. Each
	 * serial in stock leaves it as sold by the dealer. OK: [1] "sn:result" per serial, comma-separated.
	 */
	public Reply ReportSalesWithRetailVoucher(Call call) {
		call.userId();
		Map<String, String> extra = new LinkedHashMap<String, String>();
		extra.put("kind", "retail");
		extra.put("voucherinfo", call.param("voucherinfo", ""));
		extra.put("voucherpic", keepVoucherPicture(call));
		extra.put("consumername", call.param("consumerName", ""));
		extra.put("consumertelephone", call.param("consumerTelephone", ""));
		return sell(call, call.param("hyType", "") + "V", call.param("hyType", ""), extra);
	}

	/** A government customer's sale: saleContent "V{dealercode}:sns", carrieroperator, industryType, customtype, govname, voucherinfo, voucherpicfilename, voucherpic. */
	public Reply ReportGovSales(Call call) {
		call.userId();
		Map<String, String> extra = new LinkedHashMap<String, String>();
		extra.put("kind", "gov");
		extra.put("govname", call.param("govname", ""));
		extra.put("carrieroperator", call.param("carrieroperator", ""));
		extra.put("industrytype", call.param("industryType", ""));
		extra.put("customtype", call.param("customtype", ""));
		extra.put("voucherinfo", call.param("voucherinfo", ""));
		extra.put("voucherpic", keepVoucherPicture(call));
		return sell(call, "V", "", extra);
	}

	/** Transfer sales: saleContent "DB{dealercode}:sns", as ReportSalesWithRetailVoucher. */
	public Reply ReportSalesByDB(Call call) {
		Map<String, String> extra = new LinkedHashMap<String, String>();
		extra.put("kind", "transfer");
		return sell(call, "DB", "", extra);
	}

	/**
	 * Params saleContent "{dealercode}:sns" and, from the screen that takes serials the system
	 * lacks, waresid (may be ""). A serial the dealer sold is returned; an unknown one is taken back
	 * only when waresid is sent. OK: [1] "sn:result" per serial, comma-separated.
	 */
	public Reply ReportSalesByRetailback(Call call) {
		String user = call.userId();
		Data data = call.data();
		StringBuilder results = new StringBuilder();
		synchronized (data) {
			String[] content = saleContent(call, "");
			String wareId = call.param("waresid");
			for (String sn : content[1].split(",")) {
				if (sn.length() == 0)
					continue;
				Map<String, String> sale = data.find("sale", "sn", sn);
				String wares;
				if (sale != null && sale.get("dealerid").equals(content[0])) {
					data.rows("sale").remove(sale);
					wares = sale.get("wares");
				} else if (sale == null && wareId != null && data.find("stock", "sn", sn) == null
						&& data.find("salereturn", "sn", sn) == null) {
					Map<String, String> ware = data.find("wares", "id", wareId);
					wares = ware == null ? "" : ware.get("name");
				} else {
					append(results, sn, sale == null ? "not sold" : "sold by " + dealerName(data, sale.get("dealerid")));
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("sn", sn);
				row.put("wares", wares);
				row.put("dealerid", content[0]);
				row.put("userid", user);
				row.put("returndate", today());
				data.rows("salereturn").add(row);
				append(results, sn, "return uploaded");
			}
		}
		return Reply.ok(results.toString());
	}

	/** Params sns "sn,sn...", dealerCode. Each serial not sold is reported in the dealer's stock. OK: [1] "sn:result" per serial, comma-separated. */
	public Reply ReportStockSn(Call call) {
		String user = call.userId();
		Data data = call.data();
		StringBuilder results = new StringBuilder();
		synchronized (data) {
			String dealerId = dealerIdOfCode(data, call.param("dealerCode", ""));
			for (String sn : call.param("sns", "").split(",")) {
				if (sn.length() == 0)
					continue;
				Map<String, String> sale = data.find("sale", "sn", sn);
				if (sale != null) {
					append(results, sn, "sold by " + dealerName(data, sale.get("dealerid")));
					continue;
				}
				boolean reported = false;
				for (Map<String, String> r : data.rows("stockreport"))
					reported |= r.get("sn").equals(sn) && r.get("dealerid").equals(dealerId);
				if (reported) {
					append(results, sn, "reported already");
					continue;
				}
				Map<String, String> stock = data.find("stock", "sn", sn);
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("sn", sn);
				row.put("wares", stock == null ? "" : stock.get("wares"));
				row.put("dealerid", dealerId);
				row.put("userid", user);
				row.put("reporttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
				data.rows("stockreport").add(row);
				append(results, sn, "stock uploaded");
			}
		}
		return Reply.ok(results.toString());
	}

	/** Each serial of saleContent ("{prefix}{dealercode}:sns") that is in stock leaves it and becomes a sale of the dealer. */
	private static Reply sell(Call call, String prefix, String hyType, Map<String, String> extra) {
		String user = call.userId();
		Data data = call.data();
		StringBuilder results = new StringBuilder();
		synchronized (data) {
			String[] content = saleContent(call, prefix);
			for (String sn : content[1].split(",")) {
				if (sn.length() == 0)
					continue;
				Map<String, String> sale = data.find("sale", "sn", sn);
				Map<String, String> stock = data.find("stock", "sn", sn);
				if (sale != null) {
					append(results, sn, "sold already by " + dealerName(data, sale.get("dealerid")));
				} else if (stock == null) {
					append(results, sn, "not in stock");
				} else {
					data.rows("stock").remove(stock);
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("sn", sn);
					row.put("wares", stock.get("wares"));
					row.put("dealerid", content[0]);
					row.put("userid", user);
					row.put("saledate", today());
					row.put("hytype", hyType);
					row.put("ecardreg", "0");
					row.putAll(extra);
					data.rows("sale").add(row);
					append(results, sn, "sale uploaded");
				}
			}
		}
		return Reply.ok(results.toString());
	}

	private static void append(StringBuilder results, String sn, String result) {
		results.append(results.length() > 0 ? "," : "").append(sn).append(':').append(result);
	}

	/** {dealer id, serials} of saleContent "{prefix}{dealercode}:sns"; a malformed one or an unknown dealer gives "003". */
	private static String[] saleContent(Call call, String prefix) {
		String content = call.param("saleContent", "");
		int colon = content.indexOf(':');
		if (colon < prefix.length() || !content.startsWith(prefix))
			throw Reply.failure("003", "Malformed sale content: " + content);
		return new String[] { dealerIdOfCode(call.data(), content.substring(prefix.length(), colon)), content.substring(colon + 1) };
	}

	/** Keeps a sent voucher picture (voucherpicfilename, voucherpic) in table voucherpic; its path, or "" when none was sent. */
	private static String keepVoucherPicture(Call call) {
		String name = call.param("voucherpicfilename", "");
		if (name.length() == 0 || call.param("voucherpic", "").length() == 0)
			return "";
		Map<String, String> pic = new LinkedHashMap<String, String>();
		pic.put("path", "upload/voucher/" + name);
		pic.put("data", call.param("voucherpic"));
		call.data().rows("voucherpic").add(pic);
		return pic.get("path");
	}

	/** Param withAccessory ("false" leaves the accessories, wares type "2", out). OK: [1] "name,id;name,id;...". */
	public Reply GetWaresList(Call call) {
		call.userId();
		boolean withAccessory = !"false".equalsIgnoreCase(call.param("withAccessory", "true"));
		StringBuilder sb = new StringBuilder();
		synchronized (call.data()) {
			for (Map<String, String> w : call.data().rows("wares")) {
				if (withAccessory || !"2".equals(w.get("type")))
					sb.append(w.get("name")).append(',').append(w.get("id")).append(';');
			}
		}
		return Reply.ok(sb.toString());
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** As UserManage.Login (params userName, password), for the screens that log in again on this service. */
	public Reply Login(Call call) {
		return new UserManage(call.server()).Login(call);
	}

	// ---- store information: daily and weekly store reports, store locations and photos, capacity ----

	/**
	 * Params dealerCode, reportTime ("yyyy-MM-dd"). OK: [1] "wares:displays:flags": every ware name
	 * followed by ","; per display-ware kind (table viewarekind) "label,key,uploaded;"; then
	 * "capacityUploaded,salesUploaded" ("1" when that day's report of the dealer, table storedaily,
	 * has it).
	 */
	public Reply GetDailyStoreUploadInfo(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> dealer = storeDealer(data, call.param("dealerCode"));
			Map<String, String> report = storeDailyReport(data, dealer.get("code"), storeDate(call.param("reportTime")));
			StringBuilder wares = new StringBuilder();
			for (Map<String, String> w : data.rows("wares"))
				wares.append(w.get("name")).append(',');
			Map<String, String> shown = storePairs(report == null ? "" : report.get("viewares"));
			StringBuilder displays = new StringBuilder();
			for (Map<String, String> k : data.rows("viewarekind"))
				displays.append(k.get("label")).append(',').append(k.get("key")).append(',')
						.append(shown.containsKey(k.get("key")) ? "1" : "0").append(';');
			boolean capacity = report != null && !report.get("capacity").isEmpty();
			boolean sales = report != null && !(report.get("total") + report.get("waressales")).isEmpty();
			return Reply.ok(wares + ":" + displays + ":" + (capacity ? "1" : "0") + "," + (sales ? "1" : "0"));
		}
	}

	/**
	 * A dealer's daily store report; values sent again replace the earlier ones of that day. Params
	 * dealerCode, reportDate, capacity, viewares ("key,value;..."), waressales (",total;" then
	 * "ware name,count;..."); empty values are left out, numbers must be whole. OK: [1] what the day's
	 * report now holds, its parts separated by commas.
	 */
	public Reply ReportDailyStoreInfo(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> dealer = storeDealer(data, call.param("dealerCode"));
			String date = storeDate(call.param("reportDate"));
			String capacity = storeCount(call.param("capacity", ""), "The capacity");
			Map<String, String> displays = storePairs(call.param("viewares", ""));
			for (Map.Entry<String, String> d : displays.entrySet()) {
				Map<String, String> kind = data.find("viewarekind", "key", d.getKey());
				if (kind == null)
					throw Reply.failure("003", "Unknown display ware " + d.getKey() + ".");
				storeCount(d.getValue(), kind.get("label"));
			}
			String[] sales = call.param("waressales", "").split(";");
			String total = sales.length > 0 && sales[0].startsWith(",") ? storeCount(sales[0].substring(1), "The sales total") : "";
			StringBuilder lines = new StringBuilder();
			for (int i = 1; i < sales.length; i++) {
				String[] line = sales[i].split(",", -1);
				if (line.length != 2 || data.find("wares", "name", line[0]) == null)
					throw Reply.failure("003", "Unknown ware " + line[0] + ".");
				lines.append(line[0]).append(',').append(storeCount(line[1], line[0])).append(';');
			}
			if (capacity.isEmpty() && displays.isEmpty() && total.isEmpty() && lines.length() == 0)
				throw Reply.failure("003", "Nothing to report: enter the capacity, a display ware or the sales.");
			Map<String, String> report = storeDailyReport(data, dealer.get("code"), date);
			if (report == null) {
				report = new LinkedHashMap<String, String>();
				report.put("dealercode", dealer.get("code"));
				report.put("date", date);
				for (String column : new String[] { "user", "capacity", "viewares", "total", "waressales" })
					report.put(column, "");
				data.rows("storedaily").add(report);
			}
			report.put("user", user);
			if (!capacity.isEmpty())
				report.put("capacity", capacity);
			Map<String, String> allDisplays = storePairs(report.get("viewares"));
			allDisplays.putAll(displays);
			StringBuilder displayText = new StringBuilder();
			StringBuilder displayValue = new StringBuilder();
			for (Map<String, String> k : data.rows("viewarekind")) {
				String value = allDisplays.get(k.get("key"));
				if (value == null)
					continue;
				displayValue.append(k.get("key")).append(',').append(value).append(';');
				displayText.append(displayText.length() > 0 ? "; " : "").append(k.get("label")).append(' ').append(value);
			}
			report.put("viewares", displayValue.toString());
			if (!total.isEmpty())
				report.put("total", total);
			if (lines.length() > 0)
				report.put("waressales", lines.toString());
			StringBuilder salesText = new StringBuilder();
			for (String line : report.get("waressales").split(";")) {
				if (!line.isEmpty())
					salesText.append(salesText.length() > 0 ? "; " : "").append(line.replace(',', ' '));
			}
			return Reply.ok("Daily report of " + dealer.get("name") + " for " + date + " saved"
					+ ",Capacity: " + report.get("capacity") + ",Display wares: " + displayText
					+ ",Sales total: " + report.get("total") + ",Sales by ware: " + salesText);
		}
	}

	/** The four weeks of this month that the weekly capacity page takes by number. OK: [1..4] "from ~ to". */
	public Reply GetWeekCapacityDateInfo(Call call) {
		call.userId();
		java.util.Calendar day = java.util.Calendar.getInstance();
		int last = day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		String month = new SimpleDateFormat("yyyy-MM-", Locale.US).format(day.getTime());
		Reply reply = Reply.ok();
		for (int week = 0; week < 4; week++)
			reply.add(String.format(Locale.US, "%s%02d ~ %s%02d", month, week * 7 + 1, month, week == 3 ? last : week * 7 + 7));
		return reply;
	}

	/** Param dealerCode. OK: [1] the dealer's details with its location and last daily report, separated by commas. */
	public Reply GetDealerInfo(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> dealer = storeDealer(data, call.param("dealerCode"));
			Map<String, String> gps = storeLocation(data, "dealer", dealer.get("code"));
			Map<String, String> report = null;
			for (Map<String, String> r : data.rows("storedaily")) {
				if (r.get("dealercode").equals(dealer.get("code")) && (report == null || r.get("date").compareTo(report.get("date")) > 0))
					report = r;
			}
			return Reply.ok("Code: " + dealer.get("code") + ",Name: " + dealer.get("name") + ",Level: " + dealer.get("type")
					+ ",Store: " + ("1".equals(dealer.get("isstore")) ? "yes" : "no")
					+ ",Location: " + (gps == null ? "not uploaded" : gps.get("latitude") + " " + gps.get("longitude") + " " + gps.get("address"))
					+ ",Last daily report: " + (report == null ? "none" : report.get("date") + " capacity " + report.get("capacity")));
		}
	}

	/** Param serviceToken. OK: [1..] "code,name,mark" of the open dealers, mark telling whether the store location is uploaded. */
	public Reply GetDealerListWithGpsIsUpByUser(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> d : call.data().rows("dealer")) {
				if (!"1".equals(d.get("isclosed")))
					reply.add(d.get("code") + "," + d.get("name") + ","
							+ (storeLocation(call.data(), "dealer", d.get("code")) == null ? " (not located)" : " (located)"));
			}
		}
		return reply;
	}

	/** Param dealerCode. OK: [1..] "name;code" of the store picture types (table storepicturetype). */
	public Reply GetStorePictureTypeNameList(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			storeDealer(call.data(), call.param("dealerCode"));
			for (Map<String, String> t : call.data().rows("storepicturetype"))
				reply.add(t.get("name") + ";" + t.get("code"));
		}
		return reply;
	}

	/**
	 * A store photo (table storepicture). Params dealerCode, type, filename, data (Base64 image),
	 * PhotoAddress. OK: [1] "OK", or why the photo was not taken.
	 */
	public Reply UploadStorePicture(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> dealer = storeDealer(data, call.param("dealerCode"));
			Map<String, String> type = data.find("storepicturetype", "code", call.param("type"));
			if (type == null)
				return Reply.ok("Unknown picture type " + call.param("type") + ".");
			byte[] photo;
			try {
				photo = java.util.Base64.getMimeDecoder().decode(call.param("data", ""));
			} catch (IllegalArgumentException e) {
				photo = new byte[0];
			}
			if (photo.length == 0)
				return Reply.ok("The photo " + call.param("filename") + " is empty or not Base64.");
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("dealercode", dealer.get("code"));
			row.put("type", type.get("name"));
			row.put("filename", call.param("filename"));
			row.put("bytes", String.valueOf(photo.length));
			row.put("address", call.param("PhotoAddress", ""));
			row.put("user", user);
			row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			data.rows("storepicture").add(row);
			return Reply.ok("OK");
		}
	}

	/** Param serviceToken. OK: [1..] "id,name" of the departments (table department). */
	public Reply GetDepartmentByUser(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> d : call.data().rows("department"))
				reply.add(d.get("id") + "," + d.get("name"));
		}
		return reply;
	}

	/**
	 * This month's weekly capacities (table weekcapacity) of the dealers, narrowed by dealerid and
	 * departmentid ("" = all; table dealerdepartment). OK: [1..] "dealer||week 1||...||week 4||total"
	 * of each dealer with a capacity this month.
	 */
	public Reply MonthCapacityQuery(Call call) {
		call.userId();
		String dealerId = call.param("dealerid", "");
		String departmentId = call.param("departmentid", "");
		String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> d : call.data().rows("dealer")) {
				if (!dealerId.isEmpty() && !dealerId.equals(d.get("id")))
					continue;
				Map<String, String> department = call.data().find("dealerdepartment", "dealerid", d.get("id"));
				if (!departmentId.isEmpty() && (department == null || !departmentId.equals(department.get("departmentid"))))
					continue;
				String[] weeks = storeWeeks(call.data(), d.get("code"), month);
				int total = 0;
				for (String w : weeks)
					total += w.isEmpty() ? 0 : Integer.parseInt(w);
				if (!String.join("", weeks).isEmpty())
					reply.add(d.get("name") + "||" + String.join("||", weeks) + "||" + total);
			}
		}
		return reply;
	}

	/** Param dealerCode. OK: [1] "w1,w2,w3,w4", "1" for each week of this month whose capacity is reported. */
	public Reply GetWeeklyStoreCapacityInfo(Call call) {
		call.userId();
		synchronized (call.data()) {
			Map<String, String> dealer = storeDealer(call.data(), call.param("dealerCode"));
			String[] weeks = storeWeeks(call.data(), dealer.get("code"), new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date()));
			for (int i = 0; i < weeks.length; i++)
				weeks[i] = weeks[i].isEmpty() ? "0" : "1";
			return Reply.ok(String.join(",", weeks));
		}
	}

	/**
	 * This month's weekly capacities of a dealer. Params dealerCode, capacity ("w1,w2,w3,w4", empty
	 * weeks left as they are). OK: [1] what was saved, separated by commas.
	 */
	public Reply ReportWeeklyStoreCapacity(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> dealer = storeDealer(data, call.param("dealerCode"));
			String[] weeks = call.param("capacity", "").split(",", -1);
			if (weeks.length != 4)
				throw Reply.failure("003", "Send the capacity of four weeks.");
			String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
			StringBuilder saved = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				String value = storeCount(weeks[i].trim(), "Week " + (i + 1));
				if (value.isEmpty())
					continue;
				Map<String, String> row = null;
				for (Map<String, String> r : data.rows("weekcapacity")) {
					if (r.get("dealercode").equals(dealer.get("code")) && r.get("month").equals(month) && r.get("week").equals(String.valueOf(i + 1)))
						row = r;
				}
				if (row == null) {
					row = new LinkedHashMap<String, String>();
					row.put("dealercode", dealer.get("code"));
					row.put("month", month);
					row.put("week", String.valueOf(i + 1));
					data.rows("weekcapacity").add(row);
				}
				row.put("capacity", value);
				saved.append(",Week ").append(i + 1).append(": ").append(value);
			}
			if (saved.length() == 0)
				throw Reply.failure("003", "Enter the capacity of at least one week.");
			return Reply.ok("Capacity of " + dealer.get("name") + " for " + month + " saved" + saved);
		}
	}

	/** Param serviceToken. OK: [1..] "code,name" of the open dealers and stores of the user. */
	public Reply GetStoreAndDealerListByUser(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> d : call.data().rows("dealer")) {
				if (!"1".equals(d.get("isclosed")))
					reply.add(d.get("code") + "," + d.get("name"));
			}
		}
		return reply;
	}

	private static Map<String, String> storeDealer(Data data, String code) {
		Map<String, String> dealer = data.find("dealer", "code", code);
		if (dealer == null)
			throw Reply.failure("003", "Unknown dealer " + code + ".");
		return dealer;
	}

	/** The date as sent ("yyyy-MM-dd"), or "003". */
	private static String storeDate(String date) {
		if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}"))
			throw Reply.failure("003", "Choose a date.");
		return date;
	}

	/** The whole number as sent ("" stays ""), or "003" naming what it is. */
	private static String storeCount(String value, String what) {
		if (!value.isEmpty() && !value.matches("\\d{1,9}"))
			throw Reply.failure("003", what + " must be a whole number.");
		return value;
	}

	/** "key,value;..." as a map, without the empty values. */
	private static Map<String, String> storePairs(String pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : pairs.split(";")) {
			String[] kv = pair.split(",", 2);
			if (kv.length == 2 && !kv[1].isEmpty())
				map.put(kv[0], kv[1]);
		}
		return map;
	}

	private static Map<String, String> storeDailyReport(Data data, String dealerCode, String date) {
		for (Map<String, String> r : data.rows("storedaily")) {
			if (r.get("dealercode").equals(dealerCode) && r.get("date").equals(date))
				return r;
		}
		return null;
	}

	/** The last location uploaded of the kind ("dealer", "company", "custom") and code (table storegps), or null. */
	static Map<String, String> storeLocation(Data data, String kind, String code) {
		Map<String, String> last = null;
		for (Map<String, String> g : data.rows("storegps")) {
			if (g.get("kind").equals(kind) && g.get("code").equals(code))
				last = g;
		}
		return last;
	}

	/** The capacity of weeks 1 to 4 of the month ("" where none) of a dealer. */
	private static String[] storeWeeks(Data data, String dealerCode, String month) {
		String[] weeks = { "", "", "", "" };
		for (Map<String, String> r : data.rows("weekcapacity")) {
			if (r.get("dealercode").equals(dealerCode) && r.get("month").equals(month))
				weeks[Integer.parseInt(r.get("week")) - 1] = r.get("capacity");
		}
		return weeks;
	}

	// ---- lists for the report-centre menus ----

	/** Param serviceToken. OK: [1..] "id,name" of the ware properties (the wares' types, table waresproperty). */
	public Reply GetWaresPropertyList(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> p : call.data().rows("waresproperty"))
				reply.add(p.get("id") + "," + p.get("name"));
		}
		return reply;
	}

	/**
	 * Params agentType ("1" or "2" for that agent level, "" for both), withclosed ("true" to list
	 * closed agents too). OK: [1..] "id,name" of the agents.
	 */
	public Reply GetAgentlistByUser(Call call) {
		call.userId();
		String levels = call.param("agentType", "12");
		boolean withClosed = "true".equals(call.param("withclosed"));
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> d : call.data().rows("dealer")) {
				if (levels.contains(d.get("type")) && (withClosed || !"1".equals(d.get("isclosed"))))
					reply.add(d.get("id") + "," + d.get("name"));
			}
		}
		return reply;
	}

	/**
	 * Param serviceToken. OK: [1] "name||id;" for every ware, each followed by "name colour||id.colour;"
	 * for the colours its serials have (table sncolor).
	 */
	public Reply GetWaresListMixWithColor(Call call) {
		call.userId();
		StringBuilder sb = new StringBuilder();
		synchronized (call.data()) {
			for (Map<String, String> w : call.data().rows("wares")) {
				sb.append(w.get("name")).append("||").append(w.get("id")).append(';');
				for (String color : Report.colors(call.data(), w.get("name")))
					sb.append(w.get("name")).append(' ').append(color).append("||").append(w.get("id")).append('.').append(color).append(';');
			}
		}
		return Reply.ok(sb.toString());
	}
}
