/*
 * Loads a sprite animation from a binary resource and plays it. Frames are built from parts cut
 * out of one image sheet, and sequences list frame ids with tick durations. loadAnim fills the
 * arrays once. play starts a sequence, update moves it on one tick per call, and draw renders the
 * current frame through drawSequence. A currentSeq of -1 means nothing is playing, so draw and
 * update do nothing until play runs. Parts can be hidden by region id, using allowedIds and the
 * tier of the item in Player2.equipped[1].
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
    /**
     * When nonzero, drawSequence clips away every row of a part that lies above originY +
     * clipOffset.
     */
    int clipOffset;
    int currentSeq;
    int elapsed;
    int frameId;
    int frameIndex;
    int[] partCounts;
    /**
     * Per sequence and step: [0] is the duration in ticks and [1] is the frame id drawn. Rows past
     * seqFrameCounts stay zero.
     */
    int[][][] frameTimes;
    Image image;
    String imageName;
    int originX;
    int originY;
    int[][][] partOffsets;
    byte[][][] partSources;
    /**
     * Source rectangles in the sheet as x, y, width, height, indexed by a part's region id.
     */
    int[][] regions;
    /**
     * Sequence being shown. Unlike currentSeq, it keeps its value after the sequence ends.
     */
    int seqIndex;
    int[] seqFrameCounts;
    int ticksLeft;
    int totalTicks;
    /**
     * Rows are indexed by equipped tier minus one. drawSequence shows how a row is read.
     */
    int[][] allowedIds;
    byte[] allowedBytes;
    int[][] partData;


    public Animation(String path) {
        this.currentSeq = -1;
        loadAnim(path);
    }

    /**
     * Sections are read in a fixed order: image name, regions, eight ints per frame, part counts,
     * parts, sequence counts, sequence steps. Every count is a signed byte. On any failure,
     * including a missing resource, the error is printed and fields not yet reached stay null.
     */
    private void loadAnim(String path) {
        InputStream inputStream = getClass().getResourceAsStream(path);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            byte nameLength = dataInputStream.readByte();
            this.imageName = "";
            for (int i = 0; i < nameLength; i++) {
                // Each name character takes two bytes, since it is read with readChar.
                this.imageName = new StringBuffer().append(this.imageName).append(dataInputStream.readChar()).toString();
            }
            // The name null means the animation has no sheet of its own, so drawSequence uses the
            // image its caller passes in.
            if (this.imageName.equals("null")) {
                this.image = null;
            } else {
                this.image = ImageLoader.loadImage(this.imageName);
            }
            System.out.println(this.imageName);
            byte regionCount = dataInputStream.readByte();
            this.regions = new int[regionCount][4];
            for (int i = 0; i < regionCount; i++) {
                for (int i2 = 0; i2 < 4; i2++) {
                    this.regions[i][i2] = dataInputStream.readInt();
                }
            }
            byte frameCount = dataInputStream.readByte();
            this.partData = new int[frameCount][8];
            for (int i = 0; i < this.partData.length; i++) {
                for (int i2 = 0; i2 < this.partData[i].length; i2++) {
                    this.partData[i][i2] = dataInputStream.readInt();
                }
            }
            // partCounts[i] is the number of parts in frame i, and it bounds the part loop in
            // drawSequence.
            this.partCounts = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                this.partCounts[i] = dataInputStream.readByte();
            }
            byte maxParts = dataInputStream.readByte();
            // Arrays are padded to maxParts, but only the first partCounts[i] parts of each frame
            // are in the stream. Each part stored is 2 bytes {region, transform} followed by 2
            // ints {dx, dy}.
            this.partOffsets = new int[frameCount][maxParts][2];
            this.partSources = new byte[frameCount][maxParts][2];
            for (int i = 0; i < frameCount; i++) {
                for (int part = 0; part < maxParts; part++) {
                    for (int i2 = 0; i2 < this.partSources[i][part].length; i2++) {
                        if (part < this.partCounts[i]) {
                            this.partSources[i][part][i2] = dataInputStream.readByte();
                        }
                    }
                    for (int i2 = 0; i2 < this.partOffsets[i][part].length; i2++) {
                        if (part < this.partCounts[i]) {
                            this.partOffsets[i][part][i2] = dataInputStream.readInt();
                        }
                    }
                }
            }
            byte seqCount = dataInputStream.readByte();
            this.seqFrameCounts = new int[seqCount];
            for (int i = 0; i < seqCount; i++) {
                this.seqFrameCounts[i] = dataInputStream.readByte();
            }
            // As with parts, rows are padded to maxSeqFrames and only the first seqFrameCounts[i]
            // of them are read. Each holds two ints: duration, then frame id.
            byte maxSeqFrames = dataInputStream.readByte();
            this.frameTimes = new int[seqCount][maxSeqFrames][3];
            for (int i = 0; i < seqCount; i++) {
                for (int frame = 0; frame < maxSeqFrames; frame++) {
                    for (int i2 = 0; i2 < 2; i2++) {
                        if (frame < this.seqFrameCounts[i]) {
                            this.frameTimes[i][frame][i2] = dataInputStream.readInt();
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("loadANI error");
            System.out.println(e);
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void setAllowedIds(int[][] ids) {
        this.allowedIds = ids;
    }

    public void setAllowedBytes(byte[] bytes) {
        this.allowedBytes = bytes;
    }

    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    /**
     * Starts sequence seq at step 0 with the origin moved to x, y. totalTicks sums column 0 over
     * every padded row. Padding rows are zero, so durations 3 and 2 give 5.
     */
    public void play(int seq, int x, int y) {
        this.seqIndex = seq;
        this.originX = x;
        this.originY = y;
        this.currentSeq = seq;
        this.frameIndex = 0;
        this.ticksLeft = this.frameTimes[this.seqIndex][this.frameIndex][0];
        this.elapsed = 0;
        this.totalTicks = 0;
        for (int i = 0; i < this.frameTimes[this.seqIndex].length; i++) {
            this.totalTicks += this.frameTimes[this.seqIndex][i][0];
        }
    }

    /**
     * The image argument is used only when the animation's own image is null.
     */
    public void draw(Graphics graphics, Image image) {
        if (this.currentSeq != -1) {
            this.frameId = this.frameTimes[this.seqIndex][this.frameIndex][1];
            drawSequence(graphics, image, this.frameId);
        }
    }

    public void drawSequence(Graphics graphics, Image image, int frame) {
        for (int part = 0; part < this.partCounts[frame]; part++) {
            byte regionId = this.partSources[frame][part][0];
            int visible;
            // parts are filtered by the tier of the equipped item, or by the first entry when none
            if (this.allowedIds != null) {
                if (this.allowedBytes == null) {
                    if (Player2.equipped[1] != null) {
                        if (regionId >= this.allowedIds[Player2.equipped[1].tier - 1][0] && regionId <= this.allowedIds[Player2.equipped[1].tier - 1][1]) {
                            visible = 1;
                        } else {
                            visible = 0;
                        }
                    } else if (regionId >= this.allowedIds[0][0] && regionId <= this.allowedIds[0][1]) {
                        visible = 1;
                    } else {
                        visible = 0;
                    }
                } else if (Player2.equipped[1] != null) {
                    visible = 0;
                    for (int k = 0; k < this.allowedIds[Player2.equipped[1].tier - 1].length; k++) {
                        if (regionId == this.allowedIds[Player2.equipped[1].tier - 1][k]) {
                            visible = 1;
                        }
                    }
                } else {
                    visible = 0;
                    for (int k = 0; k < this.allowedIds[0].length; k++) {
                        if (regionId == this.allowedIds[0][k]) {
                            visible = 1;
                        }
                    }
                }
            } else {
                visible = 1;
            }
            if (visible != 0) {
                int x = this.originX + this.partOffsets[frame][part][0];
                int y = this.originY + this.partOffsets[frame][part][1];
                int srcX = this.regions[regionId][0];
                int srcY = this.regions[regionId][1];
                int width = this.regions[regionId][2];
                int height = this.regions[regionId][3];
                byte transform = this.partSources[frame][part][1];
                // Example: with originY 100 and clipOffset 10, a part at y 95 with height 20 gets
                // a clip starting at row 110 with height 5, so only its bottom five rows show.
                if (this.clipOffset != 0 && this.originY + this.clipOffset > y) {
                    graphics.setClip(x, this.originY + this.clipOffset, width, height - ((this.originY + this.clipOffset) - y));
                } else {
                    graphics.setClip(x, y, width, height);
                }
                if (this.image != null) {
                    // Transform 0 draws the whole sheet shifted back by the region's origin so the
                    // region lands at x, y. The clip set above cuts away the rest. Other
                    // transforms go through drawRegion.
                    if (transform == 0) {
                        graphics.drawImage(this.image, x - srcX, y - srcY, 0);
                    } else {
                        graphics.drawRegion(this.image, srcX, srcY, width, height, transform, x, y, 0);
                    }
                } else if (transform == 0) {
                    graphics.drawImage(image, x - srcX, y - srcY, 0);
                } else {
                    graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 0);
                }
            }
        }
    }

    /**
     * Duration 3 counts down 3, 2, 1, and the third call moves on, so the step is shown for three
     * ticks. Durations 0 and 1 both last one tick. After the last step, frameIndex stays one past
     * the end. elapsed counts calls since play.
     */
    public void update() {
        if (this.currentSeq != -1) {
            if (this.ticksLeft <= 1) {
                this.frameIndex++;
                if (this.frameIndex < this.seqFrameCounts[this.seqIndex]) {
                    this.ticksLeft = this.frameTimes[this.seqIndex][this.frameIndex][0];
                } else {
                    this.currentSeq = -1;
                }
            } else {
                this.ticksLeft--;
            }
            this.elapsed++;
        }
    }
}
