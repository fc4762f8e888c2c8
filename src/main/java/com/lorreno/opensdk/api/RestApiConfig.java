package com.lorreno.opensdk.api;

/**
 * What the native REST layer is initialised with (BusinessManager.initRestApi).
 */
public class RestApiConfig {
    public String host;
    public int port;
    public String caPath;
    public String safeCode;
}
