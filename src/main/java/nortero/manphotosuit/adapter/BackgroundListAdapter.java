/*
 * Adapter for the horizontal suit strip. Each ImageItem's bitmap goes into a 64 dp square
 * ImageView, scaled whole to fit. The view is reused when the strip recycles one.
 */
package nortero.manphotosuit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import nortero.manphotosuit.model.ImageItem;

/**
 * A thumbnail per suit for the strip below the photo.
 */
public class BackgroundListAdapter extends ItemsAdapter<ImageItem>
{
    public BackgroundListAdapter(Context context)
    {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null)
        {
            imageView = new ImageView(context);
            // Converts dp to pixels as 64 × density, e.g. 64 × 2.0 = 128 px on a 2x screen; the
            // int cast truncates any fraction.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageBitmap(items.get(position).bitmap);
        return imageView;
    }
}
