package com.jx.market.common.entity;

import java.util.List;

/**
 * The reply of v3/getversionhistory: the versions of one app, newest first.
 */
public class VersionHistoryBean {
    private String status;
    private String message;
    /**
     * Null unless the parsed reply set it; this class has no setter and no default.
     */
    private List<ListBean> list;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String version;
        /** Release time, seconds since the epoch. */
        private long time;
        private String desc;

        public String getVersion() {
            return version;
        }

        /**
         * In seconds: multiply by 1000 for Date or other millisecond APIs, e.g. 1500000000 becomes
         * 1500000000000.
         */
        public long getTime() {
            return time;
        }

        public String getDesc() {
            return desc;
        }
    }
}
