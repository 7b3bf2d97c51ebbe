/*
 * Holds the constants and plain data holders that CoreCloudAPI exchanges with its native methods.
 * Parameter objects go in as Object arguments, and result classes such as CoreFileListParam come
 * back from calls like getFileList. The classes have only public fields and the implicit
 * no-argument constructor, so callers create a holder, set its fields and pass it. Fields left
 * unset keep the Java defaults of 0, false or null, except where an initializer is given.
 */
package com.arcsoft.coreapi.sdk;

public class CoreCloudDef {
	/**
	 * Kept as a String, like every file ID field in these classes.
	 */
	public static final String CORE_FILE_ID_ROOT = "0";
	public static final int CORE_GETFILELIST_DEFAULT_PAGESIZE = 200;
	public static final int CORE_GETFILELIST_MAX_PAGESIZE = 1000;
	
	/**
	 * Values for CoreAccountInfo.eUserStatus; the numbering skips 6 to 8.
	 */
	public static final int eUserStatus_Unactivated = 0;
	public static final int eUserStatus_Normal = 1;
	public static final int eUserStatus_Locked = 2;
	public static final int eUserStatus_Disabled = 3;
	public static final int eUserStatus_AccountExpired = 4;
	public static final int eUserStatus_CredentialsExpired = 5;
	public static final int eUserStatus_Deleted = 9;
	
	/**
	 * Values for CoreFileInfo.eUploadStatus; the numbering skips 3 to 8.
	 */
	public static final int eUploadStatus_Uploading = 0;
	public static final int eUploadStatus_Success = 1;
	public static final int eUploadStatus_ServerHandling = 2;
	public static final int eUploadStatus_NeedReUpload = 9;
	
	/**
	 * Values 0 and 1 for CoreFileInfo.eShareStatus.
	 */
	public static final int eShareStatus_NotShared = 0;
	public static final int eUploadStatus_Shared = 1;
	
	/**
	 * The eProcessType_ and eFileProcessType_ sets both use 0 to 3, so the same int means
	 * different things depending on the field or argument it goes to.
	 */
	public static final int eProcessType_None = 0;
	public static final int eProcessType_Photo = 1;
	public static final int eProcessType_Music = 2;
	public static final int eProcessType_Video = 3;
	public static final int eFileProcessType_Rename = 0;
	public static final int eFileProcessType_OverWrite = 1;
	public static final int eFileProcessType_OverWrite_NewVersion = 2;
	
	/**
	 * Channel IDs for CoreCloudParam.eChannelId; 101 starts a separate range after 3.
	 */
	public static final int eChannel_Unkown = 0;
	public static final int eChannel_ArcSoft_Cloud = 1;
	public static final int eChannel_Apple_AppStore = 2;
	public static final int eChannel_Google_PlayStore = 3;
	public static final int eChannel_OEM_One = 101;
	
	/**
	 * Uses the same numbers as libcurl's proxy types, which is why there is a gap between 1 and 4.
	 */
	public static final int eCURLPROXY_HTTP = 0;
	public static final int eCURLPROXY_HTTP_1_0 = 1;
	public static final int eCURLPROXY_SOCKS4 = 4;
	public static final int eCURLPROXY_SOCKS5 = 5;
	public static final int eCURLPROXY_SOCKS4A = 6;
	public static final int eCURLPROXY_SOCKS5_HOSTNAME = 7;
	
	public static class CoreCloudParam {
		public int 		eChannelId;
		public String	szAuthServer;
		public String	szAppKey;
		public String	szAppSecret;
		public String szCaCrtPath;
		public String	szDeviceID;
		public String	szDeviceName;
	};
	
	public static class CoreSpaceParam {
		public long	llMaxSpace;
		public long	llUsedSpace;
	};

	/**
	 * Passed to login and register as their accountInfo argument.
	 */
	public static class CoreAccountInfo {
		public String szUserName;    ///用户显示昵称						
		public long	ulUserID;
		public String szDID;                                      
		public String szProductID;	
		public String szCheckCode;	
		public String ulVipnum;
		public String szEmail;
		public String szMobile;
		public String szUnifiedId;
		public String szToken;
		public String szShortToken;
		public String szAndmuToken;
		public String ulPersonTag;	
		public int   eUserStatus;                         
		public int nSubscribe; 
		public long	llMaxSpace;
	};
	
	public static class CoreVipManagementParam {
		public long ulUserID;
		public String ulVipnum;
		public String szEmail;
		public String szUnifiedId;
	};
	
	public static class CoreLoginParam {
		public String	szEmail;
		public String	szPassword;
		public String	szUnifiedId;
		public int	nLoginType;
	};

	public static class CoreRegisterParam {	
		public String szEmail;
		public String szMobile;	
		public String szCheckCode;	
		public String szPassword;
		public String szUserName;
		public String szLocale;
		/**
		 * Both flags start as false and nSubscribe as 0, so a holder that sets only the account
		 * fields carries these values.
		 */
		public boolean bSendActivateEmail = false;
		public boolean bDirectlyActivate = false;
		public int nSubscribe = 0;
	};

	public static class CoreSendParam {
		public String	szMobile;
		public int	szType;
		public String	szExtend;
	};

	public static class CoreVerifyParam {
		public String	szMobile;
		public int	szType;
		public String	szCheckCode;
	};

	public static class CoreBindParam {
		public String	szMobile;
		public String	szEmail;
		public String	szCheckCode;
	};
		
	public static class CoreChangePasswdParam {	
		public String szEmail;
		public String szOldpassword;
		public String szNewPassword;	
	};

	public static class CoreForgetPasswdParam {	
		public String szCheckCode;	
	};

	public static class CoreRestPasswdParam {	
		public String szAccout;
		public String szCheckCode;
		public String szNewPassword;	
	};

	public static class CorePreuploadParam {
		public String szFileAbstract;///< 文件摘要
		public long	ulFileLength;	///< 原始文件大小
		public long	ulFileTime;		///< 拍摄/生成时间
		public int	dwFileType;		///< 文件类型
		public String szRemotePath;	///< 服务器存放路径
		public String	szComments;		///< 用户自定义信息	
		public String	szFileMD5;	
		public int dwBlocks;
		public boolean bEncrypt;
		public boolean bIsHidden;
		public int   eOverWriteType;      ///< 文件重名时处理策略;	
		public int	 eProcessType;
	};

	/**
	 * createUploadSession casts its argument to this class, so any other Object type fails there.
	 */
	public static class CoreUploadParam {
		public String	szLocalPath;		///< 本地文件路径 (保存下载文件或者大文件分片)
		public String	szUploadServer;			///< 上传服务器
		public String	szUUID;			///< 上传文件唯一标识
		public long ulBlockStart;		///< 文件分片起始位置
		public long ulBlockSize;		///< 文件分片大小
		public long	ulBlockIndex;	///< 文件分片索引 从0开始
	};
		
	/**
	 * updateFriendHeadPic returns this; dwNum is a count kept separately from the array.
	 */
	public static class CorePicListParam {
		public int dwNum;
		public HeadPicInfo[] pHeadPicInfo;
	};
	
	public static class HeadPicInfo {
		public long	ulUserID;                                            
		public String	szEmail;  
		public String	szUserName;                                            
		public String	szUserPic;	
	};
	
	public static class HighlightsRequest {
        public String deviceID;
        public int channelID;
        public long startTime;
        public long endTime;
    };
    
    public static class HighlightsInfo {
        public String id;
        public long startTime;
        public long endTime;
    };
    
    /**
     * highlightsCheckOrList returns this.
     */
    public static class CoreHighlightsListParm {
        public int count;
        public long startTime;
        public long endTime;
        public String downloadServer;
        public HighlightsInfo[] pHighlightsInfo;
    };
	
	public static class IsAuthorized {
		public long isAuthorized;
	};
	
	/**
	 * Request for getFileList. bOrderAscending starts as true while every other flag starts false,
	 * and lPageSize stays 0 unless it is set.
	 */
	public static class CoreGetFileListParam {
		public int lPage;
		public int lPageSize;
		public String	szExtra;
		public String	szLastFileID;
		public String	szParentPath; 
		public String	szParentFileID;
		public String	szOrderBy;
		public String	szDID;
		public String	szDeviveID;
		public String	szStatusAll;
		public int dwFileType;
		public boolean bHidden;
		public boolean bOrderAscending = true;
		public boolean bRecursion;
		public boolean https;
	};

	/**
	 * getFileList returns this.
	 */
	public static class CoreFileListParam {
		public int lPageSize;
		public boolean bHasMore;
		public CoreFileInfo[] pFileInfo;
	};

	/**
	 * eUploadStatus starts at eUploadStatus_Success, so a record whose status is never set reads
	 * as uploaded. szThumbnail is an array of ThumbnailInfo, not a string.
	 */
	public static class CoreFileInfo {
		public int   eShareStatus;                      
		public int   eUploadStatus = eUploadStatus_Success;                    
		public boolean bIsFolder;  
		public boolean bIsHidden;
		public long	ulCreateTime;	       ///< 服务器生成,标识这个文件上传时间
		public long	ulModifyTime;    
		public long	ulFileTime;	         ///< 文件创建时间
		public String szFileID;
		public String szName;
		public long	llSize;	            ///< The file size
		public String szParentID; 
		public String szPathRemote;	        ///< 服务器上路径		
		public String szAbstract;    ///< 文件摘要                                           
		public int dwFileType;        ///< 文件类型                                                               
		public String szComments;    ///< 用户自定义信息                                              
		public int lVersion;	            ///< 文件版本 
		public long dwNum;
		public String szDID;
		public long llSubFilesSize;
		public int dwSubFilesCount;
		public int dwSubFoldersCount;
		public String szDeviceId;
		public String szDuration;
		public String llUploadError;
		public ThumbnailInfo[] szThumbnail;
		public String szDownloadServer;
	};	
	
	public static class ThumbnailInfo {
		public String szThumbnailID;
		public String szSize;
		public String szFileId;
	};

	/**
	 * Element type of the array that getFileVersionList returns.
	 */
	public static class CoreFileVersionInfo {
		public long	ulFileTime;		///< 拍摄/生成时间
		public long	ulUploadTime;	///< 服务器生成,标识这个文件上传时间		
		public long	llSize;	        ///< The file size
		public int	lVersion;	        ///< 文件版本
		public String szFileID;		    ///< 服务器上该文件的唯一标识
	};

	public static class CoreCreateFolderParam {
	    public String szFileID;
	};
		
	public static class CoreProxyParam {
		public String szServer;		
		public int	dwPort;
		public int	dwProxyType;
		public String szUsername;	
		public String	szPassword;
	};
	
	/**
	 * Passed to accessToken as its resultParam argument.
	 */
	public static class CoreAccessTokenResultParam {
		public long ulUserID;
		public long ulDID;
		public String ulVipnum;
		public String ulPersonTag;
		public String szUnifiedId;
		public String szEmail;
		public String szMobile;
		public String szRegion;
		public String szClientID;
		public String szUserName;
		public String szAndmuToken;
		public String szShortToken;
		public String szDeviceID;
		public int nSubscribe;
		public long llCID;
		public long ulProductID;
		public String szBucketUrl;
		public String szScope;
	};	
}
