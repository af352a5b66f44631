/*
 * Holds the signed-in user's id, name, company, vsid and a list of contacts of type QQ. Only the
 * contact list can be replaced after the object is filled. Each QQ entry carries a flag, a value,
 * a name, a day code and a begin and end time.
 */
package com.ixtador.slbuiness.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserBean {
    private String userid;
    private String username;
    private String companyname;
    private String vsid;
    /**
     * Null until filled or set; setQq replaces the whole list with the caller's object.
     */
    private ArrayList<QQ> qq;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getVsid() {
        return vsid;
    }

    public ArrayList<QQ> getQq() {
        return qq;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getQq.
     */
    public void setQq(ArrayList<QQ> qq) {
        this.qq = qq;
    }

    /**
     * A customer-service contact: flag 0 = QQ number, 1 = phone, 2 = QQ group; wsystem 1 = workdays,
     * 2 = Monday to Saturday, else every day; begintime/endtime "HH:mm".
     */
    public static class QQ implements Serializable {
        private String flag;
        private String qq;
        private String name;
        private String wsystem;
        /**
         * Public, unlike the other fields, so these two times can also be read or overwritten
         * directly without the getters.
         */
        public String begintime;
        public String endtime;

        public String getFlag() {
            return flag;
        }

        public String getQq() {
            return qq;
        }

        public String getName() {
            return name;
        }

        public String getWsystem() {
            return wsystem;
        }

        public String getBegintime() {
            return begintime;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
