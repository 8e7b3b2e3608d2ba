/*
 * Serializable channel record with an id, a name, an optional desc and a subscribed flag. Only
 * subscribed can change after construction.
 */
package com.daltetec.com.xichuangzhu.model;

import java.io.Serializable;

/**
 * A quote author or theme the user can subscribe to; the list is cached with CacheUtils, so it
 * is Serializable.
 */
public class ChannelModel implements Serializable {
    private String id;
    private String name;
    /**
     * No constructor or setter in this class assigns desc, so it stays null unless filled by
     * deserialisation.
     */
    private String desc;
    private boolean subscribed;

    public ChannelModel(String id, String name, boolean subscribed) {
        this.id = id;
        this.name = name;
        this.subscribed = subscribed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
