/*
 * Base callbacks for ad strategy and material loads, which move each result to the thread that
 * created the callback. Each constructor makes a Handler bound to the current thread's Looper when
 * that thread has one. The notify methods then post a message, and handleMessage later calls
 * onSuccess or onFailed on that thread. If there is no Looper, the notify methods call the
 * abstract methods directly on the thread that is notifying. SLMResp and ELMResp carry material
 * results: a URL with a local path, or with an error message, plus a time value.
 */
package com.obrilor.video.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;

public class FSAdCallBack {
    /**
     * 内部工具类，用于抽象广告策略回调工作
     */
	public static abstract class OnLoadStrategy implements Handler.Callback {
        private static final String TAG = "OnLoadStrategy";
        /**
         * Message codes that tell results apart in handleMessage; each instance owns its handler,
         * so the equal codes in OnLoadMaterial never reach this class.
         */
        private static final int SUCCESS_MSG = 1;
        private static final int FAILED_MSG = 2;

        /**
         * Stays null when the creating thread has no Looper, which turns notifications into direct
         * calls.
         */
        protected Handler handler = null;
        /**
         * Caller value stored as given; nothing in this class reads it, so its meaning is up to
         * subclasses.
         */
        protected Object obj = null;

        public OnLoadStrategy() {
            // The Handler constructor that takes no Looper throws when the current thread has
            // none, so this check lets the callback be built on plain worker threads too.
            if (Looper.myLooper() != null) {
                handler = new Handler(this);
            }
        }

        public OnLoadStrategy(Object obj) {
            if (Looper.myLooper() != null) {
                handler = new Handler(this);
            }
            this.obj = obj;
        }

        public abstract void onSuccess(FSAdEntity adEntity);
        public abstract void onFailed(String errMsg);

        @Override
        public boolean handleMessage(Message msg) {
            // Exceptions thrown by a subclass's onSuccess or onFailed are logged here rather than
            // passed to the Looper; returning true marks the message as handled.
            try {
            switch (msg.what) {
                case SUCCESS_MSG:
                	onSuccess((FSAdEntity)msg.obj);
                    break;

                case FAILED_MSG:
                	onFailed((String)msg.obj);
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
            return true;
        }

        /**
         * 通知广告策略获取结果状态=成功
         *
         * @param adEntity 结果数据
         */
        public void notifySuccess(FSAdEntity adEntity) {
            // With a handler, delivery is asynchronous: onSuccess runs on a later pass of the
            // creating thread's loop, even if notify is called from that same thread. Without one,
            // it runs before this method returns.
            if (handler != null) {
                Message msg = handler.obtainMessage(SUCCESS_MSG, adEntity);
                handler.sendMessage(msg);
            } else {
                onSuccess(adEntity);
            }
        }

        /**
         * 通知广告策略获取结果状态=失败
         *
         * @param errMsg 错误信息
         */
        public void notifyFailed(String errMsg) {
            if (handler != null) {
                Message msg = handler.obtainMessage(FAILED_MSG, errMsg);
                handler.sendMessage(msg);
            } else {
                onFailed(errMsg);
            }
        }
    }

    /**
     * 内部工具类，用于抽象素材加载回调工作
     */
    public static abstract class OnLoadMaterial implements Handler.Callback {
        private static final int SUCCESS_MSG = 1;
        private static final int FAILED_MSG = 2;

        protected Handler handler = null;
        protected Object obj = null;

        public OnLoadMaterial() {
            if (Looper.myLooper() != null) {
                handler = new Handler(this);
            }
        }

        /**
         * The Looper check comes first, so a missing Looper never blocks storing obj.
         */
        public OnLoadMaterial(Object obj) {
            if (Looper.myLooper() != null) {
                handler = new Handler(this);
            }
            this.obj = obj;
        }

        public abstract void onSuccess(SLMResp resp);
        public abstract void onFailed(ELMResp resp);

        @Override
        public boolean handleMessage(Message msg) {

            // msg.obj is cast to the response type the matching notify method put in, so a null
            // response arrives as null.
            switch (msg.what) {
                case SUCCESS_MSG:
                	onSuccess((SLMResp)msg.obj);
                    break;

                case FAILED_MSG:
                	onFailed((ELMResp)msg.obj);
                    break;
                default:
                    break;
            }

            return true;
        }

        /**
         * 通知素材加载结果状态=成功
         *
         * @param resp 结果数据
         */
        public void notifySuccess(SLMResp resp) {
            // Falls back to calling onSuccess on the notifying thread when this object was created
            // without a Looper.
            if (handler != null) {
                Message msg = handler.obtainMessage(SUCCESS_MSG, resp);
                handler.sendMessage(msg);
            } else {
                onSuccess(resp);
            }
        }

        /**
         * 通知素材加载结果状态=失败
         *
         * @param resp 错误数据
         */
        public void notifyFailed(ELMResp resp) {
            // The failure path mirrors notifySuccess, with the ELMResp queued under FAILED_MSG.
            if (handler != null) {
                Message msg = handler.obtainMessage(FAILED_MSG, resp);
                handler.sendMessage(msg);
            } else {
                onFailed(resp);
            }
        }

        /**
         * Success payload: the requested URL, the local path of the material and a time value; the
         * constructor sets all three, so the -1 default applies only before construction finishes.
         */
        public static class SLMResp {
            private String url = null;
            private String localPath = null;
            private long timeUsed = -1;

            public SLMResp(String url, String localPath, long timeUsed) {
                this.url = url;
                this.localPath = localPath;
                this.timeUsed = timeUsed;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getLocalPath() {
                return localPath;
            }

            public void setLocalPath(String localPath) {
                this.localPath = localPath;
            }

            public long getTimeUsed() {
                return timeUsed;
            }

            public void setTimeUsed(long timeUsed) {
                this.timeUsed = timeUsed;
            }
        }

        /**
         * Failure payload: the requested URL, an error message and a time value; the setters let a
         * receiver change any field after delivery.
         */
        public static class ELMResp {
            private String url = null;
            private String errMsg = null;
            private long timeUsed = -1;

            public ELMResp(String url, String errMsg, long timeUsed) {
                this.url = url;
                this.errMsg = errMsg;
                this.timeUsed = timeUsed;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getErrMsg() {
                return errMsg;
            }

            public void setErrMsg(String errMsg) {
                this.errMsg = errMsg;
            }

            public long getTimeUsed() {
                return timeUsed;
            }

            public void setTimeUsed(long timeUsed) {
                this.timeUsed = timeUsed;
            }
        }
    }

}
