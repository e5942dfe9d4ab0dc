// Stand-in for B4A's runtime class anywheresoftware.b4a.BA, which no registry serves.
// It holds only what the library calls; the B4A host brings the real class, so this one
// stays out of the library's jar.
package anywheresoftware.b4a;

import android.content.Context;
import android.util.Log;

public class BA {
	/** The app's Context, set by the host before any call. */
	public static Context applicationContext;

	public static void LogError(String Message) {
		Log.e("B4A", Message);
	}

	public @interface ShortName {
		String value();
	}

	public @interface Author {
		String value();
	}

	public @interface Version {
		float value();
	}
}
