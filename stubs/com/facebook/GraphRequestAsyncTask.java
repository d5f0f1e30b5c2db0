// Stand-in for the Facebook SDK's GraphRequestAsyncTask: runs a Graph request in the background.
package com.facebook;

import android.os.AsyncTask;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, GraphResponse> {

    private final GraphRequest mRequest;

    GraphRequestAsyncTask(GraphRequest request) {
        mRequest = request;
    }

    @Override
    protected GraphResponse doInBackground(Void... params) {
        return mRequest.executeAndWait();
    }

    @Override
    protected void onPostExecute(GraphResponse response) {
        mRequest.onCompleted(response);
    }
}
