/*
 * Holds a list of messages, each with a job number, read flag, title, content and time. Only the
 * read flag can be changed after the object is filled, so a message can be marked read in place.
 */
package com.ixtador.slbuiness.bean;

import java.util.ArrayList;

public class MessageBean {
    /**
     * Public and unwrapped: callers read and replace the list directly, and it is null until
     * something assigns it.
     */
    public ArrayList<MessageData> infolist;

    public static class MessageData {
        private String jobno;
        private String isRead;
        private String list_title;
        private String content;
        private String intime;

        public String getJobno() {
            return jobno;
        }

        public String getIsRead() {
            return isRead;
        }

        /**
         * The only mutable state of a message; the new value is stored as given, with no check of
         * its form.
         */
        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public String getList_title() {
            return list_title;
        }

        public String getContent() {
            return content;
        }

        public String getIntime() {
            return intime;
        }
    }
}
