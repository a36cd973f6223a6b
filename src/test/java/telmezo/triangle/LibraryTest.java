/*
 * Drives ETM_GPS_4 through its spinners and checks two things: the info text it shows and the
 * MapsActivity intent its map button sends. Before each test a small JSON database is written to a
 * temporary file and named through a system property. Its mohfza features give the governorates
 * and their '/'-separated districts, its QARIA features give each district's '@'-separated
 * villages, and the G2/M1 branch holds each village's data and outline. pick, items, info and
 * visible drive and read the screen. clickMap follows the map button to exactly one started
 * activity, and drawnOutline opens that activity to read the polygon it draws.
 */
package telmezo.triangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The sheet library and the village lookup of ETM_GPS_4, and the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Four lat,long pairs joined by colons form V1's outline. The map draws them in this order,
     * and the info text counts them as 4 points.
     */
    private static final String OUTLINE = "30.1745,31.1150:30.1760,31.1235:30.1702,31.1268:30.1655,31.1220";

    private ETM_GPS_4 screen;

    @Before
    public void start() throws Exception {
        // Static value the screen uses as square metres per feddan, set before the activity is
        // built. With it, V1 gives 1023245 / 4200 = 243.6, shown as 243 whole feddan, and V2 gives
        // 865400 / 4200 = 206.05, shown as 206.
        MainActivity.replyValue = "4200";
        StringBuilder big = new StringBuilder();
        // Builds 7200 colon-joined points for V3. 1000 + i runs from 1000 to 8199, so every
        // latitude has four decimals, and the first, 30.1000, is what the polyline check later
        // finds at the start.
        for (int i = 0; i < 7200; i++) {
            big.append(i == 0 ? "" : ":").append("30.").append(1000 + i).append(",31.1");
        }
        // Each village's data is an area followed by four figures separated by '@'. V2's zeros
        // take the zero-census branch, and V2 alone has no data2 outline. G1's district in mohfza
        // is M0 while its QARIA feature says M1; villageBranches shows which one the list uses.
        String json = "{\"1\":{"
                + "\"mohfza\":{\"features\":[{\"attributes\":{\"mohfza\":\"G1\",\"mrkz\":\"M0\"}},"
                + "{\"attributes\":{\"mohfza\":\"G2\",\"mrkz\":\"M1/M2\"}}]},"
                + "\"QARIA\":{\"features\":[{\"attributes\":{\"mohfza\":\"G1\",\"mrkz\":\"M1\",\"QARIA\":\"X\"}},"
                + "{\"attributes\":{\"mohfza\":\"G2\",\"mrkz\":\"M1\",\"QARIA\":\"V1@V2@V3\"}}]},"
                + "\"G2\":{\"M1\":{"
                + "\"V1\":{\"data\":\"1023245@5640@12210@25030@12820\",\"data2\":\"" + OUTLINE + "\"},"
                + "\"V2\":{\"data\":\"865400@0@0@0@0\"},"
                + "\"V3\":{\"data\":\"4200@1@2@3@4\",\"data2\":\"" + big + "\"}}}}}";
        File file = temp.newFile("db.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Set before the activity is built so the screen loads this file; every expected list
        // below matches its contents.
        System.setProperty("firebase.database", file.getAbsolutePath());
        screen = Robolectric.buildActivity(ETM_GPS_4.class).setup().get();
        // Lets work posted during setup run before any test starts picking.
        ShadowLooper.idleMainLooper();
    }

    // Sheet library: scale 1:500000 new, sheet 3 -> map with the 3 x 2 degree square at 30 N, 33 E.
    @Test
    public void sheetLibraryOpensMapWithSheetSquare() {
        // Index 2 of the scale list is the new 1:500000 series with 21 sheets; index 3 is the old
        // one, which has no map button.
        pick(R.id.spinner6, 2);
        assertTrue(info().contains("1:500000 جديد"));
        assertEquals(21, spinner(R.id.spinner7).getAdapter().getCount());
        pick(R.id.spinner7, 3);
        Intent intent = clickMap();
        assertEquals("500000", intent.getStringExtra("cc500"));
        assertEquals("30", intent.getStringExtra("lat500"));
        assertEquals("33", intent.getStringExtra("long500"));

        List<LatLng> drawn = drawnOutline(intent);
        // Sheet 3 spans 30 to 32 N and 33 to 36 E, which is this scale's 2 by 3 degree size added
        // to the sent corner 30, 33.
        double[][] corners = {{30, 33}, {32, 33}, {32, 36}, {30, 36}};
        assertEquals(4, drawn.size());
        for (int i = 0; i < 4; i++) {
            // The map shifts each corner from WGS84 to the Egyptian datum: a few hundred metres.
            assertEquals(corners[i][0], drawn.get(i).latitude, 0.01);
            assertEquals(corners[i][1], drawn.get(i).longitude, 0.01);
        }
    }

    // Village lookup: governorate, district, village -> census, area, outline count; the map draws it.
    @Test
    public void villageLookupShowsCensusAndMapsOutline() {
        // Item 1 of the first spinner switches from the sheet library to the village lookup. From
        // then on each pick refills the next spinner with a header item first.
        pick(R.id.spinner, 1);
        assertEquals(List.of("المحافظه", "G1", "G2"), items(R.id.spinner6));
        // G2's mrkz value M1/M2 is split on '/' into two districts.
        pick(R.id.spinner6, 2);
        assertEquals(List.of("المركز/قسم", "M1", "M2"), items(R.id.spinner7));
        // M1's QARIA value V1@V2@V3 is split on '@' into three villages.
        pick(R.id.spinner7, 1);
        assertEquals(List.of("القريه/قسم/حي/شياخه", "V1", "V2", "V3"), items(R.id.spinner8));
        pick(R.id.spinner8, 1);
        String text = info();
        assertTrue(text, text.startsWith("V1\n"));
        assertTrue(text, text.contains("= \n25030\n") && text.contains("= \n12820\n")
                && text.contains("= \n12210\n") && text.contains("= \n5640\n"));
        // 1023245 m2 / 4200 m2 = 243.6 feddan.
        assertTrue(text, text.contains("(243 _ " + screen.getString(R.string.fedan) + ")"));
        // The last line counts OUTLINE's four points.
        assertTrue(text, text.endsWith("عدد نقاط المحيط\n4"));

        Intent intent = clickMap();
        // An outline this short is sent whole, as a polygon, in cc5010.
        assertEquals("POLYGON100", intent.getStringExtra("cc500"));
        assertEquals(OUTLINE, intent.getStringExtra("cc5010"));
        List<LatLng> drawn = drawnOutline(intent);
        assertEquals(4, drawn.size());
        assertEquals(new LatLng(30.1745, 31.1150), drawn.get(0));
        assertEquals(new LatLng(30.1655, 31.1220), drawn.get(3));
    }

    // Each scale's information, sheet list and map button; every sheet label names the corner and
    // size that its switch case sends.
    @Test
    public void eachScaleShowsItsInfoAndEverySheetMatchesItsLabel() {
        assertEquals(2, spinner(R.id.spinner).getAdapter().getCount());
        String[] scales = {"2000000", "1000000", "500000", "500000 قديم", "250000", "100000"};
        // arrays and sizes are indexed by scale. Slot 0 and the null sizes belong to scales whose
        // sheets are not checked: 1:2000000 has one fixed sheet, and the old 1:500000 has no map
        // button.
        int[] arrays = {0, R.array.scale2, R.array.scale3, R.array.scale4, R.array.scale5, R.array.scale6};
        int[] sheets = {0, 7, 21, 5, 80, 43};
        double[][] sizes = {null, {4, 6}, {2, 3}, null, {1, 1.5}, {0.5, 2 / 3.0}};
        assertEquals(6, spinner(R.id.spinner6).getAdapter().getCount());
        for (int scale = 0; scale < 6; scale++) {
            pick(R.id.spinner6, scale);
            assertTrue(info().contains("1:" + scales[scale]));
            // The map button hides only for the old 1:500000 series, and the sheet spinner hides
            // only for 1:2000000.
            assertEquals(scale != 3, visible(R.id.button5));
            assertEquals(scale != 0, visible(R.id.spinner7));
            if (scale == 0) {
                Intent intent = clickMap();
                assertEquals("2000000", intent.getStringExtra("cc500"));
                // The whole-country sheet: 22 ---> 32 N, 25 ---> 37 E as its information says.
                assertEquals("22", intent.getStringExtra("lat500"));
                assertEquals("25", intent.getStringExtra("long500"));
                continue;
            }
            String[] labels = screen.getResources().getStringArray(arrays[scale]);
            assertEquals(sheets[scale], labels.length);
            assertEquals(List.of(labels), items(R.id.spinner7));
            if (scale == 3) continue;
            for (int sheet = 0; sheet < labels.length; sheet++) {
                pick(R.id.spinner7, sheet);
                Intent intent = clickMap();
                assertEquals(scales[scale], intent.getStringExtra("cc500"));
                // The label's own bounds are the reference. The sent corner must be its south-west
                // corner, and its extent must equal the scale's sheet size, for example 4 by 6
                // degrees at 1:1000000.
                double[] box = bounds(labels[sheet]);
                String where = labels[sheet];
                assertEquals(where, box[0], Double.parseDouble(intent.getStringExtra("lat500")), 1e-9);
                assertEquals(where, box[2], Double.parseDouble(intent.getStringExtra("long500")), 1e-9);
                assertEquals(where, sizes[scale][0], box[1] - box[0], 1e-9);
                assertEquals(where, sizes[scale][1], box[3] - box[2], 1e-9);
                // 1:100000 sheets lie on the 40' grid of longitudes 29°00', 29°40', 30°20', ...
                if (scale == 5) assertEquals(where, 0, Math.IEEEremainder(box[2] - 29, 2 / 3.0), 1e-9);
            }
        }
    }

    // Village branches: a census of "0", a header pick, a district without villages, an outline
    // too long for a polygon, and the way back to the sheet library.
    @Test
    public void villageBranches() {
        pick(R.id.spinner, 1);
        pick(R.id.spinner6, 2);
        pick(R.id.spinner7, 1);
        // V2 has data 865400@0@0@0@0 and no data2. That gives 206 feddan, the zero-census text, no
        // point-count line and no map button.
        pick(R.id.spinner8, 2);
        assertTrue(info().contains("لا تتوفر بيانات تعداد السكان"));
        assertTrue(info().contains("(206 _ "));
        assertFalse(info().contains("عدد نقاط المحيط"));
        assertFalse(visible(R.id.button5));

        // V3 carries 7200 points, too many for a polygon, so the info text says so and the map
        // receives a polyline instead.
        pick(R.id.spinner8, 3);
        assertTrue(info().endsWith("\n7200\nعدد النقاط كبير جدا غير قابل للتوقيع على الخريطه"));
        Intent intent = clickMap();
        assertEquals("POLYLINE100", intent.getStringExtra("cc500"));
        // cc5010 starts with a colon, as the substring check shows, so split yields one empty
        // piece more than there are points. 6899 + 301 = 7200, so the two extras share all of V3's
        // points.
        assertEquals(6899 + 1, intent.getStringExtra("cc5010").split(":").length);
        assertEquals(301 + 1, intent.getStringExtra("cc5020").split(":").length);
        assertEquals(":30.1000,31.1", intent.getStringExtra("cc5010").substring(0, 13));

        // M2 has no QARIA feature, so only the header remains.
        pick(R.id.spinner7, 2);
        assertEquals(List.of("القريه/قسم/حي/شياخه"), items(R.id.spinner8));
        // Picking the governorate header clears the district list back to its header.
        pick(R.id.spinner6, 0);
        assertEquals(List.of("المركز/قسم"), items(R.id.spinner7));
        // G1 lists M0 from its mohfza feature; the M1 in its QARIA feature is not listed.
        pick(R.id.spinner6, 1);
        assertEquals(List.of("المركز/قسم", "M0"), items(R.id.spinner7));

        // Back in the sheet library, the six scales return and 1:2000000 is selected with its map
        // button shown, while the village spinner hides.
        pick(R.id.spinner, 0);
        assertEquals(6, spinner(R.id.spinner6).getAdapter().getCount());
        assertTrue(info().contains("1:2000000"));
        assertTrue(visible(R.id.button5));
        assertFalse(visible(R.id.spinner8));
        assertEquals("2000000", clickMap().getStringExtra("cc500"));
    }

    private Spinner spinner(int id) {
        return screen.findViewById(id);
    }

    /**
     * Selection listeners run through the main looper. Idling runs them, and any spinner refills
     * they trigger, before the caller checks anything.
     */
    private void pick(int id, int position) {
        spinner(id).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private List<String> items(int id) {
        Adapter adapter = spinner(id).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    private String info() {
        return ((TextView) screen.findViewById(R.id.textView5)).getText().toString();
    }

    private boolean visible(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the map button, lets the ad show and close, and returns the screen started. */
    private Intent clickMap() {
        screen.findViewById(R.id.button5).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        // After the map screen the queue must be empty, so a click that opened more than one
        // screen fails here.
        assertNull(shadowOf(screen).getNextStartedActivity());
        return intent;
    }

    private static List<LatLng> drawnOutline(Intent intent) {
        // setup and idling let the map become ready and draw; polygonOverlay then holds the
        // outline in its drawn order.
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return map.polygonOverlay.getPoints();
    }

    /** South, north, west, east in degrees from a sheet label of arrays.xml. */
    private static double[] bounds(String label) {
        // Decimal labels of the form "(30-32 N, 33-36 E)" are read directly as south, north, west
        // and east.
        Matcher m = Pattern.compile("\\(([\\d.]+)-([\\d.]+) N, ([\\d.]+)-([\\d.]+) E\\)").matcher(label);
        if (m.find()) {
            return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)),
                    Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4))};
        }
        // Otherwise the label must use degrees and minutes; a label that matches neither form
        // fails here.
        m = Pattern.compile("(\\d+)°(\\d+)′-(\\d+)°(\\d+)′ N, (\\d+)°(\\d+)′-(\\d+)°(\\d+)′ E").matcher(label);
        assertTrue(label, m.find());
        double[] box = new double[4];
        for (int i = 0; i < 4; i++) {
            // Groups 2i+1 and 2i+2 are the degree and minute of edge i, so 29°40′ becomes 29 + 40
            // / 60 = 29.6667.
            box[i] = Integer.parseInt(m.group(2 * i + 1)) + Integer.parseInt(m.group(2 * i + 2)) / 60.0;
        }
        return box;
    }
}
