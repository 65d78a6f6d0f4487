/*
 * Robolectric tests for the question and answer screens. They follow a patient through the
 * question list, asking a question with a picked file, reading a conversation and downloading its
 * picture, replying, and marking an answer. Each test checks the screens and the question, reply
 * and patient records in the shared `server` object. Most tests start from `openList` or
 * `openConversation`, which log in and walk the dashboard to the list or the seeded question 601.
 * The edits to `patient()` change the credits or the session that the server will check on the
 * next request. The helpers at the bottom write files to external storage, pick them through the
 * file picker, and wait on the main looper for buttons that come back after a pause and for images
 * that load in the background.
 */
package in.telberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import in.telberia.browsefile.FilePickerActivity;
import in.telberia.data.DbManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Questions and answers, from the dashboard's connect tile through the question list,
 * the new question, the conversation and the reply screens, against the server stand-in.
 */
public class QaJobsTest extends AppTestBase {

	/**
	 * Title of seeded question 601, which belongs to patient 101, and the header of the doctor's
	 * one seeded reply.
	 */
	private static final String SEEDED = "Chest tightness on walking";
	private static final String DOCTOR_SAYS = "Dr. Meera Nair says:";

	// ---------------------------------------------------------------- jobs

	/** The connect tile lists the patient's questions; without credits the add button offers a call. */
	@Test
	public void questionsListJob() throws Exception {
		QAListActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id_qalist.lst);
		// The server holds questions from other patients too, but the list shows only the 1
		// belonging to patient 101.
		assertEquals("only the patient's own question", 1, rows.getCount());
		View row = row(rows, 0);
		assertEquals(SEEDED, text(row, R.id_qalist.item_title));
		assertEquals("I feel a tightness in my chest after a short walk.\nIt goes away when I rest.", text(row, R.id_qalist.item_content_line));
		// The seeded reply is unread, so the title is drawn bold.
		assertTrue("a new answer is unread", bold(row, R.id_qalist.item_title));
		// An answered question shows no `eta` badge; pending ones show the promised hours, as
		// askQuestionJob checks.
		assertEquals("answered: no badge", View.GONE, row.findViewById(R.id_qalist.eta).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.no_qa_layout).getVisibility());

		click(list.findViewById(R.id.btn_add_qa));
		Dialog noCredits = ShadowDialog.getLatestDialog();
		// The seeded patient has no credits, so the add button shows the no-credits dialog instead
		// of opening `QANewActivity`.
		assertEquals(context.getString(R.string.no_credits_avail), dialogText());
		click(noCredits.findViewById(R.id.callbtn));
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialog's call button starts ACTION_DIAL on the hospital's number.
		assertEquals("tel:0401234567", dial.getDataString());
	}

	/** With a credit, a question with a picked file is sent, stands in the list and uses the credit. */
	@Test
	public void askQuestionJob() throws Exception {
		// Gives the patient one credit on the server, so the add button opens the new question
		// screen.
		patient().put("qa_credits", 1);
		QAListActivity list = openList();
		click(list.findViewById(R.id.btn_add_qa));
		QANewActivity ask = (QANewActivity) follow(list);
		Spinner doctors = (Spinner) ask.findViewById(R.id_qanew.spinner_docs);
		// The spinner starts on the referral doctor. Position 0 is the hospital itself, which
		// creditsAreCountedByTheServer picks to send the question with docid "0".
		assertEquals("the referral doctor is chosen", "Dr. Meera Nair", doctors.getSelectedItem());
		assertEquals("Telberia Care Hospital", doctors.getItemAtPosition(0));

		((EditText) ask.findViewById(R.id_qanew.edt_subject)).setText("Blood pressure readings");
		((EditText) ask.findViewById(R.id_qanew.edt_question)).setText("Are these readings too high?");
		File chart = file("bp_chart.pdf", "%PDF-1.4 readings");
		// Going through the picker sets `edt_attachment` to the file's absolute path.
		pick(ask, ask.findViewById(R.id_qanew.btn_attachments), chart);
		assertEquals(chart.getAbsolutePath(), text(ask.getWindow().getDecorView(), R.id_qanew.edt_attachment));
		click(ask.findViewById(R.id_qanew.btn_ask));
		Dialog sent = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.lbl_qanew_sent), dialogText());

		JSONArray mine = server.filter("questions", "patid", "101");
		// Index 1 is the new question, because seeded question 601 stays at index 0 of the
		// patient's questions.
		JSONObject asked = mine.getJSONObject(1);
		assertEquals("Are these readings too high?", asked.getString("qdesc"));
		// The chosen referral doctor is stored as docid "11".
		assertEquals("11", asked.getString("docid"));
		// The stored path is built from the new qid and the file's name, e.g.
		// `/files/qa/<qid>_bp_chart.pdf`.
		String path = "/files/qa/" + asked.getString("qid") + "_bp_chart.pdf";
		assertEquals(path, asked.getString("flocation"));
		// `server.files` keys drop the leading slash, hence `substring(1)`. The uploaded bytes
		// must equal the file's content.
		assertEquals("%PDF-1.4 readings", new String(server.files.get(path.substring(1)), "UTF-8"));
		// One question uses the one credit, 1 → 0.
		assertEquals("the credit is used", 0, patient().getInt("qa_credits"));

		click(sent.findViewById(R.id.button1));
		// The sent dialog's `button1` opens a refreshed list in which the new question is row 1.
		QAListActivity refreshed = (QAListActivity) follow(ask);
		ListView rows = (ListView) refreshed.findViewById(R.id_qalist.lst);
		assertEquals(2, rows.getCount());
		View row = row(rows, 1);
		assertEquals("Blood pressure readings", text(row, R.id_qalist.item_title));
		assertEquals("few secs ago", text(row, R.id_qalist.item_senton));
		// A new question is still pending, so its badge shows "24 hrs".
		assertEquals("pending: the promised hours", "24 hrs", text(row, R.id_qalist.eta));
	}

	/** A question opens its conversation with the doctor's reply and both pictures; a tap downloads one. */
	@Test
	public void readConversationJob() throws Exception {
		QAViewActivity1 view = openConversation();
		View screen = view.getWindow().getDecorView();
		assertEquals(SEEDED, text(screen, R.id_qnaview.item_qtitle));
		// The conversation shows the question's text without the line break that the list kept.
		assertEquals("I feel a tightness in my chest after a short walk.It goes away when I rest.", text(screen, R.id_qnaview.item_qcontent));
		assertEquals(View.VISIBLE, view.findViewById(R.id_qnaview.btn_postreply).getVisibility());
		ViewGroup replies = (ViewGroup) view.findViewById(R.id_qnaview.content_layout);
		assertEquals(1, replies.getChildCount());
		View reply = replies.getChildAt(0);
		assertEquals(DOCTOR_SAYS, text(reply, R.id_qnaview.item_atitle));
		assertEquals("Please walk slowly for now and have the ECG attached here repeated.", text(reply, R.id_qnaview.item_areply));
		ImageView ecg = (ImageView) reply.findViewById(R.id_qnaview.download);
		ImageView chest = (ImageView) ((ViewGroup) view.findViewById(R.id_qnaview.Qattachment_layout)).getChildAt(0)
				.findViewById(R.id_que.Q_file);
		// The two pictures load in the background, so both are waited for before any check that
		// depends on them.
		waitFor(ecg);
		waitFor(chest);
		// Viewing the conversation sets `docreadstatus` to "1" on the server.
		assertEquals("read on the server", "1", server.find("questions", "qid", "601").getString("docreadstatus"));

		// Registers block counts for the external storage directory, so StatFs queries on it see
		// free space before the download is tapped.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		click(ecg);
		// The tap opens a dialog holding the downloaded image, and it also saves the file under
		// `QA Attachments` as `<qid>_r<reply row>_<name>`, here `601_r0_ecg.png`.
		Dialog shown = waitForDialog(R.id.img);
		assertNotNull(((ImageView) shown.findViewById(R.id.img)).getDrawable());
		File saved = new File(Environment.getExternalStorageDirectory(), "Telberia/QA Attachments/601_r0_ecg.png");
		assertTrue(saved.isFile());

		// the conversation screen that no screen opens shows the same conversation from the store
		QnAViewActivity other = open(QnAViewActivity.class, new Intent(context, QnAViewActivity.class).putExtra(QnAViewActivity.EXTRA_QAID, 601));
		// This screen uses plain `R.id` ids, not the `R.id_qnaview` ids of `QAViewActivity1`.
		assertEquals(SEEDED, text(other.getWindow().getDecorView(), R.id.item_qtitle));
		ViewGroup rows = (ViewGroup) other.findViewById(R.id.content_layout);
		assertEquals(1, rows.getChildCount());
		assertEquals(DOCTOR_SAYS, text(rows.getChildAt(0), R.id.item_atitle));
		assertEquals(View.VISIBLE, other.findViewById(R.id.footer_layout).getVisibility());
		// The marked-answer label stays hidden until a reply is sent with the mark checked.
		assertEquals(View.GONE, other.findViewById(R.id.lbl_marked_answer).getVisibility());
		// its reply button sends the reply, marked as the answer, and shows it
		((EditText) other.findViewById(R.id.edt_reply)).setText("It is better now, thank you.");
		click(other.findViewById(R.id.chk_mark_answer));
		click(other.findViewById(R.id.btn_reply));
		// The progress dialog shown while sending must be gone once the reply is answered.
		assertFalse("the wait ends", ShadowDialog.getLatestDialog().isShowing());
		JSONObject question = server.find("questions", "qid", "601");
		// The reply is appended after the doctor's, at index 1.
		assertEquals("It is better now, thank you.", question.getJSONArray("replies").getJSONObject(1).getString("sentmsg"));
		// Sending it with the mark checked completes the question, `iscompleted` "1", and the
		// screen adds the reply row and shows the label without refetching.
		assertEquals("1", question.getString("iscompleted"));
		assertEquals(2, rows.getChildCount());
		assertEquals(View.VISIBLE, other.findViewById(R.id.lbl_marked_answer).getVisibility());
	}

	/** A reply with a file is sent from the conversation and stands in it at the next fetch. */
	@Test
	public void replyJob() throws Exception {
		QAViewActivity1 view = openConversation();
		click(view.findViewById(R.id_qnaview.btn_postreply));
		QAPostReplyActivity reply = (QAPostReplyActivity) follow(view);
		// The reply screen fetches the question and shows its title above the reply box.
		assertEquals(SEEDED, text(reply.getWindow().getDecorView(), R.id_qnaview.item_qtitle));
		((EditText) reply.findViewById(R.id_qnaview.edt_reply)).setText("Here is the new ECG.");
		File ecg = file("ecg_may.pdf", "%PDF-1.4 ecg");
		// The reply screen's attach button has the same id as on the new question screen,
		// `R.id_qanew.btn_attachments`.
		pick(reply, reply.findViewById(R.id_qanew.btn_attachments), ecg);
		click(reply.findViewById(R.id.btn_reply));
		Dialog sent = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.lbl_qareply_success), dialogText());

		JSONObject question = server.find("questions", "qid", "601");
		JSONObject added = question.getJSONArray("replies").getJSONObject(1);
		assertEquals("Here is the new ECG.", added.getString("sentmsg"));
		assertEquals("/files/qa/" + added.getString("repid") + "_ecg_may.pdf", added.getString("flocation"));
		// A patient's reply sets the question back to Pending.
		assertEquals("awaits the doctor", "Pending", question.getString("status"));

		click(sent.findViewById(R.id.button1));
		QAListActivity list = (QAListActivity) follow(reply);
		clickRow((ListView) list.findViewById(R.id_qalist.lst), 0);
		// The list is reopened after the reply, so the conversation fetches again and has 2
		// replies.
		QAViewActivity1 again = (QAViewActivity1) follow(list);
		ViewGroup replies = (ViewGroup) again.findViewById(R.id_qnaview.content_layout);
		assertEquals(2, replies.getChildCount());
		// The patient's own reply is headed with the patient's display name.
		assertEquals("Asha says:", text(replies.getChildAt(1), R.id_qnaview.item_atitle));
		assertEquals("Here is the new ECG.", text(replies.getChildAt(1), R.id_qnaview.item_areply));
		assertEquals("question 601, reply row 1", "601_r1_may.pdf", text(replies.getChildAt(1), R.id_qnaview.filename));
	}

	// ---------------------------------------------------------------- rules and error paths

	/** The screens stop an empty subject, question, reply and an answer marked without a comment. */
	@Test
	public void emptyFieldsAreStoppedByTheScreens() throws Exception {
		login();
		QANewActivity ask = open(QANewActivity.class, new Intent(context, QANewActivity.class));
		// An empty subject is refused first, with the subject message, and nothing is sent.
		click(ask.findViewById(R.id_qanew.btn_ask));
		assertEquals(context.getString(R.string.lbl_qanew_sub_invalid), dialogText());
		// The ask button pauses against a double tap, so the test waits before pressing it again.
		waitForButton();
		((EditText) ask.findViewById(R.id_qanew.edt_subject)).setText("Sleep");
		EditText question = (EditText) ask.findViewById(R.id_qanew.edt_question);
		// A question of only spaces is refused, and the field is cleared to empty.
		question.setText("   ");
		click(ask.findViewById(R.id_qanew.btn_ask));
		assertEquals(context.getString(R.string.lbl_qanew_question_invalid), dialogText());
		assertEquals("", question.getText().toString());
		// Patient 101 still has only the seeded question.
		assertEquals("nothing sent", 1, server.filter("questions", "patid", "101").length());

		// The reply screen is opened directly with qid 601, without passing through the
		// conversation.
		QAPostReplyActivity reply = open(QAPostReplyActivity.class, new Intent(context, QAPostReplyActivity.class).putExtra("qid", 601));
		click(reply.findViewById(R.id.btn_reply));
		assertEquals(context.getString(R.string.lbl_qanew_reply), dialogText());
		waitForButton();
		((EditText) reply.findViewById(R.id_qnaview.edt_reply)).setText("Thank you, doctor.");
		// With the mark checked, a comment becomes required, so a reply without one is refused
		// with `lbl_qanew_comment`.
		click(reply.findViewById(R.id_qnaview.chk_mark_answer));
		click(reply.findViewById(R.id.btn_reply));
		assertEquals(context.getString(R.string.lbl_qanew_comment), dialogText());
		// Neither refused send reached the server: question 601 keeps its 1 reply.
		assertEquals("nothing sent", 1, server.find("questions", "qid", "601").getJSONArray("replies").length());
	}

	/** Marking the reply as the answer closes the question with the rating; the list and the conversation show it closed. */
	@Test
	public void markingTheAnswerClosesTheQuestion() throws Exception {
		QAViewActivity1 view = openConversation();
		click(view.findViewById(R.id_qnaview.btn_postreply));
		QAPostReplyActivity reply = (QAPostReplyActivity) follow(view);
		((EditText) reply.findViewById(R.id_qnaview.edt_reply)).setText("Thank you, that helped.");
		click(reply.findViewById(R.id_qnaview.chk_mark_answer));
		// Checking the mark reveals the feedback block, with the comment box and the rating bar.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.feedback).getVisibility());
		((EditText) reply.findViewById(R.id_qnaview.edt_comment)).setText("Clear advice");
		((RatingBar) reply.findViewById(R.id.getRating)).setRating(4);
		click(reply.findViewById(R.id.btn_reply));
		assertEquals(context.getString(R.string.lbl_qareply_success), dialogText());
		JSONObject question = server.find("questions", "qid", "601");
		// The question is completed and closed, and it stores the rating 4 as "4.0" together with
		// the comment.
		assertEquals(Arrays.asList("1", "Closed", "4.0", "Clear advice"), Arrays.asList(question.getString("iscompleted"),
				question.getString("status"), question.getString("rating"), question.getString("comments")));

		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		QAListActivity list = (QAListActivity) follow(reply);
		ListView rows = (ListView) list.findViewById(R.id_qalist.lst);
		ImageView icon = (ImageView) row(rows, 0).findViewById(R.id_qalist.item_img);
		// In the refreshed list the row's icon is the `answered` drawable.
		assertEquals(R.drawable.answered, shadowOf(icon.getDrawable()).getCreatedFromResId());
		clickRow(rows, 0);
		QAViewActivity1 closed = (QAViewActivity1) follow(list);
		// A closed question hides the reply button and shows the completed label, and its
		// conversation still holds both replies.
		assertEquals(View.GONE, closed.findViewById(R.id_qnaview.btn_postreply).getVisibility());
		assertEquals(View.VISIBLE, closed.findViewById(R.id_qnaview.qacomplted_tv).getVisibility());
		assertEquals(2, ((ViewGroup) closed.findViewById(R.id_qnaview.content_layout)).getChildCount());
	}

	/** Credits: -1 asks without limit (to the hospital here); when none are left the server refuses and the screen offers a call. */
	@Test
	public void creditsAreCountedByTheServer() throws Exception {
		// A credit count of -1 means no limit: a question is accepted and the count stays -1.
		patient().put("qa_credits", -1);
		QAListActivity list = openList();
		click(list.findViewById(R.id.btn_add_qa));
		QANewActivity ask = (QANewActivity) follow(list);
		((Spinner) ask.findViewById(R.id_qanew.spinner_docs)).setSelection(0);
		((EditText) ask.findViewById(R.id_qanew.edt_subject)).setText("Visiting hours");
		((EditText) ask.findViewById(R.id_qanew.edt_question)).setText("When can my family visit?");
		click(ask.findViewById(R.id_qanew.btn_ask));
		assertEquals(context.getString(R.string.lbl_qanew_sent), dialogText());
		JSONArray mine = server.filter("questions", "patid", "101");
		assertEquals("to the hospital", "0", mine.getJSONObject(1).getString("docid"));
		// No file was picked, so `flocation` is the empty string.
		assertEquals("", mine.getJSONObject(1).getString("flocation"));
		assertEquals("no limit", -1, patient().getInt("qa_credits"));

		// With the credits set to 0 on the server, the next ask is refused by the server, and the
		// screen offers the call dialog.
		patient().put("qa_credits", 0);
		// The ask button is still in its pause after the first send, so the test waits before
		// tapping it again.
		waitForButton();
		click(ask.findViewById(R.id_qanew.btn_ask));
		assertEquals(context.getString(R.string.no_credits_avail), dialogText());
		// The refused question is not stored; the patient keeps 2 questions.
		assertEquals("not added", 2, server.filter("questions", "patid", "101").length());
	}

	/** A session the server no longer knows: the list and the new question log in again and go to the dashboard. */
	@Test
	public void aRefusedSessionLogsInAgain() throws Exception {
		login();
		// Removing the session id on the server makes the next request with the old session fail.
		patient().remove("sessionid");
		QAListActivity list = open(QAListActivity.class, new Intent(context, QAListActivity.class).putExtra("flag", true));
		// The list logs in again, opens the dashboard and finishes itself.
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
		// The new session is stored in the local database and matches the server's record.
		assertEquals("a new session", patient().getString("sessionid"), DbManager.getInstance(context).getSessionId());

		// `put` returns the same JSONObject, so one credit is given and the session is removed in
		// one chain.
		patient().put("qa_credits", 1).remove("sessionid");
		QANewActivity ask = open(QANewActivity.class, new Intent(context, QANewActivity.class));
		((EditText) ask.findViewById(R.id_qanew.edt_subject)).setText("Diet");
		((EditText) ask.findViewById(R.id_qanew.edt_question)).setText("Can I eat eggs?");
		click(ask.findViewById(R.id_qanew.btn_ask));
		assertEquals(MainActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
		assertEquals("not added", 1, server.filter("questions", "patid", "101").length());
		// The refused ask neither stored the question nor used the credit.
		assertEquals(1, patient().getInt("qa_credits"));
	}

	/** A question the server no longer has: its conversation and a reply to it are refused. */
	@Test
	public void aWithdrawnQuestionIsRefused() throws Exception {
		QAListActivity list = openList();
		// The question is removed from the server after the list has shown it, so opening it is
		// refused with `lbl_invalid_qaview`.
		server.list("questions").remove(0);
		clickRow((ListView) list.findViewById(R.id_qalist.lst), 0);
		assertEquals(context.getString(R.string.lbl_invalid_qaview), dialogText());
		// Replying to qid 601 directly is refused as well, with `lbl_qareply_error`.
		QAPostReplyActivity reply = open(QAPostReplyActivity.class, new Intent(context, QAPostReplyActivity.class).putExtra("qid", 601));
		((EditText) reply.findViewById(R.id_qnaview.edt_reply)).setText("Are you there?");
		click(reply.findViewById(R.id.btn_reply));
		assertEquals(context.getString(R.string.lbl_qareply_error), dialogText());
	}

	/** A question notification opens the list fresh from the server, and the new answer is fetched. */
	@Test
	public void aNewAnswerIsFetchedFromItsNotification() throws Exception {
		openConversation();
		JSONObject question = server.find("questions", "qid", "601");
		// Appends an unread doctor's reply with no file to question 601 on the server.
		question.getJSONArray("replies").put(new JSONObject().put("repid", "612").put("senderid", "11").put("dispname", "Dr. Meera Nair")
				.put("sentmsg", "The repeat ECG is normal.").put("senton", "03-May-2024 10:00 AM").put("flocation", "").put("readstatus", "0"));
		// Resetting `docreadstatus` to "0" makes the list draw the question bold again.
		question.put("docreadstatus", "0");
		NotificationDialogActivity note = open(NotificationDialogActivity.class, new Intent(context, NotificationDialogActivity.class)
				.putExtra("msg", "Your question has a new answer.").putExtra("date", "" + System.currentTimeMillis()).putExtra("type", "2"));
		// OK on a type 2 notification opens the question list, which fetches afresh and shows the
		// change.
		click(note.findViewById(R.id.buttonOKI));
		QAListActivity list = (QAListActivity) follow(note);
		ListView rows = (ListView) list.findViewById(R.id_qalist.lst);
		assertTrue("unread again", bold(row(rows, 0), R.id_qalist.item_title));
		clickRow(rows, 0);
		ViewGroup replies = (ViewGroup) ((QAViewActivity1) follow(list)).findViewById(R.id_qnaview.content_layout);
		assertEquals(2, replies.getChildCount());
		assertEquals("The repeat ECG is normal.", text(replies.getChildAt(1), R.id_qnaview.item_areply));
		// The new reply has an empty `flocation`, so its download icon is hidden.
		assertEquals(View.GONE, replies.getChildAt(1).findViewById(R.id_qnaview.download).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject patient() {
		// The record for patient 101. Tests change its credits and session here, and the server
		// checks them on the next request.
		return server.find("patients", "recno", "101");
	}

	/** Logs in, opens the dashboard, its connect tile and there the patient's questions. */
	private QAListActivity openList() throws Exception {
		// Walks dashboard → connect tile → previous questions, the same path a patient takes.
		login();
		MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
		click(main.findViewById(R.id.connect_lay));
		ConnectActivity connect = (ConnectActivity) follow(main);
		click(connect.findViewById(R.id.lay_previous_que));
		return (QAListActivity) follow(connect);
	}

	private QAViewActivity1 openConversation() throws Exception {
		QAListActivity list = openList();
		// Row 0 is seeded question 601, the only question the patient has.
		clickRow((ListView) list.findViewById(R.id_qalist.lst), 0);
		return (QAViewActivity1) follow(list);
	}

	private static File file(String name, String content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// `mkdirs` makes sure the external storage directory exists before the write.
		file.getParentFile().mkdirs();
		// Writes the content as UTF-8, so the upload checks can compare the same string back.
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/** Picks the file through the screen's attach button, the chooser's card button and the file picker. */
	private static void pick(Activity screen, View attach, File file) throws Exception {
		click(attach);
		// The attach button opens a chooser dialog, and its card button starts
		// `FilePickerActivity`.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.sdcard_button));
		FilePickerActivity picker = (FilePickerActivity) follow(screen);
		ListView files = (ListView) picker.findViewById(R.id.file_picker_list);
		int row = 0;
		// Scans the picker's rows for the file's name and clicks that row. The file must therefore
		// be in the listed directory.
		while (!files.getItemAtPosition(row).equals(file.getName()))
			row++;
		clickRow(files, row);
		// Hands the picker's result code and intent back to the screen as an activity result, as
		// the system would do when the picker finishes.
		shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Lets the screens' buttons come back after their pause against a double tap. */
	private static void waitForButton() {
		// The screens re-enable their buttons after a pause. Idling the main looper for 1500 ms
		// lets that delay run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	private static String text(View root, int id) {
		// It throws a ClassCastException if the view with this id is not a `TextView`.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean bold(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		// A view with no typeface counts as not bold; otherwise the bold bit of the style decides.
		return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	/** Waits for the image loader to put a picture in the view. */
	private static void waitFor(ImageView image) throws Exception {
		// At most 500 rounds of idling the looper and sleeping 10 ms, about 5 seconds in all, then
		// the assertion fails if no drawable has arrived.
		for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("the picture is loaded", image.getDrawable());
	}

}
