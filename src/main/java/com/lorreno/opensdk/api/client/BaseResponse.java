package com.lorreno.opensdk.api.client;

/**
 * Common part of every answer of the open platform: code "0" is success, otherwise msg says why.
 * Subclasses add their data.
 */
public class BaseResponse {
    public String code;
    public String msg;
}
