package telmezo.triangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.firebase.database.ValueEventListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class ETM_GPS_4 extends AppCompatActivity {
    /**
     * Built anew on every map click and read later by the ad callbacks, which start it once the ad
     * is dismissed or fails to show, so it must be assigned before any ad is shown.
     */
    Intent mapIntent;
    /**
     * Holds a loaded interstitial that has not been shown yet; null means none is ready, which
     * makes a click open the map directly and request a new ad.
     */
    private InterstitialAd interstitialAd;
    int pendingState;
    AdView adView;
    /**
     * Colon-separated outline points from the chosen village's data2 entry. When it has 7000 or
     * more parts it is rebuilt to hold only the first 6899 non-empty points, each preceded by a
     * colon. A non-empty value is what makes openMapScreen send the village outline.
     */
    String coords = "";
    String extraText = "";
    /**
     * Receives the points past the first 6899 when an outline is too long; it stays empty
     * otherwise, because the village listener clears it before each lookup.
     */
    String coordsOverflow = "";
    /**
     * Set to POLYGON100 or POLYLINE100 after data2 arrives, chosen by the point count, and sent as
     * cc500 in place of a scale for village maps.
     */
    String shapeType = "";
    /**
     * These three spinner positions are sampled in onCreate and again at each map click; the
     * starting value 100 is always replaced before openMapScreen reads them.
     */
    int libraryIndex = 100;
    int districtIndex = 100;
    int regionIndex = 100;
    /**
     * Last description text composed for a scale choice; it starts empty, so the info view is
     * blank until a spinner reports its first selection.
     */
    String infoText = "";
    TextView infoView;
    Button mapButton;
    /**
     * librarySpinner chooses the mode; regionSpinner shows scales in mode 0 and mohfza names in
     * mode 1; districtSpinner shows sheets or mrkz names; villageSpinner is used only in mode 1.
     */
    Spinner librarySpinner, regionSpinner, districtSpinner, villageSpinner;
    /**
     * The mohfza, markaz and qaria adapters wrap the lists below directly, so clearing and
     * refilling a list before setAdapter changes what the spinner shows.
     */
    ArrayAdapter districtAdapter, scaleAdapter, libraryAdapter, mohfzaAdapter, markazAdapter, qariaAdapter;
    FirebaseDatabase firebaseDatabase;
    /**
     * All four references point at the same root node "1"; each listener builds its own child path
     * under it.
     */
    DatabaseReference featuresRootRef, dataRootRef, spareRef, data2RootRef;
    /**
     * Reassigned on every lookup, so these fields only ever hold the most recent query.
     */
    Query featuresRef, dataRef, data2Ref;
    /**
     * Lists shared with the adapters; each is refilled with a header entry at index 0 followed by
     * the loaded names.
     */
    ArrayList mohfzaList, markazList, qariaList;

    /**
     * Starts MainActivity on top of this screen; the unused View parameter lets it serve as a
     * click listener method reference.
     */
    private void openMainActivity(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the three spinner positions and fills a fresh mapIntent with lat500, long500 and cc500
     * extras, or with the village outline in mode 1, then hands off to the ad step. Each block
     * below tests a distinct mode and position pair, so at most one of them runs. A pair with no
     * block, such as scale position 3, adds no extras, and the region listener hides the map
     * button for that scale.
     */
    private void openMapScreen(View view) {
        districtIndex = districtSpinner.getSelectedItemPosition();
        regionIndex = regionSpinner.getSelectedItemPosition();
        libraryIndex = librarySpinner.getSelectedItemPosition();
        // A new Intent per click, so extras from a previous selection never carry over.
        mapIntent = new Intent(this, MapsActivity.class);
        // The whole-country sheet ignores the district spinner, which is hidden for this scale.
        // Lat 22 and long 25 equal the lower bounds in this scale's info text (22 to 32 and 25 to
        // 37), and cc500 carries the same 2000000 as the 1:2000000 shown there.
        if (libraryIndex == 0 && regionIndex == 0) {
            mapIntent.putExtra("lat500", "22");
            mapIntent.putExtra("long500", "25");
            mapIntent.putExtra("cc500", "2000000");
        }
        // At 1:1000000 the info text gives 4 degrees of latitude by 6 of longitude per sheet, and
        // the table steps by exactly that: rows at lat 28, 24 and 20 and columns at long 24, 30
        // and 36. Indices run row by row from the north, with two sheets at lat 28 and 24 and
        // three at 20, so index 5 gives lat 20, long 30.
        if (libraryIndex == 0 && regionIndex == 1) {
            mapIntent.putExtra("cc500", "1000000");
            // An index outside 0 to 6 matches no case and leaves only cc500 on the intent.
            switch (districtIndex) {
                case 0:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 1:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 2:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 3:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "30");
                    break;
                // The lat 20 row is the only one at this scale with three sheets, reaching east to
                // long 36.
                case 4:
                    mapIntent.putExtra("lat500", "20");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 5:
                    mapIntent.putExtra("lat500", "20");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 6:
                    mapIntent.putExtra("lat500", "20");
                    mapIntent.putExtra("long500", "36");
                    break;

            }
        }
        // At 1:500000 sheets span 2 degrees by 3, so rows sit at lat 30, 28, 26, 24 and 22 and
        // columns run from long 24 in steps of 3. Each row holds four sheets except the last,
        // which adds long 36, giving 21 cases; index 9 is the second sheet of the third row, lat
        // 26, long 27.
        if (libraryIndex == 0 && regionIndex == 2) {
            mapIntent.putExtra("cc500", "500000");
            switch (districtIndex) {
                case 0:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 1:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 2:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 3:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 4:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 5:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 6:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 7:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 8:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 9:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 10:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 11:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 12:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 13:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 14:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 15:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "33");
                    break;
                // The lat 22 row is the only one here reaching long 36, so it holds five sheets
                // and the table ends at index 20.
                case 16:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 17:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 18:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 19:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 20:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "36");
                    break;
            }
        }
        // At 1:250000 sheets span 1 degree by 1.5, so rows run from lat 31 down to 22 and columns
        // from long 24 in steps of 1.5. Most rows have eight sheets ending at 34.5, but the lat 26
        // row stops at 33 and the lat 22 row adds 36. Indices after 46 are therefore shifted by
        // one against a plain eight-wide grid; for example, index 47 is lat 25, long 24 and not
        // the eighth sheet of lat 26.
        if (libraryIndex == 0 && regionIndex == 4) {
            mapIntent.putExtra("cc500", "250000");
            switch (districtIndex) {
                case 0:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 1:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 2:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 3:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 4:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 5:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 6:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 7:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "34.5");
                    break;
                case 8:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 9:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 10:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 11:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 12:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 13:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 14:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 15:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "34.5");
                    break;
                case 16:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 17:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 18:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 19:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 20:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 21:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 22:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 23:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "34.5");
                    break;
                case 24:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 25:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 26:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 27:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 28:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 29:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 30:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 31:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "34.5");
                    break;
                case 32:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 33:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 34:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 35:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 36:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 37:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 38:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 39:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "34.5");
                    break;
                // The lat 26 row starts here and ends at long 33 with index 46; no case exists for
                // lat 26, long 34.5.
                case 40:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 41:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 42:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 43:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 44:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 45:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 46:
                    mapIntent.putExtra("lat500", "26");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 47:
                    mapIntent.putExtra("lat500", "25");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 48:
                    mapIntent.putExtra("lat500", "25");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 49:
                    mapIntent.putExtra("lat500", "25");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 50:
                    mapIntent.putExtra("lat500", "25");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 51:
                    mapIntent.putExtra("lat500", "25");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 52:
                    mapIntent.putExtra("lat500", "25");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 53:
                    mapIntent.putExtra("lat500", "25");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 54:
                    mapIntent.putExtra("lat500", "25");
                    mapIntent.putExtra("long500", "34.5");
                    break;
                case 55:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 56:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 57:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 58:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 59:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 60:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 61:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 62:
                    mapIntent.putExtra("lat500", "24");
                    mapIntent.putExtra("long500", "34.5");
                    break;
                case 63:
                    mapIntent.putExtra("lat500", "23");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 64:
                    mapIntent.putExtra("lat500", "23");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 65:
                    mapIntent.putExtra("lat500", "23");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 66:
                    mapIntent.putExtra("lat500", "23");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 67:
                    mapIntent.putExtra("lat500", "23");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 68:
                    mapIntent.putExtra("lat500", "23");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 69:
                    mapIntent.putExtra("lat500", "23");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 70:
                    mapIntent.putExtra("lat500", "23");
                    mapIntent.putExtra("long500", "34.5");
                    break;
                // Index 71 starts the lat 22 row, which has nine sheets and is the only row at
                // this scale reaching long 36; the table ends at index 79.
                case 71:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "24");
                    break;
                case 72:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "25.5");
                    break;
                case 73:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "27");
                    break;
                case 74:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "28.5");
                    break;
                case 75:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "30");
                    break;
                case 76:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "31.5");
                    break;
                case 77:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 78:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "34.5");
                    break;
                case 79:
                    mapIntent.putExtra("lat500", "22");
                    mapIntent.putExtra("long500", "36");
                    break;

            }

        }
        // At 1:100000 a sheet spans 30 minutes by 40, so latitudes step by 0.5 and longitudes by
        // two thirds of a degree, written as 29, 29.6666666666667, 30.3333333333333, 31 and so on.
        // Unlike the other scales these cases are not in grid order, so each index must stay
        // matched to the same position in the scale6 list the district spinner shows.
        if (libraryIndex == 0 && regionIndex == 5) {
            mapIntent.putExtra("cc500", "100000");
            switch (districtIndex) {
                // Example: index 0 gives lat 31 and long 29.6666666666667, which is 29 degrees
                // plus 40 minutes.
                case 0:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "29.6666666666667");
                    break;
                case 1:
                    mapIntent.putExtra("lat500", "30.5");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 2:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "32.3333333333333");
                    break;
                case 3:
                    mapIntent.putExtra("lat500", "31.5");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 4:
                    mapIntent.putExtra("lat500", "28.5");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 5:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 6:
                    mapIntent.putExtra("lat500", "30.5");
                    mapIntent.putExtra("long500", "29");
                    break;
                case 7:
                    mapIntent.putExtra("lat500", "29.5");
                    mapIntent.putExtra("long500", "32.3333333333333");
                    break;
                case 8:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "32.3333333333333");
                    break;
                case 9:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "28.3333333333333");
                    break;
                case 10:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 11:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "31");
                    break;
                case 12:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "31");
                    break;
                case 13:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 14:
                    mapIntent.putExtra("lat500", "30.5");
                    mapIntent.putExtra("long500", "29.6666666666667");
                    break;
                case 15:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "31");
                    break;
                case 16:
                    mapIntent.putExtra("lat500", "31.5");
                    mapIntent.putExtra("long500", "31");
                    break;
                case 17:
                    mapIntent.putExtra("lat500", "29");
                    mapIntent.putExtra("long500", "31");
                    break;
                case 18:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 19:
                    mapIntent.putExtra("lat500", "27.5");
                    mapIntent.putExtra("long500", "32.3333333333333");
                    break;
                case 20:
                    mapIntent.putExtra("lat500", "29.5");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 21:
                    mapIntent.putExtra("lat500", "27.5");
                    mapIntent.putExtra("long500", "31");
                    break;
                case 22:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "33");
                    break;
                case 23:
                    mapIntent.putExtra("lat500", "29.5");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 24:
                    mapIntent.putExtra("lat500", "29.5");
                    mapIntent.putExtra("long500", "31");
                    break;
                case 25:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 26:
                    mapIntent.putExtra("lat500", "31.5");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 27:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "32.3333333333333");
                    break;
                case 28:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 29:
                    mapIntent.putExtra("lat500", "30.5");
                    mapIntent.putExtra("long500", "31");
                    break;
                case 30:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 31:
                    mapIntent.putExtra("lat500", "30.5");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 32:
                    mapIntent.putExtra("lat500", "30.5");
                    mapIntent.putExtra("long500", "32.3333333333333");
                    break;
                case 33:
                    mapIntent.putExtra("lat500", "31");
                    mapIntent.putExtra("long500", "29");
                    break;
                case 34:
                    mapIntent.putExtra("lat500", "28.5");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 35:
                    mapIntent.putExtra("lat500", "27.5");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 36:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 37:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "30.3333333333333");
                    break;
                case 38:
                    mapIntent.putExtra("lat500", "27");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 39:
                    mapIntent.putExtra("lat500", "28");
                    mapIntent.putExtra("long500", "31");
                    break;
                case 40:
                    mapIntent.putExtra("lat500", "27.5");
                    mapIntent.putExtra("long500", "31.6666666666667");
                    break;
                case 41:
                    mapIntent.putExtra("lat500", "30");
                    mapIntent.putExtra("long500", "29.6666666666667");
                    break;
                case 42:
                    mapIntent.putExtra("lat500", "28.5");
                    mapIntent.putExtra("long500", "31");
                    break;
            }
        }
        // In mode 1 the outline replaces the grid lookup: cc500 carries POLYGON100 or POLYLINE100
        // instead of a scale, cc5010 carries the first points, cc5020 any overflow, and lat500 and
        // long500 are both "0". While coords is still empty, no extras are added at all.
        if (libraryIndex == 1 && !(coords.isEmpty())) {//خاص بالقريه او اي نقطه متصله
            mapIntent.putExtra("cc500", shapeType);
            mapIntent.putExtra("cc5010", coords);
            mapIntent.putExtra("cc5020", coordsOverflow);
            mapIntent.putExtra("lat500", "0");
            mapIntent.putExtra("long500", "0");
        }
        pendingState = 0;
        // The ad step decides whether MapsActivity starts now or only after the ad closes.
        showAdOrProceed();
    }

    /**
     * When an ad is ready it is shown and this method returns without starting the map; the
     * callbacks attached in loadInterstitialAd then start mapIntent when the ad is dismissed or
     * fails to show. Otherwise the map opens immediately.
     */
    private void showAdOrProceed() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            startMapActivity();
        }
    }

    /**
     * Requests a replacement ad before opening the map when none is held, so a later click can
     * show one; the load completes asynchronously and its result reaches interstitialAd
     * afterwards.
     */
    private void startMapActivity() {
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
        startActivity(mapIntent);
    }

    /**
     * Every ad callback path that opens the map first sets interstitialAd to null. The next
     * startMapActivity call then requests a fresh ad instead of reusing one that was already used.
     */
    public void loadInterstitialAd() {
        // TODO: set the AdMob interstitial ad unit id.
        AdRequest adRequest = new AdRequest.Builder().build();

        String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        // The load is asynchronous, and the callback stores the ad only on success; a click before
        // that callback arrives goes straight to the map.
        InterstitialAd.load(this, AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error. The map is not opened here: when startMapActivity made this
                // request, it has already opened the map.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Stored for showAdOrProceed. The content callback must be attached here, before
                // any show call, because it is what starts the map afterwards.
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal is the usual route to the map once an ad has been shown.
                        interstitialAd = null;
                        startActivity(mapIntent);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Starting the map here as well keeps a click from ending with no screen
                        // change when the ad cannot be shown.
                        interstitialAd = null;
                        startActivity(mapIntent);
                    }

                    // Nothing happens when the ad appears; the map waits for dismissal or a show
                    // failure.
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });

            }

        });
    }

    /**
     * Empty initialization callback passed to MobileAds.initialize in onCreate; nothing on this
     * screen waits for its result.
     */
    private static void onAdsInitStatus(InitializationStatus initializationStatus) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_4);
        infoView = findViewById(R.id.textView5);
        firebaseDatabase = FirebaseDatabase.getInstance();
        // All four references share root "1"; the paths built under it later are mohfza/features,
        // QARIA/features and mohfza, mrkz and QARIA name paths ending in data or data2.
        featuresRootRef = firebaseDatabase.getReference("1");
        dataRootRef = firebaseDatabase.getReference("1");
        spareRef = firebaseDatabase.getReference("1");
        data2RootRef = firebaseDatabase.getReference("1");
        // The lists start empty and are filled only inside Firebase callbacks.
        qariaList = new ArrayList<String>();
        mohfzaList = new ArrayList<String>();
        markazList = new ArrayList<String>();
        librarySpinner = findViewById(R.id.spinner);
        regionSpinner = findViewById(R.id.spinner6);
        districtSpinner = findViewById(R.id.spinner7);
        villageSpinner = findViewById(R.id.spinner8);
        // The scale list is installed before the listeners so the region spinner already has mode
        // 0 entries at startup.
        scaleAdapter = ArrayAdapter.createFromResource(this, R.array.scale, R.layout.custom_xml_spinner_layout_3);
        scaleAdapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_3);
        regionSpinner.setAdapter(scaleAdapter);
        libraryAdapter = ArrayAdapter.createFromResource(this, R.array.Library, R.layout.custom_xml_spinner_layout_4);
        libraryAdapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_4);
        librarySpinner.setAdapter(libraryAdapter);
        // These adapters wrap the shared lists, and they are attached to spinners only after a
        // load has filled those lists.
        mohfzaAdapter = new ArrayAdapter<String>(this, R.layout.custom_xml_spinner_layout_3, mohfzaList);
        markazAdapter = new ArrayAdapter<String>(this, R.layout.custom_xml_spinner_layout_3, markazList);
        qariaAdapter = new ArrayAdapter<String>(this, R.layout.custom_xml_spinner_layout_3, qariaList);
        // Both initialization callbacks are empty, and the interstitial load below starts without
        // waiting for initialization to finish.
        MobileAds.initialize(this, ETM_GPS_4::onAdsInitialized);
        MobileAds.initialize(this, ETM_GPS_4::onAdsInitStatus);
        // Loads the first interstitial early so it may be ready by the first map click.
        loadInterstitialAd();
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is requested once here and is not reloaded by any other code on this screen.
        adView.loadAd(adRequest);
        Button buttonOpenNewActivity = findViewById(R.id.button4);
        buttonOpenNewActivity.setOnClickListener(this::openMainActivity);
        mapButton = findViewById(R.id.button5);
        // The map button runs the lookup and ad flow in openMapScreen.
        mapButton.setOnClickListener(this::openMapScreen);
        districtSpinner = findViewById(R.id.spinner7);
        // These starting positions are not what the map uses; openMapScreen reads the spinners
        // again at click time.
        libraryIndex = librarySpinner.getSelectedItemPosition();
        regionIndex = regionSpinner.getSelectedItemPosition();
        districtIndex = districtSpinner.getSelectedItemPosition();
        // infoText is still empty here; the first selection reported by a spinner listener fills
        // it.
        infoView.setText(infoText);
        // Android reports a spinner's starting selection to its listener after layout, so case 0
        // also runs once at startup and sets the first info text. Positions other than 0 and 1
        // change nothing.
        librarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Mode 0 has no villages. Restoring the scale adapter replaces any mohfza
                        // names left over from mode 1.
                        villageSpinner.setVisibility(View.INVISIBLE);
                        scaleAdapter = ArrayAdapter.createFromResource(ETM_GPS_4.this, R.array.scale, R.layout.custom_xml_spinner_layout_3);
                        scaleAdapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_3);
                        regionSpinner.setAdapter(scaleAdapter);
                        // Built from literal text and the lat1, long1 and deg string resources;
                        // the region listener's case 0 builds the same text.
                        infoText =
                                "مقياس رسم \n 1:2000000\n___________________\n" +
                                        "حدود الخريطة\n" +
                                        getString(R.string.lat1) +
                                        "=22 ---> 32" +
                                        getString(R.string.deg) + "\n" +
                                        getString(R.string.long1) +
                                        "=25 ---> 37" +
                                        getString(R.string.deg) +
                                        "\n___________________\n" +
                                        "ابعاد الخريطة المطبوعة\n" +
                                        "عرض = 64.5 سم " +
                                        " * ارتفاع = 58.5 سم\n" +
                                        "___________________\n" +
                                        "انتاج\n 2009\n" +
                                        "___________________\n" +
                                        "اللغه\n : العربية والانجليزية\n" +
                                        "___________________\n" +
                                        "متاحة للبيع ورقي وقمي GIS";
                        infoView.setText(infoText);

                        break;
                    case 1:
                        // Everything below the first spinner is hidden while the mohfza names
                        // load, so mode 0 lists and the map button cannot be used in between.
                        infoView.setText("");
                        mapButton.setVisibility(View.INVISIBLE);
                        districtSpinner.setVisibility(View.INVISIBLE);
                        villageSpinner.setVisibility(View.INVISIBLE);
                        regionSpinner.setVisibility(View.INVISIBLE);
                        featuresRef = featuresRootRef.child("mohfza").child("features");
                        // keepSynced keeps this path mirrored in the local cache, so repeated
                        // reads of it can be served from there.
                        featuresRef.keepSynced(true);
                        featuresRef.addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // markazList is cleared too, so mrkz names of an earlier mohfza do
                                // not linger. The header added at index 0 is why the region
                                // listener subtracts one from the position to get the child key.
                                mohfzaList.clear();
                                markazList.clear();
                                mohfzaList.add("المحافظه");
                                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                                    // Child iteration order decides list order, and that order
                                    // must match the keys the region listener reads.
                                    String mohfzaName = childSnapshot.child("attributes").child("mohfza").getValue(String.class);
                                    mohfzaList.add(mohfzaName);
                                }
                                // The region spinner is attached and shown only after the list is
                                // complete.
                                regionSpinner.setAdapter(mohfzaAdapter);
                                regionSpinner.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // In mode 0 the position selects a scale: the info text, the map button's
                // visibility and the sheet list for the district spinner all follow from it.
                if (librarySpinner.getSelectedItemPosition() == 0) {
                    switch (position) {
                        case 0:
                            // The whole-country scale has a single sheet, so the district spinner
                            // is hidden and openMapScreen ignores it.
                            districtSpinner.setVisibility(View.INVISIBLE);
                            infoText =
                                    "مقياس رسم \n 1:2000000\n___________________\n" +
                                            "حدود الخريطة\n" +
                                            getString(R.string.lat1) +
                                            "=22 ---> 32" +
                                            getString(R.string.deg) + "\n" +
                                            getString(R.string.long1) +
                                            "=25 ---> 37" +
                                            getString(R.string.deg) +
                                            "\n___________________\n" +
                                            "ابعاد الخريطة المطبوعة\n" +
                                            "عرض = 64.5 سم " +
                                            " * ارتفاع = 58.5 سم\n" +
                                            "___________________\n" +
                                            "انتاج\n 2009\n" +
                                            "___________________\n" +
                                            "اللغه\n : العربية والانجليزية\n" +
                                            "___________________\n" +
                                            "متاحة للبيع ورقي وقمي GIS";
                            mapButton.setVisibility(View.VISIBLE);
                            infoView.setText(infoText);
                            break;
                        case 1:
                            infoText =
                                    "مقياس رسم \n 1:1000000\n___________________\n" +
                                            "ابعاد الخريطة\n" +
                                            "=4 درجات عرض\n=6 خطوط طول\n" +
                                            "___________________\n" +
                                            "ابعاد الخريطة المطبوعة\n" +
                                            "عرض = 59 سم " +
                                            " * ارتفاع =  44.4 سم\n" +
                                            "___________________\n" +
                                            "انتاج\n 1945\n" +
                                            "___________________\n" +
                                            "متاحة للبيع ورقي";
                            infoView.setText(infoText);
                            mapButton.setVisibility(View.VISIBLE);
                            districtSpinner.setVisibility(View.VISIBLE);
                            // Resource arrays scale2 to scale6 hold the sheet lists whose
                            // positions openMapScreen turns into coordinates, so their order must
                            // match the switch cases there.
                            districtAdapter = ArrayAdapter.createFromResource(ETM_GPS_4.this, R.array.scale2, R.layout.custom_xml_spinner_layout_2);
                            districtAdapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_2);
                            districtSpinner.setAdapter(districtAdapter);
                            break;
                        case 2:
                            infoText =
                                    "مقياس رسم \n 1:500000 جديد\n___________________\n" +
                                            "ابعادالخريطة\n" +
                                            "=2 درجات عرض\n" +
                                            "=3 خطوط طول\n" +
                                            "___________________\n" +
                                            "انتاج\n 2000\n" +
                                            "___________________\n" +
                                            "متاحة للبيع رقمي ( القاهرة وبرنيس )";
                            infoView.setText(infoText);
                            mapButton.setVisibility(View.VISIBLE);
                            districtSpinner.setVisibility(View.VISIBLE);
                            districtAdapter = ArrayAdapter.createFromResource(ETM_GPS_4.this, R.array.scale3, R.layout.custom_xml_spinner_layout_2);
                            districtAdapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_2);
                            districtSpinner.setAdapter(districtAdapter);
                            break;
                        case 3:
                            infoText =
                                    "مقياس رسم \n 1:500000 قديم\n___________________\n" +
                                            "ابعاد الخريطة\n" +
                                            "غير متساوية الابعاد \n" +
                                            "___________________\n" +
                                            "انتاج\n 1944\n" +
                                            "___________________\n" +
                                            "متاحة للبيع ورقي";
                            infoView.setText(infoText);
                            // This scale has no coordinate table in openMapScreen, so the map
                            // button is hidden and only the description is offered.
                            mapButton.setVisibility(View.INVISIBLE);
                            districtSpinner.setVisibility(View.VISIBLE);
                            districtAdapter = ArrayAdapter.createFromResource(ETM_GPS_4.this, R.array.scale4, R.layout.custom_xml_spinner_layout_2);
                            districtAdapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_2);
                            districtSpinner.setAdapter(districtAdapter);
                            break;
                        case 4:
                            infoText =
                                    "مقياس رسم \n 1:250000 \n___________________\n" +
                                            "ابعاد الخريطة\n" +
                                            "=1 درجات عرض\n=1.5 خطوط طول\n" +
                                            "___________________\n" +
                                            "انتاج\n" +
                                            " ورقي 1998\n رقمي 2000\n" +
                                            "___________________\n";
                            infoView.setText(infoText);
                            mapButton.setVisibility(View.VISIBLE);
                            districtSpinner.setVisibility(View.VISIBLE);
                            districtAdapter = ArrayAdapter.createFromResource(ETM_GPS_4.this, R.array.scale5, R.layout.custom_xml_spinner_layout_2);
                            districtAdapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_2);
                            districtSpinner.setAdapter(districtAdapter);
                            break;
                        case 5:
                            infoText = "مقياس رسم \n1:100000\n___________________\n" +
                                    "ابعاد الخريطة\n=30 دقيقة عرض\n=40 دقيقة طول\n" +
                                    "___________________\n" +
                                    "اللغه\n : العربية والانجليزية\n" +
                                    "___________________\n" +
                                    "انتاج\n ورقي 1948\n" +
                                    "___________________\n" +
                                    "متاحة للبيع ورقي";
                            infoView.setText("مقياس رسم \n1:100000\n___________________\n" +
                                    "ابعاد الخريطة\n=30 دقيقة عرض\n=40 دقيقة طول\n" +
                                    "___________________\n" +
                                    "اللغه\n : العربية والانجليزية\n" +
                                    "___________________\n" +
                                    "انتاج\n ورقي 1948\n" +
                                    "___________________\n" +
                                    "متاحة للبيع ورقي");
                            mapButton.setVisibility(View.VISIBLE);
                            districtSpinner.setVisibility(View.VISIBLE);
                            districtAdapter = ArrayAdapter.createFromResource(ETM_GPS_4.this, R.array.scale6, R.layout.custom_xml_spinner_layout_2);
                            districtAdapter.setDropDownViewResource(R.layout.custom_xml_spinner_layout_2);
                            districtSpinner.setAdapter(districtAdapter);
                            break;
                    }
                    regionIndex = librarySpinner.getSelectedItemPosition();
                }
                // In mode 1 the position selects a mohfza. With the header at position 0 selected,
                // the key becomes "-1"; no such child exists, mrkzValue is null, and the mrkz list
                // holds only its header.
                if (librarySpinner.getSelectedItemPosition() == 1) {
                    // Example: position 3 reads child "2". This relies on the mohfza children
                    // being keyed by their zero-based order, which is also the order used to build
                    // the list.
                    String mohfzaKey = String.valueOf(regionSpinner.getSelectedItemPosition() - 1);
                    featuresRef = featuresRootRef.child("mohfza").child("features");
                    featuresRef.keepSynced(true);
                    featuresRef.addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // qariaList is cleared because its entries belonged to the previously
                            // chosen mrkz.
                            markazList.clear();
                            qariaList.clear();
                            markazList.add("المركز/قسم");
                            String[] mrkzArray = new String[0];
                            // The mrkz attribute holds every mrkz name of the mohfza in one string
                            // separated by "/"; for example "A/B" gives two entries after the
                            // header.
                            String mrkzValue = snapshot.child(mohfzaKey).child("attributes").child("mrkz").getValue(String.class);
                            if (mrkzValue != null) {
                                mrkzArray = mrkzValue.split("/");
                            }
                            markazList.addAll(Arrays.asList(mrkzArray));
                            districtSpinner.setAdapter(markazAdapter);
                            districtSpinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Called when a selection disappears.
            }
        });

        // Only mode 1 is handled here; in mode 0 the sheet position is read only at click time by
        // openMapScreen.
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (librarySpinner.getSelectedItemPosition() == 1) {
                    // Names, not positions, are compared with the QARIA features, so the text
                    // shown must equal the stored mohfza and mrkz attributes exactly.
                    String selectedMohfza = regionSpinner.getSelectedItem().toString();
                    String selectedMarkaz = districtSpinner.getSelectedItem().toString();
                    featuresRef = featuresRootRef.child("QARIA").child("features");
                    featuresRef.keepSynced(true);
                    featuresRef.addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            qariaList.clear();
                            infoView.setText("");
                            qariaList.add("القريه/قسم/حي/شياخه");
                            // A linear scan over every QARIA feature that stops at the first one
                            // whose mohfza and mrkz both match; that feature's QARIA attribute
                            // holds all its village names joined by "@". When the header is
                            // selected, nothing matches and only the header remains.
                            for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                                String mohfzaName = childSnapshot.child("attributes").child("mohfza").getValue(String.class);
                                String markazName = childSnapshot.child("attributes").child("mrkz").getValue(String.class);
                                String qariaName = childSnapshot.child("attributes").child("QARIA").getValue(String.class);

                                // Check if mohfza and mrkz match
                                if (mohfzaName != null && mohfzaName.equals(selectedMohfza) && markazName != null && markazName.equals(selectedMarkaz)) {
                                    String[] qariaArray = new String[0];
                                    if (qariaName != null) {
                                        qariaArray = qariaName.split("@");
                                    }
                                    qariaList.addAll(Arrays.asList(qariaArray));
                                    break;
                                }
                            }
                            // The header alone keeps this list non-empty, so the village spinner
                            // is attached and shown even when no feature matched.
                            if(!qariaList.isEmpty()) {
                                villageSpinner.setAdapter(qariaAdapter);
                                villageSpinner.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Called when a selection disappears.
            }
        });
        villageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The map button is hidden first, so a click cannot send the previous village's
                // outline while the new data2 read is pending.
                if (librarySpinner.getSelectedItemPosition() == 1) {
                    infoView.setText("");
                    mapButton.setVisibility(View.INVISIBLE);
                    // Resetting the shape fields here, before either reply, keeps an earlier
                    // village's outline from being sent when this village has no data2 entry.
                    coords = "";
                    extraText = "";
                    coordsOverflow = "";
                    shapeType = "";
                    // The three names become path segments, so each must be a valid database key;
                    // Firebase rejects path segments containing '.', '#', '$', '[' or ']'.
                    String selectedMohfza = regionSpinner.getSelectedItem().toString();
                    String selectedMarkaz = districtSpinner.getSelectedItem().toString();
                    String selectedQaria = villageSpinner.getSelectedItem().toString();
                    // The data and data2 reads are independent and can complete in either order.
                    dataRef = dataRootRef.child(selectedMohfza).child(selectedMarkaz).child(selectedQaria).child("data");
                    dataRef.keepSynced(true);
                    dataRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing entry, for example when the header is selected, leaves the
                            // info view blank.
                            if (dataSnapshot.exists()) {
                                String resultData = dataSnapshot.getValue(String.class);
                                String[] resultArray = new String[0];
                                if (resultData != null) {
                                    // The data string is expected to hold at least five
                                    // "@"-separated fields, in this order: the area, then the
                                    // values read into familyString, eanthString, populationString
                                    // and thokorString.
                                    resultArray = resultData.split("@");
                                }
                                String areaString = resultArray[0];
                                String familyString = resultArray[1];
                                String eanthString = resultArray[2];
                                String populationString = resultArray[3];
                                String thokorString = resultArray[4];
                                // A population field of "0" is taken to mean no figures are
                                // available, and only the fallback message is shown.
                                boolean availablePop = !populationString.equals("0");
                                String detailedData = "لا تتوفر بيانات تعداد السكان";
                                if (availablePop) {
                                    detailedData = "عدد السكان التقديري 2017  = \n" + populationString + "\n" +
                                            "ذكور_تقديرى2017 = \n" + thokorString + "\n" +
                                            "اناث_تقديرى2017 = \n" + eanthString + "\n" +
                                            "اسر_تقديرى2017 = \n" + familyString;
                                }
                                // The area field must parse as a double.
                                // MainActivity.formatAreaParts splits it into parts, and only
                                // element 1 of the result is shown, followed by the fedan string
                                // resource.
                                String[] areaArray = MainActivity.formatAreaParts(Double.parseDouble(areaString));
                                String areaFeddan = "(" + areaArray[1] + " _ " + getString(R.string.fedan) + ")";
                                String developeText = selectedQaria + "\n" +
                                        detailedData + "\n" +
                                        "___________________\n" +
                                        "مساحة الزمام = \n" + areaFeddan;
                                // setText replaces the whole view, including any point count the
                                // data2 reply may already have appended.
                                infoView.setText(developeText);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                    data2Ref = data2RootRef.child(selectedMohfza).child(selectedMarkaz).child(selectedQaria).child("data2");
                    data2Ref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // Stored straight into the field that openMapScreen checks; this
                                // callback is the only place the map button becomes visible in
                                // mode 1.
                                coords = dataSnapshot.getValue(String.class);
                                if (coords != null) {
                                    String[] coordsArray = coords.split(":");
                                    // The count is of split parts, so an empty part from a leading
                                    // or doubled ':' is counted too, while String.split drops
                                    // trailing empty parts.
                                    int coordsNum = coordsArray.length;
                                    String coordsNumString = String.valueOf(coordsNum);
                                    shapeType = "POLYGON100";
                                    // Under 7000 parts the outline is sent whole as a polygon, and
                                    // the point count is appended to whatever the info view holds
                                    // at that moment.
                                    if (coordsArray.length < 7000) {
                                        mapButton.setVisibility(View.VISIBLE);
                                        infoView.append("\nعدد نقاط المحيط\n" + coordsNumString);
                                    } else {
                                        // At 7000 or more parts the string is rebuilt. Non-empty
                                        // points 1 to 6899 go to coords and the rest go to
                                        // coordsOverflow, each with a leading ':'. Example: 7500
                                        // non-empty points give 6899 in coords and 601 in
                                        // coordsOverflow, and the shape is sent as POLYLINE100.
                                        coords = "";
                                        shapeType = "POLYLINE100";
                                        int counter = 0;
                                        for (String coordsS : coordsArray) {
                                            if (!coordsS.isEmpty()) {
                                                counter = counter + 1;
                                                if (counter < 6900) {
                                                    coords = coords.concat(":").concat(coordsS);
                                                } else {
                                                    coordsOverflow = coordsOverflow.concat(":").concat(coordsS);
                                                }
                                            }
                                        }
                                        // The button is shown in this branch as well, after the
                                        // extra notice line is appended.
                                        mapButton.setVisibility(View.VISIBLE);
                                        infoView.append("\nعدد نقاط المحيط\n" + coordsNumString);
                                        infoView.append("\nعدد النقاط كبير جدا غير قابل للتوقيع على الخريطه");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Called when a selection disappears.
            }
        });
    }

    /**
     * An empty callback of the same shape as onAdsInitStatus; both are passed to
     * MobileAds.initialize in onCreate.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

}
