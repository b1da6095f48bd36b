/*
 * Checks encrypted transport. When the key parameter is sent, the data is AES-encrypted Base64
 * text and the answer comes back encrypted under the same key. crypt serves both directions with
 * the fixed key.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SecurityTest extends WebAppTestBase {
    /**
     * Sixteen ASCII characters give the 16-byte key that AES-128 needs.
     */
    private static final String KEY = "0123456789abcdef";

    private static String crypt(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        byte[] out = cipher.doFinal(data);
        // Encrypting returns Base64 text ready for the query string, and decrypting returns the
        // plain UTF-8 text.
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(out) : new String(out, "UTF-8");
    }

    @Test
    public void encryptedActionAnswersUnderTheRequestKey() throws Exception {
        String data = crypt(Cipher.ENCRYPT_MODE, "{\"ITEMS\":[\"笔\"]}".getBytes("UTF-8"));
        String answer = get("/mobiledata", "action", "SecureItems", "key", KEY, "data", data);
        // The answer body is Base64 ciphertext, and decrypting it with the request key gives the
        // JSON array of rows.
        String plain = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(answer));
        assertEquals("笔", JSON.parseArray(plain).getJSONObject(0).getString("NAME"));

        // The same encrypted data sent without the key must be refused, because SecureItems
        // requires encrypted transport.
        MobileDataServletTest.assertError("-1", "SecureItems数据接口需要加密传输", get("/mobiledata", "action", "SecureItems", "data", data));
    }

    @Test
    public void pageRequestWithAKeyIsDecrypted() throws Exception {
        String data = crypt(Cipher.ENCRYPT_MODE, "{\"USER\":\"ann\"}".getBytes("UTF-8"));
        // A page request with a key is decrypted before its data reaches the context, so USER
        // shows on the page.
        assertTrue(get("/mobile", "action", "Index", "isContext", "true", "key", KEY, "data", data).contains("USER: ann"));
    }
}
