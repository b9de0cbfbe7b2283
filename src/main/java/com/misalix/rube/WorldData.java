package com.misalix.rube;

import com.badlogic.gdx.utils.Array;

/**
 * One RUBE scene as read from its JSON file: bodies in file order and images. Read-only once
 * loaded, so JsonLoader shares one instance per path.
 */
public class WorldData {
    final Array<BodyData> bodyList = new Array<BodyData>();
    final Array<ImageData> imageList = new Array<ImageData>();

    public Array<BodyData> getBodyList() {
        return bodyList;
    }

    public Array<ImageData> getImageList() {
        return imageList;
    }
}
