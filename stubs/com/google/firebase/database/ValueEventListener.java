// Stand-in for the Firebase Realtime Database client, whose server cannot be had here: told the
// value at a location of the local JSON document, or why it could not be read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
