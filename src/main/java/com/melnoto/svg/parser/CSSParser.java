/*
 * Ruleset adds nothing to ArrayList; rules are stored and read as plain strings.
 */
package com.melnoto.svg.parser;

import java.util.ArrayList;

public class CSSParser {

    /**
     * A list of CSS rules, each kept as its text.
     */
    public static class Ruleset extends ArrayList<String> {
    }
}
