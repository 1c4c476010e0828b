/*
 * Actor that, after its own painting, draws a 20-pixel bar above the point while a Meter is
 * attached and the Meter's state is not 2.
 */
package main;

import javax.microedition.lcdui.Graphics;

public final class GaugeSprite extends Actor
{
	Meter gauge;

	public GaugeSprite(Unit parent, boolean flipY, boolean flipX)
	{
		super(parent, true, true);
	}

	public final void dispose()
	{
		super.dispose();
		gauge = null;
	}

	public final void paint(Graphics g, int x, int y)
	{
		super.paint(g, x, y);
		if (gauge != null)
		{
			if (gauge.state != 2)
			{
				// current 30 of max 60 fills 10 pixels, followed by a white 2-pixel tip.
				int width = gauge.current * 20 / gauge.max;
				x -= 10;
				y -= 50;
				g.setColor(0xFFFF00);
				g.fillRect(x, y, width, 3);
				g.setColor(0xFFFFFF);
				g.fillRect(x + width, y, 2, 3);
				g.setColor(0);
				g.drawRect(x, y, 20, 3);
			}
		}
	}

}
