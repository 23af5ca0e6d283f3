/*
 * Turns a latitude/longitude into a short grid code for one rectangular box (west, east, south,
 * north) of a LocationCodec territory, and turns such codes back into grid indexes.
 * getEncodingMode picks one of four layouts from the box's size on the territory's grid, and
 * encode and decode both dispatch on it, so the box bounds must stay fixed between encoding and
 * decoding. Every layout splits grid indexes, measured from a base block near the south-west
 * corner, into base-34 style digits, appends the territory's check character and permutes the
 * suffix with a key. Encoders and decode also leave the last full grid indexes in gridX and gridY.
 */
package app.geocode;

import static java.lang.Math.ceil;
import static java.lang.Math.floor;

import java.util.ArrayList;
import java.util.List;

public class LocationCoder {
    /**
     * Last horizontal grid index written by an encode variant or by decode; decode sets it to -1
     * when the code does not fit the box's mode.
     */
    public int gridX;
    public int gridY;

    LocationCodec territory;
    double west, east, south, north;

    PlusCodeConverter projection = new PlusCodeConverter();

    LocationCoder(LocationCodec territory, double west, double east, double south, double north) {
        this.territory = territory;
        this.west = west;
        this.east = east;
        this.south = south;
        this.north = north;
    }

    /**
     * Groups the south-west corner's grid indexes into blocks of 884 by integer division, e.g.
     * index 2000 gives block 2; encodeAlternate and decodeAlternate measure offsets from
     * block*884.
     */
    int[] getBlockIndex() {
        int[] output = new int[2];
        int[] southWest = getSouthWestIndex();
        output[0] = (int) floor(southWest[0] / 884);
        output[1] = (int) floor(southWest[1] / 884);
        return output;
    }

    /**
     * Estimates the box's height in grid rows, rounded up; a 0.5 degree span gives 0.5 * 1177360 /
     * 180 = 3270.44, so 3271.
     */
    int getRowCount() {
        final double spanY = north - south;
        final double factor = 180.0;
        final double linop = 1.17736E06;
        double est = spanY * linop / factor;
        return (int) ceil(est);
    }

    // Latitude of the box edge nearest the equator, or 0 when the box spans it.
    double getLatNearestEquator() {
        double lat = this.south;
        if (!((lat > 0) && (this.north > 0))) {
            if ((lat < 0) && (this.north < 0)) {
                lat = this.north;
            } else {
                lat = 0;
            }
        }
        return lat;
    }

    /**
     * Mode 0 and any unknown mode fall to the standard seven-character layout; decode and
     * matchesRegion must use the same mode numbers.
     */
    String encode(double latitude, double longitude) {
        int encodingMode = getEncodingMode();
        switch (encodingMode) {
            case 1:
                return encodeAlternate(latitude, longitude);
            case 2:
                return encodeAlternateLetters(latitude, longitude);
            case 3:
                return encodeFallback(latitude, longitude);
            default:
                return encodeStandard(latitude, longitude);
        }
    }

    /**
     * Splits each offset into three base-34 digits, e.g. latCount 2500 gives 2500/1156 = 2,
     * remainder 188, then 188/34 = 5 and 188%34 = 18. The characters interleave latitude and
     * longitude from coarse to fine, which is the order decodeStandard reads them.
     */
    String encodeStandard(double latitude, double longitude) {
        int[] grid = getShortGridOffsets(latitude, longitude);
        int latCount= grid[0];
        int lonCount = grid[2];

        int i = grid[1];
        int j = grid[3];
        int letterFactor = 34 * 34;

        this.gridX = i;
        this.gridY = j;
        int latStrip = latCount / letterFactor;
        int latRem = latCount % letterFactor;
        int lonStrip = lonCount / letterFactor;
        int lonRem = lonCount % letterFactor;
        String latChar = Character.toString(territory.codeAlphabet.charAt(latStrip));
        int j1 = latRem / 34;
        int k = latRem % 34;
        String a = Character.toString(territory.codeAlphabet.charAt(j1)),
                b = Character.toString(territory.codeAlphabet.charAt(lonStrip));
        int m = lonRem / 34;
        int n = lonRem % 34;
        String c = Character.toString(territory.codeAlphabet.charAt(k));
        String d = Character.toString(territory.codeAlphabet.charAt(m));
        String e = Character.toString(territory.codeAlphabet.charAt(n));
        String check = territory.checkCharacter(i, j);
        String output = latChar + b + a + d + c + e + check;
        // The key leaves out the finest digits k and n, so decodeStandard can rebuild it as i*5 +
        // j*3 from the first four characters before it undoes the permutation.
        int s = (i - k) * 5 + (j - n) * 3;
        return territory.permuteSuffixReverse(output, s);
    }

    /**
     * Like encodeStandard, but offsets are measured from the 884 block and the middle digits come
     * from territory.letters instead of codeAlphabet; latCount 2000 gives 2, then 232 splits into
     * 6 and 28.
     */
    String encodeAlternate(double latitude, double longitude) {
        int[] grid = getLongGridOffsets(latitude, longitude);
        int latCount = grid[0];
        int lonCount = grid[2];
        int i = grid[1];
        int j = grid[3];
        int letterFactor = 884;

        this.gridX = i;
        this.gridY = j;
        int lat = latCount / letterFactor;
        int latRem = latCount % letterFactor;
        int lon = lonCount / letterFactor;
        int lonRem = lonCount % letterFactor;
        String latChar = Character.toString(territory.codeAlphabet.charAt(lat));
        int i3 = latRem / 34;
        int j2 = latRem % 34;
        String b = Character.toString(territory.letters.charAt(i3)),
                c = Character.toString(territory.codeAlphabet.charAt(lon));
        int d = lonRem / 34;
        int e = lonRem % 34;
        String f = Character.toString(territory.codeAlphabet.charAt(j2));
        String g = Character.toString(territory.letters.charAt(d));
        String h = Character.toString(territory.codeAlphabet.charAt(e));
        String checkChar = territory.checkCharacter(i, j);
        String output = latChar + c + b + g + f + h + checkChar;
        // As in encodeStandard, the key excludes the finest digits so decodeAlternate can
        // recompute it from the leading characters.
        int key = (i - j2) * 5 + (j - e) * 3;
        return territory.permuteSuffixReverse(output, key);
    }

    /**
     * Produces six characters: the first folds the latitude and longitude block numbers into one
     * index through getLinearIndex, then come the middle and fine digits and the check character.
     * getEncodingMode chooses this layout only for unit grids whose block count is at most 33.
     */
    String encodeAlternateLetters(double latitude, double longitude) {
        int letterFactor = 34 * 34;
        int[] grid = getShortGridOffsets(latitude, longitude);
        int latCount = grid[0];
        int lonCount = grid[2];
        int i = grid[1];
        int j = grid[3];

        this.gridX = i;
        this.gridY = j;
        int i2 = latCount / letterFactor;
        int latRem = latCount % letterFactor;
        int lonBlock = lonCount / letterFactor;
        int j2 = lonCount % letterFactor;
        int k = latRem % 34;
        String a = Character.toString(territory.codeAlphabet.charAt(latRem / 34)),
                b = Character.toString(territory.codeAlphabet.charAt(k));
        int c = j2 / 34;
        int d = j2 % 34;
        String e = Character.toString(territory.codeAlphabet.charAt(c)),
                f = Character.toString(territory.codeAlphabet.charAt(d));
        int linearIndex = getLinearIndex(i2, lonBlock);
        String g = Character.toString(territory.codeAlphabet.charAt(linearIndex));
        String checkChar = territory.checkCharacter(i, j);
        String output = g + a + e + b + f + checkChar;
        int key = (i - k) * 5 + (j - d) * 3;
        return territory.permuteSuffixReverse(output, key);
    }

    /**
     * Records the grid indexes even though the code itself comes entirely from the territory
     * encoder.
     */
    String encodeFallback(double latitude, double longitude) {
        gridX = territory.horizontalIndex(latitude);
        gridY = territory.verticalIndex(latitude, longitude);
        return territory.encode(latitude, longitude);
    }

    /**
     * Returns {latOffset, latIndex, lonOffset, lonIndex}, offsets being taken from the origin
     * block times 34; a south-west latitude index of 1000 gives origin 29, base 986, so index 1200
     * has offset 214.
     */
    int[] getShortGridOffsets(double latitude, double longitude) {
        int[] output = new int[4];
        int[] origin = getOriginBlock();
        int i = territory.horizontalIndex(latitude);
        int a = territory.verticalIndex(latitude, longitude);
        output[0] = i - (origin[0] * 34);
        output[1] = i;
        output[2] = a - (origin[1] * 34);
        output[3] = a;
        return output;
    }

    /**
     * Same layout as getShortGridOffsets, with offsets taken from the 884-wide block base.
     */
    int[] getLongGridOffsets(double latitude, double longitude) {
        int[] output = new int[4];
        int[] block = getBlockIndex();
        int i = territory.horizontalIndex(latitude);
        int b = territory.verticalIndex(latitude, longitude);
        output[0] = i - (block[0] * 884);
        output[1] = i;
        output[2] = b - (block[1] * 884);
        output[3] = b;
        return output;
    }

    /**
     * Measures the north-east corner against the chosen base to see how many digits the offsets
     * need.
     */
    int getEncodingMode() {
        int latIndex = territory.horizontalIndex(north);
        int lonIndex = territory.verticalIndex(north, east);
        int[] gridSize = getGridSize();
        int encodingMode;

        // Unit grids use the six-character layout only while columns times rows is at most 33,
        // keeping the folded block index small; larger boxes use the standard layout.
        if (territory.isUnitGrid() == 1) {
            encodingMode = (gridSize[0] * gridSize[1]) > 33 ? 0 : 2;
        } else {
            int[] blocks = getBlockIndex();
            int latRemainder = latIndex - blocks[0] * 884;
            int lonRemainder = lonIndex - blocks[1] * 884;
            // If the corner lies more than 884*34 past the 884 block base, the alternate layout
            // cannot hold it; the 34 base is tried, and beyond 34^3 the territory's own encoding
            // (mode 3) takes over.
            if ((latRemainder > 884 * 34) || (lonRemainder > 884 * 34)) {
                blocks = getOriginBlock();
                latRemainder = latIndex - blocks[0] * 34;
                lonRemainder = lonIndex - blocks[1] * 34;
                encodingMode = ((latRemainder > 34 * 34 * 34)
                        || (lonRemainder > 34 * 34 * 34)) ?
                        3 : 0;
            } else {
                encodingMode = 1;
            }
        }
        return encodingMode;
    }

    /**
     * Upper grid corner used by matchesRegion: the south-west indexes plus the row and column
     * counts.
     */
    int[] getMaxPoint() {
        int[] output = new int[2];
        int[] southWest = getSouthWestIndex();
        int latMax = getRowCount();
        int lonMax = getColumnCount();
        output[0] = southWest[0] + latMax;
        output[1] = southWest[1] + lonMax;
        return output;
    }

    /**
     * Pairs the box code with the projection's grid letters for the same point.
     */
    String[] encodeBoth(double latitude, double longitude) {
        String plusCode = encode(latitude, longitude);
        String simpliCode = projection.getGridLetters(latitude, longitude);
        return new String[]{plusCode, simpliCode};
    }

    /**
     * Returns the four values from decode followed by two indexes and a flag. With a two-character
     * autocode the indexes are the characters' positions in shuffledAlphabet (indexOf gives -1 for
     * a missing one) and the flag is true; any other length gives 17, 17 and false.
     */
    List parseCode(String localCode, String autocode) {
        List output1 = new ArrayList();
        int l = autocode.length();
        List output0 = decode(localCode);
        output1.add(output0.get(0));
        output1.add(output0.get(1));
        output1.add(output0.get(2));
        output1.add(output0.get(3));
        if (l != 2) {
            output1.add(17);
            output1.add(17);
            output1.add(false);
            return output1;
        }
        String x = Character.toString(autocode.charAt(0));
        int m = territory.shuffledAlphabet.indexOf(x);
        String y = Character.toString(autocode.charAt(1));
        int n = territory.shuffledAlphabet.indexOf(y);
        output1.add(m);
        output1.add(n);
        output1.add(true);
        return output1;
    }

    /**
     * Folds a latitude block x and a longitude block y into one index using the column count; with
     * 3 columns, x=1, y=2 gives 5, which decodeShort splits back as 5%3 = 2 and 5/3 = 1.
     */
    int getLinearIndex(int x, int y) {
        return x * getGridSize()[0] + y;
    }

    /**
     * Columns = ceil(lonSpan * columnsAtLatitude / 360), using the latitude nearest the equator; a
     * 2 degree span with 720000 columns gives 4000.
     */
    int getColumnCount() {
        double lat = getLatNearestEquator();
        double width = territory.columnsAtLatitude(lat);
        double v = getLonSpan() * width;
        return (int) ceil(v / 360d);
    }

    double[] getGridCoords(int i, int j) {
        double lat = territory.cellCenterLat(i);
        double lon = territory.cellCenterLon(i, j);
        return new double[]{lat,lon};
    }

    /**
     * Starts from the cell centre, adjusts it through the territory, converts it to the
     * projection's cell number via its string form, and lets the projection apply the offsets.
     */
    double[] decodeToLatLon(int cellX, int cellY, int offsetX, int offsetY) {
        double[] grid = getGridCoords(cellX, cellY);
        double lat = grid[0];
        lat = territory.shiftLatitude(lat);
        double lon = grid[1];
        lon = territory.normalizeLongitude(lon);
        double scalar = Double.parseDouble(projection.computeCellNumber(lat, lon).toString());
        return projection.getOffsetLatLon(scalar, offsetX, offsetY);
    }

    /**
     * True only if the check character equals code, length matches the current mode, and the
     * indexes lie within the south-west and maximum corners inclusive; northMatch and eastMatch
     * test the lower bounds, southMatch and westMatch the upper ones.
     */
    boolean matchesRegion(int latitude, int longitude, String code, int length) {
        String checkChar = territory.checkCharacter(latitude, longitude);
        int[] southWin = getSouthWestIndex();
        int[] extreme = getMaxPoint();
        boolean northMatch = latitude >= southWin[0];
        boolean eastMatch = longitude >= southWin[1];
        boolean southMatch = latitude <= extreme[0];
        boolean westMatch = longitude <= extreme[1];
        int encodingMode = getEncodingMode();
        switch (encodingMode) {
            default:
            // Mode 0 falls through default into this branch, so both seven-character layouts
            // expect length 7.
            case 1:
                return (code.equals(checkChar))
                        && (length == 7)
                        && (northMatch & eastMatch)
                        && (southMatch & westMatch);
            case 2:
                return (code.equals(checkChar))
                        && (length == 6)
                        && (northMatch & eastMatch)
                        && (southMatch & westMatch);
            case 3:
                return (code.equals(checkChar))
                        && ((length == 8) || (length == 9))
                        && (northMatch & eastMatch)
                        && (southMatch & westMatch);
        }
    }

    /**
     * Inverse of encodeStandard: characters 0 and 2 give the latitude's coarse and middle digits,
     * 1 and 3 the longitude's. Adding the origin base yields the indexes without their finest
     * digits, which is exactly the permutation key input.
     */
    List decodeStandard(String autocode) {
        int letterFactor = 34 * 34;
        int[] origin = getOriginBlock();
        String a = Character.toString(autocode.charAt(0));
        int b = territory.codeAlphabet.indexOf(a);
        String c = Character.toString(autocode.charAt(2));
        int d = territory.codeAlphabet.indexOf(c);
        String e = Character.toString(autocode.charAt(1));
        int f = territory.codeAlphabet.indexOf(e);
        String g = Character.toString(autocode.charAt(3));
        int h = territory.codeAlphabet.indexOf(g);
        int i = b * letterFactor + origin[0] * 34 + d * 34;
        int j = f * letterFactor + origin[1] * 34 + h * 34;
        int key = i * 5 + j * 3;
        // Only after undoing the permutation are positions 4 and 5 the fine digits and 6 the check
        // character.
        String shuffled = territory.permuteSuffixForward(autocode, key);
        String k = Character.toString(shuffled.charAt(4)),
                l = Character.toString(shuffled.charAt(5));
        int m = territory.codeAlphabet.indexOf(k),
        n = territory.codeAlphabet.indexOf(l);
        String o = Character.toString(shuffled.charAt(6));
        int p = i + m;
        int q = j + n;
        List output = new ArrayList();
        output.add(p);
        output.add(q);
        output.add(o);
        return output;
    }

    /**
     * Inverse of encodeAlternate: middle digits are looked up in territory.letters and the base is
     * the 884 block, otherwise it follows decodeStandard step for step.
     */
    List decodeAlternate(String autocode) {
        int[] block = getBlockIndex();
        String a = Character.toString(autocode.charAt(0));
        int b = territory.codeAlphabet.indexOf(a);
        String c = Character.toString(autocode.charAt(2));
        int d = territory.letters.indexOf(c);
        String e = Character.toString(autocode.charAt(1));
        int f = territory.codeAlphabet.indexOf(e);
        String g = Character.toString(autocode.charAt(3));
        int h = territory.letters.indexOf(g);
        int i = block[0] * 884 + b * 884 + d * 34;
        int j = block[1] * 884 + f * 884 + h * 34;
        int key = i * 5 + j * 3;
        String shuffled = territory.permuteSuffixForward(autocode, key);
        String k = Character.toString(shuffled.charAt(4));
        String l = Character.toString(shuffled.charAt(5));
        int m = territory.codeAlphabet.indexOf(k),
        n = territory.codeAlphabet.indexOf(l);
        String o = Character.toString(shuffled.charAt(6));
        int p = i + m ;
        int q = j + n;
        List pack = new ArrayList();
        pack.add(p);
        pack.add(q);
        pack.add(o);
        return pack;
    }

    /**
     * Inverse of encodeAlternateLetters: character 0 is unfolded into longitude block (remainder)
     * and latitude block (quotient) by the column count, each block being 1156 indexes wide.
     */
    List decodeShort(String autocode) {
        autocode = autocode.replace("-", "");
        int[] origin = getOriginBlock();
        int[] gridSize = getGridSize();
        String a = Character.toString(autocode.charAt(0));
        int b = territory.codeAlphabet.indexOf(a);
        int baseX = b % gridSize[0];
        int baseY = (int) floor(b / (double) gridSize[0]);
        String c = Character.toString(autocode.charAt(1));
        int d = territory.codeAlphabet.indexOf(c);
        String e = Character.toString(autocode.charAt(2));
        int f = territory.codeAlphabet.indexOf(e);
        int i = origin[0] * 34 + baseY * 1156 + d * 34;
        int j = origin[1] * 34 + baseX * 1156 + f * 34;
        int key = i * 5 + j * 3;
        String shuffled = territory.permuteSuffixForward(autocode, key);
        String k = Character.toString(shuffled.charAt(3));
        int l = territory.codeAlphabet.indexOf(k);
        String m = Character.toString(shuffled.charAt(4));
        int n = territory.codeAlphabet.indexOf(m);
        String o = Character.toString(shuffled.charAt(5));
        int p = i + l;
        int q = j + n;
        List dataPack;
        dataPack = new ArrayList();
        dataPack.add(p);
        dataPack.add(q);
        dataPack.add(o);
        return dataPack;
    }

    List decodeTerritory(String autocode) {
        return territory.parseCode(autocode);
    }

    /**
     * Dashes are removed before the length check, so "ABC-DEFG" counts as 7. A code is decoded
     * only when its length matches the current mode; otherwise the indexes are -1 and the check
     * string "-1". Returns {i, j, checkChar, length}.
     */
    List decode(String autocode) {
        autocode = autocode.replace("-", "");
        int length = autocode.length();
        String autoChar;
        int i, j;
        if ((getEncodingMode() == 0) && (length == 7)) {
            List data = decodeStandard(autocode);
            i = (int) data.get(0);
            j = (int) data.get(1);
            autoChar = (String) data.get(2);
        } else if ((getEncodingMode() == 1) && (length == 7)) {
            List data = decodeAlternate(autocode);
            i = (int) data.get(0);
            j = (int) data.get(1);
            autoChar = (String) data.get(2);
        } else if ((getEncodingMode() == 2) && (length == 6)) {
            List data = decodeShort(autocode);
            i = (int) data.get(0);
            j = (int) data.get(1);
            autoChar = (String) data.get(2);
        } else if ((getEncodingMode() == 3) && ((length == 8) ||
                (length == 9))) {
            List data = decodeTerritory(autocode);
            i = (int) data.get(0);
            j = (int) data.get(1);
            autoChar = (String) data.get(2);
        } else {
            i = -1;
            j = -1;
            autoChar = "-1";
        }
        // Overwrites the shared grid indexes even on failure.
        this.gridX = i;
        this.gridY = j;
        List output = new ArrayList();
        output.add(i);
        output.add(j);
        output.add(autoChar);
        output.add(length);
        return output;
    }

    /**
     * When west is positive and east negative the box is taken to wrap past 180 degrees: west 170,
     * east -170 gives 10 + 180 - 170 = 20.
     */
    double getLonSpan() {
        double west = this.west,
        east = this.east;
        double lonSpan;
        boolean crossPrimeMeridian = (west > 0) && (east < 0);
        if (crossPrimeMeridian) {
            lonSpan = (180 - west) + 180 + east;
        } else {
            lonSpan = east - west;
        }
        return lonSpan;
    }

    /**
     * Returns {columns, rows}, columns first. Each is the north-east corner's distance from the
     * origin base divided by 1156 and rounded up, e.g. a remainder of 2000 gives 2.
     */
    int[] getGridSize() {
        int[] output = new int[2];
        int[] origin = getOriginBlock();
        int latIndex = territory.horizontalIndex(north);
        double lat = getLatNearestEquator();
        int lonIndex = territory.verticalIndex(lat, this.east);
        int latRemainder = latIndex - origin[0] * 34;
        int lonRemainder = lonIndex - origin[1] * 34;
        int blockBreadth = 34 * 34;
        int rows = (int) ceil(latRemainder / (double) blockBreadth);
        int columns = (int) ceil(lonRemainder / (double) blockBreadth);
        output[0] = columns;
        output[1] = rows;
        return output;
    }

    /**
     * Grid indexes of the south-west corner; every base block and both the row and column extents
     * start from here.
     */
    int[] getSouthWestIndex() {
        int[] output = new int[2];
        int latIndex = territory.horizontalIndex(south);
        int lonIndex = territory.verticalIndex(south, west);
        output[0] = latIndex;
        output[1] = lonIndex;
        return output;
    }

    /**
     * Groups the south-west indexes into blocks of 34; callers multiply back by 34 to get the base
     * that short offsets are measured from.
     */
    int[] getOriginBlock() {
        int[] output = new int[2];
        int[] southWest = getSouthWestIndex();
        output[0] = (int) floor(southWest[0] / 34);
        output[1] = (int) floor(southWest[1] / 34);
        return output;
    }
}
