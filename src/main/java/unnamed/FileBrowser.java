/*
 * A file-system browser screen that lists folders into a PacketWriter form and runs file actions
 * on the selected row: navigate, copy and paste, delete, rename, show properties, and pick a
 * directory or a file. The constructor picks the start path and menu from mode and rootType, and
 * builds the root shortcut rows once. startLoad hands this browser, a packet and a path to a
 * WorkerThread, and listDirectory fills that packet with rows of the form {label, path part,
 * {kind, flags}}. Every selection helper reads the host's active writer cursor and maps the record
 * back to such a row through lookupRecord. Paste, delete and rename keep their arguments in fields
 * and run on WorkerThreads of kinds 5, 7 and 6, and the static lastDirectory carries the last path
 * into the next browser.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FileBrowser extends BaseScreen {
        /**
         * Created only in mode 0 and null otherwise; rename is the confirm key of the rename form
         * and exit dismisses the pages this browser opens.
         */
        private Command2 renameCommand = null;
        private Command2 exitCommand = null;
	/**
	 * Holds {new name, full path} from the rename form until commitRename runs on the worker
	 * thread.
	 */
	private Object renameArgs = null;

    /**
     * Clipboard set by the copy action: the full source path here and the bare name in copyName;
     * hasClipboard checks only copyName.
     */
    private String copySource = null;
    private String copyName = null;

    /** Last directory shown by the browser */
	public static String lastDirectory = "/";

    // browser mode: 0 browse, 1 open, 2 insert
    private byte mode = 0;
    /**
     * 0 starts from lastDirectory or the phone directory, and 1 from the card directory; 1 also
     * limits listings to folders and .uhtml files.
     */
    private byte rootType = 0;

    /**
     * Shortcut folder rows written at the top of the "/" listing, built once per browser by
     * buildRoots.
     */
    private Vector rootEntries;

	/**
	 * Reloads the current path; a null packet makes startLoad create a fresh one.
	 */
	public final void reloadCurrent(PacketWriter netPacket){
		startLoad(netPacket, path);
	}

	public FileBrowser(AppController app, ScreenHost view, int mode, int rootType) {
		super(app, view);
		this.mode = (byte) mode;
		this.rootType = (byte) rootType;

		// Every path in this class ends with '/', and "/" alone is the virtual root that lists the
		// device roots.
		path = "/";
        if( this.mode == 0 ){

			if( this.rootType == 0 )
				path = lastDirectory;
			else if( this.rootType == 1 )
				path = Dialogs.cardDirectory;

			backCommand = new Command2( Strings.get(321), (short)-1 );
			selectCommand = new Command2( Strings.get(327), (short)-1 );
			renameCommand = new Command2( Strings.get(326), (short)-1 );
			exitCommand = new Command2( Strings.get(322), (short)-1 );

			menu = new Menu(-121);
            // The open item (action 104) is offered only when the platform supports files or the
            // browser shows the card directory.
            if( Platform.hasFileSupport() || this.rootType == 1 ){
                menu.appendItem( Strings.get(490), 104);
            }
			menu.appendItem( Strings.get(491), 21);
			menu.appendItem( Strings.get(492), 23);
			menu.appendItem( Strings.get(494), 24);
			menu.appendItem( Strings.get(495), 25);
			menu.appendItem( Strings.get(493), 3);
			menu.appendItem( Strings.get(506), 101);

		}else  if( this.mode == 1 ){

 	 		if( this.rootType == 0 )
				path = Dialogs.phoneDirectory;
			else if( this.rootType == 1 )
				path = Dialogs.cardDirectory;

			backCommand = new Command2( Strings.get(321), (short)-1 );
			selectCommand= new Command2( Strings.get(327), (short)-1 );

			menu = new Menu(-121);

			menu.appendItem( Strings.get(505), 100);
			menu.appendItem( Strings.get(506), 101);

		}else if( this.mode == 2 ){

			path = Dialogs.phoneDirectory;
			backCommand = new Command2( Strings.get(321), (short)-1 );
			selectCommand = new Command2( Strings.get(327), (short)-1 );

			menu = new Menu(-121);
			menu.appendItem( Strings.get(507), 102);
			menu.appendItem( Strings.get(532), 103);
			menu.appendItem( Strings.get(506), 101);
		}else{

			// unknown mode: no menu

			setSoftKeys(backCommand, selectCommand);
			// In an unknown mode no commands or menu are set here, so the soft keys get whatever
			// the base screen holds.
			rootEntries = buildRoots();
			return;
    }

		setSoftKeys(backCommand, selectCommand);
		rootEntries = buildRoots();
	}

	/**
	 * The back key is hidden at the root because there is no parent to go up to.
	 */
	private void setSoftKeys( Command2 back, Command2 select ){
		leftSoftKey = isRoot() ? null : back;
		rightSoftKey = select;
	}

	private final boolean isRoot(){
		return "/".equals(path);
	}

	/** The page that shows this browser. */
	public PageScreen page;

	public final boolean canGoUp(){
		return !isRoot();
	}

	/**
	 * Starts an asynchronous listing; the worker receives the params array and the current path
	 * only changes once a listing succeeds.
	 */
	private void startLoad(PacketWriter netPacket, String folderPath) {
		if (netPacket == null) {
			netPacket = PacketWriter.create();
		}
		// the status bar shows the notices of this listing
		alerts.setNotice(null);
		// The worker reads this order: the browser, then the packet, then the folder path.
		Object[] params = new Object[3];
		params[0] = this;
		params[1] = netPacket;
		params[2] = folderPath;

		// the host shows the packet before the worker, which may end at once, writes it
		host.sendPacket(netPacket);
		WorkerThread loader = new WorkerThread(20, params);
		loader.start();
	}

	/**
	 * Lists the given directory (or the roots) into the packet
	 */
	public final void listDirectory( PacketWriter netPacket, final String startDir) {
		FileHandle file = null;
		String[] files = null;
		String folderPath = startDir;

		try {

			// A folder that cannot be opened or listed falls back to the root listing instead of
			// failing.
			if ( !"/".equals(folderPath) ) {
				try {
					file = FileHandle.open(folderPath, 3 );
					if (file != null) {
						files = file.list();
					}
				} catch (Exception e) {
					alerts.showStatus();
					folderPath = "/";

				} finally {
					// Also covers a null handle or a null list with no exception, so files is
					// never left null for a non-root path.
					if (files == null) {
						folderPath = "/";
					}
				}
			}

			// Root listing: the device roots from a handle opened with no path.
			if ( "/".equals(folderPath) ) {
				FileHandle rootHandle = FileHandle.open(null, -1);
				files = rootHandle != null ? rootHandle.roots() : null;
			}

			// Reached only when even the roots cannot be listed; the browser closes after the
			// error or status message.
			if ( files == null ) { // an error occured

				if ( !Platform.isSecurityRestricted() )  {
					alerts.showError( Strings.get(78) + Strings.get(520) );
				}else {
					alerts.showStatus();
				}

				rememberAndClose();
				return;
			}

			// save current directory
			path = folderPath;

			if (netPacket == null) {
				netPacket = PacketWriter.create();
			}

			// set form parameters

			netPacket.setMode(1);
			netPacket.setType("ext:fls");

			netPacket.writeByte(10);
			netPacket.writeByte(9);
			netPacket.writeByte(15);
			netPacket.flags |= 8;
			netPacket.setFlags(2);

			netPacket.setTitle(path);
			netPacket.beginForm();
			netPacket.beginList();

			// Row width is the display width less the left and right margins, for example 240 - (4
			// << 1) = 232.
			int width = ((alerts.displayWidth - (netPacket.margin << 1)));
			int fontHeight = Util.fontHeight(AppController.fontSize);
			int itemHeight = fontHeight + 4;

			netPacket.scrollIndex = 0;

			// isRoot now tests the new path, so a failed folder that fell back to "/" gets the
			// root shortcuts and not a parent row.
			if ( !isRoot() ) {
				// write the parent row
				ScreenHost.writeItem(netPacket, 57, width, itemHeight, ( new Object[] { "...", "...", new byte[] { 1, 3 } } ) );

			} else {
				for ( int k = 0; k < rootEntries.size(); k++ ) {
					ScreenHost.writeItem(netPacket, 57, width, itemHeight, ( (Object[]) rootEntries.elementAt(k)));
				}
			}

			String name = null;
			int slash = 0;
			// Single pass in list order: folders and .uhtml files, with no folders-first sorting.
			if( rootType == 1 ){
				// list folders and .uhtml files only
				for ( int i = 0; files != null && i < files.length; i++ ) {
					name = files[i];
					boolean isFile = !name.endsWith("/");

					// Names with a '/' anywhere but the end are skipped, so "a/" is kept as folder
					// "a" but "a/b" is dropped.
					if( (!isFile || name.endsWith(".uhtml"))
							&& ((slash = name.indexOf('/', 0)) < 0 || slash >= name.length() - 1) ){
						// remove trailing slash
						if ( !isFile ) {
							name = name.substring( 0, name.length() - 1 );
						}
						ScreenHost.writeItem(netPacket, 57,
									 width, itemHeight, ( new Object[] { name, name, new byte[] { isFile ? (byte) 0 : (byte) 1, isFile ? (byte) 0 : (byte) 1 } } ) );
					}
				}
			} else {
				// folders in the first pass, files in the second
				for ( int iteration = 0; iteration < 2; iteration++ ) {
					for ( int i = 0; files != null && i < files.length; i++ ) {
						name = files[i];
						boolean isFile = !name.endsWith("/");

						// Pass 0 keeps only folders (names ending in '/') and pass 1 only files,
						// so folders come first; the same nested-name filter applies.
						if( (!isFile || iteration != 0) && (isFile || iteration != 1)
								&& ((slash = name.indexOf('/', 0)) < 0 || slash >= name.length() - 1) ){
							// remove trailing slash
							if ( !isFile ) {
								name = name.substring( 0, name.length() - 1 );
							}
							ScreenHost.writeItem(netPacket, 57,
										 width, itemHeight, ( new Object[] { name, name, new byte[] { isFile ? (byte) 0 : (byte) 1, isFile ? (byte) 0 : (byte) 1 } } ) );
						}
					}
				}
			}

			// The packet is closed and committed only after all rows are written; the soft keys
			// are then reset for the new path.
			netPacket.endRecord();
			netPacket.end();
			netPacket.commit(true, -1);

			setSoftKeys( backCommand, selectCommand );

			alerts.showDone();

		} catch ( Exception e ) {

			// Any exception closes the browser and stores the current path; a message naming a
			// security exception gets the error text, and any other gets the status notice.
			rememberAndClose();

			String message = e.toString();
			if ( message.toLowerCase().indexOf("securityexception") != -1 ) {
				alerts.showError( Strings.get(78) + Strings.get(520) );
			} else {
				alerts.showStatus();
			}

		} finally {
			// Runs on success, error and early return, so the reference count and view refresh
			// happen whenever this method finishes.
			netPacket.refCount++;
			host.refreshView();
			Util.closeQuietly( file );
		}
	}

	/**
	 * Handles this browser's own commands and passes any other command to the host.
	 */
	public final void handleCommand(final Command2 cmd) {
		if (cmd == null) {
			return;

            // close the menu and the dialog
		} else if ( cmd == backCommand ) {
			host.closeMenu();
			alerts.closeScreen();
			return;

		} else if ( cmd == selectCommand ) {

			// The select key first closes a visible menu and goes no further.
			if ( host.activeMenu() != null && host.activeMenu().visible ) {
				// remove overlay
				 host.hideMenu(host.activeMenu());
				 host.refreshView();
				return;
			}

			// Away from the root, select goes up one level; at the root it stores the path and
			// closes.
			if( isRoot() == false ){
				navigateTo( null );
			}else{

                // save same directory
                rememberAndClose();

				alerts.closeScreen();
			}
			return;

		} else if ( cmd == exitCommand ) {
			alerts.dismiss();
			return;
		} else if ( cmd == renameCommand ) {

			// Reads the rename form built by action 24: its first row must hold the field names n
			// and h, so the second row holds the new name and the full path.
			PacketWriter writer = AppController.instance().getHost()
					.activeWriter();
			String[][] headers = writer.form.readFields();

			// commit header update
			if (   !writer.type.equals("ext:fls-rename")
				 || headers == null
				 || headers[0][0] == null
				 || !headers[0][0].equals("n")
				 || headers[0][1] == null
				 || !headers[0][1].equals("h")
				 || headers[1][0] == null || headers[1][1] == null ) {
				// error condition
			} else {

				String name = headers[1][0];
				String filePath = headers[1][1];

				// A form that fails the checks starts no rename, but the alert below is still
				// dismissed.
				renameArgs = new String[] { name, filePath };
				WorkerThread worker = new WorkerThread( 6, this);
				worker.start();
			}

			// clear the alert
			alerts.dismiss();

			return;
		}

		// cmd is never null here; host is checked before commands are forwarded.
		if (cmd != null && host != null) {
			host.dispatchCommand( cmd );
		}
	}

    /**
	 * Remember the current directory and close the dialog
	 */
	public final void rememberAndClose(){

		// update global variable
		lastDirectory = path;

		// lastDirectory is stored before dismissing, so the next mode-0 browser with rootType 0
		// opens where this one ended.
		alerts.dismiss();

	}

	/**
	 * True when the active writer has records and a cursor other than -1; range and validity are
	 * checked later by getSelectedRecord.
	 */
	private boolean hasSelection() {
		PacketWriter pageTable = host.activeWriter();
		if ((pageTable.records != null) && (pageTable.cursor != -1)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Return the full path to the selected item
     */
	private String getSelectedPath() {
		// path ends with '/', so plain concatenation gives a full path, for example "/E:/Photos/"
		// + "a.jpg".
		return path + getSelectedName();
	}

    /**
     * Return the name of the selected item
     */
	private String getSelectedName() {
		byte[] record = getSelectedRecord();
		Object[] row = (Object[]) lookupRecord(record);
		return (String) row[0];
	}

	/**
	 * Runs menu actions; the codes match those the constructor adds to the menu.
	 */
	public final void handleAction( byte action ) {
		switch (action) {

		case 1:
			// same as the select key
			handleKey(8, new int[1]);
			return;

		case 3: {
			// paste
			if (!hasClipboard()) {
			alerts.showError( Strings.get(504) );
				return;
			}

			// The paste itself runs on worker kind 5; pasteFile then reloads the folder and
			// reports the result.
			WorkerThread copy = new WorkerThread(5, this);
			copy.start();
			return;
		}

		case 21: {
			// delete
			if (!hasSelection()) {
				return;
			} else if (!isEditable()) {
				return;
			}

			// When confirm returns true the action stops here; only a false result goes on to
			// start the delete worker (kind 7), which ends in deleteSelected.
			if ( alerts.confirm((byte) -121, action, Util.concat(Strings.get(491), " " + getSelectedName() + "?")) ) {
				return;
			}
			//delete the selected file after confirmation
			WorkerThread worker = new WorkerThread( 7, this );
			worker.start();
			return;
		}

		case 23: {
			// copy
			if (hasSelectionFlag()) {

				// cache the location and name of the selected item so
				// we can permit paste operations later
				final String selectedPath = getSelectedPath();
				// Only rows that pass hasSelectionFlag are copied; a path and a name from one
				// selection make up the clipboard.
				final String selectedName = getSelectedName();
				copySource = selectedPath;
				copyName = selectedName;
				alerts.showError(Strings.get(503));
				return;

			}
			alerts.showStatus();
			return;
		}

		case 24: {
			// rename
			if (!hasSelection()) {
				return;
			} else if (!isEditable()) {
				return;
			}

			// Builds a separate "ext:fls-rename" page whose fields handleCommand reads back when
			// renameCommand is chosen.
			PacketWriter table = PacketWriter.create();

			String filePath = getSelectedPath();
			ScreenHost host = this.host;

			String text = getSelectedName();

			// write out header
			try {
				table.setType( "ext:fls" + "-rename");
				table.setMode(1);
				table.beginForm();
				table.beginList();

				table.setTitle(Strings.get(494));

				table.writeText(filePath);
				table.endRow();

				// Edit field "n" starts with the current name; handleCommand reads it as the new
				// name.
				table.addField(0, "n", text, AppController.fontSize, 4, 512, 2, 1 );

				// Hidden field "h" carries the full path so the rename does not depend on the
				// browser cursor.
				table.addHidden(Util.encode("h"), null, Util.encode(filePath), 0);

				table.commit(true, -1);
				table.closeCell();
				table.end();

				// The new page's host is set to this browser's host.
				Page newPage = AppController.instance().showPage(table, renameCommand, exitCommand);
				newPage.host = host;
			} catch (Exception e) {
				return;
			} finally {
				host.refreshView();
			}
			return;
		}

		case 25: {
			// properties
			if (!hasSelection()) {
				return;
			} else if (!isEditable()) {
				return;
			}

			showProperties( this.host, PacketWriter.create(), path, getSelectedName(), this.exitCommand );
			return;
		}

		case 100: {
			// choose the current directory
			if (mode == 1) {
				// Only mode 1 writes the chosen folder into the calling page and stores it as the
				// phone or card directory; every mode closes the screen.
				host.getPage().setText(path);
				rememberAndClose();
				if (rootType == 0) {
					Dialogs.phoneDirectory = path;
				} else if (rootType == 1) {
					Dialogs.cardDirectory = path;
				}
			}
			alerts.closeScreen();
			return;
		}

		case 101:
			rememberAndClose();
			alerts.closeScreen();
			return;

		case 102: {
			// insert the selected file
			if (!hasSelection()) {
				return;
			} else if (!isEditable()) {
				return;
			} else if (!hasSelectionFlag()) {
				return;
			}

			// The insert checks run only in mode 2; in other modes the action just closes the
			// screen.
			if (mode == 2) {
				if (host != null) {
					PacketWriter pageTable = host.getPage().activeWriter();
					String text = pageTable.currentText();
					// A limit of -1 skips the size check; fileSize also returns -1 on failure, so
					// an unreadable file passes it. With a 10240 limit and a 20000-byte file,
					// 10240 < 20000 shows the size message.
					int size = pageTable.sizeLimit();
					String filePath = getSelectedPath();

					if ((size != -1) && (size < fileSize(filePath))) {
						alerts.showMessages(new String[] { Util.concat(Strings.get(146), Util.formatSize(size)) });
					} else if (Util.isNotEmpty(text)
							&& Util.indexOf(text, FileHandle.nameOf(filePath).substring(1), 0) == -1) {
						// A non-empty text must contain the file name (from its second character
						// on), or the mismatch message is shown.
						alerts.showMessages(new String[] { Strings.get(147) });
					} else {
						// set the menu to the newly selected item
						pageTable.replaceName(filePath.toCharArray());
						Dialogs.phoneDirectory = path;
						rememberAndClose();
					}
				} else {
					rememberAndClose();
				}
			}

			alerts.closeScreen();
			return;
		}

		case 103: {
			if (alerts != null) {
				// Clears the input field of the alerts screen, then closes the browser.
				alerts.getInputField().setText("");
			}
			rememberAndClose();
			return;
		}

		case 104:
			activateSelected();
			break;

		default:
			break;
		}
	}

	/**
	 * Reloads the folder whether or not the copy worked, then shows the done message or the status
	 * notice.
	 */
	public final void pasteFile() {
		if (copyFile()) {
			navigateTo( "" );
			alerts.showError( Strings.get(509) );
		} else {
			navigateTo( "" );
			alerts.showStatus();
		}
	}

    /**
     * Determine if the clipboard has a valid file name copied
     */
	public final boolean hasClipboard( ) {
		if ( copyName != null && copyName.length() > 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Copies into the current directory under the copied name; pasting at the root is refused
	 * because "/" is not a real directory, and into the source's own folder because the source
	 * would be its own destination. Fails on any stream or open error; existing destinations are
	 * overwritten in place.
	 */
	private final boolean copyFile(){
		if ( copyName == null || copyName.length() == 0 ||
			isRoot() || copySource.equals(path + copyName) ) {
			return false;
		}

		// write the file contents to file in the current directory
		FileHandle source = null;
		FileHandle destination = null;
		OutputStream out = null;
		String createName = null;
		InputStream in = null;

		try{

			createName = path + copyName;
			// Both handles are opened in mode 3; an exception from either open makes the copy
			// fail.
			destination = FileHandle.open( createName, 3 );
			source = FileHandle.open(copySource, 3 );

			// A missing destination is created first; an existing one is written over through its
			// output stream.
			if (!destination.exists()) {
				destination.create();
			}

			in = source.openInputStream();
			out = destination.openOutputStream();

			// File contents are copied.
			byte[] buf = new byte[1024];
			int len;

			// The loop stops when read returns -1 at the end of the source; each pass copies at
			// most 1024 bytes.
			while ((len = in.read(buf, 0, buf.length)) > 0) {
				out.write(buf, 0, len);
			}

			// Closed here so that write errors raised on close make the copy fail; the closes in
			// finally cover the error paths.
			in.close();
			out.close();

		}catch( Exception e ){
			return false;
		}finally{
			Util.closeQuietly(in);
			Util.closeQuietly(out);
			Util.closeQuietly(source);
			Util.closeQuietly(destination);
		}

		return true;
	}

	/**
	 * Builds and shows a read-only properties page for folderPath + fileName; folderPath must end
	 * with '/'.
	 */
	public static final void showProperties(final ScreenHost host, final PacketWriter table, final String folderPath,
			final String fileName, final Command2 cmd) {
		table.setMode(1);

		FileHandle file = null;
		try {
			table.setType("ext:fls" + "-attribute");
			table.beginForm();
			table.beginList();

			table.setTitle(Strings.get(495));

			//write the file name
			CssStyle style;
			style = new CssStyle();
			style.setValue(0, 1602765, (byte) 17);
			table.addStyle(style);
			table.openCell();
			table.writeText(Util.concat(Strings.get(502), ":"));
			table.closeCell();
			table.writeText(fileName);
			table.endRow();

			table.addStyle(style);
			//write the directory location
			table.openCell();
			table.writeText(Util.concat(Strings.get(496), ":"));
			table.closeCell();
			table.writeText(folderPath);
			table.endRow();

			file = FileHandle.open(folderPath + fileName, 3 );

			// The size row is written for a file that can be read.
			if ( file.canRead() ) {
				// A file that cannot be read gets no size row; the total-size and attribute rows
				// follow either way.
				style = new CssStyle();
				style.setValue(0, 6535423, (byte) 17);
				table.addStyle(style);
				table.openCell();
				table.writeText(Util.concat(Strings.get(497), ":"));
				table.closeCell();
				table.writeText(Util.formatSize(file.size()));
			}

			// Hidden, read-only and system each show string 138 when the attribute is set and 139
			// when it is not.
			style = new CssStyle();
			style.setValue(42, 100000, (byte) 1);
			table.addStyle(style);
			table.newRow();
			table.writeText(Util.concat(Strings.get(498), ":"));
			table.writeText(Util.formatSize(-1, file.totalSize() ));
			table.addStyle(style);
			table.newRow();
			table.writeText(Util.concat(Strings.get(499), ":"));
			table.writeText(Strings.get(file.isHidden() ? 138 : 139));
			table.endRow();

			table.writeText(Util.concat(Strings.get(500), ":"));
			table.writeText(Strings.get(file.isReadOnly() ? 138 : 139));
			table.endRow();

			table.writeText(Util.concat(Strings.get(501), ":"));
			table.writeText(Strings.get(file.isSystem() ? 138 : 139));
			table.endRow();

			table.closeCell();
			table.end();

			Page newPage = AppController.instance().showPage(table, null, cmd);
			newPage.host = host;

		} catch (Exception e) {
			return;
		} finally {
			Util.closeQuietly(file);
			// back runs in finally, so it follows both a shown page and a failure.
			AppController.instance().back();
		}
	}

	/**
	 * Run by worker kind 6 with renameArgs set by handleCommand; either way the folder is
	 * reloaded.
	 */
	public final void commitRename() {
		final String[] args = (String[]) renameArgs;
		if ( writeFile( ((String[]) renameArgs)[1],
						((String[]) renameArgs)[0] )) {
			Dialogs.clipboard.rename( args[1], args[0] );
			navigateTo("");
			alerts.showSaved();
		} else {
			navigateTo("");
			alerts.showStatus();
		}
	}

	/**
	 * Needs a non-empty destination and text; the text is cut to its first 200 characters before
	 * it is written.
	 */
	public static boolean writeFile( String dest, String text ) {
		FileHandle file = null;

		try {
			if ( Util.isNotEmpty(dest) && Util.isNotEmpty(text) ) {

				// trim the data
				if ( text.length() > 200 ) {
					text = text.substring(0, 200);
				}

				file = FileHandle.open( dest, 3 );
				file.write( text );
				return true;
			}
		} catch( Exception e ){
			return false;
		} finally {
			Util.closeQuietly(file);
		}
		return false;
	}

	/**
	 * The path is taken before the delete because the reload resets the cursor.
	 */
	public final void deleteSelected() {
		String name = getSelectedPath();
		if (deleteFile(getSelectedPath())) {
			Dialogs.clipboard.remember(name);
			//cursor -1 and cursor position also resets in the reload operation
			navigateTo( "" );
			alerts.showSaved();
		} else {
			//cursor -1 and cursor position also resets in the reload operation
			navigateTo( "" );
			alerts.showStatus();
		}
	}

	/**
	 * Reports failure only when opening or deleting throws.
	 */
	public static boolean deleteFile(String name) {
		boolean success = true;
		FileHandle file = null;
		try {
			file = FileHandle.open(name, 3);
			file.delete();
		} catch (Exception e) {
			success = false;
		} finally {
			Util.closeQuietly(file);
		}
		return success;
	}

	/**
	 * Visible menus take the key first; keys not handled here go to the host.
	 */
	public final void handleKey(final int keyData, final int[] packedCursor) {

		// perform overlay actions only when visible
		if (host.activeMenu() != null && host.activeMenu().visible ) {

			// pass event to active menu
			host.handleMenuKey(host.activeMenu(), keyData);
			return;

			// check for root menu
		} else if (host.optionsMenu != null && host.optionsMenu.visible ) {

			// pass event to root menu
			host.handleMenuKey(host.optionsMenu, keyData);
			return;

		} else {

			switch (keyData) {

			case -2035:
			case 8:
				// Returns true when the key was used; a selected record that is not a file-list
				// row falls through to the host.
				if (activateSelected()) {
					return;
				}
				break;

			case -8: // clear key deletes the selection
				handleAction((byte) 21);
				return;

			case -7:
				this.handleCommand( this.alerts.getSoftKey(3) );
				return;

			case -6:
				handleCommand(alerts.getSoftKey(1));
				return;

			default:
				break;
			}
		}

		// Reached for unhandled keys and for non-file-list rows.
		host.handleKey(keyData, packedCursor);
	}

	/**
	 * False with no selection or when the row's flag byte has bit 2 set per Util.hasBit, the bit
	 * that activateSelected treats as go to the parent.
	 */
	public final boolean isEditable() {
		int flags = getSelectedFlags();
		if (flags == -1) {
			return false;
		} else if (Util.hasBit(flags, 2)) {
			return false;
		}
		return true;
	}

	/**
	 * Return true if the selected item can be copied or inserted
	 */
	public final boolean hasSelectionFlag() {
		// False with no selection or when the flag byte has bit 1 set per Util.hasBit; files are
		// written with 0 there, folders and root shortcuts with 1.
		int flags = getSelectedFlags();
		if ( flags == -1 ) {
			return false;
		} else if (Util.hasBit(flags, 1)) {
			return false;
		}

		return true;
	}

	/** The selected row's flags, -1 with none selected (a listing still being made). */
	private final int getSelectedFlags() {
		byte[] record = getSelectedRecord();
		if (record == null) {
			return -1;
		}
		// The row's third element is {kind, flags}; this returns the flags byte.
		Object[] row = (Object[]) lookupRecord(record);

    // get flags
		return ((byte[]) row[2])[1];
	}

	/**
	 * Returns the selected record's bytes, or null when there are no records or the cursor is out
	 * of range or not valid.
	 */
	private byte[] getSelectedRecord() {
		PacketWriter pageTable = host.activeWriter();

		Record records = pageTable.records;
		int cursor = pageTable.cursor;

		// A slot holds either a byte array or a nested Record whose data is used.
		if ( records != null && cursor >= 0 && cursor < records.size &&
			 pageTable.isValid(records, cursor) ) {

			byte[] record = null;
			if (records != null && cursor != -1) {
				record = records.values[cursor] instanceof byte[] ? (byte[]) records.values[cursor]
						: ((Record) records.values[cursor]).data;
			}

			return record;
		}

		return null;
	}

	/**
	 * Maps a record to its row in the writer's entries through Record.findIndex at
	 * ScreenHost.entryIndexOffset; the row is what ScreenHost.writeItem received.
	 */
	private final Object lookupRecord( final byte[] record ) {
		PacketWriter pageTable = host.activeWriter();

		// lookup the id
		int index = Record.findIndex(record, ScreenHost.entryIndexOffset, 0);

		// get the row
		Object[] row = (Object[]) ( pageTable.entries.elementAt(index) );

		return row;
	}

	/**
	 * Returns true with nothing selected (the key is used up) and false for records not of type
	 * 57.
	 */
	private boolean activateSelected() {
		byte[] record = getSelectedRecord();
		if (record == null) {
			return true;
		}

		// only file list rows are handled here
		if (record[0] != 57) {
			return false;
		}

		Object[] row = (Object[]) lookupRecord(record);
		byte[] flags = (byte[]) row[2];

      // its a folder
		if ( flags[0] == 1 ) {
			// Folders flagged with bit 2 go up a level; other folders open the folder named in
			// row[1] under the current path.
			if (Util.hasBit(flags[1], 2)) {
				navigateTo(  null );
			} else {
				navigateTo( (String) row[1] );
			}

		// item is a file
		} else if ( flags[0] == 0) {

			// For a file, mode 1 chooses the current folder, mode 2 inserts the file, and mode 0
			// hands the path to Dialogs when files are supported.
			if ( mode == 1 ) {
				handleAction( (byte) 100 );

			}else if( mode == 2 ){
				handleAction( (byte) 102 );

			}
			else if( mode == 0 && (Platform.hasFileSupport() || rootType == 1) ){
				final String filePath = getSelectedPath();
				Dialogs dialogs = new Dialogs(alerts);
			    dialogs.select(filePath,this);
			}
		}

		return true;
	}

	/**
	 * Loads a sub folder of the current path, or the parent when null
	 */
	private void navigateTo( String folderPath ) {

		// null goes to the parent, "" reloads the current folder, and a name opens that subfolder:
		// "/E:/" + "Photos" becomes "/E:/Photos/".
		StringBuffer buf = new StringBuffer(30);

		if (folderPath == null) {
			// exit early for root condition
			if (isRoot()) {
				return;
			}

			// get the parent node
			buf.append(parentPath(path));
		} else {

			// get the current path
			buf.append(path);

			// append path
			buf.append(folderPath);

			// add a trailing slash if need be
			if (!"".equals(folderPath) && !folderPath.endsWith("/")) {
				// Names that already end in '/', such as root shortcut paths, get no second slash.
				buf.append('/');
			}
		}

		startLoad(null, buf.toString());
	}

	/**
	 * Cuts after the second '/' from the end: "/E:/Photos/" finds '/' at 10 and then at 3, giving
	 * "/E:/". A path with a single '/' is returned unchanged.
	 */
	private static String parentPath(String path) {
		String parent = path;
		int sep = 0;

		// find previous path separator
		for (int i = path.length() - 1; i >= 0; i--) {
			if (path.charAt(i) == '/') {
				if (sep == 1) {
					sep = i;
					break;
				} else {
					sep++;
				}
			}
		}

		// sep is never negative, so the cut always runs; with fewer than two slashes it keeps up
		// to the last one found.
		if (sep >= 0) {
			parent = parent.substring(0, sep + 1);
		}

		return parent;
	}

	/** for displaying files **/
	public static boolean paintItem(final Graphics2 g,
									final PacketWriter writer, final int[] bounds,
									final Object item) {

		// Draws one list row: an icon by kind and flags, then the label clipped with "...".
		final int x = bounds[0];
		final int y = bounds[1] + 2;
		// Centres a 15-pixel icon in the row height: with height 20, iconY = y + (5 >> 1) = y + 2.
		final int iconY = y + ((bounds[3] - 15) >> 1);

		Object[] entry = (Object[]) item;
		String text = (String) entry[0];
		byte[] props = (byte[]) entry[2];

		int index = 0;
		Image img = null;

		// Kind 1 folders use icon 27 when bit 2 is set and 26 otherwise; kind 0 files use 28;
		// other kinds get no icon.
		if (props[0] == 1) {
			if (Util.hasBit(props[1], 2)) {
				index = 27;
			} else {
				index = 26;
			}
			img = Strings.icon(index);

		} else if (props[0] == 0) {
			index = 28;
			img = Strings.icon(index);
		}

		// draw icon
		if (img != null) {
			g.drawImage(img, AppController.instance().getImageX(), x, iconY, 20);
		}

		g.setFont(Theme.fonts[250]);
		g.setColor(writer.textColor);
		// The label starts 15 pixels right of the row start and its width shrinks by the same
		// amount.
		g.drawText(text, x + 13 + 2, y, bounds[2] - 13 - 2, bounds[3],
						1, 2, "...", true, 0);
		return true;
	}

	/**
	 * Builds the root shortcut rows, all marked as folders {1, 1} and leaving out slots with no
	 * path.
	 */
	private static Vector buildRoots() {
		Vector roots = new Vector(5);
		String[] names = new String[5];
		String[] values = new String[5];

		char size = 0;

		// Reads the five JSR-75 fileconn.dir properties in a fixed order that matches the fallback
		// string ids 527 to 531.
		if( Platform.hasFileConnection() ) {

			// try fileconnection names
			names[size] = Util.getProperty("fileconn.dir.graphics.name");
			values[size] = Util.getProperty("fileconn.dir.graphics");
			size++;

			names[size] = Util.getProperty("fileconn.dir.music.name");
			values[size] = Util.getProperty("fileconn.dir.music");
			size++;

			names[size] = Util.getProperty("fileconn.dir.tones.name");
			values[size] = Util.getProperty("fileconn.dir.tones");
			size++;

			names[size] = Util.getProperty("fileconn.dir.photos.name");
			values[size] = Util.getProperty("fileconn.dir.photos");
			size++;

			names[size] = Util.getProperty("fileconn.dir.videos.name");
			values[size] = Util.getProperty("fileconn.dir.videos");
			size++;

			try {

				String prefix = "file://";

				// replace missing or non-localized names with built in ones
				final int[] ids = { 527, 528, 529, 530, 531 };
				for (int k = 0; k < names.length; k++) {
					names[k] = baseName(names[k]);

					// A name missing or starting with a character code of 256 or less is replaced
					// by the built-in string for that slot.
					if (names[k] == null
							|| (names[k] != null && names[k].charAt(0) <= 256)) {
						names[k] = Strings.get(ids[k]);
					}
				}

				int start = prefix.length();

				// clean up the prefix file://
				for (int k = 0; k < values.length; k++) {
					if (values[k] != null && values[k].startsWith(prefix)) {
						values[k] = values[k].substring(start + 1);
					}
				}

			} catch ( Exception e ) {
			}

		}else if( Platform.hasNand() ){

			//limited support without file connection
			names[0] = Strings.get(527);
			values[0] = "Nand/picture/";
			names[1] = Strings.get(528);
			values[1] = "Nand/music/";
			names[2] = Strings.get(531);
			values[2] = "Nand/video/";

		}

		// Only slots with a path become rows, so three NAND paths give three rows and unset
		// properties are dropped.
		for (int k = 0; k < names.length; k++) {
			if ( values[k] != null ) {
				roots.addElement(new Object[] { names[k], values[k],
						new byte[] { 1, 1 } });
			}
		}

        return roots;
	}

	// last path element, without a trailing slash
	private static String baseName(String dir) {
		if (dir == null || dir.length() <= 1) {
			return dir;
		}

		try {
			if (dir.endsWith("/")) {
				dir = dir.substring(0, dir.length() - 1);
			}

			int start = dir.lastIndexOf('/');
			if (start >= 0 && start < dir.length()) {
				dir = dir.substring(start + 1);
			}
		} catch (Exception e) {
		}

		return dir;
	}

	/**
	 * Returns the size in bytes, or -1 when the file cannot be opened or sized.
	 */
	private static long fileSize(String name) {
		FileHandle file = null;
		try {
			file = FileHandle.open(name, 3 );
			return file.size();

		} catch (Exception e) {
		} finally {
			Util.closeQuietly(file);
		}
		return -1;
	}

}
