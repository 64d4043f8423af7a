/*
 * Reads the whole body of a servlet request at once by passing the request's input stream to
 * StreamUtils and closing the stream afterwards. The body comes back either as text in the given
 * encoding or as raw bytes.
 */
package icu.zhhll.utils;

import icu.zhhll.util.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

public class HttpHelper {

    public static String getBodyString(HttpServletRequest request, String encoding) throws IOException {
        InputStream inputStream = request.getInputStream();
        String strData = StreamUtils.readStream(inputStream, encoding);

        if (inputStream != null) {
            inputStream.close();
        }

        return strData;

    }

    /**
     * The request stream is normally consumed by this read, so callers that need the body again
     * must keep the returned array, as the request wrapper does.
     */
    public static byte[] getBody(HttpServletRequest request) throws IOException {

        InputStream inputStream = request.getInputStream();
        byte[] data = StreamUtils.readStreamToBytes(inputStream);

        if (inputStream != null) {
            inputStream.close();
        }

        return data;

    }

}
