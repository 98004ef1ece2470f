// Stand-in for the upload service library (net.gotev:uploadservice, not served here).
package net.gotev.uploadservice;

public interface UploadStatusDelegate {

    void onProgress(UploadInfo uploadInfo);

    void onError(UploadInfo uploadInfo, Exception exception);

    void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(UploadInfo uploadInfo);
}
