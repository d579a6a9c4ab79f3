/*
 * Static helpers for GeoJSON geometries and coordinates: calcGeometryBounds finds the bounding box
 * of a LineString, Polygon, MultiLineString or MultiPolygon by feeding points into a LatLngBounds
 * builder, and format_corrds_in_degrees turns a latitude and longitude into hemisphere letters
 * with degrees, minutes and seconds. The private helpers return null when a geometry has no
 * points, and the multi-part cases merge the boxes of their parts.
 */
package pt.cytafen.core.gggoogmaps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.geojson.GeoJsonLineString;
import com.google.maps.android.data.geojson.GeoJsonMultiLineString;
import com.google.maps.android.data.geojson.GeoJsonMultiPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygon;

import java.util.List;

import pt.cytafen.core.ggutils.GGLogger;

public class GGGoogMapUtils {

    /**
     * The flag is needed because LatLngBounds.Builder.build throws IllegalStateException when no
     * point was included, so an empty list yields null instead.
     */
    private static LatLngBounds calcBoundsForCoords(List<LatLng> coords){
        LatLngBounds.Builder br = LatLngBounds.builder();
        boolean add2bound = false;
        for (LatLng latlng: coords) {
            br.include(latlng);
            add2bound = true;
        }
        return add2bound? br.build() : null;
    }

    /**
     * Includes the points of every ring returned by getCoordinates; null if all rings are empty.
     */
    private static LatLngBounds calcBoundsForPolygon(GeoJsonPolygon poly){
        LatLngBounds.Builder br = LatLngBounds.builder();
        boolean canadd = false;

        for (List<LatLng> pa:poly.getCoordinates()) {
            for (LatLng latlng: pa) {
                br.include(latlng);
                canadd = true;
            }
        }
        return canadd? br.build() : null;
    }

    /**
     * Dispatches on the GeoJSON type name and casts to the matching class; returns null when the
     * geometry has no points or its type is not handled, logging an error for the latter.
     */
    public static LatLngBounds calcGeometryBounds(Geometry curgemetry){
        LatLngBounds result = null;
        final String curtype = curgemetry.getGeometryType();

        if(curtype.equals("MultiLineString")){
            LatLngBounds.Builder br = LatLngBounds.builder();
            boolean canadd = false;

            for (GeoJsonLineString line: ((GeoJsonMultiLineString)curgemetry).getLineStrings()){
                LatLngBounds tmp = calcBoundsForCoords(line.getCoordinates());
                if(tmp != null) {
                    // Including the two corners of each part's box covers the whole part; for
                    // example, boxes (0,0)-(1,1) and (2,2)-(3,3) merge into (0,0)-(3,3).
                    br.include(tmp.northeast);
                    br.include(tmp.southwest);
                    canadd = true;
                }
            }

            if(canadd) {
                result = br.build();
            }

        }else if(curtype.equals("MultiPolygon")){
            LatLngBounds.Builder br = LatLngBounds.builder();
            boolean canadd = false;

            for (GeoJsonPolygon  poly: ((GeoJsonMultiPolygon)curgemetry).getPolygons()){
                LatLngBounds tmp = calcBoundsForPolygon(poly);
                if(tmp != null) {
                    br.include(tmp.northeast);
                    br.include(tmp.southwest);
                    canadd = true;
                }
            }

            if(canadd) {
                result = br.build();
            }
        }else if(curtype.equals("Polygon")){
            result = calcBoundsForPolygon((GeoJsonPolygon)curgemetry);

        }else if(curtype.equals("LineString")){
            result = calcBoundsForCoords(((GeoJsonLineString)curgemetry).getCoordinates());
        }else{
            GGLogger.log_e(GGGoogMapUtils.class.getSimpleName(),"Calc bounds for type "+curtype+" not implemented !!");
        }
        return result;
    }


    /**
     * The sign picks the letter, and zero counts as N or E; for example, latitude -38.5 gives S
     * followed by 38 degrees and 30 minutes.
     */
    public static String format_corrds_in_degrees(double lat, double lon){
        StringBuilder stringBuilder = new StringBuilder();
        if(lat<0){
            stringBuilder.append("S ");
        }else{
            stringBuilder.append("N ");
        }
        // Location.convert with FORMAT_SECONDS returns degrees, minutes and seconds separated by
        // colons, so the split yields three parts; it gets the absolute value because the sign is
        // already shown as a letter.
        String[] lat_dms = Location.convert(Math.abs(lat), Location.FORMAT_SECONDS).split(":");
        stringBuilder.append(lat_dms[0]).append("º ");
        stringBuilder.append(lat_dms[1]).append("' ");
        stringBuilder.append(lat_dms[2]).append("\"  ");

        if(lon<0){
            stringBuilder.append("W ");
        }else{
            stringBuilder.append("E ");
        }
        String[] lon_dms = Location.convert(Math.abs(lon), Location.FORMAT_SECONDS).split(":");
        stringBuilder.append(lon_dms[0]).append("º ");
        stringBuilder.append(lon_dms[1]).append("' ");
        stringBuilder.append(lon_dms[2]).append("\"");

        return stringBuilder.toString();
    }


}
