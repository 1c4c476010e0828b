/*
 * Checks sprite sheets: appending one sheet to another, frame timing in an animated actor, and
 * slicing the font sheet into buttons.
 */
package app.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.entity.LabeledActor;
import main.Phone;

public class SpriteSheetTest {

    @BeforeClass
    public static void device() {
        Phone.boot();
    }

    @Test
    public void anAppendedSheetAddsItsSequencesAfterTheFirstWithItsOwnFrames() throws Exception {
        SpriteSheet hero = SpriteSheet.load("/Character/0.sprite", null);
        assertEquals(15, hero.getSequenceCount());
        Frame attack = hero.getFrame(10, 1);
        assertArrayEquals(new short[][] { { 0, -40, 1, 1 }, { 8, -56, 40, 48 } }, attack.getBoxes());
        assertEquals(0, hero.getFrame(10, 0).getBoxes().length);
        // The appended sheet's ten sequences follow the first sheet's 15, as indices 15 to 24.
        hero.addSheet("/Character/01.sprite", null);
        assertEquals(25, hero.getSequenceCount());
        assertEquals(2, hero.getFrameCount(24));
        assertEquals(0, hero.getFrame(24, 1).getBoxes().length);
        assertEquals(100, hero.getFrameTimes()[24][1]);
    }

    @Test
    public void framesAdvanceByTheirTimeLoopingOrHoldingTheLastFrame() throws Exception {
        LabeledActor actor = new LabeledActor((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
        actor.setMap(SpriteSheet.load("/Character/0.sprite", null));
        actor.playSequence(1, true);
        // The first frame of sequence 1 lasts 100 ms: 99 ms does not advance it and the next 1 ms
        // does, so update then returns true.
        assertFalse(actor.update(99));
        assertEquals(0, actor.getFrame());
        assertTrue(actor.update(1));
        for (int i = 0; i < 3; i++) {
            actor.update(100);
            actor.update(0);
        }
        assertEquals("walk loops", 0, actor.getFrame());

        // Sequence 10 is played without looping, so six 100 ms steps run it past its end and it
        // stays on frame 2.
        actor.playSequence(10, false);
        for (int i = 0; i < 6; i++) {
            actor.update(100);
            actor.update(0);
        }
        assertEquals("an attack holds its last frame", 2, actor.getFrame());
        assertTrue(actor.isSequenceEnded());
    }

    @Test
    public void theFontSheetGivesOneButtonPerLabelInFileOrder() throws Exception {
        Button[] buttons = Button.loadAll("/GameUIRes/font/font.sprite", null);
        // The last of the 50 buttons is 28 wide and ends at 12, and the first starts at the left
        // edge.
        assertEquals(50, buttons.length);
        assertEquals(28, buttons[49].getWidth());
        assertEquals(12, buttons[49].getBottom());
        assertEquals(0, buttons[0].getLeft());
    }
}
