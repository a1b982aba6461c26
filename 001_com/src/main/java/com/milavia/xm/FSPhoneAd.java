/*
 * Requests ad strategies and ad materials through the FSAd singleton and passes the results on
 * through small callback interfaces. requestDeliver sends optional player parameters and hands the
 * returned ad list to a RequestDeliverCallBack. requestMaterial loads one ad's material and
 * replaces the ad's material with the local path. Preroll stores the list and a cursor. After a
 * strategy loads, it reports the summed duration, reports the first ad if it is a video, and then
 * walks the list one ad at a time. Any failure clears the list and drops the callback.
 */
package com.milavia.xm;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.ad.FSAdCallBack;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FSPhoneAd {
	private final static String TAG = "FSAd";

	public interface RequestDeliverCallBack {
		void onSuccess(FSAdEntity.AD ad);

		void onSuccess(List<FSAdEntity.AD> ads);

		void onFailed(String errMsg);
	}

	public interface RequestMaterialCallBack {
		void onSuccess(FSAdEntity.AD ad);

		void onFailed();
	}

	public interface OnPrerollCallBack {
		void duration(int duration);

		void add(FSAdEntity.AD ad, AdType type);

		void remoteAd(FSAdEntity.AD ad);
	}

	public enum AdType { // 广告类型
		OBRILOR("obrilor"),
		// 凤凰联盟

		DUOMENG("duomeng"),
		// 多盟

		TAOBAO("taobao"),
		// 淘宝

		OBRILOR_VIDEO("obrilor_video"),
		// 视频

		OBRILOR_IMG("obrilor_img"),
		// 图片

		UNKNOWN("unknown");
		// 未知

		public String name;

		AdType(String name) {
			this.name = name;
		}

		/**
		 * Scans the constants in turn; a null or unmatched name gives UNKNOWN.
		 */
		public static AdType getAdType(String name) {
			for (AdType type : AdType.values()) {
				if (type.name.equals(name)) {
					return type;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * Always holds the keys mid, vid, mtype and vtype, even when no setter is called, so every
	 * request sends all four.
	 */
	public static class PlayerAdParams extends HashMap<String, String> {
		private static final long serialVersionUID = 2192833011549819221L;

		public PlayerAdParams() {
			init();
		}

		private void init() {
			put("mid", "");
			put("vid", "");
			put("mtype", "");
			put("vtype", "");
		}

		public PlayerAdParams setMid(String value) {
			put("mid", value);
			return this;
		}

		public PlayerAdParams setVid(String value) {
			put("vid", value);
			return this;
		}

		public PlayerAdParams setMtype(String value) {
			put("mtype", value);
			return this;
		}

		public PlayerAdParams setVtype(String value) {
			put("vtype", value);
			return this;
		}

		@Override
		public String put(String key, String value) {
			// Null or empty values become "", so the map never stores null, whether the value
			// comes from init, a setter or a direct put.
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			return super.put(key, value);
		}
	}

	public static class Preroll {
		/**
		 * Shared by the deliver callback and loadMaterials; mCurrentPosition is the index of the
		 * next ad to process.
		 */
		List<FSAdEntity.AD> mAdList = new ArrayList<FSAdEntity.AD>();

		private int mCurrentPosition = 0;

		OnPrerollCallBack mPrerollCallBack;

		private static Preroll mInstance = null;

		private RequestDeliverCallBack mDeliverCallBack = new RequestDeliverCallBack() {
			@Override
			public void onSuccess(List<FSAdEntity.AD> list) {
				FSLogcat.d(TAG, "onSuccess() request ad from remote successfully");

				try {
					// Clearing first means a repeated load replaces the list instead of adding to
					// it, and the cursor starts again at 0.
					clear();

					mAdList.addAll(list);

					// Sums each ad's time; for example, times 5, 15 and 10 report 30. If the
					// callback is null after onDestroy, the exception is caught silently and no
					// materials load.
					mPrerollCallBack
							.duration(computingDuration(mAdList));

					// The inner try keeps a failure in the video check from stopping
					// loadMaterials; get(0) works because getDeliverHandler never passes an empty
					// list.
					try {
						FSAdEntity.AD tempAd = list.get(0);
						AdType type = getAdType(tempAd);
						if (AdType.OBRILOR_VIDEO == type) {
							mPrerollCallBack.remoteAd(tempAd);
						}
					} catch (Exception e) {
						FSLogcat.i(TAG, "onSuccess() ", e);
					}

					loadMaterials();
				} catch (Exception e) {
				}
			}

			private int computingDuration(List<FSAdEntity.AD> list) {
				int duration = 0;

				for (FSAdEntity.AD ad : list) {
					duration += ad.getTime();
				}
				return duration;
			}

			// Ignored because the list overload already handles the ad; getDeliverHandler calls
			// this one right after it.
			@Override
			public void onSuccess(FSAdEntity.AD ad) {
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.d(TAG, "onFailed() request ad faield:" + errMsg);
				onDestroy();
			}
		};

		/**
		 * Creates the shared instance on first use, while newInstance always replaces it with a
		 * new one.
		 */
		public static Preroll defaultInstance() {
			if (mInstance == null) {
				return newInstance();
			}
			return mInstance;
		}

		public static Preroll newInstance() {
			mInstance = new Preroll();
			return mInstance;
		}

		public void load(boolean online, PlayerAdParams params,
				OnPrerollCallBack callBack) {
			// The callback is stored before the request starts, because the deliver callback
			// reports through it.
			mPrerollCallBack = callBack;

			FSAd.Ad ad = online ? FSAd.Ad.AD_ONLINE_PREROLL : FSAd.Ad.AD_LOCAL_PREROLL;
			requestDeliver(ad, params, mDeliverCallBack);
		}
	

		public void onDestroy() {
			clear();
			mPrerollCallBack = null;
		}

		void clear() {
			mAdList.clear();
			mCurrentPosition = 0;
		}

		/**
		 * Each OBRILOR success calls this again. After a DUOMENG ad or any other type, this is
		 * not called again, so the remaining ads are left unprocessed.
		 */
		void loadMaterials() {
			// When the cursor reaches the end of the list, the chain of material requests stops.
			if (mCurrentPosition >= mAdList.size())
				return;

			// The cursor moves forward before the asynchronous material request, so the recursive
			// call from its success handler takes the next ad.
			FSAdEntity.AD ad = mAdList.get(mCurrentPosition++);
			AdType type = AdType.getAdType(ad.getAd_type());
			switch (type) {
			case OBRILOR:
				requestMaterial(ad, getRequestMaterialCallBack());
				break;
			case DUOMENG:
				try {
					mPrerollCallBack.add(ad, type);
				} catch (Exception e) {
				}
				break;
			}
		}

		/**
		 * Returns a new handler for each request; a failure on any one material ends the whole
		 * preroll through onDestroy.
		 */
		private RequestMaterialCallBack getRequestMaterialCallBack() {
			return new RequestMaterialCallBack() {
				@Override
				public void onFailed() {
					onDestroy();
				}

				@Override
				public void onSuccess(FSAdEntity.AD ad) {
					try {
						AdType type = getAdType(ad);
						mPrerollCallBack.add(ad, type);
						// Reporting the ad and only then moving on keeps ads in list order, with
						// one material request in flight at a time.
						loadMaterials();
					} catch (Exception e) {
					}
				}
			};
		}

		/**
		 * Classifies by the ad's format through FSAd, unlike AdType.getAdType, which reads the
		 * ad_type string; formats other than IMG and VIDEO give UNKNOWN.
		 */
		AdType getAdType(FSAdEntity.AD ad) {
			switch (FSAd.getAdType(ad.getFormat())) {
			case IMG:
				return AdType.OBRILOR_IMG;
			case VIDEO:
				return AdType.OBRILOR_VIDEO;
			default:
				return AdType.UNKNOWN;
			}
		}
	}

	public static void requestDeliver(FSAd.Ad type, RequestDeliverCallBack callBack) {
		requestDeliver(type, null, callBack);
	}

	public static void requestDeliver(FSAd.Ad type, PlayerAdParams params,
			RequestDeliverCallBack callBack) {
		// Without player parameters, null is passed to loadStrategy in place of HTTP parameters.
		FSHttpParams httpParams = null;
		if (params != null) {
			httpParams = FSHttpParams.newParams().put(params);
		}
		FSAd.getInstance().loadStrategy(type, httpParams,
				getDeliverHandler(callBack));
	}

	public static void requestMaterial(final FSAdEntity.AD ad,
			final RequestMaterialCallBack callBack) {
		FSAd.getInstance().loadMaterial(FSAd.getAdType(ad.getFormat()),
				ad.getMaterial(), getMaterialHandler(ad, callBack));
	}

	private static FSAdCallBack.OnLoadStrategy getDeliverHandler(
			final RequestDeliverCallBack callBack) {
		return new FSAdCallBack.OnLoadStrategy() {
			@Override
			public void onSuccess(FSAdEntity entity) {

				if (entity == null) {
					callBack.onFailed("FSAdEntity is null");
					return;
				}

				List<FSAdEntity.AD> list = entity.getAd_list();
				// A null entity, a null list or an empty list all become failures with a message,
				// so the success path always gets at least one ad.
				if (list == null || list.size() <= 0) {
					callBack.onFailed("ad list is empty");
					return;
				}

				// The whole list is reported first and then the first ad on its own, always in
				// that order.
				callBack.onSuccess(list);

				FSAdEntity.AD ad = list.get(0);
				callBack.onSuccess(ad);
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.e(TAG, "getAdDeliverhandler.onFailed" + errMsg);
				callBack.onFailed(errMsg);
			}
		};
	}

	private static FSAdCallBack.OnLoadMaterial getMaterialHandler(final FSAdEntity.AD ad,
			final RequestMaterialCallBack callBack) {
		return new FSAdCallBack.OnLoadMaterial() {
			@Override
			public void onSuccess(FSAdCallBack.OnLoadMaterial.SLMResp resp) {
				// Changes the same ad object the caller holds, including the copy in Preroll's
				// list, so its material then points to the local file.
				ad.setMaterial(resp.getLocalPath());
				callBack.onSuccess(ad);
			}

			@Override
			public void onFailed(FSAdCallBack.OnLoadMaterial.ELMResp resp) {
				FSLogcat.e(TAG,
						"getMaterialHandler.onFailed"
								+ FSString.wrap(resp.getErrMsg()));
				callBack.onFailed();
			}
		};
	}
}
