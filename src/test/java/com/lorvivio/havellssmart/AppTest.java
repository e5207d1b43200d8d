/*
 * Checks that managers made through the AppComponent follow events on App.bus. The DeviceManager
 * picks up a device stored straight into the database when the latest place id is set. The
 * StatusManager turns a sensor reply posted on another thread into a status for that device.
 */
package com.lorvivio.havellssmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.calterex.csrmesh2.sensor.InternalAirTemperature;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.UnknownDevice;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.ui.fragments.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void theManagersAppStartsListenOnTheBus() throws Exception {
        App app = App.get(RuntimeEnvironment.getApplication());
        AppComponent component = app.getAppComponent();

        // A device stored behind the DeviceManager's back shows up once the place changes.
        Device device = new UnknownDevice();
        device.setName("Fan");
        device.setPlaceID(0);
        // The manager is made before the device is stored, so it can only see the device through
        // the place change.
        component.getDeviceManager();
        int id = component.getDBManager().createOrUpdateDevice(device).getId();
        Utils.setLatestPlaceIdUsed(app, 0);
        assertEquals("Fan", component.getDeviceManager().getDeviceById(id).getName());

        // Mesh replies arrive from library threads, at the StatusManager the temperature screen gets.
        component.getStatusManager();
        final Bundle data = new Bundle();
        data.putInt("DeviceIdSrc", 0x8001);
        // 294.15 less 273.15 gives the 21.0 checked below.
        data.putParcelable("SENSORVALUE1", new InternalAirTemperature(294.15f));
        Thread meshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                App.bus.post(new MeshResponseEvent(MeshResponseEvent.ResponseEvent.SENSOR_VALUE, data));
            }
        });
        meshThread.start();
        // join ends the post before the checks, and no looper is run, so the status must be there
        // at once.
        meshThread.join();
        assertNotNull(component.getStatusManager().getDeviceStatus(0x8001));
        assertEquals(21.0, component.getStatusManager().getDeviceStatus(0x8001).getCurrentTemperature(), 0.05);
    }
}
