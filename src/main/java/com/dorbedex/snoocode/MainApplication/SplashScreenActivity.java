/*
 * Runs at launch: picks the logo from the last stored country, checks whether an agreement row
 * exists, and after a two-second delay routes the user onward through navigateRunnable. A user
 * with no agreement row goes to EulaActivity. Otherwise, stale location data first runs
 * UpdateLocationsTask, and then the address book's migration status chooses SetupAddressBookTask
 * for 0, MigrateAddressBookTask for 1, or goes straight to the home or help screen. The background
 * tasks share one loading dialog and update its percent and status labels through runOnUiThread;
 * each task ends by opening the next screen and finishing. An agreed user with no default country
 * yet must pick one before the delayed routing is posted.
 */
package com.dorbedex.snoocode.MainApplication;

import app.geocode.GeoLocator;

import app.base.BaseActivity;

import app.address.AddressBookDatabase;
import app.address.AddressRecord;
import app.address.NetworkChecker;
import app.address.StringListAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crash.FirebaseCrash;
import com.dorbedex.snoocode.AppState;
import com.dorbedex.snoocode.R;
import com.dorbedex.snoocode.Help.HelpScreenActivity;

import java.util.ArrayList;
import java.util.Objects;

public class SplashScreenActivity extends BaseActivity {

    SQLiteDatabase database;
    Cursor cursor;
    /**
     * Delay in milliseconds before navigateRunnable runs, used both directly and after the country
     * picker closes.
     */
    int splashDelayMs = 2000;
    /**
     * Created with the activity on the main thread, so the runnables posted to it run on the main
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Static, so both values are shared by every instance of this activity; "--null--" marks a
     * country not yet chosen.
     */
    static String defaultCountry = "--null--";
    static String lastCountry = "none";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    AlertDialog loadingDialog, countryDialog;
    NetworkChecker networkChecker;
    GeoLocator geoLocator;
    AddressBookDatabase addressBook;
    Context context;
    TextView percentText, statusText, gpsHintView;
    ProgressListener progressListener;
    AppState appState;
    LinearLayout primaryLayout, secondaryLayout;
    ImageView logoView;


    /**
     * Must run before showStatus or hideLoadingDialog, which use the dialog and its two labels;
     * onCreate calls it before any task can start.
     */
    protected void buildLoadingDialog() {
        // Non-cancelable progress dialog shown while the background tasks run
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, 2131886375);
        View view = getLayoutInflater().inflate(2131558545, null);
        builder.setView(view);
        percentText = view.findViewById(R.id.percentLabel);
        statusText = view.findViewById(R.id.statusLabel);
        loadingDialog = builder.create();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    /**
     * Posts the dismissal to the UI thread, so a background task can call it too.
     */
    protected void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Receives whole percentages from updateAddresses.
     */
    public interface ProgressListener {
        public void onProgress(int progress);
    }

    /**
     * Runs on UpdateLocationsTask's worker thread. After regeocodeAll it walks the list read
     * before that call and re-resolves only records whose country, division or subdivision is
     * "--null--", or whose country is "snoocode". Each such record gets new place names and a new
     * code derived from its coordinates and is saved.
     */
    public void updateAddresses(ProgressListener listener) {

        progressListener = listener;

        ArrayList<AddressRecord> addresses = addressBook.getAllAddresses();
        int total = addresses.size();
        int counter = 0;
        int percent = 0;

        String newExtras, extras, countryOld, divisionOld, subdivisionOld, code;


        addressBook.regeocodeAll();
        for (AddressRecord item : addresses) {
            counter++;

            // Progress is reported every tenth record and at the last one, so 25 records send 40,
            // 80 and 100. An empty list skips the loop, so the division by total never runs with
            // zero.
            if (counter % 10 == 0 || counter == total) {
                percent = (int) Math.floor((double) counter * 100 / total);
                if (progressListener != null) {
                    progressListener.onProgress(percent);
                }

            }

            countryOld = item.getCountry();
            divisionOld = item.getDivision();
            subdivisionOld = item.getSubdivision();
            code = item.getCode();
            extras = item.getExtras();

            if ((countryOld.equalsIgnoreCase("--null--")) ||
                    (countryOld.equalsIgnoreCase("snoocode")) ||
                    divisionOld.equalsIgnoreCase("--null--") ||
                    subdivisionOld.equalsIgnoreCase("--null--")) {

                try {
                    // The coordinates are element 1 of the code check's result. The first element
                    // of lookupLocationFast's result is read as country, division, subdivision and
                    // code, in the order of the setters below.
                    double[] latLon = (double[]) geoLocator.checkLocationByCode(countryOld, divisionOld, subdivisionOld, code).get(1);
                    String[] location = (String[]) geoLocator.lookupLocationFast(latLon[0], latLon[1])[0];

                    // The first character of extras becomes '1' whichever network branch runs. An
                    // empty extras string makes setCharAt throw, and the catch below then skips
                    // that record.
                    StringBuilder extrasBuilder = new StringBuilder(extras);

                    if (networkChecker.hasActiveNetwork()) {
                        extrasBuilder.setCharAt(0, '1');
                        newExtras = extrasBuilder.toString();
                    } else {
                        extrasBuilder.setCharAt(0, '1');

                        newExtras = extrasBuilder.toString();
                    }

                    item.setCountry(location[0]);
                    item.setDivision(location[1]);
                    item.setSubdivision(location[2]);
                    item.setCode(location[3]);
                    item.setExtras(newExtras);

                    addressBook.updateAddress(item);

                } catch (Exception e) {
                    // A failure on one record is printed, and the loop goes on with the next
                    // record.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets the label to 0% because consecutive tasks reuse the same dialog. It can be called
     * from any thread, since the work is posted to the UI thread.
     */
    protected void showStatus(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                percentText.setText("0%");
                statusText.setText(message);
                loadingDialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558552);
        networkChecker = new NetworkChecker(this);
        FirebaseApp.initializeApp(this);


        primaryLayout = findViewById(R.id.primary_logo);
        secondaryLayout = findViewById(R.id.alt_logo);
        logoView = findViewById(R.id.imageView2);

        // This preferences file holds lastCountry, default_country and user_status.
        prefs = getSharedPreferences("snoocode_app_usage_info", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        lastCountry = prefs.getString("lastCountry", "none");

        Log.v("Stagger", "lastCountry " + lastCountry);

        // Only the exact, case-sensitive stored value "Liberia" swaps in the alternate logo
        // layout; Objects.equals also accepts a null without throwing.
        if (Objects.equals(lastCountry, "Liberia")) {
            logoView.setImageDrawable(getResources().getDrawable(2131231005));
            primaryLayout.setVisibility(View.GONE);
            secondaryLayout.setVisibility(View.VISIBLE);
        }

        context = this;

        geoLocator = new GeoLocator(this);
        addressBook = new AddressBookDatabase(context);

        appState = (AppState) context.getApplicationContext();

        gpsHintView = findViewById(R.id.clickToOpenGpsView);

        // The GPS hint stays visible unless the application state reports GPS as enabled.
        if (appState.gpsEnabled) {
            gpsHintView.setVisibility(View.INVISIBLE);
        }

        // Any row in AgreeTable marks a returning user, both here and in navigateRunnable. The
        // table is created empty if missing, so a first run finds no row.
        database = this.openOrCreateDatabase("AgreeRegister", MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS AgreeTable (Agreed VARCHAR);");

        // Stays open until navigateRunnable's finally block closes it together with the database,
        // so it must not be closed earlier.
        cursor = database.rawQuery("SELECT * from AgreeTable", null);

        buildLoadingDialog();

        // hand the launch intent over to the application state
        Intent intent = this.getIntent();
        appState.setIntent(intent);


        defaultCountry = prefs.getString("default_country", "--null--");

        // The picker appears only when no default country is stored and an agreement row exists;
        // new users go straight to the delayed routing.
        if (defaultCountry != null && defaultCountry.equalsIgnoreCase("--null--") && cursor.moveToFirst()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
            View view = getLayoutInflater().inflate(2131558440, null);


            final ListView listview = view.findViewById(R.id.listView);
            final StringListAdapter adapter = new StringListAdapter(SplashScreenActivity.this, geoLocator.getCountryNames());
            listview.setAdapter(adapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Store the selected country as the default
                    String value = adapter.getItem(position);
                    prefsEditor.putString("default_country", value);
                    prefsEditor.apply();
                    // Dismissing triggers the dismiss listener below, which posts the delayed
                    // routing.
                    countryDialog.dismiss();
                }
            });

            builder.setView(view);
            countryDialog = builder.create();
            // Not cancelable, so choosing a country is the only way past this dialog.
            countryDialog.setCancelable(false);
            countryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface iface) {
                    handler.postDelayed(navigateRunnable, splashDelayMs);
                }

            });
            countryDialog.show();

        } else {
            handler.postDelayed(navigateRunnable, splashDelayMs);
        }

    }

    /**
     * Runs once, after the splash delay. It records user_status as old_user or new_user, depending
     * on whether an agreement row exists.
     */
    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.v("Stagger", "00");
                // Errors are sent to crash reporting instead of being thrown. The cursor and the
                // database are closed either way.
                if (cursor.moveToFirst()) {
                    Log.v("Stagger", "01");
                    prefsEditor.putString("user_status", "old_user");
                    prefsEditor.apply();
                    // Stale geodata takes priority: the update task runs first and repeats the
                    // migration check itself when it is done.
                    if (!geoLocator.isDataCurrent()) {
                        Log.v("Stagger", "02");
                        // The splash is not finished here; the task finishes it after opening the
                        // next screen.
                        UpdateLocationsTask updateTask = new UpdateLocationsTask();
                        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {

                        int address_book_migration_value = addressBook.getMigrationStatus();
                        Log.v("Stagger", "MV " + address_book_migration_value);

                        // 0 means a full setup (import the old code books, then geocode), 1 means
                        // geocoding only, and any other value means the book is ready.
                        if (address_book_migration_value == 0) {
                            Log.v("Stagger", "03");
                            SetupAddressBookTask setupTask = new SetupAddressBookTask();
                            setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (address_book_migration_value == 1) {
                            Log.v("Stagger", "04");
                            Log.v("Stagger", "041");
                            MigrateAddressBookTask migrationTask = new MigrateAddressBookTask();
                            migrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // The help screen opens until the address book reports that it has
                            // been shown.
                            if (addressBook.isHelpShown()) {
                                Log.v("Stagger", "one");
                                Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                Log.v("Stagger", "two");
                                Intent intent = new Intent(SplashScreenActivity.this, HelpScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                            finish();
                        }

                    }
                } else {
                    Log.v("Stagger", "three");
                    prefsEditor.putString("user_status", "new_user");
                    prefsEditor.apply();
                    Intent intent = new Intent(SplashScreenActivity.this, EulaActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                FirebaseCrash.report(new Exception(e));
            } finally {
                cursor.close();
                database.close();
            }
        }
    };

    /**
     * Geocodes every address book entry on a pool thread while the loading dialog shows the
     * percentage.
     */
    private class MigrateAddressBookTask extends AsyncTask<String, Integer, String> {

        protected String migrateInBackground(String... params) {
            Log.v("Stagger", "Migrate " + "20");
            addressBook.geocodeAll(new AddressBookDatabase.ProgressListener() {

                // Updates the percent label
                @Override
                public void onProgress(final int percent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentText.setText(Integer.toString(percent) + "%");
                        }
                    });
                }
            });

            return "Executed";
        }

        @Override
        protected String doInBackground(String... params) {
            return migrateInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not shown while the activity is already finishing, so no window is
            // opened for a closing activity.
            if (!isFinishing()) {
                showStatus("Setting address book");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            openNextScreen(result);
        }

        /**
         * Runs on the UI thread after migration. It picks the home or help screen as
         * navigateRunnable does and finishes the splash.
         */
        protected void openNextScreen(String result) {
            if (!isFinishing()) {
                hideLoadingDialog();
            }
            if (addressBook.isHelpShown()) {
                Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SplashScreenActivity.this, HelpScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Two phases share one dialog: import the old code books, then relabel the status as step 2/2
     * and geocode. The percent label shows each phase's own reports.
     */
    private class SetupAddressBookTask extends AsyncTask<String, Integer, String> {

        protected String setupInBackground(String... params) {

            addressBook.importOldCodeBooks(new AddressBookDatabase.ProgressListener() {

                @Override
                public void onProgress(final int percent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentText.setText(Integer.toString(percent) + "%");
                        }
                    });
                }
            });

            // The status label is changed through runOnUiThread because this method runs on the
            // worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText("Setting address book 2/2");
                }
            });
            addressBook.geocodeAll(new AddressBookDatabase.ProgressListener() {

                // Updates the percent label
                @Override
                public void onProgress(final int percent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentText.setText(Integer.toString(percent) + "%");
                        }
                    });
                }
            });
            return "Executed";
        }

        @Override
        protected String doInBackground(String... params) {
            return setupInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                showStatus("setting address book 1/2");
            }
        }

        @Override
        protected void onPostExecute(String result) {

            openNextSetupScreen(result);
        }

        private void openNextSetupScreen(String result) {
            if (!isFinishing()) {
                hideLoadingDialog();
            }
            if (addressBook.isHelpShown()) {
                Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SplashScreenActivity.this, HelpScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Refreshes geodata through geoLocator.initialize and then runs updateAddresses, before the
     * address book migration check.
     */
    private class UpdateLocationsTask extends AsyncTask<String, Integer, String> {

        protected String updateInBackground(String... params) {

            geoLocator.initialize(new GeoLocator.ProgressListener() {

                // Updates the percent label
                @Override
                public void onProgress(final int percent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentText.setText(Integer.toString(percent) + "%");
                        }
                    });
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText("Updating address book");
                }
            });

            updateAddresses(new ProgressListener() {

                // Updates the percent label
                @Override
                public void onProgress(final int percent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentText.setText(Integer.toString(percent) + "%");
                        }
                    });
                }
            });

            return "Executed";
        }

        @Override
        protected String doInBackground(String... params) {
            return updateInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the other two tasks, this one shows the dialog without checking isFinishing.
            showStatus("Setting locations");
        }

        @Override
        protected void onPostExecute(String result) {
            continueAfterUpdate(result);
        }

        /**
         * Dismisses this task's dialog before any follow-up task shows it again from its own
         * onPreExecute. It then repeats navigateRunnable's migration choice, so a launch with
         * stale data still reaches setup, migration or the next screen.
         */
        private void continueAfterUpdate(String result) {
            hideLoadingDialog();

            int address_book_migration_value = addressBook.getMigrationStatus();

            if (address_book_migration_value == 0) {
                SetupAddressBookTask setupTask = new SetupAddressBookTask();
                setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (addressBook.getMigrationStatus() == 1) {
                MigrateAddressBookTask migrationTask = new MigrateAddressBookTask();
                migrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (addressBook.isHelpShown()) {
                    Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, HelpScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        }
    }
}
