/*
 * Declares the event data API with empty bodies. Every coordinate, delta, button and timestamp
 * getter returns 0, and every key, target, type or ID getter returns an empty string. Modifier
 * flags return false and Detail returns null. PreventDefault and StopPropagation do nothing, so no
 * call order matters.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;

@BA.ShortName("BANanoEvent")
@BA.Author("Sam Example")
public class BANanoEvent {

	/**
	 * PageX
	 */
	public int PageX() {
		return 0;
	}

	/**
	 * PageY
	 */
	public int PageY() {
		return 0;
	}

	/*
	 * MetaKey
	 */
	public boolean MetaKey() {
		return false;
	}

	/*
	 * AltKey
	 */
	public boolean AltKey() {
		return false;
	}

	/*
	 * Char
	 */
	public String Char() {
		return "";
	}

	/**
	 * CharCode
	 */
	public String CharCode() {
		return "";
	}

	/**
	 * ClientX
	 */
	public int ClientX() {
		return 0;
	}
	/**
	 * ClientY
	 */
	public int ClientY() {
		return 0;
	}
	/*
	 * CtrlKey
	 */
	public boolean CtrlKey() {
		return false;
	}

	/*
	 * CurrentTarget
	 */
	public String CurrentTarget() {
		return "";
	}

	/*
	 * RelatedTarget
	 */
	public String RelatedTarget() {
		return "";
	}

	/*
	 * Key
	 */
	public String Key() {
		return "";
	}

	/*
	 * KeyCode
	 */
	public String KeyCode() {
		return "";
	}
	/*
	 * OffsetX
	 */
	public int OffsetX() {
		return 0;
	}
	/*
	 * OffsetY
	 */
	public int OffsetY() {
		return 0;
	}
	/**
	 * ScreenX
	 */
	public int ScreenX() {
		return 0;
	}
	/**
	 * ScreenY
	 */
	public int ScreenY() {
		return 0;
	}
	/*
	 * ShiftKey
	 */
	public boolean ShiftKey() {
		return false;
	}

	/*
	 * TimeStamp
	 */
	public int TimeStamp() {
		// An int fixed at zero rather than a real time value.
		return 0;
	}
	/*
	 * Type
	 */
	public String Type() {
		return "";
	}
	
	/*
	 * DeltaX
	 */
	public int DeltaX() {
		return 0;
	}
	
	/*
	 * DeltaY
	 */
	public int DeltaY() {
		return 0;
	}
	
	/*
	 * DeltaZ
	 */
	public int DeltaZ() {
		return 0;
	}
	
	/*
	 * DeltaMode
	 */
	public int DeltaMode() {
		return 0;
	}
	
	/*
	 * Buttons
	 */
	public int Buttons() {
		return 0;
	}
	/**
	 * ID
	 */
	public String ID() {
		return "";
	}
	/**
	 * Detail
	 */
	public Object[] Detail() {
		// Null rather than an empty array, so callers must check before reading elements.
		return null;
	}
	/**
	 * PreventDefault
	 */
	public void PreventDefault() {
	}
	/**
	 * StopPropagation
	 */
	public void StopPropagation() {
	}
	
	/**
	 * Static and empty; it has no effect.
	 */
	public static void LIBRARY_DOC() {
	}
		
	
}
