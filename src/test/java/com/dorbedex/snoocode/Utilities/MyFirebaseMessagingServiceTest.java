/*
 * Checks that a push message, delivered to MyFirebaseMessagingService as a messaging-event intent,
 * posts a notification titled snoocode that shows the message body and the ic_message_notification
 * icon. Tapping it opens SplashScreenActivity, and the code and country extras are passed along. A
 * second, data-only message then replaces that notification in the same slot.
 */
package com.dorbedex.snoocode.Utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorbedex.snoocode.MainApplication.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Test
    public void messagePostsANotificationThatOpensTheSplashScreenWithItsData() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.body", "A code for you").putExtra("code", "AB12").putExtra("country", "Ghana");
        // startCommand takes flags and then a start id, so the second message uses start id 2.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        Context app = RuntimeEnvironment.getApplication();
        // getNotification(0) reads the notification posted under id 0. Both messages are expected
        // to use this slot.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("snoocode", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A code for you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ic_message_notification", app.getResources().getResourceEntryName(notification.getSmallIcon().getResId()));
        // getSavedIntent returns the intent the PendingIntent wraps, so the target and extras can
        // be checked without sending it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, SplashScreenActivity.class), opens.getComponent());
        assertEquals("AB12", opens.getStringExtra("code"));
        assertEquals("Ghana", opens.getStringExtra("country"));

        // A data-only message, before the first notification was tapped, takes its place.
        message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "Another code").putExtra("code", "CD34");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        // This message has no notification body. Its text comes from the "message" extra and still
        // ends up as EXTRA_TEXT.
        assertEquals("Another code", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("CD34", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("code"));
    }
}
