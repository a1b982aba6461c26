package stub.host;

import android.os.Handler;
import android.os.Looper;

import com.miui.videoplayer.media.IMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host's media player, which cannot be had. It decodes nothing: prepareAsync
 * reports prepared on the main looper for a non-empty source and an error for an empty one; it
 * records each source it was prepared with.
 */
public class StandInMediaPlayer implements IMediaPlayer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> prepared = Collections.synchronizedList(new ArrayList<String>());
	private String source;
	private OnPreparedListener onPrepared;
	private OnErrorListener onError;

	@Override
	public void reset() {
		source = null;
	}

	@Override
	public void setDataSource(String path) {
		source = path;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	@Override
	public void prepareAsync() {
		final String path = source;
		final OnPreparedListener preparedListener = onPrepared;
		final OnErrorListener errorListener = onError;
		handler.post(() -> {
			if (path == null || path.isEmpty()) {
				if (errorListener != null) {
					errorListener.onError(this, 1, 0);
				}
				return;
			}
			prepared.add(path);
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}
		});
	}

	/** Plays nothing. */
	@Override
	public void start() {
	}

	/** The sources prepared so far, in order. */
	public List<String> prepared() {
		synchronized (prepared) {
			return new ArrayList<String>(prepared);
		}
	}
}
