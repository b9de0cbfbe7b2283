/*
 * A game implements this contract to hold daily-bonus state: last claim time, claim count and
 * period. The nested helper checks the network and then compares day numbers against server time.
 */
package com.misalix.common;

import com.misalix.platform.PlatformDC;

public interface DailyBonus {

	public boolean isNetOpen();
	
	public void showOfflineLayer();
	
	public long getLastBonusTime();

	public int getBonusCount();
	
	public void save(long bonusTime, int bonusCount);
	
	public int getPeriodDays();
	
	public void addAward(int bonusCount);
	
	public void onClaim();
	
	public static class DailyBonusUtil {
		
		static boolean isClaimedToday (DailyBonus ins, long serverTime) {
			// 获取离线时间
			PlatformDC.get();
			long lastBonusTime = ins.getLastBonusTime();
			// A last-claim time of zero or less means nothing has been claimed yet.
			if (lastBonusTime <= 0) return false;
			// 1 day 是不是同一天？
			long bt = lastBonusTime/(24*3600L);
			// Integer division by 86400 treats times as seconds; for example, 90000 and 100000
			// both give day 1, so they count as the same day.
			long now = serverTime/(24*3600L);
			return now == bt;
		}
		/**
		 * onclick period chest
		 */
		static void onclick(DailyBonus ins, int bonusCount) {
			if (!ins.isNetOpen()) {
				ins.showOfflineLayer();
				return;
			}	
			// 获取服务器时间
			long serverTime = PlatformDC.get().getStartServerTime();
			isClaimedToday(ins, serverTime);
		}
	}
}
