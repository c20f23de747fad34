package vallelin.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The kind of an ad action with the words that trigger it: a phrase, an optional keyword and
 * homophones. Each AdAction holds its own copy, so setting its words leaves the constants as they
 * are. Types are equal by name.
 */
public final class ActionType {
    public static final ActionType CALL = new ActionType("CALL", "call now");
    public static final ActionType WEB = new ActionType("WEB", "open website");
    public static final ActionType INSTALL = new ActionType("INSTALL", "install now");
    public static final ActionType CUSTOM = new ActionType("CUSTOM", null);
    public static final ActionType EXPANSION = new ActionType("EXPANSION", "tell me more");
    public static final ActionType FAIL = new ActionType("FAIL", null);

    private static final ActionType[] TYPES = {CALL, WEB, INSTALL, CUSTOM, EXPANSION, FAIL};

    private final String name;
    private String phrase;
    private String keyword;
    private List<String> homophones = new ArrayList<>();

    private ActionType(String name, String phrase) {
        this.name = name;
        this.phrase = phrase;
    }

    ActionType(ActionType type) {
        this(type.name, type.phrase);
        keyword = type.keyword;
        setHomophones(type.homophones);
    }

    /**
     * The type named by a server action type string, in any case; FAIL for an unknown one.
     */
    public static ActionType matchStringToActionType(String value) {
        for (ActionType type : TYPES) {
            if (type.name.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return FAIL;
    }

    public String getName() {
        return name;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<String> getHomophones() {
        return homophones;
    }

    public void setHomophones(List<String> homophones) {
        this.homophones = homophones != null ? new ArrayList<>(homophones) : new ArrayList<String>();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionType && ((ActionType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
