// Stand-in for the B4J runtime, which loads this library in real use and is served by no registry.
package anywheresoftware.b4a;

public class BA {
	/** The B4J host sets this for a debug run. */
	public static boolean debugMode = false;

	public @interface Hide {
	}

	public @interface ShortName {
		String value();
	}

	public @interface Author {
		String value();
	}

	public static void Log(String Message) {
		System.out.println(Message);
	}

	public static void LogError(String Message) {
		System.err.println(Message);
	}
}
