/*
 * Declares a contract that supplies an optional page type and an optional map of string extras.
 */
package com.youzan.mobile.growinganalytics

interface PageInfoCollectHelper {
    fun onPageType(): String?
    fun onExtras(): MutableMap<String, String>?
}
