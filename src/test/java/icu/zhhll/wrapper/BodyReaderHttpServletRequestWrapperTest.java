/*
 * Checks that the request wrapper lets the body be read repeatedly and replaced. It also checks
 * that header removals and additions change what getHeader, getHeaders and getHeaderNames report,
 * but only on the thread that made them.
 */
package icu.zhhll.wrapper;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import icu.zhhll.utils.HttpHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class BodyReaderHttpServletRequestWrapperTest {

    /**
     * Each test gets a fresh wrapper, so header changes in one test do not carry into another.
     */
    private static BodyReaderHttpServletRequestWrapper wrapper() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setContent("line one\nline two".getBytes(UTF_8));
        request.addHeader("Accept", "text/plain");
        request.addHeader("Cookie", "a=1");
        request.addHeader("Host", "example");
        return new BodyReaderHttpServletRequestWrapper(request);
    }

    @Test
    void bodyReadsWholeAgainAndCanBeReplaced() throws Exception {
        BodyReaderHttpServletRequestWrapper wrapper = wrapper();
        assertArrayEquals("line one\nline two".getBytes(UTF_8), HttpHelper.getBody(wrapper));
        // getBody has already read the whole body, yet the reader still starts at the first line.
        assertEquals("line one", wrapper.getReader().readLine());
        assertEquals("line one\nline two", HttpHelper.getBodyString(wrapper, "UTF-8"));
        // setInput swaps the body; later reads see only the new bytes.
        wrapper.setInput("new".getBytes(UTF_8));
        assertEquals("new", HttpHelper.getBodyString(wrapper, "UTF-8"));
    }

    @Test
    void removedHeaderIsHiddenAndAddedHeaderWins() throws Exception {
        BodyReaderHttpServletRequestWrapper wrapper = wrapper();
        wrapper.removeHeader("Cookie");
        // Host is removed here and added back below, showing that an added header wins over a
        // removal.
        wrapper.removeHeader("Host");
        assertNull(wrapper.getHeader("Cookie"));
        assertFalse(Collections.list(wrapper.getHeaderNames()).contains("Cookie"));
        // All three header lookups must agree that Cookie is gone.
        assertFalse(wrapper.getHeaders("Cookie").hasMoreElements());

        wrapper.addHeader("Host", "added");
        wrapper.addHeader("Accept", "application/json");
        wrapper.addHeader("X-New", "x");
        assertEquals("added", wrapper.getHeader("Host"));
        assertEquals("application/json", wrapper.getHeader("Accept"));
        // The added value comes first, then the original, and getHeader returns the first.
        assertEquals(Arrays.asList("application/json", "text/plain"), Collections.list(wrapper.getHeaders("Accept")));
        List<String> names = Collections.list(wrapper.getHeaderNames());
        assertTrue(names.containsAll(Arrays.asList("Host", "X-New")), names.toString());
        assertFalse(names.contains("Cookie"), names.toString());
    }

    @Test
    void headerOverridesAreNotSeenOnAnotherThread() throws Exception {
        BodyReaderHttpServletRequestWrapper wrapper = wrapper();
        wrapper.addHeader("Accept", "application/json");
        wrapper.removeHeader("Cookie");
        String[] seen = new String[2];
        // Runs on another thread, which should see the original Accept and Cookie values despite
        // the overrides made on the test thread.
        Thread other = new Thread(() -> {
            seen[0] = wrapper.getHeader("Accept");
            seen[1] = wrapper.getHeader("Cookie");
        });
        other.start();
        other.join();
        assertArrayEquals(new String[] {"text/plain", "a=1"}, seen);
    }
}
