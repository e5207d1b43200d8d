/*
 * Callbacks for opening or controlling an area, counting its devices, and toggling an empty view.
 */
package com.lorvivio.havellssmart.ui.interfaces;

public interface AreasInterface {
	void goToAreasActivity(int areaId);

	void showEmptyView(boolean show);

	int getNumberDevicesInArea(int areaId);

	void goToAreasControl(int areaId);
}
