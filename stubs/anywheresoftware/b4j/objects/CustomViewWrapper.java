// Stand-in for the B4J runtime, which loads this library in real use and is served by no registry.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.objects.collections.Map;

public class CustomViewWrapper {
	public interface DesignerCustomView {
		void DesignerCreateView(PaneWrapper.ConcretePaneWrapper base, LabelWrapper lbl, Map args);
	}
}
