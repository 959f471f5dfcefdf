/*
 * Declares a call that reads a file input, but FromInput's body is empty, so it has no effect.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

/**
 * BANanoFile
*/
@BA.Author("Sam Example")
@BA.ShortName("BANAnoFile")
@BA.Hide
public class BANanoFile  {
	
	public void FromInput(String fileInputId, Map readAsMap, String readAsDefault) {
	}


}
