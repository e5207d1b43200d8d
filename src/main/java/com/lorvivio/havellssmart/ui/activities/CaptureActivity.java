/*
 * Reads the target device, group and intensity from the launch intent and gets a camera thumbnail.
 * Each touch on the photo then picks that pixel's colour, shows it in a swatch and passes it to
 * ColorEnterActivity.sendColor. The camera button starts the capture and onActivityResult stores
 * the bitmap; the touch listener does nothing until that bitmap is set.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvivio.havellssmart.R;

/**
 * Takes a photo and sends the colour touched on it to the light or group LightActivity shows, at
 * LightActivity's intensity. LightActivity.onResume then applies the capture.
 */
public class CaptureActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to tell the camera's reply from any other result.
     */
    private static final int REQUEST_CAMERA = 100;

    private ImageView mPhoto;
    private View mColorView;
    /**
     * Null until a photo returns; touches are ignored while it is null.
     */
    private Bitmap mBitmap;
    private int deviceId;
    private int intensity;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults are 0 for the device and 50 for the intensity. A missing groupId stays null,
        // which makes sendColor address the single device.
        deviceId = getIntent().getIntExtra("deviceId", 0);
        intensity = getIntent().getIntExtra("intensity", 50);
        groupId = getIntent().getStringExtra("groupId");
        mColorView = findViewById(R.id.v_color);
        mColorView.setBackgroundColor(getIntent().getIntExtra("color", 0));
        mPhoto = (ImageView) findViewById(R.id.iv_photo);

        findViewById(R.id.btn_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no output file given, the camera app returns only a small thumbnail in
                    // the "data" extra, which is what onActivityResult reads.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CaptureActivity.this, "No camera app found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The photo is stretched over the whole view, so view coordinates scale straight to pixels.
        mPhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && mBitmap != null) {
                    // Scales view coordinates to bitmap pixels. For example, a touch at x 540 on a
                    // 1080-wide view over a 270-wide bitmap picks column 135.
                    int x = (int) (event.getX() * mBitmap.getWidth() / v.getWidth());
                    int y = (int) (event.getY() * mBitmap.getHeight() / v.getHeight());
                    // Clamping keeps the index inside the bitmap. A touch on the far edge maps to
                    // the bitmap width and is read as the last column instead of throwing.
                    int color = mBitmap.getPixel(Math.min(Math.max(x, 0), mBitmap.getWidth() - 1),
                            Math.min(Math.max(y, 0), mBitmap.getHeight() - 1));
                    mColorView.setBackgroundColor(color);
                    ColorEnterActivity.sendColor(deviceId, groupId, color, intensity);
                }
                // Returning true claims the whole gesture, but only the down event sends a colour,
                // so dragging does not send a stream of frames.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a reply with no extras leaves any earlier photo in place.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            mBitmap = (Bitmap) data.getExtras().get("data");
            mPhoto.setImageBitmap(mBitmap);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
