package nortero.manphotosuit.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * The photo folder, the photo picked in the gallery and the one image loader of the app.
 */
public class ImageFiles
{
    public static String selectedImagePath;

    public static ImageLoader initImageLoader(Context context)
    {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
        {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return imageLoader;
    }

    /**
     * A new, uniquely named JPEG file in /sdcard/SuitsApp, made first when missing.
     */
    public static File createImageFile() throws IOException
    {
        File dir = new File("/sdcard/SuitsApp");
        if (!dir.exists() && !dir.mkdirs())
        {
            throw new IOException("Cannot create " + dir);
        }
        return File.createTempFile("Suit_", ".jpg", dir);
    }
}
