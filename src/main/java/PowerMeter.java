/*
 * Runs a two-stage power meter on a bar of 12 cells. The first fire press starts power rising and
 * falling. A second press locks it, snapping to the target when it lands inside the hit zone. The
 * locked value then launches a return run, and a third press must stop it within the marker width
 * of 100. handleInput reads and consumes the fire key and calls update, which advances the state
 * machine one tick. paint and paintOverlay draw the bar, zone, cursors and labels from the same
 * static fields, so setScale must run first to fix barLength, targetPower and the zone.
 */
import javax.microedition.lcdui.Graphics;

final class PowerMeter {
    /**
     * Supplies the player flags that gate painting and the distance shown in the range labels.
     */
    private Engine host;
    /**
     * Counts update ticks in state 4; the run only starts moving once it exceeds 1, so the first
     * two ticks are a pause.
     */
    private int pauseTicks;
    /**
     * Set when the lock lands in the hit zone; getProgress then reports barLength instead of
     * lockedPower.
     */
    private boolean perfectHit;
    private boolean accuracyHit;
    private int barLength;
    /**
     * Ratio with 1024 meaning 1.0; setScale raises it when a short length is stretched to
     * minScale, and getProgress divides by it to undo the stretch.
     */
    static int scaleFactor = 1024;
    static int minScale = 60;
    static boolean firePressed;
    static boolean showHud = true;
    /**
     * 0 idle, 1 charging, 2 post-perfect pause, 3 after lock, 4 return run, 5 and 6 panel slide
     * after a hit or miss, 8 finished.
     */
    static int state;
    // power values are 16.16 fixed point; 6553600 is 100
    static int power;
    /**
     * Per-tick change of power, in the same 16.16 units; accel is in turn added to velocity each
     * tick.
     */
    static int velocity;
    static int accel;
    static int targetPower;
    /**
     * Power captured by the second press, or targetPower after a zone hit.
     */
    static int lockedPower;
    /**
     * Power where the return run was stopped; cleared to 0 on an accuracy hit.
     */
    static int hitPower;
    /**
     * zoneMin and zoneMax are pixel offsets within the 96-pixel cell run, kept inside 0..96 by
     * updateLayout.
     */
    static int zoneMax;
    static int zoneMin;
    public static int barY = 204;
    public static int animTicks;
    /**
     * Counts down once per drawBar call, not per update, and makes the frame blink while above 0.
     */
    public static int flashTimer;
    /**
     * Bit 1 is set during the post-perfect pause and bit 2 on an accuracy hit; both are cleared
     * when a new charge starts.
     */
    static int resultFlags;
    static int stepSpeed = 3;
    static int[] cellColors = new int[]{16518660, 16528644, 16607492, 16687108, 16633860, 16641540, 15987460, 14676996, 13104388, 11335428, 9566212, 7993604};
    static int[] zoneColors = new int[]{16518660, 16281088, 16289596, 16701444, 15334916};
    static int panelHeight = 29;
    static int borderWidth = 3;
    static int barLeft;
    static int barPixelWidth;
    static int barThickness = 8;
    static int panelSpan = 37;
    /**
     * How far the bottom panel and bar have slid down in states 5 and 6; drawSlide shrinks its
     * clip by this amount.
     */
    static int slideShift;
    static int cellSize = 8;
    static int cellCount = 12;
    static int difficulty;
    static int labelY = -1;

    final boolean isIdle() {
        if (state == 0) {
            return true;
        }
        return false;
    }

    final boolean isDone() {
        if (state == 8) {
            return true;
        }
        return false;
    }

    final boolean isReturnRun() {
        if (state == 4) {
            return true;
        }
        return false;
    }

    PowerMeter(Engine host) {
        this.host = host;
    }

    final void reset() {
        // resetLayout also sets state to 0, so the meter ends idle with power cleared and the zone
        // recomputed.
        this.pauseTicks = 0;
        state = 0;
        this.resetLayout();
        slideShift = 0;
        this.accuracyHit = false;
        this.perfectHit = false;
    }

    /**
     * Lengths below minScale are drawn at minScale and the stretch is kept in scaleFactor. For
     * example, length 30 gives (60 << 10) / 30 = 2048. Zero is bumped to 1 so the division cannot
     * fail.
     */
    final void setScale(int length) {
        if (length < minScale) {
            if (length == 0) {
                length = 1;
            }

            scaleFactor = (minScale << 10) / length;
            length = minScale;
        } else {
            scaleFactor = 1024;
        }

        this.barLength = length;
        // The target is the length in 16.16, so a zone hit locks power at exactly barLength.
        targetPower = length << 16;
        this.resetLayout();
        slideShift = 0;
        barY = MenuScreen.screenHeight - 14;
    }

    /**
     * Both branches divide by scaleFactor to undo the setScale stretch. With length 30 stretched
     * to 60 and scaleFactor 2048, a perfect hit returns (60 << 10) / 2048 = 30. Otherwise
     * lockedPower >> 6 turns 16.16 into a value times 1024, so a lock at 50 gives 51200 / 2048 =
     * 25.
     */
    final int getProgress() {
        if (this.perfectHit) {
            return (this.barLength << 10) / scaleFactor;
        } else {
            return (lockedPower >> 6) / scaleFactor;
        }
    }

    /**
     * Gives 256 per 20 power short of 100, so a hit at 90 scores 10 * 256 / 20 = 128. A hit inside
     * the marker (accuracyHit) scores 0.
     */
    final int getAccuracyError() {
        return this.accuracyHit ? 0 : (6553600 - hitPower) * 256 / 1310720;
    }

    final void clearPulse() {
        // Restarts the two-tick pause of the return run when called during state 4.
        if (this.pauseTicks >= 1) {
            this.pauseTicks = 0;
        }

    }

    final void handleInput() {
        // Bit 8192 is the fire key; it is cleared at once so one press is seen by only one update.
        firePressed = (MenuScreen.pressedKeys & 8192) != 0;
        MenuScreen.pressedKeys &= -8193;
        // A press or a pending release request hides hint 22 and turns engine scrolling on;
        // otherwise scrolling is turned off.
        if (!firePressed && !Engine.releaseRequested) {
            Engine.scrolling = false;
        } else {
            Overlay.hints[22].visible = false;
            Overlay.hints[22].enabled = false;
            Engine.releaseRequested = false;
            Engine.scrolling = true;
        }

        this.update();
    }

    final void paint(Graphics graphics) {
        // Only the human player's meter is drawn.
        if ((this.host.player.flags & MenuItem.HUMAN) == 0) {
            return;
        }

        drawBar(graphics, showHud);
        this.drawMarker(graphics);
    }

    /**
     * Must run while accel still holds the charging value of 20480, because accel is overwritten
     * afterwards. At power 100 the energy is 20480 * 96 * 100 / 100 * 2 = 3932160, whose integer
     * root 1982 is shifted to a velocity of 507392. The run then slows by 16384 per tick.
     */
    public static final void launch() {
        int energy = accel * (cellCount * cellSize) * (power >> 16) / 100 << 1;
        velocity = (int)Math.sqrt(energy) << 8;
        accel = -16384;
        state = 4;
    }

    static final int getPadding() {
        // Hard difficulty (2) widens the hit zone from 2 to 6 pixels.
        return difficulty == 2 ? 6 : 2;
    }

    /**
     * Centres the hit zone on barLength in pixel space, then shifts it back inside 0..96 while
     * keeping its width. Bar length 60 with padding 2 gives a centre of 57, so zoneMin is 56 and
     * zoneMax 59.
     */
    final void updateLayout() {
        int center;
        zoneMax = center = barLength * (cellSize * cellCount) / 100;
        zoneMax += getPadding();
        zoneMin = center - (getPadding() >> 1);
        if (zoneMax > cellSize * cellCount) {
            zoneMin -= zoneMax - cellSize * cellCount;
            zoneMax = cellSize * cellCount;
        }

        if (zoneMin < 0) {
            zoneMax += -zoneMin;
            zoneMin = 0;
        }

    }

    /**
     * Clears power, timers and state, and rebuilds the zone from the current barLength.
     */
    public final void resetLayout() {
        power = 0;
        lockedPower = 0;
        animTicks = 0;
        flashTimer = 0;
        state = 0;
        barY = MenuScreen.screenHeight - 14;
        this.updateLayout();
    }

    public final void update() {
        // Fire is sampled once so every branch of this tick sees the same press.
        boolean pressed = firePressed;
        switch(state) {
        case 0:
            // The first press starts charging from zero speed with a rising acceleration.
            if (pressed) {
                resultFlags = 0;
                velocity = 0;
                accel = 20480;
                state = 1;
                return;
            }

            if ((MenuScreen.pressedKeys & 6378496) != 0) {
                return;
            }
            break;
        case 1:
            int hitPixel;
            if (pressed) {
                lockedPower = power;
                power = 0;
                // Converts the locked power into a pixel offset on the 96-pixel run. For example,
                // 60 gives 60 * 96 / 100 = 57, which lies inside the 56..59 zone.
                hitPixel = (lockedPower >> 16) * (cellCount * cellSize) / 100;

                if (hitPixel >= zoneMin && hitPixel <= zoneMax) {
                    MenuScreen.playSound(4, 1, 100, 1);
                    // Snaps to the target and enters a pause in which power counts ticks from 0.
                    // animTicks jumps by 10 so the cell flash in drawMeter is short.
                    lockedPower = targetPower;
                    if (lockedPower >> 16 == 100) {
                        flashTimer = 12;
                    }

                    state = 2;
                    animTicks += 10;
                    this.perfectHit = true;
                    return;
                }

                if (lockedPower >> 16 == 100) {
                    flashTimer = 12;
                }

                // A miss keeps the raw locked value and goes straight to state 3.
                power = lockedPower;
                state = 3;
                return;
            }

            // Power rests one tick at 100 before turning back. The extra subtraction of accel
            // cancels the addition on the next tick, so the fall starts at the same speed the rise
            // ended with.
            if (power == 6553600 && velocity > 0) {
                velocity = -velocity;
                velocity -= accel;
            } else {
                velocity += accel;
                power += velocity;
                if (velocity > 0) {
                    if (power >= 6553600) {
                        power = 6553600;
                        return;
                    }
                } else if (power <= 0) {
                    power = 0;
                    state = 0;
                }
            }
            break;
        case 2:
            ++animTicks;
            resultFlags |= 1;
            // Power is 0 here after the lock, so it counts the pause ticks; after 11 ticks the
            // locked value is restored.
            ++power;
            if (power > 10) {
                power = lockedPower;
                state = 3;
            }
            break;
        case 3:
            ++animTicks;
            // While still rising, power keeps climbing until it reaches 100 and only then
            // launches. A falling meter launches at once from its current power.
            if (velocity > 0) {
                velocity += accel;
                power += velocity;
                if (power >= 6553600) {
                    power = 6553600;
                    velocity = 0;
                    launch();
                    // Mirrors power so the return run counts up from the far side; at 100 it
                    // starts from 0.
                    power = 6553600 - power;
                }
            } else {
                launch();
                power = 6553600 - power;
            }
            break;
        case 4:
            ++animTicks;
            if (this.pauseTicks++ > 1) {
                // The run ends on a press or once power passes a limit above 100 (6553600). The
                // speed is floored at 131072 per tick with acceleration removed, so the cursor
                // never stalls.
                if (!pressed && power <= 7645866) {
                    velocity += accel;
                    if (velocity < 131072) {
                        accel = 0;
                        velocity = 131072;
                    }

                    power += velocity;
                } else {
                    hitPower = power;
                    // A hit needs the stop within the marker width of 100. For example, 101 is a
                    // hit with width 1, while 103 is a hit only with width 3 on hard difficulty.
                    if (Math.abs((hitPower >> 16) - 100) <= getMarkerWidth()) {
                        resultFlags |= 2;
                        hitPower = 0;
                        state = 5;
                        this.pauseTicks = 0;
                        this.accuracyHit = true;
                        MenuScreen.playSound(4, 1, 100, 1);
                    } else {
                        state = 6;
                        this.pauseTicks = 0;
                    }
                }
            }
            break;
        case 5:
            barY += stepSpeed;
            slideShift += stepSpeed;
            Engine.scrolling = true;
            // The slide ends once slideShift passes 32 (29 + 3). At stepSpeed 3 that takes 11
            // ticks, and then hints 0 and 1 are hidden.
            if (slideShift > panelHeight + borderWidth) {
                state = 8;
                Engine.scrolling = false;
                Overlay.hints[0].visible = false;
                Overlay.hints[0].enabled = false;
                Overlay.hints[1].visible = false;
                Overlay.hints[1].enabled = false;
            }
            break;
        case 6:
            barY += stepSpeed;
            slideShift += stepSpeed;
            Engine.scrolling = true;
            if (slideShift > panelHeight + borderWidth) {
                state = 8;
                Engine.scrolling = false;
                Overlay.hints[0].visible = false;
                Overlay.hints[0].enabled = false;
                Overlay.hints[1].visible = false;
                Overlay.hints[1].enabled = false;
            }
        }

    }

    static final void drawPanel(Graphics graphics) {
        // Fills a black strip of panelHeight with a border of borderWidth under it, clipped to
        // that band at the top of the screen.
        graphics.setClip(0, 0, MenuScreen.screenWidth, panelHeight + borderWidth);
        graphics.setColor(0);
        graphics.fillRect(0, 0, MenuScreen.screenWidth, panelHeight);
        graphics.setColor(65535);
        graphics.fillRect(0, panelHeight, MenuScreen.screenWidth, borderWidth);
    }

    static final void drawSlide(Graphics graphics) {
        // The bottom panel moves down by slideShift and its clip shrinks by the same amount, so at
        // slideShift 32 nothing is left to draw.
        graphics.setClip(0, MenuScreen.screenHeight - panelHeight - borderWidth + slideShift, MenuScreen.screenWidth, panelHeight + borderWidth - slideShift);
        graphics.setColor(65535);
        graphics.fillRect(0, MenuScreen.screenHeight - panelHeight - borderWidth + slideShift, MenuScreen.screenWidth, borderWidth);
        graphics.setColor(0);
        graphics.fillRect(0, MenuScreen.screenHeight - panelHeight + slideShift, MenuScreen.screenWidth, panelHeight - slideShift);
    }

    static final void drawBar(Graphics graphics, boolean withSlide) {
        // The slide is also redrawn while charging sits at zero power.
        if (withSlide || state == 1 && power == 0) {
            drawSlide(graphics);
        }

        // The frame colour alternates every two paint calls while flashTimer runs.
        graphics.setColor((flashTimer & 3) < 2 ? 9737876 : 16777215);
        if (flashTimer > 0) {
            --flashTimer;
        }

        // The frame spans 14 cells (112 pixels at cellSize 8), centred on the screen.
        barLeft = MenuScreen.screenWidth - cellSize * 14 >> 1;
        barPixelWidth = cellSize * 14;
        graphics.drawLine(barLeft - 1, barY, barLeft + barPixelWidth, barY);
        graphics.drawLine(barLeft - 1, barY + barThickness - 1, barLeft + barPixelWidth, barY + barThickness - 1);
        graphics.drawLine(barLeft - 2, barY + 1, barLeft - 2, barY + barThickness - 1 - 1);
        graphics.drawLine(barLeft + barPixelWidth + 1, barY + 1, barLeft + barPixelWidth + 1, barY + barThickness - 1 - 1);
        graphics.setColor(0);
        int dividerX = barLeft - 1;

        // Three dividers every three cells split the bar into quarters, at 24, 48 and 72 pixels
        // from the left edge.
        for(int i = 0; i < 3; ++i) {
            dividerX += cellSize * 3;
            graphics.drawLine(dividerX, barY, dividerX, barY + barThickness - 1);
        }

    }

    /**
     * Fill grows from the right end leftward. For example, value 50 fills 48 pixels, so fillEdge
     * is the left edge plus 48. Cells 0 to 5 stay grey and cells 6 to 11 take their colours, and a
     * cell the edge crosses is split in two.
     */
    static final void drawMeter(Graphics graphics, int value) {
        int filled = (value >> 16) * (cellSize * cellCount) / 100;
        int fillEdge = (MenuScreen.screenWidth - (cellCount + 2) * cellSize) / 2 + cellSize * cellCount - filled;
        int cellX = MenuScreen.screenWidth - (cellCount + 2) * cellSize >> 1;

        for(int cell = 0; cell < cellCount; ++cell) {
            int cellColor;
            // animTicks 0 shows the per-cell colours, 1 to 12 blink every two ticks, and above 12
            // all cells turn solid.
            if (animTicks == 0) {
                cellColor = cellColors[cell];
            } else if (animTicks <= 12) {
                if ((animTicks & 3) < 2) {
                    cellColor = 16777215;
                } else {
                    cellColor = 16518660;
                }
            } else {
                cellColor = 16518660;
            }

            if (cellX < fillEdge - cellSize + 1) {
                graphics.setColor(4802889);
                graphics.fillRect(cellX, barY + 2, cellSize - 1, 4);
            } else if (cellX < fillEdge) {
                graphics.setColor(4802889);
                graphics.fillRect(cellX, barY + 2, fillEdge - cellX, 4);
                graphics.setColor(cellColor);
                graphics.fillRect(fillEdge, barY + 2, cellSize - 1 + cellX - fillEdge, 4);
            } else {
                graphics.setColor(cellColor);
                graphics.fillRect(cellX, barY + 2, cellSize - 1, 4);
            }

            cellX += cellSize;
        }

        graphics.setColor(4802889);

        // Two more grey cells fill the rest of the 14-cell frame.
        for(int i = 0; i < 2; ++i) {
            graphics.fillRect(cellX, barY + 2, cellSize - 1, 4);
            cellX += cellSize;
        }

        if (state >= 2) {
            int rightX;
            int leftX = (MenuScreen.screenWidth - (cellSize * cellCount + (cellSize * 2 - 1)) >> 1) + cellSize * cellCount - (cellSize - 1 << 1) - 1 - 1;
            rightX = leftX + (cellSize - 1 << 2) + 2;
            int markerWidth = getMarkerWidth();
            // The number of gradient steps shrinks as the marker widens, so the gradient from both
            // sides stops at the marker.
            int steps = (cellSize - 1 << 1) + 1 - markerWidth;

            // colour gradient converging on the target zone from both sides
            for(int step = 0; step < steps; ++step) {
                graphics.setColor(zoneColors[step * 4 / steps]);
                graphics.fillRect(leftX, barY + 2, 1, 4);
                graphics.fillRect(rightX, barY + 2, 1, 4);
                ++leftX;
                --rightX;
            }

            // The marker is 2 * markerWidth + 1 pixels wide, just left of the cell run's right
            // end. It blinks by MenuScreen.state once past state 2.
            leftX = (MenuScreen.screenWidth - (cellSize * cellCount + (cellSize * 2 - 1)) >> 1) + cellSize * cellCount - 1 - markerWidth;
            rightX = markerWidth << 1;
            if ((MenuScreen.state & 3) > 1 && state > 2) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(65280);
            }

            graphics.fillRect(leftX, barY, rightX + 1, 8);
        }

    }

    static final int getMarkerWidth() {
        return difficulty == 2 ? 3 : 1;
    }

    /**
     * offset counts pixels leftward from the right end of the cell run. The box is centred on that
     * point, and vertically on the 8-pixel bar.
     */
    static final void drawLabelBox(Graphics graphics, int offset, int color, int width, int height) {
        int boxX = (MenuScreen.screenWidth - cellSize * 14 >> 1) + cellSize * cellCount - offset;
        boxX -= width + 1 >> 1;
        int boxY = barY - (height - 8 >> 1);
        graphics.setColor(-16777216);
        graphics.drawRect(boxX - 1, boxY, width + 1, height - 1);
        graphics.setColor(color);
        graphics.fillRect(boxX, boxY + 1, width, height - 2);
    }

    final void drawMarker(Graphics graphics) {
        int promptOffset = -1;
        int labelOffset = -1;
        boolean showCursor = false;
        int cursorOffset = 0;
        // Each state chooses the value the meter shows and where the cursor sits; from state 2 on
        // the meter shows the locked value.
        int meterValue = power;
        switch(state) {
        case 0:
            showCursor = true;
            labelOffset = 0;
            break;
        case 1:
            showCursor = state == 1;
            cursorOffset = (power >> 16) * (cellSize * cellCount) / 100;
            labelOffset = power >> 16;
            break;
        case 2:
            showCursor = state == 1;
            meterValue = lockedPower;
            cursorOffset = (power >> 16) * (cellSize * cellCount) / 100;
            labelOffset = power >> 16;
            break;
        case 3:
            showCursor = true;
            cursorOffset = (power >> 16) * (cellSize * cellCount) / 100;
            meterValue = lockedPower;
            promptOffset = 10 - (power << 1);
            break;
        case 4:
            meterValue = lockedPower;
            showCursor = true;
            // In the return run, power is measured from the opposite end, so the cursor moves left
            // to right as power grows.
            cursorOffset = cellSize * cellCount - (power >> 16) * (cellSize * cellCount) / 100;
            promptOffset = 0;
            break;
        case 5:
        case 6:
            meterValue = lockedPower;
            cursorOffset = cellSize * cellCount - (power >> 16) * (cellSize * cellCount) / 100;
            // The offset is kept at least 1 so the box stays inside the cell run.
            if (cursorOffset == 0) {
                cursorOffset = 1;
            }

            showCursor = (MenuScreen.state & 3) > 1;
            promptOffset = 0;
        }

        drawMeter(graphics, meterValue);
        // The arrow points at the centre of the hit zone.
        int arrowX = (MenuScreen.screenWidth - cellSize * 14 >> 1) + cellSize * cellCount - (zoneMax + zoneMin >> 1);
        byte arrowHeight = 8;
        int arrowY = barY + arrowHeight;
        // During the post-perfect pause the zone rectangle and arrow fill blink; otherwise they
        // are always drawn.
        if (state != 2 || (animTicks & 3) >= 2 || animTicks >= 12) {
            graphics.setColor(-49859);

            for(int step = 1; step <= 4; step += 2) {
                graphics.fillRect(arrowX - step - 1, arrowY + step, 2 * step + 2, 2);
            }

            graphics.fillRect(arrowX - (zoneMax - zoneMin >> 1), arrowY - arrowHeight, zoneMax - zoneMin, arrowHeight);
        }

        graphics.setColor(16777215);
        graphics.drawLine(arrowX - 1, arrowY, arrowX - 4, arrowY + 4 - 1);
        graphics.drawLine(arrowX, arrowY, arrowX + 4 - 1, arrowY + 4 - 1);
        graphics.drawLine(arrowX - 4, arrowY + 4, arrowX + 4 - 1, arrowY + 4);
        if (state >= 2) {
            int lockedOffset = (lockedPower >> 16) * (cellSize * cellCount) / 100;
            if (lockedOffset < 1) {
                lockedOffset = 1;
            }

            drawLabelBox(graphics, lockedOffset, 16777215, 1, 8);
        }

        if (showCursor) {
            // The cursor box is one pixel wider in state 5.
            drawLabelBox(graphics, cursorOffset, -4352, (state == 5 ? 2 : 1) + 1, 10);
        }

        if (state < 2) {
            graphics.setClip(0, 0, MenuScreen.screenWidth, barY);
            // Range labels divide the host's distance by barLength and are drawn only before the
            // lock, clipped to the area above the bar.
            int distanceUnits = this.host.distance / this.barLength;
            MenuScreen.font.setPalette(0);
            MenuScreen.font.drawText(graphics, "" + (distanceUnits >> 1) + " " + MenuScreen.getString(96), (MenuScreen.screenWidth - (cellSize * cellCount + (cellSize * 2 - 1)) >> 1) + (cellSize * cellCount >> 1) - 1, barY + labelY - 2, 33);
            MenuScreen.font.drawText(graphics, "" + distanceUnits + " " + MenuScreen.getString(96), MenuScreen.screenWidth - (cellSize * cellCount + (cellSize * 2 - 1)) >> 1, barY + labelY - 2, 33);
            // Power above 10 pins the offset at 12, so the two right-hand labels end up swapped in
            // vertical position.
            if (labelOffset > 10) {
                labelOffset = 12;
            }

            MenuScreen.font.drawText(graphics, "0 " + MenuScreen.getString(96), (MenuScreen.screenWidth - (cellSize * cellCount + (cellSize * 2 - 1)) >> 1) + cellSize * cellCount, barY + labelY + (12 - labelOffset) - 2, 33);
            MenuScreen.font.drawText(graphics, MenuScreen.getString(223), (MenuScreen.screenWidth - (cellSize * cellCount + (cellSize * 2 - 1)) >> 1) + cellSize * cellCount, barY + labelY + labelOffset - 2, 33);
            graphics.setClip(0, 0, MenuScreen.screenWidth, 220);
        }

        if (state == 2) {
            MenuScreen.font.setPalette(8);
            MenuScreen.font.drawText(graphics, MenuScreen.getString(226), MenuScreen.screenWidth / 2, barY + labelY - 2, 33);
        }

        if (state == 5) {
            MenuScreen.font.setPalette(8);
            MenuScreen.font.drawText(graphics, MenuScreen.getString(227), MenuScreen.screenWidth / 2, barY + labelY - 2, 33);
        } else if (promptOffset >= 0) {
            MenuScreen.font.setPalette(0);
            MenuScreen.font.drawText(graphics, MenuScreen.getString(224), (MenuScreen.screenWidth - (cellSize * cellCount + (cellSize * 2 - 1)) >> 1) + cellSize * cellCount, barY + labelY + promptOffset - 2, 33);
        }

        // The peak label shows for a lock at exactly 100, or while charging power is within two
        // steps of 100.
        if (state >= 2 && lockedPower >> 16 == 100 || state == 1 && power > 6553600 - 2 * Math.abs(velocity)) {
            MenuScreen.font.setPalette(2);
            MenuScreen.font.drawText(graphics, MenuScreen.getString(362), MenuScreen.screenWidth - (cellSize * cellCount + (cellSize * 2 - 1)) >> 1 >> 1, barY + 0 - 2, 17);
        }

    }

    final void paintOverlay(Graphics graphics, boolean largeLayout) {
        if ((this.host.player.flags & MenuItem.HUMAN) == 0) {
            return;
        }

        // Layout sizes pick between two fixed positions for the prompt label.
        if (state == 4 || state == 5) {
            if (largeLayout) {
                MenuScreen.drawLabel(graphics, 52479, 0, MenuScreen.getString(224), 174, 192, 24);
            } else {
                MenuScreen.drawLabel(graphics, 52479, 0, MenuScreen.getString(224), 4, 108, 20);
            }
        }

        if (state == 3) {
            MenuScreen.drawLabel(graphics, 16777215, 0, MenuScreen.getString(226), 88, 84, 17);
        }

    }
}
