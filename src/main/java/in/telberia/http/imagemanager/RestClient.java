package in.telberia.http.imagemanager;

import android.content.Context;

import in.telberia.http.log.LogDumper;
import in.telberia.util.HttpClientFactory;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Base of the upload clients: collects params and headers, runs the request through the app's
 * shared HTTP client and keeps the response body.
 */
public class RestClient {

	protected String url;
	protected ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	protected ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	private Context context;
	private String response;

	public RestClient(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void AddParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Posts the params as a form; the upload clients replace this with a multipart body.
	 */
	public void Execute() throws Exception {
		HttpPost request = new HttpPost(url);
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}
		request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		executeRequest(request, url);
	}

	protected void executeRequest(HttpUriRequest request, String url) throws Exception {
		HttpResponse httpResponse = HttpClientFactory.getThreadSafeClient(context).execute(request);
		response = httpResponse.getEntity() == null ? null
				: EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		LogDumper.d("Response " + httpResponse.getStatusLine(), response);
	}

	public String getResponse() {
		return response;
	}
}
