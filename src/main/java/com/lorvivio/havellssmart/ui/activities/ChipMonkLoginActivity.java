/*
 * Reads the three fields, checks what each button needs, and sends a sign-in, account-creation or
 * password-reset request through RestClient. Each request shows a blocking progress dialog that
 * its callback dismisses. Only sign-in writes local state: it saves the login through DBManager,
 * gives the pass phrase to MeshLibraryManager and replaces this screen with home. The other two
 * requests only show the server's message.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.MeshLibraryManager;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.pojo.CreateAccountRequest;
import com.lorvivio.havellssmart.pojo.CreateAccountResponse;
import com.lorvivio.havellssmart.pojo.LoginRequest;
import com.lorvivio.havellssmart.pojo.LoginResponse;
import com.lorvivio.havellssmart.rest.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign in, create an account or have a new password mailed. A successful sign-in stores the login
 * row that every other screen reads (token, network pass phrase, user name, and the admin and
 * master flags as the text "true"/"false") and opens home.
 */
public class ChipMonkLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etUserName;
    private EditText etEmail;
    private EditText etPassword;
    /**
     * Replaced by each showProgress call; the callbacks dismiss whichever dialog is current.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chip_monk_login);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_create_account).setOnClickListener(this);
        findViewById(R.id.btn_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The name and email are trimmed, but the password is sent exactly as typed, so leading or
        // trailing spaces stay part of it.
        String userName = etUserName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        switch (view.getId()) {
            case R.id.btn_login:
                if (email.isEmpty() || password.isEmpty()) {
                    showMessage("Enter your email and password");
                } else {
                    // login shows its own progress dialog, unlike the other two branches, which
                    // show it here.
                    login(email, password);
                }
                break;
            case R.id.btn_create_account:
                if (userName.isEmpty() || email.isEmpty() || password.isEmpty()) {
                    showMessage("Enter a user name, email and password");
                } else {
                    showProgress("Creating account...");
                    RestClient.getClient(this).onCreateAccount(new CreateAccountRequest(userName, email, password))
                            .enqueue(new AccountCallback("Account could not be created"));
                }
                break;
            case R.id.btn_forgot_password:
                if (email.isEmpty()) {
                    showMessage("Enter your email");
                } else {
                    showProgress("Sending password...");
                    // Reset reuses the account request type, carrying the e-mail alone.
                    RestClient.getClient(this).onForgotPassword(new CreateAccountRequest(email))
                            .enqueue(new AccountCallback("Password could not be reset"));
                }
                break;
        }
    }

    private void login(String email, String password) {
        showProgress("Signing in...");
        RestClient.getClient(this).onLogin(new LoginRequest(email, password)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Dismissed before anything else, so the non-cancelable dialog cannot stay on
                // screen whichever branch follows.
                progressDialog.dismiss();
                LoginResponse body = response.body();
                // Success needs both HTTP 200 and a valid field of exactly "true"; any other reply
                // falls to the message branch.
                if (response.code() == 200 && "true".equals(body.getValid())) {
                    Login login = new Login(body.getToken(), body.getNetworkpassphrase());
                    login.setUsername(body.getUsername());
                    // Any value other than "true", null included, is stored as "false", so readers
                    // can compare with "true" alone.
                    login.setIsAdmin(String.valueOf("true".equals(body.getIsAdmin())));
                    login.setIsMaster(String.valueOf("true".equals(body.getIsMaster())));
                    // Stored before the pass phrase is set and home opens, so home finds the token
                    // and flags when it starts.
                    App.get(ChipMonkLoginActivity.this).getAppComponent().getDBManager().createOrUpdateLogin(login);
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(login.getNetworkpassphrase());
                    startActivity(new Intent(ChipMonkLoginActivity.this, HomeNavigationActivity.class));
                    // Finishing keeps the login screen off the back stack, so Back from home does
                    // not return here.
                    finish();
                } else {
                    // Prefers the server's own message and falls back to a fixed one when the
                    // reply carries none.
                    showMessage(body != null && body.getMessage() != null ? body.getMessage() : "Login failed");
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                progressDialog.dismiss();
                showMessage("Login failed. Please try again.");
            }
        });
    }

    /**
     * Shows the server's message for account creation and password reset.
     */
    private class AccountCallback implements Callback<CreateAccountResponse> {
        /**
         * Text shown when the server gives no message; on a network failure it is shown with
         * "Please try again." appended.
         */
        private final String failure;

        AccountCallback(String failure) {
            this.failure = failure;
        }

        @Override
        public void onResponse(Call<CreateAccountResponse> call, Response<CreateAccountResponse> response) {
            progressDialog.dismiss();
            CreateAccountResponse body = response.body();
            // A 200 reply with a message shows that message, whether it reports success or
            // refusal; otherwise the fixed failure text shows.
            showMessage(response.code() == 200 && body.getMessage() != null ? body.getMessage() : failure);
        }

        @Override
        public void onFailure(Call<CreateAccountResponse> call, Throwable t) {
            progressDialog.dismiss();
            showMessage(failure + ". Please try again.");
        }
    }

    private void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Not cancelable, so the user cannot start a second request while one is pending.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
