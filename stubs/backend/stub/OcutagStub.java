/*
 * Answers a request passed to handle only after signedByTheApp accepts it, with 401 otherwise and
 * 404 when no route or no answer fits. The path picks the answer: the collection names one per
 * line, a label for a picture posted with the query "match", or, for a label posted under stores,
 * the XML of its links, whose item links take their title and URL from BackendStub's catalogue
 * rows. Pictures are compared as 8x8 grids of mean grey, each reference against all four turns of
 * the posted grid. The lowest mean difference below BOUND wins, and the earlier one wins a tie.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Ocutag image-recognition service (api.ocutag.com), which can't be had. It runs
 * in BackendStub's server, so the proxy setting reaches it for the host SearchImage names. It
 * checks each request's signature against the identifiers and secrets it issued
 * (stubs/backend/ocutag/ocutag.json), matches a posted JPEG against the reference pictures of a
 * collection and answers a label's links, which point at catalogue items. Test-side code.
 */
public class OcutagStub {

	static final String DIR = BackendStub.DIR + "ocutag/";
	/** Grid side and the largest mean grey difference that still counts as a match. */
	static final int GRID = 8, BOUND = 24;

	final BackendStub backend;
	final JSONObject config;
	/** The application secret this service expects; a test may change it to refuse the app. */
	public String applicationSecret;

	OcutagStub(BackendStub backend) throws IOException, JSONException {
		this.backend = backend;
		config = new JSONObject(new String(Files.readAllBytes(new File(DIR + "ocutag.json").toPath()),
				StandardCharsets.UTF_8));
		applicationSecret = config.getString("applicationSecret");
	}

	void handle(HttpExchange exchange, String path, String rawQuery) throws Exception {
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (!signedByTheApp(exchange, path + (rawQuery == null ? "" : "?" + rawQuery), body)) {
			BackendStub.send(exchange, 401, "text/plain", "not authorized".getBytes());
			return;
		}
		JSONObject collections = config.getJSONObject("collections");
		String[] parts = path.split("/");
		String answer = null;
		if (path.equals("/v1/collections")) {
			StringBuilder names = new StringBuilder();
			for (java.util.Iterator<String> it = collections.keys(); it.hasNext();) {
				names.append(it.next()).append('\n');
			}
			answer = names.toString();
		} else if (parts.length == 4 && parts[2].equals("collections") && "match".equals(rawQuery)) {
			answer = match(collections.optJSONArray(parts[3]), body);
		} else if (parts.length == 4 && parts[2].equals("stores") && "match".equals(rawQuery)) {
			answer = links(collections.optJSONArray(parts[3]), new String(body, StandardCharsets.UTF_8));
		}
		if (answer == null) {
			BackendStub.send(exchange, 404, "text/plain", "no match".getBytes());
		} else {
			BackendStub.send(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The request carries the issued identifiers, a Content-MD5 equal to its body's and an HMAC of
	 * its verb, path, date, Content-MD5 and Content-Type keyed with both secrets.
	 */
	boolean signedByTheApp(HttpExchange exchange, String pathAndQuery, byte[] body) throws Exception {
		String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
		if (body.length > 0 && (md5 == null || !md5.equals(Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("MD5").digest(body))))) {
			return false;
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String expectedIds = "OCUTAG " + config.getString("developer") + ":"
				+ config.getString("application") + ":";
		if (authorization == null || !authorization.startsWith(expectedIds)) {
			return false;
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String signed = exchange.getRequestMethod() + "\n" + pathAndQuery + "\n"
				+ exchange.getRequestHeaders().getFirst("Date") + "\n" + (md5 == null ? "" : md5)
				+ "\n" + (contentType == null ? "" : contentType);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec((config.getString("developerSecret") + applicationSecret)
				.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String signature = Base64.getEncoder().encodeToString(
				mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
		return authorization.substring(expectedIds.length()).equals(signature);
	}

	/**
	 * The label of the reference picture closest to the posted one, trying its four right-angle
	 * turns, or null when none is within the bound.
	 */
	String match(JSONArray references, byte[] jpeg) throws IOException, JSONException {
		BufferedImage posted = ImageIO.read(new ByteArrayInputStream(jpeg));
		if (references == null || posted == null) {
			return null;
		}
		int[][] grid = grid(posted);
		String best = null;
		double bestDifference = BOUND;
		for (int i = 0; i < references.length(); i++) {
			JSONObject reference = references.getJSONObject(i);
			int[][] wanted = grid(ImageIO.read(new File(DIR + reference.getString("picture"))));
			int[][] turned = grid;
			for (int turn = 0; turn < 4; turn++, turned = turn(turned)) {
				double difference = 0;
				for (int y = 0; y < GRID; y++) {
					for (int x = 0; x < GRID; x++) {
						difference += Math.abs(turned[y][x] - wanted[y][x]);
					}
				}
				difference /= GRID * GRID;
				if (difference < bestDifference) {
					bestDifference = difference;
					best = reference.getString("label");
				}
			}
		}
		return best;
	}

	/** The picture reduced to GRID x GRID mean grey levels. */
	static int[][] grid(BufferedImage picture) {
		long[][] sum = new long[GRID][GRID];
		long[][] count = new long[GRID][GRID];
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				int rgb = picture.getRGB(x, y);
				int gy = y * GRID / picture.getHeight(), gx = x * GRID / picture.getWidth();
				sum[gy][gx] += (299 * ((rgb >> 16) & 255) + 587 * ((rgb >> 8) & 255) + 114 * (rgb & 255)) / 1000;
				count[gy][gx]++;
			}
		}
		int[][] grid = new int[GRID][GRID];
		for (int y = 0; y < GRID; y++) {
			for (int x = 0; x < GRID; x++) {
				grid[y][x] = (int) (sum[y][x] / Math.max(1, count[y][x]));
			}
		}
		return grid;
	}

	/** The grid turned a right angle. */
	static int[][] turn(int[][] grid) {
		int[][] turned = new int[GRID][GRID];
		for (int y = 0; y < GRID; y++) {
			for (int x = 0; x < GRID; x++) {
				turned[x][GRID - 1 - y] = grid[y][x];
			}
		}
		return turned;
	}

	/**
	 * The label's links as the metadata document: content links ("custom 1"/"custom 2") point at
	 * catalogue items by their URL; a contest ticket is "custom 3" (ticket 0) or "custom 4"
	 * (ticket 1).
	 */
	String links(JSONArray references, String label) throws JSONException {
		for (int i = 0; references != null && i < references.length(); i++) {
			JSONObject reference = references.getJSONObject(i);
			if (!reference.getString("label").equals(label.trim())) {
				continue;
			}
			StringBuilder xml = new StringBuilder("<links>");
			JSONArray links = reference.getJSONArray("links");
			for (int j = 0; j < links.length(); j++) {
				JSONObject link = links.getJSONObject(j);
				String title = "Contest ticket", url = "";
				if (link.has("item")) {
					JSONObject row = BackendStub.justInRow(backend.item(link.getInt("item")));
					title = row.getString("Title");
					url = row.getString("URL");
				}
				xml.append("<link><title>").append(escape(title)).append("</title><type>")
						.append(link.getString("type")).append("</type><url>").append(escape(url))
						.append("</url></link>");
			}
			return xml.append("</links>").toString();
		}
		return null;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}
}
