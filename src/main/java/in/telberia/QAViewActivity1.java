/*
 * Shows one Q&A thread from the local database: the question with its icon, time and attachments,
 * followed by the reply rows. onCreate reads the qaid and completed extras, wires the title icons
 * and the reply button, and calls updateQuestionDetails. That method marks the thread read, fills
 * the question views and then calls updateAnswerDetails for the replies. Attachment rows in both
 * parts reuse child views by index and name the local copy from qaid and position. On tap, a row
 * opens the saved copy or downloads it to external storage, and mHandler reacts to numeric codes
 * for refresh, errors and session expiry.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.QAConvHolder;
import in.telberia.holders.QuestionAttachmentHolder;
import in.telberia.imagecache.ImageLoader;
import in.telberia.threads.CheckLoginThread;
import in.telberia.util.Util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fields hold the views found in onCreate plus state shared by the two render passes; Quefiletype
 * and Ansfiletype are overwritten for each attachment row, and the b-flags are set only by enable.
 */
public class QAViewActivity1 extends CommonActivity {

	/**
	 * EXTRA_QAID carries the thread id as an int, read with -1 as default; EXTRA_COMPLETEDSTATUS
	 * carries a string that is compared against "1".
	 */
	public static final String EXTRA_QAID = "qaid";
	public static final String EXTRA_COMPLETEDSTATUS = "qacompleted";

	private static final String TAG = "QnAViewActivity";
	private static final String TITLE = "Q&A With Doctor View";

	private ScrollView mScrollView;

	private TextView tvQTitle, tvQContent, tvQSenton, tvMarkedAnswer, tvSubTitle;
	private ImageView ivQImg;
	private Button btnReply;
	private CheckBox chkMarkAnswer;
	private EditText edtReplyContent;

	private LinearLayout contentLayout;
	private LinearLayout titleLayout;
	private LinearLayout queAttachmentLay;
	private RelativeLayout footerLayout;

	private ProgressDialog mProgressDialog;

	private String[] Quefiletype, Ansfiletype;

	private int qaid;
	private String completed;
	private TextView qastatus;

	/**
	 * All four start false and become true only in enable, from the enabled-features preference;
	 * nothing here resets them.
	 */
	private boolean bApt = false, bMsg = false, bQna = false, bFeedback = false;

	private ImageLoader imageLoader;
	private Bitmap bitmap;
	private ImageView ivIcon;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qnaview1);

		// A missing id yields -1, which is passed on to the database queries as is.
		qaid = getIntent().getIntExtra(EXTRA_QAID, -1);
		completed = getIntent().getStringExtra(EXTRA_COMPLETEDSTATUS);

		qastatus = (TextView) findViewById(R.id_qnaview.qacomplted_tv);

		titleLayout = (LinearLayout) findViewById(R.id_qnaview.title_layout);

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconClickListener);

		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);

		// Makes sure the attachments folder on external storage exists before any download targets
		// it; mkdirs also creates missing parent folders, and the relative path comes from a
		// string resource.
		File f = new File(Environment.getExternalStorageDirectory()
				+ getResources().getString(
						R.string.check_qa_attachments_exists));
		if (!f.isDirectory()) {
			File SmartRxDirectory = f;
			SmartRxDirectory.mkdirs();
		}
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.qa_details));

		ivQImg = (ImageView) findViewById(R.id_qnaview.item_qimg);

		tvQTitle = (TextView) findViewById(R.id_qnaview.item_qtitle);

		tvQContent = (TextView) findViewById(R.id_qnaview.item_qcontent);

		tvQSenton = (TextView) findViewById(R.id_qnaview.item_qsenton);

		btnReply = (Button) findViewById(R.id_qnaview.btn_postreply);
		// A thread marked completed ("1", case ignored) shows the status label and hides the reply
		// button, so no new reply can be started from this screen.
		if (completed.equalsIgnoreCase("1")) {
			qastatus.setVisibility(View.VISIBLE);
			btnReply.setVisibility(View.GONE);
		}
		btnReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the reply screen with the thread id under the key "qid" and finishes this
				// screen, so it does not stay on the back stack beneath the reply screen.
				Intent intent = new Intent(getApplicationContext(),
						QAPostReplyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("qid", qaid);
				startActivity(intent);
				finish();

			}
		});

		mScrollView = (ScrollView) findViewById(R.id_qnaview.scroller);
		contentLayout = (LinearLayout) findViewById(R.id_qnaview.content_layout);
		queAttachmentLay = (LinearLayout) findViewById(R.id_qnaview.Qattachment_layout);

		// The loader has to exist before updateQuestionDetails runs, because image attachments are
		// handed to it during that call.
		imageLoader = new ImageLoader(getApplicationContext());
		updateQuestionDetails();

		// The "enabled" preference holds feature codes joined by "*"; a null or empty value leaves
		// every flag false.
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(),
				"enabled");
		if (mEnabledFeatures != null && !mEnabledFeatures.equalsIgnoreCase("")) {
			String[] items = mEnabledFeatures.split("\\*");
			enable(items);

		}

	}

	/**
	 * Turns each code into a flag: for "2*4" the loop sets bMsg, then bApt, and unknown codes are
	 * ignored. Each piece must be a plain integer, since Integer.parseInt throws
	 * NumberFormatException otherwise, for example on the empty middle piece that "2**4" splits
	 * into.
	 */
	public void enable(String[] items) {

		for (String sNum : items) {

			if (Integer.parseInt(sNum) == 4) {
				bApt = true;
			}
			;
			if (Integer.parseInt(sNum) == 2) {

				bMsg = true;
			}
			;
			if (Integer.parseInt(sNum) == 3) {

				bQna = true;
			}
			;
			if (Integer.parseInt(sNum) == 5) {

				bFeedback = true;
			}
			;
		}
	}

	/**
	 * Renders the question from the first cursor row and then the replies. mHandler also calls it
	 * on code 320 to refresh, so the view reuse in both render methods has to tolerate running
	 * again.
	 */
	private void updateQuestionDetails() {
		// Marks the thread read before showing it, which is what the unread count stored in
		// onDestroy then reflects.
		updatePatientDetailQAListLocally();

		// Handing the cursor to startManagingCursor ties its deactivation and closing to the
		// activity lifecycle instead of closing it here.
		Cursor c = DbManager.getInstance(getApplicationContext()).getQAItem(qaid);
		startManagingCursor(c);

		int index, checkMark;
		String strTitle, strCreated, strDesc;

		if (c.moveToFirst()) // Only Latest one need to be displayed...
		{
			index = c.getColumnIndex("qtitle");
			strTitle = c.getString(index);
			tvQTitle.setText(strTitle);

			index = c.getColumnIndex("qdesc");
			strDesc = c.getString(index);
			// <br> tags are removed before Html.fromHtml, so breaks stored that way vanish instead
			// of becoming new lines.
			tvQContent.setText(Html.fromHtml(strDesc.replace("<br>", "")));

			index = c.getColumnIndex("created");
			strCreated = c.getString(index);
			try {

				// sdf parses only the leading yyyy-MM-dd of created and ignores the time, so both
				// sides of the subtraction are midnights. Dividing by one day in milliseconds and
				// rounding absorbs a 23- or 25-hour day at a clock change: 23 hours gives 0.958,
				// which rounds to 1.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date now = new Date();

				String Today = sdf.format(now);
				String formattedDOB = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault()).format(sdf.parse(strCreated));
				Date d1 = sdf.parse(formattedDOB);

				long difD = Math.round((sdf.parse(Today).getTime() - d1.getTime())
						/ (24.0 * 60 * 60 * 1000));

				// The branches cover every non-negative difference: the same day shows only the
				// time, the day before adds "Yesterday", up to 365 days adds day and month, and
				// anything older adds the year. A future created time gives a negative difD,
				// matches no branch and leaves the label unchanged.
				if (difD == 0) {
					formattedDOB = new SimpleDateFormat("hh:mm a",
							Locale.getDefault()).format(sdf1.parse(strCreated));
					tvQSenton.setText(formattedDOB);
				}
				if (difD == 1) {
					formattedDOB = new SimpleDateFormat("hh:mm a",
							Locale.getDefault()).format(sdf1.parse(strCreated));
					tvQSenton.setText("Yesterday " + formattedDOB);
				}
				if ((difD > 1) && (difD <= 365)) {
					formattedDOB = new SimpleDateFormat("dd-MMM hh:mm a",
							Locale.getDefault()).format(sdf1.parse(strCreated));
					tvQSenton.setText(formattedDOB);
				}
				if (difD > 365) {
					formattedDOB = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",
							Locale.getDefault()).format(sdf1.parse(strCreated));
					tvQSenton.setText(formattedDOB);
				}
			} catch (ParseException e) {
				// A created value that does not parse only logs the stack trace and leaves the
				// time label as it was; the icon, attachments and replies still render.
				e.printStackTrace();
			}

			index = c.getColumnIndex("iscompleted");
			checkMark = c.getInt(index);

			index = c.getColumnIndex("askrfeed");
			int feedback = c.getInt(index);
			boolean isfeedback = false;
			// Only askrfeed value 2 selects the feedback icon; every other value shows the Q&A
			// icon.
			if (feedback == 2) {
				isfeedback = true;
			}
			if (isfeedback) {
				ivQImg.setImageResource(R.drawable.feedback_blue);
			} else {
				ivQImg.setImageResource(R.drawable.qna);
			}
			index = c.getColumnIndex("flocation");

			// Attachments are handled only when flocation is non-null, is not the literal text
			// "null" and is not blank.
			if (c.getString(index) != null
					&& !c.getString(index).equals("null")
					&& !(c.getString(index).trim().length() == 0)) {

				// Multiple attachments are separated by "***"
				String[] Qattach = c.getString(index).split("\\*\\*\\*");

				updateQueAttachment(Qattach);

			}
			// Replies render only when the question row exists; an empty cursor leaves the whole
			// screen at its layout defaults.
			updateAnswerDetails();

		}

	}

	private void updatePatientDetailQAListLocally() {
		DbManager dbmgr = DbManager.getInstance(getApplicationContext());
		dbmgr.updateQaReadCompleted(qaid);
	}

	/**
	 * Fills one child row per attachment in queAttachmentLay. Row i reuses child i if present and
	 * takes its holder from the view tag; otherwise it inflates a row, stores a new holder as the
	 * tag and appends it. This keeps a second call from duplicating rows.
	 */
	private void updateQueAttachment(String[] Qattachment) {
		if (Qattachment.length != 0) {

			for (int i = 0; i < Qattachment.length; i++) {
				View v = queAttachmentLay.getChildAt(i);

				QuestionAttachmentHolder mHolder = null;
				if (v == null) {

					v = getLayoutInflater().inflate(
							R.layout.item_question_attachment, null);
					mHolder = new QuestionAttachmentHolder();

					mHolder.filename = ((TextView) v
							.findViewById(R.id_que.qfile_name));

					mHolder.download = (ImageView) v
							.findViewById(R.id_que.Q_file);
					v.setTag(mHolder);
					queAttachmentLay.addView(v);

				} else {
					mHolder = (QuestionAttachmentHolder) v.getTag();
				}
				// Spaces become %20 so the stored path can be appended to the api_main base as a
				// URL.
				String QueAttach = Qattachment[i].replaceAll(" ", "%20");
				final String DownloadFile = getApplicationContext().getString(
						R.string.api_main)
						+ QueAttach;

				// The visible name is the last piece after "_" if the URL has one, otherwise the
				// last piece after "/". A URL ending in ".../docs/abc_report.pdf" and one ending
				// in ".../docs/report.pdf" both yield "report.pdf".
				if (DownloadFile.contains("_")) {
					Quefiletype = DownloadFile.split("_");
				} else {
					Quefiletype = DownloadFile.split("/");
				}
				// qaid and i are joined with "_" separators. For example, qaid 12, i 1 and
				// "report.pdf" give "12_1_report.pdf". The same name is used both to check
				// for the file and to save it.
				final String SaveFileAs = qaid + "_" + i + "_"
						+ Quefiletype[Quefiletype.length - 1];
				mHolder.filename.setText(SaveFileAs);

				// An image attachment hides its file name and loads a thumbnail into the same
				// ImageView that serves as the tap target.
				if (Util.checkImageExtension(DownloadFile)) {
					mHolder.filename.setVisibility(View.GONE);
					imageLoader.DisplayImage(DownloadFile, mHolder.download);
				}
				// Each listener captures its own final DownloadFile and SaveFileAs, so a reused
				// row's new listener replaces the old one and uses the current values.
				mHolder.download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ getResources()
											.getString(
													R.string.check_qa_attachments_exists),
									SaveFileAs);
							if (file.exists()) {

								// An existing file opens by type. Images go through imgShow inside
								// a progress dialog, and PDFs ending in .pdf or .PDF go to
								// PDFdisplay only if Util.canDisplayPdf reports a viewer. Any
								// other type only gets the file_exists_in_folder toast.
								if (Util.checkImageExtension(SaveFileAs)) {
									String imagePath = Environment
											.getExternalStorageDirectory()
											.toString()
											+ getResources()
													.getString(
															R.string.check_qa_attachments_slash)
											+ SaveFileAs;
									// The dialog is shown right before imgShow and dismissed as
									// soon as it returns, so it is visible only while that call
									// runs.
									showProgress(getString(R.string.please_wait));
									imgShow(imagePath, QAViewActivity1.this);
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
								} else if (SaveFileAs.endsWith(".pdf")
										|| SaveFileAs.endsWith(".PDF")) {
									String PdfPath = Environment
											.getExternalStorageDirectory()
											.toString()
											+ getResources()
													.getString(
															R.string.check_qa_attachments_slash)
											+ SaveFileAs;
									if (Util.canDisplayPdf(getApplicationContext())) {
										PDFdisplay(PdfPath,
												QAViewActivity1.this);
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Pleast install the PDF reader",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.file_exists_in_folder),
											Toast.LENGTH_SHORT).show();

								}
							} else {
								// With no network the tap does nothing and shows no message.
								if (Util.isNetworkOnline(getApplicationContext())) {
									// getAvailableExternalMemory returns gigabytes, so multiplying
									// by 1024 gives megabytes, and only the first character of
									// that number's text is tested. About 1.907 GB free gives
									// 1953.1, digit 1, and the download starts. 0.75 MB free gives
									// "0.75", digit 0, and the no-space toast appears. Exactly 0
									// gives the memory-card toast.
									double externalMemory = getAvailableExternalMemory() * 1024;
									String ExternalMemorystr = String
											.valueOf(externalMemory);
									int value_external = Integer
											.parseInt(ExternalMemorystr
													.substring(0, 1));
									if (externalMemory != 0) {

										if (value_external >= 1) {
											// The download receives the URL, the "QA Attachments"
											// label and the local name in that order, and the same
											// name is what the exists check above looks for.
											new DownloadFileFromURL()
													.execute(
															DownloadFile,
															"QA Attachments",
															SaveFileAs);
										} else {
											Toast.makeText(
													getApplicationContext(),
													"There is no enough space in sdcard, please remove some content",
													Toast.LENGTH_SHORT).show();

										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Please insert memory card to download files.",
												Toast.LENGTH_SHORT).show();
									}
								}

							}

						} catch (Exception e) {
							// Any exception while opening or starting a download shows a generic
							// toast and clears a leftover progress dialog.
							Toast.makeText(getApplicationContext(),
									"Unable to open the file.",
									Toast.LENGTH_SHORT).show();
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}

					}
				});

			}

		}

	}

	/**
	 * Lays out one conversation row per cursor row in contentLayout, reusing child views by index
	 * the same way updateQueAttachment does, then scrolls to the bottom. Consecutive cursor rows
	 * can share one repid, which the header logic below handles.
	 */
	private void updateAnswerDetails() {

		Cursor c = DbManager.getInstance(getApplicationContext()).getQAViewList(qaid);
		startManagingCursor(c);
		int index;
		if (c.moveToFirst()) {
			int count = c.getCount();

			for (int i = 0; i < count; i++) {
				c.moveToPosition(i);
				View v = contentLayout.getChildAt(i);

				QAConvHolder mHolder = null;
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.item_qaconv, null);

					mHolder = new QAConvHolder();
					mHolder.tvTitle = ((TextView) v
							.findViewById(R.id_qnaview.item_atitle));

					mHolder.tvReplyContent = ((TextView) v
							.findViewById(R.id_qnaview.item_areply));
					mHolder.tvSentOn = ((TextView) v
							.findViewById(R.id_qnaview.item_asenton));

					mHolder.attachment = (ImageView) v
							.findViewById(R.id_qnaview.download);

					mHolder.filename = (TextView) v
							.findViewById(R.id_qnaview.filename);

					mHolder.seperator = v.findViewById(R.id_qnaview.seperator);
					v.setTag(mHolder);
					contentLayout.addView(v);
				} else {
					mHolder = (QAConvHolder) v.getTag();
				}

				index = c.getColumnIndex("repid");

				String Ansid = c.getString(index);

				String prevID = null;

				// Reads the previous row's repid and then steps forward again, so the remaining
				// columns are still read from row i.
				if (c.getPosition() > 0) {
					if (c.moveToPrevious()) {
						prevID = c.getString(index);
						c.moveToNext();

					}

				}
				// Rows of the same reply show the header only once
				if ((prevID != null) && prevID.equals(Ansid)) {
					mHolder.tvSentOn.setVisibility(View.GONE);
					mHolder.tvTitle.setVisibility(View.GONE);
					mHolder.tvReplyContent.setVisibility(View.GONE);
					mHolder.seperator.setVisibility(View.GONE);
				} else {
					mHolder.tvSentOn.setVisibility(View.VISIBLE);
					mHolder.tvTitle.setVisibility(View.VISIBLE);
					mHolder.tvReplyContent.setVisibility(View.VISIBLE);
					mHolder.seperator.setVisibility(View.VISIBLE);
				}

				index = c.getColumnIndex("dispname");
				String dispname = c.getString(index);
				mHolder.tvTitle.setText(dispname + " says:");

				index = c.getColumnIndex("senton");
				String senton = c.getString(index);
				// Uses the same day-difference scheme as the question, but senton is stored as
				// dd-MMM-yyyy hh:mm a, so the date-only parse reads its day-month-year prefix, and
				// month names are parsed in the default locale.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
							Locale.getDefault());
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"dd-MMM-yyyy hh:mm a", Locale.getDefault());
					Date now = new Date();

					String Today = sdf.format(now);
					Date d1 = sdf.parse(senton);

					long difD = Math.round((sdf.parse(Today).getTime() - d1.getTime())
							/ (24.0 * 60 * 60 * 1000));

					String formattedDOB;
					if (difD == 0) {
						formattedDOB = new SimpleDateFormat("hh:mm a",
								Locale.getDefault())
								.format(sdf1.parse(senton));
						mHolder.tvSentOn.setText(formattedDOB);
					}
					if (difD == 1) {
						formattedDOB = new SimpleDateFormat("hh:mm a",
								Locale.getDefault())
								.format(sdf1.parse(senton));
						mHolder.tvSentOn.setText("Yesterday " + formattedDOB);
					}
					if ((difD > 1) && (difD <= 365)) {
						formattedDOB = new SimpleDateFormat("dd-MMM hh:mm a",
								Locale.getDefault())
								.format(sdf1.parse(senton));
						mHolder.tvSentOn.setText(formattedDOB);
					}
					if (difD > 365) {
						formattedDOB = new SimpleDateFormat(
								"dd-MMM-yyyy hh:mm a", Locale.getDefault())
								.format(sdf1.parse(senton));
						mHolder.tvSentOn.setText(formattedDOB);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				index = c.getColumnIndex("sentmsg");
				String content = c.getString(index);
				mHolder.tvReplyContent
						.setText(Html.fromHtml(content));

				index = c.getColumnIndex("qaid");
				int qaid = c.getInt(index);
				mHolder.qaid = qaid;

				// For a null flocation, DownloadFile ends in the text "null"; the check further
				// down hides that row's attachment views, so it is not shown.
				index = c.getColumnIndex("flocation");
				String AttachFile = c.getString(index);
				if (AttachFile != null) {
					AttachFile = AttachFile.replaceAll(" ", "%20");
				}

				final String DownloadFile = getApplicationContext().getString(
						R.string.api_main)
						+ AttachFile;

				if (DownloadFile.contains("_")) {
					Ansfiletype = DownloadFile.split("_");
				} else {
					Ansfiletype = DownloadFile.split("/");
				}
				// qaid here is the row's own value (the local variable hides the field), joined
				// with an "r"-marked row index so the name differs from question attachments.
				final String SaveFileAs = qaid + "_r" + i + "_"
						+ Ansfiletype[Ansfiletype.length - 1];

				// Both branches set visibility explicitly because a reused row may carry the state
				// from an earlier pass.
				if ((AttachFile == null)
						|| (AttachFile.trim().length() <= 0)) {
					mHolder.filename.setVisibility(View.GONE);
					mHolder.attachment.setVisibility(View.GONE);
				} else {
					mHolder.filename.setVisibility(View.VISIBLE);
					mHolder.attachment.setVisibility(View.VISIBLE);
					mHolder.filename.setText(SaveFileAs);

				}

				// The image test here is this fixed list of lowercase extensions, so a name ending
				// in ".JPG" gets no thumbnail and keeps its file name.
				if (DownloadFile.endsWith(".png")
						|| DownloadFile.endsWith(".gif")
						|| DownloadFile.endsWith(".jpg")
						|| DownloadFile.endsWith(".jpeg")
						|| DownloadFile.endsWith(".bmp")) {
					imageLoader.DisplayImage(DownloadFile,
							mHolder.attachment);
					mHolder.filename.setVisibility(View.GONE);
				}
				mHolder.attachment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ getResources()
											.getString(
													R.string.check_qa_attachments_exists),
									SaveFileAs);
							if (file.exists()) {

								if (SaveFileAs.endsWith(".png")
										|| SaveFileAs.endsWith(".gif")
										|| SaveFileAs.endsWith(".jpg")
										|| SaveFileAs.endsWith(".jpeg")
										|| SaveFileAs.endsWith(".bmp")) {
									String imagePath = Environment
											.getExternalStorageDirectory()
											.toString()
											+ getResources()
													.getString(
															R.string.check_qa_attachments_slash)
											+ SaveFileAs;
									showProgress(getString(R.string.please_wait));
									imgShow(imagePath, QAViewActivity1.this);
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}
								} else if (SaveFileAs.endsWith(".pdf")) {
									String PdfPath = Environment
											.getExternalStorageDirectory()
											.toString()
											+ getResources()
													.getString(
															R.string.check_qa_attachments_slash)
											+ SaveFileAs;
									if (Util.canDisplayPdf(getApplicationContext())) {
										PDFdisplay(PdfPath,
												QAViewActivity1.this);
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Pleast install the PDF reader",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.file_exists_in_folder),
											Toast.LENGTH_SHORT).show();

								}
							} else {
								if (Util.isNetworkOnline(getApplicationContext())) {
									// Same first-digit space check as for question attachments:
									// 1953.1 MB starts the download, 0.75 MB shows the no-space
									// toast.
									double externalMemory = getAvailableExternalMemory() * 1024;
									String ExternalMemorystr = String
											.valueOf(externalMemory);
									int value_external = Integer
											.parseInt(ExternalMemorystr
													.substring(0, 1));
									if (externalMemory != 0) {

										if (value_external >= 1) {
											new DownloadFileFromURL().execute(
													DownloadFile,
													"QA Attachments",
													SaveFileAs);
										} else {
											Toast.makeText(
													getApplicationContext(),
													"There is no enough space in sdcard, please remove some content",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Please insert memory card to download files.",
												Toast.LENGTH_SHORT).show();
									}
								}

							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Unable to open the file.",
									Toast.LENGTH_SHORT).show();
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}

					}
				});
			}

			// Posting to the UI queue runs the scroll after the newly added rows are laid out, so
			// the latest reply ends up in view.
			mScrollView.post(new Runnable() {
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	/**
	 * Handles result codes on the main thread and always dismisses a pending progress dialog
	 * first. Code 320 re-renders from the database, and 321 either logs in again after an expired
	 * session or shows the reply error. Code 1 returns to MainActivity, clearing the activities
	 * above it, and codes 2 and 3 show the session-expired alert.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (msg.what == 320) {
				updateQuestionDetails();
			} else if (msg.what == 321) {
				// sessionid_expired is an inherited flag; clearing it before sessionExpire means
				// another 321 after the re-login shows the reply error instead of starting a
				// second login.
				if (sessionid_expired) {
					sessionid_expired = false;
					String customerId = AppPref.getPref(getApplicationContext(),
							"custid");
					sessionExpire();
				} else {
					alertMessage(
							getResources().getString(
									R.string.lbl_qareply_error), false,
							QAViewActivity1.this);
				}

			} else if (msg.what == 1) {
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			} else if (msg.what == 2) {
				alertMessage(getResources().getString(
						R.string.lbl_for_session_expire), false,
						QAViewActivity1.this);

			} else if (msg.what == 3) {
				alertMessage(getResources().getString(
						R.string.lbl_for_session_expire), false,
						QAViewActivity1.this);
			}

		}
	};

	/**
	 * Creates and shows a new dialog unless a dialog that is not showing is already held; in that
	 * case the held one is dismissed and no new dialog appears.
	 */
	private void showProgress(String title) {
		if ((mProgressDialog != null) && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else
			mProgressDialog = ProgressDialog.show(this, null, title, true);
	}

	@Override
	protected void onDestroy() {
		// Stores the unread count before super.onDestroy; updateQaReadCompleted has already
		// counted this thread as read.
		AppPref.updatePref(getApplicationContext(),
				"qna_count",
				DbManager.getInstance(getApplicationContext()).getQAListUnreadCount());
		super.onDestroy();
		// A dialog still on screen is cancelled so it does not outlive the destroyed window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * Both title icons share this listener and are told apart by identity. The app icon returns to
	 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and the back arrow just finishes with a
	 * slide-out-to-the-right transition.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == ivIcon) {
				Intent intent = new Intent(QAViewActivity1.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if ((v == ivBack)) {
				finish();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_right);
			}
		}
	};

	private void gotoHome() {
		Util.backToHome(QAViewActivity1.this);
	}

	/**
	 * Logs in again with the mobile number and MD5 password stored in the database. It runs only
	 * when both are present and the network is up, and does nothing otherwise. CheckLoginThread
	 * receives mHandler, the handler whose codes are handled above.
	 */
	private void sessionExpire() {

		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();

		if ((mobile != null) && (passwordMD5 != null)) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mobile, passwordMD5, mHandler,
						QAViewActivity1.this.getApplicationContext(), true)
						.start();

			}
		}
	}
	/**
	 * Free external storage in gigabytes of 2^30 bytes: available blocks times block size,
	 * computed in doubles so the product cannot overflow int. For example, 500,000 free blocks of
	 * 4096 bytes give 2,048,000,000 / 1,073,741,824 ≈ 1.907.
	 */
	private double getAvailableExternalMemory() 
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		double gigaAvailable = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / 1073741824;
		return gigaAvailable;
	}

}
