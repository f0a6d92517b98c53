/*
 * Builds a signed, deflated user signature string for a user id. genTestUserSig passes the class
 * constants to GenTLSSignature. GenTLSSignature puts the version, identifier, app id, expiry and
 * the current time in seconds into a JSON object. It then has hmacsha256 sign a newline-separated
 * text of the same values with the key string, and adds that Base64 signature to the JSON. The
 * JSON text is compressed and returned in a Base64 alphabet where '+', '/' and '=' become '*', '-'
 * and '_'; an empty signature makes the whole result empty.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateTestUserSig {
    public static final int SDKAPPID = 0;

    /**
     * Lifetime in seconds written as TLS.expire: 7 × 24 × 3600 = 604800, one week.
     */
    private final static int EXPIRETIME = 604800;

    public final static String SECRETKEY = "YOUR_SECRET_KEY";


    /**
     * Passes null as the user buffer, so TLS.userbuf is left out of both the JSON and the signed
     * text.
     */
    public static String genTestUserSig(String userid){
        return GenTLSSignature(SDKAPPID,userid,EXPIRETIME,null,SECRETKEY);
    }
    /**
     * The JSON document and the HMAC text must be built from the same values, or the signature
     * will not verify.
     */
    private static String GenTLSSignature(long sdkappid ,String userid,long expire,byte [] private_buf,String priKeyContent)
    {
        // Read once because the same seconds value must appear in TLS.time and in the signed text.
        long current = System.currentTimeMillis()/1000;

        JSONObject sigDoc=new JSONObject();
        try {
            sigDoc.put("TLS.ver", "2.0");
            sigDoc.put("TLS.identifier", userid);
            sigDoc.put("TLS.sdkappid", sdkappid);
            sigDoc.put("TLS.expire", expire);
            sigDoc.put("TLS.time", current);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays null when no buffer is given, which tells hmacsha256 to leave out its userbuf
        // line.
        String base64_buf = null;
        if(private_buf!=null){
            // No line breaks enter the signed text.
            base64_buf = Base64.encodeToString(private_buf,Base64.NO_WRAP);
            try {
                sigDoc.put("TLS.userbuf", base64_buf);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String sig = hmacsha256(sdkappid,userid,current,expire,priKeyContent,base64_buf);
        // hmacsha256 returns an empty string when the key encoding, the algorithm or the key is
        // rejected, and then no token is built.
        if (sig.length()==0){
            return "";
        }

        try {
            sigDoc.put("TLS.sig", sig);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Deflater compressor = new Deflater();
        compressor.setInput(sigDoc.toString().getBytes(Charset.forName("UTF-8")));
        compressor.finish();
        byte[] compressedBytes = new byte[2048];
        // One deflate call fills at most the 2048-byte array, and copyOfRange keeps only the count
        // of bytes it reports.
        int compressedBytesLength = compressor.deflate(compressedBytes);
        // Frees the compressor's native resources; it is not used after this.
        compressor.end();
        return new String(base64EncodeUrl (Arrays.copyOfRange(compressedBytes, 0, compressedBytesLength)));

    }

    private static String hmacsha256(long sdkappid,String userid,long currTime,long expire,String priKeyContent,String base64_buf)
    {

        // Each field is a name:value line ending in a newline. For user alice, app id 0, time 1000
        // and expiry 604800 the text is TLS.identifier:alice, TLS.sdkappid:0, TLS.time:1000 and
        // TLS.expire:604800 on four lines.
        String contentToBeSigned ="TLS.identifier:"+userid+"\n";
        contentToBeSigned+="TLS.sdkappid:"+sdkappid+"\n";
        contentToBeSigned+="TLS.time:"+currTime+"\n";
        contentToBeSigned+="TLS.expire:"+expire+"\n";
        if(null != base64_buf)
            contentToBeSigned+="TLS.userbuf:" + base64_buf +"\n";
        try {
            byte[] byteKey = priKeyContent.getBytes("UTF-8");
            final String HMAC_SHA256 = "HmacSHA256";
            Mac hmac = Mac.getInstance(HMAC_SHA256);
            SecretKeySpec keySpec = new SecretKeySpec(byteKey, HMAC_SHA256);
            hmac.init(keySpec);
            byte[] rawHmac = hmac.doFinal(contentToBeSigned.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line so it goes into the JSON as a plain string
            // value.
            return Base64.encodeToString(rawHmac,Base64.NO_WRAP);

        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (InvalidKeyException e) {
            return "";
        }

    }

    /**
     * Encodes without line breaks, then swaps characters in place so '+', '/' and '=' no longer
     * appear; every other byte and the length stay the same.
     */
    private static byte[] base64EncodeUrl(byte[] input)
    {
        byte[] base64 = Base64.encode(input,Base64.NO_WRAP);
        for (int i = 0; i < base64.length; ++i){
            switch (base64[i]){
                case '+':base64[i]='*';break;
                case '/':base64[i]='-';break;
                case '=':base64[i]='_';break;
                default:break;
            }
        }
        return base64;
    }
}
