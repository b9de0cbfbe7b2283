/*
 * Turns touch input on a CActor into OnClick callbacks. touchDown rejects the press unless the
 * owner is Touchable.enabled, then asks the onTouchDown hook. touchUp asks the onTouchUp hook and,
 * if it agrees, repeats the owner's hit test at the release point, calling invokeClick only when
 * the pointer is still over the owner. Subclasses override the protected hooks to add feedback and
 * choose between click_now and click_next_frame, and the tag reaches the callback as its code.
 */
package misalix.core.base;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * 默认按钮监听实现
 */
public class BaseButtonListener extends InputListener {
    private CActor owner;
    /**
     * Passed unchanged to OnClick.onClick as its code, and stays 0 until setTag is called.
     */
    private int tag;
    private OnClick clicker;

    public BaseButtonListener(CActor owner, OnClick clicker) {
        this.owner = owner;
        this.clicker = clicker;
    }

    public CActor getActor() {
        return owner;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Returns this so the tag can be set in a chain right after Factory.makeButton.
     */
    public BaseButtonListener setTag(int tag) {
        this.tag = tag;
        return this;
    }

    public OnClick getClicker() {
        return clicker;
    }

    public void setClicker(OnClick clicker) {
        this.clicker = clicker;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        //当按钮不可点击时, 无特殊处理, 不拦截事件（给后面的actor处理）
        if (owner.getTouchable() != Touchable.enabled) {
            return false;
        }
        // Returning true lets scene2d send the later touchDragged and touchUp of this pointer to
        // this listener; returning false means touchUp never reaches it.
        return onTouchDown(event, x, y);
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        onTouchMove(event, x, y);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (onTouchUp(event, x, y)) {
            //当且仅当按钮被点中后, 才触发点击
            //hit 的 touchable 参数取决于按钮当前是否可点击
            if (owner.hit(x, y, owner.getTouchable() == Touchable.enabled) != null) {
                // x and y are in the owner's local coordinates, so a release outside the area its
                // Hittable accepts drops the click.
                invokeClick();
            }
        }
    }

    protected void onTouchMove(InputEvent event, float x, float y) {
    }

    /**
     * return true : 可点中, 这个会触发click
     */
    protected boolean onTouchUp(InputEvent event, float x, float y) {
        return true;
    }

    /**
     * return true : 可点中, 这会进行下一步 find click hit , ...
     */
    protected boolean onTouchDown(InputEvent event, float x, float y) {
        return true;
    }

    protected void invokeClick() {
        click_now();
    }

    /**
     * Queues a one-shot Action on the owner: the first act call only counts a frame and returns
     * false, and the second fires the callback and returns true, which removes the action. The
     * click therefore lands one act pass after touchUp, and only while the owner keeps being
     * acted.
     */
    protected final void click_next_frame() {
        owner.addAction(new Action() {
            int frames = 0;

            @Override
            public boolean act(float delta) {
                if (frames < 1) {
                    frames++;
                    return false;
                }
                clicker.onClick(owner, tag);
                return true;
            }
        });
    }

    protected final void click_now() {
        clicker.onClick(owner, tag);
    }

}
