/*
 * Checks the coordinate converter screen ETM_GPS_2, the export screen ETM_GPS_3, and the static
 * conversion routines of ETM_GPS_2 and MapsActivity, all against one reference point and its UTM
 * and ETM values. Screen tests set spinners, type into fields, click, read the result views, then
 * follow the intents the app starts. File input goes through a temporary file handed back as a
 * picker result, and saved files are read back from Downloads/FEDAN. The rule tests check each
 * projection one way against a reference value and then back through inverse, which wraps the
 * inverse transverse Mercator. Every spinner selection runs with Robolectric's real spinner
 * selection, switched on before each test and off after it.
 */
package telmezo.triangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The coordinate converter and export, and the conversion rules they rest on.
 * Reference values for Cairo (30.0444 N, 31.2357 E) were computed apart from the app: UTM with
 * the Krüger series on WGS 84; the Egypt 1907 position with a geocentric shift of
 * (+130, -110, +13) m onto the Helmert 1906 ellipsoid (the reverse of the usual Egypt 1907 to
 * WGS 84 shift of (-130, 110, -13)), then the red belt (31 E, 30 N, 615000, 810000).
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /**
     * The reference point in degrees, with its UTM zone 36 N and red-belt ETM values in metres.
     */
    static final double LAT = 30.0444, LON = 31.2357;
    static final double UTM_E = 329899.643, UTM_N = 3325016.736;
    static final double ETM_E = 637570.509, ETM_N = 814926.683;
    /**
     * WGS 84 semi-axes in metres, used for UTM.
     */
    static final double A_W = 6378137.0, B_W = 6356752.314245179;
    /**
     * Helmert 1906 semi-axes, with b = a (1 - 1/298.3), used for ETM.
     */
    static final double A_H = 6378200.0, B_H = 6356818.169627891;

    /**
     * Holds the files fed to the picker; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void realSpinnerSelection() {
        // Robolectric's own setSelection also calls the listener at once, so without this each
        // pick would reach the app twice.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Cleared so that later test classes get Robolectric's default spinner behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---------------------------------------------------------------- one point

    @Test
    public void onePointConvertsInEveryInputModeAndOpensTheMap() {
        ETM_GPS_2 a = Robolectric.buildActivity(ETM_GPS_2.class).setup().get();
        // Lets work posted during setup run before any field is touched.
        idle();
        // The labels that num looks for in front of each value.
        String east = a.getString(R.string.east), north = a.getString(R.string.north);

        typeAndConvert(a, "30.0444", "31.2357");
        String utm = text(a, R.id.textView5), etm = text(a, R.id.textView9);
        // Two-millimetre tolerance on the reference value.
        assertEquals(UTM_E, num(utm, east), 0.002);
        assertEquals(UTM_N, num(utm, north), 0.002);
        assertTrue(utm, utm.contains(a.getString(R.string.zone) + " = 36 N"));
        assertEquals(ETM_E, num(etm, east), 0.01);
        assertEquals(ETM_N, num(etm, north), 0.01);
        assertTrue(etm, etm.contains(a.getString(R.string.redbelt)));
        // In degree mode the map receives the typed values themselves, hence the tight tolerance.
        assertMapPoint(a, LAT, LON, 1e-9);

        // Degrees-minutes-seconds: switching the mode turns the typed degrees into 30 2 39.84.
        select(a, R.id.spinner, 1);
        // 0.0444 * 60 = 2.664 minutes, and 0.664 * 60 = 39.84 seconds.
        assertEquals("30", text(a, R.id.editText7));
        assertEquals("2", text(a, R.id.editText2));
        assertEquals("39.84", text(a, R.id.editText6));
        // Converting from the three degree, minute and second fields gives the same UTM easting.
        click(a, R.id.button9);
        assertEquals(UTM_E, num(text(a, R.id.textView5), east), 0.002);

        // UTM zone 36 N typed back gives the point within a metre.
        select(a, R.id.spinner, 2);
        // Zone spinner position 35 and hemisphere position 0 pick zone 36 north. Positions run one
        // below the zone number, as utm_34_0 giving central meridian 27 further down also shows.
        select(a, R.id.spinner2, 35);
        select(a, R.id.spinner4, 0);
        typeAndConvert(a, String.valueOf(UTM_E), String.valueOf(UTM_N));
        assertTrue(text(a, R.id.textView9).contains(a.getString(R.string.redbelt)));
        // 1e-5 degree is about a metre, which is what the round trip through the inverse series is
        // allowed.
        assertMapPoint(a, LAT, LON, 1e-5);

        // ETM red belt typed back gives the point within a metre and the UTM values again.
        select(a, R.id.spinner, 3);
        // Belt spinner position 0 is the red belt, the one that holds Cairo.
        select(a, R.id.spinner5, 0);
        typeAndConvert(a, String.valueOf(ETM_E), String.valueOf(ETM_N));
        // Going back through ETM and the datum shift loosens the UTM match to half a metre.
        assertEquals(UTM_E, num(text(a, R.id.textView5), east), 0.5);
        assertMapPoint(a, LAT, LON, 1e-5);
    }

    @Test
    public void minuteOf60AndLatitudeOf91ShowTheirWarningsAndNoResult() {
        ETM_GPS_2 a = Robolectric.buildActivity(ETM_GPS_2.class).setup().get();
        idle();
        select(a, R.id.spinner, 1);
        // editText2 is the minutes field in this mode; a value of 60 must be refused before any
        // conversion.
        type(a, R.id.editText2, "60");
        typeAndConvert(a, "30", "31");
        assertEquals("يجب ان تكون قيمة الدقيقة اقل من 60", message());
        // A refused input leaves the result view empty rather than keeping an old result.
        assertEquals("", text(a, R.id.textView5));

        select(a, R.id.spinner, 0);
        // Back in decimal degrees, a latitude outside -90..90 is refused with its own message.
        typeAndConvert(a, "91", "31");
        assertEquals("دائرة العرض لا تقل عن -90 ولا تزيد عن 90", message());
        assertEquals("", text(a, R.id.textView5));
    }

    // ---------------------------------------------------------------- file of points

    @Test
    public void fileOfPointsGivesOneBlockEachAndSendsTheShape() throws Exception {
        ETM_GPS_2 a = Robolectric.buildActivity(ETM_GPS_2.class).setup().get();
        idle();
        // Switches the screen to reading its points from a file.
        a.findViewById(R.id.checkBox2).performClick();
        // A header, two valid lines and one line that does not parse: only the two valid points
        // produce blocks.
        pickFile(a, "NO,latitude,longitude\n1,30.0444,31.2357\n2,30.05,31.24\nbad line\n");
        String blocks = text(a, R.id.textView5);
        // split with limit -1 keeps the last piece, so n separators give n + 1 pieces; two
        // separators means one block per valid point.
        assertEquals(2, blocks.split("______", -1).length - 1);
        assertTrue(blocks, blocks.startsWith("1\n(LAT LONG)\n30.0444\n31.2357\n\n(UTM)\n329899.643\n"));
        assertTrue(blocks, blocks.contains("\n2\n(LAT LONG)\n30.05\n31.24\n"));

        click(a, R.id.button14);
        // The map button asks for a shape; item 1 sends the points as "POLYGON200", with "lat,lon"
        // pairs joined by ':'.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("POLYGON200", map.getStringExtra("cc500"));
        assertEquals("30.0444,31.2357:30.05,31.24", map.getStringExtra("cc5010"));

        // A file with no valid line leaves nothing to send.
        pickFile(a, "NO,latitude,longitude\n");
        click(a, R.id.button14);
        // With no points loaded, no map is started whichever shape is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- export

    @Test
    public void exportShowsThePointsAndSavesEachSystem() throws Exception {
        // Saving needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mode 0, as the map's share sends its live position.
        Intent zero = new Intent(RuntimeEnvironment.getApplication(), ETM_GPS_3.class)
                .putExtra("select", 0).putExtra("lat", "position text").putExtra("long", "etm text")
                .putExtra("wgs", LAT + "," + LON + ":");
        // The "wgs" extra holds the point as "lat,lon:", the same form the shape modes send in
        // "new".
        ETM_GPS_3 a = Robolectric.buildActivity(ETM_GPS_3.class, zero).setup().get();
        assertEquals("position text", text(a, R.id.textView5));
        assertEquals("etm text", text(a, R.id.textView9));
        // Choice 1 is UTM. In mode 0 no zone is asked, and the file still holds the point in zone
        // 36 north.
        save(a, "here", 1);
        assertUtmFile("here.txt", 1);

        // A shape mode sends its points in "new".
        Intent shape = new Intent(RuntimeEnvironment.getApplication(), ETM_GPS_3.class)
                .putExtra("select", 2).putExtra("new", LAT + "," + LON + ":30.05,31.24:");
        a = Robolectric.buildActivity(ETM_GPS_3.class, shape).setup().get();
        // The shape points are listed under a heading, with the number, latitude and longitude
        // each on its own line.
        assertEquals("NO \n LATITUDE \n LONGITUDE\n1\n30.0444\n31.2357\n2\n30.05\n31.24",
                text(a, R.id.textView5));
        // UTM, zone position 35, north: the same zone 36 values as before.
        save(a, "utm", 1, 35, 0);
        assertUtmFile("utm.txt", 2);
        // Choice 0 is latitude and longitude; an empty name saves the file as sample.txt.
        save(a, "", 0);
        assertEquals(Arrays.asList("NO , LATITUDE , LONGITUDE", "1,30.0444,31.2357", "2,30.05,31.24"),
                lines("sample.txt"));
        // Choice 2 is ETM, followed by belt 0, the red belt.
        save(a, "etm", 2, 0);
        String[] row = lines("etm.txt").get(1).split(",");
        // The saved ETM row, inverted with the red belt on Helmert 1906, must give the Egypt-datum
        // position that computeCoordinates puts in [6] and [7].
        double[] back = inverse(Double.parseDouble(row[1]), Double.parseDouble(row[2]), A_H, B_H, 615000, 810000, 1, 30, 31);
        double[] egypt = MapsActivity.computeCoordinates(LAT, LON, "NONE");
        assertEquals(egypt[6], back[0], 1e-7);
        assertEquals(egypt[7], back[1], 1e-7);

        // A shape mode sent without points saves a file of its heading alone.
        a = Robolectric.buildActivity(ETM_GPS_3.class, new Intent(RuntimeEnvironment.getApplication(), ETM_GPS_3.class)
                .putExtra("select", 2)).setup().get();
        save(a, "none", 0);
        // With no points, only the heading line is written.
        assertEquals(Arrays.asList("NO , LATITUDE , LONGITUDE"), lines("none.txt"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void datumShiftMatchesTheReferenceAndRoundTrips() {
        // The third argument is the height, and the result holds latitude, longitude and height on
        // the Egypt datum.
        double[] egypt = ETM_GPS_2.wgs84ToEgypt(LAT, LON, 0);
        assertEquals(30.04423481, egypt[0], 1e-8);
        assertEquals(31.23402580, egypt[1], 1e-8);
        // Reversing the shift must restore the WGS 84 point and a zero height.
        double[] back = ETM_GPS_2.egypt_to_wgs84(egypt[0], egypt[1], egypt[2]);
        assertEquals(LAT, back[0], 1e-9);
        assertEquals(LON, back[1], 1e-9);
        assertEquals(0, back[2], 1e-3);
    }

    @Test
    public void transverseMercatorMatchesKruegerAndRoundTrips() {
        // Cairo, then the eastern edge of zone 36 where the fifth-power term counts.
        double[][] cases = {{LAT, LON, UTM_E, UTM_N}, {LAT, 36, 789280.5560, 3327499.1929}};
        for (double[] c : cases) {
            // The easting takes false easting, scale, origin latitude and central meridian. The
            // northing below takes false northing between false easting and scale, the same
            // argument order as inverse.
            double e = ETM_GPS_2.TransverseMercatorEasting(c[0], c[1], A_W, B_W, 500000, 0.9996, 0, 33);
            double n = ETM_GPS_2.TransverseMercatorNorthing(c[0], c[1], A_W, B_W, 500000, 0, 0.9996, 0, 33);
            // 0.3 mm on easting and 1 mm on northing against the Krüger values.
            assertEquals(c[2], e, 3e-4);
            assertEquals(c[3], n, 1e-3);
            double[] back = inverse(e, n, A_W, B_W, 500000, 0, 0.9996, 0, 33);
            // Forward and inverse agree to 1e-8 degree, about a millimetre.
            assertEquals(c[0], back[0], 1e-8);
            assertEquals(c[1], back[1], 1e-8);
        }
    }

    @Test
    public void beltInfoForEachBeltAndOutsideEgypt() {
        // In each row the first number matches the central meridian column and is passed first,
        // the second is passed next. Then come the belt name, false easting, false northing,
        // origin latitude, central meridian and scale. A point outside every belt gives an empty
        // name and zeros.
        String[][] cases = {
                {"31", "30", "الحزام الاحمر", "615000", "810000", "30", "31", "1"},
                {"31", "22", "الحزام الاحمر الجنوبي", "615000", "1810000", "30", "31", "1"},
                {"27", "30", "الحزام البنفسجي", "700000", "200000", "30", "27", "1"},
                {"27", "25", "الحزام البنفسجي الجنوبي", "700000", "1200000", "30", "27", "1"},
                {"35", "30", "الحزام الازرق", "300000", "1100000", "30", "35", "1"},
                {"38", "30", "", "0", "0", "0", "0", "0"}};
        for (String[] c : cases) {
            String[] info = ETM_GPS_2.getBeltInfo(Double.parseDouble(c[0]), Double.parseDouble(c[1]));
            assertEquals(c[2], info[0]);
            for (int i = 1; i < 6; i++) {
                // An exact numeric match is required; on failure the message names the point and
                // the index.
                assertEquals(c[0] + "," + c[1] + " [" + i + "]", Double.parseDouble(c[i + 2]), Double.parseDouble(info[i]), 0);
            }
        }
    }

    @Test
    public void negativeAngleSplitsIntoDegreesMinutesSeconds() {
        // 0.26 * 60 = 15.6 minutes, and 0.6 * 60 = 36 seconds. The result holds degrees, minutes,
        // seconds and the formatted text.
        assertEquals(Arrays.asList("-30", "15", "36.0", "-30 ° 15 ' 36.000 ''"),
                Arrays.asList(ETM_GPS_2.toDegreesMinutesSeconds(-30.26)));
        // Between -1 and 0 the degrees are "-0", so the sign survives the way back.
        assertEquals(Arrays.asList("-0", "30", "0.0", "-0 ° 30 ' 0.000 ''"),
                Arrays.asList(ETM_GPS_2.toDegreesMinutesSeconds(-0.5)));
    }

    @Test
    public void computeCoordinatesWithEachOption() {
        // In the result, [0] and [1] are ETM, [2] and [3] UTM, [6] and [7] the Egypt-datum
        // position, and [8] the UTM central meridian, 33 for zone 36.
        double[] none = MapsActivity.computeCoordinates(LAT, LON, "NONE");
        assertEquals(UTM_E, none[2], 0.002);
        assertEquals(UTM_N, none[3], 0.002);
        assertEquals(33, none[8], 0);
        // The map's ETM for a WGS84 point is the converter's: the same datum shift, same way.
        assertEquals(ETM_E, none[0], 0.002);
        assertEquals(ETM_N, none[1], 0.002);
        // ETM: the red belt for Cairo; each belt option projects from [6],[7] with its own belt.
        double[][] belts = {{615000, 810000, 31}, {700000, 200000, 27}, {300000, 1100000, 35}};
        for (int b = 0; b < belts.length; b++) {
            double[] etm = MapsActivity.computeCoordinates(LAT, LON, "etm_" + b);
            // etm_0 is the red belt, the same ETM that the NONE option picks for Cairo.
            if (b == 0) assertEquals(none[0], etm[0], 0);
            // Inverting each belt's projection with that belt's constants must give back the
            // Egypt-datum position.
            double[] back = inverse(etm[0], etm[1], A_H, B_H, belts[b][0], belts[b][1], 1, 30, belts[b][2]);
            assertEquals(none[6], back[0], 1e-7);
            assertEquals(none[7], back[1], 1e-7);
        }
        // UTM: chosen zone; hemisphere flag 0 north, 1 south.
        assertEquals(UTM_N, MapsActivity.computeCoordinates(LAT, LON, "utm_35_0")[3], 0.002);
        // The south flag adds the 10 000 000 m false northing to a northern point.
        assertEquals(UTM_N + 1e7, MapsActivity.computeCoordinates(LAT, LON, "utm_35_1")[3], 0.002);
        double[] z34 = MapsActivity.computeCoordinates(LAT, LON, "utm_34_0");
        // Index 34 is zone 35, whose central meridian is 27.
        assertEquals(27, z34[8], 0);
        double[] back = inverse(z34[2], z34[3], A_W, B_W, 500000, 0, 0.9996, 0, 27);
        assertEquals(LAT, back[0], 1e-7);
        assertEquals(LON, back[1], 1e-7);
        // For the same point mirrored south, flag 1 gives the plain negated northing and flag 0
        // takes a further 10 000 000 m off.
        double south = MapsActivity.computeCoordinates(-LAT, LON, "utm_35_1")[3];
        assertEquals(-UTM_N, south, 0.002);
        assertEquals(-UTM_N - 1e7, MapsActivity.computeCoordinates(-LAT, LON, "utm_35_0")[3], 0.002);
    }

    @Test
    public void buildTextLeavesEtmOutOutsideTheEgyptBox() {
        // The second point lies outside the Egypt box.
        String[] t = MapsActivity.buildText(Arrays.asList(new LatLng(LAT, LON), new LatLng(48.85, 2.35)));
        double[] cairo = MapsActivity.computeCoordinates(LAT, LON, "NONE");
        // [1] lists number, latitude and longitude per point, each row after a newline.
        assertEquals("\n1,30.0444,31.2357\n2,48.85,2.35", t[1]);
        assertTrue(t[2], t[2].startsWith("\n1,329899.643,3325016.736\n2,"));
        // [3] holds only the point inside the box, truncated to three decimals.
        assertEquals("\n1," + MainActivity.truncateToDecimals(cairo[0], 3) + ","
                + MainActivity.truncateToDecimals(cairo[1], 3), t[3]);
        // [4] holds the points in the "lat,lon:" form used by the map intents.
        assertEquals("30.0444,31.2357:48.85,2.35:", t[4]);
        String[] blocks = t[0].split("_________________________");
        // The outside point's block has one line fewer, because its ETM line is left out.
        assertEquals(4, blocks[0].split("\n").length - 1);
        assertEquals(3, blocks[1].split("\n").length - 1);
    }

    // ---------------------------------------------------------------- helpers

    private static double[] inverse(double e, double n, double a, double b, double e0, double n0, double k0, double phi0, double lc) {
        // Inverse projection of one easting and northing back to latitude and longitude, taking
        // the same constants as the forward call.
        return new double[]{ETM_GPS_2.toLatitudeFromUtm(e, n, a, b, e0, n0, k0, phi0, lc),
                ETM_GPS_2.toLongitudeFromUtm(e, n, a, b, e0, n0, k0, phi0, lc)};
    }

    private void pickFile(ETM_GPS_2 a, String content) throws Exception {
        // button26 opens a confirming dialog, and its positive button starts the picker for a
        // result.
        click(a, R.id.button26);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Takes the next plain started activity off the queue, so later getNextStartedActivity
        // calls see only intents started after the pick.
        shadowOf(a).getNextStartedActivity();
        File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Returns the file's Uri as the picker's result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** The save button, then the system, the zone and hemisphere or belt if asked, then the name. */
    private static void save(ETM_GPS_3 a, String name, int... choices) {
        a.findViewById(R.id.button25).performClick();
        // Each choice answers one list dialog in turn, idling so that the next dialog opens.
        for (int choice : choices) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The name dialog's view may wrap the field in a layout, so the EditText is searched for.
        editText(shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void assertUtmFile(String name, int rows) throws Exception {
        java.util.List<String> lines = lines(name);
        assertEquals("NO , EAST , NORTH", lines.get(0));
        // One heading line plus one line per point.
        assertEquals(rows + 1, lines.size());
        String[] row = lines.get(1).split(",");
        assertEquals("1", row[0]);
        assertEquals(UTM_E, Double.parseDouble(row[1]), 0.002);
        assertEquals(UTM_N, Double.parseDouble(row[2]), 0.002);
    }

    private static java.util.List<String> lines(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Saved files go under FEDAN in the public Downloads directory.
        return Files.readAllLines(new File(dir, "FEDAN/" + name).toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Depth-first search for the first EditText in the view tree, returning null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void assertMapPoint(ETM_GPS_2 a, double lat, double lon, double tolerance) {
        // In single-point mode the map button starts the map at once, with "100" and the point as
        // text.
        click(a, R.id.button14);
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("100", map.getStringExtra("cc500"));
        assertEquals(lat, Double.parseDouble(map.getStringExtra("lat500")), tolerance);
        assertEquals(lon, Double.parseDouble(map.getStringExtra("long500")), tolerance);
    }

    /** The number after "label = " in a result text. */
    private static double num(String text, String label) {
        // Skips past the label and " = ", three characters, and the value runs to the next newline
        // or the end. For example, label + " = 329899.643\n" gives 329899.643.
        int start = text.indexOf(label + " = ") + label.length() + 3;
        int end = text.indexOf('\n', start);
        return Double.parseDouble(text.substring(start, end < 0 ? text.length() : end));
    }

    private static String message() {
        // String.valueOf turns a null message into "null", so a missing message fails the equality
        // check rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void typeAndConvert(Activity a, String first, String second) {
        type(a, R.id.editText7, first);
        type(a, R.id.editText8, second);
        // button9 converts whatever the two fields hold.
        click(a, R.id.button9);
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // With real spinner selection the listener call is posted, so idling delivers it exactly
        // once.
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
