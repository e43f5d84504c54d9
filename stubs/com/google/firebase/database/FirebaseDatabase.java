/*
 * Stand-in for the Firebase Realtime Database SDK, which no registry serves. The remote database
 * is a service this project does not rebuild: this plain stand-in has no server and only hands out
 * references. Callers: SettingsActivity, BaseActivity.
 */
package com.google.firebase.database;

/**
 * Entry point to the database. It gives references that start at the root.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Returns a reference to the root of the database.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
