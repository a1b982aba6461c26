package com.obrilor.video.mobile.manage;

import android.content.Context;

import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.util.ArrayList;

/**
 * 传输层管理类，接口抽象类。
 *
 */
public abstract class Transfer {

    /**
     * 实例化{@link TransferImpl}
     */
    private static Transfer mInstance = new TransferImpl();

    /**
     * 获取实例
     */
    public static Transfer getInstance() {
        // The instance is built once, when Transfer is first initialized, and the JVM runs that
        // step thread-safely, so every caller gets the same TransferImpl without any locking. This
        // method does not call init(), so callers must still supply the cache path, key and port
        // through init() themselves.
        return mInstance;
    }

    /**
     * 加载动态库
     *
     * @param path 路径
     * @return 是否加载成功
     * @throws Exception 异常
     */
    public static boolean LoadLib(String path) throws Exception {
        // Calling this static method initializes Transfer first, and that runs new TransferImpl().
        // The singleton's constructor therefore runs before any library is loaded through this
        // method. An exception from loadDynamicLib reaches the caller unchanged, and a false
        // result is passed back as is.
        return TransferImpl.loadDynamicLib(path);
    }

    /**
     * 初始化
     *
     * @param cachePath  缓存目录绝对路径
     * @param errorPath  错误日志路径
     * @param privateKey 秘钥
     * @param version    版本号
     * @param port       p2p 使用的http端口
     * @param context    上下文
     */
    public abstract void init(String cachePath, String errorPath, String privateKey, String version,
            int port, Context context);

    /**
     * 销毁
     */
    public abstract void destroy();

    /**
     * 通知添加任务完成
     */
    public abstract void notifyAddComplete();

    /**
     * 新建p2p调用统一接口
     *
     * @param infoHash       影片唯一标识
     * @param title          影片名称
     * @param posterUrl      封面url
     * @param playTime       播放时间
     * @param playUrl        乱序串
     * @param callback       p2p回调处理
     */
    public abstract void playMedia(String infoHash, String title, String posterUrl, long playTime, String playUrl,
            TransferCallBack.PlayCallback callback);

    /**
     * 播放视频
     *
     * @param infoHash       影片唯一标识
     * @param title          影片名称
     * @param posterUrl      封面url
     * @param playTime       播放时间
     * @param bitRate        视频文件码率
     * @param supplierUrl    超级节点，乱序串
     * @param callback       p2p回调处理
     */
    public abstract void playVideo(String infoHash, String title, String posterUrl, long playTime,
            String bitRate, String supplierUrl, TransferCallBack.PlayCallback callback);

    /**
     * 下载视频
     *
     * @param infoHash       影片唯一标识
     * @param title          影片名称
     * @param posterUrl      封面url
     * @param playTime       播放时间
     * @param bitRate        视频文件码率
     * @param supplierUrl    超级节点，乱序串
     */
    public abstract void download(String infoHash, String title, String posterUrl, long playTime,
            String bitRate, String supplierUrl);

    /**
     * 移除任务
     *
     * @param infoHash     任务infoHash
     * @param ifForceStart 是否强制开始
     */
    public abstract void remove(String infoHash, boolean ifForceStart);

    /**
     * 删除任务
     *
     * @param infoHash     任务infoHash
     * @param ifForceStart 是否强制开始
     */
    public abstract void delete(String infoHash, boolean ifForceStart);

    /**
     * 获取任务信息
     *
     * @param infoHash 任务infoHash
     * @return 任务，为空则不存在
     */
    public abstract Task get(String infoHash);

    /**
     * 获取任务信息
     *
     * @param taskList 任务infoHash列表
     * @return 任务列表，为空则不存在
     */
    public abstract ArrayList<Task> get(ArrayList<String> taskList);

    /**
     * 获取任务列表，前台使用
     *
     * @return 任务列表
     */
    @Deprecated
    public abstract ArrayList<Task> get();

    /**
     * 获取当前播放的任务的唯一标识
     *
     * @return 当前播放的任务唯一标识，可能为空
     */
    public abstract String getPlayInfoHash();

    /**
     * 开启所有任务
     *
     * @param ifSort 是否按照上次顺序开始
     */
    public abstract void start(boolean ifSort);

    /**
     * 开启任务
     *
     * @param infoHash     任务InfoHash
     * @param ifForcePlay  是否强制播放
     * @param ifForceStart 是否强制开始
     */
    public abstract void start(String infoHash, boolean ifForcePlay, boolean ifForceStart);

    /**
     * 停止任务
     *
     * @param state 任务状态
     */
    public abstract void stop(TransferConstants.TaskState state);

    /**
     * 停止任务
     *
     * @param infoHash 任务唯一标识
     * @param next     如果满足条件，是否需要开始队列中的其他任务
     * @param state    任务状态
     */
    public abstract void stop(String infoHash, boolean next, TransferConstants.TaskState state);

    /**
     * 设置码率
     *
     * @param mediaInfoHash  播放任务，的唯一标识
     * @param videoChosePara 码率参数
     */
    public abstract void setBitrate(String mediaInfoHash, int videoChosePara);

    /**
     * 设置按照时间播放,即拖动
     *
     * @param infoHash 播放任务，的唯一标识
     * @param time     拖动时间
     */
    public abstract void setPlayPosition(String infoHash, int time);

    /**
     * 更新任务状态
     *
     * @param updateTaskInfo 任务信息列表
     */
    public abstract void updateInfo(ArrayList<P2PTaskSimpleInfo> updateTaskInfo);

    /**
     * 网路状态改变
     *
     * @param info 网络信息
     * @param type 网络类型
     */
    public abstract void setNetInfo(String info, TransferConstants.NetType type);

    /**
     * 设置最大下载速度
     *
     * @param downloadRate 最大下载速度
     */
    public abstract void setDownloadSpeed(int downloadRate);

    /**
     * 设置最大上传速度
     *
     * @param uploadRate 最大上传速度
     */
    public abstract void setUploadSpeed(int uploadRate);

    /**
     * 设置最大下载任务数
     *
     * @param count 任务数
     */
    public abstract void setMaxDownloadCount(int count);

    /**
     * 更改P2P缓存路径
     *
     * @param cachePath 影片缓存路径
     */
    public abstract void changeMediaPath(String cachePath);

    /**
     * 获取P2P缓存路径
     */
    public abstract String getMediaPath();

    /**
     * 获取Context
     */
    public abstract Context getContext();

}
