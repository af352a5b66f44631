/*
 * Holds one function tile: its title, colours, icon, type, open flag, link, search text and click
 * count. Only the click count can be changed through a method. Sorting a list of these beans puts
 * the most-clicked tiles first, reading the count as a number through clicks.
 */
package com.ixtador.slbuiness.bean;

import java.io.Serializable;

public class FunctionBean implements Serializable, Comparable<FunctionBean> {
    private String title;
    private String bgcolor;
    private String icon;
    private String typename;
    /**
     * An int here, while HomeBean.NewModule keeps its isOpen as a String.
     */
    private int isOpen;
    private String linkurl;
    private String search;
    /**
     * Kept as text; compareTo parses it on every comparison rather than storing a number.
     */
    private String click_num;

    public String getTitle() {
        return title;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public String getIcon() {
        return icon;
    }

    public String getTypename() {
        return typename;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getSearch() {
        return search;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    /** Most-clicked first; a missing or non-numeric count counts as 0. */
    @Override
    public int compareTo(FunctionBean another) {
        // Arguments are swapped to sort in descending order: with this at "5" and another at "12",
        // compare(12, 5) is positive, so this sorts after another. Equal counts give 0, so a
        // stable sort keeps their order.
        return Integer.compare(clicks(another), clicks(this));
    }

    private static int clicks(FunctionBean bean) {
        try {
            // Integer.parseInt throws NumberFormatException for null and for values beyond int
            // range such as "99999999999", so both count as 0.
            return Integer.parseInt(bean.click_num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
