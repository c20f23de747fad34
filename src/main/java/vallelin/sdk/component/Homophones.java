package vallelin.sdk.component;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import vallelin.sdk.model.ActionType;

/**
 * Words a recognizer may hear in place of an action's phrase, and the matching of what was heard
 * to an action type.
 */
public class Homophones {
    private final Locale locale;

    public Homophones(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    /**
     * The default homophones of the type's default phrase; empty for a type without one.
     */
    public static List<String> homophonesFor(ActionType type) {
        String[] words = {};
        if (type.equals(ActionType.CALL)) {
            words = new String[] {"cal now", "col now", "cold now", "called now", "calling now", "tall now"};
        } else if (type.equals(ActionType.WEB)) {
            words = new String[] {"open web site", "open the website", "open websites"};
        } else if (type.equals(ActionType.INSTALL)) {
            words = new String[] {"in stall now", "installed now", "install it now"};
        } else if (type.equals(ActionType.EXPANSION)) {
            words = new String[] {"tell more", "tel me more", "tell me mor", "tell me four", "bell me more"};
        }
        return new ArrayList<>(Arrays.asList(words));
    }

    /**
     * True when the utterance holds the type's phrase, keyword or one of its homophones as whole
     * words, in any case and punctuation.
     */
    public boolean matches(String utterance, ActionType type) {
        List<String> triggers = new ArrayList<>(type.getHomophones());
        triggers.add(type.getPhrase());
        triggers.add(type.getKeyword());
        String heard = normalize(utterance);
        for (String trigger : triggers) {
            String words = normalize(trigger);
            if (!words.trim().isEmpty() && heard.contains(words)) {
                return true;
            }
        }
        return false;
    }

    private String normalize(String text) {
        if (text == null) return "";
        return " " + text.toLowerCase(locale).replaceAll("[^\\p{L}\\p{N}]+", " ").trim() + " ";
    }
}
