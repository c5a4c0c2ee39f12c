/*
 * The root of the parsed schedule, an array of days that each hold their items; getDays returns
 * the filled array itself, or null when nothing set it.
 */
package com.garlavo.android.pivottv.bean.epg;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

/**
 * The schedule feed, rewritten by ParserUtil.parserEpg into {"days":[{"items":[...]},...]}.
 */
public class Schedule implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = 3296251712469504417L;

    private Day[] days;

    public Day[] getDays() {
        return days;
    }
}
