package com.obrilor.video.report;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogger;

import java.util.List;

/**
 * Hits the monitor URLs of an ad: its exposure monitors as the ad plays, its click monitors when
 * it is clicked.
 */
public class FSAdReport {
	private static FSAdReport instance = null;

	public static synchronized FSAdReport getInstance() {
		if (instance == null) {
			instance = new FSAdReport();
		}
		return instance;
	}

	/**
	 * Hits the exposure monitors due when the ad has played second seconds.
	 */
	public void reportExposes(List<FSAdEntity.View> views, int second) {
		for (FSAdEntity.View view : views) {
			if (view.getTime() == second) {
				hit(view.getUrl());
			}
		}
	}

	/**
	 * Hits the monitors of the end of the exposure (a negative time).
	 */
	public void reportExposesEnd(List<FSAdEntity.View> views, int second) {
		for (FSAdEntity.View view : views) {
			if (view.getTime() < 0) {
				hit(view.getUrl());
			}
		}
	}

	public void reportClicks(List<String> clicks) {
		for (String url : clicks) {
			hit(url);
		}
	}

	private void hit(String url) {
		FSHttp.defaultHttpClient().get(url, null,
				FSConfig.getInstance().getInt(FSConfig.ConfigID.AD_REPORT_MAX_RETRY_COUNT),
				new FSHttpHandler() {
					@Override
					public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
						FSLogger.getInstance().logs(FSLogger.LT.REPORT, "ad monitor: " + req.getUrlString());
					}

					@Override
					public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
						FSLogger.getInstance().logf(FSLogger.LT.REPORT,
								"ad monitor: " + req.getUrlString() + " " + resp.getMsg());
					}

					@Override
					public void onError(FSHttpRequest req, String errMsg) {
						FSLogger.getInstance().loge(FSLogger.LT.REPORT,
								"ad monitor: " + req.getUrlString() + " " + errMsg);
					}

					@Override
					public void onRetry(FSHttpRequest req, String reason) {
					}
				});
	}
}
