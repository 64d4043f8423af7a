/*
 * Checks that the response wrapper buffers output written to it and does not pass it to the
 * wrapped response.
 */
package icu.zhhll.wrapper;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class ResponseReaderHttpServletResponseWrapperTest {

    @Test
    void capturesWhatIsWrittenAndPassesNoneOfItOn() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        ResponseReaderHttpServletResponseWrapper wrapper = new ResponseReaderHttpServletResponseWrapper(response);
        wrapper.getOutputStream().write("hello ".getBytes(UTF_8));
        // A second getOutputStream call must append to the same buffer.
        wrapper.getOutputStream().write("world".getBytes(UTF_8));
        assertArrayEquals("hello world".getBytes(UTF_8), wrapper.getResponseData());
        // Since nothing reaches the wrapped response, callers must copy getResponseData
        // themselves.
        assertEquals(0, response.getContentAsByteArray().length);
    }
}
