/*
 * Lets the user create a new area or edit an existing one, meaning its name and an optional photo
 * kept as PNG bytes through DBManager. onCreate reads the areaId extra, where -1 means adding, and
 * for an existing area fills in the stored name and photo; area 1 has its name field locked.
 * Tapping the camera layout or the image button opens a photo chooser, and camera or gallery picks
 * go through a system crop activity whose result alone updates bytes and photoChanged. Save
 * rejects an empty name or one used by another area, then createNewArea or updateArea writes it
 * and returns to HomeNavigationActivity. Up compares photoChanged and the name with oldAreaName to
 * decide whether to ask before leaving.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.components.AppComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AddEditAreaActivity extends DaggerAppCompatActivity {

    /**
     * The toast is static, so each new message first cancels whatever toast is still showing, and
     * onPause cancels it when the screen goes to the background.
     */
    public static Toast toast;
    @BindView(R.id.camera_layout)
    RelativeLayout cameraLayout;
    @BindView(R.id.et_area_name)
    EditText etAreaName;
    @BindView(R.id.btn_save)
    TextView btnSave;
    @BindView(R.id.iv_area_photo)
    ImageView ivAreaPhoto;
    @BindView(R.id.txt_list_view)
    TextView txtListView;
    @BindView(R.id.imageButton)
    ImageButton imageButton;
    /**
     * These are request codes for the three activities started for a result (101, 1888 and 3), and
     * onActivityResult switches on them, so they must stay distinct.
     */
    private static final int REQUEST_GALLERY = 101;
    private DBManager dbManager;
    private DeviceManager mDeviceManager;
    private static final int CAMERA_REQUEST = 1888;
    private final int PIC_CROP = 3;
    /**
     * This is the file the camera writes to; it is set when Take Photo is chosen and read back in
     * onActivityResult, where output.exists() decides whether a crop starts.
     */
    private File output;
    /**
     * A value of -1 means a new area; any other value is the id being edited, and the
     * duplicate-name check also uses it to skip that area.
     */
    private int areaId;
    private Toolbar mToolbar;
    /**
     * Holds the PNG bytes of the last cropped photo; null means either that no new photo was
     * picked or that Remove Photo was chosen.
     */
    private byte[] bytes = null;
    /**
     * Set when a cropped photo arrives or the photo is removed. It lets updateArea write a null
     * image and makes Up ask before discarding.
     */
    private boolean photoChanged = false;
    /**
     * Holds the trimmed name loaded for an existing area and stays empty when adding; Up compares
     * the current trimmed text against it.
     */
    String oldAreaName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_area);

        // This must follow setContentView so that the required views the binder looks up are
        // already in the layout.
        ButterKnife.bind(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        dbManager = new DBManager(App.get(AddEditAreaActivity.this));
        mDeviceManager = new DeviceManager(App.get(AddEditAreaActivity.this), dbManager);

        areaId = getIntent().getIntExtra("areaId", -1);
        System.out.println("Add Edit Area: Area Id " + areaId);
        // In edit mode the stored area supplies the toolbar title and the name field. Its image is
        // decoded and shown only when it has bytes, and the placeholder backgrounds are cleared in
        // that case.
        if (areaId != -1) {
            Area area = dbManager.getArea(areaId);
            title.setText(area.getName());

            if (area.getImageInByte() != null && area.getImageInByte().length > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeByteArray(area.getImageInByte(), 0, area.getImageInByte().length);
                ivAreaPhoto.setImageBitmap(bitmap);
                ivAreaPhoto.setBackgroundResource(0);
                cameraLayout.setBackgroundResource(0);
            }

            etAreaName.setText(area.getName());
            // The text is read back from the field and trimmed, so the later comparison in
            // onOptionsItemSelected uses the same normalisation as the live text.
            oldAreaName = etAreaName.getText().toString().trim();
        } else {
            title.setText("Add New Area");
        }

        // Area id 1 is handled as the default area: its name field is disabled and a dialog says
        // only its image can change.
        if (areaId == 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Set the Alert Dialog Message
            builder.setTitle("Smart Home App");
            builder.setMessage("You can add/remove image from default area but you can't edit the name.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

            etAreaName.setEnabled(false);
            etAreaName.setTextColor(Color.WHITE);
        }

    }

    @Override
    protected void initializeInjector(AppComponent component) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up asks for confirmation when a change is pending, which means a changed photo, a
        // non-empty name while adding, or a name that differs from oldAreaName. Example: adding
        // with an empty field and no photo has photoChanged false and an empty name, and
        // oldAreaName "" equals "", so the screen leaves directly.
        if (item.getItemId() == android.R.id.home) {
            if (photoChanged) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showContinueWithoutSaveAlert();
                    }
                });

            } else {
                if (areaId == -1 && !etAreaName.getText().toString().trim().isEmpty()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showContinueWithoutSaveAlert();
                        }
                    });
                } else {
                    if (!oldAreaName.equals(etAreaName.getText().toString().trim())) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showContinueWithoutSaveAlert();
                            }
                        });
                    } else {
                        startActivity(new Intent(getApplicationContext(), HomeNavigationActivity.class));
                        finish();
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Continue drops the edits by opening HomeNavigationActivity and finishing, while CANCEL only
     * closes the dialog and leaves the form as it is.
     */
    private void showContinueWithoutSaveAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Smart Home App");
        builder.setMessage("Continue without saving changes??")
                .setPositiveButton("Continue",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(getApplicationContext(), HomeNavigationActivity.class));
                                finish();
                            }
                        }
                )
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        }
                )
                .show();
    }

    /**
     * The item index passed as which matches the items array: 0 is camera, 1 is gallery and 2 is
     * remove. The Cancel button does nothing beyond closing the dialog.
     */
    private void cameraOrGalleryAlert() {
        final CharSequence[] items = {"Take Photo", "Photo Library", "Remove Photo"};
        AlertDialog.Builder photoSourceAlert = new AlertDialog.Builder(this);
        photoSourceAlert.setTitle("Smart Home App")
                .setCancelable(true)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The camera writes the full-size image to AreaPhoto.jpeg in the public
                        // DCIM directory, which is handed over as a content Uri from the
                        // FileProvider registered under the package name plus ".photos".
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            output = new File(path, "AreaPhoto.jpeg");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddEditAreaActivity.this, getPackageName() + ".photos", output));
                            startActivityForResult(intent, CAMERA_REQUEST);

                        } if (which == 1) {
                            // The gallery pick comes back as a Uri in data.getData(), which
                            // onActivityResult passes on to the crop.
                            Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY);
                        }
                        // Remove Photo changes only in-memory state. The placeholder shape
                        // returns, bytes becomes null and photoChanged is set, so that updateArea
                        // writes a null image on save; nothing is stored before that.
                        if(which == 2){
                            cameraLayout.setBackgroundResource(R.drawable.shape_addedit_circle);
                            ivAreaPhoto.setImageBitmap(null);
                            bytes = null;
                            photoChanged = true;
                        }

                    }

                });


        // The dialog is created rather than shown from the builder, so that its list view can get
        // a 1-pixel opaque black divider before it appears.
        AlertDialog alert = photoSourceAlert.create();
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(0xff000000)); // set color
        listView.setDividerHeight(1); // set height
        alert.show();
    }

    @OnClick(R.id.txt_list_view)
    public void onClick() {
    }

    @OnClick({R.id.camera_layout, R.id.btn_save, R.id.txt_list_view, R.id.imageButton})
    public void onClick(View view) {
        // camera_layout and imageButton both open the same photo chooser, and txt_list_view opens
        // ListViewActivity.
        switch (view.getId()) {
            case R.id.camera_layout:

                cameraOrGalleryAlert();
                break;
            case R.id.imageButton:

                cameraOrGalleryAlert();
                break;
            case R.id.btn_save:

                // The name is trimmed, so input made only of spaces counts as empty and shows the
                // empty-name toast.
                String name = etAreaName.getText().toString().trim();
                if (!name.isEmpty()) {
                    List<Area> areaList = dbManager.getAllAreaList();
                    boolean areaExist = false;
                    for (Area area2 : areaList) {
                        // The area being edited is skipped by id, so saving its unchanged name is
                        // not a duplicate; when adding, areaId is -1 and every area is compared.
                        // The match ignores case, so "Kitchen" clashes with "kitchen".
                        if (area2.getAreaID() != areaId && area2.getName().equalsIgnoreCase(name)) {
                            areaExist = true;
                            break;
                        }
                    }
                    if (areaExist) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(getApplicationContext(), "Area name already exists", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 200);
                        toast.show();
                        return;
                    }
                    if (areaId == -1) {
                        createNewArea(name);
                    } else {
                        updateArea(name);
                    }


                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getApplicationContext(), "Area name should not be empty", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 200);
                    toast.show();
                }
                break;
            case R.id.txt_list_view:
                startActivity(new Intent(getApplicationContext(), ListViewActivity.class));
                break;
        }
    }

    /**
     * The area is reloaded by id and renamed. Its image is replaced only when new bytes exist or
     * photoChanged is set: after Remove Photo, bytes is null and photoChanged is true, so null is
     * written, and with neither set the stored image is kept.
     */
    private void updateArea(String name) {
        Area area = dbManager.getArea(areaId);
        area.setName(name);

        if ((bytes != null && bytes.length > 0) || photoChanged) {
            area.setImageInByte(bytes);
        }

        dbManager.createOrUpdateArea(area);

        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), "Area updated", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 200);
        toast.show();
        startActivity(new Intent(getApplicationContext(), HomeNavigationActivity.class));
        finish();

    }

    /**
     * The area is written only when getAllAreaList returns a list; on null nothing is saved and
     * the screen stays open. The local areaId hides the field and comes from getNewAreaId. The
     * image name is set to the area name, and bytes, possibly null, becomes the image.
     */
    private void createNewArea(String name) {
        List<Area> areaList = dbManager.getAllAreaList();

        if (areaList != null) {
            int areaId = dbManager.getNewAreaId();
            System.out.println("getNewAreaId() areaId :" + areaId);
            Area area2 = new Area();
            area2.setName(name);
            area2.setAreaID(areaId);
            area2.setImageName(name);
            area2.setImageInByte(bytes);
            dbManager.createOrUpdateArea(area2);
            startActivity(new Intent(getApplicationContext(), HomeNavigationActivity.class));
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("######### onActivityResult is working");

        // Cancelled results leave all state untouched. Only a crop result that holds a picture sets
        // bytes and photoChanged, so a camera or gallery pick whose crop is cancelled changes
        // nothing.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case CAMERA_REQUEST:
                    try {
                        // The camera result is read from the output file rather than from data,
                        // and the file is passed to the crop through the same FileProvider
                        // authority; any exception is printed and the result is dropped.
                        if (output.exists()) {
                            performImageCrop(FileProvider.getUriForFile(this, getPackageName() + ".photos", output));
                        }
                    } catch (Exception a) {
                        a.printStackTrace();
                    }
                    break;
                case REQUEST_GALLERY:
                    if (data != null) {
                        if (data.getData() != null) {
                            performImageCrop(data.getData());
                        }

                    }
                    break;
                case PIC_CROP:
                    if (data != null) {
                        Bundle extras2 = data.getExtras();
                        // The crop returns the image inline in the "data" extra, because
                        // return-data was requested, or else at the Uri of its result.
                        Bitmap selectedBitmap2 = extras2 != null ? (Bitmap) extras2.getParcelable("data") : null;
                        if (selectedBitmap2 == null && data.getData() != null) {
                            // The stream is closed by try-with-resources; a read failure leaves
                            // the bitmap null, so bytes and photoChanged stay as they were.
                            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                                selectedBitmap2 = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (selectedBitmap2 != null) {
                            // The cropped bitmap is stored as PNG bytes for saving and shown at
                            // once; photoChanged then makes Up ask before leaving.
                            bytes = getBytesFromBitmap(selectedBitmap2);
                            ivAreaPhoto.setImageBitmap(selectedBitmap2);
                            photoChanged = true;
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Asks an activity that handles the crop action for a square 256×256 crop with the picture
     * returned inline. The read-permission flag lets that activity open content Uris such as the
     * FileProvider one. If no activity handles the action, a short toast is shown and the photo
     * stays unchanged.
     */
    public void performImageCrop(Uri picUri) {
        // take care of exceptions
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, PIC_CROP);
        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast.makeText(this, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Scales the bitmap so its longer side becomes maxSize while keeping the aspect ratio.
     * Example: 800×400 with maxSize 200 gives a ratio of 2.0, a width of 200 and a height of 100.
     * A square image takes the else branch and becomes maxSize×maxSize.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int maxSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    /**
     * Draws the bitmap into a new ARGB_8888 bitmap of exactly newWidth×newHeight, scaling each
     * axis separately about the centre, so the aspect ratio is not kept. Example: 100×50 into
     * 200×200 gives ratioX 2 and ratioY 4, and the bitmap is drawn at (50, 75), which the matrix
     * about (100, 100) stretches to fill from 0 to 200 on both axes.
     */
    public Bitmap BITMAP_RESIZER(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }


    // convert from bitmap to byte array
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        // PNG is lossless, so the quality value of 100 has no effect. Each toByteArray call
        // returns a new copy of the encoded bytes.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        System.out.println("Bitmap size " + bitmap.getHeight() + " X " + bitmap.getWidth());
        System.out.println("getbsFromBitmap byte" + stream.toByteArray().length);
        return stream.toByteArray();
    }

}
