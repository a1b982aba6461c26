/*
 * Callback with two hooks: a failure notice that returns an int, and a list of definitions
 * together with the current one.
 */
package com.milavia.xm;

import com.obrilor.video.entity.FSMediaEpisodeEntity;

import java.util.List;

public interface FSCallback {
	public int onFailed();
	public void onDefinition(List<FSMediaEpisodeEntity.Definition> cdnlist, FSMediaEpisodeEntity.Definition cur);
}
