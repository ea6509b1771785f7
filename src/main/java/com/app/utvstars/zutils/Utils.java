/*
 * Holds state shared across the app's screens, plus two text helpers. Setting the image-search or
 * refresh flag writes the same value into all four search activities at once. The two formatters
 * turn a string into request-safe or display form, and return the input unchanged when they
 * cannot.
 */
package com.app.utvstars.zutils;

import com.app.utvstars.AllJustinSearchActivity;
import com.app.utvstars.SpottedJustinSearchActivity;
import com.app.utvstars.movies.MovieSearchActivity;
import com.app.utvstars.videos.VideosSearchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * State and helpers the screens share: the current search string, the image size the splash
 * screen works out, the search screens' flags and the text formats of requests and rows.
 */
public class Utils {

	/**
	 * The search string of the last search, as the search screens send it.
	 */
	public static String AppendUrl;

	public static int REQUIRED_SIZE;

	/**
	 * The contest a search result carries: its type, the token to mail, the ticket and where to
	 * mail it.
	 */
	public static class Contest {
		/**
		 * All fields are public and start as null or false, because the no-argument constructor
		 * sets nothing; callers fill them in directly.
		 */
		public String Type, Token, WinTicket, Email;
		public boolean isShown;

		public Contest() {
		}
	}

	public static void enableImageSearchFlag() {
		setImageSearchFlag(true);
	}

	public static void disableImageSearchFlag() {
		setImageSearchFlag(false);
	}

	/**
	 * Both enable and disable go through this single method, so the four screens always get the
	 * same value. A new search screen has to be added here and in enableRefreshContentFlag to stay
	 * in step.
	 */
	private static void setImageSearchFlag(boolean isImageSearch) {
		AllJustinSearchActivity.isImageSearch = isImageSearch;
		SpottedJustinSearchActivity.isImageSearch = isImageSearch;
		VideosSearchActivity.isImageSearch = isImageSearch;
		MovieSearchActivity.isImageSearch = isImageSearch;
	}

	/**
	 * Sets the flag to true on all four screens; this class offers no way to set it back to false.
	 */
	public static void enableRefreshContentFlag() {
		AllJustinSearchActivity.isContentRefreshable = true;
		SpottedJustinSearchActivity.isContentRefreshable = true;
		VideosSearchActivity.isContentRefreshable = true;
		MovieSearchActivity.isContentRefreshable = true;
	}

	/**
	 * Percent-encodes as JavaScript's encodeURIComponent does: letters, digits and - _ . ! ~ * ' (
	 * ) stay, everything else becomes its UTF-8 bytes in %XX form.
	 */
	public static String encodeURIComponent(String s) {
		try {
			// URLEncoder produces form encoding, so the replacements adjust its output. For
			// example, "a b!" first becomes "a+b%21" and ends as "a%20b!". A plus sign in the
			// input was already escaped to %2B, so the "+" replacement only changes spaces.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
					.replace("%27", "'").replace("%28", "(").replace("%29", ")")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so in practice this fallback to the raw
			// input is not reached.
			return s;
		}
	}

	/**
	 * Turns the backend's "yyyy-MM-dd HH:mm:ss" into the date and time the rows show, for example
	 * "2013-05-20 14:30:00" into "20 May 2013, 02:30 PM". A value it can't read comes back
	 * unchanged.
	 */
	public static String changeDataFormat(String dateTime) {
		try {
			// Both formats are built on every call, so this static method shares no
			// SimpleDateFormat, which is not thread-safe. Locale.US keeps month names and AM/PM in
			// English whatever the device language.
			return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime));
		} catch (ParseException e) {
			return dateTime;
		} catch (NullPointerException e) {
			// parse(null) throws NullPointerException, so a null input comes back as null.
			return dateTime;
		}
	}
}
