// Stand-in for the Firebase Realtime Database client, whose server cannot be had here: a
// location in the local JSON document (see FirebaseDatabase).
package com.google.firebase.database;

/**
 * Read-only: there is no setValue, push or removeValue as the real reference has.
 */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    /** Walks down the '/'-separated keys of pathString. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(join(path, pathString));
    }
}
