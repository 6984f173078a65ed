// Stand-in for the Firebase Realtime Database SDK: a read position in the in-memory tree (no ordering/filtering).
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase db;
    final String path;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    /** Delivers the current value now, then again on every change at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(path, listener);
        listener.onDataChange(db.snapshot(path));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(path, listener);
    }
}
