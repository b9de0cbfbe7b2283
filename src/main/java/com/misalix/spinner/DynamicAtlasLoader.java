package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.IntArray;
import com.misalix.common.Utils;

/**
 * Atlases by index (names from the NameMapper). The "white" index is the one in use and is never
 * unloaded; at most blackCapacity others ("blacks") stay loaded, the oldest going first.
 */
public class DynamicAtlasLoader {

    public interface NameMapper {
        String index2name(int i);
    }

    private NameMapper nameMapper;
    private int blackCapacity = 2;
    private int white = -1;
    /** black indices, least recently used first */
    private final IntArray blacks = new IntArray();

    public void setBlackCapacity(int blackCapacity) {
        this.blackCapacity = blackCapacity;
    }

    public void setNameMapper(NameMapper nameMapper) {
        this.nameMapper = nameMapper;
    }

    public synchronized TextureAtlas load_get(int i) {
        if (i != white) {
            blacks.removeValue(i);
            blacks.add(i);
            trim();
        }
        return Utils.load_get(nameMapper.index2name(i));
    }

    /** i becomes the one in use; the old one is kept as a black, so it is not unloaded now. */
    public synchronized void resetWhiteIndexSafely(int i) {
        if (i == white) {
            return;
        }
        blacks.removeValue(i);
        if (white >= 0) {
            blacks.add(white);
        }
        white = i;
        trim();
    }

    public synchronized void disposeBlacks() {
        for (int k = 0; k < blacks.size; k++) {
            Utils.unload(nameMapper.index2name(blacks.get(k)));
        }
        blacks.clear();
    }

    private void trim() {
        while (blacks.size > blackCapacity) {
            Utils.unload(nameMapper.index2name(blacks.removeIndex(0)));
        }
    }
}
