/*
 * Holder for a computed track: a distance, the start and end locus entries, and a list of points.
 * toString and fromString convert only the point list to and from text, as lat,lng pairs joined by
 * '#'.
 */
package com.obdevex.kids.entities;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.network.response.LocusResult;

import java.util.ArrayList;
import java.util.List;

public class CalculateResult {
    public float distance;
    public LocusResult.Data start;
    public LocusResult.Data end;
    public List<LatLng> calculatePoints;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (calculatePoints != null && !calculatePoints.isEmpty()) {
            for (int i = 0, size = calculatePoints.size(); i < size; i++) {
                LatLng latLng = calculatePoints.get(i);
                stringBuilder.append(latLng.latitude).append(",").append(latLng.longitude).append("#");
            }
            // Removes the trailing '#' left by the loop; the emptiness check above keeps this from
            // running on an empty builder.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * Only calculatePoints is restored, and distance, start and end stay unset. Each '#' segment
     * must hold two comma-separated numbers, otherwise parsing throws; "" gives an empty list.
     */
    public static CalculateResult fromString(String str) {
        CalculateResult calculateResult = new CalculateResult();
        calculateResult.calculatePoints = new ArrayList<>();
        // The empty-string check is needed because "".split("#") returns one empty element, which
        // would then fail to parse.
        String[] split = str.isEmpty() ? new String[0] : str.split("#");
        for (int i = 0, size = split.length; i < size; i++) {
            String[] latlng = split[i].split(",");
            calculateResult.calculatePoints.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
        }
        return calculateResult;
    }
}
