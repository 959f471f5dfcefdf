/*
 * Holds one parsed method and turns it into a JavaScript function. Lines keeps the declaration at
 * index 0 and the body after it, and Variables holds parameters and locals along with the async
 * and return flags. Convert processes the declaration line, then each body line in order, passing
 * along the previous line's JS. Build then emits "this.<lowercase name>= function(...) {...};",
 * marked async when NeedsAsync is set.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@BA.Hide
public class BANanoMethod {
	/**
	 * Index 0 is the declaration; Build and Convert read it without a size check and treat indexes
	 * from 1 on as the body.
	 */
	protected List<BANanoLine> Lines = new ArrayList<BANanoLine>();
	protected String B4JName = "";
	protected String InModule = "";
	protected boolean IsPrivate = true;
	protected boolean Ignore = false;
	protected boolean IsGlobalMethod = false;
	/**
	 * Insertion order is kept, so Build writes parameters and var declarations in the order
	 * variables were put in.
	 */
	protected Map<String, BANanoVariable> Variables = new LinkedHashMap<String, BANanoVariable>();
	protected List<Boolean> selects = new ArrayList<>();
	protected int selectTeller = -1;
	protected int parCounter = 0;
	protected boolean NeedsAsync = false;
	protected boolean HasReturnValue = false;
	protected BANanoVariable ReturnValue = new BANanoVariable();

	/**
	 * The map entries point to the same BANanoVariable objects as this method, the return value is
	 * cloned, and Lines, selects and the counters start fresh.
	 */
	public BANanoMethod CloneForLib() {
		BANanoMethod l = new BANanoMethod();
		l.B4JName = B4JName;
		for (Map.Entry<String, BANanoVariable> vv : Variables.entrySet()) {
			l.Variables.put(vv.getKey(), vv.getValue());
		}
		l.InModule = InModule;
		l.IsGlobalMethod = IsGlobalMethod;
		l.IsPrivate = IsPrivate;
		l.NeedsAsync = NeedsAsync;
		l.HasReturnValue = HasReturnValue;
		l.ReturnValue = ReturnValue.Clone();
		return l;
	}

	public BANanoMethod() {
		ReturnValue.B4JType = "string";
		ReturnValue.IsMethodReturnVariable = true;
	}

	/**
	 * The name is lowercased here, so the endsWith("wait") and tracking-key checks in Build see a
	 * lowercase name.
	 */
	public BANanoMethod(String inB4JName, String inInModule, String typeModule) {
		ReturnValue.B4JType = "string";
		ReturnValue.IsMethodReturnVariable = true;
		B4JName = inB4JName.toLowerCase();
		InModule = inInModule;
	}

	public String ToString() {
		StringBuilder sb = new StringBuilder();
		sb.append("---- METHOD: " + B4JName + " (MODULE: " + InModule + ", ISPRIVATE: " + IsPrivate + ") ----\n");
		if (Lines.size() > 0) {
			sb.append("B4J DECLARE:\n");
			sb.append(Lines.get(0).ToString());
		}
		sb.append("INTERNAL VARS:\n");
		for (Map.Entry<String, BANanoVariable> e : Variables.entrySet()) {
			sb.append(e.getValue().ToString());
		}
		sb.append("RETURNS: " + ReturnValue.ToString());
		sb.append("------------------------------\n");
		return (sb.toString());
	}

	public String Build() {
		StringBuilder sb = new StringBuilder();
		BANanoLine methodline = Lines.get(0);
		String CR = "";
		// Outside debug mode CR stays empty, so the whole function is emitted on one line with no
		// source comments.
		if (BA.debugMode) {
			CR = "\n";
			sb.append("// [" + methodline.LineNumber + "] " + methodline.OriginalLine + CR);
		}
		if ((!B4JName.toLowerCase().endsWith("wait")) && (NeedsAsync) && (!InModule.equalsIgnoreCase(BANano.b4jName))) {
			BA.LogError("WARNING: The method " + B4JName + " in (MODULE: " + InModule + " uses Wait functions, but doesn't end itself with wait()");
			BA.LogError("         This will not work if compiled to a libray. You should call the method:");
			BA.LogError("         " + B4JName + "Wait()");
		}
		if (B4JName.toLowerCase().endsWith("wait")) {
			NeedsAsync = true;
		}
		if (NeedsAsync) {
			// The error is only logged; the async function is still emitted.
			if (HasReturnValue) {
				BA.LogError("[ERROR] " + B4JName + " uses ...Wait() methods and can NOT have a return value!");
			}
			sb.append("this." + B4JName.toLowerCase() + "= async function(");
		} else {
			sb.append("this." + B4JName.toLowerCase() + "= function(");
		}
		int total = 0;
		// Variables with NeedsDim false become parameters. For example, a (false), b (true), c
		// (false) give "(_a,_c)", and b becomes "var _b;"; total counts only emitted names so
		// commas fall between them.
		for (Map.Entry<String, BANanoVariable> e : Variables.entrySet()) {
			if (!e.getValue().NeedsDim) {
				if (total > 0) {
					sb.append(",");
				}
				sb.append(e.getValue().getJSNamePure());
				total++;
			}
		}
		sb.append(") {" + CR);
		sb.append("if (self==null) self=this;" + CR);
		for (Map.Entry<String, BANanoVariable> e : Variables.entrySet()) {
			if (e.getValue().NeedsDim) {
				sb.append("var " + e.getValue().getJSNamePure() + ";" + CR);
			}
		}
		for (int i = 1; i < Lines.size(); i++) {
			BANanoLine l = Lines.get(i);
			String s = l.Build();
			// l.Build() has already run, but blank lines add nothing to the output.
			if (!l.CleanedLine.trim().equals("")) {
					if (BA.debugMode) {
						sb.append("// [" + l.LineNumber + "] " + l.OriginalLine + "\n");
					}
				if (s.equals("/* SKIP */")) {
					if (BA.debugMode) {
						sb.append(s + CR);
					}
				} else {
					// Lines flagged as ending on a control word get no semicolon; others get one
					// unless already present, so "x = 1" becomes "x = 1;".
					if (l.LastProcessedControlWord) {
						sb.append(s.trim() + CR);
					} else {
						if (s.trim().endsWith(";")) {
							sb.append(s.trim() + CR);
						} else {
							sb.append(s.trim() + ";" + CR);
						}
					}
				}
			}
		}
		if (BA.debugMode) {
			sb.append("// End Sub\n");
		}
		String trackSuffix = "";
		// In debug mode the key is "module:method", with the b4jName module written as "main"; a
		// true entry in TrackMethods appends ".deb()" after the closing brace.
		if (BA.debugMode) {
			String mm = InModule.toLowerCase();
			if (mm.equalsIgnoreCase(BANano.b4jName)) {
				mm = "main";
			}
			if (BANano.TrackMethods.getOrDefault(mm + ":" + B4JName.toLowerCase(), false)) {
				BA.Log("Tracking " + mm + " -> " + B4JName.toLowerCase());
				trackSuffix = ".deb()";
			}
		}
		sb.append("}" + trackSuffix + ";" + CR);
		return sb.toString();
	}

	public void Convert() {
		Lines.get(0).ProcessMethodDeclaration();

		for (int i = 1; i < Lines.size(); i++) {
			Lines.get(i).JS = Lines.get(i).ProcessLineStart("", "", false, Lines.get(i - 1).JS);
		}
	}
}
