/*
 * Turns incoming GCM messages into status-bar notifications. onMessageReceived takes the "msg"
 * string from the data bundle, and sendBigNotification parses it as JSON with TITLE, MSG and BMSG
 * keys and an optional ACTION. Tapping the notification opens AppActivity with the raw message,
 * and the action when present, as extras. Every notification is posted under notifyID, so a new
 * one replaces the one already showing. Any parse or build error is swallowed, and nothing is
 * posted.
 */
package com.nortalor.spidersolitaire;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

public class GCMNotificationIntentService extends GcmListenerService {
	private static final int notifyID = 9001, notifyID1 = 9003;

	@Override
	public void onDeletedMessages() {

	}

	private void sendBigNotification(String mgs) {
		try {
			JSONObject jsonObject = new JSONObject(mgs);
			// getString throws when TITLE, MSG or BMSG is missing, which drops the whole
			// notification. ACTION alone is optional.
			String tittle = jsonObject.getString("TITLE");
			String smallMgs = jsonObject.getString("MSG");
			String BigMgs = jsonObject.getString("BMSG");
			
			boolean isContainAction = jsonObject.has("ACTION");
			String action ="";
			if(isContainAction) {
				action = jsonObject.getString("ACTION");
			}

			boolean isBigTextPresent = false;
			// An empty BMSG leaves the notification without the big-text style.
			if (BigMgs != null && BigMgs.length() > 0) {
				isBigTextPresent = true;
			}

			Intent notificationintent = new Intent(this, AppActivity.class);
			// SINGLE_TOP reuses an AppActivity already on top of the stack instead of starting
			// another.
			notificationintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationintent.putExtra("msg", mgs);
			
			if(isContainAction) {
				Bundle extras = new Bundle();
				extras.putString("ACTION", action);
				notificationintent.putExtras(extras);
			}

			// Request code 0 and FLAG_ONE_SHOT, so the intent can be sent only once; FLAG_UPDATE_CURRENT
			// puts this message's extras on the one an untapped earlier notification left.
			PendingIntent pintent = PendingIntent.getActivity(this, 0, notificationintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// 2. Build the notification using Notification.Buidler
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(tittle).setContentText(smallMgs)
					.setSmallIcon(R.drawable.spider_notification_icon);

			if (isBigTextPresent) {
				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(BigMgs);
				builder.setStyle(style);
			}

			builder.setContentIntent(pintent);

			// Only the default lights and sound are used, with no default vibration.
			int defaults = 0;
			defaults |= Notification.DEFAULT_LIGHTS;
			defaults |= Notification.DEFAULT_SOUND;
			builder.setDefaults(defaults);
			// 3. Send the notification to status bar
			builder.setAutoCancel(true);
			Notification notify = builder.build();

			manager.notify(notifyID, notify);
		} catch (Exception e) {

		}
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {

		if (data != null) {

			// The cast needs the "msg" value to be a String. A missing value returns null and
			// posts nothing.
			String message = (String) data.get("msg");
			System.out.println("onMessageReceived" + message);
			if (message != null) {
				sendBigNotification(message);
			}
		}
	}

	@Override
	public void onMessageSent(String msgId) {

	}

	@Override
	public void onSendError(String msgId, String error) {

	}
}
