/*
 * Shows one address record passed in the launch intent under "addressSent" (its code, place names
 * and an editable description) and shares it as plain text through ACTION_SEND. onCreate and
 * onResume both load the record into the views, and each clears the activity's intent afterwards,
 * so onResume reloads only after onNewIntent has stored a fresh intent. Tapping the share button
 * runs shareLink, which needs a description longer than two characters and builds the shared text
 * from the loaded fields. When a network is connected, shareLink asks Firebase for a short dynamic
 * link whose long form carries the record's fields as an encoded query, and puts that link first
 * in the message. When there is no network, or the link cannot be built, a message without a link
 * is shared instead.
 */
package com.dorbedex.snoocode.MainApplication;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.base.BaseActivity;

import app.address.AddressBookDatabase;
import app.address.AddressLayout;
import app.address.AddressRecord;
import app.address.NetworkChecker;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorbedex.snoocode.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SharingActivity extends BaseActivity {
    TextView codeView;
    EditText descriptionField;
    /**
     * Filled from the record in onCreate and onResume; shareLink reads them, except description,
     * which it takes from the edit field at the moment of sharing.
     */
    String code, description, subdivision, country, division, note, latitude, longitude;
    String shareMessage, shareText;
    int codeLength;
    Typeface lightFont, monoFont;
    /**
     * Groups the three place-name views; setTexts fills them, and shareLink checks the division
     * against its knownNames list.
     */
    AddressLayout addressLayout = new AddressLayout(1);
    NetworkChecker network;
    Bundle analyticsParams = new Bundle();
    Intent shareIntent;
    String urlPath;
    /**
     * addressEntry is the record from the intent; resolvedAddress is set only when that record has
     * no description and the address book is searched for one.
     */
    AddressRecord addressEntry, resolvedAddress;

    Context context;
    private FirebaseAnalytics analytics;
    AlertDialog progressDialog;
    AddressBookDatabase locationLookup;

    /**
     * Null-safe: progressDialog is never assigned, in this class or elsewhere, so this dismisses
     * nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shown by shareLink when the description is too short. The dialog is created before the
     * listener is attached so that the OK button's click handler can dismiss it.
     */
    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SharingActivity.this, 2131886375);
        View view = getLayoutInflater().inflate(2131558473, null);
        Button button = view.findViewById(R.id.okBtn);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558569);

        context = this;

        FirebaseApp.initializeApp(this);
        network = new NetworkChecker(context);
        locationLookup = new AddressBookDatabase(context);

        analytics = FirebaseAnalytics.getInstance(this);
        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_ID, "InternationalShareBtn");
        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "InternationalShareBtn");
        analyticsParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");

        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Light.ttf");
        monoFont = Typeface.createFromAsset(getAssets(), "fonts/UbuntuMono-R.ttf");

        codeView = findViewById(R.id.code);
        codeView.setTypeface(monoFont);

        descriptionField = findViewById(R.id.description);
        descriptionField.setTypeface(lightFont);

        addressLayout.container = findViewById(R.id.addressLayout);
        addressLayout.tertiaryView = findViewById(R.id.country);
        addressLayout.secondaryView = findViewById(R.id.subdivision);
        addressLayout.primaryView = findViewById(R.id.division);


        // Requires extras holding an AddressRecord under "addressSent". Each getter below is read
        // once into the fields that shareLink uses later.
        addressEntry = (AddressRecord) getIntent().getExtras().getSerializable("addressSent");
        code = addressEntry.getCode();
        country = addressEntry.getCountry();
        division = addressEntry.getDivision();
        subdivision = addressEntry.getSubdivision();
        note = addressEntry.getDescription();
        latitude = addressEntry.getLatitude();
        longitude = addressEntry.getLongitude();

        // Sizes without a unit are scaled pixels. A length of 9 gives 60, lengths 10 to 12 give
        // 55, and every other length, such as 8 or 13, also gives 60. These sizes stay for the
        // first display, because onResume then finds the intent cleared and skips its own sizing.
        codeLength = code.length();
        if (8 < codeLength && codeLength <= 9) {
            codeView.setTextSize(60);
        } else if (9 < codeLength && codeLength <= 12) {
            codeView.setTextSize(55);
        } else {
            codeView.setTextSize(60);
        }

        addressLayout.setTexts(country, division, subdivision);

        codeView.setText(code);
        // A null note is looked up in the address book first; an address not found there gives "NA".
        if (note == null) {
            // The search uses all four location fields, and the found record's description
            // replaces the missing one.
            resolvedAddress = locationLookup.findByLocation(country, division, subdivision, code);
            note = resolvedAddress.getDescription();
        }

        // "NA" in any case and the empty string both show an empty field.
        if (note.equalsIgnoreCase("NA") || note.equalsIgnoreCase("")) {
            descriptionField.setText("");
        } else {
            descriptionField.setText(note);
        }

        // Nothing is shared when the screen opens; sharing happens only on this tap.
        LinearLayout shareButton = findViewById(R.id.shareButton);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLink();
            }
        });

        setIntent(null); // clear the handled intent so onResume does not load it again

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        /* replace the stored intent with the new one */
        if(intent != null) {
            setIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Non-null only after onNewIntent stored a new intent, since onCreate and the end of this
        // block both clear it; the steps then repeat onCreate's loading for the new record.
        if(getIntent() != null) {

            addressEntry = (AddressRecord) getIntent().getExtras().getSerializable("addressSent");
            code = addressEntry.getCode();
            country = addressEntry.getCountry();
            division = addressEntry.getDivision();
            subdivision = addressEntry.getSubdivision();
            note = addressEntry.getDescription();
            latitude = addressEntry.getLatitude();
            longitude = addressEntry.getLongitude();

            codeLength = code.length();

            // These sizes name the sp unit explicitly and differ from onCreate's: up to 8
            // characters gives 40, 9 gives 35, and 10 or more gives 30, so a 12-character code
            // shows at 30 sp.
            if (codeLength <= 8) {
                codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            } else if (8 < codeLength && codeLength <= 9) {
                codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            } else {
                codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            }

            addressLayout.setTexts(country, division, subdivision);

            codeView.setText(code);
            if (note == null) {
                resolvedAddress = locationLookup.findByLocation(country, division, subdivision, code);
                note = resolvedAddress.getDescription();
            }

            if (note.equalsIgnoreCase("NA") || note.equalsIgnoreCase("")) {
                descriptionField.setText("");
            } else {
                descriptionField.setText(note);
            }

            setIntent(null); // clear the handled intent so it is not loaded again
        }
    }

    /**
     * Reads the field when sharing, so the description as edited on screen is what goes into both
     * the text and the link.
     */
    void shareLink() {
        description = descriptionField.getText().toString();
        // The typed description is encoded first, so an "&" or "=" in it stays in its value; the
        // encoding below is applied to the whole string, so "&" and "=" are escaped as well.
        String queryString = "version=1.0&country=" + country + "&division=" + division +
                "&subdivision=" + subdivision + "&code=" + code +
                "&description=" + Uri.encode(description) + "&latitude=" + latitude + "&longitude=" + longitude;

        try {
            // The description is encoded twice. For example, "a b" becomes "a%20b" through
            // Uri.encode, and URLEncoder then turns it into "a%2520b", while its own spaces become
            // '+'. urlPath keeps the "/map?" form assigned second.
            urlPath = "/query?code=" + URLEncoder.encode(queryString, "UTF-8");

            urlPath = "/map?" + URLEncoder.encode(queryString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A description of two characters or fewer, including an empty field, gets the error
        // dialog, and nothing is shared.
        if (description.length() > 2) {
            // Re-read from the view, which shows the same code loaded from the record.
            code = codeView.getText().toString();
            // shareText is built from the bottom up, each line placed above the last. For example,
            // code C, subdivision S, division "--null--" and country N give "C\nS\nN". The
            // division is also left out when addressLayout.knownNames already contains it.
            shareText = country;
            if (!division.equalsIgnoreCase("--null--") && addressLayout.knownNames.indexOf(division) == -1) {
                shareText = division + "\n" + shareText;
            }

            if (!subdivision.equalsIgnoreCase("--null--")) {
                shareText = subdivision + "\n" + shareText;
            }
            shareText = code + "\n" + shareText;

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The subject joins two string resources with shareText and the description. It is set
            // before the network branch, so every path shares the same subject.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(2131821017) + ": " + shareText + " " + getString(2131820713) + " " + description);


            // With no connected network, the message is built without a link and the share intent
            // is started at once.
            if (!network.hasConnectedNetwork()) {
                shareMessage = getString(2131820544) + " " + getString(2131821017) + " " + getString(2131820713) + " " + description + " is \n\n" + shareText + "\n\n" + getString(2131821025) + "\n\n" + getString(2131820717) + " " + getString(2131820693);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(shareIntent);
                dismissProgress();
            } else {
                network = new NetworkChecker(context);
                // The long link puts urlPath after the "link=" parameter. Firebase shortens it
                // asynchronously, and passing this activity ties the listener to the activity's
                // lifecycle.
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLongLink(Uri.parse("https://links.example/?link=https://website.example" + urlPath + "&apn=com.example.app&ibi=com.example.app&isi=APP_STORE_ID"))
                        .buildShortDynamicLink()
                        .addOnCompleteListener(this, new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                // On success the short link comes first in the message, followed
                                // by the description and shareText. On failure the same text
                                // without a link that is used offline is sent, so sharing goes
                                // ahead either way.
                                if (task.isSuccessful()) {
                                    Uri shortLink = ((ShortDynamicLink) task.getResult()).getShortLink();
                                    shareMessage = shortLink.toString() + "\n\n" + getString(2131820544) + " " + getString(2131821017) + " " + getString(2131820713) + " " + description + " " + getString(2131820800) + " \n\n" + shareText;
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                    startActivity(shareIntent);
                                    dismissProgress();
                                } else {
                                    shareMessage = getString(2131820544) + " " + getString(2131821017) + " " + getString(2131820713) + " " + description + " is \n\n" + shareText + "\n\n" + getString(2131821025) + "\n\n" + getString(2131820717) + " " + getString(2131820693);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                    startActivity(shareIntent);
                                    dismissProgress();
                                }
                            }
                        });
            }
        } else {
            showErrorDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /* Camera functions go here */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 reads a Bitmap from the result's "data" extra. Request code 2 notifies
        // observers of the returned Uri and decodes it through MediaStore, logging any failure.
        // Other codes, and any result other than RESULT_OK, do nothing beyond the two log lines.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Camera", "camera" + Integer.toString(requestCode) + ", " + Integer.toString(resultCode));
        Bitmap bp = null;
        Log.e("Camera", "camera" + Integer.toString(RESULT_OK));
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    bp = (Bitmap) bundle.get("data");
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {

                    Uri uri = data.getData();
                    getContentResolver().notifyChange(uri, null);
                    ContentResolver cr = getContentResolver();
                    try {
                        MediaStore.Images.Media.getBitmap(cr, uri);
                    } catch (Exception e) {
                        Log.e("Camera", e.toString());
                    }
                }
        }
    }

    /* Camera functions end here */
}
