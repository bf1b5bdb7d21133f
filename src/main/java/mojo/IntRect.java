/*
 * Mutable integer rectangle stored as its four edges, set in place by set and compared by value in
 * equals.
 */
package mojo;

public final class IntRect
		extends Task
{
	public int left;
	public int top;
	public int right;
	public int bottom;
	
	public final void set(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	@Override
	public final boolean equals(Object o)
	{
		// Null fails the instanceof test, so equals(null) returns false.
		if (!(o instanceof IntRect))
			return false;
		
		if (this == o)
			return true;
		
		IntRect r = (IntRect)o;
		
		return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
	}
}
