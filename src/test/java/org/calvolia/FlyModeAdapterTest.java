/*
 * Checks the flight-mode spinner adapter built from ApmModes.getModeList(2). The adapter should
 * hold twelve modes and show each one by name at its position. It should also find a position from
 * a name while ignoring case, and give -1 for a name it does not hold.
 */
package org.calvolia;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.MAVLink.Messages.ApmModes;

import org.calvolia.widgets.spinners.FlyModeAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlyModeAdapterTest {
	private final FlyModeAdapter adapter = new FlyModeAdapter(RuntimeEnvironment.getApplication(),
			ApmModes.getModeList(2));

	@Test
	public void listsTheCopterModesByNameAtTheirNumbers() {
		assertEquals(12, adapter.getCount());
		TextView row = (TextView) adapter.getView(5, null, null);
		assertEquals("Loiter", row.getText().toString());
		assertEquals(ApmModes.ROTOR_LOITER, adapter.getItem(5));
	}

	@Test
	public void findsAModeIgnoringCaseAndNoneForAnUnknownName() {
		// The lower-case "rtl" still resolves to position 6, so the lookup does not depend on how
		// the stored name is cased.
		assertEquals(6, adapter.getPosition("rtl"));
		assertEquals(-1, adapter.getPosition("Somersault"));
	}
}
