/*
 * onCreate binds the views once and passes them to two button handlers and a price-field watcher.
 * All three share the fields area, count, pricePerUnit and totalPrice. computeArea parses the
 * three part fields and the price, turns the parts into one area value using factors from
 * MainActivity.formatAreaParts, adds it to area, and redraws the result, history and price views.
 * The watcher reprices the stored area whenever the price text changes, without adding anything.
 * clearFields empties every view and zeroes area and count, so the next press starts a new sum.
 */
package telmezo.triangle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormat;

/**
 * Adds up an area entered in three parts over several presses and prices the running total from
 * the price per qirat. area and count carry over between presses until the clear button resets them.
 */
public class MainActivity_3 extends AppCompatActivity {
    String ResultArea = "";
    /**
     * area is the running sum of accepted presses, in the unit passed to
     * MainActivity.formatAreaParts. pricePerUnit and totalPrice are rewritten by both computeArea
     * and the price watcher.
     */
    double area,totalPrice,pricePerUnit;
    /**
     * Counts accepted calculate presses since the last clear; the history line is drawn only once
     * it exceeds 1.
     */
    int count;
    /**
     * Groups thousands and always prints three decimals with the default locale's symbols, e.g.
     * 1234.5 becomes 1,234.500 in an English locale.
     */
    DecimalFormat simple = new DecimalFormat("###,###.000");
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_3);
        EditText input_fedan = (EditText) findViewById(R.id.editText3);
        EditText input_kirat = (EditText) findViewById(R.id.editText4);
        EditText input_sahm = (EditText) findViewById(R.id.editText5);
        EditText input_price = (EditText) findViewById(R.id.editText);
        TextView result = (TextView) findViewById(R.id.textView2);
        TextView resulthistory = (TextView) findViewById(R.id.textView10);
        TextView resultTotalPrice = (TextView) findViewById(R.id.textView11);

        // Starts the Mobile Ads SDK with an empty completion callback; the banner request below is
        // sent without waiting for it.
        MobileAds.initialize(this, initializationStatus -> {});

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Button button = findViewById(R.id.button4);
        button.setOnClickListener(v -> openMainActivity(v));



        Button buttonClear = findViewById(R.id.button2);
        // The views are locals of onCreate, so the handlers receive them as arguments rather than
        // reading fields.
        buttonClear.setOnClickListener(v -> clearFields(input_sahm, input_fedan, input_kirat, input_price, result, resulthistory, resultTotalPrice, v));

        // Recomputes the total price on every edit of the price field from the area accumulated so
        // far, so the price follows the typing without another calculate press.
        input_price.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Empty text and a lone dot, both reachable while typing, read as a price of 0;
                // any other text goes straight to Double.parseDouble.
                if(input_price.getText().toString().equals("")||input_price.getText().toString().equals("."))
                { pricePerUnit=0; }
                else
                { pricePerUnit = Double.parseDouble (input_price.getText().toString()); }
                // Total = pricePerUnit × area / the number at index 8 of formatAreaParts(area);
                // e.g. a price of 500 with an area three times that index-8 number gives
                // 1,500.000.
                double price=(pricePerUnit)/(Double.parseDouble (MainActivity.formatAreaParts(area)[8]));
                totalPrice = price*(area);
                String s_multi =simple.format(totalPrice);
                String totalPriceText = getString(R.string.total_price)+"="+s_multi;
                resultTotalPrice.setText(totalPriceText);
            }

        });

        Button buttonAreaCalc = findViewById(R.id.button);
        buttonAreaCalc.setOnClickListener(v -> computeArea(input_sahm, input_fedan, input_kirat, input_price, result, resulthistory, resultTotalPrice, v));
    }


    /**
     * Opens MainActivity without calling finish(), leaving area and count as they are.
     */
    private void openMainActivity(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void clearFields(EditText input_sahm, EditText input_fedan, EditText input_kirat, EditText input_price, TextView result, TextView resulthistory, TextView resultTotalPrice, View view) {
        input_sahm.setText("");
        input_fedan.setText("");
        input_kirat.setText("");
        // When this field held text, emptying it fires the price watcher, which sets pricePerUnit
        // to 0 and writes a zero total into resultTotalPrice.
        input_price.setText("");
        result.setText("");
        resulthistory.setText("");
        // Must run after the price field is emptied, so the zero total the watcher just wrote is
        // blanked as well.
        resultTotalPrice.setText("");
        ResultArea = "";
        count = 0;
        // Zeroing area and count starts a new sum and keeps the history line blank until a second
        // accepted press.
        area=0;
    }

    /**
     * Handles one calculate press: parses the four fields, rejects the press if kirat or sahm is
     * 24 or more, otherwise adds this press's area and redraws the three views. The price is
     * re-read here, so a press prices correctly even if the watcher never ran.
     */
    private void computeArea(EditText input_sahm, EditText input_fedan, EditText input_kirat, EditText input_price, TextView result, TextView resulthistory, TextView resultTotalPrice, View view) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(input_sahm.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        double multi1, multi2, multi3;
        // Each part field uses the same rule as the price: empty or a lone dot reads as 0, so a
        // press with only some parts filled still adds the others.
        if(input_fedan.getText().toString().equals("")|| input_fedan.getText().toString().equals(".") )
        { multi1=0;
        }
        else {
            multi1= Double.parseDouble(input_fedan.getText().toString());
        }
        if(input_kirat.getText().toString().equals("")|| input_kirat.getText().toString().equals(".") )
        { multi2=0;
        }
        else { multi2= Double.parseDouble(input_kirat.getText().toString());}

        if(input_sahm.getText().toString().equals("")|| input_sahm.getText().toString().equals("."))
        { multi3=0;
        }
        else {
            multi3= Double.parseDouble(input_sahm.getText().toString());}

        if(input_price.getText().toString().equals("")|| input_price.getText().toString().equals("."))
        { pricePerUnit=0;
        } else {
            pricePerUnit= Double.parseDouble(input_price.getText().toString());}
        // A kirat or sahm of 24 or more rejects the whole press with an alert: nothing is added
        // and count is unchanged, though pricePerUnit above is already updated. The fedan value
        // has no limit.
        if(multi2>=24 || multi3>=24){
            showAlert("تنبيه",
                    "قيمة القيرط والسهم يجب ان تكون أقل من 24 ");
        }
        else
        { double addedArea = multi1*(Double.parseDouble (MainActivity.formatAreaParts(area)[9]))+multi2*(Double.parseDouble (MainActivity.formatAreaParts(area)[8]))+multi3*((Double.parseDouble (MainActivity.formatAreaParts(area)[9]))/576) ;
            area+=addedArea;

            // Same price formula as the watcher, applied to the new running total.
            double price=(pricePerUnit)/(Double.parseDouble (MainActivity.formatAreaParts(area)[8]));
            totalPrice = price*(area);
        String s_multi =simple.format(totalPrice);
        // count rises only on accepted presses, so the history line appears from the second
        // accepted press on.
        count++;
        // Shows only this press's addition, with formatAreaParts indexes 0, 1, 2 and 5 placed
        // beside the m_2, fedan, kirat2 and sahm labels.
        result.setText(getString(R.string.curent_area) + "=" + "(" + MainActivity.formatAreaParts(addedArea)[0] + "_" + getString(R.string.m_2) + ")\n" + "(" + MainActivity.formatAreaParts(addedArea)[1] + "_" + getString(R.string.fedan) + ")" + getString(R.string.and1) + "(" + MainActivity.formatAreaParts(addedArea)[2] + "_" + getString(R.string.kirat2) + ")" + getString(R.string.and1) + "(" + MainActivity.formatAreaParts(addedArea)[5] + "_" + getString(R.string.sahm) + ") ");

        // From the second accepted press, shows the running total in the same layout; on the first
        // press this view keeps its text, which is blank after a clear or a fresh start.
        if(count>1) {resulthistory.setText(getString(R.string.curent_area_previous) + "=" + "(" + MainActivity.formatAreaParts(area)[0] + "_" + getString(R.string.m_2) + ")\n" + "(" + MainActivity.formatAreaParts(area)[1] + "_" + getString(R.string.fedan) + ")" + getString(R.string.and1) + "(" + MainActivity.formatAreaParts(area)[2] + "_" + getString(R.string.kirat2) + ")" + getString(R.string.and1) + "(" + MainActivity.formatAreaParts(area)[5] + "_" + getString(R.string.sahm) + ") "); }

        resultTotalPrice.setText(getString(R.string.total_price) + "=" + s_multi);

    }


    }
    /**
     * Cancelable dialog whose OK button has a null listener, so pressing it just dismisses the
     * dialog.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message);
        builder1.setTitle(title);
        builder1.setPositiveButton("OK", null);
        builder1.setCancelable(true);
        AlertDialog alert = builder1.create();
        alert.show();
    }



}
