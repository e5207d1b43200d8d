/*
 * Keeps the locally stored device list and the user's privilege flags in step with the server,
 * using the first stored login's token for every request. downloadConfig fetches the server's
 * device list and applies it through updateLocalConfig, uploadConfig sends the local list built by
 * getLocalConfig, and updatePrivilege refreshes the admin and master flags or logs the user out.
 * Each of these entry points first stores the given App and Context in fields. The token lookup,
 * database access, preference writes and dialogs shown from the Retrofit callbacks later rely on
 * those fields. The "configVersion" preference is replaced by the server's version after a valid
 * download and raised by one after a successful upload.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.chipmonk_utils.ConnectionDetector;
import com.lorvivio.havellssmart.chipmonk_utils.SharedUtils;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.data.model.devices.UnknownDevice;
import com.lorvivio.havellssmart.injector.components.AppComponent;
import com.lorvivio.havellssmart.pojo.DeviceConfigDetails;
import com.lorvivio.havellssmart.pojo.GetConfigRequest;
import com.lorvivio.havellssmart.pojo.GetConfigResponse;
import com.lorvivio.havellssmart.pojo.GetPrivilegeRequest;
import com.lorvivio.havellssmart.pojo.GetPrivilegeResponse;
import com.lorvivio.havellssmart.pojo.SaveConfigRequest;
import com.lorvivio.havellssmart.pojo.SaveConfigResponse;
import com.lorvivio.havellssmart.rest.RestClient;
import com.lorvivio.havellssmart.ui.fragments.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class ConfigActivity extends DaggerAppCompatActivity {

    private static final String TAG = "ConfigActivity";
    /**
     * Set by each sync entry point and used for preferences, dialogs and starting activities; it
     * is cast to Activity when finishing or checking isFinishing, so it must be an Activity on
     * those paths.
     */
    private Context context;
    /**
     * Set by each sync entry point before any database access, since every new DBManager is built
     * from it.
     */
    private App app;
    /**
     * Recreated by getToken, isLoggedIn, updateLocalConfig and updateLogin; getLocalConfig and the
     * logout branch of updatePrivilege use whichever instance was created last.
     */
    private DBManager dbManager;
    /**
     * Version and device list from the last valid download reply.
     */
    private String version;
    private List<DeviceConfigDetails> config;
    private DeviceManager mDeviceManager;

    public void ConfigActivity(){
    }

    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * Shows a one-button dialog whose icon reflects status; the OK listener does nothing because
     * pressing an AlertDialog button already closes it.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon((status) ? R.drawable.ic_wb_sunny_black_36dp : R.drawable.com_facebook_button_send_icon);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    // Return true if login exists otherwise return false
    public boolean isLoggedIn() {
        // Requires app to be set; any stored login row counts, and its token is not checked.
        dbManager = new DBManager(app);
        return dbManager.getAllLoginDetails().size() > 0;
    }

    /**
     * Reads the token of the first stored login; when none exists the list access throws, the
     * exception is logged and the empty string is returned, so a result does not prove a login
     * exists.
     */
    public String getToken() {
        String token ="";
        try {
            dbManager = new DBManager(app);
            token = dbManager.getAllLoginDetails().get(0).getToken();

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(">>>ConfigActivity", "EXCEPTION"+e.getMessage());
        }
        return token;
    }

    /**
     * Fields are assigned before getToken and isLoggedIn because both build a DBManager from app;
     * the request carries the stored version, and the reply is handled asynchronously.
     */
    public void downloadConfig(App app, Context context){
        this.context = context;
        this.app = app;
        final ProgressDialog nDialog=new ProgressDialog(context);
        String paramToken="";
        String paramVer="";
        paramToken = getToken();
        paramVer = SharedUtils.getString(context,"configVersion");
        // Checked after the token lookup, so with no login the method returns without sending a
        // request or touching local data.
        if (!isLoggedIn()) return;
        RestClient.getClient(context).onGetConfig(new GetConfigRequest(paramToken,paramVer)).enqueue(new Callback<GetConfigResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetConfigResponse> call, @NonNull Response<GetConfigResponse> response) {
                nDialog.dismiss();
                // Any response other than HTTP 200, one not marked valid, and any failed call,
                // leave local devices and the stored version unchanged.
                if (response.code() == 200) {
                    if (response.body().getValid().equals("true")) {
                        version = response.body().getVer();
                        config = response.body().getConfig();
                        if (config != null) {
                            // Applied before the version is saved, so an exception while applying
                            // leaves the stored version unchanged.
                            updateLocalConfig(config);
                            // Parsing through Integer normalises the version text, e.g. "007" is
                            // stored as "7"; a non-numeric version throws NumberFormatException
                            // here.
                            SharedUtils.set(context, "configVersion", String.valueOf(Integer.valueOf(version)));
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetConfigResponse> call, @NonNull Throwable t) {
                nDialog.dismiss();
            }
        });
    }

    /**
     * Makes the local device table match the server list in two passes: local devices whose UUID
     * appears nowhere in the list (compared ignoring case) are deleted, then each listed device is
     * updated if its UUID is already stored or created as an UnknownDevice if not. Numeric fields
     * arrive as strings and are parsed, so malformed values throw NumberFormatException.
     */
    public void updateLocalConfig(List<DeviceConfigDetails> config) {
        dbManager = new DBManager(app);
        mDeviceManager = new DeviceManager(app, dbManager);

        boolean isDeviceRemoved = false;
        List<Device> listDevicesDB = dbManager.getAllDevicesList();
        List<Area> listAreas= dbManager.getAllAreaList();
        // Each local device starts presumed removed and is kept if any server entry carries its
        // UUID; with an empty server list every local device is deleted.
        for(int i=0; i<listDevicesDB.size(); i++) {
            isDeviceRemoved = true;
            for(int j=0; j< config.size(); j++){
                if(listDevicesDB.get(i).getUuidString().equalsIgnoreCase(config.get(j).getUUIDString())){
                    isDeviceRemoved =false;
                }
            }
            if(isDeviceRemoved){
                dbManager.removeDeviceByDeviceId(listDevicesDB.get(i).getDeviceID());
            }
        }

        for(int i=0; i< config.size(); i++) {
            String uuid = config.get(i).getUUIDString();
            Device dev = dbManager.getDeviceByDeviceUUID(uuid);
            // Existing devices keep their stored name, groups and flags; only the server's device
            // ID and a place ID of 0 are applied.
            if (dev != null) {
                // DEVICE ALREADY EXISTS UPDATE DEVICE ID AND PLACE ID ONLY
                dev.setDeviceID(Integer.valueOf(config.get(i).getDeviceID()));
                dev.setPlaceID(0);
            } else {
                // DEVICE DON'T EXISTS
                dev = new UnknownDevice();
                dev.setAppearance(Integer.parseInt(config.get(i).getAppearance()));
                dev.setAreaEntityID(Integer.parseInt(config.get(i).getAreaEntityID()));
                dev.setDeviceID(Integer.parseInt(config.get(i).getDeviceID()));
                // Flags use "1" for true; any other value, including "0", gives false.
                if(config.get(i).getFavourite().equalsIgnoreCase("1")){
                    dev.setFavourite(true);
                }else{
                    dev.setFavourite(false);
                }
                if(config.get(i).getIsAssociated().equalsIgnoreCase("1")){
                    dev.setAssociated(true);
                }else{
                    dev.setAssociated(false);
                }
                if(config.get(i).getIsAssociatedToAPlace().equalsIgnoreCase("1")){
                    dev.setAssociatedToAPlace(true);
                }else{
                    dev.setAssociatedToAPlace(false);
                }

                dev.setNumGroups(Integer.valueOf(config.get(i).getNGroups()));
                dev.setName(config.get(i).getName());
                dev.setUuidString(config.get(i).getUUIDString());
                dev.setPlaceID(0);

                // The area ID becomes group 0 only if it does not exceed the number of local
                // areas; e.g. with 3 areas, "2" gives group 2 but "5" falls back to area 1.
                if(listAreas.size()>=Integer.parseInt(config.get(i).getAreaEntityID())) {
                    dev.setGroup(0, Integer.parseInt(config.get(i).getAreaEntityID()));
                }else{
                    dev.setGroup(0, 1);
                }
            }

            // Written for every listed device, new or existing, and the latest place used is reset
            // to 0 each time.
            dbManager.createOrUpdateDevice(dev);
            Utils.setLatestPlaceIdUsed(context, 0);
        }
        // A non-empty server list always triggers the notice, even when nothing changed locally.
        if(isDeviceRemoved || config.size() > 0) {
            showAlertDialogNewDevices();
        }
    }

    // Builds the config details of all devices stored locally
    public List<DeviceConfigDetails> getLocalConfig(){
        // Uses the dbManager field without creating one, so a DBManager must already exist;
        // uploadConfig ensures this by calling getToken first.
        List<Device> listDevicesDB = dbManager.getAllDevicesList();
        List<DeviceConfigDetails> listDevicesConfigDetails = new ArrayList<DeviceConfigDetails>();

        for(int i=0; i<listDevicesDB.size(); i++){
            DeviceConfigDetails deviceConfig = new DeviceConfigDetails();
            deviceConfig.setAppearance(String.valueOf(listDevicesDB.get(i).getAppearance()));
            // The first group is reported as the area ID, and "1" when the device has no groups.
            int[] areaID = listDevicesDB.get(i).getGroups();
            if(areaID.length > 0){
                deviceConfig.setAreaEntityID(String.valueOf(areaID[0]));
            }else{
                deviceConfig.setAreaEntityID("1");
            }
            deviceConfig.setAuthCode(String.valueOf(listDevicesDB.get(i).getAuthCode()));
            deviceConfig.setDeviceHash(String.valueOf(listDevicesDB.get(i).getDeviceHash()));
            deviceConfig.setDeviceID(String.valueOf(listDevicesDB.get(i).getDeviceID()));
            if(listDevicesDB.get(i).isFavourite()){
                deviceConfig.setFavourite("1");
            }else{
                deviceConfig.setFavourite("0");
            }
            // The whole group array is sent as its Arrays.toString text, e.g. "[2, 0]".
            deviceConfig.setGroups(Arrays.toString(listDevicesDB.get(i).getGroups()));
            if(listDevicesDB.get(i).isAssociated()){
                deviceConfig.setIsAssociated("1");
            }else{
                deviceConfig.setIsAssociated("0");
            }
            if(listDevicesDB.get(i).isAssociatedToAPlace()){
                deviceConfig.setIsAssociatedToAPlace("1");
            }else{
                deviceConfig.setIsAssociatedToAPlace("0");
            }
            deviceConfig.setModelHigh(String.valueOf(listDevicesDB.get(i).getModelHigh()));
            deviceConfig.setModelLow(String.valueOf(listDevicesDB.get(i).getModelLow()));
            deviceConfig.setNGroups(String.valueOf(listDevicesDB.get(i).getNumGroups()));
            String device_uuid_string = listDevicesDB.get(i).getUuidString();

            String nm = listDevicesDB.get(i).getName();
            device_uuid_string.length();
            deviceConfig.setName(nm);
            // Only the UUID string identifies the device in the upload; the raw UUID field is left
            // empty.
            deviceConfig.setUUID("");
            deviceConfig.setUUIDString(listDevicesDB.get(i).getUuidString());
            listDevicesConfigDetails.add(deviceConfig);
        }
        return listDevicesConfigDetails;
    }

    /**
     * Sends the whole local device list with a version one above the stored one, and raises the
     * stored version only after an HTTP 200 reply.
     */
    public void uploadConfig(App app, Context context){
        this.context = context;
        this.app = app;
        final ProgressDialog nDialog=new ProgressDialog(context);
        String paramToken="";
        String paramVer="";
        paramToken = getToken();
        String tempConfigVer = SharedUtils.getString(context,"configVersion");
        // E.g. stored "4" sends "5", and with no stored version "1" is sent; a non-numeric stored
        // value throws NumberFormatException.
        if(!tempConfigVer.isEmpty()){
            int currVer = Integer.valueOf(tempConfigVer);
            currVer = currVer +1;
            paramVer = String.valueOf(currVer);
        }else{
            paramVer = "1";
        }


        // Called before the login check, so it relies on the DBManager created by getToken above.
        List<DeviceConfigDetails> configDetails = getLocalConfig();

        if (!isLoggedIn()) return;
        // The failure flag is raised before the request and cleared only on HTTP 200, so a failed
        // call or any other status leaves it true.
        SharedUtils.set(context,"uploadConfigFail",true);
        RestClient.getClient(context).onSaveConfig(new SaveConfigRequest(paramToken,paramVer,configDetails)).enqueue(new Callback<SaveConfigResponse>() {
            @Override
            public void onResponse(@NonNull Call<SaveConfigResponse> call, @NonNull Response<SaveConfigResponse> response) {
                nDialog.dismiss();
                if (response.code() == 200) {
                    response.body().getMessage();
                    // The version is recomputed from the preference at reply time rather than
                    // reusing the sent value; e.g. stored "4" becomes "5", but if the preference
                    // changed while the request was in flight the saved value can differ from the
                    // one sent.
                    String tempConfigVer = SharedUtils.getString(context,"configVersion");
                    String paramVer = "";
                    if(!tempConfigVer.isEmpty()){
                        int currVer = Integer.valueOf(tempConfigVer);
                        currVer = currVer +1;
                        paramVer = String.valueOf(currVer);
                    }else{
                        paramVer = "1";
                    }

                    SharedUtils.set(context,"configVersion", paramVer);
                    SharedUtils.set(context,"uploadConfigFail",false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<SaveConfigResponse> call, @NonNull Throwable t) {
                nDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server whether the logged-in user still exists and with which rights; a valid reply
     * for an existing user updates the admin and master flags, while one reporting the user gone
     * logs out and restarts at the login screen.
     */
    public void updatePrivilege(App app, Context context){
        this.context = context;
        this.app = app;
        final ProgressDialog nDialog=new ProgressDialog(context);
        String paramToken="";
        final String token;
        paramToken = getToken();
        // Copied to a final local so the callback can use it for logout.
        token = paramToken;


        if (!isLoggedIn()) return;
        RestClient.getClient(context).onGetPrivilege(new GetPrivilegeRequest(paramToken)).enqueue(new Callback<GetPrivilegeResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetPrivilegeResponse> call, @NonNull Response<GetPrivilegeResponse> response) {
                nDialog.dismiss();
                if (response.code() == 200) {
                    if (response.body().getValid().equals("true")) {

                        // Only "1", in any case, counts as an existing user; any other value on a
                        // valid reply leads to logout.
                        if (response.body().getExists().equalsIgnoreCase("1")) {

                            boolean isAdmin = response.body().getIsAdmin();
                            boolean isMaster = response.body().getIsMaster();
                            updateLogin(isAdmin,isMaster);
                        }else{
                            if(token!=null) {
                                // Relies on the dbManager created by getToken or isLoggedIn before
                                // the request was sent.
                                dbManager.logout(token);
                                Intent intent = new Intent(context,ChipMonkLoginActivity.class);
                                // Clearing the task removes every activity beneath the login
                                // screen, so back navigation cannot return into the app; context
                                // must be an Activity for the cast below.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                                Log.d(TAG, "!Calling from updatePrivilege() " );
                            }else{
                                Toast.makeText(context, "Please try again...", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetPrivilegeResponse> call, @NonNull Throwable t) {
                nDialog.dismiss();
            }
        });
    }

    /**
     * Writes both flags to the first stored login as "true"/"false" strings and to boolean
     * preferences of the same names; any exception, such as no stored login, is printed and leaves
     * the login row unwritten, though preferences already set stay set.
     */
    public void updateLogin(boolean isAdmin, boolean isMaster) {
        try {
            dbManager = new DBManager(app);
            Login login = dbManager.getAllLoginDetails().get(0);
            if (isAdmin) {
                login.setIsAdmin("true");
                SharedUtils.set(context,"isAdmin",true);

            }else{
                login.setIsAdmin("false");
                SharedUtils.set(context,"isAdmin",false);

            }
            if (isMaster) {
                login.setIsMaster("true");
                SharedUtils.set(context,"isMaster",true);

            }else{
                login.setIsMaster("false");
                SharedUtils.set(context,"isMaster",false);

            }
            dbManager.createOrUpdateLogin(login);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user the device setup changed; the dialog is skipped while the Activity is
     * finishing, so it is never shown over a closing window.
     */
    public void showAlertDialogNewDevices() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Lorvivio Smart");
        alertDialog.setMessage("Network Configuration has been changed. Please view the changes in My Devices Screen.");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        if(!((Activity)context).isFinishing())
        {
            alertDialog.show();
        }
        alertDialog.create();
    }

    /**
     * Nothing is injected; app and context reach this class as arguments to the sync methods.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {

    }
}
