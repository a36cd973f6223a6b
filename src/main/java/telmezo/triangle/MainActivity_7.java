/*
 * Builds a two-page land-inspection report as PNG images: form fields, an optional camera
 * thumbnail, a map picture read from storage and the surveyed points passed in the intent are
 * drawn onto one 3000 x 8500 canvas, which drawPage cuts into an upper and a lower half. onCreate
 * wires the compass sensors, the form, the saved names, the intent extras and the buttons; the
 * save button checks the inspection number and then calls drawPage. drawPage places text through
 * drawText, whose shared cursorX and lastTextWidth let each call position text relative to the
 * previous one, adds barcodes with drawBarcode, and writes each image through saveBitmap into a
 * folder named after the inspection number. The camera result arrives through cameraLauncher,
 * which sets photo and imageState for the next drawPage.
 */
package telmezo.triangle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The report state lives in fields, so drawPage, drawText and drawBarcode pass layout between them
 * through pageCanvas, cursorX and lastTextWidth rather than through parameters and return values.
 */
public class MainActivity_7 extends AppCompatActivity {

    ImageView compassView,photoView;
    SensorManager sensorManager;
    Sensor accelerometer;
    Sensor magnetometer;
    SensorEventListener accListener, magListener;
    /**
     * Replaced by each accelerometer event's values array; each listener combines its own new
     * vector with whichever vector the other listener stored last.
     */
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    /**
     * Buffers reused for every sensor event: a 3x3 rotation matrix, and azimuth, pitch and roll in
     * radians.
     */
    float[] rotationMatrix = new float[9];
    float[] orientation = new float[3];


    EditText inspectionNumber, ownerName,address,locationDescription, northBoundary, southBoundary, eastBoundary, westBoundary, inspectionDate,engName,workName,siteArea ;


    String etmZone,utmZone, area;
    /**
     * Both pages are stacked on one canvas: rows 0..4249 become page 1 and rows from 4250 page 2,
     * so every y position below 4250 lands on the first page.
     */
    int pageWidth = 3000;
    int pageHeight = 8500;
    Bitmap pageBitmap;
    Canvas pageCanvas;
    Bitmap scaledPhoto;
    Bitmap photo;
    Paint textPaint;

    /**
     * coord6 and coord5 are the same formatter object, as are coord3 and coord4; the ENGLISH
     * locale keeps a dot as the decimal separator whatever the device language.
     */
    NumberFormat coord6;
    DecimalFormat coord5;
    NumberFormat coord3;
    DecimalFormat coord4;

    ActivityResultLauncher<Intent> cameraLauncher;
    /**
     * 5 after the camera button, 10 after a capture returned a thumbnail. drawPage draws the photo
     * only at 10, so a cancelled capture following a good one hides the earlier photo.
     */
    int imageState;
    /**
     * Reset to true by each drawPage and set false when the point table runs onto the second page;
     * it decides whether PAGE_2 is saved and which page count is printed.
     */
    boolean singlePage = true;


    /**
     * One-element holder for the map picture set by loadPhoto; it stays null until the delayed
     * load runs or if the file is absent, and drawPage then lays out without a map.
     */
    final Bitmap[] loadedBitmap = new Bitmap[1];

    /**
     * Surveyed vertices in order; the row labels P1, P2 ... follow this order and the last point
     * is closed back to P1.
     */
    List<LatLng> points = new ArrayList<>();


    String label = "";
    int ways;
    double altotal;


    AdView adView;

    /**
     * Runs before onCreate; registerForActivityResult has to be called before the activity is
     * started, which is why the launcher is set up here. The 3000 x 8500 ARGB_8888 page takes
     * about 102 MB (4 bytes per pixel) for the activity's lifetime.
     */
    public MainActivity_7() {
        coord6 = NumberFormat.getNumberInstance(Locale.ENGLISH);
        coord5 = (DecimalFormat) coord6;
        // Exactly eight decimals, zero-padded: 30.5 prints as 30.50000000.
        coord5.applyPattern("0.00000000");

        coord3 = NumberFormat.getNumberInstance(Locale.ENGLISH);
        coord4 = (DecimalFormat) coord3;
        // Exactly three decimals and no grouping: 1234.5 prints as 1234.500.
        coord4.applyPattern("0.000");

        pageBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        pageCanvas = new Canvas(pageBitmap);
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleResult(result);
                    }

                    // The camera intent has no output URI, so the result carries only the small
                    // thumbnail in the data extra. A cancelled capture or a missing bundle leaves
                    // photo and imageState unchanged.
                    public void handleResult(ActivityResult result) {
                        Intent imageIntent = result.getData();
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Bundle bundle = imageIntent != null ? imageIntent.getExtras() : null;
                            if (bundle != null) {
                                photo = (Bitmap) bundle.get("data");
                                imageState = 10; // تم التقاط صورة بنجاح
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_7);
        compassView = findViewById(R.id.imageView4);
        photoView = findViewById(R.id.imageView2);

        // السنسورات
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Each listener stores its own vector and recomputes the heading from the newest pair, so
        // the needle moves on either sensor's event. The boolean returned by getRotationMatrix is
        // not checked, so a failed call leaves the previous matrix in use.
        accListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                gravity = event.values;
                SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
                SensorManager.getOrientation(rotationMatrix, orientation);
                // orientation[0] is the azimuth in radians; negating it turns the image against
                // the device heading. Example: a heading of 90 degrees gives a rotation of -90.
                float azimut = (float) Math.toDegrees(-orientation[0]);
                compassView.setRotation(azimut); // 🧭 دوران الإبرة
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        };

        magListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                geomagnetic = event.values;
                SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
                SensorManager.getOrientation(rotationMatrix, orientation);
                float azimut = (float) Math.toDegrees(-orientation[0]);
                compassView.setRotation(azimut); // 🧭 دوران الإبرة
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        };

        // These registrations last until onDestroy, so the listeners stay registered while the
        // activity is merely stopped.
        sensorManager.registerListener(accListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(magListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

        inspectionNumber = findViewById(R.id.editTextNumber);
        ownerName = findViewById(R.id.editTextTextMultiLine);
        address = findViewById(R.id.editTextTextMultiLine7);
        locationDescription = findViewById(R.id.editTextTextMultiLine2);
        northBoundary = findViewById(R.id.editTextTextMultiLine3);
        southBoundary = findViewById(R.id.editTextTextMultiLine4);
        eastBoundary = findViewById(R.id.editTextTextMultiLine5);
        westBoundary = findViewById(R.id.editTextTextMultiLine6);
        inspectionDate = findViewById(R.id.editTextDate);
        engName = findViewById(R.id.editTextTextMultiLine8);
        workName = findViewById(R.id.editTextTextMultiLine9);
        siteArea = findViewById(R.id.editTextNumber2);

        // إخفاء الكيبورد
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inspectionNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // تاريخ المعاينة
        Date currentTime = Calendar.getInstance().getTime();
        // Gives an abbreviated weekday, then day, abbreviated month and four-digit year in the
        // device locale; the field stays editable and its text is printed unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE,dd-MMM-yyyy", Locale.getDefault());
        String s2 = sdf.format(currentTime);
        inspectionDate.setText(s2);

        // قراءة البيانات المحفوظة
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        engName.setText(prefs.getString("eng_name", ""));
        workName.setText(prefs.getString("work_name", ""));

        try {
            File dir;
            // Uses the same base folder as saveBitmap, so the map picture is read from
            // FEDAN/SET/100.png under it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+
                 dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            } else {
                // Android 10 وأقل
                dir = Environment.getExternalStorageDirectory();

            }




            String path = dir.getAbsolutePath() + "/FEDAN/SET/";

            File dir1 = new File(path);
            File file1 = new File(dir1, "100.png");

            // تأخير عرض الصورة بدون Thread
            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> loadPhoto(file1), 3000);

        } catch (Exception e5) {
            e5.printStackTrace();
        }



        // البيانات المستقبلة
        area = getIntent().getStringExtra("area");
        utmZone = getIntent().getStringExtra("utm");
        etmZone = getIntent().getStringExtra("etm");
        ArrayList<LatLng> receivedList = getIntent().getParcelableArrayListExtra("list");
        // The hub sends no "list" extra: the report then has no points.
        points = (receivedList == null) ? new ArrayList<>() : new ArrayList<>(receivedList);

        // إعلانات
        MobileAds.initialize(this, status -> onAdsInitialized(status));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // زر العودة
        Button mainBtn = findViewById(R.id.button4);
        mainBtn.setOnClickListener(v -> openMainActivity(v));

        // زر الكاميرا
        Button butoncamera = findViewById(R.id.button29);
        butoncamera.setOnClickListener(v -> onCameraClick(v));

        // زر المسح
        Button clear = findViewById(R.id.button2);
        clear.setOnClickListener(v -> clearFields(v));

        Button button = findViewById(R.id.button);
        // On Android 11 and later the caption is replaced by the download string, matching
        // saveBitmap writing into Downloads there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            button.setText(getString(R.string.download));
        }
        // prefs is captured so the click can store both names before it validates the inspection
        // number.
        button .setOnClickListener(v -> onDownloadClick(prefs, v));

    }

    /**
     * Empty callback; the ad request below is sent without waiting for it.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {

    }

    // The compass listeners registered in onCreate are released with the screen.
    @Override
    protected void onDestroy() {
        sensorManager.unregisterListener(accListener);
        sensorManager.unregisterListener(magListener);
        super.onDestroy();
    }

   /**
    * Starts MainActivity on top without finishing this one, so this screen remains on the back
    * stack.
    */
   private void openMainActivity(View v) {
       Intent intent = new Intent(this, MainActivity.class);
       startActivity(intent);
   }

    /**
     * launch returns at once, so imageState is 5 before any result; the callback later sets 10 on
     * success.
     */
    private void onCameraClick(View v) {
        launchCamera();
        imageState = 5; // تم النقر على زر الكاميرا

    }

    /**
     * Resets the form text and three counters; workName, the photo, imageState and the points are
     * kept, so the next save still carries them.
     */
    private void clearFields(View v) {
        inspectionNumber.setText("");
        ownerName.setText("");
        address.setText("");
        locationDescription.setText("");
        northBoundary.setText("");
        southBoundary.setText("");
        eastBoundary.setText("");
        westBoundary.setText("");
        inspectionDate.setText("");
        engName.setText("");
        siteArea.setText("");
        label = "";
        ways  = 0;
        altotal = 0.0;
    }

    /**
     * Both names are stored on every click, even when the number is missing; only a non-empty
     * inspection number reaches drawPage, because it names the output folder.
     */
    private void onDownloadClick(SharedPreferences prefs, View v) {
        String textin = String.valueOf(inspectionNumber.getText());

        prefs.edit().putString("eng_name", String.valueOf(engName.getText())).apply();
        prefs.edit().putString("work_name", String.valueOf(workName.getText())).apply();

        if (textin.equals("")) {
            inspectionNumber.setHintTextColor(Color.RED);
            inspectionNumber.requestFocus();
            Toast.makeText(this, "يجب ادخال رقم للمعاينة ليكون اسم الملف", Toast.LENGTH_LONG).show();
        } else {
            // Passes the current map picture, which is null while loadPhoto has not run or found
            // no readable file.
            drawPage(points, loadedBitmap[0]);
        }
    }


    /**
     * Runs on the main thread after the delay; a missing or unreadable file makes decodeFile
     * return null, which clears the view's image.
     */
    private void loadPhoto(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        loadedBitmap[0] = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        photoView.setImageBitmap(loadedBitmap[0]); // الصورة على ImageView
    }


    /**
     * With no camera app installed the exception is swallowed and the user sees nothing;
     * onCameraClick still sets imageState to 5.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraLauncher.launch(cameraIntent);
        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * Shared horizontal cursor: drawText sets it to the x of the last text drawn, drawPage passes
     * it to drawBarcode and shifts it to widen gaps between columns.
     */
    float cursorX = 0;

    /**
     * Encodes y as a black-on-white bitmap whose top edge is at cursorY. bar_128 gives a 500 x 100
     * Code 128, qr a 500 x 500 and qr2 a 100 x 100 QR code. A WriterException is logged and
     * nothing is drawn.
     */
    public void drawBarcode(String y,float x,float cursorY,String type) {


        int w_Bar = 0;
        int h_Bar = 0;
        BarcodeFormat barcodeFormat = BarcodeFormat.EAN_8; // القيمة الافتراضية

        if (type.equals("bar_128")) {
            w_Bar = 500;
            h_Bar = 100;
            barcodeFormat = BarcodeFormat.CODE_128;
        }
        if (type.equals("qr")) {
            w_Bar = 500;
            h_Bar = 500;
            barcodeFormat = BarcodeFormat.QR_CODE;
        }
        if (type.equals("qr2")) {
            w_Bar = 100;
            h_Bar = 100;
            barcodeFormat = BarcodeFormat.QR_CODE;
        }

        MultiFormatWriter writer = new  MultiFormatWriter();
        try {
            BitMatrix bm = writer.encode(y, barcodeFormat, w_Bar, h_Bar);
            Bitmap imageBitmap = Bitmap.createBitmap(w_Bar, h_Bar, Bitmap.Config.RGB_565);

            // Copies the matrix pixel by pixel, with i as column and j as row to match
            // BitMatrix.get(x, y).
            for (int i = 0; i < w_Bar; i++) {
                for (int j = 0; j < h_Bar; j++) {
                    int color;
                    if (bm.get(i, j)) {
                        color = 0xFF000000; // Black
                    } else {
                        color = 0xFFFFFFFF; // White
                    }
                    imageBitmap.setPixel(i, j, color);
                }
            }

            int barwidth = imageBitmap.getWidth();
            float barX = 0;
            if (type.equals("bar_128")) {

                // Right-aligns the barcode 100 px left of x. Example: x = 2100 and width 500 give
                // barX = 1500, so the barcode spans 1500..2000.
                barX = x - barwidth - 100;

            }
            if (type.equals("qr")) {
                barX = x;
            }
            if (type.equals("qr2")) {
                barX = x;
            }

            pageCanvas.drawBitmap(imageBitmap, barX, cursorY, null);

        } catch (WriterException e) {
            e.printStackTrace();
        }


    }

    /**
     * list11 is the point list, which may be empty, and mapbit the map picture, which may be null;
     * both halves of the canvas are redrawn on each call.
     */
    public void drawPage(List<LatLng> list11,Bitmap mapbit) {

        String utmIndex = "NONE";
        String etmIndex = "NONE";
        String zonestype = "";

        Location loc1 = new Location("point A");
        Location loc2 = new Location("point B");
        Location loc3 = new Location("point C");

        float y_point = 0;
        singlePage = true;
        List<LatLng> point = list11;

        String sm_number = String.valueOf(inspectionNumber.getText());
        String ownerName_pdf = String.valueOf(ownerName.getText());
        String address_pdf = String.valueOf(address.getText());
        String locationDescription_pdf = String.valueOf(locationDescription.getText());
        String northBoundary_pdf = String.valueOf(northBoundary.getText());
        String southBoundary_pdf = String.valueOf(southBoundary.getText());
        String eastBoundary_pdf = String.valueOf(eastBoundary.getText());
        String westBoundary_pdf = String.valueOf(westBoundary.getText());
        String inspectionDate_pdf = String.valueOf(inspectionDate.getText());
        String engName_pdf = String.valueOf(engName.getText());
        String workName_pdf = String.valueOf(workName.getText());
        String siteArea_pdf = String.valueOf(siteArea.getText());


        // رسم الصفحة
        pageCanvas.drawColor(Color.WHITE);
        Paint framePaint = new Paint();
        framePaint.setStrokeWidth(10f);
        framePaint.setColor(Color.RED);
        framePaint.setStyle(Paint.Style.STROKE);

        // Each frame leaves 50 px at the sides; the second starts at 4300, 50 px below the cut at
        // 4250.
        pageCanvas.drawRect(50, 50, 2950, 4150, framePaint);
        pageCanvas.drawRect(50, 4300, 2950, 8400, framePaint);

        int PAGE_LAST = 8400;
        int PAGE_Y = 4300;
        String work_pdf = (workName_pdf.equals("")) ? "معاينة موقع" : workName_pdf;

        // The title is centred on both pages, at baseline 200 on page 1 and 4450 on page 2.
        drawText(work_pdf,200,100,"C","Y",Color.BLACK);
        drawText(work_pdf,PAGE_Y+150,100,"C","Y",Color.BLUE);

        // ================= صفحة 1 =================
        drawText("اسم المالك", 350, 65, "R","Y",Color.BLACK);
        drawText(ownerName_pdf,350,65,"BR","Y",Color.BLUE);
        drawText("تاريخ المعاينة",350,65,"BR","Y",Color.BLACK);
        drawText(inspectionDate_pdf,350,65,"BR","Y",Color.BLUE);

        // باركود رقم المعاينة
        float y = 425;
        drawText("رقم المعاينة", 500, 65, "R","Y",Color.BLACK);
        drawText(sm_number,500,65,"BR","Y",Color.BLUE);

        // cursorX is the left edge of sm_number, so the 500 px barcode ends 100 px left of the
        // number; subtracting 600 then puts cursorX at the barcode's left edge for the next BR
        // text.
        drawBarcode(sm_number,cursorX,(int) y,"bar_128");
        cursorX = cursorX - 600;
        drawText("المساحة من الموقع (م2)", 500, 65, "BR","Y",Color.BLACK);
        drawText(siteArea_pdf,500,65,"BR","Y",Color.BLUE);
        drawText("المساحة من الخريطة", 650, 65, "R","Y",Color.BLACK);
        // Opened from the hub, no map area was sent.
        drawText(area == null ? "" : area,650,65,"BR","Y",Color.BLUE);
        drawText("العنوان", 800, 65, "R","Y",Color.BLACK);
        drawText(address_pdf,800,65,"BR","Y",Color.BLUE);
        drawText("وصف الموقع", 950, 65, "R","Y",Color.BLACK);
        drawText(locationDescription_pdf,950,65,"BR","Y",Color.BLUE);
        drawText("الحد الشمالي", 1100, 65, "R","Y",Color.BLACK);
        drawText(northBoundary_pdf,1100,65,"BR","Y",Color.BLUE);
        drawText("الحد الجنوبي", 1100, 65, "BR","Y",Color.BLACK);
        drawText(southBoundary_pdf,1100,65,"BR","Y",Color.BLUE);
        drawText("الحد الشرقي", 1250, 65, "R","Y",Color.BLACK);
        drawText(eastBoundary_pdf,1250,65,"BR","Y",Color.BLUE);
        drawText("الحد الغربي", 1250, 65, "BR","Y",Color.BLACK);
        drawText(westBoundary_pdf,1250,65,"BR","Y",Color.BLUE);

        // PAGE_X is passed as the y coordinate: footer rows sit at 4100 on page 1 and at 8350 on
        // page 2.
        int PAGE_X = 4100;
        drawText("القائم باعمال المعاينة",PAGE_X, 65, "R","Y",Color.BLACK);
        drawText(engName_pdf,PAGE_X,65,"BR","Y",Color.BLUE);
        PAGE_X = 8350;
        drawText("القائم باعمال المعاينة",PAGE_X, 65, "R","Y",Color.BLACK);
        drawText(engName_pdf,PAGE_X,65,"BR","Y",Color.BLACK);

        // Always drawn in the lower half, but it appears in output only when that half is saved as
        // PAGE_2.
        drawText("PAGE 2 OF 2",PAGE_X,45,"L","Y",Color.BLACK);


        drawText("surveyor@mail.example",4200,40, "L","N",Color.BLACK);
        drawText("surveyor@mail.example",8450,40, "L","N",Color.BLACK);

        // The logo is decoded on every save, stretched to 100 x 100 and placed just below each
        // frame's bottom edge, inside its page.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.tri2);
        Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, 100, 100, false);
        pageCanvas.drawBitmap(scaledLogo, 1500, 4150, null);
        pageCanvas.drawBitmap(scaledLogo, 1500, PAGE_LAST, null);

        drawText("تطبيق الفدان على متجر جوجل (اندرويد ) م / سامي خالد يوسف",4200,40, "R","N",Color.BLACK);
        drawText("تطبيق الفدان على متجر جوجل (اندرويد ) م / سامي خالد يوسف",8450,40, "R","N",Color.BLACK);


        // خريطة الصفحة 1
        // Without a map picture the QR and photo move left into its place, and the table starts
        // where it does below a 1000 px map, clear of the photo.
        int mapWidth = (mapbit != null) ? mapbit.getWidth() : 0;
        int mapHeight = (mapbit != null) ? mapbit.getHeight() : 1000;
        if (mapbit != null) {
            // The map is saved unchanged as SAT.png beside the pages and drawn with its top-left
            // corner at (150, 1500).
            saveBitmap(sm_number,"SAT",mapbit);
            pageCanvas.drawBitmap(mapbit, 150, 1500, null);
        }

        // The QR sits 300 px right of the map's width, and x_image adds the QR's 500 px plus 100.
        // Example: a 1000 px map puts the QR at 1300..1800 and the photo at 1900.
        // With no points there is no location, and the QR and the point table are left out.
        if (!point.isEmpty()) {
            // Elements 4 and 5 of computeBounds are used as the latitude and longitude in the maps
            // link encoded in the QR code.
            double inspection_lat= MapsActivity.computeBounds(point)[4];
            double inspection_long= MapsActivity.computeBounds(point)[5];
            drawBarcode("http://maps.google.com/maps?q="+ inspection_lat+","+inspection_long ,
                mapWidth + 300,1600,"qr");
        }

        // With no map x_image is 900, so the photo starts left of centre.
        float x_image =
                mapWidth + 300 + 600;

        // صورة الكاميرا
        if (imageState==10) {
            // The longer side becomes 1000 px and the other keeps the ratio. Example: a 160 x 120
            // thumbnail (width x height) becomes 1000 x 750. Multiplying before the integer
            // division keeps precision.
            int height = photo.getHeight(), width = photo.getWidth();
            int scaledWidth, scaledHeight;
            if (height >= width) {
                scaledHeight = 1000;
                scaledWidth = (width * 1000) / height;
            } else {
                scaledWidth = 1000;
                scaledHeight = (height * 1000) / width;
            }
            // filter false means nearest-neighbour scaling, so the enlarged thumbnail keeps hard
            // pixel edges.
            scaledPhoto = Bitmap.createScaledBitmap(photo, scaledWidth, scaledHeight, false);
            saveBitmap(sm_number,"photo",scaledPhoto );

            pageCanvas.drawBitmap(scaledPhoto, x_image, 1500, null);
        }

        // نظام الإحداثيات ETM/UTM
        int counter=0;
        // داخل نطاق ETM أم لا، يُحدد من أول نقطة
        boolean insideEtm = true;

        // Header, zone and index are set on the first iteration only; every later point is
        // converted with the same zone and index.
        for (LatLng p : point) {


            if ((counter += 1) ==1)
            {
                // Example: longitude 31.2 gives (211.2 / 6) + 1 = 36.2, truncated to zone 36, and
                // utmIndex utm_35_0 for a northern point. Latitude exactly 0 counts as S and index
                // 1.
                int zone = (int) ((p.longitude + 180) / 6 + 1);
                String ZONE = zone + " _ " + ((p.latitude > 0) ? "N" : "S");
                utmIndex = "utm_" + (zone-1) +"_"+ ((p.latitude > 0) ? "0" : "1");




                // Elements 6 and 7 of computeCoordinates with NONE serve as the ETM latitude and
                // longitude, rounded to 8 decimals by scaling by 10^8, rounding to a long and
                // dividing back.
                double latETM = (double) Math.round((MapsActivity.computeCoordinates(p.latitude, p.longitude, "NONE")[6]) * 100000000) / 100000000;
                double longETM = (double) Math.round((MapsActivity.computeCoordinates(p.latitude, p.longitude, "NONE")[7]) * 100000000) / 100000000;


                // Only the five listed belt names set an ETM index; any other name leaves
                // zonestype empty and etmIndex at NONE.
                String ETMZONE = ETM_GPS_2.getBeltInfo(longETM, latETM)[0];
                switch (ETMZONE) {
                    case "الحزام الازرق":
                        zonestype = "Blue Belt";
                        etmIndex = "etm_2";
                        break;
                    case "الحزام الاحمر":
                        zonestype = "Red Belt";
                        etmIndex = "etm_0";
                        break;
                    case "الحزام البنفسجي":
                        zonestype = "Purple Belt";
                        etmIndex = "etm_1";
                        break;
                    case "الحزام الاحمر الجنوبي":
                        zonestype = "South Red Belt";
                        etmIndex = "etm_3";
                        break;
                    case "الحزام البنفسجي الجنوبي":
                        zonestype = "South Purple Belt";
                        etmIndex = "etm_4";
                        break;
                }

                // Open box 25..37 by 21..33: an ETM longitude of 31.2 with latitude 30.0 uses ETM,
                // while longitude 38.0 falls back to UTM.
                insideEtm = (longETM > 25) && (longETM < 37) && (latETM > 21) && (latETM < 33);

                y_point =1400+mapHeight+100+150;
                drawText("              WGS 1984            ",y_point,65,"L","Y",Color.BLACK);
                String car = insideEtm ?  "  ETM  ZONE ( " +zonestype :
                        "     UTM ZONE( " +ZONE ;
                car= car+" )    ";

                // Header cells chain with BL after the L cell at x 150; each amount added here
                // widens the gap before the next heading beyond BL's own 100 px.
                cursorX = cursorX+300;
                drawText(car,y_point,65,"BL","Y",Color.BLACK);
                cursorX = cursorX+150;
                drawText("   LENGTH   ",y_point,65,"BL","Y",Color.BLACK);

                y_point = y_point+150;
                drawText( "NO",y_point,65,"L","Y",Color.BLACK);
                cursorX = cursorX+75;
                drawText("LATITUDE",y_point,65,"BL","Y",Color.BLACK);
                cursorX = cursorX+75;
                drawText("LONGITUDE",y_point,65,"BL","Y",Color.BLACK);
                cursorX = cursorX+100;
                drawText(" EAST",y_point,65,"BL","Y",Color.BLACK);
                cursorX = cursorX+150;
                drawText("NORTH",y_point,65,"BL","Y",Color.BLACK);
                cursorX = cursorX+150;
                drawText("METER",y_point,65,"BL","Y",Color.BLACK);
                y_point = y_point+150;

            }


            // UTM takes elements 2 and 3 of computeCoordinates, ETM elements 0 and 1; the method
            // is called once for each value.
            double easting = (!insideEtm) ?
                    MapsActivity.computeCoordinates(p.latitude, p.longitude, utmIndex)[2]:
                    MapsActivity.computeCoordinates(p.latitude, p.longitude, etmIndex)[0];
            double northing = (!insideEtm) ?
                    MapsActivity.computeCoordinates(p.latitude, p.longitude, utmIndex)[3]:
                    MapsActivity.computeCoordinates(p.latitude, p.longitude, etmIndex)[1];


            // The text from truncateToDecimals is parsed back and printed with exactly 3 decimals
            // by coord4; latitude and longitude below get exactly 8 through coord5.
            String eastingTruncated = MainActivity.truncateToDecimals(easting, 3);
            String northingTruncated = MainActivity.truncateToDecimals(northing, 3);
            String eastingText = coord4.format(Double.valueOf(eastingTruncated));
            String northingText = coord4.format(Double.valueOf(northingTruncated));


            String latitudeTruncated = MainActivity.truncateToDecimals(p.latitude, 8);
            String longitudeTruncated = MainActivity.truncateToDecimals(p.longitude, 8);
            String latitudeText = coord5.format(Double.valueOf(latitudeTruncated));
            String longitudeText = coord5.format(Double.valueOf(longitudeTruncated));




            // loc1 holds the current point, loc2 the previous one and loc3 the first, for the
            // segment and closing lengths.
            loc1.setLatitude(p.latitude);
            loc1.setLongitude(p.longitude);

            if (counter>1) {
                String a1 = "P" + (counter - 1);
                String a2 = "P" + (counter);
                // The segment length is written on the previous row (y_point - 150), before any
                // jump to the second page. Location.distanceTo returns meters.
                drawText(a1 + "->" + a2 + " = " + MainActivity.truncateToDecimals(loc2.distanceTo(loc1), 3),
                        y_point - 150, 65, "BL", "Y", Color.BLUE);
                // Rows advance 150 px. The first row past 3900 jumps once to 4600 on the second
                // page; drawPage sets singlePage back to true at its start, so each save jumps once.
                if (y_point > 3900 && singlePage) {
                    singlePage = false;
                    y_point = 4600;

                }
            }
            else
            {
                loc3.setLatitude(p.latitude);
                loc3.setLongitude(p.longitude);
            }

            // L resets cursorX to 150, which is why the previous row's length is drawn before this
            // line; each BL value then follows the one before it.
            drawText("P"+counter ,y_point,65,"L","Y",Color.BLACK);
            drawText(latitudeText,y_point,65,"BL","Y",Color.BLUE);
            drawText(longitudeText,y_point,65,"BL","Y",Color.BLUE);
            drawText(eastingText,y_point,65,"BL","Y",Color.BLUE);
            drawText(northingText,y_point,65,"BL","Y",Color.BLUE);
            loc2.setLatitude(p.latitude);
            loc2.setLongitude(p.longitude);

            y_point=y_point+150;

        }



        // The closing side from the last point back to P1 is written on the last row only for
        // three or more points; two points give a single segment.
        if (counter>2)
        {

            String aa1 = "P"+ (counter );
            drawText(aa1 + "->" + "P1" + " = " + MainActivity.truncateToDecimals(loc2.distanceTo(loc3), 3),
                    y_point-150,65,"BL","Y",Color.BLUE);
        }
        String pag =(!singlePage) ? "PAGE 1 OF 2" : "PAGE 1 OF 1";
        drawText(pag,4100,45,"L","Y",Color.BLACK);


        // Page 1 is rows 0..4249; page 2 starts at row 4250 and is 4249 rows tall.
        Bitmap page1 = Bitmap.createBitmap(pageBitmap, 0, 0, pageWidth, pageHeight / 2);
        Bitmap page2 = Bitmap.createBitmap(pageBitmap, 0, pageHeight / 2, pageWidth, (pageHeight / 2) -1);

        saveBitmap(sm_number,"PAGE_1",  page1);
        if (!singlePage) saveBitmap(sm_number,"PAGE_2", page2);



    }
    /**
     * Width of the last text drawn; BL adds it to cursorX to start after that text.
     */
    float lastTextWidth = 0;  // لحفظ العرض

    // m: C وسط الصفحة، R يمين الصفحة، BR يسار النص السابق، L يسار الصفحة، BL يمين النص السابق
    public void drawText(String text2,float y,float tSize,String m,String rect,int color) {

        float textWidth = 1;
        float x_axis = 1;

        textPaint = new Paint();
        textPaint.setTextSize(tSize);
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        Paint framePaint = new Paint();
        framePaint.setStrokeWidth(10f);
        framePaint.setColor(Color.RED);
        framePaint.setStyle(Paint.Style.STROKE);

        if (m.equals("C")) {
            textWidth = textPaint.measureText(text2);
            // Centres on x 1500, half the page width: a 600 px title starts at 1200.
            x_axis = (1500 - (textWidth / 2));
            pageCanvas.drawText(text2, x_axis, y, textPaint);

            if (rect.equals("Y")) {
                pageCanvas.drawRect((x_axis) - 30, (y-90), (x_axis + textWidth) +30, (y + 30), framePaint);
            }
        }

        if (m.equals("R")) {
            textWidth = textPaint.measureText(text2);
            x_axis = (pageWidth - textWidth - 100);
            pageCanvas.drawText(text2, x_axis, y, textPaint);

            if (rect.equals("Y")) {
                pageCanvas.drawRect((x_axis) - 30, (y-70), (x_axis + textWidth) +30, (y + 30), framePaint);
            }
        }

        if (m.equals("BR")) {
            textWidth = textPaint.measureText(text2);
            // The text ends 100 px left of cursorX, the left edge of the previous text.
            x_axis = (cursorX - textWidth - 100);
            pageCanvas.drawText(text2, x_axis, y, textPaint);

            if (rect.equals("Y")) {
                pageCanvas.drawRect((x_axis) - 30, (y-70), (x_axis + textWidth) +30, (y + 30), framePaint);
            }
        }

        if (m.equals("L")) {
            x_axis = 150;
            textWidth = textPaint.measureText(text2);
            pageCanvas.drawText(text2, x_axis, y, textPaint);
            if (rect.equals("Y")) {
                pageCanvas.drawRect((x_axis - 30), (y-70), (x_axis + textWidth) +30, (y + 30), framePaint);
             }
        }

        if (m.equals("BL")) {
            textWidth = textPaint.measureText(text2);
            // The text starts 100 px after the previous text's right edge: previous x 150 and
            // width 200 give x 450.
            x_axis = (cursorX + lastTextWidth +100);
            pageCanvas.drawText(text2, x_axis, y, textPaint);

            if (rect.equals("Y")) {
                pageCanvas.drawRect((x_axis) - 30, (y-70), (x_axis + textWidth) +30, (y + 30), framePaint);
            }
        }

        // تحديث قيم cursor و lastTextWidth
        cursorX = x_axis;
        lastTextWidth = textWidth;

    }
    /**
     * Writes bmp as FEDAN/<folder>/<name>.png, under Downloads on Android 11+ and under the
     * external storage root before that. An existing file of that name is overwritten. mkdirs
     * returns false when the folder already exists, so the retry and the delete only act on a
     * newly made folder. Failures are only logged, and the toast appears once the image has been
     * written.
     */
    public void saveBitmap(String folder,String name,Bitmap bmp) {
        String storageType = "";



        try {
            File baseDir;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                baseDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                storageType = "DOWNLOADS";
            } else {
                baseDir = Environment.getExternalStorageDirectory();
                storageType = "INTERNAL MEMORY";
            }

            // folder is the inspection number as typed, so each inspection gets its own folder and
            // a repeated number writes into the same one.
            String path = baseDir.getAbsolutePath() + "/FEDAN/" + folder + "/";

            File dir = new File(path);
            File file1 = new File(dir, name + ".png");

            boolean created = dir.mkdirs();
            if (!created) {
                // فشل إنشاء المجلد، حاول مرة أخرى
                created = dir.mkdirs();
            }
            if (created) {
                file1.delete();
            }

            try (FileOutputStream fos = new FileOutputStream(file1)) {
                // PNG is lossless, so the quality value 90 has no effect on the output.
                if (bmp.compress(Bitmap.CompressFormat.PNG, 90, fos))
                    Toast.makeText(this, " تم حفظ الصورة في " + storageType + " / FEDAN / " + folder,
                            Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
