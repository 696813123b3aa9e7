/*
 * Performs blocking HTTP GET requests with the Apache HttpClient, creating a new DefaultHttpClient
 * for each call. fetchText joins a path to the server base, adds a query built from a map and
 * returns the body decoded as UTF-8. fetchBytes takes an absolute URL and returns the raw bytes.
 * Both return null on connection errors, a non-200 status or read failures.
 */
package com.meldavan.ocalendar.net;

import com.meldavan.ocalendar.log.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpSender {
	
	/**
	 * The day server's base address, with its trailing "/": the system property ocalendar.server,
	 * else the public server.
	 */
	private static String server() {
		return System.getProperty("ocalendar.server", "http://days.pravoslavie.ru/");
	}

	/**
	 * Returns "" for a null or empty map. Otherwise it returns "?" followed by key=value pairs
	 * joined by "&", so {y=2015} gives "?y=2015". Pairs follow HashMap iteration order, and values
	 * are appended as given, without encoding.
	 */
	private String buildQuery(HashMap<String, String> params) {
		String str = "";
		if (params != null && params.size() > 0) {
			StringBuilder buff = new StringBuilder();
			buff.append("?");
			for (String key: params.keySet()) {
				String val = params.get(key);
				// A length of 1 means only "?" is written so far, so the first pair gets no "&".
				if (buff.length() > 1) buff.append("&");
				buff.append(key);
				buff.append("=");
				buff.append(val);
			}
			Log.verbose("HttpSender", "params str = " + buff.toString());
			str = buff.toString();
		}
		return str;
	}
	
	/**
	 * Decodes the body as UTF-8 in chunks of 65536 chars until read returns -1; it returns null
	 * when the content cannot be read.
	 */
	public static String entityToString(HttpEntity ent) {
        try {
        	char[] buffer = new char[65536];
            StringBuilder out = new StringBuilder();
            Reader in = new InputStreamReader(ent.getContent(), "UTF-8");
            int read;
            do {
              read = in.read(buffer, 0, buffer.length);
              if (read>0) {
                out.append(buffer, 0, read);
              }
            } while (read>=0);
            
            Log.warning("HttpSender", "convertEntity ok --->" + out.length() + "->" + out.toString());
            return out.toString();
        } catch (UnsupportedEncodingException e) {
			Log.error("HttpSender", "error", e);
		} catch (IllegalStateException e) {
			Log.error("HttpSender", "error", e);
		} catch (IOException e) {
			Log.error("HttpSender", "error", e);
		}
        return null;
    }
	
	/**
	 * The address is server() + url + query, so url must be relative with no leading "/". A failed
	 * execute returns null at once, as does any status other than 200.
	 */
	public String fetchText(String url, HashMap<String, String> params) {
		String result = null;
		try {
			Log.debug("HttpSender", "GET URL = " + server() + url + buildQuery(params));
			HttpGet get = new HttpGet(server() + url + buildQuery(params));
			DefaultHttpClient cl = new DefaultHttpClient();
			HttpResponse resp = null;
			try {
				Log.debug("HttpSender", "before exec, url= " + server() + url + buildQuery(params));
				resp = cl.execute(get);
				Log.debug("HttpSender", "after exec");
			} catch (SocketException ex) {
				Log.error("HttpSender", "error SocketException", ex);
				return null;
			} catch (Exception e) {
				Log.error("HttpSender", "error Exception " + e.getMessage(), e);
				return null;
			}
			
			Log.debug("HttpSender", "result code = " + resp.getStatusLine().getStatusCode());
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return result;
			}
			HttpEntity entResp = resp.getEntity();
			if (entResp != null) {
				result = entityToString(entResp);
			}
		} catch (Exception e) {
			Log.error("HttpSender", "error", e);
		}
		return result;
	}

	/**
	 * Takes an absolute URL that is not joined to server(). It returns null for a null or empty
	 * URL, a failed execute or a non-200 status. A failed body read also leaves null.
	 */
	public byte[] fetchBytes(String photoUrl) {
		byte[] arr = null;
		if (photoUrl != null && !photoUrl.equals("")) {
			HttpGet get = new HttpGet(photoUrl);
			DefaultHttpClient cl = new DefaultHttpClient();
			HttpResponse resp = null;
			try {
				Log.verbose("HttpSender", "getImage before exec");
				resp = cl.execute(get);
				Log.verbose("HttpSender", "getImage after exec, result = " + resp.getStatusLine().getStatusCode() + ", url=" + photoUrl);
			} catch (SocketException ex) {
				Log.error("HttpSender", "error SocketException", ex);
				return null;
			} catch (ClientProtocolException e) {
				Log.error("HttpSender", "error ClientProtocolException", e);
				return null;
			} catch (IOException e) {
				Log.error("HttpSender", "errorIOException", e);
				return null;
			}
			
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			} else {
				Log.debug("HttpSender", "downloaded ok");
				HttpEntity entResp = resp.getEntity();
				if (entResp != null) {
					Log.debug("HttpSender", "downloaded, byte array != null");
					try {
						arr = EntityUtils.toByteArray(entResp);
					} catch (Exception e) {
						Log.error("HttpSender", "error", e);
					}
					Log.debug("HttpSender", "downloaded toByteArray finished, arr = " + arr);
				}
			}
		}
		return arr;
	}

}
