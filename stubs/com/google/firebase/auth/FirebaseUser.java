/*
 * Stand-in for the user type of the Firebase Auth SDK, which no registry serves. Only the member
 * the app calls is declared; the stand-in FirebaseAuth never hands out a user, since nobody is
 * signed in. Caller: BaseActivity.getCurrentUserId.
 */
package com.google.firebase.auth;

/**
 * A signed-in user, known by its id.
 */
public abstract class FirebaseUser {

    /**
     * Returns the id that identifies this user.
     */
    public abstract String getUid();
}
