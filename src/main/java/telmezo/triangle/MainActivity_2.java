/*
 * Computes triangle areas from three side lengths and totals them with a price. The compute button
 * hides the keyboard, parses the sides and the price, and applies Heron's formula. A positive area
 * is added to accumulatedArea, then the current area, the running total from the second entry on,
 * and the total price are shown, with area texts taken from MainActivity.formatAreaParts. A
 * watcher on the price field recomputes the total price from the same running area on each edit,
 * and the clear button empties the fields and resets the running state.
 */
package telmezo.triangle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.text.DecimalFormat;

public  class MainActivity_2 extends AppCompatActivity  {
    AdView adView;
    DecimalFormat priceFormat=new DecimalFormat("###,###.000");
    double pricePerUnit;
    double totalPrice;
    /**
     * Sum in square metres of every positive area computed since the last clear; it feeds both the
     * price and the running-total text.
     */
    double accumulatedArea;
    /**
     * Counts accepted triangles; the running-total line is written from the second one on.
     */
    int entryCount;
    String lastInput="";
    private static void onAdsReady(InitializationStatus initAd) {
    }
    /**
     * Static entry point that forwards to clearInputs on the given instance.
     */
    public static void clearFieldsStatic(MainActivity_2 instance,EditText editText,EditText editText1,EditText editText2,
                                         EditText editText3, TextView textView,TextView textView1,TextView textView2,
                                         View v)
    {
        instance.clearInputs(editText,editText1,editText2,editText3,textView,textView1,textView2,v);

    }

    private void openMainActivity(View v) {

        startActivity(new Intent(MainActivity_2.this, MainActivity.class));
    }




    /**
     * Clearing editText3 runs the price watcher synchronously, which sets pricePerUnit to 0 and
     * writes textView2; textView2 is emptied afterwards, so that text does not remain.
     */
    private void clearInputs(EditText editText,EditText editText1,EditText editText2,EditText editText3,
                             TextView textView,TextView textView1,TextView textView2,View v)
    {
        editText.setText("");
        editText1.setText("");
        editText2.setText("");
        editText3.setText("");
        textView.setText("");
        textView1.setText("");
        textView2.setText("");
        lastInput="";
        entryCount=0;
        accumulatedArea=0.0;
    }
    private void computeTriangleArea(EditText editText,EditText editText1,EditText editText2,EditText editText3,
                                     TextView textView,TextView textView1,TextView textView2,View v)
    {
        InputMethodManager myImm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(myImm!=null) {
            myImm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        String side1InputText = editText1.getText().toString();
        String side2InputText = editText2.getText().toString();
        String side3InputText = editText.getText().toString();

        double side1=0.0;
        double side2=0.0;
        double side3=0.0;
        // An empty field or a lone "." counts as 0, which later trips the warnings; other text
        // that is not a number makes parseDouble throw.
        if (!side1InputText.equals("") && !side1InputText.equals(".")) {
            side1 = Double.parseDouble(side1InputText);
        }
        if (!side2InputText.equals("") && !side2InputText.equals(".")) {
            side2 = Double.parseDouble(side2InputText);
        }
        if (!side3InputText.equals("") && !side3InputText.equals(".")) {
            side3 = Double.parseDouble(side3InputText);
        }
        String priceString=editText3.getText().toString();
        if(!priceString.equals("")&&!priceString.equals(".")){
            pricePerUnit=Double.parseDouble(priceString);
        }
        else
            pricePerUnit=0.0;

        double area;
        double halfPerimeter;
        double area1;
        double area2;
        double area3;
        // Heron's formula
        halfPerimeter = ((side1 + side2 + side3) * 0.5);
        area1 = halfPerimeter * (halfPerimeter - side1);
        area2 = (halfPerimeter - side2);
        area3 = halfPerimeter - side3;
        // For sides 3, 4 and 5: half perimeter 6, product 6*3*2*1 = 36, area 6. Positive sides
        // that break the triangle rule give a negative product and NaN, and a flat triangle gives
        // 0; both fail the check below, so nothing is added.
        area = Math.pow(area1 * area2 * area3, 0.5);
        if(area>0)
        {
            accumulatedArea=accumulatedArea+area;
            // Slot 8 is reply/24, the square metres in one qirat, so the price is per qirat. With
            // reply 4200.83, an area of 4200.83 m² is 24 qirat, and a price of 100 gives 2400.
            totalPrice=pricePerUnit/Double.parseDouble(MainActivity.formatAreaParts(accumulatedArea)[8])*accumulatedArea;
            String priceTextTotal=priceFormat.format(totalPrice);

            entryCount++;
            String curentArea;
            curentArea=getString(R.string.curent_area)+"="+"("+MainActivity.formatAreaParts(area)[0]+"_"+getString(R.string.m_2)+")\n"+"("+MainActivity.formatAreaParts(area)[1]+"_"+getString(R.string.fedan)+")"+getString(R.string.and1)+"("+MainActivity.formatAreaParts(area)[2]+"_"+getString(R.string.kirat2)+")"+getString(R.string.and1)+"("+MainActivity.formatAreaParts(area)[5]+"_ "+getString(R.string.sahm)+") ";

            textView.setText(curentArea);
            // textView1 keeps its old text, or stays empty after a clear, until a second triangle
            // is accepted.
            if(entryCount>1)
            {
                String curentAreaPrevious;
                curentAreaPrevious =

                        getString(R.string.curent_area_previous)+"="+"("+MainActivity.formatAreaParts(accumulatedArea)[0]+"_"+getString(R.string.m_2)+")\n"+"("+MainActivity.formatAreaParts(accumulatedArea)[1]+"_"+getString(R.string.fedan)+")"+getString(R.string.and1)+"("+MainActivity.formatAreaParts(accumulatedArea)[2]+"_"+getString(R.string.kirat2)+")"+getString(R.string.and1)+"("+MainActivity.formatAreaParts(accumulatedArea)[5]+"_"+getString(R.string.sahm)+") ";

                textView1.setText(curentAreaPrevious);

            }
            priceTextTotal=getString(R.string.total_price)+"="+priceTextTotal;
            textView2.setText(priceTextTotal);
        }

        // The warnings run after the area step and can both appear; for example, all fields empty
        // gives two dialogs.
        if (!((side1 + side2 > side3) && (side1 + side3 > side2) && (side3 + side2 > side1))) {
            String msg2 = "مجموع اي ضلعين يجب ان يكون اكبر من  الثالث";
            String title2 = "تنبيه";
            MainActivity_2.this.showWarning(title2, msg2);
        }
        if (!(side1 > 0 && side2 > 0 && side3 > 0)) {
            String msg2 = "طول اي ضلع يجب ان يكون اكبر من الصفر";
            String title2 = "تنبيه";
            MainActivity_2.this.showWarning(title2, msg2);
        }

    }

    public void showWarning(String title, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(true);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);
        final EditText editText = (EditText) findViewById(R.id.editText3);
        final EditText editText1 = (EditText) findViewById(R.id.editText4);
        final EditText editText2 = (EditText) findViewById(R.id.editText5);
        final EditText editText3 = (EditText) findViewById(R.id.editText);
        final TextView textView = (TextView) findViewById(R.id.textView2);
        final TextView textView1 = (TextView) findViewById(R.id.textView10);
        final TextView textView2 = (TextView) findViewById(R.id.textView11);
        



        MobileAds.initialize(this, initAd -> onAdsReady(initAd));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Button button4 = findViewById(R.id.button4);
        button4.setOnClickListener(v -> openMainActivity(v));
        Button button=findViewById(R.id.button2);
        button.setOnClickListener(v -> clearFieldsStatic(this,editText,editText1,editText2,editText3,textView,textView1,textView2,v));



        editText3.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(@NonNull Editable s)
            {

            }
            public void beforeTextChanged(CharSequence s,int start,int count,int after){}
            public void onTextChanged(CharSequence s,int start,int before,int count)
            {
                pricePerUnit=editText3.getText().toString().equals("")||editText3.getText().toString().equals(".")?0.0:Double.parseDouble(editText3.getText().toString());
                // With no accepted triangle accumulatedArea is 0, so the total stays 0 whatever
                // the price.
                totalPrice=pricePerUnit/Double.parseDouble(MainActivity.formatAreaParts(accumulatedArea)[8])*accumulatedArea;
                String priceTextTotal=priceFormat.format(totalPrice);

                priceTextTotal=getString(R.string.total_price)+"="+priceTextTotal;
                textView2.setText(priceTextTotal);

            }
        });
        Button button5=findViewById(R.id.button);
        // The fields are passed out of order. Parameter editText is the editText5 view (side 3 and
        // the keyboard token), editText1 is editText3 (side 1) and editText2 is editText4 (side
        // 2). Heron's formula is symmetric, so the area does not depend on which field holds which
        // side.
        button5.setOnClickListener(v -> computeTriangleArea(editText2,editText,editText1,editText3,textView,textView1,textView2,v));
    }




}
