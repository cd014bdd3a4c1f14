/*
 * Converts millisecond durations into clock text and whole-second percentages, reads a recording's
 * stored duration through MediaMetadataRetriever, and maps a file name's extension to a MIME type.
 * The list rows call readDuration and formatDuration. percentOf and scaleByPercent convert between
 * a position and a percentage of a maximum.
 */
package com.alvaria.callrecorder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

public class MediaUtils {
    /**
     * Splits the value into hours, minutes and seconds. Only seconds are zero-padded, and hours
     * appear only when nonzero. For example, 3,725,000 ms gives "1:2:05" and 65,000 ms gives
     * "1:05".
     */
    public String formatDuration(long millis) {
        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((millis % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        return ((hours > 0 ? (hours + ":") : "") + minutes) + ":"
                + ((seconds < 10) ? ("0" + seconds) : ("" + seconds));
    }

    public int percentOf(long currentValue, long maxValue) {
        // Both values are cut to whole seconds before dividing, and the result is truncated. For
        // example, 45,900 of 120,000 gives 45/120*100 = 37.5, which is returned as 37.
        double percent = (double) (int) (currentValue / 1000) / (int) (maxValue / 1000) * 100.0;
        return (int) percent;
    }

    public int scaleByPercent(int percent, int value) {
        // Works the other way from percentOf at whole-second precision. For example, 37% of
        // 120,000 ms is 120 s * 0.37 = 44.4, truncated to 44 and returned as 44,000 ms.
        double percentValue = (percent / 100.0);
        value = (value / 1000);  //no milliseconds
        double result = value * percentValue;
        return ((int) result) * 1000;
    }


    /**
     * The stored duration in milliseconds as text, or null when the file holds none or cannot be
     * opened (e.g. empty or unreadable); the reader is released either way.
     */
    public static String readDuration(Context context, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration = null;
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Release sits in its own try, so it runs after a failed read as well as a successful one.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public static String getMimeType(String url)
    {
        int dotIndex = url.lastIndexOf('.');
        String extension = dotIndex > 0 ? url.substring(dotIndex + 1) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null)
            type = "*/*"; // fallback type
        return type;
    }
}
