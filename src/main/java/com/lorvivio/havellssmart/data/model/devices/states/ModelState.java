package com.lorvivio.havellssmart.data.model.devices.states;

/**
 * Base of the state a device model reports, such as ModelPowerState.
 */
public abstract class ModelState {
}
