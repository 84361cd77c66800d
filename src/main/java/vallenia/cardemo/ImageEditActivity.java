/*
 * Builds its whole layout in code: one ImageView given the shared bitmap once in onCreate, so
 * reassigning Const.erase_bmp_view later doesn't change what is shown.
 */
package vallenia.cardemo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/** The next screen: shows the picture CropImageActivity handed on in Const.erase_bmp_view. */
public class ImageEditActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        ImageView image = new ImageView(this);
        image.setImageBitmap(Const.erase_bmp_view);
        setContentView(image);
    }
}
