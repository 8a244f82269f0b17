// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/Material.asmx: terminal-image tickets and their photos, self-made advertising supply
// orders, asset count checks, fitment check photos, advertising material apply orders and
// self-made material.
package backend;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Material {
	public Material(StandInServer server) {
	}

	// ---- terminal-image tickets ----

	/** Param serviceToken. OK: [1..] "id,title,detail,dealercode" of the user's tickets of every type. */
	public Reply GetTicketList(Call call) {
		return tickets(call, null);
	}

	/** As GetTicketList, the asset-reaching-store tickets only. */
	public Reply GetAssetTicketList(Call call) {
		return tickets(call, "asset");
	}

	/** As GetTicketList, the product-area background change tickets only. */
	public Reply GetPicChangeTicketList(Call call) {
		return tickets(call, "picchange");
	}

	/** As GetTicketList, the image check tickets only. */
	public Reply GetRandomCheckTicketList(Call call) {
		return tickets(call, "randomcheck");
	}

	/** As GetTicketList, the image rectification tickets only. */
	public Reply GetAgentTicketList(Call call) {
		return tickets(call, "agent");
	}

	private static Reply tickets(Call call, String type) {
		String user = call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> t : call.data().rows("ticket")) {
				if (t.get("userid").equals(user) && (type == null || type.equals(t.get("type"))))
					reply.add(t.get("id") + "," + t.get("title") + "," + t.get("detail") + "," + t.get("dealercode"));
			}
		}
		return reply;
	}

	/**
	 * Param materialticketID. OK: [1..] "name;code" of the picture types of the ticket's type, the
	 * name followed by the number of pictures uploaded for it so far.
	 */
	public Reply GetTicketPictureTypeNameList(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			Map<String, String> ticket = row(data, "ticket", call.param("materialticketID"), "ticket");
			for (Map<String, String> type : data.rows("ticketpictype")) {
				if (type.get("tickettype").equals(ticket.get("type")))
					reply.add(type.get("name") + " (" + uploaded(data, "ticketpicture", ticket.get("id"), type.get("code"))
							+ ");" + type.get("code"));
			}
		}
		return reply;
	}

	/** Param materialticketID. OK: [1..] "no||title||count" of the materials an asset ticket brings. */
	public Reply GetAssetTicketMaterialDetail(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			String ticketId = row(data, "ticket", call.param("materialticketID"), "ticket").get("id");
			for (Map<String, String> m : data.rows("assetticketmaterial")) {
				if (m.get("ticketid").equals(ticketId))
					reply.add(m.get("no") + "||" + m.get("title") + "||" + m.get("count"));
			}
		}
		return reply;
	}

	/**
	 * Params materialticketID, type (a picture type code of the ticket), introduce (optional),
	 * filename, data (Base64 JPEG). OK: [1] "OK" once kept, else the reason.
	 */
	public Reply UploadTicketPicture(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> ticket = row(data, "ticket", call.param("materialticketID"), "ticket");
			boolean known = false;
			for (Map<String, String> type : data.rows("ticketpictype"))
				known |= type.get("tickettype").equals(ticket.get("type")) && type.get("code").equals(call.param("type"));
			if (!known)
				return Reply.ok("No picture type " + call.param("type") + " for this ticket.");
			return keepPicture(call, "ticketpicture", ticket.get("id"), call.param("type"), call.param("introduce", ""));
		}
	}

	// ---- self-made advertising supply (install photos) ----

	/** Param serviceToken. OK: [1..] "name,id" of the user's supply orders. */
	public Reply GetAdvetisesupplyOrder(Call call) {
		String user = call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> o : call.data().rows("advsupplyorder")) {
				if (o.get("userid").equals(user))
					reply.add(o.get("name") + "," + o.get("id"));
			}
		}
		return reply;
	}

	/**
	 * Param advertisesupplyorderid. OK: [1..] "dealer / material,lineId,notice,length,width,qty,photos"
	 * of the order's lines; photos tells how many install photos are uploaded.
	 */
	public Reply GetAdvetisesupplyOrderList(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			String orderId = row(data, "advsupplyorder", call.param("advertisesupplyorderid"), "supply order").get("id");
			for (Map<String, String> l : data.rows("advsupplyline")) {
				if (l.get("orderid").equals(orderId))
					reply.add(l.get("dealer") + " / " + l.get("material") + "," + l.get("id") + "," + l.get("notice") + ","
							+ l.get("length") + "," + l.get("width") + "," + l.get("qty") + ",Photos: "
							+ uploaded(data, "advsupplypicture", l.get("id"), null));
			}
		}
		return reply;
	}

	/** Params advertisesupplyorderlistid, phototype ("1" or "2"), filename, data. OK: [1] "OK" or the reason. */
	public Reply UploadAdvertisesupplyPicture(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String lineId = row(data, "advsupplyline", call.param("advertisesupplyorderlistid"), "supply order line").get("id");
			if (!"1".equals(call.param("phototype")) && !"2".equals(call.param("phototype")))
				return Reply.ok("No photo type " + call.param("phototype") + ".");
			return keepPicture(call, "advsupplypicture", lineId, call.param("phototype"), "");
		}
	}

	// ---- asset count check ----

	/** Param serviceToken. OK: [1..] "label,checkorderid,dealerid" of the user's count check orders. */
	public Reply GetCountCheckList(Call call) {
		String user = call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> c : call.data().rows("countcheck")) {
				if (c.get("userid").equals(user))
					reply.add(c.get("label") + "," + c.get("checkorderid") + "," + c.get("dealerid"));
			}
		}
		return reply;
	}

	// ---- fitment check photos ----

	/**
	 * Param serviceToken. OK: [1..] "orderId,title,checkOpinion,dealer,photos" of the user's fitment
	 * orders waiting for check photos; photos tells how many are uploaded.
	 */
	public Reply GetFitmetOrderListForCheckPhoto(Call call) {
		String user = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> f : data.rows("fitmentorder")) {
				if (f.get("userid").equals(user))
					reply.add(f.get("id") + "," + f.get("title") + "," + f.get("opinion") + "," + f.get("dealer")
							+ ",Photos: " + uploaded(data, "fitmentpicture", f.get("id"), null));
			}
		}
		return reply;
	}

	/**
	 * Param applyforfitmentorderid. OK: [1..] one row per check photo kind, in the order of their
	 * codes 1, 2, ...: the kind's name and how many photos of it are uploaded for the order.
	 */
	public Reply GetFitmetOrderCheckPhotoList(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			String orderId = row(data, "fitmentorder", call.param("applyforfitmentorderid"), "fitment order").get("id");
			for (Map<String, String> k : data.rows("fitmentphotokind"))
				reply.add(k.get("name") + " (" + uploaded(data, "fitmentpicture", orderId, k.get("code")) + ")");
		}
		return reply;
	}

	/** Params orderid, type (a check photo kind's code), filename, data. OK: [1] "OK" or the reason. */
	public Reply UploadFitmetOrderCheckPicture(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String orderId = row(data, "fitmentorder", call.param("orderid"), "fitment order").get("id");
			if (data.find("fitmentphotokind", "code", call.param("type")) == null)
				return Reply.ok("No check photo kind " + call.param("type") + ".");
			return keepPicture(call, "fitmentpicture", orderId, call.param("type"), "");
		}
	}

	// ---- advertising material apply ----

	/** Param serviceToken. OK: [1] a new order code, "ADV" + yyyyMMdd + a 3-digit number not used yet. */
	public Reply GetNewAdvertistsupplyOrderCode(Call call) {
		call.userId();
		String stem = "ADV" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		synchronized (call.data()) {
			for (int n = 1; ; n++) {
				String code = stem + String.format(Locale.US, "%03d", n);
				if (call.data().find("advapplyorder", "code", code) == null)
					return Reply.ok(code);
			}
		}
	}

	/**
	 * Param serviceToken. OK: the first option list as one row "code;name||code;name...", a row ";;",
	 * then the second option list the same way (table advoption, column list "1" or "2").
	 */
	public Reply GetDropdownList(Call call) {
		call.userId();
		synchronized (call.data()) {
			return Reply.ok(options(call.data(), "1"), ";;", options(call.data(), "2"));
		}
	}

	private static String options(Data data, String list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> o : data.rows("advoption")) {
			if (o.get("list").equals(list))
				sb.append(sb.length() > 0 ? "||" : "").append(o.get("code")).append(';').append(o.get("name"));
		}
		return sb.toString();
	}

	/** Param materialKind. OK: [1..] "name;code;id;type" of the advertising materials of that kind. */
	public Reply GetMaterialinfoPaginationBySelect(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> m : call.data().rows("advmaterial")) {
				if (m.get("kind").equals(call.param("materialKind")))
					reply.add(m.get("name") + ";" + m.get("code") + ";" + m.get("id") + ";" + m.get("type"));
			}
		}
		return reply;
	}

	/**
	 * Params orderCode, checkPersonIds ("id[,id[,id]]" of approvers), deliveryAddress,
	 * contractTelephone, dealerId, orderDetail (rows "materialId,option1,option2,length,width,count,
	 * remark," each ended by "-", " " for an empty field). A used code, an unknown dealer, approver or
	 * material, or a row of the wrong shape gives "003". OK: [1] the message.
	 */
	public Reply SaveAdvertisesupplyOrder(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			String code = call.param("orderCode", "");
			if (code.length() == 0 || data.find("advapplyorder", "code", code) != null)
				throw Reply.failure("003", "Order code " + code + " cannot be used.");
			Map<String, String> dealer = row(data, "dealer", call.param("dealerId"), "dealer");
			StringBuilder approvers = new StringBuilder();
			for (String id : call.param("checkPersonIds", "").split(",")) {
				Map<String, String> a = data.find("approver", "id", id);
				if (a == null)
					throw Reply.failure("003", "No approver " + id + ".");
				approvers.append(approvers.length() > 0 ? ", " : "").append(a.get("name"));
			}
			String[] lines = call.param("orderDetail", "").split("-");
			for (String line : lines) {
				String[] f = line.split(",", -1);
				if (f.length != 8 || f[7].length() > 0 || data.find("advmaterial", "id", f[0]) == null)
					throw Reply.failure("003", "Wrong order line: " + line);
			}
			Map<String, String> order = new LinkedHashMap<String, String>();
			order.put("id", String.valueOf(data.rows("advapplyorder").size() + 1));
			order.put("code", code);
			order.put("userid", user);
			order.put("dealerid", dealer.get("id"));
			order.put("approvers", call.param("checkPersonIds"));
			order.put("address", call.param("deliveryAddress", ""));
			order.put("phone", call.param("contractTelephone", ""));
			order.put("detail", call.param("orderDetail"));
			order.put("status", "Waiting for approval");
			data.rows("advapplyorder").add(order);
			return Reply.ok("Order " + code + " for " + dealer.get("name") + " with " + lines.length
					+ " materials is saved and waits for approval by " + approvers + ".");
		}
	}

	/**
	 * Param serviceToken. OK: [1..] "orderId,itemname" of the user's apply orders; itemname is the
	 * order code, the dealer's name and the number of pictures uploaded, on three lines.
	 */
	public Reply GetAdvertiseList(Call call) {
		String user = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> o : data.rows("advapplyorder")) {
				if (o.get("userid").equals(user))
					reply.add(o.get("id") + "," + o.get("code") + "\n" + row(data, "dealer", o.get("dealerid"), "dealer").get("name")
							+ "\nPhotos: " + uploaded(data, "advapplypicture", o.get("id"), null));
			}
		}
		return reply;
	}

	/**
	 * Params advertisesupplyorderid (may be empty right after the order is saved), ordercode (used
	 * when the id is empty), phototype, filename, data. OK: [1] "OK" or the reason.
	 */
	public Reply UploadAdvertisePicture(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> order = call.param("advertisesupplyorderid", "").length() > 0
					? data.find("advapplyorder", "id", call.param("advertisesupplyorderid"))
					: data.find("advapplyorder", "code", call.param("ordercode"));
			if (order == null)
				return Reply.ok("No apply order " + call.param("advertisesupplyorderid", call.param("ordercode")) + ".");
			return keepPicture(call, "advapplypicture", order.get("id"), call.param("phototype"), "");
		}
	}

	/**
	 * Param serviceToken. OK: [1..] one row per material line of the user's apply orders:
	 * "orderCode,dealer,material,length x width,count,status".
	 */
	public Reply GetAdvDetailMessage(Call call) {
		String user = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> o : data.rows("advapplyorder")) {
				if (!o.get("userid").equals(user))
					continue;
				String dealer = row(data, "dealer", o.get("dealerid"), "dealer").get("name");
				for (String line : o.get("detail").split("-")) {
					String[] f = line.split(",", -1);
					reply.add(o.get("code") + "," + dealer + "," + row(data, "advmaterial", f[0], "material").get("name") + ","
							+ f[3].trim() + " x " + f[4].trim() + "," + f[5].trim() + "," + o.get("status"));
				}
			}
		}
		return reply;
	}

	// ---- self-made material ----

	/** Param dealerCode. OK: [1..] "id,number,name,content" of the dealer's self-made materials. */
	public Reply GetAdvertisingList(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> a : call.data().rows("advertising")) {
				if (a.get("dealercode").equals(call.param("dealerCode")))
					reply.add(a.get("id") + "," + a.get("number") + "," + a.get("name") + "," + a.get("content"));
			}
		}
		return reply;
	}

	/**
	 * Param advertisingID. OK: [1..] one row per photo type, in the order of their codes 1, 2, ...:
	 * the type's name and how many photos of it are uploaded for the material.
	 */
	public Reply GetAdvPicTypeList(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			String id = row(data, "advertising", call.param("advertisingID"), "self-made material").get("id");
			for (Map<String, String> t : data.rows("advpictype"))
				reply.add(t.get("name") + " (" + uploaded(data, "advertisingpicture", id, t.get("code")) + ")");
		}
		return reply;
	}

	/** Params advertisingID, type (a photo type's code), filename, data. OK: [1] "OK" or the reason. */
	public Reply UploadAdvertisingPicture(Call call) {
		call.userId();
		Data data = call.data();
		synchronized (data) {
			String id = row(data, "advertising", call.param("advertisingID"), "self-made material").get("id");
			if (data.find("advpictype", "code", call.param("type")) == null)
				return Reply.ok("No photo type " + call.param("type") + ".");
			return keepPicture(call, "advertisingpicture", id, call.param("type"), "");
		}
	}

	// ---- shared helpers ----

	/** The row of the table whose "id" is the value; else "003" naming what is missing. */
	private static Map<String, String> row(Data data, String table, String id, String what) {
		Map<String, String> r = data.find(table, "id", id);
		if (r == null)
			throw Reply.failure("003", "No " + what + " " + id + ".");
		return r;
	}

	/** How many pictures the table keeps for the owner (of the type; null = any). */
	private static int uploaded(Data data, String table, String owner, String type) {
		int n = 0;
		for (Map<String, String> p : data.rows(table)) {
			if (p.get("owner").equals(owner) && (type == null || type.equals(p.get("type"))))
				n++;
		}
		return n;
	}

	/**
	 * Keeps an uploaded picture (params filename and data: Base64, line breaks allowed) in the table
	 * under its owner and type. OK: [1] "OK", or the reason when the data is no JPEG picture.
	 */
	private static Reply keepPicture(Call call, String table, String owner, String type, String introduce) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(call.param("data", ""));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length < 3 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8)
			return Reply.ok("The picture " + call.param("filename") + " is no JPEG image.");
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("owner", owner);
		p.put("type", type);
		p.put("filename", call.param("filename"));
		p.put("introduce", introduce);
		p.put("size", String.valueOf(bytes.length));
		p.put("userid", call.userId());
		List<Map<String, String>> rows = call.data().rows(table);
		rows.add(p);
		return Reply.ok("OK");
	}

	// ---- material dispatch booking and its audit (tables mbmaterial, mborder, dealersupply) ----

	/**
	 * Params dealerType, dealeridForParent. With dealeridForParent: the open dealers that supply
	 * that dealer (table dealersupply); otherwise the open dealers of the level. Dealers without a
	 * warehouse are left out. OK: [1..] "id,name,whId||whName||...".
	 */
	public Reply GetMatDealerWithWarehouse(Call call) {
		return matDealers(call, true);
	}

	/** As GetMatDealerWithWarehouse, without the dealers that are stores. */
	public Reply GetMatDealerWithWarehouseNoContainIsStore(Call call) {
		return matDealers(call, false);
	}

	private static Reply matDealers(Call call, boolean withStores) {
		call.userId();
		Data data = call.data();
		String type = call.param("dealerType", ""), child = call.param("dealeridForParent", "");
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> d : data.rows("dealer")) {
				boolean listed = child.isEmpty() ? type.isEmpty() || type.equals(d.get("type")) : supplies(data, d.get("id"), child);
				if (!listed || "1".equals(d.get("isclosed")) || (!withStores && "1".equals(d.get("isstore"))))
					continue;
				StringBuilder warehouses = new StringBuilder();
				for (Map<String, String> w : data.rows("warehouse")) {
					if (w.get("dealerid").equals(d.get("id")))
						warehouses.append(warehouses.length() > 0 ? "||" : "").append(w.get("id")).append("||").append(w.get("name"));
				}
				if (warehouses.length() > 0)
					reply.add(d.get("id") + "," + d.get("name") + "," + warehouses);
			}
		}
		return reply;
	}

	/** True when the supplier supplies the dealer (table dealersupply). */
	private static boolean supplies(Data data, String supplierId, String dealerId) {
		for (Map<String, String> s : data.rows("dealersupply")) {
			if (s.get("dealerid").equals(dealerId) && s.get("supplierid").equals(supplierId))
				return true;
		}
		return false;
	}

	/** OK: [1] a new booking order code: "MB", the day (yyyyMMdd) and a 3-digit number not used yet. */
	public Reply GetMBOrdercode(Call call) {
		call.userId();
		synchronized (call.data()) {
			String stem = "MB" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
			for (int n = 1; ; n++) {
				String code = stem + String.format(Locale.US, "%03d", n);
				if (call.data().find("mborder", "ordercode", code) == null)
					return Reply.ok(code);
			}
		}
	}

	/**
	 * Param orderDealerName. OK: [1] "name,id,code,minimum;" for every material still booked (table
	 * mbmaterial); the app picks a material by its code and books in multiples of the minimum.
	 */
	public Reply GetMaterialListForBook(Call call) {
		call.userId();
		StringBuilder sb = new StringBuilder();
		synchronized (call.data()) {
			for (Map<String, String> m : call.data().rows("mbmaterial")) {
				if (!"1".equals(m.get("old")))
					sb.append(m.get("name")).append(',').append(m.get("id")).append(',').append(m.get("code")).append(',')
							.append(m.get("minbook")).append(';');
			}
		}
		return Reply.ok(sb.toString());
	}

	/** Params isWithOldMaterial ("1": with the materials no longer booked), orderDealerName. OK: [1..] "id,name,code,minimum". */
	public Reply GetMaterialListByName(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> m : call.data().rows("mbmaterial")) {
				if ("1".equals(call.param("isWithOldMaterial")) || !"1".equals(m.get("old")))
					reply.add(m.get("id") + "," + m.get("name") + "," + m.get("code") + "," + m.get("minbook"));
			}
		}
		return reply;
	}

	/**
	 * Params ordercode, bookdealerid, bookwarehouseid, supplydealerid, supplywarehouseid,
	 * materialListString ("materialId,count;..."), thisauditer or (for agents) parentauditer: the
	 * auditors' user ids, comma-separated; remark. A refused order gives "003". OK: [1] the
	 * confirmation. The order waits for its auditors' check.
	 */
	public Reply InsertMBOrder(Call call) {
		String userId = call.userId();
		Data data = call.data();
		synchronized (data) {
			String code = call.param("ordercode", "");
			if (code.isEmpty() || data.find("mborder", "ordercode", code) != null)
				throw Reply.failure("003", "Order code " + code + " is missing or already used; please open the booking again.");
			Map<String, String> book = row(data, "dealer", call.param("bookdealerid"), "dealer");
			Map<String, String> supply = row(data, "dealer", call.param("supplydealerid"), "dealer");
			if (!supplies(data, supply.get("id"), book.get("id")))
				throw Reply.failure("003", supply.get("name") + " does not supply " + book.get("name") + ".");
			for (String side : new String[] { "book", "supply" }) {
				Map<String, String> w = data.find("warehouse", "id", call.param(side + "warehouseid"));
				if (w == null || !w.get("dealerid").equals(call.param(side + "dealerid")))
					throw Reply.failure("003", "Warehouse " + call.param(side + "warehouseid") + " is not one of the " + side + " dealer's.");
			}
			int count = 0;
			for (String line : call.param("materialListString", "").split(";")) {
				if (line.isEmpty())
					continue;
				String[] f = line.split(",", -1);
				int n;
				try {
					n = f.length == 2 ? Integer.parseInt(f[1]) : 0;
				} catch (NumberFormatException e) {
					n = 0;
				}
				if (data.find("mbmaterial", "id", f[0]) == null || n <= 0)
					throw Reply.failure("003", "Wrong material line: " + line);
				count += n;
			}
			if (count == 0)
				throw Reply.failure("003", "The order has no materials.");
			String auditors = call.param("thisauditer", call.param("parentauditer", ""));
			if (auditors.isEmpty())
				throw Reply.failure("003", "Please choose the auditor.");
			Map<String, String> order = new LinkedHashMap<String, String>();
			order.put("id", String.valueOf(data.rows("mborder").size() + 1));
			order.put("ordercode", code);
			order.put("userid", userId);
			order.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			order.put("bookdealerid", book.get("id"));
			order.put("bookwarehouseid", call.param("bookwarehouseid"));
			order.put("supplydealerid", supply.get("id"));
			order.put("supplywarehouseid", call.param("supplywarehouseid"));
			order.put("materials", call.param("materialListString"));
			order.put("remark", call.param("remark", ""));
			order.put("auditors", auditors);
			order.put("state", "0");
			order.put("checker", "");
			order.put("opinion", "");
			order.put("checkdate", "");
			data.rows("mborder").add(order);
			return Reply.ok("Material order " + code + " submitted: " + book.get("name") + " books " + count + " items from "
					+ supply.get("name") + "; it waits for the audit.");
		}
	}

	/**
	 * Param serviceToken. OK: [1..] the orders waiting for the user's audit, each as 22 comma-
	 * separated fields (commas in them become spaces): id, maker's id, code, check date, supplying
	 * dealer, booking dealer, item count, order date, made at, auditors, state, checker, opinion,
	 * booking dealer's id, state, supplying dealer's id, maker, remark, supplying warehouse, booking
	 * warehouse, handler, and the booking dealer's agent (the dealer above it; left out when none).
	 */
	public Reply GetAuditMaterialDisbooking(Call call) {
		String userId = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> o : data.rows("mborder")) {
				if (!"0".equals(o.get("state")) || !java.util.Arrays.asList(o.get("auditors").split(",")).contains(userId))
					continue;
				Map<String, String> book = data.find("dealer", "id", o.get("bookdealerid"));
				Map<String, String> supply = data.find("dealer", "id", o.get("supplydealerid"));
				Map<String, String> agent = data.find("dealerparent", "dealerid", book.get("id"));
				String maker = data.find("user", "id", o.get("userid")).get("name");
				int count = 0;
				for (String line : o.get("materials").split(";")) {
					if (!line.isEmpty())
						count += Integer.parseInt(line.split(",")[1]);
				}
				String[] f = { o.get("id"), o.get("userid"), o.get("ordercode"), o.get("checkdate"), supply.get("name"),
						book.get("name"), String.valueOf(count), o.get("created").substring(0, 10), o.get("created"),
						o.get("auditors").replace(',', ' '), o.get("state"), o.get("checker"), o.get("opinion"), book.get("id"),
						o.get("state"), supply.get("id"), maker, o.get("remark"),
						data.find("warehouse", "id", o.get("supplywarehouseid")).get("name"),
						data.find("warehouse", "id", o.get("bookwarehouseid")).get("name"), maker,
						agent == null ? "" : data.find("dealer", "id", agent.get("parentid")).get("name") };
				StringBuilder sb = new StringBuilder();
				for (String field : f)
					sb.append(sb.length() > 0 ? "," : "").append(field.replace(',', ' '));
				reply.add(sb.toString());
			}
		}
		return reply;
	}

	/**
	 * Param materialOrderId. OK: [1..] per material of the order "kind,name,code,price,count,minimum,
	 * supplying dealer's code,material id"; kind "Material" or "Asset".
	 */
	public Reply GetMaterialDisbookDetailByid(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			Map<String, String> o = row(data, "mborder", call.param("materialOrderId"), "material order");
			for (String line : o.get("materials").split(";")) {
				if (line.isEmpty())
					continue;
				String[] f = line.split(",");
				Map<String, String> m = data.find("mbmaterial", "id", f[0]);
				reply.add(("1".equals(m.get("kind")) ? "Material" : "Asset") + "," + m.get("name") + "," + m.get("code") + ","
						+ m.get("price") + "," + f[1] + "," + m.get("minbook") + ","
						+ data.find("dealer", "id", o.get("supplydealerid")).get("code") + "," + m.get("id"));
			}
		}
		return reply;
	}

	/**
	 * Params materialOrderId, isPassVerify ("1" pass, "0" not pass), verifyMind. The order must wait
	 * for the user's audit, else "003". OK: [1] "success"; the order leaves the audit list.
	 */
	public Reply VerifyOrder(Call call) {
		String userId = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> o = row(data, "mborder", call.param("materialOrderId"), "material order");
			if (!"0".equals(o.get("state")) || !java.util.Arrays.asList(o.get("auditors").split(",")).contains(userId))
				throw Reply.failure("003", "Material order " + o.get("ordercode") + " does not wait for your audit.");
			String pass = call.param("isPassVerify", "");
			if (!pass.equals("1") && !pass.equals("0"))
				throw Reply.failure("003", "Please choose pass or not pass.");
			o.put("state", pass.equals("1") ? "1" : "2");
			o.put("checker", data.find("user", "id", userId).get("name"));
			o.put("opinion", call.param("verifyMind", ""));
			o.put("checkdate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
			return Reply.ok("success");
		}
	}

	/**
	 * Params begindate, enddate (yyyy-MM-dd), targetdealername, materialname, materialcode (parts to
	 * look for, "" = any). OK: [1..] the user's material orders of those days, "id||code||date||state
	 * ||supplying dealer||booking dealer||supplying warehouse||booking warehouse||item count||
	 * auditors||remark||id"; state "0" waiting, "1" passed, "2" not passed.
	 */
	public Reply QueryMaterialOrder(Call call) {
		String userId = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			String begin = call.param("begindate", ""), end = call.param("enddate", "9999-12-31");
			for (Map<String, String> o : data.rows("mborder")) {
				String date = o.get("created").substring(0, 10);
				Map<String, String> book = data.find("dealer", "id", o.get("bookdealerid"));
				if (!o.get("userid").equals(userId) || date.compareTo(begin) < 0 || date.compareTo(end) > 0
						|| !book.get("name").contains(call.param("targetdealername", "")))
					continue;
				int count = 0;
				boolean named = false, coded = false;
				for (String line : o.get("materials").split(";")) {
					if (line.isEmpty())
						continue;
					Map<String, String> m = data.find("mbmaterial", "id", line.split(",")[0]);
					count += Integer.parseInt(line.split(",")[1]);
					named |= m.get("name").contains(call.param("materialname", ""));
					coded |= m.get("code").contains(call.param("materialcode", ""));
				}
				if (named && coded)
					reply.add(o.get("id") + "||" + o.get("ordercode") + "||" + date + "||" + o.get("state") + "||"
							+ data.find("dealer", "id", o.get("supplydealerid")).get("name") + "||" + book.get("name") + "||"
							+ data.find("warehouse", "id", o.get("supplywarehouseid")).get("name") + "||"
							+ data.find("warehouse", "id", o.get("bookwarehouseid")).get("name") + "||" + count + "||"
							+ o.get("auditors") + "||" + o.get("remark") + "||" + o.get("id"));
			}
		}
		return reply;
	}

	/**
	 * Params materialKind ("1" materials, "0" assets), orderDealerId, orderWarehouseid (one of the
	 * dealer's warehouses, else "003"), showzero ("1": with the materials the warehouse has none of).
	 * OK: [1..] "id,kind,name,code,minimum,stock,warehouseId,price" of the materials still booked;
	 * the stock is what passed orders booked into the warehouse.
	 */
	public Reply GetMaterialDisbookMaterialinfoBy(Call call) {
		call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			String warehouseId = call.param("orderWarehouseid", "");
			Map<String, String> w = data.find("warehouse", "id", warehouseId);
			if (w == null || !w.get("dealerid").equals(call.param("orderDealerId")))
				throw Reply.failure("003", "Warehouse " + warehouseId + " is not one of dealer " + call.param("orderDealerId") + "'s.");
			for (Map<String, String> m : data.rows("mbmaterial")) {
				if ("1".equals(m.get("old")) || !m.get("kind").equals(call.param("materialKind")))
					continue;
				int stock = 0;
				for (Map<String, String> o : data.rows("mborder")) {
					if (!"1".equals(o.get("state")) || !o.get("bookwarehouseid").equals(warehouseId))
						continue;
					for (String line : o.get("materials").split(";")) {
						if (line.startsWith(m.get("id") + ","))
							stock += Integer.parseInt(line.split(",")[1]);
					}
				}
				if (stock > 0 || "1".equals(call.param("showzero")))
					reply.add(m.get("id") + "," + ("1".equals(m.get("kind")) ? "Material" : "Asset") + "," + m.get("name") + ","
							+ m.get("code") + "," + m.get("minbook") + "," + stock + "," + warehouseId + "," + m.get("price"));
			}
		}
		return reply;
	}

	/** The user's material order with this id, which must still wait for its audit; else "003". */
	private static Map<String, String> openMbOrder(Call call) {
		Map<String, String> o = row(call.data(), "mborder", call.param("materialOrderId"), "material order");
		if (!o.get("userid").equals(call.userId()) || !"0".equals(o.get("state")))
			throw Reply.failure("003", "Material order " + o.get("ordercode") + " is audited or not yours; it cannot be changed.");
		return o;
	}

	/** Param materialOrderId: one of the user's orders waiting for the audit, else "003". OK: the order is deleted. */
	public Reply DeleteMaterialOrder(Call call) {
		synchronized (call.data()) {
			call.data().rows("mborder").remove(openMbOrder(call));
			return Reply.ok();
		}
	}

	/**
	 * Params materialOrderId (one of the user's orders waiting for the audit), remark,
	 * materialListJson: the order's new materials, a JSON array of objects with Materialinfoid and
	 * Materialcount (a multiple of the material's minimum). A refused change gives "003". OK: [1] the
	 * confirmation.
	 */
	public Reply UpdateMaterialOrderList(Call call) {
		synchronized (call.data()) {
			Map<String, String> o = openMbOrder(call);
			StringBuilder materials = new StringBuilder();
			int count = 0;
			try {
				for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(call.param("materialListJson", "")).getAsJsonArray()) {
					com.google.gson.JsonObject item = e.getAsJsonObject();
					Map<String, String> m = row(call.data(), "mbmaterial", item.get("Materialinfoid").getAsString(), "material");
					int n = Integer.parseInt(item.get("Materialcount").getAsString());
					int min = Integer.parseInt(m.get("minbook"));
					if (n <= 0 || (min > 0 && n % min != 0))
						throw Reply.failure("003", "Book " + m.get("name") + " in multiples of " + Math.max(min, 1) + ".");
					materials.append(m.get("id")).append(',').append(n).append(';');
					count += n;
				}
			} catch (com.google.gson.JsonParseException | IllegalStateException | NullPointerException | NumberFormatException e) {
				throw Reply.failure("003", "Wrong material list: " + call.param("materialListJson"));
			}
			if (count == 0)
				throw Reply.failure("003", "The order has no materials.");
			o.put("materials", materials.toString());
			o.put("remark", call.param("remark", ""));
			return Reply.ok("Material order " + o.get("ordercode") + " changed: " + count + " items.");
		}
	}
}
