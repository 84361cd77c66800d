/*
 * Drives CropImageActivity under Robolectric with synthetic MotionEvents and tab selections, then
 * reads the result back through HoverView.save(). open() starts the activity from an intent whose
 * cropfile extra names a folder holding profile.png, idles the main looper, and sets top and
 * middle so picture rows can be turned into view rows. drag(), tap() and the pixel helpers all
 * depend on those fields, so open() must run first in each test. The tests rely on tab 0 panning,
 * tab 1 erasing, tab 2 repairing and tab 3 magic erasing.
 */
package vallenia.cardemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abella.airoplane.phoframe.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screen as Android starts it, on a 200x100 picture: red on the left half, a near red
 * (10 more in the red channel) beside it, blue on the right quarter. The 320 px wide screen
 * scales it to 320x160, red up to x 160, near red up to x 240, and centres it in the HoverView.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    /**
     * ARGB ints; NEAR_RED differs from RED only by 10 in the red byte, which lets the magic tests
     * tell threshold 0 from threshold 20.
     */
    private static final int RED = 0xFFC83232, NEAR_RED = 0xFFD23232, BLUE = 0xFF3232C8, GREEN = 0xFF32C832;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CropImageActivity activity;
    private HoverView hover;
    /** Where the picture's top row lies in the HoverView, and the view row of its centre. */
    private float top, middle;

    @Test
    public void opensThePictureInTheCropfileFolderScaledToTheScreen() throws Exception {
        open(pictureFolder(picture()));
        ViewGroup mainLayout = activity.findViewById(R.id.mainLayout);
        assertSame(hover, mainLayout.getChildAt(0));
        assertEquals(320, hover.getLayoutParams().width);
        assertEquals(activity.image_height, hover.getLayoutParams().height);
        assertEquals(320, hover.save().getWidth());
        assertEquals(160, hover.save().getHeight());
        // Picture x 10 comes from source x about 6, well inside the red half.
        assertEquals(RED, pixel(10, 10));
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.simpleTabLayout)).getSelectedTabPosition());
        assertEquals(HoverView.ERASE_MODE, hover.getMode());

        // A tall picture is capped by mainLayout's height, its width following the aspect ratio.
        open(pictureFolder(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(activity.image_height, hover.save().getHeight());
        // Example: an image_height of h gives a width of h / 2 rounded up, following the 100:200
        // source.
        assertEquals((int) Math.ceil(activity.image_height / 2f), hover.save().getWidth());
    }

    @Test
    public void withoutTheExtraReadsImageDirOrKeepsTheSharedPicture() throws Exception {
        File imageDir = RuntimeEnvironment.getApplication().getDir("imageDir", Context.MODE_PRIVATE);
        Const.erase_bmp_view = solid(GREEN);
        // imageDir has no profile.png yet, so the shared green picture is kept.
        open(null);
        assertEquals(GREEN, pixel(10, 10));

        save(picture(), new File(imageDir, "profile.png"));
        open(null);
        assertEquals(RED, pixel(10, 10));
        // Blue at x 300 shows the 200 px wide file was scaled to 320.
        assertEquals(BLUE, pixel(300, 10));
    }

    @Test
    public void eraseDragClearsUnderTheBrushAboveTheFinger() throws Exception {
        open(pictureFolder(picture()));
        drag(20, 140, 80);
        assertEquals(0, alpha(20, 80));
        assertEquals(0, alpha(80, 80));
        assertEquals(0, alpha(140, 80));
        assertEquals(255, alpha(80, 118)); // the finger's own row lies 20 px below the brush
        // x 200 lies 60 px past the drag's end and stays opaque.
        assertEquals(255, alpha(200, 80));
        assertEquals(RED, pixel(80, 10));
    }

    @Test
    public void repairDragBringsTheOriginalBack() throws Exception {
        open(pictureFolder(picture()));
        drag(20, 140, 80);
        // Tab 2 paints from the original along the same path.
        selectTab(2);
        drag(20, 140, 80);
        assertEquals(RED, pixel(20, 80));
        assertEquals(RED, pixel(80, 80));
        assertEquals(RED, pixel(140, 80));
    }

    @Test
    public void zoomAndMoveShiftsAndScalesWhereTheBrushLands() throws Exception {
        open(pictureFolder(picture()));
        // In tab 0 the move from 100 to 140 sets dx to 40 and paints nothing.
        selectTab(0);
        drag(100, 140, 80);
        assertEquals(RED, pixel(100, 80));
        assertEquals(RED, pixel(140, 80));

        selectTab(1);
        // A single dot at view x 100 now lands on picture x 60.
        drag(100, 100, 80);
        assertEquals(0, alpha(60, 80));
        assertEquals(255, alpha(100, 80));

        // Two fingers 100 px apart spread to 200 px: twice the size, so view x 240, 40 px right of
        // the moved picture's centre, is picture x 180, and the brush is half as wide on it.
        selectTab(0);
        hover.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 110, middle));
        // The action encodes pointer index 1 as the finger landing, so startSpacing becomes 100.
        hover.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, middle, 210, middle));
        hover.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, middle, 260, middle));
        // After the move to 60 and 260 the scale is 2; POINTER_UP leaves lastX at the remaining
        // finger, 60.
        hover.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, middle, 260, middle));
        hover.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 60, middle));
        selectTab(1);
        // The brush lands 20 px above the finger, on view row middle, which is picture row 80
        // since dy is 0.
        tap(240, middle + 20);
        assertEquals(0, alpha(180, 80));
        // Picture x 210 is 30 picture pixels, or 60 view pixels at this zoom, from the dot.
        assertEquals(255, alpha(210, 80));
    }

    @Test
    public void magicTapErasesTheColourWithinTheSliderThreshold() throws Exception {
        open(pictureFolder(picture()));
        selectTab(3);
        SeekBar threshold = activity.findViewById(R.id.sb_AutoErasePortion);
        // Going to 50 and back forces a change at 0, as SeekBar reports only real changes; with no
        // colour picked the rerun does nothing.
        threshold.setProgress(50);
        threshold.setProgress(0);
        assertEquals(RED, pixel(80, 80)); // no colour picked yet: nothing happens

        // Picks red at picture (80,80), with no circleSpace offset; at threshold 0 only exact red
        // goes.
        tap(80, top + 80);
        assertEquals(0, alpha(10, 10));
        assertEquals(NEAR_RED, pixel(200, 80));
        assertEquals(BLUE, pixel(300, 80));

        // Raising to 20 reruns from the pre-tap picture and now covers near red's difference of
        // 10; blue stays far off.
        threshold.setProgress(20);
        assertEquals(0, alpha(200, 80));
        assertEquals(BLUE, pixel(300, 80));

        // Lowering again brings near red back, showing each rerun starts from the saved picture,
        // not the current one.
        threshold.setProgress(0);
        assertEquals(NEAR_RED, pixel(200, 80));
        assertEquals(0, alpha(10, 10));
    }

    @Test
    public void magicRerunKeepsLaterStrokesAndATapOffThePictureDoesNothing() throws Exception {
        open(pictureFolder(picture()));
        selectTab(3);
        // Ten px above the picture's top row: off the picture, so no step is recorded.
        tap(80, top - 10);
        assertFalse(activity.findViewById(R.id.imgundo).isEnabled());

        tap(80, top + 80);
        ((SeekBar) activity.findViewById(R.id.sb_AutoErasePortion)).setProgress(20);
        selectTab(1);
        // x 280 to 300 is in the blue part; this stroke's step ends any rerun of the magic tap.
        drag(280, 300, 80);
        selectTab(3); // resets the threshold to 0, which would rerun the magic erase
        assertEquals(0, alpha(290, 80));
        // Near red stays erased at the threshold 20 result.
        assertEquals(0, alpha(200, 80));
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndFollowTheButtons() throws Exception {
        open(pictureFolder(picture()));
        ImageView undo = activity.findViewById(R.id.imgundo), redo = activity.findViewById(R.id.imgredo);
        assertFalse(undo.isEnabled());
        drag(20, 140, 80);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // The whole drag is one step, so a single undo restores the red and moves that step to
        // redo.
        undo.performClick();
        assertEquals(RED, pixel(80, 80));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        assertEquals(0, alpha(80, 80));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void resetBringsTheOriginalBackAndClearsTheHistory() throws Exception {
        open(pictureFolder(picture()));
        drag(20, 140, 80);
        selectTab(3);
        // A magic tap at threshold 0 erases the blue, adding a second step; undoing it leaves redo
        // non-empty before the reset.
        tap(300, top + 80);
        activity.findViewById(R.id.imgundo).performClick();
        activity.findViewById(R.id.imgreset).performClick();
        assertEquals(RED, pixel(80, 80));
        assertEquals(BLUE, pixel(300, 80));
        assertFalse(activity.findViewById(R.id.imgundo).isEnabled());
        assertFalse(activity.findViewById(R.id.imgredo).isEnabled());
        // Redo after reset has nothing left to restore, so blue stays.
        activity.findViewById(R.id.imgredo).performClick();
        assertEquals(BLUE, pixel(300, 80));
    }

    @Test
    public void doneHandsTheEditedPictureToImageEditActivity() throws Exception {
        open(pictureFolder(picture()));
        drag(20, 140, 80);
        // Set beforehand so the test can show Done clears both flags.
        Const.viewstop = Const.stop = true;
        activity.findViewById(R.id.imgDone).performClick();
        assertEquals(0, Const.erase_bmp_view.getPixel(80, 80));
        assertEquals(RED, Const.erase_bmp_view.getPixel(80, 10));
        assertFalse(Const.viewstop || Const.stop);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        // Starts the next screen from the recorded intent to check it shows the very same bitmap
        // object.
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, next).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(Const.erase_bmp_view, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void backCancelsAndLeavesTheSharedPicture() throws Exception {
        Bitmap shared = solid(GREEN);
        Const.erase_bmp_view = shared;
        open(pictureFolder(picture()));
        drag(20, 140, 80);
        // Back must not publish the edit: the same shared bitmap object is still there after a
        // stroke.
        activity.findViewById(R.id.imgBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertSame(shared, Const.erase_bmp_view);
    }

    private void open(File cropfile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        if (cropfile != null) {
            intent.putExtra("cropfile", cropfile.getPath());
        }
        activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Runs anything the activity posted to the main looper before any sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        hover = activity.mHoverView;
        // onDraw centres the picture at half the view height, so subtracting half the scaled
        // height, Const.HEIGHT (160 here), gives the view row of picture row 0; this holds only
        // before any pan or zoom.
        middle = hover.getLayoutParams().height / 2f;
        top = middle - Const.HEIGHT / 2f;
    }

    /** A drag from x0 to x1 along the view row that puts the brush, 20 px above, on picture row y. */
    private void drag(float x0, float x1, float y) {
        // Assumes the 20 px brush offset and no pan or zoom.
        float viewY = top + y + 20;
        hover.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, viewY));
        for (int step = 1; step <= 4; step++) {
            // Four equal moves; from 20 to 140 that is steps of 30.
            hover.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 4, viewY));
        }
        hover.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, viewY));
    }

    private void tap(float x, float y) {
        // Down then up at one spot: a dot in erase mode, a colour pick in magic mode.
        hover.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        hover.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
    }

    /**
     * Takes x,y pairs for pointers with ids 0, 1 and so on; times are 0 and both precisions 1.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.simpleTabLayout)).getTabAt(position).select();
    }

    private int pixel(int x, int y) {
        // save() copies the picture on every call, so each read sees the current state.
        return hover.save().getPixel(x, y);
    }

    private int alpha(int x, int y) {
        // The unsigned shift leaves the alpha byte as 0 to 255.
        return pixel(x, y) >>> 24;
    }

    private static Bitmap picture() {
        Bitmap picture = solid(RED);
        int[] block = new int[50 * 100];
        Arrays.fill(block, NEAR_RED);
        // Stride 50 writes the 50x100 block starting at x 100, just left of the blue block at x
        // 150.
        picture.setPixels(block, 0, 50, 100, 0, 50, 100);
        Arrays.fill(block, BLUE);
        picture.setPixels(block, 0, 50, 150, 0, 50, 100);
        return picture;
    }

    private static Bitmap solid(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private File pictureFolder(Bitmap picture) throws Exception {
        File dir = folder.newFolder();
        // The activity is expected to read profile.png from the folder named by the cropfile
        // extra.
        save(picture, new File(dir, "profile.png"));
        return dir;
    }

    private static void save(Bitmap picture, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Lossless PNG keeps the exact colours the assertions compare.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
