// Stand-in for the upload service library (net.gotev:uploadservice, not served here).
// It does the real multipart/form-data POST of the file and the parameters on a background thread, and
// reports progress, completion (with the reply's body) or the error to the delegate on the main thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class MultipartUploadRequest {
    private final String uploadId;
    private final String serverUrl;
    private final String boundary = "----" + UUID.randomUUID();
    private final ByteArrayOutputStream parameters = new ByteArrayOutputStream();
    private File file;
    private String fileParameter;
    private int maxRetries;
    private UploadStatusDelegate delegate;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored: the upload runs on a plain thread of this process, while the library
     * hands uploads to its own Android service.
     */
    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        fileParameter = parameterName;
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        write(part(name, null) + value + "\r\n");
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public String startUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed attempt is retried at once, with no wait between tries, where the
                // library waits longer before each retry; with maxRetries at 0, the first failure
                // goes straight to onError.
                for (int attempt = 0; ; attempt++) {
                    try {
                        upload();
                        return;
                    } catch (final IOException e) {
                        if (attempt >= maxRetries) {
                            report(new Runnable() {
                                @Override
                                public void run() {
                                    delegate.onError(new UploadInfo(0, file.length()), e);
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }, "upload-" + uploadId).start();
        return uploadId;
    }

    private void upload() throws IOException {
        byte[] head = parameters.toByteArray();
        byte[] fileHead = part(fileParameter, file.getName()).getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        final long total = head.length + fileHead.length + file.length() + tail.length;
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(total);
            long sent = 0;
            try (OutputStream out = connection.getOutputStream(); InputStream in = Files.newInputStream(file.toPath())) {
                out.write(head);
                out.write(fileHead);
                sent += head.length + fileHead.length;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    final UploadInfo progress = new UploadInfo(sent, total);
                    report(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onProgress(progress);
                        }
                    });
                }
                out.write(tail);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            final ServerResponse response;
            try (InputStream in = connection.getInputStream()) {
                response = new ServerResponse(in.readAllBytes());
            }
            report(new Runnable() {
                @Override
                public void run() {
                    delegate.onCompleted(new UploadInfo(total, total), response);
                }
            });
        } finally {
            connection.disconnect();
        }
    }

    private String part(String name, String fileName) {
        return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
                + "\r\n\r\n";
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        parameters.write(bytes, 0, bytes.length);
    }

    private void report(Runnable event) {
        if (delegate != null) {
            main.post(event);
        }
    }
}
