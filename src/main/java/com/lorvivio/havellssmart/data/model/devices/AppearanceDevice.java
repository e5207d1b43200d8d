package com.lorvivio.havellssmart.data.model.devices;

/**
 * The appearance a device advertises before association: its type code and its short name.
 */
public class AppearanceDevice {

    public static final int LIGHT_APPEARANCE = 1;
    public static final int HEATER_APPEARANCE = 2;
    public static final int SENSOR_APPEARANCE = 3;
    public static final int GATEWAY_APPEARANCE = 4;

    private int mAppearanceType;
    private String mShortName;

    /**
     * @param appearance the appearance bytes as the mesh reports them, most significant first
     */
    public AppearanceDevice(byte[] appearance, String shortName) {
        int type = 0;
        for (byte b : appearance) {
            type = (type << 8) | (b & 0xFF);
        }
        mAppearanceType = type;
        mShortName = shortName;
    }

    /**
     * Without a short name (a CONFIG_INFO reply carries none) the name follows the type.
     */
    public AppearanceDevice(int appearance, String shortName) {
        mAppearanceType = appearance;
        if (shortName != null) {
            mShortName = shortName;
        } else if (appearance == LIGHT_APPEARANCE) {
            mShortName = "Light";
        } else if (appearance == HEATER_APPEARANCE) {
            mShortName = "Heater";
        } else if (appearance == SENSOR_APPEARANCE) {
            mShortName = "Sensor";
        } else if (appearance == GATEWAY_APPEARANCE) {
            mShortName = "Gateway";
        } else {
            mShortName = "Device";
        }
    }

    public int getAppearanceType() {
        return mAppearanceType;
    }

    public String getShortName() {
        return mShortName;
    }
}
