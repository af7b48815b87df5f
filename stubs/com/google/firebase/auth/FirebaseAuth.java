// Stand-in for Firebase Authentication: a local user is always signed in; its uid and email come
// from the system properties "firebase.auth.uid" and "firebase.auth.email". Sign-in is not rebuilt.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return new FirebaseUser(System.getProperty("firebase.auth.uid", "local-user"),
                System.getProperty("firebase.auth.email", "user@localhost"));
    }
}
