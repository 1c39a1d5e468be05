/*
 * A read-only model whose BodyBean extends the common one, so one object answers both getError()
 * and getContent(). content and both of its strings stay null when the reply lacks them, so check
 * error before reading them.
 */
package com.taltalia.bell.entity.gson.response;

/**
 * Reply to the create request: content holds the new code ("newqrcode") and its "url".
 */
public class CreateUnlockQrCodeInfoResp {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean extends CommonJsonResponse.BodyBean {
        private ContentBean content;

        public ContentBean getContent() {
            return content;
        }

        public static class ContentBean {
            private String newqrcode;
            private String url;

            public String getNewqrcode() {
                return newqrcode;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
