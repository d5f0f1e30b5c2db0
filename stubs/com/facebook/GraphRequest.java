// Stand-in for the Facebook SDK's GraphRequest: the Graph "me" request, answered with the logged-in account's fields.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The "fields" parameter lists the comma-separated fields to answer with; "id,name" when
     * missing.
     */
    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Answers in the background; the callback gets the answer on the main thread.
     */
    public GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.execute();
        return task;
    }

    /**
     * The account's value for every requested field it has.
     */
    GraphResponse executeAndWait() {
        JSONObject me = new JSONObject();
        try {
            for (String field : mParameters.getString("fields", "id,name").split(",")) {
                if (mAccessToken.mAccount.containsKey(field)) {
                    me.put(field, mAccessToken.mAccount.getString(field));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return new GraphResponse(me);
    }

    void onCompleted(GraphResponse response) {
        mCallback.onCompleted(response.getJSONObject(), response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
