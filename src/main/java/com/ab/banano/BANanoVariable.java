/*
 * Describes one variable, or a method's return slot, and writes it as a JavaScript field
 * assignment. setB4JName sets both names. getInitValue chooses the initializer, either a default
 * picked from B4JType or the processed InitValue line. Build joins them into
 * "this.<jsName>=<value>;", plus an extra statement when a timer set ExtraVar.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;

import java.util.Map;

@BA.Hide
public class BANanoVariable {
	protected String B4JType = "string";
	private String jsName = "";
	private String b4jName = "";
	protected boolean IsPrivate = true;
	protected boolean IsArray = false;
	protected boolean IsMethodReturnVariable = false;
	protected BANanoLine InitValue = null;
	public String ExtraVar = "";
	public boolean IsValid = true;
	public boolean IsGlobal = false;
	protected boolean IsValues = false;
	protected boolean IsKeys = false;
	protected String EventName = "";
	protected boolean IsClass = false;
	protected boolean IsModule = false;
	protected String GlobalOriginalLine = "";
	protected boolean NeedsDim = true;
	protected String OrigProcessType = "";
	protected String ProcessType = "";
	protected String CurrU = "";
	/**
	 * Only getJSName appends this; getJSNamePure and Build use the bare name.
	 */
	protected String ArrayValue = "";

	/**
	 * For example, "MyVar" gives b4jName "myvar" and jsName "_myvar".
	 */
	public void setB4JName(String b4jn) {
		b4jName = b4jn.toLowerCase();
		jsName = "_" + b4jName;
	}

	public String getJSName() {
		return jsName + ArrayValue;
	}

	public String getJSNamePure() {
		return jsName;
	}

	public String getB4JName() {
		return b4jName;
	}

	public String ToString() {
		StringBuilder x = new StringBuilder();
		if (IsMethodReturnVariable) {
			x.append("   B4JTYPE: " + B4JType + ", IsArray: " + IsArray + ", InitValue: " + getInitValue() + "\n");
		} else {
			x.append("   B4JName: " + b4jName + ", JSName: " + jsName + " ,ISPRIVATE: " + IsPrivate + ",B4JTYPE: " + B4JType + ", IsArray: " + IsArray + ", InitValue: " + getInitValue() + "\n");
		}
		return (x.toString());
	}

	/**
	 * A clone is stored, so later changes to the passed line do not reach this variable.
	 */
	public void setInitValue(BANanoLine bba) {
		InitValue = bba.Clone();
	}

	public String getInitValue() {
		if (InitValue == null) {
			// Arrays get "[]" whatever their type; the switch below matches only exact lowercase
			// type strings.
			if (IsArray) {
				return ("[]");
			}
			switch (B4JType) {
			case "int":
				return ("0");
			case "object":
				return ("{}");
			case "long":
				return ("0");
			case "boolean":
				return ("false");
			case "string":
				return ("''");
			case "double":
				return ("0");
			case "float":
				return ("0");
			case "byte":
				return ("0");
			case "bananomqttclient":
				return ("null");
			case "bananojsongenerator":
				return ("{}");
			case "stringbuilder":
				return ("new StringBuilder()");
			case "list":
				return ("[]");
			case "bananoobject":
				return ("null");
			case "banano":
				return ("{}");
			case "bananomqttconnectoptions":
				return ("{}");
			case "map":
				return ("{}");
			case "bananoevent":
				return ("null");
			case "bananoregex":
				return ("null");
			case "timer":
				// A side effect: with jsName "_t1", ExtraVar becomes "__t1={}", which Build emits
				// as "this.__t1={};".
				ExtraVar = "_" + jsName + "={}";
				return ("null");
			case "bananodesignelement":
				return ("null");
			case "bananoelement":
				return ("null");
			case "label":
				return ("null");
			case "bananothencatch":
				return ("null");
			case "jfx":
				return ("null");
			case "pane":
				return ("null");
			case "bananojsonparser":
				return ("{}");
			case "bananosql":
				return ("null");
			

			default:
				// check if module/class
				if (getB4JName().toLowerCase().equals("main")) {
					return ("_banano_" + BANano.b4jName.toLowerCase());
				}
				for (Map.Entry<String, BANanoModule> mm : BANano.BANanoModules.entrySet()) {
					if (mm.getValue().ModuleName.equalsIgnoreCase(B4JType)) {
						IsClass = true;
						return (" new banano_"+mm.getValue().LibName  + "_" + B4JType.toLowerCase()+"()");
					}
				}
				// check library modules
				for (Map.Entry<String, BANanoModule> mm : BANano.BANanoLibraries.entrySet()) {
					if (mm.getValue().ModuleName.equalsIgnoreCase(B4JType)) {
						IsClass = true;
						return (" new banano_"+mm.getValue().LibName  + "_" + B4JType.toLowerCase()+"()");
					}
				}
				
				// Build turns this comment value into "this._x; // NOT SUPPORTED" instead of an
				// assignment.
				IsValid=false;
				return ("// NOT SUPPORTED");

			}
		}
		// The line is reprocessed on every call, including each call from Build.
		InitValue.JS = InitValue.ProcessLine("", "", false);
		return (InitValue.Build());
	}

	/**
	 * Only InitValue is cloned deeply; the other fields are values or strings.
	 */
	public BANanoVariable Clone() {
		BANanoVariable n = new BANanoVariable();
		n.B4JType = B4JType;
		n.jsName = jsName;
		n.b4jName = b4jName;
		n.IsPrivate = IsPrivate;
		n.IsArray = IsArray;
		n.IsMethodReturnVariable = IsMethodReturnVariable;
		if (InitValue != null) {
			n.InitValue = InitValue.Clone();
		}
		n.ExtraVar = ExtraVar;
		n.IsValid = IsValid;
		n.IsGlobal = IsGlobal;
		n.IsValues = IsValues;
		n.IsKeys = IsKeys;
		n.EventName = EventName;
		n.IsClass = IsClass;
		n.IsModule = IsModule;
		n.GlobalOriginalLine = GlobalOriginalLine;
		n.NeedsDim = NeedsDim;
		n.ProcessType = ProcessType;
		n.OrigProcessType = OrigProcessType;
		n.CurrU = CurrU;
		n.ArrayValue = ArrayValue;
		return n;
	}

	public String Build() {
		StringBuilder ss = new StringBuilder();
		String tmp = getInitValue();
		String tmpA = "";
		// An initializer starting with a comment marker is appended after a semicolon, and any
		// other value is assigned: "0" gives "this._count=0;".
		if ((tmp.startsWith("//")) || (tmp.startsWith("/*"))) {
			tmpA = "; " + tmp;
		} else {
			tmpA = "=" + tmp + ";";
		}
		String crlf = "";
		if (BA.debugMode) {
			crlf = "\n";
		}
		ss.append("this." + jsName + tmpA + crlf);
		// getInitValue ran at the top of Build, so a timer's ExtraVar is already set by this
		// check.
		if (!ExtraVar.equals("")) {
			ss.append("this." + ExtraVar + ";" + crlf);
		}
		return (ss.toString());
	}

}
