/*
 * Reads the session token once at creation, asks RestClient for the network's users and binds the
 * reply to a ListView through UsersAdapter. Each row's checkbox calls updateUser and its Remove
 * button calls removeUser. Their callbacks call getUsers again, so the rows show the server's
 * state rather than what was clicked. An empty or missing user list shows the empty view in place
 * of rows.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.pojo.GetUsersRequest;
import com.lorvivio.havellssmart.pojo.GetUsersResponse;
import com.lorvivio.havellssmart.pojo.RemoveUserRequest;
import com.lorvivio.havellssmart.pojo.RemoveUserResponse;
import com.lorvivio.havellssmart.pojo.UpdateUserRequest;
import com.lorvivio.havellssmart.pojo.UpdateUserResponse;
import com.lorvivio.havellssmart.pojo.UsersDetails;
import com.lorvivio.havellssmart.rest.RestClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The other users of the signed-in user's network. Each row's admin box changes that user's admin
 * flag and Remove takes the user out of the network; the server allows both to the master only and
 * its message is shown. The list is fetched again after each change.
 */
public class ChipmonkMyNetworkUsersActivity extends AppCompatActivity {

    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Token of the first stored login row, read once; every request on this screen uses it.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chipmonk_my_network_users);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mListView = (ListView) findViewById(R.id.list);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        token = App.get(this).getAppComponent().getDBManager().getAllLoginDetails().get(0).getToken();
        getUsers();
    }

    private void getUsers() {
        RestClient.getClient(this).onGetUsers(new GetUsersRequest(token)).enqueue(new Callback<GetUsersResponse>() {
            @Override
            public void onResponse(Call<GetUsersResponse> call, Response<GetUsersResponse> response) {
                // Needs HTTP 200 and a valid field of exactly "true"; anything else keeps the
                // current rows and shows a message.
                if (response.code() == 200 && "true".equals(response.body().getValid())) {
                    List<UsersDetails> users = response.body().getUsers();
                    // A valid reply with no users list is treated as an empty one, so the empty
                    // view appears and the adapter gets a list.
                    if (users == null) {
                        users = new ArrayList<>();
                    }
                    // A new adapter each time replaces all rows, so a user removed on the server
                    // disappears from the list.
                    mListView.setAdapter(new UsersAdapter(ChipmonkMyNetworkUsersActivity.this, users));
                    mEmptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    showMessage("Getting users failed");
                }
            }

            @Override
            public void onFailure(Call<GetUsersResponse> call, Throwable t) {
                showMessage("Getting users failed. Please try again.");
            }
        });
    }

    private void updateUser(UsersDetails user, boolean isAdmin) {
        // The admin flag is sent as "true" or "false", the same text form the rows are read in.
        RestClient.getClient(this).onUpdateUser(new UpdateUserRequest(token, user.getUserID(), String.valueOf(isAdmin)))
                .enqueue(new Callback<UpdateUserResponse>() {
                    @Override
                    public void onResponse(Call<UpdateUserResponse> call, Response<UpdateUserResponse> response) {
                        showMessage(response.code() == 200 ? response.body().getMessage() : "Updating the user failed");
                        // Fetching after every reply, refused ones included, resets a box the
                        // server did not accept back to the stored flag.
                        getUsers();
                    }

                    @Override
                    public void onFailure(Call<UpdateUserResponse> call, Throwable t) {
                        showMessage("Updating the user failed. Please try again.");
                        // Reloading after a network failure also undoes the box's local tick.
                        getUsers();
                    }
                });
    }

    private void removeUser(UsersDetails user) {
        RestClient.getClient(this).onRemoveUser(new RemoveUserRequest(token, user.getUserID()))
                .enqueue(new Callback<RemoveUserResponse>() {
                    @Override
                    public void onResponse(Call<RemoveUserResponse> call, Response<RemoveUserResponse> response) {
                        showMessage(response.code() == 200 ? response.body().getMessage() : "Removing the user failed");
                        // After a reply the list is fetched again; after a network failure it is
                        // left as it was.
                        getUsers();
                    }

                    @Override
                    public void onFailure(Call<RemoveUserResponse> call, Throwable t) {
                        showMessage("Removing the user failed. Please try again.");
                    }
                });
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class UsersAdapter extends ArrayAdapter<UsersDetails> {

        UsersAdapter(Context context, List<UsersDetails> users) {
            super(context, R.layout.item_network_user, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one. Its text, checked state and both
            // listeners are set again below, so nothing from the previous user stays on it.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_network_user, parent, false);
            final UsersDetails user = getItem(position);
            ((TextView) row.findViewById(R.id.tv_user_name)).setText(user.getUserName() + "\n" + user.getUserID());
            final CheckBox admin = (CheckBox) row.findViewById(R.id.cb_user_admin);
            // Setting the checked state here does not fire the click listener, which reacts only
            // to taps, so binding a row sends no update.
            admin.setChecked("true".equals(user.getUserIsAdmin()));
            admin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the box after the tap has toggled it, so the request carries the new
                    // state.
                    updateUser(user, admin.isChecked());
                }
            });
            row.findViewById(R.id.btn_remove_user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeUser(user);
                }
            });
            return row;
        }
    }
}
