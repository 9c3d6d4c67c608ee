import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public final class GameState {
   static boolean useSecond;
   static boolean hintShown;
   static int hiScore;
   static boolean hasSave;
   static int carouselIndex;
   static int sliderPercent;
   static boolean musicEnabled;
   static int lastInput2;
   static int lastSelection;
   public static int creditsFrame;
   static String errorText;
   static boolean soundEnabled;
   public static int alt;
   public static boolean inCard;
   public static int pendingAction;
   static int coinCount;
   public static int selectedIndex;
   static boolean inputReady;
   public static int elapsed2;
   public static int lifeCount;
   static int cheatProgress;
   static int cheatComplete = 15;
   public static int rightOption;
   public static int rankValue;
   public static int[] barColors;
   public static int initialCategory;
   static int cheatMessageTimer = 0;
   static int leftAvailable;
   static int rightAvailable;
   public static int timerValue;
   static int menuOffset;
   public static final int[] colorTable = new int[]{18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967};
   public static int elapsed;
   static int[] difficultyLevels;
   static int[] secondaryLevels;
   static int[] activeLevels;
   public static int[] bestTimes;
   static int[] cheatKeys = new int[]{2, 2, 8, 64, 512};
   static int[] cheatMasks = new int[]{0, 1, 3, 7, 15};
   public static String[] messages;
   public static GameObject[] objects;
   public static int lastInput;
   public static int bonusValue;
   public static String[] labels;
   public static int[] scores;
   static int backState;

   /**
    * Runs one step of this menu. Phase 0 resets the menu once, phase 1 advances the state machine
    * keyed by GameCanvas.lastAction, and phase 2 draws the current state.
    */
   public static final void runPhase(int phase) {
      if (phase == 0) {
         GameCanvas.popupActive = false;
         GameCanvas.sprites3[0].setPalette(0);
         GameCanvas.scrollOffsets = new int[3];
         GameCanvas.textKeys = new String[13];
         GameCanvas.lastAction = 0;
         GameCanvas.category = 6;
         initialCategory = 6;
         GameCanvas.drawHudAt(-5, -3);
         GameCanvas.setMenuLeft(309, -3, -5);
         GameCanvas.resetSoftKeys();
         GameCanvas.dialogOpen = false;
         GameCanvas.initMenu();
         GameCanvas.setBox(245, 300);
         GameCanvas.setPos(30, 480);
         GameCanvas.setTarget(30, 270);
         GameCanvas.enqueue(0, 1);
         GameCanvas.enqueue(3, 1);
         GameCanvas.enqueue(0, 0);
         GameCanvas.startQueue();
         GameCanvas.setSubtitleSprite(GameCanvas.sprites2[0], 107);
         GameCanvas.finished = false;
         GameCanvas.playState = 0;
         GameCanvas.bonusRound = false;
         hintShown = false;
      }

      if (phase == 1) {
         if ((GameCanvas.keysDown & 4096) != 0 && GameCanvas.comboCount == 1) {
            // Clearing bit 0 of pauseFlags (the AND with -2) is the only effect of key bit 4096 on
            // the main menu.
            GameCanvas.pauseFlags &= -2;
         }

         // comboCount takes the state chosen on the previous frame, so a case that sets lastAction
         // only takes effect on the next call.
         GameCanvas.comboCount = GameCanvas.lastAction;
         GameCanvas.stepPos();
         GameCanvas.checkButtons();
         switch(GameCanvas.comboCount) {
         case 0: {
            GameCanvas.drawHudAt(-5, -3);
            GameCanvas.setMenuLeft(309, -3, -5);
            // Reads a record of six bytes per slot, indexed by saveData[685]. For example, slot 2
            // reads saveData[631 + 12 + 5] = saveData[648].
            GameCanvas.avatarFrame = GameCanvas.saveData[631 + GameCanvas.saveData[685] * 6 + 5];
            // The item count drops from 7 to 6 without the more-games row. Unless byte 809 is 1,
            // the mask 2041 clears bits 1 and 2 of 2047.
            GameCanvas.setPulse(0, 7 - (GameCanvas.moreGamesEnabled ? 0 : 1), 0, GameCanvas.readByte(809) == 1 ? 2047 : 2041);
            int row = 0;
            // Main menu rows fill textKeys from index 4 in display order. The row count must match
            // the count passed to setPulse above.
            GameCanvas.textKeys[4 + row++] = GameCanvas.texts[20];
            GameCanvas.textKeys[4 + row++] = GameCanvas.texts[25];
            GameCanvas.textKeys[4 + row++] = GameCanvas.texts[26];
            if (GameCanvas.moreGamesEnabled) {
               GameCanvas.textKeys[4 + row++] = GameCanvas.texts[329];
            }

            GameCanvas.textKeys[4 + row++] = GameCanvas.texts[29];
            GameCanvas.textKeys[4 + row++] = GameCanvas.texts[34];
            // The last row does not advance the counter, so the rows end at textKeys[9] or
            // textKeys[10].
            GameCanvas.textKeys[4 + row] = GameCanvas.texts[309];
            GameCanvas.textKeys[2] = GameCanvas.texts[341];
            GameCanvas.scrollOffsets[0] = 2;
            GameCanvas.setVisible(false);
            // While transitionState is 3 or 4, the menu is skipped and front command 12 is queued
            // instead.
            if (GameCanvas.transitionState != 3 && GameCanvas.transitionState != 4) {
               // The greeting (state 14) is shown once, only on first launch while saveData[732]
               // is 0. Clearing firstLaunch keeps it from showing again.
               if (GameCanvas.firstLaunch && GameCanvas.saveData[732] == 0) {
                  GameCanvas.lastAction = 14;
                  GameCanvas.textKeys[3] = GameCanvas.getGreeting();
                  // scrollOffsets[1] acts as a one-shot flag for state 14.
                  GameCanvas.scrollOffsets[1] = 0;
                  GameCanvas.firstLaunch = false;
               } else {
                  GameCanvas.lastAction = 1;
               }
            } else {
               GameCanvas.pushFront(12);
            }

            GameCanvas.repeatIdx = 0;
            break;
         }
         case 1: {
            // A secret key sequence toggles the cheat mode
            if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0) {
               // The sequence advances one step only when that step's key is pressed and the
               // progress equals the previous step's mask (0, 1, 3, 7). After four steps the
               // progress reaches 15. A wrong key does not reset it. Keys from later steps held in
               // the same frame can advance several steps at once, because the loop runs in
               // ascending order.
               for(int step = 1; step <= 4; ++step) {
                  if (((GameCanvas.keysDown | GameCanvas.keysRepeat) & cheatKeys[step]) != 0 && (cheatProgress & cheatMasks[step]) == cheatMasks[step - 1]) {
                     cheatProgress = cheatMasks[step];
                     if (cheatProgress == cheatComplete) {
                        GameCanvas.cheatEnabled = !GameCanvas.cheatEnabled;
                        // These writes set every unlock nibble at 691 and both availability masks
                        // at 695/696. They also set byte 809 and bytes 733–736. Toggling the cheat
                        // off does not undo them.
                        GameCanvas.writeInt(691, -1);
                        GameCanvas.writeByte(695, 255);
                        GameCanvas.writeByte(696, 255);
                        GameCanvas.writeByte(809, 1);
                        GameCanvas.setPulse(0, 7 - (GameCanvas.moreGamesEnabled ? 0 : 1), 0, 2047);

                        for(int slot = 0; slot < 4; ++slot) {
                           GameCanvas.writeByte(733 + slot, 15);
                        }

                        cheatProgress = 0;
                        // Shows the on/off message for the next 10 drawn frames (see the end of
                        // phase 2).
                        cheatMessageTimer = 10;
                     }
                  }
               }
            }

            int option = GameCanvas.selectedItem;
            // Without the more-games row, indexes 3 and above shift up by one, so option numbers
            // stay fixed: 3 is more games and 4–6 are the remaining rows.
            if (!GameCanvas.moreGamesEnabled && option >= 3) {
               ++option;
            }

            // While alt is set, the selection only returns to state 0 and clears alt.
            if (alt > 0) {
               if (option == 6) {
                  soundEnabled = false;
               }

               if (alt == 2 && option == 6) {
                  GameCanvas.pauseFlags &= -2;
                  GameCanvas.stopAllSounds();
               }

               GameCanvas.lastAction = 0;
               alt = 0;
               GameCanvas.drawHudAt(-5, -3);
               GameCanvas.setMenuLeft(309, -3, -5);
            } else {
               if (GameCanvas.updatePulse()) {
                  // No click for option 3, because sounds are stopped before the platform request.
                  if (option != 3) {
                     GameCanvas.playSound(3);
                  }

                  if (option == 0) {
                     // A byte 809 value of 1 goes to state 4. Otherwise, any of the three save
                     // checks starts state 15, which repeats the same checks to choose where to
                     // go.
                     if (GameCanvas.readByte(809) == 1) {
                        GameCanvas.lastAction = 4;
                     } else if (GameCanvas.readString(7).length() == 0 || GameCanvas.readByte(13) == 2 || GameCanvas.readShort(14) == 1900) {
                        GameCanvas.lastAction = 15;
                        GameCanvas.repeatIdx = 0;
                        GameCanvas.drawHudAt(-5, -5);
                        GameCanvas.setMenuLeft(-5, -5, -5);
                     } else {
                        resetState();
                     }
                  } else if (option == 1) {
                     GameCanvas.playSound(3);
                     GameCanvas.mode = 1;
                     GameCanvas.lastAction = 6;
                  } else if (option == 2) {
                     GameCanvas.pushCommand(1000, true);
                     GameCanvas.hasCommands();
                  } else if (option == 3) {
                     if (GameCanvas.moreGamesEnabled) {
                        GameCanvas.stopAllSounds();

                        try {
                           ((MIDlet) GloftMBRC.instance).platformRequest(((MIDlet) GloftMBRC.instance).getAppProperty("URL-MOREGAMES"));
                        } catch (Exception e) {
                        }
                     }
                  } else if (option == 4) {
                     GameCanvas.stopAllSounds();
                     GameCanvas.pushFront(12);
                     GameCanvas.repeatIdx = 0;
                  } else if (option == 5) {
                     GameCanvas.stopAllSounds();
                     GameCanvas.pushFront(10);
                  } else if (option == 6) {
                     GameCanvas.stopAllSounds();
                     GameCanvas.pauseFlags &= -2;
                     GameCanvas.stopAllSounds();
                  }
               }
            }
            break;
         }
         case 2:
            GameCanvas.category = 0;
            initGradients();
            // useSecond is cleared before the title is chosen, so without a save the title is
            // texts[624].
            useSecond = false;
            GameCanvas.repeatIdx = 0;
            GameCanvas.setVisible(true);
            if (hasSave) {
               GameCanvas.setTitle("", GameCanvas.texts[622]);
            } else if (useSecond) {
               GameCanvas.setTitle("", GameCanvas.texts[623]);
            } else {
               GameCanvas.setTitle("", GameCanvas.texts[624]);
            }

            GameCanvas.lastAction = 3;
            GameCanvas.drawHudAt(-2, -3);
            GameCanvas.setMenuLeft(-2, -3, -5);
            // These masks gate the two choices in state 3 and restrict the selectable rows in
            // state 8.
            leftAvailable = GameCanvas.readByte(695);
            rightAvailable = GameCanvas.readByte(696);
            GameCanvas.repeatIdx = 0;
            break;
         case 3:
            if (hasSave) {
               GameCanvas.playState = 0;
            } else {
               GameCanvas.playState = useSecond ? 1 : 2;
            }

            if (GameCanvas.pulseMode == 1) {
               GameCanvas.lastAction = 6;
            } else if (hasSave) {
               // Each key mask combines two bits, for example 65600 = 65536 | 64. The carousel
               // wraps over 0–5. coinCount starts the slide offset roughly one icon spacing (46
               // px) away.
               if ((GameCanvas.keysDown & 65600) != 0) {
                  if (++carouselIndex > 5) {
                     carouselIndex = 0;
                  }

                  coinCount = 47;
                  GameCanvas.playSound(1);
               } else if ((GameCanvas.keysDown & 32784) != 0) {
                  coinCount = -47;
                  --carouselIndex;
                  if (carouselIndex < 0) {
                     carouselIndex = 5;
                  }

                  GameCanvas.playSound(1);
               } else {
                  // Shifting alone rounds toward negative infinity and would leave -1 forever.
                  // Adding 1 makes negatives shrink to 0 as well: -47 → -23 → -11 → -5 → -2 → 0.
                  coinCount >>= 1;
                  if (coinCount < 0) {
                     ++coinCount;
                  }
               }

               if ((GameCanvas.keysDown & 262176) != 0) {
                  GameCanvas.playSound(3);
                  chooseSelection();
               }
            } else if ((GameCanvas.keysDown & 32784) != 0 && leftAvailable != 0) {
               useSecond = true;
               GameCanvas.setTitle("", GameCanvas.texts[623]);
            } else if ((GameCanvas.keysDown & 65600) != 0 && rightAvailable != 0) {
               useSecond = false;
               GameCanvas.setTitle("", GameCanvas.texts[624]);
            } else if ((GameCanvas.keysDown & 262176) != 0) {
               // Choosing the left side (useSecond) selects difficultyLevels, which state 8 pairs
               // with leftAvailable.
               if (useSecond) {
                  activeLevels = difficultyLevels;
               } else {
                  activeLevels = secondaryLevels;
               }

               GameCanvas.lastAction = 8;
               GameCanvas.playSound(3);
            }
            break;
         case 4: {
            GameCanvas.setPulse(0, 2, 0, 255);
            GameCanvas.textKeys[4] = GameCanvas.texts[650];
            GameCanvas.textKeys[5] = GameCanvas.texts[651];
            GameCanvas.repeatIdx = 0;
            GameCanvas.setVisible(true);
            GameCanvas.setPos(30, 270);
            GameCanvas.setTitle("", GameCanvas.texts[649]);
            GameCanvas.drawHudAt(-2, -3);
            GameCanvas.setMenuLeft(-2, -3, -5);
            GameCanvas.lastAction = 5;
            GameCanvas.playState = 0;
            byte profile = GameCanvas.readByte(715);
            // Addition binds before the shift, so this is 100 minus the average of the two bytes.
            // For example, 40 and 60 give 100 - 50 = 50.
            sliderPercent = 100 - (GameCanvas.readByte(697 + profile) + GameCanvas.readByte(706 + profile) >> 1);
            GameCanvas.repeatIdx = 0;
            break;
         }
         case 5:
            if (GameCanvas.updatePulse()) {
               GameCanvas.playSound(3);
               if (GameCanvas.soundOn) {
                  try {
                     // Blocks the calling thread for half a second when sound is on.
                     Thread.sleep(500L);
                  } catch (Exception e) {
                  }
               }

               if (GameCanvas.selectedItem == 0) {
                  GameCanvas.mode = 0;
                  GameCanvas.category = -1;
                  GameCanvas.setResult(1, 60);
                  GameCanvas.pushCommand(7, false);
                  GameCanvas.hasCommands();
               } else {
                  GameCanvas.mode = 0;
                  lastSelection = -1;
                  GameCanvas.setResult(1, 60);
                  GameCanvas.bonusRound = true;
                  // Clears the save fields at 716–724 before the bonus round starts.
                  GameCanvas.writeInt(717, 0);
                  GameCanvas.writeByte(716, 0);
                  GameCanvas.writeInt(722, 0);
                  GameCanvas.writeByte(721, 0);
                  GameCanvas.pushCommand(100, true);
                  GameCanvas.hasCommands();
               }
            } else if (GameCanvas.pulseMode == 1) {
               GameCanvas.lastAction = 0;
            }
            break;
         case 6:
            GameCanvas.setPulse(0, 2, 0, 255);
            GameCanvas.textKeys[4] = GameCanvas.texts[618];
            GameCanvas.textKeys[5] = GameCanvas.texts[619];
            GameCanvas.setVisible(true);
            GameCanvas.setPos(30, 270);
            GameCanvas.setTitle("", GameCanvas.texts[649]);
            GameCanvas.drawHudAt(-2, -3);
            GameCanvas.setMenuLeft(-2, -3, -5);
            GameCanvas.lastAction = 7;
            GameCanvas.playState = 0;
            GameCanvas.repeatIdx = 0;
            break;
         case 7:
            if (GameCanvas.updatePulse()) {
               // Item 0 selects the save branch of states 2 and 3.
               hasSave = GameCanvas.selectedItem == 0;
               GameCanvas.lastAction = 2;
               GameCanvas.playSound(3);
            } else if (GameCanvas.pulseMode == 1) {
               GameCanvas.lastAction = 0;
            }
            break;
         case 8: {
            GameCanvas.lastAction = 8;
            int available = activeLevels == difficultyLevels ? leftAvailable : rightAvailable;
            GameCanvas.setPulse(0, activeLevels.length, 0, available);

            for(int row = 0; row < activeLevels.length; ++row) {
               // Level ids start at 15, so id 15 maps to texts[0].
               GameCanvas.textKeys[4 + row] = GameCanvas.texts[0 + (activeLevels[row] - 15)];
            }

            GameCanvas.setVisible(true);
            GameCanvas.setPos(30, 270);
            GameCanvas.setTitle("", GameCanvas.texts[79]);
            GameCanvas.drawHudAt(-2, -3);
            GameCanvas.setMenuLeft(-2, -3, -5);
            GameCanvas.category = 0;
            initGradients();
            GameCanvas.lastAction = 9;
            GameCanvas.repeatIdx = 0;
            break;
         }
         case 9:
            if (GameCanvas.updatePulse()) {
               GameCanvas.playSound(3);
               int option = GameCanvas.selectedItem;
               GameCanvas.lastAction = 12;
               GameCanvas.category = groupOf(activeLevels[option]);
               hiScore = activeLevels[option];
               // For example, hiScore 22 gives (22 - 15) % 4 = 3.
               GameCanvas.difficulty = (hiScore - 15) % 4;
               initGradients();
            } else if (GameCanvas.pulseMode == 1) {
               GameCanvas.lastAction = 2;
            }
            break;
         case 10: {
            // Multiplication and the shift bind before the AND. This reads the 4-bit unlock mask
            // of the category; category 2 reads bits 8–11.
            int unlocked = GameCanvas.readInt(691) >> GameCanvas.category * 4 & 15;
            GameCanvas.setPulse(0, 4, 0, unlocked);
            // Locked rows show the placeholder set in state 0 (texts[341]).
            GameCanvas.textKeys[4] = GameCanvas.textKeys[2];
            GameCanvas.textKeys[5] = GameCanvas.textKeys[2];
            GameCanvas.textKeys[6] = GameCanvas.textKeys[2];
            GameCanvas.textKeys[7] = GameCanvas.textKeys[2];
            if ((unlocked & 1) != 0) {
               GameCanvas.textKeys[4] = GameCanvas.texts[GameCanvas.category * 4 + 0];
            }

            if ((unlocked & 2) != 0) {
               GameCanvas.textKeys[5] = GameCanvas.texts[GameCanvas.category * 4 + 0 + 1];
            }

            if ((unlocked & 4) != 0) {
               GameCanvas.textKeys[6] = GameCanvas.texts[GameCanvas.category * 4 + 0 + 2];
            }

            if ((unlocked & 8) != 0) {
               GameCanvas.textKeys[7] = GameCanvas.texts[GameCanvas.category * 4 + 0 + 3];
            }

            GameCanvas.setVisible(true);
            GameCanvas.setPos(30, 270);
            // Title 79 appears only when the three lowest levels are unlocked.
            GameCanvas.setTitle("", GameCanvas.texts[(unlocked & 7) == 7 ? 79 : 187]);
            GameCanvas.drawHudAt(-2, -3);
            GameCanvas.setMenuLeft(-2, -3, -5);
            GameCanvas.lastAction = 11;
            GameCanvas.repeatIdx = 0;
            break;
         }
         case 11:
            if (GameCanvas.updatePulse()) {
               GameCanvas.playSound(3);
               GameCanvas.difficulty = GameCanvas.selectedItem;
               GameCanvas.textKeys[1] = GameCanvas.textKeys[4 + GameCanvas.difficulty];
               // This is the inverse of the mapping in state 9. For example, category 1 with
               // difficulty 2 gives 15 + 4 + 2 = 21.
               hiScore = 15 + GameCanvas.category * 4 + GameCanvas.difficulty;
               GameCanvas.lastAction = 12;
            } else if (GameCanvas.pulseMode == 1) {
               GameCanvas.lastAction = 2;
            }
            break;
         case 12:
            GameCanvas.setPulse(0, 3, 0, 255);
            GameCanvas.textKeys[4] = GameCanvas.texts[83];
            GameCanvas.textKeys[5] = GameCanvas.texts[84];
            GameCanvas.textKeys[6] = GameCanvas.texts[85];
            GameCanvas.setVisible(true);
            GameCanvas.setTarget(30, 270);
            GameCanvas.setTitle("", GameCanvas.texts[81]);
            GameCanvas.drawHudAt(-2, -3);
            GameCanvas.setMenuLeft(-2, -3, -5);
            GameCanvas.lastAction = 13;
            GameCanvas.repeatIdx = 0;
            break;
         case 13:
            if (GameCanvas.updatePulse()) {
               Menu.reset();
               GameCanvas.setResult(1, 90);
               GameCanvas.level = GameCanvas.selectedItem;
               // Commands are queued in this order: the level id, then 13, then 6.
               GameCanvas.pushCommand(hiScore, true);
               GameCanvas.pushCommand(13, true);
               GameCanvas.pushCommand(6, true);
               GameCanvas.hasCommands();
               GameCanvas.playSound(3);
               if (GameCanvas.soundOn) {
                  try {
                     Thread.sleep(500L);
                  } catch (Exception e) {
                  }
               }
            } else if (GameCanvas.pulseMode == 1) {
               // With a save, backing out returns to backState; otherwise it returns to the level
               // list.
               if (hasSave) {
                  GameCanvas.lastAction = backState;
               } else {
                  GameCanvas.lastAction = 8;
               }
            }
            break;
         case 14:
            if (GameCanvas.scrollOffsets[1] == 0) {
               GameCanvas.setVisible(true);
               if (GameCanvas.readByte(809) == 1) {
                  GameCanvas.setTitle("", GameCanvas.textKeys[3]);
               } else {
                  GameCanvas.setTitle("", GameCanvas.texts[647]);
               }

               GameCanvas.setPos(30, 480);
               GameCanvas.setTarget(30, 270);
               GameCanvas.scrollOffsets[1]++;
            }

            // Key bit 4096 clears pause bit 0. Otherwise, unless byte 809 is 1, the first key
            // shows the hint text once, and the next key returns to the main menu.
            if ((GameCanvas.keysDown | GameCanvas.keysRepeat) != 0) {
               if ((GameCanvas.keysDown & 4096) != 0) {
                  GameCanvas.pauseFlags &= -2;
               } else if (GameCanvas.readByte(809) != 1 && !hintShown) {
                  GameCanvas.setTitle("", GameCanvas.texts[648]);
                  hintShown = true;
               } else {
                  GameCanvas.setVisible(false);
                  GameCanvas.lastAction = 1;
               }
            }
            break;
         case 15:
            System.out.println("startturorial1");
            resetState();
            if (GameCanvas.readString(7).length() == 0) {
               GameCanvas.lastAction = 0;
            } else if (GameCanvas.readByte(13) == 2) {
               GameCanvas.lastAction = 2;
            } else if (GameCanvas.readShort(14) == 1900) {
               GameCanvas.lastAction = 4;
            }

            pendingAction = -2;
            break;
         case 16:
            GameCanvas.pushFront(12);
            GameCanvas.lastAction = 3;
         }
      }

      // Drawing is skipped during transitions and in state 15.
      if (phase == 2 && GameCanvas.transitionState <= 0) {
         if (GameCanvas.comboCount == 15) {
            return;
         }

         int count = GameCanvas.itemCount;
         int selected = GameCanvas.selectedItem;
         int bgCategory;
         // Negative categories and categories 5 and 6 use background 0.
         if (GameCanvas.category >= 0 && GameCanvas.category != 5 && GameCanvas.category != 6) {
            bgCategory = GameCanvas.category;
         } else {
            bgCategory = 0;
         }

         GameCanvas.graphics.setClip(0, 0, 240, 320);
         GameCanvas.drawBackground(bgCategory, false);
         GameCanvas.graphics.setClip(0, 29, 240, 291);
         GameCanvas.sprites3[0].paintFrame(GameCanvas.graphics, 0, 120, 160, 0, 0, 0);
         GameCanvas.graphics.setClip(0, 0, 240, 320);
         // Vertically centres small proportional text in the 29-pixel top bar. For example, a
         // baseline of 13 gives (29 - 13) >> 1 = 8.
         int dateY = 29 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1;
         GameCanvas.setTextColor(6);
         GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.dateText, 238, dateY, 24);
         switch(GameCanvas.comboCount) {
         case 0:
         case 1:
         case 14: {
            GameCanvas.setTextColor(6);
            GameCanvas.sprites2[10].setPalette(0);
            int y = 50;
            if (selected == 0) {
               GameCanvas.drawButtonA(120, 50, 0, true);
            } else {
               GameCanvas.drawButtonA(120, 50, 5, false);
            }

            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[4], 163, 71, 3);
            // This flag is true when the stored day at byte 804 differs from the current day.
            musicEnabled = GameCanvas.day != GameCanvas.readByte(804);
            GameCanvas.iconMode = true;
            GameCanvas.drawHud(55, 54, GameCanvas.avatarFrame, musicEnabled);
            GameCanvas.iconMode = false;
            y += 55;
            if (selected == 1) {
               GameCanvas.drawButtonA(120, 105, 0, true);
            } else {
               GameCanvas.drawButtonA(120, 105, 5, false);
            }

            GameCanvas.setTextColor(6);
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[5], 91, 125, 3);
            GameCanvas.sprites[3].paintFrame(GameCanvas.graphics, 17, 160, 98, 0, 0, 0);
            if (GameCanvas.readByte(809) == 0) {
               GameCanvas.sprites[3].paintFrame(GameCanvas.graphics, 30, 0, 112, 0, 0, 0);
            }

            // Rows 0 and 1 are drawn as large buttons. The list shows four rows at a time and
            // never scrolls above row 2. For example, selected 6 gives an offset of 3 and shows
            // rows 3–6.
            if (selected >= GameCanvas.scrollOffsets[0] + 4) {
               GameCanvas.scrollOffsets[0] = selected - 4 + 1;
            } else if (selected < GameCanvas.scrollOffsets[0]) {
               if (selected < 2) {
                  GameCanvas.scrollOffsets[0] = 2;
               } else {
                  GameCanvas.scrollOffsets[0] = selected;
               }
            }

            y += 61;
            y += 3;

            for(int row = GameCanvas.scrollOffsets[0]; row < GameCanvas.scrollOffsets[0] + 4; ++row) {
               // The highlight is hidden while soundEnabled is set.
               if (selected >= 2 && row == selected && !soundEnabled) {
                  GameCanvas.drawButtonB(120, y, 0, true);
               } else {
                  GameCanvas.drawButtonB(120, y, 5, false);
               }

               if (GameCanvas.moreGamesEnabled) {
                  // The more-games row (row 3) gets colour 10 only when that row exists.
                  if (row == 3) {
                     GameCanvas.setTextColor(10);
                  } else {
                     GameCanvas.setTextColor(6);
                  }
               }

               GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[4 + row], 120, y + (20 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1) + 0 - 2, 17);
               if (GameCanvas.readByte(809) == 0 && row == 2) {
                  GameCanvas.sprites[3].paintFrame(GameCanvas.graphics, 30, 210, y + 2 - 5, 0, 0, 0);
               }

               y += 30;
            }

            if (selected == GameCanvas.scrollOffsets[0]) {
               GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 0, 120, 162, 0, -1, 8);
               // The down arrow is hidden on the last item.
               if (selected < count - 1) {
                  GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 1, 120, y - 5 + 3 - 1, 0, 1, 8);
               }
            } else if (selected > GameCanvas.scrollOffsets[0]) {
               GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 0, 120, 162, 0, -1, 8);
               if (selected < count - 1) {
                  GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 1, 120, y - 5 + 3 - 1, 0, 1, 8);
               }
            }

            GameCanvas.graphics.setClip(0, 0, 240, 320);
            break;
         }
         case 2:
         case 3:
            if (hasSave) {
               drawHighlight(9283295, 68, 68 + (Font.getFont(64, 0, 8).getBaselinePosition() << 1), false);
            }

            if (hasSave) {
               GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[618], 120, 68 + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1), 17);

               for(int slot = 1; slot < 4; ++slot) {
                  // Three of the six icons are shown, starting after carouselIndex and wrapping
                  // modulo 6, all shifted by the decaying slide offset. For example, index 5 with
                  // slot 1 shows frame 9.
                  GameCanvas.sprites[3].paintFrame(GameCanvas.graphics, 9 + (carouselIndex + slot) % 6, 5 + slot * 46 + 3 + coinCount, 102, 0, 0, 0);
               }

               GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 3, 32, 114, 1, 0, 8);
               GameCanvas.drawSpriteOffset(GameCanvas.sprites2[10], 2, 208, 114, -1, 0, 8);
               // The border blinks: on for 10 ticks of each 20.
               if (hasSave && GameCanvas.animTick % 20 < 10) {
                  GameCanvas.drawBorder(99, 102, 40, 26, 2, 15658734);
               }

               if (hasSave) {
                  GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[66 + carouselIndex + 2], 120, 140, 17);
               }
            } else {
               drawHighlightArea(9283295, 0, 240, 67, 67 + (Font.getFont(64, 0, 8).getBaselinePosition() << 1), false);
               GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[619], 120, 67 + (Font.getFont(64, 0, 8).getBaselinePosition() >> 1), 17);

               for(int slot = 0; slot < 2; ++slot) {
                  int x = 78 + slot * 46;
                  GameCanvas.sprites[3].paintFrame(GameCanvas.graphics, 15 + slot, x, 104, 0, 0, 0);
                  if (!hasSave && (slot == 0 && useSecond || slot == 1 && !useSecond) && GameCanvas.animTick % 20 < 10) {
                     GameCanvas.drawBorder(x - 1, 104, 40, 26, 2, 15658734);
                  }

                  if ((slot == 0 ? leftAvailable : rightAvailable) == 0) {
                     GameCanvas.sprites[3].paintFrame(GameCanvas.graphics, 30, x, 104, 0, 0, 0);
                  }
               }

               GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, useSecond ? GameCanvas.texts[620] : GameCanvas.texts[621], 120, 139, 17);
            }

            GameCanvas.drawHudAt(-2, -3);
            GameCanvas.setMenuLeft(-2, -3, -5);
            break;
         case 4:
         case 5:
         case 6:
         case 7: {
            int y = 40;
            GameCanvas.editing = true;
            switch(selected) {
            case 0:
               GameCanvas.setTitle("", GameCanvas.texts[652]);
               break;
            case 1:
               GameCanvas.setTitle("", GameCanvas.texts[653]);
            }

            GameCanvas.editing = false;

            for(int row = 0; row < count; ++row) {
               if (row == selected) {
                  GameCanvas.drawButtonA(120, y + 2 + 1, 0, true);
               } else {
                  GameCanvas.drawButtonA(120, y + 2 + 1, 5, false);
               }

               int textX = 120;
               int textY = y + (41 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1) + 3;
               int anchor = 1;
               if (GameCanvas.comboCount == 5) {
                  if (row == 0) {
                     GameCanvas.iconMode = true;
                     GameCanvas.drawHud(55, 54, GameCanvas.avatarFrame, true);
                     GameCanvas.iconMode = false;
                     textX = 210;
                     anchor = 8;
                  } else if (row == 1) {
                     drawGauge(GameCanvas.sprites[4], 185, 130, sliderPercent, false);
                     textX = 30;
                     anchor = 4;
                  }
               }

               int textAnchor = anchor | 16;
               int shift = 0;
               // In languages 1 and 3–6, the first-row text in state 5 shifts 15 px to the right.
               if (row == 0 && (GameCanvas.language == 4 || GameCanvas.language == 1 || GameCanvas.language == 6 || GameCanvas.language == 3 || GameCanvas.language == 5) && GameCanvas.comboCount == 5) {
                  shift = 15;
               }

               GameCanvas.setTextColor(6);
               GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[4 + row], textX + shift + 0, textY, textAnchor);
               y += 59;
            }
            break;
         }
         case 8:
         case 9:
            drawRows(40, 0, count);
            break;
         case 10:
         case 11:
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.sprites[3].paintFrame(GameCanvas.graphics, 9 + GameCanvas.category, 25, 88, 0, 0, 0);
            drawRows(40, GameCanvas.category, count);
            break;
         case 12:
         case 13: {
            GameCanvas.sprites[3].paintFrame(GameCanvas.graphics, 9 + GameCanvas.category, 100, 33, 0, 0, 0);
            int levelIndex = hiScore - 15;
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.texts[0 + levelIndex], 120, 68, 17);
            int y = 98;
            GameCanvas.setTextColor(6);

            for(int row = 0; row < count; ++row) {
               if (row == selected) {
                  GameCanvas.drawButtonC(120, y + 2 + 1, GameCanvas.category, true);
               } else {
                  GameCanvas.drawButtonC(120, y + 2 + 1, 5, false);
               }

               int textY = y + (26 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1) + 3 - 3;
               GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[4 + row], 55, textY - 3, 20);
               // Records hold three ints per difficulty and four difficulties per category. For
               // example, category 1, difficulty 2, row 0 reads offset 391 + (12 + 6) * 4 = 463.
               int record = GameCanvas.readInt(391 + (GameCanvas.category * 4 * 3 + GameCanvas.difficulty * 3 + row) * 4);
               GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, record, 185, textY - 3, 24);
               y += 30;
            }
            break;
         }
         }

         GameCanvas.drawMenu(GameCanvas.graphics, GameCanvas.category, 70);
         if (cheatMessageTimer > 0) {
            GameCanvas.setTextColor(10);
            // The message rises from y 320 when the timer is 10 to y 311 when it is 1. The timer
            // counts down once per drawn frame.
            GameCanvas.drawText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.cheatEnabled ? "cheat is on" : "cheat is off", 120, 320 - (10 - cheatMessageTimer), 3);
            --cheatMessageTimer;
         }

         GameCanvas.finishFrame();
      }

   }
}
