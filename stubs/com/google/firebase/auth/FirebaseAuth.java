/*
 * Stand-in for the Firebase Auth SDK, which no registry serves. Sign-in is a service this
 * project does not rebuild, so this plain stand-in only lets the app run: nobody is ever signed in.
 * Caller: BaseActivity.getCurrentUserId.
 */
package com.google.firebase.auth;

/**
 * Entry point for sign-in. There is no sign-in service behind it, so no user is ever current.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Returns the signed-in user, which is always null here: nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
