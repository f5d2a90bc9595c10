/*
 * Runs the front-end menu pages numbered 0 to 13 and the rising-balloon animation behind them.
 * showMenu builds a page in MenuModel, either as a list of label ids with select targets or as a
 * text page whose text goes to the HUD. onIndex turns key codes into cursor moves, select or
 * goBack, and these in turn call showMenu with the next page. render draws the background, then
 * either balloons or a frame or overlay image, then the menu or the connect screen. onFocus loads
 * images and builds the balloons that render needs, and releaseImages drops them when play starts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PoppingManiaMIDlet;

public final class GameScene extends Screen {
   public GameGlobals globals;
   /**
    * Gallery picture number; onIndex keeps it in 1..5, wrapping at both ends, and showMenu resets
    * it to 1 on entering page 12.
    */
   public static byte gallerySelection = 1;
   public GameScreen2 screen;
   public MenuModel menuModel;
   public Image backgroundImage;
   public Image balloonImage;
   public Image frameImage;
   public Image overlayImage;
   public ConnectScreen connectScreen;
   /**
    * Ring of 7 balloon slots; each slot, once high enough, spawns the next index modulo 7. It is
    * null until onFocus builds it and after releaseImages clears it.
    */
   public TileInfo[] balloons;
   /**
    * Static so the page survives recreation of the scene; render also copies it into
    * GameGlobals.menuPage every frame.
    */
   public static int currentMenu;
   /**
    * Page shown before the latest showMenu; page 1 checks it to stop sound only when entered from
    * page 0.
    */
   public int previousMenu;
   /**
    * Horizontal offsets of each balloon colour in balloonImage, indexed by type 0..6 from
    * randomSpriteIndex, 12 px apart to match the 12 px wide clip in drawBalloons.
    */
   public static final int[] SPRITE_OFFSETS = new int[]{84, 72, 60, 48, 36, 24, 12, 0};
   /**
    * Consulted only by the main page layout with upsell and without gallery; onFocus and leaving
    * page 11 set it to true.
    */
   private static boolean playMenuSound = true;

   /**
    * Takes the shared GameGlobals from the screen payload and hands it to MenuModel and
    * ConnectScreen, so all three read and write the same state.
    */
   public GameScene() {
      this.globals = (GameGlobals)getPayload();
      Options.timeoutMs = 70L;
      Options.enabled = true;
      this.screen = GameScreen2.instance;
      GameGlobals.highlightedRow = 0;
      this.menuModel = new MenuModel(this.globals);
      this.connectScreen = new ConnectScreen(this.globals);
   }

   private void showMenu(int menu, boolean resetSelection) {
      // A page of -1 falls back to main page 0 with its cursor reset.
      if(menu == -1) {
         this.previousMenu = 0;
         currentMenu = 0;
         menu = 0;
         resetSelection = true;
      }

      this.previousMenu = currentMenu;
      currentMenu = menu;
      this.menuModel.setPadding(8);
      this.menuModel.setScroll(0);
      if(resetSelection) {
         // cursors[menu] must exist for every page number reachable here, 0..13.
         this.menuModel.cursors[menu].resetValue();
      }

      // Default count of 6; list pages overwrite it with their label count, while text pages keep
      // it.
      this.menuModel.setItemCount(6);
      // ConnectScreen reads the active page number through this static field.
      ConnectScreen.action = menu;
      switch(menu) {
      case 0: {
         int count;
         int[] labels;
         int[] targets;
         // Four main layouts come from upsellActive and galleryEnabled: upsell inserts a
         // more-games entry at index 1 leading to page 11, and gallery inserts label 24 leading to
         // page 12.
         if(PoppingManiaMIDlet.upsellActive) {
            int moreGamesLabel;
            // The configured name is matched case-insensitively to pick a fixed label; any other
            // name uses label 19.
            if(PoppingManiaMIDlet.moreGamesName.equalsIgnoreCase("MORE GLU GAMES")) {
               moreGamesLabel = 116;
            } else if(PoppingManiaMIDlet.moreGamesName.equalsIgnoreCase("GET MORE GAMES")) {
               moreGamesLabel = 117;
            } else {
               moreGamesLabel = 19;
            }

            if(PoppingManiaMIDlet.galleryEnabled) {
               labels = new int[]{14, moreGamesLabel, 24, 15, 16, 17, 18, 20};
               targets = new int[]{7, 11, 12, 1, 2, 3, 8, 4};
               // The entry with label 18 leads to page 8 when the leaderboard flag is the string
               // "true" and the URL is non-empty, otherwise to page 5. Its slot shifts with the
               // layout: index 6 here, 5 without gallery or without upsell, 4 without both.
               if(PoppingManiaMIDlet.leaderboardEnable.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
                  targets[6] = 8;
               } else {
                  targets[6] = 5;
               }

               count = labels.length;
               this.menuModel.setItemCount(count);
               this.menuModel.configure(menu, labels, targets, -1, -1, count, -1, -1, -1, -1);
               this.menuModel.setItems(menu, labels, count);
               this.screen.playSound((byte)0);
               return;
            }

            labels = new int[]{14, moreGamesLabel, 15, 16, 17, 18, 20};
            targets = new int[]{7, 11, 1, 2, 3, 8, 4};
            if(PoppingManiaMIDlet.leaderboardEnable.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
               targets[5] = 8;
            } else {
               targets[5] = 5;
            }

            count = labels.length;
            this.menuModel.setItemCount(count);
            this.menuModel.configure(menu, labels, targets, -1, -1, count, -1, -1, -1, -1);
            this.menuModel.setItems(menu, labels, count);
            // Only this layout consults playMenuSound; the other three call playSound
            // unconditionally.
            if(playMenuSound) {
               this.screen.playSound((byte)0);
            }

            return;
         }

         if(PoppingManiaMIDlet.galleryEnabled) {
            labels = new int[]{14, 24, 15, 16, 17, 18, 20};
            targets = new int[]{7, 12, 1, 2, 3, 8, 4};
            if(PoppingManiaMIDlet.leaderboardEnable.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
               targets[5] = 8;
            } else {
               targets[5] = 5;
            }

            count = labels.length;
            this.menuModel.setItemCount(count);
            this.menuModel.configure(menu, labels, targets, -1, -1, count, -1, -1, 0, -1);
            this.menuModel.setItems(menu, labels, count);
            this.screen.playSound((byte)0);
            return;
         }

         labels = new int[]{14, 15, 16, 17, 18, 20};
         targets = new int[]{7, 1, 2, 3, 8, 4};
         if(PoppingManiaMIDlet.leaderboardEnable.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
            targets[4] = 8;
         } else {
            targets[4] = 5;
         }

         count = labels.length;
         this.menuModel.setItemCount(count);
         this.menuModel.configure(menu, labels, targets, -1, -1, count, -1, -1, 0, -1);
         this.menuModel.setItems(menu, labels, count);
         this.screen.playSound((byte)0);
         return;
      }
      case 1: {
         // Sound is stopped only when arriving from the main page; coming back from elsewhere
         // leaves it as it is.
         if(this.previousMenu == 0) {
            this.screen.stopSound();
         }

         // The first label is whatever GameGlobals.soundLabel holds; select on this page
         // switches it between 10 and 11.
         int[] labels = new int[]{GameGlobals.soundLabel, 12};
         int[] targets = new int[]{1, 9};
         int count = labels.length;
         this.menuModel.setItemCount(count);
         this.menuModel.configure(menu, labels, targets, 15, -1, count, -1, 0, -1, 1);
         this.menuModel.setItems(menu, labels, count);
         return;
      }
      case 2: {
         this.screen.stopSound();
         // Visible line count is the usable height over line spacing; for example height 200,
         // offsetY 10 and spacing 15 give 180 / 15 = 12 lines, and the HUD is given 14.
         int lines = (this.menuModel.area.height - (GameGlobals.offsetY << 1)) / GameGlobals.lineSpacing;
         String text = GameScreen2.texts.get(55);
         this.screen.hud.setText(text, lines + 2);
         this.menuModel.configure(menu, null, null, 16, -1, 0, -1, 0, -1, 1);
         return;
      }
      case 3: {
         this.screen.stopSound();
         // The about text joins the MIDlet name, text 29 followed by the MIDlet-Version
         // application property, and text 30, on three lines.
         String text = PoppingManiaMIDlet.midletName + "\n" + GameScreen2.texts.get(29) + PoppingManiaMIDlet.instance.getAppProperty("MIDlet-Version") + "\n" + GameScreen2.texts.get(30);
         int lines = (this.menuModel.area.height - (GameGlobals.offsetY << 1)) / GameGlobals.lineSpacing;
         this.screen.hud.setText(text, lines + 2);
         this.menuModel.configure(menu, null, null, 17, -1, 0, -1, 0, -1, 1);
         return;
      }
      case 4:
         this.screen.stopSound();
         // The exit prompt is laid out at full screen width, then centred vertically: with
         // screenHeight 320, offsetY 20 and height 100, textTop = (310 - 100) >> 1 = 105.
         GameScreen2.controls.layoutText(this.screen.textDrawer, GameScreen2.texts.get(23), GameGlobals.screenWidth);
         MenuModel.textHeight = GameScreen2.controls.getHeight();
         MenuModel.textTop = ((GameGlobals.screenHeight - (GameGlobals.offsetY >> 1)) - MenuModel.textHeight) >> 1;
         this.menuModel.configure(menu, null, null, -1, -1, 0, -1, 0, 2, 3);
         return;
      case 5:
         this.screen.stopSound();
         // Marking the connection done makes render draw the frame and globals.menu instead of the
         // connecting animation; the title is 46 with a configured leaderboard, else 18.
         this.connectScreen.done = true;
         if(PoppingManiaMIDlet.leaderboardEnable.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
            this.menuModel.configure(menu, null, null, 46, -1, 0, -1, 8, -1, 1);
            return;
         }

         this.menuModel.configure(menu, null, null, 18, -1, 0, -1, 0, -1, 1);
         return;
      case 6:
         // Starts the connection; render shows drawConnecting until connectScreen.done becomes
         // true.
         this.connectScreen.start();
         this.menuModel.configure(menu, null, null, 49, -1, 0, -1, 8, -1, 1);
         return;
      case 7: {
         this.screen.stopSound();
         // In select, label 94 chooses gameMode 0 and label 95 chooses gameMode 1.
         int[] labels = new int[]{94, 95};
         int count = labels.length;
         this.menuModel.setItemCount(count);
         // The targets depend on savedLevel and challengeStage; -1 entries lead nowhere. The
         // branches are tested in order, so the first match wins. When savedLevel is 1 and
         // challengeStage is 0, or when savedLevel is below 1, no items are set and only the earlier
         // setItemCount(2) applies.
         if(GameGlobals.challengeStage >= 1 && GameGlobals.savedLevel > 1) {
            int[] targets = new int[]{10, 10};
            this.menuModel.configure(menu, labels, targets, 93, -1, count, -1, 0, -1, 1);
            this.menuModel.setItems(menu, labels, count);
            return;
         } else if(GameGlobals.savedLevel > 1 && GameGlobals.challengeStage == -1) {
            int[] targets = new int[]{10, 13};
            this.menuModel.configure(menu, labels, targets, 93, -1, count, -1, 0, -1, 1);
            this.menuModel.setItems(menu, labels, count);
            return;
         } else if(GameGlobals.savedLevel == 1 && GameGlobals.challengeStage > 1) {
            int[] targets = new int[]{-1, 10};
            this.menuModel.configure(menu, labels, targets, 93, -1, count, -1, 0, -1, 1);
            this.menuModel.setItems(menu, labels, count);
            return;
         } else if(GameGlobals.savedLevel == 1 && GameGlobals.challengeStage == 1) {
            int[] targets = new int[]{-1, -1};
            this.menuModel.configure(menu, labels, targets, 93, -1, count, -1, 0, -1, 1);
            this.menuModel.setItems(menu, labels, count);
            return;
         } else {
            if(GameGlobals.savedLevel == 1 && GameGlobals.challengeStage == -1) {
               int[] targets = new int[]{-1, 13};
               this.menuModel.configure(menu, labels, targets, 93, -1, count, -1, 0, -1, 1);
               this.menuModel.setItems(menu, labels, count);
            }

            return;
         }
      }
      case 8: {
         this.screen.stopSound();
         int[] labels = new int[]{46, 49};
         int[] targets = new int[]{5, 6};
         int count = labels.length;
         this.menuModel.setItemCount(count);
         this.menuModel.configure(menu, labels, targets, 18, -1, count, -1, 0, -1, 1);
         this.menuModel.setItems(menu, labels, count);
         return;
      }
      case 9: {
         this.screen.stopSound();
         // Same visible-line formula as page 2, passed through MathUtil.adjust before the margin
         // of 2 is added.
         int lines = MathUtil.adjust((this.menuModel.area.height - (GameGlobals.offsetY << 1)) / GameGlobals.lineSpacing);
         String text = GameScreen2.texts.get(13);
         this.screen.hud.setText(text, lines + 2);
         this.menuModel.configure(menu, null, null, -1, 0, -1, 1, 1, 2, 3);
         return;
      }
      case 10: {
         this.screen.stopSound();
         int lines = MathUtil.adjust((this.menuModel.area.height - (GameGlobals.offsetY << 1)) / GameGlobals.lineSpacing);
         String text = GameScreen2.texts.get(43);
         this.screen.hud.setText(text, lines + 2);
         this.menuModel.configure(menu, null, null, -1, 0, -1, -1, -1, 2, 3);
         return;
      }
      case 11: {
         this.screen.stopSound();
         int lines = MathUtil.adjust((this.menuModel.area.height - (GameGlobals.offsetY << 1)) / GameGlobals.lineSpacing);
         String text = GameScreen2.texts.get(41);
         // This page gives the HUD a margin of 3 lines rather than 2.
         this.screen.hud.setText(text, lines + 3);
         this.menuModel.configure(menu, null, null, -1, -1, 0, 0, 0, 2, 3);
         return;
      }
      case 12:
         this.screen.stopSound();
         // The gallery restarts at picture 1 and loads its back and next images only when they are
         // null. releaseImages then drops the balloon and frame images but keeps the overlay and
         // background, because currentMenu is already 12.
         gallerySelection = 1;
         this.menuModel.configure(menu, null, null, 24, -1, 0, -1, 0, -1, 1);
         if(GameGlobals.backImage == null) {
            GameGlobals.backImage = SpriteLoader.loadImage(22528);
         }

         if(GameGlobals.nextImage == null) {
            GameGlobals.nextImage = SpriteLoader.loadImage(22529);
         }

         this.releaseImages();
         return;
      case 13: {
         // Unlike the other text pages, this one leaves sound playing and gives a margin of 10
         // lines.
         int lines = MathUtil.adjust((this.menuModel.area.height - (GameGlobals.offsetY << 1)) / GameGlobals.lineSpacing);
         String text = GameScreen2.texts.get(83);
         this.screen.hud.setText(text, lines + 10);
         this.menuModel.configure(menu, null, null, -1, -1, 0, -1, 7, -1, 1);
      }
      }

   }

   /**
    * Losing activity drops only the background image; loadImages restores it on the next onFocus.
    */
   public final void onActive(boolean active) {
      if(!active && this.backgroundImage != null) {
         this.backgroundImage = null;
      }

   }

   /**
    * Each image is loaded only while its field is null, so repeat calls reload just what
    * releaseImages or onActive dropped.
    */
   private void loadImages() {
      if(this.balloonImage == null) {
         this.balloonImage = SpriteLoader.loadImage(7168);
      }

      if(this.backgroundImage == null) {
         this.backgroundImage = SpriteLoader.loadImage(4096);
      }

      if(this.frameImage == null) {
         this.frameImage = SpriteLoader.loadImage(14342);
      }

      if(this.overlayImage == null) {
         this.overlayImage = SpriteLoader.loadImage(12292);
      }

   }

   public final void onFocus(boolean background) {
      playMenuSound = true;
      // With background false, images are reloaded, the balloon ring is built once, and the
      // current page is rebuilt without resetting its cursor.
      if(!background) {
         this.loadImages();
         if(this.balloons == null) {
            // active means "alive", and frameIndex is the release threshold.
            this.balloons = new TileInfo[7];

            for(int index = 0; index < 7; ++index) {
               this.balloons[index] = new TileInfo();
               this.balloons[index].frameIndex = 0;
               this.balloons[index].active = true;
               this.balloons[index].spriteX = 0;
               this.balloons[index].x = 0;
               this.balloons[index].y = 0;
               this.balloons[index].type = 0;
            }

            // Only slot 0 starts moving; the others are spawned one after another by
            // updateBalloons, and slot 0 is then placed at y 320.
            this.spawnBalloon(0);
            this.balloons[0].y = 320;
         }

         this.menuModel.setInsets(8, 15);
         this.showMenu(currentMenu, false);
         // showMenu may have changed the cursor, so the saved highlighted row is applied after it.
         this.menuModel.cursors[currentMenu].value = GameGlobals.highlightedRow;
      }

   }

   /**
    * Each balloon takes two clipped draws from one sheet: a 12x16 body cut from column spriteX,
    * then a 2x20 string below its centre. The string draw shifts the sheet so that sheet pixel
    * (60, 21) lands at the clip origin. Anchor 20 is TOP|LEFT.
    */
   private void drawBalloons(Graphics graphics) {
      for(int index = 0; index < this.balloons.length; ++index) {
         if(this.balloons[index].active) {
            graphics.setClip(this.balloons[index].x, this.balloons[index].y, 12, 16);
            graphics.drawImage(this.balloonImage, this.balloons[index].x - this.balloons[index].spriteX, this.balloons[index].y, 20);
            graphics.setClip(this.balloons[index].x + 6, this.balloons[index].y + 16, 2, 20);
            graphics.drawImage(this.balloonImage, this.balloons[index].x + 6 - 60, this.balloons[index].y + 16 - 21, 20);
         }
      }

   }

   /**
    * Called once per render on menu pages 0, 1, 7 and 8, so movement speed depends on frame rate.
    */
   private void updateBalloons() {
      for(int index = 0; index < this.balloons.length; ++index) {
         if(this.balloons[index].active) {
            // Balloons rise 2 px per call.
            this.balloons[index].y -= 2;
            if(this.balloons[index].frameIndex == 0 && this.balloons[index % 7].active) {
               // frameIndex 0 means no release height yet; a height below a quarter of the screen
               // is drawn, and a draw of 0 leaves it unset until the next call.
               this.balloons[index].frameIndex = BalloonGameScene.randomBelow(GameGlobals.screenHeight >> 2);
            }

            // once this balloon has risen far enough, release the next one
            if(this.balloons[index].frameIndex != 0 && GameGlobals.screenHeight - this.balloons[index].y >= this.balloons[index].frameIndex && !this.balloons[(index + 1) % 7].active) {
               this.spawnBalloon((index + 1) % 7);
            }

            // Past the top edge the slot goes idle with its threshold cleared, so the slot before
            // it can respawn it.
            if(this.balloons[index].y < 0 && this.balloons[index].active) {
               this.balloons[index].active = false;
               this.balloons[index].y = 0;
               this.balloons[index].frameIndex = 0;
            }
         }
      }

   }

   /**
    * Adds the clock to a random draw below 7 and reduces modulo 7, giving a type in 0..6; for
    * example now 1003 and draw 4 give 1007 % 7 = 6, which maps to offset 12.
    */
   private short randomSpriteIndex() {
      long now = System.currentTimeMillis();
      int random = BalloonGameScene.randomBelow(7);
      return (short)((now + random) % 7L);
   }

   /**
    * Resets a slot to the bottom edge at a random x below screenWidth with a new colour, and
    * clears its release threshold.
    */
   private void spawnBalloon(int index) {
      this.balloons[index].type = this.randomSpriteIndex();
      this.balloons[index].x = (short)BalloonGameScene.randomBelow(GameGlobals.screenWidth);
      this.balloons[index].y = GameGlobals.screenHeight;
      this.balloons[index].spriteX = (short)SPRITE_OFFSETS[this.balloons[index].type];
      this.balloons[index].active = true;
      this.balloons[index].frameIndex = 0;
   }

   /**
    * Balloon and frame images are always dropped; outside the gallery page, the balloon ring,
    * overlay and background are dropped too, and onFocus rebuilds them.
    */
   private void releaseImages() {
      if(this.balloonImage != null) {
         this.balloonImage = null;
      }

      if(this.frameImage != null) {
         this.frameImage = null;
      }

      if(currentMenu != 12) {
         int index;
         if(this.balloons != null) {
            for(index = 0; index < 7; ++index) {
               if(this.balloons[index] != null) {
                  this.balloons[index] = null;
               }
            }

            this.balloons = null;
         }

         if(this.overlayImage != null) {
            this.overlayImage = null;
         }

         if(this.backgroundImage != null) {
            this.backgroundImage = null;
         }
      }

   }

   public final void render(Graphics graphics) {
      // Anchor 3 is HCENTER|VCENTER, so every full-screen image here is centred on the screen.
      graphics.drawImage(this.backgroundImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
      // Pages 0, 1, 7 and 8 show balloons. Gallery page 12 adds the overlay only over locked
      // pictures. Pages 4, 9, 10, 11 and 13, and page 6 while still connecting, get the overlay.
      // All other pages get the frame.
      if(currentMenu != 0 && currentMenu != 7 && currentMenu != 8 && currentMenu != 1) {
         if(PoppingManiaMIDlet.galleryEnabled && currentMenu == 12) {
            // Gallery entries beyond the unlocked count get the overlay drawn over them.
            if(gallerySelection > GameGlobals.picturesUnlocked) {
               graphics.drawImage(this.overlayImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
            }
         } else if(currentMenu != 4 && currentMenu != 9 && currentMenu != 13 && currentMenu != 11 && (currentMenu != 6 || this.connectScreen.done) && currentMenu != 10) {
            graphics.drawImage(this.frameImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
         } else {
            graphics.drawImage(this.overlayImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
         }
      } else {
         this.updateBalloons();
         this.drawBalloons(graphics);
      }

      if(currentMenu != 5 && currentMenu != 6) {
         // drawBalloons leaves a small clip behind, so the clip is reset to the whole screen
         // before the menu draws.
         graphics.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
         this.menuModel.render(graphics, currentMenu);
      } else {
         // Resets gameMode on every frame while pages 5 or 6 are showing.
         GameGlobals.gameMode = 0;
         // Pages 5 and 6 skip MenuModel and draw either the connecting animation or, once done,
         // the frame with globals.menu.
         if(!this.connectScreen.done) {
            this.connectScreen.drawConnecting(graphics);
         } else {
            graphics.drawImage(this.frameImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
            this.globals.menu.render(graphics, currentMenu);
         }
      }

      // Publishes the page currently drawn for code that reads GameGlobals.
      GameGlobals.menuPage = currentMenu;
   }

   /**
    * Key codes pair up as 1/18 for up and 6/24 for down, which scroll the HUD on text pages 2 and
    * 3 instead. 2/20 and 5/22 step through the gallery. 21 selects except on pages 4, 9, 10 and
    * 11. 27 always selects, and 29 goes back.
    */
   public final void onIndex(int key) {
      switch(key) {
      case 1:
      case 18:
         if(currentMenu != 2 && currentMenu != 3) {
            this.menuModel.moveUp(currentMenu);
         } else {
            this.screen.hud.scroll(true);
         }
         break;
      case 2:
      case 20:
         if(PoppingManiaMIDlet.galleryEnabled && currentMenu == 12) {
            // Stepping left wraps 1 to 5 and does not select, unlike stepping right.
            if(gallerySelection <= 1) {
               gallerySelection = 5;
            } else {
               gallerySelection = (byte)(gallerySelection - 1);
            }
         }
         break;
      case 3:
      case 4:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 19:
      case 23:
      case 25:
      case 26:
      case 28:
      default:
         break;
      case 5:
      case 22:
         if(PoppingManiaMIDlet.galleryEnabled && currentMenu == 12) {
            if(gallerySelection < 5) {
               // Stepping right wraps 5 to 1, for example 5 gives 1.
               gallerySelection = (byte)(gallerySelection + 1);
            } else {
               gallerySelection = 1;
            }

            // moving right in the gallery also confirms the entry
            this.select();
         }
         break;
      case 6:
      case 24:
         if(currentMenu != 2 && currentMenu != 3) {
            this.menuModel.moveDown(currentMenu);
         } else {
            this.screen.hud.scroll(false);
         }
         break;
      case 21:
         if(currentMenu != 9 && currentMenu != 4 && currentMenu != 10 && currentMenu != 11) {
            this.select();
         }
         break;
      case 27:
         this.select();
         break;
      case 29:
         this.goBack();
      }

   }

   /**
    * Stops any text scrolling before leaving the page.
    */
   private void goBack() {
      TextScrollerHolder.scrolling = false;
      if(currentMenu == 10) {
         // Leaving page 10 resets the progress counters when gameMode is 0, otherwise challengeStage
         // becomes 1. It then switches to mode 2.
         GameGlobals.counter = 0;
         if(GameGlobals.gameMode == 0) {
            GameGlobals.savedLevel = 1;
            GameGlobals.startTotal = 0;
            GameGlobals.runTotal = 0;
            GameGlobals.roundScore = 0;
            GameGlobals.difficulty = 1;
         } else {
            GameGlobals.challengeStage = 1;
         }

         // The cleared or updated progress is saved before play starts in mode 2.
         this.screen.state.menu.save();
         setMode(2, true);
         this.releaseImages();
         // With no level, challenge or picture progress, progressSaved is cleared, which makes the
         // label-12 action on page 1 return early.
         if(GameGlobals.challengeStage == -1 && GameGlobals.savedLevel <= 1 && GameGlobals.picturesUnlocked < 1) {
            GameGlobals.progressSaved = false;
         }
      }

      // Leaving the gallery drops its images and reloads the menu images that releaseImages
      // dropped on entry.
      if(PoppingManiaMIDlet.galleryEnabled && currentMenu == 12) {
         if(GameGlobals.logoImage != null) {
            GameGlobals.logoImage = null;
         }

         GameGlobals.backImage = null;
         GameGlobals.nextImage = null;
         if(GameGlobals.buttonImage != null) {
            GameGlobals.buttonImage = null;
         }

         if(GameGlobals.iconImage != null) {
            GameGlobals.iconImage = null;
         }

         this.loadImages();
      }

      if(currentMenu == 11) {
         playMenuSound = true;
      }

      // Before the back target is shown with its cursor kept, the connection state is reset, so
      // the next visit to page 6 starts a fresh request.
      if(this.menuModel.canGoBack(currentMenu)) {
         GameGlobals.responseCode = 0;
         this.connectScreen.done = false;
         this.connectScreen.thread = null;
         GameGlobals.requestPending = true;
         int target = this.menuModel.getBackTarget(currentMenu);
         this.showMenu(target, false);
      }

   }

   /**
    * The cursor takes the selection from GameScreen2 first, then the page-specific action runs. If
    * MenuModel allows it, the page moves to its select target, and the cursor resets only when the
    * page changes.
    */
   private void select() {
      this.menuModel.cursors[currentMenu].value = GameScreen2.selectedIndex;
      boolean resetSelection;
      int target;
      switch(currentMenu) {
      case 1:
         // Entries with id -1 or -2 have no action here.
         if(this.menuModel.entries[this.menuModel.cursors[currentMenu].value].id != -1 && this.menuModel.entries[this.menuModel.cursors[currentMenu].value].id != -2) {
            switch(this.menuModel.entries[this.menuModel.cursors[currentMenu].value].id) {
            // Label 10 switches music off and label 11 switches it back on; soundLabel swaps so
            // the entry shows the other state next time.
            case 10:
               GameGlobals.soundLabel = 11;
               GameScreen2.musicOn = false;
               this.screen.stopSound();
               break;
            case 11:
               GameGlobals.soundLabel = 10;
               GameScreen2.musicOn = true;
               this.screen.stopSound();
               this.screen.playSound((byte)2);
               break;
            case 12:
               // Unless progress is saved, this action returns early, so no page change happens.
               if(!GameGlobals.progressSaved) {
                  return;
               }
            }
         }
         break;
      // Selecting anything on the exit prompt exits the game.
      case 4:
         GameScreen2.exitGame();
         break;
      case 7:
         switch(this.menuModel.entries[this.menuModel.cursors[currentMenu].value].id) {
         case 94:
            GameGlobals.gameMode = 0;
            // A new game starts at once only when savedLevel is 1; otherwise play does not start
            // here, and the select target configured for this entry applies.
            if(GameGlobals.savedLevel == 1) {
               GameGlobals.startTotal = 0;
               GameGlobals.runTotal = 0;
               GameGlobals.difficulty = 1;
               GameGlobals.activeScreen = 2;
               GameGlobals.counter = 0;
               setMode(2, true);
               this.releaseImages();
            }
            break;
         case 95:
            GameGlobals.gameMode = 1;
            // Challenge play starts at once only at stage 1; otherwise, as with label 94, the
            // configured select target applies.
            if(GameGlobals.challengeStage == 1) {
               GameGlobals.counter = 0;
               GameGlobals.gameMode = 1;
               GameGlobals.activeScreen = 2;
               setMode(2, true);
               this.releaseImages();
            }
         }
         break;
      case 9:
         // Page 9 clears the data held by globals.menu and saves the empty state.
         this.globals.menu.clear();
         this.globals.menu.save();
         break;
      case 10:
         GameGlobals.activeScreen = 2;
         GameGlobals.counter = 0;
         if(GameGlobals.gameMode == 0) {
            // A savedLevel above 10 restarts at difficulty 1. Otherwise the game resumes at the saved
            // level, and savedTotal is copied into both runTotal and startTotal.
            if(GameGlobals.savedLevel > 10) {
               GameGlobals.difficulty = 1;
               GameGlobals.startTotal = 0;
            } else {
               GameGlobals.difficulty = GameGlobals.savedLevel;
               GameGlobals.startTotal = GameGlobals.runTotal = GameGlobals.savedTotal;
            }
         } else if(GameGlobals.challengeStage != -1 && GameGlobals.challengeStage > 10) {
            GameGlobals.challengeStage = 1;
         }

         setMode(2, true);
         this.releaseImages();
         break;
      case 11:
         this.screen.stopSound();
         (new Thread(new Runnable() {
            public final void run() {
               try {
                  GameScene.this.screen.openUrl(PoppingManiaMIDlet.upsellUrl);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

            }
         })).start();
      }

      if(this.menuModel.canSelect(currentMenu)) {
         target = this.menuModel.getSelectTarget(currentMenu);
         resetSelection = false;
         if(target != currentMenu) {
            resetSelection = true;
         }

         this.showMenu(target, resetSelection);
      }

   }
}
