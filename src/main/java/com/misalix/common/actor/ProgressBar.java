/*
 * Draws a background region and, from the same left edge, the foreground cropped to a width set by
 * setPercent; both are placed around the actor position by its anchor, and the reported size is
 * the background's.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class ProgressBar extends AnchorActor {
	TextureRegion background, foreground;
	TextureRegion tmp;
	float percent;
	float borderL, borderR;
	
	public ProgressBar(TextureRegion background, TextureRegion foreground) {
		super();
		this.background = background;
		this.foreground = foreground;
		tmp = new TextureRegion(foreground, 0, 0, 0, foreground.getRegionHeight());
	}
	
	public void setPercent(float percent){
		// The percent is clamped to 0..1 and the width rounded: with a 200-pixel foreground,
		// borders of 10 and 0.5, width is 10 + 0.5 * 180 = 100. Borders only count from the next
		// call.
		percent = this.percent = MathUtils.clamp(percent, 0, 1);
		// borderL + percent * (W - borderL - borderR).
		int x = MathUtils.round(borderL + percent * (foreground.getRegionWidth() - borderL - borderR));
		tmp.setRegionWidth(x);
	}
	
	public void setBorder(float left, float right){
		this.borderL = left;
		this.borderR = right;
	}

	@Override
	public void drawMe(SpriteBatch batch, float parentAlpha) {
		if (background == null) return ;
		float w = background.getRegionWidth();
		float h = background.getRegionHeight();
		float x = getX() - w * getAnchorX();
		float y = getY() - h * getAnchorY();
		batch.draw(background, x, y);

		float h2 = tmp.getRegionHeight();
		float y2 = getY() - h2 * getAnchorY();
		batch.draw(tmp, x, y2);
	}

	@Override
	public float getHeight() {
		return background.getRegionHeight();
	}

	@Override
	public float getWidth() {
		return background.getRegionWidth();
	}

}
