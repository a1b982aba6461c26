/*
 * Sends statistics events as HTTP GET requests to fixed endpoints, one per event kind in the Type
 * enum. A single shared instance holds common parameters that init builds once from app and device
 * information. Each report call merges them into a fresh parameter set, adds the current mac and
 * network code, appends the caller's parameters, and hands the request to the default HTTP client
 * with a configured retry count. The handler callbacks only log the outcome, and report catches
 * exceptions from building and sending. init must run before report, or the common keys are absent
 * from what is sent.
 */
package com.obrilor.video.report;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDevice;

public class FSReporter {

	/**
	 * Each constant carries the full endpoint URL it reports to, and getPath returns that URL
	 * unchanged.
	 */
	public enum Type {
		/** 引导日志 */
		BOOTSTRAP("http://stat.video.example/ecom_mobile/bootstrap"),
		/** 退出日志 */
		EXIT("http://stat.video.example/ecom_mobile/exit"),
		/** 首次缓冲日志 */
		FBUFFER("http://stat.video.example/ecom_mobile/fbuffer"),
		/** 拖动缓冲日志 */
		DBUFFER("http://stat.video.example/ecom_mobile/dbuffer"),
		/** 卡顿日志 */
		STUCK("http://stat.video.example/ecom_mobile/stuck"),
		/** 播放时长日志 */
		PLAYTM("http://stat.video.example/ecom_mobile/playtm"),
		/** 播放失败日志 */
		PLAYFAILED("http://stat.video.example/ecom_mobile/playfailed"),
		/** 播放日志 */
		PLAY("http://stat.video.example/ecom_mobile/play"),
		/** 下载日志 */
		DOWNLOAD("http://stat.video.example/ecom_mobile/download"),
		/** 保活日志 */
		SERVICEHB("http://stat.video.example/ecom_mobile/servicehb"),
		/** Push click */
		PUSHCLICK("http://stat.video.example/ecom_mobile/pushclick"),
		/** Push reach */
		PUSHREACH("http://stat.video.example/ecom_mobile/pushreach"),
		/** 传输质量 */
		P2PTESTDUMP("http://stat.video.example/ecom_mobile/p2ptestdump");

		private String path;

		private Type(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}

	/**
	 * Common parameters shared by every report; empty until init fills them, and report merges
	 * them into a new set on each call.
	 */
	private FSHttpParams publicParams = FSHttpParams.newParams();

	private static FSReporter reporter = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static FSReporter getInstance() {
		if (reporter == null) {
			reporter = new FSReporter();
		}
		return reporter;
	}

	/**
	 * Builds dev from the app type, OS version and model joined by underscores, e.g. type phone,
	 * version 4.4 and model X1 give phone_4.4_X1, then adds app version, fudid and sid. These
	 * values are read only here, so later changes in FSApp show up in reports only after init runs
	 * again.
	 */
	public void init() {
		publicParams
				.put("dev",
						FSApp.getInstance().getType() + "_"
								+ FSDevice.OS.getVersion() + "_"
								+ FSDevice.OS.getModel())
				.put("ver", FSApp.getInstance().getVersion())
				.put("fudid", FSApp.getInstance().getFudid())
				.put("sid", FSApp.getInstance().getSid());

		// The partner key is added only when a partner is set; otherwise it is left out of every
		// report.
		if (FSApp.getInstance().getPartner() != null) {
			publicParams.put("ptnr", FSApp.getInstance().getPartner());
		}
	}

	public void report(Type path, FSHttpParams params) {
		try {
			// Using a new set per call keeps per-report values out of publicParams, and the public
			// keys go first so the caller's values follow them in order.
			FSHttpParams reportParams = FSHttpParams.newParams()
					.mergeToEnd(publicParams);
			// mac and network code are read on every call rather than in init, so they reflect the
			// state at report time.
			reportParams.put("mac", FSApp.getInstance().getMac())
					.put("nt", FSApp.getInstance().getNetCodeStr());

			reportParams.mergeToEnd(params);

			// The request is handed off together with a handler, and the retry limit is read from
			// configuration on each call.
			FSHttp.defaultHttpClient().get(
					path.getPath(),
					reportParams,
					FSConfig.getInstance().getInt(
							FSConfig.ConfigID.APP_REPORT_MAX_RETRY_COUNT),
					new FSHttpHandler() {

						@Override
						public void onSuccess(FSHttpRequest req,
								FSHttpResponse resp) {
							// If reading the URL or the time used throws, the catch logs the
							// exception message instead; a second failure inside the catch is not
							// caught.
							try {
								FSLogger.getInstance()
										.logs(FSLogger.LT.REPORT,
												"report: "
														+ req.getUrlString()
														+ " success, "
														+ "time used: "
														+ resp.getTimeUsed()
														+ "ms");
							} catch (Exception e) {
								FSLogger.getInstance()
										.logs(FSLogger.LT.REPORT,
												"report: "
														+ req.getUrlString()
														+ " success, "
														+ "msg: "
														+ e.getMessage());
							}
						}

						@Override
						public void onFailed(FSHttpRequest req,
								FSHttpResponse resp) {
							// Failed responses are logged with logf, the same level as retry
							// notices, while onError logs with loge.
							try {
								FSLogger.getInstance()
										.logf(FSLogger.LT.REPORT,
												"report: "
														+ req.getUrlString()
														+ " failed, "
														+ "time used: "
														+ resp.getTimeUsed()
														+ "ms");
							} catch (Exception e) {
								FSLogger.getInstance()
										.logf(FSLogger.LT.REPORT,
												"report: "
														+ req.getUrlString()
														+ " failed, "
														+ "msg: "
														+ e.getMessage());
							}
						}

						@Override
						public void onError(FSHttpRequest req, String errMsg) {
							try {
								FSLogger.getInstance().loge(
										FSLogger.LT.REPORT,
										"report: " + req.getUrlString()
												+ " failed, " + "error: "
												+ errMsg);
							} catch (Exception e) {
								FSLogger.getInstance().loge(
										FSLogger.LT.REPORT,
										"report: " + req.getUrlString()
												+ " failed, " + "msg: "
												+ e.getMessage());
							}
						}

						@Override
						public void onRetry(FSHttpRequest req, String reason) {
							// Retry notices are only logged, and any exception raised while
							// logging them is swallowed; the retrying itself is left to the HTTP
							// client.
							try {
								FSLogger.getInstance().logf(
										FSLogger.LT.REPORT,
										"report: " + req.getUrlString()
												+ " failed, " + "reason: "
												+ reason
												+ ", will retry later.");
							} catch (Exception e) {

							}
						}

					});
		} catch (Exception e) {
			// Any exception while merging parameters or starting the request is logged with the
			// endpoint URL and not rethrown, so a failed report does not interrupt the caller.
			FSLogger.getInstance().loge(
					FSLogger.LT.REPORT,
					"report: " + path.getPath() + " failed, " + "msg: "
							+ e.getMessage());
		}
	}

	/**
	 * Sends sample events to nine of the thirteen endpoints, each with fixed example parameters;
	 * it calls init first, so the public parameters are built before the sends.
	 */
	public void test() {
		FSReporter.getInstance().init();

		// BOOTSTRAP
		FSReporter.getInstance().report(
				Type.BOOTSTRAP,
				FSHttpParams.newParams().put("btype", "1").put("btime", "8489")
						.put("ok", "1").put("sr", "800*1280")
						.put("mem", "2015").put("tdisk", "13353")
						.put("fdisk", "4321").put("sid", "0002")
						.put("rt", "956591508").put("ip", "192.168.160.104")
						.put("broken", "").put("imei", "358882043658920")
						.put("installt", "1")
						.put("fudid",
								"70818F77A2E3A0E3A1E3A3E3378EA7DA966B21E795BB31AE39C52BD329F6B9D6")
						.put("messageid", ""));

		// EXIT
		FSReporter.getInstance().report(
				Type.EXIT,
				FSHttpParams
						.newParams()
						.put("usetm", "98759")
						.put("tn", "3")
						.put("sid", "0009")
						.put("rt", "1402641361")
						.put("ip", "10.202.60.238")
						.put("fudid",
								"8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));

		// PLAYFAILED
		FSReporter.getInstance().report(
				Type.PLAYFAILED,
				FSHttpParams
						.newParams()
						.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
						.put("svr", "127.0.0.1").put("pos", "55665")
						.put("err", "2").put("sid", "0085").put("ptype", "0")
						.put("rt", "956591508").put("cl", "3")
						.put("fudid",
								"8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));

		// FBUFFER
		FSReporter.getInstance().report(
				Type.FBUFFER,
				FSHttpParams
						.newParams()
						.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
						.put("svr", "127.0.0.1").put("ok", "0")
						.put("bpos", "4680").put("btm", "16774")
						.put("drate", "-1").put("sid", "1030")
						.put("nrate", "261").put("msok", "0").put("ptype", "0")
						.put("rt", "1402641304").put("ip", "10.202.60.238")
						.put("cl", "3").put("mid", "111832")
						.put("eid", "440945").put("vid", "").put("vt", "1")
						.put("fudid",
								"8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A")
						.put("messageid", "").put("type", "tv")
						.put("lian", "0").put("rtm", "25576"));
		
		// DBUFFER
		FSReporter.getInstance().report(
				Type.DBUFFER,
				FSHttpParams
						.newParams()
						.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
						.put("svr", "127.0.0.1").put("ok", "0")
						.put("dpos", "22521").put("spos", "11122")
						.put("bpos", "521114").put("btm", "5566")
						.put("drate", "-1").put("sid", "0002")
						.put("ptype", "0").put("rt", "956591508")
						.put("ip", "10.202.60.238").put("cl", "1")
						.put("fudid",
								"8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));

		// STUCK
		FSReporter.getInstance().report(
				Type.STUCK,
				FSHttpParams
						.newParams()
						.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
						.put("svr", "127.0.0.1").put("ok", "0")
						.put("stkpos", "125365").put("drate", "-1")
						.put("sid", "0002").put("stkres", "-1")
						.put("ptype", "0").put("rt", "956591508")
						.put("ip", "10.202.60.238").put("cl", "1")
						.put("fudid",
								"8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));

		// PLAYTM
		FSReporter.getInstance().report(
				Type.PLAYTM,
				FSHttpParams.newParams()
						.put("ih", "d1a81255381345214882c587aea0cda67fae9eea")
						.put("spos", "4680").put("epos", "1142080")
						.put("vtm", "53230").put("sid", "1030").put("pn", "0")
						.put("tu", "0").put("ptype", "0").put("prbe", "1")
						.put("rt", "1402641335").put("ip", "10.202.60.238")
						.put("cl", "3")
						.put("fudid",
								"8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A")
						.put("vt", "1").put("type", "tv").put("mid", "111832")
						.put("eid", "440945").put("sn", "0").put("st", "0"));
		
		// DOWNLOAD
		FSReporter.getInstance().report(
				Type.DOWNLOAD,
				FSHttpParams.newParams().put("mid", "104122")
						.put("ih", "a68e134309a653c11099ad83fadc660ba1c77b51")
						.put("sid", "1030").put("rt", "1402641351")
						.put("ip", "10.202.60.238").put("cl", "2")
						.put("fudid",
								"8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A")
						.put("messageid", ""));
		
		// PUSHREACH
		FSReporter.getInstance().report(
				Type.PUSHREACH,
				FSHttpParams
						.newParams()
						.put("messagetype", "1")
						.put("messageid", "999")
						.put("videotype", "5")
						.put("ok", "1")
						.put("cmd", "3")
						.put("sid", "1030")
						.put("fudid",
								"8D1B08603535373532313435EF5CAD66B2B50734B31533741E730C892E345E2A"));
	}
}
