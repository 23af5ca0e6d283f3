/*
 * Exercises BlackService as another app would. Each request is an Intent whose REQUEST number
 * picks the operation, and each answer is a broadcast whose action starts with
 * com.snoocode.snoocodeblack. and whose serializable result map holds an error code and a value.
 * The ask helper runs one request until the service stops itself and checks that answer. The tests
 * cover addresses from coordinates, coordinates and suggestions from addresses, stamp checks,
 * distances, place-name filtering, route order and waiting for a fix. Before each test, location
 * permission is granted and the place-name tables are built.
 */
package com.dorbedex.snoocode.Black;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.address.GeoLocation;
import app.geocode.CodeGenerator;
import app.geocode.GeoLocator;
import app.geocode.PointSorter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Requests as another app sends them, answers as it receives them. */
@RunWith(RobolectricTestRunner.class)
public class BlackServiceTest {
    // A point in Osu and the address the service gives for it; a point in Ashanti at division level.
    static final double[] OSU_POINT = {5.556, -0.182};
    /**
     * Rows hold country, division, subdivision and code, then a null fifth slot; '--null--' marks
     * a level the address does not have, as in ASHANTI.
     */
    static final String[] OSU = {"Ghana", "Greater Accra Region", "Osu", "734-AYO", null};
    static final String[] ASHANTI = {"Ghana", "Ashanti Region", "--null--", "49WTU2R", null};
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(ControlActivityTest.LOCATION);
        new GeoLocator(app).initialize(null); // the place-name tables, as the app builds them on first start
    }

    Intent request(int request) {
        // REQUEST selects the operation; the tests below use 1, 2, 4, 5, 6, 7 and 8, each with its
        // own extras.
        return new Intent(app, BlackService.class).putExtra("REQUEST", request);
    }

    /** Starts the service with the request; it answers with one broadcast and stops, and Android destroys it. */
    HashMap ask(Intent request, String action) {
        // These requests must answer without waiting for a fix, because the service has to have
        // stopped itself by the time startCommand returns.
        ServiceController<BlackService> service = Robolectric.buildService(BlackService.class, request).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is read, so earlier answers in the same test do not interfere.
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("com.snoocode.snoocodeblack." + action, answer.getAction());
        HashMap result = (HashMap) answer.getSerializableExtra("result");
        // Every answer that goes through ask must carry error code 001, and the whole map is
        // printed as the failure message if it does not. The route test expects 008 and reads its
        // broadcast directly instead.
        assertEquals(result.toString(), "001", ((Map) result.get("error")).get("code"));
        return result;
    }

    static Map value(HashMap result) {
        return (Map) result.get("value");
    }

    @Test
    public void addressForCoordinates() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled before the request. Afterwards no update listener may remain
        // registered, even though the point arrives as an extra.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Request 8 maps COORDINATES, latitude first, to an address whose extension is GH.
        Map address = value(ask(request(8).putExtra("COORDINATES", OSU_POINT), "coordinates_to_address_broadcast"));
        assertEquals(Arrays.asList("Ghana", "Greater Accra Region", "Osu", "734-AYO", "GH"), Arrays.asList(
                address.get("country"), address.get("division"), address.get("subdivision"), address.get("code"), address.get("extension")));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void coordinatesForAnAddressAndSuggestionsForOneThatDoesNotDecode() {
        // TYPE 1 decodes the single ADDRESS row; latitude and longitude come back as strings.
        Map single = value(ask(request(2).putExtra("TYPE", 1).putExtra("ADDRESS", OSU), "coordinates_broadcast"));
        assertEquals(true, single.get("status"));
        assertEquals(OSU_POINT[0], Double.parseDouble((String) single.get("latitude")), 0.0001);
        assertEquals(OSU_POINT[1], Double.parseDouble((String) single.get("longitude")), 0.0001);

        ArrayList<String[]> addresses = new ArrayList<>();
        // A sixth element travels back unchanged as the answer's extras.
        addresses.add(new String[]{"Ghana", "Ashanti Region", "--null--", "49WTU2R", null, "home"});
        addresses.add(new String[]{"Ghana", "Greater Accra Region", "Osu", "734EYO", null}); // E typed for A
        // TYPE 2 answers a list in request order. The valid row decodes, while the mistyped one
        // gets status false and suggestions. Each suggestion is a row with the code in dashed form
        // and the latitude as its sixth element.
        List answers = (List) ask(request(2).putExtra("TYPE", 2).putExtra("ADDRESSES", addresses), "coordinates_broadcast").get("value");
        Map valid = (Map) answers.get(0), typo = (Map) answers.get(1);
        assertEquals(true, valid.get("status"));
        assertEquals("home", valid.get("extras"));
        assertEquals(6.2, Double.parseDouble((String) valid.get("latitude")), 0.0001);
        assertEquals(false, typo.get("status"));
        String[] suggestion = (String[]) ((List) typo.get("suggestions")).get(0);
        assertEquals("734-AYO", suggestion[3]);
        assertEquals(OSU_POINT[0], Double.parseDouble(suggestion[5]), 0.0001);
    }

    @Test
    public void verifiesAStamp() {
        // The stamp request 3 makes from a fix at this point, for the address of the point.
        String[] made = new CodeGenerator().generateResult(OSU_POINT[0], OSU_POINT[1], 1700000000000L, new BigInteger("1234"));
        String[] stamp = {made[2], made[3], made[4], made[0], "1234"};
        // Request 4 checks the stamp against the address, sent as its first four elements only.
        Intent verify = request(4).putExtra("ADDRESS", Arrays.copyOf(OSU, 4)).putExtra("STAMP", stamp);
        assertEquals(true, value(ask(verify, "stamp_verification_broadcast")).get("stamp_validity"));

        // Only the third stamp field changes. The stamp is put again so the request carries the
        // changed array, and the same address must then fail.
        stamp[2] = "00:00";
        assertEquals(false, value(ask(verify.putExtra("STAMP", stamp), "stamp_verification_broadcast")).get("stamp_validity"));
    }

    @Test
    public void distanceBetweenTwoGivenEnds() {
        String[] ashantiPoint = {"6.2", "-1.67"};
        String[] osuPoint = {Double.toString(OSU_POINT[0]), Double.toString(OSU_POINT[1])};
        // The index type - 3 picks the pair of ends. TYPE 3 takes two addresses, TYPE 4 two
        // coordinate strings, and TYPE 5 an address then coordinates.
        String[][][] ends = {{ASHANTI, OSU}, {ashantiPoint, osuPoint}, {ASHANTI, osuPoint}};
        for (int type = 3; type <= 5; type++) {
            Intent distance = request(5).putExtra("TYPE", type)
                    .putExtra("LOCATION_1", ends[type - 3][0]).putExtra("LOCATION_2", ends[type - 3][1]);
            Map value = value(ask(distance, "distance_broadcast"));
            // All three forms must give about 179512, within 100, and name Osu, the second end, as
            // the origin location.
            assertEquals(179512, Double.parseDouble((String) value.get("distance")), 100);
            assertEquals("Osu", ((Map) value.get("origin_location")).get("subdivision"));
        }
    }

    @Test
    public void placeNamesMatchingAFilter() {
        List<String> expected = Arrays.asList("Achimota", "Ashanti Region", "Kumasi", "Bonwire");
        // Asked twice: each start of the service reads the tables again.
        for (int time = 0; time < 2; time++) {
            // Request 6 returns rows of country, division and subdivision. A row's name is its
            // subdivision, or its division when the subdivision is '--null--'.
            List<String[]> places = (List) value(ask(request(6).putExtra("FILTER_STRING", "A"), "locations_broadcast")).get("locations");
            List<String> names = new ArrayList<>();
            for (String[] place : places)
                names.add(place[2].equals("--null--") ? place[1] : place[2]);
            assertEquals(expected, names);
        }
        // Names that match rank above those that are only long enough: subdivisions, then divisions.
        List<String[]> places = (List) value(ask(request(6).putExtra("FILTER_STRING", "G"), "locations_broadcast")).get("locations");
        List<String> names = new ArrayList<>();
        // Only the first five rows are checked for the G filter.
        for (String[] place : places.subList(0, 5))
            names.add(place[2].equals("--null--") ? place[1] : place[2]);
        assertEquals(Arrays.asList("Greater Accra Region", "Osu", "Achimota", "Tema", "Giza Governorate"), names);
    }

    @Test
    public void routeOrderForAListOfAddresses() {
        // Four places around Ghana at country level, the start marked by extras "0", and one bad code.
        ArrayList<String[]> addresses = new ArrayList<>();
        addresses.add(new String[]{"Ghana", "--null--", "--null--", "4QNS-D49Z", null, "1 north"});
        addresses.add(new String[]{"Ghana", "--null--", "--null--", "3SAH-GWJ9", null, "0 south"});
        addresses.add(new String[]{"Ghana", "--null--", "--null--", "4FFP-UHJ8", null, "1 west"});
        addresses.add(new String[]{"Ghana", "--null--", "--null--", "4JZH-NJPV", null, "1 east"});
        addresses.add(new String[]{"Ghana", "--null--", "--null--", "4JZH-NJP2", null, "1 bad"});
        addresses.add(new String[]{"Ghana", "--null--", "--null--", null, null, "1 no code"});
        Intent route = request(7).putExtra("ADDRESSES", addresses);
        // The service is left undestroyed here; this test sends one broadcast, so the answer is
        // the first one.
        BlackService service = Robolectric.buildService(BlackService.class, route).create().startCommand(0, 1).get();
        HashMap result = (HashMap) shadowOf(app).getBroadcastIntents().get(0).getSerializableExtra("result");
        // This request answers with 008, which ask would reject, so the broadcast is read
        // directly; the valid stops still come back in the value.
        assertEquals("008", ((Map) result.get("error")).get("code"));

        List<String> order = new ArrayList<>();
        for (Object stop : (List) value(result).get("optimized_route"))
            order.add((String) ((Map) stop).get("extras"));
        // The stop whose extras start with 0 leads and the rest follow round from it. The bad code
        // and the null code are left out of the route and listed in input order under
        // invalid_locations.
        assertEquals(Arrays.asList("0 south", "1 west", "1 north", "1 east"), order);
        assertEquals("1 bad", ((Map) ((List) value(result).get("invalid_locations")).get(0)).get("extras"));
        assertEquals("1 no code", ((Map) ((List) value(result).get("invalid_locations")).get(1)).get("extras"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void routeRunsRoundTheStops() {
        // Stops as the route request hands them to the sorter: grid numbers {latitude, longitude}.
        int[][] numbers = {{90, 109}, {100, 100}, {107, 102}, {110, 109}, {107, 116}, {100, 118}};
        // ring gives the expected order, and the stops are added in reverse, so the sorter cannot
        // pass by returning its input unchanged.
        String[] ring = {"0 south", "1 west", "1 northwest", "1 north", "1 northeast", "1 east"};
        ArrayList stops = new ArrayList();
        for (int i = numbers.length - 1; i >= 0; i--) {
            GeoLocation stop = new GeoLocation();
            stop.setLatitudeNumber(numbers[i][0]);
            stop.setLongitudeNumber(numbers[i][1]);
            stop.setExtras(ring[i]);
            stops.add(stop);
        }
        List<String> order = new ArrayList<>();
        for (Object stop : new PointSorter().sortPoints(stops))
            order.add(((GeoLocation) stop).getExtras());
        assertEquals(Arrays.asList(ring), order);
        // A lone stop, with no stop on the other side of the line, comes back as it is.
        assertEquals(stops.subList(0, 1), new PointSorter().sortPoints(new ArrayList(stops.subList(0, 1))));
    }

    @Test
    public void answersAFixAfterTheNetworkProviderIsTurnedOffAndStopsListening() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is on when request 1 starts. Turning it off afterwards must
        // not end the wait, because the later GPS fix is still answered.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceController<BlackService> service = Robolectric.buildService(BlackService.class, request(1)).create().startCommand(0, 1);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(OSU_POINT[0]);
        fix.setLongitude(OSU_POINT[1]);
        fix.setAccuracy(3);
        fix.setTime(1700000000000L); // 2023, before the cut-off date
        // The fix goes to the listeners the service registered, and idling runs the work that
        // follows on the main looper.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.snoocode.snoocodeblack.address_broadcast", sent.get(sent.size() - 1).getAction());
        // Once it answers, the service must have removed its location listener.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void stopsWithoutAnsweringOnAFixAfterTheCutOffDate() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BlackService service = Robolectric.buildService(BlackService.class, request(1)).create().startCommand(0, 1).get();
        // With no fix yet, request 1 leaves the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(OSU_POINT[0]);
        fix.setLongitude(OSU_POINT[1]);
        fix.setAccuracy(3);
        fix.setTime(System.currentTimeMillis()); // today, after 2024-12-31
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After a fix past the cut-off the service stops, but no broadcast under the service's
        // action prefix may have been sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            assertFalse(sent.getAction().startsWith("com.snoocode.snoocodeblack."));
    }
}
