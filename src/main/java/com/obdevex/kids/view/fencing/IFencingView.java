/*
 * Contract for a scaled fence view: sizing, zoom from drags, screen rectangle, help text and
 * marker.
 */
package com.obdevex.kids.view.fencing;

import android.graphics.Rect;

public interface IFencingView {
    void update(int width, int height);
    void update(int diameter);
    void showTextviews();
    void hideTextViews();
    void setMeterPx(float scale);
    float calculateSize();
    boolean isCircle();
    int getFencingDiameter();
    Rect getFencingRect();
    void zoomX(float deltaX);
    void zoomY(float deltaY);
    void setMarker(int drawable);

}
