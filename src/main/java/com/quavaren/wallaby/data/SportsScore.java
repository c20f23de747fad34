/*
 * Holds one game's result exactly as it was given and never changes afterwards. Every field is
 * final, is set only by the constructor and is returned unchanged by its getter, with no parsing
 * or checking.
 */
package com.quavaren.wallaby.data;

/**
 * One game of the sports ticker: the sport, both teams with their scores, whether the game is
 * over or not yet started, and its time and date as the feed gives them.
 */
public class SportsScore {
    /**
     * Each team has both a full name and an alias, and both are kept; choosing which one to show
     * is up to the caller.
     */
    private final String _sport;
    private final String _homeName;
    private final String _homeAlias;
    /**
     * Scores are kept as text, so a blank or non-numeric score passes through as it is.
     */
    private final String _homeScore;
    private final String _awayName;
    private final String _awayAlias;
    private final String _awayScore;
    /**
     * The two flags are stored independently, and the constructor does not check them against each
     * other or against the time and date.
     */
    private final boolean _isFinal;
    private final boolean _isPregame;
    /**
     * Time and date stay as strings in the feed's own format; nothing here parses or compares
     * them.
     */
    private final String _time;
    private final String _date;

    public SportsScore(String sport, String homeName, String homeAlias, String homeScore,
                       String awayName, String awayAlias, String awayScore,
                       boolean isFinal, boolean isPregame, String time, String date) {
        _sport = sport;
        _homeName = homeName;
        _homeAlias = homeAlias;
        _homeScore = homeScore;
        _awayName = awayName;
        _awayAlias = awayAlias;
        _awayScore = awayScore;
        _isFinal = isFinal;
        _isPregame = isPregame;
        _time = time;
        _date = date;
    }

    public String getSport() {
        return _sport;
    }

    public String getHomeName() {
        return _homeName;
    }

    public String getHomeAlias() {
        return _homeAlias;
    }

    public String getHomeScore() {
        return _homeScore;
    }

    public String getAwayName() {
        return _awayName;
    }

    public String getAwayAlias() {
        return _awayAlias;
    }

    public String getAwayScore() {
        return _awayScore;
    }

    public boolean isFinal() {
        return _isFinal;
    }

    public boolean isPregame() {
        return _isPregame;
    }

    public String getTime() {
        return _time;
    }

    public String getDate() {
        return _date;
    }
}
