/*
 * Builds and checks a three-part code from a location, a time rounded down to the minute and a
 * random number. generateResult gets a cell number from geoConverter and builds the parts with
 * makeCode11, makeCode13 and makeCode17. It returns them joined with the location string and the
 * GMT weekday, date and time. Each part runs its inputs through three of the four modular-power
 * mix functions, gathers twelve decimal digits from them and keeps the last three base-34
 * characters. verify rebuilds the same parts from a text timestamp at minute precision and
 * compares them, ignoring case.
 */
package app.geocode;

import android.util.Log;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CodeGenerator {
    /**
     * Supplies the cell number that feeds makeCode11 and makeCode13, and the location string
     * returned in result[1]; generateResult and verify share this one instance.
     */
    PlusCodeConverter geoConverter = new PlusCodeConverter();

    /**
     * Exponents applied by mixFirst, mixSecond, mixThird and mixFourth respectively.
     */
    private BigInteger prime101 = new BigInteger("101");
    private BigInteger prime103 = new BigInteger("103");
    private BigInteger prime107 = new BigInteger("107");
    private BigInteger prime131 = new BigInteger("131");
    /**
     * Moduli for the four mix functions in the same order; each result stays below its modulus
     * except in mixFirst, which multiplies by random after reducing.
     */
    private BigInteger prime5915587277 = new BigInteger("5915587277");
    private BigInteger prime1500450271 =  new BigInteger("1500450271");
    private BigInteger prime3267000013 =  new BigInteger("3267000013");
    private BigInteger prime5754853343 =  new BigInteger("5754853343");
    /**
     * Small constants used as square and cube exponents, as a doubling factor and as additive
     * offsets inside the mix formulas.
     */
    private BigInteger two =  new BigInteger("2");
    private BigInteger three =  new BigInteger("3");
    private BigInteger five =  new BigInteger("5");

    /**
     * Adds the decimal digits, e.g. 4096 gives 4+0+9+6 = 19, and 0 gives 0. Input must be
     * non-negative: a leading '-' would reach new BigInteger("-") and throw NumberFormatException.
     */
    private BigInteger digitSum(BigInteger input) {
        BigInteger result = new BigInteger("0");
        String numStr = input.toString();
        char singleDigitChar;
        String singleDigitStr;
        BigInteger singleDigitNum;
        int numStrLength = numStr.length();

        for (int i = 0; i < numStrLength; i++) {
            singleDigitChar = numStr.charAt(i);
            singleDigitStr = Character.toString(singleDigitChar);
            singleDigitNum = new BigInteger(singleDigitStr);
            result = result.add(singleDigitNum);
        }

        return result;
    }

    /**
     * Multiplies once per unit of the exponent, so the cost grows linearly with it and the full
     * product is built with no reduction. A base of 1 is returned as is, exponent 0 gives 1, and a
     * negative exponent skips the loop and also gives 1. With base -1, as weightedDigitSum uses,
     * the results alternate: (-1)^0 = 1, (-1)^1 = -1, (-1)^2 = 1.
     */
    private BigInteger power(BigInteger base, BigInteger exponent) {
        BigInteger zero = new BigInteger("0");
        BigInteger one = new BigInteger("1");
        BigInteger result = base;

        if (base.compareTo(one) != 0) {
            if (exponent.compareTo(zero) == 0) {
                result = one;
            } else {
                result = new BigInteger("1");
                BigInteger counter = new BigInteger("1");
                BigInteger incrementAmount = new BigInteger("1");
                while (counter.compareTo(exponent) <= 0) {
                    result = result.multiply(base);
                    counter = counter.add(incrementAmount);
                }
            }
        }

        return result;
    }

    /**
     * Computes ((c^2 + t + 3)^101 mod 5915587277) * random; because the multiplication comes after
     * the modulus, the result is not bounded by it and scales with random.
     */
    private BigInteger mixFirst(BigInteger cellNumber, BigInteger timestamp, BigInteger random) {
        return power(power(cellNumber, this.two).add(timestamp).add(this.three), this.prime101).mod(this.prime5915587277).multiply(random);
    }

    /**
     * Computes ((t^3 + c + 5)^103 * random) mod 1500450271; BigInteger.mod is never negative, so
     * the result lies in 0..1500450270.
     */
    private BigInteger mixSecond(BigInteger cellNumber, BigInteger timestamp, BigInteger random) {
        return power(power(timestamp, this.three).add(cellNumber).add(this.five), this.prime103).multiply(random).mod(this.prime1500450271);
    }

    /**
     * Computes (c*t + 2*random)^107 mod 3267000013.
     */
    private BigInteger mixThird(BigInteger cellNumber, BigInteger timestamp, BigInteger random) {
        return power((cellNumber.multiply(timestamp).add(this.two.multiply(random))), this.prime107).mod(this.prime3267000013);
    }

    /**
     * Computes (c*t^2 + 3 + random)^131 mod 5754853343.
     */
    private BigInteger mixFourth(BigInteger cellNumber, BigInteger timestamp, BigInteger random) {
        return power(cellNumber.multiply(power(timestamp, this.two)).add(this.three).add(random), this.prime131).mod(this.prime5754853343);
    }

    /**
     * Reads text shaped "Weekday, dd-MM-yyyy, HH:mm" (full English weekday, GMT) into epoch
     * milliseconds, which always land on a whole minute. This is the same three pieces
     * formatDayParts returns, joined with ", ". An unlisted weekday makes indexOf return -1 and
     * the array lookup throws ArrayIndexOutOfBoundsException. Text with no comma makes
     * substring(0, -1) throw, and a malformed remainder throws ParseException.
     */
    static long parseTimestamp(String timestamp) throws ParseException {

        List<String> fullDays = Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");
        String[] shortDays = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
        int indexFullDays;
        String timestamp2, fullDay;

        // replace the full weekday name by its short form
        fullDay = timestamp.substring(0,timestamp.indexOf(","));
        indexFullDays = fullDays.indexOf(fullDay);
        // fullDays and shortDays are matched by index, so the two lists must keep the same order;
        // e.g. "Friday" at index 4 becomes "Fri".
        timestamp2 = timestamp.replace(fullDay, shortDays[indexFullDays]);

        DateFormat formatter = new SimpleDateFormat("E, dd-MM-yyyy, HH:mm", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d =formatter.parse(timestamp2);
        return d.getTime();
    }

    /**
     * Sums the digits with signs alternating +, -, +, ... from the most significant digit, e.g.
     * 1234 gives 1 - 2 + 3 - 4 = -2. The result can be negative, but callers use only its last
     * character, which is a digit either way ("-2" ends in '2').
     */
    private BigInteger weightedDigitSum(BigInteger input) {
        BigInteger result = new BigInteger("0");
        String numStr = input.toString();
        char singleDigitChar;
        String singleDigitStr;
        BigInteger singleDigitNum;
        BigInteger minusOne = new BigInteger("-1");
        BigInteger multiplyAmount = new BigInteger("0");
        BigInteger incrementAmount = new BigInteger("1");
        int numStrLength = numStr.length();

        for (int i = 0; i < numStrLength; i++) {
            singleDigitChar = numStr.charAt(i);
            singleDigitStr = Character.toString(singleDigitChar);
            singleDigitNum = new BigInteger(singleDigitStr);
            result = result.add((power(minusOne, multiplyAmount).multiply(singleDigitNum)));
            multiplyAmount = multiplyAmount.add(incrementAmount);
        }

        return result;
    }

    /**
     * Multiplies the non-zero digits, e.g. 1052 gives 1*5*2 = 10; skipping zeros keeps the product
     * from collapsing to 0, and an input of 0 yields 1. Because the result is at least 1, its
     * first character is always 1 to 9.
     */
    private BigInteger digitProduct (BigInteger input) {
        BigInteger result = new BigInteger("1");
        String numStr = input.toString();
        char singleDigitChar;
        String singleDigitStr;
        int singleDigitNumInt;
        int numStrLength = numStr.length();
        for (int i = 0; i < numStrLength; i++){
            singleDigitChar = numStr.charAt(i);
            singleDigitNumInt = Character.getNumericValue(singleDigitChar);
            singleDigitStr = Character.toString(singleDigitChar);
            if (singleDigitNumInt != 0) {
                result = result.multiply(new BigInteger(singleDigitStr));
            }
        }
        return result;
    }

    /**
     * Builds the middle part from the cell number and random alone, with the constant 13 in the
     * timestamp slot, so this part does not change with time; it uses mixSecond, mixThird and
     * mixFourth.
     */
    private String makeCode13(BigInteger cellNumber, BigInteger random) {
        BigInteger codeType = new BigInteger("13");
        BigInteger mixedFirst = mixSecond(cellNumber, codeType, random);
        BigInteger mixedSecond = mixThird(cellNumber, codeType, random);
        BigInteger mixedThird = mixFourth(cellNumber, codeType, random);
        String digitProductStr1 = digitProduct(mixedFirst).toString();
        String digitProductStr2 = digitProduct(mixedSecond).toString();
        String digitProductStr3 = digitProduct(mixedThird).toString();
        char digitProductChar1 = digitProductStr1.charAt(0);
        char digitProductChar2 = digitProductStr2.charAt(0);
        char digitProductChar3 = digitProductStr3.charAt(0);
        // The first digit of each digit product is 1 to 9, so the assembled twelve-digit string
        // never starts with 0.
        String digitProductStr = Character.toString(digitProductChar1) + Character.toString(digitProductChar2) + Character.toString(digitProductChar3);

        String digitSumStr1 = digitSum(mixedFirst).toString();
        String digitSumStr2 = digitSum(mixedSecond).toString();
        String digitSumStr3 = digitSum(mixedThird).toString();
        char digitSumChar1 = digitSumStr1.charAt(0);
        char digitSumChar2 = digitSumStr2.charAt(0);
        char digitSumChar3 = digitSumStr3.charAt(0);
        String digitSumStr = Character.toString(digitSumChar1) + Character.toString(digitSumChar2) + Character.toString(digitSumChar3);

        String mixedFirstStr = mixedFirst.toString();
        String mixedSecondStr = mixedSecond.toString();
        String mixedThirdStr = mixedThird.toString();
        char mixedFirstChar = mixedFirstStr.charAt(0);
        char mixedSecondChar = mixedSecondStr.charAt(0);
        char mixedThirdChar = mixedThirdStr.charAt(0);
        // Leading digits of the three mix values themselves.
        String mixedStr = Character.toString(mixedFirstChar) + Character.toString(mixedSecondChar) + Character.toString(mixedThirdChar);

        BigInteger weightedDigitSum1 = weightedDigitSum(mixedFirst);
        BigInteger weightedDigitSum2 = weightedDigitSum(mixedSecond);
        BigInteger weightedDigitSum3 = weightedDigitSum(mixedThird);
        String weightedDigitSum1Str = weightedDigitSum1.toString();
        String weightedDigitSum2Str = weightedDigitSum2.toString();
        String weightedDigitSum3Str = weightedDigitSum3.toString();
        // The character is taken from the end because an alternating sum may start with '-'.
        char weightedDigitSum1Char = weightedDigitSum1Str.charAt(weightedDigitSum1Str.length() - 1);
        char weightedDigitSum2Char = weightedDigitSum2Str.charAt(weightedDigitSum2Str.length() - 1);
        char weightedDigitSum3Char = weightedDigitSum3Str.charAt(weightedDigitSum3Str.length() - 1);
        String weightedDigitSumStr = Character.toString(weightedDigitSum1Char) + Character.toString(weightedDigitSum2Char) + Character.toString(weightedDigitSum3Char);

        // Twelve digits: products, sums, leading digits, then alternating-sum last digits. With a
        // first digit of 1 to 9 the value is at least 10^11, above 34^7 (about 5.25*10^10), so the
        // base-34 form has at least eight characters and the three-character suffix always exists.
        String completeMixedStr = digitProductStr + digitSumStr + mixedStr + weightedDigitSumStr;
        String code = encodeBase34(completeMixedStr);
        int codeLength = code.length();
        // Keeps the three lowest base-34 digits, which is the value mod 34^3 = 39304.
        code = code.substring(codeLength - 3,codeLength);
        return code;
    }

    /**
     * Builds the first part from the cell number and the minute-rounded timestamp, with the
     * constant 11 in the random slot, through mixFirst, mixSecond and mixThird; digit assembly
     * matches makeCode13.
     */
    private String makeCode11(BigInteger cellNumber, BigInteger timestamp) {
        BigInteger codeType = new BigInteger("11");
        BigInteger mixedFirst = mixFirst(cellNumber, timestamp, codeType);
        BigInteger mixedSecond = mixSecond(cellNumber, timestamp, codeType);
        BigInteger mixedThird = mixThird(cellNumber, timestamp, codeType);

        String digitProductStr1 = digitProduct(mixedFirst).toString();
        String digitProductStr2 = digitProduct(mixedSecond).toString();
        String digitProductStr3 = digitProduct(mixedThird).toString();
        char digitProductChar1 = digitProductStr1.charAt(0);
        char digitProductChar2 = digitProductStr2.charAt(0);
        char digitProductChar3 = digitProductStr3.charAt(0);
        String digitProductStr = Character.toString(digitProductChar1) + Character.toString(digitProductChar2) + Character.toString(digitProductChar3);

        String digitSumStr1 = digitSum(mixedFirst).toString();
        String digitSumStr2 = digitSum(mixedSecond).toString();
        String digitSumStr3 = digitSum(mixedThird).toString();
        char digitSumChar1 = digitSumStr1.charAt(0);
        char digitSumChar2 = digitSumStr2.charAt(0);
        char digitSumChar3 = digitSumStr3.charAt(0);
        String digitSumStr = Character.toString(digitSumChar1) + Character.toString(digitSumChar2) + Character.toString(digitSumChar3);

        String mixedFirstStr = mixedFirst.toString();
        String mixedSecondStr = mixedSecond.toString();
        String mixedThirdStr = mixedThird.toString();
        char mixedFirstChar = mixedFirstStr.charAt(0);
        char mixedSecondChar = mixedSecondStr.charAt(0);
        char mixedThirdChar = mixedThirdStr.charAt(0);
        String mixedStr = Character.toString(mixedFirstChar) + Character.toString(mixedSecondChar) + Character.toString(mixedThirdChar);

        BigInteger weightedDigitSum1 = weightedDigitSum(mixedFirst);
        BigInteger weightedDigitSum2 = weightedDigitSum(mixedSecond);
        BigInteger weightedDigitSum3 = weightedDigitSum(mixedThird);
        String weightedDigitSum1Str = weightedDigitSum1.toString();
        String weightedDigitSum2Str = weightedDigitSum2.toString();
        String weightedDigitSum3Str = weightedDigitSum3.toString();
        char weightedDigitSum1Char = weightedDigitSum1Str.charAt(weightedDigitSum1Str.length() - 1);
        char weightedDigitSum2Char = weightedDigitSum2Str.charAt(weightedDigitSum2Str.length() - 1);
        char weightedDigitSum3Char = weightedDigitSum3Str.charAt(weightedDigitSum3Str.length() - 1);
        String weightedDigitSumStr = Character.toString(weightedDigitSum1Char) + Character.toString(weightedDigitSum2Char) + Character.toString(weightedDigitSum3Char);

        String completeMixedStr = digitProductStr + digitSumStr + mixedStr + weightedDigitSumStr;
        String code = encodeBase34(completeMixedStr);
        int codeLength = code.length();
        code = code.substring(codeLength - 3,codeLength);
        return code;
    }

    /**
     * Passes the constant 17 as the first mix argument and its own cellNumber parameter in the
     * timestamp slot; generateResult and verify both pass the rounded timestamp here, so this part
     * depends on time and random. It uses mixFirst, mixThird and mixFourth.
     */
    private String makeCode17(BigInteger cellNumber, BigInteger random) {
        BigInteger codeType = new BigInteger("17");
        BigInteger mixedFirst = mixFirst(codeType, cellNumber, random);
        BigInteger mixedSecond = mixThird(codeType, cellNumber, random);
        BigInteger mixedThird = mixFourth(codeType, cellNumber, random);

        String digitProductStr1 = digitProduct(mixedFirst).toString();
        String digitProductStr2 = digitProduct(mixedSecond).toString();
        String digitProductStr3 = digitProduct(mixedThird).toString();
        char digitProductChar1 = digitProductStr1.charAt(0);
        char digitProductChar2 = digitProductStr2.charAt(0);
        char digitProductChar3 = digitProductStr3.charAt(0);
        String digitProductStr = Character.toString(digitProductChar1) + Character.toString(digitProductChar2) + Character.toString(digitProductChar3);

        String digitSumStr1 = digitSum(mixedFirst).toString();
        String digitSumStr2 = digitSum(mixedSecond).toString();
        String digitSumStr3 = digitSum(mixedThird).toString();
        char digitSumChar1 = digitSumStr1.charAt(0);
        char digitSumChar2 = digitSumStr2.charAt(0);
        char digitSumChar3 = digitSumStr3.charAt(0);
        String digitSumStr = Character.toString(digitSumChar1) + Character.toString(digitSumChar2) + Character.toString(digitSumChar3);

        String mixedFirstStr = mixedFirst.toString();
        String mixedSecondStr = mixedSecond.toString();
        String mixedThirdStr = mixedThird.toString();
        char mixedFirstChar = mixedFirstStr.charAt(0);
        char mixedSecondChar = mixedSecondStr.charAt(0);
        char mixedThirdChar = mixedThirdStr.charAt(0);
        String mixedStr = Character.toString(mixedFirstChar) + Character.toString(mixedSecondChar) + Character.toString(mixedThirdChar);

        BigInteger weightedDigitSum1 = weightedDigitSum(mixedFirst);
        BigInteger weightedDigitSum2 = weightedDigitSum(mixedSecond);
        BigInteger weightedDigitSum3 = weightedDigitSum(mixedThird);
        String weightedDigitSum1Str = weightedDigitSum1.toString();
        String weightedDigitSum2Str = weightedDigitSum2.toString();
        String weightedDigitSum3Str = weightedDigitSum3.toString();
        char weightedDigitSum1Char = weightedDigitSum1Str.charAt(weightedDigitSum1Str.length() - 1);
        char weightedDigitSum2Char = weightedDigitSum2Str.charAt(weightedDigitSum2Str.length() - 1);
        char weightedDigitSum3Char = weightedDigitSum3Str.charAt(weightedDigitSum3Str.length() - 1);
        String weightedDigitSumStr = Character.toString(weightedDigitSum1Char) + Character.toString(weightedDigitSum2Char) + Character.toString(weightedDigitSum3Char);

        String completeMixedStr = digitProductStr + digitSumStr + mixedStr + weightedDigitSumStr;
        String code = encodeBase34(completeMixedStr);
        int codeLength = code.length();
        code = code.substring(codeLength - 3,codeLength);
        return code;
    }

    /**
     * Converts a non-negative decimal string to base 34, most significant character first, with an
     * alphabet lacking 0 and 1. E.g. "100" = 2*34 + 32 gives index 2 '4' and index 32 'y', so
     * "4y"; "0" gives "2".
     */
    private String encodeBase34(String earlyCode) {
        BigInteger remainder, quotient;
        String encodedStr;
        String characters = "23456789abcdefghijklmnopqrstuvwxyz";
        BigInteger early = new BigInteger(earlyCode);
        BigInteger maxChars = new BigInteger("34");
        if (early.compareTo(maxChars) < 0) {
            encodedStr = Character.toString(characters.charAt(Integer.valueOf(early.toString())));
        } else {
            remainder = early.mod(maxChars);
            quotient = early.divide(maxChars);
            encodedStr = "";
            encodedStr += Character.toString(characters.charAt(Integer.valueOf(remainder.toString())));
            // Each pass peels off the next digit and prepends it; the final quotient, now below
            // 34, becomes the leading character.
            while (quotient.compareTo(maxChars) >= 0) {
                remainder = quotient.mod(maxChars);
                quotient = quotient.divide(maxChars);
                encodedStr = Character.toString(characters.charAt(Integer.valueOf(remainder.toString()))) + encodedStr;
            }
            encodedStr = Character.toString(characters.charAt(Integer.valueOf(quotient.toString()))) + encodedStr;
        }
        return encodedStr;
    }

    /**
     * Returns weekday, dd-MM-yyyy date and HH:mm time in GMT after rounding down to the minute; no
     * Locale is given, so the weekday name follows the device's default locale. generateResult
     * only logs this.
     */
    String[] splitDateTime(long timestamp) {
        String[] returnStr = new String[3];

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE~dd-MM-yyyy~HH:mm");
        long timestamp2 = roundToMinute(timestamp);
        Date resultdate = new Date(timestamp2);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String[] dateParts = sdf.format(resultdate).split("~");
        returnStr[0] = dateParts[0];
        returnStr[1] = dateParts[1];
        returnStr[2] = dateParts[2];

        return returnStr;
    }

    /**
     * Time is rounded down to the minute before mixing, so any moment within one minute gives the
     * same code11 and code17, and verify can rebuild them from minute-precision text.
     */
    public String[] generateResult(double lat, double lon, long timeInMs, BigInteger random) {
        // returns 0: code11-code13-code17, 1: location code, 2: weekday, 3: date, 4: time
        String[] result = new String[5];
        BigInteger cellNumber = geoConverter.computeCellNumber(lat, lon);

        BigInteger timeInMsBI = new BigInteger(Long.toString(roundToMinute(timeInMs)));
        String[] splitTimeInfo = splitDateTime(timeInMs);
        Log.v("dday", Arrays.toString(splitTimeInfo));

        String code11 = makeCode11(cellNumber, timeInMsBI);
        String code13 = makeCode13(cellNumber, random);
        // The rounded timestamp, not the cell number, goes in as makeCode17's first argument.
        String code17 = makeCode17(timeInMsBI, random);

        // Unlike splitDateTime, this always gives an English weekday.
        String[] timeInfo = formatDayParts(timeInMs);
        result[0] = code11 + "-" + code13 + "-" + code17;
        String day = timeInfo[0];
        String date = timeInfo[1];
        String time = timeInfo[2];
        result[1] = geoConverter.encodeLocation(lat, lon);
        result[2] = day;
        result[3] = date;
        result[4] = time;
        return result;
    }

    /**
     * Truncates to a multiple of 60000 ms by integer division, e.g. 125999 becomes 120000;
     * BigInteger.divide truncates toward zero, so a negative time moves up toward zero.
     */
    long roundToMinute(long timeInMs){
        BigInteger timestamp = new BigInteger(Long.toString(timeInMs));
        BigInteger amountToRoundDown = new BigInteger("60000");
        BigInteger roundedTimestamp = timestamp.divide(amountToRoundDown).multiply(amountToRoundDown);
        return Long.parseLong(roundedTimestamp.toString(),10);
    }

    /**
     * Returns {full English weekday, dd-MM-yyyy, HH:mm} in GMT for the minute-rounded time.
     */
    String[] formatDayParts(long timeInMs) {
        String[] dayParts = new String[3];
        String[] fullDays = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };
        List<String> shortDays = Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun");
        long roundedTime = roundToMinute(timeInMs);
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd-MM-yyyy'*'HH:mm", Locale.ENGLISH);

        Date resultdate = new Date(roundedTime);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String allDateParts = sdf.format(resultdate);

        int indexStartTime = allDateParts.indexOf('*');
        // The formatted text reads "Www, dd-MM-yyyy*HH:mm": abbreviation in chars 0-2, date in
        // 5-14, and time in the five chars after '*'. These fixed offsets hold while the year has
        // four digits; the '*' itself is found by search.
        String dayOfTheWeek = allDateParts.substring(0, 3);
        int indexOfDayOfWeek = shortDays.indexOf(dayOfTheWeek);
        String hourAndMin = allDateParts.substring(indexStartTime + 1, indexStartTime + 6);
        String date = allDateParts.substring(5, 15);

        // Locale.ENGLISH makes the abbreviation one of shortDays, and both arrays share an order,
        // so the index picks the matching full name.
        dayParts[0] = fullDays[indexOfDayOfWeek];
        dayParts[1] = date;
        dayParts[2] = hourAndMin;

        return dayParts;
    }

    /**
     * Rebuilds code11-code13-code17 and compares it ignoring case, so input typed in upper case
     * still matches the lowercase alphabet. A malformed timestamp throws ParseException, and a
     * non-numeric randomstr throws NumberFormatException.
     */
    public Boolean verify(double lat, double lon, String timestamp, String randomstr, String input) throws ParseException {
        long timestamp2 = parseTimestamp(timestamp);
        BigInteger cellNumber = geoConverter.computeCellNumber(lat, lon);
        BigInteger random = new BigInteger(randomstr);
        // parseTimestamp already returns a whole minute, so this rounding leaves the value
        // unchanged and matches what generateResult mixed in.
        BigInteger timestampBI = new BigInteger(Long.toString(roundToMinute(timestamp2)));
        String code11 = makeCode11(cellNumber, timestampBI);
        String code13 = makeCode13(cellNumber, random);
        String code17 = makeCode17(timestampBI, random);
        Log.v("staaaaaaaaaaamp", code11 + "-" + code13 + "-" + code17 +"......" + input);
        return input.equalsIgnoreCase(code11 + "-" + code13 + "-" + code17);
    }
}
