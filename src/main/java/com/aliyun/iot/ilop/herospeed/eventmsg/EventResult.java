/*
 * Carries one reply through an event bus as a value fixed at construction: the request key, a
 * success or error code, and a payload of any type that the receiver casts according to the
 * request it answers.
 */
package com.aliyun.iot.ilop.herospeed.eventmsg;

/**
 * An answer posted on EventBus: the request it answers (a URL, or a key of EventConstants), whether
 * it succeeded (RESULT_SUCCESS or RESULT_ERROR) and its payload (for an error, the message text).
 */
public class EventResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = 1;

    private final String requestUrl;
    private final int responseCode;
    private final Object object;

    public EventResult(String requestUrl, int responseCode, Object object) {
        this.requestUrl = requestUrl;
        this.responseCode = responseCode;
        this.object = object;
    }

    public static EventResult getResult(String requestUrl, int responseCode, Object object) {
        return new EventResult(requestUrl, responseCode, object);
    }

    /** The request this answers; never null, so it can be switched on. */
    public String getRequestUrl() {
        return requestUrl == null ? "" : requestUrl;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        // Prints the stored requestUrl as is, so a null shows here as "null" while getRequestUrl
        // returns the empty string.
        return "EventResult{requestUrl=" + requestUrl + ", responseCode=" + responseCode + ", object=" + object + "}";
    }
}
