/*
 * Runs a paged help walkthrough with a row of page dots and previous and next buttons that follow
 * the selected page. The page listener keeps the page field, the dots and the button labels in
 * step. Next on the last page records in AddressBookDatabase that help was shown, opens
 * HomeActivity and closes. A saved "old_user" status shows a blocking dialog on top of the pager
 * when the screen opens.
 */
package com.dorbedex.snoocode.Help;

import app.help.HelpPagerAdapter;

import app.address.AddressBookDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dorbedex.snoocode.MainApplication.HomeActivity;
import com.dorbedex.snoocode.R;

public class HelpScreenActivity extends AppCompatActivity {

    private ViewPager pager;
    private LinearLayout dotsContainer;
    /**
     * Rebuilt by each updateDots call, so its length, 7, is also the page count used to find the
     * last page.
     */
    private TextView[] dots;
    Button previousButton, nextButton;
    /**
     * Index of the selected page; it starts at 0 and only onPageSelected changes it.
     */
    int page;
    AddressBookDatabase usageTracker;
    SharedPreferences preferences;
    AlertDialog oldUserDialog;

    /**
     * Removes and recreates all seven dots on each call, colouring them colorDM and the selected
     * one white; a position of 7 or more throws ArrayIndexOutOfBoundsException.
     */
    public void updateDots(int position)
    {
        dots = new TextView[7];
        dotsContainer.removeAllViews();
        for(int page = 0 ; page < dots.length ; page++)
        {
            dots[page] = new TextView(HelpScreenActivity.this);
            dots[page].setText(Html.fromHtml("&#8226;"));
            dots[page].setTextSize(35);
            dots[page].setTextColor(getResources().getColor(R.color.colorDM));
            dotsContainer.addView(dots[page]);
        }

        if(dots.length > 0) {
            dots[position].setTextColor(getResources().getColor(R.color.white));
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int i)
        {
            updateDots(i);
            page = i;

            // With seven pages, index 0 hides Previous, index 6 turns Next into FINISH, and
            // indexes 1 to 5 show both buttons labelled NEXT.
            if(i == 0)
            {
                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            else if(i == dots.length-1)
            {
                nextButton.setText("FINISH");
                previousButton.setVisibility(View.VISIBLE);
            }
            else{
                nextButton.setText("NEXT");
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        preferences = getSharedPreferences("snoocode_app_usage_info", Context.MODE_PRIVATE);
        usageTracker = new AddressBookDatabase(this);
        pager = findViewById(R.id.help_view_pager);
        dotsContainer = findViewById(R.id.dots_container);
        previousButton = findViewById(R.id.previous_button);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 6 Next finishes the guide; otherwise it moves to page + 1, which fires
                // onPageSelected.
                if(page == dots.length - 1)
                {
                    usageTracker.markHelpShown();
                    startActivity(new Intent(HelpScreenActivity.this, HomeActivity.class));
                    finish();
                }
                else
                {
                    pager.setCurrentItem(page + 1);
                }
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous is invisible on page 0, so this is not reached with page 0 there.
                pager.setCurrentItem(page - 1);
            }
        });
        HelpPagerAdapter pagerAdapter = new HelpPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Called directly because the listener is added afterwards and is not fired for the first
        // page.
        updateDots(0);
        pager.addOnPageChangeListener(pageChangeListener);
        // A missing status counts as a new user, and the dialog is skipped.
        String status = preferences.getString("user_status", "new_user");
        if(status.equalsIgnoreCase("old_user"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(HelpScreenActivity.this);
            View layout = getLayoutInflater().inflate(R.layout.old_user_dialog_layout, null);
            Button ok = layout.findViewById(R.id.button_give_code);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    oldUserDialog.dismiss();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("user_status","old_user");
                    editor.apply();
                }
            });
            builder.setView(layout);
            oldUserDialog = builder.create();
            // With both cancel paths off, the OK button is the only way to close the dialog;
            // oldUserDialog is assigned before show, so the button's listener can dismiss it.
            oldUserDialog.setCanceledOnTouchOutside(false);
            oldUserDialog.setCancelable(false);
            oldUserDialog.show();
        }
    }
}
