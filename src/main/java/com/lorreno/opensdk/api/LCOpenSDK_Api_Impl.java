/*
 * Keeps the platform host and optional CA file in static fields shared by every caller. request
 * builds the JSON envelope, POSTs it and reads the answer into the request's response class. On
 * HTTPS connections, trustConfiguredCa replaces the trust when a CA is configured. HTTP failures
 * and a non-"0" code both surface as exceptions, so callers see only successful answers or null.
 */
package com.lorreno.opensdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.client.ClientEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sends REST requests to the open platform: a JSON POST of {id, method, system, params} to
 * host/method, answered by {code, msg, data}. A host without a scheme is reached over https.
 */
public class LCOpenSDK_Api_Impl {
    private static final Gson GSON = new Gson();
    private static String sHost = "";
    private static String sCaPath;

    public static void setHost(String strHost) {
        sHost = strHost;
        // Clears any CA file set earlier by setHostEx, so that file is no longer used.
        sCaPath = null;
    }

    public static void setHostEx(String strHost, String strCaPath) {
        sHost = strHost;
        sCaPath = strCaPath;
    }

    /** The host as a URL base, e.g. "https://host:443". */
    public static String getHost() {
        return sHost.contains("://") ? sHost : "https://" + sHost;
    }

    public static String getCaPath() {
        return sCaPath;
    }

    /**
     * nTimeout is in milliseconds. Throws when the server cannot be reached or answers an error
     * code; returns null for an empty answer.
     */
    public static BaseResponse request(BaseRequest request, int nTimeout) throws Exception {
        JsonObject system = new JsonObject();
        system.addProperty("os", ClientEnvironment.getSystem());
        system.addProperty("osVersion", ClientEnvironment.getSystemVersion());
        system.addProperty("safeCode", ClientEnvironment.getClientSafeCode());
        JsonObject body = new JsonObject();
        body.addProperty("id", UUID.randomUUID().toString());
        body.addProperty("method", request.getMethod());
        body.add("system", system);
        body.add("params", GSON.toJsonTree(request.getParams()));

        HttpURLConnection conn = (HttpURLConnection) new URL(getHost() + "/" + request.getMethod()).openConnection();
        try {
            if (conn instanceof HttpsURLConnection) {
                trustConfiguredCa((HttpsURLConnection) conn);
            }
            // Each timeout bounds the connect and every single read separately, not the whole
            // call.
            conn.setConnectTimeout(nTimeout);
            conn.setReadTimeout(nTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            // The body is fully written and closed before getResponseCode sends the request and
            // reads the status.
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            // Gson gives null for an empty body, and that null is returned as is.
            BaseResponse response = GSON.fromJson(answer.toString("UTF-8"), request.getResponseClass());
            // An answer without a code field also fails this check and throws.
            if (response != null && !"0".equals(response.code)) {
                throw new Exception(response.code + " " + response.msg);
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }

    /** Trusts only the CA of setHostEx's file, or of ClientEnvironment's CA info, when one is set. */
    private static void trustConfiguredCa(HttpsURLConnection conn) throws Exception {
        String caInfo = ClientEnvironment.getCaInfo();
        // A CA file from setHostEx takes precedence over ClientEnvironment's CA text; with
        // neither, the platform's default trust is left in place.
        InputStream ca = sCaPath != null ? new FileInputStream(sCaPath)
                : caInfo != null ? new ByteArrayInputStream(caInfo.getBytes("UTF-8")) : null;
        if (ca == null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // Loading with null creates an empty keystore, so the single CA entry added next is
            // all the trust manager accepts.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(ca));
        } finally {
            // The stream is closed even when the certificate cannot be parsed.
            ca.close();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so the client presents no certificate of its own.
        context.init(null, tmf.getTrustManagers(), null);
        conn.setSSLSocketFactory(context.getSocketFactory());
    }
}
