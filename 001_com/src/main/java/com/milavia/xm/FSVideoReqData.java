/*
 * Carries the media id, name and optional episode number that FSVideoHandler.requestMediaPath
 * reads to build its play request.
 */
package com.milavia.xm;

import android.text.TextUtils;

public class FSVideoReqData
{
    private String episodeNum; // 影片的集数标示
    private String mediaId; // 影片id
    private String mediaName; // 影片名称
    
    /**
     * 得到影片的集数标示
     * 
     * @return
     */
    public String getEpisodeNum()
    {
        return episodeNum;
    }

    /**
     * 当影片为电视剧，综艺等多集影片，需要设置此参数
     * 
     * @param episodeNum
     */
    public void setEpisodeNum(String episodeNum)
    {
        this.episodeNum = episodeNum;
    }

    /**
     * @return 影片id标示
     */
    public String getMediaId()
    {
        return mediaId;
    }

    public String getMediaName()
    {
        return mediaName;
    }

    public FSVideoReqData(String mdId, String mdName, String episodeNum)
    {
        mediaId = mdId;
        mediaName = mdName;
        this.episodeNum = episodeNum;
    }
    
    public boolean isLegal()
    {
        // True only when both id and name are non-null and non-empty. The episode number is not
        // checked, because single-episode media may leave it unset.
        return !(TextUtils.isEmpty(mediaName) || TextUtils.isEmpty(mediaId));
    }
}
