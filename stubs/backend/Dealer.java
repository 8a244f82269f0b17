// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/Dealer.asmx: dealers' warehouses, dispatch (stock-push) booking orders with their payment
// info and photos, dealer allot (transfer) orders, auditors and account balances.
package backend;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Dealer {
	public Dealer(StandInServer server) {
	}

	// ---- dealers and warehouses ----

	/**
	 * Params dealerType, dealeridForParent. With dealeridForParent: the dealers that supply that
	 * dealer (table dealersupply); otherwise the open dealers of the type ("" = any). Dealers without
	 * a warehouse are left out. OK: [1..] "id,name,whId||whName||..." followed, for a dealer with
	 * accounts, by ",extra,accounts": extra = "accountId||name||kind||opening" per account, accounts
	 * = "accountId||name||...".
	 */
	public Reply GetDealerWithWarehouse(Call call) {
		return dealersWithWarehouse(call, true);
	}

	/** As GetDealerWithWarehouse, without the dealers that are stores. */
	public Reply GetDealerNoContainIsStoreWithWarehouse(Call call) {
		return dealersWithWarehouse(call, false);
	}

	private static Reply dealersWithWarehouse(Call call, boolean withStores) {
		call.userId();
		Data data = call.data();
		String type = call.param("dealerType", "");
		String child = call.param("dealeridForParent", "");
		Reply reply = Reply.ok();
		synchronized (data) {
			List<String> suppliers = new ArrayList<String>();
			for (Map<String, String> s : data.rows("dealersupply")) {
				if (s.get("dealerid").equals(child))
					suppliers.add(s.get("supplierid"));
			}
			for (Map<String, String> d : data.rows("dealer")) {
				if ("1".equals(d.get("isclosed")) || (!withStores && "1".equals(d.get("isstore"))))
					continue;
				if (child.length() > 0 ? !suppliers.contains(d.get("id")) : type.length() > 0 && !type.equals(d.get("type")))
					continue;
				String warehouses = warehouses(data, d.get("id"));
				if (warehouses.length() == 0)
					continue;
				String row = d.get("id") + "," + d.get("name") + "," + warehouses;
				StringBuilder extra = new StringBuilder();
				StringBuilder accounts = new StringBuilder();
				for (Map<String, String> a : data.rows("dealeraccount")) {
					if (!a.get("dealerid").equals(d.get("id")))
						continue;
					if (extra.length() > 0) {
						extra.append("||");
						accounts.append("||");
					}
					extra.append(a.get("id")).append("||").append(a.get("name")).append("||")
							.append(a.get("kind")).append("||").append(a.get("opening"));
					accounts.append(a.get("id")).append("||").append(a.get("name"));
				}
				if (accounts.length() > 0)
					row += "," + extra + "," + accounts;
				reply.add(row);
			}
		}
		return reply;
	}

	/** "id||name||id||name..." of the dealer's warehouses (table warehouse). */
	private static String warehouses(Data data, String dealerId) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> w : data.rows("warehouse")) {
			if (w.get("dealerid").equals(dealerId))
				sb.append(sb.length() > 0 ? "||" : "").append(w.get("id")).append("||").append(w.get("name"));
		}
		return sb.toString();
	}

	/** The warehouse row, which must belong to the dealer; else "003". */
	private static Map<String, String> warehouseOf(Data data, String dealerId, String warehouseId) {
		Map<String, String> w = data.find("warehouse", "id", warehouseId);
		if (w == null || !w.get("dealerid").equals(dealerId))
			throw Reply.failure("003", "Warehouse " + warehouseId + " does not belong to dealer " + dealerId + ".");
		return w;
	}

	private static Map<String, String> dealer(Data data, String id) {
		Map<String, String> d = data.find("dealer", "id", id);
		if (d == null)
			throw Reply.failure("003", "No dealer " + id + ".");
		return d;
	}

	/** Param wareHouseid. OK: [1] "dealerId,dealerName" of the warehouse's owner. */
	public Reply getDealerbyWareid(Call call) {
		call.userId();
		synchronized (call.data()) {
			Map<String, String> w = call.data().find("warehouse", "id", call.param("wareHouseid"));
			if (w == null)
				throw Reply.failure("003", "No warehouse " + call.param("wareHouseid") + ".");
			return Reply.ok(w.get("dealerid") + "," + dealer(call.data(), w.get("dealerid")).get("name"));
		}
	}

	// ---- dispatch (stock-push) booking orders: table doorder, wares as "wareId,count;..." ----

	/** Param receivedealerid. OK: [1..] "addressId||contact||phone||address" of the dealer's receiving addresses. */
	public Reply GetGxReceiveAddress(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> a : call.data().rows("receiveaddress")) {
				if (a.get("dealerid").equals(call.param("receivedealerid")))
					reply.add(a.get("id") + "||" + a.get("contact") + "||" + a.get("phone") + "||" + a.get("address"));
			}
		}
		return reply;
	}

	/** Param receivedealerid. OK: [1] "receiveDealerId,address||..." (absent when there is none). */
	public Reply GetReceiveAddress(Call call) {
		call.userId();
		StringBuilder sb = new StringBuilder();
		synchronized (call.data()) {
			for (Map<String, String> a : call.data().rows("receiveaddress")) {
				if (a.get("dealerid").equals(call.param("receivedealerid")))
					sb.append(sb.length() > 0 ? "||" : "").append(a.get("receivedealerid")).append(",").append(a.get("address"));
			}
		}
		return sb.length() == 0 ? Reply.ok() : Reply.ok(sb.toString());
	}

	/** OK: [1] a new booking order code, [2..] "payTypeName,payTypeId" (table paytype). */
	public Reply GetDOOrdercodeAndPayType(Call call) {
		call.userId();
		synchronized (call.data()) {
			Reply reply = Reply.ok(newCode(call.data(), "DO", "doorder"));
			for (Map<String, String> p : call.data().rows("paytype"))
				reply.add(p.get("name") + "," + p.get("id"));
			return reply;
		}
	}

	/** Params dealerid, warehouseid. OK: [1] "name,id,price;..." of the wares the warehouse supplies. */
	public Reply GetWaresListForBookByWareshouseid(Call call) {
		call.userId();
		StringBuilder sb = new StringBuilder();
		synchronized (call.data()) {
			for (Map<String, String> ww : call.data().rows("warehouseware")) {
				if (!ww.get("warehouseid").equals(call.param("warehouseid")))
					continue;
				Map<String, String> ware = call.data().find("wares", "id", ww.get("wareid"));
				sb.append(ware.get("name")).append(",").append(ware.get("id")).append(",").append(ware.get("price")).append(";");
			}
		}
		return Reply.ok(sb.toString());
	}

	/**
	 * Params ordercode, bookdealerid, bookwarehouseid, supplydealerid, supplywarehouseid, paytypeid,
	 * wareListString ("wareId,count;..."), remark, thisauditer / parentauditer; agents add
	 * contactname, contactphone, contactaddress (URL-encoded), Orderaccountid, recivieaddressid, or
	 * receivedealerid. A refused order gives "003". OK: [1] the confirmation.
	 */
	public Reply InsertDOOrder(Call call) {
		String userId = call.userId();
		Data data = call.data();
		synchronized (data) {
			String code = call.param("ordercode", "");
			if (code.length() == 0 || data.find("doorder", "ordercode", code) != null)
				throw Reply.failure("003", "Order code " + code + " is missing or already used; please open the booking again.");
			String bookId = call.param("bookdealerid", "");
			String supplyId = call.param("supplydealerid", "");
			Map<String, String> book = dealer(data, bookId);
			Map<String, String> supply = dealer(data, supplyId);
			boolean supplies = false;
			for (Map<String, String> s : data.rows("dealersupply"))
				supplies |= s.get("dealerid").equals(bookId) && s.get("supplierid").equals(supplyId);
			if (!supplies)
				throw Reply.failure("003", supply.get("name") + " does not supply " + book.get("name") + ".");
			warehouseOf(data, bookId, call.param("bookwarehouseid"));
			Map<String, String> supplyWarehouse = warehouseOf(data, supplyId, call.param("supplywarehouseid"));
			if (data.find("paytype", "id", call.param("paytypeid")) == null)
				throw Reply.failure("003", "Please choose a payment type.");
			String wares = call.param("wareListString", "");
			BigDecimal amount = amount(data, wares, supplyWarehouse.get("id"));
			String accountId = call.param("Orderaccountid", "");
			if (accountId.length() > 0) {
				Map<String, String> account = data.find("dealeraccount", "id", accountId);
				if (account == null || !account.get("dealerid").equals(bookId))
					throw Reply.failure("003", "Account " + accountId + " is not an account of " + book.get("name") + ".");
			}
			String contactAddress = call.param("contactaddress", "");
			try {
				contactAddress = java.net.URLDecoder.decode(contactAddress, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}

			Map<String, String> order = new LinkedHashMap<String, String>();
			order.put("id", nextId(data, "doorder"));
			order.put("ordercode", code);
			order.put("userid", userId);
			order.put("date", today());
			order.put("bookdealerid", bookId);
			order.put("bookwarehouseid", call.param("bookwarehouseid"));
			order.put("supplydealerid", supplyId);
			order.put("supplywarehouseid", call.param("supplywarehouseid"));
			order.put("paytypeid", call.param("paytypeid"));
			order.put("wares", wares);
			order.put("remark", call.param("remark", ""));
			order.put("thisauditer", call.param("thisauditer", ""));
			order.put("parentauditer", call.param("parentauditer", ""));
			order.put("accountid", accountId);
			order.put("receiveaddressid", call.param("recivieaddressid", ""));
			order.put("receivedealerid", call.param("receivedealerid", ""));
			order.put("contactname", call.param("contactname", ""));
			order.put("contactphone", call.param("contactphone", ""));
			order.put("contactaddress", contactAddress);
			order.put("status", "Submitted");
			order.put("paydate", "");
			order.put("payamount", "");
			order.put("recvaccount", "");
			order.put("recvaccountnum", "");
			data.rows("doorder").add(order);
			return Reply.ok("Booking order " + code + " submitted: " + book.get("name") + " books " + money(amount)
					+ " from " + supply.get("name") + ".");
		}
	}

	/** The total of "wareId,count;..." at the wares' prices; every ware must come from the warehouse. */
	private static BigDecimal amount(Data data, String wares, String warehouseId) {
		BigDecimal amount = BigDecimal.ZERO;
		int lines = 0;
		for (String line : wares.split(";")) {
			if (line.length() == 0)
				continue;
			String[] f = line.split(",", -1);
			Map<String, String> ware = data.find("wares", "id", f[0]);
			boolean stocked = warehouseId == null;
			for (Map<String, String> ww : data.rows("warehouseware"))
				stocked |= ww.get("warehouseid").equals(warehouseId) && ww.get("wareid").equals(f[0]);
			if (ware == null || !stocked || f.length < 2)
				throw Reply.failure("003", "Ware " + f[0] + " is not supplied from this warehouse.");
			BigDecimal count;
			try {
				count = new BigDecimal(f[1]);
			} catch (NumberFormatException e) {
				throw Reply.failure("003", "Wrong count for " + ware.get("name") + ": " + f[1]);
			}
			if (count.signum() <= 0)
				throw Reply.failure("003", "Wrong count for " + ware.get("name") + ": " + f[1]);
			amount = amount.add(count.multiply(new BigDecimal(ware.get("price"))));
			lines++;
		}
		if (lines == 0)
			throw Reply.failure("003", "The order has no wares.");
		return amount;
	}

	/** The caller's booking order with this id or code; else "003". */
	private static Map<String, String> order(Call call, String column, String value) {
		String userId = call.userId();
		Map<String, String> order = call.data().find("doorder", column, value);
		if (order == null || !order.get("userid").equals(userId))
			throw Reply.failure("003", "No booking order " + value + ".");
		return order;
	}

	/** "code dealer amount": an order as the payment lists show it (no commas). */
	private static String orderInfo(Data data, Map<String, String> order) {
		return order.get("ordercode") + " " + dealer(data, order.get("bookdealerid")).get("name") + " "
				+ money(amount(data, order.get("wares"), null));
	}

	/** OK: [1..] "orderId,info" of the caller's booking orders. */
	public Reply GetDOOrderListForPaymentVoucher(Call call) {
		String userId = call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> o : call.data().rows("doorder")) {
				if (o.get("userid").equals(userId))
					reply.add(o.get("id") + "," + orderInfo(call.data(), o));
			}
		}
		return reply;
	}

	/**
	 * Param orderid (or orderID). OK: [1] "1" when the order's payment info is uploaded, else "0";
	 * [2..] "accountName;num1,num2" of the supplying dealer's receiving accounts (table recvaccount).
	 */
	public Reply GetRecvAccountInfo(Call call) {
		synchronized (call.data()) {
			String id = call.param("orderid", call.param("orderID"));
			Map<String, String> order = order(call, "id", id);
			Reply reply = Reply.ok(order.get("paydate").length() > 0 ? "1" : "0");
			for (Map<String, String> a : call.data().rows("recvaccount")) {
				if (a.get("dealerid").equals(order.get("supplydealerid")))
					reply.add(a.get("name") + ";" + a.get("numbers"));
			}
			return reply;
		}
	}

	/**
	 * Params orderid, payDate (yyyy-M-d), payAmount, recvAccount, recvAccountNum. OK: [1] "OK" when
	 * kept, else what is wrong.
	 */
	public Reply UploadPaymentInfo(Call call) {
		synchronized (call.data()) {
			Map<String, String> order = order(call, "id", call.param("orderid"));
			String payDate = call.param("payDate", "");
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
				format.setLenient(false);
				format.parse(payDate);
			} catch (ParseException e) {
				return Reply.ok("Please choose the payment date.");
			}
			BigDecimal payAmount;
			try {
				payAmount = new BigDecimal(call.param("payAmount", ""));
			} catch (NumberFormatException e) {
				return Reply.ok("Please enter the amount paid.");
			}
			if (payAmount.signum() <= 0)
				return Reply.ok("Please enter the amount paid.");
			boolean known = false;
			for (Map<String, String> a : call.data().rows("recvaccount")) {
				known |= a.get("dealerid").equals(order.get("supplydealerid")) && a.get("name").equals(call.param("recvAccount"))
						&& java.util.Arrays.asList(a.get("numbers").split(",")).contains(call.param("recvAccountNum"));
			}
			if (!known)
				return Reply.ok("Please choose the receiving account and its number.");
			order.put("paydate", payDate);
			order.put("payamount", money(payAmount));
			order.put("recvaccount", call.param("recvAccount"));
			order.put("recvaccountnum", call.param("recvAccountNum"));
			return Reply.ok("OK");
		}
	}

	/**
	 * Param dispatchbookingid. OK: [1..] the names of the photo types (table phototype, in type
	 * order: the app sends position + 1 as the type), each with the count already uploaded.
	 */
	public Reply GetDOPhotoListForPaymentVoucher(Call call) {
		synchronized (call.data()) {
			Map<String, String> order = order(call, "id", call.param("dispatchbookingid"));
			Reply reply = Reply.ok();
			for (Map<String, String> t : call.data().rows("phototype")) {
				int n = 0;
				for (Map<String, String> p : call.data().rows("dophoto"))
					n += p.get("orderid").equals(order.get("id")) && p.get("type").equals(t.get("id")) ? 1 : 0;
				reply.add(n == 0 ? t.get("name") : t.get("name") + " (" + n + ")");
			}
			return reply;
		}
	}

	/**
	 * Params orderid, type, filename, data (Base64 JPEG). The photo is kept in table file under
	 * "/Upload/DOPayment/<orderid>/<type>_<filename>", which the server hands out by GET. OK: [1]
	 * "OK", or what is wrong.
	 */
	public Reply UploadDOPaymentVoucherPicture(Call call) {
		synchronized (call.data()) {
			Map<String, String> order = order(call, "id", call.param("orderid"));
			if (call.data().find("phototype", "id", call.param("type")) == null)
				return Reply.ok("Unknown photo type " + call.param("type") + ".");
			String picture = call.param("data", "").replaceAll("\\s", "");
			byte[] bytes;
			try {
				bytes = java.util.Base64.getDecoder().decode(picture);
			} catch (IllegalArgumentException e) {
				bytes = new byte[0];
			}
			if (bytes.length == 0)
				return Reply.ok("The photo is empty.");
			String name = call.param("filename", "").replaceAll("[^0-9A-Za-z._-]", "_");
			String path = "/Upload/DOPayment/" + order.get("id") + "/" + call.param("type") + "_" + name;
			Map<String, String> file = new LinkedHashMap<String, String>();
			file.put("path", path);
			file.put("type", "image/jpeg");
			file.put("data", picture);
			call.data().rows("file").add(file);
			Map<String, String> photo = new LinkedHashMap<String, String>();
			photo.put("orderid", order.get("id"));
			photo.put("type", call.param("type"));
			photo.put("path", path);
			call.data().rows("dophoto").add(photo);
			return Reply.ok("OK");
		}
	}

	/** OK: [1..] "orderId,info" of the caller's booking orders that have photos. */
	public Reply GetOrderListForPayment(Call call) {
		String userId = call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> o : call.data().rows("doorder")) {
				if (o.get("userid").equals(userId) && call.data().find("dophoto", "orderid", o.get("id")) != null)
					reply.add(o.get("id") + "," + orderInfo(call.data(), o));
			}
		}
		return reply;
	}

	/** Param dispatchbookingid. OK: [1..] the paths of the order's photos ("/Upload/..."). */
	public Reply GetDOPhotoForPayment(Call call) {
		synchronized (call.data()) {
			Map<String, String> order = order(call, "id", call.param("dispatchbookingid"));
			Reply reply = Reply.ok();
			for (Map<String, String> p : call.data().rows("dophoto")) {
				if (p.get("orderid").equals(order.get("id")))
					reply.add(p.get("path"));
			}
			return reply;
		}
	}

	/**
	 * Params dealerid ("" = any), begindate, enddate (yyyy-MM-dd). OK: [1..] the caller's orders
	 * booked in the range, "date||bookDealer||orderCode||supplyDealer||amount||status".
	 */
	public Reply QueryDOOrder(Call call) {
		String userId = call.userId();
		String dealerId = call.param("dealerid", "");
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> o : call.data().rows("doorder")) {
				if (!o.get("userid").equals(userId) || dealerId.length() > 0 && !dealerId.equals(o.get("bookdealerid"))
						|| o.get("date").compareTo(call.param("begindate", "")) < 0
						|| o.get("date").compareTo(call.param("enddate", "")) > 0)
					continue;
				reply.add(o.get("date") + "||" + dealer(call.data(), o.get("bookdealerid")).get("name") + "||"
						+ o.get("ordercode") + "||" + dealer(call.data(), o.get("supplydealerid")).get("name") + "||"
						+ money(amount(call.data(), o.get("wares"), null)) + "||" + o.get("status"));
			}
		}
		return reply;
	}

	/** Param ordercode. OK: [1] the order id, [2] the order as text, one item a line. */
	public Reply QueryDOOrderDetail(Call call) {
		synchronized (call.data()) {
			Data data = call.data();
			Map<String, String> o = order(call, "ordercode", call.param("ordercode"));
			StringBuilder sb = new StringBuilder();
			sb.append("Order: ").append(o.get("ordercode")).append("\nDate: ").append(o.get("date"))
					.append("\nStatus: ").append(o.get("status"))
					.append("\nBooking dealer: ").append(dealer(data, o.get("bookdealerid")).get("name"))
					.append(" / ").append(data.find("warehouse", "id", o.get("bookwarehouseid")).get("name"))
					.append("\nSupplying dealer: ").append(dealer(data, o.get("supplydealerid")).get("name"))
					.append(" / ").append(data.find("warehouse", "id", o.get("supplywarehouseid")).get("name"))
					.append("\nPayment: ").append(data.find("paytype", "id", o.get("paytypeid")).get("name"));
			for (String line : o.get("wares").split(";")) {
				if (line.length() == 0)
					continue;
				String[] f = line.split(",");
				Map<String, String> ware = data.find("wares", "id", f[0]);
				sb.append("\n").append(ware.get("name")).append(" x ").append(f[1]).append(" @ ").append(ware.get("price"));
			}
			sb.append("\nAmount: ").append(money(amount(data, o.get("wares"), null)));
			String auditors = o.get("thisauditer").length() > 0 ? o.get("thisauditer") : o.get("parentauditer");
			if (auditors.length() > 0)
				sb.append("\nAuditors: ").append(auditors);
			if (o.get("remark").length() > 0)
				sb.append("\nRemark: ").append(o.get("remark"));
			if (o.get("paydate").length() > 0)
				sb.append("\nPaid: ").append(o.get("payamount")).append(" on ").append(o.get("paydate"))
						.append(" to ").append(o.get("recvaccount")).append(" ").append(o.get("recvaccountnum"));
			return Reply.ok(o.get("id"), sb.toString());
		}
	}

	/** Param orderid. OK: [1] "1" when deleted; a dispatched order stays, with [1] saying so. */
	public Reply DeleteDOOrder(Call call) {
		synchronized (call.data()) {
			Map<String, String> o = order(call, "id", call.param("orderid"));
			if (!"Submitted".equals(o.get("status")))
				return Reply.ok("Order " + o.get("ordercode") + " is " + o.get("status").toLowerCase(Locale.US) + " and cannot be deleted.");
			call.data().rows("doorder").remove(o);
			return Reply.ok("1");
		}
	}

	/** OK: [1..] the codes of the caller's booking orders that have dispatched serial numbers (table dodispatch). */
	public Reply GetDOOrdercodeForQueryDispatchedSn(Call call) {
		String userId = call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> o : call.data().rows("doorder")) {
				if (o.get("userid").equals(userId) && call.data().find("dodispatch", "ordercode", o.get("ordercode")) != null)
					reply.add(o.get("ordercode"));
			}
		}
		return reply;
	}

	/** Param ordercode. OK: [1..] "orderCode||ware||serialNumber||dispatchDate" for each serial number dispatched. */
	public Reply GetBookOrderDispatchedSn(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> d : call.data().rows("dodispatch")) {
				if (d.get("ordercode").equals(call.param("ordercode", "").trim()))
					reply.add(d.get("ordercode") + "||" + d.get("wares") + "||"
							+ d.get("sn") + "||" + d.get("date"));
			}
		}
		return reply;
	}

	/**
	 * Param dealerType: "0" all, "1" dealers' accounts, "2" agents' accounts (table dealeraccount,
	 * column kind). OK: [1..] "date||account||opening||today's goods||closing" for today, where
	 * today's goods are the orders booked today on the account.
	 */
	public Reply GetDealerAccountBalances(Call call) {
		call.userId();
		String kind = call.param("dealerType", "0");
		String today = today();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> a : call.data().rows("dealeraccount")) {
				if (!"0".equals(kind) && !kind.equals(a.get("kind")))
					continue;
				BigDecimal goods = BigDecimal.ZERO;
				for (Map<String, String> o : call.data().rows("doorder")) {
					if (o.get("accountid").equals(a.get("id")) && o.get("date").equals(today))
						goods = goods.add(amount(call.data(), o.get("wares"), null));
				}
				BigDecimal opening = new BigDecimal(a.get("opening"));
				reply.add(today + "||" + a.get("name") + "||" + money(opening) + "||" + money(goods) + "||"
						+ money(opening.subtract(goods)));
			}
		}
		return reply;
	}

	// ---- dealer allot (transfer) orders: serial numbers in stock (table stock) move between dealers' warehouses ----

	/** OK: [1] a new allot order code. */
	public Reply GetADOrdercode(Call call) {
		call.userId();
		synchronized (call.data()) {
			return Reply.ok(newCode(call.data(), "AD", "adorder"));
		}
	}

	/** Param snStr "A,B,". OK: [1..] the warehouse id of each serial number; one not in stock gives "003". */
	public Reply checkSn(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (String sn : call.param("snStr", "").split(",")) {
				if (sn.length() == 0)
					continue;
				Map<String, String> stock = call.data().find("stock", "sn", sn);
				if (stock == null)
					throw Reply.failure("003", "Serial number " + sn + " is not in stock.");
				reply.add(stock.get("warehouseid"));
			}
		}
		return reply;
	}

	/**
	 * Params ordercode, fromDealerid, fromWarehouseid, toDealerid, toWarehouseid, sns "A,B,", remark.
	 * Every serial number must be in the allotting warehouse; they then move to the receiving one.
	 * A refused order gives "003". OK: [1] the confirmation.
	 */
	public Reply InsertADOrder(Call call) {
		String userId = call.userId();
		Data data = call.data();
		synchronized (data) {
			String code = call.param("ordercode", "");
			if (code.length() == 0 || data.find("adorder", "ordercode", code) != null)
				throw Reply.failure("003", "Order code " + code + " is missing or already used; please open the order again.");
			Map<String, String> from = dealer(data, call.param("fromDealerid"));
			Map<String, String> to = dealer(data, call.param("toDealerid"));
			Map<String, String> fromWarehouse = warehouseOf(data, from.get("id"), call.param("fromWarehouseid"));
			Map<String, String> toWarehouse = warehouseOf(data, to.get("id"), call.param("toWarehouseid"));
			if (fromWarehouse == toWarehouse)
				throw Reply.failure("003", "The receiving warehouse is the allotting one.");
			List<Map<String, String>> moved = new ArrayList<Map<String, String>>();
			for (String sn : call.param("sns", "").split(",")) {
				if (sn.length() == 0)
					continue;
				Map<String, String> stock = data.find("stock", "sn", sn);
				if (stock == null || !stock.get("warehouseid").equals(fromWarehouse.get("id")))
					throw Reply.failure("003", "Serial number " + sn + " is not in " + fromWarehouse.get("name") + ".");
				moved.add(stock);
			}
			if (moved.isEmpty())
				throw Reply.failure("003", "The order has no serial numbers.");
			for (Map<String, String> stock : moved) {
				stock.put("dealerid", to.get("id"));
				stock.put("warehouseid", toWarehouse.get("id"));
			}
			Map<String, String> order = new LinkedHashMap<String, String>();
			order.put("id", nextId(data, "adorder"));
			order.put("ordercode", code);
			order.put("userid", userId);
			order.put("date", today());
			order.put("fromwarehouseid", fromWarehouse.get("id"));
			order.put("towarehouseid", toWarehouse.get("id"));
			order.put("sns", call.param("sns"));
			order.put("remark", call.param("remark", ""));
			data.rows("adorder").add(order);
			return Reply.ok("Allot order " + code + " saved: " + moved.size() + " serial numbers moved from "
					+ from.get("name") + " (" + fromWarehouse.get("name") + ") to " + to.get("name") + " ("
					+ toWarehouse.get("name") + ").");
		}
	}

	// ---- auditors ----

	/** Param approvekind. OK: [1..] "id,name,info" of the employees who audit that kind (table approver). */
	public Reply GetApprovePrivilegeEmployee(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> a : call.data().rows("approver")) {
				if (a.get("kind").equals(call.param("approvekind")))
					reply.add(a.get("id") + "," + a.get("name") + "," + a.get("info"));
			}
		}
		return reply;
	}

	// ---- shared helpers ----

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** A new order code: prefix + yyyyMMdd + a 3-digit number not yet used in the table's column. */
	private static String newCode(Data data, String prefix, String table) {
		String stem = prefix + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		for (int n = 1; ; n++) {
			String code = stem + String.format(Locale.US, "%03d", n);
			if (data.find(table, "ordercode", code) == null)
				return code;
		}
	}

	/** One more than the largest numeric id of the table. */
	private static String nextId(Data data, String table) {
		int max = 0;
		for (Map<String, String> row : data.rows(table))
			max = Math.max(max, Integer.parseInt(row.get("id")));
		return String.valueOf(max + 1);
	}

	private static String money(BigDecimal value) {
		return value.compareTo(BigDecimal.ZERO) == 0 ? "0" : value.stripTrailingZeros().toPlainString();
	}

	// ---- Taiwan spare-unit serial-number dispatch ----

	/**
	 * Params ReceiveDealerid, ReceiveWarehouseid (one of that dealer's warehouses), snnumber (serial
	 * numbers joined by ","), remark. No dealer, no serials, a serial twice or one dispatched before
	 * gives "003". OK: [1] the message; each serial is kept in table taiwandispatch.
	 */
	public Reply InsertTaiwanDispatchorder(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			if (call.param("ReceiveDealerid", "").length() == 0)
				throw Reply.failure("003", "Choose the receiving dealer.");
			Map<String, String> receiver = dealer(data, call.param("ReceiveDealerid"));
			Map<String, String> warehouse = warehouseOf(data, receiver.get("id"), call.param("ReceiveWarehouseid"));
			List<String> serials = new ArrayList<String>();
			for (String sn : call.param("snnumber", "").split(",", -1)) {
				if (sn.length() == 0 || serials.contains(sn))
					throw Reply.failure("003", "Wrong serial number list: " + call.param("snnumber"));
				if (data.find("taiwandispatch", "sn", sn) != null)
					throw Reply.failure("003", "Serial number " + sn + " is dispatched already.");
				serials.add(sn);
			}
			String code = newCode(data, "TW", "taiwandispatch");
			for (String sn : serials) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("ordercode", code);
				row.put("sn", sn);
				row.put("dealerid", receiver.get("id"));
				row.put("warehouseid", warehouse.get("id"));
				row.put("remark", call.param("remark", ""));
				row.put("userid", user);
				data.rows("taiwandispatch").add(row);
			}
			return Reply.ok("Dispatch order " + code + ": " + serials.size() + " serial numbers to "
					+ receiver.get("name") + ", " + warehouse.get("name") + ".");
		}
	}

	// ---- accessory retail orders (table rtorder) and the government-customer sales form ----

	/** OK: [1] a new accessory retail order code. */
	public Reply GetRTOrdercode(Call call) {
		call.userId();
		synchronized (call.data()) {
			return Reply.ok(newCode(call.data(), "RT", "rtorder"));
		}
	}

	/** OK: [1] "name,id,price;..." of the accessories (wares type "2"). */
	public Reply GetAccessoryWaresList(Call call) {
		call.userId();
		StringBuilder sb = new StringBuilder();
		synchronized (call.data()) {
			for (Map<String, String> w : call.data().rows("wares")) {
				if ("2".equals(w.get("type")))
					sb.append(w.get("name")).append(",").append(w.get("id")).append(",").append(w.get("price")).append(";");
			}
		}
		return Reply.ok(sb.toString());
	}

	/**
	 * Params ordercode, retaildealerid, retailwarehouseid (one of the dealer's warehouses),
	 * accessoryListString "wareId,count;...", remark. A used code, no wares, a ware that is no
	 * accessory or a count that is no positive number gives "003". OK: [1] the confirmation.
	 */
	public Reply InsertRTAccessoryOrder(Call call) {
		String userId = call.userId();
		Data data = call.data();
		synchronized (data) {
			String code = call.param("ordercode", "");
			if (code.length() == 0 || data.find("rtorder", "ordercode", code) != null)
				throw Reply.failure("003", "Order code " + code + " is missing or already used; please open the order again.");
			Map<String, String> dealer = dealer(data, call.param("retaildealerid"));
			Map<String, String> warehouse = warehouseOf(data, dealer.get("id"), call.param("retailwarehouseid"));
			BigDecimal amount = BigDecimal.ZERO;
			int count = 0;
			for (String line : call.param("accessoryListString", "").split(";")) {
				if (line.length() == 0)
					continue;
				String[] f = line.split(",", -1);
				Map<String, String> ware = data.find("wares", "id", f[0]);
				if (ware == null || !"2".equals(ware.get("type")) || f.length < 2 || !f[1].matches("[0-9]*[1-9][0-9]*"))
					throw Reply.failure("003", "Wrong accessory line: " + line);
				amount = amount.add(new BigDecimal(ware.get("price")).multiply(new BigDecimal(f[1])));
				count += Integer.parseInt(f[1]);
			}
			if (count == 0)
				throw Reply.failure("003", "The order has no accessories.");
			Map<String, String> order = new LinkedHashMap<String, String>();
			order.put("ordercode", code);
			order.put("userid", userId);
			order.put("date", today());
			order.put("dealerid", dealer.get("id"));
			order.put("warehouseid", warehouse.get("id"));
			order.put("accessories", call.param("accessoryListString"));
			order.put("amount", money(amount));
			order.put("remark", call.param("remark", ""));
			data.rows("rtorder").add(order);
			return Reply.ok("Accessory retail order " + code + " saved: " + count + " pieces sold at " + dealer.get("name")
					+ " (" + warehouse.get("name") + "), amount " + money(amount) + ".");
		}
	}

	/** OK: [1] carrier operators, [2] customer types, [3] industries, each "code||label||..." (table govoption, kind operator, customtype or industry). */
	public Reply GetGovSaleFillInfo(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (String kind : new String[] { "operator", "customtype", "industry" }) {
				StringBuilder sb = new StringBuilder();
				for (Map<String, String> o : call.data().rows("govoption")) {
					if (o.get("kind").equals(kind))
						sb.append(sb.length() > 0 ? "||" : "").append(o.get("code")).append("||").append(o.get("label"));
				}
				reply.add(sb.toString());
			}
		}
		return reply;
	}

	// ---- dispatch orders of the agents (table dispatchorder) ----

	/**
	 * Params Orderstartdate, Orderenddate (yyyy-MM-dd), agentNameOrcode (part of the agent's name or
	 * code, "" = any), thisverifystate ("" = any), employeeNameOrcode (part of the auditor's name or
	 * id, "" = any); parts ignore case. OK: [1..] "date||code||total||agent||dealer||address||
	 * receiver||phone||auditor||state||store||materials||counts": state "0" to "4", the materials and
	 * their counts comma-separated in the same order.
	 */
	public Reply GetDispatchorderInfos(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			String begin = call.param("Orderstartdate", ""), end = call.param("Orderenddate", "9999-12-31");
			String agentPart = call.param("agentNameOrcode", "").toLowerCase(Locale.US);
			String auditorPart = call.param("employeeNameOrcode", "").toLowerCase(Locale.US);
			for (Map<String, String> o : data.rows("dispatchorder")) {
				Map<String, String> agent = dealer(data, o.get("agentid"));
				Map<String, String> auditor = data.find("user", "id", o.get("auditorid"));
				if (o.get("date").compareTo(begin) < 0 || o.get("date").compareTo(end) > 0
						|| !(agent.get("name") + " " + agent.get("code")).toLowerCase(Locale.US).contains(agentPart)
						|| !(auditor.get("name") + " " + auditor.get("id")).toLowerCase(Locale.US).contains(auditorPart)
						|| !call.param("thisverifystate", o.get("state")).equals(o.get("state")))
					continue;
				int total = 0;
				for (String count : o.get("counts").split(","))
					total += Integer.parseInt(count);
				reply.add(o.get("date") + "||" + o.get("code") + "||" + total + "||" + agent.get("name") + "||"
						+ dealer(data, o.get("dealerid")).get("name") + "||" + o.get("address") + "||" + o.get("receiver") + "||"
						+ o.get("phone") + "||" + auditor.get("name") + "||" + o.get("state") + "||" + o.get("store") + "||"
						+ o.get("materials") + "||" + o.get("counts"));
			}
		}
		return reply;
	}

	// ---- second-brand (IQOO) booking and exchange orders: tables iqware, iqdos, iqorder, iqordercode, iqexchange ----

	/** As GetDealerWithWarehouse: the second brand is booked by the same dealers. */
	public Reply GetDealerWithWarehouseIQOO(Call call) {
		return dealersWithWarehouse(call, true);
	}

	/** Params dealerid, warehouseid. OK: [1] "name,id,price;..." of the second-brand wares the warehouse supplies. */
	public Reply GetWaresListForBookByWareshouseidIQOO(Call call) {
		call.userId();
		StringBuilder sb = new StringBuilder();
		synchronized (call.data()) {
			dealer(call.data(), call.param("dealerid"));
			for (Map<String, String> w : call.data().rows("iqware")) {
				if (w.get("warehouseid").equals(call.param("warehouseid")))
					sb.append(w.get("name")).append(",").append(w.get("id")).append(",").append(w.get("price")).append(";");
			}
		}
		return Reply.ok(sb.toString());
	}

	/**
	 * As InsertDOOrder for second-brand wares (table iqorder), plus ischeck: with "0", an order of
	 * more units than the book dealer's limit (table iqdos) gives a "003" message with "DOS" in it,
	 * and the same order sent again with "1" is taken. No auditor gives "003".
	 */
	public Reply InsertDOOrderIQOO(Call call) {
		String userId = call.userId();
		Data data = call.data();
		synchronized (data) {
			String code = call.param("ordercode", "");
			if (code.length() == 0)
				throw Reply.failure("003", "No order code; please open the booking again.");
			Map<String, String> book = dealer(data, call.param("bookdealerid", ""));
			Map<String, String> supply = dealer(data, call.param("supplydealerid", ""));
			warehouseOf(data, book.get("id"), call.param("bookwarehouseid"));
			warehouseOf(data, supply.get("id"), call.param("supplywarehouseid"));
			String auditors = call.param("thisauditer", call.param("parentauditer", ""));
			if (auditors.length() == 0)
				throw Reply.failure("003", "Please choose an auditor.");
			BigDecimal amount = BigDecimal.ZERO;
			int units = 0;
			for (String line : call.param("wareListString", "").split(";")) {
				if (line.length() == 0)
					continue;
				String[] f = line.split(",", -1);
				Map<String, String> ware = null;
				for (Map<String, String> w : data.rows("iqware")) {
					if (w.get("id").equals(f[0]) && w.get("warehouseid").equals(call.param("supplywarehouseid")))
						ware = w;
				}
				if (ware == null || f.length < 2 || !f[1].matches("[0-9]+") || Integer.parseInt(f[1]) == 0)
					throw Reply.failure("003", "Ware " + line + " cannot be booked from this warehouse.");
				units += Integer.parseInt(f[1]);
				amount = amount.add(new BigDecimal(ware.get("price")).multiply(new BigDecimal(f[1])));
			}
			if (units == 0)
				throw Reply.failure("003", "The order has no wares.");
			Map<String, String> dos = data.find("iqdos", "dealerid", book.get("id"));
			if (dos != null && units > Integer.parseInt(dos.get("units")) && !"1".equals(call.param("ischeck")))
				throw Reply.failure("003", "DOS: " + units + " units are more than the " + dos.get("units") + " that "
						+ book.get("name") + " sells in its stock days. Submit anyway?");
			Map<String, String> order = new LinkedHashMap<String, String>();
			order.put("ordercode", code);
			order.put("userid", userId);
			order.put("date", today());
			order.put("bookdealerid", book.get("id"));
			order.put("bookwarehouseid", call.param("bookwarehouseid"));
			order.put("supplydealerid", supply.get("id"));
			order.put("supplywarehouseid", call.param("supplywarehouseid"));
			order.put("paytypeid", call.param("paytypeid", ""));
			order.put("wares", call.param("wareListString"));
			order.put("remark", call.param("remark", ""));
			order.put("auditors", auditors);
			order.put("receivedealerid", call.param("receivedealerid", ""));
			order.put("accountid", call.param("Orderaccountid", ""));
			order.put("receiveaddressid", call.param("recivieaddressid", ""));
			order.put("contactname", call.param("contactname", ""));
			order.put("contactphone", call.param("contactphone", ""));
			try {
				order.put("contactaddress", java.net.URLDecoder.decode(call.param("contactaddress", ""), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			data.rows("iqorder").add(order);
			return Reply.ok("Order " + code + " submitted: " + book.get("name") + " books " + units + " units ("
					+ money(amount) + ") from " + supply.get("name") + ".");
		}
	}

	/** OK: [1] a new exchange order code (kept in table iqordercode until it is used). */
	public Reply GetDOOrdercodeIQOO(Call call) {
		call.userId();
		synchronized (call.data()) {
			String code = newCode(call.data(), "EX", "iqordercode");
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("ordercode", code);
			row.put("used", "0");
			call.data().rows("iqordercode").add(row);
			return Reply.ok(code);
		}
	}

	/**
	 * Params ordercode (one GetDOOrdercodeIQOO gave and not yet used), returndealerid,
	 * returnwarehouseid, exchangedealerid (a supplier of the returning dealer), exchangewarehouseid,
	 * saleContent (serial numbers joined by ","), remark, thisauditer. A serial may be exchanged
	 * once. OK: [1] the confirmation; the order is kept in table iqexchange.
	 */
	public Reply InsertExchangeBackOrderIQOO(Call call) {
		String userId = call.userId();
		Data data = call.data();
		synchronized (data) {
			String code = call.param("ordercode", "");
			Map<String, String> issued = data.find("iqordercode", "ordercode", code);
			if (issued == null || "1".equals(issued.get("used")))
				throw Reply.failure("003", "Order code " + code + " is unknown or already used; please open the exchange again.");
			Map<String, String> from = dealer(data, call.param("returndealerid", ""));
			Map<String, String> to = dealer(data, call.param("exchangedealerid", ""));
			boolean supplies = false;
			for (Map<String, String> s : data.rows("dealersupply"))
				supplies |= s.get("dealerid").equals(from.get("id")) && s.get("supplierid").equals(to.get("id"));
			if (!supplies)
				throw Reply.failure("003", to.get("name") + " does not supply " + from.get("name") + ".");
			warehouseOf(data, from.get("id"), call.param("returnwarehouseid"));
			warehouseOf(data, to.get("id"), call.param("exchangewarehouseid"));
			if (call.param("thisauditer", "").length() == 0)
				throw Reply.failure("003", "Please choose an auditor.");
			List<String> serials = new ArrayList<String>();
			for (String sn : call.param("saleContent", "").split(",")) {
				if (sn.length() == 0)
					continue;
				if (serials.contains(sn) || data.find("iqexchange", "sn", sn) != null)
					throw Reply.failure("003", "Serial number " + sn + " is exchanged already.");
				serials.add(sn);
			}
			if (serials.isEmpty())
				throw Reply.failure("003", "No serial numbers.");
			for (String sn : serials) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("ordercode", code);
				row.put("userid", userId);
				row.put("date", today());
				row.put("sn", sn);
				row.put("returndealerid", from.get("id"));
				row.put("returnwarehouseid", call.param("returnwarehouseid"));
				row.put("exchangedealerid", to.get("id"));
				row.put("exchangewarehouseid", call.param("exchangewarehouseid"));
				row.put("auditors", call.param("thisauditer"));
				data.rows("iqexchange").add(row);
			}
			issued.put("used", "1");
			return Reply.ok("Exchange order " + code + " submitted: " + serials.size() + " units from " + from.get("name")
					+ " exchanged at " + to.get("name") + ".");
		}
	}

	/** Params approvekind, dealerid. OK: [1..] "id,name,info" of the auditors of that kind (table approver). */
	public Reply GetApprovePrivilegeEmployeeIQOO(Call call) {
		synchronized (call.data()) {
			dealer(call.data(), call.param("dealerid"));
		}
		return GetApprovePrivilegeEmployee(call);
	}
}
