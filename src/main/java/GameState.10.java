import javax.microedition.lcdui.Font;

// Static state and screen handlers for the settings screen and the message screen.
public final class GameState {

    public static int depth;

    public static String[] labels;

    // Result of the message screen: 1 when backed out, 2 when confirmed or timed out.
    public static int cursorX;

    // Index of the text shown by the message screen; 314 closes by itself after a while.
    public static int pendingScreen;

    // Time accumulated while the self-closing message is shown.
    public static int elapsed;

    // Text being edited and the text as it was on the previous update.
    public static StringBuffer inputBuffer;
    public static String lastInput;

    // When non-negative, the settings screen opens at this step and closes once it is saved.
    public static int pendingAction;

    /**
     * Settings screen. Phase 0 sets it up, 1 updates it, 2 draws it and 3 tears it down.
     */
    public static final void handlePhase(int phase) {
        if (phase == 0) {
            // The command is pushed only if it is not already next in line.
            if (GameCanvas.nextCommand() != 6) {
                GameCanvas.pushCommand(6, true);
            }
            // Reset input state
            GameCanvas.lastAction = 0;
            // The arrays are created fresh on each opening. In saveArray, slot 0 is the choice,
            // 3..10 are the date digits, 11 is the date cursor and 12 is a confirm flag.
            GameCanvas.textKeys = new String[3];
            GameCanvas.saveArray = new int[13];
            // A non-negative pendingAction starts the flow at that step. Any negative value starts
            // at step 0.
            if (pendingAction >= 0) {
                GameCanvas.lastAction = pendingAction;
            } else if (pendingAction != -2) {
                GameCanvas.lastAction = 0;
            }
            GameCanvas.resetLayout();
            GameCanvas.initMenu();
            GameCanvas.setTitle("", "");
            GameCanvas.setBox(245, 300);
            GameCanvas.setPos(30, 480);
            GameCanvas.setTarget(30, 270);
            GameCanvas.enqueue(0, 0);
            GameCanvas.startQueue();
            GameCanvas.setVisible(true);
        }

        if (phase == 1) {
            GameCanvas.checkButtons();
            GameCanvas.stepPos();
            // The step is copied before the switch. A step that sets lastAction only takes effect
            // on the next update, and the draw phase shows the copied step.
            GameCanvas.comboCount = GameCanvas.lastAction;
            switch (GameCanvas.comboCount) {
                case 0: {
                    if (GameCanvas.readByte(809) == 1) {
                        GameCanvas.setTitle("", GameCanvas.texts[344]);
                    } else {
                        GameCanvas.setTitle("", GameCanvas.texts[705]);
                    }
                    GameCanvas.setPos(30, 270);
                    // Load the stored text into the edit buffer
                    if (inputBuffer == null) {
                        // The buffer is reused between openings and is refilled from the stored
                        // text.
                        inputBuffer = new StringBuffer(GameCanvas.readString(7));
                    } else {
                        inputBuffer.delete(0, inputBuffer.length());
                        inputBuffer.append(GameCanvas.readString(7));
                    }
                    // A null lastInput makes the first step 1 update rebuild the soft keys.
                    lastInput = null;
                    GameCanvas.inputText = GameCanvas.readString(7);
                    GameCanvas.resetInput();
                    GameCanvas.saveArray[0] = 0;
                    GameCanvas.saveArray[1] = 0;
                    GameCanvas.saveArray[2] = inputBuffer.length();
                    GameCanvas.drawHudAt(-5, -5);
                    GameCanvas.saveArray[12] = 0;
                    GameCanvas.textKeys[0] = GameCanvas.texts[342];
                    GameCanvas.textKeys[1] = GameCanvas.texts[220];
                    GameCanvas.textKeys[2] = GameCanvas.texts[345];
                    GameCanvas.lastAction = 1;
                    break;
                }
                case 1: {
                    // Text is stored only when it is non-empty. Confirming with an empty buffer
                    // neither saves nor advances.
                    if (inputBuffer.length() > 0 && (GameCanvas.pulseMode == 262144 || GameCanvas.saveArray[12] == 1)) {
                        GameCanvas.writeString(7, inputBuffer.toString());
                        if (pendingAction >= 0) {
                            GameCanvas.exitMode = 4;
                            GameCanvas.hasCommands();
                        } else {
                            GameCanvas.lastAction = 2;
                        }
                    } else if (GameCanvas.pulseMode == 1 && pendingAction >= 0) {
                        GameCanvas.exitMode = 4;
                        GameCanvas.hasCommands();
                    }
                    // Refresh the soft keys when the text becomes empty or non-empty.
                    int textLen = inputBuffer.length();
                    int prevLen = (lastInput == null) ? 0 : lastInput.length();
                    // Soft keys are rebuilt only when the text goes from empty to non-empty or
                    // back. A null lastInput forces the rebuild on the first update after step 0.
                    if (textLen != prevLen || lastInput == null) {
                        // With a fixed start step the left soft key is -2 instead of -5.
                        int hudLabelX = pendingAction >= 0 ? -2 : -5;
                        int hudLabelY = -3;
                        boolean rebuild = false;
                        if (textLen == 0) {
                            if (prevLen > 0 || lastInput == null) {
                                hudLabelY = -5;
                                rebuild = true;
                            }
                        } else if (textLen >= 0 && prevLen == 0) {
                            rebuild = true;
                        }
                        if (rebuild) {
                            GameCanvas.drawHudAt(hudLabelX, hudLabelY);
                            GameCanvas.setMenuLeft(hudLabelX, hudLabelY, -5);
                        }
                        lastInput = inputBuffer.toString();
                    }
                    // The buffer is refilled from inputBackup after the edit. The length check
                    // above therefore compares the previous update's text with the one before it.
                    GameCanvas.updateInput();
                    inputBuffer.delete(0, inputBuffer.length());
                    inputBuffer.append(GameCanvas.inputBackup);
                    break;
                }
                case 2: {
                    GameCanvas.setTitle("", GameCanvas.texts[353]);
                    GameCanvas.drawHudAt(-2, -3);
                    GameCanvas.setMenuLeft(-2, -3, -5);
                    GameCanvas.textKeys[0] = GameCanvas.texts[348];
                    GameCanvas.textKeys[1] = GameCanvas.texts[349];
                    // A stored value of 2 is shown as option 0. saveArray[0] only ever holds 0 or
                    // 1 from here on.
                    GameCanvas.saveArray[0] = GameCanvas.readByte(13) == 2 ? 0 : GameCanvas.readByte(13);
                    GameCanvas.lastAction = 3;
                    break;
                }
                case 3: {
                    if ((GameCanvas.keysDown & 0x40020) != 0) {
                        GameCanvas.writeByte(13, GameCanvas.saveArray[0]);
                        if (pendingAction >= 0) {
                            GameCanvas.exitMode = 4;
                            GameCanvas.hasCommands();
                        } else {
                            GameCanvas.lastAction = 4;
                        }
                    } else if (GameCanvas.pulseMode == 1) {
                        // This uses > 0 where step 1 uses >= 0. When the screen was opened at step
                        // 0, going back from here returns to step 0 instead of closing.
                        if (pendingAction > 0) {
                            GameCanvas.exitMode = 4;
                            GameCanvas.hasCommands();
                        } else {
                            GameCanvas.lastAction = 0;
                        }
                    }
                    // Every direction mask toggles the choice. + binds tighter than &, so this is
                    // (v + 1) & 1: 0 becomes 1 and 1 becomes 0.
                    if ((GameCanvas.keysDown & 0x4004) != 0) { GameCanvas.saveArray[0] = GameCanvas.saveArray[0] + 1 & 1; }
                    else if ((GameCanvas.keysDown & 0x8010) != 0) { GameCanvas.saveArray[0] = GameCanvas.saveArray[0] + 1 & 1; }
                    else if ((GameCanvas.keysDown & 0x20100) != 0) { GameCanvas.saveArray[0] = GameCanvas.saveArray[0] + 1 & 1; }
                    else if ((GameCanvas.keysDown & 0x10040) != 0) { GameCanvas.saveArray[0] = GameCanvas.saveArray[0] + 1 & 1; }
                    break;
                }
                case 4: {
                    // Date entry, kept as single digits in saveArray[3..10]
                    GameCanvas.setTitle("", GameCanvas.texts[351]);
                    GameCanvas.drawHudAt(-2, -3);
                    GameCanvas.setMenuLeft(-2, -3, -5);
                    GameCanvas.textKeys[0] = GameCanvas.texts[351];
                    int year = GameCanvas.readShort(14);
                    // A stored year of 1900 is replaced by 1980 before editing.
                    if (year == 1900) year = 1980;
                    // Splits the year into one digit per box, for example 1987 gives 1, 9, 8, 7 in
                    // saveArray[7..10].
                    GameCanvas.saveArray[7] = year / 1000;
                    GameCanvas.saveArray[8] = year / 100 % 10;
                    GameCanvas.saveArray[9] = year / 10 % 10;
                    GameCanvas.saveArray[10] = year % 10;
                    int month = GameCanvas.readByte(16);
                    // Month and day take two digits each, for example month 12 gives 1 and 2 in
                    // saveArray[3..4].
                    GameCanvas.saveArray[3] = month / 10;
                    GameCanvas.saveArray[4] = month % 10;
                    int day = GameCanvas.readByte(17);
                    GameCanvas.saveArray[5] = day / 10;
                    GameCanvas.saveArray[6] = day % 10;
                    GameCanvas.saveArray[11] = 0;
                    GameCanvas.lastAction = 5;
                    break;
                }
                case 5: {
                    if (GameCanvas.pulseMode == 262144 ||
                            (GameCanvas.saveArray[11] == 7 && (GameCanvas.keysDown & 0x40000) != 0)) {
                        // The digits are reassembled as they stand, for example 0,3 | 1,5 |
                        // 2,0,0,1 gives month 3, day 15, year 2001.
                        int year = GameCanvas.saveArray[7] * 1000 + GameCanvas.saveArray[8] * 100
                                + GameCanvas.saveArray[9] * 10 + GameCanvas.saveArray[10];
                        int month = GameCanvas.saveArray[3] * 10 + GameCanvas.saveArray[4];
                        int day = GameCanvas.saveArray[5] * 10 + GameCanvas.saveArray[6];
                        GameCanvas.writeShort(14, year);
                        GameCanvas.writeByte(16, month);
                        GameCanvas.writeByte(17, day);
                        // hasCommands runs on every confirm. exitMode is set only when the screen
                        // was opened at a given step.
                        if (pendingAction >= 0) {
                            GameCanvas.exitMode = 4;
                        }
                        GameCanvas.hasCommands();
                    } else if (GameCanvas.pulseMode == 1) {
                        if (pendingAction > 0) {
                            GameCanvas.exitMode = 4;
                            GameCanvas.hasCommands();
                        } else {
                            GameCanvas.lastAction = 2;
                        }
                    }
                    if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0) {
                        if ((GameCanvas.keysDown & 0x4000) != 0 || (GameCanvas.keysRepeat & 0x4000) != 0
                                || (GameCanvas.keysDown & 0x20000) != 0 || (GameCanvas.keysRepeat & 0x20000) != 0) {
                            int delta = 1;
                            // 0x4000 counts the digit up and 0x20000 counts it down, on a first
                            // press or a repeat.
                            if ((GameCanvas.keysDown & 0x4000) == 0 && (GameCanvas.keysRepeat & 0x4000) == 0) {
                                delta = -1;
                            }
                            int slot = GameCanvas.saveArray[11];
                            if (GameCanvas.language != 0) {
                                // When language is not 0, cursor positions 0-1 edit the day digits
                                // (slots 2-3) and positions 2-3 edit the month digits (slots 0-1),
                                // so the cursor follows the day-first display order. Positions 4-7
                                // are the year in both orders.
                                if (slot <= 1) slot += 2;
                                else if (slot <= 3) slot -= 2;
                            }
                            // Adding 10 before the modulo keeps a decrement in range, so 0 with
                            // delta -1 becomes (0 - 1 + 10) % 10 = 9 instead of -1.
                            GameCanvas.saveArray[3 + slot] = (GameCanvas.saveArray[3 + slot] + delta + 10) % 10;
                            GameCanvas.setDate(slot);
                        } else if ((GameCanvas.keysDown & 0x8000) != 0) {
                            // The cursor stays within 0..7.
                            if (--GameCanvas.saveArray[11] < 0) GameCanvas.saveArray[11] = 0;
                        } else if ((GameCanvas.keysDown & 0x10000) != 0 || (GameCanvas.keysDown & 0x40000) != 0) {
                            if (++GameCanvas.saveArray[11] > 7) GameCanvas.saveArray[11] = 7;
                        } else if ((GameCanvas.keysDown & 0x3ff) != 0) {
                            int slot = GameCanvas.saveArray[11];
                            if (GameCanvas.language != 0) {
                                if (slot <= 1) slot += 2;
                                else if (slot <= 3) slot -= 2;
                            }
                            // setAp receives the digit being replaced. The digit key then
                            // overwrites it and the cursor advances.
                            GameCanvas.setAp(GameCanvas.saveArray[3 + slot]);
                            GameCanvas.saveArray[3 + slot] = GameCanvas.readKeyDigit(9);
                            GameCanvas.setDate(slot);
                            if (++GameCanvas.saveArray[11] > 7) GameCanvas.saveArray[11] = 7;
                        }
                    }
                    break;
                }
            }
        }

        if (phase == 2) {
            GameCanvas.drawTopBar(0, false);
            // The background sprite is clipped to the area below the top bar, and then the clip is
            // restored to the full 240x320 screen.
            GameCanvas.graphics.setClip(0, 29, 240, 291);
            GameCanvas.sprites3[0].drawFrame(GameCanvas.graphics, 0, 120, 160, 0, 0, 0);
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            switch (GameCanvas.comboCount) {
                case 0:
                case 1: {
                    // input dialog rows
                    int y0 = 36 + (226 - (Font.getFont(64, 0, 8).getBaselinePosition() + 4
                            + Font.getFont(64, 0, 8).getBaselinePosition()
                            + Font.getFont(64, 0, 8).getBaselinePosition() / 2) - ((Font.getFont(64, 0, 8)
                            .getBaselinePosition() + 2) * 5 + Font.getFont(64, 0, 8).getBaselinePosition() + 2)) / 3
                            - 0;
                    GameCanvas.setTextColor(6);
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[0], 120, y0, 17);
                    int yField = y0 + (Font.getFont(64, 0, 8).getBaselinePosition() / 2
                            + Font.getFont(64, 0, 8).getBaselinePosition() + 0);
                    // The clip keeps long input inside the 90-pixel field. It is reset after the
                    // text is drawn.
                    GameCanvas.graphics.setClip(75, yField - 0 + 0, 90, Font.getFont(64, 0, 8).getBaselinePosition() + 2 * 2);
                    GameCanvas.graphics.setColor(3165023);
                    GameCanvas.graphics.drawRect(75, yField - 0 + 0, 89, Font.getFont(64, 0, 8).getBaselinePosition() + 2 * 2 - 1);
                    GameCanvas.graphics.setColor(10470638);
                    GameCanvas.graphics.fillRect(76, yField - 0 + 0 + 1, 88, Font.getFont(64, 0, 8).getBaselinePosition() + 2 * 2 - 2);
                    // Alternating on charTimer parity makes the field blink between the two
                    // strings. The width always comes from inputBackup, so the centred text does
                    // not shift while it blinks.
                    String toDraw = (GameCanvas.charTimer % 2 == 0) ? GameCanvas.inputBackup : GameCanvas.inputText;
                    GameCanvas.measureText(GameCanvas.sprites2[0], GameCanvas.inputBackup);
                    int textW = GameCanvas.textWidth;
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, toDraw, 120 - textW / 2, yField - 0 + 0, 20);
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    GameCanvas.drawWrappedAt(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[343], 120, 160, 216, 320, 0, true, 17);
                    break;
                }
                case 2:
                case 3: {
                    // two-option choice with check boxes
                    int top = 0;
                    GameCanvas.setTextColor(6);
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[0], 116, 138, 40);
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[1], 116, 144, 24);
                    GameCanvas.graphics.setColor(10066346);
                    GameCanvas.graphics.drawRect(116 + 8, top + 142 - Font.getFont(64, 0, 8).getBaselinePosition() - 2, Font.getFont(64, 0, 8).getBaselinePosition() - 1, Font.getFont(64, 0, 8).getBaselinePosition() - 1);
                    GameCanvas.graphics.drawRect(116 + 8, top + 144, Font.getFont(64, 0, 8).getBaselinePosition() - 1, Font.getFont(64, 0, 8).getBaselinePosition() - 1);
                    GameCanvas.graphics.setColor(16777164);
                    GameCanvas.graphics.fillRect(116 + 8 + 1, top + 142 - Font.getFont(64, 0, 8).getBaselinePosition() - 2 + 1, Font.getFont(64, 0, 8).getBaselinePosition() - 2, Font.getFont(64, 0, 8).getBaselinePosition() - 2);
                    GameCanvas.graphics.fillRect(116 + 8 + 1, top + 144 + 1, Font.getFont(64, 0, 8).getBaselinePosition() - 2, Font.getFont(64, 0, 8).getBaselinePosition() - 2);
                    // Option 0 puts the check mark in the upper box, option 1 in the lower box.
                    if (GameCanvas.saveArray[0] == 0) {
                        GameCanvas.sprites2[1].drawFrame(GameCanvas.graphics, 2, 116 + 7, top + 142 - Font.getFont(64, 0, 8).getBaselinePosition() - 2 - 3, 0, 0, 0);
                    } else {
                        GameCanvas.sprites2[1].drawFrame(GameCanvas.graphics, 2, 116 + 7, top + 141, 0, 0, 0);
                    }
                    break;
                }
                case 4:
                case 5: {
                    // date entry boxes
                    GameCanvas.setTextColor(6);
                    int baseY = 142;
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[0], 120, baseY - Font.getFont(64, 0, 8).getBaselinePosition() * 2 - 2 - 0 + 0, 3);
                    int fieldX = 45;
                    int fieldY = baseY + Font.getFont(64, 0, 8).getBaselinePosition() - 0 + 0;
                    int slot = 0;
                    // i runs over 10 columns: 2 and 5 are separators and the other 8 are digit
                    // boxes. slot counts boxes only, so it runs 0..7 like the cursor in
                    // saveArray[11].
                    for (int i = 0; i < 10; ++i) {
                        if (i == 2 || i == 5) {
                            // separator char
                            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, ".", fieldX, fieldY + 1, 17);
                        } else {
                            GameCanvas.graphics.setColor(10066346);
                            GameCanvas.graphics.drawRect(fieldX - 5, fieldY, 13, Font.getFont(64, 0, 8).getBaselinePosition() + 3);
                            if (slot == GameCanvas.saveArray[11]) {
                                GameCanvas.graphics.setColor(10066346);
                            } else {
                                GameCanvas.graphics.setColor(16777164);
                            }
                            GameCanvas.graphics.fillRect(fieldX - 5 + 1, fieldY + 1, 12, Font.getFont(64, 0, 8).getBaselinePosition() + 2);
                            // The digit is drawn 2 pixels higher, and fieldY is restored
                            // afterwards so the following boxes keep their baseline.
                            fieldY -= 2;
                            if (GameCanvas.language != 0) {
                                if (i <= 1) {
                                    // These offsets mirror the edit mapping: with language not 0,
                                    // the first two boxes show the day (slot+2) and boxes three
                                    // and four show the month (slot-2).
                                    GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.saveArray[3 + slot + 2], fieldX + 2, fieldY + 2, 17);
                                } else if (i <= 4) {
                                    GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.saveArray[3 + slot - 2], fieldX + 2, fieldY + 2, 17);
                                } else {
                                    GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.saveArray[3 + slot], fieldX + 2, fieldY + 2, 17);
                                }
                                ++slot;
                            } else {
                                GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.saveArray[3 + slot++], fieldX + 2, fieldY + 2, 17);
                            }
                            fieldY += 2;
                            // slot was already incremented when the digit was drawn, so slot - 1
                            // is the box just drawn.
                            if (slot - 1 == GameCanvas.saveArray[11]) {
                                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[1], 5, fieldX - 0, fieldY - 0 - 6, 0, -1, 8);
                                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[1], 4, fieldX - 0, fieldY + Font.getFont(64, 0, 8).getBaselinePosition() - 0 + 7, 0, 1, 8);
                            }
                        }
                        fieldX += 15;
                    }
                    break;
                }
            }
            GameCanvas.drawMenu(GameCanvas.graphics, GameCanvas.category, 70);
            GameCanvas.endDraw();
        }

        if (phase == 3) {
            GameCanvas.saveRecord(true);
            // Reset for the next entry
            pendingAction = -1;
            lastInput = null;
        }
    }

    /**
     * Message screen. Phase 0 sets it up, 1 updates it and 2 draws it.
     */
    public static final void messageScreen(int phase) {
        if (phase == 0) {
            cursorX = 0;
            elapsed = 0;
        }
        if (phase == 1) {
            if (pendingScreen == 314) {
                // This message closes by itself once enough time has passed.
                GameCanvas.drawHudAt(-5, -5);
                // elapsed adds up frameTimeNs per update until it passes 1500, and then the
                // message ends as if confirmed.
                elapsed = (int) (elapsed + GameCanvas.frameTimeNs);
                if (elapsed > 1500) {
                    cursorX = 2;
                    GameCanvas.markDirty();
                }
            } else {
                GameCanvas.drawHudAt(-2, -3);
                GameCanvas.setMenuLeft(-2, -3, -5);
                GameCanvas.checkButtons();
                if (GameCanvas.pulseMode != 0) {
                    // Confirming counts only while pulseC is not -5, and backing out only while
                    // pulseA is not -5.
                    if (GameCanvas.pulseMode == 262144 && GameCanvas.pulseC != -5) {
                        cursorX = 2;
                        GameCanvas.markDirty();
                    } else if (GameCanvas.pulseMode == 1 && GameCanvas.pulseA != -5) {
                        cursorX = 1;
                        GameCanvas.markDirty();
                    }
                }
            }
        }
        if (phase == 2) {
            // Draw the background one frame ahead, then restore the counter.
            int savedFrame = GameCanvas.frameCounter;
            GameCanvas.frameCounter = (GameCanvas.frameCounter + 1) % 32;
            GameCanvas.dispatchCommand(2);
            GameCanvas.frameCounter = savedFrame;
            GameCanvas.startScreenAnim(0, 75, 240, 170);
            GameCanvas.setTextColor(6);
            // In language 1, text 311 gets a wrap width of 150 instead of 145.
            if (GameCanvas.language == 1 && pendingScreen == 311) {
                GameCanvas.drawWrapped(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[pendingScreen], 120, 160, 150, 148, 0, true);
            } else {
                GameCanvas.drawWrapped(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[pendingScreen], 120, 160, 145, 148, 0, true);
            }
            GameCanvas.endDraw();
        }
    }

}
