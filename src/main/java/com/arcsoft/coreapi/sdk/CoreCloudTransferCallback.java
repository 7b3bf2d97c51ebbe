/*
 * Receives the progress that CoreCloudAPI forwards from onDownloadProgress and onUploadProgress
 * once it is registered through setCallback.
 */
package com.arcsoft.coreapi.sdk;

public interface CoreCloudTransferCallback {
	public void onDownloadProgress(String pszGUID, String pszServerUrl, long lFinishSize, long lTotalSize);
	public void onUploadProgress(String pszGUID, String pszServerUrl, long lBlockIndex, long lFinishSize, long lTotalSize);
}
