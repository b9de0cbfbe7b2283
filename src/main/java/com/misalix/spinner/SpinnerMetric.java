package com.misalix.spinner;

/**
 * Fields are package-private and stay 0 until same-package code sets them.
 */
public class SpinnerMetric {
	float fall_k;			//下降的速度系数
	float angular_impulse_k;	//反冲的角速度系数
	float jump_impulse_k;		//弹起速度系数
}
