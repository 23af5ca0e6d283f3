/*
 * Runs a car app screen with two tabs: addresses saved in the local address book and addresses
 * found near the car. The constructor loads the saved list once, opens the database reference and
 * requests GPS updates. The first location that reverse-geocodes without a JSONException stops the
 * updates and starts queryAddresses, whose nested listeners append to searchResults and call
 * invalidate. Each invalidate makes the host call onGetTemplate again, which rebuilds both tabs
 * from the current lists. Tapping a row sends a navigation intent for that row's coordinates.
 */
package app.car;

import app.address.AddressBookDatabase;
import app.address.AddressRecord;
import app.address.PlaceInfo;
import app.geocode.GeoLocator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Tab;
import androidx.car.app.model.TabContents;
import androidx.car.app.model.TabTemplate;
import androidx.car.app.model.Template;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorbedex.snoocode.AppState;
import com.dorbedex.snoocode.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

// Main car screen with tabs for saved addresses and search results
public final class MainScreen extends Screen implements LocationListener {
    // Resource ids for the Tabs
    private static final int[] TAB_TITLE_IDS =
            new int[] {
                    R.string.tab_favorites,
                    R.string.tab_search
            };
    /**
     * The loop in onGetTemplate runs over this array's length and indexes TAB_TITLE_IDS with the
     * same index, so the two arrays must stay the same length and in the same order.
     */
    private static final int[] TAB_ICON_IDS =
            new int[] {
                    R.drawable.ic_favorite,
                    R.drawable.ic_search_tab
            };
    /**
     * Cleared and refilled on every onGetTemplate call, keyed by the tab ids "0" and "1".
     */
    private final Map tabsById;
    /**
     * Null until the first render, which selects "0". After that, onTabSelected stores whatever id
     * the host reports.
     */
    private String selectedTabId;
    private final Map contentsByKey;

    private TabTemplate.Builder tabTemplateBuilder;
    AppState appState;
    AddressBookDatabase addressStore;
    ArrayList savedAddresses;
    /**
     * Only ever appended to by the database listeners, so it keeps every match found while the
     * screen exists.
     */
    ArrayList searchResults = new ArrayList();
    FirebaseApp firebaseApp;
    FirebaseDatabase database;
    DatabaseReference databaseRef;
    LocationManager locationManager;
    GeoLocator geocoder;

    protected MainScreen(CarContext carContext) {
        super(carContext);

        appState = (AppState)carContext.getApplicationContext();
        geocoder = new GeoLocator(carContext.getApplicationContext());

        tabsById = new HashMap();
        contentsByKey = new HashMap();
        selectedTabId = null;

        // initializeApp runs before getInstance so that the default app exists when getInstance is
        // called.
        FirebaseApp.initializeApp(carContext);
        firebaseApp = FirebaseApp.getInstance();
        database = FirebaseDatabase.getInstance(firebaseApp);
        databaseRef = database.getReference("New_Combined_Final");
        databaseRef.keepSynced(true);

        addressStore = new AddressBookDatabase(carContext.getApplicationContext());
        savedAddresses = addressStore.toSyncList();

        locationManager = (LocationManager) carContext.getSystemService(Context.LOCATION_SERVICE);

        // Updates are requested only if fine or coarse location is granted. Without either, no
        // location arrives and the search tab stays empty. The GPS provider is asked for updates
        // at most every 1000 ms and after 1 m of movement.
        if (ContextCompat.checkSelfPermission(carContext, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(carContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);

        // A screen destroyed before a fix was looked up stops its updates.
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                locationManager.removeUpdates(MainScreen.this);
            }
        });
    }

    /**
     * Both "--null--", which queryAddresses sets for "NA" parts, and the text "null" count as
     * missing. A missing part is left out of the row text together with its comma.
     */
    private Row createRow(PlaceInfo placeInfo) {
        String address = "";
        if (!Objects.equals(placeInfo.address, "--null--") &&
            !Objects.equals(placeInfo.address, "null"))
            address = ", " + placeInfo.address;

        String phone = "";
        if (!Objects.equals(placeInfo.phone, "--null--") &&
                !Objects.equals(placeInfo.phone, "null"))
            phone = ", " + placeInfo.phone;

        // Row text is the name plus address and phone where they exist, e.g. "Ghana, Accra, 555";
        // the title is the description.
        String name = String.format("%s%s%s", placeInfo.name, address, phone);

        // A tap calls navigateTo with this row's PlaceInfo. The second text line shows website,
        // which queryAddresses fills with the record code.
        return new Row.Builder()
                .setTitle(placeInfo.hours)
                .setBrowsable(true)

                .setOnClickListener(() -> navigateTo(placeInfo))
                .addText(name)
                .addText(placeInfo.website)
                .build();
    }

    private ListTemplate buildSavedTemplate() {
        ItemList.Builder itemListBuilder = new ItemList.Builder();

        // The cast assumes savedAddresses holds only PlaceInfo objects; any other element throws
        // ClassCastException while the template is built.
        for (final PlaceInfo placeInfo : (ArrayList<PlaceInfo>)savedAddresses)
            itemListBuilder.addItem(createRow(placeInfo));

        return new ListTemplate.Builder().setSingleList(itemListBuilder.build()).build();
    }

    private ListTemplate buildSearchTemplate() {
        ItemList.Builder itemListBuilder = new ItemList.Builder();

        for (final PlaceInfo placeInfo : (ArrayList<PlaceInfo>)searchResults)
            itemListBuilder.addItem(createRow(placeInfo));

        return new ListTemplate.Builder().setSingleList(itemListBuilder.build()).build();
    }

    /**
     * %f prints six decimals, so latitude 5.6 and longitude -0.187 give "geo:5.600000, -0.187000".
     * startCarApp passes the ACTION_NAVIGATE intent to the car host.
     */
    private void navigateTo(PlaceInfo placeInfo) {
        Intent intent = new Intent();
        intent.setAction(CarContext.ACTION_NAVIGATE);
        // Locale.US keeps a decimal point in the geo URI whatever the device's locale.
        String intentString = String.format(Locale.US, "geo:%f, %f", placeInfo.latitude, placeInfo.longitude);
        Log.v("address", intentString);
        intent.setData(Uri.parse(intentString));
        getCarContext().startCarApp(intent);
    }

    @Override
    public Template onGetTemplate() {
        // A new builder is made on every call, so tabs and contents never carry over between
        // renders. onTabSelected stores the chosen id, and invalidate leads the host to call this
        // method again.
        tabTemplateBuilder =
                new TabTemplate.Builder(
                        new TabTemplate.TabCallback() {
                            @Override
                            public void onTabSelected(String tabContentId) {
                                selectedTabId = tabContentId;
                                invalidate();
                            }
                        })
                        .setHeaderAction(Action.APP_ICON);

        contentsByKey.clear();
        tabsById.clear();

        for (int i = 0; i < TAB_ICON_IDS.length; i++) {
            String tabId = String.valueOf(i);

            // Tab "0" shows saved addresses and tab "1" shows search results.
            ListTemplate tabContentTemplate = i != 1 ? buildSavedTemplate() : buildSearchTemplate();

            TabContents tabContents = new TabContents.Builder(tabContentTemplate).build();
            contentsByKey.put(tabId, tabContents);

            Tab.Builder tabBuilder =
                    new Tab.Builder()
                            .setTitle(getCarContext().getString(TAB_TITLE_IDS[i]))
                            .setIcon(
                                    new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), TAB_ICON_IDS[i])).build())
                            .setContentId(tabId);

            // Contents come from the first tab when nothing is selected yet. Otherwise they come
            // from the tab whose id equals selectedTabId.
            if (TextUtils.isEmpty(selectedTabId) && i == 0) {
                // Case where the first tab is initially selected
                selectedTabId = tabId;
                this.tabTemplateBuilder.setTabContents(tabContents);
            } else if (TextUtils.equals(selectedTabId, tabId)) {
                this.tabTemplateBuilder.setTabContents(tabContents);
            }

            Tab tab = tabBuilder.build();
            tabsById.put(tab.getContentId(), tab);
            this.tabTemplateBuilder.addTab(tab);
        }

        return this.tabTemplateBuilder.setActiveTabContentId(selectedTabId).build();
    }

    @Override
    public void onLocationChanged(Location location) {
        // lookupLocationFast's result is read as an array whose first element is a String[]. The
        // first string of that array becomes the key passed to queryAddresses.
        if (location != null) {
            try {
                String address = ((String[]) geocoder.lookupLocationFast(location.getLatitude(), location.getLongitude())[0])[0];
                queryAddresses(address);
                // removeUpdates runs only after the lookup succeeds, so a JSONException leaves
                // updates on and the next location tries again.
                locationManager.removeUpdates(this);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks country / address / division / subdivision down the tree, one child listener per
     * level. Listeners are never removed; each result is appended to searchResults and the screen
     * is refreshed.
     */
    public void queryAddresses(String address) {
        // Each listener gets onChildAdded for every existing child and again for children added
        // later, so matches added to the database while the screen exists also reach
        // searchResults. A second call attaches a second listener tree, and its results are
        // appended as well.
        databaseRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildChanged(DataSnapshot snapshot, String s) { }

            @Override
            public void onChildAdded(DataSnapshot countrySnapshot, String s) {
                String country = countrySnapshot.getKey();

                // A country with no child named after the address gets no events at the next
                // level, so only countries holding that key contribute results.
                final DatabaseReference countryRef = databaseRef.child(country).child(address);
                countryRef.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildChanged(DataSnapshot snapshot, String s) { }

                    @Override
                    public void onChildAdded(DataSnapshot divisionSnapshot, String s) {

                        // Keys store apostrophes as underscores; the child ref takes the key as
                        // stored.
                        String division = divisionSnapshot.getKey();

                        final DatabaseReference divisionRef = countryRef.child(division);
                        divisionRef.addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildChanged(DataSnapshot snapshot, String s) { }

                            @Override
                            public void onChildAdded(DataSnapshot subdivisionSnapshot, String s) {

                                String subdivision = subdivisionSnapshot.getKey();

                                divisionRef.child(subdivision).addChildEventListener(new ChildEventListener() {
                                    @Override
                                    public void onChildChanged(DataSnapshot snapshot, String s) { }

                                    @Override
                                    public void onChildAdded(DataSnapshot snapshot, String s) {

                                        try {
                                            // A null value or a mapping failure throws inside this
                                            // try, and that record is skipped.
                                            AddressRecord addressRecord = snapshot.getValue(AddressRecord.class);

                                            // "NA" parts become "--null--" before the coordinate
                                            // lookup, and createRow later leaves "--null--" parts
                                            // out of the row text.
                                            if ("NA".equals(addressRecord.getDivision()))
                                                addressRecord.setDivision("--null--");

                                            if ("NA".equals(addressRecord.getSubdivision()))
                                                addressRecord.setSubdivision("--null--");

                                            // Element 1 of the returned list is cast to a double[]
                                            // holding latitude at index 0 and longitude at index
                                            // 1. A failed cast or a short array lands in the catch
                                            // block.
                                            double coordinates[] = (double[]) geocoder.checkLocationByCode(addressRecord.getCountry(), addressRecord.getDivision(), addressRecord.getSubdivision(), addressRecord.getCode()).get(1);

                                            // The PlaceInfo fields hold record parts: name holds
                                            // the country, address the division, phone the
                                            // subdivision, website the code and hours the
                                            // description.
                                            PlaceInfo placeInfo = new PlaceInfo();
                                            placeInfo.name = addressRecord.getCountry();
                                            placeInfo.address = addressRecord.getDivision();
                                            placeInfo.phone = addressRecord.getSubdivision();
                                            placeInfo.website = addressRecord.getCode();
                                            placeInfo.hours = addressRecord.getDescription();
                                            placeInfo.latitude = coordinates[0];
                                            placeInfo.longitude = coordinates[1];

                                            searchResults.add(placeInfo);
                                            // Runs once per record, so the tabs are rebuilt as
                                            // each result arrives.
                                            invalidate();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onChildRemoved(DataSnapshot snapshot) { }

                                    @Override
                                    public void onChildMoved(DataSnapshot snapshot, String s) { }

                                    @Override
                                    public void onCancelled(DatabaseError error) { }
                                });

                            }

                            @Override
                            public void onChildRemoved(DataSnapshot snapshot) { }

                            @Override
                            public void onChildMoved(DataSnapshot snapshot, String s) { }

                            @Override
                            public void onCancelled(DatabaseError error) { }
                        });

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot snapshot) { }

                    @Override
                    public void onChildMoved(DataSnapshot snapshot, String s) { }

                    @Override
                    public void onCancelled(DatabaseError error) { }
                });
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) { }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String s) { }

            @Override
            public void onCancelled(DatabaseError error) { }
        });
    }
}
