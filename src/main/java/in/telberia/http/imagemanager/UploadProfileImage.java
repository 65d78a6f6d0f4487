/*
 * Uploads one image file as the multipart part profile_photo, with the inherited params as text
 * parts and the inherited headers on the request. It then runs the request through RestClient's
 * executeRequest. It builds the request in the same order as UploadClient, but it always uses one
 * fixed part name and one-minute timeouts.
 */
package in.telberia.http.imagemanager;

import android.content.Context;

import in.telberia.http.log.LogDumper;

import java.io.File;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UploadProfileImage extends RestClient {

	File file;
	String mimetype;
	Context context;

	public UploadProfileImage(String url, File myFile, String type,
			Context acontext) {

		super(url, acontext);
		file = myFile;
		mimetype = type;
		context = acontext;

	}

	@Override
	public void Execute() throws Exception {

		HttpPost request = new HttpPost(url);
		LogDumper.d("URL..Exec...", url);
		MultipartEntity entity = new MultipartEntity();

		ContentBody cbFile = new FileBody(file, mimetype);

		// The file part name is fixed, with no switch like UploadClient's isRequestFile.
		entity.addPart("profile_photo", cbFile);
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}

		// Each param becomes a text part next to the file, in list order.
		for (NameValuePair p : params) {
			entity.addPart(p.getName(), new StringBody(p.getValue()));
		}

		HttpParams httpParameters = new BasicHttpParams();
		// 60000 ms is one minute for connecting and for each read wait, half the two minutes
		// UploadClient allows.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		request.setParams(httpParameters);
		request.setEntity(entity);
		executeRequest(request, url);
	}

}
