package com.quanomex.Quanomex.utils;

import com.quanomex.Quanomex.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Masks sensitive words. The word list is MyApplication.KEY_WORDS_PATH (UTF-8, one word per
 * line); while that file is missing nothing is masked.
 */
public class SensitivewordFilter {
    /** Stop at the shortest word found at a position. */
    public static final int MIN_MATCH_TYPE = 1;
    /** Take the longest word found at a position. */
    public static final int MAX_MATCH_TYPE = 2;

    private static SensitivewordFilter instance;

    /** Word trie: char to child node; a node holding END marks a word's last char. */
    private final Map<Character, Object> root = new HashMap<Character, Object>();
    private static final Character END = '\0';
    private boolean loaded;

    private SensitivewordFilter() {
    }

    /** A word list that can't be read throws: callers then send the text unfiltered. */
    public static synchronized SensitivewordFilter getInstance() throws Exception {
        if (instance == null) {
            instance = new SensitivewordFilter();
        }
        if (!instance.loaded) {
            instance.load(MyApplication.KEY_WORDS_PATH);
        }
        return instance;
    }

    private void load(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                addWord(line.trim());
            }
            loaded = true;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addWord(String word) {
        if (word.isEmpty()) {
            return;
        }
        Map<Character, Object> node = root;
        for (int i = 0; i < word.length(); i++) {
            Character c = word.charAt(i);
            Map<Character, Object> next = (Map<Character, Object>) node.get(c);
            if (next == null) {
                next = new HashMap<Character, Object>();
                node.put(c, next);
            }
            node = next;
        }
        node.put(END, Boolean.TRUE);
    }

    /** Length of the word starting at begin, 0 when none starts there. */
    @SuppressWarnings("unchecked")
    private int checkWord(String txt, int begin, int matchType) {
        Map<Character, Object> node = root;
        int matched = 0;
        for (int i = begin; i < txt.length(); i++) {
            node = (Map<Character, Object>) node.get(txt.charAt(i));
            if (node == null) {
                break;
            }
            if (node.containsKey(END)) {
                matched = i - begin + 1;
                if (matchType == MIN_MATCH_TYPE) {
                    break;
                }
            }
        }
        return matched;
    }

    /** txt with every char of each sensitive word replaced by replaceChar. */
    public String replaceSensitiveWord(String txt, int matchType, String replaceChar) {
        if (txt == null || root.isEmpty()) {
            return txt;
        }
        StringBuilder sb = new StringBuilder(txt.length());
        int i = 0;
        while (i < txt.length()) {
            int len = checkWord(txt, i, matchType);
            if (len > 0) {
                for (int k = 0; k < len; k++) {
                    sb.append(replaceChar);
                }
                i += len;
            } else {
                sb.append(txt.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }
}
