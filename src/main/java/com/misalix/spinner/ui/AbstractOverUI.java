package com.misalix.spinner.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.Bundle;
import com.misalix.platform.Hub;

public abstract class AbstractOverUI extends UIEffect
		implements BackKeyObject.BackKeyOp, Hub.Listener<Bundle>
{
	/**
	 * Pushes this overlay as the back-key handler for the current screen.
	 */
	protected void onEnter()
	{
		super.onEnter();
		BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
		Group p = getParent();
		// The mask is inserted just before this overlay so it draws behind it. It exists only if
		// setup ran before entering.
		if (p != null && mask != null)
			p.addActorBefore(this, mask);
	}

	protected void onExit()
	{
		super.onExit();
		if (mask != null)
			mask.remove();
	}


	/** Subclass override this to handle Hub messgage, be default it ignores it. */
	@Override
	public boolean receiveMessage(int code, Bundle data)
	{
		return false;
	}

	@Override
	public void onBack(BaseScreen screen)
	{

	}

	public void setup(Bundle data)
	{
		mask = createMask();
	}

	Actor mask;

    /** Creates a "Mask" background that may be added to stage. Subclass classes can add Mask to stage properly.*/
	Actor createMask()
	{
		// Returning null means no mask is ever added.
		return null;
	}
}
