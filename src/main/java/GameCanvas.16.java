import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int clipX;
	public static int clipY;
	public static int clipWidth;
	public static int clipHeight;
	public static int angleStep;
	public static int frameTimer;
	public static int level = 1;
	public static boolean[] defaultFlags = GameCanvas.deviceFlagTable[0];
	public float scale2;
	public static int frameCounter2 = 0;
	public static boolean optionEnabled;
	public static int halfBannerWidth;
	public static int groundIndex;
	public static int gameState;
	public SpriteFont cameraNode2;
	public Mesh mesh2;
	public int selectedIndex2 = 0;
	public int currentState = 0;
	public static float scaleFactor;
	public int menuState = 0;
	public boolean firstRun2 = true;
	public float[] cameraPos = new float[3];
	public int currentLevelId2;
	public Actor player;
	public static int dirIndex;
	public int countdownTick = 0;
	public static SpriteFont fontDefault;
	public boolean waiting = false;
	public static SpriteFont fontLarge;
	public static SpriteFont fontMedium;
	public static SpriteFont fontSmall;
	public static SpriteFont digitFont;
	public boolean settingOn = true;
	public static long currentTime;
	public float[] edgeLengths;
	public static int difficulty2;
	public static int controlFlags;
	public static float[] cameraTarget;
	public float[] cameraForward;
	public int segmentCount = 0;
	public Camera camera = new Camera();
	public float[] upVector = new float[3];
	public static float[] towardsCamera;
	public short[] indices;
	public static Mesh[] meshes;
	public Transform[] transforms = new Transform[15];
	public int nextState;
	public int bottomY2;
	public int cellCenterY;
	public static int selectionIndex;
	public static String[] strings;
	public static int optionValue;
	public static boolean[] stageFlags;
	public static boolean[] achievedFlags;
	public static boolean[] activeFlags;
	public static boolean[] bonusTaken;
	public static boolean[] cellShown;
	public static boolean[] cellDone;
	public static boolean[] bestFlags;
	public static boolean[] animFlags;
	public static byte[] levelStars;
	public static byte[] packetBuffer;
	public static int coins2;
	public static int dropCount;
	public static int totalScore;
	public static int percent;
	public static int progressValue;
	public static int[] bestScores;
	public static int[][][] gridLevels;
	public static byte[] checkBuffer;
	public static boolean checkOk;
	public static boolean checkDone;
	public static boolean hasSave;
	public static int checkIndex;
	public static int pauseState;
	public long lastTickTime;
	public static final int[] checkSizes;
	public static final int[] checkLimits;
	public static final int[] checkPads;
	public int difficulty5 = 0;
	public boolean firstRun = false;
	public boolean musicOn = true;
	public int bonusTimer = -1;
	public int lastRow = 0;
	public int currentStep = -1;
	public int nextStep = -1;
	public String prompt;
	public int dirtyFlags;
	public int textY;
	public int lineWidth;
	public int cursorRow;
	public int cursorCol;
	public int camX;
	public int camY;
	public int bossHp;
	public int bossPhase;
	public static final int[][][] messageEffects;
	public String messageText = null;
	public int cutsceneIndex;
	public int lastSelected = -1;
	public int fadeLevel;
	public int effectType;
	public int effectDuration;
	public int effectTime;
	public int messageFont;
	public int[] effectParams = new int[2];
	public boolean confirmed = false;

	// Creates the save record on first use, then either writes the current state or loads it back.
	public final void syncRecordStore(final boolean boolean1)
	{
		try
		{
			RecordStore store;
			// Opens the store and creates it when missing; an empty store gets a freshly reset
			// state first, so the read branch always has record 1 to load.
			if ((store = RecordStore.openRecordStore("GloftTJS3", true)).getNumRecords() == 0)
			{
				GameCanvas.initSaveData();
				this.resetState();
				this.saveState();
				// Every save record is 358 bytes long; the field offsets used when reading below
				// must stay inside that length.
				store.addRecord(GameCanvas.checkBuffer, 0, 358);
			}
			// Passing true writes the current state over record 1; passing false reads record 1
			// back into the static and instance fields.
			if (boolean1)
			{
				this.saveState();
				store.setRecord(1, GameCanvas.checkBuffer, 0, 358);
			}
			else
			{
				GameCanvas.checkBuffer = store.getRecord(1);
				// Booleans are stored one per byte, and only the value 1 reads back as true; any
				// other byte reads as false.
				GameCanvas.checkOk = GameCanvas.checkBuffer[1] == 1;
				GameCanvas.checkDone = GameCanvas.checkBuffer[2] == 1;
				GameCanvas.optionValue = GameCanvas.checkBuffer[3];
				GameCanvas.dirIndex = GameCanvas.checkBuffer[4];
				GameCanvas.optionEnabled = GameCanvas.checkBuffer[5] == 1;
				GameCanvas.hasSave = GameCanvas.checkBuffer[6] == 1;
				this.settingOn = GameCanvas.checkBuffer[7] == 1;
				for (int int1 = 0; int1 < 6; ++int1)
					GameCanvas.stageFlags[int1] = GameCanvas.checkBuffer[8 + int1] == 1;
				for (int int1 = 0; int1 < 6; ++int1)
				{
					for (int int2 = 0; int2 < 4; ++int2)
						GameCanvas.bestFlags[int1 * 4 + int2] = GameCanvas.checkBuffer[333 + int1 * 4 + int2] == 1;
					GameCanvas.achievedFlags[int1] = GameCanvas.checkBuffer[14 + int1] == 1;
				}
				for (int int1 = 0; int1 < 7; ++int1)
				{
					GameCanvas.activeFlags[int1] = GameCanvas.checkBuffer[20 + int1] == 1;
					GameCanvas.bonusTaken[int1] = GameCanvas.checkBuffer[27 + int1] == 1;
					for (int int2 = 0; int2 < 5; ++int2)
					{
						// These are two 7 by 5 blocks, one starting at 34 and one at 69; each runs
						// for 35 bytes, so the star pairs begin at 104.
						GameCanvas.cellShown[int1 * 5 + int2] = GameCanvas.checkBuffer[34 + int1 * 5 + int2] == 1;
						GameCanvas.cellDone[int1 * 5 + int2] = GameCanvas.checkBuffer[69 + int1 * 5 + int2] == 1;
					}
					GameCanvas.levelStars[int1 * 2] = GameCanvas.checkBuffer[104 + int1 * 2];
					GameCanvas.levelStars[int1 * 2 + 1] = GameCanvas.checkBuffer[104 + int1 * 2 + 1];
				}
				for (int int1 = 0; int1 < 3; ++int1)
				{
					GameCanvas.animFlags[int1] = GameCanvas.checkBuffer[327 + int1] == 1;
					GameCanvas.packetBuffer[int1] = GameCanvas.checkBuffer[330 + int1];
				}
				GameCanvas.dropCount = GameCanvas.checkBuffer[118];
				GameCanvas.coins2 = GameCanvas.checkBuffer[119];
				// Offsets passed to readInt are spaced four bytes apart, as 120 to 124 and then
				// 125, 129 and so on.
				GameCanvas.percent = GameCanvas.readInt(120);
				GameCanvas.progressValue = GameCanvas.checkBuffer[124];
				for (int int1 = 0; int1 < 14; ++int1)
					GameCanvas.bestScores[int1] = GameCanvas.readInt(125 + int1 * 4);
				int int1 = 0;
				for (int int2 = 0; int2 < 7; ++int2)
					for (int int3 = 0; int3 < 5; ++int3)
						for (int int4 = 0; int4 < 1; ++int4)
						{
							// The innermost dimension has size 1, so the 35 grid values fill 181
							// to 320, and the single bytes resume at 321.
							GameCanvas.gridLevels[int2][int3][int4] = GameCanvas.readInt(181 + int1 * 4);
							++int1;
						}
				this.bonusTimer = GameCanvas.checkBuffer[321];
				this.lastRow = GameCanvas.checkBuffer[322];
				this.firstRun = GameCanvas.checkBuffer[323] == 1;
				this.musicOn = GameCanvas.checkBuffer[324] == 1;
				// The stored byte picks between the two guided flows: 1 runs startStep and
				// checkStepAdvance, and 2 runs startSecondaryStep and checkSecondaryStep.
				this.difficulty5 = GameCanvas.checkBuffer[325];
				GameCanvas.totalScore = GameCanvas.checkBuffer[326];
			}
			// The store is closed only on success; any exception, a failed read included, is
			// swallowed, leaving fields partly loaded and the store open.
			store.closeRecordStore();
		}
		catch (final Exception exception1) {}
	}

	/**
	 * Only one vibration can be pending at a time; a new request is ignored until pulseVibration
	 * has used up the pending one.
	 */
	public static final void queueVibration(final int int1)
	{
		if (hasSave && checkIndex == 0)
		{
			pauseState = int1;
			checkIndex = 1;
		}
	}

	/**
	 * Takes the pending request and passes the stored value to Display.vibrate, but only while
	 * hasSave is set.
	 */
	public static final void pulseVibration()
	{
		if (hasSave && checkIndex > 0)
			try
			{
				--checkIndex;
				Display.getDisplay(GloftTJS3.instance).vibrate(pauseState);
			}
			catch (final Exception exception1)
			{
				exception1.printStackTrace();
			}
	}

	public final void clearPrompt()
	{
		this.prompt = null;
		this.currentStep = -1;
	}

	/**
	 * Starts step int1 of the first guided flow, range 0 to 7; step 0 may interrupt any step, but
	 * other steps start only when nothing is showing.
	 */
	public final void startStep(final int int1)
	{
		if (this.musicOn && this.difficulty5 == 1)
		{
			if (this.difficulty2 != 0)
				return;
			if (int1 < 0 || int1 > 7)
				return;
			if (this.currentStep >= 0 && int1 != 0)
				return;
			// bonusTimer holds the last step finished, so steps already done are not shown again;
			// step 0 may repeat only while fewer than two rows have been counted.
			if (this.bonusTimer >= int1 && (this.lastRow >= 2 || int1 != 0))
				return;
			this.currentStep = int1;
			if (this.currentStep == 0)
				++this.lastRow;
			// camX chooses the layout: 0 draws the text still, 1 scrolls it as a ticker. A ticker
			// is needed when the text is wider than the clip.
			this.camX = 1;
			this.prompt = this.strings[198 + this.currentStep];
			if (this.currentStep == 0)
			{
				this.camX = 0;
				// Step 0 is drawn three quarters of the way down the screen, for example at 240
				// when screenHeight is 320.
				this.textY = GameCanvas.screenHeight * 3 >> 2;
			}
			else
			{
				GameCanvas.fontLarge.setText(this.prompt);
				this.lineWidth = SpriteFont.glyphWidth;
				if (this.lineWidth < GameCanvas.clipWidth)
					this.camX = 0;
				this.textY = this.bottomY2;
			}
			if (this.camX == 0)
			{
				this.dirtyFlags = GameCanvas.angleStep;
				this.cursorCol = 17;
			}
			else
			{
				this.dirtyFlags = GameCanvas.clipWidth;
				this.cursorCol = 20;
				this.bossHp = 0;
			}
			if (this.currentStep == 1 || this.currentStep == 2)
				this.bossPhase = this.player.distance;
		}
	}

	/**
	 * Draws the current prompt each frame and also moves its scroll position, so it has to be
	 * called once per frame.
	 */
	public final void paintPrompt(final Graphics graphics)
	{
		if (!this.musicOn)
			return;
		if (this.difficulty2 != 0 && this.difficulty2 != 4)
			return;
		if (GameCanvas.gameState < 3)
		{
			if (this.difficulty2 == 4)
			{
				graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				GameCanvas.digitFont.setStyle(0);
				GameCanvas.digitFont.drawIndexed(graphics, 197, GameCanvas.centerX, this.cellCenterY, 3);
				return;
			}
			if (this.prompt != null)
				GameCanvas.fontLarge.drawText(graphics, this.prompt, this.dirtyFlags, this.textY, this.cursorCol);
		}
		else if (this.prompt != null)
		{
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas.fontLarge.setStyle(0);
			if (this.difficulty2 == 4)
			{
				if (this.currentStep != 12 && this.currentStep != 11)
				{
					// checkSizes, checkLimits and checkPads are indexed by level; they give the
					// top margin, the bottom margin and the padding of the text box.
					final int int1 = GameCanvas.checkSizes[GameCanvas.level];
					final int int2 = GameCanvas.checkLimits[GameCanvas.level];
					final int int3 = int1 + int2;
					// Long texts scroll up and down between the top and bottom margins, pausing at each end.
					if (this.camX == 3)
					{
						--this.textY;
						// The lowest allowed textY puts the last line of text at the bottom
						// margin; after 16 frames held there, the direction changes to downward.
						if (this.textY < this.bottomY2 - int2 - this.cursorRow - GameCanvas.checkPads[GameCanvas.level])
						{
							++this.camY;
							if (this.camY > 15)
							{
								this.camY = 0;
								this.camX = 4;
							}
							this.textY = this.bottomY2 - int2 - this.cursorRow - GameCanvas.checkPads[GameCanvas.level];
						}
					}
					else if (this.camX == 4)
					{
						++this.textY;
						if (this.textY > int1 + GameCanvas.checkPads[GameCanvas.level])
						{
							++this.camY;
							if (this.camY > 15)
							{
								this.camY = 0;
								this.camX = 3;
							}
							this.textY = int1 + GameCanvas.checkPads[GameCanvas.level];
						}
					}
					// The clip limits drawing to the band between the margins; the full-screen
					// clip is put back afterwards so later drawing is not cut off.
					graphics.setClip(0, int1, GameCanvas.screenWidth, this.bottomY2 - int3);
					GameCanvas.fontLarge.drawText(graphics, this.prompt, this.dirtyFlags, this.textY, this.cursorCol);
					graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				}
				else
				{
					if (this.currentStep == 12)
					{
						GameCanvas.fontMedium.setStyle(1);
						GameCanvas.fontLarge.setStyle(0);
						GameCanvas.fontLarge.drawIndexed(graphics, 27, GameCanvas.centerX, GameCanvas.clipY + GameCanvas.frameTimer, 3);
					}
					else
					{
						GameCanvas.fontMedium.setStyle(0);
					}
					GameCanvas.fontMedium.drawText(graphics, this.prompt, GameCanvas.centerX, this.cellCenterY, 3);
				}
			}
			else
			{
				// Ticker mode: the text moves left and wraps around, counting completed passes.
				if (this.camX == 1)
				{
					this.dirtyFlags -= 4;
					// Once the text has moved fully off the left edge it comes back in at the
					// right of the clip, and bossHp counts the completed passes.
					if (this.dirtyFlags + this.lineWidth < 0)
					{
						this.dirtyFlags = GameCanvas.clipWidth;
						++this.bossHp;
					}
				}
				GameCanvas.fontLarge.drawText(graphics, this.prompt, this.dirtyFlags, this.textY, this.cursorCol);
			}
		}
	}

	/**
	 * Moves the first guided flow forward when the player has done what the current step asks;
	 * bonusTimer records each finished step.
	 */
	public final void checkStepAdvance()
	{
		if (!this.musicOn || this.difficulty5 != 1)
			return;
		if (this.difficulty2 != 0)
			return;
		switch (this.currentStep)
		{
			case 0: {
				// Step 0 waits for countdownTick to reach 60; the first time it goes on to step 1,
				// and later it continues after the last finished step.
				if (this.countdownTick >= 60)
				{
					if (this.lastRow == 1)
					{
						this.bonusTimer = this.currentStep;
						this.clearPrompt();
						this.startStep(1);
						return;
					}
					if (this.bonusTimer < 0)
						this.bonusTimer = 0;
					this.clearPrompt();
					this.startStep(this.bonusTimer + 1);
				}
				break;
			}
			case 1: {
				if (this.player.distance - this.bossPhase > 0)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(2);
				}
				break;
			}
			case 2: {
				if (this.player.distance - this.bossPhase > 3)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(3);
				}
				break;
			}
			case 3: {
				// Step 3 ends after the ticker text has gone past more than once; no next step is
				// started from here.
				if (this.bossHp > 1)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
				}
				break;
			}
			case 4: {
				if (this.player.hasJumped)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(5);
				}
				break;
			}
			case 5: {
				if (this.player.hasSlid)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(6);
				}
				break;
			}
			case 6: {
				if (this.player.onTrack && this.player.lateralSpeeds[1] >= 0.0f && this.player.lateralOffsets[1] < -0.5f)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
					this.startStep(7);
				}
				break;
			}
			case 7: {
				if (this.player.crashState != 0)
				{
					this.bonusTimer = this.currentStep;
					this.clearPrompt();
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Shows step int1 of the second guided flow. Steps 8 to 10 and 11 and 12 use their own
	 * strings; the other steps reuse the first flow's strings.
	 */
	public final void startSecondaryStep(final int int1)
	{
		if (!this.musicOn || this.difficulty5 != 2)
			return;
		if (this.difficulty2 != 4)
			return;
		if (!this.firstRun)
			this.firstRun = true;
		this.currentStep = int1;
		if (this.currentStep <= 10 && this.currentStep >= 8)
			this.prompt = this.strings[206 + this.currentStep - 8];
		else if (this.currentStep == 11)
			this.prompt = this.strings[209];
		else if (this.currentStep == 12)
		{
			this.prompt = this.strings[210];
			// Clears some bits in controlFlags while the final step is showing.
			GameCanvas.controlFlags &= 0xFFFFEF9F;
		}
		else
			this.prompt = this.strings[198 + this.currentStep];
		final byte[] array = GameCanvas.fontLarge.wrapText(this.prompt, GameCanvas.screenWidth);
		GameCanvas.fontLarge.setLayout(array);
		this.dirtyFlags = GameCanvas.centerX;
		this.textY = this.cellCenterY;
		this.lineWidth = SpriteFont.glyphWidth;
		this.cursorRow = SpriteFont.textHeight;
		this.cursorCol = 3;
		this.camX = 0;
		// When the wrapped text is taller than the space between the margins, it starts at the top
		// and scrolls, as mode 4 in paintPrompt.
		if (this.cursorRow > this.bottomY2 - GameCanvas.checkSizes[GameCanvas.level] - GameCanvas.checkLimits[GameCanvas.level])
		{
			this.camX = 4;
			this.textY = GameCanvas.checkSizes[GameCanvas.level] + GameCanvas.checkPads[GameCanvas.level];
			this.camY = 0;
			this.cursorCol = 17;
		}
		try
		{
			// Turns the wrapped bytes back into the prompt; if this fails, the unwrapped prompt is
			// kept.
			this.prompt = new String(array, "ISO8859_1");
		}
		catch (final Exception ex) {}
		if (this.currentStep == 1)
			this.bossPhase = this.player.travelled;
		else if (this.currentStep == 2)
			this.bossPhase = this.player.travelled;
		// Saves the start time so that the timed checks in checkSecondaryStep measure from when
		// the step was shown.
		this.lastTickTime = GameCanvas.currentTime;
	}

	/**
	 * Each task step, once done, goes through step 11, a 2-second interlude, before the step saved
	 * in nextStep starts. The order is 1, 2, 4, 8, 9, 10, 5, 6, 7 and then 12.
	 */
	public final void checkSecondaryStep()
	{
		if (!this.musicOn || this.difficulty5 != 2)
			return;
		if (this.difficulty2 != 4)
			return;
		boolean boolean1 = false;
		switch (this.currentStep)
		{
			case 1: {
				if (this.player.travelled - this.bossPhase <= 0)
					return;
				this.nextStep = 2;
				this.startSecondaryStep(11);
				break;
			}
			case 2: {
				if (this.player.travelled - this.bossPhase <= 3)
					return;
				this.nextStep = 4;
				this.startSecondaryStep(11);
				break;
			}
			case 4: {
				if (!this.player.hasJumped)
					return;
				this.nextStep = 8;
				this.startSecondaryStep(11);
				break;
			}
			case 5: {
				if (!this.player.hasSlid)
				{
					// The timer resets for as long as the player is not sliding, so the slide has
					// to be held more than 1.5 seconds without a break.
					this.lastTickTime = GameCanvas.currentTime;
					return;
				}
				if (GameCanvas.currentTime - this.lastTickTime <= 1500L)
					return;
				this.nextStep = 6;
				this.startSecondaryStep(11);
				break;
			}
			case 6: {
				if (!this.player.onTrack || this.player.lateralSpeeds[1] < 0.0f || this.player.lateralOffsets[1] >= -0.5f)
					return;
				this.nextStep = 7;
				this.startSecondaryStep(11);
				break;
			}
			case 7: {
				if (this.player.crashState == 0)
				{
					this.lastTickTime = GameCanvas.currentTime;
					return;
				}
				if (GameCanvas.currentTime - this.lastTickTime <= 2000L)
					return;
				this.startSecondaryStep(12);
				this.player.dirty = true;
				break;
			}
			case 8: {
				// lastIndex is inclusive; tile types 5 to 16 meet this step.
				for (int int1 = 0; int1 <= this.player.lastIndex; ++int1)
					if (this.player.tileTypes[int1] >= 5 && this.player.tileTypes[int1] <= 16)
					{
						boolean1 = true;
						break;
					}
				if (!boolean1)
					return;
				this.nextStep = 9;
				this.startSecondaryStep(11);
				break;
			}
			case 9: {
				for (int int1 = 0; int1 <= this.player.lastIndex; ++int1)
					if (this.player.tileTypes[int1] == 3 || this.player.tileTypes[int1] == 4)
					{
						boolean1 = true;
						break;
					}
				if (!boolean1)
					return;
				this.nextStep = 10;
				this.startSecondaryStep(11);
				break;
			}
			case 10: {
				for (int int1 = 0; int1 <= this.player.lastIndex; ++int1)
					if (this.player.tileTypes[int1] == 1 || this.player.tileTypes[int1] == 2)
					{
						boolean1 = true;
						break;
					}
				if (!boolean1)
					return;
				this.nextStep = 5;
				this.startSecondaryStep(11);
				break;
			}
			case 11: {
				if (GameCanvas.currentTime - this.lastTickTime <= 2000L)
					return;
				this.startSecondaryStep(this.nextStep);
				break;
			}
			case 12: {
				// The flow ends only when the key mask 2064 is held; then the flow is switched off
				// and the state is saved, so it does not run again.
				if (!GameCanvas.isKeyHeld(2064))
					return;
				this.clearPrompt();
				if (this.currentState >= 0)
				{
					this.selectedIndex2 = this.currentState;
					this.loadCursorImage();
					this.setState(5);
				}
				else
				{
					this.setState(10);
					this.nextState = 10;
				}
				this.musicOn = false;
				this.syncRecordStore(true);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * int2 picks the row of messageEffects; the effects in that row play one after another, and
	 * int1 is the text's y position.
	 */
	public final void showMessage(final String string, final int int1, final int int2, final int int3, final boolean boolean1)
	{
		this.lastSelected = int2;
		this.messageText = string;
		this.cutsceneIndex = int1;
		this.messageFont = int3;
		this.effectTime = 0;
		this.fadeLevel = 0;
		this.setMessageEffect(GameCanvas.messageEffects[this.lastSelected][this.fadeLevel]);
		this.confirmed = boolean1;
	}

	public final void setMessageEffect(final int[] array)
	{
		this.effectType = array[0];
		this.effectTime = 0;
		switch (this.effectType)
		{
			case 0: {
				// The slide-in starts half the text width past the clip width, so it begins off
				// screen to the right.
				this.effectParams[0] = this.messageText.length() * GameCanvas.digitFont.charWidth() / 2 + GameCanvas.clipWidth;
				this.effectDuration = 9;
				break;
			}
			case 1: {
				this.effectDuration = 9;
				break;
			}
			case 2: {
				this.effectParams[0] = array[1];
				this.effectParams[1] = array[2];
				this.effectDuration = array[3];
				break;
			}
			case 3: {
				this.effectDuration = 4;
				break;
			}
			case 4: {
				this.effectDuration = 4;
				break;
			}
			case 5: {
				// The typewriter effect shows one more character each tick, so it lasts one tick
				// per character.
				this.effectDuration = this.messageText.length();
				break;
			}
			case 6: {
				this.effectDuration = 17;
				break;
			}
			case 7: {
				this.effectDuration = array[1];
				break;
			}
			case 8: {
				this.effectParams[0] = this.messageText.length() * GameCanvas.digitFont.charWidth() / 2;
				this.effectDuration = 9;
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Moves the message effect forward one tick; once the last effect in the row ends,
	 * lastSelected becomes -1 and only a confirmed message stays drawn.
	 */
	public final void updateMessage()
	{
		if (this.lastSelected < 0)
			return;
		++this.effectTime;
		if (this.effectTime > this.effectDuration)
		{
			++this.fadeLevel;
			if (this.fadeLevel == GameCanvas.messageEffects[this.lastSelected].length)
			{
				this.lastSelected = -1;
				return;
			}
			this.setMessageEffect(GameCanvas.messageEffects[this.lastSelected][this.fadeLevel]);
		}
	}

	public final void hideMessage()
	{
		this.lastSelected = -1;
		this.confirmed = false;
		this.messageText = null;
	}

	public final void paintMessage(final Graphics graphics)
	{
		if (this.messageText == null)
			return;
		if (this.cutsceneIndex < GameCanvas.clipY)
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		else
			graphics.setClip(GameCanvas.clipX, GameCanvas.clipY, GameCanvas.clipWidth, GameCanvas.clipHeight);
		String substring = this.messageText;
		int int1 = GameCanvas.clipX + GameCanvas.angleStep;
		int int2 = this.cutsceneIndex;
		int int3 = 100;
		if (this.lastSelected >= 0)
		{
			switch (this.effectType)
			{
				case 0: {
					// x moves from effectParams[0] toward the resting x as effectTime goes from 0
					// to effectDuration; with a duration of 9 it reaches the rest point on the
					// ninth tick.
					int1 = GameCanvas.clipX + GameCanvas.angleStep + (this.effectParams[0] - GameCanvas.angleStep) * (this.effectDuration - this.effectTime) / this.effectDuration;
					break;
				}
				case 1: {
					int2 = this.cutsceneIndex * this.effectTime / this.effectDuration;
					break;
				}
				case 2: {
					// Scale goes linearly from the first parameter to the second, in percent,
					// where 100 is the default when no effect applies.
					int3 = this.effectParams[0] + (this.effectParams[1] - this.effectParams[0]) * this.effectTime / this.effectDuration;
					break;
				}
				case 3: {
					if (this.effectTime == 0)
						int2 -= 3;
					break;
				}
				case 4: {
					if (this.effectTime == 0)
						int2 += 3;
					break;
				}
				case 5: {
					int1 = GameCanvas.clipX + GameCanvas.angleStep - this.messageText.length() * GameCanvas.digitFont.charWidth() / 2;
					// effectTime can go as far as effectDuration, which equals the text length, so
					// the substring call stays in range.
					substring = this.messageText.substring(0, this.effectTime);
					break;
				}
				case 8: {
					int1 = GameCanvas.clipX + GameCanvas.angleStep + (this.effectParams[0] + GameCanvas.angleStep) * (-this.effectDuration + this.effectTime) / this.effectDuration;
					break;
				}
				default: {
					break;
				}
			}
			GameCanvas.digitFont.setStyle(this.messageFont);
			if (this.effectType == 6)
			{
				// The text is split at its first space; the second word is drawn after the first.
				String substring2 = this.messageText;
				final int int4 = GameCanvas.clipX + GameCanvas.angleStep - this.messageText.length() * GameCanvas.digitFont.charWidth() / 2;
				try
				{
					final byte[] array = this.messageText.getBytes("ISO8859_1");
					for (int int5 = 0; int5 < array.length; ++int5)
						if (array[int5] == 32)
						{
							substring = this.messageText.substring(0, int5);
							substring2 = this.messageText.substring(int5 + 1, this.messageText.length());
							break;
						}
				}
				catch (final Exception ex) {}
				// Scale grows from 50 in 70-point steps spread over half the duration, restarting
				// every 9 ticks; with a duration of 17, 70/8 gives 8, so it goes 50, 58 and so on
				// to 114.
				final int int6 = 50 + this.effectTime % 9 * 70 / (this.effectDuration / 2);
				// Over the first 9 ticks only the first word grows; after that the first word is
				// drawn at normal size and the second word grows.
				if (this.effectTime < 9)
				{
					GameCanvas.digitFont.drawTextScaled(graphics, substring, int4, int2, int6, 6);
				}
				else
				{
					GameCanvas.digitFont.drawText(graphics, substring, int4, int2, 6);
					GameCanvas.digitFont.drawTextScaled(graphics, substring2, int4 + (substring.length() + 1) * GameCanvas.digitFont.charWidth(), int2, int6, 6);
				}
			}
			else if (this.effectType == 5)
			{
				GameCanvas.digitFont.drawTextScaled(graphics, substring, int1, int2, int3, 6);
			}
			else
			{
				GameCanvas.digitFont.drawTextScaled(graphics, substring, int1, int2, int3, 3);
			}
		}
		else if (this.confirmed)
		{
			GameCanvas.digitFont.setStyle(this.messageFont);
			GameCanvas.digitFont.drawText(graphics, substring, int1, int2, 3);
		}
	}

	// Three-component float vector utilities.
	public static final void setVector(final float[] array, final float float1, final float float2, final float float3)
	{
		array[0] = float1;
		array[1] = float2;
		array[2] = float3;
	}

	public static final void copyVector(final float[] array, final float[] array2)
	{
		array[0] = array2[0];
		array[1] = array2[1];
		array[2] = array2[2];
	}

	public static final void addVectors(final float[] array, final float[] array2, final float[] array3)
	{
		array[0] = array2[0] + array3[0];
		array[1] = array2[1] + array3[1];
		array[2] = array2[2] + array3[2];
	}

	public static final void subtractVectors(final float[] array, final float[] array2, final float[] array3)
	{
		array[0] = array2[0] - array3[0];
		array[1] = array2[1] - array3[1];
		array[2] = array2[2] - array3[2];
	}

	public static final void scaleVector(final float[] array, final float[] array2, final float float1)
	{
		array[0] = array2[0] * float1;
		array[1] = array2[1] * float1;
		array[2] = array2[2] * float1;
	}

	public static final void divideVector(final float[] array, final float[] array2, final float float1)
	{
		array[0] = array2[0] / float1;
		array[1] = array2[1] / float1;
		array[2] = array2[2] / float1;
	}

	public static final float dotProduct(final float[] array, final float[] array2)
	{
		return array[0] * array2[0] + array[1] * array2[1] + array[2] * array2[2];
	}

	public static final void negateVector(final float[] array, final float[] array2)
	{
		array[0] = -array2[0];
		array[1] = -array2[1];
		array[2] = -array2[2];
	}

	public static final void negateInPlace(final float[] array)
	{
		array[0] = -array[0];
		array[1] = -array[1];
		array[2] = -array[2];
	}

	public static final void addInPlace(final float[] array, final float[] array2)
	{
		array[0] += array2[0];
		array[1] += array2[1];
		array[2] += array2[2];
	}

	public static final void subtractInPlace(final float[] array, final float[] array2)
	{
		array[0] -= array2[0];
		array[1] -= array2[1];
		array[2] -= array2[2];
	}

	public static final void scaleInPlace(final float[] array, final float float1)
	{
		array[0] *= float1;
		array[1] *= float1;
		array[2] *= float1;
	}

	public static final void crossProduct(final float[] array, final float[] array2, final float[] array3)
	{
		final float float1 = array2[1] * array3[2] - array2[2] * array3[1];
		final float float2 = -array2[0] * array3[2] + array2[2] * array3[0];
		final float float3 = array2[0] * array3[1] - array2[1] * array3[0];
		array[0] = float1;
		array[1] = float2;
		array[2] = float3;
	}

	public static final float lengthSquared(final float[] array)
	{
		return array[0] * array[0] + array[1] * array[1] + array[2] * array[2];
	}

	/**
	 * Square root through doubleFloat; a zero or negative squared length gives 0.
	 */
	public static final float length(final float[] array)
	{
		final float float1;
		if ((float1 = lengthSquared(array)) > 0.0f)
			return GameCanvas.doubleFloat(float1);
		return 0.0f;
	}

	/**
	 * Returns the length from before scaling; a zero vector, or one already of unit length, is
	 * left as it is.
	 */
	public static final float normalize(final float[] array)
	{
		float float1;
		if ((float1 = length(array)) > 0.0f && float1 != 1.0f)
		{
			final float float2 = 1.0f / float1;
			array[0] *= float2;
			array[1] *= float2;
			array[2] *= float2;
		}
		return float1;
	}
}
