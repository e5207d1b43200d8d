package com.calterex.internal.mesh_le;

import android.os.Bundle;

/**
 * The entry action of a state, given the machine's state data.
 */
abstract class BundleReader {
    abstract void execute(Bundle stateData);
}
