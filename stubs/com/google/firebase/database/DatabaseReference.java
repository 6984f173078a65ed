// Stand-in for the Firebase Realtime Database SDK: a location in the in-memory tree that can be written.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /** The path may contain '/'. */
    public DatabaseReference child(String childPath) {
        String rest = String.join("/", Values.segments(childPath));
        return new DatabaseReference(db, path.isEmpty() ? rest : rest.isEmpty() ? path : path + "/" + rest);
    }

    /** Stores the value as plain data (null removes) and notifies listeners here, above and below. */
    public void setValue(Object value) {
        db.write(path, Values.toPlain(value));
    }
}
