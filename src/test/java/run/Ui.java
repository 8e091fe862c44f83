/*
 * Static helpers for driving a Robolectric app from JUnit. until spins the main looper so that
 * work posted from worker threads gets delivered, polling a condition between passes. describe
 * walks the visible view tree into indented text. show prints that text, then calls save, which
 * draws the window's decor view into a PNG under target; that directory must already exist.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Test and launch helper: waits for the app's worker threads, prints what a window shows, saves screenshots. */
public final class Ui {
	private Ui() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The deadline uses nanoTime, which is monotonic, so a wall-clock change can't shorten or
		// stretch the ten seconds.
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			// Running queued main-thread tasks first lets callbacks posted by background threads
			// land before the condition is read; without it they would never run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// The condition is tested before the deadline, so a condition met on the last pass
			// still returns instead of failing.
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** The visible views of a window, one a line: class, id name and text. */
	public static String describe(View v) {
		StringBuilder b = new StringBuilder();
		walk(v, 0, b);
		return b.toString();
	}

	private static void walk(View v, int depth, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		b.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
		// View.NO_ID is -1, so only views with a real id get a name.
		if (v.getId() > 0) {
			try {
				// An id with no resource entry, such as one from View.generateViewId, makes this
				// throw Resources.NotFoundException; the raw number is printed instead.
				b.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				b.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(" \"").append(((TextView) v).getText()).append('"');
		b.append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), depth + 1, b);
	}

	/** Prints what the activity's window shows and saves it as target/name.png. */
	public static void show(android.app.Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println(activity.getClass().getName() + " shows:\n" + describe(root));
		System.out.println("screenshot: " + save(root, name));
	}

	/** Draws the view into target/name.png. */
	public static File save(View root, String name) throws IOException {
		// createBitmap rejects a size of zero, which a view that was never laid out has, so each
		// side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		root.draw(canvas);
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
