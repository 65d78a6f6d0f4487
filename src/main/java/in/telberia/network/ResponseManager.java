/*
 * Turns JSON reply bodies from the server into return codes, lists and model objects, and stores
 * what they carry in the preference store (AppPref), the local database (the DbManager singleton)
 * and, for multi-hospital account validation, the AppDelegate. Most parsers first read a "result"
 * and an "authorized" field and accept the reply when either equals "true", ignoring case. When
 * neither does, they set the shared static flag CommonActivity.sessionid_expired and return their
 * failure value. Database-backed parsers usually clear the matching table before inserting the new
 * rows, so the stored list follows the latest reply. Parse errors are caught and printed inside
 * the methods, which then return a fallback value instead of throwing.
 */
package in.telberia.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import in.telberia.AppDelegate;
import in.telberia.CommonActivity;
import in.telberia.business.CarePlanSearchResponse;
import in.telberia.business.EconsultFileListResponse;
import in.telberia.business.EconsultRequestListResponse;
import in.telberia.business.PostOpCareSubHtmlBusiness;
import in.telberia.business.TermsCondition;
import in.telberia.business.ValidateAccountResponse;
import in.telberia.data.AppPref;
import in.telberia.data.AppointmentModel;
import in.telberia.data.DashboardDataManager;
import in.telberia.data.DbManager;
import in.telberia.data.LocModel;
import in.telberia.data.QikwellDoctorsModel;
import in.telberia.data.QikwellSpecialityModel;
import in.telberia.data.QikwellTimeslotModel;
import in.telberia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseManager {

	public static final String TAG = "ResponseManager";
	public static String[] enable_arrayList;

	/**
	 * Reads the first object of a JSON array login reply. Returns 1 when "authorized" is "true", 2
	 * when it is "false" with status "Locked", 3 when it is "false" with status "Inactive", and 4
	 * for every other combination or any JSONException. The status and sessionid keys are read
	 * before the branch, so a reply that lacks either one yields 4 even when it is authorized.
	 */
	public static int parseLoginResponse(Context context, String jsonString) {
		try {
			JSONArray mArray = new JSONArray(jsonString);
			JSONObject jsonObject = mArray.getJSONObject(0);
			String canLogin = jsonObject.getString("authorized");
			String canActive = jsonObject.getString("status");
			String sessionID = jsonObject.getString("sessionid");
			if (canLogin.equalsIgnoreCase("true")) {
				// The page settings are stored before the profile picture is read. A reply without
				// profile_pic therefore throws after "enabled" has already been saved, and the
				// method returns 4.
				String pageSettings = jsonObject.getString("enabled");
				AppPref.updatePref(context, "enabled", pageSettings);
				String profileImage = jsonObject.getString("profile_pic");
				// An empty picture path leaves the stored picture as it was.
				if (!profileImage.equalsIgnoreCase("")) {
					AppPref.updatePref(context, "profile_pic", profileImage);
				}
				int rowCount = 0;
				DbManager mDBMgr = DbManager.getInstance(context);
				// The stored login rows are cleared first so keys from an earlier session do not
				// survive. Then every top-level key of the reply, including authorized, status and
				// sessionid, is saved as a key/value row through login().
				mDBMgr.clearLogin();

				// Values are taken through getString, so numbers and nested objects are saved in
				// their JSON text form; for example a numeric 5 is saved as "5".
				Iterator<?> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					mDBMgr.login(key, jsonObject.getString(key));
					rowCount++;
				}
				return 1;
			} else if (canLogin.equalsIgnoreCase("false")) {
				if (canActive.equalsIgnoreCase("Locked")) {
					return 2;
				} else if (canActive.equalsIgnoreCase("Inactive")) {
					return 3;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 4;
	}

	/**
	 * Applies the dashboard reply to preferences. Returns false for null or empty input, when only
	 * "authorized" is true, or when neither flag is true; the last case also sets the
	 * session-expired flag. When "result" is true, it reads every counter and timestamp first and
	 * then writes them all. Exceptions are caught and execution still ends at return true, so a
	 * reply that throws part-way is reported as true with only the preferences written before the
	 * failure.
	 */
	public static boolean parseDashboardResponse(String jsonString, Context context) {
		try {
			if (jsonString == null || jsonString.equalsIgnoreCase("")) {
				return false;
			}
			Log.e(TAG, "jsonString=" + jsonString);
			JSONArray mArray = new JSONArray(jsonString);
			JSONObject jsonObject = mArray.getJSONObject(0);
			String resultStr = null, authorize = null;
			if (jsonObject.has("result"))
				resultStr = jsonObject.getString("result");
			if (jsonObject.has("authorized"))
				authorize = jsonObject.getString("authorized");

			// Either flag passes this gate, but the next check requires "result" itself. A reply
			// with only authorized set to true drops to return false.
			if ("true".equalsIgnoreCase(resultStr) || "true".equalsIgnoreCase(authorize)) {

				if (resultStr != null && resultStr.equalsIgnoreCase("true")) {
					String enabledStr = jsonObject.getString("enabled");

					// An empty "enabled" string skips all reads and writes and falls through to
					// return true.
					if (enabledStr != null && !enabledStr.equalsIgnoreCase("")) {

						// Each counter below follows one pattern. A JSON null comes back from
						// getString as the text "null" and leaves the counter at 0, while any
						// other text must parse as an int. For example, "apt":"7" gives 7 and
						// "apt":null gives 0; a missing key throws JSONException and "apt":"x"
						// throws NumberFormatException, and either ends the update.
						int apt = 0;
						if (!jsonObject.getString("apt").equals("null")) {
							apt = Integer.parseInt(jsonObject.getString("apt"));
						}
						int apt_count = 0;
						if (!jsonObject.getString("aptc").equals("null")) {
							apt_count = Integer.parseInt(jsonObject.getString("aptc"));
						}
						int econ_count = 0;
						if (!jsonObject.getString("econ").equals("null")) {
							econ_count = Integer.parseInt(jsonObject.getString("econ"));
						}
						int service_count = 0;
						if (!jsonObject.getString("ser_count").equals("null")) {
							service_count = Integer.parseInt(jsonObject.getString("ser_count"));
						}

						int msg = 0;
						if (!jsonObject.getString("messages").equals("null")) {
							msg = Integer.parseInt(jsonObject
									.getString("messages"));
						}
						int qa = 0;
						if (!jsonObject.getString("qa").equals("null")) {
							qa = Integer.parseInt(jsonObject.getString("qa"));
						}
						int lmsg = 0;
						if (!jsonObject.getString("lmsg").equals("null")) {
							lmsg = Integer.parseInt(jsonObject
									.getString("lmsg"));
						}
						int unreadmsg = 0;
						if (!jsonObject.getString("unreadmsg").equals("null")) {
							unreadmsg = Integer.parseInt(jsonObject
									.getString("unreadmsg"));
						}
						int lqa = 0;
						if (!jsonObject.getString("lqa").equals("null")) {
							lqa = Integer
									.parseInt(jsonObject.getString("lqa"));
						}
						int lapt = 0;
						if (!jsonObject.getString("lapp").equals("null")) {
							lapt = Integer
									.parseInt(jsonObject.getString("lapp"));
						}
						int lecon = 0;
						if (!jsonObject.getString("lcon").equals("null")) {
							lecon = Integer.parseInt(jsonObject
									.getString("lcon"));
						}

						// The scon, msname_recno and msname_count values land in variables with
						// different names, but they are written back under their reply keys
						// further down.
						int lserv = 0;
						if (!jsonObject.getString("scon").equals("null")) {
							lserv = Integer.parseInt(jsonObject
									.getString("scon"));
						}

						int lhserv = 0;
						if (!jsonObject.getString("msname_recno").equals(
								"null")) {
							lhserv = Integer.parseInt(jsonObject
									.getString("msname_recno"));
						}
						int lhscon = 0;
						if (!jsonObject.getString("msname_count").equals(
								"null")) {
							lhscon = Integer.parseInt(jsonObject
									.getString("msname_count"));
						}

						// The two Qikwell values each get their own try block, so a missing key
						// clears that preference to null instead of ending the dashboard update. A
						// JSON null also clears it.
						try {
							String qikwellID = jsonObject.getString("QikwellID");
							if (!jsonObject.getString("QikwellID").equals("null")) {
								AppPref.updatePref(context, "quickwellid", qikwellID);
							}
							else {
								AppPref.updatePref(context, "quickwellid", null);

							}
						} catch (Exception e) {
							e.printStackTrace();
							AppPref.updatePref(context, "quickwellid", null);
						}

						try {
							String qikwellAppUrl = jsonObject.getString("QikwellAppUrl");
							if (!jsonObject.getString("QikwellAppUrl").equals("null")) {
								AppPref.updatePref(context, "QikwellAppUrl", qikwellAppUrl);
							}else {
								AppPref.updatePref(context, "QikwellAppUrl", null);

							}
						} catch (Exception e) {
							e.printStackTrace();
							AppPref.updatePref(context, "QikwellAppUrl", null);
						}

						// elupdt has no "null" check, so a JSON null is stored as the text "null".
						String econLastUpdate = jsonObject
								.getString("elupdt");

						int lphr = 0;
						if (!jsonObject.getString("lphr").equals("null")) {
							lphr = Integer.parseInt(jsonObject
									.getString("lphr"));
						}
						int llab = 0;
						if (!jsonObject.getString("llab").equals("null")) {
							llab = Integer.parseInt(jsonObject
									.getString("llab"));
						}
						int mcount = 0;
						if (!jsonObject.getString("mcount").equals("null")) {
							mcount = Integer.parseInt(jsonObject
									.getString("mcount"));
						}

						int lcare = 0;
						if (!jsonObject.getString("lcareid").equals("null")) {
							lcare = Integer.parseInt(jsonObject
									.getString("lcareid"));
						}
						int carecount = 0;
						if (!jsonObject.getString("carecount").equals("null")) {
							carecount = Integer.parseInt(jsonObject
									.getString("carecount"));
						}

						// getInt accepts a JSON number or numeric text, unlike the parseInt
						// pattern above. A JSON null or a missing key throws here and stops the
						// remaining writes.
						int appversion = jsonObject
								.getInt("android_app_version");
						String lupdated = jsonObject
								.getString("hupdated");
						String supdated = jsonObject
								.getString("supdated");
						String msupdated = jsonObject
								.getString("msupdated");
						String msname_updated = jsonObject
								.getString("msname_updated");
						int Econsults = 0;
						if(!jsonObject.getString("availecon").equals("null")) {
							Econsults = Integer.parseInt(jsonObject.getString("availecon"));
						}
						// All reads are complete from this point, and what follows only writes. A
						// failure in any read above leaves these preferences untouched, though the
						// Qikwell values are already written if the failure came after their
						// blocks.
						AppPref.updatePref(context, "availeconsult_count", Econsults);
						DashboardDataManager mMgr = DashboardDataManager
								.getInstance();

						AppPref.updatePref(context, "enabled", enabledStr);
						// The enabled string is split on '*' (escaped because split takes a regex)
						// and handed to DashboardDataManager with the appointment, message and
						// question counts. For example, "a*b*c" becomes ["a","b","c"].
						mMgr.enable(enabledStr.split("\\*"), apt, msg, qa);

						AppPref.updatePref(context, "apt_count", apt_count);
						AppPref.updatePref(context, "econ_count", econ_count);

						AppPref.updatePref(context, "msg_count", msg);
						AppPref.updatePref(context, "qna_count", qa);

						AppPref.updatePref(context, "lmsg", lmsg);
						AppPref.updatePref(context, "unreadmsg", unreadmsg);

						AppPref.updatePref(context, "lqa", lqa);
						AppPref.updatePref(context, "lapp",lapt);

						AppPref.updatePref(context, "lcon", lecon);

						AppPref.updatePref(context, "elupdt", econLastUpdate);

						AppPref.updatePref(context, "lphr", lphr);
						AppPref.updatePref(context, "llab", llab);

						AppPref.updatePref(context, "mcount", mcount);
						AppPref.updatePref(context, "lcareid", lcare);
						AppPref.updatePref(context, "carecount", carecount);

						AppPref.updatePref(context, "lupdated", lupdated);
						AppPref.updatePref(context, "supdated", supdated);
						// eonline is reset to "0" on every dashboard parse that reaches this
						// point, whatever the reply holds.
						AppPref.updatePref(context, "eonline", "0");

						AppPref.updatePref(context, "msupdated", msupdated);
						AppPref.updatePref(context, "ser_count", service_count);
						AppPref.updatePref(context, "scon", lserv);

						AppPref.updatePref(context, "msname_updated", msname_updated);

						AppPref.updatePref(context, "msname_recno", lhserv);
						AppPref.updatePref(context, "msname_count", lhscon);

						AppPref.updatePref(context, "android_app_version", appversion);
					}
				} else {
					return false;
				}
			} else {
				// Reached when neither result nor authorized is "true". The static flag on
				// CommonActivity is set for other code to read.
				CommonActivity.sessionid_expired = true;
				return false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns "1|<status_msg>" when the reply is valid and booked equals "1". For example, booked
	 * "1" with status_msg "Done" yields "1|Done". Every other case returns "0": an unauthorized
	 * reply (which also sets the session-expired flag), a missing booked, any other booked value,
	 * and parse errors.
	 */
	public static String parseBookServiceResponse(Context context, String jsonString) {
		try {
			String result = null, authorize = null;
			JSONObject jsObject = new JSONObject(jsonString);

			if (jsObject.has("result"))
				result = jsObject.getString("result");
			
			if (jsObject.has("authorized"))

				authorize = jsObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {

				if (jsObject.has("booked")) {
					String booked = jsObject.getString("booked");
					// status_msg is required whenever booked is present. Without it getString
					// throws and the method returns "0".
					String status_msg = jsObject.getString("status_msg");

					if (booked != null && booked.equalsIgnoreCase(String.valueOf(1)) ) {

						return booked + "|" + status_msg;
					} else if (booked.equalsIgnoreCase(String.valueOf(0))) {
						return "0";
					}
				}
			}
			else{
				CommonActivity.sessionid_expired = true;
				return "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "0";

	}

	/**
	 * Returns true only when the first object of the array reply has result "true". Null, empty or
	 * malformed input, or a missing result key, gives false. This method does not touch the
	 * session-expired flag.
	 */
	public static boolean parseLogoutResponse(String jsonString) {
		if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
			try {
				JSONArray mArray = new JSONArray(jsonString);
				JSONObject jsonObject = mArray.getJSONObject(0);
				String resultStr = jsonObject.getString("result");

				if (resultStr.equalsIgnoreCase("true")) {
					return true;
				}
				return false;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Replaces the stored messages with the "msg" array of a valid reply and returns true,
	 * including when msg is absent. An unauthorized reply sets the session-expired flag and
	 * returns false, and any parse error also returns false.
	 */
	public static boolean parseMessagesResponse(String jsonString, Context context, Handler mHandler) {
		try {
			if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
				
				JSONObject jsObject = new JSONObject(jsonString);
				String result = null,authorize = null;
				if (jsObject.has("result"))
					result = jsObject.getString("result");
				if (jsObject.has("authorized"))
					authorize = jsObject.getString("authorized");
				if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
					if (jsObject.has("msg")) {
						// The msg value is read as text and parsed again, so it may be a JSON
						// array or a string holding one.
						JSONArray mArray = new JSONArray(jsObject.getString("msg"));
						if (mArray.length() != 0 && mArray != null) {
							DbManager mDbMgr = DbManager.getInstance(context);
							// Old messages are deleted only when the new array has entries, so an
							// empty msg array leaves the previous messages in place.
							mDbMgr.clearMessages();// Clearing Old Message
							for (int i = 0; i < mArray.length(); i++) {
								JSONObject mObj = mArray.getJSONObject(i);
								// Numeric ids arrive as text and go through Integer.parseInt. A
								// non-numeric value throws, leaving the table cleared with only
								// the earlier messages saved, and the method returns false.
								int recno = Integer.parseInt(mObj.getString("recno"));
								int patid = Integer.parseInt(mObj.getString("patid"));
								int opid = Integer.parseInt(mObj.getString("opid"));
								int alertmethod = Integer.parseInt(mObj.getString("alertmethod"));
								String operation = null, updateddate, senton, alerttext, rwrite;
								String title = "";
								// A JSON null operation is kept as a Java null rather than the
								// text "null". Title is always stored as an empty string in this
								// loop.
								if (mObj.getString("operation") != null && !mObj.getString("operation").equalsIgnoreCase("null"))
									operation = mObj.getString("operation");
								updateddate = mObj.getString("updateddate");
								senton = mObj.getString("senton");
								alerttext = mObj.getString("alerttxt");
								rwrite = mObj.getString("rwrite");
								int status = mObj.getInt("status");
								int postopid = mObj.getInt("postopid");
								int rehab_type = mObj.getInt("postop_rectype");
								int dcw_type = mObj.getInt("dcw_type");
								mDbMgr.addMessage(recno, patid, opid, operation, updateddate, senton, rwrite, alertmethod, alerttext, title, status, postopid, rehab_type, dcw_type);
							}
						}
					}

					return true;
				} else {
					CommonActivity.sessionid_expired = true;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the "stime" entries as strings in reply order. Returns null when the reply is
	 * unauthorized (after setting the session-expired flag), when stime is missing, or when
	 * parsing fails before the list is created. A failure partway through the array returns the
	 * entries collected so far.
	 */
	public static ArrayList<String> parseServiceTimeResponse(Context context, String jsonString) {
		ArrayList<String> time = null;
		try {

			JSONObject jsObject = new JSONObject(jsonString);
			String result = null, authorize = null;
			if (jsObject.has("result"))
				result = jsObject.getString("result");

			if (jsObject.has("authorized")) {
				authorize = jsObject.getString("authorized");
			}
			if (!"true".equalsIgnoreCase(result) && !"true".equalsIgnoreCase(authorize)) {
				CommonActivity.sessionid_expired=true;
				return null;
			}

			if (jsObject.has("stime")) {
				time = new ArrayList<String>();
				JSONArray timeArray = new JSONArray(jsObject.getString("stime"));
				for (int i = 0; i < timeArray.length(); i++) {
					String timeStamp = timeArray.getString(i);
					time.add(timeStamp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}
	
	/**
	 * Returns the response's status. When the response has no status key or fails to parse, an
	 * empty string is returned. Session expiry is flagged but does not stop the status read.
	 */
	public static String parseValidatePaymentResponse(String jsonString,Context context, Handler mHandler){
		// The raw reply is logged at debug level under the same label the QA/e-consult validator
		// below uses.
		Log.d(TAG, "Qa_Econsult="+jsonString);	
		String status = "";
	try{
		JSONObject jsObject = new JSONObject(jsonString);
		String result = null,authorize = null;
		
		if (jsObject.has("result"))
			result = jsObject.getString("result");
		if (jsObject.has("authorized"))
			authorize = jsObject.getString("authorized");
		
		if(!"true".equalsIgnoreCase(result) && !"true".equalsIgnoreCase(authorize)){
			CommonActivity.sessionid_expired=true;
		}
		if(jsObject.has("status")){
			// getString turns a numeric status into its text, so a status of 2 is returned as "2".
			status=jsObject.getString("status");
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	return status;
	}
	
	/**
	 * Returns true only when a valid reply carries both "qa" and "econsults". It then stores the
	 * remaining question and e-consult counts and the ecostid, ecost and citrus_env values. The
	 * preferences are written one at a time, so a missing or non-numeric later field throws after
	 * the earlier ones are saved, and the method returns false.
	 */
	public static boolean parseQAandEconsultValidateResponse(String jsonString,Context context, Handler mHandler){
		Log.d(TAG, "Qa_Econsult="+jsonString);	
		try{
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null,authorize = null;
			
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if(!"true".equalsIgnoreCase(result) && !"true".equalsIgnoreCase(authorize)){
				CommonActivity.sessionid_expired=true;
				return false;
			}
			
			if (jsObject.has("qa")) {
				
				if(jsObject.has("econsults")) {
					//Saving the Modified QA Count
					int Qa = Integer.parseInt(jsObject.getString("qa"));
					AppPref.updatePref(context, "availqna_count", Qa);
					
					//Saving the Modified Econsults Count
					int Econsults = Integer.parseInt(jsObject.getString("econsults"));
					AppPref.updatePref(context, "availeconsult_count", Econsults);

					// ecostid and ecost use getInt, which accepts a number or numeric text. qa and
					// econsults go through Integer.parseInt on their text form.
					int paymentId = jsObject.getInt("ecostid");
					AppPref.updatePref(context, "ecostid", paymentId);

					int paymentAmount = jsObject.getInt("ecost");
					AppPref.updatePref(context, "ecost", paymentAmount);

					String citrusEnv = jsObject.getString("citrus_env");
					AppPref.updatePref(context, "citrus_env", citrusEnv);

					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Refreshes the stored question list from "qalist". Any valid reply returns true, including
	 * one with no qalist or an empty array, and the old list is cleared only when the new array
	 * has entries. An unauthorized reply sets the session-expired flag and returns false. A parse
	 * failure also returns false and may leave the list cleared and partly refilled.
	 */
	public static boolean parseQAListResponse(String jsonString, Context context, Handler mHandler){
		try{
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null,authorize = null;
			
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("qalist")){
					JSONArray mArray = new JSONArray(jsObject.getString("qalist"));
					try{
					if(mArray.length() == 0 || mArray == null) {
						return true;
					}
					}catch(Exception e){
						e.printStackTrace();
					}
					// Clearing happens only after the emptiness check, so an empty qalist keeps
					// the previous questions.
					DbManager dbmgr = DbManager.getInstance(context);
					dbmgr.clearQAlist();
					for(int i=0; i<mArray.length(); i++){
						JSONObject mObj = mArray.getJSONObject(i);
						
						int qaid = Integer.parseInt(mObj.getString("qid"));
						int custid = Integer.parseInt(mObj.getString("custid"));
						int askrfeed = Integer.parseInt(mObj.getString("askrfeed"));
						int patid = Integer.parseInt(mObj.getString("patid"));
						int docid = Integer.parseInt(mObj.getString("docid"));
						int docreadstatus = Integer.parseInt(mObj.getString("docreadstatus"));
						int iscompleted = Integer.parseInt(mObj.getString("iscompleted"));
						String qtitle = mObj.getString("qtitle");
						String qdesc = mObj.getString("qdesc");
						String createddate = mObj.getString("created");
						String modifieddate = mObj.getString("modified");
						String turnaroundtime = mObj.getString("turnaround");
						String trcolor = mObj.getString("trcolor");
						String attachment = mObj.getString("flocation");
						String status = mObj.getString("status");
						int last_repid = Integer.parseInt(mObj.getString("lans"));
						
						dbmgr.saveQAList(qaid,custid, askrfeed, patid, docid, qtitle, qdesc, docreadstatus, iscompleted, createddate, modifieddate, turnaroundtime, trcolor, attachment, status, last_repid);
					}
				}
				return true;
			}else{
				CommonActivity.sessionid_expired=true;
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return false;
	}
	
	
	/**
	 * Stores the service counters and timestamps, then replaces the patient service list with the
	 * "services" array. Returns true when that array is present, whether empty or not. Returns
	 * false when services is missing, when the reply is unauthorized (also setting the
	 * session-expired flag), or on any parse error.
	 */
	public static boolean parsePatientServiceListResponse(Context context,String jsonString,Handler mHandler){
		try {
			JSONObject resObj = new JSONObject(jsonString);
			String result = null, authorized = null;
			DbManager dbmgr = DbManager.getInstance(context);
			
			
			if(resObj.has("result"))
				result = resObj.getString("result");
			if(resObj.has("authorized"))
				authorized = resObj.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorized)) {
				
				// These six fields are mandatory in a valid reply. Each is read without a has()
				// check, and all are read before any write, so a missing one throws before any
				// preference or table is changed.
				int service_count = Integer.parseInt(resObj.getString("ser_count"));
				int lserv = Integer.parseInt(resObj.getString("scon"));

				int lhserv = Integer.parseInt(resObj.getString("msname_recno"));
				int  lhscon = Integer.parseInt(resObj.getString("msname_count"));
				String msupdated = resObj.getString("msupdated");
				String msname_updated = resObj.getString("msname_updated");
				AppPref.updatePref(context, "msupdated", msupdated);
				AppPref.updatePref(context, "ser_count", service_count);
				AppPref.updatePref(context, "scon", lserv);
				AppPref.updatePref(context, "msname_updated", msname_updated);
				AppPref.updatePref(context, "msname_recno", lhserv);
				AppPref.updatePref(context, "msname_count", lhscon);

				if(resObj.has("services")) {

					// The table is cleared before the emptiness check, so an empty services array
					// leaves no stored services.
					dbmgr.clearPatSerList();


					JSONArray ser_array = new JSONArray(resObj.getString("services"));
					try {
						if (ser_array.length() == 0 || ser_array == null) {
							return true;
						}
					}catch(Exception e) {
						e.printStackTrace();
					}

					if(ser_array.length()>0) {
						int alength = ser_array.length();
						for(int k=0;k<alength;k++) {
							JSONObject itemObj = ser_array.getJSONObject(k);
							String dsuggest = "";
							int service_id = itemObj.getInt("recno");
							String sername = itemObj.getString("service_name");
							String serdate = itemObj.getString("service_date");
							String sertime = itemObj.getString("service_time");
							String amt = itemObj.getString("paid_amount");
							String pay_status = itemObj.getString("paystatus");
							String status = itemObj.getString("appstatus");
							String disc = itemObj.getString("disc");
							String modified = itemObj.getString("modified");
							String aamt = itemObj.getString("service_amount");
							// doc_sugg is optional; when it is absent the suggestion is stored as
							// an empty string instead of failing the row.
							try {
							 dsuggest = itemObj.getString("doc_sugg");
							}catch(Exception e) {
								e.printStackTrace();
							}
							dbmgr.savePatServiceList(service_id,sername,serdate,sertime,amt,pay_status,status,disc,modified,aamt,dsuggest);
							
						}
						return true;				
						}
				}
			} else {
				CommonActivity.sessionid_expired = true;
				return false;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Stores the replies of one question thread. Returns true when the reply is valid and "avail"
	 * parses to a number above 0, even without an answers array. An avail of 0 or below returns
	 * false without touching the table, and an unauthorized reply sets the session-expired flag
	 * and returns false.
	 */
	public static boolean parseQAViewResponse(String response, Context context){
		try{
			String result=null, authorized=null;
			JSONObject resObj = new JSONObject(response);
			int qaid = 0;
			DbManager dbmgr = DbManager.getInstance(context);
			
			if(resObj.has("result"))
				result = resObj.getString("result");
			if(resObj.has("authorized"))
				authorized = resObj.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorized)) {
				if(Integer.parseInt(resObj.getString("avail")) > 0) {
					if(resObj.has("master")) {
						JSONObject mastersObj = new JSONObject(resObj.getString("master"));
						// The thread's stored rows are deleted by question id. When master has no
						// questionid, qaid stays 0 and clearQAViewItem receives 0.
						if(mastersObj.has("questionid"))
							qaid = Integer.parseInt(mastersObj.getString("questionid"));
						DbManager.getInstance(context).clearQAViewItem(qaid);
					}
					if(resObj.has("answers")) {
						JSONArray answersArrayObj = new JSONArray(resObj.getString("answers"));
						for(int i=0; i<answersArrayObj.length(); i++){
							JSONObject itemObj = answersArrayObj.getJSONObject(i);
							int recno = Integer.parseInt(itemObj.getString("recno"));
							// qaid is overwritten by each answer's own value, so every row is
							// saved under the id that answer carries.
							qaid = Integer.parseInt(itemObj.getString("qaid"));
							String replyid = itemObj.getString("repid");
							String sentmsg = itemObj.getString("sentmsg");
							String attachmentfile = itemObj.getString("flocation");
							String senton = itemObj.getString("senton");
							String dispname = itemObj.getString("dispname");
							int readstatus = Integer.parseInt(itemObj.getString("readstatus"));
							dbmgr.saveQAView(recno,qaid,replyid,sentmsg,senton,dispname,readstatus,attachmentfile);
						}
					}
					return true;
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Rebuilds the doctor list from the "doclist" object, whose keys must be integer strings. For
	 * example, {"12":"A"} saves the pair (12, "A"). The list is cleared before the reply is
	 * checked, so an unauthorized reply or one without doclist leaves it empty and returns false.
	 */
	public static boolean parseQADocsResponse(String response,Context context){
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			DbManager dbmgr = DbManager.getInstance(context);
			dbmgr.clearDocList();
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("doclist")) {
					JSONObject mObj = new JSONObject(jsObject.getString("doclist"));
					Iterator<?> keys = mObj.keys();
					while(keys.hasNext()){
						String key = (String)keys.next();
						String value = mObj.getString(key);
						dbmgr.saveDocsList(Integer.parseInt(key), value);
					}
				
					
					return true;
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Replaces the time zone list with the entries of a top-level JSON array. Each entry supplies
	 * an integer selectvalue and a selectshow string. There is no result/authorized check here.
	 * Returns true after a full pass and false when the body or an entry fails to parse; a failure
	 * partway leaves the list partly filled.
	 */
	public static boolean parseTimeZoneResponse(String response,Context context){
		try{
			JSONArray resObj = new JSONArray(response);
			DbManager dbmgr = DbManager.getInstance(context);
			dbmgr.clearTimeZoneList();
			if(response != null || response != "") {
				for(int i=0; i<resObj.length(); i++){
					JSONObject itemObj = resObj.getJSONObject(i);
					int value = Integer.parseInt(itemObj.getString("selectvalue"));
					String name = itemObj.getString("selectshow");
					dbmgr.saveTimeZoneList(value, name);
				}
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Requires "result" itself to be "true" and a "docspec" array; authorized is not consulted. It
	 * then replaces the referral doctor list and returns true, and otherwise returns false. No
	 * session-expired flag is set here.
	 */
	public static boolean parseReferalDocResponse(String response,Context context){
		try{
			JSONObject jsObject = new JSONObject(response);
			if(jsObject.has("result")) {
				String result = jsObject.getString("result");
				if (result.equalsIgnoreCase("true")) {
					if (jsObject.has("docspec")) {
						JSONArray resObj = new JSONArray(jsObject.getString("docspec"));
						DbManager dbmgr = DbManager.getInstance(context);
						dbmgr.clearReferalDocList();
						// A row with id -1 and name "Any Doctor" is saved before the reply's
						// doctors.
						dbmgr.saveReferalDocList(-1, 0, "Any Doctor", 1, 0, 0, 0, "---Select Speciality---", "", "", "", "", "", "", "", "0", "", 0);
						for (int i = 0; i < resObj.length(); i++) {
							// The four amounts default to 0 per doctor and are read in two
							// independent try blocks. A failure in the first pair, such as a
							// missing service_amount, also skips econsult_amount, but the second
							// pair is still read.
							int defaultAmount = 0, econAmount = 0, adefaultAmount = 0, aeconAmount = 0;
							JSONObject itemObj = resObj.getJSONObject(i);
							int value = Integer.parseInt(itemObj.getString("recno"));
							int specid = Integer.parseInt(itemObj.getString("specid"));
							String name = itemObj.getString("dispname");
							try {
								// A JSON null amount arrives as the text "null" and keeps the
								// default 0.
								if (!itemObj.getString("service_amount").trim().equalsIgnoreCase("null"))
									defaultAmount = itemObj.getInt("service_amount");
								if (!itemObj.getString("econsult_amount").trim().equalsIgnoreCase("null"))
									econAmount = itemObj.getInt("econsult_amount");
							} catch (Exception e) {
							}
							try {
								if (!itemObj.getString("aservice_amount").trim().equalsIgnoreCase("null"))
									adefaultAmount = itemObj.getInt("aservice_amount");
								if (!itemObj.getString("aeconsult_amount").trim().equalsIgnoreCase("null"))
									aeconAmount = itemObj.getInt("aeconsult_amount");
							} catch (Exception e) {
							}
							String sname = itemObj.getString("deptname");
							String dsummary = itemObj.getString("profsummary");
							String dspecail = itemObj.getString("speciality");
							String dbio = itemObj.getString("biography");
							String dexpert = itemObj.getString("expertise");
							String dexp = itemObj.getString("experience");
							String dqual = itemObj.getString("qualification");
							String dimg = itemObj.getString("profilepic");
							String doc_details = itemObj.getString("doc_details");
							String loc_details = itemObj.getString("locationid");
							int econ_flag = itemObj.getInt("enable_econsult");
							dbmgr.saveReferalDocList(value, specid, name, defaultAmount, econAmount, adefaultAmount, aeconAmount, sname, dsummary, dspecail, dbio, dexpert, dexp, dqual, dimg, loc_details,doc_details,econ_flag);
						}
						// econ_auto_camp_count is optional and stored only when present.
						if(jsObject.has("econ_auto_camp_count")) {
							int econ_auto_camp_count = jsObject.getInt("econ_auto_camp_count");
							AppPref.updatePref(context, "econ_auto_camp_count", econ_auto_camp_count);
						}
						return true;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true when a valid reply has qstatus above 0 or, failing that, fileupload above 0.
	 * qstatus is checked first, so fileupload matters only when qstatus is absent or not positive.
	 * A non-numeric qstatus throws and returns false even if fileupload is positive.
	 */
	public static boolean parseQAReplyResponse(String response){
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("qstatus")){
					String data = jsObject.getString("qstatus");
					int qstatusCount = Integer.parseInt(jsObject.getString("qstatus"));
					if(qstatusCount > 0) {
						return true;
					}
				}
				if(jsObject.has("fileupload")) {
					String filesuccess = jsObject.getString("fileupload");
					int fileUploadCount = Integer.parseInt(jsObject.getString("fileupload"));
					if(fileUploadCount > 0) {
						return true;
					}
				}
				
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * Returns the value of "added" when it is 1 or 2, and 0 otherwise. Both branches return the
	 * same codes, so the presence of fileupload does not change the outcome. An unauthorized reply
	 * sets the session-expired flag and returns 0.
	 */
	public static int parseQANewResponse(String response){
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("added")) {
					int addedCount = Integer.parseInt(jsObject.getString("added"));
					if(jsObject.has("fileupload")) {
						String filesuccess = jsObject.getString("fileupload");
						if(addedCount == 1){
							return 1;
						}else if(addedCount == 2){
							return 2;
						}
					}else {
						if(addedCount == 1){
							return 1;
						}else if(addedCount == 2){
							return 2;
						}
					}
					
				}
				
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns the integer fileupload value of a valid reply unchanged. Returns 0 when fileupload
	 * is missing, when the reply is unauthorized, or when parsing fails, so a real value of 0
	 * cannot be told apart from those cases.
	 */
	public static int parseAddLabReports(String response){
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			int fileupload = 0;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("fileupload")) {
					fileupload = jsObject.getInt("fileupload");
					return fileupload;
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Saves the services_offered text, and the aboutus text when present, from the first element
	 * of an array reply. Returns true only when services_offered exists in a valid reply. Only
	 * JSONException is caught, so other runtime exceptions reach the caller.
	 */
	public static boolean parseHServiceResponse(Context context, String jsonString) {
		try {
			JSONArray mArray = new JSONArray(jsonString);
			JSONObject jsonObject = mArray.getJSONObject(0);
			String result = null, authorize = null;
			if (jsonObject.has("result"))
				result = jsonObject.getString("result");

			if (jsonObject.has("authorized"))
				authorize = jsonObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsonObject.has("services_offered")) {
					String serviceStr = jsonObject.getString("services_offered");
					DbManager mDbMgr = DbManager.getInstance(context);
					mDbMgr.saveHInfo_Services(serviceStr);
					if (jsonObject.has("aboutus")) {
						String aboutStr = jsonObject.getString("aboutus");
						mDbMgr.saveHInfo_About(aboutStr);
					}
					return true;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * Replaces the doctors stored for one location with the "docspec" array. The location's rows
	 * are cleared before the length check, so an empty array leaves none and returns false.
	 * Otherwise a "---Select Doctor---" row with id 0 is saved first, each doctor follows, and the
	 * method returns true.
	 */
	public static boolean parseHospitalDoctorResponse(Context context, String jsonString,int locationid) {
		try {
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null, authorize = null;
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsObject.has("docspec")) {
					JSONArray resObj = new JSONArray(jsObject.getString("docspec"));

					DbManager mDbMgr = DbManager.getInstance(context);
					mDbMgr.clearDoctors_By_location(locationid);
					if(resObj.length() == 0) {
						return false;
					}
					mDbMgr.saveLocDOC(0, "0", "---Select Doctor---", "---Select Speciality---", "", "", "", "", "", "", "", locationid,"",0,1);
					for (int i = 0; i < resObj.length(); i++) {
						JSONObject itemObj = resObj.getJSONObject(i);
						// recno is read with getInt while specid stays text, matching the int and
						// String first arguments of saveLocDOC.
						int recno = itemObj.getInt("recno");
						String specid = itemObj.getString("specid");
						String dname = itemObj.getString("dispname");
						String sname = itemObj.getString("deptname");
						String dsummary = itemObj.getString("profsummary");
						String dspecail = itemObj.getString("speciality");
						String dbio = itemObj.getString("biography");
						String dexpert = itemObj.getString("expertise");
						String dexp = itemObj.getString("experience");
						String dqual = itemObj.getString("qualification");
						String dimg = itemObj.getString("profilepic");
						String doc_details = itemObj.getString("doc_details");
						int econ_flag = itemObj.getInt("enable_econsult");
						int aflag = itemObj.getInt("enable_appointment");
						mDbMgr.saveLocDOC(recno, specid, dname, sname, dsummary, dspecail, dbio, dexpert, dexp, dqual, dimg, locationid, doc_details, econ_flag,aflag);
					}
					return true;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Works like the doctor parser but for the services of one location, using the first object of
	 * an array reply. The location's services are cleared, an empty array returns false, and
	 * otherwise each entry's schid, mstrid, texts and modified date are saved and true is
	 * returned.
	 */
	public static boolean parseHospitalServiceResponse(Context context, String jsonString, int locid) {
		try {
			JSONArray mArray = new JSONArray(jsonString);
			JSONObject jsonObject = mArray.getJSONObject(0);
			String result = null, authorize = null;
			if (jsonObject.has("result"))
				result = jsonObject.getString("result");

			if (jsonObject.has("authorized"))
				authorize = jsonObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				
				if (jsonObject.has("services")) {
					JSONArray resObj = new JSONArray(jsonObject.getString("services"));
					DbManager mDbMgr = DbManager.getInstance(context);
					mDbMgr.clearHospitalService_By_location(locid);
					if(resObj.length() == 0) {
						return false;
					}
					for (int i = 0; i < resObj.length(); i++) {
						JSONObject itemObj = resObj.getJSONObject(i);
						int recno = itemObj.getInt("schid");
						int masterid = itemObj.getInt("mstrid");						
						String title = itemObj.getString("service_txt");
						String masterName = itemObj.getString("service_master_txt");
						String updated = itemObj.getString("modified");															
						// Description and image are saved empty here. parseHospitalServiceContent
						// writes a description and image URL for a service id through
						// updateHospitalServiceDescription.
						mDbMgr.saveHospitalService(recno, masterid, title, masterName, "", "", locid, updated);
					}
					return true;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes each "details" entry's desc and imgsrc onto the service given by the serviceId
	 * argument; ids in the reply are not used. With several entries, every update targets that
	 * same service id. Returns true once details is present, even when the array is empty.
	 */
	public static boolean parseHospitalServiceContent(Context context, String response, Handler mHandler, int serviceId) {
		try {
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsObject.has("details")) {
					JSONArray resObj = new JSONArray(jsObject.getString("details"));
					DbManager mDbMgr = DbManager.getInstance(context);

					for (int i = 0; i < resObj.length(); i++) {
						JSONObject itemObj = resObj.getJSONObject(i);
						String Description = itemObj.getString("desc");
						String imgurl = itemObj.getString("imgsrc");
						int ServiceId = serviceId;

						mDbMgr.updateHospitalServiceDescription(ServiceId, Description, imgurl);
					}
					return true;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * Returns true when a valid reply has added above 0 or, failing that, fileupload above 0. A
	 * non-numeric added throws and returns false without consulting fileupload.
	 */
	public static boolean parseFeedbackResponse(String response){
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("added")) {
					String data = jsObject.getString("added");
					int addedCount = Integer.parseInt(jsObject.getString("added"));
					if(addedCount > 0) {
						return true;
					}
				}
				if(jsObject.has("fileupload")) {
					String filesuccess = jsObject.getString("fileupload");
					int fileUploadCount = Integer.parseInt(jsObject.getString("fileupload"));
					if(fileUploadCount > 0) {
						return true;
					}
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * For a valid reply, first stores the optional ser_auto_camp_count and citrus_env values. If
	 * "snames" is present, it clears the services of the given type, saves a "--Select Service--"
	 * row with id 0 and every listed service, and returns true. Without snames it returns false,
	 * even though the preferences were already updated.
	 */
	public static boolean parseServiceListResponse(Context context,String response,Handler mHandler, int type){
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))

				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("ser_auto_camp_count")) {
					int econ_auto_camp_count = jsObject.getInt("ser_auto_camp_count");
					AppPref.updatePref(context, "ser_auto_camp_count", econ_auto_camp_count);
				}
				if(jsObject.has("citrus_env")) {
					String citrusEnv = jsObject.getString("citrus_env");
					AppPref.updatePref(context, "citrus_env", citrusEnv);
				}
				if(jsObject.has("snames")){
					JSONArray resObj = new JSONArray(jsObject.getString("snames"));
					DbManager dbmgr = DbManager.getInstance(context);
					dbmgr.clearServiceListByType(type);
					dbmgr.saveServiceList(0, "--Select Service--", "", "0", "0", "", "0");
					for(int i=0; i<resObj.length(); i++){
						JSONObject itemObj = resObj.getJSONObject(i);
						
						// recno must be numeric text; a bad value stops the loop after the table
						// was cleared and the rows before it were saved.
						int recno = Integer.parseInt(itemObj.getString("recno"));
						String service_name =itemObj.getString("service_name");
						String description =itemObj.getString("description");
						String service_amount =itemObj.getString("service_amount");
						String treatment_type =itemObj.getString("treatment_type");
						String modified =itemObj.getString("modified");
						String aamt =itemObj.getString("aservice_amount");
						dbmgr.saveServiceList(recno, service_name, description, service_amount, treatment_type, modified, aamt);
					}
					return true;
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Replaces the stored specialities with the "spec" array and returns true, printing each row
	 * to standard output. A missing field or a non-numeric recno throws, leaves the table partly
	 * refilled, and returns false.
	 */
	public static boolean parseHSpecialityResponse(Context context,String response,Handler mHandler){
		try{
			Log.d(TAG, "hinfo/speciality/response="+response);
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("spec")){
					JSONArray resObj = new JSONArray(jsObject.getString("spec"));
					DbManager dbmgr = DbManager.getInstance(context);
					dbmgr.clearHSpec();
					for(int i=0; i<resObj.length(); i++){
						JSONObject itemObj = resObj.getJSONObject(i);
						int recno =Integer.parseInt(itemObj.getString("recno"));
						String title =itemObj.getString("title");
						String deptname =itemObj.getString("deptname");
						String desc =itemObj.getString("description");
						String about =itemObj.getString("AboutSpeciality");
						
						dbmgr.saveHSpec(recno, title, deptname, desc, about);
						System.out.println("saved--"+itemObj);
					}
					return true;
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Clears the stored profile before checking the reply, then saves each entry of the "profie"
	 * array. Returns true for any valid reply, even one without that key. An unauthorized reply
	 * sets the session-expired flag and returns false, leaving the profile cleared.
	 */
	public static boolean parseEditProfileResponse(Context context,String response,Handler mHandler){
		try {
			JSONObject resObj = new JSONObject(response);
			String result = null, authorized = null;
			DbManager dbmgr = DbManager.getInstance(context);
			dbmgr.clearEditProfileList();
			
			if(resObj.has("result"))
				result = resObj.getString("result");
			if(resObj.has("authorized"))
				authorized = resObj.getString("authorized");

			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorized)) {
				if(resObj.has("profie")){
					JSONArray app_array = new JSONArray(resObj.getString("profie"));
					if(app_array != null) {
						if(app_array.length()>0) {
							for(int k=0;k<app_array.length();k++) {
								JSONObject itemObj = app_array.getJSONObject(k);
								int recno	=	Integer.parseInt(itemObj.getString("recno"));
								String name 	=	itemObj.getString("name");
								String email	=	itemObj.getString("email");
								String phone	=	itemObj.getString("primaryphone");
								String dob		=	itemObj.getString("dob");
								String edd	    =	itemObj.getString("dod");
								String picture	=	itemObj.getString("profile_pic");
								String gender	=	itemObj.getString("gender");
								String notify	=	itemObj.getString("mnotify");
								String weeks	=	itemObj.getString("mweek");
								int refdoc;
								// referal_doc and location are optional per entry; a missing or
								// non-numeric value is stored as 0.
								try {
									refdoc	=	itemObj.getInt("referal_doc");
								}catch(Exception e) {
									refdoc =0;
								}
								int location;
								try {
									location = itemObj.getInt("location");
								}catch(Exception e) {
									location = 0;
								}
								// The profile_pic and mail preferences change only for a non-empty
								// picture and a non-blank email, so blank values from the reply do
								// not erase the stored ones.
								if (!picture.equalsIgnoreCase(""))
									AppPref.updatePref(context, "profile_pic", picture);
								if(email != null && email.trim().length() > 0) {
									AppPref.updatePref(context, "mail", email);
								}
								dbmgr.saveEditProfile(recno, name, email, phone, dob, edd, picture, gender, notify, weeks, refdoc,location);
							}
						}
					}
				}
				return true;
			}else{
				CommonActivity.sessionid_expired=true;
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * For each "tabdetails" entry, stores mobilecontent under its contentid, and falls back to
	 * webcontent when the mobile text is empty or whitespace only. For example, contentid 4 with
	 * mobilecontent " " and webcontent "<p>x</p>" stores "<p>x</p>" for content 4. Returns true
	 * when tabdetails is present.
	 */
	public static boolean parsePostCareContent(Context context, String response, Handler mHandler) {
		try {
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsObject.has("tabdetails")) {
					JSONArray resObj = new JSONArray(jsObject.getString("tabdetails"));
					DbManager mDbMgr = DbManager.getInstance(context);

					for (int i = 0; i < resObj.length(); i++) {
						JSONObject itemObj = resObj.getJSONObject(i);
						String mobContent = itemObj.getString("mobilecontent");
						int contentid = itemObj.getInt("contentid");
						String webContent;
						if (mobContent != null	&& !mobContent.trim().equalsIgnoreCase("")) {
							webContent = mobContent;
						} else {
							webContent = itemObj.getString("webcontent");
						}

						mDbMgr.updateCareContent(contentid, webContent);
					}
					return true;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Replaces the post-op care list with the "postopdetails" array and returns true when that key
	 * is present. An unauthorized reply sets the session-expired flag; it and parse errors return
	 * false.
	 */
	public static boolean parsePostOpCareResponse(Context context, String response, Handler mHandler) {
		try {
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsObject.has("postopdetails")) {
					JSONArray resObj = new JSONArray(jsObject.getString("postopdetails"));
					DbManager mDbMgr = DbManager.getInstance(context);
					mDbMgr.clearPostOpCareList();

					for (int i = 0; i < resObj.length(); i++) {
						JSONObject itemObj = resObj.getJSONObject(i);

						int postopid = itemObj.getInt("postopcareid");
						String RehabName = itemObj.getString("rehabname");
						String Date = itemObj.getString("date_assigned");
						String DepartmentName = itemObj.getString("deptname");

						// savePostCareList takes name, department, date and then the id, which is
						// a different order from the fields read above.
						mDbMgr.savePostCareList(RehabName, DepartmentName, Date, postopid);
					}
					return true;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces the sub-items of one care plan, identified by the postopcareid argument. That
	 * argument must be numeric text, or NumberFormatException ends the method with false. Old
	 * sub-items are cleared before the emptiness check, so an empty tabinfo leaves none and
	 * returns false.
	 */
	public static boolean parsePostOpCareSubResponse(Context context, String response, Handler mHandler, String postopcareid) {
		try {
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsObject.has("tabinfo")) {
					int careid = Integer.parseInt(postopcareid);
					JSONArray resObj = new JSONArray(jsObject.getString("tabinfo"));
					DbManager mDbMgr = DbManager.getInstance(context);
					mDbMgr.clearPostOpSubItem(careid);
					if(resObj.length() == 0) {
						return false;
					}

					for (int i = 0; i < resObj.length(); i++) {
						JSONObject itemObj = resObj.getJSONObject(i);

						String rehab = itemObj.getString("post_care_tab_text");
						int postopid = itemObj.getInt("postcareid");
						int rectype = itemObj.getInt("rectype");
						int icontype = itemObj.getInt("icontype");
						int contentid = itemObj.getInt("contentid");

						// Each row keeps the postcareid from its own entry rather than the
						// argument, and its last field is saved as an empty string.
						mDbMgr.savePostOpSubList(rehab, postopid, rectype, icontype,contentid, "");
					}
					return true;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Saves the contact_info text from the first object of an array reply and returns true. Only
	 * JSONException is caught.
	 */
	public static boolean parseHContactUsResponse(Context context, String jsonString) {
		try {
			JSONArray mArray = new JSONArray(jsonString);
			JSONObject jsonObject = mArray.getJSONObject(0);
			String result = null, authorize = null;
			if (jsonObject.has("result"))
				result = jsonObject.getString("result");

			if (jsonObject.has("authorized"))
				authorize = jsonObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsonObject.has("contact_info")) {
					String contactStr = jsonObject.getString("contact_info");
					DbManager mDbMgr = DbManager.getInstance(context);
					mDbMgr.saveHInfo_Contact(contactStr);
					return true;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true only when the first array element's result is "true". No authorization check or
	 * session flag is involved.
	 */
	public static boolean parsePasswordRecoverResponse(Context context, String jsonString) {
		try {
			JSONArray mArray = new JSONArray(jsonString);
			JSONObject jsonObject = mArray.getJSONObject(0);
			String resultStr = jsonObject.getString("result");
			if (resultStr.equalsIgnoreCase("true")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds appointment models from the "appointments" array when "num" is present and not 0.
	 * Each model field is set only when its key exists. Returns null when num is 0 or missing, or
	 * when appointments is absent. A failure mid-array also returns null, because the result is
	 * assigned only after the loop.
	 */
	public static ArrayList<AppointmentModel> parseAptlistRes(Context context, String jsonstring) {

		ArrayList<AppointmentModel> list=null;
		System.out.println("JSSSpatlist="+jsonstring);
		ArrayList<AppointmentModel> apptlist=null;
		try {
			JSONObject jsObject=new JSONObject(jsonstring);
			int num= 0;
			if (jsObject.has("num"))
				num = jsObject.getInt("num");

			if(num!=0){
				if (jsObject.has("appointments")) {
					apptlist=new ArrayList<AppointmentModel>();

					JSONArray jsArray = new JSONArray(jsObject.getString("appointments"));
					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject jsonobj = jsArray.getJSONObject(i);
						AppointmentModel appointmentModel=new AppointmentModel();
						if (jsonobj.has("date"))
							appointmentModel.setDate(jsonobj.getString("date"));

						if (jsonobj.has("time"))
							appointmentModel.setTime(jsonobj.getString("time"));

						if (jsonobj.has("patient_name"))
							appointmentModel.setPatient_name(jsonobj.getString("patient_name"));

						if (jsonobj.has("patient_email"))
							appointmentModel.setPatient_email(jsonobj.getString("patient_email"));

						if (jsonobj.has("doctor"))
							appointmentModel.setDoctor(jsonobj.getString("doctor"));

						if (jsonobj.has("procedure"))
							appointmentModel.setProcedure(jsonobj.getString("procedure"));

						apptlist.add(appointmentModel);
					}
				}
				list = apptlist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * Stores the optional availqa and availecon counts, then replaces the appointments of the
	 * given type with the "app" array. Returns true when app is present, empty or not. Returns
	 * false when app is missing, on an unauthorized reply (which also sets the session-expired
	 * flag), or on a parse error.
	 */
	public static boolean parseAppListResponse(Context context, String jsonString,Handler mHandler, int type){
		try {
			JSONObject resObj = new JSONObject(jsonString);
			String result = null, authorized = null;
			DbManager dbmgr = DbManager.getInstance(context);

			
			if(resObj.has("result"))
				result = resObj.getString("result");
			if(resObj.has("authorized"))
				authorized = resObj.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorized)) {
				if(resObj.has("availqa")) {
					int availqa = resObj.getInt("availqa");
					AppPref.updatePref(context, "availqna_count", availqa);
				}
				if(resObj.has("availecon")) {
					int Econsults = resObj.getInt("availecon");
					AppPref.updatePref(context, "availeconsult_count", Econsults);
				}

				if(resObj.has("app")) {
					// Rows of this type are cleared before the emptiness check, so an empty app
					// array leaves none of that type.
					dbmgr.clearAptListByType(type);

					JSONArray  app_array = new JSONArray(resObj.getString("app"));
					try {
						if(app_array.length() == 0 || app_array == null) {
							return true;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					if(app_array.length()>0){
						for(int k=0;k<app_array.length();k++) {
							JSONObject itemObj = app_array.getJSONObject(k);
							// apptype is parsed from its text while appid uses getInt. The type
							// saved with each row comes from the reply, not from the type argument
							// used for clearing.
							int apptype = Integer.parseInt(itemObj.getString("apptype"));
							int appid = itemObj.getInt("appid");
							String appdate = itemObj.getString("appdate");
							String apptime = itemObj.getString("apptime");
							String dispname = itemObj.getString("dispname");
							String status = itemObj.getString("status");
							String reason = itemObj.getString("reason");
							String econId = itemObj.getString("conid");
							String speciality = itemObj.getString("deptname");
							String method = itemObj.getString("app_method");
							String vSession = itemObj.getString("vsession");
							String sumptoms = itemObj.getString("symptom");
							String Suggestions = itemObj.getString("suggestion");
							String econLastUpdated = itemObj.getString("updated");

							dbmgr.saveAptList(appid, dispname, appdate, apptime, apptype, status,reason,econId,speciality,method,vSession,sumptoms,Suggestions,econLastUpdated);
						}
						return true;				
					}

				}
			} else {
				CommonActivity.sessionid_expired = true;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * For a valid reply with a "location" array, clears the location, location-doctor and
	 * hospital-service tables together. It then saves a "---Select Location---" row with id 0
	 * followed by every location, and returns true. Doctors and services cached for locations are
	 * therefore dropped whenever the location list is refreshed.
	 */
	public static boolean parseAppLocationResponse(Context context,String jsonString){
		try{
			JSONObject jsObject=new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("location")){
					JSONArray resObj = new JSONArray(jsObject.getString("location"));
					DbManager dbmgr = DbManager.getInstance(context);
					dbmgr.clearAptLocation();
					dbmgr.clearLocDocTable();
					dbmgr.clearHospitalServiceTable();
					dbmgr.saveAptLocation(0, "---Select Location---", "", "", "", "", "", "", "", "");
					for(int i=0; i<resObj.length(); i++){
						JSONObject itemObj = resObj.getJSONObject(i);
						int recno =Integer.parseInt(itemObj.getString("recno"));
						String locationname =itemObj.getString("locationname");	
						String locationCid =itemObj.getString("custid");
						String location_details =itemObj.getString("locdetails");
						String location_address =itemObj.getString("locationaddress");
						String location_contact  =itemObj.getString("loccontact");
						String imgurl =itemObj.getString("locationimg");
						String mapurl =itemObj.getString("locationmap");
						String videourl =itemObj.getString("locationvideo");
						String updated =itemObj.getString("modified");
						dbmgr.saveAptLocation(recno,locationname,locationCid,location_details,location_address,location_contact,imgurl,mapurl,videourl,updated);
					}
					return true;
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces the speciality-doctor list with the docspec entries, keeping only recno and
	 * dispname. It also clears the doctor schedule, so schedules from the previous list are gone,
	 * and returns true when docspec is present.
	 */
	public static boolean parseAppSpecialityDocResponse(Context context,String jsonString){
		try{
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("docspec")){
					JSONArray resObj = new JSONArray(jsObject.getString("docspec"));
					DbManager dbmgr = DbManager.getInstance(context);
					dbmgr.clearAptSpecialityDoc();
					dbmgr.clearDocSched();
					for(int i=0; i<resObj.length(); i++){
						JSONObject itemObj = resObj.getJSONObject(i);
						int recno =Integer.parseInt(itemObj.getString("recno"));
						String dispname =itemObj.getString("dispname");
						dbmgr.saveAptSpecialityDoc(recno, dispname);
					}
					return true;
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns 150 after saving every entry of the "slots" object into the doctor schedule, and 151
	 * in all other cases. Each key must be an integer string; for example, {"3":"x"} saves (3,
	 * "x"). A non-numeric key throws partway and yields 151 with the schedule partly rewritten.
	 */
	public static int parseDocAvailResponse(Context context,String jsonString){
		try{
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null, authorize = null, available = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			if(jsObject.has("available"))
				available = jsObject.getString("available");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("slots")){
					JSONObject mObj = new JSONObject(jsObject.getString("slots"));
					DbManager dbmgr = DbManager.getInstance(context);
					dbmgr.clearDocSched();
					Iterator<?> keys = mObj.keys();
					while(keys.hasNext()){
						String key = (String)keys.next();
						dbmgr.saveDocSched(Integer.parseInt(key), mObj.getString(key));
					}
					
					return 150;
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return 151;		
	}
	
	/**
	 * Returns 1 when booked is "1" and -1 when it is "-1". Every other case returns 0: "0", a
	 * missing booked, an unauthorized reply (which sets the session-expired flag), and parse
	 * errors.
	 */
	public static int parseBookAptResponse(Context context,String jsonString){
		try{
			JSONObject jsObject=new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("booked")){
				    String booked = jsObject.getString("booked");
				    
				    if(booked != null && booked.equalsIgnoreCase(String.valueOf(1))){
				    	
				    	return  1;
				    }else if(booked.equalsIgnoreCase(String.valueOf(0))){
				    	
				    }else if(booked.equalsIgnoreCase(String.valueOf(-1))){
				    	return  -1;
				    }
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return 0;
	}
	//Login
	public static int parseValidateMobileResponse(Context context, String jsonString) {
		
		// pvalid and cvalid are both required. When cvalid is "Y" and pvalid is "Y" or "N", the
		// reply's customer id, customer type 1 and hospital branding are stored. Returns 3 for
		// Y/Y, 5 for N/Y, 4 for any other pair, and 6 on a JSONException, including one from a
		// missing hinfo field after some preferences were written.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String pvalid = jsonObject.getString("pvalid");
			String cvalid = jsonObject.getString("cvalid");

			if (cvalid.equalsIgnoreCase("Y") && (pvalid.equalsIgnoreCase("Y") || pvalid.equalsIgnoreCase("N"))) {

				// The previous customer id is read before it is overwritten so the two can be
				// compared below.
				String CID = AppPref.getPref(context, "custid");	// Pref old customer ID
				String cid = jsonObject.getString("cid");
				AppPref.updatePref(context, "custid", cid);
				AppPref.updatePref(context, "custtype",1);
				
				JSONObject hInfoObj = new JSONObject(jsonObject.getString("hinfo"));
				String hname = hInfoObj.getString("hospitalName");
				AppPref.updatePref(context,	"hospitalName", hname);
				String logo_path = hInfoObj.getString("mlogo");
				AppPref.updatePref(context, "mlogo", logo_path);
				String splash_path = hInfoObj.getString("splash_screen");
				AppPref.updatePref(context, "splash_screen", splash_path);
				String front_desk = hInfoObj.getString("frontDeskNo");
				AppPref.updatePref(context, "frontDeskNo", front_desk);
				
				int maternity = hInfoObj.getInt("is_maternity");
				AppPref.updatePref(context, "is_maternity", maternity);

				// A different customer id triggers logoff() on the local database; this happens
				// after the new preferences are written.
				if (!cid.equalsIgnoreCase(CID)) {
					DbManager.getInstance(context).logoff();
				}
			}
			if(pvalid.equalsIgnoreCase("Y") && cvalid.equalsIgnoreCase("Y")) {
				return 3;
			}
			else if(pvalid.equalsIgnoreCase("N") && cvalid.equalsIgnoreCase("Y")) {
				return 5;
			}
			return 4;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return 6;
	}

	public static int parseNewValidateMobileResponse(Context context, String jsonString) {
		// The context must be the AppDelegate application object; any other Context throws
		// ClassCastException outside the try block. validateResponce is reset first, so after the
		// call it is non-null only when cvalid and pvalid passed and hinfo held zero or several
		// entries.
		AppDelegate delegate=(AppDelegate) context;
		delegate.validateResponce = null;
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String pvalid = jsonObject.getString("pvalid");
			String cvalid = jsonObject.getString("cvalid");
			int patientAdded = 0;
			// The padded key is required, but its value may be blank or "null", which leaves
			// patientAdded at 0. Any other value must pass getInt.
			if(jsonObject.getString("padded").trim().length() > 0 && !jsonObject.getString("padded").trim().equalsIgnoreCase("null")) {
				patientAdded = jsonObject.getInt("padded");
			}

			if (cvalid.equalsIgnoreCase("Y") && (pvalid.equalsIgnoreCase("Y") || pvalid.equalsIgnoreCase("N"))) {
				JSONArray hinfoArray = new JSONArray(jsonObject.getString("hinfo"));
				// With exactly one hospital, the account is applied straight to preferences. With
				// zero or several, each entry becomes a ValidateAccountResponse in
				// delegate.validateResponce and no preference is changed.
				if(hinfoArray.length() == 1) {
					JSONObject itemObj = hinfoArray.getJSONObject(0);
					String CID = AppPref.getPref(context, "custid");
					String cid = itemObj.getString("custid");
					AppPref.updatePref(context, "custid", cid);
					int customerType = itemObj.getInt("custtype");
					AppPref.updatePref(context, "custtype", customerType);

					String hname = itemObj.getString("hospitalName");
					AppPref.updatePref(context, "hospitalName", hname);
					String logo_path = itemObj.getString("mlogo");
					AppPref.updatePref(context, "mlogo", logo_path);
					String splash_path = itemObj.getString("splash_screen");
					AppPref.updatePref(context, "splash_screen", splash_path);

					String front_desk = itemObj.getString("frontDeskNo");
					AppPref.updatePref(context, "frontDeskNo", front_desk);

					// In the single-hospital case emergency_contact and is_maternity are optional
					// and stored only when present.
					if (itemObj.has("emergency_contact")) {
						String emergency_contact = itemObj.getString("emergency_contact");
						AppPref.updatePref(context, "emergency_contact", emergency_contact);
					}
					if(itemObj.has("is_maternity")) {
						int maternity = itemObj.getInt("is_maternity");
						AppPref.updatePref(context, "is_maternity", maternity);
					}

					if (!cid.equalsIgnoreCase(CID)) {
						DbManager.getInstance(context).logoff();
					}
				}
				else {
					delegate.validateResponce = new ArrayList<ValidateAccountResponse>();
					for(int i=0;i<hinfoArray.length();i++) {
						JSONObject itemObj = hinfoArray.getJSONObject(i);

						String cid = itemObj.getString("custid");
						int customerType = itemObj.getInt("custtype");

						String hname = itemObj.getString("hospitalName");
						String logo_path = itemObj.getString("mlogo");
						String splash_path = itemObj.getString("splash_screen");
						String front_desk = itemObj.getString("frontDeskNo");
						// In the multi-hospital loop emergency_contact and is_maternity are
						// required. A missing one throws and returns 6, with the list holding the
						// entries parsed so far.
						String emergency_contact = itemObj.getString("emergency_contact");
						int maternity = itemObj.getInt("is_maternity");

						ValidateAccountResponse accountResponce = new ValidateAccountResponse(cid, customerType,hname, logo_path, splash_path, front_desk, maternity, emergency_contact);
						delegate.validateResponce.add(accountResponce);
					}
				}
			}
			// Returns 5 when both flags are "Y" and padded is 1, 3 for other Y/Y replies, 4 for
			// every other pair, and 6 on a JSONException.
			if(pvalid.equalsIgnoreCase("Y") && cvalid.equalsIgnoreCase("Y")) {
				if(patientAdded == 1) {
					return 5;
				}
				return 3;
			}
			return 4;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return 6;
	}

	// Registration
	public static int parseNewRegisterResponse(Context context, String jsonString) {
		// A positive "response" stores the customer id, the hospital branding and the "enabled"
		// page settings, then returns 1. The values -1, -2, -3 and -5 are returned as they are.
		// Zero, -4, values below -5 and JSON errors give 6.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int responseTag = jsonObject.getInt("response");
			
			if(responseTag > 0) {
				String cid = jsonObject.getString("custid");
				AppPref.updatePref(context, "custid", cid);
				
				JSONObject hInfoObj = new JSONObject(jsonObject.getString("hinfo"));
				String hname = hInfoObj.getString("hospitalName");
				AppPref.updatePref(context,	"hospitalName", hname);
				String logo_path = hInfoObj.getString("mlogo");
				AppPref.updatePref(context, "mlogo", logo_path);
				String splash_path = hInfoObj.getString("splash_screen");
				AppPref.updatePref(context, "splash_screen", splash_path);
				String pageSettings = hInfoObj.getString("enabled");
				AppPref.updatePref(context, "enabled", pageSettings);
				return 1;
			}
			else if(responseTag == -5) {
				return -5;
			}
			else if(responseTag == -3) {
				return -3;
			}
			else if(responseTag == -2) {
				return -2;
			}
			else if(responseTag == -1){
				return -1;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return 6;
	}
	
	// Profile Edit
	public static boolean parseEditProfileResponse(String response){
		// Returns true for a valid reply whose dataupdate is above 0, or failing that whose
		// fileupload is above 0. A non-numeric dataupdate throws and returns false before
		// fileupload is read.
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("dataupdate")) {
					String data = jsObject.getString("dataupdate");
					int dataupdateCount = Integer.parseInt(jsObject.getString("dataupdate"));
					if(dataupdateCount > 0) {
						return true;
					}
				}
				if(jsObject.has("fileupload")) {
					String filesuccess = jsObject.getString("fileupload");
					int fileUploadCount = Integer.parseInt(jsObject.getString("fileupload"));
					if(fileUploadCount > 0) {
						return true;
					}
				}
				
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	// PHR Edit 
	public static int parsePhrEditResponse(String response){
		// Maps opstatus 1 to 540, 2 to 542, 3 to 541 and 4 to 543. Any other status, a missing
		// opstatus, an unauthorized reply or a parse error returns 541, the same value as status
		// 3.
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("opstatus")) {
					int Status = jsObject.getInt("opstatus");
					if(Status == 1) {
						return 540;
					}else if(Status == 2){
						return  542;
					}else if(Status == 3){
						return  541;
					}else if(Status == 4){
						return  543;
					}
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 541;
	}
	

	/**
	 * Replaces one health-record list, chosen by type, with the "phr" array of a valid reply.
	 * Returns true whenever phr is present, even if type is outside 1 to 6; in that case nothing
	 * is cleared or saved.
	 */
	public static boolean parsePhrSplitResponse(Context context, String response,int type) {
		try {
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if ("true".equalsIgnoreCase(result)	|| "true".equalsIgnoreCase(authorize)) {
				if (jsObject.has("phr")) {

					JSONArray resObj = new JSONArray(jsObject
							.getString("phr"));
					HashMap<Integer, String> phr_rec_id = new HashMap<Integer, String>();
					DbManager dbmgr = DbManager.getInstance(context);
					// type: 1 BMI, 2 blood sugar, 3 activity, 4 BP, 5 pulse, 6 temperature
					 if (type == 1) {
						 // Each branch clears its table first and then saves rows in reply order.
						 // A missing field throws, leaves the table partly refilled, and returns
						 // false.
						 dbmgr.clearBMIList();
						for (int i = 0; i < resObj.length(); i++) {
							JSONObject itemObj = resObj.getJSONObject(i);
							int phrid = itemObj.getInt("phrid");
							String height = itemObj.getString("height");
							int height_unit=itemObj.getInt("height_unit");
							String weight = itemObj.getString("weight");
							// Both the entered weight and the weightkg value are kept as text,
							// together with the integer unit codes.
							String weightkg = itemObj.getString("weightkg");
							int weight_unit = itemObj.getInt("weight_unit");
							String checked_date = itemObj
									.getString("checked_date");
							String checked_time = itemObj
									.getString("checked_time");

							dbmgr.saveBMIList(phrid, height, height_unit,
										weight, weightkg, weight_unit,
										checked_date, checked_time);

							
						}
					
					} 
						
					else if (type == 2) {
						dbmgr.clearBloodSugarList();
						for (int i = 0; i < resObj.length(); i++) {
							JSONObject itemObj = resObj.getJSONObject(i);
							int phrid = itemObj.getInt("phrid");
							String blood_sugar = itemObj
									.getString("blood_sugar");
							String blood_sugar_mg = itemObj
									.getString("blood_sugar_mg");
							int sugar_unit = itemObj.getInt("sugar_unit");
							// The reply keys sugar_check and check_with supply the check-at and
							// check-with arguments of saveBloodSugarList.
							int sugar_check_at = itemObj.getInt("sugar_check");
							int sugar_check_with = itemObj
									.getInt("check_with");
							String checked_date = itemObj
									.getString("checked_date");
							String checked_time = itemObj
									.getString("checked_time");

							
							dbmgr.saveBloodSugarList(phrid, blood_sugar,
										blood_sugar_mg, sugar_unit,
										sugar_check_at, sugar_check_with,
										checked_date, checked_time);

						}
					} 

					else if (type == 3) {
						dbmgr.clearActivityList();
						for (int i = 0; i < resObj.length(); i++) {
							JSONObject itemObj = resObj.getJSONObject(i);
							int phrid = itemObj.getInt("phrid");
							String activity_time = itemObj
									.getString("daily_activity");
							String activity_type = itemObj
									.getString("activity_type");
							String checked_date = itemObj
									.getString("checked_date");
							String checked_time = itemObj
									.getString("checked_time");
							
							dbmgr.saveActivityList(phrid, activity_time,
									activity_type, checked_date, checked_time);

						}
					} 

					else if (type == 4) {
						dbmgr.clearBPList();
						for (int i = 0; i < resObj.length(); i++) {
							JSONObject itemObj = resObj.getJSONObject(i);
							int phrid = itemObj.getInt("phrid");
							String bp_systolic = itemObj
									.getString("bp_systolic");
							// The second reading comes from the "bp_disambiguation" key and is
							// passed after bp_systolic to saveBPList.
							String bp_disystolic = itemObj
									.getString("bp_disambiguation");
							String checked_date = itemObj
									.getString("checked_date");
							String checked_time = itemObj
									.getString("checked_time");
							
								dbmgr.saveBPList(phrid, bp_systolic,
										bp_disystolic, checked_date,checked_time);
							
						}
					}

					else if (type == 5) {
						dbmgr.clearPulseList();
						for (int i = 0; i < resObj.length(); i++) {
							JSONObject itemObj = resObj.getJSONObject(i);
							int phrid = itemObj.getInt("phrid");
							String pulse = itemObj.getString("pulse");
							String checked_date = itemObj.getString("checked_date");
							String checked_time = itemObj
									.getString("checked_time");

							
							dbmgr.savePulseList(phrid, pulse, checked_date,checked_time);
							
						}
					}

					else if (type == 6) {
						dbmgr.clearTemperatureList();
						for (int i = 0; i < resObj.length(); i++) {
							JSONObject itemObj = resObj.getJSONObject(i);
							int phrid = itemObj.getInt("phrid");
							String temperature = itemObj
									.getString("temperature");
							String checked_date = itemObj
									.getString("checked_date");
							String checked_time = itemObj
									.getString("checked_time");

							dbmgr.saveTemperatureList(phrid, temperature,	checked_date, checked_time);
						}
					}
					
					
					return true;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Replaces stored lab records with the "report" array and returns true for any valid reply. An
	 * empty array returns true before clearing, so existing records are kept. Only JSONException
	 * is caught.
	 */
	public static boolean parseLabReportsResponse(String response, Context context) {
		try{
			JSONObject jsObject=new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if(jsObject.has("report")){
					JSONArray mArray=new JSONArray(jsObject.getString("report"));
					
					if(mArray.length() == 0 || mArray == null) {
						return true;
					}
					DbManager mDbMgr=DbManager.getInstance(context);
					mDbMgr.clearLabRecord();
					for(int i=0;i<mArray.length();i++) {
						JSONObject mObj = mArray.getJSONObject(i);
						String uniqueid,date,uploadedby,category,description,lkey,file;
						uniqueid = mObj.getString("unique_id");
						date = mObj.getString("uploaded_date");
						uploadedby = mObj.getString("uploaded_by");
						category = mObj.getString("category");
						description = mObj.getString("description");
						lkey = mObj.getString("lkey");
						file = mObj.getString("path");
						// SaveLabRecord takes the uploader before the category and the date after
						// the description, which differs from the order the fields are read.
						mDbMgr.SaveLabRecord(uniqueid, uploadedby, category, description, date, lkey, file);
					}
				}
				return true;
			}else {
				CommonActivity.sessionid_expired=true;
				
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Replaces the stored family members with the "family_members" array, saving each member's
	 * recno, dispname, password, profile_pic, status and gender. Any valid reply returns true, and
	 * an empty array returns before clearing, so existing members are kept. Only JSONException is
	 * caught.
	 */
	public static boolean parseMultipleUserResponse(String response, Context context) {
		try{
			JSONObject jsObject=new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if(jsObject.has("family_members")) {
					JSONArray mArray=new JSONArray(jsObject.getString("family_members"));
					
					if(mArray.length() == 0 || mArray == null) {
						return true;
					}
					DbManager mDbMgr=DbManager.getInstance(context);
					mDbMgr.clearMultiUser();
					for(int i=0;i<mArray.length();i++) {
						JSONObject mObj = mArray.getJSONObject(i);
						int patid;
						String name,pwd,profilepic,Status,Gender;
						patid = Integer.parseInt(mObj.getString("recno"));
						name = mObj.getString("dispname");
						pwd = mObj.getString("password");
						profilepic = mObj.getString("profile_pic");
						Status = mObj.getString("status");
						Gender = mObj.getString("gender");
						mDbMgr.SaveMultiUser(patid, name, pwd, profilepic, Status, Gender);
						
					}
				}
				return true;
			}else {
				CommonActivity.sessionid_expired=true;
				
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true only when a valid reply has added above 0. A non-numeric added throws and
	 * returns false.
	 */
	public static boolean parseCallBackResponse(String response){
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("added")) {
					String data = jsObject.getString("added");
					int addedCount = Integer.parseInt(jsObject.getString("added"));
					if(addedCount > 0) {
						return true;
					}
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Switches the active member. For an authorized first array element, it stores the page
	 * settings, and the profile picture and display name when both keys exist, then logs off the
	 * local database and saves every key of the reply as login rows. Unlike parseLoginResponse it
	 * calls logoff() rather than clearLogin(), and it sets the session-expired flag when
	 * authorized is not "true".
	 */
	public static boolean parseSwitchLoginResponse(Context context, String jsonString) {
		try {
			JSONArray mArray = new JSONArray(jsonString);
			JSONObject jsonObject = mArray.getJSONObject(0);
			String canLogin = jsonObject.getString("authorized");
			String sessionID = jsonObject.getString("sessionid");
			if (canLogin.equalsIgnoreCase("true")) {
				String pageSettings = jsonObject.getString("enabled");
				AppPref.updatePref(context, "enabled", pageSettings);
				if (jsonObject.has("profile_pic") && jsonObject.has("dispname")) {
					String profileImage = jsonObject
							.getString("profile_pic");
					AppPref.updatePref(context,
							"profile_pic", profileImage);
					String dispname = jsonObject.getString("dispname");
					// An empty dispname leaves patientName unchanged, although the picture is
					// still replaced.
					if (!dispname.equalsIgnoreCase("")) {
						AppPref.updatePref(context,
								"patientName", dispname);
					}
				}
				
				int rowCount = 0;
				DbManager mDBMgr = DbManager.getInstance(context);
				mDBMgr.logoff();

				Iterator<?> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					mDBMgr.login(key, jsonObject.getString(key));
					rowCount++;
				}
				return true;
			} else {
				CommonActivity.sessionid_expired = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Replaces the About Us sections with a first row, id 0, titled "About " plus
	 * Util.getAppTitle. For an app title "X" that row reads "About X". Each about_sections entry
	 * follows, and the method returns true.
	 */
	public static boolean parseAboutUsResponse(Context context,String jsonString) {
		try{
			JSONArray jsarray = new JSONArray(jsonString);
			JSONObject jsObject = jsarray.getJSONObject(0);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("about_sections")){
					
					JSONArray resObj = new JSONArray(jsObject.getString("about_sections"));
					DbManager mDbMgr = DbManager.getInstance(context);
					mDbMgr.clearAboutUsList();
					mDbMgr.saveAboutUsList(0, "About " + Util.getAppTitle(context), "", "");
					for(int i=0; i<resObj.length(); i++){
						JSONObject itemObj = resObj.getJSONObject(i);
						int recno = itemObj.getInt("recno");
						String title =itemObj.getString("title");
						String summary =itemObj.getString("desc");
						String img =itemObj.getString("imgsrc");
						
						
						mDbMgr.saveAboutUsList(recno, title, summary, img);
						
					}
					return true;
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true only for result "true" with cpstatus 1. A cpstatus of 0, any other status,
	 * another result or a parse error returns false.
	 */
	public static boolean parseNewPasswordSetResponse(Context context, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String resultStr = jsonObject.getString("result");
			if (resultStr.equalsIgnoreCase("true")) {
				int status = jsonObject.getInt("cpstatus");
				if(status == 1) {
					return true;
				}
				else if(status == 0) {
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns a TermsCondition holding tc, privacy and disc when result is "true", and null
	 * otherwise. The object is assigned before its fields are read, so a missing tc, privacy or
	 * disc returns it with only the earlier fields set.
	 */
	public static TermsCondition parseTermsConditionResponse(Context context, String jsonString) {
		TermsCondition termsCondition=null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String resultStr = jsonObject.getString("result");
			if (resultStr.equalsIgnoreCase("true")) {
				 termsCondition=new TermsCondition();
				 termsCondition.setTermsContent(jsonObject.getString("tc"));
				 termsCondition.setPrivacyContent(jsonObject.getString("privacy"));
				 termsCondition.setDisclaimerContent(jsonObject.getString("disc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return termsCondition;
	}

	/**
	 * Returns true only for result "true" with astatus 1. Every other status, result or parse
	 * error returns false.
	 */
	public static boolean parseTermsAgreedResponse(Context context, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String resultStr = jsonObject.getString("result");
			if (resultStr.equalsIgnoreCase("true")) {
				int status = jsonObject.getInt("astatus");
				if(status == 1) {
					return true;
				}
				else if(status == 0) {
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * econdates is an array of arrays of numeric timestamps. Each inner value is formatted by
	 * Util.usingDateFormatter and appended in order, flattening the groups, so [[t1,t2],[t3]]
	 * yields three strings. Returns null when unauthorized (setting the session flag) or when
	 * econdates is missing. A failure partway returns the dates formatted so far.
	 */
	public static ArrayList<String> parseEconsultDateResponse(Context context, String jsonString) {
		ArrayList<String> date = null;
		try {

			JSONObject jsObject = new JSONObject(jsonString);


			String result = null, authorize = null;
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if(!"true".equalsIgnoreCase(result) && !"true".equalsIgnoreCase(authorize)){
				CommonActivity.sessionid_expired=true;
				return null;
			}


			if (jsObject.has("econdates")) {
				date = new ArrayList<String>();
				JSONArray jsArray = new JSONArray(jsObject.getString("econdates"));

				for (int i = 0; i < jsArray.length(); i++) {
					// Each outer element is read as text and parsed again, so it may be a nested
					// array or a string holding one.
					JSONArray dateArray=new JSONArray(jsArray.getString(i));
					for(int j=0;j<dateArray.length();j++){
						long timeStamp = dateArray.getLong(j);
						date.add(Util.usingDateFormatter(timeStamp));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	
	
	
	/**
	 * Returns the "slots" entries as strings in reply order. Returns null when unauthorized
	 * (setting the session flag), when slots is missing, or when the body fails to parse. A
	 * failure mid-array returns the entries collected so far.
	 */
	public static ArrayList<String> parseEconsultTimeResponse(Context context, String jsonString) {
		ArrayList<String> time=null;
		try {
			
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null, authorize = null;
			if (jsObject.has("result"))
				result = jsObject.getString("result");

			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if (!"true".equalsIgnoreCase(result) && !"true".equalsIgnoreCase(authorize)){
				CommonActivity.sessionid_expired=true;
				return null;
			}
			
            if (jsObject.has("slots")) {
            	time=new ArrayList<String>();
				JSONArray timeArray=new JSONArray(jsObject.getString("slots"));
				for(int i=0;i<timeArray.length();i++){
					 String timeStamp = timeArray.getString(i);
					 time.add(timeStamp);
				}
            }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return time;
	}

	/**
	 * Uses only the first element of "data": its price and perform_procedure_id are copied onto
	 * one model per apt_time in its time_slot array. Returns null when data is absent or empty. It
	 * returns an empty list when that first element has no time_slot or an empty one.
	 */
	public static ArrayList<QikwellTimeslotModel> parseQikwellTimeslot(Context context, String jsonString) {
		Log.d(TAG, "parseQikwellTimeslot =" + jsonString);
		ArrayList<QikwellTimeslotModel> locaArrayList = null;
		try {

			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = null;
			if (jsonObject.has("data"))
				jsonArray = jsonObject.getJSONArray("data");
			// The single & evaluates length() even when jsonArray is null. The resulting
			// NullPointerException is caught, which gives the same null result as an empty array.
			if (jsonArray != null & jsonArray.length() > 0) {
				System.out.println("Size is greater----" + jsonArray.length());
				JSONObject jsonObject2 = jsonArray.getJSONObject(0);
				String price_str = null,perform_procedure_id=null;
				if (jsonObject2.has("price"))
					price_str = jsonObject2.getString("price");
				if (jsonObject2.has("perform_procedure_id"))
					perform_procedure_id = jsonObject2.getString("perform_procedure_id");

				JSONArray jsonArray2 = null;
				if (jsonObject2.has("time_slot"))
				jsonArray2 = jsonObject2.getJSONArray("time_slot");
				locaArrayList = new ArrayList<QikwellTimeslotModel>();
				// locaArrayList already exists here, so a missing time_slot throws in this check
				// and the caught exception leaves an empty list to return.
				if (jsonArray2 != null & jsonArray2.length() > 0) {

					for (int j = 0; j < jsonArray2.length(); j++) {
						String apt_time = jsonArray2.getJSONObject(j).getString("apt_time");
						QikwellTimeslotModel qikwellTimeslotModel = new QikwellTimeslotModel();
						qikwellTimeslotModel.setApt_time(apt_time);
						qikwellTimeslotModel.setPrice(price_str);
						qikwellTimeslotModel.setPerform_procedure_id(perform_procedure_id);
						locaArrayList.add(qikwellTimeslotModel);

					}
				}
			}
			Log.d(TAG, "parseQikwellTimeslot =" + locaArrayList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return locaArrayList;
	}
	

	/**
	 * Expects a bare JSON array with no authorization fields and maps each element's locationname
	 * and recno to a LocModel. Returns null only when the body is not an array. A bad element
	 * returns the models built before it.
	 */
	public static ArrayList<LocModel> parseEconsultLocatoins(Context context, String jsonString) {
		Log.d(TAG, "parseEconsultLocatoins =" + jsonString);
		ArrayList<LocModel> locaArrayList = null;
		try {


			JSONArray jsonArray = new JSONArray(jsonString);
			Log.d(TAG, "insdie araray =" + jsonArray);
			locaArrayList = new ArrayList<LocModel>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String locName = jsonArray.getJSONObject(i).getString("locationname");
				String locId = jsonArray.getJSONObject(i).getString("recno");
				System.out.println("locName===" + locName);
				LocModel locModel = new LocModel();
				locModel.setLocationname(locName);
				locModel.setRecno(locId);
				locaArrayList.add(locModel);

			}
			Log.d(TAG, "after =" + locaArrayList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return locaArrayList;
	}

	/**
	 * For a valid reply, maps each "spec" entry's deptname and recno into a model. Without spec,
	 * jsonArray stays null and the loop's length() call throws after the list was created, so an
	 * empty list is returned. An unauthorized reply sets the session flag and returns null.
	 */
	public static ArrayList<QikwellSpecialityModel> parseQikwellSpeciality(Context context, String jsonString) {
		Log.d(TAG, "parseQikwellSpeciality =" + jsonString);
		ArrayList<QikwellSpecialityModel> qikList = null;
		try {


			JSONObject jsObject = null;
			JSONArray jsonArray = null;
			String result = null, authorize = null;
			jsObject = new JSONObject(jsonString);
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsObject.has("spec"))
					jsonArray = jsObject.getJSONArray("spec");

				Log.d(TAG, "insdie araray =" + jsonArray);
				qikList = new ArrayList<QikwellSpecialityModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					String dName = jsonArray.getJSONObject(i).getString("deptname");
					String dId = jsonArray.getJSONObject(i).getString("recno");
					QikwellSpecialityModel qModel = new QikwellSpecialityModel();
					qModel.setDeptname(dName);
					qModel.setRecno(dId);
					qikList.add(qModel);

				}
			} else {
				CommonActivity.sessionid_expired = true;
				return null;
			}

			Log.d(TAG, "after =" + qikList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return qikList;
	}

	/**
	 * Only "result" equal to "true" lets the list be built, and the session-expired flag is set
	 * only when authorized is present and not "true". A reply without result throws
	 * NullPointerException at that check, which is caught and yields null. A missing docspec
	 * returns an empty list, as in the speciality parser.
	 */
	public static ArrayList<QikwellDoctorsModel> parseQikwellDoctrs(Context context, String jsonString) {
		Log.d(TAG, "parseQikwellDoctrs =" + jsonString);
		ArrayList<QikwellDoctorsModel> qikList = null;
		try {


			JSONObject jsObject = null;
			JSONArray jsonArray = null;
			String result = null, authorize = null;
			jsObject = new JSONObject(jsonString);
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if (result.equalsIgnoreCase("true")) {
				if (jsObject.has("docspec"))
					jsonArray = jsObject.getJSONArray("docspec");

				Log.d(TAG, "insdie araray =" + jsonArray);
				qikList = new ArrayList<QikwellDoctorsModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					String dName = jsonArray.getJSONObject(i).getString("dispname");
					String dId = jsonArray.getJSONObject(i).getString("recno");
					String specname = jsonArray.getJSONObject(i).getString("specname");
					String profilepic = jsonArray.getJSONObject(i).getString("profilepic");
					QikwellDoctorsModel qModel = new QikwellDoctorsModel();
					qModel.setSpecname(specname);
					qModel.setProfilepic(profilepic);
					qModel.setDispname(dName);
					qModel.setRecno(dId);
					qikList.add(qModel);

				}
			} else {
				if ((authorize != null) && !authorize.equalsIgnoreCase("true")) {
					CommonActivity.sessionid_expired = true;
				}
				return null;
			}

			Log.d(TAG, "after =" + qikList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return qikList;
	}


	/**
	 * Returns 1 when ebooked is "1", -1 when ebooked is "0" and credits is "0", and 0 otherwise.
	 * credits is required whenever ebooked is present, and its absence throws and gives 0. For
	 * example, ebooked "0" with credits "2" returns 0.
	 */
	public static int parseBookEconsultResponse(Context context,String jsonString){
		try{
			JSONObject jsObject=new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("ebooked")){
				    String booked = jsObject.getString("ebooked");
					String credits = jsObject.getString("credits");
				    if(booked != null && booked.equalsIgnoreCase(String.valueOf(1))){
				    	return  1;
				    }else if(booked.equalsIgnoreCase(String.valueOf(0)) && credits.equalsIgnoreCase(String.valueOf(0))){
						return  -1;
					}
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return 0;
	}


	/**
	 * Returns true only when a valid reply has symptoms equal to 1. An unauthorized reply sets the
	 * session flag and returns false.
	 */
	public static boolean parseEconSymptoms_CloseResponse(String jsonString,Context context){
		try{
			JSONObject jsObject=new JSONObject(jsonString);
			String result = null,authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
		
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("symptoms")){
					int sym = jsObject.getInt("symptoms");
					if(sym == 1){
						return true;
					}
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
			
	
	
	/**
	 * Returns null when the reply is unauthorized (setting the session flag), when ecrequest is
	 * missing, or when the body fails to parse. Otherwise it returns one
	 * EconsultRequestListResponse per group of entries, which is empty for an empty array.
	 */
	public static ArrayList<EconsultRequestListResponse> parseEconSendRequestResponse(String jsonString,Context context){
		ArrayList<EconsultRequestListResponse> responselist = null;
		try{
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if(!"true".equalsIgnoreCase(result) && !"true".equalsIgnoreCase(authorize)) {
				CommonActivity.sessionid_expired=true;
				return null;
			}

			if (jsObject.has("ecrequest")) {
				responselist = new ArrayList<>();
				JSONArray listArray = new JSONArray(jsObject.getString("ecrequest"));
				// entries come in groups of three
				for (int i = 0; i + 2 < listArray.length(); i += 3) {
					EconsultRequestListResponse response = new EconsultRequestListResponse();
					// Elements are passed to setRequest as i, i+2, i+1, so the second and third of
					// each group swap places. For [a,b,c,d,e,f] two responses are built, from
					// (a,c,b) and (d,f,e). A trailing group of one or two elements is skipped by
					// the i + 2 bound.
					response.setRequest(listArray.getString(i), listArray.getString(i + 2), listArray.getString(i + 1));
					responselist.add(response);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return responselist;
	}
			
	/**
	 * Returns true only when a valid reply has addreq equal to 1. An unauthorized reply sets the
	 * session flag and returns false.
	 */
	public static boolean parseEconAddRequestResponse(String jsonString,Context context){
		try{
			JSONObject jsObject=new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("addreq")){
					int req = jsObject.getInt("addreq");
					if(req == 1){
						return true;
					}
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
			
	/**
	 * Returns null for an unauthorized reply (also setting the session flag) or a parse failure,
	 * and an empty list when efiles is absent. Otherwise it returns a one-element list whose
	 * single object holds the content_images paths of efiles as patient uploads and of dfiles as
	 * doctor uploads.
	 */
	public static ArrayList<EconsultFileListResponse> parseEconGetFilesResponse(String jsonString,Context context){
		Log.d(TAG, "Econ get files Request =" + jsonString);
		try{
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			ArrayList<EconsultFileListResponse> responselist = null;

			if(!"true".equalsIgnoreCase(result) && !"true".equalsIgnoreCase(authorize)) {
				CommonActivity.sessionid_expired=true;
				return responselist;
			}

			responselist = new ArrayList<>();

			if (!jsObject.has("efiles") || !jsObject.has("efiles"))
				return responselist;

			EconsultFileListResponse fileResponse = new EconsultFileListResponse();

			ArrayList<String> patFiles = new ArrayList<>();
			JSONArray patListArray = new JSONArray(jsObject.getString("efiles"));
			for (int i = 0; i < patListArray.length(); i++) {
				patFiles.add(patListArray.getJSONObject(i).getString("content_images"));
			}
			fileResponse.setPatientUpload(patFiles);

			ArrayList<String> DocFiles = new ArrayList<>();
			// dfiles is required once efiles exists. Without it the method throws here and returns
			// null, not a partial list.
			JSONArray docListArray = new JSONArray(jsObject.getString("dfiles"));
			for (int i = 0; i < docListArray.length(); i++) {
				DocFiles.add(docListArray.getJSONObject(i).getString("content_images"));
			}
			fileResponse.setDoctorUpload(DocFiles);

			responselist.add(fileResponse);

			return responselist;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the etoken string of a valid reply. It returns null when etoken is missing, the
	 * reply is unauthorized (which sets the session flag), or parsing fails.
	 */
	public static String parseVideoChatTokenResponse(String jsonString,Context context){
		try{
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("etoken")){
					return jsObject.getString("etoken");
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Returns the econaddfilestatus integer of a valid reply unchanged, and 0 when it is missing,
	 * unauthorized or unparsable.
	 */
	public static int parseEconAddReports(String response) {
		try {
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			int fileupload = 0;
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsObject.has("econaddfilestatus")) {
					fileupload = jsObject.getInt("econaddfilestatus");
					return fileupload;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the "template" entries as CarePlanSearchResponse objects built from recno and
	 * carename. Returns null when template is absent, when the reply is unauthorized, or on a
	 * parse error. In the same pass it stores the optional cost, acost, citrus_env and
	 * cp_auto_camp_count values, even when no template is present.
	 */
	public static ArrayList<CarePlanSearchResponse> parseCarePlanSearch(Context context, String response){
		try{
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			ArrayList<CarePlanSearchResponse> carePlanList=null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if(!"true".equalsIgnoreCase(result) && !"true".equalsIgnoreCase(authorize)){
				CommonActivity.sessionid_expired=true;
				return null;
			}
			if(jsObject.has("template")) {
				 JSONArray carePLanArray = jsObject.getJSONArray("template");
				 carePlanList=new ArrayList<CarePlanSearchResponse>();
				for(int i=0;i<carePLanArray.length();i++){
					JSONObject itemObj=carePLanArray.getJSONObject(i);
					String name=itemObj.getString("carename");
					String recno=itemObj.getString("recno");
					carePlanList.add(new CarePlanSearchResponse(recno, name));
				}
			}
			// These preference updates run after the template loop, so a malformed template entry
			// returns null without touching them. A cost or acost that is not an integer is stored
			// as 0 instead of failing the call.
			if(jsObject.has("cost")) {
				try {
				int careplanPrizing =jsObject.getInt("cost");
				AppPref.updatePref(context, "cost", careplanPrizing);
				}catch(Exception e) {
					AppPref.updatePref(context, "cost", 0);
				}
			}

			if(jsObject.has("acost")) {
				try {
					int actualcareplanPrizing =jsObject.getInt("acost");
					AppPref.updatePref(context, "acost", actualcareplanPrizing);
				}catch(Exception e) {
					AppPref.updatePref(context, "acost", 0);
				}
			}

			if(jsObject.has("citrus_env")) {
				String citrusEnv = jsObject.getString("citrus_env");
				System.out.println("ENV-----------------"+citrusEnv);
				AppPref.updatePref(context, "citrus_env", citrusEnv);
			}
			if(jsObject.has("cp_auto_camp_count")) {
				int cp_auto_camp_count = jsObject.getInt("cp_auto_camp_count");
				AppPref.updatePref(context, "cp_auto_camp_count", cp_auto_camp_count);
			}
			return carePlanList;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the integer status of a valid reply. Failure also returns 0, so a status of 0 cannot
	 * be told apart from a missing field, an unauthorized reply or a parse error.
	 */
	public static int parseGetCarePlan(Context context,String jsonString){
		try{
			JSONObject jsObject=new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("status")){
				    int status = jsObject.getInt("status");
				    return status;
				   
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return 0;
	}
	/**
	 * Returns the integer removed value of a valid reply, and 0 when it is missing, unauthorized
	 * or unparsable.
	 */
	public static int parseUnsubscribeCarePlan(Context context,String jsonString){
		try{
			JSONObject jsObject=new JSONObject(jsonString);
			String result = null, authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			
			if("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)){
				if(jsObject.has("removed")){
				    int removed = jsObject.getInt("removed");
				    return removed;
				   
				}
			}else{
				CommonActivity.sessionid_expired=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Builds one PostOpCareSubHtmlBusiness from the "tabdetails" array. Every entry is read, but
	 * only the last one's content and title are kept, and an empty array gives an object with both
	 * fields null. Content is mobilecontent unless that is blank, otherwise webcontent. Returns
	 * null when tabdetails is missing, the reply is unauthorized, or parsing fails.
	 */
	public static PostOpCareSubHtmlBusiness parsePostOpSubHtmlResponse(Context context, String response, Handler mHandler) {
		try {
			PostOpCareSubHtmlBusiness careSubBusiness = null;
			JSONObject jsObject = new JSONObject(response);
			String result = null, authorize = null;
			if (jsObject.has("result"))
				result = jsObject.getString("result");
			if (jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");

			if ("true".equalsIgnoreCase(result) || "true".equalsIgnoreCase(authorize)) {
				if (jsObject.has("tabdetails")) {
					JSONArray resObj = new JSONArray(jsObject.getString("tabdetails"));
					careSubBusiness=new PostOpCareSubHtmlBusiness();
					String webContent = null;
					String title = null;
					for (int i = 0; i < resObj.length(); i++) {
						JSONObject itemObj = resObj.getJSONObject(i);
						String mobContent = itemObj.getString("mobilecontent");
						if (mobContent != null	&& !mobContent.trim().equalsIgnoreCase("")) {
							webContent = mobContent;
						} else {
							webContent = itemObj.getString("webcontent");
						}

						title = itemObj.getString("title");

					}
					careSubBusiness.setWebContent(webContent);
					careSubBusiness.setTitle(title);
					return careSubBusiness;
				}
			} else {
				CommonActivity.sessionid_expired = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns "<recno>***<discount>" from the first campaign entry when chkredeem is 1; recno "12"
	 * with discount "10" gives "12***10". Any other chkredeem returns "0". An unauthorized reply
	 * (which sets the session flag), a missing chkredeem or a JSONException returns "".
	 */
	public static String parsePromoCodeResponse(Context context, String jsonString){
		try{
			JSONObject jsObject = new JSONObject(jsonString);
			String result = null , authorize = null;
			if(jsObject.has("result"))
				result = jsObject.getString("result");
			if(jsObject.has("authorized"))
				authorize = jsObject.getString("authorized");
			if(!"true".equalsIgnoreCase(result) && !"true".equalsIgnoreCase(authorize) ){
				CommonActivity.sessionid_expired=true;
				return "";
			}

			if(jsObject.has("chkredeem")){
				int chkredeem = jsObject.getInt("chkredeem") ;
				if(chkredeem != 1){
					return "0";
				}else{
					// An empty or missing campaign array throws JSONException here, so a
					// redeemable code with no campaign entry returns "".
					JSONArray campaign  = jsObject.getJSONArray("campaign");
					JSONObject itemObj = campaign.getJSONObject(0);
					String promoId = itemObj.getString("recno");
					String promoDiscount = itemObj.getString("discount");
					return promoId + "***" + promoDiscount;					
				}
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}
}
