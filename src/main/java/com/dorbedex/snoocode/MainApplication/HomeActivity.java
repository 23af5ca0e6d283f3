/*
 * Runs the main screen, where a user either types a location code or has the device work out where
 * they are, then hands the resulting AddressRecord on. Typed text passes through addressWatcher,
 * which asks geoLocator.checkLocationByCode, then oldCodeReader, and finally schedules a
 * DelayedSearch over geoLocator.searchLocations. Location fixes arrive in onLocationChanged and go
 * to updateAccuracy, which turns accuracy into a percentage and starts a LocationTask to
 * reverse-look-up the fix and fill currentAddress. Most paths share currentAddress, the locating
 * flag, protocol and the two accuracy bounds, and end in openUseAddress. onCreate must set
 * currentAddress and build the dialogs before requestLocation runs, because provider callbacks and
 * the watcher write into them.
 */
package com.dorbedex.snoocode.MainApplication;

import app.geocode.AddressCodeActivity;
import app.geocode.CodeGenerator;
import app.geocode.GeoLocator;

import app.base.BaseActivity;

import app.address.AddressRecord;
import app.address.DetailAdapter;
import app.address.AddressLayout;
import app.address.LocationAdapter;
import app.address.PairAdapter;
import app.address.SearchResult;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorbedex.snoocode.AppState;
import com.dorbedex.snoocode.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class HomeActivity extends BaseActivity implements LocationListener {
    /**
     * Static and set in onCreate from the application context; LocationTask writes the found
     * country into its lastAddressText and reads its connectivity and mock-location checks.
     */
    static AppState appState;
    String savedSubdivision;
    /**
     * Grid indexes of the last code matched by addressWatcher, copied into currentAddress through
     * setLattNum and setLongNum.
     */
    int gridX;
    int gridY;
    double longitude;
    double latitude;
    int sdkVersion;
    LinearLayout resultLayout;
    LinearLayout manualLayout;
    LinearLayout locateLayout;
    Button closeButton;
    LinearLayout menuLayout;
    LocationAdapter searchAdapter;
    AddressLayout addressLayout;
    PairAdapter recentAdapter;
    AlertDialog locationDialog;
    SharedPreferences preferences;
    AlertDialog developerDialog;
    SharedPreferences.Editor prefsEditor;
    AlertDialog addressDialog;
    AlertDialog listDialog;
    AddressRecord currentAddress;
    LocationManager locationManager;
    /**
     * The search that addressWatcher schedules when no lookup matches; onTextChanged removes it on
     * every edit, so only text left unchanged for the whole delay is searched.
     */
    DelayedSearch pendingSearch;
    ProgressBar progressBar;
    TextView statusText;
    TextView percentText;
    EditText addressField;
    EditText searchField;
    ListView recentList;
    LinearLayout progressContainer;
    FirebaseAnalytics analyticsHelper;
    LinearLayout suggestionsPanel;
    LinearLayout recentPanel;
    ConstraintLayout rootLayout;
    ConstraintLayout contentLayout;
    ConstraintLayout footerLayout;
    Context context;
    AddressCodeActivity oldCodeReader;
    GeoLocator geoLocator;
    CodeGenerator codeGenerator;
    String savedCode;
    String savedCountry;
    String savedDivision;
    /**
     * Becomes true after the first LocationTask result fills the footer; after that, footer names
     * change only while locating.
     */
    public boolean addressSaved = false;
    public String countryName = "";
    public String regionName = "";
    public String districtName = "";
    /**
     * Places where SearchTask found the current code; it is replaced with a new empty list on
     * every text change.
     */
    ArrayList matchedPlaces = new ArrayList<>();
    String lastUpdateTime = "NA";
    String gpsStatus = "NA";
    boolean textEdited = false;
    boolean launchedFromIntent = false;
    boolean locating = false;
    boolean suggestionsVisible = false;
    boolean recentVisible = false;
    /**
     * Taken from the "intent_protocol" extra. "1" makes a code match return currentAddress to the
     * caller and finish; it is reset to "0" after each match so later matches open
     * UseAddressActivity instead.
     */
    String protocol = "0";
    /**
     * Object[] pairs with an AddressRecord first and a country string second; DelayedSearch
     * replaces the whole list and recentAdapter is rebuilt from it.
     */
    ArrayList recentAddresses = new ArrayList<>();
    SearchTask searchTask = new SearchTask();
    List allPlaces = new ArrayList<>();
    Handler handler = new Handler();
    /**
     * Accuracy bounds in metres for updateAccuracy: a fix at or worse than maxAccuracy shows 5%,
     * and at or better than minAccuracy shows 100%. accuracyRunnable raises both by 5 every
     * retryDelay (15000 ms) until minAccuracy reaches targetAccuracy, so 10 becomes 15, 20, 25, 30
     * and then 35 after five steps, about 75 s after the locate button is pressed.
     */
    double minAccuracy = 10.0;
    double maxAccuracy = 100.0;
    double targetAccuracy = 35.0;
    long retryDelay = 15000L;
    Handler retryHandler = new Handler();

    /**
     * Looks up the typed code against the selected country, region and district, first through
     * geoLocator and then through oldCodeReader. If neither finds it, a broader search runs after a
     * 3 s pause.
     */
    TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The default list reports not found, so if checkLocationByCode throws, the code falls
            // through to oldCodeReader.
            List result = new ArrayList<>(Arrays.asList(false, new double[]{400, 400}));
            String[] addressParts = addressLayout.getParts();
            // The country label loses its first ", ". Empty parts are replaced with fallback
            // names, which are the country fallback and "--null--" for region and district,
            // because the lookups expect a value in every slot.
            String country = addressParts[0].replaceFirst(", ", "");
            if (country.equalsIgnoreCase("")) {
                country = "snoocode";
            }
            String region = addressParts[1];
            if (region.equalsIgnoreCase("")) {
                region = "--null--";
            }
            String district = addressParts[2];
            if (district.equalsIgnoreCase("")) {
                district = "--null--";
            }
            String query = addressField.getText().toString();
            // Text of four characters or fewer, or text changed while another view holds focus, is
            // marked not found without any lookup.
            if(query.length()>4 && getCurrentFocus()==addressField){
                try {
                    result = geoLocator.checkLocationByCode(country, region, district,query);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                boolean foundAddress = (boolean) result.get(0);
                if (foundAddress){
                    // While locating, a typed-code match is ignored so that LocationTask alone
                    // fills currentAddress.
                    if(!locating){
                        lastUpdateTime = Calendar.getInstance().getTime().toString();

                        // The default extras are ten flag characters followed by "*NA". Extras
                        // already longer than ten characters are kept, so only their first three
                        // flags are overwritten here.
                        StringBuilder extras = new StringBuilder("0000000000*"+"NA");
                        String lastExtras = currentAddress.getExtras();
                        if(lastExtras.length()>10){extras = new StringBuilder(lastExtras);}

                        // flag characters: 0 internet connection, 1 mock location, 2 entered by code
                        extras.setCharAt(0,'0');
                        extras.setCharAt(1,'0');
                        extras.setCharAt(2,'1');
                        currentAddress.setCountry(addressParts[0]);
                        // The region label is taken as shown, like the other two.
                        String division = addressParts[1].replaceFirst(", ", "");
                        currentAddress.setDivision(division);
                        currentAddress.setSubdivision(addressParts[2]);
                        currentAddress.setCode(addressField.getText().toString());
                        currentAddress.setExtras(extras.toString());
                        currentAddress.setCurrentAddressVersion(3);
                        addressField.setTextColor(getResources().getColor(R.color.text_black));
                        // The watcher is detached until the formatted code has been written back,
                        // so reformatting does not re-enter afterTextChanged and run a second
                        // lookup.
                        addressField.removeTextChangedListener(this);
                        resultLayout.setVisibility(View.VISIBLE);
                        manualLayout.setVisibility(View.INVISIBLE);
                        // The lookup result holds a flag at index 0, a double[] of latitude and
                        // longitude at index 1, and an int[] of grid indexes at index 2.
                        double[] coord = (double[]) result.get(1);
                        latitude = coord[0];
                        longitude = coord[1];
                        currentAddress.setLatitude(latitude);
                        currentAddress.setLongitude(longitude);
                        int[] grid = (int[]) result.get(2);
                        gridX = grid[0];
                        gridY = grid[1];
                        currentAddress.setLattNum(gridX);
                        currentAddress.setLongNum(gridY);
                        currentAddress.setExtrasTag(deviceName());

                        addressField.setText(geoLocator.formatCode(addressField.getText().toString()));
                        addressField.addTextChangedListener(addressWatcher);

                        // Protocol "1" sends currentAddress back under "addressSent" and closes
                        // this screen. Any other value opens UseAddressActivity. protocol is reset
                        // in both branches so that a single request is answered only once.
                        if ((protocol).equalsIgnoreCase("1")){
                            Intent intent = new Intent();
                            intent.putExtra("addressSent", currentAddress);
                            setResult(RESULT_OK, intent);
                            protocol="0";
                            finish();
                        }else{
                            protocol="0";

                            openUseAddress();
                        }
                    }
                } else{
                    // Second lookup, for codes the older reader understands; an exception leaves
                    // foundAddress false, which leads to the delayed search.
                    try{foundAddress=oldCodeReader.submitCode(addressField.getText().toString());}
                    catch(Exception e){e.printStackTrace();}
                    if(foundAddress){
                        // Records code type 0 on this path; the watcher is detached around the
                        // reformat for the same reason as on the first path.
                        currentAddress.setCodeType(0);
                        addressField.setTextColor(getResources().getColor(R.color.text_black));
                        addressField.removeTextChangedListener(this);
                        resultLayout.setVisibility(View.INVISIBLE);
                        manualLayout.setVisibility(View.VISIBLE);
                        addressField.setText(oldCodeReader.formatCode(addressField.getText().toString()));
                        addressField.addTextChangedListener(addressWatcher);
                        // A code found by oldCodeReader is checked against a reverse lookup of its
                        // coordinates. CompareAddressTask then either opens the address or asks
                        // the user to confirm the server's version.
                        String manualParts[]={"Ghana", "--null--", "--null--",addressField.getText().toString()};
                        // Uses the coordinates oldCodeReader kept from submitCode. The task runs
                        // on the thread pool so the reverse lookup stays off the UI thread.
                        new CompareAddressTask(manualParts,oldCodeReader.latitude,oldCodeReader.longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        addressField.setTextColor(getResources().getColor(R.color.not_found_red));
                        resultLayout.setVisibility(View.INVISIBLE);
                        manualLayout.setVisibility(View.VISIBLE);
                        // Nothing matched, so a broader search is scheduled for 3000 ms later; the
                        // next keystroke cancels it in onTextChanged before it runs.
                        pendingSearch = new DelayedSearch(country,region,district,query);
                        handler.postDelayed(pendingSearch,3000);
                    }
                }
            }else{
                addressField.setTextColor(getResources().getColor(R.color.not_found_red));
                resultLayout.setVisibility(View.INVISIBLE);
                manualLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit drops earlier matches and cancels the pending delayed search, so results
            // for older text are never shown.
            matchedPlaces = new ArrayList();
            handler.removeCallbacks(pendingSearch);
            searchTask.cancel(true);
            // Font size shrinks as the text grows: empty text is 25sp, 1–8 characters are 40sp, 9
            // characters are 35sp and 10 or more are 30sp. For example, a 9-character "ABCD-EFGH"
            // is shown at 35sp.
            if(s.length() == 0){
                addressField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            }else if(0 < s.length() && s.length() <= 8){
                addressField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            }
            else if(8 < s.length() && s.length() <= 9){
                addressField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            }else{
                addressField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            }
            // Saved before the replacements below. Replacing one character with one character
            // keeps the length, so this index is still in range when it is restored.
            int cursorPosition =addressField.getSelectionStart();

            // Digits 0 and 1 become the letters O and I. The watcher is still attached here, so
            // each setText re-enters it, but the nested pass finds no digit left and does not
            // replace again.
            if(addressField.getText().toString().contains("0")){
                addressField.setText(addressField.getText().toString().replace("0","O"));
            }

            if(addressField.getText().toString().contains("1")){
                addressField.setText(addressField.getText().toString().replace("1","I"));
            }
            addressField.setSelection(cursorPosition);
            if(addressField.getText().toString().length()>0){
                closeButton.setVisibility(View.VISIBLE);
            } else{
                closeButton.setVisibility(View.INVISIBLE);
            }

            // Lower-case input is rewritten in upper case with the watcher detached to avoid
            // recursion, and the cursor is moved to the end of the text.
            if (!s.toString().equals(s.toString().toUpperCase())){
                addressField.removeTextChangedListener(addressWatcher);
                addressField.setText(s.toString().toUpperCase());
                addressField.setSelection(s.toString().length());
                addressField.addTextChangedListener(addressWatcher);
            }
        }
    };
    boolean flagO=false;
    boolean providerDialogShown = false;
    boolean gpsAvailable = true;
    BigInteger zeroValue = new BigInteger("0000");
    Location lastLocation = null;

    /**
     * Each run widens both bounds by 5 and scores lastLocation again, so progress can rise without
     * a new fix. The run reschedules itself only while locating, only while minAccuracy is below
     * targetAccuracy, and only when a fix exists; otherwise the chain stops.
     */
    Runnable accuracyRunnable = new Runnable() {
        @Override
        public void run(){
            if(locating && minAccuracy<targetAccuracy){
                if(lastLocation != null){
                    minAccuracy = minAccuracy+5;
                    maxAccuracy = maxAccuracy+5;
                    updateAccuracy(lastLocation);
                    retryHandler.postDelayed(accuracyRunnable,retryDelay);
                    Log.v("Delta Accuracy","changed: "+minAccuracy+", "+maxAccuracy);
                }
            }
        }
    };

    /**
     * Wires up the place-search panel. Typed text filters searchAdapter, and picking a result
     * fills the footer and checks the current code again within that place.
     */
    private void initSearchViews(){
        ListView searchResultList = findViewById(R.id.search_result_list);
        searchField = findViewById(R.id.search_field);
        Button searchClearButton = findViewById(R.id.searchClearBtn);
        searchAdapter = new LocationAdapter(this);

        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText(""); // Clears the entry field for user to enter from start
                searchField.requestFocus(); //Sets focus to the entry field for user to begin entering.
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is hidden for empty text and for text made only of spaces.
                if(s.toString().isEmpty()){
                    searchClearButton.setVisibility(View.GONE);
                }else if (s.toString().replace(" ","").length()==0){
                    searchClearButton.setVisibility(View.GONE);
                }else{
                    searchClearButton.setVisibility(View.VISIBLE);
                }
                searchAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {textEdited=false;}
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchResultList.setAdapter(searchAdapter);
            }
        });

        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The result's city field fills the first footer slot and its country field the
                // third, the same mapping that showPlaceList and SearchTask use.
                SearchResult searchResult = (SearchResult) searchResultList.getItemAtPosition(i);
                String country = searchResult.city;
                String region = searchResult.region;
                String district = searchResult.country;
                addressLayout.setTexts(country,region,district);
                addressField.requestFocus();
                suggestionsPanel.setVisibility(View.GONE);
                suggestionsVisible = false;
                if(country.equalsIgnoreCase("")){country = "snoocode";}
                if(region.equalsIgnoreCase("")){region = "--null--";}
                if(district.equalsIgnoreCase("")){district = "--null--";}
                // Hyphens are removed for the lookup; on a match the code is formatted again
                // before it is shown.
                String query = addressField.getText().toString().replace("-","");

                // If the lookup throws, this list reports not found.
                List result = Arrays.asList(false);
                try {
                    result = geoLocator.checkLocationByCode(country, region, district,query);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                boolean foundAddress = (boolean) result.get(0);
                if(foundAddress){
                    addressField.setTextColor(getResources().getColor(R.color.text_black));
                    resultLayout.setVisibility(View.VISIBLE);
                    manualLayout.setVisibility(View.INVISIBLE);
                    // Both setText calls pass through addressWatcher. The empty one marks the
                    // field not found, and the formatted one runs the full lookup with the place
                    // names just written to the footer, since addressField was asked for focus
                    // above.
                    addressField.setText("");
                    addressField.setText(GeoLocator.formatCode(query));
                } else{
                    addressField.setTextColor(getResources().getColor(R.color.not_found_red));
                    manualLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * Builds the dialog that asks the user to switch a location provider on. It cannot be
     * cancelled, so one of its two buttons must close it. Its dismiss listener clears
     * providerDialogShown so that onProviderDisabled can show it again later.
     */
    private void buildLocationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.AppTheme_Dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_use_address,null);
        Button settingsButton = dialogView.findViewById(R.id.okay);
        Button cancelButton = dialogView.findViewById(R.id.cancel);
        builder.setView(dialogView);
        locationDialog = builder.create();
        locationDialog.setCanceledOnTouchOutside(false);
        locationDialog.setCancelable(false);
        locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                providerDialogShown=false;
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationDialog.dismiss();
                // Opens the system location settings screen for the user.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2018);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationDialog.dismiss();
                // Cancel leaves location off and shows the idle status text.
                statusText.setText(getString(R.string.not_locating));
            }
        });



    }
    /**
     * Builds a non-cancellable dialog whose first button opens the system developer settings. Its
     * second button restores either the progress views, when locating, or the idle status text,
     * and then closes.
     */
    private void buildDeveloperDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.AppTheme_Dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_developer_alert,null);
        Button settingsButton = dialogView.findViewById(R.id.devSetting);
        Button continueButton = dialogView.findViewById(R.id.devContinue);
        builder.setView(dialogView);
        developerDialog = builder.create();
        developerDialog.setCanceledOnTouchOutside(false);
        developerDialog.setCancelable(false);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                developerDialog.dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(locating){
                    statusText.setVisibility(View.INVISIBLE);
                    progressContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    percentText.setVisibility(View.VISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When locating, the field is cleared and progress restarts at 5%.
                            addressField.setText("");
                            percentText.setText("5% "+getString(R.string.neighbourhood));
                            progressBar.setProgress(5);
                        }
                    });
                }else{
                    statusText.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    percentText.setVisibility(View.INVISIBLE);
                }
                developerDialog.dismiss();
            }
        });
    }
    /**
     * Joins the device brand and model, so brand X and model Y give "X, Y"; it is stored as the
     * record's extras tag.
     */
    private String deviceName() {
        return Build.BRAND+", "+Build.MODEL;
    }

    /**
     * Walks the view tree depth first from the given root. Each listener returns false, so every
     * touch still reaches the view's own handling.
     */
    private void addPassThroughTouchListeners(View view){
        // Set up a touch listener that does not consume events on non-text views.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++){
                View innerView = ((ViewGroup) view).getChildAt(i);
                addPassThroughTouchListeners(innerView);
            }
        }
    }

    /**
     * Lets the user pick one of the places where SearchTask matched the code. The pick is checked
     * with checkLocationByName, and on a match it opens UseAddressActivity.
     */
    private void showPlaceList(final ArrayList pairs){
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.AppTheme_Dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_places_list,null);
        final ListView placeList = dialogView.findViewById(R.id.search_result_list);
        Button okButton = dialogView.findViewById(R.id.close_button);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DetailAdapter adapter = new DetailAdapter(HomeActivity.this, pairs);
                placeList.setAdapter(adapter);
            }
        });


        builder.setView(dialogView);
        listDialog = builder.create();
        // The transparent window background lets the layout's own shape show around the list.
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listDialog.setCancelable(false);
        listDialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listDialog.dismiss();
                    }
                }
        );
        placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                SearchResult searchResult = (SearchResult) placeList.getItemAtPosition(i);
                String country = searchResult.city;
                String region = searchResult.region;
                String district = searchResult.country;
                addressLayout.setTexts(country,region,district);
                listDialog.dismiss();
                // Empty names get the same fallbacks that addressWatcher uses before a lookup.
                if(country.equalsIgnoreCase("")){country = "snoocode";}
                if(region.equalsIgnoreCase("")){region = "--null--";}
                if(district.equalsIgnoreCase("")){district = "--null--";}
                String query = addressField.getText().toString();

                // Builds its own GeoLocator from the application context instead of using the
                // shared geoLocator.
                GeoLocator locator = new GeoLocator(getApplicationContext());
                List result = Arrays.asList(false);
                try {
                    result = locator.checkLocationByName(country, region, district, query);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                boolean foundAddress = (boolean) result.get(0);
                if(foundAddress){
                    // While locating, a match changes nothing here, leaving currentAddress to
                    // LocationTask.
                    if(!locating){
                        addressField.setTextColor(getResources().getColor(R.color.text_black));
                        resultLayout.setVisibility(View.VISIBLE);
                        manualLayout.setVisibility(View.INVISIBLE);
                        addressField.setText(GeoLocator.formatCode(addressField.getText().toString()));
                        openUseAddress();
                    }
                }else{
                    addressField.setTextColor(getResources().getColor(R.color.not_found_red));
                    manualLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Clearing the field makes the watcher mark it not found. The flag stops onProviderDisabled
     * from opening the dialog again while it is showing.
     */
    private void showProviderDialog(){
        locationDialog.show();
        addressField.setText("");
        providerDialogShown=true;
    }
    /**
     * Shows the server's reading of the location next to the typed one. The layout lists the
     * district, then the region, then the country, one per line. A region is left out when it is
     * "--null--" or in addressLayout.knownNames, and a district when it is "--null--".
     */
    private void showAddressConfirm(String[] manualParts, String[] serverParts){
        // serverParts and manualParts both hold country, region, district and code, in that order.
        String country = serverParts[0];
        String region = serverParts[1];
        String district = serverParts[2];
        String address = geoLocator.formatCode(serverParts[3]);

        String manualCountry = manualParts[0];
        String manualRegion = manualParts[1];
        String manualDistrict = manualParts[2];
        // Hyphens are removed before formatting so the typed code and the server's code are laid
        // out the same way.
        String manualAddress = geoLocator.formatCode(manualParts[3].replace("-",""));

        // Builds the text from the bottom up. For example, with country "Ghana", region "--null--"
        // and district "Accra", location becomes "Accra\nGhana" and serverText becomes the code
        // followed by those two lines.
        String location = country;
        if((!region.equalsIgnoreCase("--null--")) && (addressLayout.knownNames.indexOf(region)==-1)){
            location = region+"\n"+location;
        }
        if((!district.equalsIgnoreCase("--null--"))){
            location = district+"\n"+location;
        }
        String serverText = address+"\n"+location;

        String manualLocation = manualCountry;
        if((!manualRegion.equalsIgnoreCase("--null--")) && (addressLayout.knownNames.indexOf(manualRegion)==-1)){
            manualLocation = manualRegion+"\n"+manualLocation;
        }
        if((!manualDistrict.equalsIgnoreCase("--null--"))){
            manualLocation = manualDistrict+"\n"+manualLocation;
        }
        String manualText = manualAddress+"\n"+manualLocation;
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.AppTheme_Dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_confirm_address2,null);
        Button okButton = dialogView.findViewById(R.id.devSetting);
        TextView addressAppendage = dialogView.findViewById(R.id.addresss_appendage);
        TextView smallerAddress = dialogView.findViewById(R.id.detailed_address);
        builder.setView(dialogView);
        // The typed reading goes in the appendage view and the server's reading in the detailed
        // view.
        addressAppendage.setText(manualText);
        smallerAddress.setText(serverText);
        addressDialog = builder.create();
        addressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addressDialog.setCanceledOnTouchOutside(true);
        addressDialog.setCancelable(true);
        // An open place list is closed first, so only this dialog is on screen.
        if(listDialog!=null && listDialog.isShowing()){
            listDialog.dismiss();
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressDialog.dismiss();
                // Accepting takes the server's names and code. The setText passes through
                // addressWatcher, which looks the code up again within those names.
                addressLayout.setTexts(country,region,district);
                addressField.setText(address);
            }
        });
        addressDialog.show();
    }
    /**
     * Requests location updates, or asks for permission first. When neither fine nor coarse
     * permission is granted, both are requested with code 50 and nothing else happens;
     * onRequestPermissionsResult calls this method again once permission is granted. Otherwise
     * this activity is registered for network and, when available, GPS updates every 1000 ms or 1
     * m, and both feed onLocationChanged.
     */
    private void requestLocation(){
        if((androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && ((androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))){
            androidx.core.app.ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},50);
        }else{
            try{
                // Any exception from the network provider is only logged, so GPS registration
                // still runs.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000,1,this);
            }catch(Exception e){
                e.printStackTrace();
            }
            // GPS is used only when onCreate found it among the device's providers.
            if(gpsAvailable){locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000,1,this);}
            // When locating, the field is cleared and the progress views start at 5% in the red
            // colour.
            if(locating){
                addressField.setText("");
                statusText.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);

                String progressMessage = "5% "+getString(R.string.district);
                int color = getResources().getColor(R.color.progress_red);
                progressBar.setProgress(5);
                percentText.setText(progressMessage);
                addressField.setTextColor(color);
            }
        }
    }
    /**
     * Copies the footer labels, as shown, and the code text into currentAddress, and passes it as
     * a Serializable to UseAddressActivity. It then returns this screen to its idle state.
     */
    private void openUseAddress(){
        progressContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        percentText.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.VISIBLE);
        String[] addressParts = addressLayout.getParts();
        String country = addressParts[0];
        String region = addressParts[1];
        String area = addressParts[2];
        String address = addressField.getText().toString();
        currentAddress.setCountry(country);
        currentAddress.setDivision(region);
        currentAddress.setSubdivision(area);
        currentAddress.setCode(address);

        Bundle bundle = new Bundle();
        bundle.putSerializable("addressSent",currentAddress);

        Intent intent = new Intent(HomeActivity.this,UseAddressActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

        addressField.setTextColor(getResources().getColor(R.color.text_black));
        progressContainer.setVisibility(View.INVISIBLE);
        percentText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(getString(R.string.not_locating));
        statusText.setVisibility(View.VISIBLE);
        manualLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);
        // Clearing locating stops any LocationTask still running from writing into currentAddress
        // or opening this screen again.
        locating=false;

    }

    @Override
    public void onBackPressed(){
        if(suggestionsVisible){
            suggestionsPanel.setVisibility(View.GONE);
            suggestionsVisible=false;
            addressField.requestFocus();
        }else if(recentVisible){
            recentPanel.setVisibility(View.GONE);
            recentVisible=false;
            addressField.setEnabled(true);
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Scales a fix's accuracy onto 5–100% between maxAccuracy and minAccuracy. With bounds 10 and
     * 100, an accuracy of 40 m gives ceil(95 × 60 / 90) = ceil(63.33) = 64, so progress is 69.
     * Every call starts a LocationTask, even when not locating, so the footer names can be filled
     * from the first fix.
     */
    public void updateAccuracy(Location location){
        int progress=0;
        if(location.getAccuracy()>=maxAccuracy){
            progress=5;
        }else if(location.getAccuracy()<=minAccuracy){
            // Reaching the inner bound ends the widening chain, since further widening cannot
            // raise progress.
            retryHandler.removeCallbacks(accuracyRunnable);
            progress = 100;
        }else{
            double scaled = Math.ceil(95.0*(maxAccuracy-location.getAccuracy())/(maxAccuracy-minAccuracy));
            progress = (int)(5+scaled);
        }
        new LocationTask(location,progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if(locating){
            int color = getResources().getColor(R.color.text_black);
            String progressMessage = progress+"% "+getResources().getString(R.string.exact_location);
            ObjectAnimator animation;
            if(progress==100){
                animation = ObjectAnimator.ofInt(progressBar,"Progress",progress);
                animation.setInterpolator(new AccelerateInterpolator());
            }
            else{
                animation = ObjectAnimator.ofInt(progressBar,"Progress",progress);
                if(progress>progressBar.getProgress()){animation.setInterpolator(new DecelerateInterpolator());}
                else{animation.setInterpolator(new AccelerateInterpolator());}

                // Sets colour and label by range: progress up to 29 is red "neighbourhood", 30–79
                // is green "district", and 80–99 is light green "accurate". At 100 the branch
                // above keeps black text and the exact-location label.
                if(progress*100<=2999){
                    color = getResources().getColor(R.color.progress_red);
                    progressMessage = progress+"% "+getString(R.string.neighbourhood);
                }
                else if(2999<progress*100 && progress*100<=7999){
                    color = getResources().getColor(R.color.accept_green);
                    progressMessage = progress+"% "+ getString(R.string.district);
                }else if(7999<progress*100 && progress*100<=9999){
                    color = getResources().getColor(R.color.accept_light_green);
                    progressMessage = progress+"% "+getString(R.string.accurate);
                }
                // The manual proceed button appears only after the bounds have been widened all
                // the way, with minAccuracy equal to targetAccuracy after five steps of 5 from 10,
                // and only at 50% or more. Before that, only the manual layout is offered.
                if(minAccuracy==targetAccuracy && progress>=50){
                    Log.v("Delta Accuracy","changed: can manually proceed.");
                    resultLayout.setVisibility(View.VISIBLE);
                    manualLayout.setVisibility(View.GONE);
                }else{
                    Log.v("Delta Accuracy","changed: can not manually proceed.");
                    manualLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }
            }
            percentText.setText(progressMessage);
            addressField.setTextColor(color);
            // Each move of the progress bar animates over one second, decelerating when rising and
            // accelerating when falling.
            animation.setDuration(1000);
            animation.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_menu_1);
        sdkVersion = Build.VERSION.SDK_INT;
        context = this;
        FirebaseApp.initializeApp(this);
        // The cast assumes the application object is an AppState.
        appState = (AppState) context.getApplicationContext();
        analyticsHelper = FirebaseAnalytics.getInstance(this);
        locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        preferences = getSharedPreferences("snoocode_app_usage_info",MODE_PRIVATE);
        prefsEditor = preferences.edit();
        // Recorded once, so requestLocation only asks for GPS on devices that have that provider.
        gpsAvailable = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        codeGenerator = new CodeGenerator();
        oldCodeReader = new AddressCodeActivity(context);
        geoLocator = new GeoLocator(context);
        geoLocator.setRegionListener(new GeoLocator.RegionListener() {
            @Override
            public void onRegionsFound(List result) {
            }
        });

        rootLayout = findViewById(R.id.root_layout);
        // Applied to the whole tree from the root layout.
        addPassThroughTouchListeners(rootLayout);

        footerLayout = findViewById(R.id.footer_layout);

        suggestionsPanel = findViewById(R.id.suggestions_panel);
        suggestionsPanel.setVisibility(View.GONE);

        recentPanel = findViewById(R.id.recent_panel);
        recentPanel.setVisibility(View.GONE);

        // Starts empty; DelayedSearch later replaces both the list and the adapter.
        recentAdapter = new PairAdapter(this,recentAddresses);
        recentList = findViewById(R.id.recent_list);
        recentList.setAdapter(recentAdapter);
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is an Object[] whose first element is the AddressRecord.
                AddressRecord selectedAddress = (AddressRecord) recentAdapter.getItem(position)[0];
                String country = selectedAddress.getCountry();
                String subdivision = selectedAddress.getSubdivision();
                String division = selectedAddress.getDivision();
                addressLayout.setTexts(country,division,subdivision);
                addressField.setEnabled(true);
                addressField.requestFocus();
                String address = selectedAddress.getCode();
                addressField.setText(address);
                recentPanel.setVisibility(View.GONE);
                recentVisible=false;
            }
        });

        contentLayout = findViewById(R.id.content_layout);

        progressContainer = findViewById(R.id.progress_container);
        progressContainer.setVisibility(View.INVISIBLE);

        addressField = findViewById(R.id.address_field);
        addressField.setText("");
        statusText = findViewById(R.id.status_message);
        statusText.setText(getString(R.string.not_locating));

        percentText = findViewById(R.id.progress_percentage);
        percentText.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);

        // The three footer views and their container are assigned directly after construction;
        // getParts and setTexts later read and write them.
        addressLayout = new AddressLayout(1);
        addressLayout.primaryView = findViewById(R.id.region);
        addressLayout.secondaryView = findViewById(R.id.countryName);
        addressLayout.tertiaryView = findViewById(R.id.area);
        addressLayout.container = findViewById(R.id.footer_layout);

        resultLayout = findViewById(R.id.result_layout);
        // Opens the current address directly, taking the footer and field as they stand.
        resultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressContainer.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.not_locating));
                statusText.setVisibility(View.VISIBLE);
                openUseAddress();
            }
        });

        closeButton = findViewById(R.id.close_button);
        closeButton.setVisibility(View.INVISIBLE);
        // Clearing cancels locating, resets the screen and starts a new empty AddressRecord. The
        // empty setText passes through the watcher and marks the field not found.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locating=false;
                progressContainer.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.not_locating));
                statusText.setVisibility(View.VISIBLE);
                manualLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.INVISIBLE);
                addressField.setText("");
                addressField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                addressField.setTextColor(getResources().getColor(R.color.text_black));
                currentAddress = new AddressRecord();
            }
        });

        // Tapping the field stops locating, so later fixes no longer overwrite what the user
        // types.
        addressField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locating=false;
                progressContainer.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.not_locating));
                statusText.setVisibility(View.VISIBLE);
            }
        });

        menuLayout = findViewById(R.id.menu_layout);
        ImageButton menuButton = findViewById(R.id.hamburgerBtn);

        // The menu layout and the menu button do the same thing: they stop locating and open the
        // search panel with focus on its field.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locating=false;
                suggestionsPanel.setVisibility(View.VISIBLE);
                searchField.requestFocus();
                suggestionsVisible=true;
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locating=false;
                suggestionsPanel.setVisibility(View.VISIBLE);
                searchField.requestFocus();
                suggestionsVisible=true;
            }
        });

        manualLayout = findViewById(R.id.manual_layout);
        // A plain tap stops locating and opens AddressBookActivity with protocol "0".
        manualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locating=false;
                resultLayout.setVisibility(View.INVISIBLE);
                manualLayout.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.VISIBLE);
                Intent intent = new Intent(HomeActivity.this, AddressBookActivity.class);
                intent.putExtra("intent_protocol","0");
                startActivity(intent);
            }
        });
        manualLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                locating = false;
                String query = addressField.getText().toString();
                // A long press opens a search in the address book only for non-blank text;
                // otherwise returning false lets the normal click handling run.
                if (!(query.isEmpty())){
                    if (!((query.replace(" ","")).equalsIgnoreCase(""))){
                        Intent intent = new Intent(HomeActivity.this, AddressBookActivity.class);
                        intent.putExtra("intent_protocol", "3");
                        intent.putExtra("SEARCH", query);
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });

        locateLayout = findViewById(R.id.double_delta);
        locateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both accuracy bounds are reset, dropping any earlier widening.
                minAccuracy = 10;
                maxAccuracy = 100;
                locating=true;
                requestLocation();
                // This schedules the first widening step of accuracyRunnable, which reschedules
                // itself; an earlier press's chain is dropped first.
                retryHandler.removeCallbacks(accuracyRunnable);
                retryHandler.postDelayed(accuracyRunnable,retryDelay);
                // An earlier fix is given an accuracy of maxAccuracy + minAccuracy, which is 110
                // here. That is at least maxAccuracy, so the bar restarts at 5% right away and a
                // LocationTask runs on that fix.
                if(lastLocation!=null){
                    lastLocation.setAccuracy((float)(maxAccuracy+minAccuracy));
                    updateAccuracy(lastLocation);
                }
            }
        });



        addressField.requestFocus();
        // Attached only after the field was cleared, so the initial empty text never runs the
        // watcher. Later setText calls, including those from intent extras and the address
        // listener, do go through it.
        addressField.addTextChangedListener(addressWatcher);

        // Registered before resolveDeepLink is called, so any address it delivers finds the
        // listener set. The received record becomes currentAddress and its code is put in the
        // field.
        appState.setAddressListener(new AppState.AddressListener() {
            @Override
            public void onAddressReceived(AddressRecord address) {
                currentAddress = address;
                savedCode = currentAddress.getCode();
                savedCountry = currentAddress.getCountry();
                savedDivision = currentAddress.getDivision();
                savedSubdivision = currentAddress.getSubdivision();
                addressLayout.setTexts(savedCountry,savedDivision,savedSubdivision);
                addressField.setText(savedCode);
            }
        });

        appState.resolveDeepLink(this);

        Intent fromIntent = getIntent();
        if(fromIntent!=null){
            if(fromIntent.getExtras()!=null){
                Bundle bundle = fromIntent.getExtras();
                protocol = bundle.getString("intent_protocol", "0");
                launchedFromIntent=true;
                // Protocol "1" means a caller wants a result back: a fresh AddressRecord is filled and
                // returned through setResult when a code is matched. Any other value carries an
                // AddressRecord to show under "addressSent".
                switch(protocol){
                    case "1":currentAddress = new AddressRecord();break;
                    default:{
                        // If the extra is missing or not an AddressRecord of this kind, currentAddress
                        // falls back to a new AddressRecord, so later setters always have an object to
                        // write to.
                        currentAddress = (AddressRecord) bundle.getSerializable("addressSent");
                        if(currentAddress!=null){
                            savedCode = currentAddress.getCode();
                            savedCountry = currentAddress.getCountry();
                            savedDivision = currentAddress.getDivision();
                            savedSubdivision = currentAddress.getSubdivision();
                            addressLayout.setTexts(savedCountry,savedDivision,savedSubdivision);
                            addressField.setText(savedCode);
                        }else{
                            currentAddress = new AddressRecord();
                        }
                    }
                }
            }else{
                launchedFromIntent=false;

                currentAddress = new AddressRecord();
            }
        }else{
            currentAddress = new AddressRecord();}

        // These build locationDialog, developerDialog and the search views before requestLocation,
        // since provider callbacks can show locationDialog.
        buildLocationDialog();
        buildDeveloperDialog();
        initSearchViews();

        requestLocation();
        // Clearing the intent stops onResume from applying the same extras a second time;
        // onNewIntent stores any later intent for onResume.
        setIntent(null);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a non-null intent replaces the current one, and onResume then reads and clears it.
        if(intent!=null){setIntent(intent);}
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard for whichever view has focus before the screen is paused.
        View focusedView = getCurrentFocus();
        if(focusedView != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
        }
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v("Delta Accuracy","changed: location");
        // Kept so that accuracyRunnable and the locate button can score the latest fix again with
        // new bounds.
        lastLocation = location;
        updateAccuracy(location);

    }
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // Any provider coming on resets the status text. When locating, the progress views come
        // back and the open provider dialog is closed.
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.not_locating));

        if(locating){
            statusText.setVisibility(View.INVISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            percentText.setVisibility(View.VISIBLE);
            if(providerDialogShown){
                providerDialogShown=false;
                locationDialog.dismiss();
            }
        }



    }

    @Override
    public void onProviderDisabled(String s) {
        // Any provider going off shows the disabled message and the settings dialog, unless that
        // dialog is already showing.
        if(!providerDialogShown){
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.locator_deactivated_msg));
            progressContainer.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            percentText.setVisibility(View.INVISIBLE);
            showProviderDialog();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Handles extras from an intent stored by onNewIntent in the same way onCreate does:
        // protocol "1" starts a new record, and anything else loads "addressSent" or falls back to
        // a new record. The intent is cleared afterwards so returning to the screen does not
        // reload it.
        addressField.requestFocus();
        Intent intent = getIntent();
        if(intent!=null && intent.getExtras()!=null){
            statusText.setText(getString(R.string.not_locating));
            statusText.setVisibility(View.VISIBLE);
            Bundle bundle = intent.getExtras();
            protocol = bundle.getString("intent_protocol", "0");
            switch (protocol) {
                case "1":
                    currentAddress = new AddressRecord();
                    break;
                default: {
                    currentAddress = (AddressRecord) bundle.getSerializable("addressSent");
                    if(currentAddress!=null){
                        savedCode = currentAddress.getCode();
                        savedCountry = currentAddress.getCountry();
                        savedDivision = currentAddress.getDivision();
                        savedSubdivision = currentAddress.getSubdivision();
                        addressLayout.setTexts(savedCountry, savedDivision, savedSubdivision);
                        addressField.setText(savedCode);
                    }else{
                        currentAddress = new AddressRecord();
                    }
                }
            }
        }
        setIntent(null);

        super.onResume();
    }

    @Override
    protected void onStop() {
        View focusedView = getCurrentFocus();
        if(focusedView != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the network and GPS updates that requestLocation registered.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 50 is the one requestLocation uses. Only the first result is checked, which is fine
        // location, since it was requested first.
        if (requestCode == 50) {
            // Request for location permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
                if(locating){
                    // When locating, the widening chain is started and the progress views are
                    // shown at 0% with the accuracy label.
                    retryHandler.postDelayed(accuracyRunnable,retryDelay);
                    statusText.setVisibility(View.GONE);
                    progressContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    percentText.setVisibility(View.VISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addressField.setText("");
                            percentText.setText(getString(R.string.accuracy));

                            progressBar.setProgress(0);
                        }
                    });

                }
            }
        }
    }

    /**
     * Tries a code in every place of allPlaces on a background thread and collects the places
     * where checkLocationByCode matches. onPostExecute then shows them through showPlaceList.
     */
    private class SearchTask extends AsyncTask<String, String,String>{
        String query;
        protected String searchPlaces(String... inputs){
            int allPlacesSize = allPlaces.size();
            for(int i=0;i<allPlacesSize;i++){
                SearchResult place = (SearchResult) allPlaces.get(i);
                String country = place.city;
                String region = place.region;
                String district = place.country;

                List result = Arrays.asList(false);
                try {
                    result = geoLocator.checkLocationByCode(country, region, district,query);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                // A lookup that throws counts as no match for that place, and the loop moves on.
                boolean foundAddress = (boolean) result.get(0);
                if(foundAddress){
                    // matchedPlaces is the activity's list, which onTextChanged replaces with a
                    // new empty one.
                    matchedPlaces.add(place);
                }
            }
            return "Executed";
        }
        protected void onSearchDone(String result){
            // The place list opens only when at least one place matched.
            if(matchedPlaces.size()>0){
                showPlaceList(matchedPlaces);
            }
        }

        @Override
        protected String doInBackground(String... inputs){
            return searchPlaces(inputs);
        }
        @Override
        protected void onPostExecute(String result){
            onSearchDone(result);
        }
    }
    /**
     * Holds the names and code as they were when the search was scheduled, so later edits do not
     * change what it looks up.
     */
    private class DelayedSearch implements Runnable {
        String country;
        String region;
        String district;
        String code;
        DelayedSearch(String country, String region, String district, String code){
            this.country = country;
            this.region = region;
            this.district = district;
            this.code = code;
        }
        @Override
        public void run() {
            // Runs on the handler's thread. Results are Object[] entries with the AddressRecord first
            // and a country string second.
            recentAddresses = geoLocator.searchLocations(country, region, district, code);

            // With results, the recent panel replaces the input: a new adapter is set, the panel
            // is shown and addressField is disabled until the user picks an entry or presses back.
            if(recentAddresses.size()>0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recentAdapter = new PairAdapter(getApplicationContext(),recentAddresses);
                        recentList.setAdapter(recentAdapter);
                        recentPanel.setVisibility(View.VISIBLE);
                        addressField.setEnabled(false);
                        recentVisible = true;
                        for(Object place:recentAddresses){
                            AddressRecord address = (AddressRecord) ((Object[])place)[0];
                            String country = (String) ((Object[])place)[1];
                        }
                    }
                });
            }
        }
    }

    /**
     * Reverse-looks-up a code's coordinates and compares the result with what was typed. A full
     * match, or a failed lookup, opens the address; any difference shows the confirm dialog.
     */
    private class CompareAddressTask extends AsyncTask<String, String,String> {
        String[] manualParts;
        String[] serverParts;
        double longitude;
        double latitude;
        boolean equalCountry;
        boolean equalRegion;
        boolean equalDistrict;
        boolean equalCode;
        CompareAddressTask(String[] manualParts, double latitude, double longitude){
            this.manualParts = manualParts;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * If the lookup throws, serverParts becomes manualParts, so the comparison below matches
         * in full and the address opens.
         */
        protected String fetchServerParts(String... inputs){
            try{
                Object[] result = geoLocator.lookupLocationFast(latitude,longitude);
                serverParts = (String[])result[0];

            }catch(JSONException e){e.printStackTrace(); serverParts = manualParts;}
            return "Executed";
        }
        protected void compareAddress(String result){
            // Names are compared without regard to case. The one caller passes "--null--" for
            // region and district, so any real name from the server counts as a difference and
            // brings up the dialog.
            equalCountry = manualParts[0].equalsIgnoreCase(serverParts[0]);
            equalRegion = manualParts[1].equalsIgnoreCase(serverParts[1]);
            equalDistrict = manualParts[2].equalsIgnoreCase(serverParts[2]);
            // Codes are compared without hyphens and without regard to case, so "ABCD-EFGH" equals
            // "abcdefgh".
            equalCode = (manualParts[3].replace("-","")).equalsIgnoreCase((serverParts[3].replace("-","")));

            if((equalCode && equalCountry && equalRegion && equalDistrict)){

                openUseAddress();

            } else{
                showAddressConfirm(manualParts,serverParts);
            }
        }
        @Override
        protected String doInBackground(String... inputs){

            return fetchServerParts(inputs);
        }
        @Override
        protected void onPostExecute(String result){
            compareAddress(result);
        }
    }
    /**
     * Turns a fix into a full address on a background thread and updates the UI through
     * runOnUiThread. The progress field carries updateAccuracy's percentage, and 100 ends locating.
     */
    private class LocationTask extends AsyncTask<Void, Void,Void>{
        Location location;
        int progress;
        LocationTask(Location loc,int percent){
            location = loc;
            progress=percent;
        }
        protected Void fetchLocationData(Void... inputs){
            float accuracy = location.getAccuracy();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            long locationTime = location.getTime();
            try{
                // generateResult's entries 0, 2, 3 and 4 supply the time code, system time, time
                // zone and date used in the record's time fields.
                String[] timeResults = codeGenerator.generateResult(latitude,longitude,locationTime, zeroValue);
                String timeCode = timeResults[0];
                String systemTime = timeResults[2];
                String timezone = timeResults[3];
                String stsDate = timeResults[4];
                // The reverse lookup returns the names as country, division, subdivision and code,
                // plus an int[] of grid indexes.
                Object[] serverResults = geoLocator.lookupLocationFast(latitude,longitude);
                String names[] = (String[]) serverResults[0];
                int grid[] = (int[]) serverResults[1];
                String foundCountry = names[0];
                String foundDivision = names[1];
                String foundSubDivision = names[2];
                String foundCode = geoLocator.formatCode(names[3]);

                Log.v("Stagger","currentCountry "+foundCountry);
                // Stores the found country under "lastCountry" in the usage preferences.
                prefsEditor.putString("lastCountry",foundCountry);
                prefsEditor.commit();
                prefsEditor.apply();

                // countryName takes the country, districtName the division and regionName the
                // subdivision.
                countryName = foundCountry;
                districtName = foundDivision;
                regionName = foundSubDivision;

                appState.lastAddressText = countryName;

                int latt = grid[0];
                int longt = grid[1];

                // Only a locating run writes the fix into currentAddress, so a typed or sent
                // address is not overwritten from this thread.
                if(locating){
                    currentAddress.setCountry(foundCountry);
                    currentAddress.setDivision(foundDivision);
                    currentAddress.setSubdivision(foundSubDivision);
                    currentAddress.setCode(foundCode);
                    currentAddress.setAccuracy(accuracy);
                    currentAddress.setLatitude(latitude);
                    currentAddress.setLongitude(longitude);
                    currentAddress.setLattNum(latt);
                    currentAddress.setLongNum(longt);
                    currentAddress.setExtrasTag(deviceName());
                    currentAddress.setSts(timeCode);
                    String updateTime = Calendar.getInstance().getTime().toString();
                    currentAddress.setTime(systemTime+", "+timezone+", "+stsDate+"*"+updateTime);
                    // The extras must already hold at least two characters. Flag 0 records
                    // connectivity and flag 1 records whether the fix was mocked, using the flag
                    // meanings given in addressWatcher.
                    StringBuilder extras = new StringBuilder(currentAddress.getExtras());

                    if(appState.hasConnectedToInternet){extras.setCharAt(0,'1');}
                    else{extras.setCharAt(0,'0');}

                    if(appState.isMockLocation(getApplicationContext(),location)){extras.setCharAt(1,'1');}
                    else{extras.setCharAt(1,'0');}
                    currentAddress.setExtras(extras.toString());
                }

                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first result fills the footer once even when not locating; after
                        // that, the footer follows only results found while locating.
                        if(!addressSaved){
                            addressLayout.setTexts(foundCountry,foundDivision,foundSubDivision);
                            addressSaved = true;
                        }

                        if(locating){
                            addressLayout.setTexts(currentAddress.getCountry(),currentAddress.getDivision(),currentAddress.getSubdivision());
                            addressSaved = true;
                        }

                        if(locating){
                            addressField.setText(currentAddress.getCode());
                            // A result at 100% ends locating before opening UseAddressActivity, so
                            // tasks that finish later leave currentAddress alone.
                            if(progress==100){
                                locating = false;
                                openUseAddress();
                            }
                        }
                    }
                });

            }catch(JSONException e){
                e.printStackTrace();
            }


            // Nothing is returned, and there is no onPostExecute; all UI work happens in the
            // runOnUiThread block above.
            return null;
        }
        @Override
        protected Void doInBackground(Void... inputs){
            return fetchLocationData(inputs);
        }
    }
}
