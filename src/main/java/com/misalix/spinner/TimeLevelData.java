/*
 * Holds one timed level's target, time and reward, which are read only through getters.
 */
package com.misalix.spinner;

import v1.ConfigField;

public class TimeLevelData
{
    /**
     * No setter writes these fields; each is tagged with a ConfigField name (C, B, D) instead.
     */
    @ConfigField(name = "C")
    private long target;
    
    @ConfigField(name = "B")
    int time;
    
    /** 奖励点 */
    @ConfigField(name = "D")
    int reward;
    
    public TimeLevelData()
    {
    }
    
    
    /**
     * @return the reward
     */
    public int getReward()
    {
        return reward;
    }

    /**
     * @return the target
     */
    public long getTarget()
    {
        return target;
    }

    /**
     * @return the time
     */
    public int getTime()
    {
        return time;
    }
}
