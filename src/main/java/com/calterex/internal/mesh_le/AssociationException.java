package com.calterex.internal.mesh_le;

/**
 * Raised when an association cannot be started.
 */
public class AssociationException extends RuntimeException {
    public AssociationException(String message) {
        super(message);
    }
}
