/*
 * Reads a whole input stream into memory through a 4 KB buffer and decodes it once, as UTF-8, when
 * the stream ends.
 */
package com.evtevia.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Files {
    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readAll(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // A read may fill only part of the buffer, so only count bytes are copied; -1 marks
            // the end of the stream.
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding only at the end keeps a multi-byte UTF-8 character whole even when a read
            // splits it.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike, so the caller never has to close the stream.
            stream.close();
        }
    }
}
