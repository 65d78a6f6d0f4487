package in.telberia.network;

import android.content.Context;
import android.util.Log;

import in.telberia.R;
import in.telberia.util.HttpClientFactory;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Posts the name/value pairs as a form to the api_url resource followed by the operation name,
 * through the app's shared HTTP client. Returns the response body, or null when the request
 * fails or the server answers with an error status.
 */
public class RequestManager {

	public static final String TAG = "RequestManager";

	public static String sendRequest(Context context, String operation,
			List<NameValuePair> nameValuePairs) {
		try {
			HttpPost request = new HttpPost(context.getString(R.string.api_url) + operation);
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = HttpClientFactory.getThreadSafeClient(context).execute(request);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				Log.e(TAG, operation + " answered " + response.getStatusLine());
				return null;
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The Qikwell operations are sent the same way; their userid takes the place of the session.
	 */
	public static String sendRequestForQikwell(Context context, String operation,
			List<NameValuePair> nameValuePairs) {
		return sendRequest(context, operation, nameValuePairs);
	}
}
