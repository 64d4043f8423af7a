/*
 * Gives access to the request bound to the current thread through Spring's RequestContextHolder.
 * It can also re-bind that request so threads started afterwards inherit it.
 */
package icu.zhhll.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestUtils {

    public static HttpServletRequest getCurrentRequest() {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes)
                RequestContextHolder.currentRequestAttributes();

        return requestAttributes.getRequest();
    }

    /**
     * Passing true stores the attributes in an inheritable thread-local, so threads this thread
     * creates later see the same request; the result is always true.
     */
    public static boolean setThreadInheritable() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        RequestContextHolder.setRequestAttributes(requestAttributes, true);
        return true;
    }

}
