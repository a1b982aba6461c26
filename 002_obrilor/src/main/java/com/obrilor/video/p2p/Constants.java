package com.obrilor.video.p2p;

public class Constants {
	/**
	 * Command ids run consecutively from 0x10A, but 0x128 is not assigned here.
	 */
	public static final int CMD_MANAGE_TASK = 0x10A;		
	public static final int IDCMDGETTASKPLAYPOS = 0x10B;		// get the play pos infomation
	public static final int IDCMDSETGLOBEPARAM = 0x10C;		// set the globe parameters
	public static final int IDCMDGETGLOBEPARAM = 0x10D;		// get the globe parameters
	public static final int IDCMDGETMAC = 0x10E;				// get the mac string
	public static final int IDCMDGETPEERID = 0x10F;			// get the peerid data
	public static final int IDCMDREPORTSTHUI = 0x110;			// report user interface test result to server
	public static final int IDCMDSETTASKPLAYPOS = 0x111;		// notify the kernel of task dest pos
	// event for mutimedia download
	public static final int IDCMDMODIFYMUTITASK = 0x112;		// enable or disable the multi task download
	public static final int IDCMDGETACTIVESUBTASK = 0x113;		// get task active subtask
	public static final int IDCMDSETACTIVESUBTASK = 0x114;		// set task active subtask
	public static final int IDCMDQUERYTASKSUBFILEINFOALL = 0x115;// get task active subtask info
	public static final int IDCMDCREATEBOOTTASK = 0x116;		// for mutimedia send mulit bootstrap
	public static final int IDCMDDELETEBOOTTASK = 0x117;		// for mutimedia remove mulit bootstrap
	public static final int IDCmdTaskPlayBegin = 0x118;		// for mutimedia playback init
	public static final int IDCMDTASKPLAYPAUSED = 0x119;		// for mutimedia playback pause
	public static final int IDCMDTASKPLAYSTOP = 0x11A;			// for mutimedia playback stop,
																// mutimedia task need use IDCMDTASKPLAYPAUSED
																// to pause the play without release any info
	// dcdn tasks
	public static final int IDCMDQUERYNATTYPE = 0x11B;					// queryNATType()
	public static final int IDCMDQUERYDOWNLOADFLUX = 0x11C;			// queryDownloadFlux()
	public static final int IDCMDREPORTCOMFAILED = 0x11D;				// reportComFailed()
	// live task
	public static final int IDCMDADDLIVETASK = 0x11E;					// addLiveTask()
	public static final int IDCMDGETCHANNELUTC = 0x11F;				// getChannelUtc()
	public static final int IDCMDSETCHANNELUTC = 0x120;				// setChannelUtc()
	public static final int IDCMDADDVIRTUALTASK = 0x121;				// addVirtualTask()
	public static final int IDCMDQUERYACTIVETASKINFO = 0x122;			// queryActiveTaskInfo()
	// others
	public static final int IDCMDSETNETTYPE = 0x123;					// setNetType()
	public static final int IDCMDGETDOWNLOADSUBPIECECOUNT = 0x124;	// getDownloadSubPieceCount()
	public static final int IDCMDGETMP4DECODEINFO = 0x125;
	public static final int IDCMDSETMP4DOWNLOADPOS = 0x126;			// setMp4DownloadPos()
	public static final int IDCMDNOTIFYGETHTTPFILE = 0x127;			// notifyGetHttpFile()
	public static final int IDCMDADDHTTPTASK = 0x129;					// addHttpTask()
	
	public static final int EVENTTYPEONE = 0;
	
	// callbacks
	public static final int HELLO_RESP = 0x201;
	/**
	 * These are the Message.what values that LibFSP2PEventHandler switches on. They must match
	 * what the native library posts through postEventFromNative.
	 */
	public static final int ADD_TASK_RESP = 0x203;
	public static final int GET_GLOBAL_PARAM_RESP = 0x20a;
	public static final int ENUM_TASK_RESP = 0x209;
	public static final int TASK_INFO_RESP = 0x204;
	public static final int NOTIFY_ERROR_RESP = 0x221;
	
	/**
	 * Storage place
	 */
	// files
	public static final int MEDIA_STORE_TO_FILE = 0x0;
	// cache
	public static final int MEDIA_STORE_TO_CATCH = 0x1;
	
	/**
	 * Add Task parameters
	 */
	public static final int ADD_TASK_SUCCESS = 0;
	/**
	 * The same add-task result codes are repeated in FsP2PConstants.AddTaskResponse, so change
	 * both together.
	 */
	public static final int ADD_TASK_EXIST = 1;
	public static final int ADD_TASK_URL_ERROR = 5;
	public static final int ADD_TASK_MP_DISABLED = 12;
	
	
	/**
	 * Management Task parameters
	 */
	public static final int MNG_ENUM_TASK = 0;
	/**
	 * MNG_ENUM_TASK is sent with a null hash to request the task list. MNG_DELETE_TASK is posted
	 * when a cached task is evicted or deleted.
	 */
	public static final int MNG_BEGIN_TASK = 1;
	public static final int MNG_STOP_TASK = 2;
	public static final int MNG_DELETE_TASK = 5;
	
	/**
	 * Global parameters
	 */
	public static final int GET_HTTP_PORT = 6;
	/**
	 * GET_HTTP_PORT is requested right after the hello callback. SET_LOCAL_IP is sent by
	 * p2pSetChangeIp.
	 */
	public static final int SET_LOCAL_IP = 7;
	
	/**
	 * Bestv
	 */
	// mp
	public static final int BESTV_MP = 204;
	//vr
	public static final int BESTV_VR = 205;
	/**
	 * BESTV_VR_ANDROID is the client type sent to the kernel at initialize.
	 */
	public static final int BESTV_VR_ANDROID = 206;
}
