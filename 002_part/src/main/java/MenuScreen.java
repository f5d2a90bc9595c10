/*
 * Runs a seven-page menu as a small state machine that is driven once per frame by update and then
 * render. update reads GameView's key bitmask previousKeys and the touch coordinates, moves the
 * highlighted row and, to change page, writes pendingState. The next update copies pendingState
 * into the static currentState, sets the row count for the new page and does nothing else that
 * frame. render draws the page from the same fields; on page 4 it also writes textEndShown,
 * scrollLimit, scrollStep and scrollPosition, which update reads on the next frame. enter loads
 * every image and must run before update or render, since both read image sizes, and exit drops
 * them. Within this class the menu is left only by quitting from page 5 or by asking screenManager
 * for state 2 from page 6.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Menu screen for the game. Displays the main menu options, handles input, and manages transitions between game states such as start, settings, and help.
*/
public final class MenuScreen extends GameState
{
    /**
     * Page now shown, from 0 to 6. It is static, so it keeps its value across new MenuScreen
     * objects. It changes only through pendingState, so a new value takes effect one update after
     * it is requested.
     */
    public static int currentState = 0;
    /**
     * Row highlighted on page 0 or page 1. On page 0, confirming row k queues page k + 1, so row 0
     * opens page 1 with this still 0. On page 1 the row survives the move to page 6, where it
     * chooses which label pair is drawn and is copied into AppConfig.level.
     */
    public int selectedIndex = 0;
    /**
     * Page queued for the next update, or -1 when nothing is queued. Its starting value of 0 makes
     * the first update set up page 0.
     */
    private int pendingState = 0;
    /**
     * Number of selectable rows. It is set only when pages 0, 1 and 6 are entered (5, 3 and 2
     * rows); other pages keep the last value, which their code does not read.
     */
    private int optionCount = 0;
    
    /**
     * Highlight bar for pages 0 and 1. Its width and height also size the touch hit boxes on pages
     * 0, 1 and 6, and its height spaces the rows on pages 0, 1 and 2.
     */
    private Image selectionImage = null;
    /**
     * Highlight bar drawn on page 6. Its width also caps revealWidth while page 6 is shown.
     */
    private Image selectionImageAlt = null;
    private Image horizontalLineImage = null;
    private Image verticalLineImage = null;
    private Image rightArrowImage = null;
    private Image backArrowImage = null;
    private Image backgroundImage = null;
    private Image optionsImage = null;
    private Image glowImage = null;
    private Image puzzleImage = null;
    private Image thumbImage = null;
    private Image trackEndImage = null;
    private Image trackRowImage = null;
    
    /**
     * Row chosen on page 6, 0 or 1. It picks solutionMode false or true when confirmed.
     */
    private int subSelectedIndex = 0;
    /**
     * Accumulates frame time in render and goes back to 0 once it passes 250 ms.
     */
    private int animTimer = 0;
    /**
     * Value returned by drawScrolledText on the last page-4 frame. While it is true, the down key
     * (bit 2) no longer advances scrollStep.
     */
    private boolean textEndShown;
    /**
     * Wrapped height of text 29, refreshed each page-4 render. update divides by this value minus
     * half the screen height to convert text steps into thumb pixels.
     */
    private float scrollLimit = 0.0F;
    /**
     * Index of the first text step on page 4, passed to drawScrolledText. The up and down keys
     * change it by one, and a drag recomputes it from the thumb position.
     */
    private int scrollStep = 0;
    /**
     * Y of the scroll thumb on page 4, kept as a float so that fractional per-step moves add up.
     * It starts at the top of the track, one quarter of the screen height.
     */
    public static float scrollPosition = (AppConfig.screenHeight >> 2);
    /**
     * Vertical drag distance handled in the current frame. It is positive when dragging down and
     * negative when dragging up.
     */
    private int scrollDelta = 0;
    /**
     * Rightward shift of the highlighted label. It grows by 2 per update up to 26, so a freshly
     * highlighted label slides over 13 frames. Every change of selection resets it to 0.
     */
    private int slideOffset = 0;
    /**
     * Width of the highlight bar drawn so far. It grows by 20 per update up to the image width
     * rounded down to a multiple of 20; a 155-pixel image stops at 140 after 7 frames.
     */
    private int revealWidth = 0;
    /**
     * Offset of the moving horizontal lines. It bounces between 0 and half the screen height, and
     * verticalDirection (0 out, 1 back) picks the way it moves.
     */
    private float verticalScroll = 0.0F;
    /**
     * Offset of the moving vertical lines. It bounces between 0 and half the screen width in steps
     * of 3, and horizontalDirection picks the way it moves.
     */
    private int horizontalOffset = 0;
    private int verticalDirection = 0;
    private int horizontalDirection = 0;
    /**
     * When true, the next tap that lands on a row restarts the slide and reveal animations once,
     * then clears itself. enter and every page 0, 1 or 6 confirm set it.
     */
    private boolean tapRestartsHighlight = false;

    

    public MenuScreen() 
    {
        // Starts sound 1 as soon as the object is built, before enter has loaded any images.
        AppConfig.sound.play(1);
    }

    /**
     * Updates menu logic based on current state. Handles input processing,
     * option selection, and transitions between menu screens.
     */
    public final void update()
    {
        // A queued page is applied here, and the rest of this update is skipped, so input and
        // animation resume one frame later with the new row count already set.
        if (pendingState != -1)
        {
            switch(pendingState)
            {
                case 0:
                    optionCount = 5;
                    break;
                case 1:
                    optionCount = 3;
                    break;
                case 6:
                    optionCount = 2;
                    // Page 6 always opens on its first row, while selectedIndex keeps the row
                    // chosen on page 1.
                    subSelectedIndex = 0;
                    break;
            }
            currentState = pendingState;
            pendingState = -1;
        }
        else
        {
            if (slideOffset < 26)
            {
                slideOffset += 2;
            }
            if (currentState != 6)
            {
                // The cap is checked against the bar that the current page draws:
                // selectionImageAlt on page 6 and selectionImage elsewhere.
                if (revealWidth < selectionImage.getWidth() - (selectionImage.getWidth()) % 20)
                {
                    revealWidth += 20;
                }
            }
            else if (revealWidth < selectionImageAlt.getWidth() - (selectionImageAlt.getWidth()) % 20)
            {
                revealWidth += 20;
            }

            switch(verticalDirection)
            {
                case 0:
                    // The step scales 3 by the ratio of half-height to half-width, so both line
                    // sets take about the same number of frames to sweep. On a 240x320 screen it
                    // is 3 * 160 / 120 = 4.0, which reaches 160 after 40 frames. The value may
                    // overshoot the limit before the direction flips.
                    if (verticalScroll < (AppConfig.screenHeight >> 1))
                    {
                        verticalScroll += 3.0F * ((float)(AppConfig.screenHeight >> 1) / (AppConfig.screenWidth >> 1));
                    }
                    else
                    {
                        verticalDirection = 1;
                    }
                    break;
                case 1:
                    if (verticalScroll > 0.0F)
                    {
                        verticalScroll -= 3.0F * ((float)(AppConfig.screenHeight >> 1) / (AppConfig.screenWidth >> 1));
                    }
                    else
                    {
                        verticalDirection = 0;
                    }
                    break;
            }

            switch(horizontalDirection)
            {
                case 0:
                    // The horizontal offset moves 3 pixels per frame and turns around once it
                    // reaches half the screen width, or passes it when the width is not a multiple
                    // of 3.
                    if (horizontalOffset < (AppConfig.screenWidth >> 1))
                    {
                        horizontalOffset += 3;
                    }
                    else
                    {
                        horizontalDirection = 1;
                    }
                    break;
                case 1:
                    if (horizontalOffset > 0)
                    {
                        horizontalOffset -= 3;
                    }
                    else
                    {
                        horizontalDirection = 0;
                    }
                    break;
            }

            switch(currentState)
            {
                case 0:
                    // Hit test for each row. The box is centred horizontally with the width of
                    // selectionImage, and its top is screenHeight/4 + k * (imgH + 10) - (imgH -
                    // lineHeight)/2, the same y at which render draws the bar. With h=320, imgH=30
                    // and lineHeight=16, row 2 spans y 153 to 183. The shift applies after the
                    // subtraction because it binds more loosely.
                    for (int k = 0; k < optionCount; ++k)
                    {
                        if (GameView.touchX >= (AppConfig.screenWidth >> 1) - (selectionImage.getWidth() >> 1) && 
                            GameView.touchX <= (AppConfig.screenWidth >> 1) + (selectionImage.getWidth() >> 1) && 
                            GameView.touchY >= (AppConfig.screenHeight >> 2) + k * (selectionImage.getHeight() + 10) - 
                                (selectionImage.getHeight() - AppConfig.lineHeight >> 1) && 
                            GameView.touchY <= (AppConfig.screenHeight >> 2) + k * (selectionImage.getHeight() + 10) - 
                                (selectionImage.getHeight() - AppConfig.lineHeight >> 1) + selectionImage.getHeight())
                        {
                            selectedIndex = k;
                            if (tapRestartsHighlight)
                            {
                                slideOffset = 0;
                                revealWidth = 0;
                                tapRestartsHighlight = false;
                            }
                            // Unless taps are set to only highlight, a hit also sets confirm bit
                            // 16, so the key checks below confirm this row in the same frame.
                            // Resetting the touch point to -1,-1 stops the same tap from hitting
                            // again next frame.
                            if (!AppConfig.tapHighlightsOnly)
                            {
                                GameView.previousKeys |= 16;
                                GameView.touchX = -1;
                                GameView.touchY = -1;
                            }
                        }
                    }

                    // Bit 1 moves the selection up and bit 2 moves it down, each wrapping at the
                    // ends: up from row 0 lands on row optionCount - 1. Bits 16 and 64 both
                    // confirm. Only one branch runs per frame.
                    if ((GameView.previousKeys & 1) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        --selectedIndex;
                        if (selectedIndex < 0)
                        {
                            selectedIndex = optionCount - 1;
                            return;
                        }
                    }
                    else if ((GameView.previousKeys & 2) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        ++selectedIndex;
                        if (selectedIndex >= optionCount)
                        {
                            selectedIndex = 0;
                            return;
                        }
                    }
                    else if ((GameView.previousKeys & 16) != 0 || (GameView.previousKeys & 64) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        tapRestartsHighlight = true;
                        // Row 3 opens page 4, so the text scroll is reset to its first step and
                        // the thumb is put back at the track top; on a 320-pixel screen that is
                        // 160 - 80 = 80.
                        if (selectedIndex == 3)
                        {
                            scrollStep = 0;
                            scrollPosition = (AppConfig.screenHeight >> 1) - (AppConfig.screenHeight >> 2);
                        }
                        pendingState = selectedIndex + 1;
                        return;
                    }
                    break;
                case 1:
                    for (int j = 0; j < optionCount; ++j)
                    {
                        // Same hit test as page 0, but with rows starting two bar heights above
                        // mid-screen and spaced by imgH + 15, matching where render draws page 1.
                        if (GameView.touchX >= (AppConfig.screenWidth >> 1) - (selectionImage.getWidth() >> 1) && 
                            GameView.touchX <= (AppConfig.screenWidth >> 1) + (selectionImage.getWidth() >> 1) && 
                            GameView.touchY >= (AppConfig.screenHeight >> 1) - 2 * selectionImage.getHeight() + 
                                j * (selectionImage.getHeight() + 15) - (selectionImage.getHeight() - AppConfig.lineHeight >> 1) && 
                            GameView.touchY <= (AppConfig.screenHeight >> 1) - 2 * selectionImage.getHeight() + 
                                j * (selectionImage.getHeight() + 15) - (selectionImage.getHeight() - AppConfig.lineHeight >> 1) + selectionImage.getHeight())
                        {
                            selectedIndex = j;
                            if (tapRestartsHighlight)
                            {
                                slideOffset = 0;
                                revealWidth = 0;
                                tapRestartsHighlight = false;
                            }
                            if (!AppConfig.tapHighlightsOnly)
                            {
                                GameView.previousKeys |= 16;
                                GameView.touchX = -1;
                                GameView.touchY = -1;
                            }
                        }
                    }

                    // Bit 32 goes back. Returning to page 0 also selects its first row, which is
                    // the row that leads back here.
                    if ((GameView.previousKeys & 32) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        selectedIndex = 0;
                        pendingState = 0;
                        return;
                    }
                    else if ((GameView.previousKeys & 1) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        --selectedIndex;
                        if (selectedIndex < 0)
                        {
                            selectedIndex = optionCount - 1;
                            return;
                        }
                    }
                    else if ((GameView.previousKeys & 2) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        ++selectedIndex;
                        if (selectedIndex >= optionCount)
                        {
                            selectedIndex = 0;
                            return;
                        }
                    }
                    else if ((GameView.previousKeys & 16) != 0 || (GameView.previousKeys & 64) != 0)
                    {
                        // Confirm keeps selectedIndex as the row chosen here and opens page 6,
                        // whose own row is held in subSelectedIndex.
                        slideOffset = 0;
                        revealWidth = 0;
                        tapRestartsHighlight = true;
                        pendingState = 6;
                    }
                    break;
                case 2:
                    // Page 2 has no rows. Bits 4 and 8 lower and raise GameFlags.volume in steps
                    // of 25, and bit 32 goes back.
                    if ((GameView.previousKeys & 32) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        pendingState = 0;
                        return;
                    }
                    else if ((GameView.previousKeys & 4) != 0)
                    {
                        // Lowering from 25 gives 0, which turns sound off and stops playback,
                        // returning before applyVolume is called. At 0 the subtraction is skipped,
                        // but the stop path still runs.
                        if (GameFlags.volume > 0)
                        {
                           GameFlags.volume -= 25;
                        }
                        if (GameFlags.volume <= 0)
                        {
                            GameFlags.soundOn = false;
                            AppConfig.sound.stop();
                            return;
                        }
                        AppConfig.sound.applyVolume();
                    }
                    else if ((GameView.previousKeys & 8) != 0)
                    {
                        // Raising from 0 turns sound back on before adding 25. At 100 the value
                        // stays put, but applyVolume is still called.
                        if (GameFlags.volume <= 0)
                        {
                            GameFlags.soundOn = true;
                        }
                        if (GameFlags.volume < 100)
                        {
                            GameFlags.volume += 25;
                        }
                        AppConfig.sound.applyVolume();
                    }
                    break;
                case 3:
                    // Page 3 only listens for bit 32, which returns to page 0.
                    if ((GameView.previousKeys & 32) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        pendingState = 0;
                        return;
                    }
                    break;
                case 4:
                    if ((GameView.previousKeys & 32) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        pendingState = 0;
                        return;
                    }
                    else if ((GameView.previousKeys & 1) != 0)
                    {
                        // Moving up first clears the end-of-text flag, so that down works again.
                        // The step then drops by one and the thumb moves up by one step's worth of
                        // pixels.
                        if (textEndShown && scrollStep > 0)
                        {
                            textEndShown = false;
                        }
                        if (!textEndShown && scrollStep > 0)
                        {
                            --scrollStep;
                            // Each text step moves the thumb by the track length times lineHeight
                            // over the scrollable text height. Track length is screenHeight/2 -
                            // thumb height + 9. Scrollable height is scrollLimit -
                            // screenHeight/2. Thumb and text therefore reach their ends together.
                            scrollPosition -= (((AppConfig.screenHeight >> 1) - thumbImage.getHeight() + 7 + 2) * AppConfig.lineHeight)
                                / (scrollLimit - (AppConfig.screenHeight >> 1));
                        }
                    }
                    else if ((GameView.previousKeys & 2) != 0 && !textEndShown)
                    {
                        // Down moves only until render reports the end of the text. With h=320, a
                        // thumb 20 high, lineHeight 16 and scrollLimit 400, each step moves the
                        // thumb (160 - 20 + 9) * 16 / 240, about 9.9 pixels.
                        ++scrollStep;
                        scrollPosition += (((AppConfig.screenHeight >> 1) - thumbImage.getHeight() + 7 + 2) * AppConfig.lineHeight)
                            / (scrollLimit - (AppConfig.screenHeight >> 1));
                    }
                    break;
                case 5:
                    // Bit 32 returns to page 0 without quitting.
                    if ((GameView.previousKeys & 32) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        pendingState = 0;
                        return;
                    }
                    else if ((GameView.previousKeys & 16) != 0 || (GameView.previousKeys & 64) != 0)
                    {
                        // Confirming on page 5 ends the MIDlet instead of changing page.
                        GameView.midlet.quit();
                    }
                    break;
                case 6:
                    for (int i = 0; i < optionCount; ++i)
                    {
                        // The hit box width comes from the width of label 30 + i. Its top uses the
                        // same formula that render uses for page-6 rows, but with the height of
                        // selectionImage.
                        if (GameView.touchX >= (AppConfig.screenWidth >> 1) - (GameState.font.getStringWidth(30 + 
                                i) >> 1) && 
                            GameView.touchX <= (AppConfig.screenWidth >> 1) + (GameState.font.getStringWidth(30 + 
                                i) >> 1) && 
                            GameView.touchY >= (AppConfig.screenHeight >> 1) - 
                                ((selectionImage.getHeight() >> 1) + AppConfig.lineHeight) + 
                                i * (2 * (selectionImage.getHeight() >> 1) + AppConfig.lineHeight) - 
                                (selectionImage.getHeight() - AppConfig.lineHeight >> 1) && 
                            GameView.touchY <= (AppConfig.screenHeight >> 1) - 
                                ((selectionImage.getHeight() >> 1) + AppConfig.lineHeight) + 
                                i * (2 * (selectionImage.getHeight() >> 1) + AppConfig.lineHeight) - 
                                (selectionImage.getHeight() - AppConfig.lineHeight >> 1) + selectionImage.getHeight())
                        {
                            subSelectedIndex = i;
                            if (tapRestartsHighlight)
                            {
                                slideOffset = 0;
                                revealWidth = 0;
                                tapRestartsHighlight = false;
                            }
                            if (!AppConfig.tapHighlightsOnly)
                            {
                                GameView.previousKeys |= 16;
                                GameView.touchX = -1;
                                GameView.touchY = -1;
                            }
                        }
                    }
                    
                    // Back goes to page 1. Because selectedIndex is kept, the row that led here
                    // stays highlighted there.
                    if ((GameView.previousKeys & 32) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        pendingState = 1;
                        return;
                    }
                    else if ((GameView.previousKeys & 1) != 0)
                    {
                        // Up and down wrap between the two rows of page 6 just as on page 0, but
                        // they move subSelectedIndex, so the page-1 choice in selectedIndex is
                        // left alone.
                        slideOffset = 0;
                        revealWidth = 0;
                        --subSelectedIndex;
                        if (subSelectedIndex < 0)
                        {
                            subSelectedIndex = optionCount - 1;
                            return;
                        }
                    }
                    else if ((GameView.previousKeys & 2) != 0)
                    {
                        slideOffset = 0;
                        revealWidth = 0;
                        ++subSelectedIndex;
                        if (subSelectedIndex >= optionCount)
                        {
                            subSelectedIndex = 0;
                            return;
                        }
                    }
                    else if ((GameView.previousKeys & 16) != 0 || (GameView.previousKeys & 64) != 0)
                    {
                        // Row 0 and row 1 differ only in the solutionMode flag. Both store the
                        // mode picked on page 1.
                        if (subSelectedIndex == 0)
                        {
                            // The page-1 row becomes AppConfig.level; for example, picking row 2
                            // on page 1 and row 1 here sets level 2 with solutionMode true.
                            AppConfig.level = selectedIndex;
                            AppConfig.solutionMode = false;
                        }
                        if (subSelectedIndex == 1)
                        {
                            AppConfig.level = selectedIndex;
                            AppConfig.solutionMode = true;
                        }
                        // Menu audio is stopped and paused before the switch to state 2 is
                        // requested.
                        AppConfig.sound.stop();
                        AppConfig.sound.pause();
                        AppConfig.screenManager.requestState(2);
                    }
                    break;
            }
        }
    }

    /**
     * Renders the menu UI based on the current state and selection.
     * Draws backgrounds, options, arrows, and any dynamic visual effects.
     */
    public final void render()
    {
        // Clears the back buffer with a solid RGB colour, then centres the background image on it.
        GameState.bufferGraphics.setColor(795480);
        GameState.bufferGraphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        GameState.bufferGraphics.drawImage(backgroundImage, 
            (AppConfig.screenWidth >> 1) - (backgroundImage.getWidth() >> 1), 
            (AppConfig.screenHeight >> 1) - (backgroundImage.getHeight() >> 1), 0);
        
        // deltaMs is the frame time that GameState supplies.
        animTimer += GameState.deltaMs;
        if (animTimer > 250)
        {
            animTimer = 0;
        }

        // Four copies of the horizontal line are drawn at verticalScroll from the top, from the
        // bottom, and above and below the centre. As the offset runs from 0 to half the height,
        // the pairs cross and sweep the screen.
        GameState.bufferGraphics.drawImage(horizontalLineImage, (AppConfig.screenWidth >> 1) - (horizontalLineImage.getWidth() >> 1), 
            0 + (int)verticalScroll, 0);
        GameState.bufferGraphics.drawImage(horizontalLineImage, (AppConfig.screenWidth >> 1) - (horizontalLineImage.getWidth() >> 1), 
            AppConfig.screenHeight - (int)verticalScroll, 0);
        GameState.bufferGraphics.drawImage(horizontalLineImage, (AppConfig.screenWidth >> 1) - (horizontalLineImage.getWidth() >> 1), 
            (AppConfig.screenHeight >> 1) - (int)verticalScroll, 0);
        GameState.bufferGraphics.drawImage(horizontalLineImage, (AppConfig.screenWidth >> 1) - (horizontalLineImage.getWidth() >> 1), 
            (AppConfig.screenHeight >> 1) + (int)verticalScroll, 0);
        // The vertical lines mirror the horizontal ones, placed at horizontalOffset from each side
        // edge and on both sides of the centre.
        GameState.bufferGraphics.drawImage(verticalLineImage, 0 + horizontalOffset, 
            (AppConfig.screenHeight >> 1) - (verticalLineImage.getHeight() >> 1), 0);
        GameState.bufferGraphics.drawImage(verticalLineImage, AppConfig.screenWidth - horizontalOffset, 
            (AppConfig.screenHeight >> 1) - (verticalLineImage.getHeight() >> 1), 0);
        GameState.bufferGraphics.drawImage(verticalLineImage, (AppConfig.screenWidth >> 1) - horizontalOffset, 
            (AppConfig.screenHeight >> 1) - (verticalLineImage.getHeight() >> 1), 0);
        GameState.bufferGraphics.drawImage(verticalLineImage, (AppConfig.screenWidth >> 1) + horizontalOffset, 
            (AppConfig.screenHeight >> 1) - (verticalLineImage.getHeight() >> 1), 0);
        
        switch(currentState)
        {
            case 0:
                // optionsImage is treated as five equal horizontal bands, one per page from 0 to 5
                // except page 1, and page 0 draws band 0. The band sits one and a half band
                // heights above the quarter line: a 200-pixel image gives 40-pixel bands drawn at
                // y = 80 - 40 - 20 = 20 on a 320 screen.
                GameState.bufferGraphics.drawRegion(optionsImage, 0, 0 * 
                    (optionsImage.getHeight() / 5), optionsImage.getWidth(), 1 * 
                        (optionsImage.getHeight() / 5), 0, 
                    (AppConfig.screenWidth >> 1) - (optionsImage.getWidth() >> 1), 
                    (AppConfig.screenHeight >> 2) - optionsImage.getHeight() / 5 - optionsImage.getHeight() / 10, 0);
                // The glow is centred vertically on the title band: it moves up by half the amount
                // by which it is taller than the band.
                GameState.bufferGraphics.drawImage(glowImage, 
                    (AppConfig.screenWidth >> 1) - (glowImage.getWidth() >> 1), (AppConfig.screenHeight >> 2) - optionsImage.getHeight() / 5 - 
                        optionsImage.getHeight() / 10 - (glowImage.getHeight() - 
                            optionsImage.getHeight() / 5 >> 1), 0);
                // Only the left revealWidth pixels of the bar are drawn, placed so that their
                // right edge stays 10 pixels past the bar's centred right edge. The bar therefore
                // grows leftward as revealWidth rises. Its y is the top of the row's hit box.
                GameState.bufferGraphics.drawRegion(selectionImage, 0, 0, revealWidth, 
                    selectionImage.getHeight(), 0, 
                    (AppConfig.screenWidth >> 1) + (selectionImage.getWidth() >> 1) + 
                        10 - revealWidth, (AppConfig.screenHeight >> 2) + selectedIndex * 
                            (selectionImage.getHeight() + 10) - (selectionImage.getHeight() - 
                                AppConfig.lineHeight >> 1), 0);
                
                // Labels 4 to 8 are centred, and the highlighted one is shifted right by
                // slideOffset.
                for (int n = 0; n < optionCount; ++n)
                {
                    if (n == selectedIndex)
                    {
                        GameState.font.drawHighlightedString(4 + n, (AppConfig.screenWidth >> 1) - 
                            (GameState.font.getStringWidth(4 + n) >> 1) + slideOffset, 
                            (AppConfig.screenHeight >> 2) + n * (selectionImage.getHeight() + 10));
                    }
                    else
                    {
                        GameState.font.drawString(4 + n, (AppConfig.screenWidth >> 1) -
                            (GameState.font.getStringWidth(4 + n) >> 1), 
                            (AppConfig.screenHeight >> 2) + n * (selectionImage.getHeight() + 10));
                    }
                }
                GameState.bufferGraphics.drawImage(rightArrowImage, AppConfig.screenWidth - rightArrowImage.getWidth(), 
                    AppConfig.screenHeight - rightArrowImage.getHeight() - 1, 0);
                break;
            case 1:
                // On page 1 the bar's right edge sits on the centred bar edge without the extra 10
                // pixels, and rows are spaced by imgH + 15, as in update's hit test.
                GameState.bufferGraphics.drawRegion(selectionImage, 0, 0, revealWidth, 
                    selectionImage.getHeight(), 0, (AppConfig.screenWidth >> 1) + 
                        (selectionImage.getWidth() >> 1) - revealWidth, 
                        (AppConfig.screenHeight >> 1) - 2 * selectionImage.getHeight() + 
                            selectedIndex * (selectionImage.getHeight() + 
                                15) - (selectionImage.getHeight() - 
                                    AppConfig.lineHeight >> 1), 0);
                // Page 1 shows puzzleImage as its title, at the y the band titles use, with the
                // same glow behind it.
                GameState.bufferGraphics.drawImage(puzzleImage, 
                    (AppConfig.screenWidth >> 1) - (puzzleImage.getWidth() >> 1), 
                    (AppConfig.screenHeight >> 2) - optionsImage.getHeight() / 5 - 
                        optionsImage.getHeight() / 10, 0);
                GameState.bufferGraphics.drawImage(glowImage, 
                    (AppConfig.screenWidth >> 1) - (glowImage.getWidth() >> 1), 
                    (AppConfig.screenHeight >> 2) - optionsImage.getHeight() / 5 - 
                        optionsImage.getHeight() / 10 - 
                        (glowImage.getHeight() - optionsImage.getHeight() / 5 >> 1), 0);
                
                // Labels 24 to 26, laid out and highlighted like the page-0 labels.
                for (int n = 0; n < optionCount; ++n)
                {
                    if (n == selectedIndex)
                    {
                        GameState.font.drawHighlightedString(24 + n, 
                            (AppConfig.screenWidth >> 1) - (GameState.font.getStringWidth(24 + 
                                n) >> 1) + slideOffset, (AppConfig.screenHeight >> 1) - 
                                    2 * selectionImage.getHeight() + n * (selectionImage.getHeight() + 15));
                    }
                    else
                    {
                        GameState.font.drawString(24 + n, (AppConfig.screenWidth >> 1) - 
                            (GameState.font.getStringWidth(24 + n) >> 1), (AppConfig.screenHeight >> 1) - 
                                2 * selectionImage.getHeight() + n * (selectionImage.getHeight() + 15));
                    }
                }
                GameState.bufferGraphics.drawImage(backArrowImage, 0, AppConfig.screenHeight - 
                    backArrowImage.getHeight() - 1, 0);
                GameState.bufferGraphics.drawImage(rightArrowImage, AppConfig.screenWidth - rightArrowImage.getWidth(), 
                    AppConfig.screenHeight - rightArrowImage.getHeight() - 1, 0);
                break;
            case 2:
                // Band 1 is the title of page 2, and text 0 is centred two bar heights above
                // mid-screen.
                GameState.bufferGraphics.drawRegion(optionsImage, 0, 1 * 
                    (optionsImage.getHeight() / 5), optionsImage.getWidth(), 1 * 
                        (optionsImage.getHeight() / 5), 0, (AppConfig.screenWidth >> 
                            1) - (optionsImage.getWidth() >> 1), 
                            (AppConfig.screenHeight >> 2) - optionsImage.getHeight() / 5 - 
                                optionsImage.getHeight() / 10, 0);
                GameState.bufferGraphics.drawImage(glowImage, 
                    (AppConfig.screenWidth >> 1) - (glowImage.getWidth() >> 1), (AppConfig.screenHeight >> 2) -
                        optionsImage.getHeight() / 5 - optionsImage.getHeight() / 10 -
                            (glowImage.getHeight() - optionsImage.getHeight() / 5 >> 1), 0);
                GameState.font.drawString(0, (AppConfig.screenWidth >> 1) -
                    (GameState.font.getStringWidth(0) >> 1), (AppConfig.screenHeight >> 1) -
                        selectionImage.getHeight() * 2);
                // The filled bar is GameFlags.volume pixels wide, and the outline drawn after it
                // is a fixed 100 wide starting 2 pixels higher, so volume 50 fills half of it.
                GameState.bufferGraphics.setColor(14549509);
                GameState.bufferGraphics.fillRoundRect((AppConfig.screenWidth >> 1) - 50, (AppConfig.screenHeight >> 1) -
                    (selectionImage.getHeight() >> 1), GameFlags.volume, 13, 30, 30);
                GameState.bufferGraphics.setColor(48112);
                GameState.bufferGraphics.drawRoundRect((AppConfig.screenWidth >> 1) - 50, (AppConfig.screenHeight >> 1) -
                    (selectionImage.getHeight() >> 1) - 2, 100, 15, 30, 30);
                GameState.bufferGraphics.drawImage(backArrowImage, 0, AppConfig.screenHeight - 
                    backArrowImage.getHeight() - 1, 0);
                break;
            case 3:
                // Band 2 is raised by a ninth of the image height instead of a tenth, so this
                // title sits slightly higher than the others.
                GameState.bufferGraphics.drawRegion(optionsImage, 0, 2 * 
                    (optionsImage.getHeight() / 5), optionsImage.getWidth(), 1 *
                        (optionsImage.getHeight() / 5), 0, (AppConfig.screenWidth >> 1) -
                            (optionsImage.getWidth() >> 1), (AppConfig.screenHeight >> 2) -
                                optionsImage.getHeight() / 5 - optionsImage.getHeight() / 9, 0);
                GameState.bufferGraphics.drawImage(glowImage, 
                    (AppConfig.screenWidth >> 1) - (glowImage.getWidth() >> 1), 
                    (AppConfig.screenHeight >> 2) - optionsImage.getHeight() / 5 - 
                        optionsImage.getHeight() / 9 - (glowImage.getHeight() - 
                            optionsImage.getHeight() / 5 >> 1), 0);
                GameState.bufferGraphics.drawImage(backArrowImage, 0, AppConfig.screenHeight - 
                    backArrowImage.getHeight() - 1, 0);
                
                // Texts 15 to 21 go one line apart starting one line above the quarter line, and
                // text 61 goes on the line after them. This block draws only when the screen is at
                // most 320 pixels tall.
                for (int n = 0; n < 7; ++n)
                {
                    if (AppConfig.screenHeight <= 320)
                    {
                        GameState.font.drawString(15 + n, (AppConfig.screenWidth >> 1) - 
                            (GameState.font.getStringWidth(15 + n) >> 1), (AppConfig.screenHeight >> 
                                2) - AppConfig.lineHeight + AppConfig.lineHeight * n);
                        GameState.font.drawString(61, (AppConfig.screenWidth >> 1) - 
                            (GameState.font.getStringWidth(61) >> 1), (AppConfig.screenHeight >> 
                                2) - AppConfig.lineHeight + AppConfig.lineHeight * 7);
                    }
                }
                break;
            case 4:
                // Band 3 is the title of page 4.
                GameState.bufferGraphics.drawRegion(optionsImage, 0, 3 * 
                    (optionsImage.getHeight() / 5), optionsImage.getWidth(), 1 * 
                        (optionsImage.getHeight() / 5), 0, (AppConfig.screenWidth >> 1) -
                            (optionsImage.getWidth() >> 1), (AppConfig.screenHeight >> 2) -
                                optionsImage.getHeight() / 5 - optionsImage.getHeight() / 10, 0);
                GameState.bufferGraphics.drawImage(glowImage, 
                    (AppConfig.screenWidth >> 1) - (glowImage.getWidth() >> 1), (AppConfig.screenHeight >> 2) -
                        optionsImage.getHeight() / 5 - optionsImage.getHeight() / 10 -
                            (glowImage.getHeight() - optionsImage.getHeight() / 5 >> 1), 0);
                GameState.bufferGraphics.drawImage(backArrowImage, 0, AppConfig.screenHeight - 
                    backArrowImage.getHeight() - 1, 0);
                // Text 29 is drawn starting at step scrollStep inside the area from the quarter
                // line to 10 pixels above the three-quarter line. The return value tells update
                // whether to stop the down key.
                textEndShown = GameState.font.drawScrolledText(29, 20, AppConfig.screenHeight >> 2, AppConfig.screenHeight -
                    (AppConfig.screenHeight >> 2) - 10, scrollStep);
                scrollLimit = GameState.font.getWrappedHeight(29, 20);
                // The track is a top cap ending at the quarter line, one row image per pixel for
                // half the screen height, and a flipped cap at three quarters.
                GameState.bufferGraphics.drawImage(trackEndImage, 
                    AppConfig.screenWidth - trackEndImage.getWidth() - 2, 
                    (AppConfig.screenHeight >> 2) - trackEndImage.getHeight(), 0);
                
                for (int n = 0; n < (AppConfig.screenHeight >> 1); ++n)
                {
                    GameState.bufferGraphics.drawImage(trackRowImage, 
                        AppConfig.screenWidth - trackRowImage.getWidth() - 2, 
                        (AppConfig.screenHeight >> 2) + n, 0);
                }
                // TRANS_MIRROR_ROT180 flips the end cap so it closes the bottom of the track at 3/4
                // height.
                GameState.bufferGraphics.drawRegion(trackEndImage, 0, 0, 
                    trackEndImage.getWidth(), trackEndImage.getHeight(), 
                    Sprite.TRANS_MIRROR_ROT180, AppConfig.screenWidth - trackEndImage.getWidth() - 2, 3 * 
                        (AppConfig.screenHeight >> 2), 0);
                // The thumb is centred on the track's column and drawn 2 pixels above
                // scrollPosition.
                GameState.bufferGraphics.drawImage(thumbImage, 
                    AppConfig.screenWidth - (trackRowImage.getWidth() >> 1) - 
                        (thumbImage.getWidth() >> 1) - 2 + 1, 
                        (int)scrollPosition - 2, 0);
                
                // Drag scrolling runs only while bit 2 of touchButtons is set and dragX is
                // positive. touchStartY is moved to the current dragY each frame, so each frame
                // handles only the new movement.
                if ((GameView.touchButtons & 2) != 0 && GameView.dragX > 0)
                {
                    if (GameView.dragY > GameView.touchStartY)
                    {
                        scrollDelta = GameView.dragY - GameView.touchStartY;
                        GameView.touchStartY = GameView.dragY;
                        // The thumb is clamped so its bottom stays inside the track: 3/4 height
                        // minus (thumb height - 9).
                        if (scrollPosition + scrollDelta < 
                            (AppConfig.screenHeight >> 1) + (AppConfig.screenHeight >> 2) - 
                                (thumbImage.getHeight() - 7 - 2))
                        {
                            scrollPosition += scrollDelta;
                        }
                        else
                        {
                            scrollPosition = ((AppConfig.screenHeight >> 1) + 
                                (AppConfig.screenHeight >> 2) - (thumbImage.getHeight() - 7 - 2));
                        }
                        // The step is recomputed from the thumb's distance below the track top, as
                        // a share of the track length times the number of text steps. With h=320,
                        // thumb height 20, lineHeight 16 and scrollLimit 400, a thumb at 155 gives
                        // 75 * 15 / 149 = 7.55, truncated to step 7.
                        scrollStep = (int)((scrollPosition - (AppConfig.screenHeight >> 2)) * 
                            ((scrollLimit - (AppConfig.screenHeight >> 1)) / 
                                AppConfig.lineHeight) / ((AppConfig.screenHeight >> 1) - 
                                    (thumbImage.getHeight() - 7 - 2)));
                    }
                    else if (GameView.dragY < GameView.touchStartY)
                    {
                        scrollDelta = GameView.dragY - GameView.touchStartY;
                        GameView.touchStartY = GameView.dragY;
                        // Dragging up clears the end-of-text flag as the up key does, so the down
                        // key works again. The thumb stops at the quarter line.
                        if (textEndShown && scrollStep > 0)
                        {
                            textEndShown = false;
                        }
                        if (scrollPosition + scrollDelta >= (AppConfig.screenHeight >> 2))
                        {
                            scrollPosition += scrollDelta;
                        }
                        else
                        {
                            scrollPosition = AppConfig.screenHeight >> 2;
                        }
                        scrollStep = (int)((scrollPosition - (AppConfig.screenHeight >> 2)) * 
                            ((scrollLimit - (AppConfig.screenHeight >> 1)) / 
                                AppConfig.lineHeight) / ((AppConfig.screenHeight >> 1) - 
                                    (thumbImage.getHeight() - 7 - 2)));
                    }
                }
                break;
            case 5:
                // Band 4 is the title of page 5. Text 11 is wrapped from x = 5 when wider than the
                // screen, otherwise centred on one line just above mid-screen.
                GameState.bufferGraphics.drawRegion(optionsImage, 0, 4 * 
                    (optionsImage.getHeight() / 5), optionsImage.getWidth(), 1 * 
                        (optionsImage.getHeight() / 5), 0, (AppConfig.screenWidth >> 1) -
                            (optionsImage.getWidth() >> 1), (AppConfig.screenHeight >> 2) - 
                                optionsImage.getHeight() / 5 - optionsImage.getHeight() / 10, 0);
                GameState.bufferGraphics.drawImage(glowImage, 
                    (AppConfig.screenWidth >> 1) - (glowImage.getWidth() >> 1), (AppConfig.screenHeight >> 2) -
                        optionsImage.getHeight() / 5 - optionsImage.getHeight() / 10 -
                            (glowImage.getHeight() - optionsImage.getHeight() / 5 >> 1), 0);
                if (GameState.font.getStringWidth(11) > AppConfig.screenWidth)
                {
                    GameState.font.drawWrappedString(11, 5, (AppConfig.screenHeight >> 1) - AppConfig.lineHeight);
                }
                else
                {
                    GameState.font.drawString(11, (AppConfig.screenWidth >> 1) -
                        (GameState.font.getStringWidth(11) >> 1), (AppConfig.screenHeight >> 1) - 
                            (AppConfig.lineHeight >> 1));
                }
                GameState.bufferGraphics.drawImage(backArrowImage, 0, AppConfig.screenHeight -
                    backArrowImage.getHeight() - 1, 0);
                GameState.bufferGraphics.drawImage(rightArrowImage, AppConfig.screenWidth - rightArrowImage.getWidth(), 
                    AppConfig.screenHeight - rightArrowImage.getHeight() - 1, 0);
                break;
            case 6:
                // Page 6 draws both arrows first, then the bar from selectionImageAlt. Its rows
                // start at mid-screen minus half a bar and one line, spaced by a bar plus a line:
                // with a 30-pixel bar, lineHeight 16 and h=320, the rows are at 129 and 175.
                GameState.bufferGraphics.drawImage(backArrowImage, 0, AppConfig.screenHeight - 
                    backArrowImage.getHeight() - 1, 0);
                GameState.bufferGraphics.drawImage(rightArrowImage, AppConfig.screenWidth -
                    rightArrowImage.getWidth(), AppConfig.screenHeight - 
                        rightArrowImage.getHeight() - 1, 0);
                GameState.bufferGraphics.drawRegion(selectionImageAlt, 0, 0, 
                    revealWidth, selectionImageAlt.getHeight(), 0, 
                    (AppConfig.screenWidth >> 1) + (selectionImageAlt.getWidth() >> 1) - 
                        revealWidth, (AppConfig.screenHeight >> 1) - 
                            ((selectionImageAlt.getHeight() >> 1) + AppConfig.lineHeight) + 
                            subSelectedIndex * (2 * (selectionImageAlt.getHeight() >> 1) + 
                                AppConfig.lineHeight) - (selectionImageAlt.getHeight() - 
                                    AppConfig.lineHeight >> 1), 0);
                
                // The label pair depends on the row picked on page 1: row 0 uses texts 30 and 31,
                // row 1 uses 32 and 33, and row 2 uses 34 and 35.
                switch(selectedIndex)
                {
                    case 0:
                        for (int n = 0; n < 2; ++n)
                        {
                            if (n == subSelectedIndex)
                            {
                                GameState.font.drawHighlightedString(n + 30, (AppConfig.screenWidth >> 1) -
                                    (GameState.font.getStringWidth(n + 30) >> 1) + slideOffset, 
                                    (AppConfig.screenHeight >> 1) - 
                                        ((selectionImageAlt.getHeight() >> 1) + 
                                            AppConfig.lineHeight) + n * (2 * (selectionImageAlt.getHeight() >> 1) + 
                                                AppConfig.lineHeight));
                            }
                            else
                            {
                                GameState.font.drawString(n + 30, (AppConfig.screenWidth >> 1) -
                                    (GameState.font.getStringWidth(n + 30) >> 1), 
                                    (AppConfig.screenHeight >> 1) - ((selectionImageAlt.getHeight() >> 1) + 
                                        AppConfig.lineHeight) + n * (2 * (selectionImageAlt.getHeight() >> 1) + 
                                            AppConfig.lineHeight));
                            }
                        }
                        break;
                    case 1:
                        for (int n = 0; n < 2; ++n)
                        {
                            if (n == subSelectedIndex)
                            {
                                GameState.font.drawHighlightedString(n + 32, (AppConfig.screenWidth >> 1) -
                                    (GameState.font.getStringWidth(n + 32) >> 1) + slideOffset, 
                                    (AppConfig.screenHeight >> 1) - 
                                        ((selectionImageAlt.getHeight() >> 1) + 
                                            AppConfig.lineHeight) + n * (2 * (selectionImageAlt.getHeight() >> 1) + 
                                                AppConfig.lineHeight));
                            }
                            else
                            {
                                GameState.font.drawString(n + 32, (AppConfig.screenWidth >> 1) -
                                    (GameState.font.getStringWidth(n + 32) >> 1), 
                                    (AppConfig.screenHeight >> 1) - ((selectionImageAlt.getHeight() >> 1) + 
                                        AppConfig.lineHeight) + n * (2 * (selectionImageAlt.getHeight() >> 1) + 
                                            AppConfig.lineHeight));
                            }
                        }
                        break;
                    case 2:
                        for (int n = 0; n < 2; ++n)
                        {
                            if (n == subSelectedIndex)
                            {
                                GameState.font.drawHighlightedString(n + 34, (AppConfig.screenWidth >> 1) -
                                    (GameState.font.getStringWidth(n + 34) >> 1) + slideOffset, 
                                    (AppConfig.screenHeight >> 1) - 
                                        ((selectionImageAlt.getHeight() >> 1) + 
                                            AppConfig.lineHeight) + n * (2 * (selectionImageAlt.getHeight() >> 1) + 
                                                AppConfig.lineHeight));
                            }
                            else
                            {
                                GameState.font.drawString(n + 34, (AppConfig.screenWidth >> 1) -
                                    (GameState.font.getStringWidth(n + 34) >> 1), 
                                    (AppConfig.screenHeight >> 1) - ((selectionImageAlt.getHeight() >> 1) + 
                                        AppConfig.lineHeight) + n * (2 * (selectionImageAlt.getHeight() >> 1) + 
                                            AppConfig.lineHeight));
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Called when the menu screen is entered. Loads all necessary images and 
     * initializes game flags related to the menu.
     */
    public final void enter()
    {
        try
        {
            // Images load in this order. The first one that fails skips the rest and
            // tapRestartsHighlight, leaving those fields as they were, which is null on the first
            // entry. The failure is only printed.
            thumbImage = Image.createImage("/helpm2.png");
            trackEndImage = Image.createImage("/helpStrip1.png");
            trackRowImage = Image.createImage("/helpStrip2.png");
            selectionImage = Image.createImage("/7s_Option_Selection_img.png");
            selectionImageAlt = Image.createImage("/7s_Option_Selection_img4.png");
            horizontalLineImage = Image.createImage("/horizontalline.png");
            verticalLineImage = Image.createImage("/verticalline.png");
            glowImage = Image.createImage("/glow.png");
            rightArrowImage = Image.createImage("/7s_right.png");
            backArrowImage = Image.createImage("/7s_back_img.png");
            backgroundImage = Image.createImage("/backGroundImg.png");
            optionsImage = Image.createImage("/menuOptions.png");
            puzzleImage = Image.createImage("/puzzleImg.png");
            tapRestartsHighlight = true;
        }
        catch (Exception e)
        {
            System.out.println("Menu Images creating exception");
            e.printStackTrace();
        }

        // Sound is marked on again whenever a saved volume is above 0, even after a previous visit
        // turned it off.
        if (GameFlags.volume > 0)
        {
            GameFlags.soundOn = true;
        }
    }

    /**
     * Releases all image resources and clears references when exiting 
     * the menu screen to free memory.
     */
    public final void exit()
    {
        // Every image reference is dropped. enter must run again before update or render, because
        // both read these images' sizes.
        selectionImage = null;
        selectionImageAlt = null;
        horizontalLineImage = null;
        verticalLineImage = null;
        rightArrowImage = null;
        backArrowImage = null;
        backgroundImage = null;
        optionsImage = null;
        glowImage = null;
        puzzleImage = null;
        thumbImage = null;
        trackEndImage = null;
        trackRowImage = null;
    }
}
