import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
		public static long				startTime			= 0L;
		public static int				state;
		public static int				phase;
		public static int 				savedState;
		public static int 				level;
		public static boolean 			needsRedraw;
		public static int 				tick;

		private static SpriteFont			frameSprites;
		private static SpriteFont			largeFont;
		private Image						background			= null;
		public static boolean			isPaused;

		private static SpriteFont			menuFont;
		private static SpriteFont			smallFont;
		private static SpriteFont			bodyFont;
		private static SpriteFont			hudSprite;
		private static SpriteFont			buttonSprite;
		private static SpriteFont			answerSprite;
		private static SpriteFont			cursorSprite;
		private static SpriteFont		animationSprite;
		private static SpriteFont			buttonFont;
		private static SpriteFont			backgroundSprite;
		private static SpriteFont           badgeSprite;
		private static SpriteFont           backdropSprite;
		private static SpriteFont			headerFont;
		
		public static boolean			isSecondPlayer;
		
		public Image loadingImage  = null;
		public Image overlayImage  = null;
		
	    public Image backgroundImage =  null;
	    
	    public Graphics frameGraphics =  null;
	    
	    private static final int[]	slotHeights;
	    
	  	private static int rowHeight;
	  	
		private static int				panelBottom;
		private static int				animStep2;
		private static int cursorIndex;
		private static boolean		disabledFlags[];
		
		private static boolean		levelFlags2[];
		
		private static boolean		levelFlags3[];
		
		private static boolean		gameOver;
		public  static String        playerName; 
		public  static int []      soundIds;
		public  static String []      creditNames;
		public  static int [] 	rankCounts; 
		
		public  static int 		fontColor;
		public  static boolean  gameOver2;
		private static int      pendingSound;
		private static int      clipCount;
		
		public int             showCount = 0;
		
		public  static Graphics     graphics;
		public  static boolean      animPending;
		public String [] 		  	helpLines;
		
		private static boolean      firstRun;
		
		public  static int 			coinCount;
		public  static int			menuItems[]; // holds the different menu items required by context
		
		public  static int			selectedItem;
		public  static int          menuTop;
		public  static int          menuLeft;
		public  static boolean		hasContinue;
		public  static boolean      reloadRequired;
		public  static int 			lastSpinIndex;
		public  static int 			lastPressedKey;
		public  static int			pressedKeyCode;
		public  static int []			bonusPoints;
		public  static byte [][]		compressedText;
		public  static InputStream resourceStream;
		
		public  static String []		groupNames;
		public static int[] 			randomIndices;
		private static int      cursor;
		
		public int frameTick2 = 0;
		public boolean hasName = false;
		public boolean confirmPressed = false;
		public char fillChar = ' ';
		public int nameEntryIndex = 0;
		public int nameEntryRow = 0;
		public int nameEntryColumn = 0;
		public int gridModifier = -1;
		
		public static boolean drawing;
		public static int currentScreen;
		public static int barWidth;
		public static int delayBase;
		private static int animCounter;
		private static boolean cancelled;
	
		private static int xOffset;
		private static boolean flagI;
		private static boolean active;
		private static int lossCount;
		public static int dealerSeat;
		private static int idleTicks;
		private static boolean blink;
		private static boolean inputLocked;
		private static boolean fadeActive;
		private static boolean hasSave;
		private int bestPlace;
		private static boolean animating2;
		private static final int gridHeight;
		private static int comboCount;
		private static boolean musicLoop;
		private static boolean clearPending;
		private static boolean fxStarted;
		private static boolean confirmed;
		private static boolean dirtyFlag;
		private static boolean gameStarted;
		private static boolean bodyDirty;
		private static String pendingName;
		private static boolean recordDirty;
		private static int gameLastTurn;
		private static boolean answerLocked;

	
		public final void renderState(final Graphics g)
		{
			switch (GameCanvas.state)
			{
				case 0:
					this.paintSplash(g);
					break;
				case 1:
					this.paintLogo(g);
					break;
				case 2:
					this.paintLoading(g);
					break;
				case 3:
					this.paintHelp(g);
					break;
				case 4:
					this.paintCredits(g);
					break;
				case 6:
					this.paintTitle(g);
					GameCanvas.needsRedraw = true;
					break;
				case 7:
					this.paintNotice(g);
					break;
				case 8:
					this.paintTransition(g);
					updateState();
					break;
				case 9:
					this.paintMainMenu(g);
					break;
				case 10:
					this.paintPlayerSetup(g);
					updateState();
					break;
				case 12:
					this.paintGameSetup(g);
					break;
				case 13:
					drawGameFrame();
					drawCardImage();
					break;
				case 18:
					updateQuestionState();
					drawCardImage();
					break;
				case 20:
					paintStateScreen();
					drawCardImage();
					drawLabelPair(125, 174);
					updateState();
					break;
				case 22:
					updatePhase();
					drawCardImage();
					updateState();
					break;
				case 23:
					renderFrame();
					drawCardImage();
					updateState();
					break;
				case 26:
					refreshDisplay();
					drawCardImage();
					updateState();
					break;
				case 30:
					updateMenu();
					drawCardImage();
					updateState();
					break;
				case 32:
					renderRound();
					drawCardImage();
					updateState();
					break;
				case 36:
					paintCurrentPanel();
					updateState();
					break;
				case 37:
					drawNameEntry();
					drawCardImage();
					updateState();
					break;
				case 40:
					drawSlots();
					drawCardImage();
					updateState();
					break;
				case 41:
					resetScreen();
					break;
				case 42:
					drawTitleText();
					break;
				case 43:
					if (animating2) {
						this.clearScreen();
					}
					redrawTitle();
					break;
				case 44:
					loadVersionText();
					break;
				case 45:
					drawIntro();
					break;
				case 46:
					paintGameScreen();
					drawCardImage();
					updateState();
					break;
				case 47:
					drawScreen();
					break;
				case 48:
					paintRoundEnd(true);
					break;
				case 49:
					paintRoundEnd(false);
					break;
				case 50:
				{
					// Title music starts once; clearing the flag keeps later frames from
					// restarting it.
					if (GameController.titleMusicPending) {
						playSound(3, 1);
						System.out.println("TItle playing");
						GameController.titleMusicPending = false;
					}
					// update runs before paint, so the frame shows the state it just produced. On
					// finish, the saved game is cleared and control returns to the main menu.
					final boolean finished = GameController.update();
					GameController.paint(GameCanvas.graphics);
					if (GameController.stopSoundRequested)
					{
						stopSound();
						GameController.stopSoundRequested = false;
					}
					if (finished) {
						recordDirty = true;
						clearSavedGame();
						this.setState(9);
					}
					GameCanvas.needsRedraw = true;
					break;
				}
				default:
					break;
			}
			// The in-game menu opens only from the states listed in isOverlayState. The current
			// state and phase are kept in savedState and level so play can resume.
			if (GameCanvas.gameOver2){
				if (isOverlayState())
				{
					System.out.println(" in Update  -isIGMState-");
					
					GameCanvas.savedState = GameCanvas.state;
					GameCanvas.level = GameCanvas.phase;
					GameCanvas.state = 47;
			
					// dim the screen behind the in-game menu
					int []rgb = new int [2500];
					// A 50x50 tile with alpha processing, drawn on a 5x5 grid, covers 250x250.
					// That is more than the 176x220 screen, so one small buffer dims everything.
					for (int aa=0; aa<2500; aa++)
					    rgb[aa]=0xC41B1B25;

					for (int iii=0; iii<5; iii++)
					{
					    for (int jjj=0; jjj<5; jjj++)
					    {
						GameCanvas.graphics.drawRGB(rgb, 0, 50, iii * 50, jjj * 50, 50, 50, true);
					    }
					}
					
					if(clipCount!=-1)
					{
						// Play resumes at phase clipCount when that is set, otherwise at phase 0.
						GameCanvas.phase = clipCount;
					}
					else{
					GameCanvas.phase = 0;	
					}
					
					GameCanvas.needsRedraw = true;
					
				    // The playing sound is remembered in pendingSound so it can be restarted when
				    // the flag is raised again outside a menu state.
				    if (getPlayingSound() != -1){
				    	System.out.println("Again Stop Sound in Ingame");
					pendingSound = getPlayingSound();
					stopSound();
				    }
				}
				else
				{
					if(pendingSound != -1)
					{
					    showCount++;
					    // Sounds 1 and 2 are restarted looping (-1); any other sound resumes
					    // playing once.
					    if(pendingSound != 1 && pendingSound != 2)
					    {
						playSound(pendingSound, 1);
					    }
					    else
					    {
						playSound(pendingSound, -1);
					    }
					    pendingSound    = -1;
					    // If nothing is playing after the resume attempt in states 8, 9 or 50,
					    // animPending is raised.
					    if(getPlayingSound() == -1 &&
						(GameCanvas.state==8 ||
						    GameCanvas.state==9 ||
						    GameCanvas.state==50
						))
					    {
						animPending = true;
					    }					
					}
				}
			}
			// Cleared every frame, so a request only acts on the frame in which it is seen.
			GameCanvas.gameOver2 = false;
		}

		/**
		 * States from which the in-game menu may open.
		 */
		private static boolean isOverlayState()
		{
		    boolean flag = false;

		    switch (state)
		    {
		    case 13:
		    case 18:
		    case 20:
		    case 22:
		    case 23:
		    case 26:
		    case 30:
		    case 32:
		    case 37:
		    case 40:
		    case 46:
		    	flag = true;
		    	break;
		    default:
		    	break;
		    }
		    return flag;
		}
		
	
		private void clearScreen()
		{
			graphics.setColor(0x00000000);
			graphics.fillRect(0, 0, 176, 220);
		}
	
		/**
		 * Returns null on any failure, including a missing resource.
		 */
		private Image loadImage(String path )
		{
		    Image image;
		    
		    try
		    {
			image = Image.createImage(path);
		    }catch (Exception e)
		    {
			image = null;
		    }  
		    return image;
		}
	
		/**
		 * Every state change resets per-state counters and phase and forces a full redraw. Callers
		 * that need other values must set them after this call.
		 */
		public final void setState(final int state)
		{
		    drawing = true;
		    tick = 0;
		    GameCanvas.state = state;
		    delayBase = 0;
		    currentScreen = -1;
		    gameLastTurn = -1;
		    answerLocked = false;
		  	GameCanvas.phase = 0;
			startTime = System.currentTimeMillis();
			musicLoop = true;
			comboCount = 0;
			GameCanvas.needsRedraw = true;
		    clearPending = true;
			dirtyFlag = true;
			cancelled = false;
			animCounter = -1;
			confirmed = true;
			animating2 = true;
		}
		
		public final void paintSplash(final Graphics g)
		{
		    clearBackground(g);
		    g.setClip(0, 0, 176, 220);
		    // setState clears answerLocked, so the frame-8 path runs once and hands over to state
		    // 1.
		    if(!answerLocked){
			drawSpriteFrame(g, menuFont, 0 , state, 88,110,0,0,0,false);
		    }	
		    else{
		    	menuFont.drawFrame(g, 8 , 88,110,0,0,0);
		    	this.setState(1);
                        this.helpLines        = null;
		    	tick           = 0;
		    	needsRedraw  = true;
		    }
		}

		private void clearBackground(final Graphics g){
		    g.setColor(0);
		    g.fillRect(0, 0, 176, 220);    
		}
	
		public final void paintLoading(final Graphics g)
		{
		    clearBackground(g);
		    g.drawImage(this.loadingImage,88,110,Graphics.VCENTER| Graphics.HCENTER);
		}
	
		public final void paintHelp(final Graphics g)
		{
		    clearBackground(g);
		    g.setClip(0, 0, 176, 220);
		    menuFont.images=null;
		    // Wrapped text is cached in helpLines, so it must be nulled before entering this state
		    // or the previous lines are reused.
		    if (helpLines == null){
			helpLines = bodyFont.wrapText(GameCanvas.lookupText(11), 176);
		    }
		    bodyFont.setAlignment(1);
		    this.drawTextLines(helpLines,6, fontColor, bodyFont,false);
		    bodyFont.setAlignment(0);
		}
	
		public final void paintCredits(final Graphics g)
		{
			clearBackground(g);
			g.setClip(0, 0, 176, 220);
			if (helpLines == null)
			{
				helpLines = bodyFont.wrapText(GameCanvas.lookupText(12), 176);
			}
			bodyFont.setAlignment(1);
			this.drawTextLines(helpLines,6, fontColor, bodyFont,false);
			bodyFont.setAlignment(0);
		}
		
		public final void paintTitle(final Graphics g)
		{
		    clearBackground(g);
		    this.paintMessage(g,108);
		}
	
		public final void paintMessage(final Graphics g, final int bundleId)
		{
		    smallFont.setAlignment(1);
		    this.drawTextLines(smallFont.wrapText(GameCanvas.lookupText(bundleId), 176),6, fontColor, smallFont,false);
		    g.setClip(0, 0, 176, 220);
		    drawLabelPair(128, 127);
		    smallFont.setAlignment(0);
		}
		
		public final void paintTransition(final Graphics g)
		{
			switch (GameCanvas.phase)
			{
				case 0:
					g.drawImage(this.background, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
					break;
				case 1:
				    if(firstRun){
					g.drawImage(this.background, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
					firstRun = false;
				    }
				    // tick is incremented even when the test fails. Ticks 0-4 run transitionStep,
				    // ticks 5-8 repaint a strip barWidth high at 220 - 3*barWidth, and the tenth
				    // frame resets tick.
				    if (tick++< 5)
				    {
					this.transitionStep();
				    }
				    else if (tick < 10){
					g.setClip(0, 220 - 3 * barWidth, 176, barWidth);
					g.drawImage(this.background, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
				    }else{
					tick = 0;
				    }
				    break;
				default:
					break;
			}
		
			GameCanvas.needsRedraw = true;
		}
		
	
		public final void buildMenu()
		{
		    hasContinue = true;
		    coinCount = GameController.bonusGameEnabled?7:6 ;
		    this.loadHighScores();
		    GameCanvas.pendingName = "";
		    //check if file is corrupted.
		    if(rankCounts[0] == -1){
			hasContinue = false;
			coinCount--; //if highscore record is corrupted remove 'continue' option
		    }
		    
		    // The fill below writes exactly coinCount items: 2, 3, optional 5, 4, optional 6, 7,
		    // 8. The last write has no increment, so the count must match the items written.
		    // Example: bonus on and a valid record give 7 items.
		    GameCanvas.menuItems = new int[coinCount];
		    int index = 0;
		    GameCanvas.menuItems[index++] = 2;
		    GameCanvas.menuItems[index++] = 3;
		    if(GameController.bonusGameEnabled)
		    GameCanvas.menuItems[index++] = 5;
		    GameCanvas.menuItems[index++] = 4;
		    if (hasContinue) GameCanvas.menuItems[index++] = 6;
		    GameCanvas.menuItems[index++] = 7;
		    GameCanvas.menuItems[index] = 8;
		    menuTop = menuLeft = 136;
		}
		
		public final void paintMainMenu(final Graphics g)
		{
			final String SPACE = " ";
			String itemText;
			int temp, breakX = 0, startX, startY, textWidth;
			g.setClip(0, 0, 176, 220);
			// drawing requests a full repaint; otherwise only the blinking marker is updated.
			if (GameCanvas.drawing)
			{
			    g.drawImage(this.background, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
			    cursorSprite.drawFrame(g, 0, 88, 110, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
		
			    for (startX = 0, temp = GameCanvas.menuItems.length; startX < temp; ++startX)
			    {
				itemText = GameCanvas.lookupText(GameCanvas.menuItems[startX]);
				if (GameCanvas.menuItems[startX] == 4){
				    itemText += (SPACE + (isSecondPlayer?lookupText(9):lookupText(10)));
				}
				textWidth = smallFont.stringWidth(itemText);
				// startY holds the x where the centred text starts.
				startY = 88 - (textWidth >> 1);
				
				if ((temp % 2) == 1)
				{
				    // Rows are 15 pixels apart and centred on y 110, shifted by -3 or +4 for an
				    // odd or even count. Example: 7 items put row 0 at 110 - 3*15 - 3 = 62; 6
				    // items put it at 110 - 45 + 4 = 69.
				    breakX = 110 - ((temp >> 1) - startX) * 15 - 3;
				}
				else
				{
				    breakX = 110 - ((temp >> 1) - startX) * 15 + 4;
				}
		
				if (GameCanvas.selectedItem == startX)
				{
				    cursorSprite.drawFrame(g, 5, 88 - (textWidth >> 1), breakX + 3, 0, 0, Graphics.VCENTER | Graphics.RIGHT);
				    cursorSprite.drawFrame(g, 6, 88 + (textWidth >> 1), breakX + 3, 0, 0, Graphics.VCENTER | Graphics.LEFT);
				}
				if(GameCanvas.menuItems[startX]!=5){
				    smallFont.setAlignment(0);
				}	
				else{
				    // The blink position is cleared here. It is set again only when the overlay
				    // image exists, recordDirty is false and the item is not selected. A value of
				    // -1 skips the blink branch below.
				    GameCanvas.lastSpinIndex = -1;
				    smallFont.setAlignment(1);
				    g.drawImage(this.backgroundImage, startY -1 , breakX, Graphics.LEFT | Graphics.TOP);
				    // remember where the blinking marker goes
				    if(this.overlayImage!=null && !recordDirty && GameCanvas.selectedItem!= startX){
					lastSpinIndex=88-(textWidth >> 1)- overlayImage.getWidth()-3;
					lastPressedKey = breakX;
				    }
				}
				smallFont.drawString(g, itemText, startY, breakX);
				
				if(GameCanvas.menuItems[startX]==5){
				    g.drawImage(this.backgroundImage, startY -1 ,
					    breakX  , Graphics.LEFT | Graphics.TOP);
				}	
			    }
			    drawLabelPair(125, 126);
			
			    GameCanvas.drawing = false;
			}
			else
			{
				// Only the blink area is repainted. The clip limits drawing to the marker and
				// frame 0 restores what lies under it. The overlay shows for four frames and stays
				// hidden for five before tick resets.
				if (lastSpinIndex != -1)
				{
					g.setClip(lastSpinIndex, lastPressedKey, overlayImage.getWidth(), overlayImage.getHeight());
					cursorSprite.drawFrame(g, 0, 88, 110, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
					if (tick++ < 4)
					{
						g.drawImage(this.overlayImage, lastSpinIndex, lastPressedKey, Graphics.LEFT | Graphics.TOP);
					}else if (tick > 8){
						tick           = 0;
					}
					g.setClip(0, 0, 176, 220);
				}
			}
		}
			
		
		public final void handleKey2()
		{
		    GameCanvas.needsRedraw = true; 
		    
		    switch (GameCanvas.currentScreen)
	    	    {
			case 3:
			case 13:
	            	    // Moves up with wrap: from 0 to coinCount - 1.
	            	    GameCanvas.selectedItem = GameCanvas.selectedItem == 0
	                		? GameCanvas.coinCount-1
	                			: GameCanvas.selectedItem - 1;            	
				GameCanvas.needsRedraw = true;		
				GameCanvas.drawing                = true;              
				return;
				
			case 6:
			case 17:
			case 19:
			    activateItem();
			    GameCanvas.drawing                = true;	  
			    break;
		                
		        case 9:
		        case 14:
		            	// Moves down with wrap: from the last item back to 0.
		            	GameCanvas.selectedItem = GameCanvas.selectedItem == GameCanvas.coinCount-1
		                		? 0
		                			: GameCanvas.selectedItem + 1;              	
		        	GameCanvas.needsRedraw = true;
				GameCanvas.drawing                = true;                 
				return;
			default:
				break;
		    }	    
		}
	
		public final void activateItem()
		{
		    switch (GameCanvas.menuItems[GameCanvas.selectedItem])
		    {
			case 2:
		            	// setState runs first because it resets tick and drawing; the name-entry
		            	// fields are set after it.
		            	setState(10);    	
			// An empty playerName triggers loading saved data before deciding whether a name
			// exists.
			if (GameCanvas.playerName.length() > 0)
			{
				this.hasName = true;
				System.out.println("---PN1--");
		    	    }else
		            	{
		            		System.out.println("PlayerName is ::"+GameCanvas.pendingName);
		            		this.loadSavedData();

		            		if (GameCanvas.playerName.length() > 0)
		            		{
		            			this.hasName = true;
		            			System.out.println("---PN2--");
		            		}else
		            		{
		            			this.hasName = false;
		            			System.out.println("---PN3--");
		            		}
		            	}

		                this.frameTick2        = 0;
		                tick           = 0;
		                GameCanvas.drawing      = true;
		                this.nameEntryIndex     = 0;
		                this.nameEntryRow       = 0;
		                this.nameEntryColumn    = 0;
		                this.gridModifier        = -1;
		                this.confirmPressed  = false;
		    	    GameCanvas.needsRedraw = true;
		    	    playSound(16, 1);
		    	    return;
		        
		        case 3:
		            setState(42);  
		            playSound(16, 1);
		            return;

		        case 4:
		        	// Sound 9 starts when isSecondPlayer turns on; any sound stops when it turns
		        	// off.
		        	isSecondPlayer = !isSecondPlayer;
		        	if (isSecondPlayer) {
		        		playSound(9, 1);	
		        	}else{
		        		stopSound();
		        	}
				GameCanvas.needsRedraw = true;		
		        	return;

		        case 5:
		        	// The saved game is cleared and slot data written only while recordDirty is
		        	// false. recordDirty is set here, and again when state 50 finishes.
		        	if (!recordDirty) {
		        		recordDirty = true;
		                	clearSavedGame();
		                	this.loadSavedData();
		                	this.saveToSlot(4,4);
		        	}
		                GameController.showLoading("CHARGEMENT...", 2);
		                this.setState(50);
		            	GameCanvas.needsRedraw = true;		
				playSound(16, 1);
		            return;

                        case 6:    
			    setState(45);
			    GameCanvas.gameStarted = true;
			    bodyDirty =true;
			    fxStarted = false;
		            GameCanvas.reloadRequired = true;
		            playSound(16, 1);
		            return;

		        case 7:
			    helpLines =null;
			    setState(44);
			    playSound(16, 1);
			    return;

		        case 8:
		            setState(41);
		            playSound(16, 1);
		            break;

		        default:
		            break;
		    }    
		}

		private SpriteFont createSprite(final int bundle, final int index, final String path)
		{
		    return createSpriteWithFlag(bundle, index, path, true);
		}

		private SpriteFont createSpriteWithFlag(final int bundle, final int index, final String path, final boolean b)
		{
		    final SpriteFont f = new SpriteFont(path);
			f.load(GameCanvas.getResource(bundle), index);
		    return f;
		}

		public static final void loadResourceFile(final String aFilename)
		{
			int size = 0;
		//LIBRARY FILE FORMAT DESCRIPTION
		/*
		 * short Number of resources
		 * long Resource address table {
		 * ...
		 * }
		 * long Resource table {
		 * ...
		 * }
		 */
			try
	        {
			// Layout: a 2-byte little-endian count, then that many 4-byte little-endian offsets,
			// then the resource bytes. An exception leaves the tables filled only as far as
			// reading got.
			resourceStream = "".getClass().getResourceAsStream(aFilename);
	
			// first we read the number of table entries
			GameCanvas.pressedKeyCode =  resourceStream.read() & 0xFF ;
			GameCanvas.pressedKeyCode += (resourceStream.read() & 0xFF) << 8;
	
			// pressedKeyCode holds the entry count for the rest of the loader.
			bonusPoints = new int[GameCanvas.pressedKeyCode];
			// Then we read table entries
			for (int i = 0; i < GameCanvas.pressedKeyCode; ++i){
			
				bonusPoints[i]    =  resourceStream.read() & 0xFF;
				bonusPoints[i]  += (resourceStream.read() & 0xFF) << 8;
				bonusPoints[i] += (resourceStream.read() & 0xFF) << 16;
				bonusPoints[i] += (resourceStream.read() & 0xFF) << 24;
			}
	
			// Resources are read back to back in table order. The offsets only give sizes and are
			// never used to seek, so the data must follow the table contiguously.
			GameCanvas.compressedText = new byte[GameCanvas.pressedKeyCode][];
	
			// Then we read resources themselves
			for (int i = 0; i < (GameCanvas.pressedKeyCode - 1); ++i){
			
				// The last table entry has no following offset, so it only marks the end and its
				// slot stays null. A size of zero also leaves the slot null. Example: offsets 10,
				// 30, 30 give 20 bytes for resource 0 and null for resources 1 and 2.
				size = bonusPoints[i + 1] - bonusPoints[i];
				if (size > 0 ){
				    // Create resource buffer
				    GameCanvas.compressedText[i] = new byte[size];
				    resourceStream.read( GameCanvas.compressedText[i] );
				}
			}
			resourceStream.close();
			resourceStream = null;
	        }catch (Exception e){        
			System.out.println("Here is the problem:"+aFilename);
	        new StringBuffer().append( e.getMessage() ).append(" Library ").append( aFilename ).append(" Can not be loaded.").toString();
	        }
		}
		
		public static final void releaseResources()
		{
		    bonusPoints = null;
			GameCanvas.compressedText = null;
		    GameCanvas.pressedKeyCode = 0;
		    System.gc();
		}
	
		/**
		 * Returns null for empty or last entries. After releaseResources, compressedText is null
		 * and this throws NullPointerException.
		 */
		public static final byte[] getResource(final int n)
		{
			return GameCanvas.compressedText[n];
		}
		
		public static final String[] loadStringTable(final String path)
		{	
			/*
		String file description
		{
		          short Number of strings
	                  short Length of following string
		          string ...
		          .
		          .
		}
		 */
			String [] dataString = null;
		    int numberOfStrings = 0;
		    int length = 0;
		   	StringBuffer strBuf = null;
			  try{
		        final InputStream input1 = path.getClass().getResourceAsStream(path);
		        byte uint8_strings[] = new byte[2];
		        
		        input1.read( uint8_strings );
		        // Format: a 2-byte little-endian count, then for each string a 2-byte length and
		        // that many bytes, each byte becoming one char 0-255. On failure, the array is
		        // returned as far as it was filled, or null if the count was never read.
		        dataString = new String[numberOfStrings = (readShort( uint8_strings ))];
		        for(int i=0; i <numberOfStrings;++i){
		        	uint8_strings = new byte[2];
		        	input1.read(uint8_strings);
		        	
		        	byte[] uint8_string = new byte[length =(readShortAt(uint8_strings,0))];
			        input1.read(uint8_string);
			        strBuf=new StringBuffer();
			        strBuf.setLength(length);
		            for ( int j = 0; j < length; ++j ){
		            	strBuf.setCharAt(j,(char)( uint8_string[j] & 0xFF ));
		            	}
		            dataString[i]= strBuf.toString();
		        }
		         input1.close();
		        
		    } catch ( final Exception localException1 ) {}
		    return dataString;
		}
		
		public static final int readShort(final byte src[])
		{
		    // Unsigned little-endian 16-bit value. Example: bytes 0x34, 0x12 give 0x1234 = 4660.
		    return ((src[0] & 0xFF)) | ((src[1] & 0xFF) << 8);
		}
		

		public static final int readShortAt(final byte []src, int index)
		{
		    return ((src[index] & 0xFF)) | ((src[index+1] & 0xFF) << 8);
		}

		public static final void markRandomSlots(final int type,final int size,final int max)
		{
		    // The first call loads the stored level flags once. gameOver then stays true, so flags
		    // set since are not overwritten.
		    int cnt = 0;
		    if(!GameCanvas.gameOver){
		    	loadLevelFlags();
		    	GameCanvas.gameOver= true;
		    }
		    switch ( type ){
		        case 1:
		            // Each flag array is created only once, sized per type, and kept across calls
		            // so used entries persist.
		            if (GameCanvas.disabledFlags == null)
		            {
		    	    GameCanvas.disabledFlags = new boolean[185];
		    	    for (cnt=0;cnt<GameCanvas.disabledFlags.length;cnt++)
		    		    GameCanvas.disabledFlags[cnt]=false;
		            }
		    	    resetFlags(GameCanvas.disabledFlags,size,max);
		    	    break;
		        case 2:
		            if (GameCanvas.levelFlags2 == null)
		            {
		    	    GameCanvas.levelFlags2 = new boolean[262];
		    	    for (cnt=0;cnt<GameCanvas.levelFlags2.length;cnt++)
		    		    GameCanvas.levelFlags2[cnt]=false;
		            }
		    	    resetFlags(GameCanvas.levelFlags2,size,max);
		    	    break;
		        case 3:
		            if (GameCanvas.levelFlags3 == null)
		            {
		    	    GameCanvas.levelFlags3 = new boolean[225];
		    	    for (cnt=0;cnt<GameCanvas.levelFlags3.length;cnt++)
		    		    GameCanvas.levelFlags3[cnt]=false;
		            }
		            resetFlags(GameCanvas.levelFlags3,size,max);
		            break;
		        default:
		            break;
		    }
		}
		
		/**
		 * Counts unused entries among the first size flags and stops once more than max are found.
		 * If fewer than max are free, all of the first size flags are cleared. Example: size 10,
		 * max 4 and three free entries trigger a full clear. size must not exceed the array
		 * length.
		 */
		public static final void resetFlags(final boolean levelFlags[], int size, final int max)
		{
		    int cnt = 0;
		    for (int i=0; i <size;++i){
			
		        if (!levelFlags[i])
		            cnt++; 
		        if (cnt>max)
		            break;
		    }
		
		    // not enough unused entries left: start over
		    if (cnt < max)
		    {
			for (int i=0; i <size;++i) 
		            levelFlags[i] = false;
		    }
		}

		public static final String[] loadRandomStrings(final String path,final int noOfStrings, final int noOfGroups, final int type)
		{
			String dataString [] = null;
			// Holds four companion strings per selected record, at index*4 to index*4+3 in
			// selection order.
			GameCanvas.groupNames = new String[noOfStrings * 4];
			markRandomSlots(type,noOfGroups,noOfStrings);
			final byte [] uint8_string = new byte[2];
			int uint8_strings = 0;
			int noOfIndex =0;
			int index=0, index2 = 0, stride=0;
			// The indices come back sorted ascending, so the single forward pass below meets every
			// selected record in order without seeking back.
			pickRandomIndices(noOfStrings,noOfGroups,type);			
			// every entry is followed by four related strings
			stride = 5*GameCanvas.randomIndices[0];
			try{
		        InputStream input;
		        (input = path.getClass().getResourceAsStream(path)).read(uint8_string);
		        noOfIndex = readShort(uint8_string);
		        dataString = new String[noOfStrings];
		        // noOfIndex counts every string in the file. Each record is five strings, so
		        // record k starts at string 5*k. Example: index 3 starts at string 15, and its
		        // four companions are strings 16 to 19.
		        for(int i=0; i <noOfIndex;++i){
		        	byte[] uint8_strings1 = new byte[2];
		            input.read(uint8_strings1);
		            byte[] uint8_string2 = new byte[uint8_strings=(readShortAt(uint8_strings1,0))];
			        input.read(uint8_string2);
			        if(i == stride){
			        	final StringBuffer strBuf = new StringBuffer();
			        	strBuf.setLength(uint8_string2.length);
			            for ( int j = 0, cnt = uint8_string2.length; j < cnt; ++j )
			            {
			            	strBuf.setCharAt(j,(char)( uint8_string2[j] & 0xFF ));
			            	}			        
			            dataString[index2]=strBuf.toString();
			            index2++;			            
			            if(index2<randomIndices.length){
			            	stride = 5*GameCanvas.randomIndices[(index2)];
			            	}
			            for(int j=0;j<4;j++){
			            	byte[] uint8_strings2 = new byte[2];
			            	input.read(uint8_strings2);
			            	byte[] uint8_string1 = new byte[readShortAt(uint8_strings2,0)];
					        input.read(uint8_string1);
					        final StringBuffer strBuf1=new StringBuffer();
					        strBuf1.setLength(uint8_string1.length);
					        for (int k = 0, cnt = uint8_string1.length; k < cnt; ++k ){
					        	strBuf1.setCharAt(k,(char)( uint8_string1[k] & 0xFF));
					        	}
					        GameCanvas.groupNames[(index*4)+j] =strBuf1.toString();
			            	// Steps past the four companion strings, so the outer loop's own
			            	// increment lands on the next record's first string.
			            	i++;
			            }
			            index++;			        	
			        } 
			   // Stops reading once every selected record has been taken.
			   if(index2>=randomIndices.length){
				   break;
			   }
		        }
		        input.close();
		        return dataString;
		    } catch ( final Exception exception ) {}
		    return dataString;
		}
		
		public static final void pickRandomIndices(final int noOfrandomNums,final int range,final int type)
		{	
			int rand = 0;
			boolean[] levelFlags=null;
		    GameCanvas.randomIndices = new int[noOfrandomNums];
		    levelFlags = getFlagArray( type );
		    for (int cnta = 0; cnta < GameCanvas.randomIndices.length; ++cnta )
		    	GameCanvas.randomIndices[cnta]=-1;
			// Loops until enough distinct unflagged values are found, so the flag array must hold
			// at least noOfrandomNums false entries below range. resetFlags, reached through
			// markRandomSlots with the same limits, clears the array when fewer remain.
			for(int cnt=0; cnt<noOfrandomNums;){
			    rand = randomBelow(range);
				if(!levelFlags[rand]){
					int j=0;
					for(j=0;j<cnt;j++) {
				    	   if(rand == GameCanvas.randomIndices[j])
				    	    break;
					}
					if(j == cnt){
					// The pick is recorded in the shared flag array, so later calls skip it until
					// resetFlags clears it.
					levelFlags[rand]=true;
					// keep the picked indices sorted
					for(int i=0;i<cnt; i++){
						// Insertion by swapping: each larger entry is exchanged with the carried
						// value, so the largest ends up appended. Example: [3, 8] with a pick of 5
						// becomes [3, 5, 8].
						if(rand<(GameCanvas.randomIndices[i])){
							int tempIndex= rand;
							rand = GameCanvas.randomIndices[i];
							GameCanvas.randomIndices[i] = tempIndex;
						}
					}
					GameCanvas.randomIndices[(cnt)]=rand;	
					cnt++;
					}			
				}
			}
			System.out.println("Random numbers selected are");
			for(int i=0; i<GameCanvas.randomIndices.length;i++)
			    System.out.print(" "+GameCanvas.randomIndices[i]);
		}

		public static final boolean[] getFlagArray(final int type)
		{
		    if(type==1)
		    {
		        return GameCanvas.disabledFlags;
		    }else{
		    	if(type==2)
		    	{
		    		return GameCanvas.levelFlags2; 
		    	}else{
		    		if(type==3)
		    		{
		    			return GameCanvas.levelFlags3;
		    		}
		    	}
		    }
		    // Any type other than 2 or 3 falls back to the type 1 array.
		    return GameCanvas.disabledFlags;
		}

		private void drawTextLines(final String [] aText,final int UIclosedHeight, final int aColour, final SpriteFont aFont, final boolean menuPaging)
		{
		    int startY = 0;
		    
		    // centre the block of lines vertically
		    if(aText.length%2 == 1)
		    {
		    // The shift halves the whole product. Example: 3 lines, height 6, aColour 2 give 110 -
		    // (2*8 >> 1) - 3 = 99, with lines at 99, 107 and 115.
		    startY= 110 - ((aText.length - 1) * (UIclosedHeight + aColour) >> 1) - (UIclosedHeight >> 1);
		    }
		    else
		    {
		    startY= 110 - ((aText.length) * (UIclosedHeight + aColour) >> 1);
		    }
		   for (int i = 0; i < aText.length; i++)
		    {
			// Anchor 20 is TOP|LEFT with a 4-pixel margin; 17 is TOP|HCENTER.
			aFont.drawText(graphics, aText[i] , menuPaging?4:0, startY, 176, 220, UIclosedHeight, menuPaging?20:17);
			startY += 6 + aColour;
		    }
		}
}
