/*
 * Checks that HttpHelper decodes a body in the charset it is given and returns raw bodies byte for
 * byte.
 */
package icu.zhhll.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class HttpHelperTest {

    private static MockHttpServletRequest request(byte[] body) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setContent(body);
        return request;
    }

    @Test
    void bodyStringIsDecodedInTheGivenEncoding() throws Exception {
        // The body is GBK, not UTF-8, so a decoder that ignored the parameter would fail.
        assertEquals("请求体 body", HttpHelper.getBodyString(request("请求体 body".getBytes("GBK")), "GBK"));
    }

    @Test
    void bodyIsReturnedAsItsExactBytes() throws Exception {
        // Zero, -1 and -128 are bytes that a decoding or sign mistake would alter.
        byte[] body = {0, -1, 65, -128, 10};
        assertArrayEquals(body, HttpHelper.getBody(request(body)));
    }
}
