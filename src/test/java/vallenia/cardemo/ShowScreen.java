/*
 * Renders one frame of CropImageActivity without a device: the qualifiers fix a 360x640 dp xhdpi
 * screen, which is 720x1280 px, and the activity gets the cropfile system property as its extra.
 * Its decor view is then drawn into a bitmap and written out as a PNG.
 */
package vallenia.cardemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start, not a test of the suite: opens CropImageActivity on the picture folder named by
 * -Dcropfile and writes what the screen shows to the PNG named by -Dscreen (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowScreen {
    @Test
    public void show() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("cropfile", System.getProperty("cropfile"));
        View screen = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        // Lets posted work finish so the captured frame is fully laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // Sized to the decor view, which covers the whole window.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Without -Dscreen the file is screen.png in the working directory.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "screen.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
