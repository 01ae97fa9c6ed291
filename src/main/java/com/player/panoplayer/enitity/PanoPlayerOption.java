/*
 * One option's name and value with its category; VideoPlugin logs each one.
 */
package com.player.panoplayer.enitity;

public class PanoPlayerOption {
    public PanoPlayerOptionType type;
    public String name;
    public String value;

    public PanoPlayerOption(PanoPlayerOptionType type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }
}
