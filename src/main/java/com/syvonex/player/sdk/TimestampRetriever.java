/*
 * Posts a Unix timestamp for an event stream to a remote endpoint and returns the pts it answers
 * with. The constructor keeps the RequestData and base URL. requestTimestamp builds a JSON body
 * from that data and sends it asynchronously with OkHttp. It then reports either the pts from the
 * response's data object or an error to the given TimestampCallback, and cancel aborts the latest
 * call.
 */
package com.syvonex.player.sdk;

import android.util.Log;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

class TimestampRetriever {

    private final static String TAG = "TimestampRetriever";
    private final okhttp3.OkHttpClient client;
    private final String baseUrl;
    private final RequestData callback;
    /**
     * Replaced by each request, so cancel reaches only the most recent one.
     */
    private okhttp3.Call call;

    public static class RequestData {

        final boolean live;
        final StreamType playMode;
        final String externalId;
        final String token;
        final String appId;
        final long timestamp;

        /**
         * Null checks throw IllegalArgumentException before the other fields are set, so no
         * RequestData holds a null id, playMode, token or appId.
         */
        RequestData(String externalId, boolean live, StreamType playMode, String token, String appId, long timestamp) {
            this.timestamp = timestamp;
            Preconditions.checkNotNull(externalId, "ExternalId is null");
            Preconditions.checkNotNull(playMode, "playMode is null");
            Preconditions.checkNotNull(token, "Token is null");
            Preconditions.checkNotNull(appId, "App id is null");
            this.externalId = externalId;
            this.live = live;
            this.playMode = playMode;
            this.token = token;
            this.appId = appId;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "externalId='" + externalId + '\'' +
                    ", isLive=" + live +
                    ", playMode=" + playMode +
                    ", token='" + token + '\'' +
                    ", appId='" + appId + '\'' +
                    '}';
        }
    }

    public interface TimestampCallback {
        void onTimestamp(RequestData data, long pts);
        void onTimestampError(RequestData data, Exception ex);
    }

    TimestampRetriever(RequestData data, String baseUrlString) {
        callback = data;
        baseUrl = baseUrlString;
        Log.d(TAG, "Url:" + baseUrlString);
        client = new okhttp3.OkHttpClient();
    }

    /**
     * A constant without a case here throws IllegalStateException, which the JSONException catch
     * in requestTimestamp does not intercept, so it reaches the caller.
     */
    private static String streamName(StreamType playmode) {
        String name;
        switch (playmode) {
            case HD:
                name = "hd";
                break;
            case PANORAMIC:
                name = "pano";
                break;
            case HIGHLIGHT:
                name = "highlight";
                break;
            default:
                throw new IllegalStateException("Impossible playMode:" + playmode);
        }
        return name;
    }

    /**
     * No-op when nothing was requested or the latest call is already cancelled.
     */
    public void cancel() {
        Log.d(TAG, "cancel:");
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * timestampCallback may be null; the request is still sent but every outcome is dropped.
     */
    public void requestTimestamp(final TimestampCallback timestampCallback) {

        Log.d(TAG, "start: ");
        JSONObject json = new JSONObject();
        try {
            json.put("eventId", callback.externalId)
                    .put("streamName", streamName(callback.playMode))
                    .put("videoType", callback.live ? "live" : "vod")
                    .put("unixTimestamp", callback.timestamp);
        } catch (JSONException ex) {
            ex.printStackTrace();
            if (timestampCallback != null) {
                timestampCallback.onTimestampError(callback, ex);
            }
            return;
        }

        String endPoint = baseUrl + "/v1/events/tsToPts";
        // HttpUrl.parse returns null for an unparsable URL, so a bad base URL makes requireNonNull
        // throw NullPointerException to the caller instead of reaching timestampCallback.
        okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(endPoint);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json.toString()))
                .header("Content-Type", "application/json")
                .header("X-AppId", callback.appId)
                .header("Authorization", callback.token)
                .url(Objects.requireNonNull(parsed))
                .build();

        // enqueue returns at once; both callbacks below run on OkHttp's dispatcher threads, not
        // the caller's.
        call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Network failures and cancellation arrive here as IOException.
                Log.d(TAG, "onFailure: ");
                if (timestampCallback != null) {
                    timestampCallback.onTimestampError(callback, e);
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                Log.d(TAG, "onResponse: ");
                try {
                    // The body is read to a string once so it can be parsed on success or used as
                    // the error message otherwise.
                    String resultString = null;
                    okhttp3.ResponseBody body = response.body();
                    if (body != null) {
                        resultString = body.string();
                    }

                    // Only a 2xx status is parsed; for example a body of {"data":{"pts":90000}}
                    // reports 90000, while a 404 reports an IllegalStateException carrying the raw
                    // body text.
                    if (response.isSuccessful()) {
                        JSONObject json = new JSONObject(resultString);
                        // getJSONObject and getLong throw JSONException if data or pts is missing,
                        // and the catch below reports it through onTimestampError.
                        JSONObject data = json.getJSONObject("data");
                        long pts = data.getLong("pts");
                        if (timestampCallback != null) {
                            timestampCallback.onTimestamp(callback, pts);
                        }
                    } else {
                        if (timestampCallback != null) {
                            timestampCallback.onTimestampError(callback, new IllegalStateException(resultString));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (timestampCallback != null) {
                        timestampCallback.onTimestampError(callback, ex);
                    }
                }
            }
        });
    }
}
