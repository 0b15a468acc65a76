/*
 * Draws the scanner overlay on top of a camera preview, based on the framing rect from
 * CameraManager shifted 100 px upward. Each onDraw dims the area outside the frame and draws a
 * corner bitmap, rotated, at each of the four corners. It then draws either a translucent result
 * bitmap or a scan line that steps down through the frame, and ends with a hint text below the
 * frame. While no result bitmap is set, every pass schedules a delayed redraw of the frame area,
 * which keeps the line moving; drawViewfinder clears the result and starts that loop again.
 */
package com.zenlavio.sky.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavio.sky.R;

public class ViewfinderView extends View {
    /**
     * 40 ms between animation frames, so at most 25 redraws per second.
     */
    private static final long ANIMATION_DELAY = 2 * 20L;
    private static final int CURRENT_POINT_OPACITY = 0xA0;
    private static final int TEXT_PADDING_TOP = 30;
    private static final int TEXT_SIZE = 14;
    private static final int POINT_SIZE = 6;
    private int top;
    private int bottom;

    private final Paint paint;
    private final int maskColor;
    private final int resultColor;
    private Drawable lineDrawable;
    private int slideTop;
     private Bitmap resultBitmap;
     private Matrix mTranslationMatrix;
     private Matrix mBitmapMatrix;
     private Matrix mRotationMatrix;
     private Bitmap mCorner;
     /**
      * Static, so each new instance overwrites it; it turns the text size and padding into pixels.
      */
     private static float density;
    /**
     * Set on the first draw that has a frame, so slideTop is set to top only once and later frames
     * keep the line's position.
     */
    boolean isFirst;

    public ViewfinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        lineDrawable = resources.getDrawable(R.drawable.scan_line);
        // The cast requires the corner resource to be a bitmap drawable; any other drawable type
        // throws ClassCastException.
        mCorner = ((BitmapDrawable) resources.getDrawable(R.drawable.corner)).getBitmap();
        mBitmapMatrix = new Matrix();
        mRotationMatrix = new Matrix();
        mTranslationMatrix = new Matrix();
        density = this.getResources().getDisplayMetrics().density;

    }
    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewfinderView(Context context) {
        this(context, null);
    }

     @SuppressLint("DrawAllocation") @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
         // With no camera manager or no framing rect, nothing is drawn and no redraw is scheduled,
         // so the animation waits for some other invalidate.
         if(CameraManager.getCameraManager()==null){
             return;
         }
        Rect frame = CameraManager.getCameraManager().getFramingRect();
         if(frame==null){
             return;
         }
        // Example: a frame with top 300 and bottom 700 is drawn from 200 to 600; the left and
        // right edges stay where they are.
        top = frame.top-100;
        bottom = frame.bottom-100;
        if (!isFirst) {
            isFirst = true;
            slideTop = top;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four strips are above, left, right and below the frame; the side strips end at
        // bottom+1, where the lower strip starts, so they meet without overlapping.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, frame.left, bottom+1, paint);
        canvas.drawRect(frame.right + 1, top, width, bottom+1, paint);
        canvas.drawRect(0, bottom + 1, width, height, paint);

        // Draw the corner bitmap, rotated for each corner of the frame
        int corner_width = 16 * frame.width() / 360;
        int corner_height = 29 * frame.height() / 480;
        // setConcat(T, R) applies the rotation about the bitmap's own origin first and then moves
        // it to the corner. With screen y pointing down, 90° puts the bitmap left of frame.right,
        // 180° up and left of the bottom-right point, and 270° above and right of the bottom-left
        // point, so every corner lies inside the frame.
        mRotationMatrix.setRotate(0);
        mTranslationMatrix.setTranslate(frame.left , top);
        mBitmapMatrix.setConcat(mTranslationMatrix , mRotationMatrix);
       canvas.drawBitmap(mCorner , mBitmapMatrix , null );

        mRotationMatrix.setRotate(90);
        mTranslationMatrix.setTranslate(frame.right, top);
        mBitmapMatrix.setConcat(mTranslationMatrix , mRotationMatrix);
        canvas.drawBitmap(mCorner , mBitmapMatrix , null );

        mRotationMatrix.setRotate(180);
        mTranslationMatrix.setTranslate(frame.right, bottom);
        mBitmapMatrix.setConcat(mTranslationMatrix , mRotationMatrix);
        canvas.drawBitmap(mCorner , mBitmapMatrix , null );

        mRotationMatrix.setRotate(270);
        mTranslationMatrix.setTranslate(frame.left , bottom);
        mBitmapMatrix.setConcat(mTranslationMatrix , mRotationMatrix);
        canvas.drawBitmap(mCorner , mBitmapMatrix , null );

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(CURRENT_POINT_OPACITY);
            // The result is scaled to fill frame at alpha 0xA0 (160/255, about 63%).
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {



            // Draw the scan line sliding down through the frame to show decoding is active

            slideTop += 10;
            // The line moves 10 px per frame and jumps back to top once it reaches bottom.
            // Example: with top 200 and bottom 600, one sweep takes 40 frames, about 1.6 s at 40
            // ms per frame.
            if (slideTop >= bottom) {
                slideTop = top;
            }
            Rect lineRect = new Rect();
            lineRect.left = frame.left;
            lineRect.right = frame.right;
            lineRect.top = slideTop;
            // The scan line is 18 px tall and as wide as the frame.
            lineRect.bottom = slideTop + 18;
            lineDrawable.setBounds(lineRect);
            lineDrawable.draw(canvas);

            // Request another update at the animation interval, but only
            // repaint the frame area,
            // not the entire viewfinder mask.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left - POINT_SIZE,
                    top - POINT_SIZE, frame.right + POINT_SIZE,
                    bottom + POINT_SIZE);
        }
        // The hint is drawn on every pass, both while scanning and while a result is shown.
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(TEXT_SIZE * density);
        paint.setTypeface(Typeface.create("System", Typeface.BOLD));

         // This left offset centers the text: for a 1080 px canvas and 700 px of text, it is 190.
         // When the text is wider than the canvas, the negative value is flipped to positive.
         int textWidth = (int)(width - paint.measureText("请调整距离使二维码图像清晰"))/2;
         if (textWidth<0){
             textWidth = -textWidth;
         }
         TextPaint textPaint =new TextPaint();
         textPaint.setColor(0xFFFFFFFF);
         textPaint.setTextSize(TEXT_SIZE * density);

         // The layout width is what is left to the right of the offset, so a long hint wraps onto
         // more lines instead of running past the edge.
         StaticLayout layout = new StaticLayout("请调整距离使二维码图像清晰", textPaint,width - textWidth,
                 Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
         // This translation is the last drawing step, so only the text is moved: 30 dp below the
         // frame's drawn bottom.
         canvas.translate(textWidth,bottom+TEXT_PADDING_TOP*density);
         layout.draw(canvas);

    }

    /**
     * The field is cleared before the old bitmap is recycled, so the next onDraw takes the
     * scan-line branch and schedules its redraws again.
     */
    public void drawViewfinder() {
        Bitmap resultBitmap = this.resultBitmap;
        this.resultBitmap = null;
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        invalidate();
    }
}
