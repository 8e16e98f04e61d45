/*
 * Wraps the Facebook SDK for the game: login, link sharing, app invites, game requests, and Graph
 * fetches of the player's profile and friend ids, with results passed to static AppActivity
 * methods. One shared instance is created lazily, and initFacebook must run with an activity and a
 * CallbackManager before the other calls, because they use the activity and the dialogs it builds
 * there. After a login succeeds, the player comes from the SDK Profile or from a batched /me
 * request, plus a friends request when permitted. The batch callback hands AppActivity the user
 * id, email, first name, comma-joined friend ids and friend count. pendingAction drives invite
 * handling and controls whether login cancel and error toasts appear. Share outcomes dismiss the
 * progress dialog and send an analytics event.
 */
package com.nortalor.spidersolitaire;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.nortalor.common.MyConstants;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookCallHandler {

	/**
	 * Only INVITE_FRIENDS starts work, in handlePendingAction. Any value other than NONE enables
	 * the login cancel and error toasts.
	 */
	public enum PendingAction {
		NONE, PUBLISH_STORY, SUBMIT_SCORE, GET_LEADERBOARD, INVITE_FRIENDS, GET_USER_FRIENDS, CHALLENGE, INVITE_FRIENDS_CAMPAIGN, PUBLISH_STORY_DC, GET_DAILY_LEADERBOARD, DAILY_TROHY_SHARE, DAILY_CROWN_SHARE, DAILY_CHANGE_PROFILE, GAME_COMPLETION, ACHIEVEMENT_UNLOCKED
	}

	/**
	 * Lazily created singleton. close() nulls it, so the next getSharedInstance builds a fresh
	 * handler that needs initFacebook again.
	 */
	private static FacebookCallHandler facebookCallHandler;
	private String userName, userId, userEmail;
	private ProgressDialog pd;
	private ShareDialog shareDialog, getShareDialog;
	private AppInviteDialog appInviteDialog;
	private GameRequestDialog requestDialog;
	private Activity mActivity;
	private ProfileTracker mProfileTracker;

	/**
	 * Starts as NONE, and appInviteCallback puts it back to NONE. onSaveInstanceState stores its
	 * name under PENDING_ACTION_BUNDLE_KEY.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.solitaire:PendingAction";
	
	/**
	 * Holds the friend ids joined by commas, followed by the player's own id. While it is empty,
	 * getUserFacebookData adds the friends request to its batch.
	 */
	private String friendsList = "";
	/**
	 * Only ever incremented, once per element of a friends response, so it adds up across
	 * responses within one instance.
	 */
	private int number_of_friends = 0;

	private FacebookCallHandler() {
	}

	public void setPendingAction(PendingAction pendingAction) {
		this.pendingAction = pendingAction;
	}

	public PendingAction getPendingAction() {
		return pendingAction;
	}

	private void setPendingActions() {

	}

	public static FacebookCallHandler getSharedInstance() {
		if (facebookCallHandler == null) {
			facebookCallHandler = new FacebookCallHandler();
		}
		return facebookCallHandler;
	}

	/**
	 * Drops the activity, dialogs and singleton reference. After this, callers get a new instance
	 * from getSharedInstance and must call initFacebook on it again.
	 */
	public void close() {
		pd = null;
		appInviteDialog = null;
		shareDialog = null;
		mActivity = null;
		getShareDialog = null;
		facebookCallHandler = null;
	}

	/**
	 * savedInstanceState is not read. The login callback and the three dialog callbacks all
	 * register on the same CallbackManager, which the activity must feed its activity results to.
	 */
	public void initFacebook(Bundle savedInstanceState, Activity activity, CallbackManager callbackManager) {
		mActivity = activity;
		// Cancellable dialog, shown while the profile batch runs and dismissed when it completes
		// or when a share finishes.
		pd = new ProgressDialog(mActivity);
		pd.setCancelable(true);
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			private void showAlert() {
				showCustomToast("Cancelled");
			}

			@Override
			public void onCancel() {
				if (pendingAction != PendingAction.NONE) {
					showAlert();
				}
			}

			@Override
			public void onError(FacebookException error) {
				logFbError(error.getMessage());

				// Only authorization errors give the toast, and only while some action is pending.
				if (pendingAction != PendingAction.NONE && error instanceof FacebookAuthorizationException) {
					showAlert();
				}

			}

			@Override
			public void onSuccess(LoginResult result) {
				setPendingActions();
				registerForPlayerAfterFbLogin();
			}
		});

		shareDialog = new ShareDialog(mActivity);
		shareDialog.registerCallback(callbackManager, shareCallback);

		// A second dialog on the same shareCallback. shareMessageAndLinkWithFacebook uses this
		// one, while sharingGameLinkOnFaceBook uses shareDialog.
		getShareDialog = new ShareDialog(mActivity);
		getShareDialog.registerCallback(callbackManager, shareCallback);

		appInviteDialog = new AppInviteDialog(mActivity);
		appInviteDialog.registerCallback(callbackManager, appInviteCallback);

		requestDialog = new GameRequestDialog(mActivity);
		requestDialog.registerCallback(callbackManager, gameRequestCallback);

		// Reads the launching intent, so it depends on mActivity having been set above.
		isLifeRequest();
	}

	/**
	 * caption is ignored. The action is set and then handled at once.
	 */
	void onClickAppInviteButton(String caption) {
		pendingAction = PendingAction.INVITE_FRIENDS;
		handlePendingAction();
	}

	/**
	 * The invite opens only when the platform can show it and initFacebook has built the dialog.
	 * Any exception is swallowed, and no dialog appears.
	 */
	private void onInviteFriendsFacebook() {
		try {
			if (AppInviteDialog.canShow()) {
				if (appInviteDialog != null) {
					AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl("https://fb.me/1629490077343929").build();
					appInviteDialog.show(content);
				}
			}
		} catch (Exception e) {
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	/**
	 * Every value other than INVITE_FRIENDS falls to the default branch and does nothing.
	 */
	public void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;

		switch (previouslyPendingAction) {
		case INVITE_FRIENDS:
			onInviteFriendsFacebook();
			break;
		default:
			break;
		}
	}

	/**
	 * stageId is ignored. The outcome arrives at the login callback registered in initFacebook.
	 */
	public void onClickLogin(String stageId) {
		customLogin();
	}

	private void customLogin() {
		LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("user_friends", "email"));

	}

	private void logFbError(String error) {

	}

	/**
	 * When the SDK has not loaded the profile yet, the tracker waits for the first profile change.
	 * It then stops itself, so getProfile runs once.
	 */
	private void registerForPlayerAfterFbLogin() {
		if (Profile.getCurrentProfile() == null) {
			mProfileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
					getProfile(currentProfile);
					mProfileTracker.stopTracking();
				}
			};
		} else {
			getProfile(Profile.getCurrentProfile());
		}
	}

	/**
	 * With an id and an activity, reports at once with the cached email, friends list and count,
	 * which stay null, empty or zero until a Graph fetch fills them. Otherwise it shows the
	 * progress dialog and fetches with action 0, the login path.
	 */
	private void getProfile(Profile profile) {
		if (profile != null) {
			userName = profile.getFirstName();

			userId = profile.getId();
			if (userId != null && mActivity != null) {
				AppActivity.loginCallback(userId, userEmail, userName, friendsList, number_of_friends);
			} else {
				showProgressDialog();
				getUserFacebookData(0);
			}
		} else {
			showProgressDialog();
			getUserFacebookData(0);
		}
	}
	
	/**
	 * Dismisses only a dialog that is showing while the activity is not finishing. Any exception,
	 * such as from a null activity, is swallowed.
	 */
	private void dissmissDialog() {
		try {
			if (pd != null && pd.isShowing() && !mActivity.isFinishing()) {
				pd.dismiss();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Only the link is shared, as the content URL.
	 */
	void shareMessageAndLinkWithFacebook(String message, String link, String imageUrl) {

		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();

		// When link content cannot be shown, nothing opens and no share callback fires.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			getShareDialog.show(content);
		}
	}

	/**
	 * Every parameter is ignored. The shared URL is always MyConstants.SHARE_LINK_FB.
	 */
	void sharingGameLinkOnFaceBook(String levelName, int score, int pickups, String pathOfImage) {
		String shareUrl = MyConstants.SHARE_LINK_FB;
		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build();
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			shareDialog.show(content);
		}
	}

	/**
	 * Shared by both share dialogs. Each outcome dismisses the progress dialog and logs an event
	 * with the action AppActivity.typeOfShareString and a Cancelled, Failed or Success label. Only
	 * success also notifies the game.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			if (pd != null) {
				pd.dismiss();
			}
			sendGoogleAnalyticsEvent(1, "Facebook", AppActivity.typeOfShareString, "Cancelled");
		}

		@Override
		public void onError(FacebookException error) {
			if (pd != null) {
				pd.dismiss();
			}
			sendGoogleAnalyticsEvent(1, "Facebook", AppActivity.typeOfShareString, "Failed");

		}

		@Override
		public void onSuccess(Sharer.Result result) {

			if (pd != null) {
				pd.dismiss();
			}

			sendGoogleAnalyticsEvent(1, "Facebook", AppActivity.typeOfShareString, "Success");
			AppActivity.callToCocos2dxOnFBGameLinkShareSuccess();
		}

	};

	/**
	 * Every outcome clears the pending action, so a later login cancel or error shows no toast.
	 */
	private FacebookCallback<AppInviteDialog.Result> appInviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
		@Override
		public void onCancel() {
			pendingAction = PendingAction.NONE;
		}

		@Override
		public void onError(FacebookException error) {
			pendingAction = PendingAction.NONE;
		}

		@Override
		public void onSuccess(AppInviteDialog.Result result) {
			pendingAction = PendingAction.NONE;
		}
	};

	/**
	 * Sets the message each time before showing. Exceptions, for example from a window that is
	 * gone, are swallowed.
	 */
	private void showProgressDialog() {
		try {
			if (pd != null) {
				pd.setMessage("Please wait");
				pd.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The hit is sent from the UI thread, and screenName is not included in it. With no activity,
	 * the exception is swallowed and nothing is sent.
	 */
	public void sendGoogleAnalyticsEvent(final int screenName, final String category, final String action, final String label) {

		try {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					AppActivity.ga_app_tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
				}
			});
		} catch (Exception e) {

		}

	}

	/**
	 * Checks only that the SDK holds a current access token. Permissions are not looked at.
	 */
	public boolean isUserLogin() {
		if (AccessToken.getCurrentAccessToken() == null) {
			return false;
		}

		return true;
	}

	private void askForUserFriendsPermission() {
		List<String> permissions = Arrays.asList("user_friends");

		LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
	}

	private boolean hasUserFriendsPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains("user_friends");
	}

	/**
	 * Gates the friends request in getUserDetailsRequest's batch inside getUserFacebookData.
	 */
	private boolean canGetFriendsLeaderboard() {
		return AccessToken.getCurrentAccessToken() != null && hasUserFriendsPermission();
	}

	/**
	 * Asks for id, name and email. userName keeps only the first space-separated word, so "Jo Ann
	 * Smith" becomes "Jo". userId is read only when a name is present, and email only when
	 * present. Parse errors leave earlier values in place.
	 */
	private GraphRequest getUserDetailsRequest(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                if (user == null) {
                    return;
                }
                try {
                    if (user.has("name")) {
                        userName = user.getString("name");

						/*
						 * Get only first name from the name
						 * send to application.
						 */

                        if (userName != null && userName.contains(" ")) {
                            // A name made only of spaces splits into an empty array, which the
                            // length check guards against.
                            String[] nameList = userName.split(" ");
                            if (nameList.length > 0) {
                                userName = nameList[0];
                            }
                        }

                        /** Retrieve user id **/
                        userId = user.getString("id");
                    }

                    if (user.has("email")) {
                        userEmail = user.getString("email");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, email");
        request.setParameters(parameters);
        return request;
    }

	/**
	 * Builds the friend id list. For friends with ids 11 and 22 and a userId of 99, friendsList
	 * becomes "11,22,99" and the count rises by 2. An element without an id still counts but adds
	 * nothing to the list.
	 */
	private GraphRequest getFriendsDetailsRequest(AccessToken accessToken) {
		return GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {

			@Override
			public void onCompleted(JSONArray jsonArray, GraphResponse response) {
				try {

					final StringBuilder result = new StringBuilder();
					if (jsonArray != null && jsonArray.length() > 0) {

						/*
						 * Empty friends list in every refresh.
						 */
						friendsList = "";
						for (int i = 0; i < jsonArray.length(); i++) {
							number_of_friends++;
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject != null && jsonObject.has("id")) {
								result.append(jsonObject.getString("id"));
								result.append(",");
							}

						}
						if(number_of_friends > 0 ){
							result.append(userId);
						}

						friendsList = result.toString();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * With action 0 the result goes to loginCallback, and with any other value to
	 * getUserFbFriendsDataCallBack. Friends are fetched with the /me request only with the friends
	 * permission and an empty friendsList; otherwise the /me request runs alone and the callback
	 * gets the cached friends.
	 */
	void getUserFacebookData(final int action) {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// With no token nothing is sent, so neither AppActivity callback runs and a progress
		// dialog shown by getProfile stays up.
		if (accessToken != null) {

			final GraphRequest getUserDetailsRequest = getUserDetailsRequest(accessToken);
			GraphRequestBatch batch;
			// Friends are requested only with the friends permission and while no list is cached.
			if (canGetFriendsLeaderboard() && friendsList.length() == 0) {
				final GraphRequest getFriendsDetailsRequest = getFriendsDetailsRequest(accessToken);

				Bundle parameters = new Bundle();
				// Only the id field is needed to build friendsList.
				parameters.putString("fields", "id");

				getFriendsDetailsRequest.setParameters(parameters);
				batch = new GraphRequestBatch(getUserDetailsRequest, getFriendsDetailsRequest);
			} else {
				batch = new GraphRequestBatch(getUserDetailsRequest);
			}
			// Runs once the batch finishes and reports whatever the fields now hold: values from
			// this batch, or earlier ones when a request failed.
			batch.addCallback(new GraphRequestBatch.Callback() {
				@Override
				public void onBatchCompleted(GraphRequestBatch graphRequests) {
					dissmissDialog();
					if(action == 0){
						AppActivity.loginCallback(userId, userEmail, userName, friendsList, number_of_friends);	
					} else{
						AppActivity.getUserFbFriendsDataCallBack(userId, userEmail, userName, friendsList, number_of_friends);
					}
					
				}
			});

			batch.executeAsync();
		}
	}

	/**
	 * deep_link_url is ignored. The request has fixed text, a fixed object id and data "0", and
	 * its result goes to gameRequestCallback.
	 */
	public void lifeRequestForFbFreinds(String deep_link_url) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			if (GameRequestDialog.canShow()) {
				GameRequestContent content = new GameRequestContent.Builder()
						.setMessage("Come play the most loved Card game.")
						.setTitle("Spider Solitaire: Card game")
						.setObjectId("1161488140603046")
						.setData("0")
						.setActionType(GameRequestContent.ActionType.SEND)
						.build();
				requestDialog.show(content);
			}
		}
	}

	/**
	 * On success, the recipient ids are joined with commas, so ["1","2"] becomes "1,2", and passed
	 * to AppActivity.getShareGameObject. Cancel and error do nothing.
	 */
	private FacebookCallback<GameRequestDialog.Result> gameRequestCallback = new FacebookCallback<GameRequestDialog.Result>() {
		@Override
		public void onSuccess(GameRequestDialog.Result result) {
			final String requestId = result.getRequestId();
			// The user selects one or more friends and sends request to the selected friends
			List<String> recipients = result.getRequestRecipients();
			
			System.out.println("Result = "+ result + "  requestPlayerId = "+ requestId + " toPlayerIds =  "+ recipients);
			
			StringBuilder toPlayerIds = new StringBuilder();
			for (int i = 0; i < recipients.size(); i++) {
				                if (i > 0) {
				                    toPlayerIds.append(",");
				                }
				                toPlayerIds.append(recipients.get(i));
			}
			AppActivity.getShareGameObject(String.valueOf(toPlayerIds));
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException error) {
		}
	};

	/**
	 * Looks up only the first id, so the array must not be empty. When that lookup returns no
	 * error, every id in the array is deleted.
	 */
	void getLifeRequestInfo(final String[] requestID) {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {

			GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, requestID[0], new GraphRequest.Callback() {

				public void onCompleted(GraphResponse response) {
					try {
						if (response.getError() == null) {
							deleteFromFb(accessToken, requestID);
						} 
					} catch (NumberFormatException e) {
						
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			request.executeAsync();
		}
	}

	/**
	 * Sends one asynchronous delete per id, and responses are ignored.
	 */
	public static void deleteFromFb(AccessToken accessToken, String[] requestID) {
		for (int i = 0; i < requestID.length; i++) {
			GraphRequest.newDeleteObjectRequest(accessToken, requestID[i], new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {
					
				}

			}).executeAsync();
		}
	}

	/**
	 * Reads the request_ids query parameter of the launching intent's URI. For example, "123,456"
	 * yields two ids. Nothing happens without a token, a URI or the parameter.
	 */
	private void isLifeRequest() {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			Uri uri = mActivity.getIntent().getData();

			if (uri != null) {
				
				String requestIdParam = uri.getQueryParameter("request_ids");
				if (requestIdParam != null) {
					String[] requestIds = requestIdParam.split(",");
					getLifeRequestInfo(requestIds);
				}
			}
		}
	}

	/**
	 * The toast sits at the top, offset 100 pixels down. With no activity nothing is shown.
	 */
	public void showCustomToast(final String text) {
		try {
			if (mActivity != null) {
				Toast toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 100);
				toast.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the cached list, which is empty until a friends response has been processed.
	 */
	public String getUserFriends(){
		return friendsList;
	}
	
	public String getUserId(){
		return userId;
	}
	
	public String getUserName(){
		return userName;
	}

}
