/*
 * Declares a regular-expression API as stubs. Each body returns a fixed value (true, 0 or an empty
 * string) or does nothing, so no matching or replacing is computed here.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;

@BA.Author("Example Author")
/**
 * Allows using regular expressions.
 */
@BA.ShortName("BANanoRegEx")
public class BANanoRegEx {
	public void InitializeString(String patternS) {
	}

	public void InitializePattern(String pattern) {
	}

	public boolean Global() {
		return true;
	}

	public boolean IgnoreCase() {
		return true;
	}

	public int LastIndex() {
		return 0;
	}

	public boolean MultiLine() {
		return true;
	}

	public String Source() {
		return "";
	}

	public String Exec(String s) {
		return "";
	}

	public boolean Test(String s) {
		return true;
	}

	public int SearchString(String s, String patternS) {
		return 0;
	}

	public int SearchPattern(String s, String pattern) {
		return 0;
	}

	public String ReplaceString(String s, String patternS, String byStr) {
		return "";
	}

	public String ReplacePattern(String s, String pattern, String byStr) {
		return "";
	}
}
