/*
 * Holds one result row, whether a video, playlist or channel, as built by the search and fetch
 * classes in this package. Each of them creates an item with the no-argument constructor and then
 * calls only the setters its API response can fill. For example, channel search sets a channel id,
 * playlist search sets a playlist id, and the video loaders set a video id. Fields that a given
 * source never sets keep their constructor defaults.
 */
package com.belnefen.rsvideoplayer.youtube;

import com.google.common.primitives.UnsignedInteger;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;

public class VideoItem implements Serializable {

	/**
	 * These three ids are public. The playlist fetcher sets all three to the same contentDetails
	 * video id, while the video search and popular list set only videoId.
	 */
	public String videoId;
	public String embedId;
	public String sourceId;
	private String title;
    private String thumbnailUrl;
    private String description;
    private String publishedAt;
    private BigInteger viewCount;
    private String rating;
    private String playlistId;
    private String channelId;
    private String itemId;
    private String subtitle;
    private String channelTitle;
    
    private String duration;
    
    private long lastUpdated;

    private UnsignedInteger likeCount;
    private String category;
    private List tags;

    /**
     * Every String field starts as "" rather than null, so a field the response did not fill reads
     * as empty. viewCount, likeCount and tags start as null, and lastUpdated starts as 0.
     */
    public VideoItem() {
        videoId = "";
        embedId = "";
        sourceId = "";
        title = "";
        thumbnailUrl = "";
        description = "";
        publishedAt = "";
        viewCount = null;
        rating = "";
        playlistId = "";
        channelId = "";
        itemId = "";
        subtitle = "";
        channelTitle = "";
        duration = "";
        lastUpdated = 0;
        likeCount = null;
        category = "";
        tags = null;
    }

    /**
     * Only these three fields are assigned. Unlike the no-argument constructor, every other String
     * field stays null here.
     */
    public VideoItem(String videoId, String title, String thumbnailUrl) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }
    
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
    
    public String getVideoId() {
        return videoId;
    }
    public void setEmbedId(String embedId) {
        this.embedId = embedId;
    }
    
    public String getEmbedId() {
        return embedId;
    }
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
    
    public String getSourceId() {
        return sourceId;
    }
    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }
    
    public String getPlaylistId() {
        return playlistId;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    
    public String getItemId() {
        return itemId;
    }
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
    
    public String getChannelId() {
        return channelId;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getPublishedAt() {
        return publishedAt;
    }
    
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle (String subtitle) {
        this.subtitle = subtitle;
    }
    
    public String getSubtitle() {
        return subtitle;
    }
    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }
    
    public String getChannelTitle() {
        return channelTitle;
    }
}
