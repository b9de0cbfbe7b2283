package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.misalix.common.utils.BackKeyObject;

public class BaseScreen implements Screen {
    protected BaseGame game;
    protected Stage stage;
    protected Color clearColor = new Color(0, 0, 0, 1);
    /** back-key handlers, top last; public so that BackKeyObject can push and pop */
    public final Array<BackKeyObject.BackKeyOp> backOp = new Array<BackKeyObject.BackKeyOp>();

    public BaseScreen(BaseGame game) {
        this.game = game;
        stage = new Stage(new ExtendViewport(Config.width, Config.height), game.getSpriteBatch());
    }

    public Stage getStage() {
        return stage;
    }

    public BaseGame getGame() {
        return game;
    }

    /** weight of one play of this screen for the ad policy */
    public float getAdValue() {
        return 1;
    }

    /** called by BaseGame when this screen has become the current one */
    public void onEnter() {
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        stage.act(delta);
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
