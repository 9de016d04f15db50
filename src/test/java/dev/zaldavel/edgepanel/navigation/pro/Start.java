/*
 * Resolves the launcher activity through the package manager and drives it through Robolectric's
 * lifecycle. It then sends the panel provider an update broadcast for panel id 1 and inflates the
 * RemoteViews the provider posted. printTexts walks a view tree. save lays out a view when given a
 * size, draws it onto a black bitmap and writes it as a PNG. The target directory must already
 * exist, or FileOutputStream throws.
 */
package dev.zaldavel.edgepanel.navigation.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): plays the launcher and the edge-screen host. It starts the activity of the
 * manifest's MAIN/LAUNCHER filter, prints its texts and saves target/setup-screen.png; then sends
 * the panel update broadcast, shows the views the panel received, saves target/edge-panel.png and
 * prints the clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// get(0) takes the first matching activity and throws if the package declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// setup runs create, start, post-create, resume and visible, so the decor view is attached
		// and laid out before it is drawn.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// A width of 0 tells save to keep the layout the activity already has.
		save(screen, 0, 0, "target/setup-screen.png");

		app.sendBroadcast(new Intent(SlookCocktailManager.ACTION_COCKTAIL_UPDATE).setPackage(app.getPackageName())
				.putExtra(SlookCocktailManager.EXTRA_COCKTAIL_IDS, new int[] { 1 }));
		// Idling the main looper delivers the broadcast, so the provider has posted its views
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout edge = new FrameLayout(app);
		// apply inflates the posted RemoteViews into a real view tree inside the frame.
		View panel = SlookCocktailManager.getInstance(app).getCocktailViews(1).apply(app, edge);
		edge.addView(panel);
		// The frame has no window, so it is measured and laid out at 240 by 1280 before drawing.
		// Without that its size would be 0, and createBitmap would throw.
		save(edge, 240, 1280, "target/edge-panel.png");
		System.out.println("Panel clock: " + ((TextView) panel.findViewById(R.id.panel_1_watch_time)).getText()
				+ " / " + ((TextView) panel.findViewById(R.id.panel_1_watch_date)).getText());
	}

	private static void printTexts(View v) {
		// isShown skips texts inside hidden views. A TextView subclass such as Button is printed,
		// not descended into.
		if (v instanceof TextView && v.isShown()) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void save(View v, int width, int height, String path) throws Exception {
		if (width > 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The black fill gives the transparent parts of the view a background in the PNG.
		canvas.drawColor(Color.BLACK);
		v.draw(canvas);
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + path);
	}
}
