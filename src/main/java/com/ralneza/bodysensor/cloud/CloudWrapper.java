package com.ralneza.bodysensor.cloud;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;

/**
 * This class encapsulates the Retrofit library and exposes the API
 * implementations used to communicate with the server.
 *
 */

public class CloudWrapper {

    public static final String WEB_API_ENDPOINT = "https://cloud-service.example/api";
    private static CloudWrapper sCloudWrapper;

    private String mAccessToken;

    private ActivityTrackerAPI mActivityTrackerAPI;
    private AttendanceAPI mAttendanceAPI;

    /**
     * Returns the shared instance and creates it with the default executors on first use. Later
     * calls return that same instance.
     */
    public static CloudWrapper newInstance() {
        if(sCloudWrapper == null) {
            sCloudWrapper = new CloudWrapper();
        }
        return sCloudWrapper;
    }

    /**
     * The executors only apply if no instance exists yet. Once either factory has created one,
     * these arguments are ignored.
     */
    public static CloudWrapper newInstance(Executor httpExecutor, Executor callbackExecutor) {
        if(sCloudWrapper == null) {
            sCloudWrapper = new CloudWrapper(httpExecutor, callbackExecutor);
        }
        return sCloudWrapper;
    }

    /**
     * A direct constructor call builds a separate adapter and does not become the shared instance.
     */
    public CloudWrapper(Executor httpExecutor, Executor callbackExecutor) {
        init(httpExecutor, callbackExecutor);
    }

    /** Creates an Retrofit adapter with a certain executor */
    public CloudWrapper() {
        // In this case we use two different threads to HTTP request and callback

        // Executor for HTTP request
        Executor httpExecutor = Executors.newSingleThreadExecutor();

        // Executor for callback on the main/UI thread
        MainThreadExecutor callbackExecutor = new MainThreadExecutor();
        // The single-thread executor runs requests one at a time in submission order, while
        // callbacks are posted to the main thread.
        init(httpExecutor, callbackExecutor);
    }

    /** Generates API implementations necessary for communicate to the server */
    private void init(Executor httpExecutor, Executor callbackExecutor) {

        // FULL logging writes request and response headers and bodies to the log.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setExecutors(httpExecutor, callbackExecutor)
                .setEndpoint(WEB_API_ENDPOINT)
                .setRequestInterceptor(new WebApiAuthenticator()) // Add headers
                .build();

        // Both APIs share this adapter, so they use the same endpoint, executors and headers.
        mAttendanceAPI = restAdapter.create(AttendanceAPI.class);
        mActivityTrackerAPI = restAdapter.create(ActivityTrackerAPI.class);
    }

    public CloudWrapper setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        return this;
    }

    public AttendanceAPI getAttendanceAPI() { return mAttendanceAPI; }
    public ActivityTrackerAPI getActivityTrackerAPI() { return mActivityTrackerAPI; }

    /** Inner class that can be passed to Retrofit RestAdapter to add extra HTTP headers */
    private class WebApiAuthenticator implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {

            request.addHeader("Accept", "application/json"); // Data type that this client accepts
            request.addHeader("Content-type", "application/json"); // Data type of this request
        }
    }
}
