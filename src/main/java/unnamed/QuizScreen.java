/*
 * Runs a timed multiple-choice challenge with three views that share one set of fields: a
 * scrollable intro text (loadSession, paintResult, keyPressedResult), a question view with four
 * answers, a countdown and four item slots (paintQuestion, handleQuizAction,
 * pointerPressedQuestion), and a reward picker (paint, handleAction, pointerPressed). Server
 * packets arrive through applyServerUpdate and applyAnswerResult, which switch the canvas state
 * and clear GameCanvas.sceneBusy. Outgoing requests set sceneBusy, and each input handler ignores
 * input while it is set. A pick or a timeout is judged locally against correctAnswer and starts a
 * 20-frame overlay in paintQuestion, which calls submitAnswer when the overlay ends. closeScreen
 * hands control back to the canvas and clears its reference to this object.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuizScreen {

    /**
     * The canvas singleton, used for state switches, the message box and the mapTiles hit boxes it
     * shares between screens.
     */
    private GameCanvas canvas = GameCanvas.getInstance();

    /**
     * Intro text from loadSession, wrapped to the screen width less 15 and drawn by paintResult.
     */
    private String[] wrappedLines = null;

    /**
     * lineIndex is the cursor line in wrappedLines, and scrollOffset is how far that line sits
     * below the top visible row, so paintResult starts drawing at lineIndex - scrollOffset,
     * clamped to 0.
     */
    private int lineIndex = 0;

    private int scrollOffset = 0;

    /**
     * A value of -1 means not yet measured; paintResult computes it once from the panel height
     * divided by the line height.
     */
    private int visibleLines = -1;

    /**
     * Chooses between two sets of pixel metrics (strip cells of 8 or 6, slot boxes of 20 or 18)
     * and between a 2:1 and a 1:1 split of the upper and lower panels.
     */
    private boolean isLargeScreen = GameCanvas.wideScreen;

    /**
     * On the question view 0 to 3 is an answer and 4 to 7 is an item slot, read as
     * ownedItems[selectedIndex - 4]; on the reward view 0 to 3 is a reward slot.
     */
    private int selectedIndex = 0;

    /**
     * Top-left corners of the four slots, recomputed on every paint and read by the selection
     * frame drawn later in the same paint.
     */
    private int[][] slotPositions = new int[4][2];

    /**
     * Countdown budget in seconds, measured from startTime; applyAnswerResult reloads it from the
     * frozen timeText, so the clock resumes where it stopped.
     */
    private int remainingSeconds = 10;

    /**
     * Last computed count as text, parsed back to an int by applyAnswerResult; it is refreshed
     * only while awaitingResponse is false.
     */
    private String timeText;

    private long startTime;

    /**
     * While true the countdown is frozen, so the timeout branch in paintQuestion cannot fire a
     * second time.
     */
    private boolean awaitingResponse = false;

    /**
     * Set by handleQuizAction before it dispatches a key, according to whether the cursor was on
     * an item slot; it changes what keys 49 to 52 do.
     */
    private boolean itemSelected = false;

    /**
     * Set when submitAnswer reports with no chances left; together with challengeFinished it hides
     * the continue label and disables the continue key on the reward view.
     */
    private boolean outOfAttempts = false;

    private boolean challengeFinished = false;

    /**
     * True until the first question packet, the only one from which the four owned items are read;
     * later question packets are parsed without that block.
     */
    private boolean itemsLoaded = true;

    /**
     * One flag per answer; items set flags to cross out wrong answers, and each new question
     * clears them all.
     */
    private boolean[] hiddenAnswers = {false, false, false, false};

    private Image starImage;

    private Image rightOrWrongImage;

    /**
     * Session token from loadSession, written into every challenge request.
     */
    private String token;

    /**
     * Incremented only when the player continues from the reward view, and written into each
     * challenge request.
     */
    private short requestSeq = 0;

    /**
     * Incremented for each question received and sent as the round number; submitAnswer replaces
     * it with -1 once chances run out.
     */
    private short round = 0;

    /**
     * Each wrong pick or timeout takes one; submitAnswer checks it for a value of 0 or below.
     */
    private byte chancesLeft = 3;

    private short score;

    private int difficulty;

    private String questionText = "B\u1ea5m ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 trang b\u1ecb cho c\u01a1 th\u1ec3";

    private String[] answers = {"1.ok key", "2.c key", "3. ph\u00edm m\u1ec1m tr\u00e1i", "4. ph\u00edm m\u1ec1m phai"};

    private String[] answerLines;

    /**
     * One-based number of the right answer, compared with selectedIndex + 1.
     */
    private byte correctAnswer;

    /**
     * Four item slots, read once. The slot field works as a remaining-use count (decremented on
     * use, drawn as digits, use refused at 0 or below), and a rarity of -1 means no icon.
     */
    private Item2[] ownedItems = new Item2[4];

    /**
     * Reward choices from the non-question branches of applyServerUpdate; the list may be shorter
     * than four, and paint draws only as many icons as it holds.
     */
    private Item2[] rewardItems = new Item2[4];

    private int rewardExp;

    private int rewardBonus;

    /**
     * Shared text buffer: the wrapped question on the question view and the wrapped reward text on
     * the reward view.
     */
    private String[] descriptionLines;

    /**
     * answerScroll is the index into answerLines of the selected answer's first line;
     * answerScrollSub is that line's row within the visible window.
     */
    private int answerScroll;

    private int answerScrollSub;

    /**
     * Number of answer rows that fit below the question lines, recomputed by paintQuestion; it is
     * -1 before the first paint.
     */
    private int visibleAnswers;

    /**
     * Parallel to answerLines; true for each wrapped line of a hidden answer, so that line gets
     * crossed out.
     */
    private boolean[] lineHighlighted;

    /**
     * Hit boxes per visible answer row for pointer input, built on the first paintQuestion after a
     * new question clears them to null.
     */
    private int[][] answerRects;

    /**
     * Bounds of the highlight panel behind the selected answer, refreshed on each paint when
     * pointer events exist; a tap inside it confirms the answer.
     */
    private int[] selectedRect;

    /**
     * -1 when idle. A pick or a timeout sets it to 20, paintQuestion counts it down once per
     * frame, and submitAnswer fires when it reaches 0.
     */
    private byte feedbackTicks;

    private boolean timerEnabled;

    /**
     * Chooses which pair of 18-pixel cells from rightornot.png the overlay shows.
     */
    private boolean lastAnswerCorrect;

    /**
     * Resets the answer scrolling and feedback state and loads the star and right/wrong sprite
     * sheets from resources.
     */
    public QuizScreen() {
        String[] titles = {"Nhi\u1ec7m v\u1ee5", "Ti\u1ebfp t\u1ee5c nhi\u1ec7m v\u1ee5", "Nhi\u1ec7m v\u1ee5 th\u1ea5t b\u1ea1i"};
        this.answerScroll = 0;
        this.answerScrollSub = 0;
        this.visibleAnswers = -1;
        this.lineHighlighted = null;
        this.answerRects = null;
        this.selectedRect = new int[4];
        this.feedbackTicks = -1;
        this.timerEnabled = true;
        this.lastAnswerCorrect = true;
        this.starImage = GameImages.loadFromResource("/image/littlestar.png");
        this.rightOrWrongImage = GameImages.loadFromResource("/image/rightornot.png");
    }

    /**
     * Reads the token and the intro text, wraps the text for paintResult and switches the canvas
     * to state 53.
     */
    public final void loadSession(PacketBuffer packet) {
        this.token = packet.readString();
        this.wrappedLines = UiDraw.wrapText(packet.readString(), GameCanvas.getScreenWidth() - 15, UiLayout.font);
        this.canvas.setSystemState((byte) 53);
    }

    /**
     * Handles a challenge packet made of a score short and a code byte. Code 1 carries a new
     * question. Code 4 carries the outcome of claiming a reward and closes the screen. Any other
     * code carries a reward list and opens the reward view; code 3 also marks the challenge
     * finished. Each path ends by clearing awaitingResponse and sceneBusy so that input resumes.
     */
    public final void applyServerUpdate(PacketBuffer packet) {
        this.score = packet.readShort();
        byte code;
        // Code 3 also runs the reward branch below, because it is neither 1 nor 4.
        if ((code = packet.readByte()) == 3) {
            this.challengeFinished = true;
            System.out.println("Th\u00e1ch th\u1ee9c \u0111\u1ebfn cu\u1ed1i");
        }
        if (code == 1) {
            this.correctAnswer = packet.readByte();
            this.difficulty = packet.readByte();
            this.questionText = packet.readString();
            // Each answer gets its one-based number and a separator in front, so the second answer
            // starts with "2".
            for (int idx = 0; idx < 4; idx++) {
                this.answers[idx] = new StringBuffer().append(idx + 1).append("\u3001").append(packet.readString()).toString();
            }
            // Owned items are read only from the first question packet; skipping this read
            // afterwards keeps the later fields of the packet aligned.
            if (this.itemsLoaded) {
                for (int idx = 0; idx < 4; idx++) {
                    Item2 item;
                    (item = new Item2()).expiresAt = packet.readLong();
                    item.slot = packet.readByte();
                    item.rarity = packet.readByte();
                    // The & 255 reads the byte as unsigned, so a rarity of -56 loads 200.png; -1
                    // marks an empty slot and loads no image.
                    if (item.rarity != -1) {
                        item.icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append(item.rarity & 255).append(".png").toString());
                    }
                    this.ownedItems[idx] = item;
                }
                this.itemsLoaded = false;
            }
            // Per-question reset: selection, scroll, hidden answers and hit boxes return to their
            // start values, and the 10-second clock restarts from now.
            this.round++;
            this.selectedRect = new int[4];
            // Cleared to null so that paintQuestion rebuilds the answer hit boxes for the new
            // layout.
            this.answerRects = null;
            this.descriptionLines = UiDraw.wrapText(this.questionText, GameCanvas.getScreenWidth() - 25, UiLayout.font);
            this.startTime = System.currentTimeMillis();
            this.remainingSeconds = 10;
            this.selectedIndex = 0;
            this.answerScroll = 0;
            this.answerScrollSub = 0;
            for (int idx = 0; idx < 4; idx++) {
                this.hiddenAnswers[idx] = false;
            }
            this.canvas.setSystemState((byte) 54);
        } else if (code != 4) {
            // Number of reward entries; a count of 0 leaves an empty array, and the confirm key
            // then sends -1000 in place of an item value.
            byte count = packet.readByte();
            this.rewardItems = new Item2[count];
            for (int idx = 0; idx < count; idx++) {
                Item2 item;
                (item = new Item2()).expiresAt = packet.readLong();
                item.rarity = packet.readByte();
                // Unlike owned items, every reward loads an icon, so a rarity of -1 loads 255.png.
                item.icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append(item.rarity & 255).append(".png").toString());
                item.slot = packet.readByte();
                item.description = packet.readString();
                this.rewardItems[idx] = item;
            }
            this.rewardExp = packet.readInt();
            this.rewardBonus = packet.readInt();
            this.selectedIndex = 0;
            this.canvas.setSystemState((byte) 73);
            // Codes 0 and 2 read a trailing text; code 3 and other codes read none and show an
            // empty description.
            String text = "";
            if (code == 0) {
                text = packet.readString();
            } else if (code == 2) {
                text = packet.readString();
            }
            this.descriptionLines = UiDraw.wrapText(text, GameCanvas.getScreenWidth() - 15, UiLayout.font);
        } else {
            // Outcome of claiming a reward: 0, 1 and 2 each show their own message, other values
            // show none, and the screen closes in every case.
            byte result;
            if ((result = packet.readByte()) == 0) {
                MessageBox dialog = this.canvas.dialogBox;
                dialog.showMessage(null, "Th\u00e0nh c\u00f4ng, tuy nhi\u00ean, c\u00e1c m\u1ee5c \u0111\u00e3 \u0111\u01b0\u1ee3c tr\u1ea3 l\u1ea1i cho ba l\u00f4!", (byte) 19);
            } else if (result == 1) {
                MessageBox dialog = this.canvas.dialogBox;
                dialog.showMessage(null, "Th\u00e0nh c\u00f4ng, ba l\u00f4 \u0111\u1ea7y, xin vui l\u00f2ng c\u00f3 \u0111\u01b0\u1ee3c c\u00e1c m\u1ee5c \u0111\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c e-mail!", (byte) 19);
            } else if (result == 2) {
                MessageBox dialog = this.canvas.dialogBox;
                dialog.showMessage(null, "Nh\u1eadn ph\u1ea7n th\u01b0\u1edfng th\u00e0nh c\u00f4ng!", (byte) 19);
            }
            this.closeScreen();
        }
        this.awaitingResponse = false;
        GameCanvas.sceneBusy = false;
    }

    /**
     * Reply to useItem. On result 0 the effect of the item at selectedIndex 4 to 7 is applied
     * locally and that item loses one use; results 1 and 2 show a message. Afterwards the clock
     * resumes from the frozen remaining time and the cursor returns to the first answer.
     */
    public final void applyAnswerResult(PacketBuffer packet) {
        byte result = packet.readByte();
        // timeText holds the value frozen when useItem set awaitingResponse; a value of "6" gives
        // a budget of 6 seconds from the new startTime set below.
        this.remainingSeconds = Integer.parseInt(this.timeText);
        if (result == 0) {
            l1:
            {
                // Slot 0 restores the full 10 seconds.
                if (this.selectedIndex == 4) {
                    this.remainingSeconds = 10;
                } else if (this.selectedIndex == 5) {
                    int tries = 0;
                    int slot;
                    do {
                        if (!this.hasUnusedAnswers() || tries++ >= 10) {
                            break l1;
                        }
                    } while ((slot = GameCanvas.frameCounter++ % 4) + 1 == this.correctAnswer || this.hiddenAnswers[slot]);
                    this.hiddenAnswers[slot] = true;
                } else if (this.selectedIndex == 6) {
                    // Slot 2 hides two wrong answers. If any answer is already hidden, it hides
                    // every wrong answer instead. Otherwise it makes up to 10 frameCounter draws
                    // and stops after hiding two different wrong answers.
                    int firstPick = -1;
                    if (this.hasUnusedAnswers()) {
                        QuizScreen quiz = this;
                        int idx = 0;
                        int anyHidden;
                        while (true) {
                            if (idx >= 4) {
                                anyHidden = 0;
                                break;
                            }
                            if (quiz.hiddenAnswers[idx]) {
                                anyHidden = 1;
                                break;
                            }
                            idx++;
                        }
                        if (anyHidden != 0) {
                            QuizScreen self = this;
                            for (int j = 0; j < 4; j++) {
                                if (j + 1 != self.correctAnswer) {
                                    self.hiddenAnswers[j] = true;
                                }
                            }
                        } else {
                            int tries2 = 0;
                            while (tries2++ < 10) {
                                int pick;
                                // firstPick holds the one-based number of the first hidden answer,
                                // so the second draw must differ from it. With correctAnswer 2 and
                                // draws 0, 0, 3, answers 1 and 4 get hidden.
                                if ((pick = GameCanvas.frameCounter++ % 4) + 1 != this.correctAnswer && pick + 1 != firstPick) {
                                    this.hiddenAnswers[pick] = true;
                                    if (firstPick == -1) {
                                        firstPick = pick + 1;
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (this.selectedIndex == 7) {
                    // Slot 3 reports the round at once through submitAnswer, without judging the
                    // selected answer.
                    this.submitAnswer();
                }
            }
            // Takes one use off the item; this also runs when a hide effect found nothing to hide,
            // because the break only leaves the labelled block.
            this.ownedItems[this.selectedIndex - 4].slot--;
        } else if (result == 1) {
            MessageBox dialog = this.canvas.dialogBox;
            dialog.showMessage(null, "B\u1ed9 s\u1ea3n ph\u1ea9m n\u00e0y l\u00e0 s\u1eed d\u1ee5ng h\u1ebft, kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!", (byte) 19);
        } else if (result == 2) {
            MessageBox dialog = this.canvas.dialogBox;
            dialog.showMessage(null, "S\u1eed d\u1ee5ng kh\u00f4ng th\u00e0nh c\u00f4ng!", (byte) 19);
        }
        this.startTime = System.currentTimeMillis();
        this.awaitingResponse = false;
        // The cursor was on an item slot, so it returns to the first answer and the list returns
        // to the top.
        this.selectedIndex = 0;
        this.answerScroll = 0;
        this.answerScrollSub = 0;
        GameCanvas.sceneBusy = false;
    }

    /**
     * Reports whether at least one wrong answer is still visible; the hide items use it to stop
     * searching. With correctAnswer 3 and answers 1, 2 and 4 hidden it returns false.
     */
    private boolean hasUnusedAnswers() {
        for (int idx = 0; idx < 4; idx++) {
            if (!this.hiddenAnswers[idx] && idx + 1 != this.correctAnswer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the reward view: the reward text in the upper panel, the experience and bonus amounts
     * in the lower one, then four boxed slots with reward icons and counts, the selected reward's
     * description and a frame around the selected slot.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int screenWidth = GameCanvas.getScreenWidth();
        byte lineHeight = UiLayout.lineHeight;
        UiDraw.drawNineSlice(0, 0, screenWidth, lineHeight, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
        graphics.setColor(592137);
        graphics.drawString("Q cu\u1ed1i", 8, 2, 20);
        int top = lineHeight + 0;
        // Large screens give the upper panel two thirds of the space between the title bar and the
        // soft-key bar, and small screens give it half. With 280 free pixels that is 186 and 93 on
        // a large screen, or 140 and 140 on a small one.
        int panelHeight = isLargeScreen ? (GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6)) / 3 : (GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6)) / 2;
        UiDraw.drawNineSlice(0, top, screenWidth, isLargeScreen ? panelHeight << 1 : panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        for (int line = 0; line < this.descriptionLines.length; line++) {
            graphics.drawString(this.descriptionLines[line], 8, top + line * UiLayout.lineHeight + 7, 20);
        }
        int y = top + (isLargeScreen ? panelHeight << 1 : panelHeight);
        UiDraw.drawNineSlice(0, y, screenWidth, panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        y += 5;
        graphics.drawString("H\u00e3y ch\u1ecdn nh\u1eefng g\u00ec khen th\u01b0\u1edfng", screenWidth / 2, y, 17);
        y += 20;
        graphics.setColor(1326079);
        graphics.drawString("Kinh nghi\u00ea\u0323m", isLargeScreen ? 8 : 6, y - 5 + (isLargeScreen ? 2 : 0), 20);
        UiDraw.drawNumber(this.rewardExp, 30 + (isLargeScreen ? 2 : 0), y, GameImages.icon01, isLargeScreen ? 8 : 6, graphics, 20);
        UiDraw.drawImageRegion(screenWidth / 2 + 5, y, GameImages.moneyIcon, 0, 0, GameImages.moneyIcon.getWidth(), GameImages.moneyIcon.getHeight(), graphics);
        UiDraw.drawNumber(this.rewardBonus, screenWidth / 2 + 6 + GameImages.moneyIcon.getWidth(), y, GameImages.icon01, isLargeScreen ? 8 : 6, graphics, 20);
        y += 25;
        int initNeeded = 0;
        // The canvas hit boxes are written only while they are still null, so pointerPressed uses
        // these slot boxes only when this paint was the first to fill them.
        if (this.canvas.mapTiles == null && GameCanvas.hasPointerEvents) {
            this.canvas.mapTiles = new int[4][4];
            initNeeded = 1;
        }
        for (int slot = 0; slot < 4; slot++) {
            this.slotPositions[slot][0] = (screenWidth / 4) * slot + 8;
            this.slotPositions[slot][1] = y;
            // The slot numbers come from the icon06 strip of 6- or 8-pixel cells, using cell slot
            // + 1.
            UiDraw.drawImageRegion(this.slotPositions[slot][0], this.slotPositions[slot][1], GameImages.icon06, isLargeScreen ? (slot + 1) << 3 : (slot + 1) * 6, 0, isLargeScreen ? 8 : 6, isLargeScreen ? 12 : 9, graphics);
            UiDraw.drawImageRegion(this.slotPositions[slot][0] + (isLargeScreen ? 8 : 6) + 2, this.slotPositions[slot][1] - 7, GameImages.itemBlank, 0, 0, isLargeScreen ? 20 : 18, isLargeScreen ? 20 : 18, graphics);
            if (initNeeded != 0) {
                this.canvas.mapTiles[slot][0] = this.slotPositions[slot][0] + (isLargeScreen ? 8 : 6) + 2;
                this.canvas.mapTiles[slot][1] = this.slotPositions[slot][1] - 7;
                this.canvas.mapTiles[slot][2] = isLargeScreen ? 20 : 18;
                this.canvas.mapTiles[slot][3] = isLargeScreen ? 20 : 18;
            }
        }
        // Only rewardItems.length icons are drawn, placed in the first slots laid out above.
        for (int slot = 0; slot < this.rewardItems.length; slot++) {
            UiDraw.drawImageRegion(this.slotPositions[slot][0] + (isLargeScreen ? 8 : 6) + 2 + (isLargeScreen ? 2 : 1), this.slotPositions[slot][1] - 7 + (isLargeScreen ? 2 : 1), this.rewardItems[slot].icon, 0, 0, isLargeScreen ? 20 : 18, isLargeScreen ? 20 : 18, graphics);
            // Counts above 1 are drawn from the icon02 digit strip at 5 pixels per digit. A count
            // of 23 takes its tens digit from x 10 and its ones digit from x 15, right-aligned to
            // the icon.
            if (this.rewardItems[slot].slot > 1) {
                if (this.rewardItems[slot].slot > 9) {
                    UiDraw.drawImageRegion(this.slotPositions[slot][0] + (isLargeScreen ? 8 : 6) + 3 + this.rewardItems[slot].icon.getWidth() - 10, this.slotPositions[slot][1] - 6 + this.rewardItems[slot].icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (this.rewardItems[slot].slot / 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                }
                UiDraw.drawImageRegion(this.slotPositions[slot][0] + (isLargeScreen ? 8 : 6) + 3 + this.rewardItems[slot].icon.getWidth() - 5, this.slotPositions[slot][1] - 6 + this.rewardItems[slot].icon.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (this.rewardItems[slot].slot % 10), 0, 5, GameImages.icon02.getHeight(), graphics);
            }
        }
        y += 17;
        graphics.setColor(0);
        // The guard covers a selection past the end of a shorter reward list, which then shows no
        // description.
        if (this.rewardItems != null && this.selectedIndex < this.rewardItems.length && this.rewardItems[this.selectedIndex] != null) {
            UiDraw.drawColoredText(this.rewardItems[this.selectedIndex].description, 11, y, 0, graphics);
        }
        if (this.selectedIndex == 0) {
            UiDraw.drawSmallCornerFrame(this.slotPositions[0][0] + (isLargeScreen ? 8 : 6) + 2 - 1, this.slotPositions[0][1] - 7 - 1, 20, 20, graphics);
        } else if (this.selectedIndex == 1) {
            UiDraw.drawSmallCornerFrame(this.slotPositions[1][0] + (isLargeScreen ? 8 : 6) + 2 - 1, this.slotPositions[1][1] - 7 - 1, 20, 20, graphics);
        } else if (this.selectedIndex == 2) {
            UiDraw.drawSmallCornerFrame(this.slotPositions[2][0] + (isLargeScreen ? 8 : 6) + 2 - 1, this.slotPositions[2][1] - 7 - 1, 20, 20, graphics);
        } else if (this.selectedIndex == 3) {
            UiDraw.drawSmallCornerFrame(this.slotPositions[3][0] + (isLargeScreen ? 8 : 6) + 2 - 1, this.slotPositions[3][1] - 7 - 1, 20, 20, graphics);
        }
        // The continue label appears only while the challenge can go on, matching the check in
        // handleAction.
        if (!this.outOfAttempts && !this.challengeFinished) {
            UiDraw.drawLabelPair("X\u00e1c \u0111\u1ecbnh", "Ti\u1ebfp t\u1ee5c", graphics);
        } else {
            UiDraw.drawLabelPair("X\u00e1c \u0111\u1ecbnh", null, graphics);
        }
        // While a request is outstanding, a dialog is drawn over the view.
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
    }

    /**
     * A tap on a reward slot box selects that slot; a tap on the slot that is already selected
     * confirms it, as the confirm key does.
     */
    public final void pointerPressed(int x, int y) {
        if (GameCanvas.sceneBusy) return;
        for (int idx = 0; idx < this.canvas.mapTiles.length; idx++) {
            if (UiDraw.isInRect(x, y, this.canvas.mapTiles[idx][0], this.canvas.mapTiles[idx][1], this.canvas.mapTiles[idx][2], this.canvas.mapTiles[idx][3])) {
                if (this.selectedIndex == idx) {
                    this.handleAction(-6);
                    return;
                } else {
                    this.selectedIndex = idx;
                    return;
                }
            }
        }
    }

    /**
     * Keys on the reward view. -7 asks to continue with a new round (it bumps requestSeq and sends
     * round 0) unless the player is out of attempts or the challenge is finished. -6 and -5 claim
     * the selected reward by sending -2 and its expiresAt value, or -1000 when no reward is at
     * that slot. -4 and -3 step the cursor, wrapping between 0 and 3. The digit keys 1 to 4 (49 to
     * 52) pick slots directly.
     */
    public final void handleAction(int key) {
        if (GameCanvas.sceneBusy) return;
        switch (key) {
            case -7:
                if (!this.outOfAttempts && !this.challengeFinished) {
                    this.requestSeq = (short) (this.requestSeq + 1);
                    this.round = 0;
                    PacketBuffer packet;
                    (packet = GameMain.newPacket(10208)).writeShort(this.round);
                    packet.writeShort(this.requestSeq);
                    packet.writeString(this.token);
                    GameCanvas.getInstance().gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                return;
            case -6:
            case -5:
                {
                    PacketBuffer packet;
                    (packet = GameMain.newPacket(10208)).writeShort((short) -2);
                    packet.writeShort(this.requestSeq);
                    packet.writeString(this.token);
                    if (this.rewardItems != null && this.selectedIndex < this.rewardItems.length && this.rewardItems[this.selectedIndex] != null) {
                        packet.writeLong(this.rewardItems[this.selectedIndex].expiresAt);
                    } else {
                        packet.writeLong(-1000L);
                    }
                    GameCanvas.getInstance().gameClient.send(packet);
                    GameCanvas.sceneBusy = true;
                    return;
                }
            case -4:
                if (this.selectedIndex == 3) {
                    this.selectedIndex = 0;
                    return;
                } else {
                    this.selectedIndex++;
                    return;
                }
            case -3:
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 3;
                    return;
                } else {
                    this.selectedIndex--;
                    return;
                }
            case 49:
                this.selectedIndex = 0;
                return;
            case 50:
                this.selectedIndex = 1;
                return;
            case 51:
                this.selectedIndex = 2;
                return;
            case 52:
                this.selectedIndex = 3;
                return;
            default:
                return;
        }
    }

    /**
     * Gives the height of the highlight panel behind the selected answer: its wrapped line count
     * times lineStep, trimmed one line at a time until the panel ends no lower than limitY, which
     * is 5 pixels above the bottom of the question panel. With limitY 100, top 80, a lineStep of
     * 10 and 3 lines, 3 lines end at 110, 2 lines end at 100, and the result is 20.
     */
    private int measureAnswerHeight(int lineStep, int top) {
        int areaHeight = isLargeScreen ? (GameCanvas.getScreenHeight() - UiLayout.lineHeight - (GameImages.menuWord.getHeight() + 6)) / 3 : (GameCanvas.getScreenHeight() - UiLayout.lineHeight - (GameImages.menuWord.getHeight() + 6)) >> 1;
        int limitY = (isLargeScreen ? UiLayout.lineHeight + (areaHeight << 1) : UiLayout.lineHeight + areaHeight) - 5;
        int length;
        // Item selections 4 to 7 are measured with answers[selectedIndex - 4].
        if (this.selectedIndex > 3) {
            length = UiDraw.wrapText(this.answers[this.selectedIndex - 4], GameCanvas.getScreenWidth() - 6 - GameImages.frameImage.getWidth(), UiLayout.font).length;
        } else {
            length = UiDraw.wrapText(this.answers[this.selectedIndex], GameCanvas.getScreenWidth() - 6 - GameImages.frameImage.getWidth(), UiLayout.font).length;
        }
        for (; top + length * lineStep > limitY; length--) {
        }
        return length * lineStep;
    }

    /**
     * Draws the question view: the title, question and answer list in the upper panel; the
     * difficulty stars, chances, countdown, score and four item slots below; and finally the
     * feedback overlay, which also triggers the answer report.
     */
    public final void paintQuestion(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int screenWidth = GameCanvas.getScreenWidth();
        byte lineHeight = UiLayout.lineHeight;
        UiDraw.drawNineSlice(0, 0, screenWidth, lineHeight, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
        graphics.setColor(0);
        graphics.drawString("Q & A nhi\u1ec7m v\u1ee5 \u0111\u1eb7c bi\u1ec7t", 7, 2, 20);
        int top = lineHeight + 0;
        int panelHeight = isLargeScreen ? (GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6)) / 3 : GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6) >> 1;
        UiDraw.drawNineSlice(0, top, screenWidth, isLargeScreen ? panelHeight << 1 : panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        UiDraw.drawNineSlice(0, isLargeScreen ? top + (panelHeight << 1) : top + panelHeight, screenWidth, panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        graphics.setColor(592137);
        for (int line = 0; line < this.descriptionLines.length; line++) {
            graphics.drawString(this.descriptionLines[line], 10, top + 4, 20);
            // Question lines are packed tighter than lineHeight: 1 pixel less on large screens and
            // 5 less otherwise.
            top += isLargeScreen ? UiLayout.lineHeight - 1 : UiLayout.lineHeight - 5;
        }
        // Rows left for answers after the question lines. A 186-pixel panel with a 15-pixel step
        // fits 12 rows, and 3 question lines leave 9.
        this.visibleAnswers = (isLargeScreen ? panelHeight << 1 : panelHeight) / (isLargeScreen ? UiLayout.lineHeight - 1 : UiLayout.lineHeight - 5) - this.descriptionLines.length;
        int scrollStart;
        // The first drawn row keeps the selected answer's first line at row answerScrollSub of the
        // window.
        if ((scrollStart = this.answerScroll - this.answerScrollSub) < 0) {
            scrollStart = 0;
        }
        int textWidth = screenWidth - 30;
        QuizScreen quiz = this;
        // answerLines and lineHighlighted are rebuilt on every frame from the four answers, so a
        // newly hidden answer is crossed out on the next paint.
        int totalLines = 0;
        for (int idx = 0; idx < quiz.answers.length; idx++) {
            totalLines += UiDraw.wrapText(quiz.answers[idx], textWidth, UiLayout.font).length;
        }
        quiz.answerLines = new String[totalLines];
        quiz.lineHighlighted = new boolean[totalLines];
        int lineCount = 0;
        for (int ansIdx = 0; ansIdx < quiz.answers.length; ansIdx++) {
            String[] wrapped = UiDraw.wrapText(quiz.answers[ansIdx], textWidth, UiLayout.font);
            for (int lineIdx = 0; lineIdx < wrapped.length; lineIdx++) {
                quiz.answerLines[lineCount] = wrapped[lineIdx];
                if (quiz.hiddenAnswers[ansIdx]) {
                    quiz.lineHighlighted[lineCount] = true;
                } else {
                    quiz.lineHighlighted[lineCount] = false;
                }
                lineCount++;
            }
        }
        int initNeeded = 0;
        // Built only when null and when pointer events are supported. applyServerUpdate clears it
        // while setting answerScroll to 0, so the rows are filled starting at index 0.
        if (this.answerRects == null && GameCanvas.hasPointerEvents) {
            this.answerRects = new int[this.visibleAnswers][4];
            initNeeded = 1;
        }
        top += 2;
        for (int row = scrollStart; row < scrollStart + this.visibleAnswers && this.answerLines != null && row < this.answerLines.length; row++) {
            // The row at answerScroll gets the pointer icon and the highlight panel;
            // measureAnswerHeight sizes the panel to cover the selected answer's lines without
            // running past the panel bottom.
            if (row == this.answerScroll) {
                UiDraw.drawIcon(6, top + 3, graphics);
                UiDraw.fillPanel(21, top, screenWidth - 30, this.measureAnswerHeight(isLargeScreen ? UiLayout.lineHeight - 1 : UiLayout.lineHeight - 5, top), graphics);
                if (GameCanvas.hasPointerEvents) {
                    this.selectedRect[0] = 21;
                    this.selectedRect[1] = top;
                    this.selectedRect[2] = screenWidth - 30;
                    this.selectedRect[3] = this.measureAnswerHeight(isLargeScreen ? UiLayout.lineHeight - 1 : UiLayout.lineHeight - 5, top);
                }
            }
            if (initNeeded != 0) {
                this.answerRects[row][0] = 21;
                this.answerRects[row][1] = top;
                this.answerRects[row][2] = screenWidth - 30;
                this.answerRects[row][3] = isLargeScreen ? UiLayout.lineHeight : UiLayout.lineHeight - 5;
            }
            graphics.setColor(592137);
            graphics.drawString(this.answerLines[row], 22, top, 20);
            // Each line of a hidden answer gets a 5-pixel bar drawn across its text.
            if (this.lineHighlighted[row]) {
                graphics.setColor(16711680);
                graphics.fillRect(22, top + 5, UiLayout.font.stringWidth(this.answerLines[row]), 5);
            }
            graphics.setColor(592137);
            top += isLargeScreen ? UiLayout.lineHeight - 1 : UiLayout.lineHeight - 5;
        }
        // The scroll bar appears only when the answer lines outnumber the visible rows.
        if (this.answerLines != null && this.visibleAnswers < this.answerLines.length) {
            UiDraw.drawIndexedBar(screenWidth + 0 - 7, UiLayout.lineHeight + 8, 6, (isLargeScreen ? panelHeight << 1 : panelHeight) - 16, this.answerScroll, this.answerLines.length, graphics);
        }
        int hintY = isLargeScreen ? UiLayout.lineHeight + (panelHeight << 1) : UiLayout.lineHeight + panelHeight;
        graphics.drawString("Kh\u00f3 kh\u0103n:", 10, hintY + 4, 20);
        // Shows one star per three difficulty levels, rounded up: 1 to 3 give one star, 4 to 6
        // give two and 7 gives three, spaced 14 pixels apart starting at x 40.
        for (int dot = 0; dot < (this.difficulty - 1) / 3 + 1; dot++) {
            UiDraw.drawImageRegion(40 + (dot * 12 + (dot << 1)), hintY + 6, this.starImage, 9, 0, 12, 11, graphics);
        }
        graphics.drawString("Tr\u1ea3 l\u1eddi c\u01a1 h\u1ed9i:", screenWidth - 15 - UiLayout.font.stringWidth("Tr\u1ea3 l\u1eddi c\u01a1 h\u1ed9i:"), hintY + 4, 20);
        int timeY = hintY + 4 + UiLayout.lineHeight - 5;
        graphics.drawString("Th\u1eddi gian c\u00f2n l\u1ea1i: gi\u00e2y", 10, timeY, 20);
        graphics.drawString("S\u1ed1 l\u01b0\u1ee3ng c\u00e2u h\u1ecfi c\u00f2n l\u1ea1i:", screenWidth - 15 - UiLayout.font.stringWidth("S\u1ed1 l\u01b0\u1ee3ng c\u00e2u h\u1ecfi c\u00f2n l\u1ea1i:"), timeY, 20);
        graphics.setColor(16711680);
        // The chances-left number is drawn one line above the countdown row, centred on the right
        // margin.
        graphics.drawString(new StringBuffer().append(this.chancesLeft).append("").toString(), screenWidth - 15, timeY + 4 - UiLayout.lineHeight + 1, 17);
        QuizScreen self = this;
        String timeStr;
        // The clock is computed only while nothing is pending: remainingSeconds minus whole
        // seconds since startTime, so 10 seconds with 3500 ms elapsed gives 7. At 0 or below the
        // timeout counts as a wrong pick: one chance is lost and the overlay starts.
        // awaitingResponse then freezes the value, so the timeout fires only once.
        if (!self.awaitingResponse) {
            self.timeText = new StringBuffer().append(self.remainingSeconds - (System.currentTimeMillis() - self.startTime) / 1000L).append("").toString();
            if (Integer.parseInt(self.timeText) <= 0) {
                if (self.timerEnabled) {
                    self.chancesLeft--;
                    self.feedbackTicks = 20;
                    self.lastAnswerCorrect = false;
                    self.awaitingResponse = true;
                }
                timeStr = "0";
            } else {
                timeStr = self.timeText;
            }
        } else {
            timeStr = self.timeText;
        }
        graphics.drawString(timeStr, 10 + UiLayout.font.stringWidth("Th\u1eddi gian c\u00f2n l\u1ea1i:"), timeY, 17);
        graphics.drawString(new StringBuffer().append(this.score).append("").toString(), screenWidth - 15, timeY, 17);
        timeY += 23;
        graphics.setColor(40430);
        // Each item slot is drawn as a number cell from icon06, the skill box, the item icon when
        // rarity is not -1, and a label. Slots 0 and 2 sit at the left edge, and slots 1 and 3 at
        // mid-screen.
        UiDraw.drawImageRegion(isLargeScreen ? 10 : 8, timeY + 3, GameImages.icon06, isLargeScreen ? 40 : 30, 0, isLargeScreen ? 8 : 6, GameImages.icon06.getHeight(), graphics);
        this.slotPositions[0][0] = isLargeScreen ? 19 : 15;
        this.slotPositions[0][1] = timeY;
        UiDraw.drawImageRegion(this.slotPositions[0][0], this.slotPositions[0][1], GameImages.skillBlank, 0, 0, GameImages.skillBlank.getWidth(), GameImages.skillBlank.getHeight(), graphics);
        if (this.ownedItems[0].rarity != -1) {
            UiDraw.drawImageRegion(this.slotPositions[0][0], this.slotPositions[0][1], this.ownedItems[0].icon, 0, 0, this.ownedItems[0].icon.getWidth(), this.ownedItems[0].icon.getHeight(), graphics);
        }
        graphics.drawString("T\u0103ng trong 10 gi\u00e2y", isLargeScreen ? 10 + GameImages.skillBlank.getWidth() + 9 : 8 + GameImages.skillBlank.getWidth() + 11, timeY, 20);
        UiDraw.drawImageRegion(screenWidth >> 1, timeY + 3, GameImages.icon06, isLargeScreen ? 48 : 36, 0, isLargeScreen ? 8 : 6, GameImages.icon06.getHeight(), graphics);
        this.slotPositions[1][0] = isLargeScreen ? screenWidth + 19 >> 1 : screenWidth + 17 >> 1;
        this.slotPositions[1][1] = timeY;
        UiDraw.drawImageRegion(this.slotPositions[1][0], this.slotPositions[1][1], GameImages.skillBlank, 0, 0, GameImages.skillBlank.getWidth(), GameImages.skillBlank.getHeight(), graphics);
        if (this.ownedItems[1].rarity != -1) {
            UiDraw.drawImageRegion(this.slotPositions[1][0], this.slotPositions[1][1], this.ownedItems[1].icon, 0, 0, this.ownedItems[1].icon.getWidth(), this.ownedItems[1].icon.getHeight(), graphics);
        }
        graphics.drawString("\u0110\u1ec3 m\u1ed9t l\u1ed7i", isLargeScreen ? 13 + GameImages.skillBlank.getWidth() + 8 + 13 + screenWidth >> 1 : 10 + GameImages.skillBlank.getWidth() + 8 + 13 + screenWidth >> 1, timeY, 20);
        int rowY = timeY + (GameImages.skillBlank.getHeight() + 5);
        UiDraw.drawImageRegion(isLargeScreen ? 10 : 8, rowY + 3, GameImages.icon06, isLargeScreen ? 56 : 42, 0, isLargeScreen ? 8 : 6, GameImages.icon06.getHeight(), graphics);
        this.slotPositions[2][0] = isLargeScreen ? 19 : 15;
        this.slotPositions[2][1] = rowY;
        UiDraw.drawImageRegion(this.slotPositions[2][0], this.slotPositions[2][1], GameImages.skillBlank, 0, 0, GameImages.skillBlank.getWidth(), GameImages.skillBlank.getHeight(), graphics);
        if (this.ownedItems[2].rarity != -1) {
            UiDraw.drawImageRegion(this.slotPositions[2][0], this.slotPositions[2][1], this.ownedItems[2].icon, 0, 0, this.ownedItems[2].icon.getWidth(), this.ownedItems[2].icon.getHeight(), graphics);
        }
        graphics.drawString("\u0110\u1ec3 hai l\u1ed7i", isLargeScreen ? 10 + GameImages.skillBlank.getWidth() + 8 : 8 + GameImages.skillBlank.getWidth() + 8, rowY, 20);
        UiDraw.drawImageRegion(screenWidth >> 1, rowY + 3, GameImages.icon06, isLargeScreen ? 64 : 48, 0, isLargeScreen ? 8 : 6, GameImages.icon06.getHeight(), graphics);
        this.slotPositions[3][0] = isLargeScreen ? screenWidth + 19 >> 1 : screenWidth + 17 >> 1;
        this.slotPositions[3][1] = rowY;
        UiDraw.drawImageRegion(this.slotPositions[3][0], this.slotPositions[3][1], GameImages.skillBlank, 0, 0, GameImages.skillBlank.getWidth(), GameImages.skillBlank.getHeight(), graphics);
        if (this.ownedItems[3].rarity != -1) {
            UiDraw.drawImageRegion(this.slotPositions[3][0], this.slotPositions[3][1], this.ownedItems[3].icon, 0, 0, this.ownedItems[3].icon.getWidth(), this.ownedItems[3].icon.getHeight(), graphics);
        }
        graphics.drawString("Tr\u1ef1c ti\u1ebfp tr\u1ea3 l\u1eddi c\u00e2u h\u1ecfi", isLargeScreen ? 13 + GameImages.skillBlank.getWidth() + 8 + 13 + screenWidth >> 1 : 10 + GameImages.skillBlank.getWidth() + 8 + 13 + screenWidth >> 1, rowY, 20);
        int initSlots = 0;
        // As on the reward view, the shared canvas hit boxes are written only while still null,
        // here as skill-box-sized rectangles at the four item slots.
        if (this.canvas.mapTiles == null && GameCanvas.hasPointerEvents) {
            this.canvas.mapTiles = new int[4][4];
            initSlots = 1;
        }
        if (initSlots != 0) {
            for (int slotIdx = 0; slotIdx < 4; slotIdx++) {
                this.canvas.mapTiles[slotIdx][0] = this.slotPositions[slotIdx][0];
                this.canvas.mapTiles[slotIdx][1] = this.slotPositions[slotIdx][1];
                this.canvas.mapTiles[slotIdx][2] = GameImages.skillBlank.getWidth();
                this.canvas.mapTiles[slotIdx][3] = GameImages.skillBlank.getHeight();
            }
        }
        // Counts above 0 are drawn as one or two digits from icon02 at the bottom-right corner of
        // the box, 5 pixels per digit.
        for (int slotIdx = 0; slotIdx < this.ownedItems.length; slotIdx++) {
            if (this.ownedItems[slotIdx].slot != 0 && this.ownedItems[slotIdx].slot > 0) {
                if (this.ownedItems[slotIdx].slot > 9) {
                    UiDraw.drawImageRegion(this.slotPositions[slotIdx][0] + GameImages.skillBlank.getWidth() - 10, this.slotPositions[slotIdx][1] + GameImages.skillBlank.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (this.ownedItems[slotIdx].slot / 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                }
                UiDraw.drawImageRegion(this.slotPositions[slotIdx][0] + GameImages.skillBlank.getWidth() - 5, this.slotPositions[slotIdx][1] + GameImages.skillBlank.getHeight() - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (this.ownedItems[slotIdx].slot % 10), 0, 5, GameImages.icon02.getHeight(), graphics);
            }
        }
        // A selectedIndex of 4 to 7 frames the matching item slot; a selected answer is shown by
        // the highlight panel instead.
        if (this.selectedIndex == 4) {
            UiDraw.drawSmallCornerFrame(this.slotPositions[0][0] - 2, this.slotPositions[0][1] - 2, 20, 20, graphics);
        } else if (this.selectedIndex == 5) {
            UiDraw.drawSmallCornerFrame(this.slotPositions[1][0] - 2, this.slotPositions[1][1] - 2, 20, 20, graphics);
        } else if (this.selectedIndex == 6) {
            UiDraw.drawSmallCornerFrame(this.slotPositions[2][0] - 2, this.slotPositions[2][1] - 2, 20, 20, graphics);
        } else if (this.selectedIndex == 7) {
            UiDraw.drawSmallCornerFrame(this.slotPositions[3][0] - 2, this.slotPositions[3][1] - 2, 20, 20, graphics);
        }
        UiDraw.drawLabelPair("X\u00e1c \u0111\u1ecbnh", "Quit", graphics);
        // right/wrong feedback overlay, counted down once per frame
        if (this.feedbackTicks > 0) {
            UiDraw.drawNineSlice(this.canvas.getWidth() / 2 - 32, this.canvas.getHeight() / 2 - 22, 64, 44, GameImages.blankBox, 0, 0, GameImages.blankBox.getWidth(), GameImages.blankBox.getHeight(), graphics);
            if (this.lastAnswerCorrect) {
                UiDraw.drawImageRegion(this.canvas.getWidth() / 2 - 20, this.canvas.getHeight() / 2 - 10, this.rightOrWrongImage, 0, 0, 18, 18, graphics);
                UiDraw.drawImageRegion(this.canvas.getWidth() / 2 + 5, this.canvas.getHeight() / 2 - 10, this.rightOrWrongImage, 18, 0, 18, 18, graphics);
            } else {
                UiDraw.drawImageRegion(this.canvas.getWidth() / 2 - 20, this.canvas.getHeight() / 2 - 10, this.rightOrWrongImage, 36, 0, 18, 18, graphics);
                UiDraw.drawImageRegion(this.canvas.getWidth() / 2 + 5, this.canvas.getHeight() / 2 - 10, this.rightOrWrongImage, 54, 0, 18, 18, graphics);
            }
            // When the count reaches 0, submitAnswer sends the result and the overlay goes idle.
            // handleQuizAction and pointerPressedQuestion ignore input while the count is above 0.
            this.feedbackTicks = (byte) (this.feedbackTicks - 1);
            if (this.feedbackTicks == 0) {
                this.submitAnswer();
                this.feedbackTicks = -1;
                this.timerEnabled = true;
            }
        }
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
    }

    /**
     * Restarts the countdown from now, using the current remainingSeconds, and lets the clock run
     * again.
     */
    public final void resetTimer() {
        this.startTime = System.currentTimeMillis();
        this.awaitingResponse = false;
    }

    /**
     * Handles taps on the question view. Item slot boxes map to keys 53 to 56, which use items;
     * taps on answer rows move the cursor or confirm the answer.
     */
    public final void pointerPressedQuestion(int x, int y) {
        if (GameCanvas.sceneBusy || this.feedbackTicks > 0) return;
        for (int idx = 0; idx < this.canvas.mapTiles.length; idx++) {
            if (UiDraw.isInRect(x, y, this.canvas.mapTiles[idx][0], this.canvas.mapTiles[idx][1], this.canvas.mapTiles[idx][2], this.canvas.mapTiles[idx][3])) {
                if (idx == 0) {
                    this.handleQuizAction(53);
                    return;
                } else if (idx == 1) {
                    this.handleQuizAction(54);
                    return;
                } else if (idx == 2) {
                    this.handleQuizAction(55);
                    return;
                } else if (idx == 3) {
                    this.handleQuizAction(56);
                    return;
                } else {
                    return;
                }
            }
        }
        for (int idx = 0; idx < this.answerRects.length; idx++) {
            if (UiDraw.isInRect(x, y, this.answerRects[idx][0], this.answerRects[idx][1], this.answerRects[idx][2], this.answerRects[idx][3])) {
                // With an item selected, any tap on an answer only moves the cursor back to the
                // first answer.
                if (this.selectedIndex > 3) {
                    this.selectedIndex = 0;
                    this.answerScroll = 0;
                    this.answerScrollSub = 0;
                    return;
                } else if (UiDraw.isInRect(x, y, this.selectedRect[0], this.selectedRect[1], this.selectedRect[2], this.selectedRect[3])) {
                    this.handleQuizAction(-5);
                    return;
                } else if (this.answerRects[idx][1] < this.selectedRect[1]) {
                    int tapY = y;
                    int tapX = x;
                    QuizScreen quiz = this;
                    int height = 0;
                    int step = 0;
                    int stepsOut;
                    while (true) {
                        if (step >= 3 || step >= quiz.selectedIndex) {
                            stepsOut = 0;
                            break;
                        }
                        height += UiDraw.wrapText(quiz.answers[(quiz.selectedIndex - step) - 1], GameCanvas.getScreenWidth() - 6 - GameImages.frameImage.getWidth(), UiLayout.font).length * (quiz.isLargeScreen ? UiLayout.lineHeight - 1 : UiLayout.lineHeight - 5);
                        if (UiDraw.isInRect(tapX, tapY, quiz.selectedRect[0], quiz.selectedRect[1] - height, quiz.selectedRect[2], quiz.selectedRect[3] + height)) {
                            stepsOut = step + 1;
                            break;
                        }
                        step++;
                    }
                    int count = stepsOut;
                    System.out.println(new StringBuffer().append("count on:").append(count).toString());
                    for (int n = 0; n < count; n++) {
                        this.handleQuizAction(-1);
                    }
                    return;
                } else {
                    // A tap below the highlight: computeTapSteps finds how many answers down it
                    // lies, and the cursor moves down that many times.
                    int steps = this.computeTapSteps(x, y);
                    System.out.println(new StringBuffer().append("t\u00ednh sau:").append(steps).toString());
                    for (int n = 0; n < steps; n++) {
                        this.handleQuizAction(-2);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Grows the highlight downward by the wrapped height of each following answer, up to three of
     * them, and returns how many answers it took to reach the tap. It returns 0 when the tap lies
     * outside all of them or no answer follows. If the next answer has 2 lines of 15 pixels, a tap
     * 20 pixels below the highlight is reached after one step, giving 1.
     */
    private int computeTapSteps(int x, int y) {
        int total = 0;
        for (int step = 0; step < 3 && this.selectedIndex + step + 1 < this.answers.length; step++) {
            total += UiDraw.wrapText(this.answers[this.selectedIndex + step + 1], GameCanvas.getScreenWidth() - 6 - GameImages.frameImage.getWidth(), UiLayout.font).length * (isLargeScreen ? UiLayout.lineHeight - 1 : UiLayout.lineHeight - 5);
            if (UiDraw.isInRect(x, y, this.selectedRect[0], this.selectedRect[1], this.selectedRect[2], this.selectedRect[3] + total)) {
                return step + 1;
            }
        }
        return 0;
    }

    /**
     * Keys on the question view. -7 leaves the screen, -6 and -5 judge the selected answer, and -2
     * and -1 move between answers. The digit keys 1 to 4 (49 to 52) choose an answer, and 5 to 8
     * (53 to 56) use item slots 0 to 3.
     */
    public final void handleQuizAction(int key) {
        if (GameCanvas.sceneBusy || this.feedbackTicks > 0) return;
        // Records whether the cursor was on an item before the key is handled.
        if (this.selectedIndex <= 3) {
            this.itemSelected = false;
        } else {
            this.itemSelected = true;
        }
        switch (key) {
            case -7:
                closeScreen();
                return;
            case -6:
            case -5:
                this.checkAnswer();
                this.selectedIndex = 0;
                return;
            case -2:
                // Moving down scrolls by the current answer's wrapped line count, so answerScroll
                // lands on the first line of the next answer. answerScrollSub grows only up to the
                // last visible row, after which the window scrolls instead. A 2-line first answer
                // moves answerScroll from 0 to 2.
                if (this.selectedIndex < 3) {
                    String[] lines = UiDraw.wrapText(this.answers[this.selectedIndex], GameCanvas.getScreenWidth() - 6 - GameImages.frameImage.getWidth(), UiLayout.font);
                    for (int n = 0; n < lines.length; n++) {
                        if (this.answerScroll < this.answerLines.length - 1) {
                            this.answerScroll++;
                            if (this.answerScrollSub < this.visibleAnswers - 1) {
                                this.answerScrollSub++;
                            }
                        }
                    }
                    this.selectedIndex++;
                    return;
                }
                return;
            case -1:
                // Moving up does nothing while an item is selected (selectedIndex 4 to 7);
                // otherwise it steps back over the previous answer's lines.
                if (this.selectedIndex > 0 && this.selectedIndex < 4) {
                    this.selectedIndex--;
                    String[] lines = UiDraw.wrapText(this.answers[this.selectedIndex], GameCanvas.getScreenWidth() - 6 - GameImages.frameImage.getWidth(), UiLayout.font);
                    for (int n = 0; n < lines.length; n++) {
                        if (this.answerScroll > 0) {
                            this.answerScroll--;
                            if (this.answerScrollSub > 0) {
                                this.answerScrollSub--;
                            }
                        }
                    }
                    return;
                }
                return;
            case 49:
                // With an item selected, the digit only moves the cursor to that answer through
                // skipAnswers and does not judge it; otherwise it picks that answer and judges it
                // at once.
                if (this.itemSelected) {
                    this.skipAnswers(0);
                    return;
                } else {
                    this.selectedIndex = 0;
                    this.checkAnswer();
                    return;
                }
            case 50:
                if (this.itemSelected) {
                    this.skipAnswers(1);
                    return;
                } else {
                    this.selectedIndex = 1;
                    this.checkAnswer();
                    return;
                }
            case 51:
                if (this.itemSelected) {
                    this.skipAnswers(2);
                    return;
                } else {
                    this.selectedIndex = 2;
                    this.checkAnswer();
                    return;
                }
            case 52:
                if (this.itemSelected) {
                    this.skipAnswers(3);
                    return;
                } else {
                    this.selectedIndex = 3;
                    this.checkAnswer();
                    return;
                }
            case 53:
                this.selectedIndex = 4;
                this.useItem();
                return;
            case 54:
                this.selectedIndex = 5;
                this.useItem();
                return;
            case 55:
                this.selectedIndex = 6;
                this.useItem();
                return;
            case 56:
                this.selectedIndex = 7;
                this.useItem();
                return;
            default:
                return;
        }
    }

    /**
     * Returns the cursor to the first answer and the list to the top, then steps down count times,
     * which rebuilds the scroll state for the target answer.
     */
    private void skipAnswers(int count) {
        this.selectedIndex = 0;
        this.answerScroll = 0;
        this.answerScrollSub = 0;
        for (int n = 0; n < count; n++) {
            this.handleQuizAction(-2);
        }
    }

    /**
     * Judges the pick locally, and a wrong pick costs a chance. In both cases the 20-frame overlay
     * starts and the clock freezes; the report to the server waits until the overlay ends.
     */
    private void checkAnswer() {
        if (this.correctAnswer != this.selectedIndex + 1) {
            this.chancesLeft--;
            this.feedbackTicks = 20;
            this.lastAnswerCorrect = false;
            this.awaitingResponse = true;
            return;
        }
        this.feedbackTicks = 20;
        this.lastAnswerCorrect = true;
        this.awaitingResponse = true;
    }

    /**
     * Reports the round in a 10208 packet; once no chances are left it sends -1 instead and marks
     * the attempt as over. sceneBusy blocks input until applyServerUpdate replies.
     */
    private void submitAnswer() {
        PacketBuffer packet = GameMain.newPacket(10208);
        if (this.chancesLeft <= 0) {
            packet.writeShort((short) -1);
            this.outOfAttempts = true;
        } else {
            packet.writeShort(this.round);
        }
        packet.writeShort(this.requestSeq);
        packet.writeString(this.token);
        GameCanvas.getInstance().gameClient.send(packet);
        GameCanvas.sceneBusy = true;
        this.awaitingResponse = true;
    }

    /**
     * Asks the server in a 10718 packet to use the selected item, identified by its expiresAt
     * value. A missing slot or a count of 0 or below shows a message instead. The effect is
     * applied in applyAnswerResult, and awaitingResponse freezes the clock in the meantime.
     */
    private void useItem() {
        if (this.ownedItems == null || this.selectedIndex - 4 >= this.ownedItems.length || this.ownedItems[this.selectedIndex - 4] == null || this.ownedItems[this.selectedIndex - 4].slot <= 0) {
            MessageBox dialog = this.canvas.dialogBox;
            dialog.showMessage(null, "Kh\u00f4ng ph\u1ea3i b\u00e0i vi\u1ebft", (byte) 19);
        } else {
            PacketBuffer packet;
            (packet = GameMain.newPacket(10718)).writeLong(this.ownedItems[this.selectedIndex - 4].expiresAt);
            GameCanvas.getInstance().gameClient.send(packet);
            GameCanvas.sceneBusy = true;
            this.awaitingResponse = true;
        }
    }

    /**
     * Draws the intro text from loadSession in one full-height panel, with a scroll bar when the
     * text overflows it.
     */
    public final void paintResult(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int screenWidth = GameCanvas.getScreenWidth();
        byte lineHeight = UiLayout.lineHeight;
        UiDraw.drawNineSlice(0, 0, screenWidth, lineHeight, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), graphics);
        graphics.setColor(0);
        graphics.drawString("Q & A nhi\u1ec7m v\u1ee5 \u0111\u1eb7c bi\u1ec7t", 8, 2, 20);
        int top = lineHeight + 0;
        int panelHeight = GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6);
        UiDraw.drawNineSlice(0, top, screenWidth, panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        // Measured only once, because the panel height depends only on fixed screen and image
        // sizes.
        if (this.visibleLines == -1) {
            this.visibleLines = (GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6)) / UiLayout.lineHeight;
        }
        int scrollStart;
        if ((scrollStart = this.lineIndex - this.scrollOffset) < 0) {
            scrollStart = 0;
        }
        graphics.setColor(592137);
        for (int row = scrollStart; row < scrollStart + this.visibleLines && this.wrappedLines != null && row < this.wrappedLines.length; row++) {
            graphics.drawString(this.wrappedLines[row], 9, top + (isLargeScreen ? 8 : 5), 20);
            top += UiLayout.lineHeight;
        }
        if (this.wrappedLines != null && this.visibleLines < this.wrappedLines.length) {
            UiDraw.drawIndexedBar(screenWidth + 0 - 8, UiLayout.lineHeight + 8, 7, panelHeight - 17, this.lineIndex, this.wrappedLines.length, graphics);
        }
        UiDraw.drawLabelPair("X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", graphics);
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, graphics);
        }
    }

    /**
     * Keys on the intro view. -7 leaves, and -6 and -5 request the current round. -2 and -1 move
     * the cursor line and shift scrollOffset until it reaches the window edge, after which the
     * window scrolls.
     */
    public final void keyPressedResult(int key) {
        if (GameCanvas.sceneBusy) return;
        switch (key) {
            case -7:
                closeScreen();
                return;
            case -6:
            case -5:
                PacketBuffer packet;
                (packet = GameMain.newPacket(10208)).writeShort(this.round);
                packet.writeShort(this.requestSeq);
                packet.writeString(this.token);
                GameCanvas.getInstance().gameClient.send(packet);
                GameCanvas.sceneBusy = true;
                return;
            case -2:
                if (this.lineIndex < this.wrappedLines.length - 1) {
                    this.lineIndex++;
                    if (this.scrollOffset < this.visibleLines - 1) {
                        this.scrollOffset++;
                        return;
                    }
                }
                return;
            case -1:
                if (this.lineIndex > 0) {
                    this.lineIndex--;
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Switches the canvas to state 30 and clears the canvas's reference to this screen.
     */
    private void closeScreen() {
        this.canvas.setSystemState((byte) 30);
        this.canvas.quizScreen = null;
    }
}
