package cn.uc.application.app;

import BY.belsalor.file.MIDhawk;
import unnamed.AppController;
import unnamed.GameView;
import unnamed.KeyMap;
import unnamed.KeypadView;
import unnamed.PageScreen;
import unnamed.Piece;
import unnamed.Platform;

/**
 * The suite's MIDlet: creates the controller and the program's canvas, and shows the canvas with
 * the first page.
 */
public class WebClient extends MIDhawk {

    public static AppController controller;

    protected void startApp() {
        // startApp runs again on every resume, so the null check keeps a resume from building a
        // second controller and a second list of pages.
        if (controller == null) {
            // the shortcut keys of a keypad phone, loaded before the main menu lists their bindings
            KeyMap.setMode(0);
            KeyMap.loadKeyTable();
            // the canvas reads the controller's tab order, the controller takes the canvas's size
            new AppController(0, 0);
            GameView view = new GameView();
            controller.screenWidth = controller.displayWidth = view.getWidth();
            controller.screenHeight = view.getHeight();
            Platform.touchScreen = view.hasPointerEvents();
            // the right soft key shows the page's menu
            PageScreen page = new PageScreen(controller, (byte) 0, controller.homeCommand, controller.closeCommand);
            page.appendPiece(firstPiece(view.getWidth()));
            controller.pages.addElement(page);
            controller.showPage(0);
            if (Platform.touchScreen) {
                // a touch device types with the on-screen keypad
                KeypadView.getInstance().start();
            }
        }
        // This runs on resume as well, so the canvas comes back after a pause.
        d.setCurrent(GameView.getInstance());
    }

    /** The first page: a few lines of the numbered texts, one row each. */
    private static Piece firstPiece(int width) {
        Piece piece = Piece.create();
        piece.beginLayout();
        // Strings ids 1 to 12, each laid out as one row of the full canvas width.
        for (int id = 1; id <= 12; id++) {
            String text = unnamed.Strings.get(id);
            PageScreen.addRow(piece, 63, width, piece.rowHeight, new Object[] {text, null, new int[] {0}});
            piece.writeText(text);
            piece.endRow();
        }
        piece.endLayout();
        piece.activate();
        return piece;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
