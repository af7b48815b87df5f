// Stand-in for the Firebase Realtime Database DatabaseError: a message. The local tree only reports
// one to a transaction whose handler threw or whose write failed.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
