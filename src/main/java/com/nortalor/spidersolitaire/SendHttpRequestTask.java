/*
 * Posts a JSON string to a URL as a gzip-compressed body on a background thread and hands the
 * response text to a Callback on the main thread. doInBackground unpacks an HttpRequestObject
 * (url, jsonParams, callback) and keeps the callback in a field. It then calls the static
 * sendHttpRequest, which catches and prints its own exceptions. onPostExecute passes the result to
 * that callback, while onCancelled passes null.
 */
package com.nortalor.spidersolitaire;

import android.os.AsyncTask;
import android.util.Log;

import com.nortalor.common.MyConstants;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.apache.http.conn.ConnectTimeoutException;

public class SendHttpRequestTask extends AsyncTask<HttpRequestObject, Void, String> {
	/**
	 * Set in doInBackground; it is still null if the task is cancelled before doInBackground runs,
	 * which is why onCancelled checks it.
	 */
	Callback callback=null;
	/**
	 * Returns the response lines joined without their line breaks, since readLine strips them; a
	 * body "{\n\"a\":1}" comes back as "{\"a\":1}". A caught failure leaves the text read so far,
	 * often "".
	 */
	public static String sendHttpRequest(String url, String data) throws IOException{
		
		String response = "";
		HttpURLConnection urlConnection = null;
		
		try {
			URL urlObj = new URL(url);
			urlConnection = (HttpURLConnection) urlObj.openConnection();
			// 7000 ms applies both to opening the connection and to each wait while reading.
			int timeout = 7000;
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			// Tells the server to gunzip the body; this must stay in step with the
			// GZIPOutputStream below.
			urlConnection.setRequestProperty("Content-Encoding", "gzip");
			OutputStream outputStream = urlConnection.getOutputStream();
			byte[] requestEntity = data.getBytes();
			// The request body is sent gzip-compressed
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(outputStream));
	        try {
	            gzipOutputStream.write(requestEntity);
	        } finally {
	            // Closing the gzip stream writes the gzip trailer and closes the connection's
	            // output stream; without it the server gets a truncated body.
	            gzipOutputStream.close();
	        }
			outputStream.flush();
			
			// getInputStream sends the request and waits for the reply; for an HTTP error status
			// it throws an IOException, which the catches below print.
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response += line;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			// Releases the connection whether or not the exchange succeeded.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return response;
	}
	
    @Override
    protected String doInBackground(HttpRequestObject... requestObject) {
    	// Only the first request object is used.
    	HttpRequestObject object = requestObject[0];
    	String url = object.url;
    	String params = object.jsonParams;
    	callback = object.callback;
    	String data = null;
        try {
            data = sendHttpRequest(url, params);
        } catch (Exception e) {
        	System.out.println("Exception on sendHttpRequest = "+e);
        } 
		Log.e(MyConstants.TAG, "Data recieved: " + data);
        return data;
    }

    @Override
    protected void onCancelled() {
    	System.out.println("Handler onCancelled called");
    	super.onCancelled();
    	if(callback!=null){
    		callback.responseRecieved(null);
    	}
    }
    
    @Override
    protected void onPostExecute(String result) {
    	// Runs on the main thread.
    	callback.responseRecieved(result);
    }
}
