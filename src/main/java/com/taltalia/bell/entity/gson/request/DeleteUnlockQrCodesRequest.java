/*
 * A setter-only model for one delete call. Several codes can go in a single request as a list of
 * QrcodesBean, and each one names its code under "newqrcode", the same key the create reply uses
 * for a new code.
 */
package com.taltalia.bell.entity.gson.request;

import java.util.List;

/**
 * Deletes unlock QR codes: content holds "qrcodes", each with its "newqrcode".
 */
public class DeleteUnlockQrCodesRequest {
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
            /**
             * An empty list sends "qrcodes":[], while one never set drops the key.
             */
            private List<QrcodesBean> qrcodes;

            public void setQrcodes(List<QrcodesBean> qrcodes) {
                this.qrcodes = qrcodes;
            }

            public static class QrcodesBean {
                private String newqrcode;

                public void setNewqrcode(String newqrcode) {
                    this.newqrcode = newqrcode;
                }
            }
        }
    }
}
