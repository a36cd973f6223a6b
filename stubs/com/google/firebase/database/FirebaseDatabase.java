// Stand-in for the Firebase Realtime Database client, whose server cannot be had here: the
// database is one JSON document on this machine, in the file that the system property
// "firebase.database" names (none: an empty database). No address is contacted.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The address is not used: there is one database, the local file. */
    public static FirebaseDatabase getInstance(String url) {
        return INSTANCE;
    }

    /** Accepted; the file is read afresh on every request anyway. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    /** Accepted; nothing is cached. */
    public void setPersistenceCacheSizeBytes(long cacheSizeInBytes) {
    }

    /**
     * No check on path characters; the real client throws DatabaseException for keys holding '.',
     * '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Query.join("", path));
    }
}
