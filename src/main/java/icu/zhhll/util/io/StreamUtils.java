package icu.zhhll.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the stream to its end and decodes it in the given encoding; the stream is left open.
     */
    public static String readStream(InputStream inputStream, String encoding) throws IOException {
        return new String(readStreamToBytes(inputStream), encoding);
    }

    /**
     * Reads the stream to its end and returns every byte; the stream is left open.
     */
    public static byte[] readStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Each read fills at most 4096 bytes, and the output grows to hold the whole stream.
        byte[] buffer = new byte[4096];
        int len;
        // Only -1 ends the loop, so an empty stream gives an empty array.
        while ((len = inputStream.read(buffer)) != -1) {
            // Only len bytes are copied, because a read may fill just part of the buffer.
            output.write(buffer, 0, len);
        }
        return output.toByteArray();
    }
}
