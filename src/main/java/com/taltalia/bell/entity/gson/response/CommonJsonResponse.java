/*
 * A read-only Gson model. A reply without "body" makes getBody() return null, and a body without
 * "error" reads 0, the same value as a successful reply.
 */
package com.taltalia.bell.entity.gson.response;

/**
 * JSON reply of the device channel: {"body":{"error":...}}, 0 meaning done. The other replies
 * add a "content" object beside the error.
 */
public class CommonJsonResponse {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private int error;

        public int getError() {
            return error;
        }
    }
}
