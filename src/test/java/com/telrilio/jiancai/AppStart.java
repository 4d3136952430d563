/*
 * Signs in through the base test, then writes the main screen's visible texts to target/screen.txt
 * and renders the screen at 480 by 800 to target/screen.png.
 */
package com.telrilio.jiancai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilio.jiancai.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=AppStart): the web-service stand-in on loopback with its seed file,
 * then LoginActivity signs in as boss/123456; what MainActivity shows goes to target/screen.txt and target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTest {

	@Test
	public void start() throws IOException {
		// signIn returns MainActivity with the account already marked available.
		MainActivity main = signIn();
		View root = main.getWindow().getDecorView();
		try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
			// The first line of screen.txt is the activity's class name, followed by the texts in
			// view-tree order.
			out.println(main.getClass().getSimpleName());
			texts(root, out);
		}
		// Measuring and laying out at an exact 480x800 gives the decor view a size before it is
		// drawn into the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	private void texts(View view, PrintWriter out) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit texts are TextViews, so they are printed too; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
