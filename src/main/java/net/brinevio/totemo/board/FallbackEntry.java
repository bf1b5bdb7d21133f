/*
 * Declares a Task subclass that adds no members of its own.
 */
package net.brinevio.totemo.board;

import mojo.Task;

public final class FallbackEntry extends Task {
}
