/*
 * Drives the appointment, service-booking and card-payment screens under Robolectric and checks
 * both what they show and what lands in the server's JSON lists "appointments", "patient_services"
 * and "bills". Each job logs in, opens a screen by intent or by tapping through, and calls
 * settle() after every action so that background work and alerts have finished before an assertion
 * reads them. The helpers choose spinner entries by their shown text, drive the date picker and
 * the calendar grid, and read list rows by building each adapter view. The payment jobs start from
 * payForService, which books a service to pay now and returns the card screen. One helper swaps a
 * static field of PG for a proxy to set the card answer, and it puts the old value back in a
 * finally block.
 */
package in.telberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.citrus.payment.Bill;
import com.citrus.payment.PG;

import in.telberia.adapters.CalendarAdapter;
import in.telberia.data.DbManager;
import in.telberia.fragments.AppointmentListFragment;
import in.telberia.fragments.CardPaymentFragment;
import in.telberia.fragments.EconsultListFragment;
import in.telberia.fragments.ServiceListFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Appointments, service booking and payment: the consultation lists, booking an appointment,
 * booking a service with a promo code, and paying by card, through the app's own screens against
 * the server stand-in.
 */
public class BookingJobsTest extends AppTestBase {

	/**
	 * The card number typed into every card form here; the declined-payment toasts below look for
	 * its last four digits, 1111.
	 */
	private static final String CARD = "4111111111111111";

	// ------------------------------------------------------------------ jobs

	@Test
	public void consultationTabsShowTheServersListsAndRefresh() throws Exception {
		login();
		Activity main = open(MainActivity.class, new Intent(context, MainActivity.class));
		// Tapping the appointments tile on the dashboard starts the consultation pager, and follow
		// hands back the activity that the tap started.
		click(main.findViewById(R.id.apt_lay));
		settle();
		FragmentActivity pager = (FragmentActivity) follow(main);
		assertEquals(ConsultationPagerActivity.class, pager.getClass());

		// The expected names come from the server's own e-consultations of patient 101, in the
		// server's order, so the tab must show exactly that list and not a fixed one.
		assertEquals("e-consultations", names(server.filter("econsults", "patid", "101"), "dispname"),
				rows(fragment(pager, EconsultListFragment.class), R.id.item_doc));
		assertEquals(Arrays.asList("Dr. Meera Nair"), rows(fragment(pager, AppointmentListFragment.class), R.id_aptlst.item_doc));
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
		settle();
		assertEquals(Arrays.asList("Complete Blood Count"), rows(fragment(pager, ServiceListFragment.class), R.id_aptlst.item_doc));

		// booked meanwhile at the front desk: a pull to refresh fetches it
		server.list("appointments").put(new JSONObject().put("appid", "202").put("patid", "101").put("custid", "1")
				.put("docid", "12").put("locid", "1").put("specid", "2").put("apptype", "1").put("appdate", "2027-01-11")
				.put("apptime", "11:00:00").put("status", "2").put("reason", "Asha Rao***9876543210***Vaccination")
				.put("modified", "2026-12-01 10:00:00"));
		// The row was added to the server after the tab had loaded, so it can appear only if the
		// pull to refresh asks the server again; it is expected second, after the seeded visit.
		Fragment appointments = fragment(pager, AppointmentListFragment.class);
		pullToRefresh(appointments.getView());
		assertEquals(Arrays.asList("Dr. Meera Nair", "Dr. Arjun Menon"), rows(appointments, R.id_aptlst.item_doc));
	}

	@Test
	public void bookAnAppointmentFromTheAppointmentList() throws Exception {
		login();
		open(MainActivity.class, new Intent(context, MainActivity.class));
		Activity list = open(AppointmentListActivity.class, appointmentList());
		assertEquals(Arrays.asList("Dr. Meera Nair"), rows((ListView) list.findViewById(R.id_aptlst.lst), R.id.item_doc));
		assertFalse("no empty-list message beside items", list.findViewById(R.id.tvInfo).isShown());
		click(list.findViewById(R.id.btn_book));
		Activity book = follow(list);
		// The day is the first Monday, Wednesday or Friday from tomorrow, so the result does not
		// hang on the weekday the test runs. For example, a run on a Friday books the next Monday;
		// a Tuesday is used further down as a day without slots.
		LocalDate day = next(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY);
		chooseDoctor(book, day);
		// Before any booking that day offers four half-hour slots; the same day is checked again
		// at the end once 09:30 is taken.
		assertEquals(Arrays.asList("09:00", "09:30", "10:00", "10:30"), spinnerItems(book, R.id_aptnew.spn_pick_time));
		select(book, R.id_aptnew.spn_pick_time, "09:30");
		((EditText) book.findViewById(R.id_aptnew.edt_reason)).setText("Palpitations");
		click(book.findViewById(R.id_aptnew.btn_book));
		settle();

		assertEquals(context.getString(R.string.lbl_aptbook_success), alertText());
		// Index 1 is the new booking, because the appointments list holds one seeded row
		// beforehand, as the single-row list above shows.
		JSONObject booked = server.list("appointments").getJSONObject(1);
		// The stored reason joins the patient's first name, a phone number and the typed text with
		// three asterisks, and status is 1, while the row added in the refresh job used status 2.
		assertEquals(Arrays.asList("101", "11", day.toString(), "09:30:00", "1", "Asha***9876543210***Palpitations"),
				Arrays.asList(booked.getString("patid"), booked.getString("docid"), booked.getString("appdate"),
						booked.getString("apptime"), booked.getString("status"), booked.getString("reason")));
		clickAlertOk();
		// Dismissing the success alert starts the consultation pager. Its appointment tab then
		// lists the same doctor twice: the seeded visit and the new one.
		FragmentActivity pager = (FragmentActivity) follow(book);
		assertEquals(Arrays.asList("Dr. Meera Nair", "Dr. Meera Nair"),
				rows(fragment(pager, AppointmentListFragment.class), R.id_aptlst.item_doc));
		// the slot is no longer offered
		Activity again = open(AppointmentBookActivity.class, new Intent(context, AppointmentBookActivity.class).putExtra("type", 1));
		// A fresh booking screen for the same doctor and day must leave out the 09:30 just booked,
		// so slots that are already taken on the server are not offered again.
		chooseDoctor(again, day);
		assertEquals(Arrays.asList("09:00", "10:00", "10:30"), spinnerItems(again, R.id_aptnew.spn_pick_time));
	}

	@Test
	public void theBookingPageOpensFromTheAppointmentsTab() throws Exception {
		login();
		open(MainActivity.class, new Intent(context, MainActivity.class));
		FragmentActivity pager = open(ConsultationPagerActivity.class,
				new Intent(context, ConsultationPagerActivity.class).putExtra("type", 1).putExtra("flag", false));
		// On the tab, unlike on the list screen, the book button opens a web page rather than the
		// native form.
		click(fragment(pager, AppointmentListFragment.class).getView().findViewById(R.id.btn_book));
		Activity web = follow(pager);
		assertEquals(BookAppointmentWebView.class, web.getClass());
		// The URL is checked exactly, and its query carries the logged-in patient's id 101 as
		// userid.
		assertEquals("http://127.0.0.1:8642/qikwell/1/book?userid=101",
				shadowOf((WebView) web.findViewById(R.id.baw_webview)).getLastLoadedUrl());
	}

	@Test
	public void bookAServiceWithAPromoCodeAndPayAtTheHospital() throws Exception {
		login();
		FragmentActivity pager = open(ConsultationPagerActivity.class,
				new Intent(context, ConsultationPagerActivity.class).putExtra("type", 3).putExtra("flag", true));
		click(fragment(pager, ServiceListFragment.class).getView().findViewById(R.id.btn_book));
		ServiceBookActivity book = (ServiceBookActivity) follow(pager);
		chooseService(book, "Lipid Profile");
		// The service's list fee is Rs.600; the HEALTH20 code lowers it to Rs.480, a cut of 120,
		// which is the discount the service row reports further down.
		assertEquals("Rs.600", text(book, R.id.tv_fee));
		((EditText) book.findViewById(R.id.edt_code)).setText("HEALTH20");
		click(book.findViewById(R.id.btn_apply));
		settle();
		assertEquals("Rs.480", text(book, R.id.tv_fee));
		String day = chooseDay(book);
		// Five half-hour slots from 08:00 are offered for the day that chooseDay clicked.
		assertEquals(Arrays.asList("08:00", "08:30", "09:00", "09:30", "10:00"), spinnerItems(book, R.id.spn_pick_time));
		// The later option finishes the booking at once with paystatus Pending. payForService
		// leaves this option untouched and ends on the card screen instead.
		click(book.findViewById(R.id.rb_later));
		click(book.findViewById(R.id.btn_book));
		settle();

		JSONObject booked = server.list("patient_services").getJSONObject(1);
		// No time was picked, so the spinner's first entry, 08:00, is booked; the alert also
		// quotes the record number that the server gave the new row.
		assertEquals("Lipid Profile is booked for " + day + " at 08:00 (booking " + booked.getString("recno") + ").", alertText());
		// service_amount keeps the list fee of 600 and paid_amount the discounted 480; paystatus
		// Pending goes with paying later.
		assertEquals(Arrays.asList("101", "302", "600", "480", "Pending", "1"),
				Arrays.asList(booked.getString("patid"), booked.getString("serid"), booked.getString("service_amount"),
						booked.getString("paid_amount"), booked.getString("paystatus"), booked.getString("appstatus")));
		clickAlertOk();
		FragmentActivity services = (FragmentActivity) follow(book);
		ListView list = (ListView) fragment(services, ServiceListFragment.class).getView().findViewById(R.id_aptlst.lst);
		assertEquals(Arrays.asList("Complete Blood Count", "Lipid Profile"), rows(list, R.id_aptlst.item_doc));
		// Row 1 is the new booking; its pay line shows the 480 paid and the 120 taken off by the
		// code.
		assertEquals("Fees: Rs. 480 / Discount: Rs. 120", text(row(list, 1), R.id_aptlst.pay_disc));
		// Tapping a service row opens its detail screen, which shows the service name.
		clickRow(list, 1);
		Activity shown = follow(services);
		assertEquals(ServicePostReplyActivity.class, shown.getClass());
		assertEquals("Lipid Profile", text(shown, R.id.spr_tv_name));
	}

	@Test
	public void aCardPaymentIsRefusedByTheCardService() throws Exception {
		Activity payment = payForService("Complete Blood Count");
		// The card screen fills in the amount from the booked service, 400 for this test, without
		// decimals.
		assertEquals("400", text(payment, R.id.edt_amount));
		fillCard(payment, CARD);
		click(payment.findViewById(R.id.btn_card_pay));
		settle();

		// The toast quotes the amount with two decimals, so 400 becomes 400.00, and names the card
		// only by its last four digits.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
				.contains("Transaction declined: the debit card ending 1111 was not charged INR 400.00"));
		// The bill is created before the charge and stays unpaid when the card is declined.
		JSONObject bill = server.list("bills").getJSONObject(0);
		assertEquals(Arrays.asList("400.00", "unpaid"), Arrays.asList(bill.getString("amount"), bill.getString("status")));
		// patient_services still holds only its seeded row, so a refused charge books nothing.
		assertEquals("nothing booked", 1, server.list("patient_services").length());
		// The card screen stays open after a decline, so the user can try again.
		assertFalse(payment.isFinishing());
	}

	@Test
	public void aPaidChargeOpensTheGatewayPage() throws Exception {
		Activity payment = payForService("Complete Blood Count");
		fillCard(payment, CARD);
		// an answer without a redirect URL is shown, and the card form stays
		payWithCardServiceAnswering(payment, bill -> "{\"TxStatus\":\"SUCCESS\"}");
		// An answer without a redirectUrl key is shown as a toast of the raw answer text.
		assertEquals("{\"TxStatus\":\"SUCCESS\"}", ShadowToast.getTextOfLatestToast());
		assertFalse(payment.isFinishing());

		// This answer builds its redirect from the amount of the bill it receives, so the loaded
		// URL shows that the bill reached the card call with amount 400.00.
		payWithCardServiceAnswering(payment, bill -> new JSONObject()
				.put("redirectUrl", "http://127.0.0.1:8642/payment/secure?amount=" + bill.getAmount()).toString());
		Activity page = follow(payment);
		assertEquals(PaymentGatewayActivity.class, page.getClass());
		assertEquals("http://127.0.0.1:8642/payment/secure?amount=400.00",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// Once the gateway page opens, the card screen finishes.
		assertTrue(payment.isFinishing());
	}

	@Test
	public void theCardScreenRebuiltOrLeftWhilePayingKeepsWorking() throws Exception {
		// Only the intent of this first screen is used, to build a second, controlled instance of
		// the card screen.
		Activity first = payForService("Complete Blood Count");
		// rebuilt as after a rotation, the form keeps its card type
		ActivityController<PaymentPagerActivity> screen = Robolectric
				.buildActivity(PaymentPagerActivity.class, first.getIntent()).setup();
		// recreate rebuilds the activity as a rotation would; screen.get() then returns the new
		// instance, and every later step uses it.
		screen.recreate();
		settle();
		Activity payment = screen.get();
		fillCard(payment, CARD);
		click(payment.findViewById(R.id.btn_card_pay));
		settle();
		// The decline toast still names a debit card, so the rebuilt form kept its card type.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
				.contains("the debit card ending 1111 was not charged"));

		// left before the bill comes back
		payment.findViewById(R.id.btn_card_pay).performClick();
		// The tap above was not settled, so its bill request is still pending while the screen is
		// paused, stopped and destroyed; settle then lets that request finish after the screen is
		// gone.
		screen.pause().stop().destroy();
		settle();
		// Two bills, one per tap: the request from the destroyed screen still reached the server.
		assertEquals(2, server.list("bills").length());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void missingChoicesAndADayWithoutSlotsAreStopped() throws Exception {
		login();
		Activity book = open(AppointmentBookActivity.class, new Intent(context, AppointmentBookActivity.class).putExtra("type", 1));
		// The doctor is chosen but no date is picked, so booking stops at the date check.
		chooseDoctor(book, null);
		click(book.findViewById(R.id_aptnew.btn_book));
		settle();
		assertEquals(context.getString(R.string.lbl_aptdate_invalid), alertText());
		clickAlertOk();

		// Dr. Meera Nair sees no patients on Tuesdays
		pickDate(book, next(DayOfWeek.TUESDAY));
		// A Tuesday raises the doctor-unavailable alert and leaves a single placeholder entry in
		// the time spinner. Booking then fails the time check, and the appointments list keeps
		// only its seeded row.
		assertEquals(context.getString(R.string.lbl_docavail_error), alertText());
		clickAlertOk();
		assertEquals(Arrays.asList("No Time Slots Available"), spinnerItems(book, R.id_aptnew.spn_pick_time));
		click(book.findViewById(R.id_aptnew.btn_book));
		settle();
		assertEquals(context.getString(R.string.lbl_apttime_invalid), alertText());
		assertEquals(1, server.list("appointments").length());
	}

	@Test
	public void aSlotTakenMeanwhileIsRefused() throws Exception {
		login();
		Activity book = open(AppointmentBookActivity.class, new Intent(context, AppointmentBookActivity.class).putExtra("type", 1));
		LocalDate day = next(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY);
		chooseDoctor(book, day);
		// Another patient takes the same doctor, day and 09:00 on the server after the slots were
		// loaded. The screen still offers 09:00, so only the server's check can refuse the
		// booking.
		server.list("appointments").put(new JSONObject().put("appid", "203").put("patid", "102").put("custid", "1")
				.put("docid", "11").put("locid", "1").put("specid", "1").put("apptype", "1").put("appdate", day.toString())
				.put("apptime", "09:00:00").put("status", "1").put("reason", "Ravi Rao***9876543211***Check-up")
				.put("modified", "2026-12-01 10:00:00"));
		select(book, R.id_aptnew.spn_pick_time, "09:00");
		click(book.findViewById(R.id_aptnew.btn_book));
		settle();
		assertEquals(context.getString(R.string.lbl_aptbook_error), alertText());
		// The two rows are the seeded one and the conflicting one; the refused booking added none.
		assertEquals(2, server.list("appointments").length());
	}

	@Test
	public void anEconsultationFromTheListNeedsACredit() throws Exception {
		login();
		// Type 2 turns the list screen into the e-consultation list, whose book button first
		// checks the patient's credits.
		Intent econsults = appointmentList().putExtra("type", 2);
		Activity list = open(AppointmentListActivity.class, econsults);
		click(list.findViewById(R.id.btn_book));
		settle();
		assertEquals(context.getString(R.string.no_econsultcredits_avail), alertText());
		// With no credit the button shows an alert and starts no activity.
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		// One credit put on the server record is enough for the same, still-open screen to start
		// the booking form on the next tap.
		server.find("patients", "recno", "101").put("econsult_credits", 1);
		click(list.findViewById(R.id.btn_book));
		settle();
		assertEquals(EconsultBookActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBookingPageNeedsAnEmailInTheProfile() throws Exception {
		// The email is emptied before login, so the session begins with a profile that has no
		// email.
		server.find("patients", "recno", "101").put("emailid", "");
		login();
		open(MainActivity.class, new Intent(context, MainActivity.class));
		FragmentActivity pager = open(ConsultationPagerActivity.class,
				new Intent(context, ConsultationPagerActivity.class).putExtra("type", 1).putExtra("flag", false));
		click(fragment(pager, AppointmentListFragment.class).getView().findViewById(R.id.btn_book));
		settle();
		assertEquals("Please add emailid in your profile", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the tab starts the profile editor instead of the booking page.
		assertEquals(EditProfileActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void promoCodesAreCheckedByTheScreenAndTheServer() throws Exception {
		login();
		ServiceBookActivity book = open(ServiceBookActivity.class, new Intent(context, ServiceBookActivity.class));
		chooseService(book, "Complete Blood Count");
		click(book.findViewById(R.id.btn_apply));
		// An empty code is refused by the screen itself with an alert, before any settle and so
		// without a request.
		assertEquals(context.getString(R.string.promo_error), alertText());
		clickAlertOk();
		((EditText) book.findViewById(R.id.edt_code)).setText("HEALTH50");
		click(book.findViewById(R.id.btn_apply));
		settle();
		// An unknown code goes to the server and comes back as a toast, while the fee stays at its
		// list price of Rs.400.
		assertEquals(context.getString(R.string.promo_error), ShadowToast.getTextOfLatestToast());
		assertEquals("Rs.400", text(book, R.id.tv_fee));
	}

	@Test
	public void aCardPaymentCountsOnlyForTheBillItPaid() throws Exception {
		Activity payment = payForService("Complete Blood Count");
		fillCard(payment, CARD);
		click(payment.findViewById(R.id.btn_card_pay));
		settle();
		// The txnid of the bill that the declined tap created is the one the payment notices refer
		// to.
		String txnid = server.list("bills").getJSONObject(0).getString("txnid");

		// the app says the bill paid, but the card service sent no notice of it
		context.sendBroadcast(paymentNotice(txnid, "400.00"));
		// The broadcast claims success, but the server holds no charge for this bill, so the
		// booking is refused with an alert and patient_services gains nothing.
		settle();
		assertEquals(context.getString(R.string.lbl_service_tbook_error), alertText());
		assertEquals(1, server.list("patient_services").length());
		clickAlertOk();

		// After the card service's charge is recorded, the same notice books the service with
		// paystatus Paid and 400 paid, and the bill's status moves to used.
		cardServiceCharged(txnid);
		context.sendBroadcast(paymentNotice(txnid, "400.00"));
		settle();
		assertEquals(Arrays.asList("Paid", "400"), Arrays.asList(server.list("patient_services").getJSONObject(1).getString("paystatus"),
				server.list("patient_services").getJSONObject(1).getString("paid_amount")));
		assertEquals("used", server.list("bills").getJSONObject(0).getString("status"));
	}

	@Test
	public void anIncompleteCardFormIsStoppedByTheScreen() throws Exception {
		Activity payment = payForService("Complete Blood Count");
		fillCard(payment, "");
		click(payment.findViewById(R.id.btn_card_pay));
		settle();
		// An empty card number is refused on the screen with a toast, and no bill is asked for.
		assertEquals(context.getString(R.string.invalid_card_number), ShadowToast.getTextOfLatestToast());
		assertEquals("no bill asked for", 0, server.list("bills").length());
	}

	@Test
	public void aRefusedSessionLogsInAgain() throws Exception {
		login();
		// The server ends the session before the pager opens. The pager then starts the dashboard,
		// and the test checks that a new session id is stored both on the server and in DbManager.
		server.find("patients", "recno", "101").put("sessionid", "ended");
		FragmentActivity pager = open(ConsultationPagerActivity.class,
				new Intent(context, ConsultationPagerActivity.class).putExtra("type", 3).putExtra("flag", true));
		assertEquals(MainActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		String session = server.find("patients", "recno", "101").getString("sessionid");
		assertFalse(session.equals("ended"));
		assertEquals(session, DbManager.getInstance(context).getSessionId());
	}

	// ------------------------------------------------------------------ helpers

	private Intent appointmentList() {
		// The appointment list as the jobs open it: type 1 with flag true.
		return new Intent(context, AppointmentListActivity.class).putExtra("type", 1).putExtra("flag", true);
	}

	/** Location 1, Cardiology, Dr. Meera Nair, and the day when one is given. */
	private static void chooseDoctor(Activity book, LocalDate day) {
		// Each select settles before the next spinner is searched, so the speciality and doctor
		// spinners are read only after the earlier choice's work has finished.
		select(book, R.id_aptnew.spn_location, "Telberia Care Hospital, Indiranagar");
		select(book, R.id_aptnew.spn_speciality, "Cardiology");
		select(book, R.id_aptnew.spn_doctor, "Dr. Meera Nair");
		if (day != null)
			pickDate(book, day);
	}

	/**
	 * Opens the date dialog from the booking screen, sets the day and confirms it with the
	 * positive button. It expects the latest dialog to be a DatePickerDialog, and the cast fails
	 * otherwise.
	 */
	private static void pickDate(Activity book, LocalDate day) {
		click(book.findViewById(R.id_aptnew.btn_pick_date));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0 while LocalDate counts from 1, so a March day is
		// set with month 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		settle();
	}

	/** The first day from tomorrow on that falls on one of the weekdays. */
	private static LocalDate next(DayOfWeek... days) {
		// The search starts tomorrow, so today is never returned even when it matches. For
		// example, on a Wednesday with Monday, Wednesday and Friday given, the result is Friday.
		LocalDate day = LocalDate.now().plusDays(1);
		while (!Arrays.asList(days).contains(day.getDayOfWeek()))
			day = day.plusDays(1);
		return day;
	}

	/** Lab tests, then the service. */
	private static void chooseService(ServiceBookActivity book, String service) {
		// The service spinner is searched only after the category choice has settled.
		select(book, R.id.spinner_preferedmethod, "Lab Tests");
		select(book, R.id.spn_service_list, service);
	}

	/** Opens the calendar, clicks its first day with free times and returns that day. */
	private static String chooseDay(ServiceBookActivity book) {
		click(book.findViewById(R.id.tv_date));
		settle();
		// isSlotAvailable is a static list in CalendarAdapter with one flag per grid cell. When
		// the shown month has no free cell, the next button moves one month on and the flags are
		// read again; only one month ahead is tried.
		if (!CalendarAdapter.isSlotAvailable.contains(true)) {
			click(book.findViewById(R.id.next));
			settle();
		}
		int position = CalendarAdapter.isSlotAvailable.indexOf(true);
		GridView grid = (GridView) book.findViewById(R.id.gridview);
		// The cell index serves as position and id for the grid click, and the clicked day's text
		// is then read back from tv_date.
		grid.performItemClick(row(grid, position), position, position);
		settle();
		return text(book, R.id.tv_date);
	}

	/** Logs in and books the service to pay now, which opens the card screen. */
	private Activity payForService(String service) throws Exception {
		// Unlike the pay-later job, neither the payment option nor a time is touched, so the
		// booking goes to the card screen with the first offered slot.
		login();
		ServiceBookActivity book = open(ServiceBookActivity.class, new Intent(context, ServiceBookActivity.class));
		chooseService(book, service);
		chooseDay(book);
		click(book.findViewById(R.id.btn_book));
		settle();
		Activity payment = follow(book);
		assertEquals(PaymentPagerActivity.class, payment.getClass());
		return payment;
	}

	/** Taps pay with the card service answering a charge as given: the test alone sets it paid. */
	private static void payWithCardServiceAnswering(Activity payment, CardServiceAnswer answer) throws Exception {
		// The private static field "gateway" of PG is read by reflection, and its value is kept so
		// the finally block can restore it.
		Field gateway = PG.class.getDeclaredField("gateway");
		gateway.setAccessible(true);
		Object refusing = gateway.get(null);
		Class<?> type = Class.forName("com.citrus.payment.PG$Gateway");
		// The proxy implements the nested Gateway type and answers every call, whatever the
		// method, with a two-entry String array: first the given answer built from the call's
		// second argument as a Bill, then null.
		gateway.set(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> new String[] { answer.to((Bill) args[1]), null }));
		try {
			click(payment.findViewById(R.id.btn_card_pay));
			settle();
		} finally {
			// Restoring in finally means a failed assertion inside the tap still leaves the kept
			// value in place for later taps and tests.
			gateway.set(null, refusing);
		}
	}

	/**
	 * A functional interface whose method may throw, so that lambdas building JSONObject, whose
	 * put throws a checked exception, can be passed in.
	 */
	private interface CardServiceAnswer {
		String to(Bill bill) throws Exception;
	}

	/**
	 * Only the card number varies between callers; expiry, CVV and name are fixed, and an empty
	 * number exercises the screen's own check.
	 */
	private static void fillCard(Activity payment, String number) {
		View card = fragment((FragmentActivity) payment, CardPaymentFragment.class).getView();
		((EditText) card.findViewById(R.id.edt_cardnumber)).setText(number);
		((EditText) card.findViewById(R.id.edt_expdate)).setText("12/2031");
		((EditText) card.findViewById(R.id.edt_cvv)).setText("123");
		((EditText) card.findViewById(R.id.edt_name)).setText("Asha Rao");
	}

	/**
	 * Builds the broadcast that ServiceBookActivity listens for: status true and a JSON payment
	 * naming the txnid, with pgTxnNo made by prefixing "PG" to that txnid.
	 */
	private static Intent paymentNotice(String txnid, String amount) throws Exception {
		return new Intent(ServiceBookActivity.PAYMENT_NOTIFY).putExtra("status", true).putExtra("payment",
				new JSONObject().put("TxId", txnid).put("TxStatus", "SUCCESS").put("amount", amount).put("authIdCode", "A1")
						.put("TxMsg", "Transaction successful").put("pgTxnNo", "PG" + txnid).put("paymentMode", "DEBIT_CARD").toString());
	}

	/**
	 * Returns the first support fragment of the given class; throwing AssertionError turns a
	 * missing fragment into a test failure.
	 */
	private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return fragment;
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static List<String> rows(Fragment fragment, int textId) {
		return rows((ListView) fragment.getView().findViewById(R.id_aptlst.lst), textId);
	}

	/** The text of one view of each row of the list. */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			texts.add(text(adapter.getView(i, null, list), textId));
		return texts;
	}

	private static List<String> names(JSONArray items, String key) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++)
			names.add(items.getJSONObject(i).getString(key));
		return names;
	}

	/**
	 * Reads android.R.id.text1 of each built row, so the spinner's rows must carry that id; text()
	 * fails the test if they do not.
	 */
	private static List<String> spinnerItems(Activity activity, int id) {
		AdapterView<?> spinner = (AdapterView<?>) activity.findViewById(id);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			items.add(text(spinner.getAdapter().getView(i, null, spinner), android.R.id.text1));
		return items;
	}

	/** Selects the spinner's row that shows the text, as a user's pick would. */
	private static void select(Activity activity, int id, String text) {
		AdapterView<?> spinner = (AdapterView<?>) activity.findViewById(id);
		// indexOf gives -1 for text that is not offered, and the assertion then fails with the
		// full list of items in its message.
		int position = spinnerItems(activity, id).indexOf(text);
		assertTrue(text + " in " + spinnerItems(activity, id), position >= 0);
		spinner.setSelection(position);
		settle();
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id), 0);
	}

	/**
	 * An id of 0 means the given view is read itself; any other id is looked up inside it, and
	 * assertNotNull turns a missing view into an assertion failure.
	 */
	private static String text(View view, int id) {
		TextView text = (TextView) (id == 0 ? view : view.findViewById(id));
		assertNotNull(text);
		return text.getText().toString();
	}

	private static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The newest dialog must be showing and contain textView1, so a date picker or any other
		// dialog without that view fails here.
		assertTrue("an alert shows", dialog != null && dialog.isShowing() && dialog.findViewById(R.id.textView1) != null);
		return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
	}

	private static void clickAlertOk() {
		// Presses button1 of the newest dialog and settles, so whatever the dismissal starts has
		// run before the caller goes on.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		settle();
	}
}
