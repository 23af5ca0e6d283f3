package app.geocode;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Reads the six-character codes of the old Ghana-only code book (e.g. "CUT-OXE") back into a
 * position: they are LocationCoder's six-character short codes over a grid spanning Ghana's box in
 * the geo data. Despite its name it is a helper object, not a screen.
 */
public class AddressCodeActivity {

    public double latitude;
    public double longitude;

    GeoLocator geoLocator;

    public AddressCodeActivity(Context context) {
        geoLocator = new GeoLocator(context);
    }

    /**
     * Sets latitude and longitude and returns true when the code is a valid code of that grid;
     * otherwise returns false and leaves them unchanged.
     */
    public boolean submitCode(String code) throws JSONException {
        String fullCode = code.replace("-", "");
        if (fullCode.length() != 6)
            return false;
        LocationCodec country = geoLocator.getCountryBounds("Ghana");
        JSONArray box = geoLocator.data.getJSONObject("countries").getJSONObject("Ghana").getJSONArray("coordinates");
        LocationCoder grid = new LocationCoder(country, box.getDouble(0), box.getDouble(1), box.getDouble(2), box.getDouble(3));
        List decoded = grid.decodeShort(fullCode);
        int x = (Integer) decoded.get(0);
        int y = (Integer) decoded.get(1);
        int[] southWest = grid.getSouthWestIndex();
        int[] northEast = grid.getMaxPoint();
        if (!country.checkCharacter(x, y).equals(decoded.get(2))
                || x < southWest[0] || y < southWest[1] || x > northEast[0] || y > northEast[1])
            return false;
        double[] point = grid.getGridCoords(x, y);
        latitude = point[0];
        longitude = point[1];
        return true;
    }

    /** Groups a code 3-3 with a dash, e.g. "CUTOXE" gives "CUT-OXE". */
    public String formatCode(String code) {
        return GeoLocator.formatCode(code);
    }
}
