/*
 * Launcher screen that wires three layout controls to the camera, the device gallery and the
 * saved-photos screens; each tap starts a new activity of the chosen class.
 */
package nortero.manphotosuit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: opens the camera, the device gallery or the saved photos.
 */
public class HomeActivity extends BaseActivity
{
    /**
     * The screen class is final so the anonymous listener can capture it. Inside the listener,
     * this is the listener itself, so getActivity supplies the activity as the Intent's context.
     */
    private void openOnClick(int controlId, final Class<?> screen)
    {
        findViewById(controlId).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        openOnClick(R.id.lyHomeCamera, CameraView.class);
        openOnClick(R.id.lyHomeGallery, GalleryView.class);
        openOnClick(R.id.lyHomeAlbums, AlbumsActivity.class);
    }
}
