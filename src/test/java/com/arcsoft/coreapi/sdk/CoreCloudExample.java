/*
 * Walks the SDK in the order an app would use it, printing each step's result: initialise,
 * register and activate with the code read from the outbox, log in, create a folder, upload a
 * 20-byte file in two blocks with progress printed, list the folder, download the file back, then
 * start, end and list a camera event. Nothing is asserted; each printed line is meant to be read.
 */
package com.arcsoft.coreapi.sdk;

import com.arcsoft.coreapi.sdk.CoreCloudDef.*;
import com.arcsoft.coreapi.sdk.LecamCloudDef.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK as an app uses it, over the stand-in, printing each result (0 is CORE_OK). */
@RunWith(RobolectricTestRunner.class)
public class CoreCloudExample {
	@Test
	public void run() throws Exception {
		CoreCloudAPI api = CoreCloudAPI.getInstance();
		System.out.println("init " + api.init(new CoreCloudParam() {{ szAuthServer = "http://cloud.example"; }}, false));
		// The account holder is null here, which register accepts and leaves unfilled.
		System.out.println("register " + api.register(new CoreRegisterParam() {{ szEmail = "ann@example.com"; szPassword = "pw"; bSendActivateEmail = true; }}, null));
		String code = ShadowCoreCloudAPI.outbox.get("ann@example.com");
		System.out.println("activate with " + code + ": " + api.activate(code, "ann@example.com"));
		System.out.println("login " + api.login(new CoreLoginParam() {{ szEmail = "ann@example.com"; szPassword = "pw"; }}, new CoreAccountInfo()));
		CoreCreateFolderParam folder = new CoreCreateFolderParam() {{ szFileID = "Notes"; }};
		System.out.println("createFolder " + api.createFolder("0", false, folder));
		File local = Files.write(File.createTempFile("note", ".txt").toPath(), "Twenty bytes of text".getBytes()).toFile();
		api.setCallback(new CoreCloudTransferCallback() {
			public void onDownloadProgress(String guid, String url, long done, long total) {
				System.out.println("  " + done + " of " + total + " down");
			}

			public void onUploadProgress(String guid, String path, long block, long done, long total) {
				System.out.println("  " + done + " of " + total + " up");
			}
		});
		// "Twenty bytes of text" is exactly 20 bytes, so two blocks of 10 cover it.
		CoreUploadParam up = new CoreUploadParam() {{ szLocalPath = local.getPath(); ulBlockSize = 10; }};
		System.out.println("preupload " + api.preupload(new CorePreuploadParam() {{ szRemotePath = "/Notes/note.txt"; ulFileLength = 20; }}, up, null));
		int session = api.createUploadSession(up);
		System.out.println("blockUploadFile " + api.blockUploadFile(session));
		// Only index and start change for the second block; ulBlockSize stays 10, taking bytes 10
		// to 19 and completing the file.
		up.ulBlockIndex = 1;
		up.ulBlockStart = 10;
		System.out.println("blockUploadFile " + api.blockUploadFile(session));
		CoreFileInfo f = api.getFileList(new CoreGetFileListParam() {{ szParentFileID = folder.szFileID; }}, null).pFileInfo[0];
		System.out.println("getFileList: " + f.szName + ", " + f.llSize + " bytes");
		File back = new File(local + ".back");
		// The server comes from the listed file's szDownloadServer, and the saved length printed
		// should match the 20 bytes uploaded.
		System.out.println("downloadFile " + api.downloadFile(api.createDownloadSession(), f.szDownloadServer, f.szFileID, null, 0, back.getPath(), false, false) + ", " + back.length() + " bytes");
		LecamCloudAPI cam = LecamCloudAPI.getInstance();
		String event = cam.timelineEventStart(new EventInfoStart() {{ szName = "door"; ulStartTime = 1000; }}, "cam-1");
		System.out.println("timelineEventStart " + event + ", timelineEventEnd " + cam.timelineEventEnd(new EventInfoEnd() {{ szEventId = event; ulEndTime = 5000; }}, "cam-1"));
		OutTimeLineParam out = new OutTimeLineParam();
		// A default InTimeLineParam is used, so eventInfo[0] is the door event just recorded.
		System.out.println("getTimelineEventListV1 " + cam.getTimelineEventListV1(new InTimeLineParam(), out, "cam-1") + ": " + out.eventInfo[0].szName);
	}
}
