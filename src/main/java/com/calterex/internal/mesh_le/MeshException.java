package com.calterex.internal.mesh_le;

/**
 * Raised by a mesh layer when a packet cannot be passed on.
 */
public class MeshException extends Exception {
    public MeshException(String message, Throwable cause) {
        super(message, cause);
    }
}
