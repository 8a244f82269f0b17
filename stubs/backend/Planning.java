// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services.
// /Service/Planning.asmx: appraisal items, the appraisal tasks of the staff, their confirmation and
// completion rates.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Planning {
	public Planning(StandInServer server) {
	}

	/** Param serviceToken. OK: [1..] "id,title" of the user's own appraisal tasks (table appraisaltask). */
	public Reply getAppraisalTaskList(Call call) {
		String user = call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> t : call.data().rows("appraisaltask")) {
				if (t.get("employee").equals(user))
					reply.add(t.get("id") + "," + t.get("title"));
			}
		}
		return reply;
	}

	/**
	 * Params serviceToken, appraisaltasklistid (one of the user's tasks). OK: [1] needreceipt ("1"
	 * while the task asks for a confirmation the user has not given), [2..] the task's HTML, a
	 * paragraph each.
	 */
	public Reply getAppraisalTask(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> t = ownTask(data, call.param("appraisaltasklistid"), user);
			boolean confirmed = findConfirm(data, t.get("id"), user) != null;
			Reply reply = Reply.ok(t.get("needreceipt").equals("1") && !confirmed ? "1" : "0");
			for (String part : t.get("content").split("(?<=</p>)"))
				reply.add(part);
			return reply;
		}
	}

	/** Params serviceToken, appraisaltasklistid, remark: the user confirms the task (table appraisalconfirm). OK: [1] the confirmation. */
	public Reply confirmAppraisalTask(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Map<String, String> t = ownTask(data, call.param("appraisaltasklistid"), user);
			Map<String, String> confirm = findConfirm(data, t.get("id"), user);
			if (confirm == null) {
				confirm = new LinkedHashMap<String, String>();
				data.rows("appraisalconfirm").add(confirm);
			}
			confirm.put("task", t.get("id"));
			confirm.put("user", user);
			confirm.put("remark", call.param("remark", ""));
			confirm.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			return Reply.ok("Confirmed: " + t.get("title"));
		}
	}

	/** Param serviceToken. OK: [1..] "id,title (employee)" of the tasks of the user and of the user's staff. */
	public Reply GetAppraisalTaskList(Call call) {
		String user = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> t : data.rows("appraisaltask")) {
				String name = staffName(data, user, t.get("employee"));
				if (name != null)
					reply.add(t.get("id") + "," + t.get("title") + " (" + name + ")");
			}
		}
		return reply;
	}

	/** Param serviceToken. OK: [1..] "id,name" of the appraisal items tasks can be entered for (table appraisal). */
	public Reply GetAppraisalItemListForTask(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> a : call.data().rows("appraisal"))
				reply.add(a.get("id") + "," + a.get("name"));
		}
		return reply;
	}

	/** Param serviceToken. OK: [1..] "id,name" of the appraisal items with tasks of the user or the user's staff. */
	public Reply GetAppraisalItemListForCompleteRate(Call call) {
		String user = call.userId();
		Data data = call.data();
		Reply reply = Reply.ok();
		synchronized (data) {
			for (Map<String, String> a : data.rows("appraisal")) {
				for (Map<String, String> t : data.rows("appraisaltask")) {
					if (t.get("appraisal").equals(a.get("id")) && staffName(data, user, t.get("employee")) != null) {
						reply.add(a.get("id") + "," + a.get("name"));
						break;
					}
				}
			}
		}
		return reply;
	}

	/** Param serviceToken. OK: [1..] "id,name": the user, then the user's staff (table employee). */
	public Reply GetEmployeeListForAppraisalTaskCompleteRate(Call call) {
		String user = call.userId();
		Data data = call.data();
		synchronized (data) {
			Reply reply = Reply.ok(user + "," + data.find("user", "id", user).get("name"));
			for (Map<String, String> e : data.rows("employee")) {
				if (e.get("managerid").equals(user))
					reply.add(e.get("id") + "," + e.get("name"));
			}
			return reply;
		}
	}

	/**
	 * Params serviceToken, appraisalId, employeeId. OK: [1..] "title||target||done||rate" of the
	 * employee's tasks under the appraisal item, rate as a whole percentage.
	 */
	public Reply GetEmployeeAppraisalTaskCompleteRate(Call call) {
		call.userId();
		Reply reply = Reply.ok();
		synchronized (call.data()) {
			for (Map<String, String> t : call.data().rows("appraisaltask")) {
				if (!t.get("appraisal").equals(call.param("appraisalId")) || !t.get("employee").equals(call.param("employeeId")))
					continue;
				int target = Integer.parseInt(t.get("target"));
				int done = Integer.parseInt(t.get("done"));
				reply.add(t.get("title") + "||" + target + "||" + done + "||" + Math.round(done * 100.0 / target) + "%");
			}
		}
		return reply;
	}

	private static Map<String, String> ownTask(Data data, String id, String user) {
		Map<String, String> t = data.find("appraisaltask", "id", id);
		if (t == null || !t.get("employee").equals(user))
			throw Reply.failure("003", "No appraisal task " + id + " of " + user + ".");
		return t;
	}

	private static Map<String, String> findConfirm(Data data, String task, String user) {
		for (Map<String, String> c : data.rows("appraisalconfirm")) {
			if (c.get("task").equals(task) && c.get("user").equals(user))
				return c;
		}
		return null;
	}

	/** The name of the employee when it is the user or one of the user's staff, else null. */
	private static String staffName(Data data, String user, String employee) {
		if (employee.equals(user))
			return data.find("user", "id", user).get("name");
		Map<String, String> e = data.find("employee", "id", employee);
		return e != null && e.get("managerid").equals(user) ? e.get("name") : null;
	}
}
