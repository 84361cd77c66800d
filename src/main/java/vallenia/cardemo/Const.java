/*
 * Mutable static fields that the screens read and assign directly; nothing guards them, so each
 * holds whatever was last stored.
 */
package vallenia.cardemo;

import android.graphics.Bitmap;

/**
 * Values shared between the screens: the picture handed from screen to screen, the flags that
 * Done clears, and the picture height CropImageActivity computes.
 */
public class Const {
    public static Bitmap erase_bmp_view;
    public static boolean viewstop, stop;
    public static int HEIGHT;
}
