/*
 * Runs the balloon-popping game and every screen around it: start, level intro, pause menu,
 * results, score entry, connection and gallery. The numeric GameGlobals.currentScreen decides
 * which branch each entry point takes. render either runs one step of staged image loading or
 * calls updateState then drawByState, and onIndex sends each key code to the handler for the
 * current screen. During play (screen 3), updateGame moves the aim, tests for level end and lifts
 * balloons, while drawGame draws the walking cannon, bursts, platforms, throws and balloons. Hit
 * testing and scoring run inside that drawing pass, through updateThrower, checkBalloonHits and
 * applyBalloonScore. resetLevel must run before each level, and images are loaded lazily per
 * screen by loadImages and dropped by releaseStageImages or onActive(false).
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PoppingManiaMIDlet;

/**
 * 風船割りゲームの画面（ゲーム進行・描画・メニュー操作）。
 */
public final class BalloonGameScene extends Screen {

    /** チャレンジモードの段階ごとの目標数（投げられる回数も同じ値）。 */
    public short patternIndex = 0;
    /**
     * Read with challengeStage - 1, so stages 1 to 10 map to indices 0 to 9. For example, stage 3
     * needs 5 target pops and starts with 5 throws, and updateThrower gives one extra throw when
     * popCount reaches 5 / 2 = 2.
     */
    public byte[] targetScores = {4, 3, 5, 4, 5, 6, 4, 3, 5, 3};
    /** チャレンジモードの段階ごとに狙う風船の種類。 */
    public byte[] levelBalloonTypes;
    /** 通常モードのレベルごとの投擲回数。 */
    public byte[] levelBalloonCounts;
    /**
     * Set to Layout.bottomRowY by resetLevel; the walking cannon top is drawn 40 pixels below it.
     */
    public int horizonY;
    /**
     * Static vertical aim position for new throws. resetLevel sets 120, keys keep it between 30
     * and 180, and each shot starts at aimY - 5.
     */
    public static int aimY;
    /**
     * Burst position, copied from the balloon that was just hit so the two-frame burst animation
     * plays where it stood.
     */
    public int burstX;
    public int burstY;
    /**
     * Points from popped balloon types this level, plus 100 on completion; addRoundScore folds it
     * into roundScore.
     */
    public int levelScore;
    /**
     * Height of the vertical line drawn from y 18 at Layout.rightColumnX. It starts at 103 while
     * aimY is 120, and shiftAim moves both together, so the line always ends at aimY + 1 (18 + 103
     * = 121).
     */
    public int meterLength;
    /**
     * Vertical offset into the burst image for the popped type, set by applyBalloonScore and
     * subtracted from burstY when the burst frame is drawn.
     */
    public int hangOffset;
    /**
     * 10 points for each throw left when the level ends.
     */
    public int bonusPoints;
    /**
     * Either 0 or 1000; addRoundScore sets it when pops cover the throws used plus streakBonus.
     */
    public int timeBonus;
    /**
     * One fifth of balloonCount, set by setLevelParams; with 15 balloons it is 3, so the rise
     * speed goes up by one when only 3 remain to spawn.
     */
    public byte nextWaveTrigger;
    /** これから出現する風船の残り数。 */
    public int balloonCount;
    /**
     * Pops needed to clear the level or stage; checkLevelEnd compares popCount against it.
     */
    public int targetPoints;
    /**
     * Pixels every balloon rises per frame. Type 7 hits lower it to no less than 1, type 0 hits
     * raise it to at most 5, and spawns can add more.
     */
    public int scrollSpeed;
    /**
     * Index into the burst clip tables. Only 0 and 1 are drawn, because drawGame stops the burst
     * once it reaches 2.
     */
    public int burstFrame;
    /**
     * Counts standing frames; after 25 of them drawGame lets the cannon take one walking step.
     */
    public byte departureTimer;
    /**
     * While true, drawGame draws the cannon standing and counts departureTimer; when false,
     * drawGame takes one step and sets it back to true.
     */
    public boolean drawnThisFrame;
    /**
     * Left x of the cannon. It starts at 5, and pickSpawnX keeps each step inside the screen.
     */
    public int characterX;
    /**
     * Balloons popped this level; a cluster hit can add 2 or 3 at once.
     */
    public int popCount;
    /**
     * Throws left. Each throw takes one, and a type 8 hit in normal mode adds 3.
     */
    public int balloonsToShoot;
    /**
     * Current frame of the rope animation; when it reaches that animation's poseCount the throw is
     * over.
     */
    public int throwTimer;
    /**
     * Counts every throw; shotIndex % 3 picks the shot slot, so the fourth throw reuses slot 0.
     */
    public int shotIndex;
    /**
     * True from the start of a throw until throwTimer runs through the rope animation; no new
     * throw starts while it is set.
     */
    public boolean throwing;
    /**
     * Per-slot shot state for three slots, indexed by shotIndex % 3: whether the slot is live, its
     * animation frame, its starting y, and whether it has hit a balloon yet.
     */
    public boolean[] shotActive;
    public short[] shotFrame;
    public int[] shotY;
    public boolean[] shotHit;
    /**
     * Y positions of the platforms that stop shots, drawn at x 161. setPlatformYs leaves it null
     * for modes 1 and 2.
     */
    public int[] platformYs;
    /**
     * Static index of the menu page shown on screen 1; page 2 scrolls text with up/down instead of
     * moving the cursor.
     */
    public static int selectedItem;
    public MenuModel menu;
    /**
     * Banner x position. The banner moves 10 pixels per frame in the direction of bannerSpeed (+10
     * or -10), and bannerTimer counts frames spent past the screen centre.
     */
    public int bannerX;
    public byte bannerSpeed;
    public boolean bannerShowing;
    public int bannerTimer;
    /** 背景画像の種類（前回と異なるものを選ぶ）。 */
    public byte groundType;
    /**
     * Set by a hit and cleared by drawGame after two burst frames; checkLevelEnd waits while it is
     * set.
     */
    public boolean burstShowing;
    /**
     * Direction the cannon faces. It decides which side of the cannon new balloons appear on and
     * which transform draws the cannon.
     */
    public boolean facingRight;
    /** バナーと投擲アニメーションを一時停止する。 */
    public boolean bannerHold;
    /**
     * Consecutive misses and hits counted at the end of each shot. Three in a row trigger a
     * banner, and both are cleared when the banner leaves.
     */
    public byte missStreak;
    public byte hitStreak;
    /**
     * Extra pops from multi-balloon hits and type 8 bonuses. addRoundScore adds it to the number
     * of pops needed for the 1000 bonus.
     */
    public byte streakBonus;
    /**
     * X of the scrolling text on gallery screen 23, restarted at screenWidth each time that screen
     * opens.
     */
    public short idleScrollX;
    /**
     * Screen-space hit region of the shot being processed, rebuilt from the thrower sprite frame
     * for every slot each frame; findPlatformHit, checkBalloonHits and drawAimMarker read it.
     */
    public Rect hitRect;

    /** 地上レイヤー画像 */
    public Image groundImage;
    /** 空レイヤー画像 */
    public Image skyImage;
    /**
     * Each image below is loaded on demand by loadImages for the screen that needs it and set back
     * to null by releaseStageImages or onActive(false).
     */
    public Image balloonImage;
    public Image balloonBurstImage;
    public Image bannerImage;
    public Image bannerEdgeImage;
    public Image cannonTopImage;
    public Image cannonImage;
    public Image levelTitleImage;
    public Image overlayImage;
    public Image pauseBackground;
    public Image infoBackground;
    public Image backgroundBase;
    public Image deadImage;
    public Image platformImage;
    public Image arrowTipImage;
    public Image groundEdgeImage;

    /**
     * Rope animation drawn at aimY. Its animation 0 poseCount is how long one throw lasts.
     */
    public SpriteSheet ropeSprite;
    /**
     * Three shot slots. loadImages points all three at the same loaded sheet.
     */
    public SpriteSheet[] throwerSprites;
    /**
     * Payload handed to this screen; it owns the score menu, soft keys, key-held state and text
     * engine.
     */
    public GameGlobals gameState;
    /**
     * Four balloon slots, reused between levels. frameIndex holds the height at which a slot
     * triggers the next spawn.
     */
    public TileInfo[] balloons;
    public GameScreen2 ui;

    /** 風船の種類ごとのスプライト横オフセット。 */
    public static final int[] BALLOON_SPRITE_X = {84, 72, 60, 48, 36, 24, 12, 0, 1, 31, 0, 36};

    /**
     * Shared static generator, created only by the first scene instance.
     */
    public static Random random;

    /** 種類グループごとの残り出現数。 */
    public static int[] balloonCounts;

    /**
     * Slow-down effect started by a type 7 hit. It is counted in spawns, not frames: spawns seven
     * more balloons while lingerFrames goes 0 to 6, and the eighth spawn ends it and adds 1 back
     * to scrollSpeed.
     */
    public int lingerFrames;
    public boolean lingering;
    /**
     * Burst flags set by checkBalloonHits. Any of them makes drawGame use the cluster burst art,
     * and drawGame clears all three when the burst ends.
     */
    public static boolean burst9Pending;
    public static boolean burst10Pending;
    public static boolean singleBurstPending;
    /**
     * Sway timing for moveBalloons: animTick counts frames, animPhase picks the sway direction and
     * animating says whether balloons sway this frame.
     */
    public byte animTick;
    public boolean animPhase;
    public boolean animating;
    /**
     * Text shown on the banner, chosen when the banner is triggered.
     */
    public String bannerText;
    /**
     * Drives the network screens 16, 17 and 18.
     */
    public ConnectScreen connectionScreen;

    /**
     * State of the loading transition: the number of highlighted squares, the left margin, timing,
     * the square count and the square size.
     */
    public int sweepIndex;
    public int sweepOffset;
    public long transitionStart;
    public long transitionNow;
    public int sweepCount;
    public int sweepWidth;

    /**
     * Static bounds of a band around the aim line, filled by computeLineBounds once the rope
     * sprite and edge image are loaded.
     */
    public static int lineLeft;
    public static int lineTop;
    public static int lineWidth;
    public static int lineBottom;

    /**
     * Starts on play screen 3 with difficulty 1. groundType -1 lets the first resetLevel pick any
     * of the three backgrounds.
     */
    public BalloonGameScene() {
        levelBalloonTypes = new byte[]{8, 1, 6, 10, 2, 1, 0, 10, 8, 0};
        levelBalloonCounts = new byte[]{18, 18, 20, 20, 20, 20, 25, 25, 28, 28};
        shotIndex = 0;
        bannerX = 0;
        groundType = 0;
        animTick = 0;
        animating = true;
        sweepIndex = 0;
        transitionStart = 0L;
        transitionNow = 0L;
        sweepCount = 5;
        // The screen's payload must be the shared GameGlobals; the cast fails for any other type.
        gameState = (GameGlobals) getPayload();
        GameGlobals.currentScreen = 3;
        ScreenFlags.ready = true;
        connectionScreen = new ConnectScreen(gameState);
        GameGlobals.difficulty = 1;
        ui = GameScreen2.instance;

        if (random == null) {
            random = new Random();
        }

        groundType = -1;
    }

    /**
     * レベル開始時に投擲・風船・スコアなどの状態を初期化する。
     */
    private void resetLevel() {
        // Resets shot slots and balloons and sets level sizes from the mode. The order matters:
        // balloonCount must be set before buildPattern splits it into type groups, and
        // buildPattern must run before spawnBalloon draws from those groups.
        throwTimer = 0;
        shotIndex = 0;
        throwing = false;
        // The shot arrays are allocated again on every reset, so no shot from the previous level
        // survives.
        shotActive = new boolean[3];
        shotFrame = new short[3];
        shotHit = new boolean[3];
        shotY = new int[3];

        for (int j = 0; j < 3; j++) {
            shotActive[j] = false;
            shotHit[j] = false;
            shotFrame[j] = 0;
        }

        facingRight = true;
        // Aim 120 matches meterLength 103 below, keeping the meter ending at aimY + 1.
        aimY = 120;
        burstFrame = 0;
        burstShowing = false;
        burstY = 0;
        burstX = 0;

        if (hitRect == null) {
            hitRect = new Rect();
        }

        characterX = 5;
        horizonY = Layout.bottomRowY;
        meterLength = 103;
        levelScore = 0;
        timeBonus = 0;

        // 風船配列を使い回して初期状態へ戻す
        if (balloons == null) {
            balloons = new TileInfo[4];
        }
        for (int j = 0; j < 4; j++) {
            if (balloons[j] == null) {
                balloons[j] = new TileInfo();
            }
            balloons[j].frameIndex = 0;
            balloons[j].active = false;
            balloons[j].spriteX = 0;
            balloons[j].x = 0;
            balloons[j].y = 0;
            balloons[j].type = 0;
            balloons[j].visible = false;
        }
        // New group counters for each level; buildPattern fills them.
        balloonCounts = new int[6];
        missStreak = 0;
        hitStreak = 0;
        bannerHold = false;

        // Challenge mode: 12 balloons, one per column of the stage's spawn pattern, and the stage
        // target sets both the pops needed and the throws given. Stage 1 needs 4 pops with 4
        // throws.
        if (GameGlobals.gameMode != 0) {
            patternIndex = 0;
            balloonCount = 12;
            targetPoints = targetScores[GameGlobals.challengeStage - 1];
            balloonsToShoot = targetScores[GameGlobals.challengeStage - 1];
            popCount = 0;
            scrollSpeed = 2;
            setPlatformYs(GameGlobals.challengeStage);
        } else {
            // Normal mode: throws come from levelBalloonCounts, e.g. 20 at difficulty 3, while
            // setLevelParams sets 18 balloons and a target of 10 there. Platforms are only set up
            // from difficulty 3.
            balloonsToShoot = levelBalloonCounts[GameGlobals.difficulty - 1];
            setLevelParams();
            if (GameGlobals.difficulty > 2) {
                setPlatformYs(GameGlobals.difficulty);
            }
        }
        buildPattern();
        // Spawns the first balloon at once, which also takes it off balloonCount.
        spawnBalloon(0);
        burst9Pending = false;
        burst10Pending = false;
        animTick = 0;
        departureTimer = 0;
        lingerFrames = 0;
        lingering = false;
        bannerShowing = false;
        streakBonus = 0;

        // Rerolls until the background differs from the last one. With values 0 to 2 and at most
        // one excluded, the loop always ends.
        int nextType;
        do {
            nextType = random.nextInt(3);
        } while (nextType == groundType);
        groundType = (byte) nextType;
    }

    /**
     * 0 以上 maxValue 未満の乱数を返す。
     */
    public static int randomBelow(int maxValue) {
        // Takes the remainder of the absolute random value, so maxValue must be positive; a
        // maxValue of 0 throws ArithmeticException.
        return FixedPoint.abs(random.nextInt()) % maxValue;
    }

    /**
     * mode is a difficulty or challenge stage. Values 3 to 10 install a fixed list of platform
     * heights; any other value leaves platformYs null.
     */
    private void setPlatformYs(int mode) {
        if (platformYs != null) {
            platformYs = null;
        }
        switch (mode) {
            case 3: {
                int[] ys = {80, 139, 151};
                platformYs = new int[ys.length];
                for (int k = 0; k < ys.length; k++) { platformYs[k] = ys[k]; }
                break;
            }
            case 4: {
                int[] ys = {54, 66, 118, 130, 168};
                platformYs = new int[ys.length];
                for (int k = 0; k < ys.length; k++) { platformYs[k] = ys[k]; }
                break;
            }
            case 5: {
                int[] ys = {49, 82, 116, 128, 167};
                platformYs = new int[ys.length];
                for (int k = 0; k < ys.length; k++) { platformYs[k] = ys[k]; }
                break;
            }
            case 6: {
                int[] ys = {63, 75, 114, 126, 176, 188, 200};
                platformYs = new int[ys.length];
                for (int k = 0; k < ys.length; k++) { platformYs[k] = ys[k]; }
                break;
            }
            case 7: {
                int[] ys = {45, 92, 133, 176, 188};
                platformYs = new int[ys.length];
                for (int k = 0; k < ys.length; k++) { platformYs[k] = ys[k]; }
                break;
            }
            case 8: {
                int[] ys = {47, 87, 99, 111, 155, 167};
                platformYs = new int[ys.length];
                for (int k = 0; k < ys.length; k++) { platformYs[k] = ys[k]; }
                break;
            }
            case 9: {
                int[] ys = {43, 55, 95, 107, 133, 173, 185, 197, 209};
                platformYs = new int[ys.length];
                for (int k = 0; k < ys.length; k++) { platformYs[k] = ys[k]; }
                break;
            }
            case 10: {
                int[] ys = {23, 60, 102, 115};
                platformYs = new int[ys.length];
                for (int k = 0; k < ys.length; k++) { platformYs[k] = ys[k]; }
                break;
            }
            default: break;
        }
    }

    /**
     * 指定スロットに風船を出現させる。チャレンジモードでは段階ごとのパターンを使う。
     */
    private void spawnBalloon(int index) {
        // Rows are challenge stages 1 to 10 and columns are a stage's 12 spawns; an entry is the
        // stage's target type or -1. The array is built again on every call, so random fill-ins
        // never carry over to the next spawn.
        byte[][] patterns = {
            {-1, -1, 8, -1, -1, 8, 8, -1, 8, -1, -1, -1},
            {1, -1, -1, -1, 1, -1, -1, -1, -1, -1, 1, -1},
            {6, -1, -1, 6, 6, -1, -1, 6, -1, 6, -1, -1},
            {-1, 10, -1, 10, -1, -1, -1, 10, -1, -1, -1, 10},
            {-1, 2, 2, -1, -1, 2, -1, 2, -1, -1, 2, -1},
            {1, -1, 1, -1, -1, 1, 1, -1, 1, -1, -1, 1},
            {-1, 0, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1},
            {10, -1, 10, -1, -1, -1, -1, -1, 10, -1, -1, -1},
            {-1, 8, -1, 8, -1, -1, -1, 8, 8, -1, -1, 8},
            {-1, -1, -1, -1, 0, -1, -1, -1, -1, 0, -1, 0}
        };
        if (GameGlobals.gameMode == 1) {
            // After 12 spawns the pattern is used up; returning here leaves balloonCount
            // untouched.
            if (patternIndex >= 12) { return; }
            // 狙う種類以外の枠はランダムな別の種類で埋める
            if (patterns[GameGlobals.challengeStage - 1][patternIndex] != levelBalloonTypes[GameGlobals.challengeStage - 1]) {
                short rand;
                do {
                    // Redraws until the type differs from the stage target, so only pattern
                    // columns produce target balloons. Each draw also uses up group counts.
                    rand = pickBalloonType();
                } while (rand == levelBalloonTypes[GameGlobals.challengeStage - 1]);
                patterns[GameGlobals.challengeStage - 1][patternIndex] = (byte) rand;
            }
            balloons[index].type = patterns[GameGlobals.challengeStage - 1][patternIndex];
            patternIndex++;
        } else if (GameGlobals.gameMode == 0) {
            balloons[index].type = pickBalloonType();
        }
        // Right-facing balloons appear 40 to 59 pixels right of characterX, left-facing ones 0 to
        // 19; with characterX 5 facing right, x is 45 to 64.
        if (facingRight) {
            balloons[index].x = (short) (characterX + 40 + randomBelow(20));
        } else {
            balloons[index].x = (short) (characterX + randomBelow(20));
        }
        // Balloons start at the bottom row plus 0 to 5 pixels.
        balloons[index].y = (short) (Layout.bottomRowY + randomBelow(6));
        // type must be 0 to 11 to index the sprite offset table.
        balloons[index].spriteX = (short) BALLOON_SPRITE_X[balloons[index].type];
        balloons[index].active = true;
        balloonCount--;
        // Speed changes apply only outside challenge mode.
        if (GameGlobals.gameMode != 1) {
            // 減速効果の持続カウントと上昇速度の増加
            if (lingering) {
                if (lingerFrames <= 6) {
                    lingerFrames++;
                } else {
                    lingering = false;
                    scrollSpeed++;
                }
            }
            // Fires when this spawn brings the remaining count down to the trigger, e.g. from 4 to
            // 3 at difficulty 1.
            if (nextWaveTrigger == balloonCount) {
                scrollSpeed++;
            }
        }
    }

    /**
     * Draws sweepCount grey squares in a row across the screen centre and colours the first
     * sweepIndex of them, then advances sweepIndex. On a 240-pixel screen the squares are 9 wide
     * with a 75 margin, at x 84, 102, 120, 138 and 156.
     */
    private void drawTransition(Graphics g) {
        this.transitionNow = System.currentTimeMillis();
        if (this.sweepWidth == 0) {
            this.sweepWidth = GameGlobals.screenWidth * 4 / 100;
        }
        g.setColor(16315532);
        g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        this.sweepOffset = (GameGlobals.screenWidth - this.sweepWidth * 2 * this.sweepCount) >> 1;
        for (int i = 0; i < this.sweepCount; i++) {
            g.setColor(10066329);
            g.fillRect(this.sweepOffset + this.sweepWidth + (this.sweepWidth << 1) * i,
                       (GameGlobals.screenHeight >> 1) - this.sweepWidth, this.sweepWidth, this.sweepWidth);
        }
        for (int i = 0; i < this.sweepIndex; i++) {
            g.setColor(203055);
            g.fillRect(this.sweepOffset + this.sweepWidth + (this.sweepWidth << 1) * i,
                       (GameGlobals.screenHeight >> 1) - this.sweepWidth, this.sweepWidth, this.sweepWidth);
        }
        // Spins until 200 ms have passed since transitionStart before advancing.
        while ((this.transitionNow - this.transitionStart) < 200L) {
            this.transitionNow = System.currentTimeMillis();
        }
        this.sweepIndex++;
        // sweepIndex runs 0 to sweepCount, so one frame shows all five squares coloured before it
        // wraps to 0.
        if (this.sweepIndex == this.sweepCount + 1) {
            this.sweepIndex = 0;
        }
    }

    // 画面遷移演出
    private void drawTransitionFrame(Graphics g) {
        drawTransition(g);
    }

    public final void render(Graphics g) {
        // While stagedLoading is false, this is the normal per-frame path: update audio, advance the
        // game, draw. When it is true, each call performs one step of staged image
        // loading for the current screen instead.
        if (!GameGlobals.stagedLoading) {
            GameGlobals.audio.update();
            updateState();
            drawByState(g);
            return;
        }
        // Each call performs one loading step. For screen 3, counter values 1 to 5 each load one
        // image group; steps 0 and 6 to 10 load nothing there.
        drawTransitionFrame(g);
        if (GameGlobals.currentScreen == 4) {
            releaseStageImages(14);
            loadImages(4, GameGlobals.counter);
        } else if (GameGlobals.currentScreen == 3) {
            releaseStageImages(4);
            loadImages(3, GameGlobals.counter);
        } else if (GameGlobals.currentScreen == 9) {
            // Screen 9 saves progress once, on step 6.
            if (GameGlobals.counter == 6) {
                gameState.menu.save();
                GameGlobals.progressSaved = true;
            }
        } else if (GameGlobals.currentScreen != 24 && GameGlobals.currentScreen != 25) {
            releaseStageImages(3);
        }
        GameGlobals.counter++;
        // After eleven calls (counter 0 to 10), loading ends and normal frames resume; screen 9
        // then plays sound 3.
        if (GameGlobals.counter > 10) {
            GameGlobals.stagedLoading = false;
            GameGlobals.counter = 0;
            if (GameGlobals.currentScreen == 9) {
                ui.playSound((byte) 3);
            }
        }
    }

    public final void onFocus(boolean gained) {
        // Losing focus rebuilds the menu model. In challenge mode (gameMode 1) the level is
        // reset and the level intro screen 4 is shown. Otherwise title screen 14 is shown.
        if (!gained) {
            menu = new MenuModel(gameState);
            menu.setSize(8, 4);
            showMenuPage(0, true);
            if (GameGlobals.gameMode == 1) {
                resetLevel();
                loadImages(4, GameGlobals.counter);
                GameGlobals.currentScreen = 4;
                return;
            }
            loadImages(14, GameGlobals.counter);
            GameGlobals.currentScreen = 14;
            return;
        }
        // Regaining focus on screen 4 reloads its images, which may have been dropped by
        // onActive(false).
        if (GameGlobals.currentScreen == 4) {
            GameGlobals.currentScreen = 4;
            loadImages(GameGlobals.currentScreen, GameGlobals.counter);
            return;
        }
        // Regaining focus during play opens the pause menu: the banner and shots freeze, images
        // for 21 load, and screen 1 shows page 0.
        if (GameGlobals.currentScreen == 3) {
            bannerHold = true;
            GameGlobals.currentScreen = 21;
            loadImages(GameGlobals.currentScreen, GameGlobals.counter);
            showMenuPage(0, true);
            GameGlobals.currentScreen = 1;
        }
    }

    /**
     * On deactivation, drops nearly every image, including the shared logo image. Sprite sheets,
     * levelTitleImage and groundEdgeImage are kept, and the other images are reloaded by
     * loadImages because it only loads null fields.
     */
    public final void onActive(boolean gained) {
        if (!gained) {
            if (deadImage != null) {
                deadImage = null;
            }
            if (groundImage != null) {
                groundImage = null;
            }
            if (skyImage != null) {
                skyImage = null;
            }
            if (balloonBurstImage != null) {
                balloonBurstImage = null;
            }
            if (infoBackground != null) {
                infoBackground = null;
            }
            if (bannerImage != null) {
                bannerImage = null;
            }
            if (bannerEdgeImage != null) {
                bannerEdgeImage = null;
            }
            if (balloonImage != null) {
                balloonImage = null;
            }
            if (cannonImage != null) {
                cannonImage = null;
            }
            if (cannonTopImage != null) {
                cannonTopImage = null;
            }
            if (platformImage != null) {
                platformImage = null;
            }
            if (arrowTipImage != null) {
                arrowTipImage = null;
            }
            if (backgroundBase != null) {
                backgroundBase = null;
            }
            if (GameGlobals.logoImage != null) {
                GameGlobals.logoImage = null;
            }
            if (pauseBackground != null) {
                pauseBackground = null;
            }
            if (overlayImage != null) {
                overlayImage = null;
            }
        }
    }

    /**
     * Handles a confirm key on the current menu page, then opens the selected page's child page
     * unless the action resumed play.
     */
    private void activateMenuItem(int keyCode) {
        boolean deferChildMenu = false;
        // Stores the UI's highlighted row into this page's cursor before the entry id is read from
        // it.
        menu.cursors[selectedItem].value = GameScreen2.selectedIndex;
        switch (selectedItem) {
            case 0:
                if (menu.entries[menu.cursors[selectedItem].value].id != -1
                        && menu.entries[menu.cursors[selectedItem].value].id != -2) {
                    switch (menu.entries[menu.cursors[selectedItem].value].id) {
                        case 10:
                            // Flipping soundLabel makes page 0 show the opposite sound entry the
                            // next time it is built.
                            GameGlobals.soundLabel = 11;
                            GameScreen2.musicOn = false;
                            ui.stopSound();
                            break;
                        case 11:
                            GameGlobals.soundLabel = 10;
                            GameScreen2.musicOn = true;
                            ui.stopSound();
                            ui.playSound((byte) 2);
                            break;
                        // Resume: releases pause images, returns to play screen 3 and clears both
                        // soft-key labels; deferChildMenu stops a child page from opening.
                        case 21:
                            deferChildMenu = true;
                            bannerHold = false;
                            GameGlobals.audio.reset();
                            releaseStageImages(21);
                            GameGlobals.currentScreen = 3;
                            GameGlobals.leftLabelIndex = -1;
                            GameGlobals.rightLabelIndex = -1;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                // On page 3, only keys other than 8 and 21 (key 27 from screen 1) leave the game.
                if (keyCode == 8 || keyCode == 21) {
                    return;
                }
                // Leaves the game: resets the top menu, switches mode and drops pause and play
                // images; currentScreen -1 matches no branch here.
                GameScene.currentMenu = 0;
                GameGlobals.highlightedRow = 0;
                Screen.setMode(1, true);
                releaseStageImages(21);
                releaseStageImages(3);
                GameGlobals.currentScreen = -1;
                break;
            default:
                break;
        }
        // The cursor is reset only when the child is a different page from the current one.
        if (!deferChildMenu && menu.hasChild(selectedItem)) {
            int targetPage = menu.childOf(selectedItem);
            boolean activePageChanged = targetPage != selectedItem;
            showMenuPage(targetPage, activePageChanged);
        }
    }

    /**
     * Builds one menu page. A page of -1 means page 0 with a fresh cursor.
     */
    private void showMenuPage(int page, boolean resetSelection) {
        ui.textDrawer.setFont(GameScreen2.buttonsB);
        if (page == -1) {
            page = 0;
            selectedItem = 0;
            resetSelection = true;
        }
        selectedItem = page;
        menu.setColumns(8);
        menu.setRow(0);
        if (resetSelection) {
            menu.cursors[page].resetValue();
        }
        menu.setSpacing(5);
        switch (page) {
            case 0: {
                // The second label is soundLabel, so the sound entry shows 10 or 11 depending
                // on the last toggle. Activating one sets soundLabel to the other.
                int[] labels = {21, GameGlobals.soundLabel, 16, 22};
                // Each label's target page: entry 0 has none (-1), the sound entry stays on page
                // 0, and the other two open pages 2 and 3.
                int[] pages = {-1, 0, 2, 3};
                int count = labels.length;
                menu.setItems(page, labels, pages, -1, -1, count, -1, -1, -1, -1);
                menu.setLabels(page, labels, count);
                break;
            }
            case 2: {
                // Rows that fit in the menu area. For example, height 200, offsetY 20 and line
                // spacing 16 give (200 - 40) / 16 = 10, and the text box gets 12 rows.
                int v = FixedPoint.abs((menu.area.height - (GameGlobals.offsetY << 1)) / GameGlobals.lineSpacing);
                String help = GameScreen2.texts.get(55);
                ui.hud.setText(help, v + 2);
                menu.setItems(page, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3:
                // Wraps text 44 to seven eighths of the width (210 of 240) and centres it
                // vertically in the screen height minus offsetY.
                GameScreen2.controls.layoutText(ui.textDrawer, GameScreen2.texts.get(44), GameGlobals.screenWidth - (GameGlobals.screenWidth >> 3));
                MenuModel.textHeight = GameScreen2.controls.getHeight();
                MenuModel.textTop = ((GameGlobals.screenHeight - GameGlobals.offsetY) - MenuModel.textHeight) >> 1;
                menu.setItems(page, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            default:
                break;
        }
    }

    private void shiftAim(int dx) {
        // The aim position and the meter length move together, so the meter drawn at rightColumnX
        // stays in step with aimY.
        aimY += dx;
        meterLength += dx;
    }

    // 親ページへ戻る
    private void goBack() {
        if (menu.hasParent(selectedItem)) {
            showMenuPage(menu.parentOf(selectedItem), false);
        }
    }

    /**
     * Routes a key code to the handler for the current screen; codes not handled on a screen are
     * ignored.
     */
    public final void onIndex(int keyCode) {
        switch (GameGlobals.currentScreen) {
            // Pause menu: keys 8, 21 and 27 activate, 1/18 and 6/24 move up or down (page 2
            // scrolls its text instead), and 29 goes back a page.
            case 1: {
                switch (keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        activateMenuItem(keyCode);
                        break;
                    case 1:
                    case 18:
                        if (selectedItem == 2) {
                            ui.hud.scroll(true);
                        } else {
                            menu.moveUp(selectedItem);
                        }
                        break;
                    case 6:
                    case 24:
                        if (selectedItem == 2) {
                            ui.hud.scroll(false);
                        } else {
                            menu.moveDown(selectedItem);
                        }
                        break;
                    case 29:
                        goBack();
                        break;
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    case 8:
                    case 21:
                        // Starts a throw only when none is running. keyHeld with heldKey 21 makes
                        // updateThrower start the next throw on its own while throws remain.
                        if (balloonsToShoot > 0) {
                            gameState.keyHeld = true;
                            GameGlobals.heldKey = 21;
                            if (!throwing) {
                                throwing = true;
                                throwTimer = 0;
                                shotActive[shotIndex % 3] = true;
                                shotFrame[shotIndex % 3] = 0;
                                shotY[shotIndex % 3] = aimY - 5;
                                shotIndex++;
                                balloonsToShoot--;
                            }
                        }
                        break;
                    case 1:
                    case 18:
                        // aimY is kept within 30 to 180. The check happens before the 5-pixel
                        // step, so the highest value reached is 180.
                        if (aimY > 30) {
                            shiftAim(-5);
                        }
                        break;
                    case 6:
                    case 24:
                        if (aimY < 175) {
                            shiftAim(5);
                        }
                        break;
                    // Pause: loads menu images as screen 21 and then shows menu page 0 on screen
                    // 1; bannerHold freezes the banner and shots.
                    case 27:
                        loadImages(21, GameGlobals.counter);
                        GameGlobals.currentScreen = 21;
                        showMenuPage(0, true);
                        GameGlobals.currentScreen = 1;
                        bannerHold = true;
                        break;
                }
                break;
            }
            // Starts the game from the intro through staged loading, which runs the screen 3
            // loading steps.
            case 4: {
                switch (keyCode) {
                    case 27:
                    case 8:
                    case 21:
                        GameGlobals.currentScreen = 3;
                        GameGlobals.leftLabelIndex = -1;
                        GameGlobals.rightLabelIndex = -1;
                        GameGlobals.counter = 0;
                        GameGlobals.stagedLoading = true;
                        break;
                }
                break;
            }
            // After a failed level, the confirm keys retry from the intro. Key 29 leaves:
            // challenge mode returns to the menu; normal mode goes to score entry 15 if any score
            // exists, otherwise to the menu.
            case 8: {
                switch (keyCode) {
                    case 27:
                    case 21:
                    case 8:
                        resetLevel();
                        releaseStageImages(GameGlobals.currentScreen);
                        GameGlobals.currentScreen = 4;
                        GameGlobals.stagedLoading = true;
                        break;
                    case 29: {
                        if (GameGlobals.gameMode == 1) {
                            GameScene.currentMenu = 0;
                            GameGlobals.highlightedRow = 0;
                            Screen.setMode(1, true);
                            releaseStageImages(8);
                        }
                        releaseStageImages(GameGlobals.currentScreen);
                        if (GameGlobals.gameMode == 1) {
                            break;
                        }
                        if (GameGlobals.runTotal > 0 || levelScore > 0) {
                            addRoundScore();
                            gameState.menu.setScore(GameGlobals.runTotal);
                            GameGlobals.currentScreen = 15;
                            loadImages(GameGlobals.currentScreen, GameGlobals.counter);
                            break;
                        }
                        GameScene.currentMenu = 0;
                        GameGlobals.highlightedRow = 0;
                        Screen.setMode(1, true);
                        break;
                    }
                }
                break;
            }
            case 12: {
                switch (keyCode) {
                    case 29:
                        // Key 29 acts only while vibrationOn is set, and clears it before leaving.
                        if (GameGlobals.vibrationOn) {
                            GameGlobals.vibrationOn = false;
                            releaseStageImages(21);
                            GameScene.currentMenu = 0;
                            GameGlobals.highlightedRow = 0;
                            Screen.setMode(1, true);
                        }
                        break;
                }
                break;
            }
            // After a cleared level. difficulty was already raised, so an odd value means an even
            // level was just cleared; with gallery support this shows gallery screen 23, e.g.
            // difficulty 3 gives picturesUnlocked 1. Challenge mode resets for the next stage and
            // shows intro 4.
            case 9: {
                switch (keyCode) {
                    case 27:
                    case 21:
                    case 8:
                        releaseStageImages(3);
                        releaseStageImages(GameGlobals.currentScreen);
                        if (GameGlobals.gameMode == 0) {
                            if (PoppingManiaMIDlet.galleryEnabled && (GameGlobals.difficulty - 1) % 2 == 0) {
                                idleScrollX = (short) GameGlobals.screenWidth;
                                GameGlobals.currentScreen = 23;
                                if (!GameGlobals.galleryComplete) {
                                    GameGlobals.picturesUnlocked = (byte) (GameGlobals.difficulty / 2);
                                }
                            } else {
                                GameGlobals.currentScreen = 19;
                            }
                            loadImages(GameGlobals.currentScreen, GameGlobals.counter);
                        } else {
                            resetLevel();
                            GameGlobals.currentScreen = 4;
                            loadImages(4, GameGlobals.counter);
                        }
                        break;
                }
                break;
            }
            // The confirm keys reset the level and start the intro with staged loading.
            case 14: {
                if (keyCode == 27 || keyCode == 21 || keyCode == 8) {
                    resetLevel();
                    GameGlobals.currentScreen = 4;
                    GameGlobals.stagedLoading = true;
                }
                break;
            }
            case 15: {
                switch (keyCode) {
                    // Leaving score entry restores runTotal from savedScore.
                    case 29:
                        GameScene.currentMenu = 0;
                        GameGlobals.highlightedRow = 0;
                        Screen.setMode(1, true);
                        // Past difficulty 10 the run total is cleared, but runTotal is then
                        // overwritten with savedScore on the very next line.
                        if (GameGlobals.difficulty > 10) {
                            GameGlobals.runTotal = 0;
                            gameState.menu.save();
                        }
                        GameGlobals.runTotal = GameGlobals.savedScore;
                        releaseStageImages(15);
                        break;
                    case 3: {
                        gameState.menu.keyPending = true;
                        gameState.menu.handleKey(keyCode);
                        break;
                    }
                    // Key codes 16 to 25 become character codes 48 to 57, the digits 0 to 9,
                    // before going to the score menu.
                    default: {
                        // 数字キーを文字コードへ変換
                        if (keyCode == 16) keyCode = 48;
                        if (keyCode == 17) keyCode = 49;
                        if (keyCode == 18) keyCode = 50;
                        if (keyCode == 19) keyCode = 51;
                        if (keyCode == 20) keyCode = 52;
                        if (keyCode == 21) keyCode = 53;
                        if (keyCode == 22) keyCode = 54;
                        if (keyCode == 23) keyCode = 55;
                        if (keyCode == 24) keyCode = 56;
                        if (keyCode == 25) keyCode = 57;
                        gameState.menu.handleKey(keyCode);
                        break;
                    }
                }
                break;
            }
            case 16: {
                switch (keyCode) {
                    case 29:
                        GameScene.currentMenu = 0;
                        GameGlobals.highlightedRow = 0;
                        Screen.setMode(1, true);
                        releaseStageImages(21);
                        break;
                    // Key 27 starts a connection with action 18 and shows the connecting screen.
                    case 27:
                        GameGlobals.currentScreen = 18;
                        ConnectScreen.action = 18;
                        connectionScreen.start();
                        break;
                }
                break;
            }
            case 18: {
                switch (keyCode) {
                    // Cancels the connection: clears the response, drops the thread reference,
                    // marks a request pending and returns to the menu.
                    case 29:
                        GameGlobals.responseCode = 0;
                        connectionScreen.done = false;
                        connectionScreen.thread = null;
                        GameGlobals.requestPending = true;
                        GameGlobals.responseCode = 0;
                        connectionScreen.done = false;
                        connectionScreen.thread = null;
                        GameGlobals.requestPending = true;
                        GameScene.currentMenu = 0;
                        GameGlobals.highlightedRow = 0;
                        Screen.setMode(1, true);
                        releaseStageImages(21);
                        break;
                }
                break;
            }
            case 17: {
                switch (keyCode) {
                    case 29:
                        GameGlobals.responseCode = 0;
                        connectionScreen.done = false;
                        connectionScreen.thread = null;
                        GameGlobals.requestPending = true;
                        System.out.println(new StringBuffer(" StateCommonData.backConnection StateCommonData.backConnection")
                            .append(GameGlobals.requestPending).toString());
                        GameGlobals.responseCode = 0;
                        connectionScreen.done = false;
                        connectionScreen.thread = null;
                        GameGlobals.requestPending = true;
                        GameScene.currentMenu = 0;
                        GameGlobals.highlightedRow = 0;
                        Screen.setMode(1, true);
                        releaseStageImages(21);
                        break;
                }
                break;
            }
            // Past difficulty 10, the run ends at score entry; otherwise the next level's intro
            // loads and the level is reset.
            case 19: {
                switch (keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        if (GameGlobals.difficulty > 10) {
                            gameState.menu.setScore(GameGlobals.runTotal);
                            GameGlobals.currentScreen = 15;
                            break;
                        }
                        releaseStageImages(21);
                        GameGlobals.currentScreen = 4;
                        loadImages(GameGlobals.currentScreen, GameGlobals.counter);
                        resetLevel();
                        break;
                }
                break;
            }
            case 23: {
                if (PoppingManiaMIDlet.galleryEnabled) {
                    switch (keyCode) {
                        case 8:
                        case 21:
                        case 27:
                            releaseStageImages(GameGlobals.currentScreen);
                            GameGlobals.currentScreen = 19;
                            loadImages(GameGlobals.currentScreen, GameGlobals.counter);
                            break;
                    }
                }
                break;
            }
            case 26: {
                switch (keyCode) {
                    case 27:
                        GameGlobals.currentScreen = 15;
                        break;
                }
                break;
            }
            // All ten challenge stages cleared: stage goes back to 1, progress is saved and the
            // menu returns.
            case 24: {
                switch (keyCode) {
                    case 27:
                    case 21:
                    case 8:
                        GameScene.currentMenu = 0;
                        GameGlobals.challengeStage = 1;
                        gameState.menu.save();
                        GameGlobals.progressSaved = true;
                        GameGlobals.highlightedRow = 0;
                        releaseStageImages(3);
                        Screen.setMode(1, true);
                        break;
                }
                break;
            }
            // All ten normal levels cleared. difficulty is now 11, so (11 - 1) % 2 is 0 and the
            // gallery is shown when enabled, with picturesUnlocked 11 / 2 = 5.
            case 25: {
                switch (keyCode) {
                    case 27:
                    case 21:
                    case 8:
                        releaseStageImages(3);
                        if (PoppingManiaMIDlet.galleryEnabled && (GameGlobals.difficulty - 1) % 2 == 0) {
                            idleScrollX = (short) GameGlobals.screenWidth;
                            GameGlobals.currentScreen = 23;
                            if (GameGlobals.picturesUnlocked < 5) {
                                GameGlobals.picturesUnlocked = (byte) (GameGlobals.difficulty / 2);
                            }
                        } else {
                            GameGlobals.currentScreen = 19;
                        }
                        loadImages(GameGlobals.currentScreen, GameGlobals.counter);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Pause screen 16: backdrop, overlay with text 6 and soft keys; the overlay loads on first
     * use.
     */
    private void drawPauseScreen(Graphics g) {
        g.drawImage(backgroundBase, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
        if (overlayImage == null) {
            overlayImage = SpriteLoader.loadImage(4096);
        }
        g.drawImage(overlayImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
        ui.textDrawer.drawString(g, GameScreen2.texts.get(6), GameGlobals.screenWidth >> 1, (GameGlobals.screenHeight >> 1) - 10, 17);
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        gameState.drawSoftKeys(2, 3, g);
    }

    /**
     * Draws whatever the current screen shows; updateState has already advanced the game for
     * screen 3.
     */
    private void drawByState(Graphics g) {
        switch (GameGlobals.currentScreen) {
            case 1: {
                // Setting this every frame keeps the cannon standing behind the menu, because the
                // walking branch in drawGame never runs.
                drawnThisFrame = true;
                drawGame(g);
                drawHud(g);
                g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
                // Page 3 uses the pause background as its backdrop, and every other page uses the
                // overlay.
                if (selectedItem == 3) {
                    g.drawImage(pauseBackground, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                } else {
                    g.drawImage(overlayImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                }
                menu.draw(g, selectedItem);
                break;
            }
            case 2: { break; }
            case 3: {
                drawGame(g);
                drawHud(g);
                // Shows half of the corner image at a bottom corner. Without mirroring, the x (1 -
                // width) >> 1 puts the image's centre near x 0; for a 40-wide image that is -20,
                // so the clip from x 1 shows its right half.
                if (GameGlobals.mirrored) {
                    g.setClip(GameGlobals.screenWidth - 1 - (GameGlobals.cornerImage.getWidth() >> 1),
                              GameGlobals.screenHeight - GameGlobals.cornerImage.getHeight() - 1,
                              GameGlobals.cornerImage.getWidth(),
                              GameGlobals.cornerImage.getHeight());
                    g.drawImage(GameGlobals.cornerImage,
                                GameGlobals.screenWidth - (GameGlobals.cornerImage.getWidth() + 1),
                                GameGlobals.screenHeight - GameGlobals.cornerImage.getHeight() - 1,
                                20);
                } else {
                    g.setClip(1, GameGlobals.screenHeight - GameGlobals.cornerImage.getHeight() - 1,
                              GameGlobals.cornerImage.getWidth(),
                              GameGlobals.cornerImage.getHeight());
                    g.drawImage(GameGlobals.cornerImage,
                                1 - GameGlobals.cornerImage.getWidth() >> 1,
                                GameGlobals.screenHeight - 1,
                                36);
                }
                break;
            }
            case 4: {
                drawLevelIntro(g);
                break;
            }
            // The right soft key is 34 when there is a score to enter and 7 otherwise, which
            // matches the key 29 choice in onIndex.
            case 8: {
                if (GameGlobals.gameMode == 1) {
                    drawMessage(g, 2, 7);
                } else if (levelScore <= 0 && GameGlobals.runTotal <= 0) {
                    drawMessage(g, 2, 7);
                } else {
                    drawMessage(g, 2, 34);
                }
                break;
            }
            case 9:
            case 24:
            case 25: {
                drawnThisFrame = true;
                // The game stays visible behind the message on the final screens and in challenge
                // mode; the message waits until staged loading is done.
                if (GameGlobals.currentScreen == 24 || GameGlobals.currentScreen == 25 || GameGlobals.gameMode == 1) {
                    drawGame(g);
                    drawHud(g);
                }
                if (!GameGlobals.stagedLoading) {
                    drawMessage(g, 38, -1);
                }
                break;
            }
            case 14: {
                g.setColor(16755206);
                g.drawImage(backgroundBase, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                g.drawImage(levelTitleImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                gameState.drawSoftKeys(38, -1, g);
                break;
            }
            case 15: {
                g.drawImage(backgroundBase, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                gameState.menu.update();
                gameState.menu.draw(g);
                break;
            }
            case 16: {
                drawPauseScreen(g);
                break;
            }
            case 17: {
                g.drawImage(backgroundBase, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                g.drawImage(overlayImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                gameState.menu.draw(g, GameGlobals.currentScreen);
                break;
            }
            case 18: {
                g.drawImage(backgroundBase, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                g.drawImage(overlayImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                connectionScreen.drawConnecting(g);
                break;
            }
            case 19: {
                drawScoreScreen(g);
                break;
            }
            case 23: {
                int textY = GameGlobals.screenHeight - ui.textDrawer.getHeight();
                g.drawImage(GameGlobals.logoImage, 0, 0, 20);
                if (!GameGlobals.galleryComplete) {
                    ui.textDrawer.drawString(g, ui.getText(91), idleScrollX, textY, 36);
                }
                g.drawImage(GameGlobals.buttonImage, 0, GameGlobals.screenHeight, 36);
                g.drawImage(GameGlobals.iconImage, GameGlobals.screenWidth - GameGlobals.iconImage.getWidth() - 5, 5, 20);
                gameState.drawSoftKeys(38, -1, g);
                // 横スクロールするテキスト
                idleScrollX -= 2;
                // Restarts at the right edge once the text has fully left on the left; 120-pixel
                // text on a 240 screen takes 181 frames per pass at 2 pixels each.
                if (idleScrollX < -ui.textDrawer.getWidth(ui.getText(91))) {
                    idleScrollX = (short) GameGlobals.screenWidth;
                }
                break;
            }
            case 26: {
                g.drawImage(backgroundBase, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                if (overlayImage == null) {
                    overlayImage = SpriteLoader.loadImage(4096);
                }
                g.drawImage(overlayImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
                GameScreen2.controls.layoutText(ui.textDrawer, GameScreen2.texts.get(99), GameGlobals.screenWidth - (GameGlobals.screenWidth >> 2));
                GameScreen2.controls.draw(g, GameGlobals.screenWidth >> 3, (GameGlobals.screenHeight - (ui.textDrawer.getHeight() << 1)) >> 1, 17);
                g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
                gameState.drawSoftKeys(38, -1, g);
                break;
            }
        }
    }

    /**
     * Only play screen 3 has game logic; every other screen is static between key presses.
     */
    private void updateState() {
        switch (GameGlobals.currentScreen) {
            case 3: {
                updateGame();
                break;
            }
        }
    }

    private void updateGame() {
        if (GameGlobals.currentScreen == 3) {
            // keyHeld together with heldKey repeats the aim movement every frame while a direction
            // is held, with the same 30 to 175 limits as onIndex.
            if (gameState.keyHeld && (GameGlobals.heldKey == 1 || GameGlobals.heldKey == 18) && aimY > 30) {
                shiftAim(-5);
            } else if (gameState.keyHeld && (GameGlobals.heldKey == 6 || GameGlobals.heldKey == 24) && aimY < 175) {
                shiftAim(5);
            }
            // Level end is tested only while no burst or banner is showing, so result screens wait
            // for those animations.
            if (!burstShowing && !bannerShowing) {
                checkLevelEnd();
            }
            moveBalloons();
        }
    }

    /**
     * 残り出現数に従って次に出す風船の種類を選ぶ。
     */
    private short pickBalloonType() {
        // Chooses a type and takes it from that type's group in balloonCounts; the group drawn
        // from depends on the branch below.
        while (true) {
            // Normal mode with fewer than 4 balloons left: returns a fixed type for the first
            // group that still has count, without using it up. If every group is empty, idx ends
            // at 6 and type 6 is returned.
            if (GameGlobals.gameMode == 0 && balloonCount < 4) {
                short idx = 0;
                while (idx < balloonCounts.length && balloonCounts[idx] == 0) {
                    idx++;
                }
                switch (idx) {
                    case 0: return (short) 4;
                    case 1: return (short) 9;
                    case 2: return (short) 10;
                    case 3: return (short) 7;
                    case 4: return (short) 8;
                    case 5: return (short) 0;
                    default: return idx;
                }
            } else {
                // idx is 1 to 11 and kind = idx % 11 is 0 to 10, with 11 becoming 0. Kind 0 uses
                // group 5, 7 group 3, 8 group 4, 9 group 1, 10 group 2, and kinds 1 to 6 all share
                // group 0.
                short idx = (short) (((System.currentTimeMillis() + randomBelow(12)) % 11) + 1);
                short kind = (short) (idx % 11);
                switch (kind) {
                    case 0:
                        if (balloonCounts[5] != 0) {
                            balloonCounts[5]--;
                            return kind;
                        }
                        break;
                    // Types 1 to 6 draw from group 0, which buildPattern gives about 60 percent of
                    // the balloons.
                    default:
                        if (balloonCounts[0] != 0) {
                            balloonCounts[0]--;
                            return kind;
                        }
                        break;
                    case 7:
                        if (balloonCounts[3] != 0) {
                            balloonCounts[3]--;
                            return kind;
                        }
                        break;
                    case 8:
                        if (balloonCounts[4] != 0) {
                            balloonCounts[4]--;
                            return kind;
                        }
                        break;
                    case 9:
                        if (balloonCounts[1] != 0) {
                            balloonCounts[1]--;
                            return kind;
                        }
                        break;
                    case 10:
                        if (balloonCounts[2] != 0) {
                            balloonCounts[2]--;
                            return kind;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Lifts each active balloon, sways it, spawns the next balloon when it reaches its chosen
     * height, and frees it once it is off the top.
     */
    private void moveBalloons() {
        boolean phase = animPhase;
        animTick++;
        for (int i = 0; i < balloons.length; i++) {
            if (!balloons[i].active) continue;
            // The balloon's y decreases by scrollSpeed each frame as
            // the balloon rises.
            balloons[i].y -= scrollSpeed;
            // Sway moves one pixel on even ticks. phase flips after each active balloon, so
            // neighbouring balloons move in opposite directions.
            if (animating) {
                if (animTick % 2 == 0) {
                    if (phase) {
                        balloons[i].x--;
                    } else {
                        balloons[i].x++;
                    }
                }
            }
            // 次の風船を出す高さを決める
            if (balloons[i].frameIndex == 0) {
                do {
                    balloons[i].frameIndex = random.nextInt(GameGlobals.screenHeight);
                } while (balloons[i].frameIndex < (GameGlobals.screenHeight >> 1) - (GameGlobals.screenHeight >> 4) ||
                    balloons[i].frameIndex > Layout.bottomRowY - 8);
            }
            // A spawn happens only when a slot is free; otherwise it is tried again on later
            // frames. Afterwards frameIndex is -1, a height the balloon reaches again only once
            // its y is below 0.
            if (balloons[i].frameIndex != 0) {
                if (balloons[i].y <= balloons[i].frameIndex && balloonCount > 0) {
                    int j = 0;
                    while (j < 4 && balloons[j].active) j++;
                    if (j < 4) {
                        spawnBalloon(j);
                        balloons[i].frameIndex = -1;
                    }
                }
            }
            // 画面上端を越えたら消す
            if (balloons[i].y < -36) {
                balloons[i].active = !balloons[i].active;
                balloons[i].y = 0;
                balloons[i].frameIndex = 0;
            }
            phase = !phase;
        }
        // Cycle: sway runs ticks 1 to 8 (4 pixels one way), then stops, flips direction and waits
        // 3 ticks before starting again.
        if (animTick % 8 == 0) {
            animTick = 0;
            animPhase = !animPhase;
            animating = false;
        }
        if (animTick == 3 && !animating) {
            animating = true;
            animTick = 0;
        }
    }

    /**
     * レベル終了時にスコアを加算する。
     */
    private void addRoundScore() {
        // Computes this round's score breakdown for the score screen.
        timeBonus = 0;
        bonusPoints = 0;
        // A failed level (screen 8) adds only levelScore. A cleared level adds 100, 10 per unused
        // throw, and 1000 when popCount is at least throws used plus streakBonus with at least one
        // throw used. With 18 throws, 6 left and streakBonus 2, 14 pops are needed and bonusPoints
        // is 60.
        if (GameGlobals.currentScreen != 8) {
            levelScore += 100;
            bonusPoints = balloonsToShoot * 10;
            if (popCount >= levelBalloonCounts[GameGlobals.difficulty - 1] - balloonsToShoot + streakBonus) {
                if (levelBalloonCounts[GameGlobals.difficulty - 1] != balloonsToShoot) {
                    timeBonus = 1000;
                }
            } else {
                timeBonus = 0;
            }
        }
        // roundScore holds this round's total, which the score screen shows. runTotal
        // accumulates it across rounds.
        GameGlobals.roundScore = levelScore + bonusPoints + timeBonus;
        GameGlobals.runTotal += GameGlobals.roundScore;
    }

    // キャラクターの次の歩幅（負なら左）を画面内に収まるよう選ぶ
    private int pickSpawnX() {
        // Picks the next walking step of 20 to 49 pixels, negative for left. A step is accepted
        // only if it keeps characterX above 0 (moving left) or keeps the cannon 80 pixels clear of
        // the right edge (moving right). At characterX 5, no left step fits, so the step is always
        // right.
        while (true) {
            int magnitude = 0;
            int dir = randomBelow(2);
            while (magnitude < 20) {
                magnitude = randomBelow(50);
            }
            if (dir == 0) {
                if ((characterX - magnitude) > 0) {
                    return -magnitude;
                }
            } else if (((characterX + magnitude) + cannonImage.getWidth()) < (GameGlobals.screenWidth - 80)) {
                return magnitude;
            }
        }
    }

    /**
     * Draws the play scene in order: backgrounds, cannon, burst, platforms, throws and hit tests,
     * balloons, then meter caps.
     */
    private void drawGame(Graphics g) {
        g.drawImage(groundImage, GameGlobals.screenWidth, GameGlobals.screenHeight, 40);
        g.drawImage(skyImage, GameGlobals.screenWidth, 0, 24);
        // The cannon stands for 25 frames, then takes one step on the next frame. Page 3 of the
        // menu also keeps it standing.
        if (drawnThisFrame || selectedItem == 3) {
            // Once no balloons remain to spawn, a different image replaces the cannon.
            if (balloonCount <= 0) {
                g.drawImage(deadImage, characterX, GameGlobals.screenHeight - deadImage.getHeight(), 20);
            } else {
                if (facingRight) {
                    ImageDrawer.drawClipped(g, cannonImage, characterX, GameGlobals.screenHeight - cannonImage.getHeight(), 0, 0,
                        cannonImage.getWidth(), cannonImage.getHeight(), 2);
                } else {
                    ImageDrawer.drawClipped(g, cannonImage, characterX, GameGlobals.screenHeight - cannonImage.getHeight(), 0, 0,
                        cannonImage.getWidth(), cannonImage.getHeight(), 0);
                }
            }
            departureTimer++;
            if (departureTimer >= 25) {
                departureTimer = 0;
                drawnThisFrame = false;
            }
        } else {
            // A walking frame draws the cannon top at the old x with the new facing, then moves
            // characterX by the step.
            int d = pickSpawnX();
            if (d < 0) {
                // 歩行制御
                if (facingRight) {
                    facingRight = !facingRight;
                }
                ImageDrawer.drawClipped(g, cannonTopImage, characterX, horizonY + 40, 0, 0,
                    cannonTopImage.getWidth(), cannonTopImage.getHeight(), 0);
                characterX += d;
            } else {
                if (!facingRight) {
                    ImageDrawer.drawClipped(g, cannonTopImage, characterX, horizonY + 40, 0, 0,
                        cannonTopImage.getWidth(), cannonTopImage.getHeight(), 2);
                    facingRight = !facingRight;
                } else {
                    ImageDrawer.drawClipped(g, cannonTopImage, characterX, horizonY + 40, 0, 0,
                        cannonTopImage.getWidth(), cannonTopImage.getHeight(), 2);
                }
                characterX += d;
            }
            drawnThisFrame = true;
        }

        // Per-frame clip sizes and sprite offsets for the burst; burstFrame is 0 or 1 when drawn.
        // Cluster bursts use balloonImage shifted 14 pixels, and single bursts use
        // balloonBurstImage shifted 6. For frame 0 the image is drawn hangOffset + 2 above burstY.
        if (burstShowing) {
            // 破裂アニメーションのフレームごとの切り出し位置
            int[] offsets = new int[3];
            offsets[0] = 31;
            offsets[2] = 62;
            int[] heights = new int[3];
            heights[0] = hangOffset + 2;
            heights[1] = hangOffset;
            heights[2] = hangOffset;
            int[] widths = new int[3];
            widths[0] = 28;
            widths[1] = 31;
            widths[2] = 34;
            int[] heightsB = new int[3];
            heightsB[0] = 25;
            heightsB[1] = 28;
            heightsB[2] = 34;

            if (singleBurstPending || burst9Pending || burst10Pending) {
                g.setClip(burstX - 14, burstY, widths[burstFrame], heightsB[burstFrame]);
                g.drawImage(balloonImage, burstX - (offsets[burstFrame] + 14),
                    burstY - heights[burstFrame], 20);
            } else {
                g.setClip(burstX - 6, burstY, widths[burstFrame], heightsB[burstFrame]);
                g.drawImage(balloonBurstImage, burstX - (offsets[burstFrame] + 6),
                    burstY - heights[burstFrame], 20);
            }
            burstFrame++;
        }
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        // After the second frame, the burst ends and all cluster flags clear.
        if (burstFrame >= 2) {
            burstShowing = false;
            burstFrame = 0;
            singleBurstPending = false;
            burst9Pending = false;
            burst10Pending = false;
        }
        // Platforms appear from difficulty 3 in normal mode. In challenge mode they appear from
        // stage 3, or stage 4 on the between-stage screen 9, because challengeStage has already been
        // incremented there.
        if (GameGlobals.gameMode == 0 && GameGlobals.difficulty > 2 ||
            (GameGlobals.gameMode == 1 && (
                (GameGlobals.currentScreen == 9 && GameGlobals.challengeStage > 3) ||
                (GameGlobals.currentScreen != 9 && GameGlobals.challengeStage > 2)))) {
            drawPlatforms(g);
        }
        // Shots are moved and tested before balloons are drawn, so a balloon hit this frame is
        // already hidden or removed when drawBalloons runs.
        updateThrower(g);
        drawBalloons(g, balloons);
        drawMeterCaps(g);
    }

    private void drawMeterCaps(Graphics g) {
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        // Caps mark the aim limits 30 and 175; the lower cap is pushed down by half its height
        // plus the rope animation length, and anchor 3 centres each one.
        g.drawImage(groundEdgeImage, Layout.rightColumnX, 30 - (groundEdgeImage.getHeight() >> 1), 3);
        g.drawImage(groundEdgeImage, Layout.rightColumnX, 175 + (groundEdgeImage.getHeight() >> 1) + ropeSprite
            .getAnimationLength(0), 3);
    }

    private void drawPlatforms(Graphics g) {
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        // Same x 161 that findPlatformHit uses for collision.
        for (int i = 0; i < platformYs.length; i++) {
            g.drawImage(platformImage, 161, platformYs[i], 20);
        }
    }

    private void drawAimMarker(Graphics g, int yPos) {
        // -1 is the no-hit value from findPlatformHit.
        if (yPos == -1) return;
        g.drawImage(arrowTipImage, hitRect.x, yPos, 20);
    }

    private void drawBalloons(Graphics g, TileInfo[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].active && !list[i].visible) {
                // By type: 10 and 9 are clusters and 8 uses a
                // different sprite row. All other types use the 12x16 cell, with spriteX
                // giving the x offset in the strip from BALLOON_SPRITE_X.
                if (list[i].type == 10) {
                    g.setClip(list[i].x, list[i].y, 28, 30);
                    g.drawImage(balloonImage, list[i].x - list[i].spriteX, list[i].y, 20);
                    g.setClip(list[i].x + 14, list[i].y + 30, 2, 20);
                    g.drawImage(balloonBurstImage, list[i].x + 14 - 60, list[i].y + 30 - 21, 20);
                } else if (list[i].type == 9) {
                    g.setClip(list[i].x, list[i].y, 28, 30);
                    g.drawImage(balloonImage, list[i].x - list[i].spriteX, list[i].y, 20);
                    g.setClip(list[i].x + 14, list[i].y + 15 + 5, 2, 20);
                    g.drawImage(balloonBurstImage, list[i].x + 14 - 60, list[i].y + 5 + 15 - 21, 20);
                } else if (list[i].type == 8) {
                    g.setClip(list[i].x, list[i].y, 28, 30);
                    g.drawImage(balloonBurstImage, list[i].x - 1, list[i].y - 315, 20);
                    g.setClip(list[i].x + 14, list[i].y + 30, 2, 20);
                    g.drawImage(balloonBurstImage, list[i].x + 14 - 60, list[i].y + 30 - 21, 20);
                } else {
                    g.setClip(list[i].x, list[i].y, 12, 16);
                    g.drawImage(balloonBurstImage, list[i].x - list[i].spriteX, list[i].y, 20);
                    g.setClip(list[i].x + 6, list[i].y + 16, 2, 20);
                    g.drawImage(balloonBurstImage, list[i].x + 6 - 60, list[i].y + 16 - 21, 20);
                }
            }
            // visible is set by a hit, so the balloon is skipped for exactly one draw and the flag
            // is then cleared.
            list[i].visible = false;
        }
    }

    /**
     * 2つの矩形が重なっているか。
     */
    private static boolean rectsOverlap(Rect a, Rect b) {
        // Horizontal edges that only touch do not overlap, but vertical edges do: a rect at y 10
        // with height 6 overlaps one starting at y 16.
        return a.x + a.width > b.x && a.x < b.x + b.width &&
               a.y + a.height >= b.y && a.y < b.y + b.height;
    }

    // 投擲の進行・命中判定とバナー表示
    private void updateThrower(Graphics g) {
        // Ends the throw after the last rope frame. If key 21 is still held and throws remain, the
        // next throw starts at once, in the next slot.
        if (throwTimer >= ropeSprite.animations[0].poseCount) {
            throwTimer = 0;
            throwing = false;
            if (gameState.keyHeld && GameGlobals.heldKey == 21 && balloonsToShoot > 0) {
                throwing = true;
                shotActive[shotIndex % 3] = true;
                shotFrame[shotIndex % 3] = 0;
                shotY[shotIndex % 3] = aimY - 5;
                shotIndex++;
                balloonsToShoot--;
            }
        }
        // Three banner layouts: a hit streak, a miss streak, and the last-three-balloons notice.
        // Each places the text and edge art differently depending on the direction of travel.
        if (bannerShowing) {
            g.drawImage(bannerImage, bannerX, 30, 20);
            ui.textDrawer.setFont(GameScreen2.buttonsB);

            if (hitStreak >= 3) {
                ui.textDrawer.drawString(g, bannerText,
                    bannerX + (bannerImage.getWidth() - ui.textDrawer.getWidth(bannerText) >> 1),
                    (bannerImage.getHeight() + (ui.textDrawer.getHeight() >> 1)) + 30 >> 1, 20);

                if (bannerSpeed > 0) {
                    g.setClip(bannerX, 0, 57, 58);
                    g.drawImage(bannerEdgeImage, bannerX - 57, 0, 20);
                } else {
                    g.setClip(bannerX + bannerImage.getWidth() - 57, 0, 57, 58);
                    g.drawImage(bannerEdgeImage, bannerX + bannerImage.getWidth() - 114, 0, 20);
                }
            } else if (missStreak >= 3) {
                ui.textDrawer.drawString(g, bannerText,
                    bannerX + (bannerImage.getWidth() - ui.textDrawer.getWidth(bannerText) >> 1),
                    (bannerImage.getHeight() + 30 + (ui.textDrawer.getHeight() >> 1)) >> 1, 20);

                if (bannerSpeed > 0) {
                    g.setClip(bannerX, 0, 57, 58);
                    g.drawImage(bannerEdgeImage, bannerX, 0, 20);
                } else {
                    g.setClip(bannerX + bannerImage.getWidth() - 28, 0, 57, 58);
                    g.drawImage(bannerEdgeImage, bannerX + bannerImage.getWidth() - 28, 0, 20);
                }
            } else {
                if (bannerSpeed > 0) {
                    ui.textDrawer.drawString(g, bannerText,
                        bannerX + 10 + (bannerImage.getWidth() - ui.textDrawer.getWidth(bannerText) >> 1),
                        (bannerImage.getHeight() + 30 + (ui.textDrawer.getHeight() >> 1)) >> 1, 20);
                    g.setClip(bannerX - 28, 0, 114, 58);
                    g.drawImage(bannerEdgeImage, (bannerX - 114) - 28, 0, 20);
                } else {
                    ui.textDrawer.drawString(g, bannerText,
                        (bannerX - 10) + (bannerImage.getWidth() - ui.textDrawer.getWidth(bannerText) >> 1),
                        (bannerImage.getHeight() + 30 + (ui.textDrawer.getHeight() >> 1)) >> 1, 20);
                    g.setClip(bannerX + 114, 0, 71, 58);
                    g.drawImage(bannerEdgeImage, bannerX, 0, 20);
                }
            }
            g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
            // The banner slides until it passes the screen centre, waits there 10 frames, then
            // keeps going; bannerHold freezes it.
            if (!bannerHold) {
                // 画面中央を過ぎたら少し止まってから流れ去る
                if (GameGlobals.screenWidth - bannerImage.getWidth() >> 1 < bannerX && bannerSpeed > 0 ||
                    GameGlobals.screenWidth - bannerImage.getWidth() >> 1 > bannerX && bannerSpeed < 0) {
                    bannerTimer++;
                    if (bannerTimer >= 10) {
                        bannerX += bannerSpeed;
                    }
                } else {
                    bannerX += bannerSpeed;
                }
                // Once the banner is 57 pixels fully off either side, it closes and both streaks
                // reset.
                if (bannerX >= GameGlobals.screenWidth + 57 || bannerX <= -(bannerImage.getWidth() + 57)) {
                    hitStreak = 0;
                    missStreak = 0;
                    bannerSpeed = 0;
                    bannerX = 0;
                    bannerShowing = false;
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            if (shotActive[i]) {
                // Frame 0 is not drawn; shot frames advance only while bannerHold is off.
                if (shotFrame[i] != 0) {
                    throwerSprites[i].draw(g, GameGlobals.canvasBuffer, false, 0, shotFrame[i], -10, shotY[i], 0);
                }
                if (!bannerHold) {
                    shotFrame[i]++;
                }
                hitRect = throwerSprites[i].getFrameRegion(0, shotFrame[i], 0);
                hitRect.x -= 10;
                hitRect.y += shotY[i];
                // After the shot's last frame, the hit region is moved to screenWidth so nothing
                // can be hit.
                if (shotFrame[i] >= throwerSprites[i].animations[0].poseCount) {
                    hitRect.x = GameGlobals.screenWidth;
                }
                int hitY = -1;
                // Platforms are tested only where platformYs was set up: difficulty or stage above
                // 2.
                if (GameGlobals.gameMode != 1) {
                    if (GameGlobals.difficulty > 2) {
                        hitY = findPlatformHit();
                    }
                } else if (GameGlobals.challengeStage > 2) {
                    hitY = findPlatformHit();
                }
                // A platform hit ends the shot as a miss and draws the marker at the shot's y; at
                // frame 5 the marker is drawn 10 pixels further right.
                if (hitY != -1) {
                    if (shotFrame[i] == 5) {
                        hitRect.x += 10;
                    }
                    drawAimMarker(g, hitY);
                    shotFrame[i] = 0;
                    shotActive[i] = false;
                    shotHit[i] = false;
                    hitStreak = 0;
                    missStreak++;
                }
                boolean hit = checkBalloonHits();
                if (GameGlobals.gameMode == 1 && hit) {
                    // In challenge mode, the hit that makes popCount equal half the target grants
                    // one extra throw.
                    int half = targetScores[GameGlobals.challengeStage - 1] / 2;
                    if (half == popCount) {
                        balloonsToShoot++;
                    }
                }
                // A second hit by the same shot adds to streakBonus.
                if (shotHit[i] && hit) {
                    streakBonus++;
                }
                if (!shotHit[i]) {
                    shotHit[i] = hit;
                }
                // When the shot finishes, its result counts towards the hit or miss streak, unless
                // a banner is already showing.
                if (shotFrame[i] >= throwerSprites[i].animations[0].poseCount) {
                    if (!bannerShowing) {
                        if (shotHit[i]) {
                            hitStreak++;
                            missStreak = 0;
                        } else {
                            missStreak++;
                            hitStreak = 0;
                        }
                    }
                    shotFrame[i] = 0;
                    shotActive[i] = false;
                    shotHit[i] = false;
                }
            }
            // With exactly 3 balloons left to spawn, the banner always shows and streaks clear; a
            // streak banner shows only while more than 6 remain. Position and text are chosen
            // either way.
            if ((hitStreak >= 3 || missStreak >= 3 || balloonCount == 3) && !bannerShowing) {
                if (balloonCount == 3) {
                    bannerShowing = true;
                    hitStreak = 0;
                    missStreak = 0;
                } else if (balloonCount > 6) {
                    bannerShowing = true;
                }
                int j = randomBelow(3);
                bannerTimer = 0;
                // randomBelow(3) returns 2 one time in three; the banner then enters from the left
                // moving right, otherwise it starts at x 240 moving left.
                if (j > 1) {
                    bannerX = -bannerEdgeImage.getWidth() + 1;
                    bannerSpeed = 10;
                } else {
                    bannerX = 240;
                    bannerSpeed = -10;
                }
                if (balloonCount == 3) {
                    // Text 82 for the last balloons, 72 to 76 for a hit streak, 77 to 81 for a
                    // miss streak.
                    bannerText = GameScreen2.texts.get(82);
                } else if (hitStreak >= 3) {
                    bannerText = GameScreen2.texts.get(72 + randomBelow(5));
                } else {
                    bannerText = GameScreen2.texts.get(77 + randomBelow(5));
                }
            }
        }
        // The rope is drawn at aimY on its current frame and advances only during a throw.
        ropeSprite.draw(g, GameGlobals.canvasBuffer, false, 0, throwTimer, -10, aimY, 0);
        if (throwing) {
            throwTimer++;
        }
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        g.setColor(0);
        g.fillRect(Layout.rightColumnX, 18, 1, meterLength);
    }

    private void drawHud(Graphics g) {
        ui.textDrawer.setFont(GameScreen2.buttonsC);
        new String();
        String text = null;
        Integer.toString(levelScore);
        g.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);

        // 残り投擲数と割った数の描画
        text = Integer.toString(balloonsToShoot);
        gameState.engine.textDrawer.drawString(g, text, Layout.rightX, Layout.bottomButtonY,
            20);
        text = Integer.toString(popCount);
        gameState.engine.textDrawer.drawString(g, text, Layout.rightX, Layout.middleY, 20);
    }

    /**
     * screenId selects which images to load. Only screen 3 uses step, loading one group for each
     * step 1 to 5. Most images load only when null, but screens 9, 23 and 24 always load again.
     */
    private void loadImages(int screenId, int step) {
        switch (screenId) {
        case 3: {
            switch (step) {
            case 1: {
                if (deadImage == null) {
                    deadImage = SpriteLoader.loadImage(10246);
                }

                if (ropeSprite == null) {
                    ropeSprite = new SpriteSheet();
                    final int[] array = {10245};
                    ropeSprite.loadImages(array);
                    ropeSprite.load(10241);
                }
                if (throwerSprites == null) {
                    throwerSprites = new SpriteSheet[3];
                    throwerSprites[0] = new SpriteSheet();
                    final int[] array2 = {10243};
                    throwerSprites[0].loadImages(array2);
                    throwerSprites[0].load(10240);
                    // Slots 1 and 2 end up referring to the same sheet as slot 0.
                    for (int i = 1; i < 3; ++i) {
                        throwerSprites[i] = new SpriteSheet();
                        throwerSprites[i] = throwerSprites[0];
                    }
                    break;
                }
                break;
            }

            case 2: {
                if (groundImage == null) {
                    // The ground image is chosen by groundType, which resetLevel sets to 0 to 2
                    // and never repeats twice in a row.
                    switch (groundType) {
                    case 0: {
                        groundImage = SpriteLoader.loadImage(7169);
                        break;
                    }
                    case 1: {
                        groundImage = SpriteLoader.loadImage(15361);
                        break;
                    }
                    case 2: {
                        groundImage = SpriteLoader.loadImage(16384);
                        break;
                    }
                    }
                    // The sky image is loaded only in the same step that loads the ground image.
                    if (skyImage == null) {
                        skyImage = SpriteLoader.loadImage(15360);
                    }
                }
                break;
            }
            case 3: {
                if (balloonImage == null) {
                    balloonImage = SpriteLoader.loadImage(10249);
                }
                if (balloonBurstImage == null) {
                    balloonBurstImage = SpriteLoader.loadImage(7168);
                }
                if (bannerImage == null) {
                    bannerImage = SpriteLoader.loadImage(10247);
                    break;
                }
                break;
            }
            case 4: {
                if (bannerEdgeImage == null) {
                    bannerEdgeImage = SpriteLoader.loadImage(10244);
                }
                if (cannonTopImage == null) {
                    cannonTopImage = SpriteLoader.loadImage(11265);
                }
                if (cannonImage == null) {
                    cannonImage = SpriteLoader.loadImage(11264);
                    break;
                }
                break;
            }
            case 5: {
                if (platformImage == null) {
                    platformImage = SpriteLoader.loadImage(10242);
                }
                if (arrowTipImage == null) {
                    arrowTipImage = SpriteLoader.loadImage(10248);
                }
                if (groundEdgeImage == null) {
                    groundEdgeImage = SpriteLoader.loadImage(24576);
                }
                // Needs ropeSprite from step 1 and groundEdgeImage from this step, so it must come
                // after both.
                computeLineBounds();
                break;
            }
            }
            break;
        }

        case 4: {
            if (backgroundBase == null) {
                backgroundBase = SpriteLoader.loadImage(4096);
            }
            if (pauseBackground == null) {
                pauseBackground = SpriteLoader.loadImage(12292);
                break;
            }
            break;
        }
        case 14: {
            // 言語ごとのタイトル画像
            if (levelTitleImage == null) {
                // Language codes 100 to 105 each pick a title image; any other code leaves
                // levelTitleImage null.
                if (PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 100) {
                    levelTitleImage = SpriteLoader.loadImage(14337);
                } else if (PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 101) {
                    levelTitleImage = SpriteLoader.loadImage(14339);
                } else if (PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 104) {
                    levelTitleImage = SpriteLoader.loadImage(14338);
                } else if (PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 103) {
                    levelTitleImage = SpriteLoader.loadImage(14336);
                } else if (PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 102) {
                    levelTitleImage = SpriteLoader.loadImage(14340);
                } else if (PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 105) {
                    levelTitleImage = SpriteLoader.loadImage(14341);
                }
            }
            if (backgroundBase == null) {
                backgroundBase = SpriteLoader.loadImage(4096);
                break;
            }
            break;
        }
        case 8: {
            if (infoBackground == null) {
                infoBackground = SpriteLoader.loadImage(9216);
            }
            if (bannerImage == null) {
                bannerImage = SpriteLoader.loadImage(10247);
                break;
            }
            break;
        }
        case 9: {
            // Normal and challenge modes use different backgrounds between levels; only normal
            // mode needs the banner.
            if (GameGlobals.gameMode == 0) {
                infoBackground = SpriteLoader.loadImage(9217);
                if (bannerImage == null) {
                    bannerImage = SpriteLoader.loadImage(10247);
                    break;
                }
            } else {
                infoBackground = SpriteLoader.loadImage(14342);
                break;
            }
            break;
        }
        case 15: {
            if (backgroundBase == null) {
                backgroundBase = SpriteLoader.loadImage(4096);
            }
            if (overlayImage == null) {
                overlayImage = SpriteLoader.loadImage(14342);
                break;
            }
            break;
        }
        case 19: {
            if (overlayImage == null) {
                overlayImage = SpriteLoader.loadImage(14342);
            }
            if (backgroundBase == null) {
                backgroundBase = SpriteLoader.loadImage(4096);
                break;
            }
            break;
        }
        case 21: {
            if (overlayImage == null) {
                overlayImage = SpriteLoader.loadImage(14342);
            }
            if (pauseBackground == null) {
                pauseBackground = SpriteLoader.loadImage(12292);
                break;
            }
            break;
        }
        case 23: {
            // the gallery picture just unlocked, with its frame and badge
            GameGlobals.logoImage = SpriteLoader.loadImage(MenuModel.GALLERY_IMAGE + GameGlobals.picturesUnlocked - 1);
            GameGlobals.buttonImage = SpriteLoader.loadImage(17413);
            GameGlobals.iconImage = SpriteLoader.loadImage(17414);
            break;
        }
        case 24: {
            infoBackground = SpriteLoader.loadImage(12292);
            break;
        }
        case 25: {
            if (infoBackground == null) {
                infoBackground = SpriteLoader.loadImage(12292);
                break;
            }
            break;
        }
        }
    }

    /**
     * Sets to null the images of the given screen. For screen 3 it also releases and clears both
     * sprite sheets; because the three thrower slots share one sheet, that sheet is released three
     * times.
     */
    private void releaseStageImages(int screenId) {
        switch (screenId) {
        case 3: {
            if (deadImage != null) {
                deadImage = null;
            }
            if (groundImage != null) {
                groundImage = null;
            }
            if (skyImage != null) {
                skyImage = null;
            }
            if (balloonBurstImage != null) {
                balloonBurstImage = null;
            }
            if (overlayImage != null) {
                overlayImage = null;
            }
            if (infoBackground != null) {
                infoBackground = null;
            }
            if (bannerImage != null) {
                bannerImage = null;
            }
            if (bannerEdgeImage != null) {
                bannerEdgeImage = null;
            }
            if (pauseBackground != null) {
                pauseBackground = null;
            }
            if (balloonImage != null) {
                balloonImage = null;
            }
            if (cannonImage != null) {
                cannonImage = null;
            }
            if (cannonTopImage != null) {
                cannonTopImage = null;
            }
            if (platformImage != null) {
                platformImage = null;
            }
            if (arrowTipImage != null) {
                arrowTipImage = null;
            }
            if (ropeSprite != null) {
                ropeSprite.releaseImages();
                ropeSprite.clear();
                ropeSprite = null;
            }
            if (throwerSprites != null) {
                for (int i = 0; i < 3; ++i) {
                    if (throwerSprites[i] != null) {
                        throwerSprites[i].releaseImages();
                        throwerSprites[i].clear();
                        throwerSprites[i] = null;
                    }
                }
                throwerSprites = null;
            }
            if (groundEdgeImage != null) {
                groundEdgeImage = null;
                break;
            }
            break;
        }
        case 4: {
            if (backgroundBase != null) {
                backgroundBase = null;
            }
            if (pauseBackground != null) {
                pauseBackground = null;
                break;
            }
            break;
        }
        case 14: {
            if (levelTitleImage != null) {
                levelTitleImage = null;
                break;
            }
            break;
        }
        case 21: {
            if (overlayImage != null) {
                overlayImage = null;
            }
            if (pauseBackground != null) {
                pauseBackground = null;
                break;
            }
            break;
        }
        // Screens 8 and 9 drop their images without null checks.
        case 8:
        case 9: {
            infoBackground = null;
            backgroundBase = null;
            bannerImage = null;
            break;
        }
        case 15: {
            if (backgroundBase != null) {
                backgroundBase = null;
            }
            if (overlayImage != null) {
                overlayImage = null;
                break;
            }
            break;
        }
        case 23: {
            if (PoppingManiaMIDlet.galleryEnabled) {
                if (GameGlobals.logoImage != null) {
                    GameGlobals.logoImage = null;
                }
                if (GameGlobals.buttonImage != null) {
                    GameGlobals.buttonImage = null;
                }
                if (GameGlobals.iconImage != null) {
                    GameGlobals.iconImage = null;
                    break;
                }
            }
            break;
        }
        }
    }

    /**
     * 投擲物が足場に当たっていればその Y 座標、当たっていなければ -1 を返す。
     */
    private int findPlatformHit() {
        // Returns hitRect.y, not the platform height, when the shot touches any platform. The
        // platform rect leaves out the image's bottom 2 rows.
        Rect platformRect = new Rect();

        int w = platformImage.getWidth();
        int h = platformImage.getHeight() - 2;

        for (int i = 0; i < platformYs.length; i++) {
            platformRect.setRect(161, platformYs[i], w, h);
            if (rectsOverlap(hitRect, platformRect)) {
                return hitRect.y;
            }
        }
        return -1;
    }

    /**
     * Tests every active balloon against hitRect as a 12x16 box and applies the effects of each
     * hit. Returns true on any hit in normal mode, but only on target-type hits in challenge mode.
     */
    private boolean checkBalloonHits() {
        Rect balloonRect = new Rect();
        int burstType = 0;
        boolean xHit = false;
        int burstCount = 0;

        for (int i = 0; i < balloons.length; ++i) {
            if (balloons[i].active) {
                balloonRect.setRect(balloons[i].x, balloons[i].y, 12, 16);
                if (rectsOverlap(balloonRect, hitRect)) {
                    // Challenge mode: every hit balloon scores and disappears, but only the
                    // stage's target type adds to popCount.
                    if (GameGlobals.gameMode == 1) {
                        if (levelBalloonTypes[GameGlobals.challengeStage - 1] == balloons[i].type) {
                            popCount++;
                            xHit = true;
                        }
                        applyBalloonScore(balloons[i].type);
                        if (balloons[i].type == 10) {
                            burst10Pending = true;
                        } else if (balloons[i].type == 9) {
                            burst9Pending = true;
                        }
                        balloons[i].active = false;
                        balloons[i].frameIndex = 0;
                    } else {
                        // 房になった風船は当たった高さで割れる数が変わる
                        if (balloons[i].type == 10) {
                            // A low hit bursts three, a middle hit two, a top hit one.
                            if (hitRect.y > balloons[i].y + 8) {
                                if (hitRect.y > balloons[i].y + 12) {
                                    burst10Pending = true;
                                    levelScore += 140;
                                    popCount += 2;
                                    streakBonus += 2;
                                    System.out.println("Three balloons burst.");
                                } else {
                                    burst9Pending = true;
                                    levelScore += 90;
                                    burstType = 1;
                                    balloons[i].spriteX = (short) BALLOON_SPRITE_X[1];
                                    popCount++;
                                    streakBonus++;
                                    System.out.println("Two balloons burst.");
                                }
                            } else {
                                singleBurstPending = true;
                                balloons[i].spriteX = (short) BALLOON_SPRITE_X[9];
                                burstType = 9;
                                System.out.println("Single balloon burst.");
                            }
                        } else if (balloons[i].type == 9) {
                            // For a pair at y 100, a hit below 104 bursts both; otherwise one
                            // bursts and the other stays as type 1.
                            if (hitRect.y > balloons[i].y + 4) {
                                burst9Pending = true;
                                popCount++;
                                streakBonus++;
                                levelScore += 90;
                            } else {
                                singleBurstPending = true;
                                burstType = 1;
                                balloons[i].spriteX = (short) BALLOON_SPRITE_X[1];
                            }
                        }

                        // A partly burst cluster stays active as its smaller type;
                        // applyBalloonScore only sets the burst offset for 9 and 10.
                        if ((balloons[i].type == 10 && !burst10Pending) ||
                            (balloons[i].type == 9 && !burst9Pending)) {
                            balloons[i].active = true;
                            applyBalloonScore(balloons[i].type);
                            balloons[i].type = (short) burstType;
                        } else {
                            applyBalloonScore(balloons[i].type);
                            balloons[i].active = false;
                            balloons[i].frameIndex = 0;
                        }

                        popCount++;
                        xHit = true;
                    }

                    burstX = balloons[i].x;
                    burstY = balloons[i].y;
                    burstShowing = true;

                    // 画面上に風船が無くなったら次を出す
                    int empty = 0;
                    while (empty < 4 && !balloons[empty].active) {
                        empty++;
                    }
                    if (empty == 4) {
                        for (int k = 0; k < 4; ++k) {
                            if (!balloons[k].active && balloonCount > 0) {
                                spawnBalloon(k);
                                moveBalloons();
                                k = 4;
                            }
                        }
                    }
                    balloons[i].visible = true;
                    burstFrame = 0;
                    burstCount++;
                    ui.playSound((byte) 1);
                }
            }
        }
        // Several balloons hit in one pass add extra streakBonus; 3 hits add 2.
        if (burstCount > 1) {
            streakBonus += burstCount - 1;
        }
        return xHit;
    }

    /**
     * Splits balloonCount among the six groups pickBalloonType draws from.
     */
    private void buildPattern() {
        int total = 0;
        int i;
        if (GameGlobals.gameMode == 0) {
            // Normal mode shares use integer division: 60 percent for group 0, 10 percent for
            // groups 1, 2 and 5, 5 percent for groups 3 and 4. With 15 balloons that is 9, 1, 1,
            // 0, 0, 1 = 12, and the 3 left over go to group 0, giving 12.
            for (i = 0; i < 6; ++i) {
                switch (i) {
                case 0: {
                    balloonCounts[i] = FixedPoint.abs(60 * balloonCount / 100);
                    break;
                }
                case 1:
                case 2:
                case 5: {
                    balloonCounts[i] = FixedPoint.abs(10 * balloonCount / 100);
                    break;
                }
                case 3:
                case 4: {
                    balloonCounts[i] = FixedPoint.abs(5 * balloonCount / 100);
                    break;
                }
                }
                total += balloonCounts[i];
            }
            if (total < balloonCount) {
                balloonCounts[0] += balloonCount - total;
            }
        } else {
            // Challenge mode gives every group 6, enough for pattern fill-ins.
            for (i = 0; i < 6; ++i) {
                balloonCounts[i] = 6;
            }
        }
    }

    /**
     * Sets balloon count and target by difficulty 1 to 10, e.g. 25 balloons and 18 pops at
     * difficulty 7.
     */
    private void setLevelParams() {
        scrollSpeed = 2;
        switch (GameGlobals.difficulty) {
        case 1:
            balloonCount = 15;
            targetPoints = 8;
            break;
        case 2:
            balloonCount = 15;
            targetPoints = 10;
            break;
        case 3:
            balloonCount = 18;
            targetPoints = 10;
            break;
        case 4:
            // Reaching difficulty 4 opens challenge stage 1 if it was -1, and saves progress.
            if (GameGlobals.challengeStage == -1) GameGlobals.challengeStage = 1;
            gameState.menu.save();
            GameGlobals.progressSaved = true;
            balloonCount = 18;
            targetPoints = 12;
            break;
        case 5:
            balloonCount = 20;
            targetPoints = 12;
            break;
        case 6:
            balloonCount = 20;
            targetPoints = 15;
            break;
        case 7:
            balloonCount = 25;
            targetPoints = 18;
            break;
        case 8:
            balloonCount = 25;
            targetPoints = 20;
            break;
        case 9:
            balloonCount = 28;
            targetPoints = 22;
            break;
        case 10:
            balloonCount = 28;
            targetPoints = 24;
            break;
        }
        popCount = 0;
        // 15 balloons give a trigger of 3, and 28 give 5.
        nextWaveTrigger = (byte) FixedPoint.abs(balloonCount / 5);
    }

    /**
     * Decides whether play ends. Success needs popCount at least targetPoints, with either no
     * shots in flight or no balloons on screen. Failure needs either no throws left and no shots
     * in flight, or nothing left to spawn and nothing on screen.
     */
    private void checkLevelEnd() {
        boolean hasFlying = false;
        boolean hasAnimating = false;

        for (int i = 0; i < balloons.length; ++i) {
            if (balloons[i].active) {
                hasFlying = true;
                break;
            }
        }
        for (int i = 0; i < shotActive.length; ++i) {
            if (shotActive[i]) {
                hasAnimating = true;
                break;
            }
        }

        if (GameGlobals.gameMode == 0) {
            if ((balloonsToShoot == 0 && popCount >= targetPoints && !hasAnimating) ||
                (popCount >= targetPoints && !hasFlying)) {
                // On success, normal mode scores the round, unlocks pictures up to 5 (difficulty 4
                // gives 2) and raises difficulty. Past 10 it goes to the final screen 25;
                // otherwise it saves and shows screen 9.
                addRoundScore();

                if (GameGlobals.picturesUnlocked < 5) {
                    GameGlobals.picturesUnlocked = (byte) (GameGlobals.difficulty / 2);
                }

                GameGlobals.difficulty++;
                if (GameGlobals.difficulty > 10) {
                    GameGlobals.currentScreen = 25;
                    ui.playSound((byte) 3);
                } else {
                    GameGlobals.currentScreen = 9;
                    gameState.menu.save();
                    GameGlobals.progressSaved = true;
                }
            } else if ((balloonsToShoot == 0 && !hasAnimating) ||
                       (balloonsToShoot >= 0 && balloonCount <= 0 && !hasFlying)) {
                if (popCount <= targetPoints) {
                    GameGlobals.currentScreen = 8;
                    ui.playSound((byte) 4);
                }
            }
        } else {
            if (popCount >= targetPoints && !hasAnimating ||
                (popCount >= targetPoints && !hasFlying)) {

                // Challenge stages past 10 go to the final screen 24; otherwise screen 9 opens
                // with staged loading.
                GameGlobals.challengeStage++;

                if (GameGlobals.challengeStage > 10) {
                    GameGlobals.currentScreen = 24;
                    ui.playSound((byte) 3);
                } else {
                    GameGlobals.currentScreen = 9;
                    GameGlobals.stagedLoading = true;
                }
            } else if ((balloonsToShoot == 0 && !hasAnimating) ||
                       (balloonsToShoot >= 0 && balloonCount <= 0 && !hasFlying)) {
                if (popCount <= targetPoints) {
                    GameGlobals.currentScreen = 8;
                    ui.playSound((byte) 4);
                }
            }
        }

        // Loads the images for whichever end screen was chosen.
        if (GameGlobals.currentScreen == 9 || GameGlobals.currentScreen == 8 ||
            GameGlobals.currentScreen == 24 || GameGlobals.currentScreen == 25) {
            if (GameGlobals.gameMode == 8) {
                releaseStageImages(3);
            }
            loadImages(GameGlobals.currentScreen, GameGlobals.counter);
        }
    }

    /**
     * Draws a result or final message over infoBackground; leftId and rightId are the soft-key
     * labels, -1 for none.
     */
    private void drawMessage(Graphics g, int leftId, int rightId) {
        g.drawImage(infoBackground, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
        ui.textDrawer.setFont(GameScreen2.buttonsA);

        if (GameGlobals.gameMode == 1) {
            if (GameGlobals.currentScreen == 24) {
                GameScreen2.controls.layoutText(ui.textDrawer,
                        GameScreen2.texts.get(85), GameGlobals.screenWidth);
                GameScreen2.controls.draw(g, GameGlobals.screenWidth >> 6,
                        (GameGlobals.screenHeight >> 1) - 25, 17);
            } else {
                // Between stages text 89 is laid out, and on failure text 48 with a question mark
                // is drawn with a wobble, centred on the banner band.
                if (GameGlobals.currentScreen == 9) {
                    GameScreen2.controls.layoutText(ui.textDrawer,
                            GameScreen2.texts.get(89), GameGlobals.screenWidth);
                    GameScreen2.controls.draw(g, GameGlobals.screenWidth >> 6,
                            -ui.textDrawer.getHeight() + (GameGlobals.screenHeight >> 1), 17);
                }

                if (GameGlobals.currentScreen == 8) {
                    // Centres the text vertically in the banner drawn at y 5; a 40-high banner and
                    // 14-high text give 5 + 13 = 18.
                    int yPos = 5 + (bannerImage.getHeight() - ui.textDrawer.getHeight(
                            new StringBuffer(String.valueOf(GameScreen2.texts.get(48)))
                            .append("?").toString())) / 2;

                    // The banner graphic itself is drawn only for language codes 100 and 102.
                    if (PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 100 ||
                            PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 102) {
                        g.drawImage(bannerImage, GameGlobals.screenWidth >> 1, 5, 17);
                    }

                    int xPos = ui.textDrawer.getWidth(
                            new StringBuffer(String.valueOf(GameScreen2.texts.get(48)))
                            .append("?").toString());
                    drawText(g, new StringBuffer(String.valueOf(GameScreen2.texts.get(48)))
                            .append("?").toString(),
                            GameGlobals.screenWidth - xPos >> 1, yPos);
                }
            }
        } else {
            if (GameGlobals.currentScreen == 25) {
                GameScreen2.controls.layoutText(ui.textDrawer,
                        GameScreen2.texts.get(86), GameGlobals.screenWidth);
                GameScreen2.controls.draw(g, GameGlobals.screenWidth >> 6,
                        -(ui.textDrawer.getHeight() << 1) + (GameGlobals.screenHeight >> 1), 17);
            } else {
                if (PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 100 ||
                        PoppingManiaMIDlet.langCodes[PoppingManiaMIDlet.currentLang] == 102) {
                    g.drawImage(bannerImage, GameGlobals.screenWidth >> 1, 5, 17);
                }

                if (GameGlobals.currentScreen == 9) {
                    int xPos = ui.textDrawer.getWidth(GameScreen2.texts.get(88));
                    int yPos = 5 + (bannerImage.getHeight() -
                            ui.textDrawer.getHeight(GameScreen2.texts.get(88))) / 2;
                    drawText(g, GameScreen2.texts.get(88),
                            GameGlobals.screenWidth - xPos >> 1, yPos);
                }

                if (GameGlobals.currentScreen == 8) {
                    int xPos = ui.textDrawer.getWidth(
                            new StringBuffer(String.valueOf(GameScreen2.texts.get(48)))
                            .append("?").toString());
                    int yPos = 5 + (bannerImage.getHeight() -
                            ui.textDrawer.getHeight(
                            new StringBuffer(String.valueOf(GameScreen2.texts.get(48)))
                            .append("?").toString())) / 2;
                    drawText(g, new StringBuffer(String.valueOf(GameScreen2.texts.get(48)))
                            .append("?").toString(),
                            GameGlobals.screenWidth - xPos >> 1, yPos);
                }
            }
        }

        gameState.drawSoftKeys(leftId, rightId, g);
    }

    // 1文字ずつ上下にランダムに揺らして描く
    private void drawText(Graphics g, String text, int xPos, int yPos) {
        // Each character is drawn 0 or 2 pixels lower at random on every call, so the text jitters
        // from frame to frame; x advances by each character's width.
        int xOffset = xPos;

        for (int i = 0; i < text.length(); ++i) {
            int yOffset = yPos;
            char c = text.charAt(i);
            String charStr = String.valueOf(c);
            int offset = (randomBelow(2) == 1) ? 0 : 2;

            ui.textDrawer.drawString(g, charStr, xOffset, yOffset + offset, 20);
            xOffset += ui.textDrawer.charWidth(c);
        }
    }

    private void drawScoreScreen(Graphics g) {
        int yPos = menu.topY + (menu.topY >> 2);

        g.drawImage(backgroundBase, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
        g.drawImage(overlayImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);

        ui.textDrawer.setFont(GameScreen2.buttonsB);
        ui.textDrawer.drawString(g, GameScreen2.texts.get(54), GameGlobals.screenWidth >> 1, yPos, 5);

        yPos += 30;
        ui.textDrawer.setFont(GameScreen2.buttonsB);

        int step = ui.textDrawer.getHeight() + (ui.textDrawer.getHeight() >> 1);

        String scoreText = new StringBuffer(String.valueOf(GameScreen2.texts.get(58)))
                .append(" = ").append(Integer.toString(levelScore)).toString();
        ui.textDrawer.drawString(g, scoreText, GameGlobals.screenWidth >> 1, yPos, 17);
        yPos += step;

        scoreText = new StringBuffer(String.valueOf(GameScreen2.texts.get(59)))
                .append(" = ").append(Integer.toString(bonusPoints)).toString();
        ui.textDrawer.drawString(g, scoreText, GameGlobals.screenWidth >> 1, yPos, 17);
        yPos += step;

        scoreText = new StringBuffer(String.valueOf(GameScreen2.texts.get(60)))
                .append(" = ").append(Integer.toString(timeBonus)).toString();
        ui.textDrawer.drawString(g, scoreText, GameGlobals.screenWidth >> 1, yPos, 17);
        yPos += step;

        scoreText = new StringBuffer(String.valueOf(GameScreen2.texts.get(61)))
                .append(" = ").append(Integer.toString(GameGlobals.roundScore)).toString();
        ui.textDrawer.drawString(g, scoreText, GameGlobals.screenWidth >> 1, yPos, 17);

        gameState.drawSoftKeys(38, -1, g);
    }

    /**
     * Scores one popped balloon by type and sets hangOffset, where that type's burst frames start
     * in the image.
     */
    private void applyBalloonScore(int type) {
        switch (type) {
        case 10: {
            hangOffset = 30;
            break;
        }
        case 9: {
            hangOffset = 62;
            break;
        }
        // Type 8 in normal mode gives 10 points, 3 more throws and 3 streak bonus.
        case 8: {
            if (GameGlobals.gameMode != 1) {
                levelScore += 10;
                balloonsToShoot += 3;
                streakBonus += 3;
            }
            hangOffset = 287;
            break;
        }
        // Type 7 slows balloons by 1 (never below 1) and starts the linger count in normal mode;
        // at speed 2 a hit gives 1.
        case 7: {
            levelScore += 10;
            lingerFrames = 0;

            if (GameGlobals.gameMode == 1) {
                lingering = false;
            } else {
                lingering = true;
                scrollSpeed--;

                if (scrollSpeed == 0) {
                    scrollSpeed = 1;
                }
            }

            hangOffset = 18;
            break;
        }
        // Types 1 to 6 give 20 points each; their offsets step by 34, from 225 for type 1 down to
        // 55 for type 6.
        case 6: {
            levelScore += 20;
            hangOffset = 55;
            break;
        }
        case 5: {
            levelScore += 20;
            hangOffset = 89;
            break;
        }
        case 4: {
            levelScore += 20;
            hangOffset = 123;
            break;
        }
        case 3: {
            levelScore += 20;
            hangOffset = 157;
            break;
        }
        case 2: {
            levelScore += 20;
            hangOffset = 191;
            break;
        }
        case 1: {
            levelScore += 20;
            hangOffset = 225;
            break;
        }
        // Type 0 in normal mode costs 5 points and speeds balloons by 2, capped at 5; from 2 it
        // goes to 4.
        case 0: {
            if (GameGlobals.gameMode != 1) {
                levelScore -= 5;
                scrollSpeed += 2;

                if (scrollSpeed > 5) {
                    scrollSpeed = 5;
                }
            }

            hangOffset = 259;
            break;
        }
        }
    }

    /**
     * Level intro over the backdrops. Normal mode shows the level number and the target pops;
     * challenge mode shows the stage number and stage text 62 + stage - 1, so stage 10 uses 71.
     */
    private void drawLevelIntro(Graphics g) {
        g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
        g.drawImage(backgroundBase, 0, 0, 20);
        g.drawImage(pauseBackground, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);

        if (GameGlobals.gameMode == 0) {
            String text = new StringBuffer(String.valueOf(GameScreen2.texts.get(119)))
                    .append(Integer.toString(GameGlobals.difficulty)).toString();
            ui.textDrawer.drawString(g, text, GameGlobals.screenWidth >> 1,
                    (GameGlobals.screenHeight >> 1) - (ui.textDrawer.getHeight() << 1), 5);

            text = new StringBuffer(String.valueOf(GameScreen2.texts.get(52)))
                    .append(Integer.toString(targetPoints))
                    .append(" ").append(GameScreen2.texts.get(53)).toString();
            GameScreen2.controls.layoutText(ui.textDrawer, text,
                    GameGlobals.screenWidth - (GameGlobals.screenWidth >> 2));
            GameScreen2.controls.draw(g, GameGlobals.screenWidth >> 3,
                    (GameGlobals.screenHeight - (ui.textDrawer.getHeight() << 1)) >> 1, 17);

            gameState.drawSoftKeys(38, -1, g);
        } else {
            String modeText = new StringBuffer(String.valueOf(GameScreen2.texts.get(84)))
                    .append(" ").append(GameGlobals.challengeStage).toString();
            ui.textDrawer.drawString(g, modeText, GameGlobals.screenWidth >> 1,
                    (GameGlobals.screenHeight >> 1) - (ui.textDrawer.getHeight() << 1), 5);

            String levelText = GameScreen2.texts.get(62 + GameGlobals.challengeStage - 1);
            GameScreen2.controls.layoutText(ui.textDrawer, levelText,
                    GameGlobals.screenWidth - (GameGlobals.screenWidth >> 3));
            GameScreen2.controls.draw(g, (GameGlobals.screenWidth >> 4) + 3,
                    (GameGlobals.screenHeight - (ui.textDrawer.getHeight() << 1)) >> 1, 17);

            gameState.drawSoftKeys(38, -1, g);
        }
    }

    /**
     * Band 4 edge widths wide centred on Layout.rightColumnX, from the top down to the bottom of
     * the lower meter cap: 175 + rope length + cap height.
     */
    private void computeLineBounds() {
        lineLeft = Layout.rightColumnX - (groundEdgeImage.getWidth() << 1);
        lineTop = 0;
        lineWidth = groundEdgeImage.getWidth() << 2;
        lineBottom = 175 + ropeSprite.getAnimationLength(0) + groundEdgeImage.getHeight();
    }

}
