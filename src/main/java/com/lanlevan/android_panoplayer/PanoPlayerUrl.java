/*
 * Holds the two sources as plain package-visible fields that the player reads; setting one never
 * clears the other.
 */
package com.lanlevan.android_panoplayer;

/**
 * What to play: the DetuVr XML itself, or the url it is fetched from. The content wins when both
 * are set.
 */
public class PanoPlayerUrl {
    String xmlContent;
    String xmlUrl;

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }
}
