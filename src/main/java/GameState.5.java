import javax.microedition.lcdui.Font;

public final class GameState
{
	public static int depth;
	public static int selectedIndex;
	public static int auxValue;
	public static int auxState;
	public static int cursorX;
	public static int pendingScreen;
	public static int pendingAction;

	// --- stats screen state ---
	static String[] stageNames;  // stat labels
	static String[] hintTexts;   // stat values
	static int hintIndex;
	static String clockText;
	static int animationStep;
	static String errorText;    // text read from the saved record
	static int rankValue;  // rank index; negative means no rank is shown
	static int flashFrames;
	static int pauseCount;
	static int animFrame2;

	/** Settings screen: init (0), update (1) and paint (2). */
	public static final void settingsScreen(int y0)
    {
        if (y0 == 0) {
            Game.scrollOffsets = new int[3];
            Game.textKeys = new String[13];
            Game.initMenu();
            Game.setPos(26, 480);
            Game.setTarget(26, 270);
            Game.enqueue(0, 1);
            Game.enqueue(3, 1);
            Game.enqueue(0, 0);
            Game.startQueue();
            Game.setVisible(true);

            Game.lastAction = 0;
            Game.repeatIdx = 0;
        }
        if (y0 == 1) { // update
            Game.comboCount = Game.lastAction;
            Game.stepPos();
            Game.checkButtons();
            int var1;
            switch(Game.comboCount) {
                case 0:
                    Game.setBox(253, 300);
                    Game.setPulse(0, 7, 0, 255);

                    Game.textKeys[4] = new StringBuffer().append(Game.texts[41]).append(Game.texts[Game.soundOn ? 42 : 43]).toString();
                    Game.textKeys[5] = new StringBuffer().append(Game.texts[40]).append(Game.texts[Game.vibrateOn ? 42 : 43]).toString();
                    Game.textKeys[6] = new StringBuffer().append(Game.texts[44]).append(Game.texts[Game.saveData[732] == 0 ? 42 : 43]).toString();
                    
                    Game.textKeys[7] = Game.texts[45];
                    Game.textKeys[8] = Game.texts[47];
                    Game.textKeys[9] = Game.texts[30];
                    Game.textKeys[10] = Game.texts[59];

                    Game.textKeys[0] = Game.texts[29];
                    Game.setTitle("", Game.texts[215]);
                    Game.repeatIdx = 0;

                    Game.drawHudAt(-2, -3);
                    Game.setMenuLeft(-2, -3, -5);

                    if (Game.settingsEntry == 3) {
                        Game.lastAction = 2;
                        Game.settingsEntry = 0;
                    } else if (Game.settingsEntry == 4) {
                        Game.lastAction = 4;
                        Game.settingsEntry = 0;
                    } else {
                        Game.lastAction = 1;
                    }
                    return;
                case 1:
                    if (Game.pulseMode == 1) {
                        Game.lastAction = 0;
                        Game.handleBack();
                    }
                    var1 = Game.selectedItem;
                    if (cursorX > 0 && pendingScreen == 313)
                    {
                        Game.drawHudAt(-2, -3);
                        Game.setMenuLeft(-2, -3, -5);
                        if (cursorX == 2 && var1 == 6)
                        {
                            Game.resetSave(true);
                            Game.saveRecord(true);
                            pendingScreen = 314;
                            Game.pushFront(41);

                        }
                        cursorX = 0;
                    }
                    if (cursorX != 0 && pendingScreen == 314)
                    {
                        Game.drawHudAt(-2, -3);
                        Game.setMenuLeft(-2, -3, -5);
                        cursorX = 0;
                    }
                    if (Game.updatePulse()) {
                        if (var1 == 0) {
                            Game.soundOn = !Game.soundOn;
                            Game.writeByte(0x03B2, Game.soundOn ? 1 : 0);
                            if (Game.soundOn) {
                                Game.playSound(0);
                            } else {
                                Game.stopAllSounds();
                            }

                            Game.textKeys[0 + (4)] = new StringBuffer().append(Game.texts[41]).append(Game.texts[Game.soundOn ? 42 : 43]).toString();

                        } else if (var1 == 1) {
                            Game.vibrateOn = !Game.vibrateOn;
                            Game.writeByte(0x03B3, Game.vibrateOn ? 1 : 0);
                            Game.saveRecord(true);

                            if (Game.vibrateOn) {
                                Game.vibrate2();
                            }

                            Game.textKeys[0 + (5)] = new StringBuffer().append(Game.texts[40]).append(Game.texts[Game.vibrateOn ? 42 : 43]).toString();
                        } else if (var1 == 2) {
                            Game.saveData[732]= (byte)(1 - Game.saveData[732]);
                            Game.writeByte(0x02DC, Game.saveData[732]);
                            Game.saveRecord(true);

                            Game.textKeys[0 + (6)] = new StringBuffer().append(Game.texts[44]).append(Game.texts[Game.saveData[732] == 0 ? 42 : 43]).toString();
                        } else if (var1 == 3) {
                            Game.playSound(3);
                            Game.lastAction = 4;
                        } else if (var1 == 4) {
                            Game.playSound(3);
                            Game.lastAction = 2;
                        } else if (var1 == 5) {
                            Game.stopAllSounds();
                            Game.pushFront(11);
                        } else if (var1 == 6) {
                            Game.playSound(3);
                            pendingScreen = 313;
                            Game.pushFront(41);
                        }
                    }

                    if (var1 == 0) {
                        if (!Game.getSubtitle().equals(Game.texts[215])) {
                            Game.setTitle("", Game.texts[215]);
                        }
                    } else if (var1 == 1) {
                        if (!Game.getSubtitle().equals(Game.texts[60])) {
                            Game.setTitle("", Game.texts[60]);
                        }
                    } else if (var1 == 2) {
                        if (!Game.getSubtitle().equals(Game.texts[61])) {
                            Game.setTitle("", Game.texts[61]);
                        }
                    } else if (var1 == 3) {
                        if (!Game.getSubtitle().equals(Game.texts[62])) {
                            Game.setTitle("", Game.texts[62]);
                        }
                    } else if (var1 == 4) {
                        if (!Game.getSubtitle().equals(Game.texts[63])) {
                            Game.setTitle("", Game.texts[63]);
                        }
                    } else if (var1 == 5) {
                        if (!Game.getSubtitle().equals(Game.texts[30])) {
                            Game.setTitle("", Game.texts[30]);
                        }
                    } else if (var1 == 6) {
                        if (!Game.getSubtitle().equals(Game.texts[64])) {
                            Game.setTitle("", Game.texts[64]);
                        }
                    }
                    return;
                case 2:
                	Game.setBox(260, 300);
                	Game.setPulse(0, 2, 0, 0xff);

                    int var2, var3, var6;

                    var2 = 0;

                    Game.textKeys[4] = Game.texts[48];
                    Game.textKeys[(0)+5] = Game.texts[58];

                    Game.textKeys[0 + (0)] = Game.texts[47];
                    Game.setTitle("", Game.texts[63]);
                    Game.drawHudAt(-2, -3);
                    Game.setMenuLeft(-2, -3, -5);

                    Game.lastAction = 3;
                    return;
                case 3:
                    if (Game.pulseMode == 1) {
                        Game.lastAction = 0;
                    }

                    if (Game.updatePulse()) {
                        var1 = 0 + Game.selectedItem;
                        if (Game.language != var1) {
                            Game.language = var1;
                            Game.writeByte(20, Game.language);
                            Game.saveRecord(true);
                            Game.resetCommands();
                            Game.pushCommand(42, true);
                            Game.hasCommands();
                        }
                    }
                    return;
                case 4:
                	Game.setPulse(0, 3, 0, 255);

                    Game.textKeys[4] = Game.texts[350]; 

                    Game.textKeys[5] = Game.texts[355];

                    Game.textKeys[6] = Game.texts[356];
                    Game.textKeys[7] = Game.texts[352];

                    Game.textKeys[8] = Game.readString(7);
                    Game.textKeys[9] = Game.readByte(13) == 0 ? Game.texts[348] : Game.texts[349];

                    var2 = Game.readShort(14);
                    var6 = Game.readByte(16);
                    var3 = Game.readByte(17);
                    Game.textKeys[10] = new StringBuffer().append(var6).append("/").append(var3).append("/").append(var2).toString();

                    Game.textKeys[0] = Game.texts[45];
                    Game.setTitle("", Game.texts[62]);
                    Game.drawHudAt(-2, -3);
                    Game.setMenuLeft(-2, -3, -5);
                    Game.lastAction = 5;
                    return;
                case 5:
                    if (Game.pulseMode == 1) {
                        Game.lastAction = 0;
                    }

                    if (Game.updatePulse()) {
                        Game.playSound(3);
                        pendingAction = Game.selectedItem * 2;
                        Game.lastAction = 6;
                    }
                    return;
                case 6:
                    Game.resetCommands();
                    Game.pushCommand(44, false);
                    Game.pushCommand(6, false);
                    Game.hasCommands();
                    return;
                default:
                    return;
            }
        }

        if (y0 == 2) { // paint
            if (Game.comboCount == Game.lastAction) {
                if (Game.comboCount == 6) {
                    return;
                }

                int var1, var7, var8;

                Game.graphics.setClip(0, 0, 240, 320);
                Game.drawPanel(0, false);

                var7 = (29 - Font.getFont(64, 0, 8).getBaselinePosition()) >> 1;
                Game.setTextColor(6);
                Game.drawText(Game.sprites2[0x0000], Game.graphics, Game.dateText,
                        240 - 2, var7, 24);

                Game.graphics.setClip(0, 29, 240, 320 - 29);

                Game.sprites3[0x0000].drawFrame(Game.graphics, 0, 240 >> 1, 320 >> 1, 0, 0, 0);
                Game.setTextColor(6);

                var7 = 35;

                Game.setTextColor(6);
                for (var8 = 0; var8 < Game.optionCount; ++var8) {
                    // languages 3 to 6 use the narrow layout, except on the language list itself
                    if ((Game.language == 5 || Game.language == 4 || Game.language == 6 || Game.language == 3) && Game.comboCount != 3) {
                        var1 = 1;
                    } else {
                        var1 = 0;
                    }

                    if (var1 != 0) {
                        if (Game.textKeys[4 + var8].indexOf('|') > 0) {
                            if (var8 == Game.selectedItem) {
                                Game.drawButtonA(154, var7 + 2 + 1, 0, true);
                            } else {
                                Game.drawButtonA(154, var7 + 2 + 1, 5, false);
                            }
                        } else if (var8 == Game.selectedItem) {
                            Game.drawButtonB(154, var7 + 2 + 1, 0, true);
                        } else {
                            Game.drawButtonB(154, var7 + 2 + 1, 5, false);
                        }
                    } else if (Game.textKeys[4 + var8].indexOf('|') > 0) {
                        if (var8 == Game.selectedItem) {
                            Game.drawButtonA(140, var7 + 2 + 1, 0, true);
                        } else {
                            Game.drawButtonA(140, var7 + 2 + 1, 5, false);
                        }
                    } else if (var8 == Game.selectedItem) {
                        Game.drawButtonC(140, var7 + 2 + 1, 0, true);
                    } else {
                        Game.drawButtonC(140, var7 + 2 + 1, 5, false);
                    }

                    if (var1 != 0) {
                        if (Game.textKeys[4 + var8].indexOf('|') > 0) {
                            var7 += 4;
                        }

                        Game.drawText(Game.sprites2[0x0000], Game.graphics, Game.textKeys[4 + var8], 53, var7 + (26 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1) + 1, 20);
                    } else {
                        if (Game.textKeys[4 + var8].indexOf('|') > 0) {
                            var7 += 4;
                        }

                        Game.drawText(Game.sprites2[0], Game.graphics, Game.textKeys[4 + var8], 74, var7 + (26 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1) + 1 - 3, 20);
                    }

                    if (Game.textKeys[4 + var8].indexOf('|') > 0) {
                        var7 += 45;
                    } else {
                        var7 += 29;
                    }
                }

                Game.drawMenu(Game.graphics, Game.category, 70);
                Game.endPaint();
            }
        }
    }


	/** Stats screen: init (0), update (1) and paint (2). */
	public static final void statsScreen(int y0)
    {
        if (y0 == 0) {
            animFrame2 = 0;
            hintIndex = 0;
            errorText = Game.readString(7);
            flashFrames = Game.saveData[631 + Game.saveData[685] * 6 + 5];
            rankValue = (flashFrames + 1) / 5 - 1;

            Game.updateTime();
            Game.computeStats();

            Game.playCountText = new StringBuffer().append("").append(Game.statBest).toString();

            int var1 = Game.statTotal / 3600;
            int var2 = Game.statTotal % 3600 / 60;
            int var5 = Game.statTotal % 3600 % 60;
            Game.playTimeText = new StringBuffer().append(var1 < 10 ? "0" : "").append(var1).
                    append(":").append(var2 < 10 ? "0" : "").append(var2).
                    append(":").append(var5 < 10 ? "0" : "").append(var5).toString();


            var1 = Game.statBest == 0 ? '\u0000' : Game.statHits * 100 / Game.statBest;
            Game.accuracyText = Game.statBest == 0 ? "0%" : new StringBuffer().append(var1).append("%").toString();


            var2 = Game.statBest == 0 ? 0 : Game.statScore / Game.statBest / 1000;
            var5 = Game.statBest == 0 ? 0 : Game.statScore / Game.statBest % 1000;
            Game.averageText = new StringBuffer().append(Game.statBest == 0 ? "0" : new StringBuffer().append(var2).append(",").append(var5).toString()).
                    append(" ").append(Game.texts[637]).toString();

            Game.categoryText = Game.bestStreak == 0 ? Game.texts[638] : Game.texts[66 + Game.bestCategory];


            Game.itemText = Game.bestCount == 0 ? Game.texts[638] : Game.texts[0 + Game.bestItem];


            stageNames = new String[8];
            GameState.stageNames[0] = Game.texts[628];
            GameState.stageNames[2] = Game.texts[629];
            GameState.stageNames[1] = Game.texts[630];
            GameState.stageNames[5] = Game.texts[631];
            GameState.stageNames[6] = Game.texts[632];
            GameState.stageNames[7] = Game.texts[633];
            GameState.stageNames[3] = Game.texts[634];
            GameState.stageNames[4] = Game.texts[635];

            hintTexts = new String[8];
            hintTexts[0] = Game.dateStr;
            hintTexts[2] = Game.remainingStr;
            hintTexts[1] = Game.playTimeText;
            hintTexts[5] = Game.playCountText;
            hintTexts[6] = Game.accuracyText;
            hintTexts[7] = Game.averageText;
            hintTexts[3] = Game.categoryText;
            hintTexts[4] = Game.itemText;
            Game.scrollOffsets = new int[3];
            Game.textKeys = new String[13];
            Game.drawHudAt(-2, -3);
            Game.setMenuLeft(-2, -3, -5);
            Game.setPulse(0, 4, 0, 0xff);

            pauseCount = 0;
        }

        if (y0 == 1) {
            ++GameState.animationStep;
            Game.updateTime();

            Game.comboCount = Game.lastAction;
            Game.checkButtons();

            switch(pauseCount) {
                case 0:
                    Game.setPulse(0, 4, 0, 0xff);

                    Game.textKeys[4] = Game.texts[640];

                    Game.textKeys[5] = Game.texts[28];

                    Game.textKeys[6] = Game.texts[641];

                    Game.textKeys[7] = Game.texts[36];
                    Game.drawHudAt(-2, -3);
                    Game.setMenuLeft(-2, -3, -5);
                    GameState.pauseCount = 1;
                    return;
                case 1:
                    GameState.selectedIndex = Game.selectedItem;
                    if (Game.updatePulse()) {
                        Game.playSound(3);
                        if (GameState.selectedIndex == 1) {
                            Game.pushFront(8);
                        } else if (GameState.selectedIndex == 3) {
                            GameState.selectedIndex= 0;
                            GameState.pauseCount = 0;
                            Game.pushFront(9);
                        } else if (GameState.selectedIndex == 2) {
                            GameState.selectedIndex = 0;
                            GameState.pauseCount = 2;
                            Game.drawHudAt(-2, -5);
                        } else if (GameState.selectedIndex == 0) {
                            GameState.pauseCount = 3;
                            Game.drawHudAt(-2, -5);
                        }
                    } else if (Game.pulseMode == 1) {
                        Game.lastAction = 0;
                        Game.pushCommand(6, true);
                        Game.hasCommands();
                    }
                    return;
                case 2:
                    if ((Game.keysDown | Game.keysRepeat) != 0) {
                        if ((Game.keysDown & 0x8010) != 0) {
                            Game.playSound(1);
                            --GameState.hintIndex;
                        } else if ((Game.keysDown & 0x10040) != 0) {
                            Game.playSound(1);
                            ++GameState.hintIndex;
                        }
                    }

                    if (GameState.hintIndex > 1) {
                        GameState.hintIndex = 0;
                    } else if (GameState.hintIndex < 0) {
                        GameState.hintIndex =1;
                    }

                    if (Game.pulseMode == 1) {
                        GameState.hintIndex = 0;
                        GameState.pauseCount = 0;
                    }
                    return;
                case 3:
                    boolean var3 = Game.hasInput && ((Game.keysDown & 0x8010) != 0 || (Game.keysDown & 0x10040) != 0);
                    if (var3) {

                        if ((Game.keysDown & 0x8010) != 0) {
                            if (GameState.rankValue >= 0) {
                                --GameState.rankValue;
                            }
                        } else if ((Game.keysDown & 0x10040) != 0 && GameState.rankValue < 19) {
                            ++GameState.rankValue;
                        }

                        Game.keysRepeat = 0;
                        Game.keysDown = 0;
                        Game.repeatCount = 0;
                        Game.lastKey = 0;
                        Game.keysReleasedFrame = 0;
                        Game.keysPressedFrame = 0;
                    } else if (Game.pulseMode == 1) {
                        GameState.pauseCount = 0;
                    }
                    return;
                default:
                    return;
            }
        }

        if (y0 == 2) {
            Game.drawPanel(0, false);
            Game.graphics.setClip(0, 0, 240, 320);

            int var7 = (29 - Font.getFont(64, 0, 8).getBaselinePosition()) >> 1;
            Game.setTextColor(6);
            Game.drawText(Game.sprites2[0], Game.graphics, Game.dateText,
                    240 - 2, var7, 24);


            Game.graphics.setClip(0, 29, 240, 320 - 29);
            Game.sprites3[0x0000].setAnimation(0x0000);
            Game.sprites3[0x0000].drawFrame(Game.graphics, 0, 240 >> 1, 320 >> 1, 0, 0, 0);

            drawHighlight(9151709, 27, 64, false);

            boolean var8 = 7 <= Game.hour && Game.hour < 20;
            Game.sprites[0x0000].drawFrame(Game.graphics, var8 ? 0 : 1, 7, 28, 0, 0, 0);

            
            String var2 = "";
            String var3 = GameState.animationStep % 18 < 9 ? ":" : " ";
            String var4 = Game.minute < 10 ? new StringBuffer().append("0").append(Game.minute).toString() : new StringBuffer().append("").append(Game.minute).toString();
            GameState.clockText = new StringBuffer().append(var2).append(Game.hour).append(var3).append(var4).toString();
            Game.drawText(Game.sprites2[0x0000], Game.graphics, GameState.clockText, 48, 45, 6);
            
            switch(pauseCount) {
                case 1:
                    Game.drawText(Game.sprites2[0x0000], Game.graphics, Game.texts[26], 240 - 5, 45, 10);

                    int var10;

                    int var11 = 130;
                    for(var10 = 0; var10 < 4; ++var10) {
                        if (var10 == GameState.selectedIndex) {
                            Game.drawButtonB(120, var11, 0, true);
                        } else {
                            Game.drawButtonB(120, var11, 5, false);
                        }
                        Game.drawText(Game.sprites2[0x0000], Game.graphics, Game.textKeys[4 + var10], 240 >> 1, var11 + (20 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1) + 0 - 2, 17);
                        var11 += 36;
                    }
                    break;
                case 2:
                    Game.drawText(Game.sprites2[0x0000], Game.graphics, Game.texts[641], 240 - 5, 45, 10);
                    Game.setTextColor(6);
                    Game.sprites2[0x000A].setAnimation(0x0000);
                    Game.drawText(Game.sprites2[0x0000], Game.graphics, new StringBuffer().append(hintIndex + 1).append(" / ").append(2).toString(), 120, 310, 3);
                    Game.drawGradientRect(Game.sprites2[0x000A], 3, 120 - 25, 310, -1, 0, 8);
                    Game.drawGradientRect(Game.sprites2[0x000A], 2, 120 + 25, 310, 1, 0, 8);
                    var7 = 84;
                    if (hintIndex == 0) {
                        int var5;

                        for(var5 = 0; var5 < 4; ++var5) {
                            Game.setTextColor(6);
                            Game.drawText(Game.sprites2[0x0000], Game.graphics, GameState.stageNames[var5], 4, var7, 20);
                            var7 += 20;
                            Game.setTextColor(8);
                            Game.drawText(Game.sprites2[0x0000], Game.graphics, GameState.hintTexts[var5], 4, var7, 20);
                            var7 += Game.textHeight + Game.sprites2[0x0000].lineHeight + 5;
                        }
                    } else if (hintIndex == 1) {
                        int var6;

                        for(var6 = 4; var6 < 8; ++var6) {
                            Game.setTextColor(6);
                            Game.drawText(Game.sprites2[0x0000], Game.graphics, GameState.stageNames[var6], 4, var7, 20);
                            var7 += 20;
                            Game.setTextColor(8);
                            Game.drawText(Game.sprites2[0x0000], Game.graphics, GameState.hintTexts[var6], 4, var7, 20);
                            var7 += Game.textHeight + Game.sprites2[0x0000].lineHeight + 5;
                        }
                    }
                    break;
                case 3:
                    Game.drawText(Game.sprites2[0x0000], Game.graphics, Game.texts[640], 240 - 5, 45, 10);
                    Game.drawText(Game.sprites2[0x0000], Game.graphics, GameState.errorText, 240 >> 1, 89, 17);

                    if (GameState.rankValue < 0) {
                        Game.drawWrappedText(Game.sprites2[0x0000], Game.graphics, new StringBuffer().append(Game.texts[639]).append("|").append(Game.texts[638]).toString(), 240 >> 1, 320 - 104, 234, 320, 0, true);
                        break;
                    }

                    Game.sprites[0x0001].drawFrame(Game.graphics, GameState.rankValue, 240 >> 1, 160 - 18, 0, 0, 0);
                    Game.sprites[0x0002].drawAnimFrame(Game.graphics, 3, GameState.animFrame2, 50, 160 - 3, 0, 0, 0);
                    Game.sprites[0x0002].drawAnimFrame(Game.graphics, 3, GameState.animFrame2, 190, 160 - 3, 0, 0, 0);
                    ++GameState.animFrame2;
                    if (GameState.animFrame2 > 4) {
                        GameState.animFrame2 = 0;
                    }
                    Game.drawWrappedText(Game.sprites2[0x0000], Game.graphics, new StringBuffer().append(Game.texts[639]).append("|").append(Game.texts[rankValue + 487]).toString(), 240 >> 1, 320 - 104, 234, 320, 0, true);
                    break;
                default:
                    break;
            }
        }

        if (y0 == 2) {
            Game.endPaint();
        }

    }
}
