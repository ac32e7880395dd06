/* Stand-in for the Xianwan ad wall's XWADPageConfig: who opens the wall and how. */
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    final String userId;
    final int pageType;
    final String actionBarTitle;
    final String msaOAID;

    private XWADPageConfig(Builder b) {
        userId = b.userId;
        pageType = b.pageType;
        actionBarTitle = b.actionBarTitle;
        msaOAID = b.msaOAID;
    }

    public static class Builder {
        private final String userId;
        private int pageType;
        private String actionBarTitle;
        private String msaOAID;

        public Builder(String userId) {
            this.userId = userId;
        }

        public Builder pageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder actionBarTitle(String title) {
            this.actionBarTitle = title;
            return this;
        }

        public Builder msaOAID(String oaid) {
            this.msaOAID = oaid;
            return this;
        }

        public XWADPageConfig build() {
            return new XWADPageConfig(this);
        }
    }
}
