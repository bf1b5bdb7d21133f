/*
 * A single callback, perform, to run after an object is collected.
 */
package mojo;

/**
 * Work to run once a registered object has been collected (Platform.registerCleanup). It must not
 * hold that object, or the object never becomes collectable.
 */
public interface Cleanup
{
	void perform();
}
