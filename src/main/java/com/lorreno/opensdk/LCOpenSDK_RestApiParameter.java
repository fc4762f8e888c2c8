/*
 * Splits the configured host URL into host and port for RestApiConfig, and adds the CA path and
 * safe code.
 */
package com.lorreno.opensdk;

import android.net.Uri;

import com.lorreno.opensdk.api.LCOpenSDK_Api_Impl;
import com.lorreno.opensdk.api.RestApiConfig;
import com.lorreno.opensdk.api.client.ClientEnvironment;

/**
 * The native REST layer's settings, taken from what LCOpenSDK_Api was given (host, CA, safe code).
 */
public class LCOpenSDK_RestApiParameter {
    public static RestApiConfig getConfig() {
        Uri host = Uri.parse(LCOpenSDK_Api_Impl.getHost());
        RestApiConfig config = new RestApiConfig();
        config.host = host.getHost() == null ? "" : host.getHost();
        config.port = host.getPort() > 0 ? host.getPort() : "http".equals(host.getScheme()) ? 80 : 443;
        config.caPath = LCOpenSDK_Api_Impl.getCaPath();
        config.safeCode = ClientEnvironment.getClientSafeCode();
        return config;
    }
}
