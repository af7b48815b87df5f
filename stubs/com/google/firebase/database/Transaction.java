// Stand-in for the Firebase Realtime Database Transaction: the handler is run once, atomically
// against the local tree, and its result is written there.
package com.google.firebase.database;

public class Transaction {

    private Transaction() {
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }

    public interface Handler {
        Result doTransaction(MutableData data);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }
}
