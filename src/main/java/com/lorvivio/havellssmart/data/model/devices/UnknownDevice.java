/*
 * Fallback device kind, reporting type 3, for unrecognised appearances.
 */
package com.lorvivio.havellssmart.data.model.devices;

public class UnknownDevice extends Device {

    @Override
    public int getType() {
        return 3;
    }
}
