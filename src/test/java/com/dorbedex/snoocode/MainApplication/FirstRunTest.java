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
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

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

import java.util.List;

/** The first-run path and later starts, driven from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    final Application app = RuntimeEnvironment.getApplication();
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
        List<AddressRecord> book = new AddressBookDatabase(app).getAllAddresses();
        assertEquals(6, book.size());
        for (AddressRecord address : book) assertFalse(address.getCountry().equals("--null--"));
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
        data.execSQL("UPDATE DATA_VERSION SET dataVersion = ?", new Object[] {"v0.9.0"});
        data.close();
        assertFalse(new GeoLocator(app).isDataCurrent());
        launch();
        assertTrue(settle() instanceof HomeActivity);
        assertTrue(new GeoLocator(app).isDataCurrent());
    }

    void agree() {
        launch();
        settle();
        tap("button_agree");
        settle();
    }

    void firstRun() {
        agree();
        tap("Ghana");
        settle();
        for (int page = 0; page < 7; page++) tap("next_button");
        settle();
    }
}
