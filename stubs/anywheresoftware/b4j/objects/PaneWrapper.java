// Stand-in for the B4J runtime, which loads this library in real use and is served by no registry.
package anywheresoftware.b4j.objects;

import javafx.scene.layout.Pane;

public class PaneWrapper {
	public static class ConcretePaneWrapper {
		protected Pane pane;

		/**
		 * Null here, as nothing sets pane.
		 */
		public Object getObject() {
			return pane;
		}
	}

	/** Runs its Runnable whenever the pane's width or height changes. */
	public static class ResizeEventManager {
		public ResizeEventManager(Pane pane, Object owner, final Runnable onResize) {
			pane.widthProperty().addListener((o, before, after) -> onResize.run());
			pane.heightProperty().addListener((o, before, after) -> onResize.run());
		}
	}
}
