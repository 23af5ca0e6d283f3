package app.geocode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.address.AddressRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The geocoder over the bundled assets: a subdivision, a division, a country and the world entry. */
@RunWith(RobolectricTestRunner.class)
public class GeoLocatorTest {

    // {latitude, longitude} and the address lookupLocationFast gives for it.
    static final double[][] POINTS = {{5.556, -0.182}, {6.2, -1.67}, {8.0, -1.0}, {48.85, 2.35}};
    static final String[][] ADDRESSES = {
            {"Ghana", "Greater Accra Region", "Osu", "734AYO"},
            {"Ghana", "Ashanti Region", "--null--", "49WTU2R"},
            {"Ghana", "--null--", "--null--", "2YQFSV68"},
            {"snoocode", "--null--", "--null--", "VHFEA384E"}};

    GeoLocator geoLocator;

    @Before
    public void setUp() {
        geoLocator = new GeoLocator(RuntimeEnvironment.getApplication());
    }

    @Test
    public void codesDecodeBackIntoTheirCell() throws Exception {
        for (int i = 0; i < POINTS.length; i++) {
            String[] address = (String[]) geoLocator.lookupLocationFast(POINTS[i][0], POINTS[i][1])[0];
            assertArrayEquals(ADDRESSES[i], address);
            List decoded = geoLocator.checkLocationByCode(address[0], address[1], address[2], GeoLocator.formatCode(address[3]));
            assertTrue(address[3], (Boolean) decoded.get(0));
            double[] point = (double[]) decoded.get(1);
            assertArrayEquals(address, (String[]) geoLocator.lookupLocationFast(point[0], point[1])[0]);

            // The same with the two-letter extension: the point comes back in the same cell, and
            // below the world entry (which only checks the letters) within its 1/34 sub-cell.
            String[] detailed = (String[]) geoLocator.geocodeWithAlternates(POINTS[i][0], POINTS[i][1])[0];
            assertEquals(address[3], detailed[3]);
            decoded = geoLocator.checkLocationDetailed(detailed[0], detailed[1], detailed[2], detailed[3], detailed[4]);
            assertTrue((Boolean) decoded.get(0));
            point = (double[]) decoded.get(1);
            assertArrayEquals(address, (String[]) geoLocator.lookupLocationFast(point[0], point[1])[0]);
            if (i < 3) {
                assertTrue(geoLocator.distanceBetween(POINTS[i], point) < 1.0);
                assertFalse((Boolean) geoLocator.checkLocationDetailed(detailed[0], detailed[1], detailed[2], detailed[3], "G").get(0));
            }
        }
    }

    @Test
    public void pointOutsideEveryCountryGivesTheEmptyAddress() throws Exception {
        // Longitude 180 lies on the edge of the world entry's box, outside it as outside every country.
        String[] none = {"--null--", "--null--", "--null--", "--null--"};
        assertArrayEquals(none, geoLocator.lookupLocationFast(0, 180));
        assertArrayEquals(none, geoLocator.lookupLocation(0, 180));
        assertArrayEquals(none, geoLocator.geocodeWithAlternates(0, 180));
    }

    @Test
    public void subdivisionCodesDecodeWithHyphens() throws Exception {
        GridCodec kumasi = geoLocator.getSubdivisionBounds("Ghana", "Ashanti Region", "Kumasi");
        String code = kumasi.encodeCode(6.69, -1.62), typed = kumasi.encodeByType(6.69, -1.62);
        assertEquals(kumasi.decodeCode(code), kumasi.decodeCode(GeoLocator.formatCode(code)));
        assertEquals(kumasi.decodeByLevel(code), kumasi.decodeByLevel(GeoLocator.formatCode(code)));
        assertEquals(kumasi.decodeByType(typed), kumasi.decodeByType(GeoLocator.formatCode(typed)));

        // A town too big for one cell, and any suburb, has six-character codes, which decodeCode
        // reads as it does for any other zone of that size.
        LocationCoder ashanti = geoLocator.getDivisionBounds("Ghana", "Ashanti Region");
        GridCodec bigTown = new GridCodec(ashanti, 6.688, -1.624, 12000, "town");
        code = bigTown.encodeCode(6.69, -1.62);
        assertEquals(new GridCodec(ashanti, 6.688, -1.624, 12000, "city").decodeCode(code), bigTown.decodeCode(code));
        GridCodec osu = geoLocator.getSubdivisionBounds("Ghana", "Greater Accra Region", "Osu");
        code = osu.encodeCode(5.559, -0.18);
        LocationCoder accra = geoLocator.getDivisionBounds("Ghana", "Greater Accra Region");
        assertEquals(new GridCodec(accra, 5.556, -0.182, 1500, "city").decodeCode(code), osu.decodeCode(code));
    }

    @Test
    public void internationalSeedCodesDecodeAtTheirLandmarks() throws Exception {
        // The EULA screen's sample book: code, country, division, and the landmark it names.
        String[][] seeds = {
                {"D5VE-I7H", "Tanzania", "Kilimanjaro Region"},
                {"ISBE-ZSL", "Egypt", "Giza Governorate"},
                {"38SZ-XXI", "Zambia", "Southern Province"}};
        double[][] landmarks = {{-3.0758, 37.3533}, {29.8713, 31.2165}, {-17.9243, 25.8572}};
        for (int i = 0; i < seeds.length; i++) {
            List decoded = geoLocator.checkLocationByName(seeds[i][1], seeds[i][2], "--null--", seeds[i][0]);
            assertTrue(seeds[i][0], (Boolean) decoded.get(0));
            double[] point = (double[]) decoded.get(1);
            assertTrue(seeds[i][0], geoLocator.distanceBetween(landmarks[i], point) < 3000);
            String[] address = (String[]) geoLocator.lookupLocation(point[0], point[1])[0];
            assertArrayEquals(new String[]{seeds[i][1], seeds[i][2]}, java.util.Arrays.copyOf(address, 2));
        }
    }

    @Test
    public void wrongCheckCharacterIsRefused() throws Exception {
        String alphabet = "23456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < 3; i++) {
            String[] a = ADDRESSES[i];
            int[] cell = (int[]) geoLocator.checkLocationByCode(a[0], a[1], a[2], a[3]).get(2);
            int sameCell = 0;
            // The check character is one of the last three (their order is shuffled); changing it
            // keeps the decoded cell, changing a digit moves it.
            for (int pos = a[3].length() - 3; pos < a[3].length(); pos++) {
                for (char c : alphabet.toCharArray()) {
                    if (c == a[3].charAt(pos)) continue;
                    String code = a[3].substring(0, pos) + c + a[3].substring(pos + 1);
                    List result = geoLocator.checkLocationByCode(a[0], a[1], a[2], code);
                    if (java.util.Arrays.equals(cell, (int[]) result.get(2))) {
                        sameCell++;
                        assertFalse(code, (Boolean) result.get(0));
                    }
                }
            }
            assertEquals(alphabet.length() - 1, sameCell);
        }
    }

    @Test
    public void searchFindsTheCodeBehindAConfusedLetter() {
        String[] a = ADDRESSES[0];
        ArrayList results = geoLocator.searchLocations(a[0], a[1], a[2], "734EYO");
        assertEquals(1, results.size());
        AddressRecord found = (AddressRecord) ((Object[]) results.get(0))[0];
        assertEquals("734-AYO", found.getCode());
        assertEquals("Osu", found.getSubdivision());
        assertEquals("1-1-1", ((Object[]) results.get(0))[1]);
    }

    @Test
    public void formatCodeGroupsByLength() {
        assertEquals("VHF-EA3-84E", GeoLocator.formatCode("VHFEA384E"));
        assertEquals("2YQF-SV68", GeoLocator.formatCode("2YQFSV68"));
        assertEquals("49WT-U2R", GeoLocator.formatCode("49WTU2R"));
        assertEquals("734-AYO", GeoLocator.formatCode("734-AY0"));
        assertEquals("KI-VNU", GeoLocator.formatCode("K1VNU"));
    }

    @Test
    public void polygonTellsInsideFromOutside() {
        // Kumasi lies inside Ghana's outline; a point in Togo lies inside Ghana's box only.
        assertTrue(geoLocator.isPointInPolygon("Ghana", "Ghana~null~null", new double[]{-1.624, 6.688}));
        assertFalse(geoLocator.isPointInPolygon("Ghana", "Ghana~null~null", new double[]{1.0, 10.5}));
        assertFalse(geoLocator.isPointInPolygon("Zambia", "Zambia~null~null", new double[]{25.857, -17.924}));
    }
}
