/*
 * Screen of six step views that share one click handler; a click writes a verbose log line tagged
 * "pressed" that names the step, and nothing else happens.
 */
package com.dorbedex.snoocode.Help;

import app.base.BaseActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorbedex.snoocode.R;

public class Control extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as fields only to register the listener; the handler tells the views apart by id.
     */
    TextView viewOne, viewTwo, viewThree, viewFour, viewFive, viewSix;
    @Override
    public void onClick(View view) {

        // A view whose id matches no case is ignored.
        switch (view.getId()) {

            case R.id.step_one:
                Log.v("pressed", "one");
                break;
            case R.id.step_two:
                Log.v("pressed", "two");
                break;
            case R.id.step_three:
                Log.v("pressed", "three");
                break;
            case R.id.step_four:
                Log.v("pressed", "four");
                break;
            case R.id.step_five:
                Log.v("pressed", "five");
                break;
            case R.id.step_six:
                Log.v("pressed", "six");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_layout);

        // Each step view must exist in control_layout, or findViewById returns null and
        // setOnClickListener throws.
        viewOne = findViewById(R.id.step_one);
        viewOne.setOnClickListener(this);

        viewTwo = findViewById(R.id.step_two);
        viewTwo.setOnClickListener(this);

        viewThree = findViewById(R.id.step_three);
        viewThree.setOnClickListener(this);

        viewFour = findViewById(R.id.step_four);
        viewFour.setOnClickListener(this);

        viewFive = findViewById(R.id.step_five);
        viewFive.setOnClickListener(this);

        viewSix = findViewById(R.id.step_six);
        viewSix.setOnClickListener(this);

    }
}
