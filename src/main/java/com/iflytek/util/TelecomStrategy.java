package com.iflytek.util;

/**
 * Chosen by ApnManager when the carrier is China_Telecom.
 */
public final class TelecomStrategy extends ApnStrategy
{

    final ApnManager manager4;

    public TelecomStrategy(ApnManager apnManager)
    {
        super(apnManager);
        this.manager4 = apnManager;
    }
}
