/*
 * Shows the files of one storage folder as a photo grid and opens a dialog for a tapped photo,
 * from which it can be deleted or passed on to the share screen. onCreate builds the grid and
 * image loader first, then loadPhotos fills photoPaths, which the adapter shows and the click and
 * delete handlers index by grid position. A tap stores the path, a bitmap stretched to the grid's
 * size and the file in the static fields of ImageFiles and SharedImage before the dialog opens.
 * Deleting removes the file, rescans its path and drops the entry from the list the grid shows.
 */
package nortero.manphotosuit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import nortero.manphotosuit.adapter.AlbumGridAdapter;
import nortero.manphotosuit.util.ImageFiles;
import nortero.manphotosuit.util.SharedImage;

import java.io.File;
import java.util.ArrayList;

public class AlbumsActivity extends BaseActivity
{
    GridView gridView;
    AlbumGridAdapter adapter;

    ImageLoader imageLoader;
    /**
     * Paths in grid order; the adapter is handed this same list, so a grid position and an index
     * here must keep pointing at the same photo.
     */
    ArrayList<String> photoPaths = new ArrayList<String>();

    /**
     * Does nothing for a path that no longer exists, and then shows no toast. The scan runs
     * whatever delete returns, so the toast follows the scan either way.
     */
    private void deletePhoto(final String path)
    {
        File file = new File(path);
        if (file.exists())
        {
            file.delete();
            // Scanning the removed path lets the media store drop its entry; no MIME types are
            // passed, so the type is left to the scanner.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]
            { path }, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    // the scan callback arrives off the main thread
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(getApplicationContext(), "Delete Successfully", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The shared path is set before the empty check, so an empty path still replaces the
            // previous selection but opens no dialog.
            ImageFiles.selectedImagePath = photoPaths.get(position);
            if (ImageFiles.selectedImagePath.length() != 0)
            {
                File file = new File(photoPaths.get(position));

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // The bitmap is stretched to the grid's current size and its aspect ratio is
                // dropped, e.g. a 3000x4000 photo in a 1080x1600 grid becomes 1080x1600. A file that
                // is no image stays null, and its dialog still opens so it can be deleted.
                if (bitmap != null)
                {
                    bitmap = Bitmap.createScaledBitmap(bitmap, parent.getWidth(), parent.getHeight(), true);
                }

                SharedImage.selectedBitmap = bitmap;

                SharedImage.selectedFile = file;
                // The position goes with the path so the dialog's delete can remove the same entry
                // from photoPaths.
                showPhotoDialog(photoPaths.get(position), position);
            }
        }

    };

    private void showPhotoDialog(final String path, final int position)
    {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_saveimage);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        final ImageView imageView = (ImageView) window.findViewById(R.id.dialog_image);
        LinearLayout lyDelete = (LinearLayout) window.findViewById(R.id.lydelete);
        LinearLayout lyShare = (LinearLayout) window.findViewById(R.id.lyshare);

        imageView.post(new Runnable()
        {
            @Override
            public void run()
            {
                imageLoader.displayImage("file:///" + path, imageView);
            }
        });

        lyDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The grid entry is removed at once, without waiting for the scan; the adapter is
                // given the same list again and told to redraw.
                deletePhoto(path);

                photoPaths.remove(position);
                adapter.setItems(photoPaths);
                adapter.notifyDataSetChanged();

                dialog.dismiss();

            }
        });
        lyShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                Intent intent = new Intent(getActivity(), ShareActivity.class);
                startActivity(intent);
                // Finishing here means leaving the share screen does not return to this album.
                finish();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void loadPhotos()
    {
        // Only the direct entries of this one folder are listed, in listFiles order and
        // unfiltered. If the folder is missing, the grid stays empty and only a toast shows; if it
        // can't be listed, the grid stays empty.
        File dir = new File("/sdcard/SuitsApp");
        if (dir.exists())
        {
            File[] files = dir.listFiles();
            for (File imageFile : files == null ? new File[0] : files)
            {
                String path = imageFile.getPath();
                photoPaths.add(path);
            }
            adapter.setItems(photoPaths);
        }
        else
        {
            showToast("Not photo yet", Toast.LENGTH_LONG);
        }
    }

    /**
     * Must run before loadPhotos, which hands the paths to the adapter created here.
     */
    public void initViews()
    {
        imageLoader = ImageFiles.initImageLoader(getApplicationContext());
        gridView = (GridView) findViewById(R.id.gridview);

        adapter = new AlbumGridAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);
        initViews();
        loadPhotos();
    }
}
