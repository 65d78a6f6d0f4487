// Part of the stand-in for the app's server: the account and dashboard operations.
package in.telberia.stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Patients' accounts: validating a mobile number, logging in and out, registering, resetting and
 * changing a password, the terms, the family members, the profile and the dashboard's counts.
 * Dates are kept as the app sends them (dd-MM-yyyy); gender as the code the app sends (1, 2).
 */
class AccountOperations {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer server) {
		server.on("mnewreg", AccountOperations::validateMobile);
		server.on("mlogin", AccountOperations::login);
		server.on("mdash", AccountOperations::dashboard);
		server.on("mreset", AccountOperations::resetPassword);
		server.on("mtzone", AccountOperations::timeZones);
		server.on("mreghims", AccountOperations::registerPatient);
		server.on("magreeview", AccountOperations::terms);
		server.on("magree", AccountOperations::agreeTerms);
		server.on("mcpass", AccountOperations::changePassword);
		server.on("mlogout", AccountOperations::logout);
		server.on("mmulti", AccountOperations::familyMembers);
		server.on("mprofile", AccountOperations::profile);
		server.on("muppro", AccountOperations::updateProfile);
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** The answer that an operation gives to a request without a valid session. */
	static JSONObject refused() throws Exception {
		return new JSONObject().put("result", "false").put("authorized", "false");
	}

	private static JSONObject accepted() throws Exception {
		return new JSONObject().put("result", "true").put("authorized", "true");
	}

	/** A new password of eight letters and digits, as the server sends it to the patient. */
	private static String newPassword() {
		String letters = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++)
			password.append(letters.charAt(RANDOM.nextInt(letters.length())));
		return password.toString();
	}

	/**
	 * The hospitals whose patients have this mobile number: one entry per account. A hospital
	 * patient with no app account yet (no password) gets one with a new password, and padded is 1.
	 */
	private static Object validateMobile(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONArray accounts = server.filter("patients", "primaryphone", request.get("mobile"));
		JSONArray hinfo = new JSONArray();
		String added = "0";
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject customer = server.find("customers", "custid", accounts.getJSONObject(i).getString("custid"));
			if (customer == null || !customer.getString("code").equals(request.get("code")))
				continue;
			if (!accounts.getJSONObject(i).has("password")) {
				accounts.getJSONObject(i).put("password", newPassword());
				added = "1";
			}
			hinfo.put(new JSONObject().put("custid", customer.getString("custid"))
					.put("custtype", customer.getInt("custtype"))
					.put("hospitalName", customer.getString("hospitalName"))
					.put("mlogo", customer.getString("mlogo"))
					.put("splash_screen", customer.getString("splash_screen"))
					.put("frontDeskNo", customer.getString("frontDeskNo"))
					.put("emergency_contact", customer.getString("emergency_contact"))
					.put("is_maternity", customer.getInt("is_maternity")));
		}
		String valid = hinfo.length() > 0 ? "Y" : "N";
		String code = server.find("customers", "code", request.get("code")) != null ? "Y" : "N";
		return new JSONObject().put("pvalid", valid).put("cvalid", code).put("padded", added).put("hinfo", hinfo);
	}

	/**
	 * The account at hospital cid that the mobile number and password hash open: the number's own
	 * account, or a member of its family (the switch of user sends the family's number with the
	 * member's password). With no match, the first account of the number, or null.
	 */
	private static JSONObject[] account(StubServer server, String mobile, String cid, String pass) throws Exception {
		JSONArray owners = server.filter("patients", "primaryphone", mobile);
		JSONArray candidates = new JSONArray();
		for (int i = 0; i < owners.length(); i++)
			if (owners.getJSONObject(i).getString("custid").equals(cid))
				candidates.put(owners.getJSONObject(i));
		for (int i = 0, owned = candidates.length(); i < owned; i++) {
			JSONObject owner = candidates.getJSONObject(i);
			JSONArray family = server.filter("patients", "family", owner.optString("family", "-"));
			for (int j = 0; j < family.length(); j++)
				if (family.getJSONObject(j) != owner && family.getJSONObject(j).getString("custid").equals(cid))
					candidates.put(family.getJSONObject(j));
		}
		for (int i = 0; i < candidates.length(); i++)
			if (md5(candidates.getJSONObject(i).getString("password")).equals(pass))
				return new JSONObject[] { candidates.getJSONObject(i), candidates.getJSONObject(i) };
		return new JSONObject[] { null, candidates.length() > 0 ? candidates.getJSONObject(0) : null };
	}

	private static Object login(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject[] found = account(server, request.get("mobile"), request.get("cid"), request.get("pass"));
		JSONObject patient = found[0];
		JSONObject answer = new JSONObject().put("sessionid", "");
		if (patient == null) {
			return new JSONArray().put(answer.put("authorized", "false").put("status", found[1] == null ? "" : "Wrong"));
		}
		if (!patient.getString("status").equals("Active")) {
			return new JSONArray().put(answer.put("authorized", "false").put("status", patient.getString("status")));
		}
		JSONObject customer = server.find("customers", "custid", patient.getString("custid"));
		String session = UUID.randomUUID().toString().replace("-", "");
		patient.put("sessionid", session);
		if (!request.get("regId").equals(""))
			patient.put("regId", request.get("regId"));
		JSONObject doctor = server.find("doctors", "recno", patient.optString("referal_doc", "-"));
		answer.put("authorized", "true").put("status", "Active").put("sessionid", session)
				.put("session_name", "PHPSESSID").put("enabled", customer.getString("enabled"))
				.put("profile_pic", patient.getString("profile_pic"))
				.put("hosid", customer.getString("custid")).put("hosname", customer.getString("hospitalName"))
				.put("fdeskno", customer.getString("frontDeskNo")).put("password", md5(patient.getString("password")))
				.put("agstatus", patient.optString("agstatus", "0"))
				.put("referal_doc", doctor == null ? "0" : doctor.getString("recno"))
				.put("refdocname", doctor == null ? "" : doctor.getString("dispname"));
		for (String key : new String[] { "recno", "custid", "username", "dispname", "primaryphone", "gender", "dob", "emailid" })
			answer.put(key, patient.getString(key));
		return new JSONArray().put(answer);
	}

	/** The patient's counts; the areas keep their lists under the names counted here. */
	private static Object dashboard(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return new JSONArray().put(refused());
		String recno = patient.getString("recno");
		JSONObject customer = server.find("customers", "custid", patient.getString("custid"));
		int unread = 0;
		JSONArray messages = server.filter("messages", "patid", recno);
		for (int i = 0; i < messages.length(); i++)
			if (messages.getJSONObject(i).optString("rstatus", "0").equals("0"))
				unread++;
		JSONObject answer = new JSONObject().put("result", "true").put("authorized", "true")
				.put("enabled", customer.getString("enabled"))
				.put("apt", server.filter("appointments", "patid", recno).length())
				.put("aptc", server.filter("appointments", "patid", recno).length())
				.put("econ", server.filter("econsults", "patid", recno).length())
				.put("ser_count", server.filter("patient_services", "patid", recno).length())
				.put("messages", messages.length()).put("unreadmsg", unread)
				.put("qa", server.filter("questions", "patid", recno).length())
				.put("carecount", server.filter("subscriptions", "patid", recno).length())
				.put("mcount", server.filter("patients", "family", patient.optString("family", "-")).length())
				.put("availecon", patient.optInt("econsult_credits", 0));
		for (String key : new String[] { "lmsg", "lqa", "lapp", "lcon", "scon", "msname_recno", "msname_count", "lphr", "llab", "lcareid" })
			answer.put(key, "0");
		// the messages area's last message and last care plan joined
		for (int i = 0; i < messages.length(); i++)
			answer.put("lmsg", Math.max(answer.getInt("lmsg"), messages.getJSONObject(i).getInt("recno")));
		JSONArray questions = server.filter("questions", "patid", recno);
		for (int i = 0; i < questions.length(); i++)
			answer.put("lqa", Math.max(answer.getInt("lqa"), questions.getJSONObject(i).getInt("qid")));
		JSONArray plans = server.filter("subscriptions", "patid", recno);
		if (plans.length() > 0)
			answer.put("lcareid", plans.getJSONObject(plans.length() - 1).getString("careid"));
		// the quick-booking id needs an e-mail in the profile; "-1" sends the app to the profile
		answer.put("QikwellID", patient.optString("emailid").equals("") ? "-1" : patient.getString("recno"))
				.put("QikwellAppUrl", BookingOperations.qikwellAppUrl(server, patient.getString("custid")))
				.put("elupdt", "").put("android_app_version", 0)
				.put("hupdated", "").put("supdated", "").put("msupdated", "").put("msname_updated", "");
		return new JSONArray().put(answer);
	}

	/** Gives the account of this number at hospital cid a new password, sent to the patient. */
	private static Object resetPassword(StubServer.Request request) throws Exception {
		JSONArray accounts = request.server.filter("patients", "primaryphone", request.get("mobile"));
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject patient = accounts.getJSONObject(i);
			if (patient.getString("custid").equals(request.get("cid"))) {
				patient.put("password", newPassword());
				return new JSONArray().put(new JSONObject().put("result", "true"));
			}
		}
		return new JSONArray().put(new JSONObject().put("result", "false"));
	}

	private static Object timeZones(StubServer.Request request) throws Exception {
		return new JSONArray(request.server.list("timezones").toString());
	}

	/**
	 * Registers a patient at hospital cid: 1 or more is the new record number; -1 a name or
	 * number left empty, -2 a name of other than letters and spaces, -3 a number of other than
	 * 10 to 15 digits, -5 a number that has an account there already; 0 an unknown hospital.
	 */
	private static Object registerPatient(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject customer = server.find("customers", "custid", request.get("cid"));
		String name = request.get("name").trim();
		String mobile = request.get("mobile").trim();
		int response;
		if (customer == null)
			response = 0;
		else if (name.equals("") || mobile.equals(""))
			response = -1;
		else if (!name.matches("[A-Za-z ]+"))
			response = -2;
		else if (!mobile.matches("[0-9]{10,15}"))
			response = -3;
		else if (account(server, mobile, customer.getString("custid"), "")[1] != null) // an account of the number there
			response = -5;
		else
			response = server.newId();
		JSONObject answer = new JSONObject().put("response", response);
		if (response <= 0)
			return answer;
		server.list("patients").put(new JSONObject().put("recno", String.valueOf(response))
				.put("custid", customer.getString("custid")).put("username", name).put("dispname", name)
				.put("primaryphone", mobile).put("password", newPassword()).put("status", "Active")
				.put("gender", request.get("gender")).put("dob", request.get("dob")).put("edd", request.get("edd"))
				.put("emailid", request.get("email")).put("tzone", request.get("tzone"))
				.put("referal_doc", request.get("refdoc")).put("location", request.get("location"))
				.put("profile_pic", "").put("agstatus", "0").put("mnotify", "1").put("mweek", "12"));
		return answer.put("custid", customer.getString("custid")).put("hinfo", new JSONObject()
				.put("hospitalName", customer.getString("hospitalName")).put("mlogo", customer.getString("mlogo"))
				.put("splash_screen", customer.getString("splash_screen")).put("enabled", customer.getString("enabled")));
	}

	/** The terms, privacy policy and disclaimer of the patient's hospital. */
	private static Object terms(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return refused();
		JSONObject terms = request.server.find("terms", "custid", patient.getString("custid"));
		if (terms == null)
			return new JSONObject().put("result", "false");
		return new JSONObject().put("result", "true").put("tc", terms.getString("tc"))
				.put("privacy", terms.getString("privacy")).put("disc", terms.getString("disc"));
	}

	private static Object agreeTerms(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return refused();
		patient.put("agstatus", "1");
		return new JSONObject().put("result", "true").put("astatus", 1);
	}

	/** Sets the password (6 to 12 characters, as the app asks) that the next login takes. */
	private static Object changePassword(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return refused();
		String password = request.get("txtpass");
		if (password.length() < 6 || password.length() > 12)
			return new JSONObject().put("result", "true").put("cpstatus", 0);
		patient.put("password", password);
		return new JSONObject().put("result", "true").put("cpstatus", 1);
	}

	private static Object logout(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return new JSONArray().put(new JSONObject().put("result", "false"));
		patient.remove("sessionid");
		return new JSONArray().put(new JSONObject().put("result", "true"));
	}

	/** The members of the patient's family, the patient among them; each with a password hash. */
	private static Object familyMembers(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return refused();
		JSONArray members = new JSONArray();
		JSONArray family = server.filter("patients", "family", patient.optString("family", "-"));
		for (int i = 0; i < family.length(); i++) {
			JSONObject member = family.getJSONObject(i);
			members.put(new JSONObject().put("recno", member.getString("recno")).put("dispname", member.getString("dispname"))
					.put("password", md5(member.getString("password"))).put("profile_pic", member.getString("profile_pic"))
					.put("status", member.getString("status"))
					.put("gender", member.getString("gender").equals("2") ? "Female" : "Male"));
		}
		return accepted().put("family_members", members);
	}

	private static Object profile(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return refused();
		JSONObject item = new JSONObject().put("recno", patient.getString("recno"))
				.put("name", patient.getString("username")).put("email", patient.getString("emailid"))
				.put("primaryphone", patient.getString("primaryphone")).put("dob", patient.getString("dob"))
				.put("dod", patient.optString("edd")).put("profile_pic", patient.getString("profile_pic"))
				.put("gender", patient.getString("gender")).put("mnotify", patient.optString("mnotify", "1"))
				.put("mweek", patient.optString("mweek", "12")).put("referal_doc", patient.optString("referal_doc", "0"))
				.put("location", patient.optString("location", "0"));
		return accepted().put("profie", new JSONArray().put(item));
	}

	/**
	 * Keeps the profile's fields that the request carries (the number stays: the app doesn't let
	 * it change) and the picture of a multipart request ("profile_photo").
	 */
	private static Object updateProfile(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return refused();
		String name = request.get("name").trim();
		if (name.equals(""))
			return accepted().put("dataupdate", "0").put("fileupload", "0");
		patient.put("username", name).put("dispname", name);
		String[][] fields = { { "email", "emailid" }, { "dob", "dob" }, { "edd", "edd" }, { "gender", "gender" },
				{ "mnotify", "mnotify" }, { "mweek", "mweek" } };
		for (String[] field : fields)
			if (request.params.containsKey(field[0]))
				patient.put(field[1], request.get(field[0]));
		int uploaded = 0;
		StubServer.Upload photo = request.files.get("profile_photo");
		if (photo != null && photo.bytes.length > 0) {
			String path = "files/profile/" + patient.getString("recno") + "_" + server.newId() + ".jpg";
			server.files.put(path, photo.bytes);
			patient.put("profile_pic", path);
			uploaded = 1;
		}
		return accepted().put("dataupdate", "1").put("fileupload", String.valueOf(uploaded));
	}
}
