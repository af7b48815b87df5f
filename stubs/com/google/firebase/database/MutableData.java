// Stand-in for the Firebase Realtime Database MutableData: the value a transaction handler reads
// and replaces (stored as plain values, so numbers come back as Long).
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.toPlain(value);
    }
}
