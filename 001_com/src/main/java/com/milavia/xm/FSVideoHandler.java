/*
 * Turns a media id and episode into a playing transfer task, then controls that task.
 * requestMediaPath sends an asynchronous PM_MEDIA_PMPLAY request. MediaReqHandler picks a stream
 * from the returned mp4 list, stores it in mPlayInfo and mPlays, and starts it through
 * Transfer.playMedia. The switching, pause, restart, seek and definition methods work on that
 * stored state, so until a response has succeeded they do nothing, return null or false, or throw.
 * Responses to older requests are dropped by comparing their episode with mEpisNum.
 */
package com.milavia.xm;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaPlayEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.ArrayList;
import java.util.List;

public class FSVideoHandler
{
    private final String TAG = "FSVideoHandler";
    /**
     * MediaReqHandler reads this field when the response arrives and does not keep its own copy,
     * so the callback of the newest requestMediaPath call gets the result.
     */
    private TransferCallBack.PlayCallback callbkForSubject;
    
    /**
     * Its reference also marks the newest request: MediaReqHandler compares against it to drop
     * stale responses.
     */
    private String mEpisNum; // 影片的集数标示
    
    private String mMediaId; // 影片id
    private String mMediaName; // 影片名称

    private FSBaseEntity.Play mPlayInfo; // 播放的路径,及其相关的信息
    private List<FSBaseEntity.Play> mPlays; // 当前播放的分集的所有可播路径

    private FSMediaPlayEntity mPlayEntity; // 暂时用于保存每次回来的mPlays及其相关信息

    /**
     * Sent unchanged as the "cp" parameter of every play request.
     */
    private final String mCpStr = "8665215545940784";

    /**
     * 
     * @param data
     *            {@code FSVideoReqData}
     * @throws Exception
     */
    public void requestMediaPath(FSVideoReqData data,
            TransferCallBack.PlayCallback callback) throws Exception
    {
        // Validation throws before any field changes. isLegal checks only the id and the name, so
        // a null episode number is still sent as "num".
        if (null == data)
            throw new Exception("param data must not be null");

        if (!data.isLegal())
            throw new Exception("member of param data must not be null");

        // These fields are overwritten before the request goes out, so a response to an earlier
        // call then sees a different mEpisNum and discards itself.
        callbkForSubject = callback;

        mEpisNum = data.getEpisodeNum();
        mMediaId = data.getMediaId();
        mMediaName = data.getMediaName();

        FSHttpParams params = FSHttpParams.newParams().put("id", mMediaId)
                .put("cp", mCpStr).put("num", data.getEpisodeNum());

        try
        {
            // The request is asynchronous and its result arrives in MediaReqHandler. Only an
            // FSDasException thrown while sending is handled here, and it is reported through the
            // callback passed in.
            FSDas.getInstance().get(FSDasReq.PM_MEDIA_PMPLAY, params,
                    new MediaReqHandler(mEpisNum, data.getMediaId(), data.getMediaName()));
            FSLogcat.i(TAG,
                    "requestMediaPath() requestion of network has be sent");
        } catch (FSDasException e)
        {
            FSLogcat.w(TAG, "requestMediaPath() call PM_MEDIA_PLAY error:", e);
            callback.onFailPlayURL(mEpisNum);
        }
    }

    /**
     * The index follows the order of getDefinitions. An out-of-range index falls back to the first
     * play. Returns false when no play list exists yet or when switchDefinition throws, and true
     * otherwise, even if the chosen code was already playing.
     */
    public boolean switchSpecDef(int index, TransferCallBack.PlayCallback callback)
    {
        if (null == mPlays)
            return false;

        String code = null;
        try
        {
            code = mPlays.get(index).getCode();
        } catch (Exception e)
        {
            code = mPlays.get(0).getCode();
        }

        try
        {
            switchDefinition(code, callback);
            return true;
        } catch (Exception e)
        {
        }
        return false;
    }

    /**
     * 用在用户切换下载路径
     * 
     * @param code
     * @param callback
     * @return true : 已切换到指定码率 false: 指定码率即为当前码率或没有可播路径
     * @throws Exception
     */
    public boolean switchDefinition(String code, TransferCallBack.PlayCallback callback)
            throws Exception
    {
        // Preconditions: a non-empty code and a stream already started by onSuccess. Either
        // failure throws.
        if (TextUtils.isEmpty(code))
            throw new Exception("param code must not be null !");

        if (mPlayInfo == null)
            throw new Exception(
                    "can't switch definition because play method was not invoked !");

        // Nothing changes and false is returned when there is no list or the code equals the
        // current one. The match here is exact and case-sensitive, unlike getSpecDataRatePath.
        if (null != mPlays && !TextUtils.equals(code, mPlayInfo.getCode()))
        {
            int index = -1;
            for (int i = 0; i < mPlays.size(); i++)
            {
                if (TextUtils.equals(mPlays.get(i).getCode(), code))
                {
                    index = i;
                    break;
                }
            }

            if (-1 == index)
            {
                throw new Exception("param code is illegal !");
            }

            // The old task must be deleted through the current infohash before mPlayInfo is
            // replaced. In the other order the hash of the task to delete would be lost.
            Transfer.getInstance().delete(mPlayInfo.getInfohash(), true);
            mPlayInfo = mPlays.get(index);

            Transfer.getInstance().playMedia(mPlayInfo.getInfohash(),
                    this.mMediaId, this.mMediaName, mPlayInfo.getFilesize(),
                    mPlayInfo.getName(), callback);

            return true;
        }

        return false;
    }

    /**
     * 用户主动暂停当前传输任务
     */
    public void pauseCurrTask()
    {
        // With no current stream this is a no-op. Transfer errors are logged and not rethrown, as
        // in reStartCurrTask and seekTo.
        if (null == mPlayInfo)
            return;

        try
        {
            Transfer.getInstance().stop(mPlayInfo.getInfohash(), true,
                    TransferConstants.TaskState.PAUSE);
        } catch (Exception e)
        {
            FSLogcat.e(TAG, "pauseCurrTask() stop current task exception:", e);
        }
    }

    /**
     * 重新开启当前传输任务
     */
    public void reStartCurrTask()
    {
        if (null == mPlayInfo)
            return;

        try
        {
            Transfer.getInstance().start(mPlayInfo.getInfohash(), true, true);
        } catch (Exception e)
        {
            FSLogcat.e(TAG, "reStartCurrTask()", e);
        }
    }

    /**
     * 拖动
     * 
     * @param position
     */
    public void seekTo(int position)
    {
        if (null == mPlayInfo)
            return;

        try
        {
            Transfer.getInstance().setPlayPosition(mPlayInfo.getInfohash(),
                    position);
        } catch (Exception e)
        {
            FSLogcat.e(TAG, "seekTo()", e);
        }
    }

    /**
     * 获取正在播放的影片的码率
     * 
     * @return {@code Definition}
     */
    public FSMediaEpisodeEntity.Definition getCurrentDef()
    {

        if (null == mPlayInfo)
        {
            return null;
        }

        // A new object is built on each call from the current code and name.
        FSMediaEpisodeEntity.Definition definition = new FSMediaEpisodeEntity.Definition();

        definition.setCode(mPlayInfo.getCode());
        definition.setName(mPlayInfo.getName());

        return definition;
    }

    /**
     * 获取影片支持的码率列表
     * 
     * @return {@code List Definition}
     */
    public List<FSMediaEpisodeEntity.Definition> getDefinitions()
    {
        List<FSMediaEpisodeEntity.Definition> definitions = null;
        FSMediaEpisodeEntity.Definition def;

        // Returns null, not an empty list, when no play list has arrived.
        if (null == mPlays || mPlays.size() < 1)
        {
            return null;
        }

        definitions = new ArrayList<FSMediaEpisodeEntity.Definition>();

        // The order matches mPlays, so an index into this list is the one switchSpecDef expects.
        for (FSBaseEntity.Play play : mPlays)
        {
            def = new FSMediaEpisodeEntity.Definition();
            def.setCode(play.getCode());
            def.setName(play.getName());

            definitions.add(def);
        }

        return definitions;
    }

    public String getInfoHash()
    {
        if (null == mPlayInfo)
            return null;

        return mPlayInfo.getInfohash();
    }

    public String getMediaId()
    {
        return mMediaId;
    }

    public String getEpisodeNum()
    {
        return mEpisNum;
    }

    /**
     * One handler is made per request. It remembers the episode it was created for, so that a
     * reply to a superseded request is ignored.
     */
    private final class MediaReqHandler extends FSHandler
    {
        private String mEpisodeId;

        public MediaReqHandler(String episodeId, String mediaId,
                String mediaName)
        {
            mEpisodeId = episodeId;
        }

        @Override
        public void onSuccess(FSHandler.SResp sresp)
        {
            FSLogcat.i(TAG, "onSuccess() MediaReqHandler --->");

            try
            {
                // This compares references with !=. Any later requestMediaPath call that stores a
                // different String object, even with the same text, makes this response stale.
                if (mEpisNum != mEpisodeId)
                    return;

                mPlayEntity = (FSMediaPlayEntity) sresp.getEntity();

                // Uses the server-selected code when it is in the mp4 list, otherwise the first
                // entry. The result is null only for an empty list.
                FSBaseEntity.Play playInfo = getSpecDataRatePath(
                        mPlayEntity.getSelected(), mPlayEntity.getMp4());

                if (null == playInfo)
                {
                    mPlayEntity = null;
                    callbkForSubject.onFailPlayURL(mEpisodeId);

                    return;
                }
                
                // The previous task is deleted only when the new stream has a different infohash.
                // A delete failure is logged and does not stop the switch.
                if (mPlayInfo != null && !TextUtils.equals(mPlayInfo.getInfohash(), playInfo.getInfohash()))
                {
                    try
                    {
                        Transfer.getInstance().delete(mPlayInfo.getInfohash(),
                                true);
                    } catch (Exception e)
                    {
                        FSLogcat.d(TAG, "onSuccess() ", e);
                    }
                }

                mPlayInfo = playInfo;
                // mPlays is replaced only here, on a successful response, so the switch methods
                // work on the newest list.
                mPlays = mPlayEntity.getMp4();

                Transfer.getInstance()
                        .playMedia(playInfo.getInfohash(), mMediaId, mMediaName,
                                playInfo.getFilesize(), playInfo.getName(),
                                callbkForSubject);

                FSLogcat.i(TAG,
                        "onSuccess() MediaReqHandler --->Infohash="
                                + playInfo.getInfohash());

            } catch (Exception e)
            {
                // Any exception above, such as a failed cast or a failing playMedia, is reported
                // as a failed URL unless the request is stale.
                if (mEpisNum != mEpisodeId)
                    return;

                mPlayEntity = null;

                callbkForSubject.onFailPlayURL(mEpisodeId);
            }
        }

        @Override
        public void onFailed(FSHandler.EResp eresp)
        {
            FSLogcat.i(TAG, "onFailed() MediaReqHandler --->");

            // A failure for a superseded request is ignored, so the caller only hears about the
            // current episode.
            if (mEpisNum != mEpisodeId)
                return;

            FSLogcat.i(TAG, "MediaReqHandler onFailed() code="
                    + eresp.getErrCode() + ", msg=" + eresp.getErrMsg());

            mPlayEntity = null;

            callbkForSubject.onFailPlayURL(mEpisodeId);
        }
    };

    /**
     * 选择指定码率的信息
     * 
     * @param specDataRate
     * @return
     */
    private FSBaseEntity.Play getSpecDataRatePath(String specDataRate, List<FSBaseEntity.Play> episodePlays)
    {
        if (null == episodePlays || episodePlays.size() < 1)
        {
            FSLogcat.w(TAG, "getSpecDataRatePath()  mp4 list is null or size < 1");
            return null;
        }

        // The match ignores case. For example, "HD" against codes ["sd", "hd"] returns the "hd"
        // entry, while an empty or unmatched code gives the "sd" entry.
        if (!TextUtils.isEmpty(specDataRate))
        {
            for (FSBaseEntity.Play play : episodePlays)
            {
                if (specDataRate.equalsIgnoreCase(play.getCode()))
                    return play;
            }
        }

        return episodePlays.get(0);
    }
}
