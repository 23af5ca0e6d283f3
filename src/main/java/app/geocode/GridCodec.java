/*
 * Converts latitudes and longitudes into five- or six-character addresses relative to a bounding
 * box around one place, and converts such addresses back to cell indices. The constructor stores
 * the place and calls initGrid, which sizes the box through the projection and then sets a
 * precision level, mode, alphabets and block size from the box's spans; every encoder and decoder
 * reads that state. An encoder takes cell indices from gridMath, subtracts an origin aligned to
 * multiples of 34 cells, splits the offset into block, major and minor digits, appends a check
 * character and permutes the suffix with a key built from the cell's base. A decoder reads the
 * prefix and major characters first, rebuilds that same key, reverses the permutation and adds the
 * minor digits back. Three dispatchers, decodeCode, decodeByType and decodeByLevel, pick a decoder
 * from the grid class, gridMode or precisionLevel and the address length, returning -1, -1 and
 * "-1" when the length does not match.
 */
package app.geocode;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes and decodes grid addresses for the area around a place.
 */
public class GridCodec {

    /**
     * 1156 is 34 × 34, the number of cells two base-34 digits cover on one axis. chooseLevel and
     * getGridClass cap a town's or village's spans at this width for the five-character code, and
     * initGrid divides the eastward span by it to count grid cells.
     */
    static final double TOWN_WIDTH  = 1156.0;

    /**
     * initGrid divides the northward span by this value to get spanRow. The town and village span
     * checks compare both spans against TOWN_WIDTH, which has the same value.
     */
    static final double TOWN_HEIGHT = 1156.0;

    // Grid cells per alphabet step
    static final double ALPHABET_SIZE = 34.0;

    // Degrees of latitude per row
    static final double LAT_ROW_DEG = 0.0001528844193789495;

    // Longitude offset applied before the projection
    static final double OCEAN_OFFSET = 11.561405;

    // ── Derived bounding box ──────────────────────────────────────────────────
    double minLatitude, maxLatitude;
    /**
     * Each count is a span divided by 1156 and rounded up. A range of 0 gives zero spans and
     * therefore zero counts.
     */
    int[]  gridCounts;            // {cellsEast, cellsNorth}
    /**
     * getGridClass bands on this product: at most 25, 26 to 33, or 34 and more.
     */
    int    cellCount;             // total number of grids
    /**
     * Both spans are measured in grid cells and truncated to int. chooseLevel, selectGridType and
     * computeGridLevels choose the encoding from them.
     */
    int    spanY, spanX;          // extent of bounding box in grid units

    // ── Encoding mode ─────────────────────────────────────────────────────────
    int precisionLevel;
    /**
     * computeGridLevels sets precisionLevel (declared above) and gridMode together to the same
     * value from 0 to 15. The short-code path sets precisionLevel to 16 and lets selectGridType
     * pick gridMode 16 to 19. Only encodeByType and decodeByType read gridMode.
     */
    int gridMode;
    /**
     * Each encoder overwrites cellX and cellY with the cell it encoded, and so do decodeCode,
     * decodeByType and decodeByLevel with the cell they decoded; a length mismatch in a dispatcher
     * leaves both at -1.
     */
    public int cellX;
    public int cellY;

    /**
     * Cells per block side. computeGridLevels always sets it to the secondary alphabet's length ×
     * 34 (306, 612, 850, 1020 or 1156), so the major digit always indexes inside that alphabet.
     * selectGridType never sets it.
     */
    int    blockSize;
    /**
     * Blocks per axis, set to 3, 5 or 6. The primary alphabet chosen with it has zoneDivisor²
     * characters (9, 25 or 36), so every flattenIndex result has a character.
     */
    int    zoneDivisor;
    String primaryAlphabet;       // first character of the grid code
    String secondaryAlphabet;     // major row / column characters (precision level codes)
    /**
     * For each level the tertiary alphabet has at least blockSize / 34 characters, and for modes
     * 16 to 18 it has at least span / 34. This keeps charAt on a major digit in range.
     */
    String tertiaryAlphabet;      // major row / column characters (grid mode codes)
    double minLongitude, maxLongitude;

    /**
     * initGrid and cellToBounds pass coordinates through shiftLatitude and shiftLongitude before
     * calling it, while encodeBoth passes raw lat and lon to getGridLetters.
     */
    PlusCodeConverter projection = new PlusCodeConverter();

    /**
     * decodeSixCharCode reads the first character through this alphabet only when getGridClass
     * returns 0.
     */
    String specialAlphabet  = "W23456X789ABYCDEFGZHIJKL@MNOPQ&RSTUV";
    /**
     * The three prefix alphabets hold 9, 25 and 36 characters, the squares of the zoneDivisor
     * values 3, 5 and 6 they are paired with.
     */
    String prefixAlphabetA  = "789456I23";
    String prefixAlphabetB  = "MLKJIN789HO456GPI23FABCDE";
    String prefixAlphabetC  = "VWXYZ@UNMLKJTO789HSD456GRQI23F&ABCDE";
    /**
     * Has 9 characters, and 9 × 34 = 306, the block size of levels 0, 5 and 10.
     */
    String shortAlphabet    = "I23456789";
    /**
     * Lengths 18, 25, 30 and 34, multiplied by 34, give the block sizes 612, 850, 1020 and 1156 of
     * the levels that use each one.
     */
    String alphabet18   = "23456789ABCDEFGHIJ";
    String alphabet25   = "23456789ABCDEFGHIJKLMNOPQ";
    String alphabet30   = "23456789ABCDEFGHIJKLMNOPQRSTUV";
    String alphabet34   = "23456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * All 34 characters serve as minor digits 0 to 33 in every encoder.
     */
    String fullAlphabet = "23456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    String shortAlphabetI = "I23456789";
    /**
     * Has 18 characters and serves as the tertiary alphabet for levels 1, 6 and 11.
     */
    String oddEvenAlphabet = "ACEGIKM24568OQSUWY";
    String alphabet26   = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    String skipAlphabet = "ABCDEFGHIJKLM2468NOPQRSTUVWXYZ";
    String longAlphabet = "ABCDEFGHIJKLM23456789NOPQRSTUVWXYZ";

    LocationCoder gridSystem;
    /**
     * Supplies cell indices, cell centres, check characters, the decoding alphabets and the suffix
     * permutation to the encoders and decoders.
     */
    LocationCodec gridMath;

    // ── Neighborhood identity ─────────────────────────────────────────────────
    double latitude, longitude, rangeMetres;
    /**
     * Compared without regard to case against "town" and "village"; any other value goes to
     * computeGridLevels. A null value throws in chooseLevel.
     */
    String placeType;

    GridCodec(LocationCoder coder, double lat, double lon, double range, String place) {
        gridSystem = coder;
        // A null coder throws here, before any grid state exists.
        gridMath   = coder.territory;
        latitude   = lat;
        longitude  = lon;
        rangeMetres = range;
        placeType  = place;
        // initGrid must run last because it reads latitude, longitude, rangeMetres and placeType,
        // which are assigned above.
        initGrid();
    }

    /**
     * Row-major flattening: with zoneDivisor 3, block (1, 2) maps to 1 × 3 + 2 = 5. The decoders
     * recover the pair with / and %.
     */
    int flattenIndex (int y, int x) { return y * zoneDivisor + x; }

    /**
     * Worked example, with origin {29, 40}, east 1000 and north 1400. cellEast = 1000 − 986 = 14,
     * giving major 0 and minor 14. cellNorth = 1400 − 1360 = 40, giving major 1 and minor 6. Both
     * offsets must lie in 0..1155, or charAt throws.
     */
    String encodeShortCode(double lat, double lon) {
        int east  = gridMath.horizontalIndex(lat);
        int north = gridMath.verticalIndex(lat, lon);
        cellX = east; cellY = north;
        int[] origin = getCellOrigin();
        int cellEast  = east  - origin[0] * 34;
        int cellNorth = north - origin[1] * 34;
        int eMajor = cellEast / 34,  eMinor = cellEast % 34;
        int nMajor = cellNorth / 34, nMinor = cellNorth % 34;
        String addr = Character.toString(fullAlphabet.charAt(eMajor))
                    + Character.toString(fullAlphabet.charAt(nMajor))
                    + Character.toString(fullAlphabet.charAt(eMinor))
                    + Character.toString(fullAlphabet.charAt(nMinor))
                    + gridMath.checkCharacter(east, north);
        // east − eMinor equals origin[0] × 34 + eMajor × 34, the base the decoder rebuilds. In the
        // example the key is 5 × 986 + 3 × 1394 = 9112.
        return gridMath.permuteSuffixReverse(addr, 5 * (east - eMinor) + 3 * (north - nMinor));
    }

    /**
     * The first two characters are read before the permutation is undone because the key depends
     * on them. Unknown characters give -1 from indexOf and are not rejected here.
     */
    List decodeShortCode(String digitalAddress) {
        String addr = digitalAddress.replace("-", "");
        int[] origin = getCellOrigin();
        String character = Character.toString(addr.charAt(0));
        int northMajor = gridMath.codeAlphabet.indexOf(character);
        character = Character.toString(addr.charAt(1));
        int eastMajor = gridMath.codeAlphabet.indexOf(character);
        // northBase pairs origin[0] with character 0, which encodeShortCode wrote from east. The
        // first result is therefore the east index: in the example, 986 + 14 = 1000.
        int   northBase = origin[0] * 34 + northMajor * 34;
        int   eastBase  = origin[1] * 34 + eastMajor * 34;
        // Gives the same key as encodeShortCode, 5 × (origin[0]·34 + major·34) + 3 × (origin[1]·34
        // + major·34), or 9112 in the example.
        addr = gridMath.permuteSuffixForward(addr, 5 * northBase + 3 * eastBase);
        character = Character.toString(addr.charAt(2));
        int eMinor = gridMath.codeAlphabet.indexOf(character);
        character = Character.toString(addr.charAt(3));
        int nMinor = gridMath.codeAlphabet.indexOf(character);
        String checkChar = Character.toString(addr.charAt(4));
        List result = new ArrayList();
        result.add(northBase + eMinor);
        result.add(eastBase + nMinor);
        result.add(checkChar);
        // This is the length after hyphens are removed, 5 for a well-formed short code.
        result.add(addr.length());
        return result;
    }

    /**
     * Computes the bounding box, grid counts and spans around the place.
     */
    final void initGrid() {
        // One row per 17 metres, rounded up. A range of 500 m gives ceil(29.4) = 30 rows each way.
        int gridRows = (int) Math.ceil(rangeMetres / 17.0);  // rows on each side of the centre
        // Cell numbers come from shifted coordinates, with latitude in 0..180 and longitude in
        // 0..360.
        BigInteger gp = projection.computeCellNumber(
            shiftLatitude(latitude), shiftLongitude(longitude));
        // Steps gridRows cells west and east of the centre cell to find the box's east–west edges.
        BigInteger gpLow  = gp.subtract(new BigInteger(Integer.toString(gridRows)));
        BigInteger gpHigh = gp.add(new BigInteger(Integer.toString(gridRows)));

        // Index 1 of the cell centre is the shifted longitude, which unshiftLongitude maps back to
        // −180..180.
        minLongitude = unshiftLongitude(projection.getCellCenter(Double.parseDouble(gpLow.toString()))[1]);
        maxLongitude  = unshiftLongitude(projection.getCellCenter(Double.parseDouble(gpHigh.toString()))[1]);

        // Latitude edges are the centre row ± gridRows, converted back through LAT_ROW_DEG degrees
        // per row.
        double centerRow = projection.latitudeToRow(shiftLatitude(latitude));
        double gsLow  = centerRow - gridRows;
        double gsHigh = centerRow + gridRows;
        minLatitude = unshiftLatitude(gsLow  * LAT_ROW_DEG);
        maxLatitude  = unshiftLatitude(LAT_ROW_DEG * gsHigh);
        // The BigInteger cell numbers are converted to doubles so the box width can be computed.
        double ceWest = Double.parseDouble(gpLow.toString());
        double ceEast = Double.parseDouble(gpHigh.toString());
        // The rows span 2 × gridRows, up to rounding. In the 500 m example that is 60 rows, and
        // ceil(60 / 1156) = 1.
        int spanRow   = (int) Math.ceil((gsHigh - gsLow) / TOWN_HEIGHT);

        gridCounts = new int[]{(int) Math.ceil((ceEast - ceWest) / TOWN_WIDTH), spanRow};
        cellCount = gridCounts[0] * gridCounts[1];
        // Both spans come out at about 2 × gridRows, 60 in the example, which puts a town on the
        // short-code path.
        spanY = (int) (gsHigh - gsLow);
        spanX = (int) (ceEast - ceWest);
        // Must run after the spans are set, because every level choice reads them.
        chooseLevel();
    }

    /**
     * Selects the encoding resolution level for the zone.
     */
    void chooseLevel() {
        // Towns and villages that fit in a single cell use the short code.
        if (placeType.equalsIgnoreCase("town") || placeType.equalsIgnoreCase("village")) {
            // A town or village wider than one 1156-cell grid on either axis falls back to the
            // block-based levels.
            if (spanX > TOWN_WIDTH || spanY > TOWN_WIDTH) {
                computeGridLevels();
                return;
            }
            // Level 16 routes encodeCode to the short code and makes decodeByLevel accept five
            // characters.
            precisionLevel = 16;
            selectGridType();
        } else {
            // Any other place type always gets a block-based level, however small its span.
            computeGridLevels();
        }
    }

    /**
     * Returns a class constant determined by placeType, cell dimensions and cell count:
     *   4 → town or village within a single cell, the zones that chooseLevel gives short codes
     *   1 → at most 25 cells
     *   2 → 26 to 33 cells
     *   0 → 34 or more cells
     */
    int getGridClass() {
        // Matched as in chooseLevel, so class 4 reads the five-character codes it gives; a suburb
        // always has six-character codes.
        if (placeType.equalsIgnoreCase("town") || placeType.equalsIgnoreCase("village")) {
            // Uses the same span test as chooseLevel, so class 4 exactly matches the zones given
            // short codes.
            if (spanX <= TOWN_WIDTH && spanY <= TOWN_WIDTH) return 4;
            // A town or village too large for one cell is classed by cellCount exactly as other
            // places are.
            if (cellCount > 25) return (25 < cellCount && cellCount < 34) ? 2 : 0;
        } else {
            if (cellCount > 25) return (25 < cellCount && cellCount < 34) ? 2 : 0;
        }
        return 1;
    }

    /** Cell indices of the south-west corner of the bounding box. */
    int[] getMinCell() {
        // Both indices come from minLatitude, and the second also uses minLongitude, the box's
        // south-west corner.
        return new int[]{gridMath.horizontalIndex(minLatitude), gridMath.verticalIndex(minLatitude, minLongitude)};
    }

    /** Origin of the bounding box in units of 34 cells. */
    int[] getCellOrigin() {
        int[] origin = new int[2];
        int[] minCell = getMinCell();
        // Integer division has already truncated, so a minimum cell of 1000 gives origin 29 and a
        // base of 29 × 34 = 986.
        origin[0] = (int) Math.floor(minCell[0] / 34);
        origin[1] = (int) Math.floor(minCell[1] / 34);
        return origin;
    }

    double shiftLatitude(double lat) { return lat + 90.0; }

    double shiftLongitude(double lon) {
        // Shifts the longitude and wraps it into 0..360. For example, 170 becomes 361.561405,
        // which wraps to 1.561405.
        double nsLon = lon + 180.0 + OCEAN_OFFSET;
        if (nsLon > 360.0) nsLon -= 360.0;
        return nsLon;
    }

    /**
     * Uses the same steps and the same key formula as decodeShortCode, and returns the east index
     * first.
     */
    List decodeFiveCharCode(String addr) {
        addr = addr.replace("-", "");

        int[] origin = getCellOrigin();
        String character = Character.toString(addr.charAt(0));
        int northMajor = gridMath.codeAlphabet.indexOf(character);
        character = Character.toString(addr.charAt(1));
        int eastMajor = gridMath.codeAlphabet.indexOf(character);

        int northBase = origin[0] * 34 + northMajor * 34;
        int eastBase  = origin[1] * 34 + eastMajor * 34;

        // Permute using 5×northBase + 3×eastBase (same invariant as encode)
        addr = gridMath.permuteSuffixForward(addr, 5 * northBase + 3 * eastBase);
        character = Character.toString(addr.charAt(2));
        int subEast = gridMath.codeAlphabet.indexOf(character);
        character = Character.toString(addr.charAt(3));
        int subNorth = gridMath.codeAlphabet.indexOf(character);
        // The check character is taken after the permutation is undone, at position 4 of the five.
        String checkStr = Character.toString(addr.charAt(4));

        List result = new ArrayList();
        result.add(northBase + subEast);
        result.add(eastBase + subNorth);
        result.add(checkStr);
        result.add(addr.length());
        return result;
    }

    /**
     * Turns the box's latitude extent into gridMath latitude units, rounded up so a partial step
     * counts as one.
     */
    int getLatitudeSteps() { return (int) Math.ceil((maxLatitude - minLatitude) * gridMath.latUnits / 180.0); }

    double getOriginLatitude() {
        // Returns the box latitude nearest the equator, or 0 when the box straddles it.
        // columnsAtLatitude is evaluated there.
        if (minLatitude > 0.0 && maxLatitude > 0.0) return minLatitude;
        if (minLatitude < 0.0 && maxLatitude < 0.0) return maxLatitude;
        return 0.0;
    }

    /**
     * Reads a six-character address as one grid-cell prefix, two major characters, two minor
     * characters and a check character.
     */
    List decodeSixCharCode(String addr) {
        int[] origin = getCellOrigin();
        addr = addr.replace("-", "");
        String prefix = Character.toString(addr.charAt(0));
        int codeA;
        // Grid class 0 (34 or more cells) reads the prefix through specialAlphabet; other classes
        // use gridMath.codeAlphabet.
        if (getGridClass() == 0) {
            codeA = specialAlphabet.indexOf(prefix);
        } else {
            codeA = gridMath.codeAlphabet.indexOf(prefix);
        }
        // Column and row of the cell within the bounding box
        int gridRow = (int) Math.floor(codeA / gridCounts[0]);
        int gridCol = (int) Math.floor(codeA % gridCounts[0]);
        String character = Character.toString(addr.charAt(1));
        int northMajor = gridMath.codeAlphabet.indexOf(character);
        character = Character.toString(addr.charAt(2));
        int eastMajor = gridMath.codeAlphabet.indexOf(character);
        int northBase;
        int eastBase;
        String unpermuted;
        // The base adds three layers: the origin in 34-cell steps, whole 1156-cell grid cells, and
        // 34-cell majors.
        northBase = (origin[0]) * 34;
        northBase += gridRow * 1156;
        northBase += northMajor * 34;

        eastBase = origin[1] * 34;
        eastBase += gridCol * 1156;
        eastBase += eastMajor * 34;

        // The key is built from the bases before the minor digits are added, mirroring the
        // encoders' east − minor and north − minor.
        unpermuted = gridMath.permuteSuffixForward(addr, 5 * northBase + 3 * eastBase);
        character = Character.toString(unpermuted.charAt(3));
        int northMinor = gridMath.codeAlphabet.indexOf(character);
        character = Character.toString(unpermuted.charAt(4));
        int eastMinor = gridMath.codeAlphabet.indexOf(character);
        // Position 5 holds the check character once the permutation is undone.
        character = Character.toString(unpermuted.charAt(5));

        int cellNorth = northBase + northMinor;
        int cellEast = eastBase + eastMinor;
        List result = new ArrayList();
        result.add(cellNorth);
        result.add(cellEast);
        result.add(character);
        result.add(unpermuted.length());
        return result;
    }

    /** Cell indices of the north-east corner of the bounding box. */
    int[] getMaxCell() {
        // The north-east corner adds the latitude steps and the longitude cell count to the
        // south-west corner cell.
        int[] maxCell = new int[2];
        int[] minCell = getMinCell();
        maxCell[0] = minCell[0] + getLatitudeSteps();
        maxCell[1] = minCell[1] + getLongitudeCellCount();
        return maxCell;
    }

    double unshiftLatitude(double cey) { return cey - 90.0; }

    double unshiftLongitude(double cex) {
        // Reverses shiftLongitude: 1.561405 becomes −10, wraps to 350, and gives 170 after
        // subtracting 180.
        double e = cex - OCEAN_OFFSET;
        if (e < 0.0) e += 360.0;
        e -= 180.0;
        return e;
    }

    double[] cellToCoordinates(int east, int north) {
        // Element 0 is the centre latitude and element 1 the centre longitude, both taken from
        // gridMath.
        double x = gridMath.cellCenterLat(east);
        double y = gridMath.cellCenterLon(east, north);
        return new double[]{x, y};
    }

    /**
     * Index 0 of cellToCoordinates is the latitude and goes to shiftLatitude; index 1, the
     * longitude, goes to shiftLongitude.
     */
    double[] cellToBounds(int x, int y, int subRow, int subColumn) {
        // x and y go to cellToCoordinates as east and north.
        double [] coords = cellToCoordinates(x, y);
        double shiftedLat = shiftLatitude(coords[0]);
        double shiftedLon = shiftLongitude(coords[1]);
        BigInteger gp = projection.computeCellNumber(shiftedLat, shiftedLon);
        double cellNumber = Double.parseDouble(gp.toString());
        // subRow and subColumn choose an offset within the projection cell that holds this cell's
        // centre.
        double [] bounds = projection.getOffsetLatLon(cellNumber, subRow, subColumn);
        return bounds;
    }

    /**
     * The order is longitudes first, then latitudes: {minLon, maxLon, minLat, maxLat}.
     */
    double[] getBounds() { return new double[]{minLongitude, maxLongitude, minLatitude, maxLatitude}; }

    int getLongitudeCellCount() {
        // Uses the column count at the latitude nearest the equator.
        double gsRef = getOriginLatitude();
        double columns = gridMath.columnsAtLatitude(gsRef);
        return (int) Math.ceil(getLongitudeSpan() * columns / 360.0);
    }

    /** Checks the check character of a 5- or 6-character address against the given cell. */
    boolean isValidCheck(int east, int north, String checkChar, int charCount) {
        int[] minCell = getMinCell();
        int[] maxCell = getMaxCell();
        int minEast = minCell[0];
        int minNorth = minCell[1];
        int maxEast = maxCell[0];
        int maxNorth = maxCell[1];
        // A length other than 5 or 6 returns false without computing a check character.
        return charCount >= 5 && charCount <= 6 ? gridMath.checkCharacter(east, north).equals(checkChar) : false;
    }

    /**
     * Decodes a digital address string back to cell coordinates.
     *
     * @param  addr  digital address (hyphens optional)
     * @return List { cellX, cellY, checkChar, addrLen }
     */
    List decodeCode(String addr) {
        // Chooses the decoder from getGridClass rather than from precisionLevel or gridMode.
        List result = new ArrayList();
        int charCount = addr.replace("-", "").length();
        int resultX = -1, resultY = -1;
        String checkChar = "-1";

        // Only class 4 with five characters takes the five-character path; class 4 with six
        // characters falls through to -1.
        if (getGridClass() == 4 && charCount == 5) {
            List parsed = decodeFiveCharCode(addr);
            resultX   = (Integer)parsed.get(0);
            resultY   = (Integer)parsed.get(1);
            checkChar = (String) parsed.get(2);
        } else if (getGridClass() == 0 || getGridClass() == 1 || getGridClass() == 2 || getGridClass()  == 3) {
            if (charCount == 6) {
                List parsed = decodeSixCharCode(addr);
                resultX   = (Integer)parsed.get(0);
                resultY   = (Integer)parsed.get(1);
                checkChar = (String) parsed.get(2);
            }
        }

        // Overwrites cellX and cellY even on a mismatch, leaving them at -1.
        cellX = resultX;
        cellY = resultY;
        result.add(resultX);
        result.add(resultY);
        result.add(checkChar);
        result.add(charCount);
        return result;
    }

    double getLongitudeSpan() {
        // Bounding box crossing the antimeridian
        if (minLongitude > 0.0 && maxLongitude < 0.0)
            return (180.0 - minLongitude) + (180.0 + maxLongitude);
        // Across the antimeridian, for example from 179 to −179, the span is 1 + 1 = 2 degrees
        // rather than −358.
        return maxLongitude - minLongitude;
    }

    /**
     * Decodes an address together with an optional two-character sub-code.
     */
    List decodeWithSubCode(String addr, String subCode) {
        // A null subCode throws here.
        int subLength = subCode.length();
        List decoded = decodeByType(addr);
        List result = new ArrayList();
        result.add(decoded.get(0));
        result.add(decoded.get(1));
        result.add(decoded.get(2));
        result.add(decoded.get(3));
        // Any sub-code not exactly two characters long, including an empty one, yields 17, 17 and
        // FALSE. The list then has seven elements.
        if (subLength != 2) {
            result.add(17);
            result.add(17);
            result.add(Boolean.FALSE);
        } else {
            // indexOf gives -1 for a character outside shuffledAlphabet, and that value is stored
            // as it is.
            int subRow = gridMath.shuffledAlphabet.indexOf(Character.toString(subCode.charAt(0)));
            int subCol = gridMath.shuffledAlphabet.indexOf(Character.toString(subCode.charAt(1)));
            result.add(subRow);
            result.add(subCol);
            result.add(Boolean.TRUE);
        }
        return result;
    }

    String[] encodeBoth(double lat, double lon) {
        // The second code comes from the projection using unshifted lat and lon.
        return new String[]{encodeByType(lat, lon), projection.getGridLetters(lat, lon)};
    }

    /**
     * Example with zoneDivisor 3 and blockSize 306: cellEast 400 gives block 1, remainder 94,
     * major 2 and minor 26; cellNorth 700 gives block 2, remainder 88, major 2 and minor 20.
     */
    String encodeGridCode(double lat, double lon) {
        int east  = gridMath.horizontalIndex(lat);
        int north = gridMath.verticalIndex(lat, lon);
        cellX = east; cellY = north;
        int[] origin = getCellOrigin();
        int cellEast  = east  - origin[0] * 34;
        int cellNorth = north - origin[1] * 34;

        int eBlock = cellEast / blockSize;
        int eCell  = cellEast % blockSize;
        int eMajor = eCell / (int) ALPHABET_SIZE;
        int eMinor = eCell % (int) ALPHABET_SIZE;
        int nBlock = cellNorth / blockSize;
        int nCell  = cellNorth % blockSize;
        int nMajor = nCell / (int) ALPHABET_SIZE;
        int nMinor = nCell % (int) ALPHABET_SIZE;
        // Block (1, 2) flattens to 1 × 3 + 2 = 5, which picks the sixth character of
        // primaryAlphabet.
        int zIdx   = flattenIndex(eBlock, nBlock);

        String code =
            Character.toString(primaryAlphabet.charAt(zIdx)) +
            Character.toString(tertiaryAlphabet.charAt(eMajor)) +
            Character.toString(tertiaryAlphabet.charAt(nMajor)) +
            Character.toString(fullAlphabet.charAt(eMinor)) +
            Character.toString(fullAlphabet.charAt(nMinor)) +
            gridMath.checkCharacter(east, north);
        // east − eMinor equals origin·34 + block·blockSize + major·34, which is exactly northBase
        // in decodeGridCode.
        return gridMath.permuteSuffixReverse(code, 5 * (east - eMinor) + 3 * (north - nMinor));
    }

    List decodeGridCode(String addr) {
        int[] origin = getCellOrigin();
        addr = addr.replace("-", "");
        String character = Character.toString(addr.charAt(0));
        int prefixIdx = primaryAlphabet.indexOf(character);
        // Undoes flattenIndex: prefix 5 with zoneDivisor 3 gives blocks 1 and 2.
        int eBlock = (int) Math.floor(prefixIdx / zoneDivisor);
        int nBlock = (int) Math.floor(prefixIdx % zoneDivisor);
        character = Character.toString(addr.charAt(1));
        int eMajor = tertiaryAlphabet.indexOf(character);
        character = Character.toString(addr.charAt(2));
        int nMajor = tertiaryAlphabet.indexOf(character);
        // Rebuilds the encoder's east − eMinor: in the example, origin[0]·34 + 306 + 68.
        int northBase = origin[0] * 34 + eBlock * blockSize + eMajor * (int) ALPHABET_SIZE;
        int eastBase  = origin[1] * 34 + nBlock * blockSize + nMajor * (int) ALPHABET_SIZE;
        addr = gridMath.permuteSuffixForward(addr, 5 * northBase + 3 * eastBase);
        character = Character.toString(addr.charAt(3));
        // Minors are read through fullAlphabet, the same alphabet encodeGridCode wrote them with.
        int eMinor = fullAlphabet.indexOf(character);
        character = Character.toString(addr.charAt(4));
        int nMinor = fullAlphabet.indexOf(character);
        String checkChar = Character.toString(addr.charAt(5));
        List result = new ArrayList();
        result.add(northBase + eMinor);
        result.add(eastBase + nMinor);
        result.add(checkChar);
        result.add(addr.length());
        return result;
    }

    /**
     * Mode-aware decoder — dispatches to decodeStandardCode or decodeGridCode
     * based on gridMode.
     */
    List decodeByType(String addr) {
        List result = new ArrayList();
        int charCount = addr.replace("-", "").length();
        int mode = gridMode;
        int resultX = -1, resultY = -1;
        String checkChar = "-1";
        // Modes 16 to 18 accept only five characters; all other modes, including 19, accept only
        // six.
        if ((mode == 16 || mode == 17 || mode == 18) && charCount == 5) {
            List parsed = decodeStandardCode(addr);
            resultX   = (Integer)parsed.get(0);
            resultY   = (Integer)parsed.get(1);
            checkChar = (String) parsed.get(2);
        } else if (charCount == 6 && mode != 16 && mode != 17 && mode != 18) {
            List parsed = decodeGridCode(addr);
            resultX   = (Integer)parsed.get(0);
            resultY   = (Integer)parsed.get(1);
            checkChar = (String) parsed.get(2);
        }
        cellX = resultX;
        cellY = resultY;
        result.add(resultX);
        result.add(resultY);
        result.add(checkChar);
        result.add(charCount);
        return result;
    }

    String encodeByType(double lat, double lon) {
        String result;
        // Modes 16 to 18 share the five-character standard code; every other mode, 19 included,
        // takes encodeGridCode.
        switch (gridMode) {
            case 16: result = encodeStandardCode(lat, lon);  break;
            case 17: result = encodeStandardCode(lat, lon);    break;
            case 18: result = encodeStandardCode(lat, lon);    break;
            default:  result = encodeGridCode(lat, lon);    break;
        }
        return result;
    }

    /** Selects gridMode 16-19 from the zone spans. */
    public void selectGridType() {
        // Both spans must fall in the same band. A 200 × 300 zone matches none and gets mode 19,
        // keeping its earlier tertiary alphabet.
        if (spanX <= 272 && spanY <= 272) {
            gridMode = 16; tertiaryAlphabet = shortAlphabetI;
        } else if (272 < spanX && spanX <= 884 && 272 < spanY && spanY <= 884) {
            gridMode = 17; tertiaryAlphabet = alphabet26;
        } else if (884 < spanX && spanX <= 1156 && 884 < spanY && spanY <= 1156) {
            gridMode = 18; tertiaryAlphabet = longAlphabet;
        } else {
            gridMode = 19;
        }
    }

    /**
     * Same layout as encodeShortCode, but the major characters come from tertiaryAlphabet, so
     * offsets must stay below its length × 34.
     */
    String encodeStandardCode(double lat, double lon) {
        int east  = gridMath.horizontalIndex(lat);
        int north = gridMath.verticalIndex(lat, lon);
        cellX = east; cellY = north;
        int[] origin   = getCellOrigin();
        int   cellEast  = east  - origin[0] * 34;
        int   cellNorth = north - origin[1] * 34;

        int eMajor = cellEast  / (int) ALPHABET_SIZE;
        int eMinor = cellEast  % (int) ALPHABET_SIZE;
        int nMajor = cellNorth / (int) ALPHABET_SIZE;
        int nMinor = cellNorth % (int) ALPHABET_SIZE;
        String code = Character.toString(tertiaryAlphabet.charAt(eMajor))
                    + Character.toString(tertiaryAlphabet.charAt(nMajor))
                    + Character.toString(fullAlphabet.charAt(eMinor))
                    + Character.toString(fullAlphabet.charAt(nMinor))
                    + gridMath.checkCharacter(east, north);
        return gridMath.permuteSuffixReverse(code, 5 * (east - eMinor) + 3 * (north - nMinor));
    }

    /**
     * Majors are read through tertiaryAlphabet and minors through gridMath.codeAlphabet.
     */
    List decodeStandardCode(String addr) {
        String code = addr.replace("-", "");
        int[] origin = getCellOrigin();
        String character = Character.toString(code.charAt(0));
        int northMajor = tertiaryAlphabet.indexOf(character);
        character = Character.toString(code.charAt(1));
        int eastMajor = tertiaryAlphabet.indexOf(character);
        int   northBase = origin[0] * 34 + northMajor * 34;
        int   eastBase  = origin[1] * 34 + eastMajor * 34;
        code = gridMath.permuteSuffixForward(code, 5 * northBase + 3 * eastBase);
        character = Character.toString(code.charAt(2));
        int eMinor = gridMath.codeAlphabet.indexOf(character);
        character = Character.toString(code.charAt(3));
        int nMinor = gridMath.codeAlphabet.indexOf(character);
        String checkChar = Character.toString(code.charAt(4));
        List result = new ArrayList();
        result.add(northBase + eMinor);
        result.add(eastBase + nMinor);
        result.add(checkChar);
        result.add(code.length());
        return result;
    }

    /**
     * Same digit split and key as encodeGridCode, but the major characters come from
     * secondaryAlphabet.
     */
    String encodeAlternateCode(double lat, double lon) {
        int east  = gridMath.horizontalIndex(lat);
        int north = gridMath.verticalIndex(lat, lon);
        cellX = east; cellY = north;
        int[] origin = getCellOrigin();
        int cellEast  = east  - origin[0] * 34;
        int cellNorth = north - origin[1] * 34;

        // Stage 1: block within the bounding box
        int eBlock = cellEast / blockSize;
        int eCell  = cellEast % blockSize;
        int nBlock = cellNorth / blockSize;
        int nCell  = cellNorth % blockSize;
        int zIdx   = flattenIndex(eBlock, nBlock);

        // Stage 2: local
        int eMajor = eCell / (int) ALPHABET_SIZE;
        int eMinor = eCell % (int) ALPHABET_SIZE;
        int nMajor = nCell / (int) ALPHABET_SIZE;
        int nMinor = nCell % (int) ALPHABET_SIZE;

        String code =
            Character.toString(primaryAlphabet.charAt(zIdx)) +      // block prefix
            Character.toString(secondaryAlphabet.charAt(eMajor)) +   // major row
            Character.toString(secondaryAlphabet.charAt(nMajor)) +   // major col
            Character.toString(fullAlphabet.charAt(eMinor)) +        // minor row digit
            Character.toString(fullAlphabet.charAt(nMinor)) +        // minor col digit
            gridMath.checkCharacter(east, north);
        return gridMath.permuteSuffixReverse(code, 5 * (east - eMinor) + 3 * (north - nMinor));
    }

    /**
     * Mirrors encodeAlternateCode by reading the majors through secondaryAlphabet.
     */
    List decodeAlternateCode(String addr) {
        int[] origin = getCellOrigin();
        addr = addr.replace("-", "");
        String character = Character.toString(addr.charAt(0));
        int prefixIdx = primaryAlphabet.indexOf(character);
        int eBlock = (int) Math.floor(prefixIdx / zoneDivisor);
        int nBlock = (int) Math.floor(prefixIdx % zoneDivisor);
        character = Character.toString(addr.charAt(1));
        int eMajor = secondaryAlphabet.indexOf(character);
        character = Character.toString(addr.charAt(2));
        int nMajor = secondaryAlphabet.indexOf(character);
        int northBase = origin[0] * 34 + eBlock * blockSize + eMajor * (int) ALPHABET_SIZE;
        int eastBase  = origin[1] * 34 + nBlock * blockSize + nMajor * (int) ALPHABET_SIZE;
        addr = gridMath.permuteSuffixForward(addr, 5 * northBase + 3 * eastBase);
        character = Character.toString(addr.charAt(3));
        int eMinor = fullAlphabet.indexOf(character);
        character = Character.toString(addr.charAt(4));
        int nMinor = fullAlphabet.indexOf(character);
        String checkChar = Character.toString(addr.charAt(5));
        List result = new ArrayList();
        result.add(northBase + eMinor);
        result.add(eastBase + nMinor);
        result.add(checkChar);
        result.add(addr.length());
        return result;
    }

    /**
     * Level-aware decoder — dispatches to decodeShortCode or decodeAlternateCode
     * based on precisionLevel.
     */
    List decodeByLevel(String addr) {
        int charCount = addr.replace("-", "").length();
        int resultX = -1, resultY = -1;
        String checkChar = "-1";
        // Level 16 pairs with 5 characters and every other level with 6. A mismatch returns -1, -1
        // and "-1" with the length.
        if (precisionLevel == 16 && charCount == 5) {
            List parsed = decodeShortCode(addr);
            resultX       = (Integer)parsed.get(0);
            resultY       = (Integer)parsed.get(1);
            checkChar     = (String) parsed.get(2);
        } else if (charCount == 6 && precisionLevel != 16) {
            List parsed = decodeAlternateCode(addr);
            resultX       = (Integer)parsed.get(0);
            resultY       = (Integer)parsed.get(1);
            checkChar     = (String) parsed.get(2);
        }
        cellX = resultX; cellY = resultY;
        List result = new ArrayList();
        result.add(resultX);
        result.add(resultY);
        result.add(checkChar);
        result.add(charCount);
        return result;
    }

    /**
     * Chooses precision level, alphabets and block size from the zone spans.
     */
    void computeGridLevels() {
        // Tries blocks of 3, 5 and then 6 per axis, each time finding th, the number of 34-cell
        // majors one block must hold, and keeping the first block size that fits.
        int tw, th;
        zoneDivisor = 3;

        // 102 = 3 × 34. A 600-cell span gives ceil(5.9) = 6 majors, so level 0 applies, and 3 ×
        // 306 = 918 cells cover it.
        double stepCells = 102.0;
        th = (int) Math.ceil(spanY / stepCells);
        tw = (int) Math.ceil(spanX / stepCells);
        // The larger axis decides, so one block size serves both axes.
        if (tw > th) th = tw;
        // The bands 9, 18, 25, 30 and 34 match the secondary alphabet lengths, so each block holds
        // th majors.
        if (th <= 9) {
            precisionLevel = 0; gridMode = 0;
            secondaryAlphabet = shortAlphabet; tertiaryAlphabet = shortAlphabetI; primaryAlphabet = prefixAlphabetA; blockSize = 306;
        } else if (9 < th && th <= 18) {
            precisionLevel = 1; gridMode = 1;
            secondaryAlphabet = alphabet18; tertiaryAlphabet = oddEvenAlphabet; primaryAlphabet = prefixAlphabetA; blockSize = 612;
        } else if (18 < th && th <= 25) {
            precisionLevel = 2; gridMode = 2;
            secondaryAlphabet = alphabet25; tertiaryAlphabet = alphabet26; primaryAlphabet = prefixAlphabetA; blockSize = 850;
        } else if (25 < th && th <= 30) {
            precisionLevel = 3; gridMode = 3;
            secondaryAlphabet = alphabet30; tertiaryAlphabet = skipAlphabet; primaryAlphabet = prefixAlphabetA; blockSize = 1020;
        } else if (30 < th && th <= 34) {
            precisionLevel = 4; gridMode = 4;
            secondaryAlphabet = alphabet34; tertiaryAlphabet = longAlphabet; primaryAlphabet = prefixAlphabetA; blockSize = 1156;
        } else {

            // 170 = 5 × 34. A 4000-cell span needs ceil(39.2) = 40 majors at step 102, too many,
            // so it gets ceil(23.5) = 24 here, which is level 7.
            stepCells = 170.0;
            th = (int) Math.ceil(spanY / stepCells);
            tw = (int) Math.ceil(spanX / stepCells);
            if (tw > th) th = tw;
            zoneDivisor = 5;
            if (th <= 9) {
                precisionLevel = 5; gridMode = 5;
                secondaryAlphabet = shortAlphabet; tertiaryAlphabet = shortAlphabetI; primaryAlphabet = prefixAlphabetB; blockSize = 306;
            } else if (9 < th && th <= 18) {
                precisionLevel = 6; gridMode = 6;
                secondaryAlphabet = alphabet18; tertiaryAlphabet = oddEvenAlphabet; primaryAlphabet = prefixAlphabetB; blockSize = 612;
            } else if (18 < th && th <= 25) {
                precisionLevel = 7; gridMode = 7;
                secondaryAlphabet = alphabet25; tertiaryAlphabet = alphabet26; primaryAlphabet = prefixAlphabetB; blockSize = 850;
            } else if (25 < th && th <= 30) {
                precisionLevel = 8; gridMode = 8;
                secondaryAlphabet = alphabet30; tertiaryAlphabet = skipAlphabet; primaryAlphabet = prefixAlphabetB; blockSize = 1020;
            } else if (30 < th && th <= 34) {
                precisionLevel = 9; gridMode = 9;
                secondaryAlphabet = alphabet34; tertiaryAlphabet = longAlphabet; primaryAlphabet = prefixAlphabetB; blockSize = 1156;
            } else {

                // 204 = 6 × 34, the last step tried.
                stepCells = 204.0;
                th = (int) Math.ceil(spanY / stepCells);
                tw = (int) Math.ceil(spanX / stepCells);
                if (tw > th) th = tw;
                zoneDivisor = 6;
                if (th <= 9) {
                    precisionLevel = 10; gridMode = 10;
                    secondaryAlphabet = shortAlphabet; tertiaryAlphabet = shortAlphabetI; primaryAlphabet = prefixAlphabetC; blockSize = 306;
                } else if (9 < th && th <= 18) {
                    precisionLevel = 11; gridMode = 11;
                    secondaryAlphabet = alphabet18; tertiaryAlphabet = oddEvenAlphabet; primaryAlphabet = prefixAlphabetC; blockSize = 612;
                } else if (18 < th && th <= 25) {
                    precisionLevel = 12; gridMode = 12;
                    secondaryAlphabet = alphabet25; tertiaryAlphabet = alphabet26; primaryAlphabet = prefixAlphabetC; blockSize = 850;
                } else if (25 < th && th <= 30) {
                    precisionLevel = 13; gridMode = 13;
                    secondaryAlphabet = alphabet30; tertiaryAlphabet = skipAlphabet; primaryAlphabet = prefixAlphabetC; blockSize = 1020;
                } else if (30 < th && th <= 34) {
                    precisionLevel = 14; gridMode = 14;
                    secondaryAlphabet = alphabet34; tertiaryAlphabet = longAlphabet; primaryAlphabet = prefixAlphabetC; blockSize = 1156;
                } else {
                    // Level and mode 15 set no alphabets or block size.
                    precisionLevel = 15; gridMode = 15;
                }
            }
        }
    }

    /**
     * Pairs with decodeByLevel: level 16 gives the five-character short code and every other level
     * the six-character alternate code.
     */
    String encodeCode(double lat, double lon) {
        return (precisionLevel != 16)
            ? encodeAlternateCode(lat, lon)
            : encodeShortCode(lat, lon);
    }
}
