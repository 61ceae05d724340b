package nortero.manphotosuit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import nortero.manphotosuit.util.ImageFiles;

/**
 * Parent of every screen: toasts, a progress dialog, view capture and the shared image loader.
 */
public class BaseActivity extends Activity
{
    protected ImageLoader imageLoader;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        imageLoader = ImageFiles.initImageLoader(getApplicationContext());
    }

    public BaseActivity getActivity()
    {
        return this;
    }

    public void showToast(String message, int duration)
    {
        Toast.makeText(getApplicationContext(), message, duration).show();
    }

    public void ShowDialog()
    {
        progressDialog = ProgressDialog.show(this, null, "Please wait...", true);
    }

    public void CloseDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Draws the view as it is laid out into a bitmap of the view's size.
     */
    public Bitmap viewToBitmap(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
