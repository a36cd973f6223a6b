/*
 * Converts a colon-separated list of lat,long points into WGS84, UTM and ETM listings, shows them,
 * and saves one listing as a text file on external storage. onCreate reads the mode and point
 * string from the launching intent and shows a first WGS84 listing. The save button then runs a
 * chain of dialogs: output system, then (when the mode is above zero) a zone for UTM or ETM, a
 * direction for UTM, and finally a file name. Each step passes on the chosen system's list index
 * and a growing projection key such as "utm_2_1". The last step runs convertAllFormats on the
 * stored points with that key, shows the plain result and writes the CSV result through writeFile.
 * The fields select, inputt and spinner_select carry state from onCreate into the dialog
 * callbacks.
 */
package telmezo.triangle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ETM_GPS_3 extends AppCompatActivity {
    TextView textView3, outputView, statusView;
    AdView mAdView;

    /**
     * Mode taken from the "select" extra, 0 when absent. With 0 the save chain skips the zone
     * dialogs, and with a negative value the first choice opens nothing further.
     */
    int select;
    /**
     * inputt holds the point string that every later conversion reads. spinner_select is the
     * projection key: it starts at "NONE", onSystemChosen resets it and onZoneChosen extends it.
     */
    String inputt = null, wgs, utm, etm, spinner_select = "NONE";

    /**
     * Converts a list of points to every output format. Input looks like "31.2,30.1:32.5,29.8",
     * with points split on ':' and, inside a point, latitude first and longitude second. Slots 0
     * to 6 of the result are: display text, WGS84 CSV, UTM CSV, ETM CSV, then plain WGS84, UTM and
     * ETM. Slots 7 to 9 stay null.
     */
    public static String[] convertAllFormats(String strLatLong, String input) {

        double E, N, lam, phi;
        String wgs84_lat, wgs84_long, Coordinate_E, Coordinate_N, ETM_X, ETM_Y;

        String[] coordinates = new String[10];

        StringBuilder csvETM_wgs84 = new StringBuilder();
        StringBuilder csvWGS84_wgs84 = new StringBuilder();
        StringBuilder csvUTM_wgs84 = new StringBuilder();
        StringBuilder plainUTM = new StringBuilder();
        StringBuilder plainWGS84 = new StringBuilder();
        StringBuilder plainETM = new StringBuilder();
        StringBuilder wgs84_tr = new StringBuilder();
        boolean in_egypt_flag;
        // j counts every ':' segment, empty ones included, so "31,30::32,29" numbers its points 1
        // and 3. String.split drops trailing empty segments, so a trailing ':' adds no number.
        int j = 0;
        String[] values = strLatLong.split(":");

        for (String value : values) {
            j++;
            if (!value.isEmpty()) {
                String[] parts = value.split(",");
                // A segment with no comma throws ArrayIndexOutOfBoundsException, and a non-numeric
                // value throws NumberFormatException. Both reach the caller.
                lam = Double.parseDouble(parts[1]);
                phi = Double.parseDouble(parts[0]);

                // Slots 2 and 3 of computeCoordinates are used as easting and northing, and slots
                // 0 and 1 (below) as ETM X and Y. The call is repeated for each slot with the same
                // arguments, including the projection key passed in as input.
                E = MapsActivity.computeCoordinates(phi, lam, input)[2];
                N = MapsActivity.computeCoordinates(phi, lam, input)[3];

                // A negative northing is shifted up by 10,000,000, so -1500.5 becomes 9998499.5
                // before truncation.
                if (N < 0) {
                    N += 10000000;
                }
                // Projected values keep four decimals and latitude/longitude keep eight, all cut
                // by MainActivity.truncateToDecimals rather than rounded here.
                Coordinate_E = MainActivity.truncateToDecimals(E, 4);
                Coordinate_N = MainActivity.truncateToDecimals(N, 4);
                ETM_X = MainActivity.truncateToDecimals(MapsActivity.computeCoordinates(phi, lam, input)[0], 4);
                ETM_Y = MainActivity.truncateToDecimals(MapsActivity.computeCoordinates(phi, lam, input)[1], 4);
                wgs84_lat = MainActivity.truncateToDecimals(phi, 8);
                wgs84_long = MainActivity.truncateToDecimals(lam, 8);

                // Bounds are exclusive: a point on 25° or 37° longitude, or on 21° or 33° latitude,
                // counts as outside.
                in_egypt_flag = lam > 25 && lam < 37 && phi > 21 && phi < 33;
                // Each display block is a newline and the point number, then "lat _ long", then "E
                // _ N", optionally "X _ Y", then a rule of underscores.
                wgs84_tr.append("\n").append(j).append("\n").append(wgs84_lat).append(" _ ").append(wgs84_long).append("\n").append(Coordinate_E).append(" _ ").append(Coordinate_N).append("\n");

                // The box test gates this ETM line and the ETM rows below. A point outside the box
                // still appears with its number in the WGS84 and UTM outputs, but in neither ETM
                // output.
                if (in_egypt_flag) {
                    wgs84_tr.append(ETM_X).append(" _ ").append(ETM_Y).append("\n");
                }

                wgs84_tr.append("_________________________");

                // Appending data to CSV and plain StringBuilders

                csvWGS84_wgs84.append("\n").append(j).append(",").append(wgs84_lat).append(",").append(wgs84_long);
                // Plain outputs put the number and each value on separate lines, and every row
                // starts with a newline so it can follow a header directly.
                plainWGS84.append("\n").append(j).append("\n").append(wgs84_lat).append("\n").append(wgs84_long);

                csvUTM_wgs84.append("\n").append(j).append(",").append(Coordinate_E).append(",").append(Coordinate_N);
                plainUTM.append("\n").append(j).append("\n").append(Coordinate_E).append("\n").append(Coordinate_N);

                if (in_egypt_flag) {
                    csvETM_wgs84.append("\n").append(j).append(",").append(ETM_X).append(",").append(ETM_Y);
                    plainETM.append("\n").append(j).append("\n").append(ETM_X).append("\n").append(ETM_Y);
                }
            }
        }

        coordinates[0] = wgs84_tr.toString();
        coordinates[1] = csvWGS84_wgs84.toString();
        coordinates[2] = csvUTM_wgs84.toString();
        coordinates[3] = csvETM_wgs84.toString();
        coordinates[4] = plainWGS84.toString();
        coordinates[5] = plainUTM.toString();
        coordinates[6] = plainETM.toString();

        return coordinates;
    }

    /**
     * Writes only when the output view shows text and external storage is mounted. An IOException
     * is printed and told in a toast.
     */
    public void writeFile(String filename, String content) {
        // The on-screen text gates the write. onFileNameEntered sets it to a non-empty header plus
        // rows before calling here.
        String textLine = outputView.getText().toString();
        if (!textLine.isEmpty()) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    // From API level R onward the folder sits in the public Downloads directory;
                    // below that it sits at the external storage root. Either way it is a FEDAN
                    // subfolder.
                    File externalStorageDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            : Environment.getExternalStorageDirectory();

                    File Dir = new File(externalStorageDir.getAbsolutePath() + "/FEDAN/");
                    if (!Dir.mkdirs()) {
                        Dir.mkdirs();
                    }

                    // FileOutputStream replaces any existing file of the same name. getBytes
                    // encodes with the platform default charset.
                    File file = new File(Dir, filename);
                    try (FileOutputStream fOut = new FileOutputStream(file)) {
                        byte[] data = content.getBytes();
                        fOut.write(data);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "تعذر حفظ الملف", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_3);
        textView3 = (TextView) findViewById(R.id.textView3);
        outputView = (TextView) findViewById(R.id.textView5);
        statusView = (TextView) findViewById(R.id.textView9);

        Intent intent = getIntent();

        select = intent.getIntExtra("select", 0);//the expected value is 0 as a default //intent 0
        String lat = intent.getStringExtra("lat");//intent 1
        String lon = intent.getStringExtra("long");//intent 2
        wgs = intent.getStringExtra("wgs");//intent 3
        utm = intent.getStringExtra("utm");//intent 4
        etm = intent.getStringExtra("etm");//intent 5
        StringBuilder returned = new StringBuilder();
        // Mode 0 converts the "wgs" extra and shows the "lat" and "long" extras. Any other mode
        // converts the "new" extra instead. inputt is empty when that extra is missing.
        if (select == 0) {
            inputt = wgs;
            returned.append(convertAllFormats(inputt, "NONE")[4]);
            outputView.setTextSize(26);
            outputView.setText(lat);
            statusView.setText(lon);

        } else {
            outputView.setTextSize(23);

            String input_new = intent.getStringExtra("new");//intent 6
            inputt = (input_new == null) ? "" : input_new;
            if (input_new != null) {

                returned.append(convertAllFormats(input_new, "NONE")[4]);
            }
            // The header joins the list directly, because each row of slot 4 begins with its own
            // newline.
            outputView.setText("NO" + " \n " + "LATITUDE" + " \n " + "LONGITUDE" + returned);
            statusView.setText("");
        }

        //adsinitialize
        MobileAds.initialize(this, initializationStatus -> {
        });

        // The banner is requested right after MobileAds.initialize starts, without waiting for its
        // empty completion callback.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //ads initialize end

        final Button button3 = (Button) findViewById(R.id.button4);
        button3.setOnClickListener(view -> {
            Intent goToMain = new Intent(ETM_GPS_3.this, MainActivity.class);
            startActivity(goToMain);

        });


        final Button button5 = (Button) findViewById(R.id.button25);

        // On API level R and above the save button gets the download label, matching the Downloads
        // folder used by writeFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            button5.setText(getString(R.string.download));
        }

        button5.setOnClickListener(view -> {

            showSystemDialog();

        });
    }

    private static void dismissSystemDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void showSystemDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ETM_GPS_3.this);

        dialogBuilder.setTitle(R.string.select);

        // The list positions become the which index used by onSystemChosen and onFileNameEntered.
        // Position 0 takes slots 1 and 4, position 1 slots 2 and 5, and position 2 slots 3 and 6
        // of convertAllFormats.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                ETM_GPS_3.this,
                android.R.layout.select_dialog_singlechoice);

        //DO NOT change numbers order, it will affect on other functions
        dataAdapter.add(getString(R.string.lat1) + " , " + getString(R.string.long1) + " (wgs84)"); // 0 WGS84
        dataAdapter.add(getString(R.string.east) + " , " + getString(R.string.north) + " (UTM)");   // 1 UTM
        dataAdapter.add(getString(R.string.east) + " , " + getString(R.string.north) + " (ETM)");   // 2 ETM

        dialogBuilder.setNegativeButton(
                "cancel", (dialog, which) -> dismissSystemDialog(dialog, which));

        // Tapping a row closes this list and calls onSystemChosen with that row's position.
        dialogBuilder.setAdapter(dataAdapter, (dialog, which) -> onSystemChosen(dialog, which));

        // Showing Alert Dialog
        dialogBuilder.show();
    }

    private void onSystemChosen(DialogInterface dialog, int which) {
        AlertDialog.Builder dialogBuilderZone = new AlertDialog.Builder(ETM_GPS_3.this);
        dialogBuilderZone.setTitle(R.string.zone);
        dialogBuilderZone.setNegativeButton(
                "cancel", (dialog1, which1) -> dismissZoneDialog(dialog1,which1));
        ArrayAdapter<CharSequence> dataAdapterZone1 = null;

        // With select above zero, UTM and ETM open a zone list while WGS84 goes straight to the
        // file name. With select 0 every choice goes straight there with the field key, which
        // stays "NONE" because only this branch and onZoneChosen change it.
        if (select > 0) {

            if (which > 0) {
                if (which == 1) {
                    dataAdapterZone1 = ArrayAdapter.createFromResource(
                            ETM_GPS_3.this,
                            R.array.zone_wgs84,
                            R.layout.custom_xml_spinner_layout_5);
                    // Choosing UTM or ETM resets the field to a bare prefix. The WGS84 path passes
                    // "NONE", as a leftover "utm_<zone>" has no hemisphere part to split.
                    spinner_select = "utm";
                }
                if (which == 2) {
                    dataAdapterZone1 = ArrayAdapter.createFromResource(
                            ETM_GPS_3.this,
                            R.array.zone_ETM,
                            R.layout.custom_xml_spinner_layout_5);
                    spinner_select = "etm";
                }
                // which is captured here so onZoneChosen still knows the chosen system when a zone
                // row is tapped.
                dialogBuilderZone.setAdapter(dataAdapterZone1, (dialog12, which1) -> onZoneChosen(which,dialog12,which1));

                // Showing Alert Dialog
                dialogBuilderZone.show();
            } else showFileNameDialog(which, "NONE");
        }
        if (select == 0) showFileNameDialog(which, spinner_select);

    }

    private static void dismissZoneDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onZoneChosen(int which, DialogInterface dialog, int zoneIndex) {
        // The zone's list position is appended, so "utm" with the third zone becomes "utm_2". The
        // field keeps this value until onSystemChosen resets it.
        spinner_select = spinner_select + "_" + zoneIndex;


        // UTM also asks for a direction; ETM needs only the zone before the file name.
        if (which == 1){
            showDirectionDialog(which,spinner_select);
        }else showFileNameDialog(which, spinner_select);

    }

    public void showDirectionDialog(int which,String spinner_select) {

        AlertDialog.Builder dialogBuilderZone = new AlertDialog.Builder(ETM_GPS_3.this);
        dialogBuilderZone.setTitle(R.string.select_direction);
        dialogBuilderZone.setNegativeButton(
                "cancel", (dialog, which1) -> dismissDirectionDialog(dialog,which1));
        ArrayAdapter<CharSequence> dataAdapterZone1;
        dataAdapterZone1 = ArrayAdapter.createFromResource(
                ETM_GPS_3.this,
                R.array.zone_wgs84_N_S,
                R.layout.custom_xml_spinner_layout_5);

        // The key parameter shadows the field and is passed on to onDirectionChosen without being
        // stored.
        dialogBuilderZone.setAdapter(dataAdapterZone1, (dialog12, which1) -> onDirectionChosen(spinner_select,which,dialog12,which1));

        // Showing Alert Dialog
        dialogBuilderZone.show();

    }

    private static void dismissDirectionDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDirectionChosen(String spinner_select, int which, DialogInterface dialog, int directionIndex) {

        // The direction index is added only to this local copy. "utm_2" becomes "utm_2_1" for the
        // conversion while the field stays "utm_2".
        spinner_select = spinner_select + "_" + directionIndex;

        showFileNameDialog(which, spinner_select);
    }


    public void showFileNameDialog(int which, String spinner_select) {
        StringBuilder csvWgsBuilder = new StringBuilder();
        StringBuilder csvUtmBuilder = new StringBuilder();
        StringBuilder csvEtmBuilder = new StringBuilder();
        StringBuilder plainWgsBuilder = new StringBuilder();
        StringBuilder plainUtmBuilder = new StringBuilder();
        StringBuilder plainEtmBuilder = new StringBuilder();

        // These localized names are overwritten below, so file headers do not depend on the device
        // language.
        String wgs84Lat = getString(R.string.lat1);
        String wgs84Long = getString(R.string.long1);
        String utmEast = getString(R.string.east);
        String utmNorth = getString(R.string.north);
        String etmEast = getString(R.string.east);
        String etmNorth = getString(R.string.north);

        // File headers use fixed English column names
        wgs84Lat = "LATITUDE";
        wgs84Long = "LONGITUDE";
        utmEast = "EAST";
        utmNorth = "NORTH";
        etmEast = "EAST";
        etmNorth = "NORTH";

        String noColumn = "NO";

// Append to each StringBuilder
        csvWgsBuilder.append(noColumn).append(" , ").append(wgs84Lat).append(" , ").append(wgs84Long);
        plainWgsBuilder.append(noColumn).append(" \n ").append(wgs84Lat).append(" \n ").append(wgs84Long);

        csvUtmBuilder.append(noColumn).append(" , ").append(utmEast).append(" , ").append(utmNorth);
        plainUtmBuilder.append(noColumn).append(" \n ").append(utmEast).append(" \n ").append(utmNorth);

        csvEtmBuilder.append(noColumn).append(" , ").append(etmEast).append(" , ").append(etmNorth);
        plainEtmBuilder.append(noColumn).append(" \n ").append(etmEast).append(" \n ").append(etmNorth);


        // The typed name gets ".txt" added in onFileNameEntered. An empty entry falls back to
        // sample.txt, matching the hint.
        final EditText edittext = new EditText(ETM_GPS_3.this);
        edittext.setHint("sample");
        edittext.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        edittext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ETM_GPS_3.this);
        alertDialogBuilder.setView(edittext);
        alertDialogBuilder.setTitle(R.string.file_name);

        alertDialogBuilder.setPositiveButton(
                "Ok", (dialog, which1) -> onFileNameEntered(edittext,which,csvWgsBuilder,spinner_select,plainWgsBuilder,csvUtmBuilder,plainUtmBuilder,csvEtmBuilder,plainEtmBuilder,dialog,which1));
        alertDialogBuilder.show();
    }

    private void onFileNameEntered(EditText edittext, int which, StringBuilder csvWgsBuilder, String spinner_select, StringBuilder plainWgsBuilder, StringBuilder csvUtmBuilder, StringBuilder plainUtmBuilder, StringBuilder csvEtmBuilder, StringBuilder plainEtmBuilder, DialogInterface dialog, int which1) {

        // A typed "points" gives "points.txt".
        String filename = edittext.getText().toString() + ".txt";

        if (edittext.getText().toString().isEmpty()) filename = "sample.txt";
        String content = "";

        // which selects the CSV slot for the file and the plain slot for the screen. Because the
        // builders already hold the column header, a list with no ETM-eligible points still yields
        // a header-only result.
        if (which == 0) {
            csvWgsBuilder.append(convertAllFormats(inputt, spinner_select)[1]);
            content = csvWgsBuilder.toString();
            plainWgsBuilder.append(convertAllFormats(inputt, spinner_select)[4]);
            // The screen text is set before writeFile runs, because writeFile reads it as its
            // emptiness check.
            outputView.setText(plainWgsBuilder.toString());
            statusView.setText("");
        }

        if (which == 1) {
            csvUtmBuilder.append(convertAllFormats(inputt, spinner_select)[2]);
            content = csvUtmBuilder.toString();
            plainUtmBuilder.append(convertAllFormats(inputt, spinner_select)[5]);
            outputView.setText(plainUtmBuilder.toString());
            statusView.setText("");
        }

        if (which == 2) {
            csvEtmBuilder.append(convertAllFormats(inputt, spinner_select)[3]);
            content = csvEtmBuilder.toString();
            plainEtmBuilder.append(convertAllFormats(inputt, spinner_select)[6]);
            outputView.setText(plainEtmBuilder.toString());
            statusView.setText("");
        }

        writeFile(filename, content);


        dialog.dismiss();


    }
}
