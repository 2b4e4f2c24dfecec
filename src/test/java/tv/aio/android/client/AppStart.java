package tv.aio.android.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import tv.aio.android.client.config.AioConfig;

/**
 * The README's start command (not part of the test run): the app's launcher activity against the
 * backend replacement, its texts printed and the screen written to target/screens/welcome.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Backend replacement at " + mServer.getBaseUrl());
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitUntil(() -> AioConfig.getServerConfig().isLoaded());
		View screen = welcome.getWindow().getDecorView();
		for (String text : texts(screen, new ArrayList<>())) {
			System.out.println("  " + text);
		}
		System.out.println("Screen written to " + screenshot(screen, "welcome"));
	}

	/** Draws the view into a PNG under target/screens and gives its path. */
	static File screenshot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The texts of the shown text views, in layout order. */
	static List<String> texts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE) {
			return into;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}
}
