/*
 * Builds the value of an Ocutag Authorization header in two steps. The Builder collects the verb,
 * URI, Date header and four keys, and optionally Content-MD5 and Content-Type; build() copies them
 * into a scheme whose fields cannot be reassigned. getAuthorizedHeader then takes the path and
 * query from the URI, lays the parts out one per line, signs that text and prefixes the
 * identifiers. Nothing is checked until getAuthorizedHeader runs, so a bad URI or a short key
 * array only fails there.
 */
package com.talrebex.ocutaghelper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * Internal Class.
 * </p>
 * <p>
 * Signs an Ocutag request: the Authorization header carries the developer and application
 * identifiers and an HMAC-SHA256, keyed with both shared secrets, of the request's verb, path,
 * date, Content-MD5 and Content-Type, so that a request changed on the way no longer matches.
 * </p>
 */
public class OcutagAuthScheme {

	private static final String SCHEME = "OCUTAG";
	private static final String ALGORITHM = "HmacSHA256";

	private final String Verb;
	private final String URI;
	private final String Date;
	/**
	 * Uses the same order as the Builder's UKeys: identifiers at indexes 0 and 2, secrets at 1 and
	 * 3. An array with fewer than four entries throws ArrayIndexOutOfBoundsException only when the
	 * header is built.
	 */
	private final String[] Keys;
	private final String ContentMD5;
	private final String ContentType;

	/**
	 * Builder class for the Ocutag authorization scheme
	 */
	public static class Builder {
		private final String Verb;
		private final String URI;
		private final String Date;
		private final String[] Keys;
		/**
		 * Stays null if the setter is never called, and a null header is signed as an empty line,
		 * not as the text "null".
		 */
		private String ContentMD5 = null;
		private String ContentType = null;

		/**
		 * @param UVerb
		 *            HTTP verb of the request
		 * @param UURI
		 *            complete resource URI
		 * @param UDate
		 *            value of the request's Date header
		 * @param UKeys
		 *            developer identifier, developer shared secret, application identifier and
		 *            application shared secret
		 */
		public Builder(String UVerb, String UURI, String UDate, String[] UKeys) {
			Verb = UVerb;
			URI = UURI;
			Date = UDate;
			Keys = UKeys;
		}

		public Builder setContentMD5(String UserContentMD5) {
			ContentMD5 = UserContentMD5;
			return this;
		}

		public Builder setContentType(String UserContentType) {
			ContentType = UserContentType;
			return this;
		}

		public OcutagAuthScheme build() {
			return new OcutagAuthScheme(this);
		}
	}

	/**
	 * Only the reference to the Keys array is copied. Changing that array after build() therefore
	 * changes the signature produced later.
	 */
	private OcutagAuthScheme(Builder builder) {
		Verb = builder.Verb;
		URI = builder.URI;
		Date = builder.Date;
		Keys = builder.Keys;
		ContentMD5 = builder.ContentMD5;
		ContentType = builder.ContentType;
	}

	/**
	 * The line that is signed: verb, path with query, date, Content-MD5 and Content-Type, one a
	 * line, an absent header as an empty line.
	 */
	private static String getStringToSign(String verb, String pathAndQuery, String date,
			String contentMD5, String contentType) {
		return verb + "\n" + pathAndQuery + "\n" + date + "\n"
				+ (contentMD5 == null ? "" : contentMD5) + "\n"
				+ (contentType == null ? "" : contentType);
	}

	/**
	 * @return "OCUTAG DevID:AppID:Signature", the signature in Base64
	 */
	public String getAuthorizedHeader() throws InvalidKeyException,
			NoSuchAlgorithmException, UnsupportedEncodingException {
		String pathAndQuery;
		try {
			// getFile returns the path and query without the host or any fragment, for example
			// "/p?q=1". A URL with no path gives the empty string.
			pathAndQuery = new URL(URI).getFile();
		} catch (MalformedURLException e) {
			// A malformed URI surfaces as an unchecked IllegalArgumentException, not as one of the
			// checked exceptions this method declares.
			throw new IllegalArgumentException("Invalid Input HTTP URL " + URI);
		}
		Mac mac = Mac.getInstance(ALGORITHM);
		// The key is the two secrets joined, developer secret first; swapping them gives a
		// different signature.
		mac.init(new SecretKeySpec((Keys[1] + Keys[3]).getBytes("UTF-8"), ALGORITHM));
		byte[] signature = mac.doFinal(getStringToSign(Verb, pathAndQuery, Date, ContentMD5,
				ContentType).getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 text on one line, because a line break would split the header
		// value.
		return SCHEME + " " + Keys[0] + ":" + Keys[2] + ":"
				+ Base64.encodeToString(signature, Base64.NO_WRAP);
	}
}
