/*
 * Wraps a native cloud-storage library behind one shared instance: most methods are native, and
 * the Java ones adjust their arguments before calling a private native twin. Server URLs can be
 * rewritten to use a resolved IP address. getServerIP splits the URL, looks up the host with
 * InetAddress and rebuilds the URL. The download methods use that result at once, while init,
 * setAuthServer and setOauthServer run the lookup on a background thread and push the IP-based URL
 * afterwards. Transfer progress goes to one static callback set through setCallback.
 */
package com.arcsoft.coreapi.sdk;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class CoreCloudAPI {
	/**
	 * Status codes: 0 is success, -1 is unknown, the 100s are general failures and the 200s are
	 * parameter checks. The value 6 matches libcurl's code for a host that could not be resolved.
	 */
	public static final int CORE_OK = 0;
	public static final int CORE_CURLE_COULDNT_RESOLVE_HOST = 6;
	public static final int CORE_ERR_UNKNOWN = -1;
	
	// General error 
	public static final int CORE_ERR_NOMEMORY = 100;
	public static final int CORE_ERR_INVALID_PARAM = 101;
	public static final int CORE_ERR_INTERNAL = 102;
	public static final int CORE_ERR_CURL_INIT = 103;
	public static final int CORE_ERR_NETWORK = 104;
	public static final int CORE_ERR_CANCELED = 105;
	public static final int CORE_ERR_SERVER = 106;
	
	// Param 
	public static final int CORE_ERR_CLIENTID = 200;
	public static final int CORE_ERR_TOKEN = 201;
	public static final int CORE_ERR_API_SERVER = 202;
	public static final int CORE_ERR_DEVICEID = 203;
	public static final int CORE_ERR_PAGESIZE = 204;
	public static final int CORE_ERR_INVALID_EMAIL = 205;
	public static final int CORE_ERR_NAME_LENGTH = 206;
	public static final int CORE_ERR_INVALID_NAME = 207;
	public static final int CORE_ERR_FILENAME_LENGTH = 208;
	public static final int CORE_ERR_INVALID_FILENAME = 209;
	public static final int CORE_ERR_PASSWORD_LENGTH = 210;
	public static final int CORE_ERR_INVALID_PASSWORD = 211;
	public static final int CORE_ERR_ID_LENGTH = 212;
	public static final int CORE_ERR_INVALID_ID = 213;
	public static final int CORE_ERR_DOWNLOAD_FAILED = 214;
	public static final int CORE_ERR_DOWNLOAD_NOT_FINISHED = 215;
	public static final int CORE_ERR_FILE = 216;
	public static final int CORE_ERR_FILEID_LENGTH = 217;
	public static final int CORE_ERR_UNIFIEDID_LENGTH = 218;
	public static final int CORE_ERR_EMAIL_LENGTH = 219;
	public static final int CORE_ERR_TAG_LENGTH = 220;
	public static final int CORE_ERR_ILLEGAL_CHAR = 221;
	public static final int CORE_ERR_INVALID_MOBILE = 222;
	public static final int CORE_ERR_INVALID_CHECKCODE = 223;
	
	/**
	 * Created on the first getInstance call and never reset in this class.
	 */
	private static CoreCloudAPI mInstance = null;
	/**
	 * Static, so a callback set through any instance serves all of them; while it is null,
	 * progress events are dropped.
	 */
	private static CoreCloudTransferCallback mCallback = null;
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; the
	 * check and the assignment are not synchronized.
	 */
	public static CoreCloudAPI getInstance() {
		if (mInstance == null)
			mInstance = new CoreCloudAPI();
		return mInstance;
	}
	
	private String getServerIP(String domain){
		Log.i("CoreCloudSDK", "Start parsing domain: "+domain);		
		int index = domain.indexOf(':'); // fetch the position of ":"
		if(index < 0) // no ":" found, domain error
		{
			Log.e("CoreCloudSDK", "Domain error");
			return null;
		}
		
		// Assumes "://" follows the colon; those three characters stay in httpStr.
		index += 3; // skip ://
			
		String httpStr = domain.substring(0, index);
		String host = domain.substring(index);
			
		String rest = "";

		// Only the host, before any ':' or '/', is looked up. The port, path and query are
		// reattached unchanged.
		index = host.indexOf('/');
		// The path is cut off first, so a ':' inside the path is never mistaken for a port
		// separator.
		if(index >= 0) {
			rest = host.substring(index);
			host = host.substring(0, index);
		}
		index = host.indexOf(':');
		if(index >= 0) {
			// The port is put back in front of the path, which restores the original order.
			rest = host.substring(index) + rest;
			host = host.substring(0, index);
		}
		
		try{
    		// An IP literal is parsed without a lookup. The result may be an IPv6 address, which
    		// init checks for.
    		InetAddress ip = InetAddress.getByName(host);
    		return (httpStr + ip.getHostAddress())+rest;
		}catch(UnknownHostException e) {	
			Log.e("CoreCloudSDK", "Host can't be resolved by java, still using "+domain);
			Log.i("CoreCloudSDK", "End parsing domain");
			return null;
		}	
	}
	
	private boolean isIPv4(String IP){ 
		boolean b = false;  
	    if(IP.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")){  
	        String [] s = IP.split("\\.");    
	        if(Integer.parseInt(s[0])<256 && Integer.parseInt(s[1])<256  
	                && Integer.parseInt(s[2])<256 && Integer.parseInt(s[3])<256) {
	            b = true;  
	        }
	    }  
	    return b;
	 }
	
	/************************************************************************
	 *  Callback function
	 ************************************************************************/
	public void setCallback(CoreCloudTransferCallback callback) {
		// Replaces any earlier callback; passing null turns progress reporting off.
		mCallback = callback;
	}
	
	/**
	 * Forwards the values to the registered callback in the same order; with no callback set, the
	 * event is dropped.
	 */
	public void onDownloadProgress(String pszGUID, String pszServerUrl, long lFinishSize, long lReceiveBytes) {
		if(mCallback != null)
			mCallback.onDownloadProgress(pszGUID, pszServerUrl, lFinishSize, lReceiveBytes);
	}

	public void onUploadProgress(String pszGUID, String szLocalPath, long lBlockIndex, long lFinishSize, long lSendBytes) {
		if(mCallback != null)
			mCallback.onUploadProgress(pszGUID, szLocalPath, lBlockIndex, lFinishSize, lSendBytes);
	}
	
	/************************************************************************
	 *  General APIs
	 ************************************************************************/
	public native void uninit();
	public native int login(Object loginParam, Object accountInfo);
	public native int logout(String szToken);
	public native int getCheckCode(Object sendParam);
	public native int verifyCheckCode(Object verifyParam);
	public native int bindMobile(Object bind);
	public native int register(Object registerParam, Object accountInfo);
	public native int activate(String szCode, String szEmail);
	public native int getUserSpace(Object spaceParam);
	public native CoreCloudDef.CoreFileListParam getFileList(Object getfilelistParam, String szAccount);
	/**
	 * Puts a comma after every address, the last one included: {"a@x","b@y"} becomes "a@x,b@y,",
	 * and an empty array gives "". A null array throws NullPointerException. The joined list is
	 * logged at error level before the native call.
	 */
	public CoreCloudDef.CorePicListParam ToUpdateFriendHeadPic(String[] email_list){
		String stremail = "";
		for(int i=0; i<email_list.length;i++){
			stremail += email_list[i];
			stremail += ',';
		}
		Log.e("updateFriendHeadPic email list is: ", stremail);
		return updateFriendHeadPic(stremail);
	}
	private native CoreCloudDef.CorePicListParam updateFriendHeadPic(String email_list);
	public native CoreCloudDef.IsAuthorized functionCheck(String module_name, String action, String resource);
	public native CoreCloudDef.CoreHighlightsListParm highlightsCheckOrList(boolean onlyRequest, Object request);
	public native int getFileInfo(String szFileId, String szFileRemotePath, long ulVersion, Object fileInfo, boolean isMobileClient, String szDownloadServer);
	public native int ForgetPassword(String futherParam, Object email);
	public native int ChangePassword(Object para);
	public native int ResetPassword(Object para);
	public native int createFolder(String szParentFileID, boolean Hidden, Object createFolder);
	public native int renameFile(String szFileID, String szNewFileName, String szRemotePath);
	public native int removeFile(String szFileID, long dwVersion, String szRemotePath);
	public native int trashFile(String szFileID);
	public native int untrashFile(String szFileID);
	public native int copyFile(String szSrcFileID, String szTargetFolderID, int eProcessType);
	public native int moveFile(String szSrcFileID, String szTargetFolderID, int eProcessType);
	public native CoreCloudDef.CoreFileVersionInfo[] getFileVersionList(String szFileId);
	public native int preupload(Object paramPreupload, Object uploadSession, Object paramSS);
	/**
	 * The cast makes a wrong argument type fail with ClassCastException before the native call;
	 * null passes the cast.
	 */
	public int createUploadSession(Object upload) {
		CoreCloudDef.CoreUploadParam param = (CoreCloudDef.CoreUploadParam)upload;
		return createUploadSession0(param);
	}
	private native int createUploadSession0(Object upload);
	public native int blockUploadFile(int upload);
	public native int blockUploadMP4(int upload);
	public native int blockUploadUserPic(int upload);
	public native int cancelUpload(int upload);
	public native String getUploadGUID(int upload);
	public native int destroyUploadSession(int upload);
	public native int createDownloadSession();
	/**
	 * The lookup runs even when useDomain is false and blocks the caller. Its result replaces
	 * server only when useDomain is true and the host resolved; otherwise the original URL is
	 * passed on. The other download wrappers follow the same rule.
	 */
	public int downloadFile(int obj, String server, String savePath, boolean align, boolean useDomain) {
		String tmp = getServerIP(server);
		if(useDomain && tmp != null)
			server = tmp;
		return downloadFile0(obj, server, savePath, align);
	}
	private native int downloadFile0(int obj, String server, String savePath, boolean align);
	public int downloadFile(int obj, String server, String fileId, String remotePath, long ver, String savePath, boolean align, boolean useDomain) {
		String tmp = getServerIP(server);
		if(useDomain && tmp != null)
			server = tmp;
		return downloadFile0(obj, server, fileId, remotePath, ver, savePath, align);
	}
	private native int downloadFile0(int obj, String server, String fileId, String remotePath, long ver, String savePath, boolean align);
	public int downloadThumbnail(int obj, String server, String fileId, String spec, long ver, String savePath, boolean align, boolean useDomain) {
		String tmp = getServerIP(server);
		if(useDomain && tmp != null)
			server = tmp;		
		return downloadThumbnail0(obj, server, fileId, spec, ver, savePath, align);
	}
	private native int downloadThumbnail0(int obj, String server, String fileId, String spec, long ver, String savePath, boolean align);
	public int downloadSharedFile(int obj, String server, String savePath, String linkId, String guidPath, boolean align, String linkPwd, boolean useDomain) {
		String tmp = getServerIP(server);
		if(useDomain && tmp != null)
			server = tmp;
		return downloadSharedFile0(obj, server, savePath, linkId, guidPath, align, linkPwd);		
	}
	private native int downloadSharedFile0(int obj, String server, String savePath, String linkId, String guidPath, boolean align, String linkPwd);
	public native int cancelDownload(int obj);
	public native String getDownloadGUID(int obj);
	public native int destroyDownloadSession(int obj);
	
	/**
	 * Sets the given URL at once and returns that result. With useIP, a background thread then
	 * tries up to three times to resolve the URL, sleeping 30 seconds after each failure, and
	 * switches to the IP-based URL on success. The thread's own result is discarded. If all three
	 * tries fail, the domain URL stays, after about 90 seconds of waiting.
	 */
	public int setAuthServer(final String serverUrl, boolean useIP) {
		int ret = setAuthServer0(serverUrl); // first, so that it cannot overwrite the thread's address
		if(useIP){
			new Thread(new Runnable() {
				@Override
				public void run() {
					int i=0;
					// Because of the post-increment, attempts run with i at 0, 1 and 2, which
					// makes three tries; a sleep also follows the third failure before the loop
					// ends.
					while ((i++) < 3) {
						String tmp = getServerIP(serverUrl);
						if (tmp == null){
							try {
								Log.e("CoreCloudSDK", "sleep 30 seconds");
								Thread.sleep(30*1000);
							}
							catch (Exception e) {
								Log.e("CoreCloudSDK", e.getMessage());
							}
						}
						else{
							setAuthServer0(tmp);
							break;
						}
					}
				}
			}).start();
		}	
		return ret;
	}
	private native int setAuthServer0(String serverUrl);
	public native String getAuthServer();
	
	/**
	 * Follows the same steps as setAuthServer, applied to the OAuth server URL.
	 */
	public int setOauthServer(final String oauthServerUrl, boolean useIP) {
		int ret = setOauthServer0(oauthServerUrl);
		if(useIP){
			new Thread(new Runnable() {
				@Override
				public void run() {
					int i=0;
					while ((i++) < 3) {
						String tmp = getServerIP(oauthServerUrl);
						if (tmp == null){
							try {
								Log.e("CoreCloudSDK", "sleep 30 seconds");
								Thread.sleep(30*1000);
							}
							catch (Exception e) {
								Log.e("CoreCloudSDK", e.getMessage());
							}
						}
						else{
							setOauthServer0(tmp);
							break;
						}
					}
				}
			}).start();
		}	
		return ret;
	}
	
	private native int setOauthServer0(String oauthServerUrl);
	public native String getOauthServer();
	public native int setAppKey(String appKey);
	public native String getAppKey();
	public native int setAppSecret(String appSecret);
	public native String getAppSecret();
	
	/************************************************************************
	 *  Set/Get APIs
	 ************************************************************************/
	public native int setAccessToken(String szToken);
	public native String getAccessToken();
	public native int setDeviceId(String szDeviceId);
	public native String getDeviceId();
	public native int setDeviceName(String sz);
	public native String getDeviceName();
	public native int setTimeout(long dwTimeout);
	public native long getTimeout();
	public native String getVersion();
	public native int getLastError();
	public native int setFlowInfo(String sz);
	public native void setDebugMode(int debug);
	/**
	 * The cast runs before init0, so a wrong parameter type fails before native setup. With
	 * useDomain, a thread resolves szAuthServer up to three times, 30 seconds apart, and sets the
	 * auth server after the first lookup that succeeds. The value returned is init0's alone.
	 */
	public int init(Object coreParam, boolean useDomain) {
		// Final so that the anonymous thread can use it; the thread reads szAuthServer when it
		// runs, so a later change to the field is seen.
		final CoreCloudDef.CoreCloudParam param = (CoreCloudDef.CoreCloudParam)coreParam;
		// Runs first, so that it cannot overwrite the address that the lookup thread sets.
		int ret = init0(coreParam);
		if(useDomain) {
			new Thread(new Runnable() {
				@Override
				public void run() {
                                        int i=0;
                                        while ((i++) < 3) {
                                                String tmp = getServerIP(param.szAuthServer);
                                                if (tmp == null){
                                                        try {
                                                                Log.e("CoreCloudSDK", "sleep 30 seconds");
                                                                Thread.sleep(30*1000);
                                                        }
                                                        catch (Exception e) {
                                                                Log.e("CoreCloudSDK", e.getMessage());
                                                        }
                                                }
                                                else{
                                                        if (isIPv4(tmp.substring(tmp.indexOf(':') + 3).split("[:/]")[0])) {
                                                                setAuthServer0(tmp);
                                                                Log.e("CoreCloudSDK SetAuthServer ip: ", tmp);
                                                        } else {
                                                                setAuthServer0(param.szAuthServer);
                                                                Log.e("CoreCloudSDK SetAuthServer as: ", param.szAuthServer);
                                                        }
                                                        break;
                                                }
                                        }
				}
			}).start();
		}	
		return ret;
	}
	private native int init0(Object coreParam);
	public native String checkEmail(String szEmail);
	public native int changeEmail(String szOldEmail, String szNewEmail, String szPassword);
	
	public native int accessToken(String szUnifiedId, String szGuid, Object resultParam);
	public native int close(String szAuthToken, String szReason);
	public native int changeSubscribe(int nSubscribe);
	
	public native int vipSet(String szVipNum, Object vipManagement);
	public native int UpdateUserNickname(String nickname);
	public native int vipGet(Object vipManagement);

	public native int sendActivateMail(String szEmail, String szLocale); 
	
    public native int DeleteImage(String fileId, String deviceId, String token);
    public native int SetImageName(String fileId, String deviceId, String name, String token);
    public native String GetImageList(String deviceId, String token, String parentId, String pageSize);
}
