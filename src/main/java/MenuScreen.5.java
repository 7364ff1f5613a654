import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Mesh;

final class MenuScreen implements Runnable {
   static String statusText;
   static final int[] frameIndices;
   private static final int[][] courseData;
   static final int[] courseLengths;
   static Sprite spriteSheet;
   int returnState = -1;
   int nextState;
   static int currentHole;
   static int difficultyLevel;
   static boolean optionFlag;
   static Player[] players;
   static Player bestRound;
   private static Engine activeScene;
   static Mesh mesh;
   static boolean statusFlag;
   static boolean busy;
   static int currencyMode;
   static int actionType;
   static int holesPerRound;
   static int gameMode;
   static int courseIndex2;
   int menuCursor2;
   Image background;
   static int tickCount;
   static int screenWidth;
   static int screenHeight;
   static Sprite font2;
   static Sprite font;
   static Sprite smallFont;
   static int ballRadius;
   static int glowRows;
   static String musicTrack;
   private int splitX;
   static int barHeight2;
   static int messageY;
   private int playerIndex = 0;
   static int barHeight;
   static int gapY;
   static int backgroundColor;
   static int rowHeight;
   static boolean frontNine;
   static String hintText;
   static int iconIndex;
   static int expectedValue;
   static int layoutConstantG;
   static byte[] frontScores;
   static byte[] backScores;
   static int completedMask;
   static int drawX;
   static int menuSelection;
   static byte[] highlightFlags;
   static int cupRadius;
   private int[] aimHistory;
   private int aimStep;
   private boolean autoAim;
   private boolean animating;
   static int maxWidth;
   static int leftMargin;
   static int layoutConstantI;
   private static int[] colorPalette;
   static int layoutConstantJ;
   static int hintTimer;
   static int ballSpeed;
   static int roundLimit;
   static int[][] hazardMap;
   static int[] charges;
   static int state;
   static int keyBuffer;
   static int displayValue;

   public final void paintHole(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(-16777216);
      g.fillRect(0, 0, screenWidth, screenHeight);
      drawCentered(g, 16023808, 16777215, 1732356);
      // playerIndex picks the half shown: 0 the front nine, 1 the back.
      frontNine = playerIndex == 0;
      int titleY = drawButton(g, barHeight, false) + gapY;
      font.setStyle(0);
      font.drawText(g, frontNine ? getString(74) : getString(75), screenWidth >> 1, titleY - rowHeight / 2 + 3, 33);
      // setText leaves the title's width in Sprite.glyphWidth, which places the arrow 5 pixels
      // past the title's right edge on the front nine and past its left edge on the back nine.
      font.setText(frontNine ? getString(74) : getString(75));
      // Arrow pointing to the other half of the card, placed beside the title
      int arrowFrame = frontNine ? 33 : 35;
      spriteSheet.drawFrame(
         g,
         arrowFrame,
         -spriteSheet.frameData[(spriteSheet.frameTable[arrowFrame] << 2) + 1]
            + (frontNine
               ? Sprite.glyphWidth / 2 + 5
               : -spriteSheet.frameWidths[spriteSheet.frameData[spriteSheet.frameTable[arrowFrame] << 2]] - Sprite.glyphWidth / 2 - 5)
            + screenWidth / 2,
         -spriteSheet.frameData[(spriteSheet.frameTable[arrowFrame] << 2) + 2]
            - spriteSheet.frameHeights[spriteSheet.frameData[spriteSheet.frameTable[arrowFrame] << 2]]
            + titleY - rowHeight / 2 + 3,
         0,
         0,
         0
      );
      drawScoreTable(g, titleY, true, frontNine);
      // The second block starts three rows plus half a row below the first.
      drawScoreTable(g, titleY + (3 * (rowHeight + 2) + rowHeight / 2), false, frontNine);
      drawIcon(g, 1732356, 4034652, 11457539);
      if ((keyBuffer & 2101248) != 0) {
         // Confirming acts only with no return state or return state 6.
         if (returnState == -1 || returnState == 6) {
            freeBuffers();
            nextState = 25;
            // Shift binds looser than +, so this sets bit currentHole+1. Index 4 sets bit 5, the
            // same 1-based numbering drawScoreRow reads.
            completedMask |= 1 << currentHole + 1;
            state = 0;
         }
      } else if ((keyBuffer & 20971520) != 0) {
         freeBuffers();
         state = 0;
         menuCursor2 = 0;
         if (returnState == -1 || returnState == 6) {
            nextState = 6;
         } else {
            nextState = returnState;
         }
      } else if (frontNine && (keyBuffer & 81920) != 0) {
         playerIndex = 1;
         state = 1;
      } else if (!frontNine && (keyBuffer & 5120) != 0) {
         playerIndex = 0;
         state = 1;
      }
   }

   static final int drawButton(Graphics g, int y, boolean singleLabel) {
      g.setColor(1732356);
      g.drawLine(5, y, screenWidth - 5, y);
      int lineY = y + layoutConstantG * 2;
      String title = getString(currentHole < 18 ? 99 : 100);
      font.setStyle(0);
      font.drawText(g, title, 5, lineY, 20);
      lineY += layoutConstantG + Sprite.lineHeight;
      String label = hintText;
      // The header shows hintText unless iconIndex differs from expectedValue. Then it shows
      // player names, only the first with singleLabel.
      if (iconIndex != expectedValue) {
         if (singleLabel) {
            label = players[0].getLabel();
         } else {
            label = players[0].getLabel() + " " + getString(19) + " " + players[1].getLabel();
         }
      }

      font2.setStyle(0);
      font2.drawText(g, label, 5, lineY, 20);
      lineY += layoutConstantG + Sprite.lineHeight;
      g.setColor(1732356);
      g.drawLine(5, lineY, screenWidth - 5 + 1, lineY);
      lineY += layoutConstantG;
      g.setColor(backgroundColor);
      // Hole numbers show modulo 18, so index 18 shows as 1.
      font2.drawText(g, getString(45) + " " + (currentHole % 18 + 1), 5, lineY, 20);
      font2.drawText(g, getString(151) + " " + activeScene.holeCount, screenWidth * 2 / 5, lineY, 17);
      font2.drawText(g, getString(258 - holesPerRound), screenWidth - 5, lineY, 24);
      lineY += 2 * layoutConstantG + Sprite.lineHeight;
      // Modes 0, 4 and 5 put $ before the amount, and all others after it.
      if (currencyMode == 0) {
         musicTrack = "$" + Engine.formatAmount(players[0].totalScore);
      } else if (currencyMode == 4 || currencyMode == 5) {
         musicTrack = "$" + Engine.formatAmount(players[0].totalScore);
      } else {
         musicTrack = Engine.formatAmount(players[0].totalScore) + "$";
      }

      font2.drawText(g, musicTrack, 5, lineY, 20);
      // Returns the y of the amount line, from which callers place what follows.
      return lineY;
   }

   static final int drawScoreRow(
      Graphics g, int left, int top, int right, int height, int firstCellX, int cells, int labelColor, int cellColor, int firstHole,
      boolean highlight, int greyRow
   ) {
      g.setColor(labelColor);
      g.fillRect(left + 1, top, firstCellX - 1, height);
      g.setColor(0);
      g.drawLine(firstCellX - 1, top, firstCellX - 1, top + (height + 1));
      // cells counts the label column too, so it must be at least 2 to avoid dividing by zero.
      int cellWidth = (right - firstCellX) / (cells - 1);

      for(int cell = 0; cell < cells - 1; ++cell) {
         g.setColor(cellColor);
         if (cell == cells - 2 && (firstHole == 6 || firstHole == 15)) {
            // Bits firstHole-5 through firstHole+3 cover one nine: firstHole 6 tests bits 1 to 9,
            // firstHole 15 bits 10 to 18. The total cell goes grey when no hole of that nine is
            // marked complete.
            if ((completedMask & (1 << firstHole + 3 + 1) - 1 & ~((1 << firstHole - 5) - 1)) == 0) {
               g.setColor(6052956);
            }
         } else if (firstHole + cell == currentHole % 18 + 1) {
            if (highlight) {
               g.setColor(12867074);
            } else {
               g.setColor(16023808);
            }
         } else if ((completedMask & 1 << firstHole + cell) == 0) {
            g.setColor(6052956);
         }

         int width = cellWidth - 1;
         // The last cell stretches to the screen edge to absorb the rounding of cellWidth. With
         // right 176, firstCellX 32 and 6 cells, cellWidth is 28, so the fifth cell starts at 144
         // and is 31 wide instead of 27.
         if (cell == cells - 2) {
            width = screenWidth - (firstCellX + cell * cellWidth) - 1;
         }

         // A non-negative greyRow overrides every colour chosen above. drawScoreTable passes -1 so
         // its rows keep them.
         if (greyRow >= 0) {
            g.setColor(6052956);
         }

         g.fillRect(firstCellX + cell * cellWidth, top, width, height);
      }

      return cellWidth;
   }

   public static final void drawScoreTable(Graphics g, int y, boolean firstBlock, boolean front) {
      int holeOffset = front ? 0 : 9;
      int blockOffset = firstBlock ? 0 : 5;
      int columns = firstBlock ? 5 : 4;
      int cellWidth = 0;

      for(int row = 0; row < 3; ++row) {
         // Six cells give five columns after the label. The second block labels only four holes,
         // leaving its fifth cell for the total. firstHole is the first hole shown, e.g. 15 for
         // the back nine's second block.
         cellWidth = drawScoreRow(g, 0, y + row * (rowHeight + 2), screenWidth, rowHeight + 1, screenWidth / 6 + drawX, 6, 87296, 1732356, holeOffset + blockOffset + 1, row == 0, -1);
      }

      font2.setStyle(0);
      int labelId = 45;

      for(int row = 0; row < 3; ++row) {
         if (row == 1) {
            labelId = 67;
         }

         if (row == 2) {
            labelId = 68;
         }

         font2.drawText(g, getString(labelId), screenWidth / 12 + 2 * drawX / 5, y + row * (rowHeight + 2) + rowHeight / 2, 3);
      }

      int headerY = y + rowHeight / 2;

      for(int column = 0; column < columns; ++column) {
         int x = screenWidth / 6 + (column + 1) * drawX / 5 + column * cellWidth + cellWidth / 2;
         String number = "" + (column + 1 + holeOffset + blockOffset);
         font2.drawText(g, number, x, headerY, 3);
      }

      int start = gameMode == 1 ? 18 : 0;

      for(int hole = start; hole < start + 18; ++hole) {
         // The byte copy needs scores within -128..127, with 127 left for the no-score marker.
         // gameMode 1 reads the second 18 entries of holeScores.
         frontScores[hole - start] = (byte)players[0].holeScores[hole];
         backScores[hole - start] = (byte)players[1].holeScores[hole];
      }

      for(int player = 0; player < 2; ++player) {
         byte[] scores = player == 0 ? frontScores : backScores;
         int rowY = y + (1 + player) * (rowHeight + 2) + rowHeight / 2;
         int column = 0;

         for(int index = holeOffset + blockOffset; column < columns; ++column) {
            byte score;
            // 127 marks a hole without a score
            if ((score = scores[index]) != 127) {
               String text = "" + score;
               // With menuSelection 0 a zero shows as "-". Otherwise positive scores get a leading
               // '+', e.g. "+2".
               if (menuSelection == 0) {
                  if (score == 0) {
                     text = "-";
                  }
               } else if (score > 0) {
                  text = '+' + text;
               }

               int x = screenWidth / 6 + (column + 1) * drawX / 5 + column * cellWidth + cellWidth / 2;
               g.setColor(backgroundColor);
               font2.drawText(g, text, x, rowY, 3);
            }

            ++index;
         }

         if (!firstBlock) {
            int total = 0;

            for(int hole = 0; hole < 18; ++hole) {
               // With holesPerRound 1 the total is the plain sum of scored holes, skipping the 127
               // marker.
               if (holesPerRound == 1) {
                  byte score;
                  if ((score = scores[hole]) != 127) {
                     total += score;
                  }
               } else if (frontScores[hole] != 127
                  && (player == 0 && frontScores[hole] <= backScores[hole] || player == 1 && frontScores[hole] >= backScores[hole])) {
                  ++total;
               }
            }

            int totalX = drawX + 5 * cellWidth + cellWidth / 2;
            String totalText = "" + total;
            // The second player's total appears only when actionType is nonzero.
            if (actionType != 0 || player == 0) {
               font2.drawText(g, totalText, totalX, rowY, 3);
            }
         }
      }

      if (!firstBlock) {
         int totalX = drawX + 5 * cellWidth + cellWidth / 2;
         font2.drawText(g, getString(76), totalX, y + rowHeight / 2, 3);
      }

   }

   public final void drawTotals(Graphics g) {
      // Nothing is drawn or handled while cupRadius is 0.
      if (cupRadius != 0) {
         g.setColor(-16777216);
         g.fillRect(0, 0, screenWidth, screenHeight);
         drawCentered(g, 16023808, 16777215, 1732356);
         int top = drawButton(g, barHeight, true) + (layoutConstantG + Sprite.lineHeight);
         String[] names = new String[6];
         // per entry: strokes relative to par, holes played, total strokes
         int[][] stats = new int[6][3];

         for(int entry = 0; entry <= 5; ++entry) {
            names[entry] = "";
            int strokes = 0;
            stats[entry][0] = 0;
            stats[entry][1] = 1;
            stats[entry][2] = 0;
            if (entry == 0) {
               names[entry] = players[0].getLabel();
               int start = gameMode == 1 ? 18 : 0;

               for(int hole = start; hole < start + 18; ++hole) {
                  frontScores[hole - start] = (byte)players[0].holeScores[hole];
               }

               for(int hole = 0; hole < currentHole % 18; ++hole) {
                  if (frontScores[hole] != 127) {
                     // Adding frameIndices[hole] to the relative score gives the hole's strokes,
                     // so 4 and -1 give 3.
                     strokes += frameIndices[hole] + frontScores[hole];
                     stats[entry][0] += frontScores[hole];
                  }
               }

               if (players[0].hasBonus) {
                  strokes += frameIndices[currentHole] + players[0].holeScores[currentHole];
                  stats[entry][0] += players[0].holeScores[currentHole];
               }

               // Holes counted are those before the current one, plus the current one with
               // hasBonus. Index 4 gives 4, or 5 with hasBonus.
               stats[entry][1] = currentHole % 18 - (players[0].hasBonus ? 0 : 1) + 1;
            } else {
               names[entry] = getString(231 + entry - 1);

               // The bound is inclusive, so charges[entry - 1] + 1 holes are summed.
               for(int hole = 0; hole <= charges[entry - 1]; ++hole) {
                  strokes += hazardMap[entry - 1][hole] + frameIndices[hole];
                  stats[entry][0] += hazardMap[entry - 1][hole];
               }

               stats[entry][1] = charges[entry - 1] % 18 + 1;
            }

            stats[entry][2] += strokes;
         }

         int cellWidth = 0;

         for(int row = 0; row < 7; ++row) {
            // Row 0 is the header. Later rows take the alternate colours when their highlightFlags
            // entry is 0.
            if (row > 0 && highlightFlags[row - 1] == 0) {
               cellWidth = drawScoreRow(g, 0, top + row * (rowHeight + 2), screenWidth, rowHeight + 1, screenWidth / 3, 4, 12867074, 16023808, 0, false, row);
            } else {
               cellWidth = drawScoreRow(g, 0, top + row * (rowHeight + 2), screenWidth, rowHeight + 1, screenWidth / 3, 4, 87296, 1732356, 0, false, row);
            }
         }

         font2.setStyle(0);
         int rowY = top + (rowHeight + 2 >> 1);
         font2.drawText(g, getString(363), screenWidth / 6, rowY, 3);
         font2.drawText(g, getString(151), screenWidth / 3 + cellWidth / 2, rowY, 3);
         font2.drawText(g, getString(66), screenWidth / 3 + cellWidth + cellWidth / 2, rowY, 3);
         font2.drawText(g, getString(76), screenWidth / 3 + 2 * cellWidth + cellWidth / 2, rowY, 3);

         // Print entries sorted by score, lowest first
         for(int rank = 0; rank <= 5; ++rank) {
            int best = 0;

            for(int entry = 1; entry <= 5; ++entry) {
               if (stats[entry][0] < stats[best][0]) {
                  best = entry;
               }
            }

            rowY += rowHeight + 2;
            font2.drawText(g, names[best], screenWidth / 6, rowY, 3);
            font2.drawText(g, String.valueOf(stats[best][0]), screenWidth / 3 + cellWidth / 2, rowY, 3);
            font2.drawText(g, String.valueOf(stats[best][1]), screenWidth / 3 + cellWidth + cellWidth / 2, rowY, 3);
            font2.drawText(g, String.valueOf(stats[best][2]), screenWidth / 3 + 2 * cellWidth + cellWidth / 2, rowY, 3);
            // Selection sort on column 0: the printed entry is raised to 10000 so later passes
            // skip it. Ties go to the lower entry index, and real scores must stay below 10000.
            stats[best][0] = 10000;
         }

         drawIcon(g, 1732356, 4034652, 11457539);
         if (returnState == -1 && (keyBuffer & 2101248) != 0) {
            playSound3(8, 1, 100, 1);
            state = 0;
            // Index 17 modulo 18 is the last hole of the round, which leads to state 18 instead of
            // the next hole.
            if (currentHole % 18 != 17) {
               nextState = 25;
            } else {
               nextState = 18;
               menuCursor2 = 2;
            }

         } else {
            if ((keyBuffer & 20971520) != 0) {
               freeBuffers();
               state = 0;
               if (returnState != -1) {
                  nextState = returnState;
               } else {
                  nextState = 6;
               }
            }

         }
      }
   }

   final void drawHoleSelection(Graphics g) {
      int end = 0;
      if (state == 1) {
         // State 1 only resets scrolling to the top and rebuilds one pixel row for the text band.
         // Drawing happens in state 2.
         aimHistory = new int[30];
         aimHistory[0] = 0;
         aimStep = 0;
         colorPalette = new int[screenWidth - leftMargin];

         for(int i = 0; i < screenWidth - leftMargin; ++i) {
            colorPalette[i] = -1895825408;
         }
      } else if (state == 2) {
         g.setClip(0, 0, screenWidth, screenHeight);
         if (background == null) {
            loadSplashImage();
         }

         g.drawImage(background, 0, 0, 20);
         smallFont.setStyle(0);
         smallFont.drawText(g, getString(currentHole < 18 ? 91 : 100), screenWidth / 2, hintTimer, 17);
         drawLabel(g, 16777215, 0, "< " + getString(45).toLowerCase() + " " + (currentHole + 1) + " >", screenWidth / 2, ballSpeed, 17);
         drawLabel(
            g,
            16777215,
            0,
            getString(268 + courseIndex2) + " " + String.valueOf(courseData[courseIndex2][currentHole]) + " " + getString(96),
            screenWidth / 2,
            screenHeight - barHeight2 - glowRows,
            17
         );
         // Results of 8 or more are not shown. A result of 0 shows 1 - frameIndices[currentHole],
         // e.g. -2 for 3. Others show result - 4, e.g. -1 for 3.
         if (bestRound != null && bestRound.holeResults[currentHole] < 8) {
            int value;
            if (bestRound.holeResults[currentHole] == 0) {
               value = 1 - frameIndices[currentHole];
            } else {
               value = bestRound.holeResults[currentHole] - 1 - 3;
            }

            drawLabel(g, 16777215, 0, getString(338) + " " + value, screenWidth / 2, screenHeight - barHeight2 - (glowRows << 1), 17);
         }

         splitX = screenWidth - screenWidth / 3;
         int line = 0;

         try {
            for(; line < layoutConstantJ; ++line) {
               // With scan length 0 every line repeats the same row, and processAlpha true blends
               // its alpha over the background.
               g.drawRGB(colorPalette, 0, 0, leftMargin / 2, layoutConstantI + line, screenWidth - leftMargin, 1, true);
            }

            int consumed = aimHistory[aimStep];
            int row = 0;
            // Both scroll flags are recomputed on each draw and read by the key handling below.
            autoAim = false;
            animating = false;
            String text = getString(currentHole < 18 ? 271 + currentHole : 365 + currentHole - 18);
            int offset = 0;
            boolean finished;

            // Word-wrap the hole description, starting at the current scroll position
            do {
               finished = false;
               offset += consumed;
               if (row == 1) {
                  // The second line's start becomes the next page's start, so each scroll step
                  // moves one line. A first line of 20 characters from offset 40 stores 60.
                  aimHistory[aimStep + 1] = offset;
               }

               String rest = text.substring(offset);
               int x = 10;
               boolean lineFull = false;
               consumed = 0;

               do {
                  int space;
                  // When the position sits on a space, the search starts after it so the same
                  // space is not found again.
                  if ((space = rest.charAt(consumed) == ' ' ? rest.indexOf(32, consumed + 1) : rest.indexOf(32, consumed)) == -1) {
                     font.setText(rest);
                     if (Sprite.glyphWidth <= maxWidth) {
                        end = rest.length();
                        lineFull = true;
                        finished = true;
                     } else {
                        lineFull = true;
                     }
                  } else {
                     font.setText(rest.substring(0, space - 1));
                     if (leftMargin + Sprite.glyphWidth <= maxWidth) {
                        end = space;
                     } else {
                        lineFull = true;
                     }
                  }

                  // Every fit test reads Sprite.glyphWidth straight after setText, which leaves
                  // the measured width there.
                  font.setText(rest);
                  if (!lineFull || Sprite.glyphWidth <= maxWidth) {
                     String word = rest.substring(consumed, end);
                     // Lines are 13 pixels apart.
                     drawLabel(g, 16777215, 0, word, x, layoutConstantI + 4 + row * 13, 20);
                     font.setText(word + " ");
                     x += Sprite.glyphWidth;
                  }

                  if (!finished) {
                     // Step over one separating space so the next word starts at a letter.
                     consumed = rest.charAt(end) == ' ' ? end + 1 : end;
                  }
               } while(!lineFull);

               if (!finished) {
                  ++row;
               }
            } while(row < roundLimit && !finished);

            // Up arrow when the text can scroll back
            if (aimHistory[aimStep] > 0) {
               g.setColor(16711680);
               autoAim = true;
               g.drawLine(screenWidth / 2 - 1, layoutConstantI - 5, screenWidth / 2 + 1, layoutConstantI - 5);
               g.drawLine(screenWidth / 2 - 2, layoutConstantI - 4, screenWidth / 2 + 2, layoutConstantI - 4);
               g.drawLine(screenWidth / 2 - 3, layoutConstantI - 3, screenWidth / 2 + 3, layoutConstantI - 3);
               g.setColor(0);
               g.drawLine(screenWidth / 2 - 4, layoutConstantI - 2, screenWidth / 2 + 4, layoutConstantI - 2);
               g.drawLine(screenWidth / 2 - 4, layoutConstantI - 3, screenWidth / 2, layoutConstantI - 6);
               g.drawLine(screenWidth / 2 + 4, layoutConstantI - 3, screenWidth / 2, layoutConstantI - 6);
            }

            // Down arrow when more text follows
            if (row >= roundLimit) {
               g.setColor(16711680);
               animating = true;
               g.drawLine(
                  screenWidth / 2 - 1, layoutConstantI + layoutConstantJ + 5, screenWidth / 2 + 1, layoutConstantI + layoutConstantJ + 5
               );
               g.drawLine(
                  screenWidth / 2 - 2, layoutConstantI + layoutConstantJ + 4, screenWidth / 2 + 2, layoutConstantI + layoutConstantJ + 4
               );
               g.drawLine(
                  screenWidth / 2 - 3, layoutConstantI + layoutConstantJ + 3, screenWidth / 2 + 3, layoutConstantI + layoutConstantJ + 3
               );
               g.setColor(0);
               g.drawLine(
                  screenWidth / 2 - 4, layoutConstantI + layoutConstantJ + 2, screenWidth / 2 + 4, layoutConstantI + layoutConstantJ + 2
               );
               g.drawLine(
                  screenWidth / 2 - 4, layoutConstantI + layoutConstantJ + 3, screenWidth / 2, layoutConstantI + layoutConstantJ + 6
               );
               g.drawLine(
                  screenWidth / 2 + 4, layoutConstantI + layoutConstantJ + 3, screenWidth / 2, layoutConstantI + layoutConstantJ + 6
               );
            }
         } catch (Exception ex) {
            ErrorLogger.log(ex, "doSelectHole");
         }
      }

      if (state >= 2) {
         g.setClip(0, screenHeight - barHeight2, screenWidth, ballRadius);
         g.drawImage(background, 0, 0, 20);
         drawScrollingTitle(g, getString(94), messageY);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      drawSoftKeys(g, getString(89), getString(87));
      if ((keyBuffer & 1024) != 0 && autoAim) {
         state = 1;
         --aimStep;
         return;
      }

      if ((keyBuffer & 65536) != 0 && animating) {
         ++aimStep;
         state = 1;
         return;
      }

      if ((keyBuffer & 4096) != 0) {
         // Adding the course length first keeps the operand non-negative, so on 18 holes index 0
         // goes to 17.
         currentHole = (courseLengths[courseIndex2] + (currentHole - 1)) % courseLengths[courseIndex2];
         state = 0;
         return;
      }

      if ((keyBuffer & 16384) != 0) {
         currentHole = (currentHole + 1) % courseLengths[courseIndex2];
         state = 0;
         return;
      }

      if ((keyBuffer & 2101248) != 0) {
         playSound3(8, 1, 100, 1);
         nextState = 23;
         difficultyLevel = currentHole;
         state = 0;
         // The transition starts only when not busy, but resetItems runs either way.
         if (!busy) {
            beginTransition();
         }

         resetItems();
         return;
      }

      if ((keyBuffer & 20971520) != 0) {
         state = 0;
         if (actionType == 3) {
            nextState = 18;
            menuCursor2 = 0;
            return;
         }

         nextState = 29;
         return;
      }

      if ((keyBuffer & 262144) != 0) {
         // Cycles through three courses, and state 1 rebuilds the page.
         courseIndex2 = (courseIndex2 + 1) % 3;
         state = 1;
      }
   }
}
