/*
 * Stage whose GL viewport rectangle is computed by ScreenRatio rather than by its scene2d
 * viewport. setViewport fills the integer rectangle and sets the stage bounds, and applyViewport
 * pushes that rectangle to GL. setViewport must therefore run first, because before it the
 * rectangle is all zeros.
 */
package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class StageV extends Stage
{

    int x;
    int y;
    int width;
    int height;
    ScreenRatio.Viewport viewport;

    public StageV()
    {
        super();
    }

    public StageV(float worldWidth, float worldHeight, boolean keepAspect, SpriteBatch batch)
    {
        // keepAspect picks an ExtendViewport, which keeps the world aspect ratio; otherwise a
        // StretchViewport fills the screen.
        super(keepAspect ? new ExtendViewport(worldWidth, worldHeight)
                : new StretchViewport(worldWidth, worldHeight), batch);
    }

    public void applyViewport()
    {
        Gdx.gl.glViewport(x, y, width, height);
    }

    public void setViewport(float worldWidth, float worldHeight, float r2w, float deviceWidth,
            float deviceHeight, float deviceDesireWidth)
    {
        viewport = ScreenRatio.setViewport(worldWidth, worldHeight, r2w, deviceWidth, deviceHeight,
                deviceDesireWidth);
        ScreenRatio.setBounds(this, worldWidth, worldHeight, viewport.x, viewport.y, viewport.w,
                viewport.h);
        x = Math.round(viewport.x); y = Math.round(viewport.y);
        width = Math.round(viewport.w); height = Math.round(viewport.h);

        System.out.printf("stageV: xy=(%d, %d), size=(%d x %d)\n", x, y, width, height);
    }
}
