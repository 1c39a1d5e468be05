/*
 * Built with setters and then serialized, with the nested beans mirroring the JSON tree body →
 * content → channels → locks. Because BodyBean inherits the command field, the caller sets both
 * command and content on the same body object. Nothing here validates the values. An unset object
 * or string is left out of the JSON, while an unset int goes out as 0.
 */
package com.taltalia.bell.entity.gson.request;

import java.util.List;

/**
 * Creates an unlock QR code: content holds "name", "starttime", "times", "numbers" and the
 * "channels" with their "locks" (each "number" and "name").
 */
public class CreateUnlockQrCodeInfoRequest {
    private BodyBean body;

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Extends the common body so that one object carries "command" beside "content".
     */
    public static class BodyBean extends CommonJsonRequest.BodyBean {
        private ContentBean content;

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public static class ContentBean {
            private String name;
            private String starttime;
            private List<ChannelsBean> channels;
            /**
             * times and numbers are primitive ints, so leaving one unset sends 0 rather than
             * omitting the key.
             */
            private int times;
            private int numbers;

            public void setName(String name) {
                this.name = name;
            }

            public void setStarttime(String starttime) {
                this.starttime = starttime;
            }

            public void setChannels(List<ChannelsBean> channels) {
                this.channels = channels;
            }

            public void setTimes(int times) {
                this.times = times;
            }

            public void setNumbers(int numbers) {
                this.numbers = numbers;
            }

            public static class ChannelsBean {
                private int number;
                private String name;
                /**
                 * Each channel carries its own list of locks. An empty list serializes as [],
                 * while a list never set is left out.
                 */
                private List<LocksBean> locks;

                public void setNumber(int number) {
                    this.number = number;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setLocks(List<LocksBean> locks) {
                    this.locks = locks;
                }

                public static class LocksBean {
                    private int number;
                    private String name;

                    public void setNumber(int number) {
                        this.number = number;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }
                }
            }
        }
    }
}
