package com.misalix.entry;

import com.badlogic.gdx.assets.AssetManager;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;

/**
 * A screen shown while the game's AssetManager loads: once the loading is done (ok latches) and
 * isReady() holds, the subclass's render calls switchScreen() to move on.
 */
public abstract class BaseLoadingScreen extends BaseScreen {
    AssetManager am;
    boolean ok;

    public BaseLoadingScreen(BaseGame g) {
        super(g);
        am = Utils.getAssetManager();
    }

    /** runs when the screen is entered */
    public void init() {
    }

    public boolean isReady() {
        return true;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        init();
    }

    boolean isLoadingOK() {
        return ok;
    }

    public abstract void switchScreen();
}
