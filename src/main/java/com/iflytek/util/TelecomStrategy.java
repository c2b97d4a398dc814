/*
 * Strategy ApnManager selects when the MNC is 03 or 05; it only stores its manager.
 */
package com.iflytek.util;

public final class TelecomStrategy extends ApnStrategy
{

    final ApnManager apnManager;

    public TelecomStrategy(ApnManager apnManager)
    {
        super(apnManager);
        this.apnManager = apnManager;
    }
}
