package com.nortalor.spidersolitaire;

import com.nortalor.common.MyConstants;
import com.nortalor.spidersolitaire.util.IabHelper;
import com.nortalor.spidersolitaire.util.IabResult;
import com.nortalor.spidersolitaire.util.Purchase;

class AppActivity$5 implements IabHelper.OnIabPurchaseFinishedListener {
    @Override
    public void onIabPurchaseFinished(final IabResult result, final Purchase info) {
        // Cleared on every result, success or failure.
        AppActivity.purchaseIsOn = false;
        if (result.isFailure()) {
            System.out.println("In-app Failed");
            
            try {
            	AppActivity.sendGoogleAnalyticsEvent(1, "Home", "Remove Ads", "Failed");
            }catch(Exception e){}
            
        }
        else if (result.isSuccess() && info.getSku().equals(MyConstants.REMOVE_ADS)) {
            AppActivity.setRemoveAdPref(true);
            AppActivity.removeAllAds();
            // The preference is saved and ads removed before the GL thread is told.
            AppActivity.activity.runOnGLThread(new AppActivity$5$1(this));
            
            AppActivity.sendGoogleAnalyticsEvent(1, "Home", "Remove Ads", "Success");
            
            AppActivity.logTransaction( info.getSku(), "Remove Ads", info.getOrderId(), 2.99f);
            
        }
    }
}
