/*
 * One digit of a floating number, as an Actor at priority 10. setDigit plays sequence digitValue +
 * state*10, so 7 in state 2 plays 27.
 */
package main;

public final class DigitSprite extends Actor
{
	int digitValue;

	public DigitSprite(Unit parent, boolean flipX, boolean flipY)
	{
		super(parent, false, true);
		setPriority((byte) 10);
	}

	public final void setDigit(byte stateId)
	{
		state = stateId;
		boolean loopNew = (state == 1 || state == 3) ? (false) : (true);
		// hieu ung chu so
		playSequence(digitValue + state * 10, loopNew);
	}

	public final boolean update(int dt)
	{
		return super.update(dt);
	}
}
