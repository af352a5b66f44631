/*
 * Plain data holder: three string fields plus a list of SubscribeBean entries, each holding five
 * string fields.
 */
package com.ixtador.slbuiness.bean;

import java.util.ArrayList;

public class UserMineBean {
    public String font;
    public String headimg;
    public String background;
    public ArrayList<SubscribeBean> list;

    public class SubscribeBean {
        public String sort;
        public String title;
        public String search;
        public String imgpath;
        public String linkurl;
    }
}
