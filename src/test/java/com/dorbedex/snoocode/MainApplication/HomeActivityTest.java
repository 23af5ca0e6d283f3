/*
 * Drives HomeActivity as a user would, through typed codes, taps and simulated location fixes, and
 * checks what it shows and which screen it opens or returns to. setUp makes background tasks run
 * inline, grants both location permissions and turns both providers on; tearDown restores the task
 * executor. Each test opens the screen with open(), which also drains the main looper. The tests
 * then call fix, type and clicks, idling the looper after each so that posted work has run before
 * the assertions. Opened addresses are read back from the UseAddressActivity intent through
 * opened() and compared field by field with assertAddress.
 */
package com.dorbedex.snoocode.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.address.AddressRecord;
import app.geocode.GeoLocator;

import com.dorbedex.snoocode.AppState;
import com.dorbedex.snoocode.R;
import com.dorbedex.snoocode.StartRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** The home screen's jobs, driven as a user: typed text, taps and location fixes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartRunner.WindowFocus.class)
public class HomeActivityTest {

    // A point in Osu and its address in the shipped place data.
    static final double OSU_LAT = 5.556, OSU_LON = -0.182;
    static final String OSU_CODE = "734-AYO";
    /**
     * Field order matches assertAddress: country, division, subdivision, code.
     */
    static final String[] OSU = {"Ghana", "Greater Accra Region", "Osu", OSU_CODE};
    static final String GPS = LocationManager.GPS_PROVIDER, NETWORK = LocationManager.NETWORK_PROVIDER;

    /**
     * The cast needs the test application to be AppState; the tests use it for setIntent and
     * loadLocationsFromDatabase.
     */
    final AppState app = (AppState) RuntimeEnvironment.getApplication();
    ShadowLocationManager locations;
    HomeActivity home;

    @Before
    public void setUp() {
        // Background tasks run at once on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both permissions are granted before any screen opens, so location requests are allowed
        // from the first resume.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(GPS, true);
        // Both providers start enabled, so one can be switched off mid-test and a fix can come
        // from either.
        locations.setProviderEnabled(NETWORK, true);
    }

    @After
    public void tearDown() {
        // Puts back the default executor so the inline one does not carry over into later tests.
        ShadowPausedAsyncTask.reset();
    }

    HomeActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the field is kept
        // so the helpers act on the latest screen.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    void idle() {
        // Runs only tasks already due; delayed ones need idleFor, as in the red-code test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix in Osu (each provider passes on a fix at the same place once). */
    void fix(String provider, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(OSU_LAT);
        location.setLongitude(OSU_LON);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the listeners registered for that provider; idling then runs
        // any work they posted.
        locations.simulateLocation(location);
        idle();
    }

    /** Types into the address field, a key at a time, as the focused view. */
    void type(String text) {
        EditText field = home.findViewById(R.id.address_field);
        field.requestFocus();
        // Appending one character at a time fires the field's text watchers once per key, as real
        // typing would.
        for (char key : text.toCharArray()) field.append(String.valueOf(key));
        idle();
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The address the screen opened UseAddressActivity with. */
    AddressRecord opened() {
        // getNextStartedActivity removes the intent it returns and gives null when none is queued,
        // so each call checks one new start.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(UseAddressActivity.class.getName(), started.getComponent().getClassName());
        return (AddressRecord) started.getSerializableExtra("addressSent");
    }

    void assertAddress(String[] expected, AddressRecord address) {
        assertEquals(expected[0], address.getCountry());
        assertEquals(expected[1], address.getDivision());
        assertEquals(expected[2], address.getSubdivision());
        assertEquals(expected[3], address.getCode());
    }

    @Test
    public void locateMeFollowsTheAccuracyAndOpensTheExactAddress() {
        open(new Intent(app, HomeActivity.class));
        fix(GPS, 500);
        assertEquals("Ghana, ", text(R.id.area)); // the first fix fills the labels
        assertEquals("", text(R.id.address_field));

        home.findViewById(R.id.double_delta).performClick();
        fix(GPS, 55);
        // At 55 m accuracy the code fills in but nothing opens yet; the label reports 53% with the
        // district text.
        assertEquals("53% " + home.getString(R.string.district), text(R.id.progress_percentage));
        assertEquals(OSU_CODE, text(R.id.address_field));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // The 5 m fix, from the other provider, opens the address, and locating stops.
        fix(NETWORK, 5);
        AddressRecord address = opened();
        assertAddress(OSU, address);
        // The latitude travels as a string and must parse back to the fix's value.
        assertEquals(OSU_LAT, Double.parseDouble(address.getLatitude()), 1e-9);
        assertEquals(home.getString(R.string.not_locating), text(R.id.status_message));
    }

    @Test
    public void aTypedCodeOpensItsAddressOrGoesBackToTheCaller() {
        open(new Intent(app, HomeActivity.class));
        fix(GPS, 500);
        // Lower-case input is normalised to the dashed upper-case code before it opens.
        type("734ayo");
        assertEquals(OSU_CODE, text(R.id.address_field));
        assertAddress(OSU, opened());

        // With intent_protocol "1", the screen hands the address back as its result and finishes
        // instead of opening UseAddressActivity.
        open(new Intent(app, HomeActivity.class).putExtra("intent_protocol", "1"));
        fix(GPS, 500);
        type("734AYO");
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        AddressRecord returned = (AddressRecord) shadowOf(home).getResultIntent().getSerializableExtra("addressSent");
        // The returned code keeps the typed form, without the dash the field showed in the first
        // case.
        assertAddress(new String[]{"Ghana", "Greater Accra Region", "Osu", "734AYO"}, returned);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aLegacyGhanaCodeAsksToConfirmTheLookedUpAddress() {
        // No fix is given; the legacy code is looked up without one.
        open(new Intent(app, HomeActivity.class));
        type("CZK7P4"); // The Republic Bar & Grill, Osu, in the old Ghana code book
        assertEquals("CZK-7P4", text(R.id.address_field));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("CZK-7P4\nGhana", ((TextView) dialog.findViewById(R.id.addresss_appendage)).getText().toString());
        String[] found = ((TextView) dialog.findViewById(R.id.detailed_address)).getText().toString().split("\n");
        // The detailed lines run code, subdivision, division, country.
        assertEquals("736-4TD|Osu|Greater Accra Region|Ghana", String.join("|", found));

        // Clicking devSetting takes the looked-up address: the dialog closes, its first line fills
        // the field, and that address opens.
        dialog.findViewById(R.id.devSetting).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(found[0], text(R.id.address_field));
        assertAddress(new String[]{"Ghana", "Greater Accra Region", "Osu", "736-4TD"}, opened());
    }

    @Test
    public void aCodeThatDoesNotDecodeTurnsRedThenOffersSuggestions() {
        open(new Intent(app, HomeActivity.class));
        fix(GPS, 500);
        type("734EYO");
        EditText field = home.findViewById(R.id.address_field);
        assertEquals(home.getColor(R.color.not_found_red), field.getCurrentTextColor());
        View panel = home.findViewById(R.id.recent_panel);
        // The suggestion panel is still hidden 2.9 s after typing and is showing 0.1 s later, so
        // it appears after more than 2.9 s and by 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.GONE, panel.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The field stays disabled while suggestions are shown and is enabled again once one is
        // picked.
        assertFalse(field.isEnabled());
        ListView list = home.findViewById(R.id.recent_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(field.isEnabled());
        assertEquals(OSU_CODE, field.getText().toString());
        assertAddress(OSU, opened());
    }

    @Test
    public void pickingAPlaceFromTheListChecksTheCodeThere() {
        new GeoLocator(app).initialize(null);
        // Loads the geocode data and the app's place list before opening, so the place search
        // below has entries to match.
        app.loadLocationsFromDatabase();
        open(new Intent(app, HomeActivity.class));
        type("734AYO"); // no place chosen yet: not found
        assertEquals(home.getColor(R.color.not_found_red), ((EditText) home.findViewById(R.id.address_field)).getCurrentTextColor());

        home.findViewById(R.id.hamburgerBtn).performClick();
        View panel = home.findViewById(R.id.suggestions_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) home.findViewById(R.id.search_field)).setText("osu");
        ListView list = home.findViewById(R.id.search_result_list);
        // Results arrive asynchronously, so this polls up to 500 times with 10 ms sleeps, about 5
        // s, idling the main looper between tries.
        for (int wait = 0; wait < 500 && list.getAdapter().getCount() != 1; wait++) {
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        // After the pick, countryName shows the division and region shows the subdivision, and the
        // code typed earlier now resolves and opens.
        assertEquals("Greater Accra Region", text(R.id.countryName));
        assertEquals("Osu", text(R.id.region));
        assertAddress(OSU, opened());
    }

    @Test
    public void clearAndTheAddressBook() {
        open(new Intent(app, HomeActivity.class));
        type("KUMASI");
        assertTrue(home.findViewById(R.id.manual_layout).performLongClick()); // consumed: the plain tap does not follow
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(AddressBookActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("3", search.getStringExtra("intent_protocol"));
        assertEquals("KUMASI", search.getStringExtra("SEARCH"));

        // Clearing empties the field, restores the black text colour and hides the close button,
        // after which a long press starts nothing.
        home.findViewById(R.id.close_button).performClick();
        EditText field = home.findViewById(R.id.address_field);
        assertEquals("", field.getText().toString());
        assertEquals(home.getColor(R.color.text_black), field.getCurrentTextColor());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.close_button).getVisibility());
        assertFalse(home.findViewById(R.id.manual_layout).performLongClick()); // nothing to search for
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.manual_layout).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(AddressBookActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("0", browse.getStringExtra("intent_protocol"));
    }

    @Test
    public void aSentOrSharedAddressShowsAndOpens() {
        AddressRecord sent = new AddressRecord("Ghana", "Greater Accra Region", "Osu", OSU_CODE);
        sent.setDescription("Home");
        // A sent address is shown and opened with its description intact, with or without a
        // protocol value.
        open(new Intent(app, HomeActivity.class).putExtra("intent_protocol", "0").putExtra("addressSent", sent));
        assertEquals("Osu", text(R.id.region));
        assertEquals(OSU_CODE, text(R.id.address_field));
        assertEquals("Home", opened().getDescription());
        open(new Intent(app, HomeActivity.class).putExtra("addressSent", sent)); // no protocol: shown all the same
        assertEquals("Home", opened().getDescription());

        // The link's code parameter holds country, division, subdivision, code and description
        // separated by tildes; it reaches the screen through the application, not through the
        // screen's own intent.
        app.setIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://website.example/?code=Ghana~Greater%20Accra%20Region~Osu~734AYO~Office")));
        open(new Intent(app, HomeActivity.class));
        assertEquals("Greater Accra Region", text(R.id.countryName));
        // The undashed code in the link is shown in dashed form.
        assertEquals(OSU_CODE, text(R.id.address_field));
        AddressRecord shared = opened();
        assertEquals("Office", shared.getDescription());
        assertEquals("Osu", shared.getSubdivision());
    }

    @Test
    public void anEmptyNewIntentOrPermissionAnswerLeavesTheScreenWorkingAndLeavingEndsUpdates() {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        home = screen.get();
        // Empty permission and result arrays, as after an interrupted request, must not break the
        // screen.
        home.onRequestPermissionsResult(50, new String[0], new int[0]); // an interrupted request
        // A new intent with a protocol but no address, delivered between pause and resume, must
        // leave typing and opening working.
        screen.pause().newIntent(new Intent(app, HomeActivity.class).putExtra("intent_protocol", "0")).resume();
        fix(GPS, 500);
        type("734AYO");
        assertAddress(OSU, opened());
        screen.pause().stop().destroy();
        // Destroying the screen must remove every location listener it registered.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void providerOffShowsItsDialogWhichOpensLocationSettings() {
        open(new Intent(app, HomeActivity.class));
        // Turning GPS off while the screen is up shows the deactivated status and its dialog.
        locations.setProviderEnabled(GPS, false);
        idle();
        assertEquals(home.getString(R.string.locator_deactivated_msg), text(R.id.status_message));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.okay).performClick();
        assertFalse(dialog.isShowing());
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(2018, started.requestCode);
    }
}
