package telmezo.triangle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import java.time.Duration;

/**
 * Job 23: the site report, started from the map's site preview. Legacy graphics: in native mode
 * BitmapFactory.decodeFile needs java.io opened to Robolectric on Java 17, and sizes are all we read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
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
        assertEquals(Color.RED, number.getCurrentHintTextColor());
        assertArrayEquals(new String[] {"SET"}, new File(MapShapesTest.downloads(), "FEDAN").list());

        report.findViewById(R.id.button29).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        shadowOf(report).receiveResult(camera.intent, Activity.RESULT_OK, data);
        type(report, R.id.editTextNumber, "77");
        report.findViewById(R.id.button).performClick();

        File folder = new File(MapShapesTest.downloads(), "FEDAN/77");
        assertArrayEquals(new int[] {3000, 4250}, size(new File(folder, "PAGE_1.png")));
        assertFalse(new File(folder, "PAGE_2.png").exists());
        // The thumbnail, its longer side made 1000 px, goes beside the page.
        assertArrayEquals(new int[] {1000, 750}, size(new File(folder, "photo.png")));

        MainActivity_7 next = start(preview);
        assertEquals("Eng. Sami", ((EditText) next.findViewById(R.id.editTextTextMultiLine8)).getText().toString());
        assertEquals("Plot survey", ((EditText) next.findViewById(R.id.editTextTextMultiLine9)).getText().toString());
    }

    @Test
    public void manyPointsSpillToASecondPage() throws Exception {
        StringBuilder ring = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(36 * i);
            ring.append(30.1 + 0.005 * Math.cos(angle)).append(',').append(31.1 + 0.005 * Math.sin(angle)).append(':');
        }
        MainActivity_7 report = start(preview(ring.toString()));
        type(report, R.id.editTextNumber, "78");
        report.findViewById(R.id.button).performClick();
        File folder = new File(MapShapesTest.downloads(), "FEDAN/78");
        assertTrue(new File(folder, "PAGE_1.png").isFile());
        assertArrayEquals(new int[] {3000, 4249}, size(new File(folder, "PAGE_2.png")));
    }

    // The map, sent a polygon as ETM_GPS_2 sends a file's points, shares it as a site preview.
    private static Intent preview(String points) {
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

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int[] size(File png) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getAbsolutePath(), options);
        return new int[] {options.outWidth, options.outHeight};
    }
}
