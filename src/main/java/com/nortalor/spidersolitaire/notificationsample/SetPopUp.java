/*
 * Decides off the UI thread whether to show a cross-promotional popup, then sets it up on the UI
 * thread. doInBackground needs an active network, fetches the popup parameters from the server and
 * requires the on flag to be "1". It skips the popup when the advertised package is already
 * installed or when the stored popup date equals today. onPostExecute reports the popup as shown,
 * asks the game activity to display it, and builds an AlertDialog whose buttons do the same work
 * as the static openUrl and closePopUp. Those static methods read the static fields left by the
 * latest fetch and constructor.
 */
package com.nortalor.spidersolitaire.notificationsample;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.nortalor.spidersolitaire.AppActivity;
import com.nortalor.spidersolitaire.MyApp;
import com.nortalor.spidersolitaire.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SetPopUp extends AsyncTask<String, Void, Integer> {

	/**
	 * Static and overwritten by every constructor call; openUrl starts its activity with it, so a
	 * SetPopUp must have been constructed first.
	 */
	static Context context;
	AlertDialog.Builder alertBuilder;
	AlertDialog dialog;
	/**
	 * isOn starts as "no", so the popup only proceeds once the server has sent "1".
	 */
	String message = "", isOn = "no";
	/**
	 * Static so that openUrl and closePopUp can read the target from the last fetch; a non-empty
	 * url always takes precedence over cn.
	 */
	static String url = "";
	static String cn = "";
	static int message_id; 
	String pckg = "";

	public SetPopUp(Context c) {
		context = c;
	}
	
	public static void closePopUp()
	{
		// If both url and cn are null or empty, no event is sent.
		if (url != null && url.length()>0)
			NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_CLICKED_NO, url);
		else if (cn != null && cn.length()>0)
			NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_CLICKED_NO, cn);
	}
	
	public static void openUrl()
	{
		System.out.println("setupPopUp inside open url");
		// The intent is started even when neither url nor cn is set, and then it carries no extra.
		Intent marketIntent = new Intent(MyApp.getContext(), PopupClicked.class);
		if (url != null && url.length()>0)
		{
			NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_CLICKED_YES, url);
			Log.i("BsWPopup", "Url is : "+url);
			marketIntent.putExtra("url", url);
		}
		else if (cn != null && cn.length()>0) 
		{
			NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_CLICKED_YES, cn);
			Log.i("BsWPopup", "classname is : "+cn);
			marketIntent.putExtra("cn", cn);
		}
		
		// The message id is saved on every click, whichever target was used.
		ServerInteraction.savePopupMsgId(message_id);
		
		context.startActivity(marketIntent);
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	protected Integer doInBackground(String... arg0) {

		boolean isPckg = false;
		Log.i("Notif", "In doInBg");
		ConnectivityManager cm = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			
			// Short-circuit order matters: the parameters must be fetched and isOn assigned before
			// it is compared with "1".
			if (getPopupParams() && isOn.compareTo("1") == 0) {
				// An empty package name skips the install check, so isPckg stays false and the
				// popup is allowed.
				if (pckg.length()>0)
				{
					isPckg = isPackageExists(pckg);					
				}
				System.out.println("ispackage  "+pckg + "  exist "+isPckg);
				Log.i("BsWPopup", "Package Exists : "+isPckg);
				if (!isPckg)
				{
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					String date = simpleDateFormat.format(new Date());
					String prevDate = ServerInteraction.getPopupDate();
					Log.i("BsWPopup", "Last shown: "+prevDate);
					Log.i("BsWPopup", "Today: "+date);
					// Both dates use the yyyy-MM-dd text form, so a plain string comparison tells
					// whether the popup already ran today.
					if (prevDate.compareToIgnoreCase(date) != 0) {
						// A result of 1 tells onPostExecute to set up the popup; every other path
						// returns 0.
						return 1;
					}
					else Log.i("BsWPopup", "Popup was shown earlier today!");
				}
			}
		}
		return 0;
	}
	
	boolean getPopupParams() {
		boolean success = true;
		
		Log.i("BsWPopup", "Getting popup params");
		
		HashMap<String, String> params = ServerInteraction
				.callServiceToGetPopupParams(getVersion());
		
		if (params != null)
			Log.i("BsWPopup", "Got map from server of size "+params.size());
		else Log.i("BsWPopup" , "Got null map");
		
		// At least six entries are required; with fewer, or with a null map, the fields keep their
		// earlier values and false is returned.
		if (params != null && params.size() >= 6) {
			if (params != null) {
				// Defaults to "0". If "id" is absent, parseInt(null) throws and message_id becomes
				// 0.
				String msgId = "0";
				try {
					message = params.get("message");
					isOn = params.get("is_on");
					url = params.get("url");
					pckg = params.get("package_check");
					cn = params.get("activity_name");
					msgId = params.get("id");
					System.out.println("getPopupParams msg  "+message);
					System.out.println("getPopupParams isOn  "+isOn);
					System.out.println("getPopupParams url  "+url);
					System.out.println("getPopupParams pckg  "+pckg);
					System.out.println("getPopupParams cn  "+cn);
				} catch (Exception e) {
					success = false;
				}
				try
				{
					// For example, "42" gives 42, while "abc" gives 0 through the catch.
					message_id = Integer.parseInt(msgId);
				}catch(Exception e)
				{
					message_id = 0;
				}
								
				Log.i("BsWPopup", "Parameters rcvd  ");				
			}
		}
		else success = false;
		return success;
	}
	
	public String getVersion()
	{
		// "1.0" is sent to the server when the package lookup fails.
		String version = "1.0";
		try {			
			version = MyApp.getContext().getPackageManager().getPackageInfo(MyApp.getContext().getPackageName(), 0).versionName;			
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("BsWPopup", "Err in gettting config file name : "+e.getMessage());
			e.printStackTrace();
		}
		return version;
	}

	public boolean isPackageExists(String targetPackage) {
		List<ApplicationInfo> packages;

		try {
			PackageManager pm = MyApp.getContext().getPackageManager();
			// This is a linear scan of installed apps. Any exception counts as "not installed",
			// which lets the popup show.
			packages = pm.getInstalledApplications(0);
			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.equals(targetPackage)) return true;
			}
		}
		catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.i("Notif", "In post execute");
		System.out.println("getpopup onPostExecute  "+result);
		// 1 comes from doInBackground only when every check passed.
		if (result == 1) // setting up popup
		{
			
			// The event label falls back to cn even when cn is empty or null.
			if (url != null && url.length()>0)
			{
				NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_SHOWN, url);
			}
			else NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_SHOWN, cn);
			
			// The game-side popup is posted to the GL thread, and its exceptions are swallowed so
			// that building the dialog still happens.
			try {
				if (AppActivity.activity != null) {
					AppActivity.activity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							AppActivity.showCrossPromotionalPopUp(true,
									message);
						}
					});
				}
			} catch (Exception e) {
			}
			
			alertBuilder = new AlertDialog.Builder(context);

			alertBuilder
					.setMessage(message)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// This mirrors openUrl: url wins over cn, the message id is
									// saved, and then PopupClicked is started.
									Intent marketIntent = new Intent(
											context, PopupClicked.class);
									if (url != null && url.length()>0)
									{
										NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_CLICKED_YES, url);
										Log.i("BsWPopup", "Url is : "+url);
										marketIntent.putExtra("url", url);
									}
									else if (cn != null && cn.length()>0) 
									{
										NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_CLICKED_YES, cn);
										Log.i("BsWPopup", "classname is : "+cn);
										marketIntent.putExtra("cn", cn);
									}
									
									ServerInteraction.savePopupMsgId(message_id);
									
									context.startActivity(marketIntent);									
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The dialog is cancelled first, and only then is the decline
									// reported, using the same url-over-cn choice as closePopUp.
									dialog.cancel();									
									
									if (url != null && url.length()>0)
									{
										NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_CLICKED_NO, url);
									}
									else if (cn != null && cn.length()>0) 
									{
										NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.POPUP_CLICKED_NO, cn);
									}										
								}
							});

			// set title
			alertBuilder.setTitle("Download!").setIcon(
					R.drawable.ic_launcher);

			// create alert dialog (not shown here)
			dialog = alertBuilder.create();

			// The date is recorded on the same run that returned 1, so later runs can compare it
			// against today through getPopupDate.
			ServerInteraction.savePopupDate();
		}
	}
}
