/*
 * Drives MapsActivity through real touch events on its map view and checks the shown text, the
 * started intents and the clipboard against independent math. start builds the activity and
 * captures the map through getMapAsync. drag, tap and tapAway synthesize MotionEvents about the
 * view's centre, so every position is a pixel offset from the camera target. In the measuring and
 * drawing modes, taps add points at the camera target, and triangle and path build their shapes
 * this way. The haversine, bearing, shoelace and ray-crossing helpers compute expected values
 * without calling the activity's own code.
 */
package telmezo.triangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The map screen's modes driven as a user drives them: drags on the map view move the camera,
 * taps go to the map, the drawn polygon or the measuring line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapModesTest {

    /**
     * Mean Earth radius in metres, used by the independent distance and area checks.
     */
    private static final double EARTH = 6371009;
    /**
     * The fixed end point mode 4 measures to; the checks use it only as the expected destination.
     */
    private static final LatLng FIXED = new LatLng(21.422522, 39.826179);

    private MapsActivity activity;
    private View mapView;
    /**
     * Assigned by the getMapAsync callback in start and valid only after that method's final idle.
     */
    private GoogleMap map;

    @Before
    public void feddanSize() {
        // 4200.83 m2 per feddan, the same divisor checkArea uses; it is set before start builds
        // the screen.
        MainActivity.replyValue = "4200.83";
    }

    // ---------------------------------------------------------------- modes

    @Test
    public void mode0ShowsTargetAndSharesIt() {
        start();
        drag(-120, 80);
        LatLng t = target();
        assertNotEquals(31, t.longitude, 1e-4);
        double[] shown = numbers(text());
        // A tolerance of 5e-9 accepts the displayed value rounded to 8 decimals.
        assertEquals(t.latitude, shown[0], 5e-9);
        assertEquals(t.longitude, shown[1], 5e-9);
        assertTrue(text().startsWith(activity.getString(R.string.lat1)));

        Intent sent = press(R.id.button12);
        assertEquals(ETM_GPS_3.class.getName(), sent.getComponent().getClassName());
        assertEquals(0, sent.getIntExtra("select", -1));
        String lat = sent.getStringExtra("lat");
        // Longitudes from 30 to 36 E fall in UTM zone floor((lon + 180) / 6) + 1 = 36; for 31 E
        // that is floor(211 / 6) + 1.
        assertTrue(lat, lat.startsWith(activity.getString(R.string.utm)) && lat.contains("36 N"));
        // Only the first 9 characters are compared, e.g. '30.044412' of '30.04441234', so a
        // differently rounded last digit still matches.
        assertTrue(lat.contains(String.format(Locale.ROOT, "%.8f", t.latitude).substring(0, 9)));
        assertTrue(sent.getStringExtra("long").contains(activity.getString(R.string.redbelt)));
        assertEquals(lat, sent.getStringExtra("new"));
        // Splitting on both ',' and ':' puts the latitude at index 0 and the longitude at index 1.
        String[] wgs = sent.getStringExtra("wgs").split("[,:]");
        assertEquals(t.latitude, Double.parseDouble(wgs[0]), 1e-8);
        assertEquals(t.longitude, Double.parseDouble(wgs[1]), 1e-8);
    }

    @Test
    public void mode1MeasuresFromTapAndFreezesOnNextTap() {
        start();
        select(1);
        // The start point is the camera target when the tap happens, not the tapped pixel, so a is
        // read before tapping away.
        LatLng a = target();
        tapAway();
        drag(60, 80);
        LatLng b = target();
        double[] shown = numbers(text());
        // Distance must be within 0.5 % and bearing within half a degree of the independent
        // great-circle values from a to b.
        assertEquals(haversine(a, b), shown[0], haversine(a, b) * 0.005);
        assertEquals(bearing(a, b), shown[1], 0.5);

        String frozen = text();
        // This second tap freezes the reading, so a later drag must leave the text unchanged.
        tapAway();
        drag(-50, 30);
        assertEquals(frozen, text());
    }

    @Test
    public void mode2DrawsClosesAndSharesPolygon() {
        start();
        List<LatLng> p = triangle();
        // Three taps place markers P1 to P3 at the three camera positions.
        assertEquals(new HashSet<>(Arrays.asList("P1", "P2", "P3")), activity.markerMap.keySet());
        double area = triangleArea(p);
        checkArea(text(), area);

        // With P1, P2 and P3 at (100, 100), (0, 100) and (0, 0) px, the triangle is the region 0
        // <= x <= y <= 100. Since 30 <= 70, the point (30, 70) lies inside it.
        tap(30, 70);    // inside the drawn polygon: closes it
        checkArea(text(), area);

        // Choice 0 of the share dialog sends the points as numbered rows to ETM_GPS_3 with select
        // 2.
        Intent coords = shareChoice(0);
        assertEquals(ETM_GPS_3.class.getName(), coords.getComponent().getClassName());
        assertEquals(2, coords.getIntExtra("select", -1));
        checkRows(coords.getStringExtra("wgs"), p);

        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "FEDAN/SET/100.png");
        // Deleted first, so the later isFile check proves this preview wrote the picture.
        png.delete();
        Intent preview = shareChoice(1);
        assertEquals(MainActivity_7.class.getName(), preview.getComponent().getClassName());
        checkArea(preview.getStringExtra("area"), area);
        assertEquals(4, preview.getStringExtra("utm").split("\n").length);
        assertEquals(4, preview.getStringExtra("etm").split("\n").length);
        assertEquals(raw(p), preview.getStringExtra("new"));
        assertEquals(p, preview.getParcelableArrayListExtra("list"));
        // Idle before checking the file so any posted write has run.
        ShadowLooper.idleMainLooper();
        assertTrue(png.isFile() && png.length() > 0);
    }

    @Test
    public void mode3AddsUpPathFinishesOnLineAndSharesIt() {
        start();
        List<LatLng> p = path();
        // Before the line is finished, the reading includes the live segment from the last tap to
        // the camera target: P1P2 + P2C.
        double live = haversine(p.get(0), p.get(1)) + haversine(p.get(1), p.get(2));
        assertEquals(live, numbers(text())[0], live * 0.005);

        // P1 and P2 sit at (100, 100) and (0, 100) px, so (50, 100) is the midpoint between them.
        // Finishing drops the live segment and leaves just P1P2.
        tap(50, 100);   // on the line between the two taps: finishes it
        double done = haversine(p.get(0), p.get(1));
        assertEquals(done, numbers(text())[0], done * 0.005);

        Intent sent = press(R.id.button12);
        assertEquals(ETM_GPS_3.class.getName(), sent.getComponent().getClassName());
        assertEquals(3, sent.getIntExtra("select", -1));
        // Only the two tapped points are shared; the live end is not.
        checkRows(sent.getStringExtra("wgs"), p.subList(0, 2));
        assertEquals(raw(p.subList(0, 2)), sent.getStringExtra("new"));
        assertEquals(done, numbers(sent.getStringExtra("long"))[0], done * 0.005);

        // A second tap before the camera moves counts no segment twice.
        LatLng a = target();
        tapAway();
        drag(100, 0);
        LatLng b = target();
        tapAway();
        tapAway();
        drag(0, 100);
        // The expected total is a->b plus b->live end. Counting a->b again on the repeated tap at
        // b would overshoot by haversine(a, b).
        double twice = haversine(a, b) + haversine(b, target());
        assertEquals(twice, numbers(text())[0], twice * 0.005);
    }

    @Test
    public void mode4MeasuresFromLivePositionToFixedPoint() {
        start();
        select(4);
        drag(-80, -60);
        LatLng live = target();
        double[] shown = numbers(text());
        // The reading runs from the live target to FIXED, the reverse of mode 1, where the start
        // point is fixed and the end moves.
        assertEquals(haversine(live, FIXED), shown[0], haversine(live, FIXED) * 0.005);
        assertEquals(bearing(live, FIXED), shown[1], 0.5);
    }

    @Test
    public void modes5And6DrawTileAndSheetAndNameThemOnTheFirstMove() {
        // Saved start 30.015 N, 31.019 E, just north-east of 30, 31.
        start(30.015, 31.019);
        select(5);
        drag(40, 30);
        LatLng t = target();
        Polygon tile = activity.gridOverlay1;
        assertTrue(holds(tile.getPoints(), t));
        List<LatLng> c = tile.getPoints();
        // Corner 0 to 1 spans 1000 m and corner 1 to 2 spans 1500 m, each within 1 %.
        assertEquals(1000, haversine(c.get(0), c.get(1)), 10);
        assertEquals(1500, haversine(c.get(1), c.get(2)), 15);
        // "map name = northing km / easting km" of the 1000 m by 1500 m tile holding east and north
        double[] shown = numbers(text());
        assertTrue(text().startsWith(activity.getString(R.string.map_name)));
        // For example, north 3321456 m gives 3321 and east 640100 m gives floor(426.7) * 1.5 =
        // 639. The northing is in whole km and the easting in 1.5 km steps.
        assertEquals(Math.floor(shown[3] / 1000), shown[0], 1e-9);
        assertEquals(Math.floor(shown[2] / 1500) * 1.5, shown[1], 1e-9);

        select(6);
        drag(-40, -30);
        // The outer sheet is 0.04 by 0.05 degrees and the inner square 0.01 by 0.0125 degrees, so
        // one sheet holds 4 by 4 squares.
        checkOutline(activity.gridOverlay1.getPoints(), target(), 0.04, 0.05);
        checkOutline(activity.gridOverlay2.getPoints(), target(), 0.01, 0.0125);
        // sheet 1 north-east of 30, 31; square 10 (second row from the south, second column)
        assertTrue(text(), text().contains(activity.getString(R.string.map_name_old_1) + " = 1 - 1 - 10\n"));

        select(0);
        drag(40, 30);
        // Back in mode 0 the text holds only latitude and longitude, so no grid name lingers.
        assertEquals(2, numbers(text()).length);
        assertTrue(text().startsWith(activity.getString(R.string.lat1)));
    }

    @Test
    public void copyTakesPositionOrFinishedShapeRows() {
        start();
        press(R.id.button32);
        // With no shape drawn, the clip is the target's latitude and longitude in Double.toString
        // form joined by a comma.
        assertEquals(target().latitude + "," + target().longitude, clip());

        List<LatLng> line = path();
        // Finishing the line makes copy take its rows; the polygon after it is closed the same way
        // before copying.
        tap(50, 100);
        press(R.id.button32);
        checkRows(clip(), line.subList(0, 2));

        List<LatLng> polygon = triangle();
        tap(30, 70);
        press(R.id.button32);
        checkRows(clip(), polygon);
    }

    @Test
    public void mapTypeButtonCyclesTypeAndLabel() {
        start();
        Button b = activity.findViewById(R.id.button13);
        int[] labels = {R.string.Sat, R.string.ter, R.string.hyb, R.string.none, R.string.map};
        for (int i = 0; i < labels.length; i++) {
            b.performClick();
            // GoogleMap types are NONE 0, NORMAL 1, SATELLITE 2, TERRAIN 3 and HYBRID 4. Starting
            // from NORMAL, the clicks step through 2, 3, 4, 0, 1, and the label names the type
            // just set.
            assertEquals((i + 2) % 5, map.getMapType());
            assertEquals(activity.getString(labels[i]), b.getText().toString());
        }
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void computeBoundsGivesExtremesAndMeans() {
        double[] v = MapsActivity.computeBounds(Arrays.asList(
                new LatLng(5, -3), new LatLng(-10, 20), new LatLng(2, 1)));
        // The order is max lat, min lat, max long, min long, mean lat, mean long. Latitudes 5, -10
        // and 2 give 5, -10 and mean -1; longitudes -3, 20 and 1 give 20, -3 and mean 6.
        assertEquals(Arrays.toString(new double[]{5, -10, 20, -3, -1, 6}), Arrays.toString(v));
        // An empty list has no extremes, so the call throws instead of returning a value.
        assertThrows(NoSuchElementException.class, () -> MapsActivity.computeBounds(Collections.emptyList()));
    }

    @Test
    public void computeRatiosGivesGapsAndShareOfVisibleMap() {
        start();
        LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
        double south = b.southwest.latitude;
        double west = b.southwest.longitude;
        double h = b.northeast.latitude - south;
        double w = b.northeast.longitude - west;
        double[] r = activity.computeRatios(Arrays.asList(
                new LatLng(south + 0.2 * h, west + 0.75 * w), new LatLng(south + 0.6 * h, west + 0.25 * w)));
        // The points span half the width and 0.4 of the height. Of the gaps, west and east are
        // both 0.25, and the north gap is 1 - 0.6 = 0.4 while the south gap would be 0.2, so the
        // result is 0.25, 0.4, 0.5, 0.4.
        double[] expected = {0.25, 0.4, 0.5, 0.4};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], r[i], 2e-3);
        }
    }

    // ---------------------------------------------------------------- driving the screen

    private void start() {
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapView = fragment.getView();
        // map is assigned by this callback, which the idle below lets run; map must not be read
        // before that.
        fragment.getMapAsync(m -> map = m);
        ShadowLooper.idleMainLooper();
    }

    // The screen opens at the last position it saved.
    private void start(double lat, double lng) {
        // commit writes synchronously, so the saved lat and long are in place when start builds
        // the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .edit().putString("lat", String.valueOf(lat)).putString("long", String.valueOf(lng)).commit();
        start();
    }

    private void select(int mode) {
        ((Spinner) activity.findViewById(R.id.spinner3)).setSelection(mode);
        ShadowLooper.idleMainLooper();
    }

    // A finger drag from the centre by (dx, dy): the map follows the finger.
    private void drag(float dx, float dy) {
        // The drag goes DOWN at the centre, then MOVE and UP at the offset. The content follows
        // the finger, so after drag(100, 0) an earlier target sits 100 px right of centre.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, dx, dy);
        touch(MotionEvent.ACTION_UP, dx, dy);
        ShadowLooper.idleMainLooper();
    }

    // A tap (dx, dy) px from the centre of the map, where the camera target is.
    private void tap(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, dx, dy);
        touch(MotionEvent.ACTION_UP, dx, dy);
        ShadowLooper.idleMainLooper();
    }

    // A map tap near the top left corner, away from every shape drawn.
    private void tapAway() {
        // Far up and left of centre, while the shapes built by triangle and path lie within 100 px
        // right of and below it.
        tap(-160, -150);
    }

    private void touch(int action, float dx, float dy) {
        // Coordinates are in the map view's own space, offset from its centre where the camera
        // target sits; recycle returns the event to the pool once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action,
                mapView.getWidth() / 2f + dx, mapView.getHeight() / 2f + dy, 0);
        mapView.dispatchTouchEvent(event);
        event.recycle();
    }

    private Intent press(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null if the press started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent shareChoice(int which) {
        activity.findViewById(R.id.button12).performClick();
        // idleFor advances the looper clock by 3 s and runs tasks posted with delays; a plain idle
        // would leave delayed tasks queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // There are exactly two choices: 0 sends the coordinates and 1 opens the preview.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(which);
        return shadowOf(activity).getNextStartedActivity();
    }

    // Mode 2, taps at three camera positions; the last drag leaves P1, P2, P3 at (100, 100),
    // (0, 100) and (0, 0) px from the centre.
    private List<LatLng> triangle() {
        select(2);
        List<LatLng> points = tapsAfterDrags();
        // This third tap places P3; path leaves it out, so the camera target stays the live end.
        tapAway();
        return points;
    }

    // Mode 3, taps at A and B, placed as P1 and P2 above; the live end C is at the centre.
    private List<LatLng> path() {
        select(3);
        return tapsAfterDrags();
    }

    private List<LatLng> tapsAfterDrags() {
        // Read the target, tap to place it, then drag to move on. After drag(100, 0), P1 is at
        // (100, 0) px; drag(0, 100) then moves P1 to (100, 100) and P2 to (0, 100), and the new
        // target P3 is at (0, 0).
        List<LatLng> points = new ArrayList<>();
        points.add(target());
        tapAway();
        drag(100, 0);
        points.add(target());
        tapAway();
        drag(0, 100);
        points.add(target());
        return points;
    }

    private LatLng target() {
        return map.getCameraPosition().target;
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.latlongLocation)).getText().toString();
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    // ---------------------------------------------------------------- independent checks

    private static double[] numbers(String text) {
        // Matches signed numbers with optional thousands commas and decimals, then drops the
        // commas: 'area = 1,023,245.5' reads 1023245.5.
        Matcher m = Pattern.compile("-?[\\d,]*\\.?\\d+").matcher(text);
        List<Double> found = new ArrayList<>();
        while (m.find()) {
            found.add(Double.parseDouble(m.group().replace(",", "")));
        }
        double[] values = new double[found.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = found.get(i);
        }
        return values;
    }

    // "area = A m2\n(F _ feddan)(Q _ qirat)(S _ sahm)": A near the expected area, F, Q, S its breakdown.
    private void checkArea(String text, double expected) {
        // For example, 10000 m2 / 4200.83 = 2.3805 gives 2 feddan and floor(0.3805 * 24) = 9
        // qirat; the area itself must be within 0.5 %.
        double[] v = numbers(text);
        assertEquals(text, expected, v[0], expected * 0.005);
        double feddans = v[0] / 4200.83;
        assertEquals(Math.floor(feddans), v[1], 0);
        assertEquals(Math.floor((feddans - v[1]) * 24), v[2], 0);
        assertTrue(text, text.contains(activity.getString(R.string.fedan)));
    }

    // Rows "\n1,lat,long\n2,..." after any heading: one a point, in order.
    private static void checkRows(String rows, List<LatLng> points) {
        // Starts after the newline before '1,', so any heading is skipped. Each row must be
        // index,lat,long with a 1-based index, and coordinates must match within 1e-7.
        String[] lines = rows.substring(rows.indexOf("\n1,") + 1).split("\n");
        assertEquals(rows, points.size(), lines.length);
        for (int i = 0; i < lines.length; i++) {
            String[] cells = lines[i].split(",");
            assertEquals(String.valueOf(i + 1), cells[0]);
            assertEquals(points.get(i).latitude, Double.parseDouble(cells[1]), 1e-7);
            assertEquals(points.get(i).longitude, Double.parseDouble(cells[2]), 1e-7);
        }
    }

    private static String raw(List<LatLng> points) {
        StringBuilder s = new StringBuilder();
        for (LatLng p : points) {
            // Every point ends with ':', including the last, in Double.toString form; the screen's
            // 'new' extra must match it exactly.
            s.append(p.latitude).append(",").append(p.longitude).append(":");
        }
        return s.toString();
    }

    private static double haversine(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        // Great-circle distance 2R asin(sqrt(h)), well within the 0.5 % tolerances used at these
        // distances.
        return 2 * EARTH * Math.asin(Math.sqrt(h));
    }

    // Initial great-circle bearing in (0, 360].
    private static double bearing(LatLng a, LatLng b) {
        double f1 = Math.toRadians(a.latitude);
        double f2 = Math.toRadians(b.latitude);
        double dl = Math.toRadians(b.longitude - a.longitude);
        double deg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
                Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
        // Due north gives atan2 = 0, reported as 360; -90 becomes 270.
        return deg <= 0 ? deg + 360 : deg;
    }

    // Shoelace area on a local flat projection about the first point.
    private static double triangleArea(List<LatLng> p) {
        LatLng o = p.get(0);
        // Uses a local flat frame in metres, x = dLng * R cos(lat0) and y = dLat * R, then the
        // shoelace sum. abs makes vertex order irrelevant, and any polygon works despite the name.
        double k = EARTH * Math.cos(Math.toRadians(o.latitude));
        double sum = 0;
        for (int i = 0; i < p.size(); i++) {
            LatLng a = p.get(i);
            LatLng b = p.get((i + 1) % p.size());
            sum += Math.toRadians(a.longitude - o.longitude) * k * Math.toRadians(b.latitude - o.latitude) * EARTH
                    - Math.toRadians(b.longitude - o.longitude) * k * Math.toRadians(a.latitude - o.latitude) * EARTH;
        }
        return Math.abs(sum) / 2;
    }

    // An outline of dLat by dLng degrees (corners 1 and 3 opposite) around the live position.
    private static void checkOutline(List<LatLng> c, LatLng live, double dLat, double dLng) {
        assertTrue(holds(c, live));
        // Corners 0 and 2 are opposite, so their differences give the full height and width of the
        // outline.
        assertEquals(dLat, c.get(2).latitude - c.get(0).latitude, 1e-4);
        assertEquals(dLng, c.get(2).longitude - c.get(0).longitude, 1e-4);
    }

    private static boolean holds(List<LatLng> ring, LatLng p) {
        boolean inside = false;
        // Even-odd ray test: each edge that straddles p's latitude is crossed when p lies west of
        // the edge at that latitude. The straddle test guarantees a.latitude != b.latitude before
        // the division.
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            LatLng a = ring.get(i);
            LatLng b = ring.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude) && p.longitude
                    < a.longitude + (p.latitude - a.latitude) * (b.longitude - a.longitude) / (b.latitude - a.latitude)) {
                inside = !inside;
            }
        }
        return inside;
    }
}
