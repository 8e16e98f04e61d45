package com.nortalor.spidersolitaire;

public class SharingHelper {

    /**
     * The apps a share can go to, by their package names.
     */
    public enum SHARE_WITH {
        FACEBOOK("com.facebook.katana"), WHATS_APP("com.whatsapp");

        private final String appName;

        SHARE_WITH(String appName) {
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }
    }
}
