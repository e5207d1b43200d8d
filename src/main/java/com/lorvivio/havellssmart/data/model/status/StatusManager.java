/*
 * Listens on the app's event bus for mesh sensor responses and caches each source device's current
 * and desired temperature. The cache is a map keyed by source device id. Whenever a response
 * changes the cache, it posts a DEVICE_STATUS_CHANGE system event. The constructor registers the
 * instance on the bus, so it starts receiving events as soon as it is built. getDeviceStatus then
 * reads the same map that onEvent fills.
 */
package com.lorvivio.havellssmart.data.model.status;

import com.calterex.csrmesh2.sensor.DesiredAirTemperature;
import com.calterex.csrmesh2.sensor.InternalAirTemperature;
import com.calterex.csrmesh2.sensor.SensorValue;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.events.MeshSystemEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class StatusManager {
    private App mApp;

    public StatusManager(App app) {
        mApp = app;
        App.bus.register(this);
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        boolean isChanged = false;

        switch (event.what) {
            case SENSOR_VALUE:
                // The second sensor value is optional; when the bundle lacks it, null is passed
                // and saveStatus skips that slot.
                isChanged = saveStatus(event.data.getInt("DeviceIdSrc"),
                        (SensorValue) event.data.getParcelable("SENSORVALUE1"),
                        event.data.containsKey("SENSORVALUE2") ? (SensorValue) event.data.getParcelable("SENSORVALUE2") : null);
                break;
            default:
                break;
        }

        if (isChanged) {
            // Listeners get at most one change event per response, and only when saveStatus
            // reported that it stored something.
            App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_STATUS_CHANGE));
        }
    }
    /**
     * One TemperatureStatus per device id; an existing entry is updated in place and put back, so
     * earlier fields such as the desired temperature survive a later current-temperature update.
     */
    private HashMap<Integer, TemperatureStatus> mTemperatureStatus = new HashMap<>();

    // Stores the first recognised temperature value and reports whether anything was saved
    private boolean saveStatus(int deviceId, SensorValue... values) {
        if (values == null) {
            return false;
        }

        TemperatureStatus status;

        // Only the first non-null value of a known temperature type is stored. For example, with
        // values (internal 21.5, desired 23), only the current temperature 21.5 is recorded and
        // the method returns before reaching the desired value.
        for (int i = 0; i < values.length; i++) {
            SensorValue value = values[i];
            if (value == null) continue;

            status = mTemperatureStatus.get(deviceId);
            if (status == null) {
                // A fresh status only enters the map when a temperature type matches, so an
                // unknown sensor type leaves no empty entry behind.
                status = new TemperatureStatus();
            }

            if (value instanceof InternalAirTemperature) {
                status.setCurrentTemperature(((InternalAirTemperature)value).getCelsiusValue());
                mTemperatureStatus.put(deviceId, status);
                return true;
            } else if (value instanceof DesiredAirTemperature) {
                status.setDesiredTemperature(((DesiredAirTemperature)value).getCelsiusValue());
                status.setDesiredTemperatureConfirmed(true);
                mTemperatureStatus.put(deviceId, status);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null for a device id that has never reported a recognised temperature.
     */
    public TemperatureStatus getDeviceStatus(int deviceId) {
        return mTemperatureStatus.get(deviceId);
    }
}
