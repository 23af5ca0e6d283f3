/*
 * Extends the Firebase instance ID service without adding or overriding any members.
 */
package com.dorbedex.snoocode.Utilities;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
}
