// Part of the stand-in for the app's server: the operations of one area of the app.
package in.telberia.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The patients' questions to the hospital or a doctor ("questions": qid, patid, docid "0" for the
 * hospital, each with its "replies"), and the hours in which a hospital answers ("qa_turnaround").
 * A question costs one of the patient's "qa_credits" (-1 is no limit). Attachments are kept in the
 * server's files under files/qa/ and named by their path with a leading slash, which the app puts
 * after api_main.
 */
class QaOperations {

	private static final String STAMP = "yyyy-MM-dd HH:mm:ss";
	private static final String SENT_ON = "dd-MMM-yyyy hh:mm a";

	static void register(StubServer server) {
		server.on("mqa", QaOperations::questions);
		server.on("mviewqa", QaOperations::conversation);
		server.on("mnewqa", QaOperations::ask);
		server.on("mreply", QaOperations::reply);
	}

	private static JSONObject accepted() throws Exception {
		return new JSONObject().put("result", "true").put("authorized", "true");
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
	}

	/** The patient's question with this id, or null. */
	private static JSONObject question(StubServer server, JSONObject patient, String qid) throws Exception {
		JSONObject question = server.find("questions", "qid", qid);
		return question != null && question.getString("patid").equals(patient.getString("recno")) ? question : null;
	}

	/** Keeps the uploaded file, if any, and returns its path as the app reads it, or "". */
	private static String keep(StubServer.Request request, String id) {
		StubServer.Upload upload = request.files.get("patientfile[]");
		if (upload == null || upload.bytes.length == 0)
			return "";
		String path = "files/qa/" + id + "_" + upload.name.replaceAll(".*[/\\\\]", "");
		request.server.files.put(path, upload.bytes);
		return "/" + path;
	}

	private static Object questions(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject turnaround = server.find("qa_turnaround", "custid", patient.getString("custid"));
		int hours = turnaround == null ? 24 : turnaround.getInt("hours");
		JSONArray mine = server.filter("questions", "patid", patient.getString("recno"));
		JSONArray qalist = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			JSONObject question = mine.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String key : new String[] { "qid", "custid", "askrfeed", "patid", "docid", "docreadstatus", "iscompleted", "qtitle",
					"qdesc", "created", "modified", "flocation", "status" })
				item.put(key, question.getString(key));
			// a pending question shows the hours promised, green while they last and red after
			boolean pending = question.getString("status").equals("Pending");
			long due = new SimpleDateFormat(STAMP, Locale.ENGLISH).parse(question.getString("modified")).getTime() + hours * 3600000L;
			item.put("turnaround", pending ? hours + " hrs" : "").put("trcolor", System.currentTimeMillis() < due ? "1" : "0");
			JSONArray replies = question.getJSONArray("replies");
			item.put("lans", replies.length() == 0 ? "0" : replies.getJSONObject(replies.length() - 1).getString("repid"));
			qalist.put(item);
		}
		return accepted().put("qalist", qalist);
	}

	/** The question and its replies; fetching them marks the replies read. avail 0: no such question. */
	private static Object conversation(StubServer.Request request) throws Exception {
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject question = question(request.server, patient, request.get("qid"));
		if (question == null)
			return accepted().put("avail", "0");
		JSONObject master = new JSONObject().put("questionid", question.getString("qid"));
		for (String key : new String[] { "qtitle", "qdesc", "created", "modified", "flocation", "iscompleted" })
			master.put(key, question.getString(key));
		JSONArray replies = question.getJSONArray("replies");
		JSONArray answers = new JSONArray();
		for (int i = 0; i < replies.length(); i++) {
			JSONObject reply = replies.getJSONObject(i);
			answers.put(new JSONObject().put("recno", reply.getString("senderid")).put("qaid", question.getString("qid"))
					.put("repid", reply.getString("repid")).put("sentmsg", reply.getString("sentmsg"))
					.put("flocation", reply.getString("flocation")).put("senton", reply.getString("senton"))
					.put("dispname", reply.getString("dispname")).put("readstatus", reply.getString("readstatus")));
			reply.put("readstatus", "1");
		}
		question.put("docreadstatus", "1");
		return accepted().put("avail", "1").put("master", master).put("answers", answers);
	}

	/** added 1: asked (one credit used); 2: no credits left; 0: an empty question or an unknown addressee. */
	private static Object ask(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		int credits = patient.optInt("qa_credits", 0);
		if (credits <= 0 && credits != -1)
			return accepted().put("added", "2");
		String custid = patient.getString("custid");
		String docid = request.get("doclist");
		JSONObject doctor = server.find("doctors", "recno", docid);
		if (docid.equals(custid))
			docid = "0";
		else if (doctor == null || !doctor.getString("custid").equals(custid))
			return accepted().put("added", "0");
		if (request.get("subj").trim().equals("") || request.get("question").trim().equals(""))
			return accepted().put("added", "0");
		String qid = String.valueOf(server.newId());
		String file = keep(request, qid);
		String stamp = now(STAMP);
		server.list("questions").put(new JSONObject().put("qid", qid).put("custid", custid).put("askrfeed", "1")
				.put("patid", patient.getString("recno")).put("docid", docid).put("qtitle", request.get("subj"))
				.put("qdesc", request.get("question")).put("docreadstatus", "1").put("iscompleted", "0")
				.put("created", stamp).put("modified", stamp).put("flocation", file).put("status", "Pending")
				.put("rating", "").put("comments", "").put("replies", new JSONArray()));
		if (credits > 0)
			patient.put("qa_credits", credits - 1);
		JSONObject answer = accepted().put("added", "1");
		return file.equals("") ? answer : answer.put("fileupload", "1");
	}

	/** qstatus 1: the reply is added (close 1 also marks the question answered, with the rating); 0: refused. */
	private static Object reply(StubServer.Request request) throws Exception {
		StubServer server = request.server;
		JSONObject patient = request.patient();
		if (patient == null)
			return AccountOperations.refused();
		JSONObject question = question(server, patient, request.get("qid"));
		if (question == null || request.get("reply").trim().equals(""))
			return accepted().put("qstatus", "0");
		String repid = String.valueOf(server.newId());
		String file = keep(request, repid);
		question.getJSONArray("replies").put(new JSONObject().put("repid", repid).put("senderid", patient.getString("recno"))
				.put("dispname", patient.getString("dispname")).put("sentmsg", request.get("reply"))
				.put("senton", now(SENT_ON)).put("flocation", file).put("readstatus", "1"));
		question.put("modified", now(STAMP)).put("status", "Pending");
		if (request.get("close").equals("1"))
			question.put("iscompleted", "1").put("status", "Closed").put("rating", request.get("value"))
					.put("comments", request.get("comments"));
		JSONObject answer = accepted().put("qstatus", "1");
		return file.equals("") ? answer : answer.put("fileupload", "1");
	}
}
