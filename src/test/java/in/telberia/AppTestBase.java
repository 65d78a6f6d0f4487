package in.telberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import in.telberia.data.AppPref;
import in.telberia.data.DashboardDataManager;
import in.telberia.data.DbManager;
import in.telberia.stubserver.StubServer;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.ValidateMobileThread;
import in.telberia.threads.getPaymentBillThread;
import in.telberia.util.HttpClientFactory;

import java.lang.reflect.Field;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the server stand-in with its seed, clears the app's process-wide state between tests,
 * and runs the app's threads to their end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The README's account. */
	public static final String MOBILE = "9876543210";
	public static final String PASSWORD = "secret12";
	public static final String NAME = "Asha Rao";

	protected StubServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// Another build on this machine may hold the port for a while: wait for it.
		for (int i = 0; server == null; i++) {
			try {
				server = StubServer.start();
			} catch (java.net.BindException e) {
				if (i == 600)
					throw e;
				Thread.sleep(1000);
			}
		}
		server.reset();
		context = RuntimeEnvironment.getApplication();
		setStatic(DbManager.class, "mDbManager", null);
		setStatic(DashboardDataManager.class, "mMgr", null);
		setStatic(HttpClientFactory.class, "mCookie", null);
		HttpClientFactory.client = null;
		CommonActivity.sessionid_expired = false;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until no thread of the app's own is left running. */
	public static void settle() {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!appThreadsAlive()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (!appThreadsAlive())
					return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("the app's threads did not end");
	}

	private static boolean appThreadsAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && thread.getClass().getName().startsWith("in.telberia."))
				return true;
		return false;
	}

	/** Validates the README's mobile number and logs in, through the threads that the screens run. */
	protected void login() {
		final List<Integer> answers = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
		new ValidateMobileThread(context, handler, NAME, context.getString(R.string.app_code), MOBILE).start();
		settle();
		AppPref.updatePref(context, "mobile", MOBILE);
		AppPref.updatePref(context, "cust_code", context.getString(R.string.app_code));
		AppPref.updatePref(context, "patientName", NAME);
		new CheckLoginThread(MOBILE, PASSWORD, handler, context, false).start();
		settle();
		assertEquals("validated, then logged in", "[3, " + CheckLoginThread.LOGIN_SUCCESS + "]", answers.toString());
	}

	/** A bill for the amount, as the card page asks the server for one: its transaction id. */
	protected String bill(String amount) throws Exception {
		final List<String> bills = new ArrayList<String>();
		new getPaymentBillThread(context, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				bills.add((String) msg.obj);
			}
		}, amount).start();
		settle();
		return new JSONObject(bills.get(0)).getString("merchantTxnId");
	}

	/** The card service's notice to the bill's notify_url that it charged the bill; the card stand-in sends none. */
	protected void cardServiceCharged(String txnid) throws Exception {
		HttpURLConnection notice = (HttpURLConnection) new URL(server.db.getJSONObject("payment_merchant").getString("notify_url"))
				.openConnection();
		notice.setDoOutput(true);
		notice.getOutputStream().write(("TxId=" + txnid + "&TxStatus=SUCCESS&pgTxnNo=PG" + txnid).getBytes("UTF-8"));
		assertEquals(200, notice.getResponseCode());
	}

	/** Builds, starts and resumes the activity. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the activity that this one started last, as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			fail(from.getClass().getSimpleName() + " started no activity");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return open(type, next);
	}

	/** Taps the view as a user can: only where it shows on the screen with a size, once scrolled to. */
	protected static void click(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
		assertTrue(name + " is shown", view.isShown());
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(name + " shows on the screen with a size", showsWithASize(view));
		assertTrue(view.performClick() || view instanceof Checkable && ((Checkable) view).isChecked());
		settle();
	}

	/** The row's view as the list lays it out on the screen, scrolled to it; it shows with a size. */
	protected static View row(AbsListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue("row " + position + " shows on the screen with a size", row != null && row.isShown() && showsWithASize(row));
		return row;
	}

	private static boolean showsWithASize(View view) {
		Rect seen = new Rect();
		return view.getGlobalVisibleRect(seen) && seen.width() > 0 && seen.height() > 0;
	}

	/** Opens the dashboard's drawer with its menu control and taps the drawer's row at this position. */
	protected static void clickDrawerRow(MainActivity main, int position) {
		// the drawer slides as the screen draws its frames: a closing one first ends its slide
		View screen = main.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 120; frame++) {
			if (frame == 60)
				click(main.findViewById(R.id.img_profile));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
		clickRow((ListView) main.findViewById(R.id.list_slidermenu), position);
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Takes the device off the network. */
	protected void offline() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A pull on the screen's list, as a user's finger starts its refresh. */
	protected static void pullToRefresh(View root) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
		swipe.setRefreshing(true);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		settle();
	}

	/** The text of the app's alert dialog that shows last. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("an alert is showing", dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
	}

	/** Runs the main looper until a dialog holding the view shows, as a download task ends. */
	protected static Dialog waitForDialog(int viewId) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null)
				return dialog;
			Thread.sleep(10);
		}
		fail("no dialog showed");
		return null;
	}
}
