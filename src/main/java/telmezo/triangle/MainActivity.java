/*
 * Runs the hub screen: it connects to the database, loads a banner and an interstitial ad, and
 * wires buttons that open other screens or run the code lookup. Each navigation click stores its
 * target in nextIntent and calls showAdOrNavigate. If an interstitial is held it is shown and the
 * target starts from the ad's callbacks; otherwise startNextActivity requests a new ad and starts
 * the target at once. The code button clears nextIntent and hands a single database read to
 * CivilCodeListener, which later calls showAdOrNavigate itself. Static helpers serve other
 * screens, such as formatAreaParts, which converts square metres using replyValue as refreshed
 * from preferences by onSaveInstanceState.
 */
package telmezo.triangle;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.text.DecimalFormat;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class MainActivity extends AppCompatActivity{


      TextView infoView;
    FirebaseDatabase database;
    DatabaseReference rootReference;


    /**
     * Target of the pending navigation, shared by the click handlers, showAdOrNavigate and the ad
     * callbacks; null means stay on this screen.
     */
    Intent nextIntent;
    SharedPreferences preferences;
    Query codeReference;

    int savedCounter=0;

    /**
     * Square metres per feddan as text, read by formatAreaParts; it starts as "10" and is replaced
     * from the "reply" preference whenever onSaveInstanceState runs.
     */
    static String replyValue="10";
    static String secondReply="10";
    /**
     * Holds one loaded, unshown ad; it is set back to null when loading fails, when a shown ad is
     * dismissed and when showing fails.
     */
    private InterstitialAd interstitialAd;
    AdView adView;
    public void loadInterstitialAd()
    {
        AdRequest request=new AdRequest.Builder().build();
        // Loading is asynchronous, so the field stays null until onAdLoaded runs and a click
        // before then navigates without an ad.
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",request,new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                 interstitialAd=null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Delegates to keepAd so the loaded object is stored with its callbacks attached.
                keepAd(ad);

            }
            public void keepAd(InterstitialAd inter) {
                interstitialAd=inter;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                {
                    // Clears the used ad so it is never shown twice, then starts the screen that
                    // showAdOrNavigate deferred, if any. With no screen chosen (nextIntent null) the
                    // hub stays where it is.
                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        interstitialAd=null;
                        if(nextIntent != null)
                            startActivity(nextIntent);
                    }

                    // Clears the ad, then goes on as with no ad held: a reload and the deferred screen.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError)
                    {

                        interstitialAd=null;
                        startNextActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {}
                });


            }

        });
    }

    private static void onAdsStatusFirst(InitializationStatus initAd) {

    }
    private static void onAdsStatusSecond(InitializationStatus initAd) {

    }

    /**
     * A new CivilCodeListener is attached on every click. nextIntent is cleared, so a valid code
     * shows a held ad and its result but opens no screen chosen earlier.
     */
    private void onCodeButtonClick(View v) {
        nextIntent = null;
        codeReference = rootReference.child("code");
        codeReference.addListenerForSingleValueEvent(new CivilCodeListener(this)) ;
    }

    private void onMapButtonClick(View v) {
        // The extras are passed as strings, not numbers.
        nextIntent = new Intent(MainActivity.this,MapsActivity.class);
        nextIntent.putExtra("cc500","10");
        nextIntent.putExtra("lat500","0");
        nextIntent.putExtra("long500","0");
        showAdOrNavigate() ;
    }

    private void onMainActivity5Click(View v) {
        nextIntent = new Intent(MainActivity.this, MainActivity_5.class);
        showAdOrNavigate();
    }

    private void onEtmGps4Click(View v) {
        nextIntent = new Intent(MainActivity.this,ETM_GPS_4.class);
        showAdOrNavigate();
    }

    private void onMainActivity7Click(View v) {
        nextIntent = new Intent(MainActivity.this,MainActivity_7.class);
        showAdOrNavigate();
    }

    private void onEtmGps2Click(View v) {
        nextIntent = new Intent(MainActivity.this, ETM_GPS_2.class);
        showAdOrNavigate();
    }

    private void onEtmGpsClick(View v) {
        nextIntent = new Intent(MainActivity.this, ETM_GPS_2.class);
        showAdOrNavigate();
    }

    private void onSettingsClick(View v) {
        nextIntent = new Intent(MainActivity.this,SettingsActivity.class);
        showAdOrNavigate();
    }
    /**
     * A new ad is requested here once the held one is used, so ads tend to alternate. A click with
     * an ad held shows it; the next click finds none, starts a load and navigates straight away; a
     * later click shows the newly loaded ad.
     */
    private void startNextActivity() {
        if(interstitialAd == null) {
            this.loadInterstitialAd();
        }
        if(nextIntent != null)
            startActivity(nextIntent);
    }
    /**
     * Click handlers assign nextIntent before calling this; while it is null, no screen starts.
     * With an ad held, navigation happens in the ad's callbacks; else right away.
     */
    final void showAdOrNavigate(){
        if(interstitialAd != null){
            interstitialAd.show(this);
        }else
            startNextActivity();
    }

    // Splits an area in square metres into feddan, qirat and sahm parts and their display texts
    static String[] formatAreaParts(double area)
    {
        if(replyValue.equals("xxx"))
            replyValue="4200.83";
        // A "reply" preference that is not a number makes parseDouble throw; the "xxx" placeholder
        // from a missing preference is swapped for 4200.83 just above.
        double enteredReply=Double.parseDouble(replyValue);
        // Grouping and decimal marks follow the default locale, e.g. 10000 formats as 10,000.000
        // in an English locale.
        DecimalFormat df_3=new DecimalFormat("###,###.000");
        DecimalFormat df_0=new DecimalFormat("0");
        // Whole feddan come from truncating area/reply, the fraction times 24 gives qirat, and the
        // next fraction times 24 gives sahm. With reply 4200.83 and 10000 m², 2.380482 gives 2
        // feddan, 0.380482*24 = 9.1316 gives 9 qirat, and 0.1316*24 gives about 3.158 sahm.
        double totalArea=area/enteredReply;
        double fedan=(int)totalArea;

        double kiratPart=(totalArea-fedan)*24.0;

        double kirat=(int)kiratPart;

        double sahmPart=(kiratPart-kirat)*24.0;
        String value=df_3.format(area);
        // Slots: 0 is the area text, 1 feddan, 2 qirat and 5 sahm, while 3, 4, 6 and 7 hold
        // labelled sentences. Slot 8 is reply/24, the area of one qirat (about 175.035 for
        // 4200.83), and slot 9 is the reply itself; MainActivity_2 divides by slot 8.
        String[] fedankirat =new String[10];
        fedankirat[0]=value;
        String total="("+df_0.format(fedan)+"_"+"فدان) و("+df_0.format(kirat)+"_"+"قيراط) و("+df_3.format(sahmPart)+"_"+"سهم) ";
        fedankirat[1]=df_0.format(fedan);
        fedankirat[2]=df_0.format(kirat);
        fedankirat[5]=df_3.format(sahmPart);
        String totalAreaText="(الحالية+السابقة)";
        totalArea=enteredReply/24.0;
        String oneFadan=String.valueOf(totalArea);
        String oneFadanInM=String.valueOf(enteredReply);
        total="("+value+"_"+"مترمربع)\n"+total;
        fedankirat[3]="المساحة_"+totalAreaText+"="+total;
        fedankirat[4]="المساحة_الحالية="+total;
        fedankirat[6]=total;
        fedankirat[7]=("("+df_0.format(fedan)+"_"+"فدان) و("+df_0.format(kirat)+"_"+"قيراط) و("+df_3.format(sahmPart)+"_"+"سهم) ");
        fedankirat[8]=oneFadan;
        fedankirat[9]=oneFadanInM;
        return fedankirat;
    }


    /**
     * Returns ellipsoid semi-axes for the Helmert and WGS84 names and transverse Mercator
     * parameters (false easting 500000, scale 0.9996). The n0 and phi0 keys and any unknown name
     * all give 0.0, so a misspelt key goes unnoticed.
     */
    static double getProjectionConstant(String constant)
    {
        switch (constant)
        {
       case "a_helmart":
                return 6378200.0;
            case "b_helmart":
                return 6356818.169627891;
            case "a_wgs84":
                return 6378137.0;
            case "b_wgs84":
                return 6356752.314245179;
            case "e0_wgs84":
                return 500000.0;
            case "n0_wgs84":
              return 0.0;
            case "f0_wgs84":
                return 0.9996;
            case "phi0_wgs84":
                return 0.0;
                default: return 0.0;

        }


    }
    /**
     * Truncates toward zero: 3.14159 with dec 2 gives "3.14", and -3.141 gives "-3.14". The result
     * is Double.toString output and is not padded to dec places.
     */
    static public String truncateToDecimals(double val, int dec) {
        // The factor passes through float, where powers of ten up to 10^10 are still exact.
        double factor = (float) Math.pow(10, dec) ;
        return String.valueOf( (val < 0 ? Math.ceil(val * factor) : Math.floor(val * factor)) / factor);
    }
    /**
     * mContext must be an Activity when the permission prompt runs below Android 11, since it is
     * cast for requestPermissions.
     */
    static Intent createOpenDocumentIntent(Context mContext,String mimeType)
        {
            Intent intent =new Intent();
             // From Android 11 the storage permission is not checked; the picker gets the wildcard
             // type and the single wanted type through EXTRA_MIME_TYPES.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                String[] mMimeTypes = {mimeType};
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mMimeTypes);


            }
            else
            {
                int permission = ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            (Activity) mContext,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1
                    );
                   // Returns a bare Intent with no action, type or extras, while the user's answer
                   // arrives later through the activity's permission result with request code 1.
                   return intent;
                }
                String[] mMimeTypes = {mimeType};
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mMimeTypes);

            }
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // setFlags replaces all flags, leaving only the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            // All reads go under the "civil" node, and the code button reads its "code" child.
            database = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID.firebaseio.com/");
            rootReference = database.getReference("civil");
            infoView = findViewById(R.id.textView7);
            TextView textView = findViewById(R.id.textView8);
            textView.setText(Html.fromHtml("<a href=\"mailto:contact@mail.example\">contact@mail.example</a>"));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinkTextColor(Color.YELLOW);

            // Both callbacks are empty, so neither initialization result is used.
            MobileAds.initialize(MainActivity.this, initAd -> onAdsStatusFirst(initAd));
            MobileAds.initialize(this, initAd -> onAdsStatusSecond(initAd));

            // Loading here gives the first navigation a chance to show an ad.
            loadInterstitialAd();
            adView = findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            Button button28 = findViewById(R.id.button28);
             // Of the handlers wired below, the code button is the one that clears nextIntent
             // instead of choosing a screen.
             button28.setOnClickListener(v -> onCodeButtonClick(v));
            Button button10 = findViewById(R.id.button10);
            button10.setOnClickListener(v -> onMapButtonClick(v));
            Button button15 = findViewById(R.id.button15);
            button15.setOnClickListener(v -> onMainActivity5Click(v));
            Button button3 = findViewById(R.id.button3);
            button3.setOnClickListener(v -> onEtmGps4Click(v));
            Button button27 = findViewById(R.id.button27);
            button27.setOnClickListener(v -> onMainActivity7Click(v));
            Button button8 = findViewById(R.id.button8);
            button8.setOnClickListener(v -> onEtmGps2Click(v));
            Button button7 = findViewById(R.id.button7);
            button7.setOnClickListener(v -> onEtmGpsClick(v));
            Button button23 = findViewById(R.id.button23);
            button23.setOnClickListener(v -> onSettingsClick(v));
        }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        outState.putInt("value", savedCounter) ;
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference yields "xxx", which formatAreaParts replaces with 4200.83;
        // secondReply gets the same default.
        replyValue = preferences.getString("reply", "xxx");
        secondReply = preferences.getString("reply_2", "xxx");
         super.onSaveInstanceState(outState);
    }


}
