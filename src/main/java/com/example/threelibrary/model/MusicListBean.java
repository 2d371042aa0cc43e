/*
 * Wraps the background music rows in a static nested bean; the outer class itself holds no fields.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * Background music choices.
 */
public class MusicListBean implements Serializable {

    /**
     * One background music: its name, its address and the row state of the picker.
     */
    public static class ResultBean implements Serializable {
        /**
         * Being a static nested class, ResultBean needs no outer instance and is serialized
         * without one.
         */
        private String bgmName;
        private String bgmUrl;
        /**
         * Both flags default to false, so a freshly built row is unchecked and not marked prepared
         * until a caller sets them.
         */
        private boolean check;
        private boolean prepareOK;

        public String getBgmName() {
            return bgmName;
        }

        public void setBgmName(String bgmName) {
            this.bgmName = bgmName;
        }

        public String getBgmUrl() {
            return bgmUrl;
        }

        public void setBgmUrl(String bgmUrl) {
            this.bgmUrl = bgmUrl;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public boolean isPrepareOK() {
            return prepareOK;
        }

        public void setPrepareOK(boolean prepareOK) {
            this.prepareOK = prepareOK;
        }
    }
}
