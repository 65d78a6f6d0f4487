package in.telberia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

/**
 * The start: the server stand-in, then the app at its launcher as a user opens it. Prints the
 * screen that it reached and its visible text. Run with the README's start command.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in on 127.0.0.1:" + server.PORT);
		Activity splash = open(SplashActivity.class, null);
		print(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		print(follow(splash));
	}

	static void print(Activity activity) {
		System.out.println("screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0)
				System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
			else if (hint != null)
				System.out.println("  " + view.getClass().getSimpleName() + " (hint): " + hint);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
