/*
 * Holds one address entry as mostly string fields and keeps hash0 as a pipe-joined text snapshot
 * of them. Every constructor fills the fields with the "NA" placeholder or the given values and
 * then calls refreshHash. Every setter except setCodeType stores its value and calls refreshHash
 * again, so hash0 follows changes made through setters but not direct writes to the public fields.
 * toMap and toString expose the fields for storage and display. MainScreen builds instances from
 * database snapshots with snapshot.getValue(AddressRecord.class), which needs the public
 * no-argument constructor.
 */
package app.address;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AddressRecord implements Serializable {
    public String country;
    public String subdivision;
    public String division;
    public String code;

    public String category;
    public String reference;
    public  int clearanceLevel;

    public String addressType;
    public String description;

    public String phone;
    public String rating;
    public String email;
    public String fax;

    public String campaign;
    public String accuracy;
    public String altitude;
    /**
     * hash0 is not a digest but the plain text built by refreshHash. hash32 and hash64 have no
     * setters and stay "NA" unless assigned directly, and both are joined into hash0.
     */
    public String hash0;
    public String hash32;
    public String hash64;
    /**
     * setExtrasTag expects extras to hold ten leading characters, then "*", then the tag.
     * setExtras stores any string as given.
     */
    public String extras;
    public String extrasTag;

    public String lattNum;
    public String longNum;
    /**
     * Coordinates and accuracy are kept as text. The double setters convert with Double.toString,
     * so 5.6 becomes "5.6" and 0.0001 becomes "1.0E-4"; the numeric value itself is not kept.
     */
    public String latitude;
    public String longitude;
    public String time;
    public String sts;

    public int databaseVersion;
    public int currentAddressVersion;
    public int initialAddressVersion;
    /**
     * No constructor assigns codeType, so it starts at the int default 0.
     */
    public int codeType;

    /**
     * The parameters come in the order country, division, subdivision, code, which differs from
     * the field declaration order. Description, reference and clearanceLevel keep their defaults.
     */
    public AddressRecord( String country,  String division,  String subdivision,  String code) {

        clearanceLevel = 0;
        addressType = "NA";
        accuracy = "NA";
        altitude = "NA";

        lattNum = "NA";
        longNum = "NA";
        latitude = "NA";
        longitude = "NA";

        phone = "NA";
        rating = "NA";
        email = "NA";
        fax = "NA";

        databaseVersion = 0;
        currentAddressVersion = 3;
        initialAddressVersion = 3;

        reference = "NA";

        campaign = "NA";
        description = "NA";

        hash0 = "NA";
        hash32 = "NA";
        hash64 = "NA";

        category = "NA";
        time = "NA";
        sts = "NA";

        extras = "0000000000*NA";
        extrasTag = "NA";

        this.country = country;
        this.subdivision = subdivision;
        this.division = division;
        this.code = code;

        // refreshHash runs after all assignments, so hash0 reflects the passed values rather than
        // the placeholders set above.
        refreshHash();
    }

    /**
     * Same as the six-argument constructor but also takes reference.
     */
    public AddressRecord(String reference, String country, String division, String subdivision, String code, String description, int clearanceLevel) {

        // Reference, description and clearanceLevel come from the arguments. The rest get the same
        // defaults as the other constructors: both address versions 3 and databaseVersion 0.
        addressType = "NA";
        accuracy = "NA";
        altitude = "NA";

        lattNum = "NA";
        longNum = "NA";
        latitude = "NA";
        longitude = "NA";

        phone = "NA";
        rating = "NA";
        email = "NA";
        fax = "NA";

        databaseVersion = 0;
        currentAddressVersion = 3;
        initialAddressVersion = 3;

        campaign = "NA";

        hash0 = "NA";
        hash32 = "NA";
        hash64 = "NA";

        category = "NA";
        time = "NA";
        sts = "NA";

        extras = "0000000000*NA";
        extrasTag = "NA";

        this.reference = reference;
        this.country = country;
        this.subdivision = subdivision;
        this.division = division;
        this.code = code;

        this.description = description;
        this.clearanceLevel = clearanceLevel;

        refreshHash();
    }
    /**
     * Sets every string field, including the four location parts, to "NA", so any field a snapshot
     * lacks reads as "NA" rather than null.
     */
    public AddressRecord() {

        clearanceLevel = 0;
        addressType = "NA";
        accuracy = "NA";
        altitude = "NA";

        lattNum = "NA";
        longNum = "NA";
        latitude = "NA";
        longitude = "NA";

        phone = "NA";
        rating = "NA";
        email = "NA";
        fax = "NA";

        databaseVersion = 0;
        currentAddressVersion = 3;
        initialAddressVersion = 3;

        reference = "NA";

        country = "NA";
        subdivision = "NA";
        division = "NA";
        code = "NA";

        description = "NA";
        campaign = "NA";

        hash0 = "NA";
        hash32 = "NA";
        hash64 = "NA";

        category = "NA";
        time = "NA";
        sts = "NA";

        extras = "0000000000*NA";
        extrasTag = "NA";

        refreshHash();
    }

    /**
     * Works like the four-argument form but also takes description and clearanceLevel; reference
     * stays "NA".
     */
    public AddressRecord(String country, String division, String subdivision, String code, String description, int clearanceLevel) {

        addressType = "NA";
        accuracy = "NA";
        altitude = "NA";

        lattNum = "NA";
        longNum = "NA";
        latitude = "NA";
        longitude = "NA";

        phone = "NA";
        rating = "NA";
        email = "NA";
        fax = "NA";

        databaseVersion = 0;
        currentAddressVersion = 3;
        initialAddressVersion = 3;

        reference = "NA";

        campaign = "NA";

        hash0 = "NA";
        hash32 = "NA";
        hash64 = "NA";

        category = "NA";
        time = "NA";
        sts = "NA";

        extras = "0000000000*NA";
        extrasTag = "NA";

        this.country = country;
        this.division = division;
        this.subdivision = subdivision;
        this.code = code;

        this.description = description;
        this.clearanceLevel = clearanceLevel;

        refreshHash();
    }

    public String getSts() {
        return sts;
    }

    public String getSubdivision() {
        return subdivision;
    }

    public String getTime() {
        return time;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = Double.toString(accuracy);
        refreshHash();
    }

    public void setReference(String reference) {
        this.reference = reference;
        refreshHash();
    }

    public void setCategory(String category) {
        this.category = category;
        refreshHash();
    }

    public void setClearanceLevel(int clearanceLevel) {
        this.clearanceLevel = clearanceLevel;
        refreshHash();
    }

    public void setCode(String code) {
        this.code = code;
        refreshHash();
    }

    public void setCountry(String country) {
        this.country = country;
        refreshHash();
    }

    /**
     * This is the only setter that skips refreshHash. codeType is not among the values hash0
     * joins, so hash0 is unchanged.
     */
    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setCurrentAddressVersion(int addressVersion) {
        this.currentAddressVersion = addressVersion;
        refreshHash();
    }

    public void setDescription(String description) {
        this.description = description;
        refreshHash();
    }

    /**
     * extras must be at least ten characters long, or substring throws
     * StringIndexOutOfBoundsException. The first ten characters are kept, everything after them is
     * dropped, and "*" plus the tag is appended, so the default "0000000000*NA" with tag "X1"
     * becomes "0000000000*X1". A null tag appends "*null".
     */
    public void setExtrasTag(String tag) {
        this.extrasTag = tag;
        this.extras = this.extras.substring(0, 10) + "*" + tag;
        refreshHash();
    }

    public void setDivision(String division) {
        this.division = division;
        refreshHash();
    }

    /**
     * extrasTag is left as it was. A value shorter than ten characters makes a later setExtrasTag
     * throw.
     */
    public void setExtras(String extras) {
        this.extras = extras;
        refreshHash();
    }

    /**
     * Joins 27 values with "|" in a fixed order, from latitude through initialAddressVersion. Null
     * fields appear as "null" and ints as decimal text, so a fresh no-argument record ends in
     * "NA|NA|0|3|3". Reference is not joined, and the tag reaches hash0 only through extras.
     */
    void refreshHash() {

        hash0 = latitude + "|" + longitude + "|" + lattNum + "|" + longNum + "|" + altitude + "|" + accuracy+ "|" +
                country + "|" + division + "|" + subdivision + "|" + code + "|" + description+ "|" +
                Integer.toString(clearanceLevel) + "|" + category + "|" + extras + "|" + addressType + "|" +
                phone + "|" + email + "|" + fax + "|" + rating + "|" + campaign + "|" +
                sts + "|" + time + "|" + hash32 + "|" + hash64 + "|" + Integer.toString(databaseVersion) + "|"+
                Integer.toString(currentAddressVersion) + "|"+ Integer.toString(initialAddressVersion);
    }

    public void setInitialAddressVersion(int addressVersion) {
        this.initialAddressVersion = addressVersion;
        refreshHash();
    }

    public void setLattNum(int lattNum) {
        this.lattNum = Integer.toString(lattNum);
        refreshHash();
    }

    public void setLatitude(double latitude) {
        this.latitude = Double.toString(latitude);
        refreshHash();
    }

    public void setLongNum(int longNum) {
        this.longNum = Integer.toString(longNum);
        refreshHash();
    }

    public void setLongitude(double longitude) {
        this.longitude = Double.toString(longitude);
        refreshHash();
    }

    public void setPhone(String phone) {
        this.phone = phone;
        refreshHash();
    }

    public void setSts(String sts) {
        this.sts = sts;
        refreshHash();
    }

    public void setSubdivision(String subdivision) {
        this.subdivision = subdivision;
        refreshHash();
    }

    public void setTime(String time) {
        this.time = time;
        refreshHash();
    }

    /**
     * Builds a new raw HashMap with 28 keys. Int fields are boxed with Integer.valueOf, and the
     * hash fields use the keys "hash_0", "hash_32" and "hash_64". reference, extrasTag and
     * codeType are not included.
     */
    public Map toMap() {
        HashMap map = new HashMap();
        map.put("country", this.country);
        map.put("division", this.division);
        map.put("subdivision", this.subdivision);
        map.put("code", this.code);
        map.put("description", this.description);
        map.put("altitude", this.altitude);
        map.put("accuracy", this.accuracy);
        map.put("category", this.category);
        map.put("hash_0", this.hash0);
        map.put("hash_32", this.hash32);
        map.put("hash_64", this.hash64);
        map.put("extras", this.extras);
        map.put("lattNum", this.lattNum);
        map.put("longNum", this.longNum);
        map.put("time", this.time);
        map.put("sts", this.sts);
        map.put("campaign", this.campaign);
        map.put("databaseVersion", Integer.valueOf(this.databaseVersion));
        map.put("initialAddressVersion", Integer.valueOf(this.initialAddressVersion));
        map.put("currentAddressVersion", Integer.valueOf((this.currentAddressVersion)));
        map.put("addressType", this.addressType);
        map.put("clearanceLevel", Integer.valueOf(this.clearanceLevel));
        map.put("rating", this.rating);
        map.put("phone", this.phone);
        map.put("email", this.email);
        map.put("fax", this.fax);
        map.put("longitude", this.longitude);
        map.put("latitude", this.latitude);
        return map;
    }

    public String getAccuracy() {
        return this.accuracy;
    }

    public String getReference() {
        return reference;
    }

    public String getAddressType() {
        return this.addressType;
    }

    public String getAltitude() {
        return this.altitude;
    }

    public String getCampaign() {
        return this.campaign;
    }

    public String getCategory() {
        return this.category;
    }

    public int getClearanceLevel() {
        return this.clearanceLevel;
    }

    public String getCode() {
        return this.code;
    }

    public String getCountry() {
        return this.country;
    }

    public int getCurrentAddressVersion() {
        return this.currentAddressVersion;
    }

    public int getDatabaseVersion() {
        return this.databaseVersion;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDivision() {
        return this.division;
    }

    public String getEmail() {
        return this.email;
    }

    public String getExtras() {
        return this.extras;
    }

    public String getFax() {
        return this.fax;
    }

    /**
     * Returns the text last built by refreshHash. A direct write to a public field does not change
     * it until a setter or constructor runs refreshHash again.
     */
    public String getHash0() {
        return this.hash0;
    }

    public String getHash32() {
        return this.hash32;
    }

    public String getHash64() {
        return this.hash64;
    }

    public int getInitialAddressVersion() {
        return this.initialAddressVersion;
    }

    public String getLattNum() {
        return this.lattNum;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongNum() {
        return this.longNum;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getRating() {
        return this.rating;
    }

    @Override
    public String toString() {
        // Joins ten fields with ", ", so a default record prints "NA, NA, NA, NA, NA, NA, NA,
        // 0000000000*NA, NA, NA".
        return code + ", " + description + ", " + country + ", " + division + ", " + subdivision + ", " + category + ", " + campaign + ", " + extras + ", " + latitude + ", " + longitude;
    }


}
