package nortero.manphotosuit.model;

import android.graphics.Bitmap;

/**
 * A suit image loaded from the assets, with its file name.
 */
public class ImageItem
{
    public Bitmap bitmap;
    public String name;
}
