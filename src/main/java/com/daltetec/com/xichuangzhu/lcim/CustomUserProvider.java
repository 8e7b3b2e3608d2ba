/*
 * Supplies chat user profiles to LeanCloud ChatKit from AVUser records through one lazily created,
 * process-wide instance. fetchProfiles starts a background lookup for each id, turns each user it
 * finds into an LCChatKitUser with an avatar URL, caches it, and reports the list once every
 * lookup it started has answered.
 */
package com.daltetec.com.xichuangzhu.lcim;

import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfileProvider;
import cn.leancloud.chatkit.LCChatProfilesCallBack;
import cn.leancloud.chatkit.cache.LCIMProfileCache;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomUserProvider implements LCChatProfileProvider {

    private static CustomUserProvider customUserProvider;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static CustomUserProvider getInstance() {
        if (customUserProvider == null) {
            customUserProvider = new CustomUserProvider();
        }
        return customUserProvider;
    }

    private CustomUserProvider() {
    }

    /**
     * 为列表中的用户 id（最多 5 个）分别请求用户信息并缓存
     */
    @Override
    public void fetchProfiles(List<String> userIdList, final LCChatProfilesCallBack callback) {
        // With a null or empty list the callback is never called.
        if (null == userIdList || userIdList.size() == 0) {
            return;
        }
        final List<LCChatKitUser> userList = new ArrayList<>();
        L.i("fetchuser-----"+userIdList);
        int size = userIdList.size();
        // Only the first five ids are looked up; with eight ids, ids six to eight get no lookup
        // and are missing from the result.
        if(size>5){
            size=5;
        }
        // Counts the outstanding lookups. Each answer decrements it, and the answer that brings it
        // to zero delivers the list, in completion order, with a null error.
        final AtomicInteger pending = new AtomicInteger(size);
        for (int i = 0; i <size; i++) {
            String userId = userIdList.get(i);
            AVQuery.getQuery(AVUser.class).getInBackground(userId, new GetCallback<AVUser>() {
                @Override
                public void done(AVUser avUser, AVException avException) {
                    // A missing user or a failed query adds nothing to the list but still counts
                    // toward completion.
                    if(null!=avUser){
                        LCChatKitUser user = new LCChatKitUser(avUser.getObjectId(), avUser.getUsername(),
                                avUser.getAVFile("avatar") == null ? null : avUser.getAVFile("avatar").getUrl());
                        userList.add(user);
                        LCIMProfileCache.getInstance().cacheUser(user);
                    }
                    if (pending.decrementAndGet() == 0) {
                        callback.done(userList, null);
                    }
                }
            });

        }
    }

    @Override
    public List<LCChatKitUser> getAllUsers() {
        // Returns null; no list of users is kept here.
        return null;
    }
}
