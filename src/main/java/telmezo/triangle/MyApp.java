/*
 * Application subclass that enables MultiDex and turns on offline persistence for the Firebase
 * Realtime Database when the process starts.
 */
package telmezo.triangle;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.database.FirebaseDatabase;

public class MyApp extends Application {


        @Override
        protected void attachBaseContext(Context base) {
                super.attachBaseContext(base);
                MultiDex.install(this);
        }

    @Override
    public void onCreate() {
        super.onCreate();
        // Persistence must be enabled before the database is used elsewhere; the cache limit is
        // just under 100 MB.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        FirebaseDatabase.getInstance().setPersistenceCacheSizeBytes(104799999L);

    }
}
