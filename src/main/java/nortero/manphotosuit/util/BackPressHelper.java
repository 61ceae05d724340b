package nortero.manphotosuit.util;

import android.os.SystemClock;

/**
 * A second back press exits only within the time that the first one opened.
 */
public class BackPressHelper
{
    private static long exitDeadline;

    public static boolean canExit()
    {
        return SystemClock.elapsedRealtime() < exitDeadline;
    }

    public static void startTimer(long millis)
    {
        exitDeadline = SystemClock.elapsedRealtime() + millis;
    }
}
