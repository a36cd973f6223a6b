/*
 * Drives the area calculators under Robolectric. Each test types into a screen's fields, clicks
 * its button and reads the result views, with the feddan size reset to 4200 before every test.
 * Every click idles the main looper, so posted work such as a warning dialog has run before the
 * asserts. On the triangle, three-part and square-metre screens, textView2 holds the latest entry
 * and textView10 the running total once there are two entries. textView11 holds the total price:
 * the total in qirat times the price per qirat typed in editText. assertWarning compares against
 * the dialog captured before the action, so each check sees only a newly opened dialog.
 */
package telmezo.triangle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Pattern;

/**
 * The area calculators, with a feddan of 4200 m2: one qirat is 4200 / 24 = 175 m2 and one
 * sahm 175 / 24 = 7.291666 m2. Prices are per qirat.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    /**
     * The exact title each warning dialog must carry; assertWarning compares it as it stands.
     */
    private static final String WARNING = "تنبيه";

    @Before
    public void feddanOf4200() {
        // replyValue is static and one test sets it to "xxx", so each test sets the 4200 feddan
        // here instead of relying on what ran before.
        MainActivity.replyValue = "4200";
    }

    /**
     * Only sets the text and clicks nothing. The screens recompute on text changes alone, as the
     * price check right after a bare type of a new price shows.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper, such as dialogs, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Checks an area breakdown: square metres, feddan, qirat and sahm, in that order. */
    private static void assertParts(Activity activity, int id, String m2, String fedan, String kirat, String sahm) {
        // Each part is matched literally as "(value_unit)", with anything allowed between parts.
        // Only the sahm part lets one optional space sit between the underscore and the unit, e.g.
        // "(6.000_" then the m_2 string then ")" for the square metres.
        String regex = Pattern.quote("(" + m2 + "_" + activity.getString(R.string.m_2) + ")") + ".*"
                + Pattern.quote("(" + fedan + "_" + activity.getString(R.string.fedan) + ")") + ".*"
                + Pattern.quote("(" + kirat + "_" + activity.getString(R.string.kirat2) + ")") + ".*"
                + Pattern.quote("(" + sahm + "_") + " ?" + Pattern.quote(activity.getString(R.string.sahm) + ")");
        String shown = text(activity, id);
        // find rather than matches lets other text surround the parts, DOTALL lets .* cross line
        // breaks, and the shown text becomes the failure message.
        assertTrue(shown, Pattern.compile(regex, Pattern.DOTALL).matcher(shown).find());
    }

    private static void assertPrice(Activity activity, String price) {
        // The price view must read exactly the total_price string, "=", then the price with
        // grouping and three decimals.
        assertEquals(activity.getString(R.string.total_price) + "=" + price, text(activity, R.id.textView11));
    }

    private static void assertWarning(AlertDialog before) {
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // This is a reference comparison: the latest dialog must be a new one, not the one
        // captured before the action, and it must still be showing.
        assertTrue(warning != before && warning.isShowing());
        assertEquals(WARNING, shadowOf(warning).getTitle().toString());
    }

    @Test
    public void formatAreaPartsSplitsFeddanQiratSahmAndFallsBackTo4200_83() {
        // 6387.5 m2 = 4200 + 12 * 175 + 12 * 7.291666: 1 feddan, 12 qirat, 12 sahm.
        String[] parts = MainActivity.formatAreaParts(6387.5);
        // Picks index 0 (square metres, grouped, three decimals), 1 (feddan), 2 (qirat), 5 (sahm),
        // 8 (the qirat size) and 9 (the feddan size).
        assertArrayEquals(new String[]{"6,387.500", "1", "12", "12.000", "175.0", "4200.0"},
                new String[]{parts[0], parts[1], parts[2], parts[5], parts[8], parts[9]});
        // A reply that does not parse as a number makes formatAreaParts use a 4200.83 m2 feddan
        // instead.
        MainActivity.replyValue = "xxx";
        // 6 m2 of a 4200.83 m2 feddan: 6 * 576 / 4200.83 = 0.8227 sahm.
        parts = MainActivity.formatAreaParts(6);
        // Fractions below one show with no leading zero, as ".823".
        assertArrayEquals(new String[]{"0", "0", ".823", "4200.83"}, new String[]{parts[1], parts[2], parts[5], parts[9]});
    }

    @Test
    public void triangleFromThreeSides() {
        MainActivity_2 screen = Robolectric.buildActivity(MainActivity_2.class).setup().get();
        enterThree(screen, "3", "4", "5");
        // Heron: s = 6, area = sqrt(6 * 3 * 2 * 1) = 6 m2 = 6 / 7.291666 = 0.823 sahm.
        assertParts(screen, R.id.textView2, "6.000", "0", "0", ".823");
        // After a single entry there is no running total yet.
        assertEquals("", text(screen, R.id.textView10));
        type(screen, R.id.editText, "1000");
        enterThree(screen, "30", "40", "50");
        // 6 + 600 = 606 m2 = 3.462857 qirat: 3 qirat and 0.462857 * 24 = 11.109 sahm; 3.462857 * 1000.
        assertParts(screen, R.id.textView2, "600.000", "0", "3", "10.286");
        assertParts(screen, R.id.textView10, "606.000", "0", "3", "11.109");
        // 606 / 175 = 3.462857 qirat, at 1000 a qirat.
        assertPrice(screen, "3,462.857");
        type(screen, R.id.editText, "2000");
        // Changing the price alone reprices the same total: 3.462857 * 2000.
        assertPrice(screen, "6,925.714");

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // 1 + 2 < 10, so no triangle can be formed. The screen warns and the running total stays
        // at 606 m2, as the price at 1000 then shows.
        enterThree(screen, "1", "2", "10");
        assertWarning(before);
        type(screen, R.id.editText, "1000");
        assertPrice(screen, "3,462.857");

        // button2 clears the total, so the next 3, 4, 5 triangle again leaves textView10 empty and
        // the price comes from its 6 m2 alone.
        click(screen, R.id.button2);
        type(screen, R.id.editText, "1000");
        enterThree(screen, "3", "4", "5");
        assertEquals("", text(screen, R.id.textView10));
        // 6 / 175 * 1000
        assertPrice(screen, "34.286");
    }

    // The three fields of a calculator (sides, or feddan, qirat and sahm), then its button.
    private static void enterThree(Activity screen, String a, String b, String c) {
        type(screen, R.id.editText3, a);
        type(screen, R.id.editText4, b);
        type(screen, R.id.editText5, c);
        click(screen, R.id.button);
    }

    @Test
    public void areaFromThreeParts() {
        MainActivity_3 screen = Robolectric.buildActivity(MainActivity_3.class).setup().get();
        // 4200 + 12 * 175 + 12 * 7.291666 = 6387.5 m2, shown back as the same three parts.
        enterThree(screen, "1", "12", "12");
        assertParts(screen, R.id.textView2, "6,387.500", "1", "12", "12.000");
        type(screen, R.id.editText, "100");
        // 0 feddan, 1 qirat, 0 sahm adds 175 m2 to the running total.
        enterThree(screen, "0", "1", "0");
        // 6387.5 + 175 = 6562.5 m2 = 1.5625 feddan: 1 feddan, 13.5 qirat, 12 sahm; 37.5 qirat * 100.
        assertParts(screen, R.id.textView10, "6,562.500", "1", "13", "12.000");
        assertPrice(screen, "3,750.000");

        // A qirat or sahm of 24 is refused. Each brings a warning and leaves the total and the
        // price unchanged.
        for (String[] bad : new String[][]{{"24", "0"}, {"0", "24"}}) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            enterThree(screen, "1", bad[0], bad[1]);
            assertWarning(before);
            assertParts(screen, R.id.textView10, "6,562.500", "1", "13", "12.000");
            assertPrice(screen, "3,750.000");
        }
    }

    @Test
    public void areaInSquareMetres() {
        MainActivity_4 screen = Robolectric.buildActivity(MainActivity_4.class).setup().get();
        // Price per qirat, set before the first area is entered.
        type(screen, R.id.editText, "100");
        type(screen, R.id.editText3, "6300");
        click(screen, R.id.button);
        // 6300 / 4200 = 1.5 feddan: 1 feddan and 0.5 * 24 = 12 qirat, with no sahm.
        assertParts(screen, R.id.textView2, "6,300.000", "1", "12", ".000");
        type(screen, R.id.editText3, "175");
        click(screen, R.id.button);
        // 6475 m2 = 37 qirat: 1 feddan 13 qirat, priced 37 * 100.
        assertParts(screen, R.id.textView10, "6,475.000", "1", "13", ".000");
        assertPrice(screen, "3,700.000");

        // A zero or negative area is refused with a warning, and the total and price stay as they
        // were.
        for (String bad : new String[]{"0", "-5"}) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            type(screen, R.id.editText3, bad);
            click(screen, R.id.button);
            assertWarning(before);
            assertParts(screen, R.id.textView10, "6,475.000", "1", "13", ".000");
            assertPrice(screen, "3,700.000");
        }
    }

    /** Types a length in the dialog that a side button of MainActivity_6 opens. */
    private static void side(Activity screen, int button, String length) {
        click(screen, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(length);
        // The dialog's view is its EditText; the positive button accepts the length, and the idle
        // lets the screen redraw.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoTrianglePlot() {
        MainActivity_6 screen = Robolectric.buildActivity(MainActivity_6.class).setup().get();
        // Sides 7, 3 and 8, 7 on a shared side of 5: at the shared corner 3 and 5 meet at 120 degrees (7^2 =
        // 9 + 25 + 15), 8 and 5 at 60 degrees (7^2 = 64 + 25 - 40); areas 7.5 sin 120 and 20 sin 60.
        int[] buttons = {R.id.button16, R.id.button6, R.id.button18, R.id.button17, R.id.button20, R.id.button21};
        // Lengths are in button order. The 20 for button20 enters none of the areas shown and
        // travels only in RECT2.
        String[] lengths = {"7", "3", "8", "7", "20", "5"};
        for (int i = 0; i < buttons.length; i++) {
            side(screen, buttons[i], lengths[i]);
            // Each side button shows its accepted length as its label.
            assertEquals(lengths[i], ((Button) screen.findViewById(buttons[i])).getText().toString());
        }
        assertEquals(screen.getString(R.string.tri_1) + "\n=(6.495_" + screen.getString(R.string.m_2) + ")", text(screen, R.id.textView));
        assertEquals(screen.getString(R.string.tri_2) + "\n=(17.321_" + screen.getString(R.string.m_2) + ")", text(screen, R.id.textView4));
        // 23.8157 m2 / 7.291666 = 3.266 sahm; the angles add up to 180 degrees, so the chord is 3 + 8.
        assertParts(screen, R.id.textView12, "23.816", "0", "0", "3.266");
        // The chord line reads chord2, "=", the length with three decimals, then "_" and the m_1
        // unit.
        assertEquals(screen.getString(R.string.chord2) + "=11.000_" + screen.getString(R.string.m_1), text(screen, R.id.textView14));

        Intent map = drawn(screen);
        assertEquals("RECT", map.getStringExtra("cc500"));
        assertEquals("7.0", map.getStringExtra("lat500"));
        assertEquals("3.0", map.getStringExtra("long500"));
        // RECT2 carries the six lengths in button order, then the chord 11, then three zeros.
        assertArrayEquals(new double[]{7, 3, 8, 7, 20, 5, 11, 0, 0, 0}, map.getDoubleArrayExtra("RECT2"), 1e-9);
    }

    private static Intent drawn(Activity screen) {
        View draw = screen.findViewById(R.id.button22);
        // The draw button must be visible; it is hidden once the plot turns invalid, as the
        // checkbox test shows.
        assertEquals(View.VISIBLE, draw.getVisibility());
        draw.performClick();
        // The click starts the map screen directly, so its intent is the next started activity.
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        return map;
    }

    @Test
    public void twoTrianglePlotCheckboxSwapsSidesAndClears() {
        MainActivity_6 screen = Robolectric.buildActivity(MainActivity_6.class).setup().get();
        side(screen, R.id.button16, "13");
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        // Checking the box clears the plot: button16 loses its 13 and shows "_??_", and textView
        // empties.
        assertEquals("_??_", ((Button) screen.findViewById(R.id.button16)).getText().toString());
        assertEquals("", text(screen, R.id.textView));
        // Checked, the second button gives side 4 and the fourth gives side 2.
        String[] lengths = {"13", "15", "9", "5", "12"};
        int[] buttons = {R.id.button16, R.id.button6, R.id.button18, R.id.button17, R.id.button21};
        for (int i = 0; i < buttons.length; i++) {
            side(screen, buttons[i], lengths[i]);
        }
        Intent map = drawn(screen);
        // With the box checked the shape is sent as "RECT22" instead of "RECT".
        assertEquals("RECT22", map.getStringExtra("cc500"));
        // button20 was never set, so its slot stays 0.
        assertArrayEquals(new double[]{13, 5, 9, 15, 0, 12, 14, 0, 0, 0}, map.getDoubleArrayExtra("RECT2"), 1e-9);

        // A shared side of 30 exceeds 13 + 5, so the triangle fails. The error text replaces the
        // area, the total shows "__" and the draw button hides.
        side(screen, R.id.button21, "30");
        assertEquals("مجموع اي ضلعين يجب ان\nيكون اكبر من  الثالث", text(screen, R.id.textView));
        assertEquals("__", text(screen, R.id.textView12));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.button22).getVisibility());
    }
}
