/*
 * Maps enum arrays to arrays of their ordinals and back, and moves enum arrays through an Android
 * Parcel as a length followed by the ordinals; arrayFromParcel reads those two values in the order
 * arrayToParcel writes them.
 */
package ma.indoshi.android.utils;

import android.os.Parcel;

import java.lang.reflect.Array;

public class EnumUtils {

    public static <T extends Enum> int[] toIntArray(T[] value) {
        int[] ordinals = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            ordinals[i] = value[i].ordinal();
        }
        return ordinals;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Enum> T[] fromIntArray(int[] value, Class<T> itemType) {
        T[] items = (T[]) Array.newInstance(itemType, value.length);
        for (int i = 0; i < value.length; i++) {
            // Each int indexes the enum's declared constants, so an out-of-range value, such as 3
            // for a three-constant enum, throws.
            items[i] = itemType.getEnumConstants()[value[i]];
        }
        return items;
    }

    public static <T extends Enum> void arrayToParcel(Parcel out, T[] items) {
        out.writeInt(items.length);
        out.writeIntArray(toIntArray(items));
    }

    public static <T extends Enum> T[] arrayFromParcel(Parcel in, Class<T> itemType) {
        int length = in.readInt();
        int[] array = new int[length];
        in.readIntArray(array);
        return fromIntArray(array, itemType);
    }

}
