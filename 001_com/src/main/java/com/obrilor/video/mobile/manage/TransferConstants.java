/*
 * Gathers the constants the transfer layer shares: the task limit, storage-mode flags, command
 * codes for messages to the p2p process and the codes of its replies, the UI refresh interval, and
 * enums for task states, task-management commands, network types and global parameters. Most
 * members are fixed values. debug_to_file is the only mutable state: it is a public static flag
 * that decides whether debug_log writes anything.
 */
package com.obrilor.video.mobile.manage;

/**
 * 常量类
 *
 */
public class TransferConstants {

    /**
     * P2P 任务状态:任务最大数量
     */
    public final static int P2P_MAX_TASK_COUNT = 10;

    /**
     * 传输层创建影片数据存储目录
     */
    public final static int MEDIA_STORE_TO_FILE = 0;
    /**
     * 传输层创建影片数据存储到Cache目录
     */
    public final static int MEDIA_STORE_TO_CATCH = 1;


    //debug
    public static boolean debug_to_file = false;

    /**
     * The tag argument is never used; only str is passed on. Callers can pass any tag without
     * changing the output.
     */
    public static void debug_log(String tag, String str) {
        // debug_to_file is false by default, so nothing is written until some code sets it to true
        // at runtime. Because the flag is not volatile, another thread may not see the change at
        // once.
        if (debug_to_file) {
            DebugFileLog.b(str);
        }
    }

    /**
     * SDK与进程通讯插件消息
     */

    public final static int IDCMDHELLOUI = 0x101;                            //发送出去，请求返回
    public final static int IDCMDBYEUI = 0x102;
    /**用户接口*************/
    /*发送出去，请求返回*/
    public final static int IDCMDADDMOVIETASK = 0x103;
    /**
     * Request codes go up by one from IDCMDHELLOUI at 0x101, so each name has its own value. A new
     * command must take a value not already used in this block, or two commands would share a
     * code.
     */
    public final static int IDCMDADDTVTASK = 0x104;
    public final static int IDCMDQUERYTASKINFO = 0x105;
    public final static int IDCMDQUERYTASKDETAILINFO = 0x106;                  //查询任务详细信息
    public final static int IDCMDQUERYTASKSUBFILEINFO = 0x107;                 //查询任务子文件信息
    public final static int IDCMDQUERYTRACKER = 0x108;                         //查询 Tracker 列表及状态
    public final static int IDCMDQUERYPEERINFO = 0x109;
    public final static int IDCMDMANAGETASK = 0x10a;
    public final static int IDCMDGETTASKPLAYPOS = 0x10b;
    public final static int IDCMDSETGLOBEPARAM = 0x10c;
    public final static int IDCMDGETGLOBEPARAM = 0x10d;
    public final static int IDCMDGETMAC = 0x10e;
    public final static int IDCMDGETPEERID = 0x10f;
    public final static int IDCMDREPORTSTHUI = 0x110;                          //使用http协议上报用户行为
    public final static int IDCMDSETTASKPLAYPOS = 0x111;
    public final static int IDCMDMODIFYMUTITASK = 0x112;
    public final static int IDCMDGETACTIVESUBTASK = 0x113;
    public final static int IDCMDSETACTIVESUBTASK = 0x114;
    public final static int IDCMDQUERYTASKSUBFILEINFOALL = 0x115;


    /**内部使用******************************************/
    /*p2p包创建启动任务*/
    public final static int IDCMDCREATEBOOTTASK = 0x116;
    /**
     * The boot-task create and delete codes, 0x116 and 0x117, sit in the same numeric range as the
     * user commands.
     */
    public final static int IDCMDDELETEBOOTTASK = 0x117;

    /*用于普通任务及点播看电影看电视*/
    public final static int IDCmdTaskPlayBegin = 0x118;                      //任务开始播放了，发送此命令
    public final static int IDCMDTASKPLAYPAUSED = 0x119;                     //任务暂停播放了，发送此命令
    public final static int IDCMDTASKPLAYSTOP = 0x11a;                       //任务停止播放了，发送此命令

    //phone
    public final static int IDCMDQUERYNATTYPE = 0x11b;
    public final static int IDCMDQUERYDOWNLOADFLUX = 0x11c;

    //internal
    public final static int IDCMDREPORTCOMFAILED = 0x11d;                    //联接失败，上报消息

    //live
    public final static int IDCMDADDLIVETASK = 0x11e;
    public final static int IDCMDGETCHANNELUTC = 0x11f;
    public final static int IDCMDSETCHANNELUTC = 0x120;

    //bypassmode
    public final static int IDCMDADDVIRTUALTASK = 0x121;

    //distribution
    public final static int IDCMDQUERYACTIVETASKINFO = 0x122;

    //box
    public final static int IDCMDSETNETTYPE = 0x123;

    /**
     * From here the values continue 0x124 to 0x127, and then IDCMDADDHTTPTASK jumps to 0x129. No
     * constant in this block has the value 0x128.
     */
    public final static int IDCMDGETDOWNLOADSUBPIECECOUNT = 0x124;
    public final static int IDCMDGETMP4DECODEINFO = 0x125;
    public final static int IDCMDSETMP4DOWNLOADPOS = 0x126;
    public final static int IDCMDNOTIFYGETHTTPFILE = 0x127;

    public final static int IDCMDADDHTTPTASK = 0x129;


    public final static int EVENTTYPEONE = 0x0;
    public final static int EVENTTYPETWO = 0x1;


    /**
     * The reply codes are not listed in numeric order. For example, 0x211 comes before 0x204.
     * QUERY_DEBUG_MESSAGE_RESP, at 0x378, is outside the 0x2xx range used by the other replies.
     */
    public final static int HELLO_RESP = 0x201;
    public final static int ADDTASK_RESP = 0x203;
    public final static int GETGLOBAL_PARAM_RESP = 0x20a;

    public final static int CREATE_BOOT_TASK_RESP = 0x211;
    public final static int GET_MP4_DOWNPOS_RESP = 0x21b;
//------------------------------------

    public final static int QUERY_TASKINFO_RESP = 0x204; //查询任务信息
    public final static int ENUM_TASK_RESP = 0x209;

    public final static int QUERY_NAT_TYEP_RESP = 0x212;//获取nat类型
    public final static int QUERY_DOWNLOAD_FLUX_RESP = 0x213;//查询下载流量

    public final static int ADD_VIRTUAL_TASK_RESP = 0x216;    //增加虚拟任务

    public final static int ADD_HTTP_TASK_RESP = 0x21f;    //增加http下载任务

    public final static int QUERY_TASK_SIMPLE_INFO_RESP = 0x220;    //获取所有任务信息

    public final static int QUERY_DEBUG_MESSAGE_RESP = 0x378;
    /**
     * 更新UI客户端的时间间隔
     */
    public final static long UPDATE_INTERVAL = 1000;

    /**
     * 任务的状态，类型：
     * {@link TaskState#NO_USER_PAUSE} 非用户触发的暂停状态
     * {@link TaskState#COMPLETE} 完成
     * {@link TaskState#DOWNLOADING} 在下载
     * {@link TaskState#PAUSE} 用户触发暂停
     * {@link TaskState#WAITING} 排队
     * {@link TaskState#INIT} 初始态
     * {@link TaskState#DELETE} 删除任务
     * {@link TaskState#PAUSEONSPEED} 断网停止
     */
    public enum TaskState {
        /**
         * 非用户触发的暂停状态
         */
        NO_USER_PAUSE,
        /**
         * 完成
         */
        COMPLETE,
        /**
         * 在下载
         */
        DOWNLOADING,
        /**
         * 用户触发暂停
         */
        PAUSE,
        /**
         * 排队
         */
        WAITING,
        /**
         * 初始态
         */
        INIT,

        /*删除任务*/
        DELETE,

        /*网络变速,断开*/
        PAUSEONSPEED;
    }

    //共有11种操作
    public enum ManageTaskCmdType {
        /**
         * These constants have no explicit values, so each one's ordinal() follows its declared
         * order, from ENUM = 0 to SET_STATE = 10. Inserting or reordering a constant changes every
         * ordinal after it.
         */
        ENUM,
        BEGIN,
        STOP,
        REBUILD,
        REMOVE,
        DELETE,
        SET_INDEX,
        SET_GROUP,
        SET_RATE,
        DECREASE_NET, SET_STATE
    }
    /**
     * 播放
     */
    public final static int TASK_PLAY = 1;

    /**
     * 下载
     */
    public final static int TASK_DOWNLOAD = 0;

    //指针为空
    public final static int POINTER_ISNULL = 1;

    //请求加载HTTP端口
    public final static int GET_HTTP_PORT = 6;

    /**
     * Each NetType has its own explicit number, separate from its ordinal. ERROR has ordinal 0 but
     * getValue() returns -1, and MOBILE has ordinal 2 with getValue() also 2. Code that needs the
     * network number should call getValue() rather than ordinal().
     */
    public enum NetType {
        ERROR(-1), WIFI(1), MOBILE(2);

        /**
         * The field has package access and is not final, so code in the same package could change
         * it after construction. getValue() reads this field directly.
         */
        int value;

        NetType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // 全局参数相关配置
    public enum SetGlobalParamType {
        // 最大下载速度
        MAX_DOWNLOAD_RATE,
        // 最大上传速度
        MAX_UPLOAD_RATE,
        // 侦听端口
        LISTEN_PORT,
        // 最大连接数
        MAX_LINKS,
        // 最大半连接数
        MAX_ADDLINKS,
        // 开始创建文件
        START_CREATE_FILE,
        // 最大下载任务数
        MAX_DOWNLOAD_TASK_COUNT,
        //绑定的ip地址
        LOCAL_IP;
    }
}
