// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served
// by Maven Central). The code only names it as the type of onCancelled's parameter.
package com.google.firebase.database;

public class DatabaseError {
}
