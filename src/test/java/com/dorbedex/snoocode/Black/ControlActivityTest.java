/*
 * Follows a service request that needs a location fix the device cannot give yet. The service
 * starts ControlActivity with an ACTION code, the activity clears the obstacle, then it restarts
 * BlackService with the original extras and finishes. ACTION 100 handles missing location
 * permission through a permission request. ACTION 200 handles location being off, through a panel
 * whose button opens the location source settings.
 */
package com.dorbedex.snoocode.Black;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.dorbedex.snoocode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
    /**
     * Fine, coarse and background location, in the order the activity requests them;
     * BlackServiceTest grants this same set.
     */
    static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    final Application app = RuntimeEnvironment.getApplication();

    /** Another app asks for the distance from here to a place, which needs a fix. */
    BlackService startRequestNeedingFix() {
        // REQUIRED_ACCURACY and LOCATION_1 are the extras that must come back unchanged when the
        // service is restarted.
        Intent request = new Intent(app, BlackService.class).putExtra("REQUEST", 5).putExtra("TYPE", 1)
                .putExtra("REQUIRED_ACCURACY", 5.0).putExtra("LOCATION_1", new String[]{"5.6", "-0.2"});
        return Robolectric.buildService(BlackService.class, request).create().startCommand(0, 1).get();
    }

    void assertRestartedWithSameExtras() {
        // The restart is the next service start recorded by the application, and each extra set in
        // startRequestNeedingFix must match it.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(BlackService.class.getName(), restart.getComponent().getClassName());
        assertEquals(5, restart.getIntExtra("REQUEST", 0));
        assertEquals(1, restart.getIntExtra("TYPE", 0));
        assertEquals(5.0, restart.getDoubleExtra("REQUIRED_ACCURACY", 0), 0);
        assertArrayEquals(new String[]{"5.6", "-0.2"}, restart.getStringArrayExtra("LOCATION_1"));
    }

    @Test
    public void withoutPermissionAsksForItAndStartsTheServiceAgainOnceGranted() {
        startRequestNeedingFix();
        Intent control = shadowOf(app).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        // With no permission granted, the service launches ControlActivity with ACTION 100.
        assertEquals(100, control.getIntExtra("ACTION", 0));

        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class, control).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The activity must request all three location permissions together.
        assertArrayEquals(LOCATION, asked.requestedPermissions);

        shadowOf(app).grantPermissions(LOCATION);
        // The grant is made first, so the application's permission state agrees with the result
        // codes, where 0 means granted for each of the three.
        activity.onRequestPermissionsResult(asked.requestCode, LOCATION, new int[]{0, 0, 0});
        assertRestartedWithSameExtras();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withLocationOffShowsThePanelAndSettingsTurnsItOn() {
        shadowOf(app).grantPermissions(LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        startRequestNeedingFix();
        // GPS is turned off after the request starts, and idling lets the service react by
        // launching ControlActivity with ACTION 200.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent control = shadowOf(app).getNextStartedActivity();
        assertEquals(200, control.getIntExtra("ACTION", 0));

        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class, control).setup();
        ControlActivity activity = controller.get();
        // The panel in image_selection_layout must be visible, and its settings button opens the
        // location source settings for a result.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_selection_layout).getVisibility());
        activity.findViewById(R.id.location_settings_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // GPS is turned back on before the result arrives. Pausing and resuming around the result
        // mirrors a return from the settings screen, after which the service restarts and the
        // activity finishes.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller.pause();
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        controller.resume();
        assertRestartedWithSameExtras();
        assertTrue(activity.isFinishing());
    }
}
