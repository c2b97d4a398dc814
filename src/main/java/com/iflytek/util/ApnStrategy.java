/*
 * Base type holding the ApnManager that a carrier strategy was built for.
 */
package com.iflytek.util;

public abstract class ApnStrategy
{
    final ApnManager manager;

    public ApnStrategy(ApnManager apnManager)
    {
        this.manager = apnManager;
    }
}
