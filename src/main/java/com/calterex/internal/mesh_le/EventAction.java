package com.calterex.internal.mesh_le;

import android.os.Bundle;

/**
 * The action a state runs for one event.
 */
abstract class EventAction {
    /**
     * @param packet the received packet
     * @param stateData data kept by the machine between states, may be null
     * @param event the event code, i.e. the packet's opcode
     * @return the packet to send in reply, or null
     */
    abstract Packet handle(Packet packet, Bundle stateData, int event);
}
