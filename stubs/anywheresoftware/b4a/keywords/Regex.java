// Stand-in for the B4J runtime, which loads this library in real use and is served by no registry.
package anywheresoftware.b4a.keywords;

public class Regex {
	public static String[] Split(String Pattern, String Text) {
		return Text.split(Pattern);
	}
}
