// Stands in for android-viewbadger's com.readystatesoftware.viewbadger.BadgeView (not served by any registry here):
// a small TextView badge shown over its target view; only what the app uses.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	public static final int POSITION_TOP_RIGHT = 2;

	/** Puts the target and this badge (hidden until show()) into a FrameLayout in the target's place. */
	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setPadding(8, 0, 8, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(16);
		setBackground(background);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(context);
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		parent.addView(container, index, lp);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/** Only the top right corner is used by the app. */
	public void setBadgePosition(int layoutPosition) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
