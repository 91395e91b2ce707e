/*
 * Renders an activity's window at the display's size and reports it either as text or as a PNG
 * picture. layout measures the decor view exactly to the display metrics and lays it out, which
 * both text and png need before reading views or drawing. text walks the tree depth-first in child
 * order, skipping hidden views with their whole subtree and using a hint where a text is empty.
 */
package com.sina.sinakandian;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What a user sees of a screen: its visible texts, and a picture of it. */
public final class Screen {

	/** Lays the window out at the phone's size and gives every visible text, one a line. */
	public static String text(Activity activity) {
		View root = layout(activity);
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	public static void png(Activity activity, File file) throws IOException {
		View root = layout(activity);
		// The bitmap takes the laid-out root's size, which layout set to the full display.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	private static View layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY makes the root fill the display whatever its own layout parameters say; without
		// measure and layout, lists would have no child rows to read.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		return root;
	}

	private static void collect(View view, StringBuilder out) {
		// GONE and INVISIBLE both end the walk here, so none of the hidden view's children are
		// read.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text == null || text.length() == 0) {
				// An empty text falls back to the hint, as an empty field shows it on screen.
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		// Children are visited in index order, so the lines follow child order rather than
		// position on screen.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	private Screen() {
	}
}
