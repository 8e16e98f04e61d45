/*
 * Talks to the notification web service and keeps the notification state in one private
 * SharedPreferences file. Each callServiceTo... method reads the stored message id and sends it,
 * plus one, as a query parameter in a POST. It then reads the whole reply with convertToByteArray
 * and hands the bytes to deserialize, which accepts only HashMap and String classes. The get/save
 * pairs each read or write one key of the notif_prefs file through MyApp.getContext(), so the
 * application context must exist before any of them runs. Saves commit synchronously, so a
 * following get sees the new value.
 */
package com.nortalor.spidersolitaire.notificationsample;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nortalor.spidersolitaire.MyApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class ServerInteraction {
	
	/**
	 * Name of the private preferences file that every getter and setter below opens; the PREFS_
	 * constants are keys inside it.
	 */
	public final static String SHARED_PREFS = "notif_prefs";
	public final static String PREFS_MSG = "msgId";
	public final static String PREFS_POPUP_DATE = "popup_date";
	public final static String PREFS_EXIT_POPUP_DATE = "exit_popup_date";
	public final static String  PREFS_POPUP_ID= "popup_msgId";
	public final static String PREFS_EXIT_POPUP_ID = "exit_popup_msgId";
	public final static String PREFS_MINS = "minute";
	public final static String PREFS_ICON_ID = "icon_id";

	/**
	 * Copies the stream to its end in 8 KB chunks and returns all the bytes; an empty stream gives
	 * a zero-length array. The stream is not closed here, so the caller still owns it.
	 */
	public static byte[] convertToByteArray( InputStream responseStream ) throws IOException
	{
	  byte[] buffer = new byte[ 8192 ];
	  ByteArrayOutputStream baos = new ByteArrayOutputStream( );
	  for ( ;; )
	  {
	    // read returns how many bytes it filled, possibly fewer than 8192, so only that many are
	    // written; -1 marks the end of the stream.
	    int rd = responseStream.read( buffer );
	    if ( rd == -1 )
	    {
	      break;
	    }

	    baos.write( buffer, 0, rd );
	  }

	  return baos.toByteArray( );
	}

	/**
	 * Reads one serialized object from the bytes and returns it. Returns null when the bytes are
	 * empty, truncated or not a Java serialization stream, or when they name any class other than
	 * HashMap or String.
	 */
	static Object deserialize( byte[] input )
	{     
	    ByteArrayInputStream bais = new ByteArrayInputStream( input );
	    ObjectInputStream ois = null;
	    Object output = null;
	    try {
	        ois = new ObjectInputStream( bais ) {
	            @Override
	            protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
	                // Each class descriptor in the stream passes through here before it is loaded,
	                // including those of the map's entries. A HashMap holding any other type is
	                // therefore rejected as a whole.
	                String name = desc.getName( );
	                if ( !HashMap.class.getName( ).equals( name ) && !String.class.getName( ).equals( name ) ) {
	                    // The exception propagates out of readObject, is swallowed by the catch
	                    // below, and leaves output null.
	                    throw new InvalidClassException( name, "Unexpected class in response" );
	                }
	                return super.resolveClass( desc );
	            }
	        };
	        // Whatever object is read is returned uncast; callers cast it to HashMap<String,
	        // String> and catch the ClassCastException that a lone String reply gives.
	        output = ois.readObject( );
	    }
	    catch ( Exception e ) {                  
	    }
	    finally {
	        // If the ObjectInputStream constructor threw, ois is still null. bais is closed first,
	        // and the NullPointerException from ois.close() is absorbed by the inner catch.
	        try {
	            bais.close( );
	            ois.close( );
	        }
	        catch ( Exception e2 ) {    
	        }
	    }
	    return ( output );
	}
	
	/**
	 * Returns MyAlarm.DEFAULT_HOUR when the request fails, the reply is not a map, the map has no
	 * "time" key, or its value is not a number.
	 */
	public static int callServiceToGetTime(String version){
		java.net.HttpURLConnection urlConnection = null;
		int time = MyAlarm.DEFAULT_HOUR;
		try {
			// The stored id is read and sent one higher but is not written back here. It changes
			// only through saveMsgId, so repeated calls without a save send the same id.
			int messageId = getMsgId();
			messageId++;
			String urlStr = NotificationConstants.NOTIFICATION_SERVICE_URL + "NotificationClientInteraction?appName=spidersolitaire&callName=time&version="+version+"&id="+messageId;
			java.net.URL url = new java.net.URL(urlStr);
			urlConnection = (java.net.HttpURLConnection)url.openConnection();
			
			urlConnection.setRequestProperty("User-Agent", "");
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			
			InputStream inputStream = urlConnection.getInputStream();
			byte [] objData = convertToByteArray(inputStream);
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) deserialize(objData);
			Log.i("map", "map val==> " +map);
			if(map != null && map.containsKey("time")){
				// A null value under "time", or text such as "5pm", makes parseInt throw
				// NumberFormatException, which keeps the default; a value of "9" gives 9.
				String timeStr = map.get("time");
				time = Integer.parseInt(timeStr);
			}
			
		} catch (IOException | NumberFormatException | ClassCastException e) {
			e.printStackTrace();
		}finally{
			// Runs on success and on failure, so the connection is released even when the reply
			// could not be read.
			if(urlConnection != null)
				urlConnection.disconnect();
		}
		return time;
	}
	
	/**
	 * Sends the same request as callServiceToGetTime but with callName=popup. Returns the server's
	 * map as is, or null when connecting or reading fails, the reply cannot be deserialized, or it
	 * is a lone String.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String,String> callServiceToGetPopupParams(String version){
		java.net.HttpURLConnection urlConnection = null;
		HashMap<String, String>  map = null;
		try {
			int messageId = getMsgId();
			messageId++;
			String urlStr = NotificationConstants.NOTIFICATION_SERVICE_URL + "NotificationClientInteraction?appName=spidersolitaire&callName=popup&version="+version+"&id="+messageId;
			Log.i("BsWNotification", "MessageId :"+messageId);
			java.net.URL url = new java.net.URL(urlStr);
			urlConnection = (java.net.HttpURLConnection)url.openConnection();
			
			urlConnection.setRequestProperty("User-Agent", "");
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			
			InputStream inputStream = urlConnection.getInputStream();
			byte [] objData = convertToByteArray(inputStream);
			map = (HashMap<String, String>) deserialize(objData);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException | ClassCastException e) {
			e.printStackTrace();
		}finally{
			if(urlConnection != null)
				urlConnection.disconnect();
		}
		return map;
	}
	
	/**
	 * Same as callServiceToGetPopupParams except for callName=notification; failures covered by
	 * the catches give null.
	 */
	@SuppressWarnings("unchecked")
	public static  HashMap<String,String> callServiceToGetNotificationParams(String version){
		java.net.HttpURLConnection urlConnection = null;
		HashMap<String, String>  map = null;
		try {
			int messageId = getMsgId();
			messageId++;
			String urlStr = NotificationConstants.NOTIFICATION_SERVICE_URL + "NotificationClientInteraction?appName=spidersolitaire&callName=notification&version="+version+"&id="+messageId;
			Log.i("BsWNotification", "MessageId :"+messageId);
			java.net.URL url = new java.net.URL(urlStr);
			urlConnection = (java.net.HttpURLConnection)url.openConnection();
			
			urlConnection.setRequestProperty("User-Agent", "");
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			
			InputStream inputStream = urlConnection.getInputStream();
			byte [] objData = convertToByteArray(inputStream);
			map = (HashMap<String, String>) deserialize(objData);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException | ClassCastException e) {
			e.printStackTrace();
		}finally{
			if(urlConnection != null)
				urlConnection.disconnect();
		}
		return map;
	}
	
	/**
	 * Returns the day last stored by savePopupDate in yyyy-MM-dd form, or an empty string if none
	 * has been stored.
	 */
	static public String getPopupDate(){	
		String date = "";
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		
		if (prefs.contains(PREFS_POPUP_DATE)) 
		{
			date = prefs.getString(PREFS_POPUP_DATE, "" );
		}
		Log.i("BsWPopup", date +" date returned!");
		return date;
	}
	
	/**
	 * Same as getPopupDate, but for the exit popup key written by saveExitPopupDate.
	 */
	static public String getExitPopupDate(){	
		String date = "";
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		
		if (prefs.contains(PREFS_EXIT_POPUP_DATE)) 
		{
			date = prefs.getString(PREFS_EXIT_POPUP_DATE, "" );
		}
		Log.i("BsWExitPopup", date +" date returned!");
		return date;
	}
	
	/**
	 * Returns a minute in 0..59 that is picked at random on the first call and stored, so later
	 * calls return the same value.
	 */
	static public int getMins(){	
		int minute = 0;
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		
		if (prefs.contains(PREFS_MINS)) 
		{
			minute = prefs.getInt(PREFS_MINS, 0 );
		}else{
			Random random = new Random();
			minute = random.nextInt(60);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(PREFS_MINS, minute);
			// commit writes synchronously, so the value is stored before the minute is returned.
			editor.commit();
		}
		return minute;
	}
	
	/**
	 * Returns 0 when no popup id has been stored yet; the exit popup, icon and message id getters
	 * below behave the same way.
	 */
	static public int getPopupMsgId(){
		int msgId = 0;
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		
		if (prefs.contains(PREFS_POPUP_ID)) 
		{
			msgId = prefs.getInt(PREFS_POPUP_ID, 0 );
		}
		Log.i("BsWPopup", msgId +" popupid returned!");
		return msgId;
	}
	
	static public int getExitPopupMsgId(){
		int msgId = 0;
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		
		if (prefs.contains(PREFS_EXIT_POPUP_ID)) 
		{
			msgId = prefs.getInt(PREFS_EXIT_POPUP_ID, 0 );
		}
		Log.i("BsWExitPopup", msgId +" popupid returned!");
		return msgId;
	}
	
	static public int getIconId(){
		int id = 0;
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		
		if (prefs.contains(PREFS_ICON_ID)) 
		{
			id = prefs.getInt(PREFS_ICON_ID, 0 );
		}
		return id;
	}
	
	/**
	 * Base of the id sent by the three service calls, each of which adds one to it.
	 */
	static public int getMsgId(){
		int msgId = 0;
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		
		if (prefs.contains(PREFS_MSG)) 
		{
			msgId = prefs.getInt(PREFS_MSG, 0 );
		}
		Log.i("BsWNotification", ("***"+msgId+" msgid returned!"));
		return msgId;
	}
	
	/**
	 * Stores today's date as yyyy-MM-dd under the popup date key, using the device's default time
	 * zone and locale and replacing any earlier value.
	 */
	static public void savePopupDate(){
		String date ="";
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date currDate = new Date();
		date = sf.format(currDate);
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_POPUP_DATE, date);
		Log.i("BsWPopup", date +" date saved!");
		editor.commit();
	}
	
	/**
	 * Same as savePopupDate, but for the exit popup key.
	 */
	static public void saveExitPopupDate(){
		String date = "";
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date currDate = new Date();
		date = sf.format(currDate);
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_EXIT_POPUP_DATE, date);
		Log.i("BsWExitPopup", date +" date saved!");
		editor.commit();
	}
	
	/**
	 * Overwrites the stored popup id; getPopupMsgId returns this value afterwards.
	 */
	static public void savePopupMsgId(int popupid){
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFS_POPUP_ID, popupid);
		Log.i("BsWPopup", popupid +" popid saved!");
		editor.commit();
	}
	
	static public void saveExitPopupMsgId(int popupid){
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFS_EXIT_POPUP_ID, popupid);
		Log.i("BsWExitPopup", popupid +" popid saved!");
		editor.commit();
	}
	
	/**
	 * Overwrites the id that the next service call will send incremented by one.
	 */
	static public void saveMsgId(int msgId){
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFS_MSG, msgId);
		Log.i("BsWNotification", ("***"+msgId +" msgid saved!"));
		editor.commit();
	}
	
	static public void saveIconId(int id){
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFS_ICON_ID, id);
		editor.commit();
	}
}
