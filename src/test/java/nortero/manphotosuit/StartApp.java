/*
 * Starts whichever activity the package's launch intent names and prints its title, then the text
 * of each visible TextView. start resolves the class from the intent's component name, builds and
 * sets it up under Robolectric, and hands the window's decor view to print. print walks the view
 * tree depth first, writing a shown TextView's text before visiting any children it has.
 */
package nortero.manphotosuit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): launches the app as the phone's launcher does, under Robolectric,
 * and prints what the home screen shows. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("nortero.manphotosuit");
        // asSubclass throws ClassCastException if the launch component is not an Activity,
        // stopping the run before anything is built.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println("Started " + screen.getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view)
    {
        // isShown also requires every ancestor to be visible, so text inside a hidden group is
        // skipped even when the TextView itself is visible.
        if (view instanceof TextView && view.isShown())
        {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
