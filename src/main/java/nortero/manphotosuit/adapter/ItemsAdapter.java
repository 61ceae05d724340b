/*
 * Base list adapter over a replaceable ArrayList. Subclasses supply getView, item ids are simply
 * positions, and setItems swaps the list and redraws. The adapter starts with an empty list, so
 * getCount is 0 until the first setItems.
 */
package nortero.manphotosuit.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over a list that its screen hands in with setItems.
 */
abstract class ItemsAdapter<T> extends BaseAdapter
{
    protected final Context context;
    protected ArrayList<T> items = new ArrayList<T>();

    ItemsAdapter(Context context)
    {
        this.context = context;
    }

    public void setItems(ArrayList<T> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
