/*
 * Drives the address screens through Robolectric as a user would, using the address found at one
 * point in Osu as the shared fixture. Each test opens an activity with an Intent carrying an
 * addressSent record, then clicks views or dialog buttons. It then follows the next started
 * activity or the latest dialog. The helpers idle the main looper after each action, so posted
 * work finishes before the next check. Saved addresses are read through a fresh
 * AddressBookDatabase each time. StartRunner supplies menu choice, long press, file picking and
 * the current dialog.
 */
package com.dorbedex.snoocode.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.address.AddressBookDatabase;
import app.address.AddressRecord;
import app.address.PlaceAdapter;
import app.geocode.GeoLocator;

import com.dorbedex.snoocode.AppState;
import com.dorbedex.snoocode.R;
import com.dorbedex.snoocode.StartRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimerTask;

/** The address screens driven as a user drives them: use, save, share, ride, compass and the address book. */
@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest {

    /**
     * A point in Osu; the fixture address and most of the expected coordinates come from it.
     */
    static final double LATITUDE = 5.556, LONGITUDE = -0.182;

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt before every test from the lookup at LATITUDE and LONGITUDE.
     */
    AddressRecord place;

    @Before
    public void setUp() throws Exception {
        // The first element of the lookup result is a row of country, division, subdivision and
        // code. formatCode gives the code in the form the screens show and the asserts compare.
        String[] found = (String[]) new GeoLocator(app).lookupLocationFast(LATITUDE, LONGITUDE)[0];
        place = new AddressRecord(found[0], found[1], found[2], GeoLocator.formatCode(found[3]));
        // Fine location is granted by default, and the permission tests deny it again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void useShowsTheAddressAndOpensMapRouteAndCompass() {
        // The record sent has no description, so the description shown must come from the matching
        // address book entry.
        book().insertAddress(saved(place, "Makola Market", 0));
        UseAddressActivity use = open(UseAddressActivity.class, place);
        assertEquals(place.getCode(), text(use, R.id.address_code));
        assertEquals("Makola Market", text(use, R.id.address_description));

        // The use and route buttons each open a geo: URI, and both must point at the same latitude
        // near the fixture point.
        click(use, R.id.use_layout);
        double[] map = geoPoint(next());
        click(use, R.id.route_layout);
        assertEquals(map[0], geoPoint(next())[0], 0);
        assertEquals(LATITUDE, map[0], 0.01);
        assertEquals(LONGITUDE, map[1], 0.01);

        // The long press must report itself handled, so no map opens under the compass offer
        // dialog.
        assertTrue(use.findViewById(R.id.route_layout).performLongClick()); // consumed: no map over the offer
        click(dialog(), R.id.yes_waydar);
        Intent compass = next();
        assertEquals(WayDarActivity.class.getName(), compass.getComponent().getClassName());
        assertEquals(map[0], Double.parseDouble(compass.getStringExtra("latitude")), 0);
        assertEquals("Makola Market", compass.getStringExtra("description"));
    }

    @Test
    public void savingANewAddressStoresItAndOpensTheBook() {
        // Save on the use screen opens SavingActivity, which is taken here as the next started
        // activity.
        click(open(UseAddressActivity.class, place), R.id.save_layout);
        SavingActivity save = open(next());
        type(save, R.id.nameInput, "Grandma House");
        // The phone is typed without a country prefix, and the saved record holds it with +233 in
        // front.
        type(save, R.id.line2, "201234567");
        ((Spinner) save.findViewById(R.id.selectState)).setSelection(11);
        // The alertTypeSec choice gives the saved record clearance level 1.
        click(save, R.id.alertTypeSec);
        click(save, R.id.saveButton);

        List<AddressRecord> all = book().getAllAddresses();
        assertEquals(1, all.size());
        assertEquals("Grandma House", all.get(0).getDescription());
        assertEquals("Residence", all.get(0).getCategory());
        assertEquals("+233201234567", all.get(0).getPhone());
        assertEquals(1, all.get(0).getClearanceLevel());
        // After saving, the book opens with protocol 0 and the save screen finishes.
        assertBookOpened(next());
        assertTrue(save.isFinishing());
    }

    @Test
    public void savingAnAddressAlreadySavedWarnsAndEditingUpdatesIt() {
        book().insertAddress(saved(place, "Makola Market", 0));
        click(open(UseAddressActivity.class, place), R.id.save_layout);
        // A place already in the book shows a warning dialog whose message is the exists string
        // followed by a period.
        assertEquals(app.getString(R.string.exists) + ".", text(dialog(), R.id.warning_message));

        // The dialog's edit button reopens SavingActivity with edit set to yes.
        click(dialog(), R.id.edit_dialog);
        Intent edit = next();
        assertEquals("yes", edit.getStringExtra("edit"));
        SavingActivity save = open(edit);
        type(save, R.id.line2, "241234567");
        click(save, R.id.saveButton);
        // Saving an edit asks for confirmation in a dialog titled with the description. Accepting
        // it replaces the phone without adding a second row.
        assertEquals("Makola Market", text(dialog(), R.id.adTitle));
        click(dialog(), R.id.adAcceptButton);

        List<AddressRecord> all = book().getAllAddresses();
        assertEquals(1, all.size());
        assertEquals("+233241234567", all.get(0).getPhone());
        assertBookOpened(next());
    }

    @Test
    public void editingShowsTheSavedCategory() {
        AddressRecord saved = saved(place, "Makola Market", 0);
        saved.setCategory("Market");
        // Opened directly in edit mode, the spinner must select the record's own category.
        SavingActivity save = open(new Intent(app, SavingActivity.class).putExtra("addressSent", saved).putExtra("edit", "yes"));
        assertEquals("Market", ((Spinner) save.findViewById(R.id.selectState)).getSelectedItem());
    }

    @Test
    public void namesOfTwoLettersOrFewerShowTheirDialogs() {
        SavingActivity save = open(SavingActivity.class, place);
        // Two letters is too short on both the save and the share screen. Each screen shows its
        // own dialog, and neither saves nor starts an activity.
        type(save, R.id.nameInput, "Al");
        click(save, R.id.saveButton);
        assertNotNull(dialog().findViewById(R.id.nameOkayButton));
        assertTrue(book().getAllAddresses().isEmpty());

        SharingActivity share = open(SharingActivity.class, place);
        type(share, R.id.description, "ab");
        click(share, R.id.shareButton);
        assertNotNull(dialog().findViewById(R.id.okBtn));
        // A null from next means no activity was started, so nothing was shared.
        assertNull(next());
    }

    @Test
    public void shareLooksUpAMissingDescriptionAndSharesEachNewAddressAtItsOwnPlace() {
        book().insertAddress(saved(place, "Bar & Grill", 0));
        ActivityController<SharingActivity> share = Robolectric.buildActivity(SharingActivity.class,
                new Intent(app, SharingActivity.class).putExtra("addressSent", saved(place, null, 0))).setup();
        assertEquals("Bar & Grill", text(share.get(), R.id.description));

        AddressRecord other = saved(place, null, 0);
        other.setLatitude(LATITUDE);
        other.setLongitude(LONGITUDE);
        // A new intent while the screen is open reloads it with the other record, and the link
        // built from it carries that record's own latitude.
        share.pause().newIntent(new Intent(app, SharingActivity.class).putExtra("addressSent", other)).resume();
        assertEquals("Bar & Grill", text(share.get(), R.id.description));
        click(share.get(), R.id.shareButton);
        // The link is the shared text up to its first whitespace.
        Uri link = Uri.parse(next().getStringExtra(Intent.EXTRA_TEXT).split("\\s")[0]);
        assertEquals(Double.toString(LATITUDE), link.getQueryParameter("latitude"));
        assertEquals("Bar & Grill", link.getQueryParameter("description"));
    }

    @Test
    @Config(shadows = StartRunner.WindowFocus.class) // the home screen opens the shared link
    public void shareSendsTheLinkOnlineAndThePlainTextOffline() {
        SharingActivity share = open(SharingActivity.class, place);
        type(share, R.id.description, "Makola Market");
        click(share, R.id.shareButton);
        Intent online = next();
        assertEquals(Intent.ACTION_SEND, online.getAction());
        String text = online.getStringExtra(Intent.EXTRA_TEXT);
        // Online, the text starts with the link and also holds the sentence with the description
        // and the code.
        assertTrue(text, text.startsWith("https://website.example/map?"));
        assertTrue(text, text.contains("The Place code for Makola Market is \n\n" + place.getCode() + "\n"));

        // With every network cleared the screen treats itself as offline. The text then starts
        // with that sentence and includes the no-link notice.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        click(share, R.id.shareButton);
        text = next().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("The Place code for Makola Market is \n\n" + place.getCode() + "\n"));
        assertTrue(text, text.contains(app.getString(R.string.share_no_link)));

        // The link, cut at the first space as a chat app would, opens the same address.
        String link = online.getStringExtra(Intent.EXTRA_TEXT).split("\\s")[0];
        ((AppState) app).setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // HomeActivity reads the deep link from the application's intent and starts the next
        // screen with the decoded record in addressSent.
        open(new Intent(app, HomeActivity.class));
        AddressRecord opened = (AddressRecord) next().getSerializableExtra("addressSent");
        assertEquals(place.getDivision(), opened.getDivision());
        assertEquals(place.getCode(), opened.getCode());
        assertEquals("Makola Market", opened.getDescription());
    }

    @Test
    public void rideEstimatesTheFareFromHereAndOpensUberFromABookPickUp() throws Exception {
        AddressRecord destination = saved(place, "Makola Market", 0);
        destination.setLatitude(LATITUDE);
        destination.setLongitude(LONGITUDE);
        // The destination carries explicit coordinates, which become the drop-off point.
        UseAddressActivity use = open(UseAddressActivity.class, destination);

        click(use, R.id.rides_layout);
        // From location uses the current fix. The protocol list then offers two options, and the
        // first shows a fare estimate.
        click(dialog(), R.id.from_location);
        ListView options = dialog().findViewById(R.id.protocol_list);
        assertEquals(2, options.getCount());
        pick(options, 0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fix is 0.03 degrees of latitude north of the destination, about 3.34 km, which is
        // the distance the fare line reports.
        here.setLatitude(LATITUDE + 0.03);
        here.setLongitude(LONGITUDE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        String fare = text(dialog(), R.id.fare_estimate);
        assertTrue(fare, fare.startsWith("Estimated fare:GH₵7.00\n3.34Km at GH₵1.8 per Km"));

        click(use, R.id.rides_layout);
        click(dialog(), R.id.from_home);
        // From home starts HomeActivity for a result with request code 1000 and intent_protocol 1.
        ShadowActivity.IntentForResult home = shadowOf(use).getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), home.intent.getComponent().getClassName());
        assertEquals(1000, home.requestCode);
        assertEquals("1", home.intent.getStringExtra("intent_protocol"));

        String[] achimota = (String[]) new GeoLocator(app).lookupLocationFast(5.617, -0.231)[0];
        // The pickup point comes from this book entry near Achimota.
        book().insertAddress(new AddressRecord(achimota[0], achimota[1], achimota[2], achimota[3], "Achimota Mall", 0));
        click(use, R.id.rides_layout);
        click(dialog(), R.id.from_address);
        ShadowActivity.IntentForResult pickUp = shadowOf(use).getNextStartedActivityForResult();
        assertEquals(1000, pickUp.requestCode);
        AddressBookActivity book = open(pickUp.intent);
        pick((ListView) book.findViewById(R.id.address_list), 0);
        // The book screen's result code and intent are delivered to the use screen's pending
        // request, then the idle lets the protocol dialog appear.
        shadowOf(use).receiveResult(pickUp.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        idle();
        // Position 1 of the protocol list opens the ride link: pickup at the picked book entry,
        // drop-off at the destination.
        pick((ListView) dialog().findViewById(R.id.protocol_list), 1);
        Uri uber = next().getData();
        assertEquals("m.uber.com", uber.getHost());
        assertEquals(5.617, Double.parseDouble(parameter(uber, "pickup[latitude]")), 0.001);
        assertEquals(-0.231, Double.parseDouble(parameter(uber, "pickup[longitude]")), 0.001);
        // parameter returns raw query text, so the nickname is decoded before comparing, while the
        // coordinates are compared as written.
        assertEquals("Makola Market", Uri.decode(parameter(uber, "dropoff[nickname]")));
        assertEquals(Double.toString(LATITUDE), parameter(uber, "dropoff[latitude]"));
        assertEquals(Double.toString(LONGITUDE), parameter(uber, "dropoff[longitude]"));
    }

    @Test
    public void fareEstimateWithoutLocationPermissionAsksForItAndClosesItsDialogs() {
        // With fine location denied, the fare option requests it with code 50, and no dialog may
        // remain open.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UseAddressActivity use = open(UseAddressActivity.class, place);
        click(use, R.id.rides_layout);
        click(dialog(), R.id.from_location);
        pick((ListView) dialog().findViewById(R.id.protocol_list), 0);
        assertEquals(50, shadowOf(use).getLastRequestedPermission().requestCode);
        assertNull(StartRunner.dialog());
    }

    @Test
    public void compassGivesDistanceAndDirectionAndTurnsTheDialWithTheSensor() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is registered so the compass screen has one to listen to.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        WayDarActivity compass = Robolectric.buildActivity(WayDarActivity.class, new Intent(app, WayDarActivity.class)
                .putExtra("latitude", Double.toString(LATITUDE)).putExtra("longitude", Double.toString(LONGITUDE))
                .putExtra("countrySent", place.getCountry()).putExtra("divisionSent", place.getDivision())
                .putExtra("subdivisionSent", place.getSubdivision()).putExtra("codeSent", place.getCode())
                .putExtra("description", "Makola Market")).setup().get();
        assertEquals(place.getCode(), text(compass, R.id.code));

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // The fix is 0.01 degrees south of the target, so the target reads 1.11 km to the North.
        here.setLatitude(LATITUDE - 0.01);
        here.setLongitude(LONGITUDE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        assertEquals("Makola Market is\n1.11 km, North (N)\nof your current position.", text(compass, R.id.distance_text));

        View dial = compass.findViewById(R.id.dimage);
        assertEquals(View.VISIBLE, dial.getVisibility());
        // The dial shows and the direction view stays hidden. An orientation reading of 90 then
        // starts animations on both the dial and the compass view.
        assertEquals(View.INVISIBLE, compass.findViewById(R.id.direction).getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{90, 0, 0}).build());
        assertNotNull(dial.getAnimation());
        assertNotNull(compass.findViewById(R.id.compass).getAnimation());
    }

    @Test
    public void compassStartsOnceLocationIsGrantedAndStopsWhenItCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<WayDarActivity> controller = Robolectric.buildActivity(WayDarActivity.class, new Intent(app, WayDarActivity.class)
                .putExtra("latitude", Double.toString(LATITUDE)).putExtra("longitude", Double.toString(LONGITUDE))
                .putExtra("description", "Makola Market")).setup();
        WayDarActivity compass = controller.get();
        // Denied at start, the compass asks with request code 50, and the grant in the callback
        // registers the activity itself as a location listener.
        assertEquals(50, shadowOf(compass).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        compass.onRequestPermissionsResult(50, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(compass));

        // refreshTimer is set some time after the grant, so the test polls up to 500 times, 10 ms
        // apart.
        for (int wait = 0; wait < 500 && compass.refreshTimer == null; wait++) sleep();
        // Closing the activity must unregister it and cancel the timer. Scheduling on a cancelled
        // java.util.Timer throws IllegalStateException, which is what the catch expects.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        try {
            compass.refreshTimer.schedule(new TimerTask() { public void run() { } }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void addressBookBrowsesPicksAndSearches() {
        book().insertAddress(saved(place, "Grandma House", 0));
        book().insertAddress(saved(place, "Makola Market", 0));

        // Protocol 0 opens the tapped row in HomeActivity; row 1 here is Makola Market.
        pick((ListView) open(book("0")).findViewById(R.id.address_list), 1);
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("0", home.getStringExtra("intent_protocol"));
        assertEquals("Makola Market", ((AddressRecord) home.getSerializableExtra("addressSent")).getDescription());

        // Protocol 1 returns the tapped row as RESULT_OK and finishes.
        AddressBookActivity pick = open(book("1"));
        pick((ListView) pick.findViewById(R.id.address_list), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("Grandma House", ((AddressRecord) shadowOf(pick).getResultIntent().getSerializableExtra("addressSent")).getDescription());
        assertTrue(pick.isFinishing());

        // Protocol 3 with SEARCH filters the list, and the result arrives later, so the count is
        // polled with sleeps and idles until one row remains.
        ListView found = open(book("3").putExtra("SEARCH", "makola")).findViewById(R.id.address_list);
        for (int wait = 0; wait < 500 && found.getCount() != 1; wait++) {
            sleep();
            idle();
        }
        assertEquals(1, found.getCount());
        assertEquals("Makola Market", ((AddressRecord) found.getItemAtPosition(0)).getDescription());

        // A row selected, then another search: no row stays selected.
        PlaceAdapter rows = (PlaceAdapter) found.getAdapter();
        // Filtering again, even with an empty string, must clear the selection made by the long
        // press.
        longPress(found, 0);
        rows.getFilter().filter("");
        idle();
        assertEquals(0, rows.getSelectedPositions().size());
    }

    @Test
    public void addressBookDeletesTheRowsSelectedByLongPress() {
        for (String name : new String[]{"Grandma House", "Makola Market", "Office"})
            book().insertAddress(saved(place, name, 0));
        AddressBookActivity screen = open(book("0"));
        ListView list = screen.findViewById(R.id.address_list);
        longPress(list, 0);
        pick(list, 2); // with a row selected, a tap selects instead of opening
        assertNull(next());
        longPress(list, 1);
        longPress(list, 1); // a second long press deselects
        // The deselected row must be back to a white background.
        assertEquals(app.getColor(R.color.white), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        // Delete removes the selected rows, 0 and 2, from the list and from the database, leaving
        // Makola Market.
        menu(screen, R.string.delete_addresses);
        assertEquals(1, list.getCount());
        assertEquals("Makola Market", ((AddressRecord) list.getItemAtPosition(0)).getDescription());
        assertEquals(1, book().getAllAddresses().size());
    }

    @Test
    public void addressBookBacksUpAndRestores() throws Exception {
        // Each point is looked up and saved with its subdivision name plus office as the
        // description.
        double[][] points = {{LATITUDE, LONGITUDE}, {5.617, -0.231}, {5.67, -0.017}};
        for (double[] point : points) {
            String[] found = (String[]) new GeoLocator(app).lookupLocationFast(point[0], point[1])[0];
            book().insertAddress(new AddressRecord(found[0], found[1], found[2], found[3], found[2] + " office", 0));
        }
        AddressBookActivity screen = open(book("0"));
        // Back up writes the CSV under the public Documents folder that the restore step picks
        // afterwards.
        menu(screen, R.string.back_up);
        assertEquals(app.getString(R.string.backup_done), message());
        ListView list = screen.findViewById(R.id.address_list);
        // Row 1 is deleted, so the restore has one address to bring back.
        longPress(list, 1);
        menu(screen, R.string.delete_addresses);

        restore(screen, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "snoocode/snoocode_address_book_backup.csv"));
        // The done message is formatted with the numbers 1 and 2, and the list must be back to
        // three rows.
        assertEquals(app.getString(R.string.restore_done, 1, 2), message());
        assertEquals(3, list.getCount());

        File notes = File.createTempFile("notes", ".csv");
        // A CSV that is not a backup must make the restore fail and leave the book at three
        // addresses.
        Files.write(notes.toPath(), "bread,milk\n".getBytes("UTF-8"));
        restore(screen, notes);
        assertEquals(app.getString(R.string.restore_failed), message());
        assertEquals(3, book().getAllAddresses().size());
    }

    /** Chooses the menu entry with this title. */
    static void menu(Activity screen, int title) {
        // StartRunner finds the entry by its title text, so the title is first resolved from
        // resources.
        StartRunner.menu(screen, screen.getString(title));
        idle();
    }

    /** Restore from the menu, with this file picked in the document picker. */
    static void restore(Activity screen, File file) {
        menu(screen, R.string.restore);
        // Restore must open an ACTION_OPEN_DOCUMENT picker, which StartRunner answers with the
        // given file.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, StartRunner.pickFile(screen, file).getAction());
        idle();
    }

    static void longPress(ListView list, int row) {
        StartRunner.longPress(list, row);
        idle();
    }

    static String message() {
        // The message of the most recent alert dialog, whichever screen showed it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    AddressBookDatabase book() {
        // A new database object on each call, so each read sees what the screens wrote.
        return new AddressBookDatabase(app);
    }

    Intent book(String protocol) {
        return new Intent(app, AddressBookActivity.class).putExtra("intent_protocol", protocol);
    }

    static AddressRecord saved(AddressRecord address, String description, int clearance) {
        // Copies the four place fields and adds the given description and clearance level.
        return new AddressRecord(address.getCountry(), address.getDivision(), address.getSubdivision(), address.getCode(), description, clearance);
    }

    <T extends Activity> T open(Class<T> type, AddressRecord address) {
        return open(new Intent(app, type).putExtra("addressSent", address));
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) {
        try {
            // The activity class is taken from the intent's component, so the intent must name its
            // class explicitly.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume, and the idle then lets
            // posted work finish before the test inspects it.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    Intent next() {
        // Takes the next started activity off the application's queue, or null when none is left,
        // so each call consumes one start.
        return shadowOf(app).getNextStartedActivity();
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, so a dismissed one fails here.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static void pick(ListView list, int row) {
        // Builds the row's view from the adapter and passes it with the row as both position and
        // id, as a tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static double[] geoPoint(Intent view) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String uri = view.getData().toString();
        assertTrue(uri, uri.startsWith("geo:"));
        // Takes the text between geo: and the query. The next line requires the query to repeat
        // the same point as q=.
        String[] point = uri.substring(4, uri.indexOf('?')).split(",");
        assertEquals(uri, "geo:" + point[0] + "," + point[1] + "?q=" + point[0] + "," + point[1]);
        return new double[]{Double.parseDouble(point[0]), Double.parseDouble(point[1])};
    }

    static String parameter(Uri uri, String name) {
        // Works on the encoded query, so bracketed names match as written; returns null when the
        // name is absent.
        for (String pair : uri.getEncodedQuery().split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    static void assertBookOpened(Intent intent) {
        assertEquals(AddressBookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("intent_protocol"));
    }

    static void idle() {
        // Runs every task queued on the main looper, including ones posted by the last action.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
