/*
 * A full-screen list drawn by hand that implements Choice for IMPLICIT, EXCLUSIVE and MULTIPLE
 * types, keeping strings, images, fonts and (for MULTIPLE) flags in parallel arrays whose first
 * count slots are in use. The highlighted row is offset+cursor-1, where cursor counts from 1
 * within the visible page; paint recounts pageSize from the rows that fit, and the key handlers
 * page and wrap by that figure. addCommand keeps commands in a ranked Vector: entry 0 belongs to
 * the right soft label, and entry 1 or a popup of entries 1 and up to the left one. KeyPressed
 * drives all navigation, and keyRepeated forwards to it. The bottom bar shows a clock, or for a
 * second after each move the position that flashCount turns on.
 */
package BY.belsalor.file;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class Style_ListUI extends javay.microedition.lcdui.Canvas implements Choice{
	private String[] items;
	private Image[] images;
	private Font[] fonts;
	private boolean[] selected;
	/**
	 * offset is the index of the first visible row, cursor is the 1-based row within the page, and
	 * menuIndex counts popup entries from 0, so it always addresses
	 * commands.elementAt(menuIndex+1).
	 */
	private int offset, cursor, count, fitPolicy, type, menuIndex, selectedIndex;
	private CommandListener listener;
	private Vector commands;
	public static final Command SELECT_COMMAND = List.SELECT_COMMAND;
	private Command selectCommand;
	private static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM); 
	/**
	 * Starts at 1 and is rewritten by every paint to the number of rows drawn, so paging before
	 * the first paint moves one row at a time.
	 */
	private int pageSize;
	private boolean menuOpen;
	private String title;
	private int rowHeight;
	private boolean compact;
	private int textScroll;
	/**
	 * One Calendar and Date pair shared by all instances and reused for each clock redraw, so no
	 * objects are created per frame.
	 */
	private static final Calendar calendar=Calendar.getInstance();private static final java.util.Date now=new java.util.Date();
	/**
	 * showCount is on for about a second after navigation; textScrolling marks that the
	 * highlighted row is scrolling its text sideways.
	 */
	boolean showCount,textScrolling;
	
	/**
	 * Starts with 20 empty slots. Only MULTIPLE lists get a flag array, and selectedIndex stays 0.
	 */
	public Style_ListUI(String title,int listType){
		super.setFullScreenMode(true);
		init(title,listType);
		items=new String[20];
		fonts=new Font[20];
		images=new Image[20];
		if(listType==MULTIPLE){
			selected=new boolean[20];
		}
		count=0;
	}
	
	/**
	 * Shared setup for both constructors; any type other than the three Choice types throws. Row
	 * height is the default font height plus 4, and a null title becomes "" because setTitle
	 * ignores null.
	 */
	private void init(String title,int listType){
		if(listType!=IMPLICIT&&listType!=MULTIPLE&&listType!=EXCLUSIVE){
			throw new IllegalArgumentException();
		}
		type=listType;
		rowHeight=defaultFont.getHeight()+4;
		this.title=title==null?"":title;
		setTitle(title);
		setFullScreenMode(true);
		selectCommand=SELECT_COMMAND;
		commands=new Vector();
		pageSize=1;
		cursor=1;
		compact=false;
	}
	
	/**
	 * The given string array becomes the items array itself and fixes count at its length. An
	 * image array must match that length or be null, and every row gets the default font.
	 */
	public Style_ListUI(String title,int listType,String[] stringElements,Image[] imageElements){
		init(title,listType);
		if(stringElements==null){
			throw new NullPointerException();
		}
		items=stringElements;
		count=items.length;
		
		if(imageElements==null){
			images=new Image[count];
		}else if(imageElements.length!=count){
			throw new IllegalArgumentException();
		}else{
			images=imageElements;
		}
		
		fonts=new Font[count];
		for(int n=items.length-1;n>=0;n--){
			fonts[n]=defaultFont;
		}
		if(listType==MULTIPLE){
			selected=new boolean[count];
		}
	}

	public int append(String stringPart,Image imagePart){
		if ( stringPart != null ) {
			// Grows one slot before the array is full, so after this store one free slot always
			// remains; an array given to the constructor has none.
			if ( count >= items.length - 1 ) {
				grow();
			}
			items[count] = stringPart;
			images[count]= imagePart;
			fonts[count] = defaultFont;
			if ( type == MULTIPLE ) {
				selected[count]=false;
			}
			repaint();
			// Returns the new row's index, then counts it.
			return count++;
		}
		return -1;
	}

	/**
	 * An index outside 0..count-1 shifts nothing, but the highlight check and the repaint below
	 * still run.
	 */
	public void delete(int elementNum){
		if(elementNum<count&&elementNum>=0){
			// Each array's tail moves left by one over the removed slot; the old last slot keeps
			// its reference until it is overwritten.
			System.arraycopy(items, elementNum+1, items, elementNum, count-elementNum-1);
			System.arraycopy(images, elementNum+1, images, elementNum, count-elementNum-1);
			System.arraycopy(fonts, elementNum+1, fonts, elementNum, count-elementNum-1);
			if(type==MULTIPLE){
				System.arraycopy(selected, elementNum+1, selected, elementNum, count-elementNum-1);
			}
			// The chosen row keeps its item; deleted itself, the next one (or the new last) is chosen.
			if(type==EXCLUSIVE&&selectedIndex>0&&(elementNum<selectedIndex||selectedIndex==count-1)){
				selectedIndex--;
			}
			count--;
		}
		// offset+cursor is the highlight's 1-based position, so once count drops below it the
		// highlight moves back one row, e.g. offset 2, cursor 3 and count 5 to 4 gives cursor 2.
		if(offset+cursor>count){
			moveUp();
		}
		repaint();
	}

	/**
	 * Only the counters are reset; the array contents stay and later appends overwrite them.
	 */
	public void deleteAll(){
		count=0;
		offset=0;
		cursor=1;
	}

	public int getFitPolicy(){
		return fitPolicy;
	}

	/**
	 * The slot is read without checking count, so an index at or past the array length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Font getFont(int elementNum){
		return fonts[elementNum];
	}

	public Image getImage(int elementNum){
		return images[elementNum];
	}

	/**
	 * For MULTIPLE lists, copies each flag and returns how many are set; otherwise it marks the
	 * selected row and clears the others, so the array must hold at least count entries.
	 */
	public int getSelectedFlags(boolean[] selectedArray_return){
		if(type==MULTIPLE){
			int set=0;
			for(int n=0;n<count;n++){
				if(selectedArray_return[n]=selected[n]){
					set++;
				}
			}
			return set;
		}else{
			for(int n=0;n<count;n++){
				selectedArray_return[n]=n==getSelectedIndex();
			}
			// Non-MULTIPLE lists report 1 even when the list is empty.
			return 1;
		}
	}

	/**
	 * IMPLICIT lists derive the index from the highlight, e.g. offset 4 and cursor 2 give 5;
	 * MULTIPLE lists have no single selection and return -1.
	 */
	public int getSelectedIndex(){
		if(type==IMPLICIT){
			return offset+cursor-1;
		}
		if(type==EXCLUSIVE){
			return selectedIndex;
		}
		return -1;
	}

	public String getString(int elementNum){
		if(elementNum>=0&&elementNum<count){
			return items[elementNum];
		}
		return null;
	}

	/**
	 * An index at or past count appends instead (and so drops a null string); a negative index is
	 * clamped to 0.
	 */
	public void insert(int elementNum,String stringPart,Image imagePart){
		if(elementNum>=count){
			append(stringPart,imagePart);
		}else{
			if(elementNum<0){
				elementNum=0;
			}
			if(count>=items.length-1){
				grow();
			}
			// Shifts from the end downwards, so each slot is copied before it is overwritten.
			for(int n=count;n>elementNum;n--){
				items[n]=items[n-1];
				fonts[n]=fonts[n-1];
				images[n]=images[n-1];
				if(type==MULTIPLE){
					selected[n]=selected[n-1];
				}
			}
			count++;
			items[elementNum]=stringPart;
			fonts[elementNum]=defaultFont;
			images[elementNum]=imagePart;
			if(type==MULTIPLE){
				selected[elementNum]=false;
			}
		}
		repaint();
	}

	/**
	 * MULTIPLE reads the flag without a range check; the other types compare with
	 * getSelectedIndex.
	 */
	public boolean isSelected(int elementNum){
		if(type==MULTIPLE){
			return selected[elementNum];
		}
		if(getSelectedIndex()==elementNum){
			return true;
		}
		return false;
	}
/**
 * Removing the select command clears it, so the select key on IMPLICIT lists then does nothing.
 * commands.size()-2 is the last valid menuIndex once the command is gone, and a larger value
 * resets to the first popup entry.
 */
public void removeCommand(Command cmd) {
if (cmd == selectCommand) {
selectCommand=null;
        }
       commands.removeElement(cmd);
if (menuIndex > commands.size() - 2) {
menuIndex = 0;
        }
    }
	/**
	 * The row keeps its font; a null string or an index outside 0..count-1 changes nothing.
	 */
	public void set(int elementNum,String stringPart,Image imagePart){
		if(elementNum>=0&&elementNum<count&&stringPart!=null){
			items[elementNum]=stringPart;
			images[elementNum]=imagePart;
			repaint();
		}
	}

	public void setFitPolicy(int fitPolicy){
		if(fitPolicy!=TEXT_WRAP_DEFAULT&&fitPolicy!=TEXT_WRAP_OFF&&fitPolicy!=TEXT_WRAP_ON){
			throw new IllegalArgumentException();
		}
		this.fitPolicy=fitPolicy;
	}

	public void setFont(int elementNum,Font font){
		if(elementNum>=0&&elementNum<count&&font!=null){
			fonts[elementNum]=font;
			repaint();
		}
	}

	/**
	 * MULTIPLE lists keep their select command. A null command makes the select key fire nothing.
	 */
	public void setSelectCommand(Command command){
		if(type!=MULTIPLE){
			selectCommand=command;
		}
	}

	/**
	 * Copies the first count flags, so the source array must hold at least count entries.
	 */
	public void setSelectedFlags(boolean[] selectedArray){
		if(type==MULTIPLE){
			System.arraycopy(selectedArray, 0, selected, 0, count);
		}
	}

	/**
	 * MULTIPLE lists set or clear a flag here; IMPLICIT lists scroll so the item is at the top
	 * with the cursor on it.
	 */
	public void setSelectedIndex(int elementNum,boolean selected){
		// IMPLICIT lists scroll so the item is at the top with the cursor on it. An index at or
		// past count changes nothing but still repaints.
		if(elementNum<count){
			if(type==MULTIPLE){
				this.selected[elementNum]=selected;
			}else if(type==EXCLUSIVE){
				selectedIndex=elementNum;
			}else{
				cursor=1;
				offset=elementNum;
			}
		}
		repaint();
	}

	public int size(){
		return count;
	}

	/**
	 * Null and duplicate commands are ignored. A new command goes before the first entry that it
	 * outranks and is otherwise appended. Within one type, a higher priority value comes first.
	 * Across types, the switch decides by the existing entry's type: adding OK then BACK hits the
	 * default case and gives [BACK, OK], so BACK takes the right label and OK the left.
	 */
	public void addCommand(Command cmd){
		if (cmd != null && !(commands.contains(cmd)))
{
			   int cmdType = cmd.getCommandType();
			   boolean done=false;
			   if(commands.size()>0){
			   for (int x=0; x<commands.size(); x++)
			   {
			     Command c = (Command)commands.elementAt(x);
			     if (cmdType == c.getCommandType())
			     {
			       if (cmd.getPriority() > c.getPriority()){
				commands.insertElementAt(cmd, x);
					done=true;
						break;
					}
				  }else
			     {
			       // whether the new command goes before the existing one of another type
			       boolean placed;
			       switch (c.getCommandType())
			       {
			       case Command.SCREEN:
			         placed = cmdType != Command.OK && cmdType != Command.ITEM;
			         break;
			       case Command.BACK:
			         placed = cmdType == Command.STOP || cmdType == Command.EXIT;
			         break;
			       case Command.CANCEL:
			         placed = cmdType == Command.STOP || cmdType == Command.EXIT ||
			             cmdType == Command.BACK;
			         break;
			       case Command.HELP:
			         placed = cmdType != Command.SCREEN && cmdType != Command.ITEM &&
			             cmdType != Command.OK;
			         break;
			       case Command.STOP:
			         placed = false;
			         break;
			       case Command.EXIT:
			         placed = cmdType == Command.STOP;
			         break;
			       case Command.ITEM:
			         placed = cmdType != Command.OK;
			         break;
			       default:
			         placed = true;
			         break;
			       }
			       if (placed)
			       {
			         commands.insertElementAt(cmd, x);
					 done=true;
			         break;
			       }
			     }
			   } if(!done){ commands.addElement(cmd);}}else{
				commands.addElement(cmd);
			   }
			   repaint();
			}
	}

	
	
	public void setCommandListener(CommandListener c)
	{
		listener = c;
	}

	/**
	 * The new length is twice the old plus 10, e.g. 20 grows to 50. Only the first count slots are
	 * copied, and the flag array grows with the others for MULTIPLE lists.
	 */
	private void grow() {
		int newLength = ( items.length << 1 ) + 10;
		String[] newItems = new String[ newLength ];
		System.arraycopy( items, 0, newItems, 0, count );
		items = newItems;
		Font[] newFonts = new Font[ newLength ];
		System.arraycopy( fonts, 0, newFonts, 0, count );
		fonts = newFonts;
		Image[] newImages = new Image[ newLength ];
		System.arraycopy( images, 0, newImages, 0, count );
		images = newImages;
		if ( type == MULTIPLE ) {
			boolean[] newSelected = new boolean[ newLength ];
			System.arraycopy( selected, 0, newSelected, 0, count );
			selected = newSelected;
		}
	}

    /**
     * Repeats are handled the same way as single presses, except '#': its hold opens the file
     * manager, and a longer hold must not close it again.
     */
    public void keyRepeated(int keyCode) {
        if (keyCode != 35) {
            KeyPressed(keyCode);
        }
    }
	
   /**
    * Starts a timer thread only when the count is not already showing, so presses within that
    * second add no threads and do not extend it; the thread then clears the flag and repaints.
    */
   private void flashCount() {
        if (!showCount) {
            showCount = true;
            (new Thread() {

                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    showCount = false;
                    repaint();
                }
            }).start();
        }
    }
	
    /**
     * Every negative code shares a branch with a digit key, so both keys act the same. The '*'
     * branch leaves compact mode, runs the highlighted popup entry, opens the popup when more than
     * two commands exist, or fires entry 1 when there are exactly two. '#' leaves compact mode,
     * closes the popup, or fires entry 0.
     */
    public void KeyPressed(int keyCode) {
        int row;
        switch (keyCode) {
            case -6:
            case 42: // '*'
                if (compact) {
                    compact = false;
                } else if (menuOpen) {
                    menuOpen = false;
                    repaint();
                    if (listener != null) {
                        listener.commandAction((Command) commands.elementAt(menuIndex + 1), this);
                    }
                } else if (commands.size() > 2) {
                    menuOpen = true;
                } else if (listener != null && commands.size() > 1) {
                    listener.commandAction((Command) commands.elementAt(1), this);
                }
                break;
            case -7:
            case 35: // '#'
                if (compact) {
                    compact = false;
                } else if (menuOpen) {
                    menuOpen = false;
                } else if (listener != null && commands.size() > 0) {
                    listener.commandAction((Command) commands.elementAt(0), this);
                }
                break;
            case -5:
            case 53: // '5'
                // With the popup open, select runs the highlighted entry through the '*' branch,
                // which repaints there.
                if (menuOpen) {
                    KeyPressed(-6);
                    return;
                }
                if (type == Choice.IMPLICIT && listener != null && selectCommand != null) {
                    listener.commandAction(selectCommand, this);
                    break;
                }
                row = offset + cursor - 1;
                if (type == Choice.MULTIPLE) {
                    selected[row] = !selected[row];
                } else if (type == Choice.EXCLUSIVE) {
                    // In EXCLUSIVE lists the first press chooses the row, and a second press on
                    // the chosen row fires the select command.
                    if (selectedIndex == row && listener != null && selectCommand != null) {
                        listener.commandAction(selectCommand, this);
                    } else {
                        selectedIndex = row;
                    }
                }
                break;
            case -4:
            case 54: // '6'
                if (!menuOpen) {
                    // A list that fits on one page toggles between its first and last row.
                    // Otherwise '6' pages forward: with count 10 and pageSize 4, offset 0 and
                    // cursor 2 give offset 4, then offset 8 (row 10), then a wrap to offset 0 and
                    // cursor 1. From offset 3 and cursor 4 the last branch gives offset 7 and
                    // cursor 3, the last row.
                    if (count <= pageSize) {
                        offset = 0;
                        cursor = (cursor != 1 ? 1 : count);
                    } else if (pageSize + (offset + cursor) <= count) {
                        offset += pageSize;
                    } else if (count - offset <= pageSize) {
                        offset = 0;
                        cursor = 1;
                    } else {
                        offset += pageSize;
                        cursor = count - offset;
                    }
                    flashCount();
                }
                break;
            case -3:
            case 52: // '4'
                if (!menuOpen) {
                    if (count <= pageSize) {
                        offset = 0;
                        cursor = (cursor != 1 ? 1 : count);
                    } else if (offset >= pageSize) {
                        offset -= pageSize;
                    } else {
                        if (offset > 0) {
                            offset = 0;
                        } else if (count > 0) {
                            offset = Math.max(0, count - pageSize);
                        }
                        cursor = 1;
                    }
                    flashCount();
                }
                break;
            case 48: // '0'
				compact = !compact;
                break;
            case 56: // '8'
            case -2:
                if (!menuOpen) {
                    // Moves down within the page, scrolls by one at the page's bottom row, and
                    // wraps to the first row after the last item.
                    if (cursor < pageSize) {
                        if (cursor + offset < count) {
                            cursor++;
                        } else {
                            offset = 0;
                            cursor = 1;
                        }
                    } else if (cursor + offset < count) {
                        offset++;
                    } else {
                        offset = 0;
                        cursor = 1;
                    }
                    flashCount();
                } else {
                    // The popup is drawn from the bottom up, so lowering menuIndex moves the
                    // highlight down; below the bottom entry it wraps to the top one,
                    // commands.size()-2.
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = commands.size() - 2;
                    }
                }
                break;
            case 50: // '2'
            case -1:
                if (!menuOpen) {
                    moveUp();
                    flashCount();
                } else {
                    menuIndex++;
                    if (menuIndex > commands.size() - 2) {
                        menuIndex = 0;
                    }
                }
                break;
            
        }
        repaint();
    }

	/**
	 * Moves up within the page, then scrolls, and from the first row wraps to the last item, e.g.
	 * with count 10 and pageSize 4 it gives offset 6 and cursor 4, which is index 9. An empty list
	 * is left unchanged.
	 */
	private void moveUp() {
        if (cursor > 1) {
            cursor--; 
        } else if (offset > 0) {
            offset--; 
        } else if (count > 0) {
            offset = Math.max(0, count - pageSize); 
            cursor = count - offset; 
        }
    }
	
	protected void paint(Graphics g){	
		int screenWidth=super.getWidth();int screenHeight=super.getHeight();
		g.setColor(0x0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x1fbfbf0f);
		g.setFont(defaultFont);
		int n,y=1+(compact?0:rowHeight),height=3,textY;
		// Rows stop at this bound, which leaves room for the footer and, unless compact, starts
		// one rowHeight down for the header.
		int yUpBound=compact?screenHeight-4:(screenHeight-(defaultFont.getHeight()<<1)+4);
		if(count>0){
		  //items
			for(n=offset,pageSize=0;n<count&&y<yUpBound;n++,y+=height){
				pageSize++;
				Font font=fonts[n];
				Image image=images[n];
				int stringHeight=font.getHeight();
				height=stringHeight+4;if(image!=null&&image.getHeight()>stringHeight){height=image.getHeight()+4;}
				g.setFont(font);
				String string=items[n];
				if(n==offset+cursor-1){
					int color=0x10770000;
					// Java masks an int shift distance to 0..31, so << 80 acts as << 16 and the
					// step reaches the red byte; the highlight is shaded one line at a time from
					// bottom to top.
					int inc=80/(height)<<80;
					int e;
					for(e=y+height;e>y;e--){
						color-=inc;
						g.setColor(color);
						g.drawLine(0, e, screenWidth, e);
					}
					g.setColor(0x1fbfbf0f);
					// Width is measured with the default font. When the row is too wide, the first
					// frame starts a thread that repaints once; each later paint of the highlight
					// drops one more leading character while the rest is still too wide, then
					// starts again from 0.
					int textWidth=(image==null?0:image.getWidth())+15+defaultFont.stringWidth(string);
					if(textWidth>screenWidth){
						if(!textScrolling){
							textScroll=0;
							textScrolling=true;
							(new Thread(){
								public void run(){
									repaint();
								}
							}).start();
						}else if(textScroll<string.length()&&((image==null?0:image.getWidth())+20+defaultFont.stringWidth(string.substring(textScroll))>screenWidth)){
							string=string.substring(++textScroll);
						}else{
							textScroll=0;
						}
					}else{
						textScrolling=false;
					}
				}
				// Centres the text vertically in a row that an image may have made taller.
				textY=y+(height-font.getHeight())/2; 
				if(type==IMPLICIT){
						if (image != null) {
									g.drawImage(image,2,y+2,20);
								}
					g.drawString(string,3+(image==null?0:image.getWidth()),textY,20);
				}else if(type==EXCLUSIVE){
					// EXCLUSIVE rows show a circle that is filled for the chosen row, with the
					// image and text to its right.
					g.drawArc(2,textY,stringHeight-2,stringHeight-2,0,360);
					if(selectedIndex==n){
						g.fillArc(7,textY+5,stringHeight-10,stringHeight-10,0,360);
					}
					if(image!=null){
						g.drawImage(image, stringHeight+2, y+2, Graphics.LEFT|Graphics.TOP);
					}
					g.drawString(string,5+stringHeight+(image==null?0:image.getWidth()),y+(height-font.getHeight())/2,20);
				}else{
					// MULTIPLE rows show a square with a two-line tick when the flag is set.
					g.drawRect(2,textY,stringHeight,stringHeight);
					if(selected[n]){
						g.setColor(0x1f000fff);
						g.drawLine(3, textY+stringHeight/2, stringHeight/2+1, textY+stringHeight-1);
						g.drawLine(stringHeight+2, textY+2, stringHeight/2+1, textY+stringHeight-1);
					}
					if(image!=null){
						g.drawImage(image, 2+height, y+2, 20);
					}
					g.setColor(0x1fbfbf0f);
					g.drawString(string,5+height+(image==null?0:image.getWidth()),y+(height-font.getHeight())/2,20);
				}
			}
		}
		// The footer band starts one rowHeight from the bottom; compact mode skips the header, the
		// footer and the soft labels drawn with the menu closed.
		y=screenHeight-rowHeight;
			if(!compact){
		int color=0x0;
		
				
				int inc=170/(rowHeight)+1;
				// As above, << 80 shifts by 16, so the step is added to the lowest and highest
				// colour bytes of both gradients.
				inc|=inc<<80|inc<<80;
				int e;
				for(e=rowHeight;e>=0;e--){
					color+=inc;
					g.setColor(color);
					g.drawLine(0, e, screenWidth, e);
				}
				int color2=0x0;
				for(e=y;e<=y+rowHeight;e++){
					color2+=inc;
					g.setColor(color2);
					g.drawLine(0, e, screenWidth, e);
				}
			y+=2;
			g.setColor(0x1f0fcccc);
				g.drawString(title, screenWidth>>1, 2, 17);
			String lowerLine;
			if(showCount){
				// Shows the highlighted row's 1-based position, for example "3/10".
				lowerLine=(offset+cursor)+"/"+count;
			}else{
				
				// Builds a zero-padded 24-hour HH:MM clock, e.g. 9:05 is shown as "09:05".
				now.setTime(System.currentTimeMillis());
				calendar.setTime(now);
				StringBuffer buf=new StringBuffer();
				if((n=calendar.get(Calendar.HOUR_OF_DAY))<10){
					buf.append('0');
				}
				buf.append(n);
				buf.append(':');
				if((n=calendar.get(Calendar.MINUTE))<10){
					buf.append('0');
				}
				buf.append(n);
				lowerLine=buf.toString();
			}
			g.drawString(lowerLine, screenWidth>>1, y, 17);
			}
			
		  //commands
				if((n=commands.size())>0){
					if(!menuOpen){
						if(!compact){
							if(n>1){
								g.drawString(n>2?"Опции":((Command)commands.elementAt(1)).getLabel(),2,y,20);
							}
							g.drawString(((Command)commands.elementAt(0)).getLabel(),screenWidth-2,y,Graphics.TOP|Graphics.RIGHT);
						}
					}else{
						if(n>1){
							g.drawString("Выбор",2,y,20);
							g.drawString("Отмена",screenWidth-2,y,Graphics.TOP|Graphics.RIGHT);
						}
						int cmdWidth=0;
						for(int e=1;e<commands.size();e++){
							if(defaultFont.stringWidth(((Command)commands.elementAt(e)).getLabel())>cmdWidth){
								cmdWidth=defaultFont.stringWidth(((Command)commands.elementAt(e)).getLabel());
							}
						}
						cmdWidth+=4;
						// The popup sits just above the footer, one rowHeight-2 step per entry
						// after the first, e.g. rowHeight 20 with three commands gives 18*2+3 =
						// 39. It is as wide as the widest label plus 4.
						int menuHeight=(rowHeight-2)*(commands.size()-1)+3;
						int menuTop=screenHeight-rowHeight-menuHeight-1;
						g.setColor(0x1fbfbf0f);
						g.drawRect(0, menuTop, cmdWidth, menuHeight);
						g.setColor(0x1f0eaaaa);
						g.fillRect(1, menuTop+1, cmdWidth-1, menuHeight-1);
						g.setColor(0x0);
					for(int e=1;e<=commands.size()-1;e++){
						g.drawString(((Command)commands.elementAt(e)).getLabel(), 2, menuTop+menuHeight-(rowHeight-2)*e, 20);
					}
						g.setColor(0x0);
						// The highlight bar is drawn over entry menuIndex+1 in inverted colours.
						g.fillRect(1, menuTop+menuHeight-1-(rowHeight-2)*(menuIndex+1), cmdWidth-1, rowHeight-1);
						g.setColor(0x1f0eaaaa);
						g.drawString(((Command)commands.elementAt(menuIndex+1)).getLabel(), 2, menuTop+menuHeight-(rowHeight-2)*(menuIndex+1),20);
					}
				}
	}
	
	/**
	 * A null title is ignored, so the previous title (or the "" set by init) stays.
	 */
	public void setTitle(String s){
		if(s!=null){
			title=s;
		}
	}
}
