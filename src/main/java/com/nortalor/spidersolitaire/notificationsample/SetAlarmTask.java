/*
 * Background task that picks the hour for the notification alarm and sets it through MyAlarm. With
 * a connected network it asks the service through ServerInteraction.callServiceToGetTime, sending
 * the app's version name; otherwise it uses DEFAULT_HOUR.
 */
package com.nortalor.spidersolitaire.notificationsample;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.nortalor.spidersolitaire.MyApp;

public class SetAlarmTask extends AsyncTask<String, Integer, Long>{
	public static final int DEFAULT_HOUR = 17;
	
	/**
	 * Runs off the main thread because callServiceToGetTime does blocking network I/O.
	 */
	@Override
	protected Long doInBackground(String... urls) {
		ConnectivityManager manager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		boolean isConnected = false;
		int hour = 0;
		MyAlarm alarm = new MyAlarm();
		
		// A missing active network (null info) and a network that is not connected both leave
		// isConnected false.
		if (info != null) {
		    if (info.isConnected()) {
		    	isConnected = true;
		    }
		}
		
		if(isConnected){
			String version = getVersion();
			hour = ServerInteraction.callServiceToGetTime(version);
		}else{
			hour = DEFAULT_HOUR;
		}
	
		Log.i("BsWNotification", "Setting Alarm: In AlarmTask");
		alarm.SetAlarm(hour, false);

		return null;
	}
	
	/**
	 * Returns the installed versionName, or 1.0 if the package lookup fails.
	 */
	public String getVersion(){
		String version = "1.0";
		try {
			PackageManager packageManager = MyApp.getContext().getPackageManager();
			String packageName = MyApp.getContext().getPackageName();
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			
			if (info != null) {
				version = info.versionName;
			}
		} catch (NameNotFoundException e) {
			Log.i("BsWNotification", "Err in gettting config file name : "+e.getMessage());
			e.printStackTrace();
		}
		return version;
	}

}
