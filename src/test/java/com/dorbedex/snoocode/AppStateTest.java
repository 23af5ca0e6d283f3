/*
 * Drives the AppState application through three paths. It builds the place-name search lists from
 * the geodata tables, turns deep-link intents into AddressRecord objects handed to the registered
 * listener, and re-geocodes stored addresses only when the connection flag is set. The tables must
 * be built by GeoLocator.initialize before the lists are loaded. The lists are static fields, so
 * the test reads them directly after loading.
 */
package com.dorbedex.snoocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.address.AddressRecord;
import app.address.SearchResult;
import app.geocode.GeoLocator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    /**
     * The cast holds because the test application is the app's own AppState.
     */
    AppState app = (AppState) RuntimeEnvironment.getApplication();

    @Test
    public void loadsTheSearchListsBuiltFromTheGeoData() {
        // The tables are built before loading, because the search lists are read from them.
        new GeoLocator(app).initialize(null);
        app.loadLocationsFromDatabase();
        List<String> all = new ArrayList<>();
        for (Object o : AppState.allLocationList) {
            SearchResult r = (SearchResult) o;
            // The three fields are joined in the order city, region, country; for the Osu entry
            // that gives Ghana, Greater Accra Region, Osu.
            all.add(r.city + "/" + r.region + "/" + r.country);
        }
        assertTrue(all.contains("Ghana/Greater Accra Region/Osu"));
        boolean kumasi = false;
        // Every entry of kLocationList must have some field starting with K, and one entry's
        // country field must be Kumasi.
        for (Object o : AppState.kLocationList) {
            SearchResult r = (SearchResult) o;
            assertTrue(r.city.startsWith("K") || r.region.startsWith("K") || r.country.startsWith("K"));
            kumasi |= r.country.equals("Kumasi");
        }
        assertTrue(kumasi);
    }

    @Test
    public void deepLinksOfBothFormsReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AddressRecord> received = new ArrayList<>();
        app.setAddressListener(received::add);
        // Only the first two links decode: the map form with named parameters, and the query form
        // whose code joins country, code and description with '~'. The last entry becomes a MAIN
        // intent with no data, so it adds nothing either.
        String[] links = {
                "https://website.example/map?version=1.0&country=Ghana&division=Ashanti+Region&subdivision=--null--"
                        + "&code=49WT-U2R&description=Home&latitude=6.2&longitude=-1.67",
                "https://website.example/query?code=Ghana~2KLW-TU2R~Shop",
                "https://website.example/query?code=Ghana~2KLW-TU2R", // too few parts: no address
                null};
        for (String link : links) {
            app.setIntent(link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            app.resolveDeepLink(activity);
            // Idling after each link lets work posted to the main thread reach the listener before
            // the next intent replaces the current one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, received.size());
        AddressRecord first = received.get(0);
        assertEquals("Ashanti Region 49WT-U2R Home 6.2 -1.67", first.getDivision() + " " + first.getCode() + " "
                + first.getDescription() + " " + first.getLatitude() + " " + first.getLongitude());
        AddressRecord second = received.get(1);
        // The query form carries no division or subdivision, so both come back as the '--null--'
        // marker.
        assertEquals("Ghana --null-- --null-- 2KLW-TU2R Shop", second.getCountry() + " " + second.getDivision() + " "
                + second.getSubdivision() + " " + second.getCode() + " " + second.getDescription());
    }

    @Test
    public void regeocodesStoredAddressesOnlyWhenOnline() {
        // A country-level address, with no division or subdivision, that the re-geocoding can
        // later refine.
        app.locationDatabase.insertAddress(new AddressRecord("Ghana", "--null--", "--null--", "2KLW-TU2R", "Farm", 0));
        app.hasConnectedToInternet = false;
        // With the flag false the stored code must stay exactly as inserted.
        app.geocodeStoredAddresses();
        assertEquals("2KLW-TU2R", ((AddressRecord) app.locationDatabase.getAllAddresses().get(0)).getCode());

        app.hasConnectedToInternet = true;
        app.geocodeStoredAddresses();
        AddressRecord stored = (AddressRecord) app.locationDatabase.getAllAddresses().get(0);
        // Once online, the same row is rewritten with a division and a division-level code, and
        // its extras start with '1'.
        assertEquals("Ashanti Region 49WT-U2R 1", stored.getDivision() + " " + stored.getCode() + " " + stored.getExtras().charAt(0));
    }
}
