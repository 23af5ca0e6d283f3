/*
 * Keeps a local SQLite address book, plus a few small status tables, and mirrors each record with
 * a nonzero clearance level to a Firebase Realtime Database path ending in a per-install UUID. The
 * constructor opens Firebase, the two geocoding helpers and the database, then loads or creates
 * the UUID, so every later write can use it. Text columns are stored with apostrophes turned into
 * underscores and turned back on read. Migration runs in order: importOldCodeBooks copies two
 * older databases in and records status 1, then geocodeAll re-resolves every row and records
 * status 2. exportBackup writes a CSV whose last line is a weighted checksum from computeChecksum,
 * and importBackup checks that checksum before inserting the rows that countMatches finds absent.
 */
package app.address;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

import app.geocode.AddressCodeActivity;
import app.geocode.GeoLocator;

public class AddressBookDatabase {

    /**
     * Context used to open the older databases, the shared preferences and the GeoLocator built
     * for each record in toSyncList.
     */
    Context context;
    /**
     * Per-install identifier, set by loadOrCreateUuid during construction and used as the last
     * segment of every Firebase path written here.
     */
    String uuid;

    SharedPreferences prefs;

    FirebaseApp firebaseApp;
    FirebaseDatabase firebaseDatabase;
    /**
     * Root node for mirrored records; each record goes under country, division, subdivision,
     * description and then uuid.
     */
    DatabaseReference combinedRef;

    DatabaseHelper dbHelper;
    GeoLocator geocoder;
    AddressCodeActivity codeLookup;
    /**
     * One writable handle, opened in the constructor and shared by every method below.
     */
    SQLiteDatabase db;

    /**
     * Set by each long-running pass before it starts; it may be null, and each progress report
     * checks for that.
     */
    ProgressListener progressListener;

    /**
     * Projection for every read of MyCombinedCodeBookTable; it names all 29 columns the helper
     * creates, so each getColumnIndex lookup below finds its column.
     */
    final String[] combinedColumns = {"addressId", "country", "division", "subdivision", "code", "description", "databaseVersion", "currentAddressVersion", "initialAddressVersion", "clearanceLevel", "addressType",
            "phone", "fax", "email", "rating", "accuracy", "altitude", "latNum", "longNum", "latitude", "longitude", "extras", "hash_0", "sts",
            "time", "category", "hash_32", "hash_64", "campaign"};

    final String[] versionColumns = {"publicTableVersionId","publicTableVersion"};

    /**
     * The order matters: Firebase must be initialized before getInstance, and the helper must open
     * db before loadOrCreateUuid queries UUIDTable.
     */
    public AddressBookDatabase(Context context){

        this.context = context;

        //Initialize firebase
        FirebaseApp.initializeApp(context);
        this.firebaseApp = FirebaseApp.getInstance();
        this.firebaseDatabase = FirebaseDatabase.getInstance(firebaseApp);
        this.combinedRef = firebaseDatabase.getReference("New_Combined_Raw");

        this.geocoder = new GeoLocator(context);
        this.codeLookup = new AddressCodeActivity(context);

        this.dbHelper = new DatabaseHelper(context);
        // On first use, getWritableDatabase runs DatabaseHelper.onCreate, so every table exists
        // before the first query.
        db = dbHelper.getWritableDatabase();

        prefs = context.getSharedPreferences("snoocode_app_usage_info", Context.MODE_PRIVATE);

        loadOrCreateUuid();

    }

    /**
     * Returns 0 when MigrationTable is empty, 1 after importOldCodeBooks, and 2 after geocodeAll
     * has run over a non-empty table; only the first row is read.
     */
    public int getMigrationStatus(){

        Cursor cursor = db.query("MigrationTable", new String[]{"id","status"}, null, null, null,null, null);

        int status = 0;

        if(cursor.moveToFirst()){
            // The status is read as text and parsed, so a row whose status is null makes parseInt
            // throw.
            status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("status")));
        }
        cursor.close();

        return status;

    }

    /**
     * Any row in HelpTable counts as shown; its status value is not checked.
     */
    public boolean isHelpShown(){

        Cursor cursor = db.query("HelpTable", new String[]{"id","status"}, null, null, null,null, null);

        if(cursor.moveToFirst()){
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }

    }

    /**
     * Inserts a row only when none exists yet, so calling this again does not add rows.
     */
    public void markHelpShown(){


        boolean isShown = isHelpShown();

        if(!isShown){

            ContentValues cv = new ContentValues();
            cv.put("id", 0);
            cv.put("status", 1);

            db.insert("HelpTable", null, cv);

        }

    }

    /**
     * Copies both older code books into the combined table and resolves each entry through the
     * geocoder. A row that fails to resolve is skipped. The status 1 row is inserted at the end
     * however many rows were copied.
     */
    public void importOldCodeBooks(ProgressListener progressListener){

        this.progressListener = progressListener;

        SQLiteDatabase internationalCodeBook;
        internationalCodeBook = context.openOrCreateDatabase("MyInternationalCodeBook", Context.MODE_PRIVATE, null);
        // CREATE TABLE IF NOT EXISTS lets the SELECT succeed on a device that never had this book;
        // the empty table then yields no rows.
        internationalCodeBook.execSQL("CREATE TABLE IF NOT EXISTS MyInternationalCodeBookTable (CodeId INTEGER PRIMARY KEY AUTOINCREMENT, Code VARCHAR, Description VARCHAR, Clearancelevel INTEGER , CountryName VARCHAR, Division VARCHAR, Subdivision VARCHAR);");
        Cursor internationalCursor = internationalCodeBook.rawQuery("SELECT * from MyInternationalCodeBookTable ORDER BY Description", null);

        SQLiteDatabase codeBook;
        codeBook = context.openOrCreateDatabase("MyCodeBook", Context.MODE_PRIVATE, null);
        codeBook.execSQL("CREATE TABLE IF NOT EXISTS MyCodeBookTable (CodeId INTEGER PRIMARY KEY AUTOINCREMENT, Code VARCHAR, Description VARCHAR, Clearancelevel INTEGER);");
        Cursor codeBookCursor = codeBook.rawQuery("SELECT * from MyCodeBookTable ORDER BY Description", null);

        // Both counts go into one total, so the percentage runs across both loops; for example, 3
        // international and 7 plain entries give a total of 10.
        int internationalCodeCount = (int)DatabaseUtils.queryNumEntries(internationalCodeBook, "MyInternationalCodeBookTable");
        int codeCount = (int)DatabaseUtils.queryNumEntries(codeBook, "MyCodeBookTable");
        int total = internationalCodeCount + codeCount;
        int progress = 0;
        int percentProgress = 0;

        if(internationalCursor.moveToFirst()){

            do{

                // The counter moves before the row is processed, so a row that fails still
                // advances the progress.
                progress++;

                // Reports on every fifth row and on the last one. With a total of 12, row 5
                // reports 500/12 = 41 in integer division and row 12 reports 100.
                if(progress % 5 == 0 || progress==total) {

                    percentProgress = (int) Math.floor((progress * 100 / total));

                    if(progressListener!=null){
                        progressListener.onProgress(percentProgress);
                    }

                }

                String country = internationalCursor.getString(internationalCursor.getColumnIndex("CountryName"));
                String division = internationalCursor.getString(internationalCursor.getColumnIndex("Division"));
                String subdivision = internationalCursor.getString(internationalCursor.getColumnIndex("Subdivision"));
                String code = internationalCursor.getString(internationalCursor.getColumnIndex("Code"));
                String description = internationalCursor.getString(internationalCursor.getColumnIndex("Description"));
                int clearanceLevel = internationalCursor.getInt(internationalCursor.getColumnIndex("Clearancelevel"));

                try {

                    // Index 1 holds a latitude and longitude pair. lookupLocation turns that pair
                    // back into names and a code at index 0, and into two integers at index 1 that
                    // are stored as latNum and longNum.
                    List<Object> output = geocoder.checkLocationByName(country, division, subdivision, code);

                    double[] coords = (double[])output.get(1);

                    double latitude = coords[0];
                    double longitude = coords[1];

                    Object[] finalOutput = geocoder.lookupLocation(latitude, longitude);

                    String [] locationData = (String[])finalOutput[0];
                    int[] intData = (int[])finalOutput[1];

                    country = locationData[0];
                    division = locationData[1];
                    subdivision = locationData[2];
                    code = locationData[3];
                    code = GeoLocator.formatCode(code);

                    AddressRecord addressRecord = new AddressRecord(country,division,subdivision,code,description, clearanceLevel);
                    // Entries from the international book get current version 1 and entries from
                    // the plain book below get 0; both get initial version 3.
                    addressRecord.setCurrentAddressVersion(1);
                    addressRecord.setInitialAddressVersion(3);
                    addressRecord.setLattNum(intData[0]);
                    addressRecord.setLongNum(intData[1]);
                    insertAddress(addressRecord);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }while(internationalCursor.moveToNext());

        }
        // The first book is closed before the second loop starts, and progress keeps counting from
        // where it stopped; with totals of 3 and 7, the second plain row is number 5 and reports
        // 50.
        internationalCursor.close();
        internationalCodeBook.close();

        if(codeBookCursor.moveToFirst()){

            do{

                progress++;

                if(progress % 5 == 0 || progress==total) {

                    percentProgress = (int) Math.floor((progress * 100 / total));

                    if(progressListener!=null){
                        progressListener.onProgress(percentProgress);
                    }

                }

                // A plain-book row has no location columns, so the location is recovered from the
                // code alone through codeLookup.
                String code = codeBookCursor.getString(codeBookCursor.getColumnIndex("Code"));
                String description = codeBookCursor.getString(codeBookCursor.getColumnIndex("Description"));
                int clearanceLevel = codeBookCursor.getInt(codeBookCursor.getColumnIndex("Clearancelevel"));

                try {

                    // A code that does not decode is skipped, like a failed row of the first book.
                    if (!codeLookup.submitCode(code))
                        continue;

                    // submitCode leaves the decoded position in these public fields, so they are
                    // read right after the call that set them.
                    double latitude = codeLookup.latitude;
                    double longitude = codeLookup.longitude;

                    Object[] finalOutput = geocoder.lookupLocation(latitude, longitude);

                    String [] locationData = (String[])finalOutput[0];
                    int[] intData = (int[])finalOutput[1];

                    String country = locationData[0];
                    String division = locationData[1];
                    String subdivision = locationData[2];
                    code = locationData[3];
                    code = GeoLocator.formatCode(code);

                    AddressRecord addressRecord = new AddressRecord(country,division,subdivision,code,description, clearanceLevel);
                    addressRecord.setCurrentAddressVersion(0);
                    addressRecord.setInitialAddressVersion(3);
                    addressRecord.setLattNum(intData[0]);
                    addressRecord.setLongNum(intData[1]);
                    insertAddress(addressRecord);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }while(codeBookCursor.moveToNext());

        }
        codeBookCursor.close();
        codeBook.close();

        // Inserted after both loops without checking for an existing row, so each call adds one
        // more id 0 row to MigrationTable.
        ContentValues cv = new ContentValues();
        cv.put("id", 0);
        cv.put("status", 1);

        db.insert("MigrationTable", null, cv);

    }

    /**
     * Resolves every stored row again with checkLocation and lookupLocationFast, writes the new
     * location fields back by addressId, and then sets the migration status to 2. Returns this so
     * calls can be chained.
     */
    public AddressBookDatabase geocodeAll(ProgressListener progressListener){

        this.progressListener = progressListener;
        Cursor cursor = db.query("MyCombinedCodeBookTable", combinedColumns, null, null, null, null, null);

        int total = (int)DatabaseUtils.queryNumEntries(db, "MyCombinedCodeBookTable");
        int progress = 0;
        int percentProgress = 0;

        if(cursor.moveToFirst()){

            do {

                progress++;

                if(progress % 5 == 0 || progress==total) {

                    percentProgress = (int) Math.floor((progress * 100 / total));

                    if(progressListener!=null){
                        progressListener.onProgress(percentProgress);
                    }

                }

                int addressId = cursor.getInt(cursor.getColumnIndex("addressId"));
                // Stored text is unescaped before geocoding; updateLocation escapes it again when
                // writing it back.
                String country = cursor.getString(cursor.getColumnIndex("country")).replace("_","'");
                String division = cursor.getString(cursor.getColumnIndex("division")).replace("_","'");
                String subdivision = cursor.getString(cursor.getColumnIndex("subdivision")).replace("_","'");
                String code = cursor.getString(cursor.getColumnIndex("code")).replace("_","'");

                try {

                    List<Object> output = geocoder.checkLocation(country, division, subdivision, code);

                    double[] coords = (double[])output.get(1);

                    double latitude = coords[0];
                    double longitude = coords[1];

                    // Only the names and code at index 0 are used here, so latNum and longNum in
                    // the row keep their old values.
                    Object[] finalOutput = geocoder.lookupLocationFast(latitude, longitude);

                    String [] locationData = (String[])finalOutput[0];

                    country = locationData[0];
                    division = locationData[1];
                    subdivision = locationData[2];
                    code = locationData[3];
                    code = GeoLocator.formatCode(code);

                    updateLocation(Integer.toString(addressId), country, division, subdivision, code);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while(cursor.moveToNext());

            // Migration Done
            ContentValues cv = new ContentValues();
            cv.put("status", 2);

            // Targets the id 0 row that importOldCodeBooks inserted; if that row is missing,
            // nothing changes and the status stays as it was.
            db.update("MigrationTable", cv, "id=0", null);

        }

        return this;

    }

     /**
      * Adds one row to the combined table and, when the clearance level is nonzero, writes the
      * record's map to Firebase. Each escaped text column must come from a non-null getter. Phone,
      * email, fax, campaign and the numeric columns are stored as given.
      */
     public void insertAddress(AddressRecord addressRecord){

        ContentValues addressValues = new ContentValues();
        addressValues.put("country", addressRecord.getCountry().replace("'","_"));
        addressValues.put("division", addressRecord.getDivision().replace("'","_"));
        addressValues.put("subdivision", addressRecord.getSubdivision().replace("'","_"));
        addressValues.put("code", addressRecord.getCode().replace("'","_"));
        addressValues.put("description", addressRecord.getDescription().replace("'","_"));
        addressValues.put("accuracy", addressRecord.getAccuracy());
        addressValues.put("altitude", addressRecord.getAltitude());
        addressValues.put("latNum", addressRecord.getLattNum());
        addressValues.put("longNum", addressRecord.getLongNum());
        addressValues.put("clearanceLevel", addressRecord.getClearanceLevel());
        addressValues.put("addressType", addressRecord.getAddressType().replace("'","_"));
        addressValues.put("currentAddressVersion", addressRecord.getCurrentAddressVersion());
        addressValues.put("initialAddressVersion", addressRecord.getInitialAddressVersion());
        addressValues.put("databaseVersion", addressRecord.getDatabaseVersion());
        addressValues.put("extras", addressRecord.getExtras().replace("'","_"));
        addressValues.put("hash_0", addressRecord.getHash0().replace("'","_"));
        addressValues.put("hash_32", addressRecord.getHash32().replace("'","_"));
        addressValues.put("hash_64", addressRecord.getHash64().replace("'","_"));
        addressValues.put("sts", addressRecord.getSts().replace("'","_"));
        addressValues.put("time", addressRecord.getTime());
        addressValues.put("phone", addressRecord.getPhone());
        addressValues.put("email", addressRecord.getEmail());
        addressValues.put("fax", addressRecord.getFax());
        addressValues.put("rating", addressRecord.getRating().replace("'","_"));
        addressValues.put("category", addressRecord.getCategory().replace("'","_"));
        addressValues.put("campaign", addressRecord.getCampaign());
        addressValues.put("latitude", addressRecord.getLatitude());
        addressValues.put("longitude", addressRecord.getLongitude());

        // addressId is left out of the values, so AUTOINCREMENT assigns it.
        db.insert("MyCombinedCodeBookTable", null, addressValues);

        // Firebase receives the unescaped getters, so remote paths and values keep their
        // apostrophes. A clearance level of 0 keeps the record local.
        if(addressRecord.getClearanceLevel()!=0) {
            combinedRef.child(addressRecord.getCountry()).child(addressRecord.getDivision()).child(addressRecord.getSubdivision()).child(addressRecord.getDescription()).child(uuid).setValue(addressRecord.toMap());
        }

        DatabaseUtils.queryNumEntries(db, "MyCombinedCodeBookTable");

     }

     /**
      * addressId is concatenated into the where clause, so it must be the numeric id as text. Only
      * the local row is removed; Firebase is not touched.
      */
     public void deleteAddress(String addressId){

         String refId = "addressId=" + addressId;

         db.delete("MyCombinedCodeBookTable", refId, null);

     }

    /**
     * Writes back only the location fields, extras, latNum, longNum and hash_0, without the
     * apostrophe escape, to the row whose addressId equals the record's reference. The reference
     * must parse as an integer or parseInt throws.
     */
    public void updateAddress(AddressRecord addressRecord){


        ContentValues addressValues = new ContentValues();
        addressValues.put("country", addressRecord.getCountry());
        addressValues.put("division", addressRecord.getDivision());
        addressValues.put("subdivision", addressRecord.getSubdivision());
        addressValues.put("code", addressRecord.getCode());
        addressValues.put("extras", addressRecord.getExtras());
        addressValues.put("latNum", addressRecord.getLattNum());
        addressValues.put("longNum", addressRecord.getLongNum());
        addressValues.put("hash_0", addressRecord.getHash0());

        String refId = "addressId=" + Integer.parseInt(addressRecord.getReference());

        Log.v("extras_3", addressRecord.toString() + addressRecord.getExtras());

        db.update("MyCombinedCodeBookTable", addressValues, refId, null);

        // The same mirror as in insertAddress. The Firebase path uses the record's own
        // description, which this update does not write to the row.
        if(addressRecord.getClearanceLevel()!=0) {
            combinedRef.child(addressRecord.getCountry()).child(addressRecord.getDivision()).child(addressRecord.getSubdivision()).child(addressRecord.getDescription()).child(uuid).setValue(addressRecord.toMap());
        }

    }

    /**
     * Updates every row whose stored description equals the given one. When the clearance level is
     * nonzero, it then mirrors the record that findByDescription reads back.
     */
    public void updateByDescription(String description, String country, String division, String subdivision, String code, String category, String phone, int clearanceLevel) {

        ContentValues addressValues = new ContentValues();
        addressValues.put("country", country.replace("'","_"));
        addressValues.put("division", division.replace("'","_"));
        addressValues.put("subdivision", subdivision.replace("'","_"));
        addressValues.put("code", code.replace("'","_"));
        addressValues.put("description", description.replace("'","_"));
        addressValues.put("clearanceLevel", clearanceLevel);

        // An empty phone or category leaves the stored value in place instead of blanking it.
        if(!phone.equalsIgnoreCase("")) {
            addressValues.put("phone", phone);
        }

        if(!category.equalsIgnoreCase("")) {
            addressValues.put("category", category);
        }

        final String refId = "description=?";

        // The stored description has "'" replaced by "_", so the match uses the same escape.
        db.update("MyCombinedCodeBookTable", addressValues, refId, new String[]{description.replace("'","_")});

        if(clearanceLevel!=0) {

            // findByDescription matches case-insensitively and keeps the last match, so with
            // duplicate descriptions the mirrored record is the last one in cursor order.
            AddressRecord addressRecord = findByDescription(description);

            combinedRef.child(addressRecord.getCountry()).child(addressRecord.getDivision()).child(addressRecord.getSubdivision()).child(addressRecord.getDescription()).child(uuid).setValue(addressRecord.toMap());

        }

    }

    //-1 Directory could not be created
    //-2 Error while writing the file
    public int exportBackup() {

        File root;

        // Up to API 29 the folder goes in the external storage root; later versions use the public
        // Documents folder.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {

            root = new File(Environment.getExternalStorageDirectory(), "snoocode");

        } else {

            root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "snoocode");

        }

        //Creating File if file doesn't exists
        if (!root.exists()) {

            boolean result = root.mkdir(); // make directory

            //In case if directory making failed so store file on external memory
            if (result == false) {

                // Falls back to the parent of the public Pictures folder, which is the shared
                // storage root, and writes there directly without a subfolder.
                root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParent());

                //In case if directory making failed
                if (!root.exists()) {

                    result = root.mkdir();

                    if (!result) {
                        return -1;
                    }

                }

            }

        }

        // Never overwrites an earlier backup, because the name takes the first free suffix; if
        // base.csv and base_1.csv exist, the new file is base_2.csv.
        int fileCount = 0;
        String fileName = root.toString() + "/snoocode_address_book_backup";
        String file = fileName + ".csv";

        File check = new File(file);

        while (check.exists()) {

            fileCount++;

            file = fileName + "_" + Integer.toString(fileCount) + ".csv";

            check = new File(file);

        }

        // The writer is closed on every path, an error while writing included.
        try (Writer output = new FileWriter(file)) {

            // The header ends with a comma like every data row; importBackup skips row 0 and never
            // reads it.
            output.append("country");
            output.append(',');

            output.append("division");
            output.append(',');

            output.append("subdivision");
            output.append(',');

            output.append("code");
            output.append(',');

            output.append("description");
            output.append(',');

            output.append("clearance");
            output.append(',');

            output.append("category");
            output.append(',');

            output.append('\n');

            // Save raw data
            Cursor cursor = db.query("MyCombinedCodeBookTable", combinedColumns, null, null, null, null, null);

            // Every field is concatenated with no separator, in the same order in which
            // importBackup joins the split fields to recheck the checksum.
            String rawData = "";

            if (cursor.moveToFirst()) {

                do {

                    // The apostrophe escape is undone, so the CSV holds the names as they were
                    // entered.
                    String country = cursor.getString(cursor.getColumnIndex("country")).replace("_","'");
                    String division = cursor.getString(cursor.getColumnIndex("division")).replace("_","'");
                    String subdivision = cursor.getString(cursor.getColumnIndex("subdivision")).replace("_","'");
                    String code = cursor.getString(cursor.getColumnIndex("code")).replace("_","'");
                    String description = cursor.getString(cursor.getColumnIndex("description")).replace("_","'");
                    int clearance = cursor.getInt(cursor.getColumnIndex("clearanceLevel"));
                    String category = cursor.getString(cursor.getColumnIndex("category"));

                    output.append(country);
                    output.append(',');

                    output.append(division);
                    output.append(',');

                    output.append(subdivision);
                    output.append(',');

                    output.append(code);
                    output.append(',');

                    // A description holding a comma or a quote is quoted, its quotes doubled, so
                    // it stays one field.
                    output.append(description.contains(",") || description.contains("\"") ? "\"" + description.replace("\"", "\"\"") + "\"" : description);
                    output.append(',');

                    output.append(Integer.toString(clearance));
                    output.append(',');

                    output.append(category);
                    output.append(',');

                    output.append('\n');

                    rawData = rawData + country + division + subdivision + code + description + Integer.toString(clearance) + category ;

                } while (cursor.moveToNext());

                Log.v("address_book_export", rawData);

                // Save checksum, followed by the checksum type "10"

                String checksum = computeChecksum(rawData);

                Log.e("address_book_export", checksum +"10");

                // The last line holds the checksum digits followed by the two-character type, with
                // no newline after it. It is written only when the table has rows, so an empty
                // table gives a file with the header alone.
                output.append(checksum + "10");

            }
            cursor.close();

            return 0;

        } catch (Exception e) {

            e.printStackTrace();

            return -2;

        }

    }

    /**
     * Resolves each stored address from its code and overwrites the names, code, latNum and
     * longNum through updateAddress, which also mirrors records with a nonzero clearance level. A
     * failure on one record is printed and the loop goes on.
     */
    public void regeocodeAll(){

        ArrayList<AddressRecord> addressRecords = getAllAddresses();

        for(int i=0; i<addressRecords.size(); i++){

            AddressRecord addressRecord = addressRecords.get(i);

            try {

                List<Object> output = geocoder.checkLocationByCode(addressRecord.getCountry(), addressRecord.getDivision(), addressRecord.getSubdivision(), addressRecord.getCode());

                double[] coords = (double[])output.get(1);

                double latitude = coords[0];
                double longitude = coords[1];

                Object[] finalOutput = geocoder.lookupLocationFast(latitude, longitude);

                String [] locationData = (String[])finalOutput[0];
                int[] intData = (int[])finalOutput[1];

                String country = locationData[0];
                String division = locationData[1];
                String subdivision = locationData[2];
                String code = locationData[3];
                code = GeoLocator.formatCode(code);

                int lattNum = intData[0];
                int longNum = intData[1];

                addressRecord.setCountry(country);
                addressRecord.setDivision(division);
                addressRecord.setSubdivision(subdivision);
                addressRecord.setCode(code);
                addressRecord.setLattNum(lattNum);
                addressRecord.setLongNum(longNum);

                updateAddress(addressRecord);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Case-insensitive scan over all rows; the last match wins. If nothing matches, an empty
     * AddressRecord is returned, never null. The description is compared with the apostrophe
     * escape undone.
     */
    public AddressRecord findByDescription(String addressDescription){

        AddressRecord foundAddress = new AddressRecord();

        Cursor cursor = db.query("MyCombinedCodeBookTable", combinedColumns, null, null, null,null, null);

        if (cursor.moveToFirst()) {

            do {

                String description = cursor.getString(cursor.getColumnIndex("description")).replace("_","'");

                if (description.equalsIgnoreCase(addressDescription)) {

                    String country = cursor.getString(cursor.getColumnIndex("country")).replace("_","'");
                    String division = cursor.getString(cursor.getColumnIndex("division")).replace("_","'");
                    String subdivision = cursor.getString(cursor.getColumnIndex("subdivision")).replace("_","'");
                    String code = cursor.getString(cursor.getColumnIndex("code")).replace("_","'");
                    String phone = cursor.getString(cursor.getColumnIndex("phone")).replace("_","'");
                    String category = cursor.getString(cursor.getColumnIndex("category")).replace("_","'");

                    // The other stored fields first, so the setters below build hash0 over them too.
                    foundAddress.addressType = cursor.getString(cursor.getColumnIndex("addressType")).replace("_","'");
                    foundAddress.accuracy = cursor.getString(cursor.getColumnIndex("accuracy"));
                    foundAddress.altitude = cursor.getString(cursor.getColumnIndex("altitude"));
                    foundAddress.lattNum = cursor.getString(cursor.getColumnIndex("latNum"));
                    foundAddress.longNum = cursor.getString(cursor.getColumnIndex("longNum"));
                    foundAddress.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    foundAddress.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                    foundAddress.email = cursor.getString(cursor.getColumnIndex("email"));
                    foundAddress.fax = cursor.getString(cursor.getColumnIndex("fax"));
                    foundAddress.rating = cursor.getString(cursor.getColumnIndex("rating")).replace("_","'");
                    foundAddress.campaign = cursor.getString(cursor.getColumnIndex("campaign"));
                    foundAddress.hash32 = cursor.getString(cursor.getColumnIndex("hash_32")).replace("_","'");
                    foundAddress.hash64 = cursor.getString(cursor.getColumnIndex("hash_64")).replace("_","'");
                    foundAddress.sts = cursor.getString(cursor.getColumnIndex("sts")).replace("_","'");
                    foundAddress.time = cursor.getString(cursor.getColumnIndex("time"));
                    foundAddress.databaseVersion = cursor.getInt(cursor.getColumnIndex("databaseVersion"));
                    foundAddress.currentAddressVersion = cursor.getInt(cursor.getColumnIndex("currentAddressVersion"));
                    foundAddress.initialAddressVersion = cursor.getInt(cursor.getColumnIndex("initialAddressVersion"));

                    foundAddress.setCountry(country);
                    foundAddress.setDivision(division);
                    foundAddress.setSubdivision(subdivision);
                    foundAddress.setCode(code);

                    foundAddress.setPhone(phone);
                    foundAddress.setCategory(category);
                    foundAddress.setDescription(description);
                    foundAddress.setClearanceLevel(cursor.getInt(cursor.getColumnIndex("clearanceLevel")));
                    foundAddress.setExtras(cursor.getString(cursor.getColumnIndex("extras")));

                }

            } while (cursor.moveToNext());

        }

        return foundAddress;

    }

    /**
     * Returns the last row whose country, division and subdivision match regardless of case and
     * whose code matches with hyphens ignored, so a stored AB-12 matches a query of ab12. Only the
     * location, description, clearance and category are filled in; with no match the record comes
     * back empty, not null.
     */
    public AddressRecord findByLocation(String addressCountry, String addressDivision, String addressSubdivision, String addressCode){

        AddressRecord foundAddress = new AddressRecord();

        Cursor cursor = db.query("MyCombinedCodeBookTable", combinedColumns, null, null, null,null, null);

        if (cursor.moveToFirst()) {

            do {

                String country = cursor.getString(cursor.getColumnIndex("country")).replace("_","'");
                String division = cursor.getString(cursor.getColumnIndex("division")).replace("_","'");
                String subdivision = cursor.getString(cursor.getColumnIndex("subdivision")).replace("_","'");
                String code = cursor.getString(cursor.getColumnIndex("code")).replace("_","'");
                int clearance = cursor.getInt(cursor.getColumnIndex("clearanceLevel"));
                String category = cursor.getString(cursor.getColumnIndex("category")).replace("_","'");

                boolean countryMatches = country.equalsIgnoreCase(addressCountry);
                boolean divisionMatches = division.equalsIgnoreCase(addressDivision);
                boolean subdivisionMatches = subdivision.equalsIgnoreCase(addressSubdivision);
                boolean codeMatches = code.replace("-","").equalsIgnoreCase(addressCode.replace("-",""));

                if (countryMatches && divisionMatches && subdivisionMatches && codeMatches) {

                    String description = cursor.getString(cursor.getColumnIndex("description")).replace("_","'");

                    foundAddress.setCountry(country);
                    foundAddress.setDivision(division);
                    foundAddress.setSubdivision(subdivision);
                    foundAddress.setCode(code);

                    foundAddress.setDescription(description);
                    foundAddress.setClearanceLevel(clearance);
                    foundAddress.setCategory(category);

                }

            } while (cursor.moveToNext());

        }

        return foundAddress;

    }

    /**
     * Copies the five address fields into name, address, phone, website and hours, in that order,
     * and adds coordinates from checkLocationByCode. When the lookup throws, the item is still
     * added, without those coordinates.
     */
    public ArrayList toSyncList(){

        Log.v("address", "get addresses");

        ArrayList<AddressRecord> allLocations = getAllAddresses();
        ArrayList<PlaceInfo> locations = new ArrayList();

        for(AddressRecord addressRecord : allLocations){

            PlaceInfo addressBookItem = new PlaceInfo();

            addressBookItem.name = addressRecord.getCountry();
            addressBookItem.address = addressRecord.getDivision();
            addressBookItem.phone = addressRecord.getSubdivision();
            addressBookItem.website = addressRecord.getCode();
            addressBookItem.hours = addressRecord.getDescription();

            // A new GeoLocator is built for each record instead of using the shared geocoder
            // field.
            GeoLocator geocoder = new GeoLocator(context);

            try {

                List<Object> output = geocoder.checkLocationByCode(addressBookItem.name, addressBookItem.address, addressBookItem.phone, addressBookItem.website);

                double[] coords = (double[])output.get(1);

                double latitude = coords[0];
                double longitude = coords[1];

                addressBookItem.latitude = latitude;
                addressBookItem.longitude = longitude;

            } catch (Exception e) {

            }

            locations.add(addressBookItem);
            Log.v("address", addressRecord.description);

        }

        Log.v("address",Integer.toString(locations.size()));

        return  locations;


    }

    //RESPONSE CODES
    //0 : Doesn't exists
    //1 : already Exists with new details
    //2 : location already used with different name
    //3 : complete match
    public int[] countMatches(String addressCountry, String addressDivision, String addressSubdivision, String addressCode, String addressDescription){

        // Scans every row. matchCount counts each row that matches on description or on the full
        // location, and errorCode keeps the code of the last such row, so several matches report
        // only the final one.
        Cursor cursor = db.query("MyCombinedCodeBookTable", combinedColumns, null, null, null,null, null);

        int matchCount = 0;
        int errorCode = 0;

        if (cursor.moveToFirst()) {

            do {

                String country = cursor.getString(cursor.getColumnIndex("country")).replace("_","'");
                String division = cursor.getString(cursor.getColumnIndex("division")).replace("_","'");
                String subdivision = cursor.getString(cursor.getColumnIndex("subdivision")).replace("_","'");
                String code = cursor.getString(cursor.getColumnIndex("code")).replace("_","'");
                String description = cursor.getString(cursor.getColumnIndex("description")).replace("_","'");

                boolean countryMatches = country.equalsIgnoreCase(addressCountry);
                boolean divisionMatches = division.equalsIgnoreCase(addressDivision);
                boolean subdivisionMatches = subdivision.equalsIgnoreCase(addressSubdivision);
                boolean codeMatches = code.equalsIgnoreCase(addressCode);
                // Descriptions are compared with spaces removed and case ignored, so My Home
                // matches myhome; the location fields must match exactly apart from case.
                boolean descriptionMatches = description.replace(" ","").equalsIgnoreCase(addressDescription.replace(" ",""));

                if (descriptionMatches) {

                    if (countryMatches && divisionMatches && subdivisionMatches && codeMatches) {

                        matchCount++;
                        errorCode = 3;

                    } else {

                        matchCount++;

                        errorCode = 1;

                    }

                } else {

                    if(countryMatches && divisionMatches && subdivisionMatches && codeMatches) {

                        matchCount++;

                        errorCode = 2;

                        // location is already used by some other entry

                    }

                }

            } while (cursor.moveToNext());

        }
        cursor.close();

        // Index 0 is the count and index 1 the code; importBackup inserts a row only when the
        // count is 0.
        int result[] = {matchCount, errorCode};

        return result;

    }

    /**
     * Weights each character code by a power of 3 that cycles from 3^0 to 3^6, counted from the
     * end, sums the results as a double and turns the sum into digits. For AB: the length is 2,
     * 'A' gives 65 × 3 = 195 and 'B' gives 66 × 1 = 66, the total 261.0 becomes 2610, and the
     * result is 26100.
     */
    String computeChecksum(String data){

        // Spaces and commas are dropped first, so they never change the result.
        data = data.replace(" ","");
        data = data.replace(",","");

        double total = 0.0;

        int length = data.length();

        for(int i=0; i<length; i++){

            double value = data.charAt(i);

            // The exponent resets every seven characters: the last character gets 3^0, the seventh
            // from the end 3^6, and the eighth from the end 3^0 again.
            double power = (length - 1 - i) % 7;

            double powerValue = Math.pow(3.0, power);

            total = total + powerValue * value;

            Log.v("total", Double.toString(value) + " " + Double.toString(total) );

        }

        Log.v("total", data);
        Log.v("total", Integer.toString(length));
        Log.v("total", Double.toString(total).replace(".","") + "0");

        // From 10^7 upward, Double.toString uses exponent form such as 1.2345678E7, and only the
        // dot is removed here. Export and import both call this method, so their strings still
        // compare equal.
        String checksum = Double.toString(total).replace(".","") + "0";

        return  checksum;

    }

    //-1: File format mismatch / checksum check failed
    public int importBackup(InputStream is){

        // Returns -1 when the checksum does not match or any step throws; otherwise it returns the
        // number of rows rejected as already present. A file that passes the check but has an
        // unknown type returns 0.
        try {

            // Read the data
            InputStreamReader inputStream = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(inputStream);

            String line = "";

            ArrayList<String[]> addressArray = new ArrayList<String[]>();

            // Store the data row wise in arraylist.
            while ((line = reader.readLine()) != null) {

                // Splits at the commas outside quotes, then unquotes quoted fields. split drops
                // trailing empty strings, so the trailing comma on each exported row adds no field.
                // Joining the fields therefore rebuilds the same text that exportBackup checksummed.
                String[] data = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                for (int i = 0; i < data.length; i++) {
                    // The length check keeps a field made of a single quote character from being
                    // read as both its opening and its closing quote.
                    if (data[i].length() > 1 && data[i].startsWith("\"") && data[i].endsWith("\""))
                        data[i] = data[i].substring(1, data[i].length() - 1).replace("\"\"", "\"");
                }

                addressArray.add(data);

            }

            // Check for checksum

            int row = 1;
            String rawData = "";

            // Rows between the header at row 0 and the checksum line in the last row feed the
            // check; with a header, three data rows and a checksum line, rows 1 to 3 are joined.
            while(row < addressArray.size()-1) {

                String[] addressData = addressArray.get(row);

                for(int i=0; i<addressData.length; i++){
                    rawData = rawData + addressData[i];
                }

                row++;

            }

            int checksumIndex = addressArray.size()-1;

            // Only the first field of the last line is read; export writes that line with no
            // commas.
            String[] checkSumRow = addressArray.get(checksumIndex);
            String checkSumData = checkSumRow[0];

            int dataLength = checkSumData.length();

            // The last two characters are the type and the rest is the checksum, so 2610010 splits
            // into 26100 and 10. A line shorter than two characters makes substring throw, which
            // returns -1.
            String checksum = checkSumData.substring(0,dataLength-2);

            String checksumType = checkSumData.substring(dataLength-2, dataLength);

            rawData = rawData.replace(" ","");
            rawData = rawData.replace(",","");

            String result = computeChecksum(rawData);

            Log.v("check", checksum + " " + result + " " + checkSumData + " " + checksumType);

            // A mismatch rejects the whole file before any row is inserted.
            if(!checksum.equalsIgnoreCase(result)){
                return -1;
            }

            // Type 00 rows are checked with checkLocation and renamed through lookupLocationFast
            // before matching; a row with an invalid location is skipped and not counted as a
            // reject.
            if(checksumType.equalsIgnoreCase("00")) {

                int rejectCount = 0;

                for (int r = 1; r < addressArray.size() - 1; r++) {

                    String[] addressData = addressArray.get(r);

                    String country = addressData[0];
                    String division = addressData[1];
                    String subdivision = addressData[2];
                    String code = addressData[3];
                    String description = addressData[4];
                    // A non-numeric clearance throws, and the outer catch returns -1, but rows
                    // already inserted by this loop stay in the table.
                    int clearance = Integer.parseInt(addressData[5]);
                    String category = "";

                    // The category is the last field; when it was empty, split dropped it, so a
                    // six-field row gets an empty category.
                    if(addressData.length == 7) {
                        category = addressData[6];
                    }

                    List<Object> output = geocoder.checkLocation(country, division, subdivision, code);

                    boolean isValid = (boolean) output.get(0);

                    if (isValid) {

                        double[] coords = (double[]) output.get(1);

                        double latitude = coords[0];
                        double longitude = coords[1];

                        Object[] finalOutput = geocoder.lookupLocationFast(latitude, longitude);

                        String[] locationData = (String[]) finalOutput[0];

                        country = locationData[0];
                        division = locationData[1];
                        subdivision = locationData[2];

                        // The resolved names and the formatted code are compared with existing
                        // rows, and a match on description or on location counts as a reject.
                        int[] matchResult = countMatches(country, division, subdivision, GeoLocator.formatCode(code), description);

                        if (matchResult[0] == 0) {

                            AddressRecord addressRecord = new AddressRecord(country, division, subdivision, code);
                            addressRecord.setDescription(description);
                            addressRecord.setCategory(category);
                            addressRecord.setClearanceLevel(clearance);
                            // The new record carries only the location, description, category and
                            // clearance; insertAddress escapes it and mirrors it when the
                            // clearance is nonzero.
                            insertAddress(addressRecord);

                        } else {

                            rejectCount++;

                        }

                    }

                }

                return rejectCount;

            }

            // Type 10, the type exportBackup writes, takes the rows as they are, without
            // geocoding.
            if(checksumType.equalsIgnoreCase("10")) {

                int rejectCount = 0;

                for (int r = 1; r < addressArray.size() - 1; r++) {

                    String[] addressData = addressArray.get(r);

                    String country = addressData[0];
                    String division = addressData[1];
                    String subdivision = addressData[2];
                    String code = addressData[3];
                    String description = addressData[4];
                    int clearance = Integer.parseInt(addressData[5]);
                    String category = "";

                    if(addressData.length == 7) {
                        category = addressData[6];
                    }

                    int[] matchResult = countMatches(country, division, subdivision, code, description);

                    if (matchResult[0] == 0) {

                        AddressRecord addressRecord = new AddressRecord(country, division, subdivision, code);
                        addressRecord.setDescription(description);
                        addressRecord.setCategory(category);
                        addressRecord.setClearanceLevel(clearance);
                        insertAddress(addressRecord);

                    } else {

                        rejectCount++;

                    }

                }

                return rejectCount;

            }

            return 0;

        } catch(Exception e){
            Log.v("check", "error");
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Overwrites only the four location columns, escaped as in insertAddress; id is concatenated
     * into the where clause and must be the numeric addressId.
     */
    public void updateLocation(String id, String country, String division, String subdivision, String code){

        ContentValues locationValues = new ContentValues();
        locationValues.put("country", country.replace("'","_"));
        locationValues.put("division", division.replace("'","_"));
        locationValues.put("subdivision", subdivision.replace("'","_"));
        locationValues.put("code", code.replace("'","_"));

        String refId = "addressId=" + id;

        db.update("MyCombinedCodeBookTable", locationValues, refId, null);

    }

     /**
      * Reads every row into an AddressRecord whose reference is the addressId, with the text
      * unescaped and the code formatted. Category, phone and extras are copied as stored.
      */
     public ArrayList getAllAddresses(){

         ArrayList<AddressRecord> addresses = new ArrayList<>();

         Cursor cursor = db.query("MyCombinedCodeBookTable", combinedColumns, null, null, null,null, null);

         if (cursor.moveToFirst()) {

             do {

                 int addressId = cursor.getInt(cursor.getColumnIndex("addressId"));
                 String country = cursor.getString(cursor.getColumnIndex("country")).replace("_","'");
                 String division = cursor.getString(cursor.getColumnIndex("division")).replace("_","'");
                 String subdivision = cursor.getString(cursor.getColumnIndex("subdivision")).replace("_","'");
                 String code = cursor.getString(cursor.getColumnIndex("code")).replace("_","'");

                 // The code is formatted on read, so callers get the same layout whatever form was
                 // stored.
                 code = GeoLocator.formatCode(code);

                 String description = cursor.getString(cursor.getColumnIndex("description")).replace("_","'");
                 int clearance = cursor.getInt(cursor.getColumnIndex("clearanceLevel"));
                 String category = cursor.getString(cursor.getColumnIndex("category"));
                 String phone = cursor.getString(cursor.getColumnIndex("phone"));
                 String extras = cursor.getString(cursor.getColumnIndex("extras"));

                 AddressRecord addressRecord = new AddressRecord(Integer.toString(addressId), country,division,subdivision,code,description,clearance);
                 addressRecord.setCategory(category);
                 addressRecord.setPhone(phone);
                 addressRecord.setExtras(extras);

                 addresses.add(addressRecord);

             } while (cursor.moveToNext());

         }

         return  addresses;

     }

    /**
     * Uses the first UUIDTable row if there is one; otherwise it creates a random UUID and stores
     * it as row 0, so later runs reuse the same value.
     */
    public void loadOrCreateUuid(){

        Cursor cursor = db.query("UUIDTable", new String[]{"id","uuid"}, null, null, null,null, null);

        if(cursor.moveToFirst()){

            uuid = cursor.getString(cursor.getColumnIndex("uuid"));

        } else {

            uuid = UUID.randomUUID().toString();

            ContentValues cv = new ContentValues();
            cv.put("id", 0);
            cv.put("uuid", uuid);

            db.insert("UUIDTable", null, cv);

        }

    }

    public class DatabaseHelper extends SQLiteOpenHelper {

             public DatabaseHelper(Context context) {

                      // Schema version 3 with an empty onUpgrade, so a device with an older file
                      // keeps its existing tables unchanged.
                      super(context, "MyCombinedCodeBook.db", null, 3);

            }

             @Override
             public void onCreate(SQLiteDatabase db) {

                    // These three tables have no key or uniqueness constraint; the methods above
                    // insert their rows with id 0.
                    db.execSQL("create table UUIDTable (id INTEGER, uuid VARCHAR);");
                    db.execSQL("create table HelpTable (id INTEGER, status INTEGER);");
                    db.execSQL("create table MigrationTable (id INTEGER, status INTEGER);");

                    // addressId is AUTOINCREMENT, so SQLite does not reuse the id of a deleted
                    // row.
                    db.execSQL("create table MyCombinedCodeBookTable (addressId INTEGER PRIMARY KEY AUTOINCREMENT, country VARCHAR, division VARCHAR, subdivision VARCHAR, code VARCHAR, description VARCHAR, databaseVersion INTEGER, currentAddressVersion INTEGER, initialAddressVersion INTEGER, clearanceLevel INTEGER, addressType VARCHAR, phone VARCHAR, fax VARCHAR, email VARCHAR, rating VARCHAR, accuracy INTEGER, altitude REAL, latNum INTEGER, longNum INTEGER, latitude REAL, longitude REAL, extras VARCHAR, hash_0 VARCHAR, sts VARCHAR, time VARCHAR, category VARCHAR, hash_32 VARCHAR, hash_64 VARCHAR, campaign VARCHAR);");
                    db.execSQL("create table MyPublicCodeBookTable (addressId INTEGER PRIMARY KEY AUTOINCREMENT, country VARCHAR, division VARCHAR, subdivision VARCHAR, code VARCHAR, description VARCHAR, databaseVersion INTEGER, currentAddressVersion INTEGER, initialAddressVersion INTEGER, clearanceLevel INTEGER, addressType VARCHAR, phone VARCHAR, fax VARCHAR, email VARCHAR, rating VARCHAR, accuracy INTEGER, altitude REAL, latNum INTEGER, longNum INTEGER, latitude REAL, longitude REAL, extras VARCHAR, hash_0 VARCHAR, sts VARCHAR, time VARCHAR, category VARCHAR, hash_32 VARCHAR, hash_64 VARCHAR, campaign VARCHAR);");
                    db.execSQL("create table PublicCodeBookVersionTable (publicTableVersionId INTEGER PRIMARY KEY AUTOINCREMENT, publicTableVersion INTEGER);");

            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {

                // No schema migrations

            }

    }

    /**
     * Receives whole percentages up to 100 from importOldCodeBooks and geocodeAll, on the thread
     * that runs the pass.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

}
