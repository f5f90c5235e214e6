// Stand-in for Google Play services (base) GoogleApiClient: there is no Play services host here, so a
// client always connects. connect() and blockingConnect() both tell the connection callbacks through
// onConnected on the main thread; blockingConnect also returns a successful ConnectionResult.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<Api>();
        private final List<Scope> scopes = new ArrayList<Scope>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        /**
         * The context is ignored here, while the real Builder needs it to reach Play services.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final List<Api> apis;
    private final List<Scope> scopes;
    private final List<ConnectionCallbacks> callbacks;
    // Kept but never called: a connection here always succeeds.
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        apis = new ArrayList<Api>(builder.apis);
        scopes = new ArrayList<Scope>(builder.scopes);
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public List<Api> getApis() {
        return Collections.unmodifiableList(apis);
    }

    public List<Scope> getScopes() {
        return Collections.unmodifiableList(scopes);
    }

    /**
     * Each call posts onConnected again, even when already connected, whereas the real client does
     * nothing if it is already connected or connecting.
     */
    public void connect() {
        connected = true;
        postConnected();
    }

    /**
     * This returns at once and ignores the timeout, unlike the real call, which blocks until the
     * connection completes or times out.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        connected = true;
        postConnected();
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    private void postConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A client disconnected before the answer arrives tells nobody.
                if (!connected) {
                    return;
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }
}
