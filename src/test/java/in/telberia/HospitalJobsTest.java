/*
 * Robolectric tests drive the hospital screens reached from the dashboard, using the login, open,
 * follow, click, clickRow, settle, dialogText, server, context and MOBILE members inherited from
 * AppTestBase. A test opens a screen, clicks its views, and then either reads the intent queued by
 * the click or calls follow to continue on the screen that was started. After clicks whose results
 * depend on loading, settle is called before any check. The checks cover intent extras, view
 * texts, the data last loaded into a WebView, image files in the app's private files directory,
 * and records kept in the server object's lists. The private helpers at the end read row text,
 * TextView text and WebView data, and fetch the last record of a server list.
 */
package in.telberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The hospital information jobs from the dashboard: services menu, about us, locations with their
 * doctors and offers, hospital info, feedback, call back and connect.
 */
public class HospitalJobsTest extends AppTestBase {

	// ---- the jobs ----

	@Test
	public void servicesMenuOpensItsEntries() throws Exception {
		// servicesMenu logs in first, so every entry below is clicked as a logged-in patient.
		HospitalServiceActivity menu = servicesMenu();
		click(menu.findViewById(R.id.lay_feedback));
		// getNextStartedActivity removes the intent it returns, so each later call reads the
		// intent started by the next click. The default of 0 for "type" means a missing extra
		// fails the assertion instead of matching.
		Intent feedback = shadowOf(menu).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		// Feedback and enquiry both open FeedbackActivity, told apart only by type 1 and type 2.
		assertEquals(1, feedback.getIntExtra("type", 0));
		click(menu.findViewById(R.id.lay_enquiry));
		assertEquals(2, shadowOf(menu).getNextStartedActivity().getIntExtra("type", 0));

		// Unlike the feedback and enquiry clicks, the doctor search and about-us clicks are
		// followed by settle before their intent is read.
		click(menu.findViewById(R.id.lay_dr_search));
		settle();
		Intent locations = shadowOf(menu).getNextStartedActivity();
		assertEquals(HospitalListActivity.class.getName(), locations.getComponent().getClassName());
		// Doctor search and services both open HospitalListActivity, with type 2 and type 4
		// respectively.
		assertEquals(2, locations.getIntExtra("type", 0));
		click(menu.findViewById(R.id.lay_service));
		assertEquals(4, shadowOf(menu).getNextStartedActivity().getIntExtra("type", 0));

		click(menu.findViewById(R.id.lay_aboutus));
		settle();
		assertEquals(AboutUsListActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutUsShowsPagesAndTheHospital() throws Exception {
		HospitalServiceActivity menu = servicesMenu();
		click(menu.findViewById(R.id.lay_aboutus));
		settle();
		Activity about = follow(menu);
		ListView pages = about.findViewById(R.id_hinfo.lst);
		// The about-us list has three rows: row 0 leads to the hospital page further down, and row
		// 1 leads to the Our History page.
		assertEquals(3, pages.getCount());
		assertEquals("Our History", rowText(pages, 1, R.id.item_name));

		clickRow(pages, 1);
		Activity page = follow(about);
		assertEquals("Our History", text(page, R.id.txt_service_title));
		assertTrue(webText(page, R.id.description_view).contains("opened in 1998"));
		// getFileStreamPath points into the app's private files directory, and length() returns 0
		// for a file that does not exist, so this fails unless the image was written.
		assertTrue("the page's image is downloaded", context.getFileStreamPath("history.png").length() > 0);
		// The image progress indicator must be hidden once the page has finished loading.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.prg_img).getVisibility());

		clickRow(pages, 0);
		settle();
		Activity hospital = follow(about);
		assertTrue(webText(hospital, R.id.description_view).contains("250-bed"));
		// On the hospital page, contact us fills a second list, R.id_hospital.lst, with the
		// hospital's locations.
		click(hospital.findViewById(R.id.lay_contactus));
		settle();
		ListView locations = hospital.findViewById(R.id_hospital.lst);
		assertEquals(2, locations.getCount());
		clickRow(locations, 1);
		Activity location = follow(hospital);
		assertEquals("Telberia Care Clinic, Jayanagar", text(location, R.id.txt_service_title));
		assertTrue(webText(location, R.id.description_view).contains("Jayanagar 4th Block"));
		settle();
		assertTrue("the location's image is downloaded", context.getFileStreamPath("location2.png").length() > 0);
		click(location.findViewById(R.id.img_map));
		Intent map = shadowOf(location).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map button starts an ACTION_VIEW intent whose data ends with the destination
		// coordinates of the second location.
		assertTrue(map.getDataString().endsWith("daddr=12.9250,77.5938"));
		click(location.findViewById(R.id.img_call));
		// The call button dials the location's own number through a tel: URI.
		assertEquals("tel:0401234568", shadowOf(location).getNextStartedActivity().getDataString());
	}

	@Test
	public void locationDoctorsOpenTheirDescriptionAndBooking() throws Exception {
		HospitalServiceActivity menu = servicesMenu();
		click(menu.findViewById(R.id.lay_dr_search));
		settle();
		Activity locations = follow(menu);
		ListView list = locations.findViewById(R.id.lst);
		assertEquals(2, list.getCount());
		assertEquals("Telberia Care Hospital, Indiranagar", rowText(list, 0, R.id_hinfo.item_name));

		clickRow(list, 0);
		settle();
		Activity doctors = follow(locations);
		// Clicking row 0 passes "1", the first location's id, as the cust_id string extra.
		assertEquals("1", doctors.getIntent().getStringExtra("cust_id"));
		ListView docs = doctors.findViewById(R.id.lstService);
		assertEquals(2, docs.getCount());
		assertEquals("Dr. Meera Nair", rowText(docs, 0, R.id.item_title));
		assertEquals("Cardiology", rowText(docs, 0, R.id.item_section));

		clickRow(docs, 1);
		Activity doctor = follow(doctors);
		assertEquals("Dr. Arjun Menon", text(doctor, R.id.txt_service_title));
		assertEquals("MBBS, MD (Paediatrics)", text(doctor, R.id.txt_qual_title));
		assertTrue(webText(doctor, R.id.description_view).contains("runs the child wellness clinic"));
		settle();
		assertTrue("the photo is downloaded", context.getFileStreamPath("doctor12.png").length() > 0);
		// Both booking buttons are shown for this doctor.
		assertEquals(View.VISIBLE, doctor.findViewById(R.id.tv_book_apt).getVisibility());
		assertEquals(View.VISIBLE, doctor.findViewById(R.id.tv_book_econ).getVisibility());

		click(doctor.findViewById(R.id.tv_book_econ));
		Activity econsult = follow(doctor);
		assertTrue(econsult instanceof EconsultBookActivityNew);
		// The e-consult screen arrives with the speciality and doctor spinners already set to
		// those of the doctor page it came from.
		assertEquals("Paediatrics", econsult.<Spinner>findViewById(R.id.spn_speciality).getSelectedItem());
		assertEquals("Dr. Arjun Menon", econsult.<Spinner>findViewById(R.id.spn_doctor).getSelectedItem());
		// The first click on the booking button opens the profile screen, and the next click on
		// the same button opens the booking web view.
		click(doctor.findViewById(R.id.tv_book_apt));
		settle();
		assertEquals("without a known e-mail the profile opens first", EditProfileActivity.class.getName(),
				shadowOf(doctor).getNextStartedActivity().getComponent().getClassName());
		click(doctor.findViewById(R.id.tv_book_apt));
		assertEquals(BookAppointmentWebView.class.getName(),
				shadowOf(doctor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void locationOffersOpenTheirDescription() throws Exception {
		HospitalServiceActivity menu = servicesMenu();
		click(menu.findViewById(R.id.lay_service));
		settle();
		Activity locations = follow(menu);
		clickRow(locations.<ListView>findViewById(R.id.lst), 1);
		settle();
		Activity offers = follow(locations);
		ListView list = offers.findViewById(R.id.lstService);
		// The second location has exactly one offer.
		assertEquals(1, list.getCount());
		assertEquals("Senior Citizen Package", rowText(list, 0, R.id.item_title));

		clickRow(list, 0);
		settle();
		Activity offer = follow(offers);
		// sub_title holds the offer's category, and txt_service_title holds its name.
		assertEquals("Health Packages", text(offer, R.id.sub_title));
		assertEquals("Senior Citizen Package", text(offer, R.id.txt_service_title));
		assertTrue(webText(offer, R.id.description_view).contains("over 60"));
		assertTrue("the offer's image is downloaded", context.getFileStreamPath("offer23.png").length() > 0);
	}

	@Test
	public void hospitalInfoShowsServicesSpecialitiesAndContact() throws Exception {
		login();
		// The info screen is opened directly with a null intent after logging in, without passing
		// through the dashboard.
		Activity info = open(HospitalInfoActivity.class, null);
		ListView items = info.findViewById(R.id_hinfo.lst);

		clickRow(items, 0);
		settle();
		Activity services = follow(info);
		// Row 0 opens the services page with infoid 1, and the page content is read from the
		// R.id_hservice.content WebView.
		assertEquals(1, services.getIntent().getIntExtra("infoid", 0));
		assertTrue(webText(services, R.id_hservice.content).contains("Pharmacy"));

		// Row 2 is Contact Us, and it is shown in the same kind of content WebView as the services
		// page.
		assertEquals("Contact Us", rowText(items, 2, R.id_hinfo.item_name));
		clickRow(items, 2);
		settle();
		Activity contact = follow(info);
		assertTrue(webText(contact, R.id_hservice.content).contains("care@telberia.example"));

		clickRow(items, 1);
		settle();
		Activity specialities = follow(info);
		ListView list = specialities.findViewById(R.id_hspeciality.lstSpeciality);
		assertEquals("the hospital's three specialities", 3, list.getCount());
		assertEquals("Paediatrics", rowText(list, 1, R.id.item_title));
		clickRow(list, 1);
		Activity speciality = follow(specialities);
		assertEquals("Paediatrics", text(speciality, R.id.sub_title));
		// The speciality detail screen shows its name as the sub title and its text in a separate
		// description WebView.
		assertTrue(webText(speciality, R.id_hspec_detail.description_webview).contains("vaccination clinics"));
	}

	@Test
	public void feedbackIsSentWithAPickedFile() throws Exception {
		// A small file is written to external storage so the file picker can list it. mkdirs
		// creates the storage directory in case it does not exist yet.
		File report = new File(Environment.getExternalStorageDirectory(), "bill.pdf");
		report.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(report);
		out.write("%PDF-1.4 bill".getBytes("UTF-8"));
		out.close();
		HospitalServiceActivity menu = servicesMenu();
		click(menu.findViewById(R.id.lay_feedback));
		Activity feedback = follow(menu);
		assertEquals("Asha", text(feedback, R.id_feedback.name));
		assertEquals(MOBILE, text(feedback, R.id_feedback.mobile));

		click(feedback.findViewById(R.id_feedback.btn_attachments));
		// The attachment dialog offers an SD card button, which starts the picker for a result.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sdcard_button));
		// peek leaves the intent queued, so follow can still start the picker, and the same intent
		// is passed back below as the request being answered.
		Intent pick = shadowOf(feedback).peekNextStartedActivityForResult().intent;
		Activity picker = follow(feedback);
		ListView files = picker.findViewById(R.id.file_picker_list);
		// Matching on the adapter item instead of a fixed position makes the pick independent of
		// how the picker orders its rows.
		for (int i = 0; i < files.getCount(); i++)
			if ("bill.pdf".equals(files.getAdapter().getItem(i)))
				clickRow(files, i);
		// receiveResult hands the picker's result code and intent to the feedback screen, as
		// though the picker had finished and returned.
		shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// After the result arrives, the attachment field shows the absolute path of the picked
		// file.
		assertEquals(report.getAbsolutePath(), text(feedback, R.id_feedback.edt_attach));

		type(feedback, R.id_feedback.edt_title, "Billing");
		type(feedback, R.id_feedback.edt_complaint, "The bill lists a test twice.");
		click(feedback.findViewById(R.id_feedback.btn_submit));
		settle();
		assertEquals(context.getString(R.string.lbl_feedback_sent), dialogText());
		// The kept record carries patient 101, the title and the complaint. Its file name keys the
		// uploaded bytes in server.files, and those bytes must equal what was written above.
		JSONObject kept = last("feedback");
		assertEquals("101", kept.getString("patid"));
		assertEquals("Billing", kept.getString("subj"));
		assertEquals("The bill lists a test twice.", kept.getString("question"));
		assertEquals("%PDF-1.4 bill", new String(server.files.get(kept.getString("file")), "UTF-8"));
	}

	@Test
	public void callBackIsAskedForAtALocationAndTime() throws Exception {
		ConnectActivity connect = connect();
		click(connect.findViewById(R.id.lay_callback));
		Activity callBack = follow(connect);
		Spinner locations = callBack.findViewById(R.id_callback.spn_location);
		assertEquals(2, locations.getCount());
		// Spinner positions map to one-based ids: selecting location index 1 is sent as locid "2",
		// and time index 1 is sent as tcall "2".
		locations.setSelection(1);
		callBack.<Spinner>findViewById(R.id_callback.spn_pick_time).setSelection(1);
		type(callBack, R.id_callback.edt_complaint, "Results of my scan");
		click(callBack.findViewById(R.id_callback.btn_submit));
		settle();
		String slot = context.getResources().getStringArray(R.array.call_back_schedule)[1];
		// The confirmation joins the sent label, a space and the schedule entry at the selected
		// index 1.
		assertEquals(context.getString(R.string.lbl_callback_sent) + " " + slot, dialogText());
		JSONObject kept = last("callbacks");
		assertEquals("2", kept.getString("locid"));
		assertEquals("2", kept.getString("tcall"));
		assertEquals("Results of my scan", kept.getString("reason"));
		assertEquals(MOBILE, kept.getString("mobile"));
	}

	@Test
	public void connectOpensQuestionsConsultationsAndCredits() throws Exception {
		ConnectActivity connect = connect();
		click(connect.findViewById(R.id.lay_new_que));
		settle();
		assertEquals("no question credits: the front desk is offered",
				context.getString(R.string.no_credits_avail), dialogText());
		// With no credits, the count stored in preferences stays at 0.
		assertEquals(0, AppPref.getPrefInt(context, "availqna_count"));

		click(connect.findViewById(R.id.lay_previous_que));
		settle();
		assertEquals(QAListActivity.class.getName(),
				shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
		click(connect.findViewById(R.id.lay_econ));
		settle();
		Intent consultations = shadowOf(connect).getNextStartedActivity();
		assertEquals(ConsultationPagerActivity.class.getName(), consultations.getComponent().getClassName());
		// Consultations open ConsultationPagerActivity with type 2.
		assertEquals(2, consultations.getIntExtra("type", 0));
	}

	// ---- rules, branches and error paths ----

	@Test
	public void connectSendsAGuestToLogIn() throws Exception {
		// No login is done here, so the connect screen runs as a guest.
		ConnectActivity connect = open(ConnectActivity.class, null);
		int[] entries = { R.id.lay_previous_que, R.id.lay_new_que, R.id.lay_econ };
		for (int i = 0; i < entries.length; i++) {
			click(connect.findViewById(entries[i]));
			Intent login = shadowOf(connect).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// Each entry hands the login screen its own jumpto value: index 0 gives 5 (previous
			// questions), 1 gives 6 (new question) and 2 gives 7 (e-consult).
			assertEquals(5 + i, login.getIntExtra("jumpto", 0));
		}
	}

	@Test
	public void aGuestSeesTheHospitalOfTheValidatedNumber() throws Exception {
		// Instead of a login, only the customer id 2 and customer type 1 are stored, which leaves
		// the user a guest of that hospital.
		AppPref.updatePref(context, "custid", "2");
		AppPref.updatePref(context, "custtype", 1);
		MainActivity main = open(MainActivity.class, null);
		click(main.findViewById(R.id.service_lay));
		Activity menu = follow(main);
		click(menu.findViewById(R.id.lay_dr_search));
		settle();
		// The location list is followed first. The second follow on the menu then returns the
		// doctors list checked below.
		follow(menu);
		settle();
		Activity doctors = follow(menu);
		assertEquals("its only location opens at once", LocationsDoctorListActivity.class, doctors.getClass());
		ListView docs = doctors.findViewById(R.id.lstService);
		assertEquals(1, docs.getCount());
		assertEquals("Dr. Latha Pillai", rowText(docs, 0, R.id.item_title));
		clickRow(docs, 0);
		Activity doctor = follow(doctors);
		click(doctor.findViewById(R.id.tv_book_apt));
		settle();
		// Without an e-mail in the profile, the booking button shows a toast asking for one, and
		// the latest toast is the profile error.
		assertTrue(ShadowToast.showedToast("Please add emailid in your profile"));
		assertEquals("the wait ends", context.getString(R.string.lbl_profile_error), ShadowToast.getTextOfLatestToast());

		Activity feedback = open(FeedbackActivity.class, new Intent(context, FeedbackActivity.class).putExtra("type", 2));
		// Enquiries (type 2) hide the attachment area.
		assertEquals(View.INVISIBLE, feedback.findViewById(R.id.atch_lay).getVisibility());
		type(feedback, R.id_feedback.name, "Priya Shah");
		type(feedback, R.id_feedback.mobile, "9812345678");
		type(feedback, R.id_feedback.edt_title, "Visiting hours");
		type(feedback, R.id_feedback.edt_complaint, "When may visitors come?");
		click(feedback.findViewById(R.id_feedback.btn_submit));
		settle();
		assertEquals(context.getString(R.string.lbl_enquiry_sent), dialogText());
		JSONObject kept = last("feedback");
		// A guest's record carries the customer id, with an empty patient id and an empty file.
		assertEquals("2", kept.getString("custid"));
		assertEquals("", kept.getString("patid"));
		assertEquals("", kept.getString("file"));
	}

	@Test
	public void emptyFieldsAreStoppedByTheScreens() throws Exception {
		login();
		Activity feedback = open(FeedbackActivity.class, null);
		// A name made only of spaces is rejected the same way as an empty one.
		type(feedback, R.id_feedback.name, "  ");
		click(feedback.findViewById(R.id_feedback.btn_submit));
		assertEquals(context.getString(R.string.patient_name), dialogText());
		type(feedback, R.id_feedback.name, "Asha");
		// A five-digit mobile number fails the mobile validation.
		type(feedback, R.id_feedback.mobile, "98765");
		click(feedback.findViewById(R.id_feedback.btn_submit));
		assertEquals(context.getString(R.string.mobile_number_validation), dialogText());
		type(feedback, R.id_feedback.mobile, MOBILE);
		click(feedback.findViewById(R.id_feedback.btn_submit));
		assertEquals(context.getString(R.string.feedback_title), dialogText());
		type(feedback, R.id_feedback.edt_title, "Food");
		click(feedback.findViewById(R.id_feedback.btn_submit));
		assertEquals(context.getString(R.string.feedback_complaint), dialogText());

		Activity callBack = open(CallBackActivity.class, null);
		click(callBack.findViewById(R.id_callback.btn_submit));
		assertEquals(context.getString(R.string.callback_reason_not_empty), dialogText());
		// settle runs after the refused submissions, so the empty lists show that none of them
		// reached the server.
		settle();
		assertEquals(0, server.list("feedback").length());
		assertEquals(0, server.list("callbacks").length());
	}

	@Test
	public void aLocationWithoutDoctorsSaysSo() throws Exception {
		HospitalServiceActivity menu = servicesMenu();
		JSONArray doctors = server.list("doctors");
		// Iterating backwards keeps the indexes that have not yet been visited valid while entries
		// are removed.
		for (int i = doctors.length() - 1; i >= 0; i--)
			if (doctors.getJSONObject(i).getString("location").equals("2"))
				doctors.remove(i);
		click(menu.findViewById(R.id.lay_dr_search));
		settle();
		Activity locations = follow(menu);
		clickRow(locations.<ListView>findViewById(R.id.lst), 1);
		settle();
		assertEquals("No Doctors available in selected location", ShadowToast.getTextOfLatestToast());
		// A null intent means no screen was started for the location without doctors.
		assertNull(shadowOf(locations).getNextStartedActivity());
	}

	@Test
	public void aRefusedSessionLogsInAgain() throws Exception {
		HospitalServiceActivity menu = servicesMenu();
		// Replacing the stored session of patient 101 makes the server refuse the app's next
		// request.
		server.find("patients", "recno", "101").put("sessionid", "ended");
		click(menu.findViewById(R.id.lay_aboutus));
		settle();
		// The expired flag is cleared again once the app has logged in anew.
		assertFalse(CommonActivity.sessionid_expired);
		assertEquals("logged in again, back to the dashboard", MainActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// The session the app now holds must belong to a patient on the server and must differ
		// from the refused one.
		String session = DbManager.getInstance(context).getSessionId();
		assertNotNull(server.find("patients", "sessionid", session));
		assertFalse(session.equals("ended"));
	}

	// ---- helpers ----

	/** Logs in, opens the dashboard and its services item. */
	private HospitalServiceActivity servicesMenu() throws Exception {
		login();
		MainActivity main = open(MainActivity.class, null);
		click(main.findViewById(R.id.service_lay));
		return (HospitalServiceActivity) follow(main);
	}

	/** Logs in, opens the dashboard and its connect item. */
	private ConnectActivity connect() throws Exception {
		login();
		MainActivity main = open(MainActivity.class, null);
		click(main.findViewById(R.id.connect_lay));
		return (ConnectActivity) follow(main);
	}

	private static String rowText(ListView list, int position, int id) {
		// Passing a null convertView makes the adapter build a fresh row view, so any position can
		// be read, even a row that has not been laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String webText(Activity activity, int id) {
		// Only the data of the most recent loadDataWithBaseURL call is returned, so earlier loads
		// into the same WebView are not seen.
		return shadowOf(activity.<WebView>findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	private JSONObject last(String list) throws Exception {
		JSONArray kept = server.list(list);
		// A list that is empty fails here with its name in the message, rather than failing later
		// with an index error.
		assertTrue(list + " kept", kept.length() > 0);
		// The last element is the record that was kept most recently.
		return kept.getJSONObject(kept.length() - 1);
	}
}
