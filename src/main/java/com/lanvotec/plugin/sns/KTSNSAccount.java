/*
 * Holds the uid and access token that the sign-in activity builds and KTSNSUtils saves and loads;
 * both are fixed when the object is made.
 */
package com.lanvotec.plugin.sns;

/**
 * An account signed in through a plug-in.
 */
public class KTSNSAccount {

    private final String uid;
    private final String accessToken;

    public KTSNSAccount(String uid, String accessToken) {
        this.uid = uid;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        // The activity logs this text when a sign-in succeeds.
        return "uid: " + uid + " access_token: " + accessToken;
    }
}
