/*
 * Pairs a JSON string with an msd string through plain getters and setters. Both fields start as
 * null.
 */
package com.nortalor.spidersolitaire;

public class MsdWithRequestObject {

    String json, msd;

    public String getJson() {
        return json;
    }

    public String getMsd() {
        return msd;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMsd(String msd) {
        this.msd = msd;
    }
}
