/*
 * Shows a long through a font actor, formatting it into one reused StringBuilder with a pluggable
 * Formatter; without a formatter the text stays empty. dest holds the target and showValue what is
 * displayed, and setNumber with a duration adds an action that moves showValue toward dest each
 * frame, then calls onDone.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;

import java.util.Locale;

/**
 * {@link #setNumber(long)}和{@link #setNumber(long, float)}来修改显示的数字
 */
public class NumberActor extends FontActor {

	public interface Formatter {
		StringBuilder format(StringBuilder sb, long number);
	}
	
	/** 自动单位，比如100K,1.20M,12.3G
	 * */
	public static class AutoUnitFormatter implements Formatter{
		private static final long K = 1000;

		@Override
		public StringBuilder format(StringBuilder sb, long n) {
			sb.setLength(0);
			if (n < 100 * K){
				sb.append(n);
				return sb;
			}
			// K, M, G, T,
			int N = digitWidth(n); // 几位数
			long rest = n;
			// rest keeps the leading three digits; for 1234567, where N is 7, four divisions leave
			// 123.
			for (int i = N - 3; i > 0; --i) rest = rest / 10;
			char[] units = new char[]{'K', 'M', 'G', 'T', 'W', 'X', 'Y', 'Z'};
			// Continuing 1234567: the index is (7-1)/3-1 = 1, giving M, and N%3 of 1 prints 1.23M;
			// 123456 gives index 0 and N%3 of 0, so 123K.
			int unitIdx = (N - 1) / 3 - 1;
			if (unitIdx >= units.length){
				sb.append(n);
				return sb;
			}
			char u = units[unitIdx];
			switch (N % 3){
			case 0 :
				sb.append(rest).append(u);
				break;
			case 1:
				sb.append(rest / 100).append('.');
				// 小数部分保留两位
				if (rest % 100 < 10) sb.append('0');
				sb.append(rest % 100).append(u);
				break;
			case 2:
				sb.append(rest / 10).append('.').append(rest % 10).append(u);
				break;
			}
			return sb;
		}
	}
	
	public static final Formatter normal = new Formatter() {
		@Override
		public StringBuilder format(StringBuilder sb, long number) {
			sb.setLength(0);
			sb.append(number);
			return sb;
		}
	};
	
	public static final Formatter K_normal = new Formatter() {
		
		@Override
		public StringBuilder format(StringBuilder sb, long number) {
			sb.setLength(0);
			sb.append(String.format(Locale.US, "%,d", number));
			return sb;
		}
	};
	
	static int digitWidth(long n){
		int uw = 1;
		for (; n > 9; n /= 10) uw++;
		return uw;
	}

	long showValue;
	long dest; // destination, target
	final StringBuilder sb = new StringBuilder(16);
	Formatter formatter;
	
	
	public NumberActor(BitmapFont font) {
		super(font);
		super.setStr(sb);
	}
	
	/** 仅仅改变显示值 */
	private void setShowNumber(long showValue){
		this.showValue = showValue;
		sb.setLength(0);
		if (formatter != null)
			formatter.format(sb, showValue);
		resetSize();
	}
	
	public long getNumber(){
		return dest;
	}
	public long getShowValue() {
		return showValue;
	}


	/** 不触发{@link #onDone()} */
	public void initNumber(long n){
		this.showValue = n;
		this.dest = n;
		if (formatter != null){
			formatter.format(sb, n);
		}
	}
	public NumberActor setFormatter(Formatter formatter){
		this.formatter = formatter;
		return this;
	}

	/** 无过渡 */
	public void setNumber(long n){
		this.dest = n;
		this.setShowNumber(n);
	}
	/** 有过渡，会触发{@link #onDone()}
	 * @param duration 过渡时间，秒*/
	public void setNumber(final long n, final float duration){
		// Durations at or below the smallest positive float are applied at once, without onDone.
		if (duration <= Float.MIN_VALUE) { setNumber(n); return;}
		this.dest = n;
		final long initShowValue = this.showValue;
		final long d = n - initShowValue;
		// Clearing actions drops any transition still running; the new one starts from the value
		// shown at this moment.
		this.clearActions();
		this.addAction(new Action() {
			float elapsed = 0f;
			@Override
			public boolean act(float delta) {
				float t = MathUtils.clamp((elapsed += delta) / duration, 0, 1);
				// Example: from 0 to 100 over 2 seconds, after 0.5 seconds t is 0.25 and 25 is
				// shown; the final frame snaps to dest before onDone runs.
				showValue = initShowValue + Math.round((double) d  * t);
				boolean done = t >= 1;
				if (done){
					showValue = dest;
					onDone();
				}
				applyShowNumber(NumberActor.this, showValue);
				return done;
			}
		});
	}
	
	static void applyShowNumber(NumberActor na, long showValue){
		na.setShowNumber(showValue);
	}
	
	public void onDone(){
		
	}

}
