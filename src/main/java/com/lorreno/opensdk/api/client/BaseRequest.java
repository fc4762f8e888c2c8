package com.lorreno.opensdk.api.client;

/**
 * One call of the open platform's REST API: the method name, its parameters and the type its
 * answer is read into.
 */
public abstract class BaseRequest {
    private final String mMethod;

    protected BaseRequest(String method) {
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }

    public abstract Object getParams();

    public abstract Class<? extends BaseResponse> getResponseClass();
}
