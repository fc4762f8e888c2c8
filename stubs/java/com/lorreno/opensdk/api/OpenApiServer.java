/* Stand-in for the cloud open platform's REST server, which can't be had here: an HTTP server on
 * this machine (port from the setting openapi.port, default any free one) that answers the
 * requests LCOpenSDK_Api_Impl posts and the native library's heartbeat. It keeps in memory the
 * play token key it issued for each token. Only the methods the app calls are served. */
package com.lorreno.opensdk.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class OpenApiServer {
    private final Map<String, String> mPlayTokenKeys = new HashMap<String, String>();
    private HttpServer mServer;

    /** Starts serving and answers the base URL to give LCOpenSDK_Api.setHost. */
    public synchronized String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", Integer.getInteger("openapi.port", 0)), 0);
        mServer.createContext("/", exchange -> answer(exchange));
        mServer.start();
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public synchronized void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject result = new JsonObject();
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8"))
                    .getAsJsonObject();
            JsonObject params = body.getAsJsonObject("params");
            if ("getPlayTokenKey".equals(body.get("method").getAsString())) {
                String token = params.has("token") ? params.get("token").getAsString() : "";
                if (token.isEmpty()) {
                    error(result, "1", "token is empty");
                } else {
                    JsonObject data = new JsonObject();
                    data.addProperty("playTokenKey", playTokenKey(token));
                    result.addProperty("code", "0");
                    result.addProperty("msg", "");
                    result.add("data", data);
                }
            } else if ("checkHeartBeat".equals(body.get("method").getAsString())) {
                result.addProperty("code", "0");
                result.addProperty("msg", "");
            } else {
                error(result, "2", "unknown method");
            }
        } catch (RuntimeException e) {
            error(result, "3", "bad request");
        }
        byte[] out = result.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String playTokenKey(String token) {
        String key = mPlayTokenKeys.get(token);
        if (key == null) {
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            StringBuilder hex = new StringBuilder();
            for (byte b : raw) {
                hex.append(String.format("%02x", b));
            }
            key = hex.toString();
            mPlayTokenKeys.put(token, key);
        }
        return key;
    }

    private static void error(JsonObject result, String code, String msg) {
        result.addProperty("code", code);
        result.addProperty("msg", msg);
    }
}
