package com.ab.banano;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a B4J module and the JavaScript it becomes.
 */
@BA.Hide
public class BANanoLine {
	protected BANanoModule module;
	protected int LineNumber = 0;
	protected String OriginalLine = "";
	protected String CleanedLine = "";
	protected List<String> Words = new ArrayList<String>();
	protected String JS = "";
	protected String methodName = "";
	protected boolean IsMethodDeclaration = false;
	protected boolean LastProcessedControlWord = false;

	public BANanoLine(BANanoModule module, String methodName, boolean IsMethodDeclaration) {
		this.module = module;
		this.methodName = methodName;
		this.IsMethodDeclaration = IsMethodDeclaration;
	}

	public BANanoLine Clone() {
		return null;
	}

	public String ToString() {
		return "";
	}

	public void ProcessMethodDeclaration() {
	}

	public void ProcessLineGlobalVariables() {
	}

	public String ProcessLineStart(String prefix, String suffix, boolean inner, String previousJS) {
		return "/* SKIP */";
	}

	public String ProcessLine(String prefix, String suffix, boolean buildTimeValue) {
		return "";
	}

	public String Build() {
		return JS;
	}
}
