/*
 * Replaces CoreCloudAPI's methods under Robolectric with an in-memory model kept in static fields:
 * accounts found by e-mail or mobile, file nodes with numbered versions, pending uploads by UUID
 * and transfer sessions by integer handle. Codes meant for a user go into outbox, keyed by
 * address, where tests read them. Result codes pass through ret into lastError, which getLastError
 * reports, and the account and drive methods that act for a signed-in user look up the account by
 * the current access token. reset, registered as the resetter, empties all of this between tests.
 */
package com.arcsoft.coreapi.sdk;

import static com.arcsoft.coreapi.sdk.CoreCloudAPI.*;
import static com.arcsoft.coreapi.sdk.CoreCloudDef.*;

import com.arcsoft.coreapi.sdk.CoreCloudDef.*;
import java.io.*;
import java.util.*;
import org.json.*;
import org.robolectric.annotation.*;

/** Stand-in for the native SDK behind CoreCloudAPI and for its cloud, in memory, under Robolectric. */
@Implements(CoreCloudAPI.class)
public class ShadowCoreCloudAPI {
	/** The codes that the cloud sent, by address. */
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
	static int debugMode, lastSession;
	static volatile int lastError;

	@RealObject
	CoreCloudAPI real;

	static class Account {
		long id;
		String email, mobile, password, name, unifiedId, token, vipNum, pic;
		int status, subscribe;
	}

	static class Node {
		String id, parent, name, deviceId;
		long owner, created;
		boolean folder, hidden, trashed;
		int type;
		List<Version> versions = new ArrayList<>();
	}

	static class Version {
		final int no;
		final byte[] data;
		final long time = System.currentTimeMillis();

		Version(int no, byte[] data) {
			this.no = no;
			this.data = data;
		}
	}

	static class Upload {
		CorePreuploadParam pre;
		long owner;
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
		timeout = debugMode = 0;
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

	// Settings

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
		return authServer;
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
		return oauthServer;
	}

	@Implementation
	protected int setAppKey(String s) {
		appKey = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getAppKey() {
		return appKey;
	}

	@Implementation
	protected int setAppSecret(String s) {
		appSecret = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getAppSecret() {
		return appSecret;
	}

	@Implementation
	protected int setAccessToken(String s) {
		accessToken = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getAccessToken() {
		return accessToken;
	}

	@Implementation
	protected int setDeviceId(String s) {
		deviceId = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getDeviceId() {
		return deviceId;
	}

	@Implementation
	protected int setDeviceName(String s) {
		deviceName = s;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getDeviceName() {
		return deviceName;
	}

	@Implementation
	protected int setTimeout(long t) {
		timeout = t;
		return ret(CORE_OK);
	}

	@Implementation
	protected long getTimeout() {
		return timeout;
	}

	@Implementation
	protected String getVersion() {
		return "1.0-stand-in";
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

	// Accounts

	static Account account(String address) {
		for (Account a : accounts)
			if (a.status != eUserStatus_Deleted && address != null && (address.equalsIgnoreCase(a.email) || address.equals(a.mobile)))
				return a;
		return null;
	}

	static Account byToken(String token) {
		for (Account a : accounts)
			if (token != null && token.equals(a.token))
				return a;
		return null;
	}

	/** The account of the access token, or null with CORE_ERR_TOKEN as the last error. */
	static Account session() {
		Account a = byToken(accessToken);
		lastError = a == null ? CORE_ERR_TOKEN : CORE_OK;
		return a;
	}

	static boolean isEmail(String s) {
		return s != null && s.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+");
	}

	static boolean isMobile(String s) {
		return s != null && s.matches("\\+?\\d{5,15}");
	}

	static void send(String address) {
		outbox.put(address, String.format("%06d", new Random().nextInt(1000000)));
	}

	/** True when code is the one sent to address; it is then used up. */
	static boolean take(String address, String code) {
		return code != null && code.equals(outbox.get(address)) && outbox.remove(address) != null;
	}

	static void fill(CoreAccountInfo i, Account a) {
		if (i == null)
			return;
		i.ulUserID = a.id;
		i.szUserName = a.name;
		i.szEmail = a.email;
		i.szMobile = a.mobile;
		i.szUnifiedId = a.unifiedId;
		i.szToken = a.token;
		i.eUserStatus = a.status;
		i.nSubscribe = a.subscribe;
		i.ulVipnum = a.vipNum;
		i.llMaxSpace = SPACE;
	}

	static int fill(CoreVipManagementParam v, Account a) {
		v.ulUserID = a.id;
		v.ulVipnum = a.vipNum;
		v.szEmail = a.email;
		v.szUnifiedId = a.unifiedId;
		return ret(CORE_OK);
	}

	@Implementation
	protected String checkEmail(String szEmail) {
		if (!isEmail(szEmail))
			return ret(CORE_ERR_INVALID_EMAIL, null);
		return ret(CORE_OK, new JSONObject(Map.of("registered", account(szEmail) != null)).toString());
	}

	/** Signs up by e-mail, or by mobile with its check code when no e-mail is given. */
	@Implementation
	protected int register(Object registerParam, Object accountInfo) {
		CoreRegisterParam r = (CoreRegisterParam) registerParam;
		boolean byMobile = empty(r.szEmail);
		if (!byMobile && (!isEmail(r.szEmail) || account(r.szEmail) != null))
			return ret(CORE_ERR_INVALID_EMAIL);
		if (byMobile && (!isMobile(r.szMobile) || account(r.szMobile) != null))
			return ret(CORE_ERR_INVALID_MOBILE);
		if (empty(r.szPassword))
			return ret(CORE_ERR_PASSWORD_LENGTH);
		if (byMobile && !take(r.szMobile, r.szCheckCode))
			return ret(CORE_ERR_INVALID_CHECKCODE);
		Account a = new Account();
		a.id = ++nextId;
		a.unifiedId = UUID.randomUUID().toString();
		a.email = byMobile ? null : r.szEmail;
		a.mobile = byMobile ? r.szMobile : null;
		a.password = r.szPassword;
		a.name = r.szUserName;
		a.subscribe = r.nSubscribe;
		a.status = byMobile || r.bDirectlyActivate ? eUserStatus_Normal : eUserStatus_Unactivated;
		accounts.add(a);
		if (r.bSendActivateEmail && a.status == eUserStatus_Unactivated)
			send(a.email);
		fill((CoreAccountInfo) accountInfo, a);
		return ret(CORE_OK);
	}

	@Implementation
	protected int sendActivateMail(String szEmail, String szLocale) {
		if (!isEmail(szEmail) || account(szEmail) == null)
			return ret(CORE_ERR_INVALID_EMAIL);
		send(szEmail);
		return ret(CORE_OK);
	}

	@Implementation
	protected int activate(String szCode, String szEmail) {
		Account a = account(szEmail);
		if (a == null)
			return ret(CORE_ERR_INVALID_EMAIL);
		if (!take(szEmail, szCode))
			return ret(CORE_ERR_INVALID_CHECKCODE);
		a.status = eUserStatus_Normal;
		return ret(CORE_OK);
	}

	/** An account that is not active gets its status filled and CORE_ERR_INVALID_EMAIL. */
	@Implementation
	protected int login(Object loginParam, Object accountInfo) {
		CoreLoginParam p = (CoreLoginParam) loginParam;
		Account a = account(p.szEmail);
		if (a == null)
			return ret(CORE_ERR_INVALID_EMAIL);
		if (!a.password.equals(p.szPassword))
			return ret(CORE_ERR_INVALID_PASSWORD);
		if (a.status == eUserStatus_Normal)
			accessToken = a.token = UUID.randomUUID().toString();
		fill((CoreAccountInfo) accountInfo, a);
		return ret(a.status == eUserStatus_Normal ? CORE_OK : CORE_ERR_INVALID_EMAIL);
	}

	int signOut(String token, boolean close) {
		Account a = byToken(token);
		if (a == null)
			return ret(CORE_ERR_TOKEN);
		a.token = null;
		if (close)
			a.status = eUserStatus_Deleted;
		if (token.equals(accessToken))
			accessToken = null;
		return ret(CORE_OK);
	}

	@Implementation
	protected int logout(String szToken) {
		return signOut(szToken, false);
	}

	@Implementation
	protected int close(String szAuthToken, String szReason) {
		return signOut(szAuthToken, true);
	}

	@Implementation
	protected int accessToken(String szUnifiedId, String szGuid, Object resultParam) {
		Account a = session();
		if (a == null)
			return lastError;
		if (!a.unifiedId.equals(szUnifiedId))
			return ret(CORE_ERR_INVALID_ID);
		CoreAccessTokenResultParam r = (CoreAccessTokenResultParam) resultParam;
		r.ulUserID = a.id;
		r.szUnifiedId = a.unifiedId;
		r.szEmail = a.email;
		r.szDeviceID = szGuid;
		return ret(CORE_OK);
	}

	@Implementation
	protected int getCheckCode(Object sendParam) {
		CoreSendParam p = (CoreSendParam) sendParam;
		if (!isMobile(p.szMobile))
			return ret(CORE_ERR_INVALID_MOBILE);
		send(p.szMobile);
		return ret(CORE_OK);
	}

	@Implementation
	protected int verifyCheckCode(Object verifyParam) {
		CoreVerifyParam p = (CoreVerifyParam) verifyParam;
		if (!isMobile(p.szMobile))
			return ret(CORE_ERR_INVALID_MOBILE);
		return ret(p.szCheckCode != null && p.szCheckCode.equals(outbox.get(p.szMobile)) ? CORE_OK : CORE_ERR_INVALID_CHECKCODE);
	}

	@Implementation
	protected int bindMobile(Object bind) {
		CoreBindParam b = (CoreBindParam) bind;
		Account a = account(b.szEmail);
		if (a == null)
			return ret(CORE_ERR_INVALID_EMAIL);
		if (!isMobile(b.szMobile) || account(b.szMobile) != null)
			return ret(CORE_ERR_INVALID_MOBILE);
		if (!take(b.szMobile, b.szCheckCode))
			return ret(CORE_ERR_INVALID_CHECKCODE);
		a.mobile = b.szMobile;
		return ret(CORE_OK);
	}

	@Implementation
	protected int ChangePassword(Object para) {
		CoreChangePasswdParam p = (CoreChangePasswdParam) para;
		Account a = account(p.szEmail);
		if (a == null)
			return ret(CORE_ERR_INVALID_EMAIL);
		if (!a.password.equals(p.szOldpassword))
			return ret(CORE_ERR_INVALID_PASSWORD);
		if (empty(p.szNewPassword))
			return ret(CORE_ERR_PASSWORD_LENGTH);
		a.password = p.szNewPassword;
		return ret(CORE_OK);
	}

	/** Sends a reset code to the account's address, futherParam; the holder is left as it is. */
	@Implementation
	protected int ForgetPassword(String futherParam, Object email) {
		if (account(futherParam) == null)
			return ret(CORE_ERR_INVALID_EMAIL);
		send(futherParam);
		return ret(CORE_OK);
	}

	@Implementation
	protected int ResetPassword(Object para) {
		CoreRestPasswdParam p = (CoreRestPasswdParam) para;
		Account a = account(p.szAccout);
		if (a == null)
			return ret(CORE_ERR_INVALID_EMAIL);
		if (empty(p.szNewPassword))
			return ret(CORE_ERR_PASSWORD_LENGTH);
		if (!take(p.szAccout, p.szCheckCode))
			return ret(CORE_ERR_INVALID_CHECKCODE);
		a.password = p.szNewPassword;
		return ret(CORE_OK);
	}

	@Implementation
	protected int changeEmail(String szOldEmail, String szNewEmail, String szPassword) {
		Account a = account(szOldEmail);
		if (a == null)
			return ret(CORE_ERR_INVALID_EMAIL);
		if (!a.password.equals(szPassword))
			return ret(CORE_ERR_INVALID_PASSWORD);
		if (!isEmail(szNewEmail) || account(szNewEmail) != null)
			return ret(CORE_ERR_INVALID_EMAIL);
		a.email = szNewEmail;
		return ret(CORE_OK);
	}

	@Implementation
	protected int UpdateUserNickname(String nickname) {
		Account a = session();
		if (a == null)
			return lastError;
		if (empty(nickname))
			return ret(CORE_ERR_NAME_LENGTH);
		a.name = nickname;
		return ret(CORE_OK);
	}

	@Implementation
	protected int changeSubscribe(int nSubscribe) {
		Account a = session();
		if (a != null)
			a.subscribe = nSubscribe;
		return lastError;
	}

	@Implementation
	protected int vipSet(String szVipNum, Object vipManagement) {
		Account a = session();
		if (a == null)
			return lastError;
		if (empty(szVipNum))
			return ret(CORE_ERR_INVALID_PARAM);
		a.vipNum = szVipNum;
		return fill((CoreVipManagementParam) vipManagement, a);
	}

	@Implementation
	protected int vipGet(Object vipManagement) {
		Account a = session();
		return a == null ? lastError : fill((CoreVipManagementParam) vipManagement, a);
	}

	@Implementation
	protected int getUserSpace(Object spaceParam) {
		Account a = session();
		if (a == null)
			return lastError;
		CoreSpaceParam s = (CoreSpaceParam) spaceParam;
		s.llMaxSpace = SPACE;
		s.llUsedSpace = 0;
		for (Node n : files.values())
			if (n.owner == a.id && !n.folder)
				s.llUsedSpace += last(n).data.length;
		return ret(CORE_OK);
	}

	/** Authorised while the account has a VIP number. */
	@Implementation
	protected IsAuthorized functionCheck(String module_name, String action, String resource) {
		Account a = session();
		if (a == null)
			return null;
		IsAuthorized r = new IsAuthorized();
		r.isAuthorized = a.vipNum != null ? 1 : 0;
		return r;
	}

	@Implementation
	protected CorePicListParam updateFriendHeadPic(String email_list) {
		List<HeadPicInfo> found = new ArrayList<>();
		for (String email : email_list.split(",")) {
			Account a = account(email);
			if (a == null)
				continue;
			HeadPicInfo h = new HeadPicInfo();
			h.ulUserID = a.id;
			h.szEmail = a.email;
			h.szUserName = a.name;
			h.szUserPic = a.pic == null ? null : authServer + "/" + a.pic;
			found.add(h);
		}
		CorePicListParam r = new CorePicListParam();
		r.dwNum = found.size();
		r.pHeadPicInfo = found.toArray(new HeadPicInfo[0]);
		return ret(CORE_OK, r);
	}

	// The drive and its transfers

	static Version last(Node n) {
		return n.versions.get(n.versions.size() - 1);
	}

	static Version version(Node n, long no) {
		for (Version v : n.versions)
			if (v.no == no || no == 0 && v == last(n))
				return v;
		return null;
	}

	static List<Node> children(String parent, long owner) {
		List<Node> list = new ArrayList<>();
		for (Node n : files.values())
			if (n.owner == owner && n.parent.equals(parent))
				list.add(n);
		return list;
	}

	static Node child(String parent, String name, long owner, Node except) {
		for (Node n : children(parent, owner))
			if (n != except && !n.trashed && n.name.equals(name))
				return n;
		return null;
	}

	static boolean isFolder(String id, long owner) {
		Node n = files.get(id);
		return CORE_FILE_ID_ROOT.equals(id) || n != null && n.owner == owner && n.folder;
	}

	static Node node(long owner, String name, boolean folder) {
		Node n = new Node();
		n.id = String.valueOf(++nextId);
		n.owner = owner;
		n.name = name;
		n.folder = folder;
		n.created = System.currentTimeMillis();
		return n;
	}

	/** The id that a path names, null when missing, unless create makes its folders. */
	static String resolve(String path, long owner, boolean create) {
		String id = CORE_FILE_ID_ROOT;
		for (String name : path.split("/")) {
			if (name.isEmpty())
				continue;
			Node n = child(id, name, owner, null);
			if (n == null && !create)
				return null;
			id = (n != null ? n : place(node(owner, name, true), id, eFileProcessType_Rename)).id;
		}
		return id;
	}

	/** The file of the token's account by id, else by path; null with the fault set. */
	static Node mine(String id, String remotePath, String token) {
		Account a = byToken(token);
		Node n = a == null ? null : files.get(empty(id) && remotePath != null ? resolve(remotePath, a.id, false) : id);
		lastError = a == null ? CORE_ERR_TOKEN : n == null || n.owner != a.id ? CORE_ERR_INVALID_ID : CORE_OK;
		return lastError == CORE_OK ? n : null;
	}

	/** Puts n under parent, settling a name clash by eFileProcessType_*; returns what stands. */
	static Node place(Node n, String parent, int type) {
		Node old = child(parent, n.name, n.owner, n);
		if (old != null) {
			if (type == eFileProcessType_OverWrite_NewVersion && !old.folder && !n.folder) {
				old.versions.add(new Version(last(old).no + 1, last(n).data));
				files.remove(n.id);
				return old;
			}
			if (type == eFileProcessType_OverWrite)
				remove(old);
			String name = n.name;
			for (int i = 1; child(parent, n.name, n.owner, n) != null; i++)
				n.name = name + " (" + i + ")";
		}
		n.parent = parent;
		files.put(n.id, n);
		return n;
	}

	static void remove(Node n) {
		for (Node c : children(n.id, n.owner))
			remove(c);
		files.remove(n.id);
	}

	static Node copy(Node n, String parent, int type) {
		Node c = node(n.owner, n.name, n.folder);
		c.hidden = n.hidden;
		c.type = n.type;
		c.deviceId = n.deviceId;
		c.versions.addAll(n.versions);
		c = place(c, parent, type);
		for (Node k : children(n.id, n.owner))
			if (!k.trashed)
				copy(k, c.id, type);
		return c;
	}

	static CoreFileInfo info(CoreFileInfo i, Node n, Version v) {
		i.szFileID = n.id;
		i.szName = n.name;
		i.szParentID = n.parent;
		i.bIsFolder = n.folder;
		i.bIsHidden = n.hidden;
		i.ulCreateTime = n.created;
		i.dwFileType = n.type;
		i.szDeviceId = n.deviceId;
		i.szDownloadServer = authServer;
		if (v != null) {
			i.lVersion = v.no;
			i.llSize = v.data.length;
			i.ulModifyTime = v.time;
		}
		return i;
	}

	static int rename(Node n, String name) {
		if (empty(name))
			return ret(CORE_ERR_FILENAME_LENGTH);
		if (child(n.parent, name, n.owner, n) != null)
			return ret(CORE_ERR_INVALID_FILENAME);
		n.name = name;
		return ret(CORE_OK);
	}

	/** The folder's name comes in the holder's szFileID, and its new id goes back there. */
	@Implementation
	protected int createFolder(String szParentFileID, boolean Hidden, Object createFolder) {
		CoreCreateFolderParam p = (CoreCreateFolderParam) createFolder;
		Account a = session();
		if (a == null)
			return lastError;
		if (!isFolder(szParentFileID, a.id))
			return ret(CORE_ERR_INVALID_ID);
		if (empty(p.szFileID))
			return ret(CORE_ERR_FILENAME_LENGTH);
		if (child(szParentFileID, p.szFileID, a.id, null) != null)
			return ret(CORE_ERR_INVALID_FILENAME);
		Node n = node(a.id, p.szFileID, true);
		n.hidden = Hidden;
		p.szFileID = place(n, szParentFileID, eFileProcessType_Rename).id;
		return ret(CORE_OK);
	}

	/** Pages count from 0; szOrderBy "size" orders by size, anything else by name. */
	@Implementation
	protected CoreFileListParam getFileList(Object getfilelistParam, String szAccount) {
		CoreGetFileListParam p = (CoreGetFileListParam) getfilelistParam;
		Account a = session();
		if (a == null)
			return null;
		int size = p.lPageSize == 0 ? CORE_GETFILELIST_DEFAULT_PAGESIZE : p.lPageSize;
		if (size < 0 || size > CORE_GETFILELIST_MAX_PAGESIZE || p.lPage < 0)
			return ret(CORE_ERR_PAGESIZE, null);
		String parent = empty(p.szParentFileID) ? CORE_FILE_ID_ROOT : p.szParentFileID;
		if (!isFolder(parent, a.id))
			return ret(CORE_ERR_INVALID_ID, null);
		List<Node> list = children(parent, a.id);
		list.removeIf(n -> n.trashed || n.hidden && !p.bHidden);
		Comparator<Node> order = "size".equals(p.szOrderBy) ? Comparator.comparingLong(n -> n.folder ? 0 : last(n).data.length) : Comparator.comparing(n -> n.name);
		list.sort(p.bOrderAscending ? order : order.reversed());
		int from = (int) Math.min((long) p.lPage * size, list.size()), to = Math.min(from + size, list.size());
		CoreFileListParam r = new CoreFileListParam();
		r.bHasMore = to < list.size();
		r.pFileInfo = list.subList(from, to).stream().map(n -> info(new CoreFileInfo(), n, n.folder ? null : last(n))).toArray(CoreFileInfo[]::new);
		r.lPageSize = r.pFileInfo.length;
		return ret(CORE_OK, r);
	}

	@Implementation
	protected int getFileInfo(String szFileId, String szFileRemotePath, long ulVersion, Object fileInfo, boolean isMobileClient, String szDownloadServer) {
		Node n = mine(szFileId, szFileRemotePath, accessToken);
		if (n == null)
			return lastError;
		Version v = version(n, ulVersion);
		if (v == null && !n.folder)
			return ret(CORE_ERR_INVALID_ID);
		info((CoreFileInfo) fileInfo, n, v);
		return ret(CORE_OK);
	}

	@Implementation
	protected int renameFile(String szFileID, String szNewFileName, String szRemotePath) {
		Node n = mine(szFileID, szRemotePath, accessToken);
		return n == null ? lastError : rename(n, szNewFileName);
	}

	/** Version 0 removes the file or folder, another only that version. */
	@Implementation
	protected int removeFile(String szFileID, long dwVersion, String szRemotePath) {
		Node n = mine(szFileID, szRemotePath, accessToken);
		if (n == null)
			return lastError;
		if (dwVersion != 0 && !n.versions.remove(version(n, dwVersion)))
			return ret(CORE_ERR_INVALID_ID);
		if (n.versions.isEmpty())
			remove(n);
		return ret(CORE_OK);
	}

	@Implementation
	protected int trashFile(String szFileID) {
		Node n = mine(szFileID, null, accessToken);
		if (n != null)
			n.trashed = true;
		return lastError;
	}

	@Implementation
	protected int untrashFile(String szFileID) {
		Node n = mine(szFileID, null, accessToken);
		if (n != null) {
			n.trashed = false;
			place(n, n.parent, eFileProcessType_Rename);
		}
		return lastError;
	}

	int copyOrMove(String src, String target, int type, boolean move) {
		Node n = mine(src, null, accessToken);
		if (n == null)
			return lastError;
		for (Node t = files.get(target); t != null; t = files.get(t.parent))
			if (t == n)
				return ret(CORE_ERR_INVALID_ID);
		if (!isFolder(target, n.owner))
			return ret(CORE_ERR_INVALID_ID);
		if (move)
			place(n, target, type);
		else
			copy(n, target, type);
		return ret(CORE_OK);
	}

	@Implementation
	protected int copyFile(String szSrcFileID, String szTargetFolderID, int eProcessType) {
		return copyOrMove(szSrcFileID, szTargetFolderID, eProcessType, false);
	}

	@Implementation
	protected int moveFile(String szSrcFileID, String szTargetFolderID, int eProcessType) {
		return copyOrMove(szSrcFileID, szTargetFolderID, eProcessType, true);
	}

	@Implementation
	protected CoreFileVersionInfo[] getFileVersionList(String szFileId) {
		Node n = mine(szFileId, null, accessToken);
		return n == null ? null : n.versions.stream().map(v -> {
			CoreFileVersionInfo i = new CoreFileVersionInfo();
			i.szFileID = n.id;
			i.lVersion = v.no;
			i.llSize = v.data.length;
			i.ulUploadTime = v.time;
			return i;
		}).toArray(CoreFileVersionInfo[]::new);
	}

	/** paramSS is left as it is. */
	@Implementation
	protected int preupload(Object paramPreupload, Object uploadSession, Object paramSS) {
		CorePreuploadParam p = (CorePreuploadParam) paramPreupload;
		Account a = session();
		if (a == null)
			return lastError;
		if (p.szRemotePath == null || p.szRemotePath.endsWith("/") || p.szRemotePath.isEmpty())
			return ret(CORE_ERR_FILENAME_LENGTH);
		if (p.ulFileLength < 0 || p.ulFileLength >= Integer.MAX_VALUE)
			return ret(CORE_ERR_INVALID_PARAM);
		Upload u = new Upload();
		u.pre = p;
		u.owner = a.id;
		u.data = new byte[(int) p.ulFileLength];
		CoreUploadParam up = (CoreUploadParam) uploadSession;
		up.szUUID = UUID.randomUUID().toString();
		up.szUploadServer = authServer;
		pending.put(up.szUUID, u);
		return ret(CORE_OK);
	}

	static int open(CoreUploadParam upload) {
		Session s = new Session();
		s.upload = upload;
		sessions.put(++lastSession, s);
		lastError = CORE_OK;
		return lastSession;
	}

	/** Returns the session's handle, or 0 for an unknown szUUID. */
	@Implementation
	protected int createUploadSession0(Object upload) {
		CoreUploadParam u = (CoreUploadParam) upload;
		if (!pending.containsKey(u.szUUID)) {
			lastError = CORE_ERR_INVALID_ID;
			return 0;
		}
		return open(u);
	}

	int block(int upload, boolean userPic) {
		Session s = sessions.get(upload);
		if (s == null || s.upload == null || !pending.containsKey(s.upload.szUUID))
			return ret(CORE_ERR_INVALID_ID);
		if (s.canceled)
			return ret(CORE_ERR_CANCELED);
		CoreUploadParam p = s.upload;
		Upload u = pending.get(p.szUUID);
		if (p.ulBlockStart + p.ulBlockSize > u.data.length)
			return ret(CORE_ERR_INVALID_PARAM);
		try (RandomAccessFile f = new RandomAccessFile(String.valueOf(p.szLocalPath), "r")) {
			f.seek(p.ulBlockStart);
			f.readFully(u.data, (int) p.ulBlockStart, (int) p.ulBlockSize);
		} catch (IOException e) {
			return ret(CORE_ERR_FILE);
		}
		u.got.set((int) p.ulBlockStart, (int) (p.ulBlockStart + p.ulBlockSize));
		real.onUploadProgress(s.guid, p.szLocalPath, p.ulBlockIndex, u.got.cardinality(), u.data.length);
		if (u.got.cardinality() == u.data.length) {
			pending.remove(p.szUUID);
			String path = u.pre.szRemotePath;
			Node n = node(u.owner, path.substring(path.lastIndexOf('/') + 1), false);
			n.hidden = u.pre.bIsHidden;
			n.type = u.pre.dwFileType;
			n.deviceId = deviceId;
			n.versions.add(new Version(1, u.data));
			n = place(n, resolve(path.substring(0, path.lastIndexOf('/') + 1), u.owner, true), u.pre.eOverWriteType);
			for (Account a : accounts)
				if (userPic && a.id == u.owner)
					a.pic = n.id;
		}
		return ret(CORE_OK);
	}

	@Implementation
	protected int blockUploadFile(int upload) {
		return block(upload, false);
	}

	@Implementation
	protected int blockUploadMP4(int upload) {
		return block(upload, false);
	}

	@Implementation
	protected int blockUploadUserPic(int upload) {
		return block(upload, true);
	}

	@Implementation
	protected int cancelUpload(int upload) {
		Session s = sessions.get(upload);
		if (s == null)
			return ret(CORE_ERR_INVALID_ID);
		s.canceled = true;
		return ret(CORE_OK);
	}

	@Implementation
	protected String getUploadGUID(int upload) {
		Session s = sessions.get(upload);
		return ret(s == null ? CORE_ERR_INVALID_ID : CORE_OK, s == null ? null : s.guid);
	}

	@Implementation
	protected int destroyUploadSession(int upload) {
		return ret(sessions.remove(upload) == null ? CORE_ERR_INVALID_ID : CORE_OK);
	}

	@Implementation
	protected int createDownloadSession() {
		return open(null);
	}

	int download(int obj, String server, Node n, long ver, String savePath) {
		Session s = sessions.get(obj);
		if (s == null)
			return ret(CORE_ERR_INVALID_ID);
		Version v = n == null ? null : version(n, ver);
		if (v == null)
			return ret(CORE_ERR_DOWNLOAD_FAILED);
		try (FileOutputStream out = new FileOutputStream(savePath)) {
			int done = 0;
			do {
				if (s.canceled)
					return ret(CORE_ERR_CANCELED);
				int len = Math.min(DOWNLOAD_BLOCK, v.data.length - done);
				out.write(v.data, done, len);
				done += len;
				real.onDownloadProgress(s.guid, server, done, v.data.length);
			} while (done < v.data.length);
		} catch (IOException e) {
			return ret(CORE_ERR_FILE);
		}
		return ret(CORE_OK);
	}

	/** The file id is the last segment of the URL's path. */
	@Implementation
	protected int downloadFile0(int obj, String server, String savePath, boolean align) {
		String path = server.replaceAll("[?#].*", "");
		return downloadFile0(obj, server, path.substring(path.lastIndexOf('/') + 1), null, 0, savePath, align);
	}

	@Implementation
	protected int downloadFile0(int obj, String server, String fileId, String remotePath, long ver, String savePath, boolean align) {
		Node n = mine(fileId, remotePath, accessToken);
		return lastError == CORE_ERR_TOKEN ? lastError : download(obj, server, n, ver, savePath);
	}

	/** Writes the stored image itself: the stand-in does not scale it to spec. */
	@Implementation
	protected int downloadThumbnail0(int obj, String server, String fileId, String spec, long ver, String savePath, boolean align) {
		return downloadFile0(obj, server, fileId, null, ver, savePath, align);
	}

	@Implementation
	protected int cancelDownload(int obj) {
		return cancelUpload(obj);
	}

	@Implementation
	protected String getDownloadGUID(int obj) {
		return getUploadGUID(obj);
	}

	@Implementation
	protected int destroyDownloadSession(int obj) {
		return destroyUploadSession(obj);
	}

	/** A file uploaded with that device id whose name ends as an image's. */
	static Node image(String fileId, String deviceId, String token) {
		Node n = mine(fileId, null, token);
		if (n != null && (!n.name.matches("(?i).+\\.(jpe?g|png|gif|bmp|webp)") || !Objects.equals(deviceId, n.deviceId)))
			n = ret(CORE_ERR_INVALID_ID, null);
		return n;
	}

	@Implementation
	protected String GetImageList(String deviceId, String token, String parentId, String pageSize) {
		Account a = byToken(token);
		if (a == null)
			return ret(CORE_ERR_TOKEN, null);
		int size = pageSize != null && pageSize.matches("\\d{1,4}") ? Integer.parseInt(pageSize) : 0;
		if (size == 0 || size > CORE_GETFILELIST_MAX_PAGESIZE)
			return ret(CORE_ERR_PAGESIZE, null);
		List<Object> list = new ArrayList<>();
		for (Node n : children(empty(parentId) ? CORE_FILE_ID_ROOT : parentId, a.id))
			if (list.size() < size && !n.trashed && image(n.id, deviceId, token) != null)
				list.add(Map.of("fileId", n.id, "name", n.name));
		return ret(CORE_OK, new JSONArray(list).toString());
	}

	@Implementation
	protected int SetImageName(String fileId, String deviceId, String name, String token) {
		Node n = image(fileId, deviceId, token);
		return n == null ? lastError : rename(n, name);
	}

	@Implementation
	protected int DeleteImage(String fileId, String deviceId, String token) {
		Node n = image(fileId, deviceId, token);
		if (n != null)
			remove(n);
		return lastError;
	}

	// Highlights and shared files, from ShadowLecamCloudAPI's events and shares

	@Implementation
	protected CoreHighlightsListParm highlightsCheckOrList(boolean onlyRequest, Object request) {
		HighlightsRequest q = (HighlightsRequest) request;
		if (ShadowLecamCloudAPI.device(q.deviceID, false) == null)
			return null;
		List<ShadowLecamCloudAPI.Event> list = ShadowLecamCloudAPI.window(q.deviceID, q.startTime, q.endTime);
		list.removeIf(e -> e.channel != q.channelID);
		CoreHighlightsListParm r = new CoreHighlightsListParm();
		r.count = list.size();
		r.startTime = q.startTime;
		r.endTime = q.endTime;
		r.downloadServer = authServer;
		if (!onlyRequest)
			r.pHighlightsInfo = list.stream().map(e -> {
				HighlightsInfo h = new HighlightsInfo();
				h.id = e.id;
				h.startTime = e.start;
				h.endTime = e.end;
				return h;
			}).toArray(HighlightsInfo[]::new);
		return ret(CORE_OK, r);
	}

	/** linkId is the share's id; a share with a passcode needs it as linkPwd. */
	@Implementation
	protected int downloadSharedFile0(int obj, String server, String savePath, String linkId, String guidPath, boolean align, String linkPwd) {
		ShadowLecamCloudAPI.Share s = ShadowLecamCloudAPI.shares.get(linkId);
		if (s == null)
			return ret(CORE_ERR_INVALID_ID);
		if (!s.active)
			return ret(CORE_ERR_CANCELED);
		if (s.passcode != null && !s.passcode.equals(linkPwd))
			return ret(CORE_ERR_INVALID_PASSWORD);
		return download(obj, server, files.get(s.fileId), 0, savePath);
	}
}
