package nortero.manphotosuit.util;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Images handed from one screen to the next.
 */
public class SharedImage
{
    public static Bitmap selectedBitmap;
    public static File selectedFile;
    public static Bitmap capturedBitmap;
    public static Bitmap suitBitmap;
}
