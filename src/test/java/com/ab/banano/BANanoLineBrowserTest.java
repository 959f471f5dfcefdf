/*
 * Builds small B4J projects with Project and checks BANano's element, event, object and
 * regular-expression wrappers by running the generated JavaScript. The first test loads index.html
 * under jsdom through Dom, which runs BANano_Ready and then clicks the element matched by "#go";
 * the second runs a Ready sub under Node and compares its whole log.
 */
package com.ab.banano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BANanoLineBrowserTest {
	@Test
	void theReadySubFillsThePageAndAClickReachesItsHandler() throws Exception {
		String out = new Project("""
				Sub Process_Globals
				End Sub
				Sub BANano_Ready
					Dim body As BANanoElement
					body.Initialize("body")
					body.Append("<ul id='list'><li>a</li><li class='x'>b</li></ul>").AddClass("ready")
					body.RenderAppend("<p id='greet'>Hi {{name}}</p>", "{""name"": ""Ann""}")
					body.Append("<input id='field' value='v1'><input id='cb' type='checkbox'><button id='go'>Go</button>")
					Dim list As BANanoElement
					list.Initialize("#list")
					For Each li As BANanoElement In list.Find("li")
						li.SetData("seen", li.GetText)
					Next
					list.SetAttr("title", "fruits").SetStyle("{""color"": ""red""}")
					Log(list.Children("li").Length & list.GetAttr("title") & list.HasAttr("title") & list.HasClass("x") & list.GetStyle("color"))
					Dim field As BANanoElement
					field.Initialize("#field")
					Log(field.GetValue & field.Name)
					field.SetValue("v2")
					Dim cb As BANanoElement
					cb.Initialize("#cb")
					cb.SetChecked(True)
					Log(cb.GetChecked)
					Dim go As BANanoElement
					go.Initialize("#go")
					go.HandleEvents("click", Me, "Go_Click")
				End Sub
				Sub Go_Click(event As BANanoEvent)
					Dim greet As BANanoElement
					greet.Initialize("#greet")
					greet.SetText("clicked " & event.ID & " " & event.Type).ToggleClass("on")
				End Sub
				""").Build().Dom("#go");
		// The first Log joins five values, traced: two li children, title "fruits", HasAttr true,
		// HasClass("x") false because only the second li has x, and color "red".
		assertTrue(out.startsWith("2fruitstruefalsered\nv1field\ntrue\nBODY "), out);
		// The For Each over Find("li") gave each item a data-seen attribute holding its own text,
		// after the attributes it already had.
		assertTrue(out.contains("<li data-seen=\"a\">a</li><li class=\"x\" data-seen=\"b\">b</li>"), out);
		assertTrue(out.contains("<p id=\"greet\">Hi Ann</p>"), out);
		// Go_Click ran: event.ID is "go", event.Type is "click", and ToggleClass added "on" to the
		// paragraph that RenderAppend filled with "Ann".
		assertTrue(out.contains("CLICKED ") && out.contains("<p id=\"greet\" class=\"on\">clicked go click</p>"), out);
	}

	@Test
	void objectsAndRegularExpressions() throws Exception {
		String out = Project.Ready("", """
				Dim math As BANanoObject
				math.Initialize("Math")
				Dim d As BANanoObject
				d.Initialize2("Date", 0)
				Dim o As BANanoObject
				o.Initialize2("Object", Null)
				o.SetField("a", 1).SetField("b", "two")
				Log(math.RunMethod("max", Array(3, 9, 4)) & d.RunMethod("getTime", Null) & o.GetField("b") & o.RunMethod("hasOwnProperty", "a"))
				Dim r As BANanoRegEx
				r.InitializePattern("/b(\\d)/gi")
				Log(r.Test("aB1") & r.Global & r.IgnoreCase & r.MultiLine & r.Source & r.LastIndex)
				Log(r.ReplacePattern("b1 B2", "/b(\\d)/gi", "x") & r.ReplaceString("a.b.c", "\\.", "-") & r.SearchPattern("ABC", "/c/i"))
				r.InitializeString("(\\d+)")
				Dim found As List = r.Exec("ab12")
				Log(found.Get(1) & r.SearchString("abc", "c"))
				""");
		// Traced: max gives 9, Date(0) gives time 0, then "two" and true. The global Test on "aB1"
		// leaves LastIndex at 3. "b1 B2" becomes "x x", ReplaceString changes only the first dot,
		// "c" is at index 2, and Exec's group 1 is "12".
		assertEquals("90twotrue\ntruetruetruefalseb(\\d)3\nx xa-b.c2\n122\n", out);
	}
}
