/*
 * Holds the menu items of one swiped row as an ordered list. addItem appends, so an item's list
 * index is the index reported on click, and SwipeRow adds up the widths to get its menu width.
 */
package com.ixtador.slbuiness.view.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu a row of SwipeMenuListView reveals when swiped left: its items from left to right,
 * each with a title, a background and a text colour, and a width in pixels.
 */
public class SwipeMenu {

    /**
     * Immutable; background and titleColor are colour ints, and width is in pixels.
     */
    static final class Item {
        final String title;
        final int background;
        final int titleColor;
        final int width;

        Item(String title, int background, int titleColor, int width) {
            this.title = title;
            this.background = background;
            this.titleColor = titleColor;
            this.width = width;
        }
    }

    final List<Item> items = new ArrayList<>();

    void addItem(String title, int background, int titleColor, int width) {
        items.add(new Item(title, background, titleColor, width));
    }
}
