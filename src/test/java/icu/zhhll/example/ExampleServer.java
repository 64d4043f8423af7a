/*
 * Runs an embedded Jetty in which a filter wraps each request and response before Spring's
 * RequestContextFilter binds the request to the thread, so the servlet, reading through
 * RequestUtils, gets the wrapper. The filter logs the body, adds X-Example and removes Cookie, and
 * the servlet echoes the body and headers. The filter then logs the captured response bytes and
 * copies them to the real response.
 */
package icu.zhhll.example;

import icu.zhhll.utils.HttpHelper;
import icu.zhhll.utils.RequestUtils;
import icu.zhhll.wrapper.BodyReaderHttpServletRequestWrapper;
import icu.zhhll.wrapper.ResponseReaderHttpServletResponseWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.filter.RequestContextFilter;

/**
 * Example: the wrappers in a filter of an embedded Jetty, before Spring's RequestContextFilter and
 * a servlet that reads the request again through RequestUtils.
 */
public class ExampleServer {

    public static void main(String[] args) throws Exception {
        // The port comes from the first argument, else 8080; join blocks until the server stops.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
    }

    /**
     * Starts the example on the given port, 0 picking a free one, and returns the started server.
     */
    public static Server start(int port) throws Exception {
        EnumSet<DispatcherType> dispatch = EnumSet.of(DispatcherType.REQUEST);
        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(new FilterHolder((Filter) ExampleServer::wrap), "/*", dispatch);
        // Registered after the wrapping filter on the same mapping, so it runs second and binds
        // the wrapper, not the container's request, to the thread.
        context.addFilter(RequestContextFilter.class, "/*", dispatch);
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // Taken from the thread binding rather than from req, which shows RequestUtils
                // handing back the wrapper.
                HttpServletRequest request = RequestUtils.getCurrentRequest();
                // The filter has already read the body once; it can be read again here because the
                // wrapper keeps it.
                String answer = "body: " + HttpHelper.getBodyString(request, "UTF-8")
                        + "\nX-Example: " + request.getHeader("X-Example")
                        + "\nCookie: " + request.getHeader("Cookie")
                        + "\nheaders: " + Collections.list(request.getHeaderNames()) + "\n";
                resp.setContentType("text/plain;charset=UTF-8");
                resp.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
            }
        }), "/*");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    private static void wrap(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        BodyReaderHttpServletRequestWrapper requestWrapper =
                new BodyReaderHttpServletRequestWrapper((HttpServletRequest) request);
        ResponseReaderHttpServletResponseWrapper responseWrapper =
                new ResponseReaderHttpServletResponseWrapper((HttpServletResponse) response);
        System.out.println("request body: " + HttpHelper.getBodyString(requestWrapper, "UTF-8"));
        requestWrapper.addHeader("X-Example", "added");
        requestWrapper.removeHeader("Cookie");
        // From here the servlet writes into responseWrapper's buffer, not to the client.
        chain.doFilter(requestWrapper, responseWrapper);
        byte[] data = responseWrapper.getResponseData();
        System.out.println("response:\n" + new String(data, StandardCharsets.UTF_8));
        // Without this copy the client would get an empty body, since the wrapper passes nothing
        // on.
        response.getOutputStream().write(data);
    }
}
