import javax.microedition.lcdui.Font;

/**
 * Each run method takes a mode: 0 allocates and sets up the screen, 1 handles keys, 2 draws, and 3
 * ends the screen.
 */
public final class GameState {
    // ============ Constants: Key Bits ============
    private static final int KEY_MENU = 1 << 12;       // bit 12

    // ============ Fields ============
    public static int depth;
    public static boolean inMenu;
    public static int elapsed2;         // elapsed time in phase 0
    public static int phase;            // sub-state within a screen
    public static int choice;           // generic selection index
    public static int stageId;          // text index of the prompt message
    public static int scrollOffsets;    // text index of the first option
    public static int creditsFrame;     // text index of the second option
    /**
     * Ranges: [0] is 0..6; [1] is 0..3 for groups 0..4 and 0..2 for groups 5 and 6; [3] is 0
     * (group row) or 1 (item row).
     */
    public static int[] cursor;         // [0]=menu item, [1]=sub index, [2]=description page, [3]=row, [4]=text width
    public static String[] labels2;     // menu text labels
    /**
     * Ranges: [0] is 0..4, [1] is 0..3, [3] is 0 or 1. Index 2 and 5..12 are allocated but not
     * used here.
     */
    public static int[] bestTimes;      // [0]=group index, [1]=item index, [3]=row, [4]=label width
    public static String[] labels;      // group and item labels
    static boolean readyFlag;

    // ============ Filled bar with lines above and below ============
    static final void drawHighlight(int color, int x1, int x2, boolean fill) {
        drawBar(color, 0, 240, x1, x2, fill);
    }

    /**
     * Layout from top to bottom for top 100 and bottom 120: colour line at 98, black line at 99
     * only if outline, fill 100..119, black line at 120 only if outline, colour line at 121.
     */
    static final void drawBar(int color, int left, int right, int top, int bottom, boolean outline) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillRect(left, top, right - left, bottom - top);
        GameCanvas.graphics.drawLine(left, top - 2, right, top - 2);
        GameCanvas.graphics.drawLine(left, bottom + 1, right, bottom + 1);
        if (outline) {
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.drawLine(left, top - 1, right, top - 1);
            GameCanvas.graphics.drawLine(left, bottom, right, bottom);
        }
    }

    // ============ Timed/Transition Screen ============
    public static final void runTimedScreen(int mode) {
        if (mode == 0) {
            GameCanvas.saveArray = new int[1];
            choice = 0;
            GameCanvas.saveArray[0] = 0;
            // saveArray[0] holds the highlighted option, 0 or 1. Prompt 215 opens with the second
            // option highlighted.
            if (stageId == 215) GameCanvas.saveArray[0] = 1;

            elapsed2 = 0;
            // Phase is set to 1 here, so the timed phase 0 is never entered from this setup.
            phase = 1;

            GameCanvas.setMenuLeft(309, -3, -5);

            // Byte 945 equal to 1 marks that a choice was stored, and bytes 946 and 947 are then
            // read back.
            if (GameCanvas.readByte(945) == 1) {
                GameCanvas.soundOn = GameCanvas.readByte(946) == 1;
                GameCanvas.vibrateOn = GameCanvas.readByte(947) == 1;
                GameCanvas.hasCommands();
            }
        }
        if (mode == 1) {
            if ((GameCanvas.keysDown & KEY_MENU) != 0) {
                GameCanvas.pauseFlags &= ~1;
            }

            if (phase == 0) {
                elapsed2 = (int) (elapsed2 + GameCanvas.frameTimeNs);
                if (elapsed2 > 4000) {
                    phase = 1;

                    GameCanvas.drawHudAt(-5, -3);
                    GameCanvas.setMenuLeft(-5, -3, -5);
                }
            } else {
                GameCanvas.checkButtons();

                // Confirming the first option turns sound on and the second turns it off.
                // Vibration always follows sound, and all three bytes are written before
                // saveRecord so the record holds them together.
                if ((GameCanvas.keysDown & 0x40020) != 0) {
                    if (GameCanvas.saveArray[0] == 1) {
                        choice = 1;
                    } else {
                        choice = 0;
                    }

                    GameCanvas.soundOn = choice == 0;
                    GameCanvas.writeByte(946, GameCanvas.soundOn ? 1 : 0);
                    GameCanvas.writeByte(945, 1);
                    GameCanvas.vibrateOn = GameCanvas.soundOn;
                    GameCanvas.writeByte(947, GameCanvas.vibrateOn ? 1 : 0);
                    GameCanvas.saveRecord(true);
                    GameCanvas.hasCommands();
                } else if ((GameCanvas.keysDown & 0x20100) != 0 || (GameCanvas.keysDown & 0x4004) != 0) {
                    // Up or down toggles between the two options: 0 becomes 1 and 1 becomes 0.
                    GameCanvas.saveArray[0] = (GameCanvas.saveArray[0] + 1) % 2;
                }
            }
        }
        // Only mode 2 draws, and it draws nothing for prompt 215 once byte 945 is set. Mode 3 only
        // calls drawHudAt.
        if (mode != 2 || (GameCanvas.readByte(945) != 0 && stageId == 215)) {
            if (mode == 3) {
                GameCanvas.drawHudAt(-5, -5);
            }
            return;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        if (phase == 0) {
            // Block height is two lines of 1.5 baselines plus four baselines, and tc centres it in
            // 320 pixels. With a 12-pixel baseline: (12 + 6) * 2 + 48 = 84, so tc = 118.
            int bh = ((Font.getFont(64, 0, 8).getBaselinePosition() + Font.getFont(64, 0, 8).getBaselinePosition() / 2) * 2 + 4 * Font.getFont(64, 0, 8).getBaselinePosition());
            int tc = (320 - bh) / 2;

            // The second bound is 320 - tc, so the header spans the same margin above and below.
            GameCanvas.drawHeaderLine(GameCanvas.category, tc + 0, 160 + (160 - tc));

            GameCanvas.setTextColor(6);
            GameCanvas.drawWrapped(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[213], 120, 160, 210, 320 - 2 * tc, 0, true);
        } else {
            // Same as above with five baselines: a 12-pixel baseline gives 96, so tc = 112.
            int bh = ((Font.getFont(64, 0, 8).getBaselinePosition() + Font.getFont(64, 0, 8).getBaselinePosition() / 2) * 2 + 5 * Font.getFont(64, 0, 8).getBaselinePosition());
            int tc = (320 - bh) / 2;

            GameCanvas.drawHeaderLine(GameCanvas.category, tc, 160 + (160 - tc));

            GameCanvas.setTextColor(6);
            // With a 12-pixel baseline and tc = 112: midY is 124, the prompt is drawn at 136, the
            // first option at 160 and the second at 178.
            int midY = tc + (Font.getFont(64, 0, 8).getBaselinePosition());
            GameCanvas.drawWrapped(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[stageId], 120, midY + Font.getFont(64, 0, 8).getBaselinePosition(), 240, 50, 0, true);

            int boxY = (midY + Font.getFont(64, 0, 8).getBaselinePosition() * 3);
            int boxH = Font.getFont(64, 0, 8).getBaselinePosition() + 2;
            // The band starts 1 pixel above whichever option is highlighted. For the second option
            // the offset is the option spacing minus 1. With a 12-pixel baseline the band is at y
            // 159 or 177, 17 pixels high.
            int subOff = -1;
            GameCanvas.graphics.setColor(11250603);
            if (GameCanvas.saveArray[0] == 1) {
                subOff = Font.getFont(64, 0, 8).getBaselinePosition() + Font.getFont(64, 0, 8).getBaselinePosition() / 2 - 1;
            }
            int fillY = boxY + subOff;
            int fillH = boxH + 3;
            GameCanvas.graphics.fillRect(0, fillY, 240, fillH);

            GameCanvas.setTextColor(6);
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[scrollOffsets], 120, boxY, 17);

            int afterY = boxY + (Font.getFont(64, 0, 8).getBaselinePosition() + Font.getFont(64, 0, 8).getBaselinePosition() / 2);

            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[creditsFrame], 120, afterY, 17);
            GameCanvas.resetTextColor();
        }
    }

    // ============ Sublevel/Stage Selection Menu ============
    public static final void runMenuScreen(int mode) {
        if (mode == 0) {
            labels2 = new String[59];
            cursor = new int[5];

            GameCanvas.drawHudAt(-2, -5);

            // Outside inMenu the screen opens on group 0, item 0. Inside it, the start comes from
            // playState, category and difficulty. Row and page stay 0 from the new array.
            if (!inMenu) {
                cursor[0] = 0;
                cursor[1] = 0;
            } else if (GameCanvas.playState == 1) {
                cursor[0] = 5;
                if (GameCanvas.category == 0) cursor[1] = 0;
                if (GameCanvas.category == 3) {
                    if (GameCanvas.difficulty == 0) cursor[1] = 1;
                    else cursor[1] = 2;
                }
            } else if (GameCanvas.playState == 2) {
                cursor[0] = 6;
                if (GameCanvas.category == 1) cursor[1] = 1;
                else if (GameCanvas.category == 4) cursor[1] = 0;
                else if (GameCanvas.category == 0) cursor[1] = 2;
            } else {
                // difficulty is used directly as the sub index, so it must be 0..3 for the label
                // index to stay in its group.
                cursor[0] = GameCanvas.category;
                cursor[1] = GameCanvas.difficulty;
            }

            // labels2 layout: 0..6 group names; 7..26 item names, four per group 0..4; 27..32 item
            // names, three per group 5 and 6; 33..52 and 53..58 descriptions in the same order,
            // each two texts joined by "||".
            labels2[0] = GameCanvas.texts[66];
            labels2[1] = GameCanvas.texts[67];
            labels2[2] = GameCanvas.texts[68];
            labels2[3] = GameCanvas.texts[69];
            labels2[4] = GameCanvas.texts[70];
            labels2[5] = GameCanvas.texts[620];
            labels2[6] = GameCanvas.texts[621];

            for (int i = 0; i < 20; i++) {
                labels2[7 + i] = GameCanvas.texts[0 + i];
                String setupTxt = GameCanvas.texts[166 + i];
                String infoTxt = GameCanvas.texts[191 + i];
                labels2[33 + i] = setupTxt + "||" + infoTxt;
            }

            labels2[27] = GameCanvas.texts[0];
            labels2[28] = GameCanvas.texts[12];
            labels2[29] = GameCanvas.texts[15];
            labels2[30] = GameCanvas.texts[18];
            labels2[31] = GameCanvas.texts[7];
            labels2[32] = GameCanvas.texts[3];

            labels2[53] = GameCanvas.texts[703] + "||" + GameCanvas.texts[191];
            labels2[54] = GameCanvas.texts[701] + "||" + GameCanvas.texts[203];
            labels2[55] = GameCanvas.texts[702] + "||" + GameCanvas.texts[206];
            labels2[56] = GameCanvas.texts[184] + "||" + GameCanvas.texts[209];
            labels2[57] = GameCanvas.texts[173] + "||" + GameCanvas.texts[198];
            labels2[58] = GameCanvas.texts[169] + "||" + GameCanvas.texts[194];

            GameCanvas.setTextColor(6);
            // The width of the shown group label is kept in cursor[4] so paint can place the left
            // arrow next to it.
            GameCanvas.measureText(GameCanvas.sprites2[0], labels2[0 + cursor[0]]);
            cursor[4] = GameCanvas.textWidth;
        }
        if (mode == 1) {
            GameCanvas.checkButtons();

            // Navigation is ignored while inMenu.
            if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0 && !inMenu) {
                int prevCursor = 2;
                // On the group row, a step changes the group with wraparound and resets the item
                // to 0. On the item row, it wraps within three or four items. The page is reset so
                // the new description starts at its first page.
                if ((GameCanvas.keysDown & 0x8010) != 0) {
                    prevCursor = 1;
                    if (cursor[3] == 0) {
                        cursor[1] = 0;
                        cursor[0]--;
                        if (cursor[0] < 0) {
                            cursor[0] = 6;
                        }
                    } else if (cursor[0] == 5 || cursor[0] == 6) {
                        cursor[1]--;
                        if (cursor[1] < 0) cursor[1] = 2;
                    } else {
                        cursor[1]--;
                        if (cursor[1] < 0) {
                            cursor[1] = 3;
                        }
                    }
                    cursor[2] = 0;
                    readyFlag = true;
                } else if ((GameCanvas.keysDown & 0x10040) != 0) {
                    prevCursor = 1;
                    if (cursor[3] == 0) {
                        cursor[1] = 0;
                        cursor[0]++;
                        if (cursor[0] >= 7) {
                            cursor[0] = 0;
                        }
                    } else if (cursor[0] == 5 || cursor[0] == 6) {
                        cursor[1]++;
                        if (cursor[1] >= 3) cursor[1] = 0;
                    } else {
                        cursor[1]++;
                        if (cursor[1] >= 4) {
                            cursor[1] = 0;
                        }
                    }
                    cursor[2] = 0;
                    readyFlag = true;
                } else if ((GameCanvas.keysDown & 0x4004) != 0) {
                    prevCursor = 1;
                    cursor[3]--;
                    if (cursor[3] < 0) {
                        cursor[3] = 1;
                    }
                } else if ((GameCanvas.keysDown & 0x20100) != 0) {
                    prevCursor = 1;
                    cursor[3]++;
                    if (cursor[3] >= 2) {
                        cursor[3] = 0;
                    }
                }
                // Only when a navigation key was handled and pulseMode is 0: the update thread
                // blocks 200 ms, then plays sound 1. An interrupt skips the rest of the wait but
                // the sound still plays.
                if (GameCanvas.pulseMode == 0 && prevCursor == 1) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                    }
                    GameCanvas.playSound(prevCursor);
                }
                GameCanvas.setTextColor(6);
                // Remeasures whichever label the active row shows, so the arrows drawn in paint
                // stay next to the text.
                if (cursor[3] == 0) {
                    GameCanvas.measureText(GameCanvas.sprites2[0], labels2[0 + cursor[0]]);
                } else {
                    // Maps group and sub index to a label slot: groups 0..4 own four slots each
                    // and groups 5 and 6 own three after slot 20. For group 6, sub 2 it gives 7 +
                    // 20 + 3 + 2 = 32.
                    int ti = 7 + (cursor[0] < 5 ? 4 * cursor[0] : 20 + 3 * (cursor[0] - 5)) + cursor[1];
                    GameCanvas.measureText(GameCanvas.sprites2[0], labels2[ti]);
                }
                cursor[4] = GameCanvas.textWidth;
            }

            if (GameCanvas.pulseMode != 1) {
                return;
            }
            if (!inMenu) {
                GameCanvas.lastAction = 0;
            }
            GameCanvas.markDirty();
            GameCanvas.drawHudAt(-5, -3);
        }
        if (mode == 2) {
            GameCanvas.graphics.setClip(0, 0, 240, 320);

            int rowY = 0;
            if (inMenu) {
                // Reads the entry two slots past queueHead in the 32-entry ring. Its value minus
                // 15 selects the text, so it must be at least 15.
                String menuTxt = GameCanvas.texts[0 + GameCanvas.keyQueue[(GameCanvas.queueHead + 2) % 32] - 15];
                GameCanvas.drawMessage(GameCanvas.graphics, menuTxt);
                GameCanvas.drawTimer();
                GameCanvas.drawScore();
                GameCanvas.startScreenAnim(0, 75, 240, 170);
            } else {
                int hdrY = 0;
                int hdrH = 0;
                if (readyFlag) {
                    GameCanvas.drawHeaderLine(GameCanvas.category, 0, 320);
                } else {
                    GameCanvas.fillGradient(4355327, 4553983, 90, 175, 43, 65, 2);
                    GameCanvas.drawBackground();
                }
                GameCanvas.drawTopBar(0, false);
            }
            // Rows start below the 29-pixel top bar plus two baselines: 53 with a 12-pixel
            // baseline.
            rowY = 29 + (Font.getFont(64, 0, 8).getBaselinePosition() << 1);

            if (!inMenu) {
                GameCanvas.setTextColor(6);
                // The shift binds looser than the minus, so this is (29 - baseline) >> 1, which
                // centres the title in the 29-pixel top bar; with a 12-pixel baseline it gives y =
                // 8.
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[35], 120, 29 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1, 17);

                GameCanvas.setTextColor(6);
                // Anchor 24 is RIGHT | TOP, so x is the label's right edge. Languages 7 and 3 use
                // their own edges.
                if (GameCanvas.language == 7) {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, labels2[0 + cursor[0]], 209, rowY, 24);
                } else if (GameCanvas.language == 3) {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, labels2[0 + cursor[0]], 226, rowY, 24);
                } else {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, labels2[0 + cursor[0]], 224, rowY, 24);
                }

                GameCanvas.sprites2[10].setFrame(0);
                if (cursor[3] == 0) {
                    if (GameCanvas.language == 7) {
                        // The left arrow sits cursor[4] + 2 pixels left of x 224, just before the
                        // right-aligned text. Language 7 moves it 15 further left and language 3
                        // moves it 2 right.
                        GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 3, 224 - cursor[4] - 2 - 15, rowY + Font.getFont(64, 0, 8).getBaselinePosition() / 2, -1, 0, 8);
                    } else if (GameCanvas.language == 3) {
                        GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 3, 224 - cursor[4] - 2 + 2, rowY + Font.getFont(64, 0, 8).getBaselinePosition() / 2, -1, 0, 8);
                    } else {
                        GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 3, 224 - cursor[4] - 2, rowY + Font.getFont(64, 0, 8).getBaselinePosition() / 2, -1, 0, 8);
                    }
                    if (GameCanvas.language == 3) {
                        GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 2, 226 + 2, rowY + Font.getFont(64, 0, 8).getBaselinePosition() / 2, 1, 0, 8);
                    } else {
                        GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 2, 226, rowY + Font.getFont(64, 0, 8).getBaselinePosition() / 2, 1, 0, 8);
                    }
                }
                if (GameCanvas.language == 7) {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[78], -2, rowY, 20);
                } else if (GameCanvas.language == 3) {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[78], 3, rowY, 20);
                } else {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[78], 8, rowY, 20);
                }

                rowY += ((Font.getFont(64, 0, 8).getBaselinePosition()) + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1));
                GameCanvas.setTextColor(6);
                rowY += 10;
                int ti = 7 + (cursor[0] < 5 ? 4 * cursor[0] : 20 + 3 * (cursor[0] - 5)) + cursor[1];
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, labels2[ti], 224, rowY, 24);

                if (cursor[3] == 1) {
                    GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 3, 224 - cursor[4] - 3, rowY + Font.getFont(64, 0, 8).getBaselinePosition() / 2, -1, 0, 8);
                    GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 2, 226, rowY + Font.getFont(64, 0, 8).getBaselinePosition() / 2, 1, 0, 8);
                }

                if (GameCanvas.language == 3) {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[77], 3, rowY, 20);
                } else {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[77], 8, rowY, 20);
                }

                GameCanvas.selectedColor = 16089387;
                GameCanvas.baseColor = 6858447;
            } else {
                rowY += ((Font.getFont(64, 0, 8).getBaselinePosition()) + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1));
            }
            // The description is drawn only once readyFlag is set. It starts false and is set by
            // navigation, by each paint and by teardown.
            if (readyFlag) {
                GameCanvas.setTextColor(6);
                rowY += (Font.getFont(64, 0, 8).getBaselinePosition()) + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1);
                GameCanvas.setTextColor(6);
                if (inMenu) {
                    GameCanvas.graphics.setClip(0, 78, 240, 164);
                } else {
                    GameCanvas.graphics.setClip(0, rowY, 240, 320 - rowY);
                }
                // Same mapping as the item label, offset to the description block at 33. For group
                // 6, sub 2 it gives 58, the last entry.
                int ti = 33 + (cursor[0] < 5 ? 4 * cursor[0] : 20 + 3 * (cursor[0] - 5)) + cursor[1];
                // 160 + rowY / 2 is the middle of the area from rowY to 320. For rowY 100 that is
                // 210.
                int iterY = 0 + (rowY - 0) / 2;
                int areaH = 320 - rowY;
                // A positive return moves cursor[2] to the next page for the following paint.
                // Otherwise the pages restart at 0.
                if (GameCanvas.drawWrapped(GameCanvas.sprites2[0], GameCanvas.graphics, labels2[ti], 120, 160 + (inMenu ? 2 : iterY), inMenu ? 186 : 216, inMenu ? 156 : areaH, cursor[2], true) > 0) {
                    cursor[2]++;
                } else {
                    cursor[2] = 0;
                }
                readyFlag = true;
            }
            GameCanvas.resetTextColor();
        }
        if (mode != 3) {
            return;
        }
        // Drops the arrays so the next entry rebuilds them in mode 0. readyFlag stays set for that
        // entry.
        labels2 = null;
        cursor = null;
        readyFlag = true;
    }

    // ============ Records Screen ============
    public static final void runSettingsScreen(int mode) {
        if (mode == 0) {
            // labels layout: 0..4 group names, then 5..24 item names, four per group.
            labels = new String[25];
            bestTimes = new int[13];

            GameCanvas.drawHudAt(-2, -5);

            GameCanvas.initMenu();
            GameCanvas.setBox(245, 300);
            GameCanvas.setPos(30, 480);
            GameCanvas.setTarget(30, 270);
            GameCanvas.setTitle("", GameCanvas.texts[80]);
            GameCanvas.enqueue(0, 1);
            GameCanvas.enqueue(3, 1);
            GameCanvas.enqueue(0, 0);
            GameCanvas.startQueue();
            GameCanvas.setVisible(true);
            bestTimes[0] = 0;
            bestTimes[1] = 0;

            labels[0] = GameCanvas.texts[66];
            labels[1] = GameCanvas.texts[67];
            labels[2] = GameCanvas.texts[68];
            labels[3] = GameCanvas.texts[69];
            labels[4] = GameCanvas.texts[70];

            for (int i = 0; i < 20; i++) {
                labels[5 + i] = GameCanvas.texts[0 + i];
            }

            GameCanvas.measureText(GameCanvas.sprites2[0], labels[0 + bestTimes[0]]);
            // The 22 extra pixels leave room for the arrows at 120 ± (width / 2 + 2). For a
            // 60-pixel label they sit at 77 and 163.
            bestTimes[4] = GameCanvas.textWidth + 22;
        }
        if (mode == 1) {
            if (!inMenu) {
                GameCanvas.stepPos();
            }
            GameCanvas.checkButtons();
            if (GameCanvas.pulseMode == 1) {
                if (!inMenu) GameCanvas.lastAction = 0;
                GameCanvas.markDirty();
            }
            if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0) {
                int sat = 2;
                if ((GameCanvas.keysDown & 0x8010) != 0) {
                    sat = 1;
                    if (bestTimes[3] == 0) {
                        bestTimes[1] = 0;
                        bestTimes[0]--;
                        if (bestTimes[0] < 0) {
                            bestTimes[0] = 4;
                        }
                    } else {
                        bestTimes[1]--;
                        if (bestTimes[1] < 0) {
                            bestTimes[1] = 3;
                        }
                    }
                } else if ((GameCanvas.keysDown & 0x10040) != 0) {
                    sat = 1;
                    if (bestTimes[3] == 0) {
                        bestTimes[1] = 0;
                        bestTimes[0]++;
                        if (bestTimes[0] >= 5) {
                            bestTimes[0] = 0;
                        }
                    } else {
                        bestTimes[1]++;
                        if (bestTimes[1] >= 4) {
                            bestTimes[1] = 0;
                        }
                    }
                } else if ((GameCanvas.keysDown & 0x4004) != 0) {
                    sat = 1;
                    bestTimes[3]--;
                    if (bestTimes[3] < 0) {
                        bestTimes[3] = 1;
                    }
                } else if ((GameCanvas.keysDown & 0x20100) != 0) {
                    sat = 1;
                    bestTimes[3]++;
                    if (bestTimes[3] >= 2) {
                        bestTimes[3] = 0;
                    }
                }
                // sat is 1 after a navigation key and 2 for any other key, so with pulseMode 0
                // every key press plays a sound.
                if (sat != -1 && GameCanvas.pulseMode == 0) {
                    GameCanvas.playSound(sat);
                }
                if (bestTimes[3] == 0) {
                    GameCanvas.measureText(GameCanvas.sprites2[0], labels[0 + bestTimes[0]]);
                    // The title text follows the active row: 80 for the group row, 79 for the item
                    // row.
                    GameCanvas.setTitle("", GameCanvas.texts[80]);
                } else {
                    GameCanvas.measureText(GameCanvas.sprites2[0], labels[5 + 4 * bestTimes[0] + bestTimes[1]]);
                    GameCanvas.setTitle("", GameCanvas.texts[79]);
                }
                bestTimes[4] = GameCanvas.textWidth + 22;
            }
        }
        if (mode == 2) {
            if (inMenu) {
                GameCanvas.startScreenAnim(37, 75, 166, 170);
            } else {
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                GameCanvas.drawTopBar(0, false);
                GameCanvas.graphics.setClip(0, 29, 240, (320 - 29));
                GameCanvas.sprites3[0].paint(GameCanvas.graphics, 0, 120, 160, 0, 0, 0);
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                int iy = 0;
                int ih = 29;
                // Parsed as (iy + ih - baseline) >> 1, the same centring as the menu title inside
                // the 29-pixel bar; with a 12-pixel baseline it gives 8.
                int hinY = iy + ih - Font.getFont(64, 0, 8).getBaselinePosition() >> 1;
                GameCanvas.setTextColor(6);
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.dateText, 238, hinY, 24);
            }
            int rowY = 0;
            rowY += 29;
            rowY += (Font.getFont(64, 0, 8).getBaselinePosition());
            rowY += 0;
            // The active row uses text colour 10 and the other row uses 6.
            if (bestTimes[3] == 0) {
                GameCanvas.setTextColor(10);
            } else {
                GameCanvas.setTextColor(6);
            }
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, labels[0 + bestTimes[0]], 120, rowY + 0, 17);
            GameCanvas.sprites2[10].setFrame(0);
            if (bestTimes[3] == 0) {
                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 3, 120 - bestTimes[4] / 2 - 2, rowY + 0 + Font.getFont(64, 0, 8).getBaselinePosition() / 2, -1, 0, 8);
                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 2, 120 + bestTimes[4] / 2 + 2, rowY + 0 + Font.getFont(64, 0, 8).getBaselinePosition() / 2, 1, 0, 8);
            }
            rowY += 0;
            if (bestTimes[3] == 1) {
                GameCanvas.setTextColor(10);
            } else {
                GameCanvas.setTextColor(6);
            }
            rowY += ((Font.getFont(64, 0, 8).getBaselinePosition()) + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1));
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, labels[5 + 4 * bestTimes[0] + bestTimes[1]], 120, rowY + 0, 17);
            if (bestTimes[3] == 1) {
                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 3, 120 - bestTimes[4] / 2 - 2, rowY + 0 + Font.getFont(64, 0, 8).getBaselinePosition() / 2, -1, 0, 8);
                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 2, 120 + bestTimes[4] / 2 + 2, rowY + 0 + Font.getFont(64, 0, 8).getBaselinePosition() / 2, 1, 0, 8);
            }
            rowY += 0;
            rowY += (Font.getFont(64, 0, 8).getBaselinePosition()) * 2;
            GameCanvas.setTextColor(6);
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[36], 120, rowY, 17);
            rowY += (Font.getFont(64, 0, 8).getBaselinePosition()) * 2;
            GameCanvas.setTextColor(6);
            for (int i = 0; i < 3; i++) {
                // Rows are 1.5 baselines apart with integer division: 18 pixels for a 12-pixel
                // baseline.
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[83 + i], 40, rowY + 0 + i * (0 + Font.getFont(64, 0, 8).getBaselinePosition() * 3 / 2), 20);
            }

            GameCanvas.setTextColor(6);
            for (int i = 0; i < 3; i++) {
                // Each item owns three stored values placed 4 apart, and items are numbered 4 *
                // group + sub. For group 1, sub 2, row 0 it gives 391 + 18 * 4 = 463. The last
                // item (19, row 2) starts at 627.
                int ti = 391 + ((4 * bestTimes[0] + bestTimes[1]) * 3 + i) * 4;
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.readInt(ti), 200, rowY + 0 + i * (0 + Font.getFont(64, 0, 8).getBaselinePosition() * 3 / 2), 24);
            }
            if (!inMenu) GameCanvas.drawMenu(GameCanvas.graphics, GameCanvas.category, 70);
            GameCanvas.resetTextColor();
        }
        if (mode != 3) {
            return;
        }
        GameCanvas.drawHudAt(-2, -3);
        labels = null;
        bestTimes = null;
    }

}
