package com.belritix.smartmansions.utils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Told by {@link AsyncRequestTask} about its request, always on the main thread.
 */
public interface AsyncRequestTaskListener {

    void onPreExecute();

    void onPostExecute();

    void onProgress(String message, String jsonString);

    /**
     * @param response the body of a successful answer
     */
    boolean processResponse(String response);

    void onFailure(VolleyError error);

    void onTaskCancelled();

    boolean saveResponse(JSONObject jsonObject);
}
