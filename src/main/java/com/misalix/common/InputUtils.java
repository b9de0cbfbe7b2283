package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class InputUtils {
    /** True in the one frame in which BACK (or ESCAPE on a desktop) went down. */
    public static boolean isBackKeyOK() {
        return Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE);
    }
}
