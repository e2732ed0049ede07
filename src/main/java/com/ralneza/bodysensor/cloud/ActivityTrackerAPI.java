package com.ralneza.bodysensor.cloud;

/**
 * The server's activity-tracker API, as Retrofit builds it. No request is declared yet.
 */
public interface ActivityTrackerAPI {
}
