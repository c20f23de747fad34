/*
 * A SwipeRefreshLayout wraps a ScrollView around a vertical list of text rows. onRefresh runs once
 * when the view is created and again on each pull: it shows the spinner and asks the ticker's feed
 * request for the scores. On a reply, the list is rebuilt from scratch through addGame, which
 * writes a heading and two team lines with addText. Each request is tagged with the fragment, so
 * onDestroyView cancels any that are still pending.
 */
package com.quavaren.wallaby;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.SportsScore;
import com.quavaren.wallaby.feature.FeatureColors;
import com.quavaren.wallaby.feature.SportsTicker;

import java.util.List;

/**
 * The scores of the sports ticker's feed, one block a game: the sport, then each team with its
 * score, the winner of a final game in the winner colour; a game not yet started shows no scores.
 * Loaded on open and again when pulled down.
 */
public class SportsTickerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_FEATURE = "feature";

    private SportsTicker _ticker;
    private SwipeRefreshLayout _refresh;
    private LinearLayout _rows;
    /**
     * The feed's foreground colour, or black; it is also the fallback for the sport and winner
     * colours.
     */
    private int _textColor;

    public static SportsTickerFragment newInstance(SportsTicker ticker) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, ticker);
        SportsTickerFragment fragment = new SportsTickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _ticker = getArguments().getParcelable(ARG_FEATURE);
        _textColor = FeatureColors.getColorOrDefault(_ticker.getColors().getForeground(), Color.BLACK);
        _rows = new LinearLayout(getActivity());
        _rows.setOrientation(LinearLayout.VERTICAL);
        _rows.setBackgroundColor(FeatureColors.getColorOrDefault(_ticker.getColors().getBackground(), Color.WHITE));
        ScrollView scrollView = new ScrollView(getActivity());
        // Filling the viewport stretches the list, and its background with it, to the full height
        // even when there are few games.
        scrollView.setFillViewport(true);
        scrollView.addView(_rows);
        _refresh = new SwipeRefreshLayout(getActivity());
        _refresh.addView(scrollView);
        _refresh.setOnRefreshListener(this);
        // The first load goes through the same path as a pull, so the spinner shows at once.
        onRefresh();
        return _refresh;
    }

    @Override
    public void onDestroyView() {
        QuavaRenRequestQueue.getInstance(getActivity()).cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        _refresh.setRefreshing(true);
        QuavaRenRequestQueue.getInstance(getActivity()).add(_ticker.getFeedRequest(
                new Response.Listener<List<SportsScore>>() {
                    @Override
                    public void onResponse(List<SportsScore> scores) {
                        _refresh.setRefreshing(false);
                        // Clearing first makes a refresh replace the games rather than add to
                        // them; an empty feed leaves the list blank.
                        _rows.removeAllViews();
                        for (SportsScore score : scores) {
                            addGame(score);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        _refresh.setRefreshing(false);
                        // On failure, earlier scores are removed and only the error line stays.
                        _rows.removeAllViews();
                        addText(getString(R.string.sched_scores_error), _textColor, false);
                    }
                }).setTag(this));
    }

    private void addGame(SportsScore score) {
        // A final game shows the final label and any other game its time; a date is added after a
        // middle dot, so time T and date D give "T · D", and with no time the date stands alone.
        String status = score.isFinal() ? getString(R.string.sched_final) : score.getTime();
        if (!TextUtils.isEmpty(score.getDate())) {
            status = TextUtils.isEmpty(status) ? score.getDate() : status + " · " + score.getDate();
        }
        // The sport and status are set apart by three spaces, in the sport colour or the text
        // colour.
        addText(score.getSport() + "   " + status, FeatureColors.getColorOrDefault(_ticker.getSportColor(), _textColor), true);
        int away = parseScore(score.getAwayScore());
        int home = parseScore(score.getHomeScore());
        int winnerColor = FeatureColors.getColorOrDefault(_ticker.getWinnerColor(), _textColor);
        // Only a final game with a strictly higher score marks a winner; for example, away "3" and
        // home "2" colours the away line, while "2" and "2" colours neither. Before a game starts,
        // a null score makes addTeam show the name alone.
        addTeam(score.getAwayAlias(), score.getAwayName(), score.isPregame() ? null : score.getAwayScore(),
                score.isFinal() && away > home ? winnerColor : _textColor);
        addTeam(score.getHomeAlias(), score.getHomeName(), score.isPregame() ? null : score.getHomeScore(),
                score.isFinal() && home > away ? winnerColor : _textColor);
    }

    private void addTeam(String alias, String name, String teamScore, int color) {
        // The alias, when there is one, goes before the name with a space between them.
        String team = TextUtils.isEmpty(alias) ? name : alias + " " + name;
        addText(TextUtils.isEmpty(teamScore) ? team : team + "   " + teamScore, color, false);
    }

    private void addText(String text, int color, boolean isHeading) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, isHeading ? 14 : 18);
        if (isHeading) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setPadding(dp(16), dp(isHeading ? 12 : 4), dp(16), 0);
        _rows.addView(view);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The score as a number, or -1 when it is none, so that no winner is marked.
     */
    private static int parseScore(String score) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing score
            // gives -1 as well.
            return Integer.parseInt(score);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
