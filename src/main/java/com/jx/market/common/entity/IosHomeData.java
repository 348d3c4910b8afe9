/*
 * Bean for a home-page response: status, message, size and next_page are strings, and list holds
 * categories, each with an icon, name, id, order value and its apps. Fields are private with
 * getter and setter pairs named after them, underscores included. Apps inside a category are kept
 * as raw maps, not as the nested AppsBean type.
 */
package com.jx.market.common.entity;

import java.util.HashMap;
import java.util.List;

/**
 * ios首页实体类
 */
public class IosHomeData {

    private String status;
    private String message;
    /**
     * size and next_page are strings, so any numeric use needs parsing first.
     */
    private String size;
    private String next_page;
    /**
     * Stays null until setList is called; callers iterating it must check.
     */
    private List<ListBean> list;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getNext_page() {
        return next_page;
    }

    public void setNext_page(String next_page) {
        this.next_page = next_page;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }
    public static class ListBean {

        private String cate_icon;
        private String cate_name;
        private int cate_id;
        /**
         * cate_seq is stored as given; nothing here sorts the list by it.
         */
        private int cate_seq;
        /**
         * Each app is a HashMap from key to Object, so value types depend on how the map was
         * filled and must be cast on read.
         */
        private List<HashMap<String,Object>> apps;

        public String getCate_icon() {
            return cate_icon;
        }

        public void setCate_icon(String cate_icon) {
            this.cate_icon = cate_icon;
        }

        public String getCate_name() {
            return cate_name;
        }

        public void setCate_name(String cate_name) {
            this.cate_name = cate_name;
        }

        public List<HashMap<String, Object>> getApps() {
            return apps;
        }

        public void setApps(List<HashMap<String, Object>> apps) {
            this.apps = apps;
        }

        public int getCate_id() {
            return cate_id;
        }

        public void setCate_id(int cate_id) {
            this.cate_id = cate_id;
        }

        public int getCate_seq() {
            return cate_seq;
        }

        public void setCate_seq(int cate_seq) {
            this.cate_seq = cate_seq;
        }

        /**
         * Typed form of one app with id, name, price, icon URL, package name and an is_star int;
         * price is a String, so any arithmetic needs parsing first.
         */
        public static class AppsBean {

            private String appid;
            private String name;
            private String price;
            private String icon_url;
            private String packagename;
            private int is_star;

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getIcon_url() {
                return icon_url;
            }

            public void setIcon_url(String icon_url) {
                this.icon_url = icon_url;
            }

            public String getPackagename() {
                return packagename;
            }

            public void setPackagename(String packagename) {
                this.packagename = packagename;
            }

            public int getIs_star() {
                return is_star;
            }

            public void setIs_star(int is_star) {
                this.is_star = is_star;
            }
        }
    }
}
