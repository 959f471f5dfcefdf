// Stand-in for the B4J runtime, which loads this library in real use and is served by no registry.
package anywheresoftware.b4j.objects;

/**
 * Empty, unlike B4J's Label wrapper.
 */
public class LabelWrapper {
}
