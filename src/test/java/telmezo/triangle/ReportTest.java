/*
 * Exercises the report screen, MainActivity_7, reached either as the map's site preview of a
 * settled POLYGON200 or from the hub. Tests fill its fields, return a fake camera result as a
 * Bitmap in "data", press save, and then check the PNGs written under Downloads/FEDAN/<number> by
 * their sizes, bytes and pixels. Native graphics are needed so the saved pages have real pixels.
 */
package telmezo.triangle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The site report, started from the map's site preview or from the hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ReportTest {

    @Test
    public void reportKeepsNamesTakesAPhotoAndSavesItsPage() throws Exception {
        Intent preview = preview(MapShapesTest.SQUARE);
        MainActivity_7 report = start(preview);
        type(report, R.id.editTextTextMultiLine8, "Eng. Sami");
        type(report, R.id.editTextTextMultiLine9, "Plot survey");
        report.findViewById(R.id.button).performClick();
        EditText number = report.findViewById(R.id.editTextNumber);
        // With no number entered, saving is refused and the hint turns red. The only folder under
        // FEDAN is SET, left by the map's share, so nothing was written.
        assertEquals(Color.RED, number.getCurrentHintTextColor());
        assertArrayEquals(new String[] {"SET"}, new File(MapShapesTest.downloads(), "FEDAN").list());

        report.findViewById(R.id.button29).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's thumbnail comes back as a 160 by 120 bitmap under "data". It should be
        // saved scaled to 1000 by 750.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        shadowOf(report).receiveResult(camera.intent, Activity.RESULT_OK, data);
        type(report, R.id.editTextNumber, "77");
        report.findViewById(R.id.button).performClick();

        File folder = new File(MapShapesTest.downloads(), "FEDAN/77");
        // Four points fit on one page of 3000 by 4250, so no second page is written.
        assertArrayEquals(new int[] {3000, 4250}, size(new File(folder, "PAGE_1.png")));
        assertFalse(new File(folder, "PAGE_2.png").exists());
        // The thumbnail, its longer side made 1000 px, goes beside the page.
        assertArrayEquals(new int[] {1000, 750}, size(new File(folder, "photo.png")));

        // A fresh report shows the names typed in the last one, so they are stored across
        // instances.
        MainActivity_7 next = start(preview);
        assertEquals("Eng. Sami", ((EditText) next.findViewById(R.id.editTextTextMultiLine8)).getText().toString());
        assertEquals("Plot survey", ((EditText) next.findViewById(R.id.editTextTextMultiLine9)).getText().toString());

        // Closing the report releases its compass listeners.
        SensorManager sensors = (SensorManager) next.getSystemService(Context.SENSOR_SERVICE);
        // The count is taken with one report still open. Creating and destroying another must
        // leave it unchanged, so destroy unregisters everything that create registered.
        int listening = shadowOf(sensors).getListeners().size();
        Robolectric.buildActivity(MainActivity_7.class, preview).setup().destroy();
        assertEquals(listening, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void hubOpensTheReportWhichSavesWithoutPointsOrMapPicture() throws Exception {
        // The hub sends no points and no map picture, so only the photo and a single page are
        // saved.
        MainActivity hub = HubTest.hub().get();
        hub.findViewById(R.id.button27).performClick();
        MainActivity_7 report = start(shadowOf(hub).getNextStartedActivity());
        report.findViewById(R.id.button29).performClick();
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", photo));
        type(report, R.id.editTextNumber, "79");
        report.findViewById(R.id.button).performClick();

        File folder = new File(MapShapesTest.downloads(), "FEDAN/79");
        // The folder listing is sorted first because File.list returns names in no fixed order.
        assertArrayEquals(new String[] {"PAGE_1.png", "photo.png"}, sorted(folder.list()));
        Bitmap page = BitmapFactory.decodeFile(new File(folder, "PAGE_1.png").getPath());
        // No map: the photo takes the place right of where the QR would be, and there is no QR.
        assertEquals(Color.GREEN, page.getPixel(900 + 500, 1500 + 375));
        assertEquals(Color.WHITE, page.getPixel(300 + 250, 1600 + 250));
    }

    @Test
    public void manyPointsSpillToASecondPageTheSameOnEverySave() throws Exception {
        // Ten points 36 degrees apart on a circle of 0.005 degree radius. That is too many rows
        // for one page.
        StringBuilder ring = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(36 * i);
            ring.append(30.1 + 0.005 * Math.cos(angle)).append(',').append(31.1 + 0.005 * Math.sin(angle)).append(':');
        }
        MainActivity_7 report = start(preview(ring.toString()));
        type(report, R.id.editTextNumber, "78");
        report.findViewById(R.id.button).performClick();
        File folder = new File(MapShapesTest.downloads(), "FEDAN/78");
        byte[] first = Files.readAllBytes(new File(folder, "PAGE_1.png").toPath());
        // The second page is 4249 px tall, one less than the first.
        assertArrayEquals(new int[] {3000, 4249}, size(new File(folder, "PAGE_2.png")));
        byte[] second = Files.readAllBytes(new File(folder, "PAGE_2.png").toPath());

        // Saving again must write byte-identical pages, so the layout does not depend on earlier
        // saves or on time.
        report.findViewById(R.id.button).performClick();
        assertArrayEquals(first, Files.readAllBytes(new File(folder, "PAGE_1.png").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(folder, "PAGE_2.png").toPath()));

        // Rows run 150 px apart from 300 px below the table heading, which sits 250 px below the
        // map picture. The last row on page 1 carries its side length as far right as the row above.
        Bitmap page = BitmapFactory.decodeFile(new File(folder, "PAGE_1.png").getPath());
        // SAT.png's height is read from the saved file because the map picture's size is not
        // fixed.
        int last = 1400 + size(new File(folder, "SAT.png"))[1] + 250 + 300;
        while (last + 150 <= 3900) last += 150;
        assertEquals(rightmostInk(page, last - 150), rightmostInk(page, last), 100);
    }

    // The right end of the text and boxes of the row whose baseline is y, left of the frame.
    private static int rightmostInk(Bitmap page, int y) {
        // Scans leftward from x 2900, inside the frame, over a band 10 to 50 px above the
        // baseline. It returns the first column with any non-white pixel, or 0 if the row is
        // blank.
        for (int x = 2900; x > 0; x--) {
            for (int row = y - 50; row < y - 10; row++) {
                if (page.getPixel(x, row) != Color.WHITE) return x;
            }
        }
        return 0;
    }

    private static String[] sorted(String[] names) {
        // Sorts in place and returns the same array.
        Arrays.sort(names);
        return names;
    }

    // The map, sent a polygon as ETM_GPS_2 sends a file's points, shares it as a site preview.
    private static Intent preview(String points) {
        // A POLYGON200 map settled and shared, the only way the preview intent gets its list and
        // area extras.
        MapsActivity map = MapShapesTest.start(MapShapesTest.mapIntent("POLYGON200", "0", "0").putExtra("cc5010", points));
        MapShapesTest.settle();
        return MapShapesTest.sitePreview(map);
    }

    // The report loads the map picture 3 s after it opens.
    private static MainActivity_7 start(Intent intent) {
        MainActivity_7 report = Robolectric.buildActivity(MainActivity_7.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return report;
    }

    /**
     * setText is used as typing; no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int[] size(File png) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so each size check leaves the file's pixels undecoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getAbsolutePath(), options);
        return new int[] {options.outWidth, options.outHeight};
    }
}
