package misalix.core.base;

/**
 * 点击回调. code 为监听器的 tag
 */
public interface OnClick {

    /**
     * a is the listener's owner, and code is its tag, 0 unless setTag was called.
     */
    void onClick(CActor a, int code);

}
