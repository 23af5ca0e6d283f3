/*
 * Converts latitude and longitude to and from nine-character base-34 codes on an equal-area grid.
 * Latitude, shifted to 0..180, is cut into segmentCount rows, and cells are numbered continuously
 * across rows, so a cell can be split between the end of one row and the start of the next.
 * Encoding shifts the coordinates and gets a cell number from computeCellNumber. It writes that
 * number as eight base-34 digits, adds a weighted check character, then permutes three digits with
 * shuffleCode; decoding reverses these steps through unshuffleCode, parseBase34 and getCellCenter.
 * The states -1, 0 and 1 from getSideOfCell and getEdgeState mark the split cells, and
 * getGridLetters adds a 34×34 position inside the cell.
 */
package app.geocode;

import java.math.BigDecimal;
import java.math.BigInteger;

public class PlusCodeConverter {

    /**
     * Number of latitude rows; latitudeStep equals 180 divided by this, the height of one row in
     * degrees.
     */
    final double segmentCount = 1177360.0;
    private final double doubleSegmentCount = segmentCount * 2;
    public final double latitudeStep = 0.0001528844193789495;
    public final double longitudeOffset = 11.561405;
    /**
     * A digit's value is its index here, so '2' is zero and '0' and '1' never occur in a code.
     */
    final String alphabet = "23456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * The same 34 symbols in another order, used only for the two subgrid letters.
     */
    final String alternateAlphabet = "ABCDEFGHIJKLM23456789NOPQRSTUVWXYZ";

    /**
     * Expects coordinates already shifted to 0..180 and 0..360. Returns -1 in the leading strip
     * taken by the cell begun in the row below, 1 in the trailing strip taken by the cell
     * continuing upward, else 0. Example: row 0 holds about π cells of 114.59° each, so its
     * trailing strip is 0.14159·114.59 ≈ 16.2° and longitude 350 gives 1.
     */
    int getSideOfCell(double latitude, double longitude) {
        double row = latitudeToRow(latitude);
        double cellOffset = getCellOffset(row);
        double partialOffset = getPartialOffset(row);
        if (longitude < cellOffset) return -1;
        else if (longitude >= 360 - partialOffset) return 1;
        else return 0;
    }

    /**
     * Returns {subrow, subcolumn} locating the point in a 34×34 split of its cell; a subrow is
     * always latitudeStep/34 high. Takes raw degrees and shifts them the same way encodeLocation
     * does.
     */
    int[] toGridIndices(double latitude1, double longitude) {
        // Shift latitude and longitude into non-negative ranges
        double latitude = latitude1 + 90.0;
        double longitude1 = longitude + 180.0 + longitudeOffset;
        double longitude2 = longitude1 > 360 ? longitude1 - 360 : longitude1;
        double row = latitudeToRow(latitude);
        BigInteger cellNumber = computeCellNumber(latitude, longitude2);
        int sideOfCell = getSideOfCell(latitude, longitude2);
        double longUnit;
        double[] latGrid;
        switch (sideOfCell) {
            case -1:
                // The two pieces of a split cell share 34 subcolumns by their fractions (a1 + a2 =
                // 1 above row 0); this leading piece gets floor(a2·34) of them, counted from
                // longitude 0.
                latGrid = getCellOrigin(Double.parseDouble(cellNumber.toString()));
                double a1 = getFractionalPart(row - 1.0);
                double a2 = getFraction(row);
                longUnit = getCellOffset(row) / (int) Math.floor(a2 / (a1 + a2) * 34);
                return new int[]{(int) Math.floor((latitude - latGrid[0])
                        / (latitudeStep / 34.0)), (int) Math.floor(longitude2 / longUnit)};
            case 1:
                // The trailing piece gets ceil(a1·34) subcolumns, a1 being the share left in this
                // row, counted from the origin longitude.
                latGrid = getCellOrigin(Double.parseDouble(cellNumber.toString()));
                a1 = getFractionalPart(row);
                a2 = getFraction(row + 1);
                longUnit = getPartialOffset(row) / (int) Math.ceil(a1 / (a1 + a2) * 34);
                return new int[]{(int) Math.floor((latitude - latGrid[0])
                        / (latitudeStep / 34.0)), (int) Math.floor((longitude2 - latGrid[1]) / longUnit)};
            default:
                // Interior cells: each subcolumn is a thirty-fourth of the cell width.
                latGrid = getCellOrigin(Double.parseDouble(cellNumber.toString()));
                longUnit = (getColumnCount(row) / 34.0);
                return new int[]{(int) Math.floor((latitude - latGrid[0])
                        / (latitudeStep / 34)), (int) Math.floor((longitude2 - latGrid[1]) / longUnit)};
        }
    }

    /**
     * Expects shifted coordinates. Example: (0.0001, 10) lies in row 0, which starts at count 0,
     * and ceil(10 / 114.59) = 1 gives cell 1; at longitude 350 the trailing strip gives ceil(π) =
     * 4 instead.
     */
    public BigInteger computeCellNumber(double latitude, double longitude) {
        double baseCellIndex = getBaseCellIndex(latitude, longitude);
        double columnOffset = getColumnOffset(latitude, longitude);
        BigDecimal cellIndex = new BigDecimal(baseCellIndex + columnOffset);
        return cellIndex.toBigInteger();
    }

    /**
     * The check character at index 8 is never moved, so it yields the same shift as in
     * shuffleCode, and each case applies the inverse of that case there: 0, 1, 3 and 5 are
     * self-inverse, 2 and 4 undo each other's order. Example, shift 2: abc was written bca, and
     * char3+char1+char2 restores abc.
     */
    String unshuffleCode(String code) {
        int firstChar = alphabet.indexOf(Character.toString(code.charAt(8)));
        int shift = firstChar % 6;
        String prefix = code.substring(0, 5);
        String char1 = Character.toString(code.charAt(5));
        String char2 = Character.toString(code.charAt(6));
        String char3 = Character.toString(code.charAt(7));
        String char4 = Character.toString(code.charAt(8));
        String shuffleArrangement;
        switch (shift) {
            case 0:
                shuffleArrangement = char1 + char2 + char3;
                break;
            case 1:
                shuffleArrangement = char2 + char1 + char3;
                break;
            case 2:
                shuffleArrangement = char3 + char1 + char2;
                break;
            case 3:
                shuffleArrangement = char3 + char2 + char1;
                break;
            case 4:
                shuffleArrangement = char2 + char3 + char1;
                break;
            default:
                shuffleArrangement = char1 + char3 + char2;
        }
        return prefix + shuffleArrangement + char4;
    }

    /**
     * Shift is the check character's digit value modulo 6; e.g. check 'A' has value 8, so shift 2
     * writes characters 5..7 as bca.
     */
    String shuffleCode(String code) {
        int firstChar = alphabet.indexOf(Character.toString(code.charAt(8)));
        int shift = firstChar % 6;
        // Split into the prefix, the three shuffled characters and the check character
        String prefix = code.substring(0, 5);
        String char1 = Character.toString(code.charAt(5));
        String char2 = Character.toString(code.charAt(6));
        String char3 = Character.toString(code.charAt(7));
        String char4 = Character.toString(code.charAt(8));
        String shuffleArrangement;
        // abc, bac, bca, cba, cab, acb
        switch (shift) {
            case 0:
                shuffleArrangement = char1 + char2 + char3;
                break;
            case 1:
                shuffleArrangement = char2 + char1 + char3;
                break;
            case 2:
                shuffleArrangement = char2 + char3 + char1;
                break;
            case 3:
                shuffleArrangement = char3 + char2 + char1;
                break;
            case 4:
                shuffleArrangement = char3 + char1 + char2;
                break;
            default:
                shuffleArrangement = char1 + char3 + char2;
        }
        return prefix + shuffleArrangement + char4;
    }

    /**
     * Returns the shifted lower-left corner. Latitude is the bottom of the row from getRowIndex,
     * and the result's longitude is reduced modulo 360.
     */
    double[] getCellOrigin(double cellNumber) {
        int row = getRowIndex(cellNumber);
        double latitude;
        double longitude;
        switch (getEdgeState(cellNumber)) {
            case -1:
                latitude = latitudeStep * row;
                longitude = 360.0 - getCellOffset(row - 1.0);
                break;
            case 1:
                latitude = latitudeStep * row;
                longitude = getPartialOffset(row);
                break;
            default:
                latitude = latitudeStep * row;
                // Zero-based position past the row start; e.g. cell 2 in row 0 gives 2 - 0 - 1 = 1
                // width, about 114.59°.
                double rowCellIndex = cellNumber - getRowPosition(row) - 1;
                longitude = rowCellIndex * getColumnCount(row);
        }
        return new double[]{latitude, longitude % 360.0};
    }

    /**
     * Most significant digit first; the double sum is exact for eight digits because 34^8 ≈
     * 1.79e12 is far below 2^53. Example: "33" is 1·34 + 1 = 35; an empty string gives 0.
     */
    BigInteger parseBase34(String code) {
        double value = 0;
        for (int i = 0, j = code.length() - 1; i <= j; i++) {
            int digit = alphabet.indexOf(code.charAt(i));
            double pow = j - i;
            double v = (Math.pow(34, pow));
            value = value + (digit * v);
        }
        BigDecimal decimal = new BigDecimal(value);
        String temp = decimal.toBigInteger().toString();
        return new BigInteger(temp);
    }

    /**
     * Repeated division prepends each remainder, so there is no leading zero digit. Example: 35
     * gives remainder 1 and quotient 1, producing "33".
     */
    String toBase34(String number) {
        BigInteger num = new BigInteger(number);
        BigInteger base34 = new BigInteger("34");
        if (num.compareTo(base34) < 0)
            return Character.toString(alphabet.charAt(Integer.valueOf(num.toString())));
        String result;
        BigInteger r, q;
        r = num.mod(base34);
        q = num.divide(base34);
        result = Character.toString(alphabet.charAt(Integer.valueOf(r.toString())));
        while (q.compareTo(base34) >= 0) {
            r = q.mod(base34);
            result = Character.toString(alphabet.charAt(Integer.valueOf(r.toString()))) + result;
            q = q.divide(base34);
        }
        result = Character.toString(alphabet.charAt(Integer.valueOf(q.toString()))) + result;
        return result;
    }

    /**
     * Width of the leading strip: the split cell's share in row r times the cell width; 0 for row
     * 0.
     */
    double getCellOffset(double r) {//Offset of cellIndex from the 0.
        return getFraction(r) * getColumnCount(r);
    }

    /**
     * Share of the split cell lying in row r: 1 minus the fractional part of the cells counted
     * before r.
     */
    double getFraction(double r) {
        return r == 0 ? 0 : 1 - (getRowPosition(r) % 1);
    }

    double getRowPosition(double r) {
        return getCumulativeArea(r);
    }

    /**
     * Fractional count of cells before row r, proportional to the sphere's area south of the row
     * so every cell has equal area.
     */
    double getCumulativeArea(double r) {
        // Scale factor is 2 * segmentCount^2 / pi
        return (1 - Math.cos((r * Math.PI) / segmentCount)) * 8.824674122000269E11;
    }

    /**
     * Row 0 works out to about π cells, since 1 - cos x ≈ x²/2.
     */
    double getRowArea(double r) {
        return getCumulativeArea(r + 1) - getCumulativeArea(r);
    }

    double getCellArea(double r) {
        return getRowArea(r);
    }

    /**
     * Solves getCumulativeArea(r) = cellIndex for r and floors it; the trailing constant is
     * segmentCount/π. Example: cell 4 gives r ≈ 1.13, row 1.
     */
    int getRowIndex(double cellIndex) {
        // Inverse of getCumulativeArea
        double r = Math.acos(1.0 - (cellIndex * Math.PI) / (2 * segmentCount * segmentCount)) * 374765.3275973478;
        return (int) Math.floor(r);
    }

    /**
     * Latitude 180 would give segmentCount, so it is pulled into the last row.
     */
    public double latitudeToRow(double latitude) {
        double r = Math.floor((latitude * segmentCount) / 180.0);
        return (latitude == 180.0) ? r - 1 : r;
    }

    /**
     * Returns the width in degrees of one cell in row r, i.e. 360 over the row's cell count.
     */
    double getColumnCount(double r) {
        return 360.0 / getCellArea(r);
    }

    /**
     * ceil of the count before row r is the number of the cell split into row r. Leading-strip
     * points take it as is, interior points add their column, and trailing-strip points take the
     * split cell of row r+1.
     */
    double getBaseCellIndex(double latitude, double longitude) {
        double r = latitudeToRow(latitude);
        int sideOfCell = getSideOfCell(latitude, longitude);
        switch (sideOfCell) {
            default:
                return Math.ceil(getRowPosition(r));
            case -1:
                return Math.ceil(getRowPosition(r));
            case 1:
                return Math.ceil(getRowPosition(r + 1));
        }
    }

    /**
     * Rounded up so the first whole cell after the leading strip is column 1.
     */
    double getColumnOffset(double latitude, double longitude) {
        double r = latitudeToRow(latitude);
        int sideOfCell = getSideOfCell(latitude, longitude);
        double cellOffset = getCellOffset(r);
        double columnCount = getColumnCount(r);
        switch (sideOfCell) {
            case -1:
                return 0;
            case 1:
                return 0;
            default:
                return Math.ceil((longitude - cellOffset) / columnCount);
        }
    }

    /**
     * Weights the digit values of the first eight characters by 1..8, modulo 34. It must see the
     * unshuffled code, as in encodeLocation and isValidFullCode.
     */
    String computeCheckChar(String pcode) {
        int checkChar = 0;
        for (int i = 0; i <= 7; i++) {
            checkChar += (i + 1) * alphabet.indexOf(Character.toString(pcode.charAt(i)));
        }
        int remainder = checkChar % 34;
        return Character.toString(alphabet.charAt(remainder));
    }

    /**
     * Width of the trailing strip taken by the cell continuing into row r+1.
     */
    double getPartialOffset(double r) { //Offset of cell from the 360 End
        return getFractionalPart(r) * getColumnCount(r);
    }

    /**
     * Share of the split cell lying in row r.
     */
    double getFractionalPart(double r) {
        return getRowPosition(r + 1) % 1.0;
    }

    /**
     * Undoes encodeLocation's shifts: subtract 90 and longitudeOffset, add 360 if negative, then
     * subtract 180.
     */
    double[] decodeToLatLon(String code) {
        double[] resultCenter = getCellCenter(Double.valueOf(decodeToNumber(code)));
        double latitude = resultCenter[0] - 90.0;
        double longitude = resultCenter[1] - longitudeOffset;
        if (longitude < 0.0) longitude += 360.0;
        longitude = longitude - 180.0;
        return new double[]{latitude, longitude};
    }

    /**
     * An edge cell is centered on the boundary between its two rows, its longitude measured in the
     * lower row plus half the sum of both strip widths.
     */
    public double[] getCellCenter(double cellNumber) {
        int row = getRowIndex(cellNumber);
        double latitude;
        double longitude;
        switch (getEdgeState(cellNumber)) {
            case -1: {
                double prevRow = row - 1;
                latitude = row * latitudeStep;
                double colOffset = (getPartialOffset(prevRow) + getCellOffset(row)) / 2.0;
                longitude = (cellNumber - getRowPosition(prevRow)) * getColumnCount(prevRow) + colOffset;
                break;
            }
            case 1: {
                double nextRow = row + 1;
                latitude = nextRow * latitudeStep;
                double colOffset = (getPartialOffset(row) + getCellOffset(nextRow)) / 2.0;
                longitude = (cellNumber - getRowPosition(row)) * getColumnCount(row) + colOffset;
                break;
            }
            default:
                latitude = (row + 0.5) * latitudeStep;
                // Example: cell 1 in row 0 gives (1 - 0 - 0.5)·114.59 ≈ 57.3.
                longitude = (cellNumber - getRowPosition(row) - 0.5) * getColumnCount(row);
        }
        return new double[]{latitude, longitude % 360.0};
    }

    String[] encodeAll(double latitude, double longitude) {
        return new String[]{encodeLocation(latitude, longitude), getGridLetters(latitude, longitude)};
    }

    /**
     * Moves differenceX subrows and differenceY subcolumns from the cell's corner, in
     * toGridIndices' index order, with subcolumn width taken at the moved latitude, then converts
     * back to raw degrees.
     */
    public double[] getOffsetLatLon(double cellNumber, int differenceX, int differenceY) {
        double[] value = getCellOrigin(cellNumber);
        double latitude = value[0] + differenceX * (latitudeStep / 34);
        double subColumnWidth = getColumnCount(latitudeToRow(latitude)) / 34;
        double longitude = (value[1] + differenceY * subColumnWidth) % 360.0;
        longitude = longitude - longitudeOffset;
        if (longitude < 0) longitude += 360;
        longitude = longitude - 180;
        latitude = latitude - 90.0;
        return new double[]{latitude, longitude};
    }

    /**
     * Letter i of alternateAlphabet stands for subgrid index i.
     */
    public String getGridLetters(double latitude, double longitude) {
        int gridIndices[] = toGridIndices(latitude, longitude);
        return Character.toString(alternateAlphabet.charAt(gridIndices[0])) +
                Character.toString(alternateAlphabet.charAt(gridIndices[1]));
    }

    /**
     * Example: cell 4 lies in row 1 and equals ceil(π), so it returns -1.
     */
    int getEdgeState(double cellNumber) {
        int row = getRowIndex(cellNumber);
        double rowPosition = Math.ceil(getRowPosition(row));
        double nextRowStart = Math.ceil(getRowPosition(row + 1));
        if (cellNumber == rowPosition) return -1;
        else if (cellNumber == nextRowStart) return 1;
        else return 0;
    }

    /**
     * Shifts both values to non-negative ranges, wrapping longitude past 360.
     */
    public String encodeLocation(double latitude, double longitude) {
        longitude += 180.0;//Works on the +proposition
        longitude += longitudeOffset;
        longitude = longitude > 360 ? longitude - 360 : longitude;
        latitude += 90.0;//always works from +ve proposition.
        String result = toBase34(computeCellNumber(latitude, longitude).toString());
        // Pads with the zero digit '2' so the check character and the shuffled positions fall at
        // fixed indices; every valid cell number fits in eight digits since 34^8 exceeds the grid
        // total.
        if (result.length() < 8) {
            int pad = result.length();
            for (int i = 1; i <= 8 - pad; i++) {
                result = "2" + result;
            }
        }
        return shuffleCode(result + computeCheckChar(result));
    }

    /**
     * Unshuffling must come first, since digit positions are fixed only afterwards.
     */
    String decodeToNumber(String code) {
        if (code.contains("-")) code = code.replace("-", "");
        code = unshuffleCode(code);
        int count = 0;
        int i = 0;
        while (i < 8 && Character.toString(code.charAt(i)).equals("2")) {
            ++i;
            ++count;
        }
        // Drops leading zero digits and the check character; an all-'2' body leaves an empty
        // string, read as 0.
        code = code.substring(count, 8);
        return parseBase34(code).toString();
    }

    // Validates a full code together with its two grid letters
    boolean isValidShortCode(String code, String reference) {
        boolean check = isValidFullCode(code);
        // Needs at least two reference characters.
        String firstReference = Character.toString(reference.charAt(0));
        String secondReference = Character.toString(reference.charAt(1));
        return check && alternateAlphabet.contains(firstReference) && alternateAlphabet.contains(secondReference);
    }

    /**
     * Strips hyphens and spaces, then requires nine characters with no '0' or '1'.
     */
    boolean isValidFullCode(String pcode) {
        if (pcode.contains("-")) pcode = pcode.replace("-", "");
        pcode = pcode.replace(" ", "");
        if (pcode.contains("1") || pcode.contains("0")
                || pcode.equals("") || pcode.length() != 9)
            return false;
        String unshuffledCode = unshuffleCode(pcode);
        String checkChar1 = computeCheckChar(unshuffledCode);
        String checkChar2 = Character.toString(unshuffledCode.charAt(8));
        Double cellNumber = Double.valueOf(decodeToNumber(pcode));
        // Upper bound is the grid total, getCumulativeArea(segmentCount) ≈ 1764934834505.
        boolean check1 = 1.0 <= cellNumber && cellNumber < 1764934834505.0;
        boolean check2 = checkChar1.equals(checkChar2);
        return check1 && check2;
    }
}
