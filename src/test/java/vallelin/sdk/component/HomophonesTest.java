/*
 * Tests Homophones.matches against an action type's phrase, homophones and keyword, and
 * ActionType's lookup from server strings. Each test takes its type from a new AdAction rather
 * than from the enum constant. The third test checks that words set on that per-action type, and
 * clearing a returned homophone list, leave the shared constants untouched, which keeps the tests
 * independent of their order.
 */
package vallelin.sdk.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;

@RunWith(RobolectricTestRunner.class)
public class HomophonesTest {
    private final Homophones homophones = new Homophones(RuntimeEnvironment.getApplication());

    @Test
    public void phraseMatchesAsWholeWordsInAnyCaseAndPunctuation() {
        ActionType call = new AdAction(ActionType.CALL).getActionType();

        // The match ignores case and punctuation around the word.
        assertTrue(homophones.matches("Yes, CALL now!", call));
        // Here "call" only appears inside longer words, so there is no match.
        assertFalse(homophones.matches("recall nowhere", call));
        // Null text gives false rather than throwing.
        assertFalse(homophones.matches(null, call));
    }

    @Test
    public void homophoneOrKeywordMatchesInPlaceOfThePhrase() {
        ActionType call = new AdAction(ActionType.CALL).getActionType();
        // Before any homophones are set on this type, a sound-alike word does not match.
        assertFalse(homophones.matches("cold now", call));

        // The homophone list is copied onto this action's type only, after which "cold" counts as
        // "call".
        call.setHomophones(Homophones.homophonesFor(call));
        assertTrue(homophones.matches("cold now", call));

        // A keyword also matches when it is the whole reply, in place of the phrase.
        call.setKeyword("dial");
        assertTrue(homophones.matches("dial", call));
    }

    @Test
    public void wordsSetOnAnActionLeaveTheTypeConstantAsItIs() {
        new AdAction(ActionType.CUSTOM).getActionType().setPhrase("order pizza");
        // Clearing the returned list must not empty later lookups, so homophonesFor hands out a
        // list that callers may change freely.
        Homophones.homophonesFor(ActionType.CALL).clear();

        assertNull(ActionType.CUSTOM.getPhrase());
        assertFalse(Homophones.homophonesFor(ActionType.CALL).isEmpty());
    }

    @Test
    public void serverActionTypesMatchByNameAndUnknownOnesFail() {
        // Lower-case server names map onto the enum, while unknown names and null both fall back
        // to FAIL rather than null.
        assertEquals(ActionType.CALL, ActionType.matchStringToActionType("call"));
        assertEquals(ActionType.FAIL, ActionType.matchStringToActionType("teleport"));
        assertEquals(ActionType.FAIL, ActionType.matchStringToActionType(null));
    }
}
