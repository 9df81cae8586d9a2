package lorravan.com.componentlibrary.unit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.http.HttpClient;
import java.util.Collections;

/** Finding the classes that extend or implement a type, from the folder of the type's package. */
@RunWith(RobolectricTestRunner.class)
public class ClassUtilTest {

    /** A package that is no folder the class loader shows, as in an installed app, gives no classes. */
    @Test
    public void aPackageThatIsNoFolderGivesNoClasses() throws Exception {
        assertEquals(Collections.emptyList(), ClassUtil.getAllAssignedClass(HttpClient.class));
    }
}
