package cn.uc.application.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import BY.belsalor.file.FileManager;
import support.Emulator;
import unnamed.GameView;

public class WebClientTest {

	@Test
	public void startsOnTheFirstPageAndHoldingPoundOpensTheFileManager() throws Exception {
		Emulator.start(WebClient.class, Emulator.fsRoot("start"));
		GameView view = (GameView) Emulator.await(GameView.class);
		assertNotNull(WebClient.controller);
		assertSame(view, GameView.getInstance());
		assertNotNull(WebClient.controller.currentPage().getActivePiece());
		Emulator.paint();

		Emulator.key(Canvas.KEY_POUND, true);
		assertSame(FileManager.instance.list, Emulator.await(FileManager.instance.list));
		Emulator.command("Отмена");
		assertSame(view, Emulator.await(view));
	}
}
