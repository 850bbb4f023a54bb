/*
 * Joins lists, arrays and sets of strings with a separator, writes and reads string arrays through
 * an Android Parcel, and pairs a ", "-joined list format with a parser that splits it back into a
 * list. Parcel reads must follow the write order: the length first, then the array.
 */
package ma.indoshi.android.utils;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StringUtils {


    public static void arrayToParcel(Parcel out, String[] value) {
        out.writeInt(value.length);
        out.writeStringArray(value);
    }

    public static String[] arrayFromParcel(Parcel in) {
        int length = in.readInt();
        String[] array = new String[length];
        in.readStringArray(array);
        return array;

    }

    public static String join(List<String> list, String separator) {
        // A null input gives null, while an empty one gives an empty string.
        String result = null;

        if (list != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                // The separator goes only between items, so ["a","b","c"] with ", " gives "a, b,
                // c".
                if (i < list.size() - 1) {
                    sb.append(separator);
                }
            }
            result = sb.toString();
        }

        return result;
    }

    public static String join(String[] list, String separator) {
        String result = null;

        if (list != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.length; i++) {
                sb.append(list[i]);
                if (i < list.length - 1) {
                    sb.append(separator);
                }
            }
            result = sb.toString();
        }

        return result;
    }

    public static String join(Set<String> s, String delimiter) {
        String result = null;
        if (s != null) {
            StringBuilder builder = new StringBuilder();
            Iterator<String> iter = s.iterator();
            int count = 0;
            int size = s.size();
            while (iter.hasNext()) {
                builder.append(iter.next());
                // Counting appended items against the size keeps the delimiter off the end; item
                // order is whatever the set's iterator gives.
                if (++count < size) {
                    builder.append(delimiter);
                }
            }
            result = builder.toString();
        }
        return result;
    }

    public static String formatStringList(List<String> strings) {
        // must be same for parser
        return join(strings, ", ");
    }

    public static String formatStringList(String[] strings) {
        // must be same for parser
        return join(strings, ", ");
    }

    public static List<String> parseStringList(String s) {
        List<String> list;
        // An empty string maps to an empty list rather than a list holding one empty item; a null
        // argument throws.
        if (s.equals("")) {
            list = new ArrayList<>();
        } else {
            // An item that itself contains ", " comes back here as separate entries.
            String[] items = s.split(", ");
            list = ArrayUtils.toList(items);
        }
        return list;
    }

}
