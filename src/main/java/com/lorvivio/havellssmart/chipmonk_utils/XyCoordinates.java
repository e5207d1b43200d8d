package com.lorvivio.havellssmart.chipmonk_utils;

/**
 * A point in the CIE xy chromaticity plane.
 */
public class XyCoordinates {

    private double x;

    private double y;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
