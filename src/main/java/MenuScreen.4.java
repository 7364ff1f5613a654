import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.midlet.MIDlet;

final class MenuScreen implements Runnable {

    static long debugFlag = 0L;
    static int state;
    int nextState;
    int returnState = -1;
    
    static String statusText;
    
    static boolean isLoading;
    static boolean sfxEnabled;
    static boolean soundOn;
    static boolean paused;

    static int currencyMode;
    static final int[] levelCosts;
    
    private int ballState;
    byte subState;
    
    String title;
    String[] labels;
    boolean[] menuEnabled;

    byte defaultIndex = 1;

    static int screenWidth;
    static int screenHeight;
    
    static int pressedKeys;
    
    private int blinkTimer;
    private int[] pressedTimers = new int[4];
    private int lastCursor;
    
    public int animFrame;

    int menuCursor2;
 
    private int splitX;

    public int ballX;
    public int ballY;
    public int ballZ;

    public int infoY;
    public int listY;

    static int messageY;
    static String musicTrack;
    
    static short[] helpLineBreaks;  
    static int focusedMenuItem;

    private int hudAlpha;
    private boolean[] menuEnabled2;
    boolean[] courseUnlocked;

    private boolean inMenu;
    private boolean animating;
    private boolean entering;
    
    public int aimX;
    public int aimY;
    static int aimIndex;
    
    public int menuWidthB;
    private byte clubIndex = 0;
    public int menuGapA;
    static int contentTop;
    static int gap;
    static String helpText;
    
    static int hudMargin;
    static int barHeight2;

    Image background;
    int[] bgPixels;
    
    static Mesh mesh;
    
    static Graphics3D graphics3D;
    
    static Sprite spriteSheet;
    static Sprite font;
    static Sprite smallFont;
        
    static int ballRadius;
    static int barHeight;
    static int glowRows;
    static int[] scanline;
    static int maxPixels;
    static int contentHeight;
    static int bevel;
    private static int nextLevel2;
    static MenuItem[] players;
    static MenuItem mapLayerA;
    static String lastMessage;
    
    final void paintOptions(Graphics graphics) {
        byte index = 0;
        // The options list is rebuilt only while state is 1. Header rows are disabled, and the "<
        // value >" rows below them can be selected.
        if(state == 1) {
            inMenu = false;
            this.subState = 0;
            this.title = this.getString(9);
            this.labels = new String[8];
            this.menuEnabled = new boolean[8];
            this.labels[index] = this.getString(52);
            this.menuEnabled[index] = false;
            ++index;
            this.labels[index] = "< " + (sfxEnabled ? this.getString(57) : this.getString(58)) + " >";
            this.menuEnabled[index] = true;
            ++index;
            this.labels[index] = this.getString(53);
            this.menuEnabled[index] = false;
            ++index;
            this.labels[index] = "< " + (isLoading ? this.getString(57) : this.getString(58)) + " >";
            this.menuEnabled[index] = true;
            ++index;
            this.labels[index] = this.getString(54);
            this.menuEnabled[index] = false;
            ++index;
            this.labels[index] = "< " + (soundOn ? this.getString(57) : this.getString(58)) + " >";
            this.menuEnabled[index] = true;
            ++index;


            this.labels[index] = this.getString(56);
            this.menuEnabled[index] = false;
            ++index;
            this.labels[index] = "< " + this.getString(60 + currencyMode) + " >";
            if(this.returnState == 14) {
                this.menuEnabled[index] = false;
            } else {
                this.menuEnabled[index] = true;
            }
            this.labels[6] = this.getString(55);
            this.menuEnabled[6] = true;
            this.labels[7] = this.getString(262);
            if(this.mapLayerA == null) {
                this.menuEnabled[7] = false;
            } else {
                if(this.returnState == 14) {
                    this.menuEnabled[7] = false;
                } else {
                    this.menuEnabled[7] = true;
                }
            }
            this.menuEnabled[7] = false;
        }
        
        this.handleMenuInput(graphics);
        this.drawSoftKeys(graphics, this.getString(89), this.getString(87));
        if((pressedKeys & 2125824) != 0) {
            switch(this.menuCursor2) {
                case 1:
                    sfxEnabled = !sfxEnabled;
                    break;
                case 3:
                    isLoading = !isLoading;
                    playMusic2(2, 1, 100);
                    break;
                case 5:
                    soundOn = !soundOn;
                    // The confirmation sound plays only when sound is switched on.
                    if(soundOn) {
                        playSound2(200);
                    }
                    break;
                case 6:
                    if(this.menuCursor2 == 6 && (pressedKeys & 2105344) != 0) {
                        state = 0;
                        nextState = 12;
                    }
                    break;

                case 7:
                    if(this.menuCursor2 == 7 && (pressedKeys & 2105344) != 0) {
                        state = 0;
                        nextState = 32;
                    }
                    break;


                case 8:
                    if((pressedKeys & 0x202000) != 0) {
                        state = 0;
                        nextState = 12;
                    }
                    break;
                
                case 9:
                    if((pressedKeys & 0x202000) != 0) {
                        this.state = 0;
                        this.nextState = 32;
                    }
                    break;
            }
            
            // Any selection plays this sound and sets state to 0.
            playSound3(8, 1, 100, 1);
            state = 0;
        }
    }


	final void paintProfile(Graphics graphics) {
		try {
        	if(state == 1) {
            	graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
            	// Anchor 20 is Graphics.TOP | Graphics.LEFT.
            	graphics.drawImage(this.background, 0, 0, 20);
            	String header = new StringBuffer().append("< ").append(this.getString(33).toUpperCase()).append(" >").toString();
            	int color = menuCursor2 == 0 ? 15173139:16777215;	  	
            	drawLabel(graphics, color, 0, header, 10, 5, 20);
            	smallFont.drawString(graphics, this.mapLayerA.getName(), 30, this.infoY, 20);
            	int rowY = this.listY;

            	int i;
            	for(i = 0; i < 4; ++i) {
                	graphics.drawRGB(bgPixels, 0, screenWidth, 0, rowY, screenWidth, glowRows + 1, true);
                	drawLabel(graphics, 16711680, 0, getString(35 + i), 5, rowY - 0, 20);
                	// upgrades[i] + pressedTimers[i] is the level including pending steps. Levels
                	// stop at 4, so levelCosts is only indexed 0..3 here.
                	if(this.mapLayerA.upgrades[i] + this.pressedTimers[i] < 4) {
                    	// Currency modes 0, 4 and 5 put "$" before the number and every other mode
                    	// puts it after. For example, mode 0 gives "$" + formatNumber(n), while
                    	// mode 1 gives formatNumber(n) + "$".
                    	if(currencyMode == 0) {
                        	musicTrack = new StringBuffer().append("$").append(Engine.formatNumber(levelCosts[this.mapLayerA.upgrades[i] + this.pressedTimers[i]])).toString();
                    	} else if(currencyMode != 4 && currencyMode != 5) {
                        	musicTrack = new StringBuffer().append(Engine.formatNumber(levelCosts[this.mapLayerA.upgrades[i] + this.pressedTimers[i]])).append("$").toString();
                    	} else {
                        	musicTrack = new StringBuffer().append("$").append(Engine.formatNumber(levelCosts[this.mapLayerA.upgrades[i] + this.pressedTimers[i]])).toString();
                    	}

                    	drawLabel(graphics, 16766071, 0, musicTrack, this.animFrame, rowY - 0, 20);
                	}

                	rowY += this.ballY;
                	graphics.drawRGB(bgPixels, 0, screenWidth, 0, rowY, screenWidth, glowRows + 1, true);
                	if(this.menuCursor2 == i + 1) {
                    	Sprite sprite = spriteSheet;
                    	sprite.drawFrame(graphics, 41, 3, rowY + 3, 0, 0, 0);
                	}

                	if(this.pressedTimers[i] != 0) {
                    	drawLabel(graphics, 16766071, 0, "-", 40, rowY - 0, 20);
                	}

                	if(this.mapLayerA.upgrades[i] + this.pressedTimers[i] < 4 && levelCosts[this.mapLayerA.upgrades[i] + this.pressedTimers[i]] <= this.mapLayerA.money - this.ballState) {
                    	drawLabel(graphics, 16766071, 0, "+", 60, rowY - 0, 20);
                	}

                	drawLabel(graphics, 16777215, 0, String.valueOf(this.mapLayerA.upgrades[i] + this.pressedTimers[i]), 50, rowY - 0, 20);
                	rowY += this.ballX;
            	}

            	this.drawSoftKeys(graphics, (String)null, this.getString(87));
            	// Shows message 340 for 10 frames after line 311 resets blinkTimer on a refused
            	// purchase. Otherwise the remaining balance is shown.
            	if(this.menuCursor2 != 0 && this.blinkTimer < 10 && this.mapLayerA.upgrades[this.menuCursor2 - 1] + this.pressedTimers[this.menuCursor2 - 1] < 4 && levelCosts[this.mapLayerA.upgrades[this.menuCursor2 - 1] + this.pressedTimers[this.menuCursor2 - 1]] > this.mapLayerA.money - this.ballState) {
                	drawLabel(graphics, 16766071, 0, this.getString(340), 30, this.ballZ, 20);
            	} else {
                	if(currencyMode == 0) {
                    	musicTrack = new StringBuffer().append("$").append(Engine.formatNumber(this.mapLayerA.money - this.ballState)).toString();
                	} else if(currencyMode != 4 && currencyMode != 5) {
                    	musicTrack = new StringBuffer().append(Engine.formatNumber(this.mapLayerA.money - this.ballState)).append("$").toString();
                	} else {
                    	musicTrack = new StringBuffer().append("$").append(Engine.formatNumber(this.mapLayerA.money - this.ballState)).toString();
               		}

                	drawLabel(graphics, 16777215, 0, musicTrack, 30, this.ballZ, 20);
            	}

            	++this.blinkTimer;
            	i = MenuScreen.screenWidth / 2;
            	int pageY = MenuScreen.screenHeight - this.aimX;
            	// Anchor 17 is Graphics.TOP | Graphics.HCENTER. The pages count "1/4" here, "2/4"
            	// and "3/4" in paintUpgrades, and "4/4" in paintSummary.
            	drawLabel(graphics, 16777215, 0, "1/4", i, pageY, 17);
            	if((pressedKeys & 16777216) != 0) {
                	this.state = 0;
                	this.nextState = 18;
                	this.menuCursor2 = 3;
            	} else if((pressedKeys & 4194304) != 0) {
                	this.state = 0;
                	this.nextState = 18;
                	for(i = 0; i < 4; ++i) {
                    	// Confirm commits the pending steps. applyUpgrades runs after the levels
                    	// are updated, and then the pending total is debited.
                    	mapLayerA.upgrades[i] += this.pressedTimers[i];
                	}

                	mapLayerA.applyUpgrades();
                	mapLayerA.money -= this.ballState;
                	this.menuCursor2 = 3;
            	} else if((pressedKeys & 1024) != 0) {
                	// The cursor wraps over 0..4. Row 0 is the header and rows 1..4 map to
                	// upgrades[0..3].
                	if(this.menuCursor2 == 0) {
                    	this.menuCursor2 = 4;
                	} else {
                    	--this.menuCursor2;
                	}
                	this.state = 0;
            	} else if((pressedKeys & 65536) != 0) {
                	if(this.menuCursor2 == 4) {
                    	this.menuCursor2 = 0;
                	} else {
                    	++this.menuCursor2;
                	}
                	this.state = 0;
            	} else if((pressedKeys & 16384) != 0) {
                	if(this.menuCursor2 == 0) {
                    	this.nextState = 30;
                    	this.hudAlpha = 0;
                    	this.menuCursor2 = 0;
                	} else if(this.mapLayerA.upgrades[this.menuCursor2 - 1] + this.pressedTimers[this.menuCursor2 - 1] >= 4 || levelCosts[this.mapLayerA.upgrades[this.menuCursor2 - 1] + this.pressedTimers[this.menuCursor2 - 1]] > this.mapLayerA.money - this.ballState) {
                    	this.blinkTimer = 0;
                	} else {
                    	// ballState holds the total of pending purchases. Money is only debited on
                    	// confirm, so the spendable amount everywhere is money - ballState.
                    	this.ballState += levelCosts[this.mapLayerA.upgrades[this.menuCursor2 - 1] + this.pressedTimers[this.menuCursor2 - 1]];
                    	++this.pressedTimers[this.menuCursor2 - 1];
                	}

                	this.state = 0;
            	} else if((pressedKeys & 4096) != 0) {
                	if(this.menuCursor2 == 0) {
                    	this.nextState = 34;
                    	this.state = 0;
                	} else if(this.pressedTimers[this.menuCursor2 - 1] > 0) {
                    	--this.pressedTimers[this.menuCursor2 - 1];
                    	// The count is decremented first, so the refund is the price of the level
                    	// being removed. With upgrades 1 and two pending steps, the sum drops from
                    	// 3 to 2 and levelCosts[2] is refunded, the same amount line 313 charged
                    	// for that step.
                    	this.ballState -= levelCosts[this.mapLayerA.upgrades[this.menuCursor2 - 1] + this.pressedTimers[this.menuCursor2 - 1]];
                	}

                	this.state = 0;
            	}

            	this.state = 0;
        	}

    	} catch (Exception exception) {
        	Exception error = exception;
        	ErrorLogger.log(error, "doProfile");
    	}

	}
    
    // Draws a text line at the bottom that scrolls left and wraps around.
    final void drawScrollingTitle(Graphics graphics, String text, int speed) {
        graphics.drawRGB(this.bgPixels, 0, screenWidth, 0, screenHeight - barHeight2, screenWidth, glowRows + 1, true);
        drawLabel(graphics, 16777215, 0, text, this.splitX, screenHeight - barHeight2, 20);
        Sprite sprite = font;
        // measureText stores its result in Sprite.textWidth, which the next line reads.
        sprite.measureText(text);
        // The text wraps only once it is entirely off the left edge, and then re-enters from the
        // right edge.
        if(this.splitX < -Sprite.textWidth) {
            this.splitX = screenWidth;
        } else {
            this.splitX -= speed;
        }
    }
    
    final void paintUpgrades(Graphics graphics) {
        int i = 0;
        if(state == 1) {
            entering = true;
            inMenu = false;
            this.lastCursor = -1;
            this.returnState = 18;
            this.subState = 0;
            this.menuCursor2 =-1;
            this.title = "< " + this.getString(34) + " " + (this.hudAlpha + 1) + " >";
            this.labels = new String[8];
            this.menuEnabled = new boolean[8];
            this.menuEnabled2 = new boolean[8];
            this.courseUnlocked = new boolean[16];


            for(i = 0; i < 8; ++i) {
                // i + hudAlpha * 7 + hudAlpha equals i + 8 * hudAlpha, so page 0 uses entries 0..7
                // and page 1 uses entries 8..15. Titles start at string 157 and descriptions at
                // 173.
                int entry = i + this.hudAlpha * 7 + this.hudAlpha;
                String label = this.getString(157 + entry);
                this.labels[i] = label;
                this.menuEnabled[i] = true;


                // Marked true when the achievement for this entry is not yet earned.
                this.courseUnlocked[i] = !this.mapLayerA.achievements[entry];

                if(i > 3) {
                    this.menuEnabled2[i] = true;
                } else {
                    this.menuEnabled2[i] = false;
                }
            }
        }

        this.handleMenuInput(graphics);
        drawLabel(graphics, 16777215, 0, this.hudAlpha == 0 ? "2/4" : "3/4", screenWidth / 2, screenHeight - this.aimX, 17);
        if(menuCursor2 >= 0) {
            if(this.lastCursor != menuCursor2) {
                // Whenever the cursor moves, the description restarts two thirds across the
                // screen, e.g. x = 160 on a 240-wide screen.
                this.splitX = screenWidth - screenWidth / 3;
                this.lastCursor = menuCursor2;
            }

            // messageY is passed as the scroll speed in pixels per frame.
            this.drawScrollingTitle(graphics, this.getString(173 + this.menuCursor2 + this.hudAlpha * 7 + this.hudAlpha), messageY);
        }

        if((pressedKeys & 4096) != 0) {
            // Left on the first page leaves to state 11, and right on the second page leaves to
            // state 34. Otherwise the key only flips hudAlpha between 0 and 1.
            if(this.hudAlpha == 0) {
                this.nextState = 11;
                this.returnState = 18;
                this.menuCursor2 = 0;
            } else {
                --this.hudAlpha;
            }

            this.state = 0;
        } else if((pressedKeys & 16384) != 0) {
            if(this.hudAlpha == 1) {
                this.nextState = 34;
                this.returnState = 18;
                this.state = 0;
            } else {
                ++this.hudAlpha;
            }

            this.state = 0;
        } else if((pressedKeys & 16777216) != 0) {
            this.state = 0;
            this.nextState = 18;
            this.menuCursor2 = 3;
        } else if((pressedKeys & 4194304) != 0) {
            this.state = 0;
            this.nextState = 18;

            for(i = 0; i < 4; ++i) {
                mapLayerA.upgrades[i] += this.pressedTimers[i];
            }

            mapLayerA.applyUpgrades();
            mapLayerA.money -= this.ballState;
            this.menuCursor2 = 3;
        }
    }
    
    final void paintSummary(Graphics graphics) {
    	int lineY;
    	int labelBase;
    	String suffix;
    	if(state == 1) {
        	graphics.setClip(0, 0, screenWidth, screenHeight);
        	graphics.drawImage(background, 0, 0, 20);
        	drawLabel(graphics, 16777215, 0, new StringBuffer().append("< ").append(getString(341).toUpperCase()).append(" >").toString(), 10, 5, 20);
        	lineY = this.menuWidthB;
        	// Rows 0..3 use strings 219..222. From row 4 the base jumps to 329, so rows 4..8 use
        	// strings 333..337.
        	labelBase = 219;

        	for(int y = 0; y < 9; ++y) {
            	if(y == 4) {
                	labelBase = 329;
            	}

            	String line = new StringBuffer().append(this.getString(labelBase + y)).append(" ").append(String.valueOf(this.mapLayerA.stats[0 + y])).toString();
            	// Rows 0 and 1 get the unit suffix from string 96.
            	if(y == 0 || y == 1) {
                suffix = getString(96);
                line = line + " " + suffix;
            }

            // Row 8 is the money total and is rebuilt with the currency rules used on the profile
            // page.
            if(y == 8) {
                if(currencyMode == 0) {
                    musicTrack = "$" + String.valueOf(Engine.formatNumber(this.mapLayerA.stats[0 + y]));
                } else if(currencyMode != 4 && currencyMode != 5) {
                    musicTrack = String.valueOf(Engine.formatNumber(this.mapLayerA.stats[0 + y])) + "$";
                } else {
                    musicTrack = "$" + String.valueOf(Engine.formatNumber(this.mapLayerA.stats[0 + y]));
                }

                line = this.getString(labelBase + y) + " " + musicTrack;
            }

            int x = 8;
            // Rows 4..7 are drawn at x = aimY and clipped from 10 pixels left of it.
            if(y > 3 && y < 8) {
                x = this.aimY;
                graphics.setClip(x - 10, 0, screenWidth, screenHeight);
            }

            int indented = 0;

                // Row 3 splits into a heading line plus an indented value line only when string
                // 350 is non-empty, which adds one extra row height.
                if(y == 3 && getString(350).length() > 0) {
                    String heading = getString(labelBase + y);
                    indented = 1;
                    font.measureText(heading);
                    graphics.drawRGB(this.bgPixels, screenWidth - Sprite.textWidth - 10 < 0 ? 0 : screenWidth - Sprite.textWidth - 10, screenWidth, x - 5, lineY - 1, Sprite.textWidth + 10, glowRows, true);
                    drawLabel(graphics, 16766071, 0, heading, x, lineY - -1, 20);
                    suffix = this.getString(350);
                    line = suffix + String.valueOf(this.mapLayerA.stats[0 + y]);
                    lineY += ballRadius;
                }

                font.measureText(line);

                try {
                    // The source x offset goes negative when the text is wider than screenWidth -
                    // 8, and drawRGB then throws. The catch lets the text still be drawn without
                    // the glow.
                    graphics.drawRGB(this.bgPixels, screenWidth - Sprite.textWidth - 8, screenWidth, x - 5, lineY - 1, Sprite.textWidth + 9, glowRows, true);
                } catch (Exception ignored) {
                    ;
                }

                // The clip set for rows 4..7 must be reset before drawing the label.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if(indented != 0) {
                    line = "   " + line;
                }

                drawLabel(graphics, 16766071, 0, line, x, lineY - 0, 20);
                lineY += ballRadius;
                // Extra spacing separates the rows into groups after row 3 and after row 7.
                if(y == 3 || y == 7) {
                    lineY += this.menuGapA;
                }
            }

        	font.setPalette(0);
        	lineY = MenuScreen.screenWidth / 2;
        	labelBase = MenuScreen.screenHeight - this.aimX;
        	this.drawLabel(graphics, 16777215, 0, "4/4", lineY, labelBase, 17);
        	this.drawSoftKeys(graphics, (String)null, this.getString(87));
    	}

    	// 20480 is 16384 | 4096. Key 16384 goes to state 11 and key 4096 to state 30. hudAlpha is
    	// set to 1 on the way out.
    	if((pressedKeys & 20480) != 0) {
        	this.nextState = (pressedKeys & 16384) != 0 ? 11:30;
        	this.returnState = 18;
        	this.menuCursor2 = 0;
        	this.hudAlpha = 1;
        	this.state = 0;
    	} else if((pressedKeys & 16777216) != 0) {
        	this.state = 0;
        	this.nextState = 18;
        	this.menuCursor2 = 3;
    	} else if((pressedKeys & 4194304) != 0) {
        	this.state = 0;
        	this.nextState = 18;

        	for(lineY = 0; lineY < 4; ++lineY) {
            	this.mapLayerA.upgrades[lineY] += this.pressedTimers[lineY];
        	}

        	MenuScreen.mapLayerA.applyUpgrades();
        	MenuScreen.mapLayerA.money -= this.ballState;
        	this.menuCursor2 = 3;
    	}

	}

    final void paintPageSelect(Graphics graphics) {
        if(state == 1) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(this.background, 0, 0, 20);
            smallFont.setPalette(0);
            smallFont.drawString(graphics, this.getString(55), screenWidth / 2, 10, 17);
            int i = 0;
            int lineY = this.contentTop;

            for(i = 0; i < 4; ++i) {
                drawLabel(graphics, -10404, 0, this.getString(316 + this.clubIndex * 4 + i), screenWidth / 2, lineY, 17);
                // Only page 0 adds an extra line, string 324, after its third heading.
                if(this.clubIndex == 0 && i == 2) {
                    lineY += gap;
                    drawLabel(graphics, -10404, 0, this.getString(324), screenWidth / 2, lineY, 17);
                }

                lineY += gap;
                drawLabel(graphics, 16777215, 0, this.getString(325 + this.clubIndex * 4 + i), screenWidth / 2, lineY, 17);
                lineY += gap + 2;
            }

            drawLabel(graphics, 16777215, 0, new StringBuffer().append("<").append(String.valueOf(this.clubIndex + 1)).append("/2>").toString(), screenWidth / 2, screenHeight - 15, 17);
            this.drawSoftKeys(graphics, (String)null, this.getString(87));
        }

        if((pressedKeys & 20480) != 0) {
            // Toggles between the two pages, 0 and 1. Each page reads four heading and text pairs
            // at offset clubIndex * 4.
            this.clubIndex = (byte)(1 - this.clubIndex);
            this.state = 0;
        } else if((pressedKeys & 20971520) != 0) {
            this.state = 0;
            this.nextState = 10;
            // Returns to the options list with the cursor on entry 6 when opened from state 14,
            // and on entry 8 otherwise.
            this.menuCursor2 = this.returnState == 14 ? 6:8;
        }

    }
    
    // Replaces the version placeholder in the help text with the MIDlet version.
    public static final void applyVersion() {
        String version;
        String text;
        if((version = ((MIDlet)GloftPG073D.instance).getAppProperty("MIDlet-Version")) != null && (text = helpText).indexOf("VERSION ") >= 0) {
            int position = text.indexOf("VERSION ");
            // Keeps the 8 characters of "VERSION " and drops the 5 characters after them, putting
            // the version in their place. For "A VERSION 12345 B" the result is "A VERSION " +
            // version + " B". The text needs at least 5 characters after the marker, or substring
            // throws.
            text = text.substring(0, position + 8) + version + text.substring(position + 13);
            helpText = text;
        }

    }
    
    final void renderBattle(Graphics graphics) {
        this.finishLevel();
        // finishLevel handles input first. The help is only drawn while state is above 1.
        if(state > 1) {
            this.paintHelp(graphics);
        }

    }

    static final void loadHelpText(){
        helpText = getString(focusedMenuItem + 354);
        // The version must be inserted before wrapText, so the line breaks are measured on the
        // final text.
        applyVersion();
        helpLineBreaks = font.wrapText(helpText, screenWidth - 8);
    }
 
    final void paintHelp(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The background image is loaded on demand if it is not present.
        if(this.background == null) {
            this.loadSplashImage();
        }

        graphics.drawImage(this.background, 0, 0, 20);
        smallFont.setPalette(1);
        smallFont.drawString(graphics, getString(352), screenWidth / 2, 8, 1);
        font.setPalette(0);
        font.drawWrappedText(graphics, helpText, helpLineBreaks, screenWidth >> 1, screenHeight / 2, 0, -1, 3);
        drawSoftKeys(graphics, (String)null, getString(87));
    }

    final void finishLevel() {
        if(hudMargin > 1) {
            // The page text is reloaded only when aimIndex differs from the page currently shown,
            // so the wrapping is not recomputed every frame.
            if(focusedMenuItem != aimIndex) {
                focusedMenuItem = aimIndex;
                MenuScreen.loadHelpText();
                state = 0;
            }

            // Page label; the result is not used.
            new StringBuffer().append(getString(353)).append(" ").append(focusedMenuItem + 1).append(" / ").append(hudMargin).toString();
        }

        // On leaving, the help text and its line breaks are cleared so they must be loaded again
        // next time.
        if((pressedKeys & 20971520) != 0) {
            this.nextState = 6;
            this.menuCursor2 = (int)this.defaultIndex;
            this.state = 0;
            helpText = null;
            helpLineBreaks = (short[])null;
        }

    }

    static final void drawColorBlock(Graphics graphics, int x, int y, int width, int height, int color) {
        int pixelCount = width * height;
        // maxPixels keeps the largest block ever requested, including ones too big to draw.
        if(pixelCount > maxPixels) {
            maxPixels = pixelCount;
        }

        // A block larger than the scanline buffer is skipped without drawing. The scan length
        // equals width, so the rows are packed back to back.
        if(pixelCount <= scanline.length) {
            int i;
            for(i = 0; i < pixelCount; ++i) {
                scanline[i] = color;
            }

            graphics.drawRGB(scanline, 0, width, x, y, width, height, true);
        }
    }
    
    final void drawIcon(Graphics graphics, int fillColor, int lineColor, int shadowColor) {
        // The bar is two thirds of barHeight. For example, barHeight 30 gives a 20-pixel bar at
        // screenHeight - 20.
        int height = barHeight * 2 / 3;
        int inset = screenWidth / 6;
        int y = screenHeight - height;
        graphics.setColor(fillColor);
        graphics.fillRect(0, y, screenWidth, height);
        graphics.setColor(lineColor);
        // The outline is raised by bevel over the outer sixths of the width, with diagonal ramps
        // down to the bar top between them.
        graphics.drawLine(0, y - bevel, inset, y - bevel);
        graphics.drawLine(inset, y - bevel, inset + bevel, y);
        graphics.drawLine(inset + bevel, y, screenWidth - inset - bevel, y);
        graphics.drawLine(screenWidth - inset - bevel, y, screenWidth - inset, y - bevel);
        graphics.drawLine(screenWidth - inset, y - bevel, screenWidth, y - bevel);
        // The shadow line is the same outline shifted down one pixel.
        ++y;
        graphics.setColor(shadowColor);
        graphics.drawLine(0, y - bevel, inset, y - bevel);
        graphics.drawLine(inset, y - bevel, inset + bevel, y);
        graphics.drawLine(inset + bevel, y, screenWidth - inset - bevel, y);
        graphics.drawLine(screenWidth - inset - bevel, y, screenWidth - inset, y - bevel);
        graphics.drawLine(screenWidth - inset, y - bevel, screenWidth, y - bevel);
        graphics.setColor(fillColor);

        // Each pass draws the outer parts of the outline one row lower in fillColor, filling the
        // area under the raised ends and ramps.
        for(int i = 0; i < bevel; ++i) {
            ++y;
            graphics.drawLine(0, y - bevel, inset, y - bevel);
            graphics.drawLine(inset, y - bevel, inset + bevel, y);
            graphics.drawLine(screenWidth - inset - bevel, y, screenWidth - inset, y - bevel);
            graphics.drawLine(screenWidth - inset, y - bevel, screenWidth, y - bevel);
        }

        // With no return state, or a return to state 6, both soft keys are shown. Otherwise only
        // the right one is shown.
        if(this.returnState != -1 && this.returnState != 6) {
            this.drawSoftKeys(graphics, (String)null, this.getString(87));
        } else {
            this.drawSoftKeys(graphics, this.getString(88), this.getString(3).toLowerCase());
        }

    }

    static final void drawCentered(Graphics graphics, int fillColor, int lineColor, int headerColor) {
        int notchX = 85;
        int height = barHeight;
        int margin = 5;
        int slope = 9;
        // The sizes are tuned for 176-pixel-wide screens. Narrower screens use a smaller notch,
        // margin and slope, and wider ones use larger values.
        if(screenWidth < 176) {
            notchX = 50;
            margin = 3;
            slope = 5;
        } else if(screenWidth > 176) {
            notchX = 90;
            margin = 8;
            slope = 12;
        }

        String caption = getString(50);
        graphics.setColor(fillColor);
        graphics.fillRect(0, 0, screenWidth, height);
        graphics.setColor(lineColor);
        int lineY = height - (margin + 1);

        // The loop body runs exactly once, leaving lineY one row above the drawn line.
        for(int i = 0; i < 1; ++i) {
            graphics.drawLine(0, lineY, notchX, lineY);
            graphics.drawLine(notchX, lineY, notchX + slope, lineY - slope);
            graphics.drawLine(notchX + slope, lineY - slope, screenWidth, lineY - slope);
            --lineY;
        }

        graphics.setColor(headerColor);
        // Restores lineY to the outline row so the header fill stops just above it.
        ++lineY;
        graphics.fillRect(0, 0, notchX, lineY);
        graphics.fillRect(notchX, 0, screenWidth, lineY - slope);

        // Each diagonal is drawn one row higher, filling the triangle above the slope with
        // headerColor.
        for(int i = 0; i < slope; ++i) {
            --lineY;
            graphics.drawLine(notchX, lineY, notchX + slope, lineY - slope);
        }

        font.setPalette(0);
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT. For example, barHeight 30 and margin 5 put
        // the caption's bottom at y = 20.
        font.drawString(graphics, caption, margin, barHeight - (margin << 1), 36);
    }
}
