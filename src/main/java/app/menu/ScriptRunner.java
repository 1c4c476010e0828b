/*
 * Carries out the built-in commands of a script engine. update takes a call index and a command
 * number and acts on the GameScene, on the shared GameData or on screens the scene owns. It reads
 * arguments and writes results through the inherited data object. Calls are gated by pendingIndex:
 * once an index is claimed, calls from any other index are ignored until sleep, pushIndex or
 * popIndex release it. pushIndex and popIndex keep a small stack of claimed indices, and nothing
 * else may be called after reset.
 */
package app.menu;

import app.data.CharacterRecord;
import app.data.GameData;
import app.names.NameTable;
import app.names.ScriptEngine;

// 控制腳本行為、執行對話選擇、劇情播放
public final class ScriptRunner extends NameTable
{
	private GameScene scene;
	/**
	 * -1 means no call is claimed; otherwise update accepts only calls carrying this index.
	 */
	private int pendingIndex;
	/**
	 * Five slots, all starting at -1; stackSize counts the used slots from the bottom.
	 */
	private int[] indexStack;
	private int stackSize;

	static
	{
		// Each name's position in this list matches the case number update handles for it, from
		// moveCamara at 0 to addSkillPoint at 65, so the list and the switch must change together.
		NameTable.names = new String[] { "moveCamara", "msgBox", "say", "choose", "screenShock", "CamaraFollowPlayer",
				"addItem", "deleteItem", "screenSplash", "callGameMemu", "screenFadeIn", "screenFadeOut", "addNpc",
				"delNpc", "sleep", "drama", "println", "gameOver", "openNpcShop", "openShop", "openNpcAcceptTask",
				"isHaveAcceptTask", "openNpcSubmitTask", "isHaveSubmitTask", "openMosaic", "addMoney", "deleteMoney",
				"addWeapons", "deleteWeapons", "addExp", "addCharacter", "openTask", "acceptTask", "submitTask",
				"jumpMap", "wait", "delCharacter", "charaterMoveX", "charaterMoveXDis", "charaterPlayAction",
				"charaterRefresh", "addItemObject", "deleteItemObject", "getPlayerLevel", "isAcceptTask",
				"isCompleteTask", "isSubmitTask", "taskAwardTips", "addBoss", "delBoss", "addBlock", "delBlock",
				"waitCanMove", "saveRecord", "confirm", "isTriggerEnvet", "toStoryMode", "outStoryMode",
				"addTaskAimNum", "setPlayerLevel", "unControl", "inControl", "inputKey", "toFightTeach", "toMainMenu",
				"addSkillPoint" };
	}

	public ScriptRunner(ScriptEngine engine, GameScene scene)
	{
		super(engine);
		engine.register(this);
		this.pendingIndex = -1;
		this.indexStack = new int[5];

		for (int i = 0; i < 5; ++i)
		{
			this.indexStack[i] = -1;
		}

		this.stackSize = 0;
		this.scene = scene;
	}

	public final void reset()
	{
		// After this, update, pushIndex and popIndex would dereference null, so reset must be the
		// last call.
		this.data = null;
		this.scene = null;
		this.indexStack = null;
	}

	public final void update(int index, int command)
	{
		// Every accepted call, including the commands that only return, leaves pendingIndex set to
		// its index.
		if (this.pendingIndex >= 0 && index != this.pendingIndex)
		{
			return;
		} else
		{
			this.pendingIndex = index;
			switch (command)
			{
			case 0: // moveCamara(目標座標x, 目標座標y, 移動單位, 加速度)
				this.scene.scrollCamera((short) this.data.getInt(0), (short) this.data.getInt(1),
						(byte) this.data.getInt(2), (byte) this.data.getInt(3));
				return;
			case 1: // msgBox(type, content)
				// Type 0 shows a timed message; any other type uses plain showMessage.
				if (this.data.getInt(0) == 0)
				{
					this.scene.showTimedMessage(this.data.getString(1), true);
				} else
				{
					this.scene.showMessage(this.data.getString(1));
				}
				return;
			case 2: // say(invite, input）
			{
				TextInputScreen inputScreen = this.scene.textInput;
				String speaker = this.data.getString(0);
				String text = this.data.getString(1);
				// The banner is rewound and relabelled before the blocking input loop; interactive
				// is off while the loop runs and set to true afterwards.
				inputScreen.inputField.rewind();
				inputScreen.inputField.setLabels(speaker, text);
				inputScreen.game.getEngine().interactive = false;
				inputScreen.runLoop();
				inputScreen.game.getEngine().interactive = true;
				return;
			}
			case 3: // choose(option, option2, option3, option4, option5)
				// The option picked in the five-way dialog becomes the call's result.
				int choice = this.scene.getOptionDialog().showOptions(this.data.getString(0), this.data.getString(1),
						this.data.getString(2), this.data.getString(3), this.data.getString(4));
				this.data.setResult(choice);
				return;
			case 4: // screenShock(time, input, extra)
				this.scene.startShake(this.data.getInt(0), this.data.getInt(1), this.data.getInt(2));
				return;
			case 5: // CamaraFollowPlayer(Active)
				this.scene.getMap().enableFollow();
				return;
			case 6: // addItem
				return;
			case 7: // deleteItem(id)
				return;
			case 8: // screenSplash(time, input)
				this.scene.startFlash(this.data.getInt(0), this.data.getInt(1), 16777215, 0);
				return;
			case 9: // callGameMenu()
				this.scene.getPauseMenu().runLoop();
				return;
			case 10: // screenFadeIn(speed)
				this.scene.startFadeIn((byte) this.data.getInt(0));
				return;
			case 11: // screenFadeOut(speed)
				this.scene.startFadeOut((byte) this.data.getInt(0));
				return;
			case 12: // addNpc(id, markGoal, x, y, dir, mulit)
				return;
			case 13: // delNpc(id)
				return;
			case 14: // sleep (input)
				// Enters the claimed index in data and releases the claim, so calls from other
				// indices are accepted again.
				if (this.pendingIndex >= 0)
				{
					this.data.enter(this.pendingIndex);
					this.pendingIndex = -1;
				}
				return;
			case 15: // drama(text)
			{
				// Blocks inside the message screen's loop until its dialog expires.
				MessageScreen messageScreen = this.scene.messageScreen;
				String text = this.data.getString(0);
				messageScreen.dialog.setTextWithLayout(text);
				messageScreen.runLoop();
				return;
			}
			case 16: // println(input)
				System.out.println(this.data.getString(0));
				return;
			case 17: // gameOver
				this.scene.gameOver.runLoop();
				return;
			case 18:// openNpcShop(id)
				return;
			case 19:// openShop
				return;
			case 20:// openNpcAcceptTask(id)
				return;
			case 21:// isHaveAcceptTask(id)
				return;
			case 22:// openNpcSubmitTask(id)
				return;
			case 23:// isHaveSubmitTask(id)
				return;
			case 24:// openMosaic(type, id)
				return;
			case 25:// addMoney(id)
				return;
			case 26:// deleteMoney(id)
				return;
			case 27:// addWeapons(id)
				return;
			case 28:// deleteWeapons(id)
				return;
			case 29: // addExp(exp)
				this.scene.getPlayer().addExp((long) this.data.getInt(0));
				return;
			case 30: // addCharacter
				this.scene.spawnUnit((short) this.data.getInt(0), (byte) this.data.getInt(1),
						(short) this.data.getInt(2), (short) this.data.getInt(3), (short) this.data.getInt(4),
						(short) this.data.getInt(5));
				return;
			case 31: // openTask(id)
				GameScene.openTask((short) this.data.getInt(0));
				return;
			case 32: // acceptTask(id)
				this.scene.acceptTask((short) this.data.getInt(0));
				return;
			case 33: // submitTask(id)
				this.scene.submitTask((short) this.data.getInt(0));
				return;
			case 34:// jumpMap (map, id, locationID, X, Y)
				this.scene.enterArea((byte) this.data.getInt(0), (byte) this.data.getInt(1), (byte) this.data.getInt(2),
						(short) this.data.getInt(3), (short) this.data.getInt(4));
				return;
			case 35: // wait(ms)
				this.scene.runForTicks(this.data.getInt(0));
				return;
			case 36: // delCharacter(id)
				this.scene.removeActor((short) this.data.getInt(0));
				return;
			case 37: // charaterMoveX
				this.scene.moveUnitX((short) this.data.getInt(0), this.data.getInt(1));
				return;
			case 38: // charaterMoveXDis
				this.scene.shiftActor((short) this.data.getInt(0), (short) this.data.getInt(1),
						(short) this.data.getInt(2));
				return;
			case 39: // charaterPlayAction
				this.scene.faceUnit((short) this.data.getInt(0), (short) this.data.getInt(1));
				return;
			case 40: // charaterRefresh
				this.scene.resetUnitTimers((short) this.data.getInt(0));
				return;
			case 41: // addItemObject
				return;
			case 42: // deleteItemObject
				return;
			case 43: // getPlayerLevel
				byte level = this.scene.getPlayer().getLevel();
				this.data.setResult(level);
				return;
			case 44: // isAcceptTask(id)
				// The queries below return booleans to the script as 1 or 0.
				int result;
				if (this.scene.getPlayer().hasTask((short) this.data.getInt(0)))
				{
					result = 1;
				} else
				{
					result = 0;
				}
				this.data.setResult(result);
				return;
			case 45: // isCompleteTask()
				// State 2 or 3 counts as complete, while case 46 accepts only 3, so a submitted
				// task also reads as complete.
				if (GameData.getInstance().getTask((short) this.data.getInt(0)).getState() == 2
						|| GameData.getInstance().getTask((short) this.data.getInt(0)).getState() == 3)
				{
					result = 1;
				} else
				{
					result = 0;
				}
				this.data.setResult(result);
				return;
			case 46: // isSubmitTask(id)
				if (GameData.getInstance().getTask((short) this.data.getInt(0)).getState() == 3)
				{
					result = 1;
				} else
				{
					result = 0;
				}
				this.data.setResult(result);
				return;
			case 47: // taskAwardTips(type，id)
				CharacterRecord record = GameData.getInstance().getTask((short) this.data.getInt(0));
				// The task name and reward are joined into one message, with ^ between the parts.
				GameScene.getInstance().showMessage(
						new StringBuffer().append("Nhiệm vụ hoàn thành:").append(record.getName()).append("^")
								.append("Xin chúc mừng, bạn nhận được：^").append(record.getReward()).toString());
				return;
			case 48: // addBoss(id, camp, level, x, y, aiType)
				this.scene.spawnBattleUnit((short) this.data.getInt(0), (byte) this.data.getInt(1), (short) this.data.getInt(2),
						(short) this.data.getInt(3), (short) this.data.getInt(4), (short) this.data.getInt(5));
				return;
			case 49: // delBoss(id)
				this.scene.removeActorById((short) this.data.getInt(0));
				return;
			case 50: // addBlock
				this.scene.addBlock((short) this.data.getInt(0));
				return;
			case 51: // delBlock
				this.scene.removeBlock();
				return;
			case 52: // waitCanMove
				this.scene.runForFrames(this.data.getInt(0));
				return;
			case 53: // saveRecord
				this.scene.saveGame();
				return;
			case 54: // confirm(input)
				if (this.scene.confirm(this.data.getString(0)))
				{
					result = 1;
				} else
				{
					result = 0;
				}
				this.data.setResult(result);
				return;
			case 55: // isTriggerEnvet
				if (GameScene.isUnlocked((short) this.data.getInt(0)))
				{
					result = 1;
				} else
				{
					result = 0;
				}
				this.data.setResult(result);
				return;
			case 56: // toStoryMode()
				this.scene.pauseGame();
				return;
			case 57: // outStoryMode()
				this.scene.resumeGame();
				return;
			case 58: // addTaskAimNum
				GameData.getInstance().getTask((short) this.data.getInt(0)).increaseAim();
				return;
			case 59: // setPlayerLevel
				this.scene.getPlayer().setLevel((byte) this.data.getInt(0));
				return;
			case 60: // unControl
				this.scene.disableInput();
				return;
			case 61: // inControl
				this.scene.enableInput();
				return;
			case 62: // inputKey
				this.scene.sendKey(this.data.getString(0));
				return;
			case 63: // toFightTeach
				return;
			case 64: // toMainMenu
				this.scene.stopRunning();
				return;
			case 65: // addSkillPoint
				this.scene.getPlayer().addSkillPoints(this.data.getInt(0));
				return;
			default:
				return;
			}
		}
	}

	public final void popIndex()
	{
		// Pops only when a call is claimed and the stack is not empty; a negative top entry leaves
		// everything unchanged.
		if (this.pendingIndex >= 0 && this.stackSize > 0)
		{
			if (this.indexStack[this.stackSize - 1] >= 0)
			{
				// The top index is left and then resumed with 1, the claim is released and
				// stackSize drops; the slot keeps its old value.
				this.data.leave(this.indexStack[this.stackSize - 1]);
				this.data.resume(this.indexStack[this.stackSize - 1], 1);
				this.pendingIndex = -1;
				--this.stackSize;
				System.out.println("pop" + this.stackSize);
			}
		}
	}

	public final void pushIndex()
	{
		if (this.pendingIndex >= 0)
		{
			// Saves the claimed index on top, enters it in data and releases the claim, so a later
			// popIndex can resume it; the stack has five slots.
			this.indexStack[this.stackSize] = this.pendingIndex;
			this.data.enter(this.pendingIndex);
			this.pendingIndex = -1;
			++this.stackSize;
			System.out.println("push" + this.stackSize);
		}
	}
}
