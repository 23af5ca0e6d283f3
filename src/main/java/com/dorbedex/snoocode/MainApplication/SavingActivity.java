/*
 * Shows one address received through the launching intent, lets the user name it, add a phone
 * number, pick a state and a type, and saves it to AddressBookDatabase. onCreate wires the views
 * and fills them from the intent's addressSent record; a non-null edit string switches to edit
 * mode, which also restores the stored phone, state and type. onResume fills the screen again from
 * the same intent and then clears it, and onNewIntent swaps in a new one. The save button copies
 * the inputs onto the shared address and asks countMatches whether it clashes, then either inserts
 * at once or shows a dialog whose Accept updates or inserts; every database write from it is
 * followed by opening AddressBookActivity with intent_protocol 0.
 */
package com.dorbedex.snoocode.MainApplication;

import app.base.BaseActivity;

import app.address.AddressBookDatabase;
import app.address.AddressLayout;
import app.address.AddressRecord;
import app.address.DefaultPlaceList;
import app.address.FontStringAdapter;

import com.dorbedex.snoocode.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The fields hold values read from the intent and from the inputs; onCreate, onResume and the save
 * handler all read and overwrite them, so whichever ran last decides what a save uses.
 */
public class SavingActivity extends BaseActivity {

    /**
     * Groups the place container and its three count views found in onCreate; setTexts later fills
     * them with country, city and region.
     */
    AddressLayout views = new AddressLayout(1);

    AddressBookDatabase DB;    //used for accessing databases
    /**
     * Maps a country name, as returned by AddressRecord.getCountry(), to its dialling prefix; the
     * prefix is shown beside the phone field and later put in front of the typed number. A country
     * not in the map gives null from get. The snoocode key maps to an empty prefix, so its numbers
     * are stored without one.
     */
    static HashMap<String, String> countryCodes = new HashMap<String, String>() {{
        put("Algeria", "+213");
        put("Angola", "+244");
        put("Benin", "+229");
        put("Botswana", "+267");
        put("Burkina Faso", "+226");
        put("Burundi", "+257");
        put("Cabo Verde", "+238");
        put("Comoros", "+269");
        put("Cameroon", "+237");
        put("Central African Republic (CAR)", "+236");
        put("Chad", "+235");
        put("Democratic Republic of the Congo", "+243");
        put("Republic of the Congo", "+242");
        put("Côte d\'Ivoire", "+225");
        put("Djibouti", "+253");
        put("Egypt", "+20");
        put("Equatorial Guinea", "+240");
        put("Eritrea", "+291");
        put("Ethiopia", "+251");
        put("Gabon", "+241");
        put("Ghana", "+233");
        put("The Gambia", "+220");
        put("Guinea", "+224");
        put("Guinea", "+224");
        put("Guinea-Bissau", "+245");
        put("Kenya", "+254");
        put("Lesotho", "+266");
        put("Liberia", "+231");
        put("Libya", "+218");
        put("Madagascar", "+261");
        put("Malawi", "+265");
        put("Mali", "+223");
        put("Mauritania", "+222");
        put("Mauritius", "+230");
        put("Morocco", "+212");
        put("Mozambique", "+258");
        put("Niger", "+227");
        put("Namibia", "+264");
        put("Nigeria", "+234");
        put("Rwanda", "+250");
        put("São Tomé and Príncipe", "+239");
        put("Senegal", "+221");
        put("Seychelles", "+248");
        put("Sierra Leone", "+232");
        put("Somalia", "+252");
        put("South Africa", "+27");
        put("South Sudan", "+211");
        put("Sudan", "+249");
        put("Swaziland", "+268");
        put("Tanzania", "+255");
        put("Togo", "+228");
        put("Tunisia", "+216");
        put("Uganda", "+256");
        put("Zambia", "+260");
        put("Zimbabwe", "+263");

        put("Argentina", "+54");

        put("England", "+44");
        put("Ireland", "+353");
        put("Scotland", "+44");
        put("Northern Ireland", "+44");
        put("Wales", "+44");

        put("snoocode", "");
    }};
    /**
     * These are read by the save click handler at click time, so they reflect the most recent
     * onCreate, onResume or earlier click.
     */
    String recipientName, country, diallingCode, code, phoneText,
            city, region,
            storedPhone, stateName,
            selectedState,
            originalName, storedName, formattedAddress;

    AddressRecord address, storedAddress;
    /**
     * clearanceLevel is the 0 or 1 written on save, typeFlag the level read from an edited record,
     * and titleLength the code's length used to size the title.
     */
    int clearanceLevel, typeFlag, titleLength;

    RadioGroup typeRadios;
    RadioButton secondaryRadio, primaryRadio;

    LinearLayout loadingLayout;

    TextView titleView, diallingCodeView;
    EditText nameInput, phoneInput;
    Spinner stateSpinner;
    FontStringAdapter stateAdapter;
    String[] stateNames;

    Typeface lightFont, monoFont;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends this screen explicitly after the base class has handled back.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);

        // One database helper for this activity, used by the lookups below and by every save path.
        DB = new AddressBookDatabase(this);

        //------------------------------------------
        //-----------------Loading Layout
        //------------------------------------------
        loadingLayout = findViewById(R.id.savingLoading);
        // Hidden from the start; nothing in this class shows it again.
        loadingLayout.setVisibility(View.GONE);

        phoneInput = findViewById(R.id.line2);
        diallingCodeView = findViewById(R.id.countryView);

        //------------------------------------------
        //-----------------State Spinner init
        //------------------------------------------
        stateNames = getResources().getStringArray(R.array.states_array);
        stateSpinner = findViewById(R.id.selectState);
        // The adapter shows the states_array entries, so each item is a String, which the listener
        // below casts.
        stateAdapter = new FontStringAdapter(this, stateNames);
        stateSpinner.setAdapter(stateAdapter);
        //Below is a 'hack' to ensure the spinner TEXT is set AFTER the view has loaded
        stateSpinner.post(new Runnable() {
            @Override
            public void run() {
                // The second argument, true, animates the change and makes sure the listener
                // fires. The position is the one selected by then, so a saved state stays.
                stateSpinner.setSelection(stateSpinner.getSelectedItemPosition(),true);
            }
        });
        // Keeps selectedState equal to the shown entry; it also fires for programmatic selections
        // such as restoring a saved state, so a save sees the restored value.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedState = (String) parentView.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //------------------------------------------
        //-----------------Setting Views
        //------------------------------------------
        titleView = findViewById(R.id.snooCode);
        nameInput = findViewById(R.id.nameInput);
        views.container = findViewById(R.id.snooAddressContainer);
        views.tertiaryView = findViewById(R.id.CountryCount);
        views.secondaryView = findViewById(R.id.RegionCount);
        views.primaryView = findViewById(R.id.CityCount);

        // Both fonts come from the app's assets folder and are applied to the code title and the
        // name field only.
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Light.ttf");
        monoFont = Typeface.createFromAsset(getAssets(), "fonts/UbuntuMono-R.ttf");

        titleView.setTypeface(monoFont);
        nameInput.setTypeface(lightFont);

        primaryRadio = findViewById(R.id.alertTypePrim);
        secondaryRadio = findViewById(R.id.alertTypeSec);

        //------------------------------------------
        //-----------------Type Radio Group
        //------------------------------------------
        typeRadios = findViewById(R.id.typeRadios);

        //------------------------------------------
        //-----------------Getting the address from intent and setting
        //------------------------------------------
        Bundle extras = getIntent().getExtras();
        // A missing edit string means a new address from elsewhere; any non-null value means
        // editing a saved record. Both branches need extras holding an AddressRecord under
        // addressSent.
        if (extras.getString("edit") == null) {
            address = (AddressRecord) extras.getSerializable("addressSent");
            Log.d("save_received_address", address.toString());
            code = address.getCode();
            country = address.getCountry();
            city = address.getDivision();
            region = address.getSubdivision();
            recipientName = address.getDescription();
            stateName = address.getCategory();
            originalName = address.getDescription();
            titleLength = code.length();
            // Shorter codes get a larger title: 8 or fewer characters is 40sp, exactly 9 is 35sp,
            // and 10 or more is 30sp. On first launch onResume runs next with the same intent and
            // sets the size again.
            if (titleLength <= 8) { //CODE FOR 8-member snooCode
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            } else if (8 < titleLength && titleLength <= 9) {//CODE FOR 9-member snooCode
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
            } else {//CODE FOR snoocode with more than 9 members
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            }
            views.setTexts(country, city, region);
            titleView.setText(code);
            // NA and empty act as no-name markers, so the field is left empty for them.
            if (!recipientName.equalsIgnoreCase("NA") && !recipientName.equalsIgnoreCase("")) {
                nameInput.setText(recipientName);
            }
            // Shows the prefix for the place's country; the save handler reads it back from this
            // view, not from the map.
            diallingCodeView.setText(countryCodes.get(country));
            // An empty category leaves the spinner where it is.
            if (!stateName.equalsIgnoreCase("")) {
                int statePosition = Arrays.asList(stateNames).indexOf(stateName);//finds the index of the saved state in the states array
                stateSpinner.setSelection(statePosition);//selects the saved state in the spinner
            }

            // The record already stored at this place; its description becomes storedName, which
            // the type-2 conflict dialog names.
            storedAddress = DB.findByLocation(country, city, region, code);
            storedName = storedAddress.getDescription();
        } else {
            address = (AddressRecord) extras.getSerializable("addressSent");
            Log.d("save_received_address", address.toString());
            code = address.getCode();
            country = address.getCountry();
            city = address.getDivision();
            region = address.getSubdivision();
            recipientName = address.getDescription();
            storedPhone = address.getPhone();
            stateName = address.getCategory();
            typeFlag = address.getClearanceLevel();
            originalName = address.getDescription();
            titleLength = code.length();
            // setTextSize(float) takes sp: a 9-character code gets 60, 10 to 12 characters get 55,
            // and any other length, 8 or fewer or more than 12, gets 60.
            if (8 < titleLength && titleLength <= 9) {//CODE FOR 9-member snooCode
                titleView.setTextSize(60);
            } else if (9 < titleLength && titleLength <= 12) {//CODE FOR 12-member snooCode
                titleView.setTextSize(55);
            } else {
                titleView.setTextSize(60);
            }
            views.setTexts(country, city, region);
            titleView.setText(code);
            // The received name also becomes the hint, so the old value stays visible if the user
            // clears the field.
            nameInput.setHint(recipientName);
            if (recipientName.equalsIgnoreCase("NA") || recipientName.equalsIgnoreCase("")) {
                nameInput.setText("");
            } else {
                nameInput.setText(recipientName);
            }
            diallingCodeView.setText(countryCodes.get(country));
            if (!storedPhone.equalsIgnoreCase("") && !storedPhone.equalsIgnoreCase("NA")) {
                // Example: a stored +254712345678 for Kenya shows 712345678 as the hint, leaving
                // the prefix to the dialling code view.
                phoneInput.setHint(storedPhone.replace(countryCodes.get(country), ""));//removes the dialling code prefix from the hint
            }
            if (!stateName.equalsIgnoreCase("") && !stateName.equalsIgnoreCase("NA")) {
                int statePosition = Arrays.asList(stateNames).indexOf(stateName);//finds the index of the saved state in the states array
                stateSpinner.setSelection(statePosition);//selects the saved state in the spinner
            }
            // Level 1 selects the secondary type and every other value selects primary, matching
            // the 1 or 0 the save handler writes back.
            if (typeFlag == 1) {
                typeRadios.check(secondaryRadio.getId());
            } else {
                typeRadios.check(primaryRadio.getId());
            }
            storedAddress = DB.findByLocation(country, city, region, code);
            storedName = storedAddress.getDescription();
        }

        //------------------------------------------
        //-----------------Save Button
        //------------------------------------------
        LinearLayout saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("save_2_received_address", address.toString());

                // Only placeList.knownNames is used: a city found there is laid out like --null--,
                // giving the shorter region-based address text.
                AddressLayout placeList = new DefaultPlaceList();
                final int[] dataResults;

                recipientName = nameInput.getText().toString();
                diallingCode = diallingCodeView.getText().toString();
                phoneText = phoneInput.getText().toString();

                // Secondary gives 1; anything else, including no checked button, gives 0.
                clearanceLevel = typeRadios.getCheckedRadioButtonId() == secondaryRadio.getId() ? 1 : 0;
                // The received address object is changed in place before the name check, so the
                // record inserted below carries the typed name, phone, state and type.
                address.setClearanceLevel(clearanceLevel);
                address.setDescription(recipientName);

                // Example: prefix +254 and typed 712345678 store +254712345678; a field holding
                // only spaces, or NA in any case, leaves the record's phone unchanged.
                if (phoneText != null) {//only stores a phone number that is neither blank nor NA
                    if (!phoneText.replace(" ", "").equalsIgnoreCase("")) {
                        if (!phoneText.equalsIgnoreCase("NA")) {
                            address.setPhone(diallingCode + phoneText);
                        }
                    }
                }
                // selectedState stays null until the spinner listener first fires.
                if (selectedState != null) {//ignores the spinner's placeholder entry
                    if (!selectedState.equalsIgnoreCase(getString(R.string.state_spinner))) {
                        address.setCategory(selectedState);
                    }
                }

                if (recipientName.length() > 2) {//the name must be longer than two characters
                    // Element 0 of the returned array decides between a direct insert and a
                    // dialog; element 1, read only when element 0 is non-zero, picks the dialog
                    // variant.
                    dataResults = DB.countMatches(country, city, region, code, recipientName);
                    int alertedType;
                    // Looks up the record already saved under the typed name; its place fields
                    // build formattedAddress for the type-1 dialog.
                    AddressRecord conflictingAddress = DB.findByDescription(recipientName);
                    String conflictingCountry, conflictingCity, conflictingRegion, conflictingSnoo;
                    conflictingCountry = conflictingAddress.getCountry();
                    conflictingCity = conflictingAddress.getDivision();
                    conflictingRegion = conflictingAddress.getSubdivision();
                    conflictingSnoo = conflictingAddress.getCode();

                    // Example: a city of --null-- or a knownNames entry gives code, region and
                    // country on three lines; any other city gives code, city and country, with
                    // the region placed before the city unless it is --null--.
                    if (!conflictingCity.equalsIgnoreCase("--null--") && placeList.knownNames.indexOf(conflictingCity) == -1) {
                        if (conflictingRegion.equalsIgnoreCase("--null--")) {
                            formattedAddress = conflictingSnoo + "\n" + conflictingCity + "\n" + conflictingCountry;
                        } else {
                            formattedAddress = conflictingSnoo + "\n" + conflictingRegion + "\n" + conflictingCity + "\n" + conflictingCountry;
                        }
                    } else {
                        formattedAddress = conflictingSnoo + "\n" + conflictingRegion + "\n" + conflictingCountry;
                    }
                    // No clash: insert straight away and open the address book, finishing so back
                    // does not return here.
                    if (dataResults[0] == 0) {
                        DB.insertAddress(address);
                        Intent i = new Intent(SavingActivity.this, AddressBookActivity.class);
                        i.putExtra("intent_protocol", "0");
                        startActivity(i);
                        finish();
                    } else {
                        String newSnoo;
                        // Same layout rules as formattedAddress, but for the address being saved;
                        // the four-line form has a space after the city.
                        if (city.equalsIgnoreCase("--null--") || placeList.knownNames.indexOf(city) != -1) {//if its a hollow address
                            newSnoo = code + "\n" + region + "\n" + country;
                        } else {
                            if (region.equalsIgnoreCase("--null--")) {
                                newSnoo = code + "\n" + city + "\n" + country;
                            } else {
                                newSnoo = code + "\n" + region + "\n" + city + " " + "\n" + country;
                            }
                        }
                        AlertDialog.Builder saveBuilder = new AlertDialog.Builder(SavingActivity.this, R.style.AlertDialogTheme);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.dialog_address_name, null);

                        Button updateButton = dialogView.findViewById(R.id.adAcceptButton);
                        Button cancelButton = dialogView.findViewById(R.id.adCancelButton);
                        TextView dialogTitle = dialogView.findViewById(R.id.adTitle);
                        TextView dialogMain = dialogView.findViewById(R.id.adMain);
                        TextView dialogSubText = dialogView.findViewById(R.id.adSubText);

                        saveBuilder.setView(dialogView);
                        // Assigned once so the Accept listener can capture it; a value other than
                        // 1, 2 or 3 leaves the dialog texts as inflated and makes Accept navigate
                        // without writing.
                        alertedType = dataResults[1];
                        if (alertedType == 1) {
                            // Type 1 joins the typed name with the savedError text and shows where
                            // that name is already saved.
                            dialogTitle.setText(recipientName + " " + getString(R.string.savedError));
                            dialogMain.setText(formattedAddress);

                            dialogSubText.setVisibility(View.GONE);
                        } else if (alertedType == 2) {
                            // Type 2 shows this address and names storedName, the description
                            // already saved at this place.
                            dialogTitle.setVisibility(View.GONE);
                            dialogMain.setText(newSnoo);
                            dialogSubText.setText(getString(R.string.conflictUpdate) + " " + storedName + ".");
                        } else if (alertedType == 3) {
                            // Type 3 shows the typed name and this address with the conflictNew
                            // text.
                            dialogTitle.setText(recipientName);
                            dialogMain.setText(newSnoo);
                            dialogSubText.setText(getString(R.string.conflictNew) + ".");
                        }
                        // Created before the listeners so both can dismiss it; the layout's own
                        // buttons are used, not the builder's.
                        final AlertDialog dialog = saveBuilder.create();

                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Accept applies the variant's change with the values read at the
                                // click that opened the dialog, then opens the address book the
                                // same way a direct insert does.
                                if (alertedType == 1) {
                                    //UPDATES THE ENTRY SAVED UNDER THIS NAME
                                    DB.updateByDescription(recipientName, country,city,region,code,selectedState, diallingCode+phoneText,clearanceLevel);
                                } else if (alertedType == 2) {
                                    //UPDATES BY THE ORIGINAL NAME IF IT IS UNCHANGED, OTHERWISE INSERTS
                                    if (originalName.equalsIgnoreCase(recipientName)) {
                                        // A name equal to the received one, ignoring case, updates
                                        // that record; a renamed entry is inserted as a new
                                        // record.
                                        DB.updateByDescription(originalName, country, city, region, code, selectedState, diallingCode + phoneText, clearanceLevel);
                                    } else {
                                        DB.insertAddress(address);
                                    }
                                } else if (alertedType == 3) {
                                    DB.updateByDescription(recipientName, country,city,region,code,selectedState, diallingCode+phoneText,clearanceLevel);
                                }
                                dialog.dismiss();
                                Intent i = new Intent(SavingActivity.this, AddressBookActivity.class);
                                i.putExtra("intent_protocol", "0");
                                startActivity(i);
                                finish();
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel only closes the dialog, keeping the inputs for another
                                // try; nothing is written.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    //------------------------------------------
                    //-----------------name too short warning
                    //------------------------------------------
                    AlertDialog.Builder saveBuilder = new AlertDialog.Builder(SavingActivity.this, R.style.AlertDialogTheme);
                    // A name of two characters or fewer, such as Jo, lands here: the dialog asks
                    // for a longer name and nothing is written.
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_name_ok, null);

                    Button okButton = dialogView.findViewById(R.id.nameOkayButton);

                    saveBuilder.setView(dialogView);
                    final AlertDialog dialog = saveBuilder.create();
                    dialog.show(); //show the dialog

                    // The OK listener is attached after show() and only closes the dialog.
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //WARNING: Any further calls to getIntent() will always return this most recent Intent.
        if (intent != null) {
            // Storing the new intent lets onResume, which runs next, refill the screen from its
            // extras; a null intent keeps the current one.
            this.setIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first pass the intent is null (see the end of this method), so later resumes
        // skip the refill and keep what the user typed.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // As in onCreate, the extras must be present and hold addressSent.
            if (extras.getString("edit") == null) {//IF ADDRESS WAS NOT SENT FROM THE EDIT SECTION, DO THIS BY DEFAULT
                address = (AddressRecord) extras.getSerializable("addressSent");
                code = address.getCode();
                country = address.getCountry();
                city = address.getDivision();
                region = address.getSubdivision();
                recipientName = address.getDescription();
                originalName = address.getDescription();
                titleLength = code.length();
                // Example: an 8-character code falls to the last case and ends at 60sp, replacing
                // the 40sp that onCreate set. This branch leaves the spinner and the type as
                // onCreate set them.
                if (8 < titleLength && titleLength <= 9) {//CODE FOR 9-member snooCode
                    titleView.setTextSize(60);
                } else if (9 < titleLength && titleLength <= 12) {//CODE FOR 12-member snooCode
                    titleView.setTextSize(55);
                } else {
                    titleView.setTextSize(60);
                }
                views.setTexts(country, city, region);
                titleView.setText(code);
                if (recipientName.equalsIgnoreCase("NA") || recipientName.equalsIgnoreCase("")) {
                    nameInput.setText("");
                } else {
                    nameInput.setText(recipientName);
                }
                diallingCodeView.setText(countryCodes.get(country));
                // storedName is refreshed so the type-2 dialog names the record at the current
                // place.
                storedAddress = DB.findByLocation(country, city, region, code);
                storedName = storedAddress.getDescription();
            } else {//LOGIC FOR WHEN A USER WANTS TO EDIT AN EXISTING SAVED ADDRESS
                address = (AddressRecord) extras.getSerializable("addressSent");
                code = address.getCode();
                country = address.getCountry();
                city = address.getDivision();
                region = address.getSubdivision();
                recipientName = address.getDescription();
                storedPhone = address.getPhone();
                stateName = address.getCategory();
                typeFlag = address.getClearanceLevel();
                originalName = address.getDescription();
                // The edit branch keeps the title size and type choice already set and only
                // refreshes texts, hints and the spinner.
                views.setTexts(country, city, region);
                titleView.setText(code);
                nameInput.setHint(recipientName);
                diallingCodeView.setText(countryCodes.get(country));
                if (!storedPhone.equalsIgnoreCase("") && !storedPhone.equalsIgnoreCase("NA")) {
                    phoneInput.setHint(storedPhone.replace(countryCodes.get(country), ""));//removes the dialling code prefix from the hint
                }
                if (!stateName.equalsIgnoreCase("") && !stateName.equalsIgnoreCase("NA")) {
                    int statePosition = Arrays.asList(stateNames).indexOf(stateName);//finds the index of the saved state in the states array
                    stateSpinner.setSelection(statePosition);//selects the saved state in the spinner
                }
                storedAddress = DB.findByLocation(country, city, region, code);
                storedName = storedAddress.getDescription();
            }
        }
        // Clearing the intent makes the refill above run once per delivered intent: on the first
        // resume after onCreate or after onNewIntent.
        this.setIntent(null);
    }
}
