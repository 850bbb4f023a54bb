package ma.indoshi.android.utils;

public class DateUtils extends android.text.format.DateUtils {

    /**
     * Format time difference into humanly comprehensible.
     * @param eta Time in seconds
     * @return formatted String
     */
    public static String formatEta(int eta) {
        String time;
        if (eta < 60) { // less than a minute
            time = eta + "s";
        } else if (eta < 60 * 60) { // less than an hour
            // Whole minutes and leftover seconds, e.g. 125 gives "2m 5s".
            int minutes = eta / 60;
            int seconds = eta % 60;
            time = minutes + "m " + seconds + "s";
        } else if (eta < 60 * 60 * 24) { // less than a day
            int hours = eta / (60 * 60);
            // Seconds are dropped at this scale, e.g. 3725 gives "1h 2m".
            int minutes = (eta % (60 * 60)) / 60;
            time = hours + "h " + minutes + "m";
        } else { // more than a day
            int days = eta / (60 * 60 * 24);
            // Minutes are dropped, e.g. 90000 gives "1d 1 h".
            int hours = (eta % (60 * 60 * 24)) / (60 * 60);
            time = days + "d " + hours + " h";
        }

        return time;
    }
}
