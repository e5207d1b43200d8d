/*
 * Holds one area row in memory. TableAreas.createContentValues copies every field except id into
 * columns, and getAreaFromCursor fills every field back from a cursor, so a new field needs a
 * matching column in both places.
 */
package com.lorvivio.havellssmart.data.model;

import com.lorvivio.havellssmart.Constants;

/**
 * A named mesh group with an icon, stored in the "areas" table. id is the row id and areaID the mesh group
 * address; both stay -1 until set.
 */
public class Area {

    /**
     * Stays at Constants.INVALID_VALUE until setId is called with a stored row's _ID.
     */
    private int id = Constants.INVALID_VALUE;
    private int areaID = Constants.INVALID_VALUE;
    private String name;
    private String imageName;
    /**
     * The getter and setter pass this array reference through without copying, so a caller that
     * edits it changes the Area.
     */
    private byte[] imageInByte;
    private String selectedImageName;
    private byte[] selectedImageInByte;
    /**
     * Written into ContentValues as a boolean, and read back as true only when the column holds 1.
     */
    private boolean favourite;
    /**
     * Starts at Constants.INVALID_VALUE like id, unlike the place fields of Place and Gateway,
     * which start at 0.
     */
    private int placeID = Constants.INVALID_VALUE;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public byte[] getImageInByte() {
        return imageInByte;
    }

    public void setImageInByte(byte[] imageInByte) {
        this.imageInByte = imageInByte;
    }

    public String getSelectedImageName() {
        return selectedImageName;
    }

    public void setSelectedImageName(String selectedImageName) {
        this.selectedImageName = selectedImageName;
    }

    public byte[] getSelectedImageInByte() {
        return selectedImageInByte;
    }

    public void setSelectedImageInByte(byte[] selectedImageInByte) {
        this.selectedImageInByte = selectedImageInByte;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }
}
