/*
 * Checks that InputStreamSegmenter cuts a stream into pieces of the given size, with a shorter
 * last piece and no empty one, that its counters match what was read, including totals past the
 * int range, and that size zero is refused. The segments helper reads each piece fully before
 * taking the next.
 */
package oracle.cloudstorage.api.dlo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class InputStreamSegmenterTest {

  private static final int MIB = 1024 * 1024;

  private static List<byte[]> segments(final byte[] data) throws Exception {
    final List<byte[]> segments = new ArrayList<>();
    try (InputStreamSegmenter segmenter = new InputStreamSegmenter(new ByteArrayInputStream(data), MIB)) {
      for (InputStream segment : segmenter) {
        segments.add(segment.readAllBytes());
      }
      assertEquals(data.length, segmenter.getTotal());
      assertEquals(segments.size(), segmenter.getSegments());
    }
    return segments;
  }

  @Test
  public void cutsAStreamIntoSegments() throws Exception {
    // 2.5 MiB is 2,621,440 bytes: two full 1 MiB pieces and a 524,288-byte rest.
    final byte[] data = new byte[5 * MIB / 2];
    new Random(1).nextBytes(data);
    final List<byte[]> segments = segments(data);
    assertEquals(3, segments.size());
    assertEquals(MIB, segments.get(0).length);
    assertEquals(MIB, segments.get(1).length);
    assertEquals(MIB / 2, segments.get(2).length);
    final ByteArrayOutputStream joined = new ByteArrayOutputStream();
    for (byte[] segment : segments) {
      joined.write(segment);
    }
    assertArrayEquals(data, joined.toByteArray());
  }

  @Test
  public void givesNoEmptySegmentAtAnExactMultiple() throws Exception {
    // 2 MiB splits into exactly two pieces; an empty stream yields none.
    assertEquals(2, segments(new byte[2 * MIB]).size());
    assertEquals(0, segments(new byte[0]).size());
  }

  @Test
  public void countsATotalBeyondTwoGiB() throws Exception {
    // 3 GiB is 3,221,225,472 bytes, above Integer.MAX_VALUE (2,147,483,647), so getTotal passes
    // only if it counts past the int range; the stream below just counts down and holds no data.
    final long size = 3L << 30;
    final InputStream in = new InputStream() {
      long left = size;
      public int read() { return left-- > 0 ? 0 : -1; }
      public int read(byte[] b, int off, int len) {
        final int r = (int) Math.min(len, left);
        left -= r;
        return r == 0 ? -1 : r;
      }
    };
    final InputStreamSegmenter segmenter = new InputStreamSegmenter(in, 1L << 30);
    for (InputStream segment : segmenter) {
      segment.transferTo(OutputStream.nullOutputStream());
    }
    assertEquals(size, segmenter.getTotal());
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesASizeOfZero() {
    // A size of zero is expected to be refused with IllegalArgumentException.
    new InputStreamSegmenter(new ByteArrayInputStream(new byte[1]), 0);
  }
}
