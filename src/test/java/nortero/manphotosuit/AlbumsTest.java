/*
 * Robolectric tests for the saved-photos screen and the share screen. They write real JPEGs into
 * the photo folder, build each activity through its full lifecycle and drive it with grid taps and
 * dialog buttons. They then check files on disk, adapter counts, the static SharedImage slots and
 * the intents started. Per-test reset and cleanup come from AppTest.
 */
package nortero.manphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import nortero.manphotosuit.util.SharedImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class AlbumsTest extends AppTest
{
    /**
     * Taps a grid cell, passing the position as both position and id. It returns the most recently
     * shown dialog, which is the one this tap opened.
     */
    private static Dialog tapCell(AlbumsActivity albums, int position)
    {
        albums.gridView.performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void albumsListSavedPhotosAndTheirDialogDeletesAndShares() throws Exception
    {
        File first = writeJpeg(new File(PHOTO_DIR, "first.jpg"), 40, 30);
        File second = writeJpeg(new File(PHOTO_DIR, "second.jpg"), 40, 30);
        final AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
        assertEquals(2, albums.adapter.getCount());

        // Grid order follows the activity's own path list, so the cell is looked up there instead
        // of assuming first.jpg sits at position 0.
        int firstCell = albums.photoPaths.indexOf(first.getPath());
        final ImageView shown = tapCell(albums, firstCell).findViewById(R.id.dialog_image);
        // The dialog image loads in the background, so the test waits for a drawable; 40 is the
        // width the JPEG was written with.
        waitFor(() -> shown.getDrawable() != null);
        assertEquals(40, shown.getDrawable().getIntrinsicWidth());

        // Deleting from the dialog removes the file from disk and its cell from the grid, and
        // leaves the other photo alone.
        ShadowDialog.getLatestDialog().findViewById(R.id.lydelete).performClick();
        assertFalse(first.exists());
        assertEquals(1, albums.adapter.getCount());
        assertTrue(second.exists());

        // After the delete only second.jpg is left, at position 0. Sharing it fills both
        // SharedImage slots and starts ShareActivity.
        tapCell(albums, 0).findViewById(R.id.lyshare).performClick();
        assertEquals(second, SharedImage.selectedFile);
        assertNotNull(SharedImage.selectedBitmap);
        assertEquals(ShareActivity.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumsWithoutTheFolderSayThereIsNoPhotoAndBearWhatIsNoPhoto() throws Exception
    {
        // AppTest removes the photo folder after each test, so a fresh screen finds no folder,
        // toasts and lists nothing.
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
        assertEquals("Not photo yet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, albums.adapter.getCount());

        // a file that is no image still opens its dialog, which deletes it
        File note = new File(PHOTO_DIR, "note.txt");
        PHOTO_DIR.mkdirs();
        Files.write(note.toPath(), "no photo".getBytes());
        albums = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
        tapCell(albums, 0).findViewById(R.id.lydelete).performClick();
        assertFalse(note.exists());

        // a file under the folder's name can't be listed
        assertTrue(PHOTO_DIR.delete() && PHOTO_DIR.createNewFile());
        assertEquals(0, Robolectric.buildActivity(AlbumsActivity.class).setup().get().adapter.getCount());
    }

    @Test
    public void shareShowsThePhotoAndSendsItsFile()
    {
        // The slots are set directly, so no file has to exist: the chooser only carries the file's
        // Uri.
        SharedImage.selectedBitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        SharedImage.selectedFile = new File(PHOTO_DIR, "shared.jpg");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ImageView shown = share.findViewById(R.id.imgShare);
        // assertSame shows the screen displays that very bitmap object.
        assertSame(SharedImage.selectedBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        share.findViewById(R.id.lyShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(SharedImage.selectedFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
