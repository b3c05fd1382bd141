package com.gardeno.tool;

/**
 * Small string helpers.
 */
public class ToolUtils {

    /**
     * The extension of a file path including its dot, e.g. ".amr" for "/a/b/c.amr"; "" when the
     * file name has none.
     */
    public static String getExt(String path) {
        if (path == null) {
            return "";
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot);
    }
}
