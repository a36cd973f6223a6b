/*
 * Screen that takes the side lengths of two triangles sharing side x[5] through six buttons. Each
 * button opens a numeric dialog that stores one value in the array x. Every OK press then
 * recomputes both areas with Heron's formula, their total, and the distance between the free ends
 * of sides x[1] and x[2], all from the current array, so values can be entered in any order. The
 * map button appears only when both triangles are valid and passes the whole array on. Toggling
 * the checkbox swaps the picture, exchanges the slots of two buttons and clears all inputs and
 * results.
 */
package telmezo.triangle;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class MainActivity_6 extends AppCompatActivity {
    private String inputText = "";
    /**
     * Slots 0, 1 and 5 are triangle one and slots 2, 3 and 5 are triangle two, so slot 5 is the
     * shared side; slot 6 receives the computed chord, and a zero means the side has not been
     * entered yet.
     */
    double[] x = new double[10];
    ImageView imageView;
    EditText inputField;
    TextView textView, textView14, textView4, textView12;
    CheckBox simpleCheckBox;
    Button radButon;
    EditText h22;
    String msg11, msg22, msg12, msg13;
    double ayahShape1, ayahShape2;
    double teta1 = 0;
    double teta2 = 0;
    double teta9 = 0;
    double chordLength = 0;
    /**
     * Set to 10 and 20 when the matching triangle passes its checks; both are cleared at the start
     * of every OK press, so a success from earlier input cannot enable the map button.
     */
    int check1 = 0, check2 = 0;
    AdView mAdView;

    /**
     * Empty callback, so the initialization result is ignored, and the ad request in onCreate is
     * made without waiting for it.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }


    /**
     * Replacing x with a fresh zero array makes every later validity check fail until the sides
     * are entered again, which matters because the checkbox changes which slots two of the buttons
     * write.
     */
    private void shaklMasa7a1(Button b1, Button b2, Button b3, Button b4, Button b5, Button b6, CompoundButton buttonView, boolean isChecked) {

        if (isChecked)
            imageView.setImageResource(R.mipmap.rect2);
        else
            imageView.setImageResource(R.mipmap.rect);
        radButon.setVisibility(View.INVISIBLE);
        textView.setText("");
        textView4.setText("");
        textView12.setText("");
        textView14.setText("");
        b1.setText("_??_");
        b2.setText("_??_");
        b3.setText("_??_");
        b4.setText("_??_");
        b5.setText("_??_");
        b6.setText("_??_");
        x = new double[10];
    }


    /**
     * The lat500 and long500 extras carry x[0] and x[1] as strings, the full array including the
     * chord in x[6] travels under RECT2, and cc500 reports the checkbox state.
     */
    private void gotoMap(View view) {
        Intent intent2 = new Intent(this, MapsActivity.class);
        intent2.putExtra("lat500", String.valueOf(x[0]));
        intent2.putExtra("long500", String.valueOf(x[1]));
        intent2.putExtra("RECT2", x);
        intent2.putExtra("cc500", simpleCheckBox.isChecked() ? "RECT22" : "RECT");
        startActivity(intent2);

    }

    private void gotomain(View view) {
        Intent intent1 = new Intent(this, MainActivity.class);
        startActivity(intent1);

    }

    private void addInput_6(Button b, View view) {
        showInputDialog(b, 5);

    }

    private void addInput_5(Button b, View view) {
        showInputDialog(b, 4);

    }

    private void addInput_3(Button b, View view) {
        showInputDialog(b, 2);

    }

    private void addInput_1(Button b, View view) {
        showInputDialog(b, 0);

    }

    /**
     * With the checkbox set, this button and addInput_4_2 exchange slots 1 and 3, moving a side
     * between the two triangles without touching the other inputs.
     */
    private void addInput_2_4(Button b, View view) {
        showInputDialog(b, simpleCheckBox.isChecked() ? 3 : 1);

    }

    private void addInput_4_2(Button b, View view) {
        showInputDialog(b, simpleCheckBox.isChecked() ? 1 : 3);

    }

    /**
     * index must be 0 to 5 within x; each call builds a new field and stores it in inputField,
     * which the OK handler reads when it runs.
     */
    public void showInputDialog(final Button b1, final int index) {
        inputField = new EditText(MainActivity_6.this);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputField.setTextSize(25);
        // The keyboard request is posted to the field's queue instead of being made directly
        // inside the focus callback.
        inputField.setOnFocusChangeListener((v, hasFocus) -> inputField.post(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
            }
        }));

        inputField.requestFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_6.this);
        builder.setView(inputField);

        builder.setPositiveButton("OK", (dialog, id) -> {
            inputText = inputField.getText().toString();
            // An empty entry or a lone dot becomes 0, which then fails the positive-length check
            // instead of reaching parseDouble as an unparsable string.
            if (inputText.equals("") || inputText.equals("."))
                inputText = "0";
            x[index] = Double.parseDouble(inputText);
            check1 = 0;
            check2 = 0;

            if (x[0] <= 0 || x[1] <= 0 || x[5] <= 0) {
                msg11 = "__";
                radButon.setVisibility(View.INVISIBLE);
            } else {
                radButon.setVisibility(View.INVISIBLE);
                // Strict triangle inequality, so a flat set such as 1, 2, 3 is rejected; this also
                // keeps the Heron product positive and the acos argument inside minus one to one.
                if (x[0] + x[1] > x[5] && x[0] + x[5] > x[1] && x[1] + x[5] > x[0]) {
                    // Heron's formula: half perimeter, then area
                    double a1 = (x[0] + x[1] + x[5]) * 0.5;

                    // For the 5, 3, 4 case, a1 is 6 and the area is sqrt(6·1·3·2) = 6.
                    ayahShape1 = Math.pow(a1 * (a1 - x[0]) * (a1 - x[1]) * (a1 - x[5]), 0.5);
                    // Law of cosines: the angle between x[1] and x[5], obtuse ones included. For
                    // x[0]=5, x[1]=3, x[5]=4: cos θ=0, θ=π/2.
                    teta1 = Math.acos((x[1] * x[1] + x[5] * x[5] - x[0] * x[0]) / (2 * x[1] * x[5]));

                    // Each triangle shows only element 0 of the formatted parts; the multi-unit
                    // breakdown is kept for the total.
                    String aya11 = MainActivity.formatAreaParts(ayahShape1)[0] + "_" + getString(R.string.m_2) + ")";
                    msg11 = getString(R.string.tri_1) + "\n=(" + aya11;
                    check1 = 10;
                } else {
                    msg11 = "مجموع اي ضلعين يجب ان\n" +
                            "يكون اكبر من  الثالث";
                }
            }

            textView.setText(msg11);
            b1.setText(inputText);
            // Triangle two is checked the same way against the shared side x[5].
            if (x[2] <= 0 || x[3] <= 0 || x[5] <= 0) {
                msg22 = "__";
                radButon.setVisibility(View.INVISIBLE);
            } else {
                radButon.setVisibility(View.INVISIBLE);
                if (x[2] + x[3] > x[5] && x[2] + x[5] > x[3] && x[3] + x[5] > x[2]) {
                    double q = (x[2] + x[3] + x[5]) * 0.5;

                    ayahShape2 = Math.pow(q * (q - x[2]) * (q - x[3]) * (q - x[5]), 0.5);

                    // Adding this angle to teta1 below treats both angles as meeting at the same
                    // end of x[5].
                    teta2 = Math.acos((x[2] * x[2] + x[5] * x[5] - x[3] * x[3]) / (2 * x[2] * x[5]));

                    String aya22 = MainActivity.formatAreaParts(ayahShape2)[0] + "_" + getString(R.string.m_2) + ")";
                    msg22 = getString(R.string.tri_2) + "\n=(" + aya22;
                    check2 = 20;
                } else {
                    msg22 = "مجموع اي ضلعين يجب ان\n" +
                            "يكون اكبر من  الثالث";
                }
            }
            // Both flags are set only when this press found two valid triangles.
            if (check1 == 10 && check2 == 20) {
                radButon.setVisibility(View.VISIBLE);
                double ayahAll = ayahShape1 + ayahShape2;
                String ayahtotal = MainActivity.formatAreaParts(ayahAll)[0] + "_"
                        + getString(R.string.m_2) + ")\n(" + MainActivity.formatAreaParts(ayahAll)[1] + "_" + getString(R.string.fedan) + ")" +
                        getString(R.string.and1) +
                        "(" + MainActivity.formatAreaParts(ayahAll)[2] + "_" + getString(R.string.kirat2) + ")" + getString(R.string.and1) + "\n(" +
                        MainActivity.formatAreaParts(ayahAll)[5] + "_ " + getString(R.string.sahm) + ") ";
                msg12 = getString(R.string.total_area) + "=(" + ayahtotal;
                teta9 = teta1 + teta2;
                // law of cosines over the combined angle of both triangles
                double f1 = Math.pow(x[1], 2) + Math.pow(x[2], 2) - 2 * x[1] * x[2] * Math.cos(teta9);

                // For x[1] = 3, x[2] = 3 and triangle two with sides 3, 5, 4, teta2 is also π/2,
                // so teta9 = π and f1 = 9 + 9 + 18 = 36, giving a chord of 6, which is the
                // straight line x[1] + x[2].
                chordLength = Math.pow(f1, 0.5);
                // Stored in the array so that gotoMap sends it along with the inputs.
                x[6] = chordLength;
                msg13 = getString(R.string.chord2) + "=" + MainActivity.formatAreaParts(chordLength)[0] + "_"
                        + getString(R.string.m_1);
                check1 = 0;
                check2 = 0;

            } else {

                msg12 = "__";
                msg13 = "__";
            }

            // All result views are written after both triangles are evaluated, so every press
            // refreshes all four texts.
            textView4.setText(msg22);
            textView12.setText(msg12);
            textView14.setText(msg13);
        });

// Set other dialog properties
        builder.setCancelable(true);

// Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_6);
        imageView = findViewById(R.id.imageView);
        simpleCheckBox = findViewById(R.id.checkBox);
        textView = findViewById(R.id.textView);
        textView14 = findViewById(R.id.textView14);
        textView4 = findViewById(R.id.textView4);
        textView12 = findViewById(R.id.textView12);
        h22 = new EditText(this);
        h22.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        MobileAds.initialize(this, MainActivity_6::onAdsInitialized);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Button mainButton = findViewById(R.id.button4);
        mainButton.setOnClickListener(this::gotomain);

        Button add1 = findViewById(R.id.button16);
        add1.setOnClickListener(v -> addInput_1(add1, v));
        Button add2 = findViewById(R.id.button6);
        add2.setOnClickListener(v -> addInput_2_4(add2, v));
        Button add3 = findViewById(R.id.button18);
        add3.setOnClickListener(v -> addInput_3(add3, v));
        Button add4 = findViewById(R.id.button17);
        add4.setOnClickListener(v -> addInput_4_2(add4, v));
        Button add5 = findViewById(R.id.button20);
        add5.setOnClickListener(v -> addInput_5(add5, v));
        Button add6 = findViewById(R.id.button21);
        add6.setOnClickListener(v -> addInput_6(add6, v));
        // The map button stays hidden until a press validates both triangles.
        radButon = findViewById(R.id.button22);
        radButon.setOnClickListener(this::gotoMap);
        // Labels are reset in the order add6, add4, add3, add1, add2, add5.
        simpleCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                shaklMasa7a1(add6, add4, add3, add1, add2, add5, buttonView, isChecked));

    }

}
