/*
 * Common type for place entries, each reporting through isSection whether it counts as a section.
 */
package com.lorvivio.havellssmart.data.model.places;

public interface PlaceItem {
    boolean isSection();
}
