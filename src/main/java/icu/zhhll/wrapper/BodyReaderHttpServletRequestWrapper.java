/*
 * Keeps the request body as a byte array taken at construction, so it can be read any number of
 * times. It also lets callers add, replace or hide headers without changing the wrapped request.
 * Each getInputStream or getReader call starts a fresh stream over the current array, and setInput
 * can swap that array. Header changes live in per-thread collections: getHeader, getHeaders and
 * getHeaderNames check added headers first, then removed names, and finally fall back to the
 * original request.
 */
package icu.zhhll.wrapper;

import icu.zhhll.utils.HttpHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 包装请求,请求体内容可多次读取
 */
public class BodyReaderHttpServletRequestWrapper extends HttpServletRequestWrapper {

    /**
     * Added headers by name for the current thread; adding the same name again replaces the
     * earlier value.
     */
    private final ThreadLocal<Map<String, String>> headLocal = ThreadLocal.withInitial(HashMap::new);

    /**
     * Names hidden from the original request on the current thread; it is a list, so repeated
     * removals add repeated entries.
     */
    private final ThreadLocal<List<String>> removeLocal = ThreadLocal.withInitial(ArrayList::new);

    private byte[] body;

    private final HttpServletRequest orgRequest;

    public BodyReaderHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        orgRequest = request;
        // Reading the body here consumes the wrapped request's stream, so the wrapper must be
        // built before anything else reads the body.
        this.body = HttpHelper.getBody(request);
    }

    public HttpServletRequest getOrgRequest() {
        return orgRequest;
    }

    @Override
    public BufferedReader getReader() {
        // Uses the request encoding, or the platform default charset when none is set.
        String encoding = getCharacterEncoding();
        return new BufferedReader(encoding == null ? new InputStreamReader(this.getInputStream())
                : new InputStreamReader(this.getInputStream(), Charset.forName(encoding)));
    }

    /**
     * Replaces the array that later getInputStream and getReader calls read; streams already
     * handed out keep the old array.
     */
    public void setInput(byte[] body) {
        this.body = body;
    }


    public void addHeader(String name, String value) {
        if (headLocal.get() != null) {
            headLocal.get().put(name, value);
        }
    }

    /**
     * Drops any added value and records the name so the original header is hidden too; a later
     * addHeader still wins in getHeader because added headers are checked first.
     */
    public void removeHeader(String name) {
        if (headLocal.get() != null) {
            headLocal.get().remove(name);
        }

        this.removeLocal.get().add(name);

    }


    /**
     * Example: after removeHeader("X") and then addHeader("X", "1"), this returns "1"; after only
     * removeHeader("X") it returns null.
     */
    public String getHeader(String name) {

        if (headLocal.get() != null && headLocal.get().containsKey(name)) {
            return headLocal.get().get(name);
        }

        if (this.removeLocal.get().contains(name)) {
            return null;
        }

        return orgRequest.getHeader(name);
    }

    @Override
    public Enumeration<String> getHeaders(String name) {

        // The added value comes first, then the original values unless the name was also removed,
        // in which case only the added value is returned.
        if (headLocal.get() != null && headLocal.get().containsKey(name)) {
            Vector<String> vector = new Vector<>();
            vector.add(headLocal.get().get(name));

            if (!removeLocal.get().contains(name)) {
                if (orgRequest.getHeaders(name) != null) {
                    Enumeration<String> headers = orgRequest.getHeaders(name);
                    while (headers.hasMoreElements()) {
                        vector.addElement(headers.nextElement());
                    }
                }
            }

            return vector.elements();

        }

        if (this.removeLocal.get().contains(name)) {
            return Collections.emptyEnumeration();
        }

        return orgRequest.getHeaders(name);
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        // Added names come first, and original names are appended unless removed or already
        // present. Example: added {A}, original [A, B, C], removed [C] gives A, B.
        if (headLocal.get() != null && headLocal.get().size() > 0) {
            Vector<String> vector = new Vector<>(headLocal.get().keySet());
            Enumeration<String> headers = orgRequest.getHeaderNames();
            if (headers != null) {
                while (headers.hasMoreElements()) {
                    String element = headers.nextElement();

                    if (removeLocal.get().contains(element) || vector.contains(element)) {
                        continue;
                    }

                    vector.addElement(element);
                }
            }
            return vector.elements();
        } else {

            // With no added or removed headers, the original enumeration is returned unchanged.
            if (removeLocal.get().isEmpty()) {
                return orgRequest.getHeaderNames();
            }

            Vector<String> vector = new Vector<>();
            Enumeration<String> headers = orgRequest.getHeaderNames();
            if (headers != null) {
                while (headers.hasMoreElements()) {
                    String element = headers.nextElement();

                    if (removeLocal.get().contains(element)) {
                        continue;
                    }

                    vector.addElement(element);
                }
            }
            return vector.elements();
        }
    }

    @Override
    public ServletInputStream getInputStream() {
        // Each call wraps the current body in a new stream positioned at the start, which is what
        // allows repeated reads.
        final ByteArrayInputStream bais = new ByteArrayInputStream(this.body);
        return new ServletInputStream() {
            @Override
            public int read() {
                // Returns -1 once the array is exhausted, as ByteArrayInputStream does.
                return bais.read();
            }

            @Override
            public boolean isFinished() {
                return false;
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void setReadListener(ReadListener readListener) {

            }
        };
    }
}
