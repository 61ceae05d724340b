/*
 * Base for the Robolectric screen tests, run with native graphics so bitmaps, JPEG encoding and
 * pixel reads behave as on a device. Before each test it clears the app's static state and records
 * what the photo folder already holds. Afterwards it deletes only newly added files, then the
 * folder if it is empty, then the image loader singleton. Helpers poll the main looper, write
 * two-colour JPEGs and check the back-press sequence.
 */
package nortero.manphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import nortero.manphotosuit.util.BackPressHelper;
import nortero.manphotosuit.util.ImageFiles;
import nortero.manphotosuit.util.SharedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * What the screen tests share: the app's static state reset, waiting for its background work, JPEG
 * files to pick, and removing the photos a test left in the photo folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest
{
    /**
     * The same path ImageFiles.createImageFile writes to, so tests see the photos the app saves.
     */
    static final File PHOTO_DIR = new File("/sdcard/SuitsApp");
    private final Set<String> photosBefore = new HashSet<String>();

    @Before
    public void resetApp()
    {
        // Statics outlive a test within one JVM, so each is reset. A zero startTimer sets the exit
        // deadline to now, and since canExit needs now strictly before it, the window starts shut.
        CameraView.cameraFacing = 0;
        BackPressHelper.startTimer(0);
        ImageFiles.selectedImagePath = null;
        SharedImage.selectedBitmap = SharedImage.capturedBitmap = SharedImage.suitBitmap = null;
        SharedImage.selectedFile = null;
        // list returns null when the folder is missing, and the null check turns that into an
        // empty record.
        String[] names = PHOTO_DIR.list();
        if (names != null)
        {
            photosBefore.addAll(Arrays.asList(names));
        }
    }

    @After
    public void removeWrittenPhotos()
    {
        File[] files = PHOTO_DIR.listFiles();
        for (File file : files == null ? new File[0] : files)
        {
            if (!photosBefore.contains(file.getName()))
            {
                file.delete();
            }
        }
        // delete succeeds only on an empty folder or a plain file, so a folder that still holds
        // earlier photos stays.
        PHOTO_DIR.delete();
        if (ImageLoader.getInstance().isInited())
        {
            // Destroying the singleton makes the next initImageLoader call initialise it again for
            // the next test.
            ImageLoader.getInstance().destroy();
        }
    }

    /** Runs the main looper until the app's background work makes the condition hold. */
    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // 500 rounds with 10 ms sleeps give the 5 s budget. Each round first runs pending
        // main-looper tasks, so results posted to the main thread are delivered before the check.
        for (int i = 0; i < 500; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 5 s");
    }

    /** A JPEG of the given size, its left half red and its right half blue. */
    static File writeJpeg(File file, int width, int height) throws IOException
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        Paint blue = new Paint();
        blue.setColor(0xFF0000FF);
        // Paints blue from x = width / 2 to the right edge over a red background, e.g. 20..40 on a
        // 40-wide image. Tests read which half ends up on top after rotation.
        new Canvas(bitmap).drawRect(width / 2, 0, width, height, blue);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the colours near pure for the later channel checks above 200.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    /** Back closes the suit panel, then asks for a second tap, which leaves. */
    static void assertBackClosesPanelThenExits(Activity activity, View suitPanel)
    {
        suitPanel.setVisibility(View.VISIBLE);
        activity.onBackPressed();
        assertEquals(View.GONE, suitPanel.getVisibility());
        assertFalse(activity.isFinishing());

        // Since resetApp left the exit window shut, this second press only opens it and toasts.
        activity.onBackPressed();
        assertEquals("Tap Again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The third press lands while the window the second press opened is still open, so the
        // activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
