/*
 * Application subclass with multidex support. On creation it hands the app context to the wallet
 * SDK and starts InitialSetup.startPOA, both before super.onCreate. It then keeps the application
 * context in a static field. It also lazily builds two Google Analytics trackers from XML configs
 * and holds a static flag that others set to record whether an activity is running.
 */
package com.nortalor.spidersolitaire;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.appcoins.migrator.InitialSetup;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApp extends MultiDexApplication {

	/**
	 * Changed only through setIsActivityRunning, and false until someone sets it.
	 */
	private static boolean isActivityRunning;
	/**
	 * Null until onCreate has run.
	 */
	private static Context context;
	private Tracker mTracker;
	private Tracker ga_notification_tracker = null;

	public static Context getContext() {
		return context;
	}

	public static boolean getIsActivityRunning() {
		return isActivityRunning;
	}

	public static void setIsActivityRunning(boolean isActivityStatus) {
		MyApp.isActivityRunning = isActivityStatus;
	}

	/**
	 * Gets the default {@link com.google.android.gms.analytics.Tracker} for this
	 * {@link Application}.
	 *
	 * @return tracker
	 */
	public synchronized Tracker getDefaultTracker() {
		// synchronized, so concurrent first calls share one tracker. Advertising id collection is
		// turned on once, at creation.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.analytic);
			mTracker.enableAdvertisingIdCollection(true);

		}
		return mTracker;
	}

	/**
	 * Gets the default notification {@link Tracker} for this {@link Application}.
	 *
	 * @return tracker
	 */
	public synchronized Tracker getNotificationTracker() {
		if (ga_notification_tracker == null) {
			GoogleAnalytics ga_notification_tracker_analytics = GoogleAnalytics.getInstance(this);
			ga_notification_tracker = ga_notification_tracker_analytics.newTracker(R.xml.notification_tracker);
		}
		return ga_notification_tracker;
	}

	public void launchPOA() {
		InitialSetup.startPOA(this, getApplicationContext());
	}

	@Override
	public void onCreate() {

		// Both calls run before context is assigned, so they use getApplicationContext().
		// getContext() would still return null here.
		setApplicationContextSDK();

		launchPOA();

		super.onCreate();
		context = getApplicationContext();

		// To find leak
		Log.i("leak", "leak");

	}

	public void setApplicationContextSDK() {
		WalletUtils.setContext(getApplicationContext());
	}

}
