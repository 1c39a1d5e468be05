/*
 * A read-only Gson tree for the code list query. The body extends the common body for its error
 * code. Its content holds one share url and a list of codes, and each code nests channels, which
 * nest locks. Any object or list missing from the reply stays null, so each level needs a null
 * check before it is walked.
 */
package com.taltalia.bell.entity.gson.response;

import java.util.List;

/**
 * Reply to the query: content holds the share "url" and the "qrcodes", each with "name",
 * "starttime", "times", "remainperiod" (may be absent), "qrcodeinfo" and its
 * "channels" with their "locks" ("number", "name", "usenum").
 */
public class GetDeviceUnlockQrCodeInfoResponse {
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
            private String url;
            private List<QrcodesBean> qrcodes;

            public String getUrl() {
                return url;
            }

            public List<QrcodesBean> getQrcodes() {
                return qrcodes;
            }

            /**
             * One code as the device reports it. starttime stays the raw string from the reply and
             * is not parsed here.
             */
            public static class QrcodesBean {
                private String name;
                private List<ChannelsBean> channels;
                private String starttime;
                private int times;
                /**
                 * A boxed Long, so a missing "remainperiod" reads as null. The int fields here
                 * read 0 when absent.
                 */
                private Long remainperiod;
                /**
                 * Holds the "qrcodeinfo" string exactly as received.
                 */
                private String qrcodeinfo;

                public String getName() {
                    return name;
                }

                public List<ChannelsBean> getChannels() {
                    return channels;
                }

                public String getStarttime() {
                    return starttime;
                }

                /**
                 * Reads 0 when "times" is absent, just like the lock numbers and usenum.
                 */
                public int getTimes() {
                    return times;
                }

                public Long getRemainperiod() {
                    return remainperiod;
                }

                public String getQrcodeinfo() {
                    return qrcodeinfo;
                }

                public static class ChannelsBean {
                    private int number;
                    private String name;
                    private List<LocksBean> locks;

                    public int getNumber() {
                        return number;
                    }

                    public String getName() {
                        return name;
                    }

                    public List<LocksBean> getLocks() {
                        return locks;
                    }

                    public static class LocksBean {
                        private int number;
                        private String name;
                        /**
                         * A count kept per lock, separate from the code-level times. It reads 0
                         * when the key is absent.
                         */
                        private int usenum;

                        public int getNumber() {
                            return number;
                        }

                        public String getName() {
                            return name;
                        }

                        public int getUsenum() {
                            return usenum;
                        }
                    }
                }
            }
        }
    }
}
