/*
 * The start command (see README): runs the app under Robolectric with the stand-ins from stubs/
 * running (the account server; a mesh bridge within reach, with one light not yet added to the
 * network behind it), launching MainActivity and following each screen it opens, and writes a PNG
 * of every screen shown to target/screens/. Not a test: surefire's default patterns skip it.
 */
package com.lorvivio.havellssmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calterex.internal.mesh_le.BridgeStandIn;
import com.calterex.internal.mesh_le.MeshDeviceStandIn;
import com.lorvivio.havellssmart.data.model.devices.AppearanceDevice;
import com.lorvivio.havellssmart.rest.AccountServer;
import com.lorvivio.havellssmart.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AccountServer.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BridgeStandIn bridge = new BridgeStandIn("00:02:5B:00:0B:01");
        bridge.add(new MeshDeviceStandIn(UUID.randomUUID(), 0, AppearanceDevice.LIGHT_APPEARANCE, "Light"));
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int shown = 1; next != null; ) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            bridge.advertise(-50);
            ShadowLooper.idleMainLooper();
            if (!activity.isFinishing()) {
                File png = new File(dir, String.format("%02d-%s.png", shown++, screen.getSimpleName()));
                draw(activity.getWindow().getDecorView(), png);
                System.out.println("Screen shown: " + screen.getSimpleName() + " -> " + png);
            }
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        bridge.close();
    }

    private static void draw(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
