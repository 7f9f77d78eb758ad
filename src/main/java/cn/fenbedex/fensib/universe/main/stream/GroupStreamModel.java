/*
 * Plain data for one stream row, built from a FeedItem; getTime exposes the time field through the
 * Timed interface.
 */
package cn.fenbedex.fensib.universe.main.stream;

import cn.fenbedex.fensib.common.Timed;

import unnamed.FeedItem;

public class GroupStreamModel implements Timed {

    public String iconUrl;

    public String title;

    public String subtitle;

    public String linkUrl;

    public String author;

    public long time;

    public FeedItem feedItem;

    @Override
    public long getTime() {
        return time;
    }
}
