/*
 * Declares an empty public class with no members of its own.
 */
package com.iflytek.recognizer.util;

public class TipContent {
}
