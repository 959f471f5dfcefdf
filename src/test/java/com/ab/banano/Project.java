package com.ab.banano;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Writes a small B4J project into a temporary folder, builds it with BANano as its AppStart
 * would, and runs the result under Node.
 */
class Project {
	/**
	 * Resolved when the class loads, so it does not depend on the user.dir that Build changes.
	 */
	static final File DOM = new File("src/test/resources/dom.js").getAbsoluteFile();
	File dir;
	File app;
	BANano banano = new BANano();

	/**
	 * main is the Main module's code; more holds pairs of module name and code ("Class_Globals"
	 * in the code makes a class).
	 */
	Project(String main, String... more) throws Exception {
		dir = Files.createTempDirectory("banano").toFile();
		StringBuilder header = new StringBuilder("AppType=StandardJava\n");
		for (int i = 0; i < more.length; i += 2) {
			// Modules are numbered from 1. With two name-code pairs this writes Module1, Module2
			// and NumberOfModules=2. An odd count of arguments fails at more[i + 1].
			header.append("Module" + (i / 2 + 1) + "=" + more[i] + "\n");
			Write(more[i] + ".bas", "B4J=true\nType=StaticCode\n@EndOfDesignText@\n" + more[i + 1]);
		}
		Write("App.b4j", header + "NumberOfModules=" + more.length / 2 + "\n@EndOfDesignText@\n" + main);
		new File(dir, "Objects").mkdirs();
		banano.Initialize("BANano", "Web", 3);
	}

	void Write(String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text, StandardCharsets.UTF_8);
	}

	String Read(String name) throws Exception {
		return Files.readString(new File(dir, "www/Web/" + name).toPath(), StandardCharsets.UTF_8);
	}

	Project Build() throws Exception {
		String cwd = System.getProperty("user.dir");
		// The build runs from Objects, as a B4J app does. The working directory is restored in
		// finally even when the build throws.
		System.setProperty("user.dir", new File(dir, "Objects").getPath());
		try {
			banano.Build(new File(dir, "www").getPath());
		} finally {
			System.setProperty("user.dir", cwd);
		}
		// "Web" is the app name passed to Initialize.
		app = new File(dir, "www/Web/scripts/app.js");
		return this;
	}

	/** What the built app.js logs under Node. */
	String Node() throws Exception {
		return Run("node", app.getPath());
	}

	/** The page's body after Ready ran (and after a click on the selector), under jsdom. */
	String Dom(String click) throws Exception {
		return Run("node", DOM.getPath(), new File(dir, "www/Web/index.html").getPath(), click);
	}

	static String Run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The wait result is ignored. readAllBytes still blocks until the process closes its
		// output.
		p.waitFor(60, TimeUnit.SECONDS);
		// Error output is merged into the result. Carriage returns are dropped so the "\n"
		// assertions hold on Windows.
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
	}

	/** Builds a Main module whose Ready sub holds the lines, with the globals given. */
	static String Ready(String globals, String lines, String... more) throws Exception {
		return new Project("Sub Process_Globals\n" + globals + "\nEnd Sub\nSub BANano_Ready\n" + lines + "\nEnd Sub\n", more).Build().Node();
	}
}
