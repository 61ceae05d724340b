/*
 * Shows the captured photo with the chosen suit image and, on save, writes the content of
 * canvasFrame to a JPEG file. The bitmaps come from static SharedImage fields that must be set
 * before this screen starts. SaveTask shows a progress dialog, writes the file off the main
 * thread, then asks the media scanner to index it. Whether the write succeeds or fails, the screen
 * then closes and ShareActivity starts.
 */
package nortero.manphotosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import nortero.manphotosuit.util.ImageFiles;
import nortero.manphotosuit.util.SharedImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraSave extends BaseActivity
{
    ImageView resultImage;
    ImageView suitImage;
    FrameLayout canvasFrame;
    LinearLayout saveButton;

    /**
     * savedFile carries the outcome from the background step to onPostExecute; null there means
     * the file could not be created or written.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void>
    {
        private File savedFile = null;

        @Override
        protected Void doInBackground(Void... params)
        {
            Bitmap bitmap = viewToBitmap(canvasFrame);
            // The bitmap is shared through SharedImage even when writing it to a file fails
            // afterwards.
            SharedImage.selectedBitmap = bitmap;
            try
            {
                savedFile = ImageFiles.createImageFile();
                FileOutputStream fOut = new FileOutputStream(savedFile);
                // Quality 100 is the top JPEG setting; only an exception from creating, opening or
                // closing the file marks the save as failed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();

            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                savedFile = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                savedFile = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            if (savedFile != null)
            {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]
                { savedFile.toString() }, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The shared file is set only when the scan finishes, which can be
                                // after ShareActivity has already been started below.
                                SharedImage.selectedFile = savedFile;
                                Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Error while saving", Toast.LENGTH_LONG).show();
            }
            // The dialog is closed and ShareActivity started on both the success and the error
            // path.
            CloseDialog();

            Intent intent = new Intent(getActivity(), ShareActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        protected void onPreExecute()
        {
            ShowDialog();
        }

    }

    public void initViews()
    {
        resultImage = (ImageView) findViewById(R.id.imgCameraSave);
        suitImage = (ImageView) findViewById(R.id.imgsuit);
        saveButton = (LinearLayout) findViewById(R.id.lySave);
        canvasFrame = (FrameLayout) findViewById(R.id.canvasSuit);

        // initViews runs from onCreate on the main thread, so this runs at once; the suit is shown
        // only when a captured bitmap exists.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (SharedImage.capturedBitmap != null)
                {
                    resultImage.setImageBitmap(SharedImage.capturedBitmap);
                    suitImage.setImageBitmap(SharedImage.suitBitmap);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A fresh task is created for each tap, since an AsyncTask instance can run only
                // once.
                new SaveTask().execute();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameraimage);
        initViews();
    }
}
