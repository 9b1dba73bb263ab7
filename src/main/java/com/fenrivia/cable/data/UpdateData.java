package com.fenrivia.cable.data;

/**
 * Reply of /version/getNewVersion: the newest version, its APK address and its notes.
 */
public class UpdateData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private String catalog;
        private String content;

        public String getVersion() {
            return version;
        }

        public String getCatalog() {
            return catalog;
        }

        public String getContent() {
            return content;
        }
    }
}
