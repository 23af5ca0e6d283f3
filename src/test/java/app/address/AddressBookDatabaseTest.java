package app.address;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressBookDatabaseTest {

    Context context = RuntimeEnvironment.getApplication();
    AddressBookDatabase book = new AddressBookDatabase(context);

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (Object o : book.getAllAddresses()) {
            AddressRecord r = (AddressRecord) o;
            rows.add(r.getCountry() + "/" + r.getDivision() + "/" + r.getSubdivision() + "/" + r.getCode() + "/" + r.getDescription());
        }
        return rows;
    }

    @Test
    public void keepsFindsMatchesUpdatesAndDeletesAddresses() {
        book.insertAddress(new AddressRecord("Ghana", "Ashanti Region", "--null--", "49WT-U2R", "Home", 1));

        // A shared address (clearance 1) also goes to the remote tree, under this install's uuid.
        assertEquals("49WT-U2R", remote("Ghana", "Ashanti Region", "--null--", "Home").get(book.uuid).getCode());

        assertArrayEquals(new int[]{1, 3}, book.countMatches("Ghana", "Ashanti Region", "--null--", "49WT-U2R", "Home"));
        assertArrayEquals(new int[]{1, 1}, book.countMatches("Ghana", "--null--", "--null--", "2KLW-TU2R", "Ho me"));
        assertArrayEquals(new int[]{1, 2}, book.countMatches("Ghana", "Ashanti Region", "--null--", "49WT-U2R", "Work"));
        assertArrayEquals(new int[]{0, 0}, book.countMatches("Ghana", "--null--", "--null--", "2KLW-TU2R", "Work"));
        assertEquals("49WT-U2R", book.findByDescription("Home").getCode());
        assertEquals("Home", book.findByLocation("Ghana", "Ashanti Region", "--null--", "49WTU2R").getDescription());

        book.updateByDescription("Home", "Ghana", "--null--", "--null--", "2KLW-TU2R", "Family", "0244000000", 0);
        AddressRecord updated = book.findByDescription("Home");
        assertEquals("2KLW-TU2R Family 0244000000", updated.getCode() + " " + updated.getCategory() + " " + updated.getPhone());

        book.deleteAddress(((AddressRecord) book.getAllAddresses().get(0)).getReference());
        assertTrue(book.getAllAddresses().isEmpty());

        // A name with an apostrophe is matched and updated; shared by the update, the remote copy
        // carries the stored row with its new clearance and its place.
        AddressRecord bar = new AddressRecord("Ghana", "--null--", "--null--", "2BLG-BPRG", "Captain's Bar", 0);
        bar.setLatitude(5.6);
        book.insertAddress(bar);
        assertArrayEquals(new int[]{1, 3}, book.countMatches("Ghana", "--null--", "--null--", "2BLG-BPRG", "Captain's Bar"));
        book.updateByDescription("Captain's Bar", "Ghana", "--null--", "--null--", "2BLG-BPRG", "", "", 2);
        AddressRecord shared = remote("Ghana", "--null--", "--null--", "Captain's Bar").get(book.uuid);
        assertEquals("2 5.6", shared.getClearanceLevel() + " " + shared.getLatitude());
    }

    /** The remote copies under this path, by install uuid. */
    static Map<String, AddressRecord> remote(String... path) {
        DatabaseReference node = FirebaseDatabase.getInstance().getReference("New_Combined_Raw");
        for (String key : path) node = node.child(key);
        final Map<String, AddressRecord> copies = new HashMap<>();
        node.addChildEventListener(new ChildEventListener() {
            public void onChildChanged(DataSnapshot snapshot, String previous) { }
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                copies.put(snapshot.getKey(), snapshot.getValue(AddressRecord.class));
            }
            public void onChildRemoved(DataSnapshot snapshot) { }
            public void onChildMoved(DataSnapshot snapshot, String previous) { }
            public void onCancelled(DatabaseError error) { }
        });
        return copies;
    }

    @Test
    public void restoresItsBackupAndRefusesATamperedOne() throws Exception {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).mkdirs();
        book.insertAddress(new AddressRecord("Ghana", "Ashanti Region", "--null--", "49WT-U2R", "Home", 0));
        book.insertAddress(new AddressRecord("Ghana", "--null--", "--null--", "2BLG-BPRG", "Harbour View, Captain's Bar", 0));
        List<String> saved = rows();
        assertEquals(0, book.exportBackup());
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "snoocode/snoocode_address_book_backup.csv");

        for (Object o : book.getAllAddresses()) {
            book.deleteAddress(((AddressRecord) o).getReference());
        }
        assertEquals(0, book.importBackup(new FileInputStream(backup)));
        assertEquals(saved, rows());
        assertEquals(2, book.importBackup(new FileInputStream(backup))); // both are there already

        String tampered = new String(Files.readAllBytes(backup.toPath()), "UTF-8").replace("Harbour", "Harbor");
        assertEquals(-1, book.importBackup(new ByteArrayInputStream(tampered.getBytes("UTF-8"))));
    }

    @Test
    public void importsTheOldCodeBooksThenGeocodesThem() {
        // Seeded as EulaActivity seeds them, plus a plain-book row with an old code for a point in Kumasi.
        SQLiteDatabase plain = context.openOrCreateDatabase("MyCodeBook", Context.MODE_PRIVATE, null);
        plain.execSQL("CREATE TABLE IF NOT EXISTS MyCodeBookTable (CodeId INTEGER PRIMARY KEY AUTOINCREMENT, Code VARCHAR, Description VARCHAR, Clearancelevel INTEGER);");
        plain.execSQL("INSERT INTO MyCodeBookTable (Code, Description, Clearancelevel) VALUES ('CUT-OXE', 'Achimota Hospital', 1);");
        plain.execSQL("INSERT INTO MyCodeBookTable (Code, Description, Clearancelevel) VALUES ('CZK-7P4', 'The Republic Bar & Grill', 1);");
        plain.execSQL("INSERT INTO MyCodeBookTable (Code, Description, Clearancelevel) VALUES ('CZK-JCB', 'Mamma Mia''s', 1);");
        plain.execSQL("INSERT INTO MyCodeBookTable (Code, Description, Clearancelevel) VALUES ('U7K-47I', 'Manhyia Palace', 1);");
        plain.close();
        SQLiteDatabase international = context.openOrCreateDatabase("MyInternationalCodeBook", Context.MODE_PRIVATE, null);
        international.execSQL("CREATE TABLE IF NOT EXISTS MyInternationalCodeBookTable (CodeId INTEGER PRIMARY KEY AUTOINCREMENT, Code VARCHAR, Description VARCHAR, Clearancelevel INTEGER , CountryName VARCHAR, Division VARCHAR, Subdivision VARCHAR);");
        international.execSQL("INSERT INTO MyInternationalCodeBookTable (Code, Description, Clearancelevel, CountryName, Division, Subdivision) VALUES ('D5VE-I7H', 'Mount Kilimanjaro ' ,  1 , 'Tanzania' , 'Kilimanjaro Region' , '--null--');");
        international.execSQL("INSERT INTO MyInternationalCodeBookTable (Code, Description, Clearancelevel, CountryName, Division, Subdivision) VALUES ('ISBE-ZSL', 'Pyramid of Djoser', 1 , 'Egypt' , 'Giza Governorate' , '--null--');");
        international.execSQL("INSERT INTO MyInternationalCodeBookTable (Code, Description, Clearancelevel, CountryName, Division, Subdivision) VALUES ('38SZ-XXI', 'Victoria Falls', 1 , 'Zambia' , 'Southern Province' , '--null--');");
        international.close();

        book.importOldCodeBooks(null);
        assertEquals(1, book.getMigrationStatus());
        List<String> expected = new ArrayList<>();
        expected.add("Tanzania/Kilimanjaro Region/--null--/D5VE-I7H/Mount Kilimanjaro ");
        expected.add("Egypt/Giza Governorate/--null--/ISBE-ZSL/Pyramid of Djoser");
        expected.add("Zambia/Southern Province/--null--/38SZ-XXI/Victoria Falls");
        expected.add("Ghana/Greater Accra Region/Achimota/742-EQT/Achimota Hospital");
        expected.add("Ghana/Greater Accra Region/Osu/744-4DZ/Mamma Mia's");
        expected.add("Ghana/Ashanti Region/Kumasi/GF-MWQ/Manhyia Palace");
        expected.add("Ghana/Greater Accra Region/Osu/736-4TD/The Republic Bar & Grill");
        assertEquals(expected, rows());

        book.geocodeAll(null);
        assertEquals(2, book.getMigrationStatus());
        expected.set(5, "Ghana/Ashanti Region/Kumasi/32-MWQ/Manhyia Palace"); // a town's code in today's form
        assertEquals(expected, rows());
    }
}
