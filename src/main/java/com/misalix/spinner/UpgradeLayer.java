/*
 * An upgrade panel organised into tabs. Each Tab group holds the widgets for one upgrade, such as
 * title, description, from and to values with an arrow, price, a progress bar and an upgrade
 * button. Each TabButton controls one Tab: clicking it passes its id to the outer layer's
 * click_tab. select and unselect swap the button between its active and inactive textures and show
 * or hide its Tab.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ProgressBar;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;

public class UpgradeLayer extends Group {
    NinePatchActor bg;
    void click_tab(int id) {

    }

    //进阶层
    class Tab extends Group {
        int id;
        MyScaleButton upgrade;
        FontActor from, to;
        ScalableAnchorActor arrow;
        FontActor title;
        FontActor info; //简介
        FontActor upgrade_price;
        ProgressBar progressBar;
    }

    class TabButton extends MyScaleButton {
        Tab tab;
        int id;
        TextureRegion region_active, region_inactive;
        ScalableAnchorActor up;

        public TabButton(TextureRegion tr) {
            super(tr);
        }

        void setup(int id) {
            this.id = id;
        }

        /**
         * tab and both texture regions must be assigned before select or unselect is called, since
         * both methods use them directly.
         */
        void unselect() {
            setTextureRegion(region_inactive);
            tab.setVisible(false);
        }

        void select() {
            setTextureRegion(region_active);
            tab.setVisible(true);
        }

        @Override
        public void drawMe(SpriteBatch batch, float parentAlpha) {
            // Draws the up badge over the button image whenever the badge is visible; up must be
            // assigned before the first draw.
            super.drawMe(batch, parentAlpha);
            if (up.isVisible()) {
                up.drawMe(batch, parentAlpha);
            }
        }

        @Override public void onClick() {
            // Clicks go through the outer layer so it can handle switching between tabs.
            click_tab(id);
        }
    }
    Array<Tab> tabs = new Array<Tab>();
    Array<TabButton> tabButtons = new Array<TabButton>();
    MyBaseButton mask; //蒙版
}
