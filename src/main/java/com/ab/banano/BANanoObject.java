/*
 * Declares a JavaScript object wrapper as Java stubs: every body does no work, and each method
 * returns null or nothing.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;

@BA.Author("Example Author")
@BA.ShortName("BANanoObject")
public class BANanoObject {
	public void Initialize(Object jsObject) {
	}

	public BANanoObject SetField(String field, Object value) {
		return null;
	}

	public BANanoObject GetField(String field) {
		return null;
	}

	public BANanoObject RunMethod(String methodName, Object params) {
		return null;
	}

	public BANanoObject Initialize2(String jsObject, Object params) {
		return null;
	}
	
	public BANanoObject Selector(Object selector) {
		return null;
	}

}
