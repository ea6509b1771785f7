package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's content backend (the /apps/V2/*.php paths on the hosts the app names),
 * which can't be had. One HTTP server on 127.0.0.1 at a free port; the JVM's HTTP proxy points at
 * it, so every host the app names reaches it with path and query intact. Every answer is computed
 * from the catalogue in stubs/backend/catalogue.json and the query; pictures come from
 * stubs/backend/images/. Test-side code: the app never links it.
 */
public class BackendStub implements HttpHandler {

	static final String DIR = "stubs/backend/";
	/** Where the catalogue's pictures are served; any host reaches this server. */
	static final String IMAGES = "http://images.example/stub/";
	static final int JUSTIN_PAGE = 12;
	static final int SEARCH_PAGE = 5;
	/** Smaller than the catalogue's 7 videos, so each Videos tab has a page 2. */
	static final int VIDEOS_PAGE = 5;
	static final int SPOTTED_PAGE = 5;
	static final int MOVIES_PAGE = 15;

	private static BackendStub instance;

	final HttpServer server;
	final List<JSONObject> items = new ArrayList<JSONObject>();
	/** The Ocutag service's stand-in, in this same server. */
	public final OcutagStub ocutag;
	/** Path and raw query of each request, in order, for tests to read. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the stand-in once per JVM and points the HTTP proxy at it. */
	public static synchronized BackendStub start() {
		try {
			if (instance == null) {
				instance = new BackendStub();
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.port()));
		return instance;
	}

	private BackendStub() throws IOException, JSONException {
		JSONArray catalogue = new JSONObject(new String(Files.readAllBytes(new File(DIR
				+ "catalogue.json").toPath()), StandardCharsets.UTF_8)).getJSONArray("items");
		for (int i = 0; i < catalogue.length(); i++) {
			items.add(catalogue.getJSONObject(i));
		}
		ocutag = new OcutagStub(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
		Map<String, String> query = query(rawQuery);
		byte[] body;
		String type = "application/json";
		try {
			if (path.startsWith("/v1/")) {
				ocutag.handle(exchange, path, rawQuery);
				return;
			} else if (path.startsWith("/stub/")) {
				File picture = new File(DIR + "images", new File(path).getName());
				if (!picture.isFile()) {
					send(exchange, 404, "text/plain", "no such picture".getBytes());
					return;
				}
				body = Files.readAllBytes(picture.toPath());
				type = "image/png";
			} else {
				JSONObject answer = answer(path.substring(path.lastIndexOf('/') + 1), query);
				if (answer == null) {
					send(exchange, 404, "text/plain", ("unknown request " + path).getBytes());
					return;
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
			return;
		}
		send(exchange, 200, type, body);
	}

	/** The JSON answer of one backend script, or null for a request it doesn't know. */
	JSONObject answer(String script, Map<String, String> q) throws JSONException {
		String requestType = q.get("RequestType");
		if (script.equals("justin_new.php") && "JustIn".equals(requestType)) {
			return new JSONObject().put("JustIn", page(select(type("Tweet", "TweetPic", "Video"),
					newestFirst()), q, JUSTIN_PAGE, BackendStub::justInRow));
		}
		if (script.equals("livetv.php") && "LiveTV".equals(requestType)) {
			return new JSONObject().put("LiveTV", "http://127.0.0.1:" + port() + "/live/utvstars.m3u8");
		}
		if (script.equals("spotted_new.php") && "Spotted".equals(requestType)) {
			return spotted(q);
		}
		if (script.equals("video_new.php") && "Vids".equals(requestType)) {
			return videos(q);
		}
		if (script.equals("video_new.php") && "VideoDetails".equals(requestType)) {
			return videoDetails(q);
		}
		if (script.equals("movie_new.php") && "SearchMovie".equals(requestType)) {
			return searchMovie(q);
		}
		if (script.equals("movie_languages.php")) {
			return movieLanguages();
		}
		if (script.equals("movie_new.php") && "MovieClips".equals(requestType)) {
			return movieClips(q);
		}
		if (script.equals("movie_new.php") && "MovieDetails".equals(requestType)) {
			return movieDetails(q);
		}
		if (script.equals("imageSearch.php") && "ImageSearch".equals(requestType)) {
			return imageSearch(q);
		}
		if (script.equals("imageSearch.php") && "TextSearch".equals(requestType)) {
			return textSearch(q);
		}
		return null;
	}

	// ----- videos -----

	/** A Videos tab's page: SortBy 3 newest, 1 most viewed, 5 best rated. */
	JSONObject videos(Map<String, String> q) throws JSONException {
		String sortBy = q.get("SortBy");
		Comparator<JSONObject> order;
		if ("3".equals(sortBy)) {
			order = newestFirst();
		} else if ("1".equals(sortBy)) {
			order = Comparator.comparingInt((JSONObject item) -> item.optInt("Views")).reversed();
		} else if ("5".equals(sortBy)) {
			order = Comparator.comparingDouble((JSONObject item) -> item.optDouble("Rate")).reversed();
		} else {
			return null;
		}
		return new JSONObject().put("Video", page(select(type("Video"), order), q, VIDEOS_PAGE,
				BackendStub::videoRow));
	}

	/** One video by its Id; an empty array when there is none. */
	JSONObject videoDetails(Map<String, String> q) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject item : select(type("Video").and(v -> v.optString("Id").equals(
				q.get("VideoId"))), newestFirst())) {
			rows.put(videoRow(item));
		}
		return new JSONObject().put("Video", rows);
	}

	/** A video as the Videos tabs and VideoDetails read it; nobody has rated it here (isRate 0). */
	static JSONObject videoRow(JSONObject item) throws JSONException {
		return new JSONObject().put("Title", item.getString("Title")).put("URL", stream(item))
				.put("Guid", "video-" + item.getInt("Id")).put("Description", item.getString("Description"))
				.put("Duration", item.getInt("Duration")).put("ThumbImage", picture(item, "Thumb"))
				.put("View", item.getInt("Views")).put("Rate", item.getDouble("Rate"))
				.put("Id", item.getInt("Id")).put("isRate", 0).put("DateTime", item.getString("DateTime"));
	}

	// ----- spotted -----

	/** The Spotted tabs' pictures, newest first: SortBy 1 all, 2 the UTV stars' own, 3 celebrities'. */
	JSONObject spotted(Map<String, String> q) throws JSONException {
		String sortBy = q.getOrDefault("SortBy", "1");
		String group = sortBy.equals("2") ? "utv" : sortBy.equals("3") ? "celeb" : null;
		List<JSONObject> pictures = select(type("TweetPic").and(
				item -> group == null || group.equals(item.optString("Group"))), newestFirst());
		return new JSONObject().put("Spotted", page(pictures, q, SPOTTED_PAGE, item -> {
			String url = picture(item, "Picture");
			return new JSONObject().put("Id", item.getInt("Id")).put("Title", item.getString("Title"))
					.put("Description", item.getString("Description"))
					.put("DateTime", item.getString("DateTime")).put("URL", url).put("ThumbImage", url);
		}));
	}

	// ----- movies -----

	/** A page of movies: SortBy 1 newest, 2 most viewed, 3 best rated; only "language" when given. */
	JSONObject searchMovie(Map<String, String> q) throws JSONException {
		Comparator<JSONObject> order = newestFirst();
		if ("2".equals(q.get("SortBy"))) {
			order = Comparator.comparingInt((JSONObject m) -> m.optInt("Views")).reversed();
		} else if ("3".equals(q.get("SortBy"))) {
			order = Comparator.comparingDouble((JSONObject m) -> m.optDouble("Rate")).reversed()
					.thenComparing(newestFirst());
		}
		String language = q.get("language");
		List<JSONObject> movies = select(type("Movie").and(m -> language == null
				|| language.equals(m.optString("Language"))), order);
		return movies(movies.size(), page(movies, q, MOVIES_PAGE, BackendStub::movieRow));
	}

	/** The languages of the catalogue's movies. */
	JSONObject movieLanguages() throws JSONException {
		Set<String> languages = new TreeSet<String>();
		for (JSONObject movie : select(type("Movie"), newestFirst())) {
			languages.add(movie.getString("Language"));
		}
		return new JSONObject().put("Language", new JSONArray(languages));
	}

	/** The clips of movie q["MovieId"]. */
	JSONObject movieClips(Map<String, String> q) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject movie : select(movieId(q), newestFirst())) {
			JSONArray clips = movie.getJSONArray("Clips");
			for (int i = 0; i < clips.length(); i++) {
				JSONObject clip = clips.getJSONObject(i);
				rows.put(new JSONObject().put("Title", clip.getString("Title"))
						.put("Url", clipUrl(clip)).put("Guid", String.valueOf(clip.getInt("Id")))
						.put("Description", clip.getString("Description"))
						.put("Duration", clip.getInt("Duration"))
						.put("ThumbImage", picture(movie, "Poster")).put("Rate", clip.getDouble("Rate"))
						.put("Id", clip.getInt("Id")).put("isRate", 0));
			}
		}
		return new JSONObject().put("Movie Clips", rows);
	}

	/** Movie q["MovieId"] in the list's shape, with its actors and director. */
	JSONObject movieDetails(Map<String, String> q) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject movie : select(movieId(q), newestFirst())) {
			rows.put(movieRow(movie).put("Actors", movie.getString("Actors"))
					.put("Director", movie.getString("Director")));
		}
		return movies(rows.length(), rows);
	}

	static Predicate<JSONObject> movieId(Map<String, String> q) {
		return type("Movie").and(m -> String.valueOf(m.optInt("Id")).equals(q.get("MovieId")));
	}

	static JSONObject movies(int total, JSONArray rows) throws JSONException {
		return new JSONObject().put("Movies", new JSONArray().put(new JSONObject()
				.put("Total", total).put("Movie", rows)));
	}

	// ----- searches -----

	/**
	 * The items of the SortBy type whose Title or Description holds SrcString (any case), newest
	 * first, a page at a time. SrcString is form-encoded once on every page.
	 */
	JSONObject textSearch(Map<String, String> q) throws JSONException {
		String text = q.getOrDefault("SrcString", "");
		String words = text.trim().toLowerCase(Locale.ROOT);
		Predicate<JSONObject> matches = item -> item.optString("Title").toLowerCase(Locale.ROOT)
				.contains(words) || item.optString("Description").toLowerCase(Locale.ROOT).contains(words);
		return searchAnswer(select(searchType(q).and(matches), newestFirst()), q);
	}

	/**
	 * The items of the SortBy type whose URL is among the links a snap matched (SrcString: the
	 * links, each encoded, one after the other). A contest search (WinTicket) adds the contest,
	 * its token worked out from the e-mail and the ticket.
	 */
	JSONObject imageSearch(Map<String, String> q) throws JSONException {
		String links = q.getOrDefault("SrcString", "");
		JSONObject answer = searchAnswer(select(searchType(q).and(
				item -> links.contains(justInRowUrl(item))), newestFirst()), q);
		if (q.containsKey("WinTicket")) {
			String email = q.getOrDefault("Email", "");
			JSONObject contest = ocutag.config.getJSONObject("contest");
			answer.put("Contest", new JSONObject().put("Type", contest.getString("Type"))
					.put("Token", token(email + ":" + q.get("WinTicket")))
					.put("WinTicket", q.get("WinTicket")).put("Email", contest.getString("Email")));
		}
		return answer;
	}

	/** A search's page; a page without items has no "JustIn", which the tabs show as no items. */
	static JSONObject searchAnswer(List<JSONObject> found, Map<String, String> q) throws JSONException {
		JSONArray rows = page(found, q, SEARCH_PAGE, BackendStub::justInRow);
		return rows.length() == 0 ? new JSONObject() : new JSONObject().put("JustIn", rows);
	}

	/** The types a search's SortBy asks for: 1 all, 2 movies, 3 videos, 4 spotted pictures. */
	static Predicate<JSONObject> searchType(Map<String, String> q) {
		switch (q.getOrDefault("SortBy", "1")) {
		case "2":
			return type("Movie");
		case "3":
			return type("Video");
		case "4":
			return type("TweetPic");
		default:
			return type("Tweet", "TweetPic", "Video", "Movie");
		}
	}

	static String justInRowUrl(JSONObject item) {
		try {
			return justInRow(item).getString("URL");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Eight hexadecimal digits that only this text gives. */
	static String token(String text) {
		try {
			byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(
					text.getBytes(StandardCharsets.UTF_8));
			return String.format("%02X%02X%02X%02X", digest[0], digest[1], digest[2], digest[3]);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ----- catalogue queries -----

	/** The catalogue item with this Id. */
	JSONObject item(int id) {
		for (JSONObject item : items) {
			if (item.optInt("Id") == id) {
				return item;
			}
		}
		throw new IllegalArgumentException("no catalogue item " + id);
	}

	/** The catalogue items that pass the filter, in the given order. */
	List<JSONObject> select(Predicate<JSONObject> filter, Comparator<JSONObject> order) {
		List<JSONObject> selected = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			if (filter.test(item)) {
				selected.add(item);
			}
		}
		selected.sort(order);
		return selected;
	}

	static Predicate<JSONObject> type(String... types) {
		return item -> {
			for (String t : types) {
				if (t.equals(item.optString("Type"))) {
					return true;
				}
			}
			return false;
		};
	}

	static Comparator<JSONObject> newestFirst() {
		return Comparator.comparing((JSONObject item) -> item.optString("DateTime")).reversed();
	}

	interface Row {
		JSONObject of(JSONObject item) throws JSONException;
	}

	/** The rows of page q["page"] (from 1) of size n; an empty array past the last page. */
	static JSONArray page(List<JSONObject> selected, Map<String, String> q, int n, Row row)
			throws JSONException {
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * n; i >= 0 && i < Math.min(selected.size(), page * n); i++) {
			rows.put(row.of(selected.get(i)));
		}
		return rows;
	}

	// ----- item fields as the app reads them -----

	/** The address the catalogue's picture of this item is served at. */
	static String picture(JSONObject item, String field) {
		return IMAGES + item.optString(field);
	}

	/** A video's stream. */
	static String stream(JSONObject item) {
		return "http://media.example/videos/" + item.optInt("Id") + ".mp4";
	}

	/** Where a tweet is read. */
	static String tweetUrl(JSONObject item) {
		return "https://twitter.com/utvstars/status/" + item.optString("TweetId");
	}

	/**
	 * An item in the shape of the Just In feed and the searches: for tweets ThumbImage is the
	 * tweet id, for pictures URL is the picture, for videos ThumbImage is the thumbnail and URL
	 * the stream, for movies ThumbImage is the poster.
	 */
	static JSONObject justInRow(JSONObject item) throws JSONException {
		String type = item.getString("Type");
		String thumb, url;
		if (type.equals("Tweet")) {
			thumb = item.getString("TweetId");
			url = tweetUrl(item);
		} else if (type.equals("TweetPic")) {
			thumb = url = picture(item, "Picture");
		} else if (type.equals("Video")) {
			thumb = picture(item, "Thumb");
			url = stream(item);
		} else {
			thumb = picture(item, "Poster");
			url = movieUrl(item);
		}
		return new JSONObject().put("Id", item.getInt("Id")).put("Type", type)
				.put("Title", item.getString("Title")).put("Description", item.getString("Description"))
				.put("DateTime", item.getString("DateTime")).put("ThumbImage", thumb).put("URL", url);
	}

	/** A movie as the movie lists read it. */
	static JSONObject movieRow(JSONObject item) throws JSONException {
		return new JSONObject().put("banner", picture(item, "Poster")).put("Cost", item.getString("Cost"))
				.put("Description", item.getString("Description")).put("Duration", item.getInt("Duration"))
				.put("Guid", String.valueOf(item.getInt("Id"))).put("Id", item.getInt("Id")).put("isRate", 0)
				.put("Title", item.getString("Title")).put("ItunesProduct", "")
				.put("MovieCategory", item.getString("Category")).put("Rate", item.getDouble("Rate"))
				.put("ReleaseDate", item.getString("ReleaseDate")).put("ThumbImage", picture(item, "Poster"))
				.put("Url", movieUrl(item));
	}

	/** A clip's progressive download address, in the form MovieClipsActivity rewrites to RTSP. */
	static String clipUrl(JSONObject clip) {
		return "http://cds1.yospace.com/access/selector/u/1/1/" + clip.optInt("Id") + "?f=" + clip.optInt("Id")
				+ "&ar=true&d=so&q=400";
	}

	/** A movie's own page. */
	static String movieUrl(JSONObject item) {
		return "http://media.example/movies/" + item.optInt("Id") + ".mp4";
	}

	// ----- HTTP -----

	static Map<String, String> query(String rawQuery) {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery == null) {
			return q;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.put(key, URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				q.put(key, value);
			}
		}
		return q;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
