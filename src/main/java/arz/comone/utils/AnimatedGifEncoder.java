/*
 * Builds the GIF byte stream straight into the caller's OutputStream as frames arrive, keeping
 * only the size, loop count and delay between calls. start writes the signature; the first
 * addFrame adds the screen descriptor and, when a loop count is set, the looping extension; every
 * addFrame then writes a control block, an image descriptor, its own colour table and the
 * compressed indexes. Each frame is quantised by Palette.of, turned into indexes by Palette.map
 * and compressed by LzwEncoder. finish writes the trailer and ends the session; the stream stays
 * open and belongs to the caller.
 */
package arz.comone.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes an animated GIF (GIF89a) frame by frame.
 * <p>
 * Use: start(out), optionally setRepeat/setDelay, addFrame for each picture, finish(). The first
 * frame fixes the size; later frames of another size are scaled to it. Each frame gets its own
 * palette of at most 256 colours, chosen by median cut over the frame's colours (5 bits per
 * channel); pixels take the nearest palette colour. Transparency is not kept. The image data is
 * LZW-compressed as the GIF format requires.
 */
public class AnimatedGifEncoder {

    /**
     * Supplied by start and never closed here.
     */
    private OutputStream out;
    /**
     * True between a successful start and finish; addFrame and finish refuse to write while it is
     * false.
     */
    private boolean started = false;
    /**
     * Reset by start and cleared after the first frame is written, so the screen descriptor
     * appears once per file.
     */
    private boolean firstFrame = true;
    private int width;
    private int height;
    /** -1: play once; 0: loop for ever; n: repeat n times. */
    private int repeat = -1;
    /** Frame delay in hundredths of a second. */
    private int delay = 0;

    /**
     * 设置循环次数：0 无限循环，-1 只播放一次，n 重复 n 次。Call before the first frame.
     */
    public void setRepeat(int iter) {
        // Any negative value is stored as -1, which means no looping extension is written.
        if (iter >= 0) {
            repeat = iter;
        } else {
            repeat = -1;
        }
    }

    /**
     * 设置帧间隔（毫秒），对之后添加的帧生效；GIF 以 1/100 秒计，四舍五入
     */
    public void setDelay(int ms) {
        // Example: 125 ms gives 12.5, rounded to 13 hundredths; a negative value becomes 0. Each
        // frame takes the delay in force when addFrame writes it.
        delay = Math.max(0, Math.round(ms / 10.0f));
    }

    /**
     * 开始写入，须最先调用
     *
     * @return false when the stream is null or the header cannot be written
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        // Reset so one encoder can write another file after finish.
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            // On failure started stays false and every later call returns false.
            return false;
        }
        started = true;
        return true;
    }

    /**
     * 添加一帧
     *
     * @return false when not started, the bitmap is null or writing fails
     */
    public boolean addFrame(Bitmap bitmap) {
        if (!started || bitmap == null) {
            return false;
        }
        try {
            if (firstFrame) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                writeLogicalScreenDescriptor();
                // The loop extension can only go here, before the first image, so setRepeat after
                // the first frame has no effect.
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
            }
            Bitmap frame = bitmap;
            // Frames of another size are stretched, not cropped, to the first frame's size.
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            int[] argb = new int[width * height];
            // Row-major pixels with a stride equal to width.
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            if (frame != bitmap) {
                // Only the scaled copy made here is recycled, never the caller's bitmap.
                frame.recycle();
            }
            Palette palette = Palette.of(argb);
            byte[] indexed = palette.map(argb);
            writeGraphicControlExt();
            writeImageDescriptor(palette.bits);
            writePalette(palette);
            // GIF requires an LZW minimum code size of at least 2, so one-bit palettes still use
            // 2.
            new LzwEncoder(indexed, Math.max(2, palette.bits)).encode(out);
            // Cleared only after the whole frame has been written.
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 结束：写入文件尾并刷新流（不关闭流）
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        // Cleared before writing, so even a failed trailer ends the session.
        started = false;
        try {
            // Trailer byte that ends the GIF.
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void writeLogicalScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // No global colour table (every frame has its own), colour resolution 8 bits.
        out.write(0x70);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    /**
     * Application extension that players read as a loop count; repeat 0 means loop for ever.
     */
    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    /**
     * Written before each image with the delay in force at that moment.
     */
    private void writeGraphicControlExt() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        out.write(0); // no disposal method, no transparency
        writeShort(delay);
        out.write(0); // transparent colour index (unused)
        out.write(0);
    }

    private void writeImageDescriptor(int paletteBits) throws IOException {
        out.write(0x2c);
        // Each frame sits at the top-left and covers the whole logical screen.
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // Local colour table of 2^paletteBits entries, not interlaced.
        out.write(0x80 | (paletteBits - 1));
    }

    private void writePalette(Palette palette) throws IOException {
        // Example: 5 colours give bits 3, so 8 entries are written and the last 3 are black
        // padding.
        int entries = 1 << palette.bits;
        for (int i = 0; i < entries; i++) {
            int rgb = i < palette.colors.length ? palette.colors[i] : 0;
            out.write((rgb >> 16) & 0xff);
            out.write((rgb >> 8) & 0xff);
            out.write(rgb & 0xff);
        }
    }

    /**
     * Little-endian, as GIF stores 16-bit values: 300 becomes bytes 0x2C then 0x01.
     */
    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        // Each char is cut to its low byte; only ASCII strings are passed in.
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    /**
     * A frame's palette by median cut over its colours reduced to 5 bits per channel.
     */
    static final class Palette {
        /** Palette colours as 0xRRGGBB. */
        final int[] colors;
        /** Bits per index: the palette has 2^bits entries (1..8). */
        final int bits;
        /** For each 15-bit colour: its palette index + 1, 0 when not yet looked up. */
        private final int[] lookup = new int[1 << 15];

        /**
         * Smallest bits with 2^bits at least the colour count, never below 1: 1 or 2 colours give
         * 1 bit, 200 give 8.
         */
        private Palette(int[] colors) {
            this.colors = colors;
            int b = 1;
            while ((1 << b) < colors.length) {
                b++;
            }
            this.bits = b;
        }

        /**
         * Keeps the top 5 bits of red, green and blue in bits 14-10, 9-5 and 4-0; alpha is
         * dropped.
         */
        private static int key(int argb) {
            return ((argb >> 9) & 0x7c00) | ((argb >> 6) & 0x03e0) | ((argb >> 3) & 0x001f);
        }

        /**
         * Builds a histogram over 15-bit keys with 8-bit channel sums, splits the key list into at
         * most 256 boxes, then averages each box.
         */
        static Palette of(int[] argb) {
            int[] count = new int[1 << 15];
            long[] sumR = new long[1 << 15];
            long[] sumG = new long[1 << 15];
            long[] sumB = new long[1 << 15];
            for (int c : argb) {
                int k = key(c);
                count[k]++;
                sumR[k] += (c >> 16) & 0xff;
                sumG[k] += (c >> 8) & 0xff;
                sumB[k] += c & 0xff;
            }
            int distinct = 0;
            for (int n : count) {
                if (n > 0) {
                    distinct++;
                }
            }
            // keys come out ascending; each box is a [start, end) range into this array.
            int[] keys = new int[distinct];
            int j = 0;
            for (int k = 0; k < count.length; k++) {
                if (count[k] > 0) {
                    keys[j++] = k;
                }
            }
            // Only a bitmap with no pixels gets here: a single black entry.
            if (distinct == 0) {
                return new Palette(new int[]{0});
            }
            List<int[]> boxes = new ArrayList<>();
            boxes.add(new int[]{0, distinct});
            while (boxes.size() < 256) {
                // Split the box whose widest channel is widest, weighted by its pixel count.
                int best = -1;
                long bestScore = 0;
                for (int b = 0; b < boxes.size(); b++) {
                    int[] box = boxes.get(b);
                    // A one-key box cannot be split; two different keys always differ in some
                    // channel, so every splittable box scores above 0.
                    if (box[1] - box[0] < 2) {
                        continue;
                    }
                    long score = (long) widest(keys, box)[1] * pixels(count, keys, box);
                    if (score > bestScore) {
                        bestScore = score;
                        best = b;
                    }
                }
                // No box has two keys left: there were fewer than 256 distinct keys and each is
                // now its own colour.
                if (best < 0) {
                    break;
                }
                int[] box = boxes.get(best);
                int channel = widest(keys, box)[0];
                sortByChannel(keys, box[0], box[1], channel);
                // Median by pixel count, keeping at least one colour on each side.
                long half = pixels(count, keys, box) / 2;
                long acc = 0;
                // The cut never passes end - 1, so both halves keep a key. Example: counts 1, 1,
                // 10 give half 6; acc reaches only 2 before the loop stops, so the cut is 2 and
                // the heavy colour gets its own box.
                int cut = box[0] + 1;
                for (int i = box[0]; i < box[1] - 1; i++) {
                    acc += count[keys[i]];
                    cut = i + 1;
                    if (acc >= half) {
                        break;
                    }
                }
                // The left half replaces the box in place and the right half is appended.
                boxes.set(best, new int[]{box[0], cut});
                boxes.add(new int[]{cut, box[1]});
            }
            int[] colors = new int[boxes.size()];
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                long n = 0;
                long r = 0;
                long g = 0;
                long bl = 0;
                for (int i = box[0]; i < box[1]; i++) {
                    int k = keys[i];
                    n += count[k];
                    r += sumR[k];
                    g += sumG[k];
                    bl += sumB[k];
                }
                // Average of the original 8-bit values, not of the 5-bit keys; n is above 0 since
                // every key in a box has a count.
                colors[b] = (int) ((r / n) << 16 | (g / n) << 8 | (bl / n));
            }
            return new Palette(colors);
        }

        private static int channel(int key, int channel) {
            // Channel 0 red, 1 green, 2 blue, read back from a key.
            return (key >> (10 - 5 * channel)) & 0x1f;
        }

        /** {channel, range} of the box's widest channel (0 red, 1 green, 2 blue). */
        private static int[] widest(int[] keys, int[] box) {
            int[] min = {31, 31, 31};
            int[] max = {0, 0, 0};
            for (int i = box[0]; i < box[1]; i++) {
                for (int c = 0; c < 3; c++) {
                    int v = channel(keys[i], c);
                    if (v < min[c]) {
                        min[c] = v;
                    }
                    if (v > max[c]) {
                        max[c] = v;
                    }
                }
            }
            // Ties go to the earlier channel, red first.
            int best = 0;
            for (int c = 1; c < 3; c++) {
                if (max[c] - min[c] > max[best] - min[best]) {
                    best = c;
                }
            }
            return new int[]{best, max[best] - min[best]};
        }

        private static long pixels(int[] count, int[] keys, int[] box) {
            long n = 0;
            for (int i = box[0]; i < box[1]; i++) {
                n += count[keys[i]];
            }
            return n;
        }

        private static void sortByChannel(int[] keys, int from, int to, int channel) {
            // Sort by (channel value, key) packed into one int, then unpack.
            int[] packed = new int[to - from];
            for (int i = from; i < to; i++) {
                // A channel value of at most 31 above the 15-bit key keeps packed positive, so
                // Arrays.sort orders by channel, then by key.
                packed[i - from] = (channel(keys[i], channel) << 15) | keys[i];
            }
            Arrays.sort(packed);
            for (int i = from; i < to; i++) {
                keys[i] = packed[i - from] & 0x7fff;
            }
        }

        /** Palette index of every pixel. */
        byte[] map(int[] argb) {
            byte[] indexed = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                // Indexes above 127 become negative bytes; the LZW encoder reads them back with &
                // 0xff.
                indexed[i] = (byte) indexOf(argb[i]);
            }
            return indexed;
        }

        private int indexOf(int argb) {
            int k = key(argb);
            // Pixels sharing a 15-bit key reuse the index found for the first of them, even when
            // their 8-bit values differ.
            int cached = lookup[k];
            if (cached != 0) {
                return cached - 1;
            }
            int r = (argb >> 16) & 0xff;
            int g = (argb >> 8) & 0xff;
            int b = argb & 0xff;
            int best = 0;
            int bestDist = Integer.MAX_VALUE;
            for (int i = 0; i < colors.length; i++) {
                int dr = ((colors[i] >> 16) & 0xff) - r;
                int dg = ((colors[i] >> 8) & 0xff) - g;
                int db = (colors[i] & 0xff) - b;
                // Squared RGB distance; the first of equally distant entries wins.
                int dist = dr * dr + dg * dg + db * db;
                if (dist < bestDist) {
                    bestDist = dist;
                    best = i;
                }
            }
            // Stored plus one so that 0 can mean not yet looked up.
            lookup[k] = best + 1;
            return best;
        }
    }

    /**
     * GIF's variable-length-code LZW over palette indexes, written in data sub-blocks of at most
     * 255 bytes. Codes grow from minCodeSize + 1 up to 12 bits; when the table is full a clear
     * code starts a new one.
     */
    static final class LzwEncoder {
        /**
         * Codes never exceed 12 bits; MAX_MAX_CODE is the table's code limit.
         */
        private static final int MAX_BITS = 12;
        private static final int MAX_MAX_CODE = 1 << MAX_BITS;
        /**
         * Size of the open-addressing tables, larger than the 4096 codes they can hold.
         */
        private static final int HSIZE = 5003;

        private final byte[] pixels;
        private final int initCodeSize;

        /**
         * htab holds the fcode of each entry or -1 for empty; codetab holds the code assigned at
         * the same slot.
         */
        private final int[] htab = new int[HSIZE];
        private final int[] codetab = new int[HSIZE];

        private int nBits;
        private int maxCode;
        private int freeEnt;
        private boolean clearFlag;
        private int clearCode;
        private int eofCode;

        /**
         * Bit accumulator: codes enter at bit curBits and leave as whole bytes from the bottom.
         */
        private int curAccum = 0;
        private int curBits = 0;
        /**
         * Sub-block buffer, flushed at 255 bytes, the most one length byte allows.
         */
        private final byte[] block = new byte[256];
        private int blockCount = 0;

        LzwEncoder(byte[] pixels, int minCodeSize) {
            this.pixels = pixels;
            this.initCodeSize = minCodeSize;
        }

        void encode(OutputStream os) throws IOException {
            os.write(initCodeSize);
            // Example: minimum code size 8 gives clear code 256, end code 257, first free code 258
            // and 9-bit codes.
            int initBits = initCodeSize + 1;
            nBits = initBits;
            maxCode = (1 << nBits) - 1;
            clearCode = 1 << initCodeSize;
            eofCode = clearCode + 1;
            freeEnt = clearCode + 2;
            clearFlag = false;
            Arrays.fill(htab, -1);

            // A clear code first makes the decoder start from a fresh table.
            output(clearCode, os);
            if (pixels.length > 0) {
                // ent is the code of the longest string matched so far; a single index is its own
                // code.
                int ent = pixels[0] & 0xff;
                for (int p = 1; p < pixels.length; p++) {
                    int c = pixels[p] & 0xff;
                    // fcode packs the next index above the prefix code and so names the extended
                    // string.
                    int fcode = (c << MAX_BITS) + ent;
                    int i = (c << 4) ^ ent; // xor hashing
                    boolean found = false;
                    if (htab[i] == fcode) {
                        ent = codetab[i];
                        continue;
                    } else if (htab[i] >= 0) {
                        // Probes backward by a fixed step, wrapping, until the key or an empty
                        // slot turns up; i then points at the empty slot used for insertion.
                        int disp = HSIZE - i;
                        if (i == 0) {
                            disp = 1;
                        }
                        do {
                            i -= disp;
                            if (i < 0) {
                                i += HSIZE;
                            }
                            if (htab[i] == fcode) {
                                ent = codetab[i];
                                found = true;
                                break;
                            }
                        } while (htab[i] >= 0);
                    }
                    if (found) {
                        continue;
                    }
                    // No longer match: the prefix's code is emitted and the new index starts the
                    // next string.
                    output(ent, os);
                    ent = c;
                    if (freeEnt < MAX_MAX_CODE) {
                        codetab[i] = freeEnt++;
                        htab[i] = fcode;
                    } else {
                        // Table full: it is emptied and a clear code sent; clearFlag makes output
                        // drop back to the initial width right after that code.
                        Arrays.fill(htab, -1);
                        freeEnt = clearCode + 2;
                        clearFlag = true;
                        output(clearCode, os);
                    }
                }
                // The last pending string is emitted before the end code.
                output(ent, os);
            }
            output(eofCode, os);
            // A zero-length sub-block ends the image data.
            os.write(0); // block terminator
        }

        private void output(int code, OutputStream os) throws IOException {
            // Codes are packed lowest bit first. Example: a 9-bit code with 3 bits pending lands
            // at bits 3-11; one byte leaves and 4 bits stay.
            curAccum |= code << curBits;
            curBits += nBits;
            while (curBits >= 8) {
                addByte((byte) (curAccum & 0xff), os);
                curAccum >>>= 8;
                curBits -= 8;
            }
            // Width grows once freeEnt passes the largest code the current width holds; at 12 bits
            // maxCode is 4096, which freeEnt never exceeds, so the width stops at 12.
            if (freeEnt > maxCode || clearFlag) {
                if (clearFlag) {
                    nBits = initCodeSize + 1;
                    maxCode = (1 << nBits) - 1;
                    clearFlag = false;
                } else {
                    nBits++;
                    maxCode = nBits == MAX_BITS ? MAX_MAX_CODE : (1 << nBits) - 1;
                }
            }
            if (code == eofCode) {
                // The end code flushes the leftover bits as a last partial byte, then the partial
                // block.
                while (curBits > 0) {
                    addByte((byte) (curAccum & 0xff), os);
                    curAccum >>>= 8;
                    curBits -= 8;
                }
                flushBlock(os);
            }
        }

        private void addByte(byte b, OutputStream os) throws IOException {
            block[blockCount++] = b;
            if (blockCount >= 255) {
                flushBlock(os);
            }
        }

        private void flushBlock(OutputStream os) throws IOException {
            if (blockCount > 0) {
                // Each sub-block is its byte count followed by the bytes; an empty buffer writes
                // nothing.
                os.write(blockCount);
                os.write(block, 0, blockCount);
                blockCount = 0;
            }
        }
    }
}
