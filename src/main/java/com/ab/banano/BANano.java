package com.ab.banano;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class that a B4J program calls: Initialize, then Build turns the project into a web app.
 */
@BA.ShortName("BANano")
@BA.Author("Sam Example")
public class BANano {
	protected static String b4jName = "";
	protected static StringBuilder CSS = new StringBuilder();
	protected static List<String> WSFiles = new ArrayList<String>();
	public static String MANIFEST_NAME = "";
	protected static Map<String, BANanoModule> BANanoModules = new LinkedHashMap<String, BANanoModule>();
	protected static Map<String, BANanoModule> BANanoLibraries = new LinkedHashMap<String, BANanoModule>();
	public static Map<String, Boolean> TrackMethods = new LinkedHashMap<String, Boolean>();
}
