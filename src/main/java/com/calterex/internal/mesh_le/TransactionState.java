package com.calterex.internal.mesh_le;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The {@code TransactionState} class is the data container for a state with the management for
 * the entry & default actions and a {@code HashMap} of actions in relation to an event
 *
 * @see Packet
 * @see StateMachine
 */
final class TransactionState{
    /**
     * Holds one state's entry action, per-event actions and default action. isActive decides
     * whether a cancel of the transaction is immediate.
     */
    private String name;
    private EntryAction entryAction;
    private EventAction defaultAction;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, EventAction> actions;
    private AtomicBoolean active;
    private int priority;

    /**
     * Create a new state without a priority
     *
     * @param name the user friendly name of the state
     */
    TransactionState(String name) {
        this.name = name;
        this.actions = new HashMap<Integer, EventAction>();
        this.active = new AtomicBoolean(false);
        // -1 marks a state created without a priority.
        this.priority = -1;
    }

    /**
     * Create a new state with a priority
     *
     * @param name     the user friendly name of the state
     * @param priority the priority of the state
     */
    TransactionState(String name, int priority) {
        this.name = name;
        this.actions = new HashMap<Integer, EventAction>();
        this.active = new AtomicBoolean(false);
        this.priority = priority;
    }

    @Override
    public String toString(){
        return name;
    }

    /**
     * Add an entry action when this state is entered
     *
     * @param action the action to be performed
     */
    /*package*/TransactionState setEntryAction(EntryAction action){
        entryAction = action;

        return this;
    }

    EntryAction getEntryAction() {
        return entryAction;
    }

    public boolean isActive(){
        return active.get();
    }
    /**
     * One-way: nothing shown resets the flag. StateMachine reads it when the state is entered.
     */
    public void activate(){
        active.set(true);
    }

    /**
     * Associate an action with an event within the current state
     *
     * @param event  the byte representation of the event
     * @param action the action to be performed
     */
    TransactionState addAction(byte event, EventAction action){
        // The byte is sign-extended into the key, e.g. (byte)0x90 is stored as -112.
        actions.put(new Integer(event), action);

        return this;
    }

    /**
     * Set the default action in this state
     *
     * @param defaultAction the default action
     */
    TransactionState setDefaultAction(EventAction defaultAction) {
        this.defaultAction = defaultAction;
        return this;
    }

    EventAction getDefaultAction(){
        return defaultAction;
    }

    /**
     * Get the action to be performed on a specific event within a state
     *
     * @param event the event used to find then action
     * @return EventAction the action that was found if not then the default action is returned
     * <code>defaultAction</code>
     */
    /*package*/EventAction getAction(int event) {
        // Reports only whether an event-specific action exists, not whether a default was used.
        Log.d("Mesh:TransactionState", String.format("State %s: Action for event: 0x%x, found? %b", name, event, actions.get(event) != null));

        // See if there is an action for this event, return the default action
        // if nothing is found.
        EventAction action = actions.get(event);

        // With neither a specific nor a default action this returns null, which dispatchEvent
        // treats as "no action".
        if (action == null) {
            action = getDefaultAction();
        }

        return action;
    }

}
