/*
 * Runs one Volley request synchronously on the AsyncTask worker thread and reports to the listener
 * on the main thread. The order is onPreExecute, then processResponse or onFailure depending on
 * whether mError was set, then onPostExecute. A cancelled task gets only onTaskCancelled.
 */
package com.belritix.smartmansions.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Makes one HTTP request with Volley and hands its outcome to the listener: the body to
 * processResponse, an error to onFailure, then onPostExecute.
 */
public class AsyncRequestTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "AsyncRequestTask";
    private Context mContext;
    private String mTag;
    private String mUrl;
    private int mMethod;
    private Map<String, String> mParams;
    private AsyncRequestTaskListener mListener;
    /**
     * Set only by the background thread when the request fails, so null afterwards means success.
     */
    private VolleyError mError;

    /**
     * @param method one of com.android.volley.Request.Method
     * @param params form parameters sent with a POST or PUT, may be null
     */
    public AsyncRequestTask(Context context, String tag, String url, int method,
                            Map<String, String> params, AsyncRequestTaskListener listener) {
        mContext = context;
        mTag = tag;
        mUrl = url;
        mMethod = method;
        mParams = params;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        FileLog.d(TAG, mTag + " request " + mUrl);
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future is both the success and the error listener, so future.get() below returns the
        // body or throws with the Volley error as its cause.
        StringRequest request = new StringRequest(mMethod, mUrl, future, future) {
            @Override
            protected Map<String, String> getParams() {
                return mParams;
            }
        };
        request.setTag(mTag);
        // Each call builds its own queue, and the finally block stops it whether the wait
        // succeeded or not.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(request);
        try {
            return future.get();
        } catch (InterruptedException e) {
            mError = new VolleyError(e);
        } catch (ExecutionException e) {
            // A cause that is not a VolleyError is wrapped, so onFailure always receives one.
            mError = e.getCause() instanceof VolleyError ? (VolleyError) e.getCause() : new VolleyError(e.getCause());
        } finally {
            queue.stop();
        }
        FileLog.d(TAG, mTag + " request failed: " + mError);
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        // Tests mError rather than the response, so a null body still counts as success.
        if (mError == null) {
            mListener.processResponse(response);
        } else {
            mListener.onFailure(mError);
        }
        mListener.onPostExecute();
    }

    @Override
    protected void onCancelled() {
        mListener.onTaskCancelled();
    }
}
