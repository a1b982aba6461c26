/*
 * Wraps the database entities a caller hands to the local store. Each wrapper either holds an
 * entity it is given or builds a new one from the episode fields, and its getters read back
 * through that entity. VHistory's field constructor marks the entry as a media; the wrapping
 * constructor keeps the entity's own type. DTask keeps its definition code in a field of its own
 * rather than reading it from the entity each time.
 */
package com.obrilor.video.local;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;

/**
 * What a caller hands the local store: the episode just played, the episode to download.
 */
public class FSLocalType {

    /**
     * A play history entry.
     */
    public static class VHistory {
        private final FSDbHistoryEntity entity;

        public VHistory(FSDbHistoryEntity entity) {
            // Holds the given entity itself, not a copy, so later changes to it show through the
            // getters; a null entity fails only when a getter is called.
            this.entity = entity;
        }

        /**
         * An episode of a media.
         */
        public VHistory(String mediaID, String mediaName, String episodeID, String episodeNum,
                String episodeName) {
            entity = new FSDbHistoryEntity();
            // Only this constructor fixes the type to MEDIA; the wrapping constructor keeps
            // whatever type the entity already has.
            entity.setType(FSDbType.MediaType.MEDIA.getName());
            entity.setMediaID(mediaID);
            entity.setMediaName(mediaName);
            entity.setEpisodeID(episodeID);
            entity.setEpisodeNum(episodeNum);
            entity.setEpisodeName(episodeName);
        }

        public String getMediaType() {
            return entity.getType();
        }

        public String getMediaID() {
            return entity.getMediaID();
        }

        public String getMediaName() {
            return entity.getMediaName();
        }

        public String getEpisodeID() {
            return entity.getEpisodeID();
        }

        public String getEpisodeNum() {
            return entity.getEpisodeNum();
        }

        public String getEpisodeName() {
            return entity.getEpisodeName();
        }
    }

    /**
     * A media episode to download.
     */
    public static class DTask {
        private final FSDbDownloadEntity entity;
        private final String definitionCode;

        public DTask(FSDbDownloadEntity entity) {
            this.entity = entity;
            // The code is read once here, so a later change to the entity's definition code is not
            // seen; a null entity throws NullPointerException at this line.
            this.definitionCode = entity.getDefinitionCode();
        }

        /**
         * definitionCode null: the server's first download address.
         */
        public DTask(String mediaID, String mediaName, String episodeID, String episodeNum,
                String episodeName, String definitionCode) {
            entity = new FSDbDownloadEntity();
            entity.setMediaID(mediaID);
            entity.setMediaName(mediaName);
            entity.setEpisodeID(episodeID);
            entity.setEpisodeNum(episodeNum);
            entity.setEpisodeName(episodeName);
            // Kept apart from the entity, whose own definition code this constructor leaves unset.
            this.definitionCode = definitionCode;
        }

        public String getMediaID() {
            return entity.getMediaID();
        }

        public String getMediaName() {
            return entity.getMediaName();
        }

        public String getEpisodeID() {
            return entity.getEpisodeID();
        }

        public String getEpisodeNum() {
            return entity.getEpisodeNum();
        }

        public String getEpisodeName() {
            return entity.getEpisodeName();
        }

        /**
         * May be null.
         */
        public String getDefinitionCode() {
            return definitionCode;
        }
    }
}
