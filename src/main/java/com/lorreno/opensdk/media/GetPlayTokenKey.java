/*
 * Builds the getPlayTokenKey call: getParams hands over the data object holding the token, and
 * getResponseClass tells the caller to read the answer as Response, whose data carries
 * playTokenKey.
 */
package com.lorreno.opensdk.media;

import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;

/**
 * Asks for the key that play codes issued under a token are encrypted with.
 */
public class GetPlayTokenKey extends BaseRequest {
    /**
     * The caller fills in token before sending; getParams returns this same instance.
     */
    public RequestData data = new RequestData();

    public GetPlayTokenKey() {
        super("getPlayTokenKey");
    }

    @Override
    public Object getParams() {
        return data;
    }

    @Override
    public Class<? extends BaseResponse> getResponseClass() {
        return Response.class;
    }

    public static class RequestData {
        public String token;
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        public static class ResponseData {
            public String playTokenKey;
        }
    }
}
