/*
 * A fighting unit built on Chaser that draws itself, runs its AI each tick and reacts to hits.
 * onTick points the unit at the player and thinks only while play is running. handleInput takes
 * the attacker from the slot, rolls and applies damage, turns to face the attacker, then picks a
 * knockback state and screen shake from the slot id and the attacker's facing. tickMovement clears
 * the jump and step state.
 */
package main;

import app.menu.GameScene;
import app.slots.SlotEntry;
import app.util.Rng;
import game.fight.TextRenderer;

import javax.microedition.lcdui.Graphics;

public class BattleUnit extends Chaser
{

	public BattleUnit(short typeId,
			String label, String name, long maxHealth, short maxArmor, short attack, short defense, short critDamage,
			short luck, byte weightClass, byte spriteId, byte spriteLevel, short walkSpeed, long experience, byte team,
			short rank, byte unused, short startW, short[] animRows, short[] animDefs)
	{
		super(typeId, label, name, maxHealth, maxArmor, attack, defense, critDamage, luck, weightClass, spriteId,
				spriteLevel, walkSpeed, experience, team, rank, unused, startW, animRows, animDefs);
	}

	public void paint(Graphics g, int x, int y)
	{
		// Units with weightClass 0 are drawn here with their label; all other units fall back to
		// Chaser's painting.
		if (weightClass == 0)
		{
			if (!visible)
				return;
			// The label is centred on x, two font heights above the top of the sprite.
			TextRenderer.drawOutlinedString(
					g,
					label,
					0xFFFFFF,
					0,
					x,
					y - height / 2 - (TextRenderer.fontHeight << 1),
					Graphics.TOP | Graphics.HCENTER);
			int footY = y + getHeight() / 2;
			byte transform = 0;
			// Kind 3 is set when the hit came from the left; it draws the frame with transform 2,
			// and other kinds draw it with none.
			if (kind == 3)
				transform = 2;
			map.getFrame(sequence, frame).paint(g, x, footY, transform);
		}
		else
			super.paint(g, x, y);
	}

	public final void onTick(int dt)
	{
		// Thinking stops during a hit pause or while the game is paused.
		if (GameScene.getInstance().getHitPause() <= 0 && !GameScene.getInstance().isPaused())
		{
			// The target is looked up only when it is null, so the player is fetched once and
			// kept.
			if (target == null)
				target = GameManager.getInstance().engine.getPlayer();
			// thinkTimer keeps counting for any facing, even when think is skipped below.
			thinkTimer += dt;
			switch (getFacing())
			{
			case 0:
			case 1:
			case 2:
			case 3:
				think(dt);
			}
		}
	}

	/**
	 * A slot with id 0 only knocks the unit back for attacker facings 13 and 14 and deals no
	 * damage. Other ids roll damage.
	 */
	public final void handleInput(SlotEntry slot)
	{
		// lay ve khung dang dien ra
		Unit attacker = (Unit) slot.getState();
		// so sanh id
		if (slot.getId() == 0)
		{
			switch (attacker.getFacing())
			{
			case 13:
			case 14:
				onHit(attacker, -1, 0);
				break;
			}
		}
		else
		{
			// This value later scales the shake: 4 on a critical hit, 1 otherwise.
			int critical = 0;
			// lay luc tan cong cua quai
			int basePower = attacker.getStrikePower();
			// luong sat thuong lien quan toi
			int damage = basePower + Rng.nextInt(-basePower / 10, basePower / 10);
			// so ngau nhien
			int rand = Rng.nextInt(0, 1000);
			// gan gia tri chi mang
			if ((rand > 0) && (rand < 100 + attacker.getLuck()))
			{
				//gan gia tri nhan giap
				critical = 4;
				// A critical hit adds critDamage per mille: damage 100 with critDamage 500 gives
				// 100 + 50000/1000 = 150.
				applyDamage((byte) 2, damage + damage * attacker.getCritDamage() / 1000, attacker);
			}
			else
			{
				critical = 1;
				//Gay sat thuong
				applyDamage((byte) 0, damage, attacker);
			}
			// The unit turns only to hits from another actor: kind 3 when the attacker is to the
			// left, 4 otherwise.
			if (attacker != this)
			{
				//Neu ve ben phia trai
				if (attacker.getX() < getX())
					setKind((byte) 3);
				else
					setKind((byte) 4);
			}
			// With slot id 1 the attacker's facing picks the knockback. Shifting critical scales
			// the shake, so critical << 2 gives 16 on a critical hit and 4 otherwise.
			if (slot.getId() == 1)
			{
				switch (attacker.getFacing())
				{
				case 13:
				case 14:
					//dang gay sat thuong
					onHit(attacker, -1, 0);
					GameManager.getInstance().engine.startShake(critical, 0);
					break;
				case 15:
				{
					enterState(-1, -16, (byte) 7);
					GameManager.getInstance().engine.startShake(0, critical);
					break;
				}
				case 16:
				{
					// Facing 16 depends on the attacker: a grounded attacker puts this unit in
					// state 6, and an airborne one calls onHit with -6.
					if (!attacker.airborne)
						enterState(-2, -8, (byte) 6);
					else
						onHit(attacker, -6, 0);
					GameManager.getInstance().engine.startShake(0, critical << 1);
					break;
				}
				case 17:
					enterState(-4, -8, (byte) 6);
					GameManager.getInstance().engine.startShake(0, critical << 2);
					break;
				case 22:
					enterState(0, -9, (byte) 6);
					GameManager.getInstance().engine.startShake(0, critical << 2);
					break;
				case 23:
					enterState(0, -4, (byte) 5);
					GameManager.getInstance().engine.startShake(0, critical << 2);
					break;
				case 29:
					enterState(0, -8, (byte) 6);
					GameManager.getInstance().engine.startShake(0, critical);
					break;
				}
			}
			else if (slot.getId() == 5)
			{
				switch (attacker.getFacing())
				{
				case 23:
					enterState(-14, -6, (byte) 6);
					GameManager.getInstance().engine.startShake(0, critical << 2);
					break;
				}
			}
			else if (slot.getId() == 2)
			{
				// Slot id 2 ignores facing. It always applies effect 2 with 500 and a fixed shake
				// of 1.
				enterState(-4, -16, (byte) 6);
				applyEffect((byte) 2, 500, 0, 0);
				GameManager.getInstance().engine.startShake(0, 1);
			}
			if (slot.getId() == 1 && attacker.getFacing() == 29)
			{
				Rng.nextInt(3, 4);
			}
		}
	}

	/**
	 * Always clears airborne, jumpCount and step. Outside facing 7 it also clears blocked and
	 * speedX. Returns false either way.
	 */
	public final boolean tickMovement()
	{
		boolean result = false;

		if (facing != 7)
		{
			airborne = false;
			jumpCount = 0;

			step = 0;
			blocked = false;
			speedX = 0;
			return false;
		}
		else
		{
			airborne = false;
			jumpCount = 0;

			step = 0;
		}
		return result;
	}
}
