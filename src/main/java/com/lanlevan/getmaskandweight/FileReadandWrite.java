/*
 * Two static helpers that swallow IO errors. readtxt turns a failure into an empty string and
 * writetxt turns one into a printed stack trace, so a caller can't tell an empty file from an
 * unreadable one.
 */
package com.lanlevan.getmaskandweight;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the calibration text cached beside the weight images.
 */
public class FileReadandWrite {

    /**
     * The whole file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readtxt(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Replaces the file's content with text. A failure is only printed.
     */
    public static void writetxt(String path, String text) {
        try {
            // A null text writes an empty file, and Files.write creates the file or truncates an
            // existing one.
            Files.write(new File(path).toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
