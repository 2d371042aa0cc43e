package com.example.threelibrary.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a text into sentences for reading aloud: at Chinese and Western sentence ends
 * (。！？；… and . ! ? ;) and at line breaks; a dot between two digits is a decimal point and
 * stays. The marks themselves are dropped, as are blank pieces; each sentence comes back trimmed.
 */
public class SentenceSplitter {
    private static final String ENDS = "。！？；…!?;.\n\r";

    public static String[] split(String text) {
        List<String> sentences = new ArrayList<>();
        if (text == null) {
            return new String[0];
        }
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean decimal = c == '.' && i > 0 && i + 1 < text.length()
                    && Character.isDigit(text.charAt(i - 1)) && Character.isDigit(text.charAt(i + 1));
            if (ENDS.indexOf(c) >= 0 && !decimal) {
                add(sentences, current);
            } else {
                current.append(c);
            }
        }
        add(sentences, current);
        return sentences.toArray(new String[0]);
    }

    private static void add(List<String> sentences, StringBuilder current) {
        String sentence = current.toString().trim();
        if (!sentence.isEmpty()) {
            sentences.add(sentence);
        }
        current.setLength(0);
    }
}
