/*
 * Rows laid out by writeRecord stack down the last Record in blocks from layoutY, and endLayout
 * takes their total height as contentHeight. Focus is a Record from blocks plus recordIndex, and
 * moveSelection locates it by counting rows across all blocks. scrollBy clamps targetX and targetY
 * between zero and content size minus view size, and copies targetY into the writer's scrollY.
 * snap copies the targets to currentX and currentY, which paintItems, paintWith and hitTest use to
 * shift between view and content coordinates. The record field declared here hides the writer's
 * record of lines, so paintItems reaches those lines as super.record to paint find's matches.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain stand-in for the page engine's page document (not part of this program): a piece holds
 * the rows written to it as records, keeps a view over them that scrolls and a focused row, and
 * paints the rows through PageScreen.paintPiece. The lines written to it as a PacketWriter (its
 * record there) are what find in page searches; its view's scroll is that writer's scrollY too.
 */
public class Piece extends PacketWriter {

    public Vector records = new Vector();
    public int recordIndex = -1;
    /** The record of the focused row. */
    public Record record;
    public Record lastRecord;
    public Vector blocks = new Vector();
    public int[] header = {2};
    private int layoutY;

    public PageScreen owner;
    public Widget widget;
    public Store store = new Store();
    public AlertBox popup;
    public Object overlay;
    public Piece source;
    public Vector texts;
    public String url;
    public String baseUrl;
    public String cacheKey;
    public String name;
    private char[] text;
    public Object body;

    public int index;
    public byte selectedIndex;
    public byte pendingIndex;
    public byte tabMode;
    public byte font;
    public int ignoreMask;
    public int loadFlags;
    private int bits;
    private int layoutMode;
    public boolean hidden;
    public boolean fixed;
    public boolean readOnly;
    public boolean keyTarget;

    public short viewWidth;
    public short viewHeight;
    public short contentWidth;
    public short contentHeight;
    public short currentX;
    public int currentY;
    public short targetX;
    public int targetY;
    public short originX;
    public int originY = -1;
    public int scrollOffset;
    public int drawOffset;
    public int baseOffset;
    public short animStep;
    public short animAlpha;
    public byte animTicks;
    public int paintCount;
    public Object bytes;
    public Record hoverRecord;
    public int hoverIndex = -1;
    public int boundsLeft;
    public int boundsTop;
    public int boundsRight;
    public int boundsBottom;

    /** Touch state: the engine's page offset, the presses counted and where a drag dropped. */
    public int offsetX;
    public int offsetY;
    public Piece layer = this;
    public int pressCount;
    public short dropX;
    public int dropY;
    public int width;
    public int height;
    public int action;
    public int state;
    public boolean animating;
    public boolean locked;
    public boolean first = true;
    public boolean last = true;
    private int[] saved;

    public Piece() {
        store.piece = this;
    }

    public static Piece create() {
        return new Piece();
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getTitle() {
        return name;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setMode(int mode) {
        layoutMode = mode;
    }

    public final boolean isHorizontal() {
        return layoutMode == 1;
    }

    public final boolean isVertical() {
        return layoutMode == 2;
    }

    public final boolean hasFlag(int bit) {
        return (bits & 1 << bit) != 0;
    }

    public final void setFlag(int bit) {
        bits |= 1 << bit;
    }

    public final void clearFlag(int bit) {
        bits &= ~(1 << bit);
    }

    public final boolean hasWidget() {
        return widget != null;
    }

    /** A piece shown in a tab container's entries, whose tab bar takes the keys first. */
    public final boolean isKeyTarget() {
        return keyTarget;
    }

    public final boolean hasHelp() {
        return entries != null && !entries.isEmpty();
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isFixed() {
        return fixed;
    }

    public final boolean isReadOnly() {
        return readOnly;
    }

    public final boolean isSolid() {
        return record != null;
    }

    public final boolean isSelectable() {
        return recordIndex >= 0;
    }

    public final boolean isSwappable() {
        return entries != null;
    }

    public final boolean canScroll() {
        return contentHeight > viewHeight;
    }

    public final boolean canPan() {
        return contentWidth > viewWidth;
    }

    public final boolean isPannable() {
        return canPan();
    }

    public final boolean hasFile() {
        return getData() != null;
    }

    public final void setWidth(int w) {
        width = viewWidth = (short) w;
    }

    public final void setHeight(int h) {
        height = viewHeight = (short) h;
    }

    public final void clearEntries() {
        records.removeAllElements();
        blocks.removeAllElements();
        record = lastRecord = null;
        recordIndex = -1;
        layoutY = 0;
    }

    public final void beginLayout() {
        appendRecord(new Record());
    }

    public final void appendRecord(Object r) {
        blocks.addElement(r);
        lastRecord = (Record) r;
    }

    /** Lays a row out below the rows before it, in the last record. */
    public final void writeRecord(Object row, int w, int h) {
        lastRecord.add(row, 2, layoutY, w, h);
        layoutY += h;
    }

    public final void endLayout() {
        contentHeight = (short) layoutY;
        contentWidth = (short) Math.max(contentWidth, viewWidth);
    }

    public final void finishLayout() {
        updateScroll();
    }

    public final byte[] allocate(int size, int[] header) {
        byte[] data = new byte[header[0] + size];
        if (data.length > 1) {
            data[1] = PageScreen.commandKey[0];
        }
        return data;
    }

    public static void writeShort(byte[] data, int at, short value) {
        data[at] = (byte) (value >> 8);
        data[at + 1] = (byte) value;
    }

    /** The row bytes of entry index of the record, or null. */
    public static byte[] getRecord(Record record, int index) {
        if (record == null || index < 0 || index >= record.count) {
            return null;
        }
        Object item = record.items[index];
        return item instanceof byte[] ? (byte[]) item : ((Record) item).data;
    }

    public final byte[] getData() {
        return getRecord(record, recordIndex);
    }

    public static boolean isLinkType(byte type) {
        return type == 52 || type == 61;
    }

    public final boolean hasTarget(Record r, int i) {
        return getRecord(r, i) != null;
    }

    public final boolean isSingle(Record r, int i) {
        return r != null && r.count == 1;
    }

    /** Each match: {row bytes, bounds in content coordinates}. */
    public final Vector getMatches(Record r, int i) {
        byte[] data = getRecord(r, i);
        if (data == null) {
            return null;
        }
        Vector v = new Vector();
        v.addElement(new Object[] {data, new int[] {r.lefts[i], r.tops[i], r.widths[i], r.heights[i]}});
        return v;
    }

    public final int[] getBounds() {
        Vector m = getMatches(record, recordIndex);
        return m == null ? new int[] {currentX, currentY, viewWidth, viewHeight} : (int[]) ((Object[]) m.elementAt(0))[1];
    }

    public final String getSelectedText() {
        byte[] data = getData();
        if (data == null) {
            return null;
        }
        Object value = records.elementAt(Record.find(data, PageScreen.commandKey, 0));
        return value instanceof Object[] ? String.valueOf(((Object[]) value)[0]) : String.valueOf(value);
    }

    public final void setText(char[] text) {
        this.text = text;
    }

    public final boolean checkText(String s) {
        return s != null;
    }

    public final Object getBody() {
        return text == null ? body : new String(text);
    }

    public final void activate() {
        if (record == null && lastRecord != null && lastRecord.count > 0) {
            record = (Record) blocks.elementAt(0);
            recordIndex = 0;
        }
    }

    public final void release() {
        clearEntries();
    }

    public final void close() {
        release();
    }

    public final void destroy() {
        release();
        owner = null;
    }

    /** Moves the view by dx, dy inside the content; returns whether it moved. */
    public final boolean scrollBy(int dx, int dy) {
        int x = Math.max(0, Math.min(targetX + dx, contentWidth - viewWidth));
        int y = Math.max(0, Math.min(targetY + dy, contentHeight - viewHeight));
        boolean moved = x != targetX || y != targetY;
        targetX = (short) x;
        targetY = y;
        scrollY = y;
        return moved;
    }

    public final void updateScroll() {
        scrollBy(0, 0);
    }

    public final void snap() {
        currentX = targetX;
        currentY = targetY;
    }

    public final void setOrigin(int x, int y) {
        targetX = (short) x;
        targetY = y;
        updateScroll();
        snap();
    }

    public final boolean tryMove(int dx, int dy) {
        return scrollBy(dx * stepSize(viewWidth), dy * stepSize(viewHeight));
    }

    public final boolean tryStep(int dir) {
        return scrollBy(0, dir * pageSize(viewHeight));
    }

    public final int sendMove(int flags, int key, int dx, int dy, int[] result) {
        return scrollBy(dx, dy) ? 112 : 0;
    }

    public final int maxScroll(int v) {
        return v;
    }

    public final int pageSize(int v) {
        return v;
    }

    public final int stepSize(int v) {
        return v >> 3;
    }

    public final int clampScroll(int v) {
        return Math.max(0, Math.min(v, contentHeight - viewHeight));
    }

    public final int handleSpecial(int key, int flags, int[] result) {
        return moveSelection(key == 1 || key == 2 ? -1 : 1, flags, result);
    }

    /** Moves the focus to the next or previous row of the records, scrolling it into view. */
    public final int moveSelection(int dir, int flags, int[] result) {
        int count = 0;
        for (int i = 0; i < blocks.size(); i++) {
            count += ((Record) blocks.elementAt(i)).count;
        }
        int at = -1;
        for (int i = 0, n = 0; i < blocks.size(); n += ((Record) blocks.elementAt(i)).count, i++) {
            if (blocks.elementAt(i) == record) {
                at = n + recordIndex;
            }
        }
        int next = at + dir;
        if (count == 0 || next < 0 || next >= count) {
            // a move up past the first row leaves the piece: the page gives the key to the tab bar
            // above it (2 and 4 in result), as its dispatch reads them
            if (next < 0 && dir < 0 && result != null) {
                result[0] |= 6;
            }
            return 0;
        }
        for (int i = 0; i < blocks.size(); i++) {
            Record r = (Record) blocks.elementAt(i);
            if (next < r.count) {
                record = r;
                recordIndex = next;
                break;
            }
            next -= r.count;
        }
        int top = record.tops[recordIndex];
        int bottom = top + record.heights[recordIndex];
        if (top < targetY) {
            scrollBy(0, top - targetY);
        } else if (bottom > targetY + viewHeight) {
            scrollBy(0, bottom - targetY - viewHeight);
        }
        return 112;
    }

    public final int moveFocus(boolean step, int dir) {
        return step ? moveSelection(dir, 0, null) : 0;
    }

    /** Runs the focused row's action. */
    public final int measure() {
        byte[] data = getData();
        return data == null || owner == null ? 0 : owner.handlePiece(data, this);
    }

    public static int getOffsetX() {
        return 0;
    }

    public static int getOffsetY() {
        return 0;
    }

    /** Clears the rects and paints every row that meets one of them, in content coordinates moved to the view. */
    public final void paintItems(Graphics2 g, Vector rects) {
        g.setColor(0xFFFFFF);
        for (int k = 0; k < rects.size(); k++) {
            int[] d = (int[]) rects.elementAt(k);
            g.fillRect(d[0] - currentX, d[1] - currentY, d[2], d[3]);
        }
        SearchHighlighter finder = GameView.getInstance() != null ? GameView.getInstance().finder : null;
        for (int b = 0, n = 0; b < blocks.size(); b++) {
            Record r = (Record) blocks.elementAt(b);
            for (int i = 0; i < r.count; i++, n++) {
                int[] rect = {r.lefts[i] - currentX, r.tops[i] - currentY, r.widths[i], r.heights[i]};
                for (int k = 0; k < rects.size(); k++) {
                    int[] d = (int[]) rects.elementAt(k);
                    if (Util.intersects(r.lefts[i], r.tops[i], r.widths[i], r.heights[i], d[0], d[1], d[2], d[3])) {
                        byte[] data = getRecord(r, i);
                        // while find is open, the matches in row n's line go under its text
                        if (finder != null && data != null && n < super.record.count) {
                            int tx = g.translateX;
                            int ty = g.translateY;
                            g.translate(r.lefts[i] + 4 - currentX, -currentY);
                            finder.paintMatches(super.record, n, g);
                            g.setTranslation(tx, ty);
                        }
                        if (data != null && data[0] != 51) {
                            PageScreen.paintPiece(g, data, rect, this);
                        }
                        break;
                    }
                }
            }
        }
    }

    /** Frames the focused row. */
    public final void paintWith(Graphics2 g, int flags) {
        byte[] data = getData();
        if (data != null) {
            int[] b = getBounds();
            g.setColor(Theme.colors[18]);
            g.drawRect(b[0] - currentX, b[1] - currentY, b[2] - 1, b[3] - 1);
        }
    }

    /** The row at rect's point in view coordinates: it and its record go to found and at. */
    public final Object hitTest(Record r, long mask, int[] rect, Record[] found, int[] at, int n) {
        int x = rect[0] + currentX;
        int y = rect[1] + currentY;
        for (int b = 0; b < blocks.size(); b++) {
            Record block = (Record) blocks.elementAt(b);
            for (int i = 0; i < block.count; i++) {
                if (x >= block.lefts[i] && x < block.lefts[i] + block.widths[i] && y >= block.tops[i] && y < block.tops[i] + block.heights[i]) {
                    found[0] = block;
                    at[0] = i;
                    return getRecord(block, i);
                }
            }
        }
        return null;
    }

    /** A tap on the row that its press focused runs its action. */
    public final int getAction() {
        return measure() | 256;
    }

    public final byte[] getKeyData() {
        return getData();
    }

    public final boolean hasPopup() {
        return popup != null && !popup.isClosed();
    }

    public final boolean hasState(int s) {
        return state == s;
    }

    public final boolean isAnimating() {
        return animating;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final boolean isFirst() {
        return first;
    }

    public final boolean isLast() {
        return last;
    }

    public final int scrollAmount(int dy) {
        return dy;
    }

    public final int toLocalX(short x) {
        return x + currentX;
    }

    public final int toLocalY(short y) {
        return y + currentY;
    }

    public final void moveTo(int x, int y) {
        setOrigin(x, y);
    }

    public final void saveState() {
        saved = new int[] {targetX, targetY};
    }

    public static int getPadX() {
        return 0;
    }

    public static int getPadY() {
        return 0;
    }

    public final void paintOverlay(Graphics2 g) {
        if (overlay instanceof Image) {
            g.drawImage((Image) overlay, 0, 0, 20);
        }
    }
}
