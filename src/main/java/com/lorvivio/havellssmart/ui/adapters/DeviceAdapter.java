package com.lorvivio.havellssmart.ui.adapters;

/**
 * Injection target of DeviceAdapterComponent, which injects no fields and has no generated
 * implementation; the tree holds no adapter of this name.
 */
public class DeviceAdapter {
}
