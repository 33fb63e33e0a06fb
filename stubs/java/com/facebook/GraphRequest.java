/*
 * Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread, the
 * token's account with the requested fields among email and picture.data.url.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The me request is built from the token's own fields without any Graph API call, unlike the SDK,
 * which sends it over the network.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) return null;
        String fields = parameters.getString("fields", "");
        try {
            JSONObject me = new JSONObject();
            if (fields.contains("email")) me.put("email", accessToken.email);
            if (fields.contains("picture") && accessToken.pictureUrl != null) {
                me.put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.pictureUrl)));
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
