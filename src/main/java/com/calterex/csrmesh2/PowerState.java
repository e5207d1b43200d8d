package com.calterex.csrmesh2;

/**
 * Power state of a device; the ordinal is the value on the wire (OFF = 0, ON = 1).
 */
public enum PowerState {
    OFF,
    ON
}
