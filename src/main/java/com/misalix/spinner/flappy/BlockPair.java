/*
 * One pair of upper and lower obstacle bodies in a Box2D world, built from WorldData, together
 * with the images drawn on them. init converts the pixel position and height to physics units,
 * then loads the bodies through Box2dLoader with this object as the hook. The hook pushes the body
 * named "up" up and the one named "down" down by half the height, and tags every fixture with this
 * pair. init then finds the two bodies by name, sets up an ImageDrawer and picks one of two skins
 * at random. reset moves an existing pair to a new place and gap so it can be reused.
 */
package com.misalix.spinner.flappy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.TextureMapper;
import com.misalix.rube.WorldData;

import misalix.core.base.BaseActor;
import misalix.core.base.Drawable;

/** 上下柱子一对 */

public class  BlockPair implements Drawable, Box2dLoader.Hook {
    public static final  String  TAG_BLOCK_UP = "up";
    public static final  String  TAG_BLOCK_DOWN = "down";
    FlappyLayer  layer;
    /**
     * Both are assigned in init; getCenterY, getX and reset need init to have run first.
     */
    Body up,  down;         // 上下两个刚体
    float  half_height_phy;
    ImageDrawer  imageDrawer;
    Array<TextureMapper>  skins = new Array<>();

    /**
     * The midpoint between the two bodies, in physics units.
     */
    public  float getCenterY() {
        return ((up.getPosition().y + down.getPosition().y) * 0.5f);
    }

    public  float getX() {
        return down.getPosition().x;
    }

    @Override
    public void init(WorldData worldData, World world) {

    }

    @Override
    public void finished(WorldData worldData, World world, Box2dLoader loader) {

    }

    @Override
    public void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef) {

    }

    @Override
    public void postLoadFixture(FixtureData fixtureData, Fixture fixture) {
        // Every fixture points back to this pair, so collision code can map any fixture to its
        // BlockPair.
        fixture.setUserData(this);
    }

    @Override
    public void preLoadBody(BodyData data, BodyDef def) {
        final String tag = data.getName();
        // Bodies without a name are loaded at their data position.
        if(tag == null)  return;

        if(tag.equals(TAG_BLOCK_UP)) {
            // The two bodies move apart by toPhy(h) in total, half up and half down.
            def.position.y += this.half_height_phy;
        } else if(tag.equals(TAG_BLOCK_DOWN)) {
            def.position.y -= this.half_height_phy;
        }
    }

    @Override
    public void postLoadBody(BodyData data, Body body) {
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha, BaseActor actor) {
        this.imageDrawer.draw(batch, actor.getColor());
    }

    ///////////
    //  inner
    //
    //
    void  init_skins() {
        // mapper1 looks up each texture name with "B" prepended, and mapper2 uses the name as is.
        // Each call appends both mappers again.
        final TextureAtlas ta = Utils.load_get("flappy.atlas");
        TextureMapper mapper1 = new TextureMapper() {
            @Override
            public TextureRegion mapR(String tex_name) {
                return ta.findRegion("B"+tex_name);
            }
        };
        TextureMapper mapper2 = new TextureMapper() {
            @Override
            public TextureRegion mapR(String tex_name) {
                return ta.findRegion(tex_name);
            }
        };
        this.skins.add(mapper1);
        this.skins.add(mapper2);
    }

    void  init(FlappyLayer layer,
               World world,
               WorldData block, float x, float y, float h) {
        this.layer = layer;
        this.init_skins();
        float x1 = layer.toPhy(x), y1 = layer.toPhy(y);
        this.half_height_phy = layer.toPhy(h) * 0.5f;

        Box2dLoader loader = new Box2dLoader();
        loader.setHook(this);
        loader.load(world, block, new Vector2(x1, y1));

        Array<Body>  bodies = loader.getBodies();
        Array<BodyData>  blocks = block.getBodyList();
        // Loaded bodies are matched to the body data list by index, so the loader must return them
        // in the same order.
        for(int i = 0,n = blocks.size; i < n; i++) {
            BodyData d = blocks.get(i);
            if(d.getName().equals(TAG_BLOCK_UP)) {
                this.up = bodies.get(i);
            } else if(d.getName().equals(TAG_BLOCK_DOWN)) {
                this.down = bodies.get(i);
            }
        }
        //     image
        Array<ImageData>  images = block.getImageList();
        this.imageDrawer = new ImageDrawer();
        // The drawer converts body positions to pixels at 50 pixels per physics unit.
        final  float phy2pix = 50.0f;
        imageDrawer.setPhy2Pix(phy2pix);
        imageDrawer.setup(images, bodies, null);
        this.randomSkin();
    }

    void randomSkin() {
        // Gives an index in [0, skins.size), so 0 or 1 with the two mappers.
        int kind = (int)(Math.random() * skins.size);
        this.imageDrawer.updateSkin(skins.get(kind));
    }

    void  reset(float x, float y, float gap) {
        // The gap is halved per side: a 300 px gap puts each body toPhy(150) from the center.
        // Unlike init, y here is an absolute center, not an offset added to the data's positions.
        float x1 = this.toPhy(x), y1 = toPhy(y), g = toPhy(gap) * 0.5f;
        // Taking both bodies out of the simulation while they are moved and putting them back
        // makes Box2D drop and rebuild their contacts at the new place.
        this.up.setActive(false);
        this.down.setActive(false);
        this.up.setTransform(x1, y1 + g, 0);
        this.down.setTransform(x1, y1 - g, 0);
        this.up.setActive(true);
        this.down.setActive(true);
        randomSkin();
    }

    float toPhy(float f) {
        return layer.toPhy(f);
    }


}
