// Stand-in for the Google Play services class InstanceID, for this project's runs and tests.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The id is made once, kept in the app's SharedPreferences and reused. Tokens are derived from the
 * id, so the same inputs always give the same token.
 */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";
    private static final Object LOCK = new Object();

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new InstanceID(app != null ? app : context);
    }

    public String getId() {
        synchronized (LOCK) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).apply();
            }
            return id;
        }
    }

    /** Returns id + ":" + hex SHA-1 of authorizedEntity + scope. extras are not used. */
    public String getToken(String authorizedEntity, String scope, Bundle extras)
            throws IOException {
        if (TextUtils.isEmpty(authorizedEntity) || TextUtils.isEmpty(scope)) {
            throw new IOException("Authorized entity and scope are required");
        }
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-1")
                    .digest((authorizedEntity + scope).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        StringBuilder token = new StringBuilder(getId()).append(':');
        for (byte b : digest) {
            token.append(Character.forDigit((b >> 4) & 0xf, 16));
            token.append(Character.forDigit(b & 0xf, 16));
        }
        return token.toString();
    }
}
