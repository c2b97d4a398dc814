/*
 * Empty common supertype for record classes such as ApnInfo.
 */
package com.iflytek.util;

public abstract class BaseRecord
{
    public BaseRecord()
    {
    }
}
