/*
 * Draws and drives a modal popup whose behaviour is picked by the kind byte: a selectable list
 * (1), a timed message (2), a speech box with a title and an optional animated overlay (4) or side
 * image (7), a full-screen typewriter message (5), and a full-screen upward text scroller (6).
 * Static factories build each kind, wrap the text with Util.wrapText and set the start and target
 * geometry; most also shrink the current height to zero so the box opens out from a line. Once
 * phase is 2, set by onOpened or directly by the factories for kinds 5 and 6, step advances
 * timers, typing and scrolling, handleKey reacts to input, and paint draws according to kind.
 * Closing goes through kill, which sets a collapsed target geometry and phase 3, or through finish
 * with notifyClosed.
 */
package app.dialog;

import game.npc.NpcInfo;
import app.util.Painter;
import app.util.Util;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

// This class represents the popup dialog in the game
public final class PopupBox extends Scene {
    /**
     * Default palette as packed 0xRRGGBB ints, copied into the per-instance color fields by the
     * constructor.
     */
    private static int DEFAULT_TEXT =  16776624;
    private static int DEFAULT_SELECTED_TEXT =  3021840;
    private static int DEFAULT_SELECTED_BACK =  5851198;
    private static int DEFAULT_BORDER =  2771775;
    private static int DEFAULT_BACK =  1119255;
    private int textColor;
    private int borderColor;
    private int backColor;
    private int selectedTextColor;
    private int selectedBackColor;
    /**
     * Wrapped text rows for kinds 2, 4, 5, 6 and 7; lists use wrappedItems instead and leave this
     * null.
     */
    private String[] lines;

    /**
     * Display time for kind 2 in the units of app.state.GameCanvas.now(); -1 disables the timeout,
     * and startTime is recorded by onOpened.
     */
    private long timeout;
    private long startTime;

    /**
     * Rows that fit in a list box after 30 pixels of screen margin and 6 of padding; for example
     * (320 - 36) / 16 = 17 with a 320-pixel screen and 16-pixel lines. Being a static initializer,
     * it is computed once when the class loads.
     */
    private static int MAX_VISIBLE_LINES = (GameCanvas.screenHeight - 30 - 6) / Util.lineHeight;

    /**
     * One wrapped row array per list item; totalLines is the sum of their lengths.
     */
    private String[][] wrappedItems;
    private int totalLines;
    private int textWidth;
    private boolean scrollable;
    /**
     * For lists these are the selected item and the first visible item and row within it. Kinds 4
     * and 7 use topIndex as the count of lines scrolled past, and kind 6 uses it as the first line
     * still drawn.
     */
    private int selectedIndex;
    private int topIndex;
    private int topOffset;

    /**
     * scrollY moves toward targetScroll in step; handleKey only advances kinds 4 and 7 once the
     * two are equal.
     */
    private int targetScroll,   scrollY;

    private Image image;

    private String title;

    /**
     * Bit 0x1 puts the image, overlay and label on the left side; createMenu reads bit 0x4 to
     * place the box at the top.
     */
    private byte position;

    /**
     * Typewriter cursor for kind 5. textOffset is the vertical pixel shift of kind 6's text.
     */
    private int typeLine;
    private int typeChar;
    private int textOffset;
    private byte kind;

    /**
     * Only createMenu sets this; when set, kinds 4 and 7 update and draw it.
     */
    private NpcInfo overlay = null;

    /**
     * Gate the cancel and confirm keys of a list; createList sets cancelEnabled from its argument.
     */
    private boolean cancelEnabled;
    private boolean confirmEnabled;

    /**
     * Screen point the speech arrow aims at, set only by createTooltip.
     */
    private int pointerX;
    private int pointerY;

    /**
     * Rows shown at once by kinds 4 and 7, also used to size them; it is public and static, so a
     * change affects every box built afterwards.
     */
    public static int VISIBLE_ROWS = 2;

    private PopupBox(byte kind) {
        super((byte) 1);
        confirmEnabled =   (cancelEnabled =  true);
        lines = null;
        timeout = 0L;
        startTime = 0L;
        scrollable = false;
        selectedIndex = 0;
        topIndex = 0;
        topOffset = 0;
        targetScroll =   (scrollY =  0);
        image = null;
        title = null;
        // The default 9 has bit 0x1 set, so side elements sit on the left unless a factory
        // overrides position.
        position = 9;

        textColor = DEFAULT_TEXT;
        borderColor = DEFAULT_BORDER;
        backColor = DEFAULT_BACK;
        selectedTextColor = DEFAULT_SELECTED_TEXT;
        selectedBackColor = DEFAULT_SELECTED_BACK;
        typeLine = (typeChar =   (textOffset =  0));
        this.kind = -1;

        // kind is assigned after the defaults; every later switch in the class branches on it.
        this.kind = kind;
    }

    /**
     * Each branch that clips saves the current clip first and restores it at the end, so drawing
     * outside this popup is unaffected.
     */
    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        switch (kind) {
        case 1:
            int[] savedClip = Util.getClip(graphics);
            graphics.clipRect(x, y, width - 1, height - 1);
            drawBackground(graphics);
            drawBorder(graphics);
            
            // The highlight spans every wrapped row of the selected item and is drawn as two
            // gradient bands. For a two-row item with 16-pixel lines, selectedHeight is 32, giving
            // bands of 15 pixels at rowY and rowY + 16.
            int selectedHeight = Util.lineHeight * wrappedItems[selectedIndex].length;

            // lineIdx and subIdx walk the wrapped rows from topIndex/topOffset, carrying into the
            // next item when an item's rows run out.
            int visible = Math.min(MAX_VISIBLE_LINES, totalLines);
            int lineIdx = topIndex;
            int subIdx = topOffset;

            for (int i = 0; i < visible; i++) {
                int rowY = y + 3 + i * Util.lineHeight;
                
                // The highlight starts at the item's first row, so it appears only when that row
                // is on screen; scrollToSelection keeps it there.
                if (lineIdx == selectedIndex && subIdx == 0) {
                    Painter.drawGradient(graphics, selectedBackColor, selectedTextColor, x + 3, rowY, width - 6 - 1, selectedHeight / 2 - 1);
                    Painter.drawGradient(graphics, selectedTextColor, selectedBackColor, x + 3, rowY + selectedHeight / 2, width - 6 - 1, selectedHeight / 2 - 1);
                }
                
                graphics.setColor(textColor);
                // Anchor 17 is HCENTER|TOP, centering each row in the text area after the 3-pixel
                // padding.
                graphics.drawString(wrappedItems[lineIdx][subIdx], x + 3 + textWidth / 2, rowY, 17);

                subIdx++;
                if (subIdx >= wrappedItems[lineIdx].length) {
                    subIdx = 0;
                    lineIdx++;
                }
            }
            
            if (scrollable) {
                // Counts the rows above topIndex to get the absolute row shown first. With items
                // of 2, 1 and 3 rows, topIndex 2 and topOffset 1, the bar position is 3 + 1 = 4.
                int startRow = topIndex;
                
                int lineOffset = 0;
                if (startRow >= 0 && startRow < wrappedItems.length) {
                    int sum = 0;
                    for (int k = 0; k < startRow; k++) {
                        sum += wrappedItems[k].length;
                    }
                    lineOffset = sum;
                }

                // The bar sits at the right inner edge, inset top and bottom by the font image
                // height.
                Util.drawScrollBar(graphics, app.state.GameCanvas.fontImage, totalLines, lineOffset + topOffset, MAX_VISIBLE_LINES, x + width - 6, y + app.state.GameCanvas.fontImage.getHeight(), height - 2 * app.state.GameCanvas.fontImage.getHeight());
            }
            
            Util.setClip(graphics, savedClip);
            break;
        // Timed message: centered rows with no scrolling; rows past the box height are cut off by
        // the clip.
        case 2:
            savedClip = Util.getClip(graphics);
            graphics.clipRect(x, y, width - 1, height - 1);
            drawBackground(graphics);
            drawBorder(graphics);
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    graphics.setColor(textColor);
                    graphics.drawString(lines[i], x + width / 2, y + 3 + i * Util.lineHeight, 17);
                }
            }
            Util.setClip(graphics, savedClip);
            break;
        // Kinds 4 and 7 draw a gradient body, a double frame and two border-colored top lines;
        // text is drawn only in phase 2.
        case 4:
        case 7:
            savedClip = Util.getClip(graphics);
            graphics.clipRect(x, y, width, height);
            int startLine;
            int left = x;
            int top = y;
            int w = width;
            int h = height;
            
            Painter.drawGradient(graphics, backColor, borderColor, left + 1, top + 1, w - 3, h - 3);
            
            graphics.setColor(backColor);
            graphics.drawRect(left, top, w - 1, h - 1);
            graphics.drawRect(left + 1, top + 1, w - 3, h - 3);
            graphics.setColor(borderColor);
            graphics.drawLine(left, top, left + w - 1, top);
            graphics.drawLine(left, top + 1, left + w - 1, top + 1);
            
            if (lines != null && phase == 2) {
                int clipY = y;
                int clipWidth = width;
                int clipHeight = height;
                
                startLine = 0;
                // First line whose bottom edge lies below scrollY; with 16-pixel lines and scrollY
                // 20, 16 <= 20 but 32 > 20, so startLine is 1.
                while ((startLine + 1) * Util.lineHeight <= scrollY) {
                    startLine++;
                }
                
                int[] savedLines = Util.getClip(graphics);
                graphics.clipRect(startX, clipY + 3, clipWidth, clipHeight - 6);
                
                int textStartX = startX + 3 + 2;
                int charsDone = 0;
                
                graphics.setColor(16777215);
                // While a scroll is in progress, one extra line is drawn so the line moving in
                // shows partly.
                int rows = (targetScroll == scrollY) ? VISIBLE_ROWS : (VISIBLE_ROWS + 1);

                for (int row = 0; row < rows && startLine + row < lines.length; row++) {
                    int drawX = textStartX;
                    
                    if (startLine + row == 0 && title != null && kind == 4) {
                        graphics.setColor(65280);
                        for (int idx = 0; idx < title.length(); idx++) {
                            char ch = title.charAt(idx);
                            graphics.drawChar(ch, drawX, clipY + 3 + (startLine + row) * Util.lineHeight - scrollY, 20);
                            drawX += Util.font.charWidth(ch);
                            charsDone++;
                        }
                        graphics.setColor(16777215);
                    } else {
                        charsDone = 0;
                    }
                    
                    // '{' switches the text to red, '}' back to white
                    for (int charIdx = charsDone; charIdx < lines[startLine + row].length(); charIdx++) {
                        char ch;
                        // Brace characters only change color; they are not drawn and do not
                        // advance drawX.
                        if ((ch = lines[startLine + row].charAt(charIdx)) == '{') {
                            graphics.setColor(16711680);
                            continue;
                        }
                        if (ch == '}') {
                            graphics.setColor(16777215);
                            continue;
                        }
                        // Each line sits at its absolute offset minus scrollY, so easing scrollY
                        // slides all rows together; anchor 20 is TOP|LEFT.
                        graphics.drawChar(ch, drawX, clipY + 3 + (startLine + row) * Util.lineHeight - scrollY, 20);
                        drawX += Util.font.charWidth(ch);
                    }
                }
                Util.setClip(graphics, savedLines);
            }
            Util.setClip(graphics, savedClip);
            
            if (overlay != null) {
                // The overlay point is 40 pixels in from the left or right edge, chosen by
                // position bit 0x1, at the box's inner bottom edge.
                int overlayX = ((position & 0x1) != 0) ? (startX + 40) : (startX + width - 40);
                int overlayY = y + height - 3;

                overlay.draw(graphics, overlayX, overlayY);
            }
            
            // Bit 0x1 draws the image at the box's left with LEFT|BOTTOM anchor 36; otherwise
            // drawImage anchors it RIGHT|BOTTOM (40) at the right edge, so in both cases it rests
            // on the box's top edge.
            if (image != null) {
                if ((position & 0x1) != 0) {
                    Util.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 2, x, y, 36);
                } else {
                    graphics.drawImage(image, x + startWidth, y, 40);
                }
            }
            
            // Kind 7 shows its title as a label above the box, on the same side as the image.
            if (kind == 7)
                if (title != null && title.trim().length() != 0) {
                    if ((position & 0x1) != 0) {
                        Painter.drawLabel(graphics, 0, title, startX, startY, 36);
                    } else {
                        Painter.drawLabel(graphics, 0, title, startX + startWidth, startY, 40);
                    }
                }

            // arrow below the box pointing at the on-screen point when it lies outside the box
            if (phase != 3 &&
                pointerX >= 0 && pointerX <= GameCanvas.screenWidth && pointerY >= 0 && pointerY <= GameCanvas.screenHeight && (pointerX < x || pointerX >= x + width || pointerY < y || pointerY >= y + height)) {
                // Eight rows, each running from pointerX - 8 + k to pointerX, form a wedge
                // narrowing downward below the box, then its edges are outlined in the back color.
                // Phase 3 is excluded, so the arrow vanishes while the box closes.
                int tipY = y + height - 3 + 1;
                graphics.setColor(borderColor);
                for (int k = 0; k < 8; k++) {
                    graphics.drawLine(pointerX - 8 + k, tipY + k, pointerX, tipY + k);
                }
                graphics.setColor(backColor);
                graphics.drawLine(pointerX - 8, tipY, pointerX, tipY + 8);
                graphics.drawLine(pointerX - 8 - 1, tipY, pointerX, tipY + 8 + 1);
                graphics.drawLine(pointerX, tipY, pointerX, tipY + 8);
            }
            break;
        // Typewriter: a black full-box fill, finished lines drawn whole and the current line cut
        // at typeChar.
        case 5:
            if (lines != null) {
                graphics.setColor(0);
                graphics.fillRect(x, y, width, height);
                graphics.setColor(16777215);
                // startLine is reused here as a pixel y that centers all lines vertically; 4 lines
                // of 16 pixels in a 320-pixel box start at 160 - 32 = 128.
                startLine = y + height / 2 - lines.length * Util.lineHeight / 2;
                for (int i = 0; i < typeLine; i++) {
                    graphics.drawString(lines[i], x, startLine + i * Util.lineHeight, 20);
                }
                graphics.drawString(lines[typeLine].substring(0, typeChar), x, startLine + typeLine * Util.lineHeight, 20);
            }
            break;
        // Scroller: lines from topIndex are placed textOffset below the top over a black fill,
        // with mapImage held in the bottom-right corner.
        case 6:
            if (lines != null &&
                topIndex >= 0 && topIndex < lines.length) {
                graphics.setColor(0);
                graphics.fillRect(x, y, width, height);
                graphics.drawImage(app.state.GameCanvas.mapImage, GameCanvas.screenWidth - app.state.GameCanvas.mapImage.getWidth(), GameCanvas.screenHeight - app.state.GameCanvas.mapImage.getHeight(), 20);
                for (startLine = topIndex; startLine < lines.length; startLine++) {
                    int lineY;
                    if ((

                        lineY = y + textOffset + (startLine - topIndex) * Util.lineHeight) < y) {
                        // Lines fade to black at both edges: a line at y - lineHeight gets
                        // distance 0 (black) and one reaching y is white; near the bottom the fade
                        // runs from white at y + height - lineHeight to black at y + height.
                        graphics.setColor(fadeColor(lineY, y - Util.lineHeight, Util.lineHeight));
                    } else if (lineY > y + height - Util.lineHeight) {
                        graphics.setColor(fadeColor(lineY, y + height, Util.lineHeight));
                    } else {
                        graphics.setColor(16777215);
                    }
                    // Drawing stops at the first line that lies wholly below the box.
                    if (lineY > y + height) {
                        break;
                    }
                    graphics.drawString(lines[startLine], x, lineY, 20);
                }
            }
            break;
        }
    }

    /**
     * Returns a gray with equal channels scaled by distance from target. step uses integer
     * division, so range 16 gives step 15 and distance 10 gives 150; a full distance of 16 reaches
     * 240, and values past 255 are capped. range must not be zero.
     */
    private static int fadeColor(int value, int target, int range) {
        int distance = Math.abs(value - target);

        int step = 255 / range;

        int intensity;
        if ((intensity = step * distance) > 255) {
            intensity = 255;
        }
        return intensity << 16 | intensity << 8 | intensity;
    }

    /**
     * Input is ignored unless phase is 2; the meaning of each key code depends on kind.
     */
    public final void handleKey(int pressedKey, int heldKey) {
        if (phase != 2) {
            return;
        }
        switch (kind) {
        case 1:
            switch (pressedKey) {
            // With confirm enabled, result 1 is set and the box closes; notifyChosen runs either
            // way.
            case -6:
            case 53:
                if (confirmEnabled) {
                    setResult(1);
                    kill();
                }
                notifyChosen();
                break;
            // Without cancelEnabled the cancel code does nothing.
            case -7:
                if (cancelEnabled) {
                    setResult(2);
                    kill();
                }
                break;
            case 50:
                // Selection wraps around; with 5 items, moving up from 0 gives (0 - 1 + 5) % 5 =
                // 4.
                selectedIndex = (selectedIndex - 1 + wrappedItems.length) % wrappedItems.length;
                scrollToSelection();
                break;
            case 56:
                selectedIndex = (selectedIndex + 1) % wrappedItems.length;
                scrollToSelection();
                break;
            }
            break;
        case 2:
            // Any pressed or held key closes a timed message.
            if (heldKey != 0 || pressedKey != 0) {
                kill();
            }
            break;
        case 4:
        case 7:
            // Advancing waits until scrolling settles. If the remaining lines fit, the box closes;
            // otherwise it scrolls one line. With 5 lines and 2 visible rows it advances at
            // topIndex 0, 1 and 2 and closes at 3, since 3 + 2 >= 5.
            if ((
                heldKey == 48 || pressedKey == 53 || pressedKey == 56 || heldKey == 35 || heldKey == 999) && targetScroll == scrollY) {
                if (topIndex + VISIBLE_ROWS >= lines.length) {
                    kill();
                } else {
                    topIndex++;
                    targetScroll = scrollY + Util.lineHeight;
                }
            }
            break;
        case 5:
            // The first press completes the typing at once; a press once everything is shown
            // closes the box.
            if (pressedKey == 53) {
                if (typeLine == lines.length - 1 && typeChar == lines[typeLine].length()) {
                    notifyClosed();
                    finish(true);
                } else {
                    typeLine = lines.length - 1;
                    typeChar = lines[typeLine].length();
                }
            }
            break;
        case 6:
            if (heldKey == 53) {
                // Holding the key moves the text 2 pixels further per call, on top of step's 1.
                textOffset -= 2;
            } else if (heldKey == -7) {
                notifyClosed();
                finish(true);
            }
            break;
        }
    }

    /**
     * Keeps the selected item fully in view. If it lies above the view, or its first row is
     * scrolled off, it goes to the top; otherwise the view is moved only when the rows from the
     * view's top through the item's end exceed MAX_VISIBLE_LINES.
     */
    private void scrollToSelection() {
        if (selectedIndex < topIndex || (selectedIndex == topIndex && topOffset != 0)) {
            topIndex = selectedIndex;
            topOffset = 0;
            return;
        }

        int startRow = topIndex;
        int startOffset = topOffset;
        int endRow = selectedIndex;
        
        int span = -1;
        if (startRow >= 0 && startRow < wrappedItems.length && 
            endRow >= 0 && endRow < wrappedItems.length && 
            startOffset >= 0 && startOffset < wrappedItems[startRow].length) {
            
            int remaining = wrappedItems[startRow].length - startOffset;
            
            for (int mid = startRow + 1; mid < endRow; mid++) {
                remaining += wrappedItems[mid].length;
            }
            
            span = remaining + wrappedItems[endRow].length;
        }
        
        // span stays -1 when any index is out of range, so the method then returns without moving.
        if (span <= MAX_VISIBLE_LINES) {
            return;
        }
        
        int budget = MAX_VISIBLE_LINES;
        
        // Starts one past the selection so the first decrement lands on it, then walks back
        // filling budget rows. With MAX_VISIBLE_LINES 5 and items of 2, 3 and 2 rows with item 2
        // selected, budget goes 5, 3, 0, ending at topIndex 1 with topOffset 0.
        topIndex = selectedIndex + 1;
        
        while (budget > 0) {
            topIndex--;
            if (budget < wrappedItems[topIndex].length) {
                // An item that only partly fits is entered at a row offset so its last rows fill
                // the remaining budget.
                topOffset = wrappedItems[topIndex].length - budget;
                break;
            }
            budget -= wrappedItems[topIndex].length;
            topOffset = 0;
        }
    }
    
    /**
     * Records the start time that kind 2 measures its timeout from, then enters phase 2.
     */
    protected final void onOpened() {
        startTime = app.state.GameCanvas.now();
        phase = 2;
    }

    protected final void onClosed() {
        notifyClosed();
        super.finish(true);
    }

    /**
     * Per-kind update: timeout check, overlay animation and scroll easing, typewriter advance, or
     * scroller motion.
     */
    protected final void step() {
        switch (kind) {
        case 1:
            return;
        case 2:
            // A timeout of -1 keeps the message up until a key closes it. Otherwise it closes once
            // app.state.GameCanvas.now() passes the start recorded by onOpened() plus timeout.
            if (timeout != -1L) {
                if (app.state.GameCanvas.now() > startTime + timeout) {
                    kill();
                }
            }
            break;
        case 4:
        case 7:
            if (overlay != null) {
                overlay.update();
            }
            // The new scrollY is element 1 of Util.approach given scrollY and targetScroll;
            // handleKey waits until it equals targetScroll.
            scrollY = Util.approach(0, scrollY, 0, targetScroll)[1];
            break;
        case 5:
            // One character per step; at a line's end the cursor moves to the next line, and after
            // the last line it is clamped to the end, which handleKey treats as fully typed.
            typeChar++;
            if (typeChar >= lines[typeLine].length()) {
                typeLine++;
                typeChar = 0;
                if (typeLine >= lines.length) {
                    typeLine = lines.length - 1;
                    typeChar = lines[typeLine].length();
                } else {
                    if ((typeLine + 1) * Util.lineHeight > height / 2) {
                        textOffset -= Util.lineHeight;
                    }
                }
            }
            break;
        case 6:
            if (lines == null) {
                notifyClosed();
                finish(true);
            } else {
                // Text rises one pixel per step. Once it has moved more than a line height,
                // textOffset resets and topIndex advances to rebase the lines. After the last line
                // leaves, the box finishes.
                textOffset--;
                if (textOffset < -Util.lineHeight) {
                    textOffset = 0;
                    topIndex++;
                    if (topIndex >= lines.length) {
                        finish(true);
                        notifyClosed();
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns null for a null or empty item array. Each item is wrapped to the text width, the
     * height is capped at the visible-row limit with 10 extra pixels of width for the scrollbar,
     * and the box is centered vertically at x 15 before being collapsed to open.
     */
    public static PopupBox createList(String[] items, byte direction, byte state, boolean cancelable) {
        if (items != null && items.length != 0) {
            PopupBox box = new PopupBox((byte) 1);
            box.cancelEnabled = cancelable;
            box.confirmEnabled = true;
            int lineCount = 0;
            int boxWidth = GameCanvas.screenWidth - 30;

            box.wrappedItems = new String[items.length][];
            box.textWidth = boxWidth - 6;
            for (int i = 0; i < items.length; i++) {
                box.wrappedItems[i] = Util.wrapText(items[i], Util.font, box.textWidth);
                lineCount += box.wrappedItems[i].length;
            }
            box.totalLines = lineCount;

            // Same formula as MAX_VISIBLE_LINES.
            int maxLines = (GameCanvas.screenHeight - 30 - 6) / Util.lineHeight;
            int boxHeight;

            if (lineCount > maxLines) {
                boxHeight = maxLines * Util.lineHeight + 6;
                box.scrollable = true;
                boxWidth += 10;
            } else {
                boxHeight = lineCount * Util.lineHeight + 6;
                box.scrollable = false;
            }
            
            box.x = box.targetX = (box.startX = 15);
            int top = GameCanvas.screenHeight / 2 - boxHeight / 2;
            
            box.y = box.targetY = (box.startY = top);
            box.width = box.targetWidth = (box.startWidth = boxWidth);
            box.height = box.targetHeight = (box.startHeight = boxHeight);

            box.frame = 0;
            box.state = state;
            // The box starts as a zero-height line at its vertical center; a box at top 100 with
            // height 86 starts at y 143.
            box.y = box.startY + box.startHeight / 2;
            box.height = 0;
            
            return box;
        }
        return null;
    }

    /**
     * A duration of -1 keeps the message up until a key press. Sized like a list but with no
     * scrolling, so extra lines are clipped.
     */
    public static PopupBox createTimedMessage(String message, long duration) {
        PopupBox box = new PopupBox((byte) 2);
        box.timeout = duration;
        int boxWidth = GameCanvas.screenWidth - 30;
        
        box.lines = Util.wrapText(message, Util.font, boxWidth - 6);
        
        int maxLines = (GameCanvas.screenHeight - 30 - 6) / Util.lineHeight;
        int boxHeight = 0;
        
        if (box.lines.length > maxLines) {
            boxHeight = maxLines * Util.lineHeight + 6;
        } else {
            boxHeight = box.lines.length * Util.lineHeight + 6;
        }

        box.x = box.targetX = (box.startX = 15);
        int top = GameCanvas.screenHeight / 2 - boxHeight / 2;
        
        box.y = box.targetY = (box.startY = top);
        
        box.width = box.targetWidth = (box.startWidth = boxWidth);
        
        box.height = box.targetHeight = (box.startHeight = boxHeight);

        box.y = box.startY + box.startHeight / 2;
        box.height = 0;
        return box;
    }

    /**
     * Wraps title + ":" + text, sizes the box to the widest line plus 10 pixels and at most
     * VISIBLE_ROWS rows, and places it centered on x with its bottom at y, clamped to the screen.
     * It then starts as a zero-size point at its bottom center.
     */
    public static PopupBox createTooltip(String text, String title, int x, int y) {
        if (text == null) {
            text = "";
        }
        PopupBox box;
        (box = new PopupBox((byte) 4)).title = title;
        // (screenWidth << 2) / 5 is four fifths of the width; a 240-pixel screen gives 192 - 3 =
        // 189.
        box.lines = Util.wrapText(title + ":" + text, Util.font, (GameCanvas.screenWidth << 2) / 5 - 3);

        box.pointerX = x;
        box.pointerY = y;

        int stringWidth = Util.font.stringWidth(box.lines[0]);

        for (int k = 0; k < box.lines.length; k++) {
            stringWidth = Math.max(Util.font.stringWidth(box.lines[k]), stringWidth);
        }

        int min = Math.min(VISIBLE_ROWS, box.lines.length);
        int boxWidth = stringWidth + 6 + 4;
        box.width = box.targetWidth = (box.startWidth = boxWidth);
        
        int boxHeight = Util.lineHeight * min + 6;
        
        box.height = box.targetHeight = (box.startHeight = boxHeight);

        // A point at y 100 with a 38-pixel box gives top 62; the result stays within 0 to
        // screenHeight minus the height.
        int boxY = Math.min(Math.max(0, y - box.height), GameCanvas.screenHeight - box.startHeight);
        
        box.y = box.targetY = (box.startY = boxY);
        
        int boxX = Math.min(Math.max(0, x - box.startWidth / 2), GameCanvas.screenWidth - box.startWidth);
        
        box.x = box.targetX = (box.startX = boxX);

        box.y = box.startY + box.startHeight;
        box.x = box.startX + box.startWidth / 2;
        box.height = 0;
        box.width = 0;
        return box;
    }

    /**
     * Builds a full-width bar at the bottom of the screen that opens at full size with no
     * collapse; its title is drawn as a label rather than prepended to the text.
     */
    public static PopupBox createImageDialog(Image image, String text, String title, byte position) {
        if (text == null) {
            text = "";
        }
        PopupBox box;
        (box = new PopupBox((byte) 7)).width = box.targetWidth = (box.startWidth = GameCanvas.screenWidth);
        
        int boxHeight = Util.lineHeight * VISIBLE_ROWS + 6;
        
        box.height = box.targetHeight = (box.startHeight = boxHeight);
        
        box.position = position;
        int top = GameCanvas.screenHeight - (Util.lineHeight * VISIBLE_ROWS + 4);
        
        box.x = box.targetX = (box.startX = 0);
        box.y = box.targetY = (box.startY = top);

        box.title = title;
        box.image = image;
        box.lines = Util.wrapText(text, Util.font, box.width - 9);
        return box;
    }

    /**
     * A null message throws. Fills the screen and enters phase 2 at once, so the text starts
     * typing with no opening animation.
     */
    public static PopupBox createMessage(String text) {
        if (text == null) {
            throw new NullPointerException("message == null");
        }
        PopupBox box = new PopupBox((byte) 5);
        box.height = box.startHeight = box.targetHeight = GameCanvas.screenHeight;
        box.width = box.targetWidth = box.startWidth = GameCanvas.screenWidth;
        
        box.x = box.targetX = (box.startX = 0);
        
        box.y = box.targetY = (box.startY = 0);
        
        box.lines = Util.wrapText(text, Util.font, box.width - 6);
        box.phase = 2;
        return box;
    }

    /**
     * Full-screen scroller whose textOffset starts at the box height, so the first line begins at
     * the bottom edge.
     */
    public static PopupBox createScroller(String text) {
        PopupBox box = new PopupBox((byte) 6);
        
        box.height = box.targetHeight = box.startHeight = GameCanvas.screenHeight;
        box.width = box.targetHeight = box.startWidth = GameCanvas.screenWidth;
        
        box.x = box.targetX = (box.startX = 0);
        
        box.y = box.targetY = (box.startY = 0);
        
        box.lines = Util.wrapText(text, Util.font, box.width - 6);
        box.phase = 2;
        box.textOffset = box.height;
        return box;
    }

    /**
     * Full-width speech box. Position bit 0x4 puts it at the top, where an overlay moves it down
     * so the overlay point y + height - 3 lands at 80; without the bit it sits at the screen
     * bottom. An overlay takes 80 pixels from the wrap width.
     */
    public static PopupBox createMenu(String text, String title, NpcInfo overlay, byte position) {
        if (text == null) {
            text = "";
        }
        PopupBox box = new PopupBox((byte) 4);
        
        box.width = box.targetWidth = box.startWidth = GameCanvas.screenWidth;
        
        int boxHeight = Util.lineHeight * VISIBLE_ROWS + 6;
        
        box.height = box.targetHeight = (box.startHeight = boxHeight);
        
        box.position = position;
        
        if ((box.position & 0x4) != 0) {
            if (overlay != null && box.height - 3 < 80) {
                box.y = 80 - box.height + 3;
            } else {
                box.y = 0;
            }
        } else {
            box.y = GameCanvas.screenHeight - box.height;
        }
        
        box.x = box.targetX = (box.startX = 0);
        
        box.startY = box.targetY = box.y;

        box.title = title;
        box.overlay = overlay;
        // As in createTooltip, the text follows the title, which paint draws over line 0 in green.
        if (title != null) {
            text = title + ":" + text;
        }
        
        if (box.overlay != null) {
            box.lines = Util.wrapText(text, Util.font, box.width - 80 - 9);
        } else {
            box.lines = Util.wrapText(text, Util.font, box.width - 9);
        }
        
        // Collapses to a zero-height line at its vertical center so it opens from there.
        box.y = box.startY + box.startHeight / 2;
        box.height = 0;
        return box;
    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(backColor);
        graphics.fillRect(x, y, width - 1, height - 1);
    }

    /**
     * Two nested rectangles, one pixel apart, form the double border.
     */
    private void drawBorder(Graphics graphics) {
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, width - 2, height - 2);
        graphics.drawRect(x + 1, y + 1, width - 4, height - 4);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * Returns null without a list or with an out-of-range index; otherwise the item's wrapped rows
     * are joined with no separator.
     */
    public final String getSelectedText() {
        if (wrappedItems == null || selectedIndex < 0 || selectedIndex >= wrappedItems.length) {
            return null;
        }
        
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < wrappedItems[selectedIndex].length; i++) {
            sb.append(wrappedItems[selectedIndex][i]);
        }
        
        return sb.toString();
    }

    /**
     * Kind 4 collapses toward its bottom center point, kind 7 keeps its size, and the other kinds
     * collapse to a zero-height line at the vertical center. Phase 3 stops key handling and hides
     * the arrow.
     */
    public final void kill() {
        switch (kind) {
            case 4:
                targetY = startY + startHeight;
                targetHeight = 0;
                targetX = startX + startWidth / 2;
                targetWidth = 0;
                break;
            
            case 7:
                break;
            default:
                
                targetY = startY + startHeight / 2;
                targetHeight = 0;
                
                break;
        }
        phase = 3;
    }
}
