/*
 * Builds and opens one signed HTTP request. A Builder collects the verb, URI, date, host, optional
 * content headers and four key strings; the constructor checks them and copies them into this
 * object. RequestSend then opens an HttpURLConnection with Date, Host, Authorization and any
 * content headers set, writing a body when one is given. The Authorization value comes from
 * OcutagAuthScheme, which is fed the same verb, URI, date, keys, MD5 and type that are sent. The
 * caller gets the connection back and reads the reply from it, for example through the static
 * getContentString.
 */
package com.talrebex.ocutaghelper;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
* <p>
* Internal Class.
* </p>
* <p>
* This class is responsible for connecting to an http Server.
* </p>
*/
public class HttpConnection {

	/**
	 * Tag shared by every verbose log line in this class, including those from the static
	 * getContentString.
	 */
	private static final String TAG = "HttpRASConnection";
	private String HTTPVerb = null;
	private String URI = null;
	private String Date = null;
	private String Host = null;
	private String ContentLength = null;
	private String ContentMD5 = null;
	private String ContentType = null;
	/**
	 * Four slots in the order developer ID, developer secret, application ID, application secret,
	 * matching setKeys; the whole array is passed as-is to the auth scheme builder.
	 */
	private String[] Keys = new String[]{"","","",""};

	/**
	 * Builder class for Http Connection Class
	 * 
	 */
	public static class Builder {
		// Required parameters

		private String Verb = null;
		private String URI = null;
		/**
		 * Starts as four empty strings, so a build without setKeys passes the constructor's null
		 * check but then fails its length check, because 0 is neither 40 nor 62.
		 */
		private String[] Keys = new String[]{"","","",""};

		// Optional parameters - initialized to default values

		private String Date = null;
		/**
		 * Even though they are set separately from the constructor, Date and Host are required:
		 * the HttpConnection constructor throws NullPointerException if either one is still null.
		 */
		private String UHost = null;
		/**
		 * Content length, MD5 and type may stay null; in that case the matching request header is
		 * simply left out.
		 */
		private String ContentLength = null;
		private String ContentMD5 = null;
		private String ContentType = null;

		/**
		 * Initializing values for HTTP REST method and URI
		 * 
		 * @param UVerb
		 *            is one of HTTP verbs(POST,GET,PUT,DELETE)
		 * @param UURI
		 *            is complete resource URI
		 */
		public Builder(String UVerb, String UURI) {
			// Stored without any checks; all validation is deferred to the HttpConnection
			// constructor at build time.
			Verb = UVerb;
			URI = UURI;
		}

		/**
		 * initializing value for HTTP Date Header
		 * 
		 * @param UDate
		 */
		public Builder setDate(String UDate) {
			Date = UDate;
			return this;
		}

		/**
		 * initializing value for HTTP Host Header
		 * 
		 * @param UserHost
		 */
		public Builder setHost(String UserHost) {
			UHost = UserHost;
			return this;
		}

		/**
		 * @param DevID
		 *            Developer Identifier in Hex string format
		 * @param DevSharedSecret
		 *            Developer shared secret in BASE64 string format
		 * @param AppID
		 *            Application Identifier in Hex string format
		 * @param AppSharedSecret
		 *            Application shared secret in BASE64 string format
		 */
		public Builder setKeys(String DevID, String DevSharedSecret,
				String AppID, String AppSharedSecret) {
			// Indices 0 and 2 hold the identifiers and indices 1 and 3 the secrets; the
			// constructor's length checks rely on this order.
			Keys[0] = DevID;
			Keys[1] = DevSharedSecret;
			Keys[2] = AppID;
			Keys[3] = AppSharedSecret;
			return this;
		}

		/**
		 * initializing value for HTTP Content Length Header
		 * 
		 * @param UserContentLength
		 */
		public Builder setContentLength(String UserContentLength) {
			ContentLength = UserContentLength;
			return this;
		}

		/**
		 * initializing value for HTTP Content MD5 Header
		 * 
		 * @param UserContentMD5
		 */
		public Builder setContentMD5(String UserContentMD5) {
			ContentMD5 = UserContentMD5;
			return this;
		}

		/**
		 * initializing value for HTTP Content Type Header
		 * 
		 * @param UserContentType
		 */
		public Builder setContentType(String UserContentType) {
			ContentType = UserContentType;
			return this;
		}

		/**
		 * Validation runs in the constructor, so a bad builder fails here with
		 * IllegalArgumentException or NullPointerException; the URI string is parsed into a URL
		 * only when a request is sent.
		 */
		public HttpConnection build() throws MalformedURLException {
			return new HttpConnection(this);
		}
	}
	
	/**
	 * Constructor for HTTP Connection Class
	 * @param builder
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 */

	public HttpConnection(HttpConnection.Builder builder)
			throws IllegalArgumentException, NullPointerException {

		Log.v(TAG, "Initializing Http Parameters");

		// The verb must be exactly POST, GET, PUT or DELETE, compared case-sensitively, so "get"
		// is rejected; a null verb also fails here because equals is called on the literals.
		HTTPVerb = builder.Verb;
		if (!"POST".equals(HTTPVerb) && !"GET".equals(HTTPVerb) && !"PUT".equals(HTTPVerb)
				&& !"DELETE".equals(HTTPVerb)) {
			throw new IllegalArgumentException("Invalid Input HTTP Verb");
		}
		// Only null is rejected; a malformed URI string is not caught until new URL in
		// HttpRequestCreate.
		URI = builder.URI;
		if (URI == null) {
			throw new NullPointerException(
					"Invalid Input HTTP URL Cannot be null");
		}
		Date = builder.Date;
		if (Date == null) {
			throw new NullPointerException("Invalid Input Date Cannot be null");
		}
		Host = builder.UHost;
		if (Host == null) {
			throw new NullPointerException("Invalid Input Host Cannot be null");
		}
		ContentLength = builder.ContentLength;
		ContentMD5 = builder.ContentMD5;
		ContentType = builder.ContentType;
		// The keys are copied into this object's own array, so later setKeys calls on the same
		// builder don't change a connection that has already been built.
		System.arraycopy(builder.Keys, 0, Keys, 0, builder.Keys.length);
		if ((builder.Keys[0] == null) || (builder.Keys[1] == null)
				|| (builder.Keys[2] == null) || builder.Keys[3] == null) {
			throw new NullPointerException("Keys cannot be null!!");
		}
		// The null check comes first so that length() can't throw. Both identifiers must then be
		// exactly 40 characters and both secrets exactly 62, or else IllegalArgumentException is
		// thrown.
		if ((builder.Keys[0].length() != 40) || (builder.Keys[2].length() != 40)
				|| (builder.Keys[1].length() != 62)
				|| (builder.Keys[3].length() != 62)) {
			throw new IllegalArgumentException(
					"Key Lengths are not as per OpenRVS Specifications - The input to this API should be in hex string format");
		}

		Log.v(TAG, "Initializing Completed Successfully");
	}

	/***
	 * API to create a Http connection , and send with a request with content
	 * 
	 * @param PostContent
	 *            input content to be send in HTTP request
	 * @return HttpURLConnection handle for this Http Request
	 */
	public HttpURLConnection RequestSend(byte[] PostContent)
			throws IOException, MalformedURLException, ProtocolException,
			InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, IllegalStateException,
			NullPointerException, IllegalArgumentException {
		Log.v(TAG, "Establishing Http Connection");
		// If input parameter is null
		if (PostContent == null) {
			// Null is rejected rather than sent as an empty body; a zero-length array passes and
			// opens an output stream with nothing written to it.
			throw new NullPointerException(
					"Content cannot be null for this API."
							+ "If you want to send null as content please use the "
							+ "polymorphed API without Content.");
		}

		// Passing true enables output on the connection, which getOutputStream on the next line
		// needs.
		HttpURLConnection Connection = HttpRequestCreate(true);

		// write data
		DataOutputStream dos = new DataOutputStream(Connection.getOutputStream());
		// The body is written before the handle is returned; the caller reads the status and
		// response from the same connection.
		dos.write(PostContent);

		Log.v(TAG, "Http Connection Established");
		// return handle of Http handle
		return Connection;

	}

	 /***
	  * API to create a Http connection , and send with a request without content
	  * @return HttpURLConnection handle for this Http Request
	  * @throws IOException, MalformedURLException, ProtocolException, InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalStateException, NullPointerException, IllegalArgumentException
	  */
	public HttpURLConnection RequestSend() throws IOException,
			MalformedURLException, ProtocolException, InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException,
			IllegalStateException, NullPointerException,
			IllegalArgumentException {
		// Follows the same path as the body version but without enabling output, so only headers
		// go out; any Content-Length, MD5 or type set on the builder are still sent.
		Log.v(TAG, "Establishing Http Connection");
		// Create Http request
		HttpURLConnection Connection = HttpRequestCreate(false);
		// return handle of Http request
		return Connection;
	}
	
	/**
	* get Server Entity as String, read as UTF-8; the stream is closed once read
	* @return Entity String value or null
	*/
	public static String getContentString(HttpURLConnection Connection)
			throws IOException {

		Log.v(TAG, "Getting Entity of server response");

		String Entity;
		// getInputStream waits for the response; HttpURLConnection throws IOException here for
		// error statuses, and ResponeGenerator catches it.
		InputStream inputStream = Connection.getInputStream();
		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		StringBuffer buf = new StringBuffer();
		int c;

		// Decodes UTF-8 one char at a time until read returns -1 at end of stream; closing the
		// reader also closes the underlying input stream.
		while ((c = reader.read()) != -1) {
			buf.append((char) c);
		}
		reader.close();

		try {
			Entity = buf.toString();
			Log.v(TAG, "Got Entity of server response successfully");
		} catch (NullPointerException e) {
			Entity = null;
			Log.v(TAG, "Entity Value is null");
		}

		return Entity;

	}



	/***
	 * API to create a Http connection , and send with a request with content
	 * and without content
	 * @param withEntity - whether request should contain Entity in it or not
	 * @return HttpURLConnection handle for this Http Request
	 * @throws IOException , MalformedURLException, ProtocolException, InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalStateException, NullPointerException, IllegalArgumentException 
	 */
	private HttpURLConnection HttpRequestCreate(boolean withEntity) throws IOException, MalformedURLException, ProtocolException, InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalStateException, NullPointerException, IllegalArgumentException{
		Log.v(TAG, "Creating Http Request");
	    
      // The header is computed from the same verb, URI, date, keys, MD5 and type that are placed
      // on the request, so the signed values and the sent values always match.
      OcutagAuthScheme authScheme = new OcutagAuthScheme.Builder(HTTPVerb, URI, Date, Keys)
								                .setContentMD5(ContentMD5)
								                .setContentType(ContentType).build();
		
		String Authhdr = authScheme.getAuthorizedHeader();
		if( Authhdr == null ){
			throw new NullPointerException("Authorization header cannot be null."+
                                                          "Please check whether authorization header is properly generated or not.");
		}

		// The stored URI is parsed here and throws MalformedURLException if it is bad;
		// openConnection does not contact the server yet.
		URL url = new URL(URI);
		HttpURLConnection ConnectionHandle = (HttpURLConnection) url
				.openConnection();

		ConnectionHandle.setDoInput(true);
		// Output is turned on only for requests that carry a body.
		if( withEntity == true){
			ConnectionHandle.setDoOutput(true);
		}
		// Request properties must be set before the connection actually connects, which happens
		// later at getOutputStream in RequestSend or when the caller asks for the response.
		ConnectionHandle.setRequestMethod(HTTPVerb);
		ConnectionHandle.setRequestProperty("Date", Date);
		ConnectionHandle.setRequestProperty("Host", Host);
		ConnectionHandle.setRequestProperty("Authorization", Authhdr);
		// Each optional header is sent only when it is non-null; for example, a GET built without
		// content settings carries just Date, Host and Authorization.
		if (ContentLength != null) {
			ConnectionHandle.setRequestProperty("Content-Length",
					ContentLength);
		}
		if (ContentMD5 != null) {
			ConnectionHandle.setRequestProperty("Content-MD5", ContentMD5);
		}
		if (ContentType != null) {
			ConnectionHandle.setRequestProperty("Content-Type", ContentType);
		}
		Log.v(TAG, "Created HTTP Request successfully");

		return ConnectionHandle;
	}

}
