/*
 * Robolectric tests that drive the app's message, care plan and push notification screens from end
 * to end. Each test logs in through the base class, opens an activity, taps views or list rows,
 * follows the activity that the tap started, and then checks both the widgets on screen and the
 * records in the shared `server` object. The private helpers at the bottom supply the shared
 * steps: opening the message list, looking up server records, simulating touches and Firebase
 * pushes, finding posted notifications and sent broadcasts, and querying the calendar provider.
 * Any test that checks reminders must register `StubCalendarProvider` before it pushes, because
 * the checks read events and reminders through `CalendarContract`.
 */
package in.telberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.firebase.messaging.RemoteMessage;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.stubcalendar.StubCalendarProvider;

import java.text.SimpleDateFormat;
import java.time.Duration;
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
 * Messages, care plans and push notifications, from the dashboard's tiles and drawer and
 * from a push message, against the server stand-in.
 */
public class MessageJobsTest extends AppTestBase {

	/**
	 * Plan titles from the seeded data. At the start patient 101 is subscribed to HEART alone, so
	 * carePlansJob sees one row. KNEE is not subscribed; findAndJoinCarePlanJob adds it, and it
	 * then shows as the second row.
	 */
	private static final String KNEE = "Knee care";
	private static final String HEART = "Heart care after angioplasty";

	// ---------------------------------------------------------------- jobs

	/** The message tile lists the messages; opening one marks it read; a care alert leads to its page. */
	@Test
	public void messagesJob() throws Exception {
		MainActivity main = dashboard();
		// The dashboard badge counts only unread messages, while the list below shows all 7 seeded
		// messages.
		assertEquals("unread messages on the dashboard", "3", text(main, R.id.tv_msg_count));

		click(main.findViewById(R.id.msg_lay));
		// `follow` gives the activity that the tile's click started, so the cast must name the
		// screen that this tile opens.
		NewMessageListActivity list = (NewMessageListActivity) follow(main);
		SwipeListView rows = (SwipeListView) list.findViewById(R.id_msglst.lst);
		assertEquals(7, rows.getCount());
		assertEquals("Drink at least eight glasses of water today.", text(row(rows, 0), R.id.item_content_line));
		// Each row's title holds a single letter. Rows 0 and 1 carry different letters and later
		// open as a Care Message and a Care Alert.
		assertEquals("M", text(row(rows, 0), R.id.item_title));
		assertEquals("C", text(row(rows, 1), R.id.item_title));

		View first = row(rows, 0);
		// The tap lands 20 pixels inside the right edge, at the row's vertical centre, so the
		// SwipeListView receives a down and up on the row's front. The `tap` helper then idles the
		// looper so that the list's click handling runs before `follow`.
		tap(rows, rows.getWidth() - 20, first.getTop() + first.getHeight() / 2);
		MessageViewActivity message = (MessageViewActivity) follow(list);
		assertEquals("Care Message", text(message, R.id.item_title));
		assertEquals("Drink at least eight glasses of water today.", text(message, R.id.item_content_line));
		// Opening the message changes its record on the server, so the status is read back from
		// the `server` object and not from the screen.
		assertEquals("read on the server", 3, message("501").getInt("status"));

		// A right swipe on row 1 also opens the message. swipeDeleteRemovesMessage shows that a
		// left swipe opens nothing.
		rows.swipe(1, true);
		MessageViewActivity alert = (MessageViewActivity) follow(list);
		assertEquals("Care Alert", text(alert, R.id.item_title));
		// The first child of `visit_lay` is the link from the alert to its care page. Clicking it
		// opens `PostOpViewActivity` on the Diet item.
		click(((ViewGroup) alert.findViewById(R.id.visit_lay)).getChildAt(0));
		PostOpViewActivity page = (PostOpViewActivity) follow(alert);
		assertEquals("Diet", text(page, R.id.sub_title));
		// `shownPage` returns the HTML that the WebView was last given through
		// `loadDataWithBaseURL`.
		assertEquals("<h3>Diet</h3><p>Less salt, more greens, no fried food.</p>", shownPage(page));
		// Following the alert's link sets message 502 to status 2. This differs from the 3 that
		// plain reading set on 501.
		assertEquals("done on the server", 2, message("502").getInt("status"));

		// A fresh `MainActivity` reads the count again. The badge goes from 3 unread to 1, after
		// message 501 was read and alert 502 was followed.
		assertEquals("the count follows", "1", text(open(MainActivity.class, new Intent(context, MainActivity.class)), R.id.tv_msg_count));
	}

	/** The care plan tile lists the plans; a plan's item opens its page; unsubscribing takes the plan off. */
	@Test
	public void carePlansJob() throws Exception {
		MainActivity main = dashboard();
		click(main.findViewById(R.id.template_lay));
		// The care plan tile opens `PostOpCareActivity`, whose list holds the patient's subscribed
		// plans.
		PostOpCareActivity plans = (PostOpCareActivity) follow(main);
		ListView planRows = (ListView) plans.findViewById(R.id_postop.lst);
		assertEquals(1, planRows.getCount());
		assertEquals(HEART, text(row(planRows, 0), R.id_hspeciality.item_title));

		// Clicking a plan row opens `PostOpCareSubActivity`, whose `sub_title` repeats the plan's
		// title.
		clickRow(planRows, 0);
		PostOpCareSubActivity items = (PostOpCareSubActivity) follow(plans);
		assertEquals(HEART, text(items, R.id.sub_title));
		ListView itemRows = (ListView) items.findViewById(R.id_postop.lst);
		assertEquals(2, itemRows.getCount());
		assertEquals("About the condition", text(row(itemRows, 0), R.id.item_title));
		// Item row 1 is the Diet page, the same page that the care alert in messagesJob leads to.
		clickRow(itemRows, 1);
		PostOpViewActivity page = (PostOpViewActivity) follow(items);
		assertEquals("Diet", text(page, R.id.sub_title));
		assertEquals("<h3>Diet</h3><p>Less salt, more greens, no fried food.</p>", shownPage(page));

		// The image on a plan row is its unsubscribe control. Clicking it raises an AlertDialog
		// that asks for confirmation.
		click(row(planRows, 0).findViewById(R.id_hspeciality.item_img));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to Unsubscribe?", shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Unsubscribed Successfully", ShadowToast.getTextOfLatestToast());
		// The same `ListView` empties in place after the toast, so the row is removed without
		// reopening the screen.
		assertEquals(0, planRows.getCount());
		// The server holds no subscription for patid 101 any more, because HEART was the only one.
		assertEquals(0, server.filter("subscriptions", "patid", "101").length());
	}

	/** The drawer's care plan item searches the plans; the chosen one is joined and then listed. */
	@Test
	public void findAndJoinCarePlanJob() throws Exception {
		MainActivity main = dashboard();
		// Drawer row 0 opens the care plan search.
		clickDrawerRow(main, 0);
		GetCarePlanActivity search = (GetCarePlanActivity) follow(main);
		ListView found = (ListView) search.findViewById(R.id.gcp_list);
		assertEquals("every plan of the hospital", 3, found.getCount());
		// The seeded fee is zero, so the fee label shows the free text. pricedCarePlanIsPaidFirst
		// raises the cost to 500 to get the priced label.
		assertEquals(context.getString(R.string.gcp_free), text(search, R.id.gcp_fee));

		((EditText) search.findViewById(R.id.gcp_search)).setText("knee");
		click(search.findViewById(R.id.gcp_search_btn));
		// The lower-case query "knee" matches the title "Knee care", so the filter ignores case,
		// and the list shrinks from 3 rows to 1.
		assertEquals(1, found.getCount());
		clickRow(found, 0);
		// A row click only chooses the plan: its title appears in `gcp_selected`, and nothing is
		// subscribed until the subscribe button is pressed.
		assertEquals(KNEE, text(search, R.id.gcp_selected));
		click(search.findViewById(R.id.gcp_subscribe_btn));
		assertEquals(context.getString(R.string.gcp_subscribed), dialogText());
		// In this data the Knee plan's careid is "12", so the new subscription is looked up by
		// patient 101 and careid "12".
		assertNotNull(subscription("101", "12"));

		// The success dialog's `button1` leads on to the patient's plan list, which then holds
		// HEART followed by KNEE.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		PostOpCareActivity plans = (PostOpCareActivity) follow(search);
		ListView planRows = (ListView) plans.findViewById(R.id_postop.lst);
		assertEquals(2, planRows.getCount());
		assertEquals(KNEE, text(row(planRows, 1), R.id_hspeciality.item_title));
	}

	/** An e-consultation update sets its reminder and notifies; the notification opens the consultations. */
	@Test
	public void pushJob() throws Exception {
		login();
		// The push handler writes calendar events and reminders through `CalendarContract`, so the
		// stub provider must be registered before any push is sent.
		Robolectric.setupContentProvider(StubCalendarProvider.class, CalendarContract.AUTHORITY);
		// Seeds a stored e-consultation under key 77. The push below names the same key, and the
		// row read back by `getAptList(2)` afterwards carries the push's date, time and status.
		DbManager.getInstance(context).saveAptList(5, "Dr Mehta", "2024-05-30", "09:00:00", 2, "1", "", "77", "Cardiology",
				"1", "", "", "", "");

		// The push text holds `***`-separated fields: the doctor, the date, the time, two codes
		// and the shown message. The fifth field is the status that is stored: 2 here, and 4 in
		// pushTypes, which drops the reminder.
		push("3", "77", "Dr Mehta***2024-06-01***10:30:00***1***2***Your e-consultation is confirmed");
		Cursor econsult = DbManager.getInstance(context).getAptList(2);
		assertTrue(econsult.moveToFirst());
		assertEquals("2024-06-01 10:30:00 2", column(econsult, DbManager.COL_APTLIST_APPDATE) + " "
				+ column(econsult, DbManager.COL_APTLIST_APPTIME) + " " + column(econsult, DbManager.COL_APTLIST_APPSTATUS));
		// The expected event start is in epoch milliseconds. It is parsed with the same pattern in
		// the default locale and time zone as the test run.
		long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse("2024-06-01 10:30:00").getTime();
		// `reminderStarts` lists the events whose `original_id` is the e-consultation key. Exactly
		// one event, starting at the pushed date and time, must exist.
		assertEquals("[" + start + "]", reminderStarts("77"));
		assertEquals(1, count(CalendarContract.Reminders.CONTENT_URI));
		// `broadcast` returns the newest `econ_notify` broadcast. Its `key_id` ties the broadcast
		// to this e-consultation.
		assertTrue(broadcast("econ_notify").getStringExtra("key_id").equals("77"));

		// The notification is found by the message text in its saved intent. Opening that intent
		// gives the dialog that a tap on the notification would show.
		NotificationDialogActivity dialog = tapNotification("Your e-consultation is confirmed");
		click(dialog.findViewById(R.id.buttonOKI));
		Intent next = shadowOf(dialog).getNextStartedActivity();
		assertEquals(ConsultationPagerActivity.class.getName(), next.getComponent().getClassName());
		// OK on an e-consultation notification opens the consultation pager with type 2.
		assertEquals(2, next.getIntExtra("type", 0));
	}

	// ---------------------------------------------------------------- rules and branches

	/** MessageListActivity (started by its intent) shows three messages, then all, and opens the tapped one. */
	@Test
	public void messageListShowsMoreAndOpensMessage() throws Exception {
		login();
		// `MessageListActivity` is opened directly with the `flag` extra set to true, the same way
		// `openMessages` opens the newer list.
		MessageListActivity list = open(MessageListActivity.class, new Intent(context, MessageListActivity.class).putExtra("flag", true));
		ListView rows = (ListView) list.findViewById(R.id.lst);
		assertEquals("three and the footer", 4, rows.getCount());
		assertEquals("Care Message", text(row(rows, 0), R.id_msglst.item_title));
		// Row 3 is the footer. Clicking it expands the list from 4 rows to 8, and row 6 is then
		// the Feedback Alert.
		clickRow(rows, 3);
		assertEquals(8, rows.getCount());
		assertEquals("Feedback Alert", text(row(rows, 6), R.id_msglst.item_title));

		clickRow(rows, 2);
		MessageViewActivity message = (MessageViewActivity) follow(list);
		assertEquals("Please book your follow-up e-consultation.", text(message, R.id.item_content_line));
		// Only a message that asks for a booking shows `book_lay`; the check is that this row's
		// view makes it visible.
		assertEquals("a booking message offers booking", View.VISIBLE, message.findViewById(R.id.book_lay).getVisibility());
	}

	/** A swipe opens a row's back; its delete, confirmed, removes the message on the server and from the list. */
	@Test
	public void swipeDeleteRemovesMessage() throws Exception {
		login();
		NewMessageListActivity list = openMessages();
		SwipeListView rows = (SwipeListView) list.findViewById(R.id_msglst.lst);
		// The `false` argument asks for a left swipe. On row 3 it opens the row's back and must
		// start no activity.
		rows.swipe(3, false);
		assertNull("a left swipe opens no message", shadowOf(list).getNextStartedActivity());
		View promotion = row(rows, 3);
		// `ignore_lay` on the row's back is the delete control. It asks for confirmation in a
		// custom dialog, not an AlertDialog.
		click(promotion.findViewById(R.id.ignore_lay));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("This message will be deleted", ((TextView) confirm.findViewById(R.id.textView1)).getText().toString());
		click(confirm.findViewById(R.id.ok_btn));

		// After confirming, message 504 is gone from the server, so `message` returns null.
		assertNull(message("504"));
		// The stored count follows the deletion, from 7 to 6.
		assertEquals(6, AppPref.getPrefInt(context, "msg_count"));
		// The deleted row's front is hidden at once, before any refetch.
		assertEquals(View.GONE, promotion.findViewById(R.id.front).getVisibility());
		// A freshly opened list fetches again and shows the 6 messages that are left.
		SwipeListView again = (SwipeListView) openMessages().findViewById(R.id_msglst.lst);
		assertEquals(6, again.getCount());
	}

	/** A refused session: the list's answer logs in again with the stored login and goes to the dashboard. */
	@Test
	public void refusedSessionLogsInAgain() throws Exception {
		login();
		// Replacing the session id on the server with "stale" makes the next list request fail for
		// this session.
		server.find("patients", "recno", "101").put("sessionid", "stale");
		NewMessageListActivity list = openMessages();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The app logged in again with the stored login, so the server now holds a session id
		// other than "stale".
		assertFalse("a new session", server.find("patients", "recno", "101").getString("sessionid").equals("stale"));
	}

	/** Failed answers show the screen's alert: a care alert without its page, an unsubscribe that removes nothing. */
	@Test
	public void failedAnswersShowAlerts() throws Exception {
		login();
		// Setting `postop_rectype` to 7 makes the care page lookup behind the alert's link fail,
		// so the screen shows its error text and starts nothing.
		message("502").put("postop_rectype", 7);
		NewMessageListActivity list = openMessages();
		clickRow((ListView) list.findViewById(R.id_msglst.lst), 1);
		MessageViewActivity alert = (MessageViewActivity) follow(list);
		click(((ViewGroup) alert.findViewById(R.id.visit_lay)).getChildAt(0));
		assertEquals(context.getString(R.string.lbl_postopcare_error), dialogText());
		assertNull(shadowOf(alert).getNextStartedActivity());

		// The `boolean` extra set to true opens the plan list so that it fetches the
		// subscriptions, as the offline test also shows.
		PostOpCareActivity plans = open(PostOpCareActivity.class, new Intent(context, PostOpCareActivity.class).putExtra("boolean", true));
		// The subscription is removed on the server after the list has been fetched. The row is
		// still on screen, but confirming unsubscribe then finds nothing to remove and shows the
		// unsubscribe error.
		server.list("subscriptions").remove(0);
		click(row((ListView) plans.findViewById(R.id_postop.lst), 0).findViewById(R.id_hspeciality.item_img));
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(context.getString(R.string.lbl_postopcare_unsub_error), dialogText());
	}

	/** Searching: no match shows the empty note; subscribing needs a chosen plan and refuses one already joined. */
	@Test
	public void carePlanSearchRules() throws Exception {
		login();
		PostOpCareActivity plans = open(PostOpCareActivity.class, new Intent(context, PostOpCareActivity.class).putExtra("boolean", true));
		// `btn_get` on the plan list opens the same search screen as the drawer.
		click(plans.findViewById(R.id.btn_get));
		GetCarePlanActivity search = (GetCarePlanActivity) follow(plans);
		ListView found = (ListView) search.findViewById(R.id.gcp_list);
		// `names` joins the row titles in list order inside brackets, in the same form as
		// `List.toString`.
		assertEquals("[Knee care, Heart care after angioplasty, Newborn care]", names(found));

		((EditText) search.findViewById(R.id.gcp_search)).setText("dental");
		click(search.findViewById(R.id.gcp_search_btn));
		// "dental" matches none of the 3 plans. The list empties and the empty note is shown
		// instead.
		assertEquals(0, found.getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.gcp_empty).getVisibility());
		assertEquals(context.getString(R.string.gcp_none_found), text(search, R.id.gcp_empty));
		click(search.findViewById(R.id.gcp_subscribe_btn));
		// With nothing chosen, subscribe shows `gcp_select_plan` and sends nothing.
		assertEquals(context.getString(R.string.gcp_select_plan), dialogText());

		((EditText) search.findViewById(R.id.gcp_search)).setText("  ");
		click(search.findViewById(R.id.gcp_search_btn));
		clickRow(found, 1);
		click(search.findViewById(R.id.gcp_subscribe_btn));
		assertEquals(context.getString(R.string.gcp_already_subscribed), dialogText());
		assertEquals(1, server.filter("subscriptions", "patid", "101").length());
	}

	/** A priced plan is paid first: the payment screen opens; a failed payment joins nothing, a paid one joins. */
	@Test
	public void pricedCarePlanIsPaidFirst() throws Exception {
		login();
		// Raising the hospital's plan cost to 500 switches the fee label to the priced text and
		// makes subscribe go to payment first.
		server.find("careplan_fees", "custid", "1").put("cost", 500);
		GetCarePlanActivity search = open(GetCarePlanActivity.class, new Intent(context, GetCarePlanActivity.class));
		assertEquals(context.getString(R.string.gcp_fee, 500), text(search, R.id.gcp_fee));
		clickRow((ListView) search.findViewById(R.id.gcp_list), 0);
		click(search.findViewById(R.id.gcp_subscribe_btn));
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(PaymentPagerActivity.class.getName(), next.getComponent().getClassName());
		// The amount to pay travels to `PaymentPagerActivity` as the `amount` int extra.
		assertEquals(500, next.getIntExtra("amount", 0));
		// Nothing is subscribed yet: the subscription waits for the payment's result.
		assertNull(subscription("101", "12"));

		// the gateway's answer, as PaymentGatewayActivity broadcasts it; the test alone sets it paid
		context.sendBroadcast(new Intent(ServiceBookActivity.PAYMENT_NOTIFY).putExtra("status", false));
		// `settle` lets the registered receiver handle the broadcast before the dialog is read.
		settle();
		assertEquals(context.getString(R.string.lbl_payment_error), dialogText());
		assertNull(subscription("101", "12"));
		// `bill` gives the transaction id that the paid result below has to carry in its `TxId`
		// field.
		String txnid = bill("500");
		Intent paid = new Intent(ServiceBookActivity.PAYMENT_NOTIFY).putExtra("status", true).putExtra("payment",
				"{\"TxId\":\"" + txnid + "\",\"TxStatus\":\"SUCCESS\",\"amount\":\"500\",\"authIdCode\":\"A1\",\"TxMsg\":\"ok\","
						+ "\"pgTxnNo\":\"P1\",\"paymentMode\":\"CARD\"}");
		context.sendBroadcast(paid);
		settle();
		// The first paid broadcast still fails, because the card service has not yet marked the
		// transaction as charged. The order is that the card service must charge first, and the
		// same broadcast then succeeds.
		assertEquals("the card service sent no notice", context.getString(R.string.gcp_subscribe_error), dialogText());
		assertNull(subscription("101", "12"));
		// After `cardServiceCharged(txnid)`, resending the identical `paid` intent completes the
		// subscription to careid "12".
		cardServiceCharged(txnid);
		context.sendBroadcast(paid);
		settle();
		assertEquals(context.getString(R.string.gcp_subscribed), dialogText());
		assertNotNull(subscription("101", "12"));
	}

	/** Without a session the dashboard's care plan tile searches and joins for the stored mobile, then goes home. */
	@Test
	public void guestJoinsCarePlan() throws Exception {
		login();
		// After `logoff` no session is left, but the stored login data is kept. The dashboard's
		// care plan tile then goes straight to the search screen instead of the plan list.
		DbManager.getInstance(context).logoff();
		MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
		click(main.findViewById(R.id.template_lay));
		GetCarePlanActivity search = (GetCarePlanActivity) follow(main);
		// Row 2 is Newborn care, whose careid is "14". It is joined for patid 101, the stored
		// patient, even without a session.
		clickRow((ListView) search.findViewById(R.id.gcp_list), 2);
		click(search.findViewById(R.id.gcp_subscribe_btn));
		assertNotNull(subscription("101", "14"));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		// The success dialog's `button1` returns to the dashboard instead of the plan list.
		assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	/** The other push types: a cancelled e-consultation drops its reminder, 4 calls, 5 posts nothing, 1 opens the messages. */
	@Test
	public void pushTypes() throws Exception {
		login();
		Robolectric.setupContentProvider(StubCalendarProvider.class, CalendarContract.AUTHORITY);
		// A booking push (fifth field 2) for key 78 creates one calendar event, so the
		// cancellation below has an event to remove.
		push("3", "78", "Dr Rao***2024-06-02***11:00:00***1***2***Booked");
		assertEquals(1, count(CalendarContract.Events.CONTENT_URI));
		// The same key with fifth field 4 removes both the event and its reminder:
		// `reminderStarts` prints "[]" and the reminder count is 0.
		push("3", "78", "Dr Rao***2024-06-02***11:00:00***1***4***Cancelled");
		assertEquals("[]", reminderStarts("78"));
		assertEquals(0, count(CalendarContract.Reminders.CONTENT_URI));

		push("4", "78", "Dr Rao is calling");
		Intent call = broadcast("econ_call");
		// Type 4 sends an `econ_call` broadcast that carries the key, `make_call` set to 1 and the
		// pushed text.
		assertEquals("78 1 Dr Rao is calling", call.getStringExtra("key_id") + " " + call.getIntExtra("make_call", 0) + " " + call.getStringExtra("showtxt"));
		push("5", "", "Sync your Fitbit");
		// Type 5 posts a notification whose intent keeps type "5".
		assertEquals("type 5 posts the Fitbit notice", "5", tapNotification("Sync your Fitbit").getIntent().getStringExtra("type"));

		push("1", "", "You have a new message");
		NotificationDialogActivity dialog = tapNotification("You have a new message");
		click(dialog.findViewById(R.id.buttonOKI));
		Intent next = shadowOf(dialog).getNextStartedActivity();
		assertEquals(NewMessageListActivity.class.getName(), next.getComponent().getClassName());
		// OK on a type 1 notification opens the new message list with the same `flag` true that
		// `openMessages` sets.
		assertTrue(next.getBooleanExtra("flag", false));
	}

	/** GCM: the login screen's PushService registers and GCMIntentService stores the id; its message opens Q&A. */
	@Test
	public void gcmRegistrationAndMessage() throws Exception {
		// `jumpto` 0 opens the plain login screen. Its first started service must be
		// `PushService`.
		LoginActivity loginScreen = open(LoginActivity.class, new Intent(context, LoginActivity.class).putExtra("jumpto", 0));
		Intent push = shadowOf(loginScreen).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		// Running `PushService`'s command starts the registration intent. The application's shadow
		// records that intent, and it is then handed to `GCMIntentService`.
		Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class, registration).create().get();
		gcm.onHandleIntent(registration);
		String regId = AppPref.getPref(context, "regId");
		// After the registration is handled, the stored `regId` pref must be neither null nor
		// empty.
		assertFalse(regId == null || regId.equals(""));

		// The test logs in before the message, so the notification's OK can open a screen that
		// needs a session.
		login();
		// A C2DM RECEIVE intent of type 2 with key 31 posts a notification, and OK on it opens the
		// question list.
		gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your question has an answer")
				.putExtra("type", "2").putExtra("key_id", "31"));
		NotificationDialogActivity dialog = tapNotification("Your question has an answer");
		click(dialog.findViewById(R.id.buttonOKI));
		assertEquals(QAListActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
	}

	/** The notification's OK: type 10 only closes; without a stored login it goes to the login screen. */
	@Test
	public void notificationDialogWithoutLogin() throws Exception {
		// No `login` runs in this test, so both dialogs see no stored login.
		NotificationDialogActivity info = open(NotificationDialogActivity.class, notification("Clinic closed today", "10"));
		click(info.findViewById(R.id.buttonOKI));
		assertTrue(info.isFinishing());
		// Type 10 only closes the dialog; `isFinishing` is true and nothing is started.
		assertNull(shadowOf(info).getNextStartedActivity());

		NotificationDialogActivity dialog = open(NotificationDialogActivity.class, notification("You have a new message", "1"));
		click(dialog.findViewById(R.id.buttonOKI));
		// Type 1 would open the messages, but with no stored login OK goes to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
	}

	/** Offline, messages and care plans opened to be fetched show what is stored; a pull and a notification's OK come back. */
	@Test
	public void offlineTheStoredListsShowAndNothingWaits() throws Exception {
		login();
		// Both lists are opened once while online, so that their rows are stored before the app
		// goes offline.
		openMessages();
		open(PostOpCareActivity.class, new Intent(context, PostOpCareActivity.class).putExtra("boolean", true));
		offline();

		NewMessageListActivity list = openMessages();
		// The stored 7 rows still show while offline.
		assertEquals(7, ((ListView) list.findViewById(R.id_msglst.lst)).getCount());
		pullToRefresh(list.getWindow().getDecorView());
		// Pulling while offline ends the refresh at once, so the spinner does not keep turning.
		assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipe_container)).isRefreshing());

		PostOpCareActivity plans = open(PostOpCareActivity.class, new Intent(context, PostOpCareActivity.class).putExtra("boolean", true));
		clickRow((ListView) plans.findViewById(R.id_postop.lst), 0);
		// A stored plan still opens its items offline, with HEART as the sub-title.
		assertEquals(HEART, text(follow(plans), R.id.sub_title));

		NotificationDialogActivity dialog = open(NotificationDialogActivity.class, notification("You have a new message", "1"));
		click(dialog.findViewById(R.id.buttonOKI));
		// Offline, OK keeps the dialog on screen so it can be tapped again.
		assertTrue("OK can be tapped again", dialog.findViewById(R.id.buttonOKI).isShown());
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity dashboard() {
		// Every dashboard test needs a session first, so `login` runs before `MainActivity` is
		// built.
		login();
		return open(MainActivity.class, new Intent(context, MainActivity.class));
	}

	private NewMessageListActivity openMessages() {
		// The new message list is always opened with `flag` set to true, the same extra that a
		// type 1 push's OK sends.
		return open(NewMessageListActivity.class, new Intent(context, NewMessageListActivity.class).putExtra("flag", true));
	}

	private JSONObject message(String recno) {
		// The result is null when the record is missing, as swipeDeleteRemovesMessage relies on
		// for 504.
		return server.find("messages", "recno", recno);
	}

	/**
	 * Filters the patient's subscriptions and scans for the first one whose careid matches as a
	 * string. It returns null when there is none, which lets tests assert that a subscription is
	 * not there.
	 */
	private JSONObject subscription(String patid, String careid) throws Exception {
		JSONArray mine = server.filter("subscriptions", "patid", patid);
		for (int i = 0; i < mine.length(); i++)
			if (mine.getJSONObject(i).getString("careid").equals(careid))
				return mine.getJSONObject(i);
		return null;
	}

	/** A finger's tap on the view at (x, y). */
	private static void tap(View view, float x, float y) {
		// The down and up events share one time base, 50 ms apart at the same point, so the view
		// reads them as a tap and not a drag.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the looper for a second runs the callbacks that the touch posted, such as the
		// list's delayed click, before `settle` runs what remains.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
	}

	private static String text(Activity activity, int id) {
		// The lookup goes through the decor view, so it also reaches views outside the content
		// layout.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		// It throws a ClassCastException if the view with this id is not a `TextView`.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			names.append(i == 0 ? "" : ", ").append(text(row(list, i), R.id.tvcareplan_name));
		return "[" + names + "]";
	}

	private static String shownPage(PostOpViewActivity page) {
		// Robolectric's WebView shadow records the data of the last `loadDataWithBaseURL` call.
		// The app's HTML is read from there because nothing is rendered.
		return shadowOf((WebView) page.findViewById(R.id_postopview.webview)).getLastLoadDataWithBaseURL().data;
	}

	private static String column(Cursor cursor, String name) {
		// `getColumnIndex` returns -1 for an unknown column, and `getString(-1)` then fails, so a
		// name typed wrong shows up at once.
		return cursor.getString(cursor.getColumnIndex(name));
	}

	/** Firebase hands the service a message. */
	private void push(String type, String keyId, String text) {
		// Each push builds a new service, delivers one `RemoteMessage` whose data holds `message`,
		// `type` and `key_id`, settles the work it posted, and destroys the service, so pushes do
		// not share a service instance.
		FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
		service.onMessageReceived(new RemoteMessage.Builder("to").addData("message", text).addData("type", type)
				.addData("key_id", keyId).build());
		settle();
		service.onDestroy();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Taps the posted notification that shows this text: its intent opens NotificationDialogActivity. */
	private NotificationDialogActivity tapNotification(String text) throws Exception {
		// Notifications are searched in the order that the manager's shadow returns them. The
		// first one whose content intent carries this text in its `msg` extra is opened as the
		// dialog activity with that exact intent.
		for (Notification notification : notifications()) {
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			if (text.equals(tap.getStringExtra("msg")))
				return open(NotificationDialogActivity.class, tap);
		}
		// No notification showed the text, so the test fails here instead of with a null intent
		// later.
		throw new AssertionError("no notification shows " + text);
	}

	private Intent notification(String text, String type) {
		// Builds the intent that a notification tap carries: the text, the current time in
		// milliseconds as a string, and the type code as a string.
		return new Intent(context, NotificationDialogActivity.class).putExtra("msg", text)
				.putExtra("date", "" + System.currentTimeMillis()).putExtra("type", type);
	}

	private Intent broadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The scan runs from the newest broadcast back, so after several pushes of one action the
		// latest one is returned.
		for (int i = sent.size() - 1; i >= 0; i--)
			if (action.equals(sent.get(i).getAction()))
				return sent.get(i);
		throw new AssertionError("no broadcast " + action);
	}

	private int count(android.net.Uri uri) {
		// The whole table is queried with no projection or filter, and the cursor is closed after
		// counting.
		Cursor rows = context.getContentResolver().query(uri, null, null, null, null);
		int count = rows.getCount();
		rows.close();
		return count;
	}

	/** The start times of the calendar events that remind of this e-consultation. */
	private String reminderStarts(String econId) {
		// Only DTSTART is selected, and the rows are limited to the events whose `original_id` is
		// the e-consultation key, so another key's events are not counted.
		Cursor events = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] { CalendarContract.Events.DTSTART }, "original_id = ?", new String[] { econId }, null);
		StringBuilder starts = new StringBuilder();
		while (events.moveToNext())
			starts.append(starts.length() == 0 ? "" : ", ").append(events.getLong(0));
		events.close();
		return "[" + starts + "]";
	}
}
