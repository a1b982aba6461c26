package com.obrilor.video.mobile.manage;

/**
 * 传输层回调类。
 *
 */
public class TransferCallBack {
    /**
     * 播放回调接口。
     */
    public interface PlayCallback {
        /**
         * 得到播放串回调。
         *
         * @param result    得到的播放串
         * @param mediaPath 文件路径
         */
        void onRecievePlayURL(String result, String mediaPath);

        /**
         * 获取失败的回调。
         *
         * @param mediaPath 文件路径
         */
        void onFailPlayURL(String mediaPath);
    }

}
