/*
 * Runs scripted event steps, one step per call of execute, choosing the behaviour from the type
 * given at construction. Shared fields act as parameters and progress state: step counts frames or
 * phases, count holds a frame or turn limit, sprite keeps the actor being worked on, and children
 * with childIndex form nested steps. Most container types run their children one at a time through
 * advanceChildren, type 17 runs them all together, and type 43 picks a branch child through
 * runBranch. Steps act on static state in GameCanvas and its mapScreen, or open PopupBox dialogs.
 * A caller keeps calling execute until isDone reports true.
 */
package game.task;

import app.dialog.Panel2;
import app.dialog.PopupBox;
import app.dialog.Scene;
import app.screen.BattleScreen;
import app.screen.GameStartScreen;
import app.screen.TitleScene;
import app.screens.BuyScreen;
import app.screens.SellScreen;
import app.state.Actor;
import app.state.EffectSprite;
import app.state.GameCanvas;
import app.state.Hero;
import app.state.MapEntry;
import app.util.Util;
import items.Item;

import javax.microedition.lcdui.Image;

/**
 * Script action. Each call of {@link #execute()} runs one step of the action selected by its type.
 */
public final class ScriptAction extends Cursor {
	/**
	 * Labels for the shop menu of type 40. Choosing index 0 opens the buy screen and index 1 the
	 * sell screen; any other choice opens nothing.
	 */
	private static String[] shopLabels;

	static {
		shopLabels = new String[] { "购买", "卖出", "离开" };
	}

	protected ScriptAction(int type) {
		super(type);
	}

	/**
	 * A finished action returns at once, so further calls do nothing. Each case either finishes in
	 * one call or records its progress in step and expects to be called again.
	 */
	public final void execute() {
		if (isDone()) {
			return;
		}
		switch (type) {
			case 1: /* Show dialog */
				showDialog();
				return;

			case 2: /* Choose option */
				chooseOption();
				return;

			case 4: /* Run children */
			case 18:
			case 19: /* Condition true branch */
			case 20: /* Condition false branch */
				// advanceChildren runs one child per call. This action finishes on the call in
				// which its last child finishes, or at once if it has no children.
				if (advanceChildren()) {
					finish();
				}
				return;

			case 5: /* Set sprite state */
				// The first frame looks up the actor and sets the frame limit. Later frames reuse
				// the stored sprite.
				if (this.step == 0) {
					this.sprite = GameCanvas.mapScreen.findActor(this.target);
					if (this.sprite == null) {
						finish();
						break;
					}
					// Frame count is arg2 converted to pixels divided by arg1, so arg1 must not be
					// zero. For example, arg2 = 3 and arg1 = 2 gives 48 / 2 = 24 frames.
					this.count = (this.arg2 << 4) / this.arg1;
					this.sprite.move(this.arg3, true);
					this.sprite.setDirection(this.arg3);
					this.sprite.pending = 0;
				}
				this.sprite.setState(this.value, this.arg1);
				this.step++;
				if (this.step >= this.count) {
					// pending was set to 0 on the first frame and is restored to 1 only when the
					// frame count is reached.
					this.sprite.pending = 1;
					finish();
					// move with false ends the movement that was started with true on the first
					// frame.
					this.sprite.move(this.arg3, false);
				}
				return;

			case 6: /* Set direction */
				this.sprite = GameCanvas.mapScreen.findActor(this.value);
				if (this.sprite != null) {
					this.sprite.move(this.arg3, false);
					this.sprite.setDirection(this.arg3);
				}
				finish();
				return;

			case 7: /* Camera control */
				if (this.step == 0) {
					// The low nibble of value chooses the target. Mode 2 centres on actor arg1,
					// falling back to the current view if that actor is missing. Any other mode
					// treats x and y as tiles. Shifting left by 4 gives 16 pixels per tile.
					if ((this.value & 0xF) == 2) {
						Actor focus = GameCanvas.mapScreen.findActor(this.arg1);
						if (focus != null) {
							this.x = focus.x + 8 - main.GameCanvas.halfWidth;
							this.y = focus.y - 8 - main.GameCanvas.halfHeight;
						} else {
							this.x = GameCanvas.mapScreen.viewX;
							this.y = GameCanvas.mapScreen.viewY;
						}
					} else {
						// Centres the tile on screen. For example, tile 10 with halfWidth 120
						// gives 160 + 8 - 120 = 48.
						this.x = (this.x << 4) + 8 - main.GameCanvas.halfWidth;
						this.y = (this.y << 4) + 8 - main.GameCanvas.halfHeight;
					}
					// cameraMode is 2 while the scripted camera owns the view. Setting it to 1
					// with cameraActorId naming an actor makes the view follow that actor again.
					GameCanvas.cameraMode = 2;
					// Clamps the view to the map. For example, with map width 320, screen 240 and
					// x = 100, the sum 340 exceeds 320, so x becomes 80. A map narrower than the
					// screen yields a negative x here.
					if (this.x < 0) {
						this.x = 0;
					} else if (this.x + main.GameCanvas.screenWidth > GameCanvas.mapScreen.getWidth()) {
						this.x = GameCanvas.mapScreen.getWidth() - main.GameCanvas.screenWidth;
					}
					if (this.y < 0) {
						this.y = 0;
					} else if (this.y + main.GameCanvas.screenHeight > GameCanvas.mapScreen.getHeight()) {
						this.y = GameCanvas.mapScreen.getHeight() - main.GameCanvas.screenHeight;
					}
					this.step++;
				}
				// The high nibble picks the motion. 1 jumps, 2 calls scrollTo with target as its
				// third argument, and 3 writes the view directly. Any other value moves nothing,
				// so the step ends only if the view already matches.
				switch ((this.value >> 4) & 0xF) {
					case 1:
						GameCanvas.mapScreen.jumpTo(this.x, this.y);
						break;
					case 2:
						GameCanvas.mapScreen.scrollTo(this.x, this.y, this.target);
						break;
					case 3:
						GameCanvas.mapScreen.viewX = this.x;
						GameCanvas.mapScreen.viewY = this.y;
						break;
				}
				// Finishes once the view equals the target. With mode 2 and arg3 = 1, camera
				// control then passes to actor arg1.
				if (GameCanvas.mapScreen.viewY == this.y && GameCanvas.mapScreen.viewX == this.x) {
					if ((this.value & 0xF) == 2 && this.arg3 == 1) {
						Actor focus = GameCanvas.mapScreen.findActor(this.arg1);
						if (focus != null) {
							GameCanvas.cameraMode = 1;
							GameCanvas.cameraActorId = this.arg1;
						}
					}
					finish();
				}
				return;

			case 8: /* Follow target */
				Actor followed = GameCanvas.mapScreen.findActor(this.value);
				if (followed == null) {
					finish();
					break;
				}
				GameCanvas.cameraMode = 1;
				GameCanvas.cameraActorId = this.value;
				finish();
				return;

			case 9: /* Switch map */
				// A value of -1, or the current map's id, teleports the lead hero within this map
				// to tile (target, arg1). Otherwise the map id and start tile are stored, and a
				// GameStartScreen is queued to load the new map.
				if (this.value != -1 && Util.toShortId(this.value) != GameCanvas.mapScreen.id) {
					GameCanvas.mapId = Util.toShortId(this.value);
					GameCanvas.startTileX = this.target;
					GameCanvas.startTileY = this.arg1;
					main.GameCanvas.instance.scene.next = new GameStartScreen();
				} else {
					GameCanvas.party[0].x = this.target << 4;
					GameCanvas.party[0].y = this.arg1 << 4;
				}
				finish();
				return;

			case 10: /* Sprite animation */
				// sprite may already be set, for example by a builder. If not, it is looked up by
				// target. Setting x = 1 loops the animation. A value of -1 sets the state and
				// finishes without waiting.
				if (this.step == 0) {
					if (this.sprite == null) {
						this.sprite = GameCanvas.mapScreen.findActor(this.target);
					}
					if (this.sprite == null || this.sprite.npcInfo == null) {
						finish();
						break;
					}
					this.sprite.setState(this.arg1, this.value);
					if (this.x == 1 && this.sprite.action != null) {
						this.sprite.action.setLoop(true);
					}
					this.step++;
					if (this.value == -1) {
						finish();
						break;
					}
				}
				// When the animation ends, the sprite switches to state arg2. This is skipped if y
				// is 1 or the action reports no next state (-1).
				if (this.sprite.isAnimationDone()) {
					finish();
					this.step++;
					if (this.y != 1 && (this.sprite.action == null || this.sprite.action.getNext() != -1)) {
						this.sprite.setState(this.arg2, -1);
					}
				}
				return;

			case 12: /* Add item */
				GameCanvas.addItemById(this.value, this.arg3);
				finish();
				return;

			case 14: /* Modify map object */
				// Bits of value: bit 0 sets visible, bit 1 blocking, bit 2 triggerable. For
				// example, value 5 gives visible, not blocking, triggerable.
				finish();
				MapEntry entry = GameCanvas.mapScreen.findEntry(this.target);
				if (entry != null) {
					entry.visible = (this.value & 1) != 0;
					entry.blocking = ((this.value >> 1) & 1) != 0;
					entry.triggerable = ((this.value >> 2) & 1) != 0;
					if (this.text != null) {
						// A non-empty text replaces the sprite name, killing the old sprite first,
						// unless the current name already ends with that text.
						if (entry.spriteName != null && !entry.spriteName.endsWith(this.text) && !this.text.equals("")) {
							entry.kill();
							entry.spriteName = this.text;
						}
					}
					// Hidden entries are killed. Visible entries without npcInfo are loaded and
					// reset to their default animation. Visible entries that have npcInfo are left
					// as they are.
					if (!entry.visible || entry.npcInfo != null) {
						if (!entry.visible) {
							entry.kill();
						}
					} else {
						entry.load();
						entry.setState(entry.defaultAnim, -1);
					}
					// Sentinel values keep the current setting: arg1 or arg2 of -1 keep the
					// position, arg3 of 4 keeps facing, and arg4 of 2 keeps the move mode. Move
					// mode 1 also takes its range from x and y.
					if (this.arg1 != -1) {
						entry.x = this.arg1 << 4;
					}
					if (this.arg2 != -1) {
						entry.y = this.arg2 << 4;
					}
					if (this.arg3 != 4) {
						entry.setFacing(this.arg3);
					}
					if (this.arg4 != 2) {
						entry.setMoveMode(this.arg4);
						if (this.arg4 == 1) {
							entry.setRangeX((short) this.x);
							entry.setRangeY((short) this.y);
						}
					}
				}
				return;

			case 15: /* Configure hero */
				finish();
				// Searches the party first, then every hero, and passes arg3, value and arg1 to
				// changeStat.
				if (this.sprite == null) {
					this.sprite = GameCanvas.findPartyMember(this.target);
					if (this.sprite == null) {
						this.sprite = GameCanvas.findHero(this.target);
					}
					if (this.sprite == null) {
						return;
					}
				}
				((Hero) this.sprite).changeStat(this.arg3, this.value, this.arg1);
				return;

			case 16: /* Branch on condition */
				// Step 0 evaluates the condition once. value 0 reads variable arg3, and value 1
				// reads stat arg3 of a preset sprite. arg4 compares against x: 0 for greater, 1
				// for equal, 2 for less, and any other value gives false. For example, variable 5,
				// x = 3 and arg4 = 0 is true, so step becomes 1 and children run on later calls. A
				// false result finishes without running them.
				switch (this.step) {
					case 0:
						int conditionValue = -1;
						switch (this.value) {
							case 0:
								conditionValue = Util.toShortId(GameCanvas.getVariable(this.arg3));
								break;
							case 1:
								if (this.sprite == null) {
									finish();
									return;
								}
								conditionValue = ((Hero) this.sprite).getStat(this.arg3);
								break;
						}
						byte comparison = this.arg4;
						int operand = this.x;
						boolean result = false;
						switch (comparison) {
							case 0:
								if (conditionValue > operand) {
									result = true;
								}
								break;
							case 1:
								if (conditionValue == operand) {
									result = true;
								}
								break;
							case 2:
								if (conditionValue < operand) {
									result = true;
								}
								break;
						}
						if (result) {
							this.step = 1;
						} else {
							finish();
							return;
						}
						return;
					case 1:
						if (advanceChildren()) {
							finish();
						}
						break;
				}
				return;

			case 17: /* Run children together */
				runChildrenTogether();
				return;

			case 24: /* Clear current scene */
				GameCanvas.currentScene = null;
				return;

			case 26: /* Show text message */
				Scene dialog;
				// value 0 shows a message that closes after 4000 ms, and value 1 a plain message.
				// Any other value finishes without showing anything.
				switch (this.value) {
					case 0:
						dialog = PopupBox.createTimedMessage(this.text, 4000L);
						break;
					case 1:
						dialog = PopupBox.createMessage(this.text);
						break;
					default:
						finish();
						return;
				}
				dialog.run();
				finish();
				return;

			case 27: /* Run children */
				if (advanceChildren()) {
					finish();
				}
				return;

			case 28: /* Finish this and the enclosing scripts */
				// Requires an owner and an owner's owner. All three levels are marked finished.
				finish();
				this.owner.finish();
				this.owner.owner.finish();
				return;

			case 29: /* Move sprite to position */
				// sprite must already be set, because it is not looked up here. Each frame moves x
				// and y toward the pixel point (arg1, arg2) through Util.stepToward, passing
				// target as its third argument. On arrival, value 1 hides the sprite and removes
				// it from the scene.
				if (this.step == 0) {
					this.sprite.visible = true;
					this.step++;
				}
				this.sprite.x = Util.stepToward(this.sprite.x, this.arg1, this.target);
				this.sprite.y = Util.stepToward(this.sprite.y, this.arg2, this.target);
				if (this.sprite.x == this.arg1 && this.sprite.y == this.arg2) {
					if (this.value == 1) {
						this.sprite.visible = false;
						main.GameCanvas.instance.scene.remove(this.sprite);
					}
					finish();
				}
				return;

			case 31: /* Start battle */
				// Queues the battle scene once. step 1 stops it from being queued again, and this
				// case does not call finish itself.
				if (this.step == 0) {
					main.GameCanvas.instance.scene.next = BattleScreen.fromCursor(this);
					this.step++;
				}
				return;

			case 32: /* Move sprite along path */
				// Step 0 finds a path from the actor's tile to tile (arg1, arg2) and turns it into
				// child steps through buildPath with arg3. With no path, the actor is placed on
				// the goal tile facing value.
				switch (this.step) {
					case 0:
						this.sprite = GameCanvas.mapScreen.findActor(this.target);
						if (this.sprite == null) {
							finish();
						} else {
							byte[] path = GameCanvas.mapScreen.findPath(this.sprite.getX(), this.sprite.getY(), this.arg1, this.arg2);
							if (path != null) {
								this.children = Cursor.buildPath(path, this.sprite, this.arg3);
							} else {
								this.sprite.x = this.arg1 << 4;
								this.sprite.y = this.arg2 << 4;
								this.sprite.move(this.value, false);
								finish();
							}
						}
						if (isDone()) {
							return;
						}
						this.step = 1;
						// continues with the first path step in the same frame
					case 1:
						if (advanceChildren()) {
							this.sprite.move(this.value, false);
							finish();
						}
						break;
					default:
						finish();
						break;
				}
				return;

			case 34: /* Play music */
				GameCanvas.playMidi(this.value, this.arg3);
				finish();
				return;

			case 35: /* Add or remove party member */
				changeParty();
				return;

			case 36: /* Award item */
				GameCanvas.applyItemEffect(this.target, this.value, this.arg1);
				finish();
				return;

			case 37: /* Execute script branch */
				// step is raised before the lookup, so the map script named by value is fetched
				// once and then run as the single child.
				if (this.step == 0) {
					this.step++;
					Cursor branchScript = GameCanvas.mapScreen.getCursor(this.value);
					if (branchScript == null) {
						finish();
						break;
					}
					this.children = new Cursor[] { branchScript };
				}
				if (advanceChildren()) {
					finish();
				}
				return;

			case 38: /* Give item and show message */
				if (this.step == 0) {
					Item item = GameCanvas.getItemById(this.target);
					// Builds four steps: an animation on the current entry's actor, the award, a timed
					// message, and then the current entry set visible only, facing 0, move mode 0,
					// position kept.
					this.children = new Cursor[4];
					// Child 0 sets animation state 2 on the entry's actor, waits for it to end,
					// then switches to state 1.
					this.children[0] = new ScriptAction(10);
					this.children[0].target = GameCanvas.currentEntryId;
					this.children[0].arg1 = 2;
					this.children[0].value = 0;
					this.children[0].arg2 = 1;
					this.children[1] = new ScriptAction(36);
					this.children[1].target = this.target;
					this.children[1].value = 0;
					this.children[1].arg1 = this.arg1;
					this.children[2] = new ScriptAction(26);
					StringBuffer message = new StringBuffer();
					// A target of -1 means money, so the message shows amount arg1. An unknown
					// item id produces the fallback text instead of a name.
					if (this.target == -1) {
						message.append("得到金钱");
						message.append(this.arg1);
					} else if (item == null) {
						message.append("无");
					} else {
						message.append("得到");
						message.append(item.name);
						message.append("  ");
						message.append(this.arg1);
						message.append("个");
					}
					this.children[2].text = message.toString();
					this.children[2].value = 0;
					this.children[3] = new ScriptAction(14);
					this.children[3].target = GameCanvas.currentEntryId;
					this.children[3].value = 1;
					this.children[3].arg3 = 0;
					this.children[3].arg4 = 0;
					this.children[3].arg1 = -1;
					this.children[3].arg2 = -1;
					this.step++;
				}
				if (advanceChildren()) {
					finish();
				}
				return;

			case 39: /* Play effect sprite */
				// arg4 0 treats (arg1, arg2) as map pixels and converts them to screen pixels by
				// subtracting the view. arg4 1 uses them as screen pixels. Other values keep the
				// sprite's own position.
				if (this.step == 0) {
					this.sprite = new EffectSprite(this.text);
					this.sprite.load();
					this.sprite.setState(this.value, this.arg3);
					if (this.sprite == null || this.sprite.action == null) {
						finish();
						break;
					}
					main.GameCanvas.instance.scene.add(this.sprite);
					this.sprite.visible = true;
					if (this.arg4 == 0) {
						if (GameCanvas.mapScreen == null) {
							finish();
							break;
						}
						this.sprite.x = this.arg1 - GameCanvas.mapScreen.viewX;
						this.sprite.y = this.arg2 - GameCanvas.mapScreen.viewY;
					} else if (this.arg4 == 1) {
						this.sprite.x = this.arg1;
						this.sprite.y = this.arg2;
					}
					this.step++;
				}
				if (this.sprite.isAnimationDone()) {
					finish();
					main.GameCanvas.instance.scene.remove(this.sprite);
					this.sprite.npcInfo = null;
					this.sprite = null;
				}
				return;

			case 40: /* Show shop menu */
				// Finishes before the blocking menu opens. Only a run result of 1 opens a screen.
				finish();
				PopupBox menu = PopupBox.createList(shopLabels, (byte) 0, (byte) 1, true);
				if (menu.run() == 1) {
					String choice = menu.getSelectedText();
					// The panel is centred in the screen. For example, a screen width of 240 and
					// logical width of 176 give dx = 32.
					int dx = (main.GameCanvas.screenWidth - main.GameCanvas.logicalWidth) / 2;
					int dy = (main.GameCanvas.screenHeight - main.GameCanvas.logicalHeight) / 2;
					Panel2 panel = new Panel2(dx, dy, main.GameCanvas.logicalWidth, main.GameCanvas.logicalHeight);
					if (choice.equals(shopLabels[0])) {
						// With no shop items, choosing the buy label opens nothing.
						if (Cursor.shopItems == null || Cursor.shopItems.length == 0) {
							return;
						}
						panel.setContent(new BuyScreen(Cursor.shopItems));
						panel.run();
					} else if (choice.equals(shopLabels[1])) {
						panel.setContent(new SellScreen());
						panel.run();
					}
				}
				return;

			case 41: /* Use pending item */
				finish();
				if (this.item != null) {
					this.item.use((Hero) this.sprite, this.itemTarget, this.itemTargets);
					// Cleared after the call so the item acts at most once.
					this.item = null;
					this.itemTarget = null;
					this.itemTargets = null;
				}
				return;

			case 42: /* Set party follow mode */
				setFollowMode();
				return;

			case 43: /* Branch on item capacity */
				if (this.step == 0) {
					// Capacity is tested once and kept in x, so every later call runs the same
					// branch.
					this.x = GameCanvas.canAddItems(this.target, this.arg1) ? 1 : 0;
					this.step++;
				}
				if (runBranch(this.x == 1)) {
					finish();
				}
				return;

			case 46: /* Return to title */
				TitleScene title = new TitleScene();
				main.GameCanvas.instance.scene.setNext(title);
				finish();
				return;

			case 48: /* No-op */
				finish();
				return;

			case 50: /* No-op */
				finish();
				return;

			case 51: /* Enter combat */
				finish();
				GameCanvas.inBattle = true;
				return;

			case 52: /* Exit combat */
				finish();
				GameCanvas.inBattle = false;
				return;

			case 53: /* Wait N frames */
				// step counts calls, and the action finishes on the call where step has reached
				// target. A target of 3 takes four calls, and a target of 0 finishes on the first.
				if (this.step >= this.target) {
					finish();
					break;
				}
				this.step++;
				return;

			case 54: /* Turn sprite repeatedly */
				// Turns the actor arg4 × 4 times. arg1 is reused as a countdown, so each turn
				// waits target further calls. For example, with target 3 and arg4 2, turns happen
				// on calls 1, 5, 9 and so on, and the 8th turn on call 29 finishes.
				if (this.step == 0) {
					if (this.arg4 <= 0) {
						finish();
						break;
					}
					this.sprite = GameCanvas.mapScreen.findActor(this.value);
					if (this.sprite == null) {
						finish();
						break;
					}
					this.count = this.arg4 << 2;
					this.arg1 = 0;
				}
				if (this.arg1 <= 0) {
					// Actor.turn derives the new facing from the current one and the turn argument
					// arg3.
					byte dir = Actor.turn(this.sprite.direction, this.arg3);
					this.sprite.setDirection(dir);
					this.sprite.move(dir, false);
					this.arg1 = this.target;
					this.step++;
				} else {
					this.arg1--;
				}
				if (this.step >= this.count) {
					finish();
				}
				return;

			case 55: /* Set combat state */
				finish();
				GameCanvas.lastDirection = this.value;
				GameCanvas.state = this.arg3;
				GameCanvas.battleTurn = this.x;
				return;

			case 56: /* Reset state */
				finish();
				GameCanvas.state = 0;
				return;

			case 57: /* Set target position */
				finish();
				GameCanvas.targetX = this.value;
				GameCanvas.targetY = this.arg3;
				GameCanvas.counter = this.arg4;
				return;

			case 58: /* Reset target */
				finish();
				GameCanvas.targetY = 0;
				return;

			case 60: /* Repeat sprite animation */
				// x saves the default animation, target counts frames, and arg1 counts toggles.
				// Every arg4 calls, the state toggles, and after arg3 toggles the default is
				// restored. For example, with arg4 5 and arg3 4, toggles happen on calls 5, 10, 15
				// and 20, and call 21 finishes.
				if (this.step == 0) {
					this.sprite = GameCanvas.mapScreen.findActor(this.value);
					if (this.sprite == null) {
						finish();
						break;
					}
					this.x = this.sprite.defaultAnim;
					this.step++;
					this.target = 0;
					this.arg1 = 0;
				}
				if (this.arg1 < this.arg3) {
					this.target++;
					if (this.target >= this.arg4) {
						this.target = 0;
						if (this.sprite.action == null) {
							this.sprite.setState(this.x, -1);
						} else {
							this.sprite.setState(-1, -1);
						}
						this.arg1++;
					}
				} else {
					this.sprite.setState(this.x, -1);
					finish();
				}
				return;

			case 61: /* Set engine target */
				if (GameCanvas.mapScreen != null) {
					GameCanvas.mapScreen.setTarget(this.text);
					GameCanvas.mapScreen.setTargetMode(this.x);
				}
				finish();
				return;

			case 62: /* Show scroller */
				PopupBox scroller = PopupBox.createScroller(this.text);
				scroller.run();
				finish();
				return;

			case 63: /* No-op */
				finish();
				return;

			case 64: /* Path to actor */
				// The goal is arg2 tiles from actor arg3 in direction arg1: 0 is +x, 1 is −x, 2 is
				// +y, 3 is −y. Any other value uses that actor's own tile.
				if (this.step == 0) {
					this.sprite = GameCanvas.mapScreen.findActor(this.value);
					Actor other = GameCanvas.mapScreen.findActor(this.arg3);
					if (this.sprite == null || other == null) {
						finish();
						break;
					}
					int goalX = other.getX();
					int goalY = other.getY();
					switch (this.arg1) {
						case 0: goalX += this.arg2; break;
						case 1: goalX -= this.arg2; break;
						case 2: goalY += this.arg2; break;
						case 3: goalY -= this.arg2; break;
					}
					byte[] path = GameCanvas.mapScreen.findPath(this.sprite.getX(), this.sprite.getY(), goalX, goalY);
					if (path != null) {
						this.children = Cursor.buildPath(path, this.sprite, this.target);
						this.step++;
					} else {
						// With no path, the actor is placed on the goal. A repeat of 1 then leaves
						// it hidden and blocking but not triggerable, as on normal arrival.
						this.sprite.x = goalX << 4;
						this.sprite.y = goalY << 4;
						this.sprite.move(this.arg4, false);
						if (this.repeat == 1) {
							this.sprite.visible = false;
							this.sprite.blocking = true;
							this.sprite.triggerable = false;
						}
						finish();
					}
				} else if (advanceChildren()) {
					this.sprite.move(this.arg4, false);
					if (this.repeat == 1) {
						this.sprite.visible = false;
						this.sprite.blocking = true;
						this.sprite.triggerable = false;
					}
					finish();
				}
				return;

			case 65: /* Show bubble */
				// The bubble sprite is placed 8 pixels right of and 16 pixels above the actor,
				// relative to the view. It is ticked here on every call.
				if (this.step == 0) {
					Actor actor = GameCanvas.mapScreen.findActor(Util.toShortId(this.value));
					if (actor == null) {
						finish();
						break;
					}
					this.sprite = new EffectSprite("m_face");
					this.sprite.load();
					if (this.sprite == null || this.sprite.npcInfo == null) {
						finish();
						break;
					}
					main.GameCanvas.instance.scene.add(this.sprite);
					this.sprite.visible = true;
					this.sprite.setState(this.arg3, 0);
					this.sprite.x = actor.x - GameCanvas.mapScreen.viewX + 8;
					this.sprite.y = actor.y - 16 - GameCanvas.mapScreen.viewY;
					this.step = 1;
				}
				this.sprite.tick();
				if (this.sprite.isAnimationDone()) {
					finish();
					main.GameCanvas.instance.scene.remove(this.sprite);
					this.sprite.npcInfo = null;
					this.sprite = null;
				}
				return;

			case 66: /* Set active cutscene */
				// When this action is not the current scene, it is stored as nextScene and marked
				// finished. When it is the current scene, its children run one per call.
				if (GameCanvas.currentScene != this) {
					GameCanvas.nextScene = this;
					finish();
				} else if (advanceChildren()) {
					finish();
				}
				return;

			case 67: /* Add to map index */
				GameCanvas.mapIndex = (short) Util.clamp(GameCanvas.mapIndex, this.target, 1000, 0);
				finish();
				return;

			case 68: /* No-op */
				finish();
				return;

			case 69: /* Trade items */
				finish();
				// Checks the removal first by asking canAddItems for a negative count of arg1,
				// then checks that repeat units of item arg2 fit. Items change only when both
				// checks pass, and each outcome shows a 3000 ms message.
				boolean removeOk = GameCanvas.canAddItems(this.target, -this.arg1);
				if (!removeOk) {
					PopupBox.createTimedMessage("数量不足!", 3000L).run();
					return;
				}
				boolean addOk = GameCanvas.canAddItems(this.arg2, this.repeat);
				if (!addOk) {
					PopupBox.createTimedMessage("背包已满!", 3000L).run();
					return;
				}
				GameCanvas.useItem(this.target, this.arg1);
				GameCanvas.addItemById(this.arg2, this.repeat);
				PopupBox.createTimedMessage("交易成功!", 3000L).run();
				return;

		}
	}

	/**
	 * Every child is executed on each call, and the action finishes in the first pass where all of
	 * them report done. Finished children return from execute at once.
	 */
	private void runChildrenTogether() {
		switch (this.step) {
			case 0: {
				if (this.children == null || this.children.length == 0) {
					finish();
					return;
				}
				for (int i = 0; i < this.children.length; i++) {
					this.children[i].execute();
				}
				for (int i = 0; i < this.children.length; i++) {
					if (!this.children[i].isDone()) {
						return;
					}
				}
				finish();
				this.step++;
				return;
			}
		}
	}

	/**
	 * Works only with exactly two children. It runs the first child whose type matches the
	 * condition: 19 when the condition is met, 20 when it is not. With no match or another child
	 * count it returns true, which finishes the caller.
	 */
	private boolean runBranch(boolean conditionMet) {
		if (this.children != null && this.children.length == 2) {
			for (int i = 0; i < this.children.length; i++) {
				if (this.children[i].type == 19 && conditionMet) { /* condition true branch */
					this.children[i].execute();
					return this.children[i].isDone();
				}
				if (this.children[i].type == 20 && !conditionMet) { /* condition false branch */
					this.children[i].execute();
					return this.children[i].isDone();
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * A value of 1 turns following on and places every other member on the leader's pixel position
	 * and facing. Any other value turns it off without moving anyone.
	 */
	private void setFollowMode() {
		boolean follow = this.value == 1;
		finish();
		GameCanvas.partyFollows = follow;
		if (GameCanvas.partyFollows) {
			for (int i = 1; i < GameCanvas.party.length; i++) {
				GameCanvas.party[i].x = GameCanvas.party[0].x;
				GameCanvas.party[i].y = GameCanvas.party[0].y;
				GameCanvas.party[i].move(GameCanvas.party[0].direction, false);
			}
		}
	}

	/**
	 * arg3 0 adds hero value to the party, and 1 removes it. Any other value, or an unknown hero,
	 * changes nothing.
	 */
	private void changeParty() {
		finish();
		Hero member = GameCanvas.findHero(this.value);
		if (member == null) {
			return;
		}
		switch (this.arg3) {
			case 0:
				GameCanvas.joinParty(member);
				break;
			case 1:
				GameCanvas.leaveParty(member);
				break;
			default:
				return;
		}
		// Members after the leader are snapped to the leader's tile. Converting getX back to
		// pixels drops any sub-tile offset.
		for (int i = 1; i < GameCanvas.party.length; i++) {
			GameCanvas.party[i].x = GameCanvas.party[0].getX() << 4;
			GameCanvas.party[i].y = GameCanvas.party[0].getY() << 4;
			GameCanvas.party[i].move(GameCanvas.party[0].direction, false);
		}
	}

	/**
	 * Menu labels come from the children's text. The chosen child's own children then replace
	 * this.children. An index outside the list sets children to null, so the next advanceChildren
	 * call returns true and finishes.
	 */
	private void chooseOption() {
		if (this.step == 0) {
			if (this.children == null || this.children.length <= 0) {
				finish();
				return;
			}
			String[] titles = new String[this.children.length];
			for (int i = 0; i < this.children.length; i++) {
				titles[i] = this.children[i].text;
			}
			PopupBox popup = PopupBox.createList(titles, (byte) 0, (byte) 4, false);
			popup.run();
			int chosenIndex = popup.getSelectedIndex();
			if (this.children != null && this.children.length > 0) {
				if (chosenIndex >= 0 && chosenIndex < this.children.length) {
					this.children = this.children[chosenIndex].children;
				} else {
					this.children = null;
				}
			}
			this.step++;
		}
		if (advanceChildren()) {
			finish();
			this.step++;
		}
	}

	private void showDialog() {
		// Under a type 66 owner, an image dialog is shown with a portrait loaded from "/h" + value
		// + ".png". Otherwise a speech tooltip appears at the speaker's screen position, or a menu
		// box when target is not 0.
		if (this.owner.type == 66) {
			Image portrait = Util.loadImage("/h" + this.value + ".png");
			// target 0 takes the speaker name from actor arg1. Here a missing actor gives an empty
			// name, while the other branch keeps the existing name.
			if (this.target == 0) {
				Actor speaker = GameCanvas.mapScreen.findActor(this.arg1);
				if (speaker != null) {
					this.name = speaker.name;
				} else {
					this.name = "";
				}
			}
			PopupBox.createImageDialog(portrait, this.text, this.name, this.arg3).run();
		} else {
			int sx = 0;
			int sy = 0;
			Scene box;
			if (this.target == 0) {
				Actor speaker = GameCanvas.mapScreen.findActor(this.arg1);
				if (speaker != null) {
					sx = speaker.x - GameCanvas.mapScreen.viewX;
					sy = speaker.y - speaker.height + 8 - GameCanvas.mapScreen.viewY;
					this.name = speaker.name;
				}
				box = PopupBox.createTooltip(this.text, this.name, sx, sy);
			} else {
				box = PopupBox.createMenu(this.text, this.name, null, this.arg3);
			}
			box.run();
		}
		finish();
	}

	/** Runs the current child step; returns true once all children are done. */
	private boolean advanceChildren() {
		// Null or empty children count as done at once. A null child is skipped at the cost of one
		// call that returns false, even when it is the last child.
		if (this.children != null && this.children.length != 0 && this.childIndex < this.children.length) {
			Cursor child = this.children[this.childIndex];
			if (child == null) {
				this.childIndex++;
				return false;
			}
			child.execute();
			if (child.isDone()) {
				this.childIndex++;
				if (this.childIndex >= this.children.length) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
}
