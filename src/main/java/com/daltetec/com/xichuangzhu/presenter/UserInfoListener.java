/*
 * Callbacks through which UserInfoPresenter's pickers report the chosen gender, birthday or
 * region.
 */
package com.daltetec.com.xichuangzhu.presenter;

import java.util.Date;

/**
 * Results of the profile pickers of UserInfoPresenter.
 */
public interface UserInfoListener {

    void checkSex(String txt);

    void checkDate(Date date, boolean isPresent);

    void checkRegion(String province, String city, String district);
}
