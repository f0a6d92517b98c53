/*
 * Checks a generated signature by unpacking it: undo the character swaps, Base64-decode, inflate,
 * parse the JSON fields, then recompute the HMAC-SHA256 over the same fields and compare.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Inflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class GenerateTestUserSigTest {
    /** The signature inflates to TLS 2.0 JSON whose TLS.sig is the HMAC-SHA256 of its fields. */
    @Test
    public void signatureVerifies() throws Exception {
        // Seconds, taken before generation so that TLS.time can be bounded from both sides.
        long before = System.currentTimeMillis() / 1000;
        String sig = GenerateTestUserSig.genTestUserSig("u1");

        // Maps '*', '-' and '_' back to '+', '/' and '=' before standard Base64 decoding.
        byte[] deflated = Base64.getDecoder().decode(sig.replace('*', '+').replace('-', '/').replace('_', '='));
        Inflater inflater = new Inflater();
        inflater.setInput(deflated);
        // One inflate into 2048 bytes; the JSON is expected to fit, and length is how much was
        // written.
        byte[] json = new byte[2048];
        int length = inflater.inflate(json);
        JSONObject doc = new JSONObject(new String(json, 0, length, StandardCharsets.UTF_8));

        assertEquals("2.0", doc.getString("TLS.ver"));
        assertEquals("u1", doc.getString("TLS.identifier"));
        assertEquals(GenerateTestUserSig.SDKAPPID, doc.getLong("TLS.sdkappid"));
        // 604800 seconds is seven days.
        assertEquals(604800, doc.getLong("TLS.expire"));
        long time = doc.getLong("TLS.time");
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(GenerateTestUserSig.SECRETKEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The fields go in this order, each as name:value ending in a newline, with the time read
        // from the document.
        String signed = "TLS.identifier:u1\nTLS.sdkappid:" + GenerateTestUserSig.SDKAPPID + "\nTLS.time:" + time + "\nTLS.expire:604800\n";
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))), doc.getString("TLS.sig"));
    }
}
