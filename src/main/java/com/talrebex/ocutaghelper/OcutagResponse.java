/*
 * Holds one server reply: the status code, a header map and the body text. putdata fills it, and
 * the getters read it back.
 */
package com.talrebex.ocutaghelper;

import java.util.HashMap;

/** Response Object that contains header and contents
 * 
 *
 */
public class OcutagResponse{

	public int StatusCode = 0;
	public HashMap<String,String> Headers = null;
	public String Content = null;
	
	public OcutagResponse putdata(int responsecode, String Entity, HashMap<String,String> contentHdr) {
		StatusCode = responsecode;
		// The given map is copied into a new map, so the caller's later changes don't reach this
		// object; getHeaders likewise returns a fresh copy.
		Headers = new HashMap<String,String>();
		Headers.putAll(contentHdr);
		Content = Entity;
		return this;
	}
	
	public int getStatusCode() {
		return StatusCode;
	}
	
	public HashMap<String,String> getHeaders() {
		  HashMap<String,String> rContentData = new HashMap<String,String>();
		  rContentData.putAll(Headers);
		  return rContentData;
	}

	public String getEntity() {
		return Content;
	}
}
