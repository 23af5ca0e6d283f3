/*
 * Drives first-run setup from the agreement screen through a chain of background tasks that share
 * one progress dialog. The agree handler seeds the databases, then starts LocationSetupTask. That
 * task's finishTask uses the address book migration status to pick the next step: a two-step
 * import-and-geocode task, a geocode-only task, or the country picker. Both address book tasks end
 * by hiding the progress dialog and opening the country picker. Picking a country stores it and
 * leaves for the help or home screen. initDialogs must run before any task, since every task
 * writes into the dialog's percent and message views.
 */
package com.dorbedex.snoocode.MainApplication;

import app.geocode.GeoLocator;

import app.base.BaseActivity;

import app.address.AddressBookDatabase;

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
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedex.snoocode.AppState;
import com.dorbedex.snoocode.Help.HelpScreenActivity;
import com.dorbedex.snoocode.R;

/**
 * Agreement screen. Agreeing records consent, fills empty code books with sample rows and runs
 * setup tasks that end at the country picker; location data is rebuilt only when it is stale.
 */
public class EulaActivity extends BaseActivity {

/**
 * progressDialog is reused by every setup task; countryDialog is kept as a field so the list click
 * handler can dismiss it.
 */
AlertDialog progressDialog, countryDialog;
TextView progressPercent, progressMessage;
GeoLocator locationData;
AddressBookDatabase addressBook;
TextView agreementText;
Button agreeButton, exitButton;
/**
 * Opened in onCreate and closed in the agree handler's finally block once the setup steps have
 * run.
 */
SQLiteDatabase agreeDatabase;
SharedPreferences usagePrefs;
SharedPreferences.Editor usageEditor;
AppState appState;

/**
 * Builds the progress dialog from a custom layout and keeps its percent and message views in
 * fields, so the tasks can update them from progress callbacks.
 */
protected void initDialogs(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogTheme);
    LayoutInflater inflater = getLayoutInflater();
    View customView = inflater.inflate(R.layout.progress_dialog_view, null);
    builder.setView(customView);
    progressPercent = customView.findViewById(R.id.progress_percent);
    progressMessage = customView.findViewById(R.id.progress_message);
    progressDialog = builder.create();
    // With touch-outside and back both disabled, dismissProgress is the only shown way to close
    // the dialog.
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);
}

/**
 * Posts the dismissal to the UI thread, so it is safe to call from a background callback as well
 * as from onPostExecute.
 */
protected void dismissProgress(){
    runOnUiThread(new Runnable(){
        @Override
        public void run(){
            progressDialog.dismiss();
        }
    });
}

/**
 * Lists the country names from the location data. Choosing one saves it as "default_country" in
 * the usage preferences and dismisses the dialog, which then routes to the next screen.
 */
public void showCountryPicker(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogTheme);
    LayoutInflater inflater = getLayoutInflater();
    View customView = inflater.inflate(R.layout.string_dialog_list, null);
    ListView codeList = customView.findViewById(R.id.string_list_view);
    final StringListAdapter adapter = new StringListAdapter(this,locationData.getCountryNames());
    codeList.setAdapter(adapter);
    codeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            usagePrefs = getSharedPreferences("snoocode_app_usage_info",Context.MODE_PRIVATE);
            usageEditor = usagePrefs.edit();
            String countryName = adapter.getItem(position);
            usageEditor.putString("default_country",countryName);
            // commit writes the value synchronously, so it is stored before the dismissal starts
            // the next activity.
            usageEditor.commit();
            countryDialog.dismiss();
        }
    });
    builder.setView(customView);
    countryDialog = builder.create();
    // Back cannot close the picker, so the item click, which stores a country first, is the shown
    // path to dismissal.
    countryDialog.setCancelable(false);
    countryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Goes to home once help has been shown, otherwise to the help screen; finish then
            // removes the agreement screen from the back stack.
            if (addressBook.isHelpShown()){
                startActivity(new Intent(EulaActivity.this,HomeActivity.class));

            }
            else{
                startActivity(new Intent(EulaActivity.this,HelpScreenActivity.class));
            }
            finish();
        }
    });
    countryDialog.show();
}

/**
 * Resets the percent to "0%" on every call, because the same dialog carries over the last value
 * from the previous task.
 */
protected void showProgress(final String message){
    runOnUiThread(new Runnable(){
        @Override
        public void run(){
            progressPercent.setText("0%");
            progressMessage.setText(message);
            progressDialog.show();
        }
    });
}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        appState = (AppState)getApplicationContext();
        // The table only ever gains rows: CREATE IF NOT EXISTS keeps earlier rows, and each
        // agreement inserts one 'YES'.
        agreeDatabase = openOrCreateDatabase("AgreeRegister", Context.MODE_PRIVATE, null);
        agreeDatabase.execSQL("CREATE TABLE IF NOT EXISTS AgreeTable (Agreed VARCHAR);");
        locationData = new GeoLocator(this);
        addressBook = new AddressBookDatabase(this);
        agreementText = findViewById( R.id.agreement_text);
        agreementText.setMovementMethod(new ScrollingMovementMethod()); // enable scrolling
        initDialogs();
        agreeButton = findViewById( R.id.button_agree );
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // record the agreement and seed the code books when they are empty
                    try{
                        agreeDatabase.execSQL("INSERT INTO AgreeTable VALUES('YES');");
                        SQLiteDatabase myCodeBookDatabase = openOrCreateDatabase("MyCodeBook", Context.MODE_PRIVATE, null);
                        myCodeBookDatabase.execSQL("CREATE TABLE IF NOT EXISTS MyCodeBookTable (CodeId INTEGER PRIMARY KEY AUTOINCREMENT, Code VARCHAR, Description VARCHAR, Clearancelevel INTEGER);");
                        // moveToFirst returns false only when the query has no rows, so the sample
                        // codes are inserted only into an empty table and existing entries are
                        // left alone.
                        Cursor fullCheckCodeCursor = myCodeBookDatabase.rawQuery("SELECT * from MyCodeBookTable", null);
                        boolean emptyCodes  = !fullCheckCodeCursor.moveToFirst();
                        fullCheckCodeCursor.close();
                        if (emptyCodes){
                            myCodeBookDatabase.execSQL("INSERT INTO MyCodeBookTable (Code, Description, Clearancelevel) VALUES ('CUT-OXE', 'Achimota Hospital', 1);");
                            myCodeBookDatabase.execSQL("INSERT INTO MyCodeBookTable (Code, Description, Clearancelevel) VALUES ('CZK-7P4', 'The Republic Bar & Grill', 1);");
                            // The doubled quote is the SQL escape for the apostrophe inside the
                            // string literal.
                            myCodeBookDatabase.execSQL("INSERT INTO MyCodeBookTable (Code, Description, Clearancelevel) VALUES ('CZK-JCB', 'Mamma Mia''s', 1);");

                        }
                        myCodeBookDatabase.close();
                        SQLiteDatabase internationalCodeBookDatabase = openOrCreateDatabase("MyInternationalCodeBook", Context.MODE_PRIVATE, null);
                        internationalCodeBookDatabase.execSQL("CREATE TABLE IF NOT EXISTS MyInternationalCodeBookTable (CodeId INTEGER PRIMARY KEY AUTOINCREMENT, Code VARCHAR, Description VARCHAR, Clearancelevel INTEGER , CountryName VARCHAR, Division VARCHAR, Subdivision VARCHAR);");
                        Cursor fullCheckInternationalCodeCursor = internationalCodeBookDatabase.rawQuery("SELECT * from MyInternationalCodeBookTable", null);
                        boolean emptyInternationalCodes  = !fullCheckInternationalCodeCursor.moveToFirst();
                        fullCheckInternationalCodeCursor.close();
                        if (emptyInternationalCodes){
                            // Subdivision gets the literal text '--null--', not SQL NULL, so reads
                            // of this column see a string.
                            internationalCodeBookDatabase.execSQL("INSERT INTO MyInternationalCodeBookTable (Code, Description, Clearancelevel, CountryName, Division, Subdivision) VALUES ('D5VE-I7H', 'Mount Kilimanjaro '"+
                                    " ,  1 , 'Tanzania' , 'Kilimanjaro Region' , " + "'--null--'" + ");");
                            internationalCodeBookDatabase.execSQL("INSERT INTO MyInternationalCodeBookTable (Code, Description, Clearancelevel, CountryName, Division, Subdivision) VALUES ('ISBE-ZSL', 'Pyramid of Djoser'" +
                                    ", 1 , 'Egypt' , 'Giza Governorate' , "+"'--null--'" + ");");
                            internationalCodeBookDatabase.execSQL("INSERT INTO MyInternationalCodeBookTable (Code, Description, Clearancelevel, CountryName, Division, Subdivision) VALUES ('38SZ-XXI', 'Victoria Falls', "+
                                    "1 , 'Zambia' , 'Southern Province' , '--null--');");

                        }
                        internationalCodeBookDatabase.close();



                        // Setup runs only when location data is not current. Otherwise the
                        // address book steps that follow it start at once.
                        if ( !locationData.isDataCurrent())
                            new LocationSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        else
                            new LocationSetupTask().finishTask(null);


                    }
                    catch(Exception e){
                    }
                    finally{
                        // Runs whether or not the seeding or task start threw, since the empty
                        // catch above swallows any exception.
                        agreeDatabase.close();
                    }

                }
            });
        exitButton = findViewById(R.id.button_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // System.exit ends the whole process at once, not just this activity.
                    System.exit(0);
                }
            });
    }
    /**
     * Geocodes the address book in the background, then opens the country picker. The raw
     * AsyncTask type means params arrive as Object[]. Because execution passes new String[0], that
     * array itself becomes params, so the cast to String[] succeeds.
     */
    private class AddressBookSetupTask extends AsyncTask {

        protected String loadAddressBook(String... args) {
            addressBook.geocodeAll(new AddressBookDatabase.ProgressListener() {
                @Override
                public void onProgress(final int progress) {
                    // Progress is reported on the background thread, so each percent update is
                    // posted to the UI thread before it touches the view.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            progressPercent.setText(Integer.toString(progress) + "%");
                        }
                    });
                }
            });
            return "Executed";
        }

        /**
         * Called from onPostExecute on the UI thread; the result string is not used.
         */
        protected void finishTask(String result){
            dismissProgress();
            showCountryPicker();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // this is called in a thread
            return loadAddressBook((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // we have now returned to the UI thread
            finishTask((String) result);
        }

        @Override
        protected void onPreExecute() {
            // we are in the UI thread, prepare
            super.onPreExecute();
            // Skips showing the dialog when the activity is already finishing.
            if (!EulaActivity.this.isFinishing())
                showProgress("Setting address book");

        }
    }

    /**
     * Runs the address book migration as two phases: it first imports old code books, then
     * geocodes everything. Both phases report into the same percent view.
     */
    private class AddressBookFullSetupTask extends AsyncTask {

        protected String loadAddressBookInTwoSteps(String... args) {
            // step 1/2
            addressBook.importOldCodeBooks(new AddressBookDatabase.ProgressListener() {
                @Override
                public void onProgress(final int progress) {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            progressPercent.setText(Integer.toString(progress) + "%");
                        }
                    });
                }
            });
            // step 2/2
            EulaActivity.this.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    progressMessage.setText("Setting address book 2/2");
                }
            });

            addressBook.geocodeAll(new AddressBookDatabase.ProgressListener() {
                @Override
                public void onProgress(final int progress) {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            progressPercent.setText(Integer.toString(progress) + "%");
                        }
                    });
                }
            });
            return "Executed";
        }

        /**
         * Same ending as the geocode-only task: hide the progress dialog, then open the country
         * picker.
         */
        protected void finishTask(String result){
            dismissProgress();
            showCountryPicker();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // this is called in a thread
            return loadAddressBookInTwoSteps((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // we have now returned to the UI thread
            finishTask((String) result);
        }

        @Override
        protected void onPreExecute() {
            // we are in the UI thread, prepare
            super.onPreExecute();
            if (!EulaActivity.this.isFinishing())
                showProgress("setting address book 1/2");

        }
    }

    /**
     * Rebuilds the location data in the background with percent progress, then chooses the address
     * book step. Its finishTask is also called directly on the UI thread when the data is already
     * current, without any background work.
     */
    private class LocationSetupTask extends AsyncTask {

        protected String loadLocations(String... args) {

            locationData.initialize(new GeoLocator.ProgressListener() {
                @Override
                public void onProgress(final int progress) {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            progressPercent.setText(Integer.toString(progress) + "%");
                        }
                    });

                }
            });
            return "Executed";
        }

        protected void finishTask(String result){
            dismissProgress();
            // Runs before any address book step, so the application state has locations loaded
            // from the database whichever branch follows.
            appState.loadLocationsFromDatabase();
            // Status 0 runs import plus geocoding, status 1 runs geocoding only, and any other
            // value goes straight to the country picker. The status is read again for the second
            // comparison.
            if (addressBook.getMigrationStatus() == 0)
                new AddressBookFullSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            else if (addressBook.getMigrationStatus() == 1)
                new AddressBookSetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            else
                showCountryPicker();

        }

        @Override
        protected Object doInBackground(Object... params) {
            // this is called in a thread
            return loadLocations((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // we have now returned to the UI thread
            finishTask((String) result);
        }

        @Override
        protected void onPreExecute() {
            // we are in the UI thread, prepare
            super.onPreExecute();
            // Unlike the address book tasks, this one shows the dialog without checking whether
            // the activity is finishing.
            showProgress("Setting locations");

        }
    }
}
