// Stand-in for the upload service library (net.gotev:uploadservice, not served here).
package net.gotev.uploadservice;

public class UploadInfo {
    private final long uploadedBytes;
    private final long totalBytes;

    UploadInfo(long uploadedBytes, long totalBytes) {
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public int getProgressPercent() {
        return totalBytes == 0 ? 0 : (int) (uploadedBytes * 100 / totalBytes);
    }
}
