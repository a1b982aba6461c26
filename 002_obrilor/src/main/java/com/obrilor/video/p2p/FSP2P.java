/*
 * Wraps a native peer-to-peer download library. A static block loads the library, and the
 * singleton's constructor initializes the native side with a weak reference to itself. Native
 * events return through postEventFromNative to a main-looper handler, which dispatches them to
 * CallBackManager. startP2P starts the service and registers a hello callback; that callback
 * starts a polling thread which repeats task enumeration until a count of zero or more is
 * reported. Until then, commands and reports wait in queues that the thread then drains. A small
 * cache list of tasks evicts its oldest entries by posting delete commands.
 */
package com.obrilor.video.p2p;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.milavia.crash.FunDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FSP2P {
	
	/**
	 * Name passed to System.loadLibrary in the static block.
	 */
	private  static String FSP2PLibName = "fsp2p";
	
	/**
	 * Log TAG
	 */
	private static final String TAG = "FSP2P";
	
	/**
	 * Context
	 */
	private Context mContext = null;
	
	/**
	 * If has initialize the library
	 */
	private static boolean mMediaProxyIsRunning = false;
	
	/**
	 * Negative means no enumeration result yet; postCmd and mpReport queue work until
	 * setEnumTaskNum stores a value of 0 or more. It is volatile because the main-thread handler
	 * writes it and other threads read it.
	 */
	private volatile int mTaskNum = -2;
	
	/**
	 * Guards the mMediaProxyIsRunning transitions made by startP2P and by the thread that exitP2P
	 * starts.
	 */
	private Lock mLock = new ReentrantLock();
	
	/**
	 * Max cache task number
	 */
	public static int MAX_TASK_NUM = 2; 
	
	/**
	 * Ordered oldest first; accessed only through the synchronized cache methods.
	 */
	private  ArrayList<Task> mCacheTasks = new ArrayList<Task>();
	
	/**
	 *  Callback handle
	 */
	private LibFSP2PEventHandler mEventHandler;
	
	/**
	 * Callbacks Manager
	 */
	private CallBackManager mCallBackManager;
	
	/**
	 * Log level
	 */
	public static int mJniLogLevel = 0;
	
	
	/**
	 * Jni Api calling sequence
	 */
	
	private ConcurrentLinkedQueue<Cmd> mCmds = new ConcurrentLinkedQueue<Cmd>();
	/**
	 * Reports waiting for the enumeration result; mpReport stops adding once 100 are queued.
	 */
	private ConcurrentLinkedQueue<String> mReportInfos = new ConcurrentLinkedQueue<String>();
	
	/**
	 * Play task list
	 */
	private ArrayList<P2PTaskEnumInfo> mP2pTaskEnumInfos;
	
	
	/**
	 * FSP2P Instance
	 */
	private static volatile FSP2P mInstance = null;
	
	// Static code
	static
    {
		try 
		{
			// The status is cleared first, so any failed load leaves it false.
			P2PUtils.setLoadLibStatus(false);
            System.loadLibrary(FSP2PLibName);
            P2PUtils.setLoadLibStatus(true);
        }
		catch (UnsatisfiedLinkError ule) 
        {
            ule.printStackTrace();
        } 
		catch (NoClassDefFoundError nfe) 
		{
			nfe.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		LogUtil.e(TAG, "loadP2PLibrary status=" + P2PUtils.getLoadLibStatus());
    }
	
	/**
	 * get download instance
	 * @param context
	 * @return
	 */
	public static FSP2P getInstance(Context context)
	{
		// Double-checked locking on the volatile field; only the context of the first successful
		// call is kept.
		if (mInstance == null)
		{
			synchronized (FSP2P.class) {
				if (mInstance == null)
				{
					mInstance = new FSP2P(context);
					LogUtil.i(TAG, "new Instance="+mInstance);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * private constuctor
	 * @param context
	 */
	private FSP2P(Context context) 
    {
		mContext = context;
		// Native setup runs only if the library loaded; if any step below fails, the status is
		// cleared so later calls guarded by getLoadLibStatus skip native work.
		if (P2PUtils.getLoadLibStatus()) 
		{
			boolean initP2PFlag = false;
			/* Initialize the native environment. */
	        try 
	        {
	            Looper looper;
	            // The handler is bound to the main looper, so CallBackManager callbacks run on the
	            // main thread.
	            if ((looper = Looper.getMainLooper()) != null) 
	            {
	                mEventHandler = new LibFSP2PEventHandler(mContext, looper);
			        String dumpPath = FileUtil.getCrashFileDirectory(mContext);
					LogUtil.e(TAG, "native init begin, dumpPath="+ dumpPath
							      +", log_level=" + mJniLogLevel);
			        // native_init runs before native_setup; the weak reference lets the native
			        // side post events without keeping this instance alive, and
			        // postEventFromNative receives it back.
			        native_init(dumpPath, mJniLogLevel);

			        /* Create a new weak reference */
			        native_setup(new WeakReference<FSP2P>(this));
			        initP2PFlag = true;
				    LogUtil.e(TAG, "native init end");
	            } 
	            else 
	            {
	                mEventHandler = null;
	            }
	        } 
	        catch(Exception e)
			{
			    e.printStackTrace();
			}
			catch (UnsatisfiedLinkError ule) 
	        {
	            ule.printStackTrace();
	        } 
			
			if (!initP2PFlag)
			{
				P2PUtils.setLoadLibStatus(false);
			}
		}
    }
	
	/**
	 * The thread requests enumeration, which clears the reply flag, then waits 500 ms. When a
	 * reply has arrived with a count of 0 or more, it drains queued commands and then queued
	 * reports, and exits. Otherwise it asks again.
	 */
	private void initKernelEnumTask() 
	{
		new Thread() 
		{
			@Override
			public void run() 
			{
				while (true)
				{
					p2pQueryEnumTasksInfo();
					try 
					{
						sleep(500);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					if(P2PUtils.isEnumTaskBacked())
					{
						LogUtil.i(TAG, "enum task, taskNum = " + mTaskNum);
						if (mTaskNum >= 0)
						{
							while (!mCmds.isEmpty()) 
							{
								Cmd cmd = mCmds.poll();
								if (cmd != null)
								{
									cmd.run(mInstance);
								}
							}
							while (!mReportInfos.isEmpty()) 
							{
								String info = mReportInfos.poll();
								p2p_report(info);
							}
							LogUtil.i(TAG, "End enum task");
							break;
						}
					}
				}
			}
		}.start();
	}
	
	
	/**
	 * Add task to cache list
	 * 
	 * @param task
	 */
	public synchronized void addCacheTask(Task task) {
		LogUtil.i(TAG, "addTask, size=" + mCacheTasks.size() + ", hashid="
				         + task.getHashid());
		Task findTask = getCacheTask(task.getHashid());
		if (findTask != null) 
		{
			mCacheTasks.remove(findTask);
		}
		// Example with the size at 2: [A,B] plus C removes A, posts its delete and gives [B,C].
		// Adding B again first removes the old B, leaving [C], so nothing is evicted and the
		// result is [C,B].
		while (mCacheTasks.size() >= MAX_TASK_NUM) 
		{
			Task overflowTask = mCacheTasks.remove(0);
			LogUtil.i(TAG, "addTask, overflowTask="
					      + overflowTask.getHashid());
			CmdImpl.ManageTaskCmd deleteTaskAndFile = new CmdImpl.ManageTaskCmd(
					overflowTask.getHashid(), Constants.MNG_DELETE_TASK,0);
			postCmd(deleteTaskAndFile);
		}
		mCacheTasks.add(task);
	}

	/**
	 * Get cache Task
	 * 
	 * @param hashid
	 * @return
	 */
	public synchronized Task getCacheTask(String hashid) {
		// The comparison ignores case and scanning continues to the end, so the last match is
		// returned; a null hashid matches nothing.
		Task findTask = null;
		Iterator<Task> it = mCacheTasks.iterator();
		while (it.hasNext()) {
			Task task = it.next();
			if (task.getHashid().equalsIgnoreCase(hashid)) {
				findTask = task;
			}
		}
		LogUtil.i(TAG, "getTask, hashid=" + hashid + ", task=" + findTask);
		return findTask;
	}

	/**
	 * Delete cache Task
	 * 
	 * @param hashid
	 */
	public synchronized void deleteCacheTask(String hashid)
	{
		 LogUtil.i(TAG, "deleteTask, hashid=" + hashid);
		 Task task = getCacheTask(hashid);
		 if (task != null)
		 {
			 mCacheTasks.remove(task);
		 }
	}
	
	/**
	 * Setup task
	 * @return
	 */
	 public boolean startP2P()
	 {
		 LogUtil.i(TAG, "call StartP2P");
		 
		 // Returns false without locking when P2PUtils reports P2P unusable. Otherwise it returns
		 // true once the locked section finishes without an exception, including when the service
		 // is already running and nothing is done.
		 if (!P2PUtils.isCanUseP2P()) return false;
		 
		 boolean result = false;
		 try
		 {
			 mLock.lock();
			 if (!mMediaProxyIsRunning)
			 {
		         LogUtil.i(TAG, "Begin StartP2P");
				 // Step 1: 调用业务的初始化接口
				  initialize();
				 // Step 2: 向空中发送事件
				 NativeCallback.getInstance(mContext).init();
				 // Step 3: 初始化业务系统的回调
				 mCallBackManager = CallBackManager.getInstance(mContext);
				 mCallBackManager
				 		.setOnHelloCallbackListener(new CallBackManager.OnHelloCallbackListener() 
				 		{
							// Runs when the native hello reply arrives through the handler; only
							// then are the HTTP port request, the enumeration thread and the
							// network type sent.
							@Override
							public int helloCallback(int errorCode) 
							{
								// get Http port from native lib
								getGlobeParam(Constants.GET_HTTP_PORT);
								// init kernel enum task
								initKernelEnumTask();
								// set nettype
								p2pSetNetType(Utils.reportNetType(mContext));

								return 0;
							}
					});
				 
				 // Active Fsp Service;
				 activeFspService();
			 }
			 result = true;
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 mLock.unlock();
		 LogUtil.i(TAG, "StartP2P result=" + result);
		 return result;
	}
	
	private void initialize() 
	{
		// The MAC is converted with Utils.toHexString before being passed in; the running flag is
		// set only after the native call returns.
		String mac = FunDevice.Network.getMacAddress(mContext);
		String ip = FunDevice.Network.getIPAddress(); 
		String path = FileUtil.createProxyRootDirectory(mContext);
		String uiVerName = FunDevice.Dev.getBestvVersionCode(mContext);
		LogUtil.i(TAG, "FSP2P initialize mac=" + mac
				           + ", ip=" + ip + ", path=" + path
				           + ", uiVername=" + uiVerName);
		initializeObrilorServiceWithMacIp(Utils.toHexString(mac), ip, path,
				                           uiVerName,
				                           Constants.BESTV_VR_ANDROID);
		mMediaProxyIsRunning = true;
	}
	
	public void postCmd(Cmd cmd) {
		// A command runs at once only when the task count is known and nothing is queued, so
		// queued commands always run before newer ones; otherwise the polling thread runs it
		// later.
		if (mTaskNum >= 0 && mCmds.isEmpty())
		{
			cmd.run(mInstance);
		}
		else 
		{
			mCmds.add(cmd);
		}
	}
	
	/**
	 * Set Post P2P Event Listener
	 * @param l
	 */
	public void setPostP2PEventListener(PostP2PEventListener l)
	{
		if (l != null)
		{
			CallBackManager.getInstance(mContext).setPostEventListener(l);
		}
	}
	
	/**
	 * Exit download, release everything
	 * @param context
	 */
	public void exitP2P(Context context)
    {
		if (!P2PUtils.isCanUseP2P()) return;
		
		try
		{
			// Teardown runs on a new thread under the lock, and only when the library is loaded
			// and the service is running.
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					mLock.lock();
					if (P2PUtils.getLoadLibStatus() && mMediaProxyIsRunning)
					{
						p2pDestroy();
					}
					mLock.unlock();
				}
			}).start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
	
	/*
	 * This method is called from Native callback
	 */
	@SuppressWarnings("rawtypes")
	private static void postEventFromNative(Object fsp2pRef, int what,
	                                       int arg1, int arg2, Object obj)
	{
        // Native code calls this with the weak reference from native_setup; events are dropped
        // when the instance is gone or the handler is null.
        FSP2P mfs = (FSP2P)((WeakReference)fsp2pRef).get();
        if (mfs == null) return;
        if (mfs.mEventHandler != null) 
        {
            Message m = mfs.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mfs.mEventHandler.sendMessage(m);
        }
    }
	

	public void mpDeleteTask(String hashId)
	{
		 LogUtil.i("p2pDeleteTaskAndFile hashid=", hashId);
		 // A null hashId or an unloaded library does nothing; otherwise the delete command is
		 // posted (possibly queued) and the task leaves the cache list at once.
		 if (hashId == null || !P2PUtils.getLoadLibStatus())
		 {
			 return;
		 }
		 CmdImpl.ManageTaskCmd deleteTaskAndFile = new CmdImpl.ManageTaskCmd(
				                        hashId, Constants.MNG_DELETE_TASK, 0);
		 postCmd(deleteTaskAndFile);
		 // delete cache task;
		 deleteCacheTask(hashId);
	}
	
	/**
	 * Query enum task length
	 * @return
	 */
	public int p2pQueryEnumTasksInfo()
	{
		// The flag is cleared before the request, so the polling thread waits for the reply to
		// this request.
		P2PUtils.setEnumTaskBacked(false);
		return manageTask(null, Constants.MNG_ENUM_TASK, 0);
	}
	
	private void p2pDestroy()
	{
		// The flag is cleared before the native release, so a later exitP2P skips p2pDestroy.
		mMediaProxyIsRunning = false;
		releaseObrilorService();		
		LogUtil.i(TAG, "p2pDestroy, releaseObrilorSercice");
	}
	
	public int p2pSetChangeIp(int value)
	{
		return setGlobeParam(Constants.SET_LOCAL_IP, value);
	}
	
	public int p2pSetGlobeParam(int globe_param,int value){
		return setGlobeParam(globe_param, value);
	}
	
	public int p2pSetNetType(int netType)
	{
		return setNetType(netType);
	}
	
	  public void mpReport(String repoString)
	  {
		  // Same gating as postCmd; while reports are queued, new ones past 100 are dropped.
		  if (mTaskNum >= 0 && mReportInfos.isEmpty())
			{
				p2p_report(repoString);
			} 
		  else 
			{
				if (mReportInfos.size() < 100)
				{
					mReportInfos.add(repoString);
				}
			}
	  }
	  
	  public void mpQueryTaskInfo(String hash)
	  {
	    	queryTaskInfo(hash);
	  }
	  
	  public void cmdAddBestvTask(String url, String mediaSavePath, String downloadUrl, final int param, final int file_store_type, final long available_memory)
	  {
	    	addBestvTask(url,mediaSavePath, downloadUrl, param, file_store_type, available_memory);
	  }
	  
	  public int cmdManageTask(final String hash_id,final int manage_code,final int value,final boolean bBlock)
	  {
	    	// bBlock is not used, and the native result is discarded, so 0 is returned every time.
	    	manageTask(hash_id,manage_code,value);
	    	return 0;
	  }

	/**
	 * @return the mP2pTaskEnumInfos
	 */
	public ArrayList<P2PTaskEnumInfo> getmP2pTaskEnumInfos() {
		return mP2pTaskEnumInfos;
	}

	/**
	 * @param mP2pTaskEnumInfos
	 *            the mP2pTaskEnumInfos to set
	 */
	public void setmP2pTaskEnumInfos(
			ArrayList<P2PTaskEnumInfo> mP2pTaskEnumInfos) {
		this.mP2pTaskEnumInfos = mP2pTaskEnumInfos;
	}
	
	public void setEnumTaskNum(int enumTaskNum)
	{
		// Called from CallBackManager.getTaskEnumInfoCallBack with the enumerated count.
		mTaskNum = enumTaskNum;
	}

     private native void native_init(String dumpPath, int logLevel);
    
    private final native void native_setup(Object FSP2P_this);
    
    private native int initializeObrilorServiceWithMacIp(String mac,String ip,String mediaFileSaveDir, String uiVerName,int clientType);
    
    private native int releaseObrilorService();
    
    private native int activeFspService();
    
    private native int manageTask(String hashId, int manageCode, int optionalValue);
    
    private native int setGlobeParam(int globeParam, int value);
    
    private native int getGlobeParam(int globeParam);

    private native void p2p_report(String reportInfo);
    
    private native int setNetType(int netType);
    
    private native void addBestvTask(String url, String mediaSavePath, String downloadUrl, final int param, final int file_store_type, final long available_memory);
    
    private native void queryTaskInfo(String hash);

    private native void upload_user_feedback_info();
    
    public native void testDump(int level);

}
