/*
 * Runs a live camera preview with a pager of suit images and, on capture, hands a rotated photo
 * and the suit on the current page to CameraSave. Suit images are decoded from the app's assets on
 * a background task and given to both the horizontal list and the pager, so tapping a list item
 * moves the pager to the same index. The camera is opened in onResume and released in onPause; the
 * switch button changes lens by releasing and reopening with the static cameraFacing. A loaded
 * interstitial ad is shown when switching to the front lens, and a new one is requested whenever
 * one is closed.
 */
package nortero.manphotosuit;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import nortero.manphotosuit.adapter.BackgroundListAdapter;
import nortero.manphotosuit.adapter.FilterPagerAdapter;
import nortero.manphotosuit.model.ImageItem;
import nortero.manphotosuit.util.BackPressHelper;
import nortero.manphotosuit.util.SharedImage;
import nortero.manphotosuit.view.CustomViewPager;
import nortero.manphotosuit.view.HorizontalListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class CameraView extends BaseActivity
{
    /**
     * Static, so the chosen lens outlives a recreated activity.
     */
    public static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    FrameLayout previewContainer;
    CameraPreview cameraPreview;
    private Camera camera;

    /**
     * Holds the raw decode inside decodeCapturedBitmap and is then replaced by its rotated result
     * in the picture callback.
     */
    static Bitmap capturedBitmap;

    FrameLayout canvasFrame;

    ImageView cameraSwitchIcon;
    LinearLayout switchCameraButton;
    LinearLayout captureButton;
    LinearLayout homeButton;

    Camera.PictureCallback pictureCallback;
    /**
     * Set when a picture starts and cleared only by startPreview, so each opened camera takes at
     * most one picture.
     */
    private boolean takingPicture;

    FilterPagerAdapter filterAdapter;
    CustomViewPager viewPager;

    BackgroundListAdapter backgroundAdapter;
    HorizontalListView backgroundList;

    /**
     * Filled on a worker thread and shared by both adapters, whose indexes must therefore match.
     */
    ArrayList<ImageItem> suitItems = new ArrayList<ImageItem>();

    /**
     * Whole-pixel copies of scaledWidth and scaledHeight, set by computeScaledSize.
     */
    int previewWidth;
    int previewHeight;

    public float scaledWidth;
    public float scaledHeight;

    View suitView;
    private InterstitialAd interstitialAd;

    /**
     * Any exception from Camera.open, such as a missing or busy lens, is swallowed and gives null,
     * so callers must check the result.
     */
    public static Camera openCamera(int cameraFacing)
    {
        Camera camera = null;
        try
        {
            camera = Camera.open(cameraFacing);
        }
        catch (Exception e)
        {
        }
        return camera;
    }

    /**
     * Each file in the asset folder is decoded and appended to items, sorted by
     * NameComparator. location is joined directly to each file name, so it must end in "/". If
     * listing throws, files stays an empty array and nothing is added.
     */
    private void loadSuitAssets(String folder, String location, ArrayList<ImageItem> items)
    {
        AssetManager assetManager = getResources().getAssets();
        String[] files = new String[0];
        try
        {
            files = assetManager.list(folder);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Arrays.sort(files, new NameComparator());

        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                ImageItem item = new ImageItem();
                // loadAssetBitmap returns null on an IOException, so an item can carry a null
                // bitmap.
                item.bitmap = loadAssetBitmap(location + files[i]);
                item.name = files[i];
                items.add(item);
            }
        }
    }

    AdapterView.OnItemClickListener backgroundClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The list index doubles as the page index because both adapters receive the same
            // suitItems.
            viewPager.setCurrentItem(position);
        }
    };

    private void initViews()
    {
        filterAdapter = new FilterPagerAdapter(getActivity());
        backgroundAdapter = new BackgroundListAdapter(getActivity());

        viewPager = (CustomViewPager) findViewById(R.id.pager);

        backgroundList = (HorizontalListView) findViewById(R.id.listbackgroud);
        previewContainer = (FrameLayout) findViewById(R.id.sarface);
        canvasFrame = (FrameLayout) findViewById(R.id.framecanvas);

        cameraSwitchIcon = (ImageView) findViewById(R.id.imgCamera);
        switchCameraButton = (LinearLayout) findViewById(R.id.lyCamera);
        captureButton = (LinearLayout) findViewById(R.id.lyCapture);
        homeButton = (LinearLayout) findViewById(R.id.lyHome);

        suitView = findViewById(R.id.viewSuit);

        viewPager.setAdapter(filterAdapter);

        cameraSwitchIcon.setBackgroundResource(R.mipmap.ic_camera_rear_white_36dp);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int i)
            {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });

        // Runs on the thread pool so decoding does not hold up the UI or the serial AsyncTask
        // queue. The list adapter is attached on the UI thread, and the pager gets the items in
        // onPostExecute, after every asset has been decoded.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                loadSuitAssets("suits", "suits/", suitItems);

                backgroundAdapter.setItems(suitItems);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        backgroundList.setAdapter(backgroundAdapter);
                    }
                });
                return null;
            }

            @Override
            protected void onPreExecute()
            {

            }

            @Override
            protected void onPostExecute(Void result)
            {
                filterAdapter.setItems(suitItems);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The open camera is released before the other lens is opened. Switching to the front lens
        // needs hasFrontCamera to pass, which toasts otherwise, and only that direction shows the
        // ad.
        switchCameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    if (hasFrontCamera())
                    {
                        releaseCamera();
                        cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        startPreview(cameraFacing);
                        cameraSwitchIcon.setBackgroundResource(R.mipmap.ic_camera_front_white_36dp);
                        showInterstitialAd();
                    }
                }
                else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    releaseCamera();
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                    startPreview(cameraFacing);
                    cameraSwitchIcon.setBackgroundResource(R.mipmap.ic_camera_rear_white_36dp);
                }
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A camera that could not be opened is null, and one picture is taken at a time.
                if (camera == null)
                {
                    showToast("Camera is not available", Toast.LENGTH_LONG);
                }
                else if (!takingPicture)
                {
                    takingPicture = true;
                    camera.takePicture(null, null, pictureCallback);
                }
            }
        });

        // Toggles suitView between VISIBLE and GONE; any other visibility, such as INVISIBLE, is
        // left unchanged.
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (suitView.getVisibility() == View.GONE)
                {
                    suitView.setVisibility(View.VISIBLE);
                }
                else if (suitView.getVisibility() == View.VISIBLE)
                {
                    suitView.setVisibility(View.GONE);
                }
            }
        });

        // With null data nothing is decoded and the SharedImage fields keep their earlier values,
        // yet CameraSave still starts.
        pictureCallback = new Camera.PictureCallback()
        {
            @Override
            public void onPictureTaken(byte[] data, Camera camera)
            {
                if (data != null)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // A bounds-only decode reads the JPEG size without allocating pixels;
                    // computeScaledSize turns it into previewWidth and previewHeight.
                    BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    System.out.println("LocalOptions:" + width);
                    System.out.println("LocalOptions:" + height);
                    computeScaledSize(width, height);
                    capturedBitmap = decodeCapturedBitmap(data, previewWidth, previewHeight);
                    SharedImage.capturedBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight());
                    // The suit comes from the pager's current page, not from the list selection.
                    SharedImage.suitBitmap = filterAdapter.getSuitBitmap(viewPager.getCurrentItem());
                }

                Intent intent = new Intent(getActivity(), CameraSave.class);
                startActivity(intent);
                // Finishing leads to onPause, which releases the camera before the next screen
                // uses the shared bitmaps.
                finish();
            }
        };

        backgroundList.setOnItemClickListener(backgroundClickListener);
    }

    /**
     * Opens the lens, resets the capture guard and adds a new CameraPreview to the container; a
     * null camera from openCamera is still passed to the preview.
     */
    private void startPreview(int cameraFacing)
    {
        camera = openCamera(cameraFacing);
        takingPicture = false;
        cameraPreview = new CameraPreview(getActivity(), camera);
        previewContainer.addView(cameraPreview);
    }

    private void releaseCamera()
    {
        // Removing the preview here pairs with the addView in startPreview, so the container keeps
        // one preview for each open camera.
        if (camera != null)
        {
            camera.release();
            previewContainer.removeView(cameraPreview);
            camera = null;
        }
    }

    /**
     * Load failures are ignored; closing a shown ad requests the next one, so a later switch to
     * the front lens can show it.
     */
    private InterstitialAd createInterstitialAd()
    {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.admobfull));
        ad.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {}

            @Override
            public void onAdFailedToLoad(int errorCode)
            {}

            @Override
            public void onAdClosed()
            {
                loadInterstitialAd();
            }
        });
        return ad;
    }

    private void showInterstitialAd()
    {
        // Nothing is shown before onCreate has created the ad or while a request is still loading.
        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public Bitmap loadAssetBitmap(String path)
    {
        Bitmap bitmap = null;
        InputStream stream = null;
        try
        {
            stream = getResources().getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Decodes the full image as ARGB_8888 with sample size 1 and no density scaling, then rotates
     * it. The back lens gets a plain 90-degree rotation; for the front lens the final matrix
     * applies a 270-degree rotation followed by a horizontal mirror.
     */
    public Bitmap decodeCapturedBitmap(final byte[] data, int width, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = 1;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        capturedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);

        Matrix matrix = new Matrix();
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            matrix.preRotate(90);
            matrix = new Matrix();
            Matrix mirrorMatrix = new Matrix();
            mirrorMatrix.setValues(new float[]
            { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
            matrix.postConcat(mirrorMatrix);
            matrix.preRotate(270);
        }
        else
        {
            matrix.postRotate(90);
        }
        // Filtering is on for a smooth result; a 90 or 270 degree turn swaps the sides, so
        // 4000x3000 comes out as 3000x4000.
        return Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), matrix, true);
    }

    public void computeScaledSize(int width, int height)
    {
        // A zero height with a positive width gives an infinite ratio, so the width becomes 500
        // and the height 0.
        float ratio = (float) width / height;
        // A landscape ratio fixes the width at 500, otherwise the height is 500. E.g. 1000x500
        // gives a ratio of 2 and a size of 500x250.
        if (ratio > 1.0F)
        {
            this.scaledWidth = 500.0F;
            this.scaledHeight = this.scaledWidth / ratio;
        }
        else
        {
            this.scaledHeight = 500.0F;
            this.scaledWidth = ratio * this.scaledHeight;
        }

        // Casting truncates toward zero, e.g. 4000x3000 gives 500x375 and 3000x4000 gives 375x500.
        this.previewWidth = ((int) this.scaledWidth);
        this.previewHeight = ((int) this.scaledHeight);
    }

    /**
     * Relies only on the declared system feature, and toasts when it is absent.
     */
    public boolean hasFrontCamera()
    {
        PackageManager pm = this.getPackageManager();
        if (!pm.hasSystemFeature("android.hardware.camera.front"))
        {
            showToast("This device has no front camera!", Toast.LENGTH_LONG);
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first hides the suit panel; otherwise it exits only when BackPressHelper.canExit
        // allows, else it starts that helper's timer with 3000 and asks for another tap.
        if (suitView.getVisibility() == View.VISIBLE)
        {
            suitView.setVisibility(View.GONE);
        }
        else if (BackPressHelper.canExit())
        {
            super.onBackPressed();
        }
        else
        {
            BackPressHelper.startTimer(3000L);
            Toast.makeText(getApplicationContext(), "Tap Again to exit", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameraview);
        initViews();
        // interstitialAd stays null until here, which the null check in showInterstitialAd covers.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releasing on pause frees the lens for other apps; onResume opens it again.
        releaseCamera();
    }

    @Override
    protected void onResume()
    {
        // Reopens whichever lens cameraFacing last held, since the static value outlives the
        // pause.
        startPreview(cameraFacing);
        super.onResume();
    }
}
