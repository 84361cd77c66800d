/*
 * Editing runs through one working Bitmap and a Canvas bound to it. Touches are mapped through the
 * inverse of onDraw's translate-and-scale, strokes are painted onto that canvas as the finger
 * moves, and each finished action pushes the picture from before it onto the undo list. The undo
 * and redo lists hold whole picture copies, and show() is the one place that swaps the working
 * copy and rebinds the canvas. A magic tap keeps its pre-tap copy so the slider methods can
 * recompute the result from it until another step replaces it.
 */
package vallenia.cardemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The picture being edited by CropImageActivity. It keeps the original picture (for Repair and
 * Reset) and a mutable working copy, draws the copy centred in the view through its zoom and pan,
 * and maps touches back to picture pixels. Each finished stroke or magic tap is one undo step.
 */
public class HoverView extends View {
    /**
     * Only ERASE_MODE and UNERASE_MODE start strokes, MOVING_MODE pans and zooms, and the two
     * magic modes pick a colour when the finger lifts.
     */
    public static final int ERASE_MODE = 0;
    public static final int UNERASE_MODE = 1;
    public static final int MOVING_MODE = 2;
    public static final int MAGIC_MODE = 3;
    public static final int MAGIC_MODE_RESTORE = 4;

    /**
     * Never drawn on: it feeds Repair's shader, restore-mode colour picking and matching, and
     * reset().
     */
    private final Bitmap original;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * width and height must be the picture's size, because the pixel arrays in magic() and the
     * centring in onDraw assume it.
     */
    private final int width, height, viewWidth, viewHeight;
    /**
     * Each entry is a full ARGB_8888 copy from before one step, newest last; nothing bounds the
     * list except reset().
     */
    private final ArrayList<Bitmap> undoSteps = new ArrayList<>();
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = ERASE_MODE;
    private int eraseOffset, eraseSmooth, circleSpace, magicThreshold;
    /**
     * scale, dx and dy are the zoom and pan that onDraw applies and toBitmapX/Y invert; startScale
     * and startSpacing are captured when a second finger lands.
     */
    private float scale = 1, dx, dy, startScale, startSpacing;
    /**
     * lastX/lastY are the previous touch in view pixels, used for panning and the outline;
     * brushX/brushY are the brush's last point in picture pixels.
     */
    private float lastX, lastY, brushX, brushY;
    /** The picture as it was before the current stroke, or null outside a stroke. */
    private Bitmap strokeStart;
    /** The picture as it was before the last magic tap, while that tap is the latest step. */
    private Bitmap magicBefore;
    private int magicColor;

    public HoverView(Context context, Bitmap bitmap, int width, int height, int viewWidth, int viewHeight) {
        super(context);
        this.original = bitmap;
        this.width = width;
        this.height = height;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // The strokes go to a mutable copy, so the passed bitmap stays untouched as original.
        show(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3);
        outline.setColor(0xFFFF1744);
    }

    public void switchMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    /** How far above the finger, in view pixels, the brush acts. */
    public void setCircleSpace(int circleSpace) {
        this.circleSpace = circleSpace;
    }

    /** The brush's diameter in view pixels. */
    public void setEraseOffset(int eraseOffset) {
        this.eraseOffset = eraseOffset;
    }

    /** The width in view pixels of the brush's soft edge; 0 gives a hard edge. */
    public void setEraseSmooth(int eraseSmooth) {
        this.eraseSmooth = eraseSmooth;
    }

    /** How far, in each colour channel, a pixel may be from the picked colour and still match. */
    public void setMagicThreshold(int magicThreshold) {
        this.magicThreshold = magicThreshold;
    }

    /** Erases, from the picture before the last magic tap, the pixels near the picked colour. */
    public void magicEraseBitmap() {
        magic(false);
    }

    /** Brings back, on the picture before the last magic tap, the original pixels near the picked colour. */
    public void magicRestoreBitmap() {
        magic(true);
    }

    public void invalidateView() {
        invalidate();
    }

    /** The edited picture, transparency kept. */
    public Bitmap save() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void undo() {
        if (!undoSteps.isEmpty()) {
            // The current picture becomes the redo entry and the popped snapshot becomes the
            // working copy, so no pixels are copied.
            redoSteps.add(bitmap);
            show(undoSteps.remove(undoSteps.size() - 1));
        }
    }

    public void redo() {
        if (!redoSteps.isEmpty()) {
            undoSteps.add(bitmap);
            show(redoSteps.remove(redoSteps.size() - 1));
        }
    }

    /** Brings the original picture back and clears the history. */
    public void reset() {
        undoSteps.clear();
        redoSteps.clear();
        // A fresh copy, because the working copy gets drawn on and original must not change.
        show(original.copy(Bitmap.Config.ARGB_8888, true));
    }

    public boolean checkUndoEnable() {
        return !undoSteps.isEmpty();
    }

    public boolean checkRedoEnable() {
        return !redoSteps.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The origin is the view centre plus the pan, and scaling follows it, so zoom always
        // happens about the picture's centre rather than between the fingers.
        canvas.translate(viewWidth / 2f + dx, viewHeight / 2f + dy);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, -width / 2f, -height / 2f, null);
        canvas.restore();
        if (strokeStart != null) {
            // Drawn in view coordinates after restore(), so the outline keeps its on-screen size
            // at any zoom.
            canvas.drawCircle(lastX, lastY - circleSpace, eraseOffset / 2f, outline);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == ERASE_MODE || mode == UNERASE_MODE) {
                    // Taken before any paint lands; it becomes the undo step on ACTION_UP and,
                    // while non-null, marks a stroke in progress.
                    strokeStart = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    startStroke(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Recorded in every mode, but only MOVING_MODE zooms with it; a second finger
                // during a stroke does not end the stroke.
                startSpacing = spacing(event);
                startScale = scale;
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokeStart != null) {
                    // circleSpace is subtracted in view pixels before mapping, so the brush stays
                    // the same screen distance above the finger at any zoom.
                    float toX = toBitmapX(x), toY = toBitmapY(y - circleSpace);
                    canvas.drawLine(brushX, brushY, toX, toY, brush);
                    brushX = toX;
                    brushY = toY;
                } else if (mode == MOVING_MODE && event.getPointerCount() > 1) {
                    // Example: fingers 100 px apart when the second one landed and 200 px apart
                    // now, with startScale 1, give scale 2.
                    scale = startScale * spacing(event) / startSpacing;
                } else if (mode == MOVING_MODE) {
                    // Pans by the finger's movement since the previous event, since lastX/lastY
                    // are refreshed at the end of every event.
                    dx += x - lastX;
                    dy += y - lastY;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(stays);
                y = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
                if (strokeStart != null) {
                    // One undo step per stroke, however many moves it had.
                    addStep(strokeStart);
                    strokeStart = null;
                } else if (mode == MAGIC_MODE || mode == MAGIC_MODE_RESTORE) {
                    // The colour is picked at the finger itself, without the circleSpace offset.
                    pickColour(x, y);
                }
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void startStroke(float x, float y) {
        // Dividing by scale keeps the brush eraseOffset view pixels wide: at scale 2 a 40 px brush
        // covers 20 picture pixels.
        brush.setStrokeWidth(eraseOffset / scale);
        brush.setMaskFilter(eraseSmooth > 0
                ? new BlurMaskFilter(eraseSmooth / scale, BlurMaskFilter.Blur.NORMAL) : null);
        if (mode == UNERASE_MODE) {
            // The shader samples original at the same picture coordinates, and SRC replaces colour
            // and alpha, so erased pixels get their original values back.
            brush.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            brush.setShader(null);
            // DST_OUT lowers the picture's alpha by the brush's alpha; with no shader the paint's
            // default opaque colour clears pixels fully, and the blur softens only the edge.
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        brushX = toBitmapX(x);
        brushY = toBitmapY(y - circleSpace);
        // A point, so a tap without any move still marks a round dot.
        canvas.drawPoint(brushX, brushY, brush);
    }

    private void pickColour(float x, float y) {
        int px = (int) toBitmapX(x), py = (int) toBitmapY(y);
        // An off-picture tap returns before a step is recorded, so the history is untouched.
        if (px < 0 || py < 0 || px >= width || py >= height) {
            return;
        }
        boolean restore = mode == MAGIC_MODE_RESTORE;
        // Restore picks from original, because the working pixel there may already be transparent.
        magicColor = (restore ? original : bitmap).getPixel(px, py);
        Bitmap before = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // addStep clears magicBefore, so it has to run before the assignment that follows.
        addStep(before);
        magicBefore = before;
        magic(restore);
    }

    private void magic(boolean restore) {
        if (magicBefore == null) {
            return;
        }
        int[] pixels = new int[width * height];
        // Starting from the pre-tap picture each time makes reruns replace rather than compound:
        // lowering the threshold brings back pixels a higher one erased.
        magicBefore.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] source = pixels;
        // For restore both the match and the copied value come from original; for erase, source
        // aliases pixels, which works because only index i is read and written.
        if (restore) {
            source = new int[width * height];
            original.getPixels(source, 0, width, 0, 0, width, height);
        }
        for (int i = 0; i < pixels.length; i++) {
            if (isNear(source[i], magicColor)) {
                pixels[i] = restore ? source[i] : 0;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private boolean isNear(int colour, int other) {
        // All four channels count, alpha included. Example: 0xFFC83232 and 0xFFD23232 differ by 10
        // in red only, so they match at a threshold of 10 or more; a transparent pixel is 255 away
        // in alpha from an opaque pick.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((colour >>> shift & 0xFF) - (other >>> shift & 0xFF)) > magicThreshold) {
                return false;
            }
        }
        return true;
    }

    /** Records the picture as it was before a step, and lets the activity update its buttons. */
    private void addStep(Bitmap before) {
        undoSteps.add(before);
        redoSteps.clear();
        magicBefore = null;
        // The cast ties HoverView to CropImageActivity as its context; any other host throws
        // ClassCastException here.
        CropImageActivity activity = (CropImageActivity) getContext();
        activity.updateUndoButton();
        activity.updateRedoButton();
    }

    /** Makes the given picture the working copy; a magic tap can no longer be rerun after that. */
    private void show(Bitmap picture) {
        bitmap = picture;
        // The canvas is rebound on every swap, otherwise strokes would land on a picture no longer
        // shown.
        canvas = new Canvas(picture);
        magicBefore = null;
        invalidate();
    }

    private float toBitmapX(float x) {
        // Example: view 320 wide, picture 320 wide, dx 40, scale 2: view x 240 gives (240 - 160 -
        // 40) / 2 + 160 = 180.
        return (x - viewWidth / 2f - dx) / scale + width / 2f;
    }

    private float toBitmapY(float y) {
        return (y - viewHeight / 2f - dy) / scale + height / 2f;
    }

    private static float spacing(MotionEvent event) {
        // Only the first two pointers count; a third finger changes nothing.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
