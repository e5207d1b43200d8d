/*
 * Callback that receives the position of the item chosen in a picker.
 */
package com.lorvivio.havellssmart.ui.interfaces;

public interface PickerInterface {
	void onItemSelected(int position);
}
