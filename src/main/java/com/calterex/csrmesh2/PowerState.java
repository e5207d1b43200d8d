package com.calterex.csrmesh2;

/**
 * A device's power state; the ordinal is the value sent on the wire.
 */
public enum PowerState {
    OFF, ON
}
