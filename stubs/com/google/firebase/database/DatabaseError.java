// Stand-in for the Firebase Realtime Database client, whose server cannot be had here: why the
// local JSON document could not be read.
package com.google.firebase.database;

/**
 * Only a message; the real DatabaseError also gives getCode and toException.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
