/*
 * Checks on one ComboBox that setIsEditable switches onCreateInputConnection between null and a
 * connection, in both directions.
 */
package lorravan.com.componentlibrary.commonx.base.view.combo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComboBoxTest {

    /** An editable box takes the keyboard; a box that is not editable does not. */
    @Test
    public void editableBoxTakesTheKeyboard() {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        ComboBox box = new ComboBox(form);
        box.setIsEditable(false);
        assertNull(box.onCreateInputConnection(new EditorInfo()));
        // Switching back on the same box checks that the flag is read at each call, not only when
        // the box is made.
        box.setIsEditable(true);
        assertNotNull(box.onCreateInputConnection(new EditorInfo()));
    }
}
