// Part of the stand-in for the app's server: the e-consultation operations (booking, requests, files, video token).
package in.telberia.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * E-consultations: the Qikwell booking lists (locations, doctors, dates, times), the validation and
 * the booking of an e-consultation, the hospital form's time slots, and the e-consultation itself
 * (requests and replies, files, symptoms, video token). The doctors' e-consultation hours are in
 * "econsult_schedules" (weekdays as Calendar.DAY_OF_WEEK); a time is free on a day of the next 30
 * days when no e-consultation that is not cancelled holds it. The patients' e-consultations are in
 * "econsults" (appid and conid the same number).
 */
class EconsultOperations {

	private static final int DAYS = 30;
	private static final String CANCELLED = "4";
	private static final String[] APP_KEYS = { "apptype", "appid", "appdate", "apptime", "dispname", "status", "reason",
			"conid", "deptname", "app_method", "vsession", "symptom", "suggestion", "updated" };

	static void register(StubServer server) {
		server.on("rxdxgetloc", EconsultOperations::locations);
		server.on("rxdxgetdoc", EconsultOperations::doctors);
		server.on("rxdxdates", EconsultOperations::qikwellDates);
		server.on("rxdxgetdocsch", EconsultOperations::qikwellTimes);
		server.on("rxdxeconbookvalidate", EconsultOperations::validate);
		server.on("rxdxbookecon", EconsultOperations::book);
		server.on("meconslot", EconsultOperations::slots);
		server.on("mereqlist", EconsultOperations::requests);
		server.on("mereqadd", EconsultOperations::addRequest);
		server.on("meflist", EconsultOperations::files);
		server.on("meconaddfile", EconsultOperations::addFile);
		server.on("mesubadd", EconsultOperations::symptoms);
		server.on("metoken", EconsultOperations::token);
	}

	private static JSONObject accepted() throws Exception {
		return new JSONObject().put("result", "true").put("authorized", "true");
	}

	/** The entries of mapt type 2 (the e-consultations tab) for one patient. */
	static JSONArray appointments(StubServer server, String patid) throws Exception {
		JSONArray app = new JSONArray();
		JSONArray all = server.filter("econsults", "patid", patid);
		for (int i = 0; i < all.length(); i++) {
			JSONObject econsult = all.getJSONObject(i);
			JSONObject entry = new JSONObject();
			for (String key : APP_KEYS)
				entry.put(key, econsult.get(key));
			app.put(entry);
		}
		return app;
	}

	/**
	 * The days of the next 30 on which an e-consultation doctor of the hospital (any hospital when
	 * custid is empty), or the one doctor docid, has a free time: [[epoch seconds at noon, ...]].
	 */
	static JSONArray dates(StubServer server, String custid, String docid) throws Exception {
		JSONArray days = new JSONArray();
		for (Calendar day : window()) {
			for (JSONObject doctor : econsultDoctors(server, custid, docid)) {
				if (!freeTimes(server, doctor.getString("recno"), day).isEmpty()) {
					days.put(day.getTimeInMillis() / 1000);
					break;
				}
			}
		}
		return new JSONArray().put(days);
	}

	/** The days from tomorrow on, each at noon. */
	private static List<Calendar> window() {
		List<Calendar> days = new ArrayList<Calendar>();
		Calendar day = noon(Calendar.getInstance());
		for (int i = 0; i < DAYS; i++) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			days.add((Calendar) day.clone());
		}
		return days;
	}

	private static Calendar noon(Calendar day) {
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** A date as the calendar sends it (dd-MM-yyyy) or as it is stored (yyyy-MM-dd), at noon; or null. */
	private static Calendar day(String text) {
		for (String pattern : new String[] { "dd-MM-yyyy", "yyyy-MM-dd" }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			try {
				Date date = format.parse(text.trim());
				if (!format.format(date).equals(text.trim()))
					continue;
				Calendar day = Calendar.getInstance();
				day.setTime(date);
				return noon(day);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	private static String stored(Calendar day) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
	}

	/** A time as the lists give it (HH:mm) or as it is stored (HH:mm:ss), in the stored form; or null. */
	private static String time(String text) {
		String time = text.trim();
		if (time.matches("([01]\\d|2[0-3]):[0-5]\\d"))
			return time + ":00";
		return time.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d") ? time : null;
	}

	/** The doctors of the hospital (every hospital when custid is empty) who take e-consultations. */
	private static List<JSONObject> econsultDoctors(StubServer server, String custid, String docid) throws Exception {
		List<JSONObject> doctors = new ArrayList<JSONObject>();
		JSONArray all = server.list("doctors");
		for (int i = 0; i < all.length(); i++) {
			JSONObject doctor = all.getJSONObject(i);
			if (doctor.optInt("enable_econsult") == 1 && (custid.equals("") || doctor.getString("custid").equals(custid))
					&& (docid.equals("") || doctor.getString("recno").equals(docid))
					&& server.find("econsult_schedules", "docid", doctor.getString("recno")) != null)
				doctors.add(doctor);
		}
		return doctors;
	}

	/** The doctor's free e-consultation times (HH:mm) on the day, if the day is in the window. */
	private static List<String> freeTimes(StubServer server, String docid, Calendar day) throws Exception {
		List<String> times = new ArrayList<String>();
		JSONObject schedule = server.find("econsult_schedules", "docid", docid);
		if (schedule == null || day == null)
			return times;
		List<Calendar> window = window();
		if (day.before(window.get(0)) || day.after(window.get(DAYS - 1)))
			return times;
		JSONArray weekdays = schedule.getJSONArray("weekdays");
		boolean works = false;
		for (int i = 0; i < weekdays.length(); i++)
			works |= weekdays.getInt(i) == day.get(Calendar.DAY_OF_WEEK);
		if (!works)
			return times;
		JSONArray all = schedule.getJSONArray("times");
		for (int i = 0; i < all.length(); i++)
			if (!taken(server, docid, stored(day), time(all.getString(i))))
				times.add(all.getString(i));
		return times;
	}

	private static boolean taken(StubServer server, String docid, String date, String time) throws Exception {
		JSONArray held = server.filter("econsults", "docid", docid);
		for (int i = 0; i < held.length(); i++) {
			JSONObject econsult = held.getJSONObject(i);
			if (econsult.getString("appdate").equals(date) && econsult.getString("apptime").equals(time)
					&& !econsult.getString("status").equals(CANCELLED))
				return true;
		}
		return false;
	}

	/** The doctor's e-consultation fee: the doctor's own, else the hospital's. */
	private static int fee(StubServer server, String custid, JSONObject doctor) throws Exception {
		if (doctor != null && doctor.optString("econsult_amount").matches("\\d+"))
			return Integer.parseInt(doctor.getString("econsult_amount"));
		JSONObject fee = server.find("consult_fees", "custid", custid);
		return fee == null ? 0 : fee.getInt("ecost");
	}

	/** The doctor docid of the hospital who takes e-consultations, or null. */
	private static JSONObject econsultDoctor(StubServer server, String custid, String docid) throws Exception {
		List<JSONObject> doctors = econsultDoctors(server, custid, docid);
		return docid.equals("") || doctors.isEmpty() ? null : doctors.get(0);
	}

	/** The locations (of the session's hospital if one is sent) where a doctor takes e-consultations. */
	private static Object locations(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		String custid = patient == null ? "" : patient.getString("custid");
		JSONArray locations = new JSONArray();
		JSONArray all = server.list("locations");
		for (int i = 0; i < all.length(); i++) {
			JSONObject location = all.getJSONObject(i);
			for (JSONObject doctor : econsultDoctors(server, custid, "")) {
				if (doctor.getString("location").equals(location.getString("recno"))) {
					locations.put(new JSONObject(location.toString()));
					break;
				}
			}
		}
		return locations;
	}

	/** The e-consultation doctors of one speciality at one location. */
	private static Object doctors(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONArray docspec = new JSONArray();
		for (JSONObject doctor : econsultDoctors(server, "", "")) {
			if (!doctor.getString("location").equals(request.get("locid"))
					|| !doctor.getString("specid").equals(request.get("splid")))
				continue;
			JSONObject speciality = server.find("specialities", "recno", doctor.getString("specid"));
			docspec.put(new JSONObject(doctor.toString()).put("specname", speciality.getString("deptname")));
		}
		return accepted().put("docspec", docspec);
	}

	/** The days on which an e-consultation doctor of the session's hospital (or the doctor docid) is free. */
	private static Object qikwellDates(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		return accepted().put("econdates", dates(request.server, patient == null ? "" : patient.getString("custid"),
				request.get("docid")));
	}

	/** The doctor's free times on doa, with the fee and the procedure they are booked under; no data if none is free. */
	private static Object qikwellTimes(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONArray data = new JSONArray();
		JSONObject doctor = econsultDoctor(server, patient.getString("custid"), request.get("docid"));
		if (doctor != null && doctor.getString("location").equals(request.get("locid"))
				&& doctor.getString("specid").equals(request.get("splid"))) {
			JSONArray slots = new JSONArray();
			for (String time : freeTimes(server, doctor.getString("recno"), day(request.get("doa"))))
				slots.put(new JSONObject().put("apt_time", time));
			JSONObject schedule = server.find("econsult_schedules", "docid", doctor.getString("recno"));
			if (slots.length() > 0)
				data.put(new JSONObject().put("price", String.valueOf(fee(server, patient.getString("custid"), doctor)))
						.put("perform_procedure_id", schedule.getString("perform_procedure_id")).put("time_slot", slots));
		}
		return accepted().put("data", data);
	}

	/**
	 * Whether the chosen time can be booked: status 1 when it is free, -4 when it is taken or not
	 * offered, 0 when the doctor, location or speciality does not fit.
	 */
	private static Object validate(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused().put("status", "0");
		JSONObject doctor = econsultDoctor(server, patient.getString("custid"), request.get("docid"));
		String status;
		if (doctor == null || !doctor.getString("location").equals(request.get("locid"))
				|| !doctor.getString("specid").equals(request.get("splid")))
			status = "0";
		else
			status = freeTimes(server, doctor.getString("recno"), day(request.get("doa"))).contains(request.get("apt_time").trim())
					? "1" : "-4";
		return accepted().put("status", status);
	}

	/**
	 * Books the e-consultation when it is paid for: by a credit (payoption 1), free (2: a fee of 0,
	 * or a campaign that takes all of it), or by card (3: the bill TxId that mbill gave for the fee
	 * less the campaign's discount, reported paid by the card service's notice).
	 * A doctor id of -1 is the hospital form's "Any Doctor": the hospital assigns one later.
	 * ebooked is 1 when booked; 0 with the patient's credits when not paid for (the app reads 0
	 * credits as "no credits"); -4 when the doctor or time does not fit (a booking error).
	 */
	private static Object book(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		String custid = patient.getString("custid");
		String docid = request.get("docid").trim();
		boolean anyDoctor = docid.equals("-1");
		JSONObject doctor = anyDoctor ? null : econsultDoctor(server, custid, docid);
		JSONObject speciality = server.find("specialities", "recno", request.get("splid"));
		Calendar day = day(request.get("doa"));
		String time = time(request.get("apt_time"));
		int credits = patient.optInt("econsult_credits", 0);
		boolean fits;
		if (anyDoctor)
			fits = speciality != null && speciality.getString("custid").equals(custid) && anyDoctorFree(server, custid, day, time);
		else
			fits = doctor != null && speciality != null && doctor.getString("specid").equals(speciality.getString("recno"))
					&& time != null && freeTimes(server, docid, day).contains(time.substring(0, 5));
		if (!fits)
			return accepted().put("ebooked", "-4").put("credits", String.valueOf(credits));
		int price = fee(server, custid, doctor);
		JSONObject campaign = campaign(server, custid, request.get("campid"));
		int due = campaign == null ? price
				: (int) Math.ceil(price - price * Float.parseFloat(campaign.getString("discount")) / 100);
		JSONObject bill = null;
		boolean paid;
		switch (request.get("payoption")) {
		case "1":
			paid = credits > 0;
			if (paid)
				patient.put("econsult_credits", --credits);
			break;
		case "2":
			paid = due == 0;
			break;
		case "3":
			bill = BookingOperations.paidBill(request, due);
			paid = bill != null;
			break;
		default:
			paid = false;
		}
		if (!paid)
			return accepted().put("ebooked", "0").put("credits", String.valueOf(credits));
		if (bill != null)
			bill.put("status", "used");
		int id = server.newId();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		server.list("econsults").put(new JSONObject().put("appid", id).put("conid", String.valueOf(id))
				.put("patid", patient.getString("recno")).put("custid", custid).put("apptype", "2")
				.put("docid", anyDoctor ? "" : docid).put("dispname", anyDoctor ? "" : doctor.getString("dispname"))
				.put("specid", speciality.getString("recno")).put("deptname", speciality.getString("deptname"))
				.put("locid", anyDoctor ? "" : doctor.getString("location")).put("appdate", stored(day)).put("apptime", time)
				.put("status", "1").put("reason", "").put("app_method", request.get("econ_method")).put("vsession", "")
				.put("symptom", "").put("suggestion", "").put("updated", now).put("price", String.valueOf(due))
				.put("payoption", request.get("payoption")).put("campid", request.get("campid"))
				.put("requests", new JSONArray()).put("efiles", new JSONArray()).put("dfiles", new JSONArray()));
		return accepted().put("ebooked", "1").put("credits", String.valueOf(credits));
	}

	/** The hospital's campaign campid for e-consultations (mchkcamp's "campaigns", "for" kind 1), or null. */
	private static JSONObject campaign(StubServer server, String custid, String campid) throws Exception {
		JSONObject campaign = campid.trim().matches("[1-9]\\d*") ? server.find("campaigns", "recno", campid.trim()) : null;
		if (campaign == null || !campaign.getString("custid").equals(custid))
			return null;
		JSONArray kinds = campaign.getJSONArray("for");
		for (int i = 0; i < kinds.length(); i++)
			if (kinds.getString(i).equals("1"))
				return campaign;
		return null;
	}

	private static boolean anyDoctorFree(StubServer server, String custid, Calendar day, String time) throws Exception {
		if (time == null)
			return false;
		for (JSONObject doctor : econsultDoctors(server, custid, ""))
			if (freeTimes(server, doctor.getString("recno"), day).contains(time.substring(0, 5)))
				return true;
		return false;
	}

	/** The hospital form's times on doa: of the doctor (type 2), or of any of its doctors (type 1). */
	private static Object slots(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		List<String> times = new ArrayList<String>();
		String docid = request.get("type").equals("2") ? request.get("docid").trim() : "";
		if (!docid.equals("") || request.get("type").equals("1")) {
			for (JSONObject doctor : econsultDoctors(server, patient.getString("custid"), docid))
				for (String time : freeTimes(server, doctor.getString("recno"), day(request.get("doa"))))
					if (!times.contains(time))
						times.add(time);
		}
		Collections.sort(times);
		return accepted().put("slots", new JSONArray(times));
	}

	/** The patient's e-consultation conid, or null. */
	private static JSONObject econsult(StubServer.Request request, JSONObject patient, String conid) throws Exception {
		JSONObject econsult = request.server.find("econsults", "conid", conid.trim());
		return econsult != null && econsult.getString("patid").equals(patient.getString("recno")) ? econsult : null;
	}

	private static void touch(JSONObject econsult) throws Exception {
		econsult.put("updated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
	}

	/** The requests and replies, flat: message, by, date of each in turn. */
	private static Object requests(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject econsult = econsult(request, patient, request.get("conid"));
		if (econsult == null)
			return new JSONObject().put("result", "false").put("authorized", "true");
		JSONArray flat = new JSONArray();
		JSONArray all = econsult.getJSONArray("requests");
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			flat.put(item.getString("message")).put(item.getString("by")).put(item.getString("date"));
		}
		return accepted().put("ecrequest", flat);
	}

	private static Object addRequest(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject econsult = econsult(request, patient, request.get("conid"));
		String message = request.get("message").trim();
		if (econsult == null || message.equals(""))
			return accepted().put("addreq", 0);
		touch(econsult);
		econsult.getJSONArray("requests").put(new JSONObject().put("message", message)
				.put("by", patient.getString("username")).put("date", econsult.getString("updated")));
		return accepted().put("addreq", 1);
	}

	/** The files the patient (efiles) and the doctor (dfiles) added, by path. */
	private static Object files(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject econsult = econsult(request, patient, request.get("conid"));
		if (econsult == null)
			return new JSONObject().put("result", "false").put("authorized", "true");
		return accepted().put("efiles", econsult.getJSONArray("efiles")).put("dfiles", econsult.getJSONArray("dfiles"));
	}

	/** Keeps the files sent (multipart "patientfile[]") under files/econsult/ECONID/; answers how many. */
	private static Object addFile(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject econsult = econsult(request, patient, request.get("econid"));
		int added = 0;
		for (StubServer.Upload upload : request.files.values()) {
			if (econsult == null || upload.bytes.length == 0)
				continue;
			String path = "files/econsult/" + econsult.getString("conid") + "/" + server.newId() + "-"
					+ upload.name.replaceAll("^.*[/\\\\]", "").replaceAll("[^A-Za-z0-9.-]", "");
			server.files.put(path, upload.bytes);
			econsult.getJSONArray("efiles").put(new JSONObject().put("content_images", path));
			added++;
		}
		if (added > 0)
			touch(econsult);
		return accepted().put("econaddfilestatus", added);
	}

	private static Object symptoms(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject econsult = econsult(request, patient, request.get("conid"));
		String symptoms = request.get("symptoms").trim();
		if (econsult == null || symptoms.equals(""))
			return accepted().put("symptoms", 0);
		econsult.put("symptom", symptoms);
		touch(econsult);
		return accepted().put("symptoms", 1);
	}

	/** The video-call token of this e-consultation and patient, kept as its vsession. */
	private static Object token(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject econsult = econsult(request, patient, request.get("conid"));
		if (econsult == null)
			return new JSONObject().put("result", "false").put("authorized", "true");
		String token = AccountOperations.md5("econsult " + econsult.getString("conid") + " patient " + patient.getString("recno"));
		econsult.put("vsession", token);
		return accepted().put("etoken", token);
	}
}
