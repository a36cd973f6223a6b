/*
 * Reads a numeric value stored in the database once, asks the user for a code in an input dialog,
 * and shows a number derived from both in a second dialog. MainActivity attaches a new instance on
 * each code button click. onDataChange parses the stored value and builds the prompt, and the Ok
 * button passes that value to showCivilCodeResult. That method checks the entry, calls back into
 * the activity's ad flow, then computes and displays the result.
 */
package telmezo.triangle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class CivilCodeListener implements ValueEventListener{
    /**
     * The activity is the context for both dialogs and owns the ad flow that showCivilCodeResult
     * triggers.
     */
    private final MainActivity activity;
    CivilCodeListener(MainActivity activity)
    {
        super();
        this.activity=activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
            String dbValue = dataSnapshot.getValue(String.class);
            if (dbValue != null) {
                // The stored value must be a number string; anything else makes parseDouble throw
                // before any dialog is built.
                double civilCode = Double.parseDouble(dbValue);
                AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
                alert.setTitle("ENTER CIVIL CODE");
                alert.setMessage("");

                EditText editText = new EditText(this.activity);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setView(editText);
                alert.setPositiveButton("Ok", (dialog, whichButton) -> showCivilCodeResult(editText,civilCode,dialog,whichButton));
                alert.setNegativeButton("Cancel", (dialog, which) -> ignoreDialog(dialog, which));

                alert.show();

            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {


    }
    private void showCivilCodeResult(EditText editText,double civilCode,DialogInterface dialog,int whichButton)
    {
        String civilText = editText.getText().toString();
        int civilLength= civilText.length();
        // Entries shorter than 5 or longer than 10 characters end here with no message, and the
        // dialog closes after this listener returns.
        if(civilLength<5||civilLength>10)
            return;
        // Shows a held ad; the code button cleared nextIntent, so no screen starts and the hub
        // stays and shows the result dialog.
        activity.showAdOrNavigate();
        double result=0;
        char[] civilCharArray=civilText.toCharArray();
        // Each character adds its character code cubed plus its digit value squared. For "12345"
        // the codes 49 to 53 give 664785 and the digits give 1+4+9+16+25 = 55, so 664840 before
        // the stored value's square is added.
        for (char civilChar : civilCharArray) {
            String civilByte = String.valueOf(civilChar);
            double thirdPower = civilByte.charAt(0);
            thirdPower = Math.pow(thirdPower, 3);
            double secondPower = Double.parseDouble(civilByte);
            secondPower = Math.pow(secondPower, 2);
            result = result + thirdPower + secondPower;
        }
        result = result + Math.pow(civilCode, 2);
        // The cast drops any fraction, which can only come from the square of a non-whole stored
        // value.
        String resultString = String.valueOf((long) result);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("");

        TextView titleView = new TextView(activity);
        titleView.setTextSize(30);
        titleView.setTextColor(Color.rgb(200, 200, 0));
        titleView.setPadding(40, 1, 1, 1);
        titleView.setText(resultString);
        builder.setCustomTitle(titleView);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(true);
        builder.create().show();
    }
    /**
     * Cancel adds nothing beyond the dialog's own dismissal.
     */
    private static void ignoreDialog(DialogInterface dialog, int which)
    {

    }
}
