package com.ab.banano;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line of a B4J module and the JavaScript it becomes. Words are the lowercased tokens that
 * BANanoModule split the line into; strings stand in them as "{n}" keys of module.Strings until
 * Build puts them back.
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
	/**
	 * The right side of an assignment while its left side is written, so that a property with a
	 * setter form (Timer.Enabled) can take it.
	 */
	protected String assignValue = null;
	protected boolean assigned = false;
	protected boolean concatMarked = false;

	/**
	 * Matches only "{n}"; the "{~n}" of a smart string is left for ExtractSmartVariables.
	 */
	private static final Pattern STRING_KEY = Pattern.compile("\\{\\d+\\}");

	/**
	 * B4J operators to JavaScript. The tokenizer has already turned "&" into "+" and "<>" into
	 * "!=".
	 */
	protected static final Map<String, String> OPERATORS = new HashMap<String, String>();
	/**
	 * B4J words and members to JavaScript forms: "type.member" (or a bare word for a keyword or
	 * a function) gives the form and the type of its result. In a form $0 is the object, $1..$3
	 * the arguments, and $X a Timer's companion property. A key ending in "=" is a property's
	 * setter, whose $1 is the assigned value.
	 */
	protected static final Map<String, String[]> MEMBERS = new HashMap<String, String[]>();

	static {
		// Key and JavaScript form alternate. "=" inside an expression is a comparison, because
		// ProcessLineStart splits off an assignment first. "&" adds an empty string so numbers
		// join as text: 1 & 2 gives "12".
		String[] ops = { "=", "==", "!=", "!=", "<", "<", ">", ">", "<=", "<=", ">=", ">=", "+", "+", "-", "-", "*", "*", "/", "/",
				"(", "(", ")", ")", ",", ",", "and", "&&", "or", "||", "mod", "%", "&", "+ \"\" +" };
		// Steps by two, so the array must have an even length.
		for (int i = 0; i < ops.length; i += 2) {
			OPERATORS.put(ops[i], ops[i + 1]);
		}
		String[][] members = {
				// keywords and functions
				{ "true", "true", "boolean" }, { "false", "false", "boolean" }, { "null", "null", "" }, { "me", "self", "" },
				{ "crlf", "\"\\n\"", "string" }, { "tab", "\"\\t\"", "string" }, { "quote", "'\"'", "string" },
				{ "log", "console.log($1)", "" }, { "not", "!($1)", "boolean" }, { "abs", "Math.abs($1)", "double" },
				{ "max", "Math.max($1,$2)", "double" }, { "min", "Math.min($1,$2)", "double" }, { "floor", "Math.floor($1)", "double" },
				{ "ceil", "Math.ceil($1)", "double" }, { "round", "Math.round($1)", "double" }, { "sqrt", "Math.sqrt($1)", "double" },
				{ "power", "Math.pow($1,$2)", "double" }, { "rnd", "(Math.floor(Math.random()*(($2)-($1)))+($1))", "int" },
				{ "lastexception", "_lastexception", "exception" }, { "exception.message", "$0.message", "string" },
				// String
				{ "string.length", "$0.length", "int" }, { "string.touppercase", "$0.toUpperCase()", "string" },
				{ "string.tolowercase", "$0.toLowerCase()", "string" }, { "string.trim", "$0.trim()", "string" },
				{ "string.contains", "$0.includes($1)", "boolean" }, { "string.startswith", "$0.startsWith($1)", "boolean" },
				{ "string.endswith", "$0.endsWith($1)", "boolean" }, { "string.indexof", "$0.indexOf($1)", "int" },
				{ "string.lastindexof", "$0.lastIndexOf($1)", "int" }, { "string.substring", "$0.substring($1)", "string" },
				{ "string.substring2", "$0.substring($1,$2)", "string" }, { "string.replace", "$0.split($1).join($2)", "string" },
				{ "string.charat", "$0.charAt($1)", "string" },
				{ "string.equalsignorecase", "($0.toLowerCase()==($1).toLowerCase())", "boolean" },
				{ "string.compareto", "($0<($1)?-1:($0>($1)?1:0))", "int" },
				// List (an array) and arrays
				{ "list.initialize", "$0=[]", "" }, { "list.initialize2", "$0=[].concat($1)", "" }, { "list.add", "$0.push($1)", "" },
				{ "list.addall", "$0.push(...$1)", "" }, { "list.insertat", "$0.splice($1,0,$2)", "" }, { "list.get", "$0[$1]", "" },
				{ "list.set", "$0[$1]=$2", "" }, { "list.size", "$0.length", "int" }, { "list.removeat", "$0.splice($1,1)", "" },
				{ "list.clear", "$0.length=0", "" }, { "list.indexof", "$0.indexOf($1)", "int" },
				{ "list.isinitialized", "($0!=null)", "boolean" }, { "array.length", "$0.length", "int" },
				// Map (an object)
				{ "map.initialize", "$0={}", "" }, { "map.put", "$0[$1]=$2", "" }, { "map.get", "$0[$1]", "" },
				{ "map.getdefault", "(($1) in $0?$0[$1]:$2)", "" }, { "map.containskey", "(($1) in $0)", "boolean" },
				{ "map.remove", "delete $0[$1]", "" }, { "map.size", "Object.keys($0).length", "int" },
				{ "map.keys", "Object.keys($0)", "list" }, { "map.values", "Object.values($0)", "list" },
				{ "map.clear", "Object.keys($0).forEach(function(k){delete $0[k];})", "" },
				{ "map.isinitialized", "($0!=null)", "boolean" },
				// StringBuilder (the runtime's)
				{ "stringbuilder.initialize", "$0=new StringBuilder()", "" },
				{ "stringbuilder.append", "$0.append($1)", "stringbuilder" },
				{ "stringbuilder.insert", "$0.insert($1,$2)", "stringbuilder" },
				{ "stringbuilder.remove", "$0.remove($1,$2)", "stringbuilder" },
				{ "stringbuilder.tostring", "$0.toString()", "string" }, { "stringbuilder.length", "$0.length", "int" },
				// Timer: the variable holds the interval, its companion the sub and the interval
				{ "timer.initialize", "$X={f:function(){self[($1).toLowerCase()+\"_tick\"]();},i:$2}", "" },
				{ "timer.enabled=", "clearInterval($0);$0=($1)?setInterval($X.f,$X.i):null", "" },
				{ "timer.interval=", "$X.i=$1;if($0!=null){clearInterval($0);$0=setInterval($X.f,$X.i);}", "" },
				{ "timer.enabled", "($0!=null)", "boolean" }, { "timer.interval", "$X.i", "int" },
				// BANanoElement: umbrella, with mustache for the Render forms
				{ "bananoelement.initialize", "$0=u($1)", "" },
				{ "bananoelement.handleevents", "$0.handle($1,function(e){return $2[($3).toLowerCase()](e);})", "bananoelement" },
				{ "bananoelement.on", "$0.on($1,function(e){return $2[($3).toLowerCase()](e);})", "bananoelement" },
				{ "bananoelement.off", "$0.off($1)", "bananoelement" }, { "bananoelement.trigger", "$0.trigger($1,$2)", "bananoelement" },
				{ "bananoelement.addclass", "$0.addClass($1)", "bananoelement" },
				{ "bananoelement.hasclass", "$0.hasClass($1)", "boolean" },
				{ "bananoelement.removeclass", "$0.removeClass($1)", "bananoelement" },
				{ "bananoelement.toggleclass", "$0.toggleClass($1)", "bananoelement" },
				{ "bananoelement.hasattr", "$0.is(\"[\"+($1)+\"]\")", "boolean" }, { "bananoelement.getattr", "$0.attr($1)", "string" },
				{ "bananoelement.setattr", "$0.attr($1,$2)", "bananoelement" },
				{ "bananoelement.removeattr", "$0.each(function(n){n.removeAttribute($1);})", "bananoelement" },
				{ "bananoelement.getdata", "$0.data($1)", "string" }, { "bananoelement.setdata", "$0.data($1,$2)", "bananoelement" },
				{ "bananoelement.gettext", "$0.text()", "string" }, { "bananoelement.settext", "$0.text($1)", "bananoelement" },
				{ "bananoelement.gethtml", "$0.html()", "string" }, { "bananoelement.sethtml", "$0.html($1)", "bananoelement" },
				{ "bananoelement.getvalue", "$0.first().value", "string" },
				{ "bananoelement.setvalue", "$0.each(function(n){n.value=$1;})", "bananoelement" },
				{ "bananoelement.getchecked", "$0.first().checked", "boolean" },
				{ "bananoelement.setchecked", "$0.each(function(n){n.checked=$1;})", "bananoelement" },
				{ "bananoelement.getstyle", "$0.first().style[$1]", "string" },
				{ "bananoelement.setstyle", "$0.each(function(n){Object.assign(n.style,JSON.parse($1));})", "bananoelement" },
				{ "bananoelement.render", "$0.html(Mustache.render($1,JSON.parse($2)))", "bananoelement" },
				{ "bananoelement.renderappend", "$0.append(Mustache.render($1,JSON.parse($2)))", "bananoelement" },
				{ "bananoelement.renderprepend", "$0.prepend(Mustache.render($1,{}))", "bananoelement" },
				{ "bananoelement.renderbefore", "$0.before(Mustache.render($1,JSON.parse($2)))", "bananoelement" },
				{ "bananoelement.renderafter", "$0.after(Mustache.render($1,JSON.parse($2)))", "bananoelement" },
				{ "bananoelement.renderreplace", "$0.replace(Mustache.render($1,JSON.parse($2)))", "bananoelement" },
				{ "bananoelement.length", "$0.length", "int" }, { "bananoelement.get", "u($1)", "bananoelement" },
				{ "bananoelement.first", "[u($0.first())]", "array" }, { "bananoelement.last", "[u($0.last())]", "array" },
				{ "bananoelement.toobject", "$0.first()", "bananoobject" }, { "bananoelement.name", "$0.first().id", "string" },
				// BANanoEvent: the browser's event
				{ "bananoevent.id", "$0.target.id", "string" }, { "bananoevent.currenttarget", "$0.currentTarget.id", "string" },
				{ "bananoevent.relatedtarget", "($0.relatedTarget||{}).id", "string" }, { "bananoevent.char", "$0.key", "string" },
				{ "bananoevent.preventdefault", "$0.preventDefault()", "" }, { "bananoevent.stoppropagation", "$0.stopPropagation()", "" },
				// BANanoObject: a JavaScript value
				{ "bananoobject.initialize", "$0=(typeof ($1)==\"string\"?globalThis[$1]:$1)", "" },
				{ "bananoobject.initialize2", "$0=new globalThis[$1](...bananoargs($2))", "" },
				{ "bananoobject.getfield", "$0[$1]", "bananoobject" }, { "bananoobject.setfield", "bananoset($0,$1,$2)", "bananoobject" },
				{ "bananoobject.runmethod", "$0[$1](...bananoargs($2))", "bananoobject" },
				{ "bananoobject.selector", "$0.querySelector($1)", "bananoobject" },
				// BANanoRegEx: RegExp
				{ "bananoregex.initializestring", "$0=new RegExp($1)", "" }, { "bananoregex.initializepattern", "$0=bananoregex($1)", "" },
				{ "bananoregex.global", "$0.global", "boolean" }, { "bananoregex.ignorecase", "$0.ignoreCase", "boolean" },
				{ "bananoregex.multiline", "$0.multiline", "boolean" }, { "bananoregex.lastindex", "$0.lastIndex", "int" },
				{ "bananoregex.source", "$0.source", "string" }, { "bananoregex.exec", "$0.exec($1)", "" },
				{ "bananoregex.test", "$0.test($1)", "boolean" }, { "bananoregex.searchstring", "($1).search(new RegExp($2))", "int" },
				{ "bananoregex.searchpattern", "($1).search(bananoregex($2))", "int" },
				{ "bananoregex.replacestring", "($1).replace(new RegExp($2),$3)", "string" },
				{ "bananoregex.replacepattern", "($1).replace(bananoregex($2),$3)", "string" } };
		for (String[] m : members) {
			MEMBERS.put(m[0], new String[] { m[1], m[2] });
		}
		// umbrella's own methods and the event's properties keep their JavaScript names
		for (String m : "append prepend before after replace empty remove scroll wrap".split(" ")) {
			MEMBERS.put("bananoelement." + m, new String[] { "$0." + m + "($1)", "bananoelement" });
		}
		for (String m : "children siblings closest filter find not parent".split(" ")) {
			MEMBERS.put("bananoelement." + m, new String[] { "bananonodes($0." + m + "($1))", "array" });
		}
		for (String m : ("pageX pageY clientX clientY offsetX offsetY screenX screenY altKey ctrlKey metaKey shiftKey key keyCode "
				+ "charCode type timeStamp buttons deltaX deltaY deltaZ deltaMode detail").split(" ")) {
			// Words are lowercased, so the key is too, while the form keeps JavaScript's case:
			// "pagex" is written "$0.pageX".
			MEMBERS.put("bananoevent." + m.toLowerCase(), new String[] { "$0." + m, "" });
		}
	}

	/**
	 * The two values stand for what the callers would otherwise set on the next lines.
	 */
	public BANanoLine(BANanoModule module, String methodName, boolean IsMethodDeclaration) {
		this.module = module;
		this.methodName = methodName;
		this.IsMethodDeclaration = IsMethodDeclaration;
	}

	/**
	 * assignValue and assigned are not copied, so a clone starts with no pending assignment.
	 */
	public BANanoLine Clone() {
		BANanoLine l = new BANanoLine(module, methodName, IsMethodDeclaration);
		l.LineNumber = LineNumber;
		l.OriginalLine = OriginalLine;
		l.CleanedLine = CleanedLine;
		l.Words = new ArrayList<String>(Words);
		l.JS = JS;
		l.LastProcessedControlWord = LastProcessedControlWord;
		l.concatMarked = concatMarked;
		return l;
	}

	/**
	 * BANanoModule writes B4J's "&" as "+"; the CleanedLine tells them apart, so that "&" joins
	 * numbers as text, as B4J does.
	 */
	protected void MarkConcat() {
		// The k-th "+" or "&" in CleanedLine is taken as the k-th "+" word. In "a + b & c" the
		// second "+" becomes "&".
		int w = 0;
		// The loop runs only while the line is unmarked. Clones carry the flag, so a clone's
		// cut-down Words are never matched against the whole CleanedLine again.
		for (int c = 0; c < CleanedLine.length() && !concatMarked; c++) {
			char ch = CleanedLine.charAt(c);
			if (ch == '+' || ch == '&') {
				while (w < Words.size() && !Words.get(w).equals("+")) {
					w++;
				}
				if (w < Words.size() && ch == '&') {
					Words.set(w, "&");
				}
				w++;
			}
		}
		concatMarked = true;
	}

	public String ToString() {
		return "   [" + LineNumber + "] " + OriginalLine.trim() + "\n";
	}

	protected String W(int i) {
		// Past the end this gives "", so lookahead at the end of a line needs no bounds check.
		return i < Words.size() ? Words.get(i) : "";
	}

	/**
	 * The sub this line belongs to; null in the globals subs, which are not kept as methods.
	 */
	protected BANanoMethod Method() {
		return module.Methods.get(methodName);
	}

	/**
	 * Globals are written in the module function, before self is set, where they are this._name.
	 */
	protected String Self() {
		return Method() == null ? "this" : "self";
	}

	/**
	 * The index of the first word w at bracket depth 0 in [from, to), or -1.
	 */
	protected int Find(String w, int from, int to) {
		int depth = 0;
		// Depth counts only round brackets; a word inside ( ) is never a match.
		for (int i = from; i < to; i++) {
			String s = Words.get(i);
			if (depth == 0 && s.equals(w)) {
				return i;
			}
			if (s.equals("(")) {
				depth++;
			} else if (s.equals(")")) {
				depth--;
			}
		}
		return -1;
	}

	/**
	 * Reads "name [()] [As Type]" declarations, separated by commas, from the words in [from,
	 * to). In a Dim (shared) a type goes to the names before it that have none; a name without
	 * one is a String.
	 */
	protected List<BANanoVariable> Declarations(int from, int to, boolean shared) {
		List<BANanoVariable> vars = new ArrayList<BANanoVariable>();
		int untyped = 0;
		for (int i = from; i < to; i++) {
			String w = Words.get(i);
			if (w.equals("as")) {
				String t = W(i + 1);
				// Only the names since the last typed group get this type.
				for (int v = untyped; v < vars.size(); v++) {
					vars.get(v).B4JType = t;
				}
				untyped = vars.size();
				i++;
			} else if (w.equals("(")) {
				vars.get(vars.size() - 1).IsArray = true;
				// Skips the array's dimensions; the loop's i++ then steps past the ")".
				i = Find(")", i + 1, to);
			} else if (w.equals(",")) {
				// In a parameter list a comma closes the group: "a, b As Int" types only b. In a
				// Dim both a and b become Int.
				untyped = shared ? untyped : vars.size();
			} else if (!w.equals(")")) {
				BANanoVariable v = new BANanoVariable();
				v.setB4JName(w);
				vars.add(v);
			}
		}
		return vars;
	}

	public void ProcessMethodDeclaration() {
		BANanoMethod m = Method();
		// Plus two skips "sub" and the sub's name, landing on the "(" of the parameter list if
		// there is one.
		int i = Words.indexOf("sub") + 2;
		int end = i;
		if (W(i).equals("(")) {
			end = Find(")", i + 1, Words.size());
			for (BANanoVariable v : Declarations(i + 1, end, false)) {
				// Parameters are declared by the function itself. Local keeps them over a later
				// Dim of the same name.
				v.NeedsDim = false;
				m.Variables.put(v.getB4JName(), v);
			}
			end++;
		}
		if (W(end).equals("as")) {
			m.ReturnValue.B4JType = W(end + 1);
			m.HasReturnValue = true;
		}
	}

	/**
	 * A line of Process_Globals or Class_Globals: its variables go into module.GlobalVariables,
	 * and a Type becomes a class module of its own.
	 */
	public void ProcessLineGlobalVariables() {
		MarkConcat();
		String first = W(0);
		if (first.equals("type")) {
			StringBuilder src = new StringBuilder("Sub Class_Globals\n");
			// Index 3 is the first word inside "(": "type point ( x as int , y as int )".
			int end = Find(")", 3, Words.size());
			for (int i = 3; i < end;) {
				int comma = Find(",", i, end);
				comma = comma < 0 ? end : comma;
				src.append("Public " + String.join(" ", Words.subList(i, comma)) + "\n");
				i = comma + 1;
			}
			src.append("End Sub\nPublic Sub Initialize\nEnd Sub\n");
			// The generated class is built from lowercased words, so its source is all lowercase.
			BANanoModule t = new BANanoModule(module.LibName);
			t.ModuleName = W(1);
			t.TypeDeclaration = src.toString();
			// Keyed by the lowercased type name, which is what Member looks up as type[0].
			BANano.BANanoModules.put(t.ModuleName, t);
			// Prepared at once; the outer Prepare loop runs over a copy, so adding here is
			// allowed.
			t.Prepare();
			return;
		}
		// Other lines of the globals sub give no variables.
		if (!first.equals("private") && !first.equals("public") && !first.equals("dim")) {
			return;
		}
		int eq = Find("=", 1, Words.size());
		for (BANanoVariable v : Declarations(1, eq < 0 ? Words.size() : eq, true)) {
			v.IsPrivate = first.equals("private");
			v.IsGlobal = true;
			v.GlobalOriginalLine = OriginalLine;
			if (eq >= 0) {
				BANanoLine value = Clone();
				// Every name in "Dim a, b As Int = 1" gets its own copy of the words after "=".
				value.Words = new ArrayList<String>(Words.subList(eq + 1, Words.size()));
				v.setInitValue(value);
			}
			module.GlobalVariables.put(v.getB4JName(), v);
		}
	}

	/**
	 * An expression: the init value of a global, or a ${Name} of a smart block. For the latter
	 * (buildTimeValue) a global gives its value at build time, without quotes. The two strings
	 * are not used: every caller passes "".
	 */
	public String ProcessLine(String prefix, String suffix, boolean buildTimeValue) {
		MarkConcat();
		String js = Expr(0, Words.size());
		if (!buildTimeValue) {
			return js;
		}
		BANanoVariable v = module.GlobalVariables.get(W(0));
		if (Words.size() == 1 && v != null) {
			js = v.getInitValue().trim();
			// Strips one matching pair of quotes: "red" gives red. The length test keeps a lone
			// quote as it is.
			if (js.length() > 1 && (js.startsWith("\"") || js.startsWith("'")) && js.endsWith(js.substring(0, 1))) {
				js = js.substring(1, js.length() - 1);
			}
			return js;
		}
		JS = js;
		return Build();
	}

	/**
	 * One statement of a sub. Lines that open or close a block set LastProcessedControlWord, so
	 * that BANanoMethod.Build adds no semicolon; a line without JavaScript gives the SKIP comment
	 * that Build leaves out. The two strings are not used: every caller passes "".
	 */
	public String ProcessLineStart(String prefix, String suffix, boolean inner, String previousJS) {
		MarkConcat();
		LastProcessedControlWord = true;
		int n = Words.size();
		String f = W(0);
		String s = W(1);
		BANanoMethod m = Method();
		// Empty lines and lines starting with "#" give no JavaScript.
		if (n == 0 || f.startsWith("#") || f.contains("\u00f9")) {
			return "/* SKIP */";
		}
		int then = Find("then", 0, n);
		switch (f) {
		case "if":
			// "then" as the last word opens a block If; otherwise the statements after it are
			// processed as lines of their own.
			if (then == n - 1) {
				return "if (" + Expr(1, then) + ") {";
			}
			int otherwise = Find("else", then, n);
			String js = "if (" + Expr(1, then) + ") {" + Statement(then + 1, otherwise < 0 ? n : otherwise) + ";}";
			return otherwise < 0 ? js : js + " else {" + Statement(otherwise + 1, n) + ";}";
		case "else":
			// "Else If c Then" gives "} else if (c) {".
			return s.equals("if") ? "} else if (" + Expr(2, then) + ") {" : "} else {";
		case "end":
			if (s.equals("select")) {
				m.selectTeller--;
				// selectTeller always indexes the innermost Select, i.e. selects.size() - 1. The
				// removed entry tells whether a Case is still open and needs its break.
				return m.selects.remove(m.selectTeller + 1) ? "break;\n}" : "}";
			}
			return "}";
		case "next":
		case "loop":
			return "}";
		case "try":
			return "try {";
		case "catch":
			return "} catch (_lastexception) {";
		case "do":
			// "Do Until c" negates the condition; "Do While c" uses it as is.
			return "while (" + (s.equals("until") ? "!(" + Expr(2, n) + ")" : Expr(2, n)) + ") {";
		case "for":
			if (s.equals("each")) {
				int in = Find("in", 2, n);
				Local(Declarations(2, in, true).get(0));
				// Only the loop variable's name is used; any "As Type" is read by Declarations
				// above.
				return "for (" + Expr(2, 3) + " of " + Expr(in + 1, n) + ") {";
			}
			int to = Find("to", 2, n);
			int step = Find("step", to, n);
			// A loop variable that is neither a sub variable nor a global becomes a local Int.
			if (m.Variables.get(s) == null && module.GlobalVariables.get(s) == null) {
				Local(Declarations(1, 2, true).get(0)).B4JType = "int";
			}
			String v = Expr(1, 2);
			// Only a literal "-" after Step counts down: "Step -1" gives ">=". A negative step
			// held in a variable still tests "<=". With no Step the increment is 1.
			return "for (" + v + "=" + Expr(3, to) + ";" + v + (step >= 0 && W(step + 1).equals("-") ? ">=" : "<=")
					+ Expr(to + 1, step < 0 ? n : step) + ";" + v + "+=" + (step < 0 ? "1" : Expr(step + 1, n)) + ") {";
		case "select":
			m.selectTeller++;
			m.selects.add(false);
			return "switch (" + Expr(s.equals("case") ? 2 : 1, n) + ") {";
		case "case":
			// set returns the old flag. The first Case closes nothing; each later one writes
			// "break;" first, so Cases do not fall through.
			String open = m.selects.set(m.selectTeller, true) ? "break;\n" : "";
			if (s.equals("else")) {
				return open + "default:";
			}
			StringBuilder cases = new StringBuilder(open);
			// "Case 1, 2" gives "case 1: case 2:".
			for (String value : Exprs(1, n)) {
				cases.append("case " + value + ": ");
			}
			return cases.toString().trim();
		}
		LastProcessedControlWord = false;
		switch (f) {
		case "exit":
			return "break";
		case "continue":
			return "continue";
		case "return":
			return n == 1 ? "return" : "return " + Expr(1, n);
		case "dim":
			int eq = Find("=", 1, n);
			StringBuilder sb = new StringBuilder();
			for (BANanoVariable v : Declarations(1, eq < 0 ? n : eq, true)) {
				Local(v);
				// Without "=", the variable's own default is used. A default starting with "//"
				// writes no assignment, only the declaration.
				String init = eq < 0 ? v.getInitValue() : Expr(eq + 1, n);
				if (!init.startsWith("//")) {
					sb.append(v.getJSName() + "=" + init + ";");
				}
			}
			return sb.length() == 0 ? "/* SKIP */" : sb.toString();
		}
		// Only the first "=" at depth 0 assigns; "b = a = 1" gives "b = a == 1".
		int eq = Find("=", 0, n);
		if (eq < 0) {
			return Expr(0, n);
		}
		// The right side is built before the left, so the last member on the left can take it as a
		// setter. "t.Enabled = True" then becomes the Timer form with no "=" appended.
		assignValue = Expr(eq + 1, n);
		assigned = false;
		String lhs = Expr(0, eq);
		String value = assignValue;
		// Cleared so that no later chain on this line takes the value.
		assignValue = null;
		return assigned ? lhs : lhs + "=" + value;
	}

	/**
	 * A statement of a one-line If, written by a line of its own.
	 */
	protected String Statement(int from, int to) {
		BANanoLine l = Clone();
		l.Words = new ArrayList<String>(Words.subList(from, to));
		return l.ProcessLineStart("", "", true, "");
	}

	/**
	 * A variable of the sub, declared by BANanoMethod.Build.
	 */
	protected BANanoVariable Local(BANanoVariable v) {
		BANanoMethod m = Method();
		if (m.Variables.get(v.getB4JName()) == null || m.Variables.get(v.getB4JName()).NeedsDim) {
			m.Variables.put(v.getB4JName(), v);
		}
		return m.Variables.get(v.getB4JName());
	}

	/**
	 * The words in [from, to) as a JavaScript expression: operators from the table, every other
	 * word as the start of a chain.
	 */
	protected String Expr(int from, int to) {
		StringBuilder sb = new StringBuilder();
		String[] type = new String[1];
		for (int i = from; i < to;) {
			String op = OPERATORS.get(Words.get(i));
			if (op != null) {
				// Multi-character operators, "+" and "-" get spaces; "(", ",", "*", "/", "<" and
				// ">" are written tight.
				sb.append(op.length() > 1 || op.equals("+") || op.equals("-") ? " " + op + " " : op);
				i++;
			} else {
				i = Chain(i, to, sb, type);
			}
		}
		return sb.toString().trim();
	}

	/**
	 * The arguments of a call or the indexes of an array: the words after the "(" at from, up to
	 * its ")". Returns the index after the ")".
	 */
	protected int Args(int from, int to, List<String> args) {
		// Finding ")" at depth 0 from inside the bracket skips nested calls and stops at the
		// matching one.
		int end = Find(")", from + 1, to);
		args.addAll(Exprs(from + 1, end));
		return end + 1;
	}

	/**
	 * The comma-separated expressions in [from, to).
	 */
	protected List<String> Exprs(int from, int to) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i < to;) {
			int comma = Find(",", i, to);
			comma = comma < 0 ? to : comma;
			list.add(Expr(i, comma));
			i = comma + 1;
		}
		return list;
	}

	/**
	 * A value and the members that follow it: "a(1)", "p.Name", "Shop.Add(1)",
	 * "e.SetText(x).AddClass(y)". Writes the JavaScript to sb and its type to type[0]; returns
	 * the index of the next word.
	 */
	protected int Chain(int i, int to, StringBuilder sb, String[] type) {
		String w = Words.get(i++);
		List<String> args = new ArrayList<String>();
		String js;
		// "{n}" string keys and words starting with a digit are literals.
		if (w.startsWith("{") || Character.isDigit(w.charAt(0))) {
			js = w;
			type[0] = w.startsWith("{") ? "string" : "double";
		} else if (w.equals("array")) {
			// "Array As Int(1, 2)" gives "[1,2]"; the element type is dropped.
			if (W(i).equals("as")) {
				i += 2;
			}
			i = Args(i, to, args);
			js = "[" + String.join(",", args) + "]";
			type[0] = "array";
		} else {
			boolean call = i < to && Words.get(i).equals("(");
			if (call) {
				i = Args(i, to, args);
			}
			js = Name(w, args, call, type);
		}
		// A member is read only if a word follows the dot.
		while (i + 1 < to && Words.get(i).equals(".")) {
			String member = Words.get(i + 1);
			args = new ArrayList<String>();
			i += 2;
			boolean call = i < to && Words.get(i).equals("(");
			if (call) {
				i = Args(i, to, args);
			}
			// last is true only for a member that ends the range, the only place a setter can
			// apply.
			js = Member(js, member, args, call, i >= to, type);
		}
		sb.append(js);
		return i;
	}

	/**
	 * The first word of a chain: a keyword or function, a variable of the sub, a global, a sub
	 * of the module, or another module.
	 */
	protected String Name(String w, List<String> args, boolean call, String[] type) {
		BANanoMethod m = Method();
		BANanoVariable v = m == null ? null : m.Variables.get(w);
		if (v == null) {
			v = module.GlobalVariables.get(w);
		}
		if (v != null) {
			// A bare array name has type "array"; indexed, it has the element type.
			type[0] = v.IsArray && !call ? "array" : v.B4JType;
			// Indexes go on a clone, so the stored variable's ArrayValue stays unchanged.
			BANanoVariable a = v.Clone();
			for (String index : args) {
				a.ArrayValue += "[" + index + "]";
			}
			return (v.IsGlobal ? Self() + "." : "") + a.getJSName();
		}
		type[0] = "";
		String[] form = MEMBERS.get(w);
		if (form != null) {
			// "me" takes the module's own name as its type, so its members resolve against this
			// module.
			type[0] = w.equals("me") ? module.ModuleName.toLowerCase() : form[1];
			return Apply(form[0], "", args);
		}
		if (module.Methods.containsKey(w)) {
			return Call(Self(), module.Methods.get(w), args, type);
		}
		// "Main" is looked up under the project's lowercased name, the key Build gave the main
		// module.
		BANanoModule other = BANano.BANanoModules.get(w.equals("main") ? BANano.b4jName.toLowerCase() : w);
		if (other != null) {
			type[0] = other.ModuleName.toLowerCase();
			return Instance(other);
		}
		// Unknown words get a "_" prefix, and call arguments become indexes: "x(1, 2)" gives
		// "_x[1][2]".
		return "_" + w + (call ? "[" + String.join("][", args) + "]" : "");
	}

	/**
	 * The instance of a code module (or of Main) in the page.
	 */
	protected static String Instance(BANanoModule m) {
		// Main "Demo" gives "_banano_demo"; module "Util" of library "demo" gives
		// "_banano_demo_util".
		return m.TypeModule.equals("MAIN") ? "_banano_" + m.ModuleName.toLowerCase() : "_banano_" + m.LibName + "_" + m.ModuleName.toLowerCase();
	}

	/**
	 * A call of a sub, awaited when its name ends in Wait: that makes the calling sub async.
	 */
	protected String Call(String target, BANanoMethod callee, List<String> args, String[] type) {
		// the callee's declaration may not be converted yet: its return type is needed here
		callee.Lines.get(0).ProcessMethodDeclaration();
		type[0] = callee.HasReturnValue ? callee.ReturnValue.B4JType : "";
		String js = target + "." + callee.B4JName + "(" + String.join(",", args) + ")";
		// Names are lowercased, so "LoadWait" matches. In the globals there is no sub to make
		// async, so the call is not awaited.
		if (callee.B4JName.endsWith("wait") && Method() != null) {
			Method().NeedsAsync = true;
			return "await " + js;
		}
		return js;
	}

	/**
	 * A member of a value of the given type: a form from the table, a sub or public global of a
	 * module, class or Type, or else the JavaScript member of the same name.
	 */
	protected String Member(String js, String member, List<String> args, boolean call, boolean last, String[] type) {
		String key = type[0] + "." + member;
		// The setter form is tried first, but only for the last member on the left of an
		// assignment.
		String[] form = MEMBERS.get(key + "=");
		if (last && assignValue != null && form != null) {
			assigned = true;
			return Apply(form[0], js, Arrays.asList(assignValue));
		}
		form = MEMBERS.get(key);
		// Arrays fall back to the List forms, so a.Get(0) works on both.
		if (form == null && (type[0].equals("list") || type[0].equals("array"))) {
			form = MEMBERS.get("list." + member);
		}
		if (form != null) {
			type[0] = form[1];
			return Apply(form[0], js, args);
		}
		// Type names are lowercased module names; the project's modules and Types come before
		// libraries.
		BANanoModule owner = BANano.BANanoModules.get(type[0]);
		if (owner == null) {
			owner = BANano.BANanoLibraries.get(type[0]);
		}
		if (owner != null) {
			BANanoMethod sub = owner.Methods.get(member);
			if (sub != null) {
				return Call(js, sub, args, type);
			}
			BANanoVariable field = owner.GlobalVariables.get(member);
			if (field != null) {
				type[0] = field.B4JType;
				return js + "." + field.getJSNamePure();
			}
		}
		type[0] = "";
		// Words are lowercased, so an unknown member is written in lowercase: "x.Foo" gives
		// "x.foo".
		return js + "." + member + (call ? "(" + String.join(",", args) + ")" : "");
	}

	/**
	 * Fills a form of the table: $0 the object, $X its companion property, $1..$3 the arguments.
	 */
	protected static String Apply(String form, String js, List<String> args) {
		int dot = js.lastIndexOf('.') + 1;
		// The companion puts "_" before the last name segment: "self.t" gives "self._t", and "t"
		// gives "_t".
		String s = form.replace("$X", js.substring(0, dot) + "_" + js.substring(dot)).replace("$0", js);
		for (int a = 1; a <= 3; a++) {
			// Missing arguments become "null"; placeholders above $3 are left as they are.
			s = s.replace("$" + a, a <= args.size() ? args.get(a - 1) : "null");
		}
		return s;
	}

	/**
	 * The JavaScript with each "{n}" put back as a string literal. The ${...} of a smart string
	 * ("{~n}") becomes its expression in this line's own sub.
	 */
	public String Build() {
		Matcher m = STRING_KEY.matcher(JS);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// B4J has no escapes: a backslash stays one, but for the \" that stands for a doubled quote
			String text = module.Strings.getOrDefault(m.group(), "").replaceAll("\\\\(?!\")", "\\\\\\\\");
			// quoteReplacement keeps "$" and "\" in the text from being read as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement("\"" + text + "\""));
		}
		m.appendTail(sb);
		String s = sb.toString();
		// Smart variables are built in this line's sub, so its local names resolve.
		for (String token : module.ExtractSmartVariables(s)) {
			BANanoLine l = module.BuildLineForSmartStringVariable(module.SmartStringVariables.get(token));
			l.methodName = methodName;
			l.JS = l.ProcessLine("", "", false);
			s = s.replace(token, "(" + l.Build() + ")");
		}
		// Done last, so these markers are replaced inside the restored strings too.
		return s.replace("~BR~", "\\n").replace("SPECIALJQUERYDOLLAR", "$");
	}
}
