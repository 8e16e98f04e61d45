/*
 * Sends game requests to the server either through SendHttpRequestTask with a timeout watchdog, or
 * through RequestData for JSON-object replies. One instance is kept in a static field, so the
 * Context from the first getServiceInteractionObject call is the one kept. sendRequestToServer
 * picks the URL and builds the payload. It starts the task on the thread pool and, for most calls,
 * schedules a Runnable on AppActivity.handler. That Runnable cancels an unfinished task and
 * reports the call as not answered. sendRequestToServerForDaily routes Volley results straight to
 * the Callback.
 */
package com.nortalor.spidersolitaire;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortalor.common.MyConstants;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ServerInteraction {
	/**
	 * Static and shared by all callers; replaced by each constructor call.
	 */
	static Context context = null;
	static ServerInteraction serverInteraction = null;

	/**
	 * Used when sendRequestToServer gets a null or empty requestUrl.
	 */
	static String serviceUrl = "http://game-server.example:8080/SpiderSolitaireVc/PlayerRecordClientInteraction";

	ServerInteraction(Context context) {
		ServerInteraction.context = context;
	}

	public static ServerInteraction getServiceInteractionObject(Context localContext) {
		if (serverInteraction == null) {
			serverInteraction = new ServerInteraction(localContext);
		}
		return serverInteraction;
	}

	/**
	 * Returns the SHA-1 digest of the string's default-charset bytes as lowercase hex, 40
	 * characters for the 20 digest bytes.
	 */
	public String applyCheckSum(String serverSendDataString) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] dataBytes = serverSendDataString.getBytes();
		messageDigest.update(dataBytes, 0, dataBytes.length);
		byte messageDigestFiltered[] = messageDigest.digest();
		StringBuffer messageDigestUnfiltered = new StringBuffer("");
		for (int i = 0; i < messageDigestFiltered.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1) keeps two with any leading
			// zero: byte 0x0a gives 0x10a, "10a", "0a"; byte -1 masks to 255, gives 511, "1ff",
			// "ff".
			messageDigestUnfiltered.append(Integer.toString((messageDigestFiltered[i] & 0xff) + 0x100, 16).substring(1));
		}
		String mRequestString = messageDigestUnfiltered.toString();
		Log.e("CHECK SUM", "CheckSum:: " + messageDigestUnfiltered.toString());
		return mRequestString;
	}
	
	
    public void sendRequestToServer(final String dataInString,
    		final String requestCallName, final String requestUrl,
            final Callback callback)
    {
		long time_1 = System.currentTimeMillis();

		System.out.println("request for " + requestCallName + " is : "
				+ dataInString);


		HttpRequestObject httpObject = new HttpRequestObject();
		httpObject.callback = callback;
		String url = "";
		// Null or empty falls back to serviceUrl.
		if (requestUrl != null && !requestUrl.equals("")) {
			System.out.println("URLValVC " + requestUrl);
			url = requestUrl;
			httpObject.url = url;
		} else {
			System.out.println("URLVal " + requestUrl);
			httpObject.url = serviceUrl;
		}

		System.out.println("sneding to server for request " + requestCallName);

		// Only the GCM-id update is wrapped, in an MsdWithRequestObject holding the raw JSON and
		// its checksum and serialized by Gson; other calls send dataInString unchanged.
		if (requestCallName.equals(MyConstants.CALL_NAME_UPDATE_GCM_ID)) {
			MsdWithRequestObject msdWithRequestObject = new MsdWithRequestObject();
			msdWithRequestObject.setJson(dataInString);
			msdWithRequestObject.setMsd(applyCheckSum(dataInString));
			Gson gson = new Gson();
			httpObject.jsonParams = gson.toJson(msdWithRequestObject);
		} else {
			httpObject.jsonParams = dataInString;
		}
		// The thread pool lets this request run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		final SendHttpRequestTask asynckTask = new SendHttpRequestTask();
		asynckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						httpObject);

		// Register and GCM-id update calls get no watchdog.
		if (!requestCallName.equals("register") && !requestCallName.equals(MyConstants.CALL_NAME_UPDATE_GCM_ID)) {
			System.out.println("test::setting time out for request "
					+ requestCallName);

			AppActivity.myRunnable = new Runnable() {
				@Override
				public void run() {
					// cancel(true) makes the task call onCancelled, which gives the callback null;
					// serverIsNotResponseOnCurrentTime then runs whether or not the task had
					// finished.
					if (asynckTask.getStatus() != AsyncTask.Status.FINISHED) {
						System.out.println("Handler async cancel");
						asynckTask.cancel(true);
					}

					AppActivity.serverIsNotResponseOnCurrentTime(requestCallName);
				}
			};
			AppActivity.handler
	        	.postDelayed(
	        			AppActivity.myRunnable, AppActivity.serverResponseTime);
	
			// The static myRunnable is overwritten by each call, so the map keyed by call name is
			// where each call's Runnable stays reachable.
			AppActivity.hashMapForRunnable.put(requestCallName, AppActivity.myRunnable);
		}
		// The difference measures only building and enqueuing the request, not the network round
		// trip.
		long time_2 = System.currentTimeMillis();
		long time_dif = time_2 - time_1;

		System.out.println("register TIME TAKEN TO PROCESS : "
				+ time_dif + " ms. ");
	}

	/**
	 * Uses requestUrl as given, with no serviceUrl fallback and caching off. The callback gets the
	 * JSONObject on success or the VolleyError on failure. If building the request throws, the
	 * exception is printed and the callback is never called.
	 */
	public void sendRequestToServerForDaily(final String dataInString,
			final String requestCallName, final String requestUrl,
			final Callback callback) {
		
		long time_1 = System.currentTimeMillis();
		
		try {
			RequestData data = new RequestData(context);
			data.shouldCache = false;
			data.requestUrl = requestUrl;
			data.dataInString = dataInString;
			data.requestType = Request.Method.POST;

			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					callback.responseRecievedJsonObj(response);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					callback.onError(error);
				}
			};
			
			data.makeRequestForJsonObjResponse(context,
					requestCallName, responseListener, errorListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
