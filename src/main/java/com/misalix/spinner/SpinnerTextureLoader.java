/*
 * Keeps at most five spinner atlases loaded, as a least-recently-used cache. index and
 * textureAtlases are parallel lists with the newest use at the end. A hit moves both entries to
 * the end; a miss may unload the oldest entry before loading the new atlas through Utils.
 */
package com.misalix.spinner;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;

import java.util.ArrayList;
import java.util.List;

public class SpinnerTextureLoader {

	AssetManager assetManager;

	public SpinnerTextureLoader(AssetManager assetManager) {
		super();
		this.assetManager = assetManager;

		// Atlas names are precomputed for ids 0 to 74, so id 7 maps to "s7t.atlas".
		for (int i = 0; i < 75; ++i) {
			names.add(toAtlasName_(i));
		}

	}

	public synchronized TextureAtlas load_get(int spinnerId) {
		final int cs = cacheSize;
		int index = this.index.indexOf(spinnerId);
		if (index >= 0) {
			TextureAtlas atlas = textureAtlases.get(index);
			textureAtlases.removeIndex(index);
			textureAtlases.add(atlas);

			this.index.remove(index);
			this.index.add(spinnerId);
			return atlas;
		}
		// A full cache unloads the least recently used atlas before loading, but not the equipped
		// spinner's, which is on screen.
		if (this.index.size() >= cs) {
			// release
			int oldest = this.index.get(0) == PlatformDC.get().getSettings().getEquipIndex() ? 1 : 0;
			final int id = this.index.get(oldest);
			textureAtlases.removeIndex(oldest);
			this.index.remove(oldest);
			Utils.unload(toAtlasName(id));
		}

		// need load
		TextureAtlas atlas = Utils.load_get(toAtlasName(spinnerId));

		textureAtlases.add(atlas);
		this.index.add(spinnerId);
		return atlas;
	}

	void prepareFor(int spinnerId, int kept) {
		// Loads ids from spinnerId - kept to spinnerId + kept, clamped to 0..74. A range of more
		// than five ids is larger than the cache, so the first ones loaded are evicted again.
		int st = Math.max(0, spinnerId - kept);
		int ed = Math.min(spinnerId + kept, 74);
		for (int i = st; i <= ed; ++i) {
			load_get(i);
		}
	}

	void prepareForShow(int spinnerId, int kept, List<SpinnerData> spinnerArray) {
		int st = Math.max(0, spinnerId - kept);
		int ed = Math.min(spinnerId + kept, 74);
		for (int i = st; i <= ed; ++i) {
			// Here the range covers list positions, and the id stored at each position is loaded,
			// so the list needs entries up to ed.
			load_get(spinnerArray.get(i).getId());
		}
	}

	String toAtlasName(int spinnerId) {
		return names.get(spinnerId);
	}

	String toAtlasName_(int spinnerId) {
		return "s" + spinnerId + "t" + ".atlas";
	}

	final int cacheSize = 5;

	Array<String> names = new Array<>();

	final Array<TextureAtlas> textureAtlases = new Array<>();
	final List<Integer> index = new ArrayList<>();

}
