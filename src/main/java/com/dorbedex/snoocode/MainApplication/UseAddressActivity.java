/*
 * Shows one address received as a serialized AddressRecord, fills in its coordinates and
 * description, and offers actions on it: show it in a map app, send it to WayDarActivity, save,
 * share, open the address book, or plan a ride. For a ride, the user picks a pick-up source
 * (address book, home screen or current location), the pick-up coordinates are resolved, and an
 * options dialog then either estimates a distance-based fare or opens an external ride link; both
 * outcomes are logged to Firebase. State is shared through fields: latitude and longitude hold the
 * destination, and pickUpLatitude and pickUpLongitude hold the pick-up, with "" meaning not yet
 * known. onCreate and onResume both clear the activity intent once they have read it, and
 * onNewIntent stores a new one, so onResume reloads the address only when a fresh intent has
 * arrived. The activity is its own LocationListener, and it removes itself in onPause and onStop.
 */
package com.dorbedex.snoocode.MainApplication;

import app.geocode.GeoLocator;

import app.base.BaseActivity;

import app.address.AddressBookDatabase;
import app.address.AddressRecord;
import app.address.AddressLayout;
import app.address.DefaultPlaceList;
import app.address.CountryAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.dorbedex.snoocode.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UseAddressActivity extends BaseActivity implements LocationListener {

    /**
     * Address fields copied from the AddressRecord in the intent; description may later be
     * replaced by the name found in the address book database.
     */
    String addressCode;
    String description;
    String country;
    String division;
    String subdivision;
    AddressRecord address;
    Date timestamp;

    /**
     * Destination coordinates as strings, taken from the record or from routeService; they are
     * parsed with Double.parseDouble for the fare estimate and put straight into geo URIs and the
     * ride link.
     */
    String longitude;
    String latitude;
    String resolvedName;

    GeoLocator routeService;
    AddressBookDatabase addressDatabase;
    /**
     * Database row matched by country, division, subdivision and code when the incoming
     * description is blank or "NA"; resolvedName and addressLevel are read from it.
     */
    AddressRecord lookupResult;

    int addressLevel;

    AlertDialog loadingDialog, optionsDialog;
    TextView fareView, codeView, descriptionView;
    LinearLayout fareLayout;
    ProgressBar progressBar;
    Button cancelButton;

    //Ride services
    LocationManager locationManager;
    /**
     * Metres per 360 degrees, used to turn degree differences into distances in showFareEstimate.
     */
    int earthCircumference = 40075047;
    /**
     * Accuracy in metres of the most recent location fix, stored by onLocationChanged.
     */
    float accuracyMeters;
    /**
     * Pick-up coordinates as strings; "" marks an unknown pick-up, and each ride entry point
     * resets both to "" before a new pick-up is chosen.
     */
    String pickUpLatitude  = "";
    String pickUpLongitude  = "";

    //External service integration connection
    FirebaseApp firebaseApp;
    FirebaseDatabase database;
    /**
     * Created when the instance is constructed, then reassigned in onCreate after
     * FirebaseApp.initializeApp, so the writes in this activity go through the reference built in
     * onCreate.
     */
    DatabaseReference externalServicesRef = (database = FirebaseDatabase.getInstance(firebaseApp = FirebaseApp.getInstance())).getReference("External_services");

    //Analytics
    private FirebaseAnalytics analytics;
    /**
     * Multi-line address text built from this.address in the save handler and shown when
     * similarityLevel is 1.
     */
    String fullAddress;

    //Fonts
    Typeface lightFont, monoFont;

    //Address track
    AddressLayout addressPanel;
    /**
     * Length of the address code, which picks the code's text size in onCreate and onResume.
     */
    int addressLength;

    /* UberRequest class captures ride data for sending to cloud. */

    public class UberRequest implements Serializable{
        /**
         * Snapshot of destination and pick-up coordinates that is written to Firebase as a string
         * map when a fare is estimated or a ride link is opened.
         */
        public String destinationLatitude;
        public String destinationLongitude;
        public String pickUpLatitude;
        public String pickUpLongitude;

        /**
         * Copies the activity's current pick-up and destination strings into this object; both
         * callers invoke it right before toParamMap so the logged values match the screen state.
         */
        public void captureLocation(){
            this.pickUpLongitude = UseAddressActivity.this.pickUpLongitude;
            this.pickUpLatitude = UseAddressActivity.this.pickUpLatitude;
            this.destinationLatitude = UseAddressActivity.this.latitude;
            this.destinationLongitude = UseAddressActivity.this.longitude;
        }

        /**
         * Builds the four-key map stored under External_services; the destination comes from this
         * object's snapshot and the pick-up is read from the activity at call time.
         */
        public Map toParamMap(){
            HashMap<String, String> map = new HashMap<>();
            map.put("destinationLatitude", this.destinationLatitude);
            map.put("destinationLongitude", this.destinationLongitude);
            map.put("pickUpLatitude", UseAddressActivity.this.pickUpLatitude);
            map.put("pickUpLongitude", UseAddressActivity.this.pickUpLongitude);
            return map;
        }

        @Override
        public String toString(){
            // Formats as "pickUpLat, pickUpLng, destLat, destLng" from this object's own fields.
            return this.pickUpLatitude + ", " + this.pickUpLongitude +
                    ", " + this.destinationLatitude + ", " + this.destinationLongitude;
        }
    }

    /**
     * Builds and shows the fare dialog with its spinner visible, and keeps handles to the progress
     * bar, fare text and fare layout so showFareEstimate can fill them in later.
     */
    public void showLoadingDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_layout, null);
        progressBar = view.findViewById(R.id.estimate_progress);
        fareView = view.findViewById(R.id.fare_estimate);
        fareLayout = view.findViewById(R.id.fare_layout);
        cancelButton = view.findViewById(R.id.cancel_estimator);

        // Cancel only dismisses the dialog; pending location updates are still removed later by
        // onLocationChanged, onPause or onStop.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });

        builder.setView(view);

        // loadingDialog is replaced on each call, so the cancel button and the permission branch
        // always act on the newest dialog.
        loadingDialog = builder.create();
        loadingDialog.show();

    }

    /**
     * Computes the fare from pick-up to destination, shows it in the loading dialog and logs the
     * request; it expects showLoadingDialog to have run first, because it writes into fareView,
     * progressBar and fareLayout.
     */
    public void showFareEstimate(){

        // Proceeds unless both pick-up strings are empty; both callers reach it only after setting
        // both values.
        if(! (pickUpLongitude.equalsIgnoreCase("") && pickUpLatitude.equalsIgnoreCase("") )  ){

            // Stops GPS and network updates so that no further fix triggers a second estimate.
            locationManager.removeUpdates(this);

            //Compute distance and estimate fare
            //Degree differences are converted to metres with the Earth's circumference
            double fx = Math.abs(Double.parseDouble(this.pickUpLatitude) - Double.parseDouble(this.latitude)) / 360 * earthCircumference;
            // fx is the north-south leg; fy is the east-west leg, scaled by the cosine of the
            // pick-up latitude because meridians converge. At latitude 0, a difference of 0.01
            // degrees in each coordinate gives fx = fy ≈ 1113.2 m.
            double fy = Math.cos( Math.toRadians(Double.parseDouble(this.pickUpLatitude))) * (Math.abs((Double.parseDouble(this.pickUpLongitude) - Double.parseDouble(this.longitude))) / 360)  * earthCircumference;

            // Flat-plane combination of the two legs; the 1113.2 m legs above give about 1574.3 m.
            double distance = Math.sqrt(fx*fx + fy*fy);

            //Fares are charged for at least 3 Km
            double chargedDistance = distance;
            // Short trips are billed as 3000 m, so the 1574.3 m trip is charged as 3 km while its
            // true distance is still displayed.
            if(distance < 3000){
                chargedDistance = 3000;
            }

            // Two decimal places with at least one integer digit, so 1.5743 km becomes "1.57" and
            // a fare of 6 becomes "6.00".
            java.text.NumberFormat formatter = new java.text.DecimalFormat("##0.00");

            double distanceKm = distance/1000;
            String unroundedKm = formatter.format(distanceKm);

            if(distance <= 500) {
                Math.floor(distance);
            }

            // 1.8 per km, rounded down to a whole unit, plus 1. Charged 3000 m gives floor(5.4) +
            // 1 = 6, and 10000 m gives floor(18) + 1 = 19.
            double fare = Math.floor(chargedDistance * 1.8 / 1000.00) + 1;
            String roundedFare = formatter.format(fare);

            // The text shows the rounded fare, then the real distance in km and the fixed per-km
            // rate; the spinner is then hidden and the fare layout revealed.
            this.fareView.setText(getResources().getString(R.string.estimated_fare) + ":GH₵" + roundedFare +
                    "\n" + unroundedKm + "Km " + getResources().getString(R.string.at) + " " +  "GH₵1.8 "
                    + getResources().getString(R.string.persinkm) + " Km");
            this.progressBar.setVisibility(View.INVISIBLE);
            this.fareLayout.setVisibility(View.VISIBLE);

            //Log fare estimation data
            this.timestamp = Calendar.getInstance().getTime();
            // Logged under External_services/Fare_Calculator, keyed by the Date's toString text.
            UberRequest uberRequest = new UberRequest();
            uberRequest.captureLocation();

            this.externalServicesRef.child("Fare_Calculator").child(this.timestamp.toString()).setValue(uberRequest.toParamMap());

        }

    }

    /**
     * Lists the ride options for the current country and handles the choice; it is reached after
     * the pick-up has been resolved from a returned address or after the current-location choice
     * left the pick-up empty.
     */
    public void showOptionsDialog(){

        // The adapter's items are Object arrays whose first element is the option number read in
        // the click handler.
        CountryAdapter adapter = new CountryAdapter(this, this.country);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.protocol_dialog, null);
        ListView listView = view.findViewById(R.id.protocol_list);
        listView.setAdapter(adapter);

        builder.setView(view);
        this.optionsDialog = builder.create();
        this.optionsDialog.show();

        // The listener is attached after show(), which is fine because taps are delivered only
        // once the dialog is on screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Option numbers come from element 0 of the item, not from the row position, so
                // the adapter can order or filter rows freely.
                int optionNum = (Integer) ((Object[]) adapterView.getItemAtPosition(i))[0];

                // 0 estimates a fare, 1 opens the ride link; any other number only dismisses the
                // options dialog.
                switch (optionNum){
                    case 0:

                        showLoadingDialog();

                        // A pick-up already resolved from a returned address is estimated at once;
                        // otherwise the device location is requested and onLocationChanged calls
                        // showFareEstimate.
                        if( !pickUpLongitude.equalsIgnoreCase("") && !pickUpLatitude.equalsIgnoreCase("") ){
                            showFareEstimate();
                        }else{

                            // Without either the fine or the coarse location permission, the
                            // permission is asked for and both dialogs close; the estimate can be
                            // picked again once it is granted.
                            if (ContextCompat.checkSelfPermission(UseAddressActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(UseAddressActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                            != PackageManager.PERMISSION_GRANTED) {

                                // Request code 50 asks for both location permissions; the result
                                // is not handled in this class, so the user has to pick the option
                                // again.
                                ActivityCompat.requestPermissions(UseAddressActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 50);
                                // The break leaves the switch, so the options dialog below is also
                                // dismissed.
                                loadingDialog.dismiss();
                                break;
                            }

                            // Both providers report to this activity at least 1000 ms and 5 m
                            // apart; whichever fix arrives first wins, because onLocationChanged
                            // removes the listener from both.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    1000, 5, UseAddressActivity.this);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                    1000, 5, UseAddressActivity.this);
                        }
                        break;

                    // Builds a universal ride link with pick-up, drop-off and the URL-encoded
                    // address description as the drop-off nickname; with a current-location
                    // pick-up that has not been fixed yet, the pick-up parts are empty.
                    case 1:
                        //Open Uber
                        String uberUrlParams = "https://m.uber.com/ul/?client_id=<CLIENT_ID>&action=setPickup&pickup[latitude]="
                                + UseAddressActivity.this.pickUpLatitude +
                                "&pickup[longitude]=" +
                                UseAddressActivity.this.pickUpLongitude +
                                "&dropoff[latitude]=" + UseAddressActivity.this.latitude +
                                "&dropoff[longitude]=" + UseAddressActivity.this.longitude +
                                "&dropoff[nickname]=" + Uri.encode(UseAddressActivity.this.address.getDescription());

                        // ACTION_VIEW lets the system pick an installed app or a browser to open
                        // the link.
                        Uri uberUri = Uri.parse(uberUrlParams);
                        Intent uberIntent = new Intent(Intent.ACTION_VIEW, uberUri);
                        UseAddressActivity.this.startActivity(uberIntent);

                        //Log the ride
                        timestamp = Calendar.getInstance().getTime();
                        UberRequest request = new UberRequest();
                        request.captureLocation();
                        // Logged under a second child of External_services with the same map
                        // layout as the fare log.
                        externalServicesRef.child("Uber").child(timestamp.toString()).setValue(request.toParamMap());

                        break;

                }

                // This runs for every option, including unknown numbers.
                UseAddressActivity.this.optionsDialog.dismiss();

            }
        });

    }

    /**
     * Handles the pick-up address returned by AddressBookActivity or HomeActivity, both started
     * with request code 1000 from the rides dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //Returns with the pick-up address chosen in the address book or home screen

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code leaves the pick-up empty and does not reopen
        // the options dialog.
        if(requestCode == 1000 && resultCode == RESULT_OK ) {
            Bundle bundle = data.getExtras();
            // The returned record is read from the same "addressSent" key this activity itself
            // receives.
            AddressRecord pickUp = (AddressRecord)bundle.getSerializable("addressSent");

            try {
                // Element 1 of the lookup result is taken as a double array of latitude then
                // longitude.
                double[] coordinates = (double[]) routeService.checkLocationByCode(pickUp.getCountry(), pickUp.getDivision(), pickUp.getSubdivision(), pickUp.getCode()).get(1);
                this.pickUpLatitude = Double.toString(coordinates[0]);
                this.pickUpLongitude = Double.toString(coordinates[1]);

            } catch (JSONException exception) {
                // On a JSON failure the pick-up stays unknown, because both strings were cleared
                // before the picker was launched; the options dialog still opens, and a fare
                // request then falls back to device location.
                this.pickUpLatitude = ("");
                exception.printStackTrace();
            }

            //After returning to this activity, check ride services to be used
            showOptionsDialog();

        }else{
            this.pickUpLatitude = ("");
        }
    }

    /**
     * After super.onBackPressed, finish() also ends this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Reads the incoming address, fills in its coordinates and description, sets up the views, and
     * wires every action button; it ends by clearing the intent so the first onResume does not
     * reload it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //A. Generate and display value for lat, lng, Country,division, subdivision, address layout and address key
        //B. retrieve address description from the database

        super.onCreate(savedInstanceState);
        // Layout must be set before any findViewById call below.
        setContentView(R.layout.activity_use_code_international);

        //Firebase
        FirebaseApp.initializeApp(this);
        // Rebuilds the database reference after initializeApp so later writes use the app
        // initialized here.
        externalServicesRef = (database = FirebaseDatabase.getInstance(firebaseApp = FirebaseApp.getInstance())).getReference("External_services");

        //Register analytics
        this.analytics = FirebaseAnalytics.getInstance(this);
        // One shared analytics bundle; the button events below differ only in their event names.
        final Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "InternationalUseCodeView");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "InternationalUseCodeView");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");

        //Get route services
        this.routeService = new GeoLocator(getApplicationContext());

        //open address book database
        this.addressDatabase = new AddressBookDatabase(getApplicationContext());

        //Keep track of address track
        this.addressPanel = new AddressLayout(1);
        // The panel wraps the three place-name views; setTexts fills them and getParts reads them
        // back as country, division and subdivision.
        this.addressPanel.container = findViewById(R.id.address_container);

        this.addressPanel.tertiaryView = findViewById(R.id.tertiary_view);
        this.addressPanel.secondaryView = findViewById(R.id.secondary_view);
        this.addressPanel.primaryView = findViewById(R.id.primary_view);

        //Get handle for textviews
        this.codeView = findViewById(R.id.address_code);
        this.descriptionView = findViewById(R.id.address_description);

        // Font assets are loaded once per activity creation; the monospaced face keeps the code's
        // characters aligned.
        this.lightFont = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Light.ttf");
        this.monoFont = Typeface.createFromAsset(getAssets(), "fonts/UbuntuMono-R.ttf");

        this.codeView.setTypeface(this.monoFont);
        this.descriptionView.setTypeface(this.lightFont);

        //Receive intent bundle containing the address
        Intent intent = getIntent();
        // Without extras, the address fields stay null and the views keep their layout defaults.
        if(intent != null && intent.getExtras() != null ){
            Bundle bundle = getIntent().getExtras();

            // The record must be present under "addressSent"; its fields feed every later action.
            this.address = (AddressRecord)bundle.getSerializable("addressSent");
            this.addressCode = this.address.getCode();
            this.country = this.address.getCountry();
            this.division = this.address.getDivision();
            this.subdivision = this.address.getSubdivision();
            this.description = this.address.getDescription();

            // Stored coordinates are used unless either is "NA" or empty, in which case they are
            // looked up from the code.
            if(!this.address.getLatitude().equalsIgnoreCase("NA") && !this.address.getLongitude().equalsIgnoreCase("NA")
                    && !this.address.getLongitude().equalsIgnoreCase("") && !this.address.getLatitude().equalsIgnoreCase("")
                    ){
                /*The address already has its longitude and latitude*/

                this.latitude = this.address.getLatitude();
                this.longitude = this.address.getLongitude();

            } else {

                try{
                    // Element 1 of the lookup result is taken as a latitude and longitude pair of
                    // doubles.
                    double[] coordinates = (double[]) routeService.checkLocationByCode(this.country, this.division, this.subdivision, this.addressCode).get(1);
                    this.latitude = Double.toString(coordinates[0]);
                    this.longitude = Double.toString(coordinates[1]);

                } catch (JSONException exception) {
                    // A failed lookup falls back to "0.0" for both, so the map actions then point
                    // at 0,0.
                    this.latitude = (Double.toString(0));
                    this.longitude = (Double.toString(0));
                    exception.printStackTrace();
                }

            }

            // The code's length selects the font size: up to 8 characters gives 40sp, exactly 9
            // gives 35sp, and anything longer gives 30sp.
            this.addressLength = this.addressCode.length();

            if (this.addressLength <= 8){
                this.codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f);
            }else if(8 < this.addressLength && this.addressLength <= 9){
                this.codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35f);
            }else{
                this.codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
            }

            // The panel shows the place names and codeView the code; the save and WayDar handlers
            // later read these views back rather than the fields.
            this.addressPanel.setTexts(this.country, this.division, this.subdivision);
            this.codeView.setText(this.addressCode);


            // A description that is empty after removing spaces, or that is "NA", is replaced from
            // the address book when the database holds a real name.
            if(this.description.replace(" ", "").equalsIgnoreCase("")
                    || this.description.equalsIgnoreCase("NA") ){

                this.lookupResult = this.addressDatabase.findByLocation(this.country, this.division,
                        this.subdivision, this.addressCode);
                this.resolvedName = this.lookupResult.getDescription();
                this.addressLevel = this.lookupResult.getClearanceLevel();

                // The resolved name is written back into the record so that saving, sharing and
                // the ride nickname carry it.
                if(!this.resolvedName.equalsIgnoreCase("") && !this.resolvedName.equalsIgnoreCase("NA")){
                    this.description = this.resolvedName;
                    this.address.setDescription(this.description);
                }

            }

            // The description view is left unchanged when no usable description exists.
            if(!this.description.equalsIgnoreCase("NA") && !this.description.equalsIgnoreCase("")){
                this.descriptionView.setText(this.description);
            }

        }

        // Only a handle is fetched here; updates are registered from the options dialog.
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        /*Location updates are only requested when the user asks for a fare estimate*/

        LinearLayout useLayout = findViewById(R.id.use_layout);
        // Opens any app handling geo URIs at the destination; with latitude 5.6 and longitude -0.2
        // the URI is "geo:5.6,-0.2?q=5.6,-0.2". The route button below does the same under a
        // different analytics event.
        useLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("InternationalPinCodeBtnClick", params);

                Uri gmmIntentUri = Uri.parse("geo:" + latitude +"," + longitude +"?q=" + latitude + "," + longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            }
        });

        LinearLayout routeLayout = findViewById(R.id.route_layout);
        routeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("InternationalPlotRouteBtnClick", params);

                Uri gmmIntentUri = Uri.parse("geo:" + latitude +"," + longitude +"?q=" + latitude + "," + longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            }
        });

        // A long press asks for confirmation before opening WayDarActivity; returning true
        // consumes the press, so the short-click map action does not also fire.
        routeLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                analytics.logEvent("InternationalWaydarBtnClick", params);

                AlertDialog.Builder builder = new AlertDialog.Builder(UseAddressActivity.this, R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflater = getLayoutInflater();
                View mainView = inflater.inflate(R.layout.layout_hp_dialog, null);
                Button buttonYes = mainView.findViewById(R.id.yes_waydar);
                Button buttonNo = mainView.findViewById(R.id.no_waydar);

                builder.setView(mainView);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                buttonYes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Place names and code are read back from the views, while coordinates and
                        // description come from the fields.
                        String[] addressArray = UseAddressActivity.this.addressPanel.getParts();
                        String country = addressArray[0];
                        String division = addressArray[1];
                        String subdivision = addressArray[2];
                        String code = UseAddressActivity.this.codeView.getText().toString();

                        final Bundle bundle = new Bundle();
                        bundle.putString("latitude", UseAddressActivity.this.latitude);
                        bundle.putString("longitude", UseAddressActivity.this.longitude);
                        bundle.putString("countrySent", country);
                        bundle.putString("divisionSent", division);
                        bundle.putString("subdivisionSent", subdivision);
                        bundle.putString("codeSent",code);
                        bundle.putString("description", UseAddressActivity.this.address.getDescription());

                        Intent intent = new Intent(UseAddressActivity.this, WayDarActivity.class);
                        intent.putExtras(bundle);
                        UseAddressActivity.this.startActivity(intent);

                        alertDialog.dismiss();

                    }
                });

                buttonNo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                return true;
            }
        });

        // Checks the address book for an existing entry before saving, and either goes straight to
        // SavingActivity or explains the match in a dialog.
        LinearLayout saveLayout = findViewById(R.id.save_layout);
        saveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                String[] addressArray = UseAddressActivity.this.addressPanel.getParts();

                String country = addressArray[0];
                String division = addressArray[1];
                String subdivision = addressArray[2];
                String code = UseAddressActivity.this.codeView.getText().toString();
                String description = UseAddressActivity.this.descriptionView.getText().toString();

                // countMatches is read as a pair of values: element 0 is the match count and
                // element 1 the similarity level, which selects the dialog text.
                int[] result = UseAddressActivity.this.addressDatabase.countMatches(country, division, subdivision, code, description);
                int match = result[0];
                int similarityLevel = result[1];

                // With no match, the record is handed to SavingActivity as it is.
                if(match == 0 ){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("addressSent", UseAddressActivity.this.address);

                    Intent intent = new Intent( UseAddressActivity.this, SavingActivity.class);
                    intent.putExtras(bundle);
                    UseAddressActivity.this.startActivity(intent);

                }else{

                    String displayAddress;

                    // "--null--" marks a missing division or subdivision. A real division not in
                    // knownNames is shown on its own line; otherwise the division line is dropped.
                    // For example, code "AB12" with subdivision "--null--" and an unlisted
                    // division "X" gives "AB12\nX\n" followed by the country.
                    DefaultPlaceList placeList = new DefaultPlaceList();
                    if (!division.equalsIgnoreCase("--null--") &&
                            placeList.knownNames.indexOf(division)== -1 ){

                        if (subdivision.equalsIgnoreCase("--null--")){
                            displayAddress = code + "\n" + division + "\n" + country;
                        }else{
                            displayAddress = code + "\n" + subdivision + "\n" + division + "\n" + country;
                        }

                    }else{
                        displayAddress = code + "\n" + subdivision + "\n" + country;
                    }

                    // The same layout is rebuilt from the record itself into fullAddress, which is
                    // shown only for similarity level 1.
                    country = UseAddressActivity.this.address.getCountry();
                    division = UseAddressActivity.this.address.getDivision();
                    subdivision = UseAddressActivity.this.address.getSubdivision();
                    code = UseAddressActivity.this.address.getCode();

                    if (!division.equalsIgnoreCase("--null--") &&
                            placeList.knownNames.indexOf(division)== -1 ){

                        if (subdivision.equalsIgnoreCase("--null--")){
                            fullAddress = code + "\n" + division + "\n" + country;
                        }else{
                            fullAddress = code + "\n" + subdivision + "\n" + division + "\n" + country;
                        }

                    }else{
                        fullAddress = code + "\n" + subdivision + "\n" + country;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(UseAddressActivity.this, R.style.Theme_AppCompat_Dialog);
                    LayoutInflater inflater = getLayoutInflater();
                    View mainView = inflater.inflate(R.layout.layout_save_address_dialog, null);

                    Button edit = mainView.findViewById(R.id.edit_dialog);
                    Button proceed = mainView.findViewById(R.id.proceed_dialog);
                    TextView display = mainView.findViewById(R.id.display_name);
                    TextView address = mainView.findViewById(R.id.address_details);

                    TextView warning = mainView.findViewById(R.id.warning_message);

                    builder.setView(mainView);

                    // Level 1 shows the typed description and fullAddress without a warning, level
                    // 2 hides the name and names the existing description, level 3 says the entry
                    // exists; any other level leaves the layout's default texts.
                    if (similarityLevel == 1){
                        display.setText( description + " " + getString(2131820726) );
                        address.setText(UseAddressActivity.this.fullAddress);
                        warning.setVisibility(View.GONE);
                    }else if (similarityLevel == 2){
                        display.setVisibility(View.GONE);
                        address.setText(displayAddress);
                        warning.setText(getString(R.string.registered_with) + " "
                                + UseAddressActivity.this.description + ".");

                    }else if(similarityLevel == 3){
                        display.setText(description);

                        address.setText(displayAddress);
                        warning.setText(getString(R.string.exists) + ".");

                    }

                    // Edit reopens SavingActivity with the extra "edit" set to "yes"; proceed only
                    // closes the dialog.
                    final AlertDialog alertDialog = builder.create();

                    edit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("addressSent", UseAddressActivity.this.address);
                            bundle.putString("edit", "yes");

                            Intent intent = new Intent( UseAddressActivity.this, SavingActivity.class);
                            intent.putExtras(bundle);
                            UseAddressActivity.this.startActivity(intent);

                            alertDialog.dismiss();
                        }
                    });

                    proceed.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();

                }

            }
        });

        // Hands the record, including any description resolved above, to SharingActivity.
        LinearLayout shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("addressSent", UseAddressActivity.this.address);

                Intent intent = new Intent( UseAddressActivity.this, SharingActivity.class);
                intent.putExtras(bundle);
                UseAddressActivity.this.startActivity(intent);

            }
        });

        // Opens the address book with protocol "0", unlike the "1" used when picking a pick-up for
        // a ride.
        LinearLayout bookLayout = findViewById(R.id.book_layout);
        bookLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                analytics.logEvent("UseCodeInternationalAddress", params);

                Intent intent = new Intent( UseAddressActivity.this, AddressBookActivity.class);
                intent.putExtra("intent_protocol", "0");

                // Location updates are stopped before leaving so that no fix fires a fare estimate
                // in the background.
                locationManager.removeUpdates(UseAddressActivity.this);
                UseAddressActivity.this.startActivity(intent);

            }
        });

        // Offers three pick-up sources; each clears the previous pick-up first so that a stale
        // location cannot be reused.
        LinearLayout rideLayout = findViewById(R.id.rides_layout);
        rideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(UseAddressActivity.this, R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflater = getLayoutInflater();

                View mainView = inflater.inflate(R.layout.rides_dialog, null);
                builder.setView(mainView);

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // Picking from the address book returns through onActivityResult with request code
                // 1000.
                TextView useAddressTextView = mainView.findViewById(R.id.from_address);
                useAddressTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        pickUpLatitude = ("");
                        pickUpLongitude = ("");
                        alertDialog.dismiss();

                        Intent intent = new Intent( UseAddressActivity.this, AddressBookActivity.class);
                        intent.putExtra("intent_protocol", "1");
                        startActivityForResult(intent, 1000);
                    }
                });

                // Picking from the home screen also returns through onActivityResult with request
                // code 1000.
                TextView useHomeTextView = mainView.findViewById(R.id.from_home);
                useHomeTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickUpLatitude = ("");
                        pickUpLongitude = ("");
                        alertDialog.dismiss();

                        Intent intent = new Intent( UseAddressActivity.this, HomeActivity.class);
                        intent.putExtra("intent_protocol", "1");
                        startActivityForResult(intent, 1000);
                    }
                });

                // With the pick-up left empty, choosing the fare option makes showOptionsDialog
                // request the device location.
                TextView useLocationTextView = mainView.findViewById(R.id.from_location);
                useLocationTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        pickUpLatitude = ("");
                        pickUpLongitude = ("");
                        alertDialog.dismiss();

                        showOptionsDialog();
                    }
                });

            }
        });

        // Clear the handled intent.
        this.setIntent(null);

    }

    /**
     * Receives the first fix after the fare option registered the listener, stores it as the
     * pick-up and shows the estimate.
     */
    @Override
    public void onLocationChanged(Location location) {

        this.pickUpLatitude = (Double.toString(location.getLatitude()));
        this.pickUpLongitude = (Double.toString(location.getLongitude()));
        this.accuracyMeters = location.getAccuracy();

        // Remove the listener after firing.
        locationManager.removeUpdates(this);
        // Runs the estimate with the fresh pick-up; showFareEstimate removes updates again, which
        // does no harm.
        showFareEstimate();

    }

    @Override
    public void onProviderDisabled(String arg0) { }

    @Override
    public void onProviderEnabled(String arg0) {}

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Stores a newly delivered intent so that the next onResume reloads the address from its
     * extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent != null){
            // Set the intent.
            this.setIntent(intent);
        }

    }

    /**
     * Stops location updates whenever the activity leaves the foreground, which also abandons a
     * pending fare estimate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }

    /**
     * With a pending intent, repeats onCreate's address loading; otherwise it only retries the
     * description lookup from what the views show.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Capture the current Activity intent.
        Intent intent = this.getIntent();

        // After onCreate has cleared the intent, the first onResume takes the else branch below.
        if (intent != null) {

            if(intent.getExtras() != null){

                Bundle bundle = getIntent().getExtras();
                this.address = (AddressRecord)bundle.getSerializable("addressSent");
                this.addressCode = this.address.getCode();
                this.country = this.address.getCountry();
                this.division = this.address.getDivision();
                this.subdivision = this.address.getSubdivision();
                this.description = this.address.getDescription();

                if(!this.address.getLatitude().equalsIgnoreCase("NA") && !this.address.getLongitude().equalsIgnoreCase("NA")
                        && !this.address.getLongitude().equalsIgnoreCase("") && !this.address.getLatitude().equalsIgnoreCase("")
                    ){
                    /*The address already has its longitude and latitude*/

                    this.latitude = this.address.getLatitude();
                    this.longitude = this.address.getLongitude();

                } else {

                    try{
                        double[] coordinates = (double[]) routeService.checkLocationByCode(this.country, this.division, this.subdivision, this.addressCode).get(1);
                        this.latitude = Double.toString(coordinates[0]);
                        this.longitude = Double.toString(coordinates[1]);

                    } catch (JSONException exception) {
                        this.latitude = (Double.toString(0));
                        this.longitude = (Double.toString(0));
                        exception.printStackTrace();
                    }

                }

                this.addressLength = this.addressCode.length();

                // These sizes use setTextSize's default sp unit. 9 characters give 35, 10 to 12
                // give 30, and every other length also gives 30, so a longer code never gets a
                // larger size, as in onCreate.
                if(8<this.addressLength && this.addressLength <=9){
                    this.codeView.setTextSize(35);

                }else if(9<this.addressLength && this.addressLength <=12){
                    this.codeView.setTextSize(30);

                }else{
                    this.codeView.setTextSize(30);

                }

                this.addressPanel.setTexts(this.country, this.division, this.subdivision);
                this.codeView.setText(this.addressCode);

                if(this.description.replace(" ", "").equalsIgnoreCase("")
                        || this.description.equalsIgnoreCase("NA") ){

                    this.lookupResult = this.addressDatabase.findByLocation(this.country, this.division,
                            this.subdivision, this.addressCode);
                    this.resolvedName = this.lookupResult.getDescription();
                    this.addressLevel = this.lookupResult.getClearanceLevel();

                    if(!this.resolvedName.equalsIgnoreCase("") && !this.resolvedName.equalsIgnoreCase("NA")){
                        this.description = this.resolvedName;
                        this.address.setDescription(this.description);
                    }

                }

                if(!this.description.equalsIgnoreCase("NA") && !this.description.equalsIgnoreCase("")){
                    this.descriptionView.setText(this.description);
                }

            }

        }else{

            // Lookup is retried only when the shown description is blank or "NA", for example
            // after the address was saved elsewhere.
            if(this.descriptionView.getText().toString().replace(" ", "").equalsIgnoreCase("")
                    || this.descriptionView.getText().toString().replace(" ", "").equalsIgnoreCase("NA") ){

                String[] addressArray = this.addressPanel.getParts();
                String country = addressArray[0];
                String division = addressArray[1];
                String subdivision = addressArray[2];
                String code = this.codeView.getText().toString();

                // The key is read from the panel and code views rather than the fields, so it
                // matches what is on screen.
                String resolvedName = this.addressDatabase.findByLocation(country, division, subdivision, code).getDescription();

                if(!resolvedName.equalsIgnoreCase("NA") && !resolvedName.equalsIgnoreCase("")){
                    this.descriptionView.setText(resolvedName);
                    this.address.setDescription(resolvedName);
                }

            }

        }

        // Clear the handled intent.
        this.setIntent(null);
    }

    /**
     * Stops location updates here as well as in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        locationManager.removeUpdates(this);

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

}
