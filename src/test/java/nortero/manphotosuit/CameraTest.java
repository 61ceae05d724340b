/*
 * Robolectric tests for the camera flow: the camera screen with its suit pager, strip and lens
 * switch, capture and the hand-off to the save screen, saving to the photo folder, the back-press
 * exit and name ordering. The suits come from the app's assets, which the tests expect to be three
 * files. A custom Camera shadow imitates a device for one test: a camera held elsewhere fails to
 * open, and a second picture asked before the first arrives throws.
 */
package nortero.manphotosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import nortero.manphotosuit.util.BackPressHelper;
import nortero.manphotosuit.util.SharedImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

public class CameraTest extends AppTest
{
    /**
     * Suits load in the background, so the screen counts as ready only once the pager holds three
     * suits and the strip has an adapter.
     */
    private CameraView openCamera() throws Exception
    {
        final CameraView camera = Robolectric.buildActivity(CameraView.class).setup().get();
        waitFor(() -> camera.filterAdapter.getCount() == 3 && camera.backgroundList.getAdapter() != null);
        return camera;
    }

    private static int drawableResId(View view)
    {
        // Reads which drawable resource the view's background was created from, to tell which lens
        // icon is showing.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void suitsLieOverThePreviewAndTheStripTurnsThePager() throws Exception
    {
        CameraView camera = openCamera();
        // The camera preview is the first child of its container.
        assertTrue(camera.previewContainer.getChildAt(0) instanceof CameraPreview);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++)
        {
            names[i] = camera.suitItems.get(i).name;
        }
        // Natural ordering puts suit10 after suit2, which plain string order would not.
        assertArrayEquals(new String[] { "suit1.png", "suit2.png", "suit10.png" }, names);
        assertEquals(3, camera.backgroundList.getAdapter().getCount());

        // A strip tap at position 2 turns the pager to the same page.
        camera.backgroundList.performItemClick(null, 2, 2);
        assertEquals(2, camera.viewPager.getCurrentItem());

        // The home button toggles the suit panel: hidden on the first tap, shown again on the
        // second.
        camera.homeButton.performClick();
        assertEquals(View.GONE, camera.suitView.getVisibility());
        camera.homeButton.performClick();
        assertEquals(View.VISIBLE, camera.suitView.getVisibility());
    }

    @Test
    public void switchTurnsToTheFrontLensOnlyWhereThereIsOne() throws Exception
    {
        CameraView camera = openCamera();
        // Robolectric reports no front camera feature by default, so the first switch only toasts
        // and the facing stays 0, the back lens.
        camera.switchCameraButton.performClick();
        assertEquals("This device has no front camera!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CameraView.cameraFacing);

        // Once the feature is declared the switch goes through. The facing becomes 1, the front
        // icon shows, and the container still holds one view, so a new preview did not stack on
        // the old one.
        shadowOf(camera.getPackageManager()).setSystemFeature("android.hardware.camera.front", true);
        camera.switchCameraButton.performClick();
        assertEquals(1, CameraView.cameraFacing);
        assertEquals(R.mipmap.ic_camera_front_white_36dp, drawableResId(camera.cameraSwitchIcon));
        assertEquals(1, camera.previewContainer.getChildCount());

        // A further tap goes back to the rear lens and its icon.
        camera.switchCameraButton.performClick();
        assertEquals(0, CameraView.cameraFacing);
        assertEquals(R.mipmap.ic_camera_rear_white_36dp, drawableResId(camera.cameraSwitchIcon));
    }

    @Test
    public void captureTurnsThePhotoAndHandsItWithTheSuitToCameraSave() throws Exception
    {
        CameraView camera = openCamera();
        // Page 1 rather than 0, so the test can tell the displayed suit is the one handed on.
        camera.viewPager.setCurrentItem(1);
        // A real 40×30 JPEG, written through writeJpeg into the cache dir, serves as the camera's
        // picture bytes.
        byte[] jpeg = Files.readAllBytes(writeJpeg(new File(camera.getCacheDir(), "shot.jpg"), 40, 30).toPath());

        // Calling the callback directly skips the camera; its Camera argument is null here.
        camera.pictureCallback.onPictureTaken(jpeg, null);
        Bitmap photo = SharedImage.capturedBitmap;
        // Width and height swap, 40×30 becoming 30×40, which shows a quarter turn.
        assertEquals(30, photo.getWidth());
        assertEquals(40, photo.getHeight());
        // the back lens turns the photo clockwise: its red left half comes to the top
        assertTrue(Color.red(photo.getPixel(15, 5)) > 200);
        // assertSame: the suit handed on is the very bitmap the pager shows on page 1.
        assertSame(camera.filterAdapter.getSuitBitmap(1), SharedImage.suitBitmap);

        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraSave.class.getName(), next.getComponent().getClassName());
        // The save screen is built from the intent the camera started, and shows both slots as
        // they are.
        CameraSave save = Robolectric.buildActivity(CameraSave.class, next).setup().get();
        assertSame(photo, ((BitmapDrawable) save.resultImage.getDrawable()).getBitmap());
        assertSame(SharedImage.suitBitmap, ((BitmapDrawable) save.suitImage.getDrawable()).getBitmap());

        // the front lens turns the other way and mirrors: the blue right half comes to the top
        CameraView.cameraFacing = 1;
        // Calls the decode step directly after switching the static facing, instead of taking a
        // second picture.
        Bitmap front = camera.decodeCapturedBitmap(jpeg, 0, 0);
        assertTrue(Color.blue(front.getPixel(15, 5)) > 200);
    }

    /** A device's camera: a picture comes later, none more is taken meanwhile, and a held camera won't open. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera
    {
        /**
         * Static so a test can set them before the activity opens a camera; picturesAsked counts
         * takePicture calls that went through.
         */
        static boolean held;
        static int picturesAsked;
        /**
         * Never cleared, since this shadow never delivers a picture: one Camera accepts at most
         * one request.
         */
        private boolean takingPicture;

        @Implementation
        protected static Camera open(int cameraId)
        {
            if (held)
            {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // When the camera isn't held, Robolectric's usual shadow camera opens.
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
        {
            if (takingPicture)
            {
                // A second request on the same camera before a picture arrived throws, so the
                // screen asking twice shows either as an exception or in the count.
                throw new RuntimeException("takePicture failed");
            }
            takingPicture = true;
            picturesAsked++;
        }
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void captureAsksOnePictureAtATimeAndNoneWithoutACamera()
    {
        // The counter is static, so it is reset for this test.
        DeviceCamera.picturesAsked = 0;
        ActivityController<CameraView> controller = Robolectric.buildActivity(CameraView.class).setup();
        CameraView camera = controller.get();
        // Two quick taps must ask only once, because the first picture never arrives.
        camera.captureButton.performClick();
        camera.captureButton.performClick();
        assertEquals(1, DeviceCamera.picturesAsked);

        // the lens reopened on resume takes a picture again
        controller.pause().resume();
        camera.captureButton.performClick();
        assertEquals(2, DeviceCamera.picturesAsked);

        // With held set, reopening on resume fails, and a capture tap must toast instead of asking
        // for a picture.
        DeviceCamera.held = true;
        try
        {
            controller.pause().resume();
            camera.captureButton.performClick();
            assertEquals("Camera is not available", ShadowToast.getTextOfLatestToast());
        }
        finally
        {
            // Reset in finally so a failed assertion doesn't leave the static flag set for later
            // tests.
            DeviceCamera.held = false;
        }
    }

    @Test
    public void saveWritesTheCanvasAsJpegAndOpensShare() throws Exception
    {
        // The save screen only needs a captured photo here; the suit slot stays null from
        // resetApp.
        SharedImage.capturedBitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        final CameraSave save = Robolectric.buildActivity(CameraSave.class).setup().get();
        save.saveButton.performClick();
        // Saving runs in the background. The test waits until the share screen starts, using peek
        // so the intent stays for the next assertion.
        waitFor(() -> shadowOf(save).peekNextStartedActivity() != null);

        assertEquals(ShareActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        File[] saved = PHOTO_DIR.listFiles();
        // listFiles counts everything in the folder, so this expects the folder to hold no photo
        // before the test.
        assertEquals(1, saved.length);
        // The saved JPEG is as wide as the canvas frame view, so what gets saved is that view as
        // laid out.
        assertEquals(save.canvasFrame.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // The saved path was also passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
    }

    @Test
    public void saveSaysErrorWhereNoFileCanBeMade() throws Exception
    {
        // With a plain file at the folder's path, dir.exists() is true, so createImageFile skips
        // mkdirs and goes on to createTempFile. That call fails with an IOException inside a plain
        // file.
        PHOTO_DIR.delete();
        // The parent must exist for createNewFile to succeed.
        PHOTO_DIR.getParentFile().mkdirs();
        assertTrue(PHOTO_DIR.createNewFile());
        try
        {
            final CameraSave save = Robolectric.buildActivity(CameraSave.class).setup().get();
            save.saveButton.performClick();
            // The same wait as on a successful save; once it returns, the latest toast must be the
            // error.
            waitFor(() -> shadowOf(save).peekNextStartedActivity() != null);
            assertEquals("Error while saving", ShadowToast.getTextOfLatestToast());
        }
        finally
        {
            // Deleted in finally so the plain file is gone even if an assertion failed.
            PHOTO_DIR.delete();
        }
    }

    @Test
    public void backClosesThePanelThenExitsOnASecondTap() throws Exception
    {
        CameraView camera = openCamera();
        assertBackClosesPanelThenExits(camera, camera.suitView);
    }

    @Test
    public void namesOrderByTheirNumbersAndTheBackWindowCloses()
    {
        // Letters sort by character code, and the suit names then sort by the value of their digit
        // runs.
        String[] names = { "suit10.png", "b.png", "suit2.png", "a.png", "suit1.png" };
        Arrays.sort(names, new NameComparator());
        assertArrayEquals(new String[] { "a.png", "b.png", "suit1.png", "suit2.png", "suit10.png" }, names);

        // Opens a 3 s exit window on Robolectric's paused clock.
        BackPressHelper.startTimer(3000L);
        assertTrue(BackPressHelper.canExit());
        // Idling 3001 ms moves the clock past the deadline, and canExit needs now strictly before
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        assertFalse(BackPressHelper.canExit());
    }
}
