/*
 * Bundles the home screen's banners, teachers and types into three lists of non-static inner
 * classes, each needing an enclosing HomeDataResponse to be constructed.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 首页数据
 */
public class HomeDataResponse {
    public List<Banner> banner;
    public List<Teachers> teachers;
    public List<Types> types;


    public class Banner {
        public String image;
        public String name;
    }

    public class Teachers {
        public int onlineswitch;
        public String id;
        public String title;
        public String name;
        public String cover;
        public double price;
        public String at;
        public String join;
        /**
         * type holds a list of strings rather than a single value, and price is a double.
         */
        public List<String> type;
        public int v_num;
        public int num;
    }

    public class Types {
        public String id;
        public String name;
        public String pic;
    }
}
