// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (legacy Firebase instance id, not
// served by Maven Central): a Service base class. Tokens never change here, so it has nothing to
// report.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
