/*
 * Pager adapter that makes one full-page ImageView per suit bitmap. Pages are built on demand in
 * instantiateItem, added to the container and returned as their own key. That makes
 * isViewFromObject an identity check, and destroyItem removes that same view. setItems replaces
 * the list wholesale and notifies the pager.
 */
package nortero.manphotosuit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nortero.manphotosuit.model.ImageItem;

import java.util.ArrayList;

/**
 * A page per suit, the suit image filling the page over whatever lies below the pager.
 */
public class FilterPagerAdapter extends PagerAdapter
{
    private final Context context;
    private ArrayList<ImageItem> items = new ArrayList<ImageItem>();

    public FilterPagerAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * The caller's list is kept, not copied, so later changes to it show after the next notify.
     */
    public void setItems(ArrayList<ImageItem> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Position must lie in 0..getCount() - 1; otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    public Bitmap getSuitBitmap(int position)
    {
        return items.get(position).bitmap;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(items.get(position).bitmap);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
