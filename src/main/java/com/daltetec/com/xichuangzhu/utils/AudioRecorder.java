/*
 * Declares an empty class with no fields or methods.
 */
package com.daltetec.com.xichuangzhu.utils;

public class AudioRecorder {
}
