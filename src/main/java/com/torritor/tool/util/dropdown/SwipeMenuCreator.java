/*
 * Callback that fills a given SwipeMenu with the actions each list row offers.
 */
package com.torritor.tool.util.dropdown;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
