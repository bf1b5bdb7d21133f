/*
 * Resource base whose update and draw hooks do nothing unless a subclass overrides them.
 */
package net.brinevio.totemo.board;

import mojo.Resource;

public class AnimatedNode extends Resource {
    public void update() {
    }

    public void draw() {
    }
}
