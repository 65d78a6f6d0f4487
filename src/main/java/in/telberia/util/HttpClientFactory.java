/*
 * Hands out one shared Apache HTTP client for the process and carries a single session cookie
 * across runs through preferences. The client is built lazily with a thread-safe connection
 * manager, and the method is synchronized so concurrent callers get the same instance. Each call
 * reloads the cookie name and value from preferences. The first call only seeds the client's
 * cookie store from them, while later calls copy the client's current cookies back into
 * preferences before rebuilding the store around one cookie.
 */
package in.telberia.util;

import android.content.Context;

import in.telberia.R;
import in.telberia.data.AppPref;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
	public static DefaultHttpClient client;
	/**
	 * Stays null until the first call, so it marks whether a call has already happened; its
	 * contents are reread from the client before they are used.
	 */
	private static CookieStore mCookie = null;

	static String Name;
	static String Value = null;

	public static synchronized DefaultHttpClient getThreadSafeClient(
			Context context) {
		Name = AppPref.getPref(context, "cname");
		Value = AppPref.getPref(context, "cvalue");
		if (client == null) {
			client = new DefaultHttpClient();
			ClientConnectionManager mgr = client.getConnectionManager();
			HttpParams params = client.getParams();
			// The first client exists only to lend its default parameters and scheme registry; the
			// client kept is a second one that shares them but pools connections across threads.
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(
					params, mgr.getSchemeRegistry()), params);

		}
		if (mCookie != null) {
			mCookie = client.getCookieStore();
			List<Cookie> mList = mCookie.getCookies();
			// Each cookie overwrites the same two preference keys, so with cookies A then B only
			// B's name and value are saved and used below.
			for (int i = 0; i < mList.size(); i++) {
				AppPref.updatePref(context,"cname", mList.get(i).getName());
				AppPref.updatePref(context,"cvalue", mList.get(i).getValue());
				Name = mList.get(i).getName();
				Value = mList.get(i).getValue();
			}
			if (Name != null) {
				// The client's store is replaced by one holding only this cookie, version 0,
				// scoped to the host in api_session_url and to every path.
				BasicCookieStore cookieStore = new BasicCookieStore();
				BasicClientCookie tempcookie = new BasicClientCookie(Name,
						Value);
				tempcookie.setVersion(0);
				tempcookie.setDomain(
						context.getResources().getString(R.string.api_session_url));
				tempcookie.setPath("/");
				cookieStore.addCookie(tempcookie);
				client.setCookieStore(cookieStore);
			}

			return client;
		} else {
			mCookie = client.getCookieStore();

			if (Name != null) {
				BasicCookieStore cookieStore = new BasicCookieStore();
				BasicClientCookie tempcookie = new BasicClientCookie(Name,
						Value);
				tempcookie.setVersion(0);
				tempcookie.setDomain(
						context.getResources().getString(R.string.api_session_url));
				tempcookie.setPath("/");
				cookieStore.addCookie(tempcookie);
				client.setCookieStore(cookieStore);
			}
			return client;
		}
	}
}
