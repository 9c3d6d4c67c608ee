import javax.microedition.lcdui.Font;

public final class GameState {
    public static final int[] colorTable = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535,
            7967};
    public static int depth;
    public static boolean inMenu;
    public static String[] menuLabels;
    public static int choice;
    static int fadeLevel;
    static int lastInput2;
    static int hiScore;
    static int coinCount;
    static int carouselIndex;
    static int lifeCount;
    static int bonusIndex;

    /** Runs one phase of the screen: 0 = enter, 1 = update, 2 = draw. */
    public static final void updateFrame(int g) {
        if (g == 0) {
            // Index 0 is this screen's elapsed-time counter, and it starts at zero on each entry.
            GameCanvas.scrollOffsets = new int[1];
            GameCanvas.scrollOffsets[0] = 0;
            if (choice == 1)
                GameCanvas.soundOn = false;
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.playSound(0);
            GameCanvas.setMenuLeft(309, -5, -3);
        }
        if (g == 1) {
            if ((GameCanvas.keysDown & 0x1000) != 0)
                GameCanvas.pauseFlags &= ~1;
            GameCanvas.scrollOffsets[0] += GameCanvas.frameTimeNs;
            // Leave after the timeout or when the key is pressed
            if (GameCanvas.scrollOffsets[0] > 3000 || (GameCanvas.keysDown & 0x2000) != 0) {
                GameCanvas.stopAllSounds();
                GameCanvas.pushCommand(6, true);
                GameCanvas.hasCommands();
            }
        }
        if (g != 2)
            return;
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.sprites[0].draw(GameCanvas.graphics, 0, 120, 160, 0, 0, 0);
        GameCanvas.setTextColor(6);
        ++fadeLevel;
        GameCanvas.advanceFrame();
    }

    /** Reloads the gradient sprites when the category has changed. */
    static final void initGradients() {
        // Sprites are only reloaded when the category differs from the one cached in lastInput2.
        if (GameCanvas.category != lastInput2) {
            int g = 0;
            if (GameCanvas.sprites3 == null)
                GameCanvas.sprites3 = new Sprite[3];
            GameCanvas.sprites3[0] = new Sprite(GameCanvas.loadResource(20, true), 0);
            GameCanvas.sprites3[0].setFrame(GameCanvas.category);
            System.out.println(new StringBuffer().append("timer_gradient la starea ").append(GameCanvas.currentCommand()).toString());
            // Under commands 6 and 101, slots 1 and 2 keep whatever they held before.
            if (GameCanvas.currentCommand() != 6 && GameCanvas.currentCommand() != 101) {
                GameCanvas.sprites3[1] = new Sprite(GameCanvas.loadResource(21, true), 0);
                GameCanvas.sprites3[2] = new Sprite(GameCanvas.loadResource(22, true), 0);
                GameCanvas.sprites3[1].setLooping(1, true);
                GameCanvas.sprites3[2].setLooping(1, true);
            }
            lastInput2 = GameCanvas.category;
        }
    }

    /** Maps ids 15..34 to groups of four (0..4); anything else gives 6. */
    static final int groupOf(int resId) {
        switch (resId) {
            case 15:
            case 16:
            case 17:
            case 18:
                return 0;
            case 19:
            case 20:
            case 21:
            case 22:
                return 1;
            case 23:
            case 24:
            case 25:
            case 26:
                return 2;
            case 27:
            case 28:
            case 29:
            case 30:
                return 3;
            case 31:
            case 32:
            case 33:
            case 34:
                return 4;
            default:
                return 6;
        }
    }

    static final int currentSlot() {
        // Shifts the carousel by two, so carouselIndex 3 gives slot 5, the random slot.
        return (carouselIndex + 2) % 6;
    }

    /** Picks the category for the current slot; slot 5 picks a random category and difficulty. */
    static final void chooseSelection() {
        int idx = currentSlot();
        if (idx == 5) {
            hiScore = 2;
            // Masking to 16 bits keeps the value non-negative, so the remainder is always 0 to 4.
            GameCanvas.category = (GameCanvas.random.nextInt() & 0xffff) % 5;
            // Four bits per category mark which difficulties are allowed
            int nibble = GameCanvas.readInt(691) >> GameCanvas.category * 4 & 0xf;
            // Draws until the difficulty's bit is set in nibble, so at least one of the four bits
            // must be set for the loop to end.
            do {
                GameCanvas.difficulty = (GameCanvas.random.nextInt() & 0xffff) % 4;
            } while ((nibble & 1 << GameCanvas.difficulty) == 0);
            GameCanvas.textKeys[1] = GameCanvas.texts[82];
            GameCanvas.scrollOffsets[2] = 1;
            // This gives ids 15 to 34, which is the range groupOf maps back to the category. For
            // example, category 2 with difficulty 1 gives 24, which is group 2.
            lifeCount = 15 + GameCanvas.category * 4 + GameCanvas.difficulty;
            GameCanvas.lastAction = 12;
        } else {
            hiScore = 10;
            GameCanvas.category = idx;
            GameCanvas.scrollOffsets[2] = 0;
            GameCanvas.lastAction = 10;
        }
        initGradients();
    }

    static final void resetState() {
        GameCanvas.finished = true;
        bonusIndex = -1;
        GameCanvas.mode = 0;
        GameCanvas.pushCommand(101, false);
        GameCanvas.hasCommands();
    }

    /** Draws the menu rows starting at startY; locked rows get an extra marker. */
    static final void drawRows(int startY, int level, int visible) {
        int y = startY;
        GameCanvas.setTextColor(6);
        for (int i = 0; i < visible; i++) {
            if (i == GameCanvas.selectedRow)
                GameCanvas.drawRowBackground(200, y + 2 + 1, level, true);
            else
                GameCanvas.drawRowBackground(200, y + 2 + 1, 5, false);
            // The subtraction binds before the shift, so the text baseline is centred in a
            // 26-pixel row.
            GameCanvas.drawIntText(GameCanvas.sprites2[0], GameCanvas.graphics, GameCanvas.textKeys[4 + i], 95, y + (26 - Font.getFont(64, 0, 8).getBaselinePosition() >> 1) + 1 - 3, 20);
            // A row counts as locked when bit i of unlockMask is clear.
            if ((GameCanvas.unlockMask & 1 << i) != 1 << i)
                GameCanvas.sprites[3].draw(GameCanvas.graphics, 30, 215, y + 2 - 3, 0, 0, 0);
            y += 30;
        }
    }
}
