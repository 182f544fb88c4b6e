/*
 * Checks under Robolectric that MResource.getIdByName finds a resource id by type and name,
 * matching the generated R constant. For a name that does not exist it gives 0 instead of
 * throwing.
 */
package android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norlaren.hispeech.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MResourceTest {

    @Test
    public void looksIdsUpByTypeAndName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, MResource.getIdByName(context, "string", "app_name"));
        assertEquals(0, MResource.getIdByName(context, "string", "no_such_name"));
    }
}
