package nortero.manphotosuit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontally scrolling strip of the adapter's views; a tap on one reaches the
 * OnItemClickListener with its position.
 */
public class HorizontalListView extends Gallery
{
    public HorizontalListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
