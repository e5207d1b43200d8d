/*
 * Runs the signed-in user's profile screen, with entries for network users, adding users (shown to
 * the master only), removing the account and logging out, plus drawer and menu navigation to other
 * screens. The first stored login record from DBManager supplies the master flag, the username and
 * the token sent with every REST call. Removal is a chain: a confirmation dialog, then getUsers,
 * then showUsers. If the server returns users, one is picked as the new master, changeMaster runs
 * and then removeAccountCall runs. If it returns none, removeAccountCall runs at once. A confirmed
 * logout or removal clears the stored login and restarts at the login screen in a new task.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.db.DBGrouping;
import com.lorvivio.havellssmart.pojo.ChangeMasterRequest;
import com.lorvivio.havellssmart.pojo.ChangeMasterResponse;
import com.lorvivio.havellssmart.pojo.GetUsersRequest;
import com.lorvivio.havellssmart.pojo.GetUsersResponse;
import com.lorvivio.havellssmart.pojo.LogoutRequest;
import com.lorvivio.havellssmart.pojo.LogoutResponse;
import com.lorvivio.havellssmart.pojo.RemoveAccountRequest;
import com.lorvivio.havellssmart.pojo.RemoveAccountResponse;
import com.lorvivio.havellssmart.pojo.UsersDetails;
import com.lorvivio.havellssmart.rest.RestClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChipmonkProfileActivity extends BaseActivity {

    /**
     * These four fields are package-private because the view binder assigns them directly during
     * ButterKnife.bind.
     */
    @BindView(R.id.tv_network_users)
    TextView tvNetworkUsers;
    @BindView(R.id.tv_add_users)
    TextView tvAddUsers;
    @BindView(R.id.tv_remove_account)
    TextView tvRemoveAccount;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    private Toolbar mToolbar;
    /**
     * Starts empty, so if the server's reply has no user list, showUsers takes the empty branch
     * and removes the account directly.
     */
    private List<UsersDetails> users_list = new ArrayList<>();
    /**
     * Reassigned with a new DBManager by onCreate, getToken and logoutCall, so every token read
     * goes through a fresh manager.
     */
    private DBManager dbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chipmonk_profile);
        // Must come after setContentView, because binding looks the views up in the inflated
        // layout and throws if one is missing.
        ButterKnife.bind(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        dbManager = new DBManager(App.get(this));
        // Takes the first login record and assumes at least one is stored; with none, get(0)
        // throws and the screen cannot open.
        Login mLogin = dbManager.getAllLoginDetails().get(0);
        // Only the master user may add users
        if (mLogin.getIsMaster().equals("false")) {
            // Only the exact string "false" removes the entry; any other value keeps it. The view
            // is removed from its parent rather than hidden, so it can no longer be clicked.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tv_profile);
            linearLayout.removeView((TextView) findViewById(R.id.tv_add_users));
        }
        toolbarTitle.setText(mLogin.getUsername() + " Profile");
        setUpNavView();

    }


    /**
     * Uses navigationView, fullLayout and drawerToggle inherited from BaseActivity. It must run
     * after mToolbar is set, because the drawer toggle is attached to that toolbar.
     */
    protected void setUpNavView() {
        navigationView.setNavigationItemSelectedListener(this);

        // BaseActivity's useDrawerToggle and useToolbar decide whether a hamburger toggle or a
        // back arrow is shown; if neither applies, nothing is added.
        if (useDrawerToggle()) { // use the hamburger menu
            drawerToggle = new ActionBarDrawerToggle(this, fullLayout, mToolbar, R.string.nav_drawer_opened, R.string.nav_drawer_closed);
            fullLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else if (useToolbar() && getSupportActionBar() != null) {
            // Use home/back button instead
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material));
        }

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The binder routes all four views here, so the view id picks the action.
     */
    @OnClick({R.id.tv_network_users, R.id.tv_add_users, R.id.tv_remove_account, R.id.tv_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_network_users:
                Intent intent = new Intent(getApplicationContext(), ChipmonkMyNetworkUsersActivity.class);
                startActivity(intent);
                // Finishing removes the profile from the back stack, so Back from the opened
                // screen does not return here.
                finish();
                break;
            case R.id.tv_add_users:
                Intent in = new Intent(getApplicationContext(), ChipmonkAddUserActivity.class);
                startActivity(in);
                finish();
                break;
            case R.id.tv_remove_account:
                removeAccount();
                break;
            case R.id.tv_logout:
                logout();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each navigation entry opens its screen and finishes this one. menu_profile only consumes
        // the selection, because this screen is already the profile.
        switch (item.getItemId()) {
            case R.id.menu_my_groups:
                startActivity(new Intent(getApplicationContext(), MyGroupsActivity.class));
                finish();
                return true;

            case R.id.menu_my_devices:
                startActivity(new Intent(getApplicationContext(), MyDevicesActivity.class));
                finish();
                return true;

            case R.id.menu_scan_device:
                startActivityForResult(new Intent(getApplicationContext(), ScandeviceActivity.class), 10);
                finish();
                return true;

            case R.id.menu_profile:
                return true;

            case R.id.menu_help:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                finish();
                return true;

            case R.id.menu_debug:
                startActivity(new Intent(getApplicationContext(), DebugModeActivity.class));
                finish();
                return true;

            case R.id.menu_grouping:
                startActivity(new Intent(getApplicationContext(), GroupMyDeviceActivity.class));
                finish();
                return true;
            case R.id.menu_home:
                onBackPressed();
                finish();
                return true;
            default:
                // Anything not listed, such as the drawer toggle's home item, goes to the
                // superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    public void logout() {
        showLogoutDialog();
    }

    /**
     * Reads the first stored login each time, so the token matches whatever record is stored when
     * the request is built.
     */
    public String getToken() {
        dbManager = new DBManager(App.get(this));
        Login mLogin = dbManager.getAllLoginDetails().get(0);
        return mLogin.getToken();
    }

    /**
     * Sends the logout request with the stored token and waits for the callback. Local data is
     * cleared only after the server confirms.
     */
    public void logoutCall() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        dbManager = new DBManager(App.get(this));
        final String token = getToken();
        final String strMsg = "Logging out...";
        progressDialog.setMessage(strMsg);
        // Not cancelable, so the user cannot act on this screen until one of the callbacks
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        RestClient.getClient(this).onLogout(new LogoutRequest(token)).enqueue(new Callback<LogoutResponse>() {

            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                progressDialog.dismiss();
                // Success needs both HTTP 200 and that exact message, ignoring case; for example,
                // a 200 reply with any other message is reported as a failed logout.
                if (response.code() == 200) {
                    String msg = response.body().getMessage();
                    if (msg.equalsIgnoreCase("User logged out!!")) {
                        // Uses the token captured before the request, so it clears the same login
                        // that the server logged out.
                        dbManager.logout(token);

                        Intent in = new Intent(ChipmonkProfileActivity.this, ChipMonkLoginActivity.class);
                        // These flags wipe every activity in the current task, leaving the login
                        // screen as its only entry.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                        finish();

                        // The grouping database is reset after the login screen has been started.
                        // This activity is still usable as a context even though it is finishing.
                        DBGrouping mGrouping = new DBGrouping(ChipmonkProfileActivity.this);
                        mGrouping.resetDatabase();
                    } else {
                        showAlertDialog(ChipmonkProfileActivity.this, "Logout", "Logout failed");
                    }

                } else {
                    showAlertDialog(ChipmonkProfileActivity.this, "Logout", "Logout failed");
                }
            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                progressDialog.dismiss();
                showAlertDialog(ChipmonkProfileActivity.this, "Logout", "Failed to logout. Please try again.");
            }
        });
    }

    /**
     * Asks the server for the users tied to the token. The reply counts only if it is HTTP 200 and
     * its valid field is exactly "true"; both cases feed showUsers.
     */
    public void getUsers() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        final String token = getToken();

        RestClient.getClient(this).onGetUsers(new GetUsersRequest(token)).enqueue(new Callback<GetUsersResponse>() {

            @Override
            public void onResponse(Call<GetUsersResponse> call, Response<GetUsersResponse> response) {
                progressDialog.dismiss();
                if (response.code() == 200) {
                    if (response.body().getValid().equals("true")) {
                        if (response.body().getUsers() != null) {
                            // A missing user list leaves users_list unchanged, which on a first
                            // call means empty and leads to direct removal.
                            users_list = response.body().getUsers();
                        }
                        showUsers(users_list);
                    } else {
                        showAlertDialog(ChipmonkProfileActivity.this, "Get Users", "Getting Users failed");
                    }
                } else {
                    showAlertDialog(ChipmonkProfileActivity.this, "Get Users", "Getting Users failed");
                }

            }

            @Override
            public void onFailure(Call<GetUsersResponse> call, Throwable t) {
                progressDialog.dismiss();
                showAlertDialog(ChipmonkProfileActivity.this, "Get Users", "Getting User failed. Please try again.");
            }
        });
    }

    /**
     * With at least one user, shows a picker for the new master. With an empty list, it goes
     * straight to removeAccountCall.
     */
    public void showUsers(final List<UsersDetails> list) {
        if (list.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            List<String> stringList = new ArrayList<>();
            for (int j = 0; j < list.size(); j++) {
                // Rows are labelled by user ID. The same stringList is later indexed by the tapped
                // position, so the rows and the IDs stay in the same order.
                stringList.add(list.get(j).getUserID());
            }

            final CharSequence[] item = stringList.toArray(new CharSequence[stringList.size()]);
            TextView textView = new TextView(this);
            textView.setText("Select New Master");
            textView.setPadding(50, 10, 10, 10);
            textView.setTextSize(20);

            // Not cancelable, so the dialog closes only by picking a row or by Cancel. Cancel's
            // empty handler abandons the removal with nothing sent.
            builder.setCancelable(false)
                    .setCustomTitle(textView)
                    .setItems(item, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // which is the tapped row's position; for example, tapping the third
                            // row sends stringList.get(2) as the new master.
                            final String selectedUserId = stringList.get(which);
                            changeMaster(selectedUserId);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = builder.create();
            // The list view exists only after create(), so the divider styling must come between
            // create() and show().
            ListView listView = alertDialog.getListView();
            listView.setHeaderDividersEnabled(true);
            listView.setDivider(new ColorDrawable(Color.BLACK));
            listView.setDividerHeight(1);
            alertDialog.show();
        } else {
            // No other user to hand the master role to; remove the account directly
            removeAccountCall();
        }
    }


    public void removeAccount() {
        showRemoveAccountDialog();
    }

    /**
     * Deletes the account on the server with the stored token. Local login data is cleared only
     * when the server reports success.
     */
    public void removeAccountCall() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        final String token = getToken();
        final String strMsg = "Removing Account...";
        progressDialog.setMessage(strMsg);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RestClient.getClient(this).onRemoveAccount(new RemoveAccountRequest(token)).enqueue(new Callback<RemoveAccountResponse>() {

            @Override
            public void onResponse(Call<RemoveAccountResponse> call, Response<RemoveAccountResponse> response) {
                progressDialog.dismiss();
                // Uses the server's message on HTTP 200 and a fixed failure text otherwise, so the
                // dialog always has a message.
                String msg = response.code() == 200 ? response.body().getMessage() : "Removing Account failed";

                if (response.code() == 200) {
                    String successTitle = "Remove Account";
                    showAlertDialog(ChipmonkProfileActivity.this, successTitle, msg);
                    // Only this exact message, ignoring case, clears the login and moves to the
                    // login screen; any other 200 message is just displayed.
                    if (msg.equalsIgnoreCase("User Removed Successfully!!")) {
                        dbManager.logout(token);
                        Intent in = new Intent(ChipmonkProfileActivity.this, ChipMonkLoginActivity.class);
                        // As on logout, Back from login cannot reach screens of the removed account.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                        finish();
                    }
                } else {
                    String errorTitle = "Remove Account";
                    showAlertDialog(ChipmonkProfileActivity.this, errorTitle, msg);
                }
            }

            @Override
            public void onFailure(Call<RemoveAccountResponse> call, Throwable t) {
                progressDialog.dismiss();
                String failureTitle = "Remove Account";
                String failureMsg = "Removing Account failed. Please try again.";
                showAlertDialog(ChipmonkProfileActivity.this, failureTitle, failureMsg);
                // A network failure also closes the profile screen, returning the user to the
                // previous screen.
                finish();
            }
        });
    }

    /**
     * Hands the master role to the chosen user, then removes this account.
     */
    public void changeMaster(final String selectedUserId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        final String token = getToken();
        final String strMsg = "Changing master...";
        progressDialog.setMessage(strMsg);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RestClient.getClient(this).onChangeMaster(new ChangeMasterRequest(token, selectedUserId)).enqueue(new Callback<ChangeMasterResponse>() {

            @Override
            public void onResponse(Call<ChangeMasterResponse> call, Response<ChangeMasterResponse> response) {
                progressDialog.dismiss();
                String msg;

                // Any HTTP 200 counts as success regardless of the message text, so the removal
                // follows right after the handover message is shown.
                if (response.code() == 200) {
                    msg = response.body().getMessage();
                    String strTitle = "Change Master";
                    showAlertDialog(ChipmonkProfileActivity.this, strTitle, msg);
                    removeAccountCall();
                } else {
                    String errorTitle = "Change Master";
                    String errorMsg = "Changing Master failed";
                    showAlertDialog(ChipmonkProfileActivity.this, errorTitle, errorMsg);
                    // A refused handover closes the screen without attempting the removal.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ChangeMasterResponse> call, Throwable t) {
                progressDialog.dismiss();
                String failureTitle = "Change Master";
                String failureMsg = "Changing Master failed. Please try again.";
                showAlertDialog(ChipmonkProfileActivity.this, failureTitle, failureMsg);
                finish();
            }
        });
    }

    public static Toast toast;

    /**
     * Casts context to Activity, so callers must pass an Activity; every call here passes this
     * activity. The dialog is skipped once the activity is finishing.
     */
    public void showAlertDialog(Context context, String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }



    /**
     * Asks for confirmation before deleting the account. DELETE ACCOUNT starts the chain at
     * getUsers, and CANCEL sends nothing.
     */
    private void showRemoveAccountDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Lorvivio Smart");
        alertDialogBuilder.setMessage("Are you sure you want to Delete your account from Lorvivio Smart?");
        alertDialogBuilder.setPositiveButton("DELETE ACCOUNT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getUsers();
            }
        });

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();
    }


    /**
     * Asks for confirmation before logging out. LOGOUT calls logoutCall, and CANCEL leaves the
     * session untouched.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Lorvivio Smart");
        alertDialogBuilder.setMessage("Are you sure you want to Logout from the app?");
        alertDialogBuilder.setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutCall();
            }
        });

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();
    }
}
