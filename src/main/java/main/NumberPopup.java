/*
 * Shows a number as DigitSprite actors above an owner. setValue and setOwner must run before
 * spawnDigits, which takes one sprite per digit from the scene. After that, updateDigits is called
 * once per frame to step the phases. Phases 0 to 2 reveal the digits, hold them and reset them.
 * Phase 3, chosen by useAltOffset, bounces them instead. clearDigits stops the animation at any
 * point.
 */
package main;

import app.menu.GameScene;

import java.util.Vector;

public final class NumberPopup
{
	private Vector digits;
	private Unit owner;
	private int value;
	private int digitCount = 0;
	private int frame;
	private byte phase;
	boolean animating = false;

	private static Vector pendingDigits = new Vector();

	public NumberPopup()
	{
		digits = new Vector();
	}

	public final void setValue(int val, boolean useAltOffset)
	{
		value = val;
		digits.removeAllElements();
		digitCount = 0;
		int x = val;
		// Counts digits: 0 gives 1 and 345 gives 3. A negative value fails the test at once and
		// counts as one digit.
		while ((x / 10) > 0)
		{
			digitCount++;
			x /= 10;
		}
		digitCount++;
		// neu dung he so bu
		if (useAltOffset)
			phase = 3;
	}

	public final void setOwner(Unit actor)
	{
		owner = actor;
	}

	//tao ra mot chuoi so
	public final void spawnDigits()
	{
		int val = value;
		animating = true;
		// tạo ra các sprite
		for (int i = 0; i < digitCount; i++)
		{
			// Digits are taken from the least significant end, and digit i sits at x +
			// digitCount*20/2 - i*20. For 3 digits the offsets are 30, 10 and -10, so the units
			// digit ends up rightmost. The alt layout doubles the spacing and sits 20 higher.
			DigitSprite digit = GameScene.getInstance().getResources().acquireActor();
			digit.digitValue = val % 10;
			digit.owner = owner;
			digit.start(0);

			if (phase == 3)
				digit.setPosition(
						(short) (digit.getX() + digitCount * 40 / 2 - i * 40),
						(short) (digit.getY() - owner.getHeight() - 20),
						digit.getZ());
			else
				digit.setPosition(
						(short) (digit.getX() + digitCount * 20 / 2 - i * 20),
						(short) (digit.getY() - owner.getHeight() - 10),
						digit.getZ());
			digit.setFacing((byte) 0);
			digit.setDigit((byte) 0);
			val /= 10;
			digits.addElement(digit);
			if (phase == 3)
			{
				digit.setDigit((byte) 3);
			}
		}

		// pendingDigits is shared scratch space and is emptied at the end. The reorder alternates
		// between the two ends: 3 digits become 2,0,1 and 4 digits become 3,0,2,1. Phase 0 then
		// reveals the most significant digit first.
		for (int i = 0; i < digitCount; i++)
		{
			DigitSprite digit = (DigitSprite) digits.elementAt(i);
			pendingDigits.addElement(digit);
		}
		digits.removeAllElements();
		for (int i = 0; i < digitCount; i++)
		{
			if (i % 2 == 0)
				digits.addElement(pendingDigits.elementAt((digitCount - 1) - i / 2));
			else
				digits.addElement(pendingDigits.elementAt((i + 1) / 2 - 1));
		}

		pendingDigits.removeAllElements();
	}

	public final void updateDigits()
	{
		int i;
		DigitSprite digit;
		boolean allReady;
		switch (phase)
		{
		case 0:
			frame++;
			allReady = true;
			for (i = 0; i < digitCount; i++)
			{
				digit = (DigitSprite) digits.elementAt(i);
				// The digit at list position i starts state 1 on frame 2i+1, so digits appear on
				// frames 1, 3, 5 and so on.
				if ((digit.getState() == 0) && ((i << 1) + 1) == frame)
				{
					digit.setDigit((byte) 1);
				}

				if (digit.getState() == 1 && digit.isSequenceEnded())
				{
					digit.setDigit((byte) 2);
				}
				if (digit.getState() != 2)
					allReady = false;
			}
			// The popup moves on only when every digit has finished state 1 and reached state 2.
			if (allReady)
			{
				phase = 1;
				frame = 0;
			}
			break;
		case 1:
			frame++;
			// Frame 4 lifts every digit by 2 pixels, and frame 8 returns them to state 0 and
			// starts phase 2.
			if (frame == 4)
			{
				for (i = 0; i < digitCount; i++)
				{
					digit = (DigitSprite) digits.elementAt(i);
					digit.offsetY = -2;
				}
			}
			if (frame >= 8)
			{
				frame = 0;
				phase = 2;
				for (i = 0; i < digitCount; i++)
				{
					digit = (DigitSprite) digits.elementAt(i);
					digit.setDigit((byte) 0);
				}
			}
			break;
		case 2:
			frame++;
			// Two frames later the sprites are reset and animating clears.
			if (frame >= 2)
			{
				animating = false;
				frame = 0;
				phase = 0;
				for (i = 0; i < digitCount; i++)
				{
					digit = (DigitSprite) digits.elementAt(i);
					digit.offsetY = 0;
					digit.reset();
				}
			}
			break;
		case 3:
			// Frames 1 to 3 move each digit by +10, -20 and +10, a bounce with no net change. The
			// first digit whose sequence ends resets the popup to phase 0.
			frame++;
			for (i = 0; i < digitCount; i++)
			{
				digit = (DigitSprite) digits.elementAt(i);
				// hieu ung tren xuong short chu so
				if (frame == 1)
				{
					digit.setPosition(digit.getX(), (short) (digit.getY() + 10), digit.getZ());
				}
				else if (frame == 2)
				{
					digit.setPosition(digit.getX(), (short) (digit.getY() - 20), digit.getZ());
				}
				else if (frame == 3)
				{
					digit.setPosition(digit.getX(), (short) (digit.getY() + 10), digit.getZ());
				}
				if (digit.getFrame() > 0)
				{
					digit.offsetY = -10;
				}
				if (digit.isSequenceEnded())
				{
					digit.setDigit((byte) 0);
					digit.offsetY = 0;
					digit.reset();
					animating = false;
					frame = 0;
					phase = 0;
				}
				if (frame > 100)
				{
					digit.reset();
				}

			}
			break;
		}
	}

	/**
	 * Resets every sprite and the phase whatever state the popup is in, then forgets the sprites.
	 */
	public final void clearDigits()
	{
		for (int i = 0; i < digitCount; i++)
		{
			((DigitSprite) digits.elementAt(i)).setDigit((byte) 0);
			((DigitSprite) digits.elementAt(i)).offsetY = 0;
			((DigitSprite) digits.elementAt(i)).reset();
		}
		animating = false;
		frame = 0;
		phase = 0;
		digits.removeAllElements();
	}

	/**
	 * Drops the list and the owner without resetting the sprites. The popup cannot be used after
	 * this.
	 */
	public final void dispose()
	{
		digits.removeAllElements();
		digits = null;
		owner = null;
	}
}
