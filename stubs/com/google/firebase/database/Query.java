// Stand-in for the Firebase Realtime Database client, whose server cannot be had here: reads its
// location from the local JSON document (see FirebaseDatabase) each time a listener is added.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lacks addValueEventListener, orderByChild, equalTo and limitToFirst, so only one-time reads of a
 * whole location are possible.
 */
public class Query {

    /** Keys from the root joined by '/', with no empty key; "" is the root. */
    final String path;

    Query(String path) {
        this.path = path;
    }

    static String join(String path, String more) {
        StringBuilder joined = new StringBuilder(path);
        for (String key : more.split("/")) {
            if (!key.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(key);
            }
        }
        return joined.toString();
    }

    /**
     * The listener is told from the main looper, after this call returns, as with the real
     * client; the file is read then.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String fileName = System.getProperty("firebase.database");
            Object root = null;
            if (fileName != null) {
                try {
                    root = readJson(fileName);
                } catch (IOException | JSONException e) {
                    listener.onCancelled(new DatabaseError("Cannot read database file " + fileName + ": " + e.getMessage()));
                    return;
                }
            }
            listener.onDataChange(new DataSnapshot(root).child(path));
        });
    }

    /** Accepted; there is nothing to keep in step with. */
    public void keepSynced(boolean keepSynced) {
    }

    private static Object readJson(String fileName) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(fileName)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
