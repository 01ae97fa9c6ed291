/*
 * An eagerly created singleton holding the one shared list of local photos. getLocalPhotoList
 * returns the live list itself, so a change made by any holder is seen by all.
 */
package com.icatch.mobilecam.data.GlobalApp;

import com.icatch.mobilecam.data.entity.LocalPbItemInfo;

import java.util.ArrayList;
import java.util.List;

public class GlobalInfo {
    private static final GlobalInfo instance = new GlobalInfo();
    private final List<LocalPbItemInfo> localPhotoList = new ArrayList<>();

    public static GlobalInfo getInstance() {
        return instance;
    }

    public List<LocalPbItemInfo> getLocalPhotoList() {
        return localPhotoList;
    }
}
