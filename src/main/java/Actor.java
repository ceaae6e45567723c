// The racing craft: key or AI driving, water/ramp physics, laps, ranks, drawing.
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public class Actor {
    // Key masks from GameCanvas.keyToMask: game key | keypad key.
    static final int K_UP = 1 | 256, K_DOWN = 2 | 16384, K_LEFT = 4 | 1024, K_RIGHT = 8 | 4096;
    static final int K_FIRE = 16 | 2048, K_SLIDE_L = 128, K_SLIDE_R = 512;
    // Trick keys while airborne (DOWN is kept for the dive); the index + 1 is the trick type stored in tileTypes.
    static final int[] TRICK_KEYS = { K_LEFT, K_RIGHT, K_SLIDE_L, K_SLIDE_R, K_UP, 8192, 32768, 65536, 131072, 262144 };
    static final int LAPS = 3;

    // ---- shared (static) ----
    public static int[] startOffsets = { 0, 300, 600 };
    public static Mesh[] sharedModels = new Mesh[3];   // 0 shadow (res 90), 1 wake (res 91), 2 boost glow (res 136)
    public static Object[] sharedSounds = new Object[2];
    /**
     * maxSpeed is derived from this as topSpeed * speedFactor, so changing it only takes effect on
     * the next applyState, setSpeedScale or reset.
     */
    public static float topSpeed = 22.0F;      // units per second at full throttle
    /**
     * With 0.12 the racers fall at 0.12 * 225 = 27 units/s^2.
     */
    public static float gravity = 0.12F;       // per-tick drop; the actors use gravity * 225 units/s^2
    public static float speedScale = 1.0F;     // speed * speedScale = m/s (speedometer)
    /**
     * step reads option == 1 as a held throttle, so the player never has to press UP.
     */
    static int option;                         // setOption: 1 = automatic throttle

    // ---- setup ----
    public int aiState, controlMode, skin, carIndex;
    public Texture2D carModel;
    // ---- standing and timing ----
    public int rank = 1, level = 1, prevLevel = 1, lapCount, progress, distance;
    /**
     * timeSpent is the elapsed race time, except in challenge 4 where it is the milliseconds of
     * budget left, counted down by updateEvent and refilled each lap.
     */
    public long timeSpent, lapStart;
    /**
     * value is the trick score (raised only when gameMode is 2); raceProgress is the distance
     * covered along the loop, frozen once finished.
     */
    public float value, raceProgress;
    public boolean finished;
    // ---- flags ----
    public boolean active, dirty, crashed, boosted, visible = true, locked, enabled = true;
    public boolean renderable = true, needsRedraw, onMinimap = true;
    /**
     * state is 0 on the water and 2 in the air; 7 and 8 are set by setAnimation and step keeps
     * them.
     */
    public int state, gridSlot, penalty, stateTimer;
    public float offset;
    // ---- kinematics ----
    public float[] position = new float[3], previousPosition = new float[3], eulerAngles = new float[3];
    public float[] forward = new float[3], altViewDirection = new float[3], homePosition = new float[3];
    /**
     * pathIndices is speed as a fraction of maxSpeed, heading is the direction of the current
     * track section, and actorY is the direction from the racer to a point 8 units ahead on the
     * centre line.
     */
    public float speed, maxSpeed, turnRate = 6.0F, actorY, bounceHeight, height = 1.0F, trackPos, heading, pathIndices;
    public int directionMode;
    public boolean altViewEnabled, boosting;
    public Transform target = new Transform();
    // ---- gameplay ----
    public int boostCharge, boostTimer, warningCount, nextMarker, markerCrossings, activeBonus = -1, bonusPoints;
    public boolean warningShown, warningPending, barFull, carryingBonus, bonusCollected, bonusReady;
    // ---- tutorial checks ----
    public boolean hasJumped, hasSlid, onTrack;
    /**
     * lateralSpeeds holds vel with vy in slot 1; lateralOffsets holds the x and z offset from the
     * section origin and, in slot 1, the height over the water surface.
     */
    public float[] lateralSpeeds = new float[3], lateralOffsets = new float[3];
    /**
     * lastIndex is the slot of the newest trick in tileTypes, set back to -1 on each take-off.
     */
    public int crashState, travelled, lastIndex = -1;
    /**
     * Holds up to eight trick types per jump; further tricks still score but are not stored.
     */
    public int[] tileTypes = new int[8];

    // ---- private state ----
    GameCanvas game;
    boolean isOpponent;
    Mesh body, rider;
    Texture2D skinTexture;
    int animOffset;
    /**
     * skill scales the autopilot's target speed; applyState sets it to 1.0 for the player.
     */
    float speedFactor = 1.0F, skill = 1.0F;
    float[] vel = new float[3];
    /**
     * boostFloat is the charge (0..100) and is drained while the boost burns; pctLeft is the chase
     * percentage; budgetRefill is the milliseconds added to the time budget on each lap.
     */
    float vy, airTime, trickTimer, crashTimer, diveTimer, boostFloat, pctLeft = 100.0F, budgetRefill;
    boolean airborne, sliding;
    /**
     * section is the track edge the racer is on; sectionsPassed counts edges crossed forward minus
     * edges crossed backward; face is the last closest face, passed back to findClosest as a hint.
     */
    int section, startSection, sectionsPassed, face = -1, lastPoints, popupTimer;
    float sectionFrac;
    /**
     * Scratch vectors shared by every racer, so a result in them lasts only until the next call
     * that writes them; trackPoint and aiTarget hand tmp2 back to step.
     */
    static float[] tmp = new float[3], tmp2 = new float[3], scr = new float[3];
    static Transform tmpTransform = new Transform();

    public Actor(GameCanvas game, boolean isOpponent, boolean flag) {
        this.game = game;
        this.isOpponent = isOpponent;
    }

    // ================= lifecycle =================

    public void reset() {
        // The speed scale goes back to 1 before resetState, and carModel is cleared so the next
        // setup loads the texture again.
        speedFactor = 1.0F;
        maxSpeed = topSpeed;
        aiState = 0;
        carModel = null;
        resetState();
    }

    // Per-racer handling: opponents' pace grows with the event's difficulty class (difficulty3 0..2).
    public void applyState() {
        maxSpeed = topSpeed * speedFactor;
        // Example: difficulty3 2 and skin 5 give 0.9 + 0.08 + 0.02 = 1.0, so the hardest class
        // runs opponents at about the player's pace; skin % 3 adds a small spread between
        // opponents.
        skill = isOpponent ? 0.9F + 0.04F * game.difficulty3 + 0.01F * (skin % 3) : 1.0F;
    }

    public void setup(int modelA, int modelB, int textureId, int skinId, int start) {
        // The shared meshes are loaded first, so the shadow, wake and glow exist before the racer
        // is drawn.
        resetShared();
        body = modelA >= 0 ? GameCanvas.getMesh(modelA, 0) : null;
        // When both ids name the same model the rider stays null, so that mesh is drawn only once.
        rider = modelB >= 0 && modelB != modelA ? GameCanvas.getMesh(modelB, 0) : null;
        if (carModel == null && textureId >= 0) carModel = GameCanvas.getTexture(textureId);
        skinTexture = skinId >= 0 ? GameCanvas.getTexture(skinId) : null;
        // start shifts this racer's animation clock and its bob, so racers do not move in step.
        animOffset = start;
    }

    // Loads the models every racer shares (missing files give null meshes, which are skipped).
    public static void resetShared() {
        // Each slot is loaded once; a slot that came back null is tried again on the next call.
        if (sharedModels[0] == null) sharedModels[0] = GameCanvas.getMesh(90, 0);
        if (sharedModels[1] == null) sharedModels[1] = GameCanvas.getMesh(91, 0);
        if (sharedModels[2] == null) sharedModels[2] = GameCanvas.getMesh(136, 0);
    }

    public static void setOption(int i) {
        option = i;
    }

    public void resetState() {
        speed = 0; vy = 0; airTime = 0; trickTimer = 0; crashTimer = 0; diveTimer = 0; boostFloat = 0;
        GameCanvas.setVector(vel, 0, 0, 0);
        airborne = false; sliding = false; boosting = false; altViewEnabled = false;
        level = 1; prevLevel = 1; lapCount = 0; distance = 0; travelled = 0; sectionsPassed = 0;
        value = 0; raceProgress = 0; lastPoints = 0; popupTimer = 0;
        boostCharge = 0; boostTimer = 0; barFull = false; warningPending = false; warningShown = false; warningCount = 0;
        finished = false; needsRedraw = false; dirty = false; active = false; locked = false;
        crashed = false; boosted = false; penalty = 0; state = 0; stateTimer = 0;
        visible = true; renderable = true; onMinimap = isOpponent; enabled = true;
        nextMarker = 0; markerCrossings = 0; activeBonus = -1; bonusPoints = 0;
        carryingBonus = false; bonusCollected = false; bonusReady = false;
        hasJumped = false; hasSlid = false; onTrack = false; crashState = 0; lastIndex = -1;
        lapStart = 0;
        face = -1;
        pctLeft = 100.0F;
        // indexOf gives 0 for a racer missing from game.actors, so such a racer starts with rank
        // 1.
        int idx = indexOf(this);
        rank = idx + 1;
        // Opponents keep a lane beside the centre line: index 1 gives 0, index 2 gives +2.5, index
        // 3 gives -2.5.
        offset = isOpponent ? ((idx % 3) - 1) * 2.5F : 0.0F;
        // Challenge 4: every racer starts with a time budget that each lap refills by half.
        long budget = GameCanvas.timeLimit > 0 ? GameCanvas.timeLimit : 60000L;
        budgetRefill = budget / 2;
        timeSpent = isTimeBudget() ? budget : 0L;
        // A chased racer starts at 100 percent, which updateEvent then drains.
        progress = isChased() ? 100 : 0;
    }

    // Puts the racer on the start grid; pos is copied (getGridPosition returns a shared array).
    public void placeAt(float[] pos, float headingDeg) {
        GameCanvas.copyVector(position, pos);
        // The grid point is put on the water or ramp surface beneath it.
        position[1] = groundAt(position);
        GameCanvas.copyVector(previousPosition, position);
        GameCanvas.setVector(eulerAngles, 0, headingDeg, 0);
        updateForward();
        gridSlot = indexOf(this);
        section = 0;
        int n = game.edgeCount;
        // The first edge whose clip result is neither 1 nor -1 (the point lies within it) becomes
        // the section; if none qualifies the section stays 0.
        for (int s = 0; s < n; s++) {
            float r = game.clipToEdge(position, s, true);
            if (r != 1.0F && r != -1.0F) { section = s; break; }
        }
        // A grid in the second half of the loop lies before the start line: that stretch is not a lap.
        startSection = section > n / 2 ? section - n : section;
        sectionsPassed = 0;
        // Fills raceProgress, trackPos and heading for the grid position before the first step.
        updateTrack();
    }

    public void setSpeedScale(float f) {
        // A factor of zero or below is ignored, so maxSpeed keeps its last value.
        if (f > 0) {
            speedFactor = f;
            maxSpeed = topSpeed * f;
        }
    }

    public void setActive(boolean b) {
        active = b;
    }

    // 7 = win, 8 = lose animation (the rider model plays it; the craft is taken over by the autopilot).
    public void setAnimation(int anim) {
        state = anim;
        active = true;
        stateTimer = 0;
    }

    public int getRankAhead() {
        return rank - 1;
    }

    public int getRankBehind() {
        return rank + 1;
    }

    // Rubber-banding: an opponent ahead of the player may be told to ease off.
    public boolean shouldYield() {
        // A smaller rank number means further ahead, so this is true only for an opponent placed
        // before the player.
        return isOpponent && !finished && game.player != null && rank < game.player.rank;
    }

    // Negative distance still to go to the finish (0 once finished).
    public float slope() {
        // Example: with a perimeter of 1000 and raceProgress 2400 the result is 2400 - 3000 =
        // -600.
        float d = raceProgress - LAPS * game.perimeter;
        return finished || d > 0 ? 0.0F : d;
    }

    public float getDistance() {
        return raceProgress;
    }

    // Called by the game the step after needsRedraw was raised: the racer crossed the line.
    public void finishRace() {
        // needsRedraw was the signal to finish; clearing it stops the game from finishing the
        // racer a second time.
        needsRedraw = false;
        finished = true;
        dirty = true;
        timeSpent = GameCanvas.elapsedTime;
        if (this == game.player) GameCanvas.queueVibration(200);
    }

    // ================= per-frame update =================

    // dt in seconds (update(float) passes the frame time, as advanceTime does).
    public void step(float dt) {
        // Caps a long frame at 0.1 s, so a stall of 0.25 s moves the racer as if 0.1 s had passed.
        if (dt > 0.1F) dt = 0.1F;
        // The old position is saved before the early return, so hitRamps and the ramp checks
        // compare against the last step's point.
        GameCanvas.copyVector(previousPosition, position);
        prevLevel = level;
        stateTimer++;
        // Before the race runs (gameState below 3) or while locked the racer stays still and does
        // not bob.
        if (GameCanvas.gameState < 3 || locked || dt <= 0) {
            bounceHeight = 0;
            return;
        }
        float turn = 0, throttle = 0;
        boolean slideKey = false, boostKey = false;
        // The keys drive the player only until the race ends for them or a state-7/8 animation
        // starts; after that the autopilot branch steers.
        boolean human = !isOpponent && !dirty && !finished && controlMode != 3 && state < 7;
        if (human) {
            enabled = true;
            if (GameCanvas.isKeyPressedNow(K_UP) || option == 1) throttle = 1;
            if (GameCanvas.isKeyPressedNow(K_LEFT | K_SLIDE_L)) turn = 1;
            // Checked after LEFT, so RIGHT wins when both are held.
            if (GameCanvas.isKeyPressedNow(K_RIGHT | K_SLIDE_R)) turn = -1;
            boolean down = GameCanvas.isKeyPressedNow(K_DOWN);
            // DOWN together with a turn is a slide rather than a brake; a slide holds full
            // throttle, while DOWN alone brakes and then reverses.
            slideKey = GameCanvas.isKeyPressedNow(K_SLIDE_L | K_SLIDE_R) || (down && turn != 0);
            if (down && !slideKey) throttle = -1;
            if (slideKey) throttle = 1;
            boostKey = GameCanvas.isKeyHeld(K_FIRE);
            if (airborne) doTricks();
        } else {
            float[] aim = aiTarget();
            GameCanvas.subtractVectors(tmp, aim, position);
            // The angle between the heading and the direction to the aim point, brought into the
            // range of normalizeAngle.
            float diff = GameCanvas.normalizeAngle(GameCanvas.atan2(tmp[2], tmp[0]) - eulerAngles[1]);
            // Steering saturates at 20 degrees: an error of 10 degrees gives half lock, 20 or more
            // gives full lock.
            turn = diff / 20.0F;
            if (turn > 1) turn = 1; else if (turn < -1) turn = -1;
            // Example: maxSpeed 22, skill 0.96 and aiState 1 give 22 * 0.96 * 1.12, about 23.7;
            // aiState 2 makes the racer hold back instead.
            float want = maxSpeed * skill * (aiState == 1 ? 1.12F : aiState == 2 ? 0.85F : 1.0F);
            if (dirty) want = maxSpeed * 0.6F;
            float ad = Math.abs(diff);
            // With the aim point more than 60 degrees off, the autopilot uses 40% throttle so it
            // can turn; at or above the wanted speed it coasts.
            throttle = speed < want ? (ad > 60 ? 0.4F : 1.0F) : 0.0F;
            slideKey = ad > 35 && speed > maxSpeed * 0.5F;
            // The autopilot fires the boost only with a full charge while aimed within 10 degrees.
            boostKey = boostCharge >= 100 && ad < 10 && !dirty;
        }
        // ---- boost ----
        if (boostKey && boostCharge >= 100 && !barFull) {
            barFull = true;
            boosted = true;
            warningCount++;
            warningPending = false;
        }
        if (barFull) {
            // At 33 per second a full charge of 100 lasts a little over 3 s.
            boostFloat -= 33.0F * dt;
            if (boostFloat <= 0) { boostFloat = 0; barFull = false; }
        }
        // boostTimer counts steps, not seconds.
        if (boostTimer > 0) boostTimer--;
        boosting = barFull || boostTimer > 0;
        warningShown = barFull;
        // ---- timers ----
        if (crashTimer > 0) crashTimer -= dt;
        if (diveTimer > 0) diveTimer -= dt;
        // 2 while spilled, 1 while the boost burns, 0 otherwise.
        crashState = crashTimer > 0 ? 2 : barFull ? 1 : 0;
        // ---- throttle and steering ----
        float top = maxSpeed * (boosting ? 1.35F : 1.0F) * (crashTimer > 0 ? 0.4F : 1.0F);
        if (!airborne) {
            if (throttle > 0) {
                // Accelerates at 9 units/s^2, or 18 while boosting, and never past top.
                if (speed < top) speed = Math.min(top, speed + (boosting ? 18.0F : 9.0F) * throttle * dt);
            } else if (throttle < 0) speed -= (speed > 0 ? 15.0F : 4.0F) * dt;
            else speed -= speed * 0.5F * dt;
            // Speed left over from a finished boost bleeds off at twice the excess per second
            // instead of being cut at once.
            if (speed > top) speed -= (speed - top) * 2.0F * dt;
            // Reverse is limited to a quarter of top.
            if (speed < -top * 0.25F) speed = -top * 0.25F;
            // A slide needs a turn and more than 30% of maxSpeed; hasSlid mirrors it for the
            // tutorial.
            sliding = slideKey && turn != 0 && speed > maxSpeed * 0.3F;
            hasSlid = sliding;
            if (sliding) {
                speed -= speed * 0.15F * dt;
                // Sliding fills the charge at 15 per second and scores 60 per second in mode 2.
                addCharge(15.0F * dt);
                if (game.gameMode == 2) value += 60.0F * dt;
            }
        } else {
            sliding = false;
        }
        float frac = Math.abs(speed) / 8.0F;
        // Steering speeds up with speed: 45 degrees/s at a standstill, 90 from speed 8 up, times
        // 1.6 when sliding and 0.5 in the air.
        float rate = turn * (45.0F + 45.0F * (frac > 1 ? 1 : frac)) * (sliding ? 1.6F : 1.0F) * (airborne ? 0.5F : 1.0F);
        // Steering flips while reversing, as it would with a real craft backing up.
        eulerAngles[1] = GameCanvas.normalizeAngle(eulerAngles[1] + (speed < 0 ? -rate : rate) * dt);
        updateForward();
        turnRate = 5.0F + 3.0F * Math.abs(turn);
        // ---- horizontal motion ----
        if (!airborne) {
            // vel chases forward * speed at this rate: 4 per second keeps the craft on its line,
            // 1.2 while sliding lets it drift. k is capped at 1 so a large dt cannot overshoot; at
            // dt 0.1, k is 0.4 normally and 0.12 sliding.
            float grip = sliding ? 1.2F : 4.0F;
            float k = grip * dt > 1 ? 1 : grip * dt;
            vel[0] += (forward[0] * speed - vel[0]) * k;
            vel[2] += (forward[2] * speed - vel[2]) * k;
        }
        // In the air vel is not steered, so the craft keeps its take-off velocity until it lands.
        position[0] += vel[0] * dt;
        position[2] += vel[2] * dt;
        // Ramp walls block only racers on the water, so a jump can pass over a ramp.
        if (!airborne) hitRamps();
        // ---- vertical motion ----
        float ground = groundAt(position);
        float g = gravity * 225.0F;
        if (airborne) {
            vy -= g * dt;
            position[1] += vy * dt;
            airTime += dt;
            if (airTime > 0.3F) hasJumped = true;
            if (trickTimer > 0) trickTimer -= dt;
            // Landing happens once the craft falls to the surface; the player holding DOWN at that
            // moment dives.
            if (position[1] <= ground) land(ground, human && GameCanvas.isKeyPressedNow(K_DOWN));
        } else {
            // Take-off test: if the surface falls away faster than a free fall from here while the
            // racer is rising at more than 1 unit/s (as at a ramp's lip), the racer leaves the
            // surface.
            float predicted = position[1] + vy * dt - g * dt * dt;
            if (predicted > ground + 0.15F && vy > 1.0F) {
                airborne = true;
                airTime = 0;
                lastIndex = -1;
                position[1] = predicted;
                vy -= g * dt;
            } else {
                // On the surface vy follows the surface's rise, capped to -20..12, so riding up a
                // ramp builds the upward speed the take-off test needs.
                float nv = (ground - position[1]) / dt;
                vy = nv > 12.0F ? 12.0F : nv < -20.0F ? -20.0F : nv;
                position[1] = ground;
                if (diveTimer > 0) {
                    // A dive: under the surface, rising back over 0.8 s.
                    position[1] = ground - 1.2F * diveTimer / 0.8F;
                    vy = 1.5F;
                }
            }
        }
        // Win and lose animations (7, 8) are kept; otherwise the state follows airborne.
        state = state >= 7 ? state : airborne ? 2 : 0;
        altViewEnabled = sliding;
        if (sliding) {
            // While sliding the alternative view looks along the actual travel direction rather
            // than the nose.
            GameCanvas.setVector(altViewDirection, vel[0], 0, vel[2]);
            GameCanvas.normalize(altViewDirection);
        }
        // ---- attitude ----
        float hs = GameCanvas.sqrt(vel[0] * vel[0] + vel[2] * vel[2]);
        // In the air the nose pitches with the flight path, limited to 35 degrees either way.
        if (airborne) eulerAngles[0] = -clamp(GameCanvas.atan2(hs, vy), 35.0F);
        else eulerAngles[0] = -rampPitch();
        // A trick rolls the craft once over 0.6 s (trickTimer 0.3 gives 180 degrees); otherwise
        // the craft leans into the turn, 12 degrees at full lock or 25 while sliding.
        eulerAngles[2] = trickTimer > 0 ? 360.0F * (1.0F - trickTimer / 0.6F) : -turn * (sliding ? 25.0F : 12.0F);
        // ---- track, laps, pickups, events ----
        updateTrack();
        checkGate();
        checkPickups();
        updateEvent(dt);
        // timeSpent follows the clock until the finish, except in challenge 4 where updateEvent
        // counts it down.
        if (!finished && timeSpentRunning()) timeSpent = GameCanvas.elapsedTime;
        if (popupTimer > 0) popupTimer--;
        GameCanvas.copyVector(lateralSpeeds, vel);
        lateralSpeeds[1] = vy;
    }

    // After the pairwise collisions: surface offsets, the render transform and effects (the game
    // ranks the racers in updateRanks).
    public void updatePhysics() {
        // 1.0 at maxSpeed, above 1 while boosting.
        pathIndices = maxSpeed > 0 ? speed / maxSpeed : 0;
        // A bob of 0.05 units on the water; animOffset keeps racers out of phase.
        bounceHeight = airborne ? 0 : 0.05F * GameCanvas.sin((GameCanvas.elapsedTime + animOffset) * 0.36F);
        float ground = groundAt(position);
        // Height over the surface, read by drawShadow and drawBackground.
        lateralOffsets[1] = position[1] - ground;
        // target is the full transform used for the body, rider, boost glow and the player's
        // effects.
        buildTransform(target, true);
        // Effects are spawned only for the player and only when defaultFlags[1] is set.
        if (this == game.player && GameCanvas.defaultFlags[1]) {
            for (int k = 0; k < 4; k++) game.setEffectTransform(k, target);
            if (!airborne && speed > 4.0F) game.spawnEffects(0, 1, 0.2F, 0.1F);
            if (sliding) game.spawnEffects(1, 2, 0.3F, 0.1F);
            if (boosting) game.spawnEffects(2, 1, 0.3F, 0.1F);
        }
    }

    // Racers bump apart: equal push along the line between them, approach speed traded with loss.
    public void resolveCollision(Actor other) {
        // A locked racer neither pushes nor is pushed.
        if (other == null || locked || other.locked) return;
        float dx = other.position[0] - position[0], dz = other.position[2] - position[2];
        // A racer more than 1.2 units above or below the other (for example in a jump) passes
        // without contact.
        if (Math.abs(other.position[1] - position[1]) > 1.2F) return;
        float d2 = dx * dx + dz * dz;
        // Contact within 1.6 units (1.6^2 = 2.56); two racers at the same point are skipped, as
        // they give no direction to push along.
        if (d2 >= 2.56F || d2 < 1e-6F) return;
        float d = GameCanvas.sqrt(d2);
        // Each racer moves half the overlap: at d = 1.0 the overlap is 0.6, so each is pushed 0.3.
        float nx = dx / d, nz = dz / d, push = (1.6F - d) * 0.5F;
        position[0] -= nx * push; position[2] -= nz * push;
        other.position[0] += nx * push; other.position[2] += nz * push;
        float rel = (other.vel[0] - vel[0]) * nx + (other.vel[2] - vel[2]) * nz;
        // Only approaching racers (negative relative speed along the normal) trade velocity.
        if (rel < 0) {
            // Each side's normal velocity changes by 0.75 of the closing speed, so a closing speed
            // of 8 becomes a separating speed of 8 - 2 * 6 = -4 … i.e. they part at half the speed
            // they met.
            float j = -rel * 0.75F;
            vel[0] -= nx * j; vel[2] -= nz * j;
            other.vel[0] += nx * j; other.vel[2] += nz * j;
            // speed is reset to the new velocity projected on the nose, so the throttle logic
            // continues from the bump.
            speed = vel[0] * forward[0] + vel[2] * forward[2];
            other.speed = other.vel[0] * other.forward[0] + other.vel[2] * other.forward[2];
            // A hard bump (j over 3) involving the player vibrates the device.
            if ((this == game.player || other == game.player) && j > 3.0F) GameCanvas.queueVibration(100);
        }
    }

    // ================= driving helpers =================

    private void updateForward() {
        // Unit vector in the XZ plane from the yaw: x = sin, z = cos.
        GameCanvas.setVector(forward, GameCanvas.sin(eulerAngles[1]), 0, GameCanvas.cos(eulerAngles[1]));
    }

    private void addCharge(float f) {
        // The charge does not grow while the boost burns.
        if (barFull) return;
        boostFloat += f;
        if (boostFloat >= 100) {
            boostFloat = 100;
            // warningPending flags a newly full bar; boostCharge lags boostFloat until updateEvent
            // runs, so it is below 100 at this point.
            if (boostCharge < 100) warningPending = true;
        }
    }

    private static float clamp(float v, float lim) {
        return v > lim ? lim : v < -lim ? -lim : v;
    }

    // Water (ground mesh + waves) plus the highest ramp under the point.
    private float groundAt(float[] p) {
        float base = 0;
        // The last face is passed as a hint; the cached face is kept when no face is found.
        int f = game.findClosest(p, face);
        if (f >= 0) {
            face = f;
            base = game.distanceTo(p, f);
        }
        // Water height is the face distance plus the wave offset at the point.
        float h = base + game.sampleHeight(p);
        if (game.obstacleInverses != null)
            for (int k = 0; k < game.obstacleCount; k++) {
                float r = game.heightAt(k, p);
                // A ramp counts only where its height is positive and lifts the surface above the
                // waves.
                if (r > 0 && base + r > h) h = base + r;
            }
        return h;
    }

    private float rampPitch() {
        if (game.obstacleInverses == null) return 0;
        for (int k = 0; k < game.obstacleCount; k++)
            if (game.heightAt(k, position) > 0) return game.slopeAt(k, position);
        return 0;
    }

    // Ramp sides and backs block: back to the previous point, velocity reflected and halved.
    private void hitRamps() {
        if (game.obstacleInverses == null) return;
        for (int k = 0; k < game.obstacleCount; k++) {
            // checkObstacle fills tmp2 with the wall normal when the move from previousPosition
            // crosses a ramp side or back.
            if (game.checkObstacle(tmp2, k, previousPosition, position)) {
                tmp2[1] = 0;
                // The normal is flattened to the water plane so the bounce is horizontal.
                GameCanvas.normalize(tmp2);
                position[0] = previousPosition[0];
                position[2] = previousPosition[2];
                float d = vel[0] * tmp2[0] + vel[2] * tmp2[2];
                // Example: vel (10, 0) against normal (-1, 0) gives d = -10 and a new x velocity
                // of (10 - 20) * 0.5 = -5.
                vel[0] = (vel[0] - 2 * d * tmp2[0]) * 0.5F;
                vel[2] = (vel[2] - 2 * d * tmp2[2]) * 0.5F;
                speed *= 0.5F;
                crashed = true;
                if (this == game.player) GameCanvas.queueVibration(150);
                // Only the first ramp hit in a step is handled.
                return;
            }
        }
    }

    private void doTricks() {
        // One trick at a time; a new one can start only after the 0.6 s roll.
        if (trickTimer > 0) return;
        for (int i = 0; i < TRICK_KEYS.length; i++) {
            if (GameCanvas.isKeyHeld(TRICK_KEYS[i])) {
                trickTimer = 0.6F;
                // Trick types are recorded only while slots remain, so the array never overflows.
                if (lastIndex < tileTypes.length - 1) tileTypes[++lastIndex] = i + 1;
                // Each trick gives 10 charge and 250 points (points only in mode 2).
                addCharge(10);
                score(250);
                return;
            }
        }
    }

    private void land(float ground, boolean dive) {
        airborne = false;
        position[1] = ground;
        vy = 0;
        // The ground speed is taken from the velocity carried through the jump.
        speed = vel[0] * forward[0] + vel[2] * forward[2];
        // Jumps of 0.35 s or less give no reward and cannot spill.
        if (airTime > 0.35F) {
            // A trick started less than 0.45 s before touchdown counts as a spill: 2.5 s of
            // reduced top speed and 30% of the speed kept.
            if (trickTimer > 0.15F) {
                // Landed mid-trick: a spill.
                crashTimer = 2.5F;
                speed *= 0.3F;
                crashed = true;
                if (this == game.player) GameCanvas.queueVibration(300);
            } else {
                // Example: 1.2 s in the air gives 30 charge and 360 points; a dive adds 20 more
                // charge.
                addCharge(25.0F * airTime);
                score((int) (airTime * 300));
                if (dive) { diveTimer = 0.8F; addCharge(20); }
            }
            if (this == game.player && GameCanvas.defaultFlags[1]) game.spawnEffects(0, 6, 0.4F, 0.1F);
        }
        trickTimer = 0;
        airTime = 0;
    }

    private void score(int points) {
        // Points exist only in mode 2; the popup lasts 15 steps.
        if (game.gameMode != 2) return;
        value += points;
        lastPoints = points;
        popupTimer = 15;
    }

    // Where the autopilot steers: the player (challenge 2 chaser), a pickup, or ahead on the centre line.
    private float[] aiTarget() {
        int idx = indexOf(this);
        // The returned arrays (the player's position, a pickup's position) belong to other
        // objects; step only reads them.
        if (idx == 1 && game.gameMode == 3 && game.challengeKind == 2 && game.player != null) return game.player.position;
        // The coin hunt applies only to actors[1], in mode 1 or challenge 3, when a coin is found.
        if (idx == 1 && game.coinsEnabled && (game.gameMode == 1 || (game.gameMode == 3 && game.challengeKind == 3))) {
            int c = game.findNearestCoin();
            if (c >= 0) return game.bonusPos[c];
        }
        // The look-ahead grows with speed: at speed 20 the aim is 8 + 12 = 20 units ahead, at the
        // racer's lane offset.
        return trackPoint(8.0F + Math.abs(speed) * 0.6F, offset, tmp2);
    }

    // Point dist units ahead of this racer's centre-line projection, side units to its right.
    private float[] trackPoint(float dist, float side, float[] out) {
        int n = game.edgeCount;
        if (n <= 0) {
            // Without track edges the point lies straight ahead of the nose.
            GameCanvas.scaleVector(out, forward, dist);
            GameCanvas.addVectors(out, out, position);
            return out;
        }
        int s = section;
        // Distance from the start of the current section; the loop then steps into later sections,
        // wrapping past the last edge and stopping after n sections at most.
        float along = sectionFrac * game.edgeLengths[s] + dist;
        for (int i = 0; i < n && along > game.edgeLengths[s]; i++) {
            // Example: section length 10, sectionFrac 0.5 and dist 12 give 17, so the point lands
            // 7 into the next section when that section is at least 7 long.
            along -= game.edgeLengths[s];
            s = (s + 1) % n;
        }
        float[] b = game.planeBases[s];
        float[] p = game.planeNormals[s];
        // The point is the section origin (planeNormals) plus the edge direction (planeBases)
        // times along, shifted by side along (-b[2], b[0]).
        GameCanvas.setVector(out, p[0] + b[0] * along - b[2] * side, p[1], p[2] + b[2] * along + b[0] * side);
        return out;
    }

    // Section bookkeeping along the loop: progress, laps, distance to the finish, heading of the track.
    private void updateTrack() {
        int n = game.edgeCount;
        if (n <= 0) return;
        int dir = 0;
        float r = 0;
        // clipToEdge gives 1 past the section's end, -1 before its start and the fraction in
        // between. dir keeps the walk one-way within a call, so the section cannot swing back and
        // forth, and the loop is bounded by n.
        for (int i = 0; i < n; i++) {
            r = game.clipToEdge(position, section, true);
            if (r == 1.0F && dir >= 0) { dir = 1; section = (section + 1) % n; sectionsPassed++; }
            else if (r == -1.0F && dir <= 0) { dir = -1; section = (section + n - 1) % n; sectionsPassed--; }
            else break;
        }
        // onTrack means the point fell within a section; sectionFrac clamps the result to 0..1.
        onTrack = r != 1.0F && r != -1.0F;
        sectionFrac = r < 0 ? 0 : r > 1 ? 1 : r;
        trackPos = section + sectionFrac;
        float[] b = game.planeBases[section];
        heading = GameCanvas.atan2(b[2], b[0]);
        travelled = sectionsPassed;
        // distance adds pickup points to the edges passed, unlike travelled.
        distance = sectionsPassed + bonusPoints;
        // For a chased racer progress is the chase percentage set in updateEvent instead.
        if (!isChased()) progress = sectionsPassed < 0 ? 0 : sectionsPassed;
        int total = startSection + sectionsPassed;
        // Example: 20 edges, startSection -5 and 25 edges passed give total 20 and one lap; a
        // negative total (backing over the line) counts as 0.
        int laps = total < 0 ? 0 : total / n;
        float p = game.planeNormals[section][0], q = game.planeNormals[section][2];
        GameCanvas.setVector(lateralOffsets, position[0] - p, lateralOffsets[1], position[2] - q);
        // Signed sideways distance from the centre line; more than 20 units counts as off the
        // track.
        float lat = lateralOffsets[0] * b[2] - lateralOffsets[2] * b[0];
        onTrack = onTrack && Math.abs(lat) < 20.0F;
        if (!finished) {
            // total - section is always a whole number of loops.
            raceProgress = (total - section) / n * game.perimeter + game.getPrefixLength(section)
                    + sectionFrac * game.edgeLengths[section];
        }
        // tmp is reused here, so anything in it from earlier in the step is replaced.
        trackPoint(8.0F, 0, tmp);
        actorY = GameCanvas.atan2(tmp[2] - position[2], tmp[0] - position[0]);
        // Runs once per new lap: level becomes the lap being driven, lapCount stops at LAPS, and
        // in challenge 4 the budget is topped up.
        if (laps + 1 > level && !finished) {
            level = laps + 1;
            lapCount = level - 1 > LAPS ? LAPS : level - 1;
            lapStart = GameCanvas.elapsedTime;
            if (isTimeBudget()) timeSpent += (long) budgetRefill;
            // In a lap race the racer only flags the finish here; the game calls finishRace later.
            if (level > LAPS && racesToFinish()) needsRedraw = true;
        }
    }

    // Slalom buoys: the next gate must be passed on its side; a wrong-side pass costs a penalty.
    private void checkGate() {
        float[][] gates = game.trackPositions;
        if (gates == null || gates.length == 0) return;
        // The index is wrapped in case the gate list got shorter.
        if (nextMarker >= gates.length) nextMarker = 0;
        float[] g = gates[nextMarker];
        // Gates are only tested within 26 units (Manhattan distance), so far gates cost nothing.
        if (Math.abs(g[0] - position[0]) + Math.abs(g[2] - position[2]) > 26.0F) return;
        int before = markerCrossings;
        // A pass that crossedTrackMarker reports as right gives 10 charge; a change in
        // markerCrossings without that result counts as a wrong-side pass and a penalty. Both move
        // on to the next gate.
        if (game.crossedTrackMarker(nextMarker, this)) {
            nextMarker = (nextMarker + 1) % gates.length;
            addCharge(10);
        } else if (markerCrossings != before) {
            penalty++;
            nextMarker = (nextMarker + 1) % gates.length;
        }
    }

    // Pickups: the player lifts one (updateCoins then carries and collects it); opponents collect at once.
    private void checkPickups() {
        if (!game.coinsEnabled || game.bonusPos == null) return;
        // bonusCollected is consumed once: 35 charge and 100 points.
        if (bonusCollected) {
            bonusCollected = false;
            addCharge(35);
            score(100);
        }
        // No new pickup is taken while one is carried.
        if (carryingBonus) return;
        boolean isPlayer = this == game.player;
        for (int i = 0; i < game.bonusCount; i++) {
            // Inactive pickups and the one the player is carrying are skipped.
            if (!game.bonusActive[i] || (game.player != null && i == game.player.activeBonus)) continue;
            GameCanvas.subtractVectors(tmp, game.bonusPos[i], position);
            // Measured from a point height units above the racer, within 2.5 units (6.25 squared).
            tmp[1] -= height;
            if (GameCanvas.lengthSquared(tmp) > 6.25F) continue;
            if (isPlayer) {
                carryingBonus = true;
                bonusReady = true;
                activeBonus = i;
                GameCanvas.copyVector(homePosition, game.bonusPos[i]);
            } else {
                game.bonusActive[i] = false;
                game.bonusRespawn[i] = GameCanvas.elapsedTime;
                int kind = game.bonusKinds2[i];
                // Kind 1 is worth 5, kind 2 worth 10, any other kind 0.
                bonusPoints += kind == 1 ? 5 : kind == 2 ? 10 : 0;
                addCharge(35);
            }
            // At most one pickup is taken per step.
            return;
        }
    }

    // Challenge rules that live on the racer: chase percentages (1, 2) and the time budget (4).
    private void updateEvent(float dt) {
        // The charge shown is the whole part of boostFloat.
        if (boostFloat >= 100) boostCharge = 100;
        else boostCharge = (int) boostFloat;
        if (isChased()) {
            // The chase pairs the player with actors[1].
            Actor other = this == game.player ? game.actors[1] : game.player;
            if (other != null) {
                GameCanvas.subtractVectors(tmp, other.position, position);
                tmp[1] = 0;
                // Within 8 units horizontally the percentage drains at 20 per second, so a full
                // 100 lasts 5 s of contact.
                if (GameCanvas.lengthSquared(tmp) < 64.0F) pctLeft -= 20.0F * dt;
            }
            if (pctLeft < 0) pctLeft = 0;
            // Rounded up, so 0.5 shows as 1 and only a true 0 shows 0.
            progress = (int) (pctLeft + 0.99F);
        }
        if (isTimeBudget() && !finished) {
            // The budget drops by the frame time in milliseconds and stops at 0.
            timeSpent -= (long) (dt * 1000);
            if (timeSpent < 0) timeSpent = 0;
        }
    }

    // Challenge 1: actors[1] is chased by the player; challenge 2: the player is chased by actors[1].
    private boolean isChased() {
        if (game.gameMode != 3 || game.actors == null) return false;
        int idx = indexOf(this);
        // Challenge 1 marks actors[1] as chased, challenge 2 the player (index 0).
        return (game.challengeKind == 1 && idx == 1) || (game.challengeKind == 2 && idx == 0);
    }

    private boolean isTimeBudget() {
        return game.gameMode == 3 && game.challengeKind == 4;
    }

    private boolean timeSpentRunning() {
        return !isTimeBudget();
    }

    // Only lap races end after the third lap; timed events keep lapping.
    private boolean racesToFinish() {
        return game.gameMode == 0 || (game.gameMode == 3 && game.challengeKind == 0);
    }

    /**
     * Gives 0 for a racer not in the list, the same as the player's slot.
     */
    private int indexOf(Actor a) {
        Actor[] all = game.actors;
        if (all != null)
            for (int i = 0; i < all.length; i++)
                if (all[i] == a) return i;
        return 0;
    }

    // ================= 3D drawing =================

    private void buildTransform(Transform t, boolean full) {
        // Translate, yaw, then pitch and roll in the craft's own frame; with full false only the
        // yaw is applied, which keeps the wake flat on the water.
        t.setIdentity();
        t.postTranslate(position[0], position[1] + bounceHeight, position[2]);
        t.postRotate(eulerAngles[1], 0, 1, 0);
        if (full) {
            t.postRotate(eulerAngles[0], 1, 0, 0);
            t.postRotate(eulerAngles[2], 0, 0, 1);
        }
    }

    private static void texture(Mesh m, Texture2D tex) {
        // Sets texture unit 0 of the first appearance.
        if (m != null && tex != null && m.getAppearance(0) != null) m.getAppearance(0).setTexture(0, tex);
    }

    // The craft and its rider (meshes are shared between racers, so textures are set before each draw).
    public void drawBody(Graphics3D g3d) {
        if (!visible || !renderable) return;
        // The animation clock is the game time plus this racer's offset.
        int t = (int) GameCanvas.elapsedTime + animOffset;
        if (body != null) {
            texture(body, carModel);
            body.animate(t);
            GameCanvas.renderNode(g3d, body, target);
        }
        if (rider != null) {
            // The rider falls back to the craft texture when no skin was loaded.
            texture(rider, skinTexture != null ? skinTexture : carModel);
            // setAnimation clears stateTimer, so a win or lose animation starts from its first
            // frame and advances 66 ms per step.
            rider.animate(state >= 7 ? stateTimer * 66 : t);
            GameCanvas.renderNode(g3d, rider, target);
        }
    }

    // Flat shadow on the water under the craft, shrinking with the height of a jump.
    public void drawShadow(Graphics3D g3d) {
        Mesh m = sharedModels[0];
        if (m == null || !visible) return;
        // The surface height is rebuilt from the height stored in updatePhysics.
        float ground = position[1] - lateralOffsets[1];
        // The shadow shrinks with height: 3 units up gives 0.7, 7 or more gives the floor of 0.3.
        float s = 1.0F - lateralOffsets[1] * 0.1F;
        if (s < 0.3F) s = 0.3F;
        tmpTransform.setIdentity();
        tmpTransform.postTranslate(position[0], ground + 0.05F, position[2]);
        tmpTransform.postRotate(eulerAngles[1], 0, 1, 0);
        tmpTransform.postScale(s, 1, s);
        GameCanvas.renderNode(g3d, m, tmpTransform);
    }

    // Wake behind the craft on the water and the boost glow.
    public void drawActorModel(Graphics3D g3d) {
        if (!visible) return;
        if (!airborne && speed > 2.0F && sharedModels[1] != null) {
            // The wake stretches with speed relative to topSpeed, never shorter than 0.3.
            float s = speed / topSpeed;
            buildTransform(tmpTransform, false);
            tmpTransform.postScale(1, 1, s < 0.3F ? 0.3F : s);
            GameCanvas.renderNode(g3d, sharedModels[1], tmpTransform);
        }
        if (boosting && sharedModels[2] != null) GameCanvas.renderNode(g3d, sharedModels[2], target);
    }

    // ================= 2D HUD =================

    // Screen tint while submerged in a dive (blue bands) or after a spill (red frame).
    public void drawBackground(Graphics g) {
        int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
        // More than 0.3 under the surface (a dive) draws bands over the top and bottom tenth;
        // otherwise a spill flashes a red frame, shown on alternate pairs of steps.
        if (lateralOffsets[1] < -0.3F) {
            g.setColor(0x1850a0);
            g.fillRect(0, 0, w, h / 10);
            g.fillRect(0, h - h / 10, w, h / 10);
        } else if (crashTimer > 0 && (stateTimer & 2) == 0) {
            g.setColor(0xc01010);
            g.drawRect(0, 0, w - 1, h - 1);
            g.drawRect(1, 1, w - 3, h - 3);
        }
    }

    // Score event: bar of value against the target score under the score line.
    public void drawScoreBar(Graphics g) {
        int w = GameCanvas.screenWidth / 3, y = GameCanvas.fontMedium.lineHeight() + 3;
        // A target of 0 or less is treated as 1 so the division cannot fail.
        int target = game.targetValue > 0 ? game.targetValue : 1;
        // Example: width 80, target 5000 and value 2500 fill 40 pixels; the fill stops at the full
        // width.
        int fill = (int) (value * w / target);
        if (fill > w) fill = w;
        g.setColor(0x303030);
        g.fillRect(1, y, w, 4);
        // The fill turns green once the target is reached.
        g.setColor(value >= target ? 0x40e040 : 0xf0c020);
        g.fillRect(1, y, fill, 4);
        g.setColor(0xffffff);
        g.drawRect(1, y, w, 4);
    }

    // The player's own HUD: trick points popup and a wrong-way arrow.
    public void drawHud(Graphics g) {
        if (popupTimer > 0) {
            GameCanvas.fontMedium.setPalette(1);
            // Anchor 17 is HCENTER | TOP in MIDP Graphics.
            GameCanvas.fontMedium.drawText(g, "+" + lastPoints, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 3, 17);
        }
        float off = GameCanvas.normalizeAngle(heading - eulerAngles[1]);
        // The arrow appears when the nose points more than 110 degrees away from the track
        // direction while moving, blinking every four steps.
        if (onTrack && (off > 110 || off < -110) && speed > 2.0F && (stateTimer & 4) == 0) {
            // The sign of off chooses which way the arrow points.
            int cx = GameCanvas.screenWidth / 2, cy = GameCanvas.screenHeight / 4, d = off > 0 ? -12 : 12;
            g.setColor(0xe02020);
            g.fillTriangle(cx + d, cy, cx - d, cy - 8, cx - d, cy + 8);
        }
    }

    // Rank-coloured triangle over each opponent on screen.
    public void drawMarker(Graphics g) {
        int[] xy = screenAbove(1.8F);
        if (xy == null) return;
        // Gold for the leader, red for an opponent ahead of the player, blue for one behind.
        g.setColor(rank == 1 ? 0xffd020 : rank < game.player.rank ? 0xe04040 : 0x40a0ff);
        g.fillTriangle(xy[0] - 4, xy[1] - 6, xy[0] + 4, xy[1] - 6, xy[0], xy[1]);
    }

    // Name (strings 84..89 by car) over each opponent on screen.
    public void drawName(Graphics g) {
        int[] xy = screenAbove(1.8F);
        if (xy == null || carIndex < 0) return;
        GameCanvas.fontMedium.setPalette(0);
        // Anchor 33 is HCENTER | BOTTOM, so the name sits above the marker point.
        GameCanvas.fontMedium.drawText(g, game.strings[84 + carIndex], xy[0], xy[1] - 8, 33);
    }

    /**
     * One shared array: screenAbove returns it, so each call overwrites the last result.
     */
    private static int[] xy = new int[2];

    // Screen point up units over an opponent, or null (player, hidden, behind or far from the camera).
    private int[] screenAbove(float up) {
        if (this == game.player || !visible || GameCanvas.inverseCameraTransform == null) return null;
        GameCanvas.copyVector(tmp, position);
        tmp[1] += up;
        // Points the camera cannot project, or with a depth above 0.5, get no marker.
        if (!game.projectPoint(scr, tmp) || scr[2] > 0.5F) return null;
        xy[0] = (int) scr[0];
        xy[1] = (int) scr[1];
        return xy;
    }
}
