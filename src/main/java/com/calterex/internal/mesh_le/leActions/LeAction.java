/*
 * Base for queued BLE actions: execute() starts the work, handleEvent() reports whether an event
 * completed it, and both finish() and fail() hand control back to the manager's action processing.
 */
package com.calterex.internal.mesh_le.leActions;

import android.os.Bundle;

import com.calterex.internal.mesh_le.LeManager;

import java.lang.ref.WeakReference;

public abstract class LeAction {
  WeakReference<LeManager> managerRef;
  abstract public boolean handleEvent(Bundle data);
  abstract public void execute();
  public void finish() {
    managerRef.get().scheduleActionProcessing();
  }
  public void fail() {
    managerRef.get().scheduleActionProcessing();
  }
}
