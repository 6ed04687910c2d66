/*
 * Turns pointer events (0 press, 1 move, 2 release) into menu, bar, pad, swipe, scroll and tap
 * actions by trying handlers in a fixed priority order, where the first one to consume an event
 * ends dispatch. A second thread in runLoop sleeps on PageScreen.lock until handlePieceDrag arms
 * the static pressTime on a press. After enough time and enough spinner frames from drawFrame,
 * that thread opens the context menu, and longPressDone then swallows the matching release.
 * shiftOrigin moves the point fields into layer-local frames, and finally blocks shift them back.
 */
package unnamed;

/**
 * 手势控制类
 */
public final class GestureController {

    /** 倒计时时间 */
    private static final short TIMEOUT_LONGPRESS = 900;
    /** 点击运动阈值 */
    private static final byte MOVETHRESHOLD = 8;

    // 实例对象
    private static GestureController instance = new GestureController();
    /**
     * Returns the single instance, built eagerly during class initialization; its view field is
     * fetched from GameView once, at that time.
     */
    public static GestureController getInstance() {
        return instance;
    }
    // 只获取一次
    private GameView view = GameView.getInstance();

    // 效果顺序
    private static int frameIndex = 0;
    /** 最后一次拖拽点击时间 */
    private static long lastEventTime = 0L;
    /** 点击标记 */
    private static boolean dragged = false;
    /** 擦除效果线程 */
    private static TimerThread timerThread = null;
    /** 长按开始时间 */
    private static long pressTime = Long.MAX_VALUE;

    // 点击的坐标
    // 起始坐标
    private short startX = 0;
    /**
     * Press point in screen coordinates. shiftOrigin may move it into a local frame for a while,
     * and the long-press menu opens at this point.
     */
    private short startY = 0;
    // 上次位置
    private short lastX = 0;
    /**
     * Point of the last accepted move. onPointer updates it only after a move has been dispatched,
     * so deltaX and deltaY measure the step between two moves that passed the throttle.
     */
    private short lastY = 0;
    // 移动位置
    private short curX = 0;
    /**
     * Current event point, written at the start of every onPointer call that passes the throttle,
     * before any handler reads it.
     */
    private short curY = 0;
    // 移动距离
    private short deltaX = 0;
    /**
     * Step from lastX/lastY. It is zeroed on a press and computed on a move, and handleDragMove
     * scrolls by its negation.
     */
    private short deltaY = 0;

    /**
     * Raised by a press while the platform isn't suspended and cleared after the next release has
     * shown the hint, so each such press shows the hint at most once.
     */
    private static boolean hintShown = false;

    // 长按检测循环
    public final void runLoop() {
        // Countdown loop for the long-press thread. pressTime equal to Long.MAX_VALUE means
        // disarmed. handlePieceDrag sets it and notifies on an eligible press, and a move past the
        // threshold or a release puts it back to the disarmed value.
        waitLoop:
        while (true) {
            synchronized (PageScreen.lock) {
                try {
                    // A press armed before this thread first waits is not missed.
                    if (pressTime == Long.MAX_VALUE) {
                        // Wakes on the notify from handlePieceDrag. An interrupt is swallowed and
                        // also falls through into the countdown.
                        PageScreen.lock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }

            // The clock restarts at wake-up, so the countdown is measured from when this thread
            // resumes rather than from the arming press.
            pressTime = System.currentTimeMillis();
            while (true) {
                long period = System.currentTimeMillis() - pressTime;
                // After 200 ms, flag bit 2 is raised and an immediate redraw is requested; the
                // flag stays set until resetTimer or handlePieceDrag clears it. Example: at a
                // period of 260 ms the flag is on; at 140 ms it is not yet.
                if (period > 200L) {
                    GameView.touchFlags = (byte) Util.setFlag(GameView.touchFlags, 2);
                    GameView.getInstance().markDirtyNow(512);
                }

                // Polls about every 60 ms, so a cancelled press is noticed within one sleep.
                Util.sleep(60L);
                // A drag or a release sets dragged and disarms the clock. The loop then cancels the
                // countdown and goes back to waiting without showing the menu; under the lock, so
                // that a press armed meanwhile is not undone and is seen before the wait.
                synchronized (PageScreen.lock) {
                    if (dragged || pressTime == Long.MAX_VALUE) {
                        resetTimer();
                        continue waitLoop;
                    }
                }
                // 到了一定长时间 显示效果
                if (frameIndex >= 12 && period >= TIMEOUT_LONGPRESS) {
                    // Both conditions must hold. Only drawFrame advances frameIndex, and it wraps
                    // the value before incrementing, so the value is 12 only after the 12th, 24th
                    // and later draws and before the next one. Example: a period of 950 ms with
                    // frameIndex 9 keeps looping.
                    break;
                }
            }

            // 显示菜单
            GameView.getInstance().getScreen().showContextMenu(startX, startY);
            // Reset
            resetTimer();
            // Marks the gesture as consumed. onPointer skips dispatch and repaint for the release
            // that follows and clears the flag there, and handlePieceDrag consumes any moves that
            // reach it in between.
            GameView.longPressDone = true;
        }
    }

    /**
     * Disarms the countdown. It clears touch flag bit 2, rewinds the spinner to its first step and
     * sets pressTime to the disarmed value, then requests an immediate redraw. runLoop calls it
     * under PageScreen.lock on cancel, and without the lock after the menu is shown.
     */
    private static void resetTimer() {
        GameView.touchFlags = (byte) Util.clearFlag(GameView.touchFlags, 2);
        frameIndex = 0;
        pressTime = Long.MAX_VALUE;
        GameView.getInstance().markDirtyNow(2359418);
    }

    /** 坐标参照 */
    private void shiftOrigin(int dx, int dy) {
        // Adds the same offset to the start, last and current points. Callers pair each shift with
        // the opposite one in a finally block, and the short casts wrap silently on overflow.
        startX = (short) (startX + dx);
        startY = (short) (startY + dy);
        lastX = (short) (lastX + dx); lastY = (short) (lastY + dy);
        curX = (short) (curX + dx);   curY = (short) (curY + dy);
    }

    /**
     * Hit-tests the current point against the piece's layer in piece-local coordinates. Returns
     * true if something was hit. A release on the same record and frame as the press triggers the
     * action. A hit on anything else focuses it as the new pressed target and bumps
     * pressCount.
     */
    private boolean handleTouchState(int state, Piece piece) {
        // Stays false unless the layer's hit test returns non-null. Any exception inside the try
        // ends the test early with the value held so far.
        boolean res = false;
        shiftOrigin(piece.offsetX, piece.offsetY);

        try {
            // One-element arrays act as out-parameters: hitTest writes the record and frame it
            // found into slot 0, starting from the piece's current record and frame -1.
            Record[] hitRecord = {piece.record};
            int[] hitFrame = {-1};
            // 检查当前鼠标坐标是否存在触屏精灵
            if (piece.layer.hitTest(hitRecord[0], -2533273968155920L,
                    new int[]{curX, curY, 1, 1}, hitRecord, hitFrame, 1) != null) {
                res = true;
                // 判断按下和之前是否一致
                if (piece.record == hitRecord[0] && piece.recordIndex == hitFrame[0]) {
                    // Only a release on the already-focused target acts. The screen's open dialog
                    // takes event 8 first, then the piece's popup, and only when neither exists is
                    // the piece's own action code marked dirty.
                    if (state == 2) {
                        PageScreen screen;
                        if ((screen = view.getScreen()).dialog != null) {
                            screen.dialog.dispatch(8, new int[]{0});
                        } else if (piece.hasPopup()) {
                            piece.popup.dispatch(8, new int[]{0});
                        } else {
                            int action = piece.getAction();
                            view.markDirty(action);
                        }
                    }
                } else {
                    // 记录当前鼠标
                    piece.record = hitRecord[0];
                    // 按下精灵的FRAME
                    piece.recordIndex = hitFrame[0];
                    // 计数器加一
                    piece.pressCount++;
                    // the screen shown acts on the row focused: the file browser's cursor follows it
                    ScreenHost host = AppController.instance().getHost();
                    if (host != null && host.piece == piece) {
                        host.activeWriter().cursor = hitFrame[0];
                    }
                    // 可能发生精灵的行为
                    view.markDirty(256);
                }
            }
        } catch (Exception ex) {
        } finally {
            // Undoes the opening shift even when the hit test throws, so curX and curY are back in
            // the caller's frame.
            shiftOrigin(-piece.offsetX, -piece.offsetY);
        }

        return res;
    }

    /**
     * 手机事件发生
     * @param state 0按下,1移动,2释放
     * @param x 坐标
     * @param y 坐标
     */
    public final void onPointer(int state, int x, int y) {
        // 防止当屏幕过于灵敏时 发来太多高频度点击事件
        if (state == 1) {
            // 如果触发频率高于40毫秒一次
            long now = System.currentTimeMillis();
            // Moves that arrive less than 40 ms after the last accepted move are dropped before
            // any state changes, including curX and lastX. Example: for moves at 0, 30 and 45 ms,
            // the one at 30 is dropped (30 < 40) and the one at 45 is accepted, because the
            // timestamp stays at 0. Presses and releases are never throttled and don't move the
            // timestamp.
            if (now - lastEventTime < 40L) {
                return;
            }
            lastEventTime = now;
        }

        // A press while the platform isn't suspended cancels an active session, closes the router
        // if its state is 0, and restarts the idle timer from zero ticks.
        if (!Platform.isSuspended() && state == 0) {
            if (Session.getInstance().isActive()) {
                Session.getInstance().cancel();
            }
            if (Router.isOpen() && Router.getInstance().state == 0) {
                Router.getInstance().close();
            }
            view.resetIdle();
            IdleTimer.ticks = 0;
            IdleTimer.restart();
            hintShown = true;
        }
        if (!Platform.isMemoryReported() && Platform.getMemoryUsage() >= 2097152L) {
            Platform.getInstance().notifyEvent(29);
            view.markDirty(2359418);
        }
        // Paired with endTouch after the dispatch block. break dispatch leaves only that labelled
        // block, so endTouch runs on every path past the throttle.
        Session.getInstance().beginTouch();

        // 向会话分发事件
        curX = (short) x;
        curY = (short) y;
        // The per-state setup runs before dispatch, so handlers see fresh start and delta values.
        switch (state) {
            // 触摸屏幕
            case 0:
                view.onTouchStart();
                // 启动触屏状态播放器
                if (timerThread == null) {
                    // 启动线程
                    timerThread = new TimerThread(13, this);
                    // The countdown thread is created on the first press and then kept.
                    // handlePieceDrag arms a long press only when this thread exists.
                    timerThread.start();
                }
                // 重置
                GameView.pressState = 0;
                // Clearing all touch flags drops bit 1 (a swipe already sent) and bit 2 (the
                // long-press indicator) left from the previous gesture.
                GameView.touchFlags = 0;
                // 记录相关数据
                lastX = startX = (short) x;
                // The press point seeds both start and last, so the first move's delta is measured
                // from the press.
                lastY = startY = (short) y;
                deltaY = deltaX = 0;
                break;
            // 拖拽屏幕
            case 1:
                // Example: a last accepted point of (100, 50) and a move to (93, 58) give deltaX
                // -7 and deltaY 8.
                deltaX = (short) (x - lastX);
                deltaY = (short) (y - lastY);
                break;
            // 释放屏幕
            case 2:
                if (Session.getInstance().isActive()) {
                    Session.getInstance().pressed = false;
                }
                break;
            default:
                break;
        }

        // The label marks the whole dispatch block; each break dispatch jumps to endTouch and the
        // repaint step below. A release after a completed long press skips the block entirely.
        dispatch:
        // 常规模式处理
        if (state != 2 || !GameView.longPressDone) {
            // 菜单响应
            if (GameView.isMenuMode()) {
                // 1. 响应临时菜单
                // 2. 响应永久菜单
                if (view.menuBar.state != 0) {
                    // Only while a menu is open: a visible overlay menu or screen menu receives
                    // the event through touchMenu, and dispatch ends with menu redraw 128.
                    boolean handled;
                    PageScreen screen;
                    Menu menu;
                    // A visible context menu takes the event before the screen's menu. A menu that
                    // takes it stops all further dispatch.
                    if ((screen = view.getScreen()).overlayMenu != null && screen.overlayMenu.visible) {
                        screen.touchMenu(screen.overlayMenu, curX, curY, state);
                        handled = true;
                    } else if ((menu = screen.getMenu()) != null && menu.visible) {
                        screen.touchMenu(menu, curX, curY, state);
                        handled = true;
                    } else {
                        handled = (view.menuBar.state == 0
                                && view.menuBar.mode == 2);
                    }
                    if (handled) {
                        view.markDirty(128);
                        break dispatch;
                    }
                }
                // 2.按下选中菜单
                if (view.menuBar.contains(curX, curY)) {
                    // 触发菜单动作
                    if (view.menuBar.handleTouch(state, curX, curY)) {
                        // The bar's own handler decides whether the touch changed anything; only
                        // then is redraw flag 4096 raised.
                        view.markDirty(4096);
                    }
                }
                // 3.按下桌面操作
                else if (view.padBar.contains(curX, curY)) {
                    view.padBar.handleTouch(state, curX, curY);
                }
                // 弹出精灵菜单
                else if (view.menuBar.state == 0
                        && !view.actionBar.contains(curX, curY)) {
                    // With menus closed, a touch outside the menu bar, the pad bar and the action
                    // bar opens menu 2 and refreshes it.
                    view.openMenu(2);
                    view.updateMenu();
                }
                if (!view.actionBar.contains(curX, curY)) {
                    // In menu mode, only touches on the action bar continue to the normal chain
                    // below.
                    break dispatch;
                }
            }

            // 5物品条处理
            if (!KeypadView.isRunning() || !KeypadView.getInstance().handleTouch(curX, curY, state)) {
                // A running keypad that consumes the touch skips every handler below. Otherwise
                // the item bars get the event first, and a bar that consumes it ends dispatch with
                // redraw 112.
                if (view.barGroup != null) {
                    // 处理按下状态
                    ProgressBar bar;
                    if ((bar = view.barGroup.findAt(curX, curY)) != null) {
                        if (bar.handleTouch(state)) {
                            GameView.getInstance().markDirty(112);
                            break dispatch;
                        }
                        if (state == 2) {
                            // A release over a bar that didn't consume it still releases that bar.
                            bar.release();
                        }
                    }
                }
                // 剧情页面响应
                if (GameView.pressState == 0) {
                    // pressState 0 means no drag has begun in the active piece. A touch on the
                    // action bar goes to the bar when no session is active; with a session, any
                    // action-bar touch confirms the session and dispatch continues.
                    if (view.actionBar.contains(curX, curY)) {
                        if (!Session.getInstance().isActive()) {
                            if (view.actionBar.handleTouch(state, curX, curY)) {
                                view.markDirty(8);
                                break dispatch;
                            }
                        } else {
                            Session.getInstance().confirm();
                            view.markDirty(2359418);
                        }
                    } else if (view.actionBar.isPressed()) {
                        // A touch off the action bar while it is pressed still requests redraw 8.
                        view.markDirty(8);
                    }
                }

                // 6虚拟手柄
                if (GameView.isPadMode()) {
                    // Pad mode hands the event only to the pad piece's long-press tracking.
                    handlePieceDrag(view.padPiece, state);
                } else if (!TouchLayer.getInstance().handleTouch(curX, curY, state)
                        && (view.floatPanel == null || !view.floatPanel.contains(curX, curY))
                        && !Router.getInstance().handleTouch(curX, curY, state)) {
                    // Reached only when the touch layer, the float panel and the router have all
                    // passed on the event, in that order. In key-map mode, a release that
                    // handlePieceDrag leaves unconsumed clears the key map.
                    if (GameView.isKeyMapMode()) {
                        KeyMap keyMap = KeyMap.getInstance();
                        byte b = (byte) state;
                        if (!handlePieceDrag(keyMap.piece, b) && b == 2) {
                            keyMap.clear();
                        }
                    } else {
                        // 7按键模式处理
                        if (view.padBar.state == 0 && GameView.pressState == 0 && !Session.getInstance().isActive()
                                && !GameView.isReplaying() && !GameView.isPaused()) {
                            // 虚拟手柄按键
                            if (GameView.isOnPad(view.padBar, curX, curY)) {
                                // 获取相关坐标
                                short[] points = view.padBar.getRect(0);
                                // padHit records whether the touch lies inside pad rectangle 0 (x,
                                // y, width, height from getRect). Only then may the active piece's
                                // long-press tracking consume the touch.
                                if ((GameView.padHit = Util.inRect(curX, curY,
                                        points[0], points[1], points[2], points[3]))
                                        && handlePieceDrag(view.getScreen().getActivePiece(), state)) {
                                    break dispatch;
                                }
                                if (state == 2) {
                                    GameView.padHit = false;
                                }
                                // Any touch on the pad ends dispatch here, whether or not the pad
                                // acted.
                                view.padBar.handleTouch(state, curX, curY);
                                break dispatch;
                            }
                            // A touch off the pad resets the pad bar, then falls through to the
                            // active piece.
                            view.padBar.reset();
                        }

                        // 8物品状态
                        PageScreen screen;
                        // handlePieceDrag returns false for touches it doesn't consume; those are
                        // then treated as swipe or fling samples and grid presses.
                        if (!handlePieceDrag((screen = view.getScreen()).getActivePiece(), state)) {
                            boolean handled = false;
                            // 精灵模式下不处理滑动
                            if (Session.getInstance().getMode() != 2
                                    && Session.getInstance().getMode() != 3) {
                                switch (state) {
                                    case 0:
                                        // A press starts a new set of velocity samples, with no
                                        // scroll.
                                        Util.resetTracker();
                                        Util.scrollDx = Util.scrollDy = 0;
                                        break;
                                    case 1:
                                        Util.track(curX, curY, System.currentTimeMillis());
                                        break;
                                    case 2:
                                        // A release counts as a fling only when Util.isTap rejects
                                        // it as a tap against the press point.
                                        if (!Util.isTap(curX, curY, startX, startY)) {
                                            Util.track(curX, curY, System.currentTimeMillis());
                                            // The velocity is read back from Util.scrollDx and
                                            // Util.scrollDy.
                                            Util.computeVelocity();
                                            // The drag takes its release. Zero velocity in both
                                            // axes (a drag that came to rest) is not a fling.
                                            handled = true;
                                            if (Util.scrollDy == 0 && Util.scrollDx == 0) {
                                                break;
                                            }
                                            // Starts the fling phase and stamps the frame clock,
                                            // so elapsed time is measured from this release.
                                            PageScreen.dragPhase = 1;
                                            AppController.lastFrameTime = System.currentTimeMillis();
                                            view.markDirty(0x70);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Taps, presses and moves fall through to the grid. So does any event
                            // in session modes 2 and 3, where swipes are not tracked.
                            if (!handled) {
                                // 可移动精灵
                                handleGridPress(screen, state);
                            }
                        }
                    }
                }
            }
        }
        // 世界状态
        Session.getInstance().endTouch();

        // 重新绘制
        boolean repaint = true;
        switch (state) {
            case 1:
                // Saving the accepted move point here, after dispatch, keeps the delta computed
                // above relative to the previous accepted move.
                lastX = curX;
                lastY = curY;
                break;
            case 2:
                // Hint string 463 is shown on the first release after a press that raised
                // hintShown.
                if (hintShown) {
                    view.showHint(Strings.get(463));
                    hintShown = false;
                }
                // The release that ends a long press clears the flag and skips the repaint.
                if (GameView.longPressDone) {
                    GameView.longPressDone = false;
                    repaint = false;
                }
                break;
            default:
                break;
        }
        if (repaint) {
            view.flushRepaint();
        }
    }

    // 网格
    private boolean handleGridPress(PageScreen screen, int state) {
        // Gives false outside the play area or the grid, or when the grid code throws. A strip
        // touch gives true, and any other grid touch gives handleDragMove's answer.
        if (Util.inRect(curX, curY, 0, 0,
                view.areaWidth, view.areaHeight)) {
            shiftOrigin(0, 0);
            // 处理地图状态
            try {
                // 对战网格
                short x = screen.gridX;
                short y = screen.gridY;
                if (Util.inRect(curX, curY, x, y, screen.gridWidth, screen.gridHeight)) {
                    // From here the point is grid-local; the inner finally shifts it back by the
                    // same x and y.
                    shiftOrigin(-x, -y);
                    try {
                        // 区域检测
                        if (screen.gridMode == 0
                                && curY >= screen.stripTop
                                && curY <= screen.stripBottom) {
                            // In grid mode 0, touches between stripTop and stripBottom (inclusive)
                            // are always claimed, even when nothing gets selected.
                            Piece movement;
                            // 选择状态下菜单状态下不能操作
                            if (!screen.isSelecting() && !Session.getInstance().isActive() && state == 0
                                    // 取得移动精灵
                                    && (movement = screen.getMovingPiece()).entries != null) {
                                // A press within 10 px of the left edge shifts the moving piece
                                // back one step, and one within 10 px of the view's right edge
                                // shifts it forward. Only presses in the middle pick a column.
                                if (curX < 10) {
                                    screen.shiftPiece(movement, -1);
                                    screen.relayout();
                                } else if (curX > GameView.getInstance().getWidth() - 10) {
                                    screen.shiftPiece(movement, 1);
                                    screen.relayout();
                                } else {
                                    // 取得宽度
                                    int width = screen.stripWidth - 24;
                                    // The strip width, less a 12 px margin on each side, is split
                                    // into five columns, and the remainder goes to the middle one.
                                    // Example: stripWidth 130 gives width 106, colWidth 21 and
                                    // midWidth 22, so the columns start at 12, 33, 54, 76 and 97
                                    // and end at 118.
                                    int colWidth = width / 5;
                                    int midWidth = width % 5 + colWidth;
                                    // 遍历
                                    for (int colX = 12, i = 0; i < 5; colX += ((i == 2) ? midWidth : colWidth), i++) {
                                        // 检测位置符合在矩形中
                                        if (curX >= colX && curX < (colX
                                                + ((i == 2) ? midWidth : colWidth))) {
                                            // 遍历状态列表
                                            for (int j = 0; j < view.stepTable.length; j++) {
                                                // 检测状态合理
                                                if (view.stepTable[j] == movement.pendingIndex) {
                                                    // 检测位置合理
                                                    if (j + i < view.stepTable.length
                                                            && view.stepTable[j + i] < movement.entries.size()) {
                                                        // The column number is an offset from the pending
                                                        // step's position in stepTable. Example: if
                                                        // pendingIndex is found at j = 3, a tap in column 2
                                                        // selects stepTable[5], provided that index exists
                                                        // and its value is below the entry count.
                                                        screen.selectStep(movement, view.stepTable[j + i]);
                                                        movement.tabMode = 1;
                                                        screen.relayout();
                                                    }
                                                    // Only the first matching position in stepTable is
                                                    // used.
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            return true;
                        }
                        Piece movement;
                        if ((movement = screen.getMovingPiece()) != null) {
                            // Leaving the strip sets the moving piece's tab mode back to 0 before
                            // the drag and tap handling.
                            movement.tabMode = 0;
                        }
                        // 拖拽移动精灵或者点击移动精灵时间操作
                        return handleDragMove(screen, state);
                    } finally {
                        // 恢复
                        shiftOrigin(x, y);
                    }
                }
            } catch (Exception ex) {
            } finally {
                // 恢复
                shiftOrigin(0, 0);
            }
        }

        return false;
    }

    // 拖拽
    private boolean handleDragMove(PageScreen screen, int state) {
        // Works in view-local coordinates, with viewTop subtracted, and the finally block restores
        // the offset. Once the point is inside the view and an active piece exists, the method
        // returns true whether or not anything was handled.
        if (Util.inRect(curX, curY, 0, screen.viewTop, screen.viewWidth, screen.viewHeight)) {
            short top = screen.viewTop;
            shiftOrigin(0, -top);
            // 检测数据事件
            try {
                Piece piece;
                if ((piece = screen.getActivePiece()) == null) {
                    return false;
                }
                // 数字键盘
                if (Util.inRect(curX, curY,
                        Piece.getPadX(), Piece.getPadY(),
                        piece.width, piece.height)) {
                    // 恢复
                    Piece.getPadX();
                    Piece.getPadY();
                    shiftOrigin(0, 0);
                    // 左右切换
                    try {
                        // Swipe detection runs only without an active session, and only once per
                        // gesture: bit 1 of the touch flags, cleared on each press, blocks further
                        // swipe keys.
                        if (!Session.getInstance().isActive()
                                && !Util.hasFlag(GameView.touchFlags, 1)) {
                            int swiped = 0;
                            switch (state) {
                                case 1:
                                    // Example: with a view width of 240 the threshold is 60. A
                                    // move from startX 100 to 170 with 10 px of vertical drift
                                    // gives distX 70, so key -2005 is sent; a move to 30 would
                                    // send -2004.
                                    int distX = curX - startX;
                                    int distY = Math.abs(curY - startY);
                                    // 创建键码
                                    int key = (distX > 0) ? -2005 : -2004;
                                    // 取绝对值
                                    distX = Math.abs(distX);
                                    // 移动距离需要大于游戏宽度的四分之一
                                    // 高度需要不超过40
                                    if (distX > (GameView.getInstance().getWidth() >> 2) && distY <= 40) {
                                        // No key is sent when the piece is both first and last, or
                                        // when it has state 3.
                                        if (!piece.isFirst() || !piece.isLast()) {
                                            if (!piece.hasState(3)) {
                                                view.getScreen().handleKey(key);
                                                swiped = 1;
                                                GameView.touchFlags = (byte) Util.setFlag(GameView.touchFlags, 1);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // 已经移动了
                            if (swiped != 0) {
                                // A sent swipe ends the event here, skipping scroll and the hit
                                // test.
                                return true;
                            }
                        }

                        // 重置
                        short x = curX;
                        // These copies feed toLocalX/toLocalY and the piece-offset positions
                        // below.
                        short y = curY;
                        // 记录移动 动画是否在播放
                        boolean scrolled = false;
                        // 精灵动画
                        if (piece.isAnimating()) {
                            // While the piece is animating, a press starts a scroll, a move
                            // scrolls by the vertical step, and a release recentres the piece
                            // under the finger.
                            switch (state) {
                                case 0:
                                    // pressState 1 keeps onPointer's action-bar branch off until a
                                    // release sets it back to 0.
                                    GameView.pressState = 1;
                                    break;

                                case 1:
                                    // Moving the finger up gives a positive lastY - curY.
                                    PageScreen.scrollPiece(piece,
                                            piece.scrollAmount(lastY - curY));
                                    break;

                                case 2:
                                    // 计算中央位置
                                    GameView.pressState = 0;
                                    int cx = piece.toLocalX(x);
                                    int cy = piece.toLocalY(y);
                                    // Example: a release at local (120, 80) on a 40 by 20 piece
                                    // moves the piece to (100, 70), centring it on that point.
                                    piece.moveTo((cx - (piece.width >>> 1)),
                                            (cy - (piece.height >>> 1)));
                                    // 保存动画状态
                                    piece.saveState();
                                    view.markDirty(2359418);
                                    break;

                                default:
                                    break;
                            }
                        } else {
                            // The view-local point plus the piece's offset; the session and the
                            // drop position both use this frame.
                            int moveX = x + piece.offsetX;
                            int moveY = y + piece.offsetY;
                            // 瞬间移动
                            switch (state) {
                                case 0:
                                    GameView.pressState = 1;
                                    if (Session.getInstance().isActive()) {
                                        // An active session takes the press; otherwise the hit
                                        // test runs and may refocus the piece.
                                        Session.getInstance().press(moveX, moveY);
                                        break;
                                    }
                                    // 标记为瞬间移动
                                    handleTouchState(state, piece);
                                    break;
                                case 2:
                                    GameView.pressState = 0;
                                    if (!Session.getInstance().isActive()) {
                                        // With no session, a release that hits something records
                                        // the release point as the drop point.
                                        if (handleTouchState(state, piece)) {
                                            piece.dropX = (short) moveX;
                                            piece.dropY = moveY;
                                        }
                                        break;
                                    }
                                    Session.getInstance().release(moveX, moveY);
                                    break;
                                case 1:
                                    // Scrolling follows only a press that went through this
                                    // method. Content moves against the finger by the negated
                                    // step, and an active session gets the drag first, so the
                                    // content scrolls only when the session declines it.
                                    if (GameView.pressState == 1) {
                                        int scrollDy = -deltaY;
                                        int scrollDx = -deltaX;
                                        if (Session.getInstance().isActive()) {
                                            Session.touchX = moveX;
                                            Session.touchY = moveY;
                                            // The third argument is the press y, in the same
                                            // piece-offset frame.
                                            if (!Session.getInstance().drag(moveX, moveY,
                                                    piece.offsetY + startY)) {
                                                scrolled = piece.scrollBy(scrollDx, scrollDy);
                                            }
                                        } else {
                                            scrolled = piece.scrollBy(scrollDx, scrollDy);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // 重新绘制
                        if (scrolled) {
                            // Redraw flag 112 is raised only when scrollBy reports movement.
                            view.markDirty(112);// 精灵动画
                        }
                        // 按键设置
                        if (GameView.gameState == 3) {
                            // In game state 3 the key map follows the touch: a press selects an
                            // entry, and moving off the target's current frame clears the
                            // selection.
                            KeyMap keyMap = KeyMap.getInstance();
                            // 拷贝坐标
                            short cx = curX;
                            short cy = curY;
                            byte[] keys = keyMap.target.getKeyData();
                            switch (state) {
                                case 0:
                                    // Only key data starting with 49 or 50 selects. For 49 the
                                    // entry itself becomes the selection; for 50 it is the first
                                    // element of an Object[] entry.
                                    if (keys != null && (keys[0] == 50 || keys[0] == 49)) {
                                        // 记录位置
                                        Object entry = keyMap.target.entries
                                                .elementAt(Record.indexOf(keys, PageScreen.commandKey, 0));
                                        keyMap.selected = (Integer) (keys[0] == 49 ? entry : ((Object[]) entry)[0]);
                                        keyMap.view.markDirty(64);
                                    }
                                    break;
                                case 1:
                                    if (keys != null) {
                                        // The frame's rectangle is the frame offset plus the
                                        // record's position, indexed by the target's recordIndex.
                                        int offsetX = Record
                                                .getX(keyMap.target.record);
                                        int offsetY = Record
                                                .getY(keyMap.target.record);
                                        // 检查范围
                                        int frameLeft =
                                                keyMap.target.record.frameX[keyMap.target.recordIndex]
                                                        + offsetX;
                                        int frameTop =
                                                keyMap.target.record.frameY[keyMap.target.recordIndex]
                                                        + offsetY;
                                        if (!Util.inRect(cx, cy,
                                                frameLeft, frameTop,
                                                keyMap.target.record.frameWidth[keyMap.target.recordIndex],
                                                keyMap.target.record.frameHeight[keyMap.target.recordIndex])) {

                                            // Leaving the frame clears the selection together with
                                            // the target's record and frame.
                                            keyMap.selected = -1;
                                            keyMap.target.record = null;
                                            keyMap.target.recordIndex = -1;
                                            // 重新绘制
                                            keyMap.view.markDirty(64);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception ex) {
                    } finally {
                        // 恢复
                        shiftOrigin(0, 0);
                    }
                }

                // 进度条
                if (screen.bars != null) {
                    ProgressBar bar;
                    // A release over a held bar goes to that bar. Otherwise, a bar with flag 2 is
                    // pressed and takes focus.
                    if ((bar = screen.bars.findAt(curX, curY)) != null) {
                        if (state == 2
                                && bar.isHeld()) {
                            bar.handleTouch(2);
                        } else if (Util.hasFlag(bar.flags, 2)) {
                            bar.press();
                            // 触发刷新
                            GameView.getInstance().markDirty(256);
                            GameView.getInstance().focusedBar = bar;
                        }
                    }
                    // When the touch moves off the focused bar, including onto no bar at all, the
                    // old bar is released and redrawn; focusedBar still refers to it afterwards.
                    if (bar != GameView.getInstance().focusedBar
                            && GameView.getInstance().focusedBar != null) {
                        // 触发刷新
                        GameView.getInstance().focusedBar.release();
                        GameView.getInstance().markDirty(256);
                    }
                }
            } catch (Exception ex) {
            } finally {
                // 恢复
                shiftOrigin(0, top);
            }
        }

        return true;
    }

    /**
     * Long-press tracking for a piece. It returns true when the event is consumed: a press while
     * input is blocked, a move still within MOVETHRESHOLD of the press, or a move or release after
     * a completed long press. A null or animating piece is never tracked.
     */
    private boolean handlePieceDrag(Piece piece, int state) {
        // 如果正在移动中 则不可控制
        if (piece == null || piece.isAnimating()) return false;
        switch (state) {
            case 0:
                // Each press starts as a possible long press.
                dragged = false;
                // 启动线程
                if (timerThread != null) {
                    // Arming needs the countdown thread and must pass every check below; any
                    // failing check leaves pressTime disarmed.
                    boolean arm;
                    PageScreen screen;
                    Piece active;
                    if (GameView.isPaused()) {
                        arm = false;
                    } else if ((screen = view.getScreen()) == null) {
                        arm = false;
                    } else if (screen.isBusy()) {
                        arm = false;
                    } else if ((active = view.getScreen().getActivePiece()) == null) {
                        arm = false;
                    } else if (active.isAnimating()
                            || active.isLocked()) {
                        // An animating or locked active piece also clears padHit.
                        GameView.padHit = false;
                        arm = false;
                    } else if (!Util.inRect(startX, startY,
                            0, 0,
                            view.areaWidth, view.areaHeight)
                            && !GameView.padHit) {
                        // A press outside the play area counts only when it was on the pad.
                        GameView.padHit = false;
                        arm = false;
                    } else if (Session.getInstance().isActive()) {
                        arm = false;
                    } else {
                        ProgressBar bar;
                        // Even with every other check passed, an open dialog, an open popup on the
                        // active piece, or a touch on a bar other than the group itself blocks the
                        // long press.
                        arm =
                                !(((screen.dialog != null)
                                        && (screen.dialog.isClosed() == false))
                                        || ((view.barGroup != null)
                                        && ((bar = view.barGroup.findAt(curX, curY)) != null)
                                        && (bar != view.barGroup))
                                        || ((active.popup != null)
                                        && (active.popup.isClosed() == false)));
                    }

                    if (arm) {
                        // Arms and wakes runLoop to start the long-press countdown. notify wakes
                        // only one waiting thread, and there is only ever one TimerThread.
                        synchronized (PageScreen.lock) {
                            // runLoop restarts this clock when it wakes, so here the value mainly
                            // marks the press as armed.
                            pressTime = System.currentTimeMillis();
                            PageScreen.lock.notify();
                        }
                    }
                }
                if (GameView.isInputBlocked()) {
                    return true;
                }
                break;

            case 1:
                if (!dragged) {
                    // A move inside an 8 px box around the press, in both axes, counts as jitter
                    // and is consumed without cancelling. Example: after a press at (100, 100), a
                    // move to (106, 95) stays inside; a move to (110, 100) exceeds 8 in x and
                    // starts a drag.
                    if ((curX - startX <= MOVETHRESHOLD
                            && curX - startX >= -MOVETHRESHOLD)
                            && (curY - startY <= MOVETHRESHOLD
                            && curY - startY >= -MOVETHRESHOLD)) {
                        return true;
                    }
                    dragged = true;
                    // Disarming here makes runLoop's next poll cancel and reset the countdown.
                    pressTime = Long.MAX_VALUE;
                    GameView.touchFlags = (byte) Util.clearFlag(GameView.touchFlags, 2);
                }
                // After the menu has opened, further moves are consumed.
                if (GameView.longPressDone) {
                    return true;
                }
                break;

            case 2:
                // A release always disarms; runLoop sees dragged or the disarmed clock on its next
                // poll.
                GameView.touchFlags = (byte) Util.clearFlag(GameView.touchFlags, 2);
                dragged = true;
                pressTime = Long.MAX_VALUE;
                // A release after a completed long press is consumed and clears the flag.
                if (GameView.longPressDone) {
                    GameView.longPressDone = false;
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /** 倒计时效果 */
    public final void drawFrame(Graphics2 graphics) {
        // Twelve offsets trace a ring of radius about 28 around the press point. The ring starts
        // straight above it and runs clockwise on screen, where y grows downward.
        int[] xPosition = {
                0,
                +14,
                +24,
                +28,
                +24,
                +14,
                0,
                -13,
                -24,
                -28,
                -24,
                -14
        };
        int[] yPosition = {
                -28,
                -24,
                -13,
                0,
                +13,
                +24,
                +28,
                +24,
                +13,
                0,
                -13,
                -24
        };
        // One color per step, in the same order as the offsets.
        int[] colors = {
                6141426,
                5746667,
                5285860,
                4825565,
                4233170,
                3641033,
                3048639,
                2390452,
                1863851,
                1271714,
                876955,
                481941,
        };
        // 先擦除
        graphics.reset();
        // 开启画刷
        frameIndex = frameIndex % 12;
        // Wrapping first keeps the index in 0..11 for the table lookups, even though it is left at
        // 12 after a full ring.
        graphics.setColor
                (colors[frameIndex]);
        // 画点
        graphics.drawDot(startX + xPosition[frameIndex] - 4, startY + yPosition[frameIndex] - 4);
        // Incrementing after the draw is what lets runLoop see frameIndex reach 12.
        frameIndex++;
        graphics.flush();
    }
}
