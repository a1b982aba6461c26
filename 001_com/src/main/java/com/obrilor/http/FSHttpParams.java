package com.obrilor.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Request parameters in insertion order; a key may stand more than once.
 */
public class FSHttpParams {

	private final List<String[]> params = new ArrayList<String[]>();

	public FSHttpParams() {
	}

	public static FSHttpParams newParams() {
		return new FSHttpParams();
	}

	public FSHttpParams put(String key, String value) {
		params.add(new String[] { key, value });
		return this;
	}

	public FSHttpParams put(Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * Appends the parameters of other; null appends nothing.
	 */
	public FSHttpParams mergeToEnd(FSHttpParams other) {
		if (other != null) {
			params.addAll(new ArrayList<String[]>(other.params));
		}
		return this;
	}

	/**
	 * "k=v&k=v", UTF-8 URL-encoded; a null value is encoded as "".
	 */
	public String encode() {
		StringBuilder builder = new StringBuilder();
		try {
			for (String[] param : params) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}
}
