/*
 * Strategy ApnManager selects when the MNC is 01; it only stores its manager.
 */
package com.iflytek.util;

public final class UnicomStrategy extends ApnStrategy
{
    final ApnManager apnManager;

    public UnicomStrategy(ApnManager apnManager)
    {
        super(apnManager);
        this.apnManager = apnManager;
    }
}
