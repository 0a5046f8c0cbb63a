/*
 * Stand-in for the SKT DRM native library (DaldaVo.SKT.DRM.DRMInterface), which is not available.
 * It decrypts nothing: local files and remote streams are handed on as they are (plain media
 * passes), with the same handle, seek and buffer calls uLearningService makes.
 */
package DaldaVo.SKT.DRM;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class DRMInterface {
	private final HashMap<Integer, RandomAccessFile> files = new HashMap<Integer, RandomAccessFile>();
	private final HashMap<Integer, Stream> streams = new HashMap<Integer, Stream>();
	private int next = 1;

	private static class Stream {
		long size;
		long received;
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
	}

	public void loadLibrary() {
	}

	public int DRMInit() {
		return 0;
	}

	public void DRMSetStateInfoFilePath(byte[] path) {
	}

	public void DRMDestroy() {
		for (RandomAccessFile f : files.values())
			try {
				f.close();
			} catch (Exception ignored) {
			}
		files.clear();
		streams.clear();
	}

	public synchronized int DRMOpen(byte[] path, int mode, int flag) {
		try {
			files.put(next, new RandomAccessFile(new String(path, "UTF-8"), "r"));
			return next++;
		} catch (Exception e) {
			return -1;
		}
	}

	/** 1: open and usable. */
	public long DRMGetErrorCode(int handle) {
		return files.containsKey(handle) || streams.containsKey(handle) ? 1 : -1;
	}

	/** whence 2: to the end (returns the size), 3: rewind, 1: absolute position. */
	public long DRMSeek(int handle, long offset, int whence) {
		try {
			RandomAccessFile f = files.get(handle);
			if (whence == 2)
				return f.length();
			f.seek(whence == 3 ? 0 : offset);
			return f.getFilePointer();
		} catch (Exception e) {
			return -1;
		}
	}

	public long DRMRead(int handle, ByteBuffer buf, int size) {
		try {
			RandomAccessFile f = files.get(handle);
			if (f != null) {
				byte[] b = new byte[size];
				int n = f.read(b);
				if (n <= 0)
					return 0;
				buf.clear();
				buf.put(b, 0, n);
				return n;
			}
			Stream s = streams.get(handle);
			byte[] data = s.pending.toByteArray();
			int n = Math.min(size, data.length);
			buf.put(data, 0, n);
			s.pending.reset();
			s.pending.write(data, n, data.length - n);
			return n;
		} catch (Exception e) {
			return 0;
		}
	}

	public void DRMClose(int handle) {
		RandomAccessFile f = files.remove(handle);
		if (f != null)
			try {
				f.close();
			} catch (Exception ignored) {
			}
		streams.remove(handle);
	}

	/** A remote stream whose first bytes are given; the rest comes through DRMVfSetBuffer. */
	public synchronized int DRMVfOpen(long contentLength, byte[] header, long headerLength) {
		Stream s = new Stream();
		s.size = contentLength;
		s.pending.write(header, 0, (int) headerLength);
		s.received = headerLength;
		streams.put(next, s);
		return next++;
	}

	public long DRMGetOriginalFileSize(int handle) {
		return streams.get(handle).size;
	}

	public int DRMVfIsReachedToEndOfFile(int handle) {
		Stream s = streams.get(handle);
		return s.received >= s.size && s.pending.size() == 0 ? 1 : 0;
	}

	/** The stream offset of the next bytes wanted. */
	public long DRMVfShouldUpdateBuffer(int handle) {
		Stream s = streams.get(handle);
		return s == null ? -1 : s.received;
	}

	public void DRMVfSetBuffer(int handle, byte[] data, int length, long pointer) {
		Stream s = streams.get(handle);
		s.pending.write(data, 0, length);
		s.received += length;
	}
}
