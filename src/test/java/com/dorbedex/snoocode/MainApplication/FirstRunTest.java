/*
 * Walks the app's first-run path and later starts from the launcher with StartRunner's launch,
 * tap, settle and dialog helpers, then reads the results from the usage preferences, the address
 * book and the geocode data. A first start shows the agreement; agreeing fills the address book
 * and brings up a country list; picking a country opens the help pages, and finishing them reaches
 * home. The agree and firstRun helpers replay those steps in order, so the later-start tests begin
 * from a finished first run. Robolectric gives each test a fresh application, so every test starts
 * as a new user.
 */
package com.dorbedex.snoocode.MainApplication;

import static com.dorbedex.snoocode.StartRunner.dialog;
import static com.dorbedex.snoocode.StartRunner.launch;
import static com.dorbedex.snoocode.StartRunner.settle;
import static com.dorbedex.snoocode.StartRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.TextView;

import app.address.AddressBookDatabase;
import app.address.AddressRecord;
import app.geocode.GeoLocator;

import com.dorbedex.snoocode.Help.HelpScreenActivity;
import com.dorbedex.snoocode.R;
import com.dorbedex.snoocode.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The first-run path and later starts, driven from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the file name and keys must match the ones the app writes, or the
     * reads below return null.
     */
    final SharedPreferences usage = app.getSharedPreferences("snoocode_app_usage_info", 0);

    @Test
    public void firstStartShowsTheAgreement() {
        launch();
        assertTrue(settle() instanceof EulaActivity);
        assertEquals("new_user", usage.getString("user_status", null));
    }

    @Test
    public void agreeingFillsTheAddressBookThenAsksForTheCountry() {
        agree();
        assertNotNull(dialog().findViewById(R.id.string_list_view));
        assertTrue(new GeoLocator(app).isDataCurrent());
        // progress joins the two labels with a space, so a message of "Setting address book 2/2"
        // and a percent of "100%" give this string.
        assertEquals("Setting address book 2/2 100%", progress(R.id.progress_message, R.id.progress_percent));
        AddressBookDatabase book = new AddressBookDatabase(app);
        assertEquals(2, book.getMigrationStatus());
        List<AddressRecord> addresses = book.getAllAddresses();
        List<String> places = new ArrayList<>();
        for (AddressRecord address : addresses)
            places.add(address.getCountry() + "/" + address.getDivision() + "/" + address.getCode() + "/" + address.getDescription());
        // The order is the book's listing order, and each description is compared exactly,
        // trailing space included.
        assertEquals(Arrays.asList("Tanzania/Kilimanjaro Region/D5VE-I7H/Mount Kilimanjaro ", "Egypt/Giza Governorate/ISBE-ZSL/Pyramid of Djoser",
                "Zambia/Southern Province/38SZ-XXI/Victoria Falls", "Ghana/Greater Accra Region/742-EQT/Achimota Hospital",
                "Ghana/Greater Accra Region/744-4DZ/Mamma Mia's", "Ghana/Greater Accra Region/736-4TD/The Republic Bar & Grill"), places);
    }

    @Test
    public void agreeingWithCurrentLocationDataStillAsksForTheCountry() {
        // Making the geocode data current beforehand checks that agreeing still fills the address
        // book and shows the country list when no data update is needed.
        new GeoLocator(app).initialize(null);
        agree();
        assertNotNull(dialog().findViewById(R.id.string_list_view));
        assertEquals(2, new AddressBookDatabase(app).getMigrationStatus());
    }

    @Test
    public void pickingACountryOpensHelp() {
        agree();
        tap("Ghana");
        assertTrue(settle() instanceof HelpScreenActivity);
        assertEquals("Ghana", usage.getString("default_country", null));
    }

    @Test
    public void helpsLastPageOpensHome() {
        agree();
        tap("Ghana");
        settle();
        // Starting on page one, six taps reach the last page, where the button reads FINISH; after
        // one step back, the first tap returns there and the second finishes help.
        for (int page = 1; page < 7; page++) tap("next_button");
        settle();
        Button next = StartRunner.current().findViewById(R.id.next_button);
        assertEquals("FINISH", next.getText().toString());
        tap("previous_button");
        assertEquals("NEXT", next.getText().toString());
        tap("next_button");
        tap("next_button");
        assertTrue(settle() instanceof HomeActivity);
        assertTrue(new AddressBookDatabase(app).isHelpShown());
    }

    @Test
    public void laterStartGoesStraightHome() {
        firstRun();
        launch();
        assertTrue(settle() instanceof HomeActivity);
        assertEquals("old_user", usage.getString("user_status", null));
    }

    @Test
    public void laterStartWithOlderDataUpdatesItFirst() {
        firstRun();
        SQLiteDatabase data = app.openOrCreateDatabase("ALL_DATA", 0, null);
        // Rewrites the stored data version so the locator no longer counts its data as current, as
        // the next check confirms.
        data.execSQL("UPDATE DATA_VERSION SET dataVersion = ?", new Object[] {"v0.9.0"});
        data.close();
        assertFalse(new GeoLocator(app).isDataCurrent());
        launch();
        assertTrue(settle() instanceof HomeActivity);
        assertTrue(new GeoLocator(app).isDataCurrent());
        // The update's progress uses other label ids than the first-run progress; "Updating
        // address book" and "100%" join into this string.
        assertEquals("Updating address book 100%", progress(R.id.statusLabel, R.id.percentLabel));
        assertEquals('1', ((AddressRecord) new AddressBookDatabase(app).getAllAddresses().get(0)).getExtras().charAt(0));
    }

    void agree() {
        launch();
        settle();
        tap("button_agree");
        settle();
    }

    /** The last progress dialog's message and percent. */
    String progress(int message, int percent) {
        // Every shown dialog is scanned and the last one holding the message view wins; the result
        // is null if none has it, and a dialog with the message view but no percent view throws.
        String shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(message);
            if (text != null) shown = text.getText() + " " + ((TextView) dialog.findViewById(percent)).getText();
        }
        return shown;
    }

    void firstRun() {
        agree();
        tap("Ghana");
        settle();
        // Seven taps: six reach the last help page, and the seventh, on FINISH, leaves help.
        for (int page = 0; page < 7; page++) tap("next_button");
        settle();
    }
}
