package com.ai.ipu.server.frame.handle.impl;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.server.frame.handle.ISecurityHandler;
import com.ai.ipu.server.servlet.ServletManager;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) under the request's key, whose UTF-8 bytes must be 16, 24 or 32 long;
 * the data and the answer travel as Base64 text. The key is kept for the rest of the request.
 */
public class DefaultSecurityHandler implements ISecurityHandler {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private ThreadLocal<String> keyThreadLocal = ThreadLocalManager.getThreadLocal("securityKeyThreadLocal", String.class);

    public String requestDecrypt(String key, String data) throws Exception {
        keyThreadLocal.set(key);
        if (data == null) {
            return null;
        }
        return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)), ServletManager.encode);
    }

    public String responseEncrypt(String data) throws Exception {
        return Base64.getEncoder().encodeToString(getCipher(Cipher.ENCRYPT_MODE, keyThreadLocal.get()).doFinal(data.getBytes(ServletManager.encode)));
    }

    private Cipher getCipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        return cipher;
    }
}
