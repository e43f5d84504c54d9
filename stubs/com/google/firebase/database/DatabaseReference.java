/*
 * Stand-in for the reference type of the Firebase Realtime Database SDK, which no registry serves.
 * A plain stand-in with no server: it keeps its path, and writes go nowhere.
 * Caller: SettingsActivity (child("users").child(uid).updateChildren(map)).
 */
package com.google.firebase.database;

import java.util.Map;

/**
 * A location in the database, kept as a slash-separated path from the root ("" is the root).
 */
public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Returns the reference one or more levels below this one; pathString may itself hold
     * slashes, and leading or trailing slashes are dropped.
     */
    public DatabaseReference child(String pathString) {
        String name = pathString;
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.isEmpty()) {
            return this;
        }
        return new DatabaseReference(path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Would write each entry under this location. There is no server behind this stand-in, so
     * nothing is stored or sent.
     */
    public void updateChildren(Map<String, Object> update) {
        // No database service: the update is dropped.
    }
}
