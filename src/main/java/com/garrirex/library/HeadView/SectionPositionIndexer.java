/*
 * Maps between section numbers and list positions from two parallel arrays of titles and ascending
 * start positions.
 */
package com.garrirex.library.HeadView;

import android.widget.SectionIndexer;

/** Sections given with the list position where each one starts. */
public class SectionPositionIndexer implements SectionIndexer {

	private final String[] sections;
	private final int[] positions;

	public SectionPositionIndexer(String[] sections, int[] positions) {
		this.sections = sections;
		this.positions = positions;
	}

	public Object[] getSections() {
		return sections;
	}

	public int getPositionForSection(int section) {
		if (section < 0 || section >= sections.length) {
			return -1;
		}
		return positions[section];
	}

	public int getSectionForPosition(int position) {
		int section = 0;
		for (int i = 0; i < sections.length; i++) {
			// Keeps the last section starting at or before the position: starts [0, 4, 9] with
			// position 6 give section 1, and positions before the first start give 0.
			if (positions[i] <= position) {
				section = i;
			} else {
				break;
			}
		}
		return section;
	}
}
