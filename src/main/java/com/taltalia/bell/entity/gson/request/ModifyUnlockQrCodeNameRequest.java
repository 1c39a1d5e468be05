/*
 * A setter-only model whose body inherits "command" and adds content that names the code by
 * "qrcode" and carries the replacement "name". Both are strings and are left out of the JSON when
 * unset.
 */
package com.taltalia.bell.entity.gson.request;

/**
 * Renames an unlock QR code: content holds "qrcode" and the new "name".
 */
public class ModifyUnlockQrCodeNameRequest {
    private BodyBean body;

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean extends CommonJsonRequest.BodyBean {
        private ContentBean content;

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public static class ContentBean {
            private String qrcode;
            private String name;

            public void setQrcode(String qrcode) {
                this.qrcode = qrcode;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
