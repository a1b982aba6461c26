/*
 * Keeps one task per media hash for playing and downloading, and sends the native work to a
 * command service and the P2P layer. A play request records its hash in mPlayInfoHash, and while
 * that is set Schedule starts no downloads. A download request is marked WAITING, and Schedule
 * moves it to DOWNLOADING while mCurrentRunningTaskCount is below mMaxDownloadCount. Kernel
 * reports come in through updateInfo, which updates progress and file paths, marks finished
 * downloads and frees their slots. init must run first because it sets the path and limit and
 * starts the native services; the helpers without a lock of their own are called here from
 * synchronized methods.
 */
package com.obrilor.video.mobile.manage;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obrilor.video.mobile.manage.CmdImpl.AddHttpTaskCmd;
import com.obrilor.video.mobile.manage.CmdImpl.AddVirtualTaskCmd;
import com.obrilor.video.mobile.manage.CmdImpl.SetGlobalParamCmd;
import com.obrilor.video.mobile.manage.CmdImpl.SetNetTypeCmd;
import com.obrilor.video.mobile.manage.CmdImpl.SetTaskDownloadPositionCmd;
import com.obrilor.video.mobile.manage.TransferCallBack.PlayCallback;
import com.obrilor.video.mobile.manage.TransferConstants.NetType;
import com.obrilor.video.mobile.manage.TransferConstants.SetGlobalParamType;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The lint suppression covers the toLowerCase calls on hashes, which use the default locale.
 */
@SuppressLint("DefaultLocale")
public class TransferImpl extends Transfer {
    private static final String TAG = "TransferImpl";
    
    /**
     * Holds one Task per hash, matched without regard to case, so a play request and a download
     * request for the same media share one entry.
     */
    private ArrayList<Task> mTasks = new ArrayList<Task>();
    /**
     * Counts download tasks that Schedule moved to DOWNLOADING; stopNoLock, removeTask and
     * updateInfo lower it only when the task's status is still DOWNLOADING, and stop(TaskState)
     * resets it to zero.
     */
    private int mCurrentRunningTaskCount = 0;
    /**
     * Only Schedule reads this limit, so lowering it stops no running task; it only keeps new ones
     * from starting.
     */
    private int mMaxDownloadCount;
    /**
     * While this is non-null, Schedule returns at once, so no waiting download starts during
     * playback.
     */
    private String mPlayInfoHash;
    private Context mContext;
    private String mMediaPath;
    
    /**
     * Until notifyAddComplete sets this, updateInfo ignores kernel reports for hashes that are not
     * in mTasks instead of deleting them.
     */
    boolean firstAddComplete = false;  
    /**
     * Static, so the native library can be loaded before any instance exists; exceptions from the
     * loader propagate to the caller.
     */
    public static boolean loadDynamicLib(String path) throws Exception {
        
        return FSP2P.loadLib(path);
    }
    
    /**
     * 初始化
     * @param ip,自身的虚拟ip
     * @param mac,mac地址
     * @param rootPath, 程序的私有目录的路径
     * @param downloadPath, 下载的目录
     * @param  maxDownloadCount, 最大同时下载个数
     * @param  context, Context
     * */
    @Override
    public void init(String ip, String mac, String rootPath, String downloadPath, int maxDownloadCount, Context context)
    {
        mContext = context;
        mMaxDownloadCount = maxDownloadCount;
        mMediaPath = downloadPath;
        // The native callback, the P2P core and the command service are set up in this order
        // before any task is added.
        NativeCallback.getInstance().init();
        FSP2P.getInstance().init(ip, mac, rootPath, context);
        CmdService.getInstance().init(context);
        
        if (TransferConstants.debug_to_file)
        {
            // The debug log file goes into the download directory, which is why mMediaPath is
            // assigned before this call.
            DebugFileLog.init(mMediaPath);
        }
        TransferConstants.debug_log(TAG, "start transfer******************************************");
        TransferConstants.debug_log(TAG, "root path:" + mMediaPath);
         
    }
    
    @Override
    public void destroy()
    {
        // Only the native services are shut down; mTasks, the counter and the play hash keep their
        // values.
        CmdService.getInstance().destroy();
        FSP2P.getInstance().exitP2P();
    }
    
    /**
     * 初始化完毕后的回调
     */
    @Override
    public void notifyAddComplete()
    {
        firstAddComplete = true;
        TransferConstants.debug_log(TAG, "add complete");
    }
    
    /**
     * 更改最大并发任务(session)个数
     * @param maxcount
     */
    @Override
    public void setMaxDownloadCount(int maxcount)
    {
        // Not synchronized and does not call Schedule, so raising the limit starts nothing until
        // the next start, stop, add, remove or completion.
        mMaxDownloadCount = maxcount;
    }

    /**
     * 点播接口。已经严格区分“播放”任务与“下载”任务，播放期间不调度下载任务。
     * @param hash 该媒体的hashId
     * @param mediaId 该媒体的mid
     * @param medianame 该媒体的名字
     * @param filesize 该媒体的大小
     * @param clarityName 该媒体的清晰度
     * @param cb 回调函数接口，执行状态和进度，具体参数，参考具体定义
     */
    @Override
    public void playMedia(String hash, String mediaId, String medianame, long filesize, String clarityName, PlayCallback cb)
    {
        Task task = new Task();
        // Lower-cased because removeTask compares mPlayInfoHash with equals, which is
        // case-sensitive.
        task.setHashid(hash.toLowerCase());
        
        task.setMid(mediaId);
        task.setMedianame(medianame);
        task.setFileSize(filesize);
        task.setClarityName(clarityName);
        
        task.setP2pTransfer(true);
        // 1: 播放类型
        task.setType(Task.PLAY_TYPE);
        task.setPlayStart(true);
        
        // Set before add so the Schedule call inside add returns early; downloads that are already
        // running are left as they are.
        mPlayInfoHash = task.getHashid();

        add(task, cb);
    } 
    
    /**
     * 播放本地视频的接口，播放期间不调度下载任务
     * @param hash 该媒体对应的hash值
     * @param mediaId 该媒体对应的Mid值
     * @param medianame 该媒体的名字
     * @param filesize 该媒体的大小
     * @param cb 回调函数接口，执行状态和进度，具体参数，参考具体定义
     */
    @Override
    public void playVideo(String hash, String mediaId, String medianame, long filesize, String clarityName, String videoPath, PlayCallback cb)
    {
        Task task = new Task();
        task.setHashid(hash.toLowerCase());
        
        task.setMid(mediaId);
        task.setMedianame(medianame);
        task.setFileSize(filesize);
        task.setClarityName(clarityName);
        
        // For local playback the file path is kept in the task name, and with P2P off, add posts
        // an HTTP task and starts it at once.
        task.setTaskname(videoPath);
        
        task.setP2pTransfer(false);
        task.setType(Task.PLAY_TYPE);
        task.setPlayStart(true);
        
        mPlayInfoHash = task.getHashid();

        add(task, cb);
    }

    /**
     * 添加下载任务，最大同时下载个数，由初始化时传的参数决定。
     * @param hash 该媒体对应的hash值
     * @param mediaId 媒体对应的mid值
     * @param medianame 媒体对应的名字
     * @param filesize 媒体对应的大小
     * @param taskname 该媒体的任务名
     */
    @Override
    public void download(String hash, String mediaId, String medianame, long filesize, String clarityName, String taskname)
    {
        Task task = new Task();
        task.setHashid(hash.toLowerCase());
        
        task.setMid(mediaId);
        task.setMedianame(medianame);
        task.setFileSize(filesize);
        task.setClarityName(clarityName);
        
        task.setTaskname(taskname);
        task.setP2pTransfer(true);
        // 16: 下载类型
        task.setType(Task.DOWNLOAD_TYPE);
        
        // No callback is passed, so if a play task for this hash already exists, add keeps its
        // callback.
        add(task, null);
    }
    
    /**
     * 移除任务
     * @param hashid 该任务对应的hash值
     * @param isPlay 是否是内部播放任务
     */
    @Override
    public void remove( String hashid, boolean isPlay)
    {
        // Passes false for the file flag, so task.delete keeps the media file; delete passes true.
        removeTask(hashid.toLowerCase(), isPlay, false);
    }
    
    /**
     * 移除任务并删除文件
     * @param hashid 该任务对应的hash值
     * @param isPlay 是否是内部播放任务
     */
    @Override
    public void delete( String hashid, boolean isPlay)
    {
        removeTask(hashid.toLowerCase(), isPlay, true);
    }
    
    /**
     * 获取Task（请勿修改其中的字段）
     * @param hashid
     * @return
     */
    @Override
    public synchronized Task get(String hashid)
    {
        // Returns the live shared object, not a copy, so changes to it are visible to the
        // scheduler.
        return getNoLock(hashid.toLowerCase());
    }
    
    /**
     * 根据hash值的列表，查询下载类型的Task
     * @param hashidList
     * @return
     */
    @Override
    public synchronized ArrayList<Task> get(ArrayList<String> hashidList)
    {
        // Returns null rather than an empty list when no hash matches a download-type task; hashes
        // need not be lower-case because getNoLock ignores case.
        ArrayList<Task> retTasks = null;
        for (int i = 0; i < hashidList.size(); i++)
        {
            Task task = getNoLock(hashidList.get(i));
            if (task != null && task.isDownloadType())
            {
                if (retTasks == null)
                {
                    retTasks = new ArrayList<Task>();
                }
                
                retTasks.add(task);
            }
        }
        
        return retTasks;
    }
    
    /**
     * 返回所有的{@link Task}（请勿修改其中的字段）
     * @return
     */
    @Override
    public synchronized ArrayList<Task> get()
    {
        // ArrayList.clone copies only the list, so callers can add or remove entries safely while
        // the Task objects stay shared.
        return (ArrayList<Task>) mTasks.clone();
    }
    
    /**
     * 获取正在播放的Task的hashId
     */
    @Override
    public String getPlayInfoHash()
    {
        // Read without the lock, so a caller can see a value that is just being changed by another
        // thread.
        return mPlayInfoHash;
    }
    
    /**
     * 启动该hash值对应的任务
     * @param hashid 该媒体对应的hash值
     * @param isPlay 是否是内部播放任务
     * @param userStart 是否用户启动
     */
    @Override
    public synchronized void start(String hashid, boolean isPlay, boolean userStart)
    {
        Task task = getNoLock(hashid);
        if (task == null)
        {
            return;
        }

        TransferConstants.debug_log(TAG, "start task." + task.getMedianame() + task.getTaskname()
            + " status:" + task.getStatus() + " type:" + task.getType());
        
        // A play starts the task at once and skips Schedule; a download is only marked WAITING and
        // left to Schedule, so it stays waiting while a play is active or the limit is reached.
        if (isPlay)
        {            
            task.setPlayStart(true);
            
            // Stored in lower case to match the form playMedia uses, because removeTask compares
            // it with equals.
            mPlayInfoHash = hashid.toLowerCase();
            task.start();
            task.changePlayState(TransferConstants.TASK_PLAY);
        }
        else
        {
        	
            if (task.canStart(userStart))
            {
                task.setDownloadStart(true);
                
                task.setStatus(TransferConstants.TaskState.WAITING);
                
                Schedule();
            }
        }
    }

    /**
     * 启动所有任务（可下载任务）
     * @param userStart 是否用户启动
     */
    @Override
    public synchronized void start(boolean userStart)
    {
        TransferConstants.debug_log(TAG, "start all task");
        // Every task that canStart allows is marked WAITING first, and then a single Schedule call
        // starts them in list order up to mMaxDownloadCount.
        for (int i = 0; i < mTasks.size(); i++)
        {
        	
            Task downloadJob = mTasks.get(i);
            if (downloadJob.canStart(userStart))
            {
                downloadJob.setDownloadStart(true);
                downloadJob.setStatus(TransferConstants.TaskState.WAITING);
            }
        }

        Schedule();
    }


    /**
     * 使停止该任务
     * @param hashid 该任务对应的hash值
     * @param isPlay 是否是内部播放任务
     * @param stopState 停止时的状态
     */
    @Override
    public synchronized void stop(String hashid, boolean isPlay, TaskState stopState)
    {
        stopNoLock(hashid, isPlay, stopState);
    }
    
    /**
     * 停止所有任务（可下载任务）
     * @param stopState 任务停止时的状态
     */
    @Override
    public synchronized void stop(TaskState stopState)
    {
        TransferConstants.debug_log(TAG, "stop all task");
        for (int i = 0; i < mTasks.size(); i++)
        {
            Task downloadJob = mTasks.get(i);

            // Only download-type tasks are touched, so a play task keeps running; unlike
            // stopNoLock, the download-start flag stays set.
            if (downloadJob.isDownloadType() && downloadJob.canStop())
            {
                downloadJob.setStatus(stopState);
                downloadJob.stop();
            }
        }
        // Reset to zero without a Schedule call, so no task restarts here.
        mCurrentRunningTaskCount = 0;
        TransferConstants.debug_log(TAG, "count = 0.");
    }
    
    /**
     * 设置清晰度，在切换清晰度时调用
     * @param hashid 该任务对应的hash值
     * @param value 清晰度值
     */
    @Override
    public synchronized void setBitrate(String hashid, int value)
    {
        Task downloadJob = getNoLock(hashid);
        if (downloadJob == null)
        {
            return;
        }

        downloadJob.setTaskBitrate(value);
    }
    
    /**
     * 设置播放的位置
     * @param hashid 该hashid对应的文件
     * @param position 当前播放的位置
     */
    @Override
    public synchronized void setPlayPosition(String hashid, int position)
    {
        Task task = getNoLock(hashid);
        // Local non-P2P tasks have no kernel task to seek, so the position is only sent for P2P
        // tasks.
        if (task == null || !task.isP2pTransfer())
        {            
            return;
        }
        
        SetTaskDownloadPositionCmd cmd = new SetTaskDownloadPositionCmd(task, position);
        // Posted as a command, so the position takes effect later on the command service, not
        // during this call.
        CmdService.getInstance().postCmd(cmd);
    }

    /**
     * 根据内核上报的信息更新任务状态
     * @param p2ptaskinfo
     */
    @Override
    public synchronized void updateInfo(ArrayList<P2PTaskSimpleInfo> p2ptaskinfo)
    {
        Iterator<P2PTaskSimpleInfo> iter = p2ptaskinfo.iterator();
        
        while (iter.hasNext())
        {
            P2PTaskSimpleInfo item = iter.next();
            // Each report is handled under this object's lock, so the task list cannot change
            // while the batch is applied.
            updateInfo(item);
        }
    }

    /**
     * 设置ip地址和网络类型
     * @param netType
     */
    @Override
    public void setNetInfo(String strip, NetType netType)
    {
        SetNetTypeCmd netCmd = new SetNetTypeCmd(netType.getValue());
        // The network-type command is posted before the address is parsed, so it is sent even if
        // parsing below throws.
        CmdService.getInstance().postCmd(netCmd);
        
        byte[] ipAddr = new byte[4];
        // Needs exactly four dot-separated numbers; fewer parts throw
        // ArrayIndexOutOfBoundsException and text that is not a number throws
        // NumberFormatException.
        String[] tmp = strip.split("\\.");
        // The octets are stored in reverse order, and the mask keeps the low eight bits, so 256
        // becomes 0.
        ipAddr[3] = (byte)(Integer.parseInt(tmp[0]) & 0x000000ff);
        ipAddr[2] = (byte)(Integer.parseInt(tmp[1]) & 0x000000ff);
        ipAddr[1] = (byte)(Integer.parseInt(tmp[2]) & 0x000000ff);
        ipAddr[0] = (byte)(Integer.parseInt(tmp[3]) & 0x000000ff);
        
        int ip = (ipAddr[3] & 0xff);
        ip |= ((ipAddr[2] << 8) & 0xff00);
        ip |= ((ipAddr[1] << 16) & 0xff0000);
        ip |= ((ipAddr[0] << 24) & 0xff000000);
        
        SetGlobalParamCmd ipCmd = new SetGlobalParamCmd(SetGlobalParamType.LOCAL_IP, ip);
        CmdService.getInstance().postCmd(ipCmd);
    }
    
    /**
     * 设置最大下载速度
     */
    @Override
    public void setDownloadSpeed(int value)
    {
        // The value goes to the kernel unchanged as a global parameter.
        SetGlobalParamCmd cmd = new SetGlobalParamCmd(SetGlobalParamType.MAX_DOWNLOAD_RATE, value);
        CmdService.getInstance().postCmd(cmd);
    }
    
    /**
     * 设置最大上传速度
     */
    @Override
    public void setUploadSpeed(int value)
    {
    	SetGlobalParamCmd cmd = new SetGlobalParamCmd(SetGlobalParamType.MAX_UPLOAD_RATE, value);
    	CmdService.getInstance().postCmd(cmd);
    }
    
    /**
     * 获取Context
     * @return 
     */
    @Override
    public Context getContext()
    {
    	return mContext;
    }
    
    /**
     * 获取下载路径
     * @return 
     */
    @Override
    public String getMediaPath()
    {
    	return mMediaPath;
    }
    
    /**
     * 切换下载路径
     */
    @Override
    public void changeMediaPath(String path)
    {
    	// Affects only later add calls, which create this directory; existing tasks and the debug
    	// log keep their old paths.
    	mMediaPath = path;
    }

    // ////////////////////////////////////////////////////////////
    // 以下非接口对外方法
    // ////////////////////////////////////////////////////////////
    private synchronized void add(Task task, PlayCallback cb)
    {
    	if(task == null){
    		return;
    	}

    	// Creates the download directory when missing; failures and the result of mkdirs are
    	// ignored, and the add goes on.
    	try{
    	    File targetDir = new File(mMediaPath);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
    	}catch(Exception e){
    	}
    	
        Task tmpTask = getNoLock(task.getHashid());
        if (tmpTask == null)
        {
            tmpTask = task;
            mTasks.add(tmpTask);
            TransferConstants.debug_log(TAG, "add task(not exist)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
        }
        else
        {
            // A second download for a hash already of download type is dropped before the
            // callback, kernel command and Schedule steps.
            if (task.isDownloadType())
            {
                if (tmpTask.isDownloadType())
                {
                    // 添加重复片源
                    TransferConstants.debug_log(TAG, "add task faild because same task exist." + tmpTask.getMedianame() + tmpTask.getTaskname() + " status:" + tmpTask.getStatus() + " type:" + tmpTask.getType());
                    return;
                }

                // The task name is copied only when the request has one, so a null name never
                // erases a known one.
                if (task.getTaskname() != null)
                {
                    tmpTask.setTaskname(task.getTaskname());
                }
                
                tmpTask.setStatus(task.getStatus());
                
                tmpTask.setDownloadStart(task.isDownloadStart());
            }
            else
            {
                // A play request merged into an existing entry changes only its play-start flag
                // and type; status and download settings stay as they were.
                tmpTask.setPlayStart(task .isPlayStart());
            }
                      
            tmpTask.setType(task.getType());
            
            TransferConstants.debug_log(TAG, "add task(exist)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
        }
        
        // The callback is replaced only when one is given, so a later download request keeps the
        // play callback.
        if (cb != null)
        {
            tmpTask.setPlayCallback(cb);
        }

        if (tmpTask.isP2pTransfer())
        {
            // 正在播放的任务再添加下载时，不重复添加内核任务
            if (task.isDownloadType() && tmpTask.isPlayStart())
            {
                // Returns before Schedule too, so a download added during playback stays in
                // whatever status was copied until a later scheduling event.
                return;
            }
            AddVirtualTaskCmd cmd = new AddVirtualTaskCmd(task);
            CmdService.getInstance().postCmd(cmd);
        }
        else
        {
            // Non-P2P tasks bypass the scheduler: the HTTP task is posted and started at once and
            // never counts toward the running limit.
            AddHttpTaskCmd cmd = new AddHttpTaskCmd(tmpTask);
            CmdService.getInstance().postCmd(cmd);
            tmpTask.start();
        }

        // Called on every successful add that does not hit the early returns above, so a new
        // WAITING download may start here.
        Schedule();
    }

    private synchronized void removeTask(String hashid, boolean play, boolean file)
    {
        if (hashid == null)
        {
            return;
        }
        
        Task task = getNoLock(hashid);
        if (task == null)
        {
            return;
        }
        
        try {
            // Stopping with PAUSE lowers the counter inside stopNoLock when the task was
            // DOWNLOADING and canStop allowed the stop.
            stopNoLock(hashid, play, TaskState.PAUSE);

            TransferConstants.debug_log(TAG, "removeTask." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());

            if (!play) {
                // Fires only if the status is still DOWNLOADING after stopNoLock, as when canStop
                // returned false and the status was left unchanged.
                if (task.getStatus() == TaskState.DOWNLOADING) {
                    mCurrentRunningTaskCount--;
                    TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
                }
            }
            // A removed play, or a removed download (which drops the task), no longer holds back
            // the downloads.
            if (mPlayInfoHash != null && task.getHashid().equals(mPlayInfoHash)) {
                // Compared with equals, so this matches only when the stored hash has the same
                // case as the task's hash.
                mPlayInfoHash = null;
            }

            // Any exception in this block is swallowed, and the removal below still runs.
            if (play) {
               task.unsetType(Task.PLAY_TYPE);
            } else {
                task.unsetType(Task.DOWNLOAD_TYPE);
            }

        } catch (Exception e) {
        }
                
        // Removing the download role always drops the whole entry, even if a play role remains;
        // removing only the play role keeps the entry while a download role is left.
        if (task.isNoneType() || !play)
        {
            TransferConstants.debug_log(TAG, "removeTask(kernel)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
            task.delete(file);
            mTasks.remove(task);
        }
        
        // Runs after the counter and play hash are updated, so a freed slot or an ended play can
        // start a waiting download.
        Schedule();
    }

    /**
     * Public and not synchronized; within this class it is called from stop and removeTask, which
     * hold the lock.
     */
    public void stopNoLock(String hashid, boolean isPlay, TaskState stopState)
    {
        if (hashid == null)
        {
            TransferConstants.debug_log(TAG, "stop task failed because hashid is null.");
            return;
        }
        Task task = getNoLock(hashid);
        if (task == null)
        {
            TransferConstants.debug_log(TAG, "stop task failed because task is null." + hashid);
            return;
        }
        
        TransferConstants.debug_log(TAG, "stop task." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType() + " stopState:" + stopState);

        if (isPlay)
        {
            task.setPlayStart(false);            
                        
            // With no download requested, nothing else needs the transfer, so the whole task
            // stops.
            if (!task.isDownloadStart())
            {
                TransferConstants.debug_log(TAG, "stop task(no download)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType() + " stopState:" + stopState);
                task.stop();
            }
            else
            {
                // If the download is running it keeps going; otherwise the task stops, and in both
                // cases the play state switches to download mode.
                if (task.getStatus() != TaskState.DOWNLOADING)
                {
                    TransferConstants.debug_log(TAG, "stop task(download is stop)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType() + " stopState:" + stopState);
                    task.stop();
                }

                task.changePlayState(TransferConstants.TASK_DOWNLOAD);
            }    

            // Matched without regard to case, so clearing the play hash here lets the Schedule
            // call below start waiting downloads.
            if (mPlayInfoHash != null && mPlayInfoHash.equalsIgnoreCase(hashid))
            {
                mPlayInfoHash = null;
            }
            
            
        }
        else
        {
            if (task.canStop())
            {
                if (task.getStatus() == TaskState.DOWNLOADING)
                {
                    mCurrentRunningTaskCount--;
                    TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
                }

                task.setDownloadStart(false);
                task.setStatus(stopState);

                // A task that is still playing keeps transferring; only its download status and
                // flag change.
                if (!task.isPlayStart())
                {
                    TransferConstants.debug_log(TAG, "stop task(no play)." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType() + " stopState:" + stopState);
                    task.stop();
                }
            }            
        }

        Schedule();
    }
    
    private void updateInfo(P2PTaskSimpleInfo taskInfo)
    {
        Task task = getNoLock(taskInfo.getmHashId());
        if (task != null)
        {
            // Kernel progress is in tenths of a percent, so 537 gives 53; a value of 1000 gives
            // 100, which counts as complete below.
            int progress = taskInfo.getmDownloadProgress() / 10;
            if (progress >= 0)
            {
                task.setProgress(progress);
            }
            else
            {
                TransferConstants.debug_log(TAG, "set progress failed");
            }

            task.setRate(taskInfo.getmDownloadSpeed());
            
            // Progress is multiplied by the size, then by 0.001 in float: 537 times 2,000,000
            // bytes gives 1,074,000; float math can round very large sizes.
            long downloadedSize = (long)(taskInfo.getmDownloadProgress() * task.getFileSize() * 0.001f);
            if (downloadedSize >= 0)
            {
                task.setDownloadedSize(downloadedSize);
            }
            else
            {
                TransferConstants.debug_log(TAG, "set downloadedSize failed");
            }

            boolean canSetPath = true;
            String filePath = taskInfo.getmFilePath();
            String fileName = taskInfo.getmFileNames();
            // A path is stored only when both the directory and the file name are non-empty and
            // the name ends in ".mp4" or ".MP4".
            if(filePath == null || filePath.length() == 0){
            	canSetPath = false;
            }
            if(fileName == null || fileName.length() == 0){
            	canSetPath = false;
            }
            if(fileName != null && !fileName.endsWith(".mp4") && !fileName.endsWith(".MP4")){
				canSetPath = false;
			}
			
			if(canSetPath){
				// Every "//" becomes "/", so "a//b/" becomes "a/b/"; a run of three slashes still
				// leaves two.
				filePath = filePath.replace("//", "/");
				// Joins the directory and the name with one slash whether or not the directory
				// ends in one.
				if(filePath.endsWith("/")){
					task.setFilePath(filePath + fileName);
				}else{
					task.setFilePath(filePath + "/" + fileName);
				}
			}
            
            // The status check makes this run only once per task; the slot is freed and Schedule
            // run only if the task was DOWNLOADING.
            if (progress == 100 && task.isDownloadType()
                    && task.getStatus() != TaskState.COMPLETE)
            {
                TransferConstants.debug_log(TAG, "task complete." + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
                if (task.getStatus() == TaskState.DOWNLOADING)
                {
                    mCurrentRunningTaskCount--;
                    TransferConstants.debug_log(TAG, "--count." + mCurrentRunningTaskCount);
                    Schedule();
                }
                // Set after Schedule, which is harmless because Schedule only starts WAITING
                // tasks.
                task.setStatus(TaskState.COMPLETE);
            }
        }else if(firstAddComplete){
            
        	// Once the first add is complete, a kernel task with an unknown hash is deleted with
        	// its files, using a throwaway Task that carries only the hash.
        	TransferConstants.debug_log(TAG, "delete garbage task!" +
        	        taskInfo.getmHashId() + " : " + taskInfo.getmFileNames() + " : " + taskInfo.getmDownloadProgress()/10 + " : " + taskInfo.getmDownloadSpeed() + " : " + taskInfo.getmStatus());
        	
        	Task pseudoTask = new Task();
        	pseudoTask.setHashid(taskInfo.getmHashId());
        	pseudoTask.delete(true);
        }
    }

    /**
     * A linear scan that returns the first match ignoring case; a null hash matches nothing, so
     * null is returned.
     */
    private Task getNoLock(String infoHash)
    {
        for (int i = 0; i < mTasks.size(); i++)
        {
            Task downloadJob = mTasks.get(i);
            if (downloadJob.getHashid().equalsIgnoreCase(infoHash))
            {
                return downloadJob;
            }
        }

        return null;
    }

    /**
     * Starts WAITING download tasks in list order until the limit is reached. Example: with a
     * limit of 2, one running and A, B and C waiting, A starts, the count reaches 2 and the loop
     * returns, leaving B and C WAITING.
     */
    private void Schedule()
    {
        TransferConstants.debug_log(TAG, "Schedule start --------------------------------------");
        if (mPlayInfoHash != null)
        {
            TransferConstants.debug_log(TAG, "Schedule. have play");
            return;
        }
        if (mCurrentRunningTaskCount >= mMaxDownloadCount)
        {
            TransferConstants.debug_log(TAG, "Schedule. beyond max count");
            return;
        }
        for (int i = 0; i < mTasks.size(); i++)
        {
            Task task = mTasks.get(i);
            if (task.isDownloadType() && task.getStatus() == TaskState.WAITING)
            {
                task.setStatus(TaskState.DOWNLOADING);
                task.start();
                mCurrentRunningTaskCount++;
                TransferConstants.debug_log(TAG, "++count." + mCurrentRunningTaskCount);
                TransferConstants.debug_log(TAG, "Schedule begin task. " + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
            }
            else
            {
                TransferConstants.debug_log(TAG, "Schedule. should not start" + task.getMedianame() + task.getTaskname() + " status:" + task.getStatus() + " type:" + task.getType());
            }

            // Checked after each task, so the loop stops as soon as the limit is reached rather
            // than scanning the rest.
            if (mCurrentRunningTaskCount >= mMaxDownloadCount)
            {
                TransferConstants.debug_log(TAG, "Schedule. beyond max count");
                return;
            }
        }
    }
}
