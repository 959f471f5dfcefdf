B4J=true
Group=Default Group
ModulesStructureVersion=1
Type=Class
Version=8.1
@EndOfDesignText@
Sub Class_Globals
	Private mName As String
End Sub

Public Sub Initialize(Name As String)
	mName = Name
End Sub

Public Sub Greeting As String
	Return "Hello " & mName
End Sub
