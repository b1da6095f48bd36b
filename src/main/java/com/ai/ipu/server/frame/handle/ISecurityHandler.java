package com.ai.ipu.server.frame.handle;

/**
 * Decrypts the data of a request under its key, and encrypts the answer under the same key.
 */
public interface ISecurityHandler {
    public String requestDecrypt(String key, String data) throws Exception;

    public String responseEncrypt(String data) throws Exception;
}
