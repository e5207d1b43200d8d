package com.lorvivio.havellssmart.api;

/**
 * Owns the mesh channel. Only what the data layer reads is here so far: the instance, which is
 * null until the mesh stack is started, and the gateway chosen for the REST channel, which is null
 * while none is selected.
 */
public class MeshLibraryManager {

    private static MeshLibraryManager mInstance;

    private String mSelectedGatewayUUID;

    public static MeshLibraryManager getInstance() {
        return mInstance;
    }

    public String getSelectedGatewayUUID() {
        return mSelectedGatewayUUID;
    }
}
