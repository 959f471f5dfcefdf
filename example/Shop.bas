B4J=true
Group=Default Group
ModulesStructureVersion=1
Type=StaticCode
Version=8.1
@EndOfDesignText@
'Static code module
Sub Process_Globals
	Private Prices As Map
End Sub

Public Sub SetPrice(Item As String, Price As Double)
	Prices.Put(Item.ToLowerCase, Price)
End Sub

Public Sub Add(Basket As List, Item As String, Count As Int)
	For i = 1 To Count
		Basket.Add(Item)
	Next
End Sub

Public Sub Total(Basket As List) As Double
	Dim sum As Double
	For Each item As String In Basket
		Select item
			Case "Apple"
				sum = sum + 0.5
			Case Else
				sum = sum + Prices.GetDefault(item.ToLowerCase, 0.75)
		End Select
	Next
	Return sum
End Sub
