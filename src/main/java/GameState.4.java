import javax.microedition.lcdui.Font;

// Menu, setup, stage, title, results and prompt phases of the game, plus the drawing of the
// score graph and the bar chart.
public final class GameState {
    public static int stateCode;
    public static boolean stateFlag;
    public static int stateIndex;
    public static Entity[] entities;
    public static int startValue;
    public static int endValue;
    public static int lastState2; // first line shown by the prompt's wrapped text
    public static int cursorX; // pending dialog result for the menu; 2 carries out the selected item
    public static int dialogTextId; // text id for the dialog the menu opens
    public static int[] barColors2; // fill and label colours, two per series
    static int[] bonusTable;

    static int rankValue;

    static int bonusIndex;

    static int comboCount;

    public static String[] menuLabels;
    public static boolean inMenu;

    static final void drawScoreGraph(int lastIndex, byte[] scores, int offset) {
        int markerX = 0;
        int markerY = 0;
        Font.getFont(64, 0, 8).getBaselinePosition();
        Font.getFont(64, 0, 8).getBaselinePosition();
        GameCanvas.setTextColor(6);
        GameCanvas.drawBarChart(41, 176, 168, 122, true, true, 7, 5, 10, 10, true, 0, 2, GameCanvas.language == 2 ? "Z" : "T", "%");
        int dotStyle = 0;
        GameCanvas.graphics.setColor(16711680);
        int baseLine = 0;
        // Scales a score to a y position as 173 minus (score + 2) * 122 / 100 in integer math,
        // since the *320/320 cancels. A score of 0 gives 171, 50 gives 110 and 100 gives 49. The
        // result is the top edge of a 6-pixel dot.
        GameCanvas.scrollOffsets[1] = 173 - (0 + scores[offset] + 2) * 122 * 320 / 320 / 100;
        GameCanvas.graphics.fillArc(39, GameCanvas.scrollOffsets[1], 6, 6, 0, 360);
        GameCanvas.scrollOffsets[2] = 39;
        GameCanvas.scrollOffsets[3] = GameCanvas.scrollOffsets[1];

        // The first dot comes from scores[offset], and the loop reads from offset + 2 to offset +
        // lastIndex. Entry offset + 1 is never plotted, and a lastIndex below 2 draws only the
        // first dot.
        for (int point = 2; point <= lastIndex; ++point) {
            GameCanvas.scrollOffsets[1] = 173 - (0 + scores[offset + point] + 2) * 122 * 320 / 320 / 100;
            System.out.println("score  = " + scores[offset + point]);
            // Points sit 24 pixels apart from x 39, since the *240/240 cancels; point 2 is at 63
            // and point 7 at 159.
            GameCanvas.scrollOffsets[0] = 39 + (point - 1) * 24 * 240 / 240;
            // The ring appears only on the last point, and only once totalScore reaches 3000.
            if (point == lastIndex && GameCanvas.totalScore >= 3000) {
                // pulsing ring around the latest point
                int pulse = GameCanvas.animTick % 8;
                // pulse runs 0 to 7, so the ring grows from 6 to 13 pixels. Shifting it by pulse/2
                // keeps it roughly centred on the dot.
                GameCanvas.graphics.drawArc(GameCanvas.scrollOffsets[0] - (pulse >> 1), GameCanvas.scrollOffsets[1] - (pulse >> 1), 6 + pulse, 6 + pulse, 0, 360);
            }

            // three pixel thick line to the previous point
            for (int thickness = -1; thickness < 2; ++thickness) {
                // Offsets of +2, +3 and +4 put the middle line through the centre of the 6-pixel
                // dots.
                GameCanvas.graphics.drawLine(GameCanvas.scrollOffsets[0], GameCanvas.scrollOffsets[1] + 3 + thickness, GameCanvas.scrollOffsets[2], GameCanvas.scrollOffsets[3] + 3 + thickness);
            }

            GameCanvas.graphics.fillArc(GameCanvas.scrollOffsets[0], GameCanvas.scrollOffsets[1], 6, 6, 0, 360);
            // The current point becomes the start of the next segment.
            GameCanvas.scrollOffsets[2] = GameCanvas.scrollOffsets[0];
            GameCanvas.scrollOffsets[3] = GameCanvas.scrollOffsets[1];
        }

    }

    static final void drawBarChart() {
        GameCanvas.drawBarChart(12, 177, 211, 128, false, true, 0, 4, 12, 5, false, -1, 0, "", "%");

        for (int bar = 0; bar < 5; ++bar) {
            byte percent;
            // Bar height is percent * 128 / 100, so 50 gives 64 pixels and 100 the full 128. Bars
            // grow upward from y 177.
            int barHeight = (percent = GameCanvas.saveData[631 + bar]) * 128 / 100;
            // Bars are 43 pixels apart and 41 wide, leaving 2-pixel gaps; x runs 15, 58, 101, 144,
            // 187.
            int barX = 12 + 43 * bar + 3;
            int barY = 177 - barHeight;
            GameCanvas.graphics.setColor(barColors2[bar << 1]);
            GameCanvas.graphics.fillRect(barX, barY, 41, barHeight);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.drawRect(barX, barY, 41, barHeight);
            GameCanvas.graphics.setColor(barColors2[(bar << 1) + 1]);
            // The label box sits just above the bar and is one baseline plus 2 pixels high. The
            // Font arguments are proportional face, plain style, small size.
            GameCanvas.graphics.fillRect(barX, barY - Font.getFont(64, 0, 8).getBaselinePosition() - 2 - 1, 41, Font.getFont(64, 0, 8).getBaselinePosition() + 2);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.drawRect(barX, barY - Font.getFont(64, 0, 8).getBaselinePosition() - 2 - 1, 41, Font.getFont(64, 0, 8).getBaselinePosition() + 2);
            GameCanvas.setTextColor(6);
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, "" + percent + "%", barX + 20, barY - Font.getFont(64, 0, 8).getBaselinePosition() - 1 - 1 + (Font.getFont(64, 0, 8).getBaselinePosition() + 2 >> 1), 3);
            int iconFlags = 0;
            GameCanvas.sprites[3].paint(GameCanvas.graphics, 9 + bar, barX + 20 - 19, 181, 0, 0, 0);
        }

    }

    /**
     * Menu screen phase.
     * <ul>
     * <li>0 — initialize menu labels array
     * <li>1 — handle item selection
     * <li>2 — render menu list with highlight
     * <li>3 — release menu label array
     * </ul>
     */
    public static final void runMenuPhase(int phase) {
        if (phase == 0) {
            GameCanvas.stopAllSounds();
            GameCanvas.setPulse(0, 7, 0, 255);
            menuLabels = new String[7];
            menuLabels[0] = GameCanvas.texts[31];
            menuLabels[1] = GameCanvas.texts[33];
            menuLabels[2] = GameCanvas.texts[32];
            menuLabels[3] = GameCanvas.texts[41];
            menuLabels[4] = GameCanvas.texts[40];
            menuLabels[5] = GameCanvas.texts[34];
            menuLabels[6] = GameCanvas.texts[309];
            inMenu = true;
        }

        if (phase == 1) {
            GameCanvas.drawHudAt(-2, -3);
            GameCanvas.setMenuLeft(-2, -3, -5);
            GameCanvas.checkButtons();

            boolean leaveMenu = false;
            if (GameCanvas.pulseMode == 1) {
                leaveMenu = true;
            }

            int selected = GameCanvas.selection;
            // keyLocked is cleared on every update and set again only when a dialog result carries
            // out an item, so phase 2 skips exactly one draw after that.
            keyLocked = false;
            // Any nonzero dialog result is consumed here. Only 2 acts on the selection; other
            // values just drop it.
            if (cursorX > 0) {
                if (cursorX == 2) {
                    if (selected == 1) {
                        GameCanvas.hasCommands();
                        GameCanvas.drawHudAt(-5, -5);
                    } else if (selected == 6) {
                        GameCanvas.pauseFlags &= -2;
                        GameCanvas.drawHudAt(-5, -5);
                    } else if (selected == 2) {
                        GameCanvas.resetCommands();
                        GameCanvas.pushCommand(6, true);
                        GameCanvas.hasCommands();
                        GameCanvas.drawHudAt(-5, -5);
                    }

                    keyLocked = true;
                }

                cursorX = 0;
            } else if (GameCanvas.updatePulse()) {
                if (selected == 0) {
                    leaveMenu = true;
                } else if (selected == 2) {
                    // Items 2 and 1 open a dialog first. Their action runs only later, once the
                    // dialog leaves cursorX at 2.
                    dialogTextId = 311;
                    GameCanvas.pushFront(41);
                } else if (selected == 1) {
                    dialogTextId = 312;
                    GameCanvas.pushFront(41);
                } else if (selected == 3) {
                    GameCanvas.soundOn = !GameCanvas.soundOn;
                    // Settings persist at bytes 946 and 947 as 1 or 0. Only the vibration toggle
                    // calls saveRecord here.
                    GameCanvas.writeByte(946, GameCanvas.soundOn ? 1 : 0);
                    if (!GameCanvas.soundOn) {
                        GameCanvas.stopAllSounds();
                    } else {
                        // inMenu is cleared only around playSound(13) and restored right after, so
                        // the rest of the menu still sees it set.
                        inMenu = false;
                        GameCanvas.stopAllSounds();
                        GameCanvas.playSound(13);
                        inMenu = true;
                    }
                } else if (selected == 4) {
                    GameCanvas.vibrateOn = !GameCanvas.vibrateOn;
                    GameCanvas.writeByte(947, GameCanvas.vibrateOn ? 1 : 0);
                    GameCanvas.saveRecord(true);
                    if (GameCanvas.vibrateOn) {
                        GameCanvas.vibrate2();
                    }
                } else if (selected == 5) {
                    GameCanvas.pushFront(10);
                } else if (selected == 6) {
                    GameCanvas.pauseFlags &= -2;
                    GameCanvas.drawHudAt(-5, -5);
                }
            }

            if (leaveMenu) {
                GameCanvas.drawHudAt(-1, -5);
                GameCanvas.markDirty();
            }
        }

        if (phase == 2) {
            if (keyLocked) {
                keyLocked = false;
                return;
            }

            // Nothing is drawn while the next queued command is 6, the one item 2 queues.
            if (GameCanvas.nextCommand() == 6) {
                return;
            }

            // keyQueue is a 32-slot ring. The entry after keyHead is a command id, and subtracting
            // 15 turns it into a text index.
            GameCanvas.drawMessage(GameCanvas.graphics, GameCanvas.texts[0 + GameCanvas.keyQueue[(GameCanvas.keyHead + 1) % 32] - 15]);
            GameCanvas.drawTimer();
            GameCanvas.clearBuffer();
            GameCanvas.startScreenAnim(0, 75, 240, 170);
            if (!GameCanvas.flagCA) {
                GameCanvas.resetPaint();
            }

            int selected;
            // Rows are baseline + baseline/2 high, and the 7 rows are centred in a 170-pixel band
            // from y 79. With a 12-pixel baseline, rows are 18 high and the first starts at 101.
            // Shift binds looser than minus, so the whole (170 - 7 * height) is halved.
            if ((selected = GameCanvas.selection) > 0) {
                // The up arrow shows unless row 0 is selected, and the down arrow unless row 6 is.
                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 0, 120, 79 + (170 - 7 * (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) >> 1) - 4 - 3, 0, -1, 8);
            }

            if (selected < 6) {
                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 1, 120, 79 + (170 - 7 * (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) >> 1) - 4 + (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) * 6 + (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) + 3, 0, 1, 8);
            }

            GameCanvas.setTextColor(6);

            for (int row = 0; row < 7; ++row) {
                if (row == selected) {
                    GameCanvas.graphics.setColor(GameCanvas.colorsC[GameCanvas.category]);
                    // The highlight starts 2 pixels above the label's y and spans one row height
                    // across the 240-pixel width.
                    GameCanvas.graphics.fillRect(0, (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) * row + (79 + (170 - 7 * (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) >> 1)) - 4 + 2, 240, Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1));
                }

                if (row == 3) {
                    // Rows 3 and 4 append a suffix chosen by soundOn or vibrateOn.
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, menuLabels[0 + row] + GameCanvas.texts[GameCanvas.soundOn ? 42 : 43], 120, (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) * row + (79 + (170 - 7 * (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) >> 1)) - 1, 17);
                } else if (row == 4) {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, menuLabels[0 + row] + GameCanvas.texts[GameCanvas.vibrateOn ? 42 : 43], 120, (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) * row + (79 + (170 - 7 * (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) >> 1)) - 1, 17);
                } else {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, menuLabels[0 + row], 120, (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) * row + (79 + (170 - 7 * (Font.getFont(64, 0, 8).getBaselinePosition() + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1)) >> 1)) - 1, 17);
                }
            }
        }

        if (phase == 3) {
            menuLabels = null;
            inMenu = false;
        }

    }

    static boolean gameOver;

    public static final void runSetupPhase(int phase) {
        if (phase == 0) {
            Menu.clearMenu();
            // category advances on every entry. The animation and the gameOver wait happen only
            // for category 3.
            GameCanvas.category++;
            if (GameCanvas.category == 3) {
                if (GameCanvas.animations == null) {
                    GameCanvas.animations = new Animation[1];
                }

                GameCanvas.animations[0] = new Animation(GameCanvas.loadResource(20, true), 0);
                GameCanvas.animations[0].play(1, true);
                gameOver = true;
            }

            GameCanvas.repeatIdx = 0;
            GameCanvas.lastAction = 5;
            GameCanvas.screenState = 0;
            GameCanvas.initMenu();
            GameCanvas.setBox(6, 181);
            GameCanvas.setPos(70, 270);
            GameCanvas.setTarget(70, 270);
            GameCanvas.enqueue(8, 1);
            GameCanvas.enqueue(0, 0);
            // The post-increment advances the stored counter on each visit, so difficulty cycles
            // 0, 1, 2, 3. The counter is a byte, so past 127 it turns negative and Java's % then
            // yields 0 to -3.
            GameCanvas.difficulty = GameCanvas.saveData[686 + GameCanvas.category]++ % 4;
            // Command id is 15 + category * 4 + difficulty; category 2 at difficulty 1 gives 24.
            GameCanvas.pushCommand(15 + GameCanvas.category * 4 + GameCanvas.difficulty, true);
            if (GameCanvas.category == 4) {
                GameCanvas.pushCommand(14, true);
            } else {
                GameCanvas.pushCommand(7, true);
            }
        }

        if (phase == 1) {
            if (GameCanvas.category == 3) {
                if (GameCanvas.handleCommand()) {
                    GameCanvas.hasCommands();

                    // gameOver stays true, keeping the message drawn, until handleCommand returns
                    // true.
                    gameOver = false;
                }
            } else {
                GameCanvas.hasCommands();
            }
        }

        if (phase == 2 && gameOver) {
            GameCanvas.drawMessage(GameCanvas.graphics, GameCanvas.texts[39]);
            GameCanvas.drawScreen(false);
        }

    }

    static boolean keyLocked;

    // current position in spawnTable
    static int lastSelection;
    static int[] spawnTable;

    public static final void runStagePhase(int phase) {
        if (phase == 0) {
            Menu.clearMenu();
            // Entries are pairs of command id and playState. Because of the pre-increment, a
            // position starting at -1 reads pair 0 first.
            ++lastSelection;
            // This inverts the setup id formula: id 24 gives (24 - 15) % 4 = 1.
            GameCanvas.difficulty = (spawnTable[2 * lastSelection] - 15) % 4;
            GameCanvas.category = GameState.groupOf(spawnTable[2 * lastSelection]);
            GameCanvas.playState = spawnTable[2 * lastSelection + 1];
            GameCanvas.pushCommand(spawnTable[2 * lastSelection], true);
            // Pair 5 is followed by 140 instead of 100.
            if (lastSelection == 5) {
                GameCanvas.pushCommand(140, true);
            } else {
                GameCanvas.pushCommand(100, true);
            }

        }

        if (phase == 1) {
            GameCanvas.hasCommands();
        }
    }

    // Advances to the next level
    static final void advanceLevel() {
        GameCanvas.setResult(0, 60);
        GameCanvas.lastAction = 1;
        // Uses the same pair layout and difficulty rule as runStagePhase. Index 4 also queues 141
        // and 44.
        ++bonusIndex;
        GameCanvas.difficulty = (bonusTable[2 * bonusIndex] - 15) % 4;
        GameCanvas.category = GameState.groupOf(bonusTable[2 * bonusIndex]);
        GameCanvas.mode = 0;
        GameCanvas.playState = bonusTable[2 * bonusIndex + 1];
        GameCanvas.pushCommand(bonusTable[2 * bonusIndex], true);
        if (bonusIndex == 4) {
            GameCanvas.pushCommand(141, true);
            GameCanvas.pushCommand(44, true);
        } else {
            GameCanvas.pushCommand(101, true);
        }

        GameCanvas.hasCommands();

    }

    public static final void runTitlePhase(int phase) {
        if (phase == 0) {
            Menu.clearMenu();
            // A bonusIndex of -1 means no level has started; only then is the title built.
            // Otherwise the next level starts at once.
            if (bonusIndex == -1) {
                GameCanvas.category = 0;
                GameState.initGradients();
                GameCanvas.initMenu();
                GameCanvas.setPos(30, 480);
                GameCanvas.setTarget(30, 270);
                GameCanvas.setBox(245, 300);
                GameCanvas.enqueue(0, 1);
                GameCanvas.enqueue(3, 1);
                GameCanvas.enqueue(0, 0);
                GameCanvas.startQueue();
                GameCanvas.setSubtitleSprite(GameCanvas.sprites2[0], 107);
                GameCanvas.setTitle("", GameCanvas.texts[704]);
                GameCanvas.setVisible(true);
                GameCanvas.lastAction = 0;
                GameCanvas.turnsUsed = 0;
            } else {
                GameState.advanceLevel();
            }
        }

        if (phase == 1) {
            ++comboCount;
            // The clamp keeps comboCount non-negative after it wraps past Integer.MAX_VALUE.
            if (comboCount < 0) {
                comboCount = 0;
            }

            if (GameCanvas.lastAction == 0) {
                GameCanvas.stepPos();
                if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0) {
                    // Any key press or repeat leaves the title; advanceLevel then moves bonusIndex
                    // from -1 to 0.
                    GameState.advanceLevel();
                }
            }
        }

        if (phase == 2 && GameCanvas.lastAction == 0) {
            GameCanvas.drawMessage(GameCanvas.graphics, "");
            GameCanvas.drawMenu(GameCanvas.graphics, GameCanvas.category, 70);
            // The prompt shows for 10 of every 20 ticks.
            if (GameCanvas.animTick % 20 < 10) {
                GameCanvas.setTextColor(6);
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[222], 120, 120, 1);
            }
        }

    }

    /**
     * Distinct from GameCanvas.saveData; it holds the 9 graph values built in runResultsPhase.
     */
    static byte[] saveData;

    static byte[] loadData;
    static boolean inputReady;
    static boolean dirtyFlag;

    public static final void runResultsPhase(int phase) {
        if (phase == 0) {
            saveData = new byte[9];
            loadData = new byte[9];

            for (int entry = 0; entry < 9; ++entry) {
                // Stored values are inverted: a stored 30 becomes 70.
                saveData[entry] = (byte) (100 - GameCanvas.readByte(697 + entry));
                loadData[entry] = (byte) (100 - GameCanvas.readByte(706 + entry));
            }

            if (GameCanvas.nextCommand() == 6) {
                GameCanvas.elapsed = 5328205;
                GameCanvas.drawHudAt(-2, -5);
            } else {
                GameCanvas.elapsed = 1079149;
                GameCanvas.drawHudAt(-2, -5);
            }

            GameCanvas.backColor = 6858447;
            GameCanvas.scrollOffsets = new int[8];
            GameCanvas.textKeys = new String[13];
            // Bonus rounds open on page 7 and others on page 5. lastAction is the selected page, 0
            // to 8.
            if (GameCanvas.bonusRound) {
                GameCanvas.comboCount = 7;
                GameCanvas.lastAction = 7;
            } else {
                GameCanvas.comboCount = 5;
                GameCanvas.lastAction = 5;
            }

            GameCanvas.textKeys[0] = GameCanvas.texts[66];
            GameCanvas.textKeys[1] = GameCanvas.texts[67];
            GameCanvas.textKeys[2] = GameCanvas.texts[68];
            GameCanvas.textKeys[3] = GameCanvas.texts[69];
            GameCanvas.textKeys[4] = GameCanvas.texts[70];
            GameCanvas.textKeys[5] = GameCanvas.texts[375];
            GameCanvas.textKeys[6] = GameCanvas.texts[315];
            // Entries 7 and 8 take texts in reverse order: 7 gets 621 and 8 gets 620.
            GameCanvas.textKeys[8] = GameCanvas.texts[620];
            GameCanvas.textKeys[7] = GameCanvas.texts[621];
            GameCanvas.setTextColor(6);
            GameCanvas.measureText(GameCanvas.sprites2[0], GameCanvas.textKeys[0 + GameCanvas.comboCount]);
            GameCanvas.scrollOffsets[4] = GameCanvas.textWidth;
            GameCanvas.scrollOffsets[7] = 1;
            GameCanvas.initMenu();
            GameCanvas.setTitle("", GameCanvas.texts[186]);
            GameCanvas.setBox(245, 300);
            GameCanvas.setPos(30, 480);
            GameCanvas.setTarget(30, 285);
            GameCanvas.enqueue(0, 1);
            GameCanvas.enqueue(3, 1);
            GameCanvas.enqueue(0, 0);
            GameCanvas.startQueue();
            GameCanvas.setVisible(true);
            inputReady = false;
        }

        if (phase == 1) {
            // comboCount takes the page chosen in the previous update before navigation runs, so
            // the chart in phase 2 follows lastAction one update later than the label and arrows
            // do.
            GameCanvas.comboCount = GameCanvas.lastAction;
            GameCanvas.stepPos();
            if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0) {
                int sound = -1;
                // Held keys never move the page; only fresh presses do.
                if ((GameCanvas.keysRepeat & 0x8010) != 0 || (GameCanvas.keysRepeat & 0x10040) != 0) {
                    sound = -1;
                } else if ((GameCanvas.keysDown & 0x8010) != 0) {
                    sound = 1;
                    // The first press only sets inputReady, which shows the arrows; paging starts
                    // with the next press.
                    if (inputReady) {
                        // Pages wrap both ways: back from 0 goes to 8, and forward from 8 goes to
                        // 0.
                        GameCanvas.lastAction = (GameCanvas.comboCount - 1 + 9) % 9;
                    }
                } else if ((GameCanvas.keysDown & 0x10040) != 0) {
                    sound = 1;
                    if (inputReady) {
                        GameCanvas.lastAction = (GameCanvas.comboCount + 1) % 9;
                    }
                } else if (GameCanvas.checkButtons()) {
                    sound = -1;
                    if (GameCanvas.pulseMode == 2) {
                        if (GameCanvas.nextCommand() == 6) {
                            GameCanvas.scrollOffsets[7] = 0;
                            GameCanvas.lastAction = 0;
                            GameCanvas.markDirty();
                        }
                    } else if (GameCanvas.pulseMode == 1) {
                        if (GameCanvas.nextCommand() != 14 && GameCanvas.nextCommand() != 140) {
                            if (GameCanvas.nextCommand() != 6) {
                                // Queues command 6 unless one of the two newest ring entries is
                                // 1000. Adding 32 keeps the index non-negative.
                                if (GameCanvas.keyQueue[(GameCanvas.keyTail - 2 + 32) % 32] != 1000 && GameCanvas.keyQueue[(GameCanvas.keyTail - 1 + 32) % 32] != 1000) {
                                    GameCanvas.pushCommand(6, true);
                                }

                                GameCanvas.hasCommands();
                            }
                        } else {
                            GameCanvas.drawHudAt(-5, -5);
                            dirtyFlag = true;
                            GameCanvas.hasCommands();
                        }
                    }
                }

                inputReady = true;
                if (sound != -1) {
                    GameCanvas.playSound(sound);
                }

                if (GameCanvas.lastAction == 7 || GameCanvas.lastAction == 8) {
                    GameCanvas.setTitle("", GameCanvas.texts[753]);
                }

                if (GameCanvas.lastAction >= 0 && GameCanvas.lastAction <= 5) {
                    GameCanvas.setTitle("", GameCanvas.texts[754]);
                }

                byte lastScore;
                // GameCanvas.saveData holds rows of 6 bytes from 631, with the last row index at
                // 685. This reads column 5 of that row. rankValue is 4 for a score of 24 and -1
                // for a score of 3.
                rankValue = ((lastScore = GameCanvas.saveData[631 + GameCanvas.saveData[685] * 6 + 5]) + 1) / 5 - 1;
                if (rankValue < 0) {
                    GameCanvas.setTitle("", "");
                } else {
                    GameCanvas.setTitle("", "");
                }

                GameCanvas.setTextColor(6);
                GameCanvas.measureText(GameCanvas.sprites2[0], GameCanvas.textKeys[0 + GameCanvas.lastAction]);
                GameCanvas.scrollOffsets[4] = GameCanvas.textWidth;
            }
        }

        if (phase == 2 && GameCanvas.scrollOffsets[7] == 1) {
            GameCanvas.drawMessage(GameCanvas.graphics, GameCanvas.texts[28]);
            GameCanvas.drawTopBar(0, false);
            // Shift binds after minus, so this is (29 - baseline) / 2, centring text in a 29-pixel
            // bar; a 12-pixel baseline gives 8.
            int headerY = 29 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1;
            GameCanvas.setTextColor(6);
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.dateText, 238, headerY, 24);
            Font.getFont(64, 0, 8).getBaselinePosition();
            GameCanvas.setTextColor(6);
            if (inputReady) {
                GameCanvas.setTextColor(6);
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[0 + GameCanvas.lastAction], 165, 239 - Font.getFont(64, 0, 8).getBaselinePosition() - 5, 17);
                GameCanvas.sprites2[10].setFrame(0);
                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 3, 165 - GameCanvas.scrollOffsets[4] / 2 - 2, 239 - Font.getFont(64, 0, 8).getBaselinePosition() - 5 + Font.getFont(64, 0, 8).getBaselinePosition() / 2 + 0, -1, 0, 8);
                // The arrows sit 2 pixels outside the measured label width, on either side of x
                // 165.
                GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 2, 165 + GameCanvas.scrollOffsets[4] / 2 + 2, 239 - Font.getFont(64, 0, 8).getBaselinePosition() - 5 + Font.getFont(64, 0, 8).getBaselinePosition() / 2 + 0, 1, 0, 8);
            }

            if (GameCanvas.comboCount == 6) {
                GameState.drawBarChart();
            } else {
                GameCanvas.drawBarChart(41, 176, 168, 122, true, true, 7, 5, 10, 10, true, 0, 2, GameCanvas.language == 2 ? "Z" : "T", "%");
            }

            // Start and end series are both the current page, so the loop below draws a single
            // series.
            GameCanvas.scrollOffsets[5] = GameCanvas.scrollOffsets[6] = GameCanvas.comboCount;
            if (GameCanvas.comboCount == 7) {
                GameState.drawScoreGraph(GameCanvas.readByte(715), loadData, 0);
            }

            if (GameCanvas.comboCount == 8) {
                GameState.drawScoreGraph(GameCanvas.readByte(715), saveData, 0);
            }

            if (GameCanvas.comboCount <= 5) {
                for (int series = GameCanvas.scrollOffsets[5]; series <= GameCanvas.scrollOffsets[6]; ++series) {
                    GameCanvas.graphics.setColor(barColors2[series << 1]);
                    int skipFirst = 0;
                    // With 8 or more rows, row 1 becomes the first dot and skipFirst moves later
                    // points back one slot. Otherwise the line starts at y 171, the height a score
                    // of 0 gets.
                    if (GameCanvas.saveData[685] >= 8) {
                        GameCanvas.scrollOffsets[1] = 173 - (0 + GameCanvas.saveData[637 + series] + 2) * 122 * 320 / 320 / 100;
                        skipFirst = 1;
                    } else {
                        GameCanvas.scrollOffsets[1] = 171;
                    }

                    GameCanvas.graphics.fillArc(39, GameCanvas.scrollOffsets[1], 6, 6, 0, 360);
                    GameCanvas.scrollOffsets[2] = 39;
                    GameCanvas.scrollOffsets[3] = GameCanvas.scrollOffsets[1];

                    for (int point = 1 + skipFirst; point <= GameCanvas.saveData[685]; ++point) {
                        GameCanvas.scrollOffsets[1] = 173 - (0 + GameCanvas.saveData[631 + 6 * point + series] + 2) * 122 * 320 / 320 / 100;
                        // Row 1 lands at x 63 without skipFirst and at 39 with it.
                        GameCanvas.scrollOffsets[0] = 39 + 24 * (point - skipFirst);
                        GameCanvas.graphics.drawLine(GameCanvas.scrollOffsets[0], GameCanvas.scrollOffsets[1] + 3, GameCanvas.scrollOffsets[2], GameCanvas.scrollOffsets[3] + 3);
                        GameCanvas.graphics.fillArc(GameCanvas.scrollOffsets[0], GameCanvas.scrollOffsets[1], 6, 6, 0, 360);
                        GameCanvas.scrollOffsets[2] = GameCanvas.scrollOffsets[0];
                        GameCanvas.scrollOffsets[3] = GameCanvas.scrollOffsets[1];
                    }
                }
            }

            GameCanvas.drawMenu(GameCanvas.graphics, GameCanvas.category, 70);
            if (inputReady && GameCanvas.comboCount < 5) {
                GameCanvas.sprites[3].paint(GameCanvas.graphics, 9 + GameCanvas.comboCount, 199, 270, 0, 0, 0);
            }

            GameCanvas.resetPaint();
        }

        if (phase == 3) {
            GameCanvas.elapsed = 16089387;
            GameCanvas.backColor = 6858447;
        }

    }

    public static final void runPromptPhase(int phase) {
        if (phase == 0) {
            GameCanvas.drawHudAt(-2, -5);
            GameCanvas.textKeys[0] = GameCanvas.texts[213];
        }

        if (phase == 1) {
            GameCanvas.checkButtons();
            if (GameCanvas.pulseMode == 1) {
                GameCanvas.lastAction = 0;
                GameCanvas.markDirty();
            }
        }

        if (phase == 2) {
            int textIndex = 0;
            int textOffset = 0;
            GameCanvas.drawHeaderLine(GameCanvas.category, 0, 320);
            GameCanvas.drawTopBar(0, false);
            int headerY = 29 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1;
            GameCanvas.setTextColor(6);
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[35], 120, headerY, 17);
            // While drawWrapped returns a positive value, the start line moves on by one each
            // frame, or by five while a masked key is down. Otherwise it restarts at 0.
            if (GameCanvas.drawWrapped(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[0], 120, 174, 240, 262, lastState2, true) > 0) {
                lastState2++;
                if (((GameCanvas.keysDown | GameCanvas.keysRepeat) & 0x40020) != 0) {
                    lastState2 += 4;
                }
            } else {
                lastState2 = 0;
            }

            GameCanvas.resetPaint();
        }

    }
}
