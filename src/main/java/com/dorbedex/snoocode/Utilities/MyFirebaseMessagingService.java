package com.dorbedex.snoocode.Utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorbedex.snoocode.MainApplication.SplashScreenActivity;

/**
 * Builds and posts a notification for each incoming Firebase message, forwarding the message's
 * data fields to the splash screen.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Missing data keys come back as null, and those nulls are passed on unchanged as extras.
        String source = remoteMessage.getData().get("source");
        String country = remoteMessage.getData().get("country");
        String division = remoteMessage.getData().get("division");
        String subdivision = remoteMessage.getData().get("subdivision");
        String code = remoteMessage.getData().get("code");
        String message = remoteMessage.getData().get("message");

        // Logs the whole message at verbose level, including every data value.
        Log.v("notification", remoteMessage.toString());
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // If the splash screen is already in the task, the activities above it are closed rather
        // than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("source", source);
        intent.putExtra("message", message);
        intent.putExtra("country", country);
        intent.putExtra("division", division);
        intent.putExtra("subdivision", subdivision);
        intent.putExtra("code", code);
        // Request code 0 is the same for every message, so every notification targets one shared
        // pending-intent slot; FLAG_UPDATE_CURRENT puts this message's extras in it. FLAG_ONE_SHOT
        // lets it fire once, and FLAG_IMMUTABLE is required for targets on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Uses the device's default notification tone rather than a bundled sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle("snoocode")
                        .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : message)
                        .setAutoCancel(true)
                        .setSmallIcon(2131230973)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
