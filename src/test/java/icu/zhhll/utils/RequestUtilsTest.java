/*
 * Checks that RequestUtils returns the request bound through RequestContextHolder and throws
 * IllegalStateException when none is bound. It also checks that after setThreadInheritable a newly
 * started thread sees the request.
 */
package icu.zhhll.utils;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class RequestUtilsTest {

    private final MockHttpServletRequest request = new MockHttpServletRequest();

    @AfterEach
    void unbind() {
        // Clears the binding after each test so it cannot leak into the next test on the same
        // thread; the throwing test needs nothing bound.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void currentRequestIsTheOneBoundToTheThread() {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        assertSame(request, RequestUtils.getCurrentRequest());
    }

    @Test
    void currentRequestThrowsWhenNoneIsBound() {
        assertThrows(IllegalStateException.class, RequestUtils::getCurrentRequest);
    }

    @Test
    void threadStartedAfterSetThreadInheritableSeesTheRequest() throws Exception {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        // The call comes before the child thread is made, as the test's name requires, and is
        // expected to report true.
        assertTrue(RequestUtils.setThreadInheritable());
        HttpServletRequest[] seen = new HttpServletRequest[1];
        Thread child = new Thread(() -> seen[0] = RequestUtils.getCurrentRequest());
        child.start();
        // Joining before reading seen makes the child's write visible.
        child.join();
        assertSame(request, seen[0]);
    }
}
