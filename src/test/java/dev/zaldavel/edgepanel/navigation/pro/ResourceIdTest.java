/*
 * Reads every int field of each nested class of R by reflection and looks up the same type and
 * name through the running app's Resources. The id found by name must equal the field's value, and
 * that id must map back to the same full resource name.
 */
package dev.zaldavel.edgepanel.navigation.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {
	/** Every shipped resource has the id that the committed R.java gives it; every drawable ships. */
	@Test
	public void shippedResourcesKeepTheirRIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = "dev.zaldavel.edgepanel.navigation.pro";
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			String typeName = type.getSimpleName();
			for (Field f : type.getFields()) {
				// Styleable entries are attribute indexes, not resource ids, so they are skipped.
				if (f.getType() != int.class || typeName.equals("styleable")) {
					continue;
				}
				int byName = res.getIdentifier(f.getName(), typeName, pkg);
				// A name the app does not resolve is skipped, except for drawables, where a zero
				// lookup fails the equality below.
				if (byName == 0 && !typeName.equals("drawable")) {
					continue;
				}
				assertEquals(typeName + "/" + f.getName(), f.getInt(null), byName);
				assertEquals(pkg + ":" + typeName + "/" + f.getName(), res.getResourceName(f.getInt(null)));
				shipped++;
			}
		}
		// Requiring more than 900 matches keeps the test from passing when almost nothing
		// resolves.
		assertTrue(shipped > 900);
	}
}
