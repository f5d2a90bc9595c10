/*
 * Runs a two-car networked race on one track. loadAssets builds the scenery, gates, cars and HUD
 * data. update advances a phase state machine. draw renders a scrolling 2D panorama under the 3D
 * scene, and drawHud copies the back buffer to the screen. The host simulates both cars from its
 * own keys and the keys the client sends, then sends back four floats per car. The client only
 * sends its keys and applies the state it receives. Held keys come from KeyInput.keyState for
 * driving, and fresh presses from savedKeyState for the start press and the prompt.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RaceState extends GameCanvasBase {

    public static Matrix4 scratch = new Matrix4();
    public int phase = 0;
    public Model3D trackModel = null;
    public Model3D treesModel = null;
    public Model3D envModel = null;
    public Track trackSpline = null;
    public Model3D startGate = null;
    public Model3D finishGate = null;
    /**
     * elapsed, simTime and startTime share the GameCanvasBase.tickTime scale. simTime counts in
     * 33-unit steps from startTime.
     */
    public int elapsed;
    public int simTime;
    public int startTime;
    /**
     * KeyInput enables drag steering in this scene only when this equals 1.
     */
    public int cameraOffset = 40;
    public ParticleSystem snowEffect = null;
    public Image background = null;
    private int[] hudY;
    private int[] hudX;
    private int halfWidth;
    private int halfHeight;
    public int[] fillPixels = null;
    private Image[] countdownImages = null;
    private int[] hudFrames;
    public int[] countdownOffsets = null;
    /**
     * draw shows the start gate below 75 and the finish gate from 75 on.
     */
    public int progress;
    /**
     * Indexed by slot. playerIndex and opponentIndex say which slot belongs to this device.
     */
    protected Car[] cars = new Car[2];
    public int playerIndex;
    public int opponentIndex;
    public float heading;

    public RaceState() {
        new Random();
        this.phase = 0;
    }

    public void loadAssets() {
        try {
            if (Volume.soundOn) {
                GameState.volume.play();
            }
            // No image on the M3G Background, so the 2D panorama drawn in drawBackground stays
            // visible behind the 3D scene.
            GameCanvasBase.background.setImage(null);
            // Scenery files are chosen by mapIndex % 6, while the spline file below uses the full
            // mapIndex. For example, map 7 uses bg1 and track1 with spline k27.
            background = Image.createImage("/bg" + GameState.mapIndex % 6 + ".png");
            Image.createImage("/lens4.png");
            Image.createImage("/lens0.png");
            Image.createImage("/lens1.png");
            Image.createImage("/lens2.png");
            Image.createImage("/lens3.png");
            Image.createImage("/7s_Speedometer.png");
            Image.createImage("/7s_hudStrip.png");
            Image.createImage("/7s_Strip1.png");
            Image.createImage("/7s_Strip2.png");
            Image.createImage("/7s_back.png");
            Image.createImage("/7s_carDamage.png");
            Image.createImage("/7s_Left.png");
            Image.createImage("/7s_Right.png");
            Image.createImage("/7s_HudNumFont.png");
            Image.createImage("/7s_Won.png");
            Image.createImage("/7s_Lost.png");
            Image.createImage("/7s_HeadingStrip.png");
            Image.createImage("/7s_MenuBG.png");
            Image.createImage("/7s_HudNumFont_Red.png");
            Image.createImage("/worngWay.png");
            Image.createImage("/7s_ok.png");
            Image.createImage("/7s_GoldCup.png");
            Image.createImage("/7s_SilverCup.png");
            Image.createImage("/7s_BronzeCup.png");
            countdownImages = new Image[4];
            countdownOffsets = new int[4];
            for (int i = 0; i < countdownImages.length; i++) {
                countdownImages[i] = Image.createImage("/7s_" + i + ".png");
                // Each countdown image starts at the negative of its own width.
                countdownOffsets[i] = -countdownImages[i].getWidth();
            }
            try {
                // screenWidth is the rotated buffer's width. At 320 by 240 the tint buffer holds
                // 160 * 120 = 19200 pixels of translucent (alpha 0x44) dark blue.
                halfWidth = GameState.screenWidth >> 1;
                halfHeight = GameState.screenHeight >> 1;
                fillPixels = new int[halfWidth * halfHeight];
                for (int i = 0; i < fillPixels.length; i++) {
                    fillPixels[i] = 0x44000088;
                }
                Image.createRGBImage(fillPixels, halfWidth, halfHeight, true);
            } catch (Exception ex) {
                System.out.println(" Image.createRGBImage problem ");
            }
            hudFrames = new int[5];
            hudX = new int[5];
            hudY = new int[5];
            hudFrames[0] = 35;
            hudFrames[1] = 36;
            hudFrames[4] = 15;
            hudFrames[2] = 49;
            hudFrames[3] = 50;
            // With screenHeight 240, slot 0 sits at y 60 and slot 4 at y 180, each slot 5 pixels
            // further right.
            for (int i = 0; i < hudFrames.length; i++) {
                hudX[i] = 2 + i * 5;
                hudY[i] = GameState.screenHeight - 30 - (hudFrames.length - i) * 30;
            }
            // With color clearing off, Graphics3D.clear leaves the color buffer alone, so the
            // panorama survives the clear.
            GameCanvasBase.background.setColorClearEnable(false);
        } catch (Exception e) {
            System.out.println("game " + e);
        }
        // The far plane shrinks from 2000 to 800 for the race.
        GameCanvasBase.camera.setPerspective(90.0f, 0.1f, 800.0f);
        trackModel = new Model3D(ModelLoader.loadModel("/track" + GameState.mapIndex % 6 + ".m3g"));
        treesModel = new Model3D(ModelLoader.loadModel("/trees" + GameState.mapIndex % 6 + ".m3g"));
        envModel = new Model3D(ModelLoader.loadModel("/env" + GameState.mapIndex % 6 + ".m3g"));
        trackSpline = new Track(ModelLoader.loadData("/k2" + GameState.mapIndex + ".sp"));
        startGate = new Model3D(ModelLoader.loadModel("/7s_StartGate.m3g"));
        // Both gates stand at spline node 0, lowered 2 units, and draw picks one of them.
        startGate.setPosition(trackSpline.nodes[0].position.x, trackSpline.nodes[0].position.y - 2, trackSpline.nodes[0].position.z);
        finishGate = new Model3D(ModelLoader.loadModel("/7s_FinishGate.m3g"));
        finishGate.setPosition(trackSpline.nodes[0].position.x, trackSpline.nodes[0].position.y - 2, trackSpline.nodes[0].position.z);
        // Entries 0, 4 and 8 of each gate's matrix take node 0's direction vector.
        startGate.matrix[0] = trackSpline.nodes[0].direction.x;
        startGate.matrix[4] = trackSpline.nodes[0].direction.y;
        startGate.matrix[8] = trackSpline.nodes[0].direction.z;
        finishGate.matrix[0] = trackSpline.nodes[0].direction.x;
        finishGate.matrix[4] = trackSpline.nodes[0].direction.y;
        finishGate.matrix[8] = trackSpline.nodes[0].direction.z;
        System.gc();

        if (GameState.isHost) {
            playerIndex = 0;
            opponentIndex = 1;
        } else {
            playerIndex = 1;
            opponentIndex = 0;
        }

        GameCanvasBase.background.setColor(0x636C06);
        Vec3 startPos, aheadPos;

        // Slot 0 is always Car(1) and slot 1 Car(2), whichever side this device plays. This keeps
        // the slot-indexed network state meaning the same car on both devices.
        if (GameState.isHost) {
            playerIndex = 0;
            opponentIndex = 1;
            cars[playerIndex] = new Car(1);
            cars[opponentIndex] = new Car(2);
        } else {
            playerIndex = 1;
            opponentIndex = 0;
            cars[playerIndex] = new Car(2);
            cars[opponentIndex] = new Car(1);
        }
        cars[playerIndex].track = trackSpline;
        cars[opponentIndex].track = trackSpline;
        // The player starts on node 0 and the opponent 20 units against node 0's direction.
        // Example: direction (0, 0, 1) and node 0 at the origin put the opponent at (0, 0, -20).
        // On the client, the host's state overwrites both positions once messages arrive.
        startPos = new Vec3(trackSpline.nodes[0].position);
        cars[playerIndex].setPosition(startPos.x, startPos.y, startPos.z);
        Vec3 forward = trackSpline.nodes[0].direction.normalized();
        aheadPos = startPos.add(forward.scale(-20));
        cars[opponentIndex].setPosition(aheadPos.x, aheadPos.y, aheadPos.z);
        snowEffect = new ParticleSystem("/snow.png");
        cameraOffset = 50;
        cars[playerIndex].init();
        cars[opponentIndex].init();
        new Vec3(trackSpline.nodes[20].position.x, trackSpline.nodes[20].position.y, trackSpline.nodes[20].position.z);
        Vec3 playerPos = new Vec3(trackSpline.nodes[20].position);
        trackSpline.nodes[20].direction.normalized();
        playerPos.add(forward.scale(50));
        GameCanvasBase.background.setColorClearEnable(false);
    }

    /**
     * Reacts to a fresh 0x10 press: it restarts the race clock, publishes the start time to
     * GameState and returns to phase 0.
     */
    public final void syncStartTime() {
        int startMask = 0x10;
        if ((KeyInput.savedKeyState & startMask) != 0) {
            startTime = GameCanvasBase.tickTime;
            GameState.raceStartTime = startTime;
            simTime = 0;
            phase = 0;
            // Clearing the press stops the same frame's later checks from seeing it again.
            KeyInput.savedKeyState = 0;
        }
    }

    public void update() {
        switch (phase) {
            case 0:
                int controlMask = 0x40;
                // The clock advances by tickStep on each call, so race time follows frames rather
                // than wall time.
                GameCanvasBase.tickTime += GameCanvasBase.tickStep;
                elapsed = GameCanvasBase.tickTime - startTime;
                float dt = 0;
                // Advance the simulation in fixed 33 ms steps.
                while (elapsed - simTime > 0) {
                    simTime += 33;
                    dt += 0.022f;
                }
                if (!snowEffect.started) {
                    snowEffect.start();
                }
                if (dt > 0) {
                    if (!GameState.isHost) {
                        // Client: send own keys, apply the state computed by the host.
                        byte[] outMsg = Codec.encodeKeys(KeyInput.keyState);

                        Network.outgoing.send(outMsg);
                        byte[] inMsg;
                        // With no message, the method returns and both cars stay where they were
                        // for this frame.
                        if ((inMsg = Network.incoming.receive()) == null) {
                            return;
                        }

                        float[] inState = Codec.decodeState(inMsg);

                        for (int i = 0; i < 2; i++) {
                            // Per slot: posX, posZ, matrix[2], matrix[10], in the order the host
                            // packs them below.
                            cars[i].setNetState(inState[i * 4 + 0], inState[i * 4 + 1], inState[i * 4 + 2], inState[i * 4 + 3]);
                            cars[i].updateTransform();
                        }
                        cars[playerIndex].updateCamera();
                    } else {
                        // Host: simulate both cars and send their state to the client.
                        if (phase == 1) {
                            return;
                        }
                        byte[] remoteData = Network.incoming.receive();
                        int remoteKeys = 0;
                        // With no client message, remoteKeys stays 0 and the opponent car gets no
                        // keys this step.
                        if (remoteData != null) {
                            remoteKeys = Codec.decodeKeys(remoteData);
                        }

                        // remoteKeys is the client's keyState, so a client touch press (0x3E8,
                        // which includes 0x40) also opens the prompt.
                        if ((remoteKeys & controlMask) != 0) {
                            phase = 1;
                        }

                        // Transforms are refreshed before keys and simulation, and the camera
                        // follows only this device's car.
                        cars[playerIndex].updateTransform();
                        cars[opponentIndex].updateTransform();

                        cars[playerIndex].setKeys(KeyInput.keyState);
                        cars[opponentIndex].setKeys(remoteKeys);
                        cars[playerIndex].simulate(dt);
                        cars[opponentIndex].simulate(dt);
                        cars[playerIndex].postUpdate();
                        cars[opponentIndex].postUpdate();
                        cars[playerIndex].updateCamera();

                        // Twelve slots are allocated, and the loop fills the first eight.
                        float[] outState = new float[12];
                        for (int i = 0; i < 2; i++) {
                            outState[i * 4 + 0] = cars[i].posX;
                            outState[i * 4 + 1] = cars[i].posZ;
                            outState[i * 4 + 2] = cars[i].matrix[2];
                            outState[i * 4 + 3] = cars[i].matrix[10];
                        }

                        byte[] stateBytes = Codec.encodeState(outState);
                        Network.outgoing.send(stateBytes);
                    }
                }

                break;
            case 1:
                // Fresh 0x10 or 0x40 leaves for the car menu (scene 1) with its state set to 0,
                // while 0x20 returns to racing.
                if ((KeyInput.savedKeyState & 0x10) != 0 || (KeyInput.savedKeyState & 0x40) != 0) {
                    CarMenuScreen.state = 0;
                    GameState.sceneChanger.requestScene(1);
                } else if ((KeyInput.savedKeyState & 0x20) != 0) {
                    phase = 0;
                }
                return;
            case 2:
            case 3:
                // Only the camera moves until a start press arrives.
                syncStartTime();
                cars[playerIndex].updateCamera();
                return;
            case 4:
                if ((KeyInput.savedKeyState & 0x10) != 0 || (KeyInput.savedKeyState & 0x40) != 0) {
                    // Sets the car menu state but requests no scene change.
                    CarMenuScreen.state = 9;
                }
                break;
        }
    }

    public void draw() {
        drawBackground(GameCanvasBase.bufferGraphics);
        try {
            GameCanvasBase.graphics3D.bindTarget(GameCanvasBase.bufferGraphics);
            // Clears only depth here because color clearing is off, so the panorama from
            // drawBackground stays.
            GameCanvasBase.graphics3D.clear(GameCanvasBase.background);
            envModel.render();
            trackModel.render();
            if (progress < 75) {
                startGate.render();
            } else {
                finishGate.render();
            }
            cars[playerIndex].render();
            cars[opponentIndex].render();

            // Trees are drawn last, after the cars.
            treesModel.render();
            GameCanvasBase.graphics3D.releaseTarget();
        } catch (Exception e) {
            System.out.println("error:" + e);
            e.printStackTrace();
        }

    }

    public void drawHud() {
        // The frame rate is drawn at (30, 10) before the buffer is copied.
        textFont.drawDigits(framesPerSecond, 30, 10);
        switch (phase) {
            case 1:
                // Centred the same way as the pause text in KeyInput.
                textFont.drawLine(18, (GameState.screenWidth >> 1) - (textFont.getLineWidth(18) >> 1), (GameState.screenHeight >> 1) - 10);
                break;
        }
        // The single copy of this frame to the screen, rotated 90 degrees to match the buffer's
        // landscape layout.
        screenGraphics.drawRegion(bufferImage, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
    }

    public final void onHide() {
    }

    public final void drawBackground(Graphics graphics) {
        // The heading comes from entries 2 and 10 of the camera matrix, the same two entries the
        // host sends for each car.
        heading = MathUtil.angle(GameCanvasBase.camera.matrix[2], GameCanvasBase.camera.matrix[10]);
        // A 90 degree turn scrolls one buffer width. Example: screenWidth 320 and heading 45 give
        // (225 * 320) / 90 = 800; with a 512 wide image, 800 % 512 = 288.
        int offset = (int) (((heading + 180) * GameState.screenWidth) / 90.0f);
        // Java's % keeps the sign, so a heading below -180 gives a negative offset. The loop below
        // still covers the buffer because it starts at that offset.
        offset = offset % background.getWidth();
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // This tile ends at offset and covers the strip left of it.
        graphics.drawImage(
                background,
                offset - background.getWidth(),
                0,
                Graphics.LEFT | Graphics.TOP);
        // Further tiles are placed one image width apart until the buffer's right edge is passed.
        while (offset < GameState.screenWidth) {
            graphics.drawImage(background,
                    offset,
                    0,
                    Graphics.LEFT | Graphics.TOP);
            offset += background.getWidth();
        }
    }
}
