/*
 * Holds app-wide values as public statics: fixed strings and integer codes for server call names,
 * permission requests, share targets and leaderboard ids, plus mutable screen and ad state that
 * any class can read or reassign. initCommonTools must run with an Activity before the screen,
 * ad-size and link fields are read; until then the ints are 0, the booleans false and those link
 * strings null. Each call recomputes the pixel sizes from the current display and resets the ad
 * flags, so it also serves as a reset.
 */
package com.nortalor.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.nortalor.spidersolitaire.R;

public class MyConstants {

    public static String COMPANY_WEBSITE;
    public static String TAG = "SpiderSolitaire";
    public static String APPNAME = "Spider Solitaire";
    public static final String APP_NAME = "spidersolitaire";
    /**
     * Ad sizes here are in pixels, not dp, and are filled in only by initCommonTools.
     */
    public static int RECT_ADMOB_WIDTH;
    public static int RECT_ADMOB_HEIGHT;
    public static int ADBANNER_HEIGHT;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * These three flags and isAdMobShowing are set to false and 0 on every initCommonTools call;
     * other values come only from outside this class.
     */
    public static boolean isRectViewLoaded;
    public static boolean isBannerViewLoaded;
    public static boolean isShowingBannerView;
    public static int isAdMobShowing;
    /**
     * Holds densityDpi from the most recent initCommonTools call and is used only for the
     * dp-to-pixel conversions there.
     */
    private static int DENSITY;
    public static String SHARE_TEXT_ACHIEVEMENT = "I just earned an achievement in Spider Solitaire. Awesome classic card game. Must try!";
    public static final String FB_INSTALL_MESSGAE = "Please install Facebook App";
    public static final String SHARE_TXT_ON_GAME = "Hey, I just started playing this Spider Solitaire game and it's easy time killer! You'll love it too, try it";
    public static final String CALLNAME_DC_FETCH_DAILY_STATS = "fetch_daily_awards";
    public static final String CALLNAME_UPDATE_DAILY_GAME_SCORE = "submit_daily_score";
    public static final String CALLNAME_DC_GET_LEADERBOARD = "get_leaderboard";
    public static final String CALLNAME_DC_GET_USER_RANK = "get_user_rank";
    public static final String CALLNAME_DC_GET_FB_LEADERBOARD = "get_fb_leaderboard";
    public static final String CALLNAME_DC_GET_CALENDAR = "get_month_calendar_data";
    public static final String CALLNAME_DC_GAME_STATS = "get_daily_game_stats";
    public static final String CALLNAME_REQUEST_DC_GAME_DATA = "get_daily_game";
    public static String CALL_NAME_UPDATE_GCM_ID = "callnameupdategcmid";
    /**
     * Three distinct codes, 1 to 3, for the permission popup state; they share no values with the
     * request codes below.
     */
    public static final int NEVER_ASK_PERMISSION_POP = 1;
    public static final int PERMISSION_ALLREADY_DONE_POP = 2;
    public static final int PERMISSION_POP_ON = 3;
    /**
     * Distinct request codes, so a permission result can be matched to the request that produced
     * it.
     */
    public static final int READ_EXTERNEL_STORAGE_APP_PERMISSION = 1100;
    public static final int WRITE_EXTERNEL_STORAGE_APP_PERMISSION = 1101;
    public static String FACEBOOK_LIKE_LINK;
    public static String PRIVACY_POLICY_LINK;
    public static String RATE_US_LINK = "https://play.google.com/store/apps/details?id=com.example.spidersolitaire";
    public static String MORE_GAME_LINK = "https://play.google.com/store/apps/developer?id=Example%20Studio";
    public static String REMOVE_ADS = "remove_ads";
    public static final int IN_APP_RESPONSE = 7330;
    public static String FCM_ID_REGISTER_ON_SERVER = "IS_FCM_ID_REGISTER_ON_SERVER";
    public static final int MEDAL_SHARE = 321123;
    public static final int FB_TAG = 1015;
    public static final int WHATSAPP_TAG = 1016;
    public static final int NATIVE_TAG = 1017;

    public static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static String SHARE_LINK_FB = "http://bit.ly/spisolAF";
    public static String SHARE_LINK_WHATSAPP = "http://bit.ly/spisolAW";
    public static String SHARE_LINK_GENERIC = "http://bit.ly/spisolAG";


    //******************************************* SHARING PLACES **********************************************//

    public static final int ACHIEVEMENT_SHARE = 5000;
    public static final int LEADERBOARD_SHARE = 5001;
    public static final int SCORE_SHARE = 5002;
    public static final int POSTER_SHARE = 5003;
    /**
     * The VC_ codes continue the same numbering, 5004 to 5007, so every share place from 5000 up
     * has a unique code.
     */
    public static final int VC_FACEBOOK_SHARE = 5004;
    public static final int VC_LDB_SHARE = 5005;
    public static final int VC_ACHIEVEMENT_SHARE = 5006;
    public static final int VC_SCORE_SHARE = 5007;

    /**
     * The same values as FB_TAG, WHATSAPP_TAG and NATIVE_TAG.
     */
    public static final int shareType_Facebook = FB_TAG;
    public static final int shareType_WhatsApp = WHATSAPP_TAG;
    public static final int shareType_Genric = NATIVE_TAG;

    /**
     * A separate numbering, 1 to 3, from the shareType_ values of 1015 to 1017, so a value from
     * one set never equals a value from the other.
     */
    public static final int SHARING_ON_FACEBOOK = 1;
    public static final int SHARING_ON_WHATSAPP = 2;
    public static final int SHARING_ON_NATIVE = 3;


    public static final int DC_LEADERBOARD = 60001;
    public static final int DC_TROPHY_LAYER = 30030;

    //*************************  LEADERBOARD IDS  ************************//

    public static String LEADERBOARD_ID_SUIT_1 = "YOUR_LEADERBOARD_ID_SUIT_1";
    /**
     * One id per suit count, with constants for 1, 2 and 4 only.
     */
    public static String LEADERBOARD_ID_SUIT_2 = "YOUR_LEADERBOARD_ID_SUIT_2";
    public static String LEADERBOARD_ID_SUIT_4 = "YOUR_LEADERBOARD_ID_SUIT_4";


    /**
     * Casts the context to Activity, so any other Context type fails with ClassCastException
     * before any field is set.
     */
    public static void initCommonTools(Context context) {
        Activity activity = (Activity) context;
        int adBannerHeight = 50;
        // A false is_phone resource widens the banner from 50 dp to 90 dp.
        if (!activity.getResources().getBoolean(R.bool.is_phone)) {
            adBannerHeight = 90;
        }
        // The default display's width and height, in pixels.
        SCREEN_WIDTH = activity.getWindowManager().getDefaultDisplay().getWidth();
        SCREEN_HEIGHT = activity.getWindowManager().getDefaultDisplay().getHeight();
        DENSITY = activity.getResources().getDisplayMetrics().densityDpi;
        // Converts dp to px as dp * densityDpi / DENSITY_DEFAULT (160), with integer division
        // truncating. At densityDpi 480 this gives 300*480/160 = 900 px wide and 250*480/160 =
        // 750 px high.
        RECT_ADMOB_WIDTH = (300 * DENSITY) / DisplayMetrics.DENSITY_DEFAULT;
        RECT_ADMOB_HEIGHT = (250 * DENSITY) / DisplayMetrics.DENSITY_DEFAULT;
        // At 480 dpi the banner becomes 50*480/160 = 150 px on a phone, or 90*480/160 = 270 px
        // otherwise.
        ADBANNER_HEIGHT = (adBannerHeight * DENSITY) / DisplayMetrics.DENSITY_DEFAULT;
        isRectViewLoaded = false;
        isAdMobShowing = 0;
        isBannerViewLoaded = false;
        isShowingBannerView = false;
        // These links are assigned only here, so they stay null until initCommonTools has run.
        COMPANY_WEBSITE = "http://www.studio.example/";
        FACEBOOK_LIKE_LINK = "https://www.facebook.com/pages/Example-Studio/000000000000000";
        PRIVACY_POLICY_LINK = "http://www.studio.example/privacy-policy.html";
    }
}
