package com.misalix.common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * setScreen only records the next screen; switchScreen applies it at the start of the next frame,
 * so screens can be changed from inside stage.act. The outgoing screen is disposed, except the one
 * a shop was pushed over (ShopScreen.pushShop), which the shop disposes or shows again itself.
 */
public class BaseGame extends Game {
    protected AssetManager assetManager;
    private SpriteBatch batch;
    private Screen next;
    /** the screen a shop was pushed over; it survives the switch */
    Screen keep;

    @Override
    public void create() {
        Utils.game = this;
        assetManager = new AssetManager();
        batch = new SpriteBatch();
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    public SpriteBatch getSpriteBatch() {
        return batch;
    }

    public BaseScreen getBaseScreen() {
        return (BaseScreen) getScreen();
    }

    @Override
    public void setScreen(Screen screen) {
        next = screen;
    }

    public void switchScreen() {
        if (next == null)
            return;
        Screen old = getScreen();
        Screen s = next;
        next = null;
        super.setScreen(s);
        if (old != null && old != s && old != keep)
            old.dispose();
        keep = null;
        if (s instanceof BaseScreen)
            ((BaseScreen) s).onEnter();
    }

    @Override
    public void render() {
        switchScreen();
        if (screen != null)
            screen.render(Math.min(Gdx.graphics.getDeltaTime(), Config.max_delta));
    }

    @Override
    public void dispose() {
        super.dispose();
        if (screen != null)
            screen.dispose();
        batch.dispose();
        assetManager.dispose();
    }
}
