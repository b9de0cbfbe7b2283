/*
 * A scene2d actor that draws a spinner from the image list of a JSON world file and runs its own
 * rotational physics instead of a Box2D body. updateSpinner loads the image records and looks up a
 * matching atlas region for each one, by index. act advances the rotation by the angular speed and
 * then damps the speed. applyImpulse changes the speed by the impulse divided by the inertia.
 * drawSpinner emits one textured quad per image, rotating its corner offsets by the actor rotation
 * and scaling them to pixels.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.misalix.platform.PlatformDC;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageInterface;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.WorldData;

/* 没有Box2d的Spinner
 * 其绘制和BoxSpinner一致, 但是不受Box2d的control
 * 使用自己的物理控制:
 *  角速度
 *  角阻尼
 *  转动惯量
 */
public class StimulantSpinner extends Actor {
    /**
     * Kept parallel to images: entry i is the region for image i, and a missing region (null)
     * makes drawSpinner skip that image.
     */
    private final Array<TextureRegion> regions = new Array<TextureRegion>();
    private Array<ImageData> images;
    /** from physics units to pixels */
    private float phy2pix = 1;

    /**
     * Scratch buffer for one quad: four vertices of five floats each (x, y, packed color, u, v).
     */
    private final float[] vertex = new float[20];
    SpinnerData spinnerData;
    private float angularSpeed; // angular velocity
    private float inertia;
    /**
     * Cached 1/I so applyImpulse can multiply instead of divide.
     */
    private float inertia_1;
    private float damping;

    StimulantSpinner(SpinnerData spinnerData, float phy2pix) {
        this.phy2pix = phy2pix;
        init(spinnerData);
    }

    /**
     * Must be called before applyImpulse. Until then inertia_1 is 0f, and impulses leave the speed
     * unchanged.
     */
    StimulantSpinner setInertia(float I) {
        this.inertia = I;
        this.inertia_1 = 1f / I;
        return this;
    }
    StimulantSpinner setDamping(float angularDamping) {
        this.damping = angularDamping;
        return this;
    }

    /**
     * 用于更换陀螺后的更新 */
    StimulantSpinner updateSpinner(SpinnerData spinnerData) {
        this.spinnerData = spinnerData;
        SpinnerTextureLoader loader = PlatformDC.get().getSpinnerLoader();
        TextureAtlas ta = loader.load_get(spinnerData.id);
        WorldData worldData = JsonLoader.load(spinnerData.getRubeName());

        images = worldData.getImageList();
        regions.clear();
        for (int i = 0; i < images.size; i++) {
            ImageData imageData = images.get(i);
            TextureRegion region = ta.findRegion(imageData.getFilename());
            regions.add(region);
        }

        return this;
    }

    void init(SpinnerData spinnerData) {
        updateSpinner(spinnerData);
    }

    ///////////////////////////////////////////////////////////////////////////

    public void draw(Batch batch, float parentAlpha) {
        drawSpinner(batch);
    }

    @Override
    public void act(float delta) {
        // The rotation advances with the speed from before damping, then the speed is multiplied
        // by 1/(1 + damping·delta). For example, damping 2 at delta 0.016 gives a factor 1/1.032,
        // about 0.969. Damping 0 keeps the speed constant.
        super.act(delta);
        // 匀速运动
        float rot = getRotation() + angularSpeed * delta;
        setRotation(rot);

        // 角阻尼
        angularSpeed *= 1f / (damping * delta + 1);
    }

    void applyImpulse(float angularImpulse) {
        // For example, an impulse of 0.6 on inertia 2 adds 0.3 rad/s.
        float dw = angularImpulse * inertia_1;
        angularSpeed += dw;
    }

    public float getAngularVelocity() {
        return angularSpeed;
    }

    public float getAngularVelocityRMin() {
        // Converts rad/s to revolutions per minute: ×60/(2π) = ×30/π, so 2π rad/s gives 60.
        return (float)(angularSpeed * 30 / Math.PI);
    }

    /** 当前Actor的累积旋转的绝对角度 */
    public float getAngle() {
        return getRotation();
    }

    /**
     * 绘制Box2d数据描述的Spinner*/
    public void drawSpinner(Batch batch) {
        for (int i = 0; i < images.size; i++) {
            drawSpinner(batch, i);
        }
    }

    void drawSpinner(Batch batch, int i) {

        ImageInterface imageData = images.get(i);
        TextureRegion region = regions.get(i);
        if (region == null)
            return;

        final Color color = getColor();
        float x = getX();
        float y = getY();
        // The actor rotation is used here as radians, not degrees.
        final float angle = getAngle(); // rad

        final float[] vx = imageData.getCornerX();
        final float[] vy = imageData.getCornerY();
        final int N = vx.length;
        // each vertex: x, y, color, u, v
        if (angle == 0) {
            // With zero rotation the trigonometry is skipped and the corners are only offset.
            // Actor x/y and the corners are both in physics units, and their sum is scaled to
            // pixels.
            for (int k = 0; k < N; k++ ) {
                vertex[0 + k * 5] = (vx[k] + x) * phy2pix;
                vertex[1 + k * 5] = (vy[k] + y) * phy2pix;
            }
        } else {
            // rotate (comes from point-mul complex)
            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);
            for (int k = 0; k < N; k++ ) {
                // Standard 2D rotation of each corner offset about the actor position.
                float xx = vx[k] * cos - vy[k] * sin;
                float yy = vx[k] * sin + vy[k] * cos;
                vertex[0 + k * 5] = (x + xx) * phy2pix;
                vertex[1 + k * 5] = (y + yy) * phy2pix;
            }
        }

        boolean flipX = imageData.getFlipX();
        float u = region.getU(), u2 = region.getU2();
        // A flipped image swaps u and u2 between the left and right vertices. Vertices 0 and 1
        // always get v2, and vertices 2 and 3 get v.
        if (flipX) {
            vertex[3] = u2; vertex[8] = u;
            vertex[13] = u; vertex[18] = u2;
        }
        else {
            vertex[3] = u; vertex[8] = u2;
            vertex[13] = u2; vertex[18] = u;
        }
        vertex[4] = vertex[9] = region.getV2();
        vertex[14] = vertex[19] = region.getV();

        // The color is packed once and written into every vertex.
        float floatColor = color.toFloatBits();
        for (int k = 0; k < N; k++)
            vertex[2 + k * 5] = floatColor;

        // Only the first N vertices of the buffer are submitted, five floats each.
        batch.draw(region.getTexture(), vertex, 0, N * 5);
    }
}
