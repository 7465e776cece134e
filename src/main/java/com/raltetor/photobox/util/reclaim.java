/*
 * Tracks which items of a list should stay loaded around a focus offset, and on each focus change
 * works out which indices to load and which to free. getRange turns an offset into a window of
 * preloadSize items before it, a screen, and preloadSize items after it, clipped to the list.
 * changeFocus compares the windows for the old and new offsets and returns a reload range, then a
 * reclaim range. currentOffset starts at -1 until the first changeFocus, and change_list_size
 * keeps it within a new list size.
 */
package com.raltetor.photobox.util;

import java.util.ArrayList;
import java.util.List;

public class reclaim {
    private int listSize;
    private int screenSize;
    private int preloadSize;
    private int currentOffset;
    
    /**
     * Inclusive bounds low..high as getRange builds them; changeFocus also returns (0, 0) where
     * one side has nothing to load or free.
     */
    public class range {
        public int low;
        public int high;
        public range(int low, int high) {
            this.low = low;
            this.high = high;
        }
    }

    public reclaim(int listSize, int screenSize, int preloadSize) {
        this.currentOffset = -1;
        this.listSize = listSize;
        this.screenSize = screenSize;
        this.preloadSize = preloadSize;
        Log.e(21, "listSize = " + listSize +
                ", screenSize = " + screenSize + ", preloadSize = " + preloadSize);
    }

    /**
     * Example with listSize 100, screenSize 10 and preloadSize 5: offset 20 gives [15, 34]; offset
     * 2 clips low to 0, giving [0, 16]; offset 90 clips high to 99, giving [85, 99]. A negative
     * offset yields (0, 0).
     */
    private range getRange(int offset) {
        range result;
        if (offset < 0) {
            result = new range(0, 0);
        } else {
	        int low = offset - this.preloadSize;
	        int high = this.screenSize + offset + this.preloadSize - 1;
	
	        if (low < 0) {
	            low = 0;
	        }
	
	        if (high >= this.listSize) {
	            high = this.listSize - 1;
	        }
	        result = new range(low, high);
        }
        return result;
    }
    
    /**
     * Window for the current offset, without moving it; this is (0, 0) before the first
     * changeFocus.
     */
    public range reInit() {
        return this.getRange(this.currentOffset);
    }

    /**
     * Expects at least two entries, with reload first and reclaim second.
     */
    public void printList(List<range> list) {
        range reloadRange = list.get(0);
        range reclaimRange = list.get(1);
        Log.e(21, "reload: [" + reloadRange.low + ", " + reloadRange.high + "] "+
        "recycle: [" + reclaimRange.low + ", " + reclaimRange.high + "]");
    }

    /*
     * Return two ranges: reload and reclaim (null on error)
     */
    public List<range> changeFocus(int new_focus) {
        List<range> list = new ArrayList<range>();
        
        range oldRange = this.getRange(this.currentOffset);
        range newRange = this.getRange(new_focus);
        
        Log.e(21, "reclaim: " + this.currentOffset + " --> " + new_focus +
                ", [" + oldRange.low + ", " + oldRange.high + "] --> [" + newRange.low + ", " + newRange.high + "]");

        // On the first focus, the whole new window is reloaded and (0, 0), the window for offset
        // -1, is listed as the reclaim range.
        if (this.currentOffset < 0) {
        	this.currentOffset = new_focus; 
            list.add(newRange);
            list.add(oldRange);
            printList(list);
        } else {
        	// currentOffset moves to new_focus before the cases are checked, so it has moved even
        	// when null is returned.
        	this.currentOffset = new_focus; 
	        // When the windows do not overlap, all of the new one is loaded and all of the old one
	        // is freed.
	        if (oldRange.high < newRange.low ||
	                newRange.high < oldRange.low) {
	            list.add(newRange);
	            list.add(oldRange);
	            printList(list);
	        } else if (oldRange.low < newRange.low && oldRange.high < newRange.high) {	//right
	            list.add(new range(oldRange.high + 1, newRange.high));
	            list.add(new range(oldRange.low, newRange.low - 1));
	            printList(list);
	        } else if (oldRange.low < newRange.low && oldRange.high == newRange.high) {	//right
	            list.add(new range(0, 0));
	            list.add(new range(oldRange.low, newRange.low - 1));
	            printList(list);
	        } else if (newRange.low < oldRange.low && newRange.high < oldRange.high) { //left
	            list.add(new range (newRange.low, oldRange.low - 1));
	            list.add(new range (newRange.high + 1, oldRange.high));
	            printList(list);
	        } else if (newRange.low < oldRange.low && oldRange.high == newRange.high) { //left
	            list.add(new range (newRange.low, oldRange.low - 1));
	            list.add(new range (0, 0));
	            printList(list);
	        } else if (newRange.low == oldRange.low) {
	            if (oldRange.high == newRange.high) {		//Same focus
	                list.add(new range(newRange.low, newRange.high));
	                list.add(new range(0, 0));
	                printList(list);
	            } else if (oldRange.high > newRange.high) {
	                list.add(new range(newRange.low, oldRange.low));
	                list.add(new range((newRange.high < oldRange.high ? (newRange.high + 1) : oldRange.high), oldRange.high));
	                printList(list);
	            } else {
	                list.add(new range(oldRange.high + 1, newRange.high));
	                list.add(new range( (newRange.low - 1 < 0 ? 0 : newRange.low - 1), 0));
	                printList(list);
	            }
	        } else {
	            // Remaining shapes, where one window lies strictly inside the other on both sides,
	            // are logged and null is returned.
	            Log.w(21, "Error when reclaiming: oldRange = [" + oldRange.low + ", " + oldRange.high + "], " +
	                    "newRange = [" + newRange.low + ", " + newRange.high + "]");
	            list = null;
	        }
        }
        return list;
    }

    /**
     * Ignored when the size is unchanged or negative. An offset beyond the new size is pulled back
     * to newSize: offset 80 with new size 50 becomes 50, and getRange then clips the window to 49.
     */
    public void change_list_size(int newSize) {
        if (this.listSize != newSize) {
        	if (newSize >= 0) {
                if (this.currentOffset > newSize) {
                	this.currentOffset = newSize;
                }
                this.listSize = newSize;
        	}
        }
    }
}
