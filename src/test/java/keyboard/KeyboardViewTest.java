/*
 * Starts the service through HostExample and checks the laid-out main slot: 35 keys in rows of 10,
 * 9, 9 and 7. The first ten keys must read q to p left to right on one top edge, and the tenth
 * must end within the view's width.
 */
package keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import actions.KeyPlacement;
import android.graphics.RectF;
import cn.mivirix.ime.HostExample;
import cn.mivirix.ime.MiviRixImeService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {
    @Test
    public void serviceInputViewLaysOutTheMainSlotsKeys() throws Exception {
        MiviRixImeService service = new HostExample().start(0).service;
        int width = service.keyboardView.getWidth();

        List<KeyPlacement> keys = service.keyboardView.getKeyboard().getPlacements();
        // Ten, nine, nine and seven keys, 35 in all, so index 34 is the last.
        assertEquals(10 + 9 + 9 + 7, keys.size());
        List<String> firstRow = new ArrayList<>();
        RectF previous = null;
        for (KeyPlacement placement : keys.subList(0, 10)) {
            firstRow.add(placement.key.label);
            if (previous != null) {
                assertEquals(previous.top, placement.rect.top, 0.01f);
                // Each key starts at or after the previous key's right edge, so no two keys
                // overlap.
                assertTrue(placement.rect.left >= previous.right);
            }
            previous = placement.rect;
        }
        assertEquals(List.of("q", "w", "e", "r", "t", "y", "u", "i", "o", "p"), firstRow);
        assertTrue(previous.right <= width);
        // A last key starting below the first key's bottom proves the layout has more than one
        // row.
        assertTrue(keys.get(34).rect.top > keys.get(0).rect.bottom);
    }
}
