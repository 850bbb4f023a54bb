package ma.indoshi.android.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrayUtils {

    /**
     * Copies the array into a new list that can grow and shrink.
     */
    public static <T> List<T> toList(T[] array) {
        // Unlike Arrays.asList, this copy can change size without touching the array.
        List<T> list = new ArrayList<>(array.length);
        Collections.addAll(list, array);
        return list;
    }
}
