/*
 * Abstract holder of a model built from a pack DataBlock; subclasses implement prepare, load,
 * release and the getters over the protected source, model and id fields.
 */
package net.brinevio.totemo.board;

import mojo.DataBlock;
import mojo.VertexBuffer;

/**
 * A loadable model (ModelLoader is the only kind): built from the raw bytes of source, a pack
 * DataBlock, held in model from load until release. id names it.
 */
public abstract class Asset {
	protected DataBlock source;
	protected VertexBuffer model;
	protected int id;

	public abstract void prepare();

	public abstract void load(int assetId);

	public abstract void release();

	public abstract int getId();

	public abstract VertexBuffer get();
}
