package com.arcsoft.coreapi.sdk;

import static com.arcsoft.coreapi.sdk.CoreCloudAPI.*;
import static com.arcsoft.coreapi.sdk.CoreCloudDef.*;

import com.arcsoft.coreapi.sdk.CoreCloudDef.*;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native SDK behind CoreCloudAPI and for its cloud, run under Robolectric. All is
 * kept in memory: the SDK's settings and session, the cloud's accounts, the codes it sends, and the
 * drive's files with their bytes and versions. Each call sets the code that getLastError returns.
 */
@Implements(CoreCloudAPI.class)
public class ShadowCoreCloudAPI {
	/** The codes that the cloud sent (activation, mobile check code, password reset), by address. */
	public static final Map<String, String> outbox = new HashMap<>();
	static final long SPACE = 10L << 30;
	static final int DOWNLOAD_BLOCK = 64 * 1024;
	static final List<Account> accounts = new ArrayList<>();
	static final Map<String, Node> files = new LinkedHashMap<>();
	static final Map<String, Upload> pending = new HashMap<>();
	static final Map<Integer, Session> sessions = new HashMap<>();
	static long nextId;
	static String authServer, oauthServer, appKey, appSecret, caPath, accessToken, deviceId, deviceName, flowInfo;
	static long timeout;
	static int channel, debugMode, lastSession;
	static volatile int lastError;

	@RealObject
	CoreCloudAPI real;

	static class Account {
		long id;
		String email, mobile, password, name, locale, unifiedId, token, vipNum, pic;
		int status, subscribe;
	}

	static class Node {
		String id, parent, name, deviceId, comments, summary;
		long owner, created;
		boolean folder, hidden, trashed;
		int type;
		List<Version> versions = new ArrayList<>();
	}

	static class Version {
		final int no;
		final byte[] data;
		final long fileTime, time = System.currentTimeMillis();

		Version(int no, byte[] data, long fileTime) {
			this.no = no;
			this.data = data;
			this.fileTime = fileTime;
		}
	}

	static class Upload {
		CorePreuploadParam pre;
		long owner;
		String deviceId;
		byte[] data;
		BitSet got = new BitSet();
	}

	static class Session {
		final String guid = UUID.randomUUID().toString();
		CoreUploadParam upload;
		volatile boolean canceled;
	}

	@Resetter
	public static void reset() {
		outbox.clear();
		accounts.clear();
		files.clear();
		pending.clear();
		sessions.clear();
		nextId = lastSession = 0;
		forget();
	}

	static void forget() {
		authServer = oauthServer = appKey = appSecret = caPath = accessToken = deviceId = deviceName = flowInfo = null;
		timeout = channel = debugMode = 0;
		lastError = CORE_OK;
	}

	static int ret(int code) {
		lastError = code;
		return code;
	}

	static <T> T ret(int code, T value) {
		lastError = code;
		return code == CORE_OK ? value : null;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	// Job 1: settings

	@Implementation
	protected int init0(Object coreParam) {
		CoreCloudParam p = (CoreCloudParam) coreParam;
		if (empty(p.szAuthServer))
			return ret(CORE_ERR_API_SERVER);
		authServer = p.szAuthServer;
		appKey = p.szAppKey;
		appSecret = p.szAppSecret;
		caPath = p.szCaCrtPath;
		deviceId = p.szDeviceID;
		deviceName = p.szDeviceName;
		channel = p.eChannelId;
		return ret(CORE_OK);
	}

	@Implementation
	protected void uninit() {
		forget();
	}

	@Implementation
	protected int setAuthServer0(String serverUrl) {
		if (empty(serverUrl))
			return ret(CORE_ERR_API_SERVER);
		authServer = serverUrl;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getAuthServer() {
		return ret(CORE_OK, authServer);
	}

	@Implementation
	protected int setOauthServer0(String oauthServerUrl) {
		if (empty(oauthServerUrl))
			return ret(CORE_ERR_API_SERVER);
		oauthServer = oauthServerUrl;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getOauthServer() {
		return ret(CORE_OK, oauthServer);
	}

	@Implementation
	protected int setAppKey(String s) {
		if (empty(s))
			return ret(CORE_ERR_CLIENTID);
		appKey = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getAppKey() {
		return ret(CORE_OK, appKey);
	}

	@Implementation
	protected int setAppSecret(String s) {
		if (empty(s))
			return ret(CORE_ERR_CLIENTID);
		appSecret = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getAppSecret() {
		return ret(CORE_OK, appSecret);
	}

	@Implementation
	protected int setAccessToken(String s) {
		accessToken = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getAccessToken() {
		return ret(CORE_OK, accessToken);
	}

	@Implementation
	protected int setDeviceId(String s) {
		if (empty(s))
			return ret(CORE_ERR_DEVICEID);
		deviceId = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getDeviceId() {
		return ret(CORE_OK, deviceId);
	}

	@Implementation
	protected int setDeviceName(String s) {
		deviceName = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getDeviceName() {
		return ret(CORE_OK, deviceName);
	}

	@Implementation
	protected int setTimeout(long t) {
		if (t < 0)
			return ret(CORE_ERR_INVALID_PARAM);
		timeout = t;
		return ret(CORE_OK);
	}

	@Implementation
	protected long getTimeout() {
		lastError = CORE_OK;
		return timeout;
	}

	@Implementation
	protected String getVersion() {
		return ret(CORE_OK, "1.0-stand-in");
	}

	@Implementation
	protected int getLastError() {
		return lastError;
	}

	@Implementation
	protected int setFlowInfo(String s) {
		flowInfo = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected void setDebugMode(int debug) {
		debugMode = debug;
		lastError = CORE_OK;
	}
}
