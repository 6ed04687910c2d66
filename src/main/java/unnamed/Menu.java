/*
 * Holds a tree of popup menus whose items are Object arrays of an int property array, a label and
 * an optional mark string. Each call to paint measures the items, sizes and places the menu inside
 * the shared static screen bounds, draws the visible window of rows, and then paints its submenus
 * over it. While drawing, paint stores each row's screen position in the item's property array,
 * and getItemAt and selectItem compare against those positions, so they depend on an earlier
 * paint. Only one menu in a parent–child chain is meant to be active: setActive switches off the
 * direct parent and children, and findActiveMenu walks down to the visible active one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Menu {

	/**
	 * Passed on unchanged to every submenu that addSubMenu creates.
	 */
	public int kind = -1;	

	public Menu parent = null;
	public Vector items = new Vector();
	
	/**
	 * Indexed by slot 4 of the owning item's property array, which addSubMenu fills in.
	 */
	private Vector children;
	/**
	 * Item indices that paint draws a one-pixel separator below; each one also adds a pixel to the
	 * menu height.
	 */
	private Vector highlights = null;
	
	public boolean visible = false;
	private boolean active = false;
	
	/**
	 * A value of -1 means nothing is selected, and the next paint then picks the first enabled
	 * item.
	 */
	public int selectedIndex = -1;
	/**
	 * Index of the first row shown when the menu scrolls; paint draws rows scrollOffset to
	 * scrollOffset + visibleCount - 1.
	 */
	private int scrollOffset = 0;
	private int visibleCount = 0;
	
	private int x = 0;
	private int y = 0;
	private int anchorX = 0;
	private int anchorY = 0;
	private int width;
	private int height;
	private int itemWidth;
	private int itemHeight;
	/**
	 * itemWidth and markWidth only ever grow across paints, because paint takes maxima and only
	 * clear resets them.
	 */
	private int markWidth = 0;	
	
	/**
	 * When largeText is set, paint overwrites these and arrowSize for good, and clearing the flag
	 * does not restore them.
	 */
	private int padding = 4;
	private int margin = 3;
	
	/**
	 * Hit targets of the form {marker, x, y}; paint creates them on the first scrollable paint and
	 * updates their position on each one.
	 */
	private int[] upArrow = null;
	private int[] downArrow = null;
	private boolean scrollable = false;
	private int arrowSize = 10;
	
	private int anchorMode = 0; // 0=LT, 1=RT, 2=LB, 3=RB	
	/**
	 * Holds left, top, width and height; it is shared by every menu and must be set through
	 * setScreenSize before painting.
	 */
	private static int[] screen = new int[4];
	public static boolean largeText = false;
	public static boolean showBorder = false;
	
	public Menu() {
	}

	public Menu(int kind) {
		this.kind = kind;
	}
		
	public final Object addItem(String text, int id) {
		return appendItem(text, id);
	}
	
	public final Object appendItem(String text, int id) {
		// item: { {id, x, y, enabled, childIndex}, text, mark }
		int[] prop = new int[] { id, 0, 0, 1, -1 };
		// The mark slot starts null, and the returned array lets a caller set it or pass the item
		// to setEnabled.
		Object[] item = new Object[] { prop, text, null };
		items.addElement(item);
		return item;
	}
	
	public final void addMark() {
		if (highlights == null) { highlights = new Vector(); }
		// Marks the most recently appended item, so call it right after appendItem for the item
		// the separator should follow.
		highlights.addElement(new Integer(items.size() - 1));
	}
	
	public final Menu addSubMenu(String text, int id) {
		appendItem(text, id);
		
		Menu child = new Menu(this.kind);
		int parentIndex = items.size() - 1;
		if (parentIndex >= 0 && parentIndex <= items.size() - 1) {
			if (children == null) { children = new Vector(); }
			Object[] parentItem = (Object[]) items.elementAt(parentIndex);
			int[] parentProp = (int[]) parentItem[0];
			// Records the child's position in children, which getChild later uses to look it up.
			parentProp[4] = children.size();
			child.parent = this;
			children.addElement(child);
		}
		return child;
	}
	
	public final void clear() {
		items.removeAllElements();
		// Resetting the widths makes the next paint measure from scratch; otherwise the old maxima
		// would remain.
		itemWidth = markWidth = 0;
		if (children != null) { children.removeAllElements(); }
		if (highlights != null) { highlights.removeAllElements(); }
	}
	
	/**
	 * Returns null for an item without a submenu, whose childIndex is -1. An index outside items
	 * throws from Vector.
	 */
	public final Menu getChild(int index) {
		Object[] item = (Object[]) items.elementAt(index);
		int[] prop = (int[]) item[0];
		if (children != null && prop[4] >= 0 && children.size() > prop[4]) {
			return (Menu) children.elementAt(prop[4]);
		} else {
			return null;
		}
	}
	
	public final int getChildCount() {
		return children == null ? 0 : children.size();
	}
	
	public final int getFirstMarked() {
		if (highlights != null && highlights.size() > 0) {
			return ((Integer) highlights.firstElement()).intValue();
		} else {
			return -1;
		}
	}
	
	/**
	 * Follows parent links until it reaches a menu with no parent; a menu without a parent returns
	 * itself.
	 */
	public final Menu getRoot() {		
		Menu menu = this;
		Menu root = this;
		while (true) {
			if (menu.parent == null) {
				root = menu;
				break;
			}
			menu = menu.parent;
		}
		return root;
	}
	
	public final boolean hasParent() {
		if (parent != null) {
			return true;
		} else {
			return false;
		}
	}
	
	private void open() {
		visible = true;
		setActive(true);
	}
	
	public final void showAt(int x, int y) {
		open();
		setAnchor(x, y, 0);
	}
	
	/**
	 * Anchors the left edge at x 1 in mode 2, so the menu's bottom edge sits at y before it is
	 * clamped to the screen.
	 */
	public final void showAligned(int y) {
		open();
		setAnchor(1, y, 2);
	}
	
	public final void hide() {
		visible = false;
		active = false;
		// Clearing the selection lets the next paint select the first enabled item again.
		selectedIndex = -1;
		scrollOffset = 0;
		hideChildren();
		
		// Each hide, including every recursive hide of a child, posts the same event code to the
		// controller.
		AppController.instance().postEvent(112);
	}
	
	public final void hideChildren() {
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				((Menu) children.elementAt(i)).hide();
			}
		}
	}
	
	/**
	 * Matches on id, the position recorded by the last paint and enabled state, so two items with
	 * the same id are told apart by where they were drawn. The first match wins; if nothing
	 * matches, the selection is left as it was.
	 */
	public final void selectItem(Object obj) {
		Object[] item = (Object[]) obj;
		if (item != null && item.length > 0) {
			int[] prop = (int[]) item[0];
			if (prop != null && prop.length > 0) {
				for (int i = 0; i < items.size(); i++) {
					Object[] entry = (Object[]) items.elementAt(i);
					int[] entryProp = (int[]) entry[0];
					if (entryProp[0] == prop[0] && entryProp[1] == prop[1] && entryProp[2] == prop[2] && entryProp[3] > 0) {
						selectedIndex = i;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Unlike the private overload, this also makes the menu visible and active, using mode 0
	 * (left-top).
	 */
	public final void setAnchor(int x, int y) {
		showAt(x, y);
	}
	
	private void setAnchor(int x, int y, int mode) {
		anchorX = x;
		anchorY = y;
		anchorMode = mode;
	}
	
	public final int getRight() {
		return x + width;
	}
	
	/**
	 * Deactivation goes only one level up and one level down, because setActive(false) does not
	 * recurse.
	 */
	public final void setActive(boolean active) {
		this.active = active;
		
		if (active) {
			if (parent != null) { parent.setActive(false); }
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					((Menu) children.elementAt(i)).setActive(false);
				}
			}
		}
	}
	
	/**
	 * A menu that is itself active is returned at once; otherwise the first visible result found
	 * in its children wins. If there is none, the menu itself is returned, even when inactive.
	 */
	public final Menu findActiveMenu() {
		if (!active && children != null) {
			for (int i = 0; i < children.size(); i++) {
				Menu found = ((Menu) children.elementAt(i)).findActiveMenu();
				if (found != null && found.visible) { return found; }
			}
		}
		return this;
	}
	
	/**
	 * Wraps at both ends. Example: with 10 items and a visibleCount of 4, index -1 sets
	 * selectedIndex 9 and scrollOffset 6, so rows 6 to 9 are shown; index 10 goes back to 0 with
	 * scrollOffset 0.
	 */
	public final void setSelectedIndex(int index) {
		if (index == selectedIndex) { return; }
		if (index < 0) {
			selectedIndex = items.size() - 1;
			scrollOffset = selectedIndex - visibleCount + 1;
		} else if (index > items.size() - 1) {
			selectedIndex = 0;
			scrollOffset = 0;
		} else {
			selectedIndex = index;
		}
	}
	
	public final void selectPrevious() {
		if (!hasEnabledItems()) {
			selectedIndex = -1;
			return;
		}
		moveSelection(true);
	}
	
	public final void selectNext() {
		if (!hasEnabledItems()) {
			selectedIndex = -1;
			return;
		}
		moveSelection(false);
	}
	
	/**
	 * Steps repeatedly until it lands on an enabled item; the hasEnabledItems check in the callers
	 * is what lets the loop end. The window scrolls by one row when the selection sits on its top
	 * row (going back) or its bottom row (going forward) and more items lie beyond.
	 */
	private void moveSelection(boolean backward) {
		while (true) {
			if (backward) {
				if (selectedIndex == scrollOffset && scrollOffset > 0) {
					scrollOffset--;
					selectedIndex--;
				} else {
					setSelectedIndex(selectedIndex - 1);
				}
			} else {
				if (selectedIndex - scrollOffset == visibleCount - 1 && scrollOffset + visibleCount < items.size()) {
					scrollOffset++;
					selectedIndex++;
				} else {
					setSelectedIndex(selectedIndex + 1);
				}
			}
			if (isEnabled(getSelectedItem())) {
				break;
			}
		}
	}
	
	private boolean hasEnabledItems() {
		for (int i = 0; i < items.size(); i++) {
			int[] prop = (int[]) ((Object[]) items.elementAt(i))[0];
			if (prop[3] > 0) {
				return true;
			}
		}
		return false;
	}

	public final Object getSelectedItem() {
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			return items.elementAt(selectedIndex);
		} else {
			return null;
		}
	}
	
	public final Object getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.elementAt(index);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns slot 2, which paint overwrites with the row's top y; an out-of-range index gives 0.
	 */
	public final int getItemValue(int index) {
		int value = 0;
		if (index >= 0 && index < items.size()) {
			Object[] item = (Object[]) items.elementAt(index);
			int[] prop = (int[]) item[0];
			value = prop[2];
		}
		return value;
	}
	
	public final boolean containsPoint(int px, int py) {
		// The strict comparisons leave the outer edge pixels out of the hit area.
		if (px > x && px < x + width && py > y && py < y + height) { return true; }
		return false;
	}
	
	/**
	 * Arrows are tested before rows. The result is an arrow array (see isUpArrow and isDownArrow),
	 * an item array, or null.
	 */
	public final Object getItemAt(int px, int py) {
		if (scrollable) {
			if (px > upArrow[1] && px < upArrow[1] + itemWidth && py > upArrow[2] && py < upArrow[2] + arrowSize) { return upArrow; }
			if (px > downArrow[1] && px < downArrow[1] + itemWidth && py > downArrow[2] && py < downArrow[2] + arrowSize) { return downArrow; }
		}
		for (int i = scrollOffset; i < scrollOffset + visibleCount; i++) {
			Object[] item = (Object[]) items.elementAt(i);
			int[] prop = (int[]) item[0];
			if (px > prop[1] && px < prop[1] + itemWidth && py > prop[2] && py < prop[2] + itemHeight) { return item; }
		}
		return null;
	}
	
	public final void paint(Graphics2 g) {
		if (!visible) { return; }
		
		Font font = g.getFont();
		
		if (largeText) {
			margin = 6;
			padding = 6;
			arrowSize = 20;
		}
		
		int fontCode = Util.getFontMetric(font);
		// measure mark width
		for (int i = 0; i < items.size(); i++) {
			Object[] item = (Object[]) items.elementAt(i);
			if (item.length > 2 && item[2] != null) {
				// The two extra pixels leave room for the border of the mark box.
				int w = Util.getStringWidth(fontCode, (String) item[2]) + 2;
				markWidth = Math.max(markWidth, w);
			}
		}
		
		// measure
		for (int i = 0; i < items.size(); i++) {
			Object[] item = (Object[]) items.elementAt(i);
			// Row width is text plus padding on both sides plus markWidth plus 8, with 16 more for
			// a submenu arrow. Example: with text 60, padding 4 and no marks, the width is 60 + 8
			// + 0 + 8 = 76, or 92 with a submenu.
			int w = Util.getStringWidth(fontCode, (String) item[1]) + (padding << 1) + markWidth + 8;
			int[] prop = (int[]) item[0];
			if (prop[4] >= 0) { w += 16; }
			if (selectedIndex == -1 && prop[3] > 0) { selectedIndex = i; }
			itemWidth = Math.max(itemWidth, w);
		}
		
		if (itemWidth > screen[2]) {
			itemWidth = screen[2];
		}
		
		itemHeight = Util.getLineHeight(fontCode) + (margin * 2);
		width = itemWidth;
		height = itemHeight * items.size();
		// Separator pixels are counted here, but not in the scrolled height worked out below.
		if (highlights != null) { height += highlights.size(); }
		
		if (height > screen[3]) {
			// Example: with a screen height of 200, arrowSize 10 and itemHeight 20, visibleCount
			// is (200 - 20) / 20 = 9 and the height is 9 * 20 + 20 = 200.
			visibleCount = (screen[3] - (arrowSize * 2)) / itemHeight;
			height = (itemHeight * visibleCount) + (arrowSize * 2);
			scrollable = true;
		} else {
			visibleCount = items.size();
			scrollable = false;
		}
		
		// Modes 1 and 3 place the right edge at anchorX, and modes 2 and 3 place the bottom edge
		// at anchorY.
		switch (anchorMode) {
			case 0:
				x = anchorX;
				y = anchorY;
				break;
			case 1:
				x = anchorX - width;
				y = anchorY;
				break;
			case 2:
				x = anchorX;
				y = anchorY - height;
				break;
			case 3:
				x = anchorX - width;
				y = anchorY - height;
				break;
		}
		
		// The right and bottom clamps run after the left and top ones, so a menu taller than the
		// screen ends up starting above its top.
		if (x < screen[0]) { x = screen[0]; }
		if (x > screen[0] + screen[2] - width) {
			x = screen[0] + screen[2] - width;
		}
		
		if (y < screen[1]) { y = screen[1]; }
		if (y > screen[1] + screen[3] - height) {
			y = screen[1] + screen[3] - height;
		}
		
		int fontMetric = Util.getFontMetric(g.getFont());
		
		g.resetClip();
		g.setClip(x, y, width, height);
		
		int[] colors = Theme.colors;
		// Theme colours are picked by fixed index, with one set for an active menu and one for an
		// inactive menu.
		g.setColor(active ? colors[26] : colors[30]);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(active ? colors[27] : colors[37]);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(active ? colors[28] : colors[38]);
		g.drawBorder(x, y, width, height, 0);
		
		int sy = y;
		
		if (scrollable) {
			if (upArrow == null) { upArrow = new int[] { -65530, 0, 0 }; }
			if (downArrow == null) { downArrow = new int[] { -65531, 0, 0 }; }
			g.setColor(active ? colors[33] : colors[34]);
			g.fillTriangle(x + (width - 10) / 2, sy + 2 + (arrowSize - 10) / 2, 10, 10, Graphics.TOP);
			upArrow[1] = x;
			upArrow[2] = sy;
			sy += arrowSize;
		}
		
		for (int i = scrollOffset; i < scrollOffset + visibleCount; i++) {
			Object[] item = (Object[]) items.elementAt(i);
			int[] prop = (int[]) item[0];
			// These recorded positions are what getItemAt, selectItem and getItemValue read later.
			prop[1] = x;
			prop[2] = sy;
			
			boolean selected = selectedIndex == i;
			if (selected) {
				g.save();
				int[] selectionColors = { 
					colors[29],
					colors[53],
					colors[54],
					colors[55],
					colors[56] };
				
				g.fillGradient(x + (padding / 2), sy + 2, itemWidth - padding, itemHeight - 4, selectionColors, 5);
				g.restore();
			}
			
			int textColor = active ? colors[33] : colors[34];
			// Disabled colouring comes first, and a selected row then overrides it.
			if (prop[3] == 0) { textColor = active ? colors[31] : colors[39]; }
			if (selected) { textColor = active ? colors[32] : colors[52]; }
			g.setColor(textColor);
			
			// The label area shrinks so the text does not run into the submenu arrow or the mark
			// box.
			int maxWidth = itemWidth - (padding * 2);
			
			if (prop[4] >= 0) { maxWidth -= 8; }
			if (item.length > 2 && item[2] != null) { maxWidth -= markWidth; }
			
			g.drawText((String) item[1], x + padding, sy, maxWidth, itemHeight, 1, 2, "...", false, 0);
			
			if (prop[4] >= 0) {
				g.fillTriangle(x + itemWidth - padding - 8, sy + (itemHeight / 2) - 4, 8, 8, Graphics.RIGHT);
			}
			
			if (item.length > 2 && item[2] != null) {
				int[] markColors = new int[3];
				if (prop[3] == 0) {
					markColors[0] = colors[49];
					markColors[1] = colors[50];
					markColors[2] = colors[51];
				} else if (selected) {
					markColors[0] = colors[46];
					markColors[1] = colors[47];
					markColors[2] = colors[48];
				} else {
					markColors[0] = colors[43];
					markColors[1] = colors[44];
					markColors[2] = colors[45];
				}
				
				int w = markWidth;
				int h = Util.getLineHeight(fontMetric);
				// Right-aligns the mark box within the padding; the mark text below is centred
				// inside it.
				int cx = x + itemWidth - padding - w;
				int cy = sy + margin;
				String text = (String) item[2];
				
				g.setColor(markColors[0]);
				g.fillRect(cx + 1, cy + 1, w - 2, h - 2);
				g.drawBorder(cx, cy, w, h, 0);
				g.setColor(markColors[1]);
				g.drawLine(cx + 1, cy + 1, cx + w - 2, cy + 1);
				g.setColor(markColors[2]);
				g.drawString(text, cx + (w - Util.getStringWidth(fontMetric, text)) / 2, sy + margin);
			}
			
			sy += itemHeight;
			
			boolean highlight = false;
			if (highlights != null && highlights.size() > 0) {
				for (int j = 0; j < highlights.size(); j++) {
					if (((Integer) highlights.elementAt(j)).intValue() == i) {
						highlight = true;
						break;
					}
				}
			}
			
			// The separator is drawn below the row, and sy moves down one pixel so the next row
			// starts after it.
			if (highlight) {
				g.setColor(active ? colors[31] : colors[39]);
				g.drawLine(x + 2, sy, x + itemWidth - 4, sy);
				sy += 1;
			}
		}
		
		if (scrollable) {
			g.setColor(active ? colors[33] : colors[34]);
			g.fillTriangle(x + (width - 10) / 2, sy - 2 + (arrowSize - 10) / 2, 10, 10, Graphics.BOTTOM);
			// The down arrow's hit target starts where the rows end.
			downArrow[1] = x;
			downArrow[2] = sy;
		}
		
		AppController.instance().paintOverlay(g, x, y, width + 1, height + 1);
		g.release();
		
		// Submenus are painted after the parent's overlay and release, so they appear on top of
		// it.
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				((Menu) children.elementAt(i)).paint(g);
			}
		}
	}

	public static void setScreenSize(int w, int h) {
		// The origin is always set to 0, 0; only the size changes.
		screen[0] = 0;
		screen[1] = 0;
		screen[2] = w;
		screen[3] = h;
	}
	
	public static void setEnabled(Object obj, boolean enabled) {
		// Anything that is not an item array is ignored, including the arrow arrays.
		if (obj instanceof Object[]) {
			Object[] item = (Object[]) obj;
			if (item != null && item.length > 1) {
				int[] prop = (int[]) item[0];
				if (prop != null && prop.length > 4) {
					prop[3] = enabled ? 1 : 0;
				}
			}
		}
	}
	
	/**
	 * Returns false for anything that is not an item array, including the arrow targets.
	 */
	public static boolean isEnabled(Object obj) {
		if (obj instanceof Object[]) {
			Object[] item = (Object[]) obj;
			if (item != null && item.length > 1) {
				int[] prop = (int[]) item[0];
				if (prop != null && prop.length > 4) {
					return prop[3] > 0;
				}
			}
		}
		return false;
	}
	
	public static boolean hasChildren(Object obj) {
		if (obj instanceof Object[]) {
			Object[] item = (Object[]) obj;
			if (item != null && item.length > 1) {
				int[] prop = (int[]) item[0];				
				if (prop != null && prop.length > 4) {
					return prop[4] >= 0;
				}
			}
		}
		return false;
	}
	
	public static int getItemId(Object obj) {
		if (obj instanceof Object[]) {
			Object[] item = (Object[]) obj;
			if (item != null && item.length > 1) {
				int[] prop = (int[]) item[0];
				if (prop != null && prop.length > 4) {
					return prop[0];
				}
			}
		}
		return -1;
	}
	
	public static boolean isUpArrow(Object obj) {
		// Identifies the up arrow by the marker value paint placed in slot 0.
		if (obj instanceof int[]) {
			int[] arrow = (int[]) obj;
			if (arrow != null && arrow.length > 0) {
				return arrow[0] == -65530;
			}
		}
		return false;
	}
	
	public static boolean isDownArrow(Object obj) {
		if (obj instanceof int[]) {
			int[] arrow = (int[]) obj;
			if (arrow != null && arrow.length > 0) {
				return arrow[0] == -65531;
			}
		}
		return false;
	}
	
}
