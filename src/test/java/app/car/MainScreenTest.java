package app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.OnDoneCallback;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Item;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Tab;
import androidx.car.app.model.TabTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.ScreenController;
import androidx.car.app.testing.TestCarContext;
import androidx.lifecycle.Lifecycle;

import app.address.AddressBookDatabase;
import app.address.AddressRecord;
import app.geocode.GeoLocator;

import com.dorbedex.snoocode.auto.AutoService;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The car screen in the car library's test host, from a session that AutoService creates. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    // A point in Osu, Accra, and its code in the shipped place data.
    static final double LATITUDE = 5.556, LONGITUDE = -0.182;

    final OnDoneCallback done = new OnDoneCallback() { };
    AutoService service;
    TestCarContext carContext;
    ScreenController screen;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new AddressBookDatabase(app).insertAddress(new AddressRecord("Ghana", "Greater Accra Region", "Osu", "734AYO", "Home", 0));

        service = Robolectric.setupService(AutoService.class);
        carContext = TestCarContext.createCarContext(app);
        new SessionController(service.onCreateSession(), carContext, new Intent()).moveToState(Lifecycle.State.RESUMED);
        screen = new ScreenController(carContext.getCarService(ScreenManager.class).getTop()).moveToState(Lifecycle.State.RESUMED);
        // The host asks for the first template.
        screen.getScreen().invalidate();
    }

    TabTemplate lastTemplate() {
        List<Template> templates = screen.getTemplatesReturned();
        return (TabTemplate) templates.get(templates.size() - 1);
    }

    static List<String> texts(TabTemplate template) {
        List<String> texts = new ArrayList<>();
        for (Item item : ((ListTemplate) template.getTabContents().getTemplate()).getSingleList().getItems()) {
            texts.add(((Row) item).getTitle().toString());
            for (CarText text : ((Row) item).getTexts())
                texts.add(text.toString());
        }
        return texts;
    }

    @Test
    public void sessionShowsFavoritesAndSearchTabs() {
        assertTrue(service.createHostValidator().getAllowedHosts().containsKey("com.google.android.projection.gearhead"));
        assertTrue(screen.getScreen() instanceof MainScreen);

        TabTemplate template = lastTemplate();
        List<String> titles = new ArrayList<>();
        for (Tab tab : template.getTabs())
            titles.add(tab.getTitle().toString());
        assertEquals(List.of("Favorites", "Search"), titles);
        assertEquals("0", template.getActiveTabContentId());
    }

    @Test
    @Config(qualifiers = "de-rDE") // a locale that writes numbers with a decimal comma
    public void favoriteRowNavigatesToItsPoint() {
        TabTemplate template = lastTemplate();
        assertEquals(List.of("Home", "Ghana, Greater Accra Region, Osu", GeoLocator.formatCode("734AYO")), texts(template));

        Row row = (Row) ((ListTemplate) template.getTabContents().getTemplate()).getSingleList().getItems().get(0);
        row.getOnClickDelegate().sendClick(done);
        shadowOf(Looper.getMainLooper()).idle();

        Intent navigate = carContext.getStartCarAppIntents().get(0);
        assertEquals(CarContext.ACTION_NAVIGATE, navigate.getAction());
        String[] point = navigate.getData().getSchemeSpecificPart().split(",");
        assertEquals(LATITUDE, Double.parseDouble(point[0]), 0.01);
        assertEquals(LONGITUDE, Double.parseDouble(point[1]), 0.01);
    }

    @Test
    public void searchListsTheAddressesOfTheFixCountryOnTabSwitch() {
        AddressRecord market = new AddressRecord("Ghana", "Greater Accra Region", "Osu", "734AYO");
        market.setDescription("Market");
        // The screen walks every key at the first level, then the country of the fix below it;
        // the same address filed under another country stays out. Keys may hold underscores.
        FirebaseDatabase.getInstance().getReference("New_Combined_Final").child("places").child("Ghana")
                .child("Greater Accra Region").child("Osu_Klottey").child("1").setValue(market.toMap());
        market.setDescription("Elsewhere");
        FirebaseDatabase.getInstance().getReference("New_Combined_Final").child("places").child("Egypt")
                .child("Greater Accra Region").child("Osu").child("1").setValue(market.toMap());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        shadowOf((LocationManager) carContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        lastTemplate().getTabCallbackDelegate().sendTabSelected("1", done);
        shadowOf(Looper.getMainLooper()).idle();

        TabTemplate template = lastTemplate();
        assertEquals("1", template.getActiveTabContentId());
        assertEquals(List.of("Market", "Ghana, Greater Accra Region, Osu", "734AYO"), texts(template));
    }

    @Test
    public void destroyedScreenStopsItsLocationUpdates() {
        LocationManager manager = (LocationManager) carContext.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        screen.moveToState(Lifecycle.State.DESTROYED);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
