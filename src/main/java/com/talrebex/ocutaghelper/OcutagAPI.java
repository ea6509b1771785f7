/*
 * Offers three server calls: list the collections, match a JPEG-compressed Bitmap against a
 * collection, and match a label byte array against a store. Host and the four credentials must be
 * set first through the setters. Each call then builds an HttpConnection with the current time as
 * Date, sends it, and turns the reply into an OcutagResponse through ResponeGenerator. Calls that
 * carry a body also set Content-Length, a Base64 MD5 of the body and a content type. Any setter
 * left unset stays null, and HttpConnection rejects the request when it is built.
 */
package com.talrebex.ocutaghelper;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.impl.cookie.DateUtils;

/**
* Class for Ocutag operations on http client
*/
public class OcutagAPI {


  // Http Openrvs REST HTTP header 
	public String Host = null;
	// developer identifier
	private String DevIdentifier = null;
	// application identifier
	private String AppIdentifier = null;
	// developer shared secret
	private String DevSharedSecret = null;
	// application shared secret
	private String AppSharedSecret = null;
	

    /**
    * setHost sets the HTTP host value
    * @param UserHost HTTP host value
    * @return void 
    */
	public void setHost(String UserHost) {
		// The value is assigned before the check, so a null argument still overwrites the stored
		// host before the exception is thrown; the four key setters behave the same way.
		Host = UserHost;
		if (Host == null) {
			throw new NullPointerException("Invalid Input keys Cannot be null");
		}
	}

	/**
	 * setDevIdentifier sets the Developer Identifier
	 * 
	 * @param DevID
	 *            - Developer identifier in hex string format (without '0x')
	 * @return void
	 */
	public void setDevIdentifier(String DevID) {
		// Only null is checked here; HttpConnection later enforces the lengths when a request is
		// built, requiring 40 characters for identifiers and 62 for secrets.
		DevIdentifier = DevID;
		if (DevIdentifier == null) {
			throw new NullPointerException("Invalid Input keys Cannot be null");
		}
	}

	/**
	 * setAppIdentifier sets the Application Identifier
	 * 
	 * @param AppID
	 *            - Application identifier in hex string format  (without '0x')
	 * @return void
	 */
	public void setAppIdentifier(String AppID) {
		AppIdentifier = AppID;
		if (AppIdentifier == null) {
			throw new NullPointerException("Invalid Input keys Cannot be null");
		}
	}

	/**
	 * setDevSharedSecret sets the Developer SharedSecret
	 * 
	 * @param DevsharedSec
	 *            - Developer Shared Secret in base64 encoded string format
	 * @return void
	 */
	public void setDevSharedSecret(String DevsharedSec) {
		DevSharedSecret = DevsharedSec;
		if (DevSharedSecret == null) {
			throw new NullPointerException("Invalid Input keys Cannot be null");
		}
	}
	/**
	 * setAppSharedSecret sets the Application SharedSecret
	 * 
	 * @param AppsharedSec
	 *            - Application Shared Secret in base64 encoded string format
	 * @return void
	 */
	public void setAppSharedSecret(String AppsharedSec) {
		AppSharedSecret = AppsharedSec;
		if (AppSharedSecret == null) {
			throw new NullPointerException("Invalid Input keys Cannot be null");
		}
	}
	 /** 
	  * get all collection names present on Ocutag server for this application
	  * @return OcutagResponse returns value and contains response headers and entity(in case of JSON error in Entity) 
	  * @throws IOException, MalformedURLException,  ProtocolException,  InvalidKeyException,  UnsupportedEncodingException,  NoSuchAlgorithmException,  IllegalStateException, NullPointerException, IllegalArgumentException
	  */
	public OcutagResponse getCollections() throws IOException,
    MalformedURLException, ProtocolException, InvalidKeyException,
    UnsupportedEncodingException, NoSuchAlgorithmException,
    IllegalStateException, NullPointerException, IllegalArgumentException {

		// create Http Request
		HttpConnection httpConnection = new HttpConnection.Builder("GET",
				"http://" + Host + "/v1/collections").setDate(getDate()).setHost(Host)
				.setKeys(DevIdentifier, DevSharedSecret, AppIdentifier, AppSharedSecret)
				.build();
		// send request
		HttpURLConnection URLConnection = httpConnection.RequestSend();
	
		// The freshly created object is replaced by the one ResponeGenerator returns, which holds
		// the status, the headers and the body, or a null body if reading it failed.
		OcutagResponse ResDataObj = new OcutagResponse(); 	 
		ResDataObj = ResponeGenerator(URLConnection);	

		return ResDataObj; 

	}

	 /** 
	  * send an image as input
	  * @param CollectionName collection name 
	  * @param UserImage image content to be send
	  * @return OcutagResponse returns value and contains response headers and entity(in case of JSON error in Entity) 
	  * @throws IOException, MalformedURLException,  ProtocolException,  InvalidKeyException,  UnsupportedEncodingException,  NoSuchAlgorithmException,  IllegalStateException, NullPointerException, IllegalArgumentException 
	  */
	public OcutagResponse sendImageForMatch(String CollectionName,
			android.graphics.Bitmap UserImage) throws IOException,
			MalformedURLException, ProtocolException, InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException,
			IllegalStateException, NullPointerException,
			IllegalArgumentException {

		// get image data in bytearray
		byte[] UserContent = getByteArray(UserImage);
		// image content should not be null
		if( UserContent == null)
		{
		  // A null Bitmap already fails inside getByteArray when compress is called on it, before
		  // this check is reached.
		  throw new NullPointerException("Image content cannot be null");
		}
		// collection name cannot be null
		if( CollectionName == null)
		{
		  // Both checks run before any request is built, so nothing is sent when the input is
		  // invalid.
		  throw new NullPointerException("Collection name cannot be null");  
		}
		// create Http Request
		HttpConnection httpConnection = new HttpConnection.Builder("POST",
				"http://" + Host + "/v1/collections/" + URLEncoder.encode(CollectionName, "UTF-8").replace("+", "%20") + "?match")
				.setDate(getDate()).setHost(Host)
				.setKeys(DevIdentifier, DevSharedSecret, AppIdentifier, AppSharedSecret)
				.setContentLength(Integer.toString(UserContent.length))
				.setContentMD5(getContentMD5Header(UserContent))
				.setContentType("image/jpeg").build();
		// send request
		HttpURLConnection URLConnection = httpConnection.RequestSend(UserContent);
		
		// The request above encodes the name for the path: URLEncoder turns "my photos" into
		// "my+photos", and replacing + gives "my%20photos", so the URI ends in
		// /v1/collections/my%20photos?match; Content-Length is the JPEG byte count written as
		// decimal text, such as "2048".
		OcutagResponse ResDataObj = new OcutagResponse(); 	 
		ResDataObj = ResponeGenerator(URLConnection);	

		return ResDataObj;

	}

  	 /** 
  	  * get Metadata related to this un-labelled input
  	  * @param StoreName store name 
  	  * @param Label label content to be send
  	  * @return OcutagResponse returns value and contains response headers and entity(in case of JSON error in Entity) 
  	  * @throws IOException, MalformedURLException,  ProtocolException,  InvalidKeyException,  UnsupportedEncodingException,  NoSuchAlgorithmException,  IllegalStateException, NullPointerException, IllegalArgumentException 
  	  */
	public OcutagResponse retriveMetaData(String StoreName, byte[] Label)
			throws IOException, MalformedURLException, ProtocolException,
			InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, IllegalStateException,
			NullPointerException, IllegalArgumentException {

		// Label cannot be null
		if (Label == null) {
			// Label is checked before StoreName, so when both are null the Label message is the
			// one reported.
			throw new NullPointerException("Label String content cannot be null");
		}
		if (StoreName == null) {
			throw new NullPointerException("Store name cannot be null");  
		}
		// create Http Request
		HttpConnection httpConnection = new HttpConnection.Builder("POST",
				"http://" + Host + "/v1/stores/" + URLEncoder.encode(StoreName, "UTF-8").replace("+", "%20") + "?match")
				.setDate(getDate()).setHost(Host)
				.setKeys(DevIdentifier, DevSharedSecret, AppIdentifier, AppSharedSecret)
				.setContentLength(Integer.toString(Label.length))
				.setContentMD5(getContentMD5Header(Label))
				.setContentType("text/plain").build();
		// send request
		HttpURLConnection URLConnection = httpConnection
				.RequestSend(Label);
		
		// Same flow as sendImageForMatch, except that the raw Label bytes are sent as text/plain
		// to /v1/stores/<encoded name>?match.
		OcutagResponse ResDataObj = new OcutagResponse(); 	 
		ResDataObj = ResponeGenerator(URLConnection);	

		return ResDataObj;
	}

	/***
	 * @param UserImage - image data
	 * @return byte[] 
	 * @throws NullPointerException
	 */
	private byte[] getByteArray(Bitmap UserImage) throws NullPointerException
	{
		// Quality 100 is the highest JPEG setting; the whole compressed image is held in memory,
		// and its byte length becomes the Content-Length.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		UserImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
		byte[] array =  os.toByteArray();
		return array;
	}
	 /***
	  * calculates MD5 Digest for the given data
	  * @param Data - input data
	  * @return Base64 encoded Digest in String format
	  * @throws IllegalArgumentException , NoSuchAlgorithmException
	  * @see HttpConnection.Builder
	  */
	private String getContentMD5Header(byte[] Data) throws IllegalArgumentException, NoSuchAlgorithmException {
       // An empty array is accepted and still produces a 16-byte MD5 digest, which Base64 turns
       // into 24 characters; Base64.DEFAULT appends line breaks, so these are stripped to keep the
       // header on one line.
       if(Data == null){
		   throw new IllegalArgumentException("Invalid Input Content MD5 input cannot be null");
	    }
       // get message digester
       MessageDigest md = MessageDigest.getInstance("MD5");
       // get digest value for input data
       return Base64.encodeToString(md.digest(Data), Base64.DEFAULT).replaceAll("\\r|\\n", "");
	}
	
	/***
	 * returns date string in DateUtils.formatDate (RFC 2616) format
	 * @return String
	 **/
	private String getDate(){
		// formatDate renders the current time in GMT using the RFC 1123 pattern. If the trimmed
		// result's length differs from the pattern string's length, only that many leading
		// characters are kept. The string is built once per request and serves both as the Date
		// header and as an input to signing.
		String Date = DateUtils.formatDate(new java.util.Date());
		if( Date.trim().length() != DateUtils.PATTERN_RFC1123.length() ){
	    	 Date = Date.substring(0, DateUtils.PATTERN_RFC1123.length() );
	    }
		return Date;
	}		    
		  /**
		   * Generates response object that contains header and entity information.
		   * @param Connection - HttpUrlConnection Value 
		   * @return OcutagResponse
		   **/
	 private OcutagResponse ResponeGenerator(HttpURLConnection Connection) throws IOException{
		 
		  OcutagResponse Value = new OcutagResponse();
		  int responsecode = 0; 
		  String Entity = null;
		  HashMap<String,String> Headers = new HashMap<String,String>();
		  
		  // getResponseCode sends the request if it has not been sent yet and waits for the status
		  // line; this happens before the body is read.
		  responsecode = Connection.getResponseCode();
		  Map<String, List<String>> Map = Connection.getHeaderFields();
		  if( Map != null )
          {
           Set<Entry<String, List<String>>> set = Map.entrySet();
           Iterator<Entry<String, List<String>>> it = set.iterator(); 
           while (it.hasNext()) 
           {
            Entry<String, List<String>> entry = it.next();
            String key = entry.getKey();
            // HttpURLConnection reports the status line under a null key, which is skipped here,
            // so only named headers are copied.
            if( key != null ){
             List<String> value_list = entry.getValue();
             Iterator<String> list_it = value_list.iterator();
             while (list_it.hasNext()) 
             {
              String value = list_it.next();
              // A header with several values is written repeatedly under the same key, so only the
              // last value survives in the flat map.
              Headers.put(key, value);   
             }
            }
           }
          }
		  // A failure while reading the body, including the IOException raised for error statuses,
		  // is logged and leaves Entity null, so the caller still gets the status code and
		  // headers.
		  try 
		  {
		    Entity = HttpConnection.getContentString(Connection);
		  } 
		  catch (IOException e) 
		  {
			e.printStackTrace();
			Log.v("Ocutag API", "Exception has occured while reading Entity");
			Entity = null; 
		  }
		  
		  // putdata copies Headers into the response object and returns that same object.
		  return Value.putdata(responsecode, Entity, Headers);
	 }  
}
