import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Both screens allocate a fresh Engine.saveArray and keep their state in static fields, so only
 * one of them can be active at a time.
 */
public final class GameState {
  static int[] bitMasks = { 1 << 1, 1 << 1, 1 << 3, 1 << 6, 1 << 9 };

  static int[] bitMasks2 = { 0, 1 << 0, (1 << 2) - 1, (1 << 3) - 1,
      (1 << 4) - 1 };

  static int counter = 0;

  /**
	 * Percentage gauge screen: phase 0 starts it, 1 updates, 2 draws and 3
	 * ends it.
	 * 
	 */
  public static final void runPhase3(int i3) {
    int i, i1, i2;

    // Init...
    if (i3 == 0) {
      Engine.saveArray = new int[41];

      Engine.saveArray[0] = 0; // Current gauge value
      Engine.saveArray[1] = 1; // Gauge delta tracker

      // Get max gauge values
      resolutionSize[0] = Engine.readInt(717) / 3;
      resolutionSize[1] = Engine.readInt(722) / 3;

      // Set gauge
      i = Engine.readByte(715);
      // Byte 715 counts history entries, and entries 1..8 are kept at 697+n and 706+n. At 8
      // entries both rows shift down one slot, dropping the oldest, and the new values go into
      // slot 8. Otherwise the count grows and the new values go into the next slot. None of this
      // happens while dirtyFlag is set.
      if (!dirtyFlag) {
        if (i == 8) {
          for (i1 = 0; i1 < 8; i1++) {
            Engine.writeByte(697 + i1, Engine.readByte(697 + i1 + 1));
            Engine.writeByte(706 + i1, Engine.readByte(706 + i1 + 1));
          }
        } else {
          i++;
          Engine.writeByte(715, i);
        }
        Engine.writeByte(697 + i, Engine.readByte(716) / 3);
        Engine.writeByte(706 + i, Engine.readByte(721) / 3);
      }

      // Set up max gauge
      Engine.saveArray[4] = 0; // Max value
      for (i = 0; i < 2; i++) {
        if (Engine.saveArray[4] < resolutionSize[i]) {
          Engine.saveArray[4] = resolutionSize[i];
        }
      }
      // This scales the bars so the tallest is about 120 px. Above 1500 the divisor is max/120, so
      // 3000 gives 25 and a bar of 120 px. Otherwise the max is raised to 1500 with divisor 12,
      // giving at most 125 px. After this saveArray[4] is at least 1500 and saveArray[9] at least
      // 12, so the later divisions by them never divide by zero.
      if (Engine.saveArray[4] > 1500) {
        Engine.saveArray[9] = Engine.saveArray[4] / 120;
      } else {
        Engine.saveArray[4] = 1500;
        Engine.saveArray[9] = 12;
      }

      Engine.elapsed = 0;
      Engine.lastAction = 0;

      i = Engine.readByte(715);
      // The sum is taken before the shift because + binds tighter than >>, so this is 100 minus
      // the average of the two newest history bytes. For example, 30 and 50 give 100 - 40 = 60.
      // The result is then clamped to 0..100.
      stepCounter = (100 - (Engine.readByte(697 + i) + Engine.readByte(706 + i) >> 1));
      displayPercent = 100;
      if (stepCounter < 0) {
        stepCounter = 0;
      }
      if (stepCounter > 100) {
        stepCounter = 100;
      }

      // Set up suitable comment text
      if (stepCounter == 0) {
        i = 114;
      } else if (stepCounter <= 5) {
        i = 115;
      } else if (stepCounter <= 10) {
        i = 116;
      } else {
        i = 117 + ((stepCounter / 10) - 1);
      }

      Engine.initMenu();
      Engine.setBox(245, 300);
      Engine.setPos(30, 480);
      Engine.setTarget(30, 270);
      Engine.setTitle("", Engine.texts[i]);
      Engine.enqueue(0, 1);
      Engine.enqueue(3, 1);
      Engine.enqueue(0, 0);
      Engine.startQueue();
      Engine.setVisible(true);

      // With dirtyFlag set, the gauge is skipped and the screen opens straight in the two-option
      // menu. The flag is cleared so the next start runs normally.
      if (dirtyFlag) {
        Engine.lastAction = 3;
        dirtyFlag = false;
        Engine.drawHudAt(-5, -3);
      }
    }

    // Logic...
    if (i3 == 1) {
      // comboCount keeps the state this update started in, and the draw phase reads it. The frame
      // that changes lastAction is therefore still drawn in its old state.
      Engine.comboCount = Engine.lastAction;
      switch (Engine.comboCount) {
      // Percentage rolling event (wait)
        case 0:
          Engine.stepPos();

          if (displayPercent != stepCounter) {
            // Each step moves 1/32 of the remaining gap plus one, so the value never overshoots
            // and always lands exactly on the target. For example, from 100 toward 60 the gap is
            // -40, >>5 gives -2, the extra step gives -1, and the result is 97. For a negative gap
            // the shift rounds toward negative infinity.
            displayPercent += ((stepCounter - displayPercent) >> 5);
            if (displayPercent < stepCounter) {
              displayPercent++;
            } else if (displayPercent > stepCounter) {
              displayPercent--;
            }
            break;
          }

          // Keys are ignored while the value is still rolling or while blinkTimer is non-zero.
          if ((Engine.keysDown | Engine.keysRepeat) == 0 || Engine.blinkTimer != 0) {
            break;
          }

          Engine.lastAction = 1;
          Engine.playSound(8);

          // Clearing all key state stops the press that caused this transition from also counting
          // in the next state.
          Engine.keysRepeat = (Engine.keysDown = (Engine.repeatCount = Engine.lastKey = 0));
          Engine.keysReleasedFrame = (Engine.keysPressedFrame = 0);

          break;

        // Animate gauge filling process
        case 1:
          // elapsed stops growing once it reaches 3000, so it may end slightly above 3000.
          if (Engine.elapsed < 3000) {
            Engine.elapsed += Engine.frameTimeNs;
          }

          // The delta grows by one each frame, so after n frames the value is n(n+1)/2. The
          // minimum max of 1500 is reached after about 55 frames. A key press jumps straight to
          // the full value.
          Engine.saveArray[0] += Engine.saveArray[1];
          Engine.saveArray[1]++;
          Engine.saveArray[16] += Engine.saveArray[17] * Engine.saveArray[1] / Engine.saveArray[4];

          if (Engine.saveArray[0] < Engine.saveArray[4]
              && ((Engine.keysDown | Engine.keysRepeat) == 0 || Engine.blinkTimer != 0)) {
            break;
          }

          Engine.saveArray[16] = Engine.saveArray[17];
          Engine.saveArray[0] = Engine.saveArray[4];
          Engine.lastAction = 2;
          Engine.playSound(6);
          Engine.elapsed = 0;

          Engine.keysRepeat = (Engine.keysDown = (Engine.repeatCount = Engine.lastKey = 0));
          Engine.keysReleasedFrame = (Engine.keysPressedFrame = 0);

          break;

        // Wait for a key, then open the option menu
        case 2:
          if ((Engine.keysDown | Engine.keysRepeat) != 0 && Engine.blinkTimer == 0) {
            Engine.initMenu();
            Engine.setBox(245, 300);
            Engine.setPos(30, 480);
            Engine.setTarget(30, 270);
            Engine.enqueue(0, 1);
            Engine.enqueue(3, 1);
            Engine.enqueue(0, 0);
            Engine.startQueue();
            Engine.setVisible(true);

            Engine.repeatIdx = 0;
            Engine.lastAction = 3;
            Engine.drawHudAt(-5, -3);

            Engine.keysRepeat = (Engine.keysDown = (Engine.repeatCount = Engine.lastKey = 0));
            Engine.keysReleasedFrame = (Engine.keysPressedFrame = 0);
          }
          break;

        // Two-option menu
        case 3:
          Engine.stepPos();
          // Bits 14 or 2 select the first option, and bits 8 or 17 select the second. Each acts
          // only when the other option is selected, so the sound plays only on a real change.
          if ((Engine.keysDown & (1 << 14 | 1 << 2)) != 0 && selectedIndex == 1) {
            selectedIndex = 0;
            Engine.playSound(1);
          }
          if ((Engine.keysDown & (1 << 8 | 1 << 17)) != 0 && selectedIndex == 0) {
            selectedIndex = 1;
            Engine.playSound(1);
          }

          // Bits 5 or 18, or checkButtons() together with pulseMode 2, confirm the current option.
          if ((Engine.keysDown & (1 << 5 | 1 << 18)) != 0
              || (Engine.checkButtons() && Engine.pulseMode == 2)) {
            if (selectedIndex == 0) {
              Engine.pushCommand(8, false);
              Engine.pushCommand(140, false);
            } else {
              Engine.pushCommand(6, true);
            }

            Engine.hasCommands();
          }

          break;
      }
    }

    // Draw...
    if (i3 == 2) {
      Engine.category = 0;
      initGradients();
      Engine.drawMessage(Engine.graphics, Engine.texts[92]);

      if (Engine.comboCount == 0) {
        drawPercentage();
      } else if (Engine.comboCount == 1 || Engine.comboCount == 2) {
        Engine.drawBarChart(51, 265, 149, 1500 / Engine.saveArray[9], false, true, 0, 5,
            10, 41, false, -1, 1, "", "");

        // Draw the filling gauge(s)
        for (i2 = 0; i2 < 2; i2++) {
          // Each bar stops at its own value while saveArray[0] keeps rising toward the larger one.
          // Bars grow upward from y 266, with height value / saveArray[9]. Each bar sits 43 px to
          // the right of the previous one, starting at x 53, and the 41 px width leaves a 2 px gap
          // between them.
          Engine.saveArray[5] = Engine.saveArray[0] > resolutionSize[i2] ? resolutionSize[i2]
              : Engine.saveArray[0];
          Engine.graphics.setColor(barColors[i2]);
          Engine.saveArray[8] = Engine.saveArray[5] / Engine.saveArray[9];
          Engine.saveArray[6] = 53 + (i2 * 43);
          Engine.saveArray[7] = 266 - Engine.saveArray[8];
          Engine.graphics.fillRect(Engine.saveArray[6], Engine.saveArray[7], 41, Engine.saveArray[8]);
          Engine.graphics.setColor(0);
          Engine.graphics.drawRect(Engine.saveArray[6], Engine.saveArray[7], 41, Engine.saveArray[8]);

          // Draw score/score titles
          Engine.graphics.setColor(barHighlights[i2]);
          // The title box sits directly above the bar top and is baseline + 2 px high.
          Engine.graphics.fillRect(Engine.saveArray[6], Engine.saveArray[7]
              - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(
              Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
              .getBaselinePosition() + 2);
          Engine.graphics.setColor(0);
          Engine.graphics.drawRect(Engine.saveArray[6], Engine.saveArray[7]
              - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(
              Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
              .getBaselinePosition() + 2);
          Engine.setTextColor(6);
          Engine.drawIntText(Engine.sprites2[0], Engine.graphics, Engine.saveArray[5],
              Engine.saveArray[6] + 20, Engine.saveArray[7] - 0, 33);
          Engine.sprites[3].draw(Engine.graphics, 15 + i2, Engine.saveArray[6] + 20 - 19, 269, 0, 0, 0);
        }

        Engine.drawBlink(Engine.sprites2[0], 120, 319, 33);
      }

      if (Engine.comboCount == 3) {
        // The index is clamped here because the menu has only options 0 and 1.
        if (selectedIndex > 1 || selectedIndex < 0) {
          selectedIndex = 0;
        }
        Engine.editing = true;
        if (selectedIndex == 0) {
          Engine.setTitle("", Engine.texts[751]);
        } else {
          Engine.setTitle("", Engine.texts[752]);
        }
        Engine.editing = false;

        // Draw menu options
        i1 = 80;
        Engine.drawMenu(Engine.graphics, Engine.category, 70);
        Engine.setTextColor(6);
        for (i = 0; i < 2; i++) {
          if (selectedIndex == i) {
            Engine.drawButtonA(120, i1, 0, true);
          } else {
            Engine.drawButtonA(120, i1, 5, false);
          }
          Engine.drawText(Engine.sprites2[0], Engine.graphics, Engine.texts[509 + i], 120, i1
              + (20 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() >> 1),
              Graphics.TOP | Graphics.HCENTER);
          i1 += 30;
        }
        Engine.resetTextColor();
      }
    }

    // Terminate...
    if (i3 == 3) {
      Engine.mode = Engine.category = Engine.difficulty = Engine.level = -1;
      Engine.setVisible(false);
    }
  }

  /**
	 * Draws the percentage gauge screen.
	 * 
	 */
  static final void drawPercentage() {
    Engine.sprites[6].draw(Engine.graphics, 3, 120, 128, 0, 0, 0);

    drawGauge(Engine.sprites[7], 55, 179, displayPercent, true);
    Engine.setTextColor(6);
    Engine.drawText(Engine.sprites2[0], Engine.graphics, Engine.texts[95], 75, 91,
        6);
    if (displayPercent == stepCounter) {
      int i = 0;
      // Values 0-33 use frame 0, 34-67 use frame 1, and 68-100 use frame 2.
      i += (stepCounter / 34); // 0, 1, 2

      Engine.sprites[6].draw(Engine.graphics, i, 190, 167, 0, 0, 0);
    }

    Engine.setTextColor(0);
    Engine.drawText(Engine.sprites[8], Engine.graphics, Integer.toString(displayPercent), 130, 125,
        3);
    Engine.setTextColor(6);

    Engine.drawMenu(Engine.graphics, Engine.category, 70);

    if (displayPercent == stepCounter) {
      Engine.drawBlink(Engine.sprites2[0], 120, 319, 33);
    }
  }

  /**
	 * Draws a gauge filled to the given percentage.
	 * 
	 * @param s
	 *          the gauge image to use
	 * @param i
	 *          the x
	 * @param j
	 *          the y
	 * @param k
	 *          the current % (0-100)
	 * @param flag
	 *          true for the large gauge with a scale, false for the small one
	 *          with a value label
	 */
  static final void drawGauge(Sprite s, int i, int j, int k, boolean flag) {
    // Values over 100 are capped at 100, and a value of zero or below draws no fill.
    if (k > 100) {
      k = 100;
    }

    int baseFrame = 0;
    int fillFrame = 0;
    int fillHeight = 0;
    int fillOffset = 0;

    // Large gauge...
    if (flag) {
      baseFrame = 0;
      fillFrame = 1;
      fillHeight = 122;
      fillOffset = -115;
    }

    // Small gauge...
    else {
      baseFrame = 2;
      fillFrame = 3;
      fillHeight = 38;
      fillOffset = -31;
    }

    // Draw background
    Engine.graphics.setColor(0xff0000);
    s.draw(Engine.graphics, baseFrame, i, j, 0, 0, 0);

    // Draw fill
    if (k > 0) {
      // setClip replaces the clip rather than intersecting it, so the caller's clip is saved here
      // and restored afterwards.
      int clipX = Engine.graphics.getClipX();
      int clipY = Engine.graphics.getClipY();
      int clipWidth = Engine.graphics.getClipWidth();
      int clipHeight = Engine.graphics.getClipHeight();

      // The fill is revealed from the bottom, and cut is the hidden top part. For a large gauge at
      // 40%, 122 * 60 / 100 hides 73 px, so the clip starts 73 px below j - 115 and is 49 px high.
      int cut = fillHeight * (100 - k) / 100;
      Engine.graphics.setClip(i - 6, j + fillOffset + cut, 14, fillHeight - cut);
      s.draw(Engine.graphics, fillFrame, i, j, 0, 0, 0);

      Engine.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Scale for the large gauge...
    if (flag) {
      int range = Engine.colorsD[Engine.category];

      for (int i0 = 20; i0 <= 100; i0 += 20) {
        Engine.setTextColor((i0 == 100) ? 0 : 6);

        // Tick y is based on the constant 179, not on j, so the scale lines up only with a gauge
        // drawn at y 179, as drawPercentage does. fillHeight - 7 is 115, the same as -fillOffset,
        // so 100 lands at y 64 and 20 at y 156.
        int j0 = 179 - i0 * (fillHeight - 7) / 100;
        Scene.drawSwatch(Engine.graphics, range, 17, j0 - 8, 32, 16, true);
        Engine.drawText(Engine.sprites2[0], Engine.graphics, Integer.toString(i0), 33, j0,
            3);
        Engine.setTextColor(6);
      }
    }

    // Draw value label as well...
    else {
      Engine.setTextColor(((k == 100) ? 0 : 8));
      // For the small gauge the label is centred 19 px above j.
      Engine.drawText(Engine.sprites2[0], Engine.graphics, Integer.toString(k), i, j - fillHeight / 2, 3);
      Engine.setTextColor(6);
    }
  }

  /**
	 * Particles of the results effect.
	 */
  public static Frame[] frameSlots;

  /**
	 * Frames since the last particle was spawned.
	 */
  public static int itemCount;

  /**
	 * Updates and draws the particles.
	 * 
	 */
  static final void updateParticles() {
    int i = 0;
    int j = 0;

    // Masking the sign bit keeps the % result non-negative. x ranges over 151..601, since 1800 / 4
    // is 450, and y over 33..65.
    i = (Engine.random.nextInt() & 0x7fffffff) % 1801 + 0;
    i /= 4;
    i += 150 + 1;
    j = (Engine.random.nextInt() & 0x7fffffff) % 65 + 0;
    j /= 2;
    j += 32 + 1;

    // itemCount counts frames since the last spawn, and a slot spawns only after more than 4 such
    // frames. Resetting it to 0 stops any later slot from also spawning in the same frame. The
    // last spawn argument is true for about one spawn in four.
    itemCount++;

    for (int k = 0; k < 10; k++) {
      if (frameSlots[k].ready && itemCount > 4) {
        frameSlots[k].spawn(i, j, (Engine.random.nextInt() & 0x7fffffff) % 4 + 0 == 0);
        itemCount = 0;
      }
      frameSlots[k].update();
    }

    // The clip is set to the full screen so the particles are not cut by a clip left from earlier
    // drawing.
    Engine.graphics.setClip(0, 0, 240, 320);

    // The sprite slots are reset every 7th frame. The extra nextInt() only advances the generator.
    if (++Engine.saveArray[39] > 6) {
      Engine.saveArray[39] = 0;

      Engine.random.nextInt();
      for (int k = 0; k < 10; k++) {
        Engine.sprites[4].setSlot(k, 0, true);
      }
    }

    for (int k = 0; k < 10; k++) {
      frameSlots[k].paint(Engine.graphics);
    }
  }

  public static int depth;

  /**
	 * Target percentage shown by the gauge.
	 */
  static int stepCounter;

  /**
	 * The approximate currently drawn percentage.
	 */
  static int displayPercent;

  /**
	 * Result value computed from the turns used.
	 */
  static int gaugeStep;

  /**
	 * Gauge values read from the save data.
	 */
  static final int[] resolutionSize = new int[2];

  /**
	 * Fill colours of the two gauge bars.
	 */
  static int[] barColors;

  /**
	 * Title colours of the two gauge bars.
	 */
  static int[] barHighlights;

  public static int creditsFrame;

  /**
	 * Results screen: phase 0 starts it, 1 updates, 2 draws and 3 ends it.
	 */
  public static final void runGameState(int i3) {
    int i, i2;
    String s;

    if (i3 == 0) {
      cheatEnabled = true;
      Engine.category = 0;

      if (Engine.sprites3 == null) {
        Engine.sprites3 = new Sprite[1];
      }

      Engine.sprites3[0] = new Sprite(Engine.loadResource(20, true), 0);
      Engine.sprites3[0].setFrame(1, true);

      Engine.saveArray = new int[41];
      Engine.textKeys = new String[5];

      // Set up some variables
      Engine.saveArray[0] = 0; // Current gauge value
      Engine.saveArray[1] = 1; // Gauge delta tracker
      // The screen starts in state 4, counting the result up. States then run 4, 5, 6, 0, 1, or go
      // from 4 straight to 0 when the result is below 4.
      Engine.lastAction = 4;
      Engine.saveArray[2] = 0; // Counters
      Engine.saveArray[3] = 0;

      // Set up max gauge
      Engine.saveArray[4] = 0; // Max value
      for (i = 0; i < 5; i++) {
        if (Engine.saveArray[4] < Engine.stageTargets[i]) {
          Engine.saveArray[4] = Engine.stageTargets[i];
        }
      }

      if (Engine.saveArray[4] > 1500) {
        Engine.saveArray[9] = Engine.saveArray[4] / 120;
      } else {
        Engine.saveArray[4] = 1500;
        Engine.saveArray[9] = 12;
      }

      // Set up judges/their scores
      Engine.textKeys[0] = Engine.texts[72];
      Engine.textKeys[1] = Engine.texts[73];
      Engine.textKeys[2] = Engine.texts[74];

      Engine.textKeys[3] = Engine.texts[75];
      Engine.textKeys[4] = Engine.texts[76];

      // The result is 8 × turnsUsed / 15, so 30 turns give 16. It is stored as bytes, so any value
      // above 127 wraps when written to saveData.
      gaugeStep = (5 + 3) * Engine.turnsUsed / 15;
      for (i = 0; i < 5; i++) {
        Engine.saveData[631 + i] = (byte) gaugeStep;
      }

      // History records are 6 bytes each, starting at 631. Record 0 is the current result, records
      // 1..8 occupy 637..684, and byte 685 counts them. When all 8 are used, records 2..8 move
      // down one and record 1 is dropped. The new record then goes in slot 8, at 631 + 48 = 679.
      if (Engine.saveData[685] < 8) {
        Engine.saveData[685]++;
      } else {
        System.arraycopy(Engine.saveData, 631 + 12, Engine.saveData, 631 + 6, 6 * 7);
      }

      Engine.saveData[631 + Engine.saveData[685] * 6 + 0] = Engine.saveData[631 + 0];
      Engine.saveData[631 + Engine.saveData[685] * 6 + 1] = Engine.saveData[631 + 1];
      Engine.saveData[631 + Engine.saveData[685] * 6 + 2] = Engine.saveData[631 + 2];
      Engine.saveData[631 + Engine.saveData[685] * 6 + 3] = Engine.saveData[631 + 3];
      Engine.saveData[631 + Engine.saveData[685] * 6 + 4] = Engine.saveData[631 + 4];
      // The sixth byte stays 0 until phase 3 writes gaugeStep into it.
      Engine.saveData[631 + Engine.saveData[685] * 6 + 5] = 0;

      // Calculate score set/points earned
      Engine.saveArray[17] = 0;
      Engine.saveArray[18] = 0;

      for (i = 0; i < 5; i++) {
        // saveData bytes are signed, so each term in this sum lies in -128..127.
        Engine.saveArray[18] += Engine.saveData[631 + i];
        Engine.saveArray[17] += Engine.stageTargets[i];
      }
      // saveArray[16] animates from 0 up to saveArray[17], which is the sum of the stage targets.
      Engine.saveArray[16] = 0;

      Engine.saveArray[10] = 0;
      Engine.saveArray[14] = 0; // Set tracker
      Engine.saveArray[13] = gaugeStep; // Set max

      frameSlots = new Frame[10];

      Engine.saveArray[39] = 0;
      for (i = 0; i < 10; i++) {
        Engine.sprites[4].setSlot(i, 0, true);
        frameSlots[i] = new Frame(i % 4, i);
      }

      hintCount = 0;
    }

    // Logic...
    if (i3 == 1) {
      Engine.comboCount = Engine.lastAction;
      switch (Engine.comboCount) {
      // Animate gauge filling, other stuff
        case 0:
          // Sound 8 plays on the first frame of the fill, while the value is still 0.
          if (Engine.saveArray[0] == 0) {
            Engine.playSound(8);
          }

          Engine.saveArray[0] += Engine.saveArray[1];
          Engine.saveArray[1]++;
          // [16] rises in step with the delta, so it nears [17] about when [0] nears the max. The
          // state ends when either arrives or a key is pressed, and both are then set to their
          // final values.
          Engine.saveArray[16] += Engine.saveArray[17] * Engine.saveArray[1] / Engine.saveArray[4];

          if (Engine.saveArray[16] < Engine.saveArray[17]
              && Engine.saveArray[0] < Engine.saveArray[4]
              && ((Engine.keysDown | Engine.keysRepeat) == 0 || Engine.blinkTimer != 0)) {
            break;
          }

          Engine.saveArray[16] = Engine.saveArray[17];
          Engine.saveArray[0] = Engine.saveArray[4];
          Engine.lastAction = 1;
          Engine.playSound(6);

          Engine.keysRepeat = (Engine.keysDown = (Engine.repeatCount = Engine.lastKey = 0));
          Engine.keysReleasedFrame = (Engine.keysPressedFrame = 0);

          break;

        // Brief "press any key" segment
        case 1:
          if ((Engine.keysDown | Engine.keysRepeat) != 0 && Engine.blinkTimer == 0) {
            Engine.repeatIdx = 0;
            Engine.hasCommands();

            Engine.keysRepeat = (Engine.keysDown = (Engine.repeatCount = Engine.lastKey = 0));
            Engine.keysReleasedFrame = (Engine.keysPressedFrame = 0);
          }
          break;

        // Short wait that a key press ends early
        case 3:
          if (Engine.saveArray[10] <= 10
              && ((Engine.keysDown | Engine.keysRepeat) == 0 || Engine.blinkTimer != 0)) {
            Engine.saveArray[10]++;
            break;
          }
          Engine.elapsed = 0;
          Engine.saveArray[10] = 0;

          Engine.keysRepeat = (Engine.keysDown = (Engine.repeatCount = Engine.lastKey = 0));
          Engine.keysReleasedFrame = (Engine.keysPressedFrame = 0);

          break;

        // Count the result up to its target
        case 4:
          // A key is accepted only once the count is complete, that is, when 14 + 15 == 13.
          // (13+1)/5 - 1 is negative only for results 0..3, which skip the rank page and go
          // straight to the gauge fill.
          if ((Engine.keysDown | Engine.keysRepeat) != 0 && Engine.blinkTimer == 0
              && Engine.saveArray[14] + Engine.saveArray[15] == Engine.saveArray[13]) {
            if ((Engine.saveArray[13] + 1) / 5 - 1 < 0) {
              Engine.lastAction = 0;
              Engine.playSound(8);
            } else {
              Engine.lastAction = 5;

              Engine.initMenu();
              Engine.setBox(245, 300);
              Engine.setTitle("", Engine.texts[131]);
              Engine.setPos(0, 270);
              Engine.setTarget(30, 270);
              Engine.enqueue(3, 1);
              Engine.enqueue(0, 0);
              Engine.startQueue();
            }

            Engine.keysRepeat = (Engine.keysDown = (Engine.repeatCount = Engine.lastKey = 0));
            Engine.keysReleasedFrame = (Engine.keysPressedFrame = 0);
            Engine.drawHudAt(-5, -3);
          }

          else if (Engine.saveArray[14] + Engine.saveArray[15] == Engine.saveArray[13]
              && Engine.saveArray[10] == 50) {
            Engine.saveArray[15] = Engine.saveArray[13] - Engine.saveArray[14];
            Engine.saveArray[10] = -1;
          } else if (Engine.saveArray[14] + Engine.saveArray[15] != Engine.saveArray[13]) {
            // The count is linear in elapsed and reaches the full amount when elapsed hits its
            // 3000 cap. For example, with 16 to go and elapsed at 1500, the count shows 8.
            Engine.saveArray[15] = (Engine.saveArray[13] - Engine.saveArray[14]) * Engine.elapsed
                / 3000;
            Engine.elapsed += Engine.frameTimeNs;
            if (Engine.elapsed > 3000) {
              Engine.elapsed = 3000;
            }
            if (Engine.saveArray[14] + Engine.saveArray[15] == Engine.saveArray[13]) {
              Engine.saveArray[10] = 0;
            }
          }

          Engine.saveArray[10]++;
          break;

        case 5:
          if (hintCount >= 2) {
            Engine.stepPos();
          }

          if ((Engine.keysDown | Engine.keysRepeat) != 0 && Engine.blinkTimer == 0) {
            hintCount++;

            // %1 = result value, capped at 100
            if (hintCount == 3) {
              Engine.setTitle(
                  "",
                  Engine.replaceFirst(
                      Engine.texts[642],
                      "%1",
                      Integer.toString((Engine.saveArray[14] + Engine.saveArray[15]) > 100 ? 100
                          : (Engine.saveArray[14] + Engine.saveArray[15]))));
              Engine.lastAction = 6;
            }

            Engine.keysRepeat = (Engine.keysDown = (Engine.repeatCount = Engine.lastKey = 0));
            Engine.keysReleasedFrame = (Engine.keysPressedFrame = 0);
          }

          break;

        case 6:
          if ((Engine.keysDown | Engine.keysRepeat) != 0 && Engine.blinkTimer == 0) {
            Engine.lastAction = 0;
            Engine.playSound(8);

            Engine.keysRepeat = (Engine.keysDown = (Engine.repeatCount = Engine.lastKey = 0));
            Engine.keysReleasedFrame = (Engine.keysPressedFrame = 0);
          }
          break;
      }
    }

    // Draw...
    if (i3 == 2) {
      // Talking...
      s = Engine.texts[(Engine.comboCount < 4) ? 92 : 94];

      // Blink the prompt until the first key press
      if (Engine.comboCount == 5) {
        s = Engine.texts[508];
        // Until the first key press, the prompt is hidden for 10 out of every 20 animTick values.
        if (hintCount == 0 && (Engine.animTick % 20) < 10) {
          s = "";
        }
      }

      Engine.drawMessage(Engine.graphics, s);

      if (Engine.comboCount == 5 || Engine.comboCount == 6) {
        drawScoreBars(true, true);

        if (hintCount >= 2) {
          Engine.drawMenu(Engine.graphics, Engine.category, 70);
        }

        if (cheatEnabled) {
          cheatEnabled = false;
        }

        // The rank index maps results 4..8 to 0, 9..13 to 1, and so on. Results 0..3 would give -1
        // and are clamped to 0.
        i2 = (Engine.saveArray[13] + 1) / 5 - 1;
        if (i2 < 0) {
          i2 = 0;
        }

        if (hintCount > 0) {
          Engine.sprites[1].draw(Engine.graphics, i2, 120, 165, 0, 0, 0);

          Engine.setTextColor(6);
          // Font.getFont(64, 0, 8) is the proportional, plain, small font, and the height allows
          // for two lines.
          Engine.drawWrappedAt(Engine.sprites2[0], Engine.graphics, Engine.texts[487 + i2], 120,
              204, 218,
              (Font.getFont(64, 0, 8).getBaselinePosition() + Engine.sprites2[0].lineSpacing)
                  * 2, 0, true, 17);
        }

        updateParticles();
      } else if (Engine.comboCount <= 1) {
        Engine.drawBarChart(21, 265, 149, 1500 / Engine.saveArray[9], false, true, 0, 5,
            10, 41, false, -1, 1, "", "");

        // Draw the filling gauges
        for (i2 = 0; i2 < 5; i2++) {
          Engine.saveArray[5] = Engine.saveArray[0] > Engine.stageTargets[i2] ? Engine.stageTargets[i2]
              : Engine.saveArray[0];
          // barColors2 holds pairs: entry 2i fills bar i and entry 2i+1 fills its title box. Bars
          // are 43 px apart, starting at x 23.
          Engine.graphics.setColor(barColors2[i2 << 1]);
          Engine.saveArray[8] = Engine.saveArray[5] / Engine.saveArray[9];
          Engine.saveArray[6] = 23 + (i2 * 43);
          Engine.saveArray[7] = 266 - Engine.saveArray[8];
          Engine.graphics.fillRect(Engine.saveArray[6], Engine.saveArray[7], 41, Engine.saveArray[8]);

          Engine.graphics.setColor(0);
          Engine.graphics.drawRect(Engine.saveArray[6], Engine.saveArray[7], 41, Engine.saveArray[8]);
          Engine.graphics.setColor(barColors2[(i2 << 1) + 1]);
          Engine.graphics.fillRect(Engine.saveArray[6], Engine.saveArray[7]
              - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(
              Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
              .getBaselinePosition() + 2);
          Engine.graphics.setColor(0);
          Engine.graphics.drawRect(Engine.saveArray[6], Engine.saveArray[7]
              - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(
              Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
              .getBaselinePosition() + 2);
          Engine.setTextColor(6);
          // The value text is placed at the vertical centre of the title box: box top plus half of
          // baseline + 2.
          Engine.drawIntText(Engine.sprites2[0], Engine.graphics, Engine.saveArray[5],
              Engine.saveArray[6] + 20, Engine.saveArray[7]
                  - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                      Font.SIZE_SMALL).getBaselinePosition() - 2 - 1
                  + (0 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                      Font.SIZE_SMALL).getBaselinePosition() + 2 >> 1), 
          			3);
          i = 0;
          Engine.sprites[3].draw(Engine.graphics, 9 + i2, Engine.saveArray[6] + 20 - 19, 269, 0, 0, 0);
        }

        Engine.setTextColor(6);
        Engine.drawBlink(Engine.sprites2[0], 120, 319, 33);
        Engine.setTextColor(6);

        // Draw the score title
        Engine.drawText(Engine.sprites2[3], Engine.graphics, Engine.texts[37], 120, 58, Graphics.TOP | Graphics.HCENTER);

        // Draw current score
        Engine.setTextColor(8);
        Engine.drawIntText(Engine.sprites2[3], Engine.graphics, Engine.saveArray[16], 120, 81, Graphics.TOP | Graphics.HCENTER);
      } else if (Engine.comboCount >= 3 && Engine.comboCount <= 4) {
        // Draw score/score titles
        i = 0;
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL).getBaselinePosition();
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL).getBaselinePosition();

        Engine.setTextColor(6);

        Engine.graphics.setClip(0, 0, 240, 320);

        drawScoreBars(Engine.comboCount >= 3 && Engine.comboCount < 5,
            Engine.comboCount >= 4);

        if (Engine.comboCount != 7 && Engine.saveArray[14] + Engine.saveArray[15] == Engine.saveArray[13]) {
          Engine.setTextColor(6);
          Engine.drawBlink(Engine.sprites2[0], 120, 319, 33);
        }

        if (Engine.comboCount == 5 && Engine.saveArray[14] / 5 < Engine.saveArray[13] / 5
            && Engine.saveArray[13] > 4) {
          int spawnX = 0, spawnY = 0;

          spawnX = (Engine.random.nextInt() & 0x7fffffff) % 1801 + 0;
          spawnX /= 4;
          spawnX += 150 + 1;
          spawnY = (Engine.random.nextInt() & 0x7fffffff) % 65 + 0;
          spawnY /= 2;
          spawnY += 32 + 1;

          itemCount++;

          for (int k = 0; k < 10; k++) {
            if (frameSlots[k].ready && itemCount > 4) {
              frameSlots[k].spawn(spawnX, spawnY,
                  (Engine.random.nextInt() & 0x7fffffff) % 4 + 0 == 0);
              itemCount = 0;
            }
            frameSlots[k].update();
          }

          Engine.graphics.setClip(0, 0, 240, 320);

          if (++Engine.saveArray[39] > 6) {
            Engine.saveArray[39] = 0;

            Engine.random.nextInt();
            for (int k = 0; k < 10; k++) {
              Engine.sprites[4].setSlot(k, 0, true);
            }
          }

          for (int k = 0; k < 10; k++) {
            frameSlots[k].paint(Engine.graphics);
          }
        }
      }

      if (Engine.comboCount == 5 || Engine.comboCount == 6) {
        if (hintCount >= 2) {
          Engine.drawMenu(Engine.graphics, Engine.category, 70);
        }
        Engine.setTextColor(6);
        Engine.drawBlink(Engine.sprites2[0], 120, 319, 33);
      }
    }

    // Terminate...
    if (i3 == 3) {
      // This fills the sixth byte of the record written at start with gaugeStep.
      Engine.saveData[631 + Engine.saveData[685] * 6 + 5] = (byte) gaugeStep;
      Engine.writeByte(809, 1);

      Engine.mode = Engine.category = Engine.difficulty = Engine.level = -1;
      Engine.setVisible(false);
    }
  }

  /**
	 * Fill and title colour pairs of the five score bars.
	 */
  public static int[] barColors2;

  /**
	 * Current options menu option.
	 */
  public static int selectedIndex;

  /**
	 * When set, the next start skips the history update and opens the option
	 * menu.
	 */
  static boolean dirtyFlag;

  /**
	 * Set when the results screen starts, cleared when it is first drawn.
	 */
  static boolean cheatEnabled;

  public static int scrollOffsets;

  /**
	 * Key presses counted on the results screen.
	 */
  static int hintCount;
}
