/*
 * Drives the e-consultation screens: booking on EconsultBookActivityNew, reached from the
 * dashboard drawer, and on EconsultBookActivity, reached from the list screen; payment notices;
 * the consultation screen's requests, symptoms, files and video token; and incoming calls through
 * FcmListenerService. Each job first changes the server's JSON records, such as credits, session,
 * schedules or specialities, then drives the screens and checks both their text and the records
 * the app wrote. The choose helper picks spinner items by shown text and also calls the item
 * listener itself. pickFreeDay reads the calendar through CalendarAdapter's static lists.
 * patient(), seeded() and last() fetch the server's live records, so a change made to them is seen
 * by the app and the app's writes are seen by the assertions.
 */
package in.telberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import in.telberia.adapters.CalendarAdapter;
import in.telberia.adapters.NavDrawerListAdapter;
import in.telberia.data.DbManager;
import in.telberia.fragments.EconsultListFragment;
import in.telberia.threads.GetEconsultRequestListThread;
import in.telberia.threads.GetVedeoChatTokenThread;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The e-consultation jobs: booking through the Qikwell screen and through the hospital form, the
 * e-consultation itself (requests, files, symptoms, video token) and the incoming call.
 */
public class EconsultJobsTest extends AppTestBase {

	/** What PaymentGatewayActivity broadcasts when the card service reports the bill paid. */
	private static final String CARD_PAID = "{\"TxId\":\"%s\",\"TxStatus\":\"SUCCESS\",\"amount\":\"500.00\","
			+ "\"authIdCode\":\"A-1\",\"TxMsg\":\"Transaction successful\",\"pgTxnNo\":\"P-9\",\"paymentMode\":\"CREDIT_CARD\"}";

	// ---- the jobs ----

	@Test
	public void qikwellBookingWithACreditStandsInTheEconsultationsTab() throws Exception {
		// The credit is put on the server before qikwellScreen logs in, so this booking is paid by
		// credit and not sent to the card screen.
		patient().put("econsult_credits", 1);
		EconsultBookActivityNew book = qikwellScreen();
		chooseDoctor(book, "Cardiology", "Dr. Meera Nair");
		// pickFreeDay returns the clicked day as dd-MM-yyyy, the form the date field shows.
		String day = pickFreeDay(book);
		Spinner times = book.findViewById(R.id.spn_pick_time);
		assertEquals("10:00", times.getItemAtPosition(0));
		choose(times, "10:30");
		// Rs.500 is the fee; the promo job lowers it and the payment job expects 500 as the
		// amount.
		assertEquals("Rs.500", text(book, R.id.tv_fee));

		click(book.findViewById(R.id.btn_book));
		settle();
		assertEquals(context.getString(R.string.lbl_econsultbook_success), dialogText());
		JSONObject booked = last();
		assertEquals("101", booked.getString("patid"));
		assertEquals("Dr. Meera Nair", booked.getString("dispname"));
		// The screen shows dd-MM-yyyy while the server stores yyyy-MM-dd; characters 6 onward are
		// the year, 3 to 5 the month and 0 to 2 the day, so dd-MM-yyyy becomes yyyy-MM-dd.
		assertEquals(day.substring(6) + "-" + day.substring(3, 5) + "-" + day.substring(0, 2), booked.getString("appdate"));
		assertEquals("10:30:00", booked.getString("apptime"));
		// payoption 1 marks the credit-paid booking, and spending the credit brings the server
		// count from 1 to 0; the card-paid booking in a later job stores 3.
		assertEquals("1", booked.getString("payoption"));
		assertEquals("the credit is spent", 0, patient().getInt("econsult_credits"));

		// Dismissing the success alert opens the consultations pager, where the new booking is the
		// second of two rows and shows Pending.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		Activity tab = follow(book);
		assertTrue(tab instanceof ConsultationPagerActivity);
		ListView list = econsultList(tab);
		assertEquals(2, list.getCount());
		assertEquals("Dr. Meera Nair", rowText(list, 1, R.id.item_doc));
		assertEquals("Status: Pending", rowText(list, 1, R.id.item_status));
	}

	@Test
	public void hospitalFormBookingWithACredit() throws Exception {
		patient().put("econsult_credits", 1);
		Activity list = econsultationList();
		click(list.findViewById(R.id.btn_book));
		settle();
		// The list screen's book button, with a credit available, starts the form screen, which
		// has no location spinner; chooseDoctor skips that spinner for this class.
		Activity book = follow(list);
		assertTrue(book instanceof EconsultBookActivity);
		chooseDoctor(book, "Cardiology", "Dr. Sameer Khan");
		pickFreeDay(book);
		Spinner times = book.findViewById(R.id.spn_pick_time);
		// This doctor's first offered time is 15:00, which differs from the 10:00 on the other
		// screen.
		assertEquals("15:00", times.getItemAtPosition(0));
		choose(times, "15:30");

		click(book.findViewById(R.id.btn_book));
		settle();
		assertEquals(context.getString(R.string.lbl_econsultbook_success), dialogText());
		JSONObject booked = last();
		assertEquals("Dr. Sameer Khan", booked.getString("dispname"));
		assertEquals("Cardiology", booked.getString("deptname"));
		assertEquals("15:30:00", booked.getString("apptime"));
		assertEquals(0, patient().getInt("econsult_credits"));
	}

	@Test
	public void theEconsultationShowsAndKeepsRequestsSymptomsFilesAndToken() throws Exception {
		// A small file is written to external storage before login so that the file picker has it
		// to list.
		File chart = new File(Environment.getExternalStorageDirectory(), "temperature.pdf");
		chart.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(chart);
		out.write("%PDF-1.4 chart".getBytes("UTF-8"));
		out.close();
		login();
		Activity tab = open(ConsultationPagerActivity.class,
				new Intent(context, ConsultationPagerActivity.class).putExtra("type", 2).putExtra("flag", true));
		ListView list = econsultList(tab);
		// The patient has exactly one e-consultation, which the clicked row 0 opens.
		assertEquals("Asha's one e-consultation", 1, list.getCount());
		clickRow(list, 0);
		Activity econsult = follow(tab);
		assertEquals("Dr. Arjun Menon", text(econsult, R.id.epr_tv_doctor));
		assertEquals("Fever for two days", text(econsult, R.id.epr_edt_symptoms));
		assertEquals(2, requestRows(econsult).getChildCount());
		assertEquals("Please upload his temperature chart.", requestText(econsult, 1));
		// The doctor's side already holds a file, while the patient's file list is filled later by
		// the upload.
		assertEquals("advice.png", fileName(econsult, R.id.epr_lay_doc_files));

		type(econsult, R.id.epr_edt_request, "The chart is attached.");
		click(econsult.findViewById(R.id.epr_btn_send));
		settle();
		assertEquals(3, requestRows(econsult).getChildCount());
		assertEquals("The chart is attached.", requestText(econsult, 2));
		// After sending, the new text is the third row, and the input field is emptied.
		assertEquals("", text(econsult, R.id.epr_edt_request));

		type(econsult, R.id.epr_edt_symptoms, "Fever and a dry cough");
		click(econsult.findViewById(R.id.epr_btn_symptoms));
		settle();
		// The saved symptom is read back from the server record, not from the screen.
		assertEquals("Fever and a dry cough", seeded().getString("symptom"));

		click(econsult.findViewById(R.id.epr_btn_add_file));
		// peek keeps the picker's intent so that its result can be delivered to the same request
		// below.
		Intent pick = shadowOf(econsult).peekNextStartedActivityForResult().intent;
		Activity picker = follow(econsult);
		ListView files = picker.findViewById(R.id.file_picker_list);
		for (int i = 0; i < files.getCount(); i++)
			if ("temperature.pdf".equals(files.getAdapter().getItem(i)))
				clickRow(files, i);
		// The picker's result code and intent are handed back to the consultation screen by hand
		// with receiveResult, then settled so the upload finishes.
		shadowOf(econsult).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		assertTrue(fileName(econsult, R.id.epr_lay_pat_files).endsWith("temperature.pdf"));
		// The server stores the upload under a path kept in the record's efiles list, and the
		// stored bytes must match the file written at the start.
		String path = seeded().getJSONArray("efiles").getJSONObject(0).getString("content_images");
		assertEquals("%PDF-1.4 chart", new String(server.files.get(path), "UTF-8"));

		click(econsult.findViewById(R.id.epr_btn_video));
		settle();
		String token = seeded().getString("vsession");
		// The token stored on the record is 32 characters long, and the screen shows it through
		// the epr_video_token format string.
		assertEquals(32, token.length());
		assertEquals(context.getString(R.string.epr_video_token, token), text(econsult, R.id.epr_tv_video));
	}

	@Test
	public void anIncomingCallFetchesTheListAndOpensTheEconsultation() throws Exception {
		login();
		// DbManager holds no row for e-consultation 501 before the message, so the screen can only
		// find it once the list has been fetched.
		assertEquals("not stored yet", 0, DbManager.getInstance(context).getAppointmentItem(501).getCount());
		FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
		service.onMessageReceived(new RemoteMessage.Builder("to").addData("type", "4").addData("key_id", "501")
				.addData("message", "Dr. Arjun Menon is calling").build());
		settle();
		// A type 4 message starts EconsultPostReplyActivity from the application with appid 501,
		// and opening that intent shows the fetched consultation.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EconsultPostReplyActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(501, opened.getIntExtra("appid", 0));
		Activity econsult = open(EconsultPostReplyActivity.class, opened);
		assertEquals("Dr. Arjun Menon", text(econsult, R.id.epr_tv_doctor));
		assertEquals(2, requestRows(econsult).getChildCount());
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void withoutCreditsTheBookingStopsAtPaymentUntilACardPaymentIsMade() throws Exception {
		// No credit is given here, so booking leads to the card screen instead of the server.
		EconsultBookActivityNew book = qikwellScreen();
		chooseDoctor(book, "Cardiology", "Dr. Meera Nair");
		pickFreeDay(book);
		choose(book.<Spinner>findViewById(R.id.spn_pick_time), "11:00");
		click(book.findViewById(R.id.btn_book));
		settle();
		Intent pay = shadowOf(book).getNextStartedActivity();
		assertEquals(PaymentPagerActivity.class.getName(), pay.getComponent().getClassName());
		// The card screen receives the full fee of 500, and the server keeps its two seeded
		// e-consultations.
		assertEquals(500, pay.getIntExtra("amount", 0));
		assertEquals("nothing booked before payment", 2, server.list("econsults").length());

		// the bill that the card page asks for, said paid by the app alone, books nothing
		String txnid = bill("500");
		// A success notice for a bill that the card service never charged is refused with the
		// no-credit alert, and the server list stays at two rows.
		context.sendBroadcast(new Intent(EconsultBookActivityNew.PAYMENT_NOTIFY).putExtra("status", true)
				.putExtra("payment", String.format(CARD_PAID, txnid)));
		settle();
		assertEquals(context.getString(R.string.no_econsultcredits_avail), dialogText());
		assertEquals(2, server.list("econsults").length());
		// the card service's notice makes it paid (only a test pays)
		cardServiceCharged(txnid);
		// The same notice, sent after the charge is recorded, books the e-consultation with
		// payoption 3 at 11:00 and marks the bill used.
		context.sendBroadcast(new Intent(EconsultBookActivityNew.PAYMENT_NOTIFY).putExtra("status", true)
				.putExtra("payment", String.format(CARD_PAID, txnid)));
		settle();
		assertEquals(context.getString(R.string.lbl_econsultbook_success), dialogText());
		assertEquals("3", last().getString("payoption"));
		assertEquals("11:00:00", last().getString("apptime"));
		assertEquals("used", server.find("bills", "txnid", txnid).getString("status"));
	}

	@Test
	public void aPromoCodeLowersTheAmountToPay() throws Exception {
		EconsultBookActivityNew book = qikwellScreen();
		chooseDoctor(book, "Cardiology", "Dr. Meera Nair");
		pickFreeDay(book);
		choose(book.<Spinner>findViewById(R.id.spn_pick_time), "10:00");
		// An unknown code is refused by the server with a toast, and the fee stays at Rs.500.
		type(book, R.id.edt_code, "NOSUCHCODE");
		click(book.findViewById(R.id.btn_apply));
		settle();
		assertEquals(context.getString(R.string.promo_error), ShadowToast.getTextOfLatestToast());
		assertEquals("Rs.500", text(book, R.id.tv_fee));

		type(book, R.id.edt_code, "HEALTH20");
		click(book.findViewById(R.id.btn_apply));
		settle();
		// HEALTH20 lowers 500 to 400, a cut of 100, and the card screen then receives 400.
		assertEquals("Rs.400", text(book, R.id.tv_fee));
		click(book.findViewById(R.id.btn_book));
		settle();
		assertEquals(400, shadowOf(book).getNextStartedActivity().getIntExtra("amount", 0));
	}

	@Test
	public void aTakenTimeIsRefusedAndNoLongerOffered() throws Exception {
		EconsultBookActivityNew book = qikwellScreen();
		chooseDoctor(book, "Cardiology", "Dr. Meera Nair");
		String day = pickFreeDay(book);
		choose(book.<Spinner>findViewById(R.id.spn_pick_time), "17:00");
		// Copies the last record and changes it into another patient's booking with doctor 11,
		// status 2, the chosen day as yyyy-MM-dd and 17:00, so it takes the time the screen has
		// already offered.
		JSONObject other = new JSONObject(last().toString()).put("appid", 900).put("conid", "900").put("patid", "102")
				.put("docid", "11").put("status", "2").put("apptime", "17:00:00")
				.put("appdate", day.substring(6) + "-" + day.substring(3, 5) + "-" + day.substring(0, 2));
		server.list("econsults").put(other);
		click(book.findViewById(R.id.btn_book));
		settle();
		assertEquals(context.getString(R.string.slot_unavailaible), dialogText());
		// Three rows: the two seeded ones and the conflicting copy; the refused booking added
		// none.
		assertEquals(3, server.list("econsults").length());

		// The date field is emptied before the calendar is opened again, and this time 17:00 must
		// be missing from the times offered.
		book.<TextView>findViewById(R.id.tv_date).setText("");
		pickFreeDay(book);
		Spinner times = book.findViewById(R.id.spn_pick_time);
		List<Object> offered = new ArrayList<Object>();
		for (int i = 0; i < times.getCount(); i++)
			offered.add(times.getItemAtPosition(i));
		assertFalse(offered.toString(), offered.contains("17:00"));
	}

	@Test
	public void anIncompleteChoiceIsStoppedByTheScreens() throws Exception {
		EconsultBookActivityNew book = qikwellScreen();
		chooseDoctor(book, "Cardiology", "Dr. Meera Nair");
		click(book.findViewById(R.id.btn_book));
		settle();
		// Booking with a doctor but no day is stopped by the date-mandatory alert.
		assertEquals(context.getString(R.string.date_mandatory), dialogText());
		// a day of the calendar (any doctor's) on which Dr. Sameer Khan (Mon, Wed, Fri) has no time
		choose(book.<Spinner>findViewById(R.id.spn_locations), "Telberia Care Clinic, Jayanagar");
		choose(book.<Spinner>findViewById(R.id.spn_speciality), "Cardiology");
		choose(book.<Spinner>findViewById(R.id.spn_doctor), "Dr. Sameer Khan");
		// Skipping Mondays, Wednesdays and Fridays picks a calendar day with a free time that this
		// doctor does not work, which raises the no-time-slot alert; booking then fails the time
		// check.
		pickFreeDay(book, Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY);
		assertEquals(context.getString(R.string.lbl_no_timeslot), dialogText());
		click(book.findViewById(R.id.btn_book));
		settle();
		assertEquals(context.getString(R.string.lbl_apttime_invalid), dialogText());
		// with no free day at Asha's hospital, another hospital's days are not offered
		for (String docid : new String[] { "11", "12", "14" })
			server.find("econsult_schedules", "docid", docid).put("weekdays", new JSONArray());
		// With the weekdays of doctors 11, 12 and 14 emptied, the date field is cleared and tapped
		// again. The no-slot alert comes straight from the tap, with no settle.
		book.<TextView>findViewById(R.id.tv_date).setText("");
		click(book.findViewById(R.id.tv_date));
		assertEquals(context.getString(R.string.lbl_no_slot), dialogText());

		// On the form screen, with a credit, booking without a day is stopped too; the server
		// keeps two rows and the credit stays at 1.
		patient().put("econsult_credits", 1);
		Activity list = econsultationList();
		click(list.findViewById(R.id.btn_book));
		settle();
		Activity form = follow(list);
		chooseDoctor(form, "Paediatrics", "Dr. Arjun Menon");
		click(form.findViewById(R.id.btn_book));
		settle();
		assertEquals(context.getString(R.string.date_mandatory), dialogText());
		assertEquals("nothing booked", 2, server.list("econsults").length());
		assertEquals(1, patient().getInt("econsult_credits"));
	}

	@Test
	public void emptyRequestsAndSymptomsAreNotSent() throws Exception {
		Activity econsult = seededEconsultation();
		// A request of spaces alone counts as empty, so the text is trimmed before it is checked.
		type(econsult, R.id.epr_edt_request, "   ");
		click(econsult.findViewById(R.id.epr_btn_send));
		settle();
		assertEquals(context.getString(R.string.epr_request_empty), dialogText());
		type(econsult, R.id.epr_edt_symptoms, "");
		click(econsult.findViewById(R.id.epr_btn_symptoms));
		settle();
		assertEquals(context.getString(R.string.epr_symptoms_empty), dialogText());
		// Neither refused action reached the server: the two seeded requests and the seeded
		// symptom are unchanged.
		assertEquals(2, seeded().getJSONArray("requests").length());
		assertEquals("Fever for two days", seeded().getString("symptom"));
	}

	@Test
	public void aRefusedSessionLogsInAgainAndOthersEconsultationsAreRefused() throws Exception {
		Activity econsult = seededEconsultation();
		// The server ends the session after the screen opened, so sending a request starts the
		// dashboard to log in again, and no request is added.
		patient().put("sessionid", "expired");
		type(econsult, R.id.epr_edt_request, "Is the medicine to be taken after food?");
		click(econsult.findViewById(R.id.epr_btn_send));
		settle();
		assertEquals("logged in again", MainActivity.class.getName(),
				shadowOf(econsult).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, seeded().getJSONArray("requests").length());

		final List<Integer> answers = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
		// Both threads ask for e-consultation 502, which belongs to another patient, and each
		// reports its own what code to the handler.
		new GetEconsultRequestListThread(context, handler, "502", 0).start();
		new GetVedeoChatTokenThread(context, handler, "502").start();
		settle();
		// Sorting makes the result independent of which thread ends first. The expected text lists
		// the video fail code first, so it holds only while that constant is the smaller of the
		// two.
		Collections.sort(answers);
		assertEquals("Ravi's e-consultation is not Asha's", "[" + GetVedeoChatTokenThread.VIDEOCHAT_TOKEN_FAIL + ", "
				+ GetEconsultRequestListThread.ECONSULT_REQUEST_LIST_FAIL + "]", answers.toString());
		// vsession stays empty, so no video token was issued for the other patient's
		// e-consultation.
		assertEquals("", server.find("econsults", "conid", "502").getString("vsession"));
	}

	@Test
	public void anIncomingCallForAStoredEconsultationOpensItUnlessItIsOnTop() throws Exception {
		// The list is opened first so that e-consultation 501 is fetched before the call
		// broadcasts arrive.
		econsultationList();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Robolectric.setupService(FcmListenerService.class);
		String[] tops = { MainActivity.class.getName(), EconsultPostReplyActivity.class.getName() };
		for (String top : tops) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(context, top);
			// setTasks sets the task list that ActivityManager reports, so the receiver sees the
			// given activity on top.
			shadowOf(manager).setTasks(Collections.singletonList(task));
			context.sendBroadcast(new Intent("econ_call").putExtra("key_id", "501").putExtra("make_call", 1));
			settle();
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// With the dashboard on top, the call opens e-consultation 501; with the consultation
			// screen on top, nothing is started.
			if (top.equals(tops[0]))
				assertEquals(501, opened.getIntExtra("appid", 0));
			else
				assertNull("the call screen is already on top", opened);
		}
	}

	/** Without specialities the Qikwell screen says so, stays open and stops the booking. */
	@Test
	public void noSpecialityIsStoppedByTheScreen() throws Exception {
		// Removes the entries from the front until the list is empty, which empties the server's
		// list in place before the screen loads it.
		JSONArray specialities = server.list("specialities");
		while (specialities.length() > 0)
			specialities.remove(0);
		EconsultBookActivityNew book = qikwellScreen();
		assertEquals(context.getString(R.string.lbl_speciality_error), dialogText());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		click(book.findViewById(R.id.btn_book));
		settle();
		// With the alert dismissed the screen stays open, and booking is stopped by the speciality
		// check.
		assertEquals(context.getString(R.string.lbl_aptspec_invalid), dialogText());
		assertEquals("nothing booked", 2, server.list("econsults").length());
	}

	// ---- helpers ----

	/** Logs in, opens the dashboard and its drawer's e-consultation item. */
	private EconsultBookActivityNew qikwellScreen() throws Exception {
		login();
		MainActivity main = open(MainActivity.class, null);
		ListView drawer = main.findViewById(R.id.list_slidermenu);
		NavDrawerListAdapter adapter = (NavDrawerListAdapter) drawer.getAdapter();
		// The e-consultation row is found by its action code 4 rather than by a fixed position;
		// fail ends the test, and the return after it is never reached.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getaction(i) == 4) {
				clickDrawerRow(main, i);
				return (EconsultBookActivityNew) follow(main);
			}
		fail("no e-consultation item in the drawer");
		return null;
	}

	/** Logs in and opens the e-consultation list screen as its intent starts it. */
	private Activity econsultationList() throws Exception {
		// Logs in only when DbManager holds no session, so a job that already logged in keeps its
		// session.
		if (DbManager.getInstance(context).getSessionId() == null)
			login();
		return open(AppointmentListActivity.class,
				new Intent(context, AppointmentListActivity.class).putExtra("type", 2).putExtra("flag", true));
	}

	/** The seeded e-consultation, opened from the list screen. */
	private Activity seededEconsultation() throws Exception {
		Activity list = econsultationList();
		// Row 0 is the patient's only e-consultation, 501, the record that seeded() returns.
		clickRow(list.<ListView>findViewById(R.id_aptlst.lst), 0);
		return follow(list);
	}

	/** Chooses the speciality and then the doctor (and first the location on the Qikwell screen). */
	private static void chooseDoctor(Activity book, String speciality, String doctor) {
		// Only EconsultBookActivityNew has a location spinner, so the fixed hospital is chosen
		// there first.
		if (book instanceof EconsultBookActivityNew)
			choose(book.<Spinner>findViewById(R.id.spn_locations), "Telberia Care Hospital, Indiranagar");
		choose(book.<Spinner>findViewById(R.id.spn_speciality), speciality);
		choose(book.<Spinner>findViewById(R.id.spn_doctor), doctor);
	}

	/** Selects the item that shows this text, as a user's pick does, and lets its threads end. */
	private static void choose(Spinner spinner, String item) {
		// Each row view is built fresh and compared by text. setSelection is followed by a direct
		// call to the screen's item listener, and settle lets any thread it starts finish before
		// the method returns.
		for (int i = 0; i < spinner.getCount(); i++) {
			TextView view = (TextView) spinner.getAdapter().getView(i, null, spinner);
			if (view.getText().toString().equals(item)) {
				spinner.setSelection(i);
				if (spinner.getOnItemSelectedListener() != null)
					spinner.getOnItemSelectedListener().onItemSelected(spinner, view, i, spinner.getItemIdAtPosition(i));
				settle();
				return;
			}
		}
		fail("no " + item + " in the spinner");
	}

	/**
	 * Opens the calendar and clicks its first day with a free time (in this or the next month) that
	 * is not on one of the weekdays given.
	 */
	private static String pickFreeDay(Activity book, int... notOn) throws Exception {
		click(book.findViewById(R.id.tv_date));
		settle();
		GridView grid = book.findViewById(R.id.gridview);
		// Checks this month and then the next one. Each cell's day is parsed from
		// CalendarAdapter.dayString as dd-MM-yyyy with Locale.US, and a cell is skipped when its
		// Calendar weekday, such as Calendar.MONDAY, is among those given.
		for (int month = 0; month < 2; month++) {
			for (int i = 0; i < grid.getCount(); i++) {
				String day = CalendarAdapter.dayString.get(i);
				Calendar date = Calendar.getInstance();
				date.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(day));
				boolean skipped = false;
				for (int weekday : notOn)
					skipped |= date.get(Calendar.DAY_OF_WEEK) == weekday;
				// The first cell that has a free slot and is not skipped is clicked; the date
				// field must then show that same day, which is also returned.
				if (CalendarAdapter.isSlotAvailable.get(i) && !skipped) {
					grid.performItemClick(row(grid, i), i, i);
					settle();
					assertEquals(day, ((TextView) book.findViewById(R.id.tv_date)).getText().toString());
					return day;
				}
			}
			// Moves the calendar one month on before the second pass; if neither month has a
			// suitable day, the test fails.
			click(book.findViewById(R.id.next));
		}
		fail("no free day");
		return null;
	}

	/**
	 * Finds the list inside the pager's EconsultListFragment, or fails the test when the pager has
	 * none.
	 */
	private static ListView econsultList(Activity tab) {
		for (Fragment fragment : ((FragmentActivity) tab).getSupportFragmentManager().getFragments())
			if (fragment instanceof EconsultListFragment)
				return fragment.getView().findViewById(R.id_aptlst.lst);
		fail("no e-consultation list");
		return null;
	}

	private static LinearLayout requestRows(Activity econsult) {
		return econsult.findViewById(R.id.epr_lay_requests);
	}

	/**
	 * Each request row is a child of the requests layout, counted from 0 with the oldest first,
	 * and its text sits in epr_row_request.
	 */
	private static String requestText(Activity econsult, int row) {
		return ((TextView) requestRows(econsult).getChildAt(row).findViewById(R.id.epr_row_request)).getText().toString();
	}

	/** The first file name shown in the list of files with this id. */
	private static String fileName(Activity econsult, int id) {
		return ((TextView) econsult.<LinearLayout>findViewById(id).getChildAt(0)).getText().toString();
	}

	/**
	 * Builds the row view for the given position fresh, so rows off the screen can be read too.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns patient 101's live server record, so a put on it changes what the app later
	 * receives.
	 */
	private JSONObject patient() {
		return server.find("patients", "recno", "101");
	}

	/**
	 * The seeded e-consultation 501, read afresh so that assertions see what the app wrote to it.
	 */
	private JSONObject seeded() {
		return server.find("econsults", "conid", "501");
	}

	/**
	 * The newest e-consultation, because new bookings are appended at the end of the server list.
	 */
	private JSONObject last() throws Exception {
		JSONArray all = server.list("econsults");
		return all.getJSONObject(all.length() - 1);
	}
}
