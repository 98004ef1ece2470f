// Stand-in for the upload service library (net.gotev:uploadservice, not served here).
package net.gotev.uploadservice;

import java.nio.charset.StandardCharsets;

public class ServerResponse {
    private final byte[] body;

    ServerResponse(byte[] body) {
        this.body = body;
    }

    public String getBodyAsString() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
