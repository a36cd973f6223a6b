/*
 * Starts the hub through hub(), which builds MainActivity and idles so its ad load finishes. The
 * tests then check that the hub's buttons open their screens, and that the civil-code button shows
 * a number for a five-digit code read from a local JSON database. They also check that a feddan
 * size saved in settings reaches formatAreaParts once the hub saves its state, walk the area
 * menu's buttons, and test the static helpers truncateToDecimals and getProjectionConstant. A
 * screen opened by a button is read as the activity's next started intent.
 */
package telmezo.triangle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The hub, its buttons, the civil code, the settings and the area menu. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Order matters: the first is the map button, the next six map one-to-one onto the screens
     * list in the button test, and the last is the civil-code button.
     */
    private static final int[] HUB_BUTTONS = {R.id.button10, R.id.button15, R.id.button3, R.id.button27,
            R.id.button8, R.id.button7, R.id.button23, R.id.button28};

    /** Starts the hub through MyApp and lets the interstitial load. */
    static ActivityController<MainActivity> hub() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static Intent press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void hubOpensThroughMyAppWithAllItsButtons() {
        MainActivity activity = hub().get();
        assertTrue(activity.getApplication() instanceof MyApp);
        for (int id : HUB_BUTTONS) {
            Button button = activity.findViewById(id);
            // isShown requires the button and all of its parents to be visible.
            assertTrue(button.isShown());
            assertTrue(button.getText().length() > 0);
        }
    }

    @Test
    public void hubButtonsStartTheirScreensTheFirstAfterTheAd() {
        MainActivity activity = hub().get();
        // The ad is loaded: the screen starts from its dismissal, and no new load is asked for.
        Intent map = press(activity, R.id.button10);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The hub's map button sends "10" in cc500.
        assertEquals("10", map.getStringExtra("cc500"));
        // An idle looper means the press posted no new ad load.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // The ad is used up: the next screen starts at once while a new ad loads.
        Class<?>[] screens = {MainActivity_5.class, ETM_GPS_4.class, MainActivity_7.class, ETM_GPS_2.class,
                ETM_GPS_2.class, SettingsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), press(activity, HUB_BUTTONS[i + 1]).getComponent().getClassName());
            // Lets the new ad load finish before the next press.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void civilCodeShowsItsNumberForFiveDigitsOnly() throws Exception {
        MainActivity activity = hubWithCivilCode();

        AlertDialog entry = enterCivilCode(activity, "1234");
        // Four digits are refused without a new dialog: the entry dialog is still the latest.
        assertSame(entry, ShadowAlertDialog.getLatestAlertDialog());

        enterCivilCode(activity, "12345");
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // '1'..'5' are chars 49..53: 49^3+50^3+51^3+52^3+53^3 = 664785, digits squared 55, code^2 = 152399025.
        assertEquals("153063865", ((TextView) shadowOf(result).getCustomTitleView()).getText().toString());
        // 664785 + 55 + 152399025 = 153063865 is shown as the custom title, and the result dialog
        // stays open.
        assertTrue(result.isShowing());
        // The result is only shown; no screen starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void civilCodeAfterAnotherScreenOpensNoScreenWithOrWithoutAnAd() throws Exception {
        MainActivity activity = hubWithCivilCode();
        assertEquals(SettingsActivity.class.getName(), press(activity, R.id.button23).getComponent().getClassName());
        // Settings used the ad up: the first code asks for a new one, the second shows it.
        for (int i = 0; i < 2; i++) {
            enterCivilCode(activity, "12345");
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    private MainActivity hubWithCivilCode() throws Exception {
        File database = folder.newFile("database.json");
        // The code stored under civil/code, which the entry has to match.
        Files.write(database.toPath(), "{\"civil\": {\"code\": \"12345\"}}".getBytes(StandardCharsets.UTF_8));
        // The app reads its database from the file named by this property.
        System.setProperty("firebase.database", database.getPath());
        return hub().get();
    }

    private static AlertDialog enterCivilCode(MainActivity activity, String code) {
        activity.findViewById(R.id.button28).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        // The entry dialog's view is the code field itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void settingsReplyIsTheFeddanSizeOnceTheHubSavesItsState() {
        ActivityController<MainActivity> hub = hub();
        // Saving state is what makes the hub read the reply value into the feddan size.
        hub.saveInstanceState(new Bundle());
        // Before any setting is saved, the reply falls back to a 4200.83 m2 feddan.
        assertEquals("4200.83", MainActivity.formatAreaParts(1)[9]);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ActionBar actionBar = settings.getSupportActionBar();
        // Settings shows the up arrow in its action bar.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The first preference opens an edit dialog whose field is android.R.id.edit.
        fragment.getListView().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("4200");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The hub takes up the new value only when it saves its state again.
        hub.saveInstanceState(new Bundle());
        // 6300 / 4200 = 1.5 feddan: 1 feddan, 0.5 * 24 = 12 qirat, no sahm; one qirat is 4200 / 24 = 175 m2.
        String[] parts = MainActivity.formatAreaParts(6300);
        assertArrayEquals(new String[]{"1", "12", "175.0", "4200.0"}, new String[]{parts[1], parts[2], parts[8], parts[9]});
    }

    @Test
    public void areaMenuOpensTheFourCalculatorsAndTheHub() {
        MainActivity_5 menu = Robolectric.buildActivity(MainActivity_5.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Area menu buttons listed in the order of the screens below; button4 returns to the hub.
        int[] buttons = {R.id.button16, R.id.button17, R.id.button18, R.id.button19, R.id.button4};
        Class<?>[] screens = {MainActivity_2.class, MainActivity_3.class, MainActivity_4.class,
                MainActivity_6.class, MainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i].getName(), press(menu, buttons[i]).getComponent().getClassName());
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void truncateToDecimalsCutsTowardZero() {
        assertEquals("3.14", MainActivity.truncateToDecimals(3.14159, 2));
        // Cuts toward zero: -3.14159 gives -3.14, not -3.15.
        assertEquals("-3.14", MainActivity.truncateToDecimals(-3.14159, 2));
    }

    @Test
    public void projectionConstantsAreTheEllipsoidsAndUtmOnes() {
        // b = a (1 - f): Helmert 1906 f = 1/298.3, WGS84 f = 1/298.257223563.
        assertEquals(6378200.0 * (1 - 1 / 298.3), MainActivity.getProjectionConstant("b_helmart"), 1e-3);
        // Helmert b is checked to a millimetre and WGS 84 b to a micrometre.
        assertEquals(6378137.0 * (1 - 1 / 298.257223563), MainActivity.getProjectionConstant("b_wgs84"), 1e-6);
        assertEquals(6378200.0, MainActivity.getProjectionConstant("a_helmart"), 0);
        assertEquals(6378137.0, MainActivity.getProjectionConstant("a_wgs84"), 0);
        // UTM false easting and scale factor.
        assertEquals(500000.0, MainActivity.getProjectionConstant("e0_wgs84"), 0);
        assertEquals(0.9996, MainActivity.getProjectionConstant("f0_wgs84"), 0);
        // An unknown key gives 0.0.
        assertEquals(0.0, MainActivity.getProjectionConstant("unknown"), 0);
    }
}
