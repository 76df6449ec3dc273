/*
 * Mutable holder for one media item's details: text fields, duration, view count, icon, enabled
 * flag and a list of name-value items. String fields start as "" and numbers at zero. A string
 * getter therefore returns null only if a setter stored null. getIcon returns icon, which starts
 * null.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public final class MediaInfo {

    /**
     * Public and static, so one count is shared by every instance and can be changed from any
     * class.
     */
    public static int totalCount = 0; 
    public static int activeCount = 0;

    private String title = "";
    private String description = "";
    /**
     * duration and viewCount are plain ints with no range checks, so negative values are kept as
     * given.
     */
    private int duration = 0;
    private String url = "";
    private String imageUrl = "";
    private String iconUrl = "";
    private int viewCount = 0;
    private String label = "";
    private String caption = "";
    private String actionText = "";
    private String footer = "";
    private Drawable icon = null;
    private boolean enabled = true;
    /**
     * items is package-visible and starts null; setItems stores the given list reference, so later
     * changes to that list are seen here.
     */
    ArrayList<NameValuePair> items = null;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final int getDuration() {
        return duration;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setImageUrl(String imageUrl)
    {
    	this.imageUrl = imageUrl;
    }
    
    public final int getViewCount() {
        return viewCount;
    }

    public final void setViewCount(int views) {
        this.viewCount = views;
    }

    public final void setIconUrl(String icon)
    {
    	this.iconUrl = icon;
    }

    public final void setLabel(String label)
    {
    	this.label = label;
    }

    public final void setCaption(String caption)
    {
    	this.caption = caption;
    }

    public final void setActionText(String actionText)
    {
    	this.actionText = actionText;
    }

    public final void setFooter(String footer)
    {
    	this.footer = footer;
    }

    public final void setItems(ArrayList<NameValuePair> items)
    {
    	this.items = items;
    }

    public final Drawable getIcon()
    {
    	return icon;
    }


}
