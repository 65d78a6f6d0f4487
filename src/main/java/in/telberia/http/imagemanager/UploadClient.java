/*
 * Sends one file plus text fields to a URL as a multipart POST through the RestClient base. The
 * constructor stores the file, its MIME type and the isRequestFile choice. Execute then builds the
 * request, copies the inherited headers onto it, adds each inherited param as a text part, sets
 * two-minute timeouts and hands the request to the inherited executeRequest.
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

public class UploadClient extends RestClient {

	File file;
	String mimetype;
	Context context;
	/**
	 * This is a boxed Boolean, so a null value makes Execute throw NullPointerException when the
	 * if unboxes it.
	 */
	Boolean isRequestFile;

	public UploadClient(String url, File myFile, String type, Context acontext,
			Boolean isRequestFile) {
		super(url,acontext);
		file = myFile;
		mimetype = type;
		context = acontext;
		this.isRequestFile=isRequestFile;
	}

	@Override
	public void Execute() throws Exception {

		HttpPost request = new HttpPost(url);
		LogDumper.d("URL..Exec...", url);
		MultipartEntity entity = new MultipartEntity();

		ContentBody cbFile = new FileBody(file, mimetype);
		// Request attachments and patient files are sent under different part names
		if (isRequestFile)
			entity.addPart("file", cbFile);
		else
			entity.addPart("patientfile[]", cbFile);
		// Headers go on the HTTP request itself, while the params below become parts of the body.
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}

		for (NameValuePair p : params) {
			entity.addPart(p.getName(), new StringBody(p.getValue()));
		}

		HttpParams httpParameters = new BasicHttpParams();
		// 120000 ms is two minutes, applied both to opening the connection and to each wait for
		// data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		HttpConnectionParams.setSoTimeout(httpParameters, 120000);
		request.setParams(httpParameters);
		request.setEntity(entity);
		executeRequest(request, url);
	}

}
