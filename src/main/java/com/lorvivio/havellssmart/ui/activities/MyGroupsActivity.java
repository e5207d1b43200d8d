/*
 * Lists the device groups stored in the local grouping database and lets the user open, rename or
 * delete them. onCreate sets up the toolbar and views, opens DBGrouping, fills the ListView
 * through gettingAllGroups, and then wires the list listeners and the navigation drawer. A tap
 * opens GroupControlActivity only when the mesh channel and the mesh service are both ready. A
 * long press copies the chosen row into the strGroupName, strDeviceUUid, strGroupID and id fields,
 * which the edit and delete dialogs read later. After each database change the list is reloaded
 * and a new MyGroupsAdapter is set on the ListView.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.GroupingModel;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.pojo.ScheduleGrouping;
import com.lorvivio.havellssmart.ui.adapters.MyGroupsAdapter;
import com.lorvivio.havellssmart.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class MyGroupsActivity extends BaseActivity {

    /**
     * Set to this activity in init and used for dialogs, toasts and intents; it stays null until
     * init runs.
     */
    private Context mContext;
    private Toolbar mToolbar;

    private ListView mListView;
    private TextView mError;

    /**
     * Rows currently shown by the ListView. It is replaced with a fresh list from the database
     * after every change, so a position given to a listener indexes into the list last handed to
     * the adapter.
     */
    private List<GroupingModel> mList;
    private DBGrouping dbGrouping;

    /**
     * Together with id, these hold the row chosen by the last long press. dialogEditGroup and
     * dialogDeleteGroup read them, so they only hold meaningful values after a long press.
     */
    private String strGroupName, strDeviceUUid,strGroupID;
    private int id;

    /**
     * Static flag read in onResume; when it is true, the list is reloaded from the database on
     * returning to this screen. Nothing in this class sets it.
     */
    public static boolean isRefresh = false;

    /**
     * Holds the last toast built by alertDialogForConnection.
     */
    private Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_groups);
        initToolbar();
        // init must run before gettingAllGroups, which writes to mListView and mError.
        init();
        // Created before gettingAllGroups, which queries it; creating it later would make that
        // query throw a NullPointerException.
        dbGrouping = new DBGrouping(this);
        Log.d("Reading: ", "Reading all contacts..");
        gettingAllGroups();

        clickListeners();
        // Runs after initToolbar because the drawer toggle is built around mToolbar.
        setUpNavView();
    }

    private void clickListeners() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    boolean channelReady = MeshLibraryManager.getInstance().isChannelReady();
                    boolean serviceAvailable = MeshLibraryManager.getInstance().isServiceAvailable();

                    // Both checks must pass; otherwise no screen opens and only a toast asks the
                    // user to wait for the network.
                    if (channelReady && serviceAvailable) {


                        String groupName = mList.get(position).getGroupName();
                        String devicesIds = mList.get(position).getDevicesIds();
                        String groupID = mList.get(position).getGroupID();
                        String idString = String.valueOf(mList.get(position).getId());

                        // The row's devices ids go under the key deviceUUID, and the numeric id is
                        // passed as a string, so id 3 becomes "3".
                        Bundle bundle = new Bundle();
                        bundle.putString("groupName", groupName);
                        bundle.putString("deviceUUID", devicesIds);
                        bundle.putString("group_id", groupID);
                        bundle.putString("id", idString);

                        Intent intent = new Intent(mContext, GroupControlActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {


                        alertDialogForConnection();

                    }



                } catch (Exception e) {
                    // Any exception here, such as a position outside mList, is logged and the tap
                    // is otherwise ignored.
                    e.printStackTrace();
                    Log.i(">>>MyGroupActivity", "EXCEPTION:" + e.getMessage());
                }

            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // Copies the pressed row into fields because the edit and delete dialogs run later
                // and no longer have the position.
                id = mList.get(position).getId();
                strGroupName = mList.get(position).getGroupName();
                strDeviceUUid = mList.get(position).getDevicesIds();
                strGroupID = mList.get(position).getGroupID();
                // A row with a null name gets no dialog, but the press is still reported as
                // handled.
                if (strGroupName != null) {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_my_group);
                    // Not cancelable, so the dialog closes only through its edit, delete or cancel
                    // views.
                    dialog.setCancelable(false);
                    dialog.show();

                    final TextView txtEdit = dialog.findViewById(R.id.txt_edit);
                    final TextView txtDelete = dialog.findViewById(R.id.txt_delete);
                    ImageView imgCancel = dialog.findViewById(R.id.img_cancel);
                    txtEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                // Closed before the next dialog opens, so the two are never shown
                                // at once.
                                dialog.cancel();
                            }
                            dialogEditGroup();
                        }
                    });
                    txtDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            dialogDeleteGroup();
                        }
                    });
                    imgCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    });
                }
                // Returning true marks the long press as handled, so no item click follows it.
                return true;
            }

        });
    }

    private void init() {
        mContext = this;
        mListView = findViewById(R.id.listView);
        mError = findViewById(R.id.txt_error);
    }

    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("My Groups");

        // The toolbar's own title is cleared so that only the toolbar_title TextView shows text.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Shows an input dialog prefilled with the selected name. On Ok it writes the new name back
     * with the same id, devices ids and group id taken from the long press.
     */
    private void dialogEditGroup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        builder.setView(view);

        final EditText edt = (EditText) view.findViewById(R.id.edit1);
        if (strGroupName != null) {
            edt.setText(strGroupName);
        }
        builder.setTitle("Enter your group name");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank or whitespace-only input shows a toast and leaves the stored name
                // unchanged; the dialog still closes.
                if (edt.getText().toString().trim().length() == 0) {
                    Toast.makeText(mContext, "Group nam should't empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The name is trimmed, so "  Kitchen " is stored as "Kitchen".
                    strGroupName = edt.getText().toString().trim();
                    GroupingModel groupingModel = new GroupingModel();
                    groupingModel.setId(id);
                    groupingModel.setGroupName(strGroupName);
                    groupingModel.setDevicesIds(strDeviceUUid);
                    groupingModel.setGroupID(strGroupID);
                    /*
                     * Updating group name details in db
                     * */
                    dbGrouping.updateGroup(groupingModel);
                    /**
                     * refresh list view
                     * */
                    if (mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                    // Reloads from the database rather than editing mList in place, so the list
                    // matches what updateGroup stored.
                    mList = dbGrouping.getAllGroups();
                    // If the reload comes back empty, the old adapter stays and the visibility of
                    // the list and error text is not changed.
                    if (mList != null && mList.size() > 0) {
                        MyGroupsAdapter adapter = new MyGroupsAdapter(mContext, mList);
                        mListView.setAdapter(adapter);
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.cancel();
            }
        });
        builder.create().show();
    }


    /**
     * Asks for confirmation, then deletes the group row and every schedule row whose schedule
     * group id equals strGroupID, and finally reloads the list.
     */
    private void dialogDeleteGroup() {
        new AlertDialog.Builder(mContext)
                .setTitle("")
                .setMessage("Are you sure you want to delete this " + strGroupName + " group")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        /*
                           Deleting a single entity from group database
                         * */
                        GroupingModel groupingModel = new GroupingModel();
                        // The group row is deleted by its local id, its schedule row (the one
                        // whose schedule group id is the group id, if any) by that row's own id.
                        groupingModel.setId(id);
                        // Only the id field of this model is filled before it is passed.
                        dbGrouping.deleteGroup(groupingModel);
                        /*
                         * Deleting a single group entity from scheduler database
                         * */
                        for (ScheduleGrouping scheduleGrouping : dbGrouping.getAllScheduleGroups()) {
                            // Every matching schedule row is removed, not just the first. A row
                            // with a null schedule group id never matches, because equals returns
                            // false for null.
                            if (strGroupID.equals(scheduleGrouping.getScheduleGroupId())) {
                                dbGrouping.deleteScheduleGroup(scheduleGrouping);
                            }
                        }
                        /*
                        * refresh my groups ListView
                        * */
                        if (mList != null && mList.size() > 0) {
                            mList.clear();
                        }
                        mList = dbGrouping.getAllGroups();
                        if (mList != null && mList.size() > 0) {
                            MyGroupsAdapter adapter = new MyGroupsAdapter(mContext, mList);
                            mListView.setAdapter(adapter);
                        } else {
                            // After the last group is deleted, the list is hidden and the error
                            // text is shown in its place.
                            mListView.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * This method is used to get all grouping details from database
     * */
    private void gettingAllGroups() {

        // Groups created by another login are not listed.
        boolean otherUsersGroups = false;
        // DBManager is built on the context returned by App.get.
        DBManager dbManager = new DBManager(App.get(this));
        List<Login> loginList = dbManager.getAllLoginDetails();
        if (loginList != null && loginList.size() > 0) {

            // Only the first login row is compared.
            String id = String.valueOf(loginList.get(0).getId());
            SessionManager sessionManager = new SessionManager(this);
            String groupCreatedUserID = sessionManager.getGroupCreatedUserID();
            // For example, a login id of 5 and a stored group creator of "7" hide every group. A
            // stored value of "5", an empty string or null lists the database groups.
            if (groupCreatedUserID != null && !groupCreatedUserID.equals("") && !id.equals(groupCreatedUserID)) {
                otherUsersGroups = true;
                if (mList != null && mList.size() > 0) {
                    mList.clear();
                }
            }

        }

        if(mList != null && mList.size() > 0){
            mList.clear();
        }

        // When the groups belong to another user, an empty list is used instead of querying, which
        // leads to the error text below.
        mList = otherUsersGroups ? new ArrayList<GroupingModel>() : dbGrouping.getAllGroups();
        // Logs each row's id, name and devices ids for debugging.
        for (GroupingModel us : mList) {
            String log = "Id: " + us.getId() + " ,groupName: " + us.getGroupName() + " ,deviceIDs: " + us.getDevicesIds();
            Log.d("Name: ", log);
        }


        // The list and the error text are toggled as a pair, so exactly one of them is visible.
        if (mList != null && mList.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mError.setVisibility(View.GONE);
            MyGroupsAdapter adapter = new MyGroupsAdapter(mContext, mList);
            mListView.setAdapter(adapter);
        } else {
            mListView.setVisibility(View.GONE);
            mError.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the flag, returning to this screen keeps the list loaded in onCreate or by the
        // last edit or delete.
        if (isRefresh) {
            gettingAllGroups();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled menu item starts its screen and finishes this one, so back navigation does
        // not return here.
        switch (item.getItemId()) {

            case R.id.menu_debug:
                startActivity(new Intent(getApplicationContext(), DebugModeActivity.class));
                finish();
                return true;

            case R.id.menu_grouping:
                startActivity(new Intent(getApplicationContext(), GroupMyDeviceActivity.class));
                finish();
                return true;

            case R.id.menu_help:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                finish();
                return true;

            case R.id.menu_home:
                startActivity(new Intent(this, HomeNavigationActivity.class));
                finish();
                return true;

            case R.id.menu_my_devices:
                startActivity(new Intent(getApplicationContext(), MyDevicesActivity.class));
                finish();
                return true;



            case R.id.menu_profile:
                startActivity(new Intent(getApplicationContext(), ChipmonkProfileActivity.class));
                finish();
                return true;

            case R.id.menu_scan_device:
                // Started with request code 10, after which this activity finishes like in the
                // other cases.
                startActivityForResult(new Intent(getApplicationContext(), ScandeviceActivity.class), 10);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * navigationView, fullLayout, drawerToggle, useDrawerToggle and useToolbar are not declared
     * here; they come from the superclass.
     */
    protected void setUpNavView() {
        navigationView.setNavigationItemSelectedListener(this);
        if (useDrawerToggle()) { // use the hamburger menu
            // The toggle puts the drawer icon on mToolbar, and syncState matches that icon to the
            // drawer's current open or closed state.
            drawerToggle = new ActionBarDrawerToggle(this, fullLayout, mToolbar, R.string.nav_drawer_opened, R.string.nav_drawer_closed);
            fullLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else if (useToolbar() && getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Without a drawer toggle, the toolbar shows a back arrow as its up indicator instead.
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material));
        }
    }


    private void alertDialogForConnection() {

        // Only a long toast is shown here; no dialog is built.
        toast = Toast.makeText(getApplicationContext(),
                "Please wait, connecting to network", Toast.LENGTH_LONG);
        // TOP combined with CENTER_HORIZONTAL centers the toast across the screen, 200 pixels down
        // from the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.show();
    }
}
