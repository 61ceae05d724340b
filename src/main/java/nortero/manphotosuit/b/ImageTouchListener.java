/*
 * Pan-and-zoom touch handler. Each gesture starts from the view's current image matrix and saves
 * it as a base. Every move rebuilds the matrix from that base plus one translation, or one scale
 * about the two-finger midpoint, so errors don't pile up across moves. The fingers field picks the
 * mode. After every event the matrix is applied with the MATRIX scale type.
 */
package nortero.manphotosuit.b;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the touched ImageView's image with one finger and zooms it with two, through its image
 * matrix.
 */
public class ImageTouchListener implements View.OnTouchListener
{
    private final Matrix matrix = new Matrix();
    /**
     * Matrix at the start of the current drag or pinch; moves are measured from it, not from the
     * previous move.
     */
    private final Matrix startMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startDistance;
    private int fingers;

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            matrix.set(imageView.getImageMatrix());
            startMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            fingers = 1;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // Fingers 10 px apart or closer don't start a pinch, and the gesture stays a
            // one-finger drag. This keeps startDistance well away from zero, where the scale ratio
            // would explode.
            startDistance = distance(event);
            if (startDistance > 10f)
            {
                startMatrix.set(matrix);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                fingers = 2;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (fingers == 1)
            {
                matrix.set(startMatrix);
                // Offset from the down point: down at (100, 200) and now at (130, 180) moves the
                // image by (30, -20).
                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
            }
            else if (fingers == 2)
            {
                matrix.set(startMatrix);
                // Ratio of the current finger spread to the starting one: 300 px now over 150 px
                // at the start zooms 2× about the midpoint.
                float scale = distance(event) / startDistance;
                matrix.postScale(scale, scale, mid.x, mid.y);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // the gesture ends here; the next ACTION_DOWN starts a new one from this matrix
            fingers = 0;
            break;
        }
        // The matrix copied on ACTION_DOWN is the one the view was drawing with, so switching to
        // MATRIX here leaves the image where it was.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        return true;
    }

    private static float distance(MotionEvent event)
    {
        // Reached only while two pointers are down; any third finger is ignored.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.hypot(x, y);
    }
}
