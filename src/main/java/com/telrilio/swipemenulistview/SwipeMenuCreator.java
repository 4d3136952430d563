/*
 * Hook called with a SwipeMenu so the implementer can build it.
 */
package com.telrilio.swipemenulistview;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);

}
