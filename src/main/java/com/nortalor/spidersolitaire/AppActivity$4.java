package com.nortalor.spidersolitaire;

import com.nortalor.common.MyConstants;
import com.nortalor.spidersolitaire.util.IabHelper;
import com.nortalor.spidersolitaire.util.IabResult;
import com.nortalor.spidersolitaire.util.Inventory;

class AppActivity$4 implements IabHelper.QueryInventoryFinishedListener {
    @Override
    public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
        // Without an in-app helper the inventory is ignored, and only the first-install ad setup
        // runs.
        if (AppActivity.inAppHelper == null) {
            if (!AppActivity.getPref().getRemoveAdVal() && AppActivity.getIsFirstInstallFlag()) {
                AppActivity.activity.initailizeGoogleAds();
            }
            AppActivity.setIsFirstInstallFlag();
            return;
        }
        try {
            if (inventory != null) {
                System.out.println("in-app inventory is not null");
                if (inventory.hasPurchase(MyConstants.REMOVE_ADS)) {
                    System.out.println("in-app Restore hasPurchase item");
                    // Acts only while the preference is unset, so later queries do not remove ads
                    // again.
                    if (!AppActivity.getRemoveAdPref()) {
                        AppActivity.setRemoveAdPref(true);
                        System.out.println("in-app Restore hasPurchase setting preference");
                        AppActivity.removeAllAds();
                        AppActivity.activity.runOnGLThread(new AppActivity$4$1(this));
                    }
                    // Any exception from here on is swallowed by the empty catch below.
                    final String price = inventory.getSkuDetails(MyConstants.REMOVE_ADS).getPrice();
                    System.out.println("In-app price of inapp " + price);
                }
                else {
                    System.out.println("in-app  has not Purchased item");
                    // Ads start only on first install and only while ad removal is off; the
                    // first-install flag is updated either way.
                    if (!AppActivity.getPref().getRemoveAdVal() && AppActivity.getIsFirstInstallFlag()) {
                        AppActivity.activity.initailizeGoogleAds();
                    }
                    AppActivity.setIsFirstInstallFlag();
                }
            }
            System.out.println("In-app enter on QueryInventoryFinishedListener");
        }
        catch (Exception ex) {}
        System.out.println("In-app Query inventory was successful.");
    }
}
