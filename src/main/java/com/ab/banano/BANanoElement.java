/*
 * Declares the element API for B4X code, and no method here does any work on the Java side.
 * Mutating and insertion methods return this so calls can be chained. Getters return empty
 * strings, HasClass and HasAttr always return true, GetChecked returns false and Length returns 0.
 * Lookups that yield an element, an array or an object return null. A Java caller therefore cannot
 * rely on any value these methods produce.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;

/**
 * BANanoElement
 */
@BA.ShortName("BANanoElement")
@BA.Author("Sam Example")
public class BANanoElement {
	
	/**
	 * Initialize
	 */
	public void Initialize(Object target) {
	}
	

	/**
	 * Name
	 */
	public String Name() {
		return "";
	}
	
	/**
	* HandleEvents
	*/
	public BANanoElement HandleEvents(String events, Object module, String method) {
		// Returns the receiver without recording the events, module or method, so a chain of calls
		// keeps working on the same instance.
		return this;
	}	
	
	/**
	* On
	*/
	public BANanoElement On(String events, Object module, String method) {
		return this;
	}
	
	/**
	* Off
	*/
	public BANanoElement Off(String events) {
		return this;
	}
	
	/**
	* Trigger
	*/
	public BANanoElement Trigger(String event, String[] params) {
		return this;
	}

	/**
	 * AddClass
	 */
	public BANanoElement AddClass(String Class) {
		return this;
	}
	/**
	 * HasClass
	 */
	public boolean HasClass(String Class){
		// Fixed true for any class name, since no class list is kept.
		return true;
	}
	/**
	 * RemoveClass
	 */
	public BANanoElement RemoveClass(String Class){
		return this;
	}

	/**
	 * ToggleClass
	 */
	public BANanoElement ToggleClass(String Class) {
		return this;
	}
	
	/**
	 * HasAttr
	 */
	public boolean HasAttr(String name){
		// Fixed true for any attribute name, whether or not it was ever set.
		return true;
	}
	/**
	 * GetAttr
	 */
	public String GetAttr(String name){
		return "";
	}
	/**
	 * SetAttr
	 */
	public BANanoElement SetAttr(String name, String value){
		return this;
	}

	/**
	 * RemoveAttr
	 */
	public BANanoElement RemoveAttr(String name){
		return this;
	}
	
	/**
	 * GetData
	 */
	public String GetData(String name){
		return "";
	}
	/**
	 * SetData
	 */
	public BANanoElement SetData(String name, String value){
		return this;
	}

	/**
	 * GetText
	 */
	public String GetText(){
		return "";
	}	
	/**
	 * SetText
	 */
	public BANanoElement SetText(String text){
		return this;
	}

	/**
	 * GetValue
	 */
	public String GetValue(){
		return "";
	}	
	/**
	 * SetValue
	 */
	public BANanoElement SetValue(String text){
		return this;
	}

	/**
	 * GetChecked
	 */
	public boolean GetChecked() {
		return false;
	}
	/**
	 * SetChecked
	 */
	public BANanoElement SetChecked(boolean checked) {
		return this;
	}

	
	public String GetHTML(){
		return "";
	}	
	/**
	 * SetHTML
	 */
	public BANanoElement SetHTML(String html){
		return this;
	}

	/**
	 * Render
	 */
	public BANanoElement Render(String htmlTemplate, String jsonData){
		// Neither the template nor the JSON is parsed; the receiver comes back unchanged, as with
		// the other Render variants.
		return this;
	}
	/**
	 * Replace
	 */
	public BANanoElement Replace(String html){
		return this;
	}
	
	/**
	 * RenderReplace
	 */
	public BANanoElement RenderReplace(String htmlTemplate, String jsonData){
		return this;
	}

	/**
	 * Before
	 */
	public BANanoElement Before(String html){
		return this;
	}

	/**
	 * RenderBefore
	 */
	public BANanoElement RenderBefore(String htmlTemplate, String jsonData){
		return this;
	}

	/**
	 * After
	 */
	public BANanoElement After(String html){
		return this;
	}
	/**
	 * RenderAfter
	 */
	public BANanoElement RenderAfter(String htmlTemplate, String jsonData){
		return this;
	}

	/**
	 * Append
	 */
	public BANanoElement Append(String html){
		return this;
	}
	/**
	 * RenderAppend
	 */
	public BANanoElement RenderAppend(String htmlTemplate, String jsonData){
		return this;
	}

	/**
	 * Prepend
	 */
	public BANanoElement Prepend(String html){
		return this;
	}
	/**
	 * RenderPrepend
	 */
	public BANanoElement RenderPrepend(String html){
		return this;
	}

		/**
	 * Empty
	 */

	public BANanoElement Empty(){
		return this;
	}

	/**
	 * Remove
	 */
	public BANanoElement Remove(){
		return this;
	}

	/*
	 * Scroll
	 */
	public void Scroll(){
	}
		
	
	/**
	 * Length
	 */
	public int Length(){
		// Always zero, because no matched elements are stored.
		return 0;
	}
	
	/**
	 * GetStyle
	 */
	public String GetStyle(String property){
		return "";
	}
	/**
	 * SetStyle
	 */
	public void SetStyle(String jsonString){
	}
	
	/**
	 * Children
	 */
	public BANanoElement[] Children(String filter){
		// Returns null, not an empty array, so a Java caller must check the result before
		// iterating; the same holds for the other array lookups below.
		return null;
	}
	/**
	 * Siblings
	 */
	public BANanoElement[] Siblings(String filter){
		return null;
	}
	/**
	 * Get
	 */
	public BANanoElement Get(Object target){
		// Returns null, unlike the chaining methods, so calling a method directly on the result
		// would throw NullPointerException.
		return null;
	}
	/**
	 * Closest
	 */
	public BANanoElement[] Closest(String filter){
		return null;
	}
	/**
	 * Filter
	 */
	public BANanoElement[] Filter(String filter){
		return null;
	}
	/**
	 * Find
	 */
	public BANanoElement[] Find(String filter){
		return null;
	}
	/**
	 * First
	 */
	public BANanoElement[] First(){
		return null;
	}
	/**
	 * Last
	 */
	public BANanoElement[] Last(){
		return null;
	}
		
	/**
	 * Not
	 */
	public BANanoElement[] Not(String filter){
		return null;
	}
	/**
	 * Parent
	 */
	public BANanoElement[] Parent(String filter){
		return null;
	}

	/**
	 * ToObject
	 */
	public BANanoObject  ToObject(){
		// Null, so no wrapped object is ever available from here.
		return null;
	}
	

	/**
	 * Wrap
	 */
	public  BANanoElement Wrap(String html){
		// Returns null, whereas Before, After, Append and Prepend return this.
		return null;
	}

	
	/**
	 * Static and empty; calling it has no effect.
	 */
	public static void LIBRARY_DOC() {
	}
}
