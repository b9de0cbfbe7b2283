package com.misalix.spinner;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainGame;
import com.misalix.platform.Bundle;
import com.misalix.platform.Settings;
import com.misalix.spinner.jump.JumpScreen;
import com.misalix.spinner.ui.LevelScreen;
import com.misalix.spinner.ui.LevelUI;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static com.misalix.GdxTestSupport.*;
import static org.junit.Assert.*;

/** The mode menu and the level picker, reached from the main menu as a player does. */
public class LevelJobsTest {

    /** Every picture under {@code root} showing the atlas region {@code name}. */
    static List<ScalableAnchorActor> all(Group root, String name) {
        List<ScalableAnchorActor> out = new ArrayList<>();
        for (Actor a : root.getChildren()) {
            if (a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion() instanceof TextureAtlas.AtlasRegion
                && name.equals(((TextureAtlas.AtlasRegion) ((ScalableAnchorActor) a).getTextureRegion()).name))
                out.add((ScalableAnchorActor) a);
            if (a instanceof Group) out.addAll(all((Group) a, name));
        }
        return out;
    }

    static List<String> texts(Group root) {
        List<String> out = new ArrayList<>();
        for (Actor a : root.getChildren()) {
            if (a instanceof FontActor) out.add(String.valueOf(((FontActor) a).getStr()));
            if (a instanceof Group) out.addAll(texts((Group) a));
        }
        return out;
    }

    /** Boots a player who has played before, closes the first-run daily bonus and opens the mode menu. */
    public static MainGame toModeMenu(Consumer<Preferences> saved) {
        MainGame game = bootToMenu(p -> {
            p.putInteger(Settings.PLAY_COUNT, 3);
            saved.accept(p);
        });
        ScalableAnchorActor close = find(game.getBaseScreen().getStage().getRoot(), "btnX");
        if (close != null) tap(close);
        // the dialog scales out before the menu takes taps again
        assertTrue(waitFor(() -> close == null || close.getStage() == null, 3000));
        tap(find(game.getBaseScreen().getStage().getRoot(), "games"));
        assertTrue(waitFor(() -> game.getScreen() instanceof L2MenuScreen, 5000));
        return game;
    }

    /** The result bundles (hub 23) the running game sends from now on, each with the coins held then. */
    public static List<Bundle> results() {
        return listen(MessageChannels.END_GAME).results;
    }

    /** From the mode menu: the mode button, then the level picker's current (blue) level. */
    public static void openCurrentLevel(MainGame game, String mode) {
        tap(find(game.getBaseScreen().getStage().getRoot(), mode));
        assertTrue(waitFor(() -> game.getScreen() instanceof LevelScreen, 5000));
        tap(find(game.getBaseScreen().getStage().getRoot(), "bgBlue"));
        assertTrue(waitFor(() -> game.getScreen() instanceof BaseSpinnerScreen, 5000));
    }

    @Test
    public void modeMenuShowsProgressAndThePickerOpensADoneLevel() {
        MainGame game = toModeMenu(p -> {
            p.putInteger(Settings.LEVEL_TIME, 5);
            p.putInteger(Settings.LEVEL_JUMP, 2);
            p.putInteger(Settings.LEVEL_FLAPPY, 7);
            p.putLong(Settings.TOSS_BEST_SCORE, 12345);
        });
        Group l2 = game.getBaseScreen().getStage().getRoot();
        List<String> shown = texts(l2);
        assertTrue(shown.toString(), shown.containsAll(List.of("5%", "2%", "7%", "/100",
            Helper.formatInt4(null, 12345).toString())));

        tap(find(l2, "modeJump"));
        assertTrue(waitFor(() -> game.getScreen() instanceof LevelScreen, 5000));
        Group picker = game.getBaseScreen().getStage().getRoot();
        assertEquals(2, all(picker, "bgGreen").size());
        assertEquals(1, all(picker, "bgBlue").size());
        assertEquals(97, all(picker, "bgLock").size());
        assertTrue(texts(picker).contains("2/100"));

        // a drag that starts on the title band, above the board, leaves the list where it is
        LevelUI list = (LevelUI) picker.getChildren().select(a -> a instanceof LevelUI).iterator().next();
        float y0 = list.getY();
        runOnGdx(() -> {
            touch(picker.getStage(), 300, 710, 0);
            touch(picker.getStage(), 300, 790, 1);
            touch(picker.getStage(), 300, 790, 2);
        });
        assertEquals(y0, list.getY(), 0);

        // a locked level does not open; a done level opens with its index
        tap(all(picker, "bgLock").get(0));
        tap(all(picker, "bgGreen").get(1));
        assertTrue(waitFor(() -> game.getScreen() instanceof JumpScreen, 5000));
        assertEquals(Integer.valueOf(1), ((JumpScreen) game.getScreen()).getConfig().get("lv", Integer.class));
    }
}
