package com.raltetor.photobox.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The windows the photo grid loads and frees (reclaim): [focus - preload, focus + screen + preload - 1] clipped to the
 * list; on each focus change the reload range (what entered) and the reclaim range (what left).
 */
@RunWith(RobolectricTestRunner.class)
public class ReclaimTest {

	@Test
	public void firstFocusLoadsItsClippedWindow() {
		reclaim r = new reclaim(100, 10, 5);
		assertEquals("[15,34] [0,0]", ranges(r.changeFocus(20)));
		assertEquals("[15,34]", range(r.reInit()));
		assertEquals("[0,14] [0,0]", ranges(new reclaim(100, 10, 5).changeFocus(0)));
		assertEquals("[90,99] [0,0]", ranges(new reclaim(100, 10, 5).changeFocus(95)));
		// the grid's first focus on a short album: the whole album
		assertEquals("[0,2] [0,0]", ranges(new reclaim(3, 12, 12).changeFocus(0)));
		// a focus before the start (a fling back) gives (0,0)
		assertEquals("[0,0] [0,0]", ranges(new reclaim(100, 10, 5).changeFocus(-6)));
	}

	@Test
	public void movingFocusReloadsWhatEntersAndReclaimsWhatLeaves() {
		reclaim r = new reclaim(100, 10, 5);
		r.changeFocus(20);
		assertEquals("[35,39] [15,19]", ranges(r.changeFocus(25)));
		assertEquals("[15,19] [35,39]", ranges(r.changeFocus(20)));
		assertEquals("[55,74] [15,34]", ranges(r.changeFocus(60)));
		assertEquals("[55,74] [0,0]", ranges(r.changeFocus(60)));
		// at the end of the list the window shrinks; a fling past the end loads nothing outside it
		r.changeFocus(90);
		assertEquals("[0,0] [85,86]", ranges(r.changeFocus(92)));
		assertEquals("none [87,99]", ranges(r.changeFocus(120)));
		assertEquals("[85,99] none", ranges(r.changeFocus(90)));
		assertEquals("[85,99]", range(r.reInit()));
		// at the start of the list
		r.changeFocus(0);
		assertEquals("[15,17] [0,0]", ranges(r.changeFocus(3)));
		assertEquals("[0,0] [15,17]", ranges(r.changeFocus(0)));
	}

	private static String ranges(List<reclaim.range> reloadAndReclaim) {
		return range(reloadAndReclaim.get(0)) + " " + range(reloadAndReclaim.get(1));
	}

	private static String range(reclaim.range r) {
		return r.low > r.high ? "none" : "[" + r.low + "," + r.high + "]";
	}
}
