package com.lorvivio.havellssmart.chipmonk_utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The colour conversion the light frames carry: [R, G, B, W] levels, the strongest at 255. */
public class RgbToPwmTest {

    private static void assertLevels(double[] expected, int r, int g, int b) {
        assertArrayEquals(expected, new RgbToPwm().RgbToPwm(r, g, b), 0.1);
    }

    @Test
    public void aColourInsideTheGamutMixesTheTwoCornersOfItsTriangleWithWhite() {
        // green-blue-white: the screen's Morning preset
        assertLevels(new double[] {0, 22.2, 44.1, 255}, 255, 180, 107);
        // red-green-white: Evening
        assertLevels(new double[] {255, 102.1, 0, 14.2}, 255, 141, 11);
        // blue-red-white, rows swapped back into R, G, B, W order
        assertLevels(new double[] {255, 0, 139.8, 0}, 200, 50, 150);
    }

    @Test
    public void aColourOutsideTheGamutIsMovedOntoItsNearestSide() {
        assertLevels(new double[] {40.9, 255, 0, 12.0}, 0, 255, 0);
        assertLevels(new double[] {12.4, 0, 255, 0}, 0, 0, 255);
    }
}
