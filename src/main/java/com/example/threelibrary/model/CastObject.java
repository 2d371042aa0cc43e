/*
 * Groups the data sent for casting. The outer class has no fields and only holds the nested
 * CastVideo.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * What is cast to a DLNA device.
 */
public class CastObject implements Serializable {

    /**
     * A video to cast: its address, an id and a title.
     */
    public static class CastVideo implements Serializable {
        /**
         * All three fields stay null when an object is built with the default constructor and
         * never set.
         */
        private String url;
        private String id;
        private String title;

        /**
         * Copies the three arguments straight into a new object with no checks, so null values
         * pass through unchanged.
         */
        public static CastVideo newInstance(String url, String id, String title) {
            CastVideo video = new CastVideo();
            video.url = url;
            video.id = id;
            video.title = title;
            return video;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
