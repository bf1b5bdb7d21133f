/*
 * Base for form fields: it holds an index, a title and an active flag for subclasses. enter stores
 * the scene to go back to, then calls the buildToolbar hook, which subclasses override to add
 * buttons to the given group.
 */
package net.brinevio.totemo.board;

import mojo.Component;
import mojo.Scene;

public class FormField extends Component {
	private int index;
	protected String title;
	/** Scene passed to enter(). */ protected Scene parent;
	protected boolean active;
	
	public final int getIndex() {
		return index;
	}
	
	public final void setIndex(int index) {
		this.index = index;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}
	
	/** Stores the parent scene and builds the tool bar. */
	protected final void enter(Scene parent, Group root) {
		// Subclasses use parent as the scene to return to, or as the previous scene for the next
		// one.
		this.parent = parent;
		buildToolbar(root);
	}
	
	/** Adds tool bar buttons; none by default. */
	protected void buildToolbar(Group root) {
	}
}
