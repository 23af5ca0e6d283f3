/*
 * Receives a location request through its launching intent and either shows a content panel or
 * asks the user for location permissions; any other action closes it at once. The extras read in
 * readIntentExtras are kept in fields and copied unchanged into the BlackService intent by
 * startLocationService. The service starts only after a permission grant, or after the user
 * returns from the location settings screen with GPS on. onActivityResult records which request
 * returned, and onResume acts on it.
 */
package com.dorbedex.snoocode.Black;

import app.geocode.GeoLocator;

import app.base.BaseActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.dorbedex.snoocode.R;

import java.util.ArrayList;

/**
 * Invisible screen that forwards a location request: it either asks for location permissions or
 * shows a panel, then either starts BlackService in the foreground or closes.
 */
public class ControlActivity extends BaseActivity
{
    /**
     * Set to this in onCreate and used to start the foreground service.
     */
    Context context;
    LocationManager locationManager;
    ProgressBar progressBar;
    TextView statusText, detailText;
    ConstraintLayout panelLayout, contentLayout;
    Button cancelButton, settingsButton;
    /**
     * Fields from request through coordinates hold the request extras; they are only forwarded to
     * BlackService, never read here.
     */
    int request;
    double requiredAccuracy;
    String stampKey, apiKey;
    String[] location1, location2;
    String[] address;
    String[] stamps;
    ArrayList addresses;
    String filterString;
    GeoLocator geoLocator;
    double[] coordinates;
    int type;

    /**
     * Distinct codes tell the permission callback apart from the return from location settings.
     */
    final int permissionRequestCode = 5000, settingsRequestCode = 6000;
    /**
     * returnedRequestCode stays 0 unless onActivityResult stores a code; onResume clears it after
     * each check.
     */
    int returnedRequestCode, action;
    /**
     * Values of the ACTION extra; any other value, including the default 0, closes the activity.
     */
    final int actionPermission = 100, actionShowPanel = 200;

    //get incoming intents
    public void readIntentExtras()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            action = intent.getIntExtra("ACTION", 0);
            request = intent.getIntExtra("REQUEST", 0);
            // Without the extra the accuracy defaults to 17, and this value is passed on to the
            // service unchanged.
            requiredAccuracy = intent.getDoubleExtra("REQUIRED_ACCURACY", 17);
            stampKey = intent.getStringExtra("STAMP_KEY");
            location1 = intent.getStringArrayExtra("LOCATION_1");
            location2 = intent.getStringArrayExtra("LOCATION_2");
            apiKey = intent.getStringExtra("API_KEY");
            address = intent.getStringArrayExtra("ADDRESS");
            addresses = (ArrayList) intent.getSerializableExtra("ADDRESSES");
            filterString = intent.getStringExtra("FILTER_STRING");
            stamps = intent.getStringArrayExtra("STAMP");
            type = intent.getIntExtra("TYPE",0);
            coordinates = intent.getDoubleArrayExtra("COORDINATES");

            if (action == actionShowPanel)
                contentLayout.setVisibility(View.VISIBLE); //show panel
            else if (action == actionPermission)
                ActivityCompat.requestPermissions(ControlActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        permissionRequestCode); //request permissions
            else
                finish(); //close activity
        }

        else
            finish();
    }

    /**
     * Forwards every stored extra under the same keys it was read from, so BlackService gets the
     * original request.
     */
    public void startLocationService()
    {
        //foreground service
        Intent intent = new Intent(this, BlackService.class);
        intent.putExtra("REQUEST", request);
        intent.putExtra("REQUIRED_ACCURACY", requiredAccuracy);
        intent.putExtra("STAMP_KEY", stampKey);
        intent.putExtra("API_KEY", apiKey);
        intent.putExtra("LOCATION_1", location1);
        intent.putExtra("LOCATION_2", location2);
        intent.putExtra("ADDRESS", address);
        intent.putExtra("ADDRESSES", addresses);
        intent.putExtra("FILTER_STRING", filterString);
        intent.putExtra("STAMP", stamps);
        intent.putExtra("TYPE", type);
        intent.putExtra("COORDINATES", coordinates);
        // Starts the service with startForegroundService rather than startService.
        context.startForegroundService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only recorded here; onResume, which runs after this callback, decides what to do with
        // it.
        returnedRequestCode = requestCode; //remember which request returned
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results follow the order of the request array, so index 1 is the coarse-location result;
        // it needs at least two results, and a denial or an empty result just closes.
        if (requestCode == permissionRequestCode && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            startLocationService();

        // Closes whether or not the service was started, so a permission request always ends this
        // screen.
        finish();
    }

    /**
     * Leaving Back empty means the screen closes only through cancel, the permission result or the
     * settings return.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_activity);

        context = this;
        geoLocator = new GeoLocator(this);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.status_text);
        detailText = findViewById(R.id.detail_text);
        panelLayout = findViewById(R.id.panel);
        // Both layouts start hidden; readIntentExtras shows contentLayout only for the show-panel
        // action.
        panelLayout.setVisibility(View.GONE);
        contentLayout = findViewById(R.id.image_selection_layout);
        contentLayout.setVisibility(View.GONE);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        settingsButton = findViewById(R.id.location_settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The result code is what onResume later matches to check GPS.
                startActivityForResult(intent, settingsRequestCode);
            }
        });

        readIntentExtras(); //read extras
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs only on the resume that follows the settings screen, not on the first resume after
        // onCreate.
        if (returnedRequestCode == settingsRequestCode)
        {
            try
            {
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gpsEnabled)
                    startLocationService();

                // Closes even when GPS is still off; the request is then dropped without starting
                // the service.
                finish();
            }

            catch (Exception e)
            {
            }
        }

        // Cleared so later resumes, for example after a screen-off, do not repeat the GPS check.
        returnedRequestCode = 0;
    }
}
