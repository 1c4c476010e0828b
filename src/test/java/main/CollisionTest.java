/*
 * Checks Collision's rectangle overlap test and the clampX and clampY calls that cut a move short
 * against a StaticActor, plus how a StaticActor decides it is in view. The box helper turns a
 * top-left corner into the centre point StaticActor takes. One 32x64 mover is built once from
 * GameData and moved between cases.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.data.GameData;
import app.entity.StaticActor;

public class CollisionTest {

    private static Unit mover;

    @BeforeClass
    public static void unit() {
        Phone.boot();
        new GameData().load();
        mover = GameData.getInstance().buildActor((short) 1);
        mover.setSize((short) 32, (short) 64, (short) 0);
    }

    /** A box with its top-left corner at (left, top). */
    private static StaticActor box(int left, int top, int width, int height) {
        return new StaticActor((byte) 0, false, (short) (left + width / 2), (short) (top + height / 2), (short) 0,
                (short) width, (short) height, (short) 0);
    }

    @Test
    public void rectanglesOverlapOnlyWhenTheyShareAnInnerPoint() {
        assertTrue(Collision.overlaps(0, 0, 10, 10, 9, 9, 10, 10));
        // Boxes 0 to 10 and 10 to 20 share only an edge, which does not count as overlapping.
        assertFalse("edges touching", Collision.overlaps(0, 0, 10, 10, 10, 0, 10, 10));
        // A zero-size first box acts as a point test.
        assertTrue("a point inside", Collision.overlaps(5, 5, 0, 0, 0, 0, 10, 10));
        assertFalse("a point outside", Collision.overlaps(15, 5, 0, 0, 0, 0, 10, 10));
    }

    @Test
    public void fallingStopsOnTheFloorAndStandingOnItMovesNoFurther() {
        mover.setPosition((short) 100, (short) 100, (short) 0);
        StaticActor floor = box(0, 135, 200, 16);
        // Landing after 3 of the 10 px puts the mover's bottom at 132 on the floor top at 135,
        // which places it 32 px, half its 64, below y 100.
        assertEquals("lands 3 px lower", 3, Collision.clampY(mover, floor, (short) 10));
        mover.setPosition((short) 100, (short) 103, (short) 0);
        assertEquals(0, Collision.clampY(mover, floor, (short) 2));
        assertEquals("rising is free", -10, Collision.clampY(mover, floor, (short) -10));
        assertEquals("a ceiling stops the rise", -5, Collision.clampY(mover, box(0, 60, 200, 6), (short) -20));
        // This box starts at x 200, beyond the mover's horizontal span, so the whole fall goes
        // through.
        assertEquals("not under the mover", 10, Collision.clampY(mover, box(200, 135, 50, 16), (short) 10));
    }

    @Test
    public void wallsStopAMoveTowardsThemButNotAwayOrOverThem() {
        mover.setPosition((short) 100, (short) 100, (short) 0);
        StaticActor wall = box(120, 0, 8, 200);
        // The wall's left side is 120 and the mover's right side is 116 (100 + 16), so only 4 of
        // the 12 px are allowed.
        assertEquals(4, Collision.clampX(mover, wall, (short) 12));
        assertEquals(-12, Collision.clampX(mover, wall, (short) -12));
        assertEquals(0, Collision.clampX(mover, wall, (short) 0));
        // This floor's top is the mover's bottom, 132, so they only touch and the move is not cut.
        assertEquals("the floor he stands on", 12, Collision.clampX(mover, box(0, 132, 200, 16), (short) 12));
        assertEquals("a box with no size", 12, Collision.clampX(mover, box(120, 100, 0, 0), (short) 12));
    }

    @Test
    public void anEnabledStaticActorIsInViewByItsAnchorPointAndDrawsNothing() {
        StaticActor block = box(10, 10, 20, 20);
        assertTrue(block.overlaps(0, 0, 176, 220, (byte) 1));
        // The block's centre (20, 20) is outside x 100 to 176, so it is out of view even though
        // its right edge reaches 30.
        assertFalse(block.overlaps(100, 0, 76, 220, (byte) 1));
        Image screen = Image.createImage(176, 220);
        block.paint(screen.getGraphics(), 20, 20);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 20, 20, 1, 1);
        // A new mutable image is white, so white at the block's point shows paint drew nothing.
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }
}
