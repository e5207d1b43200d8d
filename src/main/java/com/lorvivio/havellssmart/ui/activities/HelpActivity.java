/*
 * Shows a help screen with support, call, feedback, website and version entries, and opens other
 * apps or screens in response to taps and menu choices. onCreate inflates the layout, binds the
 * annotated fields, sets up the toolbar and the drawer, and fills each entry with coloured HTML
 * text. A tap on one of the four bound entries reaches onClick, which launches an email chooser,
 * the dialer or a browser. The user-manual entry has its own listener that opens a document link.
 * Each menu choice other than help starts another screen and closes this one.
 */
package com.lorvivio.havellssmart.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvivio.havellssmart.R;

public class HelpActivity extends BaseActivity {
    public static Toast toast;
    Toolbar mToolbar;
    @BindView(R.id.txt_customer_support)
    TextView txtCustomerSupport;
    @BindView(R.id.txt_send_mail)
    TextView txtSendMail;
    @BindView(R.id.txt_call)
    TextView txtCall;
    @BindView(R.id.txt_send_feedback)
    TextView txtSendFeedback;
    @BindView(R.id.txt_email_feedback)
    TextView txtEmailFeedback;
    @BindView(R.id.txt_further_details)
    TextView txtFurtherDetails;
    @BindView(R.id.txt_website)
    TextView txtWebsite;
    @BindView(R.id.txt_app_version)
    TextView txtAppVersion;
    private TextView mUserManual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Binding must follow setContentView because the lookups search the inflated layout;
        // afterwards every annotated field is non-null, since each binding is required.
        ButterKnife.bind(this);
        // mToolbar must be set before setUpNavView runs, because the drawer toggle is built with
        // it.
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        // This view is not annotated, so it is looked up by hand, and its click is handled by its
        // own listener below rather than by onClick.
        mUserManual = findViewById(R.id.txt_user_manual);
        toolbarTitle.setText("Help");
        setUpNavView();
        txtCustomerSupport.setText("24/7 Customer Support");
        // Places the drawable on the start side with its intrinsic size, which is left in
        // left-to-right layouts and right in right-to-left ones; each 0 means no drawable on that
        // side.
        txtSendMail.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.img_mail_box, 0, 0, 0);

        // Html.fromHtml turns the font color tags into coloured spans and <br> into a line break,
        // so the entry shows a blue title over a grey subtitle.
        txtSendMail.setText(Html.fromHtml("<t><font color=#A0C6F6>" + "Send an email" + "</font><br>" +
                "<font color=#BDBDBD>" + "  Add requests or details" + "</font>"));
        txtCall.setText(Html.fromHtml("  <font color=#A0C6F6>" + "Contact us anytime " + "</font><br>" +
                "<font color=#BDBDBD>" + "To the number 1800 00 0000 or 1800 00 0001" + "</font>"));
        txtCall.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.img_phone_box, 0, 0, 0);
        txtSendFeedback.setText("Send feedback on the Smart Home App");
        txtEmailFeedback.setText(Html.fromHtml("  <font color=#A0C6F6>" + "Email us" + "</font> <font color=#BDBDBD>" + " your suggestions to help make this app the best experience for you!" + "</font>"));
        txtEmailFeedback.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.img_mail_box, 0, 0, 0);
        txtFurtherDetails.setText("For any further details");
        txtWebsite.setText(Html.fromHtml(" <font color=#A0C6F6>" + "Vendor Ltd. " + "</font><br>" +
                "<font color=#BDBDBD>" + "http://smart.vendor.example" + "</font>"));
        txtAppVersion.setText(Html.fromHtml(" <font color=#A0C6F6>" + "Smart Home " + "</font><br>" +
                "<font color=#BDBDBD>Version 3.0" + "</font>"));
        mUserManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a link hands the document to whichever installed app handles
                // that kind of link.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.vendor.example/public/docs/Instructions.pdf"));
                startActivity(myIntent);
            }
        });
    }

    protected void setUpNavView() {
        // This activity itself receives the drawer's item selections.
        navigationView.setNavigationItemSelectedListener(this);
        // useDrawerToggle and useToolbar are inherited hooks. When both return true, the drawer
        // toggle takes precedence and the back arrow is never set.
        if (useDrawerToggle()) { // use the hamburger menu
            drawerToggle = new ActionBarDrawerToggle(this, fullLayout, mToolbar, R.string.nav_drawer_opened,
                    R.string.nav_drawer_closed);
            fullLayout.setDrawerListener(drawerToggle);
            // syncState makes the hamburger icon match the drawer's current open or closed state.
            drawerToggle.syncState();
        } else if (useToolbar() && getSupportActionBar() != null) {
            // Shows the up button and replaces its icon with the back-arrow drawable.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each navigation choice starts its screen and then finishes this one so the help screen
        // does not stay on the back stack. menu_help returns true and does nothing because this
        // screen is already showing. Any other id falls through to the superclass.
        switch (itemId) {
            case R.id.menu_home:
                startActivity(new Intent(this, HomeNavigationActivity.class));
                finish();
                return true;
            case R.id.menu_scan_device:
                startActivityForResult(new Intent(getApplicationContext(), ScandeviceActivity.class), 10);
                finish();
                return true;
            case R.id.menu_grouping:
                startActivity(new Intent(getApplicationContext(), GroupMyDeviceActivity.class));
                finish();
                return true;
            case R.id.menu_my_devices:
                startActivity(new Intent(getApplicationContext(), MyDevicesActivity.class));
                finish();
                return true;
            case R.id.menu_my_groups:
                startActivity(new Intent(getApplicationContext(), MyGroupsActivity.class));
                finish();
                return true;
            case R.id.menu_debug:
                startActivity(new Intent(getApplicationContext(), DebugModeActivity.class));
                finish();
                return true;
            case R.id.menu_profile:
                startActivity(new Intent(getApplicationContext(), ChipmonkProfileActivity.class));
                finish();
                return true;
            case R.id.menu_help:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.txt_send_mail, R.id.txt_call, R.id.txt_email_feedback, R.id.txt_website})
    public void onClick(View view) {
        // Both email entries share one branch and build the same intent.
        switch (view.getId()) {
            case R.id.txt_send_mail:
            case R.id.txt_email_feedback:
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of recipients, and here the array holds a single
                // address that is prefilled in the compose screen.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                // createChooser shows the app picker with this title every time, even when the
                // user has set a default email app.
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                break;
            case R.id.txt_call:

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:1800000000"));
                startActivity(callIntent);

                break;
            case R.id.txt_website:
                // The website link is opened with ACTION_VIEW, which hands it to a browser or
                // another app that handles web links.
                Uri url = Uri.parse("http://smart.vendor.example");
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(websiteIntent);
                break;
        }
    }
}
