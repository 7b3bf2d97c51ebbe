/*
 * Exposes native calls for timeline sections and events, clips, sharing and unread news through
 * one shared instance. Apart from getInstance, every method is native, and parameter holders are
 * passed as plain Object. Every method except getTimelineEvent takes a did or szDID string as its
 * last argument; getTimelineEvent takes it third, before the isLocalVideo flag.
 */
package com.arcsoft.coreapi.sdk;

public class LecamCloudAPI {	
	private static LecamCloudAPI mInstance = null;	
	/**
	 * Creates the shared instance on the first call and returns it afterwards; unlike
	 * CoreCloudAPI, this class has no callback and does no Java-side preparation of arguments.
	 */
	public static LecamCloudAPI getInstance() {
		if (mInstance == null)
			mInstance = new LecamCloudAPI();
		return mInstance;
	}
	
	// Timeline
	public native int getTimeLineSectionList(Object filelist, Object sectionList, String did);
	public native String timelineEventStart(Object timelineEventStart, String did);
	public native String timelineEventEnd(Object timelineEventEnd, String did);
	public native int getTimelineEventListV1(Object filelist, Object timelineEventList, String did);
	public native int getTimelineEventListV2(Object filelist, Object timelineEventList, String did);
	public native int getTimelineEvent(String eventId, Object timelineEvent, String did, boolean isLocalVideo);
	public native int deleteTimelineEvent(String szEventId, String did);
	public native long[] timelineMakeClip(Object timelineMakeClip, String did);
	public native int timelineShareSns(Object timelineShareSns, Object timelineShareInfo, String did);
	public native int timelineShareAll(Object timelineShareAll, Object timelineShareInfo, String did);
	public native int timelineShareStatus(String shareEventId, Object timelineShareInfo, String did);
	public native String[] timelineShareFile(Object timelineShareFile, String did);
	public native int timelineShareList(Object timelineShareList, Object timelineClipList, String did);
	
	
	public native int timelineShareCheck(String szEventUUID, String szDID);
	public native int timelineShareCancel(String szEventUUID, String szDID);
	public native int timelineShareDisconnect(String szEventUUID, String szDID);
	public native int timelineClipStorage(String szEventUUID, Object paramClipStorage, String did);
	public native int timelineSectionDelete(Object paramDelete, String did);
	public native int newsUnread(String did);	
}
