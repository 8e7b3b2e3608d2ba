/*
 * Checks the pure helpers in Utils with fixed inputs. It covers membership decided from a user's
 * lifetime flag or expiry date, and the price, duration and image-URL strings built from numbers.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of Utils that the VIP, audio, pay and share jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void vipNeedsALifetimeMembershipOrAnExpiryStillAhead() {
        // A null user and a user with neither field both count as not VIP. An expiry one second in
        // the past is also rejected, while one day ahead (86400000 ms) passes.
        assertFalse(Utils.isVip(null));
        AVUser user = new AVUser();
        assertFalse(Utils.isVip(user));
        user.put("membershipExpiredAt", new Date(System.currentTimeMillis() - 1000));
        assertFalse(Utils.isVip(user));
        user.put("membershipExpiredAt", new Date(System.currentTimeMillis() + 86400000L));
        assertTrue(Utils.isVip(user));
        AVUser lifetime = new AVUser();
        lifetime.put("lifetimeMembership", true);
        assertTrue(Utils.isVip(lifetime));
    }

    @Test
    public void pricesDurationsAndImageUrls() {
        assertEquals("9.90", Utils.getStringPrice(9.9f));
        assertEquals("0.00", Utils.getStringPrice(null));
        assertEquals("01:05", Utils.durationToTime(65));
        // formatTime takes milliseconds and drops the remainder: 65999 ms is 65 whole seconds,
        // which gives the same 01:05 as durationToTime(65).
        assertEquals("01:05", Utils.formatTime(65999));
        assertEquals("1'5\"", Utils.getDurationString(65));
        assertEquals("45\"", Utils.getDurationString(45));
        assertEquals("http://img.example/a.jpg?imageView2/2/w/200", Utils.getImgUrl("http://img.example/a.jpg", 200));
        assertEquals("http://img.example/a.jpg?imageMogr2/crop/!x300a0a100", Utils.getCropByHeight("http://img.example/a.jpg", 100, 300));
    }
}
