/*
 * Keeps a running total of areas typed as one number per calculate press, and prices that total
 * from the price field. onCreate binds the views once and passes them to computeArea, clearFields
 * and a price-field watcher. These share the fields area, count, pricePerUnit and totalPrice.
 * computeArea adds a positive entry to area, reprices, shows the running total from the second
 * accepted entry on, and shows the entry split into parts by MainActivity.formatAreaParts. A zero
 * or negative entry only raises an alert. clearFields empties the views and zeroes area and count.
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

public class MainActivity_4 extends AppCompatActivity {
    String ResultArea = "";
    /**
     * area is the sum of accepted entries since the last clear; pricePerUnit and totalPrice are
     * rewritten by both computeArea and the price watcher.
     */
    double area,totalPrice,pricePerUnit;
    /**
     * Counts accepted entries since the last clear; the history line appears once it exceeds 1.
     */
    int count;
    /**
     * Thousands grouping with exactly three decimals, e.g. 2500 becomes 2,500.000 in an English
     * locale.
     */
    DecimalFormat simple = new DecimalFormat("###,###.000");
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_4);
        EditText input_m = (EditText) findViewById(R.id.editText3);
        EditText input_price = (EditText) findViewById(R.id.editText);
        TextView result = (TextView) findViewById(R.id.textView2);
        TextView resulthistory = (TextView) findViewById(R.id.textView10);
        TextView resultTotalPrice = (TextView) findViewById(R.id.textView11);


        MobileAds.initialize(this, initializationStatus -> {});

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Button button = findViewById(R.id.button4);
        button.setOnClickListener(v -> openMainActivity(v));



        Button buttonClear = findViewById(R.id.button2);
        buttonClear.setOnClickListener(v -> clearFields(input_m, input_price, result, resulthistory, resultTotalPrice, v));

        // Recomputes the total price on each edit of the price field from the area accumulated so
        // far.
        input_price.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Empty text or a lone dot reads as 0, so a partial entry such as "." is not
                // passed to Double.parseDouble.
                if(input_price.getText().toString().equals("")||input_price.getText().toString().equals("."))
                { pricePerUnit=0; }
                else
                { pricePerUnit = Double.parseDouble (input_price.getText().toString()); }
                // Total = pricePerUnit × area / the number at index 8 of formatAreaParts(area); a
                // price of 200 over an area twice that number gives 400.000.
                double price=(pricePerUnit)/(Double.parseDouble (MainActivity.formatAreaParts(area)[8]));
                totalPrice = price*(area);
                String s_multi =simple.format(totalPrice);
                String totalPriceText = getString(R.string.total_price)+"="+s_multi;
                resultTotalPrice.setText(totalPriceText);
            }

        });

        Button buttonAreaCalc = findViewById(R.id.button);
        buttonAreaCalc.setOnClickListener(v -> computeArea( input_m, input_price, result, resulthistory, resultTotalPrice, v));


    }

    /**
     * Opens MainActivity without calling finish(), leaving area and count untouched.
     */
    private void openMainActivity(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void clearFields( EditText input_m, EditText input_price, TextView result, TextView resulthistory, TextView resultTotalPrice, View view) {

        input_m.setText("");

        // When it held text, emptying this field fires the price watcher, which writes a zero
        // total that the following lines then blank.
        input_price.setText("");
        result.setText("");
        resulthistory.setText("");
        resultTotalPrice.setText("");
        ResultArea = "";
        count = 0;
        // Zeroing area and count starts a new sum; the history line stays blank until two more
        // entries are accepted.
        area=0;
    }

    /**
     * Handles one calculate press: hides the keyboard and parses the area and price fields. A
     * positive area is added to the running total and the views are redrawn. Zero or less shows an
     * alert and changes nothing but pricePerUnit.
     */
    private void computeArea( EditText input_m, EditText input_price, TextView result, TextView resulthistory, TextView resultTotalPrice, View view) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(input_m.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        double inputArea;
        // Empty text or a lone dot reads as 0, which the positive-area check below then rejects.
        if(input_m.getText().toString().equals("")|| input_m.getText().toString().equals(".") )
        { inputArea=0;
        }
        else {
            inputArea= Double.parseDouble(input_m.getText().toString());
        }


        if(input_price.getText().toString().equals("")|| input_price.getText().toString().equals("."))
        { pricePerUnit=0;
        } else { pricePerUnit= Double.parseDouble(input_price.getText().toString());}
        // Only a positive entry changes area, count, the history line and the total price.
        if (inputArea>0)
        {  area+= inputArea;

            double price=(pricePerUnit)/(Double.parseDouble (MainActivity.formatAreaParts(area)[8]));
            totalPrice = price*(area);
            String s_multi =simple.format(totalPrice);
            // count rises only here, so the history line shows from the second accepted entry on.
            count++;


            // Running total after this entry, with formatAreaParts indexes 0, 1, 2 and 5 placed
            // beside their unit labels.
            if(count>1) {resulthistory.setText(getString(R.string.curent_area_previous) + "=" + "(" + MainActivity.formatAreaParts(area)[0] + "_" + getString(R.string.m_2) + ")\n" + "(" + MainActivity.formatAreaParts(area)[1] + "_" + getString(R.string.fedan) + ")" + getString(R.string.and1) + "(" + MainActivity.formatAreaParts(area)[2] + "_" + getString(R.string.kirat2) + ")" + getString(R.string.and1) + "(" + MainActivity.formatAreaParts(area)[5] + "_" + getString(R.string.sahm) + ") "); }

            resultTotalPrice.setText(getString(R.string.total_price) + "=" + s_multi);

        }
        // This check is separate from the block above. A zero or negative entry shows the alert. A
        // positive one has its own split drawn in result, so result holds the last accepted entry,
        // not the total.
        if (inputArea<=0)
        {showAlert("تنبيه","المساحه يجب ان تكون اكبر من الصفر");
        }
        else {
            result.setText(getString(R.string.curent_area) + "=" + "(" + MainActivity.formatAreaParts(inputArea)[0] + "_" + getString(R.string.m_2) + ")\n" + "(" + MainActivity.formatAreaParts(inputArea)[1] + "_" + getString(R.string.fedan) + ")" + getString(R.string.and1) + "(" + MainActivity.formatAreaParts(inputArea)[2] + "_" + getString(R.string.kirat2) + ")" + getString(R.string.and1) + "(" + MainActivity.formatAreaParts(inputArea)[5] + "_" + getString(R.string.sahm) + ") ");
        }

    }
    /**
     * Cancelable dialog whose OK button has a null listener, so pressing it only dismisses it.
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
