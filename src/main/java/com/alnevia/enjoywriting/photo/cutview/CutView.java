/*
 * placeImage chooses the scale and the picture's top-left corner (imgLeft, imgTop) so the picture
 * fits the view yet still covers the square cut area at its centre. A drag calls moveImage, which
 * clamps that corner so the square stays covered. onDraw and clipImage both draw through
 * getImageMatrix and getCutPath, so the cut matches what is on screen. placeImage returns early
 * without a bitmap or a laid-out size, so it reruns from setImageBitmap, setCutRadius and
 * onSizeChanged.
 */
package com.alnevia.enjoywriting.photo.cutview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture under a shade with a cut path in the middle; the picture can be dragged, and
 * clipImage() hands the part inside the path to the CutListener.
 */
public class CutView extends View {

    /**
     * The shape of the cut path; OVAL unless setPathType changes it.
     */
    public enum PathType { OVAL, ROUNDRECT }

    private Bitmap bitmap;
    private CutListener cutListener;
    private int shadeColor;
    private int pathColor;
    private float pathWidth;
    private PathEffect pathEffect;
    /**
     * Half the side of the square cut area, in view pixels; the clipped bitmap is 2 * cutRadius on
     * each side.
     */
    private int cutRadius;
    /**
     * Used only by clipImage, which is why its setter does not redraw.
     */
    private int cutFillColor;
    private PathType pathType = PathType.OVAL;
    private float roundRectRadius;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    /**
     * View pixels per bitmap pixel; imgLeft and imgTop are where the bitmap's top-left lands in
     * the view.
     */
    private float scale;
    private float imgLeft;
    private float imgTop;
    /**
     * Last touch point, so each move event applies only the distance since the previous one.
     */
    private float lastX;
    private float lastY;

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placeImage();
        invalidate();
    }

    public void setCutListener(CutListener cutListener) {
        this.cutListener = cutListener;
    }

    public void setShadeColor(int shadeColor) {
        this.shadeColor = shadeColor;
        invalidate();
    }

    public void setPathColor(int pathColor) {
        this.pathColor = pathColor;
        invalidate();
    }

    public void setPathWidth(float pathWidth) {
        this.pathWidth = pathWidth;
        invalidate();
    }

    public void setPathEffect(PathEffect pathEffect) {
        this.pathEffect = pathEffect;
        invalidate();
    }

    public void setCutRadius(int cutRadius) {
        this.cutRadius = cutRadius;
        placeImage();
        invalidate();
    }

    public void setCutFillColor(int cutFillColor) {
        this.cutFillColor = cutFillColor;
    }

    public void setPathType(PathType pathType) {
        this.pathType = pathType;
        invalidate();
    }

    public void setRoundRectRadius(float roundRectRadius) {
        this.roundRectRadius = roundRectRadius;
        invalidate();
    }

    /**
     * Cuts the picture inside the path; the part of the cut area the picture leaves empty gets the
     * fill colour, and outside the path the result is transparent.
     */
    public void clipImage() {
        // With no bitmap, nothing is cut and the listener is not called.
        if (bitmap == null) {
            return;
        }
        RectF cut = getCutRect();
        // cutRadius must be positive here, because createBitmap rejects a zero width or height.
        Bitmap result = Bitmap.createBitmap(2 * cutRadius, 2 * cutRadius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Moves the cut square's top-left to (0, 0) of the result, so the on-screen path and
        // matrix can be reused unchanged. For a 1080 x 1920 view with cutRadius 300, the cut
        // rectangle starts at (240, 660), so the canvas is shifted by (-240, -660).
        canvas.translate(-cut.left, -cut.top);
        canvas.clipPath(getCutPath());
        canvas.drawColor(cutFillColor);
        canvas.drawBitmap(bitmap, getImageMatrix(), bitmapPaint);
        // setCutListener must have been called first; the listener is not checked for null.
        cutListener.cutResultWithBitmap(result);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Calls made before layout returned early because the width was 0; this places the picture
        // once the real size is known.
        placeImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, getImageMatrix(), bitmapPaint);
        }
        // Even-odd filling shades the whole view except the inside of the cut path.
        Path shade = getCutPath();
        // The shade path is the cut shape plus the whole view rectangle.
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.setFillType(Path.FillType.EVEN_ODD);
        shadePaint.setColor(shadeColor);
        canvas.drawPath(shade, shadePaint);

        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setColor(pathColor);
        pathPaint.setStrokeWidth(pathWidth);
        pathPaint.setPathEffect(pathEffect);
        // A fresh path is needed because the shade path has the view rectangle added to it.
        canvas.drawPath(getCutPath(), pathPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveImage(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            default:
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the move
        // events that follow.
        return true;
    }

    /**
     * Fits the picture into the view, but never smaller than the cut area, and centres it.
     */
    private void placeImage() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float cover = 2f * cutRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For a 2000 x 1000 bitmap in a 1000 x 1600 view with cutRadius 400: fit is min(0.5, 1.6)
        // = 0.5 and cover is 800 / 1000 = 0.8. The scale is therefore 0.8, giving a 1600 x 800
        // picture at left -300 and top 400.
        scale = Math.max(fit, cover);
        imgLeft = (getWidth() - bitmap.getWidth() * scale) / 2;
        imgTop = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    /**
     * Moves the picture, keeping the cut area covered by it.
     */
    private void moveImage(float dx, float dy) {
        if (bitmap == null) {
            return;
        }
        RectF cut = getCutRect();
        // The left edge may not move right of cut.left, and the right edge may not move left of
        // cut.right. In the example above the cut spans x 100 to 900, so imgLeft stays within
        // [-700, 100], and a drag of +500 from -300 stops at 100.
        imgLeft = Math.max(cut.right - bitmap.getWidth() * scale, Math.min(cut.left, imgLeft + dx));
        imgTop = Math.max(cut.bottom - bitmap.getHeight() * scale, Math.min(cut.top, imgTop + dy));
    }

    private Matrix getImageMatrix() {
        // setScale replaces the matrix contents, so repeated calls do not pile up; the translation
        // applies after the scaling.
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(imgLeft, imgTop);
        return imageMatrix;
    }

    private RectF getCutRect() {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A square of side 2 * cutRadius centred in the view, recomputed from the current size on
        // each call.
        return new RectF(cx - cutRadius, cy - cutRadius, cx + cutRadius, cy + cutRadius);
    }

    private Path getCutPath() {
        Path path = new Path();
        if (pathType == PathType.ROUNDRECT) {
            // Corners are rounded by roundRectRadius in both directions.
            path.addRoundRect(getCutRect(), roundRectRadius, roundRectRadius, Path.Direction.CW);
        } else {
            path.addOval(getCutRect(), Path.Direction.CW);
        }
        return path;
    }
}
