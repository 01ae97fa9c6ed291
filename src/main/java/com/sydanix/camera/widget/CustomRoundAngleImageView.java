/*
 * Draws an image view whose four corners can each take their own radius, read from layout
 * attributes. The constructors chain to the three-argument one and each calls init, which turns
 * the attributes into per-corner pixel radii. onLayout caches the size, and onDraw uses it with
 * the radii to clip the canvas to a rounded outline before the image is drawn.
 */
package com.sydanix.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.icatch.mobilecam.Log.AppLog;
import com.icatch.mobilecam.R;

/**
 * @Description: 自定义 任意圆角 图片
 */
public class CustomRoundAngleImageView extends AppCompatImageView {

    private int defaultRadius = 0;// 默认半径

    private int radius;//圆角半径

    private int leftTopRadius;//左上角圆角半径

    private int rightTopRadius;//右上角圆角半径

    private int rightBottomRadius;//右下角圆角半径

    private int leftBottomRadius;//左下角圆角半径

    float width, height;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
        // init runs here again after the chained constructors already ran it; it reads the same
        // attributes, so the radii come out the same.
        init(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Before API 18, hardware acceleration does not support clipping to a Path, so older
        // devices draw this view in a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Custom_Round_Image_View);

        //设置默认圆角半径
        radius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_riv_radius, defaultRadius);

        //设置每个角的圆角半径
        leftTopRadius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_riv_leftTopRadius, defaultRadius);
        rightTopRadius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_riv_rightTopRadius, defaultRadius);
        rightBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_riv_rightBottomRadius, defaultRadius);
        leftBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_riv_leftBottomRadius, defaultRadius);

        AppLog.e("CustomRoundAngleImageView", "radius --> " + radius);

        //如果没有单独设置每个角，那么全部设置为radius
        if (defaultRadius == leftTopRadius) {
            leftTopRadius = radius;
        }
        if (defaultRadius == rightTopRadius) {
            rightTopRadius = radius;
        }
        if (defaultRadius == rightBottomRadius) {
            rightBottomRadius = radius;
        }
        if (defaultRadius == leftBottomRadius) {
            leftBottomRadius = radius;
        }
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw; both are 0 until the first layout.
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The larger radius on each side must fit across the view. With every corner 20px, both
        // sums are 40, so a 30px-wide view draws unclipped; a view exactly 40px tall is also
        // unclipped.
        int widthRadius = Math.max(leftTopRadius, leftBottomRadius) + Math.max(rightTopRadius, rightBottomRadius);
        int heightRadius = Math.max(leftTopRadius, rightTopRadius) + Math.max(leftBottomRadius, rightBottomRadius);

        if (width < widthRadius || height <= heightRadius) {
            super.onDraw(canvas);
            return;
        }

        // Traces the outline clockwise from the top-left; each corner is a quadratic curve whose
        // control point is the view's corner, and a zero radius collapses it to that point.
        Path path = new Path();
        path.moveTo(leftTopRadius, 0);
        path.lineTo(width - rightTopRadius, 0);
        path.quadTo(width, 0, width, rightTopRadius);
        path.lineTo(width, height - rightBottomRadius);
        path.quadTo(width, height, width - rightBottomRadius, height);
        path.lineTo(leftBottomRadius, height);
        path.quadTo(0, height, 0, height - leftBottomRadius);
        path.lineTo(0, leftTopRadius);
        path.quadTo(0, 0, leftTopRadius, 0);
        // The clip must be in place before super.onDraw so the image is drawn only inside the
        // outline.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
