package com.misalix.common;

/**
 * A screen entered by pushShop keeps the screen it was pushed over alive, so the shop can go back
 * to it (or dispose it) when it closes.
 */
public class ShopScreen extends BaseScreen {
    private BaseScreen oldScreen;

    public ShopScreen(BaseGame game) {
        super(game);
    }

    public static void pushShop(ShopScreen shop) {
        BaseGame g = shop.game;
        shop.oldScreen = g.getBaseScreen();
        g.keep = shop.oldScreen;
        g.setScreen(shop);
    }

    public BaseScreen getOldScreen() {
        return oldScreen;
    }
}
