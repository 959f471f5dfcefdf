/*
 * Checks how BANano reads globals and declarations. Most tests build a Main module through
 * Project.Ready and compare its Node log. Two tests read a BANanoModule directly after Prepare to
 * inspect its parsed subs, variables and words, and the last reads a smart CSS block out of
 * index.html.
 */
package com.ab.banano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BANanoLineGlobalsTest {
	@Test
	void globalsOfEveryKindHoldTheirValues() throws Exception {
		String out = Project.Ready("Private Count As Int = 2 + 3\nPrivate Name As String = \"Say \"\"hi\"\"\"\nPrivate Empty As String\n"
				+ "Private Flags(3) As Boolean\nPrivate Items As List\nPrivate Owner As Person\nPrivate Spot As Point\n"
				+ "Type Point(X As Int, Y As Int)\nPrivate Greeting As String = $\"${Name}, ${Count * 2} times\"$\nPrivate Done As Boolean",
				"Flags(1) = True\nItems.Add(Count)\nSpot.X = 7\nOwner.Initialize(\"Ann\")\n"
						+ "Log(Count & \"|\" & Name & \"|\" & Empty.Length & \"|\" & Flags(1) & \"|\" & Items.Size & \"|\" & Spot.X & Spot.Y)\n"
						+ "Log(Owner.Name & \"|\" & Greeting & \"|\" & Done)",
				"Person", "Sub Class_Globals\nPublic Name As String\nEnd Sub\nPublic Sub Initialize(n As String)\nName = n\nEnd Sub\n");
		// Traced: Count is 5, and the doubled quotes leave Say "hi". An unset String has length 0,
		// and Spot.Y defaults to 0 beside X 7, although Type Point is declared after Spot. The
		// smart string gives 10 from Count * 2, and Done defaults to false.
		assertEquals("5|Say \"hi\"|0|true|1|70\nAnn|Say \"hi\", 10 times|false\n", out);
	}

	@Test
	void aSubDeclarationGivesItsParametersAndReturnType() {
		BANanoModule m = new BANanoModule("lib");
		m.TypeDeclaration = "Public Sub Join(Parts() As String, Sep, Count As Int) As String\nEnd Sub\n";
		m.Prepare();
		BANanoMethod join = m.Methods.get("join");
		join.Lines.get(0).ProcessMethodDeclaration();
		List<String> names = new ArrayList<String>();
		for (BANanoVariable v : join.Variables.values()) {
			names.add(v.getB4JName() + ":" + v.B4JType + (v.IsArray ? "()" : "") + (v.NeedsDim ? "!" : ""));
		}
		// Names come back lower-case, the untyped Sep becomes string, Parts() is marked as an
		// array, and no parameter needs a Dim.
		assertEquals("[parts:string(), sep:string, count:int]", names.toString());
		assertTrue(join.HasReturnValue);
		assertEquals("string", join.ReturnValue.B4JType);
	}

	@Test
	void severalNamesShareTheTypeThatFollowsThem() throws Exception {
		String out = Project.Ready("Private a, b As Int\nPrivate s As String, n As Double = 1",
				"Dim x, y As Int\nDim t As String, u As Int\nLog(a + b + 1)\nLog(x + y + 1)\nLog(t & u & n)");
		// a and b share Int, so a + b + 1 is the number 1, not text. t is empty, u is 0 and n
		// keeps its 1, giving "01".
		assertEquals("1\n1\n01\n", out);
	}

	@Test
	void continuedLinesCommentsAndDecimalsAreRead() throws Exception {
		String out = Project.Ready("Private Name As String = \"it's\" ' a comment", """
				Dim total As Double = 1.5 + _
					2.25 ' it's a comment
				Log(Name & total)
				Log(Name. _
					ToUpperCase)
				""");
		// Apostrophes inside strings do not start comments, and " _" joins lines, so total is 1.5
		// + 2.25 = 3.75 and Name. _ ToUpperCase gives IT'S.
		assertEquals("it's3.75\nIT'S\n", out);
		BANanoModule m = new BANanoModule("lib");
		m.TypeDeclaration = "Sub Go\nDim whole As Double = 2.\nEnd Sub\n";
		m.Prepare();
		// A dot trailing a number stays a separate word, and words are stored lower-case.
		assertEquals("[dim, whole, as, double, =, 2, .]", m.Methods.get("go").Lines.get(1).Words.toString());
	}

	@Test
	void aSmartCssBlockTakesTheGlobalsValue() throws Exception {
		Project p = new Project("Sub Process_Globals\nPrivate Color As String = \"red\"\nPrivate Size As Int = 12\nEnd Sub\n"
				+ "Sub BANano_Ready\nEnd Sub\n#If CSSSmart\nh1 { color: ${Color}; font-size: ${Size}px; }\n#End If\n");
		String html = p.Build().Read("index.html");
		// The ${Color} and ${Size} placeholders in the CSSSmart block are filled with the globals'
		// values.
		assertTrue(html.contains("h1 { color: red; font-size: 12px; }"), html);
	}
}
