/*
 * Walks MediaPlayerPlayList through next and previous with and without repeat, and through shuffle
 * from a chosen item and back. It checks what NotificationCenter posts as each mode changes. One
 * observer on onRepeatChanged and onShuffleChanged collects each notification's userInfo value in
 * order.
 */
package com.peldavo.nplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.utils.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayListTest {

	@Test
	public void nextPreviousRepeatAndShuffle() {
		MediaPlayerItem a = new MediaPlayerItem("file:///a.mp3", 2), b = new MediaPlayerItem("file:///b.mp3", 2),
				c = new MediaPlayerItem("file:///c.mp3", 2);
		MediaPlayerPlayList list = new MediaPlayerPlayList(Arrays.asList(a, b, c));
		final List<Object> posted = new ArrayList<Object>();
		Observer o = new Observer() {
			@Override
			public void update(Observable obs, Object data) {
				posted.add(((HashMap<?, ?>) data).get("userInfo"));
			}
		};
		NotificationCenter.defaultCenter().addObserver("onRepeatChanged", o);
		NotificationCenter.defaultCenter().addObserver("onShuffleChanged", o);

		// With no current item, next starts at the first entry; previous from the first entry
		// returns null.
		assertSame(a, list.next());
		assertSame(b, list.next());
		assertSame(a, list.previous());
		assertNull(list.previous());
		list.setCurrentItem(c);
		assertFalse(list.hasNext());
		assertNull(list.next());
		list.setMediaListRepeat(true);
		assertEquals(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL, list.getRepeatMode());
		// With repeat on, next from the last item wraps to the first, and previous from the first
		// wraps to the last.
		assertSame(a, list.next());
		assertSame(c, list.previous());

		list.setShuffle(true, b);
		assertSame(b, list.getCurrentItem());
		// b plus two more shuffled nexts cover all three items, so the shuffle order has no
		// duplicates and ends on the last item.
		HashSet<MediaPlayerItem> seen = new HashSet<MediaPlayerItem>(Arrays.asList(b, list.next(), list.next()));
		assertEquals(3, seen.size());
		assertSame(list.getLastItem(), list.getCurrentItem());
		list.setShuffle(false, b);
		assertSame(c, list.next());
		// One post for each mode change: repeat on, shuffle on, then shuffle off.
		assertEquals(Arrays.<Object>asList(true, true, false), posted);
		assertTrue(list.indexOfItem(c) == 2 && list.indexOfItem(new MediaPlayerItem("x", 1)) == -1);
	}
}
