/*
 * Drives MapsActivity under Robolectric and checks what ends up on the map. Each intent carries a
 * shape code in cc500, two text values in lat500/long500, and optional point text in
 * cc5010/cc5020. The helpers at the bottom build those intents, start the activity and drain the
 * main looper, and fetch the GoogleMap synchronously. They also read the map's private shapes list
 * by reflection and send synthetic touches to the map view. Shape-adopting codes act after a
 * one-second delay, so tests call settle before reading the spinner or
 * polygonPoints/polylinePoints. Lengths and bearings go through Location.distanceBetween, so metre
 * tolerances can be tight.
 */
package telmezo.triangle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Shapes sent by other screens and KML files on the map screen, then their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapShapesTest {

    // A 1.1 km square near Giza, as ETM_GPS_2 sends a file's points: "lat,long:lat,long".
    static final String SQUARE = "30.1,31.1:30.1,31.11:30.11,31.11:30.11,31.1";

    /**
     * A numeric code with one coordinate pair yields a single marker titled "1". Filtering by that
     * title keeps the count independent of any other marker on the map. The marker must sit
     * exactly on the sent point (1e-9), while the camera target gets 1e-6 because it passes
     * through the map's camera.
     */
    @Test
    public void singlePointPutsOneMarker() throws Exception {
        MapsActivity activity = start(mapIntent("100", "30.05", "31.25"));
        List<Marker> placed = new ArrayList<>();
        for (Marker marker : of(activity, Marker.class)) {
            if ("1".equals(marker.getTitle())) placed.add(marker);
        }
        assertEquals(1, placed.size());
        near(new LatLng(30.05, 31.25), placed.get(0).getPosition(), 1e-9);
        near(new LatLng(30.05, 31.25), map(activity).getCameraPosition().target, 1e-6);
    }

    @Test
    public void sheetScalesDrawTheirSquare() throws Exception {
        // Scale and origin (lat500, long500) as ETM_GPS_4 sends them; the sheet's height, width in degrees.
        String[][] sheets = {{"2000000", "22", "25"}, {"1000000", "28", "24"}, {"500000", "30", "24"},
                {"250000", "31", "24"}, {"100000", "31", "29.6666666666667"}};
        // Heights and widths in degrees, row for row with sheets. For example, the 1000000 sheet
        // at 28, 24 should span 28 to 32 north and 24 to 30 east.
        double[][] sizes = {{10, 12}, {4, 6}, {2, 3}, {1, 1.5}, {0.5, 2 / 3.0}};
        for (int i = 0; i < sheets.length; i++) {
            double lat = Double.parseDouble(sheets[i][1]);
            double lng = Double.parseDouble(sheets[i][2]);
            double height = sizes[i][0];
            double width = sizes[i][1];
            MapsActivity activity = start(mapIntent(sheets[i][0], sheets[i][1], sheets[i][2]));
            List<Polygon> polygons = of(activity, Polygon.class);
            assertEquals(1, polygons.size());
            // Corners are expected as south-west, north-west, north-east, south-east, so index
            // order matters as much as position.
            List<LatLng> corners = polygons.get(0).getPoints();
            // Corners pass through the datum shift, a few hundred metres at most.
            near(new LatLng(lat, lng), corners.get(0), 0.01);
            near(new LatLng(lat + height, lng), corners.get(1), 0.01);
            near(new LatLng(lat + height, lng + width), corners.get(2), 0.01);
            near(new LatLng(lat, lng + width), corners.get(3), 0.01);
            // The visible region must strictly contain the whole sheet, so the camera fit has to
            // leave a margin on every side.
            LatLngBounds seen = map(activity).getProjection().getVisibleRegion().latLngBounds;
            assertTrue(sheets[i][0] + " fits", seen.southwest.latitude < lat && seen.northeast.latitude > lat + height
                    && seen.southwest.longitude < lng && seen.northeast.longitude > lng + width);
        }
    }

    /**
     * For the 100 codes the outline is drawn but never adopted: the spinner stays at 0 and both
     * point lists stay empty. POINT200 only places markers.
     */
    @Test
    public void shapesOfOneHundredAndPointsOnlyDraw() throws Exception {
        // ETM_GPS_4 sends a village outline as POLYGON100, or, when long, as POLYLINE100 split in
        // cc5010 and cc5020, each part starting with ":".
        MapsActivity polygon = start(mapIntent("POLYGON100", "0", "0").putExtra("cc5010", SQUARE));
        // Both parts begin with ":", so joining them leaves empty entries that the parse must skip
        // to get back exactly SQUARE's four points.
        Intent longOutline = mapIntent("POLYLINE100", "0", "0").putExtra("cc5010", ":30.1,31.1:30.1,31.11")
                .putExtra("cc5020", ":30.11,31.11:30.11,31.1");
        MapsActivity polyline = start(longOutline);
        MapsActivity points = start(mapIntent("POINT200", "0", "0").putExtra("cc5010", SQUARE));
        for (MapsActivity activity : Arrays.asList(polygon, polyline, points)) {
            settle();
            assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner3)).getSelectedItemPosition());
            assertTrue(activity.polygonPoints.isEmpty() && activity.polylinePoints.isEmpty());
            // 30.105, 31.105 is the middle of SQUARE's bounds (30.1 to 30.11, 31.1 to 31.11), so
            // the camera centres on the shape's box.
            near(new LatLng(30.105, 31.105), map(activity).getCameraPosition().target, 1e-4);
        }
        assertEquals(points(SQUARE), of(polygon, Polygon.class).get(0).getPoints());
        assertEquals(points(SQUARE), of(polyline, Polyline.class).get(0).getPoints());
        // The TreeSet sorts the keys so the check does not depend on map order. P3 must be the
        // third point, 30.11, 31.11.
        assertEquals(Arrays.asList("P1", "P2", "P3", "P4"), new ArrayList<>(new TreeSet<>(points.markerMap.keySet())));
        assertEquals(points(SQUARE).get(2), points.markerMap.get("P3").getPosition());
    }

    /**
     * The 200 codes adopt the shape: POLYGON200 selects spinner item 2 and POLYLINE200 selects
     * item 3. After that, copying and sharing act on the received points.
     */
    @Test
    public void shapesOfTwoHundredAreSharedAndCopied() throws Exception {
        MapsActivity polygon = start(mapIntent("POLYGON200", "0", "0").putExtra("cc5010", SQUARE));
        settle();
        assertEquals(2, ((Spinner) polygon.findViewById(R.id.spinner3)).getSelectedItemPosition());
        assertEquals(points(SQUARE), of(polygon, Polygon.class).get(0).getPoints());
        polygon.findViewById(R.id.button32).performClick();
        // button32 copies the points as text. The clip must hold a line that starts with point
        // number 4 and a latitude beginning 30.1.
        assertTrue(clip().contains("\n4,30.1"));
        Intent preview = sitePreview(polygon);
        assertEquals(MainActivity_7.class.getName(), preview.getComponent().getClassName());
        assertEquals(points(SQUARE), preview.getParcelableArrayListExtra("list"));
        // startsWith lets anything, such as a unit, follow the area figure. The figure uses the
        // same "###,###.000" format as SphericalUtil's area of SQUARE.
        assertTrue(preview.getStringExtra("area").startsWith(new DecimalFormat("###,###.000")
                .format(SphericalUtil.computeArea(points(SQUARE)))));
        // Sharing also writes FEDAN/SET/100.png under the public Downloads folder, which
        // ReportTest later relies on.
        assertTrue(new File(downloads(), "FEDAN/SET/100.png").isFile());

        MapsActivity polyline = start(mapIntent("POLYLINE200", "0", "0").putExtra("cc5010", SQUARE));
        settle();
        assertEquals(3, ((Spinner) polyline.findViewById(R.id.spinner3)).getSelectedItemPosition());
        polyline.findViewById(R.id.button32).performClick();
        assertTrue(clip().contains("\n4,30.1"));
        // In polyline mode, button12 starts ETM_GPS_3 instead of the dialog. It passes select 3,
        // matching the spinner, and the points as colon-separated text in "new".
        polyline.findViewById(R.id.button12).performClick();
        Intent export = shadowOf(polyline).getNextStartedActivity();
        assertEquals(ETM_GPS_3.class.getName(), export.getComponent().getClassName());
        assertEquals(3, export.getIntExtra("select", -1));
        assertEquals(points(SQUARE), points(export.getStringExtra("new")));
    }

    @Test
    public void rectangleFollowsTheCameraAfterATap() throws Exception {
        // RECTANGLE's sides arrive with the RECT code, which selects spinner item 2.
        MapsActivity activity = start(rectIntent("RECT", RECTANGLE));
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner3)).getSelectedItemPosition());
        // The first tap fixes the plot's first corner at the camera target. The drags that follow
        // swing the rectangle toward wherever the camera moves.
        touch(activity, 0, 0);
        LatLng start = map(activity).getCameraPosition().target;
        touch(activity, -60, -100);
        List<LatLng> first = activity.polygonOverlay.getPoints();
        assertEquals(start, first.get(0));
        // The first side is x0 (BC = 40 m) long, and its bearing matches the bearing from the
        // first corner to the new camera target to within 2 degrees.
        assertEquals(40, measure(first.get(0), first.get(1))[0], 0.01);
        assertEquals(measure(start, map(activity).getCameraPosition().target)[1], measure(first.get(0), first.get(1))[1], 2);
        touch(activity, 150, 0);
        List<LatLng> turned = activity.polygonOverlay.getPoints();
        assertEquals(start, turned.get(0));
        // The second drag keeps the first corner but turns the second one.
        assertNotEquals(first.get(1), turned.get(1));
        // A second tap ends the following: a later drag leaves the corners unchanged. Each redraw
        // replaces the polygon, so only one is ever on the map.
        touch(activity, 0, 0);
        touch(activity, 0, 120);
        assertEquals(turned, activity.polygonOverlay.getPoints());
        assertEquals(1, of(activity, Polygon.class).size());
    }

    @Test
    public void kmlFileIsDrawnAndItsPolygonGivesItsArea() throws Exception {
        // Spinner item 2 is selected before loading, so the test can check that the KML polygon is
        // adopted as the map's polygon after a tap.
        MapsActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
        ((Spinner) activity.findViewById(R.id.spinner3)).setSelection(2);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.button24).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        File kml = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.kml");
        Files.write(kml.toPath(), KML.getBytes(StandardCharsets.UTF_8));
        // The picker result is fed back with a file URI in the app's cache, so the activity reads
        // the KML through its content resolver path.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(kml)));
        ShadowLooper.idleMainLooper();

        List<Polygon> polygons = of(activity, Polygon.class);
        List<Polyline> lines = of(activity, Polyline.class);
        // Both folders' shapes are drawn, including the MultiGeometry's parts: plot and group's
        // polygon, road and group's line.
        assertEquals(2, polygons.size());
        assertEquals(2, lines.size());
        assertEquals(3, of(activity, Marker.class).size());
        // Markers are keyed in markerMap by placemark name, so a MultiGeometry's point is found
        // under "group".
        assertTrue(activity.markerMap.containsKey("well") && activity.markerMap.containsKey("group"));
        LatLngBounds seen = map(activity).getProjection().getVisibleRegion().latLngBounds;
        // The view must cover every coordinate in the file (30.09 to 30.13, 31.09 to 31.13) yet
        // stay under 0.1 degree wide, so the camera is fitted to the content.
        assertTrue(seen.southwest.latitude < 30.09 && seen.northeast.latitude > 30.13
                && seen.southwest.longitude < 31.09 && seen.northeast.longitude > 31.13
                && seen.northeast.longitude - seen.southwest.longitude < 0.1);

        // A tap after loading selects the plot. The area shown in latlongLocation and
        // polygonPoints must both come from that polygon.
        touch(activity, 0, 0);
        // The library keeps a folder's placemarks unordered: the plot is the polygon of five points.
        List<LatLng> plot = polygons.get(polygons.get(0).getPoints().size() == 5 ? 0 : 1).getPoints();
        String text = ((TextView) activity.findViewById(R.id.latlongLocation)).getText().toString();
        assertTrue(text, text.contains(new DecimalFormat("###,###.000").format(SphericalUtil.computeArea(plot))));
        assertEquals(plot, activity.polygonPoints);

        // A placemark outside any folder is not drawn, and the camera stays.
        int markers = of(activity, Marker.class).size();
        // The current view is kept to prove that the next load does not move the camera.
        seen = map(activity).getProjection().getVisibleRegion().latLngBounds;
        activity.findViewById(R.id.button24).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        Files.write(kml.toPath(), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark><Point>"
                + "<coordinates>31.2,30.2,0</coordinates></Point></Placemark></kml>").getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(kml)));
        ShadowLooper.idleMainLooper();
        assertEquals(markers, of(activity, Marker.class).size());
        assertEquals(seen.northeast, map(activity).getProjection().getVisibleRegion().latLngBounds.northeast);
    }

    /**
     * Lengths are checked on the ellipsoid against plane side lengths. The plot is only tens of
     * metres across, so 2 cm tolerance holds.
     */
    @Test
    public void drawRectangleBuildsThePlotFromItsSides() throws Exception {
        // A plot ABCD in metres east, north; x as MainActivity_6 fills it for both pictures.
        double[][] p = {{0, 0}, {28, 6}, {34, 45}, {-4, 38}};
        double ab = side(p[0], p[1]), bc = side(p[1], p[2]), cd = side(p[2], p[3]), da = side(p[3], p[0]);
        double ac = side(p[0], p[2]), bd = side(p[1], p[3]);
        // For example, ab = hypot(28, 6) ≈ 28.64 m, and the diagonals ac = hypot(34, 45) ≈ 56.40 m
        // and bd = hypot(32, 32) ≈ 45.25 m.
        double[] x = {bc, ab, da, cd, 0, ac, bd, 0, 0, 0};
        // RECT walks D, A, B, C; RECT22 walks A, D, C, B: sides 1-2, 2-3, 3-4, 4-1, then 1-3, 2-4.
        double[][] expected = {{da, ab, bc, cd, bd, ac}, {da, cd, bc, ab, ac, bd}};
        String[] shapes = {"RECT", "RECT22"};
        for (int i = 0; i < 2; i++) {
            MapsActivity activity = start(rectIntent(shapes[i], x));
            // drawRectangle is called directly with the first corner at 30, 31. rectPoints must
            // start exactly there.
            activity.drawRectangle(30, 31, 30.001, 31.0005);
            List<LatLng> c = activity.rectPoints;
            assertEquals(new LatLng(30, 31), c.get(0));
            double[] got = {measure(c.get(0), c.get(1))[0], measure(c.get(1), c.get(2))[0], measure(c.get(2), c.get(3))[0],
                    measure(c.get(3), c.get(0))[0], measure(c.get(0), c.get(2))[0], measure(c.get(1), c.get(3))[0]};
            // Each walk closes the ring with the diagonals last. For example, RECT's 1-3 pair is D
            // to B, so it must measure bd.
            assertArrayEquals(shapes[i], expected[i], got, 0.02);
            // The shared side AC is the line drawn across the plot.
            List<LatLng> line = activity.rectLine.getPoints();
            assertEquals(ac, measure(line.get(0), line.get(1))[0], 0.02);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleCropKeepsTheCircleAndScalesTheLongerSideTo1000() throws Exception {
        MapsActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
        // Width, height, radius; the output's size; the alpha of its corner (inside the circle in the last).
        int[][] cases = {{1080, 1920, 400, 1000, 1000, 0}, {600, 300, 200, 1000, 750, 0}, {300, 600, 400, 500, 1000, 255}};
        for (int[] c : cases) {
            Bitmap input = Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888);
            input.eraseColor(0xff336699);
            Bitmap output = activity.circleCrop(input, c[2]);
            assertEquals(c[3], output.getWidth());
            assertEquals(c[4], output.getHeight());
            // Shifting right by 24 without sign extension leaves the alpha byte: 0 outside the
            // circle, 255 inside.
            assertEquals(c[5], output.getPixel(0, 0) >>> 24);
            assertEquals(0xff336699, output.getPixel(c[3] / 2, c[4] / 2));
        }
    }

    /**
     * A later loadShape replaces the first shape instead of adding to it. Empty entries from
     * doubled, leading or trailing colons are dropped.
     */
    @Test
    public void loadShapeSkipsEmptyEntriesAndReplacesTheLastShape() throws Exception {
        MapsActivity activity = start(mapIntent("POLYGON100", "0", "0").putExtra("cc5010", SQUARE));
        activity.loadShape("::30.2,31.2::30.2,31.21:30.21,31.21:", "POLYGON200");
        settle();
        List<LatLng> three = points("30.2,31.2:30.2,31.21:30.21,31.21");
        assertEquals(1, of(activity, Polygon.class).size());
        assertEquals(three, activity.polygonOverlay.getPoints());
        assertEquals(three, activity.polygonPoints);
        activity.loadShape("30.3,31.3:30.31,31.31", "POLYLINE200");
        settle();
        // Loading a polyline removes the polygon entirely, not just its points.
        assertEquals(0, of(activity, Polygon.class).size());
        assertEquals(points("30.3,31.3:30.31,31.31"), activity.polylinePoints);
    }

    // Sides of a plot ABCD as MainActivity_6 fills x: x0 = BC, x1 = AB, x2 = AD, x3 = DC, x5 = AC
    // (shared side), x6 = BD (chord).
    static final double[] RECTANGLE = {40, 30, 40, 30, 0, 50, 50, 0, 0, 0};

    /**
     * x0 and x1 also travel as text in lat500/long500, and the whole array goes as RECT2.
     */
    static Intent rectIntent(String shape, double[] x) {
        return mapIntent(shape, String.valueOf(x[0]), String.valueOf(x[1])).putExtra("RECT2", x);
    }

    /**
     * KML writes coordinates as longitude, latitude, altitude, so each pair reads 31.x then 30.x.
     * The plot's ring repeats its first point and so has five entries, while group's polygon has
     * four.
     */
    static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>site</name>\n"
            + "<Folder><name>marks</name>\n"
            + "<Placemark><name>well</name><Point><coordinates>31.105,30.105,0</coordinates></Point></Placemark>\n"
            + "<Placemark><name>road</name><LineString><coordinates>31.09,30.09,0 31.12,30.095,0</coordinates>"
            + "</LineString></Placemark>\n</Folder>\n<Folder><name>plots</name>\n"
            + "<Placemark><name>plot</name><Polygon><outerBoundaryIs><LinearRing><coordinates>"
            + "31.1,30.1,0 31.12,30.1,0 31.12,30.12,0 31.1,30.12,0 31.1,30.1,0</coordinates></LinearRing>"
            + "</outerBoundaryIs></Polygon></Placemark>\n"
            + "<Placemark><name>group</name><MultiGeometry><Point><coordinates>31.13,30.13,0</coordinates></Point>"
            + "<Polygon><outerBoundaryIs><LinearRing><coordinates>31.125,30.125,0 31.13,30.125,0 31.13,30.13,0 "
            + "31.125,30.125,0</coordinates></LinearRing></outerBoundaryIs></Polygon>"
            + "<LineString><coordinates>31.125,30.12,0 31.13,30.12,0</coordinates></LineString>"
            + "</MultiGeometry></Placemark>\n</Folder></Document></kml>\n";

    /** Mode 2 share, then "site preview" in the dialog shown 3 s later: the intent for MainActivity_7. */
    static Intent sitePreview(MapsActivity activity) {
        activity.findViewById(R.id.button12).performClick();
        // Three seconds of virtual time lets the delayed dialog appear before it is read. Item 1
        // is the dialog's second entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(1);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    static File downloads() {
        // Pages and share images are written under this folder, in FEDAN.
        return android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
    }

    static String clip() {
        // Throws if nothing has been copied, which fails the test.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Parses colon-separated "lat,long" entries, so "::30.2,31.2:" yields one point. Only the
     * first two numbers of each entry are used.
     */
    static List<LatLng> points(String text) {
        List<LatLng> list = new ArrayList<>();
        for (String entry : text.split(":")) {
            if (entry.isEmpty()) continue;
            String[] parts = entry.split(",");
            list.add(new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
        }
        return list;
    }

    /** Metres and bearing on the ellipsoid, as the app measures. */
    static float[] measure(LatLng from, LatLng to) {
        float[] result = new float[2];
        android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        return result;
    }

    /**
     * Plane distance between two points given in metres east and north.
     */
    static double side(double[] a, double[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    /**
     * The tolerance is in degrees and applies to latitude and longitude separately.
     */
    static void near(LatLng expected, LatLng actual, double degrees) {
        assertEquals(expected.latitude, actual.latitude, degrees);
        assertEquals(expected.longitude, actual.longitude, degrees);
    }

    /** The shape waits 1 s before it fits the camera and becomes the map's shape. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Intent mapIntent(String shape, String lat, String lng) {
        // Every value travels as a string, even the numbers, as the activity reads them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);
        intent.putExtra("lat500", lat);
        intent.putExtra("long500", lng);
        intent.putExtra("cc500", shape);
        return intent;
    }

    static MapsActivity start(Intent intent) {
        // setup runs the activity through create, start and resume. Idling then runs posted work
        // such as the map callback.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static GoogleMap map(MapsActivity activity) {
        // A one-element array lets the callback store the map. The result is null if the callback
        // never runs.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    // The stand-in keeps what was drawn in a private list; the test reads it.
    static <T> List<T> of(MapsActivity activity, Class<T> type) throws Exception {
        // Fails with NoSuchFieldException if the map class has no shapes field.
        Field field = GoogleMap.class.getDeclaredField("shapes");
        field.setAccessible(true);
        List<T> found = new ArrayList<>();
        for (Object shape : (List<?>) field.get(map(activity))) {
            // Filtering by type lets one list serve for markers, polygons and polylines alike.
            if (type.isInstance(shape)) found.add(type.cast(shape));
        }
        return found;
    }

    /** A finger on the middle of the map moved by dx, dy px: a tap when both are 0, else a drag. */
    static void touch(MapsActivity activity, float dx, float dy) {
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The gesture starts at the centre of the map view.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        send(view, MotionEvent.ACTION_DOWN, x, y);
        if (dx != 0 || dy != 0) {
            // A drag moves through its midpoint first, so the view sees at least two moves.
            send(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
            send(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        }
        send(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        // Idling lets camera and overlay updates triggered by the gesture finish before the caller
        // reads them.
        ShadowLooper.idleMainLooper();
    }

    private static void send(View view, int action, float x, float y) {
        // Down time and event time are the same, which each event needs only to be accepted as a
        // single step.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling is safe here because dispatch has already returned.
        event.recycle();
    }
}
