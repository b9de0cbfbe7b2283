/*
 * Adds enter and exit animations to UI. scale_in starts the group at scale 0.1 and grows it to
 * 0.9, then onScaleInDone makes it touchable again. scale_out shrinks and fades it in parallel,
 * then removes it and calls onExit. Both turn on transform so the group's scale is applied to its
 * children, and both disable touch while they run.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;

public class UIEffect extends UI {
	public UIEffect() {
		super(0);
	}
	public UIEffect(int glv) {
		super(glv);
	}
	
	@Override
	protected void onEnter() {
	}
	protected void onExit(){}

	public UIEffect scale_out(){
		return scale_out(0.2f);
	}
	public UIEffect scale_out(float duration){
		setTransform(true);
		setTouchable(Touchable.disabled);
		
		// Scale and fade run together over the same duration; removal and onExit follow only after
		// both finish.
		ScaleToAction act1 = Actions.scaleTo(0.1f, 0.1f, duration);
		AlphaAction act2 = Actions.alpha(0, duration);
		Action act3 = new Action(){

			@Override
			public boolean act(float delta) {
				UIEffect.this.remove();
				onExit();
				return true;
			}
			
		};
		
		addAction(Actions.sequence(Actions.parallel(act1, act2), act3));
		
		return this;
	}
	
	public UIEffect scale_in(){
		return scale_in(0.4f, Interpolation.swingOut);
	}
	public UIEffect scale_in(float duration){
		// A null interpolation leaves the scale linear in scene2d's temporal actions.
		return scale_in(duration, null);
	}
	public UIEffect scale_in(float duration, Interpolation interpolation){
		setTransform(true);
		setTouchable(Touchable.disabled);
		setScale(0.1f);
		
		addAction(Actions.sequence(
				Actions.scaleTo(0.9f, 0.9f, duration, interpolation), 
				new Action(){
					
					@Override
					public boolean act(float delta) {
						onScaleInDone();
						return true;
					}
				}));
		return this;
	}

	protected void onScaleInDone(){
		setTouchable(Touchable.enabled);
	}

}
