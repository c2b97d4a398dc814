/*
 * Strategy ApnManager selects for unmatched carriers; it only stores its manager.
 */
package com.iflytek.util;

public final class DefaultStrategy extends ApnStrategy
{

    final ApnManager apnManager;

    public DefaultStrategy(ApnManager apnManager)
    {
        super(apnManager);
        this.apnManager = apnManager;
    }
}
