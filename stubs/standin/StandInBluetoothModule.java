/*
 * Stand-in for the drone's Bluetooth module, as its firmware upgrade sees it. Joined to the streams
 * of Robolectric's shadow Bluetooth socket, it answers "D" with '>', sends its firmware information
 * in one XMODEM-CRC block on "I" and "C" and ends that with EOT once acknowledged twice, then offers
 * a write with '>' twice a second; on "F" it receives a file with XMODEM-CRC, NAKing a block whose check fails, and
 * keeps what it received. MAVLink frames pass through it to the drone, unread.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StandInBluetoothModule {
	private static final int SOH = 0x01, EOT = 0x04, ACK = 0x06, NAK = 0x15, BLOCK = 133;

	private final String firmware;
	private final OutputStream out;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private volatile boolean receiving, done, running = true;
	private int acks;
	/** Bytes left of a MAVLink frame that passes through to the drone; -1 while its length is next. */
	private int passing, magic;
	/** Blocks refused for a failed check. */
	public volatile int naks;
	/** The next block's check fails, as if it had been garbled on the way. */
	public volatile boolean garbleNext;

	public StandInBluetoothModule(String firmware, final InputStream in, OutputStream out) {
		this.firmware = firmware;
		this.out = out;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int b;
					while (running && (b = in.read()) >= 0)
						take(b);
				} catch (IOException e) {
					// the socket is closed
				}
			}
		}, "stand-in Bluetooth module");
		reader.setDaemon(true);
		reader.start();
	}

	/** The file received, without the padding of its last block, once the transfer has ended. */
	public byte[] file() {
		if (!done)
			return null;
		byte[] data = received.toByteArray();
		int length = data.length;
		while (length > 0 && data[length - 1] == 0x1A)
			length--;
		byte[] file = new byte[length];
		System.arraycopy(data, 0, file, 0, length);
		return file;
	}

	public void close() {
		running = false;
	}

	/** Answers after the short delay of a radio link. */
	private void send(byte... bytes) throws IOException {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		out.write(bytes);
		out.flush();
	}

	private void take(int b) throws IOException {
		if (receiving) {
			if (frame.size() == 0 && b == EOT) {
				receiving = false;
				done = true;
				send((byte) ACK);
			} else if (frame.size() > 0 || b == SOH) {
				frame.write(b);
				if (frame.size() == BLOCK)
					block(frame.toByteArray());
			}
		} else if (passing != 0) {
			passing = passing == -1 ? b + (magic == 0xFD ? 10 : 6) : passing - 1;
		} else if (b == 0xFE || b == 0xFD) {
			magic = b;
			passing = -1;
		} else if (b == 'D') {
			send((byte) '>');
		} else if (b == 'C') {
			send(infoBlock());
			acks = 0;
		} else if (b == ACK && ++acks == 2) {
			send((byte) EOT);
			offerWrite();
		} else if (b == 'F') {
			receiving = true;
			send((byte) 'C');
		}
	}

	/** Once the information is done with, prompts with '>' twice a second until a write starts. */
	private void offerWrite() {
		Thread prompter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					while (running && !receiving && !done) {
						send((byte) '>');
						Thread.sleep(500);
					}
				} catch (Exception e) {
					// the socket is closed
				}
			}
		}, "stand-in Bluetooth module prompt");
		prompter.setDaemon(true);
		prompter.start();
	}

	private void block(byte[] block) throws IOException {
		frame.reset();
		int crc = crc(block, 3, 128);
		boolean good = !garbleNext && (block[1] & 0xFF) == (~block[2] & 0xFF)
				&& (block[131] & 0xFF) == (crc >> 8) && (block[132] & 0xFF) == (crc & 0xFF);
		garbleNext = false;
		if (good) {
			received.write(block, 3, 128);
			send((byte) ACK);
		} else {
			naks++;
			send((byte) NAK);
		}
	}

	private byte[] infoBlock() {
		byte[] block = new byte[BLOCK];
		block[0] = SOH;
		block[1] = 1;
		block[2] = (byte) 0xFE;
		byte[] text = firmware.getBytes();
		System.arraycopy(text, 0, block, 3, text.length);
		int crc = crc(block, 3, 128);
		block[131] = (byte) (crc >> 8);
		block[132] = (byte) crc;
		return block;
	}

	/** CRC-16/XMODEM: polynomial 0x1021, starting at 0. */
	static int crc(byte[] data, int offset, int length) {
		int crc = 0;
		for (int i = offset; i < offset + length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			crc &= 0xFFFF;
		}
		return crc;
	}
}
