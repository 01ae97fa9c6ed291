/*
 * One media file shown in the local album, kept in a public, mutable field.
 */
package com.icatch.mobilecam.data.entity;

import java.io.File;

public class LocalPbItemInfo {
    public File file;

    public LocalPbItemInfo(File file) {
        this.file = file;
    }
}
