/*
 * Shows a search bar across the top of the view, finds every occurrence of a filter string in the
 * host's text records and tracks which occurrence is selected. search builds the match list by
 * walking the host's lines and records, and moveSelection steps through that list with
 * wrap-around, scrolling the host to each match. paint draws the bar and a "current/total"
 * counter, while paintMatches fills a rectangle over each occurrence within one record field,
 * using a different color for the selected one. show must run before paint, hide or search,
 * because those use the overlay and bounds that show sets up.
 */
package unnamed;

import java.util.Vector;

public final class SearchHighlighter {

	private Router overlay = null;

	private boolean active = false;

	/**
	 * Bounds of the whole bar as x, y, width and height; show fills them in and isPointInside and
	 * paint read them.
	 */
	private short[] contentBounds = new short[4];

	/**
	 * Bounds of the input field inside the bar, in the same x, y, width, height order; paint
	 * narrows the width so the counter fits beside it.
	 */
	private short[] frameBounds = new short[4];

	/**
	 * Read from the theme table once, when the class loads, so later theme changes do not reach
	 * these three colors.
	 */
	private static int normalColor = Theme.colors[414];

	private static int selectedColor = Theme.colors[415];

	private static int accentColor = Theme.colors[416];

	public int matchCount;

	private int selectedIndex = 0;

	private String filter;

	/**
	 * Each entry is either Object[]{record, int[]{field, y}} for the first occurrence in a record
	 * field, or int[]{y} for each later occurrence in that same field.
	 */
	private Object[] matches;

	/**
	 * Static, so every instance shares it; it is non-null only while a status message has been
	 * posted, which lets hide and updateSelection post the clearing message just once.
	 */
	private static String statusText;

	private PacketWriter host;

	public SearchHighlighter(PacketWriter host) {
		this.host = host;
	}

	public final void show() {
		active = true;
		if (active) {
			overlay = Router.create();

			byte fontSize = host.fontSize == -1
					? GameView.defaultFontSize
					: host.fontSize;
			int rowHeight = Util.fontHeight(fontSize);

			contentBounds[0] = 0;
			contentBounds[1] = 0;
			contentBounds[2] = (short) GameView.getInstance().getWidth();
			// Makes the bar two and a half rows tall plus 8 pixels; for example, rowHeight 16
			// gives 32 + 8 + 8 = 48.
			contentBounds[3] = (short) ((rowHeight << 1) + (rowHeight >> 1) + 8);

			frameBounds[0] = 4;
			// Puts the field a quarter row below the top of the bar; for example, rowHeight 16
			// gives y = 20.
			frameBounds[1] = (short) (rowHeight + (rowHeight >> 2));
			frameBounds[2] = (short) (GameView.getInstance().getWidth() - 8);
			frameBounds[3] = (short) (rowHeight + 4);
			overlay.setBounds(frameBounds[0], frameBounds[1], frameBounds[2],
					frameBounds[3]);
			overlay.add((byte) 1, (byte) 1, "", 1024, 0);
		}
	}

	public final void hide() {
		active = false;
		overlay.clear();
		if (statusText != null) {
			statusText = null;
			sendMessage(null);
		}
	}

	public final boolean isPointInside(int px, int py) {
		// True only on the bar's area outside the input field, so touches on the field itself are
		// not counted.
		if (active
				&& !Util.inRect(px, py, frameBounds[0], frameBounds[1],
						frameBounds[2], frameBounds[3])
				&& Util.inRect(px, py, contentBounds[0], contentBounds[1],
						contentBounds[2], contentBounds[3])) {
			return true;
		}
		return false;
	}

	private static void sendMessage(Command2 msg) {
		GameView.getInstance().post(msg, 2);
	}

	public final void search(String filter) {
		selectedIndex = 0;
		// An unchanged filter keeps the old list and only resets the selection to the first match.
		if (!Util.equal(filter, this.filter)) {
			this.filter = filter;
			matchCount = 0;
			if (matches == null) {
				matches = new Object[16];
			}
			boolean foundRecord = false;
			int lastMatchY = 0;
			if (!Util.isEmpty(filter)) {
				int lineIdx = 0;
				// One-element arrays let reader.next advance the record and field cursor in place
				// between calls.
				Record[] currentRecord = new Record[1];
				int[] currentField = new int[1];
				while (true) {
					// next line at or after lineIdx that contains the query
					int foundIdx = -1;
					short lineCount = host.lines.count;
					for (int li = lineIdx; li < lineCount; li++) {
						String line;
						if ((line = host.lines.get(li)) != null
								&& Util.indexOf(line, filter, 0) >= 0) {
							foundIdx = li;
							break;
						}
					}
					lineIdx = foundIdx;
					if (lineIdx == -1) {
						updateSelection(-1);
						break;
					}

					// The cursor is reset to the host's first record only until a matching record
					// has been found; after that, each search resumes from where the previous line
					// left off.
					if (!foundRecord) {
						currentRecord[0] = host.record;
						currentField[0] = -1;
					}

					byte[] data;
					while ((data = host.reader.next(host.record,
							4294967297L, null, currentRecord,
							currentField, 1)) != null) {
						int recordLine;
						// The record's line number is read from its MATCH_TAG field and compared
						// with the line that holds the text.
						if ((recordLine = Record.readField(data,
								PacketWriter.MATCH_TAG, 0)) == lineIdx) {
							foundRecord = true;
							Vector ranges;
							if ((ranges = findMatches(currentRecord[0],
									currentField[0])) == null) {
								// A record on the right line but with no drawable occurrences is
								// skipped, and the scan moves on to the next record.
								continue;
							}
							int lineY = host.lineBounds(currentRecord[0])[1];

							for (int mi = 0; mi < ranges.size(); mi++) {
								int[] range = (int[]) ranges.elementAt(mi);
								// Doubles the capacity when the list is full; for example, the
								// 17th match grows it from 16 slots to 32.
								if (matches.length <= matchCount) {
									Object[] bigger = new Object[matches.length << 1];
									System.arraycopy(matches, 0, bigger, 0,
											matches.length);
									matches = bigger;
								}
								int matchY = lineY + range[1];
								if (mi == 0) {
									matches[matchCount] = new Object[] {
											currentRecord[0],
											new int[] { currentField[0],
													matchY } };
								} else {
									matches[matchCount] = new int[] { matchY };
								}

								// lastMatchY changes only here, so updateSelection runs once for
								// each jump of at least one row between stored y positions.
								if (matchCount > 0
										&& Math.abs(matchY - lastMatchY) >= host.rowHeight) {
									updateSelection(lastMatchY);
									lastMatchY = matchY;
								}
								matchCount++;
							}
						} else {
							// Records on earlier lines are skipped; on a later record the field
							// cursor steps back one so that record is read again for the next
							// line.
							if (recordLine <= lineIdx) {
								continue;
							}
							currentField[0] = currentField[0] > 0 ? currentField[0] - 1 : 0;
						}
						break;
					}

					// Once the reader runs out of records, the search stops even if more lines
					// contain the filter.
					if (data == null) {
						break;
					}
					lineIdx++;
				}
			}
			updateSelection(-1);
		}
		GameView.getInstance().markDirty(2359418);
	}

	public final void moveSelection(byte delta) {
		int count;
		// Does nothing with fewer than two matches. Otherwise the index wraps around: with 5
		// matches, stepping -1 from 0 gives 4, and stepping +1 from 4 gives 0.
		if ((count = matchCount) > 1) {
			this.selectedIndex += delta;
			if (selectedIndex < 0) {
				selectedIndex = count - 1;
			}
			if (selectedIndex > count - 1) {
				selectedIndex = 0;
			}
			scrollTo(getMatchY(this.selectedIndex));
		}
	}

	private void scrollTo(int y) {
		// Scrolls only when y is at least half of host.rowHeight below scrollY or less than 40
		// pixels below it; the scroll then places y 40 pixels below the top.
		if ((y - host.scrollY >= host.rowHeight >> 1) || (y - 40 < host.scrollY)) {
			host.scrollBy(0, (y - host.scrollY) - 40);
		}
		refresh();
	}

	private void refresh() {
		// Raising the host's version and marking the view dirty at once makes the highlights be
		// drawn again.
		host.version++;
		GameView.getInstance().markDirtyNow(2359418);
	}

	private void updateSelection(int previousY) {
		if (matchCount > 0) {
			if (statusText == null) {
				statusText = Strings.get(445);
				sendMessage(new Command2(statusText, (short) -1));
			}
			int selectedY = getMatchY(selectedIndex);
			// The non-short-circuit & and | evaluate every operand. The view scrolls when
			// previousY is -1, or when the first match is selected, unless the old position is
			// more than a row from scrollY while the selected match is within a row of it.
			if (((selectedIndex == 0)
					& !((Math.abs(previousY - this.host.scrollY) > this.host.rowHeight)
							&& (Math.abs(selectedY - this.host.scrollY) < this.host.rowHeight)))
					| (previousY == -1)) {
				scrollTo(selectedY);
			}
		} else if (statusText != null) {
			statusText = null;
			sendMessage(null);
			refresh();
		} else {
			refresh();
		}
	}

	private String[] buildCounterLabels() {
		// Shows the selection one-based, so 3 matches with index 0 gives "1", "/", "3"; with no
		// matches it gives "0/0".
		String current = String
				.valueOf(matchCount > 0 ? selectedIndex + 1 : selectedIndex);
		String total = String.valueOf(matchCount);
		return new String[] { current, "/", total };
	}

	public final void paint(Graphics2 g) {
		if (!active) {
			return;
		}
		try {

			int[] colors = Theme.colors;
			int originX = g.translateX;
			int originY = g.translateY;
			// Drawing is done at screen coordinates, and the caller's translation is restored at
			// the end.
			g.setTranslation(0, 0);
			byte fontSize = host.fontSize == -1
					? GameView.defaultFontSize
					: host.fontSize;
			int rowHeight = Util.fontHeight(fontSize);

			String[] labels;
			if ((labels = buildCounterLabels()) != null) {
				// Each label is padded by 6 pixels on top of a 6-pixel start margin; for example,
				// widths 7, 4 and 7 give 6 + 13 + 10 + 13 = 42.
				int labelsWidth = 6;
				for (int j = 0; j < labels.length; j++) {
					labelsWidth += Util.textWidth(fontSize, labels[j]) + 6;
				}
				frameBounds[2] = (short) (GameView.getInstance().getWidth()
						- 8 - labelsWidth);
				overlay.setBounds(frameBounds[0], frameBounds[1],
						frameBounds[2], frameBounds[3]);
			}
			g.setFont(fontSize);
			g.setAnchor(29);

			g.resetClip();

			g.setClip(contentBounds[0], contentBounds[1], contentBounds[2],
					contentBounds[3] + 20);

			g.fillGradient(colors, contentBounds[0], contentBounds[1],
					contentBounds[2], contentBounds[3], 152, 10);

			// Two lines along the top edge and three along the bottom edge, using consecutive
			// theme colors starting at 162 and 164.
			for (int k = 0; (colors != null) && k < 2; k++) {
				g.setColor(colors[k + 162]);
				g.drawLine(contentBounds[0], contentBounds[1] + k,
						(contentBounds[0] + contentBounds[2]) - 1,
						contentBounds[1] + k);
			}

			for (int l = 0; (colors != null) && l < 3; l++) {
				g.setColor(colors[l + 164]);
				g.drawLine(contentBounds[0],
						(contentBounds[1] + contentBounds[3]) - 3 + l,
						(contentBounds[0] + contentBounds[2]) - 1,
						(contentBounds[1] + contentBounds[3]) - 3 + l);
			}

			g.setColor(colors[185]);
			int inset = 4
					+ Util.paddingFor(fontSize);
			g.drawText(Strings.get(444), frameBounds[0] + inset,
					contentBounds[1] + (rowHeight >> 2) - 2,
					frameBounds[2] - (inset << 1),
					frameBounds[3] - 4, 1, 2);

			int rightX = contentBounds[0] + contentBounds[2];
			short y = frameBounds[1];
			String[] counter;
			if ((counter = buildCounterLabels()).length > 2) {
				g.beginBatch();
				int currentWidth = Util.textWidth(fontSize, counter[0]) + 6;
				int slashWidth = Util.textWidth(fontSize, counter[1]) + 6;
				int totalWidth = Util.textWidth(fontSize, counter[2]) + 6;
				int labelHeight = Util.fontHeight(fontSize);
				int counterWidth = 6 + currentWidth + slashWidth + totalWidth;

				// The three counter labels are laid out from the bar's right edge leftward, using
				// the same widths that narrowed the input field.
				int startX = rightX - counterWidth;

				g.setColor(selectedColor);
				g.drawText(counter[0], startX, y, currentWidth, labelHeight, 2,
						2);
				startX += currentWidth;

				g.setColor(accentColor);
				g.drawText(counter[1], startX, y, slashWidth, labelHeight, 2, 2);
				startX += slashWidth;

				g.setColor(normalColor);
				g.drawText(counter[2], startX, y, totalWidth, labelHeight, 2, 2);

				g.endBatch();
			}

			GameView.getInstance().drawTo(g, contentBounds[0], contentBounds[1],
					contentBounds[2], contentBounds[3]);

			g.reset();

			g.setTranslation(originX, originY);
		} catch (Throwable ignored) {
		} finally {
			g.reset();
		}
	}

	public final void paintMatches(Record record, int fieldIndex, Graphics2 g) {
		if (Util.isEmpty(filter)) {
			return;
		}
		Vector regions;
		if ((regions = findMatches(record,
				fieldIndex)) != null) {
			int count = regions.size();
			g.beginBatch();
			g.setColor(normalColor);
			for (int i = 0; i < count; i++) {
				int[] bounds = (int[]) regions.elementAt(i);

				// index of the first stored match belonging to this record field
				int matchIndex = -1;
				if ((record.value[fieldIndex] instanceof byte[])
						&& PacketWriter
								.isTextRecord(((byte[]) record.value[fieldIndex])[0])) {
					for (int j = 0; j < matchCount; j++) {
						if (matches[j] instanceof Object[]) {
							Record storedRecord = (Record) ((Object[]) matches[j])[0];
							int[] storedField = (int[]) ((Object[]) matches[j])[1];
							if ((storedRecord == record) && (fieldIndex == storedField[0])) {
								matchIndex = j;
								break;
							}
						}
					}
				}

				// The stored entries for one field come one after another, so the region's
				// position in the whole list is matchIndex plus i.
				if (matchIndex + i == selectedIndex) {
					g.beginBatch();
					g.setColor(selectedColor);
					g.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
					g.endBatch();
				} else {
					g.setColor(normalColor);
					g.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
				}
			}
			g.endBatch();
		}
	}

	private int getMatchY(int matchIndex) {
		try {
			// Both entry forms are read; an out-of-range index or a failed cast gives -1.
			if ((matchIndex >= 0) && (matchIndex < matchCount)) {
				if (matches[matchIndex] instanceof Object[]) {
					return ((int[]) ((Object[]) this.matches[matchIndex])[1])[1];
				}
				return ((int[]) this.matches[matchIndex])[0];
			}
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	private Vector findMatches(Record record, int fieldIndex) {
		try {
			// Returns null unless the field is a text record whose decoded text contains the
			// filter; any exception also gives null.
			if (!(record.value[fieldIndex] instanceof byte[])) {
				return null;
			}
			byte[] value;
			if (PacketWriter
					.isTextRecord((value = (byte[]) record.value[fieldIndex])[0])) {
				String text;
				if (Util.indexOf(text = Record.decodeText(value, host),
						filter, 0) == -1) {
					return null;
				}
				Vector regions = new Vector();
				int dataOffset = Record.start(value);
				int offsetX = Record.fieldOffset(41, dataOffset,
						host, 0);
				int fontCode = Record.fontCodeOf(host, dataOffset);
				// A first byte of 0 means the text lies on one line placed at the record's own
				// left, top and height. Otherwise the host's split table for this block breaks it
				// into one line per segment.
				if (value[0] == 0) {
					int startY = record.tops[fieldIndex];
					collectMatches(text, filter, record.lefts[fieldIndex],
							startY, record.heights[fieldIndex], offsetX,
							fontCode, regions);
				} else {
					int blockIndex = Record.readField(value,
							PacketWriter.MATCH_TAG, 1);
					short[] splits = (short[]) host.splits
							.elementAt(blockIndex);
					short[] xOffsets = record.xOffsets(fieldIndex, host);
					int[] tops = record.topsOf(fieldIndex, host);
					int[] heights = record.heightsOf(fieldIndex, host);
					int idx = 0;
					while (idx < splits.length) {
						// Each segment ends at splits[idx] and starts at the previous split; for
						// example, splits {5, 12} give the ranges 0–5 and 5–12, so an occurrence
						// that crosses a split is not found.
						int segmentStart = idx == 0 ? 0 : splits[idx - 1];
						String segment = text.substring(segmentStart, splits[idx]);
						collectMatches(segment, this.filter, xOffsets[idx],
								tops[idx], heights[idx], offsetX, fontCode,
								regions);
						idx++;
					}
				}
				return regions;
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	private static void collectMatches(String text, String filter,
			int startX, int startY, int height, int offsetX, int fontCode, Vector results) {
		int pos = 0;
		do {
			int[] matchRect = new int[4];
			if ((pos = Util.indexOf(text, filter, pos)) != -1) {
				// x is the width of the text before the occurrence, plus offsetX only when that
				// offset is positive.
				matchRect[0] = startX
						+ Util.textWidth(fontCode,
						text.substring(0, pos));
				if (offsetX > 0) {
					matchRect[0] += offsetX;
				}
				matchRect[1] = startY;
				matchRect[2] = Util.textWidth(
						fontCode,
						text.substring(pos, pos + filter.length()));
				matchRect[3] = height;
				// The next search starts one character further on, so occurrences that overlap are
				// all found; for example, "aa" in "aaa" is found at 0 and at 1.
				pos++;
				results.addElement(matchRect);
			}
		} while (pos != -1);
	}
}
