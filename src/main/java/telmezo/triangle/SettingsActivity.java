/*
 * Hosts a preference screen inflated from root_preferences inside the settings container, and
 * shows an Up arrow in the action bar when there is one.
 */
package telmezo.triangle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // replace removes any fragment already in the container, so a recreated activity does not
        // end up with two stacked copies.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Themes without an action bar return null here.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A non-null rootKey shows the nested screen with that key, and null shows the root.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
