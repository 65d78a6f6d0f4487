// Part of the stand-in for the app's server: the operations of one area of the app.
package in.telberia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hospital's own information (about us, locations, doctors, specialities, offers, contact),
 * and what a patient or a guest sends it (feedback, call-back requests). A request with a session
 * is answered for the patient's hospital; an open one (isopen=1) for the hospital in cid.
 */
class HospitalOperations {

	static void register(StubServer server) {
		server.on("mabout", HospitalOperations::aboutUs);
		server.on("mhservice", HospitalOperations::hospitalInfo);
		server.on("mcontact", HospitalOperations::contactUs);
		server.on("mlocation", HospitalOperations::locations);
		server.on("mlocdoc", HospitalOperations::locationDoctors);
		server.on("mhoffer", HospitalOperations::offers);
		server.on("mhoffdetail", HospitalOperations::offerDetail);
		server.on("rxdxgetspl", HospitalOperations::specialities);
		server.on("mfeed", HospitalOperations::feedback);
		server.on("mcallback", HospitalOperations::callBack);
	}

	/**
	 * The hospital (custid) the request is for: the patient's, or the open request's cid; null for
	 * a session that no patient holds.
	 */
	private static String customer(StubServer.Request request) throws Exception {
		if (!request.get("sessionid").equals("")) {
			JSONObject patient = request.patient();
			if (patient == null)
				return null;
			return patient.getString("custid");
		}
		return request.get("cid");
	}

	private static JSONObject accepted() throws Exception {
		return new JSONObject().put("result", "true").put("authorized", "true");
	}

	/** The location with this recno if it belongs to the hospital, or null. */
	private static JSONObject location(StubServer server, String custid, String locid) throws Exception {
		JSONObject location = server.find("locations", "recno", locid);
		return location != null && location.getString("custid").equals(custid) ? location : null;
	}

	private static Object aboutUs(StubServer.Request request) throws Exception {
		String custid = customer(request);
		if (custid == null)
			return new JSONArray().put(AccountOperations.refused());
		JSONArray sections = new JSONArray();
		JSONArray all = request.server.filter("about_sections", "custid", custid);
		for (int i = 0; i < all.length(); i++) {
			JSONObject section = all.getJSONObject(i);
			sections.put(new JSONObject().put("recno", section.getInt("recno")).put("title", section.getString("title"))
					.put("desc", section.getString("desc")).put("imgsrc", section.getString("imgsrc")));
		}
		return new JSONArray().put(accepted().put("about_sections", sections));
	}

	private static Object hospitalInfo(StubServer.Request request) throws Exception {
		return info(request, "services_offered", "aboutus");
	}

	private static Object contactUs(StubServer.Request request) throws Exception {
		return info(request, "contact_info");
	}

	/** The hospital's texts under the given keys; an unknown hospital has none. */
	private static Object info(StubServer.Request request, String... keys) throws Exception {
		String custid = customer(request);
		if (custid == null)
			return new JSONArray().put(AccountOperations.refused());
		JSONObject info = request.server.find("hospital_info", "custid", custid);
		JSONObject answer = accepted();
		if (info != null)
			for (String key : keys)
				answer.put(key, info.getString(key));
		return new JSONArray().put(answer);
	}

	private static Object locations(StubServer.Request request) throws Exception {
		String custid = customer(request);
		if (custid == null)
			return AccountOperations.refused();
		JSONArray locations = new JSONArray();
		JSONArray all = request.server.filter("locations", "custid", custid);
		for (int i = 0; i < all.length(); i++)
			locations.put(new JSONObject(all.getJSONObject(i).toString()));
		return accepted().put("location", locations);
	}

	/**
	 * The doctors of one location, or of the whole hospital when locid is empty (the e-consultation
	 * referral list); each in the form that both the location list and the referral list read.
	 */
	private static Object locationDoctors(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		String custid = customer(request);
		if (custid == null)
			return AccountOperations.refused();
		String locid = request.get("locid");
		JSONArray doctors = new JSONArray();
		JSONArray all = server.filter("doctors", "custid", custid);
		for (int i = 0; i < all.length(); i++) {
			JSONObject doctor = all.getJSONObject(i);
			if (!locid.equals("") && !doctor.getString("location").equals(locid))
				continue;
			JSONObject speciality = server.find("specialities", "recno", doctor.getString("specid"));
			JSONObject item = new JSONObject(doctor.toString()).put("locationid", doctor.getString("location"))
					.put("deptname", speciality.getString("deptname")).put("speciality", speciality.getString("title"));
			doctors.put(item);
		}
		return accepted().put("docspec", doctors);
	}

	/** The offers at one location of the hospital. */
	private static Object offers(StubServer.Request request) throws Exception {
		String custid = customer(request);
		if (custid == null)
			return new JSONArray().put(AccountOperations.refused());
		JSONArray services = new JSONArray();
		if (location(request.server, custid, request.get("locid")) != null) {
			JSONArray all = request.server.filter("offers", "location", request.get("locid"));
			for (int i = 0; i < all.length(); i++) {
				JSONObject offer = all.getJSONObject(i);
				services.put(new JSONObject().put("schid", offer.getInt("schid")).put("mstrid", offer.getInt("mstrid"))
						.put("service_txt", offer.getString("service_txt"))
						.put("service_master_txt", offer.getString("service_master_txt"))
						.put("modified", offer.getString("modified")));
			}
		}
		return new JSONArray().put(accepted().put("services", services));
	}

	private static Object offerDetail(StubServer.Request request) throws Exception {
		String custid = customer(request);
		if (custid == null)
			return AccountOperations.refused();
		JSONArray details = new JSONArray();
		JSONObject offer = request.server.find("offers", "schid", request.get("serviceid"));
		if (offer != null && location(request.server, custid, offer.getString("location")) != null)
			details.put(new JSONObject().put("desc", offer.getString("desc")).put("imgsrc", offer.getString("imgsrc")));
		return accepted().put("details", details);
	}

	/**
	 * The hospital's specialities. A request that names only a location (the Qikwell form) gets the
	 * specialities of that location's doctors.
	 */
	private static Object specialities(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		String custid = customer(request);
		if (custid == null)
			return AccountOperations.refused();
		String locid = request.get("locid");
		if (!locid.equals("")) {
			JSONObject location = server.find("locations", "recno", locid);
			custid = location == null ? "" : location.getString("custid");
		}
		JSONArray spec = new JSONArray();
		JSONArray all = server.filter("specialities", "custid", custid);
		for (int i = 0; i < all.length(); i++) {
			JSONObject speciality = all.getJSONObject(i);
			if (!locid.equals("") && !hasDoctor(server, speciality.getString("recno"), locid))
				continue;
			spec.put(new JSONObject(speciality.toString()));
		}
		return accepted().put("spec", spec);
	}

	private static boolean hasDoctor(StubServer server, String specid, String locid) throws Exception {
		JSONArray doctors = server.filter("doctors", "specid", specid);
		for (int i = 0; i < doctors.length(); i++)
			if (doctors.getJSONObject(i).getString("location").equals(locid))
				return true;
		return false;
	}

	/** Keeps the feedback or enquiry, and the file sent with it (multipart "patientfile[]"). */
	private static Object feedback(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		String custid = customer(request);
		if (custid == null)
			return AccountOperations.refused();
		if (server.find("customers", "custid", custid) == null || request.get("subj").trim().equals("")
				|| request.get("question").trim().equals(""))
			return accepted().put("added", "0").put("fileupload", "0");
		JSONObject patient = request.patient();
		int id = server.newId();
		JSONObject feedback = new JSONObject().put("recno", String.valueOf(id)).put("custid", custid)
				.put("patid", patient == null ? "" : patient.getString("recno"))
				.put("name", request.get("name")).put("mobile", request.get("mobile"))
				.put("subj", request.get("subj")).put("question", request.get("question")).put("file", "");
		int uploaded = 0;
		for (StubServer.Upload upload : request.files.values()) {
			String path = "files/feedback/" + id + "/" + upload.name.replaceAll("[^A-Za-z0-9.-]", "");
			server.files.put(path, upload.bytes);
			feedback.put("file", path);
			uploaded++;
		}
		server.list("feedback").put(feedback);
		return accepted().put("added", "1").put("fileupload", String.valueOf(uploaded));
	}

	/** Keeps a request to be called back at a location of the hospital in a time slot (tcall). */
	private static Object callBack(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		String custid = customer(request);
		if (custid == null)
			return AccountOperations.refused();
		if (location(server, custid, request.get("locid")) == null || request.getInt("tcall") < 1
				|| request.get("reason").trim().equals("") || request.get("mobile").trim().equals(""))
			return accepted().put("added", "0");
		JSONObject patient = request.patient();
		server.list("callbacks").put(new JSONObject().put("recno", String.valueOf(server.newId())).put("custid", custid)
				.put("patid", patient == null ? "" : patient.getString("recno"))
				.put("locid", request.get("locid")).put("tcall", request.get("tcall")).put("reason", request.get("reason"))
				.put("name", request.get("name")).put("mobile", request.get("mobile")));
		return accepted().put("added", "1");
	}
}
