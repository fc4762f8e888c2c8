/*
 * Runs LCOpenSDK_Api and LCOpenSDK_Crypter against a local OpenApiServer that is started once for
 * the whole class. The tests cover fetching a play token key, decrypting a play code sealed with
 * that key, a request the server refuses, the heartbeat, an HMAC helper checked against
 * javax.crypto, and sealing and opening data with a header. The API's host is static state shared
 * by every test. Tests that point it elsewhere therefore set it back to the shared server's
 * address before they end.
 */
package com.lorreno.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lorreno.opensdk.api.OpenApiServer;
import com.lorreno.opensdk.media.GetPlayTokenKey;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LCOpenSDK_ApiTest {
    /**
     * One server and its address serve every test in the class; both are set in startServer.
     */
    private static OpenApiServer sServer;
    private static String sHost;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new OpenApiServer();
        sHost = sServer.start();
        LCOpenSDK_Api.setHost(sHost);
    }

    /**
     * Fetches the key for a token directly through a GetPlayTokenKey request, bypassing
     * decryptPlayCode.
     */
    private static String playTokenKey(String token) throws Exception {
        GetPlayTokenKey request = new GetPlayTokenKey();
        request.data.token = token;
        GetPlayTokenKey.Response response = LCOpenSDK_Api.request(request, 5000);
        return response.data.playTokenKey;
    }

    /**
     * Seals text with the play code and key. A zero return means success, and size[0] receives the
     * number of bytes written. The output must fit in 256 bytes, and it is read back as UTF-8
     * text.
     */
    private static String seal(String plainText, String playCode, String key) {
        byte[] plain = plainText.getBytes(StandardCharsets.UTF_8);
        byte[] sealed = new byte[256];
        int[] size = new int[1];
        assertEquals(0, LCOpenSDK_Crypter.encryptDeviceInfo(plain, plain.length, playCode, key, sealed, size));
        return new String(sealed, 0, size[0], StandardCharsets.UTF_8);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void fetchesThePlayTokenKeyAndDecryptsAPlayCodeWithIt() throws Exception {
        String key = playTokenKey("token-1");
        assertFalse(key.isEmpty());
        // decryptPlayCode receives only the token, so it must obtain the same key for "token-1" by
        // itself in order to open the sealed code.
        assertEquals("play-1234", LCOpenSDK_Api.decryptPlayCode("token-1", "code-7", seal("play-1234", "code-7", key), 5000));
    }

    @Test
    public void aPlayTokenKeyThatFailedToArriveIsAskedForAgain() throws Exception {
        String sealed = seal("play-5678", "code-8", playTokenKey("token-3"));
        LCOpenSDK_Api.decryptPlayCode("token-2", "code-8", sealed, 5000);
        // Nothing listens on this port, so the next decryption cannot fetch the key for "token-3"
        // and returns an empty string.
        LCOpenSDK_Api.setHost("http://localhost:1");
        assertEquals("", LCOpenSDK_Api.decryptPlayCode("token-3", "code-8", sealed, 5000));
        LCOpenSDK_Api.setHost(sHost);
        // After the host is restored, the same call succeeds, so the failed fetch was not kept as
        // the answer for "token-3".
        assertEquals("play-5678", LCOpenSDK_Api.decryptPlayCode("token-3", "code-8", sealed, 5000));
    }

    @Test
    public void aRequestTheServerRefusesThrows() {
        GetPlayTokenKey request = new GetPlayTokenKey();
        // The server refuses an empty token, and request reports the refusal by throwing.
        request.data.token = "";
        try {
            LCOpenSDK_Api.request(request, 5000);
            // fail() throws an AssertionError, which is an Error rather than an Exception, so the
            // catch below does not swallow it.
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void heartbeatAndHmacRunThroughTheNativeBusiness() throws Exception {
        assertEquals(0, LCOpenSDK_Api.checkHeartBeat());
        // A second server is started only to get an address, then stopped, so the heartbeat
        // reaches a port with nothing listening and returns -1.
        OpenApiServer stopped = new OpenApiServer();
        LCOpenSDK_Api.setHost(stopped.start());
        stopped.stop();
        assertEquals(-1, LCOpenSDK_Api.checkHeartBeat());
        LCOpenSDK_Api.setHost(sHost);

        // An HMAC-SHA256 digest is 32 bytes, which Base64 encodes as 44 characters, so the 64-byte
        // buffer is large enough.
        byte[] out = new byte[64];
        int[] size = new int[1];
        LCOpenSDK_Api.hmacSha256Base64Encrypt("local-key".getBytes(), "source".getBytes(), out, size);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("local-key".getBytes(), "HmacSHA256"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal("source".getBytes())),
                new String(out, 0, size[0], StandardCharsets.US_ASCII));
    }

    @Test
    public void sealedDataOpensOnlyWithItsKey() {
        byte[] plain = "device-secret".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = new byte[128];
        byte[] opened = new byte[128];
        int[] size = new int[1];
        assertEquals(0, LCOpenSDK_Crypter.encryptData(plain, plain.length, "k1", 1, 1, sealed, size));
        // The length is saved because the calls below reuse size and overwrite size[0].
        int sealedLen = size[0];
        // Data that is already sealed carries its header, so sealing it a second time is refused.
        assertEquals(LCOpenSDK_Crypter.ENCRYPT_ALREADY_ENCRYPTED,
                LCOpenSDK_Crypter.encryptData(sealed, sealedLen, "k1", 1, 1, new byte[128], size));
        assertEquals(LCOpenSDK_Crypter.DECRYPT_KEY_ERROR,
                LCOpenSDK_Crypter.decryptDataWithHead(sealed, sealedLen, "k2", opened, size));
        // Data without a header is reported as not encrypted, even when the right key is given.
        assertEquals(LCOpenSDK_Crypter.DECRYPT_DATA_NOT_ENCRYPTED,
                LCOpenSDK_Crypter.decryptDataWithHead(plain, plain.length, "k1", opened, size));
        assertEquals(0, LCOpenSDK_Crypter.decryptDataWithHead(sealed, sealedLen, "k1", opened, size));
        assertEquals("device-secret", new String(opened, 0, size[0], StandardCharsets.UTF_8));
    }
}
