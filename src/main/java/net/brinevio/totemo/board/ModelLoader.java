/*
 * Loads a vertex buffer model from the source data by asset id and hands it out through get;
 * release drops the reference so a later load can replace it.
 */
package net.brinevio.totemo.board;

import mojo.GlRenderer;
import mojo.VertexBuffer;

public final class ModelLoader extends Asset {
	protected ModelLoader() {
	}
	
	@Override
	public final void prepare() {
	}

	@Override
	public final void load(int assetId) {
		model = GlRenderer.loadModel(source.data, assetId, true);
	}
	
	@Override
	public final void release() {
		if(model != null) {
			model.onLoad();
			model = null;
		}
	}

	@Override
	public final int getId() {
		return id;
	}

	@Override
	public final VertexBuffer get() {
		return model;
	}
}
