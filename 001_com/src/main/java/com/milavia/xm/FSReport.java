/*
 * Sends one first-buffer playback report. firstBufferRep turns its numbers into strings, adds
 * fixed app, server, lian and stype fields, and hands the parameters to the FSReporter singleton
 * as an FBUFFER report.
 */
package com.milavia.xm;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.report.FSReporter;

public class FSReport
{
    static class ReportKeeper
    {
        public long adComplTime; // 首次点击广告的时间
        public long reqTime; // 点击影片发起请求的时间

        public ReportKeeper()
        {
        }
    }

    public static void firstBufferRep(String infoHash, int ok, int bpos,
            long btm, int ptype, String mid, String episodeNum, long rtm,
            int vt)
    {

        FSReporter report = FSReporter.getInstance();
        FSHttpParams fsParam = new FSHttpParams();
        fsParam.put("ih", infoHash).put("ok", ok + "")
                .put("bpos", bpos + "").put("btm", btm + "")
                .put("ptype", ptype + "").put("rtm", rtm + "")
                .put("vt", vt + "").put("apptype", "xm_app_media")
                .put("server", "127.0.0.1").put("lian", "0")
                .put("stype", "2");
        // The media id and episode are optional: "mid" and "eid" are sent only when non-empty, so
        // a film with no episode number gives a report without "eid".
        if (!TextUtils.isEmpty(mid))
        {
            fsParam.put("mid", mid);
        }

        if (!TextUtils.isEmpty(episodeNum))
        {
            fsParam.put("eid", episodeNum);
        }

        report.report(FSReporter.Type.FBUFFER, fsParam);
    }
}
