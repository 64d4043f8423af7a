/*
 * Captures everything written to the response in an in-memory buffer instead of passing it to the
 * wrapped response. Output through getOutputStream and getWriter ends up in that same buffer. Both
 * accessors are created on first use and reused afterwards. getResponseData flushes the writer and
 * returns the bytes captured so far.
 */
package icu.zhhll.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 监视响应
 */
public class ResponseReaderHttpServletResponseWrapper extends HttpServletResponseWrapper {

    //保存响应输出
    private ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * Created on the first getOutputStream call and reused afterwards, so every write lands in the
     * same buffer.
     */
    private ServletOutputStream filterOutput;

    /**
     * Kept so that getResponseData can flush characters still held inside it.
     */
    private PrintWriter writer;

    //创建
    public ResponseReaderHttpServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {

        if (filterOutput == null) {
            filterOutput =  new ServletOutputStream() {
                @Override
                public void write(int b) throws IOException {
                    // Bytes only go into the buffer here; nothing reaches the client unless a
                    // caller writes the captured data out.
                    output.write(b);
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                }
            };

        }

        return filterOutput;
    }

    /**
     * Writes into the same buffer as getOutputStream, in the response's character encoding.
     */
    @Override
    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
        }
        return writer;
    }

    /**
     * Returns the bytes captured so far; the wrapped response receives none of them, so a filter
     * writes them on itself.
     */
    public byte[] getResponseData() {
        if (writer != null) {
            // The OutputStreamWriter holds encoded characters until flushed, so without this step
            // text written through getWriter could be missing from the result.
            writer.flush();
        }
        return output.toByteArray();
    }
}
