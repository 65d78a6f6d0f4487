// Part of the stand-in for the app's server: the health record and lab report operations.
package in.telberia.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class RecordOperations {

	/** The fields that each record type keeps (1 BMI, 2 blood sugar, 3 activity, 4 BP, 5 pulse, 6 temperature). */
	private static final String[][] FIELDS = {
			{ "height", "height_unit", "weight", "weightkg", "weight_unit" },
			{ "blood_sugar", "blood_sugar_mg", "sugar_unit", "sugar_check", "check_with" },
			{ "daily_activity", "activity_type" },
			{ "bp_systolic", "bp_disambiguation" },
			{ "pulse" },
			{ "temperature" } };

	/** Where the app fetches report files (its api_labrecord); a report's "file" is its path on this server. */
	private static final String LABRECORD = "labrecord/";

	static void register(StubServer server) {
		server.on("mgetphr", RecordOperations::records);
		server.on("mphr", RecordOperations::saveRecord);
		server.on("rxreport", RecordOperations::labReports);
		server.on("maddreports", RecordOperations::addLabReport);
	}

	/** The patient's records of one type, oldest first. */
	private static Object records(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		int type = request.getInt("type");
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = request.server.filter("phr", "patid", patient.getString("recno"));
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("type") == type)
				found.add(all.getJSONObject(i));
		found.sort((a, b) -> (a.optString("checked_date") + a.optString("checked_time"))
				.compareTo(b.optString("checked_date") + b.optString("checked_time")));
		JSONArray phr = new JSONArray();
		for (JSONObject record : found) {
			JSONObject item = new JSONObject().put("phrid", record.getInt("phrid"))
					.put("checked_date", record.getString("checked_date")).put("checked_time", record.getString("checked_time"));
			for (String field : FIELDS[type - 1])
				item.put(field, record.get(field));
			phr.put(item);
		}
		return new JSONObject().put("result", "true").put("authorized", "true").put("phr", phr);
	}

	/**
	 * Adds a record (empty phrid) or changes the patient's record of that id. opstatus: 1 added,
	 * 2 updated, 3 not added, 4 not updated.
	 */
	private static Object saveRecord(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		StubServer server = request.server;
		boolean adding = request.get("phrid").trim().isEmpty();
		JSONObject answer = new JSONObject().put("result", "true").put("authorized", "true");
		int type = request.getInt("type");
		String date = convert(request.get("tested_date").trim(), "dd-MM-yyyy", "yyyy-MM-dd");
		String time = convert(request.get("tested_time").trim(), "h:mm a", "HH:mm:ss");
		JSONObject values = null;
		try {
			if (type >= 1 && type <= 6 && date != null && time != null)
				values = values(request, type);
		} catch (NumberFormatException e) {
			values = null;
		}
		JSONObject record = null;
		if (!adding) {
			record = server.find("phr", "phrid", request.get("phrid").trim());
			if (record != null && (!record.getString("patid").equals(patient.getString("recno")) || record.getInt("type") != type))
				record = null;
		}
		if (values == null || (!adding && record == null))
			return answer.put("opstatus", adding ? 3 : 4);
		if (adding) {
			record = new JSONObject().put("phrid", server.newId()).put("patid", patient.getString("recno")).put("type", type);
			server.list("phr").put(record);
		}
		for (Iterator<String> fields = values.keys(); fields.hasNext();) {
			String field = fields.next();
			record.put(field, values.get(field));
		}
		record.put("checked_date", date).put("checked_time", time);
		return answer.put("opstatus", adding ? 1 : 2).put("phrid", record.getInt("phrid"));
	}

	/** The record's fields from the request's, or null when the reading the type needs is missing. */
	private static JSONObject values(StubServer.Request request, int type) throws Exception {
		JSONObject values = new JSONObject();
		if (type == 1) {
			if (request.get("height").isEmpty() || request.get("weight").isEmpty())
				return null;
			double weight = Double.parseDouble(request.get("weight"));
			long kg = Math.round(request.getInt("weight_unit") == 1 ? weight : weight * 0.453);
			values.put("height", request.get("height")).put("height_unit", request.getInt("height_unit"))
					.put("weight", request.get("weight")).put("weight_unit", request.getInt("weight_unit"))
					.put("weightkg", String.valueOf(kg));
		} else if (type == 2) {
			if (request.get("sugar").isEmpty())
				return null;
			double sugar = Double.parseDouble(request.get("sugar"));
			long mg = Math.round(request.getInt("sugar_unit") == 2 ? sugar * 18 : sugar);
			values.put("blood_sugar", request.get("sugar")).put("blood_sugar_mg", String.valueOf(mg))
					.put("sugar_unit", request.getInt("sugar_unit")).put("sugar_check", request.getInt("sugar_check"))
					.put("check_with", request.getInt("check_with"));
		} else if (type == 3) {
			if (request.get("daily_activity").isEmpty() || request.get("daily_act_type").isEmpty())
				return null;
			values.put("daily_activity", request.get("daily_activity")).put("activity_type", request.get("daily_act_type"));
		} else if (type == 4) {
			if (request.get("sbp").isEmpty() && request.get("dbp").isEmpty())
				return null;
			values.put("bp_systolic", request.get("sbp")).put("bp_disambiguation", request.get("dbp"));
		} else if (type == 5) {
			if (request.get("pulse").isEmpty())
				return null;
			values.put("pulse", request.get("pulse"));
		} else {
			if (request.get("temp").isEmpty())
				return null;
			values.put("temperature", request.get("temp"));
		}
		return values;
	}

	/** The text in the other pattern, or null if it doesn't fit the first. */
	private static String convert(String text, String from, String to) {
		try {
			SimpleDateFormat in = new SimpleDateFormat(from, Locale.ENGLISH);
			in.setLenient(false);
			return new SimpleDateFormat(to, Locale.ENGLISH).format(in.parse(text));
		} catch (ParseException e) {
			return null;
		}
	}

	/** The patient's lab reports, oldest first. */
	private static Object labReports(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONArray reports = request.server.filter("lab_reports", "patid", patient.getString("recno"));
		JSONArray report = new JSONArray();
		for (int i = 0; i < reports.length(); i++) {
			JSONObject item = new JSONObject(reports.getJSONObject(i).toString());
			item.remove("patid");
			item.put("path", item.remove("file").toString().substring(LABRECORD.length()));
			report.put(item);
		}
		return new JSONObject().put("result", "true").put("authorized", "true").put("report", report);
	}

	/** Keeps each file sent as a report of the patient; fileupload counts the files kept. */
	private static Object addLabReport(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		StubServer server = request.server;
		String recno = patient.getString("recno");
		int kept = 0;
		for (StubServer.Upload upload : request.files.values()) {
			if (upload.bytes.length == 0)
				continue;
			String id = String.valueOf(server.newId());
			String name = upload.name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "");
			String file = LABRECORD + "files/labreports/" + recno + "/" + id + "_" + name;
			server.files.put(file, upload.bytes);
			server.list("lab_reports").put(new JSONObject().put("unique_id", id).put("lkey", id).put("patid", recno)
					.put("uploaded_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()))
					.put("uploaded_by", recno).put("category", request.get("category"))
					.put("description", request.get("files_desc")).put("file", file));
			kept++;
		}
		return new JSONObject().put("result", "true").put("authorized", "true").put("fileupload", kept);
	}
}
