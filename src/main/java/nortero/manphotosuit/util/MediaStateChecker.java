/*
 * Reports whether external storage is mounted read-write, by comparing the environment's state
 * string with MEDIA_MOUNTED.
 */
package nortero.manphotosuit.util;

import android.content.Context;
import android.os.Environment;

public class MediaStateChecker
{
    /**
     * True when external storage is mounted.
     */
    public static boolean isAvailable(Context context)
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
