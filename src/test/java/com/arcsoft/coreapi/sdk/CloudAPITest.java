/*
 * Exercises the CoreCloudAPI and LecamCloudAPI singletons end to end against ShadowCoreCloudAPI
 * and ShadowLecamCloudAPI, whose static state is cleared before each test and whose outbox
 * supplies the codes a user would receive. Each test chains calls as an app would: sign up, sign
 * in, then account, drive, transfer, timeline or share calls, checking both return codes and the
 * holders the calls fill. Helpers build request holders with double-brace initialisers, sign in a
 * ready account, upload a file block by block, and start or end camera events. The out and info
 * holders and the progress list are fields, so JUnit gives each test fresh ones; progress is
 * filled by the transfer callback that reset installs.
 */
package com.arcsoft.coreapi.sdk;

import static com.arcsoft.coreapi.sdk.CoreCloudAPI.*;
import static com.arcsoft.coreapi.sdk.CoreCloudDef.*;
import static com.arcsoft.coreapi.sdk.ShadowCoreCloudAPI.outbox;
import static org.junit.Assert.*;

import com.arcsoft.coreapi.sdk.CoreCloudDef.*;
import com.arcsoft.coreapi.sdk.LecamCloudDef.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudAPITest {
	static final String MAIL = "ann@example.com", CAM = "cam-1";
	/**
	 * Both APIs are singletons, so whatever one test configures stays in place for the next, which
	 * is why reset initialises again before every test.
	 */
	final CoreCloudAPI api = CoreCloudAPI.getInstance();
	final LecamCloudAPI cam = LecamCloudAPI.getInstance();
	final OutTimeLineParam out = new OutTimeLineParam();
	final CoreAccountInfo info = new CoreAccountInfo();
	final List<String> progress = new ArrayList<>();

	@Before
	public void reset() {
		// The shadows keep accounts, files, sessions and sent codes in static fields, which would
		// otherwise carry over from one test to the next.
		ShadowCoreCloudAPI.reset();
		ShadowLecamCloudAPI.reset();
		// Every test starts with this server, app key and the device id phone-1; deviceImages
		// relies on uploads being stamped with that device id.
		api.init(param("http://cloud.test/api"), false);
		api.setCallback(recorder(progress));
	}

	static CoreCloudParam param(String server) {
		return new CoreCloudParam() {{ szAuthServer = server; szAppKey = "key"; szDeviceID = "phone-1"; }};
	}

	/** Waits, within bounds, for a background lookup of the Java side to set a server. */
	static String await(Supplier<String> get, String want) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, about five seconds in all, and returns the last
		// value even when it never matched, so the caller's assertEquals shows what was actually
		// found.
		for (int i = 0; i < 100 && !want.equals(get.get()); i++)
			Thread.sleep(50);
		return get.get();
	}

	static CoreRegisterParam account(String email, String mobile, String code) {
		return new CoreRegisterParam() {{ szEmail = email; szMobile = mobile; szCheckCode = code; szPassword = "pw"; }};
	}

	static CoreLoginParam login(String address, String password) {
		return new CoreLoginParam() {{ szEmail = address; szPassword = password; }};
	}

	/** Signs up an active account of that e-mail and signs in with it. */
	CoreAccountInfo signIn(String email) {
		CoreRegisterParam r = account(email, null, null);
		// Without direct activation the shadow leaves a new e-mail account unactivated and login
		// refuses it.
		r.bDirectlyActivate = true;
		CoreAccountInfo info = new CoreAccountInfo();
		assertEquals(CORE_OK, api.register(r, info));
		assertEquals(CORE_OK, api.login(login(email, "pw"), info));
		return info;
	}

	@Test
	public void configureAndStart() throws InterruptedException {
		// The failed init returns before storing anything, so the key from reset's init is still
		// the one reported below.
		assertEquals(CORE_ERR_API_SERVER, api.init(param(""), false));
		assertEquals(CORE_ERR_API_SERVER, api.getLastError());
		assertEquals("key", api.getAppKey());
		assertNotNull(api.getVersion());
		api.uninit();
		assertNull(api.getAuthServer());
		api.init(param("https://localhost/api"), true);
		assertEquals("https://127.0.0.1/api", await(api::getAuthServer, "https://127.0.0.1/api"));
		api.setAuthServer("http://localhost/a?x", true);
		assertEquals("http://127.0.0.1/a?x", await(api::getAuthServer, "http://127.0.0.1/a?x"));
	}

	@Test
	public void signUpAndActivate() {
		assertTrue(api.checkEmail(MAIL).contains("\"registered\":false"));
		CoreRegisterParam r = account(MAIL, null, null);
		r.bSendActivateEmail = true;
		// The first register stores the account and, as bSendActivateEmail is set, a code under
		// its address; registering the same address again is refused.
		api.register(r, info);
		assertEquals(CORE_ERR_INVALID_EMAIL, api.register(r, info));
		// Sending again replaces the stored code, so activate has to read the outbox after this
		// call.
		api.sendActivateMail(MAIL, "en");
		api.activate(outbox.get(MAIL), MAIL);
		assertEquals(CORE_OK, api.login(login(MAIL, "pw"), info));
	}

	@Test
	public void signInAndOut() {
		CoreAccountInfo info = signIn(MAIL);
		CoreAccessTokenResultParam t = new CoreAccessTokenResultParam();
		// The unified id must be the signed-in account's, or the shadow answers
		// CORE_ERR_INVALID_ID.
		api.accessToken(info.szUnifiedId, "guid", t);
		assertEquals(MAIL, t.szEmail);
		api.logout(api.getAccessToken());
		assertNull(api.getAccessToken());
		api.login(login(MAIL, "pw"), info);
		// close marks the account deleted, and deleted accounts are no longer found by address, so
		// the next login fails as if the e-mail were unknown.
		assertEquals(CORE_OK, api.close(info.szToken, "leaving"));
		assertEquals(CORE_ERR_INVALID_EMAIL, api.login(login(MAIL, "pw"), info));
	}

	@Test
	public void mobile() {
		signIn(MAIL);
		api.getCheckCode(new CoreSendParam() {{ szMobile = "5551234"; }});
		String code = outbox.get("5551234");
		// Verifying only compares the code and leaves it in the outbox, so bindMobile can still
		// spend the same code, which then uses it up.
		assertEquals(CORE_OK, api.verifyCheckCode(new CoreVerifyParam() {{ szMobile = "5551234"; szCheckCode = code; }}));
		api.bindMobile(new CoreBindParam() {{ szEmail = MAIL; szMobile = "5551234"; szCheckCode = code; }});
		// Once bound, the mobile number works as a login address with the account's password.
		assertEquals(CORE_OK, api.login(login("5551234", "pw"), info));
		api.getCheckCode(new CoreSendParam() {{ szMobile = "5559876"; }});
		// A register with no e-mail goes by mobile, needs the code just sent to that number and
		// makes the account active at once.
		assertEquals(CORE_OK, api.register(account(null, "5559876", outbox.get("5559876")), info));
	}

	@Test
	public void passwords() {
		signIn(MAIL);
		// The password goes from pw to pw2 to pw3: the change needs the old one, the reset needs
		// the code that ForgetPassword puts in the outbox.
		assertEquals(CORE_OK, api.ChangePassword(new CoreChangePasswdParam() {{ szEmail = MAIL; szOldpassword = "pw"; szNewPassword = "pw2"; }}));
		api.ForgetPassword(MAIL, new CoreForgetPasswdParam());
		api.ResetPassword(new CoreRestPasswdParam() {{ szAccout = MAIL; szCheckCode = outbox.get(MAIL); szNewPassword = "pw3"; }});
		assertEquals(CORE_OK, api.login(login(MAIL, "pw3"), info));
	}

	@Test
	public void profileAndMembership() {
		signIn(MAIL);
		// From here on only the new address finds the account, which is why the head-picture
		// lookup below uses it.
		api.changeEmail(MAIL, "ann@example.org", "pw");
		api.UpdateUserNickname("Annie");
		// Authorisation follows the VIP number: 0 before vipSet, 1 after it.
		assertEquals(0, api.functionCheck("drive", "share", "file").isAuthorized);
		CoreVipManagementParam vip = new CoreVipManagementParam();
		api.vipSet("VIP-7", vip);
		api.vipGet(vip = new CoreVipManagementParam());
		assertEquals("VIP-7", vip.ulVipnum);
		assertEquals(1, api.functionCheck("drive", "share", "file").isAuthorized);
		// Unknown addresses are skipped, so two addresses give one entry, carrying the nickname
		// set above.
		CorePicListParam pics = api.ToUpdateFriendHeadPic(new String[] {"nobody@example.org", "ann@example.org"});
		assertEquals(1, pics.dwNum);
		assertEquals("Annie", pics.pHeadPicInfo[0].szUserName);
	}

	@Test
	public void accountFaults() {
		assertNull(api.checkEmail("ann.example.com"));
		assertEquals(CORE_ERR_INVALID_EMAIL, api.getLastError());
		assertEquals(CORE_OK, api.register(account(MAIL, null, null), info));
		// The account exists but is not active: login still fills info, with the unactivated
		// status, and returns CORE_ERR_INVALID_EMAIL.
		assertEquals(CORE_ERR_INVALID_EMAIL, api.login(login(MAIL, "pw"), info));
		assertEquals(eUserStatus_Unactivated, info.eUserStatus);
		api.sendActivateMail(MAIL, "en");
		// A wrong code fails and is not used up, and the account stays unactivated.
		assertEquals(CORE_ERR_INVALID_CHECKCODE, api.activate("x" + outbox.get(MAIL), MAIL));
		// No code was ever sent to this number, so any code fails.
		assertEquals(CORE_ERR_INVALID_CHECKCODE, api.register(account(null, "5551234", "000000"), info));
		// Each successful login gives the account a new token, so the token kept here is stale
		// after the second login and logout rejects it with CORE_ERR_TOKEN.
		String stale = signIn("bob@example.com").szToken;
		assertEquals(CORE_ERR_INVALID_PASSWORD, api.login(login("bob@example.com", "nope"), info));
		api.login(login("bob@example.com", "pw"), info);
		assertEquals(CORE_ERR_TOKEN, api.logout(stale));
	}

	/**
	 * Download lines take the form url done/total and upload lines block:done/total, the forms the
	 * progress assertions compare against.
	 */
	static CoreCloudTransferCallback recorder(List<String> progress) {
		return new CoreCloudTransferCallback() {
			public void onDownloadProgress(String guid, String url, long done, long total) {
				progress.add(url + " " + done + "/" + total);
			}

			public void onUploadProgress(String guid, String path, long block, long done, long total) {
				progress.add(block + ":" + done + "/" + total);
			}
		};
	}

	static byte[] bytes(int size) {
		byte[] bytes = new byte[size];
		// Seeding with the size makes equal sizes give equal bytes, so a later call with the same
		// size rebuilds the expected download content.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	/** Uploads size bytes in blocks through the given block call and returns the file's id. */
	String upload(String remotePath, int size, int blockSize, int overwrite, IntUnaryOperator block) throws Exception {
		CoreUploadParam up = new CoreUploadParam();
		api.preupload(new CorePreuploadParam() {{ szRemotePath = remotePath; ulFileLength = size; eOverWriteType = overwrite; }}, up, null);
		int h = api.createUploadSession(up);
		// The local path and block fields are set on up after the session exists; each block call
		// is expected to read them from this same holder.
		up.szLocalPath = Files.write(File.createTempFile("upload", null).toPath(), bytes(size)).toString();
		// Worked example: 100000 bytes in blocks of 40000 gives blocks 0, 1 and 2 starting at 0,
		// 40000 and 80000, the last one 20000 bytes long.
		for (int i = 0; i * blockSize < size; i++) {
			up.ulBlockIndex = i;
			up.ulBlockStart = i * blockSize;
			up.ulBlockSize = Math.min(blockSize, size - i * blockSize);
			assertEquals(CORE_OK, block.applyAsInt(h));
		}
		api.destroyUploadSession(h);
		CoreFileInfo info = new CoreFileInfo();
		// Reading the file back by path gives its id, which is an existing file's when the upload
		// became a new version of it.
		api.getFileInfo(null, remotePath, 0, info, true, null);
		return info.szFileID;
	}

	@Test
	public void cloudDrive() throws Exception {
		signIn(MAIL);
		CoreCreateFolderParam folder = new CoreCreateFolderParam() {{ szFileID = "Docs"; }};
		api.createFolder(CORE_FILE_ID_ROOT, false, folder);
		String a = upload("/Docs/a.txt", 5, 5, eFileProcessType_Rename, api::blockUploadFile);
		String b = upload("/Docs/b.txt", 3, 3, eFileProcessType_Rename, api::blockUploadMP4);
		// With one item per page and pages counted from 0, page 1 is the second file in size
		// order; the test expects a.txt (5 bytes) there, after b.txt (3 bytes).
		CoreGetFileListParam p = new CoreGetFileListParam() {{ szParentFileID = folder.szFileID; lPageSize = 1; szOrderBy = "size"; lPage = 1; }};
		assertEquals(a, api.getFileList(p, null).pFileInfo[0].szFileID);
		api.renameFile(a, "c.txt", null);
		// The first copy lands in the root as c.txt; the second clashes with it and, under
		// eFileProcessType_Rename, becomes c.txt (1).
		for (int i = 0; i < 2; i++)
			api.copyFile(a, CORE_FILE_ID_ROOT, eFileProcessType_Rename);
		api.moveFile(b, CORE_FILE_ID_ROOT, eFileProcessType_Rename);
		api.trashFile(b);
		// By name, descending: c.txt (1), c.txt, Docs; the moved b.txt is trashed and left out, so
		// three entries.
		CoreFileInfo[] root = api.getFileList(new CoreGetFileListParam() {{ szParentFileID = "0"; bOrderAscending = false; }}, null).pFileInfo;
		assertEquals("c.txt (1)", root[0].szName);
		assertEquals(3, root.length);
		assertEquals(CORE_OK, api.untrashFile(b));
		// Uploading onto /Docs/c.txt with eFileProcessType_OverWrite_NewVersion adds version 2 to
		// a instead of making a new file, so the id returned is a's.
		assertEquals(a, upload("/Docs/c.txt", 9, 9, eFileProcessType_OverWrite_NewVersion, api::blockUploadFile));
		assertEquals(2, api.getFileVersionList(a).length);
		CoreFileInfo info = new CoreFileInfo();
		// Version 1 is still the first upload of 5 bytes; version 0 would mean the latest, 9
		// bytes.
		assertEquals(CORE_OK, api.getFileInfo(a, null, 1, info, true, null));
		assertEquals(5, info.llSize);
		// Version 0 removes the whole folder with what it holds, so a is gone afterwards.
		api.removeFile(folder.szFileID, 0, null);
		assertEquals(CORE_ERR_INVALID_ID, api.getFileInfo(a, null, 0, info, true, null));
	}

	@Test
	public void uploadAndDownloadWithProgress() throws Exception {
		signIn(MAIL);
		String id = upload("/big.bin", 100000, 40000, eFileProcessType_Rename, api::blockUploadFile);
		// One line per block, where done counts all bytes received so far.
		assertEquals(Arrays.asList("0:40000/100000", "1:80000/100000", "2:100000/100000"), progress);
		CoreSpaceParam space = new CoreSpaceParam();
		api.getUserSpace(space);
		assertEquals(100000, space.llUsedSpace);
		progress.clear();
		int h = api.createDownloadSession();
		File save = File.createTempFile("down", null);
		api.downloadFile(h, "http://cloud.test/d", id, null, 0, save.getPath(), false, false);
		assertArrayEquals(bytes(100000), Files.readAllBytes(save.toPath()));
		// Downloads report every 65536 bytes: 65536 first, then the remaining 34464 bring it to
		// 100000.
		assertEquals(Arrays.asList("http://cloud.test/d 65536/100000", "http://cloud.test/d 100000/100000"), progress);
		assertEquals(CORE_OK, api.downloadThumbnail(h, "http://cloud.test/d", id, "64x64", 0, save.getPath(), false, false));
		api.destroyDownloadSession(h);
		// Uploading through blockUploadUserPic makes this file the account's picture, whose URL
		// ends with the file id.
		String pic = upload("/me.png", 7, 7, eFileProcessType_Rename, api::blockUploadUserPic);
		assertTrue(api.ToUpdateFriendHeadPic(new String[] {MAIL}).pHeadPicInfo[0].szUserPic.endsWith("/" + pic));
	}

	@Test
	public void deviceImages() throws Exception {
		signIn(MAIL);
		String cat = upload("/cat.jpg", 4, 4, eFileProcessType_Rename, api::blockUploadFile);
		upload("/notes.txt", 4, 4, eFileProcessType_Rename, api::blockUploadFile);
		String token = api.getAccessToken();
		// Only root images uploaded from this device are listed; notes.txt does not have an image
		// name, so the array holds one object.
		assertTrue(api.GetImageList("phone-1", token, "0", "10").matches("\\[\\{[^}]*cat\\.jpg[^}]*\\}\\]"));
		assertEquals(CORE_OK, api.SetImageName(cat, "phone-1", "dog.jpg", token));
		api.DeleteImage(cat, "phone-1", token);
		assertEquals("[]", api.GetImageList("phone-1", token, "0", "10"));
	}

	@Test
	public void transferRules() throws Exception {
		signIn(MAIL);
		// The URL's last path segment is the file id, which the five-argument downloadFile takes
		// from it.
		String url = "http://localhost/d/" + upload("/a.bin", 10, 10, eFileProcessType_Rename, api::blockUploadFile);
		int h = api.createDownloadSession();
		String save = File.createTempFile("down", null).getPath();
		progress.clear();
		api.downloadFile(h, url, save, false, true);
		api.downloadFile(h, url, save, false, false);
		assertEquals(Arrays.asList(url.replace("localhost", "127.0.0.1") + " 10/10", url + " 10/10"), progress);
		// One over the maximum page size is refused with null and CORE_ERR_PAGESIZE as the last
		// error.
		assertNull(api.getFileList(new CoreGetFileListParam() {{ lPageSize = CORE_GETFILELIST_MAX_PAGESIZE + 1; }}, null));
		assertEquals(CORE_ERR_PAGESIZE, api.getLastError());
		assertEquals(CORE_ERR_DOWNLOAD_FAILED, api.downloadFile(h, "http://localhost/d/999", save, false, false));
		// Cancelling marks the session handle, so every later download on it returns
		// CORE_ERR_CANCELED.
		api.cancelDownload(h);
		assertEquals(CORE_ERR_CANCELED, api.downloadFile(h, url, save, false, false));
		// This local file does not exist, so the first block cannot be read and gives
		// CORE_ERR_FILE.
		CoreUploadParam up = new CoreUploadParam() {{ ulBlockSize = 4; szLocalPath = save + ".missing"; }};
		api.preupload(new CorePreuploadParam() {{ szRemotePath = "/b.bin"; ulFileLength = 4; }}, up, null);
		h = api.createUploadSession(up);
		assertEquals(CORE_ERR_FILE, api.blockUploadFile(h));
		api.cancelUpload(h);
		assertEquals(CORE_ERR_CANCELED, api.blockUploadFile(h));
	}

	/** Starts an event and, unless end is -1, ends it. */
	String event(String name, long start, long end) {
		String id = cam.timelineEventStart(new EventInfoStart() {{ szName = name; ulStartTime = start; }}, CAM);
		// When end is -1 the assertion compares id with itself; otherwise timelineEventEnd must
		// return the event's id.
		assertEquals(id, end == -1 ? id : cam.timelineEventEnd(new EventInfoEnd() {{ szEventId = id; ulEndTime = end; }}, CAM));
		return id;
	}

	static InTimeLineParam window(long start, long end, long pageSize) {
		return new InTimeLineParam() {{ llStartTime = start; llEndTime = end; llPageSize = pageSize; }};
	}

	@Test
	public void timelineAndHighlights() {
		signIn(MAIL);
		String a = event("door", 100, 200);
		event("bell", 300, 400);
		event("yard", 500, -1);
		// The test expects bounds of -1 to take every event, the unended yard included.
		cam.getTimelineEventListV1(window(-1, -1, 0), out, CAM);
		assertEquals(3, out.eventInfo.length);
		// The window 150 to 350 overlaps door (100 to 200) and bell (300 to 400), so two sections.
		cam.getTimelineEventListV2(window(150, 350, 0), out, CAM);
		assertEquals(2, out.sectionInfo.length);
		// Each event counts as unread until getTimelineEvent fetches it.
		assertEquals(3, cam.newsUnread(CAM));
		EventInfo e = new EventInfo();
		cam.getTimelineEvent(a, e, CAM, false);
		assertEquals("door", e.szName);
		assertEquals(2, cam.newsUnread(CAM));
		cam.deleteTimelineEvent(a, CAM);
		// After door is deleted, this cut from 250 to 450 covers bell; the test then expects no
		// sections and yard as the one unread event.
		cam.timelineSectionDelete(new SectionDeleteParam() {{ llStartTime = 250; llEndTime = 450; }}, CAM);
		cam.getTimeLineSectionList(window(-1, -1, 0), out, CAM);
		assertEquals(0, out.sectionInfo.length);
		assertEquals(1, cam.newsUnread(CAM));
		HighlightsRequest q = new HighlightsRequest() {{ deviceID = CAM; startTime = 50; endTime = 600; }};
		// With true only the count comes back and pHighlightsInfo stays null; with false the
		// single highlight is listed, starting at 500.
		CoreHighlightsListParm r = api.highlightsCheckOrList(true, q);
		assertEquals(1, r.count);
		assertNull(r.pHighlightsInfo);
		assertEquals(500, api.highlightsCheckOrList(false, q).pHighlightsInfo[0].startTime);
	}

	@Test
	public void clipsAndSharing() throws Exception {
		signIn(MAIL);
		event("door", 100, 200);
		event("bell", 300, 400);
		long[] clip = cam.timelineMakeClip(window(-1, -1, 0), CAM);
		SnsOutParam sns = new SnsOutParam();
		cam.timelineShareSns(new SnsInParam() {{ ulFileId = clip[0]; }}, sns, CAM);
		cam.timelineShareAll(new SnsAllParam() {{ llStartTime = 250; llEndTime = 450; }}, new SnsOutParam(), CAM);
		// The test expects the second string of the result to be the one placed in the outbox for
		// the recipient.
		String[] link = cam.timelineShareFile(new ShareFileInParam() {{ szFileId = "" + clip[0]; szEmail = "bob@example.com"; }}, CAM);
		assertEquals(link[1], ShadowCoreCloudAPI.outbox.get("bob@example.com"));
		ShareListOutParam list = new ShareListOutParam();
		cam.timelineShareList(new ShareListInParam() {{ lPageSize = 2; }}, list, CAM);
		assertTrue(list.bHasMore);
		UserStorageInfo storage = new UserStorageInfo();
		cam.timelineClipStorage(null, storage, CAM);
		assertEquals(300, storage.llUsedStorageTime);
		assertEquals(CORE_OK, cam.timelineShareCheck(sns.szShareId, CAM));
		// The test expects a cancelled share to report not shared yet still exist, and a
		// disconnected one to be unknown.
		cam.timelineShareCancel(sns.szShareId, CAM);
		StatusOutParam status = new StatusOutParam();
		cam.timelineShareStatus(sns.szShareId, status, CAM);
		assertEquals(CoreCloudDef.eShareStatus_NotShared, status.uStatus);
		cam.timelineShareDisconnect(sns.szShareId, CAM);
		assertEquals(CORE_ERR_INVALID_ID, cam.timelineShareCheck(sns.szShareId, CAM));
	}

	@Test
	public void timelineAndShareRules() throws Exception {
		signIn(MAIL);
		String a = event("a", 100, 200);
		event("b", 100, 150);
		event("c", 300, -1);
		// b ends at 150, before the window starts at 160, and is expected to be left out; with a
		// page size of 1 only a comes back, with more to follow.
		cam.getTimelineEventListV1(window(160, -1, 1), out, CAM);
		assertEquals(a, out.eventInfo[0].szEventId);
		assertTrue(out.bHasMore);
		// The next page continues after a, named by its start time 100 and its numeric id.
		InTimeLineParam next = window(160, -1, 1);
		next.llLastTime = 100;
		next.ulLastID = Long.parseLong(a);
		cam.getTimelineEventListV1(next, out, CAM);
		assertEquals("c", out.eventInfo[0].szName);
		assertFalse(out.bHasMore);
		assertEquals(CORE_ERR_DEVICEID, cam.getTimelineEventListV1(window(-1, -1, 0), out, "cam-2"));
		SnsOutParam sns = new SnsOutParam();
		// Both bounds are -1 and a passcode is set, which downloads of the share must then give.
		cam.timelineShareAll(new SnsAllParam() {{ llStartTime = llEndTime = -1; pszPassCode = "1234"; }}, sns, CAM);
		int h = api.createDownloadSession();
		String save = File.createTempFile("shared", ".txt").getPath();
		assertEquals(CORE_ERR_INVALID_PASSWORD, api.downloadSharedFile(h, "http://localhost/s", save, sns.szShareId, null, false, "0", true));
		api.downloadSharedFile(h, "http://localhost/s", save, sns.szShareId, null, false, "1234", true);
		assertTrue(progress.get(0).startsWith("http://127.0.0.1/s "));
		// The saved share holds tab-separated rows; b's row shows its name, start and end.
		assertTrue(new String(Files.readAllBytes(new File(save).toPath())).contains("\tb\t100\t150"));
		cam.timelineShareCancel(sns.szShareId, CAM);
		assertEquals(CORE_ERR_CANCELED, api.downloadSharedFile(h, "http://localhost/s", save, sns.szShareId, null, false, "1234", true));
	}
}
