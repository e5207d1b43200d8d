/*
 * Abstract base for events that carry their payload in a public Bundle.
 */
package com.lorvivio.havellssmart.events;

import android.os.Bundle;

public abstract class MeshEvent {
    public Bundle data;
}
