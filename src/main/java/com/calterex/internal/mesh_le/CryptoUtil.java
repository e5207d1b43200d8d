package com.calterex.internal.mesh_le;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of MCP payloads under the network key. The nonce and source (bytes 0-4) stay clear and
 * make the counter of AES-CTR over the rest, so the output has the input's length. The input is not
 * changed.
 */
final class CryptoUtil {
    private static final int CLEAR = 5;

    private CryptoUtil() {
    }

    static byte[] encrypt(byte[] plain, byte[] key) throws CryptoException {
        return crypt(Cipher.ENCRYPT_MODE, plain, key);
    }

    static byte[] decrypt(byte[] data, byte[] key) throws CryptoException {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(int mode, byte[] in, byte[] key) throws CryptoException {
        if (in.length < CLEAR) {
            throw new CryptoException("MCP payload too short", null);
        }
        byte[] out = in.clone();
        byte[] iv = new byte[16];
        System.arraycopy(in, 0, iv, 0, CLEAR);
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            cipher.doFinal(in, CLEAR, in.length - CLEAR, out, CLEAR);
            return out;
        } catch (GeneralSecurityException e) {
            throw new CryptoException("MCP payload could not be processed", e);
        }
    }
}
