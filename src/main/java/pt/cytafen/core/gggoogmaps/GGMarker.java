/*
 * Base for map markers: holds an id, a position and a bitmap icon drawn on first use, plus the
 * anchor that GGGoogMapFragment.addGGPoint applies. The default icon is a white circle with a
 * black outline sized for screen density; subclasses can override buildIcon or set bitIcon and
 * iconOffset. getBitmapIcon builds the icon once and returns the cached bitmap afterwards.
 */
package pt.cytafen.core.gggoogmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

public abstract class GGMarker {

    protected long id;

    protected LatLng locPoint;

    //Dependes of drawed bitmap
    protected float[] iconOffset = {0.5f, 0.5f};

    protected Bitmap bitIcon;
    protected Paint paint;

    /**
     * Pixels per dp, densityDpi divided by 160; for example, 2.0 on a 320 dpi screen.
     */
    protected float covertMetric;

    public GGMarker(@NonNull Context context, long lid, LatLng locpoint) {
        id = lid;
        locPoint = locpoint;
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        covertMetric = m.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(255);
    }

    public GGMarker(@NonNull Context context, long lid, double lat, double lon) {
        this(context, lid, new LatLng(lat, lon));
    }

    protected void buildIcon(){
        // Radius is 8 dp in pixels, and the cast applies before doubling; for example, at 240 dpi
        // the radius is 12 and the bitmap is 24 by 24.
        float accurImage = covertMetric * 8f;
        final int imageSize =(int) accurImage * 2;

        bitIcon = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitIcon);

        paint.setStrokeWidth(1);

        //Draw white center
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // A circle centred at (r, r) with radius r fills the square bitmap; the stroke is drawn on
        // top of the fill.
        c.drawCircle(accurImage, accurImage, accurImage, paint);

        //Draw border
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        c.drawCircle(accurImage, accurImage, accurImage, paint);
    }

    /**
     * Replaces the position only; a marker already added through addGGPoint keeps the position it
     * was given.
     */
    public void setCurPosition(double lat, double lon) {
        this.locPoint =  new LatLng(lat, lon);
    }

    public long getId() {
        return id;
    }

    public double getLat(){
        return locPoint.latitude;
    }

    public double getLon(){
        return locPoint.longitude;
    }

    public LatLng getLocPoint() {
        return locPoint;
    }

    public Bitmap getBitmapIcon(){
        // Built once and cached, so later changes to paint or size do not show unless bitIcon is
        // reset.
        if(bitIcon == null){
            buildIcon();
        }
        return bitIcon;
    }

    /**
     * Returns the array itself, so changes by a caller alter the anchor used for later markers.
     */
    public float[] getIconOffset() {
        return iconOffset;
    }
}
