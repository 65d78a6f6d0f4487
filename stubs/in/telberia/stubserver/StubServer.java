// Stand-in for the app's server, which can't be had: a small working replacement on 127.0.0.1.
package in.telberia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers POST /api/OPERATION (a form or a multipart body) and the card service's POST to a bill's
 * notify_url (payment/notify) from the operations that the area classes register, and GET of any
 * other path from the files it holds. Its state is a JSON object in memory, seeded from the files
 * in seed/; what a request changes is kept there.
 */
public class StubServer {

	public static final int PORT = 8642;
	private static final String[] AREAS = { "account", "hospital", "booking", "econsult", "messages", "qa", "records" };

	/** One operation: answers the request from the state, which it may change. */
	public interface Operation {
		Object answer(Request request) throws Exception;
	}

	/** A file sent in a multipart body. */
	public static class Upload {
		public final String name;
		public final byte[] bytes;

		Upload(String name, byte[] bytes) {
			this.name = name;
			this.bytes = bytes;
		}
	}

	/** The parameters and files of one request, and the state it works on. */
	public static class Request {
		public final String operation;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
		public final StubServer server;

		Request(String operation, StubServer server) {
			this.operation = operation;
			this.server = server;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int getInt(String name) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The patient whose session id the request carries, or null. */
		public JSONObject patient() {
			String session = get("sessionid");
			return session.equals("") ? null : server.find("patients", "sessionid", session);
		}
	}

	private static StubServer running;

	private final Map<String, Operation> operations = new HashMap<String, Operation>();
	private final HttpServer http;
	public JSONObject db;
	/** Files served by GET, by path without the leading slash: uploads and seeded images. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextId;

	/** Starts the server once for this process and returns it. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			running = new StubServer();
		}
		return running;
	}

	private StubServer() throws IOException {
		reset();
		AccountOperations.register(this);
		HospitalOperations.register(this);
		BookingOperations.register(this);
		EconsultOperations.register(this);
		MessageOperations.register(this);
		QaOperations.register(this);
		RecordOperations.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::handle);
		http.start();
	}

	/** Puts the state back to the seed. */
	public synchronized void reset() {
		try {
			db = new JSONObject();
			for (String area : AREAS) {
				InputStream in = StubServer.class.getResourceAsStream("seed/" + area + ".json");
				if (in == null)
					continue;
				JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				in.close();
				for (Iterator<String> keys = seed.keys(); keys.hasNext();) {
					String key = keys.next();
					db.put(key, seed.get(key));
				}
			}
			files.clear();
			nextId = 1000;
		} catch (Exception e) {
			throw new IllegalStateException("seed", e);
		}
	}

	public void on(String operation, Operation answer) {
		operations.put(operation, answer);
	}

	/** A new id, unique in this state. */
	public synchronized int newId() {
		return ++nextId;
	}

	public JSONArray list(String name) {
		JSONArray array = db.optJSONArray(name);
		if (array == null) {
			array = new JSONArray();
			try {
				db.put(name, array);
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return array;
	}

	/** The first object of the list whose key has the given value, compared as text, or null. */
	public JSONObject find(String list, String key, Object value) {
		JSONArray array = list(list);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && item.optString(key).equals(String.valueOf(value)))
				return item;
		}
		return null;
	}

	/** The objects of the list whose key has the given value, compared as text. */
	public JSONArray filter(String list, String key, Object value) {
		JSONArray result = new JSONArray();
		JSONArray array = list(list);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && item.optString(key).equals(String.valueOf(value)))
				result.put(item);
		}
		return result;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
		int status = 200;
		byte[] body;
		try {
			if ((path.startsWith("api/") || path.equals("payment/notify")) && exchange.getRequestMethod().equals("POST")) {
				Request request = new Request(path.replaceFirst("^api/", ""), this);
				parseBody(exchange, request);
				Operation operation = operations.get(request.operation);
				if (operation == null) {
					status = 404;
					body = ("no operation " + request.operation).getBytes(StandardCharsets.UTF_8);
				} else {
					Object answer;
					synchronized (this) {
						answer = operation.answer(request);
					}
					body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
				}
			} else {
				body = file(path);
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** An uploaded file, or a picture for an image path that the state names. */
	private synchronized byte[] file(String path) throws IOException {
		byte[] bytes = files.get(path);
		if (bytes == null && db.toString().contains(path.replace("/", "\\/")) && path.matches("(?i).+\\.(png|jpe?g|gif)")) {
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			Color color = new Color(path.hashCode() & 0xffffff);
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 48; y++)
					image.setRGB(x, y, color.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			bytes = out.toByteArray();
		}
		return bytes;
	}

	private static void parseBody(HttpExchange exchange, Request request) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.replaceFirst(".*boundary=", "").replaceAll("[\";].*", "");
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0)
					continue;
				String headers = part.substring(0, split);
				String content = part.substring(split + 4).replaceFirst("\r\n$", "");
				String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
				if (headers.contains("filename=\"")) {
					String fileName = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
					request.files.put(name, new Upload(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
				} else {
					request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				request.params.put(name, value);
			}
		}
	}
}
