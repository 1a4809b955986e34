/*
 * Shows one local image file full screen over a darkened background and closes on any tap. The
 * dialog itself is the click listener on the image view, which fills the window.
 */
package com.obdevex.kids.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obdevex.kids.utils.BitmapUtil;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.ImageUris;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class DisplayImageDialog extends Dialog implements View.OnClickListener {
    private SimpleDraweeView imageView;

    public DisplayImageDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public void setImagePath(String path) {
        // 320 dp converted to pixels, for example 960 px at density 3. The image is loaded to fit
        // a square of that size.
        int showImageLength = DensityUtil.dip2px(getContext(), 320);
        // The current controller is passed in so the loader can reuse it when swapping images.
        DraweeController draweeController = BitmapUtil.loadFixedSizeBitmap(ImageUris.getFileUri(path), showImageLength, showImageLength, imageView.getController());
        imageView.setController(draweeController);
    }

    private void init(Context context) {
        imageView = new SimpleDraweeView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(this);
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        // CENTER_INSIDE scales the image down to fit without cropping and never enlarges it.
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        setContentView(imageView);
        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the window as large as the screen. dimAmount 0.8 darkens most of what lies behind
        // it.
        lp.width = point.x;
        lp.height = point.y;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
