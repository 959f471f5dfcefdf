/*
 * Runs BANano-built projects under Node and compares their logs. The tests cover translated
 * conditions, Select, Try and loops; calls between modules and classes; String, List, Map and
 * StringBuilder members; math keywords; and a Timer. One test also reads app.js to check how
 * BANano_Ready and its calls are written.
 */
package com.ab.banano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BANanoLineStatementsTest {
	@Test
	void conditionsSelectAndTry() throws Exception {
		String out = new Project("""
				Sub Process_Globals
				End Sub
				Sub BANano_Ready
					Dim x As Int = 3
					If x > 2 And Not(x = 4) Then Log("a") Else Log("b")
					If x <> 3 Or x Mod 2 = 0 Then Log("c") Else Log("d")
					For Each n As Int In Array As Int(1, 5, 8)
						If n < 3 Then
							Log("small")
						Else If n < 7 Then
							Log("mid")
						Else
							Log("big")
						End If
					Next
					Log(Grade(2, "") & Grade(3, "x") & Grade(3, "y") & Grade(9, ""))
					Try
						Dim o As BANanoObject
						o.RunMethod("go", Null)
						Log("not here")
					Catch
						Log(LastException.Message.Contains("null"))
					End Try
				End Sub
				Sub Grade(n As Int, s As String) As String
					Dim r As String
					Select n
						Case 1, 2
							r = "low,"
						Case 3
							Select s
								Case "x"
									r = "three-x,"
								Case Else
									r = "three,"
							End Select
						Case Else
							r = "high"
					End Select
					Return r
				End Sub
				""").Build().Node();
		// Traced with x = 3: the first If logs a, and the second has both tests false, so it logs
		// d. 1, 5 and 8 fall into the three branches. Grade maps 2, (3,"x"), (3,"y") and 9 to its
		// four cases. Running a method on an uninitialized object throws, with "null" in the
		// message.
		assertEquals("a\nd\nsmall\nmid\nbig\nlow,three-x,three,high\ntrue\n", out);
	}

	@Test
	void loops() throws Exception {
		String out = Project.Ready("", """
				Dim s As String
				For i = 10 To 1 Step -3
					s = s & i & ","
				Next
				For i = 1 To 10
					If i = 3 Then Continue
					If i > 5 Then Exit
					s = s & i
				Next
				Log(s)
				Dim m As Map
				m.Initialize
				m.Put("a", 1)
				m.Put("b", 2)
				Dim arr() As String = Array As String("x", "y")
				s = ""
				For Each k As String In m.Keys
					s = s & k
				Next
				For Each v As Int In m.Values
					s = s & v
				Next
				For Each a As String In arr
					s = s & a
				Next
				Dim n As Int
				Do While n < 3
					n = n + 1
				Loop
				Do Until n = 0
					s = s & n
					n = n - 1
				Loop
				Log(s)
				""");
		// The first loop counts 10, 7, 4, 1. The second skips 3 and exits past 5, leaving 1245.
		// Then come keys ab, values 12 and the array xy, and n, raised to 3 by Do While, counts
		// down 321.
		assertEquals("10,7,4,1,1245\nab12xy321\n", out);
	}

	@Test
	void callsAcrossModulesClassesAndWaitSubs() throws Exception {
		Project p = new Project("""
				Sub Process_Globals
					Public Title As String = "Main"
					Private c As Counter
				End Sub
				Sub BANano_Ready
					Log(Shop.Describe(2))
					c.Initialize(10)
					c.Add(5)
					Log(c.Value & " " & c.Twice)
					Shop.Reset
					Log(Shop.Count)
					LoadWait
					Log("after")
				End Sub
				Sub LoadWait
					Log("loading")
				End Sub
				""", "Shop", """
				Sub Process_Globals
					Public Count As Int = 4
				End Sub
				Public Sub Describe(n As Int) As String
					Return Main.Title & ": " & n & " items, " & Count
				End Sub
				Public Sub Reset
					Count = 0
				End Sub
				""", "Counter", """
				Sub Class_Globals
					Public Value As Int
				End Sub
				Public Sub Initialize(start As Int)
					Value = start
				End Sub
				Public Sub Add(n As Int)
					Value = Value + n
				End Sub
				Public Sub Twice As Int
					Return Me.Value * 2
				End Sub
				""").Build();
		// Describe reads Main.Title and Shop's Count of 4. The Counter starts at 10 and adds 5,
		// and Twice gives 30. Reset sets Count to 0, and loading prints before after.
		assertEquals("Main: 2 items, 4\n15 30\n0\nloading\nafter\n", p.Node());
		String app = p.Read("scripts/app.js");
		// BANano_Ready is written as an async function, and the call to LoadWait is awaited.
		assertTrue(app.contains("this.banano_ready= async function") && app.contains("await self.loadwait()"), app);
	}

	@Test
	void stringListMapAndStringBuilderMembers() throws Exception {
		String out = Project.Ready("", """
				Dim t As String = "  Hello World  "
				t = t.Trim
				Log(t.Length & t.ToUpperCase & t.ToLowerCase & t.Contains("lo W") & t.StartsWith("He") & t.EndsWith("x"))
				Log(t.IndexOf("o") & t.LastIndexOf("o") & t.SubString(6) & t.SubString2(0, 2) & t.Replace("o", "0") & t.CharAt(1))
				Log(t.EqualsIgnoreCase("hello world") & t.CompareTo("Hello") & "a".CompareTo("b"))
				Dim l As List
				l.Initialize
				l.Add("a")
				l.AddAll(Array As String("b", "c"))
				l.InsertAt(0, "z")
				l.Set(1, "A")
				l.RemoveAt(2)
				Log(l.Get(0) & l.Size & l.IndexOf("c") & l.IsInitialized)
				l.Initialize2(Array As Int(1, 2))
				l.Clear
				Dim m As Map
				m.Initialize
				m.Put("k", 1)
				m.Put("j", 2)
				m.Remove("j")
				Log(m.Get("k") & m.GetDefault("x", 9) & m.ContainsKey("k") & m.ContainsKey("j") & m.Size & l.Size)
				m.Clear
				Dim sb As StringBuilder
				sb.Initialize
				sb.Append("b").Append("d")
				sb.Insert(0, "a").Insert(2, "c")
				sb.Remove(1, 2)
				Log(sb.ToString & sb.Length & m.Size)
				Log(Power(2, 3) & Rnd(3, 4) & Abs(-2) & Max(1, 5))
				""");
		// Traced on "Hello World": length 11, "o" at 4 and 7, and CompareTo gives only the sign, 1
		// and -1. The list goes a, a b c, z a b c, z A b c, z A c. The builder goes bd, abd, abcd,
		// acd. Rnd(3, 4) can only return 3.
		assertEquals("11HELLO WORLDhello worldtruetruefalse\n47WorldHeHell0 W0rlde\ntrue1-1\nz32true\n19truefalse10\nacd30\n8325\n", out);
	}

	@Test
	void aTimerTicksUntilItIsDisabled() throws Exception {
		String out = new Project("""
				Sub Process_Globals
					Private t As Timer
					Private n As Int
				End Sub
				Sub BANano_Ready
					t.Initialize("T", 10)
					t.Enabled = True
					t.Interval = 20
					Log(t.Enabled & " " & t.Interval)
				End Sub
				Sub T_Tick
					n = n + 1
					Log("tick " & n)
					If n = 2 Then t.Enabled = False
					If n = 2 Then Log(t.Enabled)
				End Sub
				""").Build().Node();
		// Interval 20 replaces the 10 given to Initialize. The log ends after the second tick
		// because disabling the timer stops further ticks.
		assertEquals("true 20\ntick 1\ntick 2\nfalse\n", out);
	}
}
