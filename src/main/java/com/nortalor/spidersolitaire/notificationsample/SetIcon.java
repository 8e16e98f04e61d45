/*
 * Background task that decides what the promotion_icon view in AppActivity shows and where a tap
 * on it leads. doInBackground checks connectivity and, if getIconParams succeeds and isOn is "1",
 * downloads a bitmap from img_path. onPostExecute then shows that bitmap, or else the bundled
 * moregames drawable with a fixed store address. Both branches install onIconClick, which opens
 * whatever url holds at the moment of the tap.
 */
package com.nortalor.spidersolitaire.notificationsample;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nortalor.spidersolitaire.AppActivity;
import com.nortalor.spidersolitaire.MyApp;
import com.nortalor.spidersolitaire.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SetIcon extends AsyncTask<String, Void, Integer> {
	/**
	 * Must be an AppActivity, because both onPostExecute and onIconClick cast it.
	 */
	Context context;
	Bitmap bitmap;
	/**
	 * img_path is the download source, isOn must be "1" for the download to run, and url is what a
	 * tap opens.
	 */
	String img_path="", isOn = "0",url="";
	AlertDialog dialog;
	AlertDialog.Builder alertBuilder;
	int icon_id = 0;

	View.OnClickListener onIconClick = new View.OnClickListener() {
		public void onClick(View v){
			try {
				Uri uri = Uri.parse(url);
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
				// The event is sent before startActivity, so it goes out even when no activity can
				// handle the uri and the exception is swallowed.
				NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.ICON_CLICKED, url);
		        ((AppActivity) context).startActivity(sendIntent);
			}catch(ActivityNotFoundException e){
				
			}
		}
	};

	// Constructor to store app context for future use
	public SetIcon(Context contxt)
	{
		this.context = contxt;
	}

	// Function to convert the url of the icon to bitmap image
	public static Bitmap getBitmapFromURL(String src) {
		// Returns null when connecting or reading fails; BitmapFactory.decodeStream also returns
		// null for data it cannot decode.
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	// Checks the network and downloads the icon in the background
	@Override
	protected Integer doInBackground(String... params) {
		int result = 0;
		Log.i("Notif","In doInBg");
		ConnectivityManager manager = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		boolean isConnected = false;
		if (info != null) 
		{
			if (info.isConnected())
			{
				isConnected = true;
			}
		}
		
		// The && chain short-circuits, so getIconParams runs only with a connection, and isOn is
		// checked only after that. result becomes 1 even if the download then yields null.
		if(isConnected &&  getIconParams() && isOn.compareTo("1") == 0){
			result = 1;
			bitmap = getBitmapFromURL(img_path);
		}
		return result;
	}

	/**
	 * Same lookup as SetAlarmTask.getVersion, falling back to 1.0.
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
			e.printStackTrace();
		}
		return version;
	}

	// Icon parameters are not fetched, so the default icon is always shown
	boolean getIconParams(){
		return false;
	}
	
	/**
	 * Runs on the UI thread with the value returned by doInBackground, which is why the view
	 * changes are made here.
	 */
	@Override
	protected void onPostExecute(final Integer result) {
		Log.i("Notif","In post execute");
		
		// If the icon has been downloaded
		if(result == 1){
			
			// Try to set the downloaded icon, falling back to the default one
			try{
				ImageView img = ((AppActivity) context).findViewById(R.id.promotion_icon);
				img.setImageBitmap(bitmap);
				img.setOnClickListener(onIconClick);
				// The icon id is saved only after the downloaded bitmap and the listener have been
				// set without error.
				ServerInteraction.saveIconId(icon_id);
			}catch(Exception e){
				// Any exception in the block above falls back to the default drawable and store
				// address.
				ImageView img = ((AppActivity) context).findViewById(R.id.promotion_icon);
				img.setImageResource(R.drawable.moregames);
				img.setOnClickListener(onIconClick);
				// Assigned after the listener is set, which still takes effect because onIconClick
				// reads url when tapped.
				url = "https://play.google.com/store/apps/developer?id=Example+Game+Maker";
			}
		}
		// If the icon was not downloaded because of no internet connection or server not responding
		else{
			ImageView img = ((AppActivity) context).findViewById(R.id.promotion_icon);
			img.setImageResource(R.drawable.moregames);
			img.setOnClickListener(onIconClick);
			url = "https://play.google.com/store/apps/developer?id=Example+Game+Maker";
		}
	}

}
