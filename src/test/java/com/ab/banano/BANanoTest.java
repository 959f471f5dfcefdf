/*
 * Checks what BANano.Build writes, reading back the www/Web folder Project builds into: the page
 * head, copied files, PHP, manifest and service worker, plus the Ready sub's Node log. Other tests
 * drive BANanoHeader and B4jFileFilter directly. WSFiles, MANIFEST_NAME, TrackMethods and
 * BA.debugMode are static, so values set here stay for later tests in the same run.
 */
package com.ab.banano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.BA;

import java.io.File;

import org.junit.jupiter.api.Test;

class BANanoTest {
	@Test
	void buildsThePageAndItsReadySubRuns() throws Exception {
		Project p = new Project("Sub Process_Globals\nPrivate BANano As BANano\nEnd Sub\n"
				+ "Sub AppStart (Args() As String)\nBANano.Build(\"../www\")\nEnd Sub\n"
				+ "Sub BANano_Ready\nLog(\"ready \" & Shop.Name)\nEnd Sub\n",
				"Shop", "Sub Process_Globals\nPublic Name As String = \"Fruit\"\nEnd Sub\n");
		p.banano.Header.Title = "Fruit shop";
		p.banano.Header.Description = "Apples";
		p.Build();
		String html = p.Read("index.html");
		assertTrue(html.contains("<title>Fruit shop</title>"), html);
		assertTrue(html.contains("<meta name=\"description\" content=\"Apples\">"), html);
		// Scripts are linked in this order, and app.js carries ?v=3 from the version passed to
		// Initialize.
		assertTrue(html.indexOf("./scripts/umbrella.min.js") < html.indexOf("./scripts/mustache.min.js")
				&& html.indexOf("./scripts/mustache.min.js") < html.indexOf("./scripts/app.js?v=3"), html);
		assertEquals("ready Fruit\n", p.Node());
	}

	@Test
	void theHeadLinksRemoteFilesAsGivenAndLocalOnesByName() {
		BANano b = new BANano();
		b.Initialize("BANano", "Web", 1);
		BANanoHeader h = b.Header;
		h.AddFavicon("https://cdn.example/f.ico", "16x16");
		h.AddFavicon("img/f.png", "32x32");
		h.AddMSTileIcon("https://cdn.example/t.png", "144x144");
		h.Expires = 86400000L;
		h.BaseURL = "https://site.example/";
		String head = h.Build("", "\n");
		assertTrue(head.contains("<link rel=\"icon\" href=\"https://cdn.example/f.ico\" sizes=\"16x16\">"), head);
		// A local icon path becomes ./assets/ plus its file name, while a remote URL stays as
		// given.
		assertTrue(head.contains("<link rel=\"icon\" href=\"./assets/f.png\" sizes=\"32x32\">"), head);
		// Expires is in milliseconds: 86400000 is one day past the epoch, printed in HTTP date
		// form.
		assertTrue(head.contains("content=\"Fri, 02 Jan 1970 00:00:00 GMT\""), head);
		assertTrue(head.contains("<base href=\"https://site.example/\" target=\"_blank\">"), head);
		assertFalse(head.contains("keywords") || head.contains("manifest") || head.contains("<style"), head);
		// Remote URLs are collected in WSFiles, and local paths are not.
		assertTrue(BANano.WSFiles.contains("https://cdn.example/f.ico") && BANano.WSFiles.contains("https://cdn.example/t.png"));
		assertFalse(BANano.WSFiles.contains("img/f.png"));
	}

	@Test
	void findsOnlyB4jFiles() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("filter").toFile();
		File upper = new File(dir, "Main.B4J");
		upper.createNewFile();
		File folder = new File(dir, "x.b4j");
		folder.mkdir();
		File bas = new File(dir, "a.bas");
		bas.createNewFile();
		B4jFileFilter filter = new B4jFileFilter();
		// The extension check ignores case, and a folder is rejected even with a .b4j name.
		assertTrue(filter.accept(upper));
		assertFalse(filter.accept(folder));
		assertFalse(filter.accept(bas));
	}

	@Test
	void copiesTheHeadersLocalFilesWhereItsLinksPointAndWritesPhp() throws Exception {
		Project p = new Project("Sub Process_Globals\nEnd Sub\nSub BANano_Ready\nEnd Sub\n#If PHP\nfunction hi() { return 1; }\n#End If\n");
		p.Write("Files/css/site.css", "h1 {}");
		p.Write("Files/lib.js", "var lib = 1;");
		p.Write("Files/img/touch.png", "png");
		p.banano.Header.AddCSSFile("css/site.css");
		p.banano.Header.AddCSSFile("https://cdn.example/remote.css");
		p.banano.Header.AddJavascriptFile("lib.js");
		p.banano.Header.AddAppleTouchIcon("img/touch.png", "180x180");
		p.Build();
		String html = p.Read("index.html");
		// Local files under Files are copied by file name alone: CSS into styles, JavaScript into
		// scripts, and icons into assets.
		assertEquals("h1 {}", p.Read("styles/site.css"));
		assertEquals("var lib = 1;", p.Read("scripts/lib.js"));
		assertEquals("png", p.Read("assets/touch.png"));
		assertTrue(html.contains("<script src=\"./scripts/lib.js\"></script>\n<script src=\"./scripts/app.js?v=3\">"), html);
		String php = p.Read("Web.php");
		// The #If PHP block goes into Web.php, between PHP open and close tags.
		assertTrue(php.startsWith("<?php\n") && php.contains("function hi() { return 1; }") && php.endsWith("?>\n"), php);
	}

	@Test
	void writesTheManifestAndAServiceWorkerThatCachesTheApp() throws Exception {
		Project p = new Project("Sub Process_Globals\nEnd Sub\nSub BANano_Ready\nEnd Sub\n");
		p.Write("Files/icons/app.png", "png");
		BANano.MANIFEST_NAME = "manifest.json";
		p.banano.Header.AddManifestIcon("icons/app.png", "192x192");
		p.banano.Header.AddCSSFile("https://cdn.example/remote.css");
		p.Build();
		String manifest = p.Read("manifest.json");
		assertTrue(manifest.contains("\"short_name\": \"Web\""), manifest);
		assertTrue(manifest.contains("{\"src\": \"./assets/app.png\", \"sizes\": \"192x192\"}"), manifest);
		assertEquals("png", p.Read("assets/app.png"));
		String sw = p.Read("service-worker.js");
		// The cache name joins the app name and version 3, and the cached list holds app.js and
		// the remote CSS.
		assertTrue(sw.contains("var CACHE = \"Web-3\""), sw);
		assertTrue(sw.contains("\"./scripts/app.js?v=3\"") && sw.contains("\"https://cdn.example/remote.css\""), sw);
		String html = p.Read("index.html");
		assertTrue(html.contains("<link rel=\"manifest\" href=\"/manifest.json\">"), html);
		assertTrue(html.contains("navigator.serviceWorker.register(\"./service-worker.js\")"), html);
	}

	@Test
	void aTrackedSubLogsItsCallsInADebugRun() throws Exception {
		Project p = new Project("Sub Process_Globals\nEnd Sub\nSub BANano_Ready\nLog(Add(1, 2))\nEnd Sub\n"
				+ "Sub Add(a As Int, b As Int) As Int\nReturn a + b\nEnd Sub\n");
		// Tracking keys are module and sub names in lower case. debugMode is switched off again in
		// finally so later builds are not debug builds.
		BANano.TrackMethods.put("main:add", true);
		BA.debugMode = true;
		try {
			p.Build();
		} finally {
			BA.debugMode = false;
		}
		// The debug build marks BANano_Ready with its line, 3, in the main code.
		assertTrue(p.Read("scripts/app.js").contains("// [3] Sub BANano_Ready"));
		// The tracked Add logs its arguments and its result before Ready's own Log prints 3.
		assertEquals("[deb] [1,2] -> 3\n3\n", p.Node());
	}

	@Test
	void initializeForgetsTheLastBuild() throws Exception {
		String main = "Sub Process_Globals\nEnd Sub\nSub BANano_Ready\nEnd Sub\n#If CSS\nh1 { color: red; }\n#End If\n";
		Project p = new Project(main);
		p.Build();
		// Initializing again between builds clears the earlier build's state, so the CSS block
		// appears once and its first and last index are equal.
		p.banano.Initialize("BANano", "Web", 3);
		String html = p.Build().Read("index.html");
		assertEquals(html.indexOf("color: red"), html.lastIndexOf("color: red"), html);
	}
}
