/*
 * Receives the map bitmap requested by shareResults, crops it to a circle sized to the selected
 * points and saves it through MapsActivity.saveBitmap as 100.png.
 */
package telmezo.triangle;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

class SnapshotCallback implements GoogleMap.SnapshotReadyCallback {
    Bitmap bitmap;

    @Override                   // snapshot created
    public void onSnapshotReady( Bitmap bitmap ) {

        this.bitmap = bitmap;
        double ratioX = mapsActivity.computeRatios(mapsActivity.selectedPoints)[2];
        double ratioY = mapsActivity.computeRatios(mapsActivity.selectedPoints)[3];

        int halfWidth = (int) (ratioX * this.bitmap.getWidth()) / 2;     // half width
        int halfHeight = (int) (ratioY * this.bitmap.getHeight()) / 2;    // half height

       // Example: fractions 0.5 and 0.4 of a 1080 by 1920 bitmap give halves 270 and 384, so the
       // radius is 537.
       int radius = Math.max((int) (halfWidth * 1.4), (int) (halfHeight * 1.4));

       bitmap=mapsActivity.circleCrop(this.bitmap,radius);
        mapsActivity.saveBitmap(bitmap,"100");
        }

    final MapsActivity mapsActivity;

     SnapshotCallback(MapsActivity mapsActivity) {this.mapsActivity = mapsActivity;}
    }
