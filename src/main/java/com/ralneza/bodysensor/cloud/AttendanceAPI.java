package com.ralneza.bodysensor.cloud;

/**
 * The server's attendance API, as Retrofit builds it. No request is declared yet.
 */
public interface AttendanceAPI {
}
