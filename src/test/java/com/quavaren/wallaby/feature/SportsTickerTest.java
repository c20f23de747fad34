/*
 * Runs SportsTicker requests against a MockWebServer feed of game nodes and checks how each
 * SportsScore is read. Names are upper-cased, and the sport is looked up in sport_name_map. Final
 * and pregame come from matching the status text. The date is reformatted only when it parses with
 * format_in. A second test shows that tags missing from the settings read as null or false.
 */
package com.quavaren.wallaby.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.quavaren.wallaby.data.SportsScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * How SportsTicker reads a game: names upper-cased, the sport mapped, final and pregame matched,
 * the date reformatted when it parses.
 */
@RunWith(RobolectricTestRunner.class)
public class SportsTickerTest {

    /**
     * Every game has the same two teams and no score or time nodes.
     */
    private static String game(String sport, String status, String date) {
        return "<game><sport>" + sport + "</sport><home>Giants</home><away>Eagles</away><status>" + status
                + "</status><date>" + date + "</date></game>";
    }

    @Test
    public void sportNamesAreMappedAndStatusesMatched() throws Exception {
        MockWebServer server = new MockWebServer();
        // The statuses differ on purpose: "Final/OT" is more than the final match text, and
        // "pregame" differs from the pregame text only in case. "tonight" isn't a date.
        server.enqueue(new MockResponse().setBody("<scores>" + game("nfl", "Final/OT", "2026-12-13")
                + game("nba", "Pregame", "2026-12-17") + game("nhl", "pregame", "tonight") + "</scores>"));
        server.start();
        try {
            // Shared prefix for each tag setting, so every field is shown in the list view.
            String tag = "'include_listview':true,'node_name':";
            SportsTicker ticker = (SportsTicker) Feature.newFeature(JsonParser.parseString("{'id':8,'type':17,'settings':{"
                    + "'feed':'" + server.url("/scores.xml") + "','item_name':'game','status_match_final':'Final',"
                    + "'status_match_pregame':'Pregame','sport_name_map':{'NFL':'Football'},"
                    + "'sport':{" + tag + "'sport'},'home_name':{" + tag + "'home'},'home_alias':{" + tag + "'home'},"
                    + "'home_score':{" + tag + "'hs'},'away_name':{" + tag + "'away'},'away_alias':{" + tag + "'away'},"
                    + "'away_score':{" + tag + "'as'},'game_status':{" + tag + "'status'},'game_time':{" + tag + "'time'},"
                    + "'game_date':{" + tag + "'date','format_in':'yyyy-MM-dd','format_out':'MMM d'}}}").getAsJsonObject());
            Delivery<List<SportsScore>> delivery = new Delivery<>();
            List<SportsScore> scores = delivery.await(ticker.getFeedRequest(delivery, delivery));

            // "nfl" is upper-cased to NFL, which the map turns into Football. NBA has no entry, so
            // it stays as it is.
            assertEquals("Football", scores.get(0).getSport());
            assertEquals("NBA", scores.get(1).getSport());
            assertEquals("GIANTS", scores.get(0).getHomeName());
            // "Final/OT" counts as final although it isn't exactly "Final".
            assertTrue(scores.get(0).isFinal());
            assertFalse(scores.get(0).isPregame());
            // "2026-12-13" parses with yyyy-MM-dd and is written again as MMM d.
            assertEquals("Dec 13", scores.get(0).getDate());
            assertTrue(scores.get(1).isPregame());
            assertFalse(scores.get(1).isFinal());
            // "pregame" in lower case doesn't match "Pregame". The unparseable "tonight" is passed
            // through unchanged.
            assertFalse(scores.get(2).isPregame());
            assertEquals("tonight", scores.get(2).getDate());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void tagsLeftOutOfTheSettingsReadAsNothing() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<scores>" + game("nfl", "Final", "2026-12-13") + "</scores>"));
        server.start();
        try {
            // Only sport and home_name are set. There is no map and no game_status tag, though
            // status_match_final is given.
            SportsTicker ticker = (SportsTicker) Feature.newFeature(JsonParser.parseString("{'id':8,'type':17,'settings':{"
                    + "'feed':'" + server.url("/scores.xml") + "','item_name':'game','status_match_final':'Final',"
                    + "'sport':{'node_name':'sport'},'home_name':{'node_name':'home'}}}").getAsJsonObject());
            Delivery<List<SportsScore>> delivery = new Delivery<>();
            SportsScore score = delivery.await(ticker.getFeedRequest(delivery, delivery)).get(0);

            // With no map entry, the sport is just the upper-cased text.
            assertEquals("NFL", score.getSport());
            assertEquals("GIANTS", score.getHomeName());
            assertNull(score.getAwayName());
            assertNull(score.getDate());
            // No status tag is read, so the game isn't final even though its status text is
            // "Final".
            assertFalse(score.isFinal());
        } finally {
            server.shutdown();
        }
    }
}
