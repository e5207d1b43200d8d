/*
 * Callbacks for opening or controlling a device by id and toggling an empty view.
 */
package com.lorvivio.havellssmart.ui.interfaces;

public interface DevicesInterface {
	void goToDeviceActivity(int deviceId);

	void showEmptyView(boolean show);

	void goToDeviceControl(int deviceId);
}
