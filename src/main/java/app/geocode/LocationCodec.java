package app.geocode;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts between locations and short grid codes inside a fixed rectangle of bounds. Each cell
 * index is split into a block of 22984 cells, a letter for 884, a letter for 34 and a final
 * alphabet digit: 22984 = 26 * 884 and 884 = 26 * 34. Encode, parse and validate all recompute the
 * grid from the bounds, so the bounds must not change between encoding a code and decoding it.
 */
public class LocationCodec
{

    private final double westBound;
    private final double eastBound;
    private final double southBound;
    private final double northBound;
    /**
     * Used as latitude units per 180 degrees in latitudeSteps and as units per 180 degrees in
     * gridBounds.
     */
    final double latUnits;
    final double degreesPerUnit;
    final double cellRatio;
    PlusCodeConverter projection;
    String letters;
    String codeAlphabet;
    /**
     * Written as a side effect by encode, encodeWithAlternate and parseCode. An unsupported code
     * length leaves both at -1.
     */
    public int gridX;
    public int gridY;
    String shuffledAlphabet;
    /**
     * Written as a side effect by every horizontalIndex call, including the ones made inside
     * isValid.
     */
    double offset;
    /**
     * Written as a side effect by every verticalIndex call, including the ones made inside
     * isValid.
     */
    double lastPivot;

    /**
     * Creates a codec for the given bounds
     *
     * @param pWestBoundary west boundary
     * @param pEastBoundary east boundary
     * @param pSouthBoundary south boundary
     * @param pNorthBoundary north boundary
     */
    LocationCodec(final double pWestBoundary, final double pEastBoundary, final double pSouthBoundary, final double pNorthBoundary)
    {
        latUnits = 1177360.0;
        degreesPerUnit = 0.0001528844193789495;
        cellRatio = 4.49660057059e-06;
        letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        codeAlphabet = "23456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        shuffledAlphabet = "ABCDEFGHIJKLM23456789NOPQRSTUVWXYZ";
        westBound = pWestBoundary;
        eastBound = pEastBoundary;
        southBound = pSouthBoundary;
        northBound = pNorthBoundary;
        projection = new PlusCodeConverter();
    }

    /**
     * Permutes the last three characters of the code depending on the remainder. Undoes permuteSuffixReverse for the
     * same key.
     *
     * @param pCode original code
     * @param pModulus permutation key
     * @return code with the permuted suffix
     */
    String permuteSuffixForward(final String pCode, final int pModulus)
    {
        // The code must have at least three characters, or substring fails. Only the last three
        // characters move, so the block prefix and the four letters stay readable before the
        // permutation is undone.
        final int codeLength = pCode.length();
        final int suffixStart = codeLength - 3;
        final String base = pCode.substring(0, suffixStart);
        final String char1 = Character.toString(pCode.charAt(suffixStart));
        final String char2 = Character.toString(pCode.charAt(codeLength - 2));
        final String char3 = Character.toString(pCode.charAt(codeLength - 1));
        String perm = "";
        // Java's % keeps the sign of the dividend, so a negative key lands in default and leaves
        // the suffix unchanged. The same happens in permuteSuffixReverse, so the pair stays
        // consistent. Cases 0, 2 and 4 are swaps and are their own inverse. Cases 1 and 3 are
        // rotations that permuteSuffixReverse undoes in the opposite direction.
        switch (pModulus % 6)
        {
        case 0:
            perm = char1 + char3 + char2;
            break;
        case 1:
            perm = char2 + char3 + char1;
            break;
        case 2:
            perm = char3 + char2 + char1;
            break;
        case 3:
            perm = char3 + char1 + char2;
            break;
        case 4:
            perm = char2 + char1 + char3;
            break;
        default:
            perm = char1 + char2 + char3;
            break;
        }
        return base + perm;
    }

    /**
     * Converts the projected rows of two latitudes to degrees, the second one row further
     *
     * @param pFirstLat first latitude
     * @param pSecondLat second latitude
     * @return both values in degrees
     */
    double[] scaleToDegrees(final double pFirstLat, final double pSecondLat)
    {
        final double firstRow = projectY(pFirstLat);
        // The + 1.0 extends the second value one projected row past the row of the second
        // argument.
        final double secondRow = projectY(pSecondLat) + 1.0;

        return new double[] { firstRow * degreesPerUnit, secondRow * degreesPerUnit };
    }

    /**
     * Permutes the last three characters of the code depending on the remainder
     *
     * @param pCode original code
     * @param pModulus permutation key
     * @return code with the permuted suffix
     */
    String permuteSuffixReverse(final String pCode, final int pModulus)
    {
        // encode applies this method and the parse methods apply permuteSuffixForward to undo it.
        // Both sides must receive the same key, built as xCoarse * 5 + yCoarse * 3. For example,
        // for "ABC" key 1 gives "CAB" and forward key 1 turns "CAB" back into "ABC".
        final int codeLength = pCode.length();
        final int suffixStart = codeLength - 3;
        final String base = pCode.substring(0, suffixStart);
        final String char1 = Character.toString(pCode.charAt(suffixStart));
        final String char2 = Character.toString(pCode.charAt(codeLength - 2));
        final String char3 = Character.toString(pCode.charAt(codeLength - 1));
        String perm = "";
        switch (pModulus % 6)
        {
        case 0:
            perm = char1 + char3 + char2;
            break;
        case 1:
            perm = char3 + char1 + char2;
            break;
        case 2:
            perm = char3 + char2 + char1;
            break;
        case 3:
            perm = char2 + char3 + char1;
            break;
        case 4:
            perm = char2 + char1 + char3;
            break;
        default:
            perm = char1 + char2 + char3;
            break;
        }
        return base + perm; // Resulting suffix
    }

    /**
     * Identify whether the grid is a single block in both directions (both block counts are 1)
     *
     * @return integer where (0 is not a single block and 1 is a single block)
     */
    int isUnitGrid()
    {
        // gridDimensions is recomputed from the bounds on every call. Callers that call this
        // repeatedly redo the projection math each time.
        final int[] grid = gridDimensions(); // Temporary array of grid dimensions
        return (grid[0] == 1 && grid[1] == 1) ? 1 : 0;
    }

    /**
     * Shift a latitude by 90 degrees
     *
     * @param pLat latitude in degrees
     * @return value plus 90
     */
    double shiftLatitude(final double pLat)
    {
        // 90 is exact as a float, so widening to double adds exactly 90.
        final float quadrantOffset = 90;
        return pLat + quadrantOffset;
    }

    /**
     * Normalize a longitude (-180 to 180) to the 0 to 360 scale of the projection, including its fixed offset
     *
     * @param pCartesianLon longitude (-180 domain scale)
     * @return normalized longitude on a 360 domain scale
     */
    double normalizeLongitude(final double pCartesianLon)
    {
        final float halfCircle = 180; // Half the globe
        final double offset = 11.561405; // Fixed offset of the projection
        // The wrap happens only when the sum is strictly above 360, so a sum of exactly 360 stays
        // 360. Example: 170 gives 180 + 170 + 11.561405 = 361.561405, which wraps to 1.561405.
        return (halfCircle + pCartesianLon + offset) > 360 ? (halfCircle + pCartesianLon + offset - 360)
                : halfCircle + pCartesianLon + offset; // Longitude is now on a 360 domain scale
    }

    /**
     * Number of latitude units covered by the bounds
     *
     * @return gridSpan (the number of latitude units)
     */
    int latitudeSteps()
    {
        final double latBoundsDiff = northBound - southBound; // Latitude span of the boundaries
        // Rounds up, so a partial unit still counts. Example: a 1 degree span gives 1 * 1177360 /
        // 180 = 6540.89, so 6541 steps.
        return (int) Math.ceil((latBoundsDiff * latUnits) / 180);
    }

    /**
     * Convert a Base 34 token to an int
     *
     * @param pPlusToken Base 34 token
     * @return token value parsed from Base 34
     */
    int parseBase34(final String pPlusToken)
    {
        final int lastIndex = pPlusToken.length() - 1;
        double baseTen = 0.0;
        // Most significant character first. Example: "VG" gives 29 * 34 + 14 = 1000. A character
        // outside codeAlphabet has index -1 and subtracts from the total instead of failing.
        for (int c = 0; c <= lastIndex; c++)
        {
            final char charAtC = pPlusToken.charAt(c);
            final int digit = codeAlphabet.indexOf(charAtC);
            baseTen += digit * java.lang.Math.pow(34.0, lastIndex - c);
        }
        return (int) baseTen;
    }

    /**
     * Convert an int to a Base 34 token
     *
     * @param pBaseTen value to convert
     * @return base34 token
     */
    String toBase34(int pBaseTen)
    {
        int remainder = 0; // Intermediary value
        int quotient = 0;

        // The input must be non-negative, because a negative value reaches charAt with a negative
        // index and throws.
        if ((quotient = pBaseTen) < 34)
        { // Single digit
            String result = Character.toString(codeAlphabet.charAt(quotient));
            return result;
        }
        else
        {
            remainder = quotient % 34;
            quotient = quotient / 34;

            String result = Character.toString(codeAlphabet.charAt(remainder));

            // Example: 1000 gives remainder 14 ("G") and quotient 29 ("V"), so the result is "VG".
            // Values below 34 give one character, which yields an 8-character code. Values from 34
            // up to 34 * 34 - 1 give two characters, which yields a 9-character code.
            while (quotient >= 34)
            { // Prepend the remaining digits

                remainder = quotient % 34;
                quotient = quotient / 34;

                result = Character.toString(codeAlphabet.charAt(remainder)) + result;
            }

            return Character.toString(codeAlphabet.charAt(quotient)) + result;
        }

    }

    /**
     * Latitude within the bounds that is closest to the equator: the south bound when all of the bounds are north,
     * the north bound when all of them are south, else 0.
     *
     * @return latitude used for the column count
     */
    double clampedSouth()
    {
        double lowerLat = southBound;
        // The latitude nearest the equator has the largest cosine, so columnsAtLatitude at that
        // latitude gives the widest column count for the whole bounds. A bound exactly at 0 falls
        // through to 0.0.
        if (!(lowerLat > 0 && northBound > 0))
        {
            if (lowerLat < 0 && northBound < 0)
            { // All of the domain is south
                return northBound;
            }
            lowerLat = 0.0; // Domain contains the equator
        }
        return lowerLat;
    }

    /**
     * Longitude of the center of a cell
     *
     * @param pCoordinateX cell x index
     * @param pCoordinateY cell y index
     * @return longitude of the cell center
     */
    double cellCenterLon(final int pCoordinateX, final int pCoordinateY)
    {
        final int[] grid = gridDimensions(); // Temporary array of grid dimensions
        final double[] bounds = gridBounds(); // Temporary array of grid boundaries
        final double meridianAverage = (bounds[0] + bounds[1]) / 2; // Take the average of the longitudes
        // Integer division happens before BigInteger is built, so an odd product rounds down. This
        // half-width offset must match the one in verticalIndex, or decoded rows shift.
        final BigInteger halfWidth = new BigInteger((grid[0] * 22984) / 2 + "");

        // Latitude center for decode
        final double centerLat = cellCenterLat(pCoordinateX);
        // The cell number is rebuilt from the west-edge base plus the row index, reversing the
        // subtraction in verticalIndex.
        final double parsed = Double.parseDouble(projection.computeCellNumber(shiftLatitude(centerLat), normalizeLongitude(meridianAverage)).subtract(halfWidth)
                .add(new BigInteger(pCoordinateY + "")).toString());
        final double[] center = projection.getCellCenter(parsed);
        return unnormalizeLongitude(center[1]);
    }

    /**
     * Computes the y index of a location relative to the start of the grid. Also stores the absolute cell number.
     *
     * @param pLat latitude
     * @param pLon longitude
     * @return y index on the grid
     */
    int verticalIndex(final double pLat, final double pLon)
    {
        final int[] grid = gridDimensions(); // Grid definition
        final double[] bounds = gridBounds(); // Global boundary definition
        final double meridianAverage = (bounds[0] + bounds[1]) / 2; // Take the average of the longitudes
        // The half-width offset makes the index of the mean longitude equal to half the grid
        // width. Indexes west of the grid go negative, and encode then fails on charAt.
        final BigInteger halfWidth = new BigInteger((grid[0] * 22984) / 2 + "");
        final BigInteger westBase = projection.computeCellNumber(shiftLatitude(pLat), normalizeLongitude(meridianAverage)).subtract(halfWidth);
        // Absolute cell number of the location
        lastPivot = Double.parseDouble(projection.computeCellNumber(shiftLatitude(pLat), normalizeLongitude(pLon)).toString());
        // Get the row value from the grid
        return Integer.parseInt(projection.computeCellNumber(shiftLatitude(pLat), normalizeLongitude(pLon)).subtract(westBase).toString());
    }

    /**
     * Compute the axial boundaries of the grid to be used for location indexing and computation of the
     * horizontal/vertical offset
     *
     * @return an array with the boundaries represented
     */
    double[] gridBounds()
    {
        // Columns are taken at the latitude nearest the equator so that the grid is wide enough
        // for every latitude inside the bounds.
        final double colCount = columnsAtLatitude(clampedSouth());

        final double latBoundsDiff = northBound - southBound;
        final double pvRatio = latitudeSteps() / 2.35472E06;
        // Needed to center the latitude
        final double standard = (pvRatio * 360.0) - latBoundsDiff;
        final double standardCentered = standard / 2.0;
        final double southLabelVal = southBound - standardCentered;
        final double standardFactor = projectY(southLabelVal);
        final double yMinimum = (standardFactor - 1.0) * degreesPerUnit;
        final int[] grid = gridDimensions();
        // The height covers whole blocks of 22984 units, not just the bounds, so every index up to
        // the block edge stays inside.
        final double yMaximum = grid[1] * 22984 / latUnits * 180.0 + yMinimum;

        double lonBoundsDiff = 0.0; // Longitude span of the bounds (includes crossing of the anti-meridian)
        // Only a positive west bound with a negative east bound counts as crossing the
        // anti-meridian. Example: west 170 and east -170 give a span of 20.
        if (westBound > 0 && eastBound < 0)
        { // This will cross -180/+180
            lonBoundsDiff = (180 - westBound) + 180 + eastBound;
        }
        else
        {
            lonBoundsDiff = eastBound - westBound;
        }

        final double xStandard = ((lonBoundsDiff * colCount) / 360);
        // Same centering as for latitude: whole columns minus the real span, split evenly to both
        // sides.
        final double xStandardCentered = ((Math.ceil(xStandard) / colCount) * 360) - lonBoundsDiff;
        final double standardOffset = westBound - (xStandardCentered / 2);
        final double standardMax = standardOffset + ((grid[0] * 22984 / colCount) * 360);
        final double xMinimum = standardOffset;
        double xMaximum = standardMax;
        return new double[] { xMinimum, xMaximum, yMinimum, yMaximum };
    }

    /**
     * Linear block index from the block coordinates
     *
     * @param pCoordinateX block x index
     * @param pCoordinateY block y index
     * @return linear block index
     */
    int linearIndex(final int pCoordinateX, final int pCoordinateY)
    {
        final int[] grid = gridDimensions();
        // parseMediumCode and parseLongCode invert this with % grid[0] and / grid[0]. The pair
        // round-trips only while the second argument is below grid[0].
        return (pCoordinateX * grid[0]) + pCoordinateY;
    }

    /**
     * Get the number of columns at a specified latitude
     *
     * @param pLat latitude
     * @return column count at specified latitude
     */
    int columnsAtLatitude(final double pLat)
    {
        // Example: at latitude 0 this gives ceil(40030173.59 / 17) = 2354717 columns. The count
        // shrinks with the cosine toward the poles.
        return (int) Math.ceil(
                ((Math.cos((pLat * 2.0 * Math.PI) / 360.0)) * 4.003017359204114E07) / 17.0);
    }

    /**
     * Number of columns covered by the longitude span of the bounds
     *
     * @return column count
     */
    int gridColumns()
    {
        final double colCount = columnsAtLatitude(clampedSouth());
        // Rounds up, so a partial column counts as a full one.
        return (int) Math.ceil(longitudeSpan() * colCount / 360.0);
    }

    /**
     * Checks whether the decoded grid indexes, code length and check character are valid for the bounds
     *
     * @param pGridX x cell number
     * @param pGridY y cell number
     * @param pCheckChar check character of the code
     * @param pCodeLength code length
     * @return whether the code is valid
     */
    boolean isValid(final int pGridX, final int pGridY, final String pCheckChar, final int pCodeLength)
    {
        // A single-block grid accepts only 7 characters. Any other grid accepts only 8 or 9.
        if ((isUnitGrid() == 1 && pCodeLength != 7) || (isUnitGrid() != 1 && (pCodeLength < 8 || pCodeLength > 9)))
        { // Either invalid short or invalid nonshort code length is given, invalid
            return false;
        }

        // These calls overwrite the offset and lastPivot fields as a side effect. The check
        // character is compared only after the indexes fall within the index range of the bounds.
        if (horizontalIndex(northBound) >= pGridX && horizontalIndex(southBound) <= pGridX
                && verticalIndex(clampedSouth(), eastBound) >= pGridY && verticalIndex(clampedSouth(), westBound) <= pGridY)
        { // Inside the bounds, test the check character
            final String expected = checkCharacter(pGridX, pGridY);
            return expected.equals(pCheckChar);
        }
        return false; // Outside the bounds, invalid
    }

    /**
     * Find the check character from the grid indexes
     *
     * @param pGridX grid h-index
     * @param pGridY grid v-index
     * @return character that should be used to verify the code
     */
    String checkCharacter(final int pGridX, final int pGridY)
    {
        // (x * y + x) mod 1001 mod 34 selects the character
        final BigInteger x = new BigInteger(Integer.toString(pGridX));
        final BigInteger modulus = new BigInteger("1001");
        final BigInteger y = new BigInteger(Integer.toString(pGridY));
        final BigInteger product = x.multiply(y);
        final BigInteger sum = product.add(x);
        final BigInteger alphabetSize = new BigInteger("34");
        // Example: x = 3 and y = 5 give 3 * 5 + 3 = 18, then 18 mod 1001 = 18 and 18 mod 34 = 18,
        // which is "K". BigInteger keeps x * y from overflowing int.
        final int index = Integer.valueOf(sum.mod(modulus).mod(alphabetSize).toString());
        return Character.toString(codeAlphabet.charAt(index));
    }

    /**
     * Encodes a location. Also stores its grid indexes.
     *
     * @param pLat latitude
     * @param pLon longitude
     * @return code of the location
     */
    public String encode(final double pLat, final double pLon)
    {
        // Both indexes must be non-negative, because negative remainders would reach charAt and
        // throw.
        final int xIndex = horizontalIndex(pLat);
        final int yIndex = verticalIndex(pLat, pLon);
        gridX = xIndex;
        gridY = yIndex;
        // Example: index 50000 gives block 2, remainder 4032. 4032 / 884 = 4 ("E"), remainder 496.
        // 496 / 34 = 14 ("O"), remainder 20 ("M"). Integer division has already truncated, so
        // Math.floor changes nothing.
        final int xBlock = (int) Math.floor(xIndex / 22984);
        final int xInBlock = (xIndex % 22984);

        final int xLetter1 = (int) Math.floor(xInBlock / 884);
        final int xInLetter = (xInBlock % 884);

        final int xLetter2 = (int) Math.floor(xInLetter / 34);
        final int xDigit = (xInLetter % 34);

        final String xLetter1Char = Character.toString(letters.charAt(xLetter1));
        final String xLetter2Char = Character.toString(letters.charAt(xLetter2));
        final String xDigitChar = Character.toString(codeAlphabet.charAt(xDigit));

        final int yBlock = (int) Math.floor(yIndex / 22984);
        final int yInBlock = (yIndex % 22984);

        final int yLetter1 = (int) Math.floor(yInBlock / 884);
        final int yInLetter = (yInBlock % 884);

        final int yLetter2 = (int) Math.floor(yInLetter / 34);
        final int yDigit = (yInLetter % 34);

        final String yLetter1Char = Character.toString(letters.charAt(yLetter1));
        final String yLetter2Char = Character.toString(letters.charAt(yLetter2));
        final String yDigitChar = Character.toString(codeAlphabet.charAt(yDigit));

        // Block prefix
        final String blockPrefix = toBase34(linearIndex(xBlock, yBlock));

        final String checkChar = checkCharacter(xIndex, yIndex);

        String code = "";

        if (isUnitGrid() == 1)
        {
            // Single block, no prefix
            code = xLetter1Char + yLetter1Char + xLetter2Char + yLetter2Char + xDigitChar + yDigitChar + checkChar;
        }
        else
        {
            // The layout is prefix, x letter, y letter, x letter, y letter, x digit, y digit,
            // check. The parse methods read the characters at exactly these positions.
            code = blockPrefix + xLetter1Char + yLetter1Char + xLetter2Char + yLetter2Char + xDigitChar + yDigitChar + checkChar;
        }

        // Permute the suffix with a key derived from the coarse parts of both indexes
        final int xKey = (xBlock * 22984 + xLetter1 * 884 + xLetter2 * 34) * 5;
        // The key leaves out the final digits, so parsing can rebuild it from the unpermuted
        // letters and prefix before undoing the permutation. The int can overflow for very large
        // indexes, and encode and parse then overflow identically.
        final int yKey = (yBlock * 22984 + yLetter1 * 884 + yLetter2 * 34) * 3;
        final int key = xKey + yKey;
        return permuteSuffixReverse(code, key);
    }

    /**
     * Encodes a location and also returns the grid letters of the projection. Also stores its grid indexes.
     *
     * @param pLat latitude
     * @param pLon longitude
     * @return code of the location and the grid letters
     */
    public String[] encodeWithAlternate(final double pLat, final double pLon)
    {
        // Same steps as encode, which must stay in step with this method. The only addition is the
        // grid letters of the projection as a second element.
        final int xIndex = horizontalIndex(pLat);
        final int yIndex = verticalIndex(pLat, pLon);
        gridX = xIndex;
        gridY = yIndex;
        final int xBlock = (int) Math.floor(xIndex / 22984);
        final int xInBlock = (xIndex % 22984);

        final int xLetter1 = (int) Math.floor(xInBlock / 884);
        final int xInLetter = (xInBlock % 884);

        final int xLetter2 = (int) Math.floor(xInLetter / 34);
        final int xDigit = (xInLetter % 34);

        final String xLetter1Char = Character.toString(letters.charAt(xLetter1));
        final String xLetter2Char = Character.toString(letters.charAt(xLetter2));
        final String xDigitChar = Character.toString(codeAlphabet.charAt(xDigit));

        final int yBlock = (int) Math.floor(yIndex / 22984);
        final int yInBlock = (yIndex % 22984);

        final int yLetter1 = (int) Math.floor(yInBlock / 884);
        final int yInLetter = (yInBlock % 884);

        final int yLetter2 = (int) Math.floor(yInLetter / 34);
        final int yDigit = (yInLetter % 34);

        final String yLetter1Char = Character.toString(letters.charAt(yLetter1));
        final String yLetter2Char = Character.toString(letters.charAt(yLetter2));
        final String yDigitChar = Character.toString(codeAlphabet.charAt(yDigit));

        // Block prefix
        final String blockPrefix = toBase34(linearIndex(xBlock, yBlock));

        final String checkChar = checkCharacter(xIndex, yIndex);

        String code = "";

        if (isUnitGrid() == 1)
        {
            // Single block, no prefix
            code = xLetter1Char + yLetter1Char + xLetter2Char + yLetter2Char + xDigitChar + yDigitChar + checkChar;
        }
        else
        {
            code = blockPrefix + xLetter1Char + yLetter1Char + xLetter2Char + yLetter2Char + xDigitChar + yDigitChar + checkChar;
        }

        // Permute the suffix with a key derived from the coarse parts of both indexes
        final int xKey = (xBlock * 22984 + xLetter1 * 884 + xLetter2 * 34) * 5;
        final int yKey = (yBlock * 22984 + yLetter1 * 884 + yLetter2 * 34) * 3;
        final int key = xKey + yKey;

        final String[] results =
        { permuteSuffixReverse(code, key), projection.getGridLetters(pLat, pLon) };
        return results;
    }

    /**
     * Map a value of the projection's 360 scale back to the -180 to 180 scale, removing the fixed offset
     *
     * @param pLongitude value on the 360 scale
     * @return value on the -180 to 180 scale
     */
    double unnormalizeLongitude(final double pLongitude)
    {
        double L = pLongitude;
        float halfCircle = 180;
        double offset = 11.561405;
        // Reverses normalizeLongitude. Example: 1.561405 - 11.561405 = -10, wrapped to 350, minus
        // 180 gives 170.
        L = L - offset; // Remove the fixed offset
        if (L < 0)
        { // Wrap to a positive angle
            L = L + 360;
        }
        L = L - halfCircle; // Shift to the -180 to 180 scale
        return L;
    }

    /**
     * Compute the center of a cell
     *
     * @param pCodeX cell x index
     * @param pCodeY cell y index
     * @return cell center
     */
    double[] cellCenter(final int pCodeX, final int pCodeY)
    {
        final double centerLat = cellCenterLat(pCodeX);
        final double centerLon = cellCenterLon(pCodeX, pCodeY);
        return new double[] { centerLat, centerLon };
    }

    /**
     * Compute a location from a cell and an offset within the cell
     *
     * @param pCoordinateX cell x index
     * @param pCoordinateY cell y index
     * @param pSubRow first offset within the cell
     * @param pSubColumn second offset within the cell
     * @return location
     */
    double[] decodeCell(final int pCoordinateX, final int pCoordinateY, final int pSubRow,
            final int pSubColumn)
    {
        final double[] central = cellCenter(pCoordinateX, pCoordinateY); // Bind the cell center location to an array
        // Rebuilds the cell number from the cell center so the projection can apply the offsets
        // within the cell.
        final double parsed = Double.parseDouble(projection.computeCellNumber(shiftLatitude(central[0]), normalizeLongitude(central[1])).toString());
        return projection.getOffsetLatLon(parsed, pSubRow, pSubColumn);
    }

    /**
     * Latitude of the center of a cell
     *
     * @param pGridX cell x index
     * @return latitude of the cell center
     */
    double cellCenterLat(final int pGridX)
    {
        final double[] latBounds = gridBounds();
        final double uGridYMinimum = latBounds[2];
        final double uGridYMaximum = latBounds[3];
        final double leadingx = scaleToDegrees(uGridYMinimum, uGridYMaximum)[0];
        // The + 0.5 moves from the cell edge to the cell center.
        return leadingx + ((pGridX + 0.5) * degreesPerUnit);
    }

    /**
     * Number of blocks of 22984 cells in each direction
     *
     * @return block counts (columns, rows)
     */
    int[] gridDimensions()
    {
        final int[] GRID = new int[2];
        // Rounds up, so the count is at least 1 for any positive span. A zero span gives 0 blocks,
        // which makes grid[0] zero and the later % and / by grid[0] fail.
        final int GRID_LATSTOP = (int) Math.ceil(latitudeSteps() / 22984.0);
        final int GRID_WIDEWAYS = (int) Math.ceil(gridColumns() / 22984.0);
        GRID[0] = GRID_WIDEWAYS;
        GRID[1] = GRID_LATSTOP;
        return GRID;
    }

    /**
     * Parses a code and an optional two-character suffix
     *
     * @param pCode code
     * @param pSuffix suffix
     * @return x, y, check character, code length, two suffix indexes and whether the suffix was given
     */
    List buildParsedList(final String pCode, final String pSuffix)
    {
        // Get the length of the suffix
        final int suffixLength = pSuffix.length();
        // The list layout is x, y, check character, code length, suffix index 1, suffix index 2,
        // flag. The suffix is used only when it has exactly two characters.
        final List parsed = parseCode(pCode);
        final List<Object> results = new ArrayList<Object>();
        results.add(parsed.get(0)); // x
        results.add(parsed.get(1)); // y
        results.add(parsed.get(2)); // check character
        results.add(parsed.get(3)); // code length
        if (suffixLength != 2)
        { // No two-character suffix, use the defaults
            // 17 is used as the default index for both suffix characters.
            final int DEFAULT_BLANK_INDEX = 17;
            results.add(DEFAULT_BLANK_INDEX);
            results.add(DEFAULT_BLANK_INDEX);
            results.add(Boolean.FALSE);
            return results;
        }
        final char firstChar = pSuffix.charAt(0);
        final char secondChar = pSuffix.charAt(1);

        // Indexes of the suffix characters in the shuffled alphabet
        results.add(shuffledAlphabet.indexOf(Character.toString(firstChar)));
        results.add(shuffledAlphabet.indexOf(Character.toString(secondChar)));
        results.add(Boolean.TRUE);
        return results;
    }

    /**
     * Convert a code string to its component values. Also stores the grid indexes.
     *
     * @param pCode code string, may contain '-'
     * @return x, y, check character and code length
     */
    List parseCode(final String pCode)
    {
        // Grouping dashes are removed before the length test, so the length counts only code
        // characters.
        final String UNGROUPED_STRING = pCode.replace("-", ""); // Remove the grouping character
        final int PLUS_CODE_LENGTH = UNGROUPED_STRING.length(); // Code length
        // Declare the compartments for the code fields
        List PARSE_COMPONENT = new ArrayList<>();
        // Each branch must yield x, y and the check character in that order, because the fields
        // below read positions 0 to 2.
        if (isUnitGrid() == 1 && PLUS_CODE_LENGTH == 7)
        { // Short code on a single-block grid
            PARSE_COMPONENT = parseShortCode(UNGROUPED_STRING);
        }
        else if (isUnitGrid() == 0 && PLUS_CODE_LENGTH == 8)
        {
            PARSE_COMPONENT = parseMediumCode(UNGROUPED_STRING);
        }
        else if (isUnitGrid() == 0 && PLUS_CODE_LENGTH == 9)
        {
            PARSE_COMPONENT = parseLongCode(UNGROUPED_STRING);
        }
        else
        {
            // Unsupported length
            PARSE_COMPONENT.add(-1);
            PARSE_COMPONENT.add(-1);
            PARSE_COMPONENT.add("-1");
        }
        gridX = ((Integer) PARSE_COMPONENT.get(0));
        gridY = ((Integer) PARSE_COMPONENT.get(1));
        final List<Object> parsedValue = new ArrayList<>();
        parsedValue.add(PARSE_COMPONENT.get(0));
        parsedValue.add(PARSE_COMPONENT.get(1));
        parsedValue.add(PARSE_COMPONENT.get(2));
        parsedValue.add(PLUS_CODE_LENGTH);

        return parsedValue;

    }

    /**
     * Longitude span of the bounds in degrees
     *
     * @return longitude span
     */
    double longitudeSpan()
    {
        double lonBoundsDiff;
        if (westBound > 0 && eastBound < 0)
        { // This will cross -180/+180
            lonBoundsDiff = (180 - westBound) + 180 + eastBound;
        }
        else
        {
            lonBoundsDiff = eastBound - westBound;
        }
        return lonBoundsDiff;
    }

    /**
     * Parse a 7-character code of a single-block grid
     *
     * @param pCode code
     * @return list with the decoded grid x, y and the check character
     */
    List parseShortCode(final String pCode)
    {
        final int[] grid = gridDimensions();
        // The leading "2" is codeAlphabet index 0, i.e. block 0. It shifts the code to the
        // 8-character layout so the positions match parseMediumCode.
        final String fullCode = "2" + pCode; // Implicit block prefix (index 0)
        final String blockChar = Character.toString(fullCode.charAt(0));

        // Block y index
        final int blockY = codeAlphabet.indexOf(blockChar) % grid[0];

        // Block x index
        final int blockX = (int) Math.floor(codeAlphabet.indexOf(blockChar) / (double) grid[0]);

        final String xLetter1Char = Character.toString(fullCode.charAt(1));
        final int xLetter1 = letters.indexOf(xLetter1Char);
        final int start = 2;

        final String xLetter2Char = Character.toString(fullCode.charAt(start + 1));

        final int xLetter2 = letters.indexOf(xLetter2Char);
        final String yLetter1Char = Character.toString(fullCode.charAt(start + 0));

        final int yLetter1 = letters.indexOf(yLetter1Char);

        final String yLetter2Char = Character.toString(fullCode.charAt(start + 2));

        final int yLetter2 = letters.indexOf(yLetter2Char);

        final int xBase = blockX * 22984 + xLetter1 * 884 + xLetter2 * 34;
        final int yBase = blockY * 22984 + yLetter1 * 884 + yLetter2 * 34;

        // Uses the same key formula as encode (x * 5 + y * 3), computed before the suffix is read.
        // Reading the digits before undoing the permutation would mix up x, y and the check
        // character.
        final String unpermuted = permuteSuffixForward(fullCode, xBase * 5 + yBase * 3);
        final String xDigitChar = Character.toString(unpermuted.charAt(5)); // Sixth code field
        final int xDigit = codeAlphabet.indexOf(xDigitChar);
        final String yDigitChar = Character.toString(unpermuted.charAt(6)); // Seventh code field
        final int yDigit = codeAlphabet.indexOf(yDigitChar);
        final String checkChar = Character.toString(unpermuted.charAt(7)); // Eighth code field
        final List<Object> results = new ArrayList<Object>();
        // Adds the final digit (0 to 33) to the coarse part rebuilt from the block and the two
        // letters.
        results.add(xBase + xDigit);
        results.add(yBase + yDigit);
        results.add(checkChar);
        return results;
    }

    /**
     * Parse an 8-character code
     *
     * @param plusCode code
     * @return list with the decoded grid x, y and the check character
     */
    List parseMediumCode(final String plusCode)
    {
        final int[] grid = gridDimensions();
        final String blockChar = Character.toString(plusCode.charAt(0));

        // Block y index
        final int blockY = codeAlphabet.indexOf(blockChar) % grid[0];
        // Block x index
        final int blockX = (int) Math.floor(codeAlphabet.indexOf(blockChar) / (double) grid[0]);

        final String xLetter1Char = Character.toString(plusCode.charAt(1));
        final int xLetter1 = letters.indexOf(xLetter1Char);

        final String xLetter2Char = Character.toString(plusCode.charAt(3));
        final int xLetter2 = letters.indexOf(xLetter2Char);

        final String yLetter1Char = Character.toString(plusCode.charAt(2));
        final int yLetter1 = letters.indexOf(yLetter1Char);

        final String yLetter2Char = Character.toString(plusCode.charAt(4)); // Fifth code field
        final int yLetter2 = letters.indexOf(yLetter2Char);

        final int xBase = blockX * 22984 + xLetter1 * 884 + xLetter2 * 34;
        final int yBase = blockY * 22984 + yLetter1 * 884 + yLetter2 * 34;

        // The permutation is undone on the full code, and only the last three positions (5 to 7)
        // change.
        final String unpermuted = permuteSuffixForward(plusCode, xBase * 5 + yBase * 3);
        final String xDigitChar = Character.toString(unpermuted.charAt(5)); // Sixth code field
        final int xDigit = codeAlphabet.indexOf(xDigitChar);
        final String yDigitChar = Character.toString(unpermuted.charAt(6)); // Seventh code field
        final int yDigit = codeAlphabet.indexOf(yDigitChar);
        final String checkChar = Character.toString(unpermuted.charAt(7)); // Eighth code field
        final List<Object> results = new ArrayList<Object>();
        results.add(xBase + xDigit);
        results.add(yBase + yDigit);
        results.add(checkChar);

        return results;

    }

    /**
     * Parse a 9-character code with a two-character block prefix
     *
     * @param pCode code
     * @return list with the decoded grid x, y and the check character
     */
    List parseLongCode(final String pCode)
    {
        final int[] grid = gridDimensions();
        // The two-character prefix is a base-34 block index from toBase34, so the letters start
        // one position later than in parseMediumCode.
        final String blockDigits = pCode.substring(0, 2);
        final int block = parseBase34(blockDigits);

        // Block y index
        final int blockY = block % grid[0];
        // Block x index
        final int blockX = (int) Math.floor(block / (double) grid[0]);

        final String xLetter1Char = Character.toString(pCode.charAt(2)); // Third code field
        final int xLetter1 = letters.indexOf(xLetter1Char);
        final String xLetter2Char = Character.toString(pCode.charAt(4)); // Fifth code field
        final int xLetter2 = letters.indexOf(xLetter2Char);
        final String yLetter1Char = Character.toString(pCode.charAt(3)); // Fourth code field
        final int yLetter1 = letters.indexOf(yLetter1Char);

        final String yLetter2Char = Character.toString(pCode.charAt(5));
        final int yLetter2 = letters.indexOf(yLetter2Char);
        final int xBase = blockX * 22984 + xLetter1 * 884 + xLetter2 * 34;
        final int yBase = blockY * 22984 + yLetter1 * 884 + yLetter2 * 34;

        // The suffix positions here are 6 to 8 because of the longer prefix.
        final String unpermuted = permuteSuffixForward(pCode, xBase * 5 + yBase * 3);
        final String xDigitChar = Character.toString(unpermuted.charAt(6)); // Seventh code field
        final int xDigit = codeAlphabet.indexOf(xDigitChar);
        final String yDigitChar = Character.toString(unpermuted.charAt(7)); // Eighth code field
        final int yDigit = codeAlphabet.indexOf(yDigitChar);
        final String checkChar = Character.toString(unpermuted.charAt(8)); // Ninth code field
        final List<Object> results = new ArrayList<Object>();
        results.add(xBase + xDigit);
        results.add(yBase + yDigit);
        results.add(checkChar);

        return results;

    }

    /**
     * Computes the x index of a latitude relative to the start of the grid. Also stores the projected row.
     *
     * @param pLat latitude
     * @return x index on the grid
     */
    int horizontalIndex(final double pLat)
    {
        final double[] bounds = gridBounds();

        // Shift by 90 degrees so the latitudes are not negative
        final double southLabelVal = bounds[2] + 90.0;
        final double southRow = projectY(southLabelVal);
        final double northLabelVal = pLat + 90.0;
        final double row = projectY(northLabelVal);

        // Stores the projected row of the shifted latitude. It equals row.
        offset = projection.latitudeToRow(northLabelVal);

        // The cast truncates toward zero, so a latitude just south of the grid edge also gives 0.
        return (int) (row - southRow);
    }

    /**
     * Projected row of a shifted latitude
     *
     * @param pLatAxis latitude shifted by 90 degrees
     * @return projected row
     */
    double projectY(final double pLatAxis)
    {
        return projection.latitudeToRow(pLatAxis);
    }

}
