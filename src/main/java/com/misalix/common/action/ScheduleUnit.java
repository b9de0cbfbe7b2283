package com.misalix.common.action;

/**
 * Work that ScheduleAction runs; count is the number of earlier runs. Returning true stops it.
 */
public interface ScheduleUnit {
    boolean schedule(int count);
}
