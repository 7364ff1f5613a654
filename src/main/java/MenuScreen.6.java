import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Mesh;
import javax.microedition.midlet.MIDlet;

final class MenuScreen implements Runnable {
	static boolean[] flags = new boolean[4];
	static final int[] courseTypeTable;
	static final int[][] courseTables;
	static final int[][][] courseLayouts;
	static final int[][] scoreThresholds;
	static Sprite spriteSheet;
	int returnState = -1;
	int nextState;
	boolean active;
	static int currentHole;
	static int difficultyLevel;
	static boolean paused2;
	int stepCounter;
	static int loadedLevel;
	static MenuItem[] players;
	static MenuItem mapLayerA;
	static MenuItem editItem;
	static MenuItem courseView;
	private static Engine activeScene;
	long frameDeltaNanos;
	static Mesh mesh;
	static boolean busy;
	static int actionType;
	static int holesPerRound;
	static int gameMode;
	static int courseIndex2;
	static int counter;
	static boolean[] holeDone;
	static boolean[] buttonPressed;
	byte subState;
	int menuCursor2;
	static int cursorIndex;
	String title;
	String[] labels;
	boolean[] menuEnabled;
	boolean[] courseUnlocked;
	Image background;
	int[] bgPixels;
	static int frame;
	static int screenWidth;
	static int screenHeight;
	static Sprite font;
	static Sprite smallFont;
	private boolean inMenu;
	static int ballRadius;
	static int glowRows;
	private int actionTimer;
	private int[] pressedTimers = new int[4];
	private int ballState;
	private int splitX;
	static int barHeight2;
	static int messageY;
	static int focusedMenuItem;
	static String helpText;
	static short[] helpLineBreaks;
	private int[] aimHistory;
	private static int lastGreenHole;
	private static int difficulty;
	String fullVersionUrl = null;
	static final int[] fogColors;
	static int highScoreIndex;
	String infoLine1;
	String courseName;
	String infoLine3;
	int playingTime;
	int confirmScreen;
	static int[][] hazardMap;
	static int[] charges;
	static int difficultyIndex;
	Random random = new Random();
	static int state;
	static int pressedKeys;
	private static boolean entering;
	static int animTick;
	static int cameraAngle;
	static boolean isDebugMode;

	final void drawMainMenu(Graphics graphics) {
		if(state == 1) {
			entering = false;
			inMenu = true;
			returnState = 6;
			subState = 0;
			title = getString(28);
			labels = new String[4];
			menuEnabled = new boolean[4];
			labels[1] = getString(29);
			menuEnabled[1] = true;
			labels[0] = getString(30);
			menuEnabled[0] = true;
			labels[2] = getString(31);
			menuEnabled[2] = true;
			labels[3] = getString(32);
			menuEnabled[3] = true;
		}
		handleMenuInput(graphics);
		// Leaving toward state 6 drops the cached level and course view, then asks for a
		// collection.
		if(nextState == 6) {
			clearLevelCache();
			courseView.unload();
			System.gc();
		}
		drawSoftKeys(graphics, getString(89), null);
		// 0x2000 and 0x200000 are the confirm keys. 0x1400000 is tested as back elsewhere.
		if((pressedKeys & 0x200000 | pressedKeys & 0x2000) != 0) {
			playSound3(8, 1, 100, 1);
			// The player slot is set before the menu row is checked, so every choice starts from
			// mapLayerA.
			players[0] = mapLayerA;
			switch(menuCursor2) {
				case 3:
					state = 0;
					returnState = 18;
					menuCursor2 = 0;
					pressedTimers[0] = 0;
					pressedTimers[1] = 0;
					pressedTimers[2] = 0;
					pressedTimers[3] = 0;
					ballState = 0;
					nextState = 11;
					break;

				case 0:
					actionType = 3;
					gameMode = 2;
					state = 0;
					nextState = 16;
					break;

				case 1:
					actionType = 1;
					state = 0;
					menuCursor2 = 1;
					nextState = 28;
					gameMode = 0;
					if(holeDone[cursorIndex]) {
						cursorIndex = 0;
					}
					break;

				case 2:
					actionType = 4;
					state = 0;
					nextState = 21;
					menuCursor2 = 0;
					break;
			}
		}
	}

	final void drawSettings(Graphics graphics) {
		if(state == 1) {
			courseUnlocked = new boolean[4];
			courseUnlocked[0] = true;
			int y = 0;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(background, 0, 0, 20);
			drawLabel(graphics, 0xffffff, 0, getString(40), 10, y + 5, 20);
			y = 30;

			// Highlight color for the game mode row
			int color = 0;
			if(0 == menuCursor2) {
				color = 15173139;
			}
			else {
				color = 0xffffff;
			}
			graphics.drawRGB(bgPixels, 20, screenWidth, 0, y, screenWidth - 20, glowRows, true);

			if(gameMode != 0 && gameMode != 1) {
				gameMode = 0;
			}
			if(gameMode == 0) {
				drawLabel(graphics, color, 0, "<" + getString(99) + ">", 15, y, 20);
			}
			else {
				if(gameMode == 1) {
					drawLabel(graphics, color, 0, "<" + getString(100) + ">", 15, y, 20);
				}
			}
			if(menuCursor2 == 0) {
				spriteSheet.paintFrame(graphics, 41, 3, y + 2, 0, 0, 0);
			}
			y += ballRadius;

			// Option rows with selection arrow; flagged entries use a dimmed color
			for(int i = 1; i < 4; i++) {
				// Row i reads buttonPressed[i - 1]. A flagged row is dimmed, cannot be confirmed
				// and shows a hint line.
				courseUnlocked[i] = buttonPressed[0 + i - 1];
				color = i != menuCursor2? 0xffffff : 15173139;
				if(courseUnlocked[i]) {
					color = 12171705;
				}
				graphics.drawRGB(bgPixels, 20, screenWidth, 0, y, screenWidth - 20, glowRows, true);
				drawLabel(graphics, color, 0, getString(41 + i - 1), 15, y + 0, 20);
				if(menuCursor2 == i) {
					spriteSheet.paintFrame(graphics, 41, 3, y + 2, 0, 0, 0);
				}
				y += ballRadius + 2;
			}
			// Two thirds of the width, for example 160 on a 240-pixel screen.
			splitX = screenWidth - screenWidth / 3;
		}

		if((pressedKeys & 0x400) != 0) {
			// Adding 3 modulo 4 moves up one row without going negative: 0 wraps to 3.
			menuCursor2 = (menuCursor2 + 3) % 4;
			state = 0;
		}
		else {
			if((pressedKeys & 0x10000) != 0) {
				menuCursor2 = (menuCursor2 + 1) % 4;
				state = 0;
			}
			else {
				if(((pressedKeys & 0x1000) != 0 || (pressedKeys & 0x4000) != 0) && menuCursor2 == 0) {
					gameMode = (gameMode + 1) % 2;
					state = 0;
					// Mode 0 starts at hole 0 and mode 1 at hole 18. When paused2 is set,
					// difficultyLevel becomes the start hole plus 1.
					currentHole = gameMode * 18;
					if(paused2) {
						if(gameMode == 0) {
							difficultyLevel = 1;
						}
						else {
							if(gameMode == 1) {
								difficultyLevel = 19;
							}
						}
					}
				}
			}
		}
		// Hint line at the bottom for a flagged entry
		if(courseUnlocked[menuCursor2] && menuCursor2 != 0) {
			final String hint = getString(80) + " " + getString(41 + menuCursor2 - 2) + " " + getString(81);
			// Only the bottom bar is clipped and repainted for the hint.
			graphics.setClip(0, screenHeight - barHeight2, screenWidth, ballRadius);
			graphics.drawImage(background, 0, 0, 20);
			drawScrollingTitle(graphics, hint, messageY);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// No confirm soft key on a flagged entry
		if(courseUnlocked[menuCursor2]) {
			drawSoftKeys(graphics, null, getString(87));
		}
		else {
			drawSoftKeys(graphics, getString(89), getString(87));
		}

		// Back key
		if((pressedKeys & 0x1400000) != 0) {
			state = 0;
			nextState = 18;
			entering = false;
			menuCursor2 = 2;
			return;
		}
		if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0 && !courseUnlocked[menuCursor2]) {
			playSound3(8, 1, 100, 1);
			// Rows 1 to 3 map to course and difficulty indices 0 to 2.
			courseIndex2 = difficultyIndex = menuCursor2 - 1;
			currentHole = gameMode == 0? 0 : 18;
			holesPerRound = 1;
			resetItems();
			nextState = 23;
			state = 0;
			entering = false;
			if(busy) {
				return;
			}
			beginTransition();
		}
	}

	final void drawCustomize(Graphics graphics) {
		if(state == 1) {
			inMenu = true;
			entering = true;
			subState = 0;
			title = getString(11);
			labels = new String[6];
			menuEnabled = new boolean[6];
			courseUnlocked = new boolean[6];
			labels[0] = getString(12);
			menuEnabled[0] = false;
			courseUnlocked[0] = false;
			labels[1] = "< " + getString(99 + gameMode) + " >";
			menuEnabled[1] = true;
			courseUnlocked[1] = false;
			labels[2] = getString(13);
			menuEnabled[2] = false;
			courseUnlocked[2] = false;
			labels[3] = "< " + getString(97 + holesPerRound) + " >";
			if(gameMode == 2) {
				menuEnabled[3] = false;
			}
			else {
				menuEnabled[3] = true;
			}
			courseUnlocked[3] = false;
			labels[4] = getString(19);
			menuEnabled[4] = false;
			courseUnlocked[4] = false;
			labels[5] = "< " + getString(239 + cursorIndex) + " >";
			menuEnabled[5] = true;
			// A flagged opponent entry blocks the confirm key below. Confirming then only clears
			// actionTimer.
			courseUnlocked[5] = holeDone[cursorIndex];
		}
		handleMenuInput(graphics);
		drawSoftKeys(graphics, getString(89), getString(87));
		if((pressedKeys & 0x4000) != 0) {
			switch(menuCursor2) {
				case 1:
					if(gameMode < 1) {
						gameMode++;
					}
					else {
						gameMode = 0;
					}
					break;

				case 3:
					if(holesPerRound < 1) {
						holesPerRound++;
					}
					else {
						holesPerRound = 0;
					}
					break;

				case 5:
					// The opponent index wraps over 0..4, and gameMode and holesPerRound wrap over
					// 0..1 on this screen.
					if(cursorIndex < 4) {
						cursorIndex++;
					}
					else {
						cursorIndex = 0;
					}
					break;
			}
			state = 0;
			return;
		}
		if((pressedKeys & 0x1000) != 0) {
			switch(menuCursor2) {
				case 1:
					if(gameMode > 0) {
						gameMode--;
					}
					else {
						gameMode = 1;
					}
					break;

				case 3:
					if(holesPerRound > 0) {
						holesPerRound--;
					}
					else {
						holesPerRound = 1;
					}
					break;

				case 5:
					if(cursorIndex > 0) {
						cursorIndex--;
					}
					else {
						cursorIndex = 4;
					}
					break;
			}
			state = 0;
			return;
		}
		if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0) {
			if(!courseUnlocked[5]) {
				nextState = 23;
				state = 0;
				courseIndex2 = courseTypeTable[cursorIndex];
				if(!busy) {
					beginTransition();
				}
				resetItems();
				return;
			}
			else {
				actionTimer = 0;
			}
		}
		else {
			if((pressedKeys & 0x1400000) != 0) {
				state = 0;
				nextState = 18;
				entering = false;
				menuCursor2 = 1;
			}
		}
	}

	final void drawGameSetup(Graphics graphics) {
		// State 0 resets lastGreenHole and gameMode to their defaults before the menu is built on
		// state 1.
		if(state == 0) {
			lastGreenHole = 2;
			gameMode = 0;
		}
		else {
			if(state == 1) {
				inMenu = false;
				entering = true;
				subState = 0;
				title = getString(11);
				final int courseCount = 0;
				labels = new String[10];
				menuEnabled = new boolean[10];
				courseUnlocked = new boolean[10];
				labels[0] = getString(12);
				menuEnabled[0] = false;
				courseUnlocked[0] = false;
				labels[1] = "< " + getString(99 + gameMode) + " >";
				menuEnabled[1] = true;
				courseUnlocked[1] = false;
				labels[2] = getString(13);
				menuEnabled[2] = false;
				courseUnlocked[2] = false;
				labels[3] = "< " + getString(97 + holesPerRound) + " >";
				menuEnabled[3] = true;
				courseUnlocked[3] = false;
				labels[4] = getString(342);
				menuEnabled[4] = false;
				courseUnlocked[4] = false;
				labels[5] = "< " + getString(268 + courseIndex2) + " >";
				menuEnabled[5] = true;
				courseUnlocked[5] = false;
				labels[6] = getString(14) + " 1";
				menuEnabled[6] = false;
				courseUnlocked[6] = false;
				labels[7] = "< ";
				// Difficulty 5 means the custom player in mapLayerA. Without that player it falls
				// back to 0, before getName would be called on null.
				if(mapLayerA == null && 5 == difficulty) {
					difficulty = 0;
				}
				if(5 == difficulty) {
					labels[7] += mapLayerA.getName();
					courseUnlocked[7] = false;
				}
				else {
					courseUnlocked[7] = holeDone[difficulty];
					labels[7] += getString(239 + difficulty);
				}
				labels[7] += " >";
				menuEnabled[7] = true;
				labels[8] = "< " + getString(16 + lastGreenHole) + " >";
				menuEnabled[8] = true;
				courseUnlocked[8] = false;
				// Row 9 is filled only when lastGreenHole is not 2, so labels[9] stays null
				// otherwise.
				if(2 != lastGreenHole) {
					courseUnlocked[9] = holeDone[cursorIndex];
					labels[9] = "< " + getString(239 + cursorIndex) + " >";
					menuEnabled[9] = true;
				}
			}
		}
		handleMenuInput(graphics);
		drawSoftKeys(graphics, getString(89), getString(87));
		if((pressedKeys & 0x4000) != 0) {
			switch(menuCursor2) {
				case 1:
					if(gameMode < 2) {
						gameMode++;
					}
					else {
						gameMode = 0;
					}
					if(paused2) {
						if(gameMode == 0) {
							difficultyLevel = 1;
						}
						else {
							if(gameMode == 1) {
								difficultyLevel = 19;
							}
						}
					}
					break;

				case 3:
					if(holesPerRound < 1) {
						holesPerRound++;
					}
					else {
						holesPerRound = 0;
					}
					break;

				case 5:
					courseIndex2 = (courseIndex2 + 1) % 3;
					break;

				case 7:
					// Difficulty runs from 0 to 4, or up to 5 when mapLayerA exists.
					final int extraItem = mapLayerA == null? 0 : 1;
					if(difficulty < 4 + extraItem) {
						difficulty++;
					}
					else {
						difficulty = 0;
					}
					break;

				case 8:
					if(lastGreenHole < 2) {
						lastGreenHole++;
					}
					else {
						lastGreenHole = 0;
					}
					break;

				case 9:
					if(cursorIndex < 4) {
						cursorIndex++;
					}
					else {
						cursorIndex = 0;
					}
					splitX = screenWidth - screenWidth / 3;
					break;
			}
			state = 0;
			return;
		}
		else {
			if((pressedKeys & 0x1000) != 0) {
				switch(menuCursor2) {
					case 1:
						if(gameMode > 0) {
							gameMode--;
						}
						else {
							gameMode = 2;
						}
						if(gameMode == 0) {
							difficultyLevel = 1;
						}
						else {
							if(gameMode == 1) {
								difficultyLevel = 19;
							}
						}
						break;

					case 3:
						if(holesPerRound > 0) {
							holesPerRound--;
						}
						else {
							holesPerRound = 1;
						}
						break;

					case 5:
						// Adding 2 modulo 3 steps back one place: 0 wraps to 2.
						courseIndex2 = (courseIndex2 + 2) % 3;
						break;

					case 7:
						final int extraItem = mapLayerA == null? 0 : 1;
						if(difficulty > 0) {
							difficulty--;
						}
						else {
							difficulty = 4 + extraItem;
						}
						break;

					case 8:
						if(lastGreenHole > 0) {
							lastGreenHole--;
						}
						else {
							lastGreenHole = 2;
						}
						break;

					case 9:
						if(cursorIndex > 0) {
							cursorIndex--;
						}
						else {
							cursorIndex = 4;
						}
						splitX = screenWidth - screenWidth / 3;
						break;
				}
				state = 0;
				return;
			}
			else {
				if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0) {
					actionTimer = 0;
					// lastGreenHole chooses the setup. 0 gives two players with actionType 2, 1
					// gives two players with actionType 1, and 2 gives one player with actionType
					// 0.
					switch(lastGreenHole) {
						case 0:
							loadedLevel = 2;
							actionType = 2;
							break;

						case 1:
							loadedLevel = 2;
							actionType = 1;
							break;

						case 2:
							loadedLevel = 1;
							actionType = 0;
							break;
					}
					if(gameMode != 2) {
						currentHole = gameMode == 1? 18 : 0;
					}
					// The game starts only when the selected entry's holeDone flag is clear
					// (difficulty 5 checks index 0). The opponent entry must also be clear unless
					// lastGreenHole is 2 or 0.
					if(!holeDone[5 != difficulty? difficulty : 0] && (!holeDone[cursorIndex] || 2 == lastGreenHole || 0 == lastGreenHole && labels.length == 10 && labels[9] != null)) {
						if(gameMode == 2) {
							nextState = 16;
						}
						else {
							nextState = 23;
						}
						state = 0;
						entering = true;
						// Entries 0 to 4 rebuild editItem from their string, model 4 + difficulty
						// and stats row. Entry 5 uses mapLayerA as it is.
						if(difficulty != 5) {
							editItem.setName(getString(239 + difficulty));
							editItem.setModelIndex(4 + difficulty);
							editItem.setStats(courseTables[difficulty]);
							editItem.isHuman = true;
							editItem.initialize();
							players[0] = editItem;
						}
						else {
							players[0] = mapLayerA;
						}
					}
					// The transition starts only toward state 23 and only when none is running.
					// applySelection sets busy.
					if(nextState == 23 && !busy) {
						beginTransition();
					}
					resetItems();
				}
				else {
					if((pressedKeys & 0x1400000) != 0) {
						state = 0;
						nextState = 6;
						entering = true;
					}
				}
			}
		}
	}

	final void drawAboutScreen(Graphics graphics) {
		// A missing property becomes "", so the lookup runs only once per screen object.
		if(fullVersionUrl == null) {
			fullVersionUrl = ((MIDlet) GloftPG073D.instance).getAppProperty("MIDLET-FULLVERSION-URL");
			if(fullVersionUrl == null) {
				fullVersionUrl = "";
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if(background == null) {
			loadSplashImage();
		}
		graphics.drawImage(background, 0, 0, 20);
		font.setPalette(0);
		// This is half the width, used as the horizontal centre for anchor 17 (HCENTER | TOP).
		final int y = screenWidth >> 1;
		int fontSize = screenHeight >> 2;
		int color = -1;
		if(highScoreIndex >= 5) {
			if(helpLineBreaks == null) {
				helpLineBreaks = font.wrapText("MIDlet-FullVersion-URL: " + fullVersionUrl, screenWidth - 40, " &/?=:-");
			}
			font.drawWrappedText(graphics, "MIDlet-FullVersion-URL: " + fullVersionUrl, helpLineBreaks, y, fontSize, 0, color, 3);
		}
		else {
			if(helpLineBreaks == null) {
				if(screenHeight < 320) {
					helpLineBreaks = font.wrapText(getString(406), screenWidth - 8);
				}
				else {
					helpLineBreaks = font.wrapText(getString(405), screenWidth - 8);
				}
			}
			// The font is shared, so its line spacing is saved here and put back after drawing.
			// Below 204 pixels the tighter spacing of s - 2 replaces s - 1.
			final int s = font.getLineSpacing();
			fontSize = screenHeight >> 4;
			if(screenHeight < 320) {
				font.setLineSpacing(s - 1);
				if(screenHeight < 204) {
					font.setLineSpacing(s - 2);
				}
				font.drawWrappedText(graphics, getString(406), helpLineBreaks, y, screenHeight >> 5, 0, -1, 17);
			}
			else {
				font.drawWrappedText(graphics, getString(405), helpLineBreaks, y, fontSize, 0, -1, 17);
			}
			font.setLineSpacing(s);
		}
		if(nextState == 50 || nextState == 52) {
			drawSoftKeys(graphics, getString(408), getString(87));
		}
		else {
			drawSoftKeys(graphics, getString(408), getString(10));
		}
		if(pressedKeys != 0) {
			// Each key press that matches the fogColors entry for the current step moves
			// highScoreIndex one step further. Any other key sets it back to 0. From step 5 on,
			// the screen shows the full-version URL instead of the help text.
			final int flag = (pressedKeys & fogColors[highScoreIndex]) == 0? 0 : 1;
			if(flag != 0) {
				highScoreIndex++;
				if(highScoreIndex >= 5) {
					// The cached line breaks belong to the other text, so they must be wrapped
					// again whenever the screen switches between the two texts.
					helpLineBreaks = null;
				}
			}
			else {
				if(highScoreIndex >= 5) {
					helpLineBreaks = null;
				}
				highScoreIndex = 0;
			}
		}
		// The value of nextState on entry records which screen opened this one. 50 goes back to 6,
		// 52 unloads the scene's player and goes to 14, and 51 goes to 1.
		if(((pressedKeys & 0x1400000) == 0 ? 0 : 1) != 0 && nextState == 50) {
			nextState = 6;
			menuCursor2 = 0;
			state = 0;
			helpText = null;
			helpLineBreaks = null;
			return;
		}
		if(((pressedKeys & 0x1400000) == 0 ? 0 : 1) != 0 && nextState == 52) {
			activeScene.player.unload();
			nextState = 14;
			menuCursor2 = 0;
			state = 0;
			helpText = null;
			helpLineBreaks = null;
			return;
		}
		if(((pressedKeys & 0x1400000) == 0 ? 0 : 1) != 0 && nextState == 51) {
			nextState = 1;
			return;
		}
		if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0) {
			isDebugMode = true;
		}
	}

	final void drawInfo(Graphics graphics) {
		if(state == 1) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(background, 0, 0, 20);
			font.setPalette(0);
			font.drawString(graphics, infoLine1, screenWidth / 2, 35, 17);
			font.drawString(graphics, courseName, screenWidth / 2, 50, 17);
			font.drawString(graphics, infoLine3, screenWidth / 2, 75, 17);
			drawSoftKeys(graphics, getString(84), getString(85));
		}
		if((pressedKeys & 0x1400000) != 0) {
			state = 0;
			// playingTime and confirmScreen hold the states to return to on back and on confirm.
			nextState = playingTime;
			return;
		}
		if((pressedKeys & 0x2000 | pressedKeys & 0x200000) != 0) {
			state = 0;
			System.gc();
			nextState = confirmScreen;
		}
	}

	// Fills a 5x18 grid with random values from -2 to 2, then nudges random cells
	// until each row sums to a target picked from the row's range in courseLayouts
	final void generateGrid() {
		for(int course = 0; course < 5; course++) {
			int sum = 0;

			// Value distribution follows the thresholds of the current difficulty
			for(int hole = 0; hole < 18; hole++) {
				int roll;
				int value;

				// The remainder of nextInt can be negative, so abs keeps the roll in 0..99. The
				// four thresholds act as ascending cumulative percentages. For example, {5, 20,
				// 60, 90} gives 5% of -2, 15% of -1, 40% of 0, 30% of 1 and 10% of 2.
				if((roll = Math.abs(random.nextInt() % 100)) < scoreThresholds[difficultyIndex][0]) {
					value = -2;
				}
				else {
					if(roll < scoreThresholds[difficultyIndex][1]) {
						value = -1;
					}
					else {
						if(roll < scoreThresholds[difficultyIndex][2]) {
							value = 0;
						}
						else {
							if(roll < scoreThresholds[difficultyIndex][3]) {
								value = 1;
							}
							else {
								value = 2;
							}
						}
					}
				}
				hazardMap[course][hole] = value;
				sum += value;
			}

			// Reset here, before the row gets its target.
			charges[course] = -1;
			// Eighteen cells of -2..2 can only total -36..36. A target outside that range keeps
			// one of the loops below spinning forever.
			int target = randomRange(courseLayouts[course][difficultyIndex][0], courseLayouts[course][difficultyIndex][1]);

			// Raise random cells until the row reaches the target total
			if(sum < target) {
				int need = -sum + target;
				// Cells already at 2 are skipped without using up need. The loop therefore ends
				// only once enough cells below the cap have been hit.
				while(need > 0) {
					final int roll = Math.abs(random.nextInt() % 18);
					if(hazardMap[course][roll] < 2) {
						hazardMap[course][roll]++;
						need--;
						sum++;
					}
				}
			}
			// Lower random cells until the row reaches the target total
			if(sum > target) {
				int need = sum - target;
				while(need > 0) {
					final int roll = Math.abs(random.nextInt() % 18);
					if(hazardMap[course][roll] > -2) {
						hazardMap[course][roll]--;
						need--;
						sum--;
					}
				}
			}

			// Debug output of the generated row
			for(int i = 0; i < 18; i++) {
				System.out.print(hazardMap[course][i] + ", ");
			}

			System.out.print(" total = " + sum);
			System.out.println();
		}
	}

	final void applySelection(Graphics graphics) {
		// Set first, so screens that call beginTransition only when busy is clear do not start a
		// second transition.
		busy = true;
		// Sets up the players for the chosen action type
		switch(actionType) {
			case 0:
				loadedLevel = 1;
				if(gameMode != 2) {
					currentHole = gameMode == 1? 18 : 0;
				}
				players[0].isActive = true;
				break;

			// Cases 1 and 2 rebuild players[1] from the opponent entry at cursorIndex. Case 1
			// makes it computer-driven and case 2 makes it human.
			case 1:
				loadedLevel = 2;
				players[1].isHuman = false;
				players[1].setName(getString(239 + cursorIndex));
				players[1].setModelIndex(4 + cursorIndex);
				players[1].setStats(courseTables[cursorIndex]);
				players[1].initialize();
				if(gameMode != 2) {
					currentHole = gameMode == 1? 18 : 0;
				}
				players[0].isActive = true;
				break;

			case 2:
				loadedLevel = 2;
				players[1].isHuman = true;
				players[1].setName(getString(239 + cursorIndex));
				players[1].setModelIndex(4 + cursorIndex);
				players[1].setStats(courseTables[cursorIndex]);
				players[1].initialize();
				if(gameMode != 2) {
					currentHole = gameMode == 1? 18 : 0;
				}
				break;

			case 3:
				loadedLevel = 1;
				difficulty = 5;
				break;

			case 4:
				loadedLevel = 1;
				players[0].isActive = true;
				difficulty = 5;
				// The grid uses difficultyIndex as set on the settings screen.
				generateGrid();
				break;

			case 5:
				courseIndex2 = 0;
				currentHole = 0;
				counter = 0;
				loadedLevel = 1;
				difficultyLevel = 0;
				break;
		}
		state = 0;
		stepCounter = 0;
		// Every action type continues to state 5 with the step counter reset.
		nextState = 5;
	}
}
