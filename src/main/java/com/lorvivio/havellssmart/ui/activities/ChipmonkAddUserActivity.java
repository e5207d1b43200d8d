/*
 * Checks the typed e-mail, reads the session token from the first stored login row, and posts both
 * with the admin box state through RestClient. The server's reply message is shown, and the screen
 * finishes only when the reply marks the request valid.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.pojo.AddUserRequest;
import com.lorvivio.havellssmart.pojo.AddUserResponse;
import com.lorvivio.havellssmart.rest.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The master adds a registered user, by e-mail, to the network, as an admin or not. The screen
 * closes once the server accepts.
 */
public class ChipmonkAddUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chipmonk_add_user);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btn_add_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUser();
            }
        });
    }

    private void addUser() {
        String email = ((EditText) findViewById(R.id.et_user_email)).getText().toString().trim();
        if (email.isEmpty()) {
            Toast.makeText(this, "Enter the user's email", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sent as the text "true" or "false", the same form the login row uses for its flags.
        String isAdmin = String.valueOf(((CheckBox) findViewById(R.id.cb_admin)).isChecked());
        // Takes the token of the first stored login, so a sign-in must have saved a row before
        // this screen opens.
        String token = App.get(this).getAppComponent().getDBManager().getAllLoginDetails().get(0).getToken();
        RestClient.getClient(this).onAddUser(new AddUserRequest(token, email, isAdmin)).enqueue(new Callback<AddUserResponse>() {
            @Override
            public void onResponse(Call<AddUserResponse> call, Response<AddUserResponse> response) {
                if (response.code() == 200) {
                    // A 200 reply always shows the server's message, refusals included.
                    Toast.makeText(ChipmonkAddUserActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // Only an accepted request closes the screen. On refusal the typed e-mail
                    // stays, so it can be corrected and sent again.
                    if ("true".equals(response.body().getValid())) {
                        finish();
                    }
                } else {
                    Toast.makeText(ChipmonkAddUserActivity.this, "Adding the user failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddUserResponse> call, Throwable t) {
                // A network failure leaves the screen open with its input intact.
                Toast.makeText(ChipmonkAddUserActivity.this, "Adding the user failed. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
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
