/*
 * Stand-in for the LinkedIn SDK's APIHelper: a profile request answers, on the main thread, the
 * session's emailAddress and pictureUrl, or an error without a valid session.
 */
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getRequest ignores its url and answers from the current LISession, whereas the LinkedIn SDK
 * sends an authenticated request to that url and answers with the server's reply.
 */
public class APIHelper {

    private static final APIHelper INSTANCE = new APIHelper();

    public static APIHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void getRequest(final Context context, String url, final ApiListener listener) {
        final LISession session = LISessionManager.getInstance(context).getSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!session.isValid()) {
                    listener.onApiError(new LIApiError());
                    return;
                }
                try {
                    JSONObject profile = new JSONObject().put("emailAddress", session.email);
                    if (session.pictureUrl != null) profile.put("pictureUrl", session.pictureUrl);
                    listener.onApiSuccess(new ApiResponse(profile));
                } catch (JSONException e) {
                    listener.onApiError(new LIApiError());
                }
            }
        });
    }
}
