/*
 * Holds process-wide state for the app as its Application subclass. onCreate builds the geocoder,
 * the code generator and the address-book database, then opens an agreement database; only when
 * that table has a row does it load place names into per-letter sets and static lists and start
 * two timers. One timer probes internet access every second and writes hasConnectedToInternet. The
 * other re-geocodes stored addresses every five minutes and skips its update work while that flag
 * is false. For deep links, callers set the intent and the listener first and then call
 * resolveDeepLink, whose asynchronous callback builds an AddressRecord from the link and hands it
 * to the listener.
 */
package com.dorbedex.snoocode;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.geocode.CodeGenerator;
import app.geocode.GeoLocator;

import app.address.AddressBookDatabase;
import app.address.AddressRecord;
import app.address.SearchResult;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppState extends Application {

    /**
     * Reset in onCreate to whether the device has a GPS provider at all, not whether the user has
     * switched it on.
     */
    public boolean gpsEnabled = true;
    public String lastAddressText = "";
    public String lastCodeText = "";
    public String lastVersionText = "";
    Timer geocodeTimer;
    Timer updateTimer;
    SQLiteDatabase allDataDatabase;
    SQLiteDatabase agreeDatabase;
    public interface AddressListener {
        void onAddressReceived(AddressRecord addressRecord);
    }
    /**
     * Receives each address parsed from a deep link; while null, parsed addresses are only logged.
     */
    AddressListener addressListener;
    Intent deepLinkIntent;
    GeoLocator reverseGeocoder;
    CodeGenerator codeGenerator;
    /**
     * Written by the update timer's thread once a second and read by the geocode timer's thread;
     * it stays false until the first probe succeeds.
     */
    public boolean hasConnectedToInternet = false;
    public boolean readGeocoder = false;
    LocationManager locationManager;
    /**
     * Replaced with a fresh list from the address book on every geocode pass.
     */
    List<AddressRecord> allAddresses;

    /**
     * Each name is both a table in ALL_DATA and the key addLocationToSet uses to pick a set;
     * "allLocations" has no branch of its own, so its rows land only in allLocationSet.
     */
    String[] locationTables = {"allLocations", "aLocations", "bLocations", "cLocations", "dLocations", "eLocations", "fLocations",
            "gLocations", "hLocations", "iLocations", "jLocations", "kLocations", "lLocations", "mLocations",
            "nLocations", "oLocations", "pLocations", "qLocations", "rLocations", "sLocations", "tLocations",
            "uLocations", "vLocations", "wLocations", "xLocations", "yLocations", "zLocations"};

    /**
     * As HashSets, these drop rows that SearchResult's equals and hashCode treat as the same, so
     * repeated place names collapse to one entry.
     */
    HashSet allLocationSet = new HashSet();
    HashSet aLocationSet = new HashSet();
    HashSet bLocationSet = new HashSet();
    HashSet cLocationSet = new HashSet();
    HashSet dLocationSet = new HashSet();
    HashSet eLocationSet = new HashSet();
    HashSet fLocationSet = new HashSet();
    HashSet gLocationSet = new HashSet();
    HashSet hLocationSet = new HashSet();
    HashSet iLocationSet = new HashSet();
    HashSet jLocationSet = new HashSet();
    HashSet kLocationSet = new HashSet();
    HashSet lLocationSet = new HashSet();
    HashSet mLocationSet = new HashSet();
    HashSet nLocationSet = new HashSet();
    HashSet oLocationSet = new HashSet();
    HashSet pLocationSet = new HashSet();
    HashSet qLocationSet = new HashSet();
    HashSet rLocationSet = new HashSet();
    HashSet sLocationSet = new HashSet();
    HashSet tLocationSet = new HashSet();
    HashSet uLocationSet = new HashSet();
    HashSet vLocationSet = new HashSet();
    HashSet wLocationSet = new HashSet();
    HashSet xLocationSet = new HashSet();
    HashSet yLocationSet = new HashSet();
    HashSet zLocationSet = new HashSet();


    /**
     * Returns true only when a network is present and a short HTTP request answers 204 with an
     * empty body; any other response code, a body or an IOException yields false. It does blocking
     * network I/O, which is why onCreate calls it from a Timer thread.
     */
    public boolean hasInternetAccess() {
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204")
                        .openConnection() );
                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                // Connecting waits at most 1.5 s before failing with an IOException, which the
                // catch turns into false.
                urlc.setConnectTimeout(1500);
                urlc.connect();
                // A portal or proxy that answers with a page instead of the empty 204 counts as
                // offline.
                boolean online = (urlc.getResponseCode() == 204 &&
                        urlc.getContentLength() == 0);
                urlc.disconnect();
                return online;
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Only checks that the system reports an active network; whether that network reaches the
     * internet is left to hasInternetAccess.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null);
    }

    AddressBookDatabase locationDatabase;
    Cursor agreeCursor;

    /**
     * True only for a non-null location that the platform flags as coming from a mock provider; a
     * null location gives false.
     */
    public boolean isMockLocation(Context context, Location location) {
        if (location != null && location.isFromMockProvider()) {
            return true;
        } else return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    // geocode any location records stored in the local database
    public void geocodeStoredAddresses() {
        allAddresses = locationDatabase.getAllAddresses();
        for (AddressRecord address : allAddresses) {
            try {
                // The first character of extras is the geocoded flag; empty extras throw from
                // charAt, the catch below logs it, and the loop moves to the next record.
                StringBuilder extrasBuilder = new StringBuilder(address.getExtras());
                String geocodedFlag = Character.toString(extrasBuilder.charAt(0));
                // a leading '0' in the extras marks a record that has not been geocoded yet
                if (geocodedFlag.equalsIgnoreCase("0")) {
                    address.getReference();
                    String country = address.getCountry();
                    String division = address.getDivision();
                    String subdivision = address.getSubdivision();
                    String code = address.getCode();
                    // Element 1 of the returned list is taken as a double array of latitude then
                    // longitude, which feeds the fresh lookup below.
                    double [] locationArray = (double []) reverseGeocoder.checkLocationByCode(country,division,subdivision,code).get(1);
                    double lattNum =  locationArray[0];
                    double longNum = locationArray[1];
                    // Offline, the record is left untouched with its '0' flag, so the pass five
                    // minutes later tries it again.
                    if (hasConnectedToInternet) {
                        // The result holds a String array of country, division, subdivision and
                        // code at index 0 and an int array of latitude and longitude at index 1.
                        Object[] geocodeResult = reverseGeocoder.lookupLocationFast(lattNum,longNum);
                        String[] countryInfo = (String[]) geocodeResult[0];
                        int[] geocodeArray = (int[]) geocodeResult[1];
                        String newCountry = countryInfo[0];
                        String newDivision = countryInfo[1];
                        String newSubdivision = countryInfo[2];
                        String newCode = countryInfo[3];
                        newCode = GeoLocator.formatCode(newCode);
                        int newLatitude = geocodeArray[0];
                        int newLongitude = geocodeArray[1];
                        // Setting the flag to '1' makes later passes skip this record; for example
                        // extras "0abc" is stored as "1abc".
                        extrasBuilder.setCharAt(0, '1');
                        address.setExtras(extrasBuilder.toString());
                        address.setCountry(newCountry);
                        address.setDivision(newDivision);
                        address.setSubdivision(newSubdivision);
                        address.setCode(newCode);
                        address.setLattNum(newLatitude);
                        address.setLongNum(newLongitude);
                        address.setCurrentAddressVersion(3);
                        // Each record is written back on its own, so records updated before a
                        // later failure keep their changes.
                        locationDatabase.updateAddress(address);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so every component reads the same lists; loadLocationsFromDatabase assigns new list
     * objects, so a reference taken before a reload keeps the old contents.
     */
    public static ArrayList allLocationList = new ArrayList();

    public static ArrayList aLocationList = new ArrayList();
    public static ArrayList bLocationList = new ArrayList();
    public static ArrayList cLocationList = new ArrayList();
    public static ArrayList dLocationList = new ArrayList();
    public static ArrayList eLocationList = new ArrayList();
    public static ArrayList fLocationList = new ArrayList();
    public static ArrayList gLocationList = new ArrayList();
    public static ArrayList hLocationList = new ArrayList();
    public static ArrayList iLocationList = new ArrayList();
    public static ArrayList jLocationList = new ArrayList();
    public static ArrayList kLocationList = new ArrayList();
    public static ArrayList lLocationList = new ArrayList();
    public static ArrayList mLocationList = new ArrayList();
    public static ArrayList nLocationList = new ArrayList();
    public static ArrayList oLocationList = new ArrayList();
    public static ArrayList pLocationList = new ArrayList();
    public static ArrayList qLocationList = new ArrayList();
    public static ArrayList rLocationList = new ArrayList();
    public static ArrayList sLocationList = new ArrayList();
    public static ArrayList tLocationList = new ArrayList();
    public static ArrayList uLocationList = new ArrayList();
    public static ArrayList vLocationList = new ArrayList();
    public static ArrayList wLocationList = new ArrayList();
    public static ArrayList xLocationList = new ArrayList();
    public static ArrayList yLocationList = new ArrayList();
    public static ArrayList zLocationList = new ArrayList();

    public static HashMap locationIndex = new HashMap();

    /**
     * Matches the table name case-insensitively, so "BLOCATIONS" goes to bLocationSet; a name with
     * no branch goes only to allLocationSet, which receives every result.
     */
    public void addLocationToSet(String tableName, SearchResult searchResult) {
       if (tableName.equalsIgnoreCase("aLocations")) {
            aLocationSet.add(searchResult);
        } else if (tableName.equalsIgnoreCase("bLocations")) {
            bLocationSet.add(searchResult);
        } else if (tableName.equalsIgnoreCase("cLocations")) {
            cLocationSet.add(searchResult);
        } else if (tableName.equalsIgnoreCase("dLocations")) {
            dLocationSet.add(searchResult);
        } else if (tableName.equalsIgnoreCase("eLocations")) {
           eLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("fLocations")) {
            fLocationSet.add(searchResult);

        }
         else if (tableName.equalsIgnoreCase("gLocations")) {
           gLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("hLocations")) {
           hLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("iLocations")) {
           iLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("jLocations")) {
           jLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("kLocations")) {
           kLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("lLocations")) {
           lLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("mLocations")) {
           mLocationSet.add(searchResult);
       }
         else if (tableName.equalsIgnoreCase("nLocations")) {
           nLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("oLocations")) {
           oLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("pLocations")) {
           pLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("qLocations")) {
           qLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("rLocations")) {
           rLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("sLocations")) {
           sLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("tLocations")) {
           tLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("uLocations")) {
           uLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("vLocations")) {
           vLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("wLocations")) {
           wLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("xLocations")) {
           xLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("yLocations")) {
           yLocationSet.add(searchResult);
       } else if (tableName.equalsIgnoreCase("zLocations")) {
           zLocationSet.add(searchResult);
       }
       allLocationSet.add(searchResult);
    }

    /**
     * Rebuilds the per-letter sets and static lists from every table in locationTables, then
     * closes the database; it returns 1 whatever it reads.
     */
    public int loadLocationsFromDatabase() {

        allDataDatabase = openOrCreateDatabase("ALL_DATA", MODE_PRIVATE, null);
        String query = "";
        SearchResult searchResult;
        for ( String locationTable : locationTables) {
            // The query is built only from the fixed locationTables names, never from outside
            // input.
            query = "SELECT * FROM " + locationTable;
            Cursor aCursor = allDataDatabase.rawQuery(query, null);

            // stored names encode ' as A1, Ñ as N1 and Đ as D1
            if (aCursor.moveToFirst()) {
                String country = aCursor.getString(aCursor.getColumnIndex("country")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                String division = aCursor.getString(aCursor.getColumnIndex("division")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                String subdivision = aCursor.getString(aCursor.getColumnIndex("subdivision")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                searchResult = new SearchResult(country,division,subdivision,0);
                addLocationToSet(locationTable, searchResult);
            }
            while (aCursor.moveToNext()) {
                String country = aCursor.getString(aCursor.getColumnIndex("country")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                String division = aCursor.getString(aCursor.getColumnIndex("division")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                String subdivision = aCursor.getString(aCursor.getColumnIndex("subdivision")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                searchResult = new SearchResult(country,division,subdivision,0);
                addLocationToSet(locationTable, searchResult);
            }
            aCursor.close();
        }

        // The lists are copied from the sets after all tables are read, so their order follows
        // HashSet iteration rather than table row order.
        allDataDatabase.close();
        allLocationList = new ArrayList(allLocationSet);
        aLocationList = new ArrayList(aLocationSet);
        bLocationList = new ArrayList(bLocationSet);
        cLocationList = new ArrayList(cLocationSet);
        dLocationList = new ArrayList(dLocationSet);
        eLocationList = new ArrayList(eLocationSet);
        fLocationList = new ArrayList(fLocationSet);
        gLocationList = new ArrayList(gLocationSet);
        hLocationList = new ArrayList(hLocationSet);
        iLocationList = new ArrayList(iLocationSet);
        jLocationList = new ArrayList(jLocationSet);
        kLocationList = new ArrayList(kLocationSet);
        lLocationList = new ArrayList(lLocationSet);
        mLocationList = new ArrayList(mLocationSet);
        nLocationList = new ArrayList(nLocationSet);
        oLocationList = new ArrayList(oLocationSet);
        pLocationList = new ArrayList(pLocationSet);
        qLocationList = new ArrayList(qLocationSet);
        rLocationList = new ArrayList(rLocationSet);
        sLocationList = new ArrayList(sLocationSet);
        tLocationList = new ArrayList(tLocationSet);
        uLocationList = new ArrayList(uLocationSet);
        vLocationList = new ArrayList(vLocationSet);
        wLocationList = new ArrayList(wLocationSet);
        xLocationList = new ArrayList(xLocationSet);
        yLocationList = new ArrayList(yLocationSet);
        zLocationList = new ArrayList(zLocationSet);

        return 1;
    }

    /**
     * Starts an asynchronous lookup and returns at once; the listeners are tied to the activity,
     * so their callbacks do not fire once it has stopped. Exceptions thrown while registering are
     * caught and ignored.
     */
    public void resolveDeepLink(Activity activity) {

        try {
            // The callback re-reads deepLinkIntent when it fires, so a later setIntent call
            // changes which URI is parsed.
            FirebaseDynamicLinks.getInstance().getDynamicLink(deepLinkIntent)
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Uri deepLink;
                            deepLink = deepLinkIntent.getData();
                            // Nothing is built or delivered unless the lookup found link data and
                            // the intent carries a URI.
                            if (pendingDynamicLinkData != null && deepLink != null) {
                                Log.e("deeplink", deepLink.toString());
                                String version = deepLink.getQueryParameter("version");
                                AddressRecord address = new AddressRecord();

                                String country;
                                String division;
                                String subdivision;
                                String code;
                                String description;
                                String latitude;
                                String longitude;
                                // A missing "version" parameter selects the older packed "code"
                                // format; any version value selects one query parameter per field.
                                if (version == null) {
                                    // older links pack the address into "code", separated by '~'
                                    String codeString = deepLink.getQueryParameter("code");
                                    if (codeString != null) {
                                        // Three parts mean country~code~description, and division
                                        // and subdivision are set to "--null--". Five or more are
                                        // read as five parts; any other count is no address.
                                        String[] split = codeString.split("~");
                                        if (split.length == 3) {
                                            country = split[0];
                                            code = split[1];
                                            description = split[2];
                                            division = "--null--";
                                            subdivision = "--null--";
                                            address.setCountry(country);
                                            address.setDivision(division);
                                            address.setSubdivision(subdivision);
                                            address.setCode(code);
                                            address.setDescription(description);

                                        } else if (split.length >= 5) {
                                            country = split[0];
                                            division = split[1];
                                            subdivision = split[2];
                                            code = split[3];
                                            description = split[4];
                                            address.setCountry(country);
                                            address.setDivision(division);
                                            address.setSubdivision(subdivision);
                                            address.setCode(code);
                                            address.setDescription(description);
                                        } else {
                                            // Leaving the callback here delivers and logs nothing
                                            // for this link.
                                            return;
                                        }
                                        if (addressListener != null) {
                                            addressListener.onAddressReceived(address);
                                        }
                                    }
                                } else {
                                    // Each field comes from its own query parameter, so a
                                    // parameter that is absent gives a null field.
                                    country = deepLink.getQueryParameter("country");
                                    division = deepLink.getQueryParameter("division");
                                    subdivision = deepLink.getQueryParameter("subdivision");
                                    code = deepLink.getQueryParameter("code");
                                    description = deepLink.getQueryParameter("description");
                                    latitude = deepLink.getQueryParameter("latitude");
                                    longitude = deepLink.getQueryParameter("longitude");
                                    address.setCountry(country);
                                    address.setDivision(division);
                                    address.setSubdivision(subdivision);
                                    address.setCode(code);
                                    address.setDescription(description);

                                    // "NA", in any case, leaves the coordinate unset; any other
                                    // text is parsed, so "12.5" sets 12.5.
                                    if (!(latitude.equalsIgnoreCase("NA"))) {
                                        address.setLatitude(Double.parseDouble(latitude));
                                    }
                                    if (!(longitude.equalsIgnoreCase("NA"))) {
                                        address.setLongitude(Double.parseDouble(longitude));
                                    }
                                    if (addressListener != null) {
                                        addressListener.onAddressReceived(address);
                                    }
                                }
                                // Also reached when the packed "code" parameter is absent, in
                                // which case it logs a record with no fields set.
                                Log.v("snoocode_address", address.toString());

                            }

                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failed lookup is only logged; the listener is not called.
                            Log.w("error", "getDynamicLink:onFailure", e);
                            Log.v("error", "not deep linked");
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Must be called before resolveDeepLink, because that method passes this intent to the
     * dynamic-link lookup and reads its URI again in the callback.
     */
    public void setIntent(Intent baseIntent) {
        this.deepLinkIntent = baseIntent;
    }

    /**
     * Replaces any earlier listener; only one receives addresses at a time.
     */
    public void setAddressListener(AddressListener addressListener) {
        this.addressListener = addressListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Persistence must be enabled before any other use of the FirebaseDatabase instance, which
        // is why it comes first.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        reverseGeocoder = new GeoLocator(this);
        codeGenerator = new CodeGenerator();
        locationDatabase = new AddressBookDatabase(AppState.this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        agreeDatabase = openOrCreateDatabase("AgreeRegister", MODE_PRIVATE, null);
        // The table is created empty when missing, so until a row is stored elsewhere the block
        // below is skipped and no lists or timers are set up.
        agreeDatabase.execSQL("CREATE TABLE IF NOT EXISTS AgreeTable (Agreed VARCHAR);");
        agreeCursor = agreeDatabase.rawQuery("SELECT * from AgreeTable", null);
        if (agreeCursor.moveToFirst()) {
           loadLocationsFromDatabase();
           updateTimer = new Timer();
           // Starts at once and repeats every 1000 ms on the Timer's own background thread.
           updateTimer.scheduleAtFixedRate(new TimerTask() {
               @Override
               public void run() {
                        hasConnectedToInternet = hasInternetAccess();
                    }
                }, 0, 1000);
            geocodeTimer = new Timer();
            // Waits 10000 ms so the connectivity probe has had time to run, then repeats every
            // 300000 ms (five minutes) on a second background thread.
            geocodeTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    geocodeStoredAddresses();
                }
            }, 10000, 300000);
        }
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
