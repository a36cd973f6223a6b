/*
 * Android screen that converts one point, or every point in a picked text file, between WGS 84
 * latitude/longitude (decimal degrees or degrees-minutes-seconds), UTM, and a belt-based local
 * transverse Mercator grid shown as ETM, and can pass the result to MapsActivity. The spinner
 * position is stored in convertedC, and both readInputCoordinates and convertToAllFormats branch
 * on it. button9 reads the edit texts, converts them and fills textView9 with the ETM text and
 * textView5 with the UTM text. In manual mode button26 opens a document picker, and its result
 * callback converts each "name,x,y" line and collects the points in exporttxt. The conversions
 * chain static helpers: geodetic to geocentric XYZ, a translation-only Helmert shift, iterative
 * XYZ back to geodetic, and series forms of the forward and inverse transverse Mercator with belt
 * parameters from getBeltInfo; convertToAllFormats also stores the latitude and longitude that
 * button14 later sends to the map.
 */
package telmezo.triangle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ETM_GPS_2 extends AppCompatActivity {

    /**
     * Shared output formats: f1 gives three decimals for metres and seconds (615000.12345 prints
     * as "615000.123"), f15 gives eight decimals for degrees, zoneformat prints whole numbers and
     * onepointformat gives one decimal for map sheet numbers.
     */
    static DecimalFormat f1 = new DecimalFormat("0.000");
    static DecimalFormat f15 = new DecimalFormat("0.00000000");
    static DecimalFormat zoneformat = new DecimalFormat("0");
    static DecimalFormat onepointformat = new DecimalFormat("0.0");
    /**
     * Read once, when the class is first initialised, from MainActivity by key. Each a/b pair is
     * the semi-major and semi-minor axis of one ellipsoid. The four *_wgs84 values are passed to
     * the transverse Mercator helpers as false easting, false northing, scale factor and origin
     * latitude, in that order of use.
     */
    static double wgs84_semi_major_axis = MainActivity.getProjectionConstant("a_wgs84");
    static double wgs84_semi_minor_axis = MainActivity.getProjectionConstant("b_wgs84");
    static double egypt_semi_major_helmert_wgs84 = MainActivity.getProjectionConstant("a_helmart");
    static double egypt_semi_minor_helmert_wgs84 = MainActivity.getProjectionConstant("b_helmart");
    static double e0_wgs84 = MainActivity.getProjectionConstant("e0_wgs84");
    static double N0_wgs84 = MainActivity.getProjectionConstant("n0_wgs84");
    static double f0_wgs84 = MainActivity.getProjectionConstant("f0_wgs84");
    static double phi0_wgs84 = MainActivity.getProjectionConstant("phi0_wgs84");

    AdView adView;
    TextView textView3, textView5, textView9;
    Spinner spinner, spinner2, spinner4, spinner5;
    EditText editText2, editText6, editText7, editText8, editText9, editText10;
    CheckBox checkBox2;
    Intent map;
    int hasresult;
    Button button26, button14, button9;
    ArrayAdapter adapter;
    private InterstitialAd mInterstitialAd;
    /**
     * 100 is not a valid spinner position, so convertedC matches no branch of convertToAllFormats
     * until onCreate copies the spinner selection into it. The other three are overwritten from
     * their spinners whenever a UTM or ETM conversion runs.
     */
    int convertedC = 100, zoneNumber = 100, hemispherenumber = 100, beltnumber = 100;
    /**
     * Mirrors checkBox2: true means points come from a file through button26, false means they
     * come from the edit texts through button9.
     */
    boolean manual = false;
    /**
     * The last WGS 84 point produced by convertToAllFormats, in decimal degrees; button14 sends
     * these to the map in single-point mode. When a file is loaded they end up holding the file's
     * last valid point.
     */
    double latitude = 0, longitude = 0;
    /**
     * Points of the last loaded file as "lat,lon" pairs joined by ':', e.g. "30.1,31.2:30.3,31.4";
     * button14 passes it to the map in manual mode.
     */
    String exporttxt = "";
    /**
     * Registered in a field initialiser so it exists before the activity is started, as AndroidX
     * result launchers require. On RESULT_OK the callback reads the chosen file line by line,
     * converts each valid line with the current convertedC and spinner choices, and fills
     * exporttxt and textView5.
     */
    ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent intent = result.getData();
                    int resultCode = result.getResultCode();
                    final StringBuilder stringBuilder = new StringBuilder();
                    final StringBuilder stringBuilder1 = new StringBuilder();
                    List<LatLng> rakamy = new ArrayList<>();
                    // Cleared before the result code is checked, so cancelling the picker discards
                    // the points of any previously loaded file and button14 then launches nothing.
                    exporttxt = "";
                    if (resultCode == RESULT_OK) {
                        if (intent != null) {
                            Uri selectedfile = intent.getData(); //The uri with the location of the file
                            try (InputStream inputStream = getContentResolver().openInputStream(selectedfile);
                                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                                String mLine;
                                // each line: name, first coordinate, second coordinate
                                while ((mLine = reader.readLine()) != null) {

                                    // A line counts only when it has at least three
                                    // comma-separated fields and fields 1 and 2 pass isNumeric;
                                    // headers, blank lines and values with spaces (" 31.2") are
                                    // skipped without notice. In mode 1 the file values are still
                                    // taken as decimal degrees, because no minutes or seconds are
                                    // read.
                                    String[] split = mLine.split(",");
                                    if (split.length >= 3 && isNumeric(split[1]) && isNumeric(split[2])) {
                                        String rakam1_gps = split[1];
                                        String rakam2_gps = split[2];

                                        // Each of the four calls reruns the whole conversion and
                                        // picks one slot: [4] "lat,lon", [5] latitude and
                                        // longitude on two lines, [3] UTM easting and northing,
                                        // [2] ETM easting and northing. Every call also overwrites
                                        // latitude and longitude.
                                        String latandlong = convertToAllFormats(Double.parseDouble(rakam1_gps), Double.parseDouble(rakam2_gps), 1000)[4];
                                        String textforcopy = convertToAllFormats(Double.parseDouble(rakam1_gps), Double.parseDouble(rakam2_gps), 1000)[5];
                                        String utm = convertToAllFormats(Double.parseDouble(rakam1_gps), Double.parseDouble(rakam2_gps), 1000)[3];
                                        String etm = convertToAllFormats(Double.parseDouble(rakam1_gps), Double.parseDouble(rakam2_gps), 1000)[2];
                                        // The [4] string is split back into numbers so that every
                                        // mode, including UTM and ETM input, adds a WGS 84 point
                                        // to the map list and to exporttxt.
                                        String[] dmsles = latandlong.split(",");
                                        double lat = Double.parseDouble(dmsles[0]);
                                        double lon = Double.parseDouble(dmsles[1]);
                                        stringBuilder.append(lat);
                                        stringBuilder.append(",");
                                        stringBuilder.append(lon);
                                        // ':' separates points and ',' separates latitude from
                                        // longitude, so the receiving screen can split pairs first
                                        // and values second.
                                        stringBuilder.append(":");
                                        stringBuilder1.append(split[0]);
                                        stringBuilder1.append("\n");
                                        stringBuilder1.append("(LAT LONG)");
                                        stringBuilder1.append("\n");
                                        stringBuilder1.append(textforcopy);
                                        stringBuilder1.append("\n");
                                        stringBuilder1.append("\n");
                                        stringBuilder1.append("(UTM)");
                                        stringBuilder1.append("\n");
                                        stringBuilder1.append(utm);
                                        stringBuilder1.append("\n");
                                        stringBuilder1.append("\n");
                                        stringBuilder1.append("(ETM)");
                                        stringBuilder1.append("\n");
                                        stringBuilder1.append(etm);
                                        stringBuilder1.append("\n");
                                        stringBuilder1.append("______");
                                        stringBuilder1.append("\n");
                                        LatLng area = new LatLng(lat, lon);
                                        rakamy.add(area);
                                    }
                                }
                            } catch (IOException e) {
                                // A read failure ends the loop, but the points gathered before it
                                // still reach exporttxt and textView5 below.
                                e.printStackTrace();
                            }

                            String summary = MapsActivity.buildText(rakamy)[3];
                            exporttxt = stringBuilder.toString();
                            // Removes the separator left after the last point:
                            // "30.1,31.2:30.3,31.4:" becomes "30.1,31.2:30.3,31.4". An empty
                            // result stays empty.
                            if (exporttxt.length() > 0) {
                                if (exporttxt.charAt(exporttxt.length() - 1) == ':') {
                                    exporttxt = exporttxt.substring(0, exporttxt.length() - 1);
                                }
                            }
                            // textView5 gets one block per point (name, then lat/long, UTM and ETM
                            // values separated by a rule), and the single-point ETM view textView9
                            // is blanked, hint included.
                            textView5.setText(stringBuilder1.toString());
                            textView9.setText("");
                            textView9.setHint("");
                        }
                    }
                }
            });

    /**
     * Returns [0] the first value (latitude or easting), [1] the second value (longitude or
     * northing) and [2] a validity flag of 1000 or 500; slots 3 to 5 stay 0. A rejected value is
     * still returned in [0] or [1], so callers must check [2] before using it.
     */
    public double[] readInputCoordinates() {
        double[] readCoordinates = new double[6];
        double deg1, min1, sec1, deg2, min2, sec2;
        double first, secondd;
        // 1000 means the input is valid, 500 means it was rejected
        double validity = 1000;
        // get from layout
        if (editText7.getText().toString().equals("") || editText7.getText().toString().equals(".") || editText7.getText().toString().equals("-") || editText7.getText().toString().equals("-.")) {deg1 = 0;}
        else {deg1 = Double.parseDouble(editText7.getText().toString());}

        // Like editText7 above, an empty field or a bare ".", "-" or "-." counts as 0, since
        // Double.parseDouble throws on those partial entries; any other text goes straight to
        // parseDouble.
        if (editText8.getText().toString().equals("") || editText8.getText().toString().equals(".") || editText8.getText().toString().equals("-") || editText8.getText().toString().equals("-.")) {deg2 = 0;}
        else {deg2 = Double.parseDouble(editText8.getText().toString());}

        // in case of deg min sec
        if (convertedC == 1) {
            // In degrees-minutes-seconds mode editText2 and editText6 hold the minutes and seconds
            // of the first value, and editText9 and editText10 those of the second.
            if (editText2.getText().toString().equals("") || editText2.getText().toString().equals(".") || editText2.getText().toString().equals("-") || editText2.getText().toString().equals("-.")) {min1 = 0;}
            else {min1 = Double.parseDouble(editText2.getText().toString());}
            if (editText9.getText().toString().equals("") || editText9.getText().toString().equals(".") || editText9.getText().toString().equals("-") || editText9.getText().toString().equals("-.")) {min2 = 0;}
            else {min2 = Double.parseDouble(editText9.getText().toString());}
            if (editText6.getText().toString().equals("") || editText6.getText().toString().equals(".") || editText6.getText().toString().equals("-") || editText6.getText().toString().equals("-.")) {sec1 = 0;}
            else {sec1 = Double.parseDouble(editText6.getText().toString());}
            if (editText10.getText().toString().equals("") || editText10.getText().toString().equals(".") || editText10.getText().toString().equals("-") || editText10.getText().toString().equals("-.")) {sec2 = 0;} else {sec2 = Double.parseDouble(editText10.getText().toString());}

            // Minutes and seconds must lie in [0, 60). A failing value is cleared from its field,
            // counted as 0 in the sum below, and marks the result invalid. Each failing field
            // opens its own warning dialog, so several can stack up.
            if (min1 >= 60 || min1 < 0) {
                editText2.setText("");
                showMessageDialog("تنبيه", "يجب ان تكون قيمة الدقيقة اقل من 60");
                min1 = 0;
                validity = 500;
            }
            if (min2 >= 60 || min2 < 0) {
                editText9.setText("");
                showMessageDialog("تنبيه", "يجب ان تكون قيمة الدقيقة اقل من 60");
                min2 = 0;
                validity = 500;
            }
            if (sec1 >= 60 || sec1 < 0) {
                editText6.setText("");
                showMessageDialog("تنبيه", "يجب ان تكون قيمة الثانية اقل من  60");
                sec1 = 0;
                validity = 500;
            }
            if (sec2 >= 60 || sec2 < 0) {
                editText10.setText("");
                showMessageDialog("تنبيه", "يجب ان تكون قيمة الثانية اقل من  60");
                sec2 = 0;
                validity = 500;
            }
            // Magnitudes are summed and the degree sign is applied afterwards: -30°, 15', 36''
            // gives 30 + 0.25 + 0.01 = 30.26, then -30.26. Because copySign reads the sign bit, a
            // typed "-0" with 30 minutes gives -0.5, not 0.5.
            first = Math.abs(deg1) + min1 / 60 + sec1 / 3600;
            secondd = Math.abs(deg2) + min2 / 60 + sec2 / 3600;
            // the sign of the whole angle follows the sign of the degrees
            first = Math.copySign(first, deg1);
            secondd = Math.copySign(secondd, deg2);
        } else {
            first = deg1;
            secondd = deg2;
        }

        // Only the degree modes are range-checked: latitude 95 or longitude -181 opens a warning
        // and sets 500. UTM and ETM input (modes 2 and 3) is never rejected here, so [2] is always
        // 1000 for them.
        if (convertedC == 0 || convertedC == 1) {
            if (first < -90 || first > 90) {
                showMessageDialog("تنبيه", "دائرة العرض لا تقل عن -90 ولا تزيد عن 90");
                validity = 500;
            }
            if (secondd < -180 || secondd > 180) {
                showMessageDialog("تنبيه", "خط الطول لا يقل عن -180 ولا يزيد عن 180");
                validity = 500;
            }
        }

        readCoordinates[0] = first;
        readCoordinates[1] = secondd;
        readCoordinates[2] = validity;
        return (readCoordinates);
    }

    /**
     * Accepts an optional sign, digits and at most one decimal point, which must be followed by at
     * least one digit: "12", "-1.5" and ".5" pass, while "5.", "1e3", " 3" and "" fail, and null
     * returns false.
     */
    public boolean isNumeric(String s) {
        return s != null && s.matches("[-+]?\\d*\\.?\\d+");
    } // end is numeric

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_2);
        textView3 = findViewById(R.id.textView3);
        textView5 = findViewById(R.id.textView5);
        textView9 = findViewById(R.id.textView9);
        // Created once and reused for every map launch, so extras put on it earlier stay on it
        // until the same key is overwritten.
        map = new Intent(this, MapsActivity.class);
        //Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
        });
        MobileAds.initialize(this, initializationStatus -> {
        });
        // Starts loading the first interstitial so that one may be ready when button9 is first
        // pressed.
        loadInterstitialAd(); // load admobe
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // edit text in deg min sec
        editText2 = findViewById(R.id.editText2);
        editText6 = findViewById(R.id.editText6);
        editText7 = findViewById(R.id.editText7);
        editText8 = findViewById(R.id.editText8);
        editText9 = findViewById(R.id.editText9);
        editText10 = findViewById(R.id.editText10);

        spinner4 = findViewById(R.id.spinner4);
        spinner2 = findViewById(R.id.spinner2);
        spinner5 = findViewById(R.id.spinner5);
        spinner = findViewById(R.id.spinner);
        // The position of the chosen item is the mode number used throughout: 0 decimal lat/long,
        // 1 degrees-minutes-seconds, 2 UTM, 3 ETM, as the switch below and the button26 legend
        // show.
        adapter = ArrayAdapter.createFromResource(this, R.array.convert_arrays, R.layout.custom_xml_spinner_layout_5);
        adapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_5);
        spinner.setAdapter(adapter);
        checkBox2 = findViewById(R.id.checkBox2);
        // Manual mode hides every coordinate field and the convert button and shows the file
        // button; leaving it shows only the two main fields and button9 again, while the minute
        // and second fields reappear only when item 1 is selected again.
        checkBox2.setOnCheckedChangeListener
                (new CompoundButton.OnCheckedChangeListener() {
                     public void onCheckedChanged(CompoundButton buttonView,
                                                  boolean isChecked) {
                         // Any switch clears both result views and hides the map button, so a
                         // result from the other input mode cannot be sent to the map.
                         textView5.setText("");
                         textView9.setText("");
                         button14.setVisibility(View.INVISIBLE);
                         manual = isChecked;
                         if (isChecked) {
                             editText7.setVisibility(View.INVISIBLE);
                             editText8.setVisibility(View.INVISIBLE);
                             editText2.setVisibility(View.INVISIBLE);
                             editText6.setVisibility(View.INVISIBLE);
                             editText9.setVisibility(View.INVISIBLE);
                             editText10.setVisibility(View.INVISIBLE);
                             button26.setVisibility(View.VISIBLE);
                             button9.setVisibility(View.INVISIBLE);

                         }
                         else {
                             editText7.setVisibility(View.VISIBLE);
                             editText8.setVisibility(View.VISIBLE);
                             button26.setVisibility(View.INVISIBLE);
                             button9.setVisibility(View.VISIBLE);

                         }
                     }
                 }
                );
        ((Button) findViewById(R.id.button4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ETM_GPS_2.this, MainActivity.class);
                startActivity(intent);
            }
        });

        button14 = findViewById(R.id.button14);
        button14.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the fields again before launching. An out-of-range lat/long shows its
                // dialogs a second time and blocks the map, and in manual mode the hidden fields
                // are still checked the same way.
                if (readInputCoordinates()[2] == 1000) {

                    // single converted point
                    if (manual == false) {
                        // Sends the point from the last conversion, not the text now in the
                        // fields, as strings, with cc500 set to "100"; file mode sends a shape
                        // name in cc500 instead.
                        map.putExtra("lat500", String.valueOf(latitude));
                        map.putExtra("long500", String.valueOf(longitude));
                        map.putExtra("cc500", "100");
                        button14.setVisibility(View.INVISIBLE);
                        startActivity(map);
                    }
                    // points loaded from a file
                    if (manual == true) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ETM_GPS_2.this);
                        builder.setTitle(R.string.select);

                        // The position of each item is the which value tested below: 0 POLYLINE, 1
                        // POLYGON, 2 POINT.
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ETM_GPS_2.this, android.R.layout.select_dialog_singlechoice);
                        arrayAdapter.add("POLYLINE");
                        arrayAdapter.add("POLYGON");
                        arrayAdapter.add("POINT");
                        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, int which)
                            {
                                // Each shape sends the whole exporttxt in cc5010 and zeros in
                                // lat500/long500, and differs only in the cc500 shape tag.
                                if(!exporttxt.isEmpty())
                                { if (which == 0) {
                                    map.putExtra("cc500", "POLYLINE200");
                                    map.putExtra("cc5010", exporttxt);
                                    map.putExtra("lat500", "0");
                                    map.putExtra("long500", "0"  );
                                    startActivity(map); }}

                                if(!exporttxt.isEmpty())
                                { if (which == 1) {
                                    map.putExtra("cc500", "POLYGON200");
                                    map.putExtra("cc5010", exporttxt);
                                    map.putExtra("lat500", "0");
                                    map.putExtra("long500", "0"  );
                                    startActivity(map); }}
                                if(!exporttxt.isEmpty())
                                {
                                    if (which == 2) {
                                        map.putExtra("cc500", "POINT200");
                                        map.putExtra("cc5010", exporttxt);
                                        map.putExtra("lat500", "0");
                                        map.putExtra("long500", "0"  );
                                        startActivity(map); }}
                                else {
                                        dialog.dismiss(); }

                            }});
                        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss(); }
                        }); builder.show();
                    }
                } // end of good
            } //onclick
        });

        // Taken before the listener is attached so that convertedC holds a real mode even before
        // the user changes the spinner.
        convertedC = spinner.getSelectedItemPosition();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView< ? > parent , View view , int position , long id) {
                button14.setVisibility(View.INVISIBLE);
                // Each case rewrites the fields for the new mode from the values they hold, which
                // still follow the old mode, and sets which extra inputs are shown; convertedC is
                // updated only after the switch.
                switch (position) {
                    case 0:
                        editText7.setHint(getString(R.string.deglat));
                        editText8.setHint(getString(R.string.deglong));
                        editText7.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_NUMBER_FLAG_SIGNED);
                        editText8.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_NUMBER_FLAG_SIGNED);
                        // fold degrees, minutes and seconds back into decimal degrees
                        if (isNumeric(editText7.getText().toString()) && isNumeric(editText2.getText().toString()) && isNumeric(editText6.getText().toString())) {
                            double deg = Double.parseDouble(editText7.getText().toString());
                            double min = Double.parseDouble(editText2.getText().toString());
                            double sec = Double.parseDouble(editText6.getText().toString());
                            // Rounds to eight decimals by scaling, rounding and dividing back, so
                            // a sum such as 30.259999999999998 is shown as 30.26.
                            double rounded = Math.round(Math.copySign(Math.abs(deg) + min / 60 + sec / 3600, deg) * 1E8);
                            editText7.setText(String.valueOf(rounded / 1E8));
                        } else {editText7.setText("");}
                        editText2.setText("");
                        editText6.setText("");
                        if (isNumeric(editText8.getText().toString()) && isNumeric(editText9.getText().toString()) && isNumeric(editText10.getText().toString())) {
                            double deg = Double.parseDouble(editText8.getText().toString());
                            double min = Double.parseDouble(editText9.getText().toString());
                            double sec = Double.parseDouble(editText10.getText().toString());
                            double rounded = Math.round(Math.copySign(Math.abs(deg) + min / 60 + sec / 3600, deg) * 1E8);
                            editText8.setText(String.valueOf(rounded / 1E8));
                        } else {editText8.setText("");}
                        // The minute and second fields are cleared in every case, so stale parts
                        // cannot be read once the fields are hidden.
                        editText9.setText("");
                        editText10.setText("");
                            // hide minute and second because there are no minutes in wgs
                            editText9.setVisibility(View.INVISIBLE);
                            editText6.setVisibility(View.INVISIBLE);
                            editText2.setVisibility(View.INVISIBLE);
                            editText10.setVisibility(View.INVISIBLE);
                            // hide zone or spinner2 and number
                            spinner2.setVisibility(View.INVISIBLE);
                            spinner4.setVisibility(View.INVISIBLE);
                            spinner5.setVisibility(View.INVISIBLE);

                        break;
                    case 1:

                        editText7.setHint(getString(R.string.deglat));
                        editText8.setHint(getString(R.string.deglong));
                            // show minutes and second and finalize to show it on mode
                            // get Data
                        if (isNumeric(editText7.getText().toString())) { double lat = Double.parseDouble(editText7.getText().toString()); editText7.setText(toDegreesMinutesSeconds(lat)[0]);  editText2.setText(toDegreesMinutesSeconds(lat)[1]); editText6.setText(toDegreesMinutesSeconds(lat)[2]); } else {editText7.setText("");  editText2.setText(""); editText6.setText("");}
                        // The latitude field just before and this longitude field are split with
                        // toDegreesMinutesSeconds: -30.26 becomes -30, 15 and 36.0. A field that
                        // is not numeric, empty included, clears all three of its fields.
                        if (isNumeric(editText8.getText().toString())) { double lat = Double.parseDouble(editText8.getText().toString()); editText8.setText(toDegreesMinutesSeconds(lat)[0]); editText9.setText(toDegreesMinutesSeconds(lat)[1]); editText10.setText(toDegreesMinutesSeconds(lat)[2]);} else {editText8.setText("");editText9.setText("");editText10.setText("");}
                        // The decimal flag is dropped because the degree part is now a whole
                        // number, with the fraction held in minutes and seconds; the sign flag
                        // keeps negative and "-0" entries possible.
                        editText7.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED);
                        editText8.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED);
                        // In manual mode the fields stay hidden, because points come from a file.
                        if (checkBox2.isChecked() == false){
                            editText2.setVisibility(View.VISIBLE);
                            editText6.setVisibility(View.VISIBLE);
                            editText9.setVisibility(View.VISIBLE);
                            editText10.setVisibility(View.VISIBLE);
                        }
                            // hide zone or spinner2 and number
                            spinner2.setVisibility(View.INVISIBLE);
                            spinner4.setVisibility(View.INVISIBLE);
                        spinner5.setVisibility(View.INVISIBLE);
                        break;
                    case 2:

                            // utm part
                            // change the hint to e and n
                            editText7.setHint(getString(R.string.east));
                            editText8.setHint(getString(R.string.north));
                            // UTM input needs a zone (spinner2) and a hemisphere (spinner4); the
                            // belt picker is hidden. The easting and northing hints replace the
                            // degree hints, while the field contents are kept.
                            editText2.setVisibility(View.INVISIBLE);editText6.setVisibility(View.INVISIBLE);editText9.setVisibility(View.INVISIBLE); editText10.setVisibility(View.INVISIBLE);

                            // show zone or spinner2 and number
                            spinner2.setVisibility(View.VISIBLE);
                            spinner4.setVisibility(View.VISIBLE);
                        spinner5.setVisibility(View.INVISIBLE);

                        break;
                    case 3:

                        // etm part
                        editText7.setHint(getString(R.string.east));
                        editText8.setHint(getString(R.string.north));
                            // ETM input needs only the belt picker spinner5; convertToAllFormats
                            // maps its position to belt parameters.
                            editText2.setVisibility(View.INVISIBLE);
                            editText6.setVisibility(View.INVISIBLE);
                            editText9.setVisibility(View.INVISIBLE);
                            editText10.setVisibility(View.INVISIBLE);
                            // hide zone or spinner2 and number
                            spinner2.setVisibility(View.INVISIBLE);
                            spinner4.setVisibility(View.INVISIBLE);
                        spinner5.setVisibility(View.VISIBLE);
                        break;

                }
                // Must come after the switch: readInputCoordinates and convertToAllFormats read
                // convertedC, and the cases above still treat the field contents as belonging to
                // the previous mode.
                convertedC = spinner.getSelectedItemPosition();

            }//on
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        }); // end spinner
        //-----------------------------
        button26 = findViewById(R.id.button26);
        button26.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String leg ;String h;
                switch( convertedC )
                {

                    // Modes 0 and 1 show the same legend because file values are always read as
                    // decimal degrees; the legend only describes the columns, and the file itself
                    // must not contain the spaces it shows around commas.
                    case 0: h = "WGS 84";  leg = "NO , latitude , longitude ";break;
                    case 1: h = "WGS 84"; leg = "NO , latitude , longitude " ;break;
                    case 2: h = "UTM";  leg = "NO , EAST , NORTH "; break;
                    case 3: h = "ETM";  leg = "NO , EAST , NORTH "; break;

                    default: leg="" ; h ="";break ;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ETM_GPS_2.this);
                TextView title = new TextView(ETM_GPS_2.this);
                title.setTextSize(20);
                title.setTextColor(Color.rgb(00,200,00));
                title.setPadding(50,0, 50,0);
                builder.setIcon(R.mipmap.icons48);
                title.setText(h+ "\n" + leg);
                builder.setCustomTitle(title);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system document picker for plain text. button14 is shown at
                        // once, before any file has loaded, and does nothing until exporttxt holds
                        // a point.
                        final       Intent intent = MainActivity.createOpenDocumentIntent(ETM_GPS_2.this,  "text/plain");
                        mStartForResult.launch(intent);
                        button14.setVisibility(View.VISIBLE);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });
        //---------------------------------
        button9 = findViewById(R.id.button9);
        button9.setOnClickListener(new View.OnClickListener()
        {// Start of onClick()
            @Override
            public void onClick(View v)
            {
                // Hides the soft keyboard, using editText8's window token, so that it does not
                // cover the results.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(editText8.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);}

                // The validity flag is passed through; with 500 in modes 0 and 1
                // convertToAllFormats returns empty strings, which blanks both views.
                double[] input = readInputCoordinates(); double lm1 = input[0];
                double lm2 = input[1];
                double lm3 = input[2];
                // Both calls run the full conversion; [0] is the ETM text for textView9 and [1]
                // the UTM text for textView5.
                textView9.setText(convertToAllFormats(lm1,lm2,lm3)[0]);
                textView5.setText(convertToAllFormats(lm1,lm2,lm3)[1]);
                hasresult = 1;

                // Every conversion either shows a ready interstitial or starts loading the next
                // one.
                showAdOrReload();


            } // End of onClick(View v)
        }  );
    }

    // splits decimal degrees into degrees, minutes and seconds; [3] is the formatted text
    static String[] toDegreesMinutesSeconds(double dd) {

        // The (int) cast truncates toward zero, so the degree part keeps the sign and the leftover
        // fraction has the same sign. Minutes and seconds are returned as magnitudes. Example:
        // -30.26 → degrees -30, dec3 -15.6, minutes 15, seconds |(-15.6 + 15) × 60| = 36, and [3]
        // is "-30 ° 15 ' 36.000 ''". Between -1 and 0 the degree part is 0, so its sign is written
        // as "-0". Seconds in [2] are rounded to five decimals.
        String element[] = new String[4];
        int dec1 = (int) dd;
        int dec2 = -1;
        if (Math.abs(dec1) > Math.abs(dd)) {dec1 = -1;}

        double dec3 = (dd - dec1) * 60;
        int minutes = (int) dec3;
        if (!(Math.abs(minutes) > Math.abs(dec3))) {dec2 = minutes;}

        // Minutes are stored as a magnitude, and the sign is carried only by the degree part or by
        // the "-0" prefix.
        int st4 = Math.abs(dec2);
        String sign = (dd < 0 && dec1 == 0) ? "-" : "";
        double dec2myremainder = Math.abs((dec3 - dec2) * 60);
        // Degrees and minutes are ints, so zoneformat prints them unchanged, while seconds get
        // three decimals here and five in [2]; the DMS edit fields therefore hold more precision
        // than the displayed text.
        element[3] = (sign + zoneformat.format(dec1) +
                " ° " +
                zoneformat.format(st4) +
                " ' " +
                f1.format(dec2myremainder) +
                " ''");

        // Concatenating the sign with the int keeps "-0" for inputs between -1 and 0, which is
        // exactly what the degree-sign rule in readInputCoordinates needs to read the value back
        // as negative.
        element[0] = sign + dec1;
        element[1] = String.valueOf(st4);
        double rounded = Math.round(dec2myremainder * 100000);
        element[2] = String.valueOf(rounded / 100000.0);
        return element;


    } // end deg min second

    // reload
    private void showAdOrReload() {
        // Shows the interstitial when one is loaded; otherwise starts a load for a later click.
        // The ad is cleared after it is dismissed, so with quick loads ads appear on alternate
        // clicks: show, load, show.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(ETM_GPS_2.this);
        } else
        {
            loadInterstitialAd();

        }
    } // end on show and reload

    /**
     * Moves a geodetic point (degrees, ellipsoidal height n in metres) from the WGS 84 ellipsoid
     * to the ellipsoid named egypt_* and returns [lat, lon, height]; only these three of the five
     * slots are filled. Callers pass n = 0 and use only lat and lon.
     */
    static double[] wgs84ToEgypt(double lat, double lon, double n) {

        double[] element_egpyt = new double[5];

        // first calculate geocentric cartesian coordinates given geodetic coordinates
        double X1wgs84 = geocentricX(lat, lon, n, wgs84_semi_major_axis, wgs84_semi_minor_axis);
        double Y1wgs84 = geocentricY(lat, lon, n, wgs84_semi_major_axis, wgs84_semi_minor_axis);
        double Z1wgs84 = geocentricZ(lat, n, wgs84_semi_major_axis, wgs84_semi_minor_axis);
        // second shift the geocentric coordinates
        double X2 = helmertX(X1wgs84, Y1wgs84, Z1wgs84, 130, 0, 0, 0);
        double Y2 = helmertY(X1wgs84, Y1wgs84, Z1wgs84, -110, 0, 0, 0);
        double Z2 = helmertZ(X1wgs84, Y1wgs84, Z1wgs84, 13, 0, 0, 0);

        // third calculate geodetic coordinates given geocentric coordinates
        double Lat = xyzToLatitude(X2, Y2, Z2, egypt_semi_major_helmert_wgs84, egypt_semi_minor_helmert_wgs84);
        double Lon = atan2Degrees(X2, Y2);
        double Height = ellipsoidalHeight(X2, Y2, Z2, egypt_semi_major_helmert_wgs84, egypt_semi_minor_helmert_wgs84);

        element_egpyt[0] = Lat;
        element_egpyt[1] = Lon;
        element_egpyt[2] = Height;
        return element_egpyt;
    }

    /**
     * The exact reverse of wgs84ToEgypt: the ellipsoids swap roles and the translation is
     * negated. With no rotation or scale the two XYZ shifts cancel exactly, so a round trip
     * differs only by the tolerance of the latitude iteration.
     */
    static double[] egypt_to_wgs84(double lat, double lon, double n) {

        // As in wgs84ToEgypt, only slots 0 to 2 (latitude, longitude, height) are filled.
        double[] element_wgs = new double[5];

        // first calculate geocentric cartesian coordinates given geodetic coordinates
        double Xegyptm = geocentricX(lat, lon, n, egypt_semi_major_helmert_wgs84, egypt_semi_minor_helmert_wgs84);
        double Yegyptm = geocentricY(lat, lon, n, egypt_semi_major_helmert_wgs84, egypt_semi_minor_helmert_wgs84);
        double Zegyptm = geocentricZ(lat, n, egypt_semi_major_helmert_wgs84, egypt_semi_minor_helmert_wgs84);
        // second shift the geocentric coordinates back
        double X2 = helmertX(Xegyptm, Yegyptm, Zegyptm, -130, 0, 0, 0);
        double Y2 = helmertY(Xegyptm, Yegyptm, Zegyptm, 110, 0, 0, 0);
        double Z2 = helmertZ(Xegyptm, Yegyptm, Zegyptm, -13, 0, 0, 0);

        // third calculate geodetic coordinates given geocentric coordinates
        double Lattt = xyzToLatitude(X2, Y2, Z2, wgs84_semi_major_axis, wgs84_semi_minor_axis);
        double Lonnn = atan2Degrees(X2, Y2);
        double Heighttt = ellipsoidalHeight(X2, Y2, Z2, wgs84_semi_major_axis, wgs84_semi_minor_axis);

        element_wgs[0] = Lattt;
        element_wgs[1] = Lonnn;
        element_wgs[2] = Heighttt;
        return element_wgs;
    }

    /**
     * Forward transverse Mercator easting from latitude and longitude in degrees, using a series
     * in the longitude offset from the central meridian longc up to the fifth power. e0 is the
     * false easting, k0 scales both axes, and phi0 is not used by the easting.
     */
    static double TransverseMercatorEasting(double lat, double lon, double a, double b, double e0, double k0, double phi0, double longc)
    {
        double phiRad = Math.toRadians(lat);
        double lngRad = Math.toRadians(lon);
        double lng2Rad = Math.toRadians(longc);
        double ak = a * k0;
        double bk = b * k0;
        double a2 = ak * ak;
        // k0 cancels here: (a²k0² − b²k0²) / (a²k0²) equals (a² − b²) / a², so e2 is the squared
        // eccentricity of the unscaled ellipsoid.
        double e2 = (a2 - bk * bk) / a2;
        double sinTerm = 1 - Math.pow(Math.sin(phiRad), 2) * e2;
        double v = ak / Math.sqrt(sinTerm);
        // The ratio of the prime-vertical radius to the meridian radius simplifies to sinTerm / (1
        // − e2); eta2 is that ratio minus 1 and feeds the higher-order terms.
        double vOverRho = v / ((1 - e2) * v / sinTerm);
        double eta2 = vOverRho - 1;
        //Easting
        double i = Math.cos(phiRad) * v;
        double ii = v / 6 * (Math.pow(Math.cos(phiRad), 3) * (vOverRho - Math.pow(Math.tan(phiRad), 2)));
        double iii = v / 120 * Math.pow(Math.cos(phiRad), 5) * (5 - Math.pow(Math.tan(phiRad), 2) * 18 + Math.pow(Math.tan(phiRad), 4) + 14 * eta2 - Math.pow(Math.tan(phiRad), 2) * eta2 * 58);
        double lnger = lngRad - lng2Rad;
        // On the central meridian lnger is 0 and the result is exactly e0; e.g. a point at 31° in
        // the belt with central meridian 31 and false easting 615000 gets easting 615000.
        return e0 + i * lnger + Math.pow(lnger, 3) * ii + Math.pow(lnger, 5) * iii;
    }

    /**
     * Forward transverse Mercator northing: the scaled meridian arc from phi0 to the latitude plus
     * n0, plus even-power corrections in the longitude offset up to the sixth power. e0 is
     * accepted but not used.
     */
    static double TransverseMercatorNorthing(double lat, double lon, double a, double b, double e0, double n0, double k0, double phi0, double longc)
    {
        double phiRad = Math.toRadians(lat);
        double lngRad = Math.toRadians(lon);
        double phi0Radian = Math.toRadians(phi0);
        double lng2Rad = Math.toRadians(longc);
        double ak = a * k0;
        double bk = b * k0;
        double a2 = ak * ak;
        double e2 = (a2 - bk * bk) / a2;
        double sinTerm = 1 - Math.pow(Math.sin(phiRad), 2) * e2;
        double v = ak / Math.sqrt(sinTerm);
        double lnger = lngRad - lng2Rad;
        // The arc is measured from the origin latitude phi0, so a point on phi0 gets m = n0; the
        // axes passed in are already scaled by k0.
        double m = meridianArcLength(bk, (ak - bk) / (ak + bk), phi0Radian, phiRad) + n0;
        double iii = v / 2 * Math.sin(phiRad) * Math.cos(phiRad);
        double iv = v / 24 * Math.sin(phiRad) * Math.pow(Math.cos(phiRad), 3) * (5 - Math.pow(Math.tan(phiRad), 2) + (v / ((1 - e2) * v / sinTerm) - 1) * 9);
        double iva = v / 720 * Math.sin(phiRad) * Math.pow(Math.cos(phiRad), 5) * (61 - Math.pow(Math.tan(phiRad), 2) * 58 + Math.pow(Math.tan(phiRad), 4));
        // For the belt with phi0 30, n0 810000 and central meridian 31, the point 30°N 31°E gives
        // 810000 exactly, since the arc and every lnger term are 0.
        return m + lnger * lnger * iii + (Math.pow(lnger, 4) * iv + Math.pow(lnger, 6) * iva);
    }

    // inverse transverse mercator: latitude in degrees from easting and northing
    static double toLatitudeFromUtm(double easting, double northing, double a, double b, double e0, double n0, double k0, double phi0, double longc)
    {
        double phi0Radian = Math.toRadians(phi0);
        double ak = a * k0;
        double bk = b * k0;
        double a2 = ak * ak;
        double e2 = (a2 - bk * bk) / a2;
        // Footpoint latitude in radians: the latitude on the central meridian whose meridian arc
        // from phi0 equals northing − n0. The series below correct it for the easting offset.
        double phi = footpointLatitude(northing, n0, ak, phi0Radian, (ak - bk) / (ak + bk), bk);
        double sinTerm = 1 - Math.pow(Math.sin(phi), 2) * e2;
        double v = ak / Math.sqrt(sinTerm);
        double rho = (1 - e2) * v / sinTerm;
        double eta2 = v / rho - 1;
        double vii = Math.tan(phi) / (rho * 2 * v);
        double viii = Math.tan(phi) / (24 * rho * Math.pow(v, 3))
                * (Math.pow(Math.tan(phi), 2) * 3 + 5 + eta2 - eta2 * 9 * Math.pow(Math.tan(phi), 2));
        double ix = Math.tan(phi) / (rho * 720 * Math.pow(v, 5))
                * (Math.pow(Math.tan(phi), 2) * 90 + 61 + Math.pow(Math.tan(phi), 4) * 45);
        // Only the offset from the false easting enters the series, so easting = e0 gives the
        // footpoint latitude unchanged; longc is accepted but not used for latitude.
        double dE = easting - e0;
        return Math.toDegrees(phi - Math.pow(dE, 2) * vii + Math.pow(dE, 4) * viii - Math.pow(dE, 6) * ix);
    }

    // inverse transverse mercator: longitude in degrees from easting and northing
    static double toLongitudeFromUtm(double easting, double northing, double a, double b, double e0, double n0, double k0, double phi0, double longc)
    {
        double phi0Radian = Math.toRadians(phi0);
        double longcRad = Math.toRadians(longc);
        double ak = a * k0;
        double bk = b * k0;
        double a2 = ak * ak;
        double e2 = (a2 - bk * bk) / a2;
        double dE = easting - e0;
        // The same footpoint latitude as in toLatitudeFromUtm, so both halves of a reverse
        // conversion share one origin; each function computes it separately.
        double phi = footpointLatitude(northing, n0, ak, phi0Radian, (ak - bk) / (ak + bk), bk);
        double sinTerm = 1 - Math.pow(Math.sin(phi), 2) * e2;
        double v = ak / Math.sqrt(sinTerm);
        // The series terms use 1/cos(phi); at phi = ±90° this divides by zero.
        double x = Math.pow(Math.cos(phi), -1) / v;
        double xi = Math.pow(Math.cos(phi), -1) / (Math.pow(v, 3) * 6)
                * (v / ((1 - e2) * v / sinTerm) + Math.pow(Math.tan(phi), 2) * 2);
        double xii = Math.pow(Math.cos(phi), -1) / (Math.pow(v, 5) * 120)
                * (Math.pow(Math.tan(phi), 2) * 28 + 5 + Math.pow(Math.tan(phi), 4) * 24);
        double xiia = Math.pow(Math.cos(phi), -1) / (Math.pow(v, 7) * 5040) * (Math.pow(Math.tan(phi), 2) * 662
                + 61 + Math.pow(Math.tan(phi), 4) * 1320 + Math.pow(Math.tan(phi), 6) * 720);
        // Odd powers of the easting offset up to the seventh are added to the central meridian in
        // radians; at easting = e0 the result is longc exactly.
        return Math.toDegrees(dE * x + longcRad - Math.pow(dE, 3) * xi + Math.pow(dE, 5) * xii
                - Math.pow(dE, 7) * xiia);
    }

    // belt parameters: [0] name, [1] false easting, [2] false northing, [3] latitude of origin, [4] central meridian, [5] scale factor
    static String[] getBeltInfo(double egyptian_lon, double egyptian_lat)
    {
        // Returns strings that callers parse with Double.parseDouble. Three longitude bands are
        // tested in turn, with longitude first and latitude second: [25, 29) with a southern
        // variant below latitude 28.1955743333333, [29, 33) with one below 22.6892265277778, and
        // [33, 37). Outside all bands every numeric slot is "0" and the name is empty.
        String[] element = new String[6];
        String kzero = "1.00000000";
        String phi0 = "30.00000000";
        String beltName;
        String falseNorthing;
        String beltScale;
        String falseEasting;
        String longc;
        String beltPhi0;

        // The only band with a full set of its own values: central meridian 27 and false easting
        // 700000, with false northing 1200000 below the latitude threshold and 200000 above it.
        if (egyptian_lon >= 25 && egyptian_lon < 29) {
            if (egyptian_lat < 28.1955743333333) {
                beltName = "الحزام البنفسجي الجنوبي";
                falseNorthing = "1200000.00000000";
            } else {
                beltName = "الحزام البنفسجي";
                falseNorthing = "200000.00000000";
            }
            beltScale = "1.00000000";
            falseEasting = "700000.00000000";
            longc = "27.00000000";
            beltPhi0 = "30.00000000";
        } else {
            // Fallback for any longitude outside [25, 29): zeros and an empty name. The later
            // bands overwrite only what they set, and the zero scale and origin latitude stay only
            // when no band matches.
            beltPhi0 = "0";
            beltName = "";
            falseNorthing = "0";
            longc = "0";
            beltScale = "0";
            falseEasting = "0";
        }

        // For lon 31 and lat 30 this gives central meridian 31, false easting 615000 and false
        // northing 810000; for lat 22.3 the southern variant gives 1810000.
        if (egyptian_lon >= 29 && egyptian_lon < 33) {
            longc = "31.00000000";
            falseEasting = "615000.00000000";
            if (egyptian_lat < 22.6892265277778) {
                beltName = "الحزام الاحمر الجنوبي";
                falseNorthing = "1810000.00000000";
            } else {
                beltName = "الحزام الاحمر";
                falseNorthing = "810000.00000000";
            }
            beltScale = "1.00000000";
            beltPhi0 = "30.00000000";
        }

        // This band sets no scale or origin latitude, so [3] and [5] keep their initial
        // "30.00000000" and "1.00000000"; it has no southern variant.
        if (egyptian_lon >= 33 && egyptian_lon < 37) {
            beltName = "الحزام الازرق";
            falseEasting = "300000.00000000";
            falseNorthing = "1100000.00000000";
            longc = "35.00000000";
        } else {
            // For the bands tested earlier the belt's own origin latitude and scale are copied;
            // outside every band they become "0", which would make the Mercator helpers divide by
            // zero, so callers check the longitude range first.
            phi0 = beltPhi0;
            kzero = beltScale;
        }
        element[0] = beltName;
        element[1] = falseEasting;
        element[2] = falseNorthing;
        element[3] = phi0;
        element[4] = longc;
        element[5] = kzero;
        return element;
    } //end belts
    // -------------------------

    static double footpointLatitude(double northing, double n0, double iterationa, double phi0, double n, double b)
    {
        //Iteratively calculate the latitude value
        double northingOffset = northing - n0;
        // Starts from the northing offset divided by a·k0, plus the origin latitude. It then adds
        // the remaining arc error divided by a·k0 until the computed meridian arc is within 1e-5
        // (0.01 mm in metres) of the target. The loop body always runs at least once, and a NaN
        // input ends it after one pass because comparisons with NaN are false. Here iterationa
        // is a·k0, n is (a−b)/(a+b) of the scaled axes, and phi0 and the result are in radians.
        double phi = northingOffset / iterationa + phi0;
        double m = meridianArcLength(b, n, phi0, phi);
        do {
            phi += (northingOffset - m) / iterationa;
            m = meridianArcLength(b, n, phi0, phi);
        } while (Math.abs(northingOffset - m) > 1.0E-5);
        return phi;
    }

    /**
     * Meridian arc length from phi0 to phi (radians), scaled by b, as a series in n = (a − b)/(a +
     * b). 2.625 is 21/8, 1.875 is 15/8 and 1.4583… is 35/24. When phi equals phi0 every term is 0,
     * and the sign follows phi − phi0.
     */
    static double meridianArcLength(double b, double n, double phi0, double phi)
    {
        double n2 = n * n;
        double n3 = n2 * n;
        double diff = phi - phi0;
        double sum = phi + phi0;
        double term1 = (n + 1 + n2 * 1.25 + 1.25 * n3) * diff;
        double term2 = (n * 3 + n2 * 3 + 2.625 * n3) * Math.sin(diff) * Math.cos(sum);
        double term3 = (n2 * 1.875 + 1.875 * n3) * Math.sin(diff * 2) * Math.cos(2 * sum);
        double term4 = n3 * 1.4583333333333333 * Math.sin(diff * 3) * Math.cos(sum * 3);
        return (term1 - term2 + term3 - term4) * b;
    }

    // rotations are given in arc seconds, scale in parts per million
    static double helmertX(double X1, double Y1, double Z1, double translation, double rotation1, double rotation2, double scalePpm)
    {
        // Small-angle Helmert transform: rotations are given in arc seconds (3600'' becomes 1° and
        // then about 0.01745 rad) and the scale in parts per million. The same parameter positions
        // mean different axes in each function: here rotation1 acts on Z and rotation2 on Y.
        double ry = Math.toRadians(rotation1 / 3600);
        return X1 + scalePpm * 1e-06 * X1 - Y1 * Math.toRadians(rotation2 / 3600) + Z1 * ry + translation;
    }

    static double helmertY(double X1, double Y1, double Z1, double translation, double rotation1, double rotation2, double scalePpm)
    {
        double rx = Math.toRadians(rotation1 / 3600);
        // Here rotation1 is the X-axis rotation, applied to Z, and rotation2 the Z-axis rotation,
        // applied to X.
        return X1 * Math.toRadians(rotation2 / 3600) + Y1 + Y1 * (scalePpm * 1e-06) - Z1 * rx + translation;
    }

    static double helmertZ(double X1, double Y1, double Z1, double translation, double rotation1, double rotation2, double scalePpm)
    {
        double rx = Math.toRadians(rotation1 / 3600);
        // Here rotation1 is the X-axis rotation, applied to Y, and rotation2 the Y-axis rotation,
        // applied to X with a negative sign; together the three functions form one consistent
        // rotation matrix.
        return X1 * -1.0 * Math.toRadians(rotation2 / 3600) + Y1 * rx + Z1 + Z1 * (scalePpm * 1e-06) + translation;
    }

    // refines the geodetic latitude (radians) until it changes by less than 1e-9
    static double iterateLatitude(double a, double e2, double phi, double z, double p)
    {
        // Fixed-point step tan(phi) = (z + ν·e²·sin(phi)) / p, with ν the prime-vertical radius at
        // the current phi. It repeats until two successive values differ by at most 1e-9 rad; a
        // NaN makes the comparison false and ends the loop.
        double next = Math.atan((z + a / Math.sqrt(1 - Math.pow(Math.sin(phi), 2) * e2) * e2 * Math.sin(phi)) / p);
        while (Math.abs(phi - next) > 1.0E-9) {
            double after = Math.atan((z + a / Math.sqrt(1 - Math.pow(Math.sin(next), 2) * e2) * e2 * Math.sin(next)) / p);
            phi = next;
            next = after;
        }
        return next;
    }

    static double xyzToLatitude(double X1, double Y1, double Z1, double a, double b)
    {
        // The start value atan(Z / ((1 − e²)·p)) is the exact geodetic latitude for a point on the
        // ellipsoid surface, so few iterations are needed for small heights; at the pole p is 0
        // and atan of an infinite ratio gives ±90°.
        double p = Math.sqrt(Math.pow(X1, 2) + Math.pow(Y1, 2));
        double ee = (Math.pow(a, 2) - Math.pow(b, 2)) / Math.pow(a, 2);
        return Math.toDegrees(iterateLatitude(a, ee, Math.atan(Z1 / ((1 - ee) * p)), Z1, p));
    }

    static double atan2Degrees(double x1, double y1)
    {
        // Turns atan(y/x) into a full-circle longitude in (−180, 180]: x = −1, y = 1 gives −45 +
        // 180 = 135; x = −1, y = −1 gives 45 − 180 = −135; x = 0, y = 1 gives atan(+∞) = 90. The
        // final 0 is reached only when x or y is NaN.
        double meridainlamda = Math.toDegrees(Math.atan(y1 / x1));
        double tayeb;
        if (x1 < 0 && y1 < 0) tayeb = meridainlamda - 180;
        else if (x1 < 0 && y1 >= 0) tayeb = meridainlamda + 180;
        else if (x1 >= 0) tayeb = meridainlamda;
        else tayeb = 0;
        return tayeb;
    }

    // height
    static double ellipsoidalHeight(double x1, double y1, double z1, double a, double b) {

        // Height above the ellipsoid as p / cos(lat) − ν. The latitude is solved again here, so a
        // full datum shift runs the iteration twice.
        double latrad = Math.toRadians(xyzToLatitude(x1, y1, z1, a, b));
        double tayeb = Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2));

        double Aomenerad = a * a;
        double v = a / Math.sqrt(1 - (Aomenerad - b * b) / Aomenerad * Math.pow(Math.sin(latrad), 2));
        return tayeb / Math.cos(latrad) - v;
    }

    static double geocentricX(double lat, double lon, double n, double a, double b)
    {
        // Geodetic to geocentric X: (ν + n)·cos(lat)·cos(lon), with ν the prime-vertical radius.
        // At lat 0, lon 0 and n 0 this gives X = a.
        double phiRad = Math.toRadians(lat);
        double lngRad = Math.toRadians(lon);
        double a2 = a * a;
        return (a / Math.sqrt(1 - (a2 - b * b) / a2 * Math.pow(Math.sin(phiRad), 2)) + n)
                * Math.cos(phiRad) * Math.cos(lngRad);
    }

    /**
     * The same as geocentricX with sin(lon), so lon 90 at the equator gives Y = a and X close to
     * 0.
     */
    static double geocentricY(double lat, double lon, double n, double a, double b)
    {
        double phiRad = Math.toRadians(lat);
        double lngRad = Math.toRadians(lon);
        double a2 = a * a;
        return (a / Math.sqrt(1 - (a2 - b * b) / a2 * Math.pow(Math.sin(phiRad), 2)) + n)
                * Math.cos(phiRad) * Math.sin(lngRad);
    }

    static double geocentricZ(double lat, double n, double a, double b)
    {
        double phiRad = Math.toRadians(lat);
        double a2 = a * a;
        double esomer = (a2 - b * b) / a2;
        // Uses ν·(1 − e²) in place of ν, so at the pole (ν = a²/b) Z equals b, the semi-minor
        // axis.
        return (a / Math.sqrt(1 - Math.pow(Math.sin(phiRad), 2) * esomer) * (1 - esomer) + n) * Math.sin(phiRad);
    }

    // admob
    public void loadInterstitialAd() {
        // Loads asynchronously; until the callback runs mInterstitialAd stays null and
        // showAdOrReload starts another load instead of showing.
        InterstitialAd.load(ETM_GPS_2.this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        ETM_GPS_2.this.mInterstitialAd = interstitialAd;
                        // The ad is cleared once dismissed or if it fails to show, because an
                        // interstitial can be shown only once; the next showAdOrReload then loads
                        // a fresh one.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError)
                            {
                                mInterstitialAd = null;
                            }
                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    } });}

    public void showMessageDialog(String title, String message) {
        // A plain informational dialog with one OK button that just closes it; each call opens a
        // new dialog, so repeated validation failures stack.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(true);
        builder.create().show();
    }

    // [0] sheet easting in km (1500 m steps), [1] northing in km
    static double[] snapToTileGrid(double easting, double northing) {
        // [0] is the easting truncated toward zero to a multiple of 1500 m and expressed in km;
        // [1] is the northing truncated to whole km. E 615700 gives 615700/1500 = 410.47, so 410,
        // so 615.0; N 810999 gives 810.0. Callers print [1] before [0].
        double[] juice = new double[2];
        double h = (int) (easting / 1500);
        juice[0] = h * 1500 / 1000;
        juice[1] = (int) (northing / 1000);
        return juice;
    }

    // locates the square (1..16) inside a 0.05 x 0.04 cell; [0] cell easting, [1] cell northing,
    // [2] square easting, [3] square northing, [4] square number
    static double[] getGridSquare(double easting, double northing) {
        // Both corners are found by truncating toward zero: the cell is 0.05 wide and 0.04 tall,
        // split into four columns of 0.0125 and four rows of 0.01. Example: e 0.06 and n 0.035
        // give cell (0.05, 0), column 1, top row, so square 1 at (0.05, 0.03).
        double[] juice = new double[5];
        double rowStart = ((int) (northing / 0.04)) * 0.04;
        double columnStart = ((int) (easting / 0.05)) * 0.05;
        double e = easting;
        double n = northing;
        double row0 = rowStart;
        double col0 = columnStart;
        double col1 = col0 + 0.0125;
        double col2 = col0 + 0.025;
        double col3 = col0 + 0.037500000000000006;
        boolean inColumn1 = e >= col0 && e < col0 + 0.0125;
        boolean inColumn2 = e >= col1 && e < col0 + 0.025;
        boolean inColumn3 = e >= col2 && e < col0 + 0.037500000000000006;
        boolean inColumn4 = e >= col3 && e < col0 + 0.05;
        double h = 0;
        double h2 = 0;
        double hh = 0;

        // Squares are numbered from the highest row down and left to right: the lowest row holds
        // 13 to 16 and the top row 1 to 4. If floating rounding puts a point in no band, [2], [3]
        // and [4] stay 0.
        if (n >= row0 && n < row0 + 0.01) {
            if (inColumn1) { h = 13; h2 = col0; }
            if (inColumn2) { h = 14; h2 = col1; }
            if (inColumn3) { h = 15; h2 = col2; }
            if (inColumn4) { h = 16; h2 = col3; }
            hh = row0;
        }
        double row1 = 0.01 + row0;
        if (n >= row1 && n < row0 + 0.02) {
            if (inColumn1) { h = 9; h2 = col0; }
            if (inColumn2) { h = 10; h2 = col1; }
            if (inColumn3) { h = 11; h2 = col2; }
            if (inColumn4) { h = 12; h2 = col3; }
            hh = row1;
        }
        double row2 = row0 + 0.02;
        if (n >= row2 && n < row0 + 0.03) {
            if (inColumn1) { h = 5; h2 = col0; }
            if (inColumn2) { h = 6; h2 = col1; }
            if (inColumn3) { h = 7; h2 = col2; }
            if (inColumn4) { h = 8; h2 = col3; }
            hh = row2;
        }
        double row3 = 0.03 + row0;
        if (n >= row3 && n < row0 + 0.04) {
            if (inColumn1) { h = 1; h2 = col0; }
            if (inColumn2) { h = 2; h2 = col1; }
            if (inColumn3) { h = 3; h2 = col2; }
            if (inColumn4) { h = 4; h2 = col3; }
            hh = row3;
        }

        juice[0] = columnStart;
        juice[1] = rowStart;
        juice[2] = h2;
        juice[3] = hh;
        juice[4] = h;
        return juice;
    }

    // [0] ETM text, [1] UTM text, [2] ETM easting/northing, [3] UTM easting/northing,
    // [4] "lat,lon", [5] lat and lon on two lines
    public String[] convertToAllFormats(double firstValue, double secondValue, double validity) {
        // Result: [0] ETM text, [1] UTM text, [2] ETM easting and northing, [3] UTM easting and
        // northing, [4] "lat,lon", [5] lat and lon on two lines. Besides returning these it shows
        // button14, stores latitude and longitude, and in modes 2 and 3 reads the zone, hemisphere
        // or belt spinners.
        String[] formatoutput = new String[6];
        // The map button appears whenever a conversion runs, even when all outputs come back
        // empty.
        button14.setVisibility(View.VISIBLE);
        String emptyBelt = "";
        String etmValues;
        String etm2;
        String coordinates_NOTMPLOT;
        String coordinates_projection_NOTMPLOT;
        String first;
        String coordinates_TMPLOT;
        // Modes 2 and 3 start from empty strings and are filled by their own blocks below; modes 0
        // and 1 are converted here only when validity is 1000.
        if (convertedC != 0 && convertedC != 1) {
            etmValues = "";
            etm2 = "";
            coordinates_NOTMPLOT = "";
            coordinates_projection_NOTMPLOT = "";
            first = "";
            coordinates_TMPLOT = "";
        } else if (validity == 1000) {
            // latitude / longitude input
            double zone = (int) (((secondValue + 180) / 6) + 1);
            // Zone from longitude: 31.2 gives (211.2 / 6) + 1 = 36.2, so zone 36, with central
            // meridian 36·6 − 183 = 33. Longitude exactly 180 gives zone 61.
            double centralmeridian = (zone * 6) - 183;
            // Latitude above 0 is labelled N; 0 and below are labelled S.
            String zone_get = zoneformat.format(zone) + (firstValue > 0 ? " N" : " S");

            // calculate the utm
            double eastVal = TransverseMercatorEasting(firstValue, secondValue, wgs84_semi_major_axis, wgs84_semi_minor_axis, e0_wgs84, f0_wgs84, phi0_wgs84, centralmeridian);
            double northVal = TransverseMercatorNorthing(firstValue, secondValue, wgs84_semi_major_axis, wgs84_semi_minor_axis, e0_wgs84, N0_wgs84, f0_wgs84, phi0_wgs84, centralmeridian);
            // A negative northing gets 10,000,000 added, the southern-hemisphere offset that the
            // UTM reverse path subtracts again when spinner4 is not on its first item.
            if (northVal < 0) { northVal = northVal + 1E7; }
            String eastValDEC = f1.format(eastVal);
            String northValDEC = f1.format(northVal);
            String latdec = f15.format(firstValue);
            String lngdec = f15.format(secondValue);
            String dmslat = toDegreesMinutesSeconds(firstValue)[3];
            String dmslng = toDegreesMinutesSeconds(secondValue)[3];
            // These stored values are what button14 sends to the map.
            this.latitude = firstValue;
            this.longitude = secondValue;
            coordinates_NOTMPLOT = MainActivity.truncateToDecimals(firstValue, 8) + "\n" + MainActivity.truncateToDecimals(secondValue, 8);
            coordinates_TMPLOT = MainActivity.truncateToDecimals(firstValue, 8) + "," + MainActivity.truncateToDecimals(secondValue, 8);
            coordinates_projection_NOTMPLOT = MainActivity.truncateToDecimals(eastVal, 3) + "\n" + MainActivity.truncateToDecimals(northVal, 3);
            first = getString(R.string.utm) +
                    "\n" +
                    getString(R.string.lat1) +
                    " = " + latdec +
                    "\n" +
                    dmslat +
                    "\n" +
                    getString(R.string.long1) +
                    " = " + lngdec +
                    "\n" +
                    dmslng +
                    "\n" +
                    getString(R.string.east) +
                    " = " + eastValDEC +
                    "\n" +
                    getString(R.string.north) +
                    " = " + northValDEC +
                    "\n" +
                    getString(R.string.zone) +
                    " = " + zone_get;

            // egyptian part
            double egyptian_lat = wgs84ToEgypt(firstValue, secondValue, 0)[0];
            // The local coordinates are computed twice, once per slot; both calls give the same
            // values.
            double egyptian_lon = wgs84ToEgypt(firstValue, secondValue, 0)[1];
            double a_ds = egypt_semi_major_helmert_wgs84;
            double b_ds = egypt_semi_minor_helmert_wgs84;
            // Belt lookup takes longitude first and uses the shifted local coordinates, not the
            // WGS 84 input.
            String beltName = getBeltInfo(egyptian_lon, egyptian_lat)[0];
            double falseEasting = Double.parseDouble(getBeltInfo(egyptian_lon, egyptian_lat)[1]);
            double falseNorthing = Double.parseDouble(getBeltInfo(egyptian_lon, egyptian_lat)[2]);
            double phi0Belt = Double.parseDouble(getBeltInfo(egyptian_lon, egyptian_lat)[3]);
            double longcr = Double.parseDouble(getBeltInfo(egyptian_lon, egyptian_lat)[4]);
            double kzero = Double.parseDouble(getBeltInfo(egyptian_lon, egyptian_lat)[5]);
            // Local longitude from 25 to 37 inclusive gets ETM output; otherwise both ETM outputs
            // become a fixed message.
            if (!(egyptian_lon < 25) && !(egyptian_lon > 37)) {
                double e_egipt = TransverseMercatorEasting(egyptian_lat, egyptian_lon, a_ds, b_ds, falseEasting, kzero, phi0Belt, longcr);
                double n_egipt = TransverseMercatorNorthing(egyptian_lat, egyptian_lon, a_ds, b_ds, falseEasting, falseNorthing, kzero, phi0Belt, longcr);
                String e_egipt_DEC = f1.format(e_egipt);
                String n_egipt_DEC = f1.format(n_egipt);
                String latdec_egipt = f15.format(egyptian_lat);
                String lngdec_egipt = f15.format(egyptian_lon);
                // The sheet reference uses the computed ETM easting and northing, printed as
                // northing km / easting km, e.g. "810.0 / 615.0".
                String grid_map = onepointformat.format(snapToTileGrid(e_egipt, n_egipt)[1]);
                String grid_square = onepointformat.format(snapToTileGrid(e_egipt, n_egipt)[0]);
                String dmslategyptian = toDegreesMinutesSeconds(egyptian_lat)[3];
                String dmslngegyptian = toDegreesMinutesSeconds(egyptian_lon)[3];
                // Each assignment replaces the label only when the belt name matches, so the last
                // match wins; an empty name, outside every belt, leaves the label empty.
                String beltLabel = beltName.equals("الحزام البنفسجي") ? getString(R.string.purplebelt) : "";
                beltLabel = beltName.equals("الحزام الاحمر") ? getString(R.string.redbelt) : beltLabel;
                beltLabel = beltName.equals("الحزام الازرق") ? getString(R.string.bluebelt) : beltLabel;
                beltLabel = beltName.equals("الحزام الاحمر الجنوبي") ? getString(R.string.redbelt_SOUTH) : beltLabel;
                beltLabel = beltName.equals("الحزام البنفسجي الجنوبي") ? getString(R.string.purplebelt_SOUTH) : beltLabel;
                etmValues = MainActivity.truncateToDecimals(e_egipt, 3) + "\n" + MainActivity.truncateToDecimals(n_egipt, 3);
                etm2 = getString(R.string.etm) +
                        "\n" +
                        getString(R.string.lat1) +
                        " = " + latdec_egipt + "\n" + dmslategyptian +
                        "\n" +
                        getString(R.string.long1) +
                        " = " + lngdec_egipt + "\n" + dmslngegyptian +
                        "\n" +
                        getString(R.string.east) +
                        " = " + e_egipt_DEC +
                        "\n" +
                        getString(R.string.north) +
                        " = " + n_egipt_DEC +
                        "\n" +
                        getString(R.string.zone) +
                        " = " + beltLabel + "\n" +
                        getString(R.string.map_name) +
                        " = " +
                        "\n" +
                        grid_map + " / " + grid_square;
            } else {
                etm2 = "خارج نطاق النظام المصري";
                etmValues = "خارج نطاق النظام المصري";
            }
        } else {
            // Rejected latitude/longitude input ends with all six outputs empty, because the later
            // blocks need mode 2 or 3.
            validity = 1000;
            etmValues = "";
            etm2 = "";
            coordinates_NOTMPLOT = "";
            coordinates_projection_NOTMPLOT = "";
            first = "";
            coordinates_TMPLOT = "";
        }

        if (convertedC == 2 && validity == 1000) {  // utm to latlong
            // Zone spinner positions are zero-based: position 35 is zone 36, so the central
            // meridian is 36·6 − 183 = 33.
            zoneNumber = spinner2.getSelectedItemPosition();
            hemispherenumber = spinner4.getSelectedItemPosition();
            double centralmeridian = ((zoneNumber + 1) * 6) - 183;
            double northingInput;
            // Hemisphere position 0 uses the northing as entered; any other position removes the
            // 10,000,000 southern offset before the inverse series.
            if (hemispherenumber == 0) {
                northingInput = secondValue;
            } else {
                northingInput = secondValue - 10000000;               // legend south
            }

            double latimmmm = toLatitudeFromUtm(firstValue, northingInput, wgs84_semi_major_axis, wgs84_semi_minor_axis, e0_wgs84, N0_wgs84, f0_wgs84, phi0_wgs84, centralmeridian);
            double lonimmmm = toLongitudeFromUtm(firstValue, northingInput, wgs84_semi_major_axis, wgs84_semi_minor_axis, e0_wgs84, N0_wgs84, f0_wgs84, phi0_wgs84, centralmeridian);

            String dmslatlast = toDegreesMinutesSeconds(latimmmm)[3];
            String dmslonlast = toDegreesMinutesSeconds(lonimmmm)[3];

            //egypt translate
            double egypt_lat = wgs84ToEgypt(latimmmm, lonimmmm, 0)[0];
            // The recovered WGS 84 point is moved to the local datum and fed through the same belt
            // lookup as modes 0 and 1.
            double egypt_lon = wgs84ToEgypt(latimmmm, lonimmmm, 0)[1];

            String h_egypt = f15.format(egypt_lat);
            String lon_egypt = f15.format(egypt_lon);
            String dmslat = toDegreesMinutesSeconds(egypt_lat)[3];
            String dmslng = toDegreesMinutesSeconds(egypt_lon)[3];
            String latdec = f15.format(latimmmm);
            String lonondec = f15.format(lonimmmm);

            this.latitude = latimmmm;
            this.longitude = lonimmmm;

            // coordinates
            coordinates_NOTMPLOT = MainActivity.truncateToDecimals(latimmmm, 8) + "\n" + MainActivity.truncateToDecimals(lonimmmm, 8);
            coordinates_TMPLOT = MainActivity.truncateToDecimals(latimmmm, 8) + "," + MainActivity.truncateToDecimals(lonimmmm, 8);
            coordinates_projection_NOTMPLOT = MainActivity.truncateToDecimals(firstValue, 3) + "\n" + MainActivity.truncateToDecimals(secondValue, 3);
            first = getString(R.string.utm) +
                    "\n" +
                    getString(R.string.lat1) +
                    " = " +
                    latdec +
                    "\n" +
                    dmslatlast +
                    "\n" +
                    getString(R.string.long1) +
                    " = " +
                    lonondec +
                    "\n" +
                    dmslonlast +
                    "\n" +
                    getString(R.string.east) +
                    " = " + firstValue +
                    "\n" +
                    getString(R.string.north) +
                    " = " + secondValue +
                    "\n" +
                    getString(R.string.zone) +
                    " = " + (zoneNumber + 1);

            double a_ds = egypt_semi_major_helmert_wgs84;
            double b_ds = egypt_semi_minor_helmert_wgs84;
            String beltName = getBeltInfo(egypt_lon, egypt_lat)[0];
            double falseEasting = Double.parseDouble(getBeltInfo(egypt_lon, egypt_lat)[1]);
            double falseNorthing = Double.parseDouble(getBeltInfo(egypt_lon, egypt_lat)[2]);
            double phi0Belt = Double.parseDouble(getBeltInfo(egypt_lon, egypt_lat)[3]);
            double longcr = Double.parseDouble(getBeltInfo(egypt_lon, egypt_lat)[4]);
            double kzero = Double.parseDouble(getBeltInfo(egypt_lon, egypt_lat)[5]);

            // ETM values are computed before the range check; outside every belt the zero
            // parameters give meaningless numbers, but the check below replaces the text.
            double e_egipt = TransverseMercatorEasting(egypt_lat, egypt_lon, a_ds, b_ds, falseEasting, kzero, phi0Belt, longcr);
            double n_egipt = TransverseMercatorNorthing(egypt_lat, egypt_lon, a_ds, b_ds, falseEasting, falseNorthing, kzero, phi0Belt, longcr);
            String lagnatutmalmasryeasting = f1.format(e_egipt);
            String lagnatutmalmasrynorthing = f1.format(n_egipt);
            String grid_map = onepointformat.format(snapToTileGrid(e_egipt, n_egipt)[1]);
            String grid_square = onepointformat.format(snapToTileGrid(e_egipt, n_egipt)[0]);
            String beltLabel = beltName.equals("الحزام البنفسجي") ? getString(R.string.purplebelt) : "";
            if (beltName.equals("الحزام الاحمر")) {
                beltLabel = getString(R.string.redbelt);
            }
            if (beltName.equals("الحزام الازرق")) {
                beltLabel = getString(R.string.bluebelt);
            }
            if (beltName.equals("الحزام الاحمر الجنوبي")) {
                beltLabel = getString(R.string.redbelt_SOUTH);
            }
            if (beltName.equals("الحزام البنفسجي الجنوبي")) {
                beltLabel = getString(R.string.purplebelt_SOUTH);
            }

            // The same 25 to 37 range test on local longitude as in the degree modes, but the
            // replacement text here comes from the out string resource.
            if (!(egypt_lon < 25) && !(egypt_lon > 37)) {
                etmValues = MainActivity.truncateToDecimals(e_egipt, 3) + "\n" + MainActivity.truncateToDecimals(n_egipt, 3);
                etm2 = getString(R.string.etm) +
                        "\n" +
                        getString(R.string.lat1) +
                        " = " +
                        h_egypt +
                        "\n" +
                        dmslat +
                        "\n" +
                        getString(R.string.long1) +
                        " = " +
                        lon_egypt +
                        "\n" +
                        dmslng +
                        "\n" +
                        getString(R.string.east) +
                        " = " +
                        lagnatutmalmasryeasting +
                        "\n" +
                        getString(R.string.north) +
                        " = " +
                        lagnatutmalmasrynorthing +
                        "\n" +
                        getString(R.string.zone) +
                        " = " +
                        beltLabel +
                        "\n" +
                        getString(R.string.map_name) +
                        " = " +
                        "\n" +
                        grid_map + " / " + grid_square;
            } else {
                etm2 = getString(R.string.out);
                etmValues = getString(R.string.out);
            }
        }
        //------------------------------
        if (convertedC == 3 && validity == 1000) {  // etm to latlong
            // The belt is chosen by the user rather than derived from the coordinates, since the
            // ETM easting alone does not tell which belt it belongs to.
            int beltselected = spinner5.getSelectedItemPosition();
            beltnumber = beltselected;

            // a point inside the selected belt, used to look up its parameters
            double sampleLon;
            double sampleLat;
            // Each belt position maps to a sample point (lon, lat) that falls inside that belt: 0
            // → (31, 30), 1 → (27, 30), 2 → (35, 30), 3 → (31, 22.3), 4 → (27, 25); any other
            // position → (100, 100), which lies outside every band and gets zero parameters.
            if (beltselected == 0) {sampleLon = 31; sampleLat = 30;} else {sampleLon = 100; sampleLat = 100;}
            if (beltselected == 1) {sampleLon = 27; sampleLat = 30;}
            if (beltselected == 2) {sampleLon = 35; sampleLat = 30;}
            if (beltselected == 3) {sampleLon = 31; sampleLat = 22.3;}
            if (beltselected == 4) {sampleLon = 27; sampleLat = 25;}

            String avin = f1.format(firstValue);
            String avinnextE = f1.format(secondValue);
            // The sheet reference comes straight from the entered ETM easting and northing.
            String grid_map = onepointformat.format(snapToTileGrid(firstValue, secondValue)[1]);
            String grid_square = onepointformat.format(snapToTileGrid(firstValue, secondValue)[0]);

            String beltName = getBeltInfo(sampleLon, sampleLat)[0];
            double falseEasting = Double.parseDouble(getBeltInfo(sampleLon, sampleLat)[1]);
            double falseNorthing = Double.parseDouble(getBeltInfo(sampleLon, sampleLat)[2]);
            double phi0Belt = Double.parseDouble(getBeltInfo(sampleLon, sampleLat)[3]);
            double longcr = Double.parseDouble(getBeltInfo(sampleLon, sampleLat)[4]);
            double kzero = Double.parseDouble(getBeltInfo(sampleLon, sampleLat)[5]);

            // Inverse series on the local ellipsoid with the selected belt's false easting and
            // northing, scale, origin latitude and central meridian; the results are local
            // latitude and longitude in degrees.
            double hok1 = toLatitudeFromUtm(firstValue, secondValue, egypt_semi_major_helmert_wgs84, egypt_semi_minor_helmert_wgs84, falseEasting, falseNorthing, kzero, phi0Belt, longcr);
            double hok2 = toLongitudeFromUtm(firstValue, secondValue, egypt_semi_major_helmert_wgs84, egypt_semi_minor_helmert_wgs84, falseEasting, falseNorthing, kzero, phi0Belt, longcr);

            String egat1 = f15.format(hok1);
            String egat2 = f15.format(hok2);
            String dmsesh1 = toDegreesMinutesSeconds(hok1)[3];
            String dmsesh2 = toDegreesMinutesSeconds(hok2)[3];

            // Back to WGS 84 by the reverse datum shift; the shift is computed twice, once per
            // slot.
            double namlahena = egypt_to_wgs84(hok1, hok2, 0)[0];
            double namlahenanext = egypt_to_wgs84(hok1, hok2, 0)[1];

            String arval = f15.format(namlahena);
            String arvalnext = f15.format(namlahenanext);
            String dmsesh10 = toDegreesMinutesSeconds(namlahena)[3];
            String dmsesh20 = toDegreesMinutesSeconds(namlahenanext)[3];

            // The UTM zone is derived from the recovered WGS 84 longitude, the same way as in
            // modes 0 and 1.
            double zone1 = (int) ((180 + namlahenanext) / 6 + 1);
            double centralm_self = 6 * zone1 - 183;
            String zone_getSELF = zoneformat.format(zone1) + (firstValue > 0 ? " N" : " S");

            // utm from the computed zone
            double utmValSelf = TransverseMercatorEasting(namlahena, namlahenanext, wgs84_semi_major_axis, wgs84_semi_minor_axis, e0_wgs84, f0_wgs84, phi0_wgs84, centralm_self);
            double utmNorthSelf = TransverseMercatorNorthing(namlahena, namlahenanext, wgs84_semi_major_axis, wgs84_semi_minor_axis, e0_wgs84, N0_wgs84, f0_wgs84, phi0_wgs84, centralm_self);
            // Same southern offset rule as in the degree branch.
            if (utmNorthSelf < 0) { utmNorthSelf = utmNorthSelf + 1E7; }
            String utmValSelfDEC = f1.format(utmValSelf);
            String utmNorthSelfDEC = f1.format(utmNorthSelf);

            this.latitude = namlahena;
            this.longitude = namlahenanext;
            // coordinates
            coordinates_NOTMPLOT = MainActivity.truncateToDecimals(namlahena, 8) + "\n" + MainActivity.truncateToDecimals(namlahenanext, 8);
            coordinates_TMPLOT = MainActivity.truncateToDecimals(namlahena, 8) + "," + MainActivity.truncateToDecimals(namlahenanext, 8);
            coordinates_projection_NOTMPLOT = MainActivity.truncateToDecimals(utmValSelf, 3) + "\n" + MainActivity.truncateToDecimals(utmNorthSelf, 3);
            first = getString(R.string.utm) +
                    "\n" +
                    getString(R.string.lat1) +
                    " = " + arval +
                    "\n" +
                    dmsesh10 +
                    "\n" +
                    getString(R.string.long1) +
                    " = " + arvalnext +
                    "\n" +
                    dmsesh20 +
                    "\n" +
                    getString(R.string.east) +
                    " = " + utmValSelfDEC +
                    "\n" +
                    getString(R.string.north) +
                    " = " + utmNorthSelfDEC +
                    "\n" +
                    getString(R.string.zone) +
                    " = " + zone_getSELF;

            String beltLabel = beltName.equals("الحزام البنفسجي") ? getString(R.string.purplebelt) : emptyBelt;
            beltLabel = beltName.equals("الحزام الاحمر") ? getString(R.string.redbelt) : beltLabel;
            beltLabel = beltName.equals("الحزام الازرق") ? getString(R.string.bluebelt) : beltLabel;
            beltLabel = beltName.equals("الحزام الاحمر الجنوبي") ? getString(R.string.redbelt_SOUTH) : beltLabel;
            beltLabel = beltName.equals("الحزام البنفسجي الجنوبي") ? getString(R.string.purplebelt_SOUTH) : beltLabel;

            // Unlike the other modes, this range test uses the recovered WGS 84 longitude rather
            // than the local one.
            if (!(namlahenanext < 25) && !(namlahenanext > 37)) {
                etmValues = MainActivity.truncateToDecimals(firstValue, 3) + "\n" + MainActivity.truncateToDecimals(secondValue, 3);
                etm2 = getString(R.string.etm) +
                        "\n" +
                        getString(R.string.lat1) +
                        " = " +
                        egat1 +
                        "\n" +
                        dmsesh1 +
                        "\n" +
                        getString(R.string.long1) +
                        " = " +
                        egat2 +
                        "\n" +
                        dmsesh2 +
                        "\n" +
                        getString(R.string.east) +
                        " = " +
                        avin +
                        "\n" +
                        getString(R.string.north) +
                        " = " +
                        avinnextE +
                        "\n" +
                        getString(R.string.zone) +
                        " = " +
                        beltLabel +
                        "\n" +
                        getString(R.string.map_name) +
                        " = " +
                        "\n" + grid_map + " / " + grid_square;
            } else {
                etm2 = getString(R.string.out);
                etmValues = getString(R.string.out);
            }
        }   //etm


        // Slots left unset by every branch keep the empty strings set at the start, so callers
        // never receive null.
        formatoutput[0] = etm2;
        formatoutput[1] = first;
        formatoutput[2] = etmValues;
        formatoutput[3] = coordinates_projection_NOTMPLOT;
        formatoutput[4] = coordinates_TMPLOT;
        formatoutput[5] = coordinates_NOTMPLOT;


        return formatoutput;
    }// end output

}
