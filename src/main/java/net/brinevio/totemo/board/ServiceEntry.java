/*
 * Holds one table row as three strings: key, value and label.
 */
package net.brinevio.totemo.board;

import mojo.Task;

public final class ServiceEntry extends Task {
	public String key;
	public String value;
	public String label;
}
