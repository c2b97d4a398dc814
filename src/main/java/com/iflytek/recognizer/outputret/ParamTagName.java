/*
 * Declares a public class with no fields or methods.
 */
package com.iflytek.recognizer.outputret;

public class ParamTagName {

}
