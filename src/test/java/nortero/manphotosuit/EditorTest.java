/*
 * Drives the gallery and editor screens under Robolectric against an in-memory media table,
 * checking list order, photo picking, suit paging, dragging, saving and URI-to-path lookup. Before
 * each test, pickPhoto writes a 40x30 JPEG into the cache directory, makes it
 * ImageFiles.selectedImagePath and registers MediaProvider under the MediaStore authority, so
 * content-resolver calls in the tests reach that table. Tests add rows with addToMediaStore and
 * read screen state straight from the activities' fields. openEditor waits until three suits are
 * listed and the background photo is drawn. ScanAnswer is switched on only for the save test.
 */
package nortero.manphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import nortero.manphotosuit.util.ImageFiles;
import nortero.manphotosuit.util.SharedImage;
import nortero.manphotosuit.util.UriUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class EditorTest extends AppTest
{
    /** The device's media store (the host's part): image rows with their DATA path. */
    public static class MediaProvider extends ContentProvider
    {
        /**
         * Comes from SQLiteDatabase.create(null), which opens an in-memory database, so rows last
         * only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate()
        {
            db = SQLiteDatabase.create(null);
            // The column names match MediaStore's _id, _data and date_modified, so the DATA and
            // DATE_MODIFIED constants and a sort on date_modified work against this table.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            // A single-item URI such as .../images/media/7 ends in digits and is turned into the
            // query _id = 7, replacing any selection the caller passed; collection URIs keep the
            // caller's selection and arguments.
            if (uri.getLastPathSegment().matches("\\d+"))
            {
                selection = "_id = ?";
                args = new String[] { uri.getLastPathSegment() };
            }
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // Returns the collection URI with the new row id appended; SQLiteDatabase.insert gives
            // -1 on failure, which would yield a URI ending in -1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri)
        {
            // Every URI reports the same type, whatever row it names.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            // Rows are never removed; the count of deleted rows is always zero.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            // Rows are never changed; the count of updated rows is always zero.
            return 0;
        }
    }

    /** The media scanner's answer, which Robolectric never gives. */
    @Implements(MediaScannerConnection.class)
    public static class ScanAnswer
    {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener)
        {
            // Answers at once, on the calling thread, with the first path and a file URI for it;
            // any further paths in the array get no answer.
            listener.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    private File photo;

    @Before
    public void pickPhoto() throws Exception
    {
        // The 40-pixel width is what the editor tests later read back as the width of the shown
        // drawable.
        photo = writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 40, 30);
        ImageFiles.selectedImagePath = photo.getPath();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds a row whose date_modified sets the gallery order and returns its item URI, which the
     * provider's query turns into an _id lookup.
     */
    private static Uri addToMediaStore(File file, long dateModified)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private Editor_Activity openEditor() throws Exception
    {
        final Editor_Activity editor = Robolectric.buildActivity(Editor_Activity.class).setup().get();
        // Three suits in the adapter and a drawable on backImage show the editor has finished
        // loading; tests must not touch either before this.
        waitFor(() -> editor.suitAdapter.getCount() == 3 && editor.backImage.getDrawable() != null);
        return editor;
    }

    private static int shownWidth(ImageView view)
    {
        // Gives 0 while nothing is drawn, so polling on the width never dereferences a missing
        // drawable.
        return view.getDrawable() == null ? 0 : view.getDrawable().getIntrinsicWidth();
    }

    private static void touch(ImageView view, int action, float x, float y)
    {
        // The down time and event time are equal, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void galleryListsNewestFirstAndATapOpensTheEditor() throws Exception
    {
        // Only media rows are made for these paths; the files themselves are never written.
        File older = new File("/sdcard/older.jpg"), newer = new File("/sdcard/newer.jpg");
        addToMediaStore(older, 100);
        addToMediaStore(newer, 200);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        final GalleryView gallery = Robolectric.buildActivity(GalleryView.class).setup().get();
        // Three entries: an empty string at position 0, then newer (date 200) before older (date
        // 100), so the list is sorted newest first.
        assertEquals(3, gallery.adapter.getCount());
        assertEquals("", gallery.adapter.getItem(0));
        assertEquals(newer.getPath(), gallery.adapter.getItem(1));
        assertEquals(older.getPath(), gallery.adapter.getItem(2));

        // Position 0 holds the empty entry; after the looper runs its posted work the gallery must
        // still be open.
        gallery.gridView.performItemClick(null, 0, 0);
        shadowOf(gallery.getMainLooper()).idle();
        assertFalse(gallery.isFinishing());

        // Tapping a photo stores its path, sets RESULT_OK and starts the editor before finishing.
        gallery.gridView.performItemClick(null, 1, 1);
        waitFor(() -> gallery.isFinishing());
        assertEquals(newer.getPath(), ImageFiles.selectedImagePath);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Editor_Activity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        // With the getPhoto extra the gallery only returns the choice: the path is stored and the
        // result set, but no activity is started.
        final GalleryView getPhoto = Robolectric.buildActivity(GalleryView.class, new Intent().putExtra("getPhoto", true)).setup().get();
        getPhoto.gridView.performItemClick(null, 2, 2);
        waitFor(() -> getPhoto.isFinishing());
        assertEquals(older.getPath(), ImageFiles.selectedImagePath);
        assertEquals(Activity.RESULT_OK, shadowOf(getPhoto).getResultCode());
        assertNull(shadowOf(getPhoto).getNextStartedActivity());
    }

    @Test
    public void editorTurnsSuitsOverThePhotoAndMovesIt() throws Exception
    {
        Editor_Activity editor = openEditor();
        // 40 is the width of picked.jpg, so the editor opened on the photo chosen in pickPhoto.
        assertEquals(40, shownWidth(editor.backImage));

        editor.rightLayout.performClick();
        assertEquals(1, editor.viewPager.getCurrentItem());
        editor.leftLayout.performClick();
        assertEquals(0, editor.viewPager.getCurrentItem());
        // A tap on the background list jumps the pager straight to that position, here from 0 to
        // 2.
        editor.bgList.performItemClick(null, 2, 2);
        assertEquals(2, editor.viewPager.getCurrentItem());

        editor.suitView.setVisibility(android.view.View.GONE);
        editor.suitLayout.performClick();
        assertEquals(android.view.View.VISIBLE, editor.suitView.getVisibility());
        editor.suitLayout.performClick();
        assertEquals(android.view.View.GONE, editor.suitView.getVisibility());

        // Dragging from (10,10) to (40,30) must shift the image matrix translation by 30 in x and
        // 20 in y, with no scaling involved.
        float[] before = new float[9], after = new float[9];
        new Matrix(editor.backImage.getImageMatrix()).getValues(before);
        touch(editor.backImage, MotionEvent.ACTION_DOWN, 10, 10);
        touch(editor.backImage, MotionEvent.ACTION_MOVE, 40, 30);
        touch(editor.backImage, MotionEvent.ACTION_UP, 40, 30);
        editor.backImage.getImageMatrix().getValues(after);
        assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
        assertEquals(20, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void aPickedPhotoReplacesTheCurrentOne() throws Exception
    {
        final Editor_Activity editor = openEditor();
        editor.galleryLayout.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The ad object must exist once the gallery control has been used.
        assertNotNull(editor.interstitialAd);

        Intent picked = pick.intent;
        // A cancelled pick leaves the current photo in place, still 40 wide.
        shadowOf(editor).receiveResult(picked, Activity.RESULT_CANCELED, null);
        assertEquals(40, shownWidth(editor.backImage));

        File wide = writeJpeg(new File(editor.getCacheDir(), "wide.jpg"), 20, 10);
        // A content URI is resolved through the media row to wide.jpg's path, so the shown width
        // becomes 20.
        shadowOf(editor).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(addToMediaStore(wide, 1)));
        waitFor(() -> shownWidth(editor.backImage) == 20);

        // A plain file URI is used directly, bringing the original 40-wide photo back.
        shadowOf(editor).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> shownWidth(editor.backImage) == 40);
    }

    @Test
    @Config(shadows = ScanAnswer.class)
    public void saveWritesTheCanvasAndOpensShareOnceScanned() throws Exception
    {
        final Editor_Activity editor = openEditor();
        // Saving writes a non-empty file into PHOTO_DIR, shows a toast, starts ShareActivity and
        // finishes the editor; ScanAnswer's immediate scan answer is what lets the share step
        // happen.
        editor.saveImage.performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PHOTO_DIR, SharedImage.selectedFile.getParentFile());
        assertTrue(SharedImage.selectedFile.length() > 0);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backClosesThePanelThenExitsOnASecondTap() throws Exception
    {
        Editor_Activity editor = openEditor();
        assertBackClosesPanelThenExits(editor, editor.suitView);
    }

    @Test
    public void uriPathsComeFromTheMediaStoreOrTheFileUri()
    {
        Context context = RuntimeEnvironment.getApplication();
        // A known row gives its _data path, an id with no row (99) gives null, and a file URI
        // gives its own path.
        assertEquals(photo.getPath(), UriUtils.getPath(context, addToMediaStore(photo, 1)));
        assertNull(UriUtils.getPath(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99)));
        assertEquals(photo.getPath(), UriUtils.getPath(context, Uri.fromFile(photo)));
    }
}
