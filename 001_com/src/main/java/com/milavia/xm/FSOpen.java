/*
 * Turns an ad's open type string into an action. Template maps the string to a constant, and open
 * either starts the in-app web view, sends the link to the system browser, or starts an APK
 * download and shows a toast. openBrowser fires an ACTION_VIEW intent on the parsed link. OpenAd
 * is created lazily as a shared instance.
 */
package com.milavia.xm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obrilor.video.ad.FSAd;
import com.obrilor.video.entity.FSAdEntity;

import java.util.HashMap;

/**
 * 处理广告打开链接，等操作。
 */
public class FSOpen {

	/**
	 * Leaves the choice of app to the system through the implicit ACTION_VIEW intent.
	 */
	static public void openBrowser(Context ctx, String link) {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);

		intent.setData(Uri.parse(link));

		ctx.startActivity(intent);
	}

	public static class OpenAd {
		private static OpenAd mInstance = null;

		public static OpenAd getInstance() {
			if (mInstance == null) {
				mInstance = new OpenAd();
			}
			return mInstance;
		}

		public enum Template {
			WEBVIEW("inner_web", "webview打开"), BROWSER("outer_web", "浏览器打开"), PLAYER(
					"player", "打开播放器"), APP("capp", "打开游戏频道"), APK("apk", "下载apk"), NONE(
					"none", "不做操作"), UNKNOWN("unknown", "未知");

			public String name = null;
			public String desc = null;

			/**
			 * Lookup table from each constant's name to the constant, filled on first use by
			 * initTemplates.
			 */
			private static HashMap<String, Template> map = new HashMap<String, Template>();

			Template(String _name, String _decs) {
				name = _name;
				desc = _decs;
			}

			/**
			 * Any name not in the table, including null, gives UNKNOWN; for example "capp" gives
			 * APP, while "CAPP" gives UNKNOWN because keys are case-sensitive.
			 */
			public static Template getTemplate(String _name) {
				initTemplates();
				if (map.containsKey(_name)) {
					return map.get(_name);
				}
				return UNKNOWN;
			}

			private static void initTemplates() {
				// A non-empty map means the constants were already added, so the map is filled
				// only on the first lookup.
				if (map.size() > 0) {
					return;
				}
				for (Template x : values()) {
					map.put(x.name, x);
				}
			}
		}

		/**
		 * Returns true when the ad's open type was handled, and false for a null ad or a type this
		 * method does not act on.
		 */
		public boolean open(Context ctx, FSAdEntity.AD ad) {
			if (ad == null) {
				return false;
			}

			switch (Template.getTemplate(ad.getOpen_type())) {
			case WEBVIEW: {
				WebViewActivity.start(ctx, ad.getLink());
				return true;
			}
			case BROWSER: {
				openBrowser(ctx, ad.getLink());

				return true;
			}
			case APK: {
				// Starts the download through FSAd with the ad's link and title before the toast
				// tells the user.
				FSAd.getInstance().loadApk(ad.getLink(), ad.getTitle(), false);
				Toast.makeText(ctx, "开始下载：" + ad.getTitle(), Toast.LENGTH_SHORT)
						.show();
				return true;
			}
			// NONE counts as handled even though nothing is done.
			case NONE:
				return true;
			// PLAYER, APP and UNKNOWN fall through here and return false.
			default:
				return false;
			}
		}
	}

}
