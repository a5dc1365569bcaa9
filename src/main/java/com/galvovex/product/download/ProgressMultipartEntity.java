/*
 * Wraps the stream given to writeTo in a counting filter. Every byte the multipart body writes
 * raises a running total, which is reported to the listener on the writing thread.
 */
package com.galvovex.product.download;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart body that tells its listener how many bytes have been sent so far while it is
 * written out.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    /**
     * Receives the running total of bytes written, after every write.
     */
    public interface ProgressListener {
        void onProgress(long written);
    }

    private final ProgressListener listener;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter is made for each writeTo call, so a body written again starts counting
        // from 0 instead of adding to the last total.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    // Passes every byte on and reports the total so far.
    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long written;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            written += len;
            listener.onProgress(written);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            written++;
            listener.onProgress(written);
        }
    }
}
