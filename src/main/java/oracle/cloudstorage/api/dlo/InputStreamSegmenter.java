package oracle.cloudstorage.api.dlo;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import oracle.cloudstorage.util.Throwables;

/**
 * A simple class for sending a stream as a series of segments.  Use the iterator to break the stream/file into smaller segments.  Don't forget to close the input stream after sending data.<br>
 *
 * hasNext() on the iterator reads ahead a few bytes to check whether the stream has more data.<br>
 *
 *
 * <pre>
  	InputStream fstream = fileIn.getInputStream(filename);
	InputStreamSegmenter segmenter = new InputStreamSegmenter(fstream, 1024*1024);
	for (InputStream segment : segmenter) {
		forward(segment);
	}
	fstream.close();
 * </pre>
 */
public class InputStreamSegmenter implements Closeable, Iterable<InputStream>, Iterator<InputStream> {
	private final InputStream in;
	private final long segmentSize;
	/**
	 * One wrapper is handed out for every segment. next() only resets the per-segment count, so
	 * any bytes left unread in one segment become the start of the next.
	 */
	private final InputStream wrapper;
	private long read = 0;
	private boolean done = false;
	/**
	 * hasNext reads up to 16 bytes ahead into this buffer, and read serves them before reading the
	 * stream again.
	 */
	private final byte[] peeked = new byte[16];
	private int peekOff = -1;
	private int peekLen = -1;
	private IOException peekException = null;
	private int segment = 0;
	private long total = 0;

	public InputStreamSegmenter(final InputStream in, final long segmentSize) {
		this.in = in;
		this.wrapper = wrap(in);

		if (segmentSize <= 0L)
			throw new IllegalArgumentException("The segment size for putting dynamic large objects must be positive, found " + segmentSize + ".");
		this.segmentSize = segmentSize;
	}

	private int  read(byte[] b, int off, int len) throws IOException {
		throwPeekException();

		// This ends the segment at exactly segmentSize bytes without touching the stream.
		if (read == segmentSize)
			return -1;

		// serve bytes read ahead by peek() first
		if (peekLen > 0) {
			int  peekRead = 0;
			for (int i = 0; i < len && peekOff < peekLen && read < segmentSize; i++) {
				if (peekOff >= peeked.length)
					throw new IllegalStateException(getClass() + " peeked more than 15: " + peekOff);
				b[off + i] = peeked[peekOff++];
				peekRead++;
				read++;
				total++;
			}

			if (peekOff >= peekLen) {
				peekOff = 0;
				peekLen = -1;
			}

			// Only peeked bytes are returned, even when there are fewer than len. The InputStream
			// contract allows such a short read.
			return peekRead;
		}

		int r = (int) Math.min(segmentSize-read, len);
		final int  thisRead = in.read(b, off, r);
		if (thisRead == -1)
			done = true;
		else {
			read += thisRead;
			total += thisRead;
		}
		return thisRead;
	}

	private void peek() {
		if (peekLen > 0 || done)
			return;

		try {
			if (peekLen <= 0 || peekLen > peeked.length)
				peekLen = peeked.length;
			peekOff = 0;
			peekLen = in.read(peeked, 0, peeked.length);

			done = peekLen == -1;
		}
		catch (IOException e) {
			// hasNext cannot throw IOException, so the failure is kept and rethrown by the next
			// read, and later failures are attached as suppressed. done stays false, so hasNext
			// still reports more data.
			if (peekException == null)
				peekException = e;
			else
				Throwables.addSuppressed(peekException, e);
		}
	}

	private void throwPeekException() throws IOException {
		if (peekException != null)
			throw peekException;
	}

	private boolean isDone() {
		peek();
		return done;
	}

	@Override
	public void close() throws IOException {
		// The underlying stream is closed only once it has reached its end; otherwise the caller
		// still has to close it.
		if (isDone()) {
			in.close();
		}
	}

	@Override
	public boolean hasNext() {
		// With a 1 MiB segment size, a 2 MiB stream yields exactly two segments, because the peek
		// sees the end and no empty third segment is produced.
		return !isDone();
	}

	@Override
	public InputStream next() {
		// Once the stream is exhausted this returns null rather than throwing
		// NoSuchElementException.
		if (isDone())
			return null;

		read = 0;
		segment++;

		return wrapper;
	}

	public long getTotal() {
		return total;
	}

	public int getSegments() {
		return segment;
	}

	public long getSegmentSize() {
		return segmentSize;
	}

	@Override
	public void remove() {
	    throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<InputStream> iterator() {
		// The segmenter is its own iterator, so it can be iterated only once.
		return this;
	}

	private final InputStream wrap(final InputStream in) {
		return new FilterInputStream(in) {
			private final byte[] single = new byte[1];

			@Override
			public int read() throws IOException {
				final int r = read(single);
				if (r == -1)
					return r;
				return single[0] & 0xFF;
			}

			@Override
			public int read(byte[] b) throws IOException {
				return read(b, 0, b.length);
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return InputStreamSegmenter.this.read(b, off, len);
			}

			// the segment wrapper must not close the shared underlying stream
			@Override
			public void close() throws IOException {
			}
		};
	}
}
