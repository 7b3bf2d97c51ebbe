/*
 * Defines plain holder classes with public fields and no methods, used as inputs and outputs for
 * cloud timeline queries, event start and end, sharing, shared-file listing, storage usage and
 * section deletion. Callers fill an input class and read an output class, whose arrays nest
 * EventInfo, SectionInfo or SharedFileInfoParam records. EventInfo also reuses
 * CoreCloudDef.ThumbnailInfo from the same package.
 */
package com.arcsoft.coreapi.sdk;

public class LecamCloudDef {

		
	/**
	 * ulChannelNo and the three time fields start at -1 rather than Java's default 0, so a caller
	 * who never sets them passes -1. llPageSize and the two int flags start at 0, and the two
	 * booleans start at false.
	 */
	public static class InTimeLineParam{
		public String    szDeviveID;
		public long      ulChannelID;
		public long      ulChannelNo = -1;
		public long    llStartTime = -1;
        public long    llEndTime = -1;
	    public long    llLastTime = -1;
		public long    ulLastID;
		public String    pszTitle;
		public long    llPageSize = 0; // set default value
		public int     nSynchronized = 0;
		public int     nHighlights = 0;
		public boolean https = false;
		public boolean filterResult = false; // Logical flag bit, true means filter but default is false
	}
	
	/**
	 * Neither array has an initializer, so each stays null until something assigns it.
	 */
	public static class OutTimeLineParam {
	    public String szDeviveID;
	    public long llStartTime;
	    public long llEndTime;
	    public long llPageSize;
	    public String szDownloadServer;
	    public boolean bHasMore; //更多event
	    public EventInfo[] eventInfo;
	    public SectionInfo[] sectionInfo;
	}
	
	public static class EventInfo{
	    public String szEventId;
	    public String szName;
	    public String szType;
	    public String szCKey;
	    public long llStartTime;
	    public long llEndTime;
	    public String szTag;
	    public int lStatus;
	    public String          szDownloadServer; 
	    /**
	     * Holds a null reference until assigned, because the field has no initializer.
	     */
	    public CoreCloudDef.ThumbnailInfo[] thumbnailInfo;
	    public String szPersonId;
	}
	
	public static class SectionInfo{   //具体sectionInfo
	    public String szSectionId;
	    public String szCKey;
	    public long llStartTime;
	    public long llEndTime;
	}
	
	/**
	 * An event's fields are split across two classes: this one carries device, channel, name,
	 * type, tag and start time, while EventInfoEnd carries the end time, event id and person id.
	 */
	public static class EventInfoStart{
		public String szDeviveID;
		public long  ulChannelID;
		public String szName;
		public String szType;
		public String szTag;
		public long  ulStartTime;
	}
	
	public static class EventInfoEnd{
		public long   ulEndTime;
		public String szEventId;
		public String szPersonId;
	}
	
	public static class SnsInParam {
	    public String szTarget;
	    public String szTitle;
	    public String szTag;
	    public String szDesc;
	    public byte    uPrivacy;
	    public long    ulFileId;
	}

	/**
	 * Holds SnsInParam's share text and privacy fields, but adds a device, channel and time range
	 * in place of ulFileId; ulChannelNo starts at -1, as in InTimeLineParam.
	 */
	public static class SnsAllParam {
	    public String szTarget;
	    public String szTitle;
	    public String szTag;
	    public String szDesc;
	    public byte    uPrivacy;
	    public String szDeviveID;  
        public long    ulChannelID;
        public long    ulChannelNo = -1;
        public long    llStartTime; 
        public long    llEndTime;  
        public int     nHighlights;
        public String  pszClipTitle;
        public String  pszPassCode;
	}
	
	
	public static class SnsOutParam {
	    public String szShareId;
	    public String szURL;
	    public String szDownloadUrl;
	}
	
	
	public static class StatusOutParam {
        public String szShareId;
        public byte    uStatus;
    }

	public static class ShareFileInParam {   
	    public String szEmail;
	    public String szFileId;
	    public String szPasscode;
	}

	public static class ShareListInParam {   
	    public String szDeviceID;
	    public int    lPage;
	    public int    lPageSize;
	    public String szOrderBy;
	    /**
	     * lOrder starts at -1, while lPage and lPageSize start at 0.
	     */
	    public int    lOrder = -1;
	}
	
    public static class SharedFileInfoParam {   
        public String szFileName;
        public long    llFileId;
        public long    llCreateTime;
        /**
         * Stored as an int, not a boolean.
         */
        public int         lNeedPasscode;
	}
	
    public static class ShareListOutParam {   
        public int                    lPageSize;
        public boolean                bHasMore;
        public SharedFileInfoParam[]  sharedFileInfoList;
    }
    public static class UserStorageInfo{
		public String szDeviceId;
		public long   llMaxStorageTime;
		public long   llUsedStorageTime;
    }
    
    public static class SectionDeleteParam{
    	public String    szDeviceId;
    	/**
    	 * The channel here is an int, while the other classes use a long ulChannelID.
    	 */
    	public int      nChannelID;
    	public long   llStartTime;
    	public long   llEndTime;
    	public int nDeleteClip;
    }
}
