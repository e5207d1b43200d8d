package com.lorvivio.havellssmart.events;

/**
 * A change in the app or the mesh channel rather than a device reply.
 */
public class MeshSystemEvent extends MeshEvent {

    public enum SystemEvent {
        PLACE_CHANGED,
        DEVICE_STATUS_CHANGE,
        CHANNEL_READY,
        CHANNEL_NOT_READY
    }

    public SystemEvent what;

    public MeshSystemEvent(SystemEvent what) {
        this.what = what;
    }
}
