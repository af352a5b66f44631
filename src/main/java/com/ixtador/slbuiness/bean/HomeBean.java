/*
 * Holds the data of the home screen in one object: the lists of new modules, old-style function
 * tiles, banner images and search entries, plus the old modules' background. The nested NewModule
 * and SearchModule types describe entries of two of those lists. Every getter returns the list
 * object itself, not a copy, so a caller that changes a returned list changes the bean. A list
 * that was never filled comes back as null, so callers must check before iterating.
 */
package com.ixtador.slbuiness.bean;

import java.util.ArrayList;

public class HomeBean {
    private ArrayList<NewModule> newModule;
    /**
     * Reuses FunctionBean, so this list can be sorted by click count through its compareTo.
     */
    private ArrayList<FunctionBean> oldModule;
    private String oldModuleBg;
    /**
     * Each entry carries an image, link, title and jump_method for one banner slide.
     */
    private ArrayList<AdBannerBean> roundImgs;
    private ArrayList<SearchModule> searchModule;

    public ArrayList<NewModule> getNewModule() {
        return newModule;
    }

    public ArrayList<FunctionBean> getOldModule() {
        return oldModule;
    }

    public String getOldModuleBg() {
        return oldModuleBg;
    }

    public ArrayList<AdBannerBean> getRoundImgs() {
        return roundImgs;
    }

    public ArrayList<SearchModule> getSearchModule() {
        return searchModule;
    }

    /**
     * One entry of the new-module list: icon, title, message, type, jump_method and link, each
     * kept as text and read-only here.
     */
    public static class NewModule {
        private String icon;
        private String title;
        /**
         * Text here, unlike FunctionBean's int isOpen, so any check on it compares strings.
         */
        private String isOpen;
        private String message;
        private String typename;
        private String jump_method;
        private String linkurl;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getIsOpen() {
            return isOpen;
        }

        public String getMessage() {
            return message;
        }

        public String getTypename() {
            return typename;
        }

        public String getJump_method() {
            return jump_method;
        }

        public String getLinkurl() {
            return linkurl;
        }
    }

    /**
     * One search entry: image, name, total, link, jump flag, jump_method and title, all kept as
     * text.
     */
    public static class SearchModule {
        private String imglink;
        private String name;
        private String total;
        private String linkurl;
        /**
         * A text flag, so a caller tests it by string comparison rather than as a boolean.
         */
        private String is_jump;
        private String jump_method;
        private String title;

        public String getImglink() {
            return imglink;
        }

        public String getName() {
            return name;
        }

        public String getTotal() {
            return total;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public String getIs_jump() {
            return is_jump;
        }

        public String getJump_method() {
            return jump_method;
        }

        public String getTitle() {
            return title;
        }
    }
}
