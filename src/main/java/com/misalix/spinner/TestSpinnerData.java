/*
 * One CSV row of integer test parameters. Columns A, B and C map to inertia, damping and impulse,
 * and the getters divide by 1000, so A = 1500 gives I() = 1.5.
 */
package com.misalix.spinner;

import com.smilerlee.util.lcsv.Column;

//对应csv中的一行
public class TestSpinnerData {
    //转动惯量
    @Column(name = "A")
    int inertia;

    @Column(name = "B")
    int damping;

    @Column(name = "C")
    int impulse;

    public float I() {
        return inertia / 1000f;
    }

    public float D() {
        return damping / 1000f;
    }

    public float getImpulse() {
        return impulse / 1000f;
    }
}
