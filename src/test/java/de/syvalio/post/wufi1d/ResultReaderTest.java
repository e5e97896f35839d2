/*
 * Writes small WUFI 1D result files into a temporary directory and checks what ResultReader
 * reports about them. It covers grid size, block count, per-block values, refusal of a foreign id
 * or unknown version, and that a cut last block is not counted. resultFile builds the bytes little
 * endian, header first and then fixed-size blocks, so each expected value follows from its loops.
 */
package de.syvalio.post.wufi1d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading a WUFI 1D result file of version 3.3.4.0 written by the test. */
class ResultReaderTest {

	private static final int ELEMENTS = 4;
	private static final int MATERIALS = 1;
	/**
	 * Bytes per data block: sixteen 4-byte values, three floats for each of the three intervals,
	 * and 8 bytes for each material plus one, giving 64 + 36 + 16 = 116.
	 */
	private static final int BLOCK_SIZE = 16 * 4 + (ELEMENTS - 1) * 12 + (MATERIALS + 1) * 8;

	@TempDir
	Path dir;

	@Test
	void readsHeaderAndDataBlocks() throws Exception {
		ResultReader reader = new ResultReader(write(resultFile("@WUFI-SOFT:WUFISIMULATION VERSION:3.3.4.0", 3)));
		assertEquals(ELEMENTS, reader.getNumberOfElements());
		assertEquals(3, reader.getNDataBlocks());
		reader.reset();
		for (int block = 0; block < 3; block++) {
			assertTrue(reader.getNextData());
			// resultFile writes 10 * block + i and 50 + block + i for interval i, so block 1 gives
			// 12 and 53 at index 2.
			assertEquals(10 * block + 2, reader.getTeta(2));
			assertEquals(50 + block + 2, reader.getPhi(2));
		}
		assertFalse(reader.getNextData());
	}

	@Test
	void unknownFileIdIsRefused() throws IOException {
		File file = write(resultFile("@OTHER-SOFT:SOMETHING ELSE:3.3.4.0", 1));
		assertThrows(IOException.class, () -> new ResultReader(file));
		File other = write(resultFile("@WUFI-SOFT:WUFISIMULATION VERSION:3.3.5.0", 1));
		// The id is accepted but this version is not, and the message names the version.
		assertEquals("Unknown file version: 3.3.5.0", assertThrows(Exception.class, () -> new ResultReader(other)).getMessage());
	}

	@Test
	void cutLastBlockEndsTheData() throws Exception {
		byte[] full = resultFile("@WUFI-SOFT:WUFISIMULATION VERSION:3.3.4.0", 2);
		// Removing 58 bytes leaves the first block whole and the second partial, so one block is
		// counted and read.
		ResultReader reader = new ResultReader(write(Arrays.copyOf(full, full.length - BLOCK_SIZE / 2)));
		assertEquals(1, reader.getNDataBlocks());
		assertTrue(reader.getNextData());
		assertFalse(reader.getNextData());
	}

	private File write(byte[] content) throws IOException {
		return Files.write(Files.createTempFile(dir, "result", ".wrx"), content).toFile();
	}

	/** A result file with the given id, {@link #ELEMENTS} grid points, one material and the given number of blocks. */
	private static byte[] resultFile(String id, int blocks) {
		byte[] idBytes = id.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer bb = ByteBuffer.allocate(4096 + blocks * BLOCK_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) idBytes.length).put(idBytes);
		int headerPos = bb.position();
		bb.putInt(0).putLong(0);
		int headerSizePos = bb.position();
		bb.putLong(0).putLong(0);
		byte[] nameAndTitle = new byte[255];
		// Copies all nine bytes. The two shorts of 4 below equal the lengths of the parts before
		// and after the NUL.
		System.arraycopy("wall\0test".getBytes(StandardCharsets.US_ASCII), 0, nameAndTitle, 0, 9);
		bb.putShort((short) 4).putShort((short) 4).put(nameAndTitle);
		bb.put((byte) 3).put(Arrays.copyOf("kli".getBytes(StandardCharsets.US_ASCII), 255)).put((byte) 0).put((byte) 0);
		bb.putInt(ELEMENTS);
		for (int i = 0; i < ELEMENTS; i++) {
			bb.putFloat(i * 0.01f);
		}
		for (int i = 1; i < ELEMENTS; i++) {
			bb.putInt(1);
		}
		bb.putInt(MATERIALS);
		bb.putInt(5).put("brick".getBytes(StandardCharsets.US_ASCII)).putInt(0xff0000);
		bb.putFloat(1900).putFloat(0.24f).putFloat(850).putFloat(190);
		bb.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0); // no sorption, liquid transport, conductivity, diffusion tables
		bb.put(new byte[8]); // control flags
		for (int side = 0; side < 2; side++) {
			bb.putFloat(17).putFloat(0).putFloat(0.4f).putFloat(0.9f).putFloat(0.7f).putFloat(0.9f).put(new byte[4]);
		}
		bb.putInt(0);
		// Writes six floats of 20, one for each i from 1 to 2 * ELEMENTS - 2.
		for (int i = 1; i < 2 * ELEMENTS - 1; i++) {
			bb.putFloat(20);
		}
		bb.put(new byte[8 * 8]); // min and max
		bb.put(new byte[4 * 8]); // calculation, start, view and system time
		// The absolute put fills the placeholder long with the header length, counted from just
		// after the id, without moving the position.
		bb.putLong(headerSizePos, bb.position() - headerPos);
		for (int block = 0; block < blocks; block++) {
			bb.put(new byte[16 * 4]);
			for (int i = 0; i < ELEMENTS - 1; i++) {
				bb.putFloat(10 * block + i).putFloat(5).putFloat(50 + block + i);
			}
			bb.put(new byte[(MATERIALS + 1) * 8]);
		}
		// The 4096 bytes are headroom for the header; only the bytes written are returned.
		return Arrays.copyOf(bb.array(), bb.position());
	}
}
