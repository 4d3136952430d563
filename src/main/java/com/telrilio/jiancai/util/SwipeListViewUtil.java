package com.telrilio.jiancai.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.telrilio.swipemenulistview.SwipeMenu;
import com.telrilio.swipemenulistview.SwipeMenuCreator;
import com.telrilio.swipemenulistview.SwipeMenuItem;
import com.telrilio.swipemenulistview.SwipeMenuListView;

/**
 * Subclasses read pos inside doSomeThingAtOne, and also flag for the two-button menu. Both are set
 * just before each call.
 */
public abstract class SwipeListViewUtil {
    public int flag;
    public int pos;

    /**
     * Gives each row one red button titled tag. A tap stores the row position in pos and calls
     * doSomeThingAtOne.
     */
    public void initOneSwipListView(final Context context, SwipeMenuListView lv, final String tag) {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create item
                SwipeMenuItem motifyItem = new SwipeMenuItem(context);
                // set item background
                motifyItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                // set item width
                motifyItem.setWidth(150);
                // set item title
                motifyItem.setTitle(tag);
                // set item title fontsize
                motifyItem.setTitleSize(18);
                // set item title font color
                motifyItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(motifyItem);
            }
        };
        // set creator
        lv.setMenuCreator(creator);
        // listener item click event
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // flag is not touched here, so it keeps 0 or whatever value an earlier
                        // two-button click on this object left.
                        pos = position;
                        doSomeThingAtOne();
                        break;
                    default:
                        break;
                }
            }
        });

        // set SwipeListener
        lv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }


    /**
     * Gives each row two buttons, 300 wide: a blue one titled tag and a red one titled tag1.
     */
    public void initTwoSwipListView(final Context context, SwipeMenuListView lv, final String tag, final String tag1) {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create first item
                SwipeMenuItem motifyItem = new SwipeMenuItem(context);
                // set item background
                motifyItem.setBackground(new ColorDrawable(Color.rgb(
                        0x1F, 0x8A, 0xCC)));
                // set item width
                motifyItem.setWidth(300);
                // set item title
                motifyItem.setTitle(tag);
                // set item title fontsize
                motifyItem.setTitleSize(18);
                // set item title font color
                motifyItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(motifyItem);

                // create second item
                SwipeMenuItem motifyItem1 = new SwipeMenuItem(context);
                // set item background
                motifyItem1.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                // set item width
                motifyItem1.setWidth(300);
                // set item title
                motifyItem1.setTitle(tag1);
                // set item title fontsize
                motifyItem1.setTitleSize(18);
                // set item title font color
                motifyItem1.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(motifyItem1);
            }
        };
        // set creator
        lv.setMenuCreator(creator);
        // listener item click event
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Both buttons call the same doSomeThingAtOne, so flag copies index (0 or
                        // 1) to tell them apart.
                        flag = 0;
                        pos = position;
                        doSomeThingAtOne();
                        break;
                    case 1:
                        flag = 1;
                        pos = position;
                        doSomeThingAtOne();
                        break;
                    default:
                        break;
                }
            }
        });

        // set SwipeListener
        lv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }

    protected abstract void doSomeThingAtOne();
}
