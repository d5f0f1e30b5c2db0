// Stand-in for Google Play services' GoogleApiClient: a client whose connection always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in APIs run inside the app and need no service to bind to, so connecting always
 * succeeds and the failure listeners are never called.
 */
public class GoogleApiClient {

    private final Context mContext;
    private final Map<Api<?>, Object> mApiOptions;
    private final List<ConnectionCallbacks> mConnectionCallbacks;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apiOptions,
            List<ConnectionCallbacks> connectionCallbacks) {
        mContext = context;
        mApiOptions = apiOptions;
        mConnectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The options the client was built with for the given API, or null.
     */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) mApiOptions.get(api);
    }

    /**
     * Reports the connection to every connection callback on the main thread.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private final Map<Api<?>, Object> mApiOptions = new HashMap<>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private boolean mAutoManage;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The built client connects at once. A connection never fails here, so the listener is
         * not kept.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            mAutoManage = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApiOptions.put(api, options);
            return this;
        }

        public Builder addApi(Api<?> api) {
            mApiOptions.put(api, null);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * A connection never fails here, so the listener is not kept.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(mContext, mApiOptions, mConnectionCallbacks);
            if (mAutoManage) {
                client.connect();
            }
            return client;
        }
    }
}
