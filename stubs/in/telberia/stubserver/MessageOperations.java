// Part of the stand-in for the app's server: the operations of one area of the app.
package in.telberia.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The patient's messages ("messages": status 1 unread, 2 done, 3 read; rstatus "0" while unread)
 * and care plans: the hospital's plans ("careplans", each with its tabs and their contents), what
 * a plan costs ("careplan_fees", by hospital) and which patient follows which plan
 * ("subscriptions": patid, careid). A care plan's id (postopcareid, careid, opid) is its recno.
 */
class MessageOperations {

	static void register(StubServer server) {
		server.on("mmsg", MessageOperations::messages);
		server.on("mupmsgstatus", MessageOperations::messageStatus);
		server.on("mpostop", MessageOperations::carePlans);
		server.on("mpostopview", MessageOperations::carePlanTabs);
		server.on("mpostsub", MessageOperations::tabContent);
		server.on("mdcare", MessageOperations::unsubscribe);
		server.on("mcare", MessageOperations::searchCarePlans);
		server.on("maddpatwithcare", MessageOperations::subscribe);
	}

	private static JSONObject accepted() throws Exception {
		return new JSONObject().put("result", "true").put("authorized", "true");
	}

	private static Object messages(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONArray mine = request.server.filter("messages", "patid", patient.getString("recno"));
		JSONArray msg = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			JSONObject message = mine.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String key : new String[] { "recno", "patid", "opid", "operation", "alertmethod", "updateddate", "senton",
					"alerttxt", "rwrite" })
				item.put(key, message.getString(key));
			for (String key : new String[] { "status", "postopid", "postop_rectype", "dcw_type" })
				item.put(key, message.getInt(key));
			msg.put(item);
		}
		return accepted().put("msg", msg);
	}

	/** Status 3 (read) or 2 (done) is kept on the message; -1 deletes it. */
	private static Object messageStatus(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONArray list = request.server.list("messages");
		int updated = 0;
		for (int i = list.length() - 1; i >= 0; i--) {
			JSONObject message = list.getJSONObject(i);
			if (!message.getString("recno").equals(request.get("msgid")) || !message.getString("patid").equals(patient.getString("recno")))
				continue;
			int status = request.getInt("status");
			if (status == -1) {
				list.remove(i);
			} else if (status == 2 || status == 3) {
				message.put("status", status).put("rstatus", "1").put("rwrite", "false");
			} else {
				continue;
			}
			updated++;
		}
		return accepted().put("updated", updated);
	}

	/** The hospital's care plan with this recno, or null. */
	private static JSONObject carePlan(StubServer server, String custid, String recno) {
		JSONObject plan = server.find("careplans", "recno", recno);
		return plan != null && plan.optString("custid").equals(custid) ? plan : null;
	}

	/** The patient's subscription to the plan, or null. */
	private static JSONObject subscription(StubServer server, JSONObject patient, String careid) throws Exception {
		JSONArray mine = server.filter("subscriptions", "patid", patient.getString("recno"));
		for (int i = 0; i < mine.length(); i++)
			if (mine.getJSONObject(i).getString("careid").equals(careid))
				return mine.getJSONObject(i);
		return null;
	}

	private static Object carePlans(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONArray mine = server.filter("subscriptions", "patid", patient.getString("recno"));
		JSONArray details = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			JSONObject subscription = mine.getJSONObject(i);
			JSONObject plan = carePlan(server, patient.getString("custid"), subscription.getString("careid"));
			if (plan == null)
				continue;
			JSONObject speciality = server.find("specialities", "recno", plan.optString("specid"));
			details.put(new JSONObject().put("postopcareid", plan.getInt("recno")).put("rehabname", plan.getString("carename"))
					.put("date_assigned", subscription.getString("date_assigned"))
					.put("deptname", speciality == null ? "" : speciality.getString("deptname")));
		}
		return accepted().put("postopdetails", details);
	}

	/** The tabs of a plan that the patient follows; none for any other plan. */
	private static Object carePlanTabs(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONArray tabinfo = new JSONArray();
		JSONObject plan = carePlan(server, patient.getString("custid"), request.get("opid"));
		if (plan != null && subscription(server, patient, request.get("opid")) != null) {
			JSONArray tabs = plan.getJSONArray("tabs");
			for (int i = 0; i < tabs.length(); i++) {
				JSONObject tab = tabs.getJSONObject(i);
				tabinfo.put(new JSONObject().put("post_care_tab_text", tab.getString("title")).put("postcareid", plan.getInt("recno"))
						.put("rectype", tab.getInt("rectype")).put("icontype", tab.getInt("icontype"))
						.put("contentid", tab.getInt("contentid")));
			}
		}
		return accepted().put("tabinfo", tabinfo);
	}

	/** The content of the plan's (opid) tab of type rectype; without such a tab, no tabdetails. */
	private static Object tabContent(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject answer = accepted();
		JSONObject plan = carePlan(request.server, patient.getString("custid"), request.get("opid"));
		if (plan == null)
			return answer;
		JSONArray details = new JSONArray();
		JSONArray tabs = plan.getJSONArray("tabs");
		for (int i = 0; i < tabs.length(); i++) {
			JSONObject tab = tabs.getJSONObject(i);
			if (String.valueOf(tab.getInt("rectype")).equals(request.get("rectype")))
				details.put(new JSONObject().put("contentid", tab.getInt("contentid")).put("title", tab.getString("title"))
						.put("mobilecontent", tab.getString("mobilecontent")).put("webcontent", tab.getString("webcontent")));
		}
		return details.length() == 0 ? answer : answer.put("tabdetails", details);
	}

	private static Object unsubscribe(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONArray list = request.server.list("subscriptions");
		int removed = 0;
		for (int i = list.length() - 1; i >= 0; i--) {
			JSONObject subscription = list.getJSONObject(i);
			if (subscription.getString("patid").equals(patient.getString("recno"))
					&& subscription.getString("careid").equals(request.get("careid"))) {
				list.remove(i);
				removed++;
			}
		}
		return accepted().put("removed", removed);
	}

	/** What the hospital's care plans cost; a hospital without fees gives them free. */
	private static JSONObject fees(StubServer server, String custid) throws Exception {
		JSONObject fees = server.find("careplan_fees", "custid", custid);
		return fees != null ? fees : new JSONObject().put("cost", 0).put("acost", 0).put("citrus_env", "sandbox").put("cp_auto_camp_count", 0);
	}

	/**
	 * An open request: the hospital's plans (cid) whose name holds the keyword, which the app sends
	 * under the name " "; an empty keyword lists them all.
	 */
	private static Object searchCarePlans(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		String keyword = request.get(" ").trim().toLowerCase(Locale.ROOT);
		JSONArray template = new JSONArray();
		JSONArray plans = server.filter("careplans", "custid", request.get("cid"));
		for (int i = 0; i < plans.length(); i++) {
			JSONObject plan = plans.getJSONObject(i);
			if (plan.getString("carename").toLowerCase(Locale.ROOT).contains(keyword))
				template.put(new JSONObject().put("recno", plan.getString("recno")).put("carename", plan.getString("carename")));
		}
		JSONObject fees = fees(server, request.get("cid"));
		return accepted().put("template", template).put("cost", fees.getInt("cost")).put("acost", fees.getInt("acost"))
				.put("citrus_env", fees.getString("citrus_env")).put("cp_auto_camp_count", fees.getInt("cp_auto_camp_count"));
	}

	/**
	 * Puts the patient (the session's, or for an open request the hospital's patient with that
	 * mobile) on the plan: status is the new subscription's id, -1 when already on it, 0 when the
	 * plan, the patient or the payment of a priced plan is missing.
	 */
	private static Object subscribe(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient;
		if (!request.get("sessionid").equals("")) {
			patient = request.patient();
			if (patient == null)
				return AccountOperations.refused();
		} else {
			patient = null;
			JSONArray accounts = server.filter("patients", "primaryphone", request.get("patient_mobile"));
			for (int i = 0; i < accounts.length(); i++)
				if (accounts.getJSONObject(i).getString("custid").equals(request.get("cid")))
					patient = accounts.getJSONObject(i);
		}
		JSONObject answer = accepted();
		String careid = request.get("careid");
		if (patient == null || carePlan(server, patient.getString("custid"), careid) == null)
			return answer.put("status", 0);
		if (subscription(server, patient, careid) != null)
			return answer.put("status", -1);
		int cost = fees(server, patient.getString("custid")).getInt("cost");
		JSONObject bill = request.get("paytype").equals("2") ? BookingOperations.paidBill(request, cost) : null;
		if (cost > 0 && bill == null)
			return answer.put("status", 0);
		if (bill != null)
			bill.put("status", "used");
		int recno = server.newId();
		server.list("subscriptions").put(new JSONObject().put("recno", String.valueOf(recno)).put("patid", patient.getString("recno"))
				.put("careid", careid).put("date_assigned", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())));
		return answer.put("status", recno);
	}
}
