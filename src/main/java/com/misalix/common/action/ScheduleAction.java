/*
 * Calls su.schedule with a running count after a delay, then every interval seconds, ending when
 * it returns true or after repeat calls when repeat is positive.
 */
package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * 定时器
 */
public class ScheduleAction extends Action {

	ScheduleUnit su;
	float interval = 0f; // 执行间隔
	float delay;
	int count = 0;  // 当前执行了的需要计数
	int repeat = -1;
	float elapsed = 0;  // 真实经过的时间，用来确定前delay执行
	float tmp = 0;  // 用来记录执行间隔，超过间隔，就准备处理
	
	/**
	 * 每delta执行一次，无限重复.
	 */
	public ScheduleAction(ScheduleUnit su) {
		this.su = su;
	}
	/**
	 * 从delay开始定时执行，每interval执行一次，执行su.schedule, 可以在su.schedule返回true结束调用
	 * @param delay 执行第一次的延迟
	 * @param interval 执行间隔，可以是0
	 */
	public ScheduleAction(final ScheduleUnit su, float delay, float interval) {
		this.su = su;
		this.delay = Math.max(0, delay);
		this.interval = interval;
		this.elapsed = 0;
		this.tmp = interval; // 第一次直接执行
	}
	/**
	 * 从delay开始定时执行，每interval执行一次，重复repeat次
	 * @param delay 执行第一次的延迟
	 * @param interval 执行间隔，可以是0
	 */
	public ScheduleAction(final ScheduleUnit su, float delay, float interval, int repeat) {
		this(su, delay, interval);
		this.repeat = repeat;
	}


	@Override
	public boolean act(float delta) {
		boolean stop = false;
		// 无delay，则立即执行
		if ((elapsed += delta) < delay + delta) return stop;
		// 否则保证不超过间隔
		tmp += delta;
		if (tmp < interval) return stop;
		
		
		// Subtracting instead of zeroing keeps leftover time, so uneven frames do not drift the
		// schedule.
		tmp -= interval;
		boolean stop2 = false;
		if (su != null)
			stop2 = su.schedule(count);
		count++;
		
		if (stop2) return true;
		if (repeat > 0 && count >= repeat) return true;
		
		return stop;
	}

}
