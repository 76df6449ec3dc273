/*
 * Runs a mission panel as one custom Android view: it serves mission templates from a game list
 * and a store list into three slots, counts progress, and animates completion as stars flying into
 * an XP bar, the bar filling and a level-up reward count. Drawing is a state machine on state and
 * subState that onDraw advances one step per frame, and onDraw calls invalidate each time so
 * frames keep coming. setState sets up each state and attaches or detaches the view on the UI
 * thread through small task objects. Progress, cursors and slot contents are written to
 * preferences by saveProgress and read back in loadProgress. Construction must build paints,
 * sprites and layout before the templates, because wrapping mission text needs lineWidth.
 */
package pw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import torratra.petwars.R;
import unnamed.AttachMissionsViewRetryTask;
import unnamed.AttachMissionsViewTask;
import unnamed.BitmapAnimator;
import unnamed.GameContext;
import unnamed.GameController;
import unnamed.MissionState;
import unnamed.MissionsPopup;
import unnamed.MissionsTouchListener;
import unnamed.ParticleEffect;
import unnamed.ParticleSpawner;
import unnamed.ScaledImage;
import unnamed.ShowPopupTask;
import unnamed.ViewAdder;
import unnamed.ViewRemover;

public class MissionsView extends View{
	/**
	 * Set by the first view constructed only; later views leave it pointing at the first.
	 */
	public static MissionsView instance = null;
	ScaledImage underlineSprite, ribbonSprite;
	public ScaledImage coinIcon, energinIcon, badgeSprite;
	/**
	 * gameIdx and storeIdx are cursors to the next template to serve from each list; lineWidth is
	 * the wrap width that layoutPanel derives from the button sprite.
	 */
	int gameIdx, storeIdx, lineWidth;  
	/**
	 * Top-left corners of the three star icons in the row being animated, rewritten by drawMission
	 * when its layout flag is set and moved by onDraw while a star flies.
	 */
	Point[] points;
	/**
	 * One paint per star position, so the star being spent can fade out while the others stay
	 * opaque.
	 */
	public Paint[] alphaPaints;
	public int coinReward, energinReward;
	int coinsShown, energinShown, textTop;
	int slideX; // used to smoothly slide missions in and out of view
	int xpMax, xpCurrent, xpLevelTarget;
	public int level;
	/**
	 * One star is worth exactly fadeSteps XP: the fill adds one XP per frame toward xpCurrent + 33
	 * while alpha falls over the same 33 frames.
	 */
	final int fadeSteps = 33;
	int alphaStep;
	/**
	 * During completion missionIdx indexes completedSlots; during idle replacement it is the slot
	 * being refilled. starIdx counts down from the mission's star count minus one.
	 */
	int missionIdx, starIdx; 
	public boolean anyComplete = false; // check this to see if there are missions with stars
	float slope, intercept; // line for the star path
	int strokeInset;
	public int screenWidth, screenHeight;
	public int state, subState; // use this to animate or show a new mission
	int prevState;
	RectF panelRect, barInnerRect, barRect;  // just allocate the rect once
	public ScaledImage starIcon, buttonSprite;
	ScaledImage cornerSprite;
	MissionsPopup overlay;
	public ParticleEffect particles;
	Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	Paint bodyPaint = new Paint(), panelPaint = new Paint(), barPaint = new Paint();
	Paint barStrokePaint = new Paint(), levelUpPaint = new Paint(), rewardPaint = new Paint();
	Paint headerPaint = new Paint(), subHeaderPaint = new Paint();
	final float density = getContext().getResources().getDisplayMetrics().density;
	public float scaleX, scaleY; // use these to resize everything in the view
	ArrayList<MissionState> gameMissions = new ArrayList<MissionState>(), storeMissions = new ArrayList<MissionState>();
	/**
	 * Starts as two game missions and one store mission; a replacement takes the type of the slot
	 * it replaces.
	 */
	MissionState[] missions = new MissionState[3]; // bring in only 3 at a time
	int[] completedSlots = new int[3]; // use this to find stars
	/**
	 * The replacement being slid in; taken on the first frame of the slide and written into its
	 * slot when the slide ends.
	 */
	MissionState animMission = null;
	boolean enabled = true;
	public GameContext game;
	public GameController storage;
	final int stateIdle = STATE_IDLE, stateLevelUp = STATE_LEVEL_UP;
	final int stateNone = STATE_IDLE, stateMissionDone = STATE_MISSION_DONE;
	public boolean canClaim = true;
	public RelativeLayout layout;
	Activity activity;
	public BitmapAnimator gameScene;
	/**
	 * STATE_HIDDEN and the literal 4 handled in setState are setup steps that end in STATE_IDLE,
	 * not states drawn by onDraw.
	 */
	static final int STATE_IDLE = 0, STATE_MISSION_DONE = 1, STATE_LEVEL_UP = 2;
	static final int STATE_HIDDEN = 5;
	/**
	 * Base of every coin reward in computeLevelRewards and of the fresh-start reward.
	 */
	static final int BASE_COINS = 350;
	
	/**
	 * Field initializers, including density, run before initialize, so everything initialize reads
	 * is already set by then.
	 */
	public MissionsView(Activity a, RelativeLayout lay, GameContext g){
		super(a);
		game = g;
		storage = g.platform2;
		layout = lay;
		activity = a;
		gameScene = new BitmapAnimator();
		initialize();
		if (instance == null)
			instance = this;
	}
	
	/**
	 * Word-wraps desc into mission.lines using bodyPaint and lineWidth, so layoutPanel must run
	 * first or every width check compares against zero. A '\n' in desc forces a line break. The
	 * mission goes to gameMissions when type is 0 and to storeMissions otherwise.
	 */
	private MissionState addMission(int stars, String desc, int id, int target, int type){
		MissionState mission = new MissionState();

		Paint paint = bodyPaint;
		ArrayList<String> strs = mission.lines;
		int width = lineWidth;
		
		StringBuffer textBuffer = new StringBuffer(desc),
				wordBuf = new StringBuffer(),
				strBuf = new StringBuffer();
		strs.clear();
		
		// Wrapping triggers when the current line plus the next word reaches lineWidth minus this
		// margin; at scaleX 1.0 that is 20 px short of lineWidth.
		int margin = scaleXDim(20); // width margin
		for (int i = 0; i < textBuffer.length(); i++){
			// Break up the string buffer by word. Put each word in a string buffer until quota is
			// met. Then move word back to the description
			if (textBuffer.charAt(i) == '\n'){
				if (measureTextWidth(paint, strBuf.toString() + ' ' + wordBuf.toString())
						>= width-margin){
					strs.add(strBuf.toString());
					strBuf.delete(0, strBuf.length());
					strs.add(wordBuf.toString());
					wordBuf.delete(0, wordBuf.length());
				} else {
					strs.add(strBuf.toString() + wordBuf.toString());
					strBuf.delete(0, strBuf.length());
					wordBuf.delete(0, wordBuf.length());
				}
			}
			else if (textBuffer.charAt(i) == ' '){
				if (measureTextWidth(paint, strBuf.toString() + ' ' + wordBuf.toString())
						>= width-margin){
					strs.add(strBuf.toString());
					strBuf.delete(0, strBuf.length());
				}
				// Words carry a trailing space. Because of that, a description ending in a space
				// ends its last line with a space, so the progress count appended in drawMission
				// reads naturally.
				strBuf.append(wordBuf + " ");
				wordBuf.delete(0, wordBuf.length());

			} else
				wordBuf.append(textBuffer.charAt(i));
		}
		// flush the words
		if (measureTextWidth(paint, strBuf.toString() + ' ' + wordBuf.toString()) >= width-margin){
			strs.add(strBuf.toString());
			strs.add(wordBuf.toString());
		} else
			strs.add(strBuf.toString() + wordBuf.toString());
		
		// A type of 0 is a game mission, 1 a store mission.
		mission.id = id;
		mission.stars = stars;
		mission.target = target;
		mission.type = type;
		if (type == 0)
			gameMissions.add(mission);
		else
			storeMissions.add(mission);
		return mission;
	}
	
	private MissionState newMission(int type){
		MissionState mission = new MissionState();
		mission.type = type;
		return takeMission(mission);
	}
	
	/**
	 * Copies the next template from the list matching model.type and advances that list's cursor,
	 * wrapping to 0 and reporting when the list loops. Only model.type is read from the argument.
	 * An out-of-range cursor, for example from saved prefs, is clamped to the last entry.
	 */
	private MissionState takeMission(MissionState model){
		MissionState mission = null;
		if (model.type == 0){
			if (gameIdx >= gameMissions.size())
				gameIdx = gameMissions.size() - 1;
			mission = MissionState.copy(gameMissions.get(gameIdx));
			// Targets are set on the copy when served. For example, id 14 with score 25 gets 100,
			// and ids 21 to 23 at stage 10 get 49 + 550/50 = 60 with integer division.
			if (mission.id == 14)
				mission.target = game.game.score * 4;
			else if (mission.id == 21 || mission.id == 22
					|| mission.id == 23)
				mission.target = 49 + game.game.stage * 55 / 50;
			
			// The cursor moves past the template just copied, so findMissionIndex later looks just
			// behind it to find the mission currently in a slot.
			if (++gameIdx >= gameMissions.size()){
				gameIdx = 0;
				this.storage.shareMessage("missions looped game", "level="+level, "wave="+game.game.stage);
			}
		} else {
			if (storeIdx >= storeMissions.size())
				storeIdx = storeMissions.size() - 1;
			mission = MissionState.copy(storeMissions.get(storeIdx));
			if (++storeIdx >= storeMissions.size()){
				storeIdx = 0;
				this.storage.shareMessage("missions looped store", "level="+level, "wave="+game.game.stage);
			}
		}
		fillTargetText(mission);
		return mission;
	}
	
	/**
	 * Replaces each '~' in the lines with the target. It does nothing when the target is 0 or less,
	 * and it must run on a copy so the shared template keeps its '~'.
	 */
	private static void fillTargetText(MissionState model){
		if (model.target > 0){
			for (int i=0; i<model.lines.size(); i++)
				model.lines.set(i, model.lines.get(i).replace("~", ""+model.target));
		}
	}
	
	/**
	 * Only the first slot holding mission 27 is checked; a finished one keeps its count, an
	 * unfinished one drops back to zero.
	 */
	public final void resetConsecutiveWaves(int mID) {
		for(int i = 0; i < missions.length; i++) {
			if(missions[i].id == 27) {
				if(!missions[i].finished && missions[i].progress != 0)
					missions[i].progress = 0;
				break;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Sizes everything against a 480x320 reference, so a 960x640 screen gives scaleX and scaleY of
	 * 2.0. Paints use dpToPx for text size, while sprites and offsets use the scale factors.
	 */
	@SuppressWarnings("deprecation")
	private void initialize(){
		screenWidth = game.screenWidth2;
		screenHeight = game.screenHeight2;
		scaleX = screenWidth/480f;
		scaleY = screenHeight/320f;
		String msg = "XscreenOffset="+scaleX;	
		overlay = new MissionsPopup(activity, this);
		particles = new ParticleEffect(this);
		
		Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/truelove_bold.ttf");
		titlePaint.setColor(Color.WHITE);
		titlePaint.setStrokeWidth(2);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setTextSize(dpToPx(20));
		titlePaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		titlePaint.setAntiAlias(true);
		titlePaint.setTypeface(typeface);
		
		rewardPaint.setColor(Color.WHITE);
		rewardPaint.setTextAlign(Align.LEFT);
		rewardPaint.setTextSize(dpToPx(23));
		rewardPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		rewardPaint.setAntiAlias(true);
		
		headerPaint.setColor(0xffe56717);
		headerPaint.setTextAlign(Align.CENTER);
		headerPaint.setTextSize(dpToPx(25));
		headerPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		headerPaint.setAntiAlias(true);
		
		subHeaderPaint.setColor(0xff493d26);
		subHeaderPaint.setTextAlign(Align.CENTER);
		subHeaderPaint.setTextSize(dpToPx(27));
		subHeaderPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		subHeaderPaint.setAntiAlias(true);

		bodyPaint.setColor(Color.WHITE);
		bodyPaint.setStrokeWidth(2);
		bodyPaint.setTextAlign(Align.LEFT);
		bodyPaint.setTextSize(dpToPx(16));
		bodyPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		bodyPaint.setAntiAlias(true);
		
		barPaint.setColor(0xffffd700);
		barStrokePaint.setColor(0xff665600);
		panelPaint.setColor(0xff7f462c);
		
		levelUpPaint.setColor(Color.WHITE);
		levelUpPaint.setTextAlign(Align.CENTER);
		levelUpPaint.setTextSize(dpToPx(20));
		levelUpPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		levelUpPaint.setAntiAlias(true);
		levelUpPaint.setTypeface(typeface);

		alphaPaints = new Paint[3];
		points = new Point[3];
		for(int i = 0; i < points.length; i++) {
			alphaPaints[i] = new Paint();
			points[i] = new Point();
		}
		starIcon = new ScaledImage(R.drawable.goldstar, scaleX * 0.1f, scaleX * 0.1f, (byte) 0);
		starIcon.loadScaled();
		buttonSprite = new ScaledImage(R.drawable.glossy_buttons, scaleX, scaleX);
		buttonSprite.loadScaled();
		cornerSprite = new ScaledImage(R.drawable.bg_corner, scaleX * 0.3f, scaleX * 0.3f);
		cornerSprite.loadScaled();
		underlineSprite = new ScaledImage(R.drawable.underline, scaleX * 0.3f, scaleX * 0.2f);
		underlineSprite.loadScaled();
		ribbonSprite = new ScaledImage(R.drawable.gold_ribbon, scaleX * 0.7f, scaleX * 0.7f);
		ribbonSprite.loadScaled();
		
		// These three icons reuse bitmaps already owned by the game, sized to their own pixel
		// dimensions rather than to scaleX.
		coinIcon = new ScaledImage();
		coinIcon.bitmap = game.game.coinIcon.getBitmap();
		coinIcon.setTargetSize(coinIcon.bitmap.getWidth(), coinIcon.bitmap.getHeight());

		energinIcon = new ScaledImage();
		energinIcon.bitmap = game.game.energinIcon.getBitmap();
		energinIcon.setTargetSize(energinIcon.bitmap.getWidth(), energinIcon.bitmap.getHeight());
		
		badgeSprite = new ScaledImage();
		badgeSprite.bitmap = game.backButtonImage.getBitmap();
		badgeSprite.setTargetSize(badgeSprite.bitmap.getWidth(), badgeSprite.bitmap.getHeight());
		// Must run before the addMission calls below, since wrapping measures against lineWidth
		// and an unset lineWidth is zero.
		layoutPanel(true);
		
		// Game missions
		addMission(1, "Shoot ~ wand bullets above the screen. So far ", 21, 1, 0);
		addMission(1, "Complete 2 consecutive waves without losing. So far ", 27, 2, 0);
		addMission(1, "Defeat ~ enemies. So far ", 14, 1, 0);
		addMission(1, "Use the Magic Refill button.", 28, 0, 0);
		addMission(1, "Complete a wave with 50% or more wall health.", 29, 0, 0);
		addMission(2, "Reach and defeat a boss.", 13, 0, 0);	
		addMission(1, "Defeat ~ enemies. So far ", 14, 1, 0);
		addMission(1, "Shoot ~ wand bullets below the screen. So far ", 22, 1, 0);
		addMission(1, "Complete a wave with 75% or more wall health.", 30, 0, 0);
		addMission(1, "Complete 2 consecutive waves without losing. So far ", 27, 2, 0);
		addMission(1, "Defeat ~ enemies. So far ", 14, 1, 0);
		addMission(1, "Complete a wave with 50% or more wall health.", 29, 0, 0);
		addMission(2, "Reach and defeat a boss.", 13, 0, 0);
		addMission(1, "Use the Magic Refill button.", 28, 0, 0);
		addMission(1, "Shoot ~ wand bullets out the right of the screen. So far ", 23, 1, 0);
		addMission(2, "Finish a wave with a full bar of magic.", 8, 0, 0);
		addMission(1, "Complete a wave with 75% or more wall health.", 30, 0, 0);
		
		// Store missions
		addMission(1, "Upgrade Wall Health.", 6, 0, 1);
		addMission(1, "Complete a wave with magic ability Nap Attack equipped.", 10, 0, 1);
		addMission(1, "Complete a wave without the Starter Weapon.", 12, 0, 1);
		addMission(1, "Upgrade Direct Hit.", 1, 0, 1);
		addMission(1, "Complete a wave with magic ability Cap Nip equipped.", 9, 0, 1);
		addMission(1, "Upgrade Push Back.", 2, 0, 1);
		addMission(1, "Complete a wave with an Acedemic Staff weapon.", 24, 0, 1);
		addMission(2, "Complete a wave with an Experts Staff weapon.", 25, 0, 1);
		addMission(1, "Upgrade Wall Health.", 6, 0, 1);
		addMission(2, "Complete a wave with a Magic Staff weapon.", 26, 0, 1);
		addMission(1, "Upgrade Wall Health.", 6, 0, 1);
		addMission(1, "Upgrade Wall Push.", 3, 0, 1);
		addMission(2, "Complete a wave with magic ability Labrador Bark equipped.", 17, 0, 1);
		addMission(2, "Complete a wave with an Experts Staff weapon.", 25, 0, 1);
		addMission(2, "Upgrade Direct Hit.", 1, 0, 1);
		addMission(2, "Complete a wave with magic ability Sleep Attack equipped.", 16, 0, 1);
		addMission(2, "Upgrade Push Back.", 2, 0, 1);
		addMission(2, "Complete a wave with a Magic Staff weapon.", 26, 0, 1);
		addMission(2, "Complete a wave with magic ability Super Cap Nip equipped.", 15, 0, 1);
		addMission(2, "Upgrade Wall Push.", 3, 0, 1);
		addMission(1, "Complete a wave with an Acedemic Staff weapon.", 24, 0, 1);
		addMission(3, "Complete a wave with magic ability Boxer Bark equipped.", 20, 0, 1);
		addMission(2, "Upgrade Wall Lava.", 4, 0, 1);
		addMission(2, "Complete a wave with an Experts Staff weapon.", 25, 0, 1);
		addMission(3, "Complete a wave with magic ability Deep Sleep equipped.", 19, 0, 1);
		addMission(3, "Complete a wave with a Magic Staff weapon.", 26, 0, 1);
		addMission(3, "Complete a wave with magic ability Magic Cat Nip equipped.", 18, 0, 1);
		addMission(3, "Upgrade Multi Shot.", 5, 0, 1);
		
		// Slots must be emptied before loadProgress records finished missions into them.
		clearCompletedSlots();
		// A missing XPcurrent, returned as -1, means no saved progress, so the first three
		// missions are served fresh.
		if (storage.getPrefInt("XPcurrent", -1)==-1){
			level = 1;
			xpMax = 99;
			xpCurrent = 0;
			// Matches computeLevelRewards at level 1: 350 + 50 = 400 coins and 1 + 9 = 10 Energin.
			coinReward = BASE_COINS + 50;
			energinReward = 10;
			missions[0] = newMission(0);
			// Passing missions[0] only supplies type 0, so this takes the next game mission after
			// it.
			missions[1] = takeMission(missions[0]);
			missions[2] = newMission(1);
			// Saving at once makes the next launch take the load branch with these same missions.
			saveProgress();
		} else {
			loadProgress();
			computeLevelRewards();
		}
	}
	
	/**
	 * Slot keys are prefixed with the slot index, as in "0missID", "1missID" and "2missID". stars
	 * and lines are not saved; loadProgress takes them from the matched template.
	 */
	public final void saveProgress(){
		SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("userLvl", level);
		ed.putInt("missionsGameIdx", gameIdx);
		ed.putInt("missionsStoreIdx", storeIdx);
		ed.putInt("XPcurrent", xpCurrent);
		ed.putInt("XPmax", xpMax);
		for(int i=0; i < missions.length; i++) {
			ed.putInt(i+"missID", missions[i].id);
			ed.putBoolean(i+"complete", missions[i].finished);
			ed.putInt(i+"progress", missions[i].progress);
			ed.putInt(i+"target", missions[i].target);
			ed.putInt(i+"type", missions[i].type); 
		}
		ed.commit();
	}
	
	/**
	 * Cursors are read before the slot loop because findMissionIndex searches from them. The
	 * defaults come from current field values.
	 */
	private void loadProgress(){
		level = storage.getPrefInt("userLvl", level);
		gameIdx = storage.getPrefInt("missionsGameIdx", gameIdx);
		storeIdx = storage.getPrefInt("missionsStoreIdx", storeIdx);
		xpCurrent = storage.getPrefInt("XPcurrent", xpCurrent);
		xpMax = storage.getPrefInt("XPmax", xpMax);
		int counter = 0;
		for(int s=0; s < missions.length; s++) {
			// First create the mission base
			int id = storage.getPrefInt(s+"missID", 0);
			int type = storage.getPrefInt(s+"type", 0);
			MissionState model;
			// If the saved id has no template near the cursor, a fresh mission of the same type is
			// served, which advances the cursor and drops saved progress.
			int i = findMissionIndex(id, type);
			if (i == -1)
				model = newMission(type);
			else {
				// The copy supplies stars and the '~' lines, then the saved state overrides it,
				// and the saved target is written into the text.
				model = MissionState.copy(type==0 ? gameMissions.get(i) : storeMissions.get(i));
				model.finished = storage.getPrefBoolean(s+"complete", false);
				if (model.finished){
					this.anyComplete = true;
					// Finished slots are recorded in slot order, so completion animations replay
					// from the lowest slot.
					completedSlots[counter] = s;
					counter++;
				}
				model.progress = storage.getPrefInt(s+"progress", 0);
				model.target = storage.getPrefInt(s+"target", 0);
				fillTargetText(model);
			}
			missions[s] = model;
		}
	}
	
	/**
	 * Searches back from the cursor, since the cursor sits one past the last template served. For
	 * example, with gameIdx 5 and id 14 it checks 4, 3 and 2 and returns 2. A cursor of 0 is
	 * treated as 1, so index 0 is still checked.
	 */
	private int findMissionIndex(int id, int type){
		int index = type==0 ? gameIdx : storeIdx;
		ArrayList<MissionState> list = type==0 ? gameMissions : storeMissions;
		if (index == 0) index = 1;
		for (int i = index - 1; i >= 0; i--){
			if (list.get(i).id == id){
				String msg = "found "+i;
				return i;
			}
		}
		String error = "Error finding previous mission. Looking forward, id="+id+" type="+type;
		// If nothing matches behind the cursor, the search continues forward from that same start
		// to the end of the list.
		int idx = index - 1;
		while (idx < list.size()){
			if (list.get(idx).id == id)
				return idx;
			idx++;
		}
		error = "Error finding previous mission, id="+id+" type="+type;
		storage.shareWithImage("Mission not found", "id="+id, "type="+type, "userLvl="+level);
		return -1;
	}
	
	/**
	 * At 480x320 the full panel is (96, 64, 384, 256) and the partial one is (96, 123, 384, 315),
	 * a lower strip lifted 5 scaled px off the bottom.
	 */
	private void layoutPanel(boolean full){
		if (full){
			panelRect = new RectF(
			screenWidth * .20f,
			screenHeight * .20f,
			screenWidth * .80f,
			screenHeight * .80f);
		} else {
			int subofs = scaleYDim(5);
			panelRect = new RectF(
					screenWidth * .20f,
					screenHeight * .40f-subofs,
					screenWidth * .80f,
					screenHeight-subofs);
		}
		badgeSprite.position.set(Math.round(panelRect.right+scaleXDim(10)), Math.round(panelRect.centerY()-badgeSprite.targetSize.y/2));
		// Text wraps in what is left of the button after three star widths and a 7 scaled px gap.
		lineWidth = buttonSprite.targetSize.x - (starIcon.targetSize.x * 3 + scaleXDim(7));
	    int xleft = (int)(panelRect.left+scaleXDim(5));
		// Bar top and bottom are left at zero here; drawLevelBar sets them from the row it is
		// drawn at each frame.
		barRect = new RectF(
				xleft,
				0f,
				xleft+buttonSprite.targetSize.x,
				0f);
		strokeInset = scaleXDim(2);
		barInnerRect = new RectF(
				barRect.left+strokeInset,
				0f,
				barRect.right-strokeInset,
				0f);

		// First mission row starts below the title and its underline.
		textTop = (int)(panelRect.top+titlePaint.getTextSize()+underlineSprite.targetSize.y);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		this.gameScene.draw(canvas, null, screenWidth/2, screenHeight/2, 0, 0);
		canvas.drawRoundRect(panelRect, scaleXDim(5), scaleXDim(5), panelPaint);
		int top = (int)(panelRect.top+titlePaint.getTextSize());
		
		cornerSprite.draw(canvas, (int)panelRect.left, (int)panelRect.top,
				null);
		cornerSprite.drawTransformed(canvas, (int)panelRect.right, (int)panelRect.bottom,
				null, 180, 1, 1);
		
		cornerSprite.drawTransformed(canvas, (int)panelRect.right, (int)panelRect.top,
				null, 0, -1, 1);
		
		cornerSprite.drawTransformed(canvas, (int)panelRect.left, (int)panelRect.bottom,
				null, 180, -1, 1);
		
		underlineSprite.draw(canvas, (int)panelRect.centerX()-underlineSprite.targetSize.x/2,
				top+scaleYDim(5), null);

		// Mission rows start 5 scaled px inside the panel; row i sits i times the button height
		// plus 2 scaled px below textTop.
		int left = (int)panelRect.left+scaleXDim(5);
		if (state == STATE_IDLE){
			// draw the 3 mission objectives
			canvas.drawText("Current Missions", panelRect.centerX(), top, titlePaint);
			for (int i=0; i < missions.length; i++){
				if (!missions[i].paused)
					drawMission(canvas, left, (textTop 
							+ (buttonSprite.targetSize.y+scaleXDim(2))*i), 
							missions[i], true, true);
				else if (subState == 0){
					missionIdx = i;
					slideX = 0;
					subState = 1;
				}
			}
			if (subState == 1){
				// A replacement is taken only on the first frame of a slide, when slideX is still
				// 0.
				if (slideX == 0)
					animMission = takeMission(missions[missionIdx]);
				int end = left+buttonSprite.targetSize.x;
				// Each frame adds 10% plus 10, so slideX runs 0, 10, 21, 33 and speeds up.
				slideX += slideX/10+10;
				// kill the subState if the end is reached
				if (slideX > end){
					slideX = end;
					subState = 0;
					missions[missionIdx] = animMission; // update the mission
					refreshCanClaim();
					if (canClaim){
						saveProgress();
						game.saveGame(0);
					}
				}
				int y = textTop + missionIdx*(buttonSprite.targetSize.y+scaleXDim(2));
				drawMission(canvas, slideX-buttonSprite.targetSize.x, y, animMission, true, true);
			}
			if (badgeSprite.visible)
				drawLevelBar(canvas, (int)panelRect.bottom);
			
			// The shrink animation returning to phase 0 marks the panel as closed, so the view is
			// removed on the UI thread.
			if (gameScene.type == BitmapAnimator.TYPE_SHRINK
					&& gameScene.phase == 0){
				showResultScreen();
			}
		} else if (state == stateLevelUp){
			top += scaleYDim(5);
			canvas.drawText("Level Up!", screenWidth/2, top, levelUpPaint);

			top += underlineSprite.targetSize.y+scaleYDim(25);

			canvas.save();
			
			this.gameScene.draw(canvas, null, this.screenWidth/2, top, 0, 0);

			canvas.drawText("Reward", screenWidth/2, top, headerPaint);

			top += scaleYDim(10);

			final int STEP = 1;
			// Coins count up by 1% of the reward plus 2% of the amount already shown. For example,
			// with a reward of 400 the first steps add 4, then 4, then 4, then 4 plus 4/50 rounded
			// down, and so on, until the value clamps to the reward and starts the next scene.
			if (subState==0 && gameScene.delay <= 0){
				this.particles.paused = true; // turn it on later
				if (coinsShown < coinReward)
					coinsShown +=
					(coinReward)/100+coinsShown/50;
				else {
					coinsShown = coinReward;
					subState++;
					this.gameScene.start(BitmapAnimator.TYPE_BOUNCE_DOWN, 0);
					this.particles.paused = false;
					badgeSprite.visible = true;
				}
			}
			canvas.drawText("" + coinsShown, screenWidth/2, top 
					+ coinIcon.targetSize.y/2 + rewardPaint.getTextSize()/2f, rewardPaint);
			coinIcon.draw(canvas, screenWidth/2 - coinIcon.targetSize.x,
					top, null);
			
			top += scaleYDim(30);
			this.energinIcon.draw(canvas, screenWidth/2 -energinIcon.targetSize.x,
					top, null);

			// Energin counts up one per frame, not while the animator's delay runs and not after
			// it has finished.
			if (energinShown >= energinReward || gameScene.delay > 0)
				;
			else if (!gameScene.finished)
				energinShown += STEP;
			
			canvas.drawText("" + energinShown, screenWidth/2, top 
					+ energinIcon.targetSize.y/2 + rewardPaint.getTextSize()/2f, rewardPaint);
			canvas.restore();
			// The delay counts down 25 per frame, treating a frame as about 25 ms.
			if (gameScene.delay > 0)
				gameScene.delay -= 25; // decrement about 1 frame
			// The scene counts as finished once its delay is spent and it has left phase 0.
			if (gameScene.delay <= 0 && gameScene.phase > 0){
				gameScene.finished = true;
			}
				
			top += scaleYDim(30);
			ribbonSprite.draw(canvas, screenWidth/2 - ribbonSprite.targetSize.x/2,
					top, null);
			canvas.drawText("You've Leveled Up!", screenWidth/2, top +ribbonSprite.targetSize.y/3
					+ levelUpPaint.getTextSize()/2f, subHeaderPaint);
			canvas.drawText("Level "+level, screenWidth/2, top + ribbonSprite.targetSize.y*2/3
					+ levelUpPaint.getTextSize()/2f, subHeaderPaint);
		} else if (state == stateMissionDone){
			// The bar sits 100 scaled px above the panel bottom during completion.
			int barTop = (int)(panelRect.bottom-scaleYDim(100));
			drawLevelBar(canvas, barTop);
			canvas.drawText("Mission Complete!", panelRect.centerX(), top, titlePaint);
			top += underlineSprite.targetSize.y;
			
			// drawLevelBar has just set barInnerRect.top for this frame, so barY is the star's
			// landing height 3 scaled px above the inner bar.
			int barY = (int)(barInnerRect.top - scaleYDim(3));
			int end = (left+buttonSprite.targetSize.x);
			if (subState == 0){
				// Slide the mission in, then compute the star's path to the bar
				if (!gameScene.finished)
					slideX += slideX/10+scaleXDim(20);
				if (slideX > end){
					slideX = end;
					// The star flies in a straight line from its slot to the current fill edge of
					// the bar. Slope and intercept are computed once here, and dx is zero if the
					// star already sits above the fill point.
					float dx = barFillX() - starIcon.targetSize.x/2 - points[starIdx].x;
					slope = (barY - points[starIdx].y)/dx;
					intercept = (points[starIdx].y - (slope * points[starIdx].x));
					subState++;
				}
			} else if (subState == 1){
				// Liniearly animate the star
				// Use y to incrememnt points, so we
				// can use x to find a value on the line
				points[starIdx].y += 5+(barTop - points[starIdx].y)/20;
				// x is solved from y so the star stays on the line while y drives the speed. This
				// divides by slope, which is zero when the star starts level with barY. A star
				// already above the fill point (dx zero, slope not finite) keeps its x and drops.
				if (!Float.isInfinite(slope) && !Float.isNaN(slope))
					points[starIdx].x = (int)((points[starIdx].y-intercept)/slope);

				if (points[starIdx].y >= barY){
					points[starIdx].y = barY;
					subState++;
					// Landing sets up one star's worth of XP to add and restarts the fade.
					xpLevelTarget = xpCurrent + 33;
					alphaStep = fadeSteps;
				}
			} else if (subState == 2){
				// One XP and one fade step per frame; the first frame sets alpha to 32*255/33,
				// which is 247.
				alphaStep--;
				xpCurrent++;
				alphaPaints[starIdx].setAlpha(alphaStep*255/fadeSteps);
				// xpLevelTarget is reduced by the old xpMax before it grows, so leftover XP
				// carries into the next level. For example, 90 XP aimed at 123 with max 99 levels
				// up at 99 and leaves a target of 24, and max goes to 108 since 99 + 9.9
				// truncates.
				if (xpCurrent >= xpMax){
					level++;
					xpLevelTarget -= xpMax;
					xpCurrent = 0;
					xpMax += xpMax * 0.1f;
					saveProgress();
					setState(stateLevelUp);
				} else if (xpCurrent >= xpLevelTarget){
					xpCurrent = xpLevelTarget;
					missions[completedSlots[missionIdx]].stars--;
					if (starIdx == 0){
						// Pause the mission; it is replaced once back in the idle state
						missions[completedSlots[missionIdx]].paused = true;
						// and set a substate to draw the new mission
						if (missionIdx < completedSlots.length-1
								&& completedSlots[missionIdx+1] >= 0){
							subState = 50;
						}
						else {
							badgeSprite.visible = true;
							subState++;
						}
					} else {
						starIdx--;
						// Returning to subState 0 with slideX already at end pushes past end at
						// once, which recomputes the path for the next star.
						subState = 0;
					}
				}
			} else if (subState == 3){
			} else if (subState == 50){
				// Slide in new mission
				slideX += (slideX-end)/10+1;
					drawMission(canvas, slideX-buttonSprite.targetSize.x-screenWidth, top,
							missions[completedSlots[missionIdx+1]], true, true);
				if (slideX > end + screenWidth){
					slideX = end;
					subState = 0;
					missionIdx++;
					// The next mission's stars are all shown again, so every fade alpha goes back
					// to full.
					starIdx = missions[completedSlots[missionIdx]].stars - 1;
					for (int i=0; i < alphaPaints.length; i++)
						alphaPaints[i].setAlpha(255);
				}
			}
			// Draw the middle text box
			if (!gameScene.finished)
			drawMission(canvas, slideX-buttonSprite.targetSize.x, textTop,
					missions[completedSlots[missionIdx]], subState <= 0
					&& slideX != end, true);
		}
		// The restore matches the save made at the start of the frame, in every state.
		if (badgeSprite.visible && canClaim && badgeSprite.bitmap != null)
			canvas.drawBitmap(badgeSprite.bitmap, badgeSprite.position.x, badgeSprite.position.y, null);
		canvas.restore();

		// Particles are drawn after the restore, outside any canvas state changed during the
		// frame.
		particles.draw(canvas);
		invalidate();
	}
	
	/**
	 * A value of -1 marks an empty completion slot.
	 */
	public final void clearCompletedSlots() {
		for(int i = 0; i < completedSlots.length; i++)
			completedSlots[i] = -1;
	}
	
	/**
	 * subState is reset before each state's setup, and a branch may override it.
	 */
	public void setState(int s) {
		subState = 0;
		prevState = state;
		state = s;
		// Prompt to display the mission completion drop-down
		if (s == stateMissionDone){
			// Returning from the level-up screen resumes the XP fill rather than restarting the
			// star animation.
			if (prevState == stateLevelUp){
				subState = 2;
			} else if (anyComplete){
				missionIdx = 0;
				slideX = 0;
				starIdx = missions[completedSlots[missionIdx]].stars - 1;
				installTouchListener();
				this.setBackgroundColor(0xbb000000);
				this.gameScene.start(BitmapAnimator.TYPE_GROW, 0);
				badgeSprite.visible = false;
				layoutPanel(true);
				activity.runOnUiThread(new AttachMissionsViewTask(this));
			} 
		} else if (s == STATE_HIDDEN) {
			this.setOnTouchListener(null);
			this.setBackgroundColor(0x00000000);
			this.gameScene.type = 0;
			this.gameScene.scale = 1.0f;
			this.gameScene.drawScale = 1.0f;
			badgeSprite.visible = false;
			setState(STATE_IDLE);
			layoutPanel(false);
			activity.runOnUiThread(new AttachMissionsViewRetryTask(this));
		} else if (s == 4) {
			installTouchListener();
			this.setBackgroundColor(0xbb000000);
			this.gameScene.start(BitmapAnimator.TYPE_GROW, 0);
			badgeSprite.visible = true;
			setState(STATE_IDLE);
			layoutPanel(true);
			activity.runOnUiThread(new ViewAdder(this));
		} else if (s == stateLevelUp){
			coinsShown = 0;
			energinShown = 0;
			ParticleEffect effect = this.particles;
			int w = screenWidth;
			int h = (int)(screenHeight*.70f);
			effect.originX = 0;
			effect.originY = 0;
			effect.areaWidth = w;
			effect.areaHeight = h;
			new Thread(new ParticleSpawner(effect, this, 0, 0, w, h)).start();
			this.gameScene.start(BitmapAnimator.TYPE_GROW, 1000);
		}
	}
	
	/**
	 * Claiming is blocked while any slot waits for its replacement to slide in.
	 */
	public final void refreshCanClaim(){
		this.canClaim = true;
		for(int i = 0; i < missions.length; i++){
			if (missions[i].paused){
				this.canClaim = false;
			}
		}
	}
	
	private void installTouchListener(){
		this.setOnTouchListener(new MissionsTouchListener(this));
	}

	/**
	 * The reward grows by tier. For example, level 10 gives 350+500=850 coins and 19 Energin, level
	 * 11 gives 350+500+100=950 coins and 21 Energin, and level 30 and above reach 350+2750=3100
	 * coins with 69 Energin.
	 */
	public final void computeLevelRewards() {
		// The tier constants are cumulative: level 20 gives 350 + 500 + 1000 = 1850, and level 21
		// gives 350 + 1500 + 125 = 1975.
		final int LVL_20 = 500;
		final int LVL_30 = LVL_20 + 1000;
		final int LVL_40 = LVL_30 + 1250;
		if (level <= 10){
			coinReward = BASE_COINS + level*50;
			energinReward = level * 1 + 9;
		} else if (level <= 20) {
			coinReward = BASE_COINS + LVL_20 + (level-10)*100;
			energinReward = (level-10)*2 + 19;
		} else if (level <= 30){
			coinReward = BASE_COINS + LVL_30 + (level-20)*125;
			energinReward = (level-20)*3 + 39;
		} else {
			coinReward = BASE_COINS + LVL_40;
			energinReward = 69;
		}
	}
	
	public final void showResultScreen(){
		activity.runOnUiThread(new ViewRemover(this));
	}
	
	/**
	 * The float width is multiplied before dividing, so with an inner width of 200 and 33 of 99 XP
	 * the edge is 66 px in from the left.
	 */
	private int barFillX(){
		return (int) (barInnerRect.left + (barInnerRect.width()) * xpCurrent/xpMax);
	}
	
	/**
	 * Three star positions are laid out from left; with two stars both shift left half a star so
	 * the pair is centered over the three-star span. A single star uses points[0].
	 */
	public final void drawMission(Canvas canvas, int left, int top, MissionState model, boolean layout, boolean active){
		buttonSprite.draw(canvas, left, top, null);
		if (active){
			if (layout){
				int offset = 0;
				if (model.stars == 2)
					offset = (starIcon.targetSize.x/2);
				// add layout offsets to display mission stars
				points[2].x = left;
				points[2].y = top + buttonSprite.targetSize.y/2 - starIcon.targetSize.y/2;
				points[0].x = left + starIcon.targetSize.x - offset;
				points[0].y = points[2].y;
				points[1].x = left + starIcon.targetSize.x*2 - offset;
				points[1].y = points[2].y;
			}
			
			if (model.stars == 3)
				starIcon.draw(canvas, points[2].x, points[2].y, alphaPaints[2]);
			if (model.stars > 0)
				starIcon.draw(canvas, points[0].x, points[0].y, alphaPaints[0]);
			if (model.stars == 2 || model.stars == 3)
				starIcon.draw(canvas, points[1].x, points[1].y, alphaPaints[1]);
		} else {
			// If the object is not being animated:
			int y = top + buttonSprite.targetSize.y/2 - starIcon.targetSize.y/2;
			if (model.stars == 3)
				starIcon.draw(canvas, left, y, null);
			if (model.stars > 0) {
				starIcon.draw(canvas, left, y, null);
			}
			if (model.stars == 2 || model.stars == 3) {
				starIcon.draw(canvas, left, y, null);
			}
		}
		
		// Text starts past the three star widths plus 5 scaled px, and lines are spaced by text
		// size plus 5 scaled px.
		int txLeft = left+starIcon.targetSize.x*3+scaleXDim(5);
		for (int i=0; i < model.lines.size(); i++){
			// The last line of a counted mission has the progress number and a period appended, for
			// example "So far 12.".
			canvas.drawText(model.target > 0 && i==model.lines.size()-1 ? model.lines.get(i)+model.progress+"." : model.lines.get(i), 
					txLeft, top + buttonSprite.targetSize.y/2 - scaleXDim(5)
					+ i*(bodyPaint.getTextSize()+scaleXDim(5)), bodyPaint);
		}
		// Finished missions get the popup's image drawn over the star area.
		if (model.finished)
			overlay.image.draw(canvas, left+scaleXDim(10), top+buttonSprite.targetSize.y/2-overlay.image.targetSize.y/2,
					null);
	}
	
	private void drawLevelBar(Canvas canvas, int top){
		barRect.top = top;
		barRect.bottom =
				barInnerRect.top + headerPaint.getTextSize() + scaleYDim(10);
		barInnerRect.top = barRect.top+strokeInset;
		barInnerRect.bottom = barRect.bottom-strokeInset;
		// The whole bar is painted gold, then the unearned part right of barFillX is painted over
		// with the stroke color, so the gold left of it reads as earned XP.
		canvas.drawRoundRect(
				barRect,
				scaleXDim(5),
				scaleXDim(5),
				barPaint);
		// save and restore keep the clip from reaching the level text and the rest of the frame.
		canvas.save();
		barStrokePaint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(
				barInnerRect,
				scaleXDim(5),
				scaleXDim(5), 
				barStrokePaint);
		barStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Fill the inner bar rect from the current xp position to the right
		canvas.clipRect(
				barFillX(), 
				barInnerRect.top,
				barInnerRect.right,
				barInnerRect.bottom);
		canvas.drawRoundRect(barInnerRect, scaleXDim(5), scaleXDim(5), barStrokePaint);
		canvas.restore();
		// Draw the "Level _" text on top
		float txBase = barInnerRect.bottom - scaleYDim(5);
		canvas.drawText("Level "+level, (barInnerRect.centerX()), 
				txBase, headerPaint);
	}
	
	/**
	 * Only the first slot with the id counts; an unfinished one gains one step, and only reaching
	 * its target goes on to record completion.
	 */
	public final void markMissionProgress(int id){
		int mIdx = -1; // index of our 3 missions
		for (int i=0; i < missions.length; i++){
			if (missions[i].id == id){
				if (missions[i].finished)
					return;
				else {
					missions[i].progress++;
					if (missions[i].progress >= missions[i].target){
						mIdx = i;
						break;
					}
					return;
				}
			}
		}
		// The completed slot takes the first free completion position, then the mission is marked
		// finished, the popup is posted and progress saved. A slot already recorded stops the
		// loop.
		if (mIdx != -1){
			for (int i=0; i < completedSlots.length; i++){
				if (completedSlots[i] == -1){
					completedSlots[i] = mIdx;
					missions[mIdx].finished = true;
					anyComplete = true;
					overlay.activity.runOnUiThread(new ShowPopupTask(overlay, missions[mIdx], 1));
					saveProgress();
					break;
				} else if (completedSlots[i] == mIdx)
					// An error. Mission has been completed twice
					break;
			}
			
		}
	}
	
	/**
	 * Measures the drawn bounds of the text, which wrapping in addMission compares against the
	 * line width.
	 */
	private static int measureTextWidth(Paint paint, String text){
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}
	
	// Scales by the physical screen diagonal in inches
	private int dpToPx(int dp){
		int px;
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    double x = Math.pow(displayMetrics.widthPixels/displayMetrics.xdpi,2);
	    double y = Math.pow(displayMetrics.heightPixels/displayMetrics.ydpi,2);
	    double screenInches = Math.sqrt(x+y);
	    // On a 5 inch screen the result is dp times density; for example, 20 dp at density 2 gives
	    // 5 * 40 / 5 + 0.5, truncated to 40 px.
	    px = (int) (screenInches * (dp * density)/5 + 0.5);
	    
	    return px;
	}
		
	/**
	 * Truncates toward zero; with scaleY 1.5, 5 gives 7.
	 */
	private int scaleYDim(int pix){
	    return (int)(pix*scaleY);
	}
	
	/**
	 * Truncates the same way; with scaleX 2.0, 5 gives 10.
	 */
	private int scaleXDim(int pix){
	    return (int)(pix*scaleX);
	}
}
