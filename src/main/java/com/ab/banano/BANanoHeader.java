/*
 * Collects page head settings and asset references, and Build turns them into HTML text running
 * from the doctype to the closing head tag. Each icon adder appends the asset to one list and its
 * size to a parallel list, which Build reads by the same index. The CSS and JavaScript adders and
 * AddMeta fill single lists. Build also reads BANano.MANIFEST_NAME and BANano.CSS and adds
 * external URLs to BANano.WSFiles. The colours, the manifest prefix and the mask icon are static
 * fields, so every instance shares them.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * BANanoHeader
 */
@BA.ShortName("BANanoHeader")
@BA.Author("Sam Example")
public class BANanoHeader {
	
	/*
	 *  Title
	 */
	public String Title;
	
	/*
	 * Language
	 */
	public String Language;

	/*
	 *  Charset
	 */
	public String Charset;

	/*
	 * Description
	 */
	public String Description;

	/*
	 *  Author
	 */
	public String Author;


	/*
	 * Viewport
	 */
	public String Viewport;
	
	/*
	 * BaseURL
	 */
	public String BaseURL;
	
	/*
	 * BaseTarget
	 */
	public String BaseTarget;
	
	/*
	 * Meta Tags
	 */
	protected List<String> Metas;

	/*
	 * CSSFiles
	 */
	protected List<String> LinksCSS;
	/*
	 * JSFiles
	 */
	protected List<String> LinksJS;

	/**
	 * AppleTouchIcons
	 */
	protected List<String> AppleTouchIcons;
	
	/**
	 * MSTileicons
	 */
	protected List<String> MSTileIcons;

	/**
	 * Manifest icons
	 */
	protected List<String> Icons;

	/**
	 * Favority Icons
	 */
	protected List<String> FavorityIcons;
		
	/**
	 * AppleTouchIconSizes
	 */
	protected List<String> AppleTouchIconSizes;
	
	/**
	 * MSTileIconSizes
	 */
	protected List<String> MSTileIconSizes;

	/**
	 * IconSizes
	 */
	protected List<String> IconSizes;

	/**
	 * FavorityIconSizes
	 */
	protected List<String> FavorityIconSizes;
	
	/**
	 * Manifest
	 */
	public static String Manifest = "/";
	/**
	 * MaskIcon
	 */
	protected static String MaskIcon = "";
	/**
	 * MaskIconColor
	 */
	public static String MaskIconColor = "#ffffff";
	/**
	 * MSTileColor
	 */
	public static String MSTileColor = "#ffffff";
	/**
	 * BackgroundColor
	 */
	public static String BackgroundColor = "#ffffff";
	/**
	 * ThemeColor
	 */
	public static String ThemeColor = "#000000";

	/**
	 * Keywords
	 */
	public String Keywords;
	/**
	 * Expires
	 */
	public long Expires;
	
	/**
	 * Static and empty; calling it has no effect.
	 */
	public static void LIBRARY_DOC() {
	}

	/**
	 * Initialize
	 */
	public BANanoHeader() {
		// Every public string gets a non-null value and every list starts fresh and empty. Build
		// calls equals on Keywords and BaseURL and iterates the lists, so a null assigned later
		// would throw there.
		this.Title = "";
		this.Language = "en";
		this.Charset = "utf-8";
		this.Description = "";
		this.Author = "";
		this.Viewport = "width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no, minimal-ui";
		this.BaseURL = "";
		// Written only when BaseURL is non-empty.
		this.BaseTarget = "_blank";
		this.Metas = new ArrayList<String>();
		this.LinksCSS = new ArrayList<String>();
		this.LinksJS = new ArrayList<String>();
		this.AppleTouchIcons = new ArrayList<String>();
		this.MSTileIcons = new ArrayList<String>();
		this.Icons = new ArrayList<String>();
		this.FavorityIcons = new ArrayList<String>();
		this.AppleTouchIconSizes = new ArrayList<String>();
		this.MSTileIconSizes = new ArrayList<String>();
		this.IconSizes = new ArrayList<String>();
		this.FavorityIconSizes = new ArrayList<String>();
		this.Keywords = "";
		this.Expires = 0L;
	}
	
	/*
	 * AddAppleTouchIcon
	 */
	public void AddAppleTouchIcon(final String AssetFileNameOrURL, final String size) {
		// Icon and size are appended together so both lists keep the same length. Build looks up
		// AppleTouchIconSizes.get(i) for icon i, so a shorter size list would throw
		// IndexOutOfBoundsException.
		AppleTouchIcons.add(AssetFileNameOrURL);
		AppleTouchIconSizes.add(size);
	}

	/*
	 * AddMSTileIcon
	 */
	public void AddMSTileIcon(final String AssetFileNameOrURL, final String size) {
		// Same paired append as AddAppleTouchIcon; Build indexes MSTileIconSizes by tile icon
		// position.
		MSTileIcons.add(AssetFileNameOrURL);
		MSTileIconSizes.add(size);
	}

	/*
	 * AddFavicon
	 */
	public void AddFavicon(final String AssetFileNameOrURL, final String size) {
		// Same paired append; Build indexes FavorityIconSizes by favicon position.
		FavorityIcons.add(AssetFileNameOrURL);
		FavorityIconSizes.add(size);
	}

	/*
	 * AddManifestIcon
	 */
	public void AddManifestIcon(final String AssetFileNameOrURL, final String size) {
		// Same paired append, keeping Icons and IconSizes the same length.
		Icons.add(AssetFileNameOrURL);
		IconSizes.add(size);
	}

	/*
	 * SetMaskIcon
	 */
	public void SetMaskIcon(final String AssetFileNameOrURL) {
		// Writes a static field, so a mask icon set through any instance appears in every header
		// built afterwards.
		MaskIcon = AssetFileNameOrURL;
	}

	/*
	 * AddMeta
	 */
	public void AddMeta(String metaTag) {
		// Build writes the string as is, followed by NL, so it must already be a complete tag.
		Metas.add(metaTag);
	}

	/*
	 * AddCSSFile
	 */
	public void AddCSSFile(String AssetFileNameOrURL) {
		// Build keeps values starting with http as they are and rewrites any other value to
		// ./styles/ plus its file name.
		LinksCSS.add(AssetFileNameOrURL);
	}

	/*
	 * AddJavascriptFile
	 */
	public void AddJavascriptFile(String AssetFileNameOrURL) {
		LinksJS.add(AssetFileNameOrURL);
	}

	/*
	 * Build
	 */
	protected String Build(String outputDir, final String NL) {

		StringBuilder builder = new StringBuilder();
		builder.append("<!DOCTYPE html>\n");
		builder.append(String.format("<html lang=\"%s\">%s", Language, NL));
		builder.append(String.format("<head>%s", NL));
        builder.append("<!-- This WebApp/WebSite was generated using BANano v2.15, a B4X library written by Sam Example (2018 - 2019). -->\n");
		builder.append(String.format("<meta charset=\"%s\">%s", Charset, NL));
		builder.append(String.format("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">%s", NL));
		builder.append(String.format("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=%s\">\n", Charset));
		// Written only when Keywords is non-empty.
		if (!Keywords.equals("")) builder.append(String.format("<meta name=\"keywords\" content=\"%s\">\n", Keywords));
		builder.append(String.format("<meta name=\"viewport\" content=\"%s\">%s", Viewport, NL));
		Date currentDate = new Date();
		// no explicit expiry: default to one year from today
		if (Expires == 0){
			// Takes local midnight of the same day one year ahead in the system zone; since the
			// formatter prints GMT, the hour shown differs from 00 unless the zone is GMT.
			Instant instant = LocalDate.now().plusYears(1).atStartOfDay(ZoneId.systemDefault()).toInstant();
			currentDate = Date.from(instant);
		}
		else currentDate.setTime(Expires);
		// A non-zero Expires is read as milliseconds since the epoch, so 86400000 prints as one
		// day past the epoch at 00:00:00 GMT. The US locale keeps day and month names in English
		// whatever the system locale is.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		builder.append(String.format("<meta http-equiv=\"expires\" content=\"%s\">\n", formatter.format(currentDate)));
		builder.append("<meta name=\"msapplication-tap-highlight\" content=\"no\">\n");
		builder.append(String.format("<meta name=\"description\" content=\"%s\">\n", Description));
		builder.append("<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n");
		builder.append(String.format("<meta name=\"apple-mobile-web-app-title\" content=\"%s\" />\n", Title));
		builder.append(String.format("<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"%s\">\n",
				ThemeColor));
		builder.append(String.format("<title>%s</title>%s", Title, NL));

		for (int i = 0; i < AppleTouchIcons.size(); i++) {
			String s = AppleTouchIcons.get(i);
			// Any value starting with http in any letter case is treated as an external URL and
			// used as given. Otherwise only the last path element survives, so icons/apple.png
			// becomes ./assets/apple.png.
			if (s.toLowerCase().startsWith("http")) {
				builder.append(String.format("<link rel=\"apple-touch-icon\" href=\"%s\" sizes=\"%s\">\n", s,
						AppleTouchIconSizes.get(i)));
			} else {
				File f = new File(s);
				builder.append(String.format("<link rel=\"apple-touch-icon\" href=\"./assets/%s\" sizes=\"%s\">\n", f.getName(),
						AppleTouchIconSizes.get(i)));
			}
		}
	
		for (int i = 0; i < FavorityIcons.size(); i++) {
			String s = FavorityIcons.get(i);
			// External favicons get both an icon link and a shortcut icon link and are recorded in
			// BANano.WSFiles.
			if (s.toLowerCase().startsWith("http")) {
				builder.append(String.format("<link rel=\"icon\" href=\"%s\" sizes=\"%s\">\n", s,
						FavorityIconSizes.get(i)));
				builder.append(String.format("<link rel=\"shortcut icon\" href=\"%s\" sizes=\"%s\">\n", s,
						FavorityIconSizes.get(i)));
				BANano.WSFiles.add(s);
			} else {
				File f = new File(s);
				builder.append(String.format("<link rel=\"icon\" href=\"./assets/%s\" sizes=\"%s\">\n", f.getName(),
						FavorityIconSizes.get(i)));
				builder.append(String.format("<link rel=\"shortcut icon\" href=\"./assets/%s\" sizes=\"%s\">\n", f.getName(),
						FavorityIconSizes.get(i)));
			}
		}

		// The href joins the static prefix with the name, so the default prefix / and a name of
		// manifest.json give /manifest.json. Nothing is written when the name is empty.
		if (!BANano.MANIFEST_NAME.equals("")) 	builder.append(String.format("<link rel=\"manifest\" href=\"%s%s\">\n", Manifest, BANano.MANIFEST_NAME));
		
		// The mask icon is written verbatim, without the ./assets/ rewrite applied to the icon
		// lists.
		if (!MaskIcon.equals(""))
			builder.append(String.format("<link rel=\"mask-icon\" href=\"%s\" color=\"%s\">\n", MaskIcon, MaskIconColor));
	
		builder.append(String.format("<meta name=\"msapplication-TileColor\" content=\"%s\">\n", MSTileColor));
	
		for (int i = 0; i < MSTileIcons.size(); i++) {
			String s = MSTileIcons.get(i);
			// Uses the same URL test as the other icon loops; external tile images are also added
			// to BANano.WSFiles.
			if (s.toLowerCase().startsWith("http")) {
				builder.append(String.format(
						"<meta name=\"msapplication-TileImage\" content=\"%s\" sizes=\"%s\">\n", s,
						MSTileIconSizes.get(i)));
				BANano.WSFiles.add(s);
			} else {
				File f = new File(s);
				builder.append(String.format(
						"<meta name=\"msapplication-TileImage\" content=\"./assets/%s\" sizes=\"%s\">\n", f.getName(),
						MSTileIconSizes.get(i)));
			}

		}
	
		builder.append(String.format("<meta name=\"theme-color\" content=\"%s\">\n", ThemeColor));
	
		builder.append(String.format("<meta name=\"description\" content=\"%s\">%s", Description, NL));
		builder.append(String.format("<meta name=\"author\" content=\"%s\">%s", Author, NL));
 		// BaseTarget is written only alongside a non-empty BaseURL, so its _blank default has no
 		// effect on its own.
 		if (!BaseURL.equals("")) builder.append(String.format("<base href=\"%s\" target=\"%s\">%s", BaseURL, BaseTarget, NL));
		for (String m : Metas) {
			builder.append(String.format("%s%s", m, NL));
		}
		for (String s : LinksCSS) {
			// External stylesheets are linked directly and recorded in BANano.WSFiles; local ones
			// are linked under ./styles/ by file name only.
			if (s.toLowerCase().startsWith("http")) {
				builder.append(String.format("<link type=\"text/css\" rel=\"stylesheet\" href=\"%s\"  media=\"screen,print\"/>%s",
						s, NL));
				BANano.WSFiles.add(s);
			} else {
				File f = new File(s);
				builder.append(String.format("<link type=\"text/css\" rel=\"stylesheet\" href=\"./styles/%s\"  media=\"screen,print\"/>%s",
						f.getName(), NL));
			}
		}
		// Inline CSS gathered in BANano.CSS becomes a style block only when it is non-empty.
		final String css = BANano.CSS.toString();
		if (!css.equals("")) {
			builder.append(String.format("<style type=\"text/css\" media=\"screen,print\"/>%s", NL));
			builder.append(String.format("%s%s", css, NL));
			builder.append(String.format("</style>%s", NL));
		}
		builder.append(String.format("</head>%s", NL));
		
		// The result stops at the closing head tag; no body and no closing html tag are produced
		// here.
		return builder.toString();
	}

}
