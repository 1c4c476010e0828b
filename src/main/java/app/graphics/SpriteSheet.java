package app.graphics;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.ResourceManager;

/**
 * Animation sheet read from a .sprite text file drawn from one image. Each line is one of
 * <pre>
 * # comment
 * frame srcX srcY width height left top [dx dy w h]...   (a pose; trailing groups are hit boxes)
 * seq ms frame frame ...                                  (a sequence: frame numbers, ms each)
 * </pre>
 * Frames are numbered from 0 in file order, and sequences in file order follow the sequences of
 * any sheet appended before.
 */
public final class SpriteSheet {

    /**
     * Starting empty gives the first addSheet a base of 0.
     */
    Frame[] frames = new Frame[0];
    private short[][] sequences = new short[0][];
    private short[][] frameTimes = new short[0][];
    /**
     * Stays null until setBoxes is called.
     */
    private short[][][] cellData;

    public static SpriteSheet load(String spritePath, Image img) throws IOException {
        return new SpriteSheet().addSheet(spritePath, img);
    }

    /**
     * Appends the frames and sequences of another file, drawn from its own image, and returns
     * this sheet.
     */
    public final SpriteSheet addSheet(String spritePath, Image img) throws IOException {
        String[] lines = ResourceManager.readLines(spritePath);
        if (lines == null) {
            throw new IOException(spritePath);
        }
        Vector poses = new Vector();
        Vector runs = new Vector();
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            // Any line that starts with neither keyword is skipped, so comments and blank lines
            // need no handling of their own.
            if (line.startsWith("frame")) {
                // A frame line needs at least six numbers; with fewer, the reads below go out of
                // bounds.
                int[] v = numbers(line);
                Button frame = new Button();
                frame.setImage(img);
                frame.setRegion(v[0], v[1], v[2], v[3]);
                frame.left = v[4];
                frame.top = v[5];
                // Only whole groups of four become boxes. For example, 13 numbers give 1 box, and
                // the last 3 are ignored.
                frame.boxes = new short[(v.length - 6) / 4][4];
                for (int i = 0; i < frame.boxes.length * 4; i++) {
                    frame.boxes[i / 4][i % 4] = (short) v[6 + i];
                }
                poses.addElement(frame);
            } else if (line.startsWith("seq")) {
                runs.addElement(numbers(line));
            }
        }
        // Frame numbers in a seq line count from 0 within their own file; base moves them into the
        // combined array. If the sheet already holds 10 frames, "seq 100 0 1" refers to frames 10
        // and 11.
        int base = this.frames.length;
        Frame[] allFrames = new Frame[base + poses.size()];
        System.arraycopy(this.frames, 0, allFrames, 0, base);
        for (int i = 0; i < poses.size(); i++) {
            allFrames[base + i] = (Frame) poses.elementAt(i);
        }
        int seqBase = this.sequences.length;
        short[][] allSequences = new short[seqBase + runs.size()][];
        short[][] allTimes = new short[seqBase + runs.size()][];
        System.arraycopy(this.sequences, 0, allSequences, 0, seqBase);
        System.arraycopy(this.frameTimes, 0, allTimes, 0, seqBase);
        for (int s = 0; s < runs.size(); s++) {
            int[] v = (int[]) runs.elementAt(s);
            // v[0] is the time and the rest are frames. A seq line with only the time gives an
            // empty sequence, and one with no numbers fails here.
            allSequences[seqBase + s] = new short[v.length - 1];
            allTimes[seqBase + s] = new short[v.length - 1];
            for (int f = 1; f < v.length; f++) {
                // Frame numbers are not range-checked; a bad one fails only later, in getFrame.
                allSequences[seqBase + s][f - 1] = (short) (base + v[f]);
                // Every frame of a sequence shows for the same ms.
                allTimes[seqBase + s][f - 1] = (short) v[0];
            }
        }
        // The fields are replaced only after the whole file has parsed, so a failure earlier
        // leaves the sheet as it was.
        this.frames = allFrames;
        this.sequences = allSequences;
        this.frameTimes = allTimes;
        return this;
    }

    /**
     * The whole numbers of a line after its keyword; a '-' right before a number negates it.
     */
    private static int[] numbers(String line) {
        // A line cannot hold more numbers than characters, so its length bounds the count.
        int[] values = new int[line.length()];
        int count = 0;
        int value = 0;
        boolean inNumber = false;
        boolean negative = false;
        // Runs one step past the end with a space, so a number that ends the line is still stored.
        for (int i = 0; i <= line.length(); i++) {
            char c = i < line.length() ? line.charAt(i) : ' ';
            if (c >= '0' && c <= '9') {
                // There is no overflow check, so a very long run of digits wraps.
                value = value * 10 + (c - '0');
                inNumber = true;
            } else {
                if (inNumber) {
                    values[count++] = negative ? -value : value;
                }
                // Only a '-' directly before the digits counts: "5-3" gives 5 and -3, but "- 5"
                // gives 5.
                negative = c == '-';
                value = 0;
                inNumber = false;
            }
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    public final int getSequenceCount() {
        return this.sequences.length;
    }

    public final int getFrameCount(int seq) {
        return this.sequences[seq].length;
    }

    /**
     * [sequence][frame] gives how long that frame shows, in ms.
     */
    public final short[][] getFrameTimes() {
        return this.frameTimes;
    }

    public final Frame getFrame(int seq, int frame) {
        return this.frames[this.sequences[seq][frame]];
    }

    /**
     * Root motion {dx, dy} per [sequence][frame], as set by setBoxes; null entries mean none.
     */
    public final short[][][] getCellData() {
        return this.cellData;
    }

    public final void setBoxes(short[][][] cells) {
        this.cellData = cells;
    }

    /**
     * Frees the images; a sheet still held by an actor then draws nothing.
     */
    public final void release() {
        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i].release();
        }
    }
}
