// Part of the stand-in for the app's server: the appointment, service booking and payment operations.
package in.telberia.stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Doctors' free slots and the appointments booked in them, the hospital's services and their
 * bookings, promo codes, card-payment bills and the patient's credits. A request with a session is
 * answered for the patient's hospital; an open one (isopen=1, a guest) for the hospital in cid.
 * Days are offered from tomorrow up to DAYS_AHEAD days on; a schedule names its weekdays ("Mon").
 */
class BookingOperations {

	static final int DAYS_AHEAD = 30;
	/** The app's date form (date pickers, the booking calendar). */
	private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** A cancelled appointment or service frees its slot. */
	private static final String CANCELLED = "4";

	static void register(StubServer server) {
		server.on("mapt", BookingOperations::appointments);
		server.on("rxdxapt", BookingOperations::qikwellAppointments);
		server.on("mavail", BookingOperations::doctorAvailability);
		server.on("maddapt", BookingOperations::bookAppointment);
		server.on("mslist", BookingOperations::patientServices);
		server.on("msname", BookingOperations::services);
		server.on("mecondt", BookingOperations::dates);
		server.on("mstime", BookingOperations::serviceTimes);
		server.on("mchkcamp", BookingOperations::promoCode);
		server.on("msbook", BookingOperations::bookService);
		server.on("mbill", BookingOperations::bill);
		server.on("payment/notify", BookingOperations::notice);
		server.on("mpack", BookingOperations::packages);
	}

	/** Who a request is from: a patient, or a guest (patient null) of the hospital custid. */
	private static class Caller {
		final JSONObject patient;
		final String custid;

		Caller(JSONObject patient, String custid) {
			this.patient = patient;
			this.custid = custid;
		}

		String patid() throws Exception {
			return patient == null ? "" : patient.getString("recno");
		}
	}

	/** The caller, or null for a session that no patient holds or an open request for no hospital. */
	private static Caller caller(StubServer.Request request) throws Exception {
		if (!request.get("sessionid").equals("")) {
			JSONObject patient = request.patient();
			return patient == null ? null : new Caller(patient, patient.getString("custid"));
		}
		if (request.get("isopen").equals("1") && request.server.find("customers", "custid", request.get("cid")) != null)
			return new Caller(null, request.get("cid"));
		return null;
	}

	private static JSONObject accepted() throws Exception {
		return new JSONObject().put("result", "true").put("authorized", "true");
	}

	/** The booking page that the dashboard hands out as QikwellAppUrl, or "null" for none. */
	static String qikwellAppUrl(StubServer server, String custid) throws Exception {
		JSONObject app = server.find("qikwell_apps", "custid", custid);
		return app == null ? "null" : app.getString("app_url");
	}

	// ---------------------------------------------------------------- dates and slots

	/** A dd-MM-yyyy date, or null. */
	private static LocalDate appDate(String text) throws Exception {
		try {
			return LocalDate.parse(text.trim(), APP_DATE);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private static boolean offered(JSONArray weekdays, LocalDate date) throws Exception {
		LocalDate today = LocalDate.now();
		if (weekdays == null || !date.isAfter(today) || date.isAfter(today.plusDays(DAYS_AHEAD)))
			return false;
		String day = date.getDayOfWeek().name().substring(0, 3);
		for (int i = 0; i < weekdays.length(); i++)
			if (weekdays.getString(i).equalsIgnoreCase(day))
				return true;
		return false;
	}

	/** The doctor of the hospital with this recno, at the location when one is named, or null. */
	private static JSONObject doctor(StubServer server, String custid, String docid, String locid) throws Exception {
		JSONObject doctor = server.find("doctors", "recno", docid.trim());
		if (doctor == null || !doctor.getString("custid").equals(custid))
			return null;
		if (!locid.equals("") && !locid.equals("0") && !doctor.getString("location").equals(locid))
			return null;
		return doctor;
	}

	/** The doctor's appointment slots on the date that no appointment holds. */
	private static List<String> freeSlots(StubServer server, JSONObject doctor, LocalDate date) throws Exception {
		List<String> free = new ArrayList<String>();
		JSONObject schedule = server.find("doctor_schedules", "docid", doctor.getString("recno"));
		if (schedule == null || doctor.optInt("enable_appointment") != 1 || !offered(schedule.optJSONArray("days"), date))
			return free;
		JSONArray slots = schedule.getJSONArray("slots");
		JSONArray booked = server.filter("appointments", "docid", doctor.getString("recno"));
		for (int i = 0; i < slots.length(); i++) {
			String slot = slots.getString(i);
			boolean taken = false;
			for (int j = 0; j < booked.length(); j++) {
				JSONObject appointment = booked.getJSONObject(j);
				taken |= appointment.getString("appdate").equals(date.toString())
						&& appointment.getString("apptime").startsWith(slot)
						&& !appointment.getString("status").equals(CANCELLED);
			}
			if (!taken)
				free.add(slot);
		}
		return free;
	}

	/** The hospital's service times on the date that no booked service holds. */
	private static List<String> freeServiceTimes(StubServer server, String custid, LocalDate date) throws Exception {
		List<String> free = new ArrayList<String>();
		JSONObject schedule = server.find("hospital_schedule", "custid", custid);
		if (schedule == null || date == null || !offered(schedule.optJSONArray("days"), date))
			return free;
		JSONArray times = schedule.getJSONArray("times");
		JSONArray booked = server.filter("patient_services", "custid", custid);
		for (int i = 0; i < times.length(); i++) {
			boolean taken = false;
			for (int j = 0; j < booked.length(); j++) {
				JSONObject service = booked.getJSONObject(j);
				taken |= service.getString("service_date").equals(date.toString())
						&& service.getString("service_time").equals(times.getString(i))
						&& !service.getString("appstatus").equals(CANCELLED);
			}
			if (!taken)
				free.add(times.getString(i));
		}
		return free;
	}

	/**
	 * The days offered, as the app reads them: per month, an array of the days' times in seconds
	 * (noon, so that the app's formatter gives the same day).
	 */
	private static Object dates(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		String custid = patient.getString("custid");
		// a doctor's e-consultation days are the days the e-consultation area gives free times on
		if (request.getInt("type") == 2)
			return accepted().put("econdates", EconsultOperations.dates(server, custid, request.get("docid").trim()));
		// else the hospital's own days: services, and e-consultations with no doctor chosen
		JSONObject schedule = server.find("hospital_schedule", "custid", custid);
		JSONArray weekdays = schedule == null ? null : schedule.optJSONArray("days");
		Map<YearMonth, JSONArray> months = new LinkedHashMap<YearMonth, JSONArray>();
		LocalDate today = LocalDate.now();
		for (LocalDate day = today.plusDays(1); !day.isAfter(today.plusDays(DAYS_AHEAD)); day = day.plusDays(1)) {
			if (!offered(weekdays, day))
				continue;
			YearMonth month = YearMonth.from(day);
			if (!months.containsKey(month))
				months.put(month, new JSONArray());
			months.get(month).put(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
		}
		return accepted().put("econdates", new JSONArray(months.values()));
	}

	// ---------------------------------------------------------------- appointments

	/** Type 1 lists appointments; type 2 e-consultations of both kinds (2 and 3); type 3 only kind 3. */
	private static boolean ofType(int type, String apptype) throws Exception {
		return type == 2 ? apptype.equals("2") || apptype.equals("3") : apptype.equals(String.valueOf(type));
	}

	private static Object appointments(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		int type = request.getInt("type");
		JSONArray app = new JSONArray();
		JSONArray booked = server.filter("appointments", "patid", patient.getString("recno"));
		for (int i = 0; i < booked.length(); i++)
			if (ofType(type, booked.getJSONObject(i).getString("apptype")))
				app.put(appointmentItem(server, booked.getJSONObject(i)));
		if (type != 1) {
			JSONArray econsults = EconsultOperations.appointments(server, patient.getString("recno"));
			for (int i = 0; i < econsults.length(); i++)
				if (ofType(type, econsults.getJSONObject(i).getString("apptype")))
					app.put(econsults.getJSONObject(i));
		}
		return accepted().put("availqa", patient.optInt("qa_credits", 0))
				.put("availecon", patient.optInt("econsult_credits", 0)).put("app", app);
	}

	private static JSONObject appointmentItem(StubServer server, JSONObject appointment) throws Exception {
		JSONObject doctor = server.find("doctors", "recno", appointment.getString("docid"));
		JSONObject speciality = server.find("specialities", "recno", appointment.getString("specid"));
		return new JSONObject().put("apptype", appointment.getString("apptype"))
				.put("appid", appointment.getInt("appid")).put("conid", appointment.getString("appid"))
				.put("appdate", appointment.getString("appdate")).put("apptime", appointment.getString("apptime"))
				.put("dispname", doctor == null ? "" : doctor.getString("dispname"))
				.put("deptname", speciality == null ? "" : speciality.getString("deptname"))
				.put("status", appointment.getString("status")).put("reason", appointment.getString("reason"))
				.put("app_method", "").put("vsession", "").put("symptom", "").put("suggestion", "")
				.put("updated", appointment.getString("modified"));
	}

	/**
	 * The quick-booking list: the appointments of the patient whose recno the dashboard handed out
	 * as QikwellID (userid), dates as dd/MM/yyyy and times as HH:mm. An unknown user has none.
	 */
	private static Object qikwellAppointments(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = server.find("patients", "recno", request.get("userid"));
		JSONArray appointments = new JSONArray();
		JSONArray booked = patient == null ? new JSONArray() : server.filter("appointments", "patid", patient.getString("recno"));
		for (int i = 0; i < booked.length(); i++) {
			JSONObject appointment = booked.getJSONObject(i);
			if (!appointment.getString("apptype").equals("1"))
				continue;
			JSONObject doctor = server.find("doctors", "recno", appointment.getString("docid"));
			// the reason is sent as name***mobile***reason
			String[] reason = appointment.getString("reason").split("\\*\\*\\*", 3);
			appointments.put(new JSONObject()
					.put("date", LocalDate.parse(appointment.getString("appdate")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
					.put("time", appointment.getString("apptime").substring(0, 5))
					.put("patient_name", reason.length == 3 ? reason[0] : patient.getString("username"))
					.put("patient_email", patient.getString("emailid"))
					.put("doctor", doctor == null ? "" : doctor.getString("dispname"))
					.put("procedure", reason[reason.length - 1]));
		}
		return new JSONObject().put("num", appointments.length()).put("appointments", appointments);
	}

	/** The doctor's free slots on doa at locid, keyed 1, 2, ...; none when the doctor has none free. */
	private static Object doctorAvailability(StubServer.Request request) throws Exception {
		Caller caller = caller(request);
		if (caller == null)
			return AccountOperations.refused();
		JSONObject doctor = doctor(request.server, caller.custid, request.get("docid"), request.get("locid"));
		LocalDate date = appDate(request.get("doa"));
		List<String> free = doctor == null || date == null ? new ArrayList<String>() : freeSlots(request.server, doctor, date);
		JSONObject answer = accepted().put("available", free.isEmpty() ? "0" : "1");
		if (!free.isEmpty()) {
			JSONObject slots = new JSONObject();
			for (int i = 0; i < free.size(); i++)
				slots.put(String.valueOf(i + 1), free.get(i));
			answer.put("slots", slots);
		}
		return answer;
	}

	/**
	 * Books a free slot of the doctor. booked: 1 done, 0 the slot is not free, -1 no such doctor
	 * at the location or no readable date. reason holds name***mobile***reason.
	 */
	private static Object bookAppointment(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		Caller caller = caller(request);
		if (caller == null)
			return AccountOperations.refused();
		JSONObject doctor = doctor(server, caller.custid, request.get("docid"), request.get("hosploc"));
		LocalDate date = appDate(request.get("doa"));
		if (doctor == null || date == null)
			return accepted().put("booked", "-1");
		String time = request.get("apttime").trim();
		if (!freeSlots(server, doctor, date).contains(time))
			return accepted().put("booked", "0");
		int id = server.newId();
		String apptype = request.get("apptype").matches("[123]") ? request.get("apptype") : "1";
		server.list("appointments").put(new JSONObject().put("appid", String.valueOf(id)).put("patid", caller.patid())
				.put("custid", caller.custid).put("docid", doctor.getString("recno"))
				.put("locid", doctor.getString("location")).put("specid", doctor.getString("specid"))
				.put("apptype", apptype).put("appdate", date.toString()).put("apptime", time + ":00")
				.put("status", "1").put("reason", request.get("reason"))
				.put("modified", LocalDateTime.now().format(STAMP)));
		return accepted().put("booked", "1").put("appid", id);
	}

	// ---------------------------------------------------------------- services

	/** The hospital's services of one type (3 lab tests, 4 home care, 5 physiotherapy). */
	private static Object services(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		Caller caller = caller(request);
		if (caller == null)
			return AccountOperations.refused();
		String type = request.get("service_type");
		JSONArray snames = new JSONArray();
		JSONArray all = server.filter("services", "custid", caller.custid);
		for (int i = 0; i < all.length(); i++) {
			JSONObject service = all.getJSONObject(i);
			if (service.getString("service_type").equals(type))
				snames.put(new JSONObject().put("recno", service.getString("recno"))
						.put("service_name", service.getString("service_name"))
						.put("description", service.getString("description"))
						.put("service_amount", service.getString("service_amount"))
						.put("aservice_amount", service.getString("aservice_amount"))
						.put("treatment_type", type).put("modified", service.getString("modified")));
		}
		int automatic = 0;
		JSONArray campaigns = server.filter("campaigns", "custid", caller.custid);
		for (int i = 0; i < campaigns.length(); i++)
			if (campaigns.getJSONObject(i).optBoolean("auto") && forKind(campaigns.getJSONObject(i), "3"))
				automatic++;
		JSONObject fee = server.find("consult_fees", "custid", caller.custid);
		return accepted().put("ser_auto_camp_count", automatic)
				.put("citrus_env", fee == null ? "sandbox" : fee.getString("citrus_env")).put("snames", snames);
	}

	private static Object serviceTimes(StubServer.Request request) throws Exception {
		Caller caller = caller(request);
		if (caller == null)
			return AccountOperations.refused();
		return accepted().put("stime", new JSONArray(freeServiceTimes(request.server, caller.custid, appDate(request.get("doa")))));
	}

	private static boolean forKind(JSONObject campaign, String kind) throws Exception {
		JSONArray kinds = campaign.getJSONArray("for");
		for (int i = 0; i < kinds.length(); i++)
			if (kinds.getString(i).equals(kind))
				return true;
		return false;
	}

	/** A promo code of the hospital for this kind of booking ("for": 1 e-consultation, 3 service). */
	private static Object promoCode(StubServer.Request request) throws Exception {
		Caller caller = caller(request);
		if (caller == null)
			return AccountOperations.refused();
		JSONArray campaigns = request.server.filter("campaigns", "custid", caller.custid);
		for (int i = 0; i < campaigns.length(); i++) {
			JSONObject campaign = campaigns.getJSONObject(i);
			if (!campaign.optBoolean("auto") && campaign.getString("code").equalsIgnoreCase(request.get("promocode").trim())
					&& forKind(campaign, request.get("for")))
				return accepted().put("chkredeem", 1).put("campaign", new JSONArray().put(new JSONObject()
						.put("recno", campaign.getString("recno")).put("discount", campaign.getString("discount"))));
		}
		return accepted().put("chkredeem", 0);
	}

	/** The fee after the campaign's discount, rounded up as the booking screen does. */
	private static int price(int fee, JSONObject campaign) throws Exception {
		if (campaign == null)
			return fee;
		float discount = Float.parseFloat(campaign.getString("discount"));
		return (int) Math.ceil(fee - fee * discount / 100.0f);
	}

	/**
	 * Books a free time of a service. The price must be the fee less the promo code's discount; a
	 * fee paid by card (payoption 3) needs the bill that mbill gave, reported paid by the card
	 * service's notice; else the fee is left to pay at the hospital (Pending). booked 0 says why not.
	 */
	private static Object bookService(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		Caller caller = caller(request);
		if (caller == null)
			return AccountOperations.refused();
		JSONObject service = server.find("services", "recno", request.get("service_name"));
		LocalDate date = appDate(request.get("doa"));
		String time = request.get("toa").trim();
		if (service == null || !service.getString("custid").equals(caller.custid)
				|| !service.getString("service_type").equals(request.get("service_type")) || date == null)
			return refusedBooking("There is no such service.");
		if (!freeServiceTimes(server, caller.custid, date).contains(time))
			return refusedBooking("The time " + time + " on " + request.get("doa") + " is not free.");
		JSONObject campaign = null;
		if (request.getInt("campid") != 0) {
			campaign = server.find("campaigns", "recno", request.get("campid"));
			if (campaign == null || !campaign.getString("custid").equals(caller.custid) || !forKind(campaign, "3"))
				return refusedBooking("The promo code is not valid.");
		}
		int fee = service.getInt("service_amount");
		int price = price(fee, campaign);
		if (request.getInt("service_price") != price)
			return refusedBooking("The price is Rs. " + price + ".");
		String paystatus = "Pending";
		if (price == 0) {
			paystatus = "Free";
		} else if (request.get("payoption").equals("3")) {
			JSONObject bill = paidBill(request, price);
			if (bill == null)
				return refusedBooking("The payment was not received.");
			bill.put("status", "used");
			paystatus = "Paid";
		}
		int id = server.newId();
		server.list("patient_services").put(new JSONObject().put("recno", String.valueOf(id)).put("patid", caller.patid())
				.put("custid", caller.custid).put("name", request.get("name")).put("mobile", request.get("mobile"))
				.put("serid", service.getString("recno")).put("service_type", service.getString("service_type"))
				.put("service_name", service.getString("service_name")).put("service_date", date.toString())
				.put("service_time", time).put("service_amount", String.valueOf(fee)).put("paid_amount", String.valueOf(price))
				.put("paystatus", paystatus).put("appstatus", "1")
				.put("disc", campaign == null ? "0" : campaign.getString("discount")).put("campid", request.get("campid"))
				.put("doc_sugg", "").put("modified", LocalDateTime.now().format(STAMP)));
		return accepted().put("booked", "1").put("appid", id).put("status_msg", service.getString("service_name")
				+ " is booked for " + date.format(APP_DATE) + " at " + time + " (booking " + id + ").");
	}

	private static JSONObject refusedBooking(String why) throws Exception {
		return accepted().put("booked", "0").put("status_msg", why);
	}

	/** The bill of the price that the card service's notice made paid and that no booking used yet, or null. */
	static JSONObject paidBill(StubServer.Request request, int price) throws Exception {
		JSONObject bill = request.server.find("bills", "txnid", request.get("TxId"));
		if (bill == null || !bill.getString("status").equals("paid") || !request.get("TxStatus").equalsIgnoreCase("SUCCESS"))
			return null;
		try {
			if (Double.parseDouble(bill.getString("amount")) != price || Double.parseDouble(request.get("amount")) != price)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		return bill;
	}

	/** The patient's booked services, and the marks the service list keeps to know it is current. */
	private static Object patientServices(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONArray services = new JSONArray();
		int last = 0;
		String updated = "";
		JSONArray booked = server.filter("patient_services", "patid", patient.getString("recno"));
		for (int i = 0; i < booked.length(); i++) {
			JSONObject service = booked.getJSONObject(i);
			last = Math.max(last, service.getInt("recno"));
			updated = service.getString("modified").compareTo(updated) > 0 ? service.getString("modified") : updated;
			services.put(new JSONObject().put("recno", service.getInt("recno"))
					.put("service_name", service.getString("service_name"))
					.put("service_date", service.getString("service_date")).put("service_time", service.getString("service_time"))
					.put("service_amount", service.getString("service_amount")).put("paid_amount", service.getString("paid_amount"))
					.put("paystatus", service.getString("paystatus")).put("appstatus", service.getString("appstatus"))
					.put("disc", service.getString("disc")).put("modified", service.getString("modified"))
					.put("doc_sugg", service.getString("doc_sugg")));
		}
		int lastService = 0;
		String servicesUpdated = "";
		JSONArray offered = server.filter("services", "custid", patient.getString("custid"));
		for (int i = 0; i < offered.length(); i++) {
			JSONObject service = offered.getJSONObject(i);
			lastService = Math.max(lastService, service.getInt("recno"));
			servicesUpdated = service.getString("modified").compareTo(servicesUpdated) > 0 ? service.getString("modified") : servicesUpdated;
		}
		return accepted().put("ser_count", String.valueOf(services.length())).put("scon", String.valueOf(last))
				.put("msupdated", updated).put("msname_recno", String.valueOf(lastService))
				.put("msname_count", String.valueOf(offered.length())).put("msname_updated", servicesUpdated)
				.put("services", services);
	}

	// ---------------------------------------------------------------- payment and credits

	/**
	 * A bill for the card service, signed with the merchant's key (HMAC-SHA1 of access key,
	 * transaction id and amount), and kept unpaid until the card service's notice to its notify_url
	 * reports it paid; a booking then uses it.
	 */
	private static Object bill(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		double amount;
		try {
			amount = Double.parseDouble(request.get("amount").trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0)
			return new JSONObject().put("error", "Invalid amount");
		JSONObject merchant = server.db.getJSONObject("payment_merchant");
		String txnid = "TXN" + server.newId();
		String value = String.format(Locale.US, "%.2f", amount);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(merchant.getString("secret_key").getBytes("UTF-8"), "HmacSHA1"));
		StringBuilder signature = new StringBuilder();
		for (byte b : mac.doFinal(("merchantAccessKey=" + merchant.getString("access_key") + "&transactionId=" + txnid
				+ "&amount=" + value).getBytes("UTF-8")))
			signature.append(String.format("%02x", b));
		server.list("bills").put(new JSONObject().put("txnid", txnid).put("amount", value).put("status", "unpaid")
				.put("created", LocalDateTime.now().format(STAMP)));
		return new JSONObject().put("merchantTxnId", txnid)
				.put("amount", new JSONObject().put("value", value).put("currency", "INR"))
				.put("requestSignature", signature.toString()).put("merchantAccessKey", merchant.getString("access_key"))
				.put("returnUrl", merchant.getString("return_url")).put("notifyUrl", merchant.getString("notify_url"));
	}

	/** The card service's notice to a bill's notify_url that it charged the bill: TxStatus SUCCESS makes it paid. */
	private static Object notice(StubServer.Request request) throws Exception {
		JSONObject bill = request.server.find("bills", "txnid", request.get("TxId"));
		if (bill != null && bill.getString("status").equals("unpaid") && request.get("TxStatus").equalsIgnoreCase("SUCCESS"))
			bill.put("status", "paid").put("pgTxnNo", request.get("pgTxnNo"));
		return "";
	}

	/** The patient's question and e-consultation credits, and the hospital's e-consultation fee. */
	private static Object packages(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject fee = request.server.find("consult_fees", "custid", patient.getString("custid"));
		return accepted().put("qa", String.valueOf(patient.optInt("qa_credits", 0)))
				.put("econsults", String.valueOf(patient.optInt("econsult_credits", 0)))
				.put("ecostid", fee == null ? 0 : fee.getInt("ecostid")).put("ecost", fee == null ? 0 : fee.getInt("ecost"))
				.put("citrus_env", fee == null ? "sandbox" : fee.getString("citrus_env"));
	}
}
