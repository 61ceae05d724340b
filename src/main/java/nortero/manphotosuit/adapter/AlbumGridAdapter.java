/*
 * Grid adapter that turns each photo path into a square ImageView a third of the screen width
 * wide. Images load asynchronously through the shared image loader. A recycled cell keeps its size
 * and crop settings and only gets new content.
 */
package nortero.manphotosuit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import nortero.manphotosuit.util.ImageFiles;

/**
 * A square grid cell per photo path, loaded through the image loader; an empty path is an empty
 * cell.
 */
public class AlbumGridAdapter extends ItemsAdapter<String>
{
    private final ImageLoader imageLoader;

    public AlbumGridAdapter(Context context)
    {
        super(context);
        imageLoader = ImageFiles.initImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null)
        {
            imageView = new ImageView(context);
            // Screen width in pixels divided by three, e.g. 1080 / 3 = 360 px cells, so three
            // columns span the screen.
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String path = items.get(position);
        if (path.length() != 0)
        {
            imageLoader.displayImage("file:///" + path, imageView);
        }
        else
        {
            // A recycled cell may still have a load pending for its old path. Cancelling it keeps
            // that image from landing in a cell that should be empty.
            imageLoader.cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
