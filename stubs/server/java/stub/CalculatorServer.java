/*
 * Stand-in for the app's calculator server, which can't be had here (see README, stubs/). It serves
 * the protocol the app's code implies, on this machine, at the addresses of
 * src/main/assets/url.props, from the catalogue in stubs/server/catalogue.json and the settings in
 * stubs/server/server.properties.
 */
package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import mobile.w3studio.android.da2.util.CodeUtil_W3;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalculatorServer implements HttpHandler {

	private static CalculatorServer running;

	/** The version code that GET updateAddr reports; a test may set another. */
	public volatile int versionCode;
	/** How often GET regAddr/user_count/1 was called. */
	public volatile int useCount;
	/** The headers of the latest request. */
	public volatile Headers lastHeaders;
	/** How often the update package was served. */
	public volatile int packageDownloads;
	/** The user keys registered through GET regAddr/{key} with the needReg header. */
	public final Set<String> registeredKeys = new HashSet<String>();

	private final JSONArray catalogue;
	private final Properties urls = new Properties();
	private final Properties settings = new Properties();
	private final String calculatorPath, searchPath, updatePath, regPath, feedbackPath, packagePath;

	private CalculatorServer() throws Exception {
		urls.load(new FileInputStream("src/main/assets/url.props"));
		settings.load(new FileInputStream("stubs/server/server.properties"));
		catalogue = new JSONObject(new String(readAll(new FileInputStream("stubs/server/catalogue.json")), "UTF-8"))
				.getJSONArray("calculators");
		versionCode = Integer.parseInt(settings.getProperty("versionCode"));
		calculatorPath = path("calculatorAddr");
		searchPath = path("searchAddr");
		updatePath = path("updateAddr");
		regPath = path("regAddr");
		feedbackPath = path("feedbackAddr");
		packagePath = settings.getProperty("packagePath");
	}

	/** Starts the server once, on the port of baseAddr, and returns it. */
	public static synchronized CalculatorServer start() throws Exception {
		if (running == null) {
			CalculatorServer server = new CalculatorServer();
			HttpServer http = HttpServer.create();
			try {
				http.bind(new InetSocketAddress("127.0.0.1", new URL(server.urls.getProperty("baseAddr")).getPort()), 0);
			} catch (BindException e) {
				throw new IllegalStateException("the server's port is taken: is another stand-in running?", e);
			}
			http.createContext("/", server);
			http.start();
			running = server;
		}
		return running;
	}

	private String path(String key) throws Exception {
		return new URL(urls.getProperty(key)).getPath();
	}

	public void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getRawPath();
			lastHeaders = exchange.getRequestHeaders();
			if (path.equals(packagePath)) {
				packageDownloads++;
				send(exchange, readAll(new FileInputStream(settings.getProperty("packageFile"))));
			} else if (path.equals(feedbackPath) && exchange.getRequestMethod().equals("POST")) {
				send(exchange, feedback(new String(readAll(exchange.getRequestBody()), "UTF-8")));
			} else {
				send(exchange, answer(path, exchange.getRequestHeaders().getFirst("needReg")).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private String answer(String path, String needReg) throws Exception {
		List<String> calc = segments(path, calculatorPath);
		if (calc != null) {
			if (calc.size() == 1 && calc.get(0).equals("new")) {
				return list("isnew", "new");
			} else if (calc.size() == 1) {
				return list("parent", calc.get(0));
			}
			JSONObject item = find(calc.get(0), calc.get(1));
			if (item == null) {
				return "null";
			} else if (calc.size() == 2) {
				return summary(item).put("helpinfo", item.getString("helpinfo")).toString();
			} else if (calc.size() == 3 && calc.get(2).equals("download")) {
				JSONObject body = summary(item);
				for (String key : new String[] { "html", "js_common", "js_formula" }) {
					body.put(key, CodeUtil_W3.EncodeString(item.getString(key)));
				}
				return body.toString();
			}
		}
		List<String> search = segments(path, searchPath);
		if (search != null && search.size() == 1) {
			return list("name", search.get(0));
		}
		if (path.equals(updatePath)) {
			return "success:" + versionCode;
		}
		if (path.equals(updatePath + "/download")) {
			return "success:" + packagePath;
		}
		List<String> reg = segments(path, regPath);
		if (reg != null && reg.size() == 2 && reg.get(0).equals("user_count")) {
			useCount += Integer.parseInt(reg.get(1));
			return "success:" + useCount;
		}
		if (reg != null && reg.size() == 1 && "true".equals(needReg)) {
			synchronized (registeredKeys) {
				registeredKeys.add(reg.get(0));
			}
			return "key:" + reg.get(0);
		}
		return "fail";
	}

	/** The decoded path segments after prefix, or null when path is not under prefix. */
	private static List<String> segments(String path, String prefix) throws Exception {
		if (!path.startsWith(prefix + "/")) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (String s : path.substring(prefix.length() + 1).split("/")) {
			result.add(URLDecoder.decode(s, "UTF-8"));
		}
		return result;
	}

	/**
	 * The calculators whose field equals value ("name" matches when it contains value), as
	 * {"calculatorItem":[...]}, a single one as an object, none as "null".
	 */
	private String list(String field, String value) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < catalogue.length(); i++) {
			JSONObject item = catalogue.getJSONObject(i);
			String v = item.getString(field);
			if (field.equals("name") ? v.contains(value) : v.equals(value)) {
				items.put(summary(item));
			}
		}
		if (items.length() == 0) {
			return "null";
		}
		return new JSONObject().put("calculatorItem", items.length() == 1 ? items.get(0) : items).toString();
	}

	private JSONObject find(String parent, String id) throws Exception {
		for (int i = 0; i < catalogue.length(); i++) {
			JSONObject item = catalogue.getJSONObject(i);
			if (item.getString("parent").equals(parent) && item.getString("id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static JSONObject summary(JSONObject item) throws Exception {
		JSONObject result = new JSONObject();
		for (String key : new String[] { "id", "parent", "name", "version", "isnew", "abstracts" }) {
			result.put(key, item.getString(key));
		}
		return result;
	}

	/** Appends the form's content and email as one line to the feedback file. */
	private byte[] feedback(String form) throws Exception {
		String content = "", email = "";
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
			if (kv[0].equals(urls.getProperty("feedbackContent"))) {
				content = value;
			} else if (kv[0].equals(urls.getProperty("feedbackEmail"))) {
				email = value;
			}
		}
		if (content.trim().length() == 0) {
			return "fail".getBytes("UTF-8");
		}
		File file = new File(settings.getProperty("feedbackFile"));
		synchronized (this) {
			OutputStream out = new FileOutputStream(file, true);
			out.write((content.replace("\n", " ") + "\t" + email + "\n").getBytes("UTF-8"));
			out.close();
		}
		return "success".getBytes("UTF-8");
	}

	private static void send(HttpExchange exchange, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
