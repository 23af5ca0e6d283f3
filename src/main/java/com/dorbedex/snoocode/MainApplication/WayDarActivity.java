/*
 * Guides the user toward a destination whose coordinates and address arrive as intent extras,
 * showing its distance and compass direction. Location updates from the network provider, and from
 * GPS when the device lists it, go to onLocationChanged. That method recomputes the bearing and
 * distance to the destination and stores them in fields that the sensor callback also reads. When
 * an orientation sensor registers in onStart, onSensorChanged turns a dial and a needle against
 * the device heading; otherwise an arrow is turned relative to the heading of travel between fixes
 * more than 5 m apart. A once-a-second timer counter paces the movement checks and every 180 ticks
 * asks whether to keep the screen on, and onStop tears down and finishes the activity.
 */
package com.dorbedex.snoocode.MainApplication;

import app.base.BaseActivity;

import app.address.AddressLayout;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorbedex.snoocode.AppState;
import com.dorbedex.snoocode.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WayDarActivity extends BaseActivity implements SensorEventListener, LocationListener{

    TextView codeText;
    AddressLayout infoPanel;
    /**
     * Default label used in the direction message; onCreate replaces it with the description extra
     * unless that extra is "NA" in any letter case.
     */
    String destinationName = "Destination";
    Timer refreshTimer;
    SensorManager sensorManager;
    boolean repeatCompassAnimation = false;
    AlertDialog.Builder keepMovingDialog;
    AlertDialog.Builder timeOutDialog;
    AlertDialog.Builder calibrateDialog;

    /**
     * paused stops dialogs from being shown while the activity is not in the foreground; onPause
     * sets it and onStart and onResume clear it.
     */
    Boolean paused = false, stopped = false;
    boolean hasLocation=true;
    /**
     * Only while this is true does the timer's 180-tick check show the time-out prompt, and that
     * check also clears it, so one prompt appears until the user answers YES.
     */
    Boolean keepScreenOn = true;
    /**
     * Result of registering the orientation listener in onStart; it picks compass mode (dial and
     * needle) over arrow mode throughout the class.
     */
    Boolean sensorRegistered = false;
    ImageView compassImage, backgroundImage, dialImage, arrowImage;
    TextView directionText;
    double currentLongitude, currentLatitude, distanceToDestination;
    Location currentLocation, destination, lastLocation;
    String country, division, subdivision, code;
    Context context;
    AppState appState;
    /**
     * tickCount is incremented once a second on the timer thread and also read by
     * onLocationChanged; staleCount counts movement checks in a row that found under 5 m of
     * travel.
     */
    int tickCount=0, staleCount=0;
    boolean keepMovingShown=false;
    /**
     * lastAzimuth holds the previous dial rotation rather than the raw sensor value, so each dial
     * animation starts where the last one ended.
     */
    float startBearing=0, sensorAzimuth=0, lastAzimuth=0;
    LocationManager locationManager;
    double bearingToDestination=0.0;
    double targetBearing = 0.0;
    /**
     * Both hold the end angle of the previous animation, so the next rotation of the needle or
     * arrow starts from where the view was left.
     */
    float lastCompassRotation = 0;
    float lastArrowRotation = 0;
    String directionMessage = "";
    boolean hasGps = true;

    /**
     * Builds a one-second rotation about the view's centre that slows toward its end; fillAfter on
     * both the rotation and the set keeps the view at the final angle after the animation
     * finishes.
     */
    private AnimationSet createRotation(double from, double to) {
        AnimationSet s = null;
        Animation r = new RotateAnimation((float)from, (float)to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(1000);
        r.setFillAfter(true);

        s = new AnimationSet(true);
        s.setInterpolator(new DecelerateInterpolator());
        s.setFillAfter(true);
        s.addAnimation(r);
        return s;
    }

    /**
     * Updates are asked for at most every second and every metre. Network is always used when
     * permission is held, and GPS only if the device lists it. Without permission, the request is
     * made instead, and onRequestPermissionsResult calls this again once it is granted.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
            if (hasGps) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            }
        } else {
            // The request code 50 must match the check in onRequestPermissionsResult, or a grant
            // would never start the updates.
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 50);
            Log.v("stage", "requesting location permission");
        }
    }

    /**
     * Maps a bearing in degrees to a label: exact multiples of 45 give the eight main points and
     * each open range between them gives one intermediate label, so 100 gives "East South East
     * (ESE)". Values below 0, above 360 or NaN match no branch and return null.
     */
    String compassPoint(double bearing) {
        String dir = null;
        if (bearing == 0.0 || bearing == 360.0) {
            dir = "North (N)";
        } else if (0.0 < bearing && bearing  < 45.0) {
            dir = "North North East (NNE)";
        } else if (bearing == 45.0) {
            dir = "North East (NE)";
        } else if (45.0 < bearing && bearing < 90.0) {
            dir = "East North East (ENE)";
        }else if (bearing == 90.0) {
            dir = "East (E)";
        }else if (90.0 < bearing && bearing < 135.0) {
            dir = "East South East (ESE)";
        }else if (bearing == 135) {
            dir = "South East (SE)";
        }else if (135 < bearing && bearing < 180.0) {
            dir = "South South East (SSE)";
        }else if (bearing == 180) {
            dir = "South (S)";
        }else if (180 < bearing && bearing < 225.0) {
            dir = "South South West (SSW)";
        }else if (bearing == 225) {
            dir = "South West (SW)";
        }else if (225 < bearing && bearing < 270) {
            dir = "West South West (WSW)";
        }else if (bearing == 270) {
            dir = "West (W)";
        }else if (270 < bearing && bearing < 315) {
            dir = "West North West (WNW)";
        }else if (bearing == 315) {
            dir = "North West (NW)";
        }else if (315 < bearing && bearing < 360.0) {
            dir = "North North West (NNW)";
        }

        return dir;
    }

    /**
     * Returns the initial great-circle bearing in degrees, 0 to under 360, measured from fromPoint
     * towards toPoint; the point travelled to comes first, so callers pass the current point and
     * then the last one, and the result is the travel heading from the last point.
     */
    double bearingBetween(Location toPoint, Location fromPoint){
        double latitude1 = fromPoint.getLatitude() * Math.PI/180.0;
        double longitude1 = fromPoint.getLongitude() * Math.PI/180.0;
        double latitude2 = toPoint.getLatitude()  * Math.PI/180.0;
        double longitude2 = toPoint.getLongitude() * Math.PI/180.0;

        double x = Math.sin(longitude2 - longitude1) * Math.cos(latitude2);
        double y = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1)*Math.cos(latitude2)*Math.cos(longitude2 - longitude1);

        fromPoint.bearingTo(toPoint);
        double bearing = (Math.atan2(x, y) * 180/Math.PI) ;

        // atan2 yields -180 to 180 degrees; adding 360 to negatives moves them into 0 to under
        // 360, so -90 becomes 270.
        if (bearing < 0) {
           bearing = bearing + 360;
        }
        return bearing;
    }

    /**
     * The Timer is created on a separate short-lived thread and fires every 1000 ms from time
     * zero, so tickCount counts seconds since onStart and reaches a multiple of 180 every three
     * minutes.
     */
    public void startTimer() {
        new Thread(new Runnable() {
            public void run() {
                refreshTimer = new Timer();
                refreshTimer.scheduleAtFixedRate(new TimerTask() {
                                                     @Override
                                                     public void run() {
                                                         // only the first call on the timer thread succeeds
                                                         try {
                                                             Looper.prepare();
                                                         } catch (Exception ignored) {
                                                         }
                                                         int modulo = ++tickCount % 180;
                                                         if (modulo==0) {
                                                             // Dialogs and view flags must be touched on the UI
                                                             // thread, so the 180-tick check is posted there
                                                             // rather than run on the timer thread.
                                                             runOnUiThread(new Runnable() {
                                                                 public void run() {
                                                                    if (keepScreenOn) {
                                                                         keepScreenOn = false;
                                                                         if (!paused) {
                                                                             timeOutDialog.show();
                                                                         }
                                                                     }
                                                                 }
                                                             });
                                                         }
                                                     }
                                                 },
                        0, 1000);
            }
        }).start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        // Only the LOW status hides the dial and needle and asks for calibration; every other
        // status restores them, but only in compass mode, so arrow mode keeps them hidden.
        if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
            dialImage.setVisibility(View.INVISIBLE);
            compassImage.setVisibility(View.INVISIBLE);
            if (!paused) {
                calibrateDialog.show();
            }
        } else {
            if (sensorRegistered) {
                dialImage.setVisibility(View.VISIBLE);
                compassImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        context = this;
        appState = ((AppState) this.getApplicationContext());
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        // Checked once here so requestLocation asks the GPS provider for updates only on devices
        // that list it.
        hasGps=  (providers.contains(LocationManager.GPS_PROVIDER));


        // Each view must be attached to infoPanel before setTexts is called, since setTexts fills
        // these views.
        infoPanel = new AddressLayout(1);

        infoPanel.container = findViewById(R.id.info_panel);
        infoPanel.tertiaryView = findViewById(R.id.country_text);
        infoPanel.secondaryView = findViewById(R.id.subdivision_text);
        infoPanel.primaryView = findViewById(R.id.division_text);
        dialImage = findViewById(R.id.dimage);
        arrowImage = findViewById(R.id.direction);
        compassImage = findViewById(R.id.compass);
        backgroundImage = findViewById(R.id.background);
        directionText = findViewById(R.id.distance_text);
        dialImage.setKeepScreenOn(true);
        codeText = findViewById(R.id.code);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Latitude and longitude arrive as strings; Double.parseDouble throws if either is
            // absent or not a number, so callers must always supply both.
            double lat = Double.parseDouble(extras.getString("latitude"));
            double lon = Double.parseDouble(extras.getString("longitude"));
            destination = new Location("");
            destination.setLatitude(lat);
            destination.setLongitude(lon);
            // Starting lastLocation at 0,0 makes the first movement check see a large distance for
            // almost any real fix, so the arrow is shown and turned at once.
            lastLocation = new Location("");
            lastLocation.setLatitude(0);
            lastLocation.setLongitude(0);
            country = extras.getString("countrySent");
            division = extras.getString("divisionSent");
            subdivision = extras.getString("subdivisionSent");
            code = extras.getString("codeSent");
            if (!extras.getString("description").equalsIgnoreCase("NA")) {
                destinationName = extras.getString("description");
            }
            infoPanel.setTexts(country, division, subdivision);
            codeText.setText(code);
        }

        // Pressing OK resets the stale count and the shown flag, so the warning can appear again
        // after five more stale checks.
        keepMovingDialog = new AlertDialog.Builder(context)
                .setTitle("Keep Moving")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Keep moving in other to get accurate directions.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        staleCount = 0;
                        keepMovingShown = false;
                    }
                });

        timeOutDialog = new AlertDialog.Builder(context)
                .setTitle("Time Out")
                .setMessage("Do you want to keep your screen on?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        keepScreenOn = true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dropping the keep-screen-on flag on the dial view lets the screen time
                        // out again; keepScreenOn stays false, so no further prompt is shown.
                        dialImage.setKeepScreenOn(false);
                        keepScreenOn = false;
                    }

                });

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.screen_calibration, null);
        calibrateDialog = new AlertDialog.Builder(context)
                .setTitle("Calibrate Compass")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setView(view);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Runs after hasGps and locationManager are set, which requestLocation reads.
        requestLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        double previousDistance;
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        currentLocation = new Location("");
        currentLocation.setLatitude(currentLatitude);
        currentLocation.setLongitude(currentLongitude);

        // Location.bearingTo returns -180 to 180 degrees, so the next step adds 360 to negatives
        // to match the 0 to 360 range compassPoint expects.
        bearingToDestination = currentLocation.bearingTo(destination);
        if (bearingToDestination < 0.0){
            bearingToDestination = bearingToDestination + 360;
        }

        if (!hasLocation) {
            hasLocation = true;
        }
        String direction = compassPoint(bearingToDestination);

        distanceToDestination = currentLocation.distanceTo(destination);

        // Distances over 1000 m are shown in km with two decimals, so 2345 m reads "2.35 km";
        // anything up to 1000 m is shown in metres.
        if (distanceToDestination > 1000) {
            directionMessage = destinationName + " is\n" + String.format("%.2f", distanceToDestination/1000) + " km, " + direction + "\nof your current position.";
        } else {
            directionMessage = destinationName + " is\n" + String.format("%.2f", distanceToDestination) + " m, " + direction + "\nof your current position.";
        }

        runOnUiThread(new Runnable() {
            public void run() {
                directionText.setText(directionMessage);
            }
        });

        // The movement check runs only when a fix arrives while the timer's tick count is a
        // multiple of 5, for example at tick 10 but not at tick 11, so it reads both the timer
        // state and the fix.
        int modulo = tickCount % 5;
        if (modulo==0) {
            previousDistance =  lastLocation.distanceTo(currentLocation);
            // Travel of more than 5 m since the last checked point counts as movement;
            // lastLocation is advanced only in this branch, so small moves accumulate until they
            // pass 5 m.
            if (previousDistance > 5){
                staleCount = 0;
                if (directionText.getVisibility() != View.VISIBLE) {
                    directionText.setVisibility(View.VISIBLE);
                }
                if (!sensorRegistered) {
                    if (arrowImage.getVisibility() != View.VISIBLE) {
                        arrowImage.setVisibility(View.VISIBLE);
                    }
                    // Arrow mode turns the arrow by the destination bearing minus the travel
                    // heading: heading 90 and destination bearing 135 give an arrow at 45 degrees,
                    // pointing relative to the direction of motion.
                    startBearing = (float)bearingBetween(currentLocation, lastLocation);
                    targetBearing = currentLocation.bearingTo(destination);
                    if (targetBearing < 0.0) {
                        targetBearing = 360 + targetBearing ;
                    }
                    AnimationSet r = createRotation(lastArrowRotation, targetBearing - startBearing);
                    arrowImage.startAnimation(r);

                    lastArrowRotation = (float)(targetBearing - startBearing);
                }
                lastLocation.set(currentLocation);
            } else {
                // The warning fires only when the count equals exactly 5, and only in arrow mode
                // when it is not already showing; its OK button is what sets the count back to
                // zero.
                staleCount++;
                if (staleCount == 5) {
                    if (!keepMovingShown) {
                        if (!sensorRegistered) {
                            if (directionText.getVisibility() == View.VISIBLE) {
                                directionText.setVisibility(View.INVISIBLE);
                            }
                            if (arrowImage.getVisibility() == View.VISIBLE) {
                                arrowImage.setVisibility(View.INVISIBLE);
                            }
                            keepMovingShown = true;
                            if (!paused) {
                                if (!paused) {
                                    keepMovingDialog.show();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops orientation callbacks while the activity is in the background;
        // onResume registers the listener again.
        if (sensorRegistered) {
            sensorManager.unregisterListener(this);
        }
        paused = true;
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the orientation listener again after onPause; its result is not stored, so the
        // mode chosen in onStart stays in effect.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        paused = false;
        stopped = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[0] is the azimuth in degrees from north; rounding to
        // whole degrees limits how often the dial angle changes.
        sensorAzimuth = Math.round(event.values[0]);
        float dialRotation = -1*sensorAzimuth;
        // The new azimuth is compared with the previous dial rotation, not the previous azimuth:
        // with lastAzimuth -30 and an azimuth of 40, the branch gives a dial rotation of -40.
        if (sensorAzimuth > lastAzimuth) {
           dialRotation = -1*sensorAzimuth;
        } else {
           dialRotation = sensorAzimuth;
        }
        Animation a = new RotateAnimation(1.0f*lastAzimuth, dialRotation , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        lastAzimuth = dialRotation;
        a.setDuration(210);
        a.setFillAfter(true);
        dialImage.startAnimation(a);

        // Needle angle is the destination bearing minus the device heading: bearing 135 while
        // facing 90 turns the needle 45 degrees clockwise from the top of the screen.
        AnimationSet r = createRotation( lastCompassRotation, bearingToDestination  - sensorAzimuth);
        compassImage.startAnimation(r);
        if (repeatCompassAnimation) {
            compassImage.startAnimation(r);
        }

        lastCompassRotation = (float)(bearingToDestination  - sensorAzimuth);

        String direction;
        direction =(compassPoint(bearingToDestination));
        if (distanceToDestination > 1000) {
            directionMessage = destinationName + " is\n" + String.format("%.2f", distanceToDestination / 1000) + " km, " + direction + "\nof your current position.";
        } else {
            directionMessage = destinationName + " is\n" + String.format("%.2f", distanceToDestination) + " m, " + direction + "\nof your current position.";
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // A failed registration, for example on a device with no orientation sensor, switches the
        // screen to arrow mode, where only the arrow is visible.
        sensorRegistered = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        if (sensorRegistered) {
            arrowImage.setVisibility(View.INVISIBLE);
            compassImage.setVisibility(View.VISIBLE);
            dialImage.setVisibility(View.VISIBLE);
        } else {
            compassImage.setVisibility(View.INVISIBLE);
            dialImage.setVisibility(View.INVISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
        }
        // A new timer is started on every start, and onStop cancels the previous one, so only one
        // timer runs at a time.
        startTimer();
        paused = false;
        stopped = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Either location permission granted starts the updates that onCreate could not.
        for (int result : grantResults) {
            // Any granted entry under request code 50 is enough; requestLocation accepts either
            // fine or coarse permission, and the return stops it from registering twice.
            if (requestCode == 50 && result == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both provider registrations use this same listener, so this one call stops all location
        // updates.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

         }

    @Override
    public void onStop(){
        super.onStop();
            if (sensorRegistered) {
                sensorManager.unregisterListener(this);
            }
            // onStart starts a new timer.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            stopped = true;
            // Finishing on stop means that leaving the screen ends this guidance, and a fresh
            // launch with new extras is needed to return.
            this.finish();
    }
}
