/*
 * Scatters random pieces over an 8 by 6 grid stored as a flat array, row by row. Each piece is a
 * short sequence of cell types, which can be stretched with empty cells. A piece is placed
 * horizontally or vertically, and falls back to the other direction when no spot fits. Grid cells
 * keep the type in the low byte and mark horizontal and vertical coverage with bits 0x100 and
 * 0x200; copyGrid hands out only the types. The sequence and slot buffers are static and shared by
 * all instances.
 */
package net.brinevio.totemo.board;

public final class PieceGenerator {
    /**
     * Both scratch buffers hold 8 entries, so a shape's length plus its extra cells must stay
     * within 8.
     */
    private static int[] sequence = new int[8];
    private static int[] slots = new int[8];
    private int variety;
    private int[][] shapes;
    private int placedCount;
    private int[] grid = new int[8 * 6];
    /**
     * Each placement takes four ints (x, y, width and height), so the array has room for 32.
     */
    private int[] placements = new int[128];
    private int[][]
            shapes3 = {
                    {1, 1, 1},
            },
            shapes3Alt = {
                    {1, 1, 1},
                    {1, 2,},
                    {2, 1,},
            },
            shapes4 = {
                    {1, 1, 1, 1},
            },
            shapes4Alt = {
                    {1, 1, 1, 1},
                    {1, 1, 2},
                    {1, 2, 1},
                    {2, 1, 1},
                    {2, 2},
            };

    public final void generate(int count, int size, boolean useAlt, int variety) {
        this.variety = variety;

        // Sizes up to 3 use the three-cell shapes and larger sizes the four-cell ones. useAlt adds
        // the variants that contain type 2 cells.
        shapes = size <= 3
                ? (useAlt ? this.shapes3Alt : this.shapes3)
                : (useAlt ? this.shapes4Alt : this.shapes4);
        placedCount = 0;

        for (int i = 0; i < grid.length; ++i) {
            grid[i] = 0;
        }

        for (int i = 0; i < count; ++i) {
            // extra is the number of empty cells spread into the shape; zero keeps the shape
            // exactly as listed.
            int extra = MathUtils.random(this.variety);
            boolean horizontal = MathUtils.chance(50);
            int cx = MathUtils.random(8 - 1);
            int cy = MathUtils.random(6 - 1);
            int[] base = shapes[MathUtils.random(shapes.length - 1)];
            int length;

            if (extra == 0) {
                for (int j = 0; j < base.length; ++j) {
                    PieceGenerator.sequence[j] = base[j];
                }
                length = base.length;
            } else {
                // stretch the shape with empty cells, keeping its ends and scattering its inner cells
                length = base.length + extra;
                // slots lists the candidate inner positions 0 to length - 3. Each pick moves the
                // last remaining candidate into the picked place, so no position is drawn twice.
                for (int j = 0; j < length; ++j) {
                    PieceGenerator.sequence[j] = 0;
                    PieceGenerator.slots[j] = j;
                }

                PieceGenerator.sequence[0] = base[0];
                PieceGenerator.sequence[length - 1] = base[base.length - 1];
                int inner = base.length - 2;
                int last = length - 2 - 1;
                // Example: base 1, 2, 1 with extra 2 gives length 5 with 1 at both ends. The 2
                // lands in one of positions 1 to 3, and the other inner cells stay 0.
                for (int j = 0; j < inner; ++j) {
                    int pick = MathUtils.random(last);
                    int slot = PieceGenerator.slots[pick];
                    PieceGenerator.slots[pick] = PieceGenerator.slots[last];
                    --last;
                    PieceGenerator.sequence[slot + 1] = base[j + 1];
                }
            }

            // A piece that fits in neither direction is dropped, and nothing is recorded for it.
            if (horizontal) {
                if (!this.placeHorizontal(cx, cy, PieceGenerator.sequence, length)) {
                    this.placeVertical(cx, cy, PieceGenerator.sequence, length);
                }
            } else if (!this.placeVertical(cx, cy, PieceGenerator.sequence, length)) {
                this.placeHorizontal(cx, cy, PieceGenerator.sequence, length);
            }
        }
    }

    public final void copyGrid(int[] buf) {
        for (int i = 0; i < grid.length; ++i) {
            // Masks off the direction bits, so callers see only the cell types.
            buf[i] = grid[i] & 0xFF;
        }
    }

    private void recordPlacement(int px, int py, int qx, int qy) {
        // Placement k starts at index 4k.
        int b = placedCount * 4;
        placements[b++] = px;
        placements[b++] = py;
        placements[b++] = qx;
        placements[b++] = qy;
        placedCount += 1;
    }

    private boolean placeHorizontal(int x, int y, int[] seq, int n) {
        // Visits each start cell at most once, moving right along rows and wrapping from the last
        // row back to the first.
        int tries = 8 * 6;
        while (tries-- > 0) {
            // Start positions where the piece would run past column 8 are skipped rather than
            // clipped.
            if (x + n <= 8) {
                int i = x + y * 8;

                // Mask 0x100 rejects cells already covered horizontally. A vertical piece can be
                // crossed wherever fitsAt allows it.
                if (this.fitsAt(i, 1, seq, n, 0x100)) {
                    this.recordPlacement(x, y, n, 1);
                    for (int j = 0; j < n; ++j, ++i) {
                        // fitsAt lets only empty sequence slots cross typed cells, so the OR keeps
                        // the other direction's bit and never merges two types.
                        this.grid[i] |= (0x100 | seq[j]);
                    }
                    return true;
                }
            }
            if (++x == 8) {
                x = 0;
                y = (y + 1) % 6;
            }
        }
        return false;
    }

    private boolean placeVertical(int x, int y, int[] seq,  int n) {
        int tries = 8 * 6;
        while (tries-- > 0) {
            if (y + n <= 6) {
                int i = x + y * 8;

                if (this.fitsAt(i, 8, seq, n, 0x200)) {
                    recordPlacement(x, y, 1, n);
                    for (int j = 0; j < n; ++j, i += 8) {
                        this.grid[i] |= (0x200 | seq[j]);
                    }
                    return true;
                }
            }

            // Walks down the columns instead of along the rows, moving to the next column and
            // wrapping back to column 0.
            if (++y == 6) {
                y = 0;
                x = (x + 1) % 8;
            }
        }

        return false; 
    }

    private boolean fitsAt(int i, int step, int[] seq, int n, int overlapMask) {
        for (int j = 0; j < n; ++j, i += step) {
            int cell = this.grid[i];
            if ((cell & overlapMask) != 0) {
                return false;
            }
            // an occupied cell can only be crossed by an empty slot of the sequence
            int type = cell & 0xFF;
            // The shape tables use only types 1 and 2, with 0 marking the empty cells added by
            // stretching.
            if (type == 1 || type == 2) {
                if (seq[j] != 0) {
                    return false;
                }
            }
        }

        return true;
    }
}
