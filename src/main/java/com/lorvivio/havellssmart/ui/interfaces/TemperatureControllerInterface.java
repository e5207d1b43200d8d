/*
 * Callbacks for the up, down and text buttons of a temperature controller.
 */
package com.lorvivio.havellssmart.ui.interfaces;

public interface TemperatureControllerInterface {
	void buttonUpClicked();

	void buttonDownClicked();

	void buttonTextClicked();
}
