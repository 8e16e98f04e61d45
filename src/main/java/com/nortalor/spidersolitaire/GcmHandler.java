package com.nortalor.spidersolitaire;

/**
 * The registration request that Gson turns into JSON: the call name, the push token and the id
 * of the device that holds it.
 */
public class GcmHandler {
    String callName, token, deviceId;

    public GcmHandler(String callName, String token, String deviceId) {
        this.callName = callName;
        this.token = token;
        this.deviceId = deviceId;
    }
}
