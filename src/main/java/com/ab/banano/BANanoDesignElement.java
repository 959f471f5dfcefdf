/*
 * Serves as a designer custom view whose work is all empty. Creating the view only attaches a
 * resize manager with a no-op callback to the base pane. _initialize does nothing, and every
 * accessor returns a fixed empty string or null, so no state is kept between calls.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.CustomViewWrapper;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;

import javafx.scene.layout.Pane;

@BA.Hide
public class BANanoDesignElement implements CustomViewWrapper.DesignerCustomView{

 	@BA.Hide
 	public void _initialize(final BA ba, Object CallBack, final String CallBackName) {
 	}

    @Override
    public void DesignerCreateView(final PaneWrapper.ConcretePaneWrapper base, LabelWrapper lbl, Map args) {
        // The resize manager wraps the base pane with a null second argument and an empty
        // Runnable, so resizing the view runs no layout code.
        new PaneWrapper.ResizeEventManager((Pane)base.getObject(), null, new Runnable() {

            @Override
            public void run() {
            }});
    }

	
	public String Name() {
		return "";
	}
	
	
	public BANanoElement Target() {
		return null;
	}

	
	public String LayoutName() {
		return "";
	}

	
	public String Style() {
		return "";
	}

	
	public String Classes() {
		return "";
	}

	
	public String[] Extra() {
		return null;
	}

	
	public Object ModuleEventHandler() {
		return null;
	}
}
