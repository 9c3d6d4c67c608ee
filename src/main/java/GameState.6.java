import javax.microedition.lcdui.Font;

public final class GameState {

    public static int depth;
    static int[] bitMasks = {2, 2, 8, 64, 512};
    public static int choice;
    static boolean bonusEarned;
    static int bossPhase;
    static boolean fullScreen;
    static int elapsedTime;

    /**
     * Result screen state handler: 0 = setup, 1 = per-tick update, 2 = draw, 3 = leave.
     */
    public static final void runPhase2(int method) {
        if (method == 0) {
            // setup
            GameCanvas.saveArray = new int[7];
            // saveArray holds this screen's scratch values: [0] stage timer, [1] hit percentage,
            // [2] value shown while counting up, [3] count-up step, [4] underline width, [5] sound
            // stage, [6] sound timer.
            GameCanvas.saveArray[0] = 0;
            GameCanvas.saveArray[2] = 0;
            GameCanvas.saveArray[3] = 1;
            // Negative distances are raised to 0 so they are never stored or counted up.
            if (GameCanvas.distance < 0) {
                GameCanvas.distance = 0;
            }
            GameCanvas.saveArray[1] = 0;
            // Guards the division when there were no strokes and no misses. For example, 7 strokes
            // and 3 misses give 70.
            if ((GameCanvas.strokeCount + GameCanvas.missCount) > 0) {
                GameCanvas.saveArray[1] = (GameCanvas.strokeCount * 100) / (GameCanvas.strokeCount + GameCanvas.missCount);
            }
            GameCanvas.measureText(GameCanvas.sprites[3], GameCanvas.texts[90]);
            GameCanvas.saveArray[4] = GameCanvas.textWidth;
            GameCanvas.lastAction = 0;
            GameCanvas.saveArray[5] = 0;
            GameCanvas.saveArray[6] = 0;
            // stored best value for the current mode / difficulty / level
            bossPhase = GameCanvas.readInt(391 + 4 * ((GameCanvas.mode * 4 * 3) + (GameCanvas.difficulty * 3) + GameCanvas.level));
            // A stored value of 0 counts as no record, so the first saved result is written but
            // does not earn the bonus. A tie rewrites the record.
            bonusEarned = (GameCanvas.distance >= bossPhase) && bossPhase > 0;
            if (GameCanvas.distance >= bossPhase) {
                // The int and byte are written first, then saveRecord persists both.
                GameCanvas.writeInt(391 + 4 * ((GameCanvas.mode * 4 * 3) + (GameCanvas.difficulty * 3) + GameCanvas.level), GameCanvas.distance);
                GameCanvas.writeByte(744 + ((GameCanvas.mode * 4 * 3) + (GameCanvas.difficulty * 3) + GameCanvas.level), GameCanvas.streakLevel);
                GameCanvas.saveRecord(true);
            }
            GameCanvas.initMenu();
            GameCanvas.setTitle("", "");
            GameCanvas.setBox(245, 300);
            GameCanvas.setPos(30, 480);
            GameCanvas.setTarget(30, 270);
            GameCanvas.enqueue(0, 0);
            GameCanvas.startQueue();
            GameCanvas.setVisible(true);
        }
        if (method == 1) {
            // per-tick update
            GameCanvas.comboCount = GameCanvas.lastAction; // current sub-state
            GameCanvas.stepPos();
            switch (GameCanvas.comboCount) {
                case 0:
                    // wait, then start counting up the value
                    GameCanvas.saveArray[0] += GameCanvas.frameTimeNs;
                    if (GameCanvas.saveArray[0] > 2000) {
                        GameCanvas.saveArray[0] = 0;
                        GameCanvas.lastAction = 1;
                    }
                    break;
                case 1:
                    // count up with growing step until reached or skipped by a key press
                    GameCanvas.saveArray[2] += GameCanvas.saveArray[3];
                    GameCanvas.saveArray[3]++;
                    if (GameCanvas.saveArray[2] < GameCanvas.distance) {
                        // Counting continues only while below the target and no usable key is
                        // pressed. A key press while blinkTimer is 0 skips straight to the final
                        // value.
                        if (((GameCanvas.keysDown | GameCanvas.keysRepeat) == 0) || GameCanvas.blinkTimer != 0) {
                            break;
                        }
                    }
                    // This clamps the overshoot from the growing step, so the shown value ends
                    // exactly at distance.
                    GameCanvas.saveArray[2] = GameCanvas.distance;
                    GameCanvas.lastAction = 2;
                    GameCanvas.playSound(6);
                    break;
                case 2:
                    // play a sound, then after a second a second one chosen by streakLevel
                    if (GameCanvas.saveArray[5] == 0) {
                        GameCanvas.playSound(1);
                        GameCanvas.saveArray[5] = 1;
                    } else {
                        if (GameCanvas.saveArray[5] == 1) {
                            GameCanvas.saveArray[6] += GameCanvas.frameTimeNs;
                            if (GameCanvas.saveArray[6] >= 1000 && GameCanvas.saveArray[5] == 1) {
                                GameCanvas.saveArray[5] = 2;
                                // Levels above 5 play no second sound. Setting stage 2 first keeps
                                // this sound to one play.
                                switch (GameCanvas.streakLevel) {
                                    case 0:
                                    case 1:
                                        GameCanvas.playSound(4);
                                        break;
                                    case 2:
                                    case 3:
                                        GameCanvas.playSound(3);
                                        break;
                                    case 4:
                                    case 5:
                                        GameCanvas.playSound(2);
                                        break;
                                }
                            }
                        }
                    }
                    // The timer was reset when state 1 began, so this state lasts another 2000
                    // units of frame time.
                    GameCanvas.saveArray[0] += GameCanvas.frameTimeNs;
                    if (GameCanvas.saveArray[0] > 2000) {
                        GameCanvas.saveArray[0] = 0;
                        GameCanvas.lastAction = 3;
                    }
                    break;
                case 3:
                    // show the result message once, with a random text for the streak level
                    if (GameCanvas.saveArray[0] == 0) {
                        GameCanvas.initMenu();
                        // A beaten record at streak levels 0..2 replaces the random text with one
                        // fixed text.
                        if (bonusEarned && (GameCanvas.streakLevel == 0 || GameCanvas.streakLevel == 1|| GameCanvas.streakLevel == 2)) {
                            GameCanvas.setTitle("", GameCanvas.texts[643]);
                        } else {
                            // Masking with 0xFF keeps the random value non-negative, so % 3 gives
                            // 0..2. Each streak level owns three texts; for example, level 2 picks
                            // from 151..153.
                            GameCanvas.setTitle("", GameCanvas.texts[145 + 3 * GameCanvas.streakLevel + (GameCanvas.random.nextInt() & 0xFF) % 3]);
                        }
                        GameCanvas.setPos(30, 270);
                        if (GameCanvas.streakLevel == 0) {
                            GameCanvas.enqueue(3, 1);
                            GameCanvas.enqueue(6, 1);
                            GameCanvas.enqueue(0, 0);
                        } else {
                            if (GameCanvas.streakLevel == 1 || GameCanvas.streakLevel == 2) {
                                GameCanvas.enqueue(3, 1);
                                GameCanvas.enqueue(0, 0);
                            } else {
                                if (GameCanvas.streakLevel == 3 || GameCanvas.streakLevel == 4) {
                                    GameCanvas.enqueue(5, 1);
                                    GameCanvas.enqueue(2, 0);
                                } else {
                                    GameCanvas.enqueue(4, 1);
                                    GameCanvas.enqueue(1, 0);
                                }
                            }
                        }
                        GameCanvas.startQueue();
                        GameCanvas.setVisible(true);
                        GameCanvas.saveArray[0]++;
                    }
                    GameCanvas.lastAction = 4;
                    break;
                case 4:
                    // wait for a key press
                    if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0
                            && GameCanvas.blinkTimer == 0) {
                        if (GameCanvas.nextPick()) {
                            GameCanvas.lastAction = 6;
                        } else if (GameCanvas.recordData[732] == 1) {
                            GameCanvas.hasCommands();
                        } else if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0 && GameCanvas.blinkTimer == 0) {
                            GameCanvas.hasCommands();
                        }
                    }
                    break;
                case 5:
                    if (GameCanvas.handleCommand()) {
                        GameCanvas.hasCommands();
                    }
                    break;
                case 6:
                    // wait for a key press
                    if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0 && GameCanvas.blinkTimer == 0) {
                        GameCanvas.hasCommands();
                    }
                    break;
                case 7:
                    // open the two-option menu
                    GameCanvas.repeatIdx = 0;
                    GameCanvas.lastAction = 5;
                    GameCanvas.screenState = 2;
                    GameCanvas.initMenu();
                    GameCanvas.setBox(6, 181);
                    GameCanvas.setPos(0, 270);
                    GameCanvas.setTarget(70, 270);
                    GameCanvas.enqueue(7, 1);
                    GameCanvas.enqueue(8, 1);
                    GameCanvas.enqueue(0, 0);
                    GameCanvas.startQueue();
                    break;
            }
        }
        if (method == 2) {
            if (GameCanvas.comboCount <= 4) {
                GameCanvas.drawMessage(GameCanvas.graphics, GameCanvas.texts[38]);
                int boxHeight = 0;
                int messageBoxHeight = (0 - 0);
                // The box is seven baseline heights tall and the rows sit at 1, 3 and 5. With a
                // baseline of 12 the box is 84 tall and the rows fall at 65, 89 and 113.
                int boxHeight2 = (Font.getFont(64, 0, 8).getBaselinePosition()) * 7 + messageBoxHeight;
                GameCanvas.graphics.setColor(GameCanvas.backgroundColor);
                GameCanvas.graphics.fillRect(0, 53, 240, boxHeight2);
                GameCanvas.graphics.setColor(16777215);
                GameCanvas.graphics.fillRect(0, 54, 240, 1);
                GameCanvas.graphics.fillRect(0, 53 + boxHeight2 - 2, 240, 1);
                GameCanvas.setTextColor(6);
                int y = 53;
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[87], 40, y + (Font.getFont(64, 0, 8).getBaselinePosition()) + messageBoxHeight, 0);
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[88], 40, y + (Font.getFont(64, 0, 8).getBaselinePosition()) * 3 + messageBoxHeight, 0);
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[89], 40, y + (Font.getFont(64, 0, 8).getBaselinePosition()) * 5 + messageBoxHeight, 0);
                GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.strokeCount, 180, y + (Font.getFont(64, 0, 8).getBaselinePosition()) + messageBoxHeight, 24);
                GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.missCount, 180, y + (Font.getFont(64, 0, 8).getBaselinePosition()) * 3 + messageBoxHeight, 24);
                GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.saveArray[1], 180, y + (Font.getFont(64, 0, 8).getBaselinePosition()) * 5 + messageBoxHeight, 24);
                GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, "%", 181, y + (Font.getFont(64, 0, 8).getBaselinePosition()) * 5 + messageBoxHeight, 0);
                int y2 = y + boxHeight2 + 34;
                // The counted value and underline appear from state 1 on, and the streak badge
                // from state 2 on.
                if (GameCanvas.comboCount >= 1) {
                    GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[90], 60, y2, 17);
                    GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.saveArray[2], 60, y2 + (Font.getFont(64, 0, 8).getBaselinePosition()) + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1) + messageBoxHeight, 17);
                    GameCanvas.graphics.setColor(GameCanvas.accentColor);
                    // The underline width was measured from texts[90] during setup; subtracting
                    // half of it centres the line on x 60.
                    GameCanvas.graphics.fillRect((60 - (GameCanvas.saveArray[4] >> 1) + messageBoxHeight), y2 + (Font.getFont(64, 0, 8).getBaselinePosition()) + ((Font.getFont(64, 0, 8).getBaselinePosition()) >> 2), GameCanvas.saveArray[4], 1);
                }
                if (GameCanvas.comboCount >= 2) {
                    // Streak level 0 shows frame 1 of sprites[1] alone. Higher levels draw frame 0
                    // plus frame streakLevel-1 of sprites[0].
                    if (GameCanvas.streakLevel == 0) {
                        GameCanvas.sprites[1].setFrame(1);
                        GameCanvas.sprites[1].drawFrame(GameCanvas.graphics, 1, 180, y2 + (Font.getFont(64, 0, 8).getBaselinePosition()) + ((Font.getFont(64, 0, 8).getBaselinePosition()) >> 2), 0, 0, 0);
                    } else {
                        GameCanvas.sprites[1].setFrame(0);
                        GameCanvas.sprites[1].drawFrame(GameCanvas.graphics, 0, 180, y2 + (Font.getFont(64, 0, 8).getBaselinePosition()) + ((Font.getFont(64, 0, 8).getBaselinePosition()) >> 2), 0, 0, 0);
                        GameCanvas.sprites[0].drawFrame(GameCanvas.graphics, GameCanvas.streakLevel - 1, 180, y2 + (Font.getFont(64, 0, 8).getBaselinePosition()) + ((Font.getFont(64, 0, 8).getBaselinePosition()) >> 2), 0, 0, 0);
                    }
                }
            } else {
                if (GameCanvas.comboCount == 5 || GameCanvas.comboCount == 7) {
                    GameCanvas.drawMessage(GameCanvas.graphics, GameCanvas.texts[39]);
                    GameCanvas.drawScreen(true);
                } else if (GameCanvas.comboCount == 6) {
                    GameCanvas.drawMessage(GameCanvas.graphics, "");
                    GameCanvas.drawPickerText();
                }
            }
            // In command state 5 the menu is left to drawScreen.
            if (GameCanvas.comboCount != 5) {
                GameCanvas.drawMenu(GameCanvas.graphics, GameCanvas.mode, 70);
            }
            // The blinking prompt starts once the result message is up.
            if (GameCanvas.comboCount != 5 && GameCanvas.comboCount >= 3) {
                GameCanvas.setTextColor(6);
                GameCanvas.drawBlink(GameCanvas.sprites2[0], (120), 320 - (Font.getFont(64, 0, 8).getBaselinePosition()) - 5, 17);
            }
        }
        if (method == 3) {
            // Leaving the screen clears the selection to -1.
            GameCanvas.category = -1;
            GameCanvas.mode = -1;
            GameCanvas.difficulty = -1;
            GameCanvas.level = -1;
            GameCanvas.setVisible(false);
        }
    }

    // Draws the two score bars sliding apart; the right one shows a percentage until it is full.
    static final void updateScoreTimer(boolean showTop, boolean showBottom) {
        // The bars start to separate only after elapsedTime passes 18.
        int shift = (elapsedTime - 18);
        if (shift < 0) {
            shift = 0;
        }
        // The timer runs only once [14]+[15] equals [13], and it stops growing at 240.
        if (((GameCanvas.saveArray[14] + GameCanvas.saveArray[15]) == GameCanvas.saveArray[13]) && elapsedTime < 240) {
            // This integer step speeds up over time: at 0 it adds 1, and at 50 it adds
            // (10*20/18)+1 = 12.
            elapsedTime += ((elapsedTime * 20) / 100) * 20 /18 + 1;
        }
        if (showTop) {
            // left bar
            GameCanvas.drawHud(60 - shift, 77 - 1, GameCanvas.saveArray[14], false);
        }
        if (showBottom) {
            // right bar
            int offset = (180 - shift);
            // The right bar stops at x 120 while the left bar keeps moving. The fullScreen flag
            // limits sound 7 to its first arrival until the flag is cleared.
            if (offset < 120) {
                offset = 120;
                if (!fullScreen) {
                    fullScreen = true;
                    GameCanvas.playSound(7);
                }
            }
            if (GameCanvas.saveArray[14] >= GameCanvas.saveArray[13]) {
                GameCanvas.drawHud(offset, 77 - 1, GameCanvas.saveArray[14] + GameCanvas.saveArray[15], false);
            } else {
                // Subtraction binds tighter than >>, so this is (19 - baseline) >> 1. A baseline
                // of 13 gives 73.
                int textY = 76 - (19 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1);
                int maywnow1 = GameCanvas.saveArray[14] + GameCanvas.saveArray[15];
                //100% guard
                if (maywnow1 > 100) {
                    maywnow1 = 100;
                }
                GameCanvas.sprites2[2].drawFrame(GameCanvas.graphics, 0, offset, 77 - 1, 0, 0, 0);
                // The frame follows the tens digit: 47% uses frame 7.
                GameCanvas.sprites2[2].drawFrame(GameCanvas.graphics, 3 + (maywnow1 / 10), offset, 77 - 1, 0, 0, 0);
                GameCanvas.setTextColor(14);
                GameCanvas.drawText(GameCanvas.sprites[5], GameCanvas.graphics, "" + (maywnow1 > 0 ? maywnow1 : 0) + "%", offset, textY, 17);
                GameCanvas.setTextColor(6);
            }

        }
        if (GameCanvas.comboCount == 4) {
            // The marker is drawn only when elapsedTime is 0 and saveArray[10] is a multiple of 3.
            if ((GameCanvas.saveArray[10] % 3) == 0 && elapsedTime == 0) {
                GameCanvas.sprites2[10].setFrame(0);
                GameCanvas.sprites2[10].drawFrame(GameCanvas.graphics, 2, 120, 77 - 1, 0, 0, 0);
            }
        }
    }

    // True when saveArray[14] is in a lower group of five than saveArray[13].
    static final boolean canAdvanceLevel() {
        // Values are grouped as (v+1)/5 - 1: 0..3 give -1, 4..8 give 0, and 9..13 give 1. For
        // example, [14]=6 and [13]=10 return true.
        int current = (int) (((GameCanvas.saveArray[14] + 1) / 5) - 1);
        int nextLevel = (int) (((GameCanvas.saveArray[13] + 1) / 5) - 1);

        if (current < nextLevel && nextLevel > -1) {
            return true;
        }
        return false;
    }
}
