package app.geocode;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the six-character codes of the old Ghana-only code book (e.g. "CUT-OXE") back into a
 * position. They are laid out as LocationCoder.decodeShort reads its short codes: the first letter
 * a block, the next two a sub-block, then the cell and a check letter, with the last three
 * permuted and checked as LocationCodec does. The old grid reads each pair east before north, on
 * cells of its own: the box "old_code_grid" of Ghana in the geo data is split into "columns"
 * blocks across and as many rows as the 34 block letters fill, each block 1156 by 1156 cells
 * numbered from 90 S and 180 W. Despite its name it is a helper object, not a screen.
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
        LocationCodec codec = geoLocator.getCountryBounds("Ghana");
        JSONObject grid = geoLocator.data.getJSONObject("countries").getJSONObject("Ghana").getJSONObject("old_code_grid");
        JSONArray box = grid.getJSONArray("coordinates");
        int columns = grid.getInt("columns");
        double cellLon = (box.getDouble(1) - box.getDouble(0)) / (columns * 1156);
        double cellLat = (box.getDouble(3) - box.getDouble(2)) / ((33 / columns + 1) * 1156);
        int block = codec.codeAlphabet.indexOf(fullCode.charAt(0));
        int x = (int) Math.round((box.getDouble(0) + 180) / cellLon) + block % columns * 1156
                + codec.codeAlphabet.indexOf(fullCode.charAt(1)) * 34;
        int y = (int) Math.round((box.getDouble(2) + 90) / cellLat) + block / columns * 1156
                + codec.codeAlphabet.indexOf(fullCode.charAt(2)) * 34;
        String cell = codec.permuteSuffixForward(fullCode, y * 5 + x * 3);
        x += codec.codeAlphabet.indexOf(cell.charAt(3));
        y += codec.codeAlphabet.indexOf(cell.charAt(4));
        if (!codec.checkCharacter(y, x).equals(cell.substring(5)))
            return false;
        latitude = (y + 0.5) * cellLat - 90;
        longitude = (x + 0.5) * cellLon - 180;
        return true;
    }

    /** Groups a code 3-3 with a dash, e.g. "CUTOXE" gives "CUT-OXE". */
    public String formatCode(String code) {
        return GeoLocator.formatCode(code);
    }
}
