/*
 * Callbacks for opening a place's detail screen and toggling an empty view.
 */
package com.lorvivio.havellssmart.ui.interfaces;

public interface PlacesInterface {
	void goToDetailPlaceActivity(int placeId);

	void showEmptyView(boolean show);
}
