package com.calterex.internal.mesh_le;

import android.os.Bundle;

/**
 * The entry action of a state, given the machine's state data.
 */
abstract class EntryAction {
    abstract void execute(Bundle stateData);
}
