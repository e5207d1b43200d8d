/*
 * A Device whose getType returns 1, with nothing else overridden.
 */
package com.lorvivio.havellssmart.data.model.devices;

public class LightDevice extends Device {

    @Override
    public int getType() {
        return 1;
    }
}
