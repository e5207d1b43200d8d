package com.calterex.internal.mesh_le;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The mesh's key store and the checksums and key exchange it rests on: 128-bit keys derived from a
 * pass phrase and a salt (SHA-256), the 8-byte frame MAC (HMAC-SHA256), the UUID hash, and for
 * association a P-192 ECDH key pair, HMAC confirmations and the key wrap (AES-CTR under a key drawn
 * from the shared secret and a label). Public key halves and the shared secret are 24 bytes,
 * little-endian; the first half is the point's x, the second its y.
 */
final class ChecksumUtil {
    private static final Map<String, byte[]> keys = new ConcurrentHashMap<String, byte[]>();
    private static final List<byte[]> passMaterial = new ArrayList<byte[]>();
    private static final Provider provider = new BouncyCastleProvider();
    private static KeyPair localKeys;

    private ChecksumUtil() {
    }

    /** Derives a key from a pass phrase and a salt and stores it under a name. */
    static void registerKey(String name, String passPhrase, String salt) {
        byte[] material = (passPhrase + salt).getBytes(Charset.forName("UTF-8"));
        synchronized (passMaterial) {
            passMaterial.add(material);
        }
        keys.put(name, deriveKey(material));
    }

    /** @throws IndexOutOfBoundsException when no key has that name */
    static byte[] lookupKey(String name) {
        byte[] key = keys.get(name);
        if (key == null) {
            throw new IndexOutOfBoundsException("No key named " + name);
        }
        return key;
    }

    /** Zeroes the pass phrase material kept from key derivation; the derived keys stay. */
    static void wipeKeys() {
        synchronized (passMaterial) {
            for (byte[] material : passMaterial) {
                Arrays.fill(material, (byte) 0);
            }
            passMaterial.clear();
        }
    }

    static byte[] deriveKey(byte[] material) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(material), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 8-byte MAC of data under a stored key, or null when the key is missing. */
    static byte[] computeMac(String keyName, byte[] data) {
        byte[] key = keys.get(keyName);
        return key == null ? null : mac(key, data);
    }

    static byte[] mac(byte[] key, byte[] data) {
        try {
            return computeHmac(data, key, 8);
        } catch (InvalidKeyException e) {
            return null;
        }
    }

    /** A hash of a 16-byte UUID: 31 bits, or 64 bits when hash31 is false. */
    static long computeUuidHash(byte[] uuid, boolean reverse, boolean hash31) {
        byte[] bytes = uuid.clone();
        if (reverse) {
            ByteUtils.reverseBytes(bytes);
        }
        try {
            long hash = ByteUtils.bytesToLong(MessageDigest.getInstance("SHA-256").digest(bytes), 24, 8, false);
            return hash31 ? hash & 0x7FFFFFFFL : hash;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] computeHmac(byte[] message, byte[] key, int length) throws InvalidKeyException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(message), length);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Wraps (or, the same call again, unwraps) data under the shared secret; same length. */
    static byte[] encrypt(byte[] data, byte[] secret, String label) throws InvalidKeyException {
        byte[] key = computeHmac(label.getBytes(Charset.forName("UTF-8")), secret, 16);
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] getPublicKeyFirst() {
        return publicKeyHalf(localKeyPair(), true);
    }

    static byte[] getPublicKeySecond() {
        return publicKeyHalf(localKeyPair(), false);
    }

    /** ECDH of the local private key with a peer's public key, null when the key is not valid. */
    static byte[] computeSharedSecret(byte[] second, byte[] first) {
        return sharedSecret(localKeyPair().getPrivate(), first, second);
    }

    private static synchronized KeyPair localKeyPair() {
        if (localKeys == null) {
            localKeys = newKeyPair();
        }
        return localKeys;
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
            generator.initialize(new ECGenParameterSpec("secp192r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] publicKeyHalf(KeyPair pair, boolean first) {
        ECPoint w = ((ECPublicKey) pair.getPublic()).getW();
        return toLittleEndian(first ? w.getAffineX() : w.getAffineY());
    }

    static byte[] sharedSecret(PrivateKey own, byte[] first, byte[] second) {
        try {
            ECPoint point = new ECPoint(fromLittleEndian(first), fromLittleEndian(second));
            KeyFactory factory = KeyFactory.getInstance("EC", provider);
            ECPublicKey ownParams = (ECPublicKey) localKeyPair().getPublic();
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH", provider);
            agreement.init(own);
            agreement.doPhase(factory.generatePublic(new ECPublicKeySpec(point, ownParams.getParams())), true);
            byte[] secret = agreement.generateSecret();
            ByteUtils.reverseBytes(secret);
            return secret;
        } catch (GeneralSecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] toLittleEndian(BigInteger value) {
        byte[] be = value.toByteArray();
        byte[] out = new byte[24];
        for (int i = 0; i < 24 && i < be.length; i++) {
            out[i] = be[be.length - 1 - i];
        }
        return out;
    }

    private static BigInteger fromLittleEndian(byte[] le) {
        byte[] be = le.clone();
        ByteUtils.reverseBytes(be);
        return new BigInteger(1, be);
    }
}
