/*
 * Binds a camera's preview to this SurfaceView. The constructor registers the view as its own
 * holder callback. When the surface is created, the camera is turned upright and starts previewing
 * into it. Size changes and destruction of the surface do nothing here.
 */
package nortero.manphotosuit;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the given camera's preview on its surface while the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private final Camera camera;

    public CameraPreview(Context context, Camera camera)
    {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // A null camera leaves the surface blank instead of throwing.
        if (camera == null)
        {
            return;
        }
        try
        {
            // Rotates the preview a quarter turn clockwise, so landscape camera frames show
            // upright on a portrait screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
        catch (IOException e)
        {
            // If the surface can't be attached, the stack trace is printed and the preview is
            // never started.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
}
