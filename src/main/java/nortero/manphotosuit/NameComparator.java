/*
 * Natural-order string comparison. Both names are walked in step, a character at a time. When both
 * sides reach a digit at once, the whole digit runs are compared as integers and both indexes jump
 * past them.
 */
package nortero.manphotosuit;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders names alphabetically, except that a run of digits compares by its value, so "suit2"
 * comes before "suit10".
 */
public class NameComparator implements Comparator<String>
{
    @Override
    public int compare(String first, String second)
    {
        int i = 0, j = 0;
        while (i < first.length() && j < second.length())
        {
            char a = first.charAt(i), b = second.charAt(j);
            if (Character.isDigit(a) && Character.isDigit(b))
            {
                int endA = digitsEnd(first, i), endB = digitsEnd(second, j);
                // BigInteger takes digit runs of any length without overflow. Runs equal in value
                // but with different leading zeros, such as "07" and "7", count as equal and the
                // walk goes on.
                int result = new BigInteger(first.substring(i, endA)).compareTo(new BigInteger(second.substring(j, endB)));
                if (result != 0)
                {
                    return result;
                }
                i = endA;
                j = endB;
            }
            else if (a != b)
            {
                // Character code difference, so the order is by UTF-16 value and case-sensitive:
                // "B" sorts before "a".
                return a - b;
            }
            else
            {
                i++;
                j++;
            }
        }
        // One name has run out, and the shorter remainder sorts first. For "suit" against
        // "suit1.png", both indexes stop at 4, giving (4 - 4) - (9 - 4) = -5.
        return (first.length() - i) - (second.length() - j);
    }

    private static int digitsEnd(String name, int start)
    {
        while (start < name.length() && Character.isDigit(name.charAt(start)))
        {
            start++;
        }
        return start;
    }
}
