/*
 * Supplies the game-specific callbacks a menu engine calls to fill, lay out, size, edit and draw
 * its screens. handleCommand resets a Menu and, for each command id, sets the GameScreen mode
 * flags and appends spacers and items chosen from the Progress bit flags. computeLayout derives
 * shared layout state (panelTop, panelBottom, yMargin, yOffset) and the menu margins. paintScreen
 * and paintContent read that state, so computeLayout has to run first for their positions to mean
 * anything. Each item is an int array: index 0 holds the type, index 1 receives the pixel height
 * that createItem or measureItem writes, and indices 3 and up hold type-specific arguments that
 * the edit and paint methods read back.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenController
{
    /**
     * Read by computeLayout to choose the top margin for ordinary menus. Command 0 is the only
     * place that assigns it, and it sets it to true.
     */
    private static boolean titleVisible = true;
    
    /**
     * Both return and break end the method here, because nothing follows the switch. A command id
     * with no case leaves the menu exactly as reset left it.
     */
    public static void handleCommand(Menu menu, int commandId)
    {
        // Runs before any items are added, so repeated calls start from an empty menu instead of
        // stacking items on top of the previous ones.
        MenuBuilder.reset(menu);
        
        switch(commandId)
        {
            case 0:
                titleVisible = true;
                GameScreen.showTitle = false;
                
                // The first time through no sound is played
                if(initialized)
                {
                    // The initialized flag is one-shot. The first pass through command 0 only
                    // clears it, and every later pass plays sound 1.
                    initialized = false;
                }
                else
                    SoundFx.play(1);
                
                return;
                
            case 1:
                // Normal play mode: a level is started, not a challenge and not edit mode. The
                // items added below depend only on Progress state.
                GameScreen.levelStarted = true;
                GameScreen.isChallenge = false;
                GameScreen.editMode = false;
                GameScreen.hasTutorial = true;
                
                if(Progress.completed == 0)
                {
                    menu.addSpacer(1);
                }
                
                // Requires both bit 2 and bit 4 of itemFlags to be clear. For example, with
                // itemFlags 0 and completed 3, this adds a spacer and an item at position 0, then
                // the next test adds a spacer and an item at position 1.
                if((Progress.itemFlags & 2) == 0 && (Progress.itemFlags & 4) == 0)
                {
                    menu.addSpacer(0);
                    menu.addItem(new int[] { 201, 0, 0, 131140, 16388, 0 }, 0);
                }
                
                // Needs bit 1 clear and at least one completion bit set. When completed is 0, the
                // spacer added earlier is the only thing added for that case.
                if((Progress.itemFlags & 1) == 0 && Progress.completed > 0)
                {
                    menu.addSpacer(1);
                    menu.addItem(new int[] { 201, 0, 0, 65660, 16390, 0 }, 1);
                    return;
                }
                break;
                
            case 2:
                // The two bits are tested on their own. Each clear bit adds one item, and the last
                // argument of the item is 2 for bit 2 and 1 for bit 4.
                if((Progress.itemFlags & 2) == 0)
                {
                    menu.addSpacer(0);
                    menu.addItem(new int[] { 201, 0, 0, 131144, 8, 2 }, 0);
                }
                
                if((Progress.itemFlags & 4) == 0)
                {
                    menu.addSpacer(0);
                    menu.addItem(new int[] { 201, 0, 0, 131144, 8, 1 }, 0);
                    return;
                }
                break;
                
            case 4:
                // Same flags as command 1, except editMode is true, and no items are added.
                GameScreen.levelStarted = true;
                GameScreen.isChallenge = false;
                GameScreen.editMode = true;
                GameScreen.hasTutorial = true;
                return;
                
            case 5:
            case 6:
                // Commands 5 and 6 share the challenge flags. Only command 6 updates the
                // checkmarks, and only command 5 can add the extra item.
                GameScreen.levelStarted = false;
                GameScreen.isChallenge = true;
                GameScreen.editMode = false;
                GameScreen.hasTutorial = true;
                
                // One completion bit per slot
                if(commandId == 6)
                {
                    // j walks the masks 1, 2, 4 and so on in step with slot n, so slot n is
                    // checked exactly when bit n of completed is set. With completed 5 and
                    // slotLimit 3, slots 0 and 2 are checked and slot 1 is not. After 32 shifts j
                    // becomes 0, so any slot from index 32 up stays unchecked.
                    for(int n = 0, j = 1; n < GameScreen.slotLimit; j <<= 1, n++)
                    {
                        if((Progress.completed & j) == 0)
                        {
                            menu.setChecked(n, false);
                        }
                        else
                        {
                            menu.setChecked(n, true);
                        }
                    }
                }                
                
                // The single-slot case gets an extra item at position 1 only when command 5 is
                // used.
                if(commandId == 5 && GameScreen.slotLimit == 1)
                {
                    menu.addSpacer(1);
                    menu.addItem(new int[] { 201, 0, 0, 65685, 2, 1 }, 1);
                    return;
                }
                break;
                
            case 7:
                // The first level of normal, non-edit play gets three spacers and one item at
                // position 2. Every other state goes to the flag-driven branch below.
                if(GameScreen.levelStarted && !GameScreen.editMode && GameScreen.levelIndex == 0)
                {
                    menu.addSpacer(1);
                    menu.addSpacer(1);
                    menu.addSpacer(2);
                    menu.addItem(new int[] { 201, 0, 0, 65654, 20505, 1 }, 2);
                }
                else
                {
                    // When both bit 2 and bit 4 are clear, only a spacer is added. When exactly
                    // one is set, one item is added with last argument 1 (bit 2 set) or 2 (bit 4
                    // set). When both are set, nothing is added.
                    if(GameScreen.levelStarted && 
                        (Progress.itemFlags & 2) == 0 && (Progress.itemFlags & 4) == 0)
                    {
                        menu.addSpacer(1);
                    }
                    
                    if(GameScreen.levelStarted && (Progress.itemFlags & 2) > 0 && (Progress.itemFlags & 4) == 0)
                    {
                        menu.addSpacer(1);
                        menu.addItem(new int[] { 201, 0, 0, 65666, 8, 1 }, 1);
                    }
                    
                    if(GameScreen.levelStarted && (Progress.itemFlags & 2) == 0 && (Progress.itemFlags & 4) > 0)
                    {
                        menu.addSpacer(1);
                        menu.addItem(new int[] { 201, 0, 0, 65666, 8, 2 }, 1);
                    }
                }
                
                // Challenge mode gets a spacer alone when bit 1 is clear, and a spacer plus an
                // item when bit 1 is set.
                if(GameScreen.isChallenge && (Progress.itemFlags & 1) == 0)
                {
                    menu.addSpacer(1);
                }
                
                if(GameScreen.isChallenge && (Progress.itemFlags & 1) > 0)
                {
                    menu.addSpacer(1);
                    menu.addItem(new int[] { 201, 0, 0, 65666, 8, 0 }, 1);
                    return;
                }
                break;
                
            case 8:
                return;
                
            case 12:
                HG.openHelp();
                return;
                
            case 13: // Scores
                // Works as a boolean: it becomes 1 as soon as any slot holds a positive best
                // score.
                int hiscores = 0;
                
                for(int n = 0; n < GameScreen.slotLimit; n++)
                {
                    if(GameScreen.bestScores[n] > 0)
                    {
                        hiscores = 1;
                    }
                }

                // Builds a read-only text page. Each 106 entry with argument 10 becomes a 5 pixel
                // gap in createItem, and each 102 entry carries the int that Strings.format
                // returns. createItem later resolves that int with Strings.get, and 17 is the
                // alignment that paintItem passes to drawLines.
                menu.appendItem(new int[] { 106, 0, 0, 10 });
                menu.appendItem(new int[] { 102, 0, 0, Strings.format(Strings.get(131140)), 17 });
                menu.appendItem(new int[] { 106, 0, 0, 10 });
                
                // A best score of zero or less shows the fixed no-score text instead of the label
                // with the number.
                if(GameScreen.bestScore <= 0)
                {
                    menu.appendItem(new int[] { 102, 0, 0, Strings.format(Strings.get(131146)), 17 });
                }
                else
                {
                    menu.appendItem(new int[] { 102, 0, 0, Strings.format(Strings.get(131145) + ": " + GameScreen.bestScore), 17 });
                }
                
                menu.appendItem(new int[] { 106, 0, 0, 10 });
                menu.appendItem(new int[] { 102, 0, 0, Strings.format(Strings.get(65660)), 17 });
                
                if(hiscores == 0)
                {
                    menu.appendItem(new int[] { 106, 0, 0, 10 });
                    menu.appendItem(new int[] { 102, 0, 0, Strings.format(Strings.get(65663)), 17 });
                }
                else
                {
                    for(int n = 0; n < GameScreen.slotLimit; n++)
                    {
                        if(GameScreen.bestScores[n] > 0)
                        {
                            menu.appendItem(new int[] { 106, 0, 0, 10 });
                            // Each slot with a score gets its own name string, found at id n +
                            // 65538. Slot 0 reads id 65538, and slot 2 reads id 65540.
                            menu.appendItem(new int[] { 102, 0, 0, Strings.format(Strings.get(n + 65537 + 1)), 17 });
                            menu.appendItem(new int[] { 102, 0, 0, Strings.format(Strings.get(65664) + ": " + GameScreen.bestScores[n]), 17 });
                        }
                    }
                }
                
                // If there is neither an overall score nor any slot score, the page keeps no left
                // soft key. Otherwise a left marker is set, which paintScrollArrows draws because
                // its X is not -1.
                if (GameScreen.bestScore <= 0 && hiscores == 0)
                {
                    break;
                }
                
                menu.leftMarkerX = 20494;
                menu.leftMarkerType = 3;
                return;

            case 15:
                return;

            case 23: // About
                menu.addItem(new int[] { 102, 0, 0, Strings
                        .format("(c) " + "18-12-2009 12:53:57".substring(6, 10)), 20 }, 0);
                
                // getAppProperty reads the MIDlet-Version attribute from the application
                // descriptor or manifest.
                menu.addItem(new int[] { 102, 0, 0, Strings.format(HG.midlet
                        .getAppProperty("MIDlet-Version")), 20 }, 3);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Resets panelTop, panelBottom and yMargin on every call. yOffset is changed only when there
     * is spare height, so otherwise it keeps its previous value, which starts at 0.
     */
    public static void computeLayout(Menu m)
    {
        panelTop = 24;
        panelBottom = Canvas.screenHeight - Canvas.imageHeight(2) - 4;
        yMargin = 0;
        
        // Spare height is the distance from the panel top to the panel bottom, minus 44 pixels of
        // fixed content.
        int extra = panelBottom - 12 - 32 - panelTop;
        
        // Spread the spare height in 16 pixel steps
        if(extra > 0)
        {
            // Only the remainder below a 16 pixel step is used, split in half. For example, with
            // screenHeight 320 and imageHeight(2) 20: panelBottom is 296, extra is 228, and 228 %
            // 16 is 4. That gives yMargin 2, panelTop 27 and yOffset 3.
            yMargin = (extra % 16) / 2;
            panelTop += (extra % 16) / 2 + 1;
            yOffset = (extra % 16) / 2 + 1;  
        }
        
        switch(m.screenType)
        {   
            case 3: // Text Sheet
                // Text sheets use 10 pixel side margins, a quarter of the screen height top and
                // bottom, and no wrapping.
                m.marginRight = 10;
                m.marginLeft = 10;
                m.marginTop = m.marginBottom = Canvas.screenHeight / 4;
                m.wrap = false;
                return;
            
            case 5:
                m.marginLeft = 16;
                m.marginRight = 12;
                m.marginBottom = Canvas.imageHeight(2) + 8 + yOffset;
                // The next assignment overwrites this value, so the top margin that takes effect
                // for type 5 is panelTop + 5.
                m.marginTop = 12 + Canvas.fontHeight(0) * 3 / 2 + yOffset;
                m.marginTop = panelTop + 5;
                return;
            
            default: // Menus    
                m.marginLeft = 16;
                m.marginRight = 12;
                
                // With the title shown, the top margin clears image 0 plus 4 pixels. Without it, a
                // fixed 18 pixels is used. Both add yOffset.
                if(titleVisible)
                {
                    m.marginTop = Canvas.imageHeight(0) + 4 + yOffset;
                }
                else
                {
                    m.marginTop = 18 + yOffset;
                }
                
                m.marginBottom = Canvas.imageHeight(2) + 8 + yOffset;
                return;
        }
    }
    
    public static void handleAction(int action)
    {
        // Action 14 starts the game, action 15 exits, and action 25 shows the tutorial. Any other
        // action does nothing.
        switch(action)
        {
            case 14:
                HG.startGame();
                return;
                
            case 15:
                HG.exitGame();
                break;
                
            case 25: // The tutorial again
                // Closes the menu before the tutorial is shown.
                GameScreen.closeMenu();
                GameScreen.showTutorial();
                return;
                
            default:
                break;
        }
    }
    
    /**
     * Returns false for the three types it handles and true for any other type. Soft key arguments
     * are read as params[3] for the marker type, params[4] for X and params[5] for Y.
     */
    public static boolean applyItemParams(Menu menu, int type, int[] params) 
    {
        switch(type)
        {
            case 1: // Title
                menu.setTitle(Strings.get(params[3 + 0]));
                return false;
                        
            case 2: // Left soft key
                menu.leftMarkerX = params[3 + 1];
                menu.leftMarkerY = params[3 + 2];
                menu.leftMarkerType = params[3 + 0];
                return false;

            case 3: // Right soft key
                menu.rightMarkerX = params[3 + 1];
                menu.rightMarkerY = params[3 + 2];
                menu.rightMarkerType = params[3 + 0];
                return false;
                
            default:
                return true;
        }
    }
    
    /**
     * Text types return the item object built by menu.newItem, and 203 returns one too. Every
     * other type returns null and only fills in the height at params[1], along with any argument
     * rewrites.
     */
    public static Object createItem(Menu menu, int i, int type, int[] params)
    {
        switch(type)
        {
            case 101: // Centered text
                Object item = menu.newItem(i, Strings.get(params[3 + 0]), 1);
                // Centered text adds 10 pixels of padding. Three wrapped lines with a font height
                // of 12 come to 46.
                params[1 + 0] = Menu.toLines(item).length * Canvas.fontHeight(1) + 10;
                return item;
        
            case 102: // Simple text
                item = menu.newItem(i, Strings.get(params[3 + 0]), 1);
                params[1 + 0] = Menu.toLines(item).length * Canvas.fontHeight(1);               
                return item;
            
            case 103: // Formatted text
                item = menu.newItem(i, Formats.format(params[3 + 2], params[3 + 0]), 1);
                params[1 + 0] = Menu.toLines(item).length * Canvas.fontHeight(1);               
                return item;
                
            case 104: // Image
                // Image items take the full height of image params[3].
                params[1 + 0] = Canvas.imageHeight(params[3 + 0]);
                break;
                
            case 105: // Image with text
            {
                int idx = params[3 + 0];
                int page = params[3 + 1];
                int str = params[3 + 2];
            
                int lineHeight = Canvas.fontHeight(1);
                int maxLines = 0;
                
                int iconWidth = 0;
                int iconHeight = 0;
                
                // Without an available icon, width, height and maxLines stay 0, so the text is
                // laid out with only the 5 pixel indent.
                if(Canvas.isAvailable(idx))
                {
                    iconWidth = Canvas.frameWidth(idx, page);
                    iconHeight = Canvas.frameHeight(idx, page);
                    
                    // Text flows beside the icon only if there is enough room
                    maxLines = menu.clipWidth - iconWidth - 5 > 40 ? iconHeight / lineHeight + 1 : 0;
                }
                                                
                item = menu.newWrappedItem(i, Strings.get(str), 1, menu.clipWidth, maxLines, iconWidth + 5);
                                
                if(maxLines == 0)
                {
                    // Icon above text: the height is the lines plus the icon, plus a 5 pixel gap
                    // when the icon exists. Five lines under a 32 pixel icon give 60 + 32 + 5 =
                    // 97.
                    params[1 + 0] = Menu.toLines(item).length * lineHeight + iconHeight;
                    
                    if(Canvas.isAvailable(idx))
                    {
                        params[1 + 0] += 5;
                    }
                }
                else
                {
                    // Icon beside text: whichever of the text block or the icon is taller sets the
                    // height.
                    params[1 + 0] = Math.max(Menu.toLines(item).length * lineHeight, iconHeight);
                }
                
                return item;                
            }
            
            case 106: // Spacer
                // The height is half the argument, rounded down. An argument of 10 gives 5 pixels.
                params[1 + 0] = (params[3 + 0] << 1) / 4;
                break;
            
            case 201: // Command
            case 202: // Command
                // Command rows are one font height plus 15 pixels.
                params[1 + 0] = Canvas.fontHeight(2);
                params[1 + 0] += 15;
                
                String label = Strings.get(params[3 + 0]);
                                
                // If normalizing the label changes it, params[3] is switched to the id of the
                // normalized text, so later Strings.get calls return that form.
                if(!Strings.normalize(label).equals(label))
                {
                    params[3 + 0] = Strings.idOf(Strings.normalize(Strings.get(params[3 + 0])), false);                
                }                
                break;
                
            case 203: // Command with help 
                // The help text comes from params[6]. The value -1 means no help text, and null is
                // passed instead.
                item = menu.newItem(i, 
                            params[3 + 3] != -1 ? Strings.get(params[3 + 3])
                         : null, 2);
                          
                params[1 + 0] = Canvas.fontHeight(2);
                params[1 + 0] += 12; // Default height
                   
                return item;
                
            case 204: // Checkbox
                params[1 + 0] = Canvas.fontHeight(2);
                params[1 + 0] += 12; // Default height
                                
                // params[5] is the setting id, params[6] is the value that counts as checked, and
                // params[7] receives 1 or 0. A setting id of -1 leaves params[7] as it was given.
                if(params[3 + 2] != -1)
                {
                    params[3 + 4] = (HG.getValue(params[3 + 2]) == params[3 + 3]) ? 1 : 0;
                }
                break;
                
            case 205: // Slider
                params[1 + 0] = Canvas.fontHeight(2);
                params[1 + 0] += 12; // Default height

                // Sliders reserve a second font height for their label.
                params[1 + 0] += Canvas.fontHeight(2); // For label

                // params[5] holds the current value, read from setting params[6]. params[3] and
                // params[4] are the minimum and maximum.
                params[3 + 2] = HG.getValue(params[3 + 3]);
                
                // Derive either the step count or the step size from the range
                if(params[3 + 5] == 0)
                {
                    // When the step count params[8] is 0, it is derived from the step size
                    // params[7]. Otherwise the step size is derived from the count. With a range
                    // of 0 to 100 and step 10, the count becomes 10. Whichever one is used as the
                    // divisor must be nonzero, or an ArithmeticException is thrown.
                    params[3 + 5] = (params[3 + 1] - params[3 + 0]) / params[3 + 4];
                    break;
                }
                
                params[3 + 4] = (params[3 + 1] - params[3 + 0]) / params[3 + 5];
                break;
                
            default:
                break;
        }
        
        return null;
    }
    
    /**
     * Recomputes a help command's height each time, so the help lines add height only while the
     * item is selected.
     */
    public static void measureItem(Menu menu, int index, int type, int[] params, boolean selected)
    {
        switch(type)
        {
            case 203: // Command with help
                params[1 + 0] = Canvas.fontHeight(2);
                params[1 + 0] += 12; // Default height
                   
                if(selected && menu.lines(index) != null)
                {
                    // Three help lines with font height 14 give 14 + 12 + 42 = 68 pixels.
                    params[1 + 0] += menu.lines(index).length * Canvas.fontHeight(2);
                }
                break;
                
            default:
                break;
        }
    }
    
    public static boolean commitItem(int type, int[] params) 
    {
        switch(type)
        {
            case 204: // Checkbox
                // A checked box stores its value from params[6] into setting params[5]. An
                // unchecked box stores 0.
                HG.setValue(params[3 + 2], params[3 + 4] != 0 ? params[3 + 3] : 0);
                SoundFx.stop();
                break;
                
            default:
                break;
        }

        // Always returns false, whatever the type.
        return false;
    }
    
    public static boolean adjustItem(int type, int[] params, int direction) 
    {
        switch(type)
        {
            case 205: // Slider
                // The starting value is read fresh from the setting, not from params[5].
                int value = HG.getValue(params[3 + 3]);

                switch(direction)
                {
                    case 3:
                        // Direction 3 lowers the value by one step, and direction 4 raises it.
                        // Each is clamped to the range. Any other direction leaves the value
                        // unchanged.
                        value -= params[3 + 4];
                        if(value < params[3 + 0])
                        {
                            value = params[3 + 0];
                        }
                        break;

                    case 4:
                        // Value 95 with step 10 and maximum 100 gives 105, which is clamped to
                        // 100.
                        value += params[3 + 4];
                        if(value > params[3 + 1])
                        { 
                            value = params[3 + 1];
                        }
                        break;
                        
                    default:
                        break;
                }

                // params[5] and the setting are written only when the value actually changed.
                if(params[3 + 2] != value)
                {
                    params[3 + 2] = value;

                    HG.setValue(params[3 + 3], value);
                }
                break;
                
            default:
                break;
        }

        return false;
    }
    
    // *****************************************************************************
    //  Screen graphics
    // *****************************************************************************
    
    public static void clearBackground(Graphics g)
    {
        // Fills the whole screen with one fixed color before anything else is painted.
        g.setColor(0x870d11);
        g.fillRect(0, 0, Canvas.screenWidth, Canvas.screenHeight);                    
    }
    
    public static int currentScreen;
    public static int screenMode;
    public static byte[][] colorTable;
    
    /**
     * Set by computeLayout. It shifts menu margins and the default scroll hint down by the same
     * amount.
     */
    private static int yOffset = 0;
    /**
     * Vertical extent of the background panel, set by computeLayout and read by paintScreen.
     */
    private static int panelTop;
    private static int panelBottom;
    
    public static void paintScreen(Graphics g, Menu menu)
    {
        clearBackground(g);
        
        // Type 4 screens skip this panel, because paintContent draws their own panel.
        if(menu.screenType != 4)
        {
            // The panel runs from panelTop to panelBottom minus yMargin.
            MapRenderer.drawPanel(g, 12, 0, panelTop, panelBottom - yMargin, true);        
        }
    }
    
    /**
     * Half the leftover spare height, taken off the bottom of the panel.
     */
    private static int yMargin;
    
    public static void paintContent(Graphics g, Menu menu)
    {               
        if(menu.title() != null)
        {
            menu.drawTitle(g, menu.marginTop - 14 - Canvas.fontHeight(0) / 2, Canvas.screenWidth,
                           Canvas.fontHeight(0), Canvas.color(11), Canvas.color(10));
        }
        
        // Starting offset that menu.paint receives. It stays 0 except on type 4 screens.
        int y = 0;
        
        switch(menu.screenType)
        {
            case 3: // Text Sheet
                g.setColor(0x808080);
                // Text sheets cover the screen with gray, then draw a panel inset by half the
                // panel image's size on each side of the clip area.
                Canvas.fillBox(g, 0, 0, Canvas.screenWidth, Canvas.screenHeight);
                                 
                Canvas.drawPanel(g, menu.clipX + Canvas.imageWidth(341) / 2, menu.clipY + Canvas.imageHeight(341) / 2,
                                menu.clipWidth - Canvas.imageWidth(341),
                                menu.clipHeight - Canvas.imageHeight(341),
                                341, -1, 0xfcf3e2, false);
                break;
                
            case 4:
                // py is the space left under the content block. When it is negative, the block
                // moves up by that amount. With screenHeight 160, clipY 0, clipHeight 100,
                // imageHeight(0) 30 and footer 20: y is 45, py is -12, and y becomes 33.
                y = Canvas.screenHeight / 2 - 35;
                
                int py = menu.clipY + menu.clipHeight 
                            - (y + 17 + Canvas.imageHeight(0)) - menu.footerHeight();
                            
                if(py < 0)
                {
                    y += py;
                }
                
                // The panel starts 42 pixels below y and ends 24 pixels above the screen bottom.
                Canvas.drawPanel(g, menu.clipX + Canvas.imageWidth(341) / 2, y + 42,
                                menu.clipWidth - Canvas.imageWidth(341) - 4,
                                Canvas.screenHeight - (y + 42) - 24,
                                341, -1, 0xfcf3e2, false);
                                
                if(Canvas.showArrow(0))
                {
                    Canvas.drawScrollHint(g, Canvas.screenWidth / 2, y + 17, 0);
                }
                
                // The items start 10 pixels below the adjusted y.
                y += 10;
                break;
                
            case 5:
                break;
                
            default:
                if(Canvas.showArrow(0))
                {
                    // The default scroll hint follows yOffset, just as the menu margins do.
                    Canvas.drawScrollHint(g, Canvas.screenWidth / 2, 6 + yOffset, 0);
                }
                break;
        }
        
        menu.paint(g, y);
    }
    
    public static void paintScrollArrows(Graphics g, Menu menu)
    {
        // Redraws the background strip, then draws frames from image 2 anchored to the screen
        // bottom.
        Canvas.drawBackground(g);
        
        if(menu.showUp)
        {
            // The up arrow sits just right of center, and the down arrow sits just left of center
            // by its image width.
            Canvas.drawFrameAnchored(g, Canvas.screenWidth / 2 + 2, Canvas.screenHeight, 2, 6, Graphics.BOTTOM | Graphics.LEFT);
        }
        
        if(menu.showDown)
        {
            Canvas.drawFrameAnchored(g, Canvas.screenWidth / 2 - 2 - Canvas.imageWidth(2), 
                         Canvas.screenHeight, 2, 5, Graphics.BOTTOM | Graphics.LEFT);
        }
        
        // The marker X is checked only against -1. The marker is always drawn in a fixed bottom
        // corner, using the stored type as the frame.
        if(menu.leftMarkerX != -1)
        {
            Canvas.drawFrameAnchored(g, 1, -1 + Canvas.screenHeight, 2, menu.leftMarkerType, Graphics.BOTTOM | Graphics.LEFT);
        }
        
        if(menu.rightMarkerX != -1)
        {
            Canvas.drawFrameAnchored(g, Canvas.screenWidth - Canvas.imageWidth(2) - 1, 
             Canvas.screenHeight - 1, 2, menu.rightMarkerType, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
    
    /**
     * Width of the current command's focus frame. It is computed and used within a single
     * paintItem call.
     */
    private static int itemWidth;
    
    /**
     * Draws within the shared Menu.drawX, drawY, drawWidth and drawHeight, and may change them. A
     * caller sees those changes, for example drawY advanced past an icon.
     */
    public static void paintItem(Graphics g, Menu menu, int py, int i, int type, boolean selected, boolean flag, int[] params)
    {
        // The clip covers the full screen width but only the menu's vertical area, so items
        // scrolled past it are cut off.
        g.setClip(0, menu.clipY, Canvas.screenWidth, menu.clipHeight);        
        
        switch(type)
        {
            case 101: // Centered text
                menu.drawLines(g, menu.lines(i), 1, 1, 1, Canvas.color(10), Canvas.color(11));
                return;
                
            case 102: // Simple text
            case 103: // Formatted text
                menu.drawLines(g, menu.lines(i), 1, params[4 + 0], 
                              0, 
                              selected ? Canvas.color(16) : Canvas.color(13), 0);
                return;
                
            case 104: // Image
                int index = params[3 + 0];
                int page = params[3 + 1];
                
                Canvas.drawFrame(g, menu.clipX, py, index, page);
                return;
                
            case 105: // Icon with text
            {
                int iconIndex = params[3 + 0];
                int iconPage = params[3 + 1];
                
                int h = Canvas.fontHeight(1);
                
                int iconWidth = 0;
                int iconHeight = 0;
                
                int maxLines = 0;
                
                String[] lines = menu.lines(i);
                
                if(Canvas.isAvailable(iconIndex))
                {
                    // Uses the same formula as createItem, so the number of painted lines matches
                    // the height that was measured.
                    iconWidth = Canvas.frameWidth(iconIndex, iconPage);
                    iconHeight = Canvas.frameHeight(iconIndex, iconPage);                
                    
                    maxLines = menu.clipWidth - iconWidth - 5 > 40 ? iconHeight / h + 1 : 0;
                }
                
                if(maxLines != 0)
                {
                    // Icon on the left, first lines of text beside it
                    Canvas.drawFrameAnchored(g, Menu.drawX, py, iconIndex, iconPage, 
                        Graphics.LEFT | Graphics.TOP);
                        
                    // Shifts the text start past the icon for the lines beside it, then restores
                    // drawX. drawY moves down past those lines.
                    Menu.drawX += iconWidth + 5;
                    
                    menu.drawLineRange(g, lines, 0, maxLines, 
                               1, 4, 0, selected ? Canvas.color(16) : Canvas.color(13), 0);
                               
                    Menu.drawX -= iconWidth + 5;
                    
                    Menu.drawY += maxLines * h;
                }
                else if(Canvas.isAvailable(iconIndex))
                {
                    // Without room beside it, the icon is centered above the text, and drawY moves
                    // past the icon plus 5 pixels.
                    Canvas.drawFrameAnchored(g, Menu.drawX + Menu.drawWidth / 2, py, 
                                  iconIndex, iconPage, Graphics.HCENTER | Graphics.TOP);
                    
                    Menu.drawY += iconHeight + 5;
                }
                
                // Draws the lines that remain from maxLines onward. When maxLines is 0, every line
                // is drawn under the icon.
                menu.drawLineRange(g, lines, maxLines, lines.length, 
                               1, 4, 0, selected ? Canvas.color(16) : Canvas.color(13), 
                               0);  
            }
            break;
    
            case 201: // Command
            case 202: // Command
            case 203: // Command with help
            case 204: // Checkbox
                // Checkboxes use the full row width. Commands fit their label plus one frame
                // border on each side, capped at drawWidth + 6. A text width of 80, a border of 8
                // and a drawWidth of 80 give 96, which is capped to 86.
                if (type != 201 && type != 202 && type != 203) 
                {
                    itemWidth = Menu.drawWidth;
                }
                else
                {
                    itemWidth = Canvas.textWidth(
                                  Strings.get(params[3 + 0]), 
                                  Canvas.font(2)) + 2 * Canvas.imageWidth(10);

                    if(itemWidth > Menu.drawWidth + 6)
                    {
                      itemWidth = Menu.drawWidth + 6;
                    }
                }
            
                switch(type) 
                {
                    case 201:
                    case 202:
                    case 203:
                    case 204:
                        // *********************************************************
                        // Focus frame
                        // *********************************************************

                        if(flag)
                        {
                            // The focus frame is drawn only when flag is set, and it is centered
                            // horizontally by half the unused width.
                            Canvas.drawPanel(g, Menu.drawX 
                              + Canvas.imageWidth(10) + ((Menu.drawWidth - itemWidth) / 2) - 3,
                              Menu.drawY + Canvas.imageHeight(10),
                              itemWidth - 2 * Canvas.imageWidth(10) + 3,
                              Menu.drawHeight - 2 * Canvas.imageHeight(10) - 2,
                              10, -1, -1, false);       
                        }

                        // Insets the row by 2 pixels on each side and puts the baseline at its
                        // vertical middle. The checkbox marker and label below rely on that
                        // baseline.
                        Menu.drawX += 2;
                        Menu.drawWidth -= 4;

                        Menu.drawHeight--;        
                        Menu.drawBaseY = Menu.drawY + Menu.drawHeight / 2;
                        break;
                        
                    default:
                        break;
                }

                // *****************************************************************
                // Checkbox
                // *****************************************************************

                if(type == 204) 
                { 
                    // A checked box (params[7] nonzero) uses frame 0 of image 3, and an unchecked
                    // box uses frame 1. The label then starts 5 pixels past the marker.
                    int markerSize = Canvas.imageWidth(3);

                    Canvas.drawFrameAnchored(g, 
                       Menu.drawX + 3 + markerSize / 2, Menu.drawBaseY + 1, 
                        3, params[3 + 4] == 0 ? 1 : 0, 3);

                    Menu.drawX += markerSize + 5; 
                    Menu.drawWidth -= markerSize + 5;          
                }

                // *****************************************************************
                // Label
                // *****************************************************************

                int fg, bg;

                // Unselected rows use color 21 with background 0. Selected 202 rows switch between
                // colors 7 and 8 and colors 5 and 6 depending on flag. Every other selected type
                // uses colors 16 and 17.
                if(selected) 
                {
                    if(flag) 
                    {
                        if(type == 202)
                        {
                            fg = Canvas.color(7);
                            bg = Canvas.color(8);
                        }
                        else
                        {
                            fg = Canvas.color(16);
                            bg = Canvas.color(17);
                         }
                    } 
                    else 
                    {
                        if(type == 202)
                        {
                            fg = Canvas.color(5);
                            bg = Canvas.color(6);
                        }
                        else
                        {                    
                            fg = Canvas.color(16);
                            bg = Canvas.color(17);
                        }
                   }

                } 
                else 
                {
                    fg = Canvas.color(21);
                    bg = 0;
                }

                menu.drawLabel(g, Strings.get(params[3 + 0]),
                                    2, 3,
                                    0,
                                    fg, bg, flag);

                // *****************************************************************
                // Comment text
                // *****************************************************************

                if(type == 203 && flag) 
                {
                    // The help lines of a 203 command appear only with flag set, one and a half
                    // font heights below the label.
                    Menu.drawY += Canvas.fontHeight(2) * 3 / 2;

                    menu.drawLines(g, menu.lines(i),
                                        2, 6, 0,
                                        selected ? Canvas.color(16) : Canvas.color(13), 0);
                    return;
                }
                break;
                
            case 205: // Slider
                // The slider baseline is taken from py, not from the row middle.
                Menu.drawBaseY = py;
                
                // The percentage is measured against the maximum, params[4], which must be
                // nonzero. Value 50 with maximum 100 gives 50.
                int percentage = (params[3 + 2] * 100) / params[3 + 1];
                
                int size = Canvas.imageHeight(4);
                int w = menu.clipWidth - 8;
                int pos;
                
                Menu.drawY += 3; // Margins
                
                if(flag)
                {
                    Canvas.drawPanel(g, Menu.drawX + Canvas.imageWidth(10) - 3,
                          Menu.drawY + Canvas.imageHeight(10) - 2,
                          Menu.drawWidth - 2 * Canvas.imageWidth(10) + 3,
                          size - 2 * Canvas.imageHeight(10) + 4,
                          10, -1, -1, false);    
                }
                
                Canvas.drawBar(g, Menu.drawX + 2, Menu.drawY, w + 2, 4);
                
                // With clipWidth 200, w is 192, and 50 percent puts the knob at 2 + 184 * 50 / 100
                // = 94.
                pos = 2 + ((w - 8) * percentage) / 100;
                
                Canvas.drawFrameAnchored(g, Menu.drawX + pos + 2, Menu.drawY, 
                                    5, 0, 20);
                return;
                
            default:
                break;
        }
    }
    
    /**
     * Starts true, so the first entry to command 0 is silent.
     */
    private static boolean initialized = true;
    
    public static byte[] defaultSettings()
    {
        // A new byte array is all zeros, so only indices 1 and 6 end up as 1. The other indices
        // stay 0.
        byte[] settings = new byte[8];
        
        settings[6] = 1;
        settings[7] = 0;
        settings[1] = 1;
        settings[2] = 0;
        settings[0] = 0;
        
        return settings;
    }
    
    public static int checkState()
    {        
        // When item 0 of the current screen is unavailable, sound 2 plays and 2 is returned.
        // Otherwise 1 is returned.
        if(!HG.screen().isAvailable(0))
        {
            SoundFx.play(2);
            return 2;
        }
        else
        {
            return 1;
        }
    }
}
