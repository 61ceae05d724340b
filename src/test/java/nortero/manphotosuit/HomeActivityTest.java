/*
 * Checks that the package's launch intent targets HomeActivity and that each of its three controls
 * starts its own screen. The controls and screens arrays are paired by index, so a new control
 * must sit at the same position as its screen. getNextStartedActivity consumes each started
 * intent, so each pass of the loop reads only the start caused by its own click.
 */
package nortero.manphotosuit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends AppTest
{
    @Test
    public void launcherOpensHomeWhoseControlsOpenTheScreens()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("nortero.manphotosuit");
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        int[] controls = { R.id.lyHomeCamera, R.id.lyHomeGallery, R.id.lyHomeAlbums };
        Class<?>[] screens = { CameraView.class, GalleryView.class, AlbumsActivity.class };
        for (int i = 0; i < controls.length; i++)
        {
            home.findViewById(controls[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
