/*
 * A Gson request model with setters only. The other request bodies extend BodyBean, so "command"
 * appears next to their own "content".
 */
package com.taltalia.bell.entity.gson.request;

/**
 * JSON request sent over the device channel: {"body":{"command":...}}. The other requests add a
 * "content" object beside the command.
 */
public class CommonJsonRequest {
    private BodyBean body;

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        /**
         * Gson leaves null fields out by default, so an unset command is simply absent from the
         * JSON.
         */
        private String command;

        public void setCommand(String command) {
            this.command = command;
        }
    }
}
