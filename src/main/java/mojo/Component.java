/*
 * Keeps listeners in an array that is never changed in place: every add or remove builds a new
 * one. fireEvent loops over the array it read first, so listeners added or removed during an event
 * take effect from the next event.
 */
package mojo;

/**
 * A task with listeners. fireEvent hands each listener onEvent(type, this, param), in the order
 * they were added.
 */
public class Component extends Task
{
	/**
	 * Never null; an empty array means no listeners.
	 */
	private Base[] listeners = new Base[0];

	public final void setListener(Base listener)
	{
		// Replaces every listener with this one, or removes them all for null.
		listeners = listener == null ? new Base[0] : new Base[] { listener };
	}

	public final Base getListener()
	{
		return listeners.length == 0 ? null : listeners[0];
	}

	public final void addListener(Base listener)
	{
		// A listener already present is not added twice.
		for (int i = 0; i < listeners.length; i++)
			if (listeners[i] == listener)
				return;

		Base[] array = new Base[listeners.length + 1];
		System.arraycopy(listeners, 0, array, 0, listeners.length);
		array[listeners.length] = listener;
		listeners = array;
	}

	public final void removeListener(Base listener)
	{
		for (int i = 0; i < listeners.length; i++)
			if (listeners[i] == listener)
			{
				// Only the first match is removed; an absent listener leaves the array unchanged.
				Base[] array = new Base[listeners.length - 1];
				System.arraycopy(listeners, 0, array, 0, i);
				System.arraycopy(listeners, i + 1, array, i, array.length - i);
				listeners = array;
				return;
			}
	}

	public void fireEvent(int type, Object param)
	{
		// Local copy: changes to the listeners during this loop do not alter the array being
		// walked.
		Base[] array = listeners;

		for (int i = 0; i < array.length; i++)
			array[i].onEvent(type, this, param);
	}
}
