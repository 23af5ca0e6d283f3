/*
 * Runs an Android foreground service that answers one address or location request at a time and
 * reports each answer as a broadcast carrying a nested HashMap with "value" and "error" entries.
 * onStartCommand copies the request number and its extras into fields and handles requests 2, 4,
 * 6, 7 and 8 at once, plus types 3 to 5 of request 5. It then always registers for location fixes.
 * onLocationChanged handles requests 0, 1, 3 and the remaining request 5 types from the current
 * fix. GeoLocator does the address work, and static per-letter lists loaded from a local SQLite
 * database back the prefix search. Every broadcast method ends by leaving the foreground and
 * calling stopSelf.
 */
package com.dorbedex.snoocode.Black;

import app.geocode.GeoLocator;
import app.geocode.CodeGenerator;
import app.geocode.PointSorter;

import app.address.GeoLocation;
import app.address.SearchResult;
import app.address.AddressRecord;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Implements LocationListener so the service can register itself with LocationManager. Fixes
 * arrive in onLocationChanged on the looper of the registering thread, which is the main thread
 * because startLocationUpdates runs from onStartCommand.
 */
public class BlackService extends Service implements LocationListener
{
    /**
     * Shared by every request path: it reverse-geocodes coordinates, checks addresses, searches
     * for suggestions, and supplies the excludedDivisions set that decides each "display" string.
     */
    GeoLocator addressLookup;
    PointSorter routeOptimizer;
    CodeGenerator stampGenerator;

    /**
     * The lists are static, so they outlive one service instance and are shared by every instance
     * in the process. loadLocationsFromDatabase clears and refills them, and allLocationList is
     * also the search fallback when the first typed character has no letter list of its own.
     */
    static ArrayList allLocationList  = new ArrayList<SearchResult>();
    static ArrayList aLocationList  = new ArrayList<SearchResult>();
    static ArrayList bLocationList  = new ArrayList<SearchResult>();
    static ArrayList cLocationList  = new ArrayList<SearchResult>();
    static ArrayList dLocationList  = new ArrayList<SearchResult>();
    static ArrayList eLocationList  = new ArrayList<SearchResult>();
    static ArrayList fLocationList  = new ArrayList<SearchResult>();
    static ArrayList gLocationList  = new ArrayList<SearchResult>();
    static ArrayList hLocationList  = new ArrayList<SearchResult>();
    static ArrayList iLocationList  = new ArrayList<SearchResult>();
    static ArrayList jLocationList  = new ArrayList<SearchResult>();
    static ArrayList kLocationList  = new ArrayList<SearchResult>();
    static ArrayList lLocationList  = new ArrayList<SearchResult>();
    static ArrayList mLocationList  = new ArrayList<SearchResult>();
    static ArrayList nLocationList  = new ArrayList<SearchResult>();
    static ArrayList oLocationList  = new ArrayList<SearchResult>();
    static ArrayList pLocationList  = new ArrayList<SearchResult>();
    static ArrayList qLocationList  = new ArrayList<SearchResult>();
    static ArrayList rLocationList  = new ArrayList<SearchResult>();
    static ArrayList sLocationList  = new ArrayList<SearchResult>();
    static ArrayList tLocationList  = new ArrayList<SearchResult>();
    static ArrayList uLocationList  = new ArrayList<SearchResult>();
    static ArrayList vLocationList  = new ArrayList<SearchResult>();
    static ArrayList wLocationList  = new ArrayList<SearchResult>();
    static ArrayList xLocationList  = new ArrayList<SearchResult>();
    static ArrayList yLocationList  = new ArrayList<SearchResult>();
    static ArrayList zLocationList  = new ArrayList<SearchResult>();

    /**
     * Both are set up in onCreate. The criteria object is used only by the first of the three
     * update registrations in startLocationUpdates.
     */
    LocationManager locationManager;
    Criteria criteria;
    /**
     * Static so that onDestroy and onLocationChanged on any instance see whether this listener is
     * still registered. It is set only in startLocationUpdates and cleared wherever updates are
     * removed.
     */
    private static boolean locationUpdatesActive = false;

    final int codeZero = 0;
    final int codeOne = 1;
    final int codeTwo = 2;
    final int codeThree = 3;
    final int codeFour = 4;
    final int codeFive = 5;
    final int codeSix = 6;
    final int codeSeven = 7;
    final int codeEight = 8;
    /**
     * Passed as the "ACTION" extra to ControlActivity: the first when none of the location
     * permissions is granted, the second when the GPS provider is switched off while a request is
     * pending.
     */
    final int permissionDeniedCode = 100;
    final int providerDisabledCode = 200;
    /**
     * Identifier of the ongoing notification passed to startForeground; stopForeground(true)
     * removes that same notification.
     */
    final int notificationId = 1985;

    /**
     * Request state copied from the start intent. startControlActivity sends all of these back out
     * under the same extra names that onStartCommand reads, so the activity receives the whole
     * pending request.
     */
    String apiKey;
    String[] firstLocation;
    String[] secondLocation;
    String[] address;
    ArrayList addresses;
    String filterString;
    String[] stamp;
    int type;
    /**
     * Overwritten on every start by the STAMP_KEY extra. It becomes null when that extra is
     * absent, and broadcastStamp then fails to build its BigInteger key and reports code "002".
     */
    String stampKey = "0001";
    double[] coordinates;
    /**
     * Compared with Location.getAccuracy, which is in metres. The first fix at or below this value
     * ends location updates, and each start can replace it through the REQUIRED_ACCURACY extra,
     * whose default is also 17.
     */
    double requiredAccuracy = 17;
    /**
     * Selects what a location fix does. 0 only records the current country, 1 broadcasts a
     * geocode, 3 broadcasts a stamp and 5 broadcasts a distance; any other value does nothing per
     * fix.
     */
    int request = 0;

    /**
     * Filled by request 0 from the first element of lookupLocation. broadcastLocationSearch adds 5
     * to the score of a match whose city text equals it.
     */
    String currentCountry = "";
    /**
     * Instance list of five-element rows, city, region, country, score "0" and display.
     * addLocation appends one row per loaded location, and an empty search returns the first 15 of
     * them.
     */
    List defaultLocations = new ArrayList<SearchResult>();

    /**
     * Double-brace initialisation builds an anonymous HashMap subclass whose keys are single
     * lowercase letters plus "*". Lookups must therefore use lowercase text, which
     * broadcastLocationSearch ensures. Its values are the static lists themselves, so clearing
     * through this map clears those lists.
     */
    HashMap letterListsByInitial = new HashMap<String, ArrayList<SearchResult>>()
    {{
        put("a", aLocationList);
        put("b", bLocationList);
        put("c", cLocationList);
        put("d", dLocationList);
        put("e", eLocationList);
        put("f", fLocationList);
        put("g", gLocationList);
        put("h", hLocationList);
        put("i", iLocationList);
        put("j", jLocationList);
        put("k", kLocationList);
        put("l", lLocationList);
        put("m", mLocationList);
        put("n", nLocationList);
        put("o", oLocationList);
        put("p", pLocationList);
        put("q", qLocationList);
        put("r", rLocationList);
        put("s", sLocationList);
        put("t", tLocationList);
        put("u", uLocationList);
        put("v", vLocationList);
        put("w", wLocationList);
        put("x", xLocationList);
        put("y", yLocationList);
        put("z", zLocationList);
        put("*", allLocationList);
    }};

    /**
     * Read in order by loadLocationsFromDatabase. A name reaches a list only if addLocation has a
     * matching branch (case-insensitive), and each of the 27 names here has one.
     */
    String[] tableNames = {
        "allLocations",
        "aLocations", "bLocations", "cLocations", "dLocations", "eLocations", "fLocations",
        "gLocations", "hLocations", "iLocations", "jLocations", "kLocations", "lLocations",
        "mLocations", "nLocations", "oLocations", "pLocations", "qLocations", "rLocations",
        "sLocations", "tLocations", "uLocations", "vLocations", "wLocations",
        "xLocations", "yLocations", "zLocations"
    };


    /**
     * Orders the five-element search rows by the integer at index 3, highest first. Each element
     * must be a String[] whose index 3 parses as an int, otherwise Integer.parseInt throws.
     */
    public class MatchScoreComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2)
        {
            // The raw Comparator receives Objects, so the rows are cast back to String[].
            final String[] location1 = (String[]) object1;
            final String[] location2 = (String[]) object2;
            return scoreDifference(location1, location2);
        }
        public int scoreDifference(String[] location1, String[] location2)
        {
            // Second minus first gives descending order. For scores "3" and "8", compare(row3,
            // row8) returns 8 - 3 = 5, which is positive, so the score-8 row sorts first. Scores
            // stay small (at most 11), so the subtraction cannot overflow.
            return (Integer.parseInt(location2[3]) - Integer.parseInt(location1[3]));
        }
    }


    /**
     * Registers the channel the foreground notification is posted on and returns its id for
     * NotificationCompat.Builder. The NotificationChannel API needs API level 26 or higher.
     */
    private String createForegroundChannel(NotificationManager notificationManager)
    {
        NotificationChannel notificationChannel = null;
        String channelId = "my_service_channel_id";
        String channelName = "My Foreground Service";
        notificationChannel = new NotificationChannel(
                channelId, channelName,
                NotificationManager.IMPORTANCE_HIGH);
        // Lowers the importance set in the constructor before the channel is registered, so the
        // channel is created with IMPORTANCE_NONE.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }


    /**
     * Returning null means clients cannot bind. The service is used only through start intents and
     * answers by broadcast.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * The manager and the helper objects must exist before the first onStartCommand, because
     * request handling and startLocationUpdates use them right away.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        addressLookup = new GeoLocator(getApplicationContext());
        routeOptimizer = new PointSorter();
        stampGenerator = new CodeGenerator();

        // The criteria ask for fine accuracy, high power use, altitude and bearing. The first
        // requestLocationUpdates call uses them to pick a provider.
        criteria = new Criteria();
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setBearingRequired(true);
        Log.v("black_service", "created");

        // Enters the foreground before the database load so the notification is posted first.
        startForegroundNotification();
        // Runs once per new service instance and refills the static lists from the database each
        // time.
        loadLocationsFromDatabase();
    }


    /**
     * Removes the listener only when the static flag says it is registered, then clears the flag
     * so a later instance starts from a known state.
     */
    @Override
    public void onDestroy() {
        if(locationUpdatesActive)
        {
            locationManager.removeUpdates(this);
            locationUpdatesActive = false;
        }
    }


    /**
     * Each start replaces the shared request fields, and any extra missing from the intent resets
     * its field to the default shown. Requests 0, 1 and 3, and types 1 and 2 of request 5, fall
     * through the switch and wait for a location fix.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.v("black_service", "started");
        // The intent is null when the system restarts a START_STICKY service. The switch is then
        // skipped and the request field keeps its current value, which is 0 in a fresh instance.
        if(intent != null)
        {
            request = intent.getIntExtra("REQUEST", 0);
            Log.v("black_service", Integer.toString(request));
            requiredAccuracy = intent.getDoubleExtra("REQUIRED_ACCURACY", 17);
            stampKey = intent.getStringExtra("STAMP_KEY");
            apiKey = intent.getStringExtra("API_KEY");
            switch(request)
            {
                // TYPE 1 carries one address array and TYPE 2 a serialized list of address arrays.
                // Any other TYPE value reads nothing and broadcasts nothing.
                case 2:
                    type = intent.getIntExtra("TYPE", 1);
                    if(type == 1)
                    {
                        address = intent.getStringArrayExtra("ADDRESS");
                        broadcastSingleAddress(address);
                    }
                    else if(type == 2)
                    {
                        addresses = (ArrayList) intent.getSerializableExtra("ADDRESSES");
                        broadcastAddressList(addresses);
                    }
                    break;
                // Verifies a stamp against the address it claims. Both the ADDRESS and STAMP
                // arrays are read by index with no null check in broadcastStampVerification.
                case 4:
                    address = intent.getStringArrayExtra("ADDRESS");
                    stamp = intent.getStringArrayExtra("STAMP");
                    broadcastStampVerification(address, stamp);
                    break;
                // Types 1 and 2 only store the target. onLocationChanged later measures the
                // distance from the current fix to it. Types 3 to 5 hold both ends and are
                // answered at once.
                case 5:
                    type = intent.getIntExtra("TYPE", 1);
                    if(type == 1)
                    {
                        firstLocation = intent.getStringArrayExtra("LOCATION_1");
                    }
                    else if(type == 2)
                    {
                        firstLocation = intent.getStringArrayExtra("LOCATION_1");
                    }
                    else if(type == 3)
                    {
                        firstLocation = intent.getStringArrayExtra("LOCATION_1");
                        secondLocation = intent.getStringArrayExtra("LOCATION_2");
                        // Passes -1 as the accuracy because no fix is involved; a receiver can
                        // tell these results from fix-based ones by that value.
                        broadcastDistance(firstLocation, secondLocation, -1);
                    }
                    else if(type == 4)
                    {
                        firstLocation = intent.getStringArrayExtra("LOCATION_1");
                        secondLocation = intent.getStringArrayExtra("LOCATION_2");
                        broadcastDistance(firstLocation, secondLocation, -1);
                    }
                    else if(type == 5)
                    {
                        firstLocation = intent.getStringArrayExtra("LOCATION_1");
                        secondLocation = intent.getStringArrayExtra("LOCATION_2");
                        broadcastDistance(firstLocation, secondLocation, -1);
                    }
                    break;
                // Prefix search over the preloaded location lists; a null or empty filter returns
                // the default rows.
                case 6:
                    filterString = intent.getStringExtra("FILTER_STRING");
                    broadcastLocationSearch(filterString);
                    break;
                case 7:
                    addresses = (ArrayList) intent.getSerializableExtra("ADDRESSES");
                    broadcastRouteOptimization(addresses);
                    break;
                // Expects a two-element array, latitude then longitude, and reverse-geocodes it
                // without waiting for a fix.
                case 8:
                    coordinates = intent.getDoubleArrayExtra("COORDINATES");
                    broadcastCoordinatesToAddress(coordinates[0], coordinates[1]);
                    break;
            }
        }
        // Location updates are requested on every start, even for requests already answered above.
        // START_STICKY asks the system to recreate the service if it is killed.
        startLocationUpdates();
        return START_STICKY;
    }


    /**
     * Handles one fix for the current request and then decides whether more fixes are needed.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        double accuracy = location.getAccuracy();
        double latt = location.getLatitude();
        double longt = location.getLongitude();
        double alt = location.getAltitude();
        long epoch = location.getTime();

        Log.v("black_service", "location changed");
        // A fix whose timestamp, in epoch milliseconds, is later than this fixed cutoff makes the
        // service leave the foreground and stop without handling the request.
        if(epoch > 1735689599000L)
        {
            Log.v("App_Exiting", "App_Exiting "+epoch);
            stopForeground(true);
            stopSelf();
        }
        else
        {
            switch(request)
            {
                case 0:
                    try
                    {
                        // lookupLocation returns an array whose first element is a String[]
                        // beginning with the country. Any failure is only printed, and
                        // currentCountry keeps its previous value.
                        String[] values = (String[]) addressLookup.lookupLocation(latt,longt)[0];
                        currentCountry = values[0];
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    broadcastGeocodeResult(latt, longt, alt, accuracy);
                    break;
                case 3:
                    broadcastStamp(latt, longt, alt, epoch, stampKey, accuracy);
                    break;
                // The fix becomes the origin as a two-element coordinate pair, the form
                // broadcastDistance geocodes. The target stored by onStartCommand is the first
                // argument, and the fix accuracy is reported with the result.
                case 5:
                    String[] location02 = {Double.toString(latt), Double.toString(longt)};
                    broadcastDistance(firstLocation, location02, accuracy);
                    break;
            }
            // The check runs after the request is handled, so fixes coarser than the threshold
            // still produce broadcasts. With the default 17, a 25 m fix is handled and updates
            // continue; a 12 m fix is handled, then the listener is removed and request is reset
            // to 0.
            if(accuracy <= requiredAccuracy)
            {
                request = 0;
                locationManager.removeUpdates(this);
                locationUpdatesActive = false;
            }
        }
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    @Override
    public void onProviderEnabled(String provider) {

    }


    /**
     * Only the GPS provider turning off matters; losing the network provider is ignored. If a
     * request is still pending, the request state is handed to ControlActivity before the service
     * stops.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
        {
            locationManager.removeUpdates(this);
            if(request != 0)
            {
                startControlActivity(providerDisabledCode);
            }
            stopForeground(true);
            stopSelf();
        }
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. Each extra
     * name matches the one onStartCommand reads, so the activity gets the full request, including
     * null fields for parts that were never set.
     */
    public void startControlActivity(int action)
    {
        Intent intent = new Intent(this, ControlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ACTION", action);
        intent.putExtra("REQUEST", request);
        intent.putExtra("REQUIRED_ACCURACY", requiredAccuracy);
        intent.putExtra("STAMP_KEY", stampKey);
        intent.putExtra("API_KEY", apiKey);
        intent.putExtra("LOCATION_1", firstLocation);
        intent.putExtra("LOCATION_2", secondLocation);
        intent.putExtra("ADDRESS", address);
        intent.putExtra("ADDRESSES", addresses);
        intent.putExtra("FILTER_STRING", filterString);
        intent.putExtra("STAMP", stamp);
        intent.putExtra("TYPE", type);
        intent.putExtra("COORDINATES", coordinates);
        startActivity(intent);
    }


    /**
     * The denial branch runs only when all three checks fail, that is, when none of fine, coarse
     * or background location is granted. Otherwise the same listener is registered three times: by
     * criteria, for GPS and for the network provider.
     */
    public void startLocationUpdates()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            startControlActivity(permissionDeniedCode);
            stopForeground(true);
            stopSelf();
        }
        else
        {
            // Set before registering so that onDestroy removes the listener even if a later
            // registration call throws.
            locationUpdatesActive = true;
            // Criteria-based registration with a 1000 ms interval and a 1000 m minimum distance.
            // The null Looper means callbacks use the calling thread's looper.
            locationManager.requestLocationUpdates(1000, 1000, criteria, this, null);
            // GPS updates every 1000 ms or after 1 m of movement. This call is outside the try, so
            // an exception here leaves the method.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            // The network provider may not exist on a device, and requesting it then throws. The
            // failure is printed and the GPS and criteria registrations stay in place.
            try
            {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Routes a loaded row to the list for its table name, compared case-insensitively. A name with
     * no branch lands in no list. Every call, whichever branch is taken, also appends a default
     * row, so defaultLocations gets one row for each row read from any table.
     */
    public void addLocation(String tableName, SearchResult location)
    {
        if (tableName.equalsIgnoreCase("aLocations"))
        {
            aLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("bLocations"))
        {
            bLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("cLocations"))
        {
            cLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("dLocations"))
        {
            dLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("eLocations"))
        {
            eLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("fLocations"))
        {
            fLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("gLocations"))
        {
            gLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("hLocations"))
        {
            hLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("iLocations"))
        {
            iLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("jLocations"))
        {
            jLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("kLocations"))
        {
            kLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("lLocations"))
        {
            lLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("mLocations"))
        {
            mLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("nLocations"))
        {
            nLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("oLocations"))
        {
            oLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("pLocations"))
        {
            pLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("qLocations"))
        {
            qLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("rLocations"))
        {
            rLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("sLocations"))
        {
            sLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("tLocations"))
        {
            tLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("uLocations"))
        {
            uLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("vLocations"))
        {
            vLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("wLocations"))
        {
            wLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("xLocations"))
        {
            xLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("yLocations"))
        {
            yLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("zLocations"))
        {
            zLocationList.add(location);
        }
        else if (tableName.equalsIgnoreCase("allLocations"))
        {
            allLocationList.add(location);
        }

        // The display string starts as "1-1-1". Index 2 is the middle digit, so a region in
        // excludedDivisions yields "1-0-1". The same rule is repeated in every method that builds
        // a display.
        StringBuilder display = new StringBuilder("1-1-1");
        if(addressLookup.excludedDivisions.contains(location.region))
        {
            display.setCharAt(2, '0');
        }
        // Uses the same five-element shape as search matches, score "0" at index 3, so default
        // rows and real matches are sliced and read alike.
        String[] defaultLocation = {location.city, location.region, location.country, "0", display.toString()};
        defaultLocations.add(defaultLocation);
    }


    /**
     * Turns searchLocations results into 12-element String[] suggestions in the order returned.
     * Each result is an Object[] holding an AddressRecord and its match score as a String. Index 4
     * is the text "null", not a null reference, and indexes 10 and 11 are the fixed strings "1"
     * and "+".
     */
    public List getSuggestions(String country, String division, String subdivision, String code)
    {
        List suggestions = new ArrayList<String[]>();
        ArrayList results = addressLookup.searchLocations(country,  division, subdivision, code);
        for(int index = 0; index < results.size(); index++)
        {
            Object[] array = (Object[]) results.get(index);
            AddressRecord addressObject = (AddressRecord) array[0];
            String matchScore = (String) array[1];

            String[] suggestion = new String[12];
            suggestion[0] = addressObject.getCountry();
            suggestion[1] = addressObject.getDivision();
            suggestion[2] = addressObject.getSubdivision();
            suggestion[3] = addressObject.getCode();
            suggestion[4] = "null";
            suggestion[5] = addressObject.getLatitude();
            suggestion[6] = addressObject.getLongitude();
            suggestion[7] = addressObject.getLattNum();
            suggestion[8] = addressObject.getLongNum();
            suggestion[9] = matchScore;
            suggestion[10] = "1";
            suggestion[11] = "+";
            suggestions.add(suggestion);
        }
        return suggestions;
    }


    /**
     * Refills the letter lists from the private "ALL_DATA" database, one table per name in
     * tableNames. Opening with openOrCreateDatabase creates an empty database if none exists. The
     * per-table try then skips any missing table silently, leaving its list empty.
     */
    void loadLocationsFromDatabase()
    {
        SQLiteDatabase db = openOrCreateDatabase("ALL_DATA", Context.MODE_PRIVATE, null);
        // The lists are static and survive earlier instances, so without this clear each reload
        // would append duplicates of every row.
        for (Object list : letterListsByInitial.values()) ((List) list).clear();
        for (int index = 0; index < tableNames.length; index++) {
            String tableName = tableNames[index];
            try
            {
                String selectCommand = "SELECT * FROM " + tableName;
                Cursor cursor = db.rawQuery(selectCommand, null);
                // moveToFirst both positions on and reads the first row, and the while loop then
                // reads the rest. An empty table fails both moves and adds nothing.
                if (cursor.moveToFirst())
                {
                    // Each column gets three token replacements in order: "A1" becomes an
                    // apostrophe, "N1" becomes Ñ and "D1" becomes Đ. A missing column makes
                    // getColumnIndex return -1, getString then throws, and the empty catch drops
                    // the rest of that table.
                    String country = cursor.getString(cursor.getColumnIndex("country")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                    String division = cursor.getString(cursor.getColumnIndex("division")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                    String subdivision = cursor.getString(cursor.getColumnIndex("subdivision")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                    // The fourth constructor argument is 0 for every row, and the row goes to the
                    // list chosen by its table name.
                    SearchResult searchResult = new SearchResult(country, division, subdivision, 0);
                    addLocation(tableName, searchResult);
                }
                while (cursor.moveToNext())
                {
                    String country = cursor.getString(cursor.getColumnIndex("country")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                    String division = cursor.getString(cursor.getColumnIndex("division")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                    String subdivision = cursor.getString(cursor.getColumnIndex("subdivision")).replace("A1","'").replace("N1","Ñ").replace("D1","Đ");
                    SearchResult searchResult = new SearchResult(country, division, subdivision, 0);
                    addLocation(tableName, searchResult);
                }
                // Reached only if every row was read without an exception.
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }
        // Closing here is safe for the static lists because their SearchResult objects were
        // already copied out of the cursor.
        db.close();
    }


    /**
     * Returns null for any key not in the map, such as a digit or a letter outside a to z.
     * broadcastLocationSearch handles that null by searching allLocationList.
     */
    List getLocationsForLetter(String letter)
    {
        return (List) letterListsByInitial.get(letter);
    }


    /**
     * startForeground needs a notification on a registered channel, so the channel is created
     * first. The notification is ongoing, minimum priority and in the service category.
     */
    public void startForegroundNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = createForegroundChannel(notificationManager);

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(2131230959)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();

        startForeground(notificationId, notification);
    }


    /**
     * Reverse-geocodes a fix and broadcasts the address with its coordinates, altitude and
     * accuracy. geocodeWithAlternates returns an Object[] whose first element is a String[]
     * (country, division, subdivision, raw code, extension) and whose second is an int[] pair.
     * Only JSONException is caught; it leaves the value map empty with error code "002".
     */
    public HashMap broadcastGeocodeResult(double latt, double longt, double alt, double accuracy)
    {
        HashMap address = new HashMap<String, String>();
        HashMap error = new HashMap<String, String>();
        String errorDescription = "";
        String errorCode = "";
        try
        {
            Object[] resultArray = addressLookup.geocodeWithAlternates(latt, longt);
            String[] values = (String[]) resultArray[0];
            int[] coordinatesNumber = (int[]) resultArray[1];

            StringBuilder display = new StringBuilder("1-1-1");
            if(addressLookup.excludedDivisions.contains(values[1]))
            {
                display.setCharAt(2, '0');
            }

            address.put("country", values[0]);
            address.put("division", values[1]);
            address.put("subdivision", values[2]);
            // Only the code passes through GeoLocator.formatCode; the other fields are sent as
            // returned.
            address.put("code", GeoLocator.formatCode(values[3]));
            address.put("extension", values[4]);
            address.put("display", display.toString());
            address.put("latitude", Double.toString(latt));
            address.put("longitude", Double.toString(longt));
            address.put("latitudeNum", Integer.toString(coordinatesNumber[0]));
            address.put("longitudeNum", Integer.toString(coordinatesNumber[1]));
            address.put("altitude", Double.toString(alt));
            errorCode = "001";
            errorDescription = "request processed completely";
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            errorCode = "002";
            errorDescription = "could not process request";
        }

        error.put("code", errorCode);
        error.put("description", errorDescription);
        HashMap resultMap = new HashMap<String, HashMap>();
        resultMap.put("value", address);
        resultMap.put("error", error);
        // Stored as a boxed Double next to the two nested maps, so receivers read the result
        // entries as Objects.
        resultMap.put("accuracy", accuracy);

        // The nested HashMap travels as a Serializable extra under "result". Receivers listen for
        // this action string and read the "value", "error" and "accuracy" entries.
        Intent intent = new Intent("com.snoocode.snoocodeblack.address_broadcast");
        intent.putExtra("result", resultMap);
        getApplicationContext().sendBroadcast(intent);

        stopForeground(true);
        stopSelf();
        return resultMap;
    }


    /**
     * Same reverse geocoding as broadcastGeocodeResult but for coordinates passed in the intent.
     * It has no altitude or accuracy, and it uses the keys "latitude_number" and
     * "longitude_number" instead of "latitudeNum" and "longitudeNum", so receivers must read these
     * names.
     */
    HashMap broadcastCoordinatesToAddress(double latitude, double longitude)
    {
        HashMap address = new HashMap<String, String>();
        HashMap error = new HashMap<String, String>();
        String errorDescription = "";
        String errorCode = "";
        try
        {
            Object[] resultArray = addressLookup.geocodeWithAlternates(latitude, longitude);
            String[] values = (String[]) resultArray[0];
            int[] coordinatesNumber = (int[]) resultArray[1];

            StringBuilder display = new StringBuilder("1-1-1");
            if(addressLookup.excludedDivisions.contains(values[1]))
            {
                display.setCharAt(2, '0');
            }

            address.put("country", values[0]);
            address.put("division", values[1]);
            address.put("subdivision", values[2]);
            address.put("display", display.toString());
            address.put("code", GeoLocator.formatCode(values[3]));
            address.put("extension", values[4]);
            address.put("latitude_number", Integer.toString(coordinatesNumber[0]));
            address.put("longitude_number", Integer.toString(coordinatesNumber[1]));
            address.put("latitude", String.valueOf(latitude));
            address.put("longitude", String.valueOf(longitude));

            errorCode = "001";
            errorDescription = "request processed completely";
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            errorCode = "002";
            errorDescription = "could not process request";
        }

        error.put("code", errorCode);
        error.put("description", errorDescription);
        HashMap result = new HashMap<String, HashMap>();
        result.put("value", address);
        result.put("error", error);

        Intent intent = new Intent("com.snoocode.snoocodeblack.coordinates_to_address_broadcast");
        intent.putExtra("result", result);
        getApplicationContext().sendBroadcast(intent);

        stopForeground(true);
        stopSelf();
        return result;
    }


    /**
     * Resolves a target and an origin, each given as null, a two-element latitude/longitude pair,
     * or an address array of at least five elements. Each end gets filled in both ways: a pair is
     * reverse-geocoded for its address, and an address is looked up for its coordinates. When both
     * ends resolve, the distance is Location.distanceTo in metres; otherwise it is "NA" with code
     * "020". requestAccuracy is copied into the result as given.
     */
    public HashMap broadcastDistance(String[] location1, String[] location2, double requestAccuracy)
    {
        HashMap destination = new HashMap<String, String>();
        HashMap origin = new HashMap<String, String>();
        String errorCode = "009";
        String originLongitude = "0";
        boolean destinationValidity = false;
        boolean destinationLookup;
        String statusCode;
        String errorDescription;

        //variables to store values for location data of the target location
        String destinationCountry = null;
        String destinationDivision = null;
        String destinationSubdivision = null;
        String destinationCode = null;
        String destinationExtension = null;
        String destinationLatitude = "0";
        String destinationLongitude = "0";
        String destinationLatitudeNumber = "0";
        String destinationLongitudeNumber = "0";

        //get target location's parameters, either from coordinates or from an address
        if(location1 == null)
        {
            destinationLookup = true;
            statusCode = "009";
            errorDescription = "could not process request; target location is invalid";
        }
        else
        {
            statusCode = "001";
            errorDescription = "request processed completely";
            // A two-element array is read as latitude and longitude. A successful reverse geocode
            // sets destinationLookup false, because the coordinates are already known, and
            // destinationValidity true.
            if(location1.length == 2)
            {
                destinationLatitude = location1[0];
                destinationLongitude = location1[1];
                destinationLookup = true;
                try
                {
                    double latitude = Double.parseDouble(destinationLatitude);
                    double longitude = Double.parseDouble(destinationLongitude);
                    // Out-of-range values such as latitude 95 reset the coordinates to "0" and
                    // report code "009" without calling the geocoder.
                    if(-90 <= latitude && latitude <= 90 && -180 <= longitude && longitude <= 180)
                    {
                        try
                        {
                            Object[] resultArray = addressLookup.geocodeWithAlternates(latitude, longitude);
                            String[] values = (String[]) resultArray[0];
                            destinationCountry = values[0];
                            destinationDivision = values[1];
                            destinationSubdivision = values[2];
                            destinationCode = GeoLocator.formatCode(values[3]);
                            destinationExtension = values[4];
                            int[] coordinatesNumber = (int[]) resultArray[1];
                            destinationLatitudeNumber = Integer.toString(coordinatesNumber[0]);
                            destinationLongitudeNumber = Integer.toString(coordinatesNumber[1]);
                            destinationLookup = false;
                            destinationValidity = true;
                        }
                        catch(Exception e)
                        {
                            statusCode = "009";
                            errorDescription = "could not process request; target location is invalid";
                        }
                    }
                    else
                    {
                        destinationLatitude = "0";
                        destinationLongitude = "0";
                        statusCode = "009";
                        errorDescription = "could not process request; target location is invalid";
                    }
                }
                catch(Exception e)
                {
                    destinationLatitude = "0";
                    destinationLongitude = "0";
                    statusCode = "009";
                    errorDescription = "could not process request; target location is invalid";
                }
            }
            else
            {
                // Address form: country, division, subdivision, code and extension at indexes 0 to
                // 4. Only the first four must be non-null; a null extension later selects the
                // four-field lookup.
                destinationCountry = location1[0];
                destinationDivision = location1[1];
                destinationSubdivision = location1[2];
                destinationCode = location1[3];
                destinationExtension = location1[4];
                if(destinationCountry != null && destinationDivision != null
                        && destinationSubdivision != null && destinationCode != null)
                {
                    destinationLookup = true;
                }
                else
                {
                    destinationLookup = false;
                    statusCode = "009";
                    errorDescription = "could not process request; target location is invalid";
                }
            }
        }

        // Built from the destination division, which is still null when the target could not be
        // resolved.
        StringBuilder display = new StringBuilder("1-1-1");
        if(addressLookup.excludedDivisions.contains(destinationDivision))
        {
            display.setCharAt(2, '0');
        }
        destination.put("country", destinationCountry);
        destination.put("division", destinationDivision);
        destination.put("subdivision", destinationSubdivision);
        destination.put("display", display.toString());
        destination.put("code", destinationCode);
        destination.put("extension", destinationExtension);

        //variables to store values for location data of origin location
        String resultDescription = "could not process request; origin location is invalid";
        String resultCode = "010";
        boolean originValidity = false;
        boolean originLookup;
        String originCountry = null;
        String originDivision = null;
        String originSubdivision = null;
        String originCode = null;
        String originExtension = null;
        String originLatitude = "0";
        String originLatitudeNumber = "0";
        String originLongitudeNumber = "0";

        //get origin location's parameters, either from coordinates or from an address
        if(location2 == null)
        {
            // A null origin or a failed origin check overwrites statusCode and errorDescription,
            // the same variables the target used. The target phase below reads them after this
            // point, so origin problems can change the target's reported status.
            originLookup = true;
            statusCode = "010";
            errorDescription = "could not process request; origin location is invalid";
        }
        else if(location2.length == 2)
        {
            originLatitude = location2[0];
            String longitudeText = location2[1];
            originLookup = true;
            try
            {
                double latitude = Double.parseDouble(originLatitude);
                double longitude = Double.parseDouble(longitudeText);
                if(-90 <= latitude && latitude <= 90 && -180 <= longitude && longitude <= 180)
                {
                    // Set only after the range check, so an out-of-range or unparsable origin
                    // keeps "0" for its longitude.
                    originLongitude = longitudeText;
                    try
                    {
                        Object[] resultArray = addressLookup.geocodeWithAlternates(latitude, longitude);
                        String[] values = (String[]) resultArray[0];
                        originCountry = values[0];
                        originDivision = values[1];
                        originSubdivision = values[2];
                        originCode = GeoLocator.formatCode(values[3]);
                        originExtension = values[4];
                        int[] coordinatesNumber = (int[]) resultArray[1];
                        originLatitudeNumber = Integer.toString(coordinatesNumber[0]);
                        originLongitudeNumber = Integer.toString(coordinatesNumber[1]);
                        originLookup = false;
                        originValidity = true;
                    }
                    catch(Exception e)
                    {
                        statusCode = "009";
                        errorDescription = "could not process request; origin location is invalid";
                    }
                }
                else
                {
                    originLatitude = "0";
                    statusCode = "009";
                    errorDescription = "could not process request; origin location is invalid";
                }
            }
            catch(Exception e)
            {
                originLatitude = "0";
                statusCode = "009";
                errorDescription = "could not process request; origin location is invalid";
            }
        }
        else
        {
            originCountry = location2[0];
            originDivision = location2[1];
            originSubdivision = location2[2];
            originCode = location2[3];
            originExtension = location2[4];
            if(originCountry != null && originDivision != null && originSubdivision != null && originCode != null)
            {
                originLookup = true;
            }
            else
            {
                originLookup = false;
                statusCode = "010";
                errorDescription = "could not process request; origin location is invalid";
            }
        }

        StringBuilder originDisplay = new StringBuilder("1-1-1");
        if(addressLookup.excludedDivisions.contains(originDivision))
        {
            originDisplay.setCharAt(2, '0');
        }
        origin.put("country", originCountry);
        origin.put("division", originDivision);
        origin.put("subdivision", originSubdivision);
        origin.put("display", originDisplay.toString());
        origin.put("code", originCode);
        origin.put("extension", originExtension);

        //resolve the target's coordinates from its address when needed
        if(destinationLookup)
        {
            try
            {
                List values;
                if(destinationExtension == null)
                {
                    values = addressLookup.checkLocationByCode(destinationCountry, destinationDivision,
                            destinationSubdivision, destinationCode);
                }
                else
                {
                    values = addressLookup.checkLocationDetailed(destinationCountry, destinationDivision,
                            destinationSubdivision, destinationCode, destinationExtension);
                }
                if((Boolean) values.get(0))
                {
                    double[] result = (double[]) values.get(1);
                    destinationLatitude = Double.toString(result[0]);
                    destinationLongitude = Double.toString(result[1]);
                    int[] coordinatesNumber = (int[]) values.get(2);
                    destinationLatitudeNumber = Integer.toString(coordinatesNumber[0]);
                    destinationLongitudeNumber = Integer.toString(coordinatesNumber[1]);
                    errorCode = statusCode;
                    destinationValidity = true;
                }
                else
                {
                    errorDescription = "could not process request; target location is invalid";
                }
            }
            catch(Exception e)
            {
                errorDescription = "could not process request; target location is invalid";
            }
        }
        else
        {
            // The target was reverse-geocoded or rejected, so its status passes straight on as
            // errorCode.
            errorCode = statusCode;
        }
        destination.put("latitude", destinationLatitude);
        destination.put("longitude", destinationLongitude);
        destination.put("latitudeNum", destinationLatitudeNumber);
        destination.put("longitudeNum", destinationLongitudeNumber);

        //resolve the origin's coordinates from its address when needed
        if(originLookup)
        {
            try
            {
                List values;
                if(originExtension == null)
                {
                    values = addressLookup.checkLocationByCode(originCountry, originDivision, originSubdivision, originCode);
                }
                else
                {
                    values = addressLookup.checkLocationDetailed(originCountry, originDivision, originSubdivision,
                            originCode, originExtension);
                }
                if((Boolean) values.get(0))
                {
                    double[] result = (double[]) values.get(1);
                    originLatitude = Double.toString(result[0]);
                    originLongitude = Double.toString(result[1]);
                    int[] coordinatesNumber = (int[]) values.get(2);
                    originLatitudeNumber = Integer.toString(coordinatesNumber[0]);
                    originLongitudeNumber = Integer.toString(coordinatesNumber[1]);
                    resultDescription = errorDescription;
                    originValidity = true;
                }
                else
                {
                    errorCode = "010";
                }
                resultCode = errorCode;
            }
            catch(Exception e) {}
        }
        else
        {
            resultDescription = errorDescription;
            resultCode = errorCode;
        }
        origin.put("latitude", originLatitude);
        origin.put("longitude", originLongitude);
        origin.put("latitudeNum", originLatitudeNumber);
        origin.put("longitudeNum", originLongitudeNumber);

        String distance;
        // Example: an address target and a coordinate origin that both resolve give code "001" and
        // the metre distance. If either end fails, whatever code was gathered above is replaced by
        // "020".
        if(destinationValidity && originValidity)
        {
            Location originLocation = new Location("");
            originLocation.setLatitude(Double.parseDouble(originLatitude));
            originLocation.setLongitude(Double.parseDouble(originLongitude));
            Location destinationLocation = new Location("");
            destinationLocation.setLongitude(Double.parseDouble(destinationLongitude));
            destinationLocation.setLatitude(Double.parseDouble(destinationLatitude));
            // distanceTo returns a float, which is widened to double and turned to text.
            distance = Double.toString(destinationLocation.distanceTo(originLocation));
        }
        else
        {
            distance = "NA";
            resultCode = "020";
            resultDescription = "could not process request; invalid origin and target";
        }

        //add origin, target and distance to the value of the result
        HashMap value = new HashMap<String, Object>();
        value.put("origin_location", origin);
        value.put("target_location", destination);
        value.put("distance", distance);

        //add error code and description parameters to result
        HashMap error = new HashMap<String, String>();
        error.put("code", resultCode);
        error.put("description", resultDescription);

        HashMap result = new HashMap<String, Object>();
        result.put("error", error);
        result.put("value", value);

        //add current location's accuracy to result
        result.put("accuracy", requestAccuracy);

        Intent intent = new Intent("com.snoocode.snoocodeblack.distance_broadcast");
        intent.putExtra("result", result);
        getApplicationContext().sendBroadcast(intent);

        stopForeground(true);
        stopSelf();
        return result;
    }


    /**
     * Prefix search over the preloaded lists. The first character of the lowercased text picks a
     * letter list, and rows score 3 for a country prefix, 2 for a region prefix and 1 for a city
     * prefix. At most 15 rows are broadcast, highest score first.
     */
    HashMap broadcastLocationSearch(String searchString)
    {
        List matches = new ArrayList<String[]>();
        List<SearchResult> searchList = null;
        String returnCode = "001";
        String description = "request processed completely";

        // A null filter is treated as empty, so it gets the default rows.
        if(searchString == null)
        {
            searchString = "";
        }
        searchString = searchString.toLowerCase();

        if (searchString != null  &&  searchString.length() > 0)
        {
            // Only the first character chooses the list, so for "ka" just the rows loaded into the
            // "k" list are scanned.
            String letter = Character.toString(searchString.charAt(0));
            searchList = getLocationsForLetter(letter);

            if(searchList == null)
            {
                searchList = allLocationList;
            }
            int stringLength = searchString.length();

            //perform location search over the preloaded location lists
            try
            {
                for (int index = 0; index < searchList.size(); index++)
                {
                    int matchScore = 0;
                    boolean countryMatch = false;
                    boolean stateMatch = false;
                    boolean cityMatch = false;
                    StringBuilder displayForm = new StringBuilder("1-1-1");
                    SearchResult location = searchList.get(index);
                    String cityName = location.city;
                    String stateName = location.region;
                    String countryName = location.country;
                    if(addressLookup.excludedDivisions.contains(stateName))
                    {
                        displayForm.setCharAt(2, '0');
                    }

                    // The length guard keeps substring in range, so a name shorter than the search
                    // text never matches on that field.
                    if (countryName.length() >= stringLength)
                    {
                        countryMatch = searchString.equalsIgnoreCase(countryName.substring(0, stringLength));
                        if (countryMatch) matchScore += 3;
                    }

                    if (stateName.length() >= stringLength)
                    {
                        stateMatch = searchString.equalsIgnoreCase(stateName.substring(0, stringLength));
                        if (stateMatch) matchScore += 2;
                    }

                    if (cityName.length() >= stringLength)
                    {
                        cityMatch = searchString.equalsIgnoreCase(cityName.substring(0, stringLength));
                        if (cityMatch) matchScore += 1;
                    }

                    // Example: for search "ka", a row with city "Kato", region "Kama" and country
                    // "Lund" scores 2 + 1 = 3. A city text equal to currentCountry adds 5.
                    if (cityMatch || stateMatch || countryMatch)
                    {
                        if(cityName.equalsIgnoreCase(currentCountry))
                        {
                            matchScore += 5;
                        }
                        String[] match = new String[]{cityName, stateName, countryName,
                                Integer.toString(matchScore), displayForm.toString()};
                        matches.add(match);
                    }
                }
                // The sort uses the score at index 3. If an exception stops the scan, the rows
                // found so far stay unsorted, are still returned, and the error is "002".
                Collections.sort(matches, new MatchScoreComparator());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                returnCode = "002";
                description = "could not process request";
            }
        }
        else
        {
            // An empty search returns the default rows from addLocation, unsorted and all with
            // score "0".
            matches = defaultLocations;
        }

        List suggestions = new ArrayList<String[]>();

        // Caps the suggestions at 15. Three matches give three rows; 40 matches give the first 15
        // after sorting.
        int resultLimiter;
        int limit = 15;
        if(matches.size() < limit)
        {
            resultLimiter = matches.size();
        }
        else
        {
            resultLimiter = limit;
        }

        for(int index = 0; index < resultLimiter; index++)
        {
            suggestions.add((String[]) matches.get(index));
        }

        HashMap suggestionHashMap = new HashMap<String, List<String[]>>();
        suggestionHashMap.put("locations", suggestions);
        HashMap error = new HashMap<String, String>();
        error.put("code", returnCode);
        error.put("description", description);
        HashMap resultMap = new HashMap<String, HashMap>();
        resultMap.put("value", suggestionHashMap);
        resultMap.put("error", error);

        Intent intent = new Intent("com.snoocode.snoocodeblack.locations_broadcast");
        intent.putExtra("result", resultMap);
        getApplicationContext().sendBroadcast(intent);

        stopForeground(true);
        stopSelf();
        return resultMap;
    }


    /**
     * Checks each address array in the list and collects one result map per entry. The overall
     * error is always "001"; problems are reported only per entry. The "type" extra 2 separates
     * this broadcast from broadcastSingleAddress on the same action.
     */
    public HashMap broadcastAddressList(ArrayList addressList)
    {
        ArrayList addressResults = new ArrayList<>();
        Iterator iterator = addressList.iterator();
        while(iterator.hasNext())
        {
            //set initial values for parameters needed for the request
            String returnCode = "001";
            String description = "request processed completely";
            Boolean validity = false;
            String latitude = "0";
            String longitude = "0";
            String latitudeNumber = "0";
            String longitudeNumber = "0";
            String country = null;
            String division = null;
            String subdivision = null;
            String code = null;
            String extension = null;
            String extras = "";

            try
            {
                //get location array from the address list
                String[] address = (String[]) iterator.next();

                //check if location array is null
                if(address == null)
                {
                    // A null entry gives code "015". Its fields stay null, so it still gets a
                    // suggestions lookup with null arguments.
                    returnCode = "015";
                    description = "could not process address; invalid address";
                }
                else
                {
                    //get location elements
                    country = address[0];
                    division = address[1];
                    subdivision = address[2];
                    code = address[3];

                    //check if location elements have valid values
                    if(country == null || division == null || subdivision == null || code == null)
                    {
                        // With a required field missing, the entry gets code "002", and index 4 is
                        // still read so the extension is echoed back.
                        extension = address[4];
                        description = "could not process request";
                        returnCode = "002";
                        validity = false;
                    }
                    else
                    {
                        // Dashes are removed before formatting, so "AB-12" and "AB12" are both
                        // formatted from "AB12".
                        code = GeoLocator.formatCode(code.replace("-",""));
                        extension = address[4];

                        // A sixth element is optional. Reading a missing one throws, the exception
                        // is ignored, and extras stays "".
                        try
                        {
                            extras = address[5];
                        }
                        catch(Exception e) {}

                        List values = null;
                        //attempt to get location validity and geographic coordinates
                        if(extension == null)
                        {
                            values = addressLookup.checkLocationByCode(country, division, subdivision, code);
                        }
                        else values = addressLookup.checkLocationDetailed(country, division, subdivision, code, extension);
                        validity = (Boolean) values.get(0);
                        if(validity)
                        {
                            double[] result = (double[]) values.get(1);
                            latitude = Double.toString(result[0]);
                            longitude = Double.toString(result[1]);

                            int[] coordinatesNumber = (int[]) values.get(2);
                            latitudeNumber = Integer.toString(coordinatesNumber[0]);
                            longitudeNumber = Integer.toString(coordinatesNumber[1]);
                        }
                    }
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                description = "could not process address";
                returnCode = "012";
            }

            HashMap addressResult = new HashMap<String, String>();
            addressResult.put("status", validity);
            // An entry that does not check out carries suggestions from getSuggestions built from
            // whatever fields it had; an entry that checks out carries null.
            if(validity)
            {
                addressResult.put("suggestions", null);
            }
            else
            {
                //get pertinent information in case location does not exist
                List suggestions = getSuggestions(country, division, subdivision, code);
                addressResult.put("suggestions", suggestions);
            }
            addressResult.put("error_code", returnCode);
            addressResult.put("error_description", description);

            StringBuilder display = new StringBuilder("1-1-1");
            if(addressLookup.excludedDivisions.contains(division))
            {
                display.setCharAt(2, '0');
            }

            addressResult.put("country", country);
            addressResult.put("division", division);
            addressResult.put("subdivision", subdivision);
            addressResult.put("display", display.toString());
            addressResult.put("code", code);
            addressResult.put("extension", extension);
            addressResult.put("latitude", latitude);
            addressResult.put("longitude", longitude);
            addressResult.put("latitudeNum", latitudeNumber);
            addressResult.put("longitudeNum", longitudeNumber);
            addressResult.put("extras", extras);
            addressResults.add(addressResult);
        }
        String errorCode = "001";
        String errorDescription = "request processed completely";
        HashMap errorResult = new HashMap<String, String>();
        errorResult.put("code", errorCode);
        errorResult.put("description", errorDescription);

        HashMap resultMap = new HashMap<String, HashMap>();
        resultMap.put("value", addressResults);
        resultMap.put("error", errorResult);

        Intent intent = new Intent("com.snoocode.snoocodeblack.coordinates_broadcast");
        intent.putExtra("type", 2);
        intent.putExtra("result", resultMap);
        getApplicationContext().sendBroadcast(intent);

        stopForeground(true);
        stopSelf();
        return resultMap;
    }


    /**
     * Checks one address array and broadcasts its coordinates or, if it does not check out,
     * suggestions. A well-formed address reports "001" either way, and "status" tells valid from
     * invalid. A null array gives "005", and missing fields keep the default "002".
     */
    public HashMap broadcastSingleAddress(String[] address)
    {
        String returnCode = "002";
        String description = "could not process request";
        double latitude1 = 00.00;
        double longitude1 = 00.00;
        String latitude = "0";
        String longitude = "0";
        String latitudeNumber = "0";
        String longitudeNumber = "0";
        Boolean validity = false;
        String country = null;
        String division = null;
        String subdivision = null;
        String code = null;
        String extension = null;
        String extras = "";

        try
        {
            if (address == null)
            {
                returnCode = "005";
                description = "could not process request; invalid address";
            }
            else
            {
                country = address[0];
                division = address[1];
                subdivision = address[2];
                code = address[3];
                // Index 4 is read before the null checks, so the array needs at least five
                // elements even when other fields are null.
                extension = address[4];

                if (country == null || division == null || subdivision == null || code == null)
                {
                    returnCode = "002";
                    description = "could not process request";
                    validity = false;
                }
                else
                {
                    code = GeoLocator.formatCode(code.replace("-",""));

                    try
                    {
                        extras = address[5];
                    }
                    catch(Exception e) {}

                    List values = null;
                    if(extension == null)
                    {
                        values = addressLookup.checkLocationByCode(country, division, subdivision, code);
                    }
                    else
                    {
                        values = addressLookup.checkLocationDetailed(country, division, subdivision, code, extension);
                    }
                    validity = (Boolean) values.get(0);
                    if(validity)
                    {
                        double[] result = (double[]) values.get(1);
                        latitude1 = result[0];
                        latitude = Double.toString(latitude1);
                        longitude1 = result[1];
                        longitude = Double.toString(longitude1);
                        int[] coordinatesNumber = (int[]) values.get(2);
                        latitudeNumber = Integer.toString(coordinatesNumber[0]);
                        longitudeNumber = Integer.toString(coordinatesNumber[1]);
                        returnCode = "001";
                        description = "request processed completely";
                    }
                    else
                    {
                        latitude = "0";
                        longitude = "0";
                        returnCode = "001";
                        description = "request processed completely";
                    }
                }
            }
        }
        catch(JSONException e)
        {
        }

        StringBuilder display = new StringBuilder("1-1-1");
        if(addressLookup.excludedDivisions.contains(division))
        {
            display.setCharAt(2, '0');
        }

        HashMap addressMap = new HashMap<String, String>();
        if(validity)
        {
            addressMap.put("suggestions", null);
        }
        else
        {
            //get pertinent information in case location does not exist
            List suggestions = getSuggestions(country, division, subdivision, code);
            addressMap.put("suggestions", suggestions);
        }

        addressMap.put("status", validity);
        addressMap.put("country", country);
        addressMap.put("division", division);
        addressMap.put("subdivision", subdivision);
        addressMap.put("display", display.toString());
        addressMap.put("code", code);
        addressMap.put("extension", extension);
        addressMap.put("latitude", latitude);
        addressMap.put("longitude", longitude);
        addressMap.put("latitudeNum", latitudeNumber);
        addressMap.put("longitudeNum", longitudeNumber);
        addressMap.put("extras", extras);

        HashMap errorHashMap = new HashMap<String, String>();
        errorHashMap.put("code", returnCode);
        errorHashMap.put("description", description);

        HashMap resultMap = new HashMap<String, HashMap>();
        resultMap.put("value", addressMap);
        resultMap.put("error", errorHashMap);

        Intent intent = new Intent("com.snoocode.snoocodeblack.coordinates_broadcast");
        intent.putExtra("type", 1);
        intent.putExtra("result", resultMap);
        getApplicationContext().sendBroadcast(intent);

        stopForeground(true);
        stopSelf();
        return resultMap;
    }


    /**
     * Checks each address, puts the valid ones in the order PointSorter returns, and lists the
     * invalid ones separately. Codes: "006" for a null list, "007" when none is valid, "008" for a
     * mix, and "001" when all are valid or the list is empty. An empty list gets an empty value
     * map with no route keys.
     */
    public HashMap broadcastRouteOptimization(ArrayList addresses)
    {
        ArrayList sortedLocationMaps = new ArrayList<HashMap>();
        ArrayList validLocations = new ArrayList<HashMap>();
        ArrayList invalidLocations = new ArrayList<HashMap>();
        ArrayList invalidLocationMaps = new ArrayList<HashMap>();
        ArrayList unsortedLocations = new ArrayList<GeoLocation>();
        ArrayList unsortedLocation = new ArrayList<GeoLocation>();

        String returnCode = "001";
        String description = "request processed completely";

        HashMap routeOptimizationMap = new HashMap<String, ArrayList<String[]>>();
        HashMap error = new HashMap<String, String>();

        if(addresses == null)
        {
            returnCode = "006";
            description = "could not process request";
        }
        else
        {
            for (int index = 0; index < addresses.size(); index++)
            {
                //set initial values for parameters needed for the request
                boolean isValid = false;
                double latitude1 = 0;
                double longitude1 = 0;
                int latitudeNumber = 0;
                int longitudeNumber = 0;
                String country = null;
                String division = null;
                String subdivision = null;
                String code = null;
                String extension = null;
                String extras = "";

                String[] address = (String[]) addresses.get(index);
                country = address[0];
                division = address[1];
                subdivision = address[2];
                code = address[3];
                extension = address[4];
                // Dashes are removed here, and formatting waits until the GeoLocation is built, so
                // a null code never reaches replace or formatCode.
                code = code == null ? null : code.replace("-","");
                try
                {
                    extras = address[5];
                }
                catch(Exception e) {}

                if (country == null || division == null || subdivision == null || code == null)
                {
                    isValid = false;
                }
                else
                {
                    try
                    {
                        // Only the four-field lookup is used here. The extension is stored on the
                        // location but not checked.
                        List values = addressLookup.checkLocationByCode(country, division, subdivision, code);
                        isValid = (Boolean) values.get(0);
                        if(isValid)
                        {
                            double[] result = (double[]) values.get(1);
                            latitude1 = result[0];
                            longitude1 = result[1];
                            int[] coordinatesNumber = (int[]) values.get(2);
                            latitudeNumber = coordinatesNumber[0];
                            longitudeNumber = coordinatesNumber[1];
                        }
                    }
                    catch(JSONException e) {}
                }

                StringBuilder display = new StringBuilder("1-1-1");
                if (addressLookup.excludedDivisions.contains(division))
                {
                    display.setCharAt(2, '0');
                }

                // Valid and invalid entries share this shape. Invalid ones keep latitude,
                // longitude and their numbers at 0.
                GeoLocation geoLocation = new GeoLocation();
                geoLocation.setCountry(country);
                geoLocation.setDivision(division);
                geoLocation.setSubdivision(subdivision);
                geoLocation.setExtension(extension);
                geoLocation.setCode(code == null ? null : GeoLocator.formatCode(code));
                geoLocation.setDisplay(display.toString());
                geoLocation.setExtras(extras);
                geoLocation.setLatitude(latitude1);
                geoLocation.setLongitude(longitude1);
                geoLocation.setLatitudeNumber(latitudeNumber);
                geoLocation.setLongitudeNumber(longitudeNumber);
                if(isValid)
                {
                    //add location to list for sorting and get return list
                    validLocations.add(geoLocation);
                }
                else
                {
                    invalidLocations.add(geoLocation);
                }
            }

            if(validLocations.size() <= 0)
            {
                if(invalidLocations.size() > 0)
                {
                    returnCode = "007";
                    description = "could not process request; no valid location provided";
                }
                else
                {
                    returnCode = "001";
                    description = "request processed completely";
                }
            }
            else
            {
                if(invalidLocations.size() > 0)
                {
                    returnCode = "008";
                    description = "request processed with invalid locations";
                }
                else
                {
                    returnCode = "001";
                    description = "request processed completely";
                }
                // The order of the route comes from PointSorter.sortPoints. Each sorted or invalid
                // GeoLocation is turned into a map so the result can go out as a Serializable
                // extra.
                ArrayList returnList = routeOptimizer.sortPoints(validLocations);
                Iterator iterator = returnList.iterator();
                while(iterator.hasNext())
                {
                    GeoLocation sortedLocation = (GeoLocation) iterator.next();
                    sortedLocationMaps.add(sortedLocation.toMap());
                }

                Iterator iterator2 = invalidLocations.iterator();
                while(iterator2.hasNext())
                {
                    GeoLocation invalidLocation = (GeoLocation) iterator2.next();
                    invalidLocationMaps.add(invalidLocation.toMap());
                }

                //add value parameter to result, which contains value data of the request
                routeOptimizationMap.put("optimized_route", sortedLocationMaps);
                routeOptimizationMap.put("invalid_locations", invalidLocationMaps);
            }
        }

        //add error parameter to request, specifying the status of the request
        error.put("code", returnCode);
        error.put("description", description);

        //create request result for return, store sorted locations, invalid locations, and error
        HashMap result = new HashMap<String, HashMap>();
        result.put("error", error);
        result.put("value", routeOptimizationMap);

        Intent intent = new Intent("com.snoocode.snoocodeblack.route_optimization_broadcast");
        intent.putExtra("result", result);
        getApplicationContext().sendBroadcast(intent);

        stopForeground(true);
        stopSelf();
        return result;
    }


    /**
     * Builds a stamp for a fix from its coordinates, its epoch time and a decimal key, then
     * reverse-geocodes the same point. On success the value map holds "address" and "stamp". Any
     * exception, including a null or non-numeric key, leaves the value map empty with code "002".
     */
    public HashMap broadcastStamp(double latitude, double longitude, double altitude, long epoch, String key, double accuracy)
    {
        HashMap addressMap = new HashMap<String, String>();
        HashMap result = new HashMap<String, HashMap>();
        HashMap stamp = new HashMap<String, String>();
        HashMap error = new HashMap<String, String>();
        String returnCode = "";
        String description = "";

        try
        {
            // BigInteger parses base-10 text, so a key like "0001" becomes 1.
            BigInteger intKey = new BigInteger(key);
            // Uses generateResult elements 0, 2, 3 and 4 as stamp, day, date and time; the key
            // text is echoed back unchanged.
            String[] stampResult = stampGenerator.generateResult(latitude, longitude, epoch, intKey);
            stamp.put("stamp", stampResult[0]);
            stamp.put("day", stampResult[2]);
            stamp.put("date", stampResult[3]);
            stamp.put("time", stampResult[4]);
            stamp.put("key", key);

            Object[] resultArray = addressLookup.geocodeWithAlternates(latitude, longitude);
            String[] values = (String[]) resultArray[0];
            int[] coordinatesNumber = (int[]) resultArray[1];

            StringBuilder display = new StringBuilder("1-1-1");
            if(addressLookup.excludedDivisions.contains(values[1]))
            {
                display.setCharAt(2, '0');
            }

            addressMap.put("country", values[0]);
            addressMap.put("division", values[1]);
            addressMap.put("subdivision", values[2]);
            addressMap.put("display", display.toString());
            // Dashes are removed from the geocoded code before formatting. The keys "latNumber"
            // and "longNumber" differ from the names used by the other broadcasts.
            addressMap.put("code", GeoLocator.formatCode(values[3].replace("-", "")));
            addressMap.put("extension", values[4]);
            addressMap.put("altitude", Double.toString(altitude));
            addressMap.put("longitude", Double.toString(longitude));
            addressMap.put("latitude", Double.toString(latitude));
            addressMap.put("latNumber", Integer.toString(coordinatesNumber[0]));
            addressMap.put("longNumber", Integer.toString(coordinatesNumber[1]));
            result.put("address", addressMap);
            result.put("stamp", stamp);
            returnCode = "001";
            description = "request processed completely";
        }
        catch(Exception e)
        {
            e.printStackTrace();
            returnCode = "002";
            description = "could not process request";
        }

        error.put("code", returnCode);
        error.put("description", description);

        HashMap resultMap = new HashMap<String, HashMap>();
        resultMap.put("value", result);
        resultMap.put("error", error);
        resultMap.put("accuracy", accuracy);

        Intent intent = new Intent("com.snoocode.snoocodeblack.stamp_broadcast");
        intent.putExtra("result", resultMap);
        getApplicationContext().sendBroadcast(intent);

        stopForeground(true);
        stopSelf();
        return resultMap;
    }


    /**
     * Checks that a stamp matches the coordinates of the address it names. The stamp array is read
     * at indexes 0 to 4 and the address at 0 to 3 before any null check, so both must be non-null
     * and long enough. A null element in either array gives "003" and skips verification.
     */
    public HashMap broadcastStampVerification(String[] address, String[] stamp)
    {
        //initialize various variables to be used
        HashMap result = new HashMap<String, String>();
        HashMap error = new HashMap<String, String>();
        boolean allAddressDataExist = true;
        boolean allStampDataExist = true;
        boolean validity = false;
        double latitude = 0;
        double longitude = 0;
        String stampDay = stamp[0];
        String stampDate = stamp[1];
        String stampTime = stamp[2];
        String stampString = stamp[3];
        // The key checked is stamp[4], held in a local that shadows the stampKey field set from
        // the start intent.
        String stampKey = stamp[4];
        String country = address[0];
        String division = address[1];
        String subdivision = address[2];
        String code = address[3] == null ? null : address[3].replace("-","");

        String errorCode = "";
        String errorDescription = "";

        //validate that all of the required values are present
        for(String value : address)
        {
            if(value == null)
            {
                allAddressDataExist = false;
                errorDescription = "could not process request invalid stamp";
                errorCode = "003";
                break;
            }
            else
            {
                errorDescription = "request processed completely";
                errorCode = "001";
            }
        }
        for(String value : stamp)
        {
            if(value == null)
            {
                allStampDataExist = false;
                errorDescription = "could not process request invalid stamp";
                errorCode = "003";
                break;
            }
        }
        //if stamp address and data fields are valid, continue
        if(allAddressDataExist && allStampDataExist)
        {
            //validate location locally
            try
            {
                //look up the address coordinates, then check the stamp against them
                List locationStatus = addressLookup.checkLocationByCode(country, division, subdivision, code);
                boolean locationValid = (Boolean) locationStatus.get(0);
                if(locationValid)
                {
                    latitude = ((double[]) locationStatus.get(1))[0];
                    longitude = ((double[]) locationStatus.get(1))[1];
                    // The three stamp parts are joined with ", ", so day "A", date "B" and time
                    // "C" become "A, B, C" before verify compares them against the stamp string.
                    String stampDayDate = stampDay + ", " + stampDate + ", " + stampTime;
                    validity = stampGenerator.verify(latitude, longitude, stampDayDate, stampKey, stampString);
                }
                errorCode = "001";
                errorDescription = "request processed completely";
            }
            catch(Exception e)
            {
                e.printStackTrace();
                errorCode = "002";
                errorDescription = "could not process request";
            }
        }

        StringBuilder display = new StringBuilder("1-1-1");
        if(addressLookup.excludedDivisions.contains(division))
        {
            display.setCharAt(2, '0');
        }

        // Coordinates stay 0 unless the address lookup succeeded, and the code is sent
        // dash-stripped but not formatted.
        result.put("stamp_validity", validity);
        result.put("country", country);
        result.put("division", division);
        result.put("subdivision", subdivision);
        result.put("display", display.toString());
        result.put("code", code);
        result.put("day", stampDay);
        result.put("date", stampDate);
        result.put("time", stampTime);
        result.put("stamp_string", stampString);
        result.put("key", stampKey);
        result.put("latitude", latitude);
        result.put("longitude", longitude);

        HashMap errorHashMap = new HashMap<String, String>();
        errorHashMap.put("code", errorCode);
        errorHashMap.put("description", errorDescription);

        HashMap resultMap = new HashMap<String, HashMap>();
        resultMap.put("error", errorHashMap);
        resultMap.put("value", result);

        // Like every broadcast method, this one ends by leaving the foreground and stopping the
        // service once the result is sent.
        Intent intent = new Intent("com.snoocode.snoocodeblack.stamp_verification_broadcast");
        intent.putExtra("result", resultMap);
        getApplicationContext().sendBroadcast(intent);

        stopForeground(true);
        stopSelf();
        return resultMap;
    }
}
