/*
 * Shows the camera target as WGS84, UTM and Egyptian-grid coordinates and lets the user measure
 * distances, bearings, areas and path lengths by tapping while the camera center moves. onCreate
 * binds the views, the mode spinner and the buttons, then asks for the map. onMapReady restores
 * the last camera position, draws any shape the launching intent describes and installs a
 * camera-idle listener. Each camera idle runs updateLocation, which redraws the overlay for the
 * current spinner mode and installs the tap, polygon-click and polyline-click handlers; those
 * handlers change shared fields (pathPoints, drawState, measureToggle, rectToggle, kmlFlag) that
 * the next updateLocation reads. shareResults and copyPoints export the finished point lists as
 * formatted by buildText, and KML files chosen through the picker are parsed and redrawn as plain
 * overlays.
 */
package telmezo.triangle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

import com.google.maps.android.SphericalUtil;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.kml.KmlContainer;
import com.google.maps.android.data.kml.KmlLayer;
import com.google.maps.android.data.kml.KmlLineString;
import com.google.maps.android.data.kml.KmlMultiGeometry;
import com.google.maps.android.data.kml.KmlPlacemark;
import com.google.maps.android.data.kml.KmlPoint;
import com.google.maps.android.data.kml.KmlPolygon;
import com.google.maps.android.ui.IconGenerator;

/**
 * The map callbacks and listeners communicate only through the fields below, so the order of taps
 * and camera moves decides what each redraw shows.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Assigned in onMapReady; every method that draws or reads the camera goes through it, so none
     * of them may run before the map is ready.
     */
    private GoogleMap mapController;
    Button mainButton;
    /**
     * Created at the initial camera target in onMapReady and moved to the new target on every
     * camera idle.
     */
    private Marker locationMarker;
    TextView resultText;
    Button kmlButton;
    Button copyButton;
    /**
     * Camera target at the last camera idle; the mode redraws use it as the moving end of lines
     * and shapes.
     */
    LatLng currentLatLng;
    /**
     * Camera target at the last map tap, not the touched position; mode 4 overwrites it with its
     * fixed coordinate on each redraw.
     */
    LatLng tapLatLng;
    LatLng tempLatLng;
    /**
     * Opposite corners of the last grid square, kept for fitting the camera.
     */
    LatLng corner2;
    LatLng corner4;
    /**
     * Corners of the last drawRectangle result in drawing order; rectPoint1 is the tapped start
     * point.
     */
    LatLng rectPoint1;
    LatLng rectPoint2;
    LatLng rectPoint3;
    /**
     * Geometry of the placemark that renderFeatures is drawing at the moment.
     */
    public Geometry currentGeometry;
    LatLng rectPoint4;
    /**
     * Live polygon of mode 2: while drawing it holds the tapped vertices plus the camera target;
     * after closing it is redrawn from the tapped vertices only.
     */
    Polygon pathPolygon;
    /**
     * Red-filled copy of the KML polygon last clicked in mode 2; every polygon click removes it
     * first, so at most one is shown.
     */
    Polygon kmlHighlight;
    /**
     * Shared by drawRectangle, loadShape and drawGridSquare; each removes the previous one, so
     * only the latest of those shapes stays on the map.
     */
    Polygon polygonOverlay;
    /**
     * Path drawn by loadShape; removed at the start of each loadShape call.
     */
    Polyline loadedPolyline;
    /**
     * Sheet outline redrawn on each camera idle in modes 5 and 6; gridOverlay2 is drawn only in
     * mode 6 and mode 5 does not remove it.
     */
    Polygon gridOverlay1;
    Polygon gridOverlay2;
    /**
     * Corner markers of the rectangle, redrawn with it in yellow, blue, magenta and green for
     * corners 1 to 4.
     */
    Circle cornerCircle1;
    Circle cornerCircle2;
    Circle cornerCircle3;
    Circle cornerCircle4;
    /**
     * Hold only the last KML line and polygon drawn; earlier ones stay on the map without a
     * reference.
     */
    Polyline kmlLine;
    Polygon kmlPolygon;
    /**
     * Last label marker added; markerMap keeps the others.
     */
    Marker labelMarker;
    /**
     * Set to null before each load, so it is null whenever the last chosen file failed to open or
     * parse.
     */
    KmlLayer kmlReader = null;
    /**
     * Shared by modes 1, 3 and 4; each redraw removes the previous line. Only the mode 3 line is
     * created clickable, so finishMeasure can only match a path-length line.
     */
    Polyline measureLine = null;
    /**
     * Diagonal drawn across the rectangle: corners 4 to 2 for RECT, corners 1 to 3 for RECT22.
     */
    Polyline rectLine = null;
    /**
     * Vertices tapped in modes 2 and 3, in tap order; cleared when the polygon is closed or the
     * path is finished.
     */
    List pathPoints = new ArrayList();
    /**
     * pathPoints plus the current camera target, rebuilt on each idle in modes 2 and 3 so the live
     * vertex never enters pathPoints.
     */
    List measurePoints = new ArrayList();
    /**
     * Scratch list cleared and refilled by drawRectangle, loadShape, drawGridSquare and the grid
     * modes of updateLocation; anything that must outlast the next of these calls has to be copied
     * out.
     */
    List shapePoints = new ArrayList();
    /**
     * Vertices of the finished polygon: a closed drawn polygon, a clicked KML polygon or a
     * POLYGON200 shape; read by shareResults and copyPoints.
     */
    List polygonPoints = new ArrayList();
    /**
     * Vertices of the finished mode 3 path or of a POLYLINE200 shape; exported while drawState is
     * 0 in mode 3.
     */
    List polylinePoints = new ArrayList();
    /**
     * Copy of the last rectangle's four corners; exported in mode 2 when shapeType is RECT or
     * RECT22.
     */
    List rectPoints = new ArrayList();
    /**
     * Points picked by shareResults for export; SnapshotCallback reads them later to size the
     * crop.
     */
    List selectedPoints = new ArrayList();
    /**
     * Flips between 0 and 100 on every tap in modes 1 and 4. Mode 1 redraws its line while the
     * value is 0 and mode 4 while it is 100, so in each mode one tap starts the line following the
     * camera and the next freezes it.
     */
    double measureToggle = 100;
    /**
     * Starts at 100; 100 while vertices are being added and drawn live, 500 once the polygon is
     * closed, 0 after a path is finished or when mode 2 or 3 is picked before any tap.
     */
    double drawState = 100;
    /**
     * Flips between 0 and 100 on each tap while shapeType is RECT or RECT22; the rectangle follows
     * the camera only while it is 0.
     */
    double rectToggle = 100;
    /**
     * 100 after a mode 2 click on a KML polygon, 0 after any other polygon click; lets
     * shareResults and copyPoints export polygonPoints.
     */
    double kmlFlag = 0;
    /**
     * Stays "_" unless the intent asks for RECT or RECT22; in those two, mode 2 taps anchor a
     * rectangle instead of adding polygon vertices.
     */
    String shapeType = "_";
    /**
     * Rectangle dimensions from the intent extra RECT2; drawRectangle reads indices 0, 1, 2, 3, 5
     * and 6. Remains an all-zero array unless a rectangle shape replaces it.
     */
    double[] rectParams = new double[10];
    /**
     * Number in the next polygon vertex label: the first tap is labeled P1; reset to 0 when the
     * polygon is closed.
     */
    int pathCounter = 0;
    /**
     * Label markers keyed by their text; a repeated label such as P1 on a later polygon replaces
     * the earlier entry. Its markers are removed from the map when a tap follows a closed polygon.
     */
    HashMap<String, Marker> markerMap = new HashMap<>();
    int permissionAttempts = 0;
    /**
     * Cached spinner position, set by the spinner and refreshed in onMapTap and updateLocation;
     * shareResults and copyPoints read it as it stands.
     */
    int mode;
    /**
     * Positions read by this class: 0 coordinates, 1 distance and bearing between taps, 2 area, 3
     * path length, 4 distance and bearing to a fixed point, 5 and 6 grid sheets.
     */
    Spinner modeSpinner;

    AdView adView;
    Button sendButton;
    /**
     * Eight fixed decimals, e.g. 30.5 gives 30.50000000. The others group thousands: meterFormat
     * gives 1,234.500 for 1234.5 and wholeFormat gives 1,235 for 1234.6. Symbols follow the
     * default locale.
     */
    DecimalFormat coordFormat = new DecimalFormat("0.00000000");
    DecimalFormat meterFormat = new DecimalFormat("###,###.000");
    DecimalFormat oneDecimalFormat = new DecimalFormat("###,###.0");
    DecimalFormat wholeFormat = new DecimalFormat("###,###");
    /**
     * Collects every coordinate drawn from a KML file; recreated at the start of each loadKmlFile.
     */
    LatLngBounds.Builder kmlBoundsBuilder = new LatLngBounds.Builder();


    //=======================Projection Constants==========================

    static double semiMajorWgs84 = MainActivity.getProjectionConstant("a_wgs84");        // Earth equatorial radius (m)
    static double semiMinorWgs84 = MainActivity.getProjectionConstant("b_wgs84");        // Earth polar radius (m)

    /**
     * Helmert ellipsoid axes, used for the Egyptian grid conversions in computeCoordinates and in
     * mode 5.
     */
    static double semiMajorHelmert = MainActivity.getProjectionConstant("a_helmart");
    static double semiMinorHelmert = MainActivity.getProjectionConstant("b_helmart");

    /**
     * Resolved once when the class loads and shared by every instance; the UTM conversions in
     * computeCoordinates and drawRectangle use them.
     */
    static double eccentricityWgs84    = MainActivity.getProjectionConstant("e0_wgs84");
    static double northingOriginWgs84 = MainActivity.getProjectionConstant("n0_wgs84");
    static double scaleFactorWgs84    = MainActivity.getProjectionConstant("f0_wgs84");    // UTM scale factor
    static double originLatitudeWgs84    = MainActivity.getProjectionConstant("phi0_wgs84");

    //====================================================================


    double totalDistance = 0;
    /**
     * Mode 3 distances in metres: lastSegmentDistance is the live segment, accumulatedDistance the
     * sum of finished segments, savedDistance the total kept by finishMeasure for export. Example:
     * tap, move 100 m, tap, move 50 m leaves accumulated 100, last 50 and total 150.
     */
    float lastSegmentDistance,accumulatedDistance,savedDistance;
    /**
     * Reused by modes 3 and 4; mode 1, drawRectangle and distanceBetween declare locals of the
     * same names.
     */
    Location locationA,locationB;


    private static void onAdsInitialized(InitializationStatus status) {
    }

    // Kick off the flow: let user choose a file
    private void pickKmlFile(View v) {
        // The picker is limited to the KML MIME type; its result reaches onFilePicked through
        // filePickerLauncher.
        Intent intent = MainActivity.createOpenDocumentIntent(this, "application/vnd.google-earth.kml+xml");
        filePickerLauncher.launch(intent);
    }

    private void openMain(View v) {

        // Starts MainActivity on top of this one; this activity stays in the back stack.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);}

    // Writes the bitmap as a PNG into the FEDAN/SET folder
    public void saveBitmap(Bitmap bitmap, String name) {
        try {
            // API level R and later write under the public Downloads folder, older levels under
            // the external storage root; both get /FEDAN/SET/ appended.
            File downloads = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    : Environment.getExternalStorageDirectory();
            File dir = new File(downloads.getAbsolutePath() + "/FEDAN/SET/");
            File file = new File(dir, name + ".png");

            boolean ok = dir.mkdirs() || dir.mkdirs();
            if (ok) file.delete();

            // try-with-resources closes the stream even when compress fails; PNG is lossless, so
            // the quality 90 has no effect. Any exception is printed and dropped, so a failed save
            // does not propagate to the snapshot callback.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request,
     * through an explanation dialog if the user denied before, and returns false at once; the
     * answer arrives later under request code 100.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this)
                        .setTitle("تصدير ملف")
                        .setMessage("يجب السماح لتصدير ملفات")
                        .setPositiveButton("ok", (dialog, which) -> requestStoragePermission(dialog, which))
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
            return false;
        }
        return true; // already granted
    }




    private void requestStoragePermission(
            DialogInterface dialogInterface, int which) {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                100);
    }


    public void requestLocationAccess() {       // Ask for fine location permission if it is missing
        permissionAttempts++;

        // If permission not granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {

        permissionAttempts++;

            // If previously denied
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionAttempts++;
                // Shown only after an earlier denial; its OK button repeats the request through
                // requestLocationPermission with the same code 99.
                new AlertDialog.Builder(this)
                        .setTitle("جي بي اس")
                        .setMessage("يجب السماح لتشغيل الجي بي اس")
                        .setPositiveButton("ok", (dialog, which) -> requestLocationPermission(dialog, which))
                        .create()
                        .show();
            } else {
                // First-time request
                permissionAttempts++;
                // Request code 99 matches the one used from the dialog.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
        }
        permissionAttempts++;
    }

   private void requestLocationPermission(DialogInterface dialogInterface, int which){

       ActivityCompat.requestPermissions(MapsActivity.this,
               new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
               99);
   }



    /**
     * A cancelled pick or an empty result leaves the map unchanged.
     */
    private void onFilePicked(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) return;
        Intent data = result.getData();
        if (data == null) return;

        loadKmlFile(data.getData());
    }

    // Map ready
    @Override
    public void onMapReady(
            @androidx.annotation.NonNull final GoogleMap map) {
        // Stored first because every drawing method below, and updateLocation later, goes through
        // this field.
        this.mapController = map;

        //============ First Step : Restore last locations ================================================

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Written as strings by updateLocation on every camera idle; the first start falls back to
        // 30, 31. A non-numeric stored value would make parseDouble throw.
        String savedLat = prefs.getString("lat", "30"); // default if none
        String savedLong = prefs.getString("long", "31");

        double lat = Double.parseDouble(savedLat);
        double lng = Double.parseDouble(savedLong);

        LatLng lastLocation = new LatLng(lat, lng);

        // The animation only starts here, so the camera target read just below may still be the
        // previous position until the map settles.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lastLocation, 15f);
        mapController.animateCamera(cameraUpdate);

        //====================== Handle intent extras ======================================================

        String RECTnum = getIntent().getStringExtra("lat500");
        String RECTnum2 = getIntent().getStringExtra("long500");

        // cc500 chooses what to draw, lat500 and long500 give its origin, and cc5010 carries a
        // "lat,long:" point list for loadShape.
        String SHAPE = getIntent().getStringExtra("cc500");
        String intentVal =  getIntent().getStringExtra("cc5010");

        double  latRect =0;
        double  longRect =0;

        // A missing origin extra leaves 0.
        if(RECTnum != null){latRect = Double.parseDouble(RECTnum);}
        if(RECTnum2 != null){longRect = Double.parseDouble(RECTnum2);}

        Bitmap icon = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.icons10, null)).getBitmap() ;

        // The marker icon is scaled to 100 by 100 pixels and anchored at its center.
        Bitmap smallMarkerLabel = Bitmap.createScaledBitmap(icon, 100, 100, false);

        //========================== Draw Current location marker =========================================

        double currentLat = mapController.getCameraPosition().target.latitude;
        double currentLong = mapController.getCameraPosition().target.longitude;

        LatLng mNewLatLng = new LatLng(currentLat, currentLong);
        // Placed at the camera target; updateLocation moves it on every camera idle.
        locationMarker = mapController.addMarker(new MarkerOptions()
                . icon(BitmapDescriptorFactory.fromBitmap(smallMarkerLabel))
                .anchor(0.5f, 0.5f)
                .draggable(false)
                .flat(true)
                .position(mNewLatLng));

        //============================================================================================

        //============ Check for RECT ===================================================


        if( SHAPE != null && SHAPE.equals("RECT")) {
            // Switching the spinner to area mode runs its listener, which sets mode to 2 and
            // drawState to 0.
            modeSpinner.setSelection(2);
             // getDoubleArrayExtra returns null when the extra is missing; drawRectangle then
             // keeps every length at 0.
             rectParams = getIntent().getDoubleArrayExtra("RECT2");
            shapeType = "RECT";
        }

        if( SHAPE != null && SHAPE.equals("RECT22")) {
            modeSpinner.setSelection(2);
            rectParams = getIntent().getDoubleArrayExtra("RECT2");
            shapeType = "RECT22";
        }

        //======================= Check for POINT ===========================================

        if( SHAPE != null && SHAPE.equals("100") ) {

            // A POINT target is one labeled marker, and the camera fits bounds built from that
            // single point.
            LatLng point = new LatLng(latRect,longRect);

            Marker marker = mapController.addMarker(new MarkerOptions()
                    .position(point)
                    .snippet("هنا")
                    .title("1"));
            if (marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icons48));
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(point);
            LatLngBounds bounds = builder.build();

            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 20);
            // Duration 1 ms, so the move is effectively a jump.
            mapController.animateCamera(update, 1, null);
        }

        //================= Check for Big Squares of 2M===========================================

        if( SHAPE != null && SHAPE.equals("2000000") ) {
            // sideX is the longitude span and sideY the latitude span in degrees, e.g. 2000000
            // covers 12° of longitude by 10° of latitude and 100000 covers 0.666666667° by 0.5°.
            drawGridSquare(latRect,longRect,12,10);
        }



        //================= Check for Big Squares of 1M===========================================

        if( SHAPE != null && SHAPE.equals("1000000") ) {
            drawGridSquare(latRect,longRect,6,4);
        }



        //================= Check for Big Squares of 500K===========================================

        if( SHAPE != null && SHAPE.equals("500000") ) {
            drawGridSquare(latRect,longRect,3,2);
        }

        //================= Check for Big Squares of 250K===========================================

        if( SHAPE != null && SHAPE.equals("250000") ) {
            drawGridSquare(latRect,longRect,1.5,1);
        }

        //================= Check for Squares of 100K===========================================

        if(SHAPE != null && SHAPE.equals("100000")) {
            drawGridSquare(latRect, longRect, 0.666666667, 0.5);       // Draw polygon of 100K grid
        }

        //================= Check for passed polygons, polylines and points ============================================


        if( SHAPE != null && SHAPE.equals("POLYGON100") && intentVal != null) {

                // POLYGON100 only draws the outline; unlike POLYGON200 it is not made the
                // exportable polygon.
                loadShape(intentVal,SHAPE);

        }

        if( SHAPE != null && SHAPE.equals("POLYGON200") && intentVal != null) {
            // POLYGON200 also switches to area mode; after loadShape's delay it becomes
            // polygonPoints with drawState 500.
            modeSpinner.setSelection(2);
            loadShape(intentVal,SHAPE);

        }

        if( SHAPE != null && SHAPE.equals("POLYLINE100") && intentVal != null) {

            // A missing cc5020 counts as empty, so the two extras join into one point list.
            loadShape(intentVal + java.util.Objects.toString(getIntent().getStringExtra("cc5020"), ""), SHAPE); // cc5020: the outline's overflow part
        }

        if( SHAPE != null && SHAPE.equals("POLYLINE200") && intentVal != null) {
            // POLYLINE200 switches to path mode and is later registered as polylinePoints with
            // drawState 0.
            modeSpinner.setSelection(3);
            loadShape(intentVal,SHAPE);
        }

        // POINT200 draws one numbered label per point, P1, P2 and so on.
        if(SHAPE != null && SHAPE.equals("POINT200") && intentVal != null) {
            loadShape(intentVal,SHAPE);
        }

        //===================Last Step: Draw Map Button ============================================

        mapController.setMapType(1);
        // Each press moves to the next map type and shows its name: type 0 none, 1 normal, 2
        // satellite, 3 terrain, 4 hybrid, then back to 0.
        Button b = findViewById(R.id.button13);

        // Cycle through the map types
        b.setOnClickListener(v -> {

            int mapType = mapController.getMapType();

            // Example: from type 1, set just above, a press selects type 2 and shows the Sat
            // label.
            switch (mapType) {
                case 0 -> {
                    b.setText(R.string.map);
                    mapController.setMapType(1);
                }

                case 1 -> {
                    b.setText(R.string.Sat);
                    mapController.setMapType(2);
                }

                case 2 -> {
                    b.setText(R.string.ter);
                    mapController.setMapType(3);
                }

                case 3 -> {
                    b.setText(R.string.hyb);
                    mapController.setMapType(4);
                }

                case 4 -> {
                    b.setText(R.string.none);
                    mapController.setMapType(0);
                }
            }
        });

        //================ Map settings ==================================================

        mapController.setPadding(0, 0, 0, 0);
        mapController.getUiSettings().setZoomControlsEnabled(true);
        mapController.getUiSettings().setZoomGesturesEnabled(true);
        mapController.getUiSettings().setCompassEnabled(true);
        mapController.getUiSettings().setMyLocationButtonEnabled(true);
        mapController.getUiSettings().setMapToolbarEnabled(true);

        mapController.setBuildingsEnabled(false);
        // setMyLocationEnabled throws without the location permission; it is checked only once,
        // when the map becomes ready.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mapController.setMyLocationEnabled( true);
        }else{mapController.setMyLocationEnabled(false);
        }

        //=========== refresh the readouts whenever the camera settles ==============================

        map.setOnCameraIdleListener(() -> updateLocation(prefs, map));               //save last location and redraw

    }

    // Map tap: record the camera target as a new point
    private void onMapTap(
                          LatLng point
    ) {

        // point is not read; taps act on the camera center, so vertices land where the location
        // marker sits.
        double currentLat = mapController.getCameraPosition().target.latitude;
        double currentLong = mapController.getCameraPosition().target.longitude;

        tapLatLng =new LatLng(currentLat, currentLong);

        // A tap after a closed polygon removes the old vertex labels from the map; their entries
        // stay in markerMap.
        if(drawState==500){                 //Clear location markers when restart drawing a new polygon
            for (Marker marker : markerMap.values()) {
                marker.remove();
            }
        }

        mode = modeSpinner.getSelectedItemPosition();
        // In mode 1 the first tap starts a line from this point to the camera and the second
        // freezes it; a third starts a new line from the new tap.
        if(mode==1){
            if(measureToggle ==0){measureToggle =100;}
            else{measureToggle =0;}
        }

        // Toggles whether the rectangle follows the camera; the tap also becomes corner 1 of the
        // next redraw.
        if(shapeType.equals("RECT")||shapeType.equals("RECT22")){               //Click process for rectangle mode
            if(rectToggle ==0){rectToggle =100;}
            else{rectToggle =0;}
        }


        // Rectangle shapes skip vertex adding, so RECT and RECT22 never build a free polygon.
        if(mode==2 && !shapeType.equals("RECT") && !shapeType.equals("RECT22")) {                      //click process for polygon mode
 // Labels run P1, P2 and so on from the first tap after a close; drawState 100 reopens live
 // drawing even after a closed polygon at 500.
 ++pathCounter;
            String name = "P" + pathCounter;

            pathPoints.add(tapLatLng);             //dynamic add the new tapped point to the array list
            addLabel(name, tapLatLng);
            drawState =100;

        }

        if(mode==3) {                      //click process for path mode
            pathPoints.add(tapLatLng);             //dynamic add the new tapped point to the array list
            // Folds the live segment into the running total before the new tap becomes the start
            // of the next segment.
            accumulatedDistance=accumulatedDistance+lastSegmentDistance;
            lastSegmentDistance=0;                // a second tap before the camera moves adds nothing
            drawState =100;
        }

        // Mode 4 draws while measureToggle is 100, so the first tap freezes the line to the fixed
        // point and the next releases it; the flag is shared with mode 1.
        if(mode==4){
            if(measureToggle ==0){measureToggle =100;}
            else{measureToggle =0;}
        }


    }

    /**
     * Returning true consumes the marker click, so the map shows no info window and does not move
     * the camera.
     */
    private static boolean acceptMarker(
            @androidx.annotation.NonNull final Marker marker
    ) {
        return true;
    }

    /**
     * Handles clicks on the two clickable polygon kinds: KML polygons tagged "kml", picked for
     * export in mode 2, and the live mode 2 polygon, which a click closes.
     */
    private void onPolygonClick(
            @androidx.annotation.NonNull final Polygon polygon
    ) {
        // Only KML polygons carry a tag; the others give null here.
        String tag = (String) polygon.getTag();
        // Every polygon click clears kmlFlag first, so only a click that picks a KML polygon sets
        // it again.
        kmlFlag=0;

        // Check if a previous polygon exists and remove it
        if (kmlHighlight != null) {
            kmlHighlight.remove();
        }
        if (tag != null && mode==2 && tag.equals("kml")) {

            // The highlight is clickable but untagged, so clicking it removes it and leaves
            // kmlFlag at 0.
            kmlHighlight = mapController.addPolygon(new PolygonOptions()
                    .clickable(true)
                    .strokeColor(Color.YELLOW)
                    .fillColor(Color.RED)
                    .addAll(polygon.getPoints()));

            // SphericalUtil.computeArea returns square metres; indices 1, 2 and 5 of
            // MainActivity.formatAreaParts are printed beside the fedan, kirat2 and sahm labels.
            double a = SphericalUtil.computeArea(polygon.getPoints());
            String area = meterFormat.format(SphericalUtil.computeArea(polygon.getPoints()));
            String new_feddan ="(" + MainActivity.formatAreaParts(a)[1] + " _ " + getString(R.string.fedan) + ")("
                    + MainActivity.formatAreaParts(a)[2] + " _ " + getString(R.string.kirat2) + ")("
                    + MainActivity.formatAreaParts(a)[5] + " _ " + getString(R.string.sahm) + ") ";

            String new_area = ( getString(R.string.area) + " = " + area + getString(R.string.m_2)+"\n"+new_feddan);
            resultText.setText(new_area);

            // polygonPoints gets its own list, read later by shareResults and copyPoints.
            polygonPoints =new ArrayList<>(polygon.getPoints()) ;
            kmlFlag=100;

        }

        // Closing needs drawState 100, so a closed polygon, at 500, ignores further clicks.
        if(mode==2 && polygon.equals(pathPolygon)        //click on path line to make polygon
                && drawState ==100 ){

            // The live version includes the camera vertex; the closed one is redrawn from the
            // tapped vertices only.
            pathPolygon.remove();            //remove path polygon array
            drawState =500;
            pathCounter =0;

            pathPolygon = mapController.addPolygon(new PolygonOptions()
                    .clickable(true)
                    .strokeColor(Color.BLUE)
                    .addAll(pathPoints));

            // With fewer than three tapped vertices the area is 0.
            double a = SphericalUtil.computeArea(pathPoints);
            String area = meterFormat.format(SphericalUtil.computeArea(pathPoints));
            String new_feddan ="(" + MainActivity.formatAreaParts(a)[1] + " _ " + getString(R.string.fedan) + ")("
                    + MainActivity.formatAreaParts(a)[2] + " _ " + getString(R.string.kirat2) + ")("
                    + MainActivity.formatAreaParts(a)[5] + " _ " + getString(R.string.sahm) + ") ";

            String new_area = ( getString(R.string.area) + " = " + area + getString(R.string.m_2)+"\n"+new_feddan);
            resultText.setText(new_area);

            // The copy must be taken before pathPoints is cleared on the next line, or
            // polygonPoints would end up empty.
            polygonPoints =new ArrayList<>(pathPoints) ;          //save the path polyline array to the polygon array
            pathPoints.clear();
            measurePoints.clear();
        }


    }

    /**
     * Only the mode 3 line is created clickable, so other polylines never match the test below.
     */
    private void finishMeasure(
            @androidx.annotation.NonNull final Polyline polyline
    ) {

        // Tapping the measuring line finishes the length measurement
        if (polyline.equals(measureLine)) {
            measureLine.remove();
            // drawState 0 stops updateLocation from redrawing the path, so the redrawn line ends
            // at the last tap rather than at the camera.
            drawState =0;

            measureLine = mapController.addPolyline(new PolylineOptions()
                    .addAll(pathPoints) // Measurement points list
                    .width(10f)
                    .color(Color.BLUE));

            // Shows the sum of finished segments only; the live segment toward the camera is
            // dropped. The value prints with the float's default text, not meterFormat.
            String length = ( getString(R.string.distance) + " = "+ accumulatedDistance +getString(R.string.m_1));

            resultText.setText(length);

            // polylinePoints and savedDistance keep the finished path for shareResults and
            // copyPoints before the working state is cleared.
            polylinePoints = new ArrayList<>(pathPoints);
            savedDistance=accumulatedDistance;

            pathPoints.clear();
            measurePoints.clear();
            // Resetting all three counters makes the next tap start a new path from zero.
            totalDistance=0;
            accumulatedDistance=0;
            lastSegmentDistance=0;
        }

    }

    // Camera update: refresh the marker, overlays and readouts
    private void updateLocation(SharedPreferences prefs, GoogleMap map) {

        double currentLatF = mapController.getCameraPosition().target.latitude;
        double currentLongF = mapController.getCameraPosition().target.longitude;
        // lat and lng are shown only by mode 0; currentLatLng is the moving end used by every mode
        // below.
        String lat = coordFormat.format(currentLatF);
        String lng= coordFormat.format(currentLongF);

        currentLatLng = new LatLng( currentLatF, currentLongF);

        // Entries 6 and 7 are the position after ETM_GPS_2.wgs84ToEgypt. Grid modes 5 and 6 act
        // only when entry 7 lies in [29, 33).
        double latETM_1 = computeCoordinates( currentLatF, currentLongF, "NONE")[6];
        double longETM_1 = computeCoordinates( currentLatF, currentLongF, "NONE")[7];

        String latS = String.valueOf(currentLatF);
        String longS = String.valueOf(currentLongF);

        // Saved on every idle so onMapReady can reopen the map where it was left; full double
        // precision is kept as text.
        prefs.edit().putString("lat", latS).apply();
        prefs.edit().putString("long", longS).apply();

        // Mode 6 outlines two sheets around the camera: a 0.04° by 0.05° square from
        // getGridSquare's corner and a 0.01° by 0.0125° square inside it. Both are replaced on
        // every idle.
        if (mode == 6 && longETM_1>= 29 && longETM_1 < 33) {

            if(gridOverlay1!=null) {
                gridOverlay1.remove();
            }

            if(gridOverlay2!=null) {
                gridOverlay2.remove();
            }

            shapePoints.clear();

            // getGridSquare takes longitude first and returns the corner longitude at [0],
            // latitude at [1], the two sheet numbers at [2] and [3] and the belt at [4].
            double latCenter=ETM_GPS_2.getGridSquare( longETM_1, latETM_1)[1];
            double longCenter=ETM_GPS_2.getGridSquare( longETM_1, latETM_1)[0];

            double belt = ETM_GPS_2.getGridSquare( longETM_1, latETM_1)[4];
            String Fedan1 = wholeFormat.format(belt);

            double first_sheet_number =ETM_GPS_2.getGridSquare( longETM_1, latETM_1)[2];
            double second_sheet_number =ETM_GPS_2.getGridSquare( longETM_1, latETM_1)[3];

            // Corners are offset in Egyptian-datum degrees and then converted, so the outline
            // lands on WGS84 map coordinates.
            double[]p1=ETM_GPS_2.egypt_to_wgs84( latCenter,longCenter,0);
            double[]p2=ETM_GPS_2.egypt_to_wgs84( latCenter+0.04,longCenter,0);
            double[]p3=ETM_GPS_2.egypt_to_wgs84( latCenter+0.04,longCenter+0.05,0);
            double[]p4=ETM_GPS_2.egypt_to_wgs84( latCenter,longCenter+0.05,0);

            tempLatLng = new LatLng(p1[0], p1[1]);            //  Corner 1
            shapePoints.add(tempLatLng);
            tempLatLng = new LatLng(p2[0], p2[1]);    //  Corner 2
            shapePoints.add(tempLatLng);
            tempLatLng = new LatLng(p3[0], p3[1]);    //  Corner 3
            shapePoints.add(tempLatLng);
            tempLatLng = new LatLng(p4[0], p4[1]);            //   Corner 4
            shapePoints.add(tempLatLng);


            gridOverlay1 = mapController.addPolygon(new PolygonOptions()
                    .clickable(false)
                    .addAll(shapePoints)
                    .strokeColor(Color.BLUE));

            shapePoints.clear();

            // Here only the corner is converted; the 0.01° and 0.0125° offsets are added
            // afterwards in WGS84 degrees.
            double[]p_1=ETM_GPS_2.egypt_to_wgs84( second_sheet_number,first_sheet_number,0);


            tempLatLng = new LatLng(p_1[0], p_1[1]);            //  Corner 1
            shapePoints.add(tempLatLng);
            tempLatLng = new LatLng(p_1[0]+0.01, p_1[1]);    //  Corner 2
            shapePoints.add(tempLatLng);
            tempLatLng = new LatLng(p_1[0]+0.01, p_1[1]+0.0125);    //  Corner 3
            shapePoints.add(tempLatLng);
            tempLatLng = new LatLng(p_1[0], p_1[1]+0.0125);            //   Corner 4
            shapePoints.add(tempLatLng);


            gridOverlay2 = mapController.addPolygon(new PolygonOptions()
                    .clickable(false)
                    .addAll(shapePoints)
                    .strokeColor(Color.RED));

            // East and north are computeCoordinates entries 0 and 1.
            String newLab_1 = meterFormat.format(computeCoordinates( currentLatF, currentLongF, "NONE")[0]) ;
            String newLab_2 = meterFormat.format(computeCoordinates( currentLatF, currentLongF, "NONE")[1]) ;



            String msg = (getString(R.string.east) + " = " + newLab_1 + "\n" + getString(R.string.north) + " = " + newLab_2);

            // z and s count 0.04° and 0.05° steps from 30 N, 31 E. The quadrant picks the label
            // resource, and nonnegative counts get 1 added so cells are numbered from 1. Example:
            // latCenter 30.08 and longCenter 30.95 give z 2 and s −1, hence map_name_old_2 with
            // cells 3 and 1.
            double z = (latCenter - 30) / 0.04;
            double s = (longCenter - 31) / 0.05;

            String SubNumber_Final = "";

            // Changing z and s in the first branch keeps the later tests false, so exactly one
            // branch runs.
            if (z >= 0 && s >= 0) {
                SubNumber_Final = MapsActivity.this.getString(R.string.map_name_old_1);
                z = z + +1;
                s = s + +1;
            }

            if (z >= 0 && s < 0) {
                SubNumber_Final = MapsActivity.this.getString(R.string.map_name_old_2);
                z = z + 1;
            }
            if (z < 0 && s >= 0) {
                SubNumber_Final = MapsActivity.this.getString(R.string.map_name_old_3);
                s = s + +1;
            }
            if (z < 0 && s < 0) {
                SubNumber_Final = MapsActivity.this.getString(R.string.map_name_old_4);
            }

            // wholeFormat rounds, so a count such as 2.9999999 from floating division still prints
            // 3.
            String cellX = wholeFormat.format(Math.abs(z));
            String cellY = wholeFormat.format(Math.abs(s));
            String newLabel;

            // The display language name is compared with its Arabic form; in that locale the parts
            // print belt, cellY, cellX, elsewhere cellX, cellY, belt.
            String systemLanguage = Locale.getDefault().getDisplayLanguage();

            if(systemLanguage.equals("العربية")) {
                 newLabel = (getString(R.string.map_name)+"\n" + SubNumber_Final + " = " + Fedan1 + " - " + cellY + " - " + cellX + "\n" + msg);  // Arabic locale
            }else {
                 newLabel = (getString(R.string.map_name)+"\n" + SubNumber_Final + " = "+ cellX + " - " + cellY + " - " + Fedan1  +"\n" + msg);
            }

            resultText.setText(newLabel);
        }

        // Mode 5 outlines a 1500 by 1000 rectangle in grid units whose corner is
        // computeCoordinates entries 4 and 5 scaled by 1000.
        if (mode == 5 && longETM_1>= 29 && longETM_1 < 33) {

            if(gridOverlay1!=null) {
                gridOverlay1.remove();
            }
            shapePoints.clear();
            double x1=(computeCoordinates( currentLatF, currentLongF, "NONE")[4]) *1000;
            double y1=(computeCoordinates( currentLatF, currentLongF, "NONE")[5]) *1000;

            double x2=x1;
            double y2=y1;
            double y3=y1;

            // Shown as entry 5 / entry 4 with one decimal.
            String Y11 = oneDecimalFormat.format(computeCoordinates(currentLatF, currentLongF, "NONE")[4]);
            String Xref11 = oneDecimalFormat.format(computeCoordinates(currentLatF, currentLongF, "NONE")[5]);

            String east2 = meterFormat.format(computeCoordinates( currentLatF, currentLongF, "NONE")[0]) ;
            String north2 = meterFormat.format(computeCoordinates( currentLatF, currentLongF, "NONE")[1]) ;

            String etmRef = (getString(R.string.east) + " = " + east2 + "\n" + getString(R.string.north) + " = " + north2);

            // Corners are visited in this order: (x, y), (x, y + 1000), (x + 1500, y + 1000), (x +
            // 1500, y). Each is converted with the Helmert ellipsoid and then passed through
            // egypt_to_wgs84.
            double p1=ETM_GPS_2.toLatitudeFromUtm(x1, y1,semiMajorHelmert,semiMinorHelmert,615000,810000,1, 30,31);
            double p2=ETM_GPS_2.toLongitudeFromUtm(x2, y2,semiMajorHelmert,semiMinorHelmert,615000,810000,1, 30,31);
            double[]p3=ETM_GPS_2.egypt_to_wgs84(p1,p2,0);

            tempLatLng = new LatLng(p3[0], p3[1]);            //  Corner 1
            shapePoints.add(tempLatLng);
            //=======================================================================
            double p11=ETM_GPS_2.toLatitudeFromUtm(x1, y2+1000,semiMajorHelmert,semiMinorHelmert,615000,810000,1, 30,31);
            double p21=ETM_GPS_2.toLongitudeFromUtm(x2, y3+1000,semiMajorHelmert,semiMinorHelmert,615000,810000,1, 30,31);
            double[]p31=ETM_GPS_2.egypt_to_wgs84(p11,p21,0);

            tempLatLng = new LatLng(p31[0], p31[1]);    //  Corner 2
            shapePoints.add(tempLatLng);
            //=======================================================================
            double p12=ETM_GPS_2.toLatitudeFromUtm(x1+1500, y1+1000,semiMajorHelmert,semiMinorHelmert,615000,810000,1, 30,31);
            double p22=ETM_GPS_2.toLongitudeFromUtm(x2+1500, y2+1000,semiMajorHelmert,semiMinorHelmert,615000,810000,1, 30,31);
            double[]p32=ETM_GPS_2.egypt_to_wgs84(p12,p22,0);

            tempLatLng = new LatLng(p32[0], p32[1]);    //  Corner 3
            shapePoints.add(tempLatLng);
            //========================================================================
            double p13=ETM_GPS_2.toLatitudeFromUtm(x1+1500, y1,semiMajorHelmert,semiMinorHelmert,615000,810000,1, 30,31);
            double p23=ETM_GPS_2.toLongitudeFromUtm(x2+1500, y2,semiMajorHelmert,semiMinorHelmert,615000,810000,1, 30,31);
            double[]p33=ETM_GPS_2.egypt_to_wgs84(p13,p23,0);

            tempLatLng = new LatLng(p33[0], p33[1]);            //   Corner 4
            shapePoints.add(tempLatLng);
            //========================================================================

            if (y1 >= 0 && y1 < 1000000   ) {
                // Drawn only while y1 is in [0, 1,000,000); outside it the old outline is already
                // removed and the text stays as it was.
                gridOverlay1 = mapController.addPolygon(new PolygonOptions()
                        .clickable(false)
                        .addAll(shapePoints)
                        .strokeColor(Color.BLUE));


                String newLabel = (getString(R.string.map_name)+"\n = " + Xref11+ " / " + Y11  +"\n" + etmRef);

                resultText.setText(newLabel);

            }

        }

        // Mode 0 shows only latitude and longitude with eight decimals.
        if (mode == 0 ) {

            String zone_EGYPT_2 = (getString(R.string.lat1) + " = " + lat + "\n" + getString(R.string.long1) + " = " + lng );
            resultText.setText(zone_EGYPT_2);

        }

        // Move the location marker
        locationMarker.setPosition(currentLatLng);


        // Set on every idle, like the other click listeners at the end of this method.
        mapController.setOnMarkerClickListener(marker -> acceptMarker(marker));

        //========================Square updater==========================================================

        if(shapeType.equals("RECT")||shapeType.equals("RECT22")){               //Click process for rectangle mode
            // tapLatLng stays null until the first tap, so no rectangle is drawn before it.
            if(tapLatLng!=null) {
                // Only in area mode and while the rectangle follows the camera; corner 1 is the
                // tap and the camera gives the direction of the first side.
                if (rectToggle != 100 && mode==2) {
                    drawRectangle(tapLatLng.latitude, tapLatLng.longitude, currentLatLng.latitude, currentLatLng.longitude);
                 }
            }
        }
        //========================Measure Distance==========================================================

        mode = modeSpinner.getSelectedItemPosition();

        // Draws only between the first and second tap of a pair, with the tap as the fixed end.
        if (mode == 1 && tapLatLng!=null && measureToggle !=100 ) {

        if(measureLine!=null) {
            measureLine.remove();
        }

        measureLine = mapController.addPolyline(new PolylineOptions()
                .add(tapLatLng, currentLatLng)
                .width(10f)
                .color(Color.BLUE));
            Location locationA = new Location("point A");
            locationA.setLatitude(tapLatLng.latitude);
            locationA.setLongitude(tapLatLng.longitude);

            Location locationB = new Location("point B");
            locationB.setLatitude(currentLatLng.latitude);
            locationB.setLongitude(currentLatLng.longitude);

            // distance between the two points
            float distance = locationA.distanceTo(locationB);

            // bearingTo returns degrees in (−180, 180]; negatives and zero are shifted, e.g. −90
            // becomes 270 and 0 becomes 360.
            double bearing = locationA.bearingTo(locationB);
            if( bearing <= 0.0 ) {
                bearing = 360.0 + bearing;
            }

            String message = meterFormat.format(distance);
            String new_label = (getString(R.string.distance) + " = " + message + MapsActivity.this.getString(R.string.m_1)+ "\n" + getString(R.string.bearing) + " = " + coordFormat.format(bearing)+ MapsActivity.this.getString(R.string.deg));
            resultText.setText(new_label);
        }
        //========================Calculate Area==========================================================

        if( mode==2 && drawState ==100 && !shapeType.equals("RECT") && !shapeType.equals("RECT22")) {                       //draw polygon for path
            // With a rectangle shape this polygon is not drawn; RECT and RECT22 use drawRectangle
            // instead.
            if(pathPolygon!=null) {
                pathPolygon.remove();
            }
            // The camera target is appended as a live last vertex, so the outline and the area
            // preview include where the next tap would go.
            pathPolygon = mapController.addPolygon(new PolygonOptions()
                    .clickable(true)
                    .addAll(pathPoints)
                    .strokeColor(Color.BLUE)
                    .add(currentLatLng));

            // measurePoints is a fresh copy, so adding the camera target never changes pathPoints.
            measurePoints = new ArrayList(pathPoints);
            measurePoints.add(currentLatLng);

            double a = SphericalUtil.computeArea(measurePoints);
            String area = meterFormat.format(SphericalUtil.computeArea(measurePoints));
            String new_feddan = "(" + MainActivity.formatAreaParts(a)[1] + " _ " + getString(R.string.fedan) + ")("
                    + MainActivity.formatAreaParts(a)[2] + " _ " + getString(R.string.kirat2) + ")("
                    + MainActivity.formatAreaParts(a)[5] + " _ " + getString(R.string.sahm) + ") ";

            String new_area = (getString(R.string.area) + " = " + area + getString(R.string.m_2) + "\n" + new_feddan);

            resultText.setText(new_area);

        }

        //========================Distance and bearing to a fixed point==========================================================

        if(mode==4 && measureToggle ==100) {

            if (measureLine != null) {
                measureLine.remove();
            }

            // Mode 4 always measures from this fixed coordinate, and it replaces tapLatLng.
            tapLatLng = new LatLng(21.422522, 39.826179);
            measureLine = mapController.addPolyline(new PolylineOptions()
                    .add(tapLatLng, currentLatLng)
                    .width(10f)
                    .color(Color.BLUE));
            locationA = new Location("point A");
            locationA.setLatitude(tapLatLng.latitude);
            locationA.setLongitude(tapLatLng.longitude);

            locationB = new Location("point B");
            locationB.setLatitude(currentLatLng.latitude);
            locationB.setLongitude(currentLatLng.longitude);

            // distance between the two points
            float distance = locationB.distanceTo(locationA);

            // Unlike mode 1, distance and bearing run from the camera toward the fixed point.
            double bearing = locationB.bearingTo(locationA);
            if( bearing <= 0.0 ) {
                bearing = 360.0 + bearing;
            }

            String message = meterFormat.format(distance);
            String new_label = (getString(R.string.distance) + " = " + message + MapsActivity.this.getString(R.string.m_1)+ "\n" + getString(R.string.bearing) + " = " + coordFormat.format(bearing)+ MapsActivity.this.getString(R.string.deg));
            resultText.setText(new_label);
        }

////////////////////////////////////////////////////Measure Length

        if( mode==3 && drawState ==100 ) {                       //draw path for measuring length

            if(measureLine!=null) {
                measureLine.remove();
            }

            // The path line runs through every tapped vertex and ends at the camera target.
            measurePoints = new ArrayList(pathPoints);              //save last array and point to a new array
            measurePoints.add(currentLatLng);                       //add the current location to the array

            // Created clickable so a click on it reaches finishMeasure.
            measureLine = mapController.addPolyline(new PolylineOptions()
                    .clickable(true)
                    .addAll(measurePoints)
                    .width(10f)
                    .color(Color.BLUE));

            // The live segment runs from the last tap to the camera.
            locationA = new Location("point A");
            locationA.setLatitude(tapLatLng.latitude);
            locationA.setLongitude(tapLatLng.longitude);

            locationB = new Location("point B");
            locationB.setLatitude(currentLatLng.latitude);
            locationB.setLongitude(currentLatLng.longitude);

            // distance between the two points
            float distance = locationB.distanceTo(locationA);
            // lastSegmentDistance is folded into accumulatedDistance by the next tap.
            lastSegmentDistance =distance;
            totalDistance=accumulatedDistance+distance;

            String message = meterFormat.format(totalDistance);
            String new_label = (getString(R.string.distance) + " = "+ message + getString(R.string.m_1));

            resultText.setText(new_label);

        }

        // These handlers are installed only here, so taps and shape clicks have no effect until
        // the camera has settled once after onMapReady.
        mapController.setOnPolygonClickListener(this::onPolygonClick);           //click polygon
        map.setOnMapClickListener(this::onMapTap);                         //click on map
        map.setOnPolylineClickListener(polyline -> finishMeasure(polyline));              //click on polyline

    }

    /**
     * Returns fractions of the visible map: [0] gap from the screen's west edge to the points'
     * west edge over screen width, [1] gap from the north edge over screen height, [2] width
     * spanned by the points, [3] height spanned, all from ground distances in metres. Example: a
     * 1000 m wide view with the points 200 m from the west edge and 300 m from the east gives 0.2
     * and 0.5.
     */
    public double[] computeRatios(List markers) {


        double[] ratios = new double[4];
        // markers must hold LatLng values and must not be empty, or computeBounds throws.
        double maxLat = computeBounds(markers)[0];
        double minLat = computeBounds(markers)[1];

        double maxLong = computeBounds(markers)[2];
        double minLong = computeBounds(markers)[3];

        // Reads the current view, so the result depends on where the camera is when this runs.
        LatLngBounds curScreen = mapController.getProjection().getVisibleRegion().latLngBounds;

    //===========  Visible screen extents ========

    double Height_a = distanceBetween(curScreen.northeast.latitude,curScreen.northeast.longitude,curScreen.southwest.latitude,curScreen.northeast.longitude);
    // Widths run along the north edge except the west gap, which uses the south edge latitude;
    // heights run along the east edge except the south gap, which uses the west edge.
    double Width_a = distanceBetween(curScreen.northeast.latitude,curScreen.northeast.longitude,curScreen.northeast.latitude,curScreen.southwest.longitude);
    double Width_b = distanceBetween(curScreen.southwest.latitude,curScreen.southwest.longitude,curScreen.southwest.latitude,minLong);
    double Width_c = distanceBetween(curScreen.northeast.latitude,curScreen.northeast.longitude,curScreen.northeast.latitude,maxLong);
    double Height_b = distanceBetween(curScreen.northeast.latitude,curScreen.northeast.longitude,maxLat,curScreen.northeast.longitude);
    double Height_c = distanceBetween(curScreen.southwest.latitude,curScreen.southwest.longitude,minLat,curScreen.southwest.longitude);

    ratios[0]=Width_b / Width_a;
    ratios[1]=Height_b / Height_a;
    ratios[2]=(Width_a - Width_c - Width_b)/Width_a;
    ratios[3]=(Height_a - Height_b - Height_c)/Height_a;

    return ratios;
}

    /**
     * An empty list leaves the camera unchanged.
     */
    public void zoomToPoints(List markers, int padding) {
        if (!markers.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Object obj : markers) {

                // Each entry must be a LatLng; the copy goes into tempLatLng, which other methods
                // also overwrite.
                LatLng m = (LatLng) obj;
                tempLatLng = new LatLng(m.latitude, m.longitude);
                builder.include(tempLatLng);
            }
            // newLatLngBounds with padding needs the map to be laid out; padding is in pixels.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            mapController.animateCamera(update);
        }
    }

    /**
     * Returns [0] max latitude, [1] min latitude, [2] max longitude, [3] min longitude, [4] mean
     * latitude, [5] mean longitude. Example: (30, 31) and (32, 33) give 32, 30, 33, 31, 31, 32. An
     * empty list makes Collections.max throw NoSuchElementException; longitudes are compared as
     * plain numbers without wrapping at ±180.
     */
    public static double[] computeBounds(List markers) {

        double[] values = new double[6];
        ArrayList<Double> listLat = new ArrayList<>();
        ArrayList<Double> listLong = new ArrayList<>();
        int count = 0;
        double totalLat = 0;
        double totalLong = 0;
        for (Object obj : markers) {
            ++count;
            LatLng m = (LatLng) obj;
            listLat.add(m.latitude);
            listLong.add(m.longitude);
            totalLat = totalLat + m.latitude;
            totalLong = totalLong + m.longitude;
        }
        values[0] = Collections.max(listLat);
        values[1] = Collections.min(listLat);
        values[2] = Collections.max(listLong);
        values[3] = Collections.min(listLong);
        values[4] = totalLat / (double) count;
        values[5] = totalLong / (double) count;

        return values;
    }

    /**
     * Draws a four-corner shape that starts at (lat1, lng1) with its first side pointing toward
     * (lat2, lng2). Sides and angles come from rectParams and shapeType; corners are walked in UTM
     * metres and converted back with the start point's meridian.
     */
    public void drawRectangle(double lat1, double lng1, double lat2, double lng2) {

        shapePoints.clear();
        if (polygonOverlay != null) {
            polygonOverlay.remove();
        }

        // UTM entries 2 and 3 and meridian entry 8 of the start point; every corner reuses this
        // meridian, so the shape stays in one zone even across a zone line.
        double start_easting =computeCoordinates( lat1, lng1, "NONE")[2];
        double start_north =computeCoordinates( lat1, lng1, "NONE")[3];
        double meridian =computeCoordinates( lat1, lng1, "NONE")[8];

// Bearing from the first point to the second
        Location locationA = new Location("point A");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lng1);

        Location locationB = new Location("point B");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);

        // Only the direction to the second point is used; its distance does not size the shape.
        double azimuthDeg = locationA.bearingTo(locationB);
        double brng =Math.toRadians(azimuthDeg);

        double pi = Math.toRadians(180);
        double alpha=0;
        double betta=0;
        double c_side=0;
        double a_side=0;
        double d_side=0;
        double corner_d=0;
        double corner_a=0;
        double corner_b=0;
        double angle_a=0;
        double angle_b=0;

        // Indices 4, 7, 8 and 9 are not read. A null rectParams leaves every length at 0.
        if(rectParams!=null) {
            c_side =rectParams[0];
            corner_b =rectParams[1];
            a_side =rectParams[2];
            d_side =rectParams[3];
            corner_d =rectParams[5];
            corner_a =rectParams[6];
        }

            // Interior angles from the law of cosines
            if(shapeType.equals("RECT")) {
                // The law of cosines gives the angle opposite the third side: angle_a lies between
                // corner_b and a_side facing corner_a, angle_b between c_side and corner_b facing
                // corner_d. Example: sides 3 and 4 with opposite side 5 give acos(0), which is
                // 90°.
                angle_a = Math.acos((Math.pow(corner_b, 2) + Math.pow(a_side, 2) - Math.pow(corner_a, 2)) / (2 * corner_b * a_side));
                angle_b = Math.acos((Math.pow(c_side, 2) + Math.pow(corner_b, 2) - Math.pow(corner_d, 2)) / (2 * c_side * corner_b));
            }

            if(shapeType.equals("RECT22")) {
                // RECT22 uses d_side as the second side: angle_a between d_side and a_side facing
                // corner_d, angle_b between c_side and d_side facing corner_a.
                angle_a = Math.acos((Math.pow(d_side, 2) + Math.pow(a_side, 2) - Math.pow(corner_d, 2)) / (2 * d_side * a_side));
                angle_b = Math.acos((Math.pow(c_side, 2) + Math.pow(d_side, 2) - Math.pow(corner_a, 2)) / (2 * c_side * d_side));
            }

        //  second corner in UTM from the start point along the bearing
      double  x = start_easting + a_side*Math.sin(brng);
      // Azimuths run clockwise from north, so sine moves east and cosine moves north; corner 2
      // lies a_side metres from the start along the bearing.
      double  y = start_north + a_side*Math.cos(brng);

        // Adding π turns the heading back toward the previous corner and adding the interior angle
        // turns from there. Example: bearing 0 with both angles 90° gives alpha 270°, heading
        // west, and betta 540°, which is 180°, heading south; sides of 100, 50 and 100 m then
        // close a 100 by 50 rectangle.
        alpha=brng+pi+angle_a;
        betta=alpha+pi+angle_b;

       double cp_X_d=0;
       double cp_Y_d=0;
       double cp_X_c=0;
       double cp_Y_c=0;

        if(shapeType.equals("RECT")) {
           // RECT takes corner_b as the length of the second side, RECT22 takes d_side.
           cp_X_d = x + corner_b*(Math.sin(alpha));
           cp_Y_d = y + corner_b*(Math.cos(alpha));
        }

        if(shapeType.equals("RECT22")) {
            cp_X_d = x + d_side*(Math.sin(alpha));
            cp_Y_d = y + d_side*(Math.cos(alpha));
        }

       // Corner 4 lies c_side metres along betta; the closing side back to the start is not
       // computed but implied by the polygon.
       cp_X_c = cp_X_d + c_side*(Math.sin(betta));
       cp_Y_c = cp_Y_d + c_side*(Math.cos(betta));


        //==================================================  Start point

        tempLatLng = new LatLng(lat1, lng1);                      //  Corner 1
        shapePoints.add(tempLatLng);
        rectPoint1 = new LatLng(lat1, lng1);

       //=======================================

        double p2 = ETM_GPS_2.toLatitudeFromUtm(x, y,
                semiMajorWgs84, semiMinorWgs84,
                eccentricityWgs84, northingOriginWgs84,
                scaleFactorWgs84, originLatitudeWgs84, meridian);

        double q2 = ETM_GPS_2.toLongitudeFromUtm(x, y,
                semiMajorWgs84, semiMinorWgs84,
                eccentricityWgs84, northingOriginWgs84,
                scaleFactorWgs84, originLatitudeWgs84, meridian);

        tempLatLng = new LatLng(p2, q2);    //  Corner 2
        shapePoints.add(tempLatLng);
        rectPoint2 = new LatLng(p2, q2);
       //================================================================================
        double p3 = ETM_GPS_2.toLatitudeFromUtm(cp_X_d, cp_Y_d,
                semiMajorWgs84, semiMinorWgs84,
                eccentricityWgs84, northingOriginWgs84,
                scaleFactorWgs84, originLatitudeWgs84, meridian);

        double q3 = ETM_GPS_2.toLongitudeFromUtm(cp_X_d, cp_Y_d,
                semiMajorWgs84, semiMinorWgs84,
                eccentricityWgs84, northingOriginWgs84,
                scaleFactorWgs84, originLatitudeWgs84, meridian);

        tempLatLng = new LatLng(p3, q3);    //  Corner 3
        shapePoints.add(tempLatLng);
        rectPoint3 = new LatLng(p3, q3);
        //================================================================================
        double p4 = ETM_GPS_2.toLatitudeFromUtm(cp_X_c, cp_Y_c,
                semiMajorWgs84, semiMinorWgs84,
                eccentricityWgs84, northingOriginWgs84,
                scaleFactorWgs84, originLatitudeWgs84, meridian);

        double q4 = ETM_GPS_2.toLongitudeFromUtm(cp_X_c, cp_Y_c,
                semiMajorWgs84, semiMinorWgs84,
                eccentricityWgs84, northingOriginWgs84,
                scaleFactorWgs84, originLatitudeWgs84, meridian);

        tempLatLng = new LatLng(p4, q4);            //   Corner 4
        shapePoints.add(tempLatLng);
        rectPoint4 = new LatLng(p4, q4);

        //================================================================================

        rectPoints = new ArrayList(shapePoints);

        // Not clickable, so clicks on it never reach onPolygonClick.
        polygonOverlay = mapController.addPolygon(new PolygonOptions()
                .clickable(false)
                .addAll(shapePoints)
                .strokeColor(Color.RED));

        if(shapeType.equals("RECT")) {

        if(rectLine !=null) {
            rectLine.remove();
        }

        rectLine = mapController.addPolyline(new PolylineOptions()
                .add(rectPoint4, rectPoint2)
                .width(10f)
                .color(Color.RED));
        }

        if(shapeType.equals("RECT22")) {

        if(rectLine !=null) {
            rectLine.remove();
        }

        rectLine = mapController.addPolyline(new PolylineOptions()
                .add(rectPoint1, rectPoint3)
                .width(10f)
                .color(Color.RED));
        }
        //==================

        if(cornerCircle1 !=null) {
            cornerCircle1.remove();
        }
        // CircleOptions radius is in metres: one percent of corner_d plus corner_a, e.g. 150 and
        // 150 give a 3 m circle.
        cornerCircle1= mapController.addCircle(new CircleOptions()
                .center(rectPoint1)
                .radius(0.01*(corner_d+corner_a))
                .strokeColor(Color.YELLOW));

        if(cornerCircle2 !=null) {
            cornerCircle2.remove();
        }
        cornerCircle2= mapController.addCircle(new CircleOptions()
                .center(rectPoint2)
                .radius(0.01*(corner_d+corner_a))
                .strokeColor(Color.BLUE));

        if(cornerCircle3 !=null) {
            cornerCircle3.remove();
        }
        cornerCircle3= mapController.addCircle(new CircleOptions()
                .center(rectPoint3)
                .radius(0.01*(corner_d+corner_a))
                .strokeColor(Color.MAGENTA));

        if(cornerCircle4 !=null) {
            cornerCircle4.remove();
        }
        cornerCircle4= mapController.addCircle(new CircleOptions()
                .center(rectPoint4)
                .radius(0.01*(corner_d+corner_a))
                .strokeColor(Color.GREEN));

    }

    // =============== Text label drawn as a marker icon ============================

    public void addLabel(String newLabel, LatLng point) {
        // Renders the text as a bitmap through IconGenerator and places it as a flat,
        // non-draggable marker stored in markerMap. A null text, as from a nameless KML placemark,
        // gives an empty label under a null key, which HashMap accepts.
        TextView myLabel = new TextView(this);
        myLabel.setText(newLabel);
        myLabel.setTextSize(15f);
        myLabel.setTextColor(Color.BLUE);

        IconGenerator drawFactory = new IconGenerator(this);
        drawFactory.setContentView(myLabel);
        Bitmap cs = drawFactory.makeIcon();

        // Add custom label marker
        labelMarker = mapController.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(cs))
                .draggable(false)
                .flat(true)
                .position(point));

        // Store marker with label as key
        markerMap.put(newLabel, labelMarker);

    }

    /**
     * Converts a WGS84 point into Egyptian-grid and UTM coordinates laid out as noted on the array
     * below. option is "NONE" for the automatic belt and zone, "etm_N" to force a belt or
     * "utm_Z_H" to force a UTM zone and northing offset.
     */
    static double[] computeCoordinates(double latitude, double longitude, String option) {

        double[] results = new double[9];     // East_ETM[0],North_ETM[1], East_UTM[2],North_UTM[3]
                                              // grid X[4],grid Y[5],latETM[6],longETM[7],meridian_UTM[8]

        double[] temp = ETM_GPS_2.wgs84ToEgypt( latitude, longitude,0);

        // The point is first moved to the Egyptian datum with wgs84ToEgypt; the ETM values below
        // use these shifted coordinates, while UTM uses the original ones.
        double latETM = temp[0];
        double longETM = temp[1];

        // getBeltInfo takes longitude first; entries 1, 2 and 4 are parsed as meridian, origin
        // latitude and scale.
        String[] zoneETM = ETM_GPS_2.getBeltInfo(longETM,latETM);       //get ETM belt information

        double meridian_ETM = Double.parseDouble(zoneETM[1]);
        double originLatETM = Double.parseDouble(zoneETM[2]);
        double scaleETM = Double.parseDouble(zoneETM[4]);

        // The cast truncates, which equals flooring for longitudes from −180 up. Example:
        // longitude 31.2 gives zone 36 and central meridian 33.
        double zone = (int) ((longitude + 180) / 6 + 1);
        double meridian_UTM = (6.0 * zone) - 183.0;
        double falseNorthUTM = 0;

     if(!option.equals("NONE")){

         // Split on "_", so "etm_2" gives option 2 and "utm_35_0" gives zone index 35 and flag
         // "0".
         String[] opArray = option.split("_");

         if(opArray[0].equals("etm")) {

             // pick the belt reference point for the requested ETM option
             double etmOption = Double.parseDouble(opArray[1]);
             double beltLong = 31;
             double beltLat = 30;
             double optionLong;
             double optionLat;

             // The chained tests pick the belt reference point as (longitude, latitude): 0 gives
             // (31, 30), 1 gives (27, 30), 2 gives (35, 30), 3 gives (31, 22.3), 4 gives (27, 25)
             // and any other value (100, 100).
             if(etmOption==0){optionLong=31; optionLat=30;}
             else{optionLong=100; optionLat=100;}
             if(etmOption==1){optionLat=30; optionLong=27;}
             if(etmOption==2){optionLong=35;}
             else{beltLat=optionLat;}
             if(etmOption==3){beltLat=22.3;}
             else{beltLong=optionLong;}
             if(etmOption==4){beltLat=25; beltLong=27;}

             zoneETM =  ETM_GPS_2.getBeltInfo( beltLong,beltLat);   //get Belt parameters
          meridian_ETM = Double.parseDouble(zoneETM[1]);
          originLatETM = Double.parseDouble(zoneETM[2]);
          scaleETM = Double.parseDouble(zoneETM[4]);

        }

         if(opArray[0].equals("utm")) {

             // The zone in the option is offset by one: zone 35 gives (35 + 1) × 6 − 183 = 33.
             meridian_UTM = (Double.parseDouble(opArray[1]) + 1) * 6 - 183;
             // Flag "0" subtracts 10,000,000 from the northing of southern points; flag "1" adds
             // 10,000,000 to northern ones; any other flag leaves the northing as computed.
             falseNorthUTM = (opArray[2].equals("0") && latitude < 0) ? 10000000 : 0;

             if(opArray[2].equals("1")) {
                 falseNorthUTM = 0;
                 if (latitude >= 0) {
                     falseNorthUTM = -10000000;
                 }
             }

 }

        }

        // ETM easting and northing use the Helmert ellipsoid with the belt's meridian, origin
        // latitude and scale.
        double east_Egypt =  ETM_GPS_2.TransverseMercatorEasting(latETM, longETM,     //  East_Egypt
                semiMajorHelmert, semiMinorHelmert,
                meridian_ETM, 1,
                30, scaleETM);
        double north_Egypt = ETM_GPS_2.TransverseMercatorNorthing(latETM, longETM,    // North_Egypt
                semiMajorHelmert, semiMinorHelmert,
                meridian_ETM, originLatETM, 1,
                30, scaleETM);

        double utmEasting=ETM_GPS_2.TransverseMercatorEasting(latitude, longitude,     // East_UTM
                semiMajorWgs84, semiMinorWgs84,
                eccentricityWgs84, scaleFactorWgs84,
                originLatitudeWgs84, meridian_UTM);

        // With "NONE" nothing is subtracted, so southern points give negative UTM northings;
        // buildText and shareResults add 10,000,000 to those.
        double northingUTM= ETM_GPS_2.TransverseMercatorNorthing(latitude, longitude,     //North_UTM
                semiMajorWgs84, semiMinorWgs84,
                eccentricityWgs84, northingOriginWgs84, scaleFactorWgs84,
                originLatitudeWgs84,meridian_UTM) - falseNorthUTM;

        results[0] =  east_Egypt;      //East ETM
        results[1] =  north_Egypt;     //North ETM
        results[2] =  utmEasting;           //East UTM
        results[3] =  northingUTM;          //North UTM
        // Entries 4 and 5 are the Egyptian easting and northing passed through snapToTileGrid;
        // mode 5 of updateLocation scales them by 1000.
        results[4] =  ETM_GPS_2.snapToTileGrid( east_Egypt,north_Egypt)[0];
        results[5] =  ETM_GPS_2.snapToTileGrid( east_Egypt,north_Egypt)[1];
        results[6] =  latETM;
        results[7] =  longETM;
        results[8] =  meridian_UTM;



        return results;

    }

    /**
     * Ground distance in metres from Location.distanceTo, widened from float.
     */
    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {

        Location locationA = new Location("point A");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lng1);

        Location locationB = new Location("point B");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);

        return locationB.distanceTo(locationA);
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onFilePicked(result));

    public void loadKmlFile(Uri uri) {

        InputStream in = null;
        // A fresh builder per file, so the camera fits only the newly loaded shapes.
        kmlBoundsBuilder = new LatLngBounds.Builder();
        // A file that fails to open or parse leaves no reader, so the previous file is not drawn again.
        kmlReader = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // openInputStream can return null, which leaves kmlReader null and draws nothing.
            if (in != null) kmlReader = new KmlLayer(mapController,in,getApplicationContext());
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        if (kmlReader != null) {

            // The layer's own rendering is removed again at the end; the overlays that remain are
            // the ones renderDocument adds, which are clickable and tagged.
            kmlReader.addLayerToMap();

            renderDocument(kmlReader);    // Render placemarks
            // With no coordinate drawn (no placemark inside a container) the builder is empty and
            // build() throws; the camera then stays where it is.
            try {
                LatLngBounds bounds = kmlBoundsBuilder.build();
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 20);
                mapController.animateCamera(update, 1, null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            kmlReader.removeLayerFromMap();
        }

    }

    /**
     * Only placemarks inside containers are visited; placemarks directly under the document are
     * not drawn.
     */
    public void renderDocument(KmlLayer folder ){         //  Render Document

        if(folder.getContainers()!=null) {
            for (KmlContainer childFolder : folder.getContainers()) {
                renderFolder(childFolder);
            }
        }
    }

    /**
     * Renders this folder's features, then each child's features. It recurses only into children
     * for which hasContainers() is true.
     */
    public void renderFolder(KmlContainer folder){               //Render Folder
        // The container's own features come first, then its children in order.
        renderFeatures(folder);

        if(folder.getContainers()!=null) {
            for (KmlContainer childFolder : folder.getContainers()) {
                // A child with containers has its features drawn by its own renderFolder call.
                if (childFolder.hasContainers()) {
                    renderFolder(childFolder);
                } else {
                    renderFeatures(childFolder);
                }
            }
        }
    }

    /**
     * Only Point, Polygon, LineString and MultiGeometry are drawn, and one level of MultiGeometry
     * is expanded. Every drawn coordinate is added to kmlBoundsBuilder. Polygons are tagged "kml"
     * so onPolygonClick can pick them in mode 2. kmlPolygon and kmlLine hold only the last one
     * drawn.
     */
    public void renderFeatures(KmlContainer folder) { //Render Features

        // Shadows the field of the same name, so KML drawing leaves the camera-derived
        // currentLatLng untouched.
        LatLng currentLatLng;

        if (folder.hasPlacemarks()) {
            for (KmlPlacemark features : folder.getPlacemarks()) {

                currentGeometry= features.getGeometry();
                // Geometry types other than the four cases match no branch and are skipped.
                switch (features.getGeometry().getGeometryType()) {
                case "Point":
                    KmlPoint point = (KmlPoint) features.getGeometry();
                    currentLatLng = new LatLng(point.getGeometryObject().latitude,point.getGeometryObject().longitude);
                       // Point placemarks become text labels showing the placemark's name.
                       addLabel( features.getProperty("name"),currentLatLng);
                       kmlBoundsBuilder.include(currentLatLng);
                       break;
                case "Polygon":
                    KmlPolygon polygon = (KmlPolygon) currentGeometry;

                     // Only the outer boundary is drawn; inner boundaries are ignored.
                     kmlPolygon = mapController.addPolygon(new PolygonOptions()
                            .clickable(true)
                             .strokeColor(Color.BLUE)
                            .addAll(polygon.getOuterBoundaryCoordinates()));
                    kmlPolygon.setTag("kml");
                    for (LatLng latLng : polygon.getOuterBoundaryCoordinates()) {
                        kmlBoundsBuilder.include(latLng);
                    }
                    break;
                case "LineString":
                    KmlLineString lineString = (KmlLineString) currentGeometry;
                    kmlLine = mapController.addPolyline(new PolylineOptions()
                            .addAll(lineString.getGeometryObject())
                            .width(10f)
                            .color(Color.RED));
                    // Lines get the same tag but are not created clickable.
                    kmlLine.setTag("kml");
                    for (LatLng latLng : lineString.getGeometryObject()) {
                        kmlBoundsBuilder.include(latLng);
                    }
                    break;
                case "MultiGeometry":
                    KmlMultiGeometry multiGeometry = (KmlMultiGeometry) currentGeometry;
                    // iterate
                    for (Geometry geometry : multiGeometry.getGeometryObject()) {
                        // ===================== Begin Switch ==============================
                        switch (geometry.getGeometryType()) {  // Begin Switch
                            case "Point":
                                KmlPoint point1 = (KmlPoint) geometry;
                                currentLatLng = new LatLng(point1.getGeometryObject().latitude,point1.getGeometryObject().longitude);
                                addLabel( features.getProperty("name"),currentLatLng);
                                kmlBoundsBuilder.include(currentLatLng);
                                break;

                            case "Polygon":
                                KmlPolygon polygon1 = (KmlPolygon) geometry;

                                kmlPolygon = mapController.addPolygon(new PolygonOptions()
                                        .clickable(true)
                                        .strokeColor(Color.BLUE)
                                        .addAll(polygon1.getOuterBoundaryCoordinates()));

                                kmlPolygon.setTag("kml");

                                for (LatLng latLng : polygon1.getOuterBoundaryCoordinates()) {
                                    kmlBoundsBuilder.include(latLng);
                                }

                                break;

                            case "LineString":
                                KmlLineString lineString1 = (KmlLineString) geometry;

                                kmlLine = mapController.addPolyline(new PolylineOptions()
                                        .addAll(lineString1.getGeometryObject())
                                        .width(10f)
                                        .color(Color.RED));

                                kmlLine.setTag("kml");

                                for (LatLng latLng : lineString1.getGeometryObject()) {
                                    kmlBoundsBuilder.include(latLng);
                                }
                                break;
                        }            // =====================  End Switch  ===============
                    }
                    break;
            }    // =====================End Switch============
        }
        }
    }

    @Override
    protected void onCreate(
           @androidx.annotation.Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        resultText = findViewById(R.id.latlongLocation);     // show the coordinates of the point

        // Ads start with a listener that does nothing, and the banner request is made right away.
        MobileAds.initialize(this, status -> onAdsInitialized(status));



        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFragment != null) {
            // onMapReady arrives later through this callback and uses the views assigned below.
            mapFragment.getMapAsync(this);
        }

        sendButton =findViewById(R.id.button12);
        kmlButton =findViewById(R.id.button24);
        copyButton =findViewById(R.id.button32);
        modeSpinner =findViewById(R.id.spinner3);
        mainButton =findViewById(R.id.button11);

        // Read here and again on every pick in the spinner listener below.
        mode = modeSpinner.getSelectedItemPosition();

        // Each pick stores the position in mode and resets the state that mode relies on; the send
        // button is hidden in modes 1, 4, 5 and 6.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mode = position;
                switch (position) {
                    case 0:
                        sendButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        Toast.makeText(parent.getContext(), "انقر على الشاشة لبدأ القياس", Toast.LENGTH_LONG).show();
                        resultText.setText("");
                        sendButton.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        resultText.setText("");
                        measurePoints.clear();
                        Toast.makeText(parent.getContext(), "انقر على الشاشة لبدأ القياس\nثم انقر داخل المضلع لانهاء القياس",Toast.LENGTH_LONG).show();
                        // drawState 0 keeps updateLocation from drawing a polygon until the first
                        // tap sets 100.
                        drawState=0;
                        sendButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        resultText.setText("");
                        measurePoints.clear();
                        sendButton.setVisibility(View.VISIBLE);
                        // Path totals restart at zero; an earlier finished path stays in
                        // polylinePoints for export.
                        drawState=0;
                        totalDistance=0;
                        lastSegmentDistance=0;
                        accumulatedDistance=0;
                        break;
                    case 4:
                    case 5:
                    case 6:
                        resultText.setText("");
                        sendButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Button listeners
        kmlButton.setOnClickListener(this::pickKmlFile);
        mainButton.setOnClickListener(this::openMain);
        copyButton.setOnClickListener(this::copyPoints);
        sendButton.setOnClickListener(this::shareResults);

    } // End of onCreate

    @Override
    protected void onResume()
    {
        super.onResume();

        // Asked on every resume while the location permission is missing.
        requestLocationAccess();

        // Storage permission is checked only below API level R.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (checkStoragePermission()) {
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

    }

// ===============  Export Selected Coordinates  =================

    private void shareResults(
            @androidx.annotation.NonNull final View view
    ) {


        // coord_send goes to ETM_GPS_3 with text extras; image_send goes to MainActivity_7 when
        // the map preview is chosen in mode 2.
        Intent coord_send = new Intent(this,ETM_GPS_3.class);
        Intent image_send = new Intent(this, MainActivity_7.class);

        // lat carries the display text, longi the summary (area or distance), and wgs, utm and etm
        // the CSV blocks, each beginning with its header row.
        StringBuilder lat= new StringBuilder();     //Coordinates text
        StringBuilder longi = new StringBuilder();  //Summary text
        StringBuilder wgs= new StringBuilder();     //WGS84
        StringBuilder utm= new StringBuilder();     //UTM
        StringBuilder etm= new StringBuilder();     //ETM

        lat.append(getString(R.string.lat1)+" _ "+getString(R.string.long1)+" (wgs84)" + "\n" + getString(R.string.east)+" _ "+getString(R.string.north)+" (UTM)"+"\n"
        + getString(R.string.east)+" _ "+getString(R.string.north)+" (ETM)");
        wgs.append(getString(R.string.no)+" , "+getString(R.string.lat1)+" , "+getString(R.string.long1));
        utm.append(getString(R.string.no)+" , "+getString(R.string.east)+" , "+getString(R.string.north));
        etm.append(getString(R.string.no)+" , "+getString(R.string.east)+" , "+getString(R.string.north));
        String no = getString(R.string.no);
        String EAST = getString(R.string.east);
        String NORTH = getString(R.string.north);

       // ===========================Coordinates   (SEND 0)

        if (mode == 0) {

            double currentLatF = mapController.getCameraPosition().target.latitude;
            double currentLongF = mapController.getCameraPosition().target.longitude;

            // Rounds to eight decimals, e.g. 30.123456789 becomes 30.12345679.
            double roundedLat = (double) Math.round(currentLatF * 100000000d) / 100000000d;
            double roundedLong = (double) Math.round(currentLongF * 100000000d) / 100000000d;

            String latText = coordFormat.format(roundedLat);
            String lngText = coordFormat.format(roundedLong);

            wgs.setLength(0);
            // In mode 0 wgs holds only the raw "lat,long:" pair, without the header row.
            wgs.append(roundedLat).append(",").append(roundedLong).append( ":");

            double easting1=computeCoordinates( currentLatF, currentLongF, "NONE")[2];                  // UTM Coord
            double northing1=computeCoordinates( currentLatF, currentLongF, "NONE")[3];

            // Southern northings come out negative, so 10,000,000 is added, e.g. −1,000 becomes
            // 9,999,000.
            if(northing1<0){northing1=10000000+northing1;

            }

            double latETM_1 = (double) Math.round(computeCoordinates( currentLatF, currentLongF, "NONE")[6] * 100000000d) / 100000000d;    // ETM Coord
            double longETM_1 = (double) Math.round(computeCoordinates( currentLatF, currentLongF, "NONE")[7] * 100000000d) / 100000000d;

            String latM = coordFormat.format(latETM_1);
            String longM = coordFormat.format(longETM_1);

            double eastETM_2=computeCoordinates( currentLatF, currentLongF, "NONE")[0];
            double northETM_2=computeCoordinates( currentLatF, currentLongF, "NONE")[1];
            // Same zone formula as computeCoordinates; latitude 0 is labeled S because the test is
            // strictly greater than zero.
            String zone = wholeFormat.format((int) ((currentLongF + 180) / 6 + 1));
            String zone_1 = roundedLat > 0 ? (zone + " N") : (zone + " S");
            String xetm1 = oneDecimalFormat.format(computeCoordinates( currentLatF, currentLongF, "NONE")[4]) ;
            String newLabel_2=oneDecimalFormat.format(computeCoordinates( currentLatF, currentLongF, "NONE")[5]);
            // Known belt names from getBeltInfo map to localized string resources; an unknown name
            // leaves zone_old empty, and an empty name replaces the whole ETM text with a fixed
            // message.
            String zoneETM = ETM_GPS_2.getBeltInfo(longETM_1,latETM_1)[0];
            String zone_old ="";

            if(zoneETM.equals("الحزام البنفسجي")){zone_old= getString(R.string.purplebelt);}
            if(zoneETM.equals("الحزام الاحمر")){zone_old= getString(R.string.redbelt);}
            if(zoneETM.equals("الحزام الازرق")){zone_old= getString(R.string.bluebelt);}
            if(zoneETM.equals("الحزام الاحمر الجنوبي")){zone_old= getString(R.string.redbelt_SOUTH);}
            if(zoneETM.equals("الحزام البنفسجي الجنوبي")){zone_old= getString(R.string.purplebelt_SOUTH);}

            String latDMS = ETM_GPS_2.toDegreesMinutesSeconds(roundedLat)[3];
            String longDMS = ETM_GPS_2.toDegreesMinutesSeconds(roundedLong)[3];
            String latDMSETM = ETM_GPS_2.toDegreesMinutesSeconds(latETM_1)[3];
            String longDMSTM = ETM_GPS_2.toDegreesMinutesSeconds(longETM_1)[3];

            String utm2 = getString(R.string.utm) +
                    "\n" + getString(R.string.lat1) + " = " + latText +"\n"+ latDMS +
                    "\n" + getString(R.string.long1)  + " = " + lngText +"\n" + longDMS +
                    "\n" + getString(R.string.east) + " = " + meterFormat.format(easting1) +
                    "\n" + getString(R.string.north) + " = " + meterFormat.format(northing1) +
                    "\n" + getString(R.string.zone) + " = " + zone_1;


            String etm2 = getString(R.string.etm)+
                     "\n" + getString(R.string.lat1)  + " = " + latM +"\n" + latDMSETM +
                    "\n" + getString(R.string.long1) + " = " + longM +"\n" + longDMSTM +
                    "\n" + getString(R.string.east) + " = " + meterFormat.format(eastETM_2) +
                    "\n" + getString(R.string.north) + " = " + meterFormat.format(northETM_2) +
                    "\n" + getString(R.string.zone) + " = " + zone_old +
                    "\n" + getString(R.string.map_name) + " = \n"+ newLabel_2 + " / " + xetm1;

            if(zoneETM.equals("")){
                etm2 = "خارج نطاق النظام المصري";
            }

            // Mode 0 replaces the headers built above with the UTM and ETM summaries.
            lat = new StringBuilder(utm2);
            longi =new StringBuilder(etm2);

        }

       // ===========================Poly-Rectangle   (SEND 2)

        if(mode ==2 ){          //Poly and Rect Areas

        // Rectangle corners come from the last drawRectangle call.
        if(shapeType.equals("RECT") || shapeType.equals("RECT22")){

            selectedPoints= new ArrayList(rectPoints);
            lat.append(buildText(rectPoints)[0]);

            wgs.append(buildText(rectPoints)[1]);
            utm.append(buildText(rectPoints)[2]);
            etm.append(buildText(rectPoints)[3]);



            double a = SphericalUtil.computeArea(rectPoints);
            String area = meterFormat.format(SphericalUtil.computeArea(rectPoints));
            String new_feddan ="(" + MainActivity.formatAreaParts(a)[1] + " _ " + getString(R.string.fedan) + ")("
                    + MainActivity.formatAreaParts(a)[2] + " _ " + getString(R.string.kirat2) + ")("
                    + MainActivity.formatAreaParts(a)[5] + " _ " + getString(R.string.sahm) + ") ";

            longi = new StringBuilder(getString(R.string.area) + " = " + area + getString(R.string.m_2) + "\n" + new_feddan);
        }

        // If both this and the rectangle branch match, the polygon rows are appended after the
        // rectangle rows and its area replaces the rectangle's in longi.
        if( drawState ==500 ||kmlFlag ==100){  //drawn or kml Polygon

            selectedPoints= new ArrayList(polygonPoints);
            lat.append(buildText(polygonPoints)[0]);
            wgs.append(buildText(polygonPoints)[1]);
            utm.append(buildText(polygonPoints)[2]);
            etm.append(buildText(polygonPoints)[3]);

            double a = SphericalUtil.computeArea(polygonPoints);
            String area = meterFormat.format(SphericalUtil.computeArea(polygonPoints));
            String new_feddan ="(" + MainActivity.formatAreaParts(a)[1] + " _ " + getString(R.string.fedan) + ")("
                    + MainActivity.formatAreaParts(a)[2] + " _ " + getString(R.string.kirat2) + ")("
                    + MainActivity.formatAreaParts(a)[5] + " _ " + getString(R.string.sahm) + ") ";

            longi = new StringBuilder(getString(R.string.area) + " = " + area + getString(R.string.m_2) + "\n" + new_feddan);

        }

        }

        // ===========================Polyline   (SEND 3)

        if( mode ==3 &&  drawState ==0 ) {                        //measure distance

            // Exported only after a path has been finished or loaded, which leaves drawState at 0.
            selectedPoints= new ArrayList(polylinePoints);
            lat.append(buildText(polylinePoints)[0]);

            wgs.append(buildText(polylinePoints)[1]);
            utm.append(buildText(polylinePoints)[2]);
            etm.append(buildText(polylinePoints)[3]);

            // savedDistance prints with the float's default text.
            longi = new StringBuilder(getString(R.string.distance) + " = " + savedDistance + getString(R.string.m_1));

        }

        coord_send.putExtra("select",mode);
        coord_send.putExtra("lat", String.valueOf(lat));
        coord_send.putExtra("long", String.valueOf(longi));
        coord_send.putExtra("wgs", String.valueOf(wgs));
        coord_send.putExtra("utm", String.valueOf(utm));
        coord_send.putExtra("etm", String.valueOf(etm));


       // "new" carries raw "lat,long:" pairs of selectedPoints, the format loadShape parses; mode
       // 0 overwrites it with its summary text.
       coord_send.putExtra("new", buildText(selectedPoints)[4]) ;



        if (mode ==0) {
            coord_send.putExtra("new", String.valueOf(lat));
        }

        if (mode ==2 ) {   //Offer a map snapshot for polygons
             final AlertDialog.Builder builder = new AlertDialog.Builder(this);
             builder.setTitle(R.string.select);

             ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
             adapter.add("احداثيات فقط");
             adapter.add("معاينة موقع");

             // An empty selectedPoints leaves the camera where it is; the padding is 150 pixels.
             zoomToPoints(selectedPoints, 150);

                // Handler() binds to the calling thread's looper, here the main thread.
                Handler handler = new Handler();

                builder.setNegativeButton("cancel", (dialogInterface, which) -> MapsActivity.dismissDialog(dialogInterface, which));            //if cancelled

             // Item 0 sends coord_send; item 1 sends image_send and requests the snapshot.
             builder.setAdapter(adapter,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                                // mode is read when the item is picked, not when the dialog was
                                // built.
                                if(mode==2 && which==1){
                                    String newArea = meterFormat.format(SphericalUtil.computeArea(selectedPoints));

                                    String area_cal = "(" + MainActivity.formatAreaParts(SphericalUtil.computeArea(selectedPoints))[1] + " _ " + MapsActivity.this.getString(R.string.fedan) + ")("
                                            + MainActivity.formatAreaParts(SphericalUtil.computeArea(selectedPoints))[2] + " _ " + MapsActivity.this.getString(R.string.kirat2) + ")("
                                            + MainActivity.formatAreaParts(SphericalUtil.computeArea(selectedPoints))[5] + " _ " + MapsActivity.this.getString(R.string.sahm) + ") ";


                                    image_send.putExtra("area", newArea + MapsActivity.this.getString(R.string.m_2) + "\n" + area_cal);
                                    image_send.putExtra("utm",  utm.toString());
                                    image_send.putExtra("etm",  etm.toString());
                                    image_send.putExtra("new",  buildText(selectedPoints)[4]);
                                    // selectedPoints is always assigned an ArrayList, so the cast
                                    // holds.
                                    image_send.putParcelableArrayListExtra("list",(ArrayList) selectedPoints);



                                    // The snapshot completes asynchronously; image_send starts
                                    // right after the request, and SnapshotCallback writes the
                                    // cropped PNG later.
                                    SnapshotCallback callback = new SnapshotCallback(MapsActivity.this);
                                    mapController.snapshot(callback);                                             //get map as bitmap

                                    startActivity(image_send);
                                }
                                else{startActivity(coord_send);

                                }
                        }
                });

                handler.postDelayed(builder::show,3000);         //postpone dialog to wait for the camera to move
        }
        else{startActivity(coord_send);                                 //if other modes

        }
    }

    /**
     * Cancel only closes the dialog; nothing is sent.
     */
    private static void dismissDialog(@androidx.annotation.NonNull final DialogInterface dialogInterface,
                                      final int i) {dialogInterface.dismiss();}

    /**
     * Formats points in input order, numbered from 1, into five strings: [0] display blocks, [1]
     * "n,lat,long" rows, [2] UTM rows, [3] ETM rows, [4] raw "lat,long:" pairs. Each row starts
     * with a newline and there are no headers. An empty list gives five empty strings; non-LatLng
     * entries throw ClassCastException.
     */
    public static String[] buildText(List points) {

        int count = 0;
        String[] strings = new String[5];
        StringBuilder wgs= new StringBuilder();     //WGS84 rows
        StringBuilder coord_s= new StringBuilder();     //display text
        StringBuilder utm_s= new StringBuilder();     //UTM rows
        StringBuilder etm_s= new StringBuilder();     //ETM rows
        StringBuilder raw_s= new StringBuilder();     //raw lat,long pairs

        for (Object obj : points){

            LatLng m = (LatLng) obj;

            // Raw values use Double's default text, so (30.1, 31.2) gives "30.1,31.2:".
            raw_s.append(m.latitude).append(",").append(m.longitude).append( ":");
            count=count+1;

            double easting1 = MapsActivity.computeCoordinates(m.latitude, m.longitude, "NONE")[2];
            double northing1 = MapsActivity.computeCoordinates(m.latitude, m.longitude, "NONE")[3];

            if (northing1 < 0) {
                northing1 = 10000000 + northing1;

            }

            // truncateToDecimals keeps three decimals for metres and eight for degrees.
            String east11 = MainActivity.truncateToDecimals(easting1,3);
            String north11 =MainActivity.truncateToDecimals( northing1 ,3);

            double easting1_ = MapsActivity.computeCoordinates(m.latitude, m.longitude, "NONE")[0];
            double northing1_ = MapsActivity.computeCoordinates(m.latitude, m.longitude, "NONE")[1];

            String easting1_s = MainActivity.truncateToDecimals(easting1_,3);
            String northing1_s =MainActivity.truncateToDecimals( northing1_ ,3);

            String lat_1 = MainActivity.truncateToDecimals(m.latitude,8);
            String long_1 = MainActivity.truncateToDecimals(m.longitude,8);

            // The bounds are strict: a point exactly on longitude 25 or latitude 33 counts as
            // outside and gets no ETM values.
            boolean inEgypt = m.longitude>25 && m.longitude<37 && m.latitude>21 && m.latitude<33;

            if(inEgypt){
            coord_s.append("\n").append(count).append("\n").append(lat_1).append(" _ ")
                    .append(long_1).append("\n").append(east11).append(" _ ")
                    .append(north11).append("\n").append(easting1_s).append(" _ ").append(northing1_s);}
            else {
                coord_s.append("\n").append(count).append("\n").append(lat_1).append(" _ ")
                        .append(long_1).append("\n").append(east11).append(" _ ")
                        .append(north11);

            }


            coord_s.append("\n").append("_________________________");

            wgs.append("\n").append(count).append(",").append(lat_1)
                    .append(",").append(long_1);
            utm_s.append("\n").append(count).append(",").append(east11)
                    .append(",").append(north11);
            // ETM rows are written only for points inside the box, but the row number counts every
            // point, so ETM numbering can skip.
            if(inEgypt){
                etm_s.append("\n").append(count).append(",").append(easting1_s)
                        .append(",").append(northing1_s);}
           }

        strings[0] = coord_s.toString();
        strings[1] = wgs.toString();
        strings[2] = utm_s.toString();
        strings[3] = etm_s.toString();
        strings[4] = raw_s.toString();




        return strings;
    }

    private void copyPoints(
            @androidx.annotation.NonNull final View view
    ) {
        // The default is the camera target as "lat,long" in Double's default text.
        String text = mapController.getCameraPosition().target.latitude+","+mapController.getCameraPosition().target.longitude;

        // Finished polygons and paths replace it with buildText's WGS84 rows, each starting with a
        // newline.
        if(mode==2&&(drawState==500||kmlFlag==100)){
            text= buildText(polygonPoints)[1];
        }

        if(mode==3&&drawState==0){
         text= buildText(polylinePoints)[1];
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, " تم النسخ النقاط "+ text, Toast.LENGTH_LONG).show();
    }

    // Crop the bitmap to a circle and scale it to 1000 px
    public Bitmap circleCrop(Bitmap input, int radius) {
        // The output starts fully transparent at the input's size.
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        // Draw a circle
        paint.setColor(0xff424242);

        int centerX = input.getWidth() / 2;
        int centerY = input.getHeight() / 2;

        // The circle's color is opaque; only its alpha matters for the SRC_IN step.
        canvas.drawCircle(centerX , centerY , radius , paint);

        // SRC_IN keeps only the circle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);

        // Crop to the circle's bounding box
        int left = Math.max(centerX - radius, 0);
        // left and top are clamped at 0, and width and height are capped at the input size.
        int top = Math.max(centerY - radius, 0);
        int width = Math.min(2 * radius, input.getWidth());
        int height = Math.min(2 * radius, input.getHeight());

        Bitmap cropped = Bitmap.createBitmap(output, left, top, width, height);

        // The longer side becomes 1000 pixels, e.g. a 400 by 300 crop becomes 1000 by 750. A
        // radius of 0 gives an empty crop, which createBitmap rejects.
        float aspectRatio = (float) width / height;

        if (width >= height) {
            return Bitmap.createScaledBitmap(cropped, 1000, (int) (1000 / aspectRatio), false);
        } else {
            return Bitmap.createScaledBitmap(cropped, (int) (1000 * aspectRatio), 1000, false);
        }
    }

    public void loadShape(String points, String shape) {

        // Draws the parsed points as a polygon, a path or labels according to shape and fits the
        // camera a second later; only the 200 variants are then registered for export.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        shapePoints.clear();
        if (polygonOverlay != null) {
            polygonOverlay.remove();
        }
        if (loadedPolyline != null) {
            loadedPolyline.remove();
        }

        // points come as "lat,long:lat,long:..."
        String[] entries = points.split(":");
        for (String entry : entries) {
            // Empty entries, such as after a trailing colon, are skipped.
            if (!entry.isEmpty()) {
                String[] parts = entry.split(",");
                // An entry without a comma or with a non-numeric value throws.
                double pointLat = Double.parseDouble(parts[0]);
                double pointLong = Double.parseDouble(parts[1]);
                tempLatLng = new LatLng(pointLat, pointLong);
                shapePoints.add(tempLatLng);
                builder.include(tempLatLng);
            }
        }

        // The 100 and 200 variants draw the same; the difference is applied in onShapeLoaded.
        if (shape.equals("POLYGON100") || shape.equals("POLYGON200")) {
            polygonOverlay = mapController.addPolygon(new PolygonOptions()
                    .clickable(false)
                    .addAll(shapePoints)
                    .strokeColor(Color.RED));
        }

        if (shape.equals("POLYLINE100") || shape.equals("POLYLINE200")) {
            loadedPolyline = mapController.addPolyline(new PolylineOptions()
                    .addAll(shapePoints)
                    .width(10f)
                    .color(Color.BLUE));
        }

        // Entries are parsed a second time to place labels P1, P2 and so on.
        if (shape.equals("POINT200")) {
            int count = 0;
            for (String entry : entries) {
                if (!entry.isEmpty()) {
                    count++;
                    String[] parts = entry.split(",");
                    double pointLat = Double.parseDouble(parts[0]);
                    double pointLong = Double.parseDouble(parts[1]);
                    tempLatLng = new LatLng(pointLat, pointLong);
                    addLabel("P" + count, tempLatLng);
                }
            }
        }

        // The camera fit waits 1000 ms on the main looper, and shapePoints is read only then, so a
        // call that clears it in the meantime changes what is registered.
        new Handler(Looper.getMainLooper()).postDelayed(() -> onShapeLoaded(shape, builder), 1000);
    }

    private void onShapeLoaded(String shape, LatLngBounds.Builder builder) {

        if (shape.equals("POLYGON200")) {
            drawState = 500;
            polygonPoints = new ArrayList(shapePoints);
        }

        if (shape.equals("POLYLINE200")) {
            drawState = 0;
            polylinePoints = new ArrayList(shapePoints);
        }

        // builder.build() throws IllegalStateException when no point was parsed.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
        mapController.animateCamera(update);
    }

    /**
     * Corners are built in Egyptian-datum degrees and passed through egypt_to_wgs84 before drawing. The
     * camera fits corners 2 and 4, which are opposite, with padding 20. Example: origin 30, 31
     * with sides 0.667 and 0.5 gives latitude 30–30.5 and longitude 31–31.667 before conversion.
     */
    public void drawGridSquare(double originLat, double originLng, double sideX, double sideY) {

        // Clears the shared shapePoints and the shared polygonOverlay, replacing any rectangle or
        // loaded polygon.
        shapePoints.clear();            //clear old points
        if (polygonOverlay != null) {
            polygonOverlay.remove();  //delete the old draw
        }

        double edgeLat = originLat;
        double edgeLng = originLng;

        // Corners go (originLat, originLng), (top, originLng), (top, right), (originLat, right),
        // in Egyptian-datum degrees.
        double edgeLat2 = originLat + sideY;
        double edgeLng2 = originLng + sideX;

        // Corner 1

        double latNE = ETM_GPS_2.egypt_to_wgs84( edgeLat,edgeLng,0.0)[0];
        double longNE = ETM_GPS_2.egypt_to_wgs84( edgeLat,edgeLng,0.0)[1];
        tempLatLng = new LatLng(latNE, longNE);
        shapePoints.add(tempLatLng);

        // Corner 2

         latNE = ETM_GPS_2.egypt_to_wgs84( edgeLat2,edgeLng,0.0)[0];
         longNE = ETM_GPS_2.egypt_to_wgs84( edgeLat2,edgeLng,0.0)[1];
         tempLatLng = new LatLng(latNE, longNE);
         corner2 =new LatLng(latNE, longNE);
        shapePoints.add(tempLatLng);

        // Corner 3

        latNE = ETM_GPS_2.egypt_to_wgs84( edgeLat2,edgeLng2,0.0)[0];
        longNE = ETM_GPS_2.egypt_to_wgs84( edgeLat2,edgeLng2,0.0)[1];
        tempLatLng = new LatLng(latNE, longNE);
        shapePoints.add(tempLatLng);

        // Corner 4

         latNE = ETM_GPS_2.egypt_to_wgs84( edgeLat,edgeLng2,0.0)[0];
         longNE = ETM_GPS_2.egypt_to_wgs84( edgeLat,edgeLng2,0.0)[1];
         tempLatLng = new LatLng(latNE, longNE);
         corner4 = new LatLng(latNE, longNE);
        shapePoints.add(tempLatLng);


            polygonOverlay = mapController.addPolygon(new PolygonOptions()
                    .clickable(false)
                    .addAll(shapePoints)
                    .strokeColor(Color.RED));

        // Calculate the center of the square
        double centerLat = originLat + (sideY / 2.0);
        double centerLng = originLng + (sideX / 2.0);

        double centerLatEgypt = ETM_GPS_2.egypt_to_wgs84( centerLat,centerLng,0.0)[0];
        double centerLongEgypt = ETM_GPS_2.egypt_to_wgs84( centerLat,centerLng,0.0)[1];
        tempLatLng = new LatLng(centerLatEgypt, centerLongEgypt);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(corner2);
        builder.include(corner4);
        LatLngBounds bounds = builder.build();
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 20);
        mapController.animateCamera(update, 1, null);

    }

}
