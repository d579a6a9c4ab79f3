// Plain stand-in for Google's Maps SDK (not the real SDK), used so the project's code can run.
package com.google.android.gms.maps.model;

/** An icon handle; the stand-in draws no icons, so it holds no picture. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
