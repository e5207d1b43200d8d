/*
 * Converts an 8-bit RGB colour into four PWM levels. It linearizes each channel with the sRGB
 * gamma curve, maps the result to CIE XYZ, then to xy chromaticity. xyzToPwm places that point in
 * one of three triangles, each formed by two of the red, green and blue corners plus the white
 * point, and first projects it onto a gamut edge if it lies outside all three. It then builds a
 * 3×3 matrix from those corners, inverts it, and scales its last column so the strongest channel
 * reaches 255. RgbToPwm must run first on an instance, because it sets the corner fields that the
 * other methods read.
 */
package com.lorvivio.havellssmart.chipmonk_utils;

public class RgbToPwm {

    /**
     * The corner and white-point coordinates are re-created and reset on every RgbToPwm call; the
     * private helpers only read them afterwards.
     */
    private XyCoordinates whiteCoord;

    private XyCoordinates greenCoord;

    private XyCoordinates blueCoord;

    private XyCoordinates redCoord;

    /**
     * Result array, allocated anew on each call, so arrays returned earlier are not changed by
     * later calls. Index 0 pairs with the red corner, 1 with green, 2 with blue and 3 with white.
     */
    private double[] PWM;

    /**
     * Chromaticity of the current colour; nearestPointOnLine moves it in place when it lies
     * outside the gamut.
     */
    private XyCoordinates xy_new;

    /**
     * Although it shares the class name, this is an ordinary method with a return type, not a
     * constructor, so callers invoke it on an existing instance.
     */
    public double[] RgbToPwm(int R, int G, int B)
    {
        PWM = new double[4];

        whiteCoord = new XyCoordinates();
        greenCoord = new XyCoordinates();
        blueCoord = new XyCoordinates();
        redCoord = new XyCoordinates();
        xy_new = new XyCoordinates();

        whiteCoord.setX(0.4612);
        whiteCoord.setY(0.4128);
        greenCoord.setX(0.1795);
        greenCoord.setY(0.7135);
        blueCoord.setX(0.1114);
        blueCoord.setY(0.1279);
        redCoord.setX( 0.6714);
        redCoord.setY(0.3145);

        // Example: R=255 gives r=1.0, which the gamma step keeps at 1.0 and the scaling below
        // turns into 100.
        double r = R/255.0;
        double g = G/255.0;
        double b = B/255.0;

        // Values at or below 0.04045 use the linear segment, e.g. 10/255≈0.0392 becomes
        // 0.0392/12.92≈0.00304. Larger values use the 2.4 power curve.
        r = ((r > 0.04045) ? Math.pow((( r + 0.055) / 1.055),2.4) : (r/12.92));		//GAMMA CORRECTION
        g = ((g > 0.04045) ? Math.pow((( g + 0.055) / 1.055),2.4) : (g/12.92));
        b = ((b > 0.04045) ? Math.pow((( b + 0.055) / 1.055),2.4) : (b/12.92));

        r = r * 100.0;
        g = g * 100.0;
        b = b * 100.0;

        // Pure white (100,100,100) gives X=95.05, Y=100.0, Z=108.9, which xyzToPwm turns into
        // x≈0.3127, y≈0.3290.
        double X = 0.4124*r + 0.3576*g + 0.1805*b;
        double Y = 0.2126*r + 0.7152*g + 0.0722*b;
        double Z = 0.0193*r + 0.1192*g + 0.9505*b;

        return xyzToPwm(X,Y,Z);
    }

    private double[] xyzToPwm(double x, double y, double z)
    {
        // All-black input gives a zero sum, so the point is set to (0,0) instead of dividing by
        // zero.
        if ((x + y + z) == 0)
        {
            xy_new.setX(0);
            xy_new.setY(0);
        } else {
            xy_new.setX(x / (x + y + z));
            xy_new.setY(y / (x + y + z));
        }

        boolean inside_triangle_RG = false;
        boolean inside_triangle_GB = false;
        boolean inside_triangle_BR = false;
        boolean outside_triangle = false;
        boolean beyondBR = false, beyondGB = false, mustProject = false;

        inside_triangle_RG = checkInTriangle(redCoord, greenCoord, whiteCoord, xy_new);

        inside_triangle_GB = checkInTriangle(greenCoord, blueCoord, whiteCoord, xy_new);

        inside_triangle_BR = checkInTriangle(blueCoord, redCoord, whiteCoord, xy_new);

        outside_triangle = !inside_triangle_RG && !inside_triangle_GB
                && !inside_triangle_BR;

        double M[][] = new double[3][3];

        if (outside_triangle) {
            // point lies outside the gamut: pick the side it is nearest to
            beyondBR = (getSign(blueCoord, redCoord, xy_new) < 0);

            if (!beyondBR) {
                beyondGB = (getSign(greenCoord, blueCoord, xy_new) < 0);
            }

            // mustProject marks that xy_new must be projected, and the flag chosen here selects the
            // matrix below.
            mustProject = true;
            // Reusing the inside flags sends the projected point through the same matrix and PWM
            // branches as an inside point. Blue–red is tested before green–blue, and red–green is
            // the fallback when neither sign is negative.
            inside_triangle_BR = beyondBR;
            inside_triangle_GB = beyondGB;

            if (!beyondBR && !beyondGB) {
                inside_triangle_RG = true;
            }
        }

        ///////////////////////////////////////////////////////
        //calculate closest point from xy_new towards vector
        //and update the closest point
        ///////////////////////////////////////////////////////
        if (mustProject) {
            if (beyondBR) {
                // Projection moves xy_new onto the chosen edge line, so its matrix uses only that
                // edge's two corners plus white.
                nearestPointOnLine(redCoord, blueCoord, xy_new);
            } else if (beyondGB) {
                nearestPointOnLine(greenCoord, blueCoord, xy_new);
            } else {
                nearestPointOnLine(redCoord, greenCoord, xy_new);
            }
        }

        //////////////////////////////////////
        // ----------Generate M Matrix
        //////////////////////////////////////
        if (inside_triangle_RG) {
            // Rows 0 and 1 hold each corner's x and y offset from xy_new, divided by that corner's
            // y. The row of ones below makes the solved weights sum to 1.
            M[0][0] = ((redCoord.getX() - xy_new.getX()) / redCoord.getY());
            M[0][1] = ((greenCoord.getX() - xy_new.getX()) / greenCoord.getY());
            M[0][2] = ((whiteCoord.getX() - xy_new.getX()) / whiteCoord.getY());

            M[1][0] = ((redCoord.getY() - xy_new.getY()) / redCoord.getY());
            M[1][1] = ((greenCoord.getY() - xy_new.getY()) / greenCoord.getY());
            M[1][2] = ((whiteCoord.getY() - xy_new.getY()) / whiteCoord.getY());
        } else if (inside_triangle_GB) {
            M[0][0] = ((greenCoord.getX() - xy_new.getX()) / greenCoord.getY());
            M[0][1] = ((blueCoord.getX() - xy_new.getX()) / blueCoord.getY());
            M[0][2] = ((whiteCoord.getX() - xy_new.getX()) / whiteCoord.getY());

            M[1][0] = ((greenCoord.getY() - xy_new.getY()) / greenCoord.getY());
            M[1][1] = ((blueCoord.getY() - xy_new.getY()) / blueCoord.getY());
            M[1][2] = ((whiteCoord.getY() - xy_new.getY()) / whiteCoord.getY());
        } else if (inside_triangle_BR) {
            M[0][0] = ((blueCoord.getX() - xy_new.getX()) / blueCoord.getY());
            M[0][1] = ((redCoord.getX() - xy_new.getX()) / redCoord.getY());
            M[0][2] = ((whiteCoord.getX() - xy_new.getX()) / whiteCoord.getY());

            M[1][0] = ((blueCoord.getY() - xy_new.getY()) / blueCoord.getY());
            M[1][1] = ((redCoord.getY() - xy_new.getY()) / redCoord.getY());
            M[1][2] = ((whiteCoord.getY() - xy_new.getY()) / whiteCoord.getY());
        }

        M[2][0] = 1;
        M[2][1] = 1;
        M[2][2] = 1;

        // With a zero determinant this returns all zeros, which makes every PWM output 0.
        M = getMatrixInverse(M);

        //////////////////////////////////////
        // PWM Generation
        //////////////////////////////////////

        if (inside_triangle_RG) {
            // Column 2 of the inverse is the weight vector w that solves M·w = (0,0,1), in the
            // same corner order as the matrix columns, with white last. Each weight is divided by
            // its channel's constant, and the largest ratio is scaled to 1, so that channel gets
            // exactly 255. For example, ratios 0.5, 0.25 and 0.1 give a factor of 2 and outputs
            // 255, 127.5 and 51.
            double max = max(M[0][2] / 49.77, M[1][2] / 99.86, M[2][2] / 405.0); // normalizing
            // A zero maximum leaves the factor at 0, so all three outputs become 0 instead of
            // dividing by zero.
            if (max == 0) {
                max = 0;
            } else {
                max = 1.0 / max;
            }

            M[0][2] = max * M[0][2];
            M[1][2] = max * M[1][2];
            M[2][2] = max * M[2][2];

            PWM[0] = M[0][2] * 255.0 / 49.77;
            PWM[1] = M[1][2] * 255.0 / 99.86;
            // The blue channel lies outside the red–green–white triangle, so it stays 0.
            PWM[2] = 0;
            PWM[3] = M[2][2] * 255.0 / 405.0;

        } else if (inside_triangle_GB) {
            // Same normalization, with the column entries in green, blue, white order.
            double max = max(M[0][2] / 99.86, M[1][2] / 37.2, M[2][2] / 405.0); // normalizing
            if (max == 0) {
                max = 0;
            } else {
                max = 1.0 / max;
            }

            M[0][2] = max * M[0][2];
            M[1][2] = max * M[1][2];
            M[2][2] = max * M[2][2];

            PWM[0] = 0;
            PWM[1] = M[0][2] * 255.0 / 99.86;
            PWM[2] = M[1][2] * 255.0 / 37.2;
            PWM[3] = M[2][2] * 255.0 / 405.0;

        } else if (inside_triangle_BR) {

            // Here the matrix columns are blue, red, white, so column entry 1 feeds PWM[0] and
            // entry 0 feeds PWM[2].
            double max = max(M[0][2] / 37.2, M[1][2] / 49.77, M[2][2] / 405.0); // normalizing
            if (max == 0) {
                max = 0;
            } else {
                max = 1.0 / max;
            }

            M[0][2] = max * M[0][2];
            M[1][2] = max * M[1][2];
            M[2][2] = max * M[2][2];

            PWM[0] = M[1][2] * 255.0 / 49.77;
            PWM[1] = 0;
            PWM[2] = M[0][2] * 255.0 / 37.2;
            PWM[3] = M[2][2] * 255.0 / 405.0;

        }

        return PWM;
    }

    private double[][] getMatrixInverse(double[][] m)
    {
        double[][] m_Inverse = new double[3][3];
        // Builds the inverse as the adjugate (the transposed cofactors) divided by the
        // determinant.
        double determinant = getDeterminant(m);

        if (determinant == 0) {
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    m_Inverse[i][j] = 0;
            return m_Inverse;
        }

        m_Inverse[0][0] = (m[1][1] * m[2][2] - m[1][2] * m[2][1])
                / determinant;
        m_Inverse[0][1] = (m[0][2] * m[2][1] - m[0][1] * m[2][2])
                / determinant;
        m_Inverse[0][2] = (m[0][1] * m[1][2] - m[0][2] * m[1][1])
                / determinant;

        m_Inverse[1][0] = (m[1][2] * m[2][0] - m[1][0] * m[2][2])
                / determinant;
        m_Inverse[1][1] = (m[0][0] * m[2][2] - m[0][2] * m[2][0])
                / determinant;
        m_Inverse[1][2] = (m[0][2] * m[1][0] - m[0][0] * m[1][2])
                / determinant;

        m_Inverse[2][0] = (m[1][0] * m[2][1] - m[1][1] * m[2][0])
                / determinant;
        m_Inverse[2][1] = (m[0][1] * m[2][0] - m[0][0] * m[2][1])
                / determinant;
        m_Inverse[2][2] = (m[0][0] * m[1][1] - m[0][1] * m[1][0])
                / determinant;

        return m_Inverse;
    }

    private double getDeterminant(double[][] m) {
        // Rule of Sarrus: the three forward diagonal products minus the three backward ones.
        return m[0][0]
                * m[1][1]
                * m[2][2]
                + m[1][0]
                * m[2][1]
                * m[0][2]
                + m[2][0]
                * m[0][1]
                * m[1][2]
                - (m[0][0]
                * m[2][1]
                * m[1][2]
                + m[2][0]
                * m[1][1]
                * m[0][2]
                + m[1][0]
                * m[0][1]
                * m[2][2]);
    }

    private void nearestPointOnLine(XyCoordinates s, XyCoordinates e,
                                    XyCoordinates p) {
        // u equals 1/t − 1, where t is the parameter of the orthogonal projection of p onto the
        // line from s towards e. The weighted average below therefore lands at s + t·(e − s), and
        // the result is not clamped to the segment.
        double u = ((e.getX() - s.getX()) * (p.getX() - e.getX()) + (e.getY() - s
                .getY()) * (p.getY() - e.getY()))
                / ((e.getX() - s.getX()) * (s.getX() - p.getX()) + (e.getY() - s
                .getY()) * (s.getY() - p.getY()));

        // Overwrites p in place, so callers see the moved point through the same object.
        p.setX((e.getX() + u * s.getX()) / (1 + u));
        p.setY((e.getY() + u * s.getY()) / (1 + u));
    }

    /**
     * True when point is on the same side of all three edges. A zero sign counts with the positive
     * side.
     */
    private boolean checkInTriangle(XyCoordinates corner1, XyCoordinates corner2,
                                    XyCoordinates corner3, XyCoordinates point) {
        boolean side12, side23, side31;

        // Each flag is true on the negative side. Comparing the flags with each other, rather than
        // requiring a fixed sign, accepts either corner winding order.
        side12 = (getSign(corner1, corner2, point) < 0);
        side23 = (getSign(corner2, corner3, point) < 0);
        side31 = (getSign(corner3, corner1, point) < 0);

        return ((side12 == side23) && (side23 == side31));
    }

    /**
     * 2D cross product; its sign tells which side of the line through lineStart and lineEnd the
     * point lies on.
     */
    private double getSign(XyCoordinates lineStart, XyCoordinates lineEnd, XyCoordinates point) {
        // The sign shows the side. For example, lineStart (0,1), lineEnd (0,0) and point (1,0)
        // give (1−0)(1−0) − (0−0)(0−0) = 1.
        return (point.getX() - lineEnd.getX()) * (lineStart.getY() - lineEnd.getY())
                - (lineStart.getX() - lineEnd.getX()) * (point.getY() - lineEnd.getY());
    }

    private double max(double x, double y, double z)
    {
        // Returns the largest of the three; on ties it may return any of the equal values, which
        // is the same number.
        if (x > y) {
            if (x > z) {
                return x;
            }
            return z;
        }
        if (y > z) {
            return y;
        }
        return z;
    }


}
