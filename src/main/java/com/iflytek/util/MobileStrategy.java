/*
 * Strategy ApnManager selects when the MNC is 00 or 02; it only stores its manager.
 */
package com.iflytek.util;

public final class MobileStrategy extends ApnStrategy
{
    final ApnManager apnManager;
    
    public MobileStrategy(ApnManager apnManager)
    {
        super(apnManager);
        this.apnManager = apnManager;
    }
}
