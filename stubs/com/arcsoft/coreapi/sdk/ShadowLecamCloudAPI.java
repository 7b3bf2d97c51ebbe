package com.arcsoft.coreapi.sdk;

import static com.arcsoft.coreapi.sdk.CoreCloudAPI.*;
import static com.arcsoft.coreapi.sdk.CoreCloudDef.*;
import static com.arcsoft.coreapi.sdk.ShadowCoreCloudAPI.*;

import com.arcsoft.coreapi.sdk.LecamCloudDef.*;
import java.util.*;
import org.robolectric.annotation.*;

/**
 * Stand-in for the native SDK behind LecamCloudAPI and for its cloud, in memory, under Robolectric.
 * A device belongs to the account that started its first event. A clip is a file of the drive that
 * lists the events it covers, in place of a video.
 */
@Implements(LecamCloudAPI.class)
public class ShadowLecamCloudAPI {
	static final long CLIP_STORAGE = 30L * 24 * 3600 * 1000;
	static final Map<String, Event> events = new LinkedHashMap<>();
	static final Map<String, Share> shares = new LinkedHashMap<>();
	static final Map<String, Long> devices = new HashMap<>(), clipTimes = new HashMap<>();

	static class OfDevice {
		String id, did;
	}

	static class Event extends OfDevice {
		long channel, start, end = -1;
		String name, type, tag, person;
		boolean read;
	}

	static class Share extends OfDevice {
		String fileId, passcode;
		long time = System.currentTimeMillis();
		boolean active = true;
	}

	@Resetter
	public static void reset() {
		events.clear();
		shares.clear();
		devices.clear();
		clipTimes.clear();
	}

	/** The signed-in account if did is its device (claim takes a new one), else null. */
	static Account device(String did, boolean claim) {
		Account a = session();
		if (a == null)
			return null;
		if (claim && !empty(did))
			devices.putIfAbsent(did, a.id);
		return ret(Objects.equals(devices.get(did), a.id) ? CORE_OK : CORE_ERR_DEVICEID, a);
	}

	static <T extends OfDevice> T find(Map<String, T> map, String id, String did) {
		T t = device(did, false) == null ? null : map.get(id);
		return t != null && t.did.equals(did) ? t : ret(lastError == CORE_OK ? CORE_ERR_INVALID_ID : lastError, null);
	}

	/** The device's events that overlap the window, where a bound of -1 is open, by start time. */
	static List<Event> window(String did, long start, long end) {
		List<Event> list = new ArrayList<>();
		for (Event e : events.values())
			if (e.did.equals(did) && (end == -1 || e.start <= end) && (start == -1 || e.end == -1 || e.end >= start))
				list.add(e);
		list.sort(Comparator.comparingLong((Event e) -> e.start).thenComparingLong(e -> Long.parseLong(e.id)));
		return list;
	}

	static EventInfo info(EventInfo i, Event e) {
		i.szEventId = e.id;
		i.szName = e.name;
		i.szType = e.type;
		i.szTag = e.tag;
		i.llStartTime = e.start;
		i.llEndTime = e.end;
		i.lStatus = e.end == -1 ? 0 : 1;
		i.szPersonId = e.person;
		i.szDownloadServer = authServer;
		return i;
	}

	@Implementation
	protected String timelineEventStart(Object timelineEventStart, String did) {
		EventInfoStart s = (EventInfoStart) timelineEventStart;
		if (device(did, true) == null)
			return null;
		Event e = new Event();
		e.id = String.valueOf(++nextId);
		e.did = did;
		e.channel = s.ulChannelID;
		e.name = s.szName;
		e.type = s.szType;
		e.tag = s.szTag;
		e.start = s.ulStartTime;
		events.put(e.id, e);
		return e.id;
	}

	@Implementation
	protected String timelineEventEnd(Object timelineEventEnd, String did) {
		EventInfoEnd x = (EventInfoEnd) timelineEventEnd;
		Event e = find(events, x.szEventId, did);
		if (e == null)
			return null;
		e.end = x.ulEndTime;
		e.person = x.szPersonId;
		return e.id;
	}

	/** Pages of llPageSize (0: all), after llLastTime and ulLastID when llLastTime is set. */
	int list(Object filelist, Object timelineEventList, String did, boolean withSections) {
		InTimeLineParam in = (InTimeLineParam) filelist;
		OutTimeLineParam out = (OutTimeLineParam) timelineEventList;
		if (device(did, false) == null)
			return lastError;
		if (in.llPageSize < 0)
			return ret(CORE_ERR_PAGESIZE);
		List<Event> list = window(did, in.llStartTime, in.llEndTime);
		list.removeIf(e -> in.llLastTime != -1 && (e.start < in.llLastTime || e.start == in.llLastTime && Long.parseLong(e.id) <= in.ulLastID));
		int size = (int) (in.llPageSize == 0 ? list.size() : Math.min(in.llPageSize, list.size()));
		out.bHasMore = size < list.size();
		out.eventInfo = list.subList(0, size).stream().map(e -> info(new EventInfo(), e)).toArray(EventInfo[]::new);
		out.llPageSize = size;
		if (withSections)
			out.sectionInfo = sections(did, in);
		out.szDownloadServer = authServer;
		return ret(CORE_OK);
	}

	/** A section is the span of an ended event. */
	static SectionInfo[] sections(String did, InTimeLineParam in) {
		return window(did, in.llStartTime, in.llEndTime).stream().filter(e -> e.end != -1).map(e -> {
			SectionInfo s = new SectionInfo();
			s.szSectionId = e.id;
			s.llStartTime = e.start;
			s.llEndTime = e.end;
			return s;
		}).toArray(SectionInfo[]::new);
	}

	@Implementation
	protected int getTimelineEventListV1(Object filelist, Object timelineEventList, String did) {
		return list(filelist, timelineEventList, did, false);
	}

	/** As V1, with the window's sections too. */
	@Implementation
	protected int getTimelineEventListV2(Object filelist, Object timelineEventList, String did) {
		return list(filelist, timelineEventList, did, true);
	}

	@Implementation
	protected int getTimeLineSectionList(Object filelist, Object sectionList, String did) {
		InTimeLineParam in = (InTimeLineParam) filelist;
		OutTimeLineParam out = (OutTimeLineParam) sectionList;
		if (device(did, false) == null)
			return lastError;
		out.sectionInfo = sections(did, in);
		out.llPageSize = out.sectionInfo.length;
		return ret(CORE_OK);
	}

	@Implementation
	protected int getTimelineEvent(String eventId, Object timelineEvent, String did, boolean isLocalVideo) {
		Event e = find(events, eventId, did);
		if (e == null)
			return lastError;
		info((EventInfo) timelineEvent, e);
		e.read = true;
		return ret(CORE_OK);
	}

	@Implementation
	protected int deleteTimelineEvent(String szEventId, String did) {
		if (find(events, szEventId, did) == null)
			return lastError;
		events.remove(szEventId);
		return ret(CORE_OK);
	}

	@Implementation
	protected int timelineSectionDelete(Object paramDelete, String did) {
		SectionDeleteParam p = (SectionDeleteParam) paramDelete;
		if (device(did, false) == null)
			return lastError;
		events.values().removeIf(e -> e.did.equals(did) && e.end != -1 && e.start >= p.llStartTime && e.end <= p.llEndTime);
		return ret(CORE_OK);
	}

	/** The count of the device's events that getTimelineEvent has not read, or the fault. */
	@Implementation
	protected int newsUnread(String did) {
		if (device(did, false) == null)
			return lastError;
		return (int) events.values().stream().filter(e -> e.did.equals(did) && !e.read).count();
	}

	static Node clip(Account a, String did, long start, long end, String title) {
		StringBuilder record = new StringBuilder();
		long time = 0;
		for (Event e : window(did, start, end)) {
			record.append(e.id).append('\t').append(e.name).append('\t').append(e.start).append('\t').append(e.end).append('\n');
			time += Math.max(0, e.end - e.start);
		}
		Node n = node(a.id, empty(title) ? "clip-" + did + "-" + start + "-" + end : title, false);
		n.deviceId = did;
		n.versions.add(new Version(1, record.toString().getBytes()));
		n = place(n, CORE_FILE_ID_ROOT, eFileProcessType_Rename);
		clipTimes.put(n.id, time);
		return n;
	}

	/** Takes the window and pszTitle of an InTimeLineParam; returns the clip's file id. */
	@Implementation
	protected long[] timelineMakeClip(Object timelineMakeClip, String did) {
		InTimeLineParam in = (InTimeLineParam) timelineMakeClip;
		Account a = device(did, false);
		return a == null ? null : new long[] {Long.parseLong(clip(a, did, in.llStartTime, in.llEndTime, in.pszTitle).id)};
	}

	static Share share(Node n, String did, String passcode) {
		Share s = new Share();
		s.id = String.valueOf(++nextId);
		s.did = did;
		s.fileId = n.id;
		s.passcode = empty(passcode) ? null : passcode;
		shares.put(s.id, s);
		lastError = CORE_OK;
		return s;
	}

	static String link(Share s) {
		return authServer + "/share/" + s.id;
	}

	static int out(Share s, Object timelineShareInfo) {
		SnsOutParam o = (SnsOutParam) timelineShareInfo;
		o.szShareId = s.id;
		o.szURL = link(s);
		o.szDownloadUrl = link(s) + "/download";
		return ret(CORE_OK);
	}

	@Implementation
	protected int timelineShareSns(Object timelineShareSns, Object timelineShareInfo, String did) {
		SnsInParam in = (SnsInParam) timelineShareSns;
		Node n = device(did, false) == null ? null : mine(String.valueOf(in.ulFileId), null, accessToken);
		return n == null ? lastError : out(share(n, did, null), timelineShareInfo);
	}

	@Implementation
	protected int timelineShareAll(Object timelineShareAll, Object timelineShareInfo, String did) {
		SnsAllParam p = (SnsAllParam) timelineShareAll;
		Account a = device(did, false);
		return a == null ? lastError : out(share(clip(a, did, p.llStartTime, p.llEndTime, p.pszClipTitle), did, p.pszPassCode), timelineShareInfo);
	}

	@Implementation
	protected int timelineShareStatus(String shareEventId, Object timelineShareInfo, String did) {
		Share s = find(shares, shareEventId, did);
		if (s == null)
			return lastError;
		StatusOutParam o = (StatusOutParam) timelineShareInfo;
		o.szShareId = s.id;
		o.uStatus = (byte) (s.active ? eUploadStatus_Shared : eShareStatus_NotShared);
		return ret(CORE_OK);
	}

	/** Shares the file with the e-mail, which is sent the link; returns the share's id and link. */
	@Implementation
	protected String[] timelineShareFile(Object timelineShareFile, String did) {
		ShareFileInParam p = (ShareFileInParam) timelineShareFile;
		Node n = device(did, false) == null ? null : mine(p.szFileId, null, accessToken);
		if (n == null)
			return null;
		if (!isEmail(p.szEmail))
			return ret(CORE_ERR_INVALID_EMAIL, null);
		Share s = share(n, did, p.szPasscode);
		outbox.put(p.szEmail, link(s));
		return new String[] {s.id, link(s)};
	}

	/** Pages count from 0 (lPageSize 0: all); newest first unless lOrder is above 0. */
	@Implementation
	protected int timelineShareList(Object timelineShareList, Object timelineClipList, String did) {
		ShareListInParam in = (ShareListInParam) timelineShareList;
		ShareListOutParam out = (ShareListOutParam) timelineClipList;
		if (device(did, false) == null)
			return lastError;
		if (in.lPageSize < 0 || in.lPage < 0)
			return ret(CORE_ERR_PAGESIZE);
		List<Share> list = new ArrayList<>();
		for (Share s : shares.values())
			if (s.did.equals(did) && s.active && files.containsKey(s.fileId))
				list.add(s);
		if (in.lOrder <= 0)
			Collections.reverse(list);
		int size = in.lPageSize == 0 ? list.size() : in.lPageSize;
		int from = (int) Math.min((long) in.lPage * size, list.size()), to = Math.min(from + size, list.size());
		out.bHasMore = to < list.size();
		out.sharedFileInfoList = list.subList(from, to).stream().map(s -> {
			SharedFileInfoParam i = new SharedFileInfoParam();
			i.szFileName = files.get(s.fileId).name;
			i.llFileId = Long.parseLong(s.fileId);
			i.llCreateTime = s.time;
			i.lNeedPasscode = s.passcode == null ? 0 : 1;
			return i;
		}).toArray(SharedFileInfoParam[]::new);
		out.lPageSize = out.sharedFileInfoList.length;
		return ret(CORE_OK);
	}

	@Implementation
	protected int timelineShareCheck(String szEventUUID, String szDID) {
		Share s = find(shares, szEventUUID, szDID);
		return s == null ? lastError : ret(s.active ? CORE_OK : CORE_ERR_CANCELED);
	}

	@Implementation
	protected int timelineShareCancel(String szEventUUID, String szDID) {
		Share s = find(shares, szEventUUID, szDID);
		if (s != null)
			s.active = false;
		return lastError;
	}

	@Implementation
	protected int timelineShareDisconnect(String szEventUUID, String szDID) {
		if (find(shares, szEventUUID, szDID) == null)
			return lastError;
		shares.remove(szEventUUID);
		return ret(CORE_OK);
	}

	@Implementation
	protected int timelineClipStorage(String szEventUUID, Object paramClipStorage, String did) {
		UserStorageInfo u = (UserStorageInfo) paramClipStorage;
		if (device(did, false) == null)
			return lastError;
		u.szDeviceId = did;
		u.llMaxStorageTime = CLIP_STORAGE;
		u.llUsedStorageTime = 0;
		clipTimes.forEach((id, time) -> u.llUsedStorageTime += files.containsKey(id) && did.equals(files.get(id).deviceId) ? time : 0);
		return ret(CORE_OK);
	}
}
