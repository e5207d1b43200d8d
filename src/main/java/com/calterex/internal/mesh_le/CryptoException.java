package com.calterex.internal.mesh_le;

/**
 * Raised when an MCP payload cannot be encrypted or decrypted.
 */
public class CryptoException extends MeshException {
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
