/*
 * Phone-number check whose body returns true for every input.
 */
package com.daltetec.com.xichuangzhu.utils;

public class PhoneNumberTools {

    public static boolean verifyPhoneNumber(String phoneNumber){
        return true;
    }
}
