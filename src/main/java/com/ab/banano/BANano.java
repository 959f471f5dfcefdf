/*
 * Build finds the B4J project file in the parent of the working directory and registers it and
 * every ModuleN= module listed before the design marker. It prepares all modules, then converts
 * them, and appends each one's JavaScript after the bundled banano.js runtime in scripts/app.js.
 * It then writes index.html from the Header and copies the local files that the Header links into
 * styles, scripts and assets. When MANIFEST_NAME is set, it also writes a manifest and a service
 * worker that caches the collected paths. The static members hold one build's state and are read
 * by BANanoLine too, so Initialize must run before Build.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class that a B4J program calls from its AppStart: Initialize, the Header's settings, then
 * Build reads the project's own source and writes the web app.
 */
@BA.ShortName("BANano")
@BA.Author("Sam Example")
public class BANano {
	protected static String b4jName = "";
	protected static StringBuilder CSS = new StringBuilder();
	protected static List<String> WSFiles = new ArrayList<String>();
	public static String MANIFEST_NAME = "";
	/**
	 * Keyed by lowercased module name; insertion order sets the order of the modules' code in
	 * app.js, with the project's main module first.
	 */
	protected static Map<String, BANanoModule> BANanoModules = new LinkedHashMap<String, BANanoModule>();
	protected static Map<String, BANanoModule> BANanoLibraries = new LinkedHashMap<String, BANanoModule>();
	public static Map<String, Boolean> TrackMethods = new LinkedHashMap<String, Boolean>();
	/**
	 * Multiline, so ^ and $ match per line: "Module3=Shop  " captures Shop without the trailing
	 * spaces.
	 */
	private static final Pattern MODULE_LINE = Pattern.compile("(?m)^Module\\d+=(.+?)\\s*$");

	public BANanoHeader Header;
	protected String EventName = "";
	protected String AppName = "";
	protected long Version = 1;

	/**
	 * Clears what an earlier build left in the static members.
	 */
	public void Initialize(String EventName, String AppName, long Version) {
		this.EventName = EventName;
		this.AppName = AppName;
		this.Version = Version;
		Header = new BANanoHeader();
		// These are static, so without the resets a second build in the same process would still
		// see the first build's modules, CSS and files.
		b4jName = "";
		CSS = new StringBuilder();
		WSFiles = new ArrayList<String>();
		MANIFEST_NAME = "";
		BANanoModules.clear();
		BANanoLibraries.clear();
		TrackMethods.clear();
	}

	/**
	 * B4J runs the program in the project's Objects folder: the project is its parent. Writes
	 * Dir/AppName/.
	 */
	public void Build(String Dir) throws IOException {
		// A run in <project>/Objects gives <project> as the folder to search.
		File project = new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile();
		File[] b4j = project.listFiles(new B4jFileFilter());
		if (b4j == null || b4j.length == 0) {
			throw new IOException("No .b4j file in " + project);
		}
		// Drops the last four characters, so Demo.b4j gives Demo; if listFiles returns several
		// files, the first one is used.
		b4jName = b4j[0].getName().substring(0, b4j[0].getName().length() - 4);
		String lib = b4jName.toLowerCase();
		String source = Files.readString(b4j[0].toPath(), StandardCharsets.UTF_8);
		int design = source.indexOf("@EndOfDesignText@");
		BANanoModules.put(lib, new BANanoModule(b4j[0].getPath(), b4jName, lib));
		// Only the text before the marker is searched, so a matching line after it adds no module;
		// without the marker the whole file is searched.
		Matcher m = MODULE_LINE.matcher(design < 0 ? source : source.substring(0, design));
		while (m.find()) {
			String name = m.group(1);
			BANanoModules.put(name.toLowerCase(), new BANanoModule(new File(project, name + ".bas").getPath(), name, lib));
		}
		// Types are added while their modules are prepared
		for (BANanoModule module : new ArrayList<BANanoModule>(BANanoModules.values())) {
			module.Prepare();
		}
		// Every module is prepared before any is converted, so a line can resolve the subs and
		// globals of modules that come after its own.
		for (BANanoModule module : BANanoModules.values()) {
			module.Convert();
		}
		// Passed to Header.Build: a newline in B4J debug mode, empty otherwise.
		String NL = BA.debugMode ? "\n" : "";
		StringBuilder app = new StringBuilder(Resource("banano.js"));
		StringBuilder instances = new StringBuilder();
		StringBuilder php = new StringBuilder();
		for (BANanoModule module : BANanoModules.values()) {
			app.append(module.Build() + "\n");
			if (module.TypeModule.equals("MAIN") || module.TypeModule.equals("MODULE")) {
				String instance = BANanoLine.Instance(module);
				// Instance names start with "_", so substring(1) gives the constructor:
				// _banano_demo becomes new banano_demo().
				instances.append("var " + instance + " = new " + instance.substring(1) + "();\n");
			}
			for (String block : module.ExtraPHPMap.values()) {
				php.append(module.GetPHPSmartString(block) + "\n");
			}
		}
		// The lowercased event name plus _ready, called on the main module's instance: EventName
		// BANano gives banano_ready().
		String ready = BANanoLine.Instance(BANanoModules.get(lib)) + "." + EventName.toLowerCase() + "_ready();";
		// In a browser the call waits for the window's load event; where no window exists it runs
		// at once.
		app.append(instances + "if (typeof window !== \"undefined\") {\nwindow.addEventListener(\"load\", function() { " + ready + " });\n} else {\n"
				+ ready + "\n}\n");

		File out = new File(Dir, AppName);
		File scripts = new File(out, "scripts");
		scripts.mkdirs();
		Write(new File(scripts, "app.js"), app.toString());
		Write(new File(scripts, "umbrella.min.js"), Resource("umbrella.min.js"));
		Write(new File(scripts, "mustache.min.js"), Resource("mustache.min.js"));
		// A PHP file is written only when some module has ExtraPHPMap blocks.
		if (php.length() > 0) {
			Write(new File(out, AppName + ".php"), "<?php\n" + php + "?>\n");
		}

		StringBuilder html = new StringBuilder(Header.Build(out.getPath(), NL));
		html.append("<body>\n<script src=\"./scripts/umbrella.min.js\"></script>\n<script src=\"./scripts/mustache.min.js\"></script>\n");
		for (String js : Header.LinksJS) {
			// Case-insensitive, so https links match too; these are referenced as given and kept
			// for the service worker, while local ones load from scripts/ by file name, where the
			// LinksJS copy below puts them.
			if (js.toLowerCase().startsWith("http")) {
				html.append("<script src=\"" + js + "\"></script>\n");
				WSFiles.add(js);
			} else {
				html.append("<script src=\"./scripts/" + new File(js).getName() + "\"></script>\n");
			}
		}
		// The ?v= query changes with Version, so a new Version gives app.js a new URL; the cached
		// list uses the same string.
		html.append("<script src=\"./scripts/app.js?v=" + Version + "\"></script>\n");

		// the local files that the header names, where its links expect them
		File files = new File(project, "Files");
		// Paths relative to the app folder; Copy appends each file it copies.
		List<String> cached = new ArrayList<String>();
		cached.add("./");
		cached.add("./index.html");
		cached.add("./scripts/app.js?v=" + Version);
		cached.add("./scripts/umbrella.min.js");
		cached.add("./scripts/mustache.min.js");
		Copy(files, Header.LinksCSS, new File(out, "styles"), cached);
		Copy(files, Header.LinksJS, scripts, cached);
		File assets = new File(out, "assets");
		Copy(files, Header.AppleTouchIcons, assets, cached);
		Copy(files, Header.MSTileIcons, assets, cached);
		Copy(files, Header.FavorityIcons, assets, cached);
		Copy(files, Header.Icons, assets, cached);

		if (!MANIFEST_NAME.equals("")) {
			StringBuilder icons = new StringBuilder();
			// Icons and IconSizes are read at the same index, so IconSizes needs at least as many
			// entries as Icons.
			for (int i = 0; i < Header.Icons.size(); i++) {
				String icon = Header.Icons.get(i);
				String src = icon.toLowerCase().startsWith("http") ? icon : "./assets/" + new File(icon).getName();
				icons.append((i > 0 ? ",\n" : "\n") + "    {\"src\": " + Quote(src) + ", \"sizes\": " + Quote(Header.IconSizes.get(i)) + "}");
			}
			Write(new File(out, MANIFEST_NAME), "{\n  \"name\": " + Quote(AppName) + ",\n  \"short_name\": " + Quote(AppName)
					+ ",\n  \"start_url\": \"./\",\n  \"display\": \"standalone\",\n  \"background_color\": "
					+ Quote(BANanoHeader.BackgroundColor) + ",\n  \"theme_color\": " + Quote(BANanoHeader.ThemeColor)
					+ ",\n  \"icons\": [" + icons + "\n  ]\n}\n");
			cached.add("./" + MANIFEST_NAME);
			cached.addAll(WSFiles);
			StringBuilder list = new StringBuilder();
			for (String f : cached) {
				list.append((list.length() > 0 ? ",\n  " : "\n  ") + Quote(f));
			}
			// The cache name is AppName-Version, e.g. Demo-1, so a new Version opens a new cache;
			// install stores FILES and fetch answers from the cache before the network.
			Write(new File(out, "service-worker.js"), "var CACHE = " + Quote(AppName + "-" + Version) + ";\nvar FILES = [" + list + "\n];\n"
					+ "self.addEventListener(\"install\", function(e) {\n  e.waitUntil(caches.open(CACHE).then(function(c) { return c.addAll(FILES); }));\n});\n"
					+ "self.addEventListener(\"fetch\", function(e) {\n  e.respondWith(caches.match(e.request).then(function(r) { return r || fetch(e.request); }));\n});\n");
			html.append("<script>\nif (\"serviceWorker\" in navigator) {\n  navigator.serviceWorker.register(\"./service-worker.js\");\n}\n</script>\n");
		}
		html.append("</body>\n</html>\n");
		Write(new File(out, "index.html"), html.toString());
		BA.Log("BANano: " + AppName + " built in " + out.getAbsolutePath());
	}

	/**
	 * Copies each local name (a sub-path of the Files folder) to the folder, under its file name.
	 */
	protected void Copy(File files, List<String> names, File to, List<String> cached) throws IOException {
		for (String name : names) {
			// Remote links are not copied; a missing local file is logged and skipped, and the
			// build goes on.
			if (name.toLowerCase().startsWith("http")) {
				continue;
			}
			File source = new File(files, name);
			if (!source.isFile()) {
				BA.LogError("BANano: " + source + " not found");
				continue;
			}
			// Created only once there is a file to copy, so no empty folder is made.
			to.mkdirs();
			// The sub-path is flattened: img/logo.png is written as logo.png in the target folder,
			// so two names with the same file name overwrite each other.
			Files.copy(source.toPath(), new File(to, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			cached.add("./" + to.getName() + "/" + source.getName());
		}
	}

	protected static String Resource(String name) throws IOException {
		// A relative name resolves against this class's package on the class path; the bytes are
		// decoded as UTF-8.
		try (InputStream in = BANano.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static void Write(File f, String s) throws IOException {
		// Replaces an existing file; the folder must already exist.
		Files.writeString(f.toPath(), s, StandardCharsets.UTF_8);
	}

	protected static String Quote(String s) {
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled again: a"b\ becomes "a\"b\\".
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
