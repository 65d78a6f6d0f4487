/*
 * Loads one e-consultation's header from the local database by appid, then fetches its request
 * list and, after that, its file lists, using worker threads that all report to one Handler. Each
 * user action starts its own thread and shows the shared progress dialog: sending a request,
 * posting symptoms, uploading a picked file or asking for the video token. When an action
 * succeeds, its message triggers a fresh fetch of the list it changed. conid, read once from the
 * stored row, is the key every thread sends, so the action buttons are wired only after that row
 * is found. A failure during an expired session logs in again with the stored mobile and password
 * hash, and a successful login returns to MainActivity.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.browsefile.FilePickerActivity;
import in.telberia.business.EconsultFileListResponse;
import in.telberia.business.EconsultRequestListResponse;
import in.telberia.data.DbManager;
import in.telberia.holders.AppListHolder;
import in.telberia.holders.RequestListHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.EconsultAddRequestThread;
import in.telberia.threads.EconsultFileUploadThread;
import in.telberia.threads.EconsultFilesGetThread;
import in.telberia.threads.EconsultSymptoms_CommentsThread;
import in.telberia.threads.GetEconsultRequestListThread;
import in.telberia.threads.GetVedeoChatTokenThread;
import in.telberia.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows one e-consultation, found by the "appid" extra in the local appointment list, with its
 * requests and replies and its files. The patient can add a request, send symptoms, add a file
 * and fetch the video call token. Every change is followed by a fresh fetch of what it changed.
 */
public class EconsultPostReplyActivity extends CommonActivity {

	protected static final String TAG = "EconsultPostReplyActivity";
	/**
	 * Intent extra key for the local appointment id read in onCreate.
	 */
	public static final String APPID = "appid";

	/**
	 * Checked in onActivityResult so that only the file picker's result starts an upload.
	 */
	private static final int REQUEST_PICK_FILE = 1;
	// Request list and files are fetched with type 0, the type the request thread always sends.
	private static final int FETCH_TYPE = 0;

	/**
	 * Local appointment id from the intent, used for the row lookup and as the key updateSymptoms
	 * writes under after a successful post.
	 */
	private int appid;
	/**
	 * Server-side consultation id read from the stored row. Every thread of this screen is given
	 * it, so it must be set before any fetch or action runs.
	 */
	private String conid;

	private TextView tvTitle, tvDoctor, tvSpeciality, tvDateTime, tvStatus, tvMethod,
			tvSuggestion, tvVideo, tvNoRequests;
	private EditText edtSymptoms, edtRequest;
	private Button btnBack, btnSymptoms, btnAddFile, btnVideo, btnSend;
	private LinearLayout layPatFiles, layDocFiles, layRequests;

	/**
	 * showProgress creates the dialog only when this is null, and handleMessage dismisses and
	 * nulls it first, so each thread's message closes the dialog its start opened.
	 */
	private ProgressDialog mProgressDialog;
	// Set when the next request list success should go on to fetch the files too.
	private boolean fetchFilesNext = false;

	/**
	 * Shared by all the e-consultation threads and by CheckLoginThread. Every message first
	 * closes the progress dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			// The dialog is cleared before the switch so that a follow-up fetch started from a
			// case below can open a fresh dialog.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			switch (msg.what) {
			case GetEconsultRequestListThread.ECONSULT_REQUEST_LIST_SUCCESS:
				showRequests((ArrayList<EconsultRequestListResponse>) msg.obj);
				// Only the first load from onCreate sets this flag; the reloads after a new
				// request or new symptoms leave the files alone.
				if (fetchFilesNext) {
					fetchFilesNext = false;
					fetchFiles();
				}
				break;
			case GetEconsultRequestListThread.ECONSULT_REQUEST_LIST_FAIL:
				// Cleared so that a later, unrelated request list success does not start a file
				// fetch.
				fetchFilesNext = false;
				showFailure(R.string.epr_requests_error);
				break;
			case EconsultFilesGetThread.ECONSULT_GET_FILES_SUCCESS:
				showFiles((ArrayList<EconsultFileListResponse>) msg.obj);
				break;
			case EconsultFilesGetThread.ECONSULT_GET_FILES_FAIL:
				showFailure(R.string.epr_files_error);
				break;
			case EconsultAddRequestThread.REQUEST_ADD_SUCCESS:
				// The field is cleared only on success, so a failed send keeps the typed text for
				// a retry.
				edtRequest.setText("");
				Toast.makeText(getApplicationContext(), getString(R.string.epr_request_sent),
						Toast.LENGTH_SHORT).show();
				// Only the request list is reloaded, with fetchFilesNext left false.
				fetchRequests(false);
				break;
			case EconsultAddRequestThread.REQUEST_ADD_FAIL:
				showFailure(R.string.epr_request_error);
				break;
			case EconsultSymptoms_CommentsThread.SYMPTOMS_POST_SUCCESS:
				// The stored e-consultation keeps the symptoms that were sent.
				DbManager.getInstance(getApplicationContext()).updateSymptoms(appid, (String) msg.obj);
				Toast.makeText(getApplicationContext(), getString(R.string.epr_symptoms_sent),
						Toast.LENGTH_SHORT).show();
				fetchRequests(false);
				break;
			case EconsultSymptoms_CommentsThread.SYMPTOMS_POST_FAIL:
				showFailure(R.string.epr_symptoms_error);
				break;
			case EconsultFileUploadThread.ECON_REPORT_ADDED_SUCCESS:
				Toast.makeText(getApplicationContext(), getString(R.string.epr_file_added),
						Toast.LENGTH_SHORT).show();
				// An upload changes the file lists, so only the files are fetched again.
				fetchFiles();
				break;
			case EconsultFileUploadThread.ECON_REPORT_ADDED_FAIL:
				showFailure(R.string.epr_file_error);
				break;
			case GetVedeoChatTokenThread.VIDEOCHAT_TOKEN_SUCCESS:
				// obj carries the token string, which is shown through the epr_video_token format.
				tvVideo.setText(getString(R.string.epr_video_token, (String) msg.obj));
				tvVideo.setVisibility(View.VISIBLE);
				break;
			case GetVedeoChatTokenThread.VIDEOCHAT_TOKEN_FAIL:
				// The outcome is shown in place; an expired session also logs in again.
				tvVideo.setText(getString(R.string.epr_video_error));
				tvVideo.setVisibility(View.VISIBLE);
				if (sessionid_expired) {
					showFailure(R.string.epr_video_error);
				}
				break;
			// After a successful login this screen finishes and MainActivity starts with
			// CLEAR_TOP, which removes any activities above an existing instance in the task.
			case CheckLoginThread.LOGIN_SUCCESS:
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			// Both login failures end with the same session-expired alert.
			case CheckLoginThread.LOGIN_ERROR:
			case CheckLoginThread.LOGIN_NETWORK_FAIL:
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false,
						EconsultPostReplyActivity.this);
				break;
			}
		}
	};

	/**
	 * One listener serves all five buttons by comparing the clicked view with each button field.
	 */
	final View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnBack) {
				finish();
			} else if (v == btnSend) {
				addRequest();
			} else if (v == btnSymptoms) {
				postSymptoms();
			} else if (v == btnAddFile) {
				Intent intent = new Intent(EconsultPostReplyActivity.this, FilePickerActivity.class);
				// The picked path comes back in onActivityResult under EXTRA_FILE_PATH.
				startActivityForResult(intent, REQUEST_PICK_FILE);
			} else if (v == btnVideo) {
				// When offline, no dialog or thread is started here; the same check guards every
				// network action in this class.
				if (Util.isNetworkOnline(getApplicationContext())) {
					showProgress(getString(R.string.please_wait));
					new GetVedeoChatTokenThread(getApplicationContext(), mHandler, conid).start();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_econsult_post_reply);

		// A missing extra gives -1; the lookup in updateEconsultDetails then decides whether the
		// screen can work.
		appid = getIntent().getIntExtra(APPID, -1);

		tvTitle = (TextView) findViewById(R.id.epr_tv_title);
		tvTitle.setText(getString(R.string.epr_title));
		tvDoctor = (TextView) findViewById(R.id.epr_tv_doctor);
		tvSpeciality = (TextView) findViewById(R.id.epr_tv_speciality);
		tvDateTime = (TextView) findViewById(R.id.epr_tv_datetime);
		tvStatus = (TextView) findViewById(R.id.epr_tv_status);
		tvMethod = (TextView) findViewById(R.id.epr_tv_method);
		tvSuggestion = (TextView) findViewById(R.id.epr_tv_suggestion);
		tvVideo = (TextView) findViewById(R.id.epr_tv_video);
		tvNoRequests = (TextView) findViewById(R.id.epr_tv_no_requests);
		edtSymptoms = (EditText) findViewById(R.id.epr_edt_symptoms);
		edtRequest = (EditText) findViewById(R.id.epr_edt_request);
		layPatFiles = (LinearLayout) findViewById(R.id.epr_lay_pat_files);
		layDocFiles = (LinearLayout) findViewById(R.id.epr_lay_doc_files);
		layRequests = (LinearLayout) findViewById(R.id.epr_lay_requests);

		btnBack = (Button) findViewById(R.id.epr_btn_back);
		btnSend = (Button) findViewById(R.id.epr_btn_send);
		btnSymptoms = (Button) findViewById(R.id.epr_btn_symptoms);
		btnAddFile = (Button) findViewById(R.id.epr_btn_add_file);
		btnVideo = (Button) findViewById(R.id.epr_btn_video);
		// Back is wired before the lookup so it also works under the not-found alert.
		btnBack.setOnClickListener(btnClickListener);

		// Without a stored e-consultation there is no conid to send, so only Back stays active.
		if (!updateEconsultDetails()) {
			alertMessage(getString(R.string.epr_not_found), true, this);
			// Returning here also skips the first fetch, which would otherwise start with a null
			// conid.
			return;
		}

		btnSend.setOnClickListener(btnClickListener);
		btnSymptoms.setOnClickListener(btnClickListener);
		btnAddFile.setOnClickListener(btnClickListener);
		btnVideo.setOnClickListener(btnClickListener);

		// Passing true chains the file fetch after the request list arrives, so the two threads
		// run one after the other under one dialog at a time.
		fetchRequests(true);
	}

	/**
	 * Fills the header from the stored appointment row. Returns false when appid has no row.
	 */
	private boolean updateEconsultDetails() {
		// The finally block closes the cursor on every path, including the early false return.
		Cursor c = DbManager.getInstance(getApplicationContext()).getAppointmentItem(appid);
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			conid = c.getString(c.getColumnIndex("conid"));

			String dispname = c.getString(c.getColumnIndex("dispname"));
			// Blank or "null" means no doctor is assigned yet, as in the list.
			if (isBlank(dispname)) {
				dispname = getString(R.string.epr_doctor_tba);
			}
			tvDoctor.setText(dispname);
			tvSpeciality.setText(getString(R.string.epr_speciality,
					c.getString(c.getColumnIndex("deptname"))));

			String appDate = c.getString(c.getColumnIndex("appdate"));
			String appTime = c.getString(c.getColumnIndex("apptime"));
			// Each part is parsed with its stored pattern and reformatted with the app's display
			// pattern, and a value that fails to parse is shown as stored.
			tvDateTime.setText(getString(R.string.epr_datetime,
					format(appDate, "yyyy-MM-dd", Util.APP_DATE_FORMAT),
					format(appTime, "HH:mm:ss", Util.APP_TIME_FORMAT)));

			tvStatus.setText(getString(R.string.epr_status,
					statusLabel(c.getString(c.getColumnIndex("status")))));

			tvMethod.setText(getString(R.string.epr_method,
					methodLabel(c.getString(c.getColumnIndex("app_method")))));

			String suggestion = c.getString(c.getColumnIndex("suggestion"));
			// The suggestion line stays hidden unless the stored text passes isBlank.
			if (isBlank(suggestion)) {
				tvSuggestion.setVisibility(View.GONE);
			} else {
				tvSuggestion.setText(getString(R.string.epr_suggestion, suggestion));
				tvSuggestion.setVisibility(View.VISIBLE);
			}

			String symptoms = c.getString(c.getColumnIndex("symptom"));
			// Blank stored symptoms leave the field untouched, so its text comes from the layout.
			if (!isBlank(symptoms)) {
				edtSymptoms.setText(symptoms);
			}
			return true;
		} finally {
			c.close();
		}
	}

	private static boolean isBlank(String s) {
		// Both tests use the trimmed text, so null, an empty string, whitespace and "  null " all
		// count as blank.
		return s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("null");
	}

	// Reformats a stored date or time; the stored text is kept when it does not parse.
	static String format(String value, String from, String to) {
		// A null value shows as empty text instead of reaching the parser.
		if (value == null) {
			return "";
		}
		try {
			// Fresh formatters are built on each call, so no SimpleDateFormat is shared.
			// DateFormat.parse(String) needs only the start of the text to match, so trailing
			// characters after a valid value are ignored.
			return new SimpleDateFormat(to, Locale.getDefault())
					.format(new SimpleDateFormat(from, Locale.getDefault()).parse(value));
		} catch (ParseException e) {
			return value;
		}
	}

	// Status codes as in the list: 1 Pending, 2 Confirmed, 3 Completed, anything else Cancelled.
	private static String statusLabel(String status) {
		// Calling equals on the constant keeps a null status from throwing, and a null status gets
		// the cancelled label.
		if (AppListHolder.APT_PENDING_STATUS.equals(status)) {
			return AppListHolder.APT_PENDING;
		} else if (AppListHolder.APT_BOOKED_STATUS.equals(status)) {
			return AppListHolder.APT_BOOKED;
		} else if (AppListHolder.APT_COMPLETED_STATUS.equals(status)) {
			return AppListHolder.APT_COMPLETED;
		}
		return AppListHolder.APT_CANCELLED;
	}

	// app_method is the booked preferred method, sent as its 1-based position in preferred_method.
	private String methodLabel(String method) {
		String[] methods = getResources().getStringArray(R.array.preferred_method);
		try {
			// Example: "2" gives index 1, the second preferred_method entry. A null or non-numeric
			// value throws inside trim or parseInt, and the catch falls through. An index out of
			// range, such as one from "0", also falls through to the raw text.
			int index = Integer.parseInt(method.trim()) - 1;
			if (index >= 0 && index < methods.length) {
				return methods[index];
			}
		} catch (Exception e) {
		}
		return method == null ? "" : method;
	}

	private void fetchRequests(boolean thenFiles) {
		if (Util.isNetworkOnline(getApplicationContext())) {
			// Offline, nothing changes, not even fetchFilesNext. The flag is set before the thread
			// starts, so the handler sees it when the list arrives.
			fetchFilesNext = thenFiles;
			showProgress(getString(R.string.please_wait));
			new GetEconsultRequestListThread(getApplicationContext(), mHandler, conid, FETCH_TYPE).start();
		}
	}

	private void fetchFiles() {
		if (Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.please_wait));
			new EconsultFilesGetThread(getApplicationContext(), mHandler, conid, FETCH_TYPE).start();
		}
	}

	private void addRequest() {
		if (Util.isNetworkOnline(getApplicationContext())) {
			String request = edtRequest.getText().toString();
			// Text that is only whitespace counts as empty, and the field is cleared and focused
			// for retyping. Other text is sent untrimmed.
			if (request.trim().length() == 0) {
				alertMessage(getString(R.string.epr_request_empty), false, this);
				edtRequest.setText("");
				edtRequest.requestFocus();
			} else {
				showProgress(getString(R.string.please_wait));
				new EconsultAddRequestThread(getApplicationContext(), mHandler, request, conid).start();
			}
		}
	}

	private void postSymptoms() {
		if (Util.isNetworkOnline(getApplicationContext())) {
			String symptoms = edtSymptoms.getText().toString();
			// The same rule as in addRequest applies. On success the handler stores the String
			// that the thread returns in obj.
			if (symptoms.trim().length() == 0) {
				alertMessage(getString(R.string.epr_symptoms_empty), false, this);
				edtSymptoms.setText("");
				edtSymptoms.requestFocus();
			} else {
				showProgress(getString(R.string.please_wait));
				new EconsultSymptoms_CommentsThread(getApplicationContext(), mHandler, symptoms, conid).start();
			}
		}
	}

	private void showRequests(ArrayList<EconsultRequestListResponse> requests) {
		// Rows are rebuilt from scratch on each successful fetch, so the layout shows only the
		// latest list.
		layRequests.removeAllViews();
		tvNoRequests.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
		for (int i = 0; i < requests.size(); i++) {
			EconsultRequestListResponse item = requests.get(i);
			View v = getLayoutInflater().inflate(R.layout.epr_request_row, layRequests, false);
			RequestListHolder mHolder = new RequestListHolder();
			mHolder.tvRequest = (TextView) v.findViewById(R.id.epr_row_request);
			mHolder.tvBy = (TextView) v.findViewById(R.id.epr_row_by);
			mHolder.tvSentOn = (TextView) v.findViewById(R.id.epr_row_senton);
			mHolder.seperator = v.findViewById(R.id.epr_row_seperator);
			v.setTag(mHolder);

			mHolder.tvRequest.setText(item.getRequest());
			mHolder.tvBy.setText(getString(R.string.epr_request_by, item.getBy()));
			mHolder.tvSentOn.setText(item.getDate());
			// No separator under the last row.
			mHolder.seperator.setVisibility(i == requests.size() - 1 ? View.GONE : View.VISIBLE);
			layRequests.addView(v);
		}
	}

	// The parser hands over one entry holding both lists, or none when the server sent no files.
	private void showFiles(ArrayList<EconsultFileListResponse> files) {
		// Both lists stay null for an empty reply, and showFileNames renders that as the no-files
		// line. Entries after the first are not read.
		ArrayList<String> patFiles = null, docFiles = null;
		if (!files.isEmpty()) {
			patFiles = files.get(0).getPatFile();
			docFiles = files.get(0).getDocFile();
		}
		showFileNames(layPatFiles, patFiles);
		showFileNames(layDocFiles, docFiles);
	}

	private void showFileNames(LinearLayout layout, ArrayList<String> paths) {
		layout.removeAllViews();
		// A null list and an empty list both show a single "no files" line.
		if (paths == null || paths.isEmpty()) {
			TextView tv = new TextView(this);
			tv.setText(getString(R.string.epr_no_files));
			layout.addView(tv);
			return;
		}
		for (String path : paths) {
			TextView tv = new TextView(this);
			// Only the last part of the stored path is shown, e.g. "a/b/scan.jpg" gives "scan.jpg".
			tv.setText(path.substring(path.lastIndexOf('/') + 1));
			layout.addView(tv);
		}
	}

	// A failure from an expired session logs in again once; any other failure is shown.
	private void showFailure(int messageId) {
		// The flag is cleared before logging in again, so a later failure is shown as an alert
		// unless a thread sets the flag again.
		if (sessionid_expired) {
			sessionid_expired = false;
			sessionExpire();
		} else {
			alertMessage(getString(messageId), false, EconsultPostReplyActivity.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code, or a result without the path extra starts
		// nothing.
		if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data != null
				&& data.hasExtra(FilePickerActivity.EXTRA_FILE_PATH)) {
			String path = data.getStringExtra(FilePickerActivity.EXTRA_FILE_PATH);
			// When offline the picked path is dropped, and the file has to be picked again.
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.please_wait));
				new EconsultFileUploadThread(getApplicationContext(), mHandler, path, conid).start();
			}
		}
	}

	private void showProgress(String title) {
		// A call while a dialog is already open keeps that dialog and its title.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}

	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());

		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();

		// Both stored credentials and a network are needed. Otherwise nothing starts, and the
		// failure that led here gets no alert.
		if ((mobile != null) && (passwordMD5 != null)) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				// The reply comes back to mHandler as one of the CheckLoginThread codes handled
				// above.
				new CheckLoginThread(mobile, passwordMD5, mHandler,
						getApplicationContext(), true).start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it is not left attached to the
		// finishing activity's window.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}
}
