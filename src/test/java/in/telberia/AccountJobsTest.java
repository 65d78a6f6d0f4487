package in.telberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.telberia.adapters.NavDrawerListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account and dashboard jobs, each from the start as a user runs it: the screens'
 * own fields, buttons, lists and menus, their threads and the server stand-in.
 */
public class AccountJobsTest extends AppTestBase {

	// ---- helpers ----

	/** The start: the launcher, its wait, and the screen that it opens. */
	private static Activity start() throws Exception {
		// open() builds and resumes the splash screen and settles any app threads it started.
		Activity splash = open(SplashActivity.class, null);
		// The main looper's clock moves on three seconds, so a task that the splash screen posted
		// with a delay can run and start the next screen; follow() fails if no screen was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return follow(splash);
	}

	/**
	 * The text is set directly, with no key events; the cast covers EditText, because it extends
	 * TextView.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The view is tapped by id through the base class's click, which asserts that it shows with a
	 * size, and the app's threads are then settled.
	 */
	private static void click(Activity screen, int id) {
		click(screen.findViewById(id));
		settle();
	}

	/** The text of the alert (CommonActivity's dialog) showing now, or null. */
	private static String alert() {
		// The result is null when no dialog exists, when it is hidden, or when it lacks textView1
		// (for example, a date picker or a wait dialog). This lets a test assert that no alert
		// appeared.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.textView1) == null)
			return null;
		return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
	}

	/** Clicks the OK of the alert showing now. */
	private static void dismissAlert() {
		// This assumes that the latest dialog is an alert with button1; the base click fails if
		// that button is not shown.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		settle();
	}

	private String text(int id) {
		// Expected messages are read from the app's own string resources, so the assertions follow
		// the app's wording.
		return context.getString(id);
	}

	/** The screen that the activity started last; the permission requests don't count. */
	private static Intent next(Activity from) {
		// getNextStartedActivity removes each intent it returns, so every call moves on through
		// the started screens. Permission requests also show up as started activities, so they are
		// skipped. The result is null if only such requests, or nothing at all, were started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()))
			intent = shadowOf(from).getNextStartedActivity();
		return intent;
	}

	private static void assertOpened(Class<?> screen, Intent intent) {
		// A null intent is compared as null against the class name, so a missing screen fails the
		// assertion instead of throwing a NullPointerException.
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	/** Fills the name and number on ValidateMobileActivity and clicks validate. */
	private static void validate(Activity screen, String name, String mobile) {
		type(screen, R.id_validmob.edt_name, name);
		type(screen, R.id_validmob.edt_mobile, mobile);
		click(screen, R.id_validmob.btn_validate);
	}

	private static void enterPassword(Activity login, String password) {
		type(login, R.id_login.edt_pwd, password);
		click(login, R.id_login.btn_login);
	}

	/** From the start: validates the number, logs in and opens the dashboard. */
	private static MainActivity logIn(String name, String mobile, String password) throws Exception {
		// This is the full path from a cold start: validation, then LoginActivity, then the
		// dashboard. The cast fails if the login opens any other screen.
		Activity screen = start();
		validate(screen, name, mobile);
		Activity login = follow(screen);
		enterPassword(login, password);
		return (MainActivity) follow(login);
	}

	private JSONObject patient(String recno) {
		return server.find("patients", "recno", recno);
	}

	private String session() {
		// The tests treat a null session id as logged off.
		return DbManager.getInstance(context).getSessionId();
	}

	/** Clicks the drawer's item whose action is this (its index in nav_drawer_items). */
	private static void drawer(MainActivity main, int action) {
		// The adapter's row order differs from the order of nav_drawer_items, so the row is found
		// by its action number and not by its index.
		ListView list = main.findViewById(R.id.list_slidermenu);
		NavDrawerListAdapter adapter = (NavDrawerListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getaction(i) == action) {
				clickDrawerRow(main, i);
				return;
			}
		// The logged-out menu has fewer items, so asking it for an action it lacks fails here.
		fail("no drawer item " + action);
	}

	/** Runs the main looper until the condition holds (for the image loader's own pool). */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		// This runs at most 500 rounds of 20 ms, about ten seconds. settle() only waits for
		// threads whose class lies in the app's package, so the loader's pool threads need this
		// separate wait. The sleep lets those threads work, and idle() delivers what they post to
		// the main thread.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	// ---- the start ----

	@Test
	public void startReachesValidateMobileWithNoCustomerAndMainActivityWithASession() throws Exception {
		// With no stored customer, the start ends on ValidateMobileActivity.
		assertTrue(start() instanceof ValidateMobileActivity);
		// login() validates and logs in through the app's own threads, so the next start finds a
		// session.
		login();
		assertTrue(start() instanceof MainActivity);
		// logoff() ends the session but keeps the validated customer, and that alone still sends
		// the start back to validation.
		DbManager.getInstance(context).logoff();
		assertTrue("a customer without a session", start() instanceof ValidateMobileActivity);
	}

	// ---- validate a mobile number ----

	@Test
	public void numberWithSeveralAccountsListsThemAndLogsInToTheChosenOne() throws Exception {
		Activity screen = start();
		// This number belongs to two hospitals, so validation opens the account list instead of
		// the login screen.
		validate(screen, "Nila Iyer", "9876500003");
		Activity accounts = follow(screen);
		assertTrue(accounts instanceof CustomerAccountActivity);
		ListView list = accounts.findViewById(R.id.lst);
		// populateItems() lays out the list's rows, so getChildAt() returns them without drawing
		// the screen.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("Telberia Care Hospital", ((TextView) list.getChildAt(0).findViewById(R.id.tvHospitalName)).getText());
		assertEquals("Telberia Women's Clinic", ((TextView) list.getChildAt(1).findViewById(R.id.tvHospitalName)).getText());
		ImageView logo = list.getChildAt(1).findViewById(R.id.img_logo);
		// The logo loads on the image loader's pool, so the test waits until a bitmap replaces the
		// placeholder.
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

		// Choosing the second account stores its customer id, "2", before the login screen opens;
		// that customer's patient is then 106.
		clickRow(list, 1);
		settle();
		Activity login = follow(accounts);
		assertTrue(login instanceof LoginActivity);
		assertEquals("2", AppPref.getPref(context, "custid"));
		enterPassword(login, "secret12");
		assertTrue(follow(login) instanceof MainActivity);
		assertEquals("106", DbManager.getInstance(context).getPatientId());
	}

	@Test
	public void validationStopsAnEmptyOrShortEntryAndAlertsAnUnknownNumber() throws Exception {
		Activity screen = start();
		// Each row holds a name, a number and the alert that the row must raise. Together they
		// cover an empty name, a name containing a digit, an empty number, a five-digit number and
		// a number the server does not know.
		String[][] cases = { { "", MOBILE, text(R.string.patient_name) },
				{ "Asha 2", MOBILE, text(R.string.lbl_newreg_error_patternnamenotvalid) },
				{ NAME, "", text(R.string.mobile_number) },
				{ NAME, "98765", text(R.string.mobile_number_validation) },
				{ NAME, "9000000000", text(R.string.lbl_validmob_invalid) } };
		for (String[] entry : cases) {
			validate(screen, entry[0], entry[1]);
			assertEquals(entry[2], alert());
			// Each alert is dismissed so that the next round's alert() reads a newly shown dialog.
			dismissAlert();
		}
		// No entry may open a screen or store a customer id.
		assertNull(next(screen));
		assertNull(AppPref.getPref(context, "custid"));
	}

	@Test
	public void hospitalPatientWithoutAnAccountIsToldItIsCreatedAndLogsIn() throws Exception {
		Activity screen = start();
		// This patient exists at the hospital but has no app account. The login screen says that
		// the account was created, and the password is read from server record 109.
		validate(screen, "Lakshmi Menon", "9876500005");
		Activity login = follow(screen);
		assertEquals(text(R.string.lbl_newreg_sucessful), alert());
		dismissAlert();
		enterPassword(login, patient("109").getString("password"));
		assertTrue(follow(login) instanceof MainActivity);
	}

	// ---- log in ----

	@Test
	public void readmeAccountLogsInToTheDashboard() throws Exception {
		Activity screen = start();
		validate(screen, NAME, MOBILE);
		Activity login = follow(screen);
		assertTrue(login instanceof LoginActivity);
		// The login screen is prefilled with the validated number.
		assertEquals(MOBILE, shown(login, R.id_login.edt_mobile));
		// The application's first started service is expected to be PushService, because the
		// device has no push id yet.
		assertEquals("no push id yet", PushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		enterPassword(login, PASSWORD);
		Activity main = follow(login);
		assertTrue(main instanceof MainActivity);
		assertEquals("Asha", shown(main, R.id.lbl_name));
		// The local session must be the one the server stored for patient 101.
		assertEquals(patient("101").getString("sessionid"), session());
		assertEquals("1", AppPref.getPref(context, "custid"));
	}

	@Test
	public void wrongPasswordLockedAndInactiveAccountsEachGetTheirMessage() throws Exception {
		// Each row holds a number, a password and the expected alert. An empty password is refused
		// by the screen; the other rows cover a wrong password, a locked account and an inactive
		// account.
		String[][] cases = { { MOBILE, "", text(R.string.pwd_validation) },
				{ MOBILE, "wrong123", text(R.string.lbl_invalid_login) },
				{ "9876500001", "secret12", text(R.string.lbl_account_locked_hospital) },
				{ "9876500002", "secret12", text(R.string.lbl_account_inactive_hospital) } };
		for (String[] entry : cases) {
			// Validation opens directly here instead of through the splash screen, which makes
			// each round a fresh pass.
			Activity screen = open(ValidateMobileActivity.class, null);
			validate(screen, NAME, entry[0]);
			Activity login = follow(screen);
			enterPassword(login, entry[1]);
			assertEquals(entry[2], alert());
			// A refused login must start no screen and leave no session.
			assertNull(next(login));
			assertNull(session());
		}
	}

	@Test
	public void guestOpensTheDashboardWithoutSessionAndLoginGoesWhereJumptoSays() throws Exception {
		Activity screen = start();
		validate(screen, NAME, MOBILE);
		Activity login = follow(screen);
		// A guest reaches the dashboard without a session and sees the four-item logged-out menu.
		click(login, R.id_login.btn_guest);
		Activity main = follow(login);
		assertTrue(main instanceof MainActivity);
		assertNull(session());
		assertEquals("the logged-out menu", 4, ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getCount());
		// Appointments need a profile: the wait dialog closes and a toast explains why.
		click(main, R.id.apt_lay);
		assertFalse("the wait ends", ShadowDialog.getLatestDialog().isShowing());
		assertEquals(text(R.string.lbl_profile_error), ShadowToast.getTextOfLatestToast());

		click(main, R.id.msg_lay);
		// Messages send the guest to login with jumpto 2, and a successful login then opens the
		// message list instead of the dashboard.
		Activity again = follow(main);
		assertEquals(2, again.getIntent().getIntExtra("jumpto", 0));
		enterPassword(again, PASSWORD);
		assertOpened(NewMessageListActivity.class, next(again));
	}

	// ---- reset a password ----

	@Test
	public void passwordResetGivesANewPasswordThatLogsIn() throws Exception {
		Activity screen = start();
		validate(screen, NAME, MOBILE);
		Activity login = follow(screen);
		// The recovery screen is prefilled with the number, and a reset returns to login with an
		// alert.
		click(login, R.id_login.btn_pwd_recover);
		Activity recovery = follow(login);
		assertTrue(recovery instanceof PasswordRecoveryActivity);
		assertEquals(MOBILE, shown(recovery, R.id_pwd_recover.edt_mobile));
		click(recovery, R.id_pwd_recover.btn_pwd_recover);
		Activity back = follow(recovery);
		assertTrue(back instanceof LoginActivity);
		assertEquals(text(R.string.lbl_reset_pwd), alert());
		dismissAlert();

		// The server now holds a new password, so the old one must fail and the new one must log
		// in.
		String password = patient("101").getString("password");
		assertNotEquals(PASSWORD, password);
		enterPassword(back, PASSWORD);
		assertEquals(text(R.string.lbl_invalid_login), alert());
		enterPassword(back, password);
		assertTrue(follow(back) instanceof MainActivity);
	}

	@Test
	public void passwordResetRefusesAnEmptyOrUnknownNumber() throws Exception {
		// Recovery opens directly here, so the customer id that validation would store is set by
		// hand.
		AppPref.updatePref(context, "custid", "1");
		Activity recovery = open(PasswordRecoveryActivity.class, null);
		// A single space counts as no number at all.
		type(recovery, R.id_pwd_recover.edt_mobile, " ");
		click(recovery, R.id_pwd_recover.btn_pwd_recover);
		assertEquals(text(R.string.lbl_invalid_mobile), alert());
		type(recovery, R.id_pwd_recover.edt_mobile, "9000000000");
		click(recovery, R.id_pwd_recover.btn_pwd_recover);
		assertEquals(text(R.string.lbl_pwdreset_error), alert());
		// Neither refusal may leave the screen.
		assertNull(next(recovery));
	}

	// ---- register ----

	/** NewRegisterActivity, opened by its intent on a device that knows hospital 1, with its lists filled. */
	private NewRegisterActivity registerScreen() {
		// NewRegisterActivity needs a customer id to load the hospital's lists.
		AppPref.updatePref(context, "custid", "1");
		NewRegisterActivity screen = open(NewRegisterActivity.class, null);
		Spinner location = screen.findViewById(R.id_newreg.spn_location);
		// Position 0 is the placeholder, so position 1 is the first real location. Selecting it
		// makes the screen load that location's doctors, and the idle and settle steps run the
		// listener and then its thread.
		location.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		return screen;
	}

	private static void register(NewRegisterActivity screen, String name, String mobile) {
		// The acceptance box is checked before the tap, or the screen asks the user to agree
		// instead of registering.
		type(screen, R.id_newreg.edt_patname, name);
		type(screen, R.id_newreg.edt_mobile, mobile);
		type(screen, R.id_newreg.edt_email, "priya@example.org");
		((CheckBox) screen.findViewById(R.id_newreg.chk_mark_accept)).setChecked(true);
		click(screen, R.id_newreg.btn_register);
	}

	@Test
	public void registeredPatientCanValidateAndLogIn() throws Exception {
		NewRegisterActivity screen = registerScreen();
		Spinner zones = screen.findViewById(R.id_newreg.spn_tomezone);
		// The zone spinner holds one entry for each zone on the server. Its preselected position,
		// 93, is saved as zone "94".
		assertEquals(server.list("timezones").length(), zones.getCount());
		assertEquals(93, zones.getSelectedItemPosition());
		assertEquals("placeholder and the hospital's two locations", 3,
				((Spinner) screen.findViewById(R.id_newreg.spn_location)).getCount());
		Spinner doctors = screen.findViewById(R.id_newreg.spn_selectdoc);
		assertEquals("placeholder and the location's two doctors", 3, doctors.getCount());
		// Position 1 is the first doctor after the placeholder; it is saved as referal_doc "12".
		doctors.setSelection(1);
		click(screen, R.id_newreg.tv_dob);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so 4 is May. The date 20 May 1995 is therefore
		// saved as "20-05-1995".
		picker.updateDate(1995, 4, 20);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		settle();
		register(screen, "Priya Sen", "9876511111");

		JSONObject priya = server.find("patients", "primaryphone", "9876511111");
		assertEquals("Priya Sen", priya.getString("username"));
		assertEquals("20-05-1995", priya.getString("dob"));
		assertEquals("94", priya.getString("tzone"));
		assertEquals("1", priya.getString("location"));
		assertEquals("the first doctor by name", "12", priya.getString("referal_doc"));
		assertEquals(text(R.string.lbl_newreg_sucessful), alert());
		dismissAlert();
		Activity login = follow(screen);
		// From login, the register button leads back to validation, which this time knows the new
		// number.
		click(login, R.id_login.btn_register);
		Activity validation = follow(login);
		validate(validation, "Priya Sen", "9876511111");
		login = follow(validation);
		enterPassword(login, priya.getString("password"));
		assertTrue(follow(login) instanceof MainActivity);
		assertEquals(priya.getString("recno"), DbManager.getInstance(context).getPatientId());
	}

	@Test
	public void registrationNeedsAgreementAndRefusesATakenOrMalformedNumber() throws Exception {
		NewRegisterActivity screen = registerScreen();
		// Tapping btn_Dummy before agreeing only shows a toast.
		click(screen, R.id_newreg.btn_Dummy);
		assertEquals(text(R.string.lbl_newreg_pls_agree), ShadowToast.getTextOfLatestToast());
		// The count taken here proves afterwards that none of the refused attempts added a
		// patient.
		int patients = server.list("patients").length();
		// The alerts are not dismissed between attempts, because alert() reads whichever dialog
		// shows last. The attempts cover a number that is already registered, a number containing
		// a dash and a name containing a digit.
		register(screen, "Asha Rao", MOBILE);
		assertEquals(text(R.string.lbl_newreg_error_alreadyregistered), alert());
		register(screen, "Priya Sen", "98765-4321");
		assertEquals(text(R.string.lbl_newreg_error_phonenumbernotvalid), alert());
		register(screen, "Priya 2", "9876511111");
		assertEquals("the screen's own check", text(R.string.lbl_newreg_error_patternnamenotvalid), alert());
		assertEquals(patients, server.list("patients").length());
	}

	// ---- terms ----

	@Test
	public void termsItemShowsTheHospitalsTerms() throws Exception {
		MainActivity main = logIn(NAME, MOBILE, PASSWORD);
		// Action 9 opens the terms screen, which loads the hospital's text into a WebView with a
		// base URL.
		drawer(main, 9);
		Activity terms = follow(main);
		assertTrue(terms instanceof TermsConditionActivity);
		WebView page = terms.findViewById(R.id.description_view);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Terms of use"));
		// The privacy tab loads the privacy text into the same WebView.
		click(terms, R.id.lay_privacy);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Privacy policy"));
		// The patient has already agreed, so the button reads "OK" and only closes the screen.
		assertEquals("agreed already", "OK", shown(terms, R.id.btn_agree));
		click(terms, R.id.btn_agree);
		assertTrue(terms.isFinishing());
	}

	@Test
	public void patientWhoHasNotAgreedIsShownTheTermsAndAgreementIsKept() throws Exception {
		// This patient has not agreed, so the dashboard opens the terms screen at once.
		MainActivity main = logIn("Ravi Rao", "9876543211", "ravi1234");
		Activity terms = follow(main);
		assertTrue(terms instanceof TermsConditionActivity);
		// Back is refused until the patient agrees.
		terms.onBackPressed();
		assertFalse("back doesn't leave before agreeing", terms.isFinishing());
		click(terms, R.id.btn_agree);
		assertTrue(terms.isFinishing());
		// The agreement is stored both on the server (agstatus) and locally.
		assertEquals("1", patient("102").getString("agstatus"));
		assertEquals("1", DbManager.getInstance(context).getTermsAndConditionStatus());
	}

	// ---- dashboard ----

	@Test
	public void dashboardShowsTheServersCountsAndEveryDrawerItemOpensItsScreen() throws Exception {
		MainActivity main = logIn(NAME, MOBILE, PASSWORD);
		int unread = 0;
		// Unread messages are those whose rstatus is "0" or missing. With three such messages the
		// label shows "3"; with none it shows an empty string, not "0".
		JSONArray messages = server.filter("messages", "patid", "101");
		for (int i = 0; i < messages.length(); i++)
			if (messages.getJSONObject(i).optString("rstatus", "0").equals("0"))
				unread++;
		assertEquals(unread == 0 ? "" : String.valueOf(unread), shown(main, R.id.tv_msg_count));
		// Each pair maps a count preference to the server collection whose rows for patient 101 it
		// must equal.
		String[][] counts = { { "apt_count", "appointments" }, { "econ_count", "econsults" }, { "ser_count", "patient_services" },
				{ "msg_count", "messages" }, { "qna_count", "questions" }, { "carecount", "subscriptions" } };
		for (String[] count : counts)
			assertEquals(count[0], server.filter(count[1], "patid", "101").length(), AppPref.getPrefInt(context, count[0]));
		// mcount is the size of the family: the patient and two members.
		assertEquals("the family", 3, AppPref.getPrefInt(context, "mcount"));

		ListView list = main.findViewById(R.id.list_slidermenu);
		NavDrawerListAdapter adapter = (NavDrawerListAdapter) list.getAdapter();
		String[] titles = context.getResources().getStringArray(R.array.nav_drawer_items);
		// This is the logged-in drawer's order of actions. Each row's title is the entry of
		// nav_drawer_items at that row's action number, not at its position.
		int[] actions = { 10, 8, 11, 4, 1, 7, 9, 2, 6 };
		assertEquals(actions.length, adapter.getCount());
		for (int i = 0; i < actions.length; i++) {
			assertEquals(actions[i], adapter.getaction(i));
			assertEquals(titles[actions[i]], ((TextView) adapter.getView(i, null, list).findViewById(R.id.nav_title)).getText());
		}
		// Actions 8 and 4 both open the e-consult booking screen; actions 7 and 6 open dialogs
		// instead and are checked below.
		Object[][] screens = { { 10, GetCarePlanActivity.class }, { 8, EconsultBookActivityNew.class }, { 11, ServiceBookActivity.class },
				{ 4, EconsultBookActivityNew.class }, { 1, EditProfileActivity.class }, { 9, TermsConditionActivity.class },
				{ 2, MultipleUserActivity.class } };
		for (Object[] item : screens) {
			drawer(main, (Integer) item[0]);
			assertOpened((Class<?>) item[1], next(main));
		}
		drawer(main, 7);
		// Action 7 opens the change-password dialog, which is recognised by its retype field and
		// closed before the next tap.
		assertTrue("the change-password dialog", ShadowDialog.getLatestDialog().findViewById(R.id.edt_retype_pwd) != null);
		ShadowDialog.getLatestDialog().dismiss();
		drawer(main, 6);
		assertEquals("Do you want to Logoff?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void refusedSessionLogsInAgainWithTheStoredPasswordOrAsksToLogIn() throws Exception {
		MainActivity main = logIn(NAME, MOBILE, PASSWORD);
		String old = session();
		// Once the server forgets the session, a fresh dashboard finishes itself, logs in again
		// with the stored password, and opens a new dashboard with the server's new session.
		patient("101").remove("sessionid");
		Activity refreshed = open(MainActivity.class, null);
		assertTrue(refreshed.isFinishing());
		assertTrue(follow(refreshed) instanceof MainActivity);
		assertNotEquals(old, session());
		assertEquals(patient("101").getString("sessionid"), session());

		patient("101").remove("sessionid");
		// With the password also changed on the server, the new login fails. The dashboard then
		// shows the session-expired alert and stays open.
		patient("101").put("password", "changed1");
		refreshed = open(MainActivity.class, null);
		assertEquals(text(R.string.lbl_for_session_expire), alert());
		assertFalse(refreshed.isFinishing());
	}

	// ---- change password, log out, switch user ----

	@Test
	public void changedPasswordTakesEffectAtTheNextLogin() throws Exception {
		MainActivity main = logIn(NAME, MOBILE, PASSWORD);
		drawer(main, 7);
		// The dialog's two fields must match and hold 6 to 12 characters before it sends anything.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edt_pwd)).setText("newpass1");
		((TextView) dialog.findViewById(R.id.edt_retype_pwd)).setText("newpass1");
		click(dialog.findViewById(R.id.submit_btn));
		settle();
		assertEquals("newpass1", patient("101").getString("password"));
		assertEquals(text(R.string.lbl_pwd_reset_success), alert());
		// A successful change also logs off, so dismissing the alert opens login, where only the
		// new password works.
		assertNull("logged off", session());
		dismissAlert();
		Activity login = follow(main);
		enterPassword(login, PASSWORD);
		assertEquals(text(R.string.lbl_invalid_login), alert());
		enterPassword(login, "newpass1");
		assertTrue(follow(login) instanceof MainActivity);
	}

	@Test
	public void changePasswordDialogChecksLengthAndRetypeBeforeSending() throws Exception {
		MainActivity main = logIn(NAME, MOBILE, PASSWORD);
		drawer(main, 7);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each row holds the password, the retyped text and the toast it must raise. "abc" is too
		// short, the empty retype is refused, and "newpass2" does not match.
		String[][] cases = { { "abc", "abc", "your password should have minimum of 6 and maximum of 12 characters" },
				{ "newpass1", "", "please reenter the password." },
				{ "newpass1", "newpass2", "Password mismatch.\nplease retype password." } };
		for (String[] entry : cases) {
			((TextView) dialog.findViewById(R.id.edt_pwd)).setText(entry[0]);
			((TextView) dialog.findViewById(R.id.edt_retype_pwd)).setText(entry[1]);
			click(dialog.findViewById(R.id.submit_btn));
			settle();
			assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
		}
		// The refused entries keep the dialog open and leave the server's password as it was.
		assertTrue(dialog.isShowing());
		assertEquals(PASSWORD, patient("101").getString("password"));
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
		MainActivity main = logIn(NAME, MOBILE, PASSWORD);
		drawer(main, 6);
		// Confirming the logoff opens login and clears the session both locally and on the server.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		settle();
		assertOpened(LoginActivity.class, next(main));
		assertNull(session());
		assertFalse(patient("101").has("sessionid"));
		// The next start goes back to validation.
		assertTrue(start() instanceof ValidateMobileActivity);
	}

	@Test
	public void familyMemberChosenFromTheListGetsTheirDashboard() throws Exception {
		MainActivity main = logIn(NAME, MOBILE, PASSWORD);
		// Action 2 lists the family, with the logged-in patient in row 0.
		drawer(main, 2);
		Activity family = follow(main);
		assertTrue(family instanceof MultipleUserActivity);
		ListView list = family.findViewById(R.id.lst);
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		assertEquals("Ravi", ((TextView) list.getChildAt(1).findViewById(R.id_multi.name)).getText());
		// Choosing Ravi, patient 102, opens a dashboard with Ravi's own session from the server.
		clickRow(list, 1);
		settle();
		Activity ravi = follow(family);
		assertTrue(ravi instanceof MainActivity);
		assertEquals("102", DbManager.getInstance(context).getPatientId());
		assertEquals("Ravi", shown(ravi, R.id.lbl_name));
		assertEquals(patient("102").getString("sessionid"), session());
	}

	@Test
	public void lockedFamilyMemberCannotBeChosen() throws Exception {
		MainActivity main = logIn(NAME, MOBILE, PASSWORD);
		drawer(main, 2);
		Activity family = follow(main);
		ListView list = family.findViewById(R.id.lst);
		shadowOf(list).populateItems();
		assertEquals("Dev", ((TextView) list.getChildAt(2).findViewById(R.id_multi.name)).getText());
		// Dev's row shows the locked icon, and choosing him only raises the alert; patient 101
		// stays current.
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id_multi.iv_status).getVisibility());
		clickRow(list, 2);
		settle();
		assertEquals(text(R.string.lbl_multi_account_locked_hospital), alert());
		assertNull(next(family));
		assertEquals("101", DbManager.getInstance(context).getPatientId());
	}

	// ---- profile ----

	/** A gallery that holds one picture, a PNG file written for the test. */
	public static class Gallery extends ContentProvider {
		/**
		 * Robolectric creates the provider instance itself, so the file goes through a static
		 * field that the test sets before the app queries.
		 */
		static File picture;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its URI or selection, returns one row whose DATA column holds
			// the test file's path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void profileSavesFieldsAndPictureAndTheNextFetchReturnsThem() throws Exception {
		// This patient's hospital is not a maternity hospital, so the gender field shows and can
		// be changed.
		MainActivity main = logIn("Vikram Bose", "9876500004", "secret12");
		drawer(main, 1);
		Activity profile = follow(main);
		assertTrue(profile instanceof EditProfileActivity);
		assertEquals("Vikram Bose", shown(profile, R.id.edt_name));
		assertEquals("vikram@example.org", shown(profile, R.id.edt_email));
		// The date of birth is shown as "03-Aug-1985" and sent as "03-08-1985".
		assertEquals("03-Aug-1985", shown(profile, R.id.tv_dob));
		Spinner gender = profile.findViewById(R.id.spn_gender);
		assertEquals("not a maternity hospital: the gender shows", "Male", gender.getSelectedItem());
		// Position 1 is Female, which the server stores as gender "2".
		gender.setSelection(1);

		Gallery.picture = new File(context.getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", Gallery.picture);
		// This registers the gallery under the authority in the URI that the picked result
		// carries.
		Robolectric.buildContentProvider(Gallery.class).create("in.telberia.test.gallery");
		click(profile, R.id.profile_img);
		// The picture dialog's sdcard button starts an ACTION_PICK intent, and receiveResult
		// answers it as the gallery would.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sdcard_button));
		Intent pick = next(profile);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://in.telberia.test.gallery/images/1")));

		type(profile, R.id.edt_name, "Vikram Sen");
		type(profile, R.id.edt_email, "vikram.sen@example.org");
		click(profile, R.id.btn_update);
		assertEquals(text(R.string.lbl_profile_sucessful), alert());
		JSONObject vikram = patient("108");
		assertEquals("Vikram Sen", vikram.getString("username"));
		assertEquals("vikram.sen@example.org", vikram.getString("emailid"));
		assertEquals("03-08-1985", vikram.getString("dob"));
		assertEquals("Female", "2", vikram.getString("gender"));
		// The upload must reach the server's files under the name now saved as profile_pic.
		assertTrue(server.files.containsKey(vikram.getString("profile_pic")));

		dismissAlert();
		// Dismissing the success alert returns to the dashboard, and reopening the profile shows
		// the saved values.
		main = (MainActivity) follow(profile);
		drawer(main, 1);
		Activity again = follow(main);
		assertEquals("Vikram Sen", shown(again, R.id.edt_name));
		assertEquals("vikram.sen@example.org", shown(again, R.id.edt_email));
		assertEquals("Female", again.<Spinner>findViewById(R.id.spn_gender).getSelectedItem());
		assertEquals(vikram.getString("profile_pic"), AppPref.getPref(context, "profile_pic"));
	}

	@Test
	public void profileNeedsANameAndAnEmailAndARefusedSessionLogsInAgain() throws Exception {
		MainActivity main = logIn(NAME, MOBILE, PASSWORD);
		drawer(main, 1);
		Activity profile = follow(main);
		// The checks run in the order email empty, email malformed, then blank name; each one
		// raises its own alert.
		type(profile, R.id.edt_email, "");
		click(profile, R.id.btn_update);
		assertEquals(text(R.string.email_id), alert());
		type(profile, R.id.edt_email, "asha@");
		click(profile, R.id.btn_update);
		assertEquals(text(R.string.email_validation), alert());
		type(profile, R.id.edt_email, "asha@example.org");
		type(profile, R.id.edt_name, " ");
		click(profile, R.id.btn_update);
		assertEquals(text(R.string.patient_name), alert());

		// When the server forgets the session, the update logs in again and returns to the
		// dashboard.
		patient("101").remove("sessionid");
		type(profile, R.id.edt_name, "Asha Menon");
		click(profile, R.id.btn_update);
		assertTrue("logged in again, back to the dashboard", follow(profile) instanceof MainActivity);
		// The server keeps the old name, so the refused update is not sent again after the new
		// login.
		assertEquals(NAME, patient("101").getString("username"));
		assertEquals(patient("101").getString("sessionid"), session());
	}
}
