package com.iflytek.util;

/**
 * Chosen by ApnManager when the carrier is China_Unicom.
 */
public final class UnicomStrategy extends ApnStrategy
{
    final ApnManager manager5;

    public UnicomStrategy(ApnManager apnManager)
    {
        super(apnManager);
        this.manager5 = apnManager;
    }
}
