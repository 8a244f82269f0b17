// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/EmployeeAttendance.asmx: the places a user clocks in at, clock-in/out and leave records,
// photo attendance, store entry records and the attendance query.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class EmployeeAttendance {
	public EmployeeAttendance(StandInServer server) {
	}

	/**
	 * Param type: "" (daily attendance), "salesman" or "dealerentry" (store entry), table
	 * attendancetarget. OK: [1..] "id,name,photoFlag,shiftFlag" (photoFlag "1" = photo attendance,
	 * shiftFlag "1" = the place works in shifts).
	 */
	public Reply GetAttendanceTargetListByUser(Call call) {
		call.userId();
		String type = call.param("type", "");
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> t : call.data().rows("attendancetarget")) {
				if (t.get("type").equals(type))
					reply.add(t.get("id") + "," + t.get("name") + "," + t.get("photo") + "," + t.get("shift"));
			}
		}
		return reply;
	}

	/**
	 * Clock-in ("1") or clock-out ("2"). Params workType, workName (the shift, or nil), longitude,
	 * latitude, address, remark, targetid and, with a photo, filename and data (Base64 JPEG). Without
	 * a position "003". OK: [1] what was recorded, its parts separated by commas.
	 */
	public Reply AddOrUpdateAttendaceUpDownWorkInfo(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> type = data.find("attendancetype", "id", call.param("workType"));
			if (type == null)
				throw Reply.failure("003", "Unknown work type " + call.param("workType") + ".");
			Map<String, String> target = target(data, call.param("targetid"));
			if (call.param("longitude", "").isEmpty() || call.param("latitude", "").isEmpty())
				throw Reply.failure("003", "No position was sent. Turn on positioning, wait for the fix and try again.");
			String photo = "";
			if (call.param("data") != null) {
				if (!isJpeg(call.param("data")))
					throw Reply.failure("003", "The photo " + call.param("filename") + " is not a JPEG image.");
				photo = call.param("filename");
			}
			Map<String, String> row = record(user, target.get("name"), type.get("name"));
			row.put("shift", call.param("workName", ""));
			row.put("longitude", call.param("longitude"));
			row.put("latitude", call.param("latitude"));
			row.put("address", call.param("address", ""));
			row.put("remark", call.param("remark", ""));
			row.put("photo", photo);
			data.rows("attendance").add(row);
			return Reply.ok(type.get("name") + " recorded: " + row.get("date") + " " + row.get("time")
					+ ",Place: " + target.get("name") + ",Address: " + row.get("address"));
		}
	}

	/** Param serviceToken. OK: [1..] "id,name" of the leave kinds (table holidaykind). */
	public Reply GetHolidayKindInfo(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> k : call.data().rows("holidaykind"))
				reply.add(k.get("id") + "," + k.get("name"));
		}
		return reply;
	}

	/**
	 * A leave request for today. Params holidayKindId, isWholedayHoliday ("1" whole day, "0" part),
	 * holidayStartTime, holidayEndTime ("HH:mm"). OK: [1] what was recorded.
	 */
	public Reply AddOrUpdateAttendaceHolidayInfo(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> kind = data.find("holidaykind", "id", call.param("holidayKindId"));
			if (kind == null)
				throw Reply.failure("003", "Choose a kind of leave.");
			boolean wholeDay = "1".equals(call.param("isWholedayHoliday"));
			String begin = call.param("holidayStartTime", "");
			String end = call.param("holidayEndTime", "");
			if (!wholeDay && (begin.isEmpty() || end.isEmpty() || begin.compareTo(end) >= 0))
				throw Reply.failure("003", "The leave must begin before it ends.");
			Map<String, String> row = record(user, "", kind.get("name"));
			row.put("shift", wholeDay ? "Whole day" : begin + "-" + end);
			row.put("address", "");
			data.rows("attendance").add(row);
			return Reply.ok(kind.get("name") + " recorded: " + row.get("date") + ",Time: " + row.get("shift"));
		}
	}

	/**
	 * Photo attendance. Params workType, targetid, filename, data (Base64 JPEG). OK: [1] "OK", or
	 * why the photo was not taken.
	 */
	public Reply AddPhotoAttendancePhoto(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> type = data.find("attendancetype", "id", call.param("workType"));
			if (type == null)
				throw Reply.failure("003", "Unknown work type " + call.param("workType") + ".");
			Map<String, String> target = target(data, call.param("targetid"));
			if (!isJpeg(call.param("data", "")))
				return Reply.ok("The photo " + call.param("filename") + " is not a JPEG image.");
			Map<String, String> row = record(user, target.get("name"), type.get("name"));
			row.put("shift", "");
			row.put("address", "");
			row.put("photo", call.param("filename"));
			data.rows("attendance").add(row);
			return Reply.ok("OK");
		}
	}

	/**
	 * A store entry. Params longitude, latitude, address, targetid, remark; without a position
	 * "003". OK: [1] what was recorded (table dealerentry).
	 */
	public Reply AddEmployeeEntryDealerRecord(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> target = target(data, call.param("targetid"));
			if (call.param("longitude", "").isEmpty() || call.param("latitude", "").isEmpty())
				throw Reply.failure("003", "No position was sent. Turn on positioning, wait for the fix and try again.");
			Map<String, String> row = record(user, target.get("name"), "Store entry");
			row.put("longitude", call.param("longitude"));
			row.put("latitude", call.param("latitude"));
			row.put("address", call.param("address", ""));
			row.put("remark", call.param("remark", ""));
			data.rows("dealerentry").add(row);
			return Reply.ok("Entered " + target.get("name") + ",Time: " + row.get("date") + " " + row.get("time")
					+ ",Position: " + row.get("latitude") + " " + row.get("longitude"));
		}
	}

	/**
	 * The user's attendance records from beginDate to endDate ("yyyy-MM-dd", both included). OK:
	 * [1..] "date||name||place||type||shift||time||address".
	 */
	public Reply QueryAttendace(Call call) {
		String user = call.userId();
		String begin = call.param("beginDate", "");
		String end = call.param("endDate", "");
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			String name = call.data().find("user", "id", user).get("name");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : call.data().rows("attendance")) {
				if (a.get("user").equals(user) && a.get("date").compareTo(begin) >= 0 && a.get("date").compareTo(end) <= 0)
					rows.add(a);
			}
			rows.sort((a, b) -> (a.get("date") + a.get("time")).compareTo(b.get("date") + b.get("time")));
			for (Map<String, String> a : rows)
				reply.add(a.get("date") + "||" + name + "||" + a.get("target") + "||" + a.get("type") + "||"
						+ a.get("shift") + "||" + a.get("time") + "||" + a.get("address"));
		}
		return reply;
	}

	private static Map<String, String> target(Data data, String id) {
		Map<String, String> t = data.find("attendancetarget", "id", id);
		if (t == null)
			throw Reply.failure("003", "Unknown place " + id + ".");
		return t;
	}

	/** A new record of the user, stamped now. */
	private static Map<String, String> record(String user, String target, String type) {
		Date now = new Date();
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("user", user);
		row.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
		row.put("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
		row.put("target", target);
		row.put("type", type);
		return row;
	}

	/** Whether the Base64 text (line breaks allowed) holds a JPEG image. */
	private static boolean isJpeg(String base64) {
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(base64);
			return bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * A location (table storegps). Params gpsPosKind ("dealer": dealerCode is a dealer's code;
	 * "company": the user's company, dealerCode ""; "custom": dealerCode is the id of a customer
	 * place, table attendancetarget of type "custom"), longitude, latitude, gpsAddress. Without a
	 * position "003". OK: [1] what was saved, its parts separated by commas.
	 */
	public Reply GpsPosup(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			String kind = call.param("gpsPosKind", "");
			String code = call.param("dealerCode", "");
			String place;
			if ("dealer".equals(kind)) {
				Map<String, String> dealer = data.find("dealer", "code", code);
				if (dealer == null)
					throw Reply.failure("003", "Unknown dealer " + code + ".");
				place = dealer.get("name");
			} else if ("custom".equals(kind)) {
				Map<String, String> custom = data.find("attendancetarget", "id", code);
				if (custom == null || !"custom".equals(custom.get("type")))
					throw Reply.failure("003", "Unknown customer " + code + ".");
				place = custom.get("name");
			} else if ("company".equals(kind)) {
				place = "the company";
			} else {
				throw Reply.failure("003", "Unknown kind of location " + kind + ".");
			}
			if (call.param("longitude", "").isEmpty() || call.param("latitude", "").isEmpty())
				throw Reply.failure("003", "No position was sent. Turn on positioning, wait for the fix and try again.");
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("kind", kind);
			row.put("code", code);
			row.put("user", user);
			row.put("latitude", call.param("latitude"));
			row.put("longitude", call.param("longitude"));
			row.put("address", call.param("gpsAddress", ""));
			row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			data.rows("storegps").add(row);
			return Reply.ok("Location of " + place + " uploaded,Latitude: " + row.get("latitude") + ",Longitude: "
					+ row.get("longitude") + ",Address: " + row.get("address") + ",Time: " + row.get("time"));
		}
	}

	/**
	 * Params serviceToken, dailyPlanInfo: the day's plan, "dealercode|text||" per dealer visit, then
	 * "|" and a note. A code that is no open dealer's gives "003". OK: the plan is kept as the
	 * user's plan of the day (table dailyplan).
	 */
	public Reply EmployeeDailyPlanUp(Call call) {
		String user = call.userId();
		String plan = call.param("dailyPlanInfo", "");
		Data data = call.data();
		synchronized (data) {
			for (String visit : plan.split("\\|\\|")) {
				String code = visit.split("\\|")[0];
				Map<String, String> dealer = data.find("dealer", "code", code);
				if (!visit.startsWith("|") && (dealer == null || "1".equals(dealer.get("isclosed"))))
					throw Reply.failure("003", "No open dealer " + code + " for the plan.");
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("user", user);
			row.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
			row.put("plan", plan);
			data.rows("dailyplan").add(row);
			return Reply.ok();
		}
	}
}
